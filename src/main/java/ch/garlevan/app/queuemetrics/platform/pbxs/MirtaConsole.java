/*
 * Turns agent and call actions into HTTP queries against a PBX web API, with a new client built
 * for each query from the server's baseurl, key, tenant and verbose properties. Adding or removing
 * members sends one query per queue. Pause and unpause first list the queues the agent is logged
 * on and then send one query per queue. Each of these also writes a queue-log event through the
 * same API, while outcome, feature-code and info-var actions only write such events. Transfer and
 * hangup first look up the call's channel in the channel list, and dialout first checks the agent
 * against the queue's member list. setUp must run first, since it compiles the pattern used to
 * normalize agent names.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.pbxs.enswitch.MirtaHttpClient;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectReader;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.QlogVerb;
import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PCallFtr;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.POutcome;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.app.queuemetrics.liveData.actions.PVarName;
import it.garlevan.app.queuemetrics.liveData.actions.PVarValue;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import java.io.IOException;
import java.sql.Connection;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Implementation of the console that interacts with
 * a PBX which expects custom calls.
 *
 */
public class MirtaConsole extends BasicPbxConsole {

    private static final Logger logger = LoggerFactory.getLogger(MirtaConsole.class);

    private Pattern normalizePattern;
    /**
     * Shared by both JSON parsers; because unknown properties are ignored, extra fields in the PBX
     * answers are dropped and do not fail parsing.
     */
    private final static ObjectReader objReader = GarlevanJsonSerializer.getMapper().reader().
            without(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    @Override
    public String defaultPropertiesTree() {
        // Same prefix that makeUrl reads directly from the global properties.
        return "platform.mirtapbx";
    }

    @Override
    public boolean isEnabledForThisDriver(Platform.PbxFeature feature) {

        // With hotdesking on, every feature is reported as disabled and an error is logged on each
        // check, before the switch is reached.
        if (isHotdeskingEnabled()) {
            logger.error("Mirtapbx module disabled when hotdesking enabled");
            return false;
        }

        // Here, we might have to disable certain features
        switch (feature) {
            case CALLOUTCOME:
            case ADDFEATURECODE:
            case REMOVEFEATURECODE:
            case PAUSE:
            case UNPAUSE:
            case SOFTHANGUP:
            case TRANSFER:
            case ADDMEMBER:
            case REMOVEMEMBER:
            case WRITE_INFO_VAR:
            case CUSTOMDIAL:
                return true;

            // Anything not listed, including inbound monitoring (whose handler does nothing), is
            // reported as unsupported.
            default:
                return false;
        }
    }

    @Override
    public void setUp(LUser oU, LProperties props, Connection conn) throws TechException {
        this.oU = oU;
        this.props = props;
        this.conn = conn;
        // Matches names with at least one character on each side of a "-" or "_";
        // normalizeMirtaAgent depends on this being set.
        normalizePattern = Pattern.compile("^.+[_-].+");
    }

    @Override
    public void addMember(PExtension extension, PServer pbx, PAgentCode agentCode, List<PQueue> queue) throws UserException, TechException {
        MirtaHttpClient client = buildClient(pbx);
        // Agent code is the part of the agent channel after the last slash, or "" when there is no
        // slash.
        String agent = getAgentCode(pbx, agentCode);

        for (PQueue q : queue) {
            client
                    .addParm("reqtype", "QUEUE")
                    .addParm("action", "add")
                    .addParm("id", q.getQueueId())
                    .addParm("extension", agent);

            // If a query throws, the loop stops there: earlier queues are already changed and
            // logged, later ones are not touched.
            client.runQuery();
            writeQlogEvent(pbx, uniqueIdQm(), q, agentCode, QlogVerb.ADDMEMBER.uc(), "", "", "");

        }
    }

    @Override
    public void removeMember(PExtension extension, PServer pbx, PAgentCode agentCode, List<PQueue> queue) throws UserException, TechException {
        MirtaHttpClient client = buildClient(pbx);

        String agent = getAgentCode(pbx, agentCode);

        for (PQueue q : queue) {
            client
                    .addParm("reqtype", "QUEUE")
                    .addParm("action", "del")
                    .addParm("id", q.getQueueId())
                    .addParm("extension", agent);

            client.runQuery();
            writeQlogEvent(pbx, uniqueIdQm(), q, agentCode, QlogVerb.REMMEMBER.uc(), "", "", "");
        }
    }

    @Override
    public void pause(PExtension extension, PServer pbx, PAgentCode agentCode, PPause data) throws UserException, TechException {

        String agentUfficialName = this.getAgentCode(pbx, agentCode);
        List<MirtaQueue> queues = null;

        try {
            // The lookup normalizes the name before listing queues, but the pause queries below
            // send the name as getAgentCode returned it.
            queues = this.findQueuesWhereAgentIsLoggedOn(pbx, agentUfficialName);
        } catch (JsonRenderException e) {
            throw new TechException("Error parsing list of queues on which agent is logged on during pause command");
        }

        MirtaHttpClient client = buildClient(pbx);

        // With no queues returned, nothing is sent and no PAUSEALL event is written.
        for (int i = 0; i < queues.size(); i++) {
            MirtaQueue curr = queues.get(i);
            client.addParm("reqtype", "AGENT")
                    .addParm("action", "pause")
                    .addParm("queue", curr.qu_id)
                    .addParm("extension", agentUfficialName)
                    .addParm("pausereason", data.getId());
            client.runQuery();

            // One PAUSEALL event covers all queues; it is written right after the first query, so
            // a failure on a later queue leaves it in place.
            if (i == 0) {
                // Add to qlog only if first queue on list succeed
                writeQlogEventWithNoQueue(pbx, uniqueIdQm(), agentCode, QlogVerb.PAUSEALL.uc(), "", "", "");
            }
        }
    }

    @Override
    public void unpause(PExtension extension, PServer pbx, PAgentCode agentCode) throws UserException, TechException {

        String agentUfficialName = this.getAgentCode(pbx, agentCode);
        List<MirtaQueue> queues = null;

        try {
            queues = this.findQueuesWhereAgentIsLoggedOn(pbx, agentUfficialName);
        } catch (JsonRenderException e) {
            throw new TechException("Error parsing list of queues on which agent is logged on during pause command");
        }

        MirtaHttpClient client = buildClient(pbx);

        // Same flow as pause: an empty queue list sends nothing and writes no UNPAUSEALL event.
        for (int i = 0; i < queues.size(); i++) {
            MirtaQueue curr = queues.get(i);
            client.addParm("reqtype", "AGENT")
                    .addParm("action", "unpause")
                    .addParm("queue", curr.qu_id)
                    .addParm("extension", agentUfficialName);
            client.runQuery();

            if (i == 0) {
                // Add to qlog only if first queue on list succeed
                writeQlogEventWithNoQueue(pbx, uniqueIdQm(), agentCode, QlogVerb.UNPAUSEALL.uc(), "", "", "");
            }
        }

    }

    @Override
    public void callOutcome(PServer pbx, PUnqId callId, POutcome outcome) throws UserException, TechException {
        // The outcome id goes into data1 of a CALLSTATUS event on the no-queue id; nothing is sent
        // to the PBX as a call action.
        writeQlogEventWithNoQueue(pbx, callId, getCurrentAgentCode(), QlogVerb.CALLSTATUS.uc(), outcome.getId(), "", "");
    }

    @Override
    public void addFeatureCode(PServer pbx, PUnqId callId, PCallFtr ftr) throws UserException, TechException {
        // Written as an INFO event with data1 "FTR", the feature id and its free text; removal
        // differs only in "NOFTR".
        writeQlogEventWithNoQueue(pbx, callId, getCurrentAgentCode(), QlogVerb.INFO.uc(), "FTR", ftr.getId(), ftr.getQlogSafeFreeText());
    }

    @Override
    public void removeFeatureCode(PServer pbx, PUnqId callId, PCallFtr ftr) throws UserException, TechException {
        writeQlogEventWithNoQueue(pbx, callId, getCurrentAgentCode(), QlogVerb.INFO.uc(), "NOFTR", ftr.getId(), ftr.getQlogSafeFreeText());
    }

    @Override
    public void writeInfoVar(PServer pbx, PUnqId callId, PQueue queue, PVarName key, PVarValue value) throws UserException, TechException {
        // Logged against the given queue with a placeholder agent, since no agent is passed in.
        writeQlogEvent(pbx, callId, queue, new PAgentCode(QlogVerb.NONE_UC), QlogVerb.INFO.uc(), "VAR", key.getQlogSafeValue(), value.getQlogSafeValue());
    }

    @Override
    public void transfer(PExtension extension, PServer pbx, PUnqId callId, PAgentCode agent, PExtension destination) throws UserException, TechException {
        this.doTransfer(pbx, callId, destination.getId());
    }

    @Override
    public void softHangup(PExtension extension, PServer pbx, PUnqId callId, PAgentCode agent) throws UserException, TechException {
        this.doSoftHangup(pbx, callId);
    }

    @Override
    public void inboundMonitor(PBXConsole.SpyMode mode, PExtension extension, PServer pbx, PAgentCode agent, PExtension agentExt, PExtension monitoredExtension, PUnqId callId, PQueue queue, String peerCallerIdNumber, PUnqId peerUniqueId) throws UserException, TechException {
        // Do nothing
    }

    @Override
    public void customDial(PExtension extension, PServer pbx, PQueue queue, PExtension destination) throws UserException, TechException {
        // The extension code is used as the dialing agent, and the dial goes through only if it
        // appears among the queue's normalized members.
        this.doDialout(pbx, extension.asCode(), queue, destination.asCode());
    }

    /**
     * Build basic client for HTTP operations
     *
     * @param server
     * @return
     */
    private MirtaHttpClient buildClient(PServer server) {
        String baseUrl = getPropS(server, "baseurl", "");
        String key = getPropS(server, "key", "");
        String tenant = getPropS(server, "tenant", "");
        boolean verbose = getPropB(server, "verbose", false);
        // Tenant may be empty, but an empty base URL or key raises an unchecked exception before
        // any query is made.
        if (baseUrl.isEmpty() || key.isEmpty()) {
            throw new IllegalArgumentException("MirtaPBX module: baseUrl or key are empty.");
        }
        MirtaHttpClient client = MirtaHttpClient.build(baseUrl, key, tenant);
        client.setVerbose(verbose);
        return client;
    }

    /**
     * Hangup a call
     *
     * @param server
     * @param callId
     * @throws TechException
     */
    private void doSoftHangup(PServer server, PUnqId callId) throws TechException {
        MirtaHttpClient client = buildClient(server);
        // When no channel matches, this is "" and the hangup is still sent with an empty channel.
        String channel = findChannelFromCallId(server, callId.getId());

        client.addParm("reqtype", "HANGUP")
                .addParm("channel", channel);

        client.runQuery();
    }

    /**
     * Transfer a call to a given destination
     *
     * @param server
     * @param callId
     * @param dest
     * @throws TechException
     */
    private void doTransfer(PServer server, PUnqId callId, String dest) throws TechException {
        MirtaHttpClient client = buildClient(server);
        // When the call id is not found, the transfer is sent with an empty channel.
        String channel = findChannelFromCallId(server, callId.getId());

        client.addParm("reqtype", "TRANSFER")
                .addParm("dest", dest)
                .addParm("channel", channel);

        client.runQuery();
    }

    /**
     * Find the channel associated with the current call
     *
     * @param server
     * @param callId
     * @return
     * @throws TechException
     */
    private String findChannelFromCallId(PServer server, String callId) throws TechException {
        MirtaHttpClient client = buildClient(server);
        client.addParm("reqtype", "CHANNELS").addParm("format", "json");

        String json = client.runQuery();
        // Each row of the channel list is parsed as a list of strings.
        List<List<String>> obj = GarlevanJsonSerializer.fromJson(json, new TypeReference<List<List<String>>>() {
        });

        for (List<String> chan : obj) {
            // Column 0 holds the channel name with an "Output: " prefix, which is stripped; column
            // 13 is compared with the call id.
            String name = chan.get(0);
            name = name.replace("Output: ", "");
            String linkedCall = chan.get(13);
            if (linkedCall.equals(callId)) {
                return name;
            }
        }

        // No row matched the call id.
        return "";

    }

    /**
     * Return everything before the last separator.
     *
     * @param input
     * @param separator
     * @return
     */
    public String removeLastGroup(String input, String separator) {
        // split takes a regex, so the separator is treated as a pattern; "-" and "_" match
        // literally. For example, "a-b-c" with "-" gives parts a, b, c, and the result is "a-b".
        String[] parts = input.split(separator);

        // A single part means no separator with text after it, as in "a-" which splits to just
        // "a", so the input comes back unchanged.
        if (parts.length <= 1) {
            return input; // no rimuove nulla se non c'è più di una parte
        }

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < parts.length - 1; i++) {
            result.append(parts[i]);
            // The separator goes between kept parts only, never after the last kept one.
            if (i < parts.length - 2) {
                result.append(separator);
            }
        }

        return result.toString();
    }

