/*
 * Builds the data for a realtime call view and stores it in the session's LContext, which serves
 * as both input and output. doRun first seeds display toggles with preset_REALTIME_labels.
 * runRealtimeReport then derives BasicSettings and a time window from context keys and properties,
 * combines agent, short-call and skill filters, and runs a ReportEngine with the CALLS_REALTIME
 * report. The engine's tables become summaries, aggregated views and a header, are gathered in an
 * RtResult and are written back with toContext. Seeding must come first, because
 * createBasicSettings reads REALTIME_use_sql_NOW and REALTIME_toggle_memberagentsonly, which the
 * preset step may create.
 */
package it.garlevan.app.queuemetrics.liveData;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.ReportEngine;
import ch.garlevan.app.queuemetrics.reports.ReportSettings;
import ch.garlevan.app.queuemetrics.reports.filters.Flt;
import ch.garlevan.app.queuemetrics.reports.filters.PF_InfoRecord;
import ch.garlevan.app.queuemetrics.reports.filters.parser.PrintTokenizedFilter;
import ch.garlevan.app.queuemetrics.reports.filters.parser.TokenizedFilter;
import ch.garlevan.app.queuemetrics.reports.rewriters.NumberHidingRewriter;
import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;
import ch.garlevan.app.queuemetrics.reports.settings.LicenseSettings;
import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.AgentSessionInfoCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.LivelloAgenti;
import it.garlevan.app.queuemetrics.caricamento.overlaps.AgentOverlaps;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.TimeFormat;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request processor entry point; the report, settings, engine and label methods are public static
 * and can also be called directly with a context, connection and user already at hand.
 */
