/*
 * Sends agent and call-control commands to Asterisk by generating call files. Each command method
 * picks a one-letter subverb and builds its fixed channel variables from its arguments. It appends
 * any caller-supplied PChanVar list and passes everything to genericDial. genericDial reads the
 * channel, extension and context configured for that subverb and fills in the $AG, $AE and $EM
 * placeholders. It then loads a CallFileProxy with these values, the variables and the current
 * user's login and class before generating the file. The interface overrides pass null for the
 * extra variables, and commands read the user in oU and the props field, so both must be set
 * first.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.PBXConsoleTools;
import ch.garlevan.app.queuemetrics.platform.Platform;

import it.garlevan.app.queuemetrics.asterisk.callfiles.CallFileProxy;
import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PCallFtr;
import it.garlevan.app.queuemetrics.liveData.actions.PChanVar;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.POutcome;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.app.queuemetrics.liveData.actions.PVarName;
import it.garlevan.app.queuemetrics.liveData.actions.PVarValue;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of CallFiles-based console commands.
 * Provides all the code to send command and contruct
 * the right "Channel" and "Extension" strings based
 * on the user input and system properties.
 *
 *
 */
public class PBXConsole_Classic extends StoredActionsConsole {

    private static final Logger logger = LoggerFactory.getLogger(PBXConsole_Classic.class);

    /**
     * Internal class to hold Channel Variables passed
     * along with the call file.
     *
     */
    public static class ChanVar {

        /**
         * Both default to empty, so a ChanVar made without build reports isSet() false and
         * genericDial skips it.
         */
        String name = "";
        String value = "";

        /**
         * Name and value are both trimmed. A name that is blank after trimming leaves the variable
         * unset, so build("  ", "x") is silently dropped by genericDial.
         */
        public static ChanVar build(String variableName, String variableValue) {
            ChanVar var = new ChanVar();
            var.name = variableName.trim();
            var.value = Str.s(variableValue).trim();
            return var;
        }

        /**
         * The number is turned into its decimal string first, e.g. 5 becomes "5", and is then
         * trimmed like any other value.
         */
        public static ChanVar build(String variableName, int variableValue) {
            return build(variableName, Integer.toString(variableValue));
        }

        /**
         * Only the name is tested, so a variable with a name and an empty value is still written
         * to the call file.
         */
        public boolean isSet() {
            return name.length() > 0;
        }
    }

    /**
     * Replaces the user that every command reads through this.oU. That user supplies QM_LOGIN and
     * QM_CLASS, and for some commands its login is passed where an agent code would go.
     */
    protected void setOU(LUser ou) {
        oU = ou;
    }
    /**
     * Each interface override below forwards to the overload with a trailing List<PChanVar>
     * argument and passes null, which integrateOptionalAttributes treats as no extra variables.
     */
    @Override
    public void login(PExtension ext, PServer server, PAgentCode ag)
            throws UserException, TechException {
        // Normal login
        login(ext, server, ag, null);
    }

    @Override
    public void logout(PServer server, PAgentCode ag)
            throws UserException, TechException {
        // Log out without any extension
        logout(server, ag, null);
    }

    @Override
    public void addMember(PExtension ext, PServer server,
            PAgentCode agentCode, List<PQueue> queues) throws UserException, TechException {
        join(ext, server, agentCode, queues, null);
    }

    @Override
    public void removeMember(PExtension ext, PServer server, PAgentCode agentCode,
            List<PQueue> queues) throws UserException, TechException {
        remove(ext, server, agentCode, queues, null);
    }

    @Override
    public void pause(PExtension ext, PServer server, PAgentCode agentCode, PPause reason)
            throws UserException, TechException {
        pause(ext, server, agentCode, reason, null);
    }

    @Override
    public void unpause(PExtension ext, PServer server, PAgentCode agentCode)
            throws UserException, TechException {
        unpause(ext, server, agentCode, null);
    }

    @Override
    public void callOutcome(PServer server, PUnqId callid, POutcome outcome)
            throws UserException, TechException {
        callOutcome(server, callid, outcome, null);
    }

    @Override
    public void addFeatureCode(PServer server, PUnqId callid, PCallFtr ftr) throws UserException, TechException {
        addFeatureCode(server, callid, ftr, null);
    }

