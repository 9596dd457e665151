/*
 * Calls the JSON APIs over shared database rows seeded once in data(): users with and without
 * keys, a queue with one agent, a pause code, a known number, one finished call at T0, and one
 * call still waiting. Each request goes through a new QmRun client built from "login:password"
 * credentials. call() targets a stats service by name, and api() posts to a URI with a body.
 * Results come back as the HTTP code followed by the printed text, and the assertions match that
 * text with spaces removed: "Lunch h17" is expected as "Lunchh17". Some tests then read the rows
 * that the APIs wrote.
 */
package it.garlevan.app.queuemetrics.xmlrpc;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The JSON APIs (/QueueMetrics/<Service>/jsonStatsApi.do, the PBX actions, the number lookup),
 * called as a client calls them: a new session, HTTP basic credentials, form parameters or a body.
 */
class JsonApiTest {

    /**
     * RB is the key-holding robot's login:password. FROM and TO bound a one-day window that
     * contains T0, so the three c1 events fall inside it.
     */
    static final String RB = "h17robot:r", FROM = "2026-01-10.00:00:00", TO = "2026-01-11.00:00:00";
    static final long T0 = 1768040000L; // 2026-01-10 10:13:20 UTC

    @BeforeAll
    static void data() throws Exception {
        // h17agent has no keys and is used for the refusals. h17pwd exists only to have its
        // password changed, so the other tests keep working credentials.
        sql("INSERT INTO arch_users (login, PASSWORD, real_name, abilitato, classe, chiavi_utente) VALUES "
                + "('h17robot','r','Robot H17',1,3,'USER QA_TRACK KEYUPDATE PBXAPI'), ('h17agent','a','Agent H17',1,2,''), ('h17pwd','p','Pwd H17',1,2,''), ('agent/901','x','Agent Nineohone',1,2,'')");
        sql("INSERT INTO agenti_noti (nome_agente, descr_agente) VALUES ('agent/901','Agent Nineohone')");
        sql("INSERT INTO code_possibili (nome_coda, composizione_coda, agenti_membri) VALUES ('h17q','h17q','agent/901')");
        sql("INSERT INTO pause_codes (pcode, pcode_desc) VALUES ('h17p','Lunch h17')");
        sql("INSERT INTO known_numbers (number, normalized_number, action, name, affinity) VALUES ('+41 91 555 0101','41915550101','vip','Big Boss','agent/901')");
        // Call c1 enters the queue, is answered 5 s later, and completes after 60 s of talk. These
        // are the "0:00:05" and "0:01:00" that the stats expect.
        qlog(T0, "c1", "h17q", "NONE", "ENTERQUEUE", "", "555123");
        qlog(T0 + 5, "c1", "h17q", "Agent/901", "CONNECT", "5");
        qlog(T0 + 65, "c1", "h17q", "Agent/901", "COMPLETECALLER", "5", "60", "1");
        // This call entered 30 s ago and never connects, so the realtime block lists it as a call
        // being processed.
        qlog(System.currentTimeMillis() / 1000 - 30, "live1", "h17q", "NONE", "ENTERQUEUE", "", "555777");
    }

    /** Runs an API verb as a new client (credentials "login:password" or null); returns "HTTP code + printed text". */
    static String api(String verb, String uri, String credentials, String body, String... params) throws Exception {
        return QmRun.client(credentials).api(verb, "POST", uri, body, params).toString();
    }

