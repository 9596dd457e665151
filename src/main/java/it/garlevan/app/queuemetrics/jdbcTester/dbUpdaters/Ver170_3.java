/*
 * Redefines the ten sectionweight columns of qa_data in the upgrade step from schema version 34 to
 * 35, named "1.7.0". Unlike the table and column steps it runs no existence check: doUpdate flags
 * itself as run and issues one ALTER TABLE unconditionally.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver170_3 extends BasicUpdater {

        @Override
        public int getUpdatesOn() {

                return 34;
        }

        @Override
        public int getDbVersionAfter() {

                return 35;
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


        	// Each of the ten CHANGE clauses keeps the column's name and sets MEDIUMINT(8)
        	// UNSIGNED NOT NULL with default 0, so rows inserted without a weight get 0. MySQL
        	// applies all clauses as one statement, so a single missing column among
        	// sectionweight_1 to sectionweight_10 fails the whole ALTER.
        	execSQL("QA: Set sectionweights default to 0","ALTER TABLE `qa_data` CHANGE `sectionweight_1` `sectionweight_1` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0',"+ 
"CHANGE `sectionweight_2` `sectionweight_2` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0',"+ 
"CHANGE `sectionweight_3` `sectionweight_3` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0',"+ 
"CHANGE `sectionweight_4` `sectionweight_4` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0',"+ 
"CHANGE `sectionweight_5` `sectionweight_5` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0',"+ 
"CHANGE `sectionweight_6` `sectionweight_6` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0',"+ 
"CHANGE `sectionweight_7` `sectionweight_7` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0',"+ 
"CHANGE `sectionweight_8` `sectionweight_8` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0',"+ 
"CHANGE `sectionweight_9` `sectionweight_9` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0',"+ 
"CHANGE `sectionweight_10` `sectionweight_10` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0'"
        			);





        }

        @Override
        public void checkSanity() {
        }

        @Override
        public boolean isUpdateOk() {
                return !this.dbErrors;
        }
}
