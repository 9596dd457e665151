/*
 * Applies edits to an existing chat transcription for a logged-in user. The request is read from
 * the JSON parameter "data". runExternal builds a Transcription holding only the id and type,
 * dispatches on the action to Transcripts.changeNames or changeSegment, and returns the updated
 * transcript with the elapsed time. Key-check, validation and optimistic-locking failures are
 * reported to QmErrorTracker and turned into an ERROR reply instead of an exception. An
 * unsupported action propagates as TechException.
 */
package ch.garlevan.app.queuemetrics.svc.apiJson.chats;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.chats.Transcripts;
import ch.garlevan.app.queuemetrics.chats.bo.Transcription;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.MiniTimer;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service to change chats.
 * Checks the user's security keys before changing names and chat segments.
 */
public class SvcChatEdit extends JsonSvcV2_InSessionSvc<TranscriptionChangeRequest> {

    private static final Logger logger = LoggerFactory.getLogger(SvcChatEdit.class);

    @Override
    public String[] withSecurityKeys() { return new String[] { "CHAT_EDIT" }; }

    @Override
    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        doLoadFromJsonParm(httpRequest, "data", TranscriptionChangeRequest.class);
    }

    public void setParameters(TranscriptionChangeRequest request) {
        setInput(request);
    }

    @Override
    public Object processRequest() throws TechException {
        return runExternal(getConnection(), getUser(), getInput());
    }

    public ChatsEditResponse runExternal(Connection con, LUser user, TranscriptionChangeRequest in) throws TechException {
        logger.info("ChatEdit request received: {}", in);
        MiniTimer timer = new MiniTimer();
        // Elapsed time is the difference from this reading, so out.setup receives the milliseconds
        // spent on the change; for example, readings of 3 and 45 give 42.
        int start = timer.durationMs();
        ChatsEditResponse out = new ChatsEditResponse();
        out.transcript = null;

        Transcripts tr = new Transcripts();

        try {
            // Only id and type are copied because they identify the target, while the change
            // itself travels in newNames or in oldExtSegmentId and newSegment.
            Transcription trToChange = new Transcription();
            trToChange.id = in.id;
            trToChange.type = in.type;

            switch(in.action) {
                case CHANGE_NAMES -> {
                    assertHasKey(user, "CHAT_EDIT");
                    logger.debug("Executing changeNames for transcript {}", in.id);
                    out.transcript = tr.changeNames(con, user, trToChange, in.newNames);
                    out.setup(OutputReply.Status.OK, timer.durationMs() - start);
                }
                case CHANGE_SEGMENT -> {
                    assertHasKey(user, "CHAT_EDIT");
                    logger.debug("Executing changeSegment for transcript {}, oldSegment: {}", in.id, in.oldExtSegmentId);
                    out.transcript = tr.changeSegment(con, user, trToChange, in.oldExtSegmentId, in.newSegment);
                    out.setup(OutputReply.Status.OK, timer.durationMs() - start);
                }
                // Any other action, including READ, INSERT, APPEND and UNKNOWN, is not caught
                // below and reaches the caller as TechException.
                default -> throw new TechException("Unsupported modification action: " + in.action);
            }
        } catch (IllegalArgumentException ex) {
            // A failed key check lands here too, because assertHasKey throws
            // IllegalArgumentException; the reply then reports ERROR with a run time of 0 and the
            // exception text as message.
            QmErrorTracker.notifyError(ex, "Validation failed during chat modification." + in, getLContext());
            out.setup(OutputReply.Status.ERROR, 0);
            out.message = ex.getMessage();
        } catch (OptiLockException ol) {
            // Raised when the transcript cannot be changed under optimistic locking; the caller
            // gets ERROR with the lock message.
            QmErrorTracker.notifyError(ol, "Optilock exception" + in, getLContext());
            out.setup(OutputReply.Status.ERROR, 0);
            out.message = ol.getMessage();
        }

        return out;
    }

    /**
     * runExternal replaces the transcript built by the constructor, leaving it null when an error
     * reply is returned.
     */
    public static class ChatsEditResponse extends OutputReply implements Serializable {
        public Transcription transcript;
        public ChatsEditResponse() {
            transcript = new Transcription();
        }

        /**
         * Sets status, run time and message together and stamps srvTime with the server clock at
         * the moment of the call.
         */
        public void setup(OutputReply.Status status, int runTimeMs, String message) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = message;
            this.srvTime = System.currentTimeMillis();
        }
    }

    /**
     * The IllegalArgumentException thrown here is caught in runExternal, so a missing key becomes
     * an ERROR reply with this message rather than an exception.
     */
    private static void assertHasKey(LUser user, String key) {
        if (!user.hasKey(key)) {
            logger.error("Security check failed: key '{}' required for user {}", key, user.getLogin());
            throw new IllegalArgumentException("User does not hold required security key for this operation");
        }
    }
}
