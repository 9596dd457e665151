/*
 * Redefines data1 through data4 of queue_log as VARCHAR(200) NOT NULL with an empty default,
 * taking the schema from version 51 to 52 under the same "14.03" name as the step before it.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * An hard reference about what should be in mysql 'queue_log' anyway
 */
public class Ver1403_def_qlog_types extends BasicUpdater {

	@Override
	public int getUpdatesOn() {
		return 51;
	}

	@Override
	public int getDbVersionAfter() {
		return 52;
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
		
		// There is no existence check here, so this ALTER runs every time doUpdate is called, and
		// all four columns change in a single statement.
		this.execSQL("Sane queue_log defaults", 
					 "ALTER TABLE `queue_log`  CHANGE COLUMN `data1` `data1` VARCHAR(200) NOT NULL DEFAULT '',  CHANGE COLUMN `data2` `data2` VARCHAR(200) NOT NULL DEFAULT '',  CHANGE COLUMN `data3` `data3` VARCHAR(200) NOT NULL DEFAULT '',  CHANGE COLUMN `data4` `data4` VARCHAR(200) NOT NULL DEFAULT ''  ");
	}

	@Override
	public void checkSanity() {
	}

	@Override
	public boolean isUpdateOk() {
		return !this.dbErrors;
	}

}
