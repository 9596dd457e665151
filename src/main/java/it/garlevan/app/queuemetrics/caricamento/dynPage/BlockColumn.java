/*
 * Maps a column format symbol to a constant, with UNKNOWN for any symbol that has no match, and
 * supplies the FloatDecor cell formatter that goes with each format.
 */
package it.garlevan.app.queuemetrics.caricamento.dynPage;

import it.garlevan.app.queuemetrics.smartTableDecorators.FloatDecor;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public enum BlockColumn {
	FLOAT   ("f"), // 12,5
	INTEGER ("n"),
	HMS     ("hms"),
	PERC    ("%"),   
	UNKNOWN ("?");
	
	public final String symbol;
	
	BlockColumn(String symbol){
		this.symbol = symbol;
	}
	
	/**
	 * Comparison ignores case; null or any unmatched symbol gives UNKNOWN, since
	 * equalsIgnoreCase(null) is false.
	 */
	public static BlockColumn build(String symbol){
		for (BlockColumn t : BlockColumn.values()) {
			if (t.symbol.equalsIgnoreCase(symbol))
				return t;
		}
		return UNKNOWN;
	}
	
	public TpfCellDecoratorInterface getColumnFormatter(){
		switch (this) {
			case INTEGER:
				return new FloatDecor(5);
			case FLOAT:
				return new FloatDecor(1);
			case HMS:
				return new FloatDecor(4);
			case PERC:
				return new FloatDecor(2);
			// UNKNOWN gets the same formatter as PERC.
			default:
				return new FloatDecor(2);
		}
	}
}
