package it.garlevan.app.queuemetrics.gridSmartTableDecorators;

import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * This class contains some utility functions that may be used from the various
 * GridSmartTableDecor.
 * 
 */
public class GridSmartTableDecor extends InternationalizedDecor {
	/**
	 * Provides the cell IDs for hidden fields, so a decorator can only render hidden fields once
	 * it has a parent.
	 */
	protected GridSmartTable smartTable = null;

	/**
	 * Do not use: prevents usage.
	 */
	private GridSmartTableDecor() {
		this(null);
	}

	/**
	 * Initialize the decorator.
	 * 
	 * @param smartTable
	 *            the table instance to use to extract ID parameters
	 */
	public GridSmartTableDecor(GridSmartTable smartTable) {
		this.smartTable = smartTable;
	}

	/**
	 * Actually renders input data as an hidden field, so that the inputs are
	 * always passed back. Must be used to refresh those fields when changing a
	 * combo.
	 * 
	 * @param data
	 *            a String with the formatted data to be rendered.
	 * @param row
	 *            the row where the data is located
	 * @param col
	 *            the column where the data is located
	 */
	protected String renderHiddenField(String data, int row, int col) {
		return "<input type=\"hidden\" name=\""
				+ smartTable.getItemsID(row, col) + "\" id=\""
				+ smartTable.getItemsID(row, col) + "\" value=\"" + data + "\">";
	}
}
