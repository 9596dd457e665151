package it.garlevan.app.queuemetrics.xmlrpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LUser;

import java.sql.Connection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The JSON APIs at /QueueMetrics/<Service>/jsonStatsApi.do, called as a client calls them: a new
 * session, HTTP basic credentials, form parameters.
 */
class JsonApiTest {

    static final long T0 = 1768040000L; // 2026-01-10 10:13:20 UTC

    @BeforeAll
    static void data() throws Exception {
        try (Connection c = QmRun.conn()) {
            SQL.execSql(c, "INSERT INTO arch_users (login, PASSWORD, real_name, abilitato, classe) VALUES ('h17robot','r','Robot H17',1,3), ('h17agent','a','Agent H17',1,2)");
            SQL.execSql(c, "INSERT INTO agenti_noti (nome_agente, descr_agente) VALUES ('agent/901','Agent Nineohone')");
            SQL.execSql(c, "INSERT INTO code_possibili (nome_coda, composizione_coda, agenti_membri) VALUES ('h17q','h17q','agent/901')");
            SQL.execSql(c, "INSERT INTO arch_users (login, PASSWORD, real_name, abilitato, classe) VALUES ('agent/901','x','Agent Nineohone',1,2)");
            SQL.execSql(c, "UPDATE arch_users SET chiavi_utente='USER' WHERE login='h17robot'");
            SQL.execSql(c, "INSERT INTO pause_codes (pcode, pcode_desc) VALUES ('91','Lunch h17')");
            String[][] rows = {{"0", "c1", "NONE", "ENTERQUEUE", "", "555123"}, {"5", "c1", "Agent/901", "CONNECT", "5"},
                    {"65", "c1", "Agent/901", "COMPLETECALLER", "5", "60", "1"}};
            for (String[] r : rows) {
                SQL.execSql(c, "INSERT INTO queue_log (`partition`, time_id, call_id, queue, agent, verb, data1, data2, data3) VALUES ('P001',"
                        + (T0 + Long.parseLong(r[0])) + ",'" + r[1] + "','h17q','" + r[2] + "','" + r[3] + "','" + (r.length > 4 ? r[4] : "")
                        + "','" + (r.length > 5 ? r[5] : "") + "','" + (r.length > 6 ? r[6] : "") + "')");
            }
        }
    }

    /** Calls a service of JsonStatsServer on a new session; returns the HTTP code and the JSON it prints. */
    static String call(String service, String login, String pwd, String... params) throws Exception {
        QmRun r = QmRun.admin();
        r.session().setAttribute("TPF_CONTESTO", new LContext());
        r.session().setAttribute("TPF_USER", new LUser());
        r.session().removeAttribute("TPF_DECODER");
        r.request().setCall("POST", "/QueueMetrics/" + service + "/jsonStatsApi.do", "");
        if (login != null) {
            r.request().setHeader("Authorization", "Basic " + Str.b64encodeStr(login + ":" + pwd));
        }
        for (int i = 0; i < params.length; i += 2) {
            r.param(params[i], params[i + 1]);
        }
        r.verb("jsonStatsApi");
        return r.ctx().getI("SYS_DIRECT_PRINT_RCODE") + " " + r.ctx().getS("SYS_DIRECT_PRINT");
    }

    /** Calls verb on a new session with the given body and parameters, as an API client does. */
    static String api(String verb, String uri, String login, String pwd, String body, String... params) throws Exception {
        QmRun r = QmRun.admin();
        r.session().setAttribute("TPF_CONTESTO", new LContext());
        r.session().setAttribute("TPF_USER", new LUser());
        r.session().removeAttribute("TPF_DECODER");
        r.request().setCall("POST", uri, body);
        if (login != null) {
            r.request().setHeader("Authorization", "Basic " + Str.b64encodeStr(login + ":" + pwd));
        }
        for (int i = 0; i < params.length; i += 2) {
            r.param(params[i], params[i + 1]);
        }
        r.verb(verb);
        return r.ctx().getI("SYS_DIRECT_PRINT_RCODE") + " " + r.ctx().getS("SYS_DIRECT_PRINT");
    }

    static void p(String s) {
        int i = s.indexOf("Stack trace");
        System.out.println("OUT>> " + (i > 0 ? s.substring(0, Math.min(s.length(), i + 700)) : s.length() > 3000 ? s.substring(0, 3000) : s));
    }

