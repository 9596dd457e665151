/*
 * Adds title and external_ref to qm_cases and status to qm_clients, keyed to schema version 88 and
 * reporting 89. New client status values default to 1, unlike the qm_cases status default of 0.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver230530_newCasesAndClientsFields_6195 extends BasicUpdater {

	@Override
	public int getUpdatesOn()
	{
		return 88;
	}

	@Override
	public int getDbVersionAfter()
	{
		return getUpdatesOn()+1;
	}

	public String getDbVersionAfterUpdate()
	{
		return "23.05.1";
	}

	@Override
	public String getDbVersionNameAfterUpdate() {
		return "23.05.1";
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
		boHasRun = true;
		addFieldIfMissing("qm_cases","title","varchar(50) NOT NULL default ''");
		// external_ref must exist before the version 90 step places merge_id after it.
		addFieldIfMissing("qm_cases","external_ref","varchar(50) NOT NULL default ''");

		addFieldIfMissing("qm_clients","status","tinyint(4) NOT NULL DEFAULT '1'");

		}
}
