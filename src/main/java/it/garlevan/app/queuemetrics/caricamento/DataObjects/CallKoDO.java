/*
 * Builds the report tables about unanswered (lost) queue calls, plus a few that combine answered
 * and lost calls, from the call tables ltOK and ltKO and the configuration inherited from BasicDO.
 * dispatch maps a report name to one compute method, and each of those first calls initCallKo,
 * which runs once per object and fills the shared column statistics, SLA limits and agent table.
 * Each compute method then turns ltKO and/or ltOK into an LTable through logCodeLib,
 * UnansweredNumber or computeDataCallOverview. It wraps that table in a SmartTable with a decoder
 * and display columns, stores it in the inherited field T and returns it. The two summary reports
 * instead add rows to ltRepDett and build a header table from them.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.newSmartTableDecorators.PlainDecor;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.caricamento.ColumnStats;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.fcr.UnansweredNumber;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.columns.DecodeCellContents;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.columns.ZeroingOutDataColumn;
import it.garlevan.app.queuemetrics.caricamento.IntervalColumnStats;
import it.garlevan.app.queuemetrics.smartTableDecorators.FloatDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.GroupingDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentiDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.dataCols.Decoder2Column;
import it.garlevan.app.queuemetrics.smartTableDecorators.dataCols.MapDecoderColumn;
import it.garlevan.app.queuemetrics.smartTableDecorators.deltaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.histogramDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.percentDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.queueNameDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rapportoDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.inOutBoundDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rightAlignNumberDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LCounterHash;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.decorators.decoderDecor;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;

import java.sql.Connection;
import java.util.Map;

/**
 * Report builder whose report names are the String constants below; every SmartTable it creates is
 * named "KoDO" followed by the report constant, which matches THIS_DO.
 */
public class CallKoDO extends BasicDO {

    /**
     * Passed to setCurrentMethodInfo as the group name of every report this class produces.
     */
    public static final String THIS_DO = "KoDO";
    /**
     * dispatch compares report names with these values using case-sensitive equals, so a caller
     * must pass exactly these strings.
     */
    public static final String DISCONNECTION_CAUSES = "DiscCauses";
    public static final String UNANS_BY_QUEUE = "UnansByQueue";
    public static final String UNANS_BY_LENGTH = "UnansByLen";
    public static final String INCLUSIVE_SLA = "InclusiveSLA";
    public static final String REPORT_KO_ALL = "ReportKoAll";
    public static final String REPORT_KO_FULLY = "ReportKoFully";
    public static final String REPORT_KO_KPRESS = "ReportKoKeyPress";
    public static final String STINTS_KO = "StintsKo";
    public static final String STINTS_OK_KO = "StintsOkKo";
    public static final String QPOS_KO = "QPosKo";
    public static final String QPOS_OK_KO = "QPosOkKo";
    public static final String LOST_OUTBOUND = "OutboundKo";
    public static final String IVR_KO = "IvrKo";
    public static final String IVR_OK_KO = "IvrOkKo";
    public static final String DNIS_KO = "DnisKo";
    public static final String DNIS_OK_KO = "DnisOkKo";
    public static final String CALL_OVERVIEW = "OverviewOkKo";
    public static final String INCLUSIVE_ANSW_SLA = "InclusiveAnswSLA";
    public static final String SKILLS_KO = "SkillsKo";
    public static final String SKILLS_OK_KO = "SkillsOkKo";

    // Callback
    public static final String UNANS_NUMS_TO_RECALL = "UnansweredNumbersToRecall";
    public static final String UNANS_NUMS_RECALLED = "UnansweredNumbersRecalled";
    public static final String UNANS_NUMS_RECALL_RECAP = "UnansweredNumbersRecallRecap";

    /**
     * Chooses how the two "total wait time" rows are formatted: getHMS when true, getHOURS when
     * false; set only in init.
     */
    private boolean hhmmssOnTotalCalls = false;

