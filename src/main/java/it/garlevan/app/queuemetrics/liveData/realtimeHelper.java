/*
 * Turns queue identifiers into display names by looking them up in a table whose column 1 holds
 * identifiers and column 0 names, and builds a toggle button whose label and id suffix depend on a
 * configuration value.
 */
package it.garlevan.app.queuemetrics.liveData;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.HtmlGenerator;

import java.util.ArrayList;

public class realtimeHelper {
	
	public static String decodificaNomeCoda(String idCoda, LTable ltP) {
		String ret = idCoda;
		for (int j=0; j<ltP.numRows(); j++) {
			// The match ignores case and the first matching row wins; an identifier with no match
			// is returned unchanged.
			if (ltP.getS(j, 1).equalsIgnoreCase(idCoda)) {
				ret = ltP.getS(j, 0);
				break;
			}
		}
		return ret;
	}

	public static String decodificaNomiCode(String listaCode, LTable ltP) {
		StringBuffer sb = new StringBuffer();
		ArrayList a = U.split(listaCode, "|");
		for (int j=0; j<a.size(); j++) {
			if (sb.length() > 0) sb.append(", ");
			sb.append( decodificaNomeCoda( (String) a.get(j), ltP) );
		}
		
		return sb.toString();
	}
	
	public static boolean panelEnabled(String value) {
		return U.cint(value) == 0;
	}
	
	public static String toggleButton(HtmlGenerator G, String label0, String label1, boolean boVal, String plCls, String plId, String cfgPossibilities) {
		String descr = "";
		// A value that U.cint turns into 0 picks label1 and id suffix "1"; any other value picks
		// label0 and "0".
		if (panelEnabled(cfgPossibilities)) {
			descr = G.button(label1, boVal, descr, plCls, plId + "1");
		} else {
			descr = G.button(label0, boVal, descr, plCls, plId + "0");
		}
		return descr;
	}

}
