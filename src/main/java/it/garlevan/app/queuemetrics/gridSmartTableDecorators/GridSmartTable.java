package it.garlevan.app.queuemetrics.gridSmartTableDecorators;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.Tag;

import java.util.ArrayList;

/**
 * Represents a Multi-Grid using Smart tables. Typically used to emit grid
 * tables with input boxes. Input can be parsed back back row by row.
 */
public class GridSmartTable {

	private SmartTable smartTable = null;
	private String tableName = "";
	private String prefix = "";
	private LContext oC = null;

	private ArrayList columnIDs = new ArrayList();
	private int numRows = 0;

	/**
	 * Default decorator to render a grid table content
	 */
	private static class BasicGridDecorator extends GridSmartTableDecor {
		public BasicGridDecorator(GridSmartTable parent) {
			super(parent);
		}

		@Override
		public String decorate(LTable table, int row, int col, String width) {
			String cellContent = table.getS(row, col);
			// Hidden fields must be quoted... do this here
			String hiddenField =
					renderHiddenField(Tag.safeHtmlParameterContent(cellContent),
							row, col);
			return "<td class='stData' style='width: " + width + ";' align='right'>"
					+ Tag.safeHtml(cellContent) + hiddenField + "</td>\n";
		}
	}

	/**
	 * Initialize the GridSmartTable. It must keep track of the parent's LContext
	 * since it has to persist some data.
	 * 
	 * @param name is the name of the smart table object
	 * @param prefix  is the prefix to use, or "" to automatically pick the
	 *            "name" as 'header'
	 * @param dataElementName the element to return in the parsedData fetcher
	 * @param oC the LContext instance
	 * @param oLDec the decoder to use
	 */
	public GridSmartTable(String name, String prefix, String dataElementName,
			LContext oC, LDecoder oLDec) {
		// Get the LTable...
		LTable lt = oC.getLt(dataElementName);

		smartTable = new SmartTable(name, lt);
		this.smartTable.setDecoder(oLDec);

		// An empty prefix falls back to the table name. Field IDs depend on this value, so render
		// and parse must use the same prefix.
		this.prefix = prefix.length() != 0 ? prefix : name;
		this.tableName = dataElementName;
		// The row count is taken at construction time, so rows added to the LTable later are not
		// counted in the _numRows field.
		this.numRows = lt.numRows();
		this.oC = oC;
	}

	/**
	 * @return The prefix to use for results - the name if no prefix specified.
	 * */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * Gets the ID for a given object
	 */
	public String getItemsID(int row, int column) {
		// For example, prefix "grid", row 2, column 5 gives "grid_2_5".
		return getPrefix() + "_" + (row) + "_" + (column);
	}

	/**
	 * Actually return the number of rows
	 */
	public int numRows() {
		return smartTable.numRows();
	}

	/**
	 * Adds a column of 'width' width and 'col' column, using the default
	 * decorator.
	 */
	public void addColumn(String title, int col, String width) {
		this.addColumn(title, col, width, new BasicGridDecorator(this));
	}

	/**
	 * Adds a column of 'width' width and 'col' column, plus the associated
	 * decorator.
	 */
	public void addColumn(String title, int col, String width,
			GridSmartTableDecor decor) {
		this.smartTable.addColumn(title, col, width, decor);
		// The insertion order here sets the index j used in the _colID_j fields.
		columnIDs.add(Integer.valueOf(col));
	}

	/**
	 * Render this grid in HTML form
	 */
	public String render() {
		String tablez = "";
		tablez += "<!-- GridSmartTable: " + this.tableName + " -->\n";
		tablez += smartTable.render() + generateTagLimits();
		tablez += "<!-- /end GridSmartTable -->\n";
		return tablez;
	}

	/**
	 * Parse the data posted from the grid. Returned LTable has same format as
	 * the original one, so it is consistent
	 * 
	 * @return an LTable with the parsed data
	 */
	public LTable parse() {
		// Posted values overwrite the stored table in place. Only the columns described by
		// _colID_j are updated, and the other cells are left as they were.
		LTable lt = this.oC.getLt(tableName);
		// The row and column counts come back from the posted hidden fields, not from the table
		// itself.
		numRows = this.oC.getI(tableName + "_numRows");
		int numCols = this.oC.getI(tableName + "_numCols");
		for (int i = 0; i < numRows; i++) {
			for (int j = 0; j < numCols; j++) {
				int col = this.oC.getI(tableName + "_colID_" + j);
				String varID = this.getItemsID(i, col);

				String newVal = this.oC.getS(varID);
				lt.putS(i, col, newVal);
			}
		}

		return lt;
	}

	/**
	 * Generate the fields counting columns and rows for proper parsing
	 */
	private String generateTagLimits() {
		StringBuffer sb = new StringBuffer();

		sb.append("<input type=\"hidden\" name=\"" + tableName + "_numCols"
				+ "\" id=\"" + tableName + "_numCols\" value=\""
				+ columnIDs.size() + "\">\n");
		sb.append("<input type=\"hidden\" name=\"" + tableName + "_numRows"
				+ "\" id=\"" + tableName + "_numRows\" value=\"" + numRows
				+ "\">\n");

		// Now describe each column ID...
		for (int i = 0; i < columnIDs.size(); i++) {
			int colID = (Integer) columnIDs.get(i);
			sb.append("<input type=\"hidden\" name=\"" + tableName + "_colID_"
					+ i + "\" id=\"" + tableName + "_colID_" + i + "\" value=\""
					+ colID + "\">\n");
		}

		return sb.toString();
	}
}
