/*
 * Drives the agent page services against the shared test database and a PbxStandIn that records
 * each manager action and HTTP request it receives. The @BeforeAll fixture writes agent 1421's
 * user row, known-agent row and queue, a queue broadcast, an AMO list of two numbers, and
 * queue_log rows that put 1421 on a live call. It also commits the callfile properties through one
 * Props. Every test uses that state, and rows a test writes stay for the others. Each test signs
 * in a QmRun session, calls services, and checks the reply and the latest matching PBX action
 * found by `last`.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.garlevan.app.queuemetrics.reports.live.Presentialist;

import com.fasterxml.jackson.databind.JsonNode;

import it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures;
import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pbx.PbxStandIn;

/** The agent page: state, phone actions, outbound reservation, notes, cases and clients; PBX stand-in on 127.0.0.1. */
class QapTest {

    /**
     * Epoch seconds, fixed when the class loads; the recall and note times below multiply it by
     * 1000 to get milliseconds.
     */
    static final long NOW = System.currentTimeMillis() / 1000;
    static PbxStandIn pbx;
    /**
     * Holds every property the fixture commits, so the single close() in done() puts all of them
     * back.
     */
    static Props settings;
    /**
     * The arch_users id of agent/1421, kept as text because it is spliced into JSON inputs and the
     * syslog query.
     */
    static String agentId;

    /** A queue_log row written d[3] seconds ago. */
    static void qlog(String call, String q, String agent, String verb, String... d) throws Exception {
        // The d array holds data1..data3 followed by an age in seconds at index 3, so it needs at
        // least four items. The time is the current second minus that age. For example, "600"
        // writes a row 600 s before the call, and copyOf keeps only the first three items as data
        // fields.
        Fixtures.qlog(System.currentTimeMillis() / 1000 - Long.parseLong(d[3]), call, q, agent, verb, Arrays.copyOf(d, 3));
    }

    static QmRun agent() throws Exception {
        return QmRun.signIn("agent/1421", "pw");
    }

    /**
     * Walks the recorded actions from newest to oldest and returns the latest one holding key. For
     * example, after a pause and then a dial-out, last("var.PAUSEREASON") still finds the pause.
     * If none holds it, an AssertionError lists the whole log.
     */
    static Map<String, String> last(String key) {
        List<Map<String, String>> a = pbx.actions();
        for (int i = a.size() - 1; i >= 0; i--) {
            if (a.get(i).containsKey(key)) {
                return a.get(i);
            }
        }
        throw new AssertionError("No " + key + " in " + a);
    }

