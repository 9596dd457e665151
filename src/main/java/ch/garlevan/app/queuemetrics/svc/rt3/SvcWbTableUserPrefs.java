/*
 * Reads a "tableUserPrefs" JSON object and, for each table sort entry, stores two per-user
 * preferences: the sort column and the ascending flag, both keyed by the table id. A reply with
 * status OK is returned once the loop finishes. Writes go through savePref using the inherited
 * conn and oU fields. Optimistic-lock conflicts are logged and skipped.
 */
package ch.garlevan.app.queuemetrics.svc.rt3;

import ch.garlevan.app.queuemetrics.svc.BaseJsonDoService;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3TableSortSettings;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3TableUserPrefs;

import it.garlevan.app.queuemetrics.autenticazione.preferences.PreferencePersister;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcWbTableUserPrefs extends BaseJsonDoService {

    static final Logger logger = LoggerFactory.getLogger(SvcWbTableUserPrefs.class);

    @Override
    public Logger getLogger() {
        return logger;
    }

    public static class WbTableUserPrefResponse extends OutputReply implements Serializable {};

    @Override
    public Object perform() throws TechException {
        Rt3TableUserPrefs utablePrefs = (Rt3TableUserPrefs) getJsonObject("tableUserPrefs", Rt3TableUserPrefs.class);

        // Each entry yields two independent writes. If two entries share a tableId, the later
        // one's values overwrite the earlier ones.
        for (Rt3TableSortSettings u : utablePrefs.sortSettings) {
            String tableId = u.tableId;
            String sortBy = u.sortBy;
            boolean asc = u.asc;

            // For example, tableId "agents" gives the keys "wallboard.tables.sortby.agents" and
            // "wallboard.tables.asc.agents".
            String sortBykey = "wallboard.tables.sortby."+tableId;
            String ascKey = "wallboard.tables.asc."+tableId;

            logger.info("Saving key " + sortBykey + "  with value " + sortBy);
            savePref(sortBykey, sortBy);

            logger.info("Saving key " + ascKey + "  with value " + asc);
            // The boolean is stored as the text "true" or "false".
            savePref(ascKey, "" + asc);
        }

        WbTableUserPrefResponse resp = new WbTableUserPrefResponse();
        resp.status = OutputReply.Status.OK;
        return resp;
    }

    /**
     * Same persistence as the phone preferences. An OptiLockException is only logged, while other
     * TechExceptions abort the remaining entries.
     */
    private void savePref(String key, String value) throws TechException {
        PreferencePersister pp = new PreferencePersister();
        try {
            pp.quickUpdateUserPreference(conn, oU, key, value);
        } catch (OptiLockException e) {
            logger.info(e.toString());
        }
    }

}
