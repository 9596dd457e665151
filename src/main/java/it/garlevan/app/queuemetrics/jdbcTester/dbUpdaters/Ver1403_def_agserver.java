/*
 * Adds a default_server column (varchar(50), empty default) to agenti_noti after aliases, taking
 * the schema from version 50 to 51, right after the queue_url step that ends at 50.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Adds a default server for agents
 */
public class Ver1403_def_agserver extends BasicUpdater {

	@Override
	public int getUpdatesOn() {
		return 50;
	}

	@Override
	public int getDbVersionAfter() {
		return 51;
	}

	public String getDbVersionAfterUpdate() {
		return "14.03";
	}

	@Override
	public String getDbVersionNameAfterUpdate() {
		return "14.03";
	}

	@Override
	public void doUpdate() {
		this.boHasRun = true;
		
		// The empty-string default gives every existing row a value for the NOT NULL column.
		this.addFieldIfMissing("agenti_noti",
				   			   "default_server",
				   			   "varchar(50) NOT NULL DEFAULT '' AFTER `aliases`" );
	}

	@Override
	public void checkSanity() {
		
	}

	@Override
	public boolean isUpdateOk() {
		return !this.dbErrors;
	}

}
