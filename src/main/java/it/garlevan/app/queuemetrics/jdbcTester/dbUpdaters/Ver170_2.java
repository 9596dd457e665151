/*
 * Creates the ivr and dnis tables in the upgrade step from schema version 33 to 34, still named
 * "1.7.0". Both tables share one layout: an unsigned auto-increment key, a key/value pair of
 * strings (100 and 200 characters) and the five sys_ audit columns. Each table goes through its
 * own addTableIfMissing call, which gets the table name and the full CREATE statement.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver170_2 extends BasicUpdater {

        @Override
        public int getUpdatesOn() {

                return 33;
        }

        @Override
        public int getDbVersionAfter() {

                return 34;
        }

        public String getDbVersionAfterUpdate() {
                return "1.7.0";
        }

        @Override
        public String getDbVersionNameAfterUpdate() {

                return "1.7.0";
        }

        @Override
        public void doUpdate() {
                boHasRun = true;

        	// The audit datetimes default to '0000-00-00 00:00:00'; a MySQL server running
        	// NO_ZERO_DATE in strict mode rejects such a default, and the CREATE then fails.
        	addTableIfMissing("ivr", " CREATE TABLE ivr (    ivr_id int(10) unsigned NOT NULL AUTO_INCREMENT,    ivr_k varchar(100) NOT NULL DEFAULT '',    ivr_v varchar(200) NOT NULL DEFAULT '',    sys_dt_creazione datetime NOT NULL DEFAULT '0000-00-00 00:00:00',    sys_user_creazione int(11) NOT NULL DEFAULT '0',    sys_dt_modifica datetime NOT NULL DEFAULT '0000-00-00 00:00:00',    sys_user_modifica int(11) NOT NULL DEFAULT '0',    sys_optilock int(11) NOT NULL DEFAULT '0',    PRIMARY KEY ( ivr_id )  )  "); 
        	addTableIfMissing("dnis", " CREATE TABLE dnis (    dnis_id int(10) unsigned NOT NULL AUTO_INCREMENT,    dnis_k varchar(100) NOT NULL DEFAULT '',    dnis_v varchar(200) NOT NULL DEFAULT '',    sys_dt_creazione datetime NOT NULL DEFAULT '0000-00-00 00:00:00',    sys_user_creazione int(11) NOT NULL DEFAULT '0',    sys_dt_modifica datetime NOT NULL DEFAULT '0000-00-00 00:00:00',    sys_user_modifica int(11) NOT NULL DEFAULT '0',    sys_optilock int(11) NOT NULL DEFAULT '0',    PRIMARY KEY ( dnis_id )  )  "); 



        }

        @Override
        public void checkSanity() {
        }

        @Override
        public boolean isUpdateOk() {
                return !this.dbErrors;
        }
}
