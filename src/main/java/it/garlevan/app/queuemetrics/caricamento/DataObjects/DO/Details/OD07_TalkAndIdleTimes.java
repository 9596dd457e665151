package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.Details;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The ultimate Talk and idle times computation
 * Very heavy, kept separated from regular operations
 */
public class OD07_TalkAndIdleTimes
{
	/**
	 * Column indexes of the table built by computeTalkAndIdleTimes; COL_IVR is never filled from
	 * the call, so it stays 0 in every row.
	 */
	public static final int COL_QUEUE = 0;
	public static final int COL_AGENT = 1;
	public static final int COL_CALLER = 2;
	public static final int COL_UNIQUEID = 3;
	public static final int COL_ENTER = 4;
	public static final int COL_IVR = 5;
	public static final int COL_CONNECT = 6;
	public static final int COL_END = 7;
	public static final int COL_IVR_DUR = 8;
	public static final int COL_WAIT = 9;
	public static final int COL_TALK = 10;
	public static final int COL_TOT_DUR = 11;
	public static final int COL_IDLE = 12;
	
	/**
	 * Calculates the records. A start and an end value is needed to filter the contents correctly
	 * @param lA
	 * @param startTimestamp
	 * @param endTimestamp
	 */
	public static LTable compute( LTable lA, int startTimestamp, int endTimestamp )
	{
		OD07_TalkAndIdleTimes me = new OD07_TalkAndIdleTimes();
		
		// Converts the LTable into something to work with
		me.lTaken = new ArrayList<>(FA.takenAsList(lA));
		me.start = startTimestamp;
		me.end = endTimestamp;
		
		return me.computeTalkAndIdleTimes();
	}
	
	/**
	 * Calculates directly the list of items! More beautiful indeed!
	 * @param lA
	 * @param startTimestamp
	 * @param endTimestamp
	 * @return list of talkIdleDetails - no need to get it from the LTable ^^
	 */
	public static ArrayList<TalkIdleDetails> computeList( LTable lA, int startTimestamp, int endTimestamp )
	{
		OD07_TalkAndIdleTimes me = new OD07_TalkAndIdleTimes();
		
		// Converts the LTable into something to work with
		me.lTaken = new ArrayList<>(FA.takenAsList(lA));
		me.start = startTimestamp;
		me.end = endTimestamp;
		
		return me.computeTalkAndIdleTimesList();
	}
	
	
	List<TakenCall> lTaken = new ArrayList<>();
	int start = 0;
	int end = 0;
	
	
	
	/**
	 * Computes the talk and idle times and returns them as a table, one row per call
	 * @return computed details as table
	 */
	public LTable computeTalkAndIdleTimes()
	{
		ArrayList<TalkIdleDetails> ll = this.computeTalkAndIdleTimesList();
		
		// just populates the LTable!
		LTable ret = new LTable();
		for( int i=0; i<ll.size(); i++ )
		{
			TalkIdleDetails ad = ll.get(i);
			
			ret.putS( i, COL_QUEUE, ad.queue);
			ret.putS(i, COL_AGENT, ad.agent);
			ret.putS(i, COL_CALLER, ad.caller);
			ret.putS(i, COL_UNIQUEID, ad.uniqueId);
			ret.putI( i, COL_ENTER, ad.enter );
			ret.putI( i, COL_IVR, ad.ivr );
			ret.putI( i, COL_CONNECT, ad.connect );
			ret.putI( i, COL_END, ad.end );
			ret.putI( i, COL_IVR_DUR, ad.ivrDuration);
			ret.putI( i, COL_WAIT, ad.wait);
			ret.putI( i, COL_TALK, ad.talk );
			ret.putI( i, COL_TOT_DUR, ad.totDuration );
			ret.putI( i, COL_IDLE, ad.idle );
		}
		
		return ret;
	}
	
	/**
	 * Returns list of idle-talk details
	 * Now it actually makes sense, as you can check the contents and values paramter directly
	 * without mucking around with always complicated LTables
	 * @return calculated details
	 */
	public ArrayList<TalkIdleDetails> computeTalkAndIdleTimesList()
	{
		// Only calls whose connect time (enter + wait) falls in [start, end) are kept; a call
		// connecting exactly at end is excluded.
		List<TakenCall> lOrdered =
			lTaken.stream()
				.filter( ee -> ( getConnect(ee)>=start && getConnect(ee)<end) )
				.collect(Collectors.toList());
		
		// Sorting by connect time must come before the loop, because each agent's idle time is
		// measured from the end of that agent's previous call in this order.
		Collections.sort(lOrdered, Comparator.comparingInt((ee)->getConnect(ee)));	
		
		ArrayList<TalkIdleDetails> ll = new ArrayList<>();
		
		HashMap<String,Integer> hmLastConnectTime = new HashMap<String,Integer>();
		
		for( TakenCall tc:lOrdered )
		{
			// An agent's first call in the window measures idle from the window start. Example:
			// start=1000, connect=1300 gives idle=300.
			int idleTimeFromStartAgent = start;
			
			if( hmLastConnectTime.containsKey( tc.getAgent() ) )
			{
				idleTimeFromStartAgent = hmLastConnectTime.get( tc.getAgent() );
			}
			
			// Saves info
			TalkIdleDetails ad = new TalkIdleDetails();
			
			ad.queue = tc.getQueue();
			ad.agent = tc.getAgent();
			ad.caller = tc.getCaller();
			ad.uniqueId = tc.getAstCallId();
			
			ad.enter = tc.getTstEnter();
			ad.connect = tc.getTstEnter()+tc.getWaitLen();
			ad.end = tc.getTstEnd();
			
			ad.wait = tc.getWaitLen();
			ad.ivrDuration = tc.ivrWait();
			ad.talk = tc.getCallLen();
			ad.totDuration = ad.end-ad.enter;
			// Idle is negative when calls of one agent overlap: previous end 1500, this connect
			// 1400 gives idle=-100.
			ad.idle = ad.connect-idleTimeFromStartAgent;
			
			ll.add(ad);
			
			// Stores the end time, not the connect time, despite the map name; the next call of
			// the same agent measures idle from here.
			hmLastConnectTime.put( tc.getAgent(), ad.end );
		}
		
		return ll;
	}
	
	/**
	 * Returns "connect" timestamp
	 * @param tc
	 * @return connect timestamp
	 */
	private int getConnect( TakenCall tc )
	{
		return tc.getTstEnter()+tc.getWaitLen();
	}
}
