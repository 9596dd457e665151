/*
 * Builds the table definitions for the realtime pages. dispatch maps a view id to one builder.
 * Each builder binds an LTable already held in the context oC to a list of columns, and each
 * column gets a translated label key, a source column index, a width and a decorator that renders
 * its cells. Most builders first call initRT, which loads the queue parameters and other lookups
 * once per instance into fields that are then handed to the decorators. Each builder stores its
 * table in the inherited field T and returns it, so every call replaces the previous table.
 * Display order follows the order of the add calls, not the source index, and one index is often
 * read by several decorators.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.smartTableDecorators.CallTagDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.FloatDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.JsonPauseListDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.RealtimeCallsInfoDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.StyledBlockDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.AgentMultipleStatusInfo;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.RealtimeToReportDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.agentActionsDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.agentAttemptsDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.agentQueueNamesDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.agentStatusDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.agentiDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.alarmDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.answerDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.avgSecDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.callActionsDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.diffSecDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.iconsDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.inOutBoundDecorRealtime;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.mohAgentDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.mohCallDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.oraShortDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.oraTimestampDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.pauseDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.queueNamesDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.terminalDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.redSecondDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rightAlignNumberDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Realtime reports DataObject (reports + Single Supervisor panel)
 *
 */
public class RealtimeDO extends BasicDO  {

    /**
     * Public name for this data object; nothing in this class reads it.
     */
    public static final String THIS_DO="RealTimeDO";

    /**
     * View ids accepted by dispatch. Callers must pass the string value, not the constant name,
     * and every value must be unique, because dispatch returns on the first id that matches.
     */
    public static final String REALTIME_REPORT_HEADER = "RTReportHeader";
    public static final String RIASSUNTO_REALTIME = "RTRiassunto";
    public static final String CALLS_BEING_PROC= "RTCallsBeingProc";
    public static final String AGENTS_LOGGED_IN= "RTAgentsLoggedIn";
    public static final String WALL_RIASSUNTO_REALTIME = "WallRiassunto";
    public static final String WALL_CALLS_BEING_PROC= "WallCallsBeingProc";
    public static final String VISITOR_CALLS_PROCESSED= "VisitorCallsProc";
    public static final String VISITOR_TODAYS_OK= "VisitorTodaysOk";
    public static final String VISITOR_TODAYS_KO= "VisitorTodaysKo";

    /**
     * View ids for the live manager tables of queues, calls, agents and servers. dispatch compares
     * with equals, so the exact casing of each value is required, including the mixed casing of
     * the status id.
     */
    public static final String RT_LIVE_QUEUES = "RtLiveQueues";
    public static final String RT_LIVE_CALLS = "RtLiveCalls";
    public static final String RT_LIVE_AGENTS = "RtLiveAgents";
    public static final String RT_LIVE_STATUS = "RtLIveStatus";

    /**
     * View ids for the raw exports, which label their columns with fixed codes instead of
     * translated keys.
     */
    public static final String RT_RAW_AGENTS = "RtAgentsRaw";
    public static final String RT_RAW_CALLS = "RtCallsRaw";

    /**
     * View ids for the aggregated views by queue, by call tag, and by agent with outcomes.
     */
    public static final String RT_AGG_BYQUEUE_VIEW = "RtAggrByQueueView";
    public static final String RT_AGG_BYTAG_VIEW = "RtAggrByTagView";
    public static final String AGENT_AND_OUTCOME_VIEW = "AgentAndOutcomeView";


    /**
     * Routes a view id to its builder by exact, case-sensitive comparison, tested in order.
     * stExtraParms is accepted but no branch reads it, and a null stGraph throws
     * NullPointerException at the first equals. The summary builder and the calls-being-processed
     * builder each serve both the normal page and the wall page, which differ only in the
     * message-key prefix passed in.
     */
    @Override
    public SmartTable dispatch(String stGraph,String stExtraParms) throws TechException {

        if( stGraph.equals( REALTIME_REPORT_HEADER ) ) return computeRealtimeReportHeader();
        if( stGraph.equals( RIASSUNTO_REALTIME ) ) return computeRiassuntoRealtime("rt_");
        if( stGraph.equals( CALLS_BEING_PROC ) ) return computeCallsBeingProcd("rt_");
        if( stGraph.equals( AGENTS_LOGGED_IN ) ) return computeAgentsLoggedIn();
        if( stGraph.equals( WALL_RIASSUNTO_REALTIME ) ) return computeRiassuntoRealtime("rt_wall_");
        if( stGraph.equals( WALL_CALLS_BEING_PROC ) ) return computeCallsBeingProcd("rt_wall_");
        if( stGraph.equals( VISITOR_CALLS_PROCESSED) ) return computeVisitorsCallsProcessed();
        if( stGraph.equals( VISITOR_TODAYS_OK) ) return computeVisitorsTodaysOk();
        if( stGraph.equals( VISITOR_TODAYS_KO) ) return computeVisitorsTodaysKo();

        // The live manager builders read the MGR_REALTIME_ tables in oC, which are separate from
        // the REALTIME_ tables used by the builders above.
        if( stGraph.equals( RT_LIVE_QUEUES) ) return realtimeLiveQueues();
        if( stGraph.equals( RT_LIVE_CALLS) ) return realtimeLiveCalls();
        if( stGraph.equals( RT_LIVE_AGENTS) ) return realtimeLiveAgents();
        if( stGraph.equals( RT_LIVE_STATUS) ) return realtimeLiveServerStats();

        if( stGraph.equals( RT_RAW_AGENTS)) return rtAgentsRaw();
        if( stGraph.equals( RT_RAW_CALLS)) return rtCallsRaw();

        if( stGraph.equals( RT_AGG_BYQUEUE_VIEW)) return  rtAggregatedByQueue();
        if( stGraph.equals( RT_AGG_BYTAG_VIEW)) return  rtAggregatedByTag();
        if( stGraph.equals( AGENT_AND_OUTCOME_VIEW)) return  rtAgentAndOutcomeView();

        // Any id not listed above ends here, so a new view needs both a constant and a branch.
        throw new TechException("Class RealTimeDO: unknown graph '"+stGraph+"'");

    }


    // ########################################################################################
    // # QUEUE SECTION
    // ########################################################################################

    String stControlSysClock = "";
    /**
     * Queue parameter table loaded by initRT; it is null until initRT runs. Row 0 supplies the
     * yellow and red alarm thresholds used by several columns, and all rows feed the subqueue map
     * and the expected-agent map.
     */
    LTitledTable ltParametriCoda=null;
    /**
     * Whether the waiting-time column of live calls uses the queue alarm colours; initRT sets it
     * from whether DATI_waitAlarmOnLiveCalls is defined.
     */
    boolean boWaitAlarmOnLiveCalls=true;
    /**
     * Atomic queues to list in the summary. initRT rebuilds it on every call and leaves it empty
     * unless REALTIME_toggle_showAllSubqueues is above zero.
     */
    ArrayList arCodeAtomicheDaMostrare=null;
    /**
     * Maps each subqueue name to its parent queue name, for example sales.north to sales; it is
     * empty when subqueue mode is off.
     */
    HashMap subQueuesParent = new HashMap();
    /**
     * Per-agent set of the queues the agent is configured on. It stays null unless
     * realtime.show_incorrect_queue_sets is true, and it is passed as it stands to the logged-in
     * agents decorator.
     */
    Map<String,Set<String>> codeAttesePerAgente=null;
    /**
     * Call tag and skill lookups, passed to every queue-name decorator and loaded once by initRT.
     */
    LTable ltDatiCallTags=null;
    LTable ltDatiSkills=null;
    /**
     * Starts as an empty table so it is non-null before initRT runs; initRT then replaces it with
     * DATI_call_features for the call info column.
     */
    LTable ltDecodeFeatureCodes=new LTable();

