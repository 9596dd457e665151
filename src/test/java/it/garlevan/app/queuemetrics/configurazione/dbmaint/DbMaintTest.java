/*
 * Checks the database maintenance verb qm_sys_optimize when it is called with a login, a one-time
 * password from SecretOTP and a comma-separated list of step codes. Rows dated 2001 are planted
 * first; the plain-text report and the table counts then show which steps ran and what they
 * removed. Each call draws a fresh password, because a used one is refused.
 */
package it.garlevan.app.queuemetrics.configurazione.dbmaint;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.transaction.user.SecretOTP;


import org.junit.jupiter.api.Test;

/**
 * Database maintenance as the maintenance cron jobs call it: qm_sys_optimize with a one-time password.
 */
class DbMaintTest {

    @Test
    void optimizerRunsTheChosenStepsForAHolderOfAOneTimePassword() throws Exception {
        String mark = "oldaudit" + ProcessHandle.current().pid();
        // Both rows are dated 2001 and tagged with mark, so the counts below see only these rows.
        sql("INSERT INTO agaw_runs (run_status, tst_start, tst_complete, queue, cod_runner) "
                + "VALUES ('O', '2001-01-01 10:00:00', '2001-01-01 10:00:01', 'oldq', " + SQL.qq(mark) + ")",
            "INSERT INTO arch_syslog (sys_dt_creazione, sys_user_creazione, session, action, text1, text2, text3, text4) "
                + "VALUES ('2001-01-01 10:00:00', 1, 's', 1, " + SQL.qq(mark) + ", '', '', '')");
        QmRun r = QmRun.admin();
        // The secret issued for admin is sent as O_P, and O_C chooses the steps.
        String otp = SecretOTP.getInstance().getNewSecret("admin");
        r.param("O_L", "admin").param("O_P", otp).param("O_C", "agc,OQL,OTB,TAL");
        r.verb("qm_sys_optimize");
        String out = r.ctx().getS("SYS_DIRECT_PRINT");
        // Each chosen step must report an "Operation [" line in the output.
        for (String step : new String[]{"Cleanup of AGAW tables", "Optimizing queue_log storage", "Optimizing general data storage", "Cleaning up audit log data"}) {
            assertTrue(out.contains("Operation [" + step), out);
        }
        assertEquals("text/plain", r.ctx().getS("SYS_MIME_TYPE"));
        // Zero remaining rows show that the AGAW and audit-log cleanups removed the 2001 entries.
        assertEquals("0", one("SELECT COUNT(*) FROM agaw_runs WHERE cod_runner = " + SQL.qq(mark)));
        assertEquals("0", one("SELECT COUNT(*) FROM arch_syslog WHERE text1 = " + SQL.qq(mark)));

        // the one-time password is used up; a wrong one is refused before anything runs
        for (String pwd : new String[]{otp, "wrong"}) {
            r.param("O_L", "admin").param("O_P", pwd).param("O_C", "OQL");
            r.verb("qm_sys_optimize");
            assertTrue(r.error().contains("LogonException"));
        }
    }

    @Test
    void agawCleanupDeletesOldBroadcastMessages() throws Exception {
        // A broadcast for agent 0 dated 2001, which the agc step must remove.
        sql("INSERT INTO broadcast_msg (tst_msg, testo_msg, for_agentid) VALUES ('2001-01-01 10:00:00', 'oldbroadcast21', 0)");
        QmRun r = QmRun.admin();
        // A fresh secret is issued here, since the test expects a used one to be refused.
        r.param("O_L", "admin").param("O_P", SecretOTP.getInstance().getNewSecret("admin")).param("O_C", "agc");
        r.verb("qm_sys_optimize");
        assertTrue(r.ctx().getS("SYS_DIRECT_PRINT").contains("Operation [Cleanup of AGAW broadcast messages"));
        assertEquals("0", one("SELECT COUNT(*) FROM broadcast_msg WHERE testo_msg = 'oldbroadcast21'"));
    }
}
