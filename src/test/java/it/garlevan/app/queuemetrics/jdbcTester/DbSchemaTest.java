package it.garlevan.app.queuemetrics.jdbcTester;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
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
        // A fresh database goes through more than 100 update steps, and every one must report Ok.
        assertTrue(first.numRows() > 100);
        for (int i = 0; i < first.numRows(); i++) {
            assertEquals("Ok", first.getS(i, BasicUpdater.COL_OUTCOME), "row " + i);
        }
        try (Connection c = QmRun.conn()) {
            // dbversion ends at the highest version the updater knows.
            assertEquals(String.valueOf(dbUpdater.getMaximumUpdateVersion()), SQL.selectScalare(c, "SELECT version_id FROM dbversion"));
        }
        // A second updater on the same URI must find nothing left to do.
        dbUpdater again = new dbUpdater();
        again.setJdbcUri(uri);
        assertTrue(again.doUpdate().isEmpty());
    }

    @Test
    void seededAdministratorLogsOn() throws Exception {
        try (Connection c = QmRun.conn()) {
            LProperties props = new LProperties();
            // The base schema seeds admin/admin holding USRADMIN. A wrong password must throw
            // rather than return a user.
            LUser u = FA.logOn(c, props, "admin", "admin");
            assertEquals("admin", u.getLogin());
            assertTrue(u.hasKey("USRADMIN"));
            assertThrows(LogonException.class, () -> FA.logOn(c, props, "admin", "wrong"));
        }
    }
}
