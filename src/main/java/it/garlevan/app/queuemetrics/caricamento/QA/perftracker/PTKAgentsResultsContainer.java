/*
 * Groups per-agent call results in a map keyed by agent code and applies report steps to every
 * agent in it. Removal methods drop agents below a threshold and return an LTable with one row per
 * dropped agent, which names the agent and sets a flag column for the reason. The statistics,
 * scoring and table-building methods delegate to each agent's PTKCallResultsContainer, so they act
 * only on agents still left after removals. The table builders concatenate the per-agent tables
 * and sort the result.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.perftracker;

import it.garlevan.app.queuemetrics.caricamento.QA.QAQueryBuilder;
import it.garlevan.app.queuemetrics.configurazione.AgentHistory;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class PTKAgentsResultsContainer {
	// Holds the hashmap of all the agents-related results (calls for each agent)
	final private  Map agentsResults = new HashMap();
	
	// excluded agent cols
	public static final int DELETED_AGENTCODE_COL=0;
	/**
	 * In a removal table, column 0 holds the agent code and only the column for the removal reason
	 * is set to "1".
	 */
	public static final int DELETED_MINDAYSINGROUP_COL=1;
	public static final int DELETED_NOMORECALLS=2;
	public static final int DELETED_TOOLOWSCORE=3;
	
	// rule description flattening
	public static final int RULE_CONTRIB_LABEL_COL=0;
	public static final int RULE_CONTRIB_ID_COL=1;
	
	/***
	 * Records a new pair agent-callid to track the contributions
	 */
	
	public void addAgentsResults(String agentCode, String callId, int grRow) {
		// The first call for an agent creates its container; later calls for the same agent are
		// appended to it.
		if (!agentsResults.containsKey(agentCode))
			agentsResults.put(agentCode, new PTKCallResultsContainer(callId, grRow));
		else
			((PTKCallResultsContainer) agentsResults.get(agentCode)).addCallResults(callId, grRow);
	}
	
	/**
	 * A new AgentHistory is made for each agent. With minDaysInCurrentGroup 30, an agent with 12
	 * days in its last group is removed and logged; one with 30 stays.
	 */
	public LTable removeAgentsWithMinDaysInGroup(Connection conn, Date dtDateToCheck, int minDaysInCurrentGroup) throws TechException {
		LTable scorda = new LTable();
		
		Iterator it = agentsResults.keySet().iterator();
		while (it.hasNext()) {
			String agentCode = (String) it.next();
			AgentHistory ah = new AgentHistory(conn, null);
			int daysIng = ah.getDaysInTheLastGroup(agentCode, dtDateToCheck);
			if (daysIng<minDaysInCurrentGroup) {
				// Log my choice
				int nRow = scorda.numRows();
				// Store into scorda
				scorda.putS(nRow, DELETED_AGENTCODE_COL, agentCode);
				scorda.putS(nRow, DELETED_MINDAYSINGROUP_COL, "1");
				// Ok we can remove this agent
				it.remove();
			}
		}

		return (scorda);
	}
	
	
	public LTable removeAgentsWithNoMoreCallsThan(int nCalls) {
		LTable scorda = new LTable();
		
		Iterator it = agentsResults.keySet().iterator();
		while (it.hasNext()) {
			String agentCode = (String) it.next();
			PTKCallResultsContainer d = (PTKCallResultsContainer) agentsResults.get(agentCode);
			// Strict comparison: with nCalls 5, an agent with exactly 5 calls is kept and one with
			// 4 is removed.
			if (d.getNCalls()<nCalls) {
				// Log my choice
				int nRow = scorda.numRows();
				// Store into scorda
				scorda.putS(nRow, DELETED_AGENTCODE_COL, agentCode);
				scorda.putS(nRow, DELETED_NOMORECALLS, "1");
				// Ok we can remove this agent
				it.remove();
			}
		}

		return (scorda);		
	}
	
	
	public LTable removeAgentsWithScoreLessThan(int nScore) {
		LTable scorda = new LTable();
		
		Iterator it = agentsResults.keySet().iterator();
		while (it.hasNext()) {
			String agentCode = (String) it.next();
			PTKCallResultsContainer d = (PTKCallResultsContainer) agentsResults.get(agentCode);
			// Strict comparison as above: a score equal to nScore keeps the agent.
			if (d.getScore()<nScore) {
				// Log my choice
				int nRow = scorda.numRows();
				// Store into scorda
				scorda.putS(nRow, DELETED_AGENTCODE_COL, agentCode);
				scorda.putS(nRow, DELETED_TOOLOWSCORE, "1");
				// Ok we can remove this agent
				it.remove();
			}
		}

		return (scorda);		
	}
	
	/***
	 * Count the statistics that can be computed on the logged-in dataset
	 */
	
	public void countAggregatedCallsDependentStatistics(LTable ltSet, Map hmCallStatus, Map hmAgentsSessionTime, Map hmAgentsSessionNetNotBillableTime) {
		Iterator it = agentsResults.keySet().iterator();
		while (it.hasNext()) {
			String agentCode = (String) it.next();
			int sessionTime=0;
			int netSessionTime=0;
			// Agents missing from hmAgentsSessionTime get zero session time; with 10 seconds of session
			// and 12 non-billable, the net time is clamped to 0, not -2.
			if (hmAgentsSessionTime.containsKey(agentCode)) {
				sessionTime = ((Integer) hmAgentsSessionTime.get(agentCode)).intValue();

				netSessionTime = sessionTime;
				
				// Do we have any non-billable time?
				if (hmAgentsSessionNetNotBillableTime.containsKey(agentCode)) {
					netSessionTime -= ((Integer) hmAgentsSessionNetNotBillableTime.get(agentCode)).intValue();
					if (netSessionTime<0)
						netSessionTime=0;
				}
			}
			
			PTKCallResultsContainer d = (PTKCallResultsContainer) agentsResults.get(agentCode);
			// The agent's gross and net session times are both passed in, each zero when the agent
			// has no session entry.
			d.countAggregatedCallsDependentStatistics(ltSet, hmCallStatus, sessionTime, netSessionTime);
		}
	}
	
	
	/**
	 * Sums the call counts of the agents still in the map, so agents removed earlier are not
	 * counted.
	 */
	public int getNumCallsEvaluated() {
		int n=0;
		for (PTKCallResultsContainer p : (Collection<PTKCallResultsContainer>) agentsResults.values()) {
			n+=p.getNCalls();
		}
		return (n);
	}

	
	/**
	 * The session-time maps are accepted but not used at detail level.
	 */
	public void countDetailsCallsDependentStatistics(LTable ltSet, Map hmCallStatus, Map hmAgentsSessionTime, Map hmAgentsSessionNetNotBillableTime) {
		for (PTKCallResultsContainer d : (Collection<PTKCallResultsContainer>) agentsResults.values()) {
			d.countDetailsCallsDependentStatistics(ltSet, hmCallStatus);
		}
	}
	
	
	/**
	 * One runAgentDetails query per agent; each detail row is passed along with column 15 as its
	 * key, and the agent's totals are finalized only after all its rows.
	 */
	public void countAggregatedQADependentStatistics(QAQueryBuilder qaq) throws TechException {
		Iterator it = agentsResults.keySet().iterator();
		while (it.hasNext()) {
			String agentCode = (String) it.next();
				
			// Calculate the aggregated statistics
			LTable ltDetails = qaq.runAgentDetails(agentCode);
				
			PTKCallResultsContainer d = (PTKCallResultsContainer) agentsResults.get(agentCode);
			for (int i=0; i<ltDetails.numRows(); i++)
				d.updateAggregatedQADependentStatistics(ltDetails.getS(i, 15), ltDetails, i);
			
			d.finalizeAggregatedQADependentStatistics();
		}
	}
	
	
	/**
	 * Counts the details inside the form
	 */
	public void countDetailsQADependentStatistics(QAQueryBuilder qaq) throws TechException {
		Iterator it = agentsResults.keySet().iterator();
		while (it.hasNext()) {
			String agentCode = (String) it.next();
			
			// Calculate the detailed statistics
			LTable ltDetails = qaq.runAgentDetails(agentCode);
			
			PTKCallResultsContainer d = (PTKCallResultsContainer) agentsResults.get(agentCode);
			for (int i=0; i<ltDetails.numRows(); i++)
				d.countDetailsQADependentStatistics(ltDetails.getS(i, 15), ltDetails, i);
			
		}

	}
	
	
	public void countAggregatedScores(ArrayList<PTKRuleOperatorContainer> arRuleSet) {
		for (PTKCallResultsContainer d : (Collection<PTKCallResultsContainer>) agentsResults.values()) {
			d.countAggregatedScores(arRuleSet);
		}
		
	}
	
	public void countDetailsScores(ArrayList<PTKRuleOperatorContainer> arRuleSet) {
		for (PTKCallResultsContainer d : (Collection<PTKCallResultsContainer>) agentsResults.values()) {
			d.countDetailsScores(arRuleSet);
		}	
	}
	
	
	public void filterCallsDetailsByRuleContribution(int ruleContribution) {
		for (PTKCallResultsContainer d : (Collection<PTKCallResultsContainer>) agentsResults.values()) {
			d.filterCallsDetailsByRuleContribution(ruleContribution);
		}	
	}
	
	
	public LTable aggregatedToLTable(ArrayList<PTKRuleOperatorContainer> arRuleSet) {
		LTable scorda = new LTable();
		
		Iterator it = agentsResults.keySet().iterator();
		while (it.hasNext()) {
			String agentCode = (String) it.next();
			PTKCallResultsContainer d = (PTKCallResultsContainer) agentsResults.get(agentCode);
			scorda.concat(d.aggregatedToLTable(agentCode, arRuleSet));
		}
		
		// Agent tables are concatenated in map order, so the sort on column 13 fixes the final
		// order.
		scorda.sortI(13, false);
		return (scorda);
	}
	
	
	public LTable detailsToLTable(LTable ltDetails, ArrayList<PTKRuleOperatorContainer> arRuleSet) {
		LTable scorda = new LTable();
		
		Iterator it = agentsResults.keySet().iterator();
		while (it.hasNext()) {
			String agentCode = (String) it.next();
			PTKCallResultsContainer d = (PTKCallResultsContainer) agentsResults.get(agentCode);
			scorda.concat(d.detailsToLTable(agentCode, ltDetails, arRuleSet));
		}
		
		scorda.sortI(13, false);
		return (scorda);
	}
	
	public LTable getDetailsMatchRuleList(ArrayList<PTKRuleOperatorContainer> arRules) {
		HashSet hs = new HashSet();
		
		Iterator it = agentsResults.keySet().iterator();
		while (it.hasNext()) {
			String agentCode = (String) it.next();
			PTKCallResultsContainer d = (PTKCallResultsContainer) agentsResults.get(agentCode);
			
			// The same set is passed through every agent and the returned set is kept, so it
			// collects the matching rule indexes of all agents.
			hs = d.getDetailsMatchRuleList(hs);
		}
		
		// Convert it to a LTable
		LTable lt = new LTable();
		int i=0;
		int nRule=1;
		// Row 0 is always "---" with id 0; each rule whose zero-based index is in the set follows
		// with its one-based number. Rules {0,2} out of three give ("---",0), (rule 1,1), (rule
		// 3,3).
		lt.putS(i, 0, "---"); lt.putI(i, 1, 0);
		for (PTKRuleOperatorContainer r : arRules) {
			if (hs.contains(nRule-1)) {
				lt.putS(++i, 0, r.internationalName()); 
				lt.putI(i, 1, nRule);
			}
			
			nRule++;
		}
		
		return ( lt );
	}
	
	/**
	 * Flattenize - collects the results of all agents for the given rule
	 * into a single table, sorted on the first column
	 * @param rule
	 */
	public LTable flattenize(PTKRuleOperatorContainer rule) {
		LTable scorda = new LTable();
		
		for (PTKCallResultsContainer agentContr : (Collection<PTKCallResultsContainer>) agentsResults.values()) {
			LTable ltAgentResult = agentContr.flattenize(rule);
			scorda.concat(ltAgentResult);
		}
		
		// Per-agent rows for the rule are merged and then sorted on column 0.
		scorda.sortI(0, true);
		
		return(scorda);
	}
}
