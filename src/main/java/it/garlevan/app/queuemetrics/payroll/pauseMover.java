/*
 * Moves one pause in the payroll editing grid. The context, decoder and user are read from the
 * HTTP session. The edited grid item is parsed into a table and passed to a
 * payrollEnginePauseMover, together with the agent session details, the selected pause row and the
 * time offset. If the user lacks the QLOG_LNGR key and isBillablePauseGrowing returns true for the
 * pause code list, a UserException refuses the request. Otherwise the pause start time is moved,
 * then its end time.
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

// va ad invocare con soli parametri di input il payrollEnginePauseMover
// per muovere una pausa dato lo stato della griglia di editing
public class pauseMover implements TpfProcessorInterface {

	public void doRun(HttpServletRequest req, ServletContext ctx, Connection con)
			throws TechException, UserException {
		HttpSession sess = req.getSession();
		LContext cont = (LContext) sess.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");
		LUser user = (LUser) sess.getAttribute("TPF_USER");

		// The offset is read as text and converted with U.cint before being handed to the mover.
		int offset = U.cint(cont.getS("CODA_offset_orario"));

		GridSmartTable pausesTable = new GridSmartTable("",
				"PAYROLL_EDT_MvI", "PAYROLL_EDT_ItemToMoveInfo", cont, dec);
		LTable itemList = new LTable();
		itemList.concat(pausesTable.parse());

		LTable sessionList = cont.getLt("PAYROLL_AgentSessionDetails");
		LTable pauseList = cont.getLt("DATI_pause_codes");
		int rowToMove = cont.getI("PAYROLL_EDT_pauseRow");

		payrollEnginePauseMover pme = new payrollEnginePauseMover();
		pme.init(sessionList, itemList, rowToMove, offset, dec, con, req, ctx,
				user);

		// The permission check comes after init but before either move call, so a refused request
		// never reaches movePauseStartTime or movePauseEndTime.
		if (pme.isBillablePauseGrowing(pauseList)
				&& !user.hasKey("QLOG_LNGR")) {
			throw new UserException(dec.k("prl_notabletogrowpause"));
		}

		pme.movePauseStartTime();
		pme.movePauseEndTime();

	}
}
