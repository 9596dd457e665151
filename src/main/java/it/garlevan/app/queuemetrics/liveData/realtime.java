package it.garlevan.app.queuemetrics.liveData;

import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.AgentFilter;
import it.garlevan.app.queuemetrics.asterisk.logs.AnalizzaLogCodeFactory;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.AnalizzaLog;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.AgentSessionInfoCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.LivelloAgenti;
import it.garlevan.app.queuemetrics.caricamento.caricaCoda;
import it.garlevan.app.queuemetrics.caricamento.filters.CallFilter;
import it.garlevan.app.queuemetrics.caricamento.overlaps.AgentOverlaps;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the real-time report from the queue log and stores every result table in the session
 * context for the page to render.
 */
public class realtime implements TpfProcessorInterface {
	
	final static Logger logger = LoggerFactory.getLogger(realtime.class);
	
	public realtime() {
		
	}
	

	/**
	 * In JSON mode "DS", user and technical errors go into JSON_error instead of being thrown, so
	 * the caller always gets a response. JSON_error is cleared first so that an error from an
	 * earlier request is not shown again.
	 */
	@Override
	public void doRun(HttpServletRequest request, ServletContext application, Connection c) throws UserException, OptiLockException, TechException  {

    	HttpSession session = request.getSession();
    	LContext C = (LContext) session.getAttribute("TPF_CONTESTO");
    	LDecoder dc = (LDecoder) session.getAttribute("TPF_DECODER");
    	LUser user = (LUser) session.getAttribute("TPF_USER");
    	
    	C.putS("JSON_error", "");
    	boolean boJsonMode = C.getS("JSON_mode").equalsIgnoreCase("DS");
    	
    	try {
        	runRealtimeReports(request, application, c, C, dc, user);
    	} catch (UserException e) {
    		if (!boJsonMode) {
    			throw e;
    		} else {
    			C.putS("JSON_error", e.toString());
    		}
    	} catch (TechException e) {
    		if (!boJsonMode) {
    			throw e;
    		} else {
    			C.putS("JSON_error", e.toString());
    		}    		
    	}
				
	}
	
	
	
