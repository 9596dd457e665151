/*
 * Schema step from version 77 to 78, named 1910-SP, that adds nullable delete_protection and
 * update_protection flags to both agenti_noti and code_possibili, each defaulting to 0.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Includes delete/update protection in the external agents and queues tables.
 */
public class Ver191004_syncprotections extends BasicUpdater
{
    @Override public int    getUpdatesOn()           { return 77; }
    @Override public int    getDbVersionAfter()      { return getUpdatesOn() + 1; }
              public String getDbVersionAfterUpdate(){ return "1910-SP"; }
    @Override public String getDbVersionNameAfterUpdate(){ return getDbVersionAfterUpdate(); }

    @Override
    public void doUpdate()
    {
        // Each column is checked and added by its own call. If one column is missing, it is added
        // even when its three siblings already exist.
        addFieldIfMissing("agenti_noti",    "delete_protection" , "BOOL NULL DEFAULT '0'");
        addFieldIfMissing("agenti_noti",    "update_protection" , "BOOL NULL DEFAULT '0'");
        addFieldIfMissing("code_possibili", "delete_protection" , "BOOL NULL DEFAULT '0'");
        addFieldIfMissing("code_possibili", "update_protection" , "BOOL NULL DEFAULT '0'");
    }

    @Override public void checkSanity() {}
    @Override public boolean isUpdateOk() { return !this.dbErrors; }
}
