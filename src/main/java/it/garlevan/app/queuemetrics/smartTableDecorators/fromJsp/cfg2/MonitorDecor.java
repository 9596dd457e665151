/*
 * Renders a table cell holding a link that opens the cell's text as the link target in a window
 * named _mon, with a monitor icon; an empty cell shows only a non-breaking space.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class MonitorDecor implements TpfCellDecoratorInterface 
{
  public MonitorDecor() 
  {
  }
  
  public String decorate(LTable lt, int rowN, int colN, String width) 
    throws TechException
  {
    String nn = lt.getS(rowN, colN);
    String btn = "&nbsp;";
  
    if (nn.length() > 0) 
    {
    	
      // Every link targets the same named window, so repeated clicks reuse that window instead of
      // opening new ones.
      btn = "<a "
      + Tag.safeHtmlParameter("href", nn)
      + " alt='Monitor now' target='_mon'><span garlevan-icon='monitor' class='L-tertiary-text' title='Monitor now'></span></a>";
    }
  
    return "  <td class='stData' style='width: " + width + ";'>"+btn+"</td>\n";
  }

}
