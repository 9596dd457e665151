package it.garlevan.app.queuemetrics.liveData;

import ch.garlevan.app.queuemetrics.qap.containers.AgentQueue;
import ch.garlevan.app.queuemetrics.reports.filters.parser.TokenizedFilter;
import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;
import ch.garlevan.app.queuemetrics.reports.settings.LicenseSettings;
import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptAgents;
import it.garlevan.app.queuemetrics.payroll.internalDataAnalysis;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Effettua una serie di controlli sull'agente gli stati eventuali necessari a farlo entrare in fase di "pausa"
 */
public class AgentLiveChecks {
	
	
	String agentCode="";
	String extensionId="";
    
    //-- dipendenze
	Connection conn;
	HttpServletRequest request;	
	ServletContext context;
	
	//-- stati interni
	public boolean extensionInUse=false;
	public boolean agentPaused=false;
	public boolean agentLoggedOn=false;
	
	/** Impostazione delle dipendenze, da chiamare prima di qualunque altro metodo
	 * 
	 * @param conn connessione al database
	 * @param req richiesta HTTP corrente
	 * @param cont contesto della servlet
	 */
	public void setup(Connection conn, HttpServletRequest req, ServletContext cont) {
		this.conn=conn;
		this.context=cont;
		this.request=req;
	}
    
	/** imposta i dati per l'agente in questione
	 * 
	 * @param ag codice agente
	 * @param exten codice extension
	 */
	public void setupAgent(String ag,String exten) {
		// The "agent/" prefix is added here, so callers pass the bare agent code; sameAgent
		// compares against the prefixed form.
		this.agentCode="agent/"+ag;
		this.extensionId=exten;
	}
	
	public void runCalc(String[] queues) throws TechException, UserException {
		
		// Always true after setupAgent, since the prefix makes the code non-empty; before
		// setupAgent, nothing is checked.
		if (agentCode.length()>0) {
			checkAgent(computeQueuesToLoginTo(queues));
		}
				
	}

	public void runCalc(List<AgentQueue> l) throws TechException, UserException {
		String[] queues = new String[ l.size() ];
		for (int idx = 0; idx<queues.length; idx++) {
			queues[idx] = l.get(idx).nome;
		}
		runCalc(queues);
		
	}
	
	
	/** a partire dall'agente, elenca le code a cui potrebbe mettersi in pausa
	 * 
	 * @throws TechException 
	 */
	public List<String> computeQueuesToLoginTo(String[] queues) throws TechException {
		
		LTable lt = ptAgents.getAllVisibleQueuesForUser(conn, agentCode, request);
		Set<String> ll=new HashSet<String>();
		for (int i=0;i<lt.numRows();i++) {
			// colonna 3: nome della coda (puo' contenere wildcard)
			String nome=lt.getS(i, 3);
				ll.addAll(BasicSettings.espansioneWildcardNomeCoda(conn, nome, new LUser()));
		}
		
		// Explicit queues are merged with the expanded visible ones; the set drops duplicates, so
		// output order is not stable.
		ll.addAll(Arrays.asList(queues));
		return new ArrayList<String>(ll);
		
	}
	
	
	/**
	 * invoca il motore di analisi realtime per controllare gli stati dell'agente
	 * @param ll elenco delle code da controllare
	 * @throws TechException 
	 * @throws UserException 
	 */
	public void checkAgent(List<String> ll) throws TechException, UserException {

		LTable lt = runAnalysis_modern(ll);
		for (int i=0;i<lt.numRows();i++)  {
			String agent = lt.getS(i, 1);
			String ext = lt.getS(i, 3);
			// Column 6 is treated as a pause counter; any positive value means paused.
			boolean paused = lt.getI(i,6)>0;
			// An extension counts as in use only when a different agent holds it; the same agent
			// on its own extension does not.
			if (sameExtension(extensionId,ext) && !sameAgent(agentCode,agent) ) {
				extensionInUse=true;
			}
			if (sameAgent(agentCode,agent) ) {
				agentLoggedOn=true;
				if (paused) agentPaused=true; 
			}
			
		}
		
		
	}
	
	
	
	/**
	 * Not called by checkAgent, which uses runAnalysis_modern.
	 */
	private LTable runAnalysis_obsolete(List<String> ll) throws TechException, UserException {

		//-- costruzione elenco di code da includere, separate da "|"
		StringBuilder cds=new StringBuilder();
		for (String q : ll) {
			if (cds.length()>0) cds.append("|");
			cds.append(q);
		}

		internalDataAnalysis idAn=new internalDataAnalysis(conn,request,context);
		idAn.copyContextByPrefix("REALTIME_");
		idAn.copyContextByPrefix("CODA_");
		idAn.copyContextByPrefix("DATI_");
		idAn.copyContextByPrefix("SYS_");
		
		idAn.addStringValueOnContext(cds.toString(), "CODA_queuesIn");
		idAn.runRealtime();
		LTable risultato=idAn.getLtResult("REALTIME_callbackAgents");
		
		return risultato;
	}
	
	
	private LTable runAnalysis_modern(List<String> ll) throws TechException, UserException {
		
		// Reads context, decoder and user from the session; if these attributes are missing, later
		// calls get null.
		LContext ct = (LContext)request.getSession().getAttribute("TPF_CONTESTO");
		LDecoder dc = (LDecoder)request.getSession().getAttribute("TPF_DECODER");
		LUser us = (LUser)request.getSession().getAttribute("TPF_USER");
		LProperties props = FA.props(context);
			
		BasicSettings bs = null;
		LicenseSettings ls = LicenseSettings.build(ct);
		QlogParserSettings qps = QlogParserSettings.fromProps(props);
		// Agent settings are reset so the engine is restricted only by the queue set assigned
		// next.
		bs = AnalisiRealtime.createBasicSettings(ct, props, us, conn).resetAllAgentSettings();
		bs.queues = new HashSet<String>(ll);
			
		LTable risultato = AnalisiRealtime.setupAndRunRtEngine(
				ls, qps, bs, TokenizedFilter.And(), false,
				conn, dc, ct).qlogResult.getAgentsCallBack();
		
		return risultato;
	}
	
	
	
	

	private boolean sameExtension(String ext1, String ext2) {
		// An empty extension never matches, so extensionInUse stays false when no extension was
		// given.
		if (ext1.length()==0) return false;

		
		if (ext1.equalsIgnoreCase(ext2)) return true;
		
		// Also matches channel-style names, e.g. "SIP/201" or "Local/201@ctx" for extension "201";
		// the suffix and "@" checks are case-sensitive.
		if (ext2.endsWith("/"+ext1)) return true;
		if (ext2.contains("/"+ext1+"@")) return true;
		
		return false;
		
	}
	

	private boolean sameAgent(String ag1, String ag2) {
		// A blank agent code never matches anyone.
		if (ag1.trim().length()==0) return false;
		
		return ag1.trim().equalsIgnoreCase(ag2.trim());
	}
	
	
	
	
	public boolean willPauseThisLogin() {
		// True when the agent is not logged on, or is logged on and already paused; false only for
		// a logged-on, unpaused agent.
		return !agentLoggedOn || (agentLoggedOn &&  agentPaused);
	}
	
}
