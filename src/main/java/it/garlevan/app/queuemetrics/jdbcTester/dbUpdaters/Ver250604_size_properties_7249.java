/*
 * Runs on version 103 and widens arch_properties.prop_value and prop_comment to VARCHAR(1000),
 * keeping both non-null with an empty-string default.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ver250604_size_properties_7249 extends BasicUpdater {
  static final Logger logger = LoggerFactory.getLogger(Ver250604_size_properties_7249.class);

  public static final int VERSION=103;

  @Override
  public int getUpdatesOn() {
    return VERSION;
  }

  @Override
  public int getDbVersionAfter() {
    return getUpdatesOn()+1;
  }

  public String getDbVersionAfterUpdate() {
    return "25.06";
  }

  @Override
  public String getDbVersionNameAfterUpdate() {
    return "25.06";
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
    // Version 101 created both columns as varchar(250), so these statements raise the limit from
    // 250 to 1000 characters. They run on every call, with no check of the current column size.
    execSQL("Size of properties values", "ALTER TABLE `arch_properties`" +
            "  CHANGE `prop_value` `prop_value` VARCHAR(1000)    NOT NULL  DEFAULT '';");
    execSQL("Size of properties comments", "ALTER TABLE `arch_properties`" +
            "  CHANGE `prop_comment` `prop_comment` VARCHAR(1000)    NOT NULL  DEFAULT '';");
    boHasRun=true;
  }

}
