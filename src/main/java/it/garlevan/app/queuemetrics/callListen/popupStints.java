/*
 * Rejects every request: after reading the context, decoder and user from the session, it throws a
 * TechException, so nothing is displayed.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays popup information about the agent's stints
 */
public class popupStints implements TpfProcessorInterface {
	
	/**
	 * Logger for this class; doRun writes nothing to it.
	 */
	private static final Logger logger = LoggerFactory.getLogger(popupStints.class);
	
	@Override
	public void doRun( HttpServletRequest request, ServletContext cs, Connection qmDb ) throws UserException, OptiLockException, TechException {
		
		HttpSession session = request.getSession();
		LContext rCont  = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder decod  = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser miou      = (LUser) session.getAttribute("TPF_USER");
	
		// Thrown on every call, so any request routed here ends in a technical error whatever the
		// session holds.
		throw new TechException("Class disabled");
	
	}
}
