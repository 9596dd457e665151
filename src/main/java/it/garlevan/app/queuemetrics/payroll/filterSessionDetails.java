package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class filterSessionDetails implements TpfProcessorInterface {

  public filterSessionDetails() {
  }

  public void doRun(HttpServletRequest request,
          ServletContext application,
          Connection con) throws TechException, UserException {
    HttpSession session = request.getSession();
    LContext oCtx = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder oDec = (LDecoder) session.getAttribute("TPF_DECODER");
    LUser oUser = (LUser) session.getAttribute("TPF_USER");

    //
    // Most often, the agent detail comes along with the XPAR parameter
    // In other cases, we're just coming from a refresh and it is
    // present on context
    //
    String detailAgent = oCtx.getS("TPF_XPAR1");
    // TPF_XPAR1 takes precedence over PAYROLL_AgentDetail; the stored agent is used only when the
    // parameter is empty, as on a refresh.
    if (detailAgent.length() == 0) {
      detailAgent = oCtx.getS("PAYROLL_AgentDetail");
    }
    // Save the detail on the context, so that future
    // pages get the right one
    if (detailAgent.length() != 0) {
      oCtx.putS("PAYROLL_AgentDetail", detailAgent);

      // Now, we call the payroll engine and return the raw details for this agent, nothing more
      LTable ltAgentSessions = oCtx.getLt("PAYROLL_AgentSessions");
      LTable ltPCodes = oCtx.getLt("DATI_pause_codes");
      // The details table stored here is what the session pages and pauseCodeChange read later.
      ArrayList offsetInfo = oCtx.getAr("PAYROLL_ServerInfo");

      payrollEngine pe = new payrollEngine();

      LTable ltSessionDetails = pe.getSessionDetailsForAgent(detailAgent, ltAgentSessions, ltPCodes, offsetInfo);
      // .. and put it on main context
      oCtx.putLt("PAYROLL_AgentSessionDetails", ltSessionDetails);
    }

  }
}
