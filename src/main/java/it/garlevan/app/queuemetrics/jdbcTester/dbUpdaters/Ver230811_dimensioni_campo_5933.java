/*
 * Redefines qm_cbts.url as VARCHAR(245) NOT NULL, keyed to schema version 94 and reporting 95.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver230811_dimensioni_campo_5933 extends BasicUpdater {

	@Override
	public int getUpdatesOn()
	{
		return 94;
	}

	@Override
	public int getDbVersionAfter()
	{
		return getUpdatesOn()+1;
	}

	public String getDbVersionAfterUpdate()
	{
		return "23.08";
	}

	@Override
	public String getDbVersionNameAfterUpdate() {
		return "23.08";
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
		// Unlike the guarded steps, this ALTER runs on each call. CHANGE with the same name on
		// both sides keeps the column and only resets its type.
		execSQL("Correct length for qm_cbts.url ",
  "ALTER TABLE `qm_cbts` CHANGE `url` `url` VARCHAR(245)   NOT NULL " );
 
		boHasRun = true;
		}
}
