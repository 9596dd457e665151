/*
 * Adds an aliases column to agenti_noti in the upgrade step from schema version 36 to 37, named
 * "1.7.2".
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver172_1_aliases extends BasicUpdater {

        @Override
        public int getUpdatesOn() {

                return 36;
        }

        @Override
        public int getDbVersionAfter() {

                return 37;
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

        	// The column is NOT NULL with no DEFAULT clause, so MySQL fills existing rows with the
        	// implicit VARCHAR default, an empty string; it is placed after descr_agente.
        	addFieldIfMissing("agenti_noti", "aliases", "VARCHAR( 255 ) NOT NULL AFTER `descr_agente`");



        }

        @Override
        public void checkSanity() {
        }

        @Override
        public boolean isUpdateOk() {
                return !this.dbErrors;
        }
}
