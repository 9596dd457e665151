/*
 * Moves schema 28 to 29, named 1.6.1S8, by replacing export_jobs.job_class with a numeric
 * job_type_code column.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver161S8 extends BasicUpdater {

    @Override
    public int getUpdatesOn() {
        return 28;
    }

    @Override
    public int getDbVersionAfter() {
        return 29;
    }

    public String getDbVersionAfterUpdate() {
        return "1.6.1";
    }

    @Override
    public String getDbVersionNameAfterUpdate() {
        return "1.6.1S8";
    }

    @Override
    public void doUpdate() {
        this.boHasRun = true;

        // add job type code field of each job
        addFieldIfMissing("export_jobs", "job_type_code", " SMALLINT( 6 ) NOT NULL DEFAULT '0' AFTER `job_folder` ");
        // job_type_code is added first, after job_folder, with default 0 so existing rows get a
        // value. The drop runs only while job_class is still present, so a rerun skips it.
        if (dbt.fieldExists("export_jobs", "job_class")) {
            execSQL("Removing job_class field in the export_job table",
                    "ALTER TABLE `export_jobs` DROP `job_class`");
        }

    }

    @Override
    public void checkSanity() {
        // no tests here
    }

    @Override
    public boolean isUpdateOk() {
        return !dbErrors;
    }
}
