/*
 * Builds a binary .xls workbook with Apache POI while the export is being assembled. addSheet
 * creates a sheet with a unique name and writes a dated header line. Each addResultTable call runs
 * the report at once and appends a title, subtitle and table below what is already there, using
 * the per-sheet lastRowIndex as a write cursor. getDocument only serializes the workbook. Writing
 * stops once the cursor passes the row allowance, so long reports are cut off without an error.
 */
package it.garlevan.app.queuemetrics.caricamento.DataExporters;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DOFactory;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;

public class XLSDataExporter extends GenericDataExporter {
	/**
	 * Pairs a POI sheet with its write cursor. lastColumnIndex is reset for every table row, so
	 * the kept columns are packed from column 0.
	 */
	private static class SheetInfo
	{
		public Sheet sheet;

		public SheetInfo(Sheet sheet) {
			this.sheet = sheet;
		}

		public int lastRowIndex = 0; // Next row index where something will be written
		public int lastColumnIndex = 0; // Next column index where something will be written
	}

	private final static int TITLE_START_COLUMN = 0;
	private final static int SUBTITLE_START_COLUMN = 0;
	private final static int TABLE_START_COLUMN = 0;
	private final static int TABLE_ROWS_SEPARATOR = 3;
	/**
	 * checkNextRowAvailability allows writing while lastRowIndex is at most 65530, so row 65530 is
	 * the last row that can receive content.
	 */
	private final static int TABLE_MAX_ROWS = 65530; // Below the maximum row count allowed by the XLS format

	private ArrayList<SheetInfo> sheets = new ArrayList<SheetInfo>();
	/**
	 * Maps each sanitized base sheet name to the next suffix number to use when that name comes
	 * again.
	 */
	private HashMap<String, Integer> sheetNames = new HashMap();
	private Workbook wb = new HSSFWorkbook();
	// Must use workbook, or else the CellStyle will be not allowed to applied to a different workbook of the same cell used

	private Font titleFont = wb.createFont();
	private Font subTitleFont = wb.createFont();
	private Font headerFont = wb.createFont();

	private Font sheetHeaderFont = wb.createFont();

	/**
	 * The normal style keeps its defaults, so data cells differ from header cells only by lacking
	 * the bold grey fill.
	 */
	private CellStyle tableNormalCellStyle = wb.createCellStyle();
	private CellStyle tableHeaderCellStyle = wb.createCellStyle();

	@Override
	public void init(LContext oC,
					 LDecoder oDec,
					 LUser oU,
					 LProperties lProps,
					 Connection conn,
					 String orientation) {
		super.init(oC, oDec, oU, lProps, conn, orientation);

		// Titles use 22-point bold and subtitles 18-point bold Times New Roman; the sheet header
		// line uses 12-point regular.
		this.titleFont.setFontHeightInPoints((short)22);
		this.titleFont.setFontName("Times New Roman");
		this.titleFont.setBold(true);

		this.subTitleFont.setFontHeightInPoints((short)18);
		this.subTitleFont.setFontName("Times New Roman");
		this.subTitleFont.setBold(true);


		this.headerFont.setBold(true);
		this.tableHeaderCellStyle.setFont(this.headerFont);
		this.tableHeaderCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		this.tableHeaderCellStyle.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_25_PERCENT.getIndex());

		this.sheetHeaderFont.setFontName("Times New Roman");
		this.sheetHeaderFont.setFontHeightInPoints ((short)12);

