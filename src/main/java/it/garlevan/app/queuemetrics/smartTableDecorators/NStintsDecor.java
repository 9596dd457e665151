/*
 * Shows the number of operative stints, right-aligned, only when it is greater than one. A count
 * of 3 prints "3", while 0 or 1 leave the cell empty.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/**
 * Decora il numero di stint operativi
 */

public class NStintsDecor implements TpfCellDecoratorInterface {

	public NStintsDecor() {
	}

	@Override
	public String decorate(LTable listSmartTable, int i, int j, String cellWidth)
			throws TechException {
		int stints = listSmartTable.getI(i, j);
		String nStints = "";

		if (stints > 1) {
			nStints = Integer.toString(stints);
		};
		
		return "  <td class='stData' style='width: " + cellWidth + "; text-align: right;' >" + nStints + "</td>\n";

	}
}
