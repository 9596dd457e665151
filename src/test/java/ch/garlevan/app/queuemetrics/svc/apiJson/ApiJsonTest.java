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
        String rb = "j17robot", rp = "r";
        p(svc(null, "ListDatablocks", rb, rp));
        p(svc(null, "ListDatablocks", rb, rp, "block", "DetailsDO.CallsOK"));
        p(svc(null, "ListDatablocks", null, null));
        p(svc(null, "ListDatablocks", rb, "bad"));
        p(svc(null, "SvcInsertEphemeralData", rb, rp, "data", "{\"validity\":600,\"attributes\":[{\"attr\":\"j17mood\",\"queue\":\"q9\",\"agent\":\"agent/9\",\"value\":\"happy\"}]}"));
        p(svc(null, "SvcReadEphemeralData", rb, rp, "data", "{\"attributes\":[\"j17mood\"]}"));
        p(svc(null, "SvcInsertEphemeralData", "j17plain", "p", "data", "{}"));
        p(svc(null, "SvcInsertEphemeralData", rb, rp, "data", "{not json"));
        QmRun adm = QmRun.admin();
        p(svc(adm, "deleteEphemeralData", null, null, "data", "{\"attribute\":\"j17mood\",\"queue\":\"q9\",\"agent\":\"agent/9\"}"));
        p(svc(null, "SvcReadEphemeralData", rb, rp, "data", "{\"attributes\":[\"j17mood\"]}"));
        p(svc(null, "SvcChatUpload", rb, rp, "data", "{\"action\":\"insert\",\"id\":\"j17chat1\",\"type\":\"Transcription\",\"fileName\":\"j17.wav\",\"segments\":[{\"id\":\"s1\",\"speaker\":\"Agent\",\"start\":0,\"text\":\"Hello\"},{\"id\":\"s2\",\"speaker\":\"Caller\",\"start\":1500,\"text\":\"Hi there\"}]}"));
        p(svc(null, "SvcChatUpload", rb, rp, "data", "{\"action\":\"read\",\"id\":\"j17chat1\",\"type\":\"Transcription\"}"));
        p(svc(adm, "SvcChatEdit", null, null, "data", "{\"action\":\"changeNames\",\"id\":\"j17chat1\",\"type\":\"Transcription\",\"newNames\":[\"Bob\",\"Alice\"]}"));
        p(svc(adm, "SvcChatEdit", null, null, "data", "{\"action\":\"changeSegment\",\"id\":\"j17chat1\",\"type\":\"Transcription\",\"oldExtSegmentId\":\"s2\",\"newSegment\":{\"id\":\"s2b\",\"speaker\":\"Caller\",\"start\":1500,\"text\":\"Hi!\"}}"));
        p(svc(adm, "GetInteractionChats", null, null, "parameters", "{\"callId\":\"j17chat1\",\"type\":\"Transcription\"}"));
        p(svc(null, "SvcChatUpload", rb, rp, "data", "{\"action\":\"append\",\"id\":\"j17chat1\",\"type\":\"Transcription\",\"segments\":[{\"id\":\"s3\",\"speaker\":\"Agent\",\"start\":3000,\"text\":\"Bye\"}]}"));
        p(svc(null, "SvcChatUpload", rb, rp, "data", "{\"action\":\"read\",\"id\":\"j17chat1\",\"type\":\"Transcription\"}"));
        p(svc(null, "SvcTranscriptionMissingFiles", rb, rp, "data", "{\"files\":[\"j17.wav\",\"j17other.wav\"]}"));
        p(svc(null, "SvcTranscriptionLeaderboard", rb, rp, "data", "{\"action\":\"reserve\",\"filename\":\"j17b.wav\",\"drivers\":[\"j17drv\"],\"remotejob\":\"rj1\"}"));
        p(svc(null, "SvcTranscriptionLeaderboard", rb, rp, "data", "{\"action\":\"reserve\",\"filename\":\"j17c.wav\",\"drivers\":[\"j17drv\"],\"remotejob\":\"rj2\"}"));
        p(svc(null, "SvcTranscriptionLeaderboard", rb, rp, "data", "{\"action\":\"heartbeat\",\"channel\":\"1\"}"));
        p(svc(null, "SvcTranscriptionLeaderboard", rb, rp, "data", "{\"action\":\"completion\",\"channel\":\"1\",\"tokensIn\":10,\"tokensOut\":20}"));
        p(svc(null, "SvcChatDelete", rb, rp, "parameters", "{\"uniqueId\":\"j17chat1\",\"type\":\"Transcription\"}"));
        p(svc(adm, "SvcChatDeleteInSession", null, null, "data", "{\"uniqueId\":\"j17chat1\",\"type\":\"Transcription\"}"));
        p(svc(null, "SvcChatUpload", rb, rp, "data", "{\"action\":\"read\",\"id\":\"j17chat1\",\"type\":\"Transcription\"}"));
        try (Connection c = QmRun.conn()) {
            System.out.println("OUT>> ch " + SQL.selectLt(c, "SELECT channel_id, state FROM transcription_channels").dumpAsTable());
            System.out.println("OUT>> chats " + SQL.selectLt(c, "SELECT * FROM chats").dumpAsTable());
        }
    }
}
