/*
 * Widens the amo_numbers.state enum with ok and ko, keyed to schema version 97 and reporting 98.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver240229_amo_6554c extends BasicUpdater {

	public static final int VERSION = 97;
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
		// The five earlier values keep their order, with the new ones appended, so stored states
		// keep their meaning. This ALTER is unguarded and repeats on each call.
		execSQL("Statuses ok/ko for numbers",
  "ALTER TABLE `amo_numbers`  CHANGE `state` `state` ENUM('todo','reserved','dialed','placed','dispos','ok','ko')    NOT NULL  DEFAULT 'todo'" );
 
		boHasRun = true;
		}
}
