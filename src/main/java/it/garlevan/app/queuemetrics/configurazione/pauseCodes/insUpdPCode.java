/*
 * Saves the pause code held in the TABPAUSE_CODES_ context fields. A positive pcode_id updates
 * that row under the #OPTILOCK# condition; any other id inserts a new row and keeps the id that
 * insertContext returns. Either way the id is written to TPF_XPAR1, and eliminaPrefisso is then
 * called with the TABPAUSE_CODES_ prefix.
 */
package it.garlevan.app.queuemetrics.configurazione.pauseCodes;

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

// inserisce o aggiorna il PAUSE CODE del
// contesto in tab TABPAUSE_CODES_...
//

public class insUpdPCode implements TpfProcessorInterface {

	/* (non-Javadoc)
	 * @see it.garlevan.tpf.common.interfaces.TpfProcessorInterface#doRun(javax.servlet.http.HttpServletRequest, javax.servlet.ServletContext, java.sql.Connection)
	 */
	@Override
	public void doRun(HttpServletRequest request, ServletContext ctx, 
			Connection conn) throws
			UserException, OptiLockException, TechException 
	{
		HttpSession s=request.getSession(); 
		LContext inputContext=(LContext)s.getAttribute("TPF_CONTESTO"); 
		LDecoder inputDecoder=(LDecoder)s.getAttribute("TPF_DECODER"); 	
		LUser user=(LUser)s.getAttribute("TPF_USER"); 

		String id_pcode=inputContext.getS("TABPAUSE_CODES_pcode_id");
		// An id that converts to 0 or less takes the insert branch.
		int id=U.cint(id_pcode);

		// The update filters on the converted integer id, while id_pcode keeps the original
		// string.
		if (id>0)  {
			// update 
			SQL.updateContext(
					conn, 
					"UPDATE pause_codes SET #VALORI# "+
					"WHERE pcode_id  = '"+id + "'  AND #OPTILOCK# ",
					user,   
					inputContext, 
					KA.TABELLA_PAUSE_CODES   );
		} else {
			// caso inserimento
			id_pcode= SQL.insertContext(
					conn, 
					"INSERT INTO pause_codes ( #COLONNE# ) "+ 
					"VALUES ( #VALORI# )", 
					user,
					inputContext,
					KA.TABELLA_PAUSE_CODES );
		}
		// After an update this is the id as received. After an insert it is the value returned by
		// insertContext.
		inputContext.putS("TPF_XPAR1", id_pcode); // pass on the ID
		inputContext.eliminaPrefisso( "TABPAUSE_CODES_");
	}

}
