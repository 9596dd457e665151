/*
 * Keeps PBX actions as rows of the fb_actions table so they survive restarts, and converts between
 * rows and objects. loadWaitOps reads one server's rows still in wait status through loadFromLtt,
 * and callers read their parameters through the typed getters. Progress is reported with
 * setToSent, then setToOk or setToKo, which only rewrite status columns by id. save writes a whole
 * object, flattening queues, params and opt_params into pipe-separated strings that
 * expandParameters reads back. purgeOldStuff trims the table now and then.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs.webloader;

import ch.garlevan.app.queuemetrics.platform.Platform;

import it.garlevan.app.queuemetrics.liveData.actions.PCallFtr;
import it.garlevan.app.queuemetrics.liveData.actions.PChanVar;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.POutcome;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.SqlHelper;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Webpanel/FB communication: load PBX actions from a table 
 * persisting them between server restarts. An action gets created
 * when it is sent to the backend; its status is updated when FB replies
 * signalling success (or failure)
 */

public class StoredPbxAction {
    
    private static final Logger logger = LoggerFactory.getLogger(StoredPbxAction.class);
    
    /**
     * Mirrors the status column: save writes the constant name, and the queries and update helpers
     * use the same lowercase words, so renaming a constant stops stored rows from matching.
     */
    public enum Status {
        wait, sent, ok, ko;
    }
    
    public String id="";
    public String serverid="";
    public Platform.PbxFeature operation=null;
    public String extension="";
    public String agent="";
    /**
     * Queue names, stored joined with | in the queue column. This default and those of params and
     * opt_params are immutable empty collections, so replace them (setQueue, setParms) rather than
     * adding to them.
     */
    public List<String> queues=Collections.emptyList();
    /**
     * Parameter name to value; a HashMap, so each name holds one value and the stored pair order
     * follows the map's iteration order.
     */
    public Map<String, String> params=Collections.emptyMap();
    /**
     * Optional channel variables kept as an ordered list, so unlike params their order and
     * repeated names survive a save and reload.
     */
    public List<PChanVar> opt_params=Collections.emptyList();
    public Status status= Status.wait;
    public String result="";
    /**
     * Overwritten with the current time by save, whatever it holds.
     */
    public String sys_dt_creazione="";
    public int sys_user_creazione=-1;
    public String dt_sent="";
    public String dt_processed="";
    
    @Override
    public String toString() {
        return "StoredPbxAction{" +
                "id=" + id +
                ", serverid='" + serverid + '\'' +
                ", operation=" + operation +
                ", extension='" + extension + '\'' +
                ", agent='" + agent + '\'' +
                ", queues=" + queues +
                ", params=" + params +
                ", opt_params=" + opt_params +
                ", status=" + status +
                ", result='" + result + '\'' +
                ", sys_dt_creazione='" + sys_dt_creazione + '\'' +
                ", sys_user_creazione=" + sys_user_creazione +
                ", dt_sent='" + dt_sent + '\'' +
                ", dt_processed='" + dt_processed + '\'' +
                '}';
    }
    
    /**
     * Builds one object per row, reading columns by name. status and result are not read, so they
     * keep their defaults wait and empty, which matches loadWaitOps selecting only waiting rows.
     */
    public static List<StoredPbxAction> loadFromLtt(LTitledTable tt) {
        List<StoredPbxAction> out = new ArrayList<>();
        for (int n=0; n< tt.numRows(); n++) {
            StoredPbxAction act = new StoredPbxAction();
            act.id = tt.getS(n, "id");
            act.serverid = tt.getS(n, "serverid");
            act.operation = Platform.PbxFeature.fromFbAction(tt.getS( n, "operation"));
            act.extension = tt.getS(n, "extension");
            act.agent = tt.getS(n, "agent");
            act.queues = U.split(tt.getS(n, "queue"), "|");
            act.params = expandParametersAsHash( tt.getS( n , "params"));
            act.opt_params = expandParameters( tt.getS( n , "opt_params"));
            act.sys_user_creazione = tt.getI(n, "sys_user_creazione");
            act.sys_dt_creazione = tt.getS(n, "sys_dt_creazione");
            act.dt_sent = tt.getS(n, "dt_sent");
            act.dt_processed = tt.getS(n, "dt_processed");
            out.add( act );
        }
        
        return out;
    }
    
    /**
     * Collapses the pair list into a map; with a repeated name the later pair wins, e.g. "A|1|A|2"
     * gives A=2.
     */
    private static Map<String, String> expandParametersAsHash(String encoded) {
        final List<PChanVar> list = expandParameters(encoded);
        final Map<String, String> map = new HashMap<>();
        
        for (PChanVar p : list ) {
            map.put( p.getName(), p.getValue());
        }
        
        return map;
    }
    
