/*
 * Adds a sort weight column to the skills table in the upgrade step from schema version 72 to 73,
 * named "1712-SK".
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver171204_skillweight extends BasicUpdater {

        @Override
        public int getUpdatesOn() {

                return 72;
        }

        @Override
        public int getDbVersionAfter() {

                return 73;
        }

        public String getDbVersionAfterUpdate() {
                return "1712-SK";
        }

        @Override
        public String getDbVersionNameAfterUpdate() {

                return "1712-SK";
        }

        @Override
        public void doUpdate() {
                boHasRun = true;



		// The column is NOT NULL with default 10, so every existing skill starts at weight 10. It
		// is placed after sk_descr, which must already exist.
		addFieldIfMissing("skills", "sk_sort_weight", " INT NOT NULL  DEFAULT '10'  AFTER `sk_descr` ");


        }

        @Override
        public void checkSanity() {
        }

        @Override
        public boolean isUpdateOk() {
                return !this.dbErrors;
        }
}
