package ch.garlevan.app.queuemetrics.svc.synchronizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.LVerb;
import it.garlevan.tpf.transaction.DummyObjects.CR_FakeRequest;
import it.garlevan.tpf.transaction.servlets.svc.TpfSvcExecutor;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The configuration synchronizer: a source is read, compared with the database and the resulting
 * actions committed, through its web services (single call with credentials, or in the page's
 * session, in chunks) and through the QmPushCfgService JSON API.
 */
class SynchronizerTest {

    static final ObjectMapper JSON = new ObjectMapper();

    static String svc(QmRun session, String verb, String login, String pwd, String... params) throws Exception {
        LVerb v = QmRun.verbs().get(verb);
        QmRun any = session != null ? session : QmRun.admin();
        CR_FakeRequest req = new CR_FakeRequest();
        if (session != null) {
            req.setSession(session.session());
        }
        req.setCall("POST", "/QueueMetrics/" + verb + ".do", "");
        if (login != null) {
            req.setHeader("Authorization", "Basic " + Str.b64encodeStr(login + ":" + pwd));
        }
        for (int i = 0; i < params.length; i += 2) {
            req.setParameter(params[i], params[i + 1]);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int[] status = {200};
        ServletOutputStream os = new ServletOutputStream() {
            @Override public void write(int b) { body.write(b); }
            @Override public boolean isReady() { return true; }
            @Override public void setWriteListener(WriteListener l) { }
        };
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(SynchronizerTest.class.getClassLoader(),
                new Class<?>[]{HttpServletResponse.class}, (o, m, a) -> switch (m.getName()) {
                    case "getOutputStream" -> os;
                    case "setStatus" -> status[0] = (Integer) a[0];
                    default -> null;
                });
        String uri = QmRun.db();
        TpfSvcExecutor.runService(v, req, res, v.getRequiresSession() ? req.getSession(true) : null, any.context(),
                SQL.getDriverClassFromUri(uri), uri, 0, "test");
        return status[0] + " " + body.toString("UTF-8").replaceAll("\\s+", "");
    }

    /** The JSON field of a "status body" answer. */
    static String field(String answer, String name) throws Exception {
        return JSON.readTree(answer.substring(4)).get(name).toString();
    }

    static String names(String sql) throws Exception {
        try (Connection c = QmRun.conn()) {
            return SQL.selectScalare(c, sql);
        }
    }

    @Test
    void queueLogFileIsReadComparedAndCommitted(@TempDir Path dir) throws Exception {
        Path ql = Files.writeString(dir.resolve("queue_log"), "1768040000|s1|k17q|NONE|ENTERQUEUE||555\n"
                + "1768040005|s1|k17q|Agent/917|CONNECT|5\n1768040065|s1|k17q|Agent/917|COMPLETEAGENT|5|60|1\n");
        String read = svc(null, "SyncReadConfigurationSingleSvc", "admin", "admin", "sourceInput", "{\"sourceType\":\"SOURCETYPE_QUEUELOG\",\"source\":\"quef:" + ql + "\"}");
        assertTrue(read.contains("\"agent_id\":\"agent/917\"") && read.contains("\"queue_name\":\"k17q\""), read);
        String current = svc(null, "SyncReadConfigurationSingleSvc", "admin", "admin", "sourceInput", "{\"sourceType\":\"SOURCETYPE_CURRENT\"}");
        String cmp = svc(null, "SyncCompareConfigurationSingleSvc", "admin", "admin", "configurationInput",
                "{\"oldCfg\":" + field(current, "configuration") + ",\"newCfg\":" + field(read, "configuration") + ",\"mode\":\"CREATEONLY_USR\"}");
        assertTrue(cmp.matches("(?s).*\"createInstructions\":\\[\\{\"type\":\"agentAction\".*\"agent_id\":\"agent/917\".*\"type\":\"queueAction\".*\"queue_name\":\"k17q\".*\"deleteInstructions\":\\[\\].*"), cmp);
        String done = svc(null, "SyncCommitActionsSingleSvc", "admin", "admin", "actionsInput", "{\"actionSet\":" + field(cmp, "actionSet") + "}");
        assertTrue(done.contains("\"result\":\"OK\",\"errorMap\":{}"), done);
        assertEquals("agent/917", names("SELECT group_concat(nome_agente) FROM agenti_noti WHERE nome_agente='agent/917'"));
        assertEquals("k17q", names("SELECT group_concat(composizione_coda) FROM code_possibili WHERE nome_coda='k17q'"));
        assertEquals("agent/917", names("SELECT group_concat(login) FROM arch_users WHERE login='agent/917'"));
        try (Connection c = QmRun.conn()) {
            SQL.execSql(c, "INSERT INTO arch_users (login, PASSWORD, real_name, abilitato, classe) VALUES ('s17plain','p','Plain S17',1,3)");
        }
        assertEquals("412 MISSING_KEYUSRADMIN", svc(null, "SyncReadConfigurationSingleSvc", "s17plain", "p", "sourceInput", "{}"));
    }

    @Test
    void pageComparesInChunksAndCommits() throws Exception {
        QmRun adm = QmRun.admin();
        assertEquals("$WEBAPP/synchronizer.jsp", adm.verb("qm_synchronizer_load"));
        assertTrue(adm.page("/synchronizer.jsp").contains("\"default.synchronizer_mode\" : \"CR_UPD_DEL_USR\""));
        String old = field(svc(adm, "SyncReadConfigurationInSessionSvc", null, null, "sourceInput", "{\"sourceType\":\"SOURCETYPE_CURRENT\"}"), "configuration");
        String q = "{\"tenants\":[{\"tenant_id\":\"\",\"queues\":[{\"queue_name\":\"k18q\",\"queue_composition\":\"k18q\"}]}]}";
        String a = "{\"tenants\":[{\"tenant_id\":\"\",\"agents\":[{\"agent_id\":\"agent/918\",\"agent_name\":\"Nine\"}]}]}";
        String part = svc(adm, "SyncCompareConfigurationInSessionSvc", null, null, "configurationInput",
                "{\"oldCfg\":" + old + ",\"newCfg\":" + q + ",\"mode\":\"CREATEONLY\",\"chunkNumber\":1,\"nOfChunks\":2}");
        assertTrue(part.contains("\"status\":\"OK_PARTIAL\""), part);
        String cmp = svc(adm, "SyncCompareConfigurationInSessionSvc", null, null, "configurationInput",
                "{\"oldCfg\":{},\"newCfg\":" + a + ",\"mode\":\"CREATEONLY\",\"chunkNumber\":2,\"nOfChunks\":2}");
        assertTrue(cmp.contains("\"status\":\"OK\"") && cmp.contains("\"agent_id\":\"agent/918\"") && cmp.contains("\"queue_name\":\"k18q\""), cmp);
        String done = svc(adm, "SyncCommitActionsInSessionSvc", null, null, "actionsInput", "{\"actionSet\":" + field(cmp, "actionSet") + "}");
        assertTrue(done.contains("\"status\":\"OK\"") && done.contains("\"errorMap\":{}"), done);
        assertEquals("Nine", names("SELECT descr_agente FROM agenti_noti WHERE nome_agente='agent/918'"));
        assertEquals("1", names("SELECT count(*) FROM code_possibili WHERE nome_coda='k18q'"));
    }

    @Test
    void pushedConfigurationIsApplied() throws Exception {
        QmRun r = QmRun.admin();
        r.session().setAttribute("TPF_CONTESTO", new LContext());
        r.session().setAttribute("TPF_USER", new LUser());
        r.session().removeAttribute("TPF_DECODER");
        r.request().setCall("POST", "/QueueMetrics/QmPushCfgService/jsonStatsApi.do", "");
        r.request().setHeader("Authorization", "Basic " + Str.b64encodeStr("admin:admin"));
        r.param("data", "{\"tenants\":[{\"tenant_id\":\"\",\"queues\":[{\"queue_name\":\"k19q\",\"queue_composition\":\"k19q\"}]}]}");
        r.verb("jsonStatsApi");
        String out = r.ctx().getS("SYS_DIRECT_PRINT");
        assertTrue(r.ctx().getI("SYS_DIRECT_PRINT_RCODE") == 200 && out.contains("\"message\" : \"okay\""), out);
        assertEquals("1", names("SELECT count(*) FROM code_possibili WHERE nome_coda='k19q'"));
    }
}