    @Override
    public void removeFeatureCode(PServer server, PUnqId callid, PCallFtr ftr) throws UserException, TechException {
        removeFeatureCode(server, callid, ftr, null);
    }

    @Override
    public void customDial(PExtension ext, PServer server, PQueue queue,
            PExtension extension) throws UserException, TechException {
        customDial(ext, server, queue, extension, null);
    }

    @Override
    public void sendText(PExtension ext, PServer server, PExtension extension, String body)
            throws UserException, TechException {
        sendText(ext, server, extension, body, null);
    }

    @Override
    public void softHangup(PExtension ext, PServer server, PUnqId callid, PAgentCode agentCode)
            throws UserException, TechException {
        softHangup(ext, server, callid, agentCode, null);
    }

    @Override
    public void transfer(PExtension ext, PServer server, PUnqId callid,
            PAgentCode agentCode, PExtension redirectNumber) throws UserException, TechException {
            transfer(ext, server, callid, agentCode, redirectNumber, null);
    }

    @Override
    public void inboundMonitor(PBXConsole.SpyMode mode, PExtension ext, PServer server, PAgentCode ag,
            PExtension monitored, PExtension agentExt,
            PUnqId callerId, PQueue queue, String queueUrl, PUnqId agentCallId)
            throws UserException, TechException {
        // Both monitor overrides share inboundOutboundMonitor. The boolean selects subverb M or O,
        // and the mode's asteriskChanspyParameter travels on as the SPY_MODE variable.
        inboundOutboundMonitor(true, mode.asteriskChanspyParameter,
                ext, server, ag, monitored, agentExt, callerId, queue, queueUrl, agentCallId, null);
    }

    @Override
    public void outboundMonitor(PBXConsole.SpyMode mode, PExtension ext, PServer server, PAgentCode ag,
            PExtension monitored, PExtension agentExt,
            PUnqId callerId, PQueue queue, String queueUrl, PUnqId agentCallId)
            throws UserException, TechException {
        inboundOutboundMonitor(false, mode.asteriskChanspyParameter,
                ext, server, ag, monitored, agentExt, callerId, queue, queueUrl, agentCallId, null);
    }

    @Override
    public void writeInfoVar(PServer server, PUnqId callid,
            PQueue queueName, PVarName varName,
            PVarValue varValue) throws UserException, TechException {
        writeInfoVar(server, callid, queueName, varName, varValue, null);
    }

    /**
     * Subverb L. The extension is used both as the $AE value and as the AGENT_EXT variable.
     */
    public void login(PExtension ext, PServer server, PAgentCode agentCode,
            List<PChanVar> chanVars)
            throws UserException, TechException {
        genericDial(this.oU, "L", props, getConnectionPath(server),
                ext.getId(), agentCode.getId(), "",
                integrateOptionalAttributes(new ChanVar[]{ChanVar.build("AGENT_EXT", ext.getId())}, chanVars));
    }

    public void logout(PServer server, PAgentCode agentCode,
            List<PChanVar> chanVars)
            throws UserException, TechException {
        // Subverb X sends an empty extension, so $AE resolves to empty and $EM falls back to that
        // same empty value. Only caller-supplied variables are added.
        genericDial(this.oU, "X", props, getConnectionPath(server),
                "", agentCode.getId(), "",
                integrateOptionalAttributes(new ChanVar[]{}, chanVars));
    }

    public void join(PExtension ext, PServer server, PAgentCode agentCode,
            List<PQueue> queues, List<PChanVar> chanVars)
            throws UserException, TechException {
        // An empty queue list sends nothing and raises no error. Three queues produce three call
        // files, each from a fresh proxy. If the second one fails, the loop stops, but the first
        // file has already been generated.
        for (PQueue queue : queues) {
            // A separate callfile for each queue
            genericDial(this.oU, "A", props, getConnectionPath(server),
                    ext.getId(), agentCode.getId(), "",
                    integrateOptionalAttributes(new ChanVar[]{
                        ChanVar.build("QUEUENAME", queue.getQueueId()),
                        ChanVar.build("QM_AGENT_LOGEXT", ext.getId()),
                        ChanVar.build("QM_AGENT_PRIOLBL", queue.getPenalty().code),
                        ChanVar.build("QM_AGENT_PRIONUM", queue.getPenalty().value)}, chanVars));
        }
    }

