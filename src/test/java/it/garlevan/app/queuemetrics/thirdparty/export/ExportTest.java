/*
 * Checks bulk export of call recordings, fetched from a local HTTP server that the JsonListener
 * audio properties point at for the length of each try block. The first test seeds a call and its
 * QA grade. It creates an export job through the edit page and adds the calls of a report run in
 * the same session. It then runs one round and checks the tagged MP3 and the manifest written
 * under the job folder. The second test inserts the job and two calls directly, and checks that
 * each file holds the audio served for its own call. Each server is stopped in finally, so a
 * failed assertion does not leave its port bound.
 */
package it.garlevan.app.queuemetrics.thirdparty.export;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.common.containers.LTable;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Bulk export of the calls of a report with their recordings, the manifest and the MP3 tags. */
class ExportTest {

    /**
     * These bytes are served as the recording. Once the tag is added, the exported file must still
     * end with exactly these bytes.
     */
    static final byte[] AUDIO = {(byte) 0xFF, (byte) 0xFB, 0x50, 0x00, 1, 2, 3, 4};

    @Test
    void bulkExport() throws Exception {
        // t lies two hours back and is part of the call id, so each run gets ids of its own.
        long t = System.currentTimeMillis() / 1000 - 7200;
        String id = "exp61-" + t;
        queueAndAgent("q61", "Agent/61");
        call(t, id, "q61", "Agent/61");
        // The grade of 80 is what later shows up as the "Score Avg" tag and as qa_present in the
        // manifest.
        sql("INSERT INTO qa_data (call_id, call_tst, call_caller, call_agent, call_queue, form_id, grader_type, form_comment, itemval_1, score_1, sectionweight_1,"
                + " sys_dt_creazione, sys_user_creazione, sys_dt_modifica, sys_user_modifica, sys_optilock) VALUES ('" + id + "', " + t
                + ", '', 'Agent/61', 'q61', 5, 'grader', '', 80, 80, 1, NOW(), 1, NOW(), 1, 1)");
        // The server's port gives base, which the audio.jsonlistener.url property below points at
        // under /find.
        HttpServer recorder = recorder(id, AUDIO);
        String base = "http://127.0.0.1:" + recorder.getAddress().getPort();
        // The job folder is this temp directory; the export writes into a subfolder named after
        // the job.
        Path out = Files.createTempDirectory("qm-export");
        try (var p = props("audio.server", "it.garlevan.app.queuemetrics.callListen.listeners.JsonListener", "audio.jsonlistener.url", base + "/find")) {
            QmRun r = QmRun.signIn("admin", "admin");
            assertEquals("$WEBAPP/thirdParty/menu.jsp", r.verb("qm_3p_menu"));
            assertTrue(r.page("/thirdParty/menu.jsp").contains("qm_3p_export_list"));
            // a new MP3 export job
            r.param("TPF_XPAR1", "N");
            // N opens a blank job form, and the S call that follows saves it with the fields set
            // with it.
            r.verb("qm_3p_export_edit");
            r.param("TPF_XPAR1", "S").param("TABEXPORT_JOBS_job_name", "job61").param("TABEXPORT_JOBS_job_folder", out.toString())
                    .param("TABEXPORT_JOBS_job_type_code", "1").param("TABEXPORT_JOBS_security_key", "").param("TABEXPORT_JOBS_job_params", "");
            r.verb("qm_3p_export_edit");
            // The new job id is read back by name, because the later verbs address the job by id.
            String job = one("SELECT job_id FROM export_jobs WHERE job_name = 'job61'");
            // the answered calls of a report added to it
            r.param("CODA_queuesIn", "q61").param("TPF_XPAR1", "d1");
            // The report runs first on the same session r, so the addcalls verb that follows works
            // from that report's context.
            r.verb("qm_report_run");
            r.param("TPF_XPAR1", "t").param("CODA_add_to_export_job", job);
            r.verb("qm_3p_addcalls");
            r.param("TPF_XPAR1", job);
            assertEquals("$WEBAPP/thirdParty/export_calls_list.jsp", r.verb("qm_3p_export_calls_list"));
            LTable calls = r.ctx().getLt("TABEXPORT_CALLS__pt.ltable_list");
            // Exactly one call is queued, with status L, under the call id seeded above.
            assertEquals("1|" + id + "|L", calls.numRows() + "|" + calls.getS(0, 3) + "|" + calls.getS(0, 2));
            assertTrue(r.page("/thirdParty/export_calls_list.jsp").contains(id));
            // run: one round downloads and tags the recording and writes the manifest, then the page ends the job
            r.param("TPF_XPAR1", job);
            assertEquals("$WEBAPP/thirdParty/export_runjob.jsp", r.verb("qm_3p_export_runjob"));
            assertTrue(r.page("/thirdParty/export_runjob.jsp").contains("job61"));
            r.verb("qm_3p_export_runjob_ajax");
            // Both progress values at 100 and an empty error mean that a single round exported the
            // call and wrote the manifest.
            assertEquals("100|100|", r.ctx().getS("JSON_prc_calls") + "|" + r.ctx().getS("JSON_prc_manifest") + "|" + r.ctx().getS("JSON_errormsg"));
            // With EXPORT_JOB_END the next ajax call closes the job: the call becomes D and the
            // job S.
            r.param("EXPORT_JOB_END", "1");
            r.verb("qm_3p_export_runjob_ajax");
            assertEquals("D|S|§", rows("SELECT C.call_status, J.job_status FROM export_calls C, export_jobs J WHERE C.job_id = J.job_id AND J.job_id = " + job));
            // the MP3 keeps its audio after an ID3 tag telling the call and its QA grade
            String mp3 = new String(Files.readAllBytes(out.resolve("job61/" + id + "-1.mp3")), StandardCharsets.ISO_8859_1);
            assertTrue(mp3.startsWith("ID3") && mp3.endsWith(new String(AUDIO, StandardCharsets.ISO_8859_1)), mp3);
            assertTrue(mp3.contains("UniqueID: " + id) && mp3.contains("Queue: q61") && mp3.contains("QA: Quality Assurance") && mp3.contains("Score Avg: \"80.0\""), mp3);
            String manifest = Files.readString(out.resolve("job61/Manifest.xml"));
            assertTrue(manifest.contains("<files>" + id + "-1.mp3</files>") && manifest.contains("<uniqueid>" + id + "</uniqueid>") && manifest.contains("<qa_present>true</qa_present>"), manifest);
        } finally {
            recorder.stop(0);
        }
    }

