/*
 * Shows InfoRecord entries as a thirteen-column table: caller, DNIS, IVR choice and goal, queue
 * and tag as strings, start time, IVR wait and counts as ints, and the call events as an object at
 * 12. Column 2 is a constant 0.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;

import java.io.Serializable;

public class LtInfoRecords extends BasicLtEmulator implements Serializable {

	@Override
	public int mkInt(Object oRow, int col) {
		InfoRecord ir = (InfoRecord) oRow;

		switch (col) {
			case 2:
				// Returns a constant 0 but does not raise the column-missing flag, so the nCols
				// probe continues past it.
				return 0;
			case 4:
				return ir.getTstStart();
				
			case 6:
				return ir.ivrWait();
				
			case 10:
				return ir.getNVars();
			case 11:
				return ir.getNFeatures();
				
			default:
				this.boColonnaAssente = true;
				// Index 13 is the first to reach this branch, so nCols returns 13.
				return 0;
		}
	}


	@Override
	public String mkString(Object oRow, int col) {
		InfoRecord ir = (InfoRecord) oRow;

		switch (col) {
			case 0:
				return ir.getAstCallId();
			case 1:
				return ir.getCaller();
			case 3:
				return ir.getDnis();
			case 5:
				return ir.ivrChoice();
			case 7:
				return ir.ivrGoal();
				
			case 8:
				return ir.getQueue();
			case 9:
				return ir.getCallTag();
				
			default:
				return Integer.toString(mkInt(ir, col));
		}
	}


	@Override
	public Object getObject(int row, int col) {
		InfoRecord ir = (InfoRecord) fetchRow(row);

		switch (col) {
			case 12:
				// Events are returned as an object, not text; sorting on this column compares the
				// mkInt default "0".
				return ir.getCallEvents();
			default:
				return getS(row, col);
		}
	}


	@Override
	public Object fetchRow(int row) {
		try {
			return arRowsEmulated.get(row);
		}
		catch (IndexOutOfBoundsException e) {
			// Empty record for reads past the end.
			return new InfoRecord();
		}
	}


	@Override
	public BasicLtEmulator buildNew() {
		return new LtInfoRecords();
	}

}
