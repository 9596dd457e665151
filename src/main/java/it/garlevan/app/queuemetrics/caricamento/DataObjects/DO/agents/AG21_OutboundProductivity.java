package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.agents;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.tpf.common.containers.LTable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Outbound agent productivity!
 */
public class AG21_OutboundProductivity
{
	public final static int COL_AGENT_CODE = 0;
	public final static int COL_TOTAL_CALLS = 1;
	public final static int COL_UNIQUE_CALLS = 2;
	public final static int COL_UNIQUE_ANSWERED = 3;
	public final static int COL_UNIQUE_EFFECTIVE = 4;
	public final static int COL_TOTAL_TALK = 5;
	
	/**
	 * Computes the outbound productivity per agent
	 * @param ltOK
	 * @param ltKO
	 * @param effectiveTalkSecs limit for an "effective" call
	 * @return productivity table, one row per agent
	 */
	public static LTable compute( LTable ltOK, LTable ltKO, int effectiveTalkSecs )
	{
		AG21_OutboundProductivity me = new AG21_OutboundProductivity();
		
		// Lost calls count as dialed attempts and taken calls as answered ones, so both tables
		// must hold the same agents' outbound calls.
		me.lTaken = FA.takenAsList(ltOK);
		me.lLost = FA.lostAsList(ltKO);
		me.minEffectiveCallDuration = effectiveTalkSecs;
		
		return me.computeOutboundProductivity();
	}
	
	/**
	 * List of taken - lost
	 */
	List<TakenCall> lTaken = null;
	List<LostCall> lLost = null;
	int minEffectiveCallDuration = -1;
	
	public LTable computeOutboundProductivity()
	{
		HashMap<String,OutboundProd> hmOutputStats = new HashMap<>();
		
		// Makes sense only if we have some sort of outbound calls
		for( LostCall lc:lLost )
		{
			// Calls with a null or empty agent are not counted anywhere.
			if( isValidAgent(lc) )
			{
				OutboundProd op = getOutboundProdFor( hmOutputStats, lc.getAgent() );
				op.updateForLost(lc);
			}
		}
		
		for( TakenCall tc:lTaken )
		{
			if( isValidAgent(tc) )
			{
				OutboundProd op = getOutboundProdFor( hmOutputStats, tc.getAgent() );
				op.updateForTaken( tc, minEffectiveCallDuration);
			}
		}
		
		LTable ltOut = new LTable();
		for( Map.Entry<String,OutboundProd> opp:hmOutputStats.entrySet() )
		{
			int row = ltOut.numRows();
			String sAgentId = opp.getKey();
			OutboundProd op = opp.getValue();
			
			ltOut.putS( row, COL_AGENT_CODE, sAgentId );
			// Counts every call, including those with no caller number, while the unique columns
			// count only calls with a non-empty number.
			ltOut.putI( row, COL_TOTAL_CALLS, op.nLost+op.nTaken );
			ltOut.putI( row, COL_TOTAL_TALK, op.totalCallTime );
			ltOut.putI( row, COL_UNIQUE_CALLS, op.uniqueDialedNumbers.size() );
			ltOut.putI( row, COL_UNIQUE_ANSWERED, op.uniqueAnsweredNumbers.size() );
			ltOut.putI( row, COL_UNIQUE_EFFECTIVE, op.uniqueEffectiveNumbers.size() );
			
		}
		
		// Orders the results as required
		ltOut.sortI(COL_TOTAL_TALK, false);
		
		return ltOut;
	}
	
	/**
	 * Tells us if an agent is valid somehow or not
	 * @param v
	 * @return true if the call has a non-empty agent
	 */
	private boolean isValidAgent( BasicCall v )
	{
		String sAgent = v.getAgent();
		
		if( sAgent == null || sAgent.isEmpty() )
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Retrieves or creates the structure
	 * @param h
	 * @param sKey
	 * @return the structure for the agent
	 */
	private OutboundProd getOutboundProdFor( Map<String,OutboundProd> h, String sKey )
	{
		if( !h.containsKey(sKey) )
		{
			OutboundProd op = new OutboundProd();
			op.agentId = sKey;
			h.put(sKey, op);
		}
		
		return h.get(sKey);
	}
	
	/**
	 * This class holds the data that we need to process about OUTBOUND calls.
	 */
	private static class OutboundProd
	{
		String agentId = "";
		
		int nTaken = 0;
		int nLost = 0;
		Set<String> uniqueDialedNumbers = new HashSet<>();
		
		Set<String> uniqueAnsweredNumbers = new HashSet<>();
		
		Set<String> uniqueEffectiveNumbers = new HashSet<>();
		
		int totalCallTime = 0;
		
		public void updateForLost( LostCall v )
		{
			String rawPhone = v.getCaller();
			
			nLost += 1;
			if( isValidNumber(rawPhone) )
			{
				// A number counts once per agent however many times it is dialed; a number both
				// lost and taken is one dialed number.
				uniqueDialedNumbers.add( v.getCaller() );
			}
		}
		
		public void updateForTaken( TakenCall v, int effectiveTalkSecs )
		{
			String rawPhone = v.getCaller();
			int callLen = v.getCallLen();
			
			nTaken += 1;
			totalCallTime += callLen;
			
			if( isValidNumber(rawPhone) )
			{
				uniqueDialedNumbers.add( rawPhone );
				uniqueAnsweredNumbers.add( rawPhone );
				// The limit is inclusive: with effectiveTalkSecs=30 a 30 s call counts as
				// effective. With the default -1 every answered number counts.
				if( callLen >= effectiveTalkSecs )
				{
					uniqueEffectiveNumbers.add( rawPhone );
				}
			}
		}
		
		private boolean isValidNumber( String sNum )
		{
			if( sNum == null || sNum.isEmpty())
			{
				return false;
			}
			
			return true;
		}
	}
}
