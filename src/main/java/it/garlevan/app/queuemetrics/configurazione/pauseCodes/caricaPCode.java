/*
 * Loads the pause_codes row whose id is in TPF_XPAR1 into the session context. It passes
 * KA.TABELLA_PAUSE_CODES to SQL.selectContext together with the #CAMPI# placeholder query.
 * Afterwards it calls FA.decodeDatiTecnici on the TABPAUSE_CODES group.
 */
package it.garlevan.app.queuemetrics.configurazione.pauseCodes;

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

public class caricaPCode implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext ctx, 
					  Connection conn) throws
			UserException, OptiLockException, TechException 
	{
		HttpSession s=request.getSession(); 
		LContext inputContext=(LContext)s.getAttribute("TPF_CONTESTO"); 
		LDecoder inputDecoder=(LDecoder)s.getAttribute("TPF_DECODER"); 	
		LUser user=(LUser)s.getAttribute("TPF_USER"); 


		// The id is passed through SQL.quoteString and compared as a quoted string literal.
		SQL.selectContext(
			conn,
			"SELECT #CAMPI# FROM pause_codes WHERE pcode_id='"+ SQL.quoteString(inputContext.getS("TPF_XPAR1"))+"'",
			inputContext,
			KA.TABELLA_PAUSE_CODES  );

		FA.decodeDatiTecnici(conn, inputContext, "TABPAUSE_CODES");
		
	}

}
