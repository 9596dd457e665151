/*
 * Moves the start or end of an agent session in the queue_log table, where a session runs from a
 * login-type row to a logoff-type row. init stores the session row and, only when session details
 * are given, checks that the session exists in the log and that the new times fall within their
 * ranges. A start move rewrites the login rows at the session start time, and an end move rewrites
 * the logoff rows at the session end time. Each move builds undo statements, passes both sets to
 * applyChanges and then refreshes pivot data through updateInputTimeAndDate. The agent code comes
 * from column 0 and the partition from column 15 of ltSessionDetails at iSessionRow, and the times
 * from column 1 of ltMoveInfo.
 */
package it.garlevan.app.queuemetrics.payroll;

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

public class payrollEngineSessionMover extends payrollEngineMover {
  
  
  /**
   * Row of ltSessionDetails that holds the session. It is 0 until init sets it.
   */
  private int iSessionRow;
  
  {
    this.iSessionRow = 0;
  }
  
  
  public void init (
      final LTable ltPivotSession,
      final int sessionRow, 
      final LTable ltSessionDetails,
      final int prevRow, 
      final LDecoder oDec, 
      final Connection conn, 
      final HttpServletRequest req,
      final ServletContext servletContext,
      final LUser user) throws UserException, TechException {
    
    // super.init receives prevRow, not sessionRow. iSessionRow is set right after, before
    // checkSessionValidity reads it, so these two lines must stay in this order.
    super.init(ltPivotSession, ltSessionDetails, prevRow, oDec, conn, req, servletContext, user);
    this.iSessionRow = sessionRow;
    
    // Check move details
    if (ltSessionDetails == null) {
      return;
    }
    
    // Session validity is checked only when details are given, unlike the pause mover, which
    // validates before looking at move details.
    if (!this.checkSessionValidity()) {
      String msg = oDec.k("prl_invalid_session");
      throw new UserException(msg);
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
    
    if (!this.checkBoundary(0, 1)) {
      String msg = oDec.k("prl_time_wrong_period");
      throw new UserException(msg);
    }
    
  }
  
  
  /**
   * Uses the same layout as the pause details: rows 0 and 1 for start and end, with label,
   * current, minimum, maximum and an empty cell.
   */
  public LTable getDetailsOfSessionToMove (final LDecoder oDec) {
    
    final LTable ltOut = new LTable();
    
    // Session start time
    ltOut.putS(0, 0, oDec.k("prl_sessionstart"));
    ltOut.putS(0, 1, "" + this.getPivotSessionStartTime());
    ltOut.putS(0, 2, "" + this.getPivotSessionMinStartTime());
    ltOut.putS(0, 3, "" + this.getPivotSessionMaxStartTime());
    ltOut.putS(0, 4, "");
      
    // Session end time
    ltOut.putS(1, 0, oDec.k("prl_sessionend"));
    ltOut.putS(1, 1, "" + this.getPivotSessionEndTime());
    ltOut.putS(1, 2, "" + this.getPivotSessionMinEndTime());
    ltOut.putS(1, 3, "" + this.getPivotSessionMaxEndTime());
    ltOut.putS(1, 4, "");
    
    return ltOut;
    
  }
  
  
  /**
   * No standardization step precedes this move, unlike the pause start move.
   */
  public void moveSessionStartTime () throws UserException, TechException {

    // Move session start time
    if (this.checkIsToMove(0)) {
      final LTitledTable ltRollback = this.identifySessionStartStatement();
      final String aSQLRollback[] = this.generateSQLForRollback(0, ltRollback);
      final String aSQLChanges[] = this.generateNewSQL(0, ltRollback);
      if (!this.applyChanges(ltRollback, aSQLRollback, aSQLChanges)) {
        String msg = oDec.k("prl_error_changesession");
        throw new UserException(msg);
      }
    }
    
    // Update pivot data
    this.updateInputTimeAndDate(0);
    
  }
  
  
  public void moveSessionEndTime () throws UserException, TechException {
    
    // Move session end time        
    if (this.checkIsToMove(1)) {
      final LTitledTable ltRollback = this.identifySessionEndStatement();
      final String aSQLRollback[] = this.generateSQLForRollback(1, ltRollback);
      final String aSQLChanges[] = this.generateNewSQL(1, ltRollback);
      if (!this.applyChanges(ltRollback, aSQLRollback, aSQLChanges)) {
        String msg = oDec.k("prl_error_changesession");
        throw new UserException(msg);
      }
    }
    
    // Update pivot data
    this.updateInputTimeAndDate(1);
    
  }
  
  
  /**
   * Requires at least one login-type row at the start time and at least one logoff-type row at the
   * end time. Unlike the pause check, duplicates are accepted. The session is valid only if the
   * two sets share a partition.
   */
  private boolean checkSessionValidity () throws TechException {
    
    final String sAgentCode = SQL.quoteString(this.ltSessionDetails.getS(this.iSessionRow, 0));
    final long lSessionStartTime = U.clng(this.ltMoveInfo.getS(0, 1));
    final long lSessionEndTime = U.clng(this.ltMoveInfo.getS(1, 1));
    
    final String sPartition = SQL.quoteString(this.ltSessionDetails.getS(this.iSessionRow, 15));
    
    // *********************** LOGIN START CHECK ***********************
    String sQuery  = "SELECT `partition`, `time_id`, `verb`, `queue` FROM queue_log" +
        " WHERE `time_id` = '" + lSessionStartTime + "'" +
        " AND `verb` IN ('AGENTLOGIN', 'AGENTCALLBACKLOGIN', 'ADDMEMBER', 'ADDMEMBER2') " +
        " AND `agent` = '" + sAgentCode + "'" +
        " AND `partition` = '" + sPartition + "'" +
        " ORDER BY `partition`";
    final LTable ltTable = SQL.selectLt(conn, sQuery);
    
    if (ltTable.numRows() == 0) {
      return false;
    }
    
    // *********************** LOGOFF END CHECK ***********************
    sQuery = "SELECT `partition`, `time_id`, `verb`, `queue` FROM queue_log" +
        " WHERE `time_id` = '" + lSessionEndTime + "'" +
        " AND `verb` IN ('AGENTLOGOFF', 'AGENTCALLBACKLOGOFF', 'REMOVEMEMBER') " +
        " AND `agent` = '" + sAgentCode + "'" +
        " AND `partition` = '" + sPartition + "'" +
        " ORDER BY `partition`";
    final LTable ltTable2 = SQL.selectLt(conn, sQuery);
    
    if (ltTable2.numRows() == 0) {
      return false;
    }
    
    // Check partitions compatibility
    boolean bFound = false;
    
    // Partitions in column 0 are compared ignoring case, and the loops stop at the first match.
    // Example: start rows in partition "P" and end rows in "p" give true.
    for (int i = 0 ; i < ltTable.numRows() && !bFound ; i++) {
      final String sCurrPartitionStart = ltTable.getS(i, 0);
      
      for (int j = 0 ; j < ltTable2.numRows() && !bFound ; j++) {
        if (sCurrPartitionStart.equalsIgnoreCase(ltTable2.getS(j, 0))) {
          bFound = true;
        }
      }
    }
    
    return bFound;
    
  }
  
  
  /**
   * Selects every login-type row at the start time, so several rows at that second are moved
   * together.
   */
  private LTitledTable identifySessionStartStatement () throws TechException {
    
    // Extract the informations
    final String sAgentCode = SQL.quoteString(this.ltSessionDetails.getS(this.iSessionRow, 0));           
    
    // Extract login statements at the session start time
    String sQuery = "SELECT * FROM queue_log WHERE " +
        "`time_id` = '" + U.clng(this.ltMoveInfo.getS(0, 1)) + "' " +
        " AND `verb` IN ('AGENTLOGIN', 'AGENTCALLBACKLOGIN', 'ADDMEMBER', 'ADDMEMBER2') " +
        " AND `agent` = '" + sAgentCode + "' " +
        " AND `partition` = '" + SQL.quoteString(this.ltSessionDetails.getS(this.iSessionRow, 15)) +
        "' ";    
    
    return SQL.selectLtt(conn, sQuery);
    
  }
  
  
  /**
   * Selects every logoff-type row at the end time for the agent and partition. All of them are
   * moved together.
   */
  private LTitledTable identifySessionEndStatement () throws TechException {
    
    // Extract the informations
    final String sAgentCode = SQL.quoteString(this.ltSessionDetails.getS(this.iSessionRow, 0));   
    
    // Extract logoff statements at the session end time
    String sQuery = "SELECT * FROM queue_log WHERE " +
        "`time_id` = '" + U.clng(this.ltMoveInfo.getS(1, 1)) + "' " +
        " AND `verb` IN ('AGENTLOGOFF', 'AGENTCALLBACKLOGOFF', 'REMOVEMEMBER') " +
        " AND `agent` = '" + sAgentCode + "' " +
        " AND `partition` = '" + SQL.quoteString(this.ltSessionDetails.getS(this.iSessionRow, 15)) +
        "'";
    
    return SQL.selectLtt(conn, sQuery);
    
  }
  
  
}
