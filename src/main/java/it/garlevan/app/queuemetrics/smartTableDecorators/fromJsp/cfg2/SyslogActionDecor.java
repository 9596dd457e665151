package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/**
 * Shows a syslog action as text decoded from its numeric id.
 */
public class SyslogActionDecor implements TpfCellDecoratorInterface 
{
  
	public SyslogActionDecor() 
	{}
	
	public String decorate(LTable lt, int rowN, int colN, String width) 
    throws TechException
	{
    /*
     * Display a prettyfied version of the SyslogAction colN,
     * using SysLog.decodeActionId.
     * The string s holds the cell's text content.
     */
    String s = lt.getS(rowN, colN);
    // The same cell is read both as an integer id and as raw text; both are handed to
    // decodeActionId.
    int actionId = lt.getI(rowN, colN);
		return "<td class='stData' style='width: " + width + "; '>" + SysLog.decodeActionId(actionId, s)+ "</td>";    
	}
  
}
