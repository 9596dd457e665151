/*
 * Shows a column as a short, centred date, or as an empty plain-text cell when U.cint turns the
 * value into 0. Sorting uses the "!i" marker, not the text.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.columns;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;
import it.garlevan.tpf.presentation.html.st.ColumnProcessor;

/** Shows a short date, or an empty cell when the value is zero */
public class ZeroingOutDataColumn implements ColumnProcessor {

	@Override
	public void init(LDecoder o) {
	}

	@Override
	public LDecoder getLDecoder() {
		return null;
	}

	@Override
	public Cell decorate(LTable lt, int r, ColumnInfo ci) throws TechException {
		String val = lt.getS(r, ci.columnNumber);
		// A value of 0 gives a blank cell instead of a date.
		if ( U.cint(val) == 0 ) {
			return Cell.asPlainTextValue("");
		} else {
			return new Cell(val, Cell.Contents.DATE_SHORT, Cell.Alignment.CENTER,
					Cell.Typography.NORMAL, Cell.Alarm.NONE, "");			
		}
	}

	@Override
	public String sortAs() {
		// Sorts on the "!i" marker, not as text like the decoding columns.
		return "!i";
	}

}
