package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc;

import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.caricamento.LivelloAgenti;
import it.garlevan.app.queuemetrics.caricamento.overlaps.AgentOverlaps;
import it.garlevan.tpf.common.containers.LTable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/***
 * This class is used to compute per-agent session information.
 * 
 * It needs to be initialized first via init(), which takes in input 
 * the OK table, used to compute the agent overlaps, and the agent log,
 * which is aggregated via agentiAggregati.
 * 
 * Then, the class can be queried from the outside to get each agent's info,
 * including:
 *   - Presence time (login time for the agent)
 *   - #  of pauses
 *   - time spent in pauses
 *   - billable, payable and overlapping time
 */

public class AgentSessionInfoCalcHelper
{
	/**
	 * Holds no value until init runs; getAgentInfo needs init first, while getAgentCodes copes
	 * with null.
	 */
	private Map<String, AgentInfoContainer> agentInfo ;
	
	// container on which to make calcs
	public static class AgentInfoContainer {
		public int secPresence;
		public int nPause;
		public int secPause;
		
		public int netBillableTime;
		public int netNonBillableTime;
		
		public int overlappingTime;
		
		public int netPayableTime;
		public int netNonPayableTime;
		
		public boolean loggedOn;
		public int loggedOnTs;
		public boolean paused;
		public int pauseTs;
		public String pauseCode = "";
	}
	
	public void init(LTable LT_ok, LTable ltAgentLog, LivelloAgenti lLivAgenti, LTable LTSummary4)
	{
		final HashMap<String, String> ht1 = AgentSessionInfoCalcHelper.loadHashMapBillables(LTSummary4);
		final HashMap<String, String> ht2 = AgentSessionInfoCalcHelper.loadHashMapPayables(LTSummary4);
		AgentOverlaps olx = AgentOverlaps.buildFromOK(LT_ok);
		
		LTable ltAgentDetails = logCodeLib.agentiAggregati(ltAgentLog, lLivAgenti, ht1, ht2, olx);
		
		this.agentInfo = loadHashMapAgentInfo(ltAgentDetails);
	}
	
	/***
	 * Returns the information about one agent. This method is
	 * safe: if no information is known about the agent, it
	 * returns an empty container
	 * @param agentCode
	 * @return
	 */
	public AgentInfoContainer getAgentInfo(String agentCode) {
		// Unknown agents get a new zeroed container that is not stored in the map.
		if(this.agentInfo.containsKey(agentCode))
			return this.agentInfo.get(agentCode);
		
		return new AgentInfoContainer();	
	}
	
	/***
	 * Return a set of string used as agent codes
	 * @return
	 */
	public Set<String> getAgentCodes()
	{
		final Set<String> s;
		
		// The returned set is the map's live key view, not a copy.
		if (this.agentInfo != null)
			s = this.agentInfo.keySet();
		else 
			s = new HashSet<String>();
		
		return s;
	}
	
	/***
	 * This routine returns a map which is indexed by agent code.
	 * This data structure can be used to get out information about
	 * a given agent.
	 * 
	 * @param LTSummary
	 * @return
	 */
	public static Map<String, AgentInfoContainer> loadHashMapAgentInfo(LTable LTSummary)
	{
		Map<String, AgentInfoContainer> ht = new HashMap<String, AgentInfoContainer>();
		for (int k = 0; k < LTSummary.numRows(); k++)
		{
			String agent = LTSummary.getS(k, 0);
						
			// When an agent appears more than once, only its first row is used.
			if (!ht.containsKey(agent)) 
			{
				AgentInfoContainer aic = new AgentInfoContainer();
				// Presence is column 1 plus pause time (column 5), clamped at 0; e.g. 3600 + 600
				// gives 4200.
				aic.secPresence = LTSummary.getI(k, 1)+LTSummary.getI(k, 5);
				if(aic.secPresence <0) aic.secPresence = 0;
				
				aic.nPause = LTSummary.getI(k, 4);
				
				aic.secPause = LTSummary.getI(k, 5);
				
				aic.netBillableTime = LTSummary.getI(k, 7);
				aic.netNonBillableTime = LTSummary.getI(k, 8);
				
				aic.overlappingTime = LTSummary.getI(k, 9);
				
				aic.netPayableTime = LTSummary.getI(k, 10);
				aic.netNonPayableTime = LTSummary.getI(k, 11);
				
				ht.put(agent, aic);
			}
		}
		return ht;
	}
	
	public static Map<String, AgentInfoContainer> updateHashMapAgentInfo(Map<String, AgentInfoContainer> ht, LTable LTSummary)
	{
		for (int k = 0; k < LTSummary.numRows(); k++)
		{
			String agent = LTSummary.getS(k, 1);
			if (ht.containsKey(agent)) 
			{
				AgentInfoContainer aic = ht.get(agent);
				
				final int lION = LTSummary.getI(k, 2);
				// A timestamp of 0 means not logged on; otherwise it also serves as the login
				// time.
				aic.loggedOn = !(lION == 0);
				aic.loggedOnTs = lION;
				
				final int pIST = LTSummary.getI(k, 6);
				aic.paused = !(pIST == 0);
				aic.pauseTs = pIST;
				
				aic.pauseCode = LTSummary.getS(k, 5);
				
			}	
		}
		return ht;
	}
	
	
	/***
	 * Returns a HT filled with the agents doing billable contacts
	 * @param LT
	 * @return Hashtable
	 */
	public static HashMap<String, String> loadHashMapBillables(LTable LT)
	{
		HashMap<String, String> ht = new HashMap<String, String>();

		for (int k = 0; k < LT.numRows(); k++)
		{
			final String agent;
			final int billable;
			
			agent = LT.getS(k, 0);
			billable = LT.getI(k, 2);
			
			// Only an exact value of 1 marks an agent; the map value is always "1".
			if (billable == 1)
			{
				ht.put(agent, "1");
			}
		}
		return ht;
	}

	/***
	 * Returns a HT filled with the agents doing payable contacts
	 * @param LT
	 * @return Hashtable
	 */
	public static HashMap<String, String> loadHashMapPayables(LTable LT)
	{
		HashMap<String, String> ht = new HashMap<String, String>();

		for (int k = 0; k < LT.numRows(); k++)
		{
			final String agent;
			final int billable;
			agent = LT.getS(k, 0);
			billable = LT.getI(k, 3);
			if (billable == 1)
			{
				ht.put(agent, "1");
			}
		}
		return ht;
	}
	
	
	
}
