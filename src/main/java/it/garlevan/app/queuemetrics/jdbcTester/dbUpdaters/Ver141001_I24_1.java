/*
 * Brings the schema from numeric version 55 to 56 by creating the call_features and call_tags
 * lookup tables and adding a req_sla column to code_possibili. getUpdatesOn and getDbVersionAfter
 * place this step in the chain of updaters. doUpdate performs the changes and marks the step as
 * run. isUpdateOk then reports the result from the inherited dbErrors flag, so it only means
 * something after doUpdate has been called.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver141001_I24_1 extends BasicUpdater {
	/**
	 * This must equal the previous step's getDbVersionAfter: Ver141001_fx2388 ends at 55, so this
	 * step starts from 55.
	 */
	@Override
	public int getUpdatesOn() { return 55; }

	@Override
	public int getDbVersionAfter() { return 56; }

	/**
	 * The display name stays 14.10.02 for every step from 56 up to 61, so only the integer tells
	 * these steps apart.
	 */
	public String getDbVersionAfterUpdate() { return "14.10.02";}

    @Override
    public String getDbVersionNameAfterUpdate() { return "14.10.02";}

	/**
	 * call_features is created first and includes relev_outcomes. The 60 to 61 step needs that
	 * column, because it places the new isGoal column after it.
	 */
	@Override
	public void doUpdate() {
		// ALWAYS SET TO true
		this.boHasRun = true;

		// ********************************************************************
		//  ADD YOUR UPDATES HERE
		// ********************************************************************
        addTableIfMissing("call_features", "CREATE TABLE `call_features` ("+
                  "   `feat_id` int(10) unsigned NOT NULL auto_increment,"+
                  "   `feat_code` varchar(45) NOT NULL default '',"+
                  "   `feat_descr` varchar(255) NOT NULL default '',"+
                  "   `relev_outcomes` varchar(255) NOT NULL default '',"+
                  "   `read_key` varchar(255) NOT NULL default '',"+
                  "   `seckey_queues` text NOT NULL,"+
                  "   `sys_dt_creazione` datetime NOT NULL default '0000-00-00 00:00:00',"+
                  "   `sys_user_creazione` int(11) NOT NULL default '0',"+
                  "   `sys_dt_modifica` datetime NOT NULL default '0000-00-00 00:00:00',"+
                  "   `sys_user_modifica` int(11) NOT NULL default '0',"+
                  "   `sys_optilock` int(11) NOT NULL default '0',"+
                  "   PRIMARY KEY  (`feat_id`),"+
                  "   KEY `byCode` (`feat_code`)"+
                  " ) ENGINE=MyISAM  DEFAULT CHARSET=latin1 COMMENT='Feature codes for calls' AUTO_INCREMENT=1;");

        // Same audit columns and key layout as call_features. The byCode key is not unique, so
        // repeated tag codes are accepted. Its name can repeat call_features' index name because
        // MySQL scopes index names per table.
        addTableIfMissing("call_tags", "CREATE TABLE `call_tags` ("+
                  "   `tag_id` int(10) unsigned NOT NULL auto_increment,"+
                  "   `tag_code` varchar(45) NOT NULL default '',"+
                  "   `tag_descr` varchar(255) NOT NULL default '',"+
                  "   `read_key` varchar(255) NOT NULL default '',"+
                  "   `seckey_queues` text NOT NULL,"+
                  "   `sys_dt_creazione` datetime NOT NULL default '0000-00-00 00:00:00',"+
                  "   `sys_user_creazione` int(11) NOT NULL default '0',"+
                  "   `sys_dt_modifica` datetime NOT NULL default '0000-00-00 00:00:00',"+
                  "   `sys_user_modifica` int(11) NOT NULL default '0',"+
                  "   `sys_optilock` int(11) NOT NULL default '0',"+
                  "   PRIMARY KEY  (`tag_id`),"+
                  "   KEY `byCode` (`tag_code`)"+
                  " ) ENGINE=MyISAM  DEFAULT CHARSET=latin1 COMMENT='Tag codes for calls' AUTO_INCREMENT=1; ");
        
        // The column is NOT NULL with no default, so MySQL fills existing code_possibili rows with
        // 0 when the column is added.
        addFieldIfMissing("code_possibili", "req_sla", "INT( 11 ) NOT NULL");

	}

	@Override
	public void checkSanity() {
	}

    /**
     * Success is the negation of the inherited dbErrors flag, so anything that sets that flag
     * during doUpdate makes this step report failure.
     */
    @Override
    public boolean isUpdateOk() { return !this.dbErrors; }
}