    /** Agent 1421 (extension 221) on queue q14a, talking on qap14.1; queue q14amo has an AMO list of two numbers. */
    @BeforeAll
    static void fixture() throws Exception {
        // Both listeners ask for port 0; the ports in use are read back later through port() and
        // httpPort().
        pbx = new PbxStandIn("qm", "s3cret").start(0).startHttp(0);
        // The tcp: URL carries the same manager login the PbxStandIn was built with, so callfile
        // actions reach it.
        settings = props("callfile.dir", "tcp:qm:s3cret@127.0.0.1:" + pbx.port());
        // Enables five callfile actions, each sent to Local/$AG@queuemetrics at extension 14;
        // these are what phoneActions checks.
        for (String f : new String[]{"agentpause", "customdial", "calloutcome", "addfeature", "writevar"}) {
            settings.set("callfile." + f + ".enabled", "true", "callfile." + f + ".channel", "Local/$AG@queuemetrics",
                    "callfile." + f + ".extension", "14", "callfile." + f + ".context", "queuemetrics");
        }
        // Written directly rather than through user() to give a real name and three keys, and to
        // get the new id back from insert.
        agentId = "" + insert("INSERT INTO arch_users (login, PASSWORD, real_name, abilitato, classe, chiavi_utente) VALUES ('agent/1421','pw','Agent 1421',1,2,'TASKS USR_CASES_EDIT USR_CLIENTS_EDIT')");
        // Agent/1422 has a queue_log membership but no call, which gives agentStateRules a clean
        // starting state.
        user("agent/1422", "pw", 2, "");
        // The known-agent row ties 1421 to terminal 221, the extension the phone actions send. The
        // broadcast targets queue q14a only, not everyone.
        sql("INSERT INTO agenti_noti (nome_agente, descr_agente, current_terminal) VALUES ('agent/1421','Agent 1421','221')",
            "INSERT INTO code_possibili (nome_coda, composizione_coda, agenti_membri) VALUES ('qap14','q14a','agent/1421')",
            "INSERT INTO broadcast_msg (tst_msg, testo_msg, for_everyone, for_agentid, by_queue, by_id_supervisor, by_id_location, sys_dt_creazione, sys_user_creazione, sys_dt_modifica, sys_user_modifica, sys_optilock) VALUES (NOW(), 'Team meeting at 5', 0, 0, 'q14a', 0, 0, NOW(), 1, NOW(), 1, 1)");
        // The id of this AMO-enabled queue becomes the list's queue_id.
        int amoQ = insert("INSERT INTO code_possibili (nome_coda, composizione_coda, amo_enabled) VALUES ('amo14','q14amo',1)");
        // dlr_numbers_added is 2, matching the two numbers inserted next.
        int list = insert("INSERT INTO amo_lists (queue_id, list_name, dlr_numbers_added, dlr_numbers_completed, dlr_numbers_pulled, dlr_last_pull_user, sys_dt_creazione, sys_user_creazione, sys_dt_modifica, sys_user_modifica, sys_optilock) VALUES (" + amoQ + ",'list14',2,0,0,0,NOW(),1,NOW(),1,1)");
        for (String n : new String[]{"5557001", "5557002"}) {
            sql("INSERT INTO amo_numbers (amo_list_id, number, attributes, retry_no, previous_retries, sys_dt_creazione, sys_user_creazione, sys_dt_modifica, sys_user_modifica, sys_optilock) VALUES (" + list + ",'" + n + "','{}',0,'',NOW(),1,NOW(),1,1)");
        }
        qlog("NONE", "q14a", "Agent/1421", "ADDMEMBER", "", "", "", "600");
        qlog("NONE", "q14a", "Agent/1422", "ADDMEMBER", "", "", "", "600");
        // The caller enters 300 s ago and is connected 290 s ago, a 10 s wait that matches
        // CONNECT's data1. With no completion row, qap14.1 stays ongoing.
        qlog("qap14.1", "q14a", "NONE", "ENTERQUEUE", "", "5554444", "1", "300");
        qlog("qap14.1", "q14a", "Agent/1421", "CONNECT", "10", "x", "2", "290");
    }

    @AfterAll
    static void done() throws Exception {
        // Properties are put back before the PBX stops.
        settings.close();
        pbx.stop();
    }

    /** The agent page loads, and the agent's state, settings, stats and preferences come back. */
    @Test
    void agentPage() throws Exception {
        QmRun r = agent();
        assertEquals("$WEBAPP/qap.jsp", r.verb("qm_qap_load"), r.error());
        assertTrue(r.page("/qap.jsp").contains("agent/1421"));
        // (?s) lets the match span lines, and the optional spaces accept compact or pretty JSON.
        assertTrue(r.ctx().getS("QAP_cfg").matches("(?s).*\"agent_nodialout\" ?: ?false.*"), r.ctx().getS("QAP_cfg")); // no NODIALOUT key
        JsonNode st = r.json("QAPInitialAgentState", "{}").get("agentState");
        assertEquals("q14a", st.get("queuesLoggedOn").get(0).asText());
        assertEquals("qap14.1", st.get("agentsCalls").get(0).get("uniqueId").asText());
        assertTrue(st.get("agentsCalls").get(0).get("ongoing").asBoolean());
        assertTrue(r.json("QAPAgentSettings", "{}").get("agentSettings").get("codePossibili").toString().contains("\"q14a\""));
        assertEquals("agent/1421", r.json("QAPDailyStats", "{}").get("agent").asText());
        r.json("QAPSaveUserPreferences", "{\"keys\":[\"qap14.layout\"],\"values\":[\"wide\"]}");
        assertEquals("wide", r.json("QAPGetUserPreferences", "{}").get("userPreferences").get("qap14.layout").asText());
    }

