/*
 * Moves schema 23 to 24, named 1.6.1S3, by creating the qm_tasks table when it is absent.
 * isUpdateOk reports the inherited dbErrors flag, and checkSanity checks nothing.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver161S3 extends BasicUpdater {

    @Override
    public int getUpdatesOn() {
        return 23;
    }

    @Override
    public int getDbVersionAfter() {
        return 24;
    }

    public String getDbVersionAfterUpdate() {
        return "1.6.1";
    }

    @Override
    public String getDbVersionNameAfterUpdate() {
        return "1.6.1S3";
    }

    @Override
    public void doUpdate() {
        this.boHasRun = true;

        // If qm_tasks already exists, nothing is altered, even if its columns differ. Ver161S6 and
        // Ver161S7 later add notes, pID and pFamily to this table.
        if (!dbt.tableExists("qm_tasks")) {
            // Only data1, data2 and data3 may be NULL. The keys serve lookups by recipient user or
            // class together with status, by refers_to together with task_type, and by creator;
            // each composite key can also be used for its first column alone.
            execSQL("Creating qm_tasks table",

                    "CREATE TABLE `qm_tasks` ( "
                    + "`task_id` int(11) NOT NULL auto_increment, "
                    + "`to_user` int(11) NOT NULL, "
                    + "`to_class` int(11) NOT NULL, "
                    + "`task_type` int(11) NOT NULL, "
                    + "`task_status` tinyint(4) NOT NULL, "
                    + "`related_to` int(11) NOT NULL, "
                    + "`refers_to` int(11) NOT NULL, "
                    + "`message` text NOT NULL, "
                    + "`data1` text, "
                    + "`data2` text, "
                    + "`data3` text, "
                    + "`valid_from` datetime NOT NULL, "
                    + "`expires_on` datetime NOT NULL, "
                    + "`processed_on` datetime NOT NULL, "
                    + "`sys_dt_creazione` datetime NOT NULL, "
                    + "`sys_user_creazione` int(11) NOT NULL, "
                    + "`sys_dt_modifica` datetime NOT NULL, "
                    + "`sys_user_modifica` int(11) NOT NULL, "
                    + "`sys_optilock` int(11) NOT NULL, "
                    + "PRIMARY KEY  (`task_id`), "
                    + "KEY `unread_tasks` (`to_user`,`task_status`), "
                    + "KEY `tasks_class` (`to_class`,`task_status`), "
                    + "KEY `ext_reference` (`refers_to`,`task_type`), "
                    + "KEY `my_own` (`sys_user_creazione`)"
                    + ") ENGINE=MyISAM ");
        }

    }


    public void checkSanity() {
        // no tests here
    }

    public boolean isUpdateOk() {
        return !dbErrors;
    }
}
