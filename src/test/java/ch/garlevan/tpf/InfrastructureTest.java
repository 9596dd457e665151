/*
 * Checks the message-passing layer that background tasks run on and the database creator's
 * UpdateSuite and JdbcUri. The first test registers the test thread as a parent, starts a BaseTask
 * under it, waits for the start notice, sends it a message, stops it through QmTracker and sees a
 * later message come back undeliverable. The second runs a three-step suite whose middle step
 * fails and reads the state of each step in its HTML report. The third writes a JDBC URI into
 * webapp files, reads it back, and checks how host, user and a password holding & and = are
 * encoded and still log in.
 */
package ch.garlevan.tpf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.garlevan.app.queuemetrics.backend.QmTracker;
import ch.garlevan.app.queuemetrics.backend.sbread.BaseTask;
import ch.garlevan.app.queuemetrics.backend.sbread.MsgAlarmRings;
import ch.garlevan.app.queuemetrics.cli.CmdRun;
import ch.garlevan.tpf.dbcreator.JdbcUri;
import ch.garlevan.tpf.dbcreator.UpdateSuite;
import ch.garlevan.tpf.slicedbread.MessagingConsole;
import ch.garlevan.tpf.slicedbread.SbTools;
import ch.garlevan.tpf.slicedbread.containers.PID;
import ch.garlevan.tpf.slicedbread.messages.Msg;
import ch.garlevan.tpf.slicedbread.messages.common.MsgProcessStarted;
import ch.garlevan.tpf.slicedbread.messages.error.MsgErrUndeliverable;
import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.app.queuemetrics.jdbcTester.createDb.CreateDatabase;
import it.garlevan.app.queuemetrics.jdbcTester.createDb.CreateLocalUser;
import it.garlevan.app.queuemetrics.jdbcTester.createDb.UploadDatabase;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.transaction.DummyObjects.CR_FakeContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The process messaging the background tasks run on, and the database creator's steps and URIs.
 */
class InfrastructureTest {

    @Test
    void aTaskStartsReceivesStopsAndIsReportedEnded() throws Exception {
        MessagingConsole mc = MessagingConsole.getConsole();
        // The random id keeps the descriptions of both processes distinct from any others
        // registered with the console.
        String id = UUID.randomUUID().toString();
        PID me = mc.registerExistingThread("TEST/parent-" + id);
        // onMsg is polled from the test thread below while the task adds to the list, hence a
        // concurrent list.
        List<Msg> got = new CopyOnWriteArrayList<>();
        BaseTask task = new BaseTask() {
            public Logger logger() { return LoggerFactory.getLogger(InfrastructureTest.class); }
            public void setup() { }
            public void onMsg(Msg m) { got.add(m); }
            public void shutdown() { }
        };
        // The task is registered with the test thread as its parent, which is then sent a
        // MsgProcessStarted that must arrive within 2000 ms.
        PID pid = mc.register(me, "TEST/task-" + id, task);
        assertInstanceOf(MsgProcessStarted.class, mc.receive(me, 2000));

        Msg hello = new MsgAlarmRings();
        // The message goes from the test thread to the task.
        hello.setRecipients(me, pid);
        mc.send(hello);
        // BlockUntil calls stopIfTrue until it holds or 2000 ms pass; sync returns whether the
        // condition was met.
        assertTrue(new SbTools.BlockUntil() {
            public boolean stopIfTrue() { return got.contains(hello); }
        }.sync(2000));

        // The task is stopped by its description with a 3000 ms limit, after which the console no
        // longer finds it.
        assertTrue(QmTracker.stopThread(me, pid.getDescr(), 3000));
        assertNull(mc.findByDescription(pid.getDescr()));

        Msg late = new MsgAlarmRings();
        late.setRecipients(me, pid);
        mc.send(late);
        // A message to the stopped task comes back to its sender as MsgErrUndeliverable wrapping
        // the very same object.
        assertSame(late, assertInstanceOf(MsgErrUndeliverable.class, mc.receive(me, 2000)).getOriginal());
    }

