/*
 * Adds a QA comment to a call through a JSON service. setRequest loads the request input,
 * processRequest checks the QA_TRACK key, and the static addComment writes the input into the
 * shared LContext under QAE_ keys before running commentsHandler on that same context. The context
 * is how the handler gets its arguments, so the keys must be written before the handler runs. A
 * failure of any kind inside the call is reported to QmErrorTracker and answered with an ERROR
 * reply that carries a decoded generic message.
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

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddQaComment extends JsonSvcV2_InSessionSvc<AddQaComment.AddQaCommentInput> {

    private static final Logger logger = LoggerFactory.getLogger(AddQaComment.class);

    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        // QA_TRACK is declared here, and processRequest checks the same key again before anything
        // is written to the context.
        return new String[] {"QA_TRACK"};
    }

    @Override
    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        // The input is read from the "parameters" request value as AddQaCommentInput;
        // processRequest gets it back through getInput, so this has to run first.
        doLoadFromJsonParm(httpRequest, "parameters", AddQaCommentInput.class);
    }

    @Override
    public Object processRequest() throws TechException {

        final AddQaCommentInput input = getInput();
        final AddQaCommentResponse response = new AddQaCommentResponse();
        final LContext context = getLContext();

        // Without QA_TRACK nothing reaches commentsHandler, and the reply is an ERROR whose
        // message names the missing key.
        if(getUser().hasKey("QA_TRACK")) {
            try {
                addComment(getLContext(), getUser(), getDecoder(), getServletContext(), getConnection(), input);
                response.setup(OutputReply.Status.OK,0);
            } catch (Exception e) {
                // The client sees only the decoded generic text; the exception itself goes only to
                // QmErrorTracker.
                String errMessage = getDecoder().k("#QA COMMENT ERROR");
                QmErrorTracker.notifyError(e,getLContext());
                response.setup(OutputReply.Status.ERROR, 0, errMessage);
            }
        } else {
            response.setup(OutputReply.Status.ERROR,0,"Missing Key: QA_TRACK");
        }

        return response;
    }

    public static void addComment(LContext context, LUser user, LDecoder decoder,
                                           ServletContext servletContext, Connection con, AddQaCommentInput commentInput)
            throws TechException, UserException, OptiLockException {
        // The call id is written in both modes.
        context.putS("QAE_astclid", commentInput.callId);

        // Only the exact string COMMENT_CALL gives a call comment (mode C). Any other value,
        // including another letter case, gives an item comment (mode Q). A null commentType throws
        // NullPointerException, which processRequest turns into an ERROR reply.
        if(commentInput.commentType.equals("COMMENT_CALL")) {
            // For a call comment the text goes to QAE_comment, and no form or item id is written
            // here.
            context.putS("QAE_mode", "C");
            context.putS("QAE_comment", commentInput.comment);
        } else {
            // For an item comment the text goes to QAE_itemCommentTextArea, and the form id and
            // item id are passed along with it.
            context.putS("QAE_mode", "Q");
            context.putS("QAE_itemCommentTextArea", commentInput.comment);
            context.putS("QAE_formId", commentInput.formId);
            context.putS("QAE_commentItemId", commentInput.itemId);
        }

        // A fresh handler is created for each call and gets the context already filled above.
        final commentsHandler commentsHandler = new commentsHandler();
        commentsHandler.doRunExternal(context, user, decoder, servletContext, con);
    }


    /** POJO representing inputs expected as JSON */
    public static class AddQaCommentInput implements Serializable {

        /**
         * The field initialisers make a call comment the starting type and give every id and the
         * text an empty string instead of null.
         */
        public String commentType = "COMMENT_CALL";
        public String callId = "";
        public String formId = "";
        public String itemId = "";
        public String comment = "";
    }

    public static class AddQaCommentResponse extends OutputReply implements Serializable {
        public AddQaCommentResponse() {
            super();
        }

        /**
         * This overload adds a message to what the inherited two-argument setup sets, and it
         * stamps srvTime at the moment it is called.
         */
        public void setup(Status st, int ms, String message) {
            super.status = st;
            super.runTimeMs = ms;
            super.message = message;
            super.srvTime = System.currentTimeMillis();
        }
    }
}
