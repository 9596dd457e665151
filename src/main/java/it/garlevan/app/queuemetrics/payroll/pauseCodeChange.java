package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This processor is called whenever a pause needs to
 * be modified. The actual "magic" is contained in a separate
 * object.
 * 
 */
public class pauseCodeChange implements TpfProcessorInterface {

  public pauseCodeChange() {
  }

  public void doRun(HttpServletRequest request, ServletContext application, Connection con) throws TechException, UserException {
    HttpSession session = request.getSession();
    LContext oCtx = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder oDec = (LDecoder) session.getAttribute("TPF_DECODER");
    LUser user = (LUser) session.getAttribute("TPF_USER");

    // Now, get the information we need
    // First, get the agent session details and the pause codes
    LTable ltAgentDetails = oCtx.getLt("PAYROLL_AgentSessionDetails");
    LTable ltPauseCodes = oCtx.getLt("DATI_pause_codes");
    int pausetoChange = oCtx.getI("PAYROLL_EDT_pauseRow");
    String newPauseCode = oCtx.getS("PAYROLL_NewPauseCode");
    // The offset is stored as a string, so it is converted with U.cint before use.
    int deltaMinuti = U.cint(oCtx.getS("CODA_offset_orario"));

    // Create a new payrollEnginePCodeChanger
    payrollEnginePCodeChanger pecc = new payrollEnginePCodeChanger();
    pecc.init(ltAgentDetails, ltPauseCodes, pausetoChange, deltaMinuti, oDec, con, request, application, user);

    // Now, change the pause.
    // Be careful to avoid replacing with the same one
    if (pecc.getPivotPausePauseCode().compareTo(newPauseCode) != 0) {
      // Check if we're changing from non-billable to billable or
      // viceversa, and whether the current user can edit
      if (pecc.changeIsRelatedToBillablePause(newPauseCode) && !user.hasKey("QLOG_LNGR")) {
        throw new UserException(oDec.k("prl_notabletochangepause"));
      } else {
        pecc.changePauseCode(newPauseCode);
      }
    }
  }
}
