/*
 * Adds an as_user integer column to cron_jobs in the upgrade step from schema version 71 to 72,
 * after Ver171017_cronjobs has created that table.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver171027_cronjobs_2 extends BasicUpdater {

        @Override
        public int getUpdatesOn() {

                return 71;
        }

        @Override
        public int getDbVersionAfter() {

                return 72;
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



		// AFTER `is_enabled` positions the new column relative to is_enabled, so that column must
		// exist; existing rows get 0 from the NOT NULL default.
		addFieldIfMissing("cron_jobs", "as_user", " INT NOT NULL  DEFAULT '0'  AFTER `is_enabled` ");


        }

        @Override
        public void checkSanity() {
        }

        @Override
        public boolean isUpdateOk() {
                return !this.dbErrors;
        }
}
