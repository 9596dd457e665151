/*
 * Maps a text alias to one of three alignments by matching the constant name case-insensitively;
 * an empty string or any unmatched text yields LEFT.
 */
package it.garlevan.app.queuemetrics.caricamento.dynPage.cells;

public enum CellAlignment {
	LEFT,
	CENTER,
	RIGHT;
	// ----------------------------------------------------------------------
	public static CellAlignment buildFromAlias(String tstr) {
		// Empty means left
		if (tstr.length()==0) return LEFT;
		// If not, use it.
		for (CellAlignment ca: CellAlignment.values()) {
			if (ca.name().equalsIgnoreCase(tstr)) {
				return ca;
			}
		}
		return LEFT;
	}
	// ----------------------------------------------------------------------
}
