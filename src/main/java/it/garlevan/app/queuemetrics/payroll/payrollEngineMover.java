package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 *  Moves the start / end time of items in the queue_log for the payroll. <br>
 *
 */
public class payrollEngineMover extends payrollEngine {
	/**
	 * Item type: start of pause/conn/status event
	 */
	public static final int ITEM_MOVE_START_ROW = 0;
	/**
	 * Item type: end of pause/conn/status event
	 */
	public static final int ITEM_MOVE_END_ROW = 1;	
	/**
	 * Start / end time of the event being moved
	 */
	public static final int ITEM_MOVE_ACTUAL = 1;
	/**
	 * Min allowed time of event move
	 */
	public static final int ITEM_MOVE_MINALLOWED = 2;
	/**
	 * Max allowed time of event move
	 */
	public static final int ITEM_MOVE_MAXALLOWED = 3;	
	/**
	 * The time of the event as specified by the user in the UI
	 */
	public static final int ITEM_MOVE_USER_INPUT_VALUE = 4;
	
	/**
	 * Identifying start time of a pause/conn/status event
	 */
	public static final int MOVE_ITEMSTART = 1;
	/**
	 * Identifying end time of a pause/conn/status event
	 */
	public static final int MOVE_ITEMEND = 2;
	
	/**
	 * Identifying that the event is moved to earlier (temporally)
	 */
	public static final int MOVE_EARLIER = 1;
	/**
	 * Identifying that the event is moved to later (temporally)
	 */
	public static final int MOVE_LATER = 2;

	/**
	 *  The user table with all info of the move of the item. 
	 *  Each entity at this point is defined as:
	 *  Row 0: used for pause/connection start row values
	 *  Row 1: used for pause/connecion end row values
	 *  Column 1: Used for actual value of start/end time
	 *  Column 2: Used for minimum allowed value in move
	 *  Column 3: Used for maximum allowed value in move
	 *  Column 4: Used for final new value of actual time, as given by user
	 */
	protected LTable ltMoveInfo = new LTable();	
	
	/**
	 * The session details lookup table.
	 */
	protected LTable ltSessionDetails = new LTable();
	
	/**
	 *  The connection 
	 */
	protected Connection conn = null;
	/**
	 * Language Decoder 
	 */
	protected LDecoder oDec = null;
	
	/**
	 * The current request
	 */
	private HttpServletRequest request = null;
	
	/**
	 * The servlet context
	 */
	private ServletContext context = null;
	
	/**
	 * The user object
	 */
	private LUser oU = null;
	
	private LProperties props = null;
	
	/**
	 *  Call this once to set up the engine with the timezone correction and the move info. <br>
	 *  All times are UNIX timestamps from SQL.
	 * 
	 * @param ltSessionDetails
	 * @param ltMoveInfo
	 * @param correctionHours
	 * @param oDec
	 * @param conn
	 * @throws it.garlevan.tpf.common.exceptions.UserException
	 * @throws it.garlevan.tpf.common.exceptions.TechException
	 */
	protected void init(LTable ltSessionDetails, LTable ltMoveInfo, int correctionHours, LDecoder oDec, Connection conn, HttpServletRequest request, ServletContext context, LUser oU) throws UserException, TechException
	{
		this.ltSessionDetails = ltSessionDetails;
		this.ltMoveInfo = ltMoveInfo;
		this.oDec = oDec;
		this.conn=conn;
		this.request=request;
		this.context=context;
		this.oU=oU;
		this.props = FA.props(context);
		
		// A null move table is allowed so subclasses can reuse init without a move; validation and
		// timezone shifting are then skipped entirely.
		if(ltMoveInfo==null) return;
		
		// time check on increment
		if (!validateInputTimeAndDate(ITEM_MOVE_START_ROW))
			throw new UserException(oDec.k("prl_move_inv_sttime"));
		if (!validateInputTimeAndDate(ITEM_MOVE_END_ROW))
			throw new UserException(oDec.k("prl_move_inv_endtime"));
		
		// Runs after validation because validation fills the user input column with seconds;
		// shifting first would shift an empty or unparsed value. All four time columns of the row
		// are shifted, e.g. correctionHours 2 subtracts 7200 from each.
		compensateTimeZoneOffset(ITEM_MOVE_START_ROW, correctionHours * 3600);
		compensateTimeZoneOffset(ITEM_MOVE_END_ROW, correctionHours * 3600);
	}
	

