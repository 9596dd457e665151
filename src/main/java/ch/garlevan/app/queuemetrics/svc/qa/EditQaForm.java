/*
 * Puts a stored QA form into edit mode by passing its form data id, the user and the session
 * LContext to QAHelper.setQaFormDataInEditMode. It declares QA_TRACK, QA_REMOVE and QA_REPLACE as
 * its keys. Like the other QA services, another service can drive it through
 * setRequestWithoutInput and setParameters. Any exception from the helper is reported and returned
 * as an ERROR reply carrying e.toString().
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditQaForm extends JsonSvcV2_InSessionSvc<EditQaForm.EditQaFormInput> {

    private static final Logger logger = LoggerFactory.getLogger(EditQaForm.class);

    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[] {"QA_TRACK", "QA_REMOVE","QA_REPLACE"};
    }

    @Override
    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        // The input is parsed from the "parameters" request value.
        doLoadFromJsonParm(httpRequest, "parameters", EditQaFormInput.class);
    }

    /**
     * Alternative way to call QM directly from another Service
     * @param httpRequest
     * @throws TpfException
     */
    public void setRequestWithoutInput(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        boolean debug = false;
        // Attaches the request's session without reading JSON.
        setHttpSession(httpRequest.getSession(), debug);
    }

    /**
     * Alternative way to call QM directly from another Service
     * @param input
     */
    public void setParameters(EditQaFormInput input) {
        // Required when setRequest is skipped: processRequest reads input.formDataId before its
        // try block, so a missing input is not caught there.
        this.setInput(input);
    }

    @Override
    public Object processRequest() throws TechException {

        final EditQaFormInput input = getInput();
        final EditQaFormResponse response = new EditQaFormResponse();

        final String formDataId = input.formDataId;

        try {
            // The id reaches the helper unchecked, whether null or empty, along with the session
            // context returned by getLContext.
            QAHelper.setQaFormDataInEditMode(getUser(), getLContext(), formDataId);
            response.setup(OutputReply.Status.OK,0);
        } catch (Exception e) {
            QmErrorTracker.notifyError(e, "Error editing QA Form: ",getLContext());
            response.setup(OutputReply.Status.ERROR, 0, e.toString());
        }

        return response;
    }


    /** POJO representing inputs expected as JSON */
    public static class EditQaFormInput implements Serializable {
        /**
         * Has no initialiser, so it stays null when the input leaves it unset.
         */
        public String formDataId;
    }

    public static class EditQaFormResponse extends OutputReply implements Serializable {
        public EditQaFormResponse() {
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
