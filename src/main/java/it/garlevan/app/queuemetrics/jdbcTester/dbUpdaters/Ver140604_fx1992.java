package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Handle queue direction undefined
 */

public class Ver140604_fx1992 extends BasicUpdater {

	/**
	 * Update from ...
	 */
	public int getUpdatesOn() {
		// Reapplies the same q_direction change as Ver130501, for databases at 52.
		return 52;
	}

	/**
	 * Upgrade to ...
	 */
	public int getDbVersionAfter() {
		return 53;
	}

	/**
	 * Returns version name
	 */
	public java.lang.String getDbVersionAfterUpdate()
	{
		return "14.06.04";
	}

	/**
	 * Returns the name you want to see on the alert 
	 */
	public String getDbVersionNameAfterUpdate() {
		return "14.06.04";
	}

	/**
	 * Perform the update
	 */
	public void doUpdate() {
		this.boHasRun = true; // always
		
		// Rerunning the identical ENUM definition is harmless on databases already changed by
		// Ver130501.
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