    /**
     * Runs the inherited setup first, because oC is read right after it.
     */
    @Override
    public void init(LContext context, LDecoder decoder, LUser user, LProperties properties, String dbPrefix, SearchQuery searchQuery, Connection connection) {
        super.init(context, decoder, user, properties, dbPrefix, searchQuery, connection);

        // Any value other than "true" in any letter case, for example "yes" or "1", leaves the
        // flag false.
        hhmmssOnTotalCalls = (oC.getS("DATI_showSecondsOnTotalCalls").equalsIgnoreCase("true"));
    }
    /**
     * Given the name of a method, it computes or thaws all the relevant objects, then
     * generates the proper object
     */
    @Override
    public SmartTable dispatch(String DO, String method) throws TechException {
        // Runs before the name is matched, so it is also called for a name that ends in the
        // TechException below.
        setCurrentMethodInfo(THIS_DO, DO, method);

        // A plain if/else chain: the first equal constant wins, and the method argument is only
        // passed to setCurrentMethodInfo, not used to choose a report.
        if (DO.equals(DISCONNECTION_CAUSES)) {
            return computeDiscCauses();
        } else if (DO.equals(UNANS_BY_QUEUE)) {
            return computeUnansByQueue();
        } else if (DO.equals(UNANS_BY_LENGTH)) {
            return computeUnansByLength();
        } else if (DO.equals(INCLUSIVE_SLA)) {
            return computeInclusiveSLA();
        } else if (DO.equals(REPORT_KO_ALL)) {
            return computeReportKoAll();
        } else if (DO.equals(REPORT_KO_FULLY)) {
            return computeReportKoFully();
        } else if (DO.equals(REPORT_KO_KPRESS)) {
            return computeExitKeyPress();
        } else if (DO.equals(STINTS_KO)) {
            return computeStintsKo();
        } else if (DO.equals(STINTS_OK_KO)) {
            return computeStintsOkAndKo();
        } else if (DO.equals(QPOS_KO)) {
            return computeQPosKo();
        } else if (DO.equals(QPOS_OK_KO)) {
            return computeQPosOkAndKo();
        } else if (DO.equals(LOST_OUTBOUND)) {
            return computeLostOutgoingCalls();
        } else if (DO.equals(IVR_KO)) {
            return computeIvrKo();
        } else if (DO.equals(IVR_OK_KO)) {
            return computeIvrOkAndKo();
        } else if (DO.equals(DNIS_KO)) {
            return computeDnisKo();
        } else if (DO.equals(DNIS_OK_KO)) {
            return computeDnisOkAndKo();
        } else if (DO.equals(CALL_OVERVIEW)) {
            return computeCallOverview();
        } else if (DO.equals(INCLUSIVE_ANSW_SLA)) {
            return computeInclusiveAnsweredSLA();
        } else if (DO.equals(SKILLS_KO)) {
            return computeSkillsKo();
        } else if (DO.equals(SKILLS_OK_KO)) {
            return computeSkillsOkKo();
        } else if (DO.equals(UNANS_NUMS_TO_RECALL)) {
            // Both callback reports share one builder; the boolean picks the recalled or to-recall
            // variant and also the table name.
            return computeUnansweredNumbers(false);
        } else if (DO.equals(UNANS_NUMS_RECALLED)) {
            return computeUnansweredNumbers(true);
        } else if (DO.equals(UNANS_NUMS_RECALL_RECAP)) {
            return computeUnansweredNumbersRecap();
        } else {
            // Unknown names are not defaulted to any report; the caller gets a TechException that
            // contains the bad name.
            throw new TechException("Class CallKoDO: unknown graph '" + DO + "'");
        }

    }

    /** Commomn parameters */
    ColumnStats csUWait = null;
    /**
     * Filled by initCallKo and read by computeReportKoAll; they stay null until initCallKo has
     * run.
     */
    ColumnStats csUPos = null;
    ColumnStats csQPos = null;
    /**
     * Interval variants of the stats above, limited to inDtInizio..inDtFine and read only by
     * computeReportKoFully.
     */
    IntervalColumnStats icsUWait = null;
    IntervalColumnStats icsUPos = null;
    IntervalColumnStats icsQPos = null;
    /**
     * The four SLA settings start at -1 and are replaced from configuration in initCallKo, before
     * any SLA table calls generaIntervalliSLA with them.
     */
    int inCodaInitialSlaMax = -1;
    int inCodaInitialSlaInt = -1;
    int inCodaUSlaMax = -1;
    int inCodaUSlaInt = -1;
    /**
     * Starts as an empty table so the field is never null, then is replaced with the configured
     * agent table in initCallKo.
     */
    LTable ltDecodeAgenti = new LTable();
    /**
     * Guard flag for initCallKo, so the statistics are computed only once per object however many
     * reports are asked for.
     */
    boolean boInitCallKo = false;

    /**
     * Init all parameters and data needed for computing CallKo
     */
    public void initCallKo() {
        // Once the flag is true, later calls return without work, so changes made to ltKO after
        // the first report are not reflected in these statistics.
        if (boInitCallKo == false) {
            // ----- COMMON INITS
            initBasicDO();

            // compute column stats
            csUWait = new ColumnStats();
            csUPos = new ColumnStats();
            csQPos = new ColumnStats();
            // Positions skip zero values while the wait column does not, so a lost call with zero
            // wait still counts in csUWait; this difference feeds the coverage ratio in the
            // summary reports.
            csUPos.setSkipZeroes(true);
            csQPos.setSkipZeroes(true);

            // ltKO column 5 holds the wait that computeUnansByLength and computeDataCallOverview
            // also read; column 4 and column 14 feed the two position stats.
            csUWait.process(ltKO, 5);
            csUPos.process(ltKO, 4);
            csQPos.process(ltKO, 14);

            // Compute column stats with specific intervals
            icsUWait = new IntervalColumnStats();
            icsUPos = new IntervalColumnStats();
            icsQPos = new IntervalColumnStats();
            icsUWait.setLimits(inDtInizio, inDtFine);
            icsUPos.setLimits(inDtInizio, inDtFine);
            icsQPos.setLimits(inDtInizio, inDtFine);
            icsUPos.setSkipZeroes(true);
            icsQPos.setSkipZeroes(true);

            // Same columns as above, with column 7 passed as the extra argument that the interval
            // limits are applied against.
            icsUWait.process(ltKO, 5, 7);
            icsUPos.process(ltKO, 4, 7);
            icsQPos.process(ltKO, 14, 7);

            inCodaInitialSlaMax = oC.getI("CODA_sla_initial_max");
            inCodaInitialSlaInt = oC.getI("CODA_sla_initial_int");
            inCodaUSlaMax = oC.getI("CODA_sla_max");
            inCodaUSlaInt = oC.getI("CODA_sla_int");
            ltDecodeAgenti = oC.getLt("DATI_agenti");
        }
        // Set after the if block, so it is true after the first call whatever path was taken.
        boInitCallKo = true;
    }

