package ch.garlevan.app.queuemetrics.svc.apiJson.chats;

import ch.garlevan.app.queuemetrics.chats.bo.Transcription;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Extension of a transcription, sent as JSON, that tells which action
 * is to be executed on it.
 */


public class TranscriptionRequest extends Transcription {
    /** Action to execute */
    @JsonProperty("action")
    public TranscriptionAction action;
}
