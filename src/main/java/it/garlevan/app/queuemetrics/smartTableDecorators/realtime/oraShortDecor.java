/*
 * Formats a cell holding epoch seconds as a date and time through the inherited dtl formatter.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Date;

/** Timestamp "compatto"
 * 
 * 
 */
public class oraShortDecor extends InternationalizedDecor {

	/* (non-Javadoc)
	 * @see it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface#decorate(it.garlevan.tpf.common.containers.LTable, int, int, java.lang.String)
	 */
	@Override
	public String decorate(LTable lt, int row, int col, String colWidth) throws TechException {
		String PRE_DATA="stData"; 
		String s="&nbsp;";
		long tempo=U.clng( lt.getS(row, col) );
		// Zero or negative values leave a non-breaking space. The seconds are multiplied by 1000
		// because Date takes milliseconds.
		if (tempo>0) {
			Date appoggio=new Date(tempo*1000L);
			s=dtl.getDateTime(appoggio);
		}
		
		return "  <td class='"+PRE_DATA+"' style='width: "+colWidth+";'> "+s+" </td>\n";
	}

}
