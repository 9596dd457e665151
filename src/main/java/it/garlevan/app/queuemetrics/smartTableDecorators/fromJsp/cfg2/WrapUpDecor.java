/*
 * Renders a cell with its value escaped by Tag.safeHtml inside a cell of the given width.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class WrapUpDecor implements TpfCellDecoratorInterface 
{
	   /*
	    * This class displays the WrapUp time adding 's.' at the right
	    */
  
	public WrapUpDecor()
	{}
	
  public String decorate(LTable lt, int rowN, int colN, String width) 
    throws TechException
  {
    // The suffix is appended after escaping and even to an empty value, which then shows just s.
    return "  <td class='stData' style='width: "+width+";'>" + 
              Tag.safeHtml(lt.getS(rowN, colN)) +" s." +
           "</td>\n";
  }
}
