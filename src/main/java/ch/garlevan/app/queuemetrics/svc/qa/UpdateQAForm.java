package ch.garlevan.app.queuemetrics.svc.qa;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.QAPopupDO;
import it.garlevan.app.queuemetrics.caricamento.QA.loadPopup;
import it.garlevan.tpf.TimeFormat;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Update an already existing form, using the same call_astclid parameter
 * that was used in the original form creation 
*/
public class UpdateQAForm extends JsonSvcV2_InSessionSvc<UpdateQAForm.UpdateQAFormInput>{

    private static final Logger logger = LoggerFactory.getLogger(UpdateQAForm.class);

    HttpServletRequest httpRequest = null;

    public static class UpdateQAFormInput implements Serializable {
        public QAForm form;
        public String callIdWithServerInfo;

    }

    @Override
    public String[] withSecurityKeys() {
        return new String[]{"QA_TRACK"};
    }

    @Override
    public void setRequest(HttpServletRequest rq) throws TpfException {
        this.httpRequest = rq;
        doLoadFromJsonParm(rq, "parameters", UpdateQAFormInput.class);
    }

    public void setRequestWithoutInput(HttpServletRequest rq) throws TpfException {
        this.httpRequest = rq;
        setHttpSession(rq.getSession(), false);
    }

    public void  setParameters(UpdateQAFormInput parameters) {
        this.setInput(parameters);
    }

    @Override
    public Object processRequest() throws TechException {
        UpdateQAFormInput ii = getInput();

        UpdateQAFormResponse ofs = new UpdateQAFormResponse();
        try {
            // Any failure, including a runtime one, is reported as an ERROR reply rather than
            // thrown to the caller.
            ofs.form = doRunExternal(ii, getLContext(), getDecoder(), getUser(), getConnection());
            ofs.setup(OutputReply.Status.OK, 0);
        } catch(Exception eh) {
            QmErrorTracker.notifyError(eh, "Error updating QA Form: ", getLContext()); 
            ofs.setup(OutputReply.Status.ERROR, 0, eh.toString());
        }

        return ofs;        
    }

