package ch.garlevan.app.queuemetrics.chats.bo;

import java.util.Date;

/**
 * One segment of a {@link Transcription}, as exchanged in JSON. The time is given either as
 * <code>start</code> (ms from the start of the call) or as <code>startAt</code>
 * (yyyy-MM-dd.HH:mm:ss[.SSS]); -1 in <code>start</code> means "not given".
 * <code>action</code>, <code>toSegment</code>, <code>editedBy</code> and <code>editedAt</code>
 * are only filled when reading, from the segment relations.
 */
public class TranscriptionSegment {
    public String id;
    public String speaker;
    /**
     * -1 rather than 0, since 0 is a real start at the very beginning of the call.
     */
    public int start = -1;
    public String startAt;
    public ChatMimeType mime = ChatMimeType.TEXT_PLAIN;
    public String text;
    public int prob = 100;

    /**
     * Null when the segment has no relation; toLlmTranscript skips segments with REPLACED_BY or
     * DELETED.
     */
    public ChatRelation action;
    public String toSegment;
    public String editedBy;
    public Date editedAt;

    @Override
    public String toString() {
        return "TranscriptionSegment{id=" + id + ", speaker=" + speaker + ", start=" + start + ", text=" + text + "}";
    }
}
