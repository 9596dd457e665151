package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Aggiunge report_to in qm_reports e code_possibili
 */
public class Ver120901 extends BasicUpdater {

	/**
	 * Update from ...
	 */
	public int getUpdatesOn() {
		// Runs only on a database at schema version 41; the result must equal the next updater's
		// getUpdatesOn so the chain stays unbroken.
		return 41;
	}

	/**
	 * Upgrade to ...
	 */
	public int getDbVersionAfter() {
		return 42;
	}

	/**
	 * Returns version name
	 */
	public java.lang.String getDbVersionAfterUpdate()
	{
		return "12.9.1";
	}

	/**
	 * Returns the name you want to see on the alert 
	 */
	public String getDbVersionNameAfterUpdate() {
		return "12.9.1";
	}

	/**
	 * Perform the update
	 */
	public void doUpdate() {
		// Marked as run before the column changes, so a failed ALTER still counts as run; failures
		// show only through isUpdateOk.
		this.boHasRun = true;
		// code_possibili
		this.addFieldIfMissing("code_possibili", "report_to", "TEXT NOT NULL AFTER `agenti_spilloff_2`");
		
		// qm_reports
		this.addFieldIfMissing("qm_reports", "report_to", "TEXT NOT NULL AFTER `visibility_key`");
	}

	/**
	 * Check if we left the db in a worse state then what we found :p
	 */
	public void checkSanity() {
	}

	/**
	 * Returns true if no db error occurred
	 */
	public boolean isUpdateOk() {
		// Any failed statement in this updater reports the whole step as failed.
		return !this.dbErrors;
	}
}