    @Test
    void pbx() throws Exception {
        String rb = "h17robot", rp = "r";
        try (Connection c = QmRun.conn()) {
            SQL.execSql(c, "INSERT INTO arch_properties (is_active, prop_name, prop_value) VALUES (1, 'default.webloaderpbx', 'true'), (1, 'callfile.agentaddmember.enabled', 'true'), (1, 'callfile.agentaddmember.channel', 'Local/$AE@from-internal'), (1, 'callfile.agentaddmember.extension', '10$AG'), (1, 'callfile.agentaddmember.context', 'queuemetrics')");
        }
        it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache.getInstance().reset();
        System.out.println("OUT>> " + api("jsonPbxActionsApi", "/QueueMetrics/jsonPbxActionsApi.do", rb, rp, "{\"action\":\"join\",\"queues\":[\"h17q\"],\"extension\":\"SIP/901\",\"agent\":\"agent/901\"}"));
        System.out.println("OUT>> " + api("jsonPbxActionsApi", "/QueueMetrics/jsonPbxActionsApi.do", rb, rp, "{\"action\":\"pause\",\"extension\":\"SIP/901\",\"agent\":\"agent/901\",\"pause\":\"91\"}"));
        System.out.println("OUT>> " + api("jsonPbxActionsApi", "/QueueMetrics/jsonPbxActionsApi.do", "h17agent", "a", "{\"action\":\"pause\"}"));
        System.out.println("OUT>> " + api("jsonQLoaderApi", "/QueueMetrics/jsonQLoaderApi.do", rb, rp, "", "COMMANDSTRING", "{\"commandId\":\"checkFb\",\"token\":\"\"}"));
        System.out.println("OUT>> " + api("jsonQLoaderApi", "/QueueMetrics/jsonQLoaderApi.do", rb, rp, "", "COMMANDSTRING", "{\"commandId\":\"checkFb\",\"token\":\"\",\"results\":[{\"id\":\"1\",\"resultStatus\":\"OK\"}]}"));
        try (Connection c = QmRun.conn()) {
            SQL.execSql(c, "DELETE FROM arch_properties WHERE prop_name='default.webloaderpbx' OR prop_name LIKE 'callfile.%'");
        }
        it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache.getInstance().reset();
    }

