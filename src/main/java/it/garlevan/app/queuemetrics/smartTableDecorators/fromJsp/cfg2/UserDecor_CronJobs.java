/*
 * Renders a cell holding a user id as the matching name from a table given at construction, whose
 * column 0 holds ids and column 1 names; unknown ids show as # plus the id.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class UserDecor_CronJobs implements TpfCellDecoratorInterface 
{
  private LTable ltUsers;
	
  // ---------------------------------------------------
  // CTR
  // ---------------------------------------------------

  public UserDecor_CronJobs(LTable ltUsers) 
  {
    this.ltUsers = ltUsers;
  }

  // ---------------------------------------------------
  // decorate
  // ---------------------------------------------------

  public String decorate(LTable lt, int rowN, int colN, String width) 
    throws TechException
  {
    int userId = lt.getI(rowN, colN);
    String userName = "#"+userId;
    
    // The scan does not stop at a match, so if an id repeats, the last row wins; id 7 with no
    // matching row shows #7.
    for(int u_i=0; u_i <ltUsers.numRows(); u_i++) {
      if(ltUsers.getI(u_i, 0) == userId) {
        userName = ltUsers.getS(u_i, 1);
      }
    }
    
    return "  <td class='stData' style='width: "+width+";'>"+Str.safeHtml(userName)+"</td>\n";
  }

}
