/*
 * Moves schema 25 to 26, named 1.6.1S5, by creating qa_forms_items_attr when it is absent: a table
 * of typed values keyed to a form_id and item_code pair.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver161S5 extends BasicUpdater {

    @Override
    public int getUpdatesOn() {
        return 25;
    }

    @Override
    public int getDbVersionAfter() {
        return 26;
    }

    public String getDbVersionAfterUpdate() {
        return "1.6.1";
    }

    @Override
    public String getDbVersionNameAfterUpdate() {
        return "1.6.1S5";
    }

    @Override
    public void doUpdate() {
        this.boHasRun = true;

        // The guard leaves an existing table unchanged, whatever its columns.
        if (!dbt.tableExists("qa_forms_items_attr")) {
            // attr_type is a SET, so one row can carry any combination of 'rule', 'weight' and
            // 'shortcut', for example 'rule,weight'. item_code holds at most 5 characters and
            // attr_value at most 256.
            execSQL("Creating qa_forms_items_attr table",

                    "CREATE TABLE `qa_forms_items_attr` "
                    + "(`attribute_id` INT( 11 ) NOT NULL AUTO_INCREMENT ,"
                    + "`form_id` INT( 11 ) NOT NULL ,"
                    + "`item_code` VARCHAR( 5 ) NOT NULL ,"
                    + "`attr_type` SET( 'rule', 'weight', 'shortcut' ) NOT NULL ,"
                    + "`attr_value` VARCHAR( 256 ) NOT NULL ,"
                    + "`sys_dt_creazione` DATETIME NOT NULL ,"
                    + "`sys_user_creazione` INT( 11 ) NOT NULL ,"
                    + "`sys_dt_modifica` DATETIME NOT NULL ,"
                    + "`sys_user_modifica` INT( 11 ) NOT NULL ,"
                    + "`sys_optilock` INT( 11 ) NOT NULL ,"
                    + "PRIMARY KEY ( `attribute_id` )"
                    + ") ENGINE = MYISAM");
        }
    }

    public void checkSanity() {
        // no tests here
    }

    public boolean isUpdateOk() {
        return !dbErrors;
    }
}
