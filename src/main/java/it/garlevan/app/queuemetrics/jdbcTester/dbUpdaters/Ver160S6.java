/*
 * Moves schema 15 to 16 (1.6.0S6) by widening the QA layout from 30 to 130 items and from 5 to 10
 * sections, adding each missing column right after the one before it. The loops run in ascending
 * order because every column is placed after the one added just before it.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver160S6 extends BasicUpdater {
  @Override
  public int getUpdatesOn() {
    return 15;
  }

  @Override
  public int getDbVersionAfter() {
    return 16;
  }
  
  public String getDbVersionAfterUpdate() {
    return "1.6.0";
  }

  @Override
  public String getDbVersionNameAfterUpdate() {
    return "1.6.0S6";
  }

  @Override
  public void doUpdate() {
    boHasRun = true;

    // Add fields
    for (int i=31; i<131; i++) {
      // The first pass, i = 31, places itemval_31 after itemval_30; the last, i = 130, adds
      // itemval_130.
      addFieldIfMissing("qa_data", "itemval_"+i, " TINYINT( 4 ) NULL DEFAULT NULL AFTER `itemval_"+(i-1)+"`");
      
      addFieldIfMissing("qa_forms", "item_"+i, " VARCHAR( 5 ) NOT NULL AFTER `item_"+(i-1)+"`");
    }

    // Add fields
    for (int i=6; i<11; i++) {
      addFieldIfMissing("qa_data", "sectionweight_"+i, " MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0' AFTER `sectionweight_"+(i-1)+"`");
      
      // score_10, created on the last pass, is where shortcut_present is placed after the loop.
      addFieldIfMissing("qa_data", "score_"+i, " MEDIUMINT( 8 ) UNSIGNED NULL DEFAULT '0' AFTER `score_"+(i-1)+"`");
      
      addFieldIfMissing("qa_forms", "section_"+i, " VARCHAR( 50 ) NOT NULL AFTER `section_"+(i-1)+"`");
      
      addFieldIfMissing("qa_forms", "section_"+i+"_len", " TINYINT( 4 ) NOT NULL AFTER `section_"+(i-1)+"_len`");
    }
    
    // Add field for shortcut present
    addFieldIfMissing("qa_data", "shortcut_present", "BOOL NOT NULL DEFAULT '0' AFTER `score_10`");
    
  }

  @Override
  public void checkSanity() {
  
  }

  @Override
  public boolean isUpdateOk() {
    return !dbErrors;
  }
  
}
