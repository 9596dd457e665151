/*
 * Builds the answered-call report tables. dispatch maps a report name to a compute method, and
 * each compute method turns the answered-call table ltOK (in places also the lost-call table ltKO)
 * into a SmartTable of decorated, mostly sortable columns. Every compute method except the report
 * header first calls initCallOk, which fills shared state once per instance: column statistics,
 * interval statistics, disconnect-cause counts, per-queue counts and SLA limits. The two overview
 * reports hand taken and lost calls to separate calculators and describe their columns through
 * small with...Col helpers keyed by each calculator's column enum. init runs the base
 * initialisation before it reads the seconds-display flag from the context.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.newSmartTableDecorators.DnisDecor;
import ch.garlevan.app.queuemetrics.newSmartTableDecorators.PlainDecor;
import ch.garlevan.app.queuemetrics.newSmartTableDecorators.cells.AgentCP;
import ch.garlevan.app.queuemetrics.newSmartTableDecorators.cells.MaxRP;
import ch.garlevan.app.queuemetrics.newSmartTableDecorators.cells.PrcFromIntegerCP;
import ch.garlevan.app.queuemetrics.newSmartTableDecorators.cells.QueueCP;
import ch.garlevan.app.queuemetrics.newSmartTableDecorators.cells.RatioPrcCP;
import ch.garlevan.app.queuemetrics.newSmartTableDecorators.cells.RatioPrcRP;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.BasicLtEmulator;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.caricamento.ColumnStats;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.Ok16_CallOverviewByAgentCalc;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.Ok17_CallOverviewByQCalc;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.SkillsCalc;
import it.garlevan.app.queuemetrics.caricamento.IntervalColumnStats;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.FloatDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.GroupingDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentiDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.deltaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.histogramDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.percentDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rapportoDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.inOutBoundDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rightAlignDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rightAlignNumberDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rowDecorators.titleTableRowDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.undefinedDecor;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.decorators.decoderDecor;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.Cell.Contents;
import it.garlevan.tpf.presentation.html.st.DataColumn;
import it.garlevan.tpf.presentation.html.st.Recap;

import java.sql.Connection;
import java.util.List;

/**
 * Subclass of BasicDO whose inherited fields (ltOK, ltKO, ltDatiCode, oC, oDec, lProps, T,
 * ltRepDett, the date limits) are read and, for T and ltRepDett, overwritten by each compute
 * method, so the last built table is also left in T.
 */
public class CallOkDO extends BasicDO {
    
    // nome del DO     
    public final static String THIS_DO = "OkDO";
    
    // lavorazioni supportate
    public final static String AGENTS_ON_QUEUE                 = "AgentsOnQueue";
    /**
     * Each report name is the exact key that dispatch matches, and it is appended to THIS_DO to
     * name the SmartTable that is produced, e.g. "OkDO" + "Transfers" gives "OkDO" + "Transfers"
     * as the table name.
     */
    public final static String SERVICE_LEVEL_AGREEMENT         = "ServiceLevelAgreement";
    public final static String DISCONNECTION_CAUSES            = "DisconnectionCauses";
    public final static String TRANSFERS                       = "Transfers";
    public final static String ANSWERED_CALLS_BY_QUEUE         = "AnsweredcallsByQueue";
    public final static String ANSWERED_CALLS_BY_DIRECT        = "AnsweredcallsByDirection";
    public final static String RIASSUNTO_ALL_CALLS             = "RiassAllCalls";
    public final static String RIASSUNTO_FULLY_WITHIN          = "RiassFullyWithin";
    public final static String STINTS_OK                       = "StintsOk";
    public final static String QPOS_OK                         = "QPosOk";
    public final static String IVR_OK                          = "IvrOk";
    public final static String DNIS_OK                         = "DnisOk";
    public final static String MOH_OK                          = "MOHOk";
    public final static String HDR_REPORT                      = "HDRRpt";
    public final static String SKILLS_OK                       = "SkillsOk";
    public final static String OVERVIEW_BY_AGENT               = "OverviewByAgent";
    public final static String OVERVIEW_BY_QUEUE               = "OverviewByQueue";
    
    
    // indica se si deve mostrare il totale chiamate in hhmmss, oppure in ore
    private boolean hhmmssOnTotalCalls = false;
    
    public void init(LContext oC, LDecoder oDec, LUser oUser, LProperties lProps, String qName, SearchQuery oUserQuery, Connection oGlobalDbConn) {
        super.init(oC, oDec, oUser, lProps, qName, oUserQuery, oGlobalDbConn);
        
        // The flag becomes true only when the context value equals "true" ignoring case, so "TRUE"
        // counts but "yes" or "1" does not; it picks hh:mm:ss over hours for the two total-time
        // rows of the summaries.
        hhmmssOnTotalCalls = (this.oC.getS("DATI_showSecondsOnTotalCalls").equalsIgnoreCase("true"));
    }
    
    /***************************************************************************************************
     * 
     * SmartTable Dispatch            
     * 
     ***************************************************************************************************/
    
