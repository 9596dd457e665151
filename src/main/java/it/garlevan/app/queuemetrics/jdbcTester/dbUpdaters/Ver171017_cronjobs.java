/*
 * Creates the cron_jobs table in the upgrade step from schema version 70 to 71, named "1710-WB".
 * The next step, Ver171027_cronjobs_2, adds a column to this table. doUpdate flags itself as run,
 * then passes addTableIfMissing the table name and its CREATE statement.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver171017_cronjobs extends BasicUpdater {

        @Override
        public int getUpdatesOn() {

                return 70;
        }

        @Override
        public int getDbVersionAfter() {

                return 71;
        }

        public String getDbVersionAfterUpdate() {
                return "1710-WB";
        }

        @Override
        public String getDbVersionNameAfterUpdate() {

                return "1710-WB";
        }

        @Override
        public void doUpdate() {
                boHasRun = true;


		// Apart from the auto-increment key, every column has a default and only last_run_end may
		// be NULL. A new row that sets neither last_run_end nor last_run_state therefore reads
		// NULL and 'NONE'. The job_present index on (job_type, job_id) serves lookups by that pair
		// but does not make it unique.
		addTableIfMissing("cron_jobs", "CREATE TABLE `cron_jobs` (\n"+
"  `cron_id` int(11) unsigned NOT NULL AUTO_INCREMENT,\n"+
"  `job_type` char(10) NOT NULL DEFAULT '',\n"+
"  `job_id` int(11) unsigned NOT NULL DEFAULT '0',\n"+
"  `description` varchar(100) NOT NULL DEFAULT '',\n"+
"  `is_recurring` tinyint(4) NOT NULL DEFAULT '0',\n"+
"  `hour` char(6) NOT NULL DEFAULT '000000',\n"+
"  `dow` char(8) NOT NULL DEFAULT '',\n"+
"  `dom` varchar(100) NOT NULL DEFAULT '',\n"+
"  `is_enabled` tinyint(4) NOT NULL DEFAULT '0',\n"+
"  `last_run_end` datetime DEFAULT NULL,\n"+
"  `last_run_state` char(10) NOT NULL DEFAULT 'NONE',\n"+
"  `is_running` tinyint(4) NOT NULL DEFAULT '0',\n"+
"  `sys_dt_creazione` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n"+
"  `sys_user_creazione` int(11) NOT NULL DEFAULT '0',\n"+
"  `sys_dt_modifica` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n"+
"  `sys_user_modifica` int(11) NOT NULL DEFAULT '0',\n"+
"  `sys_optilock` int(11) NOT NULL DEFAULT '0',\n"+
"  PRIMARY KEY (`cron_id`),\n"+
"  KEY `job_present` (`job_type`,`job_id`)\n"+
") ENGINE=MyISAM DEFAULT CHARSET=utf8;");




        }

        @Override
        public void checkSanity() {
        }

        @Override
        public boolean isUpdateOk() {
                return !this.dbErrors;
        }
}
