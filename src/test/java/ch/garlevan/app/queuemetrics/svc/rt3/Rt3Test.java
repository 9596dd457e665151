package ch.garlevan.app.queuemetrics.svc.rt3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.transaction.DummyObjects.CR_FakeRequest;
import it.garlevan.tpf.transaction.servlets.svc.TpfSvcExecutor;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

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
            SQL.execSql(c, "INSERT INTO pause_codes (pcode, pcode_desc, read_key, pauseType) VALUES ('WB14','Wallboard break','','-')");
            qlog(c, NOW - 300, "NONE", "wbq14", "Agent/1411", "ADDMEMBER", "");
            qlog(c, NOW - 60, "wb14.1", "wbq14", "NONE", "ENTERQUEUE", "", "5551411", "1");
        }
        SqlCache.getInstance().reset();
    }

    @Test
    void explore() throws Exception {
        QmRun r = logon("admin", "admin");
        System.out.println("LIST " + json(r, "SvcListWallboards"));
        String wb = "{\"wallboardId\":0,\"wallboardName\":\"wb14\",\"comment\":\"c\",\"secKey\":\"\",\"isPublic\":true,\"optilock\":\"\",\"pages\":[{\"name\":\"p1\",\"duration\":30,\"columns\":6,\"widgets\":[{\"wid\":\"TC03.1\",\"type\":\"TC03\",\"title\":\"Live Queues\",\"pos\":{\"row\":0,\"col\":0,\"width\":6,\"height\":1},\"cfg\":{}}]}]}";
        System.out.println("SAVE " + json(r.param("wallboard", wb), "SvcSaveWallboard"));
        System.out.println("LIST " + json(r, "SvcListWallboards"));
        String id = SQL.selectScalare(QmRun.conn(), "SELECT wallboard_id FROM rt3_wallboards WHERE title='wb14'");
        System.out.println("LOAD " + r.param("TPF_XPAR1", id).verb("qm_realtime3_load_fromhome") + " " + r.error());
        System.out.println("CFG " + r.ctx().getS("RT3_cfg").length());
        String page = r.page("/realtime3.jsp");
        System.out.println("PAGE " + page.contains("wb14") + " " + page.length());
        System.out.println("CSV " + svc(r, "ContextSetValues", "{\"contextValuesToSet\":[{\"key\":\"CODA_queuesIn\",\"value\":\"wbq14\"},{\"key\":\"CODA_file\",\"value\":\"sql:P001\"}]}"));
        System.out.println("BLOCKS " + json(r.param("blocks", "[{\"dispatchName\":\"RealTimeDO.RTRiassunto\",\"isLocalized\":false,\"ephemeralQueues\":[],\"ephemeralAgents\":[]},{\"dispatchName\":\"RealTimeDO.RTCallsBeingProc\",\"isLocalized\":false}]"), "SvcRt3Blocks"));
        System.out.println("PAUSES " + json(r, "SvcFetchWbPauseCodes"));
        System.out.println("TPREF " + json(r.param("tableUserPrefs", "{\"sortSettings\":[{\"tableId\":\"t1\",\"sortBy\":\"c\",\"isAsc\":true}]}"), "SvcWbTableUserPrefs"));
        System.out.println("TPREFF " + json(r, "SvcFetchWbTableUserPrefs"));
        System.out.println("PPREF " + json(r.param("phoneSettings", "{\"display_name\":\"sup\",\"no_answer_timeout\":\"45\"}"), "SvcWbPhoneUserPrefs"));
        System.out.println("PPREFF " + json(r, "SvcFetchWbPhoneUserPrefs"));
        JsonNode ex = json(r.param("wallboardId", id), "ExportWallboardSchema");
        System.out.println("EXPORT " + ex);
        System.out.println("IMPORT " + svc(r, "SaveWallboardSchema", OM.writeValueAsString(OM.createObjectNode().put("schemaJsonData", ex.get("schema").toString()))));
        System.out.println("DEL " + svc(r, "Rt3DeleteWallboard", "{\"wallboardId\":\"" + id + "\"}"));
        String id2 = SQL.selectScalare(QmRun.conn(), "SELECT max(wallboard_id) FROM rt3_wallboards WHERE title like 'wb14%'");
        System.out.println("DELPAGE " + r.param("TPF_XPAR1", id2).verb("qm_realtime3_delete") + " " + r.error());
        System.out.println("LIST " + json(r, "SvcListWallboards"));
        QmRun k = QmRun.logon("robotwb14", "w14");
        System.out.println("KIOSK " + k.param("user", "robotwb14").param("pass", "w14").param("queues", "wbq14").param("wallboard", "Sample Wallboard").verb("qm_wab2") + " " + k.error());
        System.out.println("KCFG " + k.ctx().getS("RT3_cfg").substring(0, 300));
    }
}
