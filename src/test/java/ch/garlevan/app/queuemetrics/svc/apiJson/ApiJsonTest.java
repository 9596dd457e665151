package ch.garlevan.app.queuemetrics.svc.apiJson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LVerb;
import it.garlevan.tpf.transaction.DummyObjects.CR_FakeContext;
import it.garlevan.tpf.transaction.DummyObjects.CR_FakeRequest;
import it.garlevan.tpf.transaction.servlets.svc.TpfSvcExecutor;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The JSON web services of svc/apiJson, run by the program's TpfSvcExecutor as the controller runs
 * them: HTTP basic credentials (or the logged-on session), form parameters, status and body back.
 */
class ApiJsonTest {

    static final String RB = "j17robot:r";

    @BeforeAll
    static void data() throws Exception {
        try (Connection c = QmRun.conn()) {
            SQL.execSql(c, "INSERT INTO arch_users (login, PASSWORD, real_name, abilitato, classe, chiavi_utente) VALUES "
                    + "('j17robot','r','Robot J17',1,3,'EPHEMERAL_WRITE EPHEMERAL_READ CHAT_WRITE CHAT_READ CHAT_DELETE'), ('j17plain','p','Plain J17',1,2,'')");
            SQL.execSql(c, "INSERT INTO transcription_servers (server_name, driver, url, auth_token, max_channels) VALUES ('j17srv','j17drv','http://127.0.0.1:9/','tok',1)");
        }
    }

