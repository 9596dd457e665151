/*
 * Renders one table cell with a trash icon link. When enabled, the link calls the page script
 * deleteTag with two values from the row: the decorated column's integer and the integer in the
 * optilockCol column. When disabled, the link target is left empty.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.markers;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class MarkerDeleteDecor extends InternationalizedDecor {

  private int optilockCol = 0;
  private boolean enabled = false;

  public MarkerDeleteDecor(int optilockColumn, boolean enabled) {
    this.optilockCol = optilockColumn;
    this.enabled = enabled;
  }

  public String decorate(LTable curTable, int row, int col, String width)
      throws TechException {

    String lnk = "";
    // Without enabled, lnk stays empty, so the anchor is written with href="" and no deleteTag
    // call is attached; the icon still renders.
    if(enabled)
            lnk = "javascript:deleteTag('" + curTable.getI(row, col) + "','" + curTable.getI(row, optilockCol) + "')";

    return "  <td class='stData delete-tag' style='width: " + width + ";'>" +
        "<a href=\"" + lnk  +
        "\" garlevan-icon=\"trash\"></a></td>\n";
  }
}
