package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * The pausePayableBillableDecor looks up the code for a pause in the
 * pause codes table. This decorator will display the status of those
 * columns in the PAUSE table related to: a) payable pauses b) billable pauses
 * 
 * 
 */
public class pausePayableBillableDecor extends InternationalizedDecor {
	
	private LTable ltPauseCodesTable = new LTable();
	private int payableCol = 0;
	private int billableCol = 0;
	
	public pausePayableBillableDecor(LTable ltPauseCodesTable, int payableCol, int billableCol) {
		this.ltPauseCodesTable = ltPauseCodesTable;
		this.payableCol = payableCol;
		this.billableCol = billableCol;
	}

	/**
	 * An empty code gives an empty cell. Otherwise the output is "B" or "NB" followed by "P" or
	 * "NP", e.g. payable and not billable gives "NBP". A non-zero value in the column counts as
	 * true.
	 */
	public String decorate(LTable lt, int r, int c, String sizeStyle)
			throws TechException {
		String val = lt.getS(r, c);
		String coverageStatus = "";
		
		if (val.length() != 0) {
			
			// Is it payable?
			int retval = U.cint(FA.decodificaDaLTable(val, ltPauseCodesTable, 0, payableCol, false));
			boolean payable = retval!=0;
			
			
			// Is it billable?
			retval = U.cint(FA.decodificaDaLTable(val, ltPauseCodesTable, 0, billableCol, false));
			boolean billable = retval!=0;
			
			if (!billable) coverageStatus += "N";
			coverageStatus += "B";
			
			if (!payable) coverageStatus += "N";
			coverageStatus += "P";
			
		}
		
		
		return ("<td class='stData' style='width: " + sizeStyle
				+ ";' align='center'>" + coverageStatus + "</td>\n");
	}

}
