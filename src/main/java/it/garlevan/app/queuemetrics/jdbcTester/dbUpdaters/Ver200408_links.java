/*
 * Schema step from version 79 to 80, keeping the 1910-SP label, that turns the url column of
 * record_links from VARCHAR(200) into a utf8 TEXT column.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Links are now text, not varchars
 */
public class Ver200408_links extends BasicUpdater
{
    @Override public int    getUpdatesOn()           { return 79; }
    @Override public int    getDbVersionAfter()      { return getUpdatesOn() + 1; }
              public String getDbVersionAfterUpdate(){ return "1910-SP"; }
    @Override public String getDbVersionNameAfterUpdate(){ return "1910-SP"; }

    @Override
    public void doUpdate()
    {
        boHasRun = true;

        // This depends on record_links having been created by the step that takes version 78 to
        // 79.
        execSQL ("Converting to text ",
                "ALTER TABLE `record_links`  CHANGE `url` `url` TEXT  CHARACTER SET utf8  NOT NULL");
    }

    @Override public void checkSanity() {}
    @Override public boolean isUpdateOk() { return !this.dbErrors; }
}
