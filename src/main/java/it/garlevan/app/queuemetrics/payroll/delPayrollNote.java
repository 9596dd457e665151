/*
 * Handles a request that removes one payroll note by numeric id. It reads the id from the context
 * key PAYROLL_DeleteNoteId and calls payrollNotesEngine.delNote with the connection and the LUser.
 * This happens only when the user holds the PAYROLL_REMOVENOTE key; otherwise the request does
 * nothing.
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

public class delPayrollNote implements TpfProcessorInterface {

  public delPayrollNote() {
  }

  public void doRun(HttpServletRequest request, ServletContext application, Connection con) throws TechException, UserException {

    HttpSession session = request.getSession();
    LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
    LUser u = (LUser) session.getAttribute("TPF_USER");

    int id = ctx.getI("PAYROLL_DeleteNoteId");

    try {
      if (u.hasKey("PAYROLL_REMOVENOTE")) {
        new payrollNotesEngine().delNote(id, con, u);
      }
    } catch (OptiLockException e) {
      // An optimistic-lock failure during the delete is rethrown as a UserException carrying the
      // same message.
      throw new UserException(e.getMessage());
    }
  }
}
