/*
 * Deletes one stored QA form, identified by its form data id. processRequest hands the input id,
 * together with the service's connection, request, context and servlet context, to the static
 * runExternal. runExternal writes mode A and the id into the given LContext, then runs
 * deletePopupData through a ClassRunnerLite bound to the request, servlet context and connection.
 * DeleteQaFormAPI calls runExternal with its own context, which is why runExternal takes every
 * dependency as a parameter instead of reading service state.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.caricamento.QA.deletePopupData;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.transaction.servlets.ClassRunnerLite;

import java.io.Serializable;
import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteQaForm extends JsonSvcV2_InSessionSvc<DeleteQaForm.DeleteQaFormInput> {

    private static final Logger logger = LoggerFactory.getLogger(DeleteQaForm.class);

    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[] {"QA_TRACK", "QA_REMOVE"};
    }

    @Override
    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        // The input is parsed from the "parameters" request value as DeleteQaFormInput.
        doLoadFromJsonParm(httpRequest, "parameters", DeleteQaFormInput.class);
    }

    /**
     * Alternative way to call QM directly from another Service
     * @param httpRequest
     * @throws TpfException
     */
    public void setRequestWithoutInput(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        boolean debug = false;
        // Attaches the request's session without reading JSON; setParameters must supply the input
        // before processRequest.
        setHttpSession(httpRequest.getSession(), debug);
    }

    /**
     * Alternative way to call QM directly from another Service
     * @param input
     */
    public void setParameters(DeleteQaFormInput input) {
        this.setInput(input);
    }

    @Override
    public Object processRequest() throws TechException {

        final DeleteQaFormInput input = getInput();

        // The id is passed through as it is, whether null or empty; no check is made before it
        // reaches the context.
        final String formDataId = input.formDataId;
        final LContext context = getLContext();

        return DeleteQaForm.runExternal(getConnection(), httpRequest, context, getServletContext(), formDataId);
    }

    /**
     * Failures inside the try do not escape: any exception from writing the context, initialising
     * the runner or running the class becomes an ERROR reply with e.toString(). The context
     * argument is modified, so the caller's context holds QAE_mode A and QAE_deleteId afterwards.
     */
    public static DeleteQaFormResponse runExternal(Connection con, HttpServletRequest httpRequest, LContext context, ServletContext servletContext, String formDataId) throws TechException {
        final DeleteQaFormResponse response = new DeleteQaFormResponse();

        try {
            // Both values are written before runClass runs deletePopupData.
            context.putS("QAE_mode", "A");
            context.putS("QAE_deleteId", formDataId);

            ClassRunnerLite runner = new ClassRunnerLite();
            runner.init(httpRequest, servletContext, con);
            runner.runClass( deletePopupData.class );

            response.setup(OutputReply.Status.OK,0);
        } catch (Exception e) {
            QmErrorTracker.notifyError(e, "Error editing QA Form: ",context);
            response.setup(OutputReply.Status.ERROR, 0, e.toString());
        }

        return response;
    }
    /** POJO representing inputs expected as JSON */
    public static class DeleteQaFormInput implements Serializable {
        /**
         * Has no initialiser, so an input without it carries null into runExternal.
         */
        public String formDataId;
    }

    public static class DeleteQaFormResponse extends OutputReply implements Serializable {
        public DeleteQaFormResponse() {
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