    /**
     * Normalize Mirta agent name by removing trailing mobility suffix.
     *
     * Examples: "suser-mobile" -> "suser" "suser_mobile" -> "suser" "suser2" ->
     * "suser2"
     *
     * @param name Original agent name
     * @return Normalized name
     */
    public String normalizeMirtaAgent(String name) {

        // Names without text on both sides of a separator, such as "suser2" or "-x", are returned
        // unchanged.
        if (!normalizePattern.matcher(name).matches()) {
            return name;
        }

        // Determina il separatore principale presente
        final String sep;
        // "-" wins over "_" when both occur, so "a-b_c" becomes "a", while "a_b-c" becomes "a_b".
        if (name.contains("-")) {
            sep = "-";
        } else if (name.contains("_")) {
            sep = "_";
        } else {
            return name; // nessun separatore valido
        }

        return removeLastGroup(name, sep);
    }

    /**
     * Run query to determine on which queues the agent is logged on
     *
     * @param server
     * @param agent
     */
    private List<MirtaQueue> findQueuesWhereAgentIsLoggedOn(PServer server, String agent) throws JsonRenderException, TechException {
        MirtaHttpClient client = buildClient(server);
        // Normalize
        agent = normalizeMirtaAgent(agent);
        client.addParm("reqtype", "AGENT").addParm("action", "LISTQUEUES").addParm("extension", agent).addParm("format", "json");

        String json = client.runQuery();
        return getMirtaQueuesFromJson(json);
    }

