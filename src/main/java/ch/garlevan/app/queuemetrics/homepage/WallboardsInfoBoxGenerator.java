/*
 * Builds the wallboards home-page box: a destination to the realtime page plus one link for each
 * wallboard the current user may open. Candidate rows come from a query on rt3_wallboards, are
 * narrowed again by a key check on each row, and the caller's filter runs last on the complete
 * box.
 */
package ch.garlevan.app.queuemetrics.homepage;

import ch.garlevan.app.queuemetrics.svc.rt3.SvcListWallboards;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.List;

public class WallboardsInfoBoxGenerator extends GenericInfoBoxGenerator
{

  public WallboardsInfoBoxGenerator ()
  {
    
  }
  
  @Override
  public InfoBox createInfoBox(String pInfoBoxFilter) throws TechException
  {
    InfoBox oIB = new InfoBox(InfoBoxType.WALLBOARDS, 
                              oDec.k("home_wallboards_title"), 
                              oDec.k("home_wallboards_subtitle"), 30, false);
            
    oIB.setDestination(new InfoBoxDestination ("./qm_realtime3_load_fromhome.do?TPF_XPAR1=-2"));
    addWallboardLinks(oIB);
    
    // Filter and return
    oIB.filterInfoBox(pInfoBoxFilter);
    return oIB;
  }
  

  /**
   * Reads wallboards that are public or were created by the current user, in title order, and
   * keeps only rows whose seckey passes hasKey on oU. Links are added only after the whole result
   * set is read, so a failure while reading adds none.
   */
  private void addWallboardLinks (InfoBox pIB) throws TechException
  {
    // Build a list of wallboards
    List<SvcListWallboards.WBEntry> oList = new ArrayList<SvcListWallboards.WBEntry>(); 
    
    // Build the query
    String qq = 
      "select wallboard_id, title, description, seckey, is_public\n" +
      "  from rt3_wallboards\n" +
      " where ((is_public = 1) or (sys_user_creazione = " + SQL.qq(oU.getNumericUserId()) + "))" +
      "  order by title ASC";
    
    try {
      LTitledTable oLtt = SQL.selectLtt(conn, qq);
      for (int i=0; i<oLtt.numRows(); i++) {
        String stSecKey = oLtt.getS(i, "seckey");
        if (oU.hasKey(stSecKey) ) {
          // This wallboard is listed
          oList.add(SvcListWallboards.WBEntry.build(oLtt.getI(i,"wallboard_id"), oLtt.getS(i,"title"), 
                                  oLtt.getS(i,"description"), oLtt.getI(i,"is_public")));
        }
      }
    } catch (Exception e) {
      // Any failure in the query or while building entries, including one from WBEntry.build,
      // surfaces as this single TechException.
      throw new TechException("Error while reading wallboards from the Database.");
    }
    
    // Collect dest in arrays
    for (SvcListWallboards.WBEntry oW : oList) {
      // Each link passes the wallboard id as text to qm_realtime3_load_fromhome; for example, id 7
      // becomes "7".
      pIB.addLink(new InfoBoxLink(oW.title, InfoBoxLinkType.QMVERB,
          "qm_realtime3_load_fromhome", oW.id +""));
    }
    
  }
}
