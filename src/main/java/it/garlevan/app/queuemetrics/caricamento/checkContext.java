/*
 * Checks that the session holds the context, decoder and user objects. It logs each one that is
 * missing and, when a context exists, stores "1" or "0" under CHKCONTEXT_Result.
 */
package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class checkContext implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest req, ServletContext ctx,
			Connection conn) throws TechException, UserException {
		HttpSession sess=req.getSession();
		LContext oCtx=(LContext)sess.getAttribute("TPF_CONTESTO");
		LDecoder oDec=(LDecoder)sess.getAttribute("TPF_DECODER");
		LUser oUSR=(LUser)sess.getAttribute("TPF_USER");
		
		// Each missing object is logged separately, so the log shows exactly which one was absent.
		if (oCtx==null) U.log(req, ctx, "Context null");
		if (oDec==null) U.log(req, ctx, "oDec null");
		if (oUSR==null) U.log(req, ctx, "User session null");
		
		boolean result=(oCtx!=null && oDec!=null && oUSR!=null);
		// Without a context there is nowhere to write the result, so in that case only the log
		// lines record the failure.
		if (oCtx!=null) oCtx.putS("CHKCONTEXT_Result", result?"1":"0");
	}

}