    /** Takes key/value Channel Variables from expanded parameters */
    protected static List<PChanVar> expandParameters(String encoded) {
        List<PChanVar> out = new ArrayList<>();
        // Splits on a literal pipe (escaped, since split takes a regex) and pairs the items as
        // key, value, key, value. Example: "A|1|B|2" gives A=1 and B=2. Keys and values must not
        // contain |, or the pairing shifts.
        String pezzi[] = encoded.split("\\|");
        
        if (pezzi != null) {
            // odd is true when the next item is a key, and it is true again after each complete
            // pair.
            boolean odd = true;
            String key="";
            for (String s: pezzi) {
                if (odd) key=s; else out.add(new PChanVar(key, s));
                odd = !odd;
            }
            
            // Chiudo il giro
            if (!odd) {
                // An unpaired trailing key gets an empty value, so "A|1|B" yields B="". An empty
                // input splits into one empty item and so yields a single entry with empty name
                // and value.
                out.add( new PChanVar(key, "") );
            }
        }
        
        return out;
    }
    
    /**
     * Copies the map into a list so both parameter kinds share one encoder; the pair order follows
     * the map's iteration order.
     */
    private String mergeParameters( Map<String, String> params) {
        List<PChanVar> list = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet() ) {
            list.add(new PChanVar( e.getKey(), e.getValue()));
        }
        
