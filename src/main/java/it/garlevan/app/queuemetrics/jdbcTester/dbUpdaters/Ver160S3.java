/*
 * Moves schema 12 to 13 (1.6.0S3) by adding two call columns to qa_data, each only when missing so
 * the step can be rerun.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver160S3 extends BasicUpdater {
  @Override
  public int getUpdatesOn() {
    return 12;
  }

  @Override
  public int getDbVersionAfter() {
    return 13;
  }
  
  public String getDbVersionAfterUpdate() {
    return "1.6.0";
  }

  @Override
  public String getDbVersionNameAfterUpdate() {
    return "1.6.0S3";
  }

  @Override
  public void doUpdate() {
    boHasRun = true;
    
    if (!dbt.fieldExists("qa_data", "call_agent_group_id")) {
      // Existing rows get group id 0 from the default; call_status_code below has no default and
      // stays NULL for them.
      execSQL("Adding call_agent_group_id to qa_data", "ALTER TABLE `qa_data` ADD `call_agent_group_id` INT( 11 ) NULL DEFAULT '0' AFTER `call_agent`");
    }
    
    if (!dbt.fieldExists("qa_data", "call_status_code")) {
      execSQL("Adding call_stcode to qa_data", "ALTER TABLE `qa_data` ADD `call_status_code` VARCHAR( 45 ) NULL AFTER `call_queue`");
    }
    
  }

  @Override
  public void checkSanity() {
  
  }

  @Override
  public boolean isUpdateOk() {
    return !dbErrors;
  }
  
}