    /**
     * Maps each element of the JSON array onto a MirtaQueue by its field names; a parse failure is
     * logged with the raw body and rethrown as JsonRenderException with code 1.
     */
    protected List<MirtaQueue> getMirtaQueuesFromJson(String json) throws JsonRenderException {
        try {
            List<MirtaQueue> root = objReader.forType(new TypeReference<List<MirtaQueue>>() {
            }).readValue(json);
            return root;
        } catch (IOException e) {
            logger.error("Error deserializing JSON '{}'", json, e);
            throw new JsonRenderException(1, e.getMessage());
        }
    }

    /**
     * Build the agent channel for the given agent code
     *
     * @param server
     * @param agentCode
     * @return
     */
    private String makeAgent(PServer server, PAgentCode agentCode) {
        // Fills the agent template (default "Agent/${num}") with the channel number derived from
        // the agent id.
        return mkChannel(getPropS(server, "agent", "Agent/${num}"), PExtension.getChannelNumber(agentCode.getId()));
    }

    /**
     * Make the channel/agent code from "num"
     */
    private String mkChannel(String template, String num) {
        // A blank number gives "" rather than a template with an empty variable.
        if (num.trim().isEmpty()) {
            return "";
        }

        return FA.replaceKnownVar(template, "num", num);
    }

