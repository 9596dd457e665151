/*
 * Runs the RT3 wallboard verbs and services as admin, as a kiosk robot, and against a PbxStandIn.
 * The @BeforeAll fixture adds queue wb14-sales over wbq14, a robot user, pause code WB14 and two
 * queue_log rows: a member and a caller still waiting on wb14.1. Services run as verbs through
 * json(), which reads the reply the verb printed into the context. Parameters set with param()
 * stay on the session, so one QmRun serves several calls in turn. The design test creates and
 * deletes its own boards and leaves the seeded Sample Wallboard alone.
 */
package ch.garlevan.app.queuemetrics.svc.rt3;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pbx.PbxStandIn;

/** RT3 wallboards: viewing (also kiosk mode) and designing, on a queue_log written here. */
class Rt3Test {

    static final ObjectMapper OM = QmRun.JSON;
    static final long NOW = System.currentTimeMillis() / 1000;

    /** A JSON service run as a verb: its reply is what it prints. */
    static JsonNode json(QmRun r, String verb) throws Exception {
        // The verb's forward target is ignored; the reply is the text the verb printed, read from
        // SYS_DIRECT_PRINT.
        r.verb(verb);
        return OM.readTree(r.ctx().getS("SYS_DIRECT_PRINT"));
    }

    @BeforeAll
    static void fixture() throws Exception {
        queue("wb14-sales", "wbq14");
        user("robotwb14", "w14", 3, "");
        // The pause code is readable only with key WB14VIEW.
        sql("INSERT INTO pause_codes (pcode, pcode_desc, read_key, pauseType) VALUES ('WB14','Wallboard break','WB14VIEW','-')");
        qlog(NOW - 300, "NONE", "wbq14", "Agent/1411", "ADDMEMBER");
        // With no CONNECT row, wb14.1 is still in queue, so the calls-being-processed block lists
        // it.
        qlog(NOW - 60, "wb14.1", "wbq14", "NONE", "ENTERQUEUE", "", "5551411", "1");
    }

    /** A wallboard opened from home, its data blocks, pause codes and the user's table and phone settings. */
    @Test
    void viewWallboard() throws Exception {
        QmRun r = QmRun.signIn("admin", "admin");
        // Sample Wallboard comes with the seeded database; only its id is looked up.
        String id = one("SELECT wallboard_id FROM rt3_wallboards WHERE title = 'Sample Wallboard'");
        assertEquals("$WEBAPP/realtime3.jsp", r.param("TPF_XPAR1", id).verb("qm_realtime3_load_fromhome"), r.error());
        JsonNode cfg = OM.readTree(r.ctx().getS("RT3_cfg"));
        assertEquals("Sample Wallboard", cfg.get("wallboard").get("wallboardName").asText());
        assertTrue(r.page("/realtime3.jsp").contains("Sample Wallboard"));
        // Sets the queues and the input mode in the context first, so the blocks below are
        // computed for wbq14.
        assertEquals("OK", r.json("ContextSetValues", "{\"contextValuesToSet\":[{\"key\":\"CODA_queuesIn\",\"value\":\"wbq14\"},{\"key\":\"CODA_input\",\"value\":\"0\"}]}").get("status").asText());
        // The blocks are named by dispatch name in a JSON list and come back in one reply.
        JsonNode blocks = json(r.param("blocks", "[{\"dispatchName\":\"RealTimeDO.RTRiassunto\",\"isLocalized\":false},{\"dispatchName\":\"RealTimeDO.RTCallsBeingProc\",\"isLocalized\":false}]"), "SvcRt3Blocks");
        assertEquals("OK", blocks.get("status").asText(), blocks.toString());
        assertTrue(blocks.toString().contains("wb14-sales") && blocks.toString().contains("C_A=wb14.1"), blocks.toString());
        assertTrue(json(r, "SvcFetchWbPauseCodes").toString().contains("Wallboard break"));
        json(r.param("tableUserPrefs", "{\"sortSettings\":[{\"tableId\":\"wb14.calls\",\"sortBy\":\"wait\",\"asc\":true}]}"), "SvcWbTableUserPrefs");
        JsonNode sort = json(r, "SvcFetchWbTableUserPrefs").get("sortSettings").get(0);
        assertEquals("wb14.calls wait true", sort.get("tableId").asText() + " " + sort.get("sortBy").asText() + " " + sort.get("asc").asText());
        // Only display_name and maxSessions are read back; no_answer_timeout is saved but not
        // checked.
        json(r.param("phoneSettings", "{\"display_name\":\"Supervisor 14\",\"no_answer_timeout\":\"45\",\"maxSessions\":\"3\"}"), "SvcWbPhoneUserPrefs");
        JsonNode phone = json(r, "SvcFetchWbPhoneUserPrefs");
        assertEquals("Supervisor 14 3", phone.get("display_name").asText() + " " + phone.get("maxSessions").asText());
    }

    /** The kiosk URL logs a robot on and opens a wallboard by name; an unknown one goes to the error page. */
    @Test
    void kiosk() throws Exception {
        QmRun k = QmRun.logon("robotwb14", "w14");
        // The robot's credentials also go as request parameters, together with the queue and the
        // wallboard name.
        String d = k.param("user", "robotwb14").param("pass", "w14").param("queues", "wbq14").param("wallboard", "Sample Wallboard").verb("qm_wab2");
        assertEquals("$WEBAPP/realtime3.jsp", d, k.error());
        JsonNode cfg = OM.readTree(k.ctx().getS("RT3_cfg"));
        assertTrue(cfg.get("kioskMode").asBoolean());
        assertEquals("Sample Wallboard", cfg.get("wallboard").get("wallboardName").asText());
        // The selected queue is resolved from its composition wbq14 to the name wb14-sales.
        assertEquals("wb14-sales", cfg.get("queueSelected").get("data").get("nome_coda").get(0).asText(), cfg.get("queueSelected").toString());
        k.param("user", "robotwb14").param("pass", "w14").param("queues", "wbq14").param("wallboard", "No such board").verb("qm_wab2");
        // An unknown board may either forward to the error page or leave its name in genericError;
        // either one passes.
        assertTrue(k.error().contains("qm_error_page") || k.ctx().getS("genericError").contains("No such board"), k.error());
        // the error screen shows that message once
        assertTrue(k.page("/sys_errore_jsp.jsp").contains("No such board"));
        assertFalse(k.page("/sys_errore_jsp.jsp").contains("No such board"));
    }

