package it.garlevan.app.queuemetrics.caricamento.QA.grader;

import ch.garlevan.app.queuemetrics.chats.transcribe.llm.LlmConnection;
import ch.garlevan.app.queuemetrics.chats.transcribe.llm.QaGradingRequest;
import ch.garlevan.app.queuemetrics.chats.transcribe.llm.QaLlmClient;
import ch.garlevan.app.queuemetrics.chats.transcribe.llm.QaLlmResult;
import ch.garlevan.app.queuemetrics.chats.transcribe.llm.QaQuestion;
import ch.garlevan.app.queuemetrics.chats.transcribe.llm.RatingScale;

import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.GraderRow;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.List;
import java.util.function.LongSupplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Orchestrates a single AI grading attempt for one call:
 *
 *   1. reserve a configured LLM channel
 *   2. load the QA form spec (task + questions + rating scale)
 *   3. load the call transcript
 *   4. call the LLM through the supplied {@link ch.garlevan.app.queuemetrics.chats.transcribe.llm.QaLlmClient}
 *   5. persist the resulting score
 *   6. release the channel, returning the tokens consumed
 *
 * The class is stateless — every dependency is passed in the constructor
 * and every per-call decision is taken on the call row + form id.
 *
 * Supporting collaborators are abstracted as small interfaces.
 */
public class QaAiGrader {

    private static final Logger logger = LoggerFactory.getLogger(QaAiGrader.class);

    private final ChannelReserver    reserver;
    private final QaFormSpecLoader   formLoader;
    private final TranscriptLoader   transcriptLoader;
    private final QaScoreWriter      scoreWriter;
    private final LongSupplier       clock;

    public QaAiGrader(ChannelReserver reserver,
                      QaFormSpecLoader formLoader,
                      TranscriptLoader transcriptLoader,
                      QaScoreWriter scoreWriter) {
        this(reserver, formLoader, transcriptLoader, scoreWriter, System::currentTimeMillis);
    }

    public QaAiGrader(ChannelReserver reserver,
                      QaFormSpecLoader formLoader,
                      TranscriptLoader transcriptLoader,
                      QaScoreWriter scoreWriter,
                      LongSupplier clock) {
        this.reserver        = reserver;
        this.formLoader      = formLoader;
        this.transcriptLoader = transcriptLoader;
        this.scoreWriter     = scoreWriter;
        this.clock           = clock;
    }

    /**
     * Grade one call.
     *
     * Returns an {@link Outcome} summarising the result.
     */
    public Outcome grade(GraderRow row, int formId) {
        long t0 = clock.getAsLong();
        String callID = row.getCallID();

        // Pre-flight check: if the call is one our grading flow can't score
        // we report it cleanly without ever involving the LLM channel.
        String skipReason;
        try {
            // The pre-check runs before any channel is reserved, so a skipped call or a failed
            // check never holds a channel.
            skipReason = scoreWriter.whyCannotScore(row, formId);
        } catch (TechException precheckEx) {
            logger.error("Pre-check failed for call " + callID + " form " + formId, precheckEx);
            return Outcome.error(precheckEx.toString());
        }
        if (skipReason != null) {
            logger.info("Skipping AI grading for call {} form {}: {}", callID, formId, skipReason);
            return Outcome.cannotScore(skipReason);
        }

        // Reserve a channel — a null reservation means all are busy; bail.
        Reservation reservation;
        try {
            reservation = reserver.reserve();
        } catch (TechException e) {
            logger.error("Channel reservation failed for call " + callID, e);
            return Outcome.error(e.toString());
        }
        // A null reservation means every channel is busy. No release is needed, and the caller can
        // retry later.
        if (reservation == null) {
            return Outcome.reservationBusy();
        }

        boolean success = false;
        try {
            QaFormSpec spec       = formLoader.load(formId);
            String     transcript = transcriptLoader.load(row);

            QaGradingRequest req = new QaGradingRequest(
                    reservation.connection,
                    spec.taskSpecification,
                    spec.questions,
                    spec.ratingScale,
                    transcript);

            QaLlmResult result = reservation.client.grade(req);

            int score = scoreWriter.write(row, formId, result);
            // Release with success and the token counts happens only after the score is written;
            // if the write throws, the catch block releases with zero tokens instead.
            reserver.release(reservation, /*success*/ true,
                             result.tokensIn, result.tokensOut);
            // Set after the successful release so that the finally block does not release the same
            // reservation a second time.
            success = true;

            // The duration is cast to int, which limits it to about 24 days in milliseconds.
            int durationMs = (int) (clock.getAsLong() - t0);
            return Outcome.graded(score, result.tokensIn, result.tokensOut, durationMs);

        } catch (TechException e) {
            logger.error("AI grading failed for call " + callID
                    + " form " + formId, e);
            releaseQuietly(reservation);
            // Marked as done because releaseQuietly has already run. Runtime exceptions skip this
            // catch and are released only by the finally block.
            success = true;
            return Outcome.error(e.toString());
        } finally {
            if (!success) releaseQuietly(reservation);
        }
    }