    /**
     * Run a DIAL query towards Mirta
     *
     * @param server
     * @param agentCode
     * @param queue
     * @param dialedCodeWithPrefix
     * @throws TechException
     * @throws UserException
     */
    private void doDialout(PServer server, String agentCode, PQueue queue, String dialedCodeWithPrefix) throws TechException, UserException {
        boolean verbose = getPropB(server, "verbose", false);
        String queueId = queue.getQueueId();
        // Member names come back normalized, so agentCode must match the normalized form to pass.
        Set<String> agentsPositiveList = this.agentsAvailableOnQueue(server, queue.getQueueId());

        // The missing-agent case stops here with a user-facing error, before any DIAL query is
        // built.
        if (!agentsPositiveList.contains(agentCode)) {
            logger.error("Agent code {} not present in queue {} (known members {}): skipping originate", agentCode, queueId, agentsPositiveList);
            throw new UserException("#qap_agent_not_present_on_queue");
        }

        MirtaHttpClient client = buildClient(server);

        // Base command
        client.addParm("reqtype", "DIAL")
                .addParm("account", "source")
                .addParm("source", agentCode)
                .addParm("dest", dialedCodeWithPrefix)
                .addParm("logqueueoutbound", queueId)
                .addParm("format", "json");

        // Execute command
        String originateStatus = client.runQuery();
        // The originate answer is only logged, and only when verbose; it is not parsed or checked.
        if (verbose) {
            logger.warn("Mirta returned originate status: '{}'", originateStatus);
        }
    }

    /**
     * Agents available on queue
     *
     * @param server
     * @param queueId
     * @return
     * @throws UserException
     * @throws TechException
     */
    private Set<String> agentsAvailableOnQueue(PServer server, String queueId) throws UserException, TechException {
        MirtaHttpClient client = buildClient(server);

        client
                .addParm("reqtype", "QUEUE")
                .addParm("action", "list")
                .addParm("id", queueId)
                .addParm("format", "json");

        // Execute command
        String json = client.runQuery();

        // Delegates parsing to the overload so that it can be exercised without an HTTP call.
        return agentsAvailableOnQueue(json);
    }

