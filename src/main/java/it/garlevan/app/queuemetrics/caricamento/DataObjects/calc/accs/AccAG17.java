package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.accs;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.DoubleStringKey;
import it.garlevan.tpf.common.containers.LTable;

/**
 * Same as AG13 but keyed on two strings, the second written to its own column after the base
 * columns.
 */
public class AccAG17 extends AccAG13Base<DoubleStringKey> {

	public static final int KEYVAL2_COL = 27;
	
	
	@Override
	public LTable getAsLTable(LTable sink, DoubleStringKey k, AccAG13Base cumulative) {
		super.getAsLTable(sink, k, cumulative);
		
		// The superclass appended the row, so the last row is this key's row.
		int row = sink.numRows()-1;
		if(row<0)
			row=0;

		// Put the key in the keyval col
		sink.putS(row, KEYVAL_COL, k.getValue1());
		// Put the second key in its own col
		sink.putS(row, KEYVAL2_COL, k.getValue2());
		
		return sink;
	}
	
}
