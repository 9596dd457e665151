/*
 * Renders a table cell holding one trash-icon delete button. The injected generator builds the
 * button with the verb "qm_broadcast_input_delete". Its parameter is the cell's own text, passed
 * through Tag.safeJSParmContent.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.realtime;

import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class ButtonEliminaDecor implements TpfCellDecoratorInterface{

	HtmlGeneratorEx oH=null;
	/**
	 * Joined with "_delete" in decorate to form the action verb the button triggers.
	 */
	private String stVerbPrefix = "qm_broadcast_input";
	
	public ButtonEliminaDecor(HtmlGeneratorEx oH){
		this.oH=oH;
	}
	
	public String decorate(LTable oL, int iRow, int iCol, String stMaxWidth) throws TechException {
		String stContent	= oL.getS(iRow,iCol);
		return("  <td class='stData' style='width: "+stMaxWidth+";'>" + 
				this.oH.iconButton("<span garlevan-icon='trash' title='Delete'></span>", true, "", this.stVerbPrefix + "_delete", Tag.safeJSParmContent(stContent), "Q-button-icon")  +
				"</td>\n");
	}
}
