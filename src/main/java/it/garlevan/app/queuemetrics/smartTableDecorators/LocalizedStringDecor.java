/*
 * Treats the cell's text as a localization key. It translates the key through the inherited oLDec
 * and writes the HTML-escaped result into a left-aligned cell.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.Tag;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * 
 * @why per codificare in HTML le stringhe da localizzare
 */
public class LocalizedStringDecor extends InternationalizedDecor {

	@Override
	public String decorate(LTable listSmartTable, int i, int j,	String cellWidth) throws TechException {

		String key = listSmartTable.getS(i, j);
		return "  <td class='stData' style='width: "+cellWidth+";' align=left> "+Tag.safeHtml(oLDec.k(key))+" </td>\n";

	}

}
