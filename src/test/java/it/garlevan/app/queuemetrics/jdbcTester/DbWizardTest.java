/*
 * Exercises the database creation page and the dbtest setup wizard against a live MariaDB server,
 * using QmRun's root credentials. webappFor builds a temporary webapp folder whose tpf.properties
 * points at a given JDBC URI, so the wizard and DbTestChecker work on that database. The first
 * test creates a database and user, then walks the wizard from "needs updating" to "up to date";
 * the second checks how failures are reported. dropDbAndUser runs before and after so the database
 * and user do not stay in place.
 */
package it.garlevan.app.queuemetrics.jdbcTester;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.garlevan.tpf.dbcreator.JdbcUri;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.SQL;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

/**
 * The database creation page and the setup/upgrade wizard, run as the container runs them.
 */
class DbWizardTest {

    /**
     * The user is dropped once for each of these host forms, since such a user is identified by
     * name plus host.
     */
    static final String HOSTS[] = {"localhost", "localhost.localdomain", "127.0.0.1"};

    /** A webapp folder like the one `run` prepares: the real webapp, with a tpf.properties naming jdbcUri. */
    static Path webappFor(String jdbcUri) throws Exception {
        Path web = Files.createTempDirectory("qmweb"), inf = Files.createDirectory(web.resolve("WEB-INF"));
        // Every top-level entry except WEB-INF is linked in; WEB-INF is a real folder so
        // tpf.properties can be written there. listFiles returns null if QmRun.WEBAPP is missing,
        // and the loop then throws NullPointerException.
        for (File f : new File(QmRun.WEBAPP).listFiles()) {
            if (!f.getName().equals("WEB-INF")) Files.createSymbolicLink(web.resolve(f.getName()), f.toPath());
        }
        for (File f : new File(QmRun.WEBAPP, "WEB-INF").listFiles()) {
            Files.createSymbolicLink(inf.resolve(f.getName()), f.toPath());
        }
        Files.writeString(inf.resolve("tpf.properties"), "JDBC_URL=" + jdbcUri + "\n");
        return web;
    }

    private static void dropDbAndUser(String db, String user) throws Exception {
        try (Connection c = QmRun.conn()) {
            SQL.execSql(c, "DROP DATABASE IF EXISTS " + db);
            // trim drops any whitespace around the quoted parts so they join as user@host.
            for (String h : HOSTS) SQL.execSql(c, "DROP USER IF EXISTS " + SQL.qq(user).trim() + "@" + SQL.qq(h).trim());
        }
    }

    @Test
    void createDbPageInstallsTheBaseSchemaAndTheWizardUpgradesIt() throws Exception {
        String db = QmRun.DB + "_cdb", user = "qmcdb" + ProcessHandle.current().pid();
        // Dropped first as well, since db has a fixed name that a failed earlier run may have left
        // behind.
        dropDbAndUser(db, user);
        QmRun r = QmRun.admin();
        try {
            r.param("op", "run").param("CDB_address", "127.0.0.1").param("CDB_rootuser", QmRun.DB_USER)
                    .param("CDB_rootpass", QmRun.DB_PASSWORD).param("CDB_qmDb", db).param("CDB_qmUser", user).param("CDB_qmPass", "pw1");
            String html = r.page("/dbtest/create_db.jsp");
            assertTrue(html.contains("Database installed successfully"), html);

            // The wizard works on the database the webapp is configured with, through the new user.
            r.context().setWebappBasePath(webappFor(JdbcUri.build("127.0.0.1", db, user, "pw1").sourceUri).toString());
            r.param("TPF_XPAR1", "StepID_1");
            assertEquals("$WEBAPP/dbtest/dbtestWizard1.jsp", r.verb("dbtest_Wizard"));
            // Right after creation only the base schema exists, so step 1 reports KO and asks for
            // an update.
            assertEquals("KO", r.ctx().getS("DBTEST_OperationStatus"));
            assertTrue(r.page("/dbtest/dbtestWizard1.jsp").contains("Your database needs updating"));

            r.param("TPF_XPAR1", "StepID_3");
            assertEquals("$WEBAPP/dbtest/dbtestWizard3.jsp", r.verb("dbtest_Wizard"));
            assertEquals("OK", r.ctx().getS("DBTEST_OperationStatus"));
            assertTrue(r.page("/dbtest/dbtestWizard3.jsp").contains("finished successfully"));

            // Steps 5 and 7 both land on wizard page 4 with a non-empty result table.
            for (String step : new String[]{"5", "7"}) {
                r.param("TPF_XPAR1", "StepID_" + step);
                assertEquals("$WEBAPP/dbtest/dbtestWizard4.jsp", r.verb("dbtest_Wizard"));
                assertEquals("OK", r.ctx().getS("DBTEST_OperationStatus"), step);
                assertTrue(r.ctx().getLt("DBTEST_OperationResult").numRows() > 0, step);
            }
            r.page("/dbtest/dbtestWizard4.jsp");
            r.param("TPF_XPAR1", "StepID_8");
            assertEquals("$WEBAPP/dbtest/dbtestWizard6.jsp", r.verb("dbtest_Wizard"));

            // Back at step 1 after the upgrade, the check now passes.
            r.param("TPF_XPAR1", "StepID_1");
            r.verb("dbtest_Wizard");
            assertEquals("OK", r.ctx().getS("DBTEST_OperationStatus"));
            assertTrue(r.page("/dbtest/dbtestWizard1.jsp").contains("Your database is up to date"));
        } finally {
            dropDbAndUser(db, user);
        }
    }

    @Test
    void createDbPageStopsAtTheFirstFailingStepAndInvalidDbPageNamesTheUri() throws Exception {
        QmRun r = QmRun.admin();
        r.param("op", "run").param("CDB_address", "127.0.0.1").param("CDB_rootuser", QmRun.DB_USER)
                .param("CDB_rootpass", "wrong").param("CDB_qmDb", QmRun.DB + "_never");
        String html = r.page("/dbtest/create_db.jsp");
        assertTrue(!html.contains("Database installed successfully") && html.contains("RUN_ERRORS") && html.contains("NOT_RUN"), html);

        r.context().setWebappBasePath(webappFor("jdbc:mariadb://127.0.0.1/nodb?user=x&password=y").toString());
        DbTestChecker dtc = DbTestChecker.check(r.context());
        // The checker redirects to the invalid-database page with three flags in the query string,
        // which the next lines pass on to render it.
        assertEquals("invalid_db.jsp?Xml=1&Uri=1&DB=0", dtc.redirectTo);
        r.param("Xml", "1").param("Uri", "1").param("DB", "0");
        assertTrue(r.page("/dbtest/invalid_db.jsp").contains("jdbc:mariadb://127.0.0.1/nodb"));
    }
}