		// Clear for eventual new usage
		this.sheets.clear();
		this.sheetNames.clear();
	}

	@Override
	public int addSheet(final String sheetName) {
		// Duplicate names get a numeric suffix. The first "Calls" stays "Calls", the second
		// becomes "Calls_1" and the third "Calls_2", because the stored counter is read before it
		// is incremented.
		String realSheetName = WorkbookUtil.createSafeSheetName(sheetName);
		if (this.sheetNames.containsKey(realSheetName))
		{
			Integer num = this.sheetNames.get(realSheetName);
			this.sheetNames.put(realSheetName, num+1);
			realSheetName += "_"+num;
		}
		else
		{
			this.sheetNames.put(realSheetName, 1);
		}

		Sheet sheet = this.wb.createSheet(realSheetName);
		SheetInfo sheetInfo = new SheetInfo(sheet);
		
		this.sheets.add(sheetInfo);
		// The header is written right after creation, so it takes row 0 of the new sheet.
		this.addSheetHeader(sheetInfo);

		return this.sheets.size()-1;
	}

	@Override
	public void addResultTable(final String sectionTitle,
							   final String sectionSubTitle,
							   final String doName,
							   final String doDispatchName,
							   final int sheetIndex,
							   final String doParms)
			throws TechException {
		if (sheetIndex > this.sheets.size()-1 || this.sheets.get(sheetIndex) == null || this.sheets.get(sheetIndex).sheet == null)
			throw new TechException("Invalid sheet specified when exportin to XLS file");

		// Unlike the PDF exporter, the report runs now and its rows are written immediately, so
		// sections appear in the order they are added.
		BasicDO bdo = DOFactory.buildDO(doName);
		bdo.init(oC, oDec, oU, lProps,
				"",
				SearchQuery.build(oC), this.conn);

		SmartTable smtResult = bdo.dispatch(doDispatchName, doParms);
		if (smtResult == null)
			throw new TechException ("Invalid table when exporting " + doName + "." + doDispatchName + " to XLS file");

		SheetInfo sheetInfo = this.sheets.get(sheetIndex);

		this.addSectionTitle(sheetInfo, sectionTitle);
		this.addSectionSubTitle(sheetInfo, sectionSubTitle);
		this.addResultTable(sheetInfo, smtResult);
	}

	@Override
	public String getContentType() {
		return "application/vnd.ms-excel";
	}

	@Override
	public String getDefaultExtension() {
		return "xls";
	}

	@Override
	public OutputStream getDocument(final OutputStream oOS)
			throws IOException, TechException {
			// The same stream is returned after the workbook has been written to it.
			this.wb.write(oOS);

		return oOS;
	}

	private void addSheetHeader(SheetInfo sheetInfo)
	{
		if (checkNextRowAvailability(sheetInfo) == false)
			return;

		CellStyle cs = this.wb.createCellStyle();
		cs.setFont(this.sheetHeaderFont);

		Row row = sheetInfo.sheet.createRow(sheetInfo.lastRowIndex);

		Cell cell = row.createCell(XLSDataExporter.TITLE_START_COLUMN);
		cell.setCellStyle(cs);
		// The header shows the same localized label and current date that the PDF exporter puts in
		// its page footer.
		cell.setCellValue(oDec.k("reports_export_footerline_text") + " - " + U.gtDataOdierna(oDec.k("dateformat_complete")));

		// Advancing by two leaves one empty row between the header and the first section.
		sheetInfo.lastRowIndex += 2;
	}

	private void addSectionTitle(SheetInfo sheetInfo, final String sectionTitle)
	{
		if (this.checkNextRowAvailability(sheetInfo) == false)
			return;

		// The row limit is checked first. An empty title then writes nothing and does not move the
		// cursor.
		if (sectionTitle.length() == 0)
			return;

		CellStyle cs = this.wb.createCellStyle();
		cs.setFont(this.titleFont);

		Row row = sheetInfo.sheet.createRow(sheetInfo.lastRowIndex);

		Cell cell = row.createCell(XLSDataExporter.TITLE_START_COLUMN);
		cell.setCellStyle(cs);
		cell.setCellValue(sectionTitle);

		sheetInfo.lastRowIndex++;
	}

	private void addSectionSubTitle(SheetInfo sheetInfo, final String sectionSubTitle)
	{
		if (this.checkNextRowAvailability(sheetInfo) == false)
			return;

		if (sectionSubTitle.length() == 0)
			return;

		CellStyle cs = this.wb.createCellStyle();
		cs.setFont(this.subTitleFont);

		Row row = sheetInfo.sheet.createRow(sheetInfo.lastRowIndex);

		Cell cell = row.createCell(XLSDataExporter.SUBTITLE_START_COLUMN);
		cell.setCellStyle(cs);
		cell.setCellValue(sectionSubTitle);

		sheetInfo.lastRowIndex++;
	}

	private void addResultTable(SheetInfo sheetInfo ,SmartTable smtResult)
	{
		// The table starts after one blank row. For example: header at row 0, title at 2, subtitle
		// at 3, blank row 4, table header at 5. Ten data rows end at 15, and the trailing
		// separator of 3 sets the next start to 19.
		sheetInfo.lastRowIndex++;
		
		LTable lt = smtResult.renderLT();
		
		// Filter columns if they should be removed
		List lstColumns = markValidColumns(lt);

		// Row 0 of the table is its header and gets the grey bold style. The loop breaks at the
		// row limit, leaving the rest of the table unwritten.
		for(int i=0; i<lt.numRows(); i++)
		{
			// If the number of rows has been exceeded, stop here, further rows are not allowed by the format
			if(this.checkNextRowAvailability(sheetInfo) == false)
				break;

			// Add a new row in the table result
			Row curRow = sheetInfo.sheet.createRow(sheetInfo.lastRowIndex++);
			sheetInfo.lastColumnIndex = 0;

			for(Object columnObjectIndex : lstColumns)
			{
				Integer colIndex = (Integer)columnObjectIndex;
				// Get current cell
				Cell curCell = curRow.createCell(sheetInfo.lastColumnIndex++);

				// Fetch cell contents
				String rowContents = lt.getS(i, colIndex);
				// Every value is written as text after CSV sanitizing and after &lt; and &rArr;
				// are turned back into characters, so numbers are stored as strings.
				rowContents = this.replaceUnwantedChars(smtResult, rowContents);

				// Write cell contents
				curCell.setCellValue(rowContents);

				// Set currentCell formatting, depending by row type
				if( i == 0 ) // Set current cell to table header
					curCell.setCellStyle(this.tableHeaderCellStyle);
				else // Set row content cell style
					curCell.setCellStyle(this.tableNormalCellStyle);
			}
		}

		// The separator is added even when the row limit cut the table short.
		sheetInfo.lastRowIndex += XLSDataExporter.TABLE_ROWS_SEPARATOR;
	}

	private boolean checkNextRowAvailability(SheetInfo sheetInfo)
	{
		// If the numer of rows has been exceeded, stop here, further rows are not allowed by the format
		if (sheetInfo.lastRowIndex > XLSDataExporter.TABLE_MAX_ROWS)
			return false;

		return true;
	}
}
