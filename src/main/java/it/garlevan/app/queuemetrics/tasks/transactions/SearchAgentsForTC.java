package it.garlevan.app.queuemetrics.tasks.transactions;

import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.tasks.CBTPersister;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This transaction scans either the DATI_agenti or DATI_code and gets the agents matching
 * the tasks for the search.
 * In case of agents, it picks also by group and by call center.
 */
public class SearchAgentsForTC implements TpfProcessorInterface {
    private LUser user = null;    
    /**
     * A set, so an agent found in several lists or queues appears only once.
     */
    private final Set<String> agentList = new HashSet<>();

    
    @Override
    public void doRun(HttpServletRequest request, ServletContext sc, Connection conn) throws UserException, OptiLockException, TechException {
        HttpSession ses         = request.getSession();
        LContext cont           = (LContext)ses.getAttribute("TPF_CONTESTO");
        LDecoder decoder        = (LDecoder)ses.getAttribute("TPF_DECODER");
        user                    = (LUser)ses.getAttribute("TPF_USER");
        
        LTable dati_code        = cont.getLt("DATI_code");
        LTable dati_agenti      = cont.getLt("DATI_agenti");
        
        // find search parameters
        String agente           = cont.getS("TASKS_SEARCH_AGENT");
        String coda             = cont.getS("TASKS_SEARCH_QUEUE");
        boolean exp_queue       = (cont.getS("TASKS_SEARCH_EXPANDEDQUEUES").compareTo("1") == 0);
        String cc               = cont.getS("TASKS_SEARCH_IDLOCATION");
        String gruppo           = cont.getS("TASKS_SEARCH_AGENTGROUP");
        
        /** SECTION: fetch all the agents matching the filters */
        if (!agente.isEmpty()) {
            // this single agent is valid. 
            // We still need to filter it out by CC and group.
            addAgent(agente);
        }   else
        if (!coda.isEmpty()) {
            extractAgentsForQueueId(conn, coda, dati_code, exp_queue);
        }
        
        /** SECTION: filter by idLocation and agent group */
        filterByLocationId(conn,cc);
        filterByAgentGroupId(dati_agenti, gruppo);
        
        /** SECTION: generate output */
        cont.putLt("TASKS_TC_SEARCH_RESULT", generateResults());
        
        // The list of selectable CBTs is also published, so the page can offer them next to the
        // agents found.
        LTable souls = CBTPersister.getSelectableCBTs(conn, user, true);
        cont.putLt("DATI_CBTList_selectable", souls);
    }

    
    /**
     * Add a list of agents to the list
     */
    private boolean addAgents (String agList) {
        // An empty list adds nothing and returns false. Empty items between "|" are dropped by
        // addAgent.
        if (!agList.isEmpty()) {
            String []u = agList.split("\\|");
            for (String u1: u) addAgent(u1);
            return true;
        } else 
            return false;
    }

    
    /**
     * add a single agent to the list
     */
    private boolean addAgent (String agent) {
        if (!agent.isEmpty()) {
            agentList.add(agent);
            return true;
        } else return false;
    }
        
    
    /**
     * Given a list of allowed agents, remove from the list any agent which does not appear in the
     * list.
     * @param allowedAgents
     */
    private void filterAgents(List<String> allowedAgents) {
        // Removal is done in a second pass because removing from agentList while iterating it
        // throws ConcurrentModificationException.
        List<String> ne = new ArrayList<>();
        Set<String> all = new HashSet<>(allowedAgents);
        for (String currentAgent : agentList) {
            if (!all.contains(currentAgent)) ne.add(currentAgent);
        }
        for (String toRemove : ne) {
            if (agentList.contains(toRemove)) agentList.remove(toRemove);
        }        
    }
    
    
    /**
     * Generate the LTable with the results of the search
     */
    private LTable generateResults() {
        LTable t = new LTable();
        int k=0;
        for (String s: agentList) {
            // One row per agent in column 0, with rows numbered from 0.
            t.putS(k++, 0, s);
        }
        return t;
    }
    

    /**
     * Generate the agent list by looking for agents for specified queueId, and 
     * also translating the queue name
     * @throws TechException 
     */
    private void extractAgentsForQueueId(Connection conn, String coda, LTable dati_code, boolean exp_queue) throws TechException {
        // Wildcard expansion is tried only when the exact queue adds no agents and expansion is
        // enabled.
        if (!extractAgentsForQueueId(conn, coda) && exp_queue) {
            // The queue id is turned into its name through DATI_code (column 2 to column 1), and
            // the name is expanded to matching queue ids.
            String codaEname = FA.decodificaDaLTable(coda, dati_code, 2, 1, false);
            List<String> tex = getQueuesIds(conn, codaEname, dati_code);
            for (String coda2: tex) {
                if (!coda2.isEmpty()) {
                    extractAgentsForQueueId(conn, coda2);
                }
            } 
        }     
    }
    

    /**
     * given a wildcard, get a list of queueIds (from the DATI_code ltable)
     * @param wildcarded
     */
    private List<String> getQueuesIds(Connection conn, String wildcarded, LTable qt) throws TechException {
        List<String> retval = new ArrayList<>();
        // The expansion returns queue names joined by "|". Names are matched to DATI_code column 1
        // ignoring case, and every matching row adds its column-2 id.
        String qname = BasicSettings.espansioneWildcardNomiCodaAsString(conn, wildcarded, user);
        String []q = qname.split("\\|");
        for (String qn: q) {
            for (int i=0; i<qt.numRows(); i++) {
                if (qn.compareToIgnoreCase(qt.getS(i, 1))==0) {
                    retval.add(qt.getS(i, 2));
                }
            }
        }       
        return retval;
    }    
    
    
    /**
     * Given a queueId, scans the code_possibili table and collects 
     * all the user ids in scope.
     * @throws TechException 
     */
    private boolean extractAgentsForQueueId(Connection conn, String coda) throws TechException {
        // Agent lists are lowercased so that codes from different queues collapse to one set
        // entry.
        String q = "SELECT LCASE(agenti_membri), LCASE(agenti_spilloff_1), LCASE(agenti_spilloff_2), nome_coda from code_possibili WHERE id_coda = '"+SQL.quoteString(coda)+"'";
        LTable a = SQL.selectLt(conn, q);
        // Only the first matching row is used.
        if (a.numRows()>0) {
            String am = a.getS(0,0);
            String a1 = a.getS(0,1);
            String a2 = a.getS(0,2);
            // The non-short-circuit | makes all three lists get added. The result is true if any
            // of them was non-empty.
            return addAgents(am) | addAgents(a1) | addAgents(a2);
        } else return false;
    }

    
    /**
     * Filter the list of agents by the specified call center id.
     */
    private void filterByLocationId(Connection conn, String cc) throws TechException {
        if (cc.isEmpty() || U.cint(cc)==0) return;
        // Agents missing from the location's list are removed from the result.
        List<String> allowedAgents = BasicSettings.caricaAgentiPerLocation(conn, U.cint(cc));
        filterAgents(allowedAgents);
    }
    
    
    /**
     * filter list of agents by groups
     * @param dati_agenti
     * @param gruppo
     */
    private void filterByAgentGroupId(LTable dati_agenti, String gruppo) {
        if (gruppo.isEmpty() || U.cint(gruppo)==0) return;
        List<String> alli = FA.getAgentsByAgentGroupId(dati_agenti, U.cint(gruppo));
        filterAgents(alli);
    }

}
