/*
 * Moves schema 14 to 15 (1.6.0S5) by adding a utf8 payroll_code column to agents after
 * xmpp_address, only when it is not already there.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver160S5 extends BasicUpdater {
  @Override
  public int getUpdatesOn() {
    return 14;
  }

  @Override
  public int getDbVersionAfter() {
    return 15;
  }
  
  public String getDbVersionAfterUpdate() {
    return "1.6.0";
  }

  @Override
  public String getDbVersionNameAfterUpdate() {
    return "1.6.0S5";
  }

  @Override
  public void doUpdate() {
    boHasRun = true;

   if (!dbt.fieldExists("agenti_noti", "payroll_code")) {
     // The column is NOT NULL with no default, so MySQL fills existing rows with an empty string.
     execSQL("Adding payroll code field to agenti_noti table", "ALTER TABLE `agenti_noti` ADD `payroll_code` VARCHAR( 50 ) CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL AFTER `xmpp_address`");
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
