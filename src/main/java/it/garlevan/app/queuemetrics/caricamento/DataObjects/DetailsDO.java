/*
 * Builds the table for one named detail view of a queue report. dispatch matches the graph name
 * against the string constants, calls one compute routine and throws TechException for an unknown
 * name. Each compute routine first calls initDetails, which loads decode tables, disconnection
 * texts and the queue CRM URL from the context oC once per instance, guarded by boInitDetails.
 * Most routines then wrap a table from the base class (ltOK, ltKO, ltIR or ltAgenti) and map its
 * column indexes onto display columns, while the raw variants expose the same indexes under fixed
 * keys. The remaining routines compute a new table first (executive summary, talk and idle times,
 * pause sessions) or emit HTML for an export form or an AJAX popup loader.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.newSmartTableDecorators.IntegerDecor;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.Pauses;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.Details.OD07_TalkAndIdleTimes;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.ExecutiveSummary;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.columns.DecodeAgent;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.columns.DecodeQueue;
import it.garlevan.app.queuemetrics.caricamento.dynPage.FreeFormHtml_SmartTable;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.EventsJsonDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.FeatureDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.VariableDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentiDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.dataCols.Decoder2Column;
import it.garlevan.app.queuemetrics.smartTableDecorators.dataCols.MapDecoderColumn;
import it.garlevan.app.queuemetrics.smartTableDecorators.dataCols.NumberBailoutDecoderColumn;
import it.garlevan.app.queuemetrics.smartTableDecorators.dataCols.VerticalTableFormatter;
import it.garlevan.app.queuemetrics.smartTableDecorators.pauseCodeBillableDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.pauseCodeNameDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.pausePayableBillableDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.timestampUnixDecor;
import it.garlevan.tpf.TimeFormat;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.HtmlGenerator;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;

import java.util.List;
import java.util.Map;

/**
 * Extends BasicDO and uses these inherited members without declaring them: the context oC, the
 * decoder oDec, the user oU, the properties lProps, stWebHere, the call tables ltOK, ltKO, ltIR
 * and ltAgenti, the IVR and DNIS decode tables, and the output field T.
 */
public class DetailsDO extends BasicDO {

    // -------------------------------------------------------------------------
    //
    // This is pure dispatcher
    //
    // -------------------------------------------------------------------------
    @Override
    public SmartTable dispatch(String gN, String px) throws TechException {
        // Names are compared with equals on gN, so a null gN throws NullPointerException instead
        // of TechException. The order of the checks does not change the result because every
        // constant holds a different string.
        if (gN.equals(CALLS_OK)) {
            return computeCallsOk();
        }
        if (gN.equals(CALLS_KO)) {
            return computeCallsKo();
        }
        if (gN.equals(AGENT_SESSIONS)) {
            return computeAgentSessions();
        }

        if (gN.equals(CALLS_OK_RAW)) {
            return computeCallsOkRaw();
        }
        if (gN.equals(CALLS_KO_RAW)) {
            return computeCallsKoRaw();
        }
        if (gN.equals(AG_SESSIONS_RAW)) {
            return computeAgentSessionsRaw();
        }

        if (gN.equals(AGENT_PAUSES)) {
            return computeAgentPauses();
        }

        if (gN.equals(BTN_EXPORT_CALLS)) {
            return computeBtnExportCalls();
        }

        if (gN.equals(AFP_CALLS_OK)) {
            return computeAFP_OK();
        }
        if (gN.equals(AFP_CALLS_KO)) {
            return computeAFP_KO();
        }
        if (gN.equals(AFP_CALLS_IVR)) {
            return computeAFP_IVR();
        }

        if (gN.equals(CALLS_IVR)) {
            return computeCallsIvr();
        }
        if (gN.equals(CALLS_IVR_RAW)) {
            return computeCallsIvrRaw();
        }
        
        if (gN.equals(EXECUTIVE_SUMMARY)) {
            return computeExecutiveSummary();
        }
        
        if (gN.equals(TALK_AND_IDLE_TIMES)) {
            return computeTalkAndIdleTimes();
        }        

        // Reached only when gN matches none of the fifteen graph constants; THIS_DO is not one of
        // them. The bad name is quoted in the message.
        throw new TechException("Class DetailsDO: unknown graph '" + gN + "'");
    }
    // -------------------------------------------------------------------------
    // Constants
    // -------------------------------------------------------------------------
    public static final String THIS_DO = "DetailsDO";

    /**
     * These are the graph names that dispatch accepts. The comparison is exact and case-sensitive,
     * so "callsok" is rejected.
     */
    public static final String CALLS_OK = "CallsOK";
    public static final String CALLS_KO = "CallsKO";
    public static final String CALLS_IVR = "CallsIVR";
    public static final String AGENT_SESSIONS = "AgentSessions";
    public static final String AGENT_PAUSES = "AgentPauses";

    /**
     * The raw variants read the same source indexes as the formatted tables but put each cell
     * under a fixed key through an HTML pass-through decorator.
     */
    public static final String CALLS_OK_RAW = "CallsOkRaw";
    public static final String CALLS_KO_RAW = "CallsKoRaw";
    public static final String CALLS_IVR_RAW = "CallsIvrRaw";
    public static final String AG_SESSIONS_RAW = "AgentSessionsRaw";

    /**
     * The AFP graphs produce only a placeholder div and a script, built in computeAFP_layout; the
     * popup content is loaded later on the page by the script object.
     */
    public static final String AFP_CALLS_OK = "AfpCallsOK";
    public static final String AFP_CALLS_KO = "AfpCallsKO";
    public static final String AFP_CALLS_IVR = "AfpCallsIVR";
    public static final String BTN_EXPORT_CALLS = "ButtonExportCalls";
    
    public static final String EXECUTIVE_SUMMARY = "ExecutiveSummary";
    
