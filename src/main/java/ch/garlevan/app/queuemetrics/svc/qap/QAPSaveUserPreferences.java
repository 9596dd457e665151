/*
 * Stores a batch of preference values for the current session user, pairing each key with the
 * value at the same index. Input is parsed from the "parameters" JSON field. processRequest checks
 * that both lists have the same size and writes each pair through PreferencePersister. Any
 * exception yields an ERROR reply with a fixed decoded message.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.autenticazione.preferences.PreferencePersister;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAPSaveUserPreferences
        extends JsonSvcV2_InSessionSvc<QAPSaveUserPreferences.QAPSaveUserPreferenceInput> {

    private static final Logger logger = LoggerFactory.getLogger(QAPSaveUserPreferences.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[]{""};
    }

    @Override
    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        doLoadFromJsonParm(httpRequest, "parameters", QAPSaveUserPreferenceInput.class);
    }


    @Override
    public Object processRequest() throws TechException {

        QAPSaveUserPreferenceInput parms = getInput();
        QAPSaveUserPreferencesResponse resp = new QAPSaveUserPreferencesResponse();

        try {

            // Lists of different lengths, such as three keys and two values, are rejected before
            // anything is written; a null list also fails here and ends in the catch below.
            if ( parms.keys.size() != parms.values.size()) {
                throw new TechException("Keys and Values must be of the same size.");
            }

            resp.setup(OutputReply.Status.OK, 0);

            PreferencePersister pp = new PreferencePersister();

            // Pairs are written in list order, one call per pair. An exception partway through
            // stops the loop, so later pairs are skipped, and the earlier ones are not undone
            // here.
            for ( int i=0; i < parms.keys.size(); i++ ) {
                pp.quickUpdateUserPreference(getConnection(), getUser(), parms.keys.get(i), parms.values.get(i));
            }

        } catch (Exception ex) {
            QmErrorTracker.notifyError(ex, getLContext());
            // The message is the decoded key alone, without details of the exception.
            String msg = getDecoder().k("qap_user_pref_error");
            resp.setup(OutputReply.Status.ERROR, 0, msg);
        }

        return resp;
    }

    // ------------------------------------------------------------------------
    public static class QAPSaveUserPreferenceInput implements Serializable {
        public List<String> keys;
        public List<String> values;
    }
    // ------------------------------------------------------------------------
    public static class QAPSaveUserPreferencesResponse extends OutputReply implements Serializable {

        public void setup(OutputReply.Status st, int runTime, String msg) {
            status = st;
            runTimeMs = runTime;
            message = msg;
            srvTime = System.currentTimeMillis();
        }
    }
}
