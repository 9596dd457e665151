package it.garlevan.app.queuemetrics.caricamento.QA.grader;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import llm.LlmStandIn;

import org.junit.jupiter.api.Test;

/** The grader assistant and the AI grader. */
class GraderTest {

    @Test
    void graderAssistant() throws Exception {
        long t = System.currentTimeMillis() / 1000 - 7200;
        queueAndAgent("q49", "Agent/49");
        // Three calls 100 seconds apart, ids qa49-0-t, qa49-1-t and qa49-2-t.
        for (int i = 0; i < 3; i++) {
            call(t + i * 100, "qa49-" + i + "-" + t, "q49", "Agent/49");
        }
        Path audio = Files.createTempDirectory("qm-audio");
        // Only the middle call gets a recording, so it is the only one the assistant can propose.
        Files.writeString(audio.resolve("qa49-1-" + t + ".wav"), "RIFF");
        try (var p = props("default.monitored_calls", audio.toString())) {
            QmRun r = QmRun.signIn("admin", "admin");
            assertEquals("$WEBAPP/qa/qaGraderSearch.jsp", r.verb("qm_qa_grader_search"));
            assertTrue(r.page("/qa/qaGraderSearch.jsp").contains("QAG_form"));
            // QAG_AC_num asks for two calls, yet one row is expected below, because calls without
            // a recording are dropped.
            period(r, "QAG_dtInizio", "QAG_dtFine", t).param("QAG_queuesIn", "q49").param("QAG_form", "5").param("QAG_AC_num", "2");
            assertEquals("$WEBAPP/qa/qaGrader.jsp", r.verb("qm_qa_grader_compute"), r.error());
            // two calls asked for, three taken: only the one with a recording is proposed, with its grading links
            String proposals = r.ctx().getLt("QAG_grading_proposals").microdump();
            assertEquals(1, r.ctx().getLt("QAG_grading_proposals").numRows());
            assertTrue(proposals.contains("QAENV_interactionId=OK-" + (t + 100) + "-qa49-1-" + t) && proposals.contains("qm_qa_gradecall.do?QAE_astclid=qa49-1-" + t), proposals);
            assertTrue(r.page("/qa/qaGrader.jsp").contains("qa49-1-" + t));
            // a training and a meeting sent to the agent from the proposals
            r.param("QA_TASK_CBTAgentCode", "Agent/49").param("QA_TASK_CBTText", "http://training/hold").param("QA_TASK_CBTCallId", "qa49-1-" + t);
            assertEquals("$WEBAPP/qa/qaGrader.jsp", r.verb("qm_qa_grader_sendcbt"));
            // The meeting carries no call id, so its task row has an empty call_id, unlike the
            // training's row.
            r.param("QA_TASK_CBTAgentCode", "Agent/49").param("QA_TASK_CHCTitle", "Coaching").param("QA_TASK_CHCDate", "2030-01-02 10:00:00");
            r.verb("qm_qa_grader_sendmeeting");
            // Rows come out as "type|call_id|" ended by '§', in task_type order: the training
            // (102) with the call, then the meeting (103) without.
            assertEquals("102|qa49-1-" + t + "|§103||§", rows("SELECT T.task_type, T.call_id FROM qm_tasks T, arch_users U WHERE T.to_user = U.user_id AND U.login = 'Agent/49' ORDER BY T.task_type"));
        }
    }

