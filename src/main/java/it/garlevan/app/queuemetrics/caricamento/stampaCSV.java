/*
 * A processor whose only action is to write a fixed message to the log through U.log.
 */
package it.garlevan.app.queuemetrics.caricamento;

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

public class stampaCSV implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest req, ServletContext ctx, Connection conn)
			throws UserException, OptiLockException, TechException {
		HttpSession sess=req.getSession();
		LContext oCtx=(LContext)sess.getAttribute("TPF_CONTESTO");
		LDecoder oDec=(LDecoder)sess.getAttribute("TPF_DECODER");
		LUser oUSR=(LUser)sess.getAttribute("TPF_USER");
		
		// It puts nothing into the context and returns no data, so a page built on it gets no CSV
		// output.
		U.log(req, ctx, "**** CLASSE OBSOLETA *****");
	}
}
