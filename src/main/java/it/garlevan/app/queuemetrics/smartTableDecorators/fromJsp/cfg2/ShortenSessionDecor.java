/*
 * Renders a cell showing its text HTML-escaped, with values over 12 characters cut to their first
 * and last six around three dots.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class ShortenSessionDecor implements TpfCellDecoratorInterface 
{
  
	public ShortenSessionDecor() 
	{}
	
	public String decorate(LTable lt, int rowN, int colN, String width) 
    throws TechException
	{
		String s = lt.getS(rowN, colN);
		String s2 = s;
		
    int l = s.length();
    
    // A 20-character id becomes 6 + 3 + 6 = 15 characters; 12 or fewer are shown whole.
    if(l > 12) {
      String s0 = s.substring(0,6);
      String s1 = s.substring(l-6,l);
    
      s2 = s0 + "..." + s1;
    }
    
		return "<td class='stData' style='width: " + width + "; '>" + Str.safeHtml(s2) + "</td>";    
	}

}
