/*
 * Reports storage statistics for the schema the connection is using. It asks the server for the
 * current database name and runs two information_schema queries scoped to it: one sums sizes over
 * the whole schema and one lists each table. Both result tables go into the session context for
 * the page to render.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class dbTableSizeShow implements TpfProcessorInterface {

  @Override
  public void doRun(HttpServletRequest req, ServletContext app, Connection c)
  throws UserException, OptiLockException, TechException {
      // Session data
      HttpSession sess = req.getSession();
      LContext ctx = (LContext) sess.getAttribute("TPF_CONTESTO");
      LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");
      LUser usr = (LUser) sess.getAttribute("TPF_USER");
      
      // Both queries below are scoped to whichever schema this connection is currently attached
      // to.
      String db = SQL.selectScalare(c, "SELECT DATABASE()");
      
      // The WHERE already picks one schema, so this returns at most one summary row. data_mb
      // subtracts free space from data length after casting both to SIGNED, because MySQL rejects
      // a negative result from unsigned subtraction, and GREATEST clamps the result at zero. For
      // example, 10485760 bytes with 4194304 free gives 6291456 / 1048576 = 6.0. backup_gzip_mb is
      // a tenth of the raw data size, so 100 MB of data shows 10.0.
      String q1 = 
              "select count(*) as n_tables, \n" +
              "sum(TABLE_ROWS) as n_records, \n" +
              "ROUND(SUM(GREATEST(CAST(DATA_LENGTH AS SIGNED) - CAST(IFNULL(DATA_FREE,0) AS SIGNED), 0)) / (1024*1024), 1) AS data_mb, \n" +
              "round(sum(INDEX_LENGTH)/ (1024*1024), 1) as index_mb,\n" +
              "round(sum(DATA_LENGTH + INDEX_LENGTH)/ (1024*1024), 1) as on_disk_mb, \n" +
              "round(sum(DATA_LENGTH)/ (1024*1024*10), 1) as backup_gzip_mb\n" +
              " from information_schema.tables \n" +
              " where TABLE_SCHEMA="+ SQL.qq(db) + " group by table_schema";
      
      // Returns one row per table, sorted by name. CRASHED is filled only when the table comment
      // contains "crashed", and ENG joins engine and row format with a space.
      String q2 = 
              "select  TABLE_NAME, \n" +
              " TABLE_ROWS, \n" + 
              " round(GREATEST(CAST(DATA_LENGTH AS SIGNED) - CAST(IFNULL(DATA_FREE,0) AS SIGNED), 0) / (1024*1024), 1) as data_used_mb, \n" +
              " round((DATA_FREE)/ (1024*1024), 1) as data_unused_mb, \n" + // free in tablespace
              " round((INDEX_LENGTH)/ (1024*1024), 1) as indexes_mb, \n" +
              " round((DATA_LENGTH + INDEX_LENGTH)/ (1024*1024), 1)  as space_on_disk_mb, \n" + // Data + IDX
              " CREATE_TIME,  \n" + 
              " UPDATE_TIME, \n" + 
              " CHECK_TIME,\n" + 
              " case\n" + 
              "   WHEN TABLE_COMMENT like '%crashed%' THEN \"Crashed\"\n" +
              "   ELSE \"\"\n" +
              " end as CRASHED, concat( ENGINE, ' ', ROW_FORMAT ) as ENG from information_schema.tables \n" +
              " where TABLE_SCHEMA="+ SQL.qq(db) + " order by TABLE_NAME asc";
      
      ctx.putLt("DBTEST_db_general", SQL.selectLtt(c, q1));
      ctx.putLt("DBTEST_db_tables", SQL.selectLtt(c, q2));
    
  }
}