    /**
     * Guards the one-time block of initRT. It is set only at the end of initRT, so an exception
     * inside the block leaves it false and the loads run again on the next call.
     */
    boolean boInitRT=false;

    /**
     * Loads the realtime lookups lazily, and every builder that reads the fields above must call
     * it first. Only the guarded block runs once. The atomic-queue list after the block is rebuilt
     * on every call, so a change to REALTIME_toggle_showAllSubqueues or REALTIME_codeIncluse
     * between calls is picked up.
     */
    public void initRT() {
        if( boInitRT == false ) {
            // The parent's basic initialisation runs before any lookup below.
            initBasicDO();
            // Must load before the two map builders below, because both iterate over this table.
            ltParametriCoda = FA.getTitledTable(oC,"REALTIME_datiCode");
            ltDatiCallTags=oC.getLt("DATI_call_tags");
            ltDatiSkills=oC.getLt("DATI_skills");

            // The map is built only on request; when the property is false it stays null.
            if( lProps.getB("realtime.show_incorrect_queue_sets",false) )  codeAttesePerAgente = caricaCodeAttesePerAgente(ltParametriCoda);

            subQueuesParent = calculateSubQueuesParent();
            // Reduced to the flag T or F that is passed to the time decorators. The comparison
            // ignores case, and any other value, including empty, gives F.
            if( oC.getS("REALTIME_liveClockEnabled").equalsIgnoreCase("true") ) {
                stControlSysClock="T";
            } else {
                stControlSysClock="F";
            }
            // Only whether the key is present matters, not its value.
            boWaitAlarmOnLiveCalls = oC.defined("DATI_waitAlarmOnLiveCalls");

            ltDecodeFeatureCodes = oC.getLt("DATI_call_features");

        }
        // A fresh empty list on each call, so the summary never carries over an earlier selection.
        arCodeAtomicheDaMostrare=new ArrayList();
        // REALTIME_codeIncluse holds the queue names separated by pipes.
        if( oC.getI("REALTIME_toggle_showAllSubqueues") > 0 ) {
            arCodeAtomicheDaMostrare = U.split( oC.getS("REALTIME_codeIncluse") ,"|");
        }

        boInitRT=true;
    }

    /**
     * Builds the subqueue-to-parent map from the queue compositions, so ltParametriCoda must
     * already be loaded. Rows whose composition contains a pipe are skipped. The remaining names
     * are deduplicated and sorted by the TreeSet, and each name that contains a dot maps to the
     * text before its first dot. For example, sales.north.vip maps to sales, while plain sales
     * gets no entry.
     */
    private HashMap calculateSubQueuesParent() {
        // Calcola dinamicamente i rami virtuali
        // E coloro a cui vanno dati rif alla coda padre
        HashMap map = new HashMap();
        int intPos=0;

        // Se non siamo in modo "sottoCode", restituisce subito una mappa vuota
        if( oC.getI("CODA_subqueueModeEnabled") == 0 ) return map;

        // Creo la lista delle code (se ce ne sono piu' di una) da prendere in esame
        TreeSet tsSet=new TreeSet();
        // A composition repeated across rows collapses to one entry here.
        for(int i=0; i< ltParametriCoda.numRows(); i++) {
            String stQuest = ltParametriCoda.getS(i,"composizione_coda");
            if( stQuest.indexOf("|") != -1 ) continue;  // Skippo chi ha tag composti
            tsSet.add( stQuest );
        }

        Iterator it=tsSet.iterator();
        while( it.hasNext() ) {
            String stQueue=(String)it.next();
            // A name without a dot is a top-level queue and gets no entry.
            intPos = stQueue.indexOf(".");
            if( intPos == -1 ) continue;    // non e' una sottocoda
            if( intPos == stQueue.length() ) continue;  // wtf... inconsistenza di dati
            map.put(stQueue, stQueue.substring(0,intPos));
        }

        return map;
    }


    /**
     * Inverts the queue table into agent-to-queues. Each agent named in the members column or in
     * either spill-off column of a single-queue row gets that row's queue added to its set.
     * Example: row 100 with members A|B and spill-off C, plus row 200 with members A, gives A to
     * {100,200}, B to {100} and C to {100}.
     */
    private Map<String, Set<String>> caricaCodeAttesePerAgente(LTitledTable ltParametriCoda) {
        Map<String, Set<String>> map = new HashMap<>();

        // Iteriamo sulle code, mappando gli agenti che dovrebbero loggarsi
        for(int i=0; i< ltParametriCoda.numRows(); i++) {
            String stQuest = ltParametriCoda.getS(i,"composizione_coda");
            // The three agent lists are joined with pipes so that one split covers them all.
            String stAs = ltParametriCoda.getS(i,"agenti_membri")
                    + "|" + ltParametriCoda.getS(i,"agenti_spilloff_1")
                    + "|" + ltParametriCoda.getS(i,"agenti_spilloff_2");

            // Composite queues are skipped, so an agent listed only on composite rows gets no
            // entry.
            if( stQuest.contains("|") ) continue;  // Skippo chi ha tag composti

            // Ogni agente deve rispondere alla coda stQuest
            ArrayList arAgs = U.split( stAs,"|");

            for(int j=0; j< arAgs.size(); j++) {
                String stAg = (String) arAgs.get(j);
                // The first time an agent is seen, its set is created; later rows add to that set,
                // and because it is a set a repeated queue is stored once.
                if( map.containsKey(stAg) == false ) {
                    map.put(stAg,new HashSet<>());
                }

                map.get(stAg).add(stQuest);
            }

        }


        return map;
    }


    // ########################################################################################
    // # funz costruzione tabella REALTIME dell'header con l'elenco dei filtri
    // ########################################################################################

    private SmartTable computeRealtimeReportHeader() {

        // initRT runs here even though this header reads none of the fields it sets.
        initRT();

        // Two-column header of filter name and filter value, taken from REALTIME_reportHeader.
        // Unlike most tables here, its columns are plain, not sortable.
        T=new SmartTable("RTREPORTHEADER",oC.getLt("REALTIME_reportHeader"));
        T.setDecoder(oDec);
        T.addColumn(oDec.k("rt_hdrFilterName"),0,"100",
                new DangerouslySetHTMLDecor());
        // Values are shown in an ellipsis cell with showTitle enabled.
        T.addColumn(oDec.k("rt_hdrFilterValue"),1,"100",
                new StyledBlockDecor("rt_hdr_ellipsiscell").showTitle(true));

        return T;
    }


