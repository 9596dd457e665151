/*
 * Wraps the cell's HTML-escaped text in a scrollable monospaced div inside a td of the given
 * width. The stData class and alignment used by the other decorators are not applied.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class MonospaceDecorator implements TpfCellDecoratorInterface {

	@Override
	public String decorate(LTable listStdTable, int riga, int colonna, String width)
			throws TechException {
		return Str.str(
			"<td style='width: ", width, ";'>",
			"<div class='Q-monospaced-text Q-overflow-auto qm-scrollbar'>",
			Str.safeHtml(listStdTable.getS(riga, colonna)), "</div></td>\n"
		);
	}
	
}