    public void remove(PExtension ext, PServer server, PAgentCode agentCode,
            List<PQueue> queues, List<PChanVar> chanVars)
            throws UserException, TechException {
        for (PQueue queue : queues) {
            // Mirrors join with subverb R: one call file per queue, carrying the same four
            // variables.
            genericDial(this.oU, "R", props, getConnectionPath(server),
                    ext.getId(), agentCode.getId(), "",
                    integrateOptionalAttributes(new ChanVar[]{
                        ChanVar.build("QUEUENAME", queue.getQueueId()),
                        ChanVar.build("QM_AGENT_LOGEXT", ext.getId()),
                        ChanVar.build("QM_AGENT_PRIOLBL", queue.getPenalty().code),
                        ChanVar.build("QM_AGENT_PRIONUM", queue.getPenalty().value)}, chanVars));
        }
    }

    public void pause(PExtension ext, PServer server, PAgentCode agentCode,
            PPause reason, List<PChanVar> chanVars)
            throws UserException, TechException {
        // PAUSEREASON carries reason.getId(). The extension goes out both as $AE and as
        // QM_AGENT_LOGEXT.
        genericDial(this.oU, "P", props, getConnectionPath(server),
                ext.getId(), agentCode.getId(), "",
                integrateOptionalAttributes(new ChanVar[]{
                    ChanVar.build("PAUSEREASON", reason.getId()),
                    ChanVar.build("QM_AGENT_LOGEXT", ext.getId())}, chanVars));
    }

    public void unpause(PExtension ext, PServer server, PAgentCode agentCode,
            List<PChanVar> chanVars)
            throws UserException, TechException {
        genericDial(this.oU, "U", props, getConnectionPath(server),
                ext.getId(), agentCode.getId(), "",
                integrateOptionalAttributes(new ChanVar[]{
                    ChanVar.build("QM_AGENT_LOGEXT", ext.getId())}, chanVars));
    }

    public void callOutcome(PServer server, PUnqId callid, POutcome outcome,
            List<PChanVar> chanVars)
            throws UserException, TechException {
        // No extension is sent, and the current user's login stands in for the agent code. So
        // AGENTCODE is taken from that login, with any leading agent/ stripped.
        genericDial(this.oU, "E", props, getConnectionPath(server),
                "", this.oU.getLogin(), "",
                integrateOptionalAttributes(new ChanVar[]{
                    ChanVar.build("CALLID", callid.getId()),
                    ChanVar.build("CALLSTATUS", outcome.getId())}, chanVars));
    }

    public void addFeatureCode(PServer server, PUnqId callid, PCallFtr ftr,
            List<PChanVar> chanVars)
            throws UserException, TechException {
        // F and D send identical variables. Only the subverb decides whether the feature code is
        // added or removed.
        genericDial(this.oU, "F", props, getConnectionPath(server),
                "", this.oU.getLogin(), "",
                integrateOptionalAttributes(new ChanVar[]{
                    ChanVar.build("CALLID", callid.getId()),
                    ChanVar.build("FEATCODE", ftr.getId()),
                    ChanVar.build("FEATTEXT", ftr.getFreeText())}, chanVars));
    }

    public void removeFeatureCode(PServer server, PUnqId callid, PCallFtr ftr,
            List<PChanVar> chanVars)
            throws UserException, TechException {
        genericDial(this.oU, "D", props, getConnectionPath(server),
                "", this.oU.getLogin(), "",
                 integrateOptionalAttributes(new ChanVar[]{
                    ChanVar.build("CALLID", callid.getId()),
                    ChanVar.build("FEATCODE", ftr.getId()),
                    ChanVar.build("FEATTEXT", ftr.getFreeText())}, chanVars));
    }

