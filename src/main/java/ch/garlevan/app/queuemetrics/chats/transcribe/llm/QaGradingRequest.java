package ch.garlevan.app.queuemetrics.chats.transcribe.llm;

import java.util.List;

/**
 * Everything needed to ask an LLM to grade one call on a scoring card.
 */
public class QaGradingRequest {

    /** The connection to the LLM vendor API. */
    public final LlmConnection connection;
    /** The task specification, generic instructions on the job the LLM has to do with the call. */
    public final String taskSpecification;
    /** The ordered list of the questions to be scored (already paired with their section, see {@link QaQuestion#section}). */
    public final List<QaQuestion> questions;
    /** The rating scale chosen for the questions. */
    public final RatingScale ratingScale;
    /** The call transcript, one message per line with offset and speaker. */
    public final String transcript;

    /**
     * Nothing is checked here; the prompt builder reads taskSpecification and every question field
     * without null checks.
     */
    public QaGradingRequest(LlmConnection theConnection, String theTaskSpecification, List<QaQuestion> theQuestions, RatingScale theRatingScale, String theTranscript) {
        this.connection = theConnection;
        this.taskSpecification = theTaskSpecification;
        this.questions = theQuestions;
        this.ratingScale = theRatingScale;
        this.transcript = theTranscript;
    }
}
