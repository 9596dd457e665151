/*
 * Loads a stored report, or one data block view of it, and feeds its pages and data blocks to a
 * report exporter chosen by type. The constructor does the database fetch and exporter setup, so
 * renderAll can run only after it and returns that same exporter, filled and ready for
 * getDocument. Each data block is turned into a section by dispatching a DO method, whose table is
 * rendered and converted into export columns. Per-view parameters can hide columns or reorder them
 * by position. DO instances are cached by name for the life of the helper, so blocks sharing a DO
 * reuse one initialized object.
 */
package it.garlevan.app.queuemetrics.caricamento.reportsV2;

import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.ReportsStorage.ManyReports;
import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Page;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DOFactory;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DoMethodTuple;
import it.garlevan.app.queuemetrics.caricamento.dynPage.AvailableQmReports;
import it.garlevan.app.queuemetrics.caricamento.dynPage.QmReport;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.JsTable;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.STableFilteringRecipe;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportExporterHelper {

    private static final Logger logger = LoggerFactory.getLogger(ReportExporterHelper.class);

    private Report report;
    private List<Page> pages;
    private List<DataBlockView> dataBlockViews;
    private ReportExporter exporter;

    private LDecoder oDec;
    private LContext oC;
    private LUser oU;
    private LProperties lProps;
    /**
     * Cache keyed by DO name; filled lazily in dispatchDataBlock and never cleared.
     */
    private HashMap<String, BasicDO> hmCacheDO;
    private Connection conn;

    /**
     * Initializes a new report exporter helper
     *
     * @param oC
     * @param oDec
     * @param oU
     * @param lProps
     * @param conn
     * @param reportId
     * @param dataBlockViewId
     * @param exportType
     * @param fileNameOut name to give to the report ( it must me without extension )
     * @throws TechException
     */
    public ReportExporterHelper(LContext oC, LDecoder oDec, LUser oU, LProperties lProps, Connection conn,
            int reportId, int dataBlockViewId, String exportType, String fileNameOut) throws TechException {

        this.oC = oC;
        this.oDec = oDec;
        this.oU = oU;
        this.lProps = lProps;
        this.conn = conn;
        this.hmCacheDO = new HashMap<String, BasicDO>();
        //fetching report back
        ManyReports result;

        // A positive view id restricts the fetch to that single data block view; zero or negative
        // loads the whole report.
        if (dataBlockViewId > 0) {
            result = fetchDataBlockViewFromDB(reportId, dataBlockViewId, conn, oC, lProps, oU);
        } else {
            result = fetchReportFromDB(reportId, conn, oC, lProps, oU);
        }

        // Both fetch methods throw unless exactly one report came back, so index 0 is always
        // present here.
        this.report = result.reports.get(0);
        this.pages = result.pages;
        this.dataBlockViews = result.dataBlockViews;

        this.exporter = ReportExporterFactory.getExporter(exportType);

        // The footer is the localized footer label, " - ", then today's date in the locale's
        // complete date format.
        String footerText = "" ;
        footerText = oDec.k("reports_export_footerline_text")
                + " - "
                + U.gtDataOdierna(oDec.k("dateformat_complete"));
        Locale locale = oDec.getLocale();

        exporter.init(fileNameOut, footerText, locale, lProps);
    }

    public ReportExporter renderAll() throws TechException {

        exporter.setReport(getExportReportFromReport(this.report));

        for (Page p : pages) {

            // The title is decoded in place on the fetched page, so the exporter sees the
            // localized text.
            p.setTitle(FA.dec(oDec, p.getTitle()));
            int indexPage= exporter.addPage(getExportPageFromReportPage(p), oDec);

            // Every page first gets a fixed header section built from a synthetic view naming OkDO
            // and HDRRpt, before any of the report's own blocks.
            DataBlockView view = DataBlockView.build("", "OkDO", "HDRRpt", "", "", "", "");
            exporter.addSection(getExportSectionFromDataBlockView(view), indexPage, oDec);

            // Sorting happens inside the page loop, so the shared list is re-sorted on each page;
            // the result is the same each time and keeps blocks in their configured order.
            dataBlockViews.sort(Comparator.comparing(DataBlockView::getSortOrder));
            for (DataBlockView dataBlockView : dataBlockViews) {
                //converting data blocks to Smart tables
                DoMethodTuple doAndMethodtuple = new DoMethodTuple();
                doAndMethodtuple.setDoAndMethod(
                        dataBlockView.getDoName().concat(".").concat(dataBlockView.getDispatchName()));
                // The catalogue of available reports is rebuilt for each view on each page, and
                // the existence and exportability check runs before the page match below.
                AvailableQmReports reports = new AvailableQmReports();
                reports.initWithCustomDataBlocks(conn, oU);
                QmReport report = reports.getReport(doAndMethodtuple);

                // Blocks that are unknown or marked not exportable are skipped for every page,
                // without an error.
                if(report.exists() == false || report.isExportable() == false) {
                    continue;
                }

                // Only views belonging to the current page are added, so a view lands under the
                // one page whose id it carries.
                if (dataBlockView.getPageId().equals(p.getPageId())) {
                    ExportSection section = getExportSectionFromDataBlockView(dataBlockView);
                    exporter.addSection(section, indexPage, oDec);
                }
            }
        }

        return exporter;
    }

    private ExportReport getExportReportFromReport(Report report) {
        ExportReport exportReport = new ExportReport();
        exportReport.setTitle(report.getTitle());
        exportReport.setSubtitle(report.getSubtitle());
        return exportReport;
    }

    private ExportPage getExportPageFromReportPage(Page page) {
        ExportPage exportPage = new ExportPage();
        exportPage.setTitle(page.getTitle());
        exportPage.setShortTitle(page.getShortTitle());
        return exportPage;
    }

    /**
     * Produces one section per view: title decoded, subtitle as stored, and a table built from the
     * dispatched SmartTable's columns, recap values and view parameters.
     */
    private ExportSection getExportSectionFromDataBlockView(DataBlockView dataBlockView) throws TechException {
        if(logger.isInfoEnabled()) {
            logger.info("Adding block '{}.{}' - Page id: '{}' View id: '{}'"
                    , dataBlockView.getDoName(), dataBlockView.getDispatchName()
                    , dataBlockView.getPageId(), dataBlockView.getDataBlockViewId());
        }

        ExportSection sourceSection = new ExportSection();

        ExportTable exportTable = new ExportTable();

        //creating section of report export
        sourceSection.setTitle(FA.dec(oDec, dataBlockView.getTitle()));
        sourceSection.setSubtitle(dataBlockView.getSubtitle());


        SmartTable stbl = dispatchDataBlock(dataBlockView.getDoName(), dataBlockView.getDispatchName(),dataBlockView.getParameters());


        JsTable tbl;
        tbl = stbl.renderJsTable(new STableFilteringRecipe(), true);
        ArrayList<ExportColumn> columns = new ArrayList<>();
        // Each JsTable column entry and its data list share the same key, which is also used to
        // pick the column's recap value; the recap row reuses the column's own alignment, type and
        // typography.
        tbl.cols.entrySet().stream().forEach(c -> {
            //Create Column Info
            // header, align, style, type
            ExportColumn newColumn = ExportColumn.buildFromJsTableColumnInfo(c.getValue(),
                    tbl.data.get(c.getKey()), oDec);
            newColumn.recapAlignment = newColumn.alignment;
            newColumn.recapType = newColumn.type;
            newColumn.recapTypography = newColumn.typography;
            newColumn.recapValue = tbl.recap.get(c.getKey());
            columns.add(newColumn);
        });

        // Add column to table
        for (ExportColumn column : columns) {
            exportTable.addColumn(column);
        }

        // Columns are sorted by their position before the parameters are applied, so the indexes
        // in #HIDDENCOLUMNS and #CUSTOMSORTORDER refer to this position order.
        columns.sort(Comparator.comparingInt(ExportColumn::getPosition));

        exportTable.setColumns(columns);

        HashMap<String, String> parameters = getParameters(dataBlockView);

        ArrayList<ExportColumn> sortedColumns = new ArrayList<>();
        List<ExportColumn> selectedColumns = exportTable.getColumns();
        int colCount;

        //check if CUSTOMSORT order passed a valid table
        colCount = selectedColumns.size();

        //get all required parameters
        List<Integer> sortOrder = splitValidColumnPositions(parameters.get("#CUSTOMSORTORDER"), colCount);
        List<Integer> hiddenColumns = splitValidColumnPositions(parameters.get("#HIDDENCOLUMNS"), colCount);

        //if column in list hidden = true
        if(hiddenColumns.size()>0){
            for (int i = 0; i < hiddenColumns.size(); i++) {
                // Hiding marks the column instead of removing it, so later index lookups still see
                // every column.
                selectedColumns.get(hiddenColumns.get(i)).setHidden(true);
            }
        }

        // A custom order is applied only when it lists as many indexes as there are columns; with
        // 3 columns, "2,0,1" yields columns 2, 0, 1, while "2,0" matches neither branch and leaves
        // the position-sorted columns already set. Repeated indexes are not rejected, so "0,0,1"
        // passes and shows column 0 twice.
        if( sortOrder.size() > 0 && sortOrder.size() == selectedColumns.size() ) {
            for (int i = 0; i < sortOrder.size(); i++) {
                // copy the cols into their final location
                sortedColumns.add(selectedColumns.get(sortOrder.get(i)));
            }
            exportTable.setColumns(sortedColumns);

        } else if (sortOrder.size() == 0) {
            exportTable.setColumns(selectedColumns); // copy the cols as they are
        }

        sourceSection.setTable(exportTable);

        return sourceSection;
    }


    /**
     * Transforms a comma-separated string into a list of column numbers.
     * Only integer elements between 0 and maxExclusive - 1 are accepted;
     * elements that don't comply are stripped of.
     * <br>The returned list keeps the order of the input.
     *
     * @param s
     * @param maxExclusive
     * @return
     */
    protected static List<Integer> splitValidColumnPositions(String s, int maxExclusive) {
        // For "3, x,-1,0" with maxExclusive 3, the 3 is out of range, x and -1 become negative and
        // are dropped, leaving [0].
        List<Integer> l = new ArrayList<Integer>();
        List<String> t = Str.split(s, ",");
        for (String x : t) {
            int n = convertIntThatExists(x);
            if (n >= 0 && n < maxExclusive) {
                l.add(n);
            }
        }
        return l;
    }

    /**
     * Returns -1 for any element that parses to 0 unless the raw text is exactly "0", so blanks
     * and non-numbers are rejected; the check uses the untrimmed text, so " 0" is also rejected.
     */
    private static int convertIntThatExists(String x) {
        int res = U.cint(x.trim());
        if (res == 0) {
            if (x.equalsIgnoreCase("0")) {
                res = 0;
            } else {
                res = -1;
            }
        }
        return res;
    }
    /**
     * Pull data from database and return a report
     *
     * @param reportId
     * @param conn
     * @param lc
     * @param lp
     * @param u
     * @return
     * @throws TechException
     */
    private ManyReports fetchReportFromDB(int reportId, Connection conn, LContext lc, LProperties lp, LUser u)
            throws TechException {

        ReportsStorage report = ReportsStorage
                .build(conn, u, lp, lc, oDec);

        // Throws unless the fetch yields exactly one report, with the count in the message.
        ManyReports mr = report.fetchCompleteReportById(reportId);

        if (mr.reports.size() != 1) {
            throw new TechException("Found " + mr.reports.size() + " reports for reportId:" + reportId);
        }

        return mr;
    }


    private ManyReports fetchDataBlockViewFromDB(int reportId, int dataBlockViewId, Connection conn, LContext lc,
            LProperties lp, LUser u) throws TechException {

        ReportsStorage reports = ReportsStorage
                .build(conn, u, lp, lc, oDec);


        // Same single-report rule as fetchReportFromDB, but only the given view of the report is
        // loaded.
        ManyReports mr = reports.fetchSingularDataBlockViewById(reportId, dataBlockViewId);


        if (mr.reports.size() != 1) {
            throw new TechException(
                    "Found " + mr.reports.size() + " reports for reportId:" + reportId + " And DataBlockViewId: "
                            + dataBlockViewId);
        }

        return mr;
    }

    /**
     * Dispatch the data block method, and return the result. We throw an exception on error!
     *
     * @param doName
     * @param dispatchName
     * @param parameters
     * @return
     * @throws TechException
     */
    public SmartTable dispatchDataBlock(String doName, String dispatchName, String parameters)
            throws TechException {

        BasicDO doObj;
        //check if exist in cache HS
        SearchQuery sq = SearchQuery.build(oC);

        // First use of a DO name builds and initializes the instance with this helper's context
        // and connection; later calls get the cached one, and the SearchQuery built above is used
        // only on that first init.
        if (false == hmCacheDO.containsKey(doName)) {   //Istantiate DO
            doObj = DOFactory.buildDO(doName);
            doObj.init(oC, oDec, oU, lProps, "", sq, conn);

            hmCacheDO.put(doName, doObj);
        } else {
            doObj = hmCacheDO.get(doName);   //recupera dalla Cache
        }

        // Dispatch only on the inner classes, and return only a SmartTable. We throw an exception on error.
        SmartTable st = doObj.dispatch(dispatchName, parameters);
        HashMap<String, String> hmParams = new HashMap<String, String>();

        String[] pairs = parameters.split("\\r?\\n");
        for (String s : pairs) {
            String[] thisPar = s.split("=");
            if(thisPar.length == 2) {
                hmParams.put(thisPar[0], thisPar[1]);
            }
        }

        return st;
    }

    /**
     * Parses the view's parameters, one key=value per line with LF or CRLF endings; a line must
     * split into exactly two parts on "=", so "a=b=c" and "a=" are dropped, and a repeated key
     * keeps its last value.
     */
    private HashMap<String, String> getParameters(DataBlockView obj){

        HashMap<String, String> hmParams = new HashMap<String, String>();

        String[] pairs = obj.getParameters().split("\\r?\\n");
        for (String s : pairs) {
            String[] thisPar = s.split("=");
            if(thisPar.length == 2) {
                hmParams.put(thisPar[0], thisPar[1]);
            }
        }
        return hmParams;
    }

}
