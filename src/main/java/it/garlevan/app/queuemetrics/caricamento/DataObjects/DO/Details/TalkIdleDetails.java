package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.Details;

/**
 * Classe di supporto da minimo sindacale per il dettaglio idle-talk time -> OD07_TalkAndIdleTimes
 */
public class TalkIdleDetails
{
	/**
	 * Queue name
	 */
	public String queue;
	/**
	 * agent code
	 */
	public String agent;
	/**
	 * caller code
	 */
	public String caller;
	/**
	 * unique identifier
	 */
	public String uniqueId;
	/**
	 * enter timestamp
	 */
	public int enter;
	/**
	 * ivr real enter timestamp
	 */
	public int ivr;
	/**
	 * connect timestamp
	 */
	public int connect;
	/**
	 * exit timestamp
	 */
	public int end;
	/**
	 * duration of the IVR
	 */
	public int ivrDuration;
	/**
	 * total wait time in queue for this call
	 */
	public int wait;
	/**
	 * talk time for that call
	 */
	public int talk;
	/**
	 * total call duration
	 */
	public int totDuration;
	/**
	 * the idle time for this call procedure
	 */
	public int idle;
}