    /**
     * Runs a web service verb as the controller does; session is the logged-on one for the verbs
     * that need it, else the call has none. Returns "HTTP status + body".
     */
    static String svc(QmRun session, ServletContext ctx, String verb, String user, String... params) throws Exception {
        LVerb v = QmRun.verbs().get(verb);
        CR_FakeRequest req = new CR_FakeRequest();
        if (session != null) {
            req.setSession(session.session());
        }
        req.setCall("POST", "/QueueMetrics/" + verb + ".do", "");
        if (user != null) {
            req.setHeader("Authorization", "Basic " + Str.b64encodeStr(user));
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
        TpfSvcExecutor.runService(v, req, res, v.getRequiresSession() ? req.getSession(true) : null,
                ctx != null ? ctx : (session != null ? session : QmRun.admin()).context(), SQL.getDriverClassFromUri(uri), uri, 0, "test");
        return status[0] + " " + body.toString("UTF-8").replaceAll("\\s+", "");
    }

    static String svc(String verb, String user, String... params) throws Exception {
        return svc(null, null, verb, user, params);
    }

    @Test
    void listDatablocks(@TempDir Path webapp) throws Exception {
        Path reports = Files.createDirectories(webapp.resolve("WEB-INF/datablocks/reports"));
        Files.writeString(reports.resolve("DetailsDO.CallsOK.md"), "# DO: DetailsDO.CallsOK\n## Family: Details\n## Shortcut: ok\nAnswered calls.\n## More\nOne row a call.\n");
        CR_FakeContext ctx = new CR_FakeContext();
        ctx.setWebappBasePath(webapp.toString());
        String out = svc(null, ctx, "ListDatablocks", RB);
        assertTrue(out.contains("\"descriptions\":{\"REPORTS\":[{\"datablock\":\"DetailsDO.CallsOK\",\"family\":\"Details\",\"shortcut\":\"ok\",\"abstractMd\":\"Answeredcalls.\"}],\"REALTIME\":[]}"), out);
        assertTrue(svc(null, ctx, "ListDatablocks", RB, "block", "DetailsDO.CallsOK").contains("\"descriptionMd\":\"##More\\nOnerowacall.\""));
        assertTrue(svc(null, ctx, "ListDatablocks", RB, "block", "../x").contains("\"family\":\"NOTFOUND\""));
        assertEquals("401 LOGIN_REQD", svc(null, ctx, "ListDatablocks", null));
        assertEquals("504 USER_EXCEPTIONWrongpassword", svc(null, ctx, "ListDatablocks", "j17robot:x"));
    }

    @Test
    void ephemeralAttributes() throws Exception {
        String attr = "{\"validity\":600,\"attributes\":[{\"attr\":\"j17mood\",\"queue\":\"q9\",\"agent\":\"agent/9\",\"value\":\"happy\"}]}";
        assertEquals("200 {\"response\":\"ok\"}", svc("SvcInsertEphemeralData", RB, "data", attr));
        assertEquals("200 {\"response\":\"ok\",\"attributes\":[{\"attr\":\"j17mood\",\"queue\":\"q9\",\"agent\":\"agent/9\",\"value\":\"happy\",\"expired\":false}]}",
                svc("SvcReadEphemeralData", RB, "data", "{\"attributes\":[\"j17mood\"]}"));
        QmRun adm = QmRun.admin();
        adm.param("DBTEST_qry_attribute", "j17mood");
        assertEquals("$WEBAPP/dbtest/dbtest_ephemeral_inspector_data.jsp", adm.verb("dbtest_ephemeral_inspector_data"));
        assertTrue(adm.page("/dbtest/dbtest_ephemeral_inspector_data.jsp").contains("happy"));
        assertEquals("200 {\"response\":\"ok\"}", svc(adm, null, "deleteEphemeralData", null, "data", "{\"attribute\":\"j17mood\",\"queue\":\"q9\",\"agent\":\"agent/9\"}"));
        assertEquals("200 {\"response\":\"ok\",\"attributes\":[]}", svc("SvcReadEphemeralData", RB, "data", "{\"attributes\":[\"j17mood\"]}"));
        // refused: no ROBOT key, a body that is not JSON
        assertEquals("412 MISSING_KEYROBOT", svc("SvcInsertEphemeralData", "j17plain:p", "data", attr));
        assertEquals("506 INVALID_INPUT", svc("SvcInsertEphemeralData", RB, "data", "{not json"));
    }

    @Test
    void chatsAreUploadedEditedAndDeleted() throws Exception {
        String id = "\"id\":\"j17chat\",\"type\":\"Transcription\"";
        assertTrue(svc("SvcChatUpload", RB, "data", "{\"action\":\"insert\"," + id + ",\"fileName\":\"j17.wav\",\"segments\":["
                + "{\"id\":\"s1\",\"speaker\":\"Agent\",\"start\":0,\"text\":\"Hello\"},{\"id\":\"s2\",\"speaker\":\"Caller\",\"start\":1500,\"text\":\"Hi there\"}]}")
                .startsWith("200 {\"response\":\"ok\""));
        svc("SvcChatUpload", RB, "data", "{\"action\":\"append\"," + id + ",\"segments\":[{\"id\":\"s3\",\"speaker\":\"Agent\",\"start\":3000,\"text\":\"Bye\"}]}");
        QmRun adm = QmRun.admin();
        assertTrue(svc(adm, null, "SvcChatEdit", null, "data", "{\"action\":\"changeNames\"," + id + ",\"newNames\":[\"Bob\",\"Alice\"]}").contains("\"status\":\"OK\""));
        String out = svc(adm, null, "SvcChatEdit", null, "data", "{\"action\":\"changeSegment\"," + id + ",\"oldExtSegmentId\":\"s2\","
                + "\"newSegment\":{\"id\":\"s2b\",\"speaker\":\"Alice\",\"start\":1500,\"text\":\"Hi!\"}}");
        assertTrue(out.contains("\"status\":\"OK\""), out);
        out = svc("SvcChatUpload", RB, "data", "{\"action\":\"read\"," + id + "}");
        assertTrue(out.matches(".*\"speaker\":\"Bob\".*\"text\":\"Hello\".*\"text\":\"Hi!\".*\"text\":\"Bye\".*"), out);
        assertTrue(svc(adm, null, "GetInteractionChats", null, "parameters", "{\"callId\":\"j17chat\",\"type\":\"Transcription\"}").contains("\"text\":\"Bye\""));
        assertTrue(svc("SvcChatDelete", RB, "parameters", "{\"uniqueId\":\"j17chat\",\"type\":\"Transcription\"}").contains("\"status\":\"OK\""));
        assertTrue(svc("SvcChatUpload", RB, "data", "{\"action\":\"read\"," + id + "}").contains("\"errorMsg\":\"Transcriptionnotfound\""));
        svc("SvcChatUpload", RB, "data", "{\"action\":\"insert\",\"id\":\"j17chat2\",\"type\":\"Chat\",\"segments\":[{\"id\":\"m1\",\"speaker\":\"Ann\",\"text\":\"Hi\"}]}");
        assertTrue(svc(adm, null, "SvcChatDeleteInSession", null, "data", "{\"uniqueId\":\"j17chat2\",\"type\":\"Chat\"}").contains("\"status\":\"OK\""));
        // no CHAT_WRITE: an error answer, nothing stored
        assertTrue(svc("SvcChatUpload", "j17plain:p", "data", "{\"action\":\"insert\"," + id + "}").startsWith("412 MISSING_KEY"));
    }

    @Test
    void transcriptionWorkersReserveTheirChannels() throws Exception {
        String reserve = "{\"action\":\"reserve\",\"filename\":\"j17a.wav\",\"drivers\":[\"j17drv\"],\"remotejob\":\"rj1\"}";
        String out = svc("SvcTranscriptionLeaderboard", RB, "data", reserve);
        assertTrue(out.startsWith("200 {\"state\":\"reserved\"") && out.contains("\"serverUrl\":\"http://127.0.0.1:9/\",\"serverParms\":{},\"authToken\":\"tok\",\"driver\":\"j17drv\""), out);
        String channel = out.replaceAll(".*\"channelId\":\"(\\d+)\".*", "$1");
        assertEquals("200 {\"state\":\"full\",\"expiresIn\":-1}", svc("SvcTranscriptionLeaderboard", RB, "data", reserve.replace("j17a", "j17b")));
        assertEquals("200 {\"filesNotPresent\":[\"j17b.wav\"]}", svc("SvcTranscriptionMissingFiles", RB, "data", "{\"files\":[\"j17a.wav\",\"j17b.wav\",\"\"]}"));
        assertEquals("200 {\"state\":\"reserved\",\"expiresIn\":300}", svc("SvcTranscriptionLeaderboard", RB, "data", "{\"action\":\"heartbeat\",\"channel\":\"" + channel + "\"}"));
        assertEquals("200 {\"state\":\"ok\",\"expiresIn\":-1}", svc("SvcTranscriptionLeaderboard", RB, "data",
                "{\"action\":\"completion\",\"channel\":\"" + channel + "\",\"tokensIn\":10,\"tokensOut\":20}"));
        assertTrue(svc("SvcTranscriptionLeaderboard", RB, "data", reserve.replace("j17a", "j17b")).startsWith("200 {\"state\":\"reserved\""));
        try (Connection c = QmRun.conn()) {
            assertEquals("done 10 20", SQL.selectScalare(c, "SELECT concat_ws(' ', state, tokensIn, tokensOut) FROM transcription_channels WHERE channel_id=" + channel));
        }
        assertEquals("412 MISSING_KEYCHAT_WRITE", svc("SvcTranscriptionLeaderboard", "j17plain:p", "data", reserve));
    }
}
