/*
 * Adds pID and pFamily columns to qm_tasks and indexes them together, in the upgrade step from
 * schema version 35 to 36, named "1.7.1".
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver171_1 extends BasicUpdater {

        @Override
        public int getUpdatesOn() {

                return 35;
        }

        @Override
        public int getDbVersionAfter() {

                return 36;
        }

        public String getDbVersionAfterUpdate() {
                return "1.7.1";
        }

        @Override
        public String getDbVersionNameAfterUpdate() {

                return "1.7.1";
        }

        @Override
        public void doUpdate() {
                boHasRun = true;

		addFieldIfMissing("qm_tasks", "pID", "VARCHAR( 255 ) NULL AFTER `task_status`");
		// Must run after the pID call, because AFTER `pID` positions the new column relative to
		// that column.
		addFieldIfMissing("qm_tasks", "pFamily", "VARCHAR( 255 ) NULL AFTER `pID`");
		// The composite index covers (pFamily, pID) and has no name, so MySQL names it after its
		// first column; it is issued through execSQLSilent, not execSQL.
		execSQLSilent("Create product field indexes", "ALTER TABLE `qm_tasks` ADD INDEX ( `pFamily` , `pID` )");



        }

        @Override
        public void checkSanity() {
        }

        @Override
        public boolean isUpdateOk() {
                return !this.dbErrors;
        }
}
