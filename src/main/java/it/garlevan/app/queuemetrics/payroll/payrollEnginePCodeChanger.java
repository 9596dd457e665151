package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * This allow to change a reason code of a non-billable pause to ANY
 * reason code. <br>
 * 
 */
public class payrollEnginePCodeChanger extends payrollEnginePauseMover {
	
	/**
	 * Pause code table; column 0 is matched against the code and column 2 is read as the billable
	 * flag, where nonzero means billable.
	 */
	private LTable ltPauseCodes = new LTable() ;

	/**
	 * Initialize, injecting the pause codes to check for billable status
	 */
	@Override
	public void init( LTable ltSessionDetails, LTable ltPauseCodes, int correctionHours, int secsMaxExtraOnSession, LDecoder oDec, Connection conn, HttpServletRequest request, ServletContext context, LUser oU) throws UserException, TechException
	{
		// Passes null as the move table so the parent init skips input validation and timezone
		// shifting; no times are moved here.
		super.init(ltSessionDetails,null,correctionHours,secsMaxExtraOnSession, oDec, conn, request, context, oU);
		this.ltPauseCodes=ltPauseCodes;
	}
	
	/**
	 * Tells if the change makes a non-billable pause billable
	 * @param strNewPauseCode the requested new pause code
	 * @return true if it changes from non-billable to billable
	 */
	public boolean changeIsRelatedToBillablePause(String strNewPauseCode) {
		// If we are currently paying the pause, we don't want new kinds of payrolls!
		if(isCurrentPauseBillable()) return false;
		
		// Only a change from a non-billable pause to a billable code counts; an unknown code is
		// read as 0 and treated as non-billable.
		return U.cint(FA.decodificaDaLTable(strNewPauseCode, ltPauseCodes, 0, 2, false))!=0;
	}

	/**
	 * Tells whehter the currently edited pause is billable or not.
	 * @return true if the currently edited pause is billable
	 */
	private boolean isCurrentPauseBillable() {
		return U.cint(FA.decodificaDaLTable(getPivotPausePauseCode(),ltPauseCodes, 0, 2, false))!=0;		
	}
	
	/**
	 * The order matters: the pause is first standardized in the log, so the statement search then
	 * finds the rows in their normalized form.
	 */
	public void changePauseCode(String strNewCode) throws TechException, UserException {
		/* First step: standardize the pause in the queue_log.
		 */
		standardizePauseInLog();
		
		/* next step: search for the statements of the pause
		 */
		LTitledTable ltPauseReasonStatements = searchPauseReasonStatements();

		// And finally, the new SQL!
		String[] aNewSQLQ = generateNewSQLForPauseCodeChange(ltPauseReasonStatements, strNewCode);
		// The rollback restores the pivot pause code read before the update is applied; strNewCode
		// is not used in the rollback.
		String[] aSQLRollbackQ = generateSQLRollbackForPauseCodeChange(ltPauseReasonStatements, strNewCode);
		
		// A false return means a lock conflict during the update, reported to the user as an
		// error.
		if (!applyChanges(null, aSQLRollbackQ, aNewSQLQ))
			throw new UserException(oDec.k("prl_error_changepausecode")); // conflict
	}

	/**
	 * Generate the code for rolling back
	 * @param ltPauseStatements details about the statements to edit
	 * @param strNewCode the new code
	 * @return the rollback statement
	 */
	private String[] generateSQLRollbackForPauseCodeChange(LTitledTable ltPauseStatements, String strNewCode) {
		String[] aRollback = new String[ltPauseStatements.numRows()];
		// Read once, before any update, so every rollback statement restores the same original
		// code.
		String oldPauseCode=getPivotPausePauseCode();
		for (int i = 0; i < ltPauseStatements.numRows(); i++) {
			aRollback[i] = 
				"UPDATE `queue_log` SET `data1` = '" + SQL.quoteString(oldPauseCode)
					+ "' WHERE `partition` = '"
					+ SQL.quoteString(ltPauseStatements.getS(i, "partition")) + "' AND `time_id` = '"
					+ SQL.quoteString(ltPauseStatements.getS(i, "time_id")) + "' AND `call_id` = '"
					+ SQL.quoteString(ltPauseStatements.getS(i, "call_id")) + "' AND `queue` = '"
					+ SQL.quoteString(ltPauseStatements.getS(i, "queue")) + "' AND `agent` = '"
					+ SQL.quoteString(ltPauseStatements.getS(i, "agent")) + "' AND `verb` = '"
					+ SQL.quoteString(ltPauseStatements.getS(i, "verb")) + "'";
		}
		return aRollback;
	}

	/**
	 * Generate the code for applying the change
	 * @param ltPauseStatements details about the statements to edit
	 * @param strNewCode the new code
	 * @return the statements to apply
	 */
	protected String[] generateNewSQLForPauseCodeChange(LTitledTable ltPauseStatements, String strNewCode) {
		String[] aNew = new String[ltPauseStatements.numRows()];
		for (int i = 0; i < ltPauseStatements.numRows(); i++) {
			aNew[i] = 
				"UPDATE `queue_log` SET `data1` = '"+ SQL.quoteString(strNewCode)	+ "' WHERE `partition` = '"
					+ SQL.quoteString(ltPauseStatements.getS(i, "partition")) + "' AND `time_id` = '"
					+ SQL.quoteString(ltPauseStatements.getS(i, "time_id")) + "' AND `call_id` = '"
					+ SQL.quoteString(ltPauseStatements.getS(i, "call_id")) + "' AND `queue` = '"
					+ SQL.quoteString(ltPauseStatements.getS(i, "queue")) + "' AND `agent` = '"
					+ SQL.quoteString(ltPauseStatements.getS(i, "agent")) + "' AND `verb` = '"
					+ SQL.quoteString(ltPauseStatements.getS(i, "verb")) + "'";
		}
		return aNew;
	}

}
