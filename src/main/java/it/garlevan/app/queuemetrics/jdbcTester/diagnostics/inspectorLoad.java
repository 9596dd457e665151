/*
 * Sets up the queue_log inspector page. It counts rows per partition, stores that table in the
 * session context and seeds the search form with mode "L", a starting partition, an empty query, a
 * reload value of 10 and a one-day period.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class inspectorLoad implements TpfProcessorInterface {

  @Override
  public void doRun(HttpServletRequest req, ServletContext app, Connection c)
  throws UserException, OptiLockException, TechException {
      // Session data
      HttpSession sess = req.getSession();
      LContext ctx = (LContext) sess.getAttribute("TPF_CONTESTO");
      LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");
      LUser usr = (LUser) sess.getAttribute("TPF_USER");
      
      // Returns one row per partition with its row count, in partition order. Column 0 supplies
      // the names used to choose the starting partition.
      LTable lt = SQL.selectLt(c, 
              "SELECT `partition`, COUNT( * ) " + 
              "  FROM queue_log " + 
              " GROUP BY `partition` " +
              "ORDER BY `partition`");
      
      ctx.putLt("DBTEST_lt_qry_general", lt);
      ctx.putS("DBTEST_qry_mode", "L");
      ctx.putS("DBTEST_qry_part", findFirstActivePartition(lt.getColumnS(0)));
      ctx.putS("DBTEST_qry_query", "");
      ctx.putI("DBTEST_qry_reload", 10);
      ctx.putI("DBTEST_qry_period_days", 1);
  }

    /**
     * Picks the alphabetically first partition whose name does not start with an underscore, so
     * ["_tmp", "P002", "P001"] gives "P001". If every name starts with an underscore it falls back
     * to the first element, so ["_a", "_b"] gives "_a". An empty list gives "P001".
     */
    protected static String findFirstActivePartition(List<String> names) {
        if (names.isEmpty()) {
            return "P001";
        } else {
            return names.stream()
                    .filter(name -> !name.startsWith("_")) // skip partitions whose name starts with an underscore
                    .sorted()
                    .findFirst()
                    .orElse(names.get(0)); // no filterable partitions found, return the first one
        }
    }
}
