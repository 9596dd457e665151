package it.garlevan.app.queuemetrics.caricamento.QA.grader;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.reports.ReportEngine;
import ch.garlevan.app.queuemetrics.reports.ReportSettings;
import ch.garlevan.app.queuemetrics.reports.filters.Flt;
import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;
import ch.garlevan.app.queuemetrics.reports.settings.LicenseSettings;
import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsOK;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.app.queuemetrics.callListen.listeners.PluggableListener;
import it.garlevan.app.queuemetrics.caricamento.ContactTracker;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.OutcomesDO;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.GraderResultRow;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.GraderRows;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.QATarget;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.RecordingsCallVerifier;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.TargetSet;
import it.garlevan.app.queuemetrics.tasks.CBTPersister;
import it.garlevan.tpf.Esc;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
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
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** Starts grading engine and generate suggestions */
public class performGraderSearch implements TpfProcessorInterface {

	// Columns of the target compliance table
	// please DO NOT change the field order or their behaviour
	public static final int TT_TYPE_DESC		= 0;
	public static final int TT_TARGET			= 1;
	public static final int TT_TYPE				= 2;
	public static final int TT_TYPE_ID			= 3;
	public static final int TT_HIDE_ME          = 4;
	public static final int TT_PERC_MIN 		= 5;
	public static final int TT_NUM_MIN	 		= 6;
	public static final int TT_PERC_ACT			= 7;
	public static final int TT_NUM_ACT			= 8;
	public static final int TT_NUM_TOT			= 9;
	public static final int TT_SORT_ORDER		= 10;
	public static final int TT_REMAIN_ACT		= 11;
	
	// Columns of the calls table proposed for grading
	// WARNING: please not change the order of these fields
	public static final int CL_TIME		 		= 0;
	public static final int CL_QUEUE			= 1;
	public static final int CL_CALLER	 		= 2;
	public static final int CL_AGENT	 		= 3;
	public static final int CL_WAIT	     		= 4;
	public static final int CL_TALK	     		= 5;
	public static final int CL_OUTCOME  		= 6;
	public static final int CL_AUDIO	 		= 7;
	public static final int CL_FORMS	    	= 8;
	public static final int CL_COMPLETE	 		= 9;
	public static final int CL_CALLID	 		= 10;
	public static final int CL_JUMPURL	 		= 11;
	public static final int CL_SUPVISOR	 		= 12;

	/**
	 * Entry point: refuses locked forms, runs the grader for ten rounds with no calls excluded,
	 * then stores the target and proposal tables in the context for the page.
	 */
	@Override
	public void doRun(HttpServletRequest request, ServletContext application, Connection conn) 
			throws UserException, OptiLockException, TechException 
	{
		HttpSession session = request.getSession();
		LContext ctx    = (LContext)session.getAttribute("TPF_CONTESTO");
		LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser user    = (LUser)session.getAttribute("TPF_USER");
		LProperties props = FA.props(application);
		
		// Check the form is not locked. If it is, raise an exception.
		assertFormIsNotLocked(conn, ctx.getI("QAG_form"));
		
		// Empty set -just for now-
		Set<String> callsToBeIgnored = Str.iSetOf();
		GradingEngine.CallVerifier callVerifier = createCallVerifier(props, user, request, conn);
		
		// Run the grader
		GradingEngine.GradingResults grResults = getGradingResults(request, application, conn, ctx, user, decoder, props, callVerifier, callsToBeIgnored, 10);
		
		// Display the resulting page
		renderPage(request, conn, props, ctx, decoder, user,
						takenCallsAsLtCallsOK(grResults.callsOkConsidered),
						grResults.rowsSuggested, grResults.targets);
	}

