/*
 * Moves the start or end time of an agent's pause in the queue_log table, and keeps the rows
 * around that pause consistent. init must run first: it loads the pivot pause and rejects it
 * unless exactly one PAUSEALL sits at its start and exactly one UNPAUSEALL at its end. When move
 * details are given, init also checks the requested times against their ranges. A start move first
 * standardizes the log: intermediate pause and unpause rows and PAUSEREASON rows are deleted, and
 * a single PAUSEREASON with the pivot pause code is inserted one second after the start. Each
 * change set goes to applyChanges together with statements that undo it, and a false result
 * becomes a UserException.
 */
package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.QlogVerb;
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

public class payrollEnginePauseMover extends payrollEngineMover {
  
  
  /**
   * Runs super.init, then loads the pivot pause through setPivotPause. sessionRow goes only to
   * setPivotPause, while pivotItemRow goes to super.init. Validation then fails fast, each step
   * raising a UserException: pause validity, the start boundary (row 0), the end boundary (row 1),
   * then both rows together.
   */
  public void init (
      final LTable ltPivotSession,
      final LTable ltMoveDetails,
      final int sessionRow,
      final int pivotItemRow,
      final LDecoder oDec, 
      final Connection conn, 
      final HttpServletRequest req,
      final ServletContext servletContext,
      final LUser user) throws UserException, TechException {
    
    super.init(ltPivotSession, ltMoveDetails, pivotItemRow, oDec, conn, req, servletContext, user);
    
    this.setPivotPause(ltPivotSession, sessionRow, pivotItemRow);
    
    if (!this.checkPauseValidity()) {
      String msg = oDec.k("prl_invalid_pause");
      throw new UserException(msg);
    }
    
    // Check move details
    if (ltMoveDetails == null) {
      // Without move details the pause is still loaded and validated, but no boundary is checked.
      return;
    }
    
    if (!this.checkBoundary(0)) {
      String msg = oDec.k("prl_time_excedes_range");
      msg += "\n";
      msg += oDec.k("prl_time_start_time_check");
      throw new UserException(msg);
    }
    
    if (!this.checkBoundary(1)) {
      String msg = oDec.k("prl_time_excedes_range");
      msg += "\n";
      msg += oDec.k("prl_time_end_time_check");
      throw new UserException(msg);
    }
    
    // The combined check runs only after each single boundary has passed, so a wrong-period error
    // is raised only for times that are each within range.
    if (!this.checkBoundary(0, 1)) {
      String msg = oDec.k("prl_time_wrong_period");
      throw new UserException(msg);
    }
    
  }
  
  
  /**
   * Row 0 describes the start and row 1 the end. The columns are label, current time, minimum,
   * maximum and an empty fifth cell. The numeric times become strings by concatenation with "".
   */
  public LTable getDetailsOfPauseToMove (final LDecoder oDec) {
    
    final LTable ltOut = new LTable();
    
    // Pause start time
    ltOut.putS(0, 0, oDec.k("prl_pausestart"));
    ltOut.putS(0, 1, "" + this.getPivotPauseStartTime());
    ltOut.putS(0, 2, "" + this.getPivotPauseMinStartTime());
    ltOut.putS(0, 3, "" + this.getPivotPauseMaxStartTime());
    ltOut.putS(0, 4, "");
      
    // Pause end time
    ltOut.putS(1, 0, oDec.k("prl_pauseend"));
    ltOut.putS(1, 1, "" + this.getPivotPauseEndTime());
    ltOut.putS(1, 2, "" + this.getPivotPauseMinEndTime());
    ltOut.putS(1, 3, "" + this.getPivotPauseMaxEndTime());
    ltOut.putS(1, 4, "");
    
    return ltOut;
    
  }
  
  
  public boolean isBillablePauseGrowing (final LTable ltConfigFile) {
    
    // The pivot pause code is decoded through the config table and turned into an int.
    final int iCustomPauseCode = U.cint(FA.decodificaDaLTable(this.getPivotPausePauseCode(), ltConfigFile, 0, 2, false));
    
    // A decoded value of 0 means the pause is not counted, so growth is not even checked.
    if (iCustomPauseCode == 0) {
      return false;
    }
    
    return this.isItemGrowing();
    
  }
  
  
  /**
   * Starts with standardization so the start statements are looked up in standard form. The reason
   * code that standardizePauseInLog returns is not used here.
   */
  public void movePauseStartTime () throws UserException, TechException {
    
    // Bring the pause to its standard form in the log
    this.standardizePauseInLog();
    
    // Move
    if (this.checkIsToMove(0)) {
      // The same rows feed both the rollback and the new statements, with row index 0 selecting
      // the start.
      final LTitledTable ltSQLValues = this.identifyPauseStartStatement();
      final String aSQLRollback[] = this.generateSQLForRollback(0, ltSQLValues);
      final String aSQLChanges[] = this.generateNewSQL(0, ltSQLValues);
      if (!this.applyChanges(ltSQLValues, aSQLRollback, aSQLChanges)) {
        String msg = oDec.k("prl_error_changepause");
        throw new UserException(msg);
      }
    }
    
    // Update pivot data
    this.updateInputTimeAndDate(0);
    
  }
  
  
  /**
   * Unlike the start move, this does not standardize the log first.
   */
  public void movePauseEndTime () throws UserException, TechException {
    
    // Move
    if (this.checkIsToMove(1)) {
      final LTitledTable ltSQLValues = this.identifyPauseEndStatement();
      final String aSQLRollback[] = this.generateSQLForRollback(1, ltSQLValues);
      final String aSQLChanges[] = this.generateNewSQL(1, ltSQLValues);
      if (!this.applyChanges(ltSQLValues, aSQLRollback, aSQLChanges)) {
        String msg = oDec.k("prl_error_changepause");
        throw new UserException(msg);
      }
    }
    
    // Update pivot data
    this.updateInputTimeAndDate(1);
    
  }
  
  
  /**
   * The pause is valid only if the agent and partition have exactly one PAUSEALL at the pause
   * start second and exactly one UNPAUSEALL at the end second. Zero rows or duplicates both return
   * false; for example, two PAUSEALL rows with the same time_id fail the check.
   */
  private boolean checkPauseValidity () throws TechException {
    
    final String sAgentCode = SQL.quoteString(this.getPivotPauseAgentCode());
      
    final String sPartition = SQL.quoteString(this.getPivotPausePartition());
    final long lPauseStartTime = this.getPivotPauseStartTime();
    final long lPauseEndTime = this.getPivotPauseEndTime();
    
    // *********************** PAUSEALL START CHECK ***********************
    String sQuery = "SELECT `partition`, `time_id`, `verb`, `queue` FROM queue_log" +
        " WHERE `time_id` = '" + lPauseStartTime + "' AND `verb` = 'PAUSEALL'" +
        " AND `agent` = '" + sAgentCode + "' AND `partition` = '" + sPartition + "'" +
        " ORDER BY `time_id` ASC, `unique_row_count` ASC";
    final LTable ltTable = SQL.selectLt(conn, sQuery);
    
    if (ltTable.numRows() != 1) {
      return false;
    }
    
    // *********************** UNPAUSEALL END CHECK ***********************
    sQuery = "SELECT `partition`, `time_id`, `verb`, `queue` FROM queue_log" +
        " WHERE `time_id` = '" + lPauseEndTime + "' AND `verb` = 'UNPAUSEALL'" +
        " AND `agent` = '" + sAgentCode + "' AND `partition` = '" + sPartition + "'" +
        " ORDER BY `time_id` ASC, `unique_row_count` ASC";
    final LTable ltTable2 = SQL.selectLt(conn, sQuery);
    
    if (ltTable2.numRows() != 1) {
      return false;
    }  
    
    return true;
    
  }
  
  
  /**
   * Takes PAUSE and PAUSEALL rows from the pause start to the pause end, both bounds included. The
   * PAUSEREASON rows are appended so the start move shifts them along with the pause statements.
   */
  private LTitledTable identifyPauseStartStatement () throws TechException, UserException {
    
    // Extract the informations           
    final String sAgentCode = SQL.quoteString(this.getPivotPauseAgentCode());
    final String sPartition = SQL.quoteString(this.getPivotPausePartition());
    
    // Extract pause statements between the two
    String sQuery = "SELECT * FROM queue_log WHERE " +
        "`time_id` >= '" + this.getPivotPauseStartTime() + "' " +
        " AND `time_id` <= '" + this.getPivotPauseEndTime() + "' " +
        " AND `verb` IN ('PAUSEALL', 'PAUSE')" +
        " AND `agent` = '" + sAgentCode + "' " +
        " AND `partition` = '" + sPartition + "'";
    final LTitledTable ltOut= SQL.selectLtt(conn, sQuery);
    
    // Add the PAUSEREASON statements
    ltOut.concat(this.searchPauseReasonStatements());
    
    return ltOut;
    
  }
  
  
  /**
   * The bounds come from column 1 of rows 0 and 1 of ltMoveInfo, not from the pivot pause getters
   * used by the start lookup. Only UNPAUSE and UNPAUSEALL rows are returned, and no PAUSEREASON
   * rows are added.
   */
  private LTitledTable identifyPauseEndStatement () throws TechException {
    
    // Extract the informations             
    final String sAgentCode = SQL.quoteString(this.getPivotPauseAgentCode());
    final String sPartition = SQL.quoteString(this.getPivotPausePartition());
        
    // Extract pause statements between the two times
    String sQuery = "SELECT * FROM queue_log WHERE " +
        "`time_id` >= '" + U.clng(this.ltMoveInfo.getS(0, 1)) + "' " +
        " AND `time_id` <= ' " + U.clng(this.ltMoveInfo.getS(1, 1)) + "' " +
        " AND `verb` IN ('UNPAUSE', 'UNPAUSEALL')" +
        " AND `agent` = '" + sAgentCode + "' " +
        " AND `partition` = '" + sPartition + "'";
    final LTitledTable ltOut = SQL.selectLtt(conn, sQuery);
        
    return ltOut;
    
  }
  
  
  /**
   * Removes the intermediate pause statements and the PAUSEREASON
   * statements of the pivot pause, and adds a single PAUSEREASON
   * carrying the pivot pause code. Returns the last pause reason
   * code found before the change.
   * 
   * @throws TechException
   * @throws UserException
   */
  protected String standardizePauseInLog () throws TechException, UserException {
    
    // Validity is checked again here, because this method deletes and inserts rows.
    if (!this.checkPauseValidity()) {
      String msg = oDec.k("prl_invalid_pause");
      throw new UserException(msg);
    }
    
    // Keep trace of the original pause code; it must be read
    // before the queue_log table is changed
    final LTitledTable ltPauseReason = this.searchPauseReasonStatements();
    // Stays empty when the pause has no PAUSEREASON row.
    String sPauseReasonCode = "";
    
    if (ltPauseReason.numRows() != 0) {
      // Takes the last row, which is the latest reason because the search orders rows by time_id
      // and unique_row_count.
      sPauseReasonCode = ltPauseReason.getS(ltPauseReason.numRows() - 1, "data1");
    }
    
    // Search all fields that must be deleted in the log
    final LTitledTable ltChanges = this.searchFieldsToBeDeletedInLog();
    // One combined table drives both generators. The rollback array gets an extra DELETE at the
    // front and the change array an extra INSERT at the end.
    ltChanges.concat(ltPauseReason);
    
    final String aSQLRollback[] = this.generateSQLForRollbackStandardization(ltChanges);
    final String aSQLChanges[] = this.generateNewSQLStandardization(ltChanges);
    
    if (!this.applyChanges(ltChanges, aSQLRollback, aSQLChanges)) {
      String msg = oDec.k("prl_error_changepause");
      throw new UserException(msg);
    }
    
    return sPauseReasonCode;
    
  }
  
  
  /**
   * Returns the PAUSEREASON statements from the pause start up to the
   * next pause, unpause or login statement after the pause end, looking
   * at most 30 minutes past the pause end.
   * 
   * @throws TechException
   */
  protected LTitledTable searchPauseReasonStatements () throws TechException {
    
    final long lPauseStartTime = this.getPivotPauseStartTime();
    // Adds 1800 to the pause end, a 30-minute window if time_id counts seconds. Example: for a
    // pause from 1000 to 1600 the first window ends at 3400.
    long lRangeEndTime = this.getPivotPauseEndTime() + 1800;
    
    // Extract the informations
    final String sAgentCode = SQL.quoteString(this.getPivotPauseAgentCode());
    final String sPartition = SQL.quoteString(this.getPivotPausePartition());
    
    // Prepare the query
    String sQuery = "SELECT * FROM `queue_log` WHERE " +
        "`verb` IN ('PAUSEALL', 'PAUSE', 'PAUSEREASON', 'UNPAUSE', 'UNPAUSEALL', " +
        "'AGENTLOGIN', 'AGENTCALLBACKLOGIN', 'ADDMEMBER', 'ADDMEMBER2') " +
        " AND `agent` = '" + sAgentCode + "'" +
        " AND time_id >= " + lPauseStartTime + 
        " AND time_id <= " + lRangeEndTime +
        " AND `partition` = '" + sPartition + "' " +
        " ORDER BY `time_id` ASC, `unique_row_count` ASC";
    
    // Execute the query
    final LTitledTable ltIn = SQL.selectLtt(conn, sQuery);
    
    // Shrink range end time
    for (int i = 0 ; i < ltIn.numRows() ; i++) {
      final String sVerb = ltIn.getS(i, "verb");
      final int iTime = ltIn.getI(i, "time_id");
      
      // Rows at or before the pause end never shorten the range, so the pivot pause's own
      // UNPAUSEALL does not cut it.
      if (iTime <= this.getPivotPauseEndTime()) 
        continue;
      
      // The first row after the pause end with one of these verbs becomes the range end. PAUSE and
      // PAUSEREASON rows do not stop the scan.
      if ((sVerb.equalsIgnoreCase(QlogVerb.PAUSEALL.uc()) && iTime != lPauseStartTime) || 
          sVerb.equalsIgnoreCase(QlogVerb.UNPAUSEALL.uc()) ||
          sVerb.equalsIgnoreCase(QlogVerb.UNPAUSE.uc()) || 
          sVerb.equalsIgnoreCase(QlogVerb.AGENTLOGIN.uc()) || 
          sVerb.equalsIgnoreCase(QlogVerb.AGENTCBLOGIN.uc()) ||
          sVerb.equalsIgnoreCase(QlogVerb.ADDMEMBER.uc()) || 
          sVerb.equalsIgnoreCase(QlogVerb.ADDMEMBER2.uc())) {
        
        lRangeEndTime = iTime;
        break;
        
      }
    }
    
    // Exclude the second at which the range ends
    if (lRangeEndTime > lPauseStartTime) {
      lRangeEndTime--;
    }
    
    // Search for the PAUSEREASON statements
    sQuery = "SELECT * FROM `queue_log` WHERE " +
        "`verb` = 'PAUSEREASON' AND `agent` = '" + sAgentCode + "'" +
        " AND time_id >= " + lPauseStartTime + " AND time_id <= " + lRangeEndTime +
        " AND `partition` = '" + sPartition + "' " +
        " ORDER BY `time_id` ASC, `unique_row_count` ASC";
    
    return SQL.selectLtt(conn, sQuery);
    
  }
  
  
  /**
   * Returns the pause and unpause statements strictly between the
   * pause start and the pause end.
   * 
   * @throws TechException
   */
  private LTitledTable searchFieldsToBeDeletedInLog () throws TechException {
    
    // The strict bounds leave out the pivot PAUSEALL and UNPAUSEALL that checkPauseValidity found,
    // so only the rows between them are deleted.
    final long lPauseStartTime = this.getPivotPauseStartTime();
    final long lPauseEndTime = this.getPivotPauseEndTime();
    
    // Prepare the query
    String sQuery = "SELECT * FROM `queue_log` WHERE " +
        "`verb` IN ('PAUSEALL', 'PAUSE', 'UNPAUSE', 'UNPAUSEALL') " +
        "AND `agent` = '" + SQL.quoteString(this.getPivotPauseAgentCode()) + "' " +
        "AND time_id > " + lPauseStartTime + " AND time_id < " + lPauseEndTime + " " +
        "AND `partition` = '" + SQL.quoteString(this.getPivotPausePartition()) + "' " +
        " ORDER BY `time_id` ASC, `unique_row_count` ASC";
    
    // Execute the query
    final LTitledTable ltIn = SQL.selectLtt(conn, sQuery);

    return ltIn;
    
  }
  
  
  /**
   * Builds the undo statements for standardization. When the pivot pause has a code, slot 0
   * deletes the PAUSEREASON that generateNewSQLStandardization inserts: same partition, time
   * start+1, NONE call and queue, same agent and code. Each later slot reinserts one removed row
   * with all of its columns. The array length is the row count plus 0 or 1.
   */
  private String[] generateSQLForRollbackStandardization (final LTitledTable ltIn) {
    
    // Find out how many additional statements must be created
    final String sPivotPausePauseCode = this.getPivotPausePauseCode();
    boolean removePauseReason = !(sPivotPausePauseCode.length() == 0);
    final String[] aOut = new String[ltIn.numRows() + (removePauseReason ? 1 : 0)];
    
    int i = 0;
    
    // Remove the pause reason if required
    if (removePauseReason) {
      final long lPauseStartTime = this.getPivotPauseStartTime() + 1;
      final String sAgentCode = SQL.quoteString(this.getPivotPauseAgentCode());
      
      // Prepare the statement
      aOut[i] = "DELETE FROM `queue_log`" +
          " WHERE `partition` = '" + SQL.quoteString(this.getPivotPausePartition()) + "'" +
          " AND `time_id` = " + lPauseStartTime +
          " AND `call_id` = 'NONE'" +
          " AND `queue` = 'NONE'" +
          " AND `agent` = '" + sAgentCode + "'" +
          " AND `verb` = 'PAUSEREASON'" +
          " AND `data1` = '" + SQL.quoteString(sPivotPausePauseCode) + "'";
      
      i++;
    }
    
    // Create the rollback statements
    for (int j = 0; j < ltIn.numRows(); j++, i++) {
      final String sPartition = SQL.quoteString(ltIn.getS(j, "partition"));
      final String sTimeId = SQL.quoteString(ltIn.getS(j, "time_id"));
      final String sCallId = SQL.quoteString(ltIn.getS(j, "call_id"));
      final String sQueue = SQL.quoteString(ltIn.getS(j, "queue"));
      final String sAgent = SQL.quoteString(ltIn.getS(j, "agent"));
      final String sVerb = SQL.quoteString(ltIn.getS(j, "verb"));
      final String sData1 = SQL.quoteString(ltIn.getS(j, "data1"));
      final String sData2 = SQL.quoteString(ltIn.getS(j, "data2"));
      final String sData3 = SQL.quoteString(ltIn.getS(j, "data3"));
      final String sData4 = SQL.quoteString(ltIn.getS(j, "data4"));
      final String sData5 = SQL.quoteString(ltIn.getS(j, "data5"));
      final String sServerId = SQL.quoteString(ltIn.getS(j, "serverid"));
      String sUniqueRowCount = SQL.quoteString(ltIn.getS(j, "unique_row_count"));
      
      // An empty unique_row_count becomes 0, so the numeric value in the INSERT is not left blank.
      if (sUniqueRowCount.isEmpty()) {
        sUniqueRowCount = "0";
      }
      
      String sQuery = "INSERT INTO `queue_log` " +
          "(`partition`, `time_id`, `call_id`, `queue`, `agent`, " +
          "`verb`, `data1`, `data2`, `data3`, `data4`, `data5`, " +
          "`serverid`, `unique_row_count`) " +
          "VALUES ('" + sPartition + "', " +
          sTimeId + ", " +
          "'" + sCallId + "', " +
          "'" + sQueue + "', " +
          "'" + sAgent + "', " +
          "'" + sVerb + "', " +
          "'" + sData1 + "', " +
          "'" + sData2 + "', " +
          "'" + sData3 + "', " +
          "'" + sData4 + "', " +
          "'" + sData5 + "', " +
          "'" + sServerId + "', " +
          sUniqueRowCount + ")";
      
      aOut[i] = sQuery;
    }
    
    return aOut;
    
  }
  
  
  /**
   * Builds a DELETE for every listed row, matched on partition, time_id, call_id, queue, agent,
   * verb and serverid. The data columns are not matched. When the pivot pause has a code, one
   * INSERT of a PAUSEREASON follows.
   */
  private String[] generateNewSQLStandardization (final LTitledTable ltIn) throws TechException, UserException {
    
    // Find out how many additional statements must be created
    final String sPivotPausePauseCode = this.getPivotPausePauseCode();
    boolean adjustPauseReason = !(sPivotPausePauseCode.length() == 0);
    final String[] aOut = new String[ltIn.numRows() + (adjustPauseReason ? 1 : 0)];
    
    int i = 0;
    
    // Create the delete statements
    for (i = 0; i < ltIn.numRows(); i++) {
      
      final String sPartition = SQL.quoteString(ltIn.getS(i, "partition"));
      final String sVerb = SQL.quoteString(ltIn.getS(i, "verb"));
      final String sTimeId = SQL.quoteString(ltIn.getS(i, "time_id"));
      final String sCallId = SQL.quoteString(ltIn.getS(i, "call_id"));
      final String sQueue = SQL.quoteString(ltIn.getS(i, "queue"));
      final String sAgent = SQL.quoteString(ltIn.getS(i, "agent"));
      final String sServerId = SQL.quoteString(ltIn.getS(i, "serverid"));
      final String sUniqueRowCount = SQL.quoteString(ltIn.getS(i, "unique_row_count"));
      
      String sQuery = "DELETE FROM `queue_log` ";
      String sConditions = "WHERE `partition` = '" + sPartition + "' " +
          "AND `time_id` = '" + sTimeId + "' " +
          "AND `call_id` = '" + sCallId + "' " +
          "AND `queue` = '" + sQueue + "' " +
          "AND `agent` = '" + sAgent + "' " +
          "AND `verb` = '" + sVerb + "' " +
          "AND `serverid` = '" + sServerId + "'";
      
      // Add matching by unique key
      if (!sUniqueRowCount.isEmpty()) {
        sConditions += " AND `unique_row_count` = " + sUniqueRowCount;
      }
      
      // The loop ends with i equal to the row count, which is the extra slot the INSERT fills.
      aOut[i] = sQuery + sConditions;
    }
    
    // Create the insert statement
    if (adjustPauseReason) {
      // This query runs before any change is applied, so the rows being deleted are still
      // counted. The new row takes the value after the highest unique_row_count in the log.
      final LTitledTable ltRef = SQL.selectLtt(conn, "SELECT MAX(`unique_row_count`) AS `unique_row_count` FROM `queue_log`");
      // Example: if the highest unique_row_count is 500, the new PAUSEREASON row gets 501.
      final int iRef = ltRef.getI(0, "unique_row_count");
      
      // One second after the pause start places the reason just after the PAUSEALL. The rollback
      // DELETE uses the same time.
      final long lPauseStartTime = this.getPivotPauseStartTime() + 1;
      final String sAgentCode = SQL.quoteString(this.getPivotPauseAgentCode());
      
      final String sQuery = "INSERT INTO `queue_log`" +
          " (`partition`, `time_id`, `call_id`, `queue`, `agent`, `verb`, `data1`, `unique_row_count`)" +
          " VALUES ('" + SQL.quoteString(this.getPivotPausePartition()) + "', " +
          lPauseStartTime + ", " +
          "'NONE', 'NONE', " +
          "'" + sAgentCode + "', " +
          "'PAUSEREASON', " +
          "'" + SQL.quoteString(sPivotPausePauseCode) + "', " +
          (iRef+1) + ")";
      
      aOut[i] = sQuery;
    }
    
    return aOut;
    
  }
  
  
}
