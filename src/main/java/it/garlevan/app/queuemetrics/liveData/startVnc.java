/*
 * Looks up the VNC URL stored for the agent named in TPF_XPAR1, logs it, and puts it in the
 * session context as VNC_url.
 */
package it.garlevan.app.queuemetrics.liveData;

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

public class startVnc implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext application, Connection con)
			throws UserException, OptiLockException, TechException 
	{	
		HttpSession session=request.getSession();
		// The context read from session attribute TPF_CONTESTO supplies the agent name and also
		// receives the result.
		LContext ctx=(LContext)session.getAttribute("TPF_CONTESTO");
        LDecoder decoder=(LDecoder)session.getAttribute("TPF_DECODER");        
        LUser user=(LUser)session.getAttribute("TPF_USER");
		
        String sAgent=ctx.getS("TPF_XPAR1");
        // Reads the single vnc_url column from the agenti_noti row whose nome_agente equals the
        // agent name.
        String sUrl=SQL.selectScalare(con, "SELECT vnc_url FROM agenti_noti WHERE nome_agente='"+ SQL.quoteString(sAgent) +"'");
        // The URL is logged between quotes so that a blank value stays visible in the log.
        U.log(request, application, "Url Vnc per agente "+sAgent+" è '" + sUrl + "'");
               
        ctx.putS("VNC_url", sUrl);
	}

}