    @Test
    void explore() throws Exception {
        String rb = "h17robot", rp = "r";
        p(call("QmStats", rb, rp, "queues", "h17q", "from", "2026-01-10.00:00:00", "to", "2026-01-11.00:00:00", "block", "DetailsDO.CallsOK"));
        p(call("QmStats", "h17agent", "a", "queues", "h17q", "from", "2026-01-10.00:00:00", "to", "2026-01-11.00:00:00", "block", "DetailsDO.CallsOK"));
        p(call("QmRealtime", rb, rp, "queues", "h17q", "block", "RealtimeDO.RTAgentsLoggedIn"));
        p(call("QmAuthenticate", rb, rp));
        p(call("QmSetActivationKey", rb, rp, "key", "ABCDEF"));
        p(call("QmAddNoteTask", rb, rp, "recipient", "h17agent", "valid_from", "2026-01-10", "valid_to", "2026-12-31", "message", "hello note", "notes", "n1"));
        p(call("QmAddTrainingTask", rb, rp, "recipient", "h17agent", "title", "Train", "message", "train msg", "url", "http://x"));
        p(call("QmAddMeetingTask", rb, rp, "recipient", "h17agent", "title", "Meet", "message", "meet msg", "date", "2026-12-20.10:00:00", "duration", "30"));
        p(call("QmBroadcastMsg", rb, rp, "text", "hello all", "queue", "h17q", "everyone", "true"));
        p(call("QmAgentQueues", rb, rp, "agent", "agent/901"));
        p(call("QmAgentPCodes", rb, rp, "agent", "agent/901"));
        p(call("QmQaReport", rb, rp, "queues", "h17q", "from", "2026-01-10.00:00:00", "to", "2026-01-11.00:00:00", "form", "Quality Assurance", "block", "QualAssDO.QAReportSummary"));
        p(call("QmQaFormReport", rb, rp, "queues", "h17q", "from", "2026-01-10.00:00:00", "to", "2026-01-11.00:00:00", "form", "Quality Assurance"));
        p(call("QmQaFormSummary", rb, rp, "queues", "h17q", "from", "2026-01-10.00:00:00", "to", "2026-01-11.00:00:00", "form", "Quality Assurance"));
        p(call("QmQaCallsToGrade", rb, rp, "queues", "h17q", "from", "2026-01-10.00:00:00", "to", "2026-01-11.00:00:00", "form", "Quality Assurance"));
        p(call("QmQaGrading", rb, rp, "queues", "h17q", "calldate", "2026-01-10.10:13:20", "margin", "600", "form", "Quality Assurance", "id", "c1", "item_1", "3", "comment", "good"));
        p(call("SimpleJsonInJsonOutService", rb, rp, "data", "{\"bestfriend\":\"Bob\"}"));
        p(call("QmNoSuch", rb, rp));
        try (Connection c = QmRun.conn()) {
            SQL.execSql(c, "INSERT INTO arch_properties (is_active, prop_name, prop_value) VALUES (1, 'default.webloaderpbx', 'true')");
        }
        it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache.getInstance().reset();
        p(api("jsonQLoaderApi", "/QueueMetrics/jsonQLoaderApi.do", rb, rp, "", "COMMANDSTRING", "{\"commandId\":\"checkFb\",\"token\":\"\"}"));
        p(api("jsonQLoaderApi", "/QueueMetrics/jsonQLoaderApi.do", rb, rp, "", "COMMANDSTRING", "{\"commandId\":\"insertAll\",\"rows\":[{\"timeId\":\"4100000000\",\"callId\":\"q1\",\"queue\":\"h17l\",\"agent\":\"NONE\",\"verb\":\"ENTERQUEUE\",\"parameters\":[\"\",\"555\"]}]}"));
        p(api("jsonQLoaderApi", "/QueueMetrics/jsonQLoaderApi.do", rb, rp, "", "COMMANDSTRING", "{\"commandId\":\"checkRow\",\"timeId\":\"4100000000\",\"callId\":\"q1\",\"queue\":\"h17l\",\"agent\":\"NONE\",\"verb\":\"ENTERQUEUE\",\"parameters\":[\"\",\"555\"]}"));
        p(api("jsonQLoaderApi", "/QueueMetrics/jsonQLoaderApi.do", rb, rp, "", "COMMANDSTRING", "{\"commandId\":\"checkHWM\"}"));
        p(api("jsonQLoaderApi", "/QueueMetrics/jsonQLoaderApi.do", rb, rp, "", "COMMANDSTRING", "{\"commandId\":\"checkHb\",\"timeId\":\"4100000005\"}"));
        p(api("jsonQLoaderApi", "/QueueMetrics/jsonQLoaderApi.do", rb, rp, "", "COMMANDSTRING", "{\"commandId\":\"insertRow\",\"timeId\":\"4100000010\",\"callId\":\"q1\",\"queue\":\"h17l\",\"agent\":\"NONE\",\"verb\":\"ABANDON\",\"parameters\":[\"1\",\"1\",\"10\"]}"));
        p(api("jsonQLoaderApi", "/QueueMetrics/jsonQLoaderApi.do", rb, rp, "", "COMMANDSTRING", "{\"commandId\":\"retractAll\",\"rows\":[{\"timeId\":\"4100000000\",\"callId\":\"q1\",\"queue\":\"h17l\",\"agent\":\"NONE\",\"verb\":\"ENTERQUEUE\",\"parameters\":[\"\",\"555\"]}]}"));
        p(api("jsonQLoaderApi", "/QueueMetrics/jsonQLoaderApi.do", "h17agent", "a", "", "COMMANDSTRING", "{\"commandId\":\"checkHWM\"}"));
        p(api("jsonQLoaderApi", "/QueueMetrics/jsonQLoaderApi.do", rb, "bad", "", "COMMANDSTRING", "{\"commandId\":\"checkHWM\"}"));
        try (Connection c = QmRun.conn()) {
            SQL.execSql(c, "DELETE FROM arch_properties WHERE prop_name='default.webloaderpbx'");
            System.out.println("OUT>> fb " + SQL.selectLt(c, "SELECT * FROM fb_actions").dumpAsTable());
            System.out.println("OUT>> ql " + SQL.selectLt(c, "SELECT `partition`, time_id, call_id, verb, data1,data2,data3 FROM queue_log WHERE time_id > 4000000000").dumpAsTable());
            System.out.println("OUT>> tasks " + SQL.selectLt(c, "SELECT task_type, to_user, message FROM qm_tasks").dumpAsTable());
            System.out.println("OUT>> bcast " + SQL.selectLt(c, "SELECT testo_msg, by_queue, for_everyone FROM broadcast_msg").dumpAsTable());
            System.out.println("OUT>> qa " + SQL.selectLt(c, "SELECT nome_form FROM qa_forms").dumpAsTable());
        }
    }
}