    @Test
    void updateSuiteStopsAtTheFailingStep() throws Exception {
        // nanoTime makes the database name unique for each run.
        String db = "qmt_suite_" + System.nanoTime();
        JdbcUri root = JdbcUri.build("127.0.0.1", "mysql", QmRun.DB_USER, QmRun.DB_PASSWORD);
        // Step 1 creates the database, step 2 loads a schema file that does not exist into it and
        // fails, and step 3 would create the same database again but must not run.
        UpdateSuite s = new UpdateSuite()
                .addStep(new CreateDatabase(db).setJdbc(root))
                .addStep(new UploadDatabase("/no/such/schema.sql")
                        .setJdbc(JdbcUri.build("127.0.0.1", db, QmRun.DB_USER, QmRun.DB_PASSWORD)))
                .addStep(new CreateDatabase(db).setJdbc(root));
        try {
            s.run();
            assertFalse(s.wentWell());
            // The report must show RUN_OK, then RUN_ERRORS in red naming schema.sql, then NOT_RUN
            // in gray, in that order.
            assertTrue(s.toHtml().matches("(?s).*>RUN_OK<.*color: red;\">RUN_ERRORS<.*schema\\.sql.*color: gray;\">NOT_RUN<.*"),
                    s.toHtml());
        } finally {
            // The database is dropped whatever the outcome; IF EXISTS covers a run where it was
            // never created.
            try (Connection c = root.getConnection()) {
                SQL.execSql(c, "DROP DATABASE IF EXISTS " + db);
            }
        }
    }

    @Test
    void jdbcUriIsBuiltAndReadBackFromTheWebappFiles() throws Exception {
        Path dir = Files.createTempDirectory("qm-uri");
        // createCustomTpfProperties writes under WEB-INF of the given base path.
        Files.createDirectories(dir.resolve("WEB-INF"));
        CmdRun run = new CmdRun();
        // The user holds a space and the address a port, both of which asParms must encode.
        run.jdbcUri = JdbcUri.build("127.0.0.1:3306", "qm_x", "qm user", "pw").sourceUri;
        run.createCustomTpfProperties(dir.toString());

        CR_FakeContext ctx = new CR_FakeContext();
        ctx.setWebappBasePath(dir.toString());
        // Reading goes through a fake context whose base path points at the temporary webapp.
        JdbcUri read = JdbcUri.buildFromSystemFiles(ctx);
        assertEquals(run.jdbcUri, read.sourceUri);
        // asParms is form-encoded: the colon becomes %3A and the space a plus sign.
        assertEquals("CDB_address=127.0.0.1%3A3306&CDB_qmDb=qm_x&CDB_qmUser=qm+user&CDB_qmPass=pw", read.asParms());

        ctx.setWebappBasePath(QmRun.WEBAPP);
        // The webapp's own files yield an empty source URI.
        assertEquals("", JdbcUri.buildFromSystemFiles(ctx).sourceUri);
        QmRun.db();
        // The database DATABASE() reports shows that the built URI connects to the database it
        // names.
        try (Connection c = JdbcUri.build("127.0.0.1", QmRun.DB, QmRun.DB_USER, QmRun.DB_PASSWORD).getConnection()) {
            assertEquals(QmRun.DB, SQL.selectLt(c, "SELECT DATABASE()").getS(0, 0));
        }

        // a password holding the URI's separator logs in, and goes to the creation page whole
        String amp = "qmamp" + ProcessHandle.current().pid();
        JdbcUri root = JdbcUri.build("127.0.0.1", "mysql", QmRun.DB_USER, QmRun.DB_PASSWORD);
        try {
            // The password carries & and =, the separators of the parameter string.
            UpdateSuite s = new UpdateSuite().addStep(new CreateLocalUser(QmRun.DB, amp, "p&w=1").setJdbc(root));
            s.run();
            assertTrue(s.wentWell(), s.toHtml());
            JdbcUri built = JdbcUri.build("127.0.0.1", QmRun.DB, amp, "p&w=1");
            // Logging in with it shows the password reaches the server whole.
            try (Connection c = built.getConnection()) {
                assertTrue(SQL.selectLt(c, "SELECT USER()").getS(0, 0).startsWith(amp + "@"));
            }
            // In the parameters & becomes %26 and = becomes %3D, so the password stays a single
            // value.
            assertTrue(built.asParms().endsWith("&CDB_qmUser=" + amp + "&CDB_qmPass=p%26w%3D1"), built.asParms());
        } finally {
            try (Connection c = root.getConnection()) {
                // The user is dropped for each host name; IF EXISTS skips hosts with no such
                // account.
                for (String h : new String[] {"localhost", "localhost.localdomain", "127.0.0.1"}) {
                    SQL.execSql(c, "DROP USER IF EXISTS '" + amp + "'@'" + h + "'");
                }
            }
        }
    }
}
