/*
 * Upload-service reply whose errorMsg and transcript are left out of the JSON when null, so a
 * successful INSERT or APPEND sends only the response status.
 */
package ch.garlevan.app.queuemetrics.svc.apiJson.chats;

import ch.garlevan.app.queuemetrics.chats.bo.Transcription;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply sent back by the chat upload service.
 */

public class TranscriptionResponse  {

    @JsonProperty("response")
    public QmUploadStatus response;

    @JsonProperty("errorMsg")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String errorMsg;

    @JsonProperty("transcript")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Transcription transcript;
}
