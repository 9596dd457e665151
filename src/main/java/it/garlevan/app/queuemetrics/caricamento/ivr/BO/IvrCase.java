/*
 * Holds the statistics for one destination reached from an IVR menu. It keeps two AvgMinMax
 * accumulators, for the time in the current IVR and the total time, and counts goals and lost
 * calls after that destination. It also records whether the destination leads to another IVR, a
 * queue or a goal.
 */
package it.garlevan.app.queuemetrics.caricamento.ivr.BO;

public class IvrCase {
	public enum Type { UNDEF, IVR, QUEUE, GOAL };

	public static final String QUEUE_PREFIX = "Q:";
	public static final String GOAL_PREFIX = "G:";
	
	public AvgMinMax currIvr = new AvgMinMax();
	public AvgMinMax totIvr = new AvgMinMax();
	Type type = Type.UNDEF;
	String nextIvr = "";
	String goalName = "";
	public int nLostAfter = 0;
	public int nGoalsAfter = 0;
	
	public void updateCurrIvrTime( int duration )
	{
		currIvr.update(duration);
	}
	
	public void updateTotalIvrTime( int duration )
	{
		totIvr.update(duration);
	}

	public void lostAfter()
	{
		nLostAfter++;
	}

	public void goalAfter()
	{
		nGoalsAfter++;
	}
	
	/**
	 * The type decides the label: an IVR gives the bare next IVR name, a queue or goal gives its
	 * name with the Q: or G: prefix, and UNDEF gives "?".
	 */
	public String getNextAsString()
	{
		switch ( type )
		{
			case IVR:
				return nextIvr;
				
			case QUEUE:
				return QUEUE_PREFIX + goalName;
			
			case GOAL:
				return GOAL_PREFIX + goalName;
				
			default:
				return "?";
		}
	}
	
	/**
	 * A case counts as a goal for both the QUEUE type and the GOAL type.
	 */
	public boolean isGoal()
	{
		return ( (type == Type.QUEUE) || (type == Type.GOAL) ) ;
	}
	
	public String toString()
	{
		StringBuilder o = new StringBuilder();
		// For example, 3 hits totalling 45, with 1 goal and 0 lost, routed to queue "x", print as
		// "H3 45s G1 L0 Q:x".
		o.append("H")
			.append(currIvr.getHits())
			.append(" ")
			.append(currIvr.getTotal())
			.append("s")
			.append(" G")
			.append(nGoalsAfter)
			.append(" L")
			.append(nLostAfter)
			.append(" ")
			.append(getNextAsString())
			;
		return o.toString();
	}
	
}
