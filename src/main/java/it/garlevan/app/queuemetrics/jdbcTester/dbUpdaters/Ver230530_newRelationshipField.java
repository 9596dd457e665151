/*
 * Adds the enabled column, default 1, to qm_relationships, as the step keyed to schema version 89
 * that reports 90 afterwards.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver230530_newRelationshipField extends BasicUpdater {

	@Override
	public int getUpdatesOn()
	{
		return 89;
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
		// The CREATE in the version 87 step already defines enabled, so this call matters only for
		// a qm_relationships built without that column.
		addFieldIfMissing("qm_relationships","enabled","tinyint(1) NOT NULL DEFAULT '1'");

		}
}
