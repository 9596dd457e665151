/*
 * Moves schema 13 to 14 (1.6.0S4): adds a mandatory flag to QA form items, widens ddranges to utf8
 * TEXT, and adds sectionweight_1 to sectionweight_5 to qa_data, then fills them for existing rows.
 * The fill copies each form's five section lengths from qa_forms into every qa_data row of that
 * form, one form at a time, so the columns must exist before the loop runs.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.containers.LTable;

public class Ver160S4 extends BasicUpdater {
  @Override
  public int getUpdatesOn() {
    return 13;
  }

  @Override
  public int getDbVersionAfter() {
    return 14;
  }
  
  public String getDbVersionAfterUpdate() {
    return "1.6.0";
  }

  @Override
  public String getDbVersionNameAfterUpdate() {
    return "1.6.0S4";
  }

  @Override
  public void doUpdate() {
    boHasRun = true;

    if (!dbt.fieldExists("qa_forms_items", "mandatory")) {
      // Existing items default to mandatory, value 1.
      execSQL("Adding mandatory field in qa_forms_items table", "ALTER TABLE `qa_forms_items` ADD `mandatory` TINYINT( 1 ) NOT NULL DEFAULT '1' AFTER `shortcut`");
    }
    
    // Runs every time without a check; issuing the same CHANGE again leaves the column as it is.
    execSQL("Change ddranges type on qa_form_items", "ALTER TABLE `qa_forms_items` CHANGE `ddranges` `ddranges` TEXT CHARACTER SET utf8 NULL DEFAULT NULL");

    if (!dbt.fieldExists("qa_data", "sectionweight_1")) {
      // Each weight column is placed AFTER the previous one, so they are added in order 1 to 5,
      // and score_5 must already exist.
      execSQL("Adding sectionweights to qa_data", "ALTER TABLE `qa_data` ADD `sectionweight_1` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0' AFTER `score_5`;");
    }
    if (!dbt.fieldExists("qa_data", "sectionweight_2")) {
      execSQL("Adding sectionweights to qa_data", "ALTER TABLE `qa_data` ADD `sectionweight_2` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0' AFTER `sectionweight_1`;");
    }
    if (!dbt.fieldExists("qa_data", "sectionweight_3")) {
      execSQL("Adding sectionweights to qa_data", "ALTER TABLE `qa_data` ADD `sectionweight_3` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0' AFTER `sectionweight_2`;");
    }
    if (!dbt.fieldExists("qa_data", "sectionweight_4")) {
      execSQL("Adding sectionweights to qa_data", "ALTER TABLE `qa_data` ADD `sectionweight_4` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0' AFTER `sectionweight_3`;");
    }
    if (!dbt.fieldExists("qa_data", "sectionweight_5")) {
      execSQL("Adding sectionweights to qa_data", "ALTER TABLE `qa_data` ADD `sectionweight_5` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0' AFTER `sectionweight_4`;");
    }

    /* Setting current values for existing qa_data rows */
    
    //**** Get forms
    String sql = "SELECT F.form_id FROM qa_forms AS F ORDER BY F.form_id";
    LTable lt = selectLt("Retrieving forms items IDs", sql);
    
    for (int i=0; i<lt.numRows(); i++) {
      int formId = lt.getI(i, 0);  
   
      // Looks up the lengths by the form id just read, one query per form.
      String sqlSec = "SELECT section_1_len, section_2_len, section_3_len, section_4_len, section_5_len FROM qa_forms WHERE form_id='"+formId+"'";
      LTable ltsec = selectLt("Retrieving forms section length for QA form with Id " + formId, sqlSec);
    
      // Reads row 0 of the result. Example: form 7 with lengths 4,3,0,0,0 sets sectionweight_1 =
      // 4, sectionweight_2 = 3 and the rest 0 on all qa_data rows with form_id 7.
      String sqlRow = "UPDATE `qa_data` SET `sectionweight_1` = '"+ltsec.getI(0, 0)+"', `sectionweight_2` = '"+ltsec.getI(0, 1)+"',"+
                      " `sectionweight_3` = '"+ltsec.getI(0, 2)+"', `sectionweight_4` = '"+ltsec.getI(0, 3)+"',"+
                      " `sectionweight_5` = '"+ltsec.getI(0, 4)+"'  WHERE `form_id` = '"+formId+"'";
      execSQL("Updating section weights for QA form Id " + formId, sqlRow);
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