    public SmartTable dispatch(String methodName, String whoCalledMe) throws TechException {
        // Records the DO name, requested method and caller before any branch runs, so this happens
        // even when the name is unknown and the call ends in the exception.
        setCurrentMethodInfo(THIS_DO, methodName, whoCalledMe);
        // Matching uses equals, so it is exact and case-sensitive: "agentsonqueue" does not match
        // AGENTS_ON_QUEUE and falls through to the exception.
        if (methodName.equals(AGENTS_ON_QUEUE)) {
            return computeAgentsOnQueue();
        }
        else if (methodName.equals(SERVICE_LEVEL_AGREEMENT)) {
            return computeServiceLevelAgreement();
        }
        else if (methodName.equals(DISCONNECTION_CAUSES)) {
            return computeDisconnectCauses();
        }
        else if (methodName.equals(TRANSFERS)) {
            return computeTransfers();
        }
        else if (methodName.equals(ANSWERED_CALLS_BY_QUEUE)) {
            return computeAnsweredByQueue();
        }
        else if (methodName.equals(ANSWERED_CALLS_BY_DIRECT)) {
            return computeAnsweredByDirection();
        }
        else if (methodName.equals(RIASSUNTO_ALL_CALLS)) {
            return computeRiassuntoAllCalls();
        }
        else if (methodName.equals(RIASSUNTO_FULLY_WITHIN)) {
            return computeRiassuntoFullyWithin();
        }
        else if (methodName.equals(STINTS_OK)) {
            return computeStintsOk();
        }
        else if (methodName.equals(QPOS_OK)) {
            return computeQPosOk();
        }
        else if (methodName.equals(IVR_OK)) {
            return computeIvrOk();
        }
        else if (methodName.equals(DNIS_OK)) {
            return computeDnisOk();
        }
        else if (methodName.equals(MOH_OK)) {
            return computeMOHOk();
        }
        else if (methodName.equals(HDR_REPORT)) {
            return computeReportHeader();
        }
        else if (methodName.equals(SKILLS_OK)) {
            return computeSkillsOk();
        }
        else if (methodName.equals(OVERVIEW_BY_AGENT)) {
            return computeOverviewByAgent();
        }
        else if (methodName.equals(OVERVIEW_BY_QUEUE)) {
            return computeOverviewByQueue();
        }
        else {
            // Any name outside the constants above raises TechException naming this class and the
            // unrecognised graph, instead of returning null.
            throw new TechException("Class " + CallOkDO.class.getSimpleName() + ": unknown graph '" + methodName + "'");
        }
    }
    
 
    /**
     * Shared state built by initCallOk and read by the compute methods; it stays null (or -1 for
     * the SLA values) until the first compute call, so reading it directly without initCallOk
     * finds nothing.
     */
    ColumnStats csAns = null;
    ColumnStats csWait = null;
    ColumnStats csQPos = null;
    /**
     * Interval variants carry limits from inDtInizio to inDtFine and feed the fully-within
     * summary, while the plain ColumnStats above feed the all-calls summary.
     */
    IntervalColumnStats icsAns = null;
    IntervalColumnStats icsWait = null;
    IntervalColumnStats icsQPos = null;
    /**
     * Disconnect-cause counts (from ltOK column 5) and answered calls grouped per queue; the
     * per-queue table is reused by both the by-queue and by-direction reports.
     */
    LTable ltSconness = null;
    LTable ltOK_by_queue = null;
    
    /**
     * SLA bounds from the context, handed to generaIntervalliSLA in the order initial interval,
     * initial max, general interval, general max.
     */
    int inCodaInitialSlaMax = -1;
    int inCodaInitialSlaInt = -1;
    
    int inCodaUSlaMax = -1;
    int inCodaUSlaInt = -1;
    
    /**
     * Guard for initCallOk; it is set to true and nothing in this class sets it back to false.
     */
    boolean boInitCallOk = false;
    
    /**
     * Inizializzazioni di metodo
     *
     */
    public void initCallOk() {
        // The guard lets the many tables of one report share one pass over ltOK: the first compute
        // call processes everything, later calls reuse the results, and any change to ltOK after
        // that first call is not reflected.
        if(!boInitCallOk) {
            // utilizzo della init di base
            initBasicDO();

            // inizializzazione strutture dati
            // colonne di ltOK: 3 = attesa, 4 = durata chiamata, 15 = posizione iniziale in coda

            csAns = new ColumnStats();
            // csQPos differs from the other two only by skipping zeroes, set before process so the
            // skip applies during processing.
            csWait = new ColumnStats();
            csQPos = new ColumnStats();
            // A queue position of 0 means no position was recorded (the QPos report relabels it as
            // untracked), so zeroes are left out of min, average and count; the coverage row later
            // compares this count with the talk-time count.
            csQPos.setSkipZeroes(true);
            // After processing, getAvg, getMin, getMax, getSum and getNum of these objects supply
            // the rows of computeRiassuntoAllCalls.
            csAns.process(ltOK, 4);
            csWait.process(ltOK, 3);
            csQPos.process(ltOK, 15);

            icsAns = new IntervalColumnStats();
            icsWait = new IntervalColumnStats();
            icsQPos = new IntervalColumnStats();
            icsQPos.setSkipZeroes(true);
            // Limits are set before process, because processing happens once here and the interval
            // statistics must already know the report's date range.
            icsAns.setLimits(inDtInizio, inDtFine);
            icsWait.setLimits(inDtInizio, inDtFine);
            icsQPos.setLimits(inDtInizio, inDtFine);

            // The same column 9 is passed as the extra argument to all three, together with the
            // limits set above; the value column is again 4, 3 or 15.
            icsAns.process(ltOK, 4, 9);
            icsWait.process(ltOK, 3, 9);
            icsQPos.process(ltOK, 15, 9);

            // Produces one row per distinct disconnect code in column 5 with its count in column
            // 1, the layout computeDisconnectCauses reads.
            ltSconness = logCodeLib.contaElementi(ltOK, 5);
            // Joins ltOK with the queue definitions in ltDatiCode, giving count in column 1, a
            // direction value in column 2 and the queue label in column 3, as the by-queue report
            // reads them.
            ltOK_by_queue = logCodeLib.callsOkByQueue(ltOK, ltDatiCode);

            // Loads the queueDirection entries from queueDirection.txt into oDec, once under the
            // same guard as the statistics.
            oDec.load("queueDirection","queueDirection.txt",0,1);

            // Two SLA pairs, initial and general, each a max and an interval; oC.getI is read only
            // on the first call.
            inCodaInitialSlaMax = oC.getI("CODA_sla_initial_max");
            inCodaInitialSlaInt = oC.getI("CODA_sla_initial_int");
            inCodaUSlaMax       = oC.getI("CODA_sla_max");
            inCodaUSlaInt       = oC.getI("CODA_sla_int");
        }
        
        // Setting the flag after the block means a failure inside it leaves the flag false, so the
        // next compute call tries the whole initialisation again.
        boInitCallOk = true;
    }
    
