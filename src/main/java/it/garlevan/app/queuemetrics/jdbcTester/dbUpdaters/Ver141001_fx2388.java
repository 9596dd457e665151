/*
 * Step 54 to 55 creates fb_actions, the first of the 14.10.x steps here. Its getDbVersionAfter
 * value of 55 is the getUpdatesOn value of Ver141001_I24_1, which continues the chain.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver141001_fx2388 extends BasicUpdater {
	@Override
	public int getUpdatesOn() { return 54; }

	@Override
	public int getDbVersionAfter() { return 55; }

	public String getDbVersionAfterUpdate() { return "14.10.01";}

    @Override
    public String getDbVersionNameAfterUpdate() { return "14.10.01";}

	/**
	 * operation accepts thirteen enumerated values, from login to outboundmonitor. status takes
	 * wait, sent, ok or ko and starts at wait. The table records only creation audit columns, with
	 * no modification or optilock columns. No charset is given, so the server default applies.
	 */
	@Override
	public void doUpdate() {
		// ALWAYS SET TO true
		this.boHasRun = true;

		// ********************************************************************
		//  ADD YOUR UPDATES HERE
		// ********************************************************************

        addTableIfMissing("fb_actions",
                  "CREATE TABLE `fb_actions` ( "+
                          "`id` int(11) NOT NULL AUTO_INCREMENT, "+
                          "`serverid` varchar(255) NOT NULL, "+
                          "`operation` enum('login','logout','join','remove','pause','unpause',"+
                          "                   'calloutcome','customdial','sendtext','softhangup','transfer',"+
                          "                   'inboundmonitor','outboundmonitor') NOT NULL, "+
                          "`extension` varchar(255) NOT NULL, "+
                          "`agent` varchar(255) NOT NULL, "+
                          "`queue` varchar(255) NOT NULL, "+
                          "`params` varchar(255) NOT NULL, "+
                          "`opt_params` varchar(255) NOT NULL, "+
                          "`status` enum('wait','sent','ok','ko') NOT NULL DEFAULT 'wait', "+
                          "`result` varchar(255) NOT NULL, "+
                          "`sys_dt_creazione` datetime NOT NULL, "+
                          "`sys_user_creazione` int(11) NOT NULL, "+
                          "PRIMARY KEY (`id`) "+
                          ") ENGINE=MyISAM");

	}

	@Override
	public void checkSanity() {
	}

    @Override
    public boolean isUpdateOk() { return !this.dbErrors; }
}
