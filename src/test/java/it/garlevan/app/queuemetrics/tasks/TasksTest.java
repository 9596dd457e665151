package it.garlevan.app.queuemetrics.tasks;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.common.containers.LTable;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Training and coaching sent to agents; the agent's tasks and memos; the task reports. */
class TasksTest {

    /** Sets the START_DATE / END_DATE fields of a task page: from a day, to the end of another. */
    static QmRun dates(QmRun r, String prefix, String from, String to) {
        return r.param(prefix + "START_DATE_date", from).param(prefix + "START_DATE_hh", "00").param(prefix + "START_DATE_mm", "00")
                .param(prefix + "END_DATE_date", to).param(prefix + "END_DATE_hh", "23").param(prefix + "END_DATE_mm", "59");
    }

    /** Type, created, open, open overdue, solved of each report row. */
    static String counts(LTable t) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < t.numRows(); i++) {
            sb.append(t.getS(i, 0)).append('|').append(t.getS(i, 3)).append('|').append(t.getS(i, 4)).append('|').append(t.getS(i, 5)).append('|').append(t.getS(i, 6)).append('§');
        }
        return sb.toString();
    }

    @Test
    void trainingTasksMemosAndReports() throws Exception {
        queueAndAgent("q52", "Agent/52");
        sql("INSERT INTO qm_cbts (name, description, read_key, url) VALUES ('HOLD52', 'Hold procedure', '', 'http://training/hold')");

        // training and coaching: the agents found are sent a course and a meeting
        QmRun a = QmRun.signIn("admin", "admin");
        assertEquals("$WEBAPP/tasks/qm_trainCoachSearch.jsp", a.verb("qm_qa_training_coaching"));
        a.param("TASKS_SEARCH_AGENT", "Agent/52");
        a.verb("qm_tasks_search_agents");
        assertEquals("Agent/52|§", a.ctx().getLt("TASKS_TC_SEARCH_RESULT").microdump());
        assertTrue(a.page("/tasks/qm_trainCoachSearch.jsp").contains("HOLD52"));
        dates(a, "TASKS_SEARCH_", "2001-02-03", "2031-02-03").param("TASKS_SEARCH_AGENTS", "Agent/52").param("TASKS_SEARCH_CBTName", "HOLD52").param("TASKS_SEARCH_Note", "see part 2");
        a.verb("qm_tasks_send_cbt_for_agents");
        dates(a, "TASKS_SEARCH_", "2001-02-03", "2031-02-03").param("TASKS_SEARCH_AGENTS", "Agent/52").param("TASKS_SEARCH_CHCTitle", "Coaching 52").param("TASKS_SEARCH_CHCMessage", "Let's talk")
                .param("TASKS_SEARCH_CHCDate_date", "2030-01-02").param("TASKS_SEARCH_CHCDate_hh", "10").param("TASKS_SEARCH_CHCDate_mm", "00");
        assertEquals("$WEBAPP/tasks/qm_trainCoachSearch.jsp", a.verb("qm_tasks_send_met_for_agents"));
        assertEquals("1|1", a.ctx().getS("TASKS_SEARCH_CBT_SENT") + "|" + a.ctx().getS("TASKS_SEARCH_MET_SENT"));
        String me = one("SELECT user_id FROM arch_users WHERE login = 'Agent/52'");
        assertEquals("102|Hold procedure|1|§103|Coaching 52|1|§", rows("SELECT task_type, data3, track FROM qm_tasks, qm_cbts WHERE to_user = " + me
                + " AND name = 'HOLD52' ORDER BY task_id")); // the course counts its use
        String course = one("SELECT task_id FROM qm_tasks WHERE to_user = " + me + " AND task_type = 102");

        // the agent's own list, detail, note, and the task marked done (pinging the URL set for it)
        List<String> pings = new ArrayList<>();
        HttpServer ping = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ping.createContext("/", x -> { pings.add(x.getRequestURI().getQuery()); x.sendResponseHeaders(200, -1); x.close(); });
        ping.start();
        try (var p = props("default.tasks.pingURL", "http://127.0.0.1:" + ping.getAddress().getPort() + "/ping")) {
            QmRun g = QmRun.signIn("Agent/52", "pw");
            assertEquals("$WEBAPP/tasks/qm_taskslist.jsp", g.verb("qm_tasks_list"));
            LTable list = g.ctx().getLt("TABTASKS_LIST__pt.ltable_list");
            assertEquals(2, list.numRows());
            assertTrue(g.page("/tasks/qm_taskslist.jsp").contains("Coaching 52"));
            // both expire at 23:59 of their last day, so a due date filter ending that day lists them
            g.param("TABTASKS_LIST_DUE_END_DATE", "2031-02-03");
            g.verb("qm_tasks_list");
            assertEquals(2, g.ctx().getLt("TABTASKS_LIST__pt.ltable_list").numRows());
            g.param("TASK_tskid", course);
            assertEquals("$WEBAPP/tasks/qm_taskdetail.jsp", g.verb("qm_task_detail"));
            assertEquals("see part 2", g.ctx().getS("TASK_NOTE"));
            assertTrue(g.page("/tasks/qm_taskdetail.jsp").contains("Hold procedure"));
            g.param("TPF_XPAR1", "W" + course).param("TASK_NOTE", "done part 1");
            g.verb("qm_task_addnote");
            g.param("TPF_XPAR1", "D" + course);
            g.verb("qm_task_process");
            assertEquals("2|done part 1|§", rows("SELECT task_status, notes FROM qm_tasks WHERE task_id = " + course));
            assertTrue(pings.get(0).startsWith("taskId=" + course + "&operation=D&type=Training"), pings.toString());

            // RSS of the open tasks, and the memo page with its services
            QmRun rss = QmRun.admin();
            rss.param("user", "Agent/52");
            assertEquals("$WEBAPP/qm/rss.jsp", rss.verb("qm_rss_tasks"));
            assertTrue(rss.ctx().getLt("RSS_articles").microdump().startsWith("Meeting: Coaching 52|")); // only the open one
            assertEquals("$WEBAPP/memo.jsp", g.verb("qm_memo_load"));
            assertTrue(g.ctx().getS("MEMO_cfg").contains("Agent/52") && g.page("/memo.jsp").contains("Agent/52"));
            JsonNode memo = g.json("MemoLoadById", "{\"id\":\"" + course + "\"}").get("memo");
            assertEquals("Training|done part 1", memo.get("typeString").asText() + "|" + memo.get("notes").asText());
            assertEquals(course, g.json("MemoLoadTreeById", "{\"id\":\"" + course + "\"}").get("memos").get(0).get("taskId").asText());
        } finally {
            ping.stop(0);
        }

        // task reports on the day the tasks are valid from (a day only they use)
        assertEquals("$WEBAPP/tasks/qm_tasksearch.jsp", a.verb("qm_tasks_search"));
        assertTrue(a.page("/tasks/qm_tasksearch.jsp").contains("TASKS_REPORT_START_DATE"));
        dates(a, "TASKS_REPORT_", "2001-02-03", "2001-02-03");
        assertEquals("$WEBAPP/tasks/qm_tasksearch.jsp", a.verb("qm_tasks_report"), a.error());
        // all, then by type: created, open, open overdue, solved
        LTable rep = a.ctx().getLt("TASK_REPORT_AGGREGATED");
        assertEquals("|2|1|0|1§102|1|0|0|1§103|1|1|0|0§", counts(rep));
        dates(a, "TASKS_REPORT_", "2001-02-03", "2001-02-03").param("TPF_XPAR1", "103||");
        assertEquals("$WEBAPP/tasks/qm_taskreport_detail.jsp", a.verb("qm_tasks_report_details"));
        assertEquals("Meeting: Coaching 52", a.ctx().getLt("TASK_REPORT_DETAILS").getS(0, 2));
        assertTrue(a.page("/tasks/qm_taskreport_detail.jsp").contains("Coaching 52"));

        // a ping host that takes the connection and never answers holds the task up a few seconds only
        // (the host is dropped after 20 s, so a ping without a time limit fails the test, not hangs it)
        String meeting = one("SELECT task_id FROM qm_tasks WHERE to_user = " + me + " AND task_type = 103");
        try (ServerSocket mute = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                var p = props("default.tasks.pingURL", "http://127.0.0.1:" + mute.getLocalPort() + "/ping")) {
            Thread.ofVirtual().start(() -> { try { Thread.sleep(20_000); mute.close(); } catch (Exception e) { } });
            QmRun g = QmRun.signIn("Agent/52", "pw");
            g.param("TASK_tskid", meeting).verb("qm_task_detail");
            long t0 = System.currentTimeMillis();
            g.param("TPF_XPAR1", "D" + meeting);
            assertEquals("$WEBAPP/tasks/qm_taskdetail.jsp", g.verb("qm_task_process"), g.error());
            assertTrue(System.currentTimeMillis() - t0 < 15_000, "the ping gives up in time");
            assertEquals("2", one("SELECT task_status FROM qm_tasks WHERE task_id = " + meeting));
        }
    }
}