	public void runRealtimeReports(HttpServletRequest request, ServletContext application, Connection c, LContext C, LDecoder dc, LUser user) throws UserException, TechException {
		FA.this_class_SHOULD_NOT_RUN();
		
		String fileCoda = C.getS("CODA_file");
		
		// Fetch master properties
		LProperties props = FA.props(application);

		// Default real-time setting
		if (!C.defined("REALTIME_toggle_riep")) {
			C.putS("REALTIME_toggle_riep", "1");
		}

		if (!C.defined("REALTIME_toggle_calls")) {
			// All these defaults are set only when REALTIME_toggle_calls is absent, so values
			// already in the session are kept on later refreshes. The "invisible" properties are
			// inverted: an unset property gives "1" (visible), and true gives "" rather than "0".
			C.putS("REALTIME_toggle_calls", getBoolProp(props, "realtime.calls_invisible",false /* value */, true /* invert */, true /*OnlyIf0*/));
			C.putS("REALTIME_toggle_agents", getBoolProp(props, "realtime.agents_invisible",false /* value */, true /* invert */, true /*OnlyIf0*/));
			C.putS("REALTIME_toggle_memberagentsonly", getBoolProp(props, "realtime.members_only", false, false, false));
			C.putS("REALTIME_toggle_showAllSubqueues", getBoolProp(props, "realtime.all_subqueues", true, false,false));
			
			C.putS("REALTIME_toggle_showAggrByQueueView", getBoolProp(props, "realtime.aggr_by_queue_invisible",false /* value */, true /* invert */, true /*OnlyIf0*/));
			C.putS("REALTIME_toggle_showAggrByTagView", getBoolProp(props, "realtime.aggr_by_tag_invisible",false /* value */, true /* invert */, true /*OnlyIf0*/));
			C.putS("REALTIME_toggle_showAgentOutcomeView", getBoolProp(props, "realtime.agent_and_outcome_invisible",false /* value */, true /* invert */, true /*OnlyIf0*/));
			
			// Refresh time is kept as the raw property string, "20" when unset.
			C.putS("REALTIME_reload_time", props.getS("realtime.refresh_time", "20"));
			C.putS("REALTIME_use_sql_NOW", getBoolProp(props, "realtime.use_sql_now", false, false, false));
			
			C.putS("REALTIME_SHOWBTN_calls", getBoolProp(props, "realtime.calls_invisible.buttonEnabled",true /* value */, false /* invert */, false /*OnlyIf0*/));
			C.putS("REALTIME_SHOWBTN_agents", getBoolProp(props, "realtime.agents_invisible.buttonEnabled",true /* value */, false /* invert */, false /*OnlyIf0*/));
			C.putS("REALTIME_SHOWBTN_showAggrByQueueView", getBoolProp(props, "realtime.aggr_by_queue_invisible.buttonEnabled",false /* value */, false /* invert */, false /*OnlyIf0*/));
			C.putS("REALTIME_SHOWBTN_showAggrByTagView", getBoolProp(props, "realtime.aggr_by_tag_invisible.buttonEnabled",false /* value */, false /* invert */, false /*OnlyIf0*/));
			C.putS("REALTIME_SHOWBTN_showAgentOutcomeView", getBoolProp(props, "realtime.agent_and_outcome_invisible.buttonEnabled",false /* value */, false /* invert */, false /*OnlyIf0*/));
			
			C.putS("REALTIME_SHOWBTN_memberagentsonly", getBoolProp(props, "realtime.members_only.buttonEnabled", true, false, false));
			C.putS("REALTIME_SHOWBTN_showAllSubqueues", getBoolProp(props, "realtime.all_subqueues.buttonEnabled", true, false,false));
			
		}
		
		// Start hour of the real-time window
		String startHour = props.getS("realtime.startHour", "0");
		
		// Whether assignedLocationsOnly have been selected
		boolean boAssignedLocationsOnly = props.getB("realtime.assignedLocationsOnly", false);
		
		// Get queues and their names (optinally, from the exploded Composizione Coda data asset)
		String codeAsString = "";
		String nomeCoda = "";
		String idCoda = "";
		
		// An explicit CODA_queuesIn list takes precedence over the queue definition; in that case
		// nomeCoda and idCoda stay empty.
		if (C.defined("CODA_queuesIn")) {
			codeAsString = C.getS("CODA_queuesIn");
		} else {
			idCoda = C.getS("CODA_input");
			LTable ltCoda = SqlCache.selectLt_30s(c, 
					" SELECT nome_coda, composizione_coda "  +
					"   FROM code_possibili  " + 
					" WHERE id_coda = '"+SQL.quoteString(idCoda)+"'");			
			// An unknown queue ID is a technical error, not a user error.
			if (ltCoda.numRows() == 0) {
				throw new TechException("Queue ID #"+idCoda+" is not present on the database.");
			} else {
				nomeCoda = ltCoda.getS(0,0);
				codeAsString = ltCoda.getS(0,1);
			}			
		}
		
		// Wildcards in the queue list are expanded for this user before splitting on "|". An empty
		// result stops the report.
		String codeAsStringExp = BasicSettings.espansioneWildcardNomiCodaAsString(c, codeAsString, user);
		
		ArrayList code = U.split(codeAsStringExp, "|");
		
		if (code.isEmpty()) {
			throw new UserException(dc.k("rt_exception_noqueues"));
		}
		
		ArrayList agentiLoggati = new ArrayList();
		
		// Proceed with queue loading
		// not restricting by agents or supervision

		String selectedAgent = "";
		int selLocation = C.getI("REALTIME_F_idLocation");

		if (boAssignedLocationsOnly) {

			// If the location list is empty, forbid report execution
			LTable ltLocations = C.getLt("DATI_locations_selectable");
			// Only rows with a positive ID count as real locations, so a list holding only
			// non-positive rows is treated as empty.
			if (countActualSelectableLocations(ltLocations) == 0) {
				throw new UserException(dc.k("rt_exception_nolocations"));
			}

			if (selLocation == 0) {
				// Defaults to the location in the second row of the selectable list
				selLocation = ltLocations.getI(1, 0);
				C.putI("REALTIME_F_idLocation", selLocation);
			}
		}
		
		// If required, load only member agents
		int memberAgentsOnly = C.getI("REALTIME_toggle_memberagentsonly");
		U.log(request, application, " MEMBER AGENTS ONLY: '"+ memberAgentsOnly + "'");
		
		// Without supervision, an agent filter is built only when at least one criterion is set;
		// otherwise agentiLoggati stays empty.
		if (C.getI("CODA_F_supervision") == 0) {
			if (
					(memberAgentsOnly == 1)
					|| (selectedAgent.length() > 0)
					|| (C.getI("REALTIME_F_idLocation") > 0)
					|| (C.getI("CODA_F_idAgentGroup") > 0)
				) {
				// Need to load the agent filter
				AgentFilter fa = new AgentFilter();
				
				ArrayList agentiPerCoda = new ArrayList();
				if (memberAgentsOnly == 1) {
					// Queue membership is looked up by the expanded queue list when queues came
					// from the context, and by queue ID otherwise.
					if (C.defined("CODA_queuesIn")) {
						agentiPerCoda = fa.getAgentsByQueueSql(c, code);
					} else {
						agentiPerCoda = fa.getAgentsByQueueSql(c, idCoda, user);
					}
				}
				
				ArrayList agentiPerLocation = fa.getAgentsByLocationSql(c, selLocation);
				
				fa.setAgentsByQueue(agentiPerCoda);
				fa.setAgentsByLocation(agentiPerLocation);
				
				// Add "agent X" if this has been selected
				fa.addFilterAgent(selectedAgent);
				fa.setAgentsByAgentGroup(FA.getAgentsByAgentGroupId(C.getLt("DATI_agenti"), C.getI("CODA_F_idAgentGroup")));
				
				
				agentiLoggati = fa.getAllowedAgents();
			}
			
		} else {
			// Supervision mode
			
			if ((selectedAgent.length() > 0) || (C.getI("REALTIME_F_idLocation") > 0)) {
				throw new UserException(dc.k("rt_exception_supervisoronly"));
			}
			// Supervision required.
			agentiLoggati = BasicSettings.caricaAgentiPerSupervision(c, user.getNumericUserId());		
			if (agentiLoggati.isEmpty()) {
				throw new UserException(dc.k("rt_exception_noagents"));
			}
		}
		
		
		AnalizzaLogCodeFactory fundaTrilology = new AnalizzaLogCodeFactory();
		fundaTrilology.setMaxClusterElements(FA.getMaxCluster(C));
		
		AnalizzaLog log = fundaTrilology.create(fileCoda, c, props);		
		caricaCoda.configParser(log, props, C);
		
		
		// Determina data/ora iniziale e finale
		// Determines start and end of the selected time range
		Date dtoraI = getDataInizialeRealtime(new Date(), startHour);
		// The far-future end date keeps the newest log records in range unless the SQL clock or
		// the lookback below replaces it.
		Date dtoraF = FA.dtBuild(2030,1,1, 1,1,1);		// default: use max date to have latest records

		if (C.getI("REALTIME_use_sql_NOW") == 1) {
			// The database clock is used in milliseconds, so the window end follows the database
			// time rather than this server's time.
			long sqlNow = U.clng(SQL.selectScalare(c, "SELECT unix_timestamp()*1000"));
			dtoraF = new Date(sqlNow);
		}
		
		// Check if lookback has been requested
		if (C.getI("AGAW_lookback") > 0) {
			long sqlNow = U.clng(SqlCache.selectScalare(c, "SELECT unix_timestamp()*1000", 100));
			dtoraF = new Date(sqlNow);
			dtoraI = new Date(sqlNow - 60000L * C.getI("AGAW_lookback"));
		}
		
		// Get configured hours offset for qlog timestamps			
		int offsetOrario = U.cint( C.getS("CODA_offset_orario"));
		
		
		log.setDataIniziale(dtoraI);
		log.setDataFinale(dtoraF);
		log.setTimeZoneOffset(offsetOrario);
		log.setTstCorrente(new Date());
		
		
		// Charge the queues to include in the analysis
		for (int j=0; j<code.size(); j++) {
			log.addCodaInclusa((String) code.get(j));
		}
		
		// Carica l'agente particolare
		for (int j=0; j<agentiLoggati.size(); j++) {
			// Each call adds one agent to the parser's filter list; the list is not replaced.
			log.setAgenteFiltro( (String) agentiLoggati.get(j));	// NB: lista agenti utilizzati per filtrare le attività di un agente
		}

		
		// U.cint of an empty idCoda is used when queues came from CODA_queuesIn.
		LTitledTable ltP = AnalisiRealtime_Report.getDettaglioCode(U.cint(idCoda), code, c);
		C.putLt("REALTIME_datiCode", ltP);

		if (C.defined("DATI_showQueueComposition")) {
			// The queue-composition option shows the expanded list, e.g. "q1|q2" becomes "q1, q2";
			// otherwise the configured queue name is shown.
			C.putS("REALTIME_includedCodeName", codeAsStringExp.replaceAll("\\|", ", "));
		} else {
			C.putS("REALTIME_includedCodeName", nomeCoda);
		}
		C.putS("REALTIME_codeIncluse", codeAsStringExp);

		log.setAliases(C.getLt("DATI_aliases"));		
		
		try {
			U.log(request, application, log.dumpSetup());
			log.setCachingAllowed(true);
			log.loadLogInfo();
		} catch (TechException e) {
			U.log(request, application, " **** FILE/DB ACCESS ERROR *** \n" + U.stringifyException(e));
			// Technologies 2 and 3 read the log from a database, so the error message depends on
			// where the log comes from; both cases are raised again as user errors.
			int type = AnalizzaLogCodeFactory.getLogTechnology(fileCoda);
			// Technologies 2 and 3 read the log from a database
			if ((type == 2) || (type == 3)) {
				throw new UserException("Database access error. \n <p>\n" + FA.getPrintableHeadOfStackTrace(e, 5));
			} else {
				throw new UserException("The file "+ fileCoda + "  does not exist");
			}
			
		}

		
		U.log(request, application, "R:"+FA.reportStats(log));
		
		/*
		 * Load data
		 */
		LTable ltAgenti = log.getAgentiLoggatiViaCallback();
		C.putLt("REALTIME_callbackAgents", ltAgenti);
		
		CallFilter F = new CallFilter();
		F.setupFiltriRT(C);
		
		LTable ltOK = log.getChiamateOK();
		LTable ltKO = log.getChiamateKO();
		// The result is discarded here; filterRT below reads getRealTime again.
		log.getRealTime();
		

		// Manage multistint if needed
		caricaCoda.MultiStintContainer ms = caricaCoda.MultiStintContainer.AggregaChiamateMultiStint(C, ltOK, ltKO, C.getI("CODA_multistint") == 1, request, application);
		ltOK = ms.getLtOK();
		ltKO = ms.getLtKO();
		
		ltOK = F.filterOK(ltOK);
		ltKO = F.filterKO(ltKO);
		LTable ltRT = F.filterRT(log.getRealTime());
		// The agent table is intentionally left unfiltered.
		LTable ltAgenti2 = log.getAgenti();		// Not filtered
		
		C.putLt("REALTIME_calls", ltRT);

		C.putS("REALTIME_dataOra", U.gtDataOdierna("HH:mm:ss"));
		
		// Get configured Live Clock settings
		C.putS("REALTIME_liveClockEnabled", "");

		if (!C.defined("REALTIME_liveClockEnabled")) {
			String enVal = props.getS("liveclock.enable", "false");
			C.putS("REALTIME_liveClockEnabled", enVal);
		}
		
		U.log(request, application, "Dati odierni: OK: " + ltOK.numRows() + " righe - KO: " + ltKO.numRows() + " righe ");
		
		LTable ltOK_raw = logCodeLib.calcolaSintesiOk(ltOK);
		LTable ltKO_raw = logCodeLib.calcolaSintesiKo(ltKO);
		
		// Attribuisci direzione: compare coda e ultima coda se presenti
		LTable ltOK_dir = AnalisiRealtime_Report.attribuisciDirezioneCoda(ltOK_raw, ltP);
		LTable ltKO_dir = AnalisiRealtime_Report.attribuisciDirezioneCoda(ltKO_raw, ltP);

		// Both tables are sorted on column 5, ascending, before the inbound/outbound summaries are
		// built.
		ltOK_dir.sort(5, true);
		ltKO_dir.sort(5, true);
		
		// Inbound / outbound / unknown summaries for answered and lost calls
		String d1 = dc.k("rt_inbound");
		String d2 = dc.k("rt_outbound");
		String d3 = dc.k("rt_unknown");
		
		C.putLt("REALTIME_sintesi_ok", 
				AnalisiRealtime_Report.sintesiInboundOutbound(ltOK_dir, dc.k("rt_visitor_tot_calls"), d1,d2,d3));
		C.putLt("REALTIME_sintesi_ko", 
				AnalisiRealtime_Report.sintesiInboundOutbound(ltKO_dir, dc.k("rt_visitor_tot_lost_calls"), d1,d2,d3));

		HashMap billableCodes = AgentSessionInfoCalcHelper.loadHashMapBillables(C.getLt("DATI_pause_codes"));
		HashMap payableCodes = AgentSessionInfoCalcHelper.loadHashMapPayables(C.getLt("DATI_pause_codes"));
		LivelloAgenti LLA = new LivelloAgenti();
		
		// Agent overlaps built from the answered calls
		AgentOverlaps AO = AgentOverlaps.buildFromOK(ltOK);
		
		LTable ltAgentiLiveclock = logCodeLib.agentiAggregati(AnalisiRealtime_Report.aggregateAgentSessions(ltAgenti,ltAgenti2), LLA, billableCodes, payableCodes, AO);
		C.putLt("REALTIME_callbackAgents_extended", AnalisiRealtime_Report.agentsCallbackExtendedInfo(ltOK, ltAgenti, ltRT));
		C.putLt("REALTIME_aggByQueue", 
				AnalisiRealtime_Report.aggregatedByQueueView(ltOK, ltKO, C.getLt("DATI_code"), C.getLt("DATI_call_status"), ltAgentiLiveclock, C.getLt("DATI_call_features"), codeAsStringExp));
		C.putLt("REALTIME_aggByTag", 
				AnalisiRealtime_Report.aggregatedByTagView(ltOK, ltKO, C.getLt("DATI_call_status"), ltAgentiLiveclock, C.getLt("DATI_call_features")));
		C.putLt("REALTIME_agentandoutcomes", 
				AnalisiRealtime_Report.agentAndOutcomeView(ltOK, ltKO, C.getLt("DATI_call_status"), ltAgentiLiveclock, ltAgenti, C.getLt("DATI_call_features")));
		
		C.putS("REALTIME_dateFrom", U.gtData("yyyy-MM-dd HH:mm:ss", dtoraI));
		C.putS("REALTIME_dateTo", U.gtData("yyyy-MM-dd HH:mm:ss", dtoraF));
		
		getRealtimeReportHeader(C, dc, F);
		
		// AGAW-specific dump
		
		if (C.defined("AGAW_keep_ltOK")) {
			
			C.putLt("CODA_ltOK", ltOK);
			C.putLt("CODA_ltKO", ltKO);
			C.putLt("CODA_ltAgenti", ltAgenti2);
			
			// Timestamps are in seconds. The end is the smaller of the window end and now, so the
			// 2030 default end becomes the current time.
			int dataDaTimestamp = (int) (dtoraI.getTime()/1000);
			
			int dataATimestamp1 = (int) (dtoraF.getTime()/1000);
			int dataATimestamp2 = (int) ((new Date()).getTime()/1000);
			
			int dataATimestamp = (dataATimestamp2 > dataATimestamp1) ? dataATimestamp1 : dataATimestamp2;
			
			C.putI("AGAW_dataDa", dataDaTimestamp);
			C.putI("AGAW_dataA", dataATimestamp);
			
		}
	}
	