    // ########################################################################################
    // # funz costruzione tabella REALTIME riassuntiva di tutte le code
    // il parametro e' il prefisso delle messaggistiche
    // ########################################################################################

    private SmartTable computeRiassuntoRealtime(String stPrefix) throws TechException {

        initRT();

        // logCodeLib computes the summary rows from the live calls and the callback agents, using
        // the queue parameters, the atomic-queue list and subQueuesParent. The true flag and the
        // all-selected label are passed through as they stand.
        T=new SmartTable("STRIASS",
                logCodeLib.tabRiassuntivaRealtime(oC.getLt("REALTIME_calls"),oC.getLt("REALTIME_callbackAgents"),ltParametriCoda,
                        true,oDec.k("rt_all_selected"),arCodeAtomicheDaMostrare, subQueuesParent));

        T.setDecoder(oDec);

        // stPrefix selects the message keys, rt_ for the normal page and rt_wall_ for the wall
        // page, so every key used here must exist under both prefixes.
        T.addSortableColumn(oDec.k(stPrefix+"nbsp"),0,"20",
                new inOutBoundDecorRealtime(ltParametriCoda),"H");

        // Column 0 is read twice: once for the direction icon and once for the queue name.
        T.addSortableColumn(oDec.k(stPrefix+"queue_nbsp"),0,"100",
               new queueNamesDecor(oC.getLt("DATI_code"),oC.getS("CODA_input"),oC.getS("CODA_queuesIn"),ltDatiCallTags,ltDatiSkills),"T");

        T.addSortableColumn(oDec.k(stPrefix+"n_agents"),1,"100",
                new rightAlignNumberDecor(),"Nt");

        // Alarm thresholds come only from row 0 of the queue parameters, as yellow and red pairs,
        // so every queue in the summary is coloured against the same limits.
        T.addSortableColumn(oDec.k(stPrefix+"ready_agents"),2,"100",
                new alarmDecor(ltParametriCoda.getS(0,"sl_ag_wait_y"),ltParametriCoda.getS(0,"sl_ag_wait_r")),"Nt");

        T.addSortableColumn(oDec.k(stPrefix+"on_pause"),3,"100",
                new alarmDecor(ltParametriCoda.getS(0,"sl_ag_pause_y"),ltParametriCoda.getS(0,"sl_ag_pause_r")),"Nt");

        // Unknown and busy counts read columns 10 and 9 with empty thresholds. They appear before
        // column 4 because display order follows the order of these calls.
        T.addSortableColumn(oDec.k(stPrefix+"unk"),10,"50",
                new alarmDecor("",""),"Nt");

        T.addSortableColumn(oDec.k(stPrefix+"bsy"),9,"50",
                new alarmDecor("",""),"Nt");


        T.addSortableColumn(oDec.k(stPrefix+"n_calls_waiting"),4,"150",
                new alarmDecor(ltParametriCoda.getS(0,"sl_calls_y"),ltParametriCoda.getS(0,"sl_calls_r")),"Nt");

        T.addSortableColumn(oDec.k(stPrefix+"on_phone_inbound"),5,"150",
                new alarmDecor(ltParametriCoda.getS(0,"sl_ag_calls_y"),ltParametriCoda.getS(0,"sl_ag_calls_r")),"Nt");

        // Outbound calls reuse the inbound talk-call thresholds.
        T.addSortableColumn(oDec.k(stPrefix+"on_phone_outbound"),6,"150",
                new alarmDecor(ltParametriCoda.getS(0,"sl_ag_calls_y"),ltParametriCoda.getS(0,"sl_ag_calls_r")),"Nt");

        // colori
        T.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");

        return T;

    }


    // ########################################################################################
    // # Tabella per visualizzare le CHIAMATE IN CORSO
    // ########################################################################################

    private SmartTable computeCallsBeingProcd(String stPrefix) {

        // Lists the calls in REALTIME_calls, and stPrefix works as in the summary. Several
        // decorators receive extra column indices. By the labels of the raw calls export, 2 is the
        // entry time, 23 the start time, 9 and 13 to 15 the attempt data, and 18 and 19 the
        // hold-music duration and since values.
        initRT();

        // Ho bisogno di passare l'oggetto dei parametri DAL QUALE ANCHE SI PRENDE LA CODA
        callActionsDecor dcA=new callActionsDecor().init(lProps,oU,oC,ltParametriCoda);

        T=new SmartTable("CALLS",oC.getLt("REALTIME_calls"));
        T.setDecoder(oDec);

        T.addSortableColumn(oDec.k(stPrefix+"nbsp"),0,"20",
                new inOutBoundDecorRealtime(ltParametriCoda),"H");

        T.addSortableColumn(oDec.k(stPrefix+"queue_nbsp"),0,"100",
                new queueNamesDecor(oC.getLt("DATI_code"),oC.getS("CODA_input"),oC.getS("CODA_queuesIn"),ltDatiCallTags,ltDatiSkills)
                , "T");

        T.addSortableColumn(oDec.k(stPrefix+"caller_nbsp"),6,"200",
                new SafeHtmlDecor()
                ,"T");

        T.addSortableColumn(oDec.k(stPrefix+"entered_nbsp"),2,"100",
                new oraShortDecor()        // uso l'orario SHORT
                , "T");

        // The IVR column reads column 2 and also gets index 23, with empty thresholds, the alarm
        // flag false and the shared clock flag.
        T.addSortableColumn(oDec.k(stPrefix+"ivr"),2,"50",
                new diffSecDecor(stControlSysClock,"","",false,23)        
                , "T");

        // Waiting time uses the queue wait thresholds from row 0, and the flag taken from
        // DATI_waitAlarmOnLiveCalls is passed with them.
        T.addSortableColumn(oDec.k(stPrefix+"waiting_nbsp"),3,"100",
                new diffSecDecor(stControlSysClock,ltParametriCoda.getS(0,"sl_waittime_y"),
                        ltParametriCoda.getS(0,"sl_waittime_r"),
                        // l'alarm della coda vira in seconda solo se richiesto
                        boWaitAlarmOnLiveCalls,2),"T");

        // Column 3 serves both waiting time and duration. Only the decorators differ, and
        // answerDecor takes the talk-time thresholds.
        T.addSortableColumn(oDec.k(stPrefix+"duration_nbsp"),3,"100",
                new answerDecor(stControlSysClock,ltParametriCoda.getS(0,"sl_talktime_y"),
                        ltParametriCoda.getS(0,"sl_talktime_r")),"T");

        // The agent column reads column 5 and gets the agent lookup plus four more indices of the
        // same row.
        T.addSortableColumn(oDec.k(stPrefix+"agent_nbsp"),5,"200",
                new agentAttemptsDecor(oC.getLt("DATI_agenti"),
                        14,9,13,15),"T");

        T.addSortableColumn(oDec.k(stPrefix+"moh"),17,"80",
                new mohCallDecor(18,19),"T");

        // Column 30 carries call info, decoded against DATI_call_features.
        T.addSortableColumn(oDec.k("cld_info"),30,"100",
                new RealtimeCallsInfoDecor(ltDecodeFeatureCodes,oDec),"T");

        T.addSortableColumn(oDec.k("cld_server"),12,"50",
              new DangerouslySetHTMLDecor(),"T");

        // The actions column uses the decorator built at the start of this method, which already
        // holds lProps, oU, oC and the queue parameters.
        T.addSortableColumn(oDec.k(stPrefix+"nbsp"),5,"50",
                dcA,"T");

        // colori
        T.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");

        return T;
    }

