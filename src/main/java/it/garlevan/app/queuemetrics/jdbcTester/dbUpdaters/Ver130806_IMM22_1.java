package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * IMM22 first batch - admin pause code
 */
public class Ver130806_IMM22_1 extends BasicUpdater {

	/**
	 * Update from ... this is first step from 13.04.
	 */
	public int getUpdatesOn() {
		// Branches off 44 into the IMM22 steps; together with the next step it reaches 46, where
		// Ver130501 continues.
		return 44;
	}

	/**
	 * Upgrade to ...
	 */
	public int getDbVersionAfter() {
		return 45;
	}

	/**
	 * Returns version name
	 */
	public java.lang.String getDbVersionAfterUpdate()
	{
		return "13.05_I22";
	}

	/**
	 * Returns the name you want to see on the alert 
	 */
	public String getDbVersionNameAfterUpdate() {
		return "13.05_I22";
	}

	/**
	 * Perform the update
	 */
	public void doUpdate() {
		this.boHasRun = true; // always
		
		// No NOT NULL or DEFAULT is given, so the column becomes nullable after this change; rows
		// with a pauseType outside the four listed values would not survive the redefinition.
		this.execSQL("Add admin pause type", "ALTER TABLE `pause_codes` CHANGE `pauseType` `pauseType` ENUM( '-', 'w', 'o', 'a' )");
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
