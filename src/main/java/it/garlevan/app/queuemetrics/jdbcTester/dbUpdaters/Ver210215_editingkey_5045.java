/*
 * Schema step from version 85 to 86, named 20.11.18, that adds an editing_key column of up to 50
 * characters to qm_reports, defaulting to empty.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Include editing key into reports
 */
public class Ver210215_editingkey_5045 extends BasicUpdater
{
    @Override
    public int getUpdatesOn()
    { return 85; }

    @Override
    public int getDbVersionAfter()
    { return this.getUpdatesOn() + 1; }

    public String getDbVersionAfterUpdate()
    { return "20.11.18"; }

    @Override
    public String getDbVersionNameAfterUpdate()
    { return "20.11.18"; }

    @Override
    public void checkSanity(){}

    @Override
    public boolean isUpdateOk(){ return !this.dbErrors; }

    @Override
    public void doUpdate()
    {
        this.boHasRun = true;
        // Reports that already exist receive the empty default rather than a key.
        this.addFieldIfMissing( "qm_reports", "editing_key", "VARCHAR(50) DEFAULT ''" );
    }
}
