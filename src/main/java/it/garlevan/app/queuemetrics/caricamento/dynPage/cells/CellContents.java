/*
 * Lists the kinds of cell content, each tagged with a short lowercase alias, and turns such an
 * alias back into its constant.
 */
package it.garlevan.app.queuemetrics.caricamento.dynPage.cells;

public enum CellContents {
	PLAIN_TEXT						("text"),
	LOCALIZABLE_TEXT				("ltext"),
	NUMBER							("num"),
	DECIMAL_NUMBER					("decnum"),
	PERCENTAGE						("perc"),
	HTML							("html"),
	DATE_TIME						("datetime"),
	DATE_TIME_SHORT					("dtshort"),
	TIME							("time"),
	HHMMSS							("hhmmss");
	// ----------------------------------------------------------------------
	public final String myAlias;
	// ----------------------------------------------------------------------
	CellContents(String a) {
		myAlias = a;
	}
	// ----------------------------------------------------------------------
	public static CellContents buildFromAlias(String tstr) {
		// Start with plain
		if (tstr.length() == 0) return PLAIN_TEXT;
		// If not, use it.
		for (CellContents cc: CellContents.values()) {
			// Matches the alias, not the constant name, ignoring case: "DecNum" gives
			// DECIMAL_NUMBER, while "DECIMAL_NUMBER" matches nothing and falls back to PLAIN_TEXT.
			if (cc.myAlias.equalsIgnoreCase(tstr)) {
				return cc;
			}
		}
		return PLAIN_TEXT;
	}
	// ----------------------------------------------------------------------
}
