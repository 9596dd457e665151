/*
 * Runs on version 99 and leaves it at 100 by redefining code_possibili.amo_recall_stepping as a
 * non-null enum of 'fix', 'lin' and 'exp', with 'fix' as the default.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver240411_amo_stepping_6627 extends BasicUpdater {
  public static final int VERSION=99;

  @Override
  public int getUpdatesOn() {
    return VERSION;
  }

  @Override
  public int getDbVersionAfter() {
    return getUpdatesOn()+1;
  }

  public String getDbVersionAfterUpdate() {
    return "24.04";
  }

  @Override
  public String getDbVersionNameAfterUpdate() {
    return "24.04";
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
    execSQL("Types of stepping", "ALTER TABLE `code_possibili` CHANGE `amo_recall_stepping` `amo_recall_stepping` ENUM('fix','lin','exp')   NOT NULL  DEFAULT 'fix';");
    // boHasRun is set whatever the statement's outcome; success is judged only by dbErrors.
    boHasRun=true;
  }
}