    /**
     * A failed release is logged and swallowed so it cannot replace the outcome the caller is
     * already returning.
     */
    private void releaseQuietly(Reservation reservation) {
        try {
            reserver.release(reservation, /*success*/ false, 0, 0);
        } catch (TechException e) {
            logger.error("Failed to release channel "
                    + reservation.channelId + " after error", e);
        }
    }

    // ========================================================
    //  Collaborator interfaces
    // ========================================================

    /**
     * Reserve a configured LLM channel and hand back enough context
     * to query the LLM; a null reservation means no channel is free.
     */
    public interface ChannelReserver {
        Reservation reserve() throws TechException;
        void release(Reservation r,
                     boolean success,
                     int tokensIn,
                     int tokensOut) throws TechException;
    }

    /**
     * Pull the QA form's task spec, questions, and rating scale by id.
     */
    public interface QaFormSpecLoader {
        QaFormSpec load(int formId) throws TechException;
    }

    /**
     * Build the transcript text to send to the LLM.
     */
    public interface TranscriptLoader {
        String load(GraderRow row) throws TechException;
    }

    /**
     * Persist the grading outcome.
     * Returns the resolved score.
     */
    public interface QaScoreWriter {
        int write(GraderRow row, int formId, QaLlmResult result) throws TechException;

        /**
         * Cheap pre-check that lets the grader skip a call without having
         * reserved an LLM channel. Returns null if the call should be
         * graded normally, or a human-readable reason it cannot be scored.
         *
         * This is checked before the reservation is acquired so we never
         * burn an LLM budget on a call that cannot be saved.
         */
        default String whyCannotScore(GraderRow row, int formId) throws TechException {
            return null;
        }
    }

    // ========================================================
    //  Plain value carriers
    // ========================================================

    /**
     * Everything needed to call the LLM for one grading attempt, plus
     * bookkeeping fields used by release().
     */
    public static class Reservation {
        public final String channelId;
        public final LlmConnection connection;
        public final QaLlmClient client;
        public final String driver;
        public final String serverName;

        public Reservation(String channelId,
                           LlmConnection connection,
                           QaLlmClient client,
                           String driver,
                           String serverName) {
            this.channelId  = channelId;
            this.connection = connection;
            this.client     = client;
            this.driver     = driver;
            this.serverName = serverName;
        }
    }

    /**
     * The static part of the prompt: what the form is about, the questions
     * and the rating scale used for grading. Loaded once per call, not
     * stored on the call row.
     */
    public static class QaFormSpec {
        public final String taskSpecification;
        public final List<QaQuestion> questions;
        public final RatingScale ratingScale;

        public QaFormSpec(String taskSpecification,
                          List<QaQuestion> questions,
                          RatingScale ratingScale) {
            this.taskSpecification = taskSpecification;
            this.questions         = questions;
            this.ratingScale       = ratingScale;
        }
    }

    /**
     * Score and token counts are 0 for every status except GRADED. errorMessage holds the skip
     * reason for CANNOT_SCORE.
     */
    public static class Outcome {
        public enum Status { GRADED, RESERVATION_BUSY, ERROR, CANNOT_SCORE }

        public final Status status;
        public final int    score;
        public final int    tokensIn;
        public final int    tokensOut;
        public final int    durationMs;
        public final String errorMessage;

        private Outcome(Status status, int score, int tokensIn, int tokensOut,
                        int durationMs, String errorMessage) {
            this.status       = status;
            this.score        = score;
            this.tokensIn     = tokensIn;
            this.tokensOut    = tokensOut;
            this.durationMs   = durationMs;
            this.errorMessage = errorMessage;
        }

        public static Outcome graded(int score, int tokensIn, int tokensOut, int durationMs) {
            return new Outcome(Status.GRADED, score, tokensIn, tokensOut, durationMs, null);
        }

        public static Outcome reservationBusy() {
            return new Outcome(Status.RESERVATION_BUSY, 0, 0, 0, 0, null);
        }

        public static Outcome cannotScore(String reason) {
            return new Outcome(Status.CANNOT_SCORE, 0, 0, 0, 0, reason);
        }

        public static Outcome error(String errorMessage) {
            return new Outcome(Status.ERROR, 0, 0, 0, 0, errorMessage);
        }

        public int totalTokens() {
            return tokensIn + tokensOut;
        }

        @Override
        public String toString() {
            return "Outcome{status=" + status + ", score=" + score
                    + ", tokensIn=" + tokensIn + ", tokensOut=" + tokensOut
                    + ", durationMs=" + durationMs
                    + ", errorMessage=" + errorMessage + "}";
        }
    }
}
