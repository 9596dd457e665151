/*
 * Renders the cell like the plain monospace decorator. The difference is that column 4 of the same
 * row controls the styling: when it reads exactly "HIDDEN", case-sensitive, the div gets the extra
 * class L-tertiary-text.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class MonospacePasswordDecorator implements TpfCellDecoratorInterface {

	@Override
	public String decorate(LTable listStdTable, int riga, int colonna, String width)
			throws TechException {

		String v = listStdTable.getS(riga, colonna), cls = "";

		// Column 4 is read whichever column is being rendered, so this decorator assumes that
		// column layout.
		cls = listStdTable.getS(riga, 4).equals("HIDDEN")?" L-tertiary-text":"";

		return Str.str(
			"<td style='width: ", width, ";'>",
			"<div class='Q-monospaced-text Q-overflow-auto qm-scrollbar"+cls+"'>",
			Str.safeHtml(v), "</div></td>\n"
		);
	}
	
}
