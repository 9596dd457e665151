/*
 * Renders two prefix tables, CODA_prefisso_ok and CODA_prefisso_ko, as CSV text. It sorts each on
 * column 0, formats it with FA.stampaCSVdati using the pattern "NNNN", and stores the text under a
 * matching CSV_ context key.
 */
package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class stampaCSVAreaAnalysis implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest req, ServletContext ctx, Connection conn)
			throws UserException, OptiLockException, TechException {
		HttpSession sess=req.getSession();
		LContext oCtx=(LContext)sess.getAttribute("TPF_CONTESTO");
		LDecoder oDec=(LDecoder)sess.getAttribute("TPF_DECODER");
		LUser oUSR=(LUser)sess.getAttribute("TPF_USER");
		
		LTable lt=oCtx.getLt("CODA_prefisso_ok");
		// The sort is applied to the table object taken from the context before rendering, so the
		// CSV rows follow column 0.
		lt.sort(0, true);
		oCtx.putS("CSV_dati_area_analisi_ok", FA.stampaCSVdati(lt, "NNNN"));
		
		// The same variable is reused for the second table, so the OK table must be fully rendered
		// before this line.
		lt=oCtx.getLt("CODA_prefisso_ko");
		lt.sort(0, true);
		oCtx.putS("CSV_dati_area_analisi_ko", FA.stampaCSVdati(lt, "NNNN"));
	}

}
