package it.garlevan.app.queuemetrics.liveData;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.garlevan.app.queuemetrics.reports.live.Presentialist;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.app.queuemetrics.asterisk.manager.AstManager;
import it.garlevan.app.queuemetrics.asterisk.manager.MgrAction;
import it.garlevan.tpf.common.containers.LTable;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pbx.PbxStandIn;

/**
 * Realtime monitor, wallboards, supervisor actions and live listening, on a queue_log written here
 * and the PBX stand-in (reached through callfile.dir and cluster.*.manager).
 */
class RealtimeTest {

    /**
     * Epoch seconds fixed once, so every queue_log row is dated relative to the same instant,
     * within the last ten minutes.
     */
    static final long NOW = System.currentTimeMillis() / 1000;
    static PbxStandIn pbx;
    static Props settings;
    static String qid;
    static String qid2;

    /**
     * Admin opens the monitor on queue rtq14 (qid); the assertion message is the run's error, so a
     * failed verb shows its cause.
     */
    static QmRun monitor() throws Exception {
        QmRun r = QmRun.signIn("admin", "admin");
        assertEquals("$WEBAPP/qm/realtime2_frame.jsp", r.param("CODA_input", qid).verb("qm_realtime2"), r.error());
        return r;
    }

    /** The rows of a context table whose column col equals v. */
    static int rows(LTable t, int col, String v) {
        // The comparison ignores case because the monitor shows logged "Agent/1401" as
        // "agent/1401".
        int n = 0;
        for (int i = 0; i < t.numRows(); i++) {
            n += t.getS(i, col).equalsIgnoreCase(v) ? 1 : 0;
        }
        return n;
    }

    static Map<String, String> last(String action) {
        List<Map<String, String>> a = pbx.actions();
        // Scans from the newest recorded action, so after several Originates the latest one is
        // returned; if there is none, the error lists everything recorded.
        for (int i = a.size() - 1; i >= 0; i--) {
            if (action.equals(a.get(i).get("Action"))) {
                return a.get(i);
            }
        }
        throw new AssertionError("No " + action + " in " + a);
    }

    static String syslog(int code) throws Exception {
        // The three text fields of the newest audit row with this action code are joined with '|',
        // so a check can match any of them.
        return one("SELECT concat(text1, '|', text2, '|', text3) FROM arch_syslog WHERE action = " + code + " ORDER BY log_id DESC LIMIT 1");
    }

    /**
     * Queue rtq14: agents 1401 and 1402 joined, 1402 paused for lunch; rt14.1 waits, rt14.2 talks to 1401.
     * Queue rtq14b: rt14.3 waits. On the PBX: Agent/1401 member of rtq14 with a caller waiting.
     */
    @BeforeAll
    static void fixture() throws Exception {
        pbx = new PbxStandIn("qm", "s3cret").start(0);
        // This is the PBX's own view, separate from queue_log, and it feeds the MGR_REALTIME_*
        // tables; the waiting caller shares number 5553333 with rt14.3 in queue_log.
        pbx.member("rtq14", "Agent/1401", false).caller("rtq14", "SIP/trunk-01", "5553333", "rt14.9");
        String mgr = "tcp:qm:s3cret@127.0.0.1:" + pbx.port();
        // One manager URI serves both the callfile actions and pbx14, the only cluster server.
        settings = props("callfile.dir", mgr, "cluster.servers", "pbx14", "cluster.pbx14.manager", mgr);
        for (String f : new String[]{"agentpause", "hangupcall", "monitoring"}) {
            // $AG in the channel becomes the agent code, giving Local/agent/1402@queuemetrics in
            // supervisorActions.
            settings.set("callfile." + f + ".enabled", "true", "callfile." + f + ".channel", "Local/$AG@queuemetrics",
                    "callfile." + f + ".extension", "14", "callfile." + f + ".context", "queuemetrics");
        }
        qid = "" + queue("rt14-sales", "rtq14");
        qid2 = "" + queue("rt14-care", "rtq14b");
        user("robot14", "r14", 3, "");
        // robot14 is used for the wallboard URL logon, and agent/1401 with key RTLIVE for the
        // agent's live page.
        user("agent/1401", "a14", 2, "RTLIVE");
        qlog(NOW - 600, "NONE", "rtq14", "Agent/1401", "ADDMEMBER");
        qlog(NOW - 500, "NONE", "rtq14", "Agent/1402", "ADDMEMBER");
        // PAUSEALL and PAUSEREASON at the same second make 1402 show as "lunch" on the monitor.
        qlog(NOW - 100, "NONE", "NONE", "Agent/1402", "PAUSEALL");
        qlog(NOW - 100, "NONE", "NONE", "Agent/1402", "PAUSEREASON", "LUNCH");
        qlog(NOW - 60, "rt14.1", "rtq14", "NONE", "ENTERQUEUE", "", "5551111", "1");
        qlog(NOW - 30, "rt14.2", "rtq14", "NONE", "ENTERQUEUE", "", "5552222", "1");
        // CONNECT puts Agent/1401 on rt14.2, while rt14.1 stays waiting with no agent.
        qlog(NOW - 20, "rt14.2", "rtq14", "Agent/1401", "CONNECT", "10", "rt14.2b", "2");
        // rt14.3 waits in the second queue, rtq14b, which closeCall uses.
        qlog(NOW - 120, "rt14.3", "rtq14b", "NONE", "ENTERQUEUE", "", "5553333", "1");
    }

