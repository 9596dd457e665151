/*
 * Creates the record_tags table in the upgrade step from schema version 37 to 38, named "1.7.2".
 * Instead of using addTableIfMissing, it calls dbt.tableExists and runs execSQL only when that
 * returns false.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver172_2 extends BasicUpdater {

        @Override
        public int getUpdatesOn() {

                return 37;
        }

        @Override
        public int getDbVersionAfter() {

                return 38;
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

        	if(!dbt.tableExists("record_tags")) {
        		// IF NOT EXISTS makes MySQL skip the creation if the table appears between the
        		// check and this call. The by_call_id index supports lookups on call_id. This
        		// table uses latin1, while rt3_wallboards and cron_jobs use utf8.
        		execSQL("Creating record_tags table", 
        				"CREATE TABLE IF NOT EXISTS `record_tags` ( `id` int(11) NOT NULL auto_increment, `call_id` varchar(50) NOT NULL, `record_title` varchar(255) NOT NULL, `visible` tinyint(4) NOT NULL default '1', `color` int(11) NOT NULL default '0', `time` int(11) NOT NULL default '0', `duration` int(11) NOT NULL default '0', `message` text NOT NULL, `sys_dt_creazione` datetime NOT NULL, `sys_user_creazione` int(11) NOT NULL, `sys_dt_modifica` datetime NOT NULL, `sys_user_modifica` int(11) NOT NULL, `sys_optilock` int(11) NOT NULL, PRIMARY KEY  (`id`), KEY `by_call_id` (`call_id`) ) ENGINE=MyISAM DEFAULT CHARSET=latin1 AUTO_INCREMENT=1 ;"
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
