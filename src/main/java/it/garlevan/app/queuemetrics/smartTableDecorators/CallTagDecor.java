package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

/**
 * gestisce il campo call tag. Si aspetta il codice numerico, e trova la decodifica
 * in una tabella indicata con ltTags, usando FA.decodificaDaLTable. 
 * Quindi mostra, in una cella HTML, la decodifica.
 */
public class CallTagDecor implements TpfCellDecoratorInterface {

	private final LTable ltTags;
	
	public CallTagDecor (LTable ltTags) {
		this.ltTags = ltTags;
	}
	
	/**
	 * The decoded tag is HTML-escaped before it goes into the cell; the width is inserted as
	 * given.
	 */
	public String decorate (LTable lt, int iRow, int iCol, String sWidth) throws TechException {
		return "  <td class='stData' style='width: "+sWidth+";'> "+
			   Tag.safeHtml(FA.decodificaDaLTable(lt.getS(iRow,iCol),ltTags,0,1,true))+" </td>\n";
	}

}
