/*
 * Drives the dbtest diagnostic verbs and pages as an admin, with each test seeding its own data.
 * That data is queue_log rows in a partition named with the process id, a property set through
 * props(), a PBX object on a free port, or a GreenMail SMTP server. Each verb is checked for its
 * forward target and the context values it publishes, and most pages are then rendered so their
 * HTML can be checked. Both servers are stopped in finally blocks, and properties are set inside
 * try-with-resources scopes.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTable;

import java.sql.Connection;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

import pbx.PbxStandIn;

/**
 * The dbtest diagnostic pages: queue_log inspector and table sizes, configuration and theme,
 * PBX manager tester and action queue, SMTP tester.
 */
class DiagnosticsTest {

    @Test
    void inspectorShowsPartitionsAndSearchesOneAndTableSizesAreListed() throws Exception {
        // Rows are stamped with the current time so they fall inside the one-day period used
        // below.
        String part = "insp" + ProcessHandle.current().pid(), now = String.valueOf(System.currentTimeMillis() / 1000);
        for (String[] v : new String[][]{{"1001.7", "q1", "ENTERQUEUE"}, {"1001.7", "q1", "CONNECT"}, {"NONE", "NONE", "PAUSEALL"}}) {
            sql("INSERT INTO queue_log (`partition`, time_id, call_id, queue, agent, verb) VALUES ("
                    + SQL.qq(part) + "," + now + "," + SQL.qq(v[0]) + "," + SQL.qq(v[1]) + ",'Agent/1'," + SQL.qq(v[2]) + ")");
        }
        QmRun r = QmRun.admin();
        assertEquals("$WEBAPP/dbtest/dbtest_inspector.jsp", r.verb("dbtest_inspector"));
        // The inspector's general table lists partitions and must include the new one.
        assertTrue(r.ctx().getLt("DBTEST_lt_qry_general").getColumnS(0).contains(part));
        assertTrue(r.page("/dbtest/dbtest_inspector.jsp").contains("dbtest_inspector_data.do"));

        // Mode S with an empty query and a one-day period: call rows show in DBTEST_qry_A, and the
        // row whose call id is NONE shows in DBTEST_qry_B.
        r.param("DBTEST_qry_part", part).param("DBTEST_qry_mode", "S").param("DBTEST_qry_query", "").param("DBTEST_qry_period_days", "1");
        assertEquals("$WEBAPP/dbtest/dbtest_inspector_data.jsp", r.verb("dbtest_inspector_data"));
        assertTrue(r.ctx().getS("DBTEST_qry_A").contains("1001.7") && r.ctx().getS("DBTEST_qry_B").contains("PAUSEALL"));
        assertTrue(r.ctx().getS("DBTEST_qry_general").contains(part) && r.ctx().getS("DBTEST_qry_img").length() > 0);

        // a search in one table: only the matching rows
        r.param("DBTEST_qry_part", part).param("DBTEST_qry_mode", "L").param("DBTEST_qry_query", "connect");
        r.verb("dbtest_inspector_data");
        assertTrue(r.ctx().getS("DBTEST_qry_A").contains("CONNECT") && !r.ctx().getS("DBTEST_qry_A").contains("ENTERQUEUE"));

        assertEquals("$WEBAPP/dbtest/dbtest_table_size.jsp", r.verb("dbtest_table_size"));
        assertTrue(r.ctx().getLt("DBTEST_db_tables").getColumnS(0).contains("queue_log"));
        assertTrue(r.page("/dbtest/dbtest_table_size.jsp").contains("queue_log"));
        assertEquals("$WEBAPP/dbtest/dbtest_innodb_transaction_viewer.jsp", r.verb("dbtest_innodb_transaction_viewer"));
        assertTrue(r.page("/dbtest/dbtest_innodb_transaction_viewer.jsp").contains("dbtest_innodb_transaction_viewer.do?TBL"));
        // TBL asks the viewer for its table fragment, which lists the current InnoDB transactions.
        r.param("TPF_XPAR1", "TBL");
        assertEquals("$WEBAPP/dbtest/dbtest_innodb_transaction_viewer_tbl.jsp", r.verb("dbtest_innodb_transaction_viewer"));
        assertTrue(r.ctx().getS("INNODB_tbl_current_transactions").contains("Trx Id"), r.ctx().getS("INNODB_tbl_current_transactions"));
    }

    @Test
    void inspectorChartCountsRowsInTimeOrder() throws Exception {
        String part = "chart" + ProcessHandle.current().pid();
        long now = System.currentTimeMillis() / 1000;
        // Two rows 1500 s (25 minutes) before now and one at now, so the chart should show two
        // non-empty buckets with empty ones around them.
        for (long t : new long[]{now - 1500, now - 1500, now}) {
            sql("INSERT INTO queue_log (`partition`, time_id, call_id, queue, agent, verb) VALUES (" + SQL.qq(part) + "," + t + ",'c','q','NONE','X')");
        }
        QmRun r = QmRun.admin();
        r.param("DBTEST_qry_part", part).param("DBTEST_qry_mode", "S").param("DBTEST_qry_query", "").param("DBTEST_qry_period_days", "1");
        r.verb("dbtest_inspector_data");
        // Collects the second number of each "[ t, n]" pair in DBTEST_qry_img, the count per time
        // bucket, joined with spaces.
        String series = java.util.regex.Pattern.compile("\\[ \\d+, (\\d+)\\]").matcher(r.ctx().getS("DBTEST_qry_img")).results()
                .map(m -> m.group(1)).collect(java.util.stream.Collectors.joining(" "));
        // A match is e.g. "0 0 2 0 0 1": empty buckets first, then the older pair, at least one
        // empty bucket, and the newest row in the last bucket.
        assertTrue(series.matches("(0 )+2 (0 )+1"), series);
    }

