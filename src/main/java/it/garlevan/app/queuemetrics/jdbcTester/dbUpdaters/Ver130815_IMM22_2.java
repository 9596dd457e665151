package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * IMM22 second batch - add 4 ratings
 */
public class Ver130815_IMM22_2 extends BasicUpdater {

	/**
	 * Update from ... this is step 2 from 13.04.
	 */
	public int getUpdatesOn() {
		// Second IMM22 step, 45 to 46; shares its version name with the first step.
		return 45;
	}

	/**
	 * Upgrade to ...
	 */
	public int getDbVersionAfter() {
		return 46;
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
		
		// Each label is placed AFTER the one added just before it, so these lines must keep this
		// order; only the first depends on the existing rating_3 column.
		this.addFieldIfMissing("qa_forms", "rating_1_label", "VARCHAR( 255 ) NOT NULL DEFAULT 'Issue' AFTER `rating_3`" );
		// Short labels are capped at 32 characters, long ones at 255; existing forms get the
		// English defaults.
		this.addFieldIfMissing("qa_forms", "rating_1_labelshort", "VARCHAR( 32 ) NOT NULL DEFAULT 'Issue' AFTER `rating_1_label`" );
		this.addFieldIfMissing("qa_forms", "rating_2_label", "VARCHAR( 255 ) NOT NULL DEFAULT 'Req. Impr.' AFTER `rating_1_labelshort`" );
		this.addFieldIfMissing("qa_forms", "rating_2_labelshort", "VARCHAR( 32 ) NOT NULL DEFAULT 'Impr.' AFTER `rating_2_label`" );
		this.addFieldIfMissing("qa_forms", "rating_3_label", "VARCHAR( 255 ) NOT NULL DEFAULT 'Meets exp.' AFTER `rating_2_labelshort`" );
		this.addFieldIfMissing("qa_forms", "rating_3_labelshort", "VARCHAR( 32 ) NOT NULL DEFAULT 'Meet' AFTER `rating_3_label`" );
		this.addFieldIfMissing("qa_forms", "rating_4_label", "VARCHAR( 255 ) NOT NULL DEFAULT 'Exceeds exp.' AFTER `rating_3_labelshort`" );
		this.addFieldIfMissing("qa_forms", "rating_4_labelshort", "VARCHAR( 32 ) NOT NULL DEFAULT 'Exc.' AFTER `rating_4_label`" );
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