    /***************************************************************************************************
     * 
     * Funzioni di costruzione
     *            
     ***************************************************************************************************/
    
    // chiamate gestite per agente
    
    private SmartTable computeAgentsOnQueue() {
        // Called first so ltOK-derived state exists; the decorators below do not build it
        // themselves.
        initCallOk();
        // Groups ltOK by agent (column 6), counting rows into column 1 and summing talk time
        // (column 4) into column 2; addAveragedIntValues then appends column 3 as column 2 over
        // column 1, e.g. 4 calls totalling 600 s give 150 s.
        LTable tmpLt = logCodeLib.countElementsAndCumulateValue(ltOK, 6, 4);		
        tmpLt = logCodeLib.addAveragedIntValues(tmpLt, 1, 2);
        
        T = new SmartTable(THIS_DO + AGENTS_ON_QUEUE, tmpLt);
        T.setDecoder(oDec);
        T.addSortableColumn(oDec.k("clok_agent"),0,"250", new agentiDecor(oC.getLt("DATI_agenti")),"T");
        T.addSortableColumn(oDec.k("clok_n_calls"),1,"70", new rightAlignNumberDecor(),"N");
        // Percent and chart both read column 1: percent against the sum over all agents, chart
        // against the largest agent, e.g. 20 calls out of 80 show 25% and a bar half as long as an
        // agent with 40.
        T.addSortableColumn(oDec.k("clok_percent"),1,"50", new percentDecor(logCodeLib.getSumLt(tmpLt, 1)),"!i");
        T.addSortableColumn(oDec.k("clok_chart"),1,"200", new histogramDecor(logCodeLib.getMaxLt(tmpLt, 1)),"!i");
        T.addSortableColumn(oDec.k("clok_totalcalltime"),2,"70", new secondDecor(),"!i");
        T.addSortableColumn(oDec.k("clok_averagetime"),3,"70", new secondDecor(),"!i");

        // Grouping column keyed on column 0 and on the method name recorded by
        // setCurrentMethodInfo in dispatch.
        T.addSortableColumn(oDec.k("clok_grouping"),0,"70",new GroupingDecor(this.currentMethodFullName,0),"");
 
        //ritorno la tabella
        return T;
    }
    
    
    // statistica su chiamate gestite per attesa
    
    private SmartTable computeServiceLevelAgreement() {
        initCallOk();
        // Buckets the waiting times of ltOK column 3 into the SLA intervals, each labelled with
        // the clok_within_xx_seconds text; the count sits in column 1.
        LTable tmpLt = logCodeLib.preparaSLA(ltOK, 3, oDec.k("clok_within_xx_seconds"),
            logCodeLib.generaIntervalliSLA(inCodaInitialSlaInt, inCodaInitialSlaMax, inCodaUSlaInt, inCodaUSlaMax));
        
        // n counts answered calls with a waiting time, t counts ltKO rows on column 5; the offered
        // column divides by n + t as a float, e.g. 90 answered and 10 lost make a bucket of 45
        // show 50% of answered and 45% of offered.
        int n = logCodeLib.getNumLt(ltOK, 3);
        int t = logCodeLib.getNumLt(ltKO, 5);
        
        T = new SmartTable(THIS_DO + SERVICE_LEVEL_AGREEMENT , tmpLt);
        T.setDecoder(oDec);
        T.addSortableColumn(oDec.k("clok_answer"),0,"250", new PlainDecor(),"N");
        T.addSortableColumn(oDec.k("clok_n_calls"),1,"100", new rightAlignNumberDecor(),"!i");
        T.addSortableColumn(oDec.k("clok_delta"),1,"80", new deltaDecor(),"!i");
        T.addSortableColumn(oDec.k("clok_percent"),1,"50", new percentDecor(n),"!i");
        T.addSortableColumn(oDec.k("clok_offered"),1,"50", new percentDecor((float) n + t),"!i");
        T.addSortableColumn(oDec.k("clok_chart"),1,"200", new histogramDecor(logCodeLib.getMaxLt(tmpLt, 1)),"!i");
        return T;
    }
    
    // chiamate gestite per causa di disconnessione
    
    private SmartTable computeDisconnectCauses() {
        initCallOk();
        // Uses the table built once by initCallOk; decoderDecor turns each cause code in column 0
        // into a label through the disconnect_ok decoding.
        T = new SmartTable(THIS_DO + DISCONNECTION_CAUSES, ltSconness);
        T.setDecoder(oDec);
        T.addSortableColumn(oDec.k("clok_cause"),0,"250", new decoderDecor(oDec,"disconnect_ok"),"T");
        T.addSortableColumn(oDec.k("clok_n_calls"),1,"100", new rightAlignNumberDecor(),"!i");
        T.addSortableColumn(oDec.k("clok_percent"),1,"50", new percentDecor(logCodeLib.getSumLt(ltSconness, 1)),"!i");
        T.addSortableColumn(oDec.k("clok_chart"),1,"200", new histogramDecor(logCodeLib.getMaxLt(ltSconness, 1)),"!i");
        return T;
    }
    
    // trasferimenti
    