    /**
     * DiscCauses
     */
    private SmartTable computeDiscCauses() {
        initCallKo();

        // The result has labels in column 0 and counts in column 1; every column added below reads
        // one of those two.
        LTable lt = logCodeLib.contaElementi(ltKO, 3);

        // Generate the smarttable
        T = new SmartTable("KoDO" + DISCONNECTION_CAUSES, lt);
        T.setDecoder(oDec);
        // Column 0 values are shown through the "disconnect_ko" decoder entry instead of as raw
        // text.
        T.addSortableColumn(
                oDec.k("clko_cause"), 0, "250",
                new decoderDecor(oDec, "disconnect_ko"), "T");
        T.addSortableColumn(
                oDec.k("clko_n_calls"), 1, "100",
                new rightAlignNumberDecor(),
                "!i");
        // The percent column is given the sum of column 1 as its base and the chart the maximum of
        // column 1; with counts 30, 10 and 10 the bases are 50 and 30.
        T.addSortableColumn(
                oDec.k("clok_percent"), 1, "50",
                new percentDecor(logCodeLib.getSumLt(lt, 1)),
                "!i");
        T.addSortableColumn(
                oDec.k("clok_chart"), 1, "200",
                new histogramDecor(logCodeLib.getMaxLt(lt, 1)),
                "!i");

        return T;

    }

    /**
     * Lost outgoing calls
     */
    private SmartTable computeLostOutgoingCalls() {
        initCallKo();

        // ltKO column 17 is tallied into agent labels in column 0 and counts in column 1, and
        // agentiDecor renders the labels using the configured agent table.
        LTable lt = logCodeLib.contaElementi(ltKO, 17);
        T = new SmartTable("KoDO" + LOST_OUTBOUND, lt);
        T.setDecoder(oDec);

        T.addSortableColumn(oDec.k("clok_agent"), 0, "250", new agentiDecor(oC.getLt("DATI_agenti")), "T");
        T.addSortableColumn(oDec.k("clok_n_calls"), 1, "90", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("clko_percent"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
        T.addSortableColumn(oDec.k("clko_chart"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt, 1)), "!i");

        return T;
    }

    /** Report Unanswered Andbyqueue */
    private SmartTable computeUnansByQueue() {
        initCallKo();

        // Also uses the queue definitions in ltDatiCode; the result has the queue label in column
        // 3, the count in column 1 and column 2 shared by the direction icon and the grouping
        // link.
        LTable lt = logCodeLib.callsKoByQueue(ltKO, ltDatiCode);
        T = new SmartTable("KoDO" + UNANS_BY_QUEUE, lt);
        T.setDecoder(oDec);
        T.addColumn(" ", 2, "20", new inOutBoundDecor());

        T.addSortableColumn(oDec.k("clko_queue"), 3, "250", new SafeHtmlDecor(), "T");
        T.addSortableColumn(oDec.k("clko_n_calls"), 1, "100", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("clko_percent"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
        T.addSortableColumn(oDec.k("clko_chart"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt, 1)), "!i");
        T.addSortableColumn(oDec.k("clok_grouping"), 2, "70", new GroupingDecor(currentMethodFullName, 0), "");

        return T;
    }

    /** Report by abandon duration */
    private SmartTable computeUnansByLength() {
        initCallKo();

        // Buckets the wait values of ltKO column 5 by the SLA steps built from the initial
        // interval and maximum followed by the general interval and maximum.
        LTable lt = logCodeLib.preparaSLA(ltKO, 5, oDec.k("clko_within_x_seconds"),
                logCodeLib.generaIntervalliSLA(inCodaInitialSlaInt, inCodaInitialSlaMax, inCodaUSlaInt, inCodaUSlaMax));
        // numOk and numKo give two bases for the same bucket counts: with numOk 80 and numKo 20, a
        // bucket of 5 calls is measured against 20 lost calls and against 100 offered calls.
        int numOk = logCodeLib.getNumLt(ltOK, 3);
        int numKo = logCodeLib.getNumLt(ltKO, 5);

        T = new SmartTable("KoDO" + UNANS_BY_LENGTH, lt);
        T.setDecoder(oDec);
        T.addSortableColumn(oDec.k("clko_hangup"), 0, "250", new PlainDecor(), "N");
        T.addSortableColumn(oDec.k("clko_n_calls"), 1, "100", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("clko_delta"), 1, "80", new deltaDecor(), "!i");
        T.addSortableColumn(oDec.k("clko_percent"), 1, "50", new percentDecor(numKo), "!i");
        // The cast applies to numOk alone, and numKo is then widened, so the sum is computed as a
        // float.
        T.addSortableColumn(oDec.k("clko_offered"), 1, "50", new percentDecor((float) numOk + numKo), "!i");
        T.addSortableColumn(oDec.k("clko_chart"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt, 1)), "!i");

        return T;
    }

    /** Exit by key press */
    private SmartTable computeExitKeyPress() {
        initCallKo();

        // Builds the table from ltKO only; labels go in column 0 and counts in column 1, as for
        // the other count tables.
        LTable lt = logCodeLib.preparaGraficoKeyPress(ltKO);

        T = new SmartTable("KoDO" + REPORT_KO_KPRESS, lt);
        T.setDecoder(oDec);
        T.addSortableColumn(oDec.k("clko_key"), 0, "250", new PlainDecor(), "T");
        T.addSortableColumn(oDec.k("clko_n_calls"), 1, "100", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("clko_percent"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
        T.addSortableColumn(oDec.k("clko_chart"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt, 1)), "!i");

        return T;
    }

    /** Inclusive sla */
    private SmartTable computeInclusiveSLA() {
        initCallKo();

        // Passes both answered and lost tables, so each SLA bucket covers all offered calls, and
        // the percent column below uses numOk + numKo as its base.
        LTable lt = logCodeLib.preparaSLA_OK_KO(ltOK, ltKO, oDec.k("clko_within_x_seconds"),
                logCodeLib.generaIntervalliSLA(inCodaInitialSlaInt, inCodaInitialSlaMax, inCodaUSlaInt, inCodaUSlaMax));

        int numOk = logCodeLib.getNumLt(ltOK, 3);
        int numKo = logCodeLib.getNumLt(ltKO, 5);

        T = new SmartTable("KoDO" + INCLUSIVE_SLA, lt);
        T.setDecoder(oDec);
        T.addSortableColumn(oDec.k("clko_hangup"), 0, "250", new PlainDecor(), "N");
        T.addSortableColumn(oDec.k("clko_n_calls"), 1, "100", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("clko_delta"), 1, "80", new deltaDecor(), "!i");
        T.addSortableColumn(oDec.k("clko_percent"), 1, "50", new percentDecor((float) numOk + numKo), "!i");
        T.addSortableColumn(oDec.k("clko_chart"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt, 1)), "!i");

        return T;
    }

    /** Inclusive answered sla */
    private SmartTable computeInclusiveAnsweredSLA() {
        initCallKo();

        // Passes null for the lost calls, so the buckets hold answered calls only, while the
        // percent column below still uses all offered calls, answered plus lost, as its base.
        LTable lt = logCodeLib.preparaSLA_OK_KO(ltOK, null, oDec.k("clko_within_x_seconds"),
                logCodeLib.generaIntervalliSLA(inCodaInitialSlaInt, inCodaInitialSlaMax, inCodaUSlaInt, inCodaUSlaMax));

        int numOk = logCodeLib.getNumLt(ltOK, 3);
        int numKo = logCodeLib.getNumLt(ltKO, 5);

        T = new SmartTable("KoDO" + INCLUSIVE_ANSW_SLA, lt);
        T.setDecoder(oDec);
        T.addSortableColumn(oDec.k("clko_hangup"), 0, "250", new PlainDecor(), "N");
        T.addSortableColumn(oDec.k("clko_n_calls"), 1, "100", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("clko_delta"), 1, "80", new deltaDecor(), "!i");
        T.addSortableColumn(oDec.k("clok_percent"), 1, "50", new percentDecor((float) numOk + numKo), "!i");
        T.addSortableColumn(oDec.k("clko_chart"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt, 1)), "!i");

        return T;
    }

