/*
 * Commits a filled QA evaluation form for one call and returns either the stored form or a coded
 * error. Input arrives as JSON in the "data" parameter, or through setRequestWithoutInput followed
 * by setParameters. processRequest checks the call ID and the user's access to the form. It then
 * runs a queue-log analysis in a time window around the call timestamp to find the call's agent,
 * caller, queue and status, writes these and the item values into an LContext, and validates the
 * items against the form's constraints. Next it runs the save classes through ClassRunnerLite with
 * that context placed in the HTTP session, adds item comments, and reloads the forms to confirm
 * the compiled one exists.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_SingleSvc;
import ch.garlevan.app.queuemetrics.svc.qa.dto.LocalDateTimestampDeserializer;
import ch.garlevan.app.queuemetrics.svc.qa.dto.QAFormDTO;
import ch.garlevan.app.queuemetrics.svc.qa.dto.QaItemCommitDTO;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.caricaDatiIniziali;
import it.garlevan.app.queuemetrics.caricamento.AnalisiCoda;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.QAPopupDO;
import it.garlevan.app.queuemetrics.caricamento.QA.HandleUpdatedForm;
import it.garlevan.app.queuemetrics.caricamento.QA.deletePopupData;
import it.garlevan.app.queuemetrics.caricamento.QA.savePopupData;
import it.garlevan.app.queuemetrics.caricamento.QA.sendMessageToUser;
import it.garlevan.app.queuemetrics.configurazione.QAFormData;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.servlets.ClassRunnerLite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InsertQaForm extends JsonSvcV2_SingleSvc<InsertQaForm.InsertQAFormInput> {
    private static final Logger logger = LoggerFactory.getLogger(InsertQaForm.class);
    /**
     * Set by setRequest or setRequestWithoutInput and stays null otherwise; processRequest needs
     * it for the data analysis, the ClassRunnerLite setup and the session, so one of those setters
     * must run first.
     */
    HttpServletRequest request = null;

    @Override
    public String[] withSecurityKeys() {
        // The same key is checked again on the user inside setupAnalisiContext before the analysis
        // window is built.
        return new String[]{"QA_TRACK"};
    }

    @Override
    public void setRequest(HttpServletRequest request) throws TpfException {
        this.request = request;
        doLoadFromJsonParm(request, "data", InsertQAFormInput.class);
    }

    /**
     * Programmatic entry point: call this, then setParameters with a ready InsertQAFormInput,
     * since no "data" parameter is parsed here.
     */
    public void setRequestWithoutInput(HttpServletRequest request) throws TpfException {
        this.request = request;
        //This will enter in the input section of the service but without parsing
        // the json input parameter from the http request.
        setHttpSession(request.getSession(), false);
    }

    public void setParameters(InsertQAFormInput input) {
        setInput(input);
    }

    /**
     * Fills the CODA_ filter keys that AnalisiCoda.runDataAnalysis reads; the window is callTst
     * plus or minus the margin, for example callTst 10:00:00 with marginSeconds 0 gives 09:50:00
     * to 10:10:00, and with marginSeconds 30 gives 09:59:30 to 10:00:30.
     */
    private void setupAnalisiContext(LContext con, LProperties props, InsertQAFormInput input) throws TechException {
        con.putS("CODA_queuesIn", FA.decodificaDaLTable(input.queue, con.getLt("DATI_code"), 2, 1, true));
        Date d = input.callTst;
        // These checks throw TechException rather than returning an error reply, so the exception
        // leaves processRequest uncaught.
        if (!getUser().hasKey("QA_TRACK")) {
            throw new TechException("User missing necessary keys");
        }
        if (d == null) {
            throw new TechException("Call timestamp parameter (callTst) cannot be null");
        }
        // Default margin of 10 minutes in seconds; only a positive marginSeconds replaces it, so
        // zero or a negative value keeps 600.
        long msgMarg = 10 * 60;
        if (input.marginSeconds > 0) {
            msgMarg = input.marginSeconds;
        }
        // Converted to milliseconds because Date arithmetic works in ms, e.g. 600 becomes 600000.
        msgMarg = msgMarg * 1000;
        Date d1 = new Date(d.getTime() - msgMarg);
        Date d2 = new Date(d.getTime() + msgMarg);
        con.putS("CODA_dtInizio", U.gtData("yyyy-MM-dd HH:mm:ss", d1));
        con.putS("CODA_dtFine", U.gtData("yyyy-MM-dd HH:mm:ss", d2));
        con.putI("CODA_infer_agent_set_from_filter", 1);
        // The analysis reads the default queue log file named in the QueueMetrics properties.
        con.putS("CODA_file", Props.defaultQueueLogFile(props));
    }

    @Override
    public Object processRequest() throws TechException {
        // A new context per request; it later becomes the session attribute TPF_CONTESTO that the
        // runner classes work on.
        LContext con = new LContext();
        LUser user = getUser();
        LProperties qmprops = FA.props(getServletContext());
        InsertQAFormInput input = getInput();

        CommitQAFormResponse output = new CommitQAFormResponse();

        // A null or blank call ID is rejected before any database or analysis work, with
        // INVALID_CALL_REFERENCE.
        if ((input.callId == null) || (input.callId.trim().isEmpty())) {
            return setupError(output, null, "Missing call context trace identifier", QaCommitError.INVALID_CALL_REFERENCE, con);
        }

        // Check the callId and queue, this will assure the user has access to the received callId and queue:
        LTable dati_form = QAHelper.retrieveSelectableForms(this.getConnection(), user, input.callId, input.queue);
        // The form ID must equal column 0 of some row exactly, as a string; rows come only from
        // forms selectable for this user, call and queue, so an unlisted ID is rejected as
        // INVALID_FORM_ID.
        boolean isFormOk = false;
        for (int i = 0; i < dati_form.numRows(); i++) {
            if (Objects.equals(input.formId, dati_form.getS(i, 0))) {
                isFormOk = true;
                break;
            }
        }
        if (!isFormOk) {
            return setupError(output, null, "The target form configuration ID does not exist, or the user lacks the necessary keys to access the form or queue.", QaCommitError.INVALID_FORM_ID, con);
        }

        // Retrieve the call information through the call ID
        // Set up the context to run the data analysis
        setupAnalisiContext(con, qmprops, input);

        // Run the Data analysis with the call ID
        try {
            // Fills CODA_ltOK with the calls found in the window; a UserException becomes a
            // GENERIC_ERROR reply, while a TechException propagates.
            AnalisiCoda.runDataAnalysis(con, this.getConnection(), user, this.getDecoder(), this.request, this.getServletContext(), this.getProps());
        } catch (UserException ex) {
            return setupError(output, ex, "Queue log lookup iteration failed: " + ex.getMessage(), QaCommitError.GENERIC_ERROR, con);
        }

        LTable ok = con.getLt("CODA_ltOK");

        // Looks for the call ID in column 0; -1 means the call was not among the analysed calls
        // for that window and queue filter.
        int idx = FA.searchInLTable(ok, 0, input.callId);
        if (idx == -1) {
            return setupError(output, null, "Call ID reference target not found inside analyzed timeframe", QaCommitError.INVALID_CALL_REFERENCE, con);
        }
        // Columns 6, 9, 1, 8 and 5 of the matching row supply agent, timestamp, caller, queue and
        // status code.
        String agent = ok.getS(idx, 6);
        String tst = ok.getS(idx, 9);
        String caller = ok.getS(idx, 1);
        String queue = ok.getS(idx, 8);
        String stcode = ok.getS(idx, 5);

        String agentGroupId = FA.retrieveAgentGroupId(caricaDatiIniziali.loadDatiAgenti(this.getConnection()), agent);

        // Set the parameters in the context
        con.putS("QAE_mode", "I");
        con.putS("QAE_agent", agent);
        con.putS("QAE_agent_group_id", agentGroupId);
        con.putS("QAE_astclid", input.callId);
        con.putS("QAE_call_tst", tst);
        con.putS("QAE_caller", caller);
        con.putS("QAE_queue", queue);
        con.putS("QAE_stcode", stcode);
        con.putI("QAE_commentsEnabled", 1);
        con.putS("QAE_qaDataID", "-1");
        con.putS("QAE_loadById", "-1");
        con.putS("QAR_queuesIn", queue);
        con.putS("QAE_formId", input.formId);
        // Each item is keyed by its code, so a duplicate code keeps only the last value; an empty
        // item list adds no keys.
        for (QaItemCommitDTO item : input.items) {
            con.putS("QAE_item_" + item.code, item.value);
            con.putS("QAE_item_mdty_" + item.code, item.na ? "true" : "false");
        }

        QAFormData fd = new QAFormData();
        // The string form ID is converted with U.cint before loading the form definition.
        fd.init(getConnection(), U.cint(input.formId), -1, false);
        LTable ltSectLengths = fd.getSectionLengths();
        LTable ltDat = fd.getFormItemsData();
        LTable ltSectionSumsAndWeights = fd.getSectionSumsAndWeights();

        // The form's section, item and score tables go into the context so QAPopupDO.init can
        // check the submitted items against them.
        con.putLt("QAE_ltSectLengths", ltSectLengths);
        con.putLt("QAE_ltDat", ltDat);
        con.putLt("QAE_ltSectionSumsAndWeights", ltSectionSumsAndWeights);
        con.putLt("QAE_ExtraScoreInfo", fd.getExtraScoreItemsInfo());

        con.putLt("QAE_NonScoringInfo", fd.getNonScoringItemsInfo());

        // Checks if the item info are fulfilled and the constraint of min and max
        QAPopupDO popupDO = new QAPopupDO();
        popupDO.init(fd, con, this.getDecoder(), user);
        LTitledTable ltErrs = popupDO.getLtItemsError();
        // Every error row becomes a CONSTRAINT_VIOLATION entry, so the caller gets all failing
        // items at once rather than only the first.
        for (int err_i = 0; err_i < ltErrs.numRows(); err_i++) {
            QaItemError err = new QaItemError();
            err.errorType = QaCommitError.CONSTRAINT_VIOLATION;
            err.itemCode = ltErrs.getS(err_i, "ITEM_CODE");
            err.description = ltErrs.getS(err_i, "ITEM_ERROR");
            output.itemErrors.add(err);
        }
        // There are errors setup the output and error msg
        if (!output.itemErrors.isEmpty()) {
            // The message is empty because the details are in itemErrors; nothing has been saved
            // at this point.
            return setupError(output, null, "", QaCommitError.CONSTRAINT_VIOLATION, con);
        }

        ClassRunnerLite cr = new ClassRunnerLite();
        cr.init(this.request, this.getServletContext(), getConnection());

        // runClasses receives only the class list, so the context and user are handed over through
        // these session attributes, which must be set before the run.
        HttpSession sess = this.request.getSession();
        sess.setAttribute("TPF_CONTESTO", con);
        sess.setAttribute("TPF_USER", user);

        // Run insert sequence on the next classes
        // 1 - it.garlevan.app.queuemetrics.caricamento.QA.savePopupData
        // 2 - it.garlevan.app.queuemetrics.caricamento.QA.HandleUpdatedForm
        // 3 - it.garlevan.app.queuemetrics.caricamento.QA.deletePopupData
        // 4 - it.garlevan.app.queuemetrics.caricamento.QA.sendMessageToUser
        try {
            // The order matters: the data is saved first, the updated form is handled, the
            // temporary popup data is removed and the user is notified last, once the save went through.
            List<Class> classes_to_run = Arrays.asList(
                    savePopupData.class,
                    HandleUpdatedForm.class,
                    deletePopupData.class
            );
            // The classes run in list order.
            cr.runClasses(classes_to_run);
            // A "1" in QAE_FORM_ALREADY_FILLED_ERR after the run skips the notification to the
            // user.
            if (!"1".equalsIgnoreCase(con.getS("QAE_FORM_ALREADY_FILLED_ERR"))) {
                cr.runClass(sendMessageToUser.class);
            }
        } catch (UserException | OptiLockException ex) {
            // Only UserException and OptiLockException become a GENERIC_ERROR reply here; other
            // exceptions propagate.
            return setupError(output, ex, ex.toString(), QaCommitError.GENERIC_ERROR, con);
        }

        // Checked after the run so that an already scored call returns FORM_ALREADY_EXISTS and no
        // comments are added.
        if ("1".equalsIgnoreCase(con.getS("QAE_FORM_ALREADY_FILLED_ERR"))) {
            return setupError(output, null, "This specific call interaction tracking has already been scored.", QaCommitError.FORM_ALREADY_EXISTS, con);
        }

        // Insert the FORM comments
// These comments are associated with every field. We need to pass commentType=COMMENT_ITEM, callId, comment, itemId, formId
        for (QaItemCommitDTO item : input.items) {
            // Only non-blank comments are sent; they are added after the form is saved, so a
            // failure reports an error although the form is stored, and comments added by earlier
            // iterations are not undone here.
            if (item.comment != null && !item.comment.trim().isEmpty()) {
                AddQaComment.AddQaCommentInput commentInput = new AddQaComment.AddQaCommentInput();
                commentInput.commentType = "COMMENT_ITEM";
                commentInput.callId = input.callId;
                commentInput.formId = input.formId;
                commentInput.itemId = item.code;
                commentInput.comment = item.comment;
                try {
                    AddQaComment.addComment(con, user, this.getDecoder(), getServletContext(), getConnection(), commentInput);
                } catch (UserException | OptiLockException e) {
                    return setupError(output, e, String.format("Form saved successfully but comment insert failed on item code: %s. Details: %s", item.code, e), QaCommitError.GENERIC_ERROR, con);
                }
            }
        }

        // Confirm the status:
        LoadBaseQaForm.LoadQaFormResponse form = LoadBaseQaForm.runExternal(getConnection(), getUser(), con, input.callId, getInput().queue);
        // Only a compiled form whose ID matches Str.s of the submitted form ID confirms the
        // insert; the first match is returned.
        Optional<QAFormDTO> formDTO = form.forms
                .stream()
                .filter(x -> x.isCompiled)
                .filter(x -> Objects.equals(x.formId, Str.s(input.formId)))
                .findFirst();

        if (formDTO.isPresent()) {
            // This is the compiled form information after inserting into the DB
            output.setup(OutputReply.Status.OK, 0);
            output.form = formDTO.get();
            return output;
        }
        // The inserted form could not be found after reloading
        return setupError(output, null, "The Insert form should be considered unsuccessful, as it could not be found after loading", QaCommitError.GENERIC_ERROR, con);
    }

    /**
     * Returns the same reply object so callers can write return setupError(...); the error tracker
     * is notified only when an exception is passed, and the runtime is always reported as 0.
     */
    private static CommitQAFormResponse setupError(CommitQAFormResponse output, Exception ex, String msg, QaCommitError error, LContext con) {
        if (ex != null) {
            QmErrorTracker.notifyError(ex, "QA Error while inserting: ", con);
        }
        output.setup(OutputReply.Status.ERROR, 0, msg);
        output.errorCode = error;
        return output;
    }

    /**
     * Defaults give an empty call ID, which is rejected, and an empty item list; callTst uses
     * LocalDateTimestampDeserializer and must be present, or setupAnalisiContext throws.
     */
    public static class InsertQAFormInput implements Serializable {

        public String formId = "0";
        public String callId = "";
        public String queue = "";
        public List<QaItemCommitDTO> items = Collections.emptyList();
        @JsonDeserialize(using = LocalDateTimestampDeserializer.class)
        public Date callTst;
        public int marginSeconds;
        public String server;
    }

    /**
     * errorCode is set only through setupError, and itemErrors is filled only for constraint
     * violations.
     */
    public static class CommitQAFormResponse extends OutputReply implements Serializable {

        public QAFormDTO form;
        public QaCommitError errorCode;
        public List<QaItemError> itemErrors = new ArrayList<>();

        /**
         * Also stamps srvTime with the current time at the moment the reply is set up.
         */
        public void setup(Status status, int runTime, String msg) {
            this.status = status;
            this.runTimeMs = runTime;
            this.message = msg;
            srvTime = System.currentTimeMillis();
        }
    }

    public static class QaItemError implements Serializable {

        public String itemCode;
        public QaCommitError errorType;
        public String description;
    }
}
