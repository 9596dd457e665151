/*
 * Builds the QA grading report tables from data already stored in the shared container oC. The
 * dispatch method maps a chapter key to one of four builders: the report header, target
 * compliance, proposed calls, or extended proposed calls. Each builder calls initQAGrading first,
 * so base setup and the queue-name map are loaded once per instance. Each builder then reads one
 * LTable from oC and wraps it in a SmartTable with decorated columns. The extended builder reuses
 * the proposed-calls table and adds more columns to it.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.caricamento.filters.CallFilter;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.QA.QAGraderNumber;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentLocationDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.nomeCodaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.agentiDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rightAlignNumberDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.supervisorNameDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.tasks.CallSelectorDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.timestampUnixDecor;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.ArrayList;
import java.util.Map;

/** 
 * Dispatcher per la reportistica QA
 */
public class QAGradingDO extends BasicDO {

	/**
	 * Identifier for this dispatcher, exposed as a public constant.
	 */
	public static final String THIS_DO = "QAGradingDO";
	
	/**
	 * Chapter keys that dispatch compares with equals, so they must match exactly, including case.
	 */
	public static final String HEADER = "qagHeader"; // info generali
	public static final String RESULTS = "qagResults"; // targets+compliance
	public static final String PROPOSALS = "qagProposals"; // proposed calls, dettaglio
	public static final String EXT_PROPOSALS = "qagExtendedProposals"; // proposed calls, dettaglio esteso

	/**
	 * Tests the four keys in order and returns the first match. An unknown chapter raises
	 * TechException, and a null chapter fails on the first equals call.
	 */
	@Override
	public SmartTable dispatch(String sChapter, String sPage) throws TechException {
		if (sChapter.equals(HEADER)) return computeQAGReportDetails();
		if (sChapter.equals(RESULTS)) return computeQA_TargetCompliance();
		if (sChapter.equals(PROPOSALS)) return computeQA_ProposedCalls();
		if (sChapter.equals(EXT_PROPOSALS)) return computeQA_ExtProposedCalls();
		
		throw new TechException("Class QAGradingDO: unknown graph '" + sChapter + "'" );
	}

	/**
	 * Queue names loaded from DATI_code by initQAGrading. They are handed to nomeCodaDecor in the
	 * proposed-calls table, so that builder must run initQAGrading before using them.
	 */
	Map<String, String> hmNomiCode = null;
	boolean boInitQAGrading = false;

	/**
	 * The flag is set only after the block finishes. If initBasicDO or the name lookup throws, the
	 * flag stays false and the next call retries the setup.
	 */
	public void initQAGrading() {
		if (! boInitQAGrading ) {
			initBasicDO();
			hmNomiCode = logCodeLib.ottieneNomiCodeSemplici(oC.getLt("DATI_code"));
		}
		boInitQAGrading = true;
	}

	/**
	 * Builds the table from QAG_grading_target_compliance. It assigns the shared field T, which
	 * the returned value also points to.
	 */
	private SmartTable computeQA_TargetCompliance() {
		// Genera lo smart table

		initQAGrading();

		LTable lt = oC.getLt("QAG_grading_target_compliance");
		T = new SmartTable("x", lt);
		T.setDecoder(oDec);

		T.addColumn(" ", 0, "100", new DangerouslySetHTMLDecor() );
		T.addColumn(" ", 2, "250", new DangerouslySetHTMLDecor() );
		T.addColumn(oDec.k("qa_num_tot"), 9, "50", new rightAlignNumberDecor() );
		T.addColumn(" ", 999, "10", new DangerouslySetHTMLDecor() );
		// The actual and minimum columns take the same index pairs; isVal and isTarget choose
		// which of the two values each one shows.
		T.addColumn(oDec.k("qa_prc_act"), -1, "50", new QAGraderNumber(true, oDec.getLocale()).isVal(7,5).isPerc() );
		T.addColumn(oDec.k("qa_prc_min"), -1, "50", new QAGraderNumber(true, oDec.getLocale()).isTarget(7,5).isPerc() );
		T.addColumn(" ", 999, "10", new DangerouslySetHTMLDecor() );
		T.addColumn(oDec.k("qa_num_act"), -1, "50", new QAGraderNumber().isVal(8,6) );
		T.addColumn(oDec.k("qa_num_min"), -1, "50", new QAGraderNumber().isTarget(8,6) );
		T.addColumn(" ", 999, "10", new DangerouslySetHTMLDecor() );
		T.addColumn(oDec.k("qa_num_rem"), -1, "70", new QAGraderNumber().isVal(11,11) );
	
		return(T);
	}

