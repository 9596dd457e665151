/*
 * Runs the payroll session search. It first reduces the queue table to one row per queue code.
 * Those queues go into a queue analysis together with the location, agent group and supervisor
 * filters and the date range from the form. The resulting agent sessions are then aggregated per
 * agent, using the pause codes and the server info. The valid queues, the raw and aggregated agent
 * sessions and the server info are stored in the context, and the edit pages read
 * PAYROLL_ValidQueues back when they rerun the analysis for one agent.
 */
package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * searches all the available information
 * <p>
 *  
 *
 */
public class searchSessionDetails implements TpfProcessorInterface {
	
	public searchSessionDetails(){
	}

	public void doRun(HttpServletRequest param1, ServletContext param2, java.sql.Connection conn ) throws TechException, UserException {
		HttpSession sess = param1.getSession();
		LContext ctx = (LContext)sess.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder)sess.getAttribute("TPF_DECODER");
		LUser usr = (LUser)sess.getAttribute("TPF_USER");
		
		
		
		// retrieve valid queues, one row per distinct queue code.
		LTable validQueues = retrieveAllValidQueues(ctx.getLt( "DATI_code" ), conn, usr);
		internalDataAnalysis agx = new internalDataAnalysis( conn, param1, param2 );
		
		// magie per far scattare opportunamente il flusso...
		String queuesIn = agx.generateMacroQueueFromValidQueues(validQueues);
		agx.addStringValueOnContext(queuesIn, "CODA_queuesIn");
		agx.addStringItemOnContext("PAYROLL_idLocationFiltro", "CODA_F_idLocation");
		agx.addStringItemOnContext("PAYROLL_idAgentGroupFilter", "CODA_F_idAgentGroup");
		// The date range is the one prepared by populateSearchPage or searchQueryValidation.
		agx.addStringItemOnContext("PAYROLL_dtInizio", "CODA_dtInizio");
		agx.addStringItemOnContext("PAYROLL_dtFine", "CODA_dtFine");
		agx.addStringItemOnContext("CODA_offset_orario", "CODA_offset_orario");
		agx.addStringItemOnContext("CODA_file", "CODA_file");
		agx.addStringItemOnContext("SYS_LIC_appl",  "SYS_LIC_appl" );
        agx.addStringItemOnContext("SYS_LIC_keys",  "SYS_LIC_keys" );

		// faccio scattare un raw per il calcolo delle sessioni...
		agx.forceUseAgentRawSessions();
		// calcolo TUTTE le sessioni
		agx.forceLogonAlwaysUnpaused(); 
		// Unlike the edit pages, this search also applies the supervisor filter, given by the name
		// of its context item.
		agx.setSupervisorFilterId("PAYROLL_idSupervisorFilter");
		
		agx.addLtItemOnContext("DATI_agenti", "DATI_agenti");
		
		// ... et voila' !
		agx.runAnalysis();
		
		LTable ltOK = agx.getLtResult( "CODA_ltOK" );
		LTable ltAgenti=agx.getLtResult("CODA_ltAgenti");
        ArrayList arInfoServer = agx.getArResult( "CODA_ServerInfo" );

        payrollEngine pe = new payrollEngine(  );
        // The aggregation works on the per-agent session table rather than on CODA_ltOK, together
        // with the pause codes and the server info.
        LTable ltAgenti_aggregated = pe.aggregateSessionsByAgent(ltAgenti, ctx.getLt("DATI_pause_codes"), arInfoServer );
		ctx.putLt("PAYROLL_ValidQueues", validQueues);
		ctx.putLt("PAYROLL_AgentSessions", ltAgenti);
		ctx.putLt("PAYROLL_AgentSessions_Agg", ltAgenti_aggregated);
		ctx.putAr("PAYROLL_ServerInfo", arInfoServer);
		
		
		
	}
	
	/**
	 * Rows are deduplicated by column 1, each code being mapped to the index of its row, and a
	 * later row with the same code overwrites an earlier one: rows 0 "q1", 1 "q2" and 2 "q1" keep
	 * rows 2 and 1.
	 */
	private LTable retrieveAllValidQueues(LTable dataCode, Connection conn, LUser usr) throws TechException{
		LTable validQueues = new LTable();
		HashMap<String,String>hsValidQueues = new HashMap<String,String>();
		
		for (int i = 0; i < dataCode.numRows(); i++) {
			// The row index is stored as a string and turned back into a number with U.cint below.
			hsValidQueues.put(dataCode.getS(i,1),""+i);
		}
		
		// HashMap iteration order is unspecified, so the output rows need not follow the order of
		// DATI_code.
		Iterator itr = hsValidQueues.keySet().iterator();
		
		while (itr.hasNext()){
			String actKey = (String)itr.next();
			String actVal = hsValidQueues.get(actKey);
			validQueues.addLtRow(dataCode, U.cint(actVal));
		}
		
		return validQueues;
	}
}
