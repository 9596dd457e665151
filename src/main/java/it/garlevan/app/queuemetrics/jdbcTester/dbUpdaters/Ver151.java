/*
 * Moves the schema from 7 to 8, named 1.5.1, by adding a TEXT column chiave_agente to agenti_noti.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver151 extends BasicUpdater {
    @Override
    public int getUpdatesOn() {
        return 7;
    }

    @Override
    public int getDbVersionAfter() {
        return 8;
    }

    public String getDbVersionAfterUpdate() {
        return "1.5.1";
    }
    
    @Override
    public String getDbVersionNameAfterUpdate() {
        return "1.5.1";
    }

    @Override
    public void doUpdate() {
        boHasRun = true;
        // Placed AFTER sys_optilock, which agenti_noti must already have. TEXT NOT NULL carries no
        // default here.
        addFieldIfMissing("agenti_noti",
                          "chiave_agente",
                          "TEXT NOT NULL AFTER `sys_optilock` ");    
    }
 
    public void checkSanity() {
    }

    public boolean isUpdateOk() {
        return !dbErrors;
    }
    

 
}
