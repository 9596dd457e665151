/*
 * Builds the outcome and activity report tables of a call-centre analysis. Each named graph
 * becomes a SmartTable whose rows come from the base class's taken-call table ltOK, lost-call
 * table ltKO and per-agent table ltAgenti. dispatch routes a graph name to one compute method.
 * Each compute method first calls initOutcomes, then a cmp method fills an LTable, then display
 * columns with decorators are laid over that table. initOutcomes loads the call-status, pause-code
 * and feature-code decode tables once and derives the lookup maps the cmp methods share, so it
 * must run before any cmp method; the last table built is kept in the inherited field T.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.Pauses;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.caricamento.ContactTracker;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.AgentSessionInfoCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.OutcomesCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.ResultsByFeature;
import it.garlevan.app.queuemetrics.caricamento.overlaps.AgentOverlaps;
import it.garlevan.app.queuemetrics.caricamento.overlaps.Overlaps;
import it.garlevan.app.queuemetrics.smartTableDecorators.FeatureCodeDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.FeatureGoalDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.FloatDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.GroupingDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.MultiOutcomeDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentiDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.histogramDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.intPercentDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.percentDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rapportoDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rapportoPerHourDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.avgSecDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rightAlignNumberDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.tempoMedioChiamDecor;
import it.garlevan.tpf.common.containers.LCounterHash;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.decorators.decoderDecor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OutcomesDO extends BasicDO {

	/**
	 * Prefix for every table name built here and for the error text of dispatch.
	 */
	public static final String THIS_DO = "OutcomesDO";
	
	// --------------  Graph names -------------------
	public static final String GENERAL_OUTCOME_REPORT = "GeneralRep" ;
	
	public static final String CALLRESULTS_BY_OUTCOME = "CallResByOutcome" ;
	
	public static final String ACTIVITIES_BILLABLE = "ActivBillable" ;
	
	public static final String ACTIVITIES_NOT_BILLABLE = "ActivNotBillable" ;
	
	public static final String AGENT_REPORT_DETAILED = "AgentReportDetailed" ;
	
	public static final String REPORT_AGENTS = "ReportAgents" ;
	
	public static final String AGENT_OUTCOMES = "AgentOutcomes" ;
	
	public static final String CALLRESULTS_BY_FEATURE = "CallResByFeature";
			
	/** Generic dispatcher for method calls */
	@Override
	public SmartTable dispatch(String graphName, String parameterString) throws TechException  {
		setCurrentMethodInfo(THIS_DO, graphName, parameterString);
		
		// Names are compared exactly and case-sensitively; any name that matches none of the
		// checks below reaches the TechException at the end.
		if (graphName.equals(CALLRESULTS_BY_OUTCOME)) 
    		return computeCallResultsByOutcome();
		
		if (graphName.equals(ACTIVITIES_BILLABLE)) 
    		return computeActivities( true ) ;
		
		if (graphName.equals(ACTIVITIES_NOT_BILLABLE))
			return computeActivities( false ) ;
		
		if (graphName.equals(GENERAL_OUTCOME_REPORT))
			return computeGeneralOutcomeRecord();
		
		if (graphName.equals(AGENT_REPORT_DETAILED))
			return computeDetailedAgentReport() ;
		
		if (graphName.equals(AGENT_OUTCOMES))
			return computeAgentOutcomes() ;
		
		if (graphName.equals(CALLRESULTS_BY_FEATURE))
			return computeCallResultsByFeature();
		
		//---- Oups... invalid graph name
		throw new TechException( "Class " + THIS_DO + ": unknown graph '"+graphName+"'" );
	}
	
	//------------------------------
	// Initialize data structures
	//------------------------------
	
	LTable ltDecodCallOutcomes = null;
	/**
	 * Decode tables read from the data container by initOutcomes; the setters below can replace
	 * the call-status and pause-code ones afterwards.
	 */
	LTable ltDecodPauseCodes = null;
	LTable ltDecodFeatureCodes = null;
	/**
	 * hmNomi maps each pause code to its description; hmBillable holds only the codes flagged
	 * billable, with a constant value, so only key presence matters.
	 */
	HashMap  hmBillable = null, hmNomi = null;	//  Pause codes --> Billable, Description
	/**
	 * Classification and description maps for call outcomes, built by OutcomesCalcHelper from the
	 * call-status table in loadHashMapSalesContacts.
	 */
	Map   hmCallOutcomes = null , hmCallOutcomesDes =null;
	
	/**
	 * Guards initOutcomes so the decode tables and maps are loaded once per instance.
	 */
	boolean boInitOutcomes = false;
	
	/**
	 * The pause-code table must be read before loadHashMapBillablesENomi walks it; a table passed
	 * to either setter before the first call is replaced here by the container's copy.
	 */
	public void initOutcomes() {
		if (!boInitOutcomes) {
			initBasicDO();
			
			ltDecodCallOutcomes = oC.getLt("DATI_call_status");
			ltDecodPauseCodes = oC.getLt("DATI_pause_codes");
			ltDecodFeatureCodes = oC.getLt("DATI_call_features");
			
			loadHashMapBillablesENomi() ;
			loadHashMapSalesContacts(ltDecodCallOutcomes);
			oDec.load("callOutcomeTypes", "callOutcomeTypes.txt", 0, 1);
		}

		boInitOutcomes = true;
	}
	
	/**
	 * Replaces only the table: hmCallOutcomes and hmCallOutcomesDes keep the values built from the
	 * previous one, unlike loadHashMapSalesContacts, which rebuilds both.
	 */
	public void setDecodCallOutcomes(LTable ltNuovo) {
		ltDecodCallOutcomes = ltNuovo;
	}
	
	/**
	 * Replaces only the table: hmBillable and hmNomi are built once in initOutcomes and are not
	 * rebuilt, while the payable map and the agent session helpers read the new table on their
	 * next run.
	 */
	public void setDecodPauseCodes(LTable ltNuovo) {
		ltDecodPauseCodes = ltNuovo;
	}

	//-----------------------------------------------------------
	// Here starts the real logic...												
	//-----------------------------------------------------------
	
	private SmartTable computeCallResultsByOutcome() {
		initOutcomes();
	    // Rows of ltit are keyed by outcome code in column 0, with taken count in 1, lost count in
	    // 2, type in 3, description in 4, taken plus lost in 5 and taken-call seconds in 6.
	    LTable ltit = cmpCallsByOutcome();
		
		T = new SmartTable(THIS_DO+CALLRESULTS_BY_OUTCOME, ltit);
		T.setDecoder(oDec);

	    T.addColumn( oDec.k("aout_outcome"), 4, "200", new SafeHtmlDecor());
		T.addColumn( oDec.k("aout_type"), 3, "100", new decoderDecor(oDec,"callOutcomeTypes"));
		T.addColumn( oDec.k("aout_sum"), 5, "50", new rightAlignNumberDecor());
		T.addColumn( oDec.k("aout_taken"), 1, "50", new rightAlignNumberDecor());
		T.addColumn( oDec.k("aout_lost"), 2, "50", new rightAlignNumberDecor());
		// The percentage and the first chart are built against the sum of column 5 over all rows,
		// the grand total of taken and lost calls.
		T.addColumn( oDec.k("aout_percent"), 5, "70", new percentDecor( logCodeLib.getSumLt(ltit, 5)));
		T.addColumn( oDec.k("aout_chart"), 5, "90", new histogramDecor( logCodeLib.getSumLt(ltit, 5)));
		T.addColumn( oDec.k("aout_percent_taken"), 5, "70", new rapportoDecor(1,5,4));
		// This second chart is scaled against the largest taken count rather than the total used
		// by the first chart.
		T.addColumn( oDec.k("aout_chart"), 5, "90", new histogramDecor( logCodeLib.getMaxLt(ltit, 1)));
		T.addSortableColumn(oDec.k("clok_grouping"), 4, "70", new GroupingDecor(currentMethodFullName, 0), "");

		// Indexes here count display columns in the order they were added, not LTable columns; the
		// grouping column, index 9, is made sortable when it is added.
		T.makeSortableColumn(0, "T");
		T.makeSortableColumn(1, "T");		
		T.makeSortableColumn(2, "N");
		T.makeSortableColumn(3, "N");
		T.makeSortableColumn(4, "N");
		T.makeSortableColumn(5, "N");
		T.makeSortableColumn(6, "!i");
		T.makeSortableColumn(7, "N");
		T.makeSortableColumn(8, "!i");
		
		return T;
	}
	
	/**
	 * One builder serves both activity graphs; the flag picks which pause codes are counted and
	 * which graph name the table carries.
	 */
	private SmartTable computeActivities(boolean boBillable) {
		LTable ltit;
		initOutcomes();
		// Rows hold pause code in column 0, count in 1, total seconds in 2, minimum in 3, maximum
		// in 4 and display name in 5, which the first display column shows.
		ltit = cmpActivitiesBillableOrNot(boBillable);
		T = new SmartTable(THIS_DO + (boBillable ? ACTIVITIES_BILLABLE : ACTIVITIES_NOT_BILLABLE), ltit);
		
		T.setDecoder(oDec);
		
		T.addColumn( oDec.k("aout_activity"), 5, "200", new SafeHtmlDecor());
		T.addColumn( oDec.k("aout_n_pauses"), 1, "100",  new rightAlignNumberDecor());
		T.addColumn( oDec.k("aout_tot_sec"), 2, "70", new secondDecor());
		// Built from columns 1 and 2, the pause count and the total seconds.
		T.addColumn( oDec.k("aout_avg_sec"), 2, "50", new tempoMedioChiamDecor(1,2));
		T.addColumn( oDec.k("aout_min_sec"), 3, "50", new secondDecor());
		T.addColumn( oDec.k("aout_max_sec"), 4, "50", new secondDecor());
		T.addColumn( oDec.k("aout_percent"), 2, "70", new percentDecor( logCodeLib.getSumLt(ltit, 2)));
		T.addColumn( oDec.k("aout_chart"), 2, "90", new histogramDecor( logCodeLib.getMaxLt(ltit, 2)));

		T.makeSortableColumn(0, "T");
		T.makeSortableColumn(1, "N");
		T.makeSortableColumn(2, "N");
		T.makeSortableColumn(3, "N");
		T.makeSortableColumn(4, "N");
		T.makeSortableColumn(5, "!i");
		T.makeSortableColumn(6, "!i");
		T.makeSortableColumn(7, "!i");
		
		return T;
    }
	
	//---------------------------------------------
	// Takes general info about sales and contacts
	//---------------------------------------------	
	
	public SmartTable computeGeneralOutcomeRecord() {
		initOutcomes();
	    // Called for its side effect of replacing the field ltRepDett; the returned table is that
	    // same object, so the value is not kept here.
	    cmpGeneralOutcomes();

	    T = generateHeaderSmartTable(oDec.k("aout_general_outcomes"), "250", "120");
	    
		return T;
	}
   //---------------------------------------------
	// Detailed report on agents statistics
	//---------------------------------------------
	
	public SmartTable computeDetailedAgentReport() {
		LTable ltit;
		initOutcomes() ;
		// One row per agent known to the session helper; the column layout is listed above
		// cmpDetailedAgentReport.
		ltit=cmpDetailedAgentReport();
		
		T = new SmartTable(THIS_DO + AGENT_REPORT_DETAILED, ltit);
		T.setDecoder(oDec);

		T.addSortableColumn( oDec.k("aout_agent"), 0, "100" , new agentiDecor(oC.getLt("DATI_agenti")), "T"); 
		T.addSortableColumn( oDec.k("aout_available_s"), 1, "50" ,new secondDecor(), "!i");
		// Each ratio column names its LTable columns explicitly; column 6 is the second argument
		// of all three percentage columns and all three per-hour columns.
		T.addSortableColumn( oDec.k("aout_percent"), 1, "50" ,new rapportoDecor(1,6,1), "N");
		T.addSortableColumn( oDec.k("aout_billable_s"), 2, "50" ,new secondDecor(), "!i");
		T.addSortableColumn( oDec.k("aout_percent"), 1, "50" ,new rapportoDecor(2,6,1), "N");
		T.addSortableColumn( oDec.k("aout_nonbillable_s"), 3, "50" ,new secondDecor(), "!i");
		T.addSortableColumn( oDec.k("aout_percent"), 1, "50" ,new rapportoDecor(3,6,1), "N");
		T.addSortableColumn( oDec.k("aout_sales_n"), 4, "50" , new rightAlignNumberDecor(), "!i");
		T.addSortableColumn( oDec.k("aout_qual_contacts_n"), 8, "50" , new rightAlignNumberDecor(), "!i");
		T.addSortableColumn( oDec.k("aout_contacts_n"), 5, "50" , new rightAlignNumberDecor(), "!i");
		// The column index passed here is 0, the agent code; the figures come from the columns
		// given to rapportoPerHourDecor, such as 4 and 6.
		T.addSortableColumn( oDec.k("aout_sph"), 0, "50" ,new rapportoPerHourDecor(4,6,2), "!i");
    	T.addSortableColumn( oDec.k("aout_qcph"), 0, "50" ,new rapportoPerHourDecor(8,6,2), "!i");
		T.addSortableColumn( oDec.k("aout_cph"), 0, "50" ,new rapportoPerHourDecor(5,6,2), "!i");
		// The two conversion columns pair column 4 with 5 and column 4 with 8, that is, sales
		// against contacts and sales against qualified contacts in the cmpDetailedAgentReport
		// layout.
		T.addSortableColumn( oDec.k("aout_convratio"), 5, "50" ,new rapportoDecor(4,5,1), "!i");
		T.addSortableColumn( oDec.k("aout_qconvratio"), 5, "50" ,new rapportoDecor(4,8,1), "!i");

		return T;
	}
	
	//---------------------------------------------
	// Outcomes per agent
	//---------------------------------------------
	
	public SmartTable computeAgentOutcomes() {
		LTable ltit;
		initOutcomes() ;
		// Rows hold agent code, outcome code, call count and outcome type; the outcome column is
		// rendered twice from ltDecodCallOutcomes, by MultiOutcomeDecor in modes 1 and 2.
		ltit=cmpAgentOutcomes();
		
		T = new SmartTable(THIS_DO + AGENT_OUTCOMES, ltit);
		T.setDecoder(oDec);
		
		T.addColumn( oDec.k("aout_agent"), 0, "200", new agentiDecor(oC.getLt("DATI_agenti")));
		T.addColumn( oDec.k("aout_outcome"), 1, "70", new MultiOutcomeDecor(1,ltDecodCallOutcomes));
		T.addColumn( oDec.k("edit_outcomes_description"), 1, "200", new MultiOutcomeDecor(2, ltDecodCallOutcomes));
		T.addColumn( oDec.k("aout_type"), 3 , "70", new decoderDecor(oDec,"callOutcomeTypes"));
		T.addColumn( oDec.k("aout_sum"), 2, "50", new rightAlignNumberDecor());
		T.addColumn( oDec.k("aout_chart"), 2, "90", new histogramDecor( logCodeLib.getMaxLt(ltit, 2)));
		
		T.makeSortableColumn(0, "T");
		T.makeSortableColumn(1, "T");
		T.makeSortableColumn(2, "T");
		T.makeSortableColumn(3, "T");
		T.makeSortableColumn(4, "N");
		T.makeSortableColumn(5, "!i");
		
		return T;
	}
	
	/** Grafico per il riepilogo Risultati per Feature */
	public SmartTable computeCallResultsByFeature() {
		initOutcomes();
		ResultsByFeature r = new ResultsByFeature();
		r.init(FA.takenAsList(ltOK), FA.lostAsList(ltKO), null);
		// The outcome table is fetched again from the container here, so a table set with
		// setDecodCallOutcomes or loadHashMapSalesContacts does not reach this report.
		r.setOutcomes(this.oC.getLt("DATI_call_status"));
		LTable ltit = r.calcReport();
		
		T = new SmartTable(THIS_DO+CALLRESULTS_BY_FEATURE, ltit);
		T.setDecoder(oDec);
		
		T.addColumn( oDec.k("aout_feature"), 0, "300", new FeatureCodeDecor(ltDecodFeatureCodes));
		T.addColumn( oDec.k("aout_feature_isgoal"), 0, "300", new FeatureGoalDecor(ltDecodFeatureCodes));
		T.addColumn( oDec.k("aout_sum"), 1, "100", new rightAlignNumberDecor());
		T.addColumn( oDec.k("aout_ftrconv"), 10, "100", new intPercentDecor(2) );
		T.addColumn( oDec.k("aout_taken"), 2, "100", new rightAlignNumberDecor());
		T.addColumn( oDec.k("aout_avg_talk_time"), 3, "100", new avgSecDecor(2));
		T.addColumn( oDec.k("aout_avg_wait_time"), 4, "100", new avgSecDecor(2));
		T.addColumn( oDec.k("aout_sales_n"), 7, "100", new rightAlignNumberDecor());
		T.addColumn( oDec.k("aout_contacts_n"), 5, "100", new rightAlignNumberDecor());
		T.addColumn( oDec.k("aout_qcont"), 6, "100", new rightAlignNumberDecor());
		T.addColumn( oDec.k("aout_convratio"), 8, "100", new FloatDecor(2));
	    T.addColumn( oDec.k("aout_qconvratio"), 9, "100", new FloatDecor(2));
		T.addColumn( oDec.k("aout_lost"), 11, "100", new rightAlignNumberDecor());
		T.addColumn( oDec.k("aout_avg_wait_time"), 12, "100", new avgSecDecor(11));
		T.addColumn( oDec.k("aout_percent"), 1, "70", new percentDecor( logCodeLib.getSumLt(ltit,1, 1)));
		T.addColumn( oDec.k("aout_chart"), 1, "90", new histogramDecor( logCodeLib.getMaxLt(ltit, 1)));
		// With the grouping column there are 16 display columns, indexes 0 to 15, all covered by
		// the sortable settings below.
		T.addSortableColumn(oDec.k("clok_grouping"), 0, "70", new GroupingDecor(currentMethodFullName, 0), "");
		
		T.makeSortableColumn(0, "T");
		T.makeSortableColumn(1, "T");		
		T.makeSortableColumn(2, "N");
		T.makeSortableColumn(3, "N");
		T.makeSortableColumn(4, "N");
		T.makeSortableColumn(5, "N");
		T.makeSortableColumn(6, "N");
		T.makeSortableColumn(7, "N");
		T.makeSortableColumn(8, "N");
		T.makeSortableColumn(9, "N");
		T.makeSortableColumn(10, "N");
		T.makeSortableColumn(11, "N");
		T.makeSortableColumn(12, "N");
		T.makeSortableColumn(13, "N");
		T.makeSortableColumn(14, "N");
		T.makeSortableColumn(15, "!i");	
	    return T;
    }
	
    //------------------------------
	// Complex analysis
	//------------------------------
	
	private LTable cmpCallsByOutcome() {
		LTable ltOut = new LTable();
		LCounterHash chiamate = new LCounterHash(),  secondi = new LCounterHash();
		int nRig;
		String status, sDesc;
		
		for(nRig=0; nRig<ltOK.numRows(); nRig++) {
			// Column 12 of a taken call is its outcome code and column 4 its seconds; counts and
			// seconds are keyed by the same code, so they go to the same rows.
			chiamate.increment(ltOK.getS(nRig, 12));
			secondi.add(ltOK.getS(nRig, 12), ltOK.getI(nRig, 4));
		}
		
		logCodeLib.setTableRows(ltOut, chiamate.getTable(), 1 );
		logCodeLib.setTableRows(ltOut, secondi.getTable(), 6 );

		
		// -- Perse --
		chiamate = new LCounterHash();
		// The counter is replaced so that lost calls, whose outcome is in column 10, are counted
		// apart from taken ones and go to column 2.
		for(nRig=0; nRig<ltKO.numRows(); nRig++)
			chiamate.increment(ltKO.getS(nRig, 10));
		logCodeLib.setTableRows(ltOut, chiamate.getTable(), 2);
		
		for (nRig=0;nRig<ltOut.numRows();nRig++) {
			status = ltOut.getS(nRig, 0);
			sDesc = status;
			// An outcome missing from the description map keeps its code as its description.
			if (hmCallOutcomesDes.containsKey(status)) {
				sDesc = (String) hmCallOutcomesDes.get(status);
			}
			
           
			// The type is looked up from the description, with the code as the fallback argument;
			// type "5" blanks the displayed description.
			String sType =OutcomesCalcHelper.outcomeToType(hmCallOutcomes, sDesc, status);
			if ( sType.equals("5") )
				sDesc = "";
			
            ltOut.putS(nRig, 4,sDesc);
            ltOut.putS(nRig, 3,sType);
            // Column 5 is the row total; for example, 7 taken and 3 lost give 10, which feeds the
            // sum, the percentage and the first chart.
            ltOut.putI(nRig, 5, ltOut.getI(nRig, 1)+ltOut.getI(nRig, 2));
		}

		//---- Organises in lt sorted by "aout_type" -----
		ltOut.sort(3, true);
		return ltOut; 
	}
	
    /**
     * Walks every pause of every agent, keeps those whose code is billable or not according to the
     * flag, and sums each pause's net time under its code.
     */
    private LTable cmpActivitiesBillableOrNot(boolean isBillable ) {
    	TimeCtrHash tt = new TimeCtrHash();
		// Payable flags are rebuilt from the current pause-code table on each call, unlike
		// hmBillable.
		HashMap hmPayables = AgentSessionInfoCalcHelper.loadHashMapPayables(ltDecodPauseCodes);
		// -------------- Analizs OK ---------------
    	AgentOverlaps oo = AgentOverlaps.buildFromOK(ltOK);

    	// Column 0 of ltAgenti is the agent code and column 9 its Pauses object; agents with no
    	// Pauses object are skipped.
    	for ( int nAgente=0; nAgente < ltAgenti.numRows(); nAgente++) {
    		String sAgentCode = ltAgenti.getS(nAgente, 0);
			Pauses px = (Pauses)ltAgenti.getObject(nAgente, 9);
    		// Overlaps built from the agent's taken calls go to computePauseTime together with the
    		// billable and payable maps.
    		Overlaps tp = oo.byAgent(sAgentCode);
			
    		if (px!=null) {
    			List al = px.getPauseList();
    			for (int ns=0; ns<al.size(); ns++) {
    				AgentPause p = (AgentPause) al.get(ns);
    				String pScure = p.getPauseCode();
    				// A pause without a code is filed under "-", which counts as non-billable
    				// unless "-" is itself a billable code.
    				if (pScure == null) {
    					pScure = "-";
    				}
    				
    				logCodeLib.PauseTimes pt = logCodeLib.computePauseTime(p, hmBillable, hmPayables, tp);
    				
					// The net time is computed for every pause but is added only when the billable
					// test below matches the flag.
					int sum = (isBillable ? pt.getNetBillableTime() : pt.getNetNonBillableTime());
    				
					boolean boBill = hmBillable.containsKey(pScure);
					// A code absent from hmBillable, including an unknown code, lands in the
					// non-billable report, so each pause goes to exactly one of the two reports.
					boolean boKey = boBill == isBillable;
					if (boKey)
						tt.addItem(pScure, sum);
    			}
    		}
    	}

        // Row order from TimeCtrHash is unspecified, which is why the result is sorted by name at
        // the end.
        LTable res = tt.getResult();
        
        for (int x=0;x<res.numRows();x++){
        	String s = res.getS(x, 0);
        	// Codes missing from the pause-code table show their raw code as their name.
        	if ( hmNomi.containsKey(s) )
        		res.putS(x, 5,(String)hmNomi.get(s)) ;
        	else
        		res.putS(x, 5,s) ;
        }
        
        res.sort(5, true);
        
        return res;
    }
    
    
    // ----------------------------------------------
    
    
    private void loadHashMapBillablesENomi() {
    	// Both maps are rebuilt from scratch; for a code listed twice, the later row's name wins,
    	// and the code stays billable if any of its rows has flag 1 in column 2.
    	hmNomi = new HashMap();
    	hmBillable = new HashMap();
    	for(int nRow=0; nRow<ltDecodPauseCodes.numRows(); nRow++) {
		  	hmNomi.put(ltDecodPauseCodes.getS(nRow, 0), ltDecodPauseCodes.getS(nRow, 1));
		  	if (ltDecodPauseCodes.getI(nRow, 2)==1)
		  		hmBillable.put(ltDecodPauseCodes.getS(nRow, 0), "1");
      	} 
    }
    
    /**
     * Keeps the running count, total, minimum and maximum of the times added under one key, and
     * the constructor counts the first time; for example, 30, then 10 and 50 give 3 items, total
     * 90, minimum 10 and maximum 50.
     */
    public static class TimeItems {
    	public int nInstances = 0, totTime = 0, minTime = 0, maxTime = 0;

    	public TimeItems (int nTime) {
    		this.nInstances = 1;
    		this.totTime = nTime;
    		this.minTime = nTime;
    		this.maxTime = nTime;
    	}

    	public void addTime(int nTime) {
    		nInstances++;
    		totTime = totTime + nTime;
    		if (nTime < minTime)
    			minTime = nTime;
    		if (nTime > maxTime)
    			maxTime = nTime;
    	}
    }

    /**
     * Groups times by string key into TimeItems; a key seen for the first time creates its item,
     * and later times for that key extend it.
     */
    public static class TimeCtrHash {
    	HashMap hm = new HashMap();

    	public void addItem(String sKey, int nTime) {
    		if (hm.containsKey(sKey)) {
    			TimeItems ti = (TimeItems) hm.get(sKey);
    			ti.addTime(nTime);
    		}
    		else {
    			TimeItems ti = new TimeItems(nTime);
    			hm.put(sKey, ti);
    		}
    	}

    	/**
    	 * Writes one row per key with key, count, total, minimum and maximum in columns 0 to 4;
    	 * rows follow HashMap iteration order, so callers sort the result, and an empty hash gives
    	 * an empty table.
    	 */
    	public LTable getResult() {
    		LTable lt = new LTable();
    		int nRow;
    		for(String sKey: (Set<String>) hm.keySet()) {
    			TimeItems ti = (TimeItems) hm.get(sKey);
    			nRow = lt.numRows();
    			lt.putS(nRow, 0, sKey);
    			lt.putI(nRow, 1, ti.nInstances);
    			lt.putI(nRow, 2, ti.totTime);
    			lt.putI(nRow, 3, ti.minTime);
    			lt.putI(nRow, 4, ti.maxTime);
    		}

    		return lt;
    	}

    }
 
    public static class Duplo {
    	public int x=0, y=0;
    }
    
    //   Calculates general statistics/parameter
    public LTable cmpGeneralOutcomes() {
    	
    	// Sales, contacts and qualified contacts summed over all agents, counting taken calls
    	// only.
    	Truplo s = getSalesAndContacts();
    	int nSales=s.x, nContacts=s.y, nQContacts=s.z ;
    	
    	Truplo a = getActivitiesAndBillables();
    	int nPresence=a.x, nBillableTime=a.y, nNonBillableTime=a.z ;
    	
    	// secPres removes only non-billable time from presence, while secAvail removes both; for
    	// example, presence 36000 s, billable 10800 s and non-billable 7200 s give secPres 28800
    	// and secAvail 18000, and negative results become 0.
    	int secPres = nPresence - nNonBillableTime;
    	int secAvail =  (nPresence - ( nBillableTime + nNonBillableTime));
    	if (secPres < 0) secPres=0;
    	if (secAvail < 0 ) secAvail=0;

    	double dSph =0.0, dCph=0.0,  dQcph=0.0, dConv=0.0, dQConv=0.0;
    	// Per-hour rates divide by secPres in hours and are guarded against zero; with secPres
    	// 28800 (8 hours) and 40 sales, sales per hour is 5.0.
    	if (secPres > 0) {
    		dSph = nSales / ((double)secPres / 3600.0);
    		dCph = nContacts / ((double)secPres / 3600.0);
    		dQcph = nQContacts / ((double)secPres / 3600.0);
    	}
    	// Ratios stay 0.0 when their denominator is zero and are shown multiplied by 100 with a
    	// percent sign; for example, 40 sales over 160 contacts show 25%.
    	if (nContacts > 0 ) 
    		dConv = (double)nSales / (double)nContacts ;
    	if ( (nQContacts) > 0)
    		dQConv = (double)nSales / (double) (nQContacts);
    	
    	// ltRepDett is replaced on each call, and rows are added in display order, each with the
    	// row style key passed as the first argument.
    	ltRepDett = new LTable();
    	// The row keyed as total billable time shows secPres, which is presence minus non-billable
    	// time.
    	addToTable("ST_TR1T","aout_tot_billable_time",getHMS(secPres));
    	addToTable("ST_TR0S","aout_available_time",getHMS(secAvail));
    	addToTable("ST_TR0S","aout_billable_time",getHMS(nBillableTime)); 
    	addToTable("ST_TR1T","aout_tot_nonbillable_time",getHMS(nNonBillableTime));
    	addToTable("ST_TR0T","aout_tot_sales",getUsNum(nSales));
    	addToTable("ST_TR0T","aout_tot_qualified_contacts",getUsNum(nQContacts));
    	addToTable("ST_TR0T","aout_tot_contacts",getUsNum(nContacts));
    	addToTable("ST_TR1","aout_index_sph",getFloatUsNum((float)dSph,""));
    	addToTable("ST_TR1","aout_index_qcph",getFloatUsNum((float)dQcph,""));
    	addToTable("ST_TR1","aout_index_cph",getFloatUsNum((float)dCph,""));
    	addToTable("ST_TR1","aout_index_conv",getFloatUsNum((float)(dConv * 100.0),"%"));
    	addToTable("ST_TR1","aout_index_qconv",getFloatUsNum((float)(dQConv * 100.0),"%"));
    	
    	
		return ltRepDett;
	}
    
    //------------------------------
   	// Detailed agent report
   	//------------------------------
    
    // 		Creates an LTable with one row per agent for this report
    // ID     0                  1                  2                  3                    4          5
    //  [agent_code] [secondsAvailable] [secondsBillable] [secondsNonBillable] [nSales] [nContacts]
    // ID     6                                  7                             8             9
    //  [secondsPresenceLessNonBillable] [nSales+nContacts+nQContacts] [nQContacts] [nSales+nQContacts]
	 
    public LTable cmpDetailedAgentReport() {
    	// i counts the rows written, one per agent.
    	int i=0;
    	
    	// The helper supplies per-agent presence, net billable and net non-billable seconds from
    	// the taken calls, the agent table and the pause-code table loaded by initOutcomes.
    	AgentSessionInfoCalcHelper ascb = new AgentSessionInfoCalcHelper();
    	ascb.init(ltOK,ltAgenti,obLA,ltDecodPauseCodes);
    	
    	LTable ltContacts = cmpAgentSalesContacts();
    	LTable lt = new LTable();
    	
    	for(String agentCode: ascb.getAgentCodes() ) {
    		
    		AgentSessionInfoCalcHelper.AgentInfoContainer aic = ascb.getAgentInfo(agentCode);
    		
    		int vendita = 0, contatti = 0, nQualified = 0;
    		// Agents with no row in the sales and contacts table get zero sales, contacts and
    		// qualified contacts.
    		int nRow = ltContacts.find(0, agentCode);
    		if (nRow > -1 ) {
    			vendita = ltContacts.getI(nRow, 1);
    			contatti = ltContacts.getI(nRow, 2);
    			nQualified = ltContacts.getI(nRow, 3);
    		}
    		
    		// secAvail is presence minus non-billable time and goes to column 6, the divisor of
    		// the display ratios; secBill is presence minus both and goes to column 1; for
    		// example, 36000, 10800 and 7200 give 28800 and 18000.
    		int secAvail =  (aic.secPresence - ( aic.netNonBillableTime));
    		int secBill =  (aic.secPresence - ( aic.netBillableTime+ aic.netNonBillableTime));
    		if (secAvail < 0) secAvail=0;
    		if (secBill < 0 ) secBill=0;
  
    			lt.putS(i, 0, agentCode);
        		lt.putI(i, 1, secBill);
        		lt.putI(i, 2, aic.netBillableTime);
        		lt.putI(i, 3, aic.netNonBillableTime);
        		lt.putI(i, 4, vendita);
        		lt.putI(i, 5, contatti);
        		lt.putI(i, 6, secAvail);
        		// Column 7 adds sales, contacts and qualified contacts, and column 9 adds sales
        		// and qualified contacts; for example, 5, 20 and 8 give 33 and 13.
        		lt.putI(i, 7, vendita + contatti + nQualified);
        		lt.putI(i, 8, nQualified);
        		lt.putI(i, 9, vendita + nQualified);
    		
        	i=i+1;
    	}
    	
    	return lt;
    }  
    
    //-----------------------------
    //  Sales and Contacts
    //-----------------------------
    
    public static class Truplo {
    	/**
    	 * Three ints returned together: sales, contacts and qualified contacts in one use;
    	 * presence, billable and non-billable seconds in the other.
    	 */
    	public Truplo(int a, int b, int c) { x=a; y=b; z=c; }

    	public int x=0, y=0, z=0;
    }
    
    /**
     * Sums the three per-agent columns of cmpAgentSalesContacts; with no agents it returns three
     * zeros.
     */
    private Truplo getSalesAndContacts() {
    	int sales=0, contacts=0, qcontacts=0;
    	
    	LTable ltit = cmpAgentSalesContacts();
    	
    	for(int nr=0; nr<ltit.numRows() ; nr++) {
    		sales += ltit.getI(nr, 1);
    		contacts +=ltit.getI(nr, 2);
    		qcontacts += ltit.getI(nr, 3);
    	}
    	
    	return new Truplo(sales, contacts, qcontacts);
    }
    
    /**
     * Builds its own session helper, separate from the one in cmpDetailedAgentReport, and sums
     * presence, net billable and net non-billable seconds over all of its agents.
     */
    private Truplo getActivitiesAndBillables() {
    	
       	AgentSessionInfoCalcHelper ascb = new AgentSessionInfoCalcHelper();
    	ascb.init(ltOK,ltAgenti,obLA,ltDecodPauseCodes);
    	
    	int nTotPresence=0, nTotBillable=0, nTotNonBillable=0;
    	
    	for(String agentCode: ascb.getAgentCodes() ) {
    		
    		AgentSessionInfoCalcHelper.AgentInfoContainer aic = ascb.getAgentInfo(agentCode);
    		
    		nTotPresence += aic.secPresence;
    		nTotBillable += aic.netBillableTime;
    		nTotNonBillable += aic.netNonBillableTime;
    	}
    	
    	return new Truplo(nTotPresence, nTotBillable, nTotNonBillable);
    }
     
    //-----------------------------------------------------------------------
    //  Calculates sales and contacts for each agent
    // ID 	0            1       2       3
    // [agent_code] [nSales] [nContacts] [nQualifiedContc]
    //-----------------------------------------------------------------------
     
     
    private LTable cmpAgentSalesContacts() {
		int nRow;
		ContactTracker ct;
		
		// A new tracker is built from the current call-status table on each call, so a replaced
		// table takes effect on the next report.
		ct = initContactTracker(ltDecodCallOutcomes);
		
		for (nRow=0; nRow<ltOK.numRows(); nRow++) {
			// Only taken calls are measured: column 6 is the agent and column 12 the outcome.
			ct.measureEntry(ltOK.getS(nRow, 6), ltOK.getS(nRow, 12));
		}
		
		LTable ltAg = ct.getResultList(), ltRet=new LTable();
		for (nRow=0; nRow<ltAg.numRows();nRow++) {
			ltRet.putS(nRow, 0, ltAg.getS(nRow, 0));
			// Tracker columns are remapped: its column 4 becomes sales, 2 becomes contacts and 3
			// becomes qualified contacts, giving the layout in the header above.
			ltRet.putI(nRow, 1, ltAg.getI(nRow, 4));
			ltRet.putI(nRow, 2, ltAg.getI(nRow, 2));
			ltRet.putI(nRow, 3, ltAg.getI(nRow, 3));
		}
		
		return ltRet;
	}
    
    /**
     * Also replaces ltDecodCallOutcomes, so later reports use the new table for both the maps and
     * the ContactTracker; initOutcomes calls it with the container's table.
     */
    public void loadHashMapSalesContacts(LTable lt) {
	    this.ltDecodCallOutcomes  = lt;
	    hmCallOutcomes = OutcomesCalcHelper.loadHashMapSalesContacts(lt);
	    hmCallOutcomesDes = OutcomesCalcHelper.loadHashMapSalesContactsDescriptions(lt);
	  }
	  
	  /**
	   * Restituisce la <code>HashMap</code> utilizzata per la
	   * classificazione dei <i>sales/contacts</i>.
	   * Questa <code>HashMap</code> è usata al fine di calcolarne
	   * le statistiche. Infatti, quando viene effettuato il caricamento dati,
	   * con il metodo <code>loadHashMapSalesContacts</code> si indicano quali tra
	   * gli outcome presenti nei dettagli delle chiamate siano effettivamente
	   * Sales o Contacts. Con il metodo <code>getCallOutcomesHash</code>
	   * possiamo poi utilizzare tale <code>HashMap</code>  per il
	   * calcolo delle statistiche su tali valori.
	   * 
	   * Si noti che non dobbiamo modificarla - non è previsto un metodo <code>update</code>.
	   * - a meno di sapere cosa si stia facendo.
	   */
	  public Map getCallOutcomesHash() { return hmCallOutcomes; }

	  /**
	   * Restituisce un oggetto <code>ContactTracker</code>
	   * opportunamente inizializzato con la tabella per la classi-
	   * ficazione delle chiamate - decoder <code>call_status</code> - e servibile
	   * ad elaborare statistiche sugli agenti, basandosi sui loro <i>sales</i> e <i>contacts</i>.
	   * <br>La cache dei contatti per ogni agente contiene già la lista degli
	   * outcome che possono essere usati per l'elaborazione.
	   */
  	public static ContactTracker initContactTracker(LTable ltDS) {
  	    ContactTracker ct;
  	    int i;
  	    
  	    ct = new ContactTracker();
  	    
  	    //---- Adds outcomes -----
  	    for(i=0; i<ltDS.numRows(); i++) {
  	      // Each code is registered with three flags taken from columns 2, 4 and 3, in that order;
  	      // a value above zero sets a flag, and zero or a negative value clears it.
  	      int qualified = ltDS.getI(i, 3); 
  	      ct.addCode(ltDS.getS(i, 0), ltDS.getI(i, 2)>0, ltDS.getI(i, 4)>0, qualified>0);
  	    }
  	    
  	    // Codes not in the table are tracked with all three flags off.
  	    ct.setUnknown(false, false, false);

  	    return ct;
  	}

  	/**
  	 * Counts calls per agent and outcome, merging taken and lost calls, and writes one output row
  	 * per agent and outcome pair.
  	 */
  	private LTable cmpAgentOutcomes() {
  		Map hmAgenti = new HashMap();
  		
  		// Taken calls hold the agent in column 6 and the outcome in 12; lost calls hold the agent
  		// in 17 and the outcome in 10.
  		addCallsOutcomes(hmAgenti, ltOK, 6, 12);
  		addCallsOutcomes(hmAgenti, ltKO, 17, 10);
  		
  		//---- Generates lt out ----
  		LTable ltRet = new LTable(), ltLoc;
  		Iterator it = hmAgenti.keySet().iterator();
  		String sLocalAgent, sOutcome;
  		LCounterHash hm;
  		int nRow, nCount, nOut;
  		
  		while (it.hasNext()) {
  			sLocalAgent = (String) it.next();
  			hm = (LCounterHash) hmAgenti.get(sLocalAgent);
  			ltLoc = hm.getTable();
  			
  			for (nRow=0; nRow<ltLoc.numRows(); nRow++) {
  				sOutcome=ltLoc.getS(nRow, 0);
  				nCount=ltLoc.getI(nRow, 1);
  				nOut = ltRet.numRows();
  				ltRet.putS(nOut,0,sLocalAgent);
  				ltRet.putS(nOut,1,sOutcome);
  				ltRet.putI(nOut,2,nCount);
  				// The type is looked up with the code given as both description and fallback,
  				// unlike cmpCallsByOutcome, which passes the decoded description.
  				ltRet.putS(nOut,3,OutcomesCalcHelper.outcomeToType(hmCallOutcomes, sOutcome, sOutcome));
  			}
  		}
  		
  		// Sorting by outcome first and then by agent makes agent the main key; outcome order
  		// within an agent survives only if LTable.sort keeps equal rows in their order.
  		ltRet.sort(1, true);  // Outcome code
  		ltRet.sort(0, true);  // Agent code, main sort index
  		return ltRet;
  	}
  	
  	/**
  	 * Adds one count per row of ltCC to the LCounterHash of that row's agent, creating the counter
  	 * on first sight, and skips rows whose agent is empty; because the map is shared, 2 taken
  	 * calls and 1 lost call with the same outcome for one agent give a count of 3.
  	 */
  	private void addCallsOutcomes(Map hm, LTable ltCC, int nIdAgente, int nIdOutcome) {
  		int nRow;
  		String sLocalAgent, sOutcome;
  		LCounterHash hmLoc;
  		
  		for (nRow=0; nRow<ltCC.numRows(); nRow++) {
  			sLocalAgent=ltCC.getS(nRow, nIdAgente);
  			sOutcome=ltCC.getS(nRow, nIdOutcome);
  			
  			if (sLocalAgent.length()>0) {
  			  if (!hm.containsKey(sLocalAgent)) {
  				hmLoc = new LCounterHash(); 
  				hm.put(sLocalAgent, hmLoc);
  			  }
  			  ((LCounterHash)hm.get(sLocalAgent)).increment(sOutcome); 
  			}
  		}
  	}
	
																							
}
