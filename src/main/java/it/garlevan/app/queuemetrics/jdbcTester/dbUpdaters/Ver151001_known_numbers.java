/*
 * Moves the schema from 64 to 65, named 15.10, by creating the known_numbers table when dbt
 * reports it missing. An existing table is left untouched.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver151001_known_numbers extends BasicUpdater {
    @Override
    public int getUpdatesOn() {
        return 64;
    }

    @Override
    public int getDbVersionAfter() {
        return 65;
    }

    public String getDbVersionAfterUpdate() {
        return "15.10";
    }
    
    @Override
    public String getDbVersionNameAfterUpdate() {
        return "15.10";
    }

    @Override
    public void doUpdate() {
        boHasRun = true;
        // The UNIQUE key byNormNum rejects two rows with the same normalized_number, which is
        // limited to 30 characters while the raw number allows 255. AUTO_INCREMENT=2 makes the
        // first row inserted into a fresh table get number_id 2. n_hits and last_hit default to 0
        // and the zero datetime, while the five sys_ columns have no default.
        if (!dbt.tableExists("known_numbers")) {
            execSQL("Create new table: known_numbers",
                    "CREATE TABLE `known_numbers` (\n"+
                    "  `number_id` int(11) NOT NULL AUTO_INCREMENT,\n"+
                    "  `number` varchar(255) NOT NULL DEFAULT '',\n"+
                    "  `normalized_number` varchar(30) NOT NULL DEFAULT '',\n"+
                    "  `action` varchar(255) NOT NULL DEFAULT '',\n"+
                    "  `name` varchar(255) NOT NULL DEFAULT '',\n"+
                    "  `description` varchar(255) NOT NULL DEFAULT '',\n"+
                    "  `expires_on` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n"+
                    "  `affinity` varchar(255) NOT NULL DEFAULT '',\n"+
                    "  `n_hits` int(11) NOT NULL DEFAULT '0',\n"+
                    "  `last_hit` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n"+
                    "  `sys_dt_creazione` datetime NOT NULL,\n"+
                    "  `sys_user_creazione` int(11) NOT NULL,\n"+
                    "  `sys_dt_modifica` datetime NOT NULL,\n"+
                    "  `sys_user_modifica` int(11) NOT NULL,\n"+
                    "  `sys_optilock` int(11) NOT NULL,\n"+
                    "  PRIMARY KEY (`number_id`),\n"+
                    "  UNIQUE KEY `byNormNum` (`normalized_number`)\n"+
                    ") ENGINE=MyISAM AUTO_INCREMENT=2 DEFAULT CHARSET=utf8");
        }        
    }
 
    public void checkSanity() {
    }

    public boolean isUpdateOk() {
        return !dbErrors;
    }

}
