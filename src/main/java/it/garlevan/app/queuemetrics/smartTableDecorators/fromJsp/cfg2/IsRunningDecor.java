/*
 * Renders one table cell as an HTML status icon: the integer at the given row and column picks a
 * success icon when it equals 1 and an error icon otherwise, inside a left-aligned cell whose
 * width is copied from the caller.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class IsRunningDecor implements TpfCellDecoratorInterface {

  // ---------------------------------------------------
  // CTR
  // ---------------------------------------------------

  public IsRunningDecor() {
  }

  // ---------------------------------------------------
  // decorate
  // ---------------------------------------------------

  public String decorate(LTable lt, int rowN, int colN, String width) throws TechException {
    int value = lt.getI(rowN, colN);
    String icon = "";
    // Only exactly 1 counts as running, so 0, 2 and -1 all fall to the error icon.
    if(value == 1) {
      icon= "<span garlevan-icon='check-circle' class='L-success' width=16 height=16>";
    }
    else {
      icon= "<span garlevan-icon='close-circle' class='L-error' width=16 height=16>";
    }
    return "  <td class='stData' style='width: " + width + "; text-align: left;'>" + icon + "</td>\n";
  }

}
