package it.garlevan.app.queuemetrics.caricamento;

import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.AgentFilter;
import it.garlevan.app.queuemetrics.asterisk.logs.AnalizzaLogCodeFactory;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.AnalizzaLog;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.CallTracker;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.MultiStintLib;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.BasicLtEmulator;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.autenticazione.preferences.PreferencePersister;
import it.garlevan.app.queuemetrics.caricamento.dynPage.DirectLinkCoder;
import it.garlevan.app.queuemetrics.caricamento.filters.CallFilter;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Loads and parses the queue log data from which the reports are produced.
 *
 */
public class caricaCoda implements TpfProcessorInterface {

	public void doRun(HttpServletRequest req, ServletContext ctx,
			Connection myDbC) throws UserException, OptiLockException,
			TechException {
		HttpSession ses = req.getSession();
		LContext tpfc = (LContext) ses.getAttribute("TPF_CONTESTO");
		LDecoder tpfd = (LDecoder) ses.getAttribute("TPF_DECODER");
		LUser tpfu = (LUser) ses.getAttribute("TPF_USER");

		// Only users with "USER" privileges can access the reports.
		// Users with "SSAREPORT" can access only their own data
		if (!tpfu.hasKey("USER")
				&& (!tpfu.hasKey("SSAREPORT") || !tpfc.getS("CODA_F_agenteFiltro")
						.equals(tpfu.getLogin()))) {
			throw new UserException("Invalid keyring for user. USER key needed.");
		}

		// Runs before preferences are persisted, so rejected parameters are never stored.
		DirectLinkCoder.assertVariablesHaveSaneValues(tpfc);

		LProperties props = FA.props(ctx);
		PreferencePersister.persistPreferencesForReports(myDbC, tpfu, tpfc);
		runDataAnalysis(tpfc, myDbC, tpfu, req, ctx, tpfd, props);

	}


