/*
 * Runs the report services on a queue_log that fixture() writes once for the whole class: one
 * queue, two known agents and fifteen events at offsets from T0. ran() signs a user in, opens the
 * reports page and runs the query built by query(). Before a test goes on, ran() checks the counts
 * of 3 taken, 1 lost and 4 offered. The tests then ask that same session for data blocks,
 * drill-downs, session details and the report design services, and compare the answers with
 * numbers traced from the fixture. view(), counts(), blocks() and tree() build the JSON requests
 * and read the answers or the qm_reports rows back.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ch.garlevan.app.queuemetrics.reports.filters.StringMatcher;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Queue reports, report design, call drill-down and agent sessions on a queue_log written here. */
class ReportsTest {

    static final long T0 = 1709632800L; // 2024-03-05 10:00 UTC
    static final String Q = "q13svc";
    static final ObjectMapper OM = QmRun.JSON;
    /**
     * qid holds the id of the fixture's queue once fixture() has run, and null means nothing has
     * been written yet.
     */
    static String qid;

    /**
     * Agent 1301 logs on, takes r13c1, pauses, takes r13c4 and transfers it, logs off; agent 1302 takes
     * r13c2 without logging on; r13c3 is abandoned before anyone answers.
     */
    static synchronized void fixture() throws Exception {
        // The null check runs inside a synchronized method on a static field, so the rows are
        // written once even when several tests call this, and later calls return at once.
        if (qid != null) {
            return;
        }
        qid = "" + queue(Q, Q);
        // Known agents are stored in lower case as agent/...; the descriptions Ag 1301 and Ag 1302
        // are what the per-agent blocks show.
        for (String a : new String[]{"1301", "1302"}) {
            sql("INSERT INTO agenti_noti (nome_agente, descr_agente) VALUES ('agent/" + a + "','Ag " + a + "')");
        }
        String a1 = "Agent/1301", a2 = "Agent/1302";
        // All times are offsets from T0. Agent 1301 is logged on from 0 to 1000 s and paused from
        // 400 to 500 s, and each call enters, connects and ends at the offsets given.
        qlog(T0, "r13s1", "NONE", a1, "AGENTLOGIN", "SIP/1301");
        qlog(T0 + 100, "r13c1", Q, "NONE", "ENTERQUEUE", "", "5551001", "1");
        // The first data field of CONNECT is the wait: 10 s, from entering at 100 to connecting at
        // 110.
        qlog(T0 + 110, "r13c1", Q, a1, "CONNECT", "10", "x", "3");
        // COMPLETECALLER carries a wait of 10 and a talk of 60, matching the connect at 110 and
        // the end at 170.
        qlog(T0 + 170, "r13c1", Q, a1, "COMPLETECALLER", "10", "60", "1");
        qlog(T0 + 200, "r13c2", Q, "NONE", "ENTERQUEUE", "", "5551002", "1");
        qlog(T0 + 220, "r13c2", Q, a2, "CONNECT", "20", "x", "3");
        qlog(T0 + 260, "r13c2", Q, a2, "COMPLETEAGENT", "20", "40", "1");
        qlog(T0 + 300, "r13c3", Q, "NONE", "ENTERQUEUE", "", "5551003", "1");
        // The last field of ABANDON, 30, is the wait, from entering at 300 to abandoning at 330.
        qlog(T0 + 330, "r13c3", Q, "NONE", "ABANDON", "1", "1", "30");
        qlog(T0 + 400, "r13p1", "NONE", a1, "PAUSEALL", "");
        qlog(T0 + 500, "r13p1", "NONE", a1, "UNPAUSEALL", "");
        qlog(T0 + 600, "r13c4", Q, "NONE", "ENTERQUEUE", "", "5551004", "1");
        qlog(T0 + 605, "r13c4", Q, a1, "CONNECT", "5", "x", "2");
        // TRANSFER to extension 200 carries a wait of 5 and a talk of 60, matching the connect at
        // 605 and the transfer at 665.
        qlog(T0 + 665, "r13c4", Q, a1, "TRANSFER", "200", "from-internal", "5", "60");
        qlog(T0 + 1000, "r13s1", "NONE", a1, "AGENTLOGOFF", "SIP/1301", "1000");
        // The report cache is reset once all rows are written, so the queries that follow read
        // them.
        SqlCache.getInstance().reset();
    }

