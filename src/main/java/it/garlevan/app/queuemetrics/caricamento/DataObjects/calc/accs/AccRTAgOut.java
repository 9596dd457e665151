/*
 * Extends the AG13 accumulator for real-time agent rows, keyed by agent code. It keeps each lost
 * attempt's agent in a counter alongside the inherited total. After consolidating, it copies the
 * agent's login and pause state from the session info map. getAsLTable adds those state columns to
 * the row the superclass appended and writes -1 in the lost-attempts column. The per-agent counts
 * are read through getPartialLostAttempts instead.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.accs;

import ch.garlevan.app.queuemetrics.misc.StringCounter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.AttemptEvent;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.AgentSessionInfoCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.StringKey;
import it.garlevan.tpf.common.containers.LTable;

import java.util.List;

/**
 * Accumulator for real-time agent output, adding the agent session state columns.
 *
 */
public class AccRTAgOut extends AccAG13{

	public static final int		AGENT_LOGGEDON_COL		= 27;
	public static final int		AGENT_LOGGEDONTIME_COL	= 28;
	public static final int		AGENT_PAUSED_COL		= 29;
	public static final int		AGENT_PAUSETIME_COL		= 30;
	public static final int		AGENT_PAUSECODE_COL		= 31;
	public static final int		AGENT_LOST_ATTEMPTS		= 32;

	private int agentLoggedOn;
	private int agentLoggedOnTime;
	private int agentPaused;
	private int agentPauseTime;
	private String agentPauseCode = "";
	private StringCounter lostAttempts = new StringCounter();
	
	/**
	 * Besides the total, count the lost attempts per agent
	 */
	public void updateFailedAttempts(List<AttemptEvent> attempts){
		// The superclass keeps the overall total; each attempt then also increments the count for
		// its own agent code.
		super.updateFailedAttempts(attempts);
		for(AttemptEvent ae : attempts){
			lostAttempts.inc(ae.getAgent());
		}
	}
	
	
	/**
	 * for RTAgent, manage agent session
	 */
	@Override
	public void consolidate(StringKey k) {
		super.consolidate(k);
		String agCode = k.getValue();

		// Both checks must pass: the agent appeared in a reduced record and has session info.
		// Otherwise the state fields keep their previous values, which start as zeros and an empty
		// pause code.
		if(getAgentCodes().contains(agCode) && getAgentInfo().containsKey(agCode)){  
			AgentSessionInfoCalcHelper.AgentInfoContainer aic = getAgentInfo().get(agCode);
			this.agentLoggedOn = aic.loggedOn?1:0;
			this.agentLoggedOnTime = aic.loggedOnTs;
			this.agentPaused = aic.paused?1:0;
			this.agentPauseTime = aic.pauseTs;
			this.agentPauseCode = aic.pauseCode;
		}
	}
	

	@Override
	public LTable getAsLTable(LTable sink, StringKey k, AccAG13Base cumulative) {
		super.getAsLTable(sink, k, cumulative);
		
		// This is the index of the row just appended by the superclass chain.
		int row = sink.numRows()-1;
		if(row<0)
			row=0;
		
		sink.putI(row, AGENT_LOGGEDON_COL,		agentLoggedOn);
		sink.putI(row, AGENT_LOGGEDONTIME_COL,	agentLoggedOnTime);
		sink.putI(row, AGENT_PAUSED_COL,		agentPaused);
		sink.putI(row, AGENT_PAUSETIME_COL,		agentPauseTime);
		sink.putS(row, AGENT_PAUSECODE_COL,		agentPauseCode);
		sink.putI(row, AGENT_LOST_ATTEMPTS,		-1);
		
		return sink;
	}
	
	
	/**
	 * Returns the live counter field itself, so later reduce calls keep changing what the caller
	 * holds.
	 */
	public StringCounter getPartialLostAttempts(){
		return this.lostAttempts;
	}
}