	/**
	 * This retrieves the log file, assembles all the necessary components and
	 * places them into the context. This method returns lots of "personalized"
	 * queue entries, e.g. handling wildcard to queue conversion and multistint
	 * aggregation. It is up to subclasses to use these entries to produce
	 * useful stats.
	 *
	 * @param myCtx 		The context with all the input parameters and output results
	 * @param myDbc 		A connection to the database
	 * @param tpfu 			The logged in user
	 * @param req 			The request, used to log stuff
	 * @param ctx 			The servlet context. MANDATORY !
	 * @param tpfd 			The decoder
	 * @param p 			The current properties
	 * @throws ClassCastException			A table is not of the expected type
	 * @throws UserException				There's something wrong with the context of parameters
	 * @throws TechException				A technical error occurred.
	 */
	public void runDataAnalysis(LContext myCtx, Connection myDbc, LUser tpfu, HttpServletRequest req,
			ServletContext ctx, LDecoder tpfd, LProperties p) throws ClassCastException, UserException, TechException {
		FA.this_class_SHOULD_NOT_RUN();

		// /////////////////////////////////////////////////////////////////////////////////////
		// FILL THE PARAMETERS LIST
		// //////////////////////////////////////////////////////////////////////////////////////
		SearchQuery mySQ = SearchQuery.build(myCtx);

		// /////////////////////////////////////////////////////////////////////////////////////
		// LOAD THE QUEUE COMPOSITION
		// ///////////////////////////////////////////////////////////////////////////////
		String tmpQueue, tmpAgent="", tmpSpill2="", tmpSpill1="";
		
		// The member and spill-off lists are only read when no explicit queue list is given. With
		// explicit queues, tmpAgent, tmpSpill1 and tmpSpill2 stay "", and the agent levels below
		// come only from agents with taken calls.
		if (mySQ.queuesIn.length() == 0){
			String query = " SELECT composizione_coda, agenti_membri, agenti_spilloff_1, agenti_spilloff_2, "
					+"        wrapuptime, announcement_duration "
					+"        FROM code_possibili WHERE id_coda = '"+ mySQ.queueId+"'";
			LTable lt = SQL.selectLt(myDbc, query);
			tmpQueue 	=lt.getS(0,0);
			tmpAgent 	= lt.getS(0,1).toLowerCase();
			tmpSpill1 	= lt.getS(0,2).toLowerCase();
			tmpSpill2 	= lt.getS(0,3).toLowerCase();
		}
		else {
			tmpQueue = mySQ.queuesIn;
		}

		// If there are wildcards, expand them somehow
		tmpQueue 	= BasicSettings.espansioneWildcardNomiCodaAsString(myDbc, tmpQueue, tpfu);
		myCtx.putS("CODA_composizione", tmpQueue);

		ArrayList<String> listaCode = U.split(tmpQueue, "|");

		// Aa-hem. Nope. No queues at all ?
		if (listaCode.isEmpty()) {
			throw new UserException(
					"The requested query contains no Asterisk queues.");
		}

		// Fill the agents ==============================================
		ArrayList<String> listaAgenti = new ArrayList<String>();

		// Supervision mode cannot be combined with an agent, location or group filter, and it
		// fails if the supervisor has no agents.
		if (mySQ.mySupervision) {
			// The report is allowed only if there is no specific filter ...
			if (mySQ.agent.length() > 0 || mySQ.locationId>0 || mySQ.agentGroupId>0){
				throw new UserException(tpfd.k("err_super_multiple"));
			}

			// You're a supervisor
			int superId = mySQ.supervisorId;
			// A supervisorId of 0 means the logged-in user is the supervisor.
			if (superId == 0) {
				superId = tpfu.getNumericUserId();
			}
			listaAgenti = BasicSettings.caricaAgentiPerSupervision(myDbc, superId);
			if (listaAgenti.isEmpty()) {
				throw new UserException(tpfd.k("err_super_noagents"));
			}
		} else {
			if (mySQ.agent.length() > 0 || mySQ.locationId>0 || mySQ.agentGroupId>0) {

				// Build agent filter object
				AgentFilter af = new AgentFilter();


				ArrayList<String> lA = new ArrayList<String>();
				// The location comes from the context key, not from mySQ.locationId.
				ArrayList<String> lB = af.getAgentsByLocationSql(myDbc, myCtx.getI("CODA_F_idLocation"));

				af.setAgentsByQueue(lA);
				af.setAgentsByLocation(lB);
				af.addFilterAgent(mySQ.agent);

				ArrayList<String> lC = FA.getAgentsByAgentGroupId(myCtx.getLt("DATI_agenti"),
						myCtx.getI("CODA_F_idAgentGroup"));
				af.setAgentsByAgentGroup(lC);

				listaAgenti = af.getAllowedAgents();


				// Rejects the request even when some agents remain, if a selected group or
				// location resolves to no agents. A filter that matched nothing must not quietly
				// widen the report.
				if (listaAgenti.isEmpty() ||
						(mySQ.agentGroupId>0 && lC.isEmpty()) ||
						(mySQ.locationId>0 && lB.isEmpty())) {
					throw new UserException(
							"Error: Multiple selection criteria lead to no agent being selectable.");
				}



			}
		}

		// /////////////////////////////////////////////////////////////////////////////////////
		// INSTANTIATE THE FILE PARSER
		// ///////////////////////////////////////////////////////////////////////////////
		AnalizzaLogCodeFactory aF = new AnalizzaLogCodeFactory();
		aF.setMaxClusterElements(FA.getMaxCluster(myCtx));
		AnalizzaLog lF = aF.create(mySQ.file, myDbc, p);


		
		// Configure the parser, does not contain core settings
		configParser(lF, p, myCtx);
		boolean considerIncompleteEntities = configParser_incompleteEntities(p, myCtx);

		// Manage RawAgentSessionMode
		boolean forceRas = configParser_rawAgentSessions(p, myCtx);
		
		// Check if user enabled the "force Logon unpaused" 
		boolean alwaysLogonUnpaused = configParser_logonAlwaysUnpaused(p, myCtx);
		// Must stay after configParser, which already set this flag from the properties alone;
		// this second call applies the value that the context may have forced on.
		lF.isAlwaysUnpausedOnLogon(alwaysLogonUnpaused);
		

		// Fill the date and server-zone info
		lF.setDataIniziale(mySQ.dtFrom);
		// The end date and the current timestamp are both clamped to now.
		lF.setDataFinale(getCorrectUnixTimeStamp(mySQ.dtTo));
		lF.setTimeZoneOffset(mySQ.timeZoneOffset);
		lF.setTstCorrente(getCorrectUnixTimeStamp(mySQ.dtTo));

		// Fill the queue filter. NOTE: It's an inclusion filter.
		for (int ii = 0; ii < listaCode.size(); ii++) {
			lF.addCodaInclusa(listaCode.get(ii));
		}


		// Fill the agents filter into the object
		for (int ii = 0; ii < listaAgenti.size(); ii++) {
			lF.setAgenteFiltro(listaAgenti.get(ii));
		}

		// Enable the logfile parser to make use of user aliases
		lF.setAliases(myCtx.getLt("DATI_aliases"));

		// Stored pipe-joined; "" when no agent filter applies.
		myCtx.putS("CODA_agentSet", U.join(listaAgenti, "|"));

		// /////////////////////////////////////////////////////////////////////////////////////
		// RUN THE FILE PARSER
		// ///////////////////////////////////////////////////////////////////////////////
		try {
			U.log(req, ctx, lF.dumpSetup());
			// 0 is passed when incomplete entities are not considered; otherwise the clamped end
			// timestamp.
			int considerData = 0;
			if (considerIncompleteEntities){
				considerData = getCorrectUnixTimeStamp(mySQ.dtTo);
			}
			// MAIN PARSER RUN HERE
			lF.loadLogInfo(considerData);
		} catch (TechException ee) {

			U.log(req, ctx, " **** FILE/DB ACCESS ERROR *** \n"
					+ U.stringifyException(ee));

			int tech = AnalizzaLogCodeFactory.getLogTechnology(mySQ.file);
			// Technologies 2 and 3 are reported as a database access error; any other value as a
			// missing file.
			if (tech == 2 || tech == 3) {

				throw new UserException(
						"Database access error. \n <p>\n"+ FA.getPrintableHeadOfStackTrace(ee, 5));
			} else {

				throw new UserException("The file " + mySQ.file
						+ "  does not exist");
			}
		} catch (OutOfMemoryError ee) {

			U.log(req, ctx, " **** Out of Memory *** ");

			throw new UserException(
					"The requested report is too big for available memory. Please reduce its "
							+ "time interval or queue set.");

		}

		U.log(req, ctx, "S:" + FA.reportStats(lF));

		LTable ltOK = lF.getChiamateOK();
		LTable ltKO = lF.getChiamateKO();
		LTable ltAgenti = lF.getAgenti();
		LTable ltAgentAtt = lF.getAgentAttemptData();
		LTable ltInfo = lF.getInfoRecords();
		ArrayList<String> serverInfo  = lF.getServerInfo();

		// /////////////////////////////////////////////////////////////////////////////////////
		// MULTI STINT
		// ///////////////////////////////////////////////////////////////////////////////
		MultiStintContainer mc = MultiStintContainer
				.AggregaChiamateMultiStint(myCtx, ltOK, ltKO, mySQ.joinMultiStintCalls,
						req, ctx);

		// Multi-stint aggregation may replace both tables, so later steps must use these
		// references.
		ltOK = mc.getLtOK();
		ltKO = mc.getLtKO();

		// /////////////////////////////////////////////////////////////////////////////////////
		// CALL TAGS FILTERS
		// ///////////////////////////////////////////////////////////////////////////////
		CallFilter cF = new CallFilter();

		cF.setup(myCtx, tpfu, tpfd);
		if (cF.numberOfFiltersDefined() > 0) {
			ltOK = cF.filterOK(ltOK);
			ltKO = cF.filterKO(ltKO);
			ltInfo = cF.filterIVR(ltInfo);

			// Now recompute the agent attempts
			// Conversion - Ugly but works
			BasicLtEmulator b1 = (BasicLtEmulator) ltOK;
			BasicLtEmulator b2 = (BasicLtEmulator) ltKO;

			ltAgentAtt = CallTracker.getAgentAttempts(
					b1.getArrayList(),
					b2.getArrayList());

		}
		U.log(req, ctx, cF.getConfiguration());

		// /////////////////////////////////////////////////////////////////////////////////////
		// AGENTS REMOVAL
		// ///////////////////////////////////////////////////////////////////////////////
		LivelloAgenti livelli = new LivelloAgenti();
		// Agents with at least one taken call and the queue members share level 100; spill-off 2
		// gets 101 and spill-off 1 gets 102. Calls are counted after call-tag filtering.
		livelli.setAgenti(
				100,
				logCodeLib.agentiConAlmenoUnaChiamata(ltOK));

		livelli.setAgenti(
				100,
				tmpAgent);

		livelli.setAgenti(
				101,
				tmpSpill2);

		livelli.setAgenti(
				102,
				tmpSpill1);


		// Rimuovi dall'elenco agenti quelli non consentiti
		// Skipped when raw agent sessions are in use
		if (forceRas == false)
		{
			ltAgenti = logCodeLib.filtraAgentiConsentiti(ltAgenti, livelli);
		}

		int numeroAgenti = FA.contaAgentiDistinti(ltAgenti);

		int maxAgenti = FA.getMaxAgenti(myCtx);
		U.log(req, ctx, "Agenti trovati/consentiti: " + numeroAgenti + "/"
				+ maxAgenti);

		// The licence check runs after filtering and counts distinct agents. It exceeds the limit
		// only when strictly greater, so exactly maxAgenti is allowed.
		if (numeroAgenti > maxAgenti) {
			throw new UserException("The requested analysis exceeds the "
					+ "number of licensed agents for this QueueMetrics "
					+ "instance ("+numeroAgenti+" distinct agents found). You should "
					+ "upgrade your license in order to run this "
					+ "analysis.");
		}

		// /////////////////////////////////////////////////////////////////////////////////////
		// SUBTRACT THE DURATION OF THE ANNOUNCEMENT TO THE WAIT TIME
		// ///////////////////////////////////////////////////////////////////////////////
		int announceDuration = U.cint(SQL.selectScalare(myDbc, " SELECT announcement_duration"
				+" FROM code_possibili WHERE id_coda = '"+mySQ.queueId+"' "));

		for (int ii=0; ii<ltOK.numRows(); ii++)
		{
			TakenCall tk = (TakenCall ) ltOK.fetchRow(ii);
			// The announcement is not counted as waiting and the wait never goes below zero. For
			// example, with a 30 second announcement a 45 second wait becomes 15 and a 20 second
			// wait becomes 0.
			int newWait = tk.getWaitLen() - announceDuration;
			if (newWait >= 0)
			{
				tk.setWaitLen(newWait);
			} else {
				tk.setWaitLen(0);
			}
		}



		myCtx.putLt("CODA_ltOK", ltOK);
		myCtx.putLt("CODA_ltKO", ltKO);
		myCtx.putLt("CODA_ltAgenti", ltAgenti);
		myCtx.putLt("CODA_ltAgentAtt", ltAgentAtt);
		myCtx.putLt("CODA_infoRecord", ltInfo);
		myCtx.putS("CODA_agMembri", tmpAgent);
		myCtx.putS("CODA_agSpill", tmpSpill2);
		myCtx.putS("CODA_agWrap", tmpSpill1);
		myCtx.putAr("CODA_ServerInfo", serverInfo);
		
		// Clear the cache
		myCtx.remove("AFP_cache");
	}