    static String query() {
        // The range runs from one hour before T0 to two hours after it, in milliseconds, so every
        // event from T0 to T0+1000 falls inside. The empty filters value is the one counts()
        // replaces.
        return "{\"queryId\":\"q\",\"timeRange\":{\"type\":\"DATETIME\",\"from\":\"" + (T0 - 3600) * 1000 + "\",\"to\":\""
                + (T0 + 7200) * 1000 + "\"},\"queues\":[\"" + qid + "\"],\"filters\":\"\",\"tag\":\"\",\"settings\":{}}";
    }

    static String view(String id, String page, String block) {
        // The block name is split on its dot into doName and dispatchName, so OkDO.RiassAllCalls
        // gives OkDO and RiassAllCalls, and a name with no dot fails at p[1].
        String[] p = block.split("\\.");
        return "{\"dataBlockViewId\":\"" + id + "\",\"pageId\":\"" + page + "\",\"doName\":\"" + p[0] + "\",\"dispatchName\":\""
                + p[1] + "\",\"title\":\"" + block + "\",\"parameters\":\"\",\"recordsPerPage\":100}";
    }

    /** A session logged on as users do, on which the report of the fixture's queue has run. */
    static QmRun ran(String user, String pwd) throws Exception {
        fixture();
        QmRun r = QmRun.logon(user, pwd);
        assertEquals("$WEBAPP/qm_homepage_load.do", r.autentica(user, pwd));
        assertEquals("$WEBAPP/qm/reports.jsp", r.verb("qm_reports_load"));
        // 3 calls are taken (r13c1, r13c2, r13c4), 1 is lost (r13c3) and 4 are offered, and 3 / 4
        // gives 75.0% taken.
        assertEquals("3 1 4 75.0%", counts(r, ""));
        return r;
    }

    /** Runs the report query with the filters given; returns taken, lost, offered and the % taken. */
    static String counts(QmRun r, String filters) throws Exception {
        // The empty filters value in query() is replaced by the one given, and only the info of
        // the first query is read.
        JsonNode qi = r.json("ProcessQuery", "{\"reportId\":\"\",\"reportName\":\"t\",\"queries\":[" + query().replace("\"filters\":\"\"", "\"filters\":\"" + filters + "\"") + "]}").at("/queryInfo/0");
        // taken, lost and offered are added as JSON nodes, so they print bare as numbers, while
        // pTaken is read with asText to keep its % sign.
        return qi.get("taken") + " " + qi.get("lost") + " " + qi.get("offered") + " " + qi.get("pTaken").asText();
    }