	/**
	 * Run the actual grading engine - this gets it own to external submit of explicit requirements
	 * 
	 * @param request
	 * @param application
	 * @param conn
	 * @param ctx
	 * @param user
	 * @param decoder
	 * @param props
	 * @param callVerifier
	 * @param callsToBeIgnored
	 * @param rounds
	 * @return
	 * @throws UserException
	 * @throws TechException
	 */
	public GradingEngine.GradingResults getGradingResults(HttpServletRequest request, ServletContext application, Connection conn,
			LContext ctx, LUser user, LDecoder decoder, 
			LProperties props, GradingEngine.CallVerifier callVerifier, Set<String> callsToBeIgnored, int rounds) 
					throws UserException, TechException
	{
		// Read data tables
		LTable tAgenti = ctx.getLt("DATI_agenti");
		LTable tStatus = ctx.getLt("DATI_call_status");
		
		// Never assigned or read below.
		QuickQueueInfo qinfo=null;
		
		// Run queue analysis with current filters
		final List<TakenCall> callOKList = runQueueAnalysisForGrading(ctx, tAgenti, conn, user, decoder, request, application, props)
				.stream()
				.filter(c -> !callsToBeIgnored.contains(c.getAstCallId()))
				.toList();
		
		// Run the actual grader
		GradingEngine.GradingResults grResults = null;
		// The engine is closed by try-with-resources, so results must be read inside the block; if
		// grading throws, nothing is returned.
		try (GradingEngine ge = new GradingEngine(ctx)) {
			ge.setConnector(conn);
			ge.setCallVerifier(callVerifier);
			
			// Assign current agents
			int rAgenti = tAgenti.numRows();
			for (int rr=0; rr<rAgenti; rr++) {
				// Column 0 of DATI_agenti is passed as the agent key and column 8 as its second
				// value; moving either column in that table changes what the engine receives.
				ge.setAgent(tAgenti.getS(rr,0), tAgenti.getS(rr,8));	
			}
			
			// Assign current outcomes
			ContactTracker ctTracker = OutcomesDO.initContactTracker(tStatus);
			
			// Assign current outcome and attributed call status
			for (int i=0; i<tStatus.numRows(); i++) {
				String status = tStatus.getS(i, 0);
				// Each call status is registered with the attribution type taken from the contact
				// tracker, so the engine sees every outcome listed in DATI_call_status.
				ge.setOutcome(status, ctTracker.getCodeAttrType(status));
			}
			
			// Assign the aux info about agents
			ge.setTableAgentiNoti(tAgenti);
			
			// Assign the calls is scope
			ge.setCallsOK(callOKList);
			
			// Retrieve the grading targets either automatically or from user inputs
			GraderTargets targets = GraderTargets.fromContext(ctx, decoder);
			// Grading without a valid target is refused with a user-facing message instead of
			// running with no goals.
			if (targets.hasValidTargets()) {
				targets.applyTo(ge);
			} else {
				throw new UserException(decoder.k("qa_grading_no_valid_targets"));
			}
			
			// Operate in the given form
			ge.setFormId(ctx.getI("QAG_form"));
			
			// Run the grader and get results
			ge.run(rounds);
			// Results are collected only after run(rounds) has finished; the rounds argument is
			// whatever the caller passes, and doRun passes 10.
			grResults = ge.getAllResults();
			
		}
		return grResults;
	}

	/**
	 * Overridable so callers can decide how a call is checked for recordings; this version wraps
	 * the pluggable listener built from the current properties, user and request.
	 */
	protected GradingEngine.CallVerifier createCallVerifier(LProperties props, LUser user, HttpServletRequest request, Connection conn) {
		
		return new RecordingsCallVerifier(
					PluggableListener.pluggableListenerFactory(props, user, request, conn)
		);
	}

	/**
	 * Render the resulting page.
	 * 
	 * Given the calls that were actually run, and the recommended set of calls to be
	 * graded, render the page JSP
	 * 
	 * @param request 
	 * @param conn
	 * @param props
	 * @param ctx
	 * @param decoder
	 * @param user
	 * @param callOKTab The calls as an AppTable 
	 * @param graderTable The filtered result set
	 * @param targets 
	 */
	protected void renderPage(HttpServletRequest request, Connection conn, LProperties props, LContext ctx,
			LDecoder decoder, LUser user, LTable callOKTab, 
			GraderRows graderTable, TargetSet targets)
		throws UserException, OptiLockException, TechException
	{
		// Every table is written into the session context, so the JSP reads results from there
		// rather than from the request.
		ctx.putLt("DATI_supervisors", FA.caricaSupervisori(conn));
		ctx.putLt("QAG_grading_target_compliance", getTargetTable(targets, decoder));
		ctx.putLt("QAG_grading_proposals", getCallsTable(graderTable, callOKTab, ctx.getI("QAG_form"), conn, request, props));
		
		// store the selectable evaluations
		ctx.putLt("DATI_CBTList_selectable", CBTPersister.getSelectableCBTs(conn, user, true));
		
		// mark this search as runned
		ctx.putI("QAG_RUNNED", 1);
	}

