/*
 * Renders a centred edit image button that calls the verb qm_cfg_pcodes_edit with the cell text
 * escaped as a JavaScript argument. It follows the same shape as ButtonAnnullaDecor and differs
 * only in image, label and verb.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.HtmlGenerator;
import it.garlevan.tpf.presentation.html.Tag;

public class ButtonEditDecor implements TpfCellDecoratorInterface {

	private HtmlGenerator obH = null;

    public ButtonEditDecor(HtmlGenerator obH) {
    	this.obH = obH;
	}
    
	public String decorate(LTable oRT, int iRow, int iCol, String stWidth)
			throws TechException {
		String ActionID = oRT.getS(iRow, iCol);
		String button = obH.imgButton("../img/icons_silk/pencil.png", "Edit", true, "", "qm_cfg_pcodes_edit", Tag.safeJSParmContent(ActionID));
		String td = "  <td class='stData' style='width: " + stWidth + "; text-align: center;'>" + button + "</td>\n";
		return td;
	}

}
