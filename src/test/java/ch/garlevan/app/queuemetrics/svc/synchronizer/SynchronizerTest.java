package ch.garlevan.app.queuemetrics.svc.synchronizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LVerb;
import it.garlevan.tpf.transaction.DummyObjects.CR_FakeRequest;
import it.garlevan.tpf.transaction.servlets.svc.TpfSvcExecutor;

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
 * The configuration synchronizer's web services: read a source, compare it with the database,
 * commit the actions.
 */
class SynchronizerTest {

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
        return status[0] + " " + body.toString("UTF-8");
    }

    static void p(String s) {
        System.out.println("OUT>> " + (s.length() > 4000 ? s.substring(0, 4000) : s));
    }

    @Test
    void explore(@TempDir Path dir) throws Exception {
        Path ql = dir.resolve("queue_log");
        Files.writeString(ql, "1768040000|c9|k17q|NONE|ENTERQUEUE||555\n1768040005|c9|k17q|Agent/917|CONNECT|5\n1768040065|c9|k17q|Agent/917|COMPLETEAGENT|5|60|1\n");
        com.fasterxml.jackson.databind.ObjectMapper m = new com.fasterxml.jackson.databind.ObjectMapper();
        String newCfg = m.readTree(svc(null, "SyncReadConfigurationSingleSvc", "admin", "admin", "sourceInput", "{\"sourceType\":\"SOURCETYPE_QUEUELOG\",\"source\":\"quef:" + ql + "\"}").substring(4)).get("configuration").toString();
        String oldCfg = m.readTree(svc(null, "SyncReadConfigurationSingleSvc", "admin", "admin", "sourceInput", "{\"sourceType\":\"SOURCETYPE_QUEUELOGDB\",\"source\":\"\"}").substring(4)).get("configuration").toString();
        p(oldCfg);
        String cmp = svc(null, "SyncCompareConfigurationSingleSvc", "admin", "admin", "configurationInput", "{\"oldCfg\":" + oldCfg + ",\"newCfg\":" + newCfg + ",\"mode\":\"CREATEONLY_USR\"}");
        p(cmp);
        String acts = m.readTree(cmp.substring(4)).get("actionSet").toString();
        p(svc(null, "SyncCommitActionsSingleSvc", "admin", "admin", "actionsInput", "{\"actionSet\":" + acts + "}"));
        try (Connection c = QmRun.conn()) {
            System.out.println("OUT>> ag " + SQL.selectLt(c, "SELECT nome_agente, descr_agente FROM agenti_noti").dumpAsTable());
            System.out.println("OUT>> q " + SQL.selectLt(c, "SELECT nome_coda, composizione_coda, agenti_membri FROM code_possibili").dumpAsTable());
            System.out.println("OUT>> u " + SQL.selectLt(c, "SELECT login, PASSWORD, classe FROM arch_users").dumpAsTable());
        }
    }
}
