/*
 * Answers an agent's polling request with that agent's current state, and sends the full state
 * only when it has changed since the last push. processRequest builds an AgentStateTracker from
 * the session context and loads agent data over the session connection. It then builds a full
 * state and checks it with agentStateUpdated. On change the state is saved and then decorated with
 * PBX console data; otherwise a bare AgentState flagged as not updated is returned. Either way the
 * reply carries the server time in seconds. setRequest must run before processRequest, because it
 * parses the JSON "parameters" field that getInput later returns.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.LicenseException;
import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;
import ch.garlevan.app.queuemetrics.qap.AgentStateTracker;
import ch.garlevan.app.queuemetrics.qap.containers.ActivePollingReq;
import ch.garlevan.app.queuemetrics.qap.containers.AgentState;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAPAgentState extends JsonSvcV2_InSessionSvc<ActivePollingReq> {
    private static final Logger logger = LoggerFactory.getLogger(QAPAgentState.class);

    HttpServletRequest httpRequest = null;
    /**
     * QAPAmoReservable returns this same array from its own withSecurityKeys, so changing it
     * affects both services.
     */
    static final String[] SECURITY_KEYS_QAP = {"AGENT"};

    @Override
    public String[] withSecurityKeys() {
        return SECURITY_KEYS_QAP;
    }

    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        doLoadFromJsonParm(httpRequest, "parameters", ActivePollingReq.class);
    }

    @Override
    public Object processRequest() throws TechException {
        ActivePollingReq req = getInput();
        QAPAgentStateResponse response = new QAPAgentStateResponse();
        response.setup(OutputReply.Status.OK, 0);
        AgentState agSt = null;
        // t1 is the start mark, and t2 to t5 are cumulative elapsed times from it. The log lines
        // print their differences as per-phase costs: for example t2=5, t3=20 and t4=30 log init
        // 5, result 15 and undec 10.
        long t1 = System.currentTimeMillis();
        try {
            AgentStateTracker ast = AgentStateTracker.build(getLContext(),
                    getProps(),
                    getUser(), getDecoder());

            long t2 = System.currentTimeMillis() - t1;

            ast.loadAgentData(getConnection(), "?", false);

            long t3 = System.currentTimeMillis() - t1;

            agSt = ast.createFullResponseForAgentState();

            long t4 = System.currentTimeMillis() - t1;

            // The state is saved in the context before decoration, and the object returned by
            // decorateAgentState is what goes into the response.
            if (ast.agentStateUpdated(agSt)) {
                // Update must be pushed
                ast.saveAgentStateInContext(agSt);
                response.agentState = ast.decorateAgentState(agSt, getConnection(), getPbxConsole());
                long t5 = System.currentTimeMillis() - t1;
                logger.warn("Pushing new agent state to {} - init {} result {}  undec {} dec {}", getUser().getLogin(), t2, t3 - t2, t4 - t3, t5 - t4);
            } else {
                // Update was skipped because client already has the info
                agSt = new AgentState();
                agSt.stateUpdated = false;
                logger.info("Skipping agent state  {} - init {} result {}  undec {} ", getUser().getLogin(), t2, t3 - t2, t4 - t3);
                response.agentState = agSt;
            }

            long currTst = System.currentTimeMillis();

            // Impostiamo il timestamp corrente sull'oggetto di risposta
            response.agentState.currentServerTst = (int) (currTst / 1000);

        } catch (LicenseException e) {
            // We have a license problem
            String msg = getDecoder().k("qap_agent_license_error");
            response.setup(OutputReply.Status.ERROR, 0, msg);

        } catch (Exception e) {
            String msg = getDecoder().k("qap_agent_status_error");
            response.setup(OutputReply.Status.ERROR, 0, msg);
            QmErrorTracker.notifyError(e, "Crashed computing agent state " + req, getLContext());
        }

        return response;
    }

    public static class QAPAgentStateResponse extends OutputReply implements Serializable {
        public AgentState agentState;

        public void setup(Status status, int runTimeMs, String message) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = message;
            this.srvTime = System.currentTimeMillis();
        }
    }

    public PBXConsole getPbxConsole() throws TechException {
        return PlatformFactory.getPbxConsole(getUser(), getProps(), getConnection(), PlatformFactory.Page.AGENT);
    }

}