    @Test
    void bulkExportGivesEachCallItsOwnRecording() throws Exception {
        long t = System.currentTimeMillis() / 1000 - 7200;
        String a = "exp62a-" + t, b = "exp62b-" + t;
        // a recorder whose /find answers the call asked for with its own recording, /<call id>
        HttpServer recorder = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + recorder.getAddress().getPort();
        recorder.createContext("/", x -> {
            // The request body is URL-decoded, and the regex pulls out the callId value. If the
            // body held callId "exp62a-5", /find answers with one MP3 entry at base/exp62a-5, and
            // that path then gets AUDIO followed by "audio of/exp62a-5".
            String q = java.net.URLDecoder.decode(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
            String path = x.getRequestURI().getPath();
            byte[] body = path.equals("/find") ? ("[{\"name\":\"rec\",\"url\":\"" + base + "/" + q.replaceAll("(?s).*\"callId\"\\s*:\\s*\"([^\"]*)\".*", "$1")
                    + "\",\"type\":\"MP3\"}]").getBytes() : (new String(AUDIO, StandardCharsets.ISO_8859_1) + "audio of" + path).getBytes(StandardCharsets.ISO_8859_1);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        recorder.start();
        Path out = Files.createTempDirectory("qm-export");
        // The job is inserted open (O) rather than built through the pages; the int result serves
        // as its job_id.
        int job = insert("INSERT INTO export_jobs (job_name, job_status, security_key, sys_dt_creazione, sys_user_creazione, sys_dt_modifica, sys_user_modifica,"
                + " sys_optilock, job_folder, job_type_code, job_params) VALUES ('job62', 'O', '', NOW(), 1, NOW(), 1, 1, '" + out + "', 1, '')");
        // Both calls are queued with status L under the same job, queue, time and agent, so only
        // the call id tells them apart.
        for (String id : new String[]{a, b}) {
            sql("INSERT INTO export_calls (job_id, call_status, ast_uniqueid, ast_queue, ast_timestart, ast_agent, ast_server, job_type_code, job_param1, job_param2, job_param3)"
                    + " VALUES (" + job + ", 'L', '" + id + "', 'q62', " + t + ", 'Agent/62', '', 1, '', '', '')");
        }
        try (var p = props("audio.server", "it.garlevan.app.queuemetrics.callListen.listeners.JsonListener", "audio.jsonlistener.url", base + "/find")) {
            QmRun r = QmRun.admin();
            // The job id is passed as a string parameter, and a single ajax round follows the
            // runjob page.
            r.param("TPF_XPAR1", "" + job);
            r.verb("qm_3p_export_runjob");
            r.verb("qm_3p_export_runjob_ajax");
            // Both files take the recording name "rec" with a counter. They are joined so the
            // check holds whichever call got which number.
            String mp3s = Files.readString(out.resolve("job62/rec-1.mp3"), StandardCharsets.ISO_8859_1) + Files.readString(out.resolve("job62/rec-2.mp3"), StandardCharsets.ISO_8859_1);
            assertTrue(mp3s.contains("audio of/" + a) && mp3s.contains("audio of/" + b), mp3s);
        } finally {
            recorder.stop(0);
        }
    }
}