    // ########################################################################################
    // # Tabella per visualizzare gli agenti LOGGATI
    // ########################################################################################

    private SmartTable computeAgentsLoggedIn() {

        initRT();

        // The expected-queues map may be null here when the check is turned off. The last
        // argument, 1, is the agent-name column, and the icon path is built from stWebHere.
        agentQueueNamesDecor agQ=new agentQueueNamesDecor(oC.getLt("DATI_code"),
                "<img src='" + stWebHere + "/img/icons_silk/database.png' width=16 height=16>",
                codeAttesePerAgente,
                "rt_agentQueueNamesDecor_loggedin",
                1)  ;   // colonna dove ho il nome dell'agente

        // Uses the extended callback table. By the labels of the raw agents export, column 21 is
        // the time in the current status, 6 the current pause timestamp, and 11 the server id.
        LTable lt=oC.getLt("REALTIME_callbackAgents_extended");     // uso lt EXTENDED

        T=new SmartTable("x",lt);
        T.setDecoder(oDec);

        T.addSortableColumn(oDec.k("rt_nbsp"),1,"20",
                new agentStatusDecor(oC.getLt("REALTIME_calls")),"T");

        // Time since entering the current status, counted up to now, with a zero shown as a dash.
        T.addSortableColumn(oDec.k("rt_since"), 21, "50", new secondDecor().tillNow().markZeroValuesWith("-"), "T");

        // Column 1 is read by several decorators here: status icon, hold music, agent name and
        // actions.
        T.addSortableColumn(oDec.k("rt_nbsp"),1,"20",
                new mohAgentDecor(oC.getLt("REALTIME_calls"),19),"T");

        T.addSortableColumn(oDec.k("rt_agent_nbsp"),1,"200",
                new agentiDecor(oC.getLt("DATI_agenti")),"T");

        T.addSortableColumn(oDec.k("rt_last_logon_nbsp"),2,"100",
                new oraTimestampDecor(),"T");

        T.addSortableColumn(oDec.k("rt_visitor_queues"),0,"100",
                agQ,"T");

        T.addSortableColumn(oDec.k("rt_extension_nbsp"),3,"100",
                new DangerouslySetHTMLDecor(),"T");

        // on pause è secco: va TRANNE QUANDO HO UNO speciale parametro
        T.addSortableColumn(oDec.k("rt_on_pause_nbsp"),6,"150",
            new pauseDecor(oC.getLt("DATI_pause_codes"), oC.defined("CODA_rt_absolutePauses") ),"T");

        // quando and in pausa, il tempo e' racc da qui.
        if( lProps.getB("realtime.relativePauseTimes",false) ) {
            // The paused-for timer on column 7 is added only when realtime.relativePauseTimes is
            // true, so the number of columns depends on configuration.
            T.addSortableColumn(oDec.k("rt_paused_for"), 7, "50", new redSecondDecor().tillNow().markZeroValuesWith("-"), "T");
        }

        T.addSortableColumn(oDec.k("cld_server"),11,"50",
                new DangerouslySetHTMLDecor(),"T");

        // Queue of the agent's last call, from column 13.
        T.addSortableColumn(oDec.k("rt_onqueue"),13,"100",
            new queueNamesDecor(oC.getLt("DATI_code"),oC.getS("CODA_input"),oC.getS("CODA_queuesIn"),ltDatiCallTags,ltDatiSkills)
                , "T");

        T.addSortableColumn(oDec.k("rt_lstcall_caller"),14,"50",
                new SafeHtmlDecor(),"T");   //  safehtml

        T.addSortableColumn(oDec.k("rt_lastcall"),15,"50",
                new oraShortDecor()
                ,"T");

        // IVR time, wait length and call length of the last call come from columns 18, 16 and 17,
        // and each shows a zero as a dash.
        T.addSortableColumn(oDec.k("lstcall_ivr"),18,"50",
                new secondDecor().markZeroValuesWith("-")
                ,"T");

        T.addSortableColumn(oDec.k("lstcall_waitlen"),16,"50",
                new secondDecor().markZeroValuesWith("-")
                ,"T");

        T.addSortableColumn(oDec.k("lstcall_calllen"),17,"50",
                new secondDecor().markZeroValuesWith("-")
                ,"T");

        // Agent actions get the agent lookup plus columns 3, 0 and 11, which the raw export labels
        // extension, queue and server id.
        agentActionsDecor dcA=new agentActionsDecor().init(lProps,oU,oC.getLt("DATI_agenti"),3,0,11);
        T.addSortableColumn(oDec.k("rt_nbsp"),1,"30",
                dcA,"T");

        // cell alla RP
        if( oU.hasKey("QUEUE_AN") && oU.hasKey("AGREP")) {

            // Link to the agent report, added only when the user holds both QUEUE_AN and AGREP. It
            // carries queue info from column 13, is checked against an empty column 15, takes the
            // agent from column 1, and copies the current filters and the realtime date range into
            // the report's CODA_ parameters.
            T.addSortableColumn(oDec.k("rt_nbsp"),-1,"50",
                    new RealtimeToReportDecor(
                            new HtmlGeneratorEx(oC,oDec)).addQueueListInfo(oC.getLt("DATI_code"),13, oC.getS("CODA_input")).enableCheckByColumnValue(15,"") // solo se vuoto
                    .filterByColumn("CODA_F_agenteFiltro",1)
                    .filterByValue("CODA_input",  oC.getS("CODA_input"))
                    .filterByValue("CODA_dtInizio",  oC.getS("REALTIME_dateFrom"))
                    .filterByValue("CODA_dtFine",oC.getS("REALTIME_dateTo"))
                    .filterByValue("CODA_qmreport",oC.getS("CODA_qmreport"))
                    .filterByValue("CODA_F_supervision",oC.getS("CODA_F_supervision"))
                    .filterByValue("CODA_F_idLocation",oC.getS("REALTIME_F_idLocation"))
                    .filterByValue("CODA_F_idAgentGroup",oC.getS("CODA_F_idAgentGroup")),"T");
        }

        // colori
        T.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");

        // metto il momento della generazione in una costante (chiamato NOW)
        String stNow=""+Calendar.getInstance().getTimeInMillis();
        // Records the build time in milliseconds, as a string, under REALTIME_NOW in oC. It is
        // written after the columns are set up, so the value is the time of the most recent
        // logged-in agents table.
        oC.putS("REALTIME_NOW",stNow);

        return T;
    }


    // ########################################################################################
    // # Chiamate processate con successo - VISITOR
    // ########################################################################################

