/*
 * Moves the database from schema 10 to 11: it adds QA comment and agent group tables, extends QA
 * item and data columns, and rebuilds per-section QA scores from stored item values. Each table
 * and column is guarded by an existence check, and new tables are seeded only when they are
 * created, so a partly applied run can be repeated. Columns are added before the score migration
 * because its UPDATE writes score_1 to score_5.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.containers.LTable;

/**
 * Update to schema 11
 * 
 */
public class Ver160 extends BasicUpdater {
  @Override
  public int getUpdatesOn() {
    return 10;
  }

  @Override
  public int getDbVersionAfter() {
    return 11;
  }
  
  public String getDbVersionAfterUpdate() {
    return "1.6.0";
  }

  @Override
  public String getDbVersionNameAfterUpdate() {
    return "1.6.0";
  }

  @Override
  public void doUpdate() {
    boHasRun = true;
    
    if (!dbt.tableExists("qa_comments")) {    
      execSQL("Creating qa_comments table", "CREATE TABLE `qa_comments` ("+
              "`comment_id` INT( 11 ) NOT NULL AUTO_INCREMENT ,"+
              "`call_id` VARCHAR( 50 ) NOT NULL ,"+
              "`form_comment` VARCHAR( 250 ) NOT NULL ,"+
              "`sys_dt_creazione` DATETIME NOT NULL ,"+
              "`sys_user_creazione` INT( 11 ) NOT NULL ,"+
              "`sys_dt_modifica` DATETIME NOT NULL ,"+
              "`sys_user_modifica` INT( 11 ) NOT NULL ,"+
              "`sys_optilock` INT( 11 ) NOT NULL ,"+
              "PRIMARY KEY ( `comment_id` )"+
              ") ENGINE = MYISAM");
      
      // Copies only rows with a non-empty form_comment, and only when the table was just created,
      // so repeating the update does not duplicate comments; comment_id comes from AUTO_INCREMENT.
      execSQL("Migrating data (comments) from old QA infrastructure", "INSERT INTO qa_comments"+
              " (call_id, form_comment, sys_dt_creazione, sys_user_creazione,"+
              " sys_dt_modifica, sys_user_modifica, sys_optilock) SELECT call_id,"+
              " form_comment, sys_dt_creazione, sys_user_creazione,"+
              " sys_dt_modifica, sys_user_modifica, sys_optilock FROM qa_data"+
              " WHERE form_comment != ''");      
    }


    addFieldIfMissing("qa_forms_items", "valuetype", 
        "ENUM( 'yesno', 'dropdown', 'freevalue' ) NULL DEFAULT 'freevalue' AFTER `item_desc`");

    addFieldIfMissing("qa_forms_items", "ddranges", "VARCHAR( 128 ) NULL AFTER `valuetype`");
    
    addFieldIfMissing("qa_forms_items", "weight", "TINYINT NULL DEFAULT '1' AFTER `ddranges`");
    
    addFieldIfMissing("qa_forms_items", "shortcut", "BOOL NULL DEFAULT '0' AFTER `weight`");
    
    addFieldIfMissing("qa_data", "score_1", "MEDIUMINT UNSIGNED NULL DEFAULT '0' AFTER `itemval_30`");
    addFieldIfMissing("qa_data", "score_2", "MEDIUMINT UNSIGNED NULL DEFAULT '0' AFTER `score_1`");
    addFieldIfMissing("qa_data", "score_3", "MEDIUMINT UNSIGNED NULL DEFAULT '0' AFTER `score_2`");
    addFieldIfMissing("qa_data", "score_4", "MEDIUMINT UNSIGNED NULL DEFAULT '0' AFTER `score_3`");
    addFieldIfMissing("qa_data", "score_5", "MEDIUMINT UNSIGNED NULL DEFAULT '0' AFTER `score_4`");
    
    
    
    if (!dbt.tableExists("agent_groups")) {
      execSQL("Creating agent_groups table",
              "CREATE TABLE `agent_groups` ("+
              "`id_group` INT( 11 ) NOT NULL auto_increment,"+
              "`group_name` VARCHAR( 100 ) NOT NULL ,"+
              "`group_description` VARCHAR( 250 ) NOT NULL ,"+
              "`group_icon` VARCHAR ( 128 ) NOT NULL ,"+
              "`read_key` VARCHAR( 30 ) NOT NULL ,"+
              "`sys_dt_creazione` DATETIME NOT NULL ,"+
              "`sys_user_creazione` INT( 11 ) NOT NULL ,"+
              "`sys_dt_modifica` DATETIME NOT NULL ,"+
              "`sys_user_modifica` INT( 11 ) NOT NULL ,"+
              "`sys_optilock` INT( 11 ) NOT NULL ,"+
              "PRIMARY KEY  (`id_group`)"+
              ") ENGINE = MYISAM");
      
      // Seeds group id 1 named Default with an empty read_key; it runs only in the creation
      // branch, so an existing table keeps its rows untouched.
      insertSql("Adding default group", "INSERT INTO `agent_groups` (`id_group`,`group_name`,`group_description`,`group_icon`,`read_key`,"+
                "#INS_COLS#) VALUES ( '1', 'Default', 'Flat default group', 'default.png', '', #INS_VALS#)");
    }
    
    addFieldIfMissing("agenti_noti", "group_by", "INT( 11 ) NOT NULL DEFAULT '0' AFTER `location`");
    

    {
      // Reads each form's five section lengths; the loops below turn them into one UPDATE per form
      // that sums each section's item values into its score column.
      LTable lt = selectLt("Migrating QA scores from old QA infrastructure (phase1)", "SELECT"+
                           " form_id, section_1_len, section_2_len, section_3_len, section_4_len,"+
                           " section_5_len FROM qa_forms");
      for (int i=0; i<lt.numRows(); i++) {
        String formId = lt.getS(i, 0);
        String sqlBase = "UPDATE qa_data SET ";
        // Item numbers run on across sections, so itemCount is not reset per section and advances
        // only for sections with a positive length.
        int itemCount = 1;
        boolean boAnyZero = false;
        StringBuffer sb = new StringBuffer();
        for (int j=1; j<6; j++) {
          int secLength = lt.getI(i, j);
          // Sections of length zero or less get no clause. Example: lengths 2,0,3,0,0 give score_1
          // = (COALESCE(itemval_1,0)+COALESCE(itemval_2,0)) and score_3 summing itemval_3 to
          // itemval_5.
          if (secLength > 0) {
            boAnyZero = true;
            sb.append("score_"+Integer.toString(j)+" = (");
            StringBuffer sb2 = new StringBuffer(secLength);
            for (int k=0; k<secLength; k++) {
              // COALESCE counts a NULL item as 0, so one unanswered item does not make the whole
              // sum NULL.
              sb2.append("COALESCE(itemval_"+Integer.toString(itemCount)+",0)+");
              itemCount++;
            }
            String k = sb2.toString();
            // Cuts the trailing plus and closes the clause with a comma; the comma after the last
            // clause is cut before the statement runs.
            sb.append(k.substring(0, k.length()-1)+"),");
          }
        }
        // boAnyZero is true only if some section added a clause; otherwise no statement is sent,
        // and when it is, the update is limited to that form's rows.
        String sql = sqlBase+sb.toString();
        if (!boAnyZero ) {
          // Nothing to do
        } else { 
          // Run it!   
          execSQLSilent("Migrating QA scores from old QA infrastructure (phase2)", sql.substring(0, sql.length()-1)+" WHERE form_id = "+formId);
        }
      }
    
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
