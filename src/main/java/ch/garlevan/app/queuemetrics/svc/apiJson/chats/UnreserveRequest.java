package ch.garlevan.app.queuemetrics.svc.apiJson.chats;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Without an action in the JSON the request means COMPLETION.
 */
public class UnreserveRequest {
    /** Action to execute */
    @JsonProperty("action")
    public QmAction action = QmAction.COMPLETION;

    /** ID of the channel to release */
    @JsonProperty("channelId")
    public String channelId;

    /** The status after transcription. */
    @JsonProperty("status")
    public QmUnreserveStatus status;

    /**
     * Default constructor
     */
    public UnreserveRequest() {}

    /**
     * Keeps the default action COMPLETION; only channel and status are set.
     */
    public UnreserveRequest(String channelId, QmUnreserveStatus status) {
        this.channelId = channelId;
        this.status = status;
    }
}
