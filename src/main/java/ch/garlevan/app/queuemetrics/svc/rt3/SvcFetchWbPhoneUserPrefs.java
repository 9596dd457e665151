/*
 * Builds the session user's wallboard softphone settings from user_prefs rows.
 * fetchUserWbPhonePrefs selects the user's preferences whose names begin with "wallboard" and
 * copies each known wallboard.softphone key onto a Rt3PhoneUserPrefs field. perform then returns
 * that object with OK status, and names it does not recognise are only logged.
 */
package ch.garlevan.app.queuemetrics.svc.rt3;

import ch.garlevan.app.queuemetrics.svc.BaseJsonDoService;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3PhoneUserPrefs;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetch the current user-specific phone settings.
 */
public class SvcFetchWbPhoneUserPrefs extends BaseJsonDoService {

    static final Logger logger = LoggerFactory.getLogger(SvcRt3Blocks.class);

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Object perform() throws TechException {
        Rt3PhoneUserPrefs pref = fetchUserWbPhonePrefs();
        pref.setup(OutputReply.Status.OK, 0);
        return pref;
    }


    /**
     * This function fetches the current user/entity prefs for the wbphone
     */
    private Rt3PhoneUserPrefs fetchUserWbPhonePrefs() throws TechException {
        int user_id = oU.getNumericUserId();

        //We fetch the rt3 user preference object
        Rt3PhoneUserPrefs ptr = new Rt3PhoneUserPrefs();

        // The LIKE pattern also matches other wallboard preferences, such as the wallboard.tables
        // keys read by SvcFetchWbTableUserPrefs; those rows reach the default branch and produce a
        // warning.
        String sql = "select preference, value from user_prefs where entity_identifier = "+ SQL.qq(user_id)
                +" AND preference LIKE \"wallboard%\"";
        LTitledTable t = SQL.selectLtt(conn, sql);

        String pref = "", value = "";
        for (int i=0; i< t.numRows(); i++) {
            pref = t.getS(i, "preference");
            value = t.getS(i, "value");
            // Names must match exactly, case included. A field with no row keeps the
            // Rt3PhoneUserPrefs default, and if a name appears twice the later row wins.
            switch (pref){
                case "wallboard.softphone.server":
                    ptr.server = value;
                    break;
                case "wallboard.softphone.connection_recovery_max_interval":
                    ptr.connection_recovery_max_interval = value;
                    break;
                case "wallboard.softphone.connection_recovery_min_interval":
                    ptr.connection_recovery_min_interval = value;
                    break;
                case "wallboard.softphone.display_name":
                    ptr.display_name = value;
                    break;
                case "wallboard.softphone.no_answer_timeout":
                    ptr.no_answer_timeout = value;
                    break;
                case "wallboard.softphone.password":
                    ptr.password = value;
                    break;
                case "wallboard.softphone.username":
                    ptr.username = value;
                    break;
                case "wallboard.softphone.webSocketUrl":
                    ptr.webSocketUrl = value;
                    break;
                case "wallboard.softphone.register":
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // text, or null, gives false.
                    ptr.register = Boolean.valueOf(value);
                    break;
                case "wallboard.softphone.auto_answer":
                    ptr.auto_answer = Boolean.valueOf(value);
                    break;
                case "wallboard.softphone.maxSessions":
                    ptr.maxSessions = value;
                    break;
                case "wallboard.softphone.ice_servers":
                    // Splits on commas without trimming: "a,b" gives two entries, "a, b" keeps a
                    // leading space on the second entry, and an empty value gives one empty
                    // string.
                    List<String> l = Arrays.asList(value.split(","));
                    ptr.iceServers = new ArrayList<>();
                    ptr.iceServers.addAll(l);
                    break;
                default:
                    logger.warn("Unknown preference '{}'", pref);
                    break;
            }
        }

        return ptr;
    }
}
