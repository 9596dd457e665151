/*
 * Gathers taken, lost and abandoned call records and reports, for each distinct skill key they
 * carry, a count plus the min, max and average of the skill's value and the average wait and talk
 * time. init must run before calcReport, and setKnownSkills may be called to give skills names.
 * calcReport clears the SkillsFMR, feeds it every record, then writes one row per skill key.
 * SkillsFMR hands each record's skill keys to a fresh SkillsAcc, whose reduce and consolidate
 * build the figures.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem_Calls;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.Accumulator;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.MultiFMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.StringKey;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Basically list all distinct skills in the input stream.
 * 
 *
 */
public class SkillsCalc implements DOItem_Calls {
	// Input
	List<InfoRecord> arInfo = new ArrayList<InfoRecord>();
	/**
	 * Count of all records given to init, written into column 6 of every row so each skill's count
	 * can be read against the total.
	 */
	private int nCallsIncluded = 0;
	/**
	 * Empty by default so the lookup in calcReport still works without setKnownSkills; each
	 * skill's name then falls back to its id.
	 */
	Map<String, String> mSkills = Collections.emptyMap();

	
	// Accumulators
	SkillsFMR fmr = new SkillsFMR();

	// All deps are injected
	@SuppressWarnings("unused")
	@Override
	public void init(List<TakenCall> ltOk, List<LostCall> ltKo, List<InfoRecord> ltAbandoned) {
		// A null list adds nothing, and lists are appended rather than replacing earlier ones.
		if (ltOk!=null) arInfo.addAll(ltOk);
		if (ltKo!=null) arInfo.addAll(ltKo);
		if (ltAbandoned!=null) arInfo.addAll(ltAbandoned);	
    	nCallsIncluded = arInfo.size();

	}

	public void setKnownSkills( LTable ltSkills ) {
		// Maps skill id to display name, as calcReport looks up ids and prints the values as
		// names.
		mSkills = FA.ltAsMap(ltSkills, 0, 1);
	}
	
	/**
	 * Actually perform the calculation.
	 * 
	 */
	@Override
	public LTable calcReport() {
		// clear history
		fmr.clear();
		
		// call it
		fmr.processAll(arInfo);
		
		// dump results
		LTable ltReport = new LTable();
		
		// Row layout: 0 id, 1 name, 2 count, 3 min, 4 max, 5 average value, 6 total calls, 7
		// average wait, 8 average talk; using numRows() as the index appends a new row per key.
		Map<StringKey, SkillsAcc> mRes = fmr.getResults();
		for (StringKey key : mRes.keySet()) {
			int n = ltReport.numRows();
			String skillId = key.getValue();
			String skillName = skillId;
			if (mSkills.containsKey(skillId)) skillName = mSkills.get(skillId);
			SkillsAcc acc = mRes.get(key);
			ltReport.putS(n, 0, skillId);
			ltReport.putS(n, 1, skillName);
			ltReport.putI(n, 2, acc.nItems);
			ltReport.putI(n, 3, acc.min);
			ltReport.putI(n, 4, acc.max);
			ltReport.putI(n, 5, acc.avg);
			ltReport.putI(n, 6, nCallsIncluded);
			ltReport.putI(n, 7, acc.avgWait);
			ltReport.putI(n, 8, acc.avgTalk);
		}
		
		// Rows are ordered on column 1, the skill name, not on the id.
		ltReport.sort(1, true);
		
		return ltReport;
	}
	
	

	/**
	 * Accumulation record for skills
	 * 
	 */
	protected static class SkillsAcc implements Accumulator<StringKey,InfoRecord> {
		/**
		 * Running figures are filled by reduce; the avg fields stay 0 until consolidate runs.
		 */
		public int nItems=0;
		public int sum = 0;
		public int min = 0;
		public int max = 0;
		public int avg = 0;
		public int totWait = 0;
		public int totTalk = 0;
		public int avgWait = 0;
		public int avgTalk = 0;
		
		public SkillsAcc() { }
		
		/**
		 * The key comes from this record's own skills via getKeys, so the lookup below finds a
		 * value for it.
		 */
		@Override
		public void reduce(StringKey key, InfoRecord ir) {
			// find the value we've been asked to accumulate from the call's skills
			int skillVal = ir.getSkills().get(key.getValue());
			
			// first time?
			if (nItems==0) min = max = skillVal;
			else {
				// The first item seeds both bounds; values 3, 1, 5 give min 1, max 5 and sum 9.
				if ( skillVal < min ) min = skillVal;
				if ( skillVal > max ) max = skillVal;
			}
				
			nItems++;
			sum +=  skillVal;
			
			// talk/wait if we refer to
			if ( ir instanceof TakenCall ) {
				// Taken calls add wait and talk, lost calls only wait; other records add neither
				// but still raise nItems, which lowers both averages.
				TakenCall tc = (TakenCall) ir;
				totWait += tc.getWaitLen();
				totTalk += tc.getCallLen();
			} else if ( ir instanceof LostCall ) {
				LostCall tc = (LostCall) ir;
				totWait += tc.getWaitLen();
			}
		}		


		/**
		 * Integer division truncates: sum 9 over 3 items gives 3, totWait 10 over 3 gives 3; with
		 * no items the averages stay 0 and no division by zero happens.
		 */
		@Override
		public void consolidate(StringKey key) {
			// average - and we're done
			if (nItems > 0 ) {
				avg = sum / nItems;
				avgWait = totWait / nItems;
				avgTalk = totTalk / nItems;				
			}

		}
	}
	
	/** 
	 * FMR for skills: each record yields one key per skill it carries
	 * 
	 */
	protected static class SkillsFMR extends MultiFMR<InfoRecord, StringKey, SkillsAcc> {
		
		/**
		 * One key per entry in the record's skills map, so a call with two skills feeds two
		 * accumulators.
		 */
		@Override
		protected List<StringKey> getKeys(InfoRecord ir) {
			return StringKey.fromKeys(ir.getSkills());
		}

		/**
		 * Each key gets a new, empty accumulator; the record argument is not used.
		 */
		@Override
		protected SkillsAcc getAccumulator(InfoRecord a) {
			return new SkillsAcc();
		}
	}
}
