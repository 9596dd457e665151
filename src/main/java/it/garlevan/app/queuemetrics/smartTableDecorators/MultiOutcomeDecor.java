/*
 * Builds a code-to-description map from the base table when constructed. It then renders each cell
 * according to the chosen mode: the raw code, the decoded value, or the decoded value falling back
 * to the code. The output is always HTML-escaped.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a code, its decoded value, or the decoded value falling back to the code,
 * according to the mode.
 */
public class MultiOutcomeDecor extends InternationalizedDecor {
	
	Map<String,String> mCodes = new HashMap<String,String>();
	int mode = 0;
	
	public static final int MODE_CODE = 1;
	public static final int MODE_DECODE = 2;
	public static final int MODE_DECODE_CODE = 3;

	public MultiOutcomeDecor(int mode, LTable base) {
		this.mode = mode;
		// Column 0 supplies the code and column 1 its description. If a code is repeated, the
		// later row overwrites the earlier one.
		for (int ii=0;ii<base.numRows();ii++) {
			String val = base.getS(ii, 0);
			String dec = base.getS(ii, 1);
			mCodes.put(val, dec);
		};
	};

	@Override
	public String decorate(LTable listSmartTable, int i, int j,
			String cellWidth) throws TechException {
		
		String val = listSmartTable.getS(i, j);
		String dec = "??";
		
		switch (mode) {
			case MODE_CODE:
				// An empty code is shown as "-".
				if (val.length() >0) {
					dec = val;
				} else {
					dec = "-";
				}
				break;

			case MODE_DECODE:
				// In MODE_DECODE an unknown code leaves the cell blank.
				if (mCodes.containsKey(val)) {
					dec = mCodes.get(val);
				} else {
					dec = "";
				};
				break;

			case MODE_DECODE_CODE:
				if (mCodes.containsKey(val)) {
					dec = mCodes.get(val);
				} else {
					// This is the fallback case. For example, a code "X" missing from the map is
					// shown as "X".
					dec = val;
				};
				break;
				
			// Any mode value other than 1 to 3, including the field's default 0, renders "???".
			default:
				dec = "???";
				break;
		}
		return "  <td class='stData' style='width: "+cellWidth+";' align='left'> "+Str.safeHtml(dec)+" </td>\n";
	}

}
