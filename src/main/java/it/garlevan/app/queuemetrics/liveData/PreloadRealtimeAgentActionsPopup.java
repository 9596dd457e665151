package it.garlevan.app.queuemetrics.liveData;

import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreloadRealtimeAgentActionsPopup implements TpfProcessorInterface {

	@SuppressWarnings("unused")
	private final static Logger logger = LoggerFactory.getLogger( PreloadRealtimeAgentActionsPopup.class );


	@Override
	public void doRun(HttpServletRequest request, ServletContext context,
			Connection conn) throws UserException, OptiLockException,
			TechException {

		HttpSession s = request.getSession();
		
		LContext ctx = (LContext) s.getAttribute("TPF_CONTESTO");
		LDecoder decoder = (LDecoder) s.getAttribute("TPF_DECODER");
		LUser user = (LUser) s.getAttribute("TPF_USER");

        // Users holding none of the agent-action keys get no popup data at all, and the context is
        // left untouched.
        if ( !user.hasKey("RT_ADDMEMBER") && !user.hasKey("RT_REMOVEMEMBER") &&
                !user.hasKey("RT_PAUSEAGENT") && !user.hasKey("RT_UNPAUSEAGENT") && !user.hasKey("RT_SENDTEXTAGENT")) {
            return;
        }

		ctx.putLt ("DATI_code_agent", getAgentQueues ( conn, user, decoder, ctx ) );
		ctx.putLt ("DATI_pstatus_possibili", FA.FilterSelectablePauseStatus(user, getPauseStatus ( conn ) ) );

		ctx.putS("POPUP_from_adminrtpage", "1");
		
		
		// Set up information for CLUSTER mode
		if ( FA.isClusterMode(ctx) ) {			
			LTable lt = FA.getClusterServerList(FA.props(context), user);
			ctx.putLt("CODA_AgentCluster_servers", lt );
			String db = ctx.getS("CODA_AgentCluster_server");
			if ( !db.isEmpty() ) {				
				ctx.putS("CODA_AgentCluster_manager", 
						FA.decodificaDaLTable(db, lt, 
								0, 2, true));
				
			}
		}
		
	}
	
	private LTable getAgentQueues( Connection conn, LUser user, LDecoder decoder, LContext ctx ) throws TechException {
		String q_agentCode = ctx.getS("POPUP_agentcode");
		String q_loggedInQueues = ctx.getS("POPUP_queuesLoggedIn");
		// Only the exact string "1" enables forcing; any other value, including empty, means
		// false.
		boolean q_forcequeues = ( ctx.getS("POPUP_forcequeues").compareTo ( "1" ) == 0 );
		// Logged-in queues arrive separated by ":" and are converted to the "|" format used by
		// getQueuesIntersection.
		String queueLogged = q_loggedInQueues.replace(":","|");
		
		// This index selects the row of the queue table that gets updated; it must be a valid row
		// index.
		int q_sel = ctx.getI("POPUP_queuesel");

		LTable ltQueues = listAgentQueues ( conn, FA.getPossibleQueueList ( conn, user ) );
		ltQueues =  updateAgentQueueInfo ( conn, ltQueues, user, q_agentCode, queueLogged, q_sel, q_forcequeues );
		
		return ltQueues;
	}
	
	private LTable listAgentQueues ( Connection conn, LTable ltQueues ) {
		LTable lt = new LTable();
		
		for ( int r=0; r<ltQueues.numRows(); r++ ) {
			String composizione = ltQueues.getS(r, 1);
			String nomecoda = ltQueues.getS(r, 0);
			String id_coda = ltQueues.getS(r, 2);
			
			// Row numbers from the source list become progressive ids, so input order is kept.
			lt.putI(r, agentLiveExtendedInfo.AGENTQUEUE_PROGID_COL, r);
			lt.putS(r, agentLiveExtendedInfo.AGENTQUEUE_NAME_COL, nomecoda );
			lt.putS(r, agentLiveExtendedInfo.AGENTQUEUE_COMPOSITION_COL, composizione );
			lt.putS(r, agentLiveExtendedInfo.AGENTQUEUE_QUEUE_ID_COL, id_coda );
		}
		
		return lt;
	}
	

	
	

    /**
     * Questo metodo permette di ottenere una stringa (separata da "|")
     * corrispondente alla lista delle code che dovrebbero essere
     * configurate per l'agente in questione.
     * <p>
     * Il suo funzionamento dipende dalla lista delle code nelle
     * quali l'agente e' effettivamente loggato, tenuto presente che
     * questo potrebbe essere un agente il cui pannello di monitoring
     * puo' solo vedere un insieme limitato di code o che forse non
     * e' completamente autorizzato a gestire tutte le code nelle
     * quali e' loggato.
     * <p>
     * Nella maggior parte dei casi, la lista che torna indietro
     * da questa funzione e' l'intersezione tra le code nelle quali
     * l'agente dovrebbe essere loggato e quelle nelle quali e'
     * effettivamente loggato.
     * @param conn
     * @param user
     * @param queuesWantedByAgent
     * @param queuesLoggedIn
     * @param forceQueues Se settato a true, vengono prese tutte le code
     *        configurate per l'agente, indipendentemente da dove l'agente
     *        sia loggato o meno
     * @param addAll Se settato a true, aggiunge alle code attese anche
     *        quelle su cui l'agente e' loggato
     * @return
     * @throws TechException
     */
	public static String getQueuesIntersection(Connection conn,
                                                LUser user,
                                                String queuesWantedByAgent,
                                                String queuesLoggedIn,
                                                boolean forceQueues,
                                                boolean addAll) throws TechException {

        String espansione = BasicSettings.espansioneWildcardNomiCodaAsString ( conn, queuesWantedByAgent, user );
        ArrayList<String> act = U.split(
                BasicSettings.espansioneWildcardNomiCodaAsString( conn, queuesLoggedIn, user ), "|" );

		ArrayList<String>  expected = U.split( espansione, "|" );
		Set<String> res = computeQueuesToLogoff(expected, act, forceQueues, addAll);
		// EFFETTIVA LISTA DELLE CODE
		return FA.join ( res, "|");
	}

    public static Set<String> computeQueuesToLogoff ( List<String> expected, List<String> act, boolean forceQueues,
                                                      boolean addAll ) {

        // Both sets ignore case, so "Q1" and "q1" count as the same queue, and duplicates
        // collapse.
        Set<String> exsetCI = makeCISet(expected);
        Set<String> actsetCI = makeCISet(act);

        if (addAll) {
            // With addAll set, the queues the agent is logged into are added first; a later
            // intersection then only removes the expected queues the agent is not logged into.
            exsetCI.addAll(actsetCI);
        }

        // Se l'agente non e' loggato a nessuna coda, viene forzato che sia loggato alle code della lista expected
        // In questo caso, exsetCI = expected
        //
        // In caso sia loggato a qualche coda, e se forceq==0, prendiamo un numero di code pari all'intersezione
        // tra la lista attesa e le code cui l'agente e' effettivamente loggato

        if ( ! act.isEmpty() ) {

            if ( ! forceQueues ) {
                // Se l'agente e' loggato a qualche coda, prendiamo solo quelle su cui e' loggato
                exsetCI.retainAll(actsetCI);
            }
        }

        return exsetCI;

    }

    /**
     * Return a copy of <code>list</code> as a TreeSet, using a case-insensitive collator
     * for ordering and comparisons
     *
     * @param list
     * @return
     */
    private static Set<String> makeCISet(Collection<String> list) {
        TreeSet<String> sortedList = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        sortedList.addAll(list);
        return sortedList;
    }

    /**
	 * Controlla nella coda selezionata della tabella se l'agente e' presente.
	 * completa la funzione di ricerca agente getQueuesIntersection()
	 * 
	 * @param conn
	 * @param ltQueues
	 * @param user
	 * @param q_agentCode
	 * @param queuesLoggedIn
	 * @param q_sel
	 * @param forceQueue
	 * @return
	 */
	private LTable updateAgentQueueInfo ( 
			Connection conn, 
			LTable ltQueues, 
			LUser user, 
			String q_agentCode, 
			String queuesLoggedIn, 
			int q_sel,
			boolean forceQueue ) throws TechException {
		
		// The queue composition of the selected row is read here and later overwritten
		// with the intersection result.
		String s  = getQueuesIntersection ( conn, user, ltQueues.getS(q_sel, agentLiveExtendedInfo.AGENTQUEUE_COMPOSITION_COL), queuesLoggedIn, forceQueue, false );
		int id_coda = ltQueues.getI( q_sel, agentLiveExtendedInfo.AGENTQUEUE_QUEUE_ID_COL );
		
		if ( !q_agentCode.isEmpty() ) {
			String w_s = "0";
			String w_s1 = "0";
			String w_s2 = "0";
			// When the id is not positive or the row is missing, all three flags stay "0".
			if ( id_coda > 0 ) {
				LTable act = SQL.selectLt (conn, 
						"SELECT agenti_membri, agenti_spilloff_1, agenti_spilloff_2 " +
								"FROM code_possibili WHERE id_coda = " + id_coda);		
				if (act.numRows() > 0 ) {
					ArrayList<String> agenti_membri = U.split ( act.getS (0,0),"|");
					ArrayList<String> agenti_spilloff1 = U.split ( act.getS (0,1),"|");
					ArrayList<String> agenti_spilloff2 = U.split ( act.getS (0,2),"|");

					w_s = checkAgentPresence(q_agentCode, agenti_membri );
					w_s1 = checkAgentPresence(q_agentCode, agenti_spilloff1 );
					w_s2 = checkAgentPresence(q_agentCode, agenti_spilloff2 );

				}
			}

			// Un valore per ciascuna coda dell'intersezione, separati da "|"
			ArrayList<String> ls = U.split(s, "|");
			ArrayList<String> l_s = new ArrayList<String>();
			ArrayList<String> l_s1 = new ArrayList<String>();
			ArrayList<String> l_s2 = new ArrayList<String>();			
			
			// The same three flags are repeated once per queue in the intersection, so each list
			// lines up with the entries in column 3.
			for ( int j=0; j<ls.size(); j++ ) {
				l_s.add(w_s);
				l_s1.add(w_s1);
				l_s2.add(w_s2);
			}

			ltQueues.putS(q_sel, agentLiveExtendedInfo.AGENTQUEUE_WORKINGON_COL, U.join(l_s,"|") );
			ltQueues.putS(q_sel, agentLiveExtendedInfo.AGENTQUEUE_SPILL1_COL, U.join(l_s1,"|") );			
			ltQueues.putS(q_sel, agentLiveExtendedInfo.AGENTQUEUE_SPILL2_COL, U.join(l_s2,"|") );						
		}

		ltQueues.putS(q_sel, agentLiveExtendedInfo.AGENTQUEUE_COMPOSITION_COL, s );
		return ltQueues;		
	}

	
	
	

 
	
	
	private LTable getPauseStatus ( Connection conn ) throws TechException {
		LTable ltOut = new LTable();
		// An empty first row with description "-" is placed before the pause codes read from the
		// database.
		ltOut.putS(0, 0, "");
		ltOut.putS(0, 1, "-");
		ltOut.putS(0, 2, "");

		ltOut.concat(
				SQL.selectLt(conn, 
						"SELECT p.pcode, p.pcode_desc, p.read_key " +  
								"  FROM pause_codes p " + 
								" ORDER BY p.pcode "		
						));
		return ltOut;
	}



	private String checkAgentPresence ( String q_agentCode, 
			ArrayList<String> agenti_coda ) {

		for ( String ac : agenti_coda ) {
			// Members may be stored with a prefix such as "Agent/"; only the text after the first
			// slash is compared, ignoring case.
			if (q_agentCode.equalsIgnoreCase( purgeSlash(ac) ) ) {
				return "1";
			}
		}

		return "0";
	}

	
	private static boolean checkQueuePresence ( 
			String queue, 
			ArrayList<String> queueNames ) {

		for ( String qe : queueNames ) {
			if ( queue.equalsIgnoreCase( qe ) )
				return true;			
		}

		return false;
	}




	
	
	/**
	 * Rimuove la parte con "Agent/" lasciando solo qualunque
	 * cosa ci sia dopo il Slash
	 * 
	 * @param agente
	 * @return
	 */
	private String purgeSlash ( String agente ) {
		int xv = agente.indexOf("/");
		if ( xv == -1 ) {
			return agente;
		} else if ( (xv + 1) > agente.length() ) {
			return agente;
		} else {
			return agente.substring( (xv + 1) );
		}
	}


}
