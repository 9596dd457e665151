/*
 * First updater in the chain, taking the database from version number 0 to 1, named 1.2.0. It
 * makes sure a dbversion table exists with a single integer version_id row set to 0. It also adds
 * an auto-increment primary key to queue_log and widens key columns in arch_users and arch_classes
 * to TEXT. Each step runs only when its check through dbt does not find the target state already
 * present.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver120 extends BasicUpdater
{
    @Override
    public int getUpdatesOn() {
        return 0;
    }

    @Override
    public int getDbVersionAfter() {
        return 1;
    }

    public String getDbVersionAfterUpdate() {
        return "1.2.0";
    }

    @Override
    public String getDbVersionNameAfterUpdate() {
        return "1.2.0";
    }

    /**
     *  Create the dbversion table (for storing versioning and to
     *  avoid running twice updates) if needed.
     *  Insert value 0 if necessary and
     *  upgrade the size to an int if needed
     */
    @Override
    public void doUpdate()
    {

        // Set before any statement runs, so it is true even when later steps record errors.
        boHasRun = true;

        if ( ! dbt.tableExists( "dbversion") )
        {
            execSQL(
                "Creating dbversion table",
                "CREATE TABLE `dbversion` ("
                    + "   `version_id` varchar(30) NOT NULL default ''"
                    + "  ) TYPE=MyISAM; ");
        }

        // Make version_id an int
        if ( ! dbt.fieldType("dbversion", "version_id").equalsIgnoreCase("int(11)") )
        {
            // The table is emptied before version_id becomes INT, so old varchar values are never
            // converted; the row check below then finds 0 rows and inserts version 0.
            execSQL("Emptying dbversion table", "TRUNCATE dbversion" );

            execSQL(
               "Updating version_id field",
               "ALTER TABLE `dbversion` CHANGE `version_id` `version_id` "
               + "INT DEFAULT '0' NOT NULL");
        }

        // Zero rows or several rows are both reset to exactly one row holding 0.
        if ( dbt.numRows("dbversion") != 1 )
        {
            execSQL("Emptying dbversion table", "TRUNCATE dbversion" );
            execSQL("Inserting first version value",
                    "INSERT INTO `dbversion` ( version_id ) " +
                    "VALUES (0)" );
        }

        /* Add unique_row_count primary key */
        if ( !dbt.fieldExists("queue_log", "unique_row_count") ) {
            // Added only when missing; the new counter becomes the primary key of queue_log.
            execSQL(
                    "Adding the row counter on queue_log table" ,
                    "ALTER TABLE `queue_log` "
                    + "ADD `unique_row_count` "
                    + "INT NOT NULL AUTO_INCREMENT PRIMARY KEY ");
        }


        /* Enlarge key fields */
        if ( ! dbt.fieldType("arch_users", "chiavi_utente")
              .equalsIgnoreCase("text") )
        {
            // TEXT NOT NULL replaces whatever type chiavi_utente had, and the step runs only when
            // the type reads as something other than text.
            execSQL(
                "Enlarging the key space in arch_users" ,
                "ALTER TABLE `arch_users` "
                 + "CHANGE `chiavi_utente` `chiavi_utente` "
                 + "TEXT NOT NULL");
        }

        if ( ! dbt.fieldType("arch_classes", "chiavi")
              .equalsIgnoreCase("text") )
        {
            execSQL(
                "Enlarging the key space in arch_classes" ,
                "ALTER TABLE `arch_classes` "
                 + "CHANGE `chiavi` `chiavi` "
                 + "TEXT NOT NULL");
        }


    }

    @Override
    public void checkSanity()
    {
           
    }


    @Override
    public boolean isUpdateOk()
    {
        // The result depends only on dbErrors, since checkSanity does nothing for this version.
        return !dbErrors;
    }
}
