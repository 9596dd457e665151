/*
 * Adds state_valid_through to amo_numbers and dlr_can_reserve to amo_lists, keyed to schema
 * version 96 and reporting 97.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver240223_amo_6554b extends BasicUpdater {

	public static final int VERSION = 96;
	@Override
	public int getUpdatesOn()
	{
		return VERSION;
	}

	@Override
	public int getDbVersionAfter()
	{
		return getUpdatesOn()+1;
	}

	public String getDbVersionAfterUpdate()
	{
		return "24.02";
	}

	@Override
	public String getDbVersionNameAfterUpdate() {
		return "24.02";
	}
	

	
	@Override
	public void checkSanity() {}

	@Override
	public boolean isUpdateOk() {
		return !dbErrors;
	}
	
	@Override
	public void doUpdate()
	{
		// Both AFTER clauses name columns created by the version 95 step, so that step must have
		// run first; the new datetime column follows state.
		addFieldIfMissing("amo_numbers","state_valid_through","DATETIME NOT NULL DEFAULT '0000-00-00 00:0:00' AFTER `state`");
		addFieldIfMissing("amo_lists","dlr_can_reserve","ENUM('open','completed')  NOT NULL  DEFAULT 'open'  AFTER `dlr_state`");
		boHasRun = true;
		}
}
