/*
 * Brings the schema from version 1 to 2 ("1.4.0b1") by creating the pause_codes and call_status
 * tables and adding a supervised_by column to agenti_noti. Each step is guarded by a check on the
 * current schema through dbt, so a partly updated database only gets the pieces it lacks.
 * isUpdateOk reports whether the inherited dbErrors flag stayed false.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver140b1 extends BasicUpdater {

	public int getUpdatesOn() {
		return 1;
	}

	public int getDbVersionAfter() {
		return 2;
	}

	public java.lang.String getDbVersionAfterUpdate()
	{
		return "1.4.0b1";
	}

	public String getDbVersionNameAfterUpdate() {
		return "1.4.0b1";
	}

	public void doUpdate() {
		
		this.boHasRun = true;
		
		// The check looks only at the table name, so an existing pause_codes table is kept
		// whatever its columns are.
		if( !this.dbt.tableExists("pause_codes") ) {
			this.execSQL("Creating 'pause_codes' table", 
						 " CREATE TABLE `pause_codes` ("
						 + "   `pcode_id` int(10) unsigned NOT NULL auto_increment,"
						 + "   `pcode` varchar(45) NOT NULL default '',"
						 + "   `pcode_desc` varchar(100) NOT NULL default '',"
						 + "   `read_key` varchar(100) NOT NULL default '',"
						 + "   `isBillable` tinyint(3) unsigned NOT NULL default '0',"
						 + "   `sys_dt_creazione` datetime NOT NULL default '0000-00-00 00:00:00',"
						 + "   `sys_user_creazione` int(11) NOT NULL default '0',"
						 + "   `sys_dt_modifica` datetime NOT NULL default '0000-00-00 00:00:00',"
						 + "   `sys_user_modifica` int(11) NOT NULL default '0',"
						 + "   `sys_optilock` int(11) NOT NULL default '0',"
						 + "   PRIMARY KEY  (`pcode_id`),"
						 + "   KEY `byCode` (`pcode`)"
						 + " ) TYPE=MyISAM COMMENT='Codici di pausa' ");
		}

		// This table gets the same name-only guard as pause_codes. Both tables carry the sys_*
		// audit columns and a byCode index on their code column.
		if( !this.dbt.tableExists("call_status") ) {
			this.execSQL("Creating 'call_status' table", 
						 " CREATE TABLE `call_status` ("
						 + "   `status_id` int(10) unsigned NOT NULL auto_increment,"
						 + "   `status_code` varchar(45) NOT NULL default '',"
						 + "   `status_descr` varchar(100) NOT NULL default '',"
						 + "   `read_key` varchar(100) NOT NULL default '',"
						 + "   `isContact` tinyint(3) unsigned NOT NULL default '0',"
						 + "   `isSale` tinyint(3) unsigned NOT NULL default '0',"
						 + "   `sys_dt_creazione` datetime NOT NULL default '0000-00-00 00:00:00',"
						 + "   `sys_user_creazione` int(11) NOT NULL default '0',"
						 + "   `sys_dt_modifica` datetime NOT NULL default '0000-00-00 00:00:00',"
						 + "   `sys_user_modifica` int(11) NOT NULL default '0',"
						 + "   `sys_optilock` int(11) NOT NULL default '0',"
						 + "   PRIMARY KEY  (`status_id`),"
						 + "   KEY `byCode` (`status_code`)"
						 + " ) TYPE=MyISAM COMMENT='Gli stati delle chiamate' ");
		}
		
		// The column is added unless fieldType reports exactly "int(10) unsigned", compared
		// ignoring case. Its default of 0 gives every existing agent the value 0.
		if( !this.dbt.fieldType("agenti_noti", "supervised_by").equalsIgnoreCase("int(10) unsigned") ) {
			this.execSQL("Adding agent supervision field", 
						 "ALTER TABLE `agenti_noti` ADD COLUMN `supervised_by` INTEGER UNSIGNED NOT NULL DEFAULT 0 AFTER `vnc_url`");
		}
		
	}

	public void checkSanity() {
	}

	public boolean isUpdateOk() {
		return !this.dbErrors;
	}
	
}
