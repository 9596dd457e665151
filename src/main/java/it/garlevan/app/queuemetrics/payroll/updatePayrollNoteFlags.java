/*
 * Refreshes the notes flag on the aggregated agent sessions of the current payroll report. It
 * reads the PAYROLL_AgentSessions_Agg table and the PAYROLL_dtInizio and PAYROLL_dtFine values
 * from the context. It passes them, with the open connection, to
 * payrollNotesEngine.updateSessionsInfoWithNotesFlag, which does the work.
 */
package it.garlevan.app.queuemetrics.payroll;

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

public class updatePayrollNoteFlags implements TpfProcessorInterface {

	public updatePayrollNoteFlags() {
	}

	public void doRun (HttpServletRequest request, ServletContext context, Connection cn) throws TechException, UserException {

		HttpSession mySession = request.getSession();
		LContext contesto = (LContext)mySession.getAttribute("TPF_CONTESTO");
		LDecoder oLDec =  (LDecoder)mySession.getAttribute("TPF_DECODER");
		LUser oLUser = (LUser)mySession.getAttribute("TPF_USER");
		
		LTable ltAgentSessions = contesto.getLt("PAYROLL_AgentSessions_Agg");
		// Both dates are passed on as the raw strings held in the context, with no parsing here.
		String sStartDate = contesto.getS("PAYROLL_dtInizio");
		String sEndDate = contesto.getS("PAYROLL_dtFine");
		
		payrollNotesEngine p = new payrollNotesEngine();
		p.updateSessionsInfoWithNotesFlag(ltAgentSessions, sStartDate, sEndDate, cn);
	}
	
}