    @AfterAll
    static void done() throws Exception {
        // props() returns an override that ends when it is closed, as the try-with-resources
        // blocks below rely on.
        settings.close();
        pbx.stop();
    }

    /** Queues, calls and agents from queue_log, the PBX's own view, and the page. */
    @Test
    void realtimeMonitor() throws Exception {
        QmRun r = monitor();
        LTable calls = r.ctx().getLt("REALTIME_calls");
        // Two rtq14 rows: rt14.1 waiting and rt14.2 talking; column 5 holds the agent, empty while
        // a call waits.
        assertEquals(2, rows(calls, 0, "rtq14"));
        assertEquals("agent/1401", calls.getS(calls.find(1, "rt14.2"), 5));
        assertEquals("", calls.getS(calls.find(1, "rt14.1"), 5));
        LTable agents = r.ctx().getLt("REALTIME_callbackAgents");
        assertEquals("lunch", agents.getS(agents.find(1, "agent/1402"), 5));
        assertEquals("5553333", r.ctx().getLt("MGR_REALTIME_calls").getS(0, 1));
        assertEquals("OK", r.ctx().getLt("MGR_REALTIME_servers").getS(0, 1));
        String html = r.page("/qm/realtime2_frame.jsp");
        assertTrue(html.contains("agent/1402") && html.contains("rtq14"), html);
        // The same session switches to the visitor page for the same queue, which shows the queue
        // name rt14-sales.
        assertEquals("$WEBAPP/qm/realtime_visitor.jsp", r.param("CODA_input", qid).verb("qm_realtime_visitor"), r.error());
        assertTrue(r.page("/qm/realtime_visitor.jsp").contains("rt14-sales"));
    }

    /** A Local/ member on the PBX keeps its name unless default.rewriteLocalChannels is set; rewritten, it is one agent in both its queues. */
    @Test
    void localChannelMembersFollowTheRewriteSetting() throws Exception {
        // One Local channel is a member of two queues, both covered by q through the '|' join.
        pbx.member("rtq14c", "Local/1405@agents", false).member("rtq14d", "Local/1405@agents", false);
        String q = "" + queue("rt14-local", "rtq14c|rtq14d");
        QmRun r = QmRun.signIn("admin", "admin");
        assertEquals("$WEBAPP/qm/realtime2_frame.jsp", r.param("CODA_input", q).verb("qm_realtime2"), r.error());
        LTable agents = r.ctx().getLt("MGR_REALTIME_agents");
        // Without the setting the agent is counted once under its Local name ("1|0"); with it,
        // once as Agent/1405 across both queues ("0|1").
        assertEquals("1|0", rows(agents, 1, "Local/1405@agents") + "|" + rows(agents, 1, "Agent/1405"));
        try (var rewrite = props("default.rewriteLocalChannels", "true")) {
            r.param("CODA_input", q).verb("qm_realtime2");
            agents = r.ctx().getLt("MGR_REALTIME_agents");
            assertEquals("0|1", rows(agents, 1, "Local/1405@agents") + "|" + rows(agents, 1, "Agent/1405"));
        }
    }

    /** A block of a PBX reply shown as HTML carries the caller's name as text. */
    @Test
    void pbxReplyBlockIsEscapedAsHtml() {
        AstManager m = new AstManager();
        // A raw manager reply block ends with a blank line; its CallerIDName holds markup that
        // must come back escaped inside a table cell.
        m._test_parseResponse(new MgrAction(), "Event: QueueEntry\r\nCallerIDName: <b>Bob</b>\r\n\r\n");
        String html = m.getBlockAsHtml("QueueEntry");
        assertTrue(html.contains("<td>&lt;b&gt;Bob&lt;/b&gt;</td>") && !html.contains("<b>Bob"), html);
    }