	/**
	 * Check if a form is locked, raising an exception if so.
	 * 
	 * Rules are:
	 * 
	 * 		a locked form cannot be graded.
	 * 		
	 * This must check as soon as the grading is started
	 * 
	 * @param conn, idForm
	 * @throws UserException 
	 */
	private void assertFormIsNotLocked(Connection conn, int idForm) throws UserException, TechException {
		// A form with no row in qa_forms counts as unlocked; only the exact value "y" locks it.
		LTable lt=SQL.selectLt(conn,"SELECT is_locked FROM qa_forms WHERE form_id = "+SQL.qq(idForm));
		boolean locked = lt.numRows()>0 && "y".equals(lt.getS(0, 0));
		if (locked) {
			throw new UserException("The form is locked");
		}
	}

	// ----------------------------------------------------------------------------------------
	// 
	//  Utility methods to launch the grader - this needs to collect all calls as they came,
	//  without any Audio/Supervision filters
	//  
	// ----------------------------------------------------------------------------------------
	
	private List<TakenCall> runQueueAnalysisForGrading(LContext ctx, LTable ltDatiAgenti, Connection conn, LUser user, LDecoder decoder,
			HttpServletRequest req, ServletContext cntx, LProperties props) throws UserException, TechException {
	
		// Queue analysis
		int id_queue=ctx.getI("QAG_queue");
		// The queue list is used only when no single queue id is given; if QAG_queue is set, the
		// list is passed as empty.
		String queuesIn = ctx.getS("QAG_queue").isEmpty() ? ctx.getS("QAG_queuesIn") : "";
		
		// Init settings
		LicenseSettings ls = LicenseSettings.build(ctx); 
		QlogParserSettings qSett = QlogParserSettings.fromProps(props);
		qSett.applyContextSwitches(ctx);
		
		LTable queueCodes = ctx.getLt("DATI_code");
		// Queue resolution depends on DATI_code, so an empty table stops the analysis with a
		// technical error rather than producing an empty report.
		if (queueCodes.isEmpty()) {
			throw new TechException("DATI_code is empty: cannot resolve main/wrap/spill queues");
		}
		
		BasicSettings rs = BasicSettings.fromQueueIdOrDefinition(
				user,
				conn,
				id_queue, 
				queuesIn,
				queueCodes);
	
		rs.setQlogUrl(ctx.getS("CODA_file"))
			.withAgentFilter(ctx.getS("QAG_agenteFiltro"))
			.withAgentGroup(ltDatiAgenti, ctx.getI("QAG_idAgentGroupFiltro"))
			.withLocation(conn, ctx.getI("QAG_idLocationFiltro"))
			.withSupervision(conn, 0)
			.withDateFrom(U.stringToDate(ctx.getS("QAG_dtInizio"), "yyyy-MM-dd HH:mm:ss"))
			.withDateTo(U.stringToDate(ctx.getS("QAG_dtFine"), "yyyy-MM-dd HH:mm:ss"))
			.withMaxAllowedDays(user, Props.reportMaxAllowedDays(props), Props.reportMaxAllowedDaysExceptions(props), 
					decoder.k("reports_period_too_long"), Props.reportMaxAllowedDaysHint(props));
		
		rs.ltDatiAgenti = ltDatiAgenti;
		rs.ltAliases = ctx.getLt("DATI_aliases");
		
		// Outcomes - we build just the part of the SearchQuery object
		SearchQuery sq = new SearchQuery();
		sq.outcome = ctx.getS("QAG_idOutcomesFiltro");
		// Five empty strings build a NonContig with no time-of-day restriction.
		sq.nonContigTime = SearchQuery.NonContig.build("", "", "", "", "");
		
		// Run the actual report
		ReportEngine eng = ReportEngine.build(ls, rs, qSett , Flt.build(sq.asFilter(rs.agentsAsFilter()),decoder));
		eng.setSyslog(SysLog.build(user, req, cntx), "QA Grader: "+rs.toString());
		// Only the historical calls report is added; its taken-call list is what the grader works
		// on.
		eng.addReport(ReportSettings.REPORT.CALLS_HISTORICAL);
		eng.run(conn);
		
		// The taken calls found by the report
		List<TakenCall> tc = eng.qlogResult.tc;
		
		return tc;
	}
	
