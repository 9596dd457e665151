/*
 * Schema step that moves the database from version 39 to 40, labelled 1.7.2, by rebuilding a
 * two-column index on qa_data over form_id and the creation time.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver172_4_qabydate extends BasicUpdater
{
    public int getUpdatesOn()
    { return 39; }

    public int getDbVersionAfter()
    { return 40; }

    public String getDbVersionAfterUpdate()
    { return "1.7.2"; }

    @Override
    public String getDbVersionNameAfterUpdate()
    { return "1.7.2"; }

    public void doUpdate ()
    {
        boHasRun = true;
        // Dropping the index first means the ADD INDEX below does not collide with an index of the
        // same name when the step is run again.
        dropIndexIfPresent("qa_data", "by_formid_dtcrea");
        execSQL ("Adding by_formid_dtcrea index to qa_data",
                "ALTER TABLE `qa_data` ADD INDEX `by_formid_dtcrea` ( `form_id` , `sys_dt_creazione` )");
    }

    @Override public void checkSanity() {}
    @Override public boolean isUpdateOk() { return !this.dbErrors; }
}
