package it.garlevan.app.queuemetrics.liveData;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.tpf.SQL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pbx.PbxStandIn;

/** Realtime monitor, wallboards and supervisor actions on a queue_log written here and the PBX stand-in. */
class RealtimeTest {

    static PbxStandIn pbx;
    static String qid;
    static long now = System.currentTimeMillis() / 1000;

    static void qlog(Connection c, long t, String call, String q, String agent, String verb, String... d) throws Exception {
        try (PreparedStatement p = c.prepareStatement("INSERT INTO queue_log (`partition`, time_id, call_id, queue, agent, verb, data1, data2, data3) VALUES ('P001',?,?,?,?,?,?,?,?)")) {
            p.setLong(1, t);
            p.setString(2, call);
            p.setString(3, q);
            p.setString(4, agent);
            p.setString(5, verb);
            for (int i = 0; i < 3; i++) {
                p.setString(6 + i, i < d.length ? d[i] : "");
            }
            p.executeUpdate();
        }
    }

    /** Sets configuration properties as the editor does ("#name" removes one). */
    static void props(String... kv) throws Exception {
        QmRun r = QmRun.admin();
        try (Connection c = QmRun.conn()) {
            for (int i = 0; i < kv.length; i += 2) {
                PropsCache.commitProperty(c, kv[i], kv[i + 1], "", r.user());
            }
        }
        PropsCache.getInstance().reset();
    }

    static QmRun supervisor() throws Exception {
        QmRun r = QmRun.admin();
        r.param("AUTH_logon", "admin").param("AUTH_password", "admin").verb("qm_autentica");
        return r;
    }

    /** Agent 901 and 902 on queue rtq14; 902 paused for lunch; rt14.1 waits, rt14.2 talks to 901. */
    @BeforeAll
    static void fixture() throws Exception {
        pbx = new PbxStandIn("qm", "s3cret").start(0);
        pbx.queue("rtq14").member("rtq14", "Agent/901", false).caller("rtq14", "SIP/trunk-01", "5553333", "rt14.9");
        String mgr = "tcp:qm:s3cret@127.0.0.1:" + pbx.port();
        props("callfile.dir", mgr, "cluster.servers", "pbx14", "cluster.pbx14.manager", mgr);
        for (String f : new String[]{"agentpause", "hangupcall", "transfercall", "monitoring"}) {
            props("callfile." + f + ".enabled", "true", "callfile." + f + ".channel", "Local/$AG@queuemetrics",
                    "callfile." + f + ".extension", "14", "callfile." + f + ".context", "queuemetrics");
        }
        try (Connection c = QmRun.conn()) {
            SQL.execSql(c, "INSERT INTO code_possibili (nome_coda, composizione_coda, report_to, chat_group, agaw_lookback_min, agaw_enabled, queue_url, req_sla, wb_campaigns, wb_recallmaxdays) VALUES ('rt14-sales','rtq14','','',0,0,'',0,'',0)");
            qid = SQL.selectScalare(c, "SELECT id_coda FROM code_possibili WHERE nome_coda = 'rt14-sales'");
            qlog(c, now - 600, "NONE", "rtq14", "Agent/901", "ADDMEMBER", "");
            qlog(c, now - 500, "NONE", "rtq14", "Agent/902", "ADDMEMBER", "");
            qlog(c, now - 100, "NONE", "NONE", "Agent/902", "PAUSEALL", "");
            qlog(c, now - 100, "NONE", "NONE", "Agent/902", "PAUSEREASON", "LUNCH");
            qlog(c, now - 60, "rt14.1", "rtq14", "NONE", "ENTERQUEUE", "", "5551111", "1");
            qlog(c, now - 30, "rt14.2", "rtq14", "NONE", "ENTERQUEUE", "", "5552222", "1");
            qlog(c, now - 20, "rt14.2", "rtq14", "Agent/901", "CONNECT", "10", "rt14.2b", "2");
        }
        SqlCache.getInstance().reset();
    }

    @AfterAll
    static void done() throws Exception {
        props("#callfile.dir", "", "#cluster.servers", "", "#cluster.pbx14.manager", "");
        pbx.stop();
    }

    /** Job 17: the monitor shows the waiting and the connected call, the paused agent and the PBX's own view. */
    @Test
    void realtimeMonitor() throws Exception {
        QmRun r = supervisor();
        assertEquals("$WEBAPP/qm/realtime2_frame.jsp", r.param("CODA_input", qid).verb("qm_realtime2"), r.error());
        System.out.println(r.ctx().dump());
        String html = r.page("/qm/realtime2_frame.jsp");
        System.out.println(html);
    }

    /** Job 21: a pause from the agent popup reaches the PBX and the audit log. */
    @Test
    void pauseFromPopup() throws Exception {
        QmRun r = supervisor();
        r.param("CODA_input", qid).verb("qm_realtime2");
        r.param("POPUP_agentcode", "Agent/902").param("POPUP_func", "P").verb("qm_rt_agent_popup");
        String d = r.param("POPUP_func", "P").param("POPUP_agentcode", "Agent/902").param("POPUP_pause_reason", "LUNCH").verb("qm_rt_agent_action");
        System.out.println("DEST " + d + " " + r.ctx().getS("POPUP_response") + " " + r.error());
        for (Map<String, String> a : pbx.actions()) {
            System.out.println(a);
        }
        try (Connection c = QmRun.conn()) {
            System.out.println(SQL.selectLtt(c, "SELECT * FROM arch_syslog ORDER BY log_id DESC LIMIT 3").toString());
        }
    }
}
