package it.garlevan.app.queuemetrics.xmlrpc.v2.amo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.transaction.DummyObjects.CR_FakeRequest;
import it.garlevan.tpf.transaction.servlets.svc.TpfSvcExecutor;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/**
 * The AMO lists and numbers API (svc AmoUpdateNumbers, AmoUpdateLists), called without a session
 * with the HTTP credentials of a USR_AMO user, as the controller runs it.
 */
class AmoApiTest {

    /** Runs the web service verb with credentials and "data"; returns "HTTP status + body". */
    static String svc(String verb, String user, String data) throws Exception {
        CR_FakeRequest req = new CR_FakeRequest();
        req.setHeader("Authorization", "Basic " + Str.b64encodeStr(user));
        req.setParameter("data", data);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int[] status = {200};
        ServletOutputStream os = new ServletOutputStream() {
            @Override public void write(int b) { body.write(b); }
            @Override public boolean isReady() { return true; }
            @Override public void setWriteListener(WriteListener l) { }
        };
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(AmoApiTest.class.getClassLoader(),
                new Class<?>[]{HttpServletResponse.class}, (o, m, a) -> switch (m.getName()) {
                    case "getOutputStream" -> os;
                    case "setStatus" -> status[0] = (Integer) a[0];
                    default -> null;
                });
        String uri = QmRun.db();
        TpfSvcExecutor.runService(QmRun.verbs().get(verb), req, res, null, QmRun.admin().context(), SQL.getDriverClassFromUri(uri), uri, 0, "test");
        return status[0] + " " + body.toString("UTF-8").replaceAll("\\s+", "");
    }

    @Test
    void numbersAreUploadedAndListsUpdated() throws Exception {
        try (Connection c = QmRun.conn()) {
            SQL.execSql(c, "INSERT INTO arch_users (login, PASSWORD, real_name, abilitato, classe, chiavi_utente) VALUES ('a17amo','r','Amo A17',1,3,'USR_AMO'), ('a17plain','p','Plain A17',1,3,'')");
            SQL.execSql(c, "INSERT INTO code_possibili (nome_coda, composizione_coda, q_direction, amo_enabled) VALUES ('a17camp','a17camp','outbound',1)");
            SQL.execSql(c, "INSERT INTO amo_lists (queue_id, list_name, dlr_numbers_added, dlr_numbers_completed, dlr_numbers_pulled, dlr_last_pull_user)"
                    + " SELECT id_coda, 'a17list', 0,0,0,0 FROM code_possibili WHERE nome_coda='a17camp'");
        }
        String out = svc("AmoUpdateNumbers", "a17amo:r", "{\"amoCampaignName\":\"a17camp\",\"listName\":\"a17list\",\"numbers\":["
                + "{\"number\":\"5551001\",\"attrs\":{\"name\":\"Ann\"}},{\"number\":\"5551002\",\"validFrom\":\"2026-01-01 00:00:00\"}]}");
        assertTrue(out.startsWith("200 {\"amoCampaignName\":\"a17camp\",\"amoListName\":\"a17list\",\"numbers\":[{\"numberId\":\"") && out.contains("\"errors\":[]"), out);
        out = svc("AmoUpdateLists", "a17amo:r", "{\"amoCampaignName\":\"a17camp\",\"listUpdates\":[{\"listName\":\"a17list\",\"weight\":7,\"paused\":true,\"notes\":\"busy\"}]}");
        assertTrue(out.contains("{\"listName\":\"a17list\",\"listNotes\":\"busy\",\"weight\":7,\"campaignState\":\"paused\",\"dialerState\":\"open\",\"dialerCanReserve\":\"open\",\"nNumbersAdded\":2,"), out);
        try (Connection c = QmRun.conn()) {
            assertEquals("5551001 name=Ann todo,5551002 & todo", SQL.selectScalare(c, "SELECT group_concat(concat_ws(' ', n.number, n.attributes, n.state) ORDER BY n.number)"
                    + " FROM amo_numbers n JOIN amo_lists l ON l.amo_list_id = n.amo_list_id WHERE l.list_name='a17list'"));
        }
        // refused: a campaign that is not an AMO one, a list that is not there, a user without USR_AMO
        assertEquals("500 ERROR", svc("AmoUpdateLists", "a17amo:r", "{\"amoCampaignName\":\"nosuch\"}"));
        assertEquals("500 ERROR", svc("AmoUpdateNumbers", "a17amo:r", "{\"amoCampaignName\":\"a17camp\",\"listName\":\"nosuch\"}"));
        assertEquals("412 MISSING_KEYUSR_AMO", svc("AmoUpdateNumbers", "a17plain:p", "{}"));
    }
}
