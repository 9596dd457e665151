/*
 * Renders a cell holding a Unix timestamp in seconds as a date and time in yyyy-MM-dd HH:mm form,
 * padded with non-breaking spaces.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

import java.util.Date;

public class TstToFullDateDecor implements TpfCellDecoratorInterface 
{

  // ---------------------------------------------------
  // CTR
  // ---------------------------------------------------

	public TstToFullDateDecor() 
  {}

  // ---------------------------------------------------
  // decorate
  // ---------------------------------------------------

  public String decorate(LTable lt, int rowN, int colN, String width) 
    throws TechException
  {
    // The int is widened to long before multiplying by 1000, avoiding int overflow; for example
    // 1000000000 seconds becomes 1000000000000 milliseconds.
    int d = lt.getI(rowN, colN);
    return "  <td class='stData' style='width: "+width+";'> &nbsp; " + 
            U.gtData("yyyy-MM-dd HH:mm", new Date((long)d * 1000L)) + " </td>\n";
  }
}
