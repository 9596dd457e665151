/*
 * Loads the one call_status row whose status_id is held in TPF_XPAR1 into the session context.
 * TPF_XPAR1 is where insUpdOutcome leaves the key after saving, so a save followed by this step
 * reloads the saved row.
 */
package it.garlevan.app.queuemetrics.configurazione.callStatus;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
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

public class caricaOutcome implements TpfProcessorInterface  {				
	
	public void doRun(HttpServletRequest httpRequest, 
					  ServletContext servletContext, 
						  Connection con) throws it.garlevan.tpf.common.exceptions.UserException, OptiLockException, TechException {
		HttpSession session     = httpRequest.getSession();  
		LContext    contesto    = (LContext)session.getAttribute("TPF_CONTESTO");
		LDecoder    decoder     = (LDecoder)session.getAttribute("TPF_DECODER");
		LUser       user        = (LUser)session.getAttribute("TPF_USER");
		String select;
		
		// #CAMPI# stays literal in the text. SQL.selectContext receives it together with
		// KA.TABELLA_CALL_STATUS and the context the row is loaded into.
		select = "SELECT #CAMPI# " +
		          "FROM call_status " +
		          "WHERE status_id='" + SQL.quoteString(contesto.getS("TPF_XPAR1")) + "'";
		SQL.selectContext(con,select,contesto, KA.TABELLA_CALL_STATUS);
		// Runs after selectContext, on the same context, with the TABCALL_STATUS prefix that the
		// validation and save steps use for their fields.
		FA.decodeDatiTecnici(con, contesto, "TABCALL_STATUS");
    }
}
