/*
 * Creates the user_prefs table in the upgrade step from schema version 38 to 39, named "1.7.2".
 * The CREATE runs only after dbt.tableExists reports that the table is not already there.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver172_3_user_prefs extends BasicUpdater {

        @Override
        public int getUpdatesOn() {

                return 38;
        }

        @Override
        public int getDbVersionAfter() {

                return 39;
        }

        public String getDbVersionAfterUpdate() {
                return "1.7.2";
        }

        @Override
        public String getDbVersionNameAfterUpdate() {

                return "1.7.2";
        }

        @Override
        public void doUpdate() {
                boHasRun = true;

        	if(!dbt.tableExists("user_prefs")) {
        		// Preferences belong to an entity type and identifier pair, indexed together as
        		// et_ei. The preference index covers only the first 20 characters, so names that
        		// share a 20-character prefix fall under one index key, and MySQL compares the
        		// full value on the rows it reads. No charset is given, so the table takes the
        		// database default.
        		execSQL("Creating user_prefs table", 
"CREATE TABLE `user_prefs` ( "+
"\t`pref_id` INT(10) NOT NULL AUTO_INCREMENT, "+
"\t`entity_type` TINYINT(4) NOT NULL DEFAULT '0', "+
"\t`entity_identifier` INT(11) NOT NULL DEFAULT '0', "+
"\t`preference` VARCHAR(250) NOT NULL, "+
"\t`value` TEXT NOT NULL,  "+
"  `sys_dt_creazione` DATETIME NOT NULL,  "+
"  `sys_user_creazione` INT(11) NOT NULL,  "+
"  `sys_dt_modifica` DATETIME NOT NULL,  "+
"  `sys_user_modifica` INT(11) NOT NULL,  "+
"  `sys_optilock` INT(11) NOT NULL,  "+
"\tPRIMARY KEY (`pref_id`), "+
"\tINDEX `et_ei` (`entity_type`, `entity_identifier`), "+
"\tINDEX `preference` (`preference`(20)) ) ENGINE=MyISAM "

        				);
        	}



        }

        @Override
        public void checkSanity() {
        }

        @Override
        public boolean isUpdateOk() {
                return !this.dbErrors;
        }
}