    @Test
    void viewConfigurationHidesSecretsAndThemePageRenders() throws Exception {
        try (var p = props("sso.google.clientSecret", "verysecret1")) {
            QmRun r = QmRun.admin();
            // The request URL feeds DBTEST_http, which must show the webapp base derived from it.
            r.request().setRequestURL("http://127.0.0.1:8080/queuemetrics/dbtest_viewconfig.do");
            assertEquals("$WEBAPP/dbtest/dbtest_viewconfig.jsp", r.verb("dbtest_viewconfig"));
            LTable cfg = r.ctx().getLt("DBTEST_configProps");
            int row = cfg.find(0, "sso.google.clientSecret");
            // The secret key is listed, but its value is not shown.
            assertTrue(row >= 0 && !cfg.getS(row, 1).contains("verysecret1"), cfg.dump("c"));
            assertTrue(r.ctx().getLt("DBTEST_sysJava").getColumnS(0).contains("java.version"));
            assertTrue(r.ctx().getLt("DBTEST_http").dump("h").contains("http://127.0.0.1:8080/queuemetrics"));
            String html = r.page("/dbtest/dbtest_viewconfig.jsp");
            assertTrue(html.contains("java.version") && !html.contains("verysecret1"));
            assertTrue(r.page("/dbtest/THEME/index.jsp").contains("</html>"));
            // presentialist names the download, and the answer is JSON text in SYS_DIRECT_PRINT.
            r.param("TPF_XPAR1", "presentialist");
            r.verb("dbtest_download_presentialist");
            assertTrue(r.ctx().getS("SYS_DIRECT_PRINT").startsWith("{"), r.ctx().getS("SYS_DIRECT_PRINT"));

            // the diagnostic pages can be turned off
            try (var gate = props("default.viewTechInfo", "false")) {
                for (String v : new String[]{"dbtest_viewconfig", "dbtest_download_presentialist"}) {
                    r.param("TPF_XPAR1", "presentialist");
                    r.verb(v);
                    assertTrue(r.error().contains("viewTechInfo is not enabled"), v);
                }
            }
        }
    }

    @Test
    void managerTesterListsServersTalksToTheManagerAndShowsTheActionQueue() throws Exception {
        // start(0) takes a free port, read back with pbx.port(); the PBX has queue 300 with
        // Agent/101 and one waiting caller.
        PbxStandIn pbx = new PbxStandIn("mgr", "pwd1").start(0);
        pbx.queue("300").member("300", "Agent/101", false).caller("300", "SIP/trunk-00000001", "5551234", "1700000000.1");
        // callfile.dir names a manager server, and the chooser must list it first with a select
        // link.
        try (var p = props("callfile.dir", "tcp:mgr:pwd1@127.0.0.1:" + pbx.port())) {
            QmRun r = QmRun.admin();
            assertEquals("$WEBAPP/dbtest/dbtest_ami_choose.jsp", r.verb("dbtest_ami_choose"));
            LTable ch = r.ctx().getLt("DBTEST_ami_chooser");
            assertEquals("callfile.dir", ch.getS(0, 0));
            assertTrue(ch.getS(0, 2).contains("javascript:select("), ch.dump("x"));
            assertTrue(r.page("/dbtest/dbtest_ami_choose.jsp").contains("callfile.dir"));

            // The same login runs with the right and a wrong password: only the right one reports
            // OK and lists queue 300, and the password never appears in the results.
            for (String pwd : new String[]{"pwd1", "wrong"}) {
                r.param("DBTEST_ami_login", "mgr").param("DBTEST_ami_pass", pwd).param("DBTEST_ami_srv", "127.0.0.1")
                        .param("DBTEST_ami_port", String.valueOf(pbx.port()));
                assertEquals("$WEBAPP/dbtest/dbtest_ami_run.jsp", r.verb("dbtest_ami_run"));
                String res = r.ctx().getLt("DBTEST_ami_results").dump("r");
                assertEquals(pwd.equals("pwd1"), res.contains("Asterisk dialog was OK"), res);
                assertEquals(pwd.equals("wrong"), res.contains("AMI query failed"), res);
                assertTrue(!res.contains(pwd), res);
                assertEquals(pwd.equals("pwd1"), r.ctx().getLt("DBTEST_ami_queues").dump("q").contains("300"));
            }
            // One of the runs above must have sent an Originate to Local/10@queuemetrics.
            assertTrue(pbx.actions().stream().anyMatch(a -> "Originate".equalsIgnoreCase(a.get("Action"))
                    && "Local/10@queuemetrics".equals(a.get("Channel"))), pbx.actions().toString());
            r.page("/dbtest/dbtest_ami_run.jsp");
            // mgr.jsp gets the server string, a channel and the variable to read, and must show
            // the agent and the value 300.
            r.param("server", "tcp:mgr:pwd1@127.0.0.1:" + pbx.port()).param("chan", "SIP/trunk-00000001").param("var", "QueueName");
            String mgr = r.page("/dbtest/mgr.jsp");
            assertTrue(mgr.contains("Agent/101") && mgr.contains("value: '<b>300</b>'"), mgr);

            // A refused action for server diagsrv, so the action-queue recap has a row for it.
            sql("INSERT INTO fb_actions (serverid, operation, extension, agent, queue, params, opt_params, status, result, "
                    + "sys_dt_creazione, sys_user_creazione, dt_sent, dt_processed) VALUES ('diagsrv', 'pause', '101', 'agent/101', '', '', '', "
                    + "'ko', 'refused', NOW(), 1, NOW(), NOW())");
            assertEquals("$WEBAPP/dbtest/dbtest_ami_queue.jsp", r.verb("dbtest_ami_queue"));
            assertTrue(r.ctx().getLt("DBTEST_ami_queue_recap").getColumnS(0).contains("diagsrv"));
            assertTrue(r.page("/dbtest/dbtest_ami_queue.jsp").contains("diagsrv"));
        } finally {
            pbx.stop();
        }
    }

