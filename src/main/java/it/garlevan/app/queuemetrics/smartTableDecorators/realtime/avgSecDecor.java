/*
 * Divides the cell value by the value in another column of the same row and shows the truncated
 * quotient as a duration; a zero or negative divisor shows "-".
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class avgSecDecor extends InternationalizedDecor {
  int colDivisore = 0;

  public avgSecDecor(int ecol) {
    colDivisore = ecol;
  }

  @Override
  public String decorate(LTable lt, int x, int y, String width) throws TechException {
    int val = lt.getI(x, y);
    int div = lt.getI(x, colDivisore);
    String avg = "-";

    if (div > 0) {
      // Example: 125 over 2 gives 62.5, truncated to 62 before formatting.
      int num = (int) (val / ((float) div));
      avg = dtl.getHMSduration(num);
    }

    return "  <td class='stData' style='width: " + width + ";'>" + avg + "</td>\n";
  }
}