    private SmartTable computeVisitorsCallsProcessed() {

        initRT();

        // Visitor view of calls: its rows are REALTIME_calls after filtraChiamateNonInCorso has
        // filtered them.
        T=new SmartTable("x",
                logCodeLib.filtraChiamateNonInCorso(oC.getLt("REALTIME_calls")));
        T.setDecoder(oDec);

        T.addSortableColumn(oDec.k("rt_visitor_nbsp"),0,"20",
                new inOutBoundDecorRealtime(ltParametriCoda),"T");

        T.addSortableColumn(oDec.k("rt_visitor_queue_nbsp"),0,"100",
                new queueNamesDecor(oC.getLt("DATI_code"),oC.getS("CODA_input"),oC.getS("CODA_queuesIn"),ltDatiCallTags,ltDatiSkills)
                , "T");

        T.addSortableColumn(oDec.k("rt_visitor_caller_id_nbsp"),6,"120",
                new SafeHtmlDecor()     // caratteri html safe
                ,"T");

        // Waiting time with no thresholds and the flag true, reading column 3 with index 2, as in
        // the calls-being-processed table.
        T.addSortableColumn(oDec.k("rt_visitor_waiting_nbsp"),3,"100",
                new diffSecDecor(stControlSysClock,"","",true,2)
                ,"T");

        T.addSortableColumn(oDec.k("rt_visitor_duration_nbsp"),3,"70",
                new answerDecor(stControlSysClock,"","")
                ,"T");

        T.addSortableColumn(oDec.k("rt_visitor_agent_nbsp"),5,"150",
                new agentiDecor(oC.getLt("DATI_agenti"))
                ,"T");

        // Column 5 is read three times here, for agent name, terminal and monitoring icons.
        T.addSortableColumn(oDec.k("rt_visitor_ext_nbsp"),5,"50",
                new terminalDecor(oC.getLt("DATI_agenti"))
                ,"T");


        // The icons depend on the user's MON_VNC, MON_AUDIO and MON_IM keys, which are read once
        // when the table is built.
        T.addSortableColumn(oDec.k("rt_visitor_nbsp"),5,"50",
                new iconsDecor(oC.getLt("DATI_agenti"),true, oU.hasKey("MON_VNC"),oU.hasKey("MON_AUDIO"),ltParametriCoda,
                                0, false, false, oU.hasKey("MON_IM")),"T");

        return T;

    }

    // ########################################################################################
    // # Chiamate processate con successo oggi - VISITOR
    // ########################################################################################

    private SmartTable computeVisitorsTodaysOk() {

        initRT();

        // Summary of today's successful calls, with plain columns, no sorting and no alarm
        // colours.
        T=new SmartTable("x",oC.getLt("REALTIME_sintesi_ok"));
        T.setDecoder(oDec);

        T.addColumn(oDec.k("rt_visitor_queue"),5,"250",
                new DangerouslySetHTMLDecor());


        T.addColumn(oDec.k("rt_visitor_n_calls"),2,"100",
                new DangerouslySetHTMLDecor());

        // Both averages take 2 as their argument, the same index as the call-count column beside
        // them.
        T.addColumn(oDec.k("rt_visitor_avg_wait"),3,"100",
                new avgSecDecor(2));

        T.addColumn(oDec.k("rt_visitor_avg_talk"),4,"100",
                new avgSecDecor(2));

        return T;

    }

    // ########################################################################################
    // # Chiamate non processate con successo oggi - VISITOR
    // ########################################################################################

    private SmartTable computeVisitorsTodaysKo() {

        initRT();

        // Same layout as the successful summary, but over REALTIME_sintesi_ko and without the
        // talk-time column.
        T=new SmartTable("x",oC.getLt("REALTIME_sintesi_ko"));
        T.setDecoder(oDec);

        T.addColumn(oDec.k("rt_visitor_queue"),5,"250",
                new DangerouslySetHTMLDecor());


        T.addColumn(oDec.k("rt_visitor_n_calls"),2,"100",
                new DangerouslySetHTMLDecor());

        T.addColumn(oDec.k("rt_visitor_avg_wait"),3,"100",
                new avgSecDecor(2));

        return T;

    }

    // ########################################################################################
    // # Nuovi manager real time - agenti con timer + mgr status delle code + mgr status delle chiamate
    // ########################################################################################

    private SmartTable realtimeLiveQueues() {

        initRT();

        FA.getTitledTable(oC,"REALTIME_datiCode");

        // Mostro l'elenco delle code in forma linkata
        T=new SmartTable("x",oC.getLt("MGR_REALTIME_queues"));
        T.setDecoder(oDec);
        // Live queues from MGR_REALTIME_queues: server, direction and queue name, then the counts
        // in columns 3 to 9 passed through as HTML, and the longest wait in column 10 shown as
        // seconds.
        T.addSortableColumn(oDec.k("rt_live_server"),0,"50",
                new DangerouslySetHTMLDecor(),"T");
        T.addSortableColumn(oDec.k("rt_nbsp"),2,"10",
                new inOutBoundDecorRealtime(ltParametriCoda),"T");
        T.addSortableColumn(oDec.k("rt_live_queue"),1,"150",
                new queueNamesDecor(oC.getLt("DATI_code"),oC.getS("CODA_input"),oC.getS("CODA_queuesIn"),ltDatiCallTags,ltDatiSkills)
                , "T");
        T.addSortableColumn(oDec.k("rt_live_total"),3,"70",
                new DangerouslySetHTMLDecor(),"T");
        T.addSortableColumn(oDec.k("rt_live_free"),4,"70",
                new DangerouslySetHTMLDecor(),"T");
        T.addSortableColumn(oDec.k("rt_live_pause"),5,"70",
                new DangerouslySetHTMLDecor(),"T");
        T.addSortableColumn(oDec.k("rt_live_talking"),6,"70",
                new DangerouslySetHTMLDecor(),"T");
        T.addSortableColumn(oDec.k("rt_live_other_queue"),7,"70",
                new DangerouslySetHTMLDecor(),"T");
        T.addSortableColumn(oDec.k("rt_live_logoff"),8,"70",
                new DangerouslySetHTMLDecor(),"T");
        T.addSortableColumn(oDec.k("rt_live_length"),9,"70",
                new DangerouslySetHTMLDecor(),"T");
        T.addSortableColumn(oDec.k("rt_live_max_wait"),10,"70",
                new secondDecor(),"T");


        return T;
    }


    // ########################################################################################
    // # Nuovi manager real time - agenti con timer + mgr status delle code + mgr status delle chiamate
    // ########################################################################################

