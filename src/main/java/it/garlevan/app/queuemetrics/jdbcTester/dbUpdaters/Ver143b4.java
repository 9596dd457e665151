/*
 * Step 3 to 4 adds a q_frontpage column to code_possibili. Existing rows get the default 1.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver143b4 extends BasicUpdater {
	@Override
	public int getUpdatesOn() { return 3; }

	@Override
	public int getDbVersionAfter() { return 4; }

	public String getDbVersionAfterUpdate() { return "1.4.3b4";}

    @Override
    public String getDbVersionNameAfterUpdate() { return "1.4.3b4";}

	@Override
	public void doUpdate() {
		// ALWAYS SET TO true
		this.boHasRun = true;

		// ********************************************************************
		//  ADD YOUR UPDATES HERE
		// ********************************************************************
        if (!dbt.fieldExists("code_possibili","q_frontpage")) {
        	// This runs only when q_frontpage is absent, so running the step again adds nothing.
        	// Because of AFTER `q_direction`, MySQL rejects the statement if q_direction does not
        	// exist.
        	execSQL("Adding the queue's frontpage switch",
        		"ALTER TABLE `code_possibili` ADD `q_frontpage` TINYINT DEFAULT '1' NOT NULL AFTER `q_direction` ;");
        	
        }
	}

	@Override
	public void checkSanity() {
	}

    @Override
    public boolean isUpdateOk() { return !this.dbErrors; }
}
