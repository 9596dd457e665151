/*
 * Moves schema 30 to 31, named 1.6.1S10, by widening agent_history.event_type, adding an averaged
 * column to qa_perftrack_rules and redefining that table's rule_target values.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver161S10 extends BasicUpdater {

    @Override
    public int getUpdatesOn() {
        return 30;
    }

    @Override
    public int getDbVersionAfter() {
        return 31;
    }

    public String getDbVersionAfterUpdate() {
        return "1.6.1";
    }

    @Override
    public String getDbVersionNameAfterUpdate() {
        return "1.6.1S10";
    }

    @Override
    public void doUpdate() {
        // Marked before the statements run. The first ALTER that follows adds 'cbtevent' to the
        // 'unknown' and 'agroupchange' values from Ver161S9; it has no existence check and runs on
        // every call.
        this.boHasRun = true;

        // Extend the agent_history event_type field
        execSQL("Adding new events to agent history table", " ALTER TABLE `agent_history`  CHANGE `event_type` `event_type` ENUM( 'unknown', 'agroupchange', 'cbtevent' ) NOT NULL DEFAULT 'unknown' ");

        // Update the qa_perftrack_rules table
        addFieldIfMissing("qa_perftrack_rules", "averaged", "TINYINT( 1 ) NOT NULL AFTER `rule_target` ");

        // The new list keeps every value Ver161S9 defined except 'score'. The averaged column is
        // added before this ALTER and placed after rule_target by its AFTER clause.
        execSQL("Remove the score target in performance tracker rule table",
                "ALTER TABLE `qa_perftrack_rules` CHANGE `rule_target` `rule_target` ENUM( 'unknown', 'sph', 'qcph', 'cph', 'sales', 'qc', 'conv', 'ncalls', 'calllength', 'forms', 'avgscore', 'flunked' ) NOT NULL DEFAULT 'unknown'");

    }


    public void checkSanity() {
        // no tests here
    }

    public boolean isUpdateOk() {
        return !dbErrors;
    }
}
