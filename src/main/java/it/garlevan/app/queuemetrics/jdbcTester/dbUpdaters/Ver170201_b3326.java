/*
 * Moves schema 67 to 68, named 1701-ESW by both version methods, by redefining the
 * fb_actions.operation column.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver170201_b3326 extends BasicUpdater {

    @Override
    public int getUpdatesOn() {
        return 67;
    }

    @Override
    public int getDbVersionAfter() {
        return 68;
    }

    public String getDbVersionAfterUpdate() {
        return "1701-ESW";
    }

    @Override
    public String getDbVersionNameAfterUpdate() {
        return "1701-ESW";
    }

    @Override
    public void doUpdate() {
        this.boHasRun = true;

        // The column becomes a plain VARCHAR(255) in utf8 with utf8_general_ci collation, NOT NULL
        // with a default. The statement has no guard and runs on every call.
        execSQL("Untype fb_actions.operation",
                "ALTER TABLE `fb_actions` CHANGE `operation`  `operation` VARCHAR(255)   CHARACTER SET utf8  COLLATE utf8_general_ci  NOT NULL DEFAULT ''");
    }

    public void checkSanity() {
        // no tests here
    }

    public boolean isUpdateOk() {
        return !dbErrors;
    }
}
