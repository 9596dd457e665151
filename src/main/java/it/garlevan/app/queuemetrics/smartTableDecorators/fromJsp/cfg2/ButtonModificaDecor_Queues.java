/*
 * Renders three right-aligned icon buttons for a queue row, all given the cell text escaped as a
 * JavaScript argument. Edit uses the configured prefix plus _edit, agents uses
 * qm_cfg2_queues_agents, and report assignment uses qm_cfg2_queues_ssar_agents.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class ButtonModificaDecor_Queues implements TpfCellDecoratorInterface {

	private HtmlGeneratorEx oH = null;

	private String stVerbPrefix = "";

	public ButtonModificaDecor_Queues(HtmlGeneratorEx oH, String stVerbPrefix) {
		this.oH = oH;
		this.stVerbPrefix = stVerbPrefix;
	}

	public String decorate(LTable oRT, int iRow, int iCol, String stWidth)
			throws TechException {
		String ActionID = oRT.getS(iRow, iCol);

		// The buttons are joined with no separator and in a fixed order; spacing comes from the
		// L-gap-16 class on the wrapping row.
		String button = this.oH.iconButton(
				"<span garlevan-icon='pencil' title='Edit queue'></span>", true,
				"", this.stVerbPrefix + "_edit", Tag.safeJSParmContent(ActionID), "Q-button-icon")
			+ this.oH.iconButton("<span garlevan-icon='group' title='Edit agents'></span>", true,
				"", "qm_cfg2_queues_agents", Tag.safeJSParmContent(ActionID), "Q-button-icon")
			+ this.oH.iconButton("<span garlevan-icon='user' title='Assign reports to agents'></span>", true,
				"", "qm_cfg2_queues_ssar_agents", Tag.safeJSParmContent(ActionID), "Q-button-icon");
			
		String td = "  <td class='stData' style='width: " + stWidth + ";'><div class='L-row L-gap-16 L-justify-flexend'>" + button + "</div></td>\n";

		return td;
	}

}
