package it.garlevan.app.queuemetrics.gridSmartTableDecorators;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.Tag;

import java.util.Date;

/**
 * Displays a value using the current time-decoder to a complete datetime value
 * 
 */
public class HourTimeStampGridSmartTableDecor extends GridSmartTableDecor {

	public HourTimeStampGridSmartTableDecor(GridSmartTable parent) {
		super(parent);
	}

	@Override
	public String decorate(LTable table, int row, int col, String width) {
		// The value is Unix seconds, so it is multiplied by 1000 to get Java milliseconds. A value
		// of 0 shows the epoch.
		long timestamp = U.clng(table.getS(row, col)); // get unix_timestamp
		Date d = new Date(timestamp * 1000L); // convert to date
		// The raw seconds value is posted back, not the formatted date.
		String cellContent =
				renderHiddenField(Tag.safeHtmlParameterContent(table.getS(row, col)),
						row, col);
		return "<td class='stData' style='width: " + width + "px;' align='right'>"
				+ dtl.getDateCompleteShort(d) + cellContent + "</td>\n";
	}

}
