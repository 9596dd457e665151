/*
 * Builds a live snapshot of calls, agents and queues by querying each configured cluster server
 * directly, for the queues that make up the queue chosen in CODA_input. The queue list is read
 * from code_possibili, wildcard-expanded and split on "|". Every server named in cluster.servers
 * that has a manager address gets its own ServerQueueStatus, which is given the whole queue list
 * and queried. If it answers, its results are merged into shared tables. The four tables are then
 * sorted and stored in the session context under MGR_REALTIME_ keys.
 */
package it.garlevan.app.queuemetrics.liveData;

import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.liveData.manager.ServerQueueStatus;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class realtimeManager implements TpfProcessorInterface {

	public realtimeManager() {
		
	}
	

	@Override
	public void doRun(HttpServletRequest request, ServletContext application, Connection c) throws UserException, OptiLockException, TechException  {

    	HttpSession session = request.getSession();
    	LContext C = (LContext) session.getAttribute("TPF_CONTESTO");
    	LDecoder dc = (LDecoder) session.getAttribute("TPF_DECODER");
    	LUser user = (LUser) session.getAttribute("TPF_USER");
    	
    	// Carica le proprietà
    	LProperties props = FA.props(application);
    	
    	// The refresh time is stored before any server is contacted, so it is set even if a later
    	// step throws.
    	C.putS("REALTIME_dataOra", U.gtDataOdierna("HH:mm:ss"));
    	
    	// Configura il server

    	boolean boRewriteLocalChannels = props.getS("default.rewriteLocalChannels", "false").equalsIgnoreCase("true");
    	boolean boRewriteLocalWithQueue = props.getS("default.rewriteLocalWithQueue", "false").equalsIgnoreCase("true");
    	
    	// Carica la coda
    	String listaCode = SQL.selectScalare(c, 
    			" SELECT composizione_coda FROM code_possibili WHERE id_coda = '"+SQL.quoteString( C.getS("CODA_input")) + "'");
    	
    	listaCode = BasicSettings.espansioneWildcardNomiCodaAsString(c, listaCode, user);
    	
    	// Splitting on "|" gives one queue name per element, and this same list is later handed to
    	// every server.
    	ArrayList code = U.split(listaCode, "|");
		// An empty list after expansion aborts the request before any server is contacted.
		if (code.size() == 0) {
			throw new UserException("The requested query contains no Asterisk queues.");
		}
    	
    	// Carica i server
    	ArrayList aServers = U.split( props.getS("cluster.servers",""), "|");
    	
    	// Contatori
    	LTable ltCodaRT = new LTable();
    	LTable ltAgentiRT = new LTable();
    	LTable ltCodeRT = new LTable();
    	LTable ltServerRT = new LTable();
    	
    	// Ciclo
    	for (int k=0; k<aServers.size(); k++) {
    		String server = (String) aServers.get(k);
    		String mgrServer = props.getS("cluster."+server+".manager", "");
    		// Servers with no cluster.<name>.manager property are skipped silently and get no row
    		// in the status table.
    		if (mgrServer.length() > 0) {
    			ServerQueueStatus srv = new ServerQueueStatus();
    			srv.setManager(mgrServer);
    			srv.setServerName(server);
    			srv.boRewriteLocalChannels = boRewriteLocalChannels;
    			srv.logVerbose = props.getB("manager.dump", false);
    			
    			// Aggiungi le code richieste
    			for (int c1 = 0; c1<code.size(); c1++) {
    				srv.addCoda( (String) code.get(c1));
    			}
    			
    			// Carica i dati
    			srv.queryStatus();
    			// computeResults and the merge run only after a successful query. A failed server
    			// adds no calls, agents or queues but still gets a KO status row.
    			if (srv.boQueryOk) {
    				// Aggrega i risultati
    				srv.computeResults();
    				ltCodaRT.concat(srv.ltCallsRt);
    				ltAgentiRT.concat(srv.ltAgents);
    				ltCodeRT.concat(srv.ltQueues);
    				
    			}
    			// Aggiungi una riga alla tabella di stato
    			int nr = ltServerRT.numRows();
    			ltServerRT.putS(nr, 0, server);
    			ltServerRT.putS(nr, 1, srv.boQueryOk ? "OK" : "KO");
    			ltServerRT.putI(nr, 2, srv.timeToRun);
    			
    		}
    		
    	}
    	
    	// Riordina i dati finali

    	ltCodaRT.sort(7, true);		// TimeWait
    	ltAgentiRT.sort(1, true);	// Nome agente
    	ltCodeRT.sort(1, true);		// Nome coda
    	
    	// Imposta variabili finali
    	
    	C.putLt("MGR_REALTIME_calls", ltCodaRT);
    	C.putLt("MGR_REALTIME_agents", ltAgentiRT);
    	C.putLt("MGR_REALTIME_queues", ltCodeRT);
    	C.putLt("MGR_REALTIME_servers", ltServerRT);
    	
	}
	
}