	// ///////////////////////////////////

	private int getUnixTimeStamp() {
		Date now = new Date();
		long theTime = (now.getTime() / 1000);
		return (int) theTime;
	}

	private int getUnixTimeStamp(Date d) {
		// Milliseconds divided by 1000 give whole seconds; the int cast holds values only up to
		// 2147483647.
		long theTime = (d.getTime() / 1000);
		return (int) theTime;
	}

	/**
	 * Return the current time, or the endDate, whichever is the smaller
	 * @param endDate
	 * @return
	 */
	private int getCorrectUnixTimeStamp(Date endDate) {
		int nowTs = getUnixTimeStamp();
		int endTs = getUnixTimeStamp(endDate);

		// Returns the smaller of now and endDate, in whole seconds. For example, with endDate at
		// 1700000000 and now at 1690000000 it returns 1690000000, so the parser is never asked to
		// run past the current time.
		return endTs>nowTs?nowTs:endTs;
	}

	/**
	 * Configures the parser with pre-fetched core config parameters.
	 * @param lF
	 * @param props
	 * @param ctx
	 */
	public static void configParser(AnalizzaLog lF, LProperties props, LContext ctx) {

		// Any value other than "true" counts as 0, and then callbacks are closed on queue start.
		int permanentCallBackAgents = props.getS("default.permanentCallBackAgents",
				"true").equalsIgnoreCase("true") ? 1 : 0;

		boolean rewriteLocal = props.getS("default.rewriteLocalChannels","false").
									equalsIgnoreCase("true");

									boolean rewriteLocalWithQueue = props.getS("default.rewriteLocalWithQueue","false").
													equalsIgnoreCase("true");

									boolean ignoreQueueStarts = props.getS("default.ignoreQueueStarts", "false").
									equalsIgnoreCase("true");

									boolean useEndingChannelName = props.getS("default.useEndingChannelName","true").
									equalsIgnoreCase("true");



									boolean stripChannelNames = props.getS("default.stripChannelNames","true").
									equalsIgnoreCase("true");

									boolean alwaysUnpausedOnLogon = props.getS("default.alwaysLogonUnpaused", "false").
												equalsIgnoreCase("true");

									boolean sysCompatMode = props.getS("default.exitOnAgentDumpSysCompat", "false").
												equalsIgnoreCase("true");

									boolean ignoreRingNoAnswer = props.getS("default.ignoreRingNoAnswer", "false").
													equalsIgnoreCase("true");
									
									boolean dnisAreTags = props.getB("default.dnisAreTags", false);

									boolean rewriteHkd = props.getB("default.rewriteHotdeskingChannels", true);

									boolean removeDoubleClosure = props.getB("default.removeDoubleClosures", true);
									
									// Both anomalous limits default to 0.
									int maxEntryWait = U.cint(props.getS("default.maxOngoingWaitTime", "0"));
									int maxEntryHold = U.cint(props.getS("default.maxOngoingTalkTime", "0"));
									
									// Defaults to 1800 seconds, which is 30 minutes.
									int timeoutSeconds = U.cint(props.getS("default.callStatusTimeout", "1800"));
									
									lF.setServerId("");
									lF.setIgnoreQueueStarts(ignoreQueueStarts);
									
									lF.setAnomalousLimits(maxEntryWait, maxEntryHold);
									
									lF.setUseEndingChannelNames(useEndingChannelName);
									// May be overridden later by runDataAnalysis with the
									// context-forced value.
									lF.isAlwaysUnpausedOnLogon(alwaysUnpausedOnLogon);
									lF.setExitOnAgentDumpSyscompat(sysCompatMode);
									lF.setIgnoreRingNoAnswer(ignoreRingNoAnswer);
									lF.setStripChannelNames(stripChannelNames);
									lF.setCallStatusTimeout(timeoutSeconds);
									lF.setDnisAreTags(dnisAreTags);
									lF.setRemoveDoubleClosure(removeDoubleClosure);
									lF.setRewriteHotdeskingChannels(rewriteHkd);
									
									if (permanentCallBackAgents == 0) {
										lF.setChiudiCallBackOnQueueStart(true);
									}

									lF.setRewriteLocal(rewriteLocal);

									lF.setRewriteLocalWithQueueName(rewriteLocalWithQueue);
								}

