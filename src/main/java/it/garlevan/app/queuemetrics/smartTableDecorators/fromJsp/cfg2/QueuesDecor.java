package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/**
 * Shows a pipe-separated list as a comma-separated one.
 */
public class QueuesDecor implements TpfCellDecoratorInterface 
{
	
	public QueuesDecor() 
	{
	}
	
	public String decorate(LTable lt, int rowN, int colN, String width) 
		throws TechException
	{
		// Substitution happens before escaping, so the inserted ", " is never altered; for example
		// "a|b" becomes "a, b".
		return
	    "  <td class='stData' style='width: "+width+";'>" + 
	      Str.safeHtml(U.subst(lt.getS(rowN, colN), "|", ", ")) +
	    "</td>\n";
	}
	
}
