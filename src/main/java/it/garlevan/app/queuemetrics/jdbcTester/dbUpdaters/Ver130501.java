package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Handle queue direction undefined
 */

public class Ver130501 extends BasicUpdater {

	/**
	 * Update from ...
	 */
	public int getUpdatesOn() {
		// Starts at 46, reached through the two IMM22 steps, not directly from this file's
		// predecessor in name order.
		return 46;
	}

	/**
	 * Upgrade to ...
	 */
	public int getDbVersionAfter() {
		return 47;
	}

	/**
	 * Returns version name
	 */
	public java.lang.String getDbVersionAfterUpdate()
	{
		return "13.05_R01";
	}

	/**
	 * Returns the name you want to see on the alert 
	 */
	public String getDbVersionNameAfterUpdate() {
		return "13.05_R01";
	}

	/**
	 * Perform the update
	 */
	public void doUpdate() {
		this.boHasRun = true; // always
		
		// Runs unconditionally; ENUM redefinition keeps existing 'inbound' and 'outbound' rows
		// since both stay in the list.
		this.execSQL("Handle undefined queue direction", "ALTER TABLE `code_possibili` CHANGE `q_direction` `q_direction` ENUM( 'inbound', 'outbound', 'undefined' ) NOT NULL DEFAULT 'inbound'");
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