    private SmartTable realtimeLiveCalls() {
        
        initRT();

        FA.getTitledTable(oC,"REALTIME_datiCode");

        // Live calls from MGR_REALTIME_calls. Its column indices differ from REALTIME_calls; for
        // example, the queue is column 9 and the caller is column 1.
        T=new SmartTable("x",oC.getLt("MGR_REALTIME_calls"));
        T.setDecoder(oDec);

        T.addSortableColumn(oDec.k("rt_live_server"),0,"50",
             new DangerouslySetHTMLDecor(),"T");

        T.addSortableColumn(oDec.k("rt_nbsp"),6,"10",
                new inOutBoundDecorRealtime(ltParametriCoda),"T");

        T.addSortableColumn(oDec.k("rt_live_queue"),9,"150",
                new queueNamesDecor(oC.getLt("DATI_code"),oC.getS("CODA_input"),oC.getS("CODA_queuesIn"),ltDatiCallTags,ltDatiSkills)
                , "T");
        
        T.addSortableColumn(oDec.k("rt_live_callerid"),1,"100",
                new SafeHtmlDecor() // SAFEhtml
                , "T");
        
        // Wait and talk are plain second values, without the alarm thresholds used in the
        // calls-being-processed table.
        T.addSortableColumn(oDec.k("rt_live_wait"),2,"50",
                new secondDecor(),"T");
        T.addSortableColumn(oDec.k("rt_live_talk"),3,"50",
                new secondDecor(),"T");
        T.addSortableColumn(oDec.k("rt_live_queue_pos"),4,"50",
                new DangerouslySetHTMLDecor(),"T");
        T.addSortableColumn(oDec.k("rt_live_agent"),5,"150",
                new agentiDecor(oC.getLt("DATI_agenti")),"T");
        T.addSortableColumn(oDec.k("rt_live_entered"),7,"100",
                new oraTimestampDecor(),"T");
        T.addSortableColumn(oDec.k("rt_live_status"),10,"100",
                new DangerouslySetHTMLDecor(),"T");        

        return T;
    }

    // ########################################################################################
    // # Nuovi manager real time - agenti con timer + mgr status delle code + mgr status delle chiamate
    // ########################################################################################

    private SmartTable realtimeLiveAgents() {

        initRT();

        // Live agents from MGR_REALTIME_agents. The queue list in column 4 goes through
        // SafeHtmlDecor, while the status is passed through as HTML.
        T=new SmartTable("x",oC.getLt("MGR_REALTIME_agents"));
        T.setDecoder(oDec);

        T.addSortableColumn(oDec.k("rt_live_server"),0,"50",
                new DangerouslySetHTMLDecor(),"T");

        T.addSortableColumn(oDec.k("rt_live_agent"),1,"150",
                new agentiDecor(oC.getLt("DATI_agenti")),"T");

        T.addSortableColumn(oDec.k("rt_live_status"),2,"50",  
                new DangerouslySetHTMLDecor(),"T");

        T.addSortableColumn(oDec.k("rt_live_logon"),6,"50",
                new oraShortDecor(),"T");

        T.addSortableColumn(oDec.k("rt_live_queues"),4,"350",
                new SafeHtmlDecor() // SAFEhtml
                , "T");

        return T;
    }

    // ########################################################################################
    // # info sul server
    // ########################################################################################

    private SmartTable realtimeLiveServerStats() {
        // Server stats use no queue lookups, so initRT is not called. The table has three plain
        // columns: server, status and time in milliseconds.
        T=new SmartTable("x",oC.getLt("MGR_REALTIME_servers"));
        T.setDecoder(oDec);
        T.addColumn(oDec.k("rt_live_server"),0,"50",
                new DangerouslySetHTMLDecor());
        T.addColumn(oDec.k("rt_live_status"),1,"70",
                new DangerouslySetHTMLDecor());
        T.addColumn(oDec.k("rt_live_time_ms"),2,"100",
                new DangerouslySetHTMLDecor());
        return T;
    }


    // ########################################################################################
    // # dati raw per RT agents
    // ########################################################################################

    private SmartTable rtAgentsRaw() {
        // Raw export of the extended callback agents table. Labels are fixed codes rather than
        // oDec keys, and every cell except the pause list uses DangerouslySetHTMLDecor. Columns 7,
        // 12 and 19 are not exported.
        LTable lt=oC.getLt("REALTIME_callbackAgents_extended");     // uso lt EXTENDED
        T=new SmartTable("T_callbackAgents",lt);
        T.setDecoder(oDec);
        T.addColumn("ACB_queue",0,"100",new DangerouslySetHTMLDecor());
        T.addColumn("ACB_agent",1,"100",new DangerouslySetHTMLDecor());
        T.addColumn("ACB_logon",2,"100",new DangerouslySetHTMLDecor());
        T.addColumn("ACB_extension",3,"100",new DangerouslySetHTMLDecor());
        T.addColumn("ACB_onPause",4,"100",new DangerouslySetHTMLDecor());
        T.addColumn("ACB_curPauseCode",5,"100",new DangerouslySetHTMLDecor());
        T.addColumn("ACB_curPauseTst",6,"100",new DangerouslySetHTMLDecor());
        T.addColumn("ACB_pausetime",8,"100",new DangerouslySetHTMLDecor());
        T.addColumn("ACB_pausesess",9,"100",new DangerouslySetHTMLDecor());
        // The pause list column goes through JsonPauseListDecor instead.
        T.addColumn("ACB_obPauseList",10,"100",new JsonPauseListDecor());
        T.addColumn("ACB_serverId",11,"100",new DangerouslySetHTMLDecor());
        T.addColumn("ACB_lstCallQueue",13,"100",new DangerouslySetHTMLDecor());
        T.addColumn("ACB_lstCallCaller",14,"50",new DangerouslySetHTMLDecor());
        T.addColumn("ACB_lstCallTst",15,"50",new DangerouslySetHTMLDecor());

        T.addColumn("ACB_lstCallivr",18,"50",new DangerouslySetHTMLDecor());
        T.addColumn("ACB_lstCallWaitLen",16,"50",new DangerouslySetHTMLDecor());
        T.addColumn("ACB_lstCallLen",17,"50",new DangerouslySetHTMLDecor());
        // Columns 20 and 21 hold the free-since timestamp and the in-current-status-since
        // timestamp.
        T.addColumn("ACB_freeSincePauOrCallTst",20,"50",new DangerouslySetHTMLDecor());
        // per vedere da quando siamo nello stesso stato
        T.addColumn("ACB_inCurrStatusSinceTst",21,"50",new DangerouslySetHTMLDecor());


        return T;
    }

    // ########################################################################################
    // # Ritorno dati RAW - simile a callbackAgents ma usato in altro modo
    // ########################################################################################

