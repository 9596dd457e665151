/*
 * Step 56 to 57 adds a non-unique index named by_item_code on qa_forms_items.item_code, the table
 * that Ver144 creates and preloads. The arguments are the table, the index name and the backquoted
 * column list, in that order.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver141001_I24_2 extends BasicUpdater {
	@Override
	public int getUpdatesOn() { return 56; }

	@Override
	public int getDbVersionAfter() { return 57; }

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

		addIndexIfMissing("qa_forms_items", "by_item_code", "`item_code`");

	}

	@Override
	public void checkSanity() {
	}

    @Override
    public boolean isUpdateOk() { return !this.dbErrors; }
}