	/**
	 * Convert a TakenCall to a more limited LtCallsOK
	 * 
	 * @param tc The taken calls
	 * @return An AppTable that is more manageable from scripts
	 */
	private LTable takenCallsAsLtCallsOK(List<TakenCall> tc) {
		LtCallsOK tab = new LtCallsOK();
		tab.setList(tc);
		return ((LTable)tab);
	}

	
	// ----------------------------------------------------------------------------------------
	// 
	//  Rendering helpers
	//  
	// ----------------------------------------------------------------------------------------

	
	/**
	 * Render the grading target compliance table
	 * 
	 * The target compliance table is a LTable with all the metrics related to the
	 * grading campaign - each registry is related to one grading target.
	 * 
	 * NOTE: the sort order is decoded to an int to make it sortable.
	 * 
	 * @param compliance A TargetSet either got from user inputs or methodology	
	 * @param deco Decoder instance local or global
	 * @return A LTable ready to be sent to the JSP page
	 */
	private LTable getTargetTable(TargetSet compliance, LDecoder deco) {
		LTable tabella = null;

		tabella = new LTable();
		
		// Get the decoder rules
		deco.load("qa_grader_targets.nome", "qa_grader_targets.txt", 0, 1);
		// Columns of qa_grader_targets.txt: 0 is the target code, 1 the name, 2 the visibility
		// flag and 3 the sort order.
		deco.load("qa_grader_targets.visib", "qa_grader_targets.txt", 0, 2);
		deco.load("qa_grader_targets.sort", "qa_grader_targets.txt", 0, 3);
		
		for (int i=0; i<compliance.numTargets(); i++) {
			QATarget t = compliance.getTarget(i);
			
			String targetId    = t.getTargetCode().toDatabaseValue();
			String tipo = t.getDecoratedParameter();
			String tipoId      = deco.decode("qa_grader_targets.nome", targetId);
			// U.cint turns the decoded text into an int; the same is done for the sort key so the
			// table can be ordered numerically.
			int visib = U.cint(deco.decode("qa_grader_targets.visib", targetId));
			int sortid = U.cint(deco.decode("qa_grader_targets.sort", targetId));
			
			tabella.putS(i, TT_TYPE_DESC, tipoId);
			tabella.putS(i, TT_TARGET, targetId);
			tabella.putS(i, TT_TYPE, tipo);
			// Always left empty.
			tabella.putS(i, TT_TYPE_ID, "");
			tabella.putI(i, TT_HIDE_ME, visib);
			tabella.putS(i, TT_PERC_MIN, ""+t.getRequestedPercent());
			tabella.putI(i, TT_NUM_MIN, t.getRequestedAbsolute());
			tabella.putS(i, TT_PERC_ACT, ""+t.getMeasuredPercentage());
			tabella.putI(i, TT_NUM_ACT, t.getMeasuredNum());
			tabella.putI(i, TT_NUM_TOT, t.getMeasuredTotalRows());
			tabella.putI(i, TT_SORT_ORDER, sortid);
			tabella.putI(i, TT_REMAIN_ACT, t.getRemainingAbsolute());
		}
		
		// Hack: we sort by the SORT_ORDER
		tabella.sort(TT_SORT_ORDER, true);
		
		return tabella;
	}

