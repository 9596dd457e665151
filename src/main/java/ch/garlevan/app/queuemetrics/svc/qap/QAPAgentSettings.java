/*
 * Fetches the session's agent settings by running SvcAgentSettings in-process and parsing what it
 * leaves behind. That service writes its output into the context under SYS_DIRECT_PRINT.
 * processRequest reads that text, calls eliminaPrefisso on the same key, and parses the text into
 * AgentSettings for the reply. The input type carries no fields.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.qap.containers.AgentSettings;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.transaction.servlets.ClassRunnerLite;

import java.io.Serializable;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAPAgentSettings extends JsonSvcV2_InSessionSvc<QAPAgentSettings.QAPAgentSettingsInput> {

    private static final Logger logger = LoggerFactory.getLogger(QAPAgentSettings.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        String[] myKeys = { "" };
        return myKeys;
    }

    @Override
    public void setRequest(HttpServletRequest rqst) throws TpfException {
        this.httpRequest = rqst;
        this.doLoadFromJsonParm(rqst, "parameters", QAPAgentSettingsInput.class);
    }
    
    @Override
    public Object processRequest() throws TechException {
        
        QAPAgentSettingsInput iput = getInput();

        QAPAgentSettingsResponse reply = new QAPAgentSettingsResponse();

        try {
            reply.setup(OutputReply.Status.OK, 0);

            // The runner gets this service's request, servlet context and connection, so
            // SvcAgentSettings works within the same session and context.
            ClassRunnerLite clrun = new ClassRunnerLite();
            clrun.init(this.httpRequest, getServletContext(), getConnection());
            clrun.runClasses( Arrays.asList( new Class<?>[] {
                SvcAgentSettings.class
            }));

            LContext context = getLContext();
            // The value must be read before eliminaPrefisso is called with the same key.
            String outcome = context.getS("SYS_DIRECT_PRINT");
            context.eliminaPrefisso("SYS_DIRECT_PRINT");

            ObjectMapper om = new ObjectMapper();
            // Unknown properties are ignored, so extra fields in the output do not fail the parse.
            om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            AgentSettings s = om.readValue( outcome, AgentSettings.class );
            reply.agentSettings = s;
        } catch (Exception ex) {
            String strAggTime = getDecoder().k("qap_agent_settings_error");
            QmErrorTracker.notifyError(ex, getLContext());
            reply.setup(OutputReply.Status.ERROR, 0, strAggTime);
        }
        return reply;
    }

    public static class QAPAgentSettingsResponse extends OutputReply implements Serializable {

        public AgentSettings agentSettings = new AgentSettings();

        public void setup(OutputReply.Status status, int runTimeMs, String message) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = message;
            this.srvTime = System.currentTimeMillis();
        }
    }

    /**
     * Has no fields, although setRequest still loads it from the "parameters" field.
     */
    public static class QAPAgentSettingsInput implements Serializable {
    }
}