    public void customDial(PExtension ext, PServer server, PQueue queue,
            PExtension extension, List<PChanVar> chanVars)
            throws UserException, TechException {
        // The destination goes only in EXTTODIAL, and targetExtension stays empty. So $EM in the
        // configured strings resolves to the operator's own extension ext.
        genericDial(this.oU, "C", props, getConnectionPath(server),
                ext.getId(), this.oU.getLogin(), "",
                integrateOptionalAttributes(new ChanVar[]{
                    ChanVar.build("EXTTODIAL", extension.getId()),
                    ChanVar.build("OUTQUEUE", queue.getQueueId())}, chanVars));
    }

    public void sendText(PExtension ext, PServer server, PExtension extension,
            String body, List<PChanVar> chanVars)
            throws UserException, TechException {
        // Same shape as customDial but with subverb T. The message body is trimmed by
        // ChanVar.build like every other value.
        genericDial(this.oU, "T", props, getConnectionPath(server),
                ext.getId(), this.oU.getLogin(), "",
                 integrateOptionalAttributes(new ChanVar[]{
                    ChanVar.build("EXTTODIAL", extension.getId()),
                    ChanVar.build("MESSAGEBODY", body)}, chanVars));
    }

    public void softHangup(PExtension ext, PServer server, PUnqId callid,
            PAgentCode agentCode, List<PChanVar> chanVars)
            throws UserException, TechException {
        // CALLID here uses getPhysicalUniqueId(), whereas callOutcome and the feature-code
        // commands send getId().
        genericDial(this.oU, "H", props, getConnectionPath(server),
                ext.getId(), agentCode.getId(), "",
                integrateOptionalAttributes(new ChanVar[]{
                    ChanVar.build("CALLID", callid.getPhysicalUniqueId()),
                    ChanVar.build("QM_AGENT_LOGEXT", ext.getId())}, chanVars));
    }

    public void transfer(PExtension ext, PServer server, PUnqId callid,
            PAgentCode agentCode, PExtension redirectNumber, List<PChanVar> chanVars)
            throws UserException, TechException {
        // Subverb N. REDIR_EXT holds the destination, while ext and agentCode fill $AE and $AG.
        genericDial(this.oU, "N", props, getConnectionPath(server),
                ext.getId(), agentCode.getId(), "",
                integrateOptionalAttributes(new ChanVar[]{
                    ChanVar.build("CALLID", callid.getPhysicalUniqueId()),
                    ChanVar.build("QM_AGENT_LOGEXT", ext.getId()),
                    ChanVar.build("REDIR_EXT", redirectNumber.getId())}, chanVars));
    }

    public void inboundOutboundMonitor(boolean inbound, String spyMode,
            PExtension ext, PServer server,
            PAgentCode agentCode,
            PExtension monitored, PExtension agentExt,
            PUnqId callerId, PQueue queue, String queueUrl,
            PUnqId agentCallId,
            List<PChanVar> chanVars)
            throws UserException, TechException {
        String subverb = inbound ? "M" : "O";

        // monitored.getId() is the target extension, so $EM resolves to the monitored extension,
        // or to ext if that id is empty. The current user's login fills $AG, while the spied
        // agent's code goes only into QM_AGENT_CODE.
        genericDial(this.oU, subverb, props, getConnectionPath(server),
                ext.getId(), this.oU.getLogin(), monitored.getId(),
                integrateOptionalAttributes(new ChanVar[]{
                    ChanVar.build("QM_EXT_MONITOR", monitored.getId()),
                    ChanVar.build("QM_AGENT_CODE", agentCode.getId()),
                    ChanVar.build("QM_AGENT_LOGEXT", ext.getId()),
                    ChanVar.build("QM_AGENT_EXT", agentExt.getId()),
                    ChanVar.build("QM_CALLERID", callerId.getPhysicalUniqueId()),
                    ChanVar.build("QM_QUEUE", queue.getQueueId()),
                    ChanVar.build("QM_QUEUE_URL", queueUrl),
                    ChanVar.build("QM_CALL_UNIQUEID", agentCallId.getPhysicalUniqueId()),
                    ChanVar.build("SPY_MODE", spyMode)}, chanVars));
    }

