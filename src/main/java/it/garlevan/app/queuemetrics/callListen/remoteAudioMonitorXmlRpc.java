/*
 * Reads the request context, decoder and user from the session and returns without using them, so
 * a request routed here changes nothing and produces no output.
 */
package it.garlevan.app.queuemetrics.callListen;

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

/**
 * Handle an external XML-RPC monitoring request
 */
public class remoteAudioMonitorXmlRpc implements TpfProcessorInterface {
	
	@Override
	public void doRun( HttpServletRequest request, ServletContext cs, Connection qmDb ) throws UserException, OptiLockException, TechException {
		
		HttpSession session = request.getSession();
		LContext rCont  = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder decod  = (LDecoder) session.getAttribute("TPF_DECODER");
		// None of the three values is dereferenced, so a missing attribute just gives null here
		// without error.
		LUser miou      = (LUser) session.getAttribute("TPF_USER");
		
	}
	
}
