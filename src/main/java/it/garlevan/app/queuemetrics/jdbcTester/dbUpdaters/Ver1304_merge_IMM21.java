package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Update catchall
 */
public class Ver1304_merge_IMM21 extends BasicUpdater {

	/**
	 * Update from ...
	 */
	public int getUpdatesOn() {
		// Version 44 is where both Ver130806_IMM22_1 and the next step resume, so 44 must stay the
		// output here.
		return 43;
	}

	/**
	 * Upgrade to ...
	 */
	public int getDbVersionAfter() {
		return 44;
	}

	/**
	 * Returns version name
	 */
	public java.lang.String getDbVersionAfterUpdate()
	{
		return "13.04";
	}

	/**
	 * Returns the name you want to see on the alert 
	 */
	public String getDbVersionNameAfterUpdate() {
		return "13.04";
	}

	/**
	 * Perform the update
	 */
	public void doUpdate() {

		this.boHasRun = true; // always
		
		// Both columns are added in one statement, keyed only on qaform_id; if qaform_id exists
		// but item_code does not, item_code is never added.
		if( !this.dbt.fieldExists("qa_comments", "qaform_id") ) {
			this.execSQL("Creating form_id on qa_comments", 
						 "ALTER TABLE `qa_comments`  ADD `qaform_id` INT( 11 ) NOT NULL DEFAULT '0',  ADD `item_code` VARCHAR( 5 ) NOT NULL AFTER `qaform_id`");
		}
		
		// Set di attr type corretto
		if( this.dbt.fieldExists("qa_forms_items_attr", "attr_type") ) {
			// Redefining the SET fails or drops values on rows holding a member not in this list,
			// so keep every value already in use.
			this.execSQL("Allowed set for attr_type", 
						"ALTER TABLE `qa_forms_items_attr`  CHANGE `attr_type` `attr_type` SET( 'rule', 'weight', 'shortcut', 'extrascore', 'nonscoring' ) NOT NULL");
		}
		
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
