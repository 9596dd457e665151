/*
 * Renders one cell by looking its text up in the LDecoder. The lookup key is chosen from the
 * integer held in the column directly after the decorated one.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.realtime;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/**
 * Decora la colonna con lo stato di disconnessione indicato dalla colonna successiva
 * 
 */

public class DoubleDecoderDecor  implements TpfCellDecoratorInterface{

	LDecoder obD=null;
	
	public DoubleDecoderDecor(LDecoder obD){
		this.obD=obD;
	}
	
	public String decorate(LTable oL, int iRow, int iCol, String stMaxWidth) throws TechException {
		String stContent	= oL.getS(iRow,iCol);
		// The column iCol+1 must exist. A value of 1 selects "disconnect_ok_html" and 2 selects
		// "disconnect_ko_html". Any other value, 0 included, empties the cell instead of showing
		// the raw text.
		int iContent		= oL.getI(iRow,iCol+1);
		if(iContent	==	1){
			stContent=obD.decode("disconnect_ok_html", stContent);
		} else if(iContent	==	2){
			stContent=obD.decode("disconnect_ko_html", stContent);
		} else {
			stContent="";
		}
		return("  <td class='stData' style='width: "+stMaxWidth+";'>" + 
				stContent + 
				"</td>\n");
	}
}
