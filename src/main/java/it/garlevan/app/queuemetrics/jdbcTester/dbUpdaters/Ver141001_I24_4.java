/*
 * Step 58 to 59 redefines agent_history.event_type as a four-value ENUM that includes mtgevent and
 * keeps the 'unknown' default.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver141001_I24_4 extends BasicUpdater {
	@Override
	public int getUpdatesOn() { return 58; }

	@Override
	public int getDbVersionAfter() { return 59; }

	public String getDbVersionAfterUpdate() { return "14.10.02";}

    @Override
    public String getDbVersionNameAfterUpdate() { return "14.10.02";}

	@Override
	public void doUpdate() {
		// ALWAYS SET TO true
		this.boHasRun = true;

		// ********************************************************************
		//  ADD YOUR UPDATES HERE
		// ********************************************************************
        if (dbt.fieldExists("agent_history", "event_type"))
        {
            // The fieldExists guard leaves a database without this column untouched. CHANGE takes
            // the old and new column names, which are the same here, so only the type is
            // redefined.
            execSQL("Adding meeting event on Agent History table",
                      "ALTER TABLE `agent_history` CHANGE `event_type` " +
                      "`event_type` ENUM( 'unknown', 'agroupchange', " +
                      "'cbtevent', 'mtgevent' ) NOT NULL DEFAULT 'unknown'");
        }

	}

	@Override
	public void checkSanity() {
	}

    @Override
    public boolean isUpdateOk() { return !this.dbErrors; }
}
