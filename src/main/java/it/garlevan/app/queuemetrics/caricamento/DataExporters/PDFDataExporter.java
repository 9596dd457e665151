/*
 * Renders the collected sheets and sections into a PDF with PDFjet. addSheet and addResultTable
 * only record names and report descriptors; nothing is queried until getDocument. getDocument runs
 * each sheet's reports, starts a fresh page topped with the sheet name, and draws each section's
 * title, subtitle and table. The drawing methods share a vertical cursor, curY, which advances
 * after each element. A new page starts when too little room is left or a table overflows, and
 * text passes through bidi so right-to-left scripts are rewritten for display.
 */
package it.garlevan.app.queuemetrics.caricamento.DataExporters;

import com.pdfjet.Cell;
import com.pdfjet.Font;
import com.pdfjet.Letter;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Table;
import com.pdfjet.TextLine;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.caricamento.DataExporters.PdfFonts.BidiText;
import it.garlevan.app.queuemetrics.caricamento.DataExporters.PdfFonts.PdfFontInfo;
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
import java.util.List;

public class PDFDataExporter extends GenericDataExporter {
	/**
	 * Holds one section's report call until rendering; smtResult stays null until dispatchReport
	 * fills it.
	 */
	private static class SectionInfo {
		public String sectionTitle;
		public String sectionSubTitle;
		public String doName;
		public String doDispatchName;
		public SmartTable smtResult = null;
		public String doParms = "";

		private SectionInfo () {}

		public SectionInfo (String sectionTitle,
							String sectionSubTitle,
							String doName,
							String doDispatchName,
							String doParms)
		{
			this.sectionTitle = sectionTitle;
			this.sectionSubTitle = sectionSubTitle;
			this.doName = doName;
			this.doDispatchName = doDispatchName;
			this.doParms = doParms;
		}

		public void dispatchReport(LContext oC,
						   LDecoder oDec,
						   LUser oU,
						   LProperties lProps,
						   Connection conn)
			throws TechException
		{
			// A section that was already dispatched keeps its table, so a second getDocument call
			// reuses it instead of rerunning the report.
			if (this.smtResult != null)
				return;

			BasicDO bdo = DOFactory.buildDO(this.doName);
			bdo.init(oC, oDec, oU, lProps,
					"",
					SearchQuery.build(oC),
					conn);

			smtResult = bdo.dispatch(this.doDispatchName, this.doParms);
			if (smtResult == null)
				throw new TechException ("Invalid table when exporting " + this.doName + "." + this.doDispatchName + " to PDF file");
		}
	}

	private static class SheetInfo
	{
		public String sheetName = "";
		public ArrayList<SectionInfo> sections = new ArrayList<SectionInfo>();

		private SheetInfo() {}

		public SheetInfo(String sheetName) {
			this.sheetName = sheetName;
		}

		public void addSection(SectionInfo secInfo)
		{
			this.sections.add(secInfo);
		}

		public void dispatchReports(LContext oC,
								   LDecoder oDec,
								   LUser oU,
								   LProperties lProps,
								   Connection conn)
			throws TechException
		{
			for(SectionInfo secInfo : this.sections)
			{
				secInfo.dispatchReport(oC, oDec, oU, lProps, conn);
			}

		}
	}

	private ArrayList<SheetInfo> sheets = new ArrayList<SheetInfo>();

	// Colors
	private static final int normalColor = 0xffffff;
	/**
	 * Header rows are filled light grey and data rows white.
	 */
	private static final int headerColor = 0xD3D3D3;

	// General variables
	private PDF pdf;
	private PdfFontInfo fi = null;
	private Page page;
	private float curY; // Current Y cursor
	private String curTopLine = ""; // Text put on top of each newly created page
	private final static Float leftXMargin = 20F;
	private final static Float topYMargin = 50F; // Top margin on each page
	private final static Float topYLinePosition = 35F; // Position of line on top
	private final static Float bottomYLinePosition = 35F; // Position of line on bottom
	private final static Float marginTitle = 10F;
	private final static Float marginSubTitle = 10F;
	private final static Float marginTable = 40F; // Margin after a table
	private final static Float spaceLeftAllowed = 200F; // How much space is allowed before having to start a new page

