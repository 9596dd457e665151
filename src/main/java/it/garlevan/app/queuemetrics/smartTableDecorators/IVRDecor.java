/*
 * Renders a right-aligned cell. It looks up the row's code through FA.decLt in the definitions
 * table passed to the constructor. The decoded text is HTML-escaped before it is written.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.Tag;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class IVRDecor extends InternationalizedDecor {
	/**
	 * This field is replaced by the constructor argument, so the empty default table is never
	 * read.
	 */
	private LTable ltIVRDefinitions = new LTable();
	
	public IVRDecor(LTable lt) {
		ltIVRDefinitions = lt;
	}
	@Override
	public String decorate(LTable listSmartTable, int i, int j, String cellWidth) throws TechException {
		String value = listSmartTable.getS(i,j);
		return "  <td class='stData' style='width: "+cellWidth+";' align=right> "+Tag.safeHtml(FA.decLt(ltIVRDefinitions,value))+" &nbsp; </td>\n";
	}
}
