/*
 * Builds the call tag report: each taken or lost call is put under its call tag and under a single
 * overall key, and the figures come from AccAG13 accumulators in an FmrAG13 subclass. init keeps
 * the taken and lost lists and ignores abandoned calls. The setters hand outcome, feature and
 * agent tables, parsed by helper classes, to the same FMR. calcReport clears it, processes taken
 * calls, then lost calls, and returns its table.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem_Calls;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.AgentSessionInfoCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.OutcomesCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.accs.AccAG13;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.fmrs.FmrAG13;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.StringKey;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Call tag report
 *
 */
public class TagSessionsView implements DOItem_Calls {
	
	/** Final FMR instance */
	private static final class ReportFMR extends FmrAG13<AccAG13> {

		/**
		 * A new accumulator for each key.
		 */
		@Override
		protected AccAG13 newAccumulatorInstance() {
			return new AccAG13();
		}
		
		/**
		 * Each record is keyed by its call tag ("-" when the tag is empty or null)
		 * and by the overall "" key.
		 */
		@Override
		protected List<StringKey> getKeys(InfoRecord r) {
			List<StringKey> ltKeys = new ArrayList<StringKey>();

			String s = r.getCallTag();
			// A tag "X" yields keys "X" and ""; a null or empty tag is grouped under "-".
			if (s != null && !s.isEmpty())
				ltKeys.add(new StringKey(s));
			else
				ltKeys.add(new StringKey("-"));
			
			// The "" key collects every record, giving the overall total row.
			ltKeys.add(new StringKey(""));		
			
			return ltKeys;
		}		
	}

	/** Multi FMR for the report itself */
	private final ReportFMR fmr = new ReportFMR();
	
	/** Main inputs */
	private List<TakenCall> ltOk;
	private List<LostCall> ltKo;
	
	// ------------
	//  IMPLEMENT
	// ------------

	@Override
	public void init(List<TakenCall> ltOk, List<LostCall> ltKo,	List<InfoRecord> ltAbandoned) {
		// Both lists are read directly by calcReport, so they must be non-null before it runs.
		this.ltOk = ltOk;
		this.ltKo = ltKo;
	}
	
	// ------------
	// REPORT LOGIC
	// ------------
	


	/** Handle outcomes */
	public void setOutcomes( LTable ltOutcomes ) {
		// Outcome data is stored on the FMR, so it should be set before calcReport processes
		// records.
		fmr.setCallOutcomesInfo( OutcomesCalcHelper.loadHashMapSalesContacts(ltOutcomes) );
	}

	/** Handle features */
	public void setFeaturesInfo( LTable ltFeatures ) {
		fmr.setFeaturesInfo( OutcomesCalcHelper.getGoalFeatures(ltFeatures) );
	}

	public void setAgentsInfo( LTable ltAgents ) {
		// Agent data goes to the FMR as a map built by AgentSessionInfoCalcHelper.
		fmr.setAgentInfo(AgentSessionInfoCalcHelper.loadHashMapAgentInfo(ltAgents));
	}

	/** Calculate the output */
	@Override
	public LTable calcReport() {
		// Cleared first so a repeated calcReport does not add to earlier results.
		fmr.clear();
		for ( TakenCall ir : ltOk ) fmr.process(ir);
		for ( LostCall ir : ltKo ) fmr.process(ir);
		return fmr.getResultsAsLTable();
	}
}
