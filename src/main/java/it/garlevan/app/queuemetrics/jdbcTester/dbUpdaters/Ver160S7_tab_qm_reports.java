/*
 * Moves schema 16 to 17 (1.6.0S7) by creating the qm_reports table and, only when it is newly
 * created, preloading it with a sample report set. Each row has a parent item, a type from a fixed
 * enum, a visibility key and a sort order.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.caricamento.dynPage.AvailableQmReports;
import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver160S7_tab_qm_reports extends BasicUpdater {
  @Override
  public int getUpdatesOn() {
    return 16;
  }

  @Override
  public int getDbVersionAfter() {
    return 17;
  }
  
  public String getDbVersionAfterUpdate() {
    return "1.6.0";
  }

  @Override
  public String getDbVersionNameAfterUpdate() {
    return "1.6.0S7";
  }

  @Override
  public void doUpdate() {
    boHasRun = true;

    if (!dbt.tableExists("qm_reports")) {
      execSQL("Creating qm_reports table", ""+
      " CREATE TABLE `qm_reports` ( "+
      "    `item_id` int(11) NOT NULL auto_increment, "+
      "    `parent` int(11) NOT NULL, "+
      "    `item_type` enum('rep','rt','wb','scr','ite') NOT NULL, "+
      "    `visibility_key` varchar(50) NOT NULL, "+
      "    `name_short` varchar(100) NOT NULL, "+
      "    `title` varchar(100) NOT NULL, "+
      "    `subtitle` varchar(100) NOT NULL, "+
      "    `dataobject` varchar(100) NOT NULL,   "+
      "    `parameters` varchar(200) NOT NULL, "+
      "    `sort_order` int(11) NOT NULL, "+
      "    `visible_in_all` tinyint(4) NOT NULL default '1', "+
      "    `sys_dt_creazione` datetime NOT NULL, "+
      "    `sys_user_creazione` int(11) NOT NULL, "+
      "    `sys_dt_modifica` datetime NOT NULL, "+
      "    `sys_user_modifica` int(11) NOT NULL, "+
      "    `sys_optilock` int(11) NOT NULL, "+
      "    PRIMARY KEY  (`item_id`) "+
      "  ) ENGINE=MyISAM           ");

      // Preloading sits inside the creation branch, so reports in an existing table are never
      // duplicated.
      try {
        AvailableQmReports aq = new AvailableQmReports();
        // init is called before generateSampleReport, which gets this updater's own connection and
        // the label All Reports.
        aq.init();
        
        aq.generateSampleReport(getConnection(), "All Reports");
        addUpdate("Preloading reports", true);
      } catch (Exception e){
        addUpdate("Error preloading reports", false);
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
