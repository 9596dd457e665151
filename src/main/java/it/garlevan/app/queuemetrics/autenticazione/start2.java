/*
 * Prepares the session objects through start.initOggettiContesto using the request's
 * Accept-Language header, then records where the user goes next. SYS_DESTINAZIONE is set to 'USER'
 * when the session user has a positive numeric id, and is empty otherwise.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.jdbcTester.dbUpdater;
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

public class start2 implements TpfProcessorInterface {
	
	//--------------------------------------------------------------------------
	@Override
	public void doRun(HttpServletRequest request, ServletContext servletCtx, Connection dbc) 
		throws UserException, OptiLockException, TechException {
		
		HttpSession session = request.getSession();
		
		// Must run first, because the context, decoder and user are read from the session right
		// after it.
		start.initOggettiContesto(session, servletCtx, request.getHeader("Accept-Language") );
		
		LContext x = (LContext) session.getAttribute("TPF_CONTESTO"); 
		LDecoder k = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser u = (LUser) session.getAttribute("TPF_USER");
        
    	dbUpdater.getMaximumUpdateVersion();
    	
    	// A zero or negative id gives an empty destination.
    	if (u.getNumericUserId() > 0 ) {
            x.putS("SYS_DESTINAZIONE", "USER" );
    	} else {
            x.putS("SYS_DESTINAZIONE", "" );
    	}
	}
}