    /** The wallboard of a logged-on user and the robot's URL logon. */
    @Test
    void wallboards() throws Exception {
        QmRun r = monitor();
        assertEquals("$WEBAPP/qm/realtime_wallboard.jsp", r.verb("qm_wallboard"), r.error());
        assertTrue(r.page("/qm/realtime_wallboard.jsp").contains("rt14-sales"));
        QmRun robot = QmRun.logon("robot14", "r14");
        // The robot passes its credentials and queues as parameters; sql:P001 names the same
        // partition that close_call reports.
        String d = robot.param("user", "robot14").param("pass", "r14").param("queues", "rtq14").param("logfile", "sql:P001").verb("qm_wab");
        assertEquals("$WEBAPP/qm/realtime_wallboard.jsp", d, robot.error());
        assertEquals(2, rows(robot.ctx().getLt("REALTIME_calls"), 0, "rtq14"));
        assertTrue(robot.page("/qm/realtime_wallboard.jsp").contains("rtq14"));
    }

    /** A pause from the agent popup and a hang-up from the call popup reach the PBX and the audit log. */
    @Test
    void supervisorActions() throws Exception {
        QmRun r = monitor();
        // The popup is opened before the action verb, which then returns to the monitor verb.
        r.param("POPUP_agentcode", "agent/1402").param("POPUP_func", "P").verb("qm_rt_agent_popup");
        assertEquals("$WEBAPP/qm_realtime2.do", r.param("POPUP_func", "P").param("POPUP_agentcode", "agent/1402")
                .param("POPUP_pause_reason", "LUNCH").verb("qm_rt_agent_action"));
        assertEquals("OK", r.ctx().getS("POPUP_response"));
        assertEquals("LUNCH", last("Originate").get("var.PAUSEREASON"));
        assertEquals("Local/agent/1402@queuemetrics", last("Originate").get("Channel"));
        assertTrue(syslog(2303).contains("Ag:agent/1402"));

        // The call id carries its server as rt14.2@pbx14, but only rt14.2 reaches the PBX as
        // CALLID.
        r.param("POPUP_func", "H").param("POPUP_callId", "rt14.2@pbx14").param("POPUP_agentcode", "agent/1401").verb("qm_rt_call_popup");
        // Here the agent code is given without the "agent/" prefix, and the hang-up still
        // succeeds.
        r.param("POPUP_func", "H").param("POPUP_callId", "rt14.2@pbx14").param("POPUP_agentcode", "1401").verb("qm_rt_call_action");
        assertEquals("OK", r.ctx().getS("POPUP_response"));
        assertEquals("rt14.2", last("Originate").get("var.CALLID"));
        assertTrue(syslog(2401).startsWith("Call:"));

        // No PBX answers: the action fails
        try (var noPbx = props("callfile.dir", "tcp:qm:s3cret@127.0.0.1:1")) {
            r.param("POPUP_func", "P").param("POPUP_agentcode", "agent/1401").param("POPUP_pause_reason", "x").verb("qm_rt_agent_action");
            assertEquals("KO", r.ctx().getS("POPUP_response"));
        }
    }

    /** Closing a call left open writes its end, so it leaves the waiting calls. */
    @Test
    void closeCall() throws Exception {
        QmRun r = monitor();
        // Switches the monitor to rtq14b, where rt14.3 waits.
        r.param("CODA_input", qid2).verb("qm_realtime2");
        assertTrue(r.ctx().getLt("REALTIME_calls").find(1, "rt14.3") >= 0, r.error());
        // Opening the close-call page fills the partition C_P with P001.
        assertEquals("$WEBAPP/qm/close_call.jsp", r.param("C_A", "rt14.3").verb("qm_close_call"));
        assertEquals("P001", r.ctx().getS("C_P"));
        // The first run writes the end of the call and answers OK; the same call closed again
        // answers AD instead.
        r.param("C_A", "rt14.3").param("C_P", "P001").param("C_L", "5").verb("qm_close_call_run");
        assertEquals("OK", r.ctx().getS("POPUP_close_result"));
        r.param("C_A", "rt14.3").param("C_P", "P001").verb("qm_close_call_run");
        assertEquals("AD", r.ctx().getS("POPUP_close_result"));
        Presentialist.getInstance().reset(); // the realtime analysis is shared for 1.5 s
        r.verb("qm_realtime2");
        // find returns -1 when no row matches.
        assertEquals(-1, r.ctx().getLt("REALTIME_calls").find(1, "rt14.3"));
    }

