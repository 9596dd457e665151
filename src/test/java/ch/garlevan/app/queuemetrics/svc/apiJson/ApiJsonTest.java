/*
 * Calls the JSON web services of svc/apiJson through QmRun, either as a client giving
 * "login:password" credentials or in a logged-on admin session, and checks status codes and
 * bodies. data() creates a robot user with ephemeral and chat keys, a user without keys and a
 * one-channel transcription server before any test runs. The tests cover datablock listing,
 * ephemeral attributes, chat upload, edit and delete, segment timing, and transcription channel
 * reservation.
 */
package ch.garlevan.app.queuemetrics.svc.apiJson;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The JSON web services of svc/apiJson, run by the program's TpfSvcExecutor as the controller runs
 * them: HTTP basic credentials (or the logged-on session), form parameters, status and body back.
 */
class ApiJsonTest {

    /**
     * Credentials of the robot user that data() creates.
     */
    static final String RB = "j17robot:r";

    /**
     * Runs once before all tests: j17robot gets the ephemeral and chat keys, j17plain none, and
     * the server's max_channels of 1 is what lets a second reservation find no free channel.
     */
    @BeforeAll
    static void data() throws Exception {
        user("j17robot", "r", 3, "EPHEMERAL_WRITE EPHEMERAL_READ CHAT_WRITE CHAT_READ CHAT_DELETE");
        user("j17plain", "p", 2, "");
        sql("INSERT INTO transcription_servers (server_name, driver, url, auth_token, max_channels) VALUES ('j17srv','j17drv','http://127.0.0.1:9/','tok',1)");
    }

    /** A web service called by a client with these credentials ("login:password", or null); returns "status body". */
    static String svc(String verb, String user, String... params) throws Exception {
        // Status and body joined by a space, for example "401 LOGIN_REQD".
        return QmRun.client(user).svc(verb, params).toString();
    }

    @Test
    void listDatablocks(@TempDir Path webapp) throws Exception {
        Path reports = Files.createDirectories(webapp.resolve("WEB-INF/datablocks/reports"));
        // A description in Markdown with Family and Shortcut headers, a one-line abstract and a
        // "## More" section.
        Files.writeString(reports.resolve("DetailsDO.CallsOK.md"), "# DO: DetailsDO.CallsOK\n## Family: Details\n## Shortcut: ok\nAnswered calls.\n## More\nOne row a call.\n");
        QmRun robot = QmRun.client(RB);
        robot.context().setWebappBasePath(webapp.toString());
        String out = robot.svc("ListDatablocks").toString();
        assertTrue(out.contains("\"descriptions\":{\"REPORTS\":[{\"datablock\":\"DetailsDO.CallsOK\",\"family\":\"Details\",\"shortcut\":\"ok\",\"abstractMd\":\"Answeredcalls.\"}],\"REALTIME\":[]}"), out);
        // The "## More" section appears only when a single block is asked for.
        assertTrue(robot.svc("ListDatablocks", "block", "DetailsDO.CallsOK").toString().contains("\"descriptionMd\":\"##More\\nOnerowacall.\""));
        // A name leading out of the folder, such as "../x", answers family NOTFOUND.
        assertTrue(robot.svc("ListDatablocks", "block", "../x").toString().contains("\"family\":\"NOTFOUND\""));
        assertEquals("401 LOGIN_REQD", svc("ListDatablocks", null));
        // No credentials give 401; a wrong password gives 504 with a USER_EXCEPTION body.
        assertEquals("504 USER_EXCEPTIONWrongpassword", svc("ListDatablocks", "j17robot:x"));
    }

