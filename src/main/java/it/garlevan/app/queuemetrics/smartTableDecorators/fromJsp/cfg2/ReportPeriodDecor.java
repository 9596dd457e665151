/*
 * Renders a cell by decoding its code against a table of report periods supplied at construction,
 * using FA.decodificaDaLTable, and wraps the result in a cell of the given width.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class ReportPeriodDecor implements TpfCellDecoratorInterface 
{
  /**
   * Shared by every row this decorator renders; it is set only in the constructor.
   */
  private LTable availablePeriods = null;
  
  // ---------------------------------------------------
  // CTR
  // ---------------------------------------------------

  public ReportPeriodDecor(LTable availablePeriods) 
  {
    // Stores the reference as given, with no null check here.
    this.availablePeriods = availablePeriods;
  }
  
  // ---------------------------------------------------
  // decorate
  // ---------------------------------------------------

  public String decorate(LTable lt, int rowN, int colN, String width) 
    throws TechException
  {
    /* FOR the availablePeriods cfg file,
     * the code is at 1 and the Label is at 0
     */
    return "  <td class='stData' style='width: "+width+";'>" + 
              FA.decodificaDaLTable(lt.getS(rowN, colN), availablePeriods, 0, 1, true) +
          "</td>\n";
  }
}
