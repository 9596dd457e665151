/*
 * Builds one summary cell for a table column: the int sum, truncated average, maximum or minimum
 * over every row, or an empty cell. A static factory picks the mode. Then asNumber, asPercentage,
 * asHMS or asType set how the number is shown; they change the same instance and return it, so
 * calls chain, e.g. Recap.avg().asPercentage(). decorate rescans the column on each call, and init
 * ignores its decoder.
 */
package it.garlevan.tpf.presentation.html.st;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

public class Recap implements RecapProcessor {
	
	enum Mode { NONE, SUM, AVG, MAX, MIN };
	Mode mode = Mode.SUM;
	Cell.Contents contents = Cell.Contents.NUMBER;

	@Override
	public void init(LDecoder decoder) {
	}

	@Override
	public Cell decorate(LTable table, ColumnInfo ci) throws TechException {
		if (mode == Mode.SUM) {
			int col = ci.columnNumber;
			int sum=0;
			for (Integer row : table.range()) {
				sum += table.getI(row, col);
			}
			return Cell.asNumericValue(sum, contents);
		}
		if (mode == Mode.AVG) {
			int col = ci.columnNumber;
			int avg=0;
			if (table.isNotEmpty()) {
				for (Integer row : table.range()) {
					avg += table.getI(row, col);
				}
				// Integer division truncates, so values 1, 2, 2 give 5 / 3 = 1. An empty table
				// skips the division and yields 0.
				avg /= table.numRows();
			}
			return Cell.asNumericValue(avg, contents);
		}
		if (mode == Mode.MAX) {
			int col = ci.columnNumber;
			int max = 0;
			if (table.isNotEmpty()) {
				// Seeding from row 0 rather than from 0 keeps all-negative columns right: -5, -2
				// gives -2. An empty table yields 0.
				max = table.getI(0, col);
				for (Integer row : table.range()) {
					int currVal = table.getI(row, col);
					if (currVal > max) max = currVal;
				}				
			}
			return Cell.asNumericValue(max, contents);
		}
		if (mode == Mode.MIN) {
			int col = ci.columnNumber;
			int min = 0;
			if (table.isNotEmpty()) {
				min = table.getI(0, col);
				for (Integer row : table.range()) {
					int currVal = table.getI(row, col);
					if (currVal < min) min = currVal;
				}				
			}
			return Cell.asNumericValue(min, contents);
		}
		if (mode == Mode.NONE) {
			return Cell.empty();
		}
		
		// Reached only when mode is null, since each Mode constant returns above.
		throw new IllegalArgumentException("Mode not implemented: "+mode);
	}

	public static Recap sum() {
		Recap r = new Recap();
		r.mode = Mode.SUM;
		return r;
	}
	
	public static Recap none() {
		Recap r = new Recap();
		r.mode = Mode.NONE;
		return r;
	}
	
	public static Recap avg() {
		Recap r = new Recap();
		r.mode = Mode.AVG;
		return r;
	}
	
	public static Recap max() {
		Recap r = new Recap();
		r.mode = Mode.MAX;
		return r;
	}
	
	public static Recap min() {
		Recap r = new Recap();
		r.mode = Mode.MIN;
		return r;
	}
	
	public Recap asNumber() {
		return this.asType(Cell.Contents.NUMBER);
	}

	public Recap asPercentage() {
		return this.asType(Cell.Contents.PERCENTAGE);
	}
	
	public Recap asHMS() {
		return this.asType(Cell.Contents.HMS_DURATION);
	}
		
	public Recap asType(Cell.Contents t) {
		this.contents = t;
		return this;
	}
}