	@Override
	public int addSheet(final String sheetName) {
		sheets.add(new SheetInfo(sheetName));
		return sheets.size()-1;
	}

	@Override
	public void addResultTable(final String sectionTitle,
							   final String sectionSubTitle,
							   final String doName,
							   final String doDispatchName,
							   final int sheetIndex,
							   final String doParms)
			throws TechException {
		// A negative index is not caught here and reaches sheets.get, which throws
		// IndexOutOfBoundsException.
		if (sheetIndex > sheets.size()-1 || sheets.get(sheetIndex) == null)
			throw new TechException("Invalid sheet specified when exporting to PDF file");

		sheets.get(sheetIndex).addSection(new SectionInfo(
											sectionTitle,
											sectionSubTitle,
											doName,
											doDispatchName,
											doParms));

	}

	@Override
	public String getContentType() {
		return "application/x-pdf";
	}

	@Override
	public String getDefaultExtension() {
		return "pdf";
	}

	@Override
	public OutputStream getDocument(final OutputStream oOS)
			throws IOException, TechException {
		try {
			this.pdf = new PDF(oOS);
			// Fonts are chosen from the decoder's locale, and the font info also carries the
			// script flags that bidi reads.
			this.fi = PdfFontInfo.initialize(this.pdf, this.oDec.getLocale());
			
			for(SheetInfo sheetInfo : this.sheets)
			{
				sheetInfo.dispatchReports(this.oC, this.oDec, this.oU, this.lProps, this.conn);

				this.curTopLine = sheetInfo.sheetName;
				startNewPhysicalPage();
				for(SectionInfo secInfo : sheetInfo.sections)
				{
					renderSectionInfo(secInfo);
				}
			}
			
			this.pdf.close();
		}
		catch(Exception e) {
			// Any failure in the block, including I/O errors on the stream, is rethrown as a
			// TechException carrying the stringified exception.
			throw new TechException(U.stringifyException(e));
		}

		return oOS;
	}

	private void startNewPhysicalPage()
		throws Exception
	{
		// Only an orientation equal to PORTRAIT, ignoring case, gives a portrait Letter page; any
		// other value gives landscape.
		float[] pageSize = this.orientation.compareToIgnoreCase(DataExporterFactory.DATA_ESPORTER_ORIENTATION_PORTRAIT) == 0
				?  Letter.PORTRAIT
				: Letter.LANDSCAPE;
		this.page = new Page(this.pdf, pageSize);
		// Resetting curY to the top margin of 50 leaves room for the top line drawn at 35.
		this.curY = PDFDataExporter.topYMargin;
		renderPageTop();
		renderPageFooter();		
	}

	private void renderPageTop()
		throws Exception
	{
		// Optionallly put something on top-center of each page
		if (this.curTopLine.length() == 0)
			return;

		TextLine tlTtl = new TextLine(this.fi.pageTopFont);
		tlTtl.setText(bidi(this.curTopLine));
		// Centering works like this: on a page 612 wide with text 100 wide, x is (612-100)/2 =
		// 256.
		tlTtl.setPosition((this.page.getWidth()-tlTtl.getWidth())/2.0f, PDFDataExporter.topYLinePosition);
		tlTtl.drawOn(this.page);
	}

	private void renderPageFooter()
		throws Exception
	{
		// The footer joins a localized label with today's date in the locale's complete date
		// format, and sits 35 units above the page bottom.
		String footerLine = oDec.k("reports_export_footerline_text") + " - " + U.gtDataOdierna(oDec.k("dateformat_complete"));
		TextLine tlFooter = new TextLine(this.fi.pageFooterFont);
		tlFooter.setText(this.bidi(footerLine));
		tlFooter.setPosition((this.page.getWidth()-tlFooter.getWidth())/2.0f, this.page.getHeight()-PDFDataExporter.bottomYLinePosition);
		tlFooter.drawOn(this.page);
	}

