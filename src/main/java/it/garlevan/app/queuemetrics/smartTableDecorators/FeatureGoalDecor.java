/*
 * Shows a gold medal icon in a centered cell when the feature code in the cell is flagged in the
 * feature list.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class FeatureGoalDecor implements TpfCellDecoratorInterface {

	private final LTable ltFeatureList;

	public FeatureGoalDecor(LTable ltFeatures) {
		this.ltFeatureList = ltFeatures;
	}

	public String decorate(LTable lt, int iRow, int iCol, String sWidth)
			throws TechException {
		// Looks up the code in column 0 of the feature list and reads column 5; only the exact
		// string 1 prints the medal, and anything else leaves the cell blank.
		boolean stampaMedaglia = FA.decodificaDaLTable(lt.getS(iRow, iCol),
				ltFeatureList, 0, 5, true).compareTo("1") == 0;

		String sTemp = "";
		if (stampaMedaglia) {
			sTemp = "<img src=\"../img/icons_silk/medal_gold_1.png\" class=\"silk\" title=\"\"> ";
		}

		return "  <td class='stData' style='text-align: center; width: "
				+ sWidth + ";'> " + sTemp + " </td>\n";
	}

}
