/*
 * Creates the custom_blocks table when the database lacks it, as the step keyed to schema version
 * 86 that reports 87 afterwards. doUpdate marks the step as run before it issues any SQL, and
 * isUpdateOk reflects the inherited dbErrors flag, which this class never writes.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver220720_customblocks_5739 extends BasicUpdater {

	@Override
	public int getUpdatesOn()
	{
		return 86;
	}

	@Override
	public int getDbVersionAfter()
	{
		// Derived from getUpdatesOn, so 86 becomes 87, and changing the key moves both numbers
		// together.
		return getUpdatesOn()+1;
	}

	public String getDbVersionAfterUpdate()
	{
		return "22.07.1";
	}

	@Override
	public String getDbVersionNameAfterUpdate() {
		return "22.07.1";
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
		boHasRun = true;
		// The tableExists guard makes a rerun skip the CREATE. block_id carries a unique key, so
		// two blocks cannot share one id.
		if(!dbt.tableExists("custom_blocks"))
		execSQL("Create new table: custom_blocks",
 "CREATE TABLE `custom_blocks` (\n" +
"  `id` int(11) NOT NULL AUTO_INCREMENT,\n" +
"  `block_id` varchar(30) NOT NULL DEFAULT '',\n" +
"  `title` varchar(255) NOT NULL DEFAULT '',\n" +
"  `description` mediumtext NOT NULL DEFAULT '',\n" +
"  `security_key` varchar(255) NOT NULL DEFAULT '',\n" +
"  `block_provider` varchar(255) NOT NULL DEFAULT '',\n" +
"  `source_body` mediumtext NOT NULL DEFAULT '',\n" +
"  `source_recap` mediumtext NOT NULL DEFAULT '',\n" +
"  `attributes` mediumtext NOT NULL DEFAULT '',\n" +
"  `graph_provider` varchar(255) NOT NULL DEFAULT '',\n" +
"  `graph_params` mediumtext NOT NULL DEFAULT '',\n" +
"  `sys_dt_creazione` datetime NOT NULL,\n" +
"  `sys_user_creazione` int(11) NOT NULL,\n" +
"  `sys_dt_modifica` datetime NOT NULL,\n" +
"  `sys_user_modifica` int(11) NOT NULL,\n" +
"  `sys_optilock` int(11) NOT NULL,\n" +
"  PRIMARY KEY (`id`),\n" +
"  UNIQUE KEY `byBlockId` (`block_id`)\n" +
") ENGINE=MyISAM AUTO_INCREMENT=3 DEFAULT CHARSET=utf8;" );
 
}

}