	private void renderSectionInfo(SectionInfo secInfo)
		throws Exception
	{
		// A section moves to a new page when fewer than 200 units remain below curY. With a page
		// height of 792, a section starting at 600 breaks because 800 >= 792, while one at 590
		// does not.
		if (this.curY + PDFDataExporter.spaceLeftAllowed >= this.page.getHeight())
			this.startNewPhysicalPage();

		renderTextLine(secInfo.sectionTitle, this.fi.titleFont, PDFDataExporter.marginTitle);
		renderTextLine(secInfo.sectionSubTitle, this.fi.subTitleFont, PDFDataExporter.marginSubTitle);
		renderTable(secInfo);
	}

	private void renderTextLine(String txt, Font f, Float underMargin) throws Exception
	{
		// An empty title or subtitle draws nothing and leaves curY unchanged, so no blank gap
		// appears.
		if (txt.length() == 0)
			return;

		TextLine tlTtl = new TextLine(f);
		tlTtl.setText(bidi(txt));
		tlTtl.setPosition(PDFDataExporter.leftXMargin, this.curY);
		tlTtl.drawOn(this.page);
		// Advancing curY by the line height plus the margin places the next element below this
		// one.
		this.curY += tlTtl.getHeight() + underMargin;
	}

	private void renderTable(SectionInfo secInfo)
			throws Exception {
		if (secInfo.smtResult == null)
			return;

		Cell cell;
		Font tableFont;
		Table table;
		LTable lt = secInfo.smtResult.renderLT();

		// If no data, bail out from here
		if (lt.numRows() == 0)
			return;
		
		// markValidColumns drops columns headed "..." and blank-header columns with no text. Every
		// row then keeps the same cells in the same order.
		List lstColumns = markValidColumns(lt);

		List data = new ArrayList();

		for (int i=0; i<lt.numRows(); i++)
		{
			tableFont = i == 0 ? this.fi.headerFont : this.fi.normFont;
			int bgColor = i == 0
							? PDFDataExporter.headerColor
							: PDFDataExporter.normalColor;

			List row = new ArrayList();
			for (Object columnNr : lstColumns)
			{
				// Each cell is CSV-sanitized and has &lt; and &rArr; turned back into plain
				// characters before the bidi rewrite.
				String csString = replaceUnwantedChars(secInfo.smtResult, lt.getS(i, (Integer)columnNr));
				// Rewrite right-to-left text for display
				csString = bidi(csString);

				cell = new Cell(tableFont, csString);
				cell.setBgColor(bgColor);
				row.add(cell);
			}

			data.add(row);
		}

		table = new Table();
		table.setData(data, Table.DATA_HAS_1_HEADER_ROWS);
		table.autoAdjustColumnWidths();
		table.rightAlignNumbers();

		// if table is bigger than page space left, break it
		while(true) {
			table.setLocation(PDFDataExporter.leftXMargin, this.curY);
			// drawOn returns the point below what it drew, and the next element starts 40 units
			// lower.
			this.curY = table.drawOn(this.page).getY() + PDFDataExporter.marginTable;
			if (table.hasMoreData() == false)
				break;

			// When rows remain, a fresh page resets curY to the top and the loop draws the rest of
			// the table there.
			this.startNewPhysicalPage();
		}
	}

	/**
	 * Text is returned unchanged unless the font info marks the script as right-to-left. Arabic
	 * text gets the rewrite that also handles ligatures.
	 */
	public String bidi(String txt) {
		if (fi.script_rtl) {
			if (fi.script_arabic) txt = BidiText.rewriteLig(txt);
			else txt = BidiText.rewrite(txt);
		}
		
		return txt;
	}
}
