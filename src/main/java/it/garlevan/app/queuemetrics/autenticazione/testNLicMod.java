/*
 * Runs a CryFeatIniter verification for the request unless the licman.overrideCry property is set
 * to true, and logs whether the check was skipped and when it completed.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.cs.CryFeatIniter;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class testNLicMod implements TpfProcessorInterface {
	
	//--------------------------------------------------------------------------
	@Override
	public void doRun(HttpServletRequest request, ServletContext servletCtx, Connection dbc) 
		throws UserException, OptiLockException, TechException {
		
		HttpSession session = request.getSession();
		
		LContext x = (LContext) session.getAttribute("TPF_CONTESTO"); 
		LDecoder k = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser u = (LUser) session.getAttribute("TPF_USER");
        
		// Any value other than 'true' (ignoring case) keeps the check on, including a missing
		// property, which defaults to 'false'.
		boolean override = FA.props(servletCtx).getS("licman.overrideCry", "false").equalsIgnoreCase("true");
		
		U.log(request,servletCtx, "Checking CryFeatIniter... Override?"+override);
		
		// 'Check Completed OK' is logged only if verify() returns normally; an exception from it
		// leaves doRun before the log line.
		if (!override) {
			CryFeatIniter cfi = new CryFeatIniter();
			cfi.verify();
			U.log(request,servletCtx, "Check Completed OK");
		}
	}
}
