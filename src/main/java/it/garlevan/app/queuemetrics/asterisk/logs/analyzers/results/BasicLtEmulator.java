/*
 * Presents a list of row objects as a read-only table addressed by row and column index.
 * Subclasses decide what a row is and how each column index maps to an int or a string through
 * mkInt, mkString and fetchRow; this class supplies row storage, loading from lists or maps with
 * optional filtering, copying, sorting and column counting. Column counting depends on shared
 * state: a subclass's mkInt raises boColonnaAssente when it gets an index it has no case for, and
 * nCols clears and then watches that flag. Write methods throw.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.EntryFilter;
import it.garlevan.tpf.common.containers.LTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BasicLtEmulator extends LTable implements Serializable {

	static final Logger					logger			= LoggerFactory.getLogger(BasicLtEmulator.class);

	/**
	 * Backing rows, in display order. setList and the pass-through branch of setArrayListIf store
	 * the caller's list itself, so later changes to that list show up in this table.
	 */
	List						arRowsEmulated	= new ArrayList();

	// Utilities to perform automatic column number detection
	boolean					boColonnaAssente	= false;

	
	public int getI(int row, int col) {
		// Goes through fetchRow, so a row index out of range yields the subclass's blank row
		// rather than an exception.
		return mkInt(fetchRow(row), col);
	}


	public String getS_null(int row, int col) {
		return mkString(fetchRow(row), col);
	}


	public String getS(int row, int col) {
		// A null cell, either a null field or a blank row from fetchRow, becomes "".
		String r = getS_null(row, col);
		if (r == null) {
			return "";
		}
		else {
			return r;
		}
	}


	/**
	 * Must raise boColonnaAssente for any column it does not handle, otherwise nCols never stops.
	 */
	public abstract int mkInt(Object oRow, int col);


	/**
	 * Subclasses pass columns they have no string case for to mkInt, so numeric cells come back as
	 * decimal text.
	 */
	public abstract String mkString(Object oRow, int col);


	/**
	 * Subclasses return a freshly built empty row object for indexes outside the list.
	 */
	public abstract Object fetchRow(int row);


	/*
	 * ------------------------------------------------------------
	 * UNSUPPORTED METHODS ------------------------------------------------------------
	 */

	public void putI(int row, int col, int val) {
		throw new UnsupportedOperationException("This is a BasicLtEmulator");
	}


	public void putIS(int row, int col, String new_val) {
		throw new UnsupportedOperationException("This is a BasicLtEmulator");
	}


	public void putS(int row, int col, String new_val) {
		throw new UnsupportedOperationException("This is a BasicLtEmulator");
	}


	/*
	 * ------------------------------------------------------------
	 * AUTO-LOAD WRAPPER ------------------------------------------------------------
	 */

	public abstract BasicLtEmulator buildNew();


	public List setList(List new_arRows) {
		List oldval = arRowsEmulated;
		arRowsEmulated = new_arRows;
		return oldval;
	}

	@Deprecated
	public ArrayList setArrayList(ArrayList new_arRows) {
		try {
			throw new IllegalArgumentException(
					"Avoid setArrayList(ArrayList) and remove it.");
		}
		catch (IllegalArgumentException e) {
			// Logs a full stack trace on every call so callers can be found, then carries on
			// normally.
			logger.error("DEBUGONLY", e);
		}
		// Returns the previous row list cast to ArrayList.
		return (ArrayList) setList(new_arRows);
	}

	public List getArrayList() {
		return arRowsEmulated;
	}


	public void setHashMap(Map lt) {
		// Copies the map's values in the map's own iteration order; the keys are dropped.
		arRowsEmulated = new ArrayList(lt.size() + 1);
		for (Iterator i = lt.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			Object oRow = e.getValue();
			arRowsEmulated.add(oRow);
		}
	}


	public void setArrayListIf(List lt, EntryFilter filter) {
		if (filter.isPassThrough() == true) {
			// Pass-through shares the given list without copying it.
			setList(lt);
		}
		else {
			// Otherwise builds a new list holding only the rows the filter accepts, in the
			// original order.
			arRowsEmulated = new ArrayList();
			for (int i = 0; i < lt.size(); i++) {
				Object oRow = lt.get(i);
				if (filter.accept(oRow) == true) {
					arRowsEmulated.add(oRow);
				}
			}
		}
	}


	public void setHashMapIf(Map lt, EntryFilter filter) {
		if (filter.isPassThrough() == true) {
			// Unlike the list version, pass-through still copies the map values into a new list.
			setHashMap(lt);
		}
		else {
			arRowsEmulated = new ArrayList();
			for (Iterator i = lt.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				Object oRow = e.getValue();
				if (filter.accept(oRow) == true) {
					arRowsEmulated.add(oRow);
				}
			}
		}
	}


	public LTable dup() {
		BasicLtEmulator newParent = buildNew();
		// Shallow copy: the new table has its own list, but the row objects are shared with this
		// one.
		newParent.arRowsEmulated = new ArrayList(this.arRowsEmulated);
		return newParent;
	}


	/*
	 * ------------------------------------------------------------ PARENT WRAPPERS
	 * ------------------------------------------------------------
	 */

	public int numRows() {
		return arRowsEmulated.size();
	}


	@Deprecated
	public int numCols() {
		// Equals nCols() - 1.
		return nCols() - 1;
	}


	public Object getObject(int row, int col) {
		// Every column comes back as a string by default; subclasses override this for columns
		// that return structured objects.
		return getS(row, col);
	}


	public int nCols() {
		// probes the columns of row 0 until mkInt flags one as missing
		int z = 0;
		// Cleared before probing because earlier reads may have left it set.
		boColonnaAssente = false;
		do {
			getObject(0, z++);
		}
		while (boColonnaAssente == false);
		// z has already passed the first missing index. For example, with columns 0 to 6 handled,
		// the probe of index 7 sets the flag, z becomes 8, and 7 is returned.
		return z - 1;
	}


	public void sort(int col, boolean ascDesc) {
		Collections.sort(arRowsEmulated, new StringSorter(col, ascDesc));
	}


	public void sortI(int col, boolean ascDesc) {
		Collections.sort(arRowsEmulated, new IntSorter(col, ascDesc));
	}


	public void addLtRow(BasicLtEmulator lt, int iRow) {
		// getRow gives null for an out-of-range iRow, and that null is added as a row.
		arRowsEmulated.add(lt.getRow(iRow));
	}


	public Object getRow(int row) {
		try {
			// Unlike fetchRow, an index out of range returns null here rather than a blank row.
			return arRowsEmulated.get(row);
		}
		catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	/*
	 * ------------------------------------------------------------ SORTING
	 * ------------------------------------------------------------
	 */

	public class StringSorter implements Comparator, Serializable {

		int		colonna		= 0;

		boolean	modeAsc		= true;


		public StringSorter(int colonna, boolean modeAsc) {
			this.colonna = colonna;
			this.modeAsc = modeAsc;
		}


		public int compare(Object o1, Object o2) {
			// Both cells are read with mkString, so numeric columns are compared as text: "10"
			// sorts before "9".
			String s1 = mkString(o1, colonna);
			String s2 = mkString(o2, colonna);

			if (modeAsc == true) {
				return s1.compareTo(s2);
			}
			else {
				return s2.compareTo(s1);
			}
		}
	}


	public class IntSorter implements Comparator, Serializable {

		int		nColonna	= 0;

		boolean	modeAsc		= true;


		public IntSorter(int nColonna, boolean modeAsc) {
			this.nColonna = nColonna;
			this.modeAsc = modeAsc;
		}


		public int compare(Object o1, Object o2) {

			int i1 = mkInt(o1, nColonna);
			int i2 = mkInt(o2, nColonna);

			if (modeAsc == true) {
				// Orders rows by the difference of the two column values; descending mode swaps
				// the operands.
				return (i1 - i2);
			}
			else {
				return (i2 - i1);
			}
		}
	}

}
