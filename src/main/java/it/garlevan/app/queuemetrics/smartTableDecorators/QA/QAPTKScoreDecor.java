package it.garlevan.app.queuemetrics.smartTableDecorators.QA;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.Tag;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * This decorator displays TS Kiss scores. Standard: display the score, use a
 * title for the agent name. Optionally use a link (on the agent, quit logical)
 *
 */
public class QAPTKScoreDecor extends InternationalizedDecor {

	/**
	 * The title column is always emitted as the cell's tooltip, link or not.
	 */
	private int titleColumn = 0;
	private int agentColumn = 0;
	private boolean boLink = false;

	/**
	 * Public constructor.
	 * 
	 * @param titleColumn
	 *            the column containing the agent name (title)
	 */
	public QAPTKScoreDecor(int titleColumn) {
		this.titleColumn = titleColumn;
	}

	/**
	 * Use a link, and specificy the column with the agent name
	 * 
	 * @param agentColumn
	 * @return
	 */
	public QAPTKScoreDecor withLink(int agentColumn) {
		this.boLink = true;
		// agentColumn is read only when the link is enabled.
		this.agentColumn = agentColumn;
		return this;
	}

	/**
	 * decorate the cell
	 */
	public String decorate(LTable oTab, int pRow, int pCol, String width)
			throws TechException {
		String value = oTab.getS(pRow, pCol);
		String title = oTab.getS(pRow, titleColumn);

		// The link wraps the displayed score, but the call argument is the agent from agentColumn,
		// not the decorated column.
		if (boLink)
			value = "<a href=\"javascript:openCallDetailFiltered("
					+ Tag.safeJSParm(oTab.getS(pRow, agentColumn)) + ")\">"
					+ value + "</a>";

		return " <td class='stData' style='width: " + width + ";' "
				+ Tag.safeHtmlParameter("title", title) + ">" + value
				+ "</td>\n";
	}

}