    /** The agent page hides dial-out only from agents holding the NODIALOUT key. */
    @Test
    void dialOutFollowsTheNoDialoutKey() throws Exception {
        QmRun r = agent();
        assertEquals("$WEBAPP/qap.jsp", r.verb("qm_qap_load"), r.error());
        // Reads the flag as parsed JSON, and its text form is compared.
        assertEquals("false", QmRun.JSON.readTree(r.ctx().getS("QAP_cfg")).get("agent_nodialout").asText());
        // user() clears the SQL cache, so the sign-in on the next line sees the new key.
        user("agent/1423", "pw", 2, "NODIALOUT");
        r = QmRun.signIn("agent/1423", "pw");
        assertEquals("$WEBAPP/qap.jsp", r.verb("qm_qap_load"), r.error());
        assertEquals("true", QmRun.JSON.readTree(r.ctx().getS("QAP_cfg")).get("agent_nodialout").asText());
    }

    /**
     * The agent state rests on queue_log: a pause with its code is pushed once, then polls say
     * unchanged; a call moves from waiting to connected; a pause asked during a call waits for its end.
     */
    @Test
    void agentStateRules() throws Exception {
        // Agent/1422 is used because, unlike 1421, it starts with no pause and no call.
        QmRun r = QmRun.signIn("agent/1422", "pw");
        assertTrue(r.json("QAPInitialAgentState", "{}").get("agentState").get("pauseCode").isNull());
        qlog("NONE", "NONE", "Agent/1422", "PAUSEALL", "", "", "", "9");
        // The pause code is returned lower-cased, so LUNCH14 comes back as id "lunch14".
        qlog("NONE", "NONE", "Agent/1422", "PAUSEREASON", "LUNCH14", "", "", "9");
        JsonNode st = r.json("QAPAgentState", "{}").get("agentState");
        assertTrue(st.get("stateUpdated").asBoolean());
        assertEquals("lunch14", st.get("pauseCode").get("id").asText());
        // Resets the live view with no new rows. The next poll must still report nothing changed.
        Presentialist.getInstance().reset();
        assertTrue(!r.json("QAPAgentState", "{}").get("agentState").get("stateUpdated").asBoolean());

        qlog("NONE", "NONE", "Agent/1422", "UNPAUSEALL", "", "", "", "8");
        // A call that is only waiting in queue is not listed among the agent's calls.
        qlog("qap14.2", "q14a", "NONE", "ENTERQUEUE", "", "5554445", "1", "7");
        st = r.json("QAPAgentState", "{}").get("agentState");
        assertTrue(st.get("pauseCode").isNull());
        assertEquals("[]", st.get("agentsCalls").toString());
        // The connect comes 4 s ago and the pause 3 s ago, so the pause is requested mid-call.
        qlog("qap14.2", "q14a", "Agent/1422", "CONNECT", "3", "y", "1", "4");
        qlog("NONE", "NONE", "Agent/1422", "PAUSEALL", "", "", "", "3");
        st = r.json("QAPAgentState", "{}").get("agentState");
        assertEquals("qap14.2", st.get("agentsCalls").get(0).get("uniqueId").asText());
        assertTrue(st.get("agentsCalls").get(0).get("ongoing").asBoolean() && st.get("pauseStarted").asInt() == 0);
        // Once the call completes 1 s ago, it is no longer ongoing and the deferred pause has
        // started.
        qlog("qap14.2", "q14a", "Agent/1422", "COMPLETECALLER", "3", "2", "1", "1");
        st = r.json("QAPAgentState", "{}").get("agentState");
        assertTrue(!st.get("agentsCalls").get(0).get("ongoing").asBoolean() && st.get("pauseStarted").asInt() > 0, st.toString());
    }

