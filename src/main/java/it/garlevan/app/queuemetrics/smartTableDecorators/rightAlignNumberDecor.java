/*
 * Renders the cell right-aligned as a number formatted by dtl.getNumber. String values are parsed
 * as floats and any string that fails to parse is shown as it is. Non-string values are read
 * through getI as integers.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.Tag;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Formats a content as a number. Float values are allowed
 */
public class rightAlignNumberDecor extends InternationalizedDecor {

	@Override
	public String decorate(LTable dati, int row, int col, String width)
			throws TechException {
		Object oS=dati.getObject(row, col);
		String s = "";
		if (oS instanceof String) {
			try {
				float fv = Float.parseFloat((String) oS);
				s = dtl.getNumber(fv);
			} catch (Throwable t) {
				s = (String) oS;
			}
		} else {
			s = dtl.getNumber(dati.getI(row, col));
		}
		return (Str.str("  <td class='stData' style='width: ", width,
				"; text-align:right'> ", Tag.safeHtml(s), " </td>\n"));
	}
}
