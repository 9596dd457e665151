/*
 * Moves schema 29 to 30, named 1.6.1S9, by creating four tables (agent_history,
 * qa_perftrack_rules, qa_perftrack_rulegroups and prl_notes) and adding pause_codes.isPayable.
 * Each table has its own tableExists guard and the column goes through addFieldIfMissing, so the
 * checks let a step already applied be skipped while the others still run. Later updaters alter
 * what this one creates: Ver161S10 extends agent_history.event_type and changes rule_target, and
 * Ver161S11 reshapes prl_notes.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver161S9 extends BasicUpdater {

    @Override
    public int getUpdatesOn() {
        return 29;
    }

    @Override
    public int getDbVersionAfter() {
        return 30;
    }

    public String getDbVersionAfterUpdate() {
        return "1.6.1";
    }

    @Override
    public String getDbVersionNameAfterUpdate() {
        return "1.6.1S9";
    }

    @Override
    public void doUpdate() {
        this.boHasRun = true;

        // Agent history
        if (!dbt.tableExists("agent_history")) {
            // event_type starts with only 'unknown' and 'agroupchange', defaulting to 'unknown'.
            // event_data holds up to 1024 characters, and notes is required TEXT.
            execSQL("Creating agent_history table",

                    "CREATE TABLE `agent_history` "
                    + "( "
                    + "`id_history` INT( 11 ) NOT NULL AUTO_INCREMENT PRIMARY KEY , "
                    + "`agent_id` INT( 11 ) NOT NULL , "
                    + "`event_type` ENUM( 'unknown', 'agroupchange' ) NOT NULL DEFAULT 'unknown', "
                    + "`event_data` VARCHAR( 1024 ) NOT NULL , "
                    + "`notes` text NOT NULL ,"
                    + "`sys_dt_creazione` DATETIME NOT NULL , "
                    + "`sys_user_creazione` INT( 11 ) NOT NULL , "
                    + "`sys_dt_modifica` DATETIME NOT NULL , "
                    + "`sys_user_modifica` INT NOT NULL , "
                    + "`sys_optilock` INT( 11 ) NOT NULL "
                    + ") ENGINE = MYISAM");
        }

        // Performance alerting rules
        if (!dbt.tableExists("qa_perftrack_rules")) {
            // id_rulegroup matches a qa_perftrack_rulegroups row by value only, since no foreign
            // key is declared. Each rule has two rule and score pairs, y_rule with y_score and
            // r_rule with r_score, and enabled defaults to 1. rule_target includes 'score' here;
            // Ver161S10 removes it.
            execSQL("Creating QA Performance tracker rules table",
                    "CREATE TABLE `qa_perftrack_rules` "
                    + "( "
                    + "`id_rule` INT( 11 ) NOT NULL AUTO_INCREMENT PRIMARY KEY , "
                    + "`id_rulegroup` INT( 11 ) NOT NULL , "
                    + "`enabled` BOOL NOT NULL DEFAULT '1', "
                    + "`rule_target` ENUM( 'unknown', 'score', 'sph', 'qcph', 'cph', 'sales', 'qc', 'conv', 'ncalls', 'calllength', 'forms', 'avgscore', 'flunked' ) NOT NULL DEFAULT 'unknown', "
                    + "`y_rule` VARCHAR( 256 ) NOT NULL , "
                    + "`y_score` INT( 11 ) NOT NULL , "
                    + "`r_rule` VARCHAR( 256 ) NOT NULL , "
                    + "`r_score` INT( 11 ) NOT NULL , "
                    + "`sys_dt_creazione` DATETIME NOT NULL , "
                    + "`sys_user_creazione` INT( 11 ) NOT NULL , "
                    + "`sys_dt_modifica` DATETIME NOT NULL , "
                    + "`sys_user_modifica` INT( 11 ) NOT NULL , "
                    + "`sys_optilock` INT( 11 ) NOT NULL "
                    + ") ENGINE = MYISAM");
        }
        if (!dbt.tableExists("qa_perftrack_rulegroups")) {
            // Each group ties its rules to one queue_id and one form_id, with a visibility_key of
            // up to 50 characters.
            execSQL("Creating QA Performance tracker rules table",
                    "CREATE TABLE `qa_perftrack_rulegroups` "
                    + "( "
                    + "`id_rulegroup` INT( 11 ) NOT NULL AUTO_INCREMENT PRIMARY KEY , "
                    + "`rule_name` VARCHAR( 256 ) NOT NULL , "
                    + "`rule_description` TEXT NOT NULL , "
                    + "`queue_id` INT( 11 ) NOT NULL , "
                    + "`form_id` INT( 11 ) NOT NULL , "
                    + "`visibility_key` VARCHAR( 50 ) NOT NULL , "
                    + "`sys_dt_creazione` DATETIME NOT NULL , "
                    + "`sys_user_creazione` INT( 11 ) NOT NULL , "
                    + "`sys_dt_modifica` DATETIME NOT NULL , "
                    + "`sys_user_modifica` INT( 11 ) NOT NULL , "
                    + "`sys_optilock` INT( 11 ) NOT NULL "
                    + ") ENGINE = MYISAM ");
        }

        // Pause codes are now "payable", too
        addFieldIfMissing("pause_codes", "isPayable", " TINYINT( 3 ) NOT NULL DEFAULT '0' AFTER `isBillable` ");

        // Payroll notes
        if (!dbt.tableExists("prl_notes")) {
            // agent_id and sys_user_creazione are created as TINYINT(11). Ver161S11 later widens
            // sys_user_creazione to INT(11) and turns agent_id into nome_agente VARCHAR(30).
            // enabled defaults to 1.
            execSQL("Creating Payroll agents notes table",
                    "CREATE TABLE `prl_notes` ( `note_id` INT( 11 ) NOT NULL AUTO_INCREMENT PRIMARY KEY , "
                    + "`enabled` TINYINT( 1 ) NOT NULL DEFAULT '1', "
                    + "`agent_id` TINYINT( 11 ) NOT NULL , "
                    + "`note` text NOT NULL ,"
                    + "`sys_dt_creazione` DATETIME NOT NULL , "
                    + "`sys_user_creazione` TINYINT( 11 ) NOT NULL , "
                    + "`sys_dt_modifica` DATETIME NOT NULL , "
                    + "`sys_user_modifica` INT( 11 ) NOT NULL , "
                    + "`sys_optilock` INT( 11 ) NOT NULL "
                    + ") ENGINE = MYISAM");
        }

    }

    @Override
    public void checkSanity() {
        // no tests here
    }

    @Override
    public boolean isUpdateOk() {
        // Reports success as the negation of the inherited dbErrors flag.
        return !dbErrors;
    }
}