    /** The monitor rests on queue_log: a call waits with no agent, then shows its agent once connected. */
    @Test
    void callMovesFromWaitingToConnected() throws Exception {
        QmRun r = monitor();
        // A new entry in rtq14b shows with an empty agent until the CONNECT row below is appended;
        // then agent/1403 appears, though that agent was never added with ADDMEMBER.
        qlog(NOW - 50, "rt14.5", "rtq14b", "NONE", "ENTERQUEUE", "", "5555555", "1");
        r.param("CODA_input", qid2).verb("qm_realtime2");
        LTable calls = r.ctx().getLt("REALTIME_calls");
        assertEquals("", calls.getS(calls.find(1, "rt14.5"), 5));
        qlog(NOW - 40, "rt14.5", "rtq14b", "Agent/1403", "CONNECT", "10", "rt14.5b", "1");
        r.verb("qm_realtime2");
        calls = r.ctx().getLt("REALTIME_calls");
        assertEquals("agent/1403", calls.getS(calls.find(1, "rt14.5"), 5));
    }

    /** Listening to an agent's call rings the supervisor's extension with the spy variables. */
    @Test
    void liveListening() throws Exception {
        QmRun r = monitor();
        assertEquals("$WEBAPP/qm/popup_audiomon.jsp", r.param("POPUP_agent", "agent/1401").param("POPUP_direction", "I").verb("qm_popup_audiomon"));
        // Opening the popup offers three spy actions.
        assertEquals(3, r.ctx().getLt("POPUP_availableSpyActions").numRows());
        // Extension "2-05" reaches the PBX as QM_EXT_MONITOR 205, without the dash, and WHISPER as
        // SPY_MODE "w"; the uniqueid is rt14.2, the call 1401 is on.
        r.param("POPUP_agent", "agent/1401").param("POPUP_direction", "I").param("POPUP_extension", "2-05").param("POPUP_spyMode", "WHISPER").verb("qm_popup_audiomon_run");
        assertEquals(2, r.ctx().getI("POPUP_stato"), r.ctx().getS("POPUP_resp"));
        Map<String, String> o = last("Originate");
        assertEquals("205", o.get("var.QM_EXT_MONITOR"));
        assertEquals("w", o.get("var.SPY_MODE"));
        assertEquals("rt14.2", o.get("var.QM_CALL_UNIQUEID"));
        assertTrue(syslog(2614).contains("On:Ext:205"));
        // Extension "7" makes the run end with POPUP_stato 1 instead of 2.
        r.param("POPUP_extension", "7").verb("qm_popup_audiomon_run");
        assertEquals(1, r.ctx().getI("POPUP_stato"));
    }

    /** Legacy page: the agent's own live view, and its poll seeing new rows for the agent. */
    @Test
    void agentLive() throws Exception {
        QmRun r = QmRun.signIn("agent/1401", "a14");
        assertEquals("$WEBAPP/qm/agent_live.jsp", r.verb("qm_realtime_live"), r.error());
        // Columns 9 and 3 hold the uniqueid and caller number of 1401's current call, rt14.2.
        assertEquals("rt14.2", r.ctx().getLt("DATI_agente").getS(0, 9));
        assertEquals("5552222", r.ctx().getLt("DATI_agente").getS(0, 3));
        assertEquals("rtq14", r.ctx().getLt("DATI_agente_logon_queues").getS(0, 1));
        // The poll asks for rows from NOW-5 on; every fixture row is older, so the first poll
        // reports 0 new rows.
        long since = NOW - 5;
        String[] poll = {"X_min_tst", "" + since, "X_part", r.ctx().getS("DATI_activePollingScript_partition"),
            "X_preset", r.ctx().getS("DATI_activePollingScript_preset"), "X_channel", "agent/1401", "X_unique", "rt14.2"};
        for (int i = 0; i < poll.length; i += 2) {
            r.param(poll[i], poll[i + 1]);
        }
        r.verb("qm_agente_live_ajax_checknewdata");
        assertTrue(r.ctx().getS("SYS_DIRECT_PRINT").contains("\"new_data\" : 0"), r.ctx().getS("SYS_DIRECT_PRINT"));
        // An ADDMEMBER for Agent/1401 dated NOW is newer than the cutoff, so the repeated poll
        // reports 1.
        qlog(NOW, "NONE", "rtq14c", "Agent/1401", "ADDMEMBER");
        // The same name/value pairs are set again, so the new queue_log row is the only difference
        // between the two polls.
        for (int i = 0; i < poll.length; i += 2) {
            r.param(poll[i], poll[i + 1]);
        }
        r.verb("qm_agente_live_ajax_checknewdata");
        assertTrue(r.ctx().getS("SYS_DIRECT_PRINT").contains("\"new_data\" : 1"), r.ctx().getS("SYS_DIRECT_PRINT"));
    }
}
