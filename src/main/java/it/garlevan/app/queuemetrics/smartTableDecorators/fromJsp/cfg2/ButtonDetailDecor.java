/*
 * Renders two text buttons, Info and Autocfg, side by side in one cell. Both receive the cell text
 * escaped as a JavaScript argument; Info uses the verb qm_mysqlStorageInfo_run and Autocfg uses
 * qm_mysqlStorageInfo_createq.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.HtmlGenerator;
import it.garlevan.tpf.presentation.html.Tag;

public class ButtonDetailDecor implements TpfCellDecoratorInterface {

	private HtmlGenerator obH = null;

    public ButtonDetailDecor(HtmlGenerator obH) {
    	this.obH = obH;
	}
    
	public String decorate(LTable oRT, int iRow, int iCol, String stWidth)
			throws TechException {
		String ActionID = oRT.getS(iRow, iCol);
		// A literal space separates the two buttons, on top of the gap class of the wrapping row.
		String button = this.obH.button("Info", true, "", "qm_mysqlStorageInfo_run", Tag.safeJSParmContent(ActionID)) + " " + 				this.obH.button("Autocfg", true, "", "qm_mysqlStorageInfo_createq", Tag.safeJSParmContent(ActionID));
		String td = "  <td class='stData' style='width: " + stWidth + ";'><div class='L-row L-gap-16'>" + button + "</div></td>\n";
		return td;
		
		
		
	}
	

}
