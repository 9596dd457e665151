/*
 * Moves schema 11 to 12 (named 1.6.0S2) by rebuilding the QA indexes and forcing utf8 general
 * collation on call_id in both QA tables. The new indexes are dropped first if present, so the
 * unconditional ADD INDEX statements below do not hit an existing name on a repeat run.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver160S2 extends BasicUpdater {
  @Override
  public int getUpdatesOn() {
    return 11;
  }

  @Override
  public int getDbVersionAfter() {
    return 12;
  }
  
  public String getDbVersionAfterUpdate() {
    return "1.6.0";
  }

  @Override
  public String getDbVersionNameAfterUpdate() {
    return "1.6.0S2";
  }

  @Override
  public void doUpdate() {
    boHasRun = true;
    
    if (dbt.indexExists("qa_data", "by_form_id")) {
      execSQL("Removing by_form_id index from qa_data", "ALTER TABLE `qa_data` DROP INDEX `by_form_id`");
    } else {
      // When the index is absent, a count query is run instead so the step still shows up under
      // its message.
      execSQL("Index by_form_id in qa_data not found. Deleting it is not required", " SELECT count(*) FROM qa_data ");    
    }
    
    dropIndexIfPresent("qa_data", "by_formid_tst");
    
    dropIndexIfPresent("qa_comments", "by_callid");

    execSQL("Adding by_formid_tst index to qa_data", "ALTER TABLE `qa_data` ADD INDEX `by_formid_tst` ( `form_id` , `call_tst` )");
    
    execSQL("Adding by_callid index to qa_comments", "ALTER TABLE `qa_comments` ADD INDEX `by_callid` ( `call_id` )");
    
    // Both call_id columns get the same charset and collation, so values compare alike between
    // qa_comments and qa_data.
    execSQL("Forcing UTF8 collation for call_id on qa_comments", "ALTER TABLE `qa_comments` CHANGE `call_id` `call_id` VARCHAR( 50 ) CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL");
    
    execSQL("Forcing UTF8 collation for call_id on qa_data", "ALTER TABLE `qa_data` CHANGE `call_id` `call_id` VARCHAR( 50 ) CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL");    
  }

  @Override
  public void checkSanity() {
  
  }

  @Override
  public boolean isUpdateOk() {
    return !dbErrors;
  }
  
}
