/*
 * Exports report pages to a legacy binary Excel (.xls) workbook through Apache POI HSSF, with one
 * sheet per page. After init sets up fonts, shared styles and row limits, each addPage creates a
 * sheet and returns its index, and addSection uses that index to append a title, subtitle and
 * table below what is already on the sheet. getDocument then writes the whole workbook. Each
 * sheet's write position is a SheetInfo cursor that the writers check and advance, so output stops
 * with a single warning row once the sheet nears the .xls row limit. Cell text is written as
 * strings, then read back and converted to durations, numbers or percentages, using one cached
 * style per alignment, typography and content kind.
 */
package it.garlevan.app.queuemetrics.caricamento.reportsV2;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell.Contents;

import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XlsReportExporter extends GenericReportExporter {

	/**
	 * Set through setReport and read only by getReportTitle.
	 */
	ExportReport report;
	
	private static final Logger logger = LoggerFactory
			.getLogger(XlsReportExporter.class);

	private static final int TITLE_START_COLUMN = 0;
	private static final int SUBTITLE_START_COLUMN = 0;
	private static final int TABLE_START_COLUMN = 0;
	/**
	 * Blank rows left after each table before the next section starts.
	 */
	private static final int TABLE_ROWS_SEPARATOR = 3;
	/**
	 * Rows past this index are not written; an .xls sheet holds 65536 rows, so the margin leaves
	 * room for the warning row.
	 */
	private static final int TABLE_MAX_ROWS = 65435;
	/**
	 * Per-sheet cursor: lastRowIndex is the next row to create, and lastColumnIndex is the next
	 * cell within the current data or totals row.
	 */
	private static class SheetInfo {
		public Sheet sheet;

		public SheetInfo(Sheet aSheet) {
			sheet = aSheet;
		}

		public int lastRowIndex = 0;
		public int lastColumnIndex = 0;
	}

	private List<SheetInfo> sheets = new ArrayList<SheetInfo>();

	/**
	 * Truncated sheet name mapped to the number of sheets already created from it, used to build
	 * suffixes for duplicates.
	 */
	private Map<String, Integer> sheetNames = new HashMap<String, Integer>();

	/**
	 * Lets cells with the same alignment, typography and content kind share one style, so the
	 * workbook does not gain a new style per cell.
	 */
	private Map<StyleInfo, CellStyle> styleCache = new HashMap<StyleInfo, CellStyle>();

	private Workbook wb = new HSSFWorkbook();
	private NumberFormat NUMBER_FORMAT;
	private CreationHelper createHelper = wb.getCreationHelper();
	private FormulaEvaluator fev = wb.getCreationHelper()
			.createFormulaEvaluator();
	DataFormat format = wb.createDataFormat();
	private Font titleFont = wb.createFont();
	private Font subTitleFont = wb.createFont();
	private Font headerFont = wb.createFont();
	private Font sheetHeaderFont = wb.createFont();
	private CellStyle tableHeaderCellStyle = wb.createCellStyle();
	/**
	 * Default only; init replaces it with the configured per-table limit.
	 */
	private int maxRowsPerTable = 1000;
	/**
	 * Reset by addPage so that each sheet gets at most one end-of-sheet warning.
	 */
	private boolean endOfFileWarningPrinted = false;

	public final String TIMES_NEW_ROMAN = "Times New Roman";
	/**
	 * Shared alignment templates; detectAndApplyFormat clones them and never sets a font or format
	 * on them directly.
	 */
	CellStyle cellStyleLeft = wb.createCellStyle();
	CellStyle cellStyleCenter = wb.createCellStyle();
	CellStyle cellStyleRight = wb.createCellStyle();
	
	Font fontNormal = wb.createFont();
	Font fontBold = wb.createFont();
	Font fontItalic = wb.createFont();
	
	@Override
	public void init(String title, String footer, Locale decl,LProperties props) {
		super.init(title, footer,decl,props);
		
		// Every number and percentage cell is parsed with this locale, so init must run before
		// addSection.
		NUMBER_FORMAT = NumberFormat.getNumberInstance(decl);

		// Preparing styles to avoid format duplication
		cellStyleLeft.setAlignment(HorizontalAlignment.LEFT);
		cellStyleCenter.setAlignment(HorizontalAlignment.CENTER);
		cellStyleRight.setAlignment(HorizontalAlignment.RIGHT);

		fontBold.setBold(true);
		fontItalic.setItalic(true);

		titleFont.setFontHeightInPoints((short) 22);
		titleFont.setFontName(TIMES_NEW_ROMAN);
		titleFont.setBold(true);

		subTitleFont.setFontHeightInPoints((short) 18);
		subTitleFont.setFontName(TIMES_NEW_ROMAN);
		subTitleFont.setBold(true);

		headerFont.setBold(true);

		tableHeaderCellStyle.setFont(headerFont);
		tableHeaderCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		tableHeaderCellStyle.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_25_PERCENT.getIndex());

		sheetHeaderFont.setFontName(TIMES_NEW_ROMAN);
		sheetHeaderFont.setFontHeightInPoints((short) 12);

		// Page indexes and duplicate-name counters start again from zero on each init.
		sheets.clear();
		sheetNames.clear();
		
		maxRowsPerTable= Props.maxRowsXls(props);
		
	}

	@Override
	public void setReport(ExportReport report) {
		this.report = report;
	}
	
	@Override
	public String getReportTitle() {
		// Spaces in the report title become underscores, followed by a dash and a timestamp to the
		// minute.
		String timeStamp=(new SimpleDateFormat("yyyyMMdd_HHmm")).format(new Date());
		if(report==null)
			return "Report-"+timeStamp;
		else
			return report.getTitle().replaceAll(" ", "_")+"-"+timeStamp;
	}
	
	@Override
	public int addPage(ExportPage ep, LDecoder decoder) {
		endOfFileWarningPrinted = false;
		boolean isLtr=FA.isLtrLanguage(decoder);
		// The name is cut to 25 characters so a duplicate suffix of underscore plus five digits
		// still fits Excel's 31-character sheet-name limit.
		String pageTitle = WorkbookUtil.createSafeSheetName(Str.sub(
				ep.getTitle(), 0, 25));
		if (sheetNames.containsKey(pageTitle)) {
			// The stored count starts at 1, so the second "Agents" page becomes "Agents_00001" and
			// the third "Agents_00002".
			Integer counter = sheetNames.get(pageTitle);
			sheetNames.put(pageTitle, counter + 1);
			pageTitle = WorkbookUtil.createSafeSheetName(Str.sub(pageTitle, 0,
					25)
					+ "_" + String.format("%05d", counter));

		} else {
			sheetNames.put(pageTitle, 1);
		}

		Sheet sheet = wb.createSheet(pageTitle);
		// Pages in right-to-left languages get a mirrored sheet.
		sheet.setRightToLeft(!isLtr);
		SheetInfo info = new SheetInfo(sheet);
		sheets.add(info);
		addSheetHeader(info);
		// This index is the pageNo that addSection expects.
		return sheets.size() - 1;
	}

	@Override
	public void addSection(ExportSection section, int pageNo, LDecoder decoder) throws TechException {

		// pageNo must be an index returned by addPage, and section must be non-null; otherwise a
		// TechException is thrown.
		if (pageNo <= sheets.size() - 1 && sheets.get(pageNo) != null
				&& section != null) {
			SheetInfo info = sheets.get(pageNo);
			// A full sheet silently drops the section; the warning row was already written by the
			// check.
			if (!checkNextRowAvailability(info)) {
				return;
			}

			addSectionTitle(info, section.getTitle());
			addSectionSubTitle(info, section.getSubtitle());
			addResultTable(info, section.getTable(), decoder);

		} else {
			throw new TechException(
					"Invalid report page specified when exporting to XLS file");
		}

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
	public OutputStream getDocument(OutputStream out) throws IOException,
			TechException {
		wb.write(out);
		return out;
	}

	/**
	 * Writes footerText in the first row of a new sheet, then leaves one blank row.
	 */
	private void addSheetHeader(SheetInfo info) {
		
		
		
		if (!checkNextRowAvailability(info)) {
			return;
		}

		CellStyle style = wb.createCellStyle();
		style.setFont(sheetHeaderFont);

		Cell cell = info.sheet.createRow(info.lastRowIndex).createCell(
				TITLE_START_COLUMN);

		
		
		cell.setCellStyle(style);
		cell.setCellValue(footerText);

		// -- Spazio
		info.lastRowIndex += 2;
	}

	private void addSectionTitle(SheetInfo info, String title) {
		if (!checkNextRowAvailability(info)) {
			return;
		}

		// Title must be non-null; an empty title writes no row and does not move the cursor.
		if (title.length() == 0)
			return;

		CellStyle style = wb.createCellStyle();
		style.setFont(titleFont);

		Cell cell = info.sheet.createRow(info.lastRowIndex).createCell(
				TITLE_START_COLUMN);
		cell.setCellStyle(style);
		cell.setCellValue(title);
		info.lastRowIndex ++;
	}

	private void addSectionSubTitle(SheetInfo info, String subtitle) {

		if (!checkNextRowAvailability(info)) {
			return;
		}

		// Same rule as the title: non-null, and empty means no row.
		if (subtitle.length() == 0)
			return;

		CellStyle style = wb.createCellStyle();
		style.setFont(subTitleFont);

		Cell cell = info.sheet.createRow(info.lastRowIndex).createCell(
				SUBTITLE_START_COLUMN);
		cell.setCellStyle(style);
		cell.setCellValue(subtitle);

		info.lastRowIndex ++;
	}

	/**
	 * Writes a blank row, a grey header row, up to maxRowsPerTable data rows and a totals row,
	 * then three separator rows. Only valid columns are written.
	 */
	private void addResultTable(SheetInfo info, ExportTable table, LDecoder decoder) {
		
		// Space
		info.lastRowIndex++;

		List<ExportColumn> validCol = table.getValidColumnsOnly();

		if (!checkNextRowAvailability(info)) {
			return;
		}

		// Header Row
		Row row = info.sheet.createRow(info.lastRowIndex++);
		Cell cell;

		int columnIndex = TABLE_START_COLUMN;
		for (ExportColumn col : validCol) {
			String content = replaceUnwantedChars(col.getTitle());
			
			cell = row.createCell(columnIndex);
			cell.setCellValue(content);

			cell.setCellStyle(tableHeaderCellStyle);
			columnIndex++;
		}

		// Data rows
		int i;
		// Stops at the end of the data, when the sheet is full, or at maxRowsPerTable rows,
		// whichever comes first.
		for (i = 0; i < table.getNumRows() && checkNextRowAvailability(info) 
				&&(i<maxRowsPerTable) ; i++) {

			row = info.sheet.createRow(info.lastRowIndex++);
			info.lastColumnIndex = 0;

			for (ExportColumn col : validCol) {

				cell = row.createCell(info.lastColumnIndex++);
				// Columns shorter than the table get empty strings; the text is stored first, and
				// detectAndApplyFormat reads it back to convert it.
				cell.setCellValue(replaceUnwantedChars(i < col.getValues().size() ? col.getValues().get(i) : ""));

				detectAndApplyFormat(cell, col, decoder);
			}
		}

		// Data total
		row = info.sheet.createRow(info.lastRowIndex++);
		info.lastColumnIndex = TABLE_START_COLUMN;

		// Totals are written only if at least one column has a non-empty recap value.
		boolean hasTotals=false;
		for (ExportColumn col : validCol) {
			if(col.getRecapValue()!=null && col.getRecapValue().length()>0)
				hasTotals=true;
		}
		
		if(hasTotals) {		
			for (ExportColumn col : validCol) {
				cell = row.createCell(info.lastColumnIndex++);
				String content = replaceUnwantedChars(col.getRecapValue());
				
				// Called before the value is set, so the cell still reads as empty, the style is
				// chosen as TEXT and the total stays a string.
				detectAndApplyFormat(cell, col, decoder);

				// If the data is empty, we'll put a dash
				cell.setCellValue(content.isEmpty() ? "-" : content);			
			}
		}
		

		info.lastRowIndex += TABLE_ROWS_SEPARATOR;

		// The loop ended on the row limit; for example, 1500 rows with a limit of 1000 writes 1000
		// rows and reports 500 missing.
		if (i == maxRowsPerTable) {
			endOfTableWarning(info, table.getNumRows() - maxRowsPerTable);
		}

	}

	/**
	 * Returns false once the cursor passes TABLE_MAX_ROWS. The first failure on a page writes the
	 * warning row, which also advances the cursor.
	 */
	private boolean checkNextRowAvailability(SheetInfo info) {
		// Check if we reached the max number of rows of the sheet
		// We leave some rows at the end just for the trailer
		if (info.lastRowIndex > TABLE_MAX_ROWS) {			
			if(!endOfFileWarningPrinted) {
				endOfFileWarning(info);
				endOfFileWarningPrinted = true;
			}
			return false;
		}
		return true;
	}

	private void detectAndApplyFormat(Cell cell,
			ExportColumn col, LDecoder decoder) {
		// Reads back the text stored by the caller; an empty cell is always treated as TEXT and
		// left unconverted.
		String cellValue = cell.getStringCellValue();

		Contents contents = col.getType();
		if (cellValue.isEmpty()) {
			contents = Contents.TEXT;
		}

		// HTML_TD columns have no fixed kind, so each cell's text decides it.
		if (contents == Contents.HTML_TD) {
			contents = DataTypeDetector.detectDataType(cellValue);
		}

		StyleInfo sInfo = new StyleInfo(col.getAlignment(), col.getTypography(),
				contents);

		// The cache key includes the content kind, so a cached style already carries its data
		// format, and only a new style needs one set.
		boolean alreadyExists = styleCache.containsKey(sInfo);
		CellStyle cs;

		if (alreadyExists) {
			cs = styleCache.get(sInfo);
			cell.setCellStyle(cs);
		} else {
			// A copy of the shared alignment style, so the font and data format set here stay on
			// this combination only.
			cs = wb.createCellStyle();
			cs.cloneStyleFrom(getCellStyleFromColumnInfo(col, FA.isLtrLanguage(decoder)));
			styleCache.put(sInfo, cs);
					
			cs.setFont(getFontFromColumnInfo(col));
			cell.setCellStyle(cs);
		}

		if (contents == Contents.HMS_DURATION) {

			// The data is now a hh:mm:ss string
			// If we convert it to a DATE, we have a 00:00:00 to
			// 23:59:59 limitation
			// Instead we convert it into an FRACT value
			short hoursFormat=createHelper.createDataFormat().getFormat("[h]:mm:ss");
			
			if (!alreadyExists) {
				cs.setDataFormat(hoursFormat);
				styleCache.put(sInfo, cs);
			}
			
			String s = cellValue;
			double val = 0;
			
			val = convertTimeStringToExcelValue(s);
			cell.setCellValue(val);
			
			
		} else if (contents == Contents.NUMBER) {
			// The data is a numeric field, but it is sent as a string
			
			cell.setCellValue(convertFormattedNumberStringToDouble(	cell.getStringCellValue(), decoder));
			
			short format=getNumberFormat(decoder);
			

			if (!alreadyExists) {
				cs.setDataFormat(format);
				styleCache.put(sInfo, cs);
			}
			
		} else if (contents == Contents.PERCENTAGE) {
			
			// Text such as "12.5%" loses its sign, parses to 12.5 and is stored as 0.125, which
			// the percent format shows again as 12.5%.
			String cl = cell.getStringCellValue().replace("%", "");
			if (!cl.isEmpty()) {
				cell.setCellValue(convertFormattedNumberStringToDouble(cl,
						decoder) / 100);
			}
			
			short percentageFormat=getPercentageFormat(decoder);

			if (!alreadyExists) {
				cs.setDataFormat(percentageFormat);
				styleCache.put(sInfo, cs);
			}
		}

	}

	private short getNumberFormat(LDecoder decoder) {
		// The decimal digits come from the decoder's default, so every number cell in the workbook
		// gets the same precision.
		String cellFormat = buildFormat("NUM", nDecimalDigits(decoder));
		return format.getFormat(cellFormat);
	}

	private short getPercentageFormat(LDecoder decoder) {
		String cellFormat=buildFormat("PRC",nDecimalDigits(decoder));
		return format.getFormat(cellFormat);
	}
	
	final private int nDecimalDigits(LDecoder decoder) {
		return decoder.getDefaultDigits();
	}
	
	/**
	 * Returns a representative excel format for the given type
	 */
	protected static String buildFormat(String type, int nDigits) {

		String base;
		String suffix;
		switch (type) {
		case "NUM":
			base = "#";
			suffix = "";
			break;
		case "PRC":
			base = "0";
			suffix = "%";
			break;
		default:
			// Only the two type codes used by this class are accepted.
			throw new IllegalArgumentException("Unknown type: " + type);
		}

		if (nDigits == 0)
			return Str.str(base, suffix);
		else
			return Str.str(base, ".", Str.times(base, nDigits), suffix);

	}
	
	/**
	 * In a right-to-left sheet, LEFT and RIGHT are swapped so text keeps its reading-side
	 * alignment. CENTER is unchanged, and any other alignment falls back to the left style.
	 */
	private CellStyle getCellStyleFromColumnInfo(ExportColumn col, boolean isLTR) {

		CellStyle resp=cellStyleLeft;
		
		switch(col.getAlignment()) {
		case LEFT:
					resp =  isLTR ? cellStyleLeft : cellStyleRight;
					break;
		case RIGHT:
					resp = isLTR ? cellStyleRight : cellStyleLeft;
					break;
		case CENTER:
					resp = cellStyleCenter;
					break;
		default:
					break;
		}
		
		
		return resp;

	}
	
	/**
	 * Any typography other than bold or italic uses the plain font.
	 */
	private Font getFontFromColumnInfo(ExportColumn col) {
		switch(col.getTypography()) {
		case NORMAL:
			return fontNormal;
		case BOLD:
			return fontBold;
		case ITALIC:
			return fontItalic;
		default:
			break;
		}
		return fontNormal;
	}

	/**
	 * Turns "h:mm:ss" or "mm:ss" into a fraction of a day, the unit Excel uses for times. For
	 * example, "05:30" becomes "00:05:30", which is 330 / 86400. Any other number of parts yields
	 * 0.
	 */
	private double convertTimeStringToExcelValue(String s) {
		double res=0;
		
		String[] tokens=s.split("\\:");
		boolean isValid=false;
		
		if(tokens.length==2) {
			tokens = ("00:" + s).split("\\:");
			isValid=true;
		}

		if(tokens.length==3) {
			isValid = true;
		}

		if(isValid) {
			res= ((U.cint(tokens[0])*3600+U.cint(tokens[1])*60+U.cint(tokens[2]))/86400.0);
		}
		
		return res;
	}

	/**
	 * Parses with the locale given to init; the decoder is used only in the log message. Text that
	 * does not parse is logged and stored as 0.
	 */
	private double convertFormattedNumberStringToDouble(String s,
			LDecoder decoder) {
		try {
			return NUMBER_FORMAT.parse(s).doubleValue();
		} catch (ParseException e) {
			logger.error("Error Parsing formatted number string: "
					+ s
					+ " with this locale: "
					+ decoder.getLocale()
					+ " NumberFormat:" + NUMBER_FORMAT.toString());
		}
		return 0;
	}

	/**
	 * The row count in the message is written as a literal equal to TABLE_MAX_ROWS, so the two
	 * must change together.
	 */
	private void endOfFileWarning(SheetInfo info) {
		info.sheet
				.createRow(info.lastRowIndex++)
				.createCell(TABLE_START_COLUMN)
				.setCellValue(
						"[Missing Data, the page contains more than "
								+ (65435) + " rows]");
	}

	/**
	 * Written without a capacity check, directly below the separator rows of the truncated table.
	 */
	private void endOfTableWarning(SheetInfo info, int missingRows) {
		info.sheet
				.createRow(info.lastRowIndex++)
				.createCell(TABLE_START_COLUMN)
				.setCellValue(
						"..."
								+ (missingRows+ " rows missing. Please increase maximum XLS rows allowed for exporting."));
	}

}