    public void writeInfoVar(PServer server, PUnqId callid, PQueue queueName, PVarName varName,
            PVarValue varValue, List<PChanVar> chanVars)
            throws UserException, TechException {
        // Name and value pass through getQlogSafeValue() before being set. QM_CALL_UNIQUEID uses
        // callid.getId() here, while the monitor commands send the physical unique id.
        genericDial(this.oU, "V", props, getConnectionPath(server),
                "", this.oU.getLogin(), "",
                 integrateOptionalAttributes(new ChanVar[]{
                    ChanVar.build("QM_QUEUE", queueName.getQueueId()),
                    ChanVar.build("QM_VARNAME", varName.getQlogSafeValue()),
                    ChanVar.build("QM_VARVAL", varValue.getQlogSafeValue()),
                    ChanVar.build("QM_CALL_UNIQUEID", callid.getId())}, chanVars));
    }

    /* Utility methods */
    private List<ChanVar> integrateOptionalAttributes(ChanVar[] vars,
            List<PChanVar> chanVars) {
            // Builds a new list with the command's fixed variables first and the caller's after
            // them, in the caller's order. Same-name entries are not merged, so both reach
            // genericDial. Example: two fixed variables plus a caller list of one gives three
            // entries; a null list gives two.
            List<ChanVar> ret = new ArrayList<ChanVar>();
            ret.addAll(Arrays.asList(vars));

            if (chanVars != null) {
                for (PChanVar var : chanVars) {
                    ret.add(ChanVar.build(var.getName(), var.getValue()));
                }
            }
            return ret;
    }

    private String getConnectionPath(PServer server) {
        // This string is what genericDial receives as path. An empty result makes genericDial
        // throw before anything else is done.
        return getAmiUri(server);
    }


    /**
     * Ask QueueMetrics to perform an action on Asterisk by calling it and passing some parameters.
     * This method creates a CallFile according to the parameters specified, and then drops it on Asterisk's
     * outgoing directory.
     *
     * @param currentUser the User who called the tool
     * @param subverb a function code between L A R X P U E F D C T H N M O V
     * @param properties system properties bundle
     * @param path the path to the outgoing directory on Asterisk
     * @param agentExtension the agent extension we want to interact with (Asterisk)
     * @param agentCode the agent code (for Asterisk: agent/xxx) on the callcenter
     * @param targetExtension the target number (customdial, monitor)
     * @param chanVars a list of channel variables to be passed along with the normal list
     */
    public void genericDial(LUser currentUser, String subverb, LProperties properties,
            String path, String agentExtension, String agentCode,
            String targetExtension, List<ChanVar> chanVars) throws TechException {

        // A new CallFileProxy is built on every call, so attributes set for one command never
        // carry into the next. The overload below does the actual work.
        genericDial(new CallFileProxy(buildAstManager()), currentUser, subverb, properties, path, agentExtension, agentCode, targetExtension, chanVars);
    }

