package ch.garlevan.app.queuemetrics.svc.qap;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.transaction.DummyObjects.CR_FakeRequest;
import it.garlevan.tpf.transaction.servlets.svc.TpfSvcExecutor;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pbx.PbxStandIn;

class QapTest {
    static PbxStandIn pbx;
    static long now = System.currentTimeMillis() / 1000;

    static void qlog(Connection c, long t, String call, String q, String agent, String verb, String... d) throws Exception {
        try (PreparedStatement p = c.prepareStatement("INSERT INTO queue_log (`partition`, time_id, call_id, queue, agent, verb, data1, data2, data3) VALUES ('P001',?,?,?,?,?,?,?,?)")) {
            p.setLong(1, t); p.setString(2, call); p.setString(3, q); p.setString(4, agent); p.setString(5, verb);
            for (int i = 0; i < 3; i++) p.setString(6 + i, i < d.length ? d[i] : "");
            p.executeUpdate();
        }
    }

    static String svc(QmRun r, String verb, String json) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ServletOutputStream sos = new ServletOutputStream() {
            public void write(int b) { body.write(b); }
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener l) { }
        };
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(QapTest.class.getClassLoader(),
                new Class<?>[]{HttpServletResponse.class}, (o, m, a) -> switch (m.getName()) {
                    case "getOutputStream" -> sos;
                    default -> null;
                });
        CR_FakeRequest rq = new CR_FakeRequest();
        rq.setSession(r.session());
        rq.setParameter("parameters", json);
        TpfSvcExecutor.runService(QmRun.verbs().get(verb), rq, res, r.session(), r.context(), "", QmRun.db(), 0, "test");
        return body.toString();
    }

    @BeforeAll
    static void fixture() throws Exception {
        pbx = new PbxStandIn("qm", "s3cret").start(0);
        String mgr = "tcp:qm:s3cret@127.0.0.1:" + pbx.port();
        QmRun a = QmRun.admin();
        try (Connection c = QmRun.conn()) {
            PropsCache.commitProperty(c, "callfile.dir", mgr, "", a.user());
            for (String f : new String[]{"agentpause", "agentunpause", "agentaddmember", "calloutcome", "addfeature", "customdial", "writevar", "agentlogin"}) {
                PropsCache.commitProperty(c, "callfile." + f + ".enabled", "true", "", a.user());
                PropsCache.commitProperty(c, "callfile." + f + ".channel", "Local/$AG@queuemetrics", "", a.user());
                PropsCache.commitProperty(c, "callfile." + f + ".extension", "14", "", a.user());
                PropsCache.commitProperty(c, "callfile." + f + ".context", "queuemetrics", "", a.user());
            }
            SQL.execSql(c, "INSERT INTO arch_users (login, PASSWORD, real_name, abilitato, classe) VALUES ('agent/1401','pw','Agent 1401',1,2)");
            SQL.execSql(c, "INSERT INTO agenti_noti (nome_agente, descr_agente, aliases, xmpp_address, payroll_code, chiave_agente, current_terminal) VALUES ('agent/1401','Agent 1401','','','','','201')");
            SQL.execSql(c, "INSERT INTO code_possibili (nome_coda, composizione_coda, agenti_membri, report_to, chat_group, agaw_lookback_min, agaw_enabled, queue_url, req_sla, wb_campaigns, wb_recallmaxdays) VALUES ('qap14','q14a','agent/1401','','',0,0,'',0,'',0)");
            qlog(c, now - 600, "NONE", "q14a", "Agent/1401", "ADDMEMBER", "");
            qlog(c, now - 300, "qap14.1", "q14a", "NONE", "ENTERQUEUE", "", "5554444", "1");
            qlog(c, now - 290, "qap14.1", "q14a", "Agent/1401", "CONNECT", "10", "x", "2");
        }
        PropsCache.getInstance().reset();
        SqlCache.getInstance().reset();
    }

    @AfterAll
    static void done() { pbx.stop(); }

    @Test
    void explore() throws Exception {
        QmRun r = QmRun.logon("agent/1401", "pw");
        r.param("AUTH_logon", "agent/1401").param("AUTH_password", "pw").verb("qm_autentica");
        System.out.println("LOAD " + r.verb("qm_qap_load") + " " + r.error());
        String[][] calls = {
            {"QAPInitialAgentState", "{}"},
            {"QAPAgentState", "{\"agentCode\":\"1401\"}"},
            {"QAPAgentSettings", "{}"},
            {"QAPDailyStats", "{}"},
            {"QAPGetUserPreferences", "{}"},
            {"QAPSaveUserPreferences", "{\"keys\":[\"k1\"],\"values\":[\"v1\"]}"},
            {"QAPGetUserPreferences", "{}"},
            {"PlatformAction", "{\"action\":\"pause\",\"agentCode\":\"1401\",\"agentExtension\":\"201\",\"pause\":\"LUNCH\",\"server\":\"\"}"},
            {"QAPAgentDialout", "{\"extension\":\"201\",\"queue\":\"q14a\",\"number\":\"5559999\",\"server\":\"\"}"},
            {"QAPApplyFeature", "{\"action\":\"add\",\"server\":\"\",\"uniqueId\":\"qap14.1\",\"feature\":\"1\",\"text\":\"x\"}"},
            {"QAPApplyOutcome", "{\"agent\":\"1401\",\"server\":\"\",\"uniqueId\":\"qap14.1\",\"outcome\":\"SALE\"}"},
            {"QAPCommitVariable", "{\"type\":\"VARIABLE\",\"variable\":\"ORDER\",\"value\":\"77\",\"callId\":\"qap14.1\",\"queue\":\"q14a\"}"},
            {"QAPAmoReservable", "{\"queues\":[\"q14a\"]}"},
            {"ReserveAMOCall", "{\"currentAmoQueues\":[\"q14a\"]}"},
            {"QAPWombatReservable", "{\"queues\":[\"q14a\"]}"},
            {"QAPWBTRecall", "{\"agCode\":\"1401\",\"agExtension\":\"201\",\"extension\":\"5551\",\"campaign\":\"c\",\"recallTs\":\"\"}"},
            {"QAPFetchNotifications", "{\"knownQueues\":[\"q14a\"]}"},
            {"QAPFetchMemos", "{}"},
            {"QAPCreateNote", "{\"message\":\"call back\",\"notes\":\"n\",\"type\":100}"},
            {"QAPFetchNotifications", "{\"knownQueues\":[\"q14a\"]}"},
            {"QAPSaveClient", "{\"name\":\"ACME14\",\"externalRef\":\"x14\",\"contact\":\"Bob\",\"email\":\"b@x\"}"},
            {"QAPSearchClients", "{\"query\":\"ACME\"}"},
            {"QAPLoadClients", "{}"},
            {"QAPSaveCase", "{\"title\":\"Broken phone\",\"externalRef\":\"c14\",\"contact\":\"Bob\"}"},
            {"QAPSearchCases", "{\"query\":\"Broken\"}"},
            {"QAPLoadCase", "{\"external_ref\":\"c14\"}"},
        };
        for (String[] c : calls) {
            System.out.println("== " + c[0] + " -> " + svc(r, c[0], c[1]));
        }
        for (Map<String, String> a : pbx.actions()) System.out.println(a);
    }
}
