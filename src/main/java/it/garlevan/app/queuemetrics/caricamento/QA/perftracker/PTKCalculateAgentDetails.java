/*
 * Handles the request for one agent's performance-tracker detail page. It reads the agent, queue,
 * period, form and rule from the session context, runs a data analysis for that agent, and feeds
 * the analysis results, call outcomes and pause codes into a PTKEngine. The engine's report
 * header, call details filtered by the chosen rule, and the list of rules that match are written
 * back to the context, along with the agent code so a later request without an agent parameter
 * reuses it.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.perftracker;

import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.OutcomesDO;
import it.garlevan.app.queuemetrics.configurazione.QAPerfTrackRules;
import it.garlevan.app.queuemetrics.payroll.internalDataAnalysis;
import it.garlevan.tpf.Web;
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
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PTKCalculateAgentDetails implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext oCTX, Connection conn)	throws UserException, OptiLockException, TechException {
		HttpSession curSession=request.getSession();
		LContext ctx = (LContext) curSession.getAttribute("TPF_CONTESTO");
		LDecoder deco = (LDecoder) curSession.getAttribute("TPF_DECODER");
		LUser oUser = (LUser) curSession.getAttribute ("TPF_USER");
		LProperties lp = FA.props(oCTX);
		
		// Agent code from the request parameter, or the one remembered in context
		String agentCode = ctx.getS("TPF_XPAR1");
		// With no agent in the request parameter, the code saved at the end of a previous run is
		// used; if both are empty a UserException is thrown.
		if (agentCode.length()==0) 
			agentCode = ctx.getS("QA_PERFTRACK_AgentCode");
		
		// No data? Let's exit
		if (agentCode.length()==0)
			throw new UserException("Invalid agent selected");
		
		String codaInput = ctx.getS("CODA_input");
		// The same queue input is decoded through DATI_code twice: column 1 gives the queue passed
		// to the analysis, and column 0 gives the display name used in the header.
		String theCoda = FA.decodificaDaLTable(codaInput, ctx.getLt("DATI_code"), 2, 1, true);
		
		int minScore = ctx.getI("QA_PERFTRACK_minscore");
		int minCalls = ctx.getI("QA_PERFTRACK_mincalls");
		int minDaysInGroup = ctx.getI("QA_PERFTRACK_daysingroup");
		String tstFrom = ctx.getS("QA_PERFTRACK_dtFrom");
		String tstTo = ctx.getS("QA_PERFTRACK_dtTo");
		int nForm = ctx.getI("QA_PERFTRACK_form");
		int nRule = ctx.getI("QA_PERFTRACK_ruleId");
		int nCallFilterRuleId = ctx.getI("QA_PERFTRACK_filterRuleId");

		String theForm=FA.decodificaDaLTable(""+nForm, ctx.getLt("QAR_ltFormsReports"), 0, 1, true);
		String theRule=FA.decodificaDaLTable(""+nRule, ctx.getLt("QAR_ltRulesSelect"), 0, 1, true);
		String theAgent=FA.decodificaDaLTable(codaInput, ctx.getLt("DATI_code"), 2, 0, true);
		
		LTable ltRuleModel = new QAPerfTrackRules(conn, oUser).loadRuleSetDefinition(nRule, deco);
				
		// Put the analysis parameters on context
		internalDataAnalysis oIDA = new internalDataAnalysis(conn, request, oCTX);
		// Literal values and copies of context items are set here because runAnalysis reads its
		// parameters from the analysis context; they must all be set before it runs.
		oIDA.addStringValueOnContext(theCoda, "CODA_queuesIn");
		oIDA.addStringItemOnContext("QA_PERFTRACK_idLocation", "CODA_F_idLocation");
		oIDA.addStringValueOnContext(agentCode, "CODA_F_agenteFiltro");
		oIDA.addStringItemOnContext("QA_PERFTRACK_idAgentGroup", "CODA_F_idAgentGroup");
		oIDA.addStringValueOnContext(tstFrom, "CODA_dtInizio");
		oIDA.addStringValueOnContext(tstTo, "CODA_dtFine");
		oIDA.addStringItemOnContext("CODA_offset_orario", "CODA_offset_orario");
		oIDA.addStringItemOnContext("CODA_file", "CODA_file");
								
		oIDA.addStringItemOnContext("SYS_LIC_appl", "SYS_LIC_appl");
		oIDA.addStringItemOnContext("SYS_LIC_keys", "SYS_LIC_keys");
		
		// Force the agent raw session
		oIDA.forceUseAgentRawSessions();
						
		oIDA.setSupervisorFilterId("QA_PERFTRACK_idSupervisor");
						
		// Alias support
		oIDA.addLtItemOnContext("DATI_agenti", "DATI_agenti");
		oIDA.addLtItemOnContext("DATI_aliases", "DATI_aliases");
								
		// Run the analysis
		oIDA.runAnalysis();
					
		// Ok - Now we have all the data loaded
		LTable ltStats = oIDA.getLtResult("CODA_ltOK");
		LTable ltAgenti = oIDA.getLtResult("CODA_ltAgenti");
			
		OutcomesDO oDO = new OutcomesDO();
		oDO.init(ctx, deco, oUser, lp, Web.getWebApp(request), SearchQuery.build(ctx), conn);
		oDO.loadHashMapSalesContacts(ctx.getLt("DATI_call_status"));
		Map hmContactsStatus = oDO.getCallOutcomesHash();
			
		LTable ltPauses = ctx.getLt("DATI_pause_codes");
						
		// Expand queue wildcards
		String newCoda = BasicSettings.espansioneWildcardNomiCodaAsString(conn, theCoda, oUser);
						
		// Engine execution
		PTKEngine oE = new PTKEngine();
		// init supplies all the data; the header, details and matching-rule calls below all read
		// the engine state it builds.
		oE.init(conn, ltStats, ltAgenti, hmContactsStatus, ltPauses, minScore, minCalls, tstFrom, tstTo, minDaysInGroup, newCoda, nForm, ltRuleModel);
		
		// Store initial data into contesto
		ctx.putLt("QA_PERFTRACK_reportHeader", oE.getReportHeader(deco, theAgent, theRule, theForm));
		
		// Run the details, filtered by the selected rule
		ctx.putLt("QA_PERFTRACK_AgentDetails", oE.runDetails(nCallFilterRuleId));
		
		// Get the rules that match
		LTable ltRulesOK = oE.getDetailsMatchRuleList();
		
		// Saving the agent here is what lets the empty-parameter fallback at the top work on the
		// next request.
		ctx.putS("QA_PERFTRACK_AgentCode", agentCode);
		ctx.putS("QA_TASK_RememberPeriod", "30");
		
		// Let's store the list of rules that are visible in this agent
		ctx.putLt("QA_PERFTRACK_CallFilterRule", ltRulesOK);
		
		ctx.putS("QAE_formId", ""+nForm);
		
	}

}
