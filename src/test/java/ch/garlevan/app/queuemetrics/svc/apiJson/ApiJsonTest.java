package ch.garlevan.app.queuemetrics.svc.apiJson;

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
import java.sql.Connection;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The JSON web services (svc/apiJson), run by the program's TpfSvcExecutor as the controller runs
 * them: HTTP basic credentials, form parameters, a response that gets status and body.
 */
class ApiJsonTest {

    @BeforeAll
    static void data() throws Exception {
        try (Connection c = QmRun.conn()) {
            SQL.execSql(c, "INSERT INTO arch_users (login, PASSWORD, real_name, abilitato, classe, chiavi_utente) VALUES "
                    + "('j17robot','r','Robot J17',1,3,'EPHEMERAL_WRITE EPHEMERAL_READ CHAT_WRITE CHAT_READ CHAT_EDIT CHAT_DELETE'), ('j17plain','p','Plain J17',1,2,'')");
            SQL.execSql(c, "INSERT INTO transcription_servers (server_name, driver, url, auth_token, max_channels) VALUES ('j17srv','j17drv','http://127.0.0.1:1/','tok',1)");
        }
    }

    /** Runs a web service verb; session is the logged-on one for the InSession verbs, else null. */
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
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(ApiJsonTest.class.getClassLoader(),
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
        System.out.println("OUT>> " + (s.length() > 2500 ? s.substring(0, 2500) : s));
    }

    @Test
    void explore() throws Exception {
        QmRun adm = QmRun.admin();
        try (Connection c = QmRun.conn()) {
            SQL.execSql(c, "INSERT INTO code_possibili (nome_coda, composizione_coda, q_direction, amo_enabled) VALUES ('j17camp','j17camp','outbound',1)");
            SQL.execSql(c, "INSERT INTO amo_lists (queue_id, list_name, dlr_numbers_added, dlr_numbers_completed, dlr_numbers_pulled, dlr_last_pull_user) SELECT id_coda, 'j17list', 0,0,0,0 FROM code_possibili WHERE nome_coda='j17camp'");
            SQL.execSql(c, "UPDATE arch_users SET chiavi_utente=CONCAT(chiavi_utente, ' USR_AMO') WHERE login='j17robot'");
        }
        p(svc(null, "AmoUpdateNumbers", "j17robot", "r", "data", "{\"amoCampaignName\":\"j17camp\",\"listName\":\"j17list\",\"numbers\":[{\"number\":\"5551001\",\"attrs\":{\"name\":\"Ann\"}},{\"number\":\"5551002\"}]}"));
        p(svc(null, "AmoUpdateLists", "j17robot", "r", "data", "{\"amoCampaignName\":\"j17camp\",\"listUpdates\":[{\"listName\":\"j17list\",\"weight\":7,\"paused\":true,\"notes\":\"n\"}]}"));
        p(svc(null, "AmoUpdateLists", "j17robot", "r", "data", "{\"amoCampaignName\":\"nosuch\"}"));
        p(svc(adm, "SvcLoadLiveTranscription", null, null, "data", "{}"));
        p(svc(adm, "SvcUpdateTranscriptionServerStatus", null, null, "data", "{\"id\":1,\"status\":\"paused\"}"));
        p(svc(adm, "SvcLoadHistoryTranscriptionPerServer", null, null, "data", "{\"serverId\":1}"));
        p(svc(adm, "SvcDeleteTranscriptionChannel", null, null, "data", "{\"channelId\":1}"));
        adm.verb("qm_transcription_load");
        String html = adm.page("/transcription.jsp");
        p(html.substring(0, Math.min(html.length(), 1500)));
        p(adm.verb("qm_synchronizer_load") + adm.error());
        html = adm.page("/synchronizer.jsp");
        p(html.substring(0, Math.min(html.length(), 600)));
        p(svc(adm, "SyncReadConfigurationInSessionSvc", null, null, "sourceInput", "{\"sourceType\":\"SOURCETYPE_QUEUELOGDB\",\"source\":\"\"}"));
        adm.param("DBTEST_qry_attribute", "");
        p(adm.verb("dbtest_ephemeral_inspector_data") + adm.error());
        html = adm.page("/dbtest/dbtest_ephemeral_inspector_data.jsp");
        p(html.substring(0, Math.min(html.length(), 600)));
        try (Connection c = QmRun.conn()) {
            System.out.println("OUT>> n " + SQL.selectLt(c, "SELECT amo_list_id, number, attributes, state FROM amo_numbers").dumpAsTable());
            System.out.println("OUT>> l " + SQL.selectLt(c, "SELECT list_name, weight, state, list_notes, dlr_numbers_added FROM amo_lists").dumpAsTable());
        }
    }
}
