/*
 * Shows an FCR attempts setting in words, using the inherited decoder. A value of 0 gives the
 * aout_fcr_caller_fcrs label followed by " - 1", and any other value, such as 3, gives the
 * aout_fcr_recalls_up_to_attempts label followed by " 3".
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class FcrAttemptsDecor extends InternationalizedDecor {

	@Override
	public String decorate(LTable lt, int iRow, int iCol, String sWidth) throws TechException {
		
		int iConfig=lt.getI(iRow,iCol);

		String sHuman="";
		if (iConfig==0) {
			sHuman=oLDec.k("aout_fcr_caller_fcrs") + " - 1";
		} else {
			sHuman=oLDec.k("aout_fcr_recalls_up_to_attempts")+" "+iConfig;
		}

		return Str.str(
				"  <td class='stData' style='width: ",sWidth,";'> ", 
				sHuman, 
				" </td>\n");
	}
	
}
