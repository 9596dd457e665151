/*
 * Deletes a pause code by id using a two-request confirmation. The first request stores the id
 * from TPF_XPAR1 in DATI_id_temporaneo_cancellazione and throws a UserException asking the user to
 * press Delete again. A second request with the same id, compared case-insensitively, runs the
 * DELETE, logs the SQL and clears the stored id.
 */
package it.garlevan.app.queuemetrics.configurazione.pauseCodes;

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

// cancella un pause code identificato da TPF_XPAR1

public class cancellaPCode implements TpfProcessorInterface {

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
		
		
		String idpcode=inputContext.getS("TPF_XPAR1");
		
		// A different id in between restarts the confirmation. For example, id 5 followed by id 7
		// asks again for 7 instead of deleting anything.
		if (idpcode.equalsIgnoreCase(inputContext.getS( 	
				 "DATI_id_temporaneo_cancellazione"))) {
			// andare avanti con la cancellazione e pulizia
			
			String query= "DELETE FROM pause_codes " +
				"WHERE pcode_id = '"+SQL.quoteString(idpcode) +"'";  		
			SQL.execSql(conn, query); 
			
			U.log(request, ctx, "SQL chiamato:"+ query ); 
		
			// Clearing the stored id means a third press starts the confirmation over.
			inputContext.putS(	 "DATI_id_temporaneo_cancellazione","");
		
		}else {

			// The id is stored before the exception is thrown, so it is still in the session on
			// the next request.
			inputContext.putS(	 "DATI_id_temporaneo_cancellazione",idpcode);

			throw new UserException("To delete this entry push Delete one more time");
		}
		
	}

}