	/**
	 * This enables the user to configure the raw agent session mode
	 * at property level; it can also be forced through the context.
	 */
	private static boolean configParser_rawAgentSessions(LProperties props, LContext ctx)
	{
		boolean forceRas = props.getS("default.useRawAgentSessions","false").equalsIgnoreCase("true");

		// Can be forced through the context
		if (ctx.getS("CODA_forceUseRawAgentSession").compareToIgnoreCase("true") == 0)
		{
			forceRas = true;
		}

		return (forceRas);
	}

	/**
	 * This enables the user to configure WHETHER to consider
	 * incomplete entities at property level; it can also be forced through the context.
	 */
	private static boolean configParser_incompleteEntities(LProperties props, LContext ctx)
	{
			// Defaults to true; as with the other flags, the context can only force it on.
			boolean forceIncompleteEntities =  props.getS("default.considerIncompletetEntities",
					"true").equalsIgnoreCase("true");

		// Can be forced through the context
		if (ctx.getS("CODA_forceConsiderIncompleteEntities").compareToIgnoreCase("true") == 0)
		{
			forceIncompleteEntities = true;
		}

		return (forceIncompleteEntities);
	}

	
	/**
	 * This enables the user to configure whether agents are always unpaused
	 * on logon at property level; it can also be forced through the context.
	 */
	private static boolean configParser_logonAlwaysUnpaused(LProperties props, LContext ctx)
	{
		boolean forceUnpausedLogon =  props.getS("default.alwaysLogonUnpaused",
				"false").equalsIgnoreCase("true");
		
		// Can be forced through the context
		if (ctx.getS("CODA_forceLogonAlwaysUnpaused").compareToIgnoreCase("true") == 0)
		{
			forceUnpausedLogon = true;
		}

		
		return (forceUnpausedLogon);
	}


