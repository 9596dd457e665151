/*
 * Runs on version 102 and rebuilds the qm_tasks index pFamily. Any existing index by that name is
 * dropped, and addIndexIfMissing then creates it over the first 20 characters of pFamily and of
 * pID.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ver250528_index_qmtasks_7239 extends BasicUpdater {
  static final Logger logger = LoggerFactory.getLogger(Ver250528_index_qmtasks_7239.class);

  public static final int VERSION=102;

  @Override
  public int getUpdatesOn() {
    return VERSION;
  }

  @Override
  public int getDbVersionAfter() {
    return getUpdatesOn()+1;
  }

  public String getDbVersionAfterUpdate() {
    return "25.05";
  }

  @Override
  public String getDbVersionNameAfterUpdate() {
    return "25.05";
  }

  @Override
  public void checkSanity() {

  }

  @Override
  public boolean isUpdateOk() {
    return !dbErrors;
  }

  @Override
  public void doUpdate() {
    if(dbt.indexExists("qm_tasks", "pFamily")) {
      // The drop has to come first, because while the old pFamily index exists its name cannot be
      // reused for the new column list.
      execSQL("Dropping old index qm_tasks.pFamily ", "drop index `pFamily` on `qm_tasks`");
    }
    addIndexIfMissing("qm_tasks", "pFamily", " `pFamily`(20),`pID`(20) ");
    
    boHasRun=true;
  }

}
