package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Crea export_reports
 */
public class Ver130301 extends BasicUpdater {

	/**
	 * Update from ...
	 */
	public int getUpdatesOn() {
		// Picks up at 42, the version Ver120901 leaves behind.
		return 42;
	}

	/**
	 * Upgrade to ...
	 */
	public int getDbVersionAfter() {
		return 43;
	}

	/**
	 * Returns version name
	 */
	public java.lang.String getDbVersionAfterUpdate()
	{
		return "13.3.1";
	}

	/**
	 * Returns the name you want to see on the alert 
	 */
	public String getDbVersionNameAfterUpdate() {
		return "13.3.1";
	}

	/**
	 * Perform the update
	 */
	public void doUpdate() {
		// Crea e' sufficiente occuparsi del crea, in quanto la tabella e' vuota
		// e quindi nulla si rompe
		this.addTableIfMissing("export_reports", "CREATE TABLE `export_reports` ("
														+ " `id` INT( 11 ) NOT NULL AUTO_INCREMENT, "
														+ "`name` VARCHAR( 255 ) NOT NULL , "
														+ "`period` VARCHAR( 5 ) NOT NULL, "
														+ "`queue_id` INT( 11 ) NOT NULL , "
														+ "`report_id` INT( 11 ) NOT NULL , "
														+ "`email_list` VARCHAR( 255 ) NOT NULL, "
														+ "`export_type` ENUM( 'PDF', 'XLS' ) NOT NULL , "
														+ "`orientation` enum('PORTRAIT','LANDSCAPE') NOT NULL, "
														+ "`security_key` VARCHAR( 50 ) NOT NULL , "
														+ "`sys_dt_creazione` DATETIME NOT NULL , "
														+ "`sys_user_creazione` INT( 11 ) NOT NULL , "
														+ "`sys_dt_modifica` DATETIME NOT NULL , "
														+ "`sys_user_modifica` INT( 11 ) NOT NULL , "
														+ "`sys_optilock` INT( 11 ) NOT NULL , "
														+ "PRIMARY KEY ( `id` ) "
														+ ") ENGINE = MYISAM");
		// Here the flag is set after the table step, unlike most updaters; an exception thrown by
		// addTableIfMissing would leave it unset.
		this.boHasRun = true;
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
