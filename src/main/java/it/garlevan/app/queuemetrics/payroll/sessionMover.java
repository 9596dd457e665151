/*
 * Handles a request to move the start and end times of an agent session in the payroll view. It
 * takes the context, decoder and user from the HTTP session and parses the move details from the
 * PAYROLL_EDT grid. It then hands them, with the clicked session row, to
 * payrollEngineSessionMover. The growth permission is checked before either time is moved, so a
 * refused request moves nothing.
 */
package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.app.queuemetrics.gridSmartTableDecorators.GridSmartTable;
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

public class sessionMover implements TpfProcessorInterface {

	public sessionMover() {
	}

	public void doRun (HttpServletRequest request, ServletContext context, Connection cn) throws TechException, UserException {

		HttpSession mySession = request.getSession();
		LContext contesto = (LContext)mySession.getAttribute("TPF_CONTESTO");
		LDecoder oLDec =  (LDecoder)mySession.getAttribute("TPF_DECODER");
		LUser oLUser = (LUser)mySession.getAttribute("TPF_USER");
		
		// The queue time offset is kept as a string in the context and is converted with U.cint
		// before it goes to the mover.
		int qloffst = U.cint(contesto.getS("CODA_offset_orario"));

		// dalla GridTable dell'AgentSessionItemBorderTable
		
		GridSmartTable g = new GridSmartTable ("","PAYROLL_EDT_MvI", "PAYROLL_EDT_ItemToMoveInfo", contesto, oLDec);
		LTable ltTemp = new LTable();
		ltTemp.concat(g.parse());

		// Recupero la AgentSession cliccata
		LTable ltAll=contesto.getLt("PAYROLL_AgentSessionDetails");
		// This is the index of the clicked session inside the PAYROLL_AgentSessionDetails table,
		// and init receives the two together.
		int iRow=contesto.getI("PAYROLL_EDT_sessionRow");

		payrollEngineSessionMover myMover = new payrollEngineSessionMover();
		myMover.init(ltAll,iRow,ltTemp,qloffst,oLDec,cn,request, context, oLUser);

		// A session that would grow is allowed only for users holding key QLOG_LNGR; other users
		// get the localized prl_notabletogrow message.
		if ((myMover.isItemGrowing()) && !oLUser.hasKey("QLOG_LNGR"))
			throw new UserException (oLDec.k("prl_notabletogrow"));

		// Muovo la start e la stop 
		myMover.moveSessionStartTime();
		myMover.moveSessionEndTime();
	}
}
