/*
 * Drops the qm_relationships and qm_interactions tables created by the version 87 step, keyed to
 * schema version 91 and reporting 92.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver230606_2_remRelationshipsInteractions_6294 extends BasicUpdater {

	@Override
	public int getUpdatesOn()
	{
		return 91;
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

		// Any rows in these tables are lost, and the enabled column that the version 89 step
		// handles goes with them.
		dropTableIfExists("qm_relationships");
		dropTableIfExists("qm_interactions");
		boHasRun = true;
		}
}
