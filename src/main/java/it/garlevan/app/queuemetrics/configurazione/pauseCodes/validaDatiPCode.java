/*
 * Checks a pause code form before it is saved. The code and description in the TABPAUSE_CODES_
 * fields must be non-empty, and no other pause_codes row may use the same code. Each failed check
 * throws a UserException with a message for the user, which also skips the checks after it.
 */
package it.garlevan.app.queuemetrics.configurazione.pauseCodes;

import it.garlevan.tpf.SQL;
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

/**
 * Dati da validare
 */


public class validaDatiPCode implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext ctx, 
						Connection conn) throws
			UserException, OptiLockException, TechException 
	{
		HttpSession s=request.getSession(); 
		LContext inputContext=(LContext)s.getAttribute("TPF_CONTESTO"); 
		LDecoder inputDecoder=(LDecoder)s.getAttribute("TPF_DECODER"); 	
		LUser user=(LUser)s.getAttribute("TPF_USER");
		
		
		if (inputContext.getS("TABPAUSE_CODES_pcode").length()<1) 
			throw new UserException("Please enter a pause code");

		if (inputContext.getS("TABPAUSE_CODES_pcode_desc").length()<1)  
			throw new UserException("Please enter a pause code description");

		String s_agent= SQL.quoteString(inputContext.getS("TABPAUSE_CODES_pcode"));
		
		// Excluding the record's own id lets an existing entry be saved unchanged. For example,
		// editing id 4 with code LUNCH counts only rows other than 4 that use LUNCH.
		int agent_id=inputContext.getI("TABPAUSE_CODES_pcode_id"); 
		
		String query="select count(*) from pause_codes " +
				" where ( pcode='"+ s_agent + "' and pcode_id != " + agent_id +" )";
		
		// Any count above zero means another row already has this code.
		int num=U.cint(SQL.selectScalare(conn, query));
		if (num>0) throw new UserException("You cannot have two entries" +
					" with the same pause codes");

	}

}
