/*
 * Builds the settings an agent's client needs into one AgentSettings object: queues, pause codes,
 * call outcomes with their feature codes, servers, web phone settings and the visible user.
 * perform fills it in a fixed order, and getFeatureCodes relies on that order because it attaches
 * feature codes to outcomes that getCallStatus has already stored in outcomesPossibili. Most lists
 * come from agentLive tables read over conn and are kept only when the current user oU holds the
 * row's key. Queue restrictions are turned into concrete queue names through BasicSettings
 * wildcard expansion.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.qap.containers.AgentFeatureCode;
import ch.garlevan.app.queuemetrics.qap.containers.AgentOutcome;
import ch.garlevan.app.queuemetrics.qap.containers.AgentPauseCode;
import ch.garlevan.app.queuemetrics.qap.containers.AgentPhoneSettings;
import ch.garlevan.app.queuemetrics.qap.containers.AgentQueue;
import ch.garlevan.app.queuemetrics.qap.containers.AgentServer;
import ch.garlevan.app.queuemetrics.qap.containers.AgentSettings;
import ch.garlevan.app.queuemetrics.qap.containers.AgentVisibleUser;
import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;
import ch.garlevan.app.queuemetrics.svc.BaseJsonService;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.liveData.agentLive;
import it.garlevan.app.queuemetrics.liveData.basePerformActionPopup;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcAgentSettings extends BaseJsonService {


    static final Logger logger = LoggerFactory.getLogger(SvcAgentSettings.class);

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Object perform() throws TechException {
        AgentSettings s = new AgentSettings();
        getQueues(s);
        getPauseStatus(s);
        // Must run before getFeatureCodes, which reads s.outcomesPossibili; with the two swapped,
        // every outcome would get no feature codes.
        getCallStatus(s);
        getFeatureCodes(s);
        getServers(s);
        getPhoneSettings(s);
        getAvailableUsers(s);
        return s;
    }

    private void getQueues(AgentSettings s) throws TechException {
        // One row per queue, holding its composition, direction, campaign and recall settings,
        // visibility key and the agent lists used for penalties.
        LTitledTable t = agentLive.getDettaglioCode(conn);
        for (int i=0; i<t.numRows(); i++) {
            String composition = t.getS(i,"composizione_coda");
            String queueName = t.getS(i,"nome_coda");
            String campaigns = t.getS(i,"wb_campaigns");
            int recallmaxdays = t.getI(i,"wb_recallmaxdays");
            boolean outbound = !t.getS(i,"q_direction").equalsIgnoreCase("outbound");
            boolean undefined = t.getS(i,"q_direction").equalsIgnoreCase("undefined");
            String visibilityKey = t.getS(i,"visibility_key");

            String membri = t.getS(i,"agenti_membri");
            String spilloff_1 = t.getS(i,"agenti_spilloff_1");
            String spilloff_2 = t.getS(i,"agenti_spilloff_2");

            // Any positive amo_enabled value counts as enabled.
            boolean amoEnabled = t.getI(i,"amo_enabled")>0;

            // Queues whose composition contains "|" or "*" are left out, and so are queues whose
            // visibility key the user lacks.
            if (!composition.contains("|") && ! composition.contains("*")) {
                if (oU.hasKey(visibilityKey)) {
                    // Penalty worked out from the user's login against the member list and the two
                    // spill-off agent lists of the queue.
                    AgentQueue.QueuePenalty qp = basePerformActionPopup.queuePenaltyFor(oU.getLogin(), membri, spilloff_1, spilloff_2);

                    // Read again for each queue from the properties, and true when the property is
                    // absent.
                    boolean drawPriorities = getProps().getB("default.show_agent_priority",true);

                    s.codePossibili.add(AgentQueue.build(composition, queueName, outbound, undefined, true, qp,
                            drawPriorities,
                            campaigns, recallmaxdays, amoEnabled));
                }
            }
        }
    }

    private void getPauseStatus(AgentSettings s) throws TechException {
        LTitledTable t = agentLive.getPauseStatus(conn);
        for (int i=0; i<t.numRows(); i++) {
            String code = t.getS(i,"pcode");
            String descr = t.getS(i,"pcode_desc");
            String readKey = t.getS(i,"read_key");

            // A pause code is offered only when the user holds its read key.
            if (oU.hasKey(readKey)) {
                s.pausePossibili.add(AgentPauseCode.build(code, descr));
            }
        }
    }

    private void getCallStatus(AgentSettings s) throws TechException {
        LTitledTable t = agentLive.getCallStatus(conn);
        for (int i=0; i<t.numRows();i++) {
            String code = t.getS(i,"status_code");
            String descr = t.getS(i,"status_descr");
            String readKey = t.getS(i,"read_key");
            String seckeyQueues = t.getS(i,"seckey_queues");

            if ( oU.hasKey(readKey) ) {
                // Each visible outcome carries the set of queues it is restricted to, which is
                // empty when seckey_queues is empty.
                AgentOutcome ao = AgentOutcome.build(code, descr,possibleQueueSet(seckeyQueues));
                s.outcomesPossibili.add(ao);
            }
        }
    }

    /**
     * Splits on runs of whitespace and unions the expansion of each token; for example "q1 q2"
     * yields the expansion of q1 together with that of q2, with duplicates merged by the set.
     */
    private Set<String> possibleQueueSet(String seckeyQueues) throws TechException {
        Set<String> possibleQueues = new HashSet<>();
        if (seckeyQueues.length() > 0) {
            String[] queues = seckeyQueues.split("\\s+");
            for (String q : queues) {
                possibleQueues.addAll(BasicSettings.espansioneWildcardNomeCoda(conn, q, oU));
            }
        }
        return possibleQueues;
    }

    private void getFeatureCodes(AgentSettings s) throws TechException {

        // Save all outcomes in easy map
        Map<String, AgentOutcome> allOutcomesMap = new HashMap<>();
        List<AgentOutcome> allOutcomes = s.outcomesPossibili;
        for (int i=0; i<allOutcomes.size(); i++) {
            AgentOutcome ao = allOutcomes.get(i);
            allOutcomesMap.put(ao.code, ao);
        }

        LTitledTable t = agentLive.getFeatureCodes(conn);
        for (int i=0; i<t.numRows(); i++) {
            String featCode = t.getS(i,"feat_code");
            String featDescr = t.getS(i,"feat_descr");
            String readKey = t.getS(i,"read_key");
            String relevOutcomes = t.getS(i,"relev_outcomes");
            String seckeyQueues = t.getS(i,"seckey_queues");

            // Get the list of connected outcomes, to know where to plug the code
            List<String> selOutcomes = null;
            // relev_outcomes is a pipe-separated list of outcome codes; when it is empty the
            // feature code goes to every outcome the user can see.
            if (! relevOutcomes.isEmpty()) {
                selOutcomes = Arrays.asList(relevOutcomes.split("\\|"));
            } else {
                selOutcomes = Arrays.asList(allOutcomesMap.keySet().toArray(new String[0]));
            }

            if (oU.hasKey(readKey)) {
                for(String sel : selOutcomes) {
                    // Codes naming outcomes the user cannot see are skipped here without error.
                    if (allOutcomesMap.containsKey(sel)) {
                        AgentOutcome ur = allOutcomesMap.get(sel);
                        // The queue set is rebuilt for each matched outcome, so each outcome gets
                        // its own Set instance.
                        Set<String> possibleQueues = possibleQueueSet(seckeyQueues);
                        // The flag is true when the code was tied to listed outcomes and false
                        // when it was spread to all of them.
                        AgentFeatureCode fc = AgentFeatureCode.buildForSelection(featCode, featDescr, !relevOutcomes.isEmpty(), possibleQueues);
                        ur.getFeatureCodes().add(fc);
                    }
                }
            }

        }
    }

    private void getServers(AgentSettings s) throws TechException {
        // In cluster mode each cluster server gives one entry, with column 0 as both id and
        // description and columns 3 to 5 as SIP address, websocket URL and ICE servers; otherwise
        // there is a single entry with empty id and "-" description built from the default
        // properties.
        if (FA.isClusterMode(oC)) {
            LTable serverList = FA.getClusterServerList( getProps(), oU);
            for (int i=0; i<serverList.numRows(); i++) {
                String serverId = serverList.getS(i,0);
                String serverDescr = serverId;
                String serverAddress = serverList.getS(i,3);
                String serverWebsocketUrl = serverList.getS(i,4);
                String serverIceServers = serverList.getS(i,5);

                s.serverPossibili.add(AgentServer.build(serverId, serverDescr,
                        serverAddress,
                        serverWebsocketUrl,
                        serverIceServers
                        ));
            }
        } else {
            String serverAddress = getProps().getS("default.sipaddress");
            String serverWebsocketUrl = getProps().getS("default.websocketurl");
            // ICE servers fall back to an empty string when the property is missing.
            String serverIceServers = getProps().getS("default.iceservers", "");
            s.serverPossibili.add(AgentServer.build("","-",
                    serverAddress, serverWebsocketUrl, serverIceServers
                    ));
        }
    }

    private void getPhoneSettings(AgentSettings s) throws TechException {
        // Only row 0 of the table is read, and auto answer is on only when its column equals 1.
        LTitledTable t = agentLive.getAgentWebPhoneSettings(conn,oU,getProps());

        s.phoneSettings = AgentPhoneSettings.build(
                t.getS(0, "sip_login"),
                t.getS(0, "sip_pwd"),
                t.getS(0, "sip_realm"),
                t.getS(0, "sip_uri"),
                t.getS(0, "connection_recovery_max_interval"),
                t.getS(0, "connection_recovery_min_interval"),
                t.getS(0, "no_answer_timeout"),
                t.getS(0, "maxSessions"),
                t.getS(0, "atxfer"),
                t.getS(0, "atxferabort"),
                t.getS(0, "atxfercomplete"),
                t.getS(0, "atxferthreeway"),
                t.getS(0, "atxferswap"),
                t.getS(0, "blindxfer"),
                t.getI(0, "auto_answer")==1);
    }

    private void getAvailableUsers(AgentSettings s) throws TechException {
        ArrayList<AgentVisibleUser> tent = new ArrayList<>();
        // The list holds just the current user, given by real name and numeric id.
        tent.add(AgentVisibleUser.build(oU.getRealName(), U.cint(oU.getNumericUserId())));
        s.utentiPossibili = tent;
    }
}