	/**
	 * This is a utility class used to pass around the result of aggregation by
	 * multi-stint
	 *
	 */
	public static class MultiStintContainer {
		LTable ltOK;
		LTable ltKO;

		/**
		 * C'tor
		 *
		 * @param ltOK
		 * @param ltKO
		 */
		public MultiStintContainer(LTable ltOK, LTable ltKO) {
			this.ltOK = ltOK;
			this.ltKO = ltKO;
		}

		public LTable getLtOK() {
			return ltOK;
		}

		public LTable getLtKO() {
			return ltKO;
		}

		public void setLtOK(LTable ltOK2) {
			ltOK = ltOK2;
		}

		public void setLtKO(LTable ltKO2) {
			ltKO = ltKO2;
		}

		/**
		 * Runs a multi-stint aggregation on call data, if configured
		 *
		 * @param myCtx
		 * @param ltOK
		 * @param ltKO
		 * @param bMultistint
		 * @param req
		 * @param ctx
		 * @return
		 */
		public static MultiStintContainer AggregaChiamateMultiStint(
				LContext myCtx, LTable ltOK, LTable ltKO, boolean bMultistint,
				HttpServletRequest req, ServletContext ctx) {
			MultiStintContainer mc = new MultiStintContainer(ltOK, ltKO);

			if (bMultistint == true) {
				MultiStintLib msL = new MultiStintLib();
				msL.setCallsOK(ltOK);
				msL.setCallsKO(ltKO);

				msL.process();

				mc.setLtOK(msL.getNewCallsOK());
				mc.setLtKO(msL.getNewCallsKO());

				U.log(req, ctx, "Rewrite multi-stint: " + msL.lastRunMs
						+ "ms");
				U
						.log(req, ctx, "  Pass-thru: " + msL.nCallsPassThruOK
								+ " OK - " + msL.nCallsPassThruKO + " KO"
								+ " -  Created: " + msL.nCallsCreatedOK
								+ " OK - " + msL.nCallsCreatedKO + " KO ");

				myCtx.putI("CODA_multistint_ncalls", msL.nCallsCreatedOK
						+ msL.nCallsCreatedKO);
			} else {
				myCtx.putI("CODA_multistint_ncalls", 0);
			}
			return mc;
		}
	}

}
