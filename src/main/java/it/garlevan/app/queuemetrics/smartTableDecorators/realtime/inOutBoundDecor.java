/*
 * Shows a centred direction icon for a cell that already holds a direction string, with no lookup.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/** Decoratore per le icone di ingoing/outbound
 * 
 *
 */
public class inOutBoundDecor implements TpfCellDecoratorInterface {
	
	public inOutBoundDecor() {
	}
	
	/* (non-Javadoc)
	 * @see it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface#decorate(it.garlevan.tpf.common.containers.LTable, int, int, java.lang.String)
	 */
	@Override
	public String decorate(LTable lt, int row, int col, String colWidth) throws TechException {
		String PRE_DATA="stData"; 
		String s="",iw="";
		
		String direction=lt.getS(row,col);
		// Only the exact lowercase string inbound gives the inbound icon. Any other non-empty
		// value, whatever it says, shows outbound, and an empty cell shows unknown.
		if (direction.length()>0) {
			if (direction.equals("inbound")) {
				s="<span garlevan-icon='inbound'></span>";				
			} else {
				s="<span garlevan-icon='outbound'></span>";				
			}
		} else {
			s="<span garlevan-icon='unknown'></span>";				
		}
		
		return "  <td class='"+PRE_DATA+"' style='width: "+colWidth+"; text-align: center;'> "+s+" </td>\n";
	}

}
