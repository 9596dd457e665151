/*
 * Renders a cell showing a supervisor name. FA.decodificaSupervisorName decodes it from the cell's
 * value and the lookup table passed at construction, and the result is escaped with Tag.safeHtml.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class supervisorNameDecor implements TpfCellDecoratorInterface {

	private LTable ltSupervisors ;

	public supervisorNameDecor ( LTable ltSupervisors ) {
		this.ltSupervisors = ltSupervisors ;
	}

	@Override
	public String decorate(LTable dati, int row, int col, String width)
			throws TechException {
		String tmpSup = dati.getS(row, col) ;
		String out = "-" ;
		// Values whose U.cint conversion is 0 skip the lookup and show "-".
		if(U.cint(tmpSup) != 0)
			out = FA.decodificaSupervisorName(tmpSup, ltSupervisors);
		return(" <td class='stData' style='width: " + width + ";'> " + Tag.safeHtml(out) + " </td>\n") ;
	}
}
