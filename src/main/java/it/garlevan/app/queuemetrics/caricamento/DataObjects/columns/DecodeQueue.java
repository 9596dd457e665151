package it.garlevan.app.queuemetrics.caricamento.DataObjects.columns;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;
import it.garlevan.tpf.presentation.html.st.ColumnProcessor;

/** Decode a queue id into its name */
public class DecodeQueue implements ColumnProcessor {

	/**
	 * Column 1 holds the queue id that is matched and column 0 the name that is shown.
	 */
	final LTable ltQueues;

	@Override
	public void init(LDecoder o) {
	}

	@Override
	public LDecoder getLDecoder() {
		return null;
	}

	public DecodeQueue(LTable ltQueues) {
		this.ltQueues = ltQueues;
	}

	@Override
	public Cell decorate(LTable lt, int r, ColumnInfo ci) throws TechException {
		// A null cell value would throw in the lookup below.
		String sq = lt.getS(r, ci.columnNumber);
		String sqName = Str.safeHtml(sq);

		// Linear scan per cell; the first row matching without regard to case wins, and an id with
		// no match is shown HTML-escaped.
		for ( int i=0; i<ltQueues.numRows(); i++) {
			if ( sq.equalsIgnoreCase( ltQueues.getS(i, 1) )) {
				sqName = ltQueues.getS(i, 0);
				break;
			}
		}

		return new Cell(sqName, Cell.Contents.HTML_TD, Cell.Alignment.LEFT,
				Cell.Typography.NORMAL, Cell.Alarm.NONE, "");
	}

	@Override
	public String sortAs() {
		return "T";
	}

}
