/*
 * Returns the current user's stored preferences as one flat JSON object that maps string keys to
 * string values, read through PreferencePersister on the session's connection. The input class is
 * empty, so the request's content has no effect on the result. On any exception the reply becomes
 * an ERROR that carries a decoded message, the error goes to the tracker, and userPreferences
 * stays null.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import it.garlevan.app.queuemetrics.autenticazione.preferences.PreferencePersister;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAPGetUserPreferences
    extends JsonSvcV2_InSessionSvc<QAPGetUserPreferences.QAPGetUserPreferencesInput>
{

  private final static Logger logger = LoggerFactory.getLogger(QAPGetUserPreferences.class);
  HttpServletRequest httpRequest = null;
  

  @Override
  public String[] withSecurityKeys() {
    return new String[] {
      ""
    };
  }

  @Override
  public void setRequest(final HttpServletRequest req) throws TpfException  {
    httpRequest = req;
    doLoadFromJsonParm(req, "parameters", QAPGetUserPreferencesInput.class);
  }

  @Override
  public Object processRequest()
    throws TechException  {
    
    QAPGetUserPreferencesInput in = getInput();
    QAPGetUserPreferencesResponse res = new QAPGetUserPreferencesResponse();
    
    try {
      // OK is set first; only the catch block replaces it.
      res.setup(OutputReply.Status.OK, 0);
      
      PreferencePersister pp = new PreferencePersister();
      LTable t = pp.loadPrefs(getConnection(), getUser());
      ObjectNode obj = new ObjectMapper().createObjectNode();
      // column 2 holds the preference key, column 3 its value
      for (int i = 0; i < t.numRows(); i++) {
          String preferenceKey = t.getS(i, 2);
          String preferenceValue = t.getS(i, 3);
          // ObjectNode.put replaces an existing field, so when two rows share a key the later row
          // wins; an empty table yields {}.
          obj.put(preferenceKey, preferenceValue);
      }
      res.userPreferences = obj;
      
    } catch ( Exception e ) {
      // The exception text is not put in the reply; the client sees only the decoded message,
      // while the tracker receives the exception.
      String message = getDecoder().k("qap_user_pref_error");
      QmErrorTracker.notifyError(e, getLContext());
      res.setup(OutputReply.Status.ERROR,0, message);
    }
    
    return res;    
    
  }

  public static class QAPGetUserPreferencesInput implements Serializable {
  }

  public static class QAPGetUserPreferencesResponse
      extends OutputReply
      implements Serializable {

    /**
     * Null until a successful load, so ERROR replies carry no preferences object.
     */
    public JsonNode userPreferences;

    public void setup(final OutputReply.Status status, final int runtime, final String msg) {
      this.status = status;
      this.runTimeMs = runtime;
      this.message = msg;
      this.srvTime = System.currentTimeMillis();
    }
  }
}
