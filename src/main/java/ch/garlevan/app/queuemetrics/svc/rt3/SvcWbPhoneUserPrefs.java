/*
 * Reads a "phoneSettings" JSON object from the request and stores each softphone field as its own
 * per-user preference under a "wallboard.softphone." key, then replies with status OK. perform
 * parses the input once and then calls savePref for each field in turn. savePref writes through
 * the inherited conn and oU fields. A save that fails with an optimistic-lock conflict is only
 * logged, so the reply can still be OK after some keys were not written.
 */
package ch.garlevan.app.queuemetrics.svc.rt3;

import ch.garlevan.app.queuemetrics.svc.BaseJsonDoService;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3PhoneUserPrefs;

import it.garlevan.app.queuemetrics.autenticazione.preferences.PreferencePersister;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcWbPhoneUserPrefs extends BaseJsonDoService {

    static final Logger logger = LoggerFactory.getLogger(SvcWbPhoneUserPrefs.class);

    @Override
    public Logger getLogger() {
        return logger;
    }

    public static class WbPhoneUserPrefResponse extends OutputReply implements Serializable {};


    @Override
    public Object perform() throws TechException {
        Rt3PhoneUserPrefs uprefs = (Rt3PhoneUserPrefs) getJsonObject("phoneSettings", Rt3PhoneUserPrefs.class);

        // The log message names the key with a "settings." prefix, but the stored key uses
        // "wallboard.softphone.".
        logger.info("Saving key settings.connection_recovery_max_interval " + " with value " + uprefs.connection_recovery_max_interval);
        savePref("wallboard.softphone.connection_recovery_max_interval", uprefs.connection_recovery_max_interval);

        logger.info("Saving key settings.connection_recovery_min_interval " + " with value " + uprefs.connection_recovery_min_interval);
        savePref("wallboard.softphone.connection_recovery_min_interval", uprefs.connection_recovery_min_interval);

        logger.info("Saving key settings.display_name " + " with value " + uprefs.display_name);
        savePref("wallboard.softphone.display_name", uprefs.display_name);

        logger.info("Saving key settings.no_answer_timeout " + " with value " + uprefs.no_answer_timeout);
        savePref("wallboard.softphone.no_answer_timeout", uprefs.no_answer_timeout);

        // Only the log line masks the password; the real value is what gets persisted.
        logger.info("Saving key settings.password " + " with value " + "****");
        savePref("wallboard.softphone.password", uprefs.password);

        logger.info("Saving key settings.username " + " with value " + uprefs.username);
        savePref("wallboard.softphone.username", uprefs.username);

        logger.info("Saving key settings.server " + " with value " + uprefs.server);
        // Concatenating with "" turns the field into text, so a null field is stored as the text
        // "null".
        savePref("wallboard.softphone.server", uprefs.server + "");

        logger.info("Saving key settings.webSocketUrl " + " with value " + uprefs.webSocketUrl);
        savePref("wallboard.softphone.webSocketUrl", uprefs.webSocketUrl + "");

        logger.info("Saving key settings.register " + " with value " + uprefs.register);
        savePref("wallboard.softphone.register", uprefs.register + "");

        logger.info("Saving key settings.auto_answer " + " with value " + uprefs.auto_answer);
        // The flag is stored as the text "true" or "false".
        savePref("wallboard.softphone.auto_answer", Boolean.toString(uprefs.auto_answer));

        logger.info("Saving key settings.maxSessions " + " with value " + uprefs.maxSessions);
        savePref("wallboard.softphone.maxSessions", uprefs.maxSessions + "");

        logger.info("Saving key settings.ice_servers " + " with value " + uprefs.iceServers);
        // The list is flattened to one comma-separated string, e.g. ["stun1", "stun2"] becomes
        // "stun1,stun2".
        savePref("wallboard.softphone.ice_servers", String.join(",", uprefs.iceServers) + "");

        WbPhoneUserPrefResponse resp = new WbPhoneUserPrefResponse();
        resp.status = OutputReply.Status.OK;
        return resp;
    }

    /**
     * Builds a fresh persister for each key and updates that key for the current user oU over
     * conn. An OptiLockException is logged and swallowed, so the remaining keys are still saved.
     * Any other TechException propagates and stops the save sequence part-way.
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