    private SmartTable computeTransfers() {
        initCallOk();
        // One row per distinct value in ltOK column 7, the transfer destination, with its count in
        // column 1.
        LTable tmpLt = logCodeLib.contaElementi(ltOK, 7);
        T = new SmartTable(THIS_DO + TRANSFERS, tmpLt);
        T.setDecoder(oDec);
        T.addSortableColumn(oDec.k("clok_transfer_to"),0,"250", new PlainDecor(),"T");
        T.addSortableColumn(oDec.k("clok_n_calls"),1,"100", new rightAlignNumberDecor(),"!i");
        T.addSortableColumn(oDec.k("clok_percent"),1,"50", new percentDecor(logCodeLib.getSumLt(ltSconness, 1)),"!i");
        T.addSortableColumn(oDec.k("clok_chart"),1,"200", new histogramDecor(logCodeLib.getSumLt(ltSconness, 1)),"!i");
        return T;
    }
    
    // chiamate servite per coda
    
    private SmartTable computeAnsweredByQueue() {
        initCallOk();
        // Reuses the per-queue table from initCallOk as it is, with no further grouping.
        LTable tmpLt = ltOK_by_queue;
        
        T = new SmartTable(THIS_DO + ANSWERED_CALLS_BY_QUEUE, tmpLt);  
        T.setDecoder(oDec);
        
        // Direction icon from column 2 with no header text; it is not sortable, unlike the columns
        // after it.
        T.addColumn(" ",2,"20", new inOutBoundDecor());
        T.addSortableColumn(oDec.k("clok_queue"),3,"250", new PlainDecor(),"T");
        T.addSortableColumn(oDec.k("clok_n_calls"),1,"100", new rightAlignNumberDecor(),"!i");
        T.addSortableColumn(oDec.k("clok_percent"),1,"50", new percentDecor(logCodeLib.getSumLt(tmpLt, 1)),"!i");
        T.addSortableColumn(oDec.k("clok_chart"),1,"200", new histogramDecor(logCodeLib.getMaxLt(tmpLt, 1)),"!i");

        T.addSortableColumn(oDec.k("clok_grouping"),0,"70", new GroupingDecor(this.currentMethodFullName,0),"");
        
        return T;
    }
    
    
    // chiamate servite per direzione
    
    private SmartTable computeAnsweredByDirection() {
        initCallOk();
        // Regroups the per-queue counts by direction, so column 0 is the direction value that both
        // the icon and the label column read.
        LTable tmpLt = logCodeLib.callsOkByDirection(ltOK_by_queue);
        
        T = new SmartTable(THIS_DO + ANSWERED_CALLS_BY_DIRECT, tmpLt);
        T.setDecoder(oDec);
        
        T.addColumn(" ",0,"20", new inOutBoundDecor());
        T.addSortableColumn(oDec.k("clok_direction"),0,"250", new undefinedDecor(),"T");
        T.addSortableColumn(oDec.k("clok_n_calls"),1,"100", new rightAlignNumberDecor(),"!i");
        T.addSortableColumn(oDec.k("clok_percent"),1,"50", new percentDecor(logCodeLib.getSumLt(tmpLt, 1)),"!i");
        T.addSortableColumn(oDec.k("clok_chart"),1,"200", new histogramDecor(logCodeLib.getMaxLt(tmpLt, 1)),"!i");
        
        return T;
    }
    
    // stints
    
    private SmartTable computeStintsOk() {
        initCallOk();
        // Rows keyed by number of stints in column 0 with the call count in column 1; the second
        // argument is passed as null.
        LTable tmpLt = logCodeLib.preparaGraficoMultiStint(ltOK, null);
        
        T = new SmartTable(THIS_DO + STINTS_OK, tmpLt);
        T.setDecoder(oDec);
        T.addSortableColumn(oDec.k("clok_n_stints"),0,"250", new rightAlignNumberDecor(),"!i");
        T.addSortableColumn(oDec.k("clok_n_calls"),1,"100", new rightAlignNumberDecor(),"!i");
        T.addSortableColumn(oDec.k("clok_percent"),1,"50", new percentDecor(logCodeLib.getSumLt(tmpLt, 1)),"!i");
        T.addSortableColumn(oDec.k("clok_chart"),1,"200", new histogramDecor(logCodeLib.getMaxLt(tmpLt, 1)),"!i");
        return T;
    }
    
    // qpos
    
    private SmartTable computeQPosOk() {
        initCallOk();
        LTable tmpLt = logCodeLib.preparaQPos(ltOK, null);
        // A key of 0 in the first row stands for calls with no recorded position and is replaced
        // by the untracked label; only row 0 is checked, so this relabelling happens only when the
        // zero key comes first.
        if (tmpLt.getI(0,0) == 0) tmpLt.putS(0,0, oDec.k("clok_untracked"));
        T = new SmartTable(THIS_DO + QPOS_OK, tmpLt);
        T.setDecoder(oDec);
        // DangerouslySetHTMLDecor writes the position cell as HTML, which is how the untracked
        // label and the numeric keys are shown.
        T.addSortableColumn(oDec.k("clok_position_enter"),0,"250", new DangerouslySetHTMLDecor(),"T");
        T.addSortableColumn(oDec.k("clok_n_calls"),1,"100", new rightAlignNumberDecor(),"!i");
        T.addSortableColumn(oDec.k("clok_percent"),1,"50", new percentDecor(logCodeLib.getSumLt(tmpLt, 1)),"!i");
        T.addSortableColumn(oDec.k("clok_chart"),1,"200", new histogramDecor(logCodeLib.getMaxLt(tmpLt, 1)),"!i");

        T.addSortableColumn(oDec.k("clok_grouping"),0,"70", new GroupingDecor(this.currentMethodFullName,0),"");
        
        return T;
    }
    
    // ivrok
    