	/**
	 * Builds the call list from QAG_grading_proposals; the queue-name decorator depends on
	 * hmNomiCode, which initQAGrading fills.
	 */
	private SmartTable computeQA_ProposedCalls() {
		// Genera lo smart table

		initQAGrading();

		LTable lt = oC.getLt("QAG_grading_proposals");
		T = new SmartTable("x", lt);
		T.setDecoder(oDec);
		
		T.addColumn(oDec.k("qagrader_time"), 0, "50", new timestampUnixDecor() );
		T.addColumn(oDec.k("qagrader_queue"), 1, "100", new nomeCodaDecor(hmNomiCode) );
		T.addColumn(oDec.k("qagrader_caller"), 2, "80", new SafeHtmlDecor() );
		T.addColumn(oDec.k("qagrader_agent"), 3, "100", new agentiDecor(oC.getLt("DATI_agenti")) );
		T.addColumn(oDec.k("qagrader_wait"), 4, "40", new secondDecor() );
		T.addColumn(oDec.k("qagrader_talk"), 5, "40", new secondDecor() );
		T.addColumn(oDec.k("qagrader_outcome"), 6, "50", new SafeHtmlDecor() );
		T.addColumn(oDec.k("qagrader_audio"), 7, "40", new DangerouslySetHTMLDecor() );
		T.addColumn(oDec.k("qagrader_forms"), 8, "250", new DangerouslySetHTMLDecor() );
		T.addColumn(oDec.k("qagrader_complete"), 9, "40", new DangerouslySetHTMLDecor() );
		// The selector is told the agent is in column 3, which is the index given to the agent
		// column above.
		T.addColumn("", 10, "40", new CallSelectorDecor().setAgentColumn(3) );
	
		return(T);
	}
	
	/**
	 * Works because computeQA_ProposedCalls stores its table in T and returns it, so these
	 * addColumn calls extend the same object. Column 3 is read a second time here, this time
	 * through the location decorator.
	 */
	private SmartTable computeQA_ExtProposedCalls() {
		T = computeQA_ProposedCalls();
		T.addColumn(oDec.k("qagrader_callid"), 10, "100", new DangerouslySetHTMLDecor() );
		T.addColumn(oDec.k("qagrader_supervisor"), 12, "100", new supervisorNameDecor( oC.getLt("DATI_supervisors")) );
		T.addColumn(oDec.k("qagrader_location"), 3, "100", new agentLocationDecor(oC.getLt("DATI_agenti")) );
		T.addColumn(oDec.k("qagrader_jumpurl"), 11, "200", new DangerouslySetHTMLDecor() );
		
		return(T);
	}	


	/**
	 * Creates a new ltRepDett on each call and fills rows in this order: form, queues, active
	 * filters, then period. generateHeaderSmartTable then renders those rows.
	 */
	public SmartTable computeQAGReportDetails() {
		initQAGrading();
	
		ltRepDett = new LTable();
	
		addToTable("ST_TR1T", "qa_form", FA.decodificaNomeForm(oC.getS("QAG_form"), oC.getLt("QAR_ltFormsReports")) );
	
		String sQueueConsiderate = getComposizioneCoda(oC.getS("QAG_queue"), oC.getLt("DATI_code") );
		// DATI_showQueueComposition decides whether the row lists the names of the atomic queues
		// or a single queue name.
		if (oC.defined("DATI_showQueueComposition"))
			addToTable("ST_TR1T", "clhdr_atomic_queues_considered", FA.decodificaNomiCode(sQueueConsiderate, oC.getLt("DATI_code")) );
		else
			addToTable("ST_TR1T", "clhdr_atomic_queues_considered", FA.trovaNomeCoda(sQueueConsiderate, oC.getLt("DATI_code")) );
	
		
		// inserisce nella lista i filtri utilizzati
		CallFilter f = new CallFilter();
		// The outcome filter is added only when the outcome id string is non-empty.
		if (oC.getS("QAG_idOutcomesFiltro").length()>0) {
			f.setupFiltroOutcomes(oC.getS("QAG_idOutcomesFiltro"));
		}
		// A group id of 0 or below means no agent-group filter is set.
		if (oC.getI("QAG_idAgentGroupFiltro")>0) {
			f.setupAgentGroupFilter(FA.FilterSelectableAgents(oU, oC.getLt("DATI_agenti")), oC.getLt("DATI_agentgroups_selectable"), oC.getI("QAG_idAgentGroupFiltro"));
		}
		
		// Each entry is cast to String[] and gives the row label in element 0 and its value in
		// element 1.
		ArrayList al = f.getFilterDefinition();
		for(int i=0; i < al.size(); i++) {
			String sRec[] = (String[])al.get(i);
			addToTable("ST_TR1T", sRec[0], sRec[1] );
		}
	
		// Periodo
		int tstsInizio = FA.getTstsDataMysql(oC.getS("QAG_dtInizio"));
		// Both bounds are turned into timestamps, formatted, and then followed by the
		// stOffsetOrario suffix.
		int tstsFine = FA.getTstsDataMysql(oC.getS("QAG_dtFine"));
		addToTable("ST_TR1T", "clhdr_period_start_date", dtl.getDateComplete(tstsInizio) + stOffsetOrario );
		addToTable("ST_TR1T", "clhdr_period_end_date", dtl.getDateComplete(tstsFine) + stOffsetOrario );
		
		return( generateHeaderSmartTable( oDec.k("clhdr_report_details"), "250", "450") );
	}
	
	/**
	 * Looks up sCoda in lt using fields 2 and 5 and returns the list of atomic queues that make up
	 * the queue.
	 */
	private String getComposizioneCoda(String sCoda, LTable lt) {
		return( FA.decodificaDaLTable(sCoda, lt, 2, 5, true) ); // restituisce il valore di conversione in indice, ossia le code atomiche che compongono la coda
	}

}
