/*
 * Shows a column through the LDecoder given to init, mapping each stored value through its k
 * method and showing the result as left-aligned plain text that sorts as text.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.columns;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;
import it.garlevan.tpf.presentation.html.st.ColumnProcessor;

/** Decode a cell that has already been encoded */
public class DecodeCellContents implements ColumnProcessor {

	/**
	 * Null until init runs; decorate dereferences it, so init must come first.
	 */
	private LDecoder oDec = null;
	
	@Override
	public void init( LDecoder o ) { 
		oDec = o;
	};

	@Override
	public LDecoder getLDecoder() {
		return oDec;
	}	
	
	/** decode and return the cell */
	@Override
	public Cell decorate(LTable lt, int r, ColumnInfo ci) throws TechException {
		String s = lt.getS(r, ci.columnNumber);		
		// The decoded value is put out as TEXT, not as HTML.
		return new Cell(oDec.k(s), Cell.Contents.TEXT, Cell.Alignment.LEFT,
				Cell.Typography.NORMAL, Cell.Alarm.NONE, "");
	}
	
	@Override
	public String sortAs() {
		return "T";
	}

}
