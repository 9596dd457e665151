/*
 * Moves the schema from 62 to 63 by creating the skills table when dbt reports it missing. The
 * name 15.02.09 is shared with Ver150209_sqs, which starts at 63, so only the numeric versions
 * tell the two steps apart.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver150209_newtab_skills extends BasicUpdater {
    @Override
    public int getUpdatesOn() {
        return 62;
    }
    
    @Override
    public int getDbVersionAfter() {
        return 63;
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
        // Only the table's existence is checked, so an existing skills table is kept unchanged
        // even if its columns differ. Every column except skill_id has a default, and the sys_dt_
        // dates default to the zero datetime.
        if (!dbt.tableExists("skills"))
            execSQL("Create new table: skills",
            
                    "CREATE TABLE `skills` (\n"+
                    "  `skill_id` int(10) unsigned NOT NULL AUTO_INCREMENT,\n"+
                    "  `sk_code` varchar(100) NOT NULL DEFAULT '',\n"+
                    "  `sk_descr` varchar(200) NOT NULL DEFAULT '',\n"+
                    "  `key_visible` varchar(200) NOT NULL DEFAULT '',\n"+
                    "  `sys_dt_creazione` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n"+
                    "  `sys_user_creazione` int(11) NOT NULL DEFAULT '0',\n"+
                    "  `sys_dt_modifica` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n"+
                    "  `sys_user_modifica` int(11) NOT NULL DEFAULT '0',\n"+
                    "  `sys_optilock` int(11) NOT NULL DEFAULT '0',\n"+
                    "  PRIMARY KEY (`skill_id`)\n"+
                    ") ENGINE=MyISAM DEFAULT CHARSET=UTF8");
    }

    @Override
    public void checkSanity() {
    }
    
    @Override
    public boolean isUpdateOk() {
        return !dbErrors;
    }
    
  

}
