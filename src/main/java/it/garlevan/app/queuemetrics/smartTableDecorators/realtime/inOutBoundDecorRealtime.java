/*
 * Shows a coloured direction icon for a realtime cell holding a queue name, looking up the queue's
 * type in the table given to the constructor.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class inOutBoundDecorRealtime implements TpfCellDecoratorInterface {

	LTable ltDatiCode=null;
	
	public inOutBoundDecorRealtime(LTable lt) {
		ltDatiCode=lt;
	}
	
	/* (non-Javadoc)
	 * @see it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface#decorate(it.garlevan.tpf.common.containers.LTable, int, int, java.lang.String)
	 */
	@Override
	public String decorate(LTable lt, int row, int col, String colWidth) throws TechException {
		String PRE_DATA="stData"; 
		String s="",iw="";
		
		// Exact, case-sensitive match: inbound gets the success class, outbound the warning class,
		// and any other non-empty type the any-direction icon. An empty type leaves only spaces in
		// the cell.
		String direction=logCodeLib.trovaTipoCoda( lt.getS(row,col), ltDatiCode );
		if (direction.length()>0) {
			if (direction.equals("inbound")) { 
				s="<span garlevan-icon='inbound' class='L-success'></span>";				
			} else if (direction.equals("outbound")) {
				s="<span garlevan-icon='outbound' class='L-warning'></span>";				
			} else {
				s="<span garlevan-icon='any-direction' class='L-information'></span>";				
			} 
		} else {
			s="";				
		}
		
		return "  <td class='"+PRE_DATA+"' style='width: "+colWidth+"; text-align: center;'> "+s+" </td>\n";
	}

}
