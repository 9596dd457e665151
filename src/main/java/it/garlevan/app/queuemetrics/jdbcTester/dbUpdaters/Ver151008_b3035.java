/*
 * Moves the schema from 65 to 66, named 15.10.8, by redefining qm_reports.parameters as a utf8
 * TEXT column.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver151008_b3035 extends BasicUpdater {
    @Override
    public int getUpdatesOn() {
        return 65;
    }

    @Override
    public int getDbVersionAfter() {
        return 66;
    }

    public String getDbVersionAfterUpdate() {
        return "15.10.8";
    }
    
    @Override
    public String getDbVersionNameAfterUpdate() {
        return "15.10.8";
    }

    @Override
    public void doUpdate() {
        boHasRun = true;
        // There is no existence check: the ALTER runs on every call. CHANGE rewrites the column
        // with exactly the charset, collation and NOT NULL given here.
        execSQL("Turn datablock parameters into TEXT", "ALTER TABLE `qm_reports` CHANGE `parameters`"+
                "        `parameters` TEXT"+
                "        CHARACTER SET utf8"+  
                "  COLLATE utf8_general_ci"+
                "  NOT NULL");    
    }
 
    public void checkSanity() {
    }
    
    public boolean isUpdateOk() {
        return !dbErrors;
    }
    
}
