package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.caricamento.dynPage.AvailableQmReports;
import it.garlevan.tpf.SQL;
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

public class AutoconfigureQmReports implements TpfProcessorInterface {

	/*
	 * (non-Javadoc)
	 * 
	 * @see it.garlevan.tpf.common.interfaces.TpfProcessorInterface#doRun(javax.servlet
	 * .http.HttpServletRequest, javax.servlet.ServletContext,
	 * java.sql.Connection)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void doRun(HttpServletRequest request, ServletContext pu_oS, Connection pu_conn) throws UserException,
			OptiLockException, TechException {

		HttpSession session = request.getSession();

		/* Si recuperano gli oggetti fondamentali dalla sessione */
		LContext pu_oC = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder pu_oD = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser pu_oU = (LUser) session.getAttribute("TPF_USER");

		// The name is trimmed, so a title made only of spaces is rejected as empty.
		String newReportTitle = pu_oC.getS("TABQM_REPORTS___autoconfig_name").trim();

		if (newReportTitle.length() == 0)
			throw new UserException(
					"Please enter a title for the report that is to be autoconfigured");

		// Duplicate titles are refused before any report is generated.
		if (checkIfReportAlreadyExists(pu_conn, newReportTitle) == true)
			throw new UserException("The specified report name is "
					+ "already present");

		AvailableQmReports aq = new AvailableQmReports();
		aq.init();
		aq.generateSampleReport(pu_conn, newReportTitle);

	}

	/**
	 * Check if the given reportTitle is already found within DB qm_reports table.
	 * 
	 * @param cn
	 *            connection
	 * @param reportTitle
	 *            title of the qm_report.
	 * @return true if it is already present, false elsewhere
	 * @throws TechException because it's not plannable
	 */
	private boolean checkIfReportAlreadyExists(Connection cn, String reportTitle) throws TechException {
		// Only top-level reports (parent '0') are checked, so titles used by child entries do not
		// count as duplicates.
		String sql = "SELECT count(*) " + "    FROM qm_reports "
				+ "   WHERE title = '" + SQL.quoteString(reportTitle) + "' "
				+ "      AND parent='0' ";
		int count = SQL.selectInt(cn, sql);
		boolean bRet = (count > 0);
		return bRet;
	}

}