    /**
     * Updates the quality form identified by the call asterisk id by filling it with info from the compiled form
     * that is sent as a parameter.
     * @param ii - the input containing the callIdWithServerInfo and the dirty form
     * @param cx -  the LContext used in the session
     * @param dx - the LDecoder used in the session
     * @param ux - the LUser (user from the session)
     * @param con - connection from the db
     * @return - a QAForm: the dirty form compiled.
     * @throws UserException - if loading the form fails for a user error
     * @throws TechException - if a technical error occurs
     */
    public static QAForm doRunExternal(
            UpdateQAFormInput ii,
            LContext cx,
            LDecoder dx,
            LUser ux,
            Connection con
    ) throws UserException, TechException {
        String callIdWithServerInfo = ii.callIdWithServerInfo;
        QAForm form                 = ii.form;

        // Each form field is written into the context before the popup is loaded, since loadPopup
        // and QAPopupDO read their input from it.
        cx.putS("QAE_astclid", callIdWithServerInfo);
        if(form.isCompiled()) {
            /*
            * Only setup a load id key when the form is already compiled in order to Edit it
            * Even when the form is dirty, this variable must not be set or the QA Parameters object
            * will be fetched by the form data id in the database.
            */
            cx.putS("QAE_loadById", form.getFormDataId());
        }
        // The form id goes through U.cint to become the integer key the popup loader reads.
        cx.putI("QAE_formId", U.cint(form.getFormId()));
        cx.putI("QAE_loadInEditMode", 1); // load the form in edit mode
        loadPopup.doRunExternal(cx, dx, ux, con);

        //now we have everything that we need to compile the missing data
        form.agent = cx.getS("QAE_agent");
        form.agentGroupId = cx.getS("QAE_agent_group_id");
        form.decodedAgent = cx.getS("QAE_agent_hr");
        form.callTst = cx.getI("QAE_call_tst");
        form.queue = cx.getS("QAE_queue");
        form.decodedQueue = cx.getS("QAE_queue_hr");
        form.caller = cx.getS("QAE_caller");
        form.statusCode = cx.getS("QAE_stcode");
        form.decodedStatusCode = cx.getS("QAE_stcodeDesc");
        form.trackedBy = cx.getS("QAE_trackedby");

        Date trackDate = U.stringToDate(cx.getS("QAE_trackdate"), TimeFormat.DATA_MYSQL);
        if(trackDate != null) {
            // The track date is sent to the client as epoch seconds in a string, or as an empty
            // string when it cannot be parsed.
            form.trackDate = String.valueOf(trackDate.getTime() / 1000L);
        } else {
            form.trackDate = "";
        }

        // Item answers and NA flags are put into the context so QAPopupDO.init reads the client's
        // values instead of the stored ones.
        for (QAItem item : form.getItems()) {
            //put item value to have it temporarily saved and reused 
            cx.putS("QAE_item_" + item.getCode(), item.getValue()); 
            //put item not applicable to have it temporarily saved and reused
            cx.putS("QAE_item_mdty_" + item.getCode(), item.isNa() ? "true" : "false");
        }
      
        // Rating keys are numbered from 1, in list order.
        int nr = 1;
        for (QARating rating : form.getRatings()) {
            cx.putS("QAE_r" + nr, rating.getRating());
            cx.putS("QAE_r_label" + nr, rating.getLabel());
            cx.putS("QAE_r_labelshort" + nr, rating.getShortLabel());
            nr++;
        }


        //compile everything in order to save it in the end
        QAPopupDO qapdo = new QAPopupDO();
        qapdo.init(cx, dx, ux);


        /**
         * As we are compiling a Form that is already compiled, the methods for splitting the form in fixed and rt/ajax sections
         * will return the same items in both cases
         */
        QAForm gotForm = qapdo.asQAForm();

        // Sections are matched by position, so the client form must have its sections in the same
        // order as the recomputed form, and no more of them.
        int j = 0;
        for (QASection section : form.getSections()) {
            QASection qaSection = gotForm.getSections().get(j);
            section.setLength(qaSection.getLength());
            section.setWeight(qaSection.getWeight());
            section.setAverage(qaSection.getAverage());
            section.setSum(qaSection.getSum());

            j++;
        }


        // Items are also matched by index; if the client sends more items than the recomputed form
        // holds, this throws.
        for(int i = 0; i < form.getItems().size(); i++) {

            QAItem acquiredForm = gotForm.getItems().get(i);

            form.getItems().get(i).setStatusLabel(acquiredForm.getStatusLabel());
            form.getItems().get(i).setStatus(acquiredForm.getStatus());
            form.getItems().get(i).setValue(acquiredForm.getValue());
            form.getItems().get(i).setValueType(acquiredForm.getValueType());
            form.getItems().get(i).setWeight(acquiredForm.getWeight());
            form.getItems().get(i).setDdRanges(acquiredForm.getDdRanges());
            form.getItems().get(i).setHasDependencyRule(acquiredForm.isHasDependencyRule());
            form.getItems().get(i).setDependencyRuleStatus(acquiredForm.isDependencyRuleStatus());
            form.getItems().get(i).setMandatory(acquiredForm.isMandatory());
            form.getItems().get(i).setNa(acquiredForm.isNa());
            form.getItems().get(i).setNonScoring(acquiredForm.isNonScoring());
            form.getItems().get(i).setExtraScore(acquiredForm.isExtraScore());
            form.getItems().get(i).setShortcut(acquiredForm.isShortcut());
            form.getItems().get(i).setSectionShortcut(acquiredForm.isSectionShortcut());
        }

        // The rating list object is taken over from the recomputed form, not copied.
        form.setRatings(gotForm.getRatings()); // Push compiled rating back into the form
        form.setTotSum(gotForm.getTotSum()); // Push compiled total items sum back into the form
        form.setTotMaxSum(gotForm.getTotMaxSum()); // Push compiled total max weight back into the form
        form.setAverage(gotForm.getAverage()); // Push compiled form average back into the form

        return form;
    }

    public static class UpdateQAFormResponse extends OutputReply implements Serializable {
        public QAForm form;

        /**
         * Fills the reply status, runtime, message and server time in milliseconds in one call.
         */
        public void setup(OutputReply.Status ss, int runtime, String message) {
            status = ss;
            runTimeMs = runtime;
            this.message = message;
            srvTime = System.currentTimeMillis();
        }
    }
}