    private SmartTable rtCallsRaw() {

        // Raw export of REALTIME_calls covering columns 0 to 24 in order, under fixed labels and
        // the table id T_agents.
        LTable lt=oC.getLt("REALTIME_calls");
        T=new SmartTable("T_agents",lt);
        T.setDecoder(oDec);
        T.addColumn("RT_queue",0,"100",new DangerouslySetHTMLDecor());
        T.addColumn("RT_callId",1,"100",new DangerouslySetHTMLDecor());
        T.addColumn("RT_entered",2,"100",new DangerouslySetHTMLDecor());
        T.addColumn("RT_answered",3,"100",new DangerouslySetHTMLDecor());
        T.addColumn("RT_status",4,"100",new DangerouslySetHTMLDecor());
        T.addColumn("RT_agent",5,"100",new DangerouslySetHTMLDecor());
        T.addColumn("RT_caller",6,"100",new DangerouslySetHTMLDecor());
        T.addColumn("RT_attm_term",7,"100",new DangerouslySetHTMLDecor());
        T.addColumn("RT_attm_time",8,"100",new DangerouslySetHTMLDecor());
        T.addColumn("RT_attempts",9,"100",new DangerouslySetHTMLDecor());
        T.addColumn("RT_url",10,"100",new DangerouslySetHTMLDecor());
        T.addColumn("RT_stcode",11,"100",new DangerouslySetHTMLDecor());
        T.addColumn("RT_serverId",12,"100",new DangerouslySetHTMLDecor());

        // last attempt
        T.addColumn("RT_lastAtt",13,"100",new DangerouslySetHTMLDecor());

        // flags
        T.addColumn("RT_haveAtt",14,"100",new DangerouslySetHTMLDecor());
        T.addColumn("RT_attAA",15,"100",new DangerouslySetHTMLDecor());
        T.addColumn("RT_bridged",16,"100",new DangerouslySetHTMLDecor());

        // MOH Events
        T.addColumn("RT_mohEvts",17,"100",new DangerouslySetHTMLDecor());
        T.addColumn("RT_mohDur",18,"100",new DangerouslySetHTMLDecor());
        T.addColumn("RT_mohSince",19,"100",new DangerouslySetHTMLDecor());

        // DNIS
        T.addColumn("RT_dnis",20,"100",new DangerouslySetHTMLDecor());

        // Original Position in Queue
        T.addColumn("RT_oPos",21,"100",new DangerouslySetHTMLDecor());

        // ivr time
        T.addColumn("RT_ivr",22,"100",new DangerouslySetHTMLDecor());
        T.addColumn("RT_tstStart",23,"100",new DangerouslySetHTMLDecor());
        T.addColumn("RT_ivrTime",24,"100",new DangerouslySetHTMLDecor());

        return T;
    }

    // ########################################################################################
    // # Viste ragnatelose
    // ########################################################################################

    private SmartTable rtAggregatedByQueue() {

        initRT();

        // Aggregated rows per queue from REALTIME_aggByQueue. Both averages get 17, the index also
        // used for the taken column. FloatDecor gets 1 for the per-hour columns and 2 for
        // conversions and SLA.
        LTable lt = oC.getLt("REALTIME_aggByQueue");
        T = new SmartTable("RtAggrByQueueView", lt);
        T.setDecoder(oDec);
        T.addSortableColumn(oDec.k("rt_nbsp"), 0, "20",
               new inOutBoundDecorRealtime(ltParametriCoda), "T");
        T.addSortableColumn(oDec.k("rt_rep_queue"), 0, "300",
                new queueNamesDecor(oC.getLt("DATI_code"), oC.getS("CODA_input"), oC.getS("CODA_queuesIn"),ltDatiCallTags,ltDatiSkills),
                "T");
        T.addSortableColumn(oDec.k("rt_rep_pausetimes"), 10, "50", new secondDecor(), "T");

        T.addSortableColumn(oDec.k("rt_rep_offered"), 19, "50", new rightAlignNumberDecor(), "T");
        T.addSortableColumn(oDec.k("rt_rep_taken"), 17, "50", new rightAlignNumberDecor(), "T");
        T.addSortableColumn(oDec.k("rt_rep_lost_attempts"), 26, "50", new rightAlignNumberDecor(), "T");
        T.addSortableColumn(oDec.k("rt_rep_avgWait"), 1, "50", new avgSecDecor(17), "T");
        T.addSortableColumn(oDec.k("rt_rep_avg_Talk"), 2, "50", new avgSecDecor(17), "T");

        T.addSortableColumn(oDec.k("rt_rep_sales"), 11, "50", new rightAlignNumberDecor(), "T");
        T.addSortableColumn(oDec.k("rt_rep_salesph"), 12, "50", new FloatDecor(1), "T");

        T.addSortableColumn(oDec.k("rt_rep_qcont"), 13, "50", new rightAlignNumberDecor(), "T");
        T.addSortableColumn(oDec.k("rt_rep_qcontph"), 14, "50", new FloatDecor(1), "T");

        T.addSortableColumn(oDec.k("rt_rep_cont"), 15, "50", new rightAlignNumberDecor(), "T");
        T.addSortableColumn(oDec.k("rt_rep_contph"), 16, "50", new FloatDecor(1), "T");

        T.addSortableColumn(oDec.k("rt_rep_conversions"), 21, "50", new FloatDecor(2), "T");
        T.addSortableColumn(oDec.k("rt_rep_qualconversions"), 22, "50", new FloatDecor(2), "T");

        T.addSortableColumn(oDec.k("rt_rep_sla"), 27, "50", new FloatDecor(2), "T");

        T.addSortableColumn(oDec.k("rt_rep_callgoalfeatures"), 23, "50", new rightAlignNumberDecor(), "T");
        T.addSortableColumn(oDec.k("rt_rep_callfeatures"), 24, "50", new rightAlignNumberDecor(), "T");

        if (oU.hasKey("QUEUE_AN")) {
            // Report link, added only with QUEUE_AN. It takes both the atomic queue filter and
            // CODA_input from the row's column 0, and it is built with enableCheckByQueue.
            T.addSortableColumn(oDec.k("rt_nbsp"), -1, "50",
                    new RealtimeToReportDecor(
                            new HtmlGeneratorEx(oC, oDec)).addQueueListInfo(oC.getLt("DATI_code"), 0, oC.getS("CODA_input")).enableCheckByQueue()
                            .filterByColumn("CODA_F_atomicQueueFilter",0)
                            .filterByColumn("CODA_input",0)
                            .filterByValue("CODA_dtInizio", oC.getS("REALTIME_dateFrom"))
                            .filterByValue("CODA_dtFine", oC.getS("REALTIME_dateTo"))
                            .filterByValue("CODA_qmreport",oC.getS("CODA_qmreport"))
                            .filterByValue("CODA_F_supervision",oC.getS("CODA_F_supervision"))
                            .filterByValue("CODA_F_idLocation",oC.getS("REALTIME_F_idLocation"))
                            .filterByValue("CODA_F_idAgentGroup",oC.getS("CODA_F_idAgentGroup")), "T");
        }

        T.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");

        return T;
    }


