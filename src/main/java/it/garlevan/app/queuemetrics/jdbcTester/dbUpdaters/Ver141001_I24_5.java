/*
 * Step 59 to 60 adds a call_id column to qm_tasks, placed directly after refers_to.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver141001_I24_5 extends BasicUpdater {
	@Override
	public int getUpdatesOn() { return 59; }

	@Override
	public int getDbVersionAfter() { return 60; }

	public String getDbVersionAfterUpdate() { return "14.10.02";}

    @Override
    public String getDbVersionNameAfterUpdate() { return "14.10.02";}

	/**
	 * Both conditions are needed. The first skips the ALTER when call_id is already present. The
	 * second matters because MySQL rejects AFTER `refers_to` if refers_to does not exist. Existing
	 * rows get an empty string in the new NOT NULL column.
	 */
	@Override
	public void doUpdate() {
		// ALWAYS SET TO true
		this.boHasRun = true;

		// ********************************************************************
		//  ADD YOUR UPDATES HERE
		// ********************************************************************

        if (!dbt.fieldExists("qm_tasks", "call_id") && dbt.fieldExists("qm_tasks", "refers_to"))
          execSQL("Adding call_id field to tasks table",
                    "ALTER TABLE `qm_tasks` ADD `call_id` VARCHAR( 50 ) NOT NULL AFTER `refers_to`;");
        

	}

	@Override
	public void checkSanity() {
	}

    @Override
    public boolean isUpdateOk() { return !this.dbErrors; }
}
