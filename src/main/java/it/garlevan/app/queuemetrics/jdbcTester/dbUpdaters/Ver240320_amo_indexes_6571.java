package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver240320_amo_indexes_6571 extends BasicUpdater {
  public static final int VERSION=98;

  @Override
  public int getUpdatesOn() {
    return VERSION;
  }

  @Override
  public int getDbVersionAfter() {
    // The next version comes from VERSION, so 98 + 1 = 99, which is the VERSION the following
    // updater declares.
    return getUpdatesOn()+1;
  }

  public String getDbVersionAfterUpdate() {
    return "24.03";
  }

  @Override
  public String getDbVersionNameAfterUpdate() {
    return "24.03";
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
    addIndexIfMissing("amo_lists", "by_queue_and_state", " `queue_id`, `state`, `dlr_state` ");
    addIndexIfMissing("amo_numbers", "by_state_and_agent", " `state`, `sys_user_modifica` ");
    addIndexIfMissing("amo_numbers", "by_list_and_state", " `amo_list_id`, `state`, `state_valid_through` ");
    execSQL("Status blklist for numbers", "ALTER TABLE `amo_numbers`  CHANGE `state` `state`" +
            " ENUM('todo','reserved','dialed','placed','dispos','ok','ko','blklist')    NOT NULL  DEFAULT 'todo'");
    boHasRun=true;
  }
}
