/*
 * Schema step from version 84 to 85, named 20.11.8, that adds an auto_answer flag to agenti_noti,
 * defaulting to 0.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Auto answer support
 */
public class Ver201222_autoanswer_4955 extends BasicUpdater
{
    @Override
    public int getUpdatesOn()
    { return 84; }

    @Override
    public int getDbVersionAfter()
    { return this.getUpdatesOn() + 1; }

    public String getDbVersionAfterUpdate()
    { return "20.11.8"; }

    @Override
    public String getDbVersionNameAfterUpdate()
    { return "20.11.8"; }

    @Override
    public void checkSanity(){}

    @Override
    public boolean isUpdateOk(){ return !this.dbErrors; }

    @Override
    public void doUpdate()
    {
        this.boHasRun = true;
        // Unlike the protection flags, no NULL clause is given, so the column's nullability
        // follows MySQL's default for a column without NOT NULL.
        this.addFieldIfMissing( "agenti_noti", "auto_answer", "BOOL DEFAULT '0'" );
    }
}