    @Test
    void ephemeralAttributes() throws Exception {
        // One attribute for queue q9 and agent/9, valid for 600 seconds.
        String attr = "{\"validity\":600,\"attributes\":[{\"attr\":\"j17mood\",\"queue\":\"q9\",\"agent\":\"agent/9\",\"value\":\"happy\"}]}";
        assertEquals("200 {\"response\":\"ok\"}", svc("SvcInsertEphemeralData", RB, "data", attr));
        assertEquals("200 {\"response\":\"ok\",\"attributes\":[{\"attr\":\"j17mood\",\"queue\":\"q9\",\"agent\":\"agent/9\",\"value\":\"happy\",\"expired\":false}]}",
                svc("SvcReadEphemeralData", RB, "data", "{\"attributes\":[\"j17mood\"]}"));
        QmRun adm = QmRun.admin();
        adm.param("DBTEST_qry_attribute", "j17mood");
        // The verb answers with the JSP to show, and rendering that page must show the stored
        // value.
        assertEquals("$WEBAPP/dbtest/dbtest_ephemeral_inspector_data.jsp", adm.verb("dbtest_ephemeral_inspector_data"));
        assertTrue(adm.page("/dbtest/dbtest_ephemeral_inspector_data.jsp").contains("happy"));
        // Deleted through the admin session; the read that follows must return an empty list.
        assertEquals("200 {\"response\":\"ok\"}", adm.svc("deleteEphemeralData", "data", "{\"attribute\":\"j17mood\",\"queue\":\"q9\",\"agent\":\"agent/9\"}").toString());
        assertEquals("200 {\"response\":\"ok\",\"attributes\":[]}", svc("SvcReadEphemeralData", RB, "data", "{\"attributes\":[\"j17mood\"]}"));
        // refused: no ROBOT key, a body that is not JSON
        assertEquals("412 MISSING_KEYROBOT", svc("SvcInsertEphemeralData", "j17plain:p", "data", attr));
        // A body that is not JSON answers 506 INVALID_INPUT.
        assertEquals("506 INVALID_INPUT", svc("SvcInsertEphemeralData", RB, "data", "{not json"));
    }

    @Test
    void chatsAreUploadedEditedAndDeleted() throws Exception {
        String id = "\"id\":\"j17chat\",\"type\":\"Transcription\"";
        assertTrue(svc("SvcChatUpload", RB, "data", "{\"action\":\"insert\"," + id + ",\"fileName\":\"j17.wav\",\"segments\":["
                + "{\"id\":\"s1\",\"speaker\":\"Agent\",\"start\":0,\"text\":\"Hello\"},{\"id\":\"s2\",\"speaker\":\"Caller\",\"start\":1500,\"text\":\"Hi there\"}]}")
                .startsWith("200 {\"response\":\"ok\""));
        // Appends a third segment at 3000 ms to the chat just inserted.
        svc("SvcChatUpload", RB, "data", "{\"action\":\"append\"," + id + ",\"segments\":[{\"id\":\"s3\",\"speaker\":\"Agent\",\"start\":3000,\"text\":\"Bye\"}]}");
        QmRun adm = QmRun.admin();
        // The read below expects speaker Bob before "Hello", so the first new name goes to the
        // speaker of the first segment.
        assertTrue(adm.svc("SvcChatEdit", "data", "{\"action\":\"changeNames\"," + id + ",\"newNames\":[\"Bob\",\"Alice\"]}").toString().contains("\"status\":\"OK\""));
        // Replaces segment s2 with s2b, keeping its start of 1500 ms and changing the text to
        // "Hi!".
        String out = adm.svc("SvcChatEdit", "data", "{\"action\":\"changeSegment\"," + id + ",\"oldExtSegmentId\":\"s2\","
                + "\"newSegment\":{\"id\":\"s2b\",\"speaker\":\"Alice\",\"start\":1500,\"text\":\"Hi!\"}}").toString();
        assertTrue(out.contains("\"status\":\"OK\""), out);
        out = svc("SvcChatUpload", RB, "data", "{\"action\":\"read\"," + id + "}");
        assertTrue(out.matches(".*\"speaker\":\"Bob\".*\"text\":\"Hello\".*\"text\":\"Hi!\".*\"text\":\"Bye\".*"), out);
        assertTrue(adm.json("GetInteractionChats", "{\"callId\":\"j17chat\",\"type\":\"Transcription\"}").toString().contains("\"text\":\"Bye\""));
        assertTrue(svc("SvcChatDelete", RB, "parameters", "{\"uniqueId\":\"j17chat\",\"type\":\"Transcription\"}").contains("\"status\":\"OK\""));
        // After the delete, a read reports the transcription as not found.
        assertTrue(svc("SvcChatUpload", RB, "data", "{\"action\":\"read\"," + id + "}").contains("\"errorMsg\":\"Transcriptionnotfound\""));
        svc("SvcChatUpload", RB, "data", "{\"action\":\"insert\",\"id\":\"j17chat2\",\"type\":\"Chat\",\"segments\":[{\"id\":\"m1\",\"speaker\":\"Ann\",\"text\":\"Hi\"}]}");
        // The in-session delete is used by the admin for a Chat-type record, with no robot
        // credentials.
        assertTrue(adm.svc("SvcChatDeleteInSession", "data", "{\"uniqueId\":\"j17chat2\",\"type\":\"Chat\"}").toString().contains("\"status\":\"OK\""));
        // no CHAT_WRITE: an error answer, nothing stored
        assertTrue(svc("SvcChatUpload", "j17plain:p", "data", "{\"action\":\"insert\"," + id + "}").startsWith("412 MISSING_KEY"));
    }

