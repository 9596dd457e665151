/*
 * Adds or removes a feature code on a live call through the PBX console for the agent page.
 * processRequest gets the console first and then reads the action letter from the input: "A" adds
 * and "R" removes, without regard to case. Each passes the server, the unique call id and a
 * feature built from the feature name and text. Any other action, or any failure in the console
 * call, becomes an error reply whose message is built from the decoder key qap_apply_feature_error
 * and the exception. Input is loaded by setRequest from the JSON "parameters" field, or by
 * setRequestWithoutInput then setParameters when another service reuses this one.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.liveData.actions.PCallFtr;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAPApplyFeature extends JsonSvcV2_InSessionSvc<QAPApplyFeature.QAPApplyFeatureInput> {

    private static final Logger logger = LoggerFactory.getLogger(QAPApplyFeature.class);

    HttpServletRequest httpRequest = null;

    public String[] withSecurityKeys() {
        return new String[]{""};
    }

    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        doLoadFromJsonParm(httpRequest, "parameters", QAPApplyFeatureInput.class);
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
    protected void setParameters(QAPApplyFeatureInput input) {
        setInput(input);
    }

    @Override
    public Object processRequest() throws TechException {
        QAPApplyFeatureInput input = getInput();
        QAPApplyFeatureResponse response = new QAPApplyFeatureResponse();
        // This call sits outside the try block, so a TechException from the platform factory
        // leaves processRequest instead of becoming an error reply.
        PBXConsole pbxConsole = getPbxConsole();

        try {
            // Status is set to OK first and is overwritten only if the catch runs.
            response.setup(OutputReply.Status.OK, 0);

            // compareToIgnoreCase treats "a" and "A" the same. A null input or null action throws
            // inside the try and ends as an error reply.
            if( input.action.compareToIgnoreCase("A") == 0 ) {

                // Pressione pulsante
                logger.info("Setting featureCode " + input.feature + " for call " + input.uniqueId );
                pbxConsole.addFeatureCode(
                                    new PServer( input.server ),
                                    new PUnqId( input.uniqueId ),
                                    new PCallFtr( input.feature, input.text ) );

            } else if( input.action.compareToIgnoreCase("R") == 0 ) {

                // Rimozione pulsante
                logger.info( "Removing featureCode " + input.feature + " for call " + input.uniqueId );
                pbxConsole.removeFeatureCode(
                        new PServer( input.server ),
                        new PUnqId( input.uniqueId ),
                        new PCallFtr( input.feature, input.text ) );

            } else {
                throw new TechException("Unhandled feature code action for SvcDoFeature service");
            }

        } catch( Exception e) {
            String msg = QmErrorTracker.errorAsMessage(getDecoder(), "qap_apply_feature_error", e);
            QmErrorTracker.notifyError( e, getLContext() );
            response.setup(OutputReply.Status.ERROR, 0, msg);
        }

        return response;
    }

    public static class QAPApplyFeatureResponse extends OutputReply implements Serializable {
        /**
         * This overload also records a message and stamps srvTime with the server clock in
         * milliseconds.
         */
        public void setup( Status status, int runTimeMs, String message ) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = message;
            this.srvTime = System.currentTimeMillis();
        }
    }

    public static class QAPApplyFeatureInput implements Serializable {
        /**
         * Defaults are empty strings, and an empty action matches neither A nor R, so it is
         * rejected.
         */
        public String action = "";
        public String server = "";
        public String uniqueId = "";
        public String feature = "";
        public String text = "";
    }

    public PBXConsole getPbxConsole() throws TechException {
        return PlatformFactory.getPbxConsole(getUser(), getProps(), getConnection(), PlatformFactory.Page.AGENT );
    }

}