	/**
	 * Checks if the move request is lengthening the pause or connection 
	 * @return true if the move request is lengthening the pause/conn
	 */
	public boolean isItemGrowing(){
		// Durations are compared, not endpoints, so moving both ends by the same amount is not
		// growing; equal durations return false.
		long itemDurationOrigin = U.clng(ltMoveInfo.getS(ITEM_MOVE_END_ROW,ITEM_MOVE_ACTUAL)) - U.clng(ltMoveInfo.getS(ITEM_MOVE_START_ROW,ITEM_MOVE_ACTUAL));
		long itemDurationNew = U.clng(ltMoveInfo.getS(ITEM_MOVE_END_ROW,ITEM_MOVE_USER_INPUT_VALUE)) - U.clng(ltMoveInfo.getS(ITEM_MOVE_START_ROW,ITEM_MOVE_USER_INPUT_VALUE));
		if (itemDurationNew>itemDurationOrigin) return true;
		return false;
		
	}

	/**
	 * Check format of the time and date given by the user and convert it to seconds
	 * @param rowIdx the row to validate
	 * @return true if OK
	 */
	protected boolean validateInputTimeAndDate(int rowIdx) {
		String strTime = ltMoveInfo.getS(rowIdx,ITEM_MOVE_USER_INPUT_VALUE);
		// An empty input means the user left this end unchanged, so the actual time is copied in
		// and checkIsToMove later reports no move.
		if (strTime.length() == 0) {
			ltMoveInfo.putS(rowIdx,ITEM_MOVE_USER_INPUT_VALUE, ltMoveInfo.getS(rowIdx,ITEM_MOVE_ACTUAL));
			return true;
		}
		
		// The full date-time form is tried first; only if it fails is the localized time-only
		// format tried.
		Date planeDate = U.stringToDate(strTime, "yyyy-MM-dd HH:mm:ss");
		if (planeDate == null) {
			// For time-only input the date is taken from the current actual time of this row, so
			// e.g. actual 2006-07-13 10:00:00 and input 11:30:00 gives 2006-07-13 11:30:00.
			Date timeOnly = U.stringToDate(strTime, oDec.k("dateformat_time"));
			if (timeOnly == null)
				return false;
			// User entered only HH:mm:ss, recalculating planeDate:
			// In this case, we only take the time of the dateTime object
			planeDate = U.stringToDate(
					// field date
					U.gtData("yyyy-MM-dd", new Date(U.clng(ltMoveInfo.getS(rowIdx,ITEM_MOVE_ACTUAL)) * 1000)) 
					+ " " +
					// field time
					U.gtData("HH:mm:ss", timeOnly)
					, "yyyy-MM-dd HH:mm:ss");
		}
		// Date.getTime is milliseconds; dividing by 1000 stores UNIX seconds like the other
		// columns.
		long seconds = planeDate.getTime();
		seconds = seconds / 1000;
		ltMoveInfo.putS(rowIdx, ITEM_MOVE_USER_INPUT_VALUE, "" + seconds);
		return true;

	}

	/**
	 * Updates start and end time
	 * @param rowIdx 
	 */
	protected void updateInputTimeAndDate(int rowIdx) {
		// Clearing the input after copying makes this row the new baseline; a second call would
		// copy the empty string into the actual time.
		ltMoveInfo.putS(rowIdx,ITEM_MOVE_ACTUAL, ltMoveInfo.getS(rowIdx,ITEM_MOVE_USER_INPUT_VALUE));
		ltMoveInfo.putS(rowIdx,ITEM_MOVE_USER_INPUT_VALUE, "");
	}
	
	/**
	 * Helper function to shift back all times in ltMoveInfo by the supplied value <br>
	 * in seconds.
	 */
	private void compensateTimeZoneOffset(int rowIdx, int seconds) {

		// Columns 1 to 4 are actual, min, max and user input; column 0 is left untouched.
		for (int j = 1; j <= 4; j++)
			ltMoveInfo.putS(rowIdx, j, "" + (U.clng(ltMoveInfo.getS(rowIdx, j)) - seconds));

	}	
	
