package ch.garlevan.app.queuemetrics.svc.rt3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.garlevan.app.queuemetrics.reports.live.Presentialist;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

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
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pbx.PbxStandIn;

/** RT3 wallboards: viewing (also kiosk mode) and designing, on a queue_log written here. */
class Rt3Test {

    static final ObjectMapper OM = new ObjectMapper();
    static final long NOW = System.currentTimeMillis() / 1000;

    /** A JSON webservice verb run by its executor, with its "parameters" input. */
    static JsonNode svc(QmRun r, String verb, String json) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ServletOutputStream sos = new ServletOutputStream() {
            public void write(int b) { body.write(b); }
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener l) { }
        };
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(Rt3Test.class.getClassLoader(),
                new Class<?>[]{HttpServletResponse.class}, (o, m, a) -> m.getName().equals("getOutputStream") ? sos : null);
        CR_FakeRequest rq = new CR_FakeRequest();
        rq.setSession(r.session());
        rq.setParameter("parameters", json);
        TpfSvcExecutor.runService(QmRun.verbs().get(verb), rq, res, r.session(), r.context(), "", QmRun.db(), 0, "test");
        return OM.readTree(body.toByteArray());
    }

    /** A JSON service run as a verb: its reply is what it prints. */
    static JsonNode json(QmRun r, String verb) throws Exception {
        r.verb(verb);
        return OM.readTree(r.ctx().getS("SYS_DIRECT_PRINT"));
    }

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

    static QmRun logon(String user, String pwd) throws Exception {
        QmRun r = QmRun.logon(user, pwd);
        r.param("AUTH_logon", user).param("AUTH_password", pwd).verb("qm_autentica");
        return r;
    }

    @BeforeAll
    static void fixture() throws Exception {
        try (Connection c = QmRun.conn()) {
            SQL.execSql(c, "INSERT INTO code_possibili (nome_coda, composizione_coda, report_to, chat_group, agaw_lookback_min, agaw_enabled, queue_url, req_sla, wb_campaigns, wb_recallmaxdays) VALUES ('wb14-sales','wbq14','','',0,0,'',0,'',0)");
            SQL.execSql(c, "INSERT INTO arch_users (login, PASSWORD, real_name, abilitato, classe) VALUES ('robotwb14','w14','Kiosk 14',1,3)");
            SQL.execSql(c, "INSERT INTO pause_codes (pcode, pcode_desc, read_key, pauseType) VALUES ('WB14','Wallboard break','WB14VIEW','-')");
            qlog(c, NOW - 300, "NONE", "wbq14", "Agent/1411", "ADDMEMBER", "");
            qlog(c, NOW - 60, "wb14.1", "wbq14", "NONE", "ENTERQUEUE", "", "5551411", "1");
        }
        SqlCache.getInstance().reset();
        Presentialist.getInstance().reset(); // the live analysis of the partition is shared for 1.5 s
    }

    /** Job 19: a wallboard opened from home, its data blocks, pause codes and the user's table and phone settings. */
    @Test
    void viewWallboard() throws Exception {
        QmRun r = logon("admin", "admin");
        String id;
        try (Connection c = QmRun.conn()) {
            id = SQL.selectScalare(c, "SELECT wallboard_id FROM rt3_wallboards WHERE title = 'Sample Wallboard'");
        }
        assertEquals("$WEBAPP/realtime3.jsp", r.param("TPF_XPAR1", id).verb("qm_realtime3_load_fromhome"), r.error());
        JsonNode cfg = OM.readTree(r.ctx().getS("RT3_cfg"));
        assertEquals("Sample Wallboard", cfg.get("wallboard").get("wallboardName").asText());
        assertTrue(r.page("/realtime3.jsp").contains("Sample Wallboard"));
        assertEquals("OK", svc(r, "ContextSetValues", "{\"contextValuesToSet\":[{\"key\":\"CODA_queuesIn\",\"value\":\"wbq14\"},{\"key\":\"CODA_input\",\"value\":\"0\"}]}").get("status").asText());
        JsonNode blocks = json(r.param("blocks", "[{\"dispatchName\":\"RealTimeDO.RTRiassunto\",\"isLocalized\":false},{\"dispatchName\":\"RealTimeDO.RTCallsBeingProc\",\"isLocalized\":false}]"), "SvcRt3Blocks");
        assertEquals("OK", blocks.get("status").asText(), blocks.toString());
        assertTrue(blocks.toString().contains("wb14-sales") && blocks.toString().contains("C_A=wb14.1"), blocks.toString());
        assertTrue(json(r, "SvcFetchWbPauseCodes").toString().contains("Wallboard break"));
        json(r.param("tableUserPrefs", "{\"sortSettings\":[{\"tableId\":\"wb14.calls\",\"sortBy\":\"wait\",\"asc\":true}]}"), "SvcWbTableUserPrefs");
        JsonNode sort = json(r, "SvcFetchWbTableUserPrefs").get("sortSettings").get(0);
        assertEquals("wb14.calls wait true", sort.get("tableId").asText() + " " + sort.get("sortBy").asText() + " " + sort.get("asc").asText());
        json(r.param("phoneSettings", "{\"display_name\":\"Supervisor 14\",\"no_answer_timeout\":\"45\"}"), "SvcWbPhoneUserPrefs");
        assertEquals("Supervisor 14", json(r, "SvcFetchWbPhoneUserPrefs").get("display_name").asText());
    }

    /** Job 19: the kiosk URL logs a robot on and opens a wallboard by name; an unknown one goes to the error page. */
    @Test
    void kiosk() throws Exception {
        QmRun k = QmRun.logon("robotwb14", "w14");
        String d = k.param("user", "robotwb14").param("pass", "w14").param("queues", "wbq14").param("wallboard", "Sample Wallboard").verb("qm_wab2");
        assertEquals("$WEBAPP/realtime3.jsp", d, k.error());
        JsonNode cfg = OM.readTree(k.ctx().getS("RT3_cfg"));
        assertTrue(cfg.get("kioskMode").asBoolean());
        assertEquals("Sample Wallboard", cfg.get("wallboard").get("wallboardName").asText());
        assertEquals("wb14-sales", cfg.get("queueSelected").get("data").get("nome_coda").get(0).asText(), cfg.get("queueSelected").toString());
        k.param("user", "robotwb14").param("pass", "w14").param("queues", "wbq14").param("wallboard", "No such board").verb("qm_wab2");
        assertTrue(k.error().contains("qm_error_page") || k.ctx().getS("genericError").contains("No such board"), k.error());
    }

    /** Job 20: wallboards saved, listed, renamed on clash, refused when stale, exported, imported and deleted. */
    @Test
    void designWallboards() throws Exception {
        QmRun r = logon("admin", "admin");
        String wb = "{\"wallboardId\":0,\"wallboardName\":\"wb14\",\"comment\":\"c\",\"isPublic\":true,\"pages\":[{\"name\":\"p1\",\"widgets\":[{\"wid\":\"TC03.1\",\"type\":\"TC03\",\"title\":\"Live Queues\",\"cfg\":{}}]}]}";
        JsonNode saved = json(r.param("wallboard", wb), "SvcSaveWallboard");
        int id = saved.get("wallboardId").asInt();
        assertTrue(id > 0, saved.toString());
        assertTrue(json(r, "SvcListWallboards").toString().contains("\"wb14\""));
        int id2 = json(r.param("wallboard", wb), "SvcSaveWallboard").get("wallboardId").asInt();
        assertTrue(json(r, "SvcListWallboards").toString().contains("\"wb14 (1)\""));
        String stale = wb.replace("\"wallboardId\":0", "\"wallboardId\":" + id + ",\"optilock\":\"1\"");
        assertTrue(!json(r.param("wallboard", stale), "SvcSaveWallboard").has("wallboardId"));

        JsonNode schema = json(r.param("wallboardId", "" + id), "ExportWallboardSchema").get("schema");
        assertEquals("TC03", schema.get("pages").get(0).get("widgets").get(0).get("type").asText());
        int id3 = svc(r, "SaveWallboardSchema", OM.writeValueAsString(OM.createObjectNode().put("schemaJsonData", schema.toString()))).get("wallboardId").asInt();
        assertTrue(id3 > id2);
        assertEquals("OK", svc(r, "Rt3DeleteWallboard", "{\"wallboardId\":\"" + id + "\"}").get("status").asText());
        assertEquals("$WEBAPP/qm_homepage_load.do", r.param("TPF_XPAR1", "" + id2).verb("qm_realtime3_delete"));
        svc(r, "Rt3DeleteWallboard", "{\"wallboardId\":\"" + id3 + "\"}");
        assertTrue(!json(r, "SvcListWallboards").toString().contains("wb14"));
    }

    static void props(QmRun r, String... kv) throws Exception {
        try (Connection c = QmRun.conn()) {
            for (int i = 0; i < kv.length; i += 2) {
                PropsCache.commitProperty(c, kv[i], kv[i + 1], "", r.user());
            }
        }
        PropsCache.getInstance().reset();
    }

    /** Job 21 from a wallboard, on a PBX driven directly through its manager: join, pause with a code, hang up. */
    @Test
    void pbxActionsFromWallboard() throws Exception {
        PbxStandIn pbx = new PbxStandIn("qm", "s3cret").start(0).caller("wbq14", "SIP/trunk-14", "5551414", "wb14.9");
        QmRun r = logon("admin", "admin");
        props(r, "platform.pbx", "directami", "callfile.dir", "tcp:qm:s3cret@127.0.0.1:" + pbx.port());
        try {
            for (String cmd : new String[]{"\"action\":\"join\",\"queue\":\"wbq14\"", "\"action\":\"pause\",\"pause\":\"WB14\"",
                    "\"action\":\"softhangup\",\"call\":\"wb14.9\""}) {
                JsonNode res = json(r.param("commandParms", "{\"agentCode\":\"1431\",\"agentExtension\":\"231\",\"server\":\"\"," + cmd + "}"), "SvcWbPbxActions");
                assertEquals("OK", OM.readTree(res.get("resp").asText()).get("resultStatus").asText(), res.toString());
            }
        } finally {
            props(r, "#platform.pbx", "", "#callfile.dir", "");
            pbx.stop();
        }
        List<Map<String, String>> a = pbx.actions();
        assertTrue(a.toString().contains("Action=QueueAdd, ActionID=") && a.toString().contains("Queue=wbq14, Interface=Agent/1431"), a.toString());
        assertTrue(a.toString().contains("Action=QueuePause, ActionID=") && a.toString().contains("Interface=Agent/1431, Paused=true"));
        assertTrue(pbx.queueLog().get(0).endsWith("|NONE|Agent/1431|PAUSEREASON|WB14|||"), pbx.queueLog().toString());
        assertTrue(a.toString().contains("Action=Hangup, ActionID=") && a.toString().contains("Channel=wb14.9"));
    }
}
