/*
 * Schema step from version 83 to 84, named 20.11.2, that changes the as_json column of
 * rt3_wallboards to utf8 MEDIUMTEXT and keeps it NOT NULL.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Enlarges the wallboard JSON field to MEDIUMTEXT.
 */
public class Ver201119_larger_wallboards_4956 extends BasicUpdater
{
    @Override
    public int getUpdatesOn()
    { return 83; }

    @Override
    public int getDbVersionAfter()
    { return this.getUpdatesOn() + 1; }

    public String getDbVersionAfterUpdate()
    { return "20.11.2"; }

    @Override
    public String getDbVersionNameAfterUpdate()
    { return "20.11.2"; }

    @Override
    public void checkSanity(){}

    @Override
    public boolean isUpdateOk(){ return !this.dbErrors; }

    @Override
    public void doUpdate()
    {
        // boHasRun is set before the ALTER runs, so it does not show whether the statement worked.
        // isUpdateOk reads dbErrors for that.
        this.boHasRun = true;
        this.execSQL("Larger wallboard schema ",
                "ALTER TABLE `rt3_wallboards` CHANGE `as_json` `as_json` "
                    +"MEDIUMTEXT  CHARACTER SET utf8  COLLATE utf8_general_ci  NOT NULL");
    }
}