	/**
	 * Check if item needs to be moved
	 * @param rowIdx the row to validate
	 * @return true if it has to be moved
	 */
	protected boolean checkIsToMove(int rowIdx) {
		// The comparison is on strings, so it relies on both columns being in the same seconds
		// format, which validateInputTimeAndDate ensures.
		if(ltMoveInfo.getS(rowIdx,ITEM_MOVE_ACTUAL).compareTo(ltMoveInfo.getS(rowIdx,ITEM_MOVE_USER_INPUT_VALUE))==0) return false;
		return true;
	}
	
	
	/**
	 * Check the move is not outside the boundary
	 * @param rowIdx the row to validate
	 * @return true if OK
	 */
	protected boolean checkBoundary(int rowIdx) {
		long dblTimeOffsetRow = U.clng(ltMoveInfo.getS(rowIdx,ITEM_MOVE_ACTUAL));
		long dblTimeOffsetRowMin = U.clng(ltMoveInfo.getS(rowIdx,ITEM_MOVE_MINALLOWED));
		long dblTimeOffsetRowMax = U.clng(ltMoveInfo.getS(rowIdx,ITEM_MOVE_MAXALLOWED));
		long dblTimeRowAfterMove=  U.clng(ltMoveInfo.getS(rowIdx,ITEM_MOVE_USER_INPUT_VALUE));

		// An unchanged time passes even if it lies outside the min/max window.
		if(dblTimeRowAfterMove==dblTimeOffsetRow) return true;
		// Moving earlier is checked only against the minimum and moving later only against the
		// maximum; both limits are inclusive.
		if(dblTimeRowAfterMove<dblTimeOffsetRow && dblTimeRowAfterMove>=dblTimeOffsetRowMin) return true;
		if(dblTimeRowAfterMove>dblTimeOffsetRow && dblTimeRowAfterMove<=dblTimeOffsetRowMax) return true;
		return false;
	}

	/**
	 * Check the move is not changing order of start and end time
	 * @param startRow row of start time
	 * @param endRow row of end time
	 * @return true if OK
	 */
	protected boolean checkBoundary(int startRow, int endRow) {
		long startTimeRowAfterMove = U.clng(ltMoveInfo.getS(startRow,ITEM_MOVE_USER_INPUT_VALUE));
		long endTimeRowAfterMove = U.clng(ltMoveInfo.getS(endRow,ITEM_MOVE_USER_INPUT_VALUE));
		// Strictly less: a start equal to the end is rejected, so a zero-length item is never
		// produced.
		if(startTimeRowAfterMove<endTimeRowAfterMove) return true;
		return false;
		
	}

	/**
	 * Generates the SQL Statements which will enable rollback of this sesssion modification
	 * @param rowIdx row of ltMoveInfo with the new time
	 * @param ltQueueLogIds the table with queue_log record identification
	 * @return the list of SQL statements to apply
	 */
	protected String[] generateSQLForRollback(int rowIdx, LTitledTable ltQueueLogIds) {
		String[] aRollbackQ = new String[ltQueueLogIds.numRows()];
		
		/* Input sample:
		 * partition	call_id		time_id		data1	data2		data3	agent			verb		queue	queue_log_id
		 * 00			1152792800.1	1152792807	25		23000000	0		Agent/888800	PAUSE						26
		 */
		long initialTimeRow=U.clng(ltMoveInfo.getS(rowIdx,ITEM_MOVE_USER_INPUT_VALUE));
		for(int i=0;i<ltQueueLogIds.numRows();i++){
			String partition = SQL.quoteString(ltQueueLogIds.getS(i,"partition"));
			String verb = SQL.quoteString(ltQueueLogIds.getS(i,"verb"));
			String time_id = SQL.quoteString(ltQueueLogIds.getS(i,"time_id"));
			String call_id = SQL.quoteString(ltQueueLogIds.getS(i,"call_id"));
			String queue = SQL.quoteString(ltQueueLogIds.getS(i,"queue"));
			String agent = SQL.quoteString(ltQueueLogIds.getS(i,"agent"));
			
			String strSQLRollback = "UPDATE `queue_log` SET `time_id` = '" +time_id+"' ";
			String strMvReasonRsqQCond = "WHERE `partition` = '" + partition +
			"' AND `time_id` = '" +initialTimeRow+"' "+
			"AND `call_id` = '" +call_id+"' "+
			"AND `queue` = '" +queue+"' "+
			"AND `agent` = '" +agent+"' "+
			"AND `verb` = '" +verb+"'";
			aRollbackQ[i] = strSQLRollback + strMvReasonRsqQCond;
		}
		return aRollbackQ;

	}


