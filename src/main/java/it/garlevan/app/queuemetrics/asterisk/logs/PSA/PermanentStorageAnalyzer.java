package it.garlevan.app.queuemetrics.asterisk.logs.PSA;

/***************************************************************
 * PermanentStorageAnalyzer
 *
 * <p>Calculate calls and store them intro per-server long-term DB's
 *
 *
 */
public class PermanentStorageAnalyzer {
	
	/*** The log-file as a whole ***/
	public static final int CALLSTATUS_INFO =         10;
	
	/*** Original calls from Asterisk ***/
	public static final int CALLSTATUS_ENTERED =      20;
	/**
	 * Codes are grouped by tens: 2x entered or answered, 4x terminated after an answer, 5x lost,
	 * 9x agent sessions.
	 */
	public static final int CALLSTATUS_ANSWERED =     30;
	
	public static final int CALLSTATUS_TERM_AGENT =   41;
	public static final int CALLSTATUS_TERM_CALLER =  42;
	public static final int CALLSTATUS_TERM_TRANSFER =43;
	
	public static final int CALLSTATUS_LOST_ABANDON = 51;
	public static final int CALLSTATUS_LOST_EXITKEY = 52;
	public static final int CALLSTATUS_LOST_TIMEOUT = 53;
	public static final int CALLSTATUS_LOST_EXITEMPTY = 54;
	/**
	 * Last of the lost-call codes 51..55.
	 */
	public static final int CALLSTATUS_LOST_ORPHANINFO = 55;
	
	
	/*** Logon, logoff and similar ***/
	public static final int SESSION_LOGGEDON =        91;
	/**
	 * Session codes from 91 up stay apart from the call-status ranges.
	 */
	public static final int SESSION_LOGGEDOFF =       92;
	public static final int SESSION_OUTDIAL =         93;
	

} /*** END OF PSA ***/