public class AnalisiRealtime implements TpfProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger(AnalisiRealtime.class);
    
    /**
     * Reads context, decoder and user from session attributes and properties from the application,
     * then runs the report. In JSON mode (JSON_mode equal to DS, in any case) a TpfException is
     * not thrown: its text goes into JSON_error, so the caller reads the error from the context.
     * Otherwise the exception propagates.
     */
    @Override
    public void doRun(HttpServletRequest request, ServletContext application, Connection conn)
            throws UserException, OptiLockException, TechException {
        
        HttpSession s = request.getSession();
        LContext ctx = (LContext) s.getAttribute( "TPF_CONTESTO" );
        LDecoder dec = (LDecoder) s.getAttribute( "TPF_DECODER" );
        LUser usr    = (LUser) s.getAttribute( "TPF_USER" );
        LProperties props = FA.props(application);
        
        // The context lives in the session and survives between requests, so the error slot is
        // cleared first; without this an earlier request's error would still show after a
        // successful run.
        ctx.putS("JSON_error", "");
        
        boolean json_mode = ctx.getS("JSON_mode").equalsIgnoreCase("DS");
        
        try {
            
            // Must come before the report, since it may create the toggle keys that
            // createBasicSettings reads.
            preset_REALTIME_labels(props, ctx);
            runRealtimeReport(ctx, conn, usr, dec, props);
        
        } catch ( TpfException e ) {
            
            if ( json_mode ) {
                ctx.putS("JSON_error", e.toString());
            } else {
                throw e;
            }
            
        }
        
        
        
    }
    
    /**
     * Same as the full version with no extra filter; null skips the extra filter clause.
     */
    public static void runRealtimeReport( LContext ctx, Connection conn, 
            LUser usr, LDecoder dec, LProperties props ) throws UserException, TechException {
        runRealtimeReport(ctx, conn, usr, dec, props, null);
    }
    
    
    /**
     * Runs one realtime query and publishes its results under REALTIME_, CODA_ and AGAW_ context
     * keys. A non-null extraTokenizedFilter is ANDed with the built-in clauses, so it can only
     * narrow the result.
     */
    public static void runRealtimeReport( LContext ctx, Connection conn, 
            LUser usr, LDecoder dec, LProperties props,
            TokenizedFilter extraTokenizedFilter) throws UserException, TechException {
        
            
                        
            // Prepara i settings di base e i parametri per la query
            boolean mostraCL        = props.getB("liveclock.enable", true);

            int inp     = ctx.getI("CODA_input");
            int location_id = ctx.getI("REALTIME_F_idLocation");
            // Any non-zero value makes setupAndRunRtEngine add the MULTI_STINT rewriter.
            boolean multistint = ctx.getI("CODA_multistint") != 0;
            
            boolean showQueue   = ctx.getI("DATI_showQueueComposition") != 0;
            
            // Only the presence of the key matters, not its value; when present, the raw tables
            // and window bounds are kept in the result.
            boolean keep_ltOk   = ctx.defined("AGAW_keep_ltOk");
            String fltSkills    = ctx.getS("CODA_F_callskills");
            int fltWait         = ctx.getI("CODA_F_shortcall_wait");
            int fltTalk         = ctx.getI("CODA_F_shortcall_talk");
            
            // Tabelle di lookup
            LTable ltQueues     = ctx.getLt("DATI_code");
            LTable close_status = ctx.getLt("DATI_call_status");
            LTable fieldsCL     = ctx.getLt("DATI_call_features");
            LTable pause_codes  = ctx.getLt("DATI_pause_codes");

            // Settings are built before the filter because the filter's first clause comes from
            // settings.agentsAsFilter().
            LicenseSettings license = LicenseSettings.build(ctx);
            QlogParserSettings parser = QlogParserSettings.fromProps(props);                        
            BasicSettings settings = AnalisiRealtime.createBasicSettings(ctx, props, usr, conn);
            
            // All clauses are combined with AND, so each one narrows the calls: the agents chosen
            // by the settings, the short-call wait and talk thresholds, and the call skills.
            TokenizedFilter flt = TokenizedFilter.And();
            flt.add( settings.agentsAsFilter() );
            flt.add( TokenizedFilter.build("CODA_F_shortcall_wait", fltWait  ));
            flt.add( TokenizedFilter.build("CODA_F_shortcall_talk", fltTalk  ));
            flt.add( PF_InfoRecord.toSkill(fltSkills));            
            
            if ( extraTokenizedFilter != null ) {
                flt.add(extraTokenizedFilter);
            }
            
            // Esegui la query dati
            ReportEngine qc = setupAndRunRtEngine(license, parser, settings, flt, multistint, conn, dec, ctx);

            // Salva log
            qc.setSyslog(
                    SysLog.build(usr, null, null),
                    "RT: " + settings.toString());

            // Recupera i risultati singoli
            LTable ltOk     = qc.qlogResult.getTakenCalls();
            // Every table comes from the same engine run, so they share one filter and one time
            // window.
            LTable ltKo     = qc.qlogResult.getLostCalls();
            LTable ltCb     = qc.qlogResult.getAgentsCallBack();
            LTable ltNow    = qc.qlogResult.getRealtime();
            LTable ltAgenti = qc.qlogResult.getAgentSessions();
            LTable ltAttempt = qc.qlogResult.getAgentAttempts();

            // Costruisci il risultato
            RtResult result = new RtResult();
            result.idLocation = location_id;
            // Queue details are loaded from the database for the queue id and the resolved queue
            // list; they also feed the taken and lost call summaries below.
            result.datiCode = AnalisiRealtime_Report.getDettaglioCode(inp,
                    new ArrayList<String>( settings.queues ), 
                    conn);
            // With DATI_showQueueComposition set, the label lists every queue separated by commas;
            // otherwise it shows only the configured queue name. The pipe-joined list in
            // codeIncluse is what the per-queue view receives.
            result.includedCodeName = ( showQueue )
                    ? Str.join(settings.queues, ", ")
                    : settings.queue_name;
            result.codeIncluse = Str.join(settings.queues, "|");
            result.callbackAgents = ltCb;
            result.calls = ltNow;
            result.dataOra = U.gtDataOdierna( "HH:mm:ss");
            // The bounds come from the settings' Unix timestamps, so they reflect the lookback,
            // database time or fixed far-future end chosen in createBasicSettings.
            result.dateFrom = U.fromUnixTimestamp(settings.fromTimestamp, TimeFormat.DATA_MYSQL);
            result.dateTo = U.fromUnixTimestamp(settings.toTimestamp, TimeFormat.DATA_MYSQL);
            result.mostraLiveClockSuRT = mostraCL;
    
            // Taken calls are summarized against the queue details, then split into inbound,
            // outbound and unknown rows labelled from the decoder; lost calls get the same
            // treatment below.
            result.sintesiOk = AnalisiRealtime_Report.sintesiInboundOutbound(
                    AnalisiRealtime_Report.calcolaSintesiOk(qc.qlogResult.getTakenCalls(), result.datiCode),
                    dec.k("rt_visitor_tot_calls"),
                    dec.k("rt_inbound"),
                    dec.k("rt_outbound"),
                    dec.k("rt_unknown"));
            
            result.sintesiKo = AnalisiRealtime_Report.sintesiInboundOutbound(
                    AnalisiRealtime_Report.calcolaSintesiKo(qc.qlogResult.getLostCalls(), result.datiCode),
                    dec.k("rt_visitor_tot_lost_calls"),
                    dec.k("rt_inbound"),
                    dec.k("rt_outbound"),
                    dec.k("rt_unknown"));
            
            // Combines taken calls, callback agents and live calls into the extended callback
            // agent table.
            result.callbackAgentsExtended = 
                AnalisiRealtime_Report.agentsCallbackExtendedInfo(ltOk, ltCb, ltNow);
    
            // Fills aggByQueue, aggByTag and agentandoutcomes on result directly instead of
            // returning values.
            addAggregatedReports(
                ltOk, 
                ltKo, ltAgenti, ltCb, 
                result.codeIncluse, result,
                pause_codes, ltQueues, close_status, fieldsCL);

            // Conserva le tabelle grezze se richiesto
            if ( keep_ltOk ) {
                // Unless keep_ltOk is set these stay null and the AGAW bounds stay -1. toContext
                // then writes no CODA_ltOK, CODA_ltKO or CODA_ltAgenti table and writes -1 for
                // both AGAW keys.
                result.ltOk     = ltOk;
                result.ltKo     = ltKo;
                result.ltAgenti = ltAgenti;
                result.ltAgentAtt = ltAttempt;
                result.agawDataDa = settings.fromTimestamp;
                // Takes the later of the settings' end and the value of U.toUnixTimestamp(), so
                // the kept end is never earlier than that value.
                result.agawDataA  = Math.max(settings.toTimestamp, U.toUnixTimestamp());
            } 

            // The header's filter text is printed as HTML from the engine's filter field.
            result.realtimeReportHeader = createReportHeader(dec, result.includedCodeName, qc.filter);
            
            
            // Mette tutto nel Contesto e chiude
            result.toContext(ctx);

    }
    
    /** Crea i Basic Settings a partire dal contesto e dalle properties */
    public static BasicSettings createBasicSettings(
            LContext ctx, LProperties props, LUser usr, Connection conn) 
            throws TechException, UserException {
        // Default "0" starts the window at midnight; a value such as "s3" starts it a number of
        // hours back, as getDataInizialeRealtime shows.
        String limitTime        = props.getS("realtime.startHour", "0");
        boolean onlyLocations   = props.getB("realtime.assignedLocationsOnly", false);
        boolean mostraCL        = props.getB("liveclock.enable", true);

        String file = ctx.getS("CODA_file");
        int inp     = ctx.getI("CODA_input");
        
        String mainQueues   = ctx.getS("CODA_queuesIn");
        int location_id = ctx.getI("REALTIME_F_idLocation");
        int ag_grp = ctx.getI("CODA_F_idAgentGroup");
        int lookback = ctx.getI("AGAW_lookback");
        String agenteFiltro = ctx.getS("CODA_F_agenteFiltro");

        // Normalized to 0 or 1; any value other than 1 counts as off.
        int use_sql_now = ctx.getI("REALTIME_use_sql_NOW") == 1 ? 1 : 0;
        
        boolean members_only = ctx.getI("REALTIME_toggle_memberagentsonly") == 1;
        // Any non-zero value turns supervision on, and the user's numeric id then becomes a filter
        // below.
        int supervision = ctx.getI("CODA_F_supervision") != 0 ? 1 : 0;
        
        int splitSubqueues  = ctx.getI("CODA_multistint") != 0 ? 1 : 0;
        
        boolean showQueue   = ctx.getI("DATI_showQueueComposition") != 0;
        
        boolean keep_ltOk   = ctx.defined("AGAW_keep_ltOk");
        String fltSkills    = ctx.getS("CODA_F_callskills");
        int fltWait         = ctx.getI("CODA_F_shortcall_wait");
        int fltTalk         = ctx.getI("CODA_F_shortcall_talk");
        int fltAtts         = ctx.getI("CODA_F_shortcall_attempt");
                
        // Tabelle di lookup
        LTable ltLocations  = ctx.getLt("DATI_locations_selectable");
        LTable ltAgenti     = ctx.getLt("DATI_agenti");
        LTable ltQueues     = ctx.getLt("DATI_code");
        LTable close_status = ctx.getLt("DATI_call_status");
        LTable fieldsCL     = ctx.getLt("DATI_call_features");
        LTable pause_codes  = ctx.getLt("DATI_pause_codes");
        LTable ltAlias      = ctx.getLt("DATI_aliases");
      
        // Restringe alle sole location assegnate
        if (onlyLocations) {
            // May replace a zero location id, and throws if no selectable location exists.
            location_id = setForcedLocation(location_id, ltLocations);
        }
        
        // Aggiungi il dato che serve per una supervision
        int fltIdUser = supervision != 0 ? usr.getNumericUserId() : 0;
        
        // Intervallo di date del realtime
        Date dateTo;
        Date dateFrom;
        // There are three windows. A positive lookback gives the last lookback minutes up to the
        // database clock, and it wins over use_sql_now. use_sql_now gives the start hour up to the
        // database clock. Otherwise the window runs from the start hour to a fixed far-future
        // date. Example: lookback 30 with database time 10:00 gives 09:30 to 10:00.
        if (lookback > 0) {
            dateTo = getDateFromDatabase(conn);
            dateFrom = U.addUnits(dateTo, GregorianCalendar.MINUTE, -lookback);
        } else if (use_sql_now != 0) {
            dateFrom = getDataInizialeRealtime(limitTime);
            dateTo = getDateFromDatabase(conn);
        } else {
            dateFrom = getDataInizialeRealtime(limitTime);
            dateTo = FA.dtBuild(2035, 1, 1, 1, 1, 1);
        }
        
        // Resolves the queue list from the queue id or the queue definition string; each with*
        // call then adds the agent, membership, location, supervising user, agent group and date
        // constraints.
        BasicSettings settings = BasicSettings.fromQueueIdOrDefinition(usr, conn, inp, mainQueues, ltQueues);
        settings.setQlogUrl(file).withAgentFilter(agenteFiltro).withKnownMembersOnly(members_only)
                .withLocation(conn, location_id).withSupervision(conn, fltIdUser)
                .withAgentGroup(ltAgenti, ag_grp).withDateFrom(dateFrom).withDateTo(dateTo);
        settings.ltDatiAgenti = ltAgenti;
        settings.ltAliases = ltAlias;
        
        // A negative attempt threshold leaves the settings' own rewrite_short_attempts untouched;
        // zero or more overrides it.
        if ( fltAtts >= 0 ) {
            settings.rewrite_short_attempts = fltAtts;
        }
      
        // The number-hiding policy depends on both the user and the properties.
        settings.hide_numbers = NumberHidingRewriter.selectPolicyIfEnabled(usr, props);      
        
        settings.decode_known_numbers = Props.defaultDecodeKnownNumbers(props);
        
        return settings;
    }
    
    /**
     * Same settings as createBasicSettings, with the queues and queue name cleared afterwards. The
     * empty set is the immutable Collections.emptySet, so later code must replace settings.queues
     * rather than add to it.
     */
    public static BasicSettings createBasicSettingsForQAP(
            LContext ctx, LProperties props, LUser usr, Connection conn) 
            throws TechException, UserException {
        BasicSettings settings = AnalisiRealtime.createBasicSettings(ctx, props, usr, conn);                
        // Svuota l'elenco delle code e il nome della coda
        settings.queues = Collections.emptySet();        
        settings.queue_name = "";        
        return settings ;
    }
            
    
    
    /**
     * Collects everything one realtime run produces. Fields hold empty strings, true for the clock
     * flag, null tables and -1 bounds until runRealtimeReport fills them.
     */
    public static class RtResult {
        int idLocation                  = 0;
        LTitledTable datiCode           = null;
        String includedCodeName         = "";
        String codeIncluse              = "";
        LTable callbackAgents           = null;
        LTable calls                    = null;
        String dataOra                  = "";
        boolean mostraLiveClockSuRT     = true;
        LTable sintesiOk                = null;
        LTable sintesiKo                = null;
        LTable callbackAgentsExtended   = null;
        LTable aggByQueue               = null;
        LTable aggByTag                 = null;
        LTable agentandoutcomes         = null;
        String dateFrom                 = "";
        String dateTo                   = "";
        LTable ltOk                     = null;
        LTable ltKo                     = null;
        LTable ltAgenti                 = null;
        LTable ltAgentAtt               = null;
        int agawDataDa                  = -1;
        int agawDataA                   = -1;
        LTable realtimeReportHeader      = null;
        
        /**
         * Strings and ints are always written, so they overwrite earlier values. Tables go through
         * putNonNull and are written only when set, leaving any earlier value under that key when
         * null. CODA_ltAgentAtt is the exception and is put directly.
         */
        public void toContext(LContext ctx) {
            ctx.putI("REALTIME_F_idLocation",           idLocation);
            putNonNull(ctx, "REALTIME_datiCode",              datiCode);
            ctx.putS("REALTIME_includedCodeName",       includedCodeName);
            ctx.putS("REALTIME_codeIncluse",            codeIncluse);
            putNonNull(ctx, "REALTIME_callbackAgents",        callbackAgents);
            putNonNull(ctx, "REALTIME_calls",                 calls);
            ctx.putS("REALTIME_dataOra",                dataOra);
            // Stored as the text true or false rather than as a number.
            ctx.putS("REALTIME_liveClockEnabled",       mostraLiveClockSuRT ? "true" : "false");
            putNonNull(ctx, "REALTIME_sintesi_ok",            sintesiOk);
            putNonNull(ctx, "REALTIME_sintesi_ko",            sintesiKo);
            putNonNull(ctx, "REALTIME_callbackAgents_extended", callbackAgentsExtended);
            putNonNull(ctx, "REALTIME_aggByQueue",            aggByQueue);
            putNonNull(ctx, "REALTIME_aggByTag",              aggByTag);
            putNonNull(ctx, "REALTIME_agentandoutcomes",      agentandoutcomes);
            
            ctx.putS("REALTIME_dateFrom",               dateFrom);
            ctx.putS("REALTIME_dateTo",                 dateTo);
            putNonNull(ctx, "CODA_ltOK",                      ltOk);
            putNonNull(ctx, "CODA_ltKO",                      ltKo);
            putNonNull(ctx, "CODA_ltAgenti",                  ltAgenti);
            ctx.putLt(      "CODA_ltAgentAtt",                  ltAgentAtt);
            ctx.putI(       "AGAW_dataDa",                  agawDataDa);
            ctx.putI(       "AGAW_dataA",                   agawDataA);    
            putNonNull(ctx, "REALTIME_reportHeader",          realtimeReportHeader);
        }
        
        private static void putNonNull(LContext ctx, String name, LTable lt) {
            if ( lt != null ) {
                ctx.putLt(name, lt);
            }
        }
        
    }
    
    
    /**
     * Builds an engine for the given filter, requests only the CALLS_REALTIME report and runs it.
     * The known-number cache is read from the context before the run and written back after it, so
     * lookups from one refresh are available to the next through the session context. The
     * MULTI_STINT rewriter is added only when splitSubQueues is true.
     */
    public static ReportEngine setupAndRunRtEngine(
            LicenseSettings license, 
            QlogParserSettings parser, 
            BasicSettings settings,
            TokenizedFilter qryFilter,
            boolean splitSubQueues,
            Connection conn,
            LDecoder dec, LContext ctx) throws TechException, UserException {

        ReportEngine qc = ReportEngine.build(license, settings, parser, Flt.build(qryFilter, dec));

        qc.addReport(ReportSettings.REPORT.CALLS_REALTIME);
        qc.readKnownNumberCache(ctx);
        
        if (splitSubQueues) {
            qc.addRewriter(ReportSettings.REWRITE.MULTI_STINT);
        }
        qc.run(conn);
        qc.writeKnownNumberCache(ctx);
        
        return qc;
    }
    
    /**
     * Builds a two-column table of label and value. The first row names the included queues; a
     * filter row is appended only when the HTML rendering of the filter is non-empty, so an
     * unfiltered run gives a single row.
     */
    private static LTable createReportHeader(LDecoder dec, String includedCodeName, 
            ComposableFilter flt) {
        String filterTxt = PrintTokenizedFilter.forHTML().print(flt, dec);
        LTable ltHeader = new LTable();
        int r = 0;

        ltHeader.putS(r, 0, dec.k("rt_queues"));
        ltHeader.putS(r, 1, includedCodeName);
        
        if (!filterTxt.isEmpty()) {
            // Next free row after the queue row.
            r = ltHeader.numRows();
            ltHeader.putS(r, 0, dec.k("clhdr_filter"));
            ltHeader.putS(r, 1, filterTxt );
        }
        
        return ltHeader;
    }
    
    /**
     * Loads billable and payable maps from the pause codes, finds overlaps among taken calls, and
     * aggregates agent sessions with callback agents. The resulting agent table is passed to all
     * three views, so they share one agent aggregation.
     */
    private static void addAggregatedReports(
            LTable ltOk, LTable ltKo, LTable ltAgenti, LTable ltCb,
            String mainQueues, RtResult result,
            LTable pause_codes, LTable ltQueues, LTable close_status, LTable fieldsCL) {
        
        HashMap hmBillables = AgentSessionInfoCalcHelper.loadHashMapBillables(pause_codes);
        HashMap hmPayables  = AgentSessionInfoCalcHelper.loadHashMapPayables(pause_codes);
        LivelloAgenti la = new LivelloAgenti();
        AgentOverlaps agOvOk = AgentOverlaps.buildFromOK(ltOk);
        LTable ltAgAs    = AnalisiRealtime_Report.aggregateAgentSessions(ltCb, ltAgenti);
        LTable ltAg     = logCodeLib.agentiAggregati(
            ltAgAs,
            la,
            hmBillables,
            hmPayables,
            agOvOk);
  
        result.aggByQueue = AnalisiRealtime_Report.aggregatedByQueueView(ltOk, ltKo, ltQueues, close_status, ltAg, fieldsCL, mainQueues);
        result.aggByTag = AnalisiRealtime_Report.aggregatedByTagView(ltOk, ltKo, close_status, ltAg, fieldsCL);
        result.agentandoutcomes = AnalisiRealtime_Report.agentAndOutcomeView(ltOk, ltKo, close_status, ltAg, ltCb, fieldsCL);        
    }
    
    /**
     * Gives the start of the realtime window, case-insensitively. A value starting with s means
     * that many hours before now: "s3" at 10:15 gives 07:15. Any other value is an hour of day,
     * taken today with minutes and seconds zeroed; if that is still ahead of now it moves to
     * yesterday. So "8" at 06:30 gives yesterday 08:00, and "8" at 09:00 gives today 08:00.
     * Milliseconds keep the value they have in now.
     */
    protected static Date getDataInizialeRealtime( Date now, String limitTime ) {
        
        Date res = null;
        
        String lt = limitTime.toLowerCase();        
        if ( lt.startsWith("s")) {
            int offset = U.cint(lt.substring(1)) ;
            // The cast applies to offset before multiplying, so the product is computed in long
            // and large hour offsets do not overflow int.
            long t = now.getTime() - (long) offset * 3600L * 1000L;
            res = new Date(t);
        } else {
        
            int hour = U.cint(lt);

            GregorianCalendar start = new GregorianCalendar();
            start.setTime(now);

            start.set(GregorianCalendar.HOUR_OF_DAY, hour);
            start.set(GregorianCalendar.MINUTE, 0);
            start.set(GregorianCalendar.SECOND, 0);

            // Se l'ora di partenza di oggi e' nel futuro,
            // dobbiamo fissare la ripresa a ieri
            res = start.getTime();
            if (res.after(now)) {
                start.add(GregorianCalendar.DATE, -1);
                res = start.getTime();
            }
        }
        
        return res;
    } 
    
    /**
     * Uses the application server's clock, unlike getDateFromDatabase.
     */
    private static Date getDataInizialeRealtime( String limitTime ) {
        return getDataInizialeRealtime( new Date(), limitTime ); 
    }
    
    /**
     * Reads the current time from the database server in milliseconds, so window ends follow the
     * database clock, not the local one.
     */
    private static Date getDateFromDatabase( Connection conn ) throws TechException {
        long ts = U.clng(SQL.selectScalare(conn, "SELECT unix_timestamp()*1000"));
        return new Date( ts );
    }
    
    /** La logica e' questa: se ho un locationId in input, OK */
    private static int setForcedLocation(int loc_id, LTable ltLocations) throws UserException {
        // Conta le location selezionabili
        int hasLocations = 0; 
        // Counts rows whose first column holds a positive id; zero or negative ids are not
        // counted.
        for (int i=0; i<ltLocations.numRows(); i++) {
            if (ltLocations.getI(i,0) > 0) {
                hasLocations++;
            }
        }
        
        // With no positive id the run stops with a UserException keyed rt_exception_nolocations.
        if (hasLocations == 0) {
            throw new UserException("rt_exception_nolocations", true);
        }
                
        // A zero location id is replaced by the id in row 1, column 0; a non-zero id is kept as
        // given, without checking it against the list.
        if (loc_id == 0) {
            loc_id = ltLocations.getI(1,0);
        }
        
        return loc_id;
    }
    
    /**
     * Seeds display toggles and button flags from properties. REALTIME_toggle_riep defaults to 1
     * on its own check. All the others are written only when REALTIME_toggle_calls is undefined,
     * so once it exists the values already in the context are kept.
     */
    public static void preset_REALTIME_labels( LProperties props, LContext ctx ) {
        
        if ( ! ctx.defined( "REALTIME_toggle_riep" ) ) {
            ctx.putS("REALTIME_toggle_riep", "1");
        }
                
        if ( !ctx.defined("REALTIME_toggle_calls")) {
            
            ctx.putS("REALTIME_toggle_calls", getBoolProp(props, "realtime.calls_invisible", false, true, true));
            ctx.putS("REALTIME_toggle_agents", getBoolProp(props, "realtime.agents_invisible", false, true, true));
            
            // Members-only comes from Props.rtMembersOnly rendered by Props.as01;
            // createBasicSettings treats only 1 as on.
            ctx.putS("REALTIME_toggle_memberagentsonly", Props.as01(Props.rtMembersOnly(props)));
            ctx.putS("REALTIME_toggle_showAllSubqueues", getBoolProp(props, "realtime.all_subqueues", true, false, false));
            
            ctx.putS("REALTIME_toggle_showAggrByQueueView", getBoolProp(props, "realtime.aggr_by_queue_invisible", false, true, true));
            ctx.putS("REALTIME_toggle_showAggrByTagView", getBoolProp(props, "realtime.aggr_by_tag_invisible", false, true, true));
            ctx.putS("REALTIME_toggle_showAgentOutcomeView", getBoolProp(props, "realtime.agent_and_outcome_invisible", false, true, true));

            // Refresh interval is copied as text, with a default of 20.
            ctx.putS("REALTIME_reload_time", props.getS("realtime.refresh_time","20"));
            
            // Gives 1 when realtime.use_sql_now is true or 1 and 0 otherwise; with 1,
            // createBasicSettings ends the window at the database clock.
            ctx.putS("REALTIME_use_sql_NOW", getBoolProp(props, "realtime.use_sql_now", false, false, false));
            
            // Le opzioni buttonEnabled indicano se il pulsante
            // relativo e' disponibile o meno
            ctx.putS("REALTIME_SHOWBTN_calls", getBoolProp(props, "realtime.calls_invisible.buttonEnabled", true, false, false));
            ctx.putS("REALTIME_SHOWBTN_agents", getBoolProp(props, "realtime.agents_invisible.buttonEnabled", true, false, false));
            ctx.putS("REALTIME_SHOWBTN_showAggrByQueueView", getBoolProp(props, "realtime.aggr_by_queue_invisible.buttonEnabled", false, false, false));
            ctx.putS("REALTIME_SHOWBTN_showAggrByTagView", getBoolProp(props, "realtime.aggr_by_tag_invisible.buttonEnabled", false, false, false));
            ctx.putS("REALTIME_SHOWBTN_showAgentOutcomeView", getBoolProp(props, "realtime.agent_and_outcome_invisible.buttonEnabled", false, false, false));
            ctx.putS("REALTIME_SHOWBTN_memberagentsonly", getBoolProp(props, "realtime.members_only.buttonEnabled", true, false, false));            
            ctx.putS("REALTIME_SHOWBTN_showAllSubqueues", getBoolProp(props, "realtime.all_subqueues.buttonEnabled", true, false, false));
                                
        }
    
    }
    
    /**
     * Turns a property into a toggle string. An empty value falls back to defval; only true or 1,
     * in any case, count as true, and anything else counts as false. With logicalTrue false the
     * result is 1 for true, and for false it is empty when what is set, or 0 otherwise. With
     * logicalTrue true the meaning is inverted, as for the *_invisible keys: false gives 1, and
     * true gives empty or 0. Example: realtime.calls_invisible unset falls back to false and gives
     * 1.
     */
    private static String getBoolProp(LProperties props, 
            String key, boolean defval, boolean logicalTrue, boolean what) {
        
        String p = props.getS(key);
        if (p.length() == 0) {
            p = "" + defval;   
        }
        
        if (p.equalsIgnoreCase("true") || p.equalsIgnoreCase("1")) {
            p = logicalTrue ? (what ? "" : "0") : "1";
        } else {
            p = logicalTrue ? "1" : (what ? "" : "0"); 
        }
        
        return p;
        
    }
    
}
