/*
 * Moves the schema from number 21 to 22, named 1.6.1S1, by creating the export_calls and
 * export_jobs tables when they are absent. doUpdate marks the updater as run, then issues one
 * execSQL per missing table, each with a readable label and the DDL text. isUpdateOk reports the
 * result by negating the dbErrors field inherited from BasicUpdater, and checkSanity does nothing.
 * The 21 and 22 link up with Ver163, whose getDbVersionAfter returns 21, and with Ver161S2, whose
 * getUpdatesOn returns 22.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver161S1 extends BasicUpdater {

    /**
     * Number of the schema this step applies on; together with getDbVersionAfter it forms one link
     * of the numbered chain, here 21 to 22.
     */
    @Override
    public int getUpdatesOn() {
        return 21;
    }

    @Override
    public int getDbVersionAfter() {
        return 22;
    }

    /**
     * Gives the release string 1.6.1, while getDbVersionNameAfterUpdate gives the finer name
     * 1.6.1S1; every Ver161S updater returns 1.6.1 here.
     */
    public String getDbVersionAfterUpdate() {
        return "1.6.1";
    }

    @Override
    public String getDbVersionNameAfterUpdate() {
        return "1.6.1S1";
    }

    @Override
    public void doUpdate() {
        // Set before any SQL runs, so the flag is true even when a later statement fails.
        this.boHasRun = true;

        // Add export calls and export jobs tables
        if (!dbt.tableExists("export_calls")) {
            // export_calls holds one row per call with call_id as its auto-increment key; job_id
            // matches an export_jobs row by value only, since no foreign key is declared;
            // call_status accepts only L, C, X, D or NULL.
            execSQL(
                    "Creating export_calls table",
                    "CREATE TABLE `export_calls` ("
                    + "`call_id` int(11) NOT NULL auto_increment,"
                    + "`job_id` int(11) default NULL,"
                    + "`call_status` enum('L','C','X','D') default NULL,"
                    + "`ast_uniqueid` varchar(100) default NULL,"
                    + "`sys_dt_creazione` datetime default NULL,"
                    + "`sys_user_creazione` int(11) default '0',"
                    + "`sys_dt_modifica` datetime default NULL,"
                    + "`sys_user_modifica` int(11) default '0',"
                    + "`sys_optilock` int(11) default '0',"
                    + "`ast_queue` varchar(100) default NULL,"
                    + "`ast_timestart` int(10) unsigned default NULL,"
                    + "`ast_waittime` int(10) unsigned default NULL,"
                    + "`ast_talktime` int(10) unsigned default NULL,"
                    + "`ast_agent` varchar(100) default NULL,"
                    + "`ast_caller` varchar(100) default NULL,"
                    + "`ast_callstatus` varchar(10) default NULL,"
                    + "`ast_queuepos` int(10) unsigned default NULL,"
                    + "`ast_disconnection` varchar(100) default NULL,"
                    + "`ast_attempts` int(10) unsigned default NULL,"
                    + "`ast_stints` int(10) unsigned default NULL,"
                    + "`ast_server` varchar(100) default NULL,"
                    + "`ast_ivr` varchar(100) default NULL,"
                    + "`ast_dnis` varchar(100) default NULL,"
                    + "`job_type_code` smallint(6) NOT NULL,"
                    + "`job_param1` varchar(128) NOT NULL,"
                    + "`job_param2` varchar(128) NOT NULL,"
                    + "`job_param3` varchar(128) NOT NULL,"
                    + "PRIMARY KEY  (`call_id`)"
                    + ") ENGINE=MyISAM ;");
        }
        // Each table has its own tableExists guard, so either one can still be created when the
        // other is already there.
        if (!dbt.tableExists("export_jobs")) {
            // Every column is NOT NULL with no default, so inserts must supply each value;
            // Ver161S8 later drops job_class and adds job_type_code.
            execSQL(
                    "Creating export_jobs table",
                    "CREATE TABLE `export_jobs` ("
                    + "`job_id` int(11) NOT NULL auto_increment,"
                    + "`job_name` varchar(100) NOT NULL,"
                    + "`job_status` varchar(2) NOT NULL,"
                    + "`security_key` varchar(50) NOT NULL,"
                    + "`sys_dt_creazione` datetime NOT NULL,"
                    + "`sys_user_creazione` int(11) NOT NULL,"
                    + "`sys_dt_modifica` datetime NOT NULL,"
                    + "`sys_user_modifica` int(11) NOT NULL,"
                    + "`sys_optilock` int(11) NOT NULL,"
                    + "`job_folder` varchar(200) NOT NULL,"
                    + "`job_class` varchar(100) NOT NULL,"
                    + "`job_params` varchar(200) NOT NULL,"
                    + "PRIMARY KEY  (`job_id`)"
                    + ") ENGINE=MyISAM; "
            );
        }


    }

    public void checkSanity() {
        // no tests here
    }



    /**
     * True only when dbErrors is false; the flag is inherited and is not set in this class.
     */
    public boolean isUpdateOk() {
        return !dbErrors;
    }
}