    /**
     * Counts rows whose first column is a positive location ID.
     */
    private int countActualSelectableLocations(LTable ltLocations) {
		int cntLoc = 0;
		for (int j=0; j<ltLocations.numRows(); j++) {
			int idLoc = ltLocations.getI(j, 0);
			if (idLoc > 0) cntLoc++;
		}
		return cntLoc;
	}

	/*
     *  Calcola la data d'inizio: "sN" = N ore prima di adesso, altrimenti l'ora indicata
     *  di oggi (o di ieri, se non ancora raggiunta)
     */
    protected static Date getDataInizialeRealtime(Date scettro, String H) {
    	Date d;
    	        
    	H = H.toLowerCase();
    	if (H.startsWith("s")) {
    		// Sliding window of N hours
    		int ore = U.cint(H.substring(1));
    		long ora = scettro.getTime() - 3600000L * ore;
    		d = new Date( ora );
    	} else {
    		// Meccanismo classico
	    	int ore = U.cint(H);
	    	GregorianCalendar G = new GregorianCalendar();
	    	G.setTime(scettro);
	    	// per semplicità: setta l'ora a quella desiderata, verifica che non superi la data
	    	G.set(GregorianCalendar.HOUR_OF_DAY, ore);
	    	G.set(GregorianCalendar.MINUTE, 0);
	    	G.set(GregorianCalendar.SECOND, 0);		// sistema i secondi
	    	d = G.getTime();
	    	if (d.after( scettro )) {
	    		G.add( GregorianCalendar.DAY_OF_MONTH, -1);
	    		d = G.getTime();
	    	}
    	}
    	
    	return d;
    }
    
