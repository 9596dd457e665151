/*
 * Moves the schema from 63 to 64 by creating the qm_queries table and its by_target_user_id index,
 * each behind its own dbt existence check. Its version name, 15.02.09, is the same as the previous
 * step's, so only the numbers 63 and 64 place it in the chain.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver150209_sqs extends BasicUpdater {
    @Override
    public int getUpdatesOn() {
        return 63;
    }
    
    @Override
    public int getDbVersionAfter() {
        return 64;
    }

    public String getDbVersionAfterUpdate() {
        return "15.02.09";
    }
    
    @Override
    public String getDbVersionNameAfterUpdate() {
        return "15.02.09";
    }

    @Override
    public void doUpdate() {
        boHasRun = true;
        // recipe is a NOT NULL TEXT column with no default, so every insert has to supply it. The
        // other columns default to empty strings, 0 or the zero datetime.
        if (!dbt.tableExists("qm_queries"))
            execSQL("Create new table: qm_queries",
            
                    "CREATE TABLE `qm_queries` (\n"+
                    "  `id` int(11) unsigned NOT NULL AUTO_INCREMENT,\n"+
                    "  `name` varchar(255) NOT NULL DEFAULT '',\n"+
                    "  `visibility_key` varchar(255) NOT NULL DEFAULT '',\n"+
                    "  `recipe` text NOT NULL,\n"+
                    "  `target_user_id` int(11) NOT NULL DEFAULT '0',\n"+
                    "  `report_type` varchar(255) NOT NULL DEFAULT '',"+
                    "   `sys_dt_creazione` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n"+
                    "  `sys_user_creazione` int(11) NOT NULL DEFAULT '0',\n"+
                    "  `sys_dt_modifica` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n"+
                    "  `sys_user_modifica` int(11) NOT NULL DEFAULT '0',\n"+
                    "  `sys_optilock` int(11) NOT NULL DEFAULT '0',\n"+
                    "  PRIMARY KEY (`id`)\n"+
                    ") ENGINE=MyISAM DEFAULT CHARSET=UTF8");
        // Checked separately from the table, so a qm_queries table that already existed without
        // this index still gets it.
        if (!dbt.indexExists("qm_queries", "by_target_user_id"))
            execSQL("Adding new index: by_target_user_id",
            "ALTER TABLE `qm_queries` ADD INDEX `by_target_user_id` ( `target_user_id` ) ");
    }

    @Override
    public void checkSanity() {
    }
    
    @Override
    public boolean isUpdateOk() {
        return !dbErrors;
    }
    
  

}
