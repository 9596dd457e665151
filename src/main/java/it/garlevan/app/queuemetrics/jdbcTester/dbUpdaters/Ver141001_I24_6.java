/*
 * Step 60 to 61 adds an isGoal flag to call_features, the table the 55 to 56 step creates.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver141001_I24_6 extends BasicUpdater {
	@Override
	public int getUpdatesOn() { return 60; }

	@Override
	public int getDbVersionAfter() { return 61; }

	public String getDbVersionAfterUpdate() { return "14.10.02";}

    @Override
    public String getDbVersionNameAfterUpdate() { return "14.10.02";}

	/**
	 * This uses the same two-part guard as the call_id step. It skips when isGoal is already there
	 * and requires relev_outcomes, because the new column is positioned after it. Existing rows
	 * get the default 0.
	 */
	@Override
	public void doUpdate() {
		// ALWAYS SET TO true
		this.boHasRun = true;

		// ********************************************************************
		//  ADD YOUR UPDATES HERE
		// ********************************************************************
        if (!dbt.fieldExists("call_features", "isGoal") && dbt.fieldExists("call_features", "relev_outcomes"))
            execSQL("Adding goal field to call features table",
                      "ALTER TABLE `call_features` ADD `isGoal` TINYINT( 3 ) UNSIGNED NOT NULL DEFAULT '0' AFTER `relev_outcomes`;");

	}

	@Override
	public void checkSanity() {
	}

    @Override
    public boolean isUpdateOk() { return !this.dbErrors; }
}
