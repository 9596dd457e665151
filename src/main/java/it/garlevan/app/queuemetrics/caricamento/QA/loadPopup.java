/*
 * Loads the QA evaluation popup for one call. The static doRunExternal reads the call, queue and
 * form selectors from the context and picks which form and which stored evaluation to show. It
 * then writes the evaluation header, form items, section sums, ratings and rule data back under
 * QAE_ keys. Choosing a form follows one path: the forms visible for the queue plus forms already
 * used on the call, then a stored-evaluation lookup, then QAFormData, which loads the items. The
 * one-shot selector keys are cleared at the end.
 */
package it.garlevan.app.queuemetrics.caricamento.QA;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.configurazione.QAFormData;
import it.garlevan.app.queuemetrics.configurazione.QAFormInfo;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class loadPopup implements TpfProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger(loadPopup.class);

    @Override
    public void doRun(HttpServletRequest request, ServletContext ctx, Connection con)
            throws UserException, OptiLockException, TechException {

        HttpSession session = request.getSession();
        LContext Cnt = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder Dec = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser User = (LUser) session.getAttribute("TPF_USER");
    }

    public static void doRunExternal(LContext context, LDecoder decoder, LUser user, Connection connection) throws UserException, TechException {

        DateTimeLocalizer d = new DateTimeLocalizer(decoder);
        LTable ltDati = new LTable();
        String callid = context.getS("QAE_astclid");
        String formIDStr = context.getS("QAE_loadById");
        int formID = context.getI("QAE_formId");
        boolean editMode = context.getI("QAE_loadInEditMode") != 0 ? true : false;
        boolean formAlreadySubmitted;

        // A form counts as already submitted when the flag is "true" in any letter case, or when
        // an explicit evaluation id was passed. This later decides whether missing stored data
        // means the evaluation was deleted.
        formAlreadySubmitted = context.getS("QAE_formAlreadySubmitted").equalsIgnoreCase("true") || formIDStr.length() != 0;

        LTable ltForms = retrieveSelectableForms(context, connection, user, callid);
        context.putLt("DATI_QAE_ltForms_tutti", ltForms);

        // With no selectable forms, the popup can open only for an already submitted evaluation;
        // otherwise a localized error is raised.
        if (ltForms.numRows() == 0 && !formAlreadySubmitted) {
            throw new UserException(decoder.k("qa_frm_noformavailable"));
        }

        /**
         * -- se ho dei form id provo a mantenere la selezione
         */
        int rs_forceForm = validateFormId(ltForms, formID);

        // Without an explicit evaluation id, one is chosen from the evaluations stored for this
        // call. Column 0 of the result holds qadata_id and column 1 holds form_id.
        if (formIDStr.length() == 0) {
            /**
             * -- carico tutti i form per quel call id
             */
            LTable dati = SQL.selectLt(connection, "SELECT qadata_id, form_id FROM `qa_data`  WHERE  call_id = '"
                + SQL.quoteString(callid) + "' ");

            /**
             * -- se forzo il form...
             */
            if (rs_forceForm > 0) {
                // The lookup searches column 1 (form_id). If the requested form has a stored
                // evaluation, that evaluation is loaded; otherwise formIDStr stays empty and the
                // form id is kept, so an empty evaluation opens on it.
                int pos = dati.find(1, rs_forceForm);
                /**
                 * -- se non ho trovato il form che forzo resetto il formIDStr
                 */
                if (pos == -1) {
                    formIDStr = "";
                    context.putS("QAE_formId", "" + rs_forceForm);
                } else {
                    formIDStr = dati.getS(pos, 0);
                }

            } else {
                /**
                 * -- controllo se vi è alemeno una form NON completato...
                 */
                int idxFormNonCompletato = findFormNonCompletato(ltForms, dati);
                // Example: selectable forms 3, 5 and 7, with stored evaluations for 3 and 5. The
                // helper returns 7 and a blank form 7 opens. If every selectable form has one, the
                // first stored row is opened.
                if (idxFormNonCompletato == -1) {
                    /**
                     * -- ... no il valore di default è il primo form già sottomesso (se ho dei
                     * form)...
                     */
                    formIDStr = dati.getS(0, 0);
                } else {
                    /**
                     * -- ... si il valore di default è il primo form NON completato...
                     */
                    formIDStr = "";
                    // The value stored is the form id returned by findFormNonCompletato, not a row
                    // position.
                    context.putS("QAE_formId", "" + idxFormNonCompletato);
                }
            }
        }

        // The inner join with qa_forms finds a row only if both the evaluation and its form exist;
        // otherwise ltDati stays empty. The header code below reads columns by their position in
        // this SELECT list.
        if (formIDStr.length() > 0) {
            ltDati = SQL.selectLt(connection,
                "SELECT D.qadata_id, D.call_id, D.call_tst, D.call_caller, D.call_agent, D.call_queue, D.sys_dt_creazione, D.sys_user_creazione, F.nome_form, F.rating_1, F.rating_2, F.rating_3, F.form_id, D.call_agent_group_id, D.shortcut_present, D.status   FROM qa_data as D, qa_forms as F  WHERE D.form_id = F.form_id    AND D.qadata_id = '"
                    + SQL.quoteString(formIDStr) + "'");
        }

        String rs_callID = "";
        int idRowFound = 0;
        // A stored evaluation was found, and its header fields are copied into the context by
        // column index. For example, 12 is F.form_id, 13 is the agent group and 15 is D.status.
        // The four rating counters start at "0".
        if (ltDati.numRows() != 0) {
            /*
             * -- callID con form che già sono stati valutati...
             */
            idRowFound = 1;
            rs_callID = ltDati.getS(0, 1);
            context.putS("QAE_loadById", ltDati.getS(0, 0));
            context.putS("QAE_agent", ltDati.getS(0, 4));
            context.putS("QAE_agent_group_id", ltDati.getS(0, 13));
            context.putS("QAE_astclid", rs_callID);
            context.putS("QAE_call_tst", ltDati.getS(0, 2));
            context.putS("QAE_queue", ltDati.getS(0, 5));
            context.putS("QAE_caller", ltDati.getS(0, 3));
            context.putS("QAE_formId", ltDati.getS(0, 12));
            context.putS("QAE_shortcutPresent", ltDati.getS(0, 14));
            context.putS("QAE_frmStatus", ltDati.getS(0, 15));
            // Column 7 is sys_user_creazione, the numeric creator id, shown as the user's real
            // name when it can be resolved.
            context.putS("QAE_trackedby", tryDecodeUser(connection, ltDati.getI(0, 7)));
            context.putS("QAE_trackdate", ltDati.getS(0, 6));
            context.putS("QAE_formName", ltDati.getS(0, 8));
            context.putS("QAE_n_exceeds", "0");
            context.putS("QAE_n_meets", "0");
            context.putS("QAE_n_improv", "0");
            context.putS("QAE_n_issues", "0");

        } else {
            /*
             * -- nessun form sottomesso: modalità inserimento
             */
            context.putS("QAE_mode", "I");
            // Insert mode: the agent group comes from the DATI_agenti table for the current
            // QAE_agent, the status starts at "A", and the evaluation id is blanked.
            context.putS("QAE_agent_group_id", FA.retrieveAgentGroupId(context.getLt("DATI_agenti"), context.getS("QAE_agent")));
            context.putS("QAE_frmStatus", "A");
            context.putS("QAE_shortcutPresent", "0");
            context.putS("QAE_loadById", "");
        }

        // Human-readable names for the header; each lookup falls back to the raw value when no row
        // matches.
        context.putS("QAE_agent_hr", tryDecodeAgentName(connection, context.getS("QAE_agent")));
        context.putS("QAE_queue_hr", tryDecodeQueueName(connection, context.getS("QAE_queue")));
        context.putS("QAE_call_tst_hr", d.getDateComplete(context.getI("QAE_call_tst")));

        /**
         * -- pulisco il contesto dagli elementi relativi agli ITEM-xx (potrebbe causare
         * problemi di visualizzazione...)
         */
        cleanItemsValInContext(context);

        // Both ids are read back from the context because the branches above may have rewritten
        // them. An empty QAE_loadById becomes -1, which is what QAFormData receives when there is
        // no stored evaluation to load.
        int formIDtoUse = context.getI("QAE_formId");
        int formDataIDtoUse = context.getS("QAE_loadById").length() == 0 ? -1 : context.getI("QAE_loadById");
        QAFormData QAFormData = new QAFormData();
        QAFormData.init(connection, formIDtoUse, formDataIDtoUse, false);
        LTable ltDat = QAFormData.getFormItemsData();

        /**
         * -- carico informazioni sulla sezione...
         */
        context.putLt("QAE_ltSectionSumsAndWeights", QAFormData.getSectionSumsAndWeights());

        /**
         * -- carico le informazioni...
         */
        context.putLt("QAE_ltDat", ltDat);
        // This keeps the evaluation id, or -1, after QAE_loadById is cleared further down.
        context.putI("QAE_qaDataID", formDataIDtoUse);

        /**
         * -- carico informazioni su ogni sezione...
         */
        context.putLt("QAE_ltSectLengths", QAFormData.getSectionLengths());

        /**
         * -- carico informazioni sulle regole di controllo...
         */
        LTable ltRatings = QAFormInfo.loadRatings(connection, formIDtoUse);
        // Ratings are loaded for the form actually in use, which may differ from the one
        // originally requested.
        QAFormInfo.persistRatingsInfoInContext(ltRatings, context);
        context.putLt("QAE_DepRuleInfo", QAFormData.getDependentRuleInfo());

        /**
         * -- carico informazioni sugli ExtraScore ITEM...
         */
        context.putLt("QAE_ExtraScoreInfo", QAFormData.getExtraScoreItemsInfo());

        /**
         * -- carico informazioni sui NonScoring ITEM...
         */
        context.putLt("QAE_NonScoringInfo", QAFormData.getNonScoringItemsInfo());

        /*
         * -- information about deleted form
         */
        if ((formAlreadySubmitted) && (idRowFound == 0)) {
            // Deleted means the caller reported a submitted evaluation but the join above found no
            // row for it or for its form.
            context.putS("QAE_FormDeleted", "true");
        } else {
            context.putS("QAE_FormDeleted", "false");
        }

        /*
         * clean not more usefull context info
         */
        context.putS("QAE_loadById", "");
        // These one-shot keys are cleared so the next popup starts from defaults; QAE_loadById was
        // already captured in formDataIDtoUse and QAE_qaDataID.
        context.putS("QAE_formAlreadySubmitted", "");
        context.putS("QAE_loadInEditMode", "");

        // When no stored evaluation supplied a call id, the one passed in through QAE_astclid is
        // used for the audio player.
        if (rs_callID.length() == 0 && callid.length() > 0) {
            rs_callID = callid;
        }

        // load id for audio player
        QMUId qmuid = new QMUId(rs_callID);
        // The parsed id is saved for the audio player under the POPUP_AUDIO_callid prefix, next to
        // the plain call id.
        qmuid.save(context, "POPUP_AUDIO_callid");
        context.putS("POPUP_callId", rs_callID);
        logger.info("XSearching audio: srv: '" + qmuid.getServer() + "' clid: '" + qmuid.getASTUId() + "'");
    }

    /**
     * Returns callFormID itself if it appears in column 0 of ltForms, else -1. With forms 3 and 5,
     * an input of 5 gives 5 and an input of 9 gives -1.
     */
    private static int validateFormId(LTable ltForms, int callFormID) {
        for (int i = 0; i < ltForms.numRows(); i++) {
            int formID = ltForms.getI(i, 0);
            if (formID == callFormID) {
                return formID;
            }
        }
        return -1;
    }

    /**
     * Starts from the forms visible for the call's queue, then appends any form already used on
     * this call that is missing from that set, so existing evaluations stay reachable. Forms are
     * matched by id in column 0, so none is appended twice.
     */
    private static LTable retrieveSelectableForms(LContext context, Connection connection, LUser user, String callid)
            throws TechException {
        /**
         * -- carico TUTTI i form per la QUEUE cui appartiene la QA data...
         */
        LTable formsTutti = filterFormsByQueue(connection, user, context.getLt("DATI_QAE_ltForms"), context.getS("QAE_queue"));
        /**
         * -- carico i form che la callID già possiede...
         */
        if (callid.length() > 0) {
            LTable formsEsistenti = SQL.selectLt(connection,
                "SELECT DISTINCT F.form_id, F.nome_form, F.seckey_input   FROM qa_data D, qa_forms F  WHERE D.call_id = '"
                    + SQL.quoteString(callid) + "'    AND D.form_id = F.form_id ");

            for (int i = 0; i < formsEsistenti.numRows(); i++) {
                boolean presente = false;
                int formID = formsEsistenti.getI(i, 0);

                /**
                 * -- per ogni form già presente verifico se lo estraggo dai forms che già
                 * avevamo...
                 */
                for (int j = 0; j < formsTutti.numRows() && !presente; j++) {
                    // The inner loop stops at the first matching id.
                    if (formID == formsTutti.getI(j, 0))
                        presente = true;
                }

                /**
                 * -- se non l'ho trovato tra i form disponibili lo aggiungo...
                 */
                if (!presente)
                    formsTutti.addLtRow(formsEsistenti, i);
            }
        }
        return formsTutti;
    }

    private static String tryDecodeAgentName(Connection connection, String agentId) throws TechException {
        return tryDecode(connection, agentId, "SELECT `descr_agente` FROM `agenti_noti` WHERE `nome_agente` = '" + SQL.quoteString(agentId) + "'");
    }

    /**
     * The fallback is "-" for ids of 0 or below, and for example "User #42" for id 42 when
     * arch_users has no matching row.
     */
    private static String tryDecodeUser(Connection connection, int userID) throws TechException {
        String defaultValue = "-";
        if (userID > 0) {
            defaultValue = "User #" + userID;
        }
        return tryDecode(connection, defaultValue, "SELECT `real_name` FROM `arch_users` WHERE `user_id` = '" + userID + "'");
    }

    private static String tryDecodeQueueName(Connection connection, String queueNameAndTime) throws TechException {
        return tryDecode(connection, queueNameAndTime,
            "SELECT `nome_coda` FROM `code_possibili` WHERE `composizione_coda` = '" + SQL.quoteString(queueNameAndTime) + "' ");
    }

    /**
     * Returns the first column of the first row, or defaultValue when the query returns no rows.
     */
    private static String tryDecode(Connection connection, String defaultValue, String sqlQuery) throws TechException {
        LTable ltDati = SQL.selectLt(connection, sqlQuery);
        if (ltDati.numRows() == 0)
            return defaultValue;
        return ltDati.getS(0, 0);
    }

    private static void cleanItemsValInContext(LContext context) {
        context.eliminaPrefisso("QAE_item_");
    }

    /**
     * Returns the form id, not the row position, of the first form in forsForQueue with no stored
     * evaluation in column 1 of dataQAData. It returns -1 when every form has one or when
     * forsForQueue is empty.
     */
    private static int findFormNonCompletato(LTable forsForQueue, LTable dataQAData) {
        for (int i = 0; i < forsForQueue.numRows(); i++) {
            int formID = forsForQueue.getI(i, 0);
            int pos = dataQAData.find(1, formID);
            if (pos == -1) {
                return formID;
            }
        }
        return -1;
    }

    /**
     * Runs one query per candidate form and keeps the original order. A form is kept when its
     * qa_forms row is missing, or when FA.isQueuePresentInQueueList accepts queueName against the
     * form's seckey_queues for this user.
     */
    private static LTable filterFormsByQueue(Connection con, LUser user, LTable ltDati, String queueName) throws TechException {
        LTable ltDati2 = new LTable();

        for (int row = 0; row < ltDati.numRows(); row++) {
            boolean trovoQ = false;

            LTable secKeyData = SQL.selectLt(con, "SELECT `seckey_queues` FROM  `qa_forms` WHERE form_id = " + ltDati.getI(row, 0));

            /**
             * -- se il form non ha dati sulle code resta comunque visibile
             */
            if (secKeyData.numRows() == 0)
                trovoQ = true;
            else
                trovoQ = FA.isQueuePresentInQueueList(secKeyData.getS(0, 0), queueName, con, user);

            if (trovoQ) {
                ltDati2.addLtRow(ltDati, row);
            }
        }
        return ltDati2;
    }
}