        return mergeParameters(list);
    }
    
    /**
     * Writes name|value pairs joined by | with no trailing separator: wh counts the pairs still to
     * write, so [A=1, B=2] gives "A|1|B|2". A null list gives the empty string.
     */
    private String mergeParameters( List<PChanVar> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            int wh = list.size();
            for (PChanVar vp : list) {
                sb.append( vp.getName() );
                sb.append( "|" );
                sb.append( vp.getValue() );
                if ((--wh) !=0 ) sb.append("|");
            }
        }
        return sb.toString();
    }
    
    public void setQueue( String queue ) {
        // We actually copy it into a single-item list. Nothing less, nothing more.
        if (queue.length()>0) {
            List<String> q = new ArrayList<>();
            q.add(queue);
            this.queues = q;
        }
    }
    
    /**
     * Replaces params entirely; with duplicate names the last value read wins.
     */
    public void setParms( Collection<PChanVar> inputs) {
        Map<String, String> map = new HashMap<>();
        for (PChanVar v : inputs) {
            map.put(v.getName(), v.getValue());
        }
        
        this.params = map;
    }
    
    // Helpers to manage the most common parameters
    private void assertParametersExist(String key) {
        // Logs the whole params map before throwing, so the log shows what was present. Every
        // typed getter below calls this first, so a missing key ends in IllegalArgumentException
        // rather than a wrapped null.
        if (!this.params.containsKey(key)) {
            final String error = "Action #" + id + "/" + operation + " does not contain parameter '" + key + "'";
            logger.error( error + " in " + params.toString() );
            throw new IllegalArgumentException(error);            
        }
    }
    
    public PPause getPauseCode() {
        assertParametersExist("PAUSE");
        return new PPause(params.get("PAUSE"));
    }
    
    public PUnqId getCallId() {
        assertParametersExist("CALLID");
        return new PUnqId(params.get("CALLID"));        
    }

    public POutcome getOutcome() {
        assertParametersExist("OUTCOME");
        return new POutcome(params.get("OUTCOME"));        
    }
    
    public PCallFtr getCallFtr() {
        // Both keys must be present; the first missing one stops the call.
        assertParametersExist( "FEATCODE");
        assertParametersExist( "FEATTEXT");
        return new PCallFtr( params.get("FEATCODE"), params.get("FEATTEXT"));
    }

    public PExtension getTargetExt() {
        assertParametersExist("TARGETEXT");
        return new PExtension(params.get("TARGETEXT"));        
    }

    public String getMessage() {
        assertParametersExist("MESSAGE");
        return params.get("MESSAGE");
    }
    
    
    
    // Save operations
    
    /** Load waiting operations */
    public static List<StoredPbxAction> loadWaitOps( Connection conn, String serverid ) throws TechException {
        // Rows come back in ascending id order, so waiting actions are handled in the order they
        // were stored; serverid is quoted with SQL.qq.
        return loadFromLtt(SQL.selectLtt(conn,
                    "SELECT id, serverid, operation, extension, agent, queue, params, opt_params, sys_user_creazione, sys_dt_creazione, dt_sent, dt_processed" +
                        "    FROM `fb_actions`" +
                        "   WHERE serverid=" + SQL.qq(serverid) +
                        " AND status = 'wait'"+ 
                        " ORDER BY id ASC"));
    }
    
    /** Check for pending operations */
    public static boolean haveWaitingActions( Connection conn, String serverid ) throws TechException {
        // Counts the server's waiting rows; any count above zero gives true.
        int num = SQL.selectInt(conn,
                    "SELECT count(*)" +
                        "   FROM `fb_actions`" +
                        "   WHERE serverid=" + SQL.qq(serverid) +
                        " AND status = 'wait' ");
        return (num>0);
    }
    
    public String paramsAsString() {
        return mergeParameters(this.params);
    }
    
    public String optParamsAsString() {
        return mergeParameters(this.opt_params);
    }
    
    /**
     * An empty serverid is only logged, not rejected, so the row is still written. operation must
     * be set, as its onFbAction is read.
     */
    public String save(Connection conn) throws TechException {
        if (serverid.isEmpty()) {
            logger.error( "Saving with empty serverId: " + this.toString());
        }
        
        // status is written as the enum name and sys_dt_creazione as the current time; dt_sent and
        // dt_processed are left out and set by the status helpers.
        String sql =  new SqlHelper()
            .setTable("fb_actions")
            .addKey("id", id)
            .addField("serverid", serverid)
            .addField("operation", operation.onFbAction)
            .addField("extension", extension)
            .addField("agent", agent)
            .addField("queue", Str.join( queues, "|"))
            .addField("params", paramsAsString() )
            .addField("opt_params", optParamsAsString() )
            .addField("status", status.name())
            .addField("result", result)
            .addField("sys_dt_creazione", now() )
            .addField("sys_user_creazione", sys_user_creazione)
            .getCorrectQuery();
        SQL.execSql(conn, sql);
        
        // Returns the id this object already holds, as a string.
        return "" + id;
    }
    
    public static void purgeOldStuff( Connection conn ) throws TechException {
        // Purge old actions if we are running the dice roll
        if (U.randomInt(0, 100) == 1) {
            forcePurgeOldStuff(conn, 10);
        }
    }
    
    protected static void forcePurgeOldStuff( Connection conn, int numToKeep) throws TechException {
        // Selects only rows created before now offset by -60*60*24 (one day when counted in
        // seconds), newest first.
        final LTable lt = SQL.selectLt(conn,
                        "SELECT id" +
                        "  FROM fb_actions" +
                        "  WHERE sys_dt_creazione < " + SQL.qq( SQL.timeNowPlusOffset( -60 * 60 * 24 )) + 
                        " ORDER BY `sys_dt_creazione` DESC");

        final List<String> ids = lt.getColumnS(0);
        List<String> toRemove = null;
        // Because the list is newest first, skipping numToKeep keeps the newest of the old rows:
        // with 15 old rows and numToKeep 10, the 5 oldest are deleted. Rows newer than the cutoff
        // are never touched.
        if (lt.numRows() > numToKeep ) {
            toRemove = ids.stream().skip( numToKeep ).collect( Collectors.toList());
            logger.warn("Purging table fb_actions because it has more than {}  rows: removing {} elems", numToKeep, toRemove.size());
            SQL.execSql(conn, 
                        "DELETE FROM `fb_actions`" +
                        " WHERE " + SQL.clauseIn("id", toRemove));
        }
    }
        
    private static void updateBatch( Connection conn, List<String> ids, String fieldsAndValues) throws TechException {
        // An empty id list returns early, which also avoids building an IN clause with no values.
        if (ids.isEmpty()) return;
        String body = 
             "UPDATE `fb_actions` " +
             "       SET " + fieldsAndValues +
             "     WHERE  " + SQL.clauseIn("id", ids);
        SQL.execSql( conn, body);
    }
    
    // To be invoked when op enqueued
    public static void setToSent( Connection conn, String id, String simplenmeaning[]) throws TechException {
        // The command descriptions are joined with a dashed separator line into pbx_command, and
        // dt_sent records when the action was enqueued.
        final String payload =  Str.join(Arrays.asList(simplenmeaning), "\n--------\n");
        updateBatch(conn, Str.iListOf(id), " `status` = 'sent', " +
                        " `pbx_command` = " + SQL.qq(payload) + "," +
                        " `dt_sent` = " + SQL.qq(now()));
    }
    
    // To be invoked on ok status
    public static void setToOk(Connection conn, List<String> ids) throws TechException {
        // One statement marks every given id as ok and stamps dt_processed.
        updateBatch(conn, ids, " `status` = 'ok', " +
                        " `dt_processed` = " + SQL.qq(now()));
        
    }
        
    public static void setToOk( Connection conn, String id ) throws TechException {
        setToOk(conn, stringToList(id));
    }
    
    // To be invoked on ko status
    public static void setToKo( Connection conn, String id, String result ) throws TechException {
        // result keeps the failure text beside the ko status.
        updateBatch(conn, stringToList(id), " `status` = 'ko', " +
                        " `dt_processed` = " + SQL.qq(now()) +
                        ",  `result`  = " + SQL.qq(result));

    }
    
    private static List<String> stringToList(String a)  {
        List<String> out = new ArrayList<>();
        out.add(a);
        return out;
    }
    
    private static String now() {
        // Current time as yyyy-MM-dd HH:mm:ss text, used for every timestamp this class writes.
        return U.gtDataOdierna("yyyy-MM-dd HH:mm:ss");
    }
}
