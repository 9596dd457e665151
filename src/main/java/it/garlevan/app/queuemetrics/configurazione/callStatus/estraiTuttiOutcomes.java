/*
 * Reads every call_status row, with six columns, ordered by status_code, and stores the resulting
 * list in the session context under DATI_outcomes for the listing.
 */
package it.garlevan.app.queuemetrics.configurazione.callStatus;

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

public class estraiTuttiOutcomes implements TpfProcessorInterface {
	
	public void doRun(HttpServletRequest httpRequest, 
					  ServletContext servletContext, 
						  Connection con) throws it.garlevan.tpf.common.exceptions.UserException, OptiLockException, TechException {
		String sql;
		HttpSession session     = httpRequest.getSession();  
		LContext    contesto    = (LContext)session.getAttribute("TPF_CONTESTO");
		LDecoder    decoder     = (LDecoder)session.getAttribute("TPF_DECODER");
		LUser       user        = (LUser)session.getAttribute("TPF_USER");

		// There is no WHERE clause, so all rows are returned. Ordering by status_code, which
		// validaDatiOutcome refuses to duplicate on save, gives a listing whose order does not
		// depend on insertion.
		sql =  "SELECT status_id, status_code, status_descr, read_key, isContact, isSale " +
		       "  FROM call_status " +
		       " ORDER BY status_code";
		contesto.putLt("DATI_outcomes", SQL.selectLt(con,sql));
    }
}