	/**
	 * Get the table for calls grading
	 * 
	 * This method is used to build the final, calls table that is returned to the Grader user.
	 * It reads the GraderData recommendations
	 *       
	 * @param graderData
	 * @param callsOKTable
	 * @param formId
	 * @param conn
	 * @param req
	 * @param props
	 * @return
	 * @throws TechException
	 */
	private LTable getCallsTable(GraderRows graderData, LTable callsOKTable, int formId, Connection conn, HttpServletRequest req, LProperties props) throws TechException {
		LTable tabella = new LTable();
		
		for (int rr=0; rr<graderData.numRows(); rr++) {
			
			GraderResultRow thisRow = (GraderResultRow) graderData.getRow(rr);
			// The row index refers to the calls table built from callsOkConsidered; it points into
			// callsOKTable only while both come from the same list in the same order.
			int idRigaTabellaCallsOk = thisRow.getIdRigaTabellaCallsOk();
			
			// Columns 13 and 0 of the calls table together make up the QMUId used as the call id
			// when looking up forms.
			String uniqueId = new QMUId(
					callsOKTable.getS(idRigaTabellaCallsOk, 13), 
					callsOKTable.getS(idRigaTabellaCallsOk, 0)).getQMUId();
			String callTst = callsOKTable.getS(idRigaTabellaCallsOk, 9);
			// Column 12 is passed as the last argument, which getCompletedFormsForCall does not
			// use.
			String lastFormCompleted = getCompletedFormsForCall(conn, formId, uniqueId, callTst, callsOKTable.getS(idRigaTabellaCallsOk, 12));
			String queueName = callsOKTable.getS(idRigaTabellaCallsOk, 8);
			String caller = callsOKTable.getS(idRigaTabellaCallsOk, 1);
			String agent = callsOKTable.getS(idRigaTabellaCallsOk,  6);
			String lastOutcome = callsOKTable.getS(idRigaTabellaCallsOk, 12);
			String graderUrl = ExternalGraderURLHelper.generateURLForGrading(req, props, uniqueId, formId+"", callTst, queueName);
			
			
			// Every value goes through URL encoding and then JS parameter escaping before it is
			// placed in the onclick attribute.
			String qaUrl = "<span garlevan-icon=\"pencil\" class=\"L-pointer\" width=16 height=16 onclick=\"javascript:openPopUpQaReactGrader("+
					Esc.asJSFnParameter(
							createVerbToOpenQaPopup(
									"QAENV_interactionId", "OK-"+callTst+"-"+uniqueId,
									"QAENV_uniqueId", uniqueId,
									"QAENV_formId", Str.s(formId),
									"QAENV_caller", caller,
									"QAENV_agent", agent,
									"QAENV_callTst", callTst,
									"QAENV_queue", queueName,
									"QAENV_statusCode", lastOutcome
							)
					)+");"
					+"\">";
			
			tabella.putS(rr, CL_TIME, callTst);
			tabella.putS(rr, CL_QUEUE, queueName);
			tabella.putS(rr, CL_CALLER, caller);
			tabella.putS(rr, CL_AGENT, agent);
			tabella.putI(rr, CL_WAIT, callsOKTable.getI(idRigaTabellaCallsOk, 3));
			tabella.putI(rr, CL_TALK, callsOKTable.getI(idRigaTabellaCallsOk, 4));
			tabella.putS(rr, CL_OUTCOME, lastOutcome);
			// Shows the number of audio recordings the grader matched for this call.
			tabella.putS(rr, CL_AUDIO, ""+thisRow.getAudioCalls().numRows());
			tabella.putS(rr, CL_FORMS , lastFormCompleted);
			tabella.putS(rr, CL_COMPLETE, qaUrl);
			tabella.putS(rr, CL_CALLID, uniqueId);
			tabella.putS(rr, CL_JUMPURL , graderUrl);
			tabella.putS(rr, CL_SUPVISOR , ""+FA.retrieveAgentSupervisor(callsOKTable.getS(idRigaTabellaCallsOk, 6), conn));
		}
		
		// Sort by datetime
		tabella.sort(0, true);
		
		return tabella;
		
	}

	/**
	 * Returns "&nbsp;" when the call has no other forms, so the cell is never empty; otherwise it
	 * returns one link per form, ordered by form name.
	 */
	private String getCompletedFormsForCall(Connection conn, int formId, String uniqueId, String callTst, String lastOutcome) throws TechException {
		// Return links to the other forms already completed for this call
		String completedForms = "&nbsp;";
		
		String sql = 
				"select d.call_id, d.form_id, f.nome_form, d.qadata_id "
				+"  from qa_data as d,"
				+"        qa_forms as f"
				+"  where d.form_id = f.form_id"
				+"    and call_id = ( "+SQL.qq(uniqueId)+" )"
				+"    and d.form_id <> "+SQL.qq(formId)+" order by f.nome_form asc ";
		
		LTable tCompleted = SQL.selectLt(conn, sql);
		
		// Do not complain for 0 rows - I will deal with no matches
		if (tCompleted.numRows()>0) {
			completedForms = "";
			
			for (int ii=0; ii<tCompleted.numRows(); ii++) {
				int idDataForm = tCompleted.getI(ii, 3);
				String formDesc = tCompleted.getS(ii, 2);
				
				String linkToForm = "<a href=\"javascript:openPopUpQaReactGrader("+
						Esc.asJSFnParameter(
								createVerbToOpenQaPopup(
										"QAENV_interactionId", "OK-"+callTst+"-"+uniqueId,
										"QAENV_qaFormDataId", Str.s(idDataForm),
										"QAENV_uniqueId", uniqueId,
										"QAENV_requestor", "GRADER"
								)
						)	
						+")\">"; 
				// The form name is HTML-escaped; the link target is built from the escaped popup
				// URL.
				completedForms += linkToForm+Str.safeHtml(formDesc)+"</a> ";
			}
		}
		return completedForms;
	}

	/**
	 * Return the verb to open a QA popup with given parameters
	 * 
	 * @param keysValues
	 * @return
	 */
	static String createVerbToOpenQaPopup(String... keysValues) {
		// Pairs are passed as key, value, key, value, and each one becomes a URL-encoded query
		// parameter of qm_qa_load.do.
		return "./qm_qa_load.do?"+Esc.urlencodeMap(Str.mapOf(keysValues));
	}
	
}
