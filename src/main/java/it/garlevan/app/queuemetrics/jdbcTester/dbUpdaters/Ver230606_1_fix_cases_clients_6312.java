/*
 * Gives qm_cases and qm_clients a merge_id column and a unique external_ref, keyed to schema
 * version 90 and reporting 91. For each table the columns come first, then empty references are
 * filled, then the unique and status indexes are built. boHasRun is set only after the last step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver230606_1_fix_cases_clients_6312 extends BasicUpdater {

	@Override
	public int getUpdatesOn()
	{
		return 90;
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

		addFieldIfMissing("qm_cases","merge_id","INT  NOT NULL DEFAULT '0' AFTER `external_ref`");
		// Unique index on external_ref: rows left with the default empty value would collide, so
		// each of them first gets a code made from its id, as "C-12".
		execSQL("Filling empty qm_cases.external_ref", "UPDATE qm_cases SET external_ref = CONCAT('C-', id) WHERE external_ref = ''");
		addUniqueIndexIfMissing("qm_cases","by_xref","`external_ref`");
		addIndexIfMissing("qm_cases","by_status","`status`");

		// This must precede the merge_id line below, which is placed after this column; the status
		// column itself comes from the version 88 step.
		addFieldIfMissing("qm_clients","external_ref","VARCHAR(50)  NOT NULL  DEFAULT ''  AFTER `status`");
		addFieldIfMissing("qm_clients","merge_id","INT  NOT NULL DEFAULT '0' AFTER `external_ref`");
		// Same filling as for cases but with the K- prefix, so client id 7 becomes K-7 and can
		// never equal a case code such as C-7.
		execSQL("Filling empty qm_clients.external_ref", "UPDATE qm_clients SET external_ref = CONCAT('K-', id) WHERE external_ref = ''");
		addUniqueIndexIfMissing("qm_clients","by_xref","`external_ref`");
		addIndexIfMissing("qm_clients","by_status","`status`");
		boHasRun = true;
		}
}
