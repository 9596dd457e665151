package it.garlevan.app.queuemetrics.caricamento.reportsV2;

/**
 * Enum to identify the column typography(basic) in a report.
 * 
 */
enum ColumnTypography {

	/**
	 * Used for both body cells and recap cells of a column.
	 */
	NORMAL, BOLD, ITALIC
}
