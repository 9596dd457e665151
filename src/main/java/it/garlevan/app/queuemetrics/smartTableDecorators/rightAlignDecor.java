/*
 * Renders the cell's text right-aligned and escaped through Tag.safeHtml, printing a non-breaking
 * space when the text is empty.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

/**
 * Simply right-align
 */
public class rightAlignDecor implements TpfCellDecoratorInterface {

	@Override
	public String decorate(LTable dati, int row, int col, String width)
			throws TechException {
		String s = dati.getS(row, col);
		// Empty text takes the branch that skips escaping, so the &nbsp; entity reaches the HTML
		// unchanged.
		if (s.length() == 0) {
			s = "&nbsp;";
		} else {
			s = Tag.safeHtml(s);
		}
		return ("  <td class='stData' style='width: " + width
				+ "; text-align:right'> " + s + " </td>\n");
	}
}
