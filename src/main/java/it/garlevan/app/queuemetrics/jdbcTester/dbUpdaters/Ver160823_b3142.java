/*
 * Moves schema 66 to 67, named 16.10.1, by turning every agent current_terminal value of '--' into
 * an empty string.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver160823_b3142 extends BasicUpdater {
  @Override
  public int getUpdatesOn() {
    return 66;
  }

  @Override
  public int getDbVersionAfter() {
    return 67;
  }
  
  public String getDbVersionAfterUpdate() {
    return "16.10.1";
  }

  @Override
  public String getDbVersionNameAfterUpdate() {
    return "16.10.1";
  }

  @Override
  public void doUpdate() {
    boHasRun = true;


    // Runs with no check; repeating it changes nothing because converted rows no longer match
    // '--'.
    execSQL("Remove empty current_terminal field", ""+
    "update agenti_noti \n"+
    "   set current_terminal = ''  where current_terminal = '--'");

    
  }

  @Override
  public void checkSanity() {
  
  }

  @Override
  public boolean isUpdateOk() {
    return !dbErrors;
  }
  
}
