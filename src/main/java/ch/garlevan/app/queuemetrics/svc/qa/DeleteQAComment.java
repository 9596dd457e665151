/*
 * Deletes QA comments for a call. processRequest checks QA_TRACK and calls the static
 * deleteComment, which writes the call id and a mode into the LContext and runs commentsHandler
 * with that context. With DELETE_ALL the handler runs once in mode E. Otherwise it runs once per
 * listed comment id in mode D, with the id written before each run. Failures are reported to
 * QmErrorTracker and answered with a decoded generic message.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.caricamento.QA.commentsHandler;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteQAComment extends JsonSvcV2_InSessionSvc<DeleteQAComment.DeleteQaCommentInput> {

    private static final Logger logger = LoggerFactory.getLogger(DeleteQAComment.class);

    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[]{"QA_TRACK"};
    }

    @Override
    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        // The input is parsed from the "parameters" request value before processRequest reads it
        // through getInput.
        doLoadFromJsonParm(httpRequest, "parameters", DeleteQaCommentInput.class);
    }

    @Override
    public Object processRequest() throws TechException {

        final DeleteQaCommentInput input = getInput();
        final DeleteQaCommentResponse response = new DeleteQaCommentResponse();
        final LContext context = getLContext();

        // Without QA_TRACK no handler runs, and the reply is an ERROR naming the missing key.
        if (getUser().hasKey("QA_TRACK")) {
            try {
                deleteComment(getLContext(), getUser(), getDecoder(), getServletContext(), getConnection(), input);
                response.setup(OutputReply.Status.OK, 0);
            } catch (Exception e) {
                // Only the decoded generic text reaches the client; the exception goes to
                // QmErrorTracker.
                String errMessage = getDecoder().k("#QA COMMENT ERROR");
                QmErrorTracker.notifyError(e, getLContext());
                response.setup(OutputReply.Status.ERROR, 0, errMessage);
            }
        } else {
            response.setup(OutputReply.Status.ERROR, 0, "Missing Key: QA_TRACK");
        }

        return response;
    }

    public static void deleteComment(LContext context, LUser user, LDecoder decoder,
                              ServletContext servletContext, Connection con, DeleteQaCommentInput commentInput)
            throws TechException, UserException, OptiLockException {
        // The call id is written once and applies to every handler run below.
        context.putS("QAE_astclid", commentInput.callId);

        // Only the exact string DELETE_ALL selects mode E. Any other value, the default
        // DELETE_LIST included, walks commentIds. A null deleteType throws NullPointerException,
        // which ends as an ERROR reply.
        if(commentInput.deleteType.equals("DELETE_ALL")) {
            context.putS("QAE_mode", "E");
            final commentsHandler commentsHandler = new commentsHandler();
            commentsHandler.doRunExternal(context, user, decoder, servletContext, con);
        } else {
            // Each id gets its own handler run, and QAE_CommentId is overwritten each time. An
            // empty list runs nothing and still replies OK. If one run throws, the remaining ids
            // are skipped, and this method does not undo the runs already done.
            for(String commentId: commentInput.commentIds) {
                final commentsHandler commentsHandler = new commentsHandler();
                context.putS("QAE_mode", "D");
                context.putS("QAE_CommentId", commentId);
                commentsHandler.doRunExternal(context, user, decoder, servletContext, con);
            }
        }
    }

    /** POJO representing inputs expected as JSON */
    public static class DeleteQaCommentInput implements Serializable {

        public String deleteType = "DELETE_LIST";
        public String callId = "";

        /**
         * This starts as an immutable empty list, so a request that omits the ids deletes nothing.
         */
        public List<String> commentIds = Collections.emptyList();
    }

    public static class DeleteQaCommentResponse extends OutputReply implements Serializable {
        public DeleteQaCommentResponse() {
            super();
        }

        public void setup(Status st, int ms, String message) {
            super.status = st;
            super.runTimeMs = ms;
            super.message = message;
            super.srvTime = System.currentTimeMillis();
        }
    }
}
