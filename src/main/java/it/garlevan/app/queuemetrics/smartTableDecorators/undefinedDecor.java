package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * If the field is empty, "null" or "-", prints "undefined", decoded as a queue direction
 */
public class undefinedDecor extends InternationalizedDecor {

  public undefinedDecor(){

  }

	/**
	 * Formats a "null" value as "undefined"
	 */
  @Override
  public String decorate(LTable dati, int row, int col, String width)
      throws TechException {
    String s = dati.getS(row, col);
		// Empty, "null" and "-" all collapse to "undefined" before being decoded as a queue
		// direction.
		if(s.length()==0 || s.equalsIgnoreCase("null") || s.equalsIgnoreCase("-"))
			s="undefined" ;
    return("  <td class='stData' style='width: " + width + ";'> " + oLDec.decode("queueDirection", s) + " </td>\n") ;
  }
}
