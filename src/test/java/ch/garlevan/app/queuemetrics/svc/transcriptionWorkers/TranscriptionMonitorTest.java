/*
 * Seeds a transcription server with one failed and one finished channel, then checks, as admin,
 * the monitor page, the live and per-server history services, pausing the server and deleting
 * channels. It then reads the database rows to confirm what changed. At the end, a user with no
 * keys gets 412 from the live service.
 */
package ch.garlevan.app.queuemetrics.svc.transcriptionWorkers;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;

import org.junit.jupiter.api.Test;

/**
 * The transcription monitor: its page and the session web services that show, pause and clean up
 * the transcription servers and their channels.
 */
class TranscriptionMonitorTest {

    /** Runs a session web service verb with its "data" input; returns "status body". */
    static String svc(QmRun session, String verb, String data) throws Exception {
        return session.svc(verb, "data", data).toString();
    }

    @Test
    void monitorShowsPausesAndCleansUp() throws Exception {
        // A class 2 user with no keys, used for the refused call at the end.
        user("t17plain", "p", 2, "");
        int srv = insert("INSERT INTO transcription_servers (server_name, driver, url, auth_token, max_channels, priority) VALUES ('t17srv','t17drv','http://127.0.0.1:9/','tok',2,1)");
        // Shared start of both channel inserts: same server and agent 1, with the file, state and
        // times appended.
        String ch = "INSERT INTO transcription_channels (server_id, agent_id, media_file, state, reserved_at, last_seen, completed_at) VALUES (" + srv + ", 1, ";
        int failed = insert(ch + "'t17fail.wav', 'failed', NOW(), NOW(), NOW())");
        int done = insert(ch + "'t17done.wav', 'done', NOW(), NOW(), NOW())");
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
        // Only the failed channel can be deleted; the finished one is answered with an error.
        assertTrue(svc(adm, "SvcDeleteTranscriptionChannel", "{\"channelId\":" + done + "}").contains("\"error\":\"ChannelwithgivenIDisnotinadeletablestate\""));
        assertEquals("paused", one("SELECT server_status FROM transcription_servers WHERE server_id=" + srv));
        // The deleted channel keeps its row with state chat_deleted, and the done channel is
        // unchanged. Ordering by channel_id fixes the order of the two states.
        assertEquals("chat_deleted done", one("SELECT group_concat(state ORDER BY channel_id SEPARATOR ' ') FROM transcription_channels WHERE server_id=" + srv));
        assertEquals("412 MISSING_KEYTRANS_SERVER", svc(QmRun.logon("t17plain", "p"), "SvcLoadLiveTranscription", "{}"));
    }
}
