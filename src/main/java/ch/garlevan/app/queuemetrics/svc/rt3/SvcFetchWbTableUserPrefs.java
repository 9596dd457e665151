/*
 * Returns the session user's sort settings for wallboard tables, read from user_prefs rows named
 * wallboard.tables.*. Each name is split into a kind and a two-part id, and rows are grouped by
 * id. Each group becomes one Rt3TableSortSettings carrying its sortby and asc values, and perform
 * returns the filled Rt3TableUserPrefs with OK status.
 */
package ch.garlevan.app.queuemetrics.svc.rt3;

import ch.garlevan.app.queuemetrics.svc.BaseJsonDoService;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3TableSortSettings;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3TableUserPrefs;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcFetchWbTableUserPrefs extends BaseJsonDoService {

    static final Logger logger = LoggerFactory.getLogger(SvcRt3Blocks.class);

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Object perform() throws TechException {
        Rt3TableUserPrefs pref = fetchUserWbTablePrefs();
        pref.setup(OutputReply.Status.OK, 0);
        return pref;
    }


    /**
     * This function fetches the current user/entity prefs for the wallboard tables
     */
    private Rt3TableUserPrefs fetchUserWbTablePrefs() throws TechException {
        int user_id = oU.getNumericUserId();

        //We fetch the rt3 user preference object
        Rt3TableUserPrefs ptr = new Rt3TableUserPrefs();

        String sql = "select preference, value from user_prefs where entity_identifier = "+ SQL.qq(user_id)
                +" AND preference LIKE \"wallboard.tables%\"";
        LTitledTable t = SQL.selectLtt(conn, sql);

        String pref = "", value = "";
        ptr.sortSettings = new ArrayList<>();

        HashMap<String, HashMap<String,String>> sortSettingsMap = new HashMap<>();
        for (int i=0; i< t.numRows(); i++) {
            pref = t.getS(i, "preference");
            value = t.getS(i, "value");
            String noPrefixPref = pref.replace("wallboard.tables.","");
            // For example, wallboard.tables.sortby.agents.main = name and
            // wallboard.tables.asc.agents.main = true are stored as inner keys sortby and asc
            // under settingId agents.main. They give one entry with sortBy name and asc true.
            String[] words = noPrefixPref.split("\\.");
            String tableName = "";
            String settingId = "";
            // Names with other than three segments after the prefix are grouped under the empty id
            // with an empty inner key.
            if (words.length== 3){
                tableName = words[0];
                settingId = words[1] + "." + words[2];
            }
            if(sortSettingsMap.containsKey(settingId)){
                sortSettingsMap.get(settingId).put(tableName,value);
            }
            else{
                HashMap<String,String> pair = new HashMap<>();
                pair.put(tableName, value);
                sortSettingsMap.put(settingId,pair);
            }

        }
        //now convert from hashmap to list of rt3sortsettings
        for(String settingId: sortSettingsMap.keySet()){
            HashMap<String,String> sortSettings = sortSettingsMap.get(settingId);
            Rt3TableSortSettings ssi = new Rt3TableSortSettings();
            ssi.tableId = settingId;
            // A group with no sortby gets null here, and a missing asc becomes false.
            ssi.sortBy = sortSettings.get("sortby");
            ssi.asc = Boolean.valueOf(sortSettings.get("asc"));
            ssi.status = OutputReply.Status.OK;
            ptr.sortSettings.add(ssi);
        }
        ptr.setup(OutputReply.Status.OK, 0);
        return ptr;
    }
}
