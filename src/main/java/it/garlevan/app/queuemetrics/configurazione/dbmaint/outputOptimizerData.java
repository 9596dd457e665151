/*
 * Formats the OPTIMIZER_results table as plain UTF-8 text for direct output. Each row becomes a
 * line such as "Operation [Optimizing queue_log storage] completed in 42ms". The text is placed in
 * SYS_DIRECT_PRINT with a text/plain MIME type.
 */
package it.garlevan.app.queuemetrics.configurazione.dbmaint;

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

public class outputOptimizerData implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext ctx, Connection conn) throws UserException, OptiLockException, TechException {
		HttpSession s = request.getSession();
		LContext inputContext = (LContext) s.getAttribute("TPF_CONTESTO");
		LDecoder inputDecoder = (LDecoder) s.getAttribute("TPF_DECODER");
		LUser user = (LUser) s.getAttribute("TPF_USER");
		String results = "";
		LTable oRes = inputContext.getLt("OPTIMIZER_results");
		// With zero rows the loop is skipped and an empty body is printed.
		for ( int i = 0 ; i < oRes.numRows() ; i++) {
			results +=  "Operation [" + oRes.getS(i, 0) + "] completed in " + oRes.getS(i,1) + "ms \n";
		}
		
		inputContext.putS("SYS_DIRECT_PRINT", results);
		inputContext.putS("SYS_ENCODING", "UTF-8");
		inputContext.putS("SYS_MIME_TYPE", "text/plain");
		
	}

	
	
}
