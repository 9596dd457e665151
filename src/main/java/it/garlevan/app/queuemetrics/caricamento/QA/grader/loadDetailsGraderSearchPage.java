package it.garlevan.app.queuemetrics.caricamento.QA.grader;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Most of the search page is pre-filled, including the agent groups visible
 * to the user and the outcome statuses.
 * 
 */
public class loadDetailsGraderSearchPage implements TpfProcessorInterface {

	@Override
	public void doRun(
		HttpServletRequest request, ServletContext application, Connection conn)
			throws UserException, OptiLockException, TechException 
	{
		HttpSession session = request.getSession();
		LContext xctx = (LContext)session.getAttribute("TPF_CONTESTO");
		LDecoder decoder = (LDecoder)session.getAttribute("TPF_DECODER");
		LUser user = (LUser)session.getAttribute("TPF_USER");
		
		// Step 1, get all agent groups that are visible to the current user
		// and put these in a clean ltAgentGroup
		
		String sqlSelect = 
				"SELECT id_group, group_name, group_description, group_icon, read_key "
				+ "  FROM `agent_groups` "
				+ " ORDER BY group_name ASC"
				;
		
		LTitledTable ltAllGroups = SQL.selectLtt(conn, sqlSelect);

		LTable ltVisibleGroups = new LTable();
		for (int i = 0; i < ltAllGroups.numRows(); i++) {
			// A group shows up only when the user holds its read_key; the alphabetical order from
			// the query is kept.
			if (user.hasKey(ltAllGroups.getS(i, "read_key"))) {
				ltVisibleGroups.addLtRow(ltAllGroups, i);
			} // endif
		} // end for
		xctx.putLt("QAG_ltAgentGroups", ltVisibleGroups);
		
		// Step 2, put the outcome statuses
		LTable ltOutcomes = new LTable();
		// Column 0 holds the localized label and column 1 the outcome code; rows 0 to 3 line up as
		// SA, QC, CO and KN.
		ltOutcomes.putS(0, 0, decoder.k("cldst_sales"));
		ltOutcomes.putS(1, 0, decoder.k("cldst_qual_contacts"));
		ltOutcomes.putS(2, 0, decoder.k("cldst_contacts"));
		ltOutcomes.putS(3, 0, "-");
		ltOutcomes.putS(0, 1, "SA");
		ltOutcomes.putS(1, 1, "QC");
		ltOutcomes.putS(2, 1, "CO");
		ltOutcomes.putS(3, 1, "KN");
		xctx.putLt("QAG_ltOutcomes", ltOutcomes);
		
		// Default the period to the standard one if not yet set
		if (!xctx.defined("QAG_dtInizio")) {
		    xctx.putS("QAG_dtInizio", xctx.getS("CODA_dtInizioDefault"));
		    xctx.putS("QAG_dtFine", xctx.getS("CODA_dtFineDefault"));
		} // endif
		
	} // end doRun()

} // end main class