    public static final String TALK_AND_IDLE_TIMES = "TalkAndIdleTimes";
    
    // -------------------------------------------------------------------------
    // Data members
    // -------------------------------------------------------------------------
    Map<String, String> hmNomiCode = null;
    /**
     * This is true only when the config value DATI_ShowAstClid is exactly "1"; "true", "01" or an
     * empty string give false.
     */
    boolean boShowUniqueIDOnTable = false;
    /**
     * Holds the CRM URL of the single reported queue. It stays empty when the report covers
     * several queues or when the queue is not found in DATI_code.
     */
    String queueURL = "";
    /**
     * Fallback CRM URL read from the properties. Both this URL and queueURL are passed to the
     * screen-pop URL columns of the OK and KO tables.
     */
    String defaultURL = "";

    /**
     * The decode tables start as empty LTables, so they are non-null even before initDetails
     * replaces them with the context's tables.
     */
    LTable ltDecodeFeatureCodes = new LTable();
    LTable ltDecodeCallTags = new LTable();
    LTable ltDecodeCallStatus = new LTable();
    LTable ltDecodeAgenti = new LTable();
    /**
     * Once this flag is set, later compute calls on the same instance skip the loading step.
     */
    boolean boInitDetails = false;

    // -------------------------------------------------------------------------
    // Init routine
    // -------------------------------------------------------------------------
    public void initDetails() {
        // Only the first call loads anything. Later calls skip the block and just set the flag to
        // true again.
        if (!boInitDetails) {
            // Prepare the stuff
            initBasicDO();
            // Loads the asterisk disconnection codes
            oDec.load("disconnect_ok_html", "disconnect_ok.txt", 0, 2);
            // The KO disconnection texts are loaded under their own key, using the same two
            // numeric arguments as the OK file above.
            oDec.load("disconnect_ko_html", "disconnect_ko.txt", 0, 2);

            // Decode tables
            hmNomiCode = logCodeLib.ottieneNomiCodeSemplici(oC.getLt("DATI_code"));
            // These context tables replace the empty defaults set on the fields. hmNomiCode is
            // built from DATI_code and is used later for the queue column.
            ltDecodeFeatureCodes = oC.getLt("DATI_call_features");
            ltDecodeCallTags = oC.getLt("DATI_call_tags");
            ltDecodeCallStatus = oC.getLt("DATI_call_status");
            ltDecodeAgenti = oC.getLt("DATI_agenti");
            // equals runs on the config string, so only the literal "1" turns the flag on.
            boShowUniqueIDOnTable = oC.getS("DATI_ShowAstClid").equals("1");

            // Obtain the access to CRM-Customizations
            defaultURL = Props.defaultCrmApp(lProps);

            // Runs after the decode tables are set. It fills queueURL from DATI_code and
            // CODA_composizione.
            initUrlForReportingQueue();
        }

        // Remember that init stuff
        boInitDetails = true;
    }

