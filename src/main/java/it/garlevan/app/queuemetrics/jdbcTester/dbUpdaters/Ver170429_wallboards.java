/*
 * Creates the rt3_wallboards table in the upgrade step that takes schema version 68 to 69, named
 * "1704-WB". Its version numbers chain it to Ver170613_wallboard_data, which starts at 69 and
 * fills the table. doUpdate marks the step as run before it issues any SQL. isUpdateOk reports
 * success as the inverse of the inherited dbErrors flag.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver170429_wallboards extends BasicUpdater {

        @Override
        public int getUpdatesOn() {

                return 68;
        }

        @Override
        public int getDbVersionAfter() {

                return 69;
        }

        public String getDbVersionAfterUpdate() {
                return "1704-WB";
        }

        @Override
        public String getDbVersionNameAfterUpdate() {

                return "1704-WB";
        }

        @Override
        public void doUpdate() {
                boHasRun = true;


	// AUTO_INCREMENT=16 sets the table's starting counter, so on an empty table the first row
	// inserted without an explicit key gets wallboard_id 16.
	addTableIfMissing("rt3_wallboards",
"CREATE TABLE `rt3_wallboards` (\n" +
"  `wallboard_id` int(11) NOT NULL AUTO_INCREMENT,\n" +
"  `title` varchar(100) NOT NULL,\n" +
"  `description` varchar(100) NOT NULL,\n" +
"  `seckey` varchar(100) NOT NULL,\n" +
"  `as_json` text NOT NULL,\n" +
"  `is_public` int(11) NOT NULL DEFAULT '0',\n" +
"  `sys_dt_creazione` datetime NOT NULL,\n" +
"  `sys_user_creazione` int(11) NOT NULL,\n" +
"  `sys_dt_modifica` datetime NOT NULL,\n" +
"  `sys_user_modifica` int(11) NOT NULL,\n" +
"  `sys_optilock` int(11) NOT NULL,\n" +
"  PRIMARY KEY (`wallboard_id`)\n" +
") ENGINE=MyISAM AUTO_INCREMENT=16 DEFAULT CHARSET=utf8;");




        }

        @Override
        public void checkSanity() {
        }

        @Override
        public boolean isUpdateOk() {
                return !this.dbErrors;
        }
}
