package it.garlevan.app.queuemetrics.caricamento.reportsV2;

import it.garlevan.tpf.Str;

import java.util.ArrayList;
import java.util.List;

/**
 * The main ExportTable, a recipient for the ExportColumns
 * 
 */
public class ExportTable {

	List<ExportColumn> columns;

	public ExportTable() {
		columns = new ArrayList<ExportColumn>();
	}

	// Property accessors
	public List<ExportColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<ExportColumn> cols) {
		this.columns = cols;
	}

	public void addColumn(ExportColumn col) {
		this.columns.add(col);
	}

	/**
	 * Row count is the length of the longest column, so shorter columns have fewer values.
	 */
	public int getNumRows() {
		if (columns == null) {
			return 0;
		}
		int num = 0;

		for (ExportColumn col : columns) {
			if (col.values.size() > num) {
				num = col.values.size();
			}
		}

		return num;
	}

	// Returns just the columns which do make sense for the user. This removes columns which contain spaces or "..." for instance
	public ArrayList<ExportColumn> getValidColumnsOnly() {
		ArrayList<ExportColumn> res = new ArrayList<>();

		for (ExportColumn ec : columns) {
			if (ec.isColumnValid()) {
				res.add(ec);
			}
		}

		return res;
	}

	public String toString() {
		String table = "";

		for (ExportColumn column : columns) {
			table = Str.str(table, column.getTitle(), ": ");
			for (int k = 0; k < column.getValues().size(); k++) {
				table = Str.str(table, " | ", column.getValues().get(k));
				table = Str.str(table, "|\n");
			}
		}

		return table;
	}

}