    /**
     * Returns a new array with b appended after a, so the shared parameter set p is never changed.
     */
    static String[] with(String[] a, String... b) {
        String[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static String call(String service, String credentials, String... params) throws Exception {
        return QmRun.stats(credentials, service, params).toString();
    }

    @Test
    void statsAndRealtimeReadTheQueueLog() throws Exception {
        String out = call("QmStats", RB, "queues", "h17q", "from", FROM, "to", TO, "block", "DetailsDO.CallsOK");
        assertTrue(out.startsWith("200 {\"result\":[[\"Status\",\"OK\"]"), out);
        // Spaces are stripped in the expected text, so the agent's description is matched without
        // its space.
        assertTrue(out.contains("\"555123\",\"h17q\",\"0:00:05\",\"0:01:00\"") && out.contains("\"AgentNineohone\""), out);
        out = call("QmRealtime", RB, "queues", "h17q", "block", "RealtimeDO.RTCallsBeingProc");
        assertTrue(out.contains("\"h17q\",\"555777\""), out);
        // a user without the ROBOT key, a call without credentials, an unknown service
        out = call("QmStats", "h17agent:a", "queues", "h17q", "from", FROM, "to", TO);
        assertTrue(out.contains("TheusermustbeholdingthekeyROBOT"), out);
        // With null credentials the request fails HTTP auth and returns 501.
        assertEquals("501 JsonRenderException501:it.garlevan.tpf.common.exceptions.UserException:Httpauthmissingorfailed", call("QmStats", null));
        assertEquals("598 JsonRenderException598:UnknownJSONService:'QmNope'", call("QmNope", RB));
    }

    @Test
    void authenticationAndActivationKey() throws Exception {
        assertTrue(call("QmAuth", RB).contains("[\"h17robot\",\"OK\",\"RobotH17\",\"\",\"ROBOTS\""));
        assertTrue(call("QmAuth", "h17robot:wrong").contains("[\"h17robot\",\"ERR\""));
        // newpass changes h17pwd's password to p2, which the QmAuth call that follows then
        // accepts.
        String out = call("QmAuthenticate", "h17pwd:p", "newpass", "p2");
        assertTrue(out.contains("[\"user.login\",\"h17pwd\"]") && out.contains("[\"Status\",\"OK\"]"), out);
        assertTrue(call("QmAuth", "h17pwd:p2").contains("[\"h17pwd\",\"OK\""));
        // a key that does not validate is refused and not stored; without KEYUPDATE nothing is tried
        out = call("QmSetActivationKey", RB, "key", "NOT-A-KEY");
        assertTrue(out.contains("[\"KEY_status\",\"ERROR\"]"), out);
        assertEquals("0", one("SELECT count(*) FROM arch_properties WHERE prop_name='qm.license'"));
    }

    @Test
    void tasksAndBroadcastsAreStored() throws Exception {
        assertTrue(call("QmAddNoteTask", RB, "recipient", "h17agent", "message", "h17 note", "notes", "n1").contains("\"OK\""));
        assertTrue(call("QmAddTrainingTask", RB, "recipient", "h17agent", "title", "Train", "message", "h17 train").contains("\"OK\""));
        assertTrue(call("QmAddMeetingTask", RB, "recipient", "h17agent", "title", "Meet", "message", "h17 meet",
                "date", "2026-12-20.10:00:00", "duration", "30").contains("\"OK\""));
        assertTrue(call("QmBroadcastMsg", RB, "text", "h17 hello", "queue", "h17q", "everyone", "true").contains("\"OK\""));
        // The three task messages reach h17agent through the API, and are read back joined in
        // alphabetical order.
        assertEquals("h17 meet,h17 note,h17 train", one("SELECT group_concat(t.message ORDER BY t.message) FROM qm_tasks t"
                + " JOIN arch_users u ON u.user_id = t.to_user WHERE u.login='h17agent'"));
        assertEquals("h17q 1", one("SELECT concat(by_queue, ' ', for_everyone) FROM broadcast_msg WHERE testo_msg='h17 hello'"));
    }

    @Test
    void agentAndNumberLookups() throws Exception {
        assertTrue(call("QmAgentQueues", RB, "agent", "agent/901").contains("\"output\":[[\"agent/901\",\"h17q\",\"h17q\",\"0\"]]"));
        // h17p is inserted without flags and is reported as NBNP. The h17pay code further down,
        // not billable but payable, is reported as NBP.
        assertTrue(call("QmAgentPCodes", RB, "agent", "agent/901").contains("[\"agent/901\",\"h17p\",\"Lunchh17\",\"NBNP\"]"));
        assertTrue(call("QmAgentPCodes", RB, "agent", "agent/000").contains("Unknownagentagent/000"));
        String lookup = "/QueueMetrics/qm_number_lookup.do";
        // The number is sent with dashes and still matches the stored row. The matching lookup
        // moves n_hits to the 1 checked below, and the unmatched "123" in action mode prints
        // UNKNOWN.
        assertEquals("200 {\"action\":\"VIP\",\"affinity\":\"agent/901\",\"name\":\"BigBoss\"}",
                api("qm_number_lookup", lookup, null, "", "user", "h17robot:r", "number", "+41 91 555-0101", "mode", "json"));
        assertEquals("200 UNKNOWN", api("qm_number_lookup", lookup, null, "", "user", "h17robot:r", "number", "123", "mode", "action"));
        // h17agent may not use the lookup, and the call fails with HTTP 500.
        assertTrue(api("qm_number_lookup", lookup, null, "", "user", "h17agent:a", "number", "123").startsWith("500 Exception"));
        assertEquals("1", one("SELECT n_hits FROM known_numbers WHERE name='Big Boss'"));
    }

    @Test
    void pauseCodeFlagsTellBillableThenPayable() throws Exception {
        sql("INSERT INTO pause_codes (pcode, pcode_desc, isBillable, isPayable) VALUES ('h17pay','Paid h17',0,1)");
        assertTrue(call("QmAgentPCodes", RB, "agent", "agent/901").contains("[\"agent/901\",\"h17pay\",\"Paidh17\",\"NBP\"]"));
    }

    @Test
    void qaGradingAndReports() throws Exception {
        String[] p = {"queues", "h17q", "from", FROM, "to", TO, "form", "Quality Assurance"};
        // one call per agent asked: the grader finds the agent's call to grade
        String targets = call("QmQaCallsToGrade", RB, with(p, "k_AGX_num", "1", "block", "QAGradingDO.qagResults"));
        assertTrue(targets.contains("[\"Individualagents\",\"AgentNineohone\",\"1\",\"\",\"\",\"\",\"\",\"\",\"1\",\"\",\"1\"]"), targets);
        // calldate is T0 formatted in the local time zone. margin gives a 600 s tolerance around
        // it for finding call c1.
        String[] g = {"queues", "h17q", "calldate", new java.text.SimpleDateFormat("yyyy-MM-dd.HH:mm:ss").format(new java.util.Date(T0 * 1000)), "margin", "600", "form", "Quality Assurance", "id", "c1", "comment", "well done"};
        // Fifteen items are each graded 75, which the reports below show as a score of 75.
        for (String item : "SCG COU ENE TON CLE HOL DEE LIS CLO ASS REL HEL PRO TIM DBC".split(" ")) {
            g = with(g, "item_" + item, "75");
        }
        String out = call("QmQaGrading", RB, g);
        assertTrue(out.contains("[\"Status\",\"OK\"]"), out);
        // Grading the same call again is refused, so qa_data keeps a single row for c1.
        out = call("QmQaGrading", RB, g);
        assertTrue(out.contains("isalreadypresentinthedatabase"), out);
        assertTrue(call("QmQaReport", RB, with(p, "block", "QualAssDO.TrkCalls")).contains("[\"AgentNineohone\",\"1\",\"75\""));
        assertTrue(call("QmQaFormSummary", RB, with(p, "block", "QualAssDO.OverallAverageFormReport"))
                .contains("[\"5\",\"QualityAssurance\",\"1\",\"75.00\"]"));
        assertTrue(call("QmQaFormReport", RB, with(p, "block", "QualAssDO.FormSummary")).contains("[\"Status\",\"OK\"]"));
        assertEquals("1", one("SELECT count(*) FROM qa_data WHERE call_id='c1'"));
    }

    @Test
    void pbxActionsAreStoredForThePbx() throws Exception {
        // Both properties enable the PBX actions for this block only; pause stays disabled and is
        // refused.
        try (var p = props("default.webloaderpbx", "true", "callfile.agentaddmember.enabled", "true")) {
            String uri = "/QueueMetrics/jsonPbxActionsApi.do";
            String out = api("jsonPbxActionsApi", uri, RB, "{\"action\":\"join\",\"queues\":[\"h17q\"],\"extension\":\"SIP/901\",\"agent\":\"agent/901\"}");
            assertTrue(out.startsWith("200") && out.endsWith("\"resultStatus\":\"OK\"}"), out);
            assertTrue(api("jsonPbxActionsApi", uri, RB, "{\"action\":\"pause\",\"agent\":\"agent/901\"}")
                    .contains("\"message\":\"FeaturePAUSEnonavailableordisabled.\""));
            assertTrue(api("jsonPbxActionsApi", uri, "h17agent:a", "{\"action\":\"join\"}").contains("MissingkeyROBOTforh17agent"));
            // The join is stored in fb_actions with status wait, and the finally block deletes
            // that row.
            assertEquals("join SIP/901 h17q wait", one("SELECT concat_ws(' ', operation, extension, queue, status) FROM fb_actions WHERE agent='agent/901'"));
        } finally {
            sql("DELETE FROM fb_actions WHERE agent='agent/901'"); // no action left waiting for the loader of other tests
        }
    }
}
