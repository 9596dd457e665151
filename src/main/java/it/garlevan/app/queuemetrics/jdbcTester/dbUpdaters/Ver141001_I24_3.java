/*
 * Step 57 to 58 creates the qm_cbts table and adds a two-column index to qm_tasks. As in the
 * neighbouring steps, doUpdate sets boHasRun before issuing any SQL, and isUpdateOk reads the
 * inherited error flag afterwards.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver141001_I24_3 extends BasicUpdater {
	@Override
	public int getUpdatesOn() { return 57; }

	@Override
	public int getDbVersionAfter() { return 58; }

	public String getDbVersionAfterUpdate() { return "14.10.02";}

    @Override
    public String getDbVersionNameAfterUpdate() { return "14.10.02";}

	/**
	 * qm_cbts has a unique key on url, so no two rows can share a URL. Its deleted column is a set
	 * of 'y' and 'n' that starts at 'n'. Unlike the latin1 tables created in the 55 to 56 step,
	 * this table uses utf8.
	 */
	@Override
	public void doUpdate() {
		// ALWAYS SET TO true
		this.boHasRun = true;

		// ********************************************************************
		//  ADD YOUR UPDATES HERE
		// ********************************************************************
        //  qm_cbts
        addTableIfMissing("qm_cbts","CREATE TABLE `qm_cbts` ("+
                   "  `id` int(11) unsigned NOT NULL auto_increment,"+
                   "  `name` varchar(45) NOT NULL,"+
                   "  `description` varchar(100) NOT NULL,"+
                   "  `read_key` varchar(100) NOT NULL,"+
                   "  `url` varchar(255) NOT NULL,"+
                   "  `deleted` set('y','n') NOT NULL default 'n',"+
                   "  `track` int(11) NOT NULL default '0',"+
                   "  `sys_dt_creazione` datetime NOT NULL default '0000-00-00 00:00:00',"+
                   "  `sys_user_creazione` int(11) NOT NULL default '0',"+
                   "  `sys_dt_modifica` datetime NOT NULL default '0000-00-00 00:00:00',"+
                   "  `sys_user_modifica` int(11) NOT NULL default '0',"+
                   "  `sys_optilock` int(11) NOT NULL default '0',"+
                   "  PRIMARY KEY  (`id`),"+
                   "  UNIQUE KEY `url` (`url`) "+
                   " ) ENGINE=MyISAM DEFAULT CHARSET=utf8 AUTO_INCREMENT=1 ;");

        // Column order matters here. With task_type first, MySQL can also use the index for
        // lookups on task_type alone, but not for lookups on task_status alone.
        addIndexIfMissing("qm_tasks", "type_status", "`task_type` , `task_status`");

	}

	@Override
	public void checkSanity() {
	}

    @Override
    public boolean isUpdateOk() { return !this.dbErrors; }
}
