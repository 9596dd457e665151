/*
 * Renders a disconnect reason cell whose decoding depends on a type code held in the following
 * column.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class DoubleDecoderDecor implements TpfCellDecoratorInterface {
	LDecoder obD = null;
	
	public DoubleDecoderDecor(LDecoder o) {
		obD = o;
	}
	
	public String decorate(LTable lt, int iRow, int iCol, String sWidth)
			throws TechException {

		String sReason = lt.getS(iRow, iCol);
		// The type is read from the next column, so the table needs a column after iCol. A value
		// of 1 selects disconnect_ok_html, 2 selects disconnect_ko_html, and any other value
		// leaves the cell empty.
		int iType = lt.getI(iRow,iCol+1);

		String sType = "";
		if (iType == 1) {
			sType = obD.decode("disconnect_ok_html", sReason);
		} else if (iType == 2) {
			sType = obD.decode("disconnect_ko_html", sReason);
		}

		return "  <td class='stData' style='width: "+sWidth+";'>" + sType
				+ "</td>\n";
	}

}
