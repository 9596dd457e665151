/*
 * Runs one PBX action for the session from a JSON command in the request's "parameters" field, and
 * replies with the resulting action vector or an error message. setRequest must run first, since
 * it stores the request, reads the real-time settings that steer the login checks, and loads the
 * input. processRequest maps the command onto a QmPbxActionVector and swaps join or remove for
 * agent login or logout when the PBX console offers login but not member adds. Before a login-type
 * action it checks the extension, then sends the action and may follow it with a pause using the
 * configured login pause code.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3PBXCommand;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.liveData.AgentLiveChecks;
import it.garlevan.app.queuemetrics.xmlrpc.json.QmPbxActionVector;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmPbxActionsService;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Perform an action on the platform. Performs a pbxAction, and turns a
 * join/remove into an agent log on/off when the PBX only supports those.
 */
public class PlatformAction extends JsonSvcV2_InSessionSvc<Rt3PBXCommand> {

    private static final Logger logger = LoggerFactory.getLogger(PlatformAction.class);
    HttpServletRequest httpRequest = null;

    /**
     * These four settings are read from the properties in setRequest and keep these defaults until
     * then.
     */
    boolean hotdeskEnabled = false;
    boolean assertExtensionNotInUse = false;
    boolean agentsPausedOnLogin = false;
    String pauseCodeOnLogin = "";

    @Override
    public String[] withSecurityKeys() {
        String[] myKeys = { "" };
        return myKeys;
    }

    @Override
    public void setRequest(HttpServletRequest rqst) throws TpfException {
        this.httpRequest = rqst;
        LProperties props = getProps();
        hotdeskEnabled = Props.isHotdesking( props );
        assertExtensionNotInUse = props.getB("realtime.assertExtensionNotInUse", false);
        agentsPausedOnLogin = props.getB("realtime.agentPausedOnLogin", false);
        pauseCodeOnLogin = props.getS("realtime.autopauseCodeLogin", "");
        this.doLoadFromJsonParm(rqst, "parameters", Rt3PBXCommand.class);
    }

    /**
     * Runs the live calculation only when hotdesking with the extension check is on, or when
     * agents are paused on login, and only with at least one queue. Otherwise it returns the check
     * in the state a new AgentLiveChecks starts with. A UserException is rethrown as a
     * TechException that keeps only its message.
     */
    private AgentLiveChecks checkIfAgentLoggedInOrPaused(String agentCode, String extension, String[] queues) throws TechException {

        AgentLiveChecks check = new AgentLiveChecks();

        try {
            if ((hotdeskEnabled && assertExtensionNotInUse) || agentsPausedOnLogin) {
                if (queues.length > 0) {
                    check.setup( getConnection(), httpRequest, getServletContext() );
                    check.setupAgent(agentCode, extension);
                    check.runCalc( queues );
                }
            }
        } catch (UserException e) {
            throw new TechException(e.getMessage( ));            
        }
        return check;
    }