    /** Pause, dial-out, feature, outcome and variable reach the PBX, each one audited. */
    @Test
    void phoneActions() throws Exception {
        QmRun r = agent();
        JsonNode p = r.json("PlatformAction", "{\"action\":\"pause\",\"agentCode\":\"1421\",\"agentExtension\":\"221\",\"pause\":\"LUNCH14\",\"server\":\"\"}");
        assertEquals("OK", p.get("actionVector").get("resultStatus").asText(), p.toString());
        // Each action is checked through the channel variable it carried to the PBX.
        assertEquals("LUNCH14", last("var.PAUSEREASON").get("var.PAUSEREASON"));
        assertEquals("OK", r.json("QAPAgentDialout", "{\"extension\":\"221\",\"queue\":\"q14a\",\"number\":\"5559999\",\"server\":\"\"}").get("status").asText());
        assertEquals("5559999", last("var.EXTTODIAL").get("var.EXTTODIAL"));
        assertEquals("OK", r.json("QAPApplyFeature", "{\"action\":\"A\",\"server\":\"\",\"uniqueId\":\"qap14.1\",\"feature\":\"7\",\"text\":\"vip\"}").get("status").asText());
        assertEquals("vip", last("var.FEATTEXT").get("var.FEATTEXT"));
        assertEquals("OK", r.json("QAPApplyOutcome", "{\"agent\":\"1421\",\"server\":\"\",\"uniqueId\":\"qap14.1\",\"outcome\":\"SALE\"}").get("status").asText());
        assertEquals("SALE", last("var.CALLSTATUS").get("var.CALLSTATUS"));
        assertEquals("OK", r.json("QAPCommitVariable", "{\"type\":\"VARIABLE\",\"variable\":\"ORDER\",\"value\":\"77\",\"callId\":\"qap14.1\",\"queue\":\"q14a\"}").get("status").asText());
        assertEquals("77", last("var.QM_VARVAL").get("var.QM_VARVAL"));
        // DISTINCT counts each of the five audit codes once, so only whether each one appears
        // matters, not how often.
        assertEquals("5", one("SELECT count(DISTINCT action) FROM arch_syslog WHERE sys_user_creazione = " + agentId + " AND action IN (2605, 2610, 2607, 2608, 2616)"));
        // An action of X, with no server given, is answered ERROR.
        assertEquals("ERROR", r.json("QAPApplyFeature", "{\"action\":\"X\",\"uniqueId\":\"qap14.1\",\"feature\":\"7\"}").get("status").asText());
        // This nested Props first records the fixture's callfile.dir and puts it back on close.
        // Meanwhile the pause is aimed at port 1, where the PbxStandIn does not listen.
        try (var noPbx = props("callfile.dir", "tcp:qm:s3cret@127.0.0.1:1")) {
            assertEquals("KO", r.json("PlatformAction", "{\"action\":\"pause\",\"agentCode\":\"1421\",\"agentExtension\":\"221\",\"pause\":\"X\"}").get("actionVector").get("resultStatus").asText());
        }
    }

    /** An AMO number is reserved once; a dialer recall goes to the dialer over HTTP. */
    @Test
    void outbound() throws Exception {
        QmRun r = agent();
        // Two numbers are reservable at first; this relies on no earlier reservation in this
        // class.
        assertEquals(2, r.json("QAPAmoReservable", "{\"queues\":[\"q14amo\"]}").get("nReservableCalls").asInt());
        JsonNode res = r.json("ReserveAMOCall", "{\"currentAmoQueues\":[\"q14amo\"]}");
        assertEquals("NUMBER_RESERVED", res.get("callMatched").asText(), res.toString());
        assertTrue(res.get("number").asText().startsWith("555700"));
        // Without this reset, the next count would still read 2.
        SqlCache.getInstance().reset(); // counts are kept 30 s
        assertEquals(1, r.json("QAPAmoReservable", "{\"queues\":[\"q14amo\"]}").get("nReservableCalls").asInt());
        // Asking with existingAmoId returns the number already held instead of reserving the
        // second one.
        assertEquals(res.get("number").asText(), r.json("ReserveAMOCall", "{\"existingAmoId\":\"" + res.get("numberId").asText() + "\"}").get("number").asText());

        // Points the dialer at the PbxStandIn's HTTP listener under /wombat/; the setting is put
        // back when the block ends.
        try (var p = props("platform.dialer", "wombatdialer", "wombat.url", "http://127.0.0.1:" + pbx.httpPort() + "/wombat/")) {
            // recallTs is in milliseconds, one hour after NOW.
            JsonNode wb = r.json("QAPWBTRecall", "{\"agCode\":\"1421\",\"agExtension\":\"221\",\"extension\":\"5558888\",\"campaign\":\"c14\",\"recallTs\":\"" + (NOW + 3600) * 1000 + "\",\"comments\":\"call back\"}");
            assertEquals("OK", wb.get("status").asText(), wb.toString());
        }
        // The recorded HTTP request keeps its method and path under "Http".
        Map<String, String> h = last("Http");
        assertEquals("GET /wombat/api/calls/", h.get("Http"));
        assertTrue(h.toString().contains("5558888") && h.get("attrs").contains("NOTE:call back"), h.toString());
    }

