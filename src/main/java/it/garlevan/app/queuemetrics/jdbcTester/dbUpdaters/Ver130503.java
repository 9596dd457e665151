package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * SIP uri fields per registration
 */
public class Ver130503 extends BasicUpdater {

	/**
	 * Update from ...
	 */
	public int getUpdatesOn() {
		return 48;
	}

	/**
	 * Upgrade to ...
	 */
	public int getDbVersionAfter() {
		return 49;
	}

	/**
	 * Returns version name
	 */
	public java.lang.String getDbVersionAfterUpdate()
	{
		return "13.05_R03";
	}

	/**
	 * Returns the name you want to see on the alert 
	 */
	public String getDbVersionNameAfterUpdate() {
		return "13.05_R03";
	}

	/**
	 * Perform the update
	 */
	public void doUpdate() {

		
		this.boHasRun = true; // always
		
		// Each column is positioned AFTER the previous one, so the order of these four calls
		// matters: sip_pwd needs sip_login present, and so on.
		this.addFieldIfMissing("agenti_noti", 
							   "sip_login", 
							   "varchar(50) NOT NULL DEFAULT '' AFTER `payroll_code`" );
		
		// Depends on sip_login existing, from the call above or an earlier run.
		this.addFieldIfMissing("agenti_noti", 
				   			   "sip_pwd", 
				   			   "varchar(50) NOT NULL DEFAULT '' AFTER `sip_login`" );
		
		this.addFieldIfMissing("agenti_noti", 
				   			   "sip_realm", 
				   			   "varchar(100) NOT NULL DEFAULT '' AFTER `sip_pwd`" );
		
		this.addFieldIfMissing("agenti_noti", 
				   			   "sip_uri", 
				   			   "varchar(100) NOT NULL DEFAULT '' AFTER `sip_realm`" );
		
	}

	/**
	 * Check if we left the db in a worse state then what we found :p
	 */
	public void checkSanity() {
	}

	/**
	 * Returns true if no db error occurred
	 */
	public boolean isUpdateOk() {
		return !this.dbErrors;
	}
	
	
}
