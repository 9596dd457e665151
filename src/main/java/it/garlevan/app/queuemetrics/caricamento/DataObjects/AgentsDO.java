/*
 * Builds the agent report tables. dispatch maps a method key to one compute method, which returns
 * a SmartTable whose columns point by index into an LTable and pick a decorator to render each
 * cell. Every compute method first calls initAgents. On its first run for an instance, initAgents
 * reads the session, call and configuration tables from oC and derives the shared per-agent
 * aggregates that later reports reuse. The hourly reports cut session and pause intervals into the
 * 24 one-hour bands of each day and add seconds per agent into 25 LCounterHash counters, with slot
 * 24 holding the running total. The per-session performance table matches answered calls to
 * sessions through per-agent lists sorted by connect time; each search leaves its result in the
 * mcIN and mcOUT fields, which are read right after it.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.newSmartTableDecorators.PlainDecor;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.BinarySearchList;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsOK;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.Pauses;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.caricamento.ColumnStats;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.agents.AG19_PauseCalculator;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.agents.AG20_TalkTimePerHour;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.agents.AG21_OutboundProductivity;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.agents.AG22_AgentSessionOverview;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.agents.AG23_PausesByAgent;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.agents.Occupancy;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.AgentSessionInfoCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.AgentSessionsByQueueTag;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.AgentSessionsView;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.QueueSessionsView;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.TagSessionsView;
import it.garlevan.app.queuemetrics.caricamento.LivelloAgenti;
import it.garlevan.app.queuemetrics.caricamento.MicroAvgCounter;
import it.garlevan.app.queuemetrics.caricamento.dynPage.BlockColumn;
import it.garlevan.app.queuemetrics.caricamento.dynPage.BlockParms;
import it.garlevan.app.queuemetrics.caricamento.overlaps.AgentOverlaps;
import it.garlevan.app.queuemetrics.smartTableDecorators.CallTagDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.FloatDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.GroupingDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.HourlyAvailableAgentsDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentGroupsIconDecorator;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentLevelDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentLocationDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentiDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.histogramDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.nomeCodaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.pauseCodeNameDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.percentDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rapportoDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rightAlignDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rightAlignNumberDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.tempoMedioChiamDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.timestampUnixDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LCounterHash;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.HtmlGenerator;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reports share state through inherited fields such as T, oC, oDec, lProps, ltAgenti, ltOK and
 * ltKO and through the public tables below. Each compute method reassigns T and then returns it.
 */
public class AgentsDO extends BasicDO {

	/**
	 * Method keys accepted by dispatch. Every key except THIS_DO selects one branch there, and
	 * THIS_DO names the class in setCurrentMethodInfo and in the unknown-key error. SmartTable ids
	 * are built as "AgentsDO" plus one of these keys.
	 */
	public static final String 
	THIS_DO							= "AgentsDO",
	AGENT_AVAILABILITY				= "AgentAvail",
	SESSION_PAUSE_DUR				= "SessionPauseDur",
	DETAILED_PAUSE_TRACKING			= "DetailedPauses",
	AGENT_TALKTIME_PERHOUR			= "AgentTTPerHour",
	ANS_CALLS_FOR_QUEUES			= "AnsCallsQueues",
	ANS_CALLS_FOR_SG				= "AnsCallsSG", 
	ANS_CALLS_FOR_CG				= "AnsCallsCG",
	ANS_CALLS_BY_LOCATION			= "AnsCallsLocation",	
	REPORT_AGENTS					= "ReportAgents",
	PERFM_ACD_GROUPS				= "PerformanceAcdGroups",
	AGENT_OCCUPANCY					= "AgentOccupancy",
	AGENT_STIME_BY_HOUR				= "AgentSessionTimeByHour",
	AGENT_PTIME_BY_HOUR				= "AgentPayableTimeByHour",
	AGENT_BTIME_BY_HOUR				= "AgentBillableTimeByHour",
	AGENT_BY_HOUR					= "AgentByHour",
	AGENT_SESSIONS_VIEW				= "AgentSessionsView",
	QUEUE_SESSIONS_VIEW				= "QueueSessionsView",
	TAG_SESSIONS_VIEW				= "TagSessionsView",
	SESSION_BY_QUETAG_REPORT		= "SessionByQueueTagReport",
	AGENT_PROG_PERFORMANCE			= "ProgAgPerf",
	OUTBOUND_PRODUCTIVITY			= "OutboundProductivity",
	AGENT_SESSION_OVERVIEW			= "AgentSessionOverview",
	PAUSE_TYPES						= "PauseTypes";

	/**
	 * When true, computeReportAgents shows total agent time with getHMS; otherwise it uses
	 * getHOURS.
	 */
	private boolean hhmmssOnTotalCalls = false;

	/**
	 * Runs the BasicDO setup first so that oC is available, then reads the display flag. Only the
	 * text "true", in any letter case, turns the flag on; any other value leaves it false.
	 */
	public void init(LContext oCtx, LDecoder oDecoder, LUser oUser,	LProperties lp, String queue, SearchQuery sq, Connection dbConn) {
		super.init(oCtx, oDecoder, oUser, lp, queue, sq, dbConn);
		hhmmssOnTotalCalls = oC.getS("DATI_showSecondsOnTotalCalls").equalsIgnoreCase("true");
	}

	/**
	 * Records the current method before building anything, because the session-view reports pass
	 * currentMethodFullName to GroupingDecor. Keys are matched with String.equals, so they are
	 * case sensitive, and an unmatched key throws TechException with the class and key in the
	 * message.
	 */
	public SmartTable dispatch(String method, String params) throws TechException {
		setCurrentMethodInfo(THIS_DO, method, params);

		// Parsed on every call, but only the occupancy and programmable-performance branches read
		// it.
		BlockParms bp = BlockParms.build(params);

		if( method.equals(AGENT_AVAILABILITY))
			return computeAgentAvailability();
		else if( method.equals( SESSION_PAUSE_DUR))
			return computeSessionPauseDuration();
		else if( method.equals( DETAILED_PAUSE_TRACKING ))
			return compute_AG19_detailedPauseTracking();
		else if( method.equals( AGENT_TALKTIME_PERHOUR ))
			return computeAgentTTPerHour();
		else if( method.equals( ANS_CALLS_FOR_QUEUES ))
			return computeAnsCallsForQueues();
		else if( method.equals( ANS_CALLS_FOR_SG ))
			return computeAnsCallsForServiceGroup();
		else if( method.equals( ANS_CALLS_FOR_CG ))
			return computeAnsCallsForCustomGroup();
		else if( method.equals( ANS_CALLS_BY_LOCATION ))
			return computeAnsCallsByLocation();
		else if( method.equals( REPORT_AGENTS ))
			return computeReportAgents();
		else if( method.equals( PERFM_ACD_GROUPS ))
			return computePerformanceByAcdGroups();
		else if( method.equals( AGENT_OCCUPANCY ))
			return computeAgentOccupancy(bp);
		else if( method.equals( AGENT_PROG_PERFORMANCE ))
			return computeAgentProgrammablePerformance(bp);
		else if( method.equals( AGENT_STIME_BY_HOUR ))
			return computeAgentSessionTimeByHour();
		else if( method.equals( AGENT_PTIME_BY_HOUR ))
			return computeAgentPayableTimeByHour();
		else if( method.equals( AGENT_BTIME_BY_HOUR ))
			return computeAgentBillableTimeByHour();			
		else if( method.equals( AGENT_BY_HOUR ))
			return computeAgentByHour();
		else if( method.equals( AGENT_SESSIONS_VIEW ))
			return computeAgentSessionsView();
		else if( method.equals( QUEUE_SESSIONS_VIEW ))
			return computeQueueSessionsView();
		else if( method.equals( TAG_SESSIONS_VIEW ))
			return computeTagSessionsView();
		else if( method.equals( SESSION_BY_QUETAG_REPORT ))
			return computeSessionByQueTagReport();
		else if( method.equals( OUTBOUND_PRODUCTIVITY ))
			return computeOutboundProductivity();
		else if( method.equals( AGENT_SESSION_OVERVIEW ))
			return compute_AG22_AgentSessionOverview();
		else if( method.equals( PAUSE_TYPES ))
			return compute_AG23_pauseTypesPerAgent();
		else
			throw  new  TechException("Class " + THIS_DO + ": unknown graph '" + method + "'");
	}

	/**
	 * Shared report inputs, all null until initAgents runs. ltAA holds one aggregate row per agent
	 * from logCodeLib.agentiAggregati. The reports read its column 0 as agent, 1 as session
	 * seconds, 2 as level, 4 as pause count, 5 as pause seconds, 6 as session count, 7 and 8 as
	 * billable and non-billable seconds and 9 as overlap seconds.
	 */
	public LTable ltAA = null;
	/**
	 * The DATI_pause_codes configuration table; AG19 and AG23 read their own copy of it from oC
	 * for pause names.
	 */
	public LTable ltKnownPauseCodes = null;
	/**
	 * The context table CODA_ltOK and the source of agentOverlaps. The performance and
	 * session-view reports instead read the inherited ltOK.
	 */
	public LTable ltOK2 = null;
	/**
	 * Answered calls per agent, built from ltAA and ltOK2. Columns read here: 0 agent, 1 call
	 * count, 2 talk seconds, 3 level, and 5, which is paired with column 1 for the average wait.
	 * The sum of its column 1 is the denominator of every "% of queue" column in this class.
	 */
	public LTable ltCPA = null;
	/**
	 * ltCPA rows aggregated by agent level through chiamateAggregatePerLivello.
	 */
	public LTable ltPerGroup = null;
	/**
	 * One row per agent session, built by doCalcPerformanceByAgentGroup_quick; the column layout
	 * is written there.
	 */
	public LTable ltPerfAgGrp = null;
	/**
	 * ltCPA regrouped by the custom agent groups configured in DATI_agentgroups.
	 */
	public LTable ltPerCGroup = null;
	/**
	 * The context table CODA_ltAgenti, handed as is to the AG22 and AG23 calculators.
	 */
	public LTable ltSessions = null;

	/**
	 * Min, max, average and sum over ltAA column 1 (session seconds), shown by
	 * computeReportAgents.
	 */
	public ColumnStats csAgents = null;
	/**
	 * Pause-code sets for billable and payable time. This class only tests them with containsKey,
	 * so the stored values are never read here.
	 */
	public HashMap<String, String> hmBillable = null;
	public HashMap<String, String> hmPayable = null;
	/**
	 * Queue names used by nomeCodaDecor in the queue and queue/tag session views.
	 */
	public Map<String, String> hmNomiCode = null;

	/**
	 * Overlap data derived from ltOK2. byAgent(agName) supplies the per-agent part to
	 * logCodeLib.computePauseTimes and agentiAggregati.
	 */
	public AgentOverlaps agentOverlaps = null;

	/**
	 * Rebuilds agentOverlaps together with the table so the two stay consistent. If initAgents has
	 * not yet run, its first run replaces both with the values from CODA_ltOK.
	 */
	protected void setLtOK2(LTable lt2) {
		ltOK2 = lt2;
		agentOverlaps = AgentOverlaps.buildFromOK(ltOK2);
	}

	/**
	 * Replaces the session table that every session-based calculation below reads (column 0 agent,
	 * 1 and 2 start and end, 9 Pauses).
	 */
	protected void setLtAgents(LTable lt) {
		ltAgenti = lt;
	}

