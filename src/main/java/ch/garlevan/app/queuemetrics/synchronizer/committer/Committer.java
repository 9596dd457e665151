/*
 * Applies a synchronizer's action set to the database in three passes: deletes, then creates, then
 * updates. Each action's non-empty result string is collected as an error under the action's
 * unique id. setup must run before commit, since every action receives the stored connection,
 * context, user, decoder, properties and servlet context. Agent actions in the delete pass first
 * receive a map of known agent names to ids. Afterwards, if propertiesUpdated is set, the cluster
 * server list and each server's manager string are saved to configuration.
 */
package ch.garlevan.app.queuemetrics.synchronizer.committer;

import ch.garlevan.app.queuemetrics.synchronizer.actions.SAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SActionSet;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SAgentAction;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Committer {
	
    Connection conn = null;
    
    LContext oC = null;
    
    SActionSet actionSet = new SActionSet();

    LUser oU = null;
	LDecoder oDec = null;
	
	LProperties props = new LProperties();
	String cfgFilePath = "";
	ServletContext context = null;
	
    /**
     * Holds the errors of the last commit; until commit runs it is the shared immutable empty map.
     */
    Map<String, String> errors = Collections.EMPTY_MAP;
    
    private static final Logger logger = LoggerFactory.getLogger(Committer.class);


    /**
     * Commits the given action set and returns the errors keyed by action id.
     * 
     * @param set
     */
    public Map<String, String> commit(SActionSet set){
        // The given set replaces any previous one, and the returned map is also kept in errors.
        this.actionSet = set;
        this.errors = commitActionList();
        return this.errors;
    }
    
    /**
     * Only stores references; commit relies on all of them, so this must be called first.
     */
    public void setup(
    		Connection conn, LContext c,
    		LUser oU, LDecoder oDec, LProperties props, String cfgFilePath,
    	    javax.servlet.ServletContext context
    		){
    	
        this.conn = conn;
        this.oC = c;
        this.oU = oU;
        this.oDec = oDec;
        this.props = props;
        this.cfgFilePath = cfgFilePath;
        this.context = context;
    }
    
    
    
    /**
     * Commits the actions consecutively, but ensuring
     * that changes of servers are persisted last
     */
    private Map<String, String> commitActionList(){
        HashMap<String, String> commitErrors = new HashMap<String, String>();
        String q = "";
        
        // Deletions run before creations and updates.
        for(SAction a : actionSet.getDeleteInstructions()){
            a.setupDbConnection(conn);
            if(true){
                q = "";
                Map<String, String> agentMap = new HashMap<String,String>();
                try {
                    // The agent map is reread for every delete action, so each one sees rows left
                    // by earlier deletions; if the query fails, the empty map is kept and the
                    // action still runs.
                    agentMap = getAgentHashMap(conn);
                } catch (TechException e1) {
                    logger.error(U.stringifyException(e1));
                }
                if(a instanceof SAgentAction){
                    ((SAgentAction)a).setupAgentMap(agentMap);
                }
            }
            String res = a.syncDb(conn, oC, oU, oDec, props, context);
            // An empty result means success; errors are keyed by the id as text, so a repeated id
            // keeps only the last message.
            if(res.length() > 0){
                commitErrors.put("" + a.getUniqueId(), res);
            }
            // Cleanup runs after every action, whether or not it reported an error.
            a.cleanUp(oC);
        }
        for(SAction a : actionSet.getCreateInstructions()){
            a.setupDbConnection(conn);
            String res = a.syncDb(conn, oC, oU, oDec, props, context);
            if(res.length() > 0){
                commitErrors.put("" + a.getUniqueId(), res);
            }
            a.cleanUp(oC);
        }
        for(SAction a : actionSet.getUpdateInstructions()){
            a.setupDbConnection(conn);
            String res = a.syncDb(conn, oC, oU, oDec, props, context);
            if(res.length() > 0){
                commitErrors.put("" + a.getUniqueId(), res);
            }
            a.cleanUp(oC);
        }
        
        // Server settings are saved only after all actions, and the flag is reset so the next
        // commit skips this unless it is set again.
        if(props.getB("propertiesUpdated",false)){
            saveToCfgProperties(conn, oC, oU, oDec, "cluster.servers", props.getS("cluster.servers"));
            saveManagerStrings(conn, oC, oU, oDec, props);
            props.putS("propertiesUpdated", "false");
        }
    
        return commitErrors;
    }

    
    private Map<String, String> getAgentHashMap(Connection conn) throws TechException{
        HashMap<String,String> result = new HashMap<String, String>();
        String q = "SELECT `id_agente`, `nome_agente` FROM agenti_noti";
        
        LTitledTable ltt = SQL.selectLtt(conn, q);
        
        for(int i=0;i<ltt.numRows();i++){
            // Maps agent name to id; if two rows share a name, the later row wins.
            result.put(ltt.getS(i, "nome_agente"), ltt.getS(i, "id_agente"));
        }
        return result;
    }


    private void saveManagerStrings(Connection conn, LContext c, LUser u,
            LDecoder dec,   LProperties props) {
        
        // The list is pipe-separated: for "a|b", the keys cluster.a.manager and cluster.b.manager
        // are read, and empty values are not saved.
        String sList[] = props.getS("cluster.servers").split("\\|");
        String toSave = "";
        for(String s : sList){
            toSave = props.getS("cluster." + s + ".manager");
            if(!toSave.equals(""))
                saveToCfgProperties(conn, c, u, dec, "cluster." + s + ".manager", toSave);
        }
    }


    private void saveToCfgProperties(Connection conn, LContext c, LUser u, LDecoder oDec, String propName, String propValue){
        // Just a small security check
        if(u.hasKey("EDIT_CFG")==false){
            logger.error("this action will not be executed because the user does not have the key EDIT_CFG. \n" + this.toString());
        }else{
            try {
                PropsCache.commitProperty(conn, propName, propValue, "Synchronizer",u);
                // The cache is reset after each write so later reads see the new value.
                PropsCache.getInstance().reset();
            } catch (TechException e) {
                logger.error("Error updating property:", e);
            }
        }
    }
}
