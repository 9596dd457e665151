/*
 * Checks a newly built database: every step of the first update run reports "Ok", the stored
 * dbversion equals the updater's highest version, and a second updater pass on the same URI has
 * nothing to do. It also re-runs the step for unique external references on rows with duplicate
 * blank references. A third test logs the seeded administrator on with the right and the wrong
 * password. All tests share the database reached through QmRun.db() and QmRun.conn().
 */
package it.garlevan.app.queuemetrics.jdbcTester;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230606_1_fix_cases_clients_6312;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

/**
 * A new database: the base schema loaded by the dbtest wizard's steps, then the updater.
 */
class DbSchemaTest {

    @Test
    void freshDatabaseReachesTheTopVersionWithEveryStepOk() throws Exception {
        String uri = QmRun.db();
        LTable first = QmRun.firstUpdate;
        // More than 100 result rows shows that a long chain of steps ran, not only a few.
        assertTrue(first.numRows() > 100);
        for (int i = 0; i < first.numRows(); i++) {
            assertEquals("Ok", first.getS(i, BasicUpdater.COL_OUTCOME), "row " + i);
        }
        try (Connection c = QmRun.conn()) {
            assertEquals(String.valueOf(dbUpdater.getMaximumUpdateVersion()), SQL.selectScalare(c, "SELECT version_id FROM dbversion"));
        }
        // A second updater on the same URI starts from the version just written, so an empty
        // result means no step was left to apply.
        dbUpdater again = new dbUpdater();
        again.setJdbcUri(uri);
        assertTrue(again.doUpdate().isEmpty());
    }

    /** The step making external references unique upgrades cases and clients that have none yet. */
    @Test
    void uniqueExternalReferenceStepUpgradesRowsWithoutOne() throws Exception {
        try (Connection c = QmRun.conn()) {
            for (String t : new String[]{"qm_cases", "qm_clients"}) {
                // Dropping by_xref first lets two rows share the same empty external_ref, the case
                // the step has to upgrade.
                SQL.execSql(c, "ALTER TABLE " + t + " DROP INDEX by_xref");
                SQL.execSql(c, "INSERT INTO " + t + " (contact, external_ref) VALUES ('k21', ''), ('k21', '')");
            }
            DbTools dbt = new DbTools();
            dbt.connect(QmRun.db());
            // The step works through its own DbTools connection, closed before the check; a
            // failure message carries the step's dump of its description.
            BasicUpdater step = new Ver230606_1_fix_cases_clients_6312();
            step.setDbTools(dbt);
            step.doUpdate();
            dbt.close();
            assertTrue(step.isUpdateOk(), step.getUpdateDescr().microdump());
            // These rows go into the shared database, so they are deleted here, though only when
            // the assertion above passed.
            SQL.execSql(c, "DELETE FROM qm_cases WHERE contact = 'k21'");
            SQL.execSql(c, "DELETE FROM qm_clients WHERE contact = 'k21'");
        }
    }

    @Test
    void seededAdministratorLogsOn() throws Exception {
        try (Connection c = QmRun.conn()) {
            LProperties props = new LProperties();
            LUser u = FA.logOn(c, props, "admin", "admin");
            assertEquals("admin", u.getLogin());
            assertTrue(u.hasKey("USRADMIN"));
            assertThrows(LogonException.class, () -> FA.logOn(c, props, "admin", "wrong"));
        }
    }
}
