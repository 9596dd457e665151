/*
 * Deletes a call_status row only after a second, confirming request for the same status_id. The id
 * arrives in TPF_XPAR1. The first request stores it in DATI_id_temporaneo_cancellazione and aborts
 * with a UserException. A matching repeat then runs the DELETE.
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

public class cancellaOutcome implements TpfProcessorInterface  {				
				
	public void doRun(HttpServletRequest httpRequest, 
					  ServletContext servletContext, 
						  Connection con) throws it.garlevan.tpf.common.exceptions.UserException, OptiLockException, TechException {
		String sql;
		HttpSession session     = httpRequest.getSession();  
		LContext    contesto    = (LContext)session.getAttribute("TPF_CONTESTO");
		LDecoder    decoder     = (LDecoder)session.getAttribute("TPF_DECODER");
		LUser       user        = (LUser)session.getAttribute("TPF_USER");

		String codice = contesto.getS("TPF_XPAR1");
		// The comparison ignores case. A request for a different id goes to the else branch and
		// replaces the pending one, so pressing Delete on A, then B, then B again deletes only B.
		if (codice.equalsIgnoreCase( contesto.getS("DATI_id_temporaneo_cancellazione") )) {
			// Doppio ingresso valido. Procedi nella cancellazione e resetta il temporaneo
			sql =  "DELETE FROM call_status "
				 + "WHERE status_id = '" + SQL.quoteString(codice) + "'";
			SQL.execSql(con,sql);
			U.log(httpRequest, servletContext, "SQL chiamato:" + sql);
			// Clearing the pending id means another request for the same id starts a new
			// confirmation round.
			contesto.putS("DATI_id_temporaneo_cancellazione", "");
		} else {
			// Primo ingresso non valido. Ignora e registra la variabile temporanea
			contesto.putS("DATI_id_temporaneo_cancellazione", codice);
			// The pending id is stored before the throw, so the next request can match it.
			throw new UserException("To delete this entry push Delete one more time");
		}
    }
}
