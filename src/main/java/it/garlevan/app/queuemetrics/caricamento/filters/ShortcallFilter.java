package it.garlevan.app.queuemetrics.caricamento.filters;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;

public class ShortcallFilter extends BasicRangeFilter
{
	/** filter method for getting a visual text representation of the filter parameters
	 */
	@Override
	public String getFilterParams() {
		// This shows min-1, so a min of 11 is displayed as " 10s".
		return " " + ((min-1)) + "s";
	}
	

	@Override
	public boolean filterRt(LTable t, int r)  {
		// Rt rows are never filtered out by the short call setting.
		return true;
	}
	
	/** given a string representation of the short call parameters, returns the numeric parameter
	 */
	public static int readShortCallsValue (String value) {
		value=Str.s(value).trim();
		// Blank or null input gives -1, the same value as the "no" entry in the combo.
		if (value.isEmpty()) return -1;
		else return U.cint(value);
	}
	
	/** returns the combo value choices for editing a short call param
	 */
	public static LTable generateComboValuesForShortCallsEditors (LDecoder ld)
	{
		// Choices are -1 ("no"), then 0 to 29 in steps of 1, then 30 to 115 in steps of 5. The
		// value is also used as the label.
		LTable lt=new LTable ();
		lt.putI(0,0,-1);
		lt.putS(0,1,ld.k("td_yesno_no"));
		
		for (int i=0; i<30; i++) {
			addValue (lt, i);
		}
		for (int i=30; i<120; i+=5) {
			addValue (lt, i);
		}
		
		return lt;		
	}
	
	private static void addValue (LTable lt, int what)
	{
		int nr=lt.numRows();
		lt.putI(nr,0,what);
		lt.putI(nr,1,what);		
	}
}