    @Test
    void ramCachePageShowsTheCachesAndCleansThem() throws Exception {
        try (Connection c = QmRun.conn()) {
            // One cached query makes the SQL cache non-empty before the page is read.
            SqlCache.selectLt_2m(c, "SELECT 'ramcache'");
        }
        QmRun r = QmRun.admin();
        assertEquals("$WEBAPP/dbtest/dbtest_cache.jsp", r.verb("dbtest_cache"));
        assertTrue(!r.ctx().getS("DBTEST_cache_sql").contains("Size: 0"), r.ctx().getS("DBTEST_cache_sql"));
        // cleanup empties the cache, so the summary then reports Size: 0.
        r.param("TPF_XPAR1", "cleanup");
        r.verb("dbtest_cache");
        assertTrue(r.ctx().getS("DBTEST_cache_sql").contains("Size: 0"), r.ctx().getS("DBTEST_cache_sql"));
    }

    @Test
    void smtpTesterStartsFromTheConfiguredEncryption() throws Exception {
        // With SSL configured, the tester starts with SSL/TLS selected and echoes the setting in
        // its config text.
        try (var p = props("default.smtpssl", "true")) {
            QmRun r = QmRun.admin();
            r.param("TPF_XPAR1", "N");
            r.verb("dbtest_smtp");
            assertTrue(r.ctx().getS("DBTEST_smtptest_cfg").contains("default.smtpssl=true"), r.ctx().getS("DBTEST_smtptest_cfg"));
            assertTrue(r.page("/dbtest/dbtest_smtp.jsp").contains("VALUE=\"ENCRYPTION_SSLTLS\"  SELECTED"));
        }
    }

    @Test
    void smtpTesterSendsATestMailWithTheEditedSettings() throws Exception {
        // GreenMail runs on a free port, with a login the tester must use.
        GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mail.setUser("qm@example.com", "qmsmtp", "smtpsecret");
        mail.start();
        try {
            QmRun r = QmRun.admin();
            r.param("TPF_XPAR1", "N");
            // The first call only shows the form and sends nothing.
            assertEquals("$WEBAPP/dbtest/dbtest_smtp.jsp", r.verb("dbtest_smtp"));
            assertEquals(0, mail.getReceivedMessages().length);
            assertTrue(r.page("/dbtest/dbtest_smtp.jsp").contains("DBTEST_smtp_host"));

            r.param("DBTEST_smtp_host", "127.0.0.1").param("DBTEST_smtp_port", String.valueOf(mail.getSmtp().getPort()))
                    .param("DBTEST_smtp_from", "qm@example.com").param("DBTEST_smtp_sendto", "boss@example.com")
                    .param("DBTEST_smtp_user", "qmsmtp").param("DBTEST_smtp_pass", "smtpsecret");
            // The second call sends with the edited settings; an empty DBTEST_smtptest_err means
            // it did not fail.
            r.verb("dbtest_smtp");
            assertEquals("", r.ctx().getS("DBTEST_smtptest_err"));
            MimeMessage[] got = mail.getReceivedMessages();
            assertEquals(1, got.length);
            assertEquals("boss@example.com", got[0].getAllRecipients()[0].toString());
            String body = GreenMailUtil.getBody(got[0]);
            // The body lists the settings used, the host among them, but not the password.
            assertTrue(body.contains("default.smtphost=127.0.0.1") && !body.contains("smtpsecret"), body);
        } finally {
            mail.stop();
        }
    }
}
