/*
 * Session processor that works only on the LContext stored under the TPF_CONTESTO session
 * attribute, passing the CODA_queuesIn prefix to eliminaPrefisso. The database connection and
 * servlet context it receives are not used.
 */
package ch.garlevan.app.queuemetrics.svc.homepage;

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
 * Removes the realtime queue selections from the session context.
 *
 */
public class CleanupRealtimeContext implements TpfProcessorInterface {

	/** logger instance */
	private final static Logger logger = LoggerFactory.getLogger(CleanupRealtimeContext.class);
	
	public void doRun(HttpServletRequest request, ServletContext application,
			Connection conn) throws UserException, OptiLockException,
			TechException {
	

		HttpSession session = request.getSession();
	    // doRun relies on an earlier step having stored the context under TPF_CONTESTO in this
	    // same session, because getSession() creates a fresh, empty session when none exists.
	    LContext contesto = (LContext)session.getAttribute("TPF_CONTESTO");
	    LDecoder decoder =  (LDecoder)session.getAttribute("TPF_DECODER" );
    	LUser lu =  (LUser) session.getAttribute ("TPF_USER");
	    
		contesto.eliminaPrefisso("CODA_queuesIn");
	}
}
