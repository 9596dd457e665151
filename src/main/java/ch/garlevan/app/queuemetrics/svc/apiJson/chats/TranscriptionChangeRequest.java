package ch.garlevan.app.queuemetrics.svc.apiJson.chats;

import ch.garlevan.app.queuemetrics.chats.bo.Transcription;
import ch.garlevan.app.queuemetrics.chats.bo.TranscriptionSegment;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Extension of a transcription, sent as JSON, that tells which change
 * is to be applied and carries its parameters.
 */

public class TranscriptionChangeRequest extends Transcription {
    /** Action to execute */
    @JsonProperty("action")
    public TranscriptionAction action;

    /** [CHANGE NAMES ONLY] list of new names */
    public List<String> newNames;

    /** [CHANGE SEGMENT ONLY] ID of the segment to change  */
    public String oldExtSegmentId;

    /** [CHANGE SEGMENT ONLY] The segment that replaces the old one */
    public TranscriptionSegment newSegment;
}
