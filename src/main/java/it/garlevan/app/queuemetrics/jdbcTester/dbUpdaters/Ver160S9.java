/*
 * Moves schema 18 to 19 (1.6.0S9) by adding a status column to qa_data after form_id if it is
 * missing; existing records take 'A' from its default.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver160S9 extends BasicUpdater {
  @Override
  public int getUpdatesOn() {
    return 18;
  }

  @Override
  public int getDbVersionAfter() {
    return 19;
  }
  
  public String getDbVersionAfterUpdate() {
    return "1.6.0";
  }

  @Override
  public String getDbVersionNameAfterUpdate() {
    return "1.6.0S9";
  }

  @Override
  public void doUpdate() {
    boHasRun = true;
    
    //
    // Handle QA config
    //  
    addFieldIfMissing("qa_data", "status", " VARCHAR( 10 ) NOT NULL DEFAULT 'A' AFTER `form_id` ");
    
  }

  @Override
  public void checkSanity() {
  
  }

  @Override
  public boolean isUpdateOk() {
    // Success is the inverse of the inherited dbErrors flag.
    return !dbErrors;
  }
  
}
