package it.garlevan.tpf.presentation.html.st;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;
import it.garlevan.tpf.presentation.html.StringEncoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Comparator over row indexes of dataTable. Subclasses define ascending order, and compare()
 * negates it when ascending is false, which is the default.
 */
public abstract class STableSortRule implements Serializable, Comparator<Integer> {
	static final Logger logger = LoggerFactory.getLogger(STableSortRule.class);	
	
	public boolean ascending = false;
	public ColumnProcessor cp = null;
	public ColumnInfo ci = null;
	public DateTimeLocalizer dtl = null;
	public List<Integer> rows = Collections.emptyList();
	public LTable dataTable = null;
	
	
	/**
	 * Only direction and column are copied here. dataTable and rows must be assigned before
	 * sortInPlace.
	 */
	public STableSortRule setup(STableFilteringRecipe rec, STableColumnFullInfo col) {
		this.ascending = rec.sortAsc;
		this.cp = col.proc;
		this.ci = col.info;
		return this;
	}
	
	public static STableSortRule build(DateTimeLocalizer dtl, STableFilteringRecipe rec, STableColumnFullInfo col) {
		STableSortRule mine = null;
		// Codes must match exactly. Any other code gets DontSort, which keeps the input order
		// because Collections.sort is stable.
		switch (col.info.sortBy) {
		// String comparison on HTML rendering
		case "H": 
		case "T": 
			mine = new OnRenderedTDContents();
			break;
		// String comparison on HTML rendering with only the numerical part
		case "Nt": 
			mine = new OnRenderedTDNumericText();
			break;
		// Numerical comparison after removing everything but digits, dots and commas
		case "N": 
			mine = new OnRenderedTDNumericValue();
			break;
		// Get raw int, shortcut
		case "Ds":
		case "!i":
			mine = new OnIntValue();
			break;
		// Get raw String, simple, could get many problems with "not very English" alphabets.
		case "!s":
			mine = new OnStringValue();
			break;
		// Get raw String, case insensitive
		case "!si":
			mine = new OnStringValueCaseInsensitive();
			break;
		// All other cases, don't even try to sort
		default:
			mine = new DontSort();
			break;
		}
		mine.setup(rec, col);
		// Set after setup so that lc() and rendering in precompute see the localizer.
		mine.dtl = dtl;
		return mine;
	}
	/**
	 * Sorts the given rows in place. Doesn't modify the table data.
	 */
	public List<Integer> sortInPlace() {
		// Must run first, since rendered subclasses compare against renderedRows filled here.
		precompute();
		// Reorders the caller's list itself, so rows must be modifiable unless it is empty.
		Collections.sort(rows, this);
		return rows;
	}
	
	/** Template method for sortable on-HTML td */
	public abstract static class OnRenderedContents extends STableSortRule {

		protected List<String> renderedRows = null;
		
		public abstract String rewriteHtml(String input);
		
		/**
		 * A failing cell is logged and rendered as "?", so one bad row does not abort the whole
		 * sort.
		 */
		protected Cell renderedCell(int row) {
			try {				
				return cp.decorate(dataTable, row, ci);
			} catch (TechException e) {
				logger.error("Cannot render cell: "+cp+" Row:"+row+" col: " + ci);
			}
			return Cell.asPlainTextValue("?");
		}
		
		public void precompute() {
			super.precompute();
			// compareAscending looks strings up by row number, so this relies on range() yielding
			// rows 0..numRows-1 in order.
			List<String> rrows = new ArrayList<>(dataTable.numRows());
			for (Integer r : dataTable.range()) {
				rrows.add(rewriteHtml(renderedCell(r).toLocalizedValue(dtl)));
			}
			renderedRows = rrows;
		}
		
		public int compareAscending(int r1, int r2) {
			// Plain String order: "10" sorts before "9".
			return renderedRows.get(r1).compareTo(renderedRows.get(r2));
		}
	}
	
	/** Rendered contents of the TDs, lowercased */
	public static class OnRenderedTDContents extends OnRenderedContents {
		public String rewriteHtml(String input) {
			return lc(input);
		}

		
	}
	/** HTML contents of the TDs with numeric values only */
	public static class OnRenderedTDNumericText extends OnRenderedContents {
		/**
		 * Only digits survive and comparison stays textual, so "1.200" becomes "1200" and sorts
		 * before "99".
		 */
		private static StringEncoder justNumbers = StringEncoder.removeNotIncluded("0123456789");
		
		public String rewriteHtml(String input) {
			return justNumbers.process(input);
		}
	}
	/** HTML contents of the TDs with numeric values and dots only; comparison with floating point values. */
	public static class OnRenderedTDNumericValue extends OnRenderedContents {
		private static StringEncoder justNumbersAndDots = StringEncoder.removeNotIncluded("0123456789.,");
		
		public String rewriteHtml(String input) {
			return justNumbersAndDots.process(input);
		}

		public int compareAscending(int r1, int r2) {
			String t1 = renderedRows.get(r1);
			String t2 = renderedRows.get(r2);
			float v1 = U.cfloat(t1);
			float v2 = U.cfloat(t2);
			float d = v1-v2;
			int result = 0;
			// Values closer than the epsilon compare as equal.
			if (Math.abs(d) > 0.0000001) { // TODO use something better than just an hardcoded epsilon
				result = d > 0 ? 1 : -1;
			}
			return result;
		}
		
		
	}
	/** Raw (content, not rendered result) contents of the TDs with only integer values */
	public static class OnIntValue extends STableSortRule {
		public int compareAscending(int r1, int r2) {
			int col = ci.columnNumber;
			int v1 = dataTable.getI(r1, col);
			int v2 = dataTable.getI(r2, col);
			return v1-v2;
		}
	}
	/** Raw (content, not rendered result) contents of the TDs with only string values */
	public static class OnStringValue extends STableSortRule {
		public int compareAscending(int r1, int r2) {
			int col = ci.columnNumber;
			String s1 = dataTable.getS(r1, col);
			String s2 = dataTable.getS(r2, col);
			return s1.compareTo(s2);
		}
	}
	/** Raw (content, not rendered result) contents of the TDs with only string values; case insensitive */
	public static class OnStringValueCaseInsensitive extends STableSortRule {
		public int compareAscending(int r1, int r2) {
			int col = ci.columnNumber;
			String s1 = dataTable.getS(r1, col);
			String s2 = dataTable.getS(r2, col);
			return lc(s1).compareTo(lc(s2));
		}
	}
	/** Don't sort at all */
	public static class DontSort extends STableSortRule {
		public int compareAscending(int r1, int r2) {
			return 0;
		}
	}

	@Override
	public int compare(Integer i1, Integer i2) {
		int base = compareAscending(i1, i2);
		// Negating the ascending result gives descending order.
		if (!ascending) base = -base;
		return base;
	}
	
	
	public abstract int compareAscending(int r1, int r2);
	
	public void precompute() {}

	protected String lc(String s) {
		// Without a decoder the English locale is used, so lowercasing does not follow the JVM
		// default locale.
		return s.toLowerCase(dtl == null || dtl.getLDecoder() == null ? Locale.ENGLISH : dtl.getLDecoder().getLocale());
	}
}
