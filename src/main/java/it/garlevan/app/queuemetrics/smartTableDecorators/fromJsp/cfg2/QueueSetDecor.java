/*
 * Renders a cell by passing its text and a table of available queues, given at construction, to
 * FA.decodificaDaLTable, and puts the result in a cell of the given width.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class QueueSetDecor implements TpfCellDecoratorInterface 
{
	/**
	 * Lookup table passed to every decode call, with indexes 2 and 0 given as its column
	 * arguments.
	 */
	private LTable availableQueues = null;
	
	  // ---------------------------------------------------
	  // CTR
	  // ---------------------------------------------------

  public QueueSetDecor(LTable availableQueues) 
  {
	  this.availableQueues = availableQueues;
  }
	
  // ---------------------------------------------------
  // decorate
  // ---------------------------------------------------

  public String decorate(LTable lt, int rowN, int colN, String width) 
    throws TechException
  {
    return "  <td class='stData' style='width: "+width+";'>" + 
              FA.decodificaDaLTable(lt.getS(rowN,colN), availableQueues, 2, 0, true) +
           "</td>\n";
  }
}
