/*
 * Renders an integer cell as a centered icon: a success icon for any positive value and an error
 * icon for zero or negative values.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class YesNoMandatoryDecor implements TpfCellDecoratorInterface {

  // ---------------------------------------------------
  // CTR
  // ---------------------------------------------------

  public YesNoMandatoryDecor() 
  {}

  // ---------------------------------------------------
  // decorate
  // ---------------------------------------------------

  public String decorate(LTable lt, int rowN, int colN, String width) 
    throws TechException 
  {
    int i = lt.getI(rowN, colN);
    String btn = "<span garlevan-icon='close-circle' class='L-error'></span>";
    // Unlike the running-status check, which needs exactly 1, any value above 0 counts as yes, so
    // 2 shows the success icon and -1 the error icon.
    if(i > 0) {
      btn = "<span garlevan-icon='check-circle' class='L-success'></span>";
    }
      
    return "  <td class='stData' style='width: "+width+"; text-align: center;'>" + btn + "</td>\n";
  }

}
