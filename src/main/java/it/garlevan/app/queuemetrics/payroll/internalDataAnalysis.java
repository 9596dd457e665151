package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.caricaCoda;
import it.garlevan.app.queuemetrics.liveData.realtime;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This class strives to be able to launch
 * an internal DataAnalysis process
 *
 */
public class internalDataAnalysis {

  private Connection conn = null;
  private LUser oU = null;
  private LDecoder oDec = null;
  private LContext oSourceC = null;
  private LContext oTargetC = null;
  private ServletContext servletContext = null;
  private HttpServletRequest request = null;

  public internalDataAnalysis(Connection con, HttpServletRequest req, ServletContext application) {
    HttpSession session = req.getSession();
    conn = con;
    request = req;
    servletContext = application;
    oSourceC = (LContext) session.getAttribute("TPF_CONTESTO");
    oDec = (LDecoder) session.getAttribute("TPF_DECODER");
    oU = (LUser) session.getAttribute("TPF_USER");
    // Create a new, empty context
    oTargetC = new LContext();
  }


  /**
   * Add a given value on context
   */
  public void addStringItemOnContext(String sourceCtxItem, String destCtxItem) {
    oTargetC.putS(destCtxItem, oSourceC.getS(sourceCtxItem));
  }

  /**
   * Add a given value on context
   * @param value
   * @param destCtxItem
   */
  public void addStringValueOnContext(String value, String destCtxItem) {
    oTargetC.putS(destCtxItem, value);
  }

  /**
   * Add a given value on context
   */
  public void addLtItemOnContext(String sourceCtxItem, String destCtxItem) {
    oTargetC.putLt(destCtxItem, oSourceC.getLt(sourceCtxItem));
  }

  /**
   * Add a given value on context
   * @param lt
   * @param destCtxItem
   */
  public void addLtValueOnContext(LTable lt, String destCtxItem) {
    oTargetC.putLt(destCtxItem, lt);
  }



  /**
   * Copies all items in context that start with a given prefix
   * to the target one
   *
   * @param prefix
   */
  public void copyContextByPrefix(String prefix) {
    // Only references are copied here: source and target share the same value objects, including
    // any tables.
    Iterator i = oSourceC.keySet().iterator();
    while (i.hasNext()) {
      String key = (String) i.next();
      if (key.startsWith(prefix)) {
        oTargetC.put(key, oSourceC.get(key));
      }
    }
  }

  /**
   * Sets the supervisor ID on the context, with a sanity check
   * @param supervisorsIdContextName
   */
  public void setSupervisorFilterId(String supervisorsIdContextName) {
    //
    // Duplicate the current supervisor ID, if one is set
    //
    int supervisorID = oSourceC.getI(supervisorsIdContextName);
    // A supervisor id of 0 means no filter, and the supervision keys are then left unset.
    if (supervisorID != 0) {
      oTargetC.putS("CODA_F_supervision", "1");
      oTargetC.putS("CODA_F_supervisionID", supervisorID + "");
    }

  }

  /**
   * Forces all calculations to use the raw agent sessions
   */
  public void forceUseAgentRawSessions() {
    oTargetC.putS("CODA_forceUseRawAgentSession", "true");
  }

  /**
   * Forces all agents to be assumed to be unpaused
   * at logon.
   */
  public void forceLogonAlwaysUnpaused() {
    oTargetC.putS("CODA_forceLogonAlwaysUnpaused", "true");
  }


  /**
   * Given a valid queue table, returns a pipe-separated macro of
   * queue names
   * @param ltValidQueues
   * @return
   */
  public String generateMacroQueueFromValidQueues(LTable ltValidQueues) {
    // Builds a pipe-separated list from column 1 of each row, with no trailing pipe. For example,
    // rows q1 and q2 give "q1|q2". An empty table gives "".
    String macro = "";
    for (int i = 0; i < ltValidQueues.numRows(); i++) {
      macro = macro + ltValidQueues.getS(i, 1);
      if (i != ltValidQueues.numRows() - 1) {
        macro = macro + "|";
      }
    }
    return macro;
  }

  /**
   * Tries to execute the calcs.
   * @return
   * @throws TechException
   * @throws UserException
   */
  public LContext runAnalysis() throws TechException, UserException {
    // Ok, now try to perform the calculations.
    // This should be done using the LContext we just
    // built.
    LProperties props=FA.props(servletContext);
    
    // Run the report
    new caricaCoda().runDataAnalysis(
            oTargetC, conn, oU, request, servletContext, oDec, props);

    // The context is returned so that callers can read the results through getLtResult and
    // getArResult.
    return oTargetC;
  }

  public LContext runRealtime() throws TechException, UserException {
    new realtime().runRealtimeReports(request, servletContext, conn, oTargetC, oDec, oU);
    return oTargetC;
  }

  /**
   * The parameter is the key of the result in the target context.
   */
  public LTable getLtResult(String comesFromCumulativeMode) {
    return oTargetC.getLt(comesFromCumulativeMode);
  }

  public ArrayList getArResult(String comesFromCumulativeMode) {
    return oTargetC.getAr(comesFromCumulativeMode);
  }
}
