/*
 * Renders an agent cell as an optional group icon plus a link to that agent's QA report detail.
 * The constructor scans the whole table once and maps each agent (column 0) to an icon file name
 * (column 9). decorate() then looks up that map, so it must receive rows from a table whose agents
 * were in the constructor's table.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.QA;

import ch.garlevan.app.queuemetrics.KnownUrls;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.Tag;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.HashMap;

public class QAAgentLinkDecor extends InternationalizedDecor {

	private HashMap agentToGroupIcon = null;

	/**
	 * Create the decorator, initializing also a hashmap to access the groups
	 * 
	 * @param table
	 *            the table being manipulated
	 */
	public QAAgentLinkDecor(LTable table) {
		agentToGroupIcon = new HashMap();

		// For duplicate agents, the row read last wins, because HashMap.put overwrites earlier
		// entries.
		for (int i = 0; i < table.numRows(); i++) {
			String agent = table.getS(i, 0);
			String groupIcon = table.getS(i, 9);
			agentToGroupIcon.put(agent, groupIcon);
		}
	}

	/**
	 * decorate the cell
	 */
	public String decorate(LTable oTab, int pRow, int pCol, String width)
			throws TechException {

		String agent = oTab.getS(pRow, pCol);
		// The link text comes from the column right after the agent column, so pCol + 1 must exist
		// in every row.
		String text = oTab.getS(pRow, pCol + 1);

		String groupIcon = (String) agentToGroupIcon.get(agent);

		String bHTML = "";
		// Agents missing from the map give null, and empty icon names give nothing, so both render
		// only the link.
		if (groupIcon != null && groupIcon.length() != 0)
			bHTML += "<IMG SRC=\"../img/agent_groups/"
					+ groupIcon + "\" ALT=\"\" TITLE=\"\" BORDER='0' > ";

		bHTML += "<a "
				+ Tag.safeHtmlParameter("href", KnownUrls.qaReportDetailForAgent(agent,
						U.getRandomString(9)))
				+ ">" + Tag.safeHtml(text) + "</a>";

		return "  <td class='stData' style='width: " + width + ";'>" + bHTML
				+ "</td>\n";
	}

}
