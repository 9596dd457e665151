/*
 * Schema step from version 76 to 77 that adds an external_reference column to both agenti_noti and
 * code_possibili. The column holds up to 255 characters, defaults to empty, and gets a
 * 15-character prefix index.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver180414_extrefs extends BasicUpdater
{
    @Override
    public int getUpdatesOn()
    { return 76; }

    @Override
    public int getDbVersionAfter()
    { return getUpdatesOn() + 1; }

    public String getDbVersionAfterUpdate()
    { return "1810-FB"; }

    @Override
    public String getDbVersionNameAfterUpdate()
    { return getDbVersionAfterUpdate(); }

    @Override
    public void doUpdate()
    {
        addFieldIfMissing("agenti_noti", "external_reference", "VARCHAR(255)    NOT NULL  DEFAULT '' ");
        addIndexIfMissing("agenti_noti", "by_external_reference", " `external_reference` (15) ");

        addFieldIfMissing("code_possibili", "external_reference", "VARCHAR(255)    NOT NULL  DEFAULT '' ");
        addIndexIfMissing("code_possibili", "by_external_reference", " `external_reference` (15) ");
    }

    @Override public void checkSanity() {}
    @Override public boolean isUpdateOk() { return !this.dbErrors; }
}
