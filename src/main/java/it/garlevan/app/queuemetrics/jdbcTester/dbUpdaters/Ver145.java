/*
 * Step 5 to 6 makes sure a dbversion table exists with version_id, lic_version, lic_approved and
 * plex_id. It creates the table when absent and then adds each column on its own, so an older
 * table with only some of the columns ends up with the same shape.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver145 extends BasicUpdater {
	@Override
	public int getUpdatesOn() { return 5; }

	@Override
	public int getDbVersionAfter() { return 6; }

	public String getDbVersionAfterUpdate() { return "1.4.5";}

    @Override
    public String getDbVersionNameAfterUpdate() { return "1.4.5";}

	/**
	 * Each column type passed to addFieldIfMissing repeats the definition in the CREATE TABLE
	 * statement, so a freshly created table and a patched one end up alike. A change to a column
	 * must be made in both places. The table has no primary key or index.
	 */
	@Override
	public void doUpdate() {
		// ALWAYS SET TO true
		this.boHasRun = true;

		// ********************************************************************
		//  ADD YOUR UPDATES HERE
		// ********************************************************************

        addTableIfMissing("dbversion", 
        	"CREATE TABLE dbversion ("+
              "   version_id int(11) NOT NULL default '0',"+
              "   lic_version varchar(45) NOT NULL default '',"+
              "   lic_approved varchar(45) NOT NULL default '',"+
              "   plex_id varchar(70) NOT NULL default '' ) ENGINE=MyISAM  " );
        
        // An already existing table may lack some of the columns
        addFieldIfMissing("dbversion", "version_id", "int(11) NOT NULL default '0'");
        addFieldIfMissing("dbversion", "lic_version", "varchar(45) NOT NULL default ''");
        addFieldIfMissing("dbversion", "lic_approved", "varchar(45) NOT NULL default ''");
        // plex_id is 70 characters wide, while the two lic fields are 45. Keep the CREATE
        // statement and this call at the same width.
        addFieldIfMissing("dbversion", "plex_id", "varchar(70) NOT NULL default ''");
	}

	@Override
	public void checkSanity() {
	}

    @Override
    public boolean isUpdateOk() { return !this.dbErrors; }
}
