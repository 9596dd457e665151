package it.garlevan.app.queuemetrics.caricamento.reportsV2;

import com.pdfjet.Cell;
import com.pdfjet.Font;
import com.pdfjet.Letter;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Table;
import com.pdfjet.TextLine;

import it.garlevan.app.queuemetrics.caricamento.DataExporters.PdfFonts.BidiText;
import it.garlevan.app.queuemetrics.caricamento.DataExporters.PdfFonts.PdfFontInfo;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders pages and sections top to bottom, tracking curY; a section starts a new physical page
 * when fewer than spaceLeftAllowed points remain below curY.
 */
public class PDFReportExporter extends GenericReportExporter {

    private static final Logger logger = LoggerFactory.getLogger(PDFReportExporter.class);
    ExportReport report;

    private ArrayList<ExportPage> pages = new ArrayList<>();

    private static final int normalColor = 0xFFFFFF; // white
    private static final int headerColor = 0xD3D3D3; // light gray

    /**
     * The current PDF document being created
     */
    private PDF pdf;
    private PdfFontInfo fi = null;

    /**
     * The current physical page.
     */
    private Page page;

    /**
     * The current page Y offset
     */
    private float curY;

    /**
     * The string which will be used as top-of-page text. We need it here to
     * use in the page break/overflow.
     */
    private String curTopLine = "";

    /**
     * The margins and other indications we use here.
     */
    private static final Float leftXMargin = 20f;
    private static final Float topYMargin = 50f;
    private static final Float topYLinePosition = 35f;
    private static final Float bottomYLinePosition = 35f;
    private static final Float marginTitle = 10f;
    private static final Float marginSubTitle = 10f;
    private static final Float marginTable = 40f;
    private static final Float spaceLeftAllowed = 200f;

    @Override
    public void setReport(ExportReport report) {
        this.report = report;
    }

