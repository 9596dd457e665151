/*
 * Handles a request that attaches a free-text payroll note to an agent. It reads the note text and
 * agent code from the session's LContext and passes them, with the connection and the LUser, to
 * payrollNotesEngine.addNote. A user without the PAYROLL key gets neither an error nor a note.
 */
package it.garlevan.app.queuemetrics.payroll;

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

public class addPayrollNote implements TpfProcessorInterface {

  public addPayrollNote() {
  }

  public void doRun(HttpServletRequest request, ServletContext application, Connection con) throws TechException, UserException {
    HttpSession session = request.getSession();
    LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
    LUser u = (LUser) session.getAttribute("TPF_USER");

    String newNote = ctx.getS("PAYROLL_NewNote");
    // PAYROLL_AgentDetail is the same context key that filterSessionDetails stores the selected
    // agent under, so the note goes to the agent whose details were last opened.
    String agent = ctx.getS("PAYROLL_AgentDetail");


    try {
      if (u.hasKey("PAYROLL")) {
        new payrollNotesEngine().addNote(agent, newNote, con, u);
      }
    } catch (OptiLockException e) {
      // An optimistic-lock conflict is rethrown as a UserException carrying the same message
      // rather than escaping as an OptiLockException.
      throw new UserException(e.getMessage());
    }


  }
}
