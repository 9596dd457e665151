/*
 * Renders the cell object's toString output, right-aligned, but only when the object is a Pauses
 * instance. Any other value, including null, leaves the cell empty because instanceof fails.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.Pauses;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class JsonPauseListDecor extends InternationalizedDecor {

	@Override
	public String decorate(LTable listSmartTable, int i, int j, String cellWidth) throws TechException {
		
		String str = "";

		Object oo = listSmartTable.getObject(i, j);
		
		if (oo instanceof Pauses) {
			Pauses p = (Pauses) oo;

			str = p.toString();

		}
		
		return "  <td class='stData' style='width: "+cellWidth+";' align='right'> "+str+"</td>\n";
	}

}
