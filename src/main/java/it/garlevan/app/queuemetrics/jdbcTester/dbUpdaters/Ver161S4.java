/*
 * Moves schema 24 to 25, named 1.6.1S4, by adding an enabled column to qa_comments.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver161S4 extends BasicUpdater {

    @Override
    public int getUpdatesOn() {
        return 24;
    }

    @Override
    public int getDbVersionAfter() {
        return 25;
    }

    public String getDbVersionAfterUpdate() {
        return "1.6.1";
    }

    @Override
    public String getDbVersionNameAfterUpdate() {
        return "1.6.1S4";
    }

    @Override
    public void doUpdate() {
        this.boHasRun = true;

        // The column is BOOL NOT NULL DEFAULT '1', placed after comment_id, so rows that existed
        // before the change read as enabled.
        addFieldIfMissing("qa_comments", "enabled", " BOOL NOT NULL DEFAULT '1' AFTER `comment_id` ");

    }

    public void checkSanity() {
        // no tests here
    }

    public boolean isUpdateOk() {
        return !dbErrors;
    }
}
