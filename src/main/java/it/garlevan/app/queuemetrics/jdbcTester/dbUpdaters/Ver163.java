/*
 * Moves schema 20 to 21, named 1.6.3, by widening four queue_log columns to VARCHAR(200) NOT NULL.
 * Its result number 21 is the one Ver161S1 applies on, so it comes before Ver161S1 in the numbered
 * chain.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver163 extends BasicUpdater {

    @Override
    public int getUpdatesOn() {
        return 20;
    }

    @Override
    public int getDbVersionAfter() {
        return 21;
    }

    public String getDbVersionAfterUpdate() {
        return "1.6.3";
    }

    @Override
    public String getDbVersionNameAfterUpdate() {
        return "1.6.3";
    }

    @Override
    public void doUpdate() {
        this.boHasRun = true;

        // The four ALTERs have no guard and run on every call. CHANGE repeats each column's own
        // name, so only the type changes, and each statement gets its own label.
        execSQL("Increase queue_log call id length",
                "ALTER TABLE `queue_log` CHANGE `call_id` `call_id` VARCHAR( 200 ) NOT NULL ");
        execSQL("Increase queue_log data2 length",
                "ALTER TABLE `queue_log` CHANGE `data2` `data2` VARCHAR( 200 ) NOT NULL ");
        execSQL("Increase queue_log data3 length",
                "ALTER TABLE `queue_log` CHANGE `data3` `data3` VARCHAR( 200 ) NOT NULL ");
        execSQL("Increase queue_log data4 length",
                "ALTER TABLE `queue_log` CHANGE `data4` `data4` VARCHAR( 200 ) NOT NULL ");

    }

    public void checkSanity() {
        // no tests here
    }

    public boolean isUpdateOk() {
        return !dbErrors;
    }
}
