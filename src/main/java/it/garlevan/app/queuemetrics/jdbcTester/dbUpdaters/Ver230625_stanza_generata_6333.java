/*
 * Adds the pbx_command text column to fb_actions, keyed to schema version 93 and reporting 94.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver230625_stanza_generata_6333 extends BasicUpdater {

	@Override
	public int getUpdatesOn()
	{
		return 93;
	}

	@Override
	public int getDbVersionAfter()
	{
		return getUpdatesOn()+1;
	}

	public String getDbVersionAfterUpdate()
	{
		return "23.06";
	}

	@Override
	public String getDbVersionNameAfterUpdate() {
		return "23.06";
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

		// AFTER `result` places the new column next to an existing result column, so fb_actions
		// must already have one or the statement fails.
		addFieldIfMissing("fb_actions","pbx_command","MEDIUMTEXT  NOT NULL DEFAULT '' AFTER `result`");

		boHasRun = true;
		}
}
