/*
 * Rebuilds the queue_log index for the step from version 2 to 3. It drops the old partizione index
 * when present and builds partizione_b on partition, time_id and unique_row_count when that index
 * is missing.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver140b2 extends BasicUpdater {

	public int getUpdatesOn() {
		return 2;
	}

	public int getDbVersionAfter() {
		return 3;
	}

	public java.lang.String getDbVersionAfterUpdate()
	{
		return "1.4.0b2";
	}

	public String getDbVersionNameAfterUpdate() {
		return "1.4.0b2";
	}

	public void doUpdate() {
		
		this.boHasRun = true;
		
		if( this.dbt.indexExists("queue_log","partizione") ) {
			this.execSQL("Dropping old 'partizione' index", " ALTER TABLE `queue_log` DROP INDEX `partizione` ");
		} else {
			// When there is nothing to drop, a SELECT count(*) runs in its place under a label
			// saying the step was skipped, so each branch still makes exactly one execSQL call.
			this.execSQL("No 'partizione' index found - skipping", " SELECT count(*) FROM queue_log " );
		}
		
		// Both the sort and the index creation depend on this check, so a rerun with partizione_b
		// already present does neither.
		if( !this.dbt.indexExists("queue_log","partizione_b") ) {
			// Sort the table on the same columns as the new index before building it
			this.execSQL("Sorting data on queue_log table", " ALTER TABLE `queue_log` ORDER BY `partition`, time_id, unique_row_count " );
			this.execSQL("Creating new 'partizione_b' index", " ALTER TABLE `queue_log` ADD INDEX `partizione_b` ( `partition` , `time_id` , `unique_row_count` ) " );
		} else {
			this.execSQL("Index 'partizione_b' already exists.", " SELECT count(*) FROM queue_log " );
		}
		
	}

	public void checkSanity() {
	}

	public boolean isUpdateOk() {
		return !this.dbErrors;
	}
	
}