    private SmartTable computeIvrOk() {
        initCallOk();
        // IVR choices are decoded through ltDecodeIVR; the result has choice, count, total, min
        // and max time in columns 0 to 4, and addAveragedIntValues appends column 5 as total over
        // count.
        LTable tmpLt = logCodeLib.preparaIVR(ltOK, null, ltDecodeIVR);
        tmpLt = logCodeLib.addAveragedIntValues(tmpLt, 1, 2);
        
        // Same relabelling as the QPos report: a zero key in the first row becomes the untracked
        // label.
        if (tmpLt.getI(0,0) == 0) tmpLt.putS(0,0,oDec.k("clok_untracked"));
        T = new SmartTable(THIS_DO + IVR_OK, tmpLt);
        T.setDecoder(oDec);
        T.addSortableColumn(oDec.k("clok_ivr_choice"),0,"250", new PlainDecor(),"T");
        T.addSortableColumn(oDec.k("clok_n_calls"),1,"100", new rightAlignNumberDecor(),"!i");
        T.addSortableColumn(oDec.k("clok_percent"),1,"50", new percentDecor(logCodeLib.getSumLt(tmpLt, 1)),"!i");
        T.addSortableColumn(oDec.k("clok_chart"),1,"200", new histogramDecor(logCodeLib.getMaxLt(tmpLt, 1)),"!i");
        T.addSortableColumn(oDec.k("clok_ivr_totTime"),2,"100", new secondDecor().markZeroValuesWith(" "),"!i");
        T.addSortableColumn(oDec.k("clok_ivr_avgTime"),5,"100", new secondDecor().markZeroValuesWith(" "),"!i");
        // Zero and Integer.MAX_VALUE both render as a blank cell here, so a row with no IVR time
        // shows empty rather than zero or a huge duration.
        T.addSortableColumn(oDec.k("clok_ivr_minTime"),3,"100", new secondDecor().markZeroValuesWith(" ").setInvalidValue(Integer.MAX_VALUE," "),"!i");
        T.addSortableColumn(oDec.k("clok_ivrMaxTime"),4,"100", new secondDecor().markZeroValuesWith(" "),"!i");
        return T;
    }
    
    // dnisok
    
    private SmartTable computeDnisOk() {
        initCallOk();
        // DNIS values are decoded through ltDecodeDNIS, and DnisDecor formats the column 0 value
        // with the decoder.
        LTable tmpLt = logCodeLib.preparaDnis(ltOK, null, ltDecodeDNIS);
        
        T = new SmartTable(THIS_DO + DNIS_OK, tmpLt);
        T.setDecoder(oDec);
        T.addSortableColumn(oDec.k("clok_dnis_choice"),0,"250", new DnisDecor(oDec),"T");
        T.addSortableColumn(oDec.k("clok_n_calls"),1,"100", new rightAlignNumberDecor(),"!i");
        T.addSortableColumn(oDec.k("clok_percent"),1,"50", new percentDecor(logCodeLib.getSumLt(tmpLt, 1)),"!i");
        T.addSortableColumn(oDec.k("clok_chart"),1,"200", new histogramDecor(logCodeLib.getMaxLt(tmpLt, 1)),"!i");

        T.addSortableColumn(oDec.k("clok_grouping"),0,"70", new GroupingDecor(this.currentMethodFullName,0),"");
        
        return T;
    }
    
    
    // pagina moh ok
    
    private SmartTable computeMOHOk() {
        initCallOk();
        // Per agent (column 6): count calls into column 1 and sum column 22 into column 2; column
        // 3 is column 2 over column 1 as a double; column 4 sums ltOK column 23; column 5 is
        // column 4 over column 2, e.g. 10 calls, 5 events, 300 s give 0.5 and 60 s.
        LTable tmpLt = logCodeLib.countElementsAndCumulateValue(ltOK, 6, 22);		
        tmpLt = logCodeLib.addAveragedDoubleValues(tmpLt, 1, 2);
        tmpLt = logCodeLib.addCumulatedValues(tmpLt, ltOK, 6, 23);		
        tmpLt = logCodeLib.addAveragedIntValues(tmpLt, 2, 4);
        
        T = new SmartTable(THIS_DO + this.MOH_OK, tmpLt);
        T.setDecoder(oDec);
        T.addSortableColumn(oDec.k("clok_agent"),0,"250", new agentiDecor(oC.getLt("DATI_agenti")),"T");
        // The call count in column 1 is used only for the averages and is not displayed; the first
        // number shown is the event total in column 2.
        T.addSortableColumn(oDec.k("clok_mohevts"),2,"70", new rightAlignNumberDecor(),"N");
        T.addSortableColumn(oDec.k("clok_mohevts_avg"),3,"70", new FloatDecor(1),"N");
        T.addSortableColumn(oDec.k("clok_mohtotal"),4,"70", new secondDecor(),"!i");
        T.addSortableColumn(oDec.k("clok_moh_average"),5,"70", new secondDecor(),"!i");
        
        return T;
        
    }
    
    // skill ok
    
