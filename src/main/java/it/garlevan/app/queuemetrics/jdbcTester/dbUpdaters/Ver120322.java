/*
 * Updater from database version 40 to 41, named 12.3.1, that adds 'extrascore' to the allowed
 * attr_type values in qa_forms_items_attr while keeping 'rule', 'weight' and 'shortcut'. Unlike
 * Ver120, it runs its ALTER without checking the column first.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver120322 extends BasicUpdater
{
    @Override
    public int getUpdatesOn() {
        return 40;
    }

    @Override
    public int getDbVersionAfter() {
        return 41;
    }

    public String getDbVersionAfterUpdate() {
        return "12.3.1";
    }

    @Override
    public String getDbVersionNameAfterUpdate() {
        return "12.3.1";
    }

    @Override
    public void doUpdate()
    {
        boHasRun = true;

        // Add "extrascore" to scoring
        execSQL(
           "Adding extrascore identifiers on item attributes",
           "ALTER TABLE `qa_forms_items_attr` "
                   + "CHANGE `attr_type` `attr_type` "
                   + "SET( 'rule', 'weight', 'shortcut', 'extrascore' ) NOT NULL");
    }

    @Override
    public void checkSanity()
    {
           
    }


    @Override
    public boolean isUpdateOk()
    {
        return !dbErrors;
    }
}
