/*
 * Adds a data5 column to queue_log in the upgrade step from schema version 32 to 33, named
 * "1.7.0". The step flags itself as run before it alters the table.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver170_1 extends BasicUpdater {

        @Override
        public int getUpdatesOn() {

                return 32;
        }

        @Override
        public int getDbVersionAfter() {

                return 33;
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


		// The column is VARCHAR(200), NOT NULL and defaulting to an empty string, so rows already
		// in queue_log get '' rather than NULL.
		addFieldIfMissing("queue_log", "data5", "VARCHAR(200) NOT NULL DEFAULT ''");





        }

        @Override
        public void checkSanity() {
        }

        @Override
        public boolean isUpdateOk() {
                return !this.dbErrors;
        }
}