	/**
	 * Like setLtOK2, a value set before the first initAgents run is replaced by the map loaded
	 * from DATI_pause_codes.
	 */
	protected void setHashBillable(HashMap<String, String> hm) {
		hmBillable = hm;
	}

	protected void setHashPayable(HashMap<String, String> hm) {
		hmPayable = hm;
	}	

	/**
	 * Guards initAgents so that the shared tables are computed once per instance.
	 */
	boolean boInitAgents = false;

	/**
	 * Lazily builds every shared table in dependency order. The billable and payable maps and
	 * agentOverlaps must exist before ltAA. ltCPA needs ltAA. ltPerGroup and ltPerCGroup need
	 * ltCPA. The performance table reads the hmPayable and agentOverlaps fields directly. Later
	 * calls return at once.
	 */
	public void initAgents() {

		if (!boInitAgents) {
			initBasicDO();

			// Both maps are loaded from the same DATI_pause_codes table, one keyed on billable
			// codes and one on payable codes.
			this.hmBillable = AgentSessionInfoCalcHelper.loadHashMapBillables(oC.getLt("DATI_pause_codes"));
			this.hmPayable =  AgentSessionInfoCalcHelper.loadHashMapPayables(oC.getLt("DATI_pause_codes"));

			// Local map used only to split calls into inbound and outbound for the performance
			// table.
			HashMap<String, String> hmOutboundCodes = logCodeLib.determinaCodeOutbound(oC.getLt("DATI_code"));

			hmNomiCode = logCodeLib.ottieneNomiCodeSemplici(oC.getLt("DATI_code"));
			ltOK2 = oC.getLt("CODA_ltOK");

			agentOverlaps = AgentOverlaps.buildFromOK(ltOK2);

			// ltAA needs the session table, the agent levels in obLA, both pause-code maps and the
			// overlaps just built.
			ltAA = logCodeLib.agentiAggregati(this.ltAgenti, obLA, hmBillable, hmPayable, agentOverlaps);

			ltKnownPauseCodes = oC.getLt("DATI_pause_codes");
			ltCPA = logCodeLib.chiamatePerAgente(ltAA, this.ltOK2, obLA);
			ltPerGroup = logCodeLib.chiamateAggregatePerLivello(ltCPA);

			ltSessions = oC.getLt("CODA_ltAgenti");

			// Uses the inherited ltOK, not ltOK2. The quick variant casts it to LtCallsOK.
			ltPerfAgGrp = doCalcPerformanceByAgentGroup_quick(ltAgenti, ltOK, hmOutboundCodes, hmBillable, obLA);

			LTable ltGroupsConfig = oC.getLt("DATI_agentgroups");
			LTable ltAgents = oC.getLt("DATI_agenti");
			ltPerCGroup = logCodeLib.callsGroupedByCustomGroup(ltCPA, ltAgents, ltGroupsConfig);

			csAgents = new ColumnStats();
			// Column 1 of ltAA is session seconds, so min, max, average and sum are over per-agent
			// session time.
			csAgents.process(ltAA, 1); // session time

			// Loads a decoder table named agentLevel from agentLevel.txt, taking columns 0 and 1.
			oDec.load("agentLevel",
					  "agentLevel.txt",
					  0,
					  1
					  );
		}

		// Set only after the block finishes. If any step throws, the flag stays false and the next
		// report call runs the whole initialization again.
		boInitAgents = true;

	}

	/**
	 * One row per agent from ltAA, with session, pause, billable, non-billable and overlap
	 * seconds, plus a share column and a bar column over session time.
	 */
	private SmartTable computeAgentAvailability() {
		initAgents();

		T = new SmartTable("AgentsDO" + AGENT_AVAILABILITY, ltAA);
		T.setDecoder(oDec);
		// The level column appears only when default.show_agent_priority_reports is set, and that
		// property defaults to true. The same test guards the level column in the other per-agent
		// reports.
		if (lProps.getB("default.show_agent_priority_reports", true))
			T.addSortableColumn(	// Livello agenti
					oDec.k("clage_level"), 2 , "100", new agentLevelDecor(lProps), "T");
		
		T.addSortableColumn(	// Nome agente
				oDec.k("clage_agent"), 0 , "200", new agentiDecor(oC.getLt("DATI_agenti")).withLink(), "T");

		T.addSortableColumn(	// Tempo in sessione
				oDec.k("clage_time"), 1 , "120", new secondDecor(), "!i");
		T.addSortableColumn(	// Tempo in pausa
				oDec.k("clage_on_pause"), 5 , "90", new secondDecor(), "!i");
		T.addSortableColumn(	// Tempo fatturabile
				oDec.k("clage_billable"), 7 , "90", new secondDecor(), "!i");
		T.addSortableColumn(	// Tempo non fatturabile
				oDec.k("clage_nonbill"), 8 , "90", new secondDecor(), "!i");
		T.addSortableColumn(	// Tempo chiamate in overlap
				oDec.k("clage_overlaps"), 9 , "90", new secondDecor(), "!i");		
		// Each agent's session seconds are shown against the sum of column 1 over all rows. For
		// example, 3600 out of a 14400 total is a quarter.
		T.addSortableColumn(	// Percentuale
				oDec.k("clage_percent"), 1 , "50", new percentDecor(logCodeLib.getSumLt(ltAA, 1)), "!i");
		// Bars are scaled against the largest session time, so the longest agent fills the bar.
		T.addSortableColumn(	// Grafico %
				oDec.k("clage_chart"), 1 , "200", new histogramDecor(logCodeLib.getMaxLt(ltAA, 1)), "!i");

		return T;
	}

