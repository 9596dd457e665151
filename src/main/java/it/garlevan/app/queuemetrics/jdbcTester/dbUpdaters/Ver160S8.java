/*
 * Moves schema 17 to 18 (1.6.0S8) by turning qa_comments.form_comment into a TEXT column, lifting
 * the 250-character limit Ver160 gave it.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver160S8 extends BasicUpdater {
  @Override
  public int getUpdatesOn() {
    return 17;
  }

  @Override
  public int getDbVersionAfter() {
    return 18;
  }
  
  public String getDbVersionAfterUpdate() {
    return "1.6.0";
  }

  @Override
  public String getDbVersionNameAfterUpdate() {
    return "1.6.0S8";
  }

  @Override
  public void doUpdate() {
    // The ALTER below runs without an existence check, so qa_comments must already exist.
    boHasRun = true;

    //
    // Handle QA config
    //  
    execSQL("Increase qa form comments length", "ALTER TABLE `qa_comments` CHANGE `form_comment` `form_comment` TEXT NOT NULL ");
    
  }

  @Override
  public void checkSanity() {
  
  }

  @Override
  public boolean isUpdateOk() {
    return !dbErrors;
  }
  
}
