/*
 * Moves the schema from 8 to 9, named 1.5.2, by adding queue_url to code_possibili and redefining
 * queue_log.queue as VARCHAR(50) NOT NULL.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver152 extends BasicUpdater {
    @Override
    public int getUpdatesOn() {
        return 8;
    }

    @Override
    public int getDbVersionAfter() {
        return 9;
    }

    public String getDbVersionAfterUpdate() {
        return "1.5.2";
    }
    
    @Override
    public String getDbVersionNameAfterUpdate() {
        return "1.5.2";
    }

    @Override
    public void doUpdate() {
        boHasRun = true;
        // AFTER agaw_enabled relies on the column that Ver150 adds to code_possibili.
        addFieldIfMissing("code_possibili",
                          "queue_url",
                          "VARCHAR(100) NOT NULL   AFTER `agaw_enabled`"); 
        // Runs on every call, with no existence check, and restates the column in full through
        // CHANGE.
        execSQL("Increase queue name in queue_log",
                " ALTER TABLE `queue_log`" + 
                " CHANGE `queue` `queue` VARCHAR( 50 ) NOT NULL ");
    }
 
    public void checkSanity() {
    }

    public boolean isUpdateOk() {
        return !dbErrors;
    }

}