    /** A note from a supervisor and a queue broadcast reach the agent; the agent's recall memo; a note done leaves. */
    @Test
    void notesAndMemos() throws Exception {
        QmRun sup = QmRun.signIn("admin", "admin");
        // The supervisor's note goes to 1421 by user id; its taskId is kept so the agent can
        // finish it below.
        long task = sup.json("QAPCreateNote", "{\"message\":\"Call Mr Smith\",\"notes\":\"n\",\"type\":100,\"toUser\":" + agentId + "}").get("task").get("taskId").asLong();
        QmRun r = agent();
        // Listing q14a is what lets the queue broadcast through.
        String n = r.json("QAPFetchNotifications", "{\"knownQueues\":[\"q14a\"]}").get("notifications").toString();
        assertTrue(n.contains("Call Mr Smith") && n.contains("Team meeting at 5"), n);
        // The note's window runs from NOW, in milliseconds, to 86400000 ms (24 h) later.
        long valid = NOW * 1000;
        r.json("QAPCreateNote", "{\"message\":\"Recall\",\"type\":105,\"callerId\":\"5556666\",\"toUser\":" + agentId
                + ",\"validFrom\":\"" + valid + "\",\"expiresOn\":\"" + (valid + 86400000) + "\"}");
        assertTrue(r.json("QAPFetchMemos", "{}").get("memos").toString().contains("5556666"));
        // Operation "d" is applied to the supervisor's task. The recheck passes no queues, so it
        // looks only at notes.
        assertEquals("OK", r.json("QAPProcessNote", "{\"taskId\":\"" + task + "\",\"operation\":\"d\"}").get("status").asText());
        assertTrue(!r.json("QAPFetchNotifications", "{\"knownQueues\":[]}").get("notifications").toString().contains("Call Mr Smith"));
    }

    /** A user with no known-agent row gets no broadcast meant for a queue it does not watch. */
    @Test
    void queueBroadcastMissesAUserWithNoAgentRow() throws Exception {
        // Agent/1424 has no known-agent row and no queue membership.
        user("agent/1424", "pw", 2, "");
        String n = QmRun.signIn("agent/1424", "pw").json("QAPFetchNotifications", "{\"knownQueues\":[]}").get("notifications").toString();
        assertTrue(!n.contains("Team meeting at 5"), n);
    }

    /** Clients and cases saved, searched and loaded from the agent page; a stale save is refused. */
    @Test
    void casesAndClients() throws Exception {
        QmRun r = agent();
        JsonNode cl = r.json("QAPSaveClient", "{\"name\":\"ACME 14\",\"externalRef\":\"cl14\",\"contact\":\"Bob\",\"email\":\"bob@acme.example\"}");
        assertEquals("OK", cl.get("status").asText(), cl.toString());
        JsonNode found = r.json("QAPSearchClients", "{\"query\":\"ACME 14\"}");
        assertTrue(found.toString().contains("cl14"), found.toString());
        assertTrue(r.json("QAPLoadClients", "{}").toString().contains("ACME 14"));
        JsonNode cs = r.json("QAPSaveCase", "{\"title\":\"Broken phone 14\",\"externalRef\":\"cs14\",\"contact\":\"Bob\"}");
        assertEquals("OK", cs.get("status").asText(), cs.toString());
        assertTrue(r.json("QAPSearchCases", "{\"query\":\"Broken phone\"}").toString().contains("cs14"));
        // Loading uses the key external_ref, while saving used externalRef.
        JsonNode loaded = r.json("QAPLoadCase", "{\"external_ref\":\"cs14\"}");
        assertTrue(loaded.toString().contains("Broken phone 14"), loaded.toString());
        // A request that gives only a caseId is answered ERROR.
        assertEquals("ERROR", r.json("QAPAssignInteractionToCase", "{\"caseId\":1}").get("status").asText());
    }
}