    /**
     * Utility, return the full name for the report
     *
     * @return
     */
    @Override
    public String getReportTitle() {
        String d = new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date());
        if (this.report != null) {
            // Spaces in the title become underscores and a timestamp is appended, for example
            // "Call Stats" gives "Call_Stats-20240101_0930".
            return this.report.getTitle().replaceAll(" ", "_") + "-" + d;
        } else {
            return "Report-" + d;
        }
    }

    @Override
    public int addPage(ExportPage page, LDecoder oDec) {
        pages.add(page);
        return pages.size()-1;
    }

    @Override
    public void addSection(ExportSection section,int pageIndex, LDecoder oDec) throws TechException {
        // Rejects an index past the last added page or a null section. A negative index reaches
        // pages.get and throws IndexOutOfBoundsException there.
        if(pageIndex > pages.size()-1 || pages.get(pageIndex) == null || null == section) {
                throw new TechException("Invalid report page specified when exporting to PDF file");
        }
        pages.get(pageIndex).addSection(section);
    }


    @Override
    public String getContentType() {
        return "application/x-pdf";
    }

    @Override
    public String getDefaultExtension() {
        return "pdf";
    }

    /**
     * Prepare for running (basically all means constructing here the PDF)
     *
     * @param out
     * @return
     * @throws IOException
     * @throws TechException
     */
    @Override
    public OutputStream getDocument(OutputStream out) throws IOException, TechException {

        // With no pages nothing is written to out; the stream is returned untouched, so the result
        // holds no PDF.
        if(pages.size() > 0) {
            try {
                // Create the PDF document
                this.pdf = new PDF(out);

                // Start the font handling
                this.fi = PdfFontInfo.initialize(pdf,locale);

                for(ExportPage cPage : pages) {
                    // The page title must be set before startNewPhysicalPage, because the header
                    // on every page, including overflow pages, comes from curTopLine.
                    this.curTopLine = cPage.getTitle();
                    this.startNewPhysicalPage(); // a new page for the title
                    for(ExportSection cSection : cPage.getSections()) {
                        renderSectionInfo(cSection);
                    }
                }



                // Closing the PDF is what writes the document to out. Any failure while building
                // it is wrapped as a TechException.
                this.pdf.close();
            } catch (Exception e) {
                throw new TechException(U.stringifyException(e));
            }
        }
        return out;
    }

    // --------------------------------------------------------------
    // Rendering routines
    // --------------------------------------------------------------

    /**
     * Create a new physical page for the content of the PDF
     */
    private void startNewPhysicalPage() throws Exception {
        float[] pSize;
        if (orientation.compareToIgnoreCase("PORTRAIT") == 0) {
            pSize = Letter.PORTRAIT;
        } else {
            pSize = Letter.LANDSCAPE;
        }

        page = new Page(pdf, pSize);
        // curY restarts at topYMargin on every new page. The header is drawn at topYLinePosition
        // and the footer near the bottom without moving curY.
        curY = topYMargin;
        renderPageTop();
        renderPageFooter();
    }

    /**
     * Render the top info on the page
     *
     * @throws Exception
     */
    private void renderPageTop() throws Exception {
        // Render the top line on a page
        if (curTopLine.length() == 0)
            return;

        TextLine hdrLine = new TextLine(fi.pageTopFont);
        hdrLine.setText(bidi(curTopLine));
        hdrLine.setPosition((page.getWidth() - hdrLine.getWidth()) / 2f, topYLinePosition);

        // We skip curY change here

        hdrLine.drawOn(page);
    }

    private void renderPageFooter() throws Exception {
        // Render the bottom line on a page
        TextLine ftLine = new TextLine(fi.pageFooterFont);
        ftLine.setText(bidi(footerText));
        ftLine.setPosition((page.getWidth() - ftLine.getWidth()) / 2f, page.getHeight() - bottomYLinePosition);

        // We skip curY change here

        ftLine.drawOn(page);
    }

    /**
     * Render the section info
     *
     * @param s
     */
    private void renderSectionInfo(ExportSection s) throws Exception {

        // Breaks the page before a section when the remaining space is below spaceLeftAllowed
        // (200), so a title is not left alone at the bottom. Nothing here checks that a table fits
        // in that space; the draw loop in renderTable handles overflow.
        if (((curY + spaceLeftAllowed) >= page.getHeight())) {
            startNewPhysicalPage();
        }

        renderTextLine(s.getTitle(), fi.titleFont, marginTitle);
        renderTextLine(s.getSubtitle(), fi.subTitleFont, marginSubTitle);
        renderTable(s);

    }

    /**
     * Render an info line - it moves curY
     *
     * @param txt
     * @param font
     * @param space
     * @throws Exception
     */

    private void renderTextLine(String txt, Font font, Float space) throws Exception {

        if (txt.length() == 0)
            return;

        TextLine line = new TextLine(font);
        line.setText(bidi(txt));
        line.setPosition(leftXMargin, curY);
        line.drawOn(page);
        curY = curY + line.getHeight() + space;
    }

    /**
     * Add a table, and move the curY.
     */
    private void renderTable(ExportSection section) throws Exception {
        if (section.getTable() == null) {
            logger.error("Table is null. Returning empty.");
            return;
        }

        // maximum number of rows to print
        int maxRows = U.cint(props.getS("default.maxRowsPdf", "1000"));

        ExportTable table = section.getTable();
        int totalRows = table.getNumRows();

        ArrayList<ExportColumn> cols = table.getValidColumnsOnly();

        // An empty column list would make the width division below a division by zero.
        if (cols.size() == 0 || table.getNumRows() < 0) {
            logger.error("Table has no valid columns, or has a negative number of rows. Returning empty.");
            return;
        }

        //reverse columns for script rtl languages
        if (fi.script_rtl) {
            // Columns are reversed so that the first logical column is drawn at the right edge for
            // right-to-left scripts.
            Collections.reverse(cols);
        }

        // data array
        List<List<Cell>> data = new ArrayList<List<Cell>>();

        // create a Cell for each column
        List<Cell> hdr = new ArrayList<Cell>();

        Font f = fi.headerFont;
        int color = headerColor;

        // The column header - same for everyone
        for (ExportColumn ci : cols) {  //column header

            String cellContent=replaceUnwantedChars(ci.getTitle());
            Cell c = new Cell(f,bidi(cellContent));

            // I want to use the same space across the whole page.
            c.setWidth((page.getWidth() - (leftXMargin * 2f)) / (float) (cols.size()));

            // Since we keep the color-based (instead of vertical lines or block)
            // separation, we fill here
            c.setBgColor(color);
            hdr.add(c);
        }

        data.add(hdr);

        // Only up to maxRows rows are written, so a 5000-row table with the default 1000 gives
        // 1000 data rows.
        for (int r = 0; r < totalRows && r < maxRows; r++) {  //loop over rows ( riga)


            data.add(getRowFromColumnInfo(cols, r, totalRows, maxRows));

        }

        // If there is one column with a recap, we include a total line
        boolean haveRecapInfo = false;
        for (ExportColumn ci : cols) {
            String recapInfo=ci.getRecapValue();
            if (recapInfo!= null && recapInfo.length() > 0) {
                haveRecapInfo = true;
            }
        }

        // Add the Recap row last, if needed
        if (haveRecapInfo) {
            // Passing r == totalRows forces the recap branch in getRowFromColumnInfo, so this row
            // holds recap values and uses "-" where a column has none.
            data.add(getRowFromColumnInfo(cols, totalRows, totalRows, maxRows));
        }

        Table pTable = new Table();
        pTable.setData(data, Table.DATA_HAS_1_HEADER_ROWS);
        pTable.wrapAroundCellText();
        pTable.rightAlignNumbers();

        // Table.drawOn stops at the page bottom; each pass draws the remainder on a fresh page at
        // curY, and the final pass leaves curY below the table plus marginTable.
        boolean more;
        do {
            pTable.setLocation(leftXMargin, curY);
            curY = pTable.drawOn(page).getY() + marginTable;
            more = pTable.hasMoreData();
            if (more) startNewPhysicalPage();
        } while (more);  //until the table has data
    }

    private List<Cell> getRowFromColumnInfo(ArrayList<ExportColumn> cols, int r, int totalRows, int maxRows) {
        List<Cell> row = new ArrayList<Cell>();  //siamo una riga
        String content;
        // walk each column
        for (ExportColumn ci : cols) { //prendiamo la colonna corrente

            //Get column Values
            if (r < totalRows && r < maxRows) {  //if rows exist and max not exceeded
                content = r < ci.getValues().size() ? ci.getValues().get(r) : "";
                content= replaceUnwantedChars(content);
            } else {
                //get Recap value
                content = ci.getRecapValue();
                if (null==content || content.isEmpty()) {
                    content="-";
                }

                content= replaceUnwantedChars(content);
            }


            Font fCell;
            // setting Typography (  type: regular - bold - italic
            if (ci.getTypography() == ColumnTypography.BOLD) {
                fCell = fi.boldFont;
            } else {
                fCell = fi.normFont;
            }

            // setItalic changes the shared normFont held in fi. Once set, it stays set for every
            // later cell that uses this font object.
            if (ci.getTypography() == ColumnTypography.ITALIC) {
                fCell.setItalic(true);
            }

            int color = normalColor;
            Cell c = new Cell(fCell,bidi(content));  //create new cell

            // I want to use the same space across the whole page.
            c.setWidth((page.getWidth() - (leftXMargin * 2f)) / (float) (cols.size()));

            c.setBgColor(color);

            ColumnAlignment csc = ci.getAlignment();
            c.setTextAlignment(getPdfAlignment(csc));

            row.add(c);
        }
        return row;
    }

    /**
     * For right-to-left scripts LEFT and RIGHT are swapped, matching the reversed column order.
     * Any other value falls back to right alignment.
     */
    private int getPdfAlignment(ColumnAlignment alignment) {
        int pdfAlign = 0;
        switch (alignment) {
            case LEFT:
                if (fi.script_rtl) {
                    pdfAlign = 2097152; // right
                } else {
                    pdfAlign = 0; // left
                }
                break;
            case CENTER:
                pdfAlign = 1048576; // center
                break;
            case RIGHT:
                if (fi.script_rtl) {
                    pdfAlign = 0; // left
                } else {
                    pdfAlign = 2097152; // right
                }
                break;
            default:
                pdfAlign = 2097152; // right
        }
        return pdfAlign;
    }

    /**
     * Process a string for BiDi text
     */
    public String bidi(String s) {
        if (fi.script_rtl) {
            if (fi.script_arabic) {
                s = BidiText.rewriteLig(s);
            } else {
                s = BidiText.rewrite(s);
            }
        }

        return s;
    }
}
