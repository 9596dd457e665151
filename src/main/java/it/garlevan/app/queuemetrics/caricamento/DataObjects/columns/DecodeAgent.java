/*
 * Shows an agent code as HTML by passing the cell value and the agents table held since
 * construction to FA.decodificaAgenteWithIcon. No LDecoder is used, and the column sorts as text.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.columns;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;
import it.garlevan.tpf.presentation.html.st.ColumnProcessor;

/** Decode an agent number */
public class DecodeAgent implements ColumnProcessor {
	
	/**
	 * The same agents table is used to decode every cell.
	 */
	final LTable ltAgenti;
	
	@Override
	public void init(LDecoder o) {
	}

	@Override
	public LDecoder getLDecoder() {
		return null;
	}	
	
	public DecodeAgent( LTable ltAgenti  ) { 
		this.ltAgenti = ltAgenti;
	}

	@Override
	public Cell decorate(LTable lt, int r, ColumnInfo ci) throws TechException {		
		// The helper's output is HTML, so the cell is marked HTML_TD instead of TEXT.
		String s1 = FA.decodificaAgenteWithIcon( lt.getS(r, ci.columnNumber), ltAgenti );
		return new Cell( s1, Cell.Contents.HTML_TD, Cell.Alignment.LEFT,
				Cell.Typography.NORMAL, Cell.Alarm.NONE, "");
	}

	@Override
	public String sortAs() {
		// Sorts as text, not as a number.
		return "T";
	}
}
