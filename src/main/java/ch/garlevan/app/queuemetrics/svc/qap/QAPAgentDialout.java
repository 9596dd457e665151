/*
 * Places an outbound call for an agent: the input names the agent's extension, the server, the
 * queue and the number to dial, and processRequest hands them to the PBX console's customDial.
 * Input comes either from the request's "parameters" field through setRequest, or from a caller
 * that uses setRequestWithoutInput and then setParameters. Any failure becomes an error reply
 * rather than an exception.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAPAgentDialout extends JsonSvcV2_InSessionSvc<QAPAgentDialout.QAPAgentDialoutInput> {

    private static final Logger logger = LoggerFactory.getLogger(QAPAgentDialout.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        String[] myKeys = { "" };
        return myKeys;
    }

    @Override
    public void setRequest(HttpServletRequest rqst) throws TpfException {
        this.httpRequest = rqst;
        this.doLoadFromJsonParm(rqst, "parameters", QAPAgentDialoutInput.class);
    }

    /**
     * Binds the request and its session without reading parameters; setParameters must follow
     * before processRequest, which reads getInput.
     */
    protected void setRequestWithoutInput(HttpServletRequest rqst) throws TpfException {
        this.httpRequest = rqst;
        setHttpSession(rqst.getSession(), false);
    }

    protected void setParameters(QAPAgentDialoutInput iput) {
        this.setInput(iput);
    }
    
    @Override
    public Object processRequest() throws TechException {
        
        QAPAgentDialoutInput iput = getInput();

        QAPAgentDialoutResponse reply = new QAPAgentDialoutResponse();

        try {
            reply.setup(OutputReply.Status.OK, 0);

            logger.info("Dialing out number {}  on campaign {}", iput.number, iput.queue);

            // Each string is wrapped in its own type, and the number to dial is passed as an
            // extension.
            getPbxConsole().customDial(new PExtension(iput.extension), new PServer(iput.server), new PQueue(iput.queue), new PExtension(iput.number));
            
        } catch (Exception ex) {
            // The error text is built by the error tracker from this key and the exception, unlike
            // the fixed message used by the sibling services.
            String strAggTime = QmErrorTracker.errorAsMessage(getDecoder(), "qap_agent_dialout_error", ex);
            QmErrorTracker.notifyError(ex, getLContext());
            reply.setup(OutputReply.Status.ERROR, 0, strAggTime);
        }
        return reply;
    }

    public static class QAPAgentDialoutResponse extends OutputReply implements Serializable {
        public void setup(OutputReply.Status status, int runTimeMs, String message) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = message;
            this.srvTime = System.currentTimeMillis();
        }
    }

    /**
     * Every field starts as an empty string.
     */
    public static class QAPAgentDialoutInput implements Serializable {
        public String extension = "";
        public String queue= "";
        public String number = "";
        public String server = "";
    }

    /**
     * Builds a new console on each call, for the agent page, from the session's user, properties
     * and connection.
     */
    public PBXConsole getPbxConsole() throws TechException {
        return PlatformFactory.getPbxConsole( getUser(), getProps(),  getConnection(), PlatformFactory.Page.AGENT);
    }

}
