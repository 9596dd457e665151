/*
 * Renders a zero-width grid cell holding only the hidden input for the value, so the column is
 * posted back and read by GridSmartTable.parse while nothing is displayed.
 */
package it.garlevan.app.queuemetrics.gridSmartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.Tag;

/**
 * Emits a gridded hidden field
 * 
 */
public class GhostGridSmartTableDecor extends GridSmartTableDecor {

	public GhostGridSmartTableDecor(GridSmartTable parent) {
		super(parent);
	}

	@Override
	public String decorate(LTable table, int row, int col, String width) {
		return "<td class='stData' style='width: 0px;' align='right'>"
				+ renderHiddenField(Tag.safeHtmlParameterContent(table.getS(row, col)),
						row, col) + "</td>\n";
	}

}
