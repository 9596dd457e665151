/*
 * Handles chat transcript uploads and reads. The JSON "data" parameter becomes a
 * TranscriptionRequest. runExternal sets the unique-id regexp from the properties on a Transcripts
 * helper, then dispatches on the action. INSERT and APPEND pass the whole request to processUpload
 * and need CHAT_WRITE, while READ loads by id and type and needs CHAT_READ. The reply starts as OK
 * and is switched to ERROR with a message on a missing transcript, a failed key check or an
 * optimistic-lock failure.
 */
package ch.garlevan.app.queuemetrics.svc.apiJson.chats;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.chats.Transcripts;
import ch.garlevan.app.queuemetrics.chats.bo.Transcription;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_SingleSvc;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.MiniTimer;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service for managing chat uploads.
 */
public class SvcChatUpload extends JsonSvcV2_SingleSvc<TranscriptionRequest> {

    private static final Logger logger = LoggerFactory.getLogger(SvcChatUpload.class);

    @Override
    public String[] withSecurityKeys() { return new String[] { "ROBOT" }; }

    @Override
    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        doLoadFromJsonParm(httpRequest, "data", TranscriptionRequest.class);
    }

    public void setParameters(TranscriptionRequest request) {
        setInput(request);
    }

    @Override
    public Object processRequest() throws TechException {
        return runExternal(getConnection(), getUser(), getInput(), getProps());
    }

    public static TranscriptionResponse runExternal(Connection con, LUser user, TranscriptionRequest in, LProperties props) throws TechException {
        logger.warn("Request received: {}", in);
        new MiniTimer();
        TranscriptionResponse out = new TranscriptionResponse();
        out.response = QmUploadStatus.OK;
        out.transcript = null;

        Transcripts tr = new Transcripts();
        // Set before the switch so that every action's Transcripts call sees the pattern taken
        // from props.
        tr.setRegexpToExtractUid(Props.llmCaptureUniqueId(props));

        try {
            switch(in.action) {
                case INSERT -> {
                    assertHasKey(user, "CHAT_WRITE");
                    tr.processUpload(con, user, in, TranscriptionAction.INSERT);
                }
                case APPEND -> {
                    assertHasKey(user, "CHAT_WRITE");
                    tr.processUpload(con, user, in, TranscriptionAction.APPEND);
                }
                case READ  -> {
                    assertHasKey(user, "CHAT_READ");
                    Transcription t = tr.loadTranscription(con, in.id, in.type);
                    // A transcript that is not found is recognised by a null id on the returned
                    // object, not by a null return; an unknown id therefore gives response ERROR
                    // and no transcript in the JSON.
                    if (t.id == null) {
                        out.response = QmUploadStatus.ERROR;
                        out.errorMsg = "Transcription not found";
                    } else {
                        out.transcript = t;
                    }
                }
                default -> {
                    // UNKNOWN, CHANGE_NAMES and CHANGE_SEGMENT all end here and propagate as
                    // TechException instead of producing an ERROR reply.
                    throw new TechException("Unknown operation requested " + in.action);
                }
            }

        } catch (IllegalArgumentException ex) {
            // Also reached from assertHasKey, so a missing key is logged here and returned as
            // ERROR with its message.
            logger.error("Service failed.", ex);
            out.response = QmUploadStatus.ERROR;
            out.errorMsg = ex.getMessage();
        } catch (OptiLockException ol) {
            logger.error("Locking issue.", ol);
            out.response = QmUploadStatus.ERROR;
            out.errorMsg = ol.getMessage();
        }

        return out;
    }

    private static void assertHasKey(LUser user, String key) {
        if (!user.hasKey(key)) {
            logger.error("Check failed: key '{}' required but not found in {} ", key, user.getLogin());
            throw new IllegalArgumentException("User does not hold required security key for this operation");
        }
    }

}
