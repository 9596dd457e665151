/*
 * Records the outcome an agent picked for an interaction. processRequest sends the outcome to the
 * PBX console for the given server and unique call id. When the input carries a non-empty amoId,
 * it also registers the outcome with AssistedManualOutboundManager for the session user. Both
 * steps run inside one try, so a console failure skips the outbound registration, and any
 * exception yields an error reply built from qap_apply_outcome_error. Input is loaded by
 * setRequest from the JSON "parameters" field, or by setRequestWithoutInput then setParameters
 * when another service reuses this one.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;
import ch.garlevan.app.queuemetrics.qap.amo.AssistedManualOutboundManager;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.liveData.actions.POutcome;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAPApplyOutcome extends JsonSvcV2_InSessionSvc<QAPApplyOutcome.QAPApplyOutcomeInput> {

    private static final Logger logger = LoggerFactory.getLogger(QAPApplyOutcome.class);

    HttpServletRequest httpRequest = null;

    public String[] withSecurityKeys() {
        return new String[]{"AGENT"};
    }

    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        doLoadFromJsonParm(httpRequest, "parameters", QAPApplyOutcomeInput.class);
    }

    /**
     * Supporta il caricamento di questo servizio riutilizzando logiche di un altro
     * @param httpRequest
     * @throws TpfException
     */
    protected void setRequestWithoutInput(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        setHttpSession(httpRequest.getSession(), false);
    }

    /**
     * Supporta il caricamento di questo servizio riutilizzando logiche di un altro
     * @param input
     */
    protected void setParameters(QAPApplyOutcomeInput input) {
        setInput(input);
    }

    @Override
    public Object processRequest() throws TechException {
        QAPApplyOutcomeInput input = getInput();
        QAPApplyOutcomeResponse response = new QAPApplyOutcomeResponse();
        // This read happens before the try, so a null input throws out of processRequest here
        // rather than becoming an error reply.
        String amoId = input.amoId;

        try {
            response.setup(OutputReply.Status.OK, 0);
            // The log uses the agent name sent by the client, while the console and outbound calls
            // use the session user and connection, not this field.
            logger.info("Agent: {} is setting status '{}' for interaction {}", input.agent, input.outcome, input.uniqueId );
            getPbxConsole().callOutcome(
                    new PServer( input.server ),
                    new PUnqId(input.uniqueId),
                    new POutcome( input.outcome )
            );

            // With an empty amoId only the PBX side is updated. The outbound manager is reached
            // only after the console call has returned without throwing.
            if( Str.notEmpty( amoId )) {
                AssistedManualOutboundManager.buildWithSyslog( getUser() ).outcomeRegistered( getConnection(), getUser(), amoId, input.outcome );
            }

        } catch( Exception e) {
            String msg = QmErrorTracker.errorAsMessage(getDecoder(), "qap_apply_outcome_error", e);
            QmErrorTracker.notifyError( e, getLContext() );
            response.setup(OutputReply.Status.ERROR, 0, msg);
        }

        return response;
    }

    public static class QAPApplyOutcomeResponse extends OutputReply implements Serializable {
        public void setup( Status status, int runTimeMs, String message ) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = message;
            this.srvTime = System.currentTimeMillis();
        }
    }

    public static class QAPApplyOutcomeInput implements Serializable {
        /**
         * Empty-string defaults give the Str.notEmpty check a value to test, and that check
         * decides whether the outbound step runs.
         */
        public String agent = "";
        public String server = "";
        public String uniqueId = "";
        public String outcome = "";
        public String amoId = "";
    }

    public PBXConsole getPbxConsole() throws TechException {
        return PlatformFactory.getPbxConsole(getUser(), getProps(), getConnection(), PlatformFactory.Page.AGENT );
    }

}
