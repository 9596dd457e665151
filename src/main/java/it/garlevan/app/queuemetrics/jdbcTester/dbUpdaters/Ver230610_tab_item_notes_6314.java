/*
 * Creates the qm_item_notes table when it is missing, keyed to schema version 92 and reporting 93;
 * boHasRun is set after the guarded CREATE.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver230610_tab_item_notes_6314 extends BasicUpdater {

	@Override
	public int getUpdatesOn()
	{
		return 92;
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
		if(!dbt.tableExists("qm_item_notes"))
		execSQL("Create new table: qm_item_notes",
 "CREATE TABLE `qm_item_notes` (\n" +
"  `id` int(11) unsigned NOT NULL AUTO_INCREMENT,\n"+
"  `item_type` enum('NONE','CASE','CLIENT') NOT NULL DEFAULT 'NONE',\n"+
"  `item_id` int(11) NOT NULL,\n"+
"  `note_type` enum('EVENT','NOTE') NOT NULL DEFAULT 'NOTE',\n"+
"  `title` varchar(250) NOT NULL DEFAULT '',\n"+
"  `note_body_md` mediumtext NOT NULL,\n"+
"  `related_callid` varchar(50) NOT NULL DEFAULT '',\n"+
"  `related_tst_start` int(11) NOT NULL DEFAULT 0,\n"+
"  `related_queue` varchar(50) NOT NULL,\n"+
"  `related_agent` varchar(50) NOT NULL DEFAULT '',\n"+
"  `visibility_key` varchar(50) NOT NULL DEFAULT '',\n"+
"  `sys_dt_creazione` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n"+
"  `sys_user_creazione` int(11) NOT NULL DEFAULT 0,\n"+
"  `sys_dt_modifica` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n"+
"  `sys_user_modifica` int(11) NOT NULL DEFAULT 0,\n"+
"  `sys_optilock` int(11) NOT NULL DEFAULT 0,\n"+
"  PRIMARY KEY (`id`),\n"+
"  KEY `by_item` (`item_type`,`item_id`)\n"+
") ENGINE=MyISAM AUTO_INCREMENT=2 DEFAULT CHARSET=utf8 " );
 
		boHasRun = true;
		}
}
