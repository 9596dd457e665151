/*
 * Exercises the background components against the test database: the LLMv2 and QmTracker start-up
 * listeners, CronJobThread, the AMO processing of RealtimeThread, and QmErrorTracker. appOverHttp
 * starts a loopback HttpServer that stands in for the web application the cron thread calls; it
 * records each verb in a shared list and runs the two accepted maintenance verbs through QmRun.
 * webapp builds a temporary webapp folder whose tpf.properties holds the test JDBC URL. Threads
 * are looked up by description on the shared MessagingConsole, and waitFor polls for a condition
 * until a deadline.
 */
package ch.garlevan.app.queuemetrics.backend;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.garlevan.app.queuemetrics.backend.sbread.MsgAlarmRings;
import ch.garlevan.app.queuemetrics.backend.threads.CronJobThread;
import ch.garlevan.app.queuemetrics.backend.threads.RealtimeThread;
import ch.garlevan.tpf.slicedbread.MessagingConsole;
import ch.garlevan.tpf.slicedbread.containers.PID;
import ch.garlevan.tpf.slicedbread.messages.common.MsgPleaseStop;

import com.sun.net.httpserver.HttpServer;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.DummyObjects.CR_FakeContext;
import it.garlevan.tpf.transaction.cs.LLMv2;
import it.garlevan.tpf.transaction.cs.pub.SysProps;
import it.garlevan.tpf.transaction.thread.ErrorTrackerThread;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.servlet.ServletContextEvent;

import org.junit.jupiter.api.Test;

/**
 * The background side: start-up listeners and watchdog, cron job runner, AMO recycler, error reporting.
 */
class BackendTest {

    static final MessagingConsole MC = MessagingConsole.getConsole();

    /**
     * Polls every 50 ms until cond holds or ms milliseconds pass, then asserts cond once more, so
     * a timeout fails the test; with ms = 5000 that is about 100 polls.
     */
    static void waitFor(BooleanSupplier cond, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !cond.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertTrue(cond.getAsBoolean());
    }

    /** A webapp folder as `run` prepares it (its tpf.properties names the test database). */
    static CR_FakeContext webapp() throws Exception {
        // A new temporary folder on each call, so tests do not share webapp files.
        Path web = Files.createTempDirectory("qmweb");
        Files.createDirectories(web.resolve("WEB-INF"));
        Files.writeString(web.resolve("WEB-INF/tpf.properties"), "JDBC_URL=" + QmRun.db() + "\n");
        CR_FakeContext app = new CR_FakeContext();
        app.setWebappBasePath(web.toString());
        return app;
    }