	/**
	 * Session and pause counts from ltAA with derived ratios. The ratio decorator gets column
	 * pairs 1 and 6 (session time, sessions), 5 and 4 (pause time, pauses), 5 and 1 (pause time,
	 * session time) and 4 and 6 (pauses, sessions).
	 */
	private SmartTable computeSessionPauseDuration() {

		initAgents();

		T = new SmartTable("AgentsDO" + SESSION_PAUSE_DUR, ltAA);
		T.setDecoder(oDec);
		if (lProps.getB("default.show_agent_priority_reports", true))
			T.addSortableColumn(	// Livello agenti
					oDec.k("clage_level"), 2 , "100", new agentLevelDecor(lProps), "T");		
		T.addSortableColumn(	// Nome agente
				oDec.k("clage_agent"), 0 , "200", new agentiDecor(oC.getLt("DATI_agenti")).withLink(), "T");
		T.addSortableColumn(	// Numero sessioni
				oDec.k("clage_sessions"), 6 , "80", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(	// Durata media sessioni
				oDec.k("clage_avg_session"), 5 , "90", new rapportoDecor(1, 6, 0), "N");


		T.addSortableColumn(	// Numero pause
				oDec.k("clage_pauses"), 4, "80", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(	// Durata media pause
				oDec.k("clage_avg_pause"), 5, "90", new rapportoDecor(5, 4, 0), "N");

		T.addSortableColumn(	// % di pausa
				oDec.k("clage_pause_%"), 5 , "70", new rapportoDecor(5,1,3), "N");

		T.addSortableColumn(	// Pause per sessione
				oDec.k("clage_pauses_per_session"), 5 , "80", new rapportoDecor(4,6,2), "N");



		return T;

	}

	/**
	 * G19 - Detailed pause tracking report
	 */
	private SmartTable compute_AG19_detailedPauseTracking() {
		// The pause breakdown comes from AG19_PauseCalculator over the raw sessions, not from
		// ltAA.
		initAgents();

		// Result columns: 0 level, 1 agent, 2 pause code, 3 pause type, 4 total, 5 min, 6 max, 7
		// avg, 8 count. Columns 9 and 10 serve only as denominators for the two percentage
		// columns.
		AG19_PauseCalculator calc = new AG19_PauseCalculator();
		calc.setup(ltAgenti, obLA, hmBillable, hmPayable);
		LTable lt_G19 = calc.calcReport();
		LTable ltPauseCodes = oC.getLt("DATI_pause_codes");

		T = new SmartTable("AgentsDO" + AgentsDO.DETAILED_PAUSE_TRACKING, lt_G19);
		T.setDecoder(oDec);
		if (lProps.getB("default.show_agent_priority_reports", true))
			T.addSortableColumn(	// Livello agenti
					oDec.k("clage_level"), 0 , "100", new agentLevelDecor(lProps), "!i");
		T.addSortableColumn(	// Nome agente
				oDec.k("clage_agent"), 1 , "200", new agentiDecor(oC.getLt("DATI_agenti")).withLink(), "T");
		T.addSortableColumn(	// Pausa
				oDec.k("clage_pause"), 2 , "80", new pauseCodeNameDecor(ltPauseCodes, false), "!i");
		T.addSortableColumn(	// PauseType
				oDec.k("clage_pausetype"), 3 , "90", new PlainDecor(), "T");
		T.addSortableColumn(	// Total
				oDec.k("clage_totaltime"), 4 , "80", new secondDecor(), "!i");
		T.addSortableColumn(	// Min
				oDec.k("clage_min"), 5 , "90", new secondDecor(), "!i");
		T.addSortableColumn(	// Max
				oDec.k("clage_max"), 6 , "70", new secondDecor(), "!i");
		T.addSortableColumn(	// Avg
				oDec.k("clage_avg"), 7 , "80", new secondDecor(), "!i");
		T.addSortableColumn(	// Num
				oDec.k("clage_num"), 8 , "80", new rightAlignNumberDecor(), "!i");
		// Pause total in column 4 shown against column 10, the total pause time.
		T.addSortableColumn(	// % total pause
				oDec.k("clage_%_of_pause_time"), 4 , "70", new rapportoDecor(4, 10, 1), "N");
		// Pause total in column 4 shown against column 9, the session time.
		T.addSortableColumn(	// % total session
				oDec.k("clage_%_of_session_time"), 4 , "70", new rapportoDecor(4, 9, 1), "N");

		return T;
	}


	/**
	 * G20 - Agent TT per hour
	 */
	private SmartTable computeAgentTTPerHour() {

		// Talk time per agent and hour of day, computed by AG20_TalkTimePerHour from the answered
		// calls in ltOK.
		initAgents();

		AG20_TalkTimePerHour calc = new AG20_TalkTimePerHour();
		calc.setupAgentLevels(obLA);
		// Only the answered-call list is given; the other two inputs are passed as null.
		calc.init(FA.takenAsList(ltOK), null, null);
		// Result columns 0 to 23 hold seconds per hour, column 24 the level and column 25 the
		// agent.
		LTable ltAgentTTPH = calc.calcReport();

		T = new SmartTable("AgentsDO" + AGENT_TALKTIME_PERHOUR, ltAgentTTPH);
		T.setDecoder(oDec);
		if (lProps.getB("default.show_agent_priority_reports", true))
			T.addSortableColumn(	// Livello agenti
					oDec.k("clage_level"), 24, "40", new agentLevelDecor(lProps), "T");

		T.addSortableColumn(	// Nome agente
				oDec.k("clage_agent"), 25, "40", new agentiDecor(oC.getLt("DATI_agenti")).withLink(), "T");

		// One column per hour, labelled "0:00" to "23:00" and bound to the matching data column.
		for (int iCol = 0; iCol < 24; iCol++) {
			T.addSortableColumn(iCol + ":00", iCol , "40", new secondDecor(), "!i");
		}

		return T;
	}

	/**
	 * Per-agent answered calls from ltCPA.
	 */
	private SmartTable computeAnsCallsForQueues() {

		initAgents();

		T = new SmartTable("AgentsDO" + ANS_CALLS_FOR_QUEUES, ltCPA);
		T.setDecoder(oDec);
		if (lProps.getB("default.show_agent_priority_reports", true))
			T.addSortableColumn(	// Livello agenti
					oDec.k("clage_level"), 3, "100", new agentLevelDecor(lProps), "T");

		T.addSortableColumn(	// Nome agente
				oDec.k("clage_agent"), 0, "200", new agentiDecor(oC.getLt("DATI_agenti")).withLink(), "T");
		T.addSortableColumn(	// N calls
				oDec.k("clage_n_calls"), 1, "100", new rightAlignNumberDecor(), "N");
		T.addSortableColumn(	// Tot time
				oDec.k("clage_total_call_time"), 2, "100", new secondDecor(), "!i");		
		T.addSortableColumn(	// Avg time
				oDec.k("clage_avg_call_time"), 1, "100", new tempoMedioChiamDecor(), "N");
		// Average wait is derived from columns 1 and 5 of ltCPA.
		T.addSortableColumn(	// Avg wait time
				oDec.k("clage_avg_wait_time"), 1, "100", new tempoMedioChiamDecor(1,5), "N");
		T.addSortableColumn(	// % of queue
				oDec.k("clage_%_of_queue"), 1, "100", new percentDecor(logCodeLib.getSumLt(ltCPA, 1)), "!i");		
		return T;
	}

	/**
	 * Same measures as the per-queue report, grouped by agent level from ltPerGroup.
	 */
	private SmartTable computeAnsCallsForServiceGroup() {

		initAgents();

		T = new SmartTable("AgentsDO" + ANS_CALLS_FOR_SG, ltPerGroup);
		T.setDecoder(oDec);
		if (lProps.getB("default.show_agent_priority_reports", true))
			T.addSortableColumn(	// Livello agenti
					oDec.k("clage_level"), 0, "200", new agentLevelDecor(lProps), "T");
		T.addSortableColumn(	// N calls
				oDec.k("clage_n_calls"), 1, "100", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(	// Tot time
				oDec.k("clage_total_call_time"), 2, "100", new secondDecor(), "!i");		
		T.addSortableColumn(	// Avg time
				oDec.k("clage_avg_call_time"), 1, "100", new tempoMedioChiamDecor(), "N");
		// The denominator comes from ltCPA, not ltPerGroup, so each level's share is measured
		// against all calls counted per agent.
		T.addSortableColumn(	// % of queue
				oDec.k("clage_%_of_queue"), 1, "100", new percentDecor(logCodeLib.getSumLt(ltCPA, 1)), "!i");		
		return T;
	}

	/**
	 * Calls per custom agent group from ltPerCGroup. Column 1 holds the group name, 2 the group
	 * shown with an icon, 4 calls and 5 talk seconds.
	 */
	private SmartTable computeAnsCallsForCustomGroup() {

		initAgents();

		T = new SmartTable("AgentsDO" + ANS_CALLS_FOR_CG, ltPerCGroup);
		T.setDecoder(oDec);
		
		T.addSortableColumn( // Group name
				oDec.k("qa_agent_groups"), 1, "200", 
				new PlainDecor(), "T");		
		T.addSortableColumn( // Group name with icon
				oDec.k("qa_agent_groups_icon"), 2, "50", 
				new agentGroupsIconDecorator(new HtmlGenerator(oC, oDec)), "H");		
		
		T.addSortableColumn(	// N calls
				oDec.k("clage_n_calls"), 4, "100", new rightAlignDecor(), "!i");
		T.addSortableColumn(	// Tot time
				oDec.k("clage_total_call_time"), 5, "100", new secondDecor(), "!i");		
		T.addSortableColumn(	// Avg time
				oDec.k("clage_avg_call_time"), 4, "100", new tempoMedioChiamDecor(4, 5), "N");
		// As in the other call reports, the share is against ltCPA column 1, not against
		// ltPerCGroup.
		T.addSortableColumn(	// % of queue
				oDec.k("clage_%_of_queue"), 4, "100", new percentDecor(logCodeLib.getSumLt(ltCPA, 1)), "!i");		
		return T;
	}	

	/**
	 * Per-location call stats, rebuilt from ltCPA and the agent configuration on every call.
	 */
	private SmartTable computeAnsCallsByLocation() {

		initAgents();

		T = new SmartTable(
				"AgentsDO" + ANS_CALLS_BY_LOCATION, 
				logCodeLib.statsPerLocation(ltCPA, oC.getLt("DATI_agenti")));

		T.setDecoder(oDec);

		T.addSortableColumn(	// Location
				oDec.k("clage_location"), 0, "200", new PlainDecor(), "T");
		T.addSortableColumn(	// N calls
				oDec.k("clage_n_calls"), 1, "100", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(	// Tot time
				oDec.k("clage_total_call_time"), 2, "100", new secondDecor(), "!i");		
		T.addSortableColumn(	// Avg time
				oDec.k("clage_avg_call_time"), 1, "100", new tempoMedioChiamDecor(), "N");

		// Average wait is derived from columns 1 and 3 of the per-location table.
		T.addSortableColumn(	// Avg wait
				oDec.k("clage_avg_wait_time"), 1, "100", new tempoMedioChiamDecor(1,3), "N");

		T.addSortableColumn(	// % of queue
				oDec.k("clage_%_of_queue"), 1, "100", new percentDecor(logCodeLib.getSumLt(ltCPA, 1)), "!i");		
		return T;
	}

	/**
	 * Session seconds per agent and hour of day. The local ltAA shadows the shared field, so the
	 * field is not changed here.
	 */
	private SmartTable computeAgentSessionTimeByHour() {

		initAgents();

		LTable ltAA = calcAgentSessionTimeByHour();

		HashMap<String,String> hmColGood = new HashMap<>();

		int iCol = 1;

		// Marks every data column in which at least one agent has a non-zero value. Only those
		// hour columns are shown, so empty hours drop out. For example, sessions all lying between
		// 09:00 and 17:00 leave only headers 9 to 16.
		for (int iRow = 0; iRow < ltAA.numRows(); iRow++)
			for (iCol = 1; iCol < ltAA.nCols(); iCol++) {
				if (ltAA.getI(iRow, iCol) != 0) 
					hmColGood.put(iCol + "", "");
			}

		T = new SmartTable("AgentsDO" + AGENT_STIME_BY_HOUR, ltAA);
		T.setDecoder(oDec);

		T.addSortableColumn( // nome agente
				oDec.k("clage_agent"), 0, "300", new agentiDecor(oC.getLt("DATI_agenti")), "T");

		// Data columns 1 to 24 are hours 0 to 23, so each header is the column minus one. Column
		// 25 is the total from slot 24 of the counters.
		for (iCol = 1; iCol <= 24; iCol++) {
			if (hmColGood.containsKey(iCol + "")) {
				T.addSortableColumn(( iCol - 1 ) + "", iCol, "100", new secondDecor(),"!i");
			}
		}
		T.addSortableColumn( // totale
				oDec.k("clage_total"), 25, "100", new secondDecor(), "!i");

		return T;
	}

	/**
	 * Same layout as the session-time report, but pause seconds are removed and payable pauses are
	 * added back, through calcAgentPayableTimeByHour.
	 */
	private SmartTable computeAgentPayableTimeByHour() {

		initAgents();

		LTable ltAA = calcAgentPayableTimeByHour();

		HashMap<String,String> hmColGood = new HashMap<>();

		int iCol = 1;

		// Hides hours with no non-zero value, as in computeAgentSessionTimeByHour.
		for (int iRow = 0; iRow < ltAA.numRows(); iRow++)
			for (iCol = 1; iCol < ltAA.nCols(); iCol++) {
				if (ltAA.getI(iRow, iCol) != 0) 
					hmColGood.put(iCol + "", "");
			}

		T = new SmartTable("AgentsDO" + AGENT_STIME_BY_HOUR, ltAA);
		T.setDecoder(oDec);

		T.addSortableColumn( // nome agente
				oDec.k("clage_agent"), 0, "300", new agentiDecor(oC.getLt("DATI_agenti")), "T");

		for (iCol = 1; iCol <= 24; iCol++) {
			if (hmColGood.containsKey(iCol + "")) {
				T.addSortableColumn(( iCol - 1 ) + "", iCol, "100", new secondDecor(),"!i");
			}
		}
		T.addSortableColumn( // totale
				oDec.k("clage_total"), 25, "100", new secondDecor(), "!i");
		return T;
	}

	/**
	 * Same layout again; here billable pauses are the ones added back, through
	 * calcAgentBillableTimeByHour.
	 */
	private SmartTable computeAgentBillableTimeByHour() {

		initAgents();

		LTable ltAA = calcAgentBillableTimeByHour();

		HashMap<String,String> hmColGood = new HashMap<>();

		int iCol = 1;

		// Hides hours with no non-zero value, as in computeAgentSessionTimeByHour.
		for (int iRow = 0; iRow < ltAA.numRows(); iRow++)
			for (iCol = 1; iCol < ltAA.nCols(); iCol++) {
				if (ltAA.getI(iRow, iCol) != 0) 
					hmColGood.put(iCol + "", "");
			}

		T = new SmartTable("AgentsDO" + AGENT_STIME_BY_HOUR, ltAA);
		T.setDecoder(oDec);

		T.addSortableColumn( // nome agente
				oDec.k("clage_agent"), 0, "300", new agentiDecor(oC.getLt("DATI_agenti")), "T");

		for (iCol = 1; iCol <= 24; iCol++) {
			if (hmColGood.containsKey(iCol + "")) {
				T.addSortableColumn(( iCol - 1 ) + "", iCol, "100", new secondDecor(),"!i");
			}
		}
		T.addSortableColumn( // totale
				oDec.k("clage_total"), 25, "100", new secondDecor(), "!i");
		return T;
	}	

	/**
	 * One row per calendar day covered by the sessions. Column 0 is the day's midnight timestamp,
	 * columns 1 to 24 the number of distinct agents in each hour and column 25 the distinct agents
	 * of the day. Columns 26 to 50 hold the matching summed seconds.
	 */
	private SmartTable computeAgentByHour() {
		int iCol;
		initAgents();
		LTable ltAA = calcAgentsByHour();
		T = new SmartTable("AgentsDO" + AGENT_BY_HOUR, ltAA);
		T.setDecoder(oDec);

		T.addSortableColumn( // data
				oDec.k("clage_day"), 0, "100px", 
				new timestampUnixDecor().onlyDate(), "T");

		for (iCol = 1; iCol <= 24; iCol++) {
			T.addSortableColumn(( iCol - 1 ) + "", iCol, "25px",
					new HourlyAvailableAgentsDecor(25),"!i");
		}
		// The total column reads column 25 and tells the decorator to scale by 24, the number of
		// hour bands.
		T.addSortableColumn( // totale
				oDec.k("clage_total"), 25, "20px", 
				new HourlyAvailableAgentsDecor(25).withTimeBandMultiplier(24), "!i");
		return T;
	}


	/**
	 * Per-agent session view computed by AgentSessionsView from answered calls, lost calls, call
	 * outcomes, ltAA and call features. The third input to init is null.
	 */
	private SmartTable computeAgentSessionsView() {
		initAgents();
		
		AgentSessionsView agv = new AgentSessionsView();
		agv.init(
				FA.takenAsList(ltOK),
				FA.lostAsList(ltKO), null
				);
		agv.setOutcomes(oC.getLt("DATI_call_status"));
		agv.setAgentsInfo(ltAA);
		agv.setFeaturesInfo(oC.getLt("DATI_call_features"));
		LTable lt = agv.calcReport();
		
		T = new SmartTable("AgentsDO" + AGENT_SESSIONS_VIEW,lt);
		T.setDecoder(oDec);
		
		T.addSortableColumn(	// Nome agente
				oDec.k("clage_agent"), 0, "300", new agentiDecor(oC.getLt("DATI_agenti")), "T");		
		T.addSortableColumn(	// Presenza
				oDec.k("clage_presence"), 
				5, 
				"50", new secondDecor(), "!i");
		T.addSortableColumn(	// Talk
				oDec.k("clage_talk"), 
				2, 
				"50", new secondDecor(), "!i");
		T.addSortableColumn(	// Idle
				oDec.k("clage_idle"), 
				3, 
				"50", new secondDecor(), "!i");
		T.addSortableColumn(	// Free
				oDec.k("clage_free"), 
				4, 
				"50", new secondDecor(), "!i");
		T.addSortableColumn(	// Bill Pause
				oDec.k("clage_billpause"), 
				7, 
				"50", new secondDecor(), "!i");
		T.addSortableColumn(	// Non Bill Pause
				oDec.k("clage_nobillpause"), 
				8, 
				"50", new secondDecor(), "!i");
		T.addSortableColumn(	// Total wait
				oDec.k("clage_totwaittime"), 
				9, 
				"50", new secondDecor(), "!i");		
		
		T.addSortableColumn(	// sales
				oDec.k("clage_sales"), 
				11, 
				"50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(	// sales per hour
				oDec.k("clage_salesph"), 
				12, 
				"50", new FloatDecor(1), "!i");
		T.addSortableColumn(	// delivered
				oDec.k("clage_qcont"), 
				13, 
				"50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(	// del/h
				oDec.k("clage_qcontph"), 
				14, 
				"50", new FloatDecor(1), "!i");
		T.addSortableColumn(	// contact
				oDec.k("clage_cont"), 
				15, 
				"50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(	// cont per hour
				oDec.k("clage_contph"), 
				16, 
				"50", new FloatDecor(1), "!i");
		
		T.addSortableColumn(	// offered
				oDec.k("clage_offered"), 
				19, 
				"50", new rightAlignNumberDecor(), "!i");	
		T.addSortableColumn(	// non answered
				oDec.k("clage_nanswcalls"), 
				17, 
				"50", new rightAlignNumberDecor(), "!i");				
		
		T.addSortableColumn(	// Conv/contact rate
				oDec.k("clage_conversions"), 
				21, 
				"50", new FloatDecor(2), "!i");	
		
		T.addSortableColumn(	// Qual conversions
				oDec.k("clage_qualconversions"), 
				22, 
				"50", new FloatDecor(2), "!i");	
		
		T.addSortableColumn(	// goal FTR
				oDec.k("clage_ngoalftrs"), 
				23, 
				"50", new rightAlignNumberDecor(), "!i");		
		
		T.addSortableColumn(	// FTR
				oDec.k("clage_nftrs"), 
				24, 
				"50", new rightAlignNumberDecor(), "!i");			
		
		T.addSortableColumn(	//  dur
				oDec.k("clage_avgduration"), 
				25, 
				"50", new secondDecor(), "!i");		
		
		// Grouping is keyed on this report's full method name, as recorded by dispatch, and on
		// column 0.
		T.addSortableColumn(
				oDec.k("clok_grouping"), 0, "70",
				new GroupingDecor(currentMethodFullName, 0),"");		
		
		return T;
	}
	
	/**
	 * Same inputs and measures as the agent view, but rows are per queue, named through
	 * hmNomiCode.
	 */
	private SmartTable computeQueueSessionsView() {
		initAgents();
		
		QueueSessionsView agv = new QueueSessionsView();
		agv.init(
				FA.takenAsList(ltOK),
				FA.lostAsList(ltKO), null
				);
		agv.setOutcomes(oC.getLt("DATI_call_status"));
		agv.setAgentsInfo(ltAA);
		agv.setFeaturesInfo(oC.getLt("DATI_call_features"));
		LTable lt = agv.calcReport();
		
		T = new SmartTable("AgentsDO" + QUEUE_SESSIONS_VIEW,lt);
		T.setDecoder(oDec);
		
		T.addSortableColumn(	// Nome coda
				oDec.k("clage_queue"), 0, "300", new nomeCodaDecor(hmNomiCode), "T");		
		T.addSortableColumn(	// Presenza
				oDec.k("clage_presence"), 
				5, 
				"50", new secondDecor(), "!i");
		T.addSortableColumn(	// Talk
				oDec.k("clage_talk"), 
				2, 
				"50", new secondDecor(), "!i");
		T.addSortableColumn(	// Idle
				oDec.k("clage_idle"), 
				3, 
				"50", new secondDecor(), "!i");		
		T.addSortableColumn(	// Bill Pause
				oDec.k("clage_billpause"), 
				7, 
				"50", new secondDecor(), "!i");
		T.addSortableColumn(	// Non Bill Pause
				oDec.k("clage_nobillpause"), 
				8, 
				"50", new secondDecor(), "!i");		
		
		T.addSortableColumn(	// sales
				oDec.k("clage_sales"), 
				11, 
				"50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(	// sales per hour
				oDec.k("clage_salesph"), 
				12, 
				"50", new FloatDecor(1), "!i");
		T.addSortableColumn(	// delivered
				oDec.k("clage_qcont"), 
				13, 
				"50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(	// del/h
				oDec.k("clage_qcontph"), 
				14, 
				"50", new FloatDecor(1), "!i");
		T.addSortableColumn(	// contact
				oDec.k("clage_cont"), 
				15, 
				"50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(	// cont per hour
				oDec.k("clage_contph"), 
				16, 
				"50", new FloatDecor(1), "!i");
		
		T.addSortableColumn(	// offered
				oDec.k("clage_offered"), 
				19, 
				"50", new rightAlignNumberDecor(), "!i");	
		T.addSortableColumn(	// non answered
				oDec.k("clage_nanswcalls"), 
				17, 
				"50", new rightAlignNumberDecor(), "!i");				
		
		T.addSortableColumn(	// Conv/contact rate
				oDec.k("clage_conversions"), 
				21, 
				"50", new FloatDecor(2), "!i");	
		
		T.addSortableColumn(	// Qual conversions
				oDec.k("clage_qualconversions"), 
				22, 
				"50", new FloatDecor(2), "!i");	
		
		T.addSortableColumn(	// goal FTR
				oDec.k("clage_ngoalftrs"), 
				23, 
				"50", new rightAlignNumberDecor(), "!i");		
		
		T.addSortableColumn(	// FTR
				oDec.k("clage_nftrs"), 
				24, 
				"50", new rightAlignNumberDecor(), "!i");			
		
		T.addSortableColumn(	//  dur
				oDec.k("clage_avgduration"), 
				25, 
				"50", new secondDecor(), "!i");	
		
		T.addSortableColumn(
				oDec.k("clok_grouping"), 0, "70",
				new GroupingDecor(currentMethodFullName, 0),"");		
		
		return T;
	}	

	/**
	 * Same inputs and measures, with rows per call tag, named through DATI_call_tags.
	 */
	private SmartTable computeTagSessionsView() {
		initAgents();
		
		TagSessionsView agv = new TagSessionsView();
		agv.init(
				FA.takenAsList(ltOK),
				FA.lostAsList(ltKO), null
				);
		agv.setOutcomes(oC.getLt("DATI_call_status"));
		agv.setAgentsInfo(ltAA);
		agv.setFeaturesInfo(oC.getLt("DATI_call_features"));
		LTable lt = agv.calcReport();
		
		T = new SmartTable("AgentsDO" + TAG_SESSIONS_VIEW,lt);
		T.setDecoder(oDec);
		
		T.addSortableColumn(	// Tag chiamata
				oDec.k("clage_calltag"), 0, "300", new CallTagDecor(oC.getLt("DATI_call_tags")), "T");		
		T.addSortableColumn(	// Presenza
				oDec.k("clage_presence"), 
				5, 
				"50", new secondDecor(), "!i");
		T.addSortableColumn(	// Talk
				oDec.k("clage_talk"), 
				2, 
				"50", new secondDecor(), "!i");
		T.addSortableColumn(	// Idle
				oDec.k("clage_idle"), 
				3, 
				"50", new secondDecor(), "!i");		
		T.addSortableColumn(	// Bill Pause
				oDec.k("clage_billpause"), 
				7, 
				"50", new secondDecor(), "!i");
		T.addSortableColumn(	// Non Bill Pause
				oDec.k("clage_nobillpause"), 
				8, 
				"50", new secondDecor(), "!i");		
		
		T.addSortableColumn(	// sales
				oDec.k("clage_sales"), 
				11, 
				"50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(	// sales per hour
				oDec.k("clage_salesph"), 
				12, 
				"50", new FloatDecor(1), "!i");
		T.addSortableColumn(	// delivered
				oDec.k("clage_qcont"), 
				13, 
				"50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(	// del/h
				oDec.k("clage_qcontph"), 
				14, 
				"50", new FloatDecor(1), "!i");
		T.addSortableColumn(	// contact
				oDec.k("clage_cont"), 
				15, 
				"50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(	// cont per hour
				oDec.k("clage_contph"), 
				16, 
				"50", new FloatDecor(1), "!i");
		
		T.addSortableColumn(	// offered
				oDec.k("clage_offered"), 
				19, 
				"50", new rightAlignNumberDecor(), "!i");	
		T.addSortableColumn(	// non answered
				oDec.k("clage_nanswcalls"), 
				17, 
				"50", new rightAlignNumberDecor(), "!i");				
		
		T.addSortableColumn(	// Conv/contact rate
				oDec.k("clage_conversions"), 
				21, 
				"50", new FloatDecor(2), "!i");	
		
		T.addSortableColumn(	// Qual conversions
				oDec.k("clage_qualconversions"), 
				22, 
				"50", new FloatDecor(2), "!i");	
		
		T.addSortableColumn(	// goal FTR
				oDec.k("clage_ngoalftrs"), 
				23, 
				"50", new rightAlignNumberDecor(), "!i");		
		
		T.addSortableColumn(	// FTR
				oDec.k("clage_nftrs"), 
				24, 
				"50", new rightAlignNumberDecor(), "!i");			
		
		T.addSortableColumn(	//  dur
				oDec.k("clage_avgduration"), 
				25, 
				"50", new secondDecor(), "!i");		
		
		T.addSortableColumn(
				oDec.k("clok_grouping"), 0, "70",
				new GroupingDecor(currentMethodFullName, 0),"");		
		
		return T;
	}	

	/**
	 * Rows are per queue and call tag pair. Column 0 holds the queue and column 27 the tag, and
	 * the grouping decorator is given both columns.
	 */
	private SmartTable computeSessionByQueTagReport() {
		initAgents();
		
		AgentSessionsByQueueTag agv = new AgentSessionsByQueueTag();
		agv.init(
				FA.takenAsList(ltOK),
				FA.lostAsList(ltKO), null
				);
		agv.setOutcomes(oC.getLt("DATI_call_status"));
		agv.setAgentsInfo(ltAA);
		agv.setFeaturesInfo(oC.getLt("DATI_call_features"));
		LTable lt = agv.calcReport();
				
		T = new SmartTable("AgentsDO" + SESSION_BY_QUETAG_REPORT,lt);
		T.setDecoder(oDec);
		
		T.addSortableColumn(	// Nome coda
				oDec.k("clage_queue"), 0, "300", new nomeCodaDecor(hmNomiCode), "T");		
		T.addSortableColumn(	// Tag chiamata
				oDec.k("clage_calltag"), 27, "300", new CallTagDecor(oC.getLt("DATI_call_tags")), "!i");		
		T.addSortableColumn(	// Presenza
				oDec.k("clage_presence"), 
				5, 
				"50", new secondDecor(), "!i");
		T.addSortableColumn(	// Talk
				oDec.k("clage_talk"), 
				2, 
				"50", new secondDecor(), "!i");
		T.addSortableColumn(	// Idle
				oDec.k("clage_idle"), 
				3, 
				"50", new secondDecor(), "!i");		
		T.addSortableColumn(	// Bill Pause
				oDec.k("clage_billpause"), 
				7, 
				"50", new secondDecor(), "!i");
		T.addSortableColumn(	// Non Bill Pause
				oDec.k("clage_nobillpause"), 
				8, 
				"50", new secondDecor(), "!i");		
		
		T.addSortableColumn(	// sales
				oDec.k("clage_sales"), 
				11, 
				"50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(	// sales per hour
				oDec.k("clage_salesph"), 
				12, 
				"50", new FloatDecor(1), "!i");
		T.addSortableColumn(	// delivered
				oDec.k("clage_qcont"), 
				13, 
				"50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(	// del/h
				oDec.k("clage_qcontph"), 
				14, 
				"50", new FloatDecor(1), "!i");
		T.addSortableColumn(	// contact
				oDec.k("clage_cont"), 
				15, 
				"50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(	// cont per hour
				oDec.k("clage_contph"), 
				16, 
				"50", new FloatDecor(1), "!i");
		
		T.addSortableColumn(	// offered
				oDec.k("clage_offered"), 
				19, 
				"50", new rightAlignNumberDecor(), "!i");	
		T.addSortableColumn(	// non answered
				oDec.k("clage_nanswcalls"), 
				17, 
				"50", new rightAlignNumberDecor(), "!i");				
		
		T.addSortableColumn(	// Conv/contact rate
				oDec.k("clage_conversions"), 
				21, 
				"50", new FloatDecor(2), "!i");	
		
		T.addSortableColumn(	// Qual conversions
				oDec.k("clage_qualconversions"), 
				22, 
				"50", new FloatDecor(2), "!i");	
		
		T.addSortableColumn(	// goal FTR
				oDec.k("clage_ngoalftrs"), 
				23, 
				"50", new rightAlignNumberDecor(), "!i");		
		
		T.addSortableColumn(	// FTR
				oDec.k("clage_nftrs"), 
				24, 
				"50", new rightAlignNumberDecor(), "!i");			
		
		T.addSortableColumn(	//  dur
				oDec.k("clage_avgduration"), 
				25, 
				"50", new secondDecor(), "!i");				
		
		T.addSortableColumn(
				oDec.k("clok_grouping"), 0, "70",
				new GroupingDecor(currentMethodFullName, 0, 27),"");			
		
		return T;
	}	
	
	/**
	 * Builds a key/value summary in ltRepDett from csAgents and ltAA, then renders it with
	 * generateHeaderSmartTable. Each addToTable call gives the row style first, then the label
	 * key, then the formatted value.
	 */
	private SmartTable computeReportAgents() {
		initAgents();

		ltRepDett = new LTable();

		addToTable("ST_TR1T", "clage_n_of_agents_available", 
				getUsNum(logCodeLib.getNumLt(ltAA, 0)));

		// The average is cast to int, which drops any fraction; for example 3600.7 seconds shows
		// as 1:00:00.
		addToTable("ST_TR0","clage_average_agent_time", 
				getHMS( (int) this.csAgents.getAvg() ));

		addToTable("ST_TR0S","clage_min_agent_time", 
				getHMS(this.csAgents.getMin()));

		addToTable("ST_TR0S","clage_max_agent_time", 
				getHMS(this.csAgents.getMax()));

		// The total follows hhmmssOnTotalCalls, which init reads from configuration.
		addToTable("ST_TR0","clage_total_agent_time", 
				hhmmssOnTotalCalls 
				? getHMS(this.csAgents.getSum()) 
						: getHOURS(this.csAgents.getSum()) );

		return generateHeaderSmartTable(
				oDec.k("clage_agent_sessions"), 
				"250",
				"120");
	}

	/**
	 * Sums the durations of a session's pauses, selected by membership in hmPause. With boPause
	 * true, it counts pauses whose code is a key. With boPause false, it counts the rest. A null
	 * code is looked up as "-". A null session gives 0. Example: pauses A 60s, B 30s and no code
	 * 10s, with only A in the map, give 60 for true and 40 for false.
	 */
	public static int computePauseTime(Pauses sess, boolean boPause, HashMap<String, Integer> hmPause) {
		int nTotal = 0;

		if (sess != null) {

			List<AgentPause> v = sess.getPauseList();

			for (int iPau = 0; iPau < v.size(); iPau++) {
				AgentPause pau = v.get(iPau);
				String sNow = pau.getPauseCode();
				if (sNow == null) sNow = "-";

				int nPause = pau.getDuration();

				if (hmPause.containsKey(sNow) == boPause) { 
					nTotal += nPause;
				}
			}
		}
		return nTotal;
	}

	/**
	 * Per-session ACD performance from ltPerfAgGrp. Columns 11 to 15 (unclassified, inbound talk,
	 * outbound talk, billable pause, non-billable pause) are each shown against column 4, the
	 * session duration.
	 */
	private SmartTable computePerformanceByAcdGroups() {
		initAgents();

		T = new SmartTable("AgentsDO" + PERFM_ACD_GROUPS, ltPerfAgGrp);
		T.setDecoder(oDec);
		if (lProps.getB("default.show_agent_priority_reports", true))
			T.addSortableColumn(oDec.k("clage_level"), 1, "100", new agentLevelDecor(lProps), "T");
		T.addSortableColumn(oDec.k("clage_agent"), 0, "200", new agentiDecor(oC.getLt("DATI_agenti")).withLink(), "T");
		T.addSortableColumn(oDec.k("clage_acd_login"), 2, "50", new timestampUnixDecor(), "!i");
		T.addSortableColumn(oDec.k("clage_acd_duration"), 4, "50", new secondDecor(), "!i");
		T.addSortableColumn(oDec.k("clage_acd_calls_in"), 5, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("clage_acd_calls_out"), 6, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("clage_acd_tot_calls"), 7, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("clage_acd_avg_in"), 8, "50", new secondDecor(), "!i");
		T.addSortableColumn(oDec.k("clage_acd_avg_out"), 9, "50", new secondDecor(), "!i");
		T.addSortableColumn(oDec.k("clage_acd_avg_dur"), 10, "50", new secondDecor(), "!i");
		T.addSortableColumn(oDec.k("clage_acd_available"), 11, "50", new rapportoDecor(11, 4, 1), "N");
		T.addSortableColumn(oDec.k("clage_acd_on_call_in"), 12, "50", new rapportoDecor(12, 4, 1), "N");
		T.addSortableColumn(oDec.k("clage_acd_on_call_out"), 13, "50", new rapportoDecor(13, 4, 1), "N");
		T.addSortableColumn(oDec.k("clage_acd_pau_bill"), 14, "50", new rapportoDecor(14, 4, 1), "N");
		T.addSortableColumn(oDec.k("clage_acd_pau_unbill"), 15, "50", new rapportoDecor(15, 4, 1), "N");

		return T;
	}	

	/**
	 * Output of the trovaChiamateIncluse methods. Each search replaces both counters with fresh
	 * ones, so they must be read before the next search.
	 */
	MicroAvgCounter mcIN = null;
	MicroAvgCounter mcOUT = null;

	/**
	 * Calcola la performance per sessione agente scorrendo in sequenza
	 * tutte le chiamate prese.
	 */
	protected LTable doCalcPerformanceByAgentGroup_slow(LTable ltAgenti, LTable ltTaken, HashMap<String, String> hmOutboundQueues, HashMap<String, String> hmBillable, LivelloAgenti livelli) {
		// Produces the same row layout as the quick variant below, which initAgents uses.
		LTable lt = new LTable();

		// A LinkedList copy, because matched calls are removed through the iterator; later
		// sessions then scan fewer calls.
		List<TakenCall> lo = new LinkedList<TakenCall>();

		for (int iCall = 0; iCall < ltTaken.numRows(); iCall++) {
			TakenCall tc = (TakenCall) ltTaken.fetchRow(iCall);
			lo.add(tc);
		}

		for (int iAg = 0; iAg < ltAgenti.numRows(); iAg++) {
			String agName = ltAgenti.getS(iAg, 0);
			int tstStart = ltAgenti.getI(iAg, 1);
			int tstEnd = ltAgenti.getI(iAg, 2);

			Pauses sess = (Pauses) ltAgenti.getObject(iAg, 9);

			int tDur = tstEnd - tstStart;

			// Fills mcIN and mcOUT with the inbound and outbound calls that connected inside this
			// session.
			trovaChiamateIncluse_slow(lo, agName, tstStart, tstEnd, hmOutboundQueues);

			int nIN = mcIN.getNItems();
			int nOUT = mcOUT.getNItems();
			int nTOT = nIN + nOUT;

			int tIN = mcIN.getSum();
			int tOUT = mcOUT.getSum();
			int tTOT = tIN + tOUT;

			int tAVR_IN = mcIN.getAverage();
			int tAVR_OUT = mcOUT.getAverage();
			int tAVR_TOT = U.safeDiv(tTOT, nTOT);

			logCodeLib.PauseTimes pt = logCodeLib.computePauseTimes(sess, hmBillable, hmPayable, agentOverlaps.byAgent(agName));

			int npbill = pt.getNetBillableTime();
			int nnpbill = pt.getNetNonBillableTime();

			// Seconds of the session not covered by talk or net pause time. Example: 3600 session,
			// 1200 in, 600 out, 300 billable and 200 non-billable pause leave 1300.
			int nDiff = tDur - (tIN + tOUT + npbill + nnpbill); // Tempo non classificato

			lt.putS(iAg, 0, agName);
			lt.putI(iAg, 1, livelli.getLivello(agName)); 
			lt.putI(iAg, 2, tstStart); // Avvio sessioni
			lt.putI(iAg, 3, tstEnd); // Fine sessione
			lt.putI(iAg, 4, tDur); // Durata sessioni

			lt.putI(iAg, 5, nIN);
			lt.putI(iAg, 6, nOUT);
			lt.putI(iAg, 7, nTOT);

			lt.putI(iAg, 8, tAVR_IN);
			lt.putI(iAg, 9, tAVR_OUT);
			lt.putI(iAg, 10, tAVR_TOT);

			lt.putI(iAg, 11, nDiff); // Tempo non classificato in pausa o sistema

			lt.putI(iAg, 12, tIN);
			lt.putI(iAg, 13, tOUT);
			lt.putI(iAg, 14, npbill);
			lt.putI(iAg, 15, nnpbill);

		} // Agente
		
		// Rows are ordered by column 2, the session start.
		lt.sort(2, true);
		
		return lt;
	}
	
	/**
	 * One row per session in ltAgenti. Columns: 0 agent, 1 level, 2 and 3 start and end, 4
	 * duration, 5 to 7 inbound, outbound and total call counts, 8 to 10 average talk for each, 11
	 * unclassified seconds, 12 and 13 inbound and outbound talk seconds, 14 and 15 net billable
	 * and non-billable pause. ltTaken must be an LtCallsOK, or the cast throws ClassCastException.
	 */
	protected LTable doCalcPerformanceByAgentGroup_quick(LTable ltAgenti, LTable ltTaken, HashMap<String, String> hmOutboundQueues, HashMap<String, String> hmBillable, LivelloAgenti livelli) {
		LTable lt = new LTable();

		LtCallsOK o = (LtCallsOK) ltTaken;
		List<TakenCall> lo = o.getArrayList();
		// The calls are grouped and sorted once per agent, so each session below needs only a
		// binary search, not a scan of all calls.
		Map<String, List<CallByStartTime>> indexed = CallByStartTime.indexCallsByAgent(lo, hmOutboundQueues);
		
		for (int iAg = 0; iAg < ltAgenti.numRows(); iAg++) {
			String agName = ltAgenti.getS(iAg, 0);
			int tstStart = ltAgenti.getI(iAg, 1);
			int tstEnd = ltAgenti.getI(iAg, 2);

			Pauses sess = (Pauses) ltAgenti.getObject(iAg, 9);

			int tDur = tstEnd - tstStart;

			trovaChiamateIncluse_lenz(indexed, agName, tstStart, tstEnd);

			int nIN = mcIN.getNItems();
			int nOUT = mcOUT.getNItems();
			int nTOT = nIN + nOUT;

			int tIN = mcIN.getSum();
			int tOUT = mcOUT.getSum();
			int tTOT = tIN + tOUT;

			int tAVR_IN = mcIN.getAverage();
			int tAVR_OUT = mcOUT.getAverage();
			// safeDiv is used for the overall average because a session with no calls has nTOT of
			// 0.
			int tAVR_TOT = U.safeDiv(tTOT, nTOT);

			// Pause times use the hmPayable field and this agent's overlaps, alongside the
			// billable map that was passed in.
			logCodeLib.PauseTimes pt = logCodeLib.computePauseTimes(sess, hmBillable, hmPayable, agentOverlaps.byAgent(agName));

			int npbill = pt.getNetBillableTime();
			int nnpbill = pt.getNetNonBillableTime();

			// For example, a 3600-second session with 1200 inbound, 600 outbound, 300 billable and
			// 200 non-billable seconds leaves 1300.
			int nDiff = tDur - (tIN + tOUT + npbill + nnpbill); // Tempo non classificato

			lt.putS(iAg, 0, agName);
			lt.putI(iAg, 1, livelli.getLivello(agName)); 
			lt.putI(iAg, 2, tstStart); // Avvio sessioni
			lt.putI(iAg, 3, tstEnd); // Fine sessione
			lt.putI(iAg, 4, tDur); // Durata sessioni

			lt.putI(iAg, 5, nIN);
			lt.putI(iAg, 6, nOUT);
			lt.putI(iAg, 7, nTOT);

			lt.putI(iAg, 8, tAVR_IN);
			lt.putI(iAg, 9, tAVR_OUT);
			lt.putI(iAg, 10, tAVR_TOT);

			lt.putI(iAg, 11, nDiff); // Tempo non classificato in pausa o sistema

			lt.putI(iAg, 12, tIN);
			lt.putI(iAg, 13, tOUT);
			lt.putI(iAg, 14, npbill);
			lt.putI(iAg, 15, nnpbill);

		} // Agente
		
		lt.sort(2, true);
		
		return lt;
	}	
	
	/**
	 * Counts, for each day from the first session start to the last session end, how many distinct
	 * agents were logged on in each hour and how many seconds they had.
	 */
	private LTable calcAgentsByHour() {

		long nMin = Long.MAX_VALUE;
		long nMax = Long.MIN_VALUE;

		for (int i = 0; i < ltAgenti.numRows(); i++) {
			long thisMin = U.clng(ltAgenti.getS(i, 1));
			long thisMax = U.clng(ltAgenti.getS(i, 2));
			if (nMin > thisMin) nMin = thisMin;
			if (nMax < thisMax) nMax = thisMax;
		}

		// With no sessions the extremes never move, max stays below min and an empty table is
		// returned.
		if (nMax < nMin) return new LTable();

		// Formatting each timestamp as a date and parsing it back gives the midnight that starts
		// its day.
		int nMinOff = (int) (U.stringToDate(U.gtData("yyyy-MM-dd", new Date(nMin*1000)), "yyyy-MM-dd").getTime()/ 1000l );
		int nMaxOff = (int) (U.stringToDate(U.gtData("yyyy-MM-dd", new Date(nMax*1000)), "yyyy-MM-dd").getTime()/ 1000l );

		// Becomes the number of whole days between the first and last day. Example: a first start
		// at 10:00 on one day and a last end at 08:00 two days later give 2, so three rows.
		nMaxOff = (nMaxOff - nMinOff) / 86400;

		LTable ltAA = new LTable();

		nMin = nMinOff;

		LCounterHash[] hm = new LCounterHash[25];

		for (int iRow = 0; iRow <= nMaxOff; iRow++) {

			int iCol = 0;

			// Counters are reset for each day, so each row counts only that day.
			for (iCol = 0; iCol < 25; iCol++) {
				hm[iCol] = new LCounterHash();
			}


			// boCreate is false, so an agent enters an hour's counter only with a non-zero
			// overlap. The key count of each counter is then the number of distinct agents present
			// in that hour.
			for (int i = 0; i < ltAgenti.numRows(); i++) {
				String sAgent = ltAgenti.getS(i, 0);
				// Calcola tutte le sessioni !
				intersectWithTimebands(U.clng(ltAgenti.getS(i, 1)), 
						(int) nMin, U.clng(ltAgenti.getS(i, 2)), false, false, hm, sAgent);
			}

			ltAA.putI(iRow, 0, (int) nMin); // aggiorno la data
			for (iCol = 0; iCol < 25; iCol++) {
				int nCall = 0;
				Set<String> hmAgenti = hm[iCol].keySet(); 
				for (String s: hmAgenti)
					nCall += hm[iCol].getVal(s);
				// Columns 1 to 25 get agent counts and columns 26 to 50 the summed seconds, with
				// slot 24 giving the day-wide figures.
				ltAA.putS(iRow, iCol + 1, hmAgenti.size() + "");
				ltAA.putS(iRow, iCol + 26, nCall + "");
			}
			// Moves the band origin to the next day's midnight by adding 86400 seconds.
			nMin += 86400;
		}
		return ltAA;
	}

	/**
	 * Utility che splitta un intervallo di tempo in tutte le sue fasce orarie
	 * 
	 * @param tstart Tempo di partenza in secondi assoluti
	 * @param tstend Tempo di arrivo in secondi assoluti
	 * @param hm Hash in cui raggruppare i dati
	 * @param agent Agente preso in considerazione
	 * @param hmMap Mappa in cui registrare l'agente
	 * @param negativeTimes Se vero, i tempi vengono sottratti
	 */
	private void splitWholePeriodIntoTimeBands(long tstart, long tstend, LCounterHash[] hm, String agent, HashMap<String, String> hmMap, boolean negativeTimes) {

		// Uses only the calendar days of the start and end, found by the same date-string round
		// trip as calcAgentsByHour.
		Date dInizio = new Date(tstart * 1000);
		Date dFine = new Date(tstend * 1000);

		String sTsInizio = U.gtData("yyyy-MM-dd", dInizio);
		String sTsFine = 			U.gtData("yyyy-MM-dd", dFine);

		// giorno di riferimento alla mezzanotte
		Date d = U.stringToDate(sTsInizio, "yyyy-MM-dd");
		int tstartOff = (int) (d.getTime() / 1000);

		// giorno di fine alla mezzanotte
		Date d2 = U.stringToDate(sTsFine, "yyyy-MM-dd");
		int tendOff = (int) (d2.getTime() / 1000);

		// Number of extra days the interval spans; 0 when start and end fall on the same day.
		tendOff = (tendOff - tstartOff) / 86400;

		// Tempo in secondi del tstart



		long nTempoDI = dInizio.getTime() / 1000l;
		long nTempoDF = dFine.getTime() / 1000l;

		// Each pass intersects the whole interval with one day's 24 bands, and all days add into
		// the same counters. Example: 23:00 to 01:00 the next day puts 3600 in hour 23, 3600 in
		// hour 0 and 7200 in slot 24.
		for (int iDay = 0; iDay <= tendOff ; iDay++) {

			// boCreate is true, so the agent gets an entry in every band even when the overlap is
			// zero.
			intersectWithTimebands(nTempoDI, tstartOff, nTempoDF, negativeTimes, true, hm, agent);

			// Registers the agent so that fromLCounterHashArray later emits a row for it.
			hmMap.put(agent, null);
			tstartOff += 86400;
		}
	}

	/**
	 * Turns the interval into seconds from the given midnight and, for each hour band, takes the
	 * overlap in one of four cases. The interval may start inside the band and run past its end,
	 * lie wholly inside it, cover it completely or end inside it after starting earlier; otherwise
	 * the overlap is 0. Example: 10:30 to 11:15 gives 1800 in hour 10 and 900 in hour 11.
	 */
	private void intersectWithTimebands(long nTempoDI, int tstartOff, long nTempoDF, boolean negativeTimes, boolean boCreate, LCounterHash[] hm, String agent) {
		// These offsets can be negative or exceed 86400 when the interval started on an earlier
		// day or ends on a later day, which is how spans across midnight are cut.
		long nStartSessInFascia = nTempoDI - tstartOff;
		long nEndSessInFascia =   nTempoDF - tstartOff;

		int nSec = 0;
		int nSecStart = 0;
		int nSecEnd = 0;

		for (int iHour = 0; iHour < 24; iHour++) {

			nSecStart = (iHour + 0) * 3600;
			nSecEnd   = (iHour + 1) * 3600;

			nSec = 0;

			// caso 1: [...... tstart..........tend....]
			if (nStartSessInFascia >= nSecStart && 
					nStartSessInFascia <= nSecEnd &&
					nEndSessInFascia >= nSecEnd) {
				nSec = (int) (nSecEnd - nStartSessInFascia);
			}
			else
				// caso 2..............[..tstart...tend.].
				if (nStartSessInFascia >= nSecStart &&
						nStartSessInFascia <= nSecEnd &&
						nEndSessInFascia < nSecEnd) {
					nSec = (int) ( nEndSessInFascia - nStartSessInFascia );
				} else
					if (nEndSessInFascia >= nSecEnd && nStartSessInFascia < nSecStart) {
						// fascia completa
						nSec = 3600;
					} else {
						if (nEndSessInFascia < nSecEnd && nEndSessInFascia > nSecStart && nStartSessInFascia < nSecStart) {
							nSec = (int) (nEndSessInFascia - nSecStart);
						}
					}

			// Negative mode lets pause time be subtracted from session time in the same counters.
			if (negativeTimes) nSec = -nSec;

			// intersezione calcolata, aggiono
			if (nSec != 0 || boCreate){ // forzo la creazione adesso !
				// Every change is also added to slot 24, so that slot always holds the agent's
				// total across all hours.
				hm[iHour].add(agent, nSec); // Intersezione + o -
				hm[24].add(agent, nSec); // Intersezione + o -
			}

		}
	}


	/**
	 * Looks up the agent's sorted call list and takes every call whose connect time falls in the
	 * session, splitting the talk seconds into inbound and outbound by the flag set when the index
	 * was built. An agent with no calls leaves both counters empty.
	 */
	private void trovaChiamateIncluse_lenz(Map<String, List<CallByStartTime>> indexed, String agName, int connectStart, int connectEnd) {
		mcIN = new MicroAvgCounter();
		mcOUT = new MicroAvgCounter();
		
		// Pulls the end back one second, so the searched window ends before the session's last
		// instant; the slow variant likewise requires a connect time below tstEnd.
		if (connectEnd > connectStart) connectEnd--;
		
		List<CallByStartTime> callsByAgent = indexed.get(agName);
		if (callsByAgent != null) {
			BinarySearchListCallByStartTime bsl = new BinarySearchListCallByStartTime();
			bsl.setList(callsByAgent);
			
			List<CallByStartTime> matches = bsl.getElementsBetween(connectStart, connectEnd);
			for (CallByStartTime cst : matches) {
				if (cst.qOutbound)
					mcOUT.addVal(cst.duration);
				else
					mcIN.addVal(cst.duration);
			}
		}
	}
	
	
	/**
	 * Linear search over the shared list. A matched call is removed from the list, so it is
	 * counted for at most one session.
	 */
	private void trovaChiamateIncluse_slow(List /* <TakenCall> */ lo, String agName, int tstStart, int tstEnd, HashMap<String, String> hmOutboundQueues) {
		mcIN = new MicroAvgCounter();
		mcOUT = new MicroAvgCounter();

		// oltre questo limite le chiamate (ordinate) non possono piu' appartenere alla sessione
		int tstLimit = tstEnd + 3600;

		for (Iterator it = lo.iterator(); it.hasNext();) {
			TakenCall tc = (TakenCall) it.next();
			// Connect time is entry time plus wait, and talk time runs from there to the call end.
			int tstPriaVera = tc.getTstEnter() + tc.getWaitLen();
			if (tstPriaVera > tstLimit) return;
			if (agName.equals(tc.getAgent())) {
				if (tstPriaVera >= tstStart && tstPriaVera < tstEnd) {
					String sQ = Str.s(tc.getQueue());
					int tTalk = tc.getTstEnd() - tstPriaVera;
					it.remove();

					if (logCodeLib.isInbound(sQ, hmOutboundQueues)) {
						mcIN.addVal(tTalk);
					} else
						mcOUT.addVal(tTalk);
				}
			}
		}
	}


	/**
	 * Occupancy.calculate receives this object and the block parameters and returns the base
	 * table. Its extra columns come back separately and are appended after the last base column.
	 * Example: with 12 base columns the extras land at 12, 13 and so on.
	 */
	private SmartTable computeAgentOccupancy(BlockParms p) {
		initAgents();

		Occupancy oc = new Occupancy();
		LTable lt = oc.calculate(this, p);
		LTitledTable lttAggiuntive = oc.getExtraColumns();

		int iCol = lt.nCols();
		// Extra values are copied as strings row by row, using the row count of the base table.
		for (int iExtra = 0; iExtra < lttAggiuntive.nCols(); iExtra++) {
			for (int iRow = 0; iRow < lt.numRows(); iRow++) {
				lt.putS(iRow, iCol + iExtra, lttAggiuntive.getS(iRow, iExtra));
			}
		}

		T = new SmartTable("AgentsDO" + AgentsDO.AGENT_OCCUPANCY, lt);
		T.setDecoder(oDec);
		
		if (lProps.getB("default.show_agent_priority_reports", true))
			T.addSortableColumn(// Category
					oDec.k("clage_level"), 5, "100", new agentLevelDecor(lProps), "T");
		
		T.addSortableColumn(// Agent name
				oDec.k("clage_agent"), 0, "200", new agentiDecor(oC.getLt("DATI_agenti")).withLink(), "T");
		T.addSortableColumn( // Sessions
				oDec.k("clage_sessions"), 1, "50", new secondDecor(),"!i" );
		T.addSortableColumn( // billable pause
				oDec.k("clage_acd_pau_bill"), 2, "50", new secondDecor(),"!i" );
		T.addSortableColumn( // non billable pause
				oDec.k("clage_acd_pau_unbill"), 3, "50", new secondDecor(),"!i" );
		T.addSortableColumn( // pauses
				oDec.k("clage_pauses"), 6, "50", new secondDecor(),"!i" );
		T.addSortableColumn( // overlaps
				oDec.k("clage_overlaps"), 9, "50", new secondDecor(),"!i" );		
		T.addSortableColumn( // Total call time
				oDec.k("clage_total_call_time"), 4, "50", new secondDecor(),"!i" );
		T.addSortableColumn( // Out-session time
				oDec.k("clage_total_outsession_call_time"), 11, "50", new secondDecor(),"!i" );
		T.addSortableColumn( // percentage
				oDec.k("clage_occupancy"), 7, "50", new FloatDecor(2),"N" );

		// Each extra column takes its header from its own name and its formatter from the block
		// parameters under that name.
		for (int iExtra = 0; iExtra < lttAggiuntive.nCols(); iExtra++) {
			String sName = lttAggiuntive.getColumnName(iExtra);
			BlockColumn d = p.getFormat(sName);
			T.addSortableColumn(sName, iCol + iExtra, "50", 
					d.getColumnFormatter(),"!i" );
		}

		return T;
	}

	/**
	 * Same calculation as the occupancy report, but it shows only level, agent and the configured
	 * extra columns.
	 */
	private SmartTable computeAgentProgrammablePerformance(BlockParms p) {
		initAgents();

		Occupancy oc = new Occupancy();
		LTable lt = oc.calculate(this, p);
		LTitledTable lttAggiuntive = oc.getExtraColumns();

		int iCol = lt.nCols();
		for (int iExtra = 0; iExtra < lttAggiuntive.nCols(); iExtra++) {
			for (int iRow = 0; iRow < lt.numRows(); iRow++) {
				lt.putS(iRow, iCol + iExtra, lttAggiuntive.getS(iRow, iExtra));
			}
		}

		T = new SmartTable("AgentsDO" + AgentsDO.AGENT_PROG_PERFORMANCE , lt);
		T.setDecoder(oDec);
		if (lProps.getB("default.show_agent_priority_reports", true))
			T.addSortableColumn(oDec.k("clage_level"), 5, "100", new agentLevelDecor(lProps), "!i");
		T.addSortableColumn(oDec.k("clage_agent"), 0, "200", new agentiDecor(oC.getLt("DATI_agenti")).withLink(), "T");

		for (int iExtra = 0; iExtra < lttAggiuntive.nCols(); iExtra++) {
			String sName = lttAggiuntive.getColumnName(iExtra);
			BlockColumn d = p.getFormat(sName);
			T.addSortableColumn(sName, iCol + iExtra, "50", 
					d.getColumnFormatter(),"!i" );
		}

		return T;
	}

	/**
	 * The 25 counters must be created before use: slots 0 to 23 for the hours and slot 24 for the
	 * total.
	 */
	private LTable calcAgentSessionTimeByHour() {
		LCounterHash[] hm = new LCounterHash[25];

		for (int i = 0; i < 25; i++) { hm[i] = new LCounterHash(); }

		HashMap<String,String> hmAgents = countSessionsTimeBands(hm);
		LTable ltAA = fromLCounterHashArray(hm, hmAgents);
		return ltAA;
	}


	/**
	 * Starts from session seconds, subtracts every pause, then adds back pauses whose code is
	 * payable. Example: session 09:00 to 10:00 with a payable pause 09:30 to 09:45 gives 3600, or
	 * 2700 if the pause is not payable.
	 */
	private LTable calcAgentPayableTimeByHour() {
		LCounterHash[] hm = new LCounterHash[25];
		for (int i = 0; i < 25; i++) { hm[i] = new LCounterHash(); }

		HashMap<String,String> hmAgents = countSessionsTimeBands(hm);
		// The first flag turns off the billable add-back and the second turns on the payable one.
		countPayableAndBillableTimeBands(hm, false, true );
		LTable ltAA = fromLCounterHashArray(hm, hmAgents);
		return ltAA;
	}

	/**
	 * Same as the payable version, but the pauses added back are the billable ones.
	 */
	private LTable calcAgentBillableTimeByHour() {
		LCounterHash[] hm = new LCounterHash[25];
		for (int i = 0; i < 25; i++) { hm[i] = new LCounterHash(); }

		HashMap<String,String> hmAgents = countSessionsTimeBands(hm);
		countPayableAndBillableTimeBands(hm, true, false );
		LTable ltAA = fromLCounterHashArray(hm, hmAgents);
		return ltAA;
	}


	/**
	 * Toglie dalle fasce orarie il tempo in pausa, riaggiungendo
	 * quello delle pause fatturabili o pagate se richiesto.
	 * 
	 * @param hm Array di tutti i mettatempo
	 * @param boBillable
	 * @param boNonPayable
	 */
	private void countPayableAndBillableTimeBands(LCounterHash[] hm, boolean boBillable, boolean boNonPayable) {
		// Each pause is first subtracted in full and then added back once for each enabled
		// matching set. The callers here enable exactly one flag, so a pause is restored at most
		// once. The agents registered in hmLocal are not returned.
		HashMap<String,String> hmLocal = new HashMap<>();

		// CICLO SULLE SESSIONI
		for (int iAg = 0; iAg < ltAgenti.numRows(); iAg++) {
			String agName = ltAgenti.getS(iAg, 0);
			Pauses pl = (Pauses) ltAgenti.getObject(iAg, 9);
			if (pl != null) {
				List<AgentPause> v = pl.getPauseList();
				for (int iP = 0; iP < v.size(); iP++) {
					AgentPause pa = v.get(iP);
					int tstStart = pa.getTstStart();
					int tstEnd = pa.getTstEnd();

					this.splitWholePeriodIntoTimeBands(tstStart, tstEnd, hm, agName, hmLocal, true);

					String sPause = pa.getPauseCode();
					// A pause without a code is looked up as "-".
					if (sPause == null) sPause = "-";

					boolean boIsBillable = hmBillable.containsKey(sPause) && boBillable;
					boolean boIsPayable = hmPayable.containsKey(sPause) && boNonPayable;

					if (boIsBillable) {
						this.splitWholePeriodIntoTimeBands(tstStart, tstEnd, hm, agName, hmLocal, false);
					}
					if (boIsPayable) {
						this.splitWholePeriodIntoTimeBands(tstStart, tstEnd, hm, agName, hmLocal, false);
					}
				} // Pause con pl non null
			} // Pause per ogni sessione

		} // Sessioni
	}

	/**
	 * Conta quanto è stata la durata delle sessioni per ciascuna fascia
	 * oraria per tutti gli agenti.
	 * 
	 * @param hm Lista di mappe, una per ciascuna fascia oraria
	 * @return Hashmap con la lista di tutti i diversi agenti del report
	 */
	private HashMap<String,String> countSessionsTimeBands(LCounterHash[] hm) {

		// Several sessions of the same agent add into the same counters, so each agent ends up
		// with one summed row.
		HashMap<String,String> hmLocal = new HashMap<>();

		for (int iAg = 0; iAg < ltAgenti.numRows(); iAg++) {
			String agName = ltAgenti.getS(iAg, 0);

			splitWholePeriodIntoTimeBands(U.clng(ltAgenti.getS(iAg, 1)), 
					U.clng(ltAgenti.getS(iAg, 2)), hm, agName, hmLocal, false);

		}
		return hmLocal;
	}

	/**
	 * Costruisce una LTable da un array di LCounterHash
	 * 
	 * @param hm Array di LCounterHash
	 * @param hmAgenti Mappa di tutti gli agenti possibili
	 * @return Il LTable relativo
	 */
	private LTable fromLCounterHashArray(LCounterHash[] hm,
			HashMap<String, String> hmAgenti) {
		// One row per key of hmAgenti, in HashMap order. Columns 1 to 24 are hours 0 to 23 and
		// column 25 is the total from slot 24.
		LTable ltAA = new LTable();
		for (String agName: hmAgenti.keySet()) {
			int nNew = ltAA.numRows();
			ltAA.putS(nNew, 0, agName);
			for (int iCol = 0; iCol < 25; iCol++) {
				ltAA.putI(nNew, iCol + 1, hm[iCol].getVal(agName));
			}
		}
		return ltAA;
	}

	/**
	 * Outbound productivity
	 */
	private SmartTable computeOutboundProductivity() {
		// Outbound call counts per agent from AG21_OutboundProductivity, using answered and lost
		// calls and the effective-call threshold taken from the properties.
		initAgents();

		int nTh = Props.defaultEffectiveCallThreshold(lProps);

		LTable lt = 
				AG21_OutboundProductivity.compute(
						this.ltOK, 
						this.ltKO, 
						nTh);

		T = new SmartTable("AgentsDO" + AgentsDO.OUTBOUND_PRODUCTIVITY , lt);
		T.setDecoder(oDec);

		T.addSortableColumn(// Agent name
				oDec.k("clage_agent"), 0, "200", new agentiDecor(oC.getLt("DATI_agenti")).withLink(), "T");

		// Reads column 0, the agent, and lets agentLocationDecor render it against DATI_agenti.
		T.addSortableColumn(// Agent location
				oDec.k("clage_location"), 0, "200", new agentLocationDecor(oC.getLt("DATI_agenti")), "T");

		T.addSortableColumn( // Total number of outbound calls
				oDec.k("clage_total_calls"), 1, "100", new rightAlignNumberDecor(),"N" );

		T.addSortableColumn( // Number of unique outbound calls
				oDec.k("clage_unique_calls"), 2, "100", new rightAlignNumberDecor(),"N" );		

		// Each percentage column pairs a measure with the one before it: unique calls against
		// total calls (2 and 1), answered against unique (3 and 2), effective against answered (4
		// and 3).
		T.addSortableColumn( // percentage
				oDec.k("aout_percent"), 0, "70", new rapportoDecor(2, 1,1),"N" );		

		T.addSortableColumn( // Number of answered calls
				oDec.k("clage_unique_answ"), 3, "100", new rightAlignNumberDecor(),"N" );

		T.addSortableColumn( // percentage
				oDec.k("aout_percent"), 0, "70", new rapportoDecor(3, 2,1),"N" );				

		T.addSortableColumn( // Number of unique effective outbound calls
				oDec.k("clage_unique_effective"), 4, "100", new rightAlignNumberDecor(),"N" );		

		T.addSortableColumn( // percentage
				oDec.k("aout_percent"), 0, "70", new rapportoDecor(4, 3,1),"N" );		

		T.addSortableColumn( // Total call time
				oDec.k("clage_total_call_time"), 5, "200", new secondDecor(),"N" );			

		return T;
	}

	/**
	 * AG22 - Agent Session Overview
	 */
	private SmartTable compute_AG22_AgentSessionOverview() {
		// Session rows from AG22_AgentSessionOverview over CODA_ltAgenti and the answered and lost
		// calls. Columns are declared with withCol and typed cell contents, not with decorators.
		initAgents();

		LTable lt = AG22_AgentSessionOverview.compute(
				this.ltSessions,
				this.ltOK,
				this.ltKO
				);
		T = new SmartTable("AgentsDO" + AgentsDO.AGENT_SESSION_OVERVIEW , lt);
		T.setDecoder(oDec);

		T.withCol("clage_session_type", 
				oDec.k("clage_session_type"),
				0,
				"150",
				DataColumn.as(Cell.Contents.TEXT),
				null);

		T.withCol("clage_agent", 
				oDec.k("clage_agent"),
				1,
				"150",
				DataColumn.as(Cell.Contents.TEXT),
				null);

		T.withCol("clage_session_queues", 
				oDec.k("clage_session_queues"),
				2,
				"150",
				DataColumn.as(Cell.Contents.TEXT),
				null);	    	

		T.withCol("clage_session_start", 
				oDec.k("clage_session_start"),
				3,
				"150",
				DataColumn.as(Cell.Contents.DATE_COMPLETE),
				null);	    	

		T.withCol("clage_session_end", 
				oDec.k("clage_session_end"),
				4,
				"150",
				DataColumn.as(Cell.Contents.DATE_COMPLETE),
				null);	    

		T.withCol("clage_session_pausecld_date", 
				oDec.k("clage_session_pause"),
				5,
				"150",
				DataColumn.as(Cell.Contents.TEXT),
				null);	    	

		T.withCol("clage_session_calls", 
				oDec.k("clage_session_calls"),
				6,
				"150",
				DataColumn.as(Cell.Contents.NUMBER),
				null);

		T.withCol("clage_session_lostatt", 
				oDec.k("clage_session_lostatt"),
				7,
				"150",
				DataColumn.as(Cell.Contents.NUMBER),
				null);

		T.withCol("clage_session_talk", 
				oDec.k("clage_session_talk"),
				8,
				"150",
				DataColumn.as(Cell.Contents.HMS_DURATION),
				null);	    	

		T.withCol("clage_session_idle", 
				oDec.k("clage_session_idle"),
				9,
				"150",
				DataColumn.as(Cell.Contents.HMS_DURATION),
				null);	    		

		return T;
	}



	/**
	 * G23 - Agent pause type per agent
	 */
	private SmartTable compute_AG23_pauseTypesPerAgent() {
		// Pause statistics per pause code from AG23_PausesByAgent over CODA_ltAgenti. Columns: 0
		// code, 1 total, 2 count, 3 min, 4 max, 5 avg; the average is shown before min and max.
		initAgents();

		LTable lt = AG23_PausesByAgent.compute(this.ltSessions);

		LTable ltPauseCodes = oC.getLt("DATI_pause_codes");

		T = new SmartTable("AgentsDO" + AgentsDO.PAUSE_TYPES , lt);
		T.setDecoder(oDec);

		T.addSortableColumn( // Pause name
				oDec.k("clage_pause"), 0, "80", new pauseCodeNameDecor(ltPauseCodes, false), "!i");
		T.addSortableColumn( // Total
				oDec.k("clage_totaltime"), 1, "50", new secondDecor(), "!i");
		T.addSortableColumn( // Num
				oDec.k("clage_num"), 2, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn( // Avg
				oDec.k("clage_avg"), 5, "50", new secondDecor(), "!i");
		T.addSortableColumn( // Min
				oDec.k("clage_min"), 3, "50", new secondDecor(), "!i");
		T.addSortableColumn( // Max
				oDec.k("clage_max"), 4, "50", new secondDecor(), "!i");

		return T;
	}	

	/**
	 * Chiamata presa indicizzata per istante di connessione all'agente.
	 */
	public static class CallByStartTime implements Comparable<CallByStartTime> {
		/**
		 * Connect time in epoch seconds: entry time plus wait.
		 */
		int connectTime;
		/**
		 * Talk seconds, from connect time to call end. Example: entry 1000, wait 20 and end 1200
		 * give a connect time of 1020 and a duration of 180.
		 */
		int duration;
		/**
		 * True when the call's queue is a key of the outbound-queue map.
		 */
		boolean qOutbound;
		TakenCall takenCall;

		public CallByStartTime(TakenCall takenCall, boolean qOutbound) {
			int tstConnect = takenCall.getTstEnter() + takenCall.getWaitLen();
			int tTalk = takenCall.getTstEnd() - tstConnect;
			connectTime = tstConnect;
			duration = tTalk;
			this.qOutbound = qOutbound;
			this.takenCall = takenCall;
		}

		// usato solo come chiave di ricerca
		public CallByStartTime(int connectTime) {
			// Only connectTime is meaningful; the rest is zeroed because this object only serves
			// as a search key.
			this.connectTime = connectTime;
			duration = 0;
			qOutbound = false;
			takenCall = null;
		}

		/**
		 * Sets the outbound flag once, at index time, so searches need not look at queues again.
		 */
		public static CallByStartTime build(TakenCall tc, Map<String, String> hmOutboundQueues) {
			boolean boOutbound = hmOutboundQueues.containsKey(tc.getQueue());
			return new CallByStartTime(tc, boOutbound);
		}

		@Override
		public int compareTo(CallByStartTime other) {
			// Orders by connect time ascending, the order that indexCallsByAgent sorts into and
			// that the binary search needs.
			return connectTime - other.connectTime;
		}

		/**
		 * Raggruppa le chiamate per agente, ordinate per istante di connessione.
		 */
		public static Map<String, List<CallByStartTime>> indexCallsByAgent(List<TakenCall> lo,
				HashMap<String, String> hmOutboundQueues) {
			// Groups calls by their agent; a null agent gets its own bucket, since HashMap accepts
			// a null key. Each list is then sorted by connect time, so calls connecting at the
			// same second stay adjacent.
			Map<String, List<CallByStartTime>> indexed = new HashMap<>();
			for (TakenCall tc : lo) {
				String agName = tc.getAgent();
				if (!indexed.containsKey(agName)) {
					indexed.put(agName, new ArrayList<>());
				}
				indexed.get(agName).add(build(tc, hmOutboundQueues));
			}
			for (String agName : indexed.keySet()) {
				indexed.get(agName).sort(CallByStartTime::compareTo);
			}
			return indexed;
		}
	}

	/**
	 * Binds BinarySearchList to connect time, so getElementsBetween can work on a list sorted by
	 * indexCallsByAgent.
	 */
	public static class BinarySearchListCallByStartTime extends BinarySearchList<CallByStartTime> {
		@Override
		public CallByStartTime getObjectFor(int connectTime) {
			// Builds the search key for a given time.
			return new CallByStartTime(connectTime);
		}

		@Override
		public int getValueFor(CallByStartTime cst) {
			// The value the binary search compares on.
			return cst.connectTime;
		}
	}

}
