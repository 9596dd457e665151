/*
 * Moves schema 31 to 32 by adding qa_data.grader_type and reshaping two prl_notes columns. It is
 * named 1.7.0MG, although getDbVersionAfterUpdate still returns 1.6.1.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver161S11 extends BasicUpdater {

    @Override
    public int getUpdatesOn() {
        return 31;
    }

    @Override
    public int getDbVersionAfter() {
        return 32;
    }

    public String getDbVersionAfterUpdate() {
        return "1.6.1";
    }

    @Override
    public String getDbVersionNameAfterUpdate() {
        return "1.7.0MG";
    }

    @Override
    public void doUpdate() {
        this.boHasRun = true;

        addFieldIfMissing("qa_data", "grader_type", "ENUM( 'unknown', 'grader', 'agent', 'caller' ) NOT NULL DEFAULT 'unknown' AFTER `status`");

        // Ver161S9 creates sys_user_creazione as TINYINT(11); this step widens it to INT(11).
        if (dbt.fieldExists("prl_notes", "sys_user_creazione")) {
            execSQL("Fix Payroll Notes table (step 1)", "ALTER TABLE `prl_notes` CHANGE `sys_user_creazione` `sys_user_creazione` INT( 11 ) NOT NULL");
        }

        // Guarded on the old column name. Once agent_id has been renamed to nome_agente and
        // retyped as VARCHAR(30), a rerun finds no agent_id and skips this step.
        if (dbt.fieldExists("prl_notes", "agent_id")) {
            execSQL("Fix Payroll Notes table (step 2)", "ALTER TABLE `prl_notes` CHANGE `agent_id` `nome_agente` VARCHAR( 30 ) NOT NULL");
        }


    }

    @Override
    public void checkSanity() {
    }

    @Override
    public boolean isUpdateOk() {
        return !dbErrors;
    }
}