    @Test
    void aiGrading() throws Exception {
        HttpServer llm = LlmStandIn.start(0);
        try {
            long t = System.currentTimeMillis() / 1000 - 7200;
            queueAndAgent("q50", "Agent/50");
            // form creates a form with the given column assignment and returns its id. The prompt
            // set here is what the test dialog later prefills.
            int form = form("AI50", "ai_prompt = 'Grade the agent of this support call.'");
            sql("INSERT INTO transcription_servers (server_name, driver, driver_parms, url, auth_token, max_channels, tags) VALUES ('llm50', 'openai',"
                    + " 'model=stand-in', 'http://127.0.0.1:" + llm.getAddress().getPort() + "/v1/chat/completions', 'key', 2, 'QA')");
            String id = "qa50-" + t;
            call(t, id, "q50", "Agent/50");
            // A transcription chat keyed by the call id, so the grader finds a transcript for the
            // call; the two segments start at 0 and 3000 ms.
            sql("INSERT INTO chats (driver_id, ext_chat_id, unique_id, started_at, type, status, speakers) VALUES ('t', '" + id + "', '" + id + "', NOW(), 'Transcription', 'ok', 'agent|caller')");
            String chat = one("SELECT id FROM chats WHERE ext_chat_id = '" + id + "'");
            sql("INSERT INTO chat_segments (chat_id, speaker_id, start_ms, body) VALUES (" + chat + ", 0, 0, 'Acme support, how can I help?'), (" + chat + ", 1, 3000, 'My invoice is wrong.')");
            QmRun r = QmRun.signIn("admin", "admin");
            period(r, "QAG_dtInizio", "QAG_dtFine", t).param("QAG_queuesIn", "q50").param("QAG_form", "" + form).param("QAG_AC_num", "5");
            assertEquals("$WEBAPP/qa/qaGraderAi.jsp", r.verb("qm_qa_ai_grader"), r.error());
            // the page asks for calls with a transcript, then has each one scored with the values the row carries
            String html = r.svc("qm_qa_ai_grader_newcalls_htmx").text();
            // Takes the first hx-vals attribute, from just after `hx-vals="` (9 characters) up to
            // and including the '}' before the closing quote, then unescapes &quot;. For example
            // hx-vals="{&quot;a&quot;:&quot;1&quot;}" yields {"a":"1"}.
            String vals = html.substring(html.indexOf("hx-vals=\"") + 9, html.indexOf("}\"", html.indexOf("hx-vals=\"")) + 1).replace("&quot;", "\"");
            List<String> params = new ArrayList<>();
            // Each JSON field becomes a name and value pair, in the flat form svc takes as
            // varargs.
            QmRun.JSON.readTree(vals).fields().forEachRemaining(e -> params.addAll(List.of(e.getKey(), e.getValue().asText())));
            assertTrue(r.svc("qm_qa_ai_grader_callscore_htmx", params.toArray(new String[0])).text().contains("call_transcribed"));
            // every item scored by the model, saved as an LLM grade with the model's comment on the call
            assertEquals("llm|100|100|§", rows("SELECT grader_type, itemval_1, itemval_15 FROM qa_data WHERE call_id = '" + id + "'"));
            assertTrue(one("SELECT form_comment FROM qa_comments WHERE call_id = '" + id + "'").contains("Stand-in grade of a"));
            // After scoring, the server shows no busy channel, so the channel taken for the call
            // was released.
            assertEquals("0", one("SELECT active_channels FROM transcription_servers WHERE server_name = 'llm50'"));

            // the prompt test of the form editor: first the prompt is prefilled, then fired
            r.param("TPF_XPAR1", "" + form);
            assertEquals("$WEBAPP/qm_adm/qa_ai_testdialog.jsp", r.verb("qm_qa_ai_testdialog"));
            assertTrue(r.ctx().getS("QAT_prompt").startsWith("Grade the agent of this support call."));
            r.param("TPF_XPAR1", "T");
            r.verb("qm_qa_ai_testdialog");
            assertTrue(r.ctx().getS("QAT_outcome").startsWith("Response parsed correctly by driver 'openai' for server 'llm50'"), r.ctx().getS("QAT_outcome"));
            assertEquals(16, r.ctx().getLt("QAT_ltScores").numRows());
            assertTrue(r.page("/qm_adm/qa_ai_testdialog.jsp").contains("Stand-in grade"));
            // opened for another form, the dialog shows that form's prompt
            int other = form("AI50b", "ai_prompt = 'Score the agent of this sales call.'");
            r.param("TPF_XPAR1", "" + other);
            r.verb("qm_qa_ai_testdialog");
            assertTrue(r.ctx().getS("QAT_prompt").startsWith("Score the agent of this sales call."), r.ctx().getS("QAT_prompt"));
        } finally {
            llm.stop(0);
        }
    }
}
