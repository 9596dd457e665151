/*
 * Pairs a queue id with a penalty level that defaults to UNKNOWN. The level can be set from the
 * enum, from its int value or from its one-letter code. Any value outside the four known ones maps
 * to UNKNOWN instead of failing. toString prints "Q:id/LEVEL", for example "Q:300/MAIN".
 */
package it.garlevan.app.queuemetrics.liveData.actions;

/**
 * Represents the queue and its penalty
 *
 */
public class PQueue {

	private String id;
	private QueuePenalty level = QueuePenalty.UNKNOWN;
	
	public PQueue(String queueId) {
		
		id=queueId;
	}
	
	public PQueue(String queueId, QueuePenalty penalty) {
		id=queueId;
		level=penalty;
	}

	/**
	 * Matches the letter code case-insensitively, so "w" gives WRAP. setPenaltyFromString is
	 * case-sensitive and turns "w" into UNKNOWN.
	 */
	public PQueue(String queueId, String level) {				
		id=queueId;
		this.level = QueuePenalty.UNKNOWN;
		if (level.compareToIgnoreCase(QueuePenalty.MAIN.code) == 0) {
			this.level = QueuePenalty.MAIN;
		} else if (level.compareToIgnoreCase(QueuePenalty.WRAP.code) == 0) {
			this.level = QueuePenalty.WRAP;
		} else if (level.compareToIgnoreCase(QueuePenalty.SPILL.code) == 0) {
			this.level = QueuePenalty.SPILL;
		}
	}
	
	public void setQueueId(String queueId) {
		id=queueId;
	}
	
	public String getQueueId() {
		return id;
	}

	public void setPenalty(QueuePenalty level) { 
		this.level = level; 
	}
	
	/**
	 * Mirrors the enum's value field: 0 is MAIN, 1 is WRAP, 2 is SPILL. Both -1 and any other
	 * number give UNKNOWN.
	 */
	public void setPenaltyFromInt(int level) { 
		if (level == -1 ) this.level = QueuePenalty.UNKNOWN;		
		else if (level == 0 ) this.level = QueuePenalty.MAIN;
		else if (level == 1 ) this.level = QueuePenalty.WRAP;
		else if (level == 2 ) this.level = QueuePenalty.SPILL;
		else this.level = QueuePenalty.UNKNOWN;
	}
	
	public void setPenaltyFromString(String level) {
		if (level.equals("U"))
			this.level = QueuePenalty.UNKNOWN;
		else if (level.equals("M"))
			this.level = QueuePenalty.MAIN;
		else if (level.equals("W"))
			this.level = QueuePenalty.WRAP;
		else if (level.equals("S"))
			this.level = QueuePenalty.SPILL;
		else 
			this.level = QueuePenalty.UNKNOWN;	
	}
	
	public QueuePenalty getPenalty() { 
		return level; 
	}

	@Override
	public String toString() {
		return "Q:"+id+"/"+level.name();
	}

	/**
	 * An id of "NONE", in any letter case, counts as empty just like an empty string.
	 */
	public boolean isEmpty() {
		return id.isEmpty() || id.equalsIgnoreCase("NONE");
	}
	
	/**
	 * code is the one-letter form read by the string-based setters and constructor. value is the
	 * number accepted by setPenaltyFromInt.
	 */
	public enum QueuePenalty {
		UNKNOWN("U", -1),
		MAIN("M", 0),
		WRAP("W", 1),
		SPILL("S", 2);
		
		QueuePenalty(String code, int value) {
			this.code = code;
			this.value = value;
		}
		
		public final String code;		
		public final int value;
	}

}
