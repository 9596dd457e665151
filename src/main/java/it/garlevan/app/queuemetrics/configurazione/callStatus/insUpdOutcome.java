/*
 * Saves the call_status fields held in the context under the TABCALL_STATUS_ prefix. When U.cint
 * gives a positive value for TABCALL_STATUS_status_id, the row with that id is updated; otherwise
 * a new row is inserted. The key is then put in TPF_XPAR1 and every prefixed field is removed.
 */
package it.garlevan.app.queuemetrics.configurazione.callStatus;

import it.garlevan.app.queuemetrics.KA;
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

public class insUpdOutcome implements TpfProcessorInterface {

	public void doRun(HttpServletRequest httpRequest, 
					  ServletContext servletContext, 
						  Connection con) throws it.garlevan.tpf.common.exceptions.UserException, OptiLockException, TechException {
		String    chiave;
		HttpSession session   = httpRequest.getSession();  
		LContext    contesto   = (LContext)session.getAttribute("TPF_CONTESTO");
		LDecoder    decoder    = (LDecoder)session.getAttribute("TPF_DECODER");
		LUser       user       = (LUser)session.getAttribute("TPF_USER");

		chiave = contesto.getS("TABCALL_STATUS_status_id");
		int nChiave = U.cint(chiave);
		// The WHERE clause uses nChiave rather than the raw chiave text. It also carries the
		// #OPTILOCK# placeholder that SQL.updateContext receives.
		if (nChiave > 0) {
			// UPDATE CALL_STATUS
			SQL.updateContext( con,
						   "UPDATE call_status " +
						   "SET #VALORI# " +
						   "WHERE status_id  = '" + nChiave   + "' " +
						   " AND #OPTILOCK# ",
						   user, contesto, KA.TABELLA_CALL_STATUS  );	
		} else {
			// INSERT CALL_STATUS
			chiave = SQL.insertContext( con,
			 				"INSERT INTO call_status ( #COLONNE# ) VALUES ( #VALORI# )",
			 				user, contesto, KA.TABELLA_CALL_STATUS );
		}

		// This is set before the prefixed fields are cleared. A later step that reads TPF_XPAR1,
		// such as caricaOutcome, can therefore find the row that was just saved.
		contesto.putS( "TPF_XPAR1", chiave );
        // elimina tutti i dati temporanei
		contesto.eliminaPrefisso("TABCALL_STATUS_");
    }
}