    /** The data blocks named, as the report page asks for them: block name to its columns. */
    static JsonNode blocks(QmRun r, String... names) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            // Each view id is the block's own name, which lets the map below be keyed by block
            // name.
            sb.append(sb.length() == 0 ? "" : ",").append(view(n, "", n));
        }
        JsonNode out = r.json("GetDataBlocks", "{\"queryTag\":\"q\",\"dataBlockViews\":[" + sb + "]}").get("dataBlocks");
        ObjectNode m = OM.createObjectNode();
        out.forEach(b -> m.set(b.get("dataBlockViewId").asText(), b.get("table").get("data")));
        return m;
    }

    @Test
    void queueReportHoldsTheNumbersOfTheCallsWritten() throws Exception {
        QmRun r = ran("admin", "admin");
        assertTrue(r.page("/qm/reports.jsp").contains(Q));
        JsonNode b = blocks(r, "OkDO.RiassAllCalls", "KoDO.ReportKoAll", "OkDO.AgentsOnQueue", "OkDO.Transfers");
        // answered: 3 calls, talk 60+40+60, wait 10+20+5; the one abandoned before connecting is lost after 30 s
        assertTrue(b.at("/OkDO.RiassAllCalls/1").toString().startsWith("[\"3\",\"53.3 s.\",\"0:00:40\",\"0:01:00\",\"0.0 H\",\"11.7 s.\",\"0:00:05\",\"0:00:20\","));
        // The lost call counts once, with its wait of 30 s.
        assertEquals("\"1\",\"30.0 s.\"", b.at("/KoDO.ReportKoAll/1/0") + "," + b.at("/KoDO.ReportKoAll/1/1"));
        // per agent: 1301 took two calls (2 min of talk), 1302 one (40 s)
        assertEquals("[\"Ag 1301\",\"Ag 1302\"] [\"2\",\"1\"] [\"0:02:00\",\"0:00:40\"]",
                b.at("/OkDO.AgentsOnQueue/0") + " " + b.at("/OkDO.AgentsOnQueue/1") + " " + b.at("/OkDO.AgentsOnQueue/4"));
        // the transferred call is counted under its target
        assertEquals("[\"\",\"200\"] [\"2\",\"1\"]", b.at("/OkDO.Transfers/0") + " " + b.at("/OkDO.Transfers/1"));
        // drilling into a row of a block (agent 1301) lists the calls of that row
        assertEquals("[\"r13c1\",\"r13c4\"]", r.json("GetGroupings", "{\"queryTag\":\"q\",\"groupingDataBlockViews\":[" + view("g", "", "GroupingsDO.TakenCallsGrouping")
                .replace("\"parameters\":\"\"", "\"parameters\":\"GROUPING_REQUESTOR=OkDO.AgentsOnQueue\\nGROUPING_PARM1=agent/1301\"") + "]}").at("/dataBlocks/0/table/data/cld_asterisk_call_id").toString());
        // a filter on agent 1302 keeps only the call that agent took
        assertEquals("1 0 1 100.0%", counts(r, "[and [CODA_F_agenteFiltro \\\"agent/1302\\\"]]"));
        // The filter on agent 1302 leaves 1 taken, 0 lost and 1 offered, so 100.0%, since the lost
        // call had no agent. blocks() then reads the query last run under tag q, so the agent
        // block lists only Ag 1302.
        assertEquals("[\"Ag 1302\"]", blocks(r, "OkDO.AgentsOnQueue").at("/OkDO.AgentsOnQueue/0").toString());
    }

    /** A filter that leaves no calls gives 0% taken, not NaN%. */
    @Test
    void queueReportWithNoCallsGivesZeroPercent() throws Exception {
        // The filter names an agent with no calls, so 0 of 0 calls are offered and the percentage
        // comes out as 0.0%.
        assertEquals("0 0 0 0.0%", counts(ran("admin", "admin"), "[and [CODA_F_agenteFiltro \\\"agent/1399\\\"]]"));
    }

    /** The wrap agents (first spill-off list) and the spill agents (second list) of a queue keep their own labels. */
    @Test
    void wrapAndSpillAgentsKeepTheirLabels() throws Exception {
        // A second queue holds the two spill-off lists, and no fixture call is on it.
        String q = "" + queue("q13ws", "q13ws");
        sql("UPDATE code_possibili SET agenti_spilloff_1 = 'Agent/1301', agenti_spilloff_2 = 'Agent/1302' WHERE id_coda = " + q);
        QmRun r = ran("admin", "admin");
        // The fixture query is pointed at the new queue by swapping its id in the queues list, and
        // the lists are then read from the context this query leaves, in lower case.
        r.json("ProcessQuery", "{\"reportId\":\"\",\"reportName\":\"t\",\"queries\":[" + query().replace("\"" + qid + "\"", "\"" + q + "\"") + "]}");
        assertEquals("agent/1301 agent/1302", r.ctx().getS("CODA_agWrap") + " " + r.ctx().getS("CODA_agSpill"));
    }

    /** A filter's text matches whatever the case of the value, as a substring or exactly. */
    @Test
    void filterTextMatchesInAnyCase() {
        assertTrue(StringMatcher.build("anon").match("Anonymous") && StringMatcher.build("bob", true).match("BOB"));
    }

    @Test
    void callDrillDown() throws Exception {
        QmRun r = ran("admin", "admin");
        JsonNode b = blocks(r, "DetailsDO.CallsOK", "DetailsDO.CallsKO");
        // The popup cell holds HTML with a timeline('...') call, and the regex keeps its argument,
        // the interaction id. Row 2 of the answered calls is r13c4, as the next assertion
        // confirms.
        String ok = b.at("/DetailsDO.CallsOK/cld_call_popup/2").asText().replaceAll(".*timeline\\('([^']*)'.*", "$1");
        String ko = b.at("/DetailsDO.CallsKO/cld_call_popup/0").asText().replaceAll(".*timeline\\('([^']*)'.*", "$1");
        JsonNode d = r.json("GetInteractionDetails", "{\"interactionId\":\"" + ok + "\",\"server\":\"\"}");
        // waitLen 5 and callLen 60 come from the TRANSFER line at T0+665, and disc names the
        // transfer.
        assertEquals("r13c4 agent/1301 Transfer 200 5 sec. 60 sec.", String.join(" ", d.get("callId").asText(), d.get("agent").asText(),
                d.get("disc").asText(), d.get("transfer").asText(), d.get("waitLen").asText(), d.get("callLen").asText()));
        assertEquals("[evt_enter_queue, evt_connect, evt_transfer]", d.get("callEvents").findValuesAsText("type").toString());
        // The lost call r13c3 entered at 300 and abandoned at 330, so it has a wait of 30 s and
        // only two events.
        d = r.json("GetInteractionDetails", "{\"interactionId\":\"" + ko + "\",\"server\":\"\"}");
        assertEquals("r13c3 Abandon 30 sec. [evt_enter_queue, evt_abandon]", String.join(" ", d.get("callId").asText(), d.get("disc").asText(),
                d.get("waitLen").asText(), d.get("callEvents").findValuesAsText("type").toString()));
        // the lost call's details handed on to a QA form: its queue and the time it entered the queue
        assertEquals(Q + " " + (T0 + 300), r.ctx().getS("QAE_queue") + " " + r.ctx().getS("QAE_call_tst"));
        // the older call popup page
        assertEquals("$WEBAPP/qm/popup_call.jsp", r.param("POPUP_row", "-1").param("POPUP_uniqueFind", ok).verb("qm_popup_ok"), r.error());
        // The older popup is reached with the same interaction id and POPUP_row -1, and it shows
        // the call id in a div.
        assertTrue(r.page("/qm/popup_call.jsp").contains("<div>r13c4</div>"));
        String log = r.json("GetInteractionQueueLog", "{\"interactionId\":\"r13c1\",\"server\":\"\"}").get("queueLog").asText();
        // Each queue_log line is split on | and its fifth field is the event verb, which gives the
        // three events of r13c1 in order.
        assertEquals(List.of("ENTERQUEUE", "CONNECT", "COMPLETECALLER"), log.lines().map(l -> l.split("\\|")[4]).toList());

        // One recording file named after r13c1 goes into a temporary directory, which
        // default.monitored_calls points to for the recordings request.
        Path dir = Files.createTempDirectory("rec13");
        Files.write(dir.resolve("r13c1-in.wav"), new byte[]{1});
        // The chat lists the speakers Agent|Caller, and its only segment, with speaker_id 1, says
        // hello.
        sql("INSERT INTO chats (driver_id, ext_chat_id, status, speakers) VALUES ('t', 'r13c1', 'ok', 'Agent|Caller')",
            "INSERT INTO chat_segments (chat_id, speaker_id, start_ms, body) SELECT id, 1, 500, 'hello' FROM chats WHERE ext_chat_id = 'r13c1'");
        // The property is set in a try-with-resources, so it applies to the request inside the
        // block.
        try (var p = props("default.monitored_calls", dir.toString())) {
            JsonNode rec = r.json("GetInteractionRecordings", "{\"callId\":\"r13c1\",\"server\":\"\",\"agent\":\"agent/1301\",\"queue\":\"" + Q + "\"}");
            assertEquals("r13c1-in.wav", rec.at("/recordingList/0/name").asText());
        }
        JsonNode chat = r.json("GetInteractionChats", "{\"callId\":\"r13c1\",\"type\":\"Transcription\"}");
        // speaker_id 1 picks Caller from Agent|Caller, counting from 0.
        assertEquals("Caller: hello", chat.at("/chat/segments/0/speaker").asText() + ": " + chat.at("/chat/segments/0/text").asText());
    }

    @Test
    void callPopupShowsTheDateOfTheCall() throws Exception {
        QmRun r = ran("admin", "admin");
        // The interaction id of the first answered call feeds the older popup page.
        String ok = blocks(r, "DetailsDO.CallsOK").at("/DetailsDO.CallsOK/cld_call_popup/0").asText().replaceAll(".*timeline\\('([^']*)'.*", "$1");
        r.param("POPUP_row", "-1").param("POPUP_uniqueFind", ok).verb("qm_popup_ok");
        String html = r.page("/qm/popup_call.jsp"), date = r.ctx().getS("POPUP_date");
        // POPUP_date must contain a slash and must appear word for word in a div of the page.
        assertTrue(date.contains("/") && html.contains("<div>" + date + "</div>"), html);
    }

    @Test
    void reportCronJobLeavesTheJobOpenInTheEditorAlone() throws Exception {
        QmRun r = QmRun.signIn("admin", "admin");
        // A MAINT job is created and then opened in the cron job editor, so the session holds it
        // as the job being edited.
        int job = insert("INSERT INTO cron_jobs (job_type, job_id, description, hour, as_user) VALUES ('MAINT', 6, 'r21 open', '093000', 1)");
        r.param("TPF_XPAR1", "" + job).verb("qm_cfg2_cronjobs_edit");
        JsonNode out = r.json("SaveReportCronJob", "{\"title\":\"r21 export\",\"reportId\":\"1\",\"reportType\":\"PDF\",\"orientation\":\"PORTRAIT\","
                + "\"visibilityKeys\":\"\",\"emails\":\"a@b.com\",\"description\":\"r21 job\",\"time\":\"10:00\"}");
        String q = "SELECT CONCAT(job_type, '/', job_id, ' ', description) FROM cron_jobs WHERE cron_id = ";
        // Saving the export creates its own REPORTS row, while the job open in the editor must
        // keep its type, id and description.
        assertEquals("REPORTS/" + out.get("exportJobId").asInt() + " r21 job", one(q + out.get("cronJobId").asInt()), out.toString());
        assertEquals("MAINT/6 r21 open", one(q + job));
        // Both cron rows are deleted, so later runs do not find them.
        sql("DELETE FROM cron_jobs WHERE cron_id IN (" + job + ", " + out.get("cronJobId").asInt() + ")");
    }

    @Test
    void agentSessionsPausesAndTimeline() throws Exception {
        QmRun r = ran("admin", "admin");
        // the pause splits the session of 1301 in two active stretches, each with one call
        JsonNode s = r.json("GetSessionDetails", "{\"agent\":\"agent/1301\"}").get("sessionSegments");
        StringBuilder sb = new StringBuilder();
        s.forEach(x -> sb.append(x.get("type").asText()).append(' ').append(x.get("start").asLong() - T0).append('-')
                .append(x.get("end").asLong() - T0).append(' ').append(x.get("takenCalls")).append(' ').append(x.get("talkTime")).append(';'));
        // Agent 1301 is logged on from 0 to 1000 and paused from 400 to 500, which leaves two
        // active stretches. r13c1 falls in the first and r13c4 in the second, each with 60 s of
        // talk.
        assertEquals("ACTIVE 0-400 1 60;PAUSE 400-500 0 0;ACTIVE 500-1000 1 60;", sb.toString());
        JsonNode ti = r.json("GetTalkIdleDetails", "{\"agent\":\"agent/1301\",\"start\":" + T0 + ",\"end\":" + (T0 + 2000) + "}").get("talkIdleDetails");
        // Idle time runs up to each connect. From logon at 0 to r13c1 at 110 is 110, and from the
        // end of r13c1 at 170 to r13c4 at 605 is 435, with the 100 s pause counted in.
        assertEquals("[r13c1, r13c4] [60, 60] [110, 435]", ti.findValuesAsText("uniqueId") + " " + ti.findValuesAsText("talk") + " " + ti.findValuesAsText("idle"));
        JsonNode ov = r.json("GetAgentSessionOverview", "{\"queryTag\":\"q\",\"agent\":\"agent/1301\",\"agentSessionOverviewDataBlockView\":"
                + view("x", "", "AgentsDO.AgentSessionOverview") + "}").at("/agentSessionOverview/table/data");
        assertEquals("[\"ACTIVE\",\"ACTIVE\",\"PAUSE\",\"ACTIVE\"]", ov.get("clage_session_type").toString());

        assertEquals("$WEBAPP/qm/results_agent_sessions.jsp", r.param("POPUP_agentcode", "agent/1301").verb("qm_res_agents"));
        LTable sp = r.ctx().getLt("CODA_ltPausePerAgente");
        // Row 0 is the session, S from 0 to 1000, and row 1 is the pause, P from 400 to 500.
        // Columns 4 and 5 hold the start and the end in seconds.
        assertEquals("S 0 1000;P 400 500;", sp.getS(0, 0) + " " + (sp.getI(0, 4) - T0) + " " + (sp.getI(0, 5) - T0) + ";"
                + sp.getS(1, 0) + " " + (sp.getI(1, 4) - T0) + " " + (sp.getI(1, 5) - T0) + ";");
        // The session of 1000 s shows as 0:16:40.
        assertTrue(r.page("/qm/results_agent_sessions.jsp").contains("0:16:40"));

        // The date range of the report is copied into the QA_PERFTRACK keys before qm_at_load
        // opens the agent timeline.
        r.ctx().putS("QA_PERFTRACK_dtFrom", r.ctx().getS("CODA_dtInizio"));
        r.ctx().putS("QA_PERFTRACK_dtTo", r.ctx().getS("CODA_dtFine"));
        assertEquals("$WEBAPP/at.jsp", r.param("TPF_XPAR1", "agent=agent/1301").verb("qm_at_load"));
        assertTrue(r.ctx().getS("AT_cfg").contains("\"agent\" : \"agent/1301\""));
        // Opening the timeline page leaves the session details at the same three segments.
        assertEquals(3, r.json("GetSessionDetails", "{\"agent\":\"agent/1301\"}").get("sessionSegments").size());
    }

    @Test
    void designAndManageReports() throws Exception {
        QmRun r = ran("admin", "admin");
        // -1 and -2 are new ids for the page and the block, and the block's page id of -1 ties it
        // to that page.
        String rep = r.json("SaveReport", "{\"report\":{\"reportId\":\"\",\"title\":\"r13 calls\",\"subtitle\":\"\",\"visibilityKey\":\"\",\"editingKey\":\"\",\"public\":true},"
                + "\"pages\":[{\"pageId\":\"-1\",\"reportId\":\"\",\"title\":\"Answered\",\"shortTitle\":\"Ans\",\"sortOrder\":1}],"
                + "\"dataBlockViews\":[" + view("-2", "-1", "OkDO.RiassAllCalls") + "],\"query\":" + query() + "}").get("reportId").asText();
        // tree prints each row's type and title, except block rows, which print their data object.
        assertEquals("rep:r13 calls; scr:Answered; ite:OkDO.RiassAllCalls; ", tree(rep));
        JsonNode all = r.json("GetAvailableReportsForUser", "{\"query\":\"\"}");
        assertTrue(all.get("reports").findValuesAsText("title").contains("r13 calls"));
        // CreatePage returns the new page's id, which is used below to delete that page.
        String page = r.json("CreatePage", "{\"page\":{\"pageId\":\"0\",\"reportId\":\"" + rep + "\",\"title\":\"Lost\",\"shortTitle\":\"Lost\",\"sortOrder\":2}}").get("pageId").asText();
        // The Lost page gets a higher item_id than the block saved before it, so it is listed
        // last.
        assertEquals("rep:r13 calls; scr:Answered; ite:OkDO.RiassAllCalls; scr:Lost; ", tree(rep));
        r.json("DeletePage", "{\"page\":{\"pageId\":\"" + page + "\",\"reportId\":\"" + rep + "\"}}");
        assertEquals("rep:r13 calls; scr:Answered; ite:OkDO.RiassAllCalls; ", tree(rep));
        JsonNode perm = r.json("UpdatePermissions", "{\"reportId\":\"" + rep + "\"}");
        assertEquals("true true", perm.get("isOwner") + " " + perm.get("canEdit"));

        // schema export and import: a copy under a new title, with its page and block
        r.param("reportId", rep).verb("ExportReportSchema");
        // ExportReportSchema puts its output in the context under SYS_DIRECT_PRINT, and the schema
        // is one field of that JSON.
        JsonNode schema = OM.readTree(r.ctx().getS("SYS_DIRECT_PRINT")).get("schema");
        assertEquals("OkDO.RiassAllCalls", schema.at("/pages/0/dataBlockViews/0/doName").asText() + "." + schema.at("/pages/0/dataBlockViews/0/dispatchName").asText());
        String copy = r.json("SaveReportSchema", OM.createObjectNode().put("schemaJsonData", schema.toString()).toString()).get("reportId").asText();
        // The imported copy keeps its page and its block, and its title, r13 calls(1), sets it
        // apart from the original.
        assertEquals("rep:r13 calls(1); scr:Answered; ite:OkDO.RiassAllCalls; ", tree(copy));

        // another user, of a class that may only run reports, sees the public report but may not edit it
        user("r13user", "x", insert("INSERT INTO arch_classes (nome_classe, des_classe, chiavi) VALUES ('R13', 'Report readers', 'USER QUEUE_AN')"), "");
        // The new user belongs to class R13, whose keys are USER and QUEUE_AN, and ran() checks
        // the same 3, 1, 4 counts for this user too.
        QmRun u = ran("r13user", "x");
        assertTrue(u.json("GetAvailableReportsForUser", "{\"query\":\"\"}").get("reports").findValuesAsText("title").contains("r13 calls"));
        perm = u.json("UpdatePermissions", "{\"reportId\":\"" + rep + "\"}");
        // This user sees the public report, but does not own it, may not edit it and may not
        // create reports.
        assertEquals("false false false", perm.get("isOwner") + " " + perm.get("canEdit") + " " + perm.get("canCreate"));

        r.json("DeleteReport", "{\"reportId\":\"" + rep + "\"}");
        // After the delete, tree finds no row for the report, its page or its block, and a second
        // delete of the same id answers ERROR.
        assertEquals("", tree(rep));
        assertEquals("ERROR", r.json("DeleteReport", "{\"reportId\":\"" + rep + "\"}").get("status").asText());
    }

    /** A saved view comes back under its stored id, one whose page was not saved is left out; a data object with no method still loads. */
    @Test
    void savedViewsComeBackWithTheirIds() throws Exception {
        QmRun r = ran("admin", "admin");
        // Block -2 belongs to page -1, which is saved, while block -3 points at page -9, which is
        // not in the pages list.
        JsonNode out = r.json("SaveReport", "{\"report\":{\"reportId\":\"\",\"title\":\"r13 ids\",\"subtitle\":\"\",\"visibilityKey\":\"\",\"editingKey\":\"\",\"public\":true},"
                + "\"pages\":[{\"pageId\":\"-1\",\"reportId\":\"\",\"title\":\"Answered\",\"shortTitle\":\"Ans\",\"sortOrder\":1}],\"dataBlockViews\":["
                + view("-2", "-1", "OkDO.RiassAllCalls") + "," + view("-3", "-9", "OkDO.RiassAllCalls") + "],\"query\":" + query() + "}");
        String rep = out.get("reportId").asText();
        String item = one("SELECT item_id FROM qm_reports WHERE item_type = 'ite' AND parent IN (SELECT item_id FROM qm_reports WHERE parent = " + rep + ")");
        // Only one block id comes back, and it is the stored item_id, not the -2 that was sent.
        assertEquals("[" + item + "]", out.get("dataBlockViews").findValuesAsText("dataBlockViewId").toString());

        // The block's data object becomes a bare OkDO with no method part, and the cache is reset
        // so the export reads the change.
        sql("UPDATE qm_reports SET dataobject = 'OkDO' WHERE item_id = " + item);
        SqlCache.getInstance().reset();
        r.param("reportId", rep).verb("ExportReportSchema");
        assertEquals("OkDO", OM.readTree(r.ctx().getS("SYS_DIRECT_PRINT")).get("schema").at("/pages/0/dataBlockViews/0/doName").asText());
        r.json("DeleteReport", "{\"reportId\":\"" + rep + "\"}");
    }

    /** The rows of a report in qm_reports, depth first. */
    static String tree(String id) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (Connection c = QmRun.conn()) {
            // One query reads the report row, its pages (parent = id) and the blocks whose parent
            // is one of those pages, with each id quoted by SQL.qq.
            LTable lt = SQL.selectLt(c, "SELECT item_type, title, dataobject, item_id FROM qm_reports WHERE item_id = " + SQL.qq(id)
                    + " OR parent = " + SQL.qq(id) + " OR parent IN (SELECT item_id FROM qm_reports WHERE parent = " + SQL.qq(id) + ") ORDER BY item_id");
            for (int i = 0; i < lt.numRows(); i++) {
                // Rows come in item_id order, and block rows print their data object where the
                // others print their title.
                sb.append(lt.getS(i, 0)).append(':').append(lt.getS(i, 0).equals("ite") ? lt.getS(i, 2) : lt.getS(i, 1)).append("; ");
            }
        }
        return sb.toString();
    }
}