    /**
     * Initialize the URL for the queue that we are reporting.
     */
    private void initUrlForReportingQueue() {
        // The URL is reset first, so a multi-queue selection or an unmatched name leaves it empty
        // rather than holding a value from a previous run.
        queueURL = "";
        LTable lt = oC.getLt("DATI_code");
        // CODA_composizione holds the queue selection. A "|" in it marks several queues, and no
        // single queue URL applies then.
        String xQ = oC.getS("CODA_composizione");
        if (xQ.contains("|") == false) {
            // The selection is turned into a queue name that can be compared with column 0 of
            // DATI_code.
            xQ = FA.trovaNomeCoda(xQ, lt);
            // The loop scans every row and never breaks. If a name appears twice, the last match
            // wins: rows ("q1", …, "u1") and ("q1", …, "u2") leave queueURL set to "u2".
            for (int n = 0; n < lt.numRows(); n++) {
                if (xQ.compareTo(lt.getS(n, 0)) == 0) {
                    // Column 7 of the matching DATI_code row is taken as the queue URL.
                    queueURL = lt.getS(n, 7);
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Actual compute routines
    // -------------------------------------------------------------------------
    /**
     * Show affected calls OK
     */
    private SmartTable computeCallsOk() {

        // Loads hmNomiCode, the decode tables and both URLs before they are passed to the static
        // builder.
        initDetails();

        // This flag is computed fresh on each call by the base class. It affects only the
        // disconnection column renderer.
        boolean possoChiudereChiamate = possoChiudereChiamate();

        // Delegates to the static builder, which keeps no instance state, so other callers can
        // reuse the same layout with their own inputs.
        return genericCallsOk(ltOK, oDec, hmNomiCode, possoChiudereChiamate,
                ltDecodeAgenti, ltDecodeCallStatus, ltDecodeIVR, ltDecodeDNIS, ltDecodeCallTags,
                ltDecodeFeatureCodes, queueURL, defaultURL);
    }

    /**
     * Builds the answered-call table over ltOK using only its parameters. Each withCol call maps
     * one column: a key, a header from oDec.k, a source column index in ltOK, a width string and a
     * renderer. The last argument is null in every column here.
     */
    public static SmartTable genericCallsOk(LTable ltOK, LDecoder oDec, Map<String, String> hmNomiCode,
            boolean possoChiudereChiamate, LTable ltDecodeAgenti, LTable ltDecodeCallStatus, LTable ltDecodeIVR,
            LTable ltDecodeDNIS, LTable ltDecodeCallTags, LTable ltDecodeFeatureCodes, String queueURL,
            String defaultURL) {
        SmartTable T;
        T = new SmartTable("T_callOk", ltOK);
        T.setDecoder(oDec);
        // Source index 0 feeds three columns: the popup trigger, the Asterisk call id and the URL
        // column. The raw view names index 0 CALLOK_callid.
        T.withCol("cld_call_popup", oDec.k("carea_threedots"), 0, "15", Decoder2Column.asDetailCallOk(), null);
        // The date is read from column 25, which the raw view calls CALLOK_tstStart, not from
        // column 2 (CALLOK_tstEnd).
        T.withCol("cld_date", oDec.k("cld_date"), 25, "150", DataColumn.as(Cell.Contents.DATE_SHORT), null);
        T.withCol("cld_caller", oDec.k("cld_caller"), 1, "150", DataColumn.as(Cell.Contents.TEXT), null);
        // The queue in column 8 is shown through hmNomiCode, so the instance wrapper must have run
        // initDetails first.
        T.withCol("cld_queue", oDec.k("cld_queue"), 8, "100", MapDecoderColumn.asNomeCoda(hmNomiCode), null);
        T.withCol("cld_wait", oDec.k("cld_wait"), 3, "50", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        T.withCol("cld_duration", oDec.k("cld_duration"), 4, "50", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        T.withCol("cld_opos", oDec.k("cld_opos"), 15, "30", DataColumn.as(Cell.Contents.NUMBER), null);
        // possoChiudereChiamate reaches only this renderer. The call that ended it is read from
        // column 5, and the agent who handled it from column 6.
        T.withCol("cld_disconnection", oDec.k("cld_disconnection"), 5, "100", Decoder2Column.asDisconnectionDecorOk(possoChiudereChiamate), null);
        T.withCol("cld_transfer_to", oDec.k("cld_transfer_to"), 7, "100", DataColumn.as(Cell.Contents.TEXT), null);
        T.withCol("cld_handled_by", oDec.k("cld_handled_by"), 6, "150", Decoder2Column.asAgentiDecor(ltDecodeAgenti), null);

        // Attempts come from column 10 and the status code from column 12, which is decoded
        // through ltDecodeCallStatus.
        T.withCol("cld_attemots", oDec.k("cld_attempts"), 10, "50", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("cld_status_code", oDec.k("cld_status_code"), 12, "50", MapDecoderColumn.asCallStatusDecor(ltDecodeCallStatus), null);

        // The stints count is in column 14 and the server in column 13. Column 15 above holds the
        // original position.
        T.withCol("cld_stints", oDec.k("cld_stints"), 14, "50", NumberBailoutDecoderColumn.asNStintsDecor(), null);
        T.withCol("cld_server", oDec.k("cld_server"), 13, "50", DataColumn.as(Cell.Contents.TEXT), null);

        T.withCol("cld_asterisk_call_id", oDec.k("cld_asterisk_call_id"), 0, "50", DataColumn.as(Cell.Contents.TEXT), null);
        // Music-on-hold event count (22) and duration (23) sit next to the IVR wait (24). The IVR
        // code (17) and DNIS code (16) are decoded through their own tables.
        T.withCol("cld_asterisk_mohevts", oDec.k("cld_asterisk_mohevts"), 22, "50", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("cld_asterisk_mohdur", oDec.k("cld_asterisk_mohdur"), 23, "50", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        T.withCol("cld_asterisk_ivrwait", oDec.k("cld_asterisk_ivrwait"), 24, "50", NumberBailoutDecoderColumn.asBlankableSecondDecor(), null);
        T.withCol("cld_asterisk_ivr", oDec.k("cld_asterisk_ivr"), 17, "100", MapDecoderColumn.asIVRDecor(ltDecodeIVR), null);
        T.withCol("cld_asterisk_dnis", oDec.k("cld_asterisk_dnis"), 16, "100", MapDecoderColumn.asDnisDecor(ltDecodeDNIS), null);
        T.withCol("cld_ivr_time", oDec.k("cld_ivr_time"), 26, "50", DataColumn.as(Cell.Contents.HMS_DURATION), null);

        // The call tag is in column 28 and is decoded through ltDecodeCallTags. Column 26 above
        // holds the IVR time.
        T.withCol("cld_calltag", oDec.k("cld_calltag"), 28, "100", MapDecoderColumn.asCallTagDecor(ltDecodeCallTags), null);
        T.withCol("cld_featuresnum", oDec.k("cld_featuresnum"), 30, "50", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("cld_variablesnum", oDec.k("cld_variablesnum"), 29, "50", DataColumn.as(Cell.Contents.NUMBER), null);
        // Column 33 is read by both the features and the variables renderers, and in the raw view
        // also by the events renderer. The counts come from columns 30 and 29.
        T.withCol("cld_features", oDec.k("cld_features"), 33, "50", Decoder2Column.asFeatureDecor(ltDecodeFeatureCodes), null);
        T.withCol("cld_variables", oDec.k("cld_variables"), 33, "250", Decoder2Column.asVariableDecor(), null);

        // The screen-pop column gets both the per-queue URL and the default URL; it reads the call
        // id at index 0.
        T.withCol("cld_url", oDec.k("art_callURL"), 0, "18", Decoder2Column.asUrlScreenpopOK(queueURL, defaultURL), null);

        return T;
    }

    /**
     * The raw answered-call view assigns the inherited field T and keys each column by a fixed
     * CALLOK_ name, using the same ltOK indexes as genericCallsOk.
     */
    private SmartTable computeCallsOkRaw() {
        initDetails();

        // Uses the same table id, T_callOk, as the formatted view; only the column setup differs.
        T = new SmartTable("T_callOk", ltOK);
        T.setDecoder(oDec);
        T.addColumn("CALLOK_callid", 0, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_from", 1, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_tstEnd", 2, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_waitLen", 3, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_callLen", 4, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_reason", 5, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_agent", 6, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_transfer", 7, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_queue", 8, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_tstEnter", 9, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_attempts", 10, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_url", 11, "100", new DangerouslySetHTMLDecor());

        T.addColumn("CALLOK_server", 13, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_stints", 14, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_oPos", 15, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_dnis", 16, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_ivr", 17, "100", new DangerouslySetHTMLDecor());
        // Index 12 is listed out of numeric order. Across this view every index from 0 to 30
        // except 27 is mapped, plus index 33.
        T.addColumn("CALLOK_stcode", 12, "100", new DangerouslySetHTMLDecor());

        T.addColumn("CALLOK_lastAtt", 18, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_haveAtt", 19, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_attAA", 20, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_bridged", 21, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_mohEvts", 22, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_mohDur", 23, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_ivrWait", 24, "100", new DangerouslySetHTMLDecor());

        T.addColumn("CALLOK_tstStart", 25, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_ivrTime", 26, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_calltag", 28, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_featuresnum", 30, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLOK_variablesnum", 29, "100", new DangerouslySetHTMLDecor());

        // Three output columns read the same source column 33, each through its own decorator.
        // Only the features decorator takes a decode table.
        T.addColumn("CALLOK_events", 33, "100", new EventsJsonDecor());
        T.addColumn("CALLOK_features", 33, "100", new FeatureDecor(ltDecodeFeatureCodes));
        T.addColumn("CALLOK_variables", 33, "100", new VariableDecor());

        return T;
    }

    /**
     * Show affected calls KO
     */
    private SmartTable computeCallsKo() {
        // Loads the shared state before building the lost-call table.
        initDetails();

        // As in the OK table, this flag is computed per call and reaches only the disconnection
        // renderer.
        boolean possoChiudereChiamate = possoChiudereChiamate();
        // Delegates to the static KO builder, passing the same decode tables and URLs as for
        // answered calls.
        return genericCallsKo(ltKO, oDec, hmNomiCode, possoChiudereChiamate,
                ltDecodeAgenti, ltDecodeCallStatus, ltDecodeIVR, ltDecodeDNIS, ltDecodeCallTags,
                ltDecodeFeatureCodes, queueURL, defaultURL);
    }

    /**
     * The lost-call counterpart of genericCallsOk, built over ltKO. Its layout differs: for
     * example the date is in column 22 and the agent in 17, against 25 and 6 in ltOK.
     */
    public static SmartTable genericCallsKo(LTable ltKO, LDecoder oDec, Map<String, String> hmNomiCode,
            boolean possoChiudereChiamate, LTable ltDecodeAgenti, LTable ltDecodeCallStatus, LTable ltDecodeIVR,
            LTable ltDecodeDNIS, LTable ltDecodeCallTags, LTable ltDecodeFeatureCodes, String queueURL,
            String defaultURL) {
        SmartTable T;
        T = new SmartTable("T_callKo", ltKO);
        T.setDecoder(oDec);

        T.withCol("cld_call_popup", oDec.k("carea_threedots"), 0, "15", Decoder2Column.asDetailCallKo(), null);
        // Column 22 corresponds to CALLKO_tstStart in the raw view; column 2 holds the end time.
        T.withCol("cld_date", oDec.k("cld_date"), 22, "150", DataColumn.as(Cell.Contents.DATE_SHORT), null);
        // This table has an agent column at index 17, where the OK table shows cld_handled_by at
        // index 6.
        T.withCol("cld_agent", oDec.k("cld_agent"), 17, "150", Decoder2Column.asAgentiDecor(ltDecodeAgenti), null);
        T.withCol("cld_caller", oDec.k("cld_caller"), 1, "150", DataColumn.as(Cell.Contents.TEXT), null);
        T.withCol("cld_queue", oDec.k("cld_queue"), 6, "100", MapDecoderColumn.asNomeCoda(hmNomiCode), null);
        // Disconnection uses the KO renderer on column 3 and gets the same closing flag as the OK
        // table.
        T.withCol("cld_disconnection", oDec.k("cld_disconnection"), 3, "150", Decoder2Column.asDisconnectionDecorKo(possoChiudereChiamate), null);
        T.withCol("cld_wait", oDec.k("cld_wait"), 5, "80", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        // The original position is in column 14 and attempts in column 8. Column 4, the queue
        // position, is exposed only in the raw view.
        T.withCol("cld_opos", oDec.k("cld_opos"), 14, "30", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("cld_attempts", oDec.k("cld_attempts"), 8, "50", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("cld_status_code", oDec.k("cld_status_code"), 10, "50", MapDecoderColumn.asCallStatusDecor(ltDecodeCallStatus), null);
        // The key column, index 11, has no counterpart in the answered-call layout.
        T.withCol("cld_key", oDec.k("cld_key"), 11, "50", DataColumn.as(Cell.Contents.TEXT), null);
        T.withCol("cld_stints", oDec.k("cld_stints"), 13, "50", NumberBailoutDecoderColumn.asNStintsDecor(), null);
        T.withCol("cld_server", oDec.k("cld_server"), 12, "50", DataColumn.as(Cell.Contents.TEXT), null);
        T.withCol("cld_asterisk_call_id", oDec.k("cld_asterisk_call_id"), 0, "150", DataColumn.as(Cell.Contents.TEXT), null);
        T.withCol("cld_asterisk_ivrwait", oDec.k("cld_asterisk_ivrwait"), 21, "50", NumberBailoutDecoderColumn.asBlankableSecondDecor(), null);
        // The IVR (16) and DNIS (15) codes are decoded through the same tables used for answered
        // calls.
        T.withCol("cld_asterisk_ivr", oDec.k("cld_asterisk_ivr"), 16, "100", MapDecoderColumn.asIVRDecor(ltDecodeIVR), null);
        T.withCol("cld_asterisk_dnis", oDec.k("cld_asterisk_dnis"), 15, "100", MapDecoderColumn.asDnisDecor(ltDecodeDNIS), null);
        T.withCol("cld_ivr_time", oDec.k("cld_ivr_time"), 23, "50", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        T.withCol("cld_calltag", oDec.k("cld_calltag"), 25, "100", MapDecoderColumn.asCallTagDecor(ltDecodeCallTags), null);
        T.withCol("cld_featuresnum", oDec.k("cld_featuresnum"), 27, "50", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("cld_vaiablesnum", oDec.k("cld_variablesnum"), 26, "50", DataColumn.as(Cell.Contents.NUMBER), null);
        // Column 29 is shared by the features and variables renderers, like column 33 in the OK
        // layout. The counts come from 27 and 26.
        T.withCol("cld_featurre", oDec.k("cld_features"), 29, "50", Decoder2Column.asFeatureDecor(ltDecodeFeatureCodes), null);
        T.withCol("cld_variables", oDec.k("cld_variables"), 29, "250", Decoder2Column.asVariableDecor(), null);

        // Uses the KO screen-pop renderer with the same two URLs as the answered-call table.
        T.withCol("cld_url", oDec.k("art_callURL"), 0, "18", Decoder2Column.asUrlScreenpopKO(queueURL, defaultURL), null);
        return T;
    }

    /**
     * The raw lost-call view uses fixed CALLKO_ keys and mirrors the ltKO indexes used by
     * genericCallsKo.
     */
    private SmartTable computeCallsKoRaw() {
        initDetails();

        T = new SmartTable("T_callKo", ltKO);
        T.setDecoder(oDec);
        T.addColumn("CALLKO_callid", 0, "100", new DangerouslySetHTMLDecor());
        // The agent at index 17 is listed second, right after the call id.
        T.addColumn("CALLKO_agentOut", 17, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLKO_from", 1, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLKO_tstEnd", 2, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLKO_reason", 3, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLKO_quePos", 4, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLKO_waitLen", 5, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLKO_queue", 6, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLKO_tstEnter", 7, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLKO_attempts", 8, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLKO_url", 9, "100", new DangerouslySetHTMLDecor());

        T.addColumn("CALLKO_key", 11, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLKO_server", 12, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLKO_stints", 13, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLKO_oPos", 14, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLKO_dnis", 15, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLKO_ivr", 16, "100", new DangerouslySetHTMLDecor());

        T.addColumn("CALLKO_stcode", 10, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLKO_stints", 30, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLKO_lastAtt", 18, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLKO_haveAtt", 19, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLKO_attAA", 20, "100", new DangerouslySetHTMLDecor());

        T.addColumn("CALLKO_ivrWait", 21, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLKO_tstStart", 22, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLKO_ivrTime", 23, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLKO_calltag", 25, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLKO_featuresnum", 27, "100", new DangerouslySetHTMLDecor());
        T.addColumn("CALLKO_variablesnum", 26, "100", new DangerouslySetHTMLDecor());

        // Events, features and variables all read source column 29, matching the KO layout's blob
        // column.
        T.addColumn("CALLKO_events", 29, "100", new EventsJsonDecor());
        T.addColumn("CALLKO_features", 29, "100", new FeatureDecor(ltDecodeFeatureCodes));
        T.addColumn("CALLKO_variables", 29, "100", new VariableDecor());

        return T;
    }

    /**
     * Show affected calls IVR
     */
    private SmartTable computeCallsIvr() {
        // The IVR list has no queue, agent or disconnection columns, so neither hmNomiCode nor the
        // closing flag is needed.
        initDetails();

        // Only the IVR, DNIS, call-tag and feature decode tables are passed to the static builder.
        return genericCallsIvr(ltIR, oDec, ltDecodeIVR, ltDecodeDNIS, ltDecodeCallTags, ltDecodeFeatureCodes);
    }

    /**
     * Builds the IVR-only call table from ltIR. The start date is in column 4, the server in
     * column 2, and features and variables share column 12.
     */
    public static SmartTable genericCallsIvr(LTable ltIR, LDecoder oDec, LTable ltDecodeIVR, LTable ltDecodeDNIS,
            LTable ltDecodeCallTags, LTable ltDecodeFeatureCodes) {
        SmartTable T;
        T = new SmartTable("T_callIvr", ltIR);
        T.setDecoder(oDec);

        // The popup trigger reads the call id at index 0, which is also shown as the Asterisk call
        // id.
        T.withCol("cld_call_popup", oDec.k("carea_threedots"), 0, "15", Decoder2Column.asDetailCallIvr(), null);

        T.withCol("cld_date", oDec.k("cld_date"), 4, "150", DataColumn.as(Cell.Contents.DATE_SHORT), null);

        T.withCol("cld_caller", oDec.k("cld_caller"), 1, "150", DataColumn.as(Cell.Contents.TEXT), null);

        T.withCol("cld_server", oDec.k("cld_server"), 2, "50", DataColumn.as(Cell.Contents.TEXT), null);

        T.withCol("cld_asterisk_call_id", oDec.k("cld_asterisk_call_id"), 0, "150", DataColumn.as(Cell.Contents.TEXT), null);
        T.withCol("cld_asterisk_ivr", oDec.k("cld_asterisk_ivr"), 5, "100", MapDecoderColumn.asIVRDecor(ltDecodeIVR), null);
        T.withCol("cld_asterisk_dnis", oDec.k("cld_asterisk_dnis"), 3, "100", MapDecoderColumn.asDnisDecor(ltDecodeDNIS), null);
        T.withCol("cld_ivr_time", oDec.k("cld_ivr_time"), 6, "50", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        // Column 7 holds the goal and is shown as plain text.
        T.withCol("cld_foal", oDec.k("cld_goal"), 7, "50", DataColumn.as(Cell.Contents.TEXT), null);

        T.withCol("cld_calltag", oDec.k("cld_calltag"), 9, "100", MapDecoderColumn.asCallTagDecor(ltDecodeCallTags), null);
        T.withCol("cld_featuresnum", oDec.k("cld_featuresnum"), 11, "50", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("cld_vriablesnum", oDec.k("cld_variablesnum"), 10, "50", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("cld_features", oDec.k("cld_features"), 12, "50", Decoder2Column.asFeatureDecor(ltDecodeFeatureCodes), null);
        // Column 12 also feeds the features renderer above. The counts come from columns 11 and
        // 10.
        T.withCol("cld_variables", oDec.k("cld_variables"), 12, "250", Decoder2Column.asVariableDecor(), null);

        return T;
    }

    /**
     * The raw IVR view is keyed by INFOREC_ names and uses the same indexes as genericCallsIvr: 4
     * start, 5 IVR, 3 DNIS, 12 for events, features and variables.
     */
    private SmartTable computeCallsIvrRaw() {
        initDetails();

        T = new SmartTable("T_callIvr", ltIR);
        T.setDecoder(oDec);
        T.addColumn("INFOREC_tstStart", 4, "150", new DangerouslySetHTMLDecor());
        T.addColumn("INFOREC_from", 1, "150", new DangerouslySetHTMLDecor());
        T.addColumn("INFOREC_ivr", 5, "150", new DangerouslySetHTMLDecor());
        T.addColumn("INFOREC_ivrTime", 6, "50", new DangerouslySetHTMLDecor());
        T.addColumn("INFOREC_dnis", 3, "50", new DangerouslySetHTMLDecor());
        T.addColumn("INFOREC_serverId", 2, "50", new DangerouslySetHTMLDecor());
        T.addColumn("INFOREC_callid", 0, "150", new DangerouslySetHTMLDecor());
        T.addColumn("INFOREC_goal", 7, "50", new DangerouslySetHTMLDecor());
        T.addColumn("INFOREC_calltag", 9, "100", new DangerouslySetHTMLDecor());
        T.addColumn("INFOREC_featuresnum", 11, "100", new DangerouslySetHTMLDecor());
        T.addColumn("INFOREC_variablesnum", 10, "100", new DangerouslySetHTMLDecor());

        T.addColumn("INFOREC_events", 12, "100", new EventsJsonDecor());
        T.addColumn("INFOREC_features", 12, "100", new FeatureDecor(ltDecodeFeatureCodes));
        T.addColumn("INFOREC_variables", 12, "100", new VariableDecor());

        return T;
    }

    /**
     * Agent Sessions
     */
    private SmartTable computeAgentSessions() {
        // The last argument of each addSortableColumn is a sort-type code passed to SmartTable
        // together with the column.
        initDetails();

        // The table has one row per agent session in ltAgenti. Column 9 holds a Pauses object,
        // read by cmpPauseSessions, and is not shown here.
        T = new SmartTable("T_agents", ltAgenti);
        T.setDecoder(oDec);

        // Agent names are decoded with a new agentiDecor over DATI_agenti, read again from oC
        // rather than from ltDecodeAgenti.
        T.addSortableColumn(oDec.k("cld_agent"), 0, "150", new agentiDecor(oC.getLt("DATI_agenti")), "T");
        // Start (1) and end (2) are Unix timestamps; duration (3) is in seconds.
        T.addSortableColumn(oDec.k("cld_start_hour"), 1, "100", new timestampUnixDecor(), "Ds");
        T.addSortableColumn(oDec.k("cld_end_hour"), 2, "100", new timestampUnixDecor(), "Ds");
        T.addSortableColumn(oDec.k("cld_duration"), 3, "100", new secondDecor(), "!i");
        T.addSortableColumn(oDec.k("cld_ext"), 4, "50", new DangerouslySetHTMLDecor(), "T");
        T.addSortableColumn(oDec.k("cld_termination"), 5, "100", new DangerouslySetHTMLDecor(), "T");

        // The pause count (7) is listed before the pause time (6).
        T.addSortableColumn(oDec.k("cld_pause"), 7, "40", new IntegerDecor(), "Nt");
        T.addSortableColumn(oDec.k("cld_ptime"), 6, "60", new secondDecor(), "N");

        // The server is taken from column 10; column 8 is not shown.
        T.addSortableColumn(oDec.k("cld_server"), 10, "60", new DangerouslySetHTMLDecor(), "Nt");

        return T;
    }

    /**
     * Agent Sessions
     */
    private SmartTable computeAgentSessionsRaw() {
        // The raw session view uses AGENTS_ keys over the same indexes, 0 to 7 and 10, as the
        // formatted view.
        initDetails();

        T = new SmartTable("T_agents", ltAgenti);
        T.setDecoder(oDec);
        T.addColumn("AGENTS_name", 0, "100", new DangerouslySetHTMLDecor());
        T.addColumn("AGENTS_oraInizio", 1, "100", new DangerouslySetHTMLDecor());
        T.addColumn("AGENTS_oraFine", 2, "100", new DangerouslySetHTMLDecor());
        T.addColumn("AGENTS_presence", 3, "100", new DangerouslySetHTMLDecor());
        T.addColumn("AGENTS_extension", 4, "100", new DangerouslySetHTMLDecor());
        T.addColumn("AGENTS_reasonOff", 5, "100", new DangerouslySetHTMLDecor());
        T.addColumn("AGENTS_pausetime", 6, "100", new DangerouslySetHTMLDecor());
        T.addColumn("AGENTS_pausesess", 7, "100", new DangerouslySetHTMLDecor());
        T.addColumn("AGENTS_server", 10, "100", new DangerouslySetHTMLDecor());
        return T;
    }
    
    /**
     * Executive summary
     */
    private SmartTable computeExecutiveSummary() {
        // Loads the shared state before building the call list.
        initDetails();
        
        // First, prepare
        ExecutiveSummary e = new ExecutiveSummary();
        // The combined call list from the base class, the short-call limit and oDec are passed to
        // setup, which is called before calcReport.
        List<BasicCall> calls = unifiedCallList(true, true);
        // The short-call threshold in seconds is read from lProps.
        int sec = Props.defaultShortCallsLimit(lProps);
        e.setup(calls, sec, oDec);
        
        // Compute the report
        LTable out = e.calcReport();
        
        // Display
        T = new SmartTable("T_agents", out);
        // The table id T_agents is the same one used by the agent session tables.
        T.setDecoder(oDec);
        
        // One formatter, built with oDec and 2, renders both the key column 0 and the value column
        // 1 of the report table.
        VerticalTableFormatter formatter = VerticalTableFormatter.build(oDec, 2);
        
        T.withCol("k", oDec.k("cld_executive_summary"), 0, "100", formatter, null);
        // The value column has a literal "-" header instead of a localized one.
        T.withCol("v", "-", 1, "50", formatter, null);
 
        return T;
    }
    
    /**
     * Talk and idle times
     */
    private SmartTable computeTalkAndIdleTimes() {
        // Talk and idle times are computed from ltOK alone, bounded by the report period.
        initDetails();
        
        OD07_TalkAndIdleTimes o = new OD07_TalkAndIdleTimes();
        // The period bounds come from CODA_dtInizio and CODA_dtFine. They are parsed with the
        // MySQL date format into Unix timestamps held as int.
        int uts_start = U.toUnixTimestamp(TimeFormat.DATA_MYSQL, oC.getS("CODA_dtInizio"));
        int uts_end = U.toUnixTimestamp(TimeFormat.DATA_MYSQL, oC.getS("CODA_dtFine"));
        
        // compute returns a new table whose columns 0 to 12 are all mapped below.
        LTable calcs = o.compute(ltOK, uts_start, uts_end);
        
        // Display
        T = new SmartTable("Times", calcs);
        
        // Queue and agent are decoded with new DecodeQueue and DecodeAgent objects over the
        // context tables, not through hmNomiCode.
        T.withCol("cld_queue", oDec.k("cld_queue"), 0, "150", new DecodeQueue(oC.getLt("DATI_code")), null);
        T.withCol("cld_agent", oDec.k("cld_agent"), 1, "150", new DecodeAgent(oC.getLt("DATI_agenti")), null);        
        T.withCol("cld_caller", oDec.k("cld_caller"), 2, "150", DataColumn.as(Cell.Contents.TEXT), null);
        T.withCol("cld_uid", oDec.k("cld_uid"), 3, "150", DataColumn.as(Cell.Contents.TEXT), null);
        // Columns 4 to 7 are shown as date-times (enter, IVR, connect, end); columns 8 to 12 are
        // durations.
        T.withCol("cld_enter", oDec.k("cld_enter"), 4, "150", DataColumn.as(Cell.Contents.DATE_TIME), null);
        T.withCol("cld_ivr", oDec.k("cld_ivr"), 5, "150", DataColumn.as(Cell.Contents.DATE_TIME), null);
        T.withCol("cld_connect", oDec.k("cld_connect"), 6, "150", DataColumn.as(Cell.Contents.DATE_TIME), null);
        T.withCol("cld_end", oDec.k("cld_end"), 7, "150", DataColumn.as(Cell.Contents.DATE_TIME), null);
        T.withCol("cld_ivr_dur", oDec.k("cld_ivr_dur"), 8, "150", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        T.withCol("cld_wait", oDec.k("cld_wait"), 9, "150", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        T.withCol("cld_talk", oDec.k("cld_talk"), 10, "150", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        T.withCol("cld_tot_dur", oDec.k("cld_tot_dur"), 11, "150", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        T.withCol("cld_idle", oDec.k("cld_idle"), 12, "150", DataColumn.as(Cell.Contents.HMS_DURATION), null);

        // Here the decoder is set after the columns are added, while the other builders set it
        // right after creating the table. The headers already come from oDec.k.
        T.setDecoder(oDec);
       
        return T;
    }
    
    /**
     * Button for exporting call details
     */
    private SmartTable computeBtnExportCalls() {
        // Loads the shared state before the key check.
        initDetails();
        
        // Only show for those that can actually add stuff
        FreeFormHtml_SmartTable h = new FreeFormHtml_SmartTable("btnExpcalls", null);
        // The HTML is filled only when oU has the BATCH_ADD key. Otherwise the table is returned
        // with no HTML set.
        if (oU.hasKey("BATCH_ADD")) {
            
            HtmlGenerator hg = new HtmlGenerator(oC, oDec);
            StringBuffer sb = new StringBuffer();
            
            // Columns 0 and 1 of DATI_export_jobs are passed to the combo named
            // CODA_add_to_export_job.
            LTable lt = oC.getLt("DATI_export_jobs");
            // With no rows, a plain text message replaces the form.
            if (lt.numRows() > 0) {
                sb.append("<table>").append("<tr><td>");
                sb.append("Add calls to the following job:");
                sb.append("</td><td>");
                sb.append(hg.combo("CODA_add_to_export_job", true, "width: 200px", lt, 0, 1, ""));
                sb.append("</td><td>");
                // The Save button is built with the argument qm_3p_addcalls and sits in the cell
                // next to the job combo.
                sb.append(hg.button("Save", true, "", "qm_3p_addcalls", "t"));
                sb.append("</td></tr>");
                sb.append("</table>");
            } else {
                sb.append("No available export jobs defined.");
            }
            h.setHTML(sb.toString());
        }

        return h;
    }

    // -------------------------------------------------------------------------
    // AJAX based pages
    // -------------------------------------------------------------------------
    private SmartTable computeAFP_OK() {
        // The three AFP routines differ only in the name and popup page they pass; the recipe
        // argument is empty in all of them.
        initDetails();
        return computeAFP_layout("afp_OK", "popupOK", "");
    }

    private SmartTable computeAFP_KO() {
        initDetails();
        return computeAFP_layout("afp_KO", "popupKO", "");
    }

    private SmartTable computeAFP_IVR() {
        initDetails();
        return computeAFP_layout("afp_IVR", "popupIVR", "");
    }

    /**
     * Emits a placeholder div and a jQuery ready handler that creates a JavaScript object, sets
     * webHere, popup, recipe and divId, then calls setupPage. For example, nm "afp_OK" gives the
     * div id afpdiv_afp_OK and the object name afp_afp_OK.
     */
    private SmartTable computeAFP_layout(String nm, String pg, String rc) {
        String divName = "afpdiv_" + nm;
        String oName = "afp_" + nm;
        StringBuilder sb = new StringBuilder();
        sb.append("<div id=\"").append(divName).append("\"").append("  ").append("\"></div>\n");
        sb.append("<script>");
        sb.append(" $(function() { ").append(oName).append(" = new AjaxFilteredPopup; ");
        // stWebHere comes from the base class and is written into the script as the object's
        // webHere string.
        sb.append(oName).append(".webHere = \"").append(stWebHere).append("\"; ");
        sb.append(oName).append(".popup   = \"").append(pg).append("\"; ");
        sb.append(oName).append(".recipe  = \"").append(rc).append("\"; ");
        sb.append(oName).append(".divId   = \"").append(divName).append("\"; ");
        // setupPage is called last, after all four properties have been assigned.
        sb.append(oName).append(".setupPage(); ");
        sb.append("}); ");
        sb.append("</script>\n\n");
        // The HTML is wrapped as a SmartTable so that dispatch can return it like any other graph.
        // The id is "st_" plus the div name.
        return FreeFormHtml_SmartTable.build("st_" + divName, sb.toString());
    }

    /**
     * Agent Pauses
     */
    private SmartTable computeAgentPauses() {
        // Loads the shared state before the pause rows are built.
        initDetails();

        // The pause rows are built first by cmpPauseSessions and then mapped to columns.
        T = new SmartTable("T_pauses", cmpPauseSessions());
        T.setDecoder(oDec);
        // DATI_pause_codes is passed to the three pause-code decorators below.
        LTable ltC = oC.getLt("DATI_pause_codes");

        T.addSortableColumn(oDec.k("cld_agent"), 0, "150", new agentiDecor(oC.getLt("DATI_agenti")), "T");
        T.addSortableColumn(oDec.k("cld_ext"), 1, "100", new DangerouslySetHTMLDecor(), "T");

        // Column 3, the pause code, feeds four columns: the raw code, the name, the type and the
        // billable flag, each through its own decorator.
        T.addSortableColumn(oDec.k("cld_pause_code"), 3, "100", new DangerouslySetHTMLDecor(), "T");
        T.addSortableColumn(oDec.k("cld_pause_name"), 3, "100", new pauseCodeNameDecor(ltC), "T");

        // This decorator gets ltC plus the numbers 3 and 2; the billable one gets ltC and oDec.
        T.addSortableColumn(oDec.k("cld_pause_type"), 3, "50", new pausePayableBillableDecor(ltC, 3, 2), "T");
        T.addSortableColumn(oDec.k("cld_billable"), 3, "100", new pauseCodeBillableDecor(ltC, oDec), "T");

        // Start (4) and end (5) are the timestamps stored by cmpPauseSessions; duration (6) is
        // shown in seconds.
        T.addSortableColumn(oDec.k("cld_start_hour"), 4, "100", new timestampUnixDecor(), "Ds");
        T.addSortableColumn(oDec.k("cld_end_hour"), 5, "100", new timestampUnixDecor(), "Ds");

        T.addSortableColumn(oDec.k("cld_duration"), 6, "100", new secondDecor(), "N");

        return T;
    }

    /**
     * Get a list of pause sessions to compute
     */
    private LTable cmpPauseSessions() {
        // Flattens each agent session's pause list into one row per pause. A session whose column
        // 9 is null adds no rows, so an ltAgenti without pauses gives an empty table.
        LTable lt = new LTable();

        for (int n = 0; n < ltAgenti.numRows(); n++) {
            String agentName = ltAgenti.getS(n, 0);
            String agentExt = ltAgenti.getS(n, 4);
            // Column 2 keeps the index of the source session in ltAgenti, so each pause can be
            // traced back to its session.
            int agentRow = n;

            // The cast throws ClassCastException if column 9 holds anything other than a Pauses
            // object.
            Pauses p = (Pauses) ltAgenti.getObject(n, 9);
            if (p != null) {

                // The list has no element type, so each element is cast to AgentPause.
                List lp = p.getPauseList();
                for (int c = 0; c < lp.size(); c++) {
                    AgentPause ap = (AgentPause) lp.get(c);
                    String pc = ap.getPauseCode();
                    // A pause without a code is shown as "-" so the code columns never get null.
                    if (pc == null) {
                        pc = "-";
                    }
                    // Each pause is written at row numRows(), the next free row, so rows follow
                    // session order and then pause order. For example, session 0 with two pauses
                    // and session 1 with one give rows 0 and 1 with agentRow 0, and row 2 with
                    // agentRow 1.
                    int aRow = lt.numRows();
                    lt.putS(aRow, 0, agentName);
                    lt.putS(aRow, 1, agentExt);
                    lt.putI(aRow, 2, agentRow);
                    lt.putS(aRow, 3, pc);
                    lt.putI(aRow, 4, ap.getTstStart());
                    lt.putI(aRow, 5, ap.getTstEnd());
                    lt.putI(aRow, 6, ap.getDuration());
                }

            }
        }

        return lt;
    }
}
