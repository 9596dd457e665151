/*
 * Checks the call_status form data in the context before it is saved. The status code and the
 * description must both be non-empty, and no other row may share the status code. Each failed
 * check throws a UserException, and the first failure ends the run.
 */
package it.garlevan.app.queuemetrics.configurazione.callStatus;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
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

public class validaDatiOutcome implements TpfProcessorInterface {
	public void doRun(HttpServletRequest httpRequest, 
					  ServletContext servletContext, 
						  Connection con) throws it.garlevan.tpf.common.exceptions.UserException, OptiLockException, TechException {
		String codice,sql;
		int sub;
		HttpSession session = httpRequest.getSession();  
		LContext    contesto    = (LContext)session.getAttribute("TPF_CONTESTO");
		LDecoder    decoder     = (LDecoder)session.getAttribute("TPF_DECODER");
		LUser       user        = (LUser)session.getAttribute("TPF_USER");

		// The checks run in order, code and then description, so when both are missing only the
		// status-code message is raised.
		if (contesto.getS("TABCALL_STATUS_status_code").length()<1) {
			throw new UserException("Please enter a status code");
		} 
		if (contesto.getS("TABCALL_STATUS_status_descr").length()<1) {
			throw new UserException("Please enter a status code description");
		} 

		codice = contesto.getS("TABCALL_STATUS_status_code");
		sub    = contesto.getI("TABCALL_STATUS_status_id");
		
		// Rows with the same code but a different status_id are counted. Re-saving entry 5 with
		// its unchanged code counts 0, because row 5 itself is excluded. Another row already
		// holding that code makes the count 1, and the save is rejected.
		sql =  "select count(*) " +
		        "from call_status  " +
		        "where (status_code='" + SQL.quoteString(codice) + "' and status_id != " + sub + " )";
		// codice is reused here to hold the count returned as text.
		codice = SQL.selectScalare(con,sql);
		if (U.cint(codice)>0) {
			throw new UserException("You cannot have two entries with the same status codes");
		} 
	}
}
