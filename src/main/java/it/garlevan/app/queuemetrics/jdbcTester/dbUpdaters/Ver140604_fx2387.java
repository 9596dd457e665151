package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Add conversions count into perftrack
 */

public class Ver140604_fx2387 extends BasicUpdater {

	/**
	 * Update from ...
	 */
	public int getUpdatesOn() {
		return 53;
	}

	/**
	 * Upgrade to ...
	 */
	public int getDbVersionAfter() {
		return 54;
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

		// Step order matters: first 'cont' is added alongside 'conv', so rows can be moved before
		// 'conv' is dropped.
		this.execSQL("fx2387 P1", "ALTER TABLE `qa_perftrack_rules` CHANGE `rule_target` `rule_target` ENUM('unknown','sph','qcph','cph','sales','qc','conv','ncalls','calllength','forms','avgscore','flunked','cont') NOT NULL DEFAULT 'unknown'");
		// Moves every 'conv' row to 'cont' while both values are still allowed.
		this.execSQL("fx2387 P2", "UPDATE `qa_perftrack_rules` SET `rule_target` = 'cont' WHERE `qa_perftrack_rules`.`rule_target` = 'conv'");
		// 'conv' is now removed; running this before P2 would leave old 'conv' rows without a
		// valid value.
		this.execSQL("fx2387 P3", "ALTER TABLE `qa_perftrack_rules` CHANGE `rule_target` `rule_target` ENUM('unknown','sph','qcph','cph','sales','qc','cont','ncalls','calllength','forms','avgscore','flunked','convs','qconvs') NOT NULL DEFAULT 'unknown'");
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
