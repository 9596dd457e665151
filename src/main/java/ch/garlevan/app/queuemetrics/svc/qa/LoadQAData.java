/*
 * Loads the QA forms a user may select for a call and fills each one with call details and saved
 * data through UpdateQAForm. Input comes as JSON in the "parameters" request parameter, or via
 * setRequestWithoutInput plus setParameters. The forms are ordered with the requested form first,
 * then each is processed in turn. A failure on one form marks the reply as ERROR but keeps the
 * rest. QAENV_ keys are removed from the context once all forms are done.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.transaction.servlets.ClassRunnerLite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unlike the other QA services shown, it works on the context from getLContext() instead of a new
 * LContext.
 */
public class LoadQAData extends JsonSvcV2_InSessionSvc<LoadQAData.LoadQADataInput> {

    private static final Logger logger = LoggerFactory.getLogger(LoadQAData.class);
    HttpServletRequest request = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[]{"QA_TRACK"};
    }

    @Override
    public void setRequest(HttpServletRequest rq) throws TpfException {
        this.request = rq;
        // Unlike the other QA services shown, input is read from the "parameters" request
        // parameter, not "data".
        doLoadFromJsonParm(rq, "parameters", LoadQADataInput.class);
    }

    public void setRequestWithoutInput(HttpServletRequest request) throws TpfException {
        this.request = request;
        //This will enter in the input section of the service but without parsing
        // the json input parameter from the http request.
        setHttpSession(request.getSession(), false);
    }

    public void setParameters(LoadQADataInput input) {
        setInput(input);
    }

    @Override
    public Object processRequest() throws TechException {
        LoadQADataInput input = getInput();
        LoadQADataResponse out = new LoadQADataResponse();

        ClassRunnerLite requestSvc = new ClassRunnerLite();
        requestSvc.init(this.request, this.getServletContext(), this.getConnection());

        // Either key is enough; a user without both gets an ERROR reply and no forms.
        if ((!getUser().hasKey("QA_TRACK")) && (!getUser().hasKey("TASKS"))) {
            String msg = "Missing Key: QA_TRACK or TASKS";
            logger.error(msg);
            out.setup(OutputReply.Status.ERROR, 0, msg);
        } else {
            try {
                getLContext().putS("QAE_astclid", input.callId);
                List<QAForm> forms = QAHelper.getSelectableFormsForUser(input.callId, input.queue, getUser(), getLContext(), this.getConnection());

                // Only a form ID that converts to a positive number is written, e.g. "3" is stored
                // but "0" or "" is not.
                if (input.formId != null && !input.formId.isEmpty() && U.cint(input.formId) > 0) {
                    getLContext().putS("QAE_formId", input.formId);
                }

                // The saved-data ID follows the same positive-number rule and goes into
                // QAE_loadById.
                if (input.qaFormDataId != null && !input.qaFormDataId.isEmpty() && U.cint(input.qaFormDataId) > 0) {
                    getLContext().putS("QAE_loadById", input.qaFormDataId);
                }

                // The preferred ID is read back from the context, so it is whatever QAE_formId
                // holds after the step above.
                out.forms = sortByPreferredForm(forms, getLContext().getI("QAE_formId"));
                // The status is set to OK before the loop, so an error status set for a single
                // form is kept.
                out.setup(OutputReply.Status.OK, 0);
                // Each form is replaced by the result of UpdateQAForm.doRunExternal; if that
                // throws, the original form stays in the list, the reply becomes ERROR with the
                // exception text, and the remaining forms are still processed.
                out.forms = out.forms.stream().map((form) -> {
                    try {
                        // Null input fields are replaced by "" before the call info is set up.
                        String agent = Optional.ofNullable(input.agent).orElse("");
                        String tst = Optional.ofNullable(input.tstEnter).orElse("");
                        String queue = Optional.ofNullable(input.queue).orElse("");
                        String caller = Optional.ofNullable(input.caller).orElse("");
                        String stcode = Optional.ofNullable(input.statusCode).orElse("");
                        QAUtils.setupQACallInfo(agent, tst, queue, caller, stcode, getLContext(), this.getConnection());
                        UpdateQAForm.UpdateQAFormInput updFormInput = new UpdateQAForm.UpdateQAFormInput();
                        updFormInput.form = form;
                        updFormInput.callIdWithServerInfo = input.callId;
                        form = UpdateQAForm.doRunExternal(updFormInput, getLContext(), this.getDecoder(), getUser(), getConnection());
                    } catch (Exception ex) {
                        QmErrorTracker.notifyError(ex, "(b7657) Error loading QA Form: " + input + " on form: " + form.toString(), getLContext());
                        out.setup(OutputReply.Status.ERROR, 0, ex.toString());
                    }
                    return form;
                }).collect(Collectors.toList());
                // Runs after every form is processed; it is skipped only when the form selection
                // before the loop throws.
                getLContext().eliminaPrefisso("QAENV_");
            } catch (Exception ex) {
                // Catches failures from the form lookup and context setup; the reply becomes ERROR
                // with the exception text.
                String msg = ex.toString();
                QmErrorTracker.notifyError(ex, getLContext());
                out.setup(OutputReply.Status.ERROR, 0, msg);
            }
        }
        return out;
    }

    /**
     * A stable split, not a full sort: forms with IDs [2, 5, 3, 5] and preferred ID 5 become [5,
     * 5, 2, 3], and a preferred ID matching no form leaves the order unchanged.
     */
    private List<QAForm> sortByPreferredForm(List<QAForm> forms, int preferredFormId) {
        List<QAForm> preferredForms = forms.stream()
                .filter(form -> U.cint(form.formId) == preferredFormId)
                .collect(Collectors.toList());

        List<QAForm> nonPreferredForms = forms.stream()
                .filter(form -> U.cint(form.formId) != preferredFormId)
                .collect(Collectors.toList());

        List<QAForm> sortedForms = new ArrayList<>();
        sortedForms.addAll(preferredForms);
        sortedForms.addAll(nonPreferredForms);
        return sortedForms;
    }

    public static class LoadQADataResponse extends OutputReply implements Serializable {

        public List<QAForm> forms = new ArrayList<>();

        public void setup(Status status, int runTime, String msg) {
            this.status = status;
            this.runTimeMs = runTime;
            this.message = msg;
            srvTime = System.currentTimeMillis();
        }

    }

    /**
     * Any field may be null; the null checks in processRequest cover each of them.
     */
    public static class LoadQADataInput implements Serializable {

        public String callId;
        public String agent;
        public String tstEnter;
        public String queue;
        public String caller;
        public String statusCode;
        public String formId;
        public String qaFormDataId;
        
        /**
         * Used in the error tracker message, so failures log every input field.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("LoadQADataInput{");
            sb.append("callId='").append(callId).append('\'');
            sb.append(", agent='").append(agent).append('\'');
            sb.append(", tstEnter='").append(tstEnter).append('\'');
            sb.append(", queue='").append(queue).append('\'');
            sb.append(", caller='").append(caller).append('\'');
            sb.append(", statusCode='").append(statusCode).append('\'');
            sb.append(", formId='").append(formId).append('\'');
            sb.append(", qaFormDataId='").append(qaFormDataId).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }
}
