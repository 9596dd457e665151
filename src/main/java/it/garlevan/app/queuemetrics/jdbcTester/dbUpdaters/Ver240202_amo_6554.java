/*
 * Adds seven amo_ settings columns to code_possibili and creates the amo_lists and amo_numbers
 * tables, as the step keyed to schema version 95 that reports 96. The column calls come first,
 * then each table is created under its own existence check, and boHasRun is set after all of them.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver240202_amo_6554 extends BasicUpdater {

	/**
	 * Public constant returned by getUpdatesOn; with the +1 in getDbVersionAfter, the version
	 * after this step is 96.
	 */
	public static final int VERSION = 95;
	@Override
	public int getUpdatesOn()
	{
		return VERSION;
	}

	@Override
	public int getDbVersionAfter()
	{
		return getUpdatesOn()+1;
	}

	public String getDbVersionAfterUpdate()
	{
		return "24.02";
	}

	@Override
	public String getDbVersionNameAfterUpdate() {
		return "24.02";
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

		addFieldIfMissing("code_possibili","amo_enabled","int(11) NOT NULL DEFAULT 0");
		addFieldIfMissing("code_possibili","amo_recall_max_attempts","int(11) NOT NULL DEFAULT 0");
		addFieldIfMissing("code_possibili","amo_recall_sec","int(11) NOT NULL DEFAULT 0");
		// amo_recall_stepping accepts only lin or exp and starts at lin.
		addFieldIfMissing("code_possibili","amo_recall_stepping","enum('lin','exp')  NOT NULL DEFAULT 'lin'");
		addFieldIfMissing("code_possibili","amo_recall_valid_outcomes","varchar(250) NOT NULL DEFAULT ''");
		addFieldIfMissing("code_possibili","amo_recall_attributes","varchar(250) NOT NULL DEFAULT ''");
		// Every column added here has a default, so existing code_possibili rows get 0, lin, open
		// or an empty string without a separate data update.
		addFieldIfMissing("code_possibili","amo_dlr_state","enum('open','completed') NOT NULL DEFAULT 'open'");

		// weight starts at 100, and both state and dlr_state start at open. The dlr_numbers_
		// counters and dlr_last_pull_user have no default value.
		if(!dbt.tableExists("amo_lists"))
		execSQL("Create new table: amo_lists",
 "CREATE TABLE `amo_lists` (\n" +
"  `amo_list_id` int(11) NOT NULL AUTO_INCREMENT,\n"+
"  `queue_id` int(11) NOT NULL,\n"+
"  `list_name` varchar(100) NOT NULL DEFAULT '',\n"+
"  `list_notes` varchar(250) NOT NULL DEFAULT '',\n"+
"  `weight` int(11) NOT NULL DEFAULT 100,\n"+
"  `state` enum('open','paused') NOT NULL DEFAULT 'open',\n"+
"  `dlr_state` enum('open','completed') NOT NULL DEFAULT 'open',\n"+
"  `dlr_numbers_added` int(11) NOT NULL,\n"+
"  `dlr_numbers_completed` int(11) NOT NULL,\n"+
"  `dlr_numbers_pulled` int(11) NOT NULL,\n"+
"  `dlr_last_pull` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n"+
"  `dlr_last_pull_user` int(11) NOT NULL,\n"+
"  `sys_dt_creazione` datetime NOT NULL,\n"+
"  `sys_user_creazione` int(11) NOT NULL,\n"+
"  `sys_dt_modifica` datetime NOT NULL,\n"+
"  `sys_user_modifica` int(11) NOT NULL,\n"+
"  `sys_optilock` int(11) NOT NULL,\n"+
"  PRIMARY KEY (`amo_list_id`)\n"+
") ENGINE=MyISAM DEFAULT CHARSET=utf8" );
 

if(!dbt.tableExists("amo_numbers"))
		execSQL("Create new table: amo_numbers",
 "CREATE TABLE `amo_numbers` (\n" +
"  `amo_number_id` int(11) NOT NULL AUTO_INCREMENT,\n"+
"  `amo_list_id` int(11) NOT NULL,\n"+
"  `number` varchar(100) NOT NULL,\n"+
"  `attributes` text  NOT NULL,\n"+
"  `valid_from` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n"+
"  `state` enum('todo','reserved','dialed','placed','dispos')  NOT NULL DEFAULT 'todo',\n"+
"  `retry_no` int(11) NOT NULL,\n"+
"  `current_uid` varchar(100) NOT NULL DEFAULT '',\n"+
"  `previous_retries` text  NOT NULL,\n"+
"  `sys_dt_creazione` datetime NOT NULL,\n"+
"  `sys_user_creazione` int(11) NOT NULL,\n"+
"  `sys_dt_modifica` datetime NOT NULL,\n"+
"  `sys_user_modifica` int(11) NOT NULL,\n"+
"  `sys_optilock` int(11) NOT NULL,\n"+
"  PRIMARY KEY (`amo_number_id`)\n"+
") ENGINE=MyISAM DEFAULT CHARSET=utf8" );
 
		boHasRun = true;
		}
}
