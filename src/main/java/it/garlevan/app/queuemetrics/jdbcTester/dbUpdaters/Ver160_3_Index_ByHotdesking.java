package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver160_3_Index_ByHotdesking extends BasicUpdater {
  @Override
  public int getUpdatesOn() {
    return 19;
  }

  @Override
  public int getDbVersionAfter() {
    return 20;
  }
  
  public String getDbVersionAfterUpdate() {
    return "1.6.0.3";
  }

  @Override
  public String getDbVersionNameAfterUpdate() {
    return "1.6.0.3";
  }

  @Override
  public void doUpdate() {
    boHasRun = true;
    
    if (dbt.indexExists("queue_log", "by_hotdesk")) {
      // When the index is already there, a count query runs instead so the step is still logged,
      // and no ALTER is sent.
      execSQL("Index 'by_hotdesk' already present", "SELECT count(*) FROM queue_log");
    } else {
      execSQL("Creating index 'by_hotdesking'", "ALTER TABLE `queue_log` ADD INDEX `by_hotdesk` (`verb`, `time_id`)");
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