    protected Set<String> agentsAvailableOnQueue(String json) throws TechException, UserException {
        try {
            List<String> extensions = objReader.forType(new TypeReference<List<String>>() {
            }).readValue(json);
            // Normalizing before collecting into a set collapses variants: "suser-mobile" and
            // "suser" both become one "suser" entry.
            return extensions.stream().map(this::normalizeMirtaAgent).collect(Collectors.toSet());
        } catch (IOException e) {
            // A response mentioning a missing queue is turned into the same user error as an agent
            // missing from the queue; any other unparseable body becomes a JsonRenderException.
            if (Str.lc(json).contains("no existing queue")) {
                throw new UserException("#qap_agent_not_present_on_queue");
            }
            logger.error("Error deserializing JSON '{}'", json, e);
            throw new JsonRenderException(1, e.getMessage());
        }
    }

    /**
     * Extract the agent code (the part after the last slash) from the agent channel
     *
     * @param server
     * @param agentCode
     * @return
     */
    private String getAgentCode(PServer server, PAgentCode agentCode) {
        String a = this.makeAgent(server, agentCode);
        // For example "Agent/101" gives "101"; a channel with no slash, including the "" from a
        // blank number, gives "".
        int i = a.lastIndexOf("/");
        if (i > -1) {
            return a.substring(i + 1);
        } else {
            return "";
        }
    }

    /**
     * Write QLOG event through the webapp
     *
     * @param server
     * @param id
     * @param queue
     * @param agentCode
     * @param event
     * @param data1
     * @param data2
     * @param data3
     * @return
     */
    private String writeQlogEvent(PServer server, PUnqId id, PQueue queue, PAgentCode agentCode, String event, String data1, String data2, String data3) throws TechException {
        String agent = getAgentCode(server, agentCode);
        MirtaHttpClient client = buildClient(server);

        client
                .addParm("reqtype", "QUEUE")
                .addParm("action", "log")
                .addParm("event", event)
                .addParm("extension", agent)
                .addParm("id", queue.getQueueId())
                .addParm("uniqid", id.getId())
                .addParm("data1", data1)
                .addParm("data2", data2)
                .addParm("data3", data3);

        String result = client.runQuery();
        return result;
    }

    private String writeQlogEventWithNoQueue(PServer server, PUnqId id, PAgentCode agentCode, String event, String data1, String data2, String data3) throws TechException {
        // Unlike getAgentCode, a channel with no slash is used whole here, since split then
        // returns the full string as its only element.
        String[] agentSplit = this.makeAgent(server, agentCode).split("/");
        String agent = "";
        if (agentSplit.length > 0) {
            agent = agentSplit[agentSplit.length - 1];
        }
        MirtaHttpClient client = buildClient(server);

        client.addParm("reqtype", "QUEUE")
                .addParm("action", "log")
                .addParm("event", event)
                .addParm("extension", agent)
                .addParm("id", queueNone().getQueueId())
                .addParm("uniqid", id.getId())
                .addParm("data1", data1)
                .addParm("data2", data2)
                .addParm("data3", data3);

        String result = client.runQuery();
        return result;
    }

    public String findCallRecording(PServer server, String uniqueSessionId) {
        MirtaHttpClient client = buildClient(server);
        // The query's answer is ignored; it only shows that the PBX accepted the request without
        // raising an error.
        client.addParm("reqtype", QlogVerb.INFO.uc()).addParm("info", "recording").addParm("id", uniqueSessionId);
        try {
            client.runQuery();
            // On success the caller gets a URL for the same request rather than the recording
            // data; on a TechException it gets "".
            return makeUrl(uniqueSessionId);
        } catch (TechException e) {
            return "";
        }

    }

    private String makeUrl(String id) {
        // Reads the global platform.mirtapbx properties rather than the per-server ones used by
        // buildClient, and makes the base end with "/" so the path appends cleanly.
        String base = Str.ensureEndsWith(props.getS("platform.mirtapbx.baseurl", ""), "/");
        String key = props.getS("platform.mirtapbx.key", "");
        String tenant = props.getS("platform.mirtapbx.tenant", "");

        return base
                + "pbx/proxyapi.php?"
                + "key=" + key
                + "&tenant=" + tenant
                + "&reqtype=INFO"
                + "&info=recording"
                + "&id=" + id;
    }

}