    /** Wallboards saved, listed, renamed on clash, refused when stale, exported, imported and deleted. */
    @Test
    void designWallboards() throws Exception {
        QmRun r = QmRun.signIn("admin", "admin");
        // A wallboardId of 0 marks a new board.
        String wb = "{\"wallboardId\":0,\"wallboardName\":\"wb14\",\"comment\":\"c\",\"isPublic\":true,\"pages\":[{\"name\":\"p1\",\"widgets\":[{\"wid\":\"TC03.1\",\"type\":\"TC03\",\"title\":\"Live Queues\",\"cfg\":{}}]}]}";
        JsonNode saved = json(r.param("wallboard", wb), "SvcSaveWallboard");
        int id = saved.get("wallboardId").asInt();
        assertTrue(id > 0, saved.toString());
        assertTrue(json(r, "SvcListWallboards").toString().contains("\"wb14\""));
        // Saving the same name again gives a second board named "wb14 (1)".
        int id2 = json(r.param("wallboard", wb), "SvcSaveWallboard").get("wallboardId").asInt();
        assertTrue(json(r, "SvcListWallboards").toString().contains("\"wb14 (1)\""));
        // Reuses the first board's id with optilock "1". A refused save answers without a
        // wallboardId.
        String stale = wb.replace("\"wallboardId\":0", "\"wallboardId\":" + id + ",\"optilock\":\"1\"");
        assertTrue(!json(r.param("wallboard", stale), "SvcSaveWallboard").has("wallboardId"));

        JsonNode schema = json(r.param("wallboardId", "" + id), "ExportWallboardSchema").get("schema");
        assertEquals("TC03", schema.get("pages").get(0).get("widgets").get(0).get("type").asText());
        // The exported schema is sent back as a string inside schemaJsonData, creating a third
        // board with a higher id.
        int id3 = r.json("SaveWallboardSchema", OM.writeValueAsString(OM.createObjectNode().put("schemaJsonData", schema.toString()))).get("wallboardId").asInt();
        assertTrue(id3 > id2);
        assertEquals("OK", r.json("Rt3DeleteWallboard", "{\"wallboardId\":\"" + id + "\"}").get("status").asText());
        // The second board is deleted through the verb, which forwards to the home page.
        assertEquals("$WEBAPP/qm_homepage_load.do", r.param("TPF_XPAR1", "" + id2).verb("qm_realtime3_delete"));
        r.json("Rt3DeleteWallboard", "{\"wallboardId\":\"" + id3 + "\"}");
        assertTrue(!json(r, "SvcListWallboards").toString().contains("wb14"));
    }

    /** PBX actions from a wallboard, on a PBX driven directly through its manager: join, pause with a code, hang up. */
    @Test
    void pbxActionsFromWallboard() throws Exception {
        // A separate PbxStandIn with caller wb14.9 queued on wbq14, used only in this test.
        PbxStandIn pbx = new PbxStandIn("qm", "s3cret").start(0).caller("wbq14", "SIP/trunk-14", "5551414", "wb14.9");
        QmRun r = QmRun.signIn("admin", "admin");
        // Selects direct manager control and points the manager URL at this PbxStandIn; finally
        // stops it even when an assertion fails.
        try (var p = props("platform.pbx", "directami", "callfile.dir", "tcp:qm:s3cret@127.0.0.1:" + pbx.port())) {
            for (String cmd : new String[]{"\"action\":\"join\",\"queue\":\"wbq14\"", "\"action\":\"pause\",\"pause\":\"WB14\"",
                    "\"action\":\"softhangup\",\"call\":\"wb14.9\""}) {
                // Each command is merged into the same agent fields, agent 1431 on extension 231.
                JsonNode res = json(r.param("commandParms", "{\"agentCode\":\"1431\",\"agentExtension\":\"231\",\"server\":\"\"," + cmd + "}"), "SvcWbPbxActions");
                // resp holds a JSON document as a string, so it is parsed a second time.
                assertEquals("OK", OM.readTree(res.get("resp").asText()).get("resultStatus").asText(), res.toString());
            }
        } finally {
            pbx.stop();
        }
        // The recorded actions are still readable after stop().
        List<Map<String, String>> a = pbx.actions();
        assertTrue(a.toString().contains("Action=QueueAdd, ActionID=") && a.toString().contains("Queue=wbq14, Interface=Agent/1431"), a.toString());
        assertTrue(a.toString().contains("Action=QueuePause, ActionID=") && a.toString().contains("Interface=Agent/1431, Paused=true"));
        // Pausing with a code also writes a PAUSEREASON row carrying WB14 into the PbxStandIn's
        // queue_log.
        assertTrue(pbx.queueLog().get(0).endsWith("|NONE|Agent/1431|PAUSEREASON|WB14|||"), pbx.queueLog().toString());
        assertTrue(a.toString().contains("Action=Hangup, ActionID=") && a.toString().contains("Channel=wb14.9"));
    }
}
