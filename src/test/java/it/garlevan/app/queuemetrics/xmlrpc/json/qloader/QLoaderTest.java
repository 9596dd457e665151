/*
 * Exercises the queue-log loader command API through QmRun's HTTP client with WQLOADER
 * credentials, then checks the queue_log and fb_actions tables directly. Each command is a JSON
 * string sent as the COMMANDSTRING parameter of a POST, and cmd returns the status with the reply
 * text. The row test inserts, checks, retracts and sends a heartbeat in a fixed order, since later
 * assertions read the rows that earlier calls left in partition P001 and in its retracted copy
 * _rv_P001. The feedback tests store an fb_actions row, override call-file properties inside a try
 * block, and follow the row's status from wait to sent and ok, or to ko.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.qloader;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The queue-log loader API (jsonQLoaderApi.do with COMMANDSTRING), as the loader on the PBX calls it:
 * HTTP basic credentials of a WQLOADER user, the default partition P001.
 */
class QLoaderTest {

    /**
     * ROW1 and ROW2 share call id ql1 and queue h17ql; their parameters fill data1 onwards, so
     * ENTERQUEUE's empty first parameter shows as an empty data1.
     */
    static final String ROW1 = "{\"timeId\":\"2000000000\",\"callId\":\"ql1\",\"queue\":\"h17ql\",\"agent\":\"NONE\",\"verb\":\"ENTERQUEUE\",\"parameters\":[\"\",\"555\"]}";
    /**
     * Its time_id is 10 above ROW1's; both rows are also the input for retractAll.
     */
    static final String ROW2 = "{\"timeId\":\"2000000010\",\"callId\":\"ql1\",\"queue\":\"h17ql\",\"agent\":\"NONE\",\"verb\":\"ABANDON\",\"parameters\":[\"1\",\"1\",\"10\"]}";

    @BeforeAll
    static void users() throws Exception {
        // Only h17loader passes the loader key check; the refusal text checked later names
        // WQLOADER as missing for h17nokey.
        user("h17loader", "l", 3, "");
        user("h17nokey", "n", 2, "");
    }

    /** Sends one loader command as a new client; returns "HTTP code + JSON". */
    static String cmd(String login, String pwd, String json) throws Exception {
        // The body is empty and the command travels only as the COMMANDSTRING parameter; the
        // status is kept for error replies too, such as 599.
        QmRun.Reply r = QmRun.client(login + ":" + pwd).api("jsonQLoaderApi", "POST", "/QueueMetrics/jsonQLoaderApi.do", "", "COMMANDSTRING", json);
        return r.status + " " + r.text();
    }

    static String rows(String partition) throws Exception {
        // Flattens the h17ql rows of one partition into "time|verb|data1|data2|data3" items,
        // comma-joined in time_id order; an empty data field shows as nothing between two bars.
        return one("SELECT group_concat(concat_ws('|', time_id, verb, data1, data2, data3) ORDER BY time_id) FROM queue_log"
                + " WHERE queue='h17ql' AND `partition`='" + partition + "'");
    }

    @Test
    void rowsLandInQueueLogAndAreRetracted() throws Exception {
        // Both rows go in here; the second insertAll resends ROW1, and the later P001 listing
        // still shows ROW1 once, so a resent row is not duplicated.
        String out = cmd("h17loader", "l", "{\"commandId\":\"insertAll\",\"rows\":[" + ROW1 + "," + ROW2 + "]}");
        assertTrue(out.startsWith("200 {\"commandId\":\"insertAll\"") && out.contains("\"resultStatus\":\"OK\",\"result\":\"NOACTIONS/0\""), out);
        cmd("h17loader", "l", "{\"commandId\":\"insertAll\",\"rows\":[" + ROW1 + "]}");
        // insertRow takes the row fields at the top level of the command: substring(1) drops
        // ROW2's opening brace so its fields follow commandId, and the time and verb are changed
        // to make a third row at 2000000020.
        assertTrue(cmd("h17loader", "l", "{\"commandId\":\"insertRow\"," + ROW2.substring(1).replace("2000000010", "2000000020").replace("ABANDON", "EXITWITHKEY")).contains("\"result\":\"OK\""));
        assertEquals("2000000000|ENTERQUEUE||555|,2000000010|ABANDON|1|1|10,2000000020|EXITWITHKEY|1|1|10", rows("P001"));
        // checkRow answers 1 for a stored row here and 0 for the same row after retractAll.
        assertTrue(cmd("h17loader", "l", "{\"commandId\":\"checkRow\"," + ROW1.substring(1)).contains("\"result\":\"1\""));
        // checkHWM returns the highest time_id loaded so far, the EXITWITHKEY row's.
        assertTrue(cmd("h17loader", "l", "{\"commandId\":\"checkHWM\"}").contains("\"result\":\"2000000020\""));
        // retractAll moves the listed rows out of P001: the final checks find them in _rv_P001 and
        // leave only the EXITWITHKEY row in P001.
        assertTrue(cmd("h17loader", "l", "{\"commandId\":\"retractAll\",\"rows\":[" + ROW1 + "," + ROW2 + "]}").contains("\"resultStatus\":\"OK\""));
        assertTrue(cmd("h17loader", "l", "{\"commandId\":\"checkRow\"," + ROW1.substring(1)).contains("\"result\":\"0\""));
        // checkHb writes a HEARTBEAT row at the given time into P001, counted at the end.
        assertTrue(cmd("h17loader", "l", "{\"commandId\":\"checkHb\",\"timeId\":\"1999999999\"}").contains("\"resultStatus\":\"OK\""));
        assertEquals("2000000020|EXITWITHKEY|1|1|10", rows("P001"));
        assertEquals("2000000000|ENTERQUEUE||555|,2000000010|ABANDON|1|1|10", rows("_rv_P001"));
        assertEquals("1", one("SELECT count(*) FROM queue_log WHERE `partition`='P001' AND time_id=1999999999 AND verb='HEARTBEAT'"));
        // refused: a user without WQLOADER, a wrong password; a command the loader does not know
        assertTrue(cmd("h17nokey", "n", "{\"commandId\":\"checkHWM\"}").startsWith("599 {\"version\":\"1.0\",\"token\":\"\",\"resultStatus\":\"KO: JsonRenderException 500: it.garlevan.tpf.common.exceptions.TechException: Missing key WQLOADER for h17nokey\""));
        assertTrue(cmd("h17loader", "x", "{\"commandId\":\"checkHWM\"}").contains("LogonException: Wrong password"));
        // An unknown command such as dropAll is refused the same way, with 599 and KO.
        assertTrue(cmd("h17loader", "l", "{\"commandId\":\"dropAll\"}").startsWith("599 {\"version\":\"1.0\",\"token\":\"\",\"resultStatus\":\"KO: "));
    }