    /** KO stints */
    private SmartTable computeStintsKo() {
        initCallKo();

        // The null first argument leaves out answered calls; computeStintsOkAndKo passes ltOK
        // there instead.
        LTable lt = logCodeLib.preparaGraficoMultiStint(null, ltKO);
        T = new SmartTable("KoDO" + STINTS_KO, lt);
        T.setDecoder(oDec);
        T.addSortableColumn(oDec.k("clok_n_stints"), 0, "250", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("clok_n_calls"), 1, "100", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("clok_percent"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
        T.addSortableColumn(oDec.k("clok_chart"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt, 1)), "!i");
        return T;
    }

    /** OKand KO stints */
    private SmartTable computeStintsOkAndKo() {
        initCallKo();

        LTable lt = logCodeLib.preparaGraficoMultiStint(ltOK, ltKO);
        T = new SmartTable("KoDO" + STINTS_OK_KO, lt);
        T.setDecoder(oDec);
        T.addSortableColumn(oDec.k("clok_n_stints"), 0, "250", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("clok_n_calls"), 1, "100", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("clok_percent"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
        T.addSortableColumn(oDec.k("clok_chart"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt, 1)), "!i");
        return T;
    }

    /** KO Q position */
    private SmartTable computeQPosKo() {
        initCallKo();

        // Same call shape as computeQPosOkAndKo, with null in place of the answered calls.
        LTable lt = logCodeLib.preparaQPos(null, ltKO);
        // A row whose column 0 holds 0 is relabelled with the decoded "untracked" text; only row 0
        // is checked.
        if (lt.getI(0, 0) == 0) {
            lt.putS(0, 0, oDec.k("clok_untracked"));
        }
        T = new SmartTable("KoDO" + QPOS_KO, lt);
        T.setDecoder(oDec);
        T.addSortableColumn(oDec.k("clok_position_enter"), 0, "250", new PlainDecor(), "T");
        T.addSortableColumn(oDec.k("clok_n_calls"), 1, "100", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("clok_percent"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
        T.addSortableColumn(oDec.k("clok_chart"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt, 1)), "!i");
        return T;
    }

    /** OK and KO Q position */
    private SmartTable computeQPosOkAndKo() {
        initCallKo();

        LTable lt = logCodeLib.preparaQPos(ltOK, ltKO);
        if (lt.getI(0, 0) == 0) {
            lt.putS(0, 0, oDec.k("clok_untracked"));
        }
        T = new SmartTable("KoDO" + QPOS_OK_KO, lt);
        T.setDecoder(oDec);
        T.addSortableColumn(oDec.k("clok_position_enter"), 0, "250", new PlainDecor(), "T");
        T.addSortableColumn(oDec.k("clok_n_calls"), 1, "100", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("clok_percent"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
        T.addSortableColumn(oDec.k("clok_chart"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt, 1)), "!i");
        return T;
    }

    /** KO IVR */
    private SmartTable computeIvrKo() {
        initCallKo();

        // ltDecodeIVR is passed for the IVR choice labels; columns 2 to 5 carry time figures shown
        // after the count columns.
        LTable lt = logCodeLib.preparaIVR(null, ltKO, ltDecodeIVR);
        if (lt.getI(0, 0) == 0) {
            lt.putS(0, 0, oDec.k("clok_untracked"));
        }
        T = new SmartTable("KoDO" + IVR_KO, lt);
        T.setDecoder(oDec);
        T.addSortableColumn(oDec.k("clok_ivr_choice"), 0, "250", new PlainDecor(), "T");
        T.addSortableColumn(oDec.k("clok_n_calls"), 1, "100", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("clok_percent"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
        T.addSortableColumn(oDec.k("clok_chart"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt, 1)), "!i");
        // Zero times are shown as a blank instead of 00:00:00.
        T.addSortableColumn(oDec.k("clok_ivr_totTime"), 2, "100", new secondDecor().markZeroValuesWith(" "), "!i");
        T.addSortableColumn(oDec.k("clok_ivr_avgTime"), 5, "100", new secondDecor().markZeroValuesWith(" "), "!i");
        // The minimum column also shows a blank when the value is Integer.MAX_VALUE, so such a
        // cell never shows a huge time.
        T.addSortableColumn(oDec.k("clok_ivr_minTime"), 3, "100", new secondDecor().markZeroValuesWith(" ").setInvalidValue(Integer.MAX_VALUE, " "), "!i");
        T.addSortableColumn(oDec.k("clok_ivrMaxTime"), 4, "100", new secondDecor().markZeroValuesWith(" "), "!i");
        return T;
    }

    /** OK AND KO IVR */
    private SmartTable computeIvrOkAndKo() {
        initCallKo();

        // Same layout as computeIvrKo, with answered calls added to the tally.
        LTable lt = logCodeLib.preparaIVR(ltOK, ltKO, ltDecodeIVR);
        if (lt.getI(0, 0) == 0) {
            lt.putS(0, 0, oDec.k("clok_untracked"));
        }
        T = new SmartTable("KoDO" + IVR_OK_KO, lt);
        T.setDecoder(oDec);
        T.addSortableColumn(oDec.k("clok_ivr_choice"), 0, "250", new PlainDecor(), "T");
        T.addSortableColumn(oDec.k("clok_n_calls"), 1, "100", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("clok_percent"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
        T.addSortableColumn(oDec.k("clok_chart"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt, 1)), "!i");
        T.addSortableColumn(oDec.k("clok_ivr_totTime"), 2, "100", new secondDecor().markZeroValuesWith(" "), "!i");
        T.addSortableColumn(oDec.k("clok_ivr_avgTime"), 5, "100", new secondDecor().markZeroValuesWith(" "), "!i");
        T.addSortableColumn(oDec.k("clok_ivr_minTime"), 3, "100", new secondDecor().markZeroValuesWith(" ").setInvalidValue(Integer.MAX_VALUE, " "), "!i");
        T.addSortableColumn(oDec.k("clok_ivrMaxTime"), 4, "100", new secondDecor().markZeroValuesWith(" "), "!i");
        return T;
    }

    /** DNIS KO */
    private SmartTable computeDnisKo() {
        initCallKo();

        // Unlike the OK and KO variant, this table does not relabel a zero first cell.
        LTable lt = logCodeLib.preparaDnis(null, ltKO, ltDecodeDNIS);

        T = new SmartTable("KoDO" + DNIS_KO, lt);
        T.setDecoder(oDec);
        T.addSortableColumn(oDec.k("clok_dnis_choice"), 0, "250", new PlainDecor(), "T");
        T.addSortableColumn(oDec.k("clok_n_calls"), 1, "100", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("clok_percent"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
        T.addSortableColumn(oDec.k("clok_chart"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt, 1)), "!i");
        // The grouping link column reads column 0, the DNIS choice.
        T.addSortableColumn(oDec.k("clok_grouping"), 0, "70", new GroupingDecor(currentMethodFullName, 0), "");

        return T;
    }

    /** DNIS OK and KO */
    private SmartTable computeDnisOkAndKo() {
        initCallKo();

        LTable lt = logCodeLib.preparaDnis(ltOK, ltKO, ltDecodeDNIS);
        // Same relabelling as in the queue position and IVR reports, applied only to row 0.
        if (lt.getI(0, 0) == 0) {
            lt.putS(0, 0, oDec.k("clok_untracked"));
        }

        T = new SmartTable("KoDO" + DNIS_OK_KO, lt);
        T.setDecoder(oDec);
        T.addSortableColumn(oDec.k("clok_dnis_choice"), 0, "250", new PlainDecor(), "T");
        T.addSortableColumn(oDec.k("clok_n_calls"), 1, "100", new rightAlignNumberDecor(), "!i");
        T.addSortableColumn(oDec.k("clok_percent"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
        T.addSortableColumn(oDec.k("clok_chart"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt, 1)), "!i");
        T.addSortableColumn(oDec.k("clok_grouping"), 0, "70", new GroupingDecor(currentMethodFullName, 0), "");

        return T;
    }

    /** Report on all unanswered calls */
    private SmartTable computeReportKoAll() {
        initCallKo();
        // ltRepDett is reset to an empty table before the summary rows are added, so rows from an
        // earlier report on this object are not carried over.
        ltRepDett = new LTable();

        // The call count is taken from ltKO directly, while the figures below come from csUWait,
        // csQPos and csUPos built in initCallKo.
        addToTable("ST_TR1T", "clko_nof_unanswered_calls", getUsNum(logCodeLib.getNumLt(ltKO, 0)));

        addToTable("ST_TR1", "clko_average_wait_time_before_disconnection", getFloatUsNum(csUWait.getAvg(), " s."));
        addToTable("ST_TR0S", "clko_min_wait_time_before_disconnection", getHMS(csUWait.getMin()));
        addToTable("ST_TR0S", "clko_max_wait_time_before_disconnection", getHMS(csUWait.getMax()));
        // The total wait is formatted as hours, minutes and seconds or as hours, depending on
        // hhmmssOnTotalCalls.
        addToTable("ST_TR0S", "clko_total_wait_time_before_disconnection", 
                   hhmmssOnTotalCalls ? getHMS(csUWait.getSum()) 
                   : getHOURS(csUWait.getSum()));

        addToTable("ST_TR0", "clok_average_initial_position", getFloatUsNum(csQPos.getAvg(), ""));
        addToTable("ST_TR0S", "clok_min_initial_position", getUsNum(csQPos.getMin()));
        addToTable("ST_TR0S", "clok_max_initial_position", getUsNum(csQPos.getMax()));
        // Coverage is the count in csQPos over the count in csUWait times 100: 40 and 50 give 80%;
        // with no wait values the result is 0 and no division happens.
        addToTable("ST_TR0S", "clok_coverage_initial_position", getFloatUsNum((csUWait.getNum() > 0 ? (float) csQPos.getNum() / (float) csUWait.getNum() * 100f : 0f), "%"));

        addToTable("ST_TR1", "clko_average_queue_position_at_disconnection", getFloatUsNum(csUPos.getAvg()));
        addToTable("ST_TR0S", "clko_min_queue_position_at_disconnection", getUsNum(csUPos.getMin()));
        addToTable("ST_TR0S", "clko_max_queue_position_at_disconnection", getUsNum(csUPos.getMax()));

        return generateHeaderSmartTable(oDec.k("clko_all_calls") + ":", "250", "70");
    }

    /** Report by skills for KO */
    private SmartTable computeSkillsKo() {
        initCallKo();
        // Reuses the shared builder in CallOkDO with the skills table from configuration and null
        // for answered calls; computeSkillsOkKo below passes ltOK there.
        return CallOkDO.computeSkillsOkKo("KoDO" + SKILLS_KO, oC.getLt("DATI_skills"), oDec, null, ltKO);
    }

    /** Report by skills for OK and KO */
    private SmartTable computeSkillsOkKo() {
        initCallKo();
        return CallOkDO.computeSkillsOkKo("KoDO" + SKILLS_OK_KO, oC.getLt("DATI_skills"), oDec, ltOK, ltKO);
    }

    /** Report on unanswered calls fully within the given time interval */
    private SmartTable computeReportKoFully() {
        initCallKo();
        // Same reset and row order as computeReportKoAll, but every figure comes from the interval
        // stats.
        ltRepDett = new LTable();

        // The count here is the number of values in icsUWait, not the row count of ltKO that the
        // all-calls report uses.
        addToTable("ST_TR1T", "clko_nof_unanswered_calls", getUsNum(icsUWait.getNum()));

        addToTable("ST_TR0", "clko_average_wait_time_before_disconnection", getFloatUsNum(icsUWait.getAvg(), " s."));
        addToTable("ST_TR0S", "clko_min_wait_time_before_disconnection", getHMS(icsUWait.getMin()));
        addToTable("ST_TR0S", "clko_max_wait_time_before_disconnection", getHMS(icsUWait.getMax()));
        addToTable("ST_TR0S", "clko_total_wait_time_before_disconnection", 
                   hhmmssOnTotalCalls ? getHMS(icsUWait.getSum()) 
                   : getHOURS(icsUWait.getSum()));

        addToTable("ST_TR0", "clok_average_initial_position", getFloatUsNum(icsQPos.getAvg(), ""));
        addToTable("ST_TR0S", "clok_min_initial_position", getUsNum(icsQPos.getMin()));
        addToTable("ST_TR0S", "clok_max_initial_position", getUsNum(icsQPos.getMax()));
        // Same coverage formula as the all-calls report, on the interval stats, with the same
        // guard against a zero count.
        addToTable("ST_TR0S", "clok_coverage_initial_position", getFloatUsNum((icsUWait.getNum() > 0 ? (float) icsQPos.getNum() / (float) icsUWait.getNum() * 100f : 0f), "%"));

        addToTable("ST_TR0", "clko_average_queue_position_at_disconnection", getFloatUsNum(icsUPos.getAvg()));
        addToTable("ST_TR0S", "clko_min_queue_position_at_disconnection", getUsNum(icsUPos.getMin()));
        addToTable("ST_TR0S", "clko_max_queue_position_at_disconnection", getUsNum(icsUPos.getMax()));

        return generateHeaderSmartTable(oDec.k("clko_calls_fully_within_the_given_time_interval") + ":", "250", "70");
    }

    /** Overview */
    private SmartTable computeCallOverview() {
        initCallKo();
        // Rows are one per queue plus a totals row: column 0 queue id, 1 offered, 2 answered, 3
        // lost, 4 and 5 summed lengths, 6 queue name.
        LTable lt = computeDataCallOverview(ltOK, ltKO);

        // Gennerate the SmartTable
        T = new SmartTable("KoDO" + CALL_OVERVIEW, lt);
        T.setDecoder(oDec);
        // The direction icon reads column 6, the queue name that computeDataCallOverview writes.
        T.addColumn(" ", 6, "20", new inOutBoundDecor());
        T.addSortableColumn(oDec.k("clok_queue"), 0, "250", new queueNameDecor(oC.getLt("DATI_code")), "T");
        T.addSortableColumn(oDec.k("clok_calls_offered"), 1, "70", new rightAlignNumberDecor(), "N");
        T.addSortableColumn(oDec.k("clok_calls_answered"), 2, "70", new rightAlignNumberDecor(), "N");
        T.addSortableColumn(oDec.k("clok_calls_lost"), 3, "70", new rightAlignNumberDecor(), "N");
        // rapportoDecor is given column 4 with column 2, the summed length with the answered
        // count, and the wait average below pairs column 5 with column 1, the offered count.
        T.addSortableColumn(oDec.k("clok_average_call_length"), 4, "70", new rapportoDecor(4, 2, 0), "N");
        // The total columns read the same columns 4 and 5 as the averages, but show them through
        // FloatDecor.
        T.addSortableColumn(oDec.k("clok_total_call_length"), 4, "70", new FloatDecor(4), "N");
        T.addSortableColumn(oDec.k("clok_average_call_waiting_time"), 5, "70", new rapportoDecor(5, 1, 0), "N");
        T.addSortableColumn(oDec.k("clok_total_waiting_time"), 5, "70", new FloatDecor(4), "N");
        return T;
    }

    // ----- Callback
    /** Unanswered numbers */
    private SmartTable computeUnansweredNumbers(boolean recalled) {
        initCallKo();

        // The queue name map is built once and shared by the three queue columns below.
        Map mNomiCode = logCodeLib.ottieneNomiCodeSemplici(ltDatiCode);
        // The taken and lost call lists from FA and the value Props.defaultShortcallsTalk gives
        // for lProps are the only inputs; recalled picks which variant is computed.
        LTable lt = UnansweredNumber.computeUn21Un22(recalled, FA.takenAsList(ltOK), FA.lostAsList(ltKO), Props.defaultShortcallsTalk(lProps));

        T = new SmartTable("KoDO" + (recalled ? UNANS_NUMS_RECALLED : UNANS_NUMS_TO_RECALL), lt);
        T.setDecoder(oDec);

        // withCol binds each key to a fixed column of lt: 0 is the caller, then three groups for
        // the succ, sho and lst keys in columns 1 to 4, 5 to 7 and 8 to 10.
        T.withCol("cld_caller", oDec.k("cld_caller"), 0, "150", DataColumn.as(Cell.Contents.TEXT), null);
        T.withCol("ko_succ_n", oDec.k("ko_succ_n"), 1, "30", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("ko_succ_t", oDec.k("ko_succ_t"), 2, "150", new ZeroingOutDataColumn(), null);
        // Column 4 is shown before column 3 here, so the queue appears before the agent in the
        // succ group.
        T.withCol("ko_succ_q", oDec.k("ko_succ_q"), 4, "100", MapDecoderColumn.asNomeCoda(mNomiCode), null);
        T.withCol("ko_succ_a", oDec.k("ko_succ_a"), 3, "100", Decoder2Column.asAgentiDecor(ltDecodeAgenti), null);
        T.withCol("ko_sho_n", oDec.k("ko_sho_n"), 5, "30", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("ko_sho_t", oDec.k("ko_sho_t"), 6, "150", new ZeroingOutDataColumn(), null);
        T.withCol("ko_sho_q", oDec.k("ko_sho_q"), 7, "100", MapDecoderColumn.asNomeCoda(mNomiCode), null);
        T.withCol("ko_lst_n", oDec.k("ko_lst_n"), 8, "30", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("ko_lst_t", oDec.k("ko_lst_t"), 9, "150", new ZeroingOutDataColumn(), null);
        T.withCol("ko_lst_q", oDec.k("ko_lst_q"), 10, "100", MapDecoderColumn.asNomeCoda(mNomiCode), null);
        // The grouping link column reads column 0, the caller.
        T.addSortableColumn(oDec.k("clok_grouping"), 0, "70", new GroupingDecor(currentMethodFullName, 0), "");

        return T;

    }

    /** Unanswered recap data */
    private SmartTable computeUnansweredNumbersRecap() {
        initCallKo();

        // Uses the same inputs as computeUnansweredNumbers, without the recalled flag or the queue
        // name map.
        LTable lt = UnansweredNumber.computeUn23(FA.takenAsList(ltOK), FA.lostAsList(ltKO), Props.defaultShortcallsTalk(lProps));

        T = new SmartTable("KoDO" + UNANS_NUMS_RECALL_RECAP, lt);
        T.setDecoder(oDec);

        // Column 0 holds the recall state shown through DecodeCellContents, and column 1 holds the
        // call count.
        T.withCol("ko_recall_state", oDec.k("ko_recall_state"), 0, "150", new DecodeCellContents(), null);
        T.withCol("clok_n_calls", oDec.k("clok_n_calls"), 1, "30", DataColumn.as(Cell.Contents.NUMBER), null);

        return T;
    }

    /**
     * Per-queue overview of answered and unanswered calls, with a totals row
     */
    private LTable computeDataCallOverview(LTable ltOK, LTable ltKO) {
        // Parameters shadow the inherited ltOK and ltKO, so only the tables passed in are read;
        // computeCallOverview passes the inherited ones.
        String total = oDec.k("aout_sum");

        // Build table
        LTable lt = new LTable();

        // Every counter is keyed by queue id: hsQueues counts offered calls, hsTaken and hsLost
        // count answered and lost calls, and the two length counters add up seconds.
        LCounterHash hsQueues = new LCounterHash();
        LCounterHash hsTaken = new LCounterHash();
        LCounterHash hsLost = new LCounterHash();
        LCounterHash hsLengthMine = new LCounterHash();
        LCounterHash hsLengthWheel = new LCounterHash();

        // Collect counters
        for (int i = 0; i < ltOK.numRows(); i++) {
            String q = ltOK.getS(i, 8);
            hsQueues.increment(q);
            hsTaken.increment(q);
            hsLengthMine.add(q, ltOK.getI(i, 4));
            hsLengthWheel.add(q, ltOK.getI(i, 3));
        }
        // In ltKO the queue id is in column 6, and the wait in column 5, the same column csUWait
        // reads, goes into the second length counter.
        for (int i = 0; i < ltKO.numRows(); i++) {
            String q = ltKO.getS(i, 6);
            hsQueues.increment(q);
            hsLost.increment(q);
            hsLengthWheel.add(q, ltKO.getI(i, 5));
        }

        // The code reads the queue id from column 0 and the offered count from column 1 of this
        // table, then writes columns 2 to 6 into it.
        LTable ltQueues = hsQueues.getTable();

        // Associate stats
        int summa = 0, summaTaken = 0, summaLost = 0, summaLenM = 0, summaLenW = 0;
        String qName = "";
        LTable ltNomiCode = oC.getLt("DATI_code");
        // Holds the row index returned by find for each queue and is overwritten on each loop
        // pass.
        int i = -1;
        for (int row = 0; row < ltQueues.numRows(); row++) {
            String qId = ltQueues.getS(row, 0);
            ltQueues.putI(row, 2, hsTaken.getVal(qId));
            ltQueues.putI(row, 3, hsLost.getVal(qId));
            ltQueues.putI(row, 4, hsLengthMine.getVal(qId));
            ltQueues.putI(row, 5, hsLengthWheel.getVal(qId));

            // Matches the queue id against column 5 of the configured queue table and takes the
            // name from column 4; the index is checked against both bounds before reading.
            i = ltNomiCode.find(5, qId);
            if (i >= 0 && i < ltNomiCode.numRows()) {
                qName = ltNomiCode.getS(i, 4);
            } else {
                // A queue id with no matching row still gets a name, so the overview keeps a row
                // for it.
                qName = "undefined";
            }

            ltQueues.putS(row, 6, qName);

            // Running totals for the totals row: with answered calls in queue A twice and lost
            // calls once in A and once in B, summa ends at 4, summaTaken at 2 and summaLost at 2.
            summa += ltQueues.getI(row, 1);
            summaTaken += ltQueues.getI(row, 2);
            summaLost += ltQueues.getI(row, 3);
            summaLenM += ltQueues.getI(row, 4);
            summaLenW += ltQueues.getI(row, 5);

        }

        // Sort data
        ltQueues.sort(1, false);
        // The totals row goes in row 0 of the output, labelled with the decoded "aout_sum" text
        // and with an empty name in column 6.
        lt.putS(0, 0, total);
        lt.putI(0, 1, summa);
        lt.putI(0, 2, summaTaken);
        lt.putI(0, 3, summaLost);
        lt.putI(0, 4, summaLenM);
        lt.putI(0, 5, summaLenW);
        lt.putS(0, 6, "");

        // The per-queue rows are appended after the totals row, then the whole table is sorted on
        // column 1; the totals row's count is the sum of all queue counts, so it is never smaller
        // than any queue's count.
        lt.concat(ltQueues);
        lt.sortI(1, true);

        // -- return
        return lt;
    }
}
