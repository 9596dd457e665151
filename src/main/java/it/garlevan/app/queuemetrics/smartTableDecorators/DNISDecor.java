/*
 * Renders a right-aligned cell showing the cell's DNIS code decoded through FA.decLt against the
 * definitions table given at construction. The text is passed through Tag.safeHtml and followed by
 * a non-breaking space.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.Tag;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Decora il campo DNIS: mostra il DNIS decodificato tramite la tabella delle definizioni DNIS.
 */
public class DNISDecor extends InternationalizedDecor {
	
	private LTable ltDNISDefinitions = new LTable();
	
	public DNISDecor (LTable ltDNISDefinitions) { 
		this.ltDNISDefinitions=ltDNISDefinitions;
	}
	
	public String decorate (LTable lt, int iRow, int iCol, String sWidth) throws TechException {
		// The raw cell value is the lookup key; what appears when no definition matches is decided
		// by FA.decLt.
		String sDNISCode=lt.getS(iRow,iCol);
		StringBuffer sb= new StringBuffer();
		sb.append("  <td class='stData' style='width: "+sWidth+";' align=right> ");

		sb.append(Tag.safeHtml(FA.decLt(ltDNISDefinitions,sDNISCode)));
		
		sb.append(" &nbsp; </td>\n");
		
		return sb.toString();
		
	}
}
