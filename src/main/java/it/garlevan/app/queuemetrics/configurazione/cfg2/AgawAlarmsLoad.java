package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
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

/** Read the configuration information from the AGAW_ALARMS table
 * 
 */
public class AgawAlarmsLoad implements TpfProcessorInterface {

	/**
	 * Loads the alarm thresholds of one queue into the context, creating the row first if the
	 * queue has none yet.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void doRun(HttpServletRequest request, ServletContext pu_oS, Connection pu_conn) 
		throws UserException, OptiLockException, TechException {

		HttpSession session = request.getSession();		

		/* Si recuperano gli oggetti fondamentali dalla sessione */
		LContext pu_oC = (LContext)session.getAttribute("TPF_CONTESTO");
		LDecoder pu_oD = (LDecoder)session.getAttribute("TPF_DECODER");
		LUser pu_oU = (LUser)session.getAttribute("TPF_USER");
		
		// Get the "id_coda" in question
		int idCoda = pu_oC.getI("TABCODE_POSSIBILI_id_coda");
		// A zero id means no queue was selected, so nothing could be loaded or created.
		if( idCoda == 0 )
			throw new TechException("No loading from AGAW_ALARMS if id_coda =0");
		
		// How many records with this value?
		int Nrecs = U.cint(SQL.selectScalare(pu_conn, "SELECT count(*) FROM agaw_alarms WHERE queue_id = '"+idCoda+"'"));

		// Exactly one row per queue is expected. A missing row is created from the column
		// defaults, so the select below always finds one. More than one row is an inconsistency
		// and aborts the load.
		if( Nrecs == 0 ) {
			// Need to add a new record
			SQL.insertSql(pu_conn, "INSERT INTO agaw_alarms ( queue_id, #INS_COLS# ) VALUES ( '"+idCoda+"', #INS_VALS# ) " // query
					, pu_oU); // utente
		} else if( Nrecs > 1 ) {
			// Whoa! too many recs
			throw new TechException("Too many rows on table agaw_alarms for ID #"+idCoda);
		}
		
		// Read data from DB
		SQL.selectContext(pu_conn, // connessione
					"select #CAMPI# from agaw_alarms WHERE queue_id = '"+idCoda+"' " // query
					, pu_oC // contesto dove memorizzare
					, KA.TABELLA_AGAW_ALARMS // prefisso per il nome dei campi
			);

		// Decode some fields
		FA.decodeDatiTecnici(pu_conn, pu_oC, "TABAGAW_ALARMS");

	}
	
	
}
