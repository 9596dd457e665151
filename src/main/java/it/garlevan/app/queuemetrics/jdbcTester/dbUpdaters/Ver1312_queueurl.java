/*
 * Widens code_possibili.queue_url to VARCHAR(250) NOT NULL and moves the schema from version 49 to
 * 50. isUpdateOk reports the inherited dbErrors flag.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver1312_queueurl extends BasicUpdater {

	@Override
	public int getUpdatesOn() {
		return 49;
	}

	@Override
	public int getDbVersionAfter() {
		return 50;
	}

	public String getDbVersionAfterUpdate() {
		return "13.12";
	}

	@Override
	public String getDbVersionNameAfterUpdate() {
		return "13.12";
	}

	@Override
	public void doUpdate() {

		this.boHasRun = true;

		// When the column is absent, nothing is executed but the step still counts as run.
		if(dbt.fieldExists("code_possibili", "queue_url" )) {
			
			this.execSQL("Updating field size for queue_url",
					"ALTER TABLE `code_possibili`  CHANGE COLUMN `queue_url` `queue_url` VARCHAR(250) NOT NULL");
			
		}
	}

	@Override
	public void checkSanity() {
		
	}

	@Override
	public boolean isUpdateOk() {
		return !this.dbErrors;
	}

}
