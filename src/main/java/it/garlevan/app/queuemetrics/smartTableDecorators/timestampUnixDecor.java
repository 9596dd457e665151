/*
 * Renders the cell's integer timestamp as a date with time, or as a date alone once onlyDate has
 * been chained after construction. Both forms are formatted by dtl.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Prints a normal timestamp, just like reformatDateDecor, but by using unix timestamps.
 */
public class timestampUnixDecor extends InternationalizedDecor {

	private boolean showOnlyDate = false ;

  public timestampUnixDecor(){

  }

	/**
	 * Returns the same instance so it can be chained after the constructor. The flag cannot be
	 * cleared afterwards.
	 */
	public timestampUnixDecor onlyDate() {
		showOnlyDate = true ;
		return this ;
	}

  @Override
  public String decorate(LTable dati, int row, int col, String width)
      throws TechException {
    int s = dati.getI(row, col);
    return("  <td class='stData' style='width: " + width + ";'> " + (showOnlyDate?dtl.getDateNormal(s):dtl.getDateCompleteShort(s)) + " </td>\n") ;
  }
}
