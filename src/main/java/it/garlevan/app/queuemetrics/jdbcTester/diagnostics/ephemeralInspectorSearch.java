/*
 * Runs an ephemeral-attribute search for the query saved in the session context and turns the
 * matches into HTML tables for the page. doRun reads the query, times computeTables and stores the
 * elapsed milliseconds. computeTables fetches matching rows through EphemeralData, rewrites the
 * expired flag as words and renders the rows with renderQlogTable. That method lays out six text
 * columns plus an action column built by ephemeralAttActionsDecor. The second table comes from the
 * ltLower field and is rendered only when it holds rows.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import ch.garlevan.app.queuemetrics.qap.ephemeral.EphemeralData;


import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.ephemeralAttActionsDecor;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnProcessor;
import it.garlevan.tpf.presentation.html.st.DataColumn;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ephemeralInspectorSearch implements TpfProcessorInterface {

  private final Logger logger = LoggerFactory.getLogger(ephemeralInspectorSearch.class);
  /**
   * A shared left-aligned text layout, used for every data column in renderQlogTable.
   */
  private final ColumnProcessor textCol = DataColumn.as(Cell.Contents.TEXT).align(Cell.Alignment.LEFT);
  LTable ltLower = new LTable();

  @Override
  public void doRun(HttpServletRequest req, ServletContext app, Connection c)
  throws UserException, OptiLockException, TechException {
      // Session data
      HttpSession sess = req.getSession();
      LContext ctx = (LContext) sess.getAttribute("TPF_CONTESTO");
      LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");
      LUser usr = (LUser) sess.getAttribute("TPF_USER");
      String query = ctx.getS("DBTEST_qry_query");
      logger.info("Ephemeral Inspector  query: '{}'", query);
      long n = System.currentTimeMillis();
      // Any failure is logged and swallowed, so the elapsed time below is still stored, and the
      // context keeps whatever A and B values it held before.
      try {
        computeTables(query, ctx, dec, c, usr);
      } catch (Exception e) {
        logger.error("Exception raised running inspector", e);
      }
      // Elapsed wall-clock milliseconds, narrowed to int.
      ctx.putI("DBTEST_qry_time", (int) (System.currentTimeMillis() - n));
  }

  // ----------------------------------------------------------------------------------------
  // computeTables()
  // ----------------------------------------------------------------------------------------
  public void computeTables(String query, LContext ctx, LDecoder dec, Connection c, LUser usr)
  throws TechException {
    String h = "";
    LTable ltX = new EphemeralData().findLikeAttributes(c, query);
    // Column 5 is the one labelled as expired: "1" becomes "true" and "0" becomes "false", while
    // any other value is left as it came.
    for (int i = 0; i < ltX.numRows(); i++) {
      String v = ltX.getS(i,5);
      if ("1".equalsIgnoreCase(v)) {
        ltX.putS(i,5, "true");
      } else if ("0".equalsIgnoreCase(v)) {
        ltX.putS(i,5, "false");
      }
    }
    String a = renderQlogTable("a", ltX, dec, usr);
    String b = renderQlogTableOrEmpty("b", ltLower, dec, usr);

    ctx.putS("DBTEST_qry_A", a);
    ctx.putS("DBTEST_qry_B", b);
    ctx.putS("DBTEST_qry_img", h);
  }

  /**
   * Returns an empty string instead of an empty table, so a table with zero rows renders nothing
   * at all.
   */
  public String renderQlogTableOrEmpty(String name, LTable lt, LDecoder dec, LUser usr) {
    if (lt.numRows() == 0) {
      return "";
    } else {
      return renderQlogTable(name, lt, dec, usr);
    }
  }

  public String renderQlogTable(String name, LTable lt, LDecoder dec, LUser usr) {
    SmartTable st = new SmartTable(name, lt);
    st.setDecoder(dec);
    
    st.withCol("0", dec.k("ephatt_attribute_name"), 0, "100", textCol, null);
    st.withCol("1", dec.k("ephatt_attribute_queue"), 1, "50", textCol, null);
    st.withCol("2", dec.k("ephatt_attribute_agent"), 2, "50", textCol, null);
    st.withCol("3", dec.k("ephatt_attribute_value"), 3, "50", textCol, null);
    st.withCol("4", dec.k("ephatt_attribute_expiry"), 4, "50", textCol, null);
    st.withCol("5", dec.k("ephatt_attribute_expired"), 5, "50", textCol, null);
    // The action column reads source column 6. Its decorator is initialised with the user and 0, 1
    // and 2, the same indexes as the name, queue and agent columns above.
    st.addColumn(dec.k("ephatt_attribute_action"), 6, "50", new ephemeralAttActionsDecor().init(usr, 0,1,2));
    st.withTableClass("inspector-table qm-table Q-table L-width-100 qm-table-withborder");
    return st.render();
  }

}