    private SmartTable computeSkillsOk() {
        initCallOk();
        // Passes null as the lost table, so only answered calls reach the skill calculation.
        return computeSkillsOkKo(THIS_DO+SKILLS_OK, oC.getLt("DATI_skills"), oDec, ltOK, null);
    }
    
    
    // sub per skills 
    public static SmartTable computeSkillsOkKo(final String smartTableName, final LTable labelLtSkills, final LDecoder oDecoder, final LTable taken, final LTable lost) {
        
        // Static, so callers that also hold lost calls can reuse it; taken and lost are supplied
        // by the caller rather than read from this instance.
        SkillsCalc skillsCalc = new SkillsCalc();
        // Only a BasicLtEmulator exposes its row list; any other LTable, or null, reaches
        // SkillsCalc as a null list.
        List ls = (taken instanceof BasicLtEmulator) ? ((BasicLtEmulator)taken).getArrayList() : null;
        List lsL = (lost instanceof BasicLtEmulator) ? ((BasicLtEmulator)lost).getArrayList() : null;
        
        skillsCalc.init(ls, lsL, null);
        // Skill labels come from the caller's table, here the context's DATI_skills.
        skillsCalc.setKnownSkills(labelLtSkills);
        
        LTable table = skillsCalc.calcReport();
        
        SmartTable sm = new SmartTable(smartTableName, table);
        sm.setDecoder(oDecoder);
        
        // Screen order differs from table order: name is column 1, count column 2, and the min,
        // average and max levels are columns 3, 5 and 4.
        sm.addSortableColumn(oDecoder.k("clok_skill_name"), 1, "250", new SafeHtmlDecor(), "T");
        sm.addSortableColumn(oDecoder.k("clok_n_calls"), 2, "80", new DangerouslySetHTMLDecor(), "N");
        // The percentage cell is produced by rapportoDecor with arguments 2, 6 and 1 rather than
        // read as a stored percentage.
        sm.addSortableColumn(oDecoder.k("clok_percent"), 0, "70", new rapportoDecor(2,6,1), "Ds");
        
        sm.addSortableColumn(oDecoder.k("clok_skill_avgwait"), 7, "70", new secondDecor(),"Ds");
        sm.addSortableColumn(oDecoder.k("clok_skill_avgtalk"), 8, "70", new secondDecor(),"Ds");
        
        sm.addSortableColumn(oDecoder.k("clok_skill_minlevel"), 3, "70", new DangerouslySetHTMLDecor(),"N");
        sm.addSortableColumn(oDecoder.k("clok_skill_avglevel"), 5, "70", new DangerouslySetHTMLDecor(),"N");
        sm.addSortableColumn(oDecoder.k("clok_skill_maxlevel"), 4, "70", new DangerouslySetHTMLDecor(),"N");
        return sm;
    }
    
    // report header
    
    private SmartTable computeReportHeader() {
        // The header rows come from the base class, so no initCallOk is needed before building
        // this table.
        LTable tmpLt = this.computeReportHeaderBasic();
        
        T = new SmartTable(THIS_DO + this.HDR_REPORT, tmpLt);
        
        T.setDecoder(oDec);        
        
        T.addColumn(oDec.k("clhdr_report_details"), 1, "250", new SafeHtmlDecor());
        T.addColumn(" ", 2, "250", new rightAlignDecor());
        // The row decorator styles the whole table as a title block rather than styling single
        // cells.
        T.setCustomRowDecorator(new titleTableRowDecor());
        
        return T;
    }
    
    // riassunto calls
    
    private SmartTable computeRiassuntoAllCalls() {
        initCallOk();
        
        // A fresh ltRepDett per call keeps rows of the other summary from piling up; each
        // addToTable appends a style code, a label key and a formatted value that
        // generateHeaderSmartTable turns into the table.
        ltRepDett = new LTable();
        // The answered count is the number of ltOK rows counted by getNumLt on column 3, not
        // csAns.getNum.
        addToTable("ST_TR1T","clok_n_calls_answered_by_operators", getUsNum(logCodeLib.getNumLt(ltOK, 3)));
        addToTable("ST_TR0","clok_average_call_length", getFloatUsNum(csAns.getAvg()," s."));
        addToTable("ST_TR0S","clok_min_call_length", getHMS(csAns.getMin()));
        addToTable("ST_TR0S","clok_max_call_length", getHMS(csAns.getMax()));
        // The flag from init chooses hh:mm:ss or hours; the min and max rows always use hh:mm:ss.
        addToTable("ST_TR0S","clok_total_call_length", hhmmssOnTotalCalls ? getHMS(csAns.getSum()) : getHOURS(csAns.getSum()));
        addToTable("ST_TR0","clok_average_call_waiting_time", getFloatUsNum(csWait.getAvg()," s."));
        addToTable("ST_TR0S","clok_min_waiting_time",getHMS(csWait.getMin()));
        addToTable("ST_TR0S","clok_max_waiting_time",getHMS(csWait.getMax()));
        addToTable("ST_TR0S","clok_total_waiting_time",hhmmssOnTotalCalls ? getHMS(csWait.getSum()) : getHOURS(csWait.getSum()));
        addToTable("ST_TR0","clok_average_initial_position",getFloatUsNum(csQPos.getAvg(),""));
        addToTable("ST_TR0S","clok_min_initial_position",getUsNum(csQPos.getMin()));
        addToTable("ST_TR0S","clok_max_initial_position",getUsNum(csQPos.getMax()));
        // Coverage is the share of answered calls with a recorded queue position, e.g. 150 of 200
        // gives 75%; with no answered calls it shows 0 instead of dividing by zero.
        addToTable("ST_TR0S","clok_coverage_initial_position",getFloatUsNum( csAns.getNum() > 0 ? ((float)csQPos.getNum()/(float)csAns.getNum())*100f : 0f,"%"));
        
        return generateHeaderSmartTable(oDec.k("clok_all_calls")+":", "250", "70");
    }
    
    // riassunto calls fully within the time interval
    
