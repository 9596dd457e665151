/*
 * Reads every pause code into an LTable and stores it in the context as DATI_pcodes. The rows are
 * ordered by the pcode column, and the columns are id, code, description, read key and billable
 * flag.
 */
package it.garlevan.app.queuemetrics.configurazione.pauseCodes;

import it.garlevan.tpf.SQL;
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

public class estraiTuttiPCodes implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext ctx, 
					  Connection conn) throws
			UserException, OptiLockException, TechException 
	{

		HttpSession s=request.getSession(); 
		LContext inputContext=(LContext)s.getAttribute("TPF_CONTESTO"); 
		LDecoder inputDecoder=(LDecoder)s.getAttribute("TPF_DECODER"); 	
		LUser user=(LUser)s.getAttribute("TPF_USER"); 
		

		// The order of the SELECT columns fixes the column positions in the LTable. Reordering
		// this list shifts the index of each field for any code that reads DATI_pcodes.
		LTable plist=SQL.selectLt(
				conn, 
				"SELECT p.pcode_id, p.pcode, p.pcode_desc, p.read_key, p.isBillable FROM pause_codes p ORDER BY p.pcode;");
		
		inputContext.putLt( 
				"DATI_pcodes", 
				plist);
		
	}

}
