/*
 * Builds the system-administration home-page box as an InfoBox whose link list grows one
 * permission check at a time. Each link is added only when hasKey on oU returns true for its key,
 * and the MySQL storage link also depends on the log technology read from oC. Links are added in a
 * fixed order, and the caller's filter is applied only once all of them are present.
 */
package ch.garlevan.app.queuemetrics.homepage;

import it.garlevan.app.queuemetrics.asterisk.logs.AnalizzaLogCodeFactory;

public class SysAdminInfoBoxGenerator extends GenericInfoBoxGenerator
{

  public SysAdminInfoBoxGenerator ()
  {
    
  }
  
  
  @Override
  public InfoBox createInfoBox(String pInfoBoxFilter) 
  {
    InfoBox oIB = new InfoBox(InfoBoxType.SYSADMIN, 
                              oDec.k("home_sysadmin_title"), 
                              oDec.k("home_sysadmin_subtitle"), 30, false);
    
    if (oU.hasKey("USR_SYSLOG")) {
      oIB.addLink(new InfoBoxLink(oDec.k("home_sysadmin_audit"), 
              InfoBoxLinkType.QMVERB, "qm_syslogInfoShow", ""));
    }
    
    // MySQL storage info only for log technologies 2 and 3
    int iLogTech = AnalizzaLogCodeFactory.getLogTechnology(oC);
    if (oU.hasKey("USR_MYSQL") && (iLogTech == 2 || iLogTech == 3)) {
      oIB.addLink(new InfoBoxLink(oDec.k("home_sysadmin_mysql_storage"), 
              InfoBoxLinkType.QMVERB, "qm_mysqlStorageInfo", ""));
    }
    
    if (oU.hasKey("BATCH_ADM")) {
      oIB.addLink(new InfoBoxLink(oDec.k("home_sysadmin_import_export"), 
              InfoBoxLinkType.QMVERB, "qm_3p_menu", ""));
    }
    
    if (oU.hasKey("EDIT_CFG")) {
      oIB.addLink(new InfoBoxLink(oDec.k("home_sysadmin_explore_parameters"), 
              InfoBoxLinkType.QMVERB, "qm_props_editor_wizard", ""));
      
      // EDIT_CFG grants two links: a QMVERB link to the parameter wizard and a plain URL link
      // straight to the editor page.
      oIB.addLink(new InfoBoxLink(oDec.k("home_sysadmin_edit_parameters"), 
              InfoBoxLinkType.URL, "./qm_props_editor.do", ""));
    }
    
    // Filter and return
    oIB.filterInfoBox(pInfoBoxFilter);
    return oIB;
  }
  
}