    private SmartTable rtAggregatedByTag() {

        initRT();

        // Same metrics as the queue view but grouped by call tag, keyed on column 0 through
        // CallTagDecor. This view has no SLA column and no direction column.
        LTable lt = oC.getLt("REALTIME_aggByTag");
        T = new SmartTable("RtAggrByTagView", lt);
        T.setDecoder(oDec);
        T.addSortableColumn(oDec.k("rt_rep_calltag"), 0, "300",
                new CallTagDecor(oC.getLt("DATI_call_tags")),
                "T");
        T.addSortableColumn(oDec.k("rt_rep_pausetimes"), 10, "50", new secondDecor(), "T");

        T.addSortableColumn(oDec.k("rt_rep_offered"), 19, "50", new rightAlignNumberDecor(), "T");
        T.addSortableColumn(oDec.k("rt_rep_taken"), 17, "50", new rightAlignNumberDecor(), "T");
        T.addSortableColumn(oDec.k("rt_rep_lost_attempts"), 26, "50", new rightAlignNumberDecor(), "T");
        T.addSortableColumn(oDec.k("rt_rep_avgWait"), 1, "50", new avgSecDecor(17), "T");
        T.addSortableColumn(oDec.k("rt_rep_avg_Talk"), 2, "50", new avgSecDecor(17), "T");

        T.addSortableColumn(oDec.k("rt_rep_sales"), 11, "50", new rightAlignNumberDecor(), "T");
        T.addSortableColumn(oDec.k("rt_rep_salesph"), 12, "50", new FloatDecor(1), "T");

        T.addSortableColumn(oDec.k("rt_rep_qcont"), 13, "50", new rightAlignNumberDecor(), "T");
        T.addSortableColumn(oDec.k("rt_rep_qcontph"), 14, "50", new FloatDecor(1), "T");

        T.addSortableColumn(oDec.k("rt_rep_cont"), 15, "50", new rightAlignNumberDecor(), "T");
        T.addSortableColumn(oDec.k("rt_rep_contph"), 16, "50", new FloatDecor(1), "T");

        T.addSortableColumn(oDec.k("rt_rep_conversions"), 21, "50", new FloatDecor(2), "T");
        T.addSortableColumn(oDec.k("rt_rep_qualconversions"), 22, "50", new FloatDecor(2), "T");

        T.addSortableColumn(oDec.k("rt_rep_callgoalfeatures"), 23, "50", new rightAlignNumberDecor(), "T");
        T.addSortableColumn(oDec.k("rt_rep_callfeatures"), 24, "50", new rightAlignNumberDecor(), "T");


        if (oU.hasKey("QUEUE_AN")) {
            // This report link filters by the row's tag in column 0 and keeps CODA_input from the
            // context, and it has no queue check.
            T.addSortableColumn(oDec.k("rt_nbsp"), -1, "50",
                    new RealtimeToReportDecor(
                            new HtmlGeneratorEx(oC, oDec))
                            .filterByColumn("CODA_F_calltags", 0)
                            .filterByValue("CODA_input", oC.getS("CODA_input"))
                            .filterByValue("CODA_dtInizio", oC.getS("REALTIME_dateFrom"))
                            .filterByValue("CODA_dtFine", oC.getS("REALTIME_dateTo"))
                            .filterByValue("CODA_qmreport",oC.getS("CODA_qmreport"))
                            .filterByValue("CODA_F_supervision",oC.getS("CODA_F_supervision"))
                            .filterByValue("CODA_F_idLocation",oC.getS("REALTIME_F_idLocation"))
                            .filterByValue("CODA_F_idAgentGroup",oC.getS("CODA_F_idAgentGroup")),
                     "T");
        }

        T.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");

        return T;
    }


    private SmartTable rtAgentAndOutcomeView() {

            initRT();

            // Per-agent rows from REALTIME_agentandoutcomes. Column 0 feeds the status icon, the
            // agent name and a combined status built from columns 27 to 31 and the pause codes.
            LTable lt = oC.getLt("REALTIME_agentandoutcomes");
            T = new SmartTable("AgentAndOutcomeView", lt);
            T.setDecoder(oDec);
            T.addSortableColumn(oDec.k("rt_nbsp"), 0, "20",
                    new agentStatusDecor(oC.getLt("REALTIME_calls"),28,30),
                    "T");
            T.addSortableColumn(oDec.k("rt_live_agent"), 0, "150",
                    new agentiDecor(oC.getLt("DATI_agenti")),
                    "T");
            T.addSortableColumn(oDec.k("rt_live_status"), 0, "150", new AgentMultipleStatusInfo("rt_lostcalls",27,28,29,30,31,oC.getLt("DATI_pause_codes")), "T");

            T.addSortableColumn(oDec.k("rt_rep_offered"), 19, "50", new rightAlignNumberDecor(), "T");
            T.addSortableColumn(oDec.k("rt_rep_taken"), 17, "50", new rightAlignNumberDecor(), "T");
            // Lost attempts read column 32 here, where the queue and tag views read column 26.
            T.addSortableColumn(oDec.k("rt_rep_lost_attempts"), 32, "50", new rightAlignNumberDecor(), "T");

            // Talk, idle, billable pause and non-billable pause totals in seconds, from columns 2,
            // 3, 7 and 8.
            T.addSortableColumn(oDec.k("rt_rep_Talk"), 2, "50", new secondDecor(), "T");
            T.addSortableColumn(oDec.k("rt_rep_Idle"), 3, "50", new secondDecor(), "T");
            T.addSortableColumn(oDec.k("rt_rep_billpause"), 7, "50", new secondDecor(), "T");
            T.addSortableColumn(oDec.k("rt_rep_nobillpause"), 8, "50", new secondDecor(), "T");

            // Average talk reuses column 2 with 17 passed, as in the other views.
            T.addSortableColumn(oDec.k("rt_rep_avg_Talk"), 2, "50", new avgSecDecor(17), "T");

            T.addSortableColumn(oDec.k("rt_rep_sales"), 11, "50", new rightAlignNumberDecor(), "T");
            T.addSortableColumn(oDec.k("rt_rep_salesph"), 12, "50", new FloatDecor(1), "T");

            T.addSortableColumn(oDec.k("rt_rep_qcont"), 13, "50", new rightAlignNumberDecor(), "T");
            T.addSortableColumn(oDec.k("rt_rep_qcontph"), 14, "50", new FloatDecor(1), "T");

            T.addSortableColumn(oDec.k("rt_rep_cont"), 15, "50", new rightAlignNumberDecor(), "T");
            T.addSortableColumn(oDec.k("rt_rep_contph"), 16, "50", new FloatDecor(1), "T");
            T.addSortableColumn(oDec.k("rt_rep_conversions"), 21, "50", new FloatDecor(2), "T");
            T.addSortableColumn(oDec.k("rt_rep_qualconversions"), 22, "50", new FloatDecor(2), "T");

            T.addSortableColumn(oDec.k("rt_rep_callgoalfeatures"), 23, "50", new rightAlignNumberDecor(), "T");
            T.addSortableColumn(oDec.k("rt_rep_callfeatures"), 24, "50", new rightAlignNumberDecor(), "T");

            // Agent report link, added only with both QUEUE_AN and AGREP. The agent filter comes
            // from column 0, not column 1 as in the logged-in agents table.
            if (oU.hasKey("QUEUE_AN") && oU.hasKey("AGREP")) {
                T.addSortableColumn(oDec.k("rt_nbsp"), -1, "50",
                        new RealtimeToReportDecor(
                                new HtmlGeneratorEx(oC, oDec))
                                .filterByColumn("CODA_F_agenteFiltro", 0)
                                .filterByValue("CODA_dtInizio", oC.getS("REALTIME_dateFrom"))
                                .filterByValue("CODA_dtFine", oC.getS("REALTIME_dateTo"))
                                .filterByValue("CODA_input", oC.getS("CODA_input"))
                                .filterByValue("CODA_qmreport", oC.getS("CODA_qmreport"))
                                .filterByValue("CODA_F_supervision", oC.getS("CODA_F_supervision"))
                                .filterByValue("CODA_F_idLocation", oC.getS("REALTIME_F_idLocation"))
                                .filterByValue("CODA_F_idAgentGroup", oC.getS("CODA_F_idAgentGroup")),
                        "T");
            }

            // Same striped, full-width style as the other sortable tables.
            T.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");

            return T;
        }

}