    /**
     * Test the propety
     * @param props Properties to read from
     * @param name Property name
     * @param defVal Default value
     * @param boNegNeg Reverse condition (invisible => visible=0, and vice versa)
     * @param boOnlyIf0	If set, a false result is returned as "" instead of "0"
     * @return "1" for a true result, otherwise "0" or ""
     */
    private String getBoolProp(LProperties props, String name, boolean defVal, boolean boNegNeg, boolean boOnlyIf0) {
		// An empty property value falls back to defVal. Only "true" or "1" (any case) count as
		// true; every other value counts as false.
		String val = props.getS(name);
		if (val.length() == 0) {
			val = "" + defVal;
		}
		boolean boTest = val.equalsIgnoreCase("true") || val.equalsIgnoreCase("1");
		if (boNegNeg) boTest=!boTest;
		if (boTest) return "1"; else return boOnlyIf0 ? "" : "0";
	}

    
    
    /**
     * This method extracts the content of the filter panel, and renders it as a LTable 
     * 
     * Parameters: C must have REALTIME_includedCodeName set
     *   
     * @param C
     * @param dc
     * @param caf
     * @return the header table, also stored as REALTIME_reportHeader
     */
    public LTable getRealtimeReportHeader(LContext C, LDecoder dc, CallFilter caf) {
    	LTable ltOK = new LTable();
    	ArrayList des = caf.getFilterDefinition();
    	
    	int id = 0;
    	ltOK.putS(id, 0, dc.k("rt_queues"));
    	ltOK.putS(id, 1, C.getS("REALTIME_includedCodeName"));
    	
    	for (int j=0; j<des.size(); j++) {
    		id++;
    		String[] t = (String[]) des.get(j);
    		ltOK.putS(id, 0, dc.k( t[0]) );
        	ltOK.putS(id, 1, t[1]);
    	}
    	C.putLt("REALTIME_reportHeader", ltOK);

    	return ltOK;
    }

    
}
