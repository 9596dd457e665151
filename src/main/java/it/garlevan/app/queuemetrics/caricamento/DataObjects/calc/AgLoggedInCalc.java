/*
 * Builds the realtime table of callback-logged agents. Each input row is copied, its last-call
 * columns are refreshed from that agent's latest row in the taken-calls table, and three timestamp
 * columns are derived from pauses and live calls. init indexes the taken-calls table by agent. The
 * callback-agent and realtime-call tables come from their setters, and both must be set before
 * calcReport. The AGENTCALLBACK constants are column indexes shared by input and result rows.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.Pauses;
import it.garlevan.tpf.common.containers.LTable;

import java.util.HashMap;
import java.util.Map;

public class AgLoggedInCalc

{
	public static final int AGENTCALLBACK_queue 		= 0;
	public static final int AGENTCALLBACK_agent 		= 1;
	public static final int AGENTCALLBACK_logon 		= 2;
	public static final int AGENTCALLBACK_extension		= 3;
	public static final int AGENTCALLBACK_onPause		= 4;
	public static final int AGENTCALLBACK_curPauseCode	= 5;
	public static final int AGENTCALLBACK_curPauseTst	= 6;
	public static final int AGENTCALLBACK_pausedFor		= 7;
	
	public static final int AGENTCALLBACK_pausetime		= 8;
	
	public static final int AGENTCALLBACK_pausesess		= 9;
	public static final int AGENTCALLBACK_obPauseList	= 10;
	public static final int AGENTCALLBACK_serverId		= 11;
	public static final int AGENTCALLBACK_lstCallTst	= 12;
	public static final int AGENTCALLBACK_lstCallQueue	= 13;
	public static final int AGENTCALLBACK_lstCallCaller	= 14;
	public static final int AGENTCALLBACK_lstCallTstTaken	= 15;
	public static final int AGENTCALLBACK_lstCallWaitLen	= 16;
	public static final int AGENTCALLBACK_lstCallLen		= 17;
	public static final int AGENTCALLBACK_lstCallIVR		= 18;
	public static final int AGENTCALLBACK_lstCallStatusCode	= 19;
	public static final int AGENTCALLBACK_freeSincePauOrCallTst	= 20;
	public static final int AGENTCALLBACK_inCurrStatusSinceTst	= 21;
	
	
	
	private LTable ltOk;
	private LTable ltCallbackAgents;
	private LTable realtimeCalls;
	
	// agent code -> row of the agent's last call in ltOk
	private final Map<String, Integer> lastCallForAgents = new HashMap<String, Integer>();
	
	/**
	 * Rebuilds the agent index on each call, so a new ltOk replaces the old lookup.
	 */
	public void init(LTable ltOk, LTable ltCallbackAgents, LTable realtimeCalls)
	{
		this.ltOk = ltOk;
				
		populateLastCallForAgents();
	}
	
	public void setCallbackLoggedAgents(LTable ltCallbackAgents) {
		this.ltCallbackAgents = ltCallbackAgents;
	}
	
	public void setRealtimeCalls(LTable ltRealtimeCalls) {
		this.realtimeCalls = ltRealtimeCalls;
	}
	
	public LTable calcReport()
	{
		final LTable result = new LTable();
				
		for(int k=0; k<ltCallbackAgents.numRows(); k++) {
			// Result row k mirrors input row k, so the later puts overwrite the copied values in
			// place.
			result.addLtRow(ltCallbackAgents, k);
			
			final String currentQueue = ltCallbackAgents.getS(k, AGENTCALLBACK_lstCallQueue);
			
			final String agent = ltCallbackAgents.getS(k, AGENTCALLBACK_agent);
			// Agents with no row in ltOk keep the last-call values copied from the input.
			if(lastCallForAgents.containsKey(agent)) {
				final int rown = lastCallForAgents.get(agent);
				
				// ltOk columns read: 8 queue, 1 caller, 25 time taken, 3 wait, 4 length, 26 IVR,
				// 12 status code.
				final String qName = ltOk.getS(rown, 8);
				final String lastCaller = ltOk.getS(rown, 1);
				final String lastTstTaken = ltOk.getS(rown, 25);
				final String lastWaitLen = ltOk.getS(rown, 3);				
				final String lastCallLen = ltOk.getS(rown, 4);
				final String lastIvr = ltOk.getS(rown, 26);
				final String lastStatusCode = ltOk.getS(rown, 12);
				
				// A queue already on the input row wins; the ltOk queue is used only when that one
				// is empty.
				if(currentQueue.isEmpty()) {
					result.putS(k, AGENTCALLBACK_lstCallQueue, qName);
				} else {
					result.putS(k, AGENTCALLBACK_lstCallQueue, currentQueue);
				}
				
				result.putS(k, AGENTCALLBACK_lstCallCaller, lastCaller);
				result.putS(k, AGENTCALLBACK_lstCallTstTaken, lastTstTaken);
				result.putS(k, AGENTCALLBACK_lstCallWaitLen, lastWaitLen);
				result.putS(k, AGENTCALLBACK_lstCallLen, lastCallLen);
				result.putS(k, AGENTCALLBACK_lstCallIVR, lastIvr);
				result.putS(k, AGENTCALLBACK_lstCallStatusCode, lastStatusCode);
			}
			
			result.putS(k, AGENTCALLBACK_serverId, ltCallbackAgents.getS(k, AGENTCALLBACK_serverId));
			result.putI(k, AGENTCALLBACK_freeSincePauOrCallTst, findLastPauseOrCallTst(ltCallbackAgents, k));
			result.putI(k, AGENTCALLBACK_inCurrStatusSinceTst, inCurrentStatusSince(ltCallbackAgents, realtimeCalls, k));
			result.putI(k, AGENTCALLBACK_pausedFor, pausedFor(ltCallbackAgents, k));
		}		
		
		return result;
	}
	
	private int findLastPauseOrCallTst(LTable ltCallbackAgents, int k) {
		final Pauses currentAgentPauses = (Pauses)ltCallbackAgents.getObject(k, AGENTCALLBACK_obPauseList);
		final int lastTst = ltCallbackAgents.getI(k, AGENTCALLBACK_lstCallTst);
		
		// Without pause data the last call timestamp is returned as is, including 0.
		if(currentAgentPauses == null || currentAgentPauses.getLastPause() == null) {
			return lastTst;
		} else {
			final int pauseEnd = currentAgentPauses.getLastPause().getTstEnd();		
			// With a last pause, no last call gives 0 and a still-open pause (end 0) gives 0.
			// Otherwise the later of the two is returned, so a call at 1000 and a pause ended at
			// 1200 give 1200.
			if(lastTst == 0) {
				return 0;
			} else if(pauseEnd == 0) {
				return pauseEnd;
			} else if (pauseEnd < lastTst) {
				return lastTst;
			} else {
				return pauseEnd;
			}
		}		
	}
	
	private int inCurrentStatusSince(LTable ltCallbackAgents, LTable realtimeCalls, int k) {
		
		final int lastPauseOrCallTst = findLastPauseOrCallTst(ltCallbackAgents, k);
		int result = 0;
		
		final int curPauseTst = ltCallbackAgents.getI(k, AGENTCALLBACK_curPauseTst);
		final int loggedOnTst = ltCallbackAgents.getI(k, AGENTCALLBACK_logon);
		final String agentCode = ltCallbackAgents.getS(k, AGENTCALLBACK_agent);
		
		// Later checks override earlier ones, so current pause beats last pause or call, which
		// beats login. For example, login 500 and last call 900 with no pause give 900.
		if(loggedOnTst > 0) {
			result = loggedOnTst;
		}
		
		if(lastPauseOrCallTst > 0) {
			result = lastPauseOrCallTst;
		}
		
		if(curPauseTst > 0) {
			result = curPauseTst;
		} else {
			// realtime calls: column 5 holds the agent, column 3 the current status timestamp
			if(FA.valueExistsInColumnAtRow(realtimeCalls, 5, agentCode) >= 0) {
				result = realtimeCalls.getI(FA.valueExistsInColumnAtRow(realtimeCalls, 5, agentCode), 3);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the start timestamp of the agent's last pause while it is still open (end 0),
	 * otherwise 0. The value is a timestamp, not a duration.
	 */
	private int pausedFor(LTable ltCallbackAgents, int k) {
		final Pauses currentAgentPauses = (Pauses)ltCallbackAgents.getObject(k, AGENTCALLBACK_obPauseList);
		int pausedFor=0;
		if(currentAgentPauses == null || currentAgentPauses.getLastPause() == null) {
			pausedFor = 0;
		} else {
			final int pauseTst = currentAgentPauses.getLastPause().getTstStart();		
			if(currentAgentPauses.getLastPause().getTstEnd() == 0) {
				pausedFor = pauseTst;
			} else {
				pausedFor = 0;
			}
		}
		return pausedFor;
	}
	
	private void populateLastCallForAgents()
	{
		lastCallForAgents.clear();
			
		// Scanning from the bottom means the first hit per agent is its highest row. For example,
		// rows 2 and 7 for one agent store 7.
		for(int i = ltOk.numRows()-1; i >= 0; i--) {
			final String agent = ltOk.getS(i, 6);
			if(!lastCallForAgents.containsKey(agent)) {
				lastCallForAgents.put(agent, i);
			}
		}		
	}
}
