/*
 * Maps an export-type code to its exporter. Also builds the two-column option tables that offer
 * export types and page orientations, pairing each code in column 0 with a label looked up through
 * the decoder in column 1.
 */
package it.garlevan.app.queuemetrics.caricamento.DataExporters;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;

public class DataExporterFactory {
	public static final String DATA_EXPORTER_EXCEL = "XLS";
	public static final String DATA_EXPORTER_PDF = "PDF";
	public static final String DATA_ESPORTER_ORIENTATION_PORTRAIT = "PORTRAIT";
	public static final String DATA_ESPORTER_ORIENTATION_LANDSCAPE = "LANDSCAPE";


	/**
	 * Matching ignores case, so "pdf" also picks the PDF exporter. Any other code throws
	 * UnsupportedOperationException, and a null type throws NullPointerException at the first
	 * comparison.
	 */
	public static DataExporter getExporter(String type) {
		if (type.equalsIgnoreCase(DATA_EXPORTER_EXCEL))
			return new XLSDataExporter();
		if (type.equalsIgnoreCase(DATA_EXPORTER_PDF))
			return new PDFDataExporter();

		throw new UnsupportedOperationException("Exporter type not defined and/or supported");
	}
	
	public static LTable populateAvailableExportTypeSelector(LDecoder Dec) {
		LTable lt = new LTable();
		lt.putS(0, 0, DATA_EXPORTER_EXCEL);
		lt.putS(0, 1, Dec.k("reports_export_mode_excel"));
		lt.putS(1, 0, DATA_EXPORTER_PDF);
		lt.putS(1, 1, Dec.k("reports_export_mode_pdf"));
		return lt;
	}

	public static LTable populateAvailableExportOrientationSelector(LDecoder Dec) {
		LTable lt = new LTable();
		lt.putS(0, 0, DATA_ESPORTER_ORIENTATION_PORTRAIT);
		lt.putS(0, 1, Dec.k("reports_export_mode_portrait"));
		lt.putS(1, 0, DATA_ESPORTER_ORIENTATION_LANDSCAPE);
		lt.putS(1, 1, Dec.k("reports_export_mode_landscape"));
		return lt;
	}
}
