package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Adds ses_shortcut to qa_forms_items
 */

public class Ver130502 extends BasicUpdater {

	/**
	 * Update from ...
	 */
	public int getUpdatesOn() {
		// Follows Ver130501 at 47 and hands 48 to Ver130503.
		return 47;
	}

	/**
	 * Upgrade to ...
	 */
	public int getDbVersionAfter() {
		return 48;
	}

	/**
	 * Returns version name
	 */
	public java.lang.String getDbVersionAfterUpdate()
	{
		return "13.05_R02";
	}

	/**
	 * Returns the name you want to see on the alert 
	 */
	public String getDbVersionNameAfterUpdate() {
		return "13.05_R02";
	}

	/**
	 * Perform the update
	 */
	public void doUpdate() {

		
		this.boHasRun = true; // always
		
		// Nullable with default 0, so existing form items read as 0 until set.
		this.addFieldIfMissing("qa_forms_items", 
							   "ses_shortcut", 
							   "TINYINT( 1 ) NULL DEFAULT '0' AFTER `shortcut`");
		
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
		return !this.dbErrors;
	}
}