    private SmartTable computeRiassuntoFullyWithin() {
        initCallOk();
        
        ltRepDett = new LTable();
        // Unlike the all-calls summary, the count here is the interval statistics' own count, so
        // only calls inside the date limits are counted.
        addToTable("ST_TR1T","clok_n_calls_answered_by_operators", getUsNum(icsAns.getNum()));
        addToTable("ST_TR0","clok_average_call_length", getFloatUsNum(icsAns.getAvg()," s."));
        addToTable("ST_TR0S","clok_min_call_length", getHMS(icsAns.getMin()));
        addToTable("ST_TR0S","clok_max_call_length", getHMS(icsAns.getMax()));
        addToTable("ST_TR0S","clok_total_call_length", hhmmssOnTotalCalls ? getHMS(icsAns.getSum()) : getHOURS(icsAns.getSum()));
        addToTable("ST_TR0","clok_average_call_waiting_time", getFloatUsNum(icsWait.getAvg()," s."));
        addToTable("ST_TR0S","clok_min_waiting_time",getHMS(icsWait.getMin()));
        addToTable("ST_TR0S","clok_max_waiting_time",getHMS(icsWait.getMax()));
        addToTable("ST_TR0S","clok_total_waiting_time",hhmmssOnTotalCalls ? getHMS(icsWait.getSum()) : getHOURS(icsWait.getSum()));
        addToTable("ST_TR0","clok_average_initial_position",getFloatUsNum(icsQPos.getAvg(),""));
        addToTable("ST_TR0S","clok_min_initial_position",getUsNum(icsQPos.getMin()));
        addToTable("ST_TR0S","clok_max_initial_position",getUsNum(icsQPos.getMax()));
        // Same coverage rule as above with the interval counts, 0 when no call falls inside the
        // limits.
        addToTable("ST_TR0S","clok_coverage_initial_position",getFloatUsNum( icsAns.getNum() > 0 ? ((float)icsQPos.getNum()/(float)icsAns.getNum())*100f : 0f,"%"));
        
        return generateHeaderSmartTable(oDec.k("clok_calls_fully_within_the_given_time_interval") + ":", "250", "70");
    }
    
    //overview by agent
    public SmartTable computeOverviewByAgent(){
        initCallOk();
        // The calculator gets taken calls, lost calls, the default SLA seconds and the
        // effective-call threshold from the properties; calcReport returns a table whose column
        // positions follow the ordinals of its C enum.
        LTable lt = Ok16_CallOverviewByAgentCalc.init(
                FA.takenAsList(this.ltOK),
                FA.lostAsList(this.ltKO),
                Props.defaultSecondsServiceLevel(lProps),
                Props.defaultEffectiveCallThreshold(lProps)
            ).calcReport();
        
        SmartTable st = new SmartTable(THIS_DO + OVERVIEW_BY_AGENT, lt);
        st.setDecoder(oDec);
        
        // Each helper takes the column index from the enum ordinal, so the displayed columns
        // follow the calculator's layout and shift with it if the enum's order changes.
        withAgentCol(st, "clok_agent", Ok16_CallOverviewByAgentCalc.C.AGENT, oC);
        
        withNumSumCol(st, "clok_offered_n", Ok16_CallOverviewByAgentCalc.C.OFFERED_N, Contents.NUMBER);
        
        withNumSumCol(st, "clok_answered_calls", Ok16_CallOverviewByAgentCalc.C.ANSWERED_N, Contents.NUMBER);
        // Ratio columns are computed from two other columns instead of a stored one, e.g. 30
        // answered of 40 offered shows 75%, and the total row applies the same ratio to the summed
        // values.
        withRatioCol(st, "clok_answered_calls_prc", Ok16_CallOverviewByAgentCalc.C.ANSWERED_N, Ok16_CallOverviewByAgentCalc.C.OFFERED_N);    
        
        withNumSumCol(st, "clok_lost_attempts", Ok16_CallOverviewByAgentCalc.C.LOST_ATTEMPTS_N, Contents.NUMBER);
        withRatioCol(st, "clok_lost_attempts_prc", Ok16_CallOverviewByAgentCalc.C.LOST_ATTEMPTS_N, Ok16_CallOverviewByAgentCalc.C.OFFERED_N);
        
        withNumSumCol(st, "clok_outbound", Ok16_CallOverviewByAgentCalc.C.OUTBOUND_N, Contents.NUMBER);    
        withRatioCol(st, "clok_outbound_prc", Ok16_CallOverviewByAgentCalc.C.OUTBOUND_N, Ok16_CallOverviewByAgentCalc.C.OFFERED_N);
        
        withNumSumCol(st, "clok_ivr_totTime", Ok16_CallOverviewByAgentCalc.C.TOT_TALK_S, Contents.HMS_DURATION);
        withNumAvgCol(st, "clok_ivr_avgTime", Ok16_CallOverviewByAgentCalc.C.AVG_TALK_S, Contents.HMS_DURATION);
        withHmsMaxCol(st, "clok_ivrMaxTime", Ok16_CallOverviewByAgentCalc.C.MAX_TALK_S);
        
        withNumAvgCol(st, "clok_asa", Ok16_CallOverviewByAgentCalc.C.AVG_SUCCESSFUL_RING_S, Contents.HMS_DURATION);
        // The SLA and effective percentages are stored by the calculator as integers and shown as
        // they are, with no total row.
        withPrecomputedRatioCol(st, "clok_answered_sla_prc", Ok16_CallOverviewByAgentCalc.C.ANSWERED_WITHIN_SLA_PRC);
        withPrecomputedRatioCol(st, "clok_effective_prc", Ok16_CallOverviewByAgentCalc.C.EFFECTIVE_PRC);
        
        return st;
    }
    
