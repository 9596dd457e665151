/*
 * Maps an export type code to a report exporter and builds two-row selector tables, with a code in
 * column 0 and a localized label in column 1, for choosing export type and page orientation.
 */
package it.garlevan.app.queuemetrics.caricamento.reportsV2;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;

public class ReportExporterFactory {
    
    public final static String DATA_EXPORTER_EXCEL    = "XLS";
    public final static String DATA_EXPORTER_PDF      = "PDF";
    public final static String DATA_ESPORTER_ORIENTATION_PORTRAIT      = "PORTRAIT";
    public final static String DATA_ESPORTER_ORIENTATION_LANDSCAPE      = "LANDSCAPE";
    
    /**
     * Returns an exporter based on the export type
     * @param exportType
     * @return
     */
    public static ReportExporter getExporter(String exportType ) {
        ReportExporter exporter;
        // Matching ignores case, so "pdf" also selects the PDF exporter; any other code throws
        // UnsupportedOperationException, and a null code fails on the method call itself.
        if(exportType.equalsIgnoreCase(DATA_EXPORTER_EXCEL)) {
            exporter = new XlsReportExporter();
        }else if(exportType.equalsIgnoreCase(DATA_EXPORTER_PDF)) {
            exporter = new PDFReportExporter();
        }else {
            throw new UnsupportedOperationException("Exporter type not defined and/or supported");
        }
        return exporter;
    }

    
    public static LTable populateAvailableExportTypeSelector(LDecoder oDec) {
        LTable availableOutputTypes = new LTable();
        
        // Row 0 holds the Excel code and row 1 the PDF code; labels come from the decoder keys so
        // the selector follows the user's language.
        availableOutputTypes.putS(0, 0, DATA_EXPORTER_EXCEL);
        availableOutputTypes.putS(0, 1, oDec.k("reports_export_mode_excel"));
        
        availableOutputTypes.putS(1, 0, DATA_EXPORTER_PDF);
        availableOutputTypes.putS(1, 1, oDec.k("reports_export_mode_pdf"));
        
        return availableOutputTypes;
    }
    
    public static LTable populateAvailableExportOrientationSelector(LDecoder oDec) {
        LTable availableOutputTypes = new LTable();
        
        // The orientation codes here are the same strings the PDF exporter compares, ignoring
        // case, when choosing the page size.
        availableOutputTypes.putS(0, 0, DATA_ESPORTER_ORIENTATION_PORTRAIT);
        availableOutputTypes.putS(0, 1, oDec.k("reports_export_mode_portrait"));
        
        availableOutputTypes.putS(1, 0, DATA_ESPORTER_ORIENTATION_LANDSCAPE);
        availableOutputTypes.putS(1, 1, oDec.k("reports_export_mode_landscape"));
        
        return availableOutputTypes;
    }

}
