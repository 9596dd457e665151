/*
 * Service endpoint that links an interaction with a client, and mirrors the case-assignment
 * service in structure. Input, made of an interaction and a client id, is parsed by setRequest
 * from the JSON "parameters" field, or handed over through setParameters after
 * setRequestWithoutInput binds the session. processRequest starts from an OK reply and wraps its
 * work in a try. Any exception is turned into an error reply whose message comes from the decoder
 * key qap_assign_interaction_error plus the exception, and is reported to the error tracker
 * labelled "Assigning to Client".
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.qap.dataStructures.Interaction;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAPAssignInteractionToClient extends JsonSvcV2_InSessionSvc<QAPAssignInteractionToClient.QAPAssignInteractionToClientInput> {

    private static final Logger logger = LoggerFactory.getLogger(QAPAssignInteractionToClient.class);

    HttpServletRequest httpRequest = null;

    public String[] withSecurityKeys() {
        return new String[]{""};
    }

    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        doLoadFromJsonParm(httpRequest, "parameters", QAPAssignInteractionToClientInput.class);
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
    protected void setParameters(QAPAssignInteractionToClientInput input) {
        setInput(input);
    }

    @Override
    public Object processRequest() throws TechException {
        QAPAssignInteractionToClientInput input = getInput();
        QAPAssignInteractionToClientResponse response = new QAPAssignInteractionToClientResponse();

        try {
            // OK is set first, so only a thrown exception changes the status.
            response.setup(OutputReply.Status.OK, 0);

            // Not implemented yet: always answers with an error
            throw new IllegalArgumentException("DO ME");

        } catch( Exception e) {
            // The decoder key is shared with the case-assignment service, so only the tracker
            // label tells the two failures apart.
            String msg = QmErrorTracker.errorAsMessage(getDecoder(), "qap_assign_interaction_error", e);
            QmErrorTracker.notifyError( e, "Assigning to Client", getLContext() );
            response.setup(OutputReply.Status.ERROR, 0, msg);
        }

        return response;
    }

    public static class QAPAssignInteractionToClientResponse extends OutputReply implements Serializable {
        /**
         * This overload stores the message as well and stamps srvTime with the current server time
         * in milliseconds.
         */
        public void setup( Status status, int runTimeMs, String message ) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = message;
            this.srvTime = System.currentTimeMillis();
        }
        /** The relationship ID of interaction and client */
        int relationshipId = -1;
    }

    public static class QAPAssignInteractionToClientInput implements Serializable {
        /** Interaction to assign to client */
        public Interaction interaction;
        /** Unique ID of the Client to use */
        public int clientId;
    }

}
