/*
 * Renders a centred delete image button that calls the verb qm_cfg_pcodes_del with the cell text,
 * escaped as a JavaScript argument, as its parameter. It uses the plain HtmlGenerator image
 * button, not an icon button.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.HtmlGenerator;
import it.garlevan.tpf.presentation.html.Tag;

public class ButtonAnnullaDecor implements TpfCellDecoratorInterface {

	private HtmlGenerator obH = null;

    public ButtonAnnullaDecor(HtmlGenerator obH) {
    	this.obH = obH;
	}
    
	public String decorate(LTable oRT, int iRow, int iCol, String stWidth)
			throws TechException {
		String ActionID = oRT.getS(iRow, iCol);
		String button = obH.imgButton("../img/icons_silk/delete.png", "Delete", true, "", "qm_cfg_pcodes_del", Tag.safeJSParmContent(ActionID));
		String td = "  <td class='stData' style='width: " + stWidth + "; text-align: center;'>" + button + "</td>\n";
		return td;
	}

}