    @Test
    void aSegmentEditedWithAnAbsoluteTimeGetsItsOffset() throws Exception {
        String id = "\"id\":\"j17chat3\",\"type\":\"Transcription\"";
        svc("SvcChatUpload", RB, "data", "{\"action\":\"insert\"," + id + ",\"fileName\":\"j17c.wav\",\"startedAt\":1700000000000,\"segments\":["
                + "{\"id\":\"u1\",\"speaker\":\"Agent\",\"start\":0,\"text\":\"Hello\"}]}");
        // startedAt is 1700000000000 and the new segment's startAt is 1700000002250, formatted in
        // the default time zone; the stored start_ms must be the difference, 2250.
        String at = new SimpleDateFormat("yyyy-MM-dd.HH:mm:ss.SSS").format(new Date(1700000002250L));
        // "--NEW--" as oldExtSegmentId adds u2 as a new segment; the query below finds it by that
        // id.
        String out = QmRun.admin().svc("SvcChatEdit", "data", "{\"action\":\"changeSegment\"," + id + ",\"oldExtSegmentId\":\"--NEW--\","
                + "\"newSegment\":{\"id\":\"u2\",\"speaker\":\"Agent\",\"startAt\":\"" + at + "\",\"text\":\"Later\"}}").toString();
        assertTrue(out.contains("\"status\":\"OK\""), out);
        assertEquals("2250", one("SELECT start_ms FROM chat_segments WHERE ext_segment_id = 'u2'"));
    }

    @Test
    void transcriptionWorkersReserveTheirChannels() throws Exception {
        String reserve = "{\"action\":\"reserve\",\"filename\":\"j17a.wav\",\"drivers\":[\"j17drv\"],\"remotejob\":\"rj1\"}";
        String out = svc("SvcTranscriptionLeaderboard", RB, "data", reserve);
        assertTrue(out.startsWith("200 {\"state\":\"reserved\"") && out.contains("\"serverUrl\":\"http://127.0.0.1:9/\",\"serverParms\":{},\"authToken\":\"tok\",\"driver\":\"j17drv\""), out);
        // The channel id is taken out of the reply text with a regular expression and used by the
        // heartbeat and completion calls.
        String channel = out.replaceAll(".*\"channelId\":\"(\\d+)\".*", "$1");
        // A second file finds the only channel taken and answers full.
        assertEquals("200 {\"state\":\"full\",\"expiresIn\":-1}", svc("SvcTranscriptionLeaderboard", RB, "data", reserve.replace("j17a", "j17b")));
        // Only j17b.wav is reported missing: j17a.wav was just reserved, and the empty name is
        // left out.
        assertEquals("200 {\"filesNotPresent\":[\"j17b.wav\"]}", svc("SvcTranscriptionMissingFiles", RB, "data", "{\"files\":[\"j17a.wav\",\"j17b.wav\",\"\"]}"));
        assertEquals("200 {\"state\":\"reserved\",\"expiresIn\":300}", svc("SvcTranscriptionLeaderboard", RB, "data", "{\"action\":\"heartbeat\",\"channel\":\"" + channel + "\"}"));
        // Completion reports the token counts, frees the channel so the next reservation succeeds,
        // and leaves the row as "done 10 20".
        assertEquals("200 {\"state\":\"ok\",\"expiresIn\":-1}", svc("SvcTranscriptionLeaderboard", RB, "data",
                "{\"action\":\"completion\",\"channel\":\"" + channel + "\",\"tokensIn\":10,\"tokensOut\":20}"));
        assertTrue(svc("SvcTranscriptionLeaderboard", RB, "data", reserve.replace("j17a", "j17b")).startsWith("200 {\"state\":\"reserved\""));
        assertEquals("done 10 20", one("SELECT concat_ws(' ', state, tokensIn, tokensOut) FROM transcription_channels WHERE channel_id=" + channel));
        // The user without keys is refused with 412 for the missing CHAT_WRITE key.
        assertEquals("412 MISSING_KEYCHAT_WRITE", svc("SvcTranscriptionLeaderboard", "j17plain:p", "data", reserve));
    }
}
