/*
 * Moves the schema from 9 to 10, named 1.5.3b1, by creating the arch_syslog table when dbt reports
 * it missing.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver153b1 extends BasicUpdater {
    @Override
    public int getUpdatesOn() {
        return 9;
    }

    @Override
    public int getDbVersionAfter() {
        return 10;
    }

    public String getDbVersionAfterUpdate() {
        return "1.5.3b1";
    }
    
    @Override
    public String getDbVersionNameAfterUpdate() {
        return "1.5.3b1";
    }

    @Override
    public void doUpdate() {
        boHasRun = true;
        // Only the table name is checked, so an existing arch_syslog keeps its old shape. The
        // by_action key leads with sys_dt_creazione and then action, so it serves time-range
        // lookups, optionally narrowed by action, rather than lookups by action alone. The four
        // text columns are NOT NULL with no default.
        if (!dbt.tableExists("arch_syslog")) {
            execSQL("Creating arch_syslog table",
                    " CREATE TABLE `arch_syslog` ("+
                    "  `log_id` int(11) NOT NULL auto_increment,"+        
                    "  `sys_dt_creazione` datetime NOT NULL,"+
                    "  `sys_user_creazione` int(11) NOT NULL,"+    
		    "  `session` varchar(50) NOT NULL,"+
		    "  `action` int(11) NOT NULL,"+
		    "  `text1` text NOT NULL,"+
		    "  `text2` text NOT NULL,"+
		    "  `text3` text NOT NULL,"+
		    "  `text4` text NOT NULL,"+
                    "  PRIMARY KEY  (`log_id`),"+
                    "  KEY `by_action` (`sys_dt_creazione`,`action`)"+
                    " ) ENGINE=MyISAM  "); 
        }
    }

    public void checkSanity() {
    }    

    public boolean isUpdateOk() {
        return !dbErrors;
    }

    
}