    /**
     * The web application as the cron thread reaches it over HTTP: the keep-alive answers, and the
     * maintenance verbs run as the controller runs them; a failing verb answers with the error page.
     */
    static HttpServer appOverHttp(List<String> calls) throws Exception {
        // Port 0 on the loopback address lets the system pick a free port; the tests read it back
        // through getAddress().getPort() to build cronjobs.localwebapp.
        HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        h.createContext("/", x -> {
            // Strips the leading slash and a trailing ".do": "/qm_sys_optimize.do" becomes
            // "qm_sys_optimize".
            String verb = x.getRequestURI().getPath().replaceAll("^/|\\.do$", ""), body = "ok";
            // Every request is recorded before anything can fail, so refused and failing verbs are
            // also in calls.
            calls.add(verb);
            if (!verb.equals("qm_keepalive")) {
                try {
                    QmRun r = QmRun.admin();
                    // A part without '=' becomes TPF_XPAR1, for example "?7" sets TPF_XPAR1 to 7;
                    // the split limit of 2 keeps "a=b=c" as name a with value "b=c". A request
                    // with no query gives the text "null", which then becomes TPF_XPAR1.
                    for (String kv : String.valueOf(x.getRequestURI().getRawQuery()).split("&")) {
                        String[] p = kv.split("=", 2);
                        r.param(p.length == 1 ? "TPF_XPAR1" : p[0], URLDecoder.decode(p[p.length - 1], StandardCharsets.UTF_8));
                    }
                    // Any other verb throws and answers with the same error text as a failing
                    // verb.
                    if (!verb.matches("qm_sys_optimize|dbtest_cache")) throw new IllegalArgumentException(verb);
                    r.verb(verb);
                    // The status stays 200 in every case, so success or failure shows only in the
                    // body: "done " followed by SYS_DIRECT_PRINT, or "A problem occurred" when
                    // r.error() is not empty.
                    body = r.error().isEmpty() ? "done " + r.ctx().getS("SYS_DIRECT_PRINT") : "A problem occurred";
                } catch (Exception e) {
                    body = "A problem occurred";
                }
            }
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        h.start();
        return h;
    }

    @Test
    void listenersStartWithoutALicenceAndTheWatchdogStartsAndStopsItsThreads() throws Exception {
        // A CopyOnWriteArrayList because the server's handler adds to it while the test thread
        // reads it.
        List<String> calls = new CopyOnWriteArrayList<>();
        HttpServer h = appOverHttp(calls);
        CR_FakeContext app = webapp();
        app.setAttribute("JDBC_URL", QmRun.db());
        try (var p = props("cronjobs.localwebapp", "http://127.0.0.1:" + h.getAddress().getPort())) {
            new LLMv2().contextInitialized(new ServletContextEvent(app));
            assertEquals(QmRun.db(), SysProps.getInstance().getTpfInfo().jdbcUri);
            // With no licence the start-up is expected to go on unverified, with an empty licence
            // list, and a later refreshLix keeps it unverified.
            assertFalse(SysProps.getInstance().isVerified());
            assertTrue(SysProps.getInstance().getLicenses().isEmpty());
            new LLMv2().refreshLix();
            assertFalse(SysProps.getInstance().isVerified());

            QmTracker tracker = new QmTracker();
            tracker.contextInitialized(new ServletContextEvent(app));
            waitFor(() -> MC.findByDescription(Task.CRONJOBS) != null && MC.findByDescription(Task.REALTIME) != null, 5000);
            waitFor(() -> calls.contains("qm_keepalive"), 10000);
            // the realtime thread sleeps 10 s in its start-up before it reads its stop request: not waited for here
            tracker.contextDestroyed(new ServletContextEvent(app));
            // Only the watchdog and cron threads are awaited after contextDestroyed.
            waitFor(() -> MC.findByDescription(Task.WATCHDOG) == null && MC.findByDescription(Task.CRONJOBS) == null, 5000);
        } finally {
            // In finally, so the server is stopped even when an assertion fails.
            h.stop(0);
        }
    }

    @Test
    void cronThreadRunsDueJobsThroughTheAppAndRecordsThem() throws Throwable {
        List<String> calls = new CopyOnWriteArrayList<>();
        HttpServer h = appOverHttp(calls);
        // Each row is a recurring, enabled job with hour '000001'; description 'BackendTest' marks
        // the rows for cleanup.
        String ins = "INSERT INTO cron_jobs (job_type, job_id, description, is_recurring, hour, dow, dom, is_enabled, as_user) VALUES ";
        int ok = insert(ins + "('MAINT', 6, 'BackendTest', 1, '000001', '', '', 1, 1)");
        int cache = insert(ins + "('MAINT', 1, 'BackendTest', 1, '000001', '', '', 1, 1)");
        // Same job id as the ok row but as_user 999999; the expected "OK OK ERR" shows that only
        // this row ends in error.
        int err = insert(ins + "('MAINT', 6, 'BackendTest', 1, '000001', '', '', 1, 999999)");
        try (var p = props("cronjobs.localwebapp", "http://127.0.0.1:" + h.getAddress().getPort())) {
            CronJobThread t = new CronJobThread();
            t.setApplication(webapp());
            t.setup();
            // The assertions that follow do not wait, so they rely on the due jobs having been
            // called and recorded by the time onMsg returns.
            t.onMsg(new MsgAlarmRings());
            assertTrue(calls.contains("qm_sys_optimize") && calls.contains("dbtest_cache"), calls.toString());
            String q = "SELECT last_run_state FROM cron_jobs WHERE is_running = 0 AND last_run_end IS NOT NULL AND cron_id = ";
            // States are read in the order ok, cache, err, and only for rows that are no longer
            // running and have an end time.
            assertEquals("OK OK ERR", one(q + ok) + " " + one(q + cache) + " " + one(q + err));
            // Exactly one syslog row is expected for the ok job, its text1 starting "#" plus the
            // cron id and " - ".
            assertEquals("1", one("SELECT COUNT(*) FROM arch_syslog WHERE text1 LIKE '#" + ok + " - %' AND text2 = 'OK'"));
        } finally {
            // Deletes the rows by description, so a failed run leaves no due jobs for the next
            // one.
            sql("DELETE FROM cron_jobs WHERE description = 'BackendTest'");
            h.stop(0);
        }
    }

    @Test
    void realtimeThreadRecyclesExpiredAmoNumbers() throws Exception {
        // The process id in the queue name keeps the rows of separate runs apart.
        String q = "amoq" + ProcessHandle.current().pid();
        int queue = insert("INSERT INTO code_possibili (nome_coda, composizione_coda, amo_enabled, amo_recall_max_attempts, "
                + "amo_recall_sec, amo_dlr_state) VALUES (" + SQL.qq(q) + ", " + SQL.qq(q) + ", 1, 3, 60, 'open')");
        int list = insert("INSERT INTO amo_lists (queue_id, list_name, state, dlr_numbers_added) VALUES (" + queue + ", 'l1', 'open', 3)");
        // Three numbers: one reserved and one dialed, both with a validity that ended in 2001, and
        // one reserved until 2099.
        for (String[] n : new String[][]{{"5550001", "reserved", "2001-01-01 00:00:00"}, {"5550002", "dialed", "2001-01-01 00:00:00"},
                {"5550003", "reserved", "2099-01-01 00:00:00"}}) {
            sql("INSERT INTO amo_numbers (amo_list_id, number, attributes, state, state_valid_through, previous_retries) VALUES ("
                    + list + ", " + SQL.qq(n[0]) + ", '', " + SQL.qq(n[1]) + ", " + SQL.qq(n[2]) + ", '')");
        }
        // A user with id "0" is passed as the acting user.
        LUser system = new LUser();
        system.setUserId("0");
        try (Connection c = QmRun.conn()) {
            // At least two numbers should be recycled; more are allowed because other AMO data in
            // the database may also be due.
            assertTrue(new RealtimeThread().processAMO(c, system) >= 2);
            String st = "SELECT CONCAT(state, '/', retry_no) FROM amo_numbers WHERE amo_list_id = " + list + " AND number = ";
            assertEquals("todo/0", SQL.selectScalare(c, st + "'5550001'"));
            assertEquals("todo/1", SQL.selectScalare(c, st + "'5550002'"));
            assertEquals("reserved/0", SQL.selectScalare(c, st + "'5550003'"));
            // A second pass over the same list is expected to change nothing and return 0.
            assertEquals(0, new RealtimeThread().processAmoList(c, system,
                    ch.garlevan.app.queuemetrics.qap.amo.AssistedManualOutboundManager.buildWithSyslog(system), list));
        }
    }

    /** The error tracker with the network call replaced: what it would send is kept. */
    static class CapturingTracker extends QmErrorTracker {
        final BlockingQueue<String> sent = new LinkedBlockingQueue<>();

        @Override
        protected void actuallyNotifyErrorToServer(ErrorTrackerThread.ErrorMessage err, String validError) {
            // What would be sent goes onto the queue; the test polls it with a timeout, so
            // delivery may come from another thread.
            sent.add(validError);
        }
    }

    @Test
    void errorTrackerHandsOnErrorsSkippingUserErrorsAndThinningRepeats() throws Exception {
        // Any error tracker thread already registered is stopped first, and its removal awaited,
        // so that the messages reach the capturing instance and not an earlier one.
        PID running = MC.findByDescription(ErrorTrackerThread.REGISTERED_THREAD_NAME);
        if (running != null) {
            MC.send(MsgPleaseStop.build(null, running));
            waitFor(() -> MC.findByDescription(ErrorTrackerThread.REGISTERED_THREAD_NAME) == null, 5000);
        }
        CapturingTracker tracker = new CapturingTracker();
        // The warm-up message must come through before the real checks, showing the capturing path
        // works.
        tracker.notify("warm-up");
        assertEquals("warm-up", tracker.sent.poll(5, TimeUnit.SECONDS));
        LContext ctx = new LContext();
        ctx.putS("SYS_LIC_user", "acme");
        try {
            // A UserException is expected never to be sent; the loop below checks that no message
            // holds its text.
            QmErrorTracker.notifyError(new UserException("wrong input"), ctx);
            // Four identical TechExceptions; the loop below counts how many get through before the
            // marker message.
            for (int i = 0; i < 4; i++) {
                QmErrorTracker.notifyError(new TechException("disk full 88"), "saving", ctx);
            }
            QmErrorTracker.notifyError("last one", ctx);
            int repeats = 0;
            // Reads until the "last one" marker; a poll that times out returns null and fails the
            // assertion in the body.
            for (String s; !"last one".equals(s = tracker.sent.poll(5, TimeUnit.SECONDS)); ) {
                assertTrue(s != null && s.contains("disk full 88") && !s.contains("wrong input"), s);
                repeats++;
            }
            assertEquals(3, repeats); // the 1st, 2nd and 4th of the same error
            // Nothing should follow the marker.
            assertNull(tracker.sent.poll());
        } finally {
            // In finally, to stop the tracker thread this test left running.
            MC.send(MsgPleaseStop.build(null, MC.findByDescription(ErrorTrackerThread.REGISTERED_THREAD_NAME)));
        }
    }
}
