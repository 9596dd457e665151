/*
 * Moves schema 26 to 27, named 1.6.1S6, by adding a notes column to the qm_tasks table that
 * Ver161S3 creates.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver161S6 extends BasicUpdater {

    @Override
    public int getUpdatesOn() {
        return 26;
    }

    @Override
    public int getDbVersionAfter() {
        return 27;
    }

    public String getDbVersionAfterUpdate() {
        return "1.6.1";
    }

    @Override
    public String getDbVersionNameAfterUpdate() {
        return "1.6.1S6";
    }

    @Override
    public void doUpdate() {
        this.boHasRun = true;

        // The column is TEXT NOT NULL, placed after data3, so in Ver161S3's layout it sits between
        // the data columns and valid_from.
        addFieldIfMissing("qm_tasks", "notes", " TEXT NOT NULL AFTER `data3` ");

    }


    public void checkSanity() {
        // no tests here
    }

    public boolean isUpdateOk() {
        return !dbErrors;
    }
}
