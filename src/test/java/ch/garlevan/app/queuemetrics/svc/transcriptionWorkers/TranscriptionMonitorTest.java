package ch.garlevan.app.queuemetrics.svc.transcriptionWorkers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LVerb;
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
 * The transcription monitor: its page and the session web services that show, pause and clean up
 * the transcription servers and their channels.
 */
class TranscriptionMonitorTest {

    /** Runs a session web service verb as the controller does; returns "HTTP status + body". */
    static String svc(QmRun session, String verb, String data) throws Exception {
        LVerb v = QmRun.verbs().get(verb);
        CR_FakeRequest req = new CR_FakeRequest();
        req.setSession(session.session());
        req.setParameter("data", data);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int[] status = {200};
        ServletOutputStream os = new ServletOutputStream() {
            @Override public void write(int b) { body.write(b); }
            @Override public boolean isReady() { return true; }
            @Override public void setWriteListener(WriteListener l) { }
        };
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(TranscriptionMonitorTest.class.getClassLoader(),
                new Class<?>[]{HttpServletResponse.class}, (o, m, a) -> switch (m.getName()) {
                    case "getOutputStream" -> os;
                    case "setStatus" -> status[0] = (Integer) a[0];
                    default -> null;
                });
        String uri = QmRun.db();
        TpfSvcExecutor.runService(v, req, res, session.session(), session.context(), SQL.getDriverClassFromUri(uri), uri, 0, "test");
        return status[0] + " " + body.toString("UTF-8").replaceAll("\\s+", "");
    }

    @Test
    void monitorShowsPausesAndCleansUp() throws Exception {
        int srv, failed, done;
        try (Connection c = QmRun.conn()) {
            SQL.execSql(c, "INSERT INTO arch_users (login, PASSWORD, real_name, abilitato, classe) VALUES ('t17plain','p','Plain T17',1,2)");
            SQL.execSql(c, "INSERT INTO transcription_servers (server_name, driver, url, auth_token, max_channels, priority) VALUES ('t17srv','t17drv','http://127.0.0.1:9/','tok',2,1)");
            srv = SQL.selectInt(c, "SELECT server_id FROM transcription_servers WHERE server_name='t17srv'");
            String ch = "INSERT INTO transcription_channels (server_id, agent_id, media_file, state, reserved_at, last_seen, completed_at) VALUES (" + srv + ", 1, ";
            SQL.execSql(c, ch + "'t17fail.wav', 'failed', NOW(), NOW(), NOW())");
            failed = SQL.selectInt(c, "SELECT max(channel_id) FROM transcription_channels");
            SQL.execSql(c, ch + "'t17done.wav', 'done', NOW(), NOW(), NOW())");
            done = SQL.selectInt(c, "SELECT max(channel_id) FROM transcription_channels");
        }
        QmRun adm = QmRun.admin();
        assertEquals("$WEBAPP/transcription.jsp", adm.verb("qm_transcription_load"));
        assertTrue(adm.ctx().getS("TRANSCRIPTION_cfg").contains("\"serverName\" : \"t17srv\""));
        assertTrue(adm.page("/transcription.jsp").contains("t17srv"));
        String out = svc(adm, "SvcLoadLiveTranscription", "{}");
        assertTrue(out.contains("\"serverName\":\"t17srv\"") && out.contains("\"mediaFile\":\"t17fail.wav\""), out);
        out = svc(adm, "SvcLoadHistoryTranscriptionPerServer", "{\"serverId\":" + srv + "}");
        assertTrue(out.startsWith("200 {\"status\":\"OK\"") && out.contains("t17done.wav"), out);
        assertEquals("200 {\"status\":\"OK\"}", svc(adm, "SvcUpdateTranscriptionServerStatus", "{\"id\":" + srv + ",\"status\":\"paused\"}"));
        assertTrue(svc(adm, "SvcDeleteTranscriptionChannel", "{\"channelId\":" + failed + "}").contains("\"status\":\"OK\""));
        assertTrue(svc(adm, "SvcDeleteTranscriptionChannel", "{\"channelId\":" + done + "}").contains("\"error\":\"ChannelwithgivenIDisnotinadeletablestate\""));
        try (Connection c = QmRun.conn()) {
            assertEquals("paused", SQL.selectScalare(c, "SELECT server_status FROM transcription_servers WHERE server_id=" + srv));
            assertEquals("chat_deleted done", SQL.selectScalare(c, "SELECT group_concat(state ORDER BY channel_id SEPARATOR ' ') FROM transcription_channels WHERE server_id=" + srv));
        }
        assertEquals("412 MISSING_KEYTRANS_SERVER", svc(QmRun.logon("t17plain", "p"), "SvcLoadLiveTranscription", "{}"));
    }
}
