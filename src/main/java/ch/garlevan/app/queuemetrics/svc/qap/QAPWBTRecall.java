/*
 * Schedules a dialer recall: an agent, the number to call back, a campaign and a recall time are
 * taken from the request and handed to the platform's DialerConsole as a new call. Input arrives
 * from the "parameters" JSON field, or from another service through setRequestWithoutInput
 * followed by setParameters. processRequest fills in a missing agent extension from the agent code
 * and rejects empty required fields with an ERROR reply. Otherwise it calls addCall with the
 * comment attached as a NOTE channel variable. Technical and user errors from the dialer both end
 * in an ERROR reply carrying the stringified exception.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.platform.DialerConsole;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;
import ch.garlevan.app.queuemetrics.qap.dataStructures.Case;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PCampaign;
import it.garlevan.app.queuemetrics.liveData.actions.PChanVar;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PTimestamp;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.Serializable;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 WombatRecall - Get Input parameters
 * @code agExtension
 * @code extension
 * @code comments
 * @code campaign
 */
public class QAPWBTRecall extends JsonSvcV2_InSessionSvc<QAPWBTRecall.QAPWBTRecallInput> {

    private static final Logger logger = LoggerFactory.getLogger(QAPWBTRecall.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[]{""};
    }

    @Override
    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        doLoadFromJsonParm(httpRequest, "parameters", QAPWBTRecallInput.class);
    }

    /**
     * This is used from other services so that we skip the parsing of request parameters,
     * and we use a context saved in memory.
     */
    protected void setRequestWithoutInput(HttpServletRequest hsr) throws TpfException {
        this.httpRequest = hsr;
        // Binds the existing session without reading request parameters. setParameters must follow
        // before processRequest, which reads getInput.
        setHttpSession(hsr.getSession(), false);
    }

    /**
     * Parameters are set by the other service and the service is given a context,
     * so the execution can continue as normal
     *
     * @param parms
     */
    protected void setParameters(QAPWBTRecallInput parms) {
        setInput(parms);
    }


    @Override
    public Object processRequest() throws TechException {
        QAPWBTRecallInput parms = getInput();
        QAPWBTRecallResponse resp = new QAPWBTRecallResponse();

        String agCode = parms.agCode;
        String agExtension = parms.agExtension;
        // Only an explicit null falls back, since the field otherwise starts as an empty string.
        // For example, agCode "101" with a null agExtension uses "101" for both the agent code and
        // the agent extension.
        if (agExtension == null) {
            agExtension = agCode;
        }
        String extension = parms.extension;
        String comments = parms.comments;
        String campaign = parms.campaign;
        String recallTs = parms.recallTs;

        // comments is the only optional field. An empty value in any of the other five returns an
        // ERROR reply without contacting the dialer.
        if (agCode.isEmpty() || agExtension.isEmpty() || extension.isEmpty() || campaign.isEmpty() || recallTs.isEmpty()) {
            logger.error("Dialer Recall invalid parameters received");
            resp.setup(OutputReply.Status.ERROR, 0, "Dialer Recall invalid parameters received");
            return resp;
        }

        // Debug info
        logger.info("WombatDialer Recall Ext:" + extension + " for campaign " + campaign);
        // The console is obtained outside the try, so an exception raised while getting it is not
        // turned into an ERROR reply by the handlers below.
        DialerConsole dialer = PlatformFactory.getDialerConsole(getUser(), getProps(), getConnection());

        try {
            ArrayList<PChanVar> dataFromAPI = new ArrayList<PChanVar>();
            // The free-text comment reaches the dialer as a channel variable named NOTE.
            dataFromAPI.add(new PChanVar("NOTE", comments));
            // Argument order matters here: the agent extension comes before the number to call,
            // and the server is passed blank.
            dialer.addCall(new PAgentCode(agCode), new PServer(""),
                    new PExtension(agExtension),
                    new PExtension(extension),
                    new PCampaign(campaign),
                    new PTimestamp(recallTs),dataFromAPI);

            resp.setup(OutputReply.Status.OK, 0);
        } catch (TechException te) {
            // Technical errors go to the error tracker, while user errors below are only logged.
            // Both send the exception text back as the reply message.
            QmErrorTracker.notifyError(te, getLContext());
            resp.setup(OutputReply.Status.ERROR, 0, U.stringifyException(te));
        } catch (UserException pe) {
            logger.error("User Exception", pe);
            resp.setup(OutputReply.Status.ERROR, 0, U.stringifyException(pe));
        }


        return resp;
    }
    // ------------------------------------------------------------------------
    // TO FILL WITH REQUEST PARMS
    public static class QAPWBTRecallInput implements Serializable {

        public String agCode = "";
        public String agExtension = "";
        public String extension = "";
        public String comments = "";
        public String campaign = "";
        public String recallTs = "";
    }
    // ------------------------------------------------------------------------
    // TO FILL WITH RESULTS TO BE SENT TO CLIENT
    public static class QAPWBTRecallResponse extends OutputReply implements Serializable {

        public Case c;

        public void setup(OutputReply.Status st, int runTime, String msg) {
            status = st;
            runTimeMs = runTime;
            message = msg;
            srvTime = System.currentTimeMillis();
        }
    }
}