    //overview by queue Ok
    public SmartTable computeOverviewByQueue(){
        initCallOk();
        LTable lt = Ok17_CallOverviewByQCalc.init(
                FA.takenAsList(this.ltOK),
                FA.lostAsList(this.ltKO),
                Props.defaultSecondsServiceLevel(lProps),
                Props.defaultEffectiveCallThreshold(lProps)
            ).calcReport();
        
        SmartTable st = new SmartTable(THIS_DO + OVERVIEW_BY_QUEUE, lt);
        st.setDecoder(oDec);
        
        // Queue names are resolved through the context's DATI_code table, as agent names are
        // through DATI_agenti.
        withQueueCol(st, "clok_queue", Ok17_CallOverviewByQCalc.C.QUEUE, oC);
        
        withNumSumCol(st, "clok_offered_n", Ok17_CallOverviewByQCalc.C.OFFERED_N, Contents.NUMBER);    
        
        withNumSumCol(st, "clok_answered_calls", Ok17_CallOverviewByQCalc.C.ANSWERED_N, Contents.NUMBER);
        withRatioCol(st, "clok_answered_calls_prc", Ok17_CallOverviewByQCalc.C.ANSWERED_N, Ok17_CallOverviewByQCalc.C.OFFERED_N);
        
        withNumSumCol(st, "clko_unanswered_calls", Ok17_CallOverviewByQCalc.C.LOST_N, Contents.NUMBER);
        withRatioCol(st, "clko_unanswered_calls_prc", Ok17_CallOverviewByQCalc.C.LOST_N, Ok17_CallOverviewByQCalc.C.OFFERED_N);
        
        withNumSumCol(st, "clko_unanswered_no_atts", Ok17_CallOverviewByQCalc.C.LOST_WO_ATTEMPTS_N, Contents.NUMBER);
        withNumSumCol(st, "clko_unanswered_with_atts", Ok17_CallOverviewByQCalc.C.LOST_W_ATTEMPTS_N, Contents.NUMBER);        
        
        withNumSumCol(st, "clok_outbound", Ok17_CallOverviewByQCalc.C.OUTBOUND_N, Contents.NUMBER);
        withRatioCol(st, "clok_outbound_prc", Ok17_CallOverviewByQCalc.C.OUTBOUND_N, Ok17_CallOverviewByQCalc.C.OFFERED_N);
        
        withNumAvgCol(st, "clok_avg_wait", Ok17_CallOverviewByQCalc.C.AVG_WAIT_S, Contents.HMS_DURATION);
        withHmsMaxCol(st, "clok_max_wait", Ok17_CallOverviewByQCalc.C.MAX_WAIT_S);
        
        withNumSumCol(st, "clok_ivr_totTime", Ok17_CallOverviewByQCalc.C.TOT_TALK_S, Contents.HMS_DURATION);
        withNumAvgCol(st, "clok_ivr_avgTime", Ok17_CallOverviewByQCalc.C.AVG_TALK_S, Contents.HMS_DURATION);
        withHmsMaxCol(st, "clok_ivrMaxTime", Ok17_CallOverviewByQCalc.C.MAX_TALK_S);
        
        // Here SLA and effective percentages are derived from counts over answered calls, unlike
        // the agent overview, which reads percentages precomputed by its calculator.
        withRatioCol(st, "clok_answered_sla_prc", Ok17_CallOverviewByQCalc.C.ANSWERED_WITHIN_SLA_N, Ok17_CallOverviewByQCalc.C.ANSWERED_N);
        withRatioCol(st, "clok_effective_prc", Ok17_CallOverviewByQCalc.C.EFFECTIVE_N, Ok17_CallOverviewByQCalc.C.ANSWERED_N);
        
        return st;
    }
    
    /**
     * In these helpers colLabel is both the column id and the decoder key for the header, and
     * every column is 150 wide.
     */
    private void withAgentCol(SmartTable smartTable, String colLabel, Enum colName, LContext oC) {
        smartTable.withCol(colLabel,oDec.k(colLabel), colName.ordinal(),"150", AgentCP.init(oC.getLt("DATI_agenti")), null);
    }
    
    private void withQueueCol(SmartTable smartTable, String colLabel, Enum colName, LContext oC) {
        smartTable.withCol(colLabel,oDec.k(colLabel), colName.ordinal(),"150", QueueCP.init(oC.getLt("DATI_code")), null);
    }
    
    private void withTextCol(SmartTable smartTable, String colLabel, Enum colName){
        smartTable.withCol(colLabel,oDec.k(colLabel), colName.ordinal(),"150", DataColumn.as(Cell.Contents.TEXT), null);
    }

    /**
     * The total row sums the column, e.g. per-agent offered counts 10, 15 and 5 give 30.
     */
    private void withNumSumCol(SmartTable smartTable, String colLabel, Enum colName, Contents type) {
        smartTable.withCol(colLabel,oDec.k(colLabel), colName.ordinal(),"150", DataColumn.as(type), Recap.sum());
    }

    /**
     * The total row averages the column instead of summing it, so averages of averages are shown
     * for duration columns.
     */
    private void withNumAvgCol(SmartTable smartTable, String colLabel, Enum colName, Contents type) {
        smartTable.withCol(colLabel,oDec.k(colLabel), colName.ordinal(),"150", DataColumn.as(type), Recap.avg());
    }

    /**
     * The total row shows the largest value formatted as hh:mm:ss.
     */
    private void withHmsMaxCol(SmartTable smartTable, String colLabel, Enum colName) {
        smartTable.withCol(colLabel,oDec.k(colLabel), colName.ordinal(),"150", DataColumn.as(Contents.HMS_DURATION), MaxRP.buildHMS());
    }

    private void withRatioCol(SmartTable smartTable, String colLabel, Enum n, Enum d) {
        // Index -1 marks a column with no source of its own; both the cell and the total row are
        // computed from the numerator and denominator columns.
        smartTable.withCol(colLabel,oDec.k(colLabel), -1,"150", RatioPrcCP.build(n, d), RatioPrcRP.build(n, d));
    }

    private void withPrecomputedRatioCol(SmartTable smartTable, String colLabel, Enum colName) {
        // Cells read an integer percentage from the column and have no total row.
        smartTable.withCol(colLabel,oDec.k(colLabel), colName.ordinal(),"150", new PrcFromIntegerCP(), null);
    }
}
