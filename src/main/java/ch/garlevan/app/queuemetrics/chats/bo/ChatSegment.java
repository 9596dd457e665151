package ch.garlevan.app.queuemetrics.chats.bo;

/**
 * A row of <code>chat_segments</code>, together with the relation from
 * <code>chat_segment_relations</code> that starts from it, if any
 * (relation fields stay 0/null when there is none).
 */
public class ChatSegment {
    public int id;
    public String extSegmentId;
    public int chatId;
    public int speakerId;
    public int startMs;
    public ChatMimeType mimeType = ChatMimeType.TEXT_PLAIN;
    public String body = "";
    /**
     * Defaults to 100 for a segment given without a probability.
     */
    public int prob = 100;

    /**
     * 0 when no relation starts from this segment.
     */
    public int relationId;
    public int toSegmentId;
    public String relation;
    public String relationDtCreazione;
    public int relationUserCreazione;
}
