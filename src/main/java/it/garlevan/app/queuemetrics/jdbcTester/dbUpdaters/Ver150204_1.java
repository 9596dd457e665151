/*
 * Moves the schema from 61 to 62, named 15.02.04, by adding the wb_campaigns and wb_recallmaxdays
 * columns to code_possibili in a single ALTER.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver150204_1 extends BasicUpdater {

    @Override
    public int getUpdatesOn() {
        return 61;
    }

    @Override
    public int getDbVersionAfter() {
        return 62;
    }

    public String getDbVersionAfterUpdate() {
        return "15.02.04";
    }
    
    @Override
    public String getDbVersionNameAfterUpdate() {
        return "15.02.04";
    }

    @Override
    public void doUpdate() {
        boHasRun = true;
        // Skips the whole ALTER if either column already exists. For example, with only
        // wb_campaigns present, wb_recallmaxdays is not added.
        if (dbt.fieldExists("code_possibili", "wb_campaigns") || dbt.fieldExists("code_possibili", "wb_recallmaxdays")) return;
        execSQL("Adding WomBat recall data to queues",
                "ALTER TABLE `code_possibili` ADD `wb_campaigns` VARCHAR( 255 ) NOT NULL, ADD `wb_recallmaxdays` INT( 11 ) NOT NULL;");
    }

    @Override
    public void checkSanity() {
    }

    @Override
    public boolean isUpdateOk() {
        return !dbErrors;
    }

}