    @Test
    void feedbackActionsComeBackAndTheirOutcomeIsStored() throws Exception {
        // an action stored by the PBX actions API (WebFeedConsole) for the loader of this PBX
        int id = insert("INSERT INTO fb_actions (serverid, operation, extension, agent, queue, params, opt_params, status, sys_dt_creazione, sys_user_creazione)"
                + " VALUES ('', 'join', 'SIP/917', 'agent/917', 'h17fq', 'LEVEL|U', '', 'wait', NOW(), " + one("SELECT user_id FROM arch_users WHERE login='h17loader'") + ")");
        // props overrides these properties only inside the try-with-resources block; callfile.dir
        // gives the tcp address whose host and port return in the reply, and $AE and $AG in the
        // templates become the extension and the agent, as in "Local/SIP/917@from-internal" and
        // "10agent/917".
        try (var p = props("callfile.dir", "tcp:qm:secret@127.0.0.1:5038", "callfile.agentaddmember.enabled", "true",
                "callfile.agentaddmember.channel", "Local/$AE@from-internal", "callfile.agentaddmember.extension", "10$AG",
                "callfile.agentaddmember.context", "queuemetrics")) {
            // checkFb without results returns each pending action as a list of statements,
            // starting with a Login before the Originate, and marks the row sent.
            String out = cmd("h17loader", "l", "{\"commandId\":\"checkFb\",\"token\":\"\"}");
            assertTrue(out.startsWith("200") && out.contains("{\"id\":\"" + id + "\",\"host\":\"127.0.0.1\",\"port\":5038,\"actions\":[\"Action: Login")
                    && out.contains("Action: Originate\\r\\nActionID: ") && out.contains("Channel: Local/SIP/917@from-internal\\r\\nExten: 10agent/917"), out);
            assertEquals("sent", one("SELECT status FROM fb_actions WHERE id=" + id));
            // Reporting the action back through checkFbResCon with status OK sets the row to ok
            // and drops it from the reply.
            out = cmd("h17loader", "l", "{\"commandId\":\"checkFb\",\"token\":\"\",\"results\":[{\"commandId\":\"checkFbResCon\",\"id\":\"" + id + "\",\"resultStatus\":\"OK\"}]}");
            assertTrue(out.startsWith("200") && !out.contains("\"id\":\"" + id + "\""), out);
            assertEquals("ok", one("SELECT status FROM fb_actions WHERE id=" + id));
        }
    }

    @Test
    void aFeedbackActionThatCannotBeBuiltFails() throws Exception {
        // join is not enabled on this PBX, so the action gives no statements
        int id = insert("INSERT INTO fb_actions (serverid, operation, extension, agent, queue, params, opt_params, status, sys_dt_creazione, sys_user_creazione)"
                + " VALUES ('', 'join', 'SIP/918', 'agent/918', 'h17fq', 'LEVEL|U', '', 'wait', NOW(), " + one("SELECT user_id FROM arch_users WHERE login='h17loader'") + ")");
        // With agentaddmember disabled, the join builds no statements; checkFb leaves it out of
        // the reply and marks it ko instead of sent.
        try (var p = props("callfile.dir", "tcp:qm:secret@127.0.0.1:5038", "callfile.agentaddmember.enabled", "false")) {
            String out = cmd("h17loader", "l", "{\"commandId\":\"checkFb\",\"token\":\"\"}");
            assertTrue(out.startsWith("200") && !out.contains("\"id\":\"" + id + "\""), out);
            assertEquals("ko", one("SELECT status FROM fb_actions WHERE id=" + id));
        }
    }
}
