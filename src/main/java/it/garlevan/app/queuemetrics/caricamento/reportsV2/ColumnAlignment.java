package it.garlevan.app.queuemetrics.caricamento.reportsV2;

/**
 * Enum to identify the column alignment in a report
 * 
 */
enum ColumnAlignment {

	/**
	 * Names must match the JsTable alignment names, because ExportColumn maps between them with
	 * valueOf.
	 */
	LEFT, CENTER, RIGHT;
}