    /**
     * Ask QueueMetrics to perform an action on Asterisk by calling it and passing some parameters.
     * This method creates a CallFile according to the parameters specified, and then drops it on Asterisk's
     * outgoing directory.
     *
     * @param genProxy proxy to generate CallFiles
     * @param currentUser the User who called the tool
     * @param subverb a function code between L A R X P U E F D C T H N M O V
     * @param properties system properties bundle
     * @param path the path to the outgoing directory on Asterisk
     * @param agentExtension the agent extension we want to interact with (Asterisk)
     * @param agentCode the agent code (for Asterisk: agent/xxx) on the callcenter
     * @param targetExtension the target number (customdial, monitor)
     * @param chanVars a list of channel variables to be passed along with the normal list
     */
    protected void genericDial(CallFileProxy genProxy, LUser currentUser, String subverb, LProperties properties,
            String path, String agentExtension, String agentCode,
            String targetExtension, List<ChanVar> chanVars) throws TechException {
        // Checked first, so with an empty path the subverb is never looked up, logged or tested
        // for being enabled.
        if (path.isEmpty())
            throw new TechException("Invalid path specified on genericDial");
        // The hot-desking flag from the properties is passed along with the subverb, and the
        // returned name prefixes every config key read below.
        String propName = PBXConsoleTools.nameInCfgProps(subverb, Props.isHotdesking(properties));
        logger.info("Calling subverb '" + subverb + "': " + propName);
        // A disabled subverb fails after its name is logged but before any property is read or
        // anything is set on the proxy.
        if (!PBXConsoleTools.isEnabled(subverb, properties)) {
            throw new TechException("Function " + subverb + " not enabled on genericDial");
        }
        // Get parameters
        String cfgVar = "callfile." + propName + ".channel";
        // For a propName of agentlogin, the three keys read are callfile.agentlogin.channel,
        // callfile.agentlogin.extension and callfile.agentlogin.context.
        String BSevo_cfgChan = properties.getS(cfgVar);

        cfgVar = "callfile." + propName + ".extension";
        String BSevo_cfgPriority = properties.getS(cfgVar);

        cfgVar = "callfile." + propName + ".context";
        String BSevo_cfgContext = properties.getS(cfgVar);

        // Apply variable substitution
        String BSevo_chan = varSubst(BSevo_cfgChan, agentCode, agentExtension, targetExtension);
        String BSevo_ext = varSubst(BSevo_cfgPriority, agentCode, agentExtension, targetExtension);
        String BSevo_ctx = varSubst(BSevo_cfgContext, agentCode, agentExtension, targetExtension);
        logger.info("  -> Chan : '" + BSevo_chan + "'");
        logger.info("  -> Dial : '" + BSevo_ext + "@" + BSevo_ctx + "'");
        logger.info("  -> Path : '" + path + "'");
        // Construct
        genProxy.setPathCallFiles(path);
        genProxy.setChannel(BSevo_chan);
        // The priority is always 1. Extension and context are the substituted config values.
        genProxy.setExtension(BSevo_ext, BSevo_ctx, 1);
        // Additional info
        // We also pass the agent code
        if (agentCode.length() > 0) {
            // Skipped when agentCode is empty, in which case no AGENTCODE attribute is set.
            // Agent/101 is sent as 101.
            genProxy.setAttribute("AGENTCODE", normalizeAgentCode(agentCode));
        }

        // Only variables with a non-empty name are written, in list order: the command's fixed
        // ones first, then the caller's.
        for (ChanVar var : chanVars) {
            if (var.isSet()) {
                genProxy.setAttribute(var.name, var.value);
            }
        }

        // By default, add user class/login for all pages.
        genProxy.setAttribute("QM_LOGIN", currentUser.getLogin());
        genProxy.setAttribute("QM_CLASS", currentUser.getClasse());

        try {
            // Generation happens last, after every attribute is set. A failure is logged at error
            // level and the same exception is rethrown, so callers still receive it.
            genProxy.generateCallFile();
        } catch (TechException ex) {
            logger.error(U.stringifyException(ex));
            throw ex;
        }
    }

    /**
     * Provides very basic variable substitution. E.g.:
     *
     * $AE: agent extension
     * $EM: extension to dial (fallback to $AE)
     * $AG: agent code
     * 
     */
    private String varSubst(String text, String agent_code, String agent_extension, String monitored_ext) {
        // $AG is handled first, then $AE, then $EM. When monitored_ext is empty, $EM takes the
        // agent extension: with agent extension 201 and no monitored extension, $EM gives 201.
        String result = U.subst(text, "$AG", agent_code);
            result = U.subst(result, "$AE", agent_extension);
            result = U.subst(result, "$EM", monitored_ext.isEmpty() ? agent_extension : monitored_ext);
         return result;
    }


    /**
     * When passing --ChannelVar=AGENTCODE we might want to
     * only use the label (e.g. XXX) instead of the full
     * agent code (Agent/XXX).
     */
    private String normalizeAgentCode(String agent_code) {
        // The prefix test ignores case, so Agent/101, agent/101 and AGENT/101 all give 101. Codes
        // without the prefix come back unchanged, and substring(6) drops exactly the six
        // characters of agent/.
        if (agent_code.toLowerCase().startsWith("agent/")) {
            agent_code = agent_code.substring(6);
        }
        return agent_code;
    }

    /**
     * Some operations are not supported by Asterisk callfiles
     */
    @Override
    public boolean isEnabledForThisDriver(Platform.PbxFeature feature) {
        // Uses the same PBXConsoleTools.isEnabled check that genericDial applies, keyed here by
        // the feature's popupCodeAsInKA and this console's props.
        return PBXConsoleTools.isEnabled(feature.popupCodeAsInKA, props);
    }
}
