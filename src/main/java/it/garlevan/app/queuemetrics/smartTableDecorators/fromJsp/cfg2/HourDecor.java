/*
 * Formats a six-character time held in the cell, such as 093015, as 09:30:15 and escapes the
 * result.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class HourDecor implements TpfCellDecoratorInterface {

	@Override
	public String decorate(LTable oRT, int iRow, int iCol, String stWidth)
			throws TechException {

		String time = oRT.getS(iRow, iCol);
        // The text must have at least six characters; substring throws on anything shorter.
        String  td = "  <td class='stData' style='width: " + stWidth + ";'>" + Tag.safeHtml(time.substring(0, 2) +":"+ time.substring(2, 4) +":"+ time.substring(4, 6)) +"</td>\n";
        return td;
	}

}
