/*
 * Adds four tables (qm_cases, qm_clients, qm_interactions and qm_relationships) plus a client
 * index on qm_cases, as the step keyed to schema version 87 that reports 88 afterwards. Each
 * statement has its own existence check, so a database that already holds some of these objects
 * gets only the missing ones. The order of the blocks does not affect those checks.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver230430_reactagentpage_6088 extends BasicUpdater {

	@Override
	public int getUpdatesOn()
	{
		return 87;
	}

	@Override
	public int getDbVersionAfter()
	{
		// 87 plus one gives 88, which is the key of the step that adds title, external_ref and
		// status to these tables.
		return getUpdatesOn()+1;
	}

	public String getDbVersionAfterUpdate()
	{
		return "23.04.1";
	}

	@Override
	public String getDbVersionNameAfterUpdate() {
		return "23.04.1";
	}
	

	
	@Override
	public void checkSanity() {}

	@Override
	public boolean isUpdateOk() {
		// True unless the inherited dbErrors flag is set; this class never sets it itself.
		return !dbErrors;
	}
	
	@Override
	public void doUpdate()
	{
		boHasRun = true;
		// If qm_cases already exists, the CREATE is skipped and that table stays untouched.
		// client_id is an int that defaults to 0 and gets the index added next.
		if(!dbt.tableExists("qm_cases"))
		execSQL("Create new table: qm_cases",
 "CREATE TABLE `qm_cases` (\n" +
"  `id` int(11) NOT NULL AUTO_INCREMENT,\n"+
"  `client_id` int(11) NOT NULL DEFAULT '0' ,"+
"  `contact` varchar(50) NOT NULL DEFAULT '',\n"+
"  `email` varchar(50) NOT NULL DEFAULT '',\n"+
"  `status` tinyint(4) NOT NULL DEFAULT '0',\n"+
"  `notes` mediumtext NOT NULL DEFAULT '',\n"+
"  `security_key` varchar(255) NOT NULL DEFAULT '',\n"+
"  `sys_dt_creazione` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n"+
"  `sys_user_creazione` int(11) NOT NULL DEFAULT 0,\n"+
"  `sys_dt_modifica` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n"+
"  `sys_user_modifica` int(11) NOT NULL DEFAULT 0,\n"+
"  `sys_optilock` int(11) NOT NULL DEFAULT 0,\n"+
"  PRIMARY KEY (`id`)\n"+

") ENGINE=MyISAM DEFAULT CHARSET=utf8;" );
 
// This check is separate from the table check, so the index is also added to a qm_cases that
// existed before this step without it.
if(!dbt.indexExists("qm_cases", "by_client_id"))
execSQL("Adding new index: by_client_id",
	  "ALTER TABLE `qm_cases` ADD INDEX `by_client_id` ( `client_id` ) " );
 

if(!dbt.tableExists("qm_clients"))
		execSQL("Create new table: qm_clients",
 "CREATE TABLE `qm_clients` (\n" +
"  `id` int(11) NOT NULL AUTO_INCREMENT,\n"+
"  `name` varchar(50) NOT NULL DEFAULT '',\n"+
"  `contact` varchar(50) NOT NULL DEFAULT '',\n"+
"  `email` varchar(50) NOT NULL DEFAULT '',\n"+
"  `notes` mediumtext NOT NULL DEFAULT '',\n"+
"  `security_key` varchar(255) NOT NULL DEFAULT '',\n"+
"  `sys_dt_creazione` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n"+
"  `sys_user_creazione` int(11) NOT NULL DEFAULT 0,\n"+
"  `sys_dt_modifica` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n"+
"  `sys_user_modifica` int(11) NOT NULL DEFAULT 0,\n"+
"  `sys_optilock` int(11) NOT NULL DEFAULT 0,\n"+
"  PRIMARY KEY (`id`)\n"+
") ENGINE=MyISAM DEFAULT CHARSET=utf8;" );
 

if(!dbt.tableExists("qm_interactions"))
		execSQL("Create new table: qm_interactions",
 "CREATE TABLE `qm_interactions` (\n" +
"  `id` int(11) NOT NULL AUTO_INCREMENT,\n"+
"  `type` tinyint(4) NOT NULL DEFAULT '0',\n"+
"  `started` datetime NOT NULL,\n"+
"  `unique_id` varchar(100) NOT NULL DEFAULT '',\n"+
"  `sys_dt_creazione` datetime NOT NULL,\n"+
"  `sys_user_creazione` int(11) NOT NULL,\n"+
"  `sys_dt_modifica` datetime NOT NULL,\n"+
"  `sys_user_modifica` int(11) NOT NULL,\n"+
"  `sys_optilock` int(11) NOT NULL,\n"+
"  PRIMARY KEY (`id`)\n"+
") ENGINE=MyISAM DEFAULT CHARSET=utf8;" );
 

// from_type/from_id and to_type/to_id form a type-and-id pair at each end of a row, and enabled
// starts at 1 for new rows.
if(!dbt.tableExists("qm_relationships"))
		execSQL("Create new table: qm_relationships",
 "CREATE TABLE `qm_relationships` (\n" +
"  `id` int(11) NOT NULL AUTO_INCREMENT,\n"+
"  `from_type` tinyint(4) NOT NULL DEFAULT '0',\n"+
"  `from_id` int(11) NOT NULL DEFAULT '0',\n"+
"  `to_type` tinyint(4) NOT NULL DEFAULT '0',\n"+
"  `to_id` int(11) NOT NULL DEFAULT '0',\n"+
"  `enabled` tinyint(1) NOT NULL DEFAULT '1',\n"+
"  `sys_dt_creazione` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n"+
"  `sys_user_creazione` int(11) NOT NULL DEFAULT 0,\n"+
"  `sys_dt_modifica` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n"+
"  `sys_user_modifica` int(11) NOT NULL DEFAULT 0,\n"+
"  `sys_optilock` int(11) NOT NULL DEFAULT 0,\n"+
"  PRIMARY KEY (`id`)\n"+
") ENGINE=MyISAM DEFAULT CHARSET=utf8;" );
 
}

}