    @Override
    public Object processRequest() throws TechException {
        Rt3PBXCommand iput = getInput();

        PlatformActionResponse reply = new PlatformActionResponse();

        try {
            // The reply starts as OK; only the error branches below overwrite it.
            reply.setup(OutputReply.Status.OK, 0);

            QmPbxActionsService pbxActionService = new QmPbxActionsService();
            LProperties props = FA.props(getServletContext());
            pbxActionService.init( getConnection(), props, httpRequest, getServletContext());

            QmPbxActionVector parm = new QmPbxActionVector();
            parm.setAgent(iput.agentCode);
            parm.setServer(iput.server);
            parm.setExtension(iput.agentExtension);
            parm.setPause(iput.pause);
            parm.setCallid(iput.call);
            parm.setTargetext(iput.localExtension);
            parm.setSpyMode(PBXConsole.SpyMode.getSpyModeFromString(iput.monitorMode));
            parm.setOptValues(iput.optValues);

            // Splits on "|" and drops duplicates, keeping first-seen order. Example: "100|200|100"
            // gives [100, 200], and a blank string gives no queues. A null queue or action throws
            // inside the try and ends in the generic error reply.
            List<String> queueList = iput.queue.isBlank() ? Collections.emptyList() : Arrays.stream( iput.queue.split("\\|")).distinct().collect(Collectors.toList());

            parm.setQueues(queueList);

            String action = iput.action;
            String[] queues = parm.getQueues().toArray(new String[0]);

            // The same feature test runs for join and remove, and each call builds its own
            // console.
            if (action.equalsIgnoreCase("join") && isActuallyALogon(getConnection(), getUser(), getProps())) {
                action = Platform.PbxFeature.AGENTLOGIN.onFbAction;
            }

            if (action.equalsIgnoreCase("remove") && isActuallyALogon(getConnection(), getUser(), getProps())) {
                action = Platform.PbxFeature.AGENTLOGOUT.onFbAction;
            }

            AgentLiveChecks check = new AgentLiveChecks();

            // Compared after the rewrite above, so a join turned into an agent login also counts
            // as a login.
            boolean afterLogin = action.equalsIgnoreCase(Platform.PbxFeature.AGENTLOGIN.onFbAction)
                    || action.equalsIgnoreCase(Platform.PbxFeature.ADDMEMBER.onFbAction);

            if (afterLogin) {
                check = checkIfAgentLoggedInOrPaused(parm.getAgent(), parm.getExtension(), queues);

                // Returns before anything is sent to the PBX, with the decoded extension-in-use
                // message.
                if (assertExtensionNotInUse && check.extensionInUse) {
                    String msg = getDecoder().k("art_extInUse");
                    reply.setup(OutputReply.Status.ERROR, 0, msg);
                    return reply;
                }
            }

            // Set only after the rewrite and the checks, so the vector carries the final action.
            parm.setAction(action);

            logger.warn("Performing " + parm.toString());
            QmPbxActionVector result = pbxActionService.process(parm);
            logger.warn("Response: " + result.toString());
            reply.actionVector = result;

            // The pause reuses the same vector, so only the action and the pause code change. Its
            // result is logged but not put in the reply, and if it throws, the reply becomes an
            // error even though the main action was already sent.
            if ( afterLogin && agentsPausedOnLogin && check.willPauseThisLogin()) {
                if ( queues.length > 0 ) {
                    parm.setAction(Platform.PbxFeature.PAUSE.onFbAction);
                    parm.setPause(pauseCodeOnLogin);
                    logger.warn("Performing " + parm.toString());
                    QmPbxActionVector pauseResult = pbxActionService.process(parm);
                    logger.warn("Response: " + pauseResult.toString());
                }
            }
        } catch (Exception ex) {
            String strAggTime = getDecoder().k("qap_platform_action_error");
            QmErrorTracker.notifyError(ex, getLContext());
            reply.setup(OutputReply.Status.ERROR, 0, strAggTime);
        }

        return reply;
    }

    /**
     * True only when the console has agent login enabled but member adds disabled, which is when
     * join and remove are turned into login and logout.
     */
    private static boolean isActuallyALogon(Connection con, LUser user, LProperties props) throws TechException {

        PBXConsole pbxConsole = PlatformFactory.getPbxConsole(user, props, con, PlatformFactory.Page.AGENT);
        return !pbxConsole.isEnabled(Platform.PbxFeature.ADDMEMBER) && pbxConsole.isEnabled(Platform.PbxFeature.AGENTLOGIN);
    }

    public static class PlatformActionResponse extends OutputReply implements Serializable {

        public QmPbxActionVector actionVector = new QmPbxActionVector();

        /**
         * Also stamps srvTime with the current time in milliseconds.
         */
        public void setup(Status status, int runTimeMs, String message) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = message;
            this.srvTime = System.currentTimeMillis();
        }
    }

}