	/**
	 * Generates the SQL Statements to apply
	 * @param rowIdx row of ltMoveInfo with the new time
	 * @param ltQueueLogIds the table with queue_log record identification
	 * @return the list of SQL statements to apply
	 */
	protected String[] generateNewSQL(int rowIdx, LTitledTable ltQueueLogIds) {
		String[] aNewQ = new String[ltQueueLogIds.numRows()];
		
		/* Input sample:
		 * partition	call_id		time_id		data1	data2		data3	agent			verb		queue	queue_log_id
		 * 00			1152792800.1	1152792807	25		23000000	0		Agent/888800	PAUSE						26
		 */
		long valueDestTime=U.clng(ltMoveInfo.getS(rowIdx,ITEM_MOVE_USER_INPUT_VALUE));
		for(int i=0;i<ltQueueLogIds.numRows();i++){
			String partition = SQL.quoteString(ltQueueLogIds.getS(i,"partition"));
			String verb = SQL.quoteString(ltQueueLogIds.getS(i,"verb"));
			String time_id = SQL.quoteString(ltQueueLogIds.getS(i,"time_id"));
			String call_id = SQL.quoteString(ltQueueLogIds.getS(i,"call_id"));
			String queue = SQL.quoteString(ltQueueLogIds.getS(i,"queue"));
			String agent = SQL.quoteString(ltQueueLogIds.getS(i,"agent"));
			
			String strSQLNew = "UPDATE `queue_log` SET `time_id` = '" +valueDestTime+"' ";
			String strMvReasonRsqQCond = "WHERE `partition` = '" + partition +
			"' AND `time_id` = '" +time_id+"' "+
			"AND `call_id` = '" +call_id+"' "+
			"AND `queue` = '" +queue+"' "+
			"AND `agent` = '" +agent+"' "+
			"AND `verb` = '" +verb+"'";
			aNewQ[i] = strSQLNew + strMvReasonRsqQCond;
		}
		return aNewQ;

	}
	
	/**
	 * Main SQL processor: applies all the statements
	 * @param ltSesInfo original session info
	 * @param aSQLRollbackQ rollback statement
	 * @param aNewSQLQ new statement to apply
	 * @return true if processing was OK
	 * @throws it.garlevan.tpf.common.exceptions.TechException in case of technical problem
	 */
	protected boolean applyChanges(LTable ltSesInfo, String[] aSQLRollbackQ, String[] aNewSQLQ) throws TechException {
		// Only the new statements are executed here; the rollback list is only recorded in the
		// system log for later undo.
		try {
			String strSQLNewQ = "";
			for (int i = 0; i < aNewSQLQ.length; i++) {
				// Statements run one by one with no surrounding transaction here, so an
				// OptiLockException midway leaves earlier updates applied.
				strSQLNewQ += aNewSQLQ[i] + ";";
				SQL.updateSql(conn, aNewSQLQ[i], oU, "");
			}

			String strSQLRollbackQ = "";
			for (int i = 0; i < aSQLRollbackQ.length; i++)
				strSQLRollbackQ += aSQLRollbackQ[i] + ";";

			SysLog oSysLog = new SysLog();
			oSysLog.init(oU, request, context);
			oSysLog.logQueueLogChange(conn, strSQLNewQ, strSQLRollbackQ);

			return true;
		} catch (OptiLockException oEx) {
			U.log(request,context,oEx.toString());
			return false;
		}

	}
	
}
