/*
 * Seeds one queue's log with two answered calls and one abandoned call, then builds a report tree
 * over them. The fixture runs once, because the static report id guards it. Each test signs on
 * through session or runs the legacy analysis through legacyRun, which checks the parsed call rows
 * before returning. The tests drive verbs on QmRun and read the results back from its context: CSV
 * text, XLS bytes read with POI and flattened by cells, PDF bytes flattened by pdfText, and a
 * scheduled export caught by an in-process GreenMail SMTP server. ANSWERED and BY_QUEUE are the
 * cell sequences that the XLS, PDF and mailed exports must all contain.
 */
package it.garlevan.app.queuemetrics.caricamento;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.transaction.user.SecretOTP;

import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.junit.jupiter.api.Test;

/** The legacy report run, exports to CSV, XLS and PDF, and the scheduled export by e-mail. */
class ExportTest {

    /**
     * Every queue-log event is timed as an offset from this epoch second, and the report's date
     * range spans one hour either side of it, in milliseconds.
     */
    static final long T0 = 1709719200L; // 2024-03-06 10:00 UTC
    static final String Q = "q13exp";
    static String report;

    /**
     * Inserts one qm_reports row under parent, using title as both short name and title, then
     * returns the table's largest item_id. That is this row's id only if no other insert lands
     * between the two statements.
     */
    static String item(Connection c, String parent, String type, String title, String dataObject, String params) throws Exception {
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO qm_reports (parent, item_type, visibility_key, report_to, name_short, title, subtitle, dataobject, parameters, sort_order, sys_dt_creazione, sys_user_creazione, sys_dt_modifica, sys_user_modifica, sys_optilock) VALUES (?,?,'','',?,?,'',?,?,0,NOW(),1,NOW(),1,1)")) {
            ps.setString(1, parent);
            ps.setString(2, type);
            ps.setString(3, title);
            ps.setString(4, title);
            ps.setString(5, dataObject);
            ps.setString(6, params);
            ps.executeUpdate();
        }
        return SQL.selectScalare(c, "SELECT MAX(item_id) FROM qm_reports");
    }

    /** Two calls answered by agent 1311 (wait 12 and 8 s, talk 48 and 72 s), one abandoned after 20 s; a report on them. */
    static synchronized void fixture() throws Exception {
        // A non-null report id means the log and the report already exist. Because the method is
        // synchronized, a second caller waits and then returns here instead of writing the events
        // twice.
        if (report != null) {
            return;
        }
        int qid = queue(Q, Q);
        // Waits come from the CONNECT events (12 and 8 s) and talk times from the COMPLETE events
        // (48 = 160 - 112, 72 = 280 - 208). The third call abandons 20 s after entering (320 -
        // 300).
        qlog(T0 + 100, "r13e1", Q, "NONE", "ENTERQUEUE", "", "5552001", "1");
        qlog(T0 + 112, "r13e1", Q, "Agent/1311", "CONNECT", "12", "x", "1");
        qlog(T0 + 160, "r13e1", Q, "Agent/1311", "COMPLETECALLER", "12", "48", "1");
        qlog(T0 + 200, "r13e2", Q, "NONE", "ENTERQUEUE", "", "5552002", "1");
        qlog(T0 + 208, "r13e2", Q, "Agent/1311", "CONNECT", "8", "x", "1");
        qlog(T0 + 280, "r13e2", Q, "Agent/1311", "COMPLETEAGENT", "8", "72", "1");
        qlog(T0 + 300, "r13e3", Q, "NONE", "ENTERQUEUE", "", "5552003", "1");
        qlog(T0 + 310, "r13e3", Q, "NONE", "CALLSTATUS", "cb");
        qlog(T0 + 320, "r13e3", Q, "NONE", "ABANDON", "1", "1", "20");
        // Gives status code cb the description that the lost-call popup export is expected to
        // show.
        sql("INSERT INTO call_status (status_code, status_descr) VALUES ('cb', 'Call back')");
        try (Connection c = QmRun.conn()) {
            // The report item carries its queue and a range from (T0 - 3600) * 1000 to (T0 + 3600)
            // * 1000 ms as newline-separated parameters. Its one page holds two items, each naming
            // the data object it shows.
            String rep = item(c, "0", "rep", "r13 export", "", "QUEUES=" + qid + "\nDATETYPE=DATETIME\nDATEFROM=" + (T0 - 3600) * 1000 + "\nDATETO=" + (T0 + 3600) * 1000);
            String page = item(c, rep, "scr", "Calls", "", "");
            item(c, page, "ite", "All", "OkDO.RiassAllCalls", "");
            item(c, page, "ite", "By queue", "OkDO.OverviewByQueue", "");
            report = rep;
        }
    }

    /** A session logged on as users do. */
    static QmRun session() throws Exception {
        fixture();
        QmRun r = QmRun.admin();
        assertEquals("$WEBAPP/qm_homepage_load.do", r.autentica("admin", "admin"));
        return r;
    }

    /** The older report run (caricaCoda, AnalisiCoda) over the last days up to now, on the queue. */
    static QmRun legacyRun() throws Exception {
        QmRun r = session();
        // Whole days elapsed since T0 plus two, so the "d" period always reaches back past T0. For
        // example, 10.5 days after T0 this gives 10 + 2 = 12.
        long days = (System.currentTimeMillis() / 1000 - T0) / 86400 + 2;
        assertEquals("$WEBAPP/qm_reports_load.do", r.param("TPF_XPAR1", "d" + days).param("CODA_queuesIn", Q).verb("qm_report_run"), r.error());
        LTable ok = r.ctx().getLt("CODA_ltOK"), ko = r.ctx().getLt("CODA_ltKO");
        // Reads OK columns 0, 3, 4 and 6 (call, wait, talk, agent in lower case) for both answered
        // calls, and KO column 5 (wait 20) for the abandoned one.
        assertEquals("r13e1 12 48 agent/1311;r13e2 8 72 agent/1311;r13e3 20;", ok.getS(0, 0) + " " + ok.getS(0, 3) + " " + ok.getS(0, 4) + " " + ok.getS(0, 6) + ";"
                + ok.getS(1, 0) + " " + ok.getS(1, 3) + " " + ok.getS(1, 4) + " " + ok.getS(1, 6) + ";" + ko.getS(0, 0) + " " + ko.getS(0, 5) + ";");
        return r;
    }

    /** The cells of the workbook's sheets, as shown, each followed by '|'. */
    static String cells(HSSFWorkbook wb) {
        // DataFormatter renders each cell as the sheet displays it, so ratios come out as text
        // such as 66.7%.
        DataFormatter f = new DataFormatter();
        StringBuilder sb = new StringBuilder();
        wb.forEach(s -> s.forEach(row -> row.forEach(c -> sb.append(f.formatCellValue(c)).append('|'))));
        return sb.toString();
    }

    /**
     * Three calls, two answered (2/3 = 66.7%) and one lost (1/3 = 33.3%).
     */
    static final String ANSWERED = "#clok_n_calls_answered_by_operators#|2|", BY_QUEUE = "q13exp|3|2|66.7%|1|33.3%|";

    @Test
    void exportToCsvXlsAndPdf() throws Exception {
        QmRun r = legacyRun();
        // area analysis as CSV: per caller, answered (count, talk, wait) and lost (count, wait, position)
        assertEquals("$WEBAPP/qm/results_stampaCsvAreaAnalysis.jsp", r.verb("qm_area_analysis_dyn"));
        // ";2;120;20;" is two answered calls, talk 48 + 72 = 120 and wait 12 + 8 = 20. ";1;20;1;"
        // is the one lost call, which waited 20 s at position 1.
        String area = r.page("/qm/results_stampaCsvAreaAnalysis.jsp");
        assertTrue(area.contains(";2;120;20;") && area.contains(";1;20;1;"), area);
        // TPF_XPAR1 names the table to export, and the CSV text lands in SYS_DIRECT_PRINT. Its
        // average call length is 120 / 2 = 60.0 s.
        r.param("TPF_XPAR1", "C.OkDO.RiassAllCalls.1").verb("qm_export_table");
        assertEquals("text/csv C.OkDO.RiassAllCalls.1.csv", r.ctx().getS("SYS_MIME_TYPE") + " " + r.ctx().getS("SYS_DIRECT_PRINT_FILENAME"));
        // Carriage returns are dropped so the check holds whichever line ending the export writes.
        assertTrue(r.ctx().getS("SYS_DIRECT_PRINT").replace("\r", "").contains("\"#clok_n_calls_answered_by_operators#\";\"2\"\n\"#clok_average_call_length#\";\"60.0 s.\""));

        // Exports the whole report by id, and the workbook bytes come back in
        // REPORTS_EXPORT_results.
        assertEquals("$WEBAPP/qm/export_download.jsp", r.param("REPORTS_EXPORT_type", "XLS").param("REPORTS_EXPORT_reportId", report).verb("qm_export_report"));
        try (HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream((byte[]) r.ctx().get("REPORTS_EXPORT_results")))) {
            assertTrue(cells(wb).contains(ANSWERED) && cells(wb).contains(BY_QUEUE), cells(wb));
        }
        r.param("REPORTS_EXPORT_type", "PDF").param("REPORTS_EXPORT_reportId", report).verb("qm_export_report");
        byte[] pdf = (byte[]) r.ctx().get("REPORTS_EXPORT_results");
        // A PDF must begin with the five bytes %PDF-, read here one character per byte.
        assertTrue(new String(pdf, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-") && r.ctx().getS("REPORTS_EXPORT_resultsName").endsWith(".pdf"));
        assertTrue(pdfText(pdf).contains(ANSWERED) && pdfText(pdf).contains(BY_QUEUE), pdfText(pdf));
    }

    /** The lost-call popup of a run, exported as CSV. */
    static String lostCalls(QmRun r) throws Exception {
        // The XC operation on the popupKO table writes the lost calls as CSV text into
        // SYS_DIRECT_PRINT.
        r.param("AFP_clp", "popupKO").param("AFP_rcp", "").param("AFP_op", "XC").verb("qm_filtered_popup");
        return r.ctx().getS("SYS_DIRECT_PRINT");
    }

    @Test
    void lostCallsPopup() throws Exception {
        // Two separate sessions. Session a changes its columns before b exports, so b's default
        // header shows that the change did not reach the other session.
        QmRun a = legacyRun(), b = legacyRun();
        // one user shows the caller column alone; another still has the default columns, the call's status among them
        a.param("AFP_clp", "popupKO").param("AFP_rcp", "").param("AFP_op", "C").param("AFP_cl", "KO_from").verb("qm_filtered_popup");
        assertTrue(lostCalls(a).startsWith("\"#cld_caller#\";\"#cld_nbsp#\""), lostCalls(a));
        String lost = lostCalls(b);
        assertTrue(lost.startsWith("\"#cld_date#\";\"#cld_agent#\";\"#cld_caller#\"") && lost.contains("\"Call back\""), lost);
    }

    /** An external source is sent the run's search, a time zone west of UTC included. */
    @Test
    void externalSourceIsSentANegativeTimeZoneOffset() throws Exception {
        QmRun r = legacyRun();
        // Set after the run, so SearchQuery.build reads the offset straight from the context and
        // must pass it unchanged as tzOffset.
        r.ctx().putS("CODA_offset_orario", "-5");
        assertEquals("-5", SearchQuery.build(r.ctx()).toParams().get("tzOffset"));
    }

    /** The strings drawn on the pages of a PDF (deflated content streams, hex-encoded text). */
    static String pdfText(byte[] pdf) throws Exception {
        // ISO-8859-1 maps each byte to one char, so offsets found in raw are also byte offsets
        // into pdf.
        String raw = new String(pdf, StandardCharsets.ISO_8859_1);
        StringBuilder sb = new StringBuilder();
        Matcher m = Pattern.compile(">>\\s*stream\r?\n").matcher(raw);
        while (m.find()) {
            // Inflates the bytes between each stream keyword and the next endstream. A stream that
            // is not deflate data throws and is skipped.
            try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(pdf, m.end(), raw.indexOf("endstream", m.end()) - m.end()))) {
                // Matches only TJ arrays holding one upper-case hex string. Each decoded string is
                // followed by '|', the same separator cells uses, so the same constants match both
                // formats.
                Matcher t = Pattern.compile("\\[<([0-9A-F]*)>\\] TJ").matcher(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
                while (t.find()) {
                    sb.append(new String(HexFormat.of().parseHex(t.group(1)), StandardCharsets.ISO_8859_1)).append('|');
                }
            } catch (IOException e) {
                // not a content stream
            }
        }
        return sb.toString();
    }

    @Test
    void scheduledExportByMail() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port, which is released again so GreenMail can
        // listen on it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        GreenMail gm = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        gm.start();
        // The SMTP host, port and sender hold for the try block, since the object props returns is
        // closed at its end.
        try (var p = props("default.smtphost", "127.0.0.1", "default.smtpport", "" + port, "default.smtpfrom", "qm@example.com")) {
            fixture();
            QmRun r = QmRun.anonymous(); // as the cron job calls it: a new session, logged on by the verb with a one-time password
            // A job that mails the fixture report as XLS to two addresses separated by '|'.
            int id = insert("INSERT INTO export_reports (name, period, queue_id, report_id, email_list, export_type, orientation, security_key, sys_dt_creazione, sys_user_creazione, sys_dt_modifica, sys_user_modifica, sys_optilock) VALUES ('r13 job', '', 0, " + report + ", 'boss@example.com|team@example.com', 'XLS', 'PORTRAIT', '', NOW(), 1, NOW(), 1, 1)");
            // The anonymous session is logged on by the verb itself with a fresh one-time secret
            // for admin.
            assertEquals("$WEBAPP/qm_cfg2_reports_export_list.do", r.param("username", "admin").param("password", SecretOTP.getInstance().getNewSecret("admin")).param("exportId", "" + id).verb("qm_export_stats_run2"));
            // Waits up to 5000 ms for two deliveries, one per address. The first message lists
            // both recipients.
            assertTrue(gm.waitForIncomingEmail(5000, 2));
            jakarta.mail.internet.MimeMessage m = gm.getReceivedMessages()[0];
            assertEquals("[boss@example.com, team@example.com] true", Arrays.toString(m.getAllRecipients()) + " " + m.getSubject().endsWith(": r13 job"));
            // Re-parses the raw message as multipart. Part 0 is the body and part 1 the attached
            // workbook.
            jakarta.mail.BodyPart att = new MimeMultipart(new ByteArrayDataSource(m.getRawInputStream(), m.getContentType())).getBodyPart(1);
            assertEquals("Report.xls", att.getFileName());
            try (HSSFWorkbook wb = new HSSFWorkbook(att.getInputStream())) {
                assertTrue(cells(wb).contains(ANSWERED) && cells(wb).contains(BY_QUEUE), cells(wb));
            }
        } finally {
            // Stopped in finally so the SMTP port is freed even when an assertion fails.
            gm.stop();
        }
    }
}
