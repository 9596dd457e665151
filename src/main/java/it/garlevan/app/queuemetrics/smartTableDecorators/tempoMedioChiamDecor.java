/*
 * Renders the average duration per call, total time divided by total calls from two columns of the
 * same row, as a right-aligned cell. The no-argument constructor uses columns 1 and 2.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class tempoMedioChiamDecor extends InternationalizedDecor {

	int colTotCalls = 1 ;
	int colTotTempo = 2 ;

	public tempoMedioChiamDecor () {}

	public tempoMedioChiamDecor (int colTotCalls, int colTotTempo) {
		this.colTotCalls = colTotCalls ;
		this.colTotTempo = colTotTempo ;
	}

	@Override
	public String decorate(LTable dati, int row, int col, String width)
			throws TechException {
		long totCalls = U.clng(dati.getS(row, colTotCalls)) ;
		long totTempo = U.clng(dati.getS(row, colTotTempo)) ;
		String out="-" ;
		if(totCalls > 0)
			out = dtl.getHMSduration((int)(totTempo / (float)totCalls)) ;
		return("  <td class='stData' style='width: " + width + ";' align='right'> " + out + " </td>\n") ;
	}
}
