/*
 * Converts AgentQueue entries into PQueue objects, mapping each AgentQueue penalty to the PQueue
 * constant of the same name. The list form keeps the input order and size.
 */
package it.garlevan.app.queuemetrics.liveData.actions;

import ch.garlevan.app.queuemetrics.qap.containers.AgentQueue;

import java.util.ArrayList;
import java.util.List;

public class PQueueTranslator {

	/**
	 * Case-insensitive, like the PQueue(String, String) constructor. Any other code gives UNKNOWN.
	 */
	public static PQueue.QueuePenalty to( String code ) { 
		if (code.compareToIgnoreCase("U") == 0) return PQueue.QueuePenalty.UNKNOWN;
		if (code.compareToIgnoreCase("M") == 0) return PQueue.QueuePenalty.MAIN;
		if (code.compareToIgnoreCase("W") == 0) return PQueue.QueuePenalty.WRAP;
		if (code.compareToIgnoreCase("S") == 0) return PQueue.QueuePenalty.SPILL;
		return PQueue.QueuePenalty.UNKNOWN;
	}
	
	public static PQueue.QueuePenalty to( AgentQueue.QueuePenalty pen ) {
		
		
		// Switching on a null penalty throws NullPointerException. The trailing return covers any
		// constant these cases do not list.
		switch(pen) {
		case UNKNOWN: return PQueue.QueuePenalty.UNKNOWN;
		case MAIN: return PQueue.QueuePenalty.MAIN;
		case WRAP: return PQueue.QueuePenalty.WRAP;
		case SPILL: return PQueue.QueuePenalty.SPILL;
		}
		
		return PQueue.QueuePenalty.UNKNOWN;
	}
	
	
	public static PQueue to( AgentQueue aq ) {
		return new PQueue( aq.id, to(aq.level));
	}
	
	public static List<PQueue> to( List<AgentQueue> aq) {
		List<PQueue> retList = new ArrayList<PQueue>(aq.size());
		for(AgentQueue qEntry: aq) {
			retList.add(to(qEntry));
		}
		return retList;		
	}
}
