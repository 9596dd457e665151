/*
 * Formats a numeric cell as a right-aligned td in one of the MODE_* styles chosen at construction.
 * An optional marker can replace exact zeros.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Decora una cella che l'utente spera contenga un float in più formati (vedi le costanti MODE_*).
 *   
 * esiste un marker per gli zeri: markZeroValuesWith(sMarker)
 */
public class FloatDecor extends InternationalizedDecor {
	
	public static final int MODE_NUM_1DEC 				= 1;
	public static final int MODE_NUM_PERC 				= 2;
	public static final int MODE_DECIMAL_HOURS 			= 3;
	public static final int MODE_HHMMSS	 				= 4;
	public static final int MODE_INTEGER				= 5;
	
	private String sZeroMarker = "";
	
	/**
	 * The constructor sets this to one of the MODE_* values; any other value, such as 0, falls to
	 * the default branch.
	 */
	int viewMode = 0;
	int nDecimals = 1;

	public FloatDecor(int viewMode) {
		this.viewMode = viewMode;
	}

	/**
	 * Returns this so the call can be chained onto the constructor.
	 */
	public FloatDecor markZeroValuesWith(String zeroMarker) {
		 sZeroMarker = zeroMarker; 
		 return this;
	}
	
	/**
	 * Passiamo direttamente la LTable
	 */
	public String decorate (LTable lt, int iRow, int iCol, String sWidth) throws TechException {
		
		String sFormatted = "?";
		// U.cfloat parses the cell text, and every mode below starts from this float.
		float fValue 	  = U.cfloat(lt.getS(iRow,iCol));
		String sContainer = " <td class='stData' style='width: "+sWidth+"; text-align: right;'>";
		
		switch (viewMode) {
		
		case MODE_NUM_1DEC:
			sFormatted= dtl.getNumber(fValue);
			break;
		
		case MODE_NUM_PERC:
			sFormatted= dtl.getNumber(fValue*100)+"%";
			break;

		case MODE_DECIMAL_HOURS:
			// Seconds become decimal hours, so 5400 gives 1.5 before localization.
			sFormatted= dtl.getNumber(fValue/3600);
			break;

		case MODE_HHMMSS:
			// The cast truncates, so 90.9 seconds are shown as 90.
			sFormatted= dtl.getHMSduration((int)fValue);
			break;
			
		case MODE_INTEGER:
			sFormatted= dtl.getNumber((int)fValue);
			break;
		
		default:
			// An unknown mode shows the raw value after a question mark, such as ?3.5.
			sFormatted = "?"+fValue;
		}
		
		// This runs after formatting and only for exactly 0 with a non-empty marker, so it
		// replaces the output of any mode.
		if ((sZeroMarker.length()!=0)&&(fValue==0))
			sFormatted = sZeroMarker;
		
		return sContainer+sFormatted+"</td>\n";
		
	}

	public void setDecoder(LDecoder o) throws TechException {
		super.setDecoder(o);
	}

}
