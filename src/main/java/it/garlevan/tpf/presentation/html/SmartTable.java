package it.garlevan.tpf.presentation.html;

import it.garlevan.tpf.Esc;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LChecks;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;
import it.garlevan.tpf.presentation.html.st.ColumnProcessor;
import it.garlevan.tpf.presentation.html.st.DecoratorAdapter;
import it.garlevan.tpf.presentation.html.st.RecapProcessor;
import it.garlevan.tpf.presentation.html.st.RenderAsCollection;
import it.garlevan.tpf.presentation.html.st.RenderAsString;
import it.garlevan.tpf.presentation.html.st.STableColumnFullInfo;
import it.garlevan.tpf.presentation.html.st.STableFilteringRecipe;
import it.garlevan.tpf.presentation.html.st.STableSortRule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A table that shows the rows of an LTable through a list of columns. Each column reads one data
 * column with a {@link ColumnProcessor} (legacy cell decorators are wrapped in a
 * {@link DecoratorAdapter}) and may end with a recap cell. The same description renders as HTML,
 * CSV, XML, Excel XML, an LTable, plain collections or a {@link JsTable}.
 * Columns added with addColumn get their position as id; withCol columns use the given id.
 */
public class SmartTable {

    static final Logger logger = LoggerFactory.getLogger(SmartTable.class);

    /** Rewrites a rendered cell before it goes into a collection. */
    public interface RewriteRenderedCell {
        String rewrite(String html);
    }

    /** Turns a rendered cell into plain text: tags removed, entities decoded, trimmed. */
    public static final RewriteRenderedCell CLEANSE_CELL = html -> Esc.decodeHtmlEntities(Esc.stripHTMLTags(html)).trim();

    /** Shows the cell value as it is, HTML included. */
    public static class BasicDecorator implements TpfCellDecoratorInterface {
        @Override
        public String decorate(LTable lt, int row, int col, String width) throws TechException {
            return "<td class='stData' style='width: " + width + ";'>" + lt.getS(row, col) + "</td>";
        }
    }

    protected final String stName;
    protected final LTable lt;
    protected LDecoder oDec = null;
    protected final List<STableColumnFullInfo> columns = new ArrayList<>();
    String tableClass = "qm-table Q-table";
    String caption = "";
    TpfCellDecoratorInterface rowDecorator = null;
    LChecks checks = null;
    int checkColumn = 0;

    public SmartTable(String stName, LTable lt) {
        this.stName = stName;
        // A null table becomes an empty one, so rendering gives only the headers and recaps.
        this.lt = lt == null ? new LTable() : lt;
    }

    public void setDecoder(LDecoder oDec) {
        this.oDec = oDec;
    }

    //
    //  Columns
    //

    /** A column that shows the cell value as HTML. */
    @Deprecated
    public void addColumn(String title, int col, String width) {
        addColumn(title, col, width, new BasicDecorator());
    }

    public void addColumn(String title, int col, String width, TpfCellDecoratorInterface decor) {
        addSortableColumn(title, col, width, decor, "");
    }

    /** A column drawn by a legacy decorator; sortBy is a {@link STableSortRule} code, "" for none. */
    public void addSortableColumn(String title, int col, String width, TpfCellDecoratorInterface decor, String sortBy) {
        // The id is the column's index in the list, the same idx that addToolTipOnColumn and
        // makeSortableColumn take.
        withCol(String.valueOf(columns.size()), title, col, width, DecoratorAdapter.wrap(decor, sortBy), null);
    }

    /** A column whose title is the translation of its id. */
    public void withCol(String titleId, int col, String width, ColumnProcessor cp) {
        withCol(titleId, col, width, cp, null);
    }

    public void withCol(String titleId, int col, String width, ColumnProcessor cp, RecapProcessor rp) {
        // The title is translated when the column is added, so setDecoder must come first for the
        // translation to happen.
        withCol(titleId, oDec == null ? titleId : oDec.k(titleId), col, width, cp, rp);
    }

    public void withCol(String titleId, String title, int col, String width, ColumnProcessor cp) {
        withCol(titleId, title, col, width, cp, null);
    }

    public void withCol(String titleId, String title, int col, String width, ColumnProcessor cp, RecapProcessor rp) {
        ColumnInfo ci = ColumnInfo.build(col, titleId, title);
        ci.width = Str.s(width);
        // The sort rule starts as the processor's sortAs; makeSortableColumn can replace it later.
        ci.sortBy = Str.s(cp.sortAs());
        columns.add(new STableColumnFullInfo(ci, cp, rp));
    }

    /** Sets the tooltip of the column at position idx. */
    public void addToolTipOnColumn(int idx, String tooltip) {
        // idx is a list position; an out-of-range idx throws IndexOutOfBoundsException.
        columns.get(idx).info.tooltip = Str.s(tooltip);
    }

    /** Changes how the column at position idx sorts. */
    public void makeSortableColumn(int idx, String sortBy) {
        columns.get(idx).info.sortBy = sortBy;
    }

    /**
     * Adds a leading checkbox to each row, valued with data column col and ticked when checks holds
     * that value. The boxes post as TPF checks named after the table.
     */
    public void enableCheck(int col, LChecks checks) {
        this.checkColumn = col;
        this.checks = checks;
    }

    /** A decorator that writes the opening tr of each row; it gets row -1 for the header. */
    public void setCustomRowDecorator(TpfCellDecoratorInterface rowDecorator) {
        this.rowDecorator = rowDecorator;
    }

    public SmartTable withCaption(String caption) {
        this.caption = Str.s(caption);
        return this;
    }

    public SmartTable withTableClass(String tableClass) {
        this.tableClass = Str.s(tableClass);
        return this;
    }

    //
    //  Data and paging of the underlying LTable
    //

    public int numRows() { return lt.numRows(); }
    public int getNRigheTotaliQuery() { return lt.getNRigheTotaliQuery(); }
    public int getPaginaCorrenteQuery() { return lt.getPaginaCorrenteQuery(); }
    public int getNPagineTotaliQuery() { return lt.getNPagineTotaliQuery(); }
    /**
     * Query pages count from 1, so page 1 has no previous page.
     */
    public boolean hasNextPage() { return lt.getPaginaCorrenteQuery() < lt.getNPagineTotaliQuery(); }
    public boolean hasPreviousPage() { return lt.getPaginaCorrenteQuery() > 1; }

    //
    //  Cells
    //

    /** Hands the decoder to every column; done before each rendering. */
    protected void prepare() {
        // Runs at the start of every rendering, so a decoder set after the columns were added
        // still reaches the processors.
        for (STableColumnFullInfo c : columns) {
            c.proc.init(oDec);
            if (c.recap != null) c.recap.init(oDec);
        }
    }

    /** A failing cell is logged and shown as -ERROR-, so one bad value does not lose the table. */
    protected Cell cellAt(STableColumnFullInfo c, int row) {
        try {
            return c.proc.decorate(lt, row, c.info);
        } catch (Exception e) {
            logger.error("Table {}: cannot render row {} of {}", stName, row, c.info, e);
            return Cell.error();
        }
    }

    protected Cell recapOf(STableColumnFullInfo c) {
        // A column without a recap gives an empty cell, which keeps the recap row aligned under
        // the headers.
        if (c.recap == null) return Cell.empty();
        try {
            return c.recap.decorate(lt, c.info);
        } catch (Exception e) {
            logger.error("Table {}: cannot render recap of {}", stName, c.info, e);
            return Cell.error();
        }
    }

    boolean hasRecap() {
        return columns.stream().anyMatch(c -> c.recap != null);
    }

    /** The cell as HTML contents, whatever its type. */
    static String asHtml(Cell cell, DateTimeLocalizer dtl) {
        String v = cell.toLocalizedValue(dtl);
        // Only HTML_TD contents pass through raw; every other value is escaped for HTML.
        return cell.contents == Cell.Contents.HTML_TD ? v : Str.safeHtml(v);
    }

    //
    //  HTML
    //

    public String render() {
        prepare();
        DateTimeLocalizer dtl = new DateTimeLocalizer(oDec);
        StringBuilder sb = new StringBuilder();
        sb.append("<table id=").append(Esc.asHtmlParameter(stName))
          .append(" class=").append(Esc.asHtmlParameter(tableClass)).append(">\n");
        if (!caption.isEmpty()) sb.append("<caption>").append(Str.safeHtml(caption)).append("</caption>\n");
        // Row -1 asks for the header's tr.
        sb.append(rowTag(-1));
        // The empty hidden check resets the checks on submit, so unticking every box is seen.
        if (checks != null) sb.append("<th class='stHeader'><input type='hidden' name=")
                              .append(Esc.asHtmlParameter("#_" + stName + ";")).append(" value=''></th>");
        for (STableColumnFullInfo c : columns) {
            sb.append("<th class='stHeader'");
            // The width and title attributes are left out when empty rather than written as "".
            if (!c.info.width.isEmpty()) sb.append(" width=").append(Esc.asHtmlParameter(c.info.width));
            if (!c.info.tooltip.isEmpty()) sb.append(" title=").append(Esc.asHtmlParameter(c.info.tooltip));
            sb.append(">").append(headerOf(c.info)).append("</th>");
        }
        sb.append("</tr>\n");
        for (int r = 0; r < lt.numRows(); r++) {
            sb.append(rowTag(r));
            if (checks != null) {
                // The box is named "#_" + table name + ";" + value; the value is escaped both in
                // the name and in value.
                String v = lt.getS(r, checkColumn);
                sb.append("<td class='stData'><input type='checkbox' name=").append(Esc.asHtmlParameter("#_" + stName + ";" + v))
                  .append(" value=").append(Esc.asHtmlParameter(v)).append(checks.isChecked(v) ? " checked" : "").append("></td>");
            }
            for (STableColumnFullInfo c : columns) sb.append(cellAt(c, r).toHtmlTD(dtl));
            sb.append("</tr>\n");
        }
        if (hasRecap()) {
            sb.append("<tr class='ST_TRR'>");
            // A blank cell under the checkbox column keeps the recaps aligned with their columns.
            if (checks != null) sb.append("<td class='stData'>&nbsp;</td>");
            for (STableColumnFullInfo c : columns) sb.append(recapOf(c).toHtmlTD(dtl));
            sb.append("</tr>\n");
        }
        return sb.append("</table>\n").toString();
    }

    /** The opening tr: the custom row decorator's, or alternating ST_TR1/ST_TR0 under an ST_TRH header. */
    String rowTag(int row) {
        if (rowDecorator != null) {
            try {
                // If the decorator throws, the error is logged and the default tr below is used,
                // so the row still opens.
                return rowDecorator.decorate(lt, row, -1, "");
            } catch (Exception e) {
                logger.error("Table {}: row decorator failed on row {}", stName, row, e);
            }
        }
        // Row 0, the first data row, gets ST_TR1.
        return row < 0 ? "<tr class='ST_TRH'>" : (row % 2 == 0 ? "<tr class='ST_TR1'>" : "<tr class='ST_TR0'>");
    }

    /**
     * The title as HTML. A sort rule "-:verbs|key|arrow" (server-side sorting of a paged list)
     * makes it a link that runs the list verb with the sort key as TPF_XPAR1, followed by the arrow.
     */
    String headerOf(ColumnInfo ci) {
        // A title without the "-:" prefix is returned as it is.
        if (!ci.sortBy.startsWith("-:")) return ci.title;
        List<String> p = Str.split(ci.sortBy.substring(2), "|", true, 3, 3);
        return Str.str("<a href=\"javascript:startTransaction(", Esc.asJSFnParameter(p.get(0)), ", ",
                Esc.asJSFnParameter(p.get(1)), ");\">", ci.title, "</a> ", p.get(2));
    }

    //
    //  Text and collections
    //

    /** Title row, data rows and, if asked and present, the recap row; each cell rewritten by rw. */
    List<List<String>> grid(RewriteRenderedCell rw, boolean withRecap) {
        prepare();
        DateTimeLocalizer dtl = new DateTimeLocalizer(oDec);
        List<List<String>> out = new ArrayList<>();
        List<String> head = new ArrayList<>();
        // Header cells are the titles themselves, rewritten but not passed through asHtml.
        for (STableColumnFullInfo c : columns) head.add(rw.rewrite(c.info.title));
        out.add(head);
        for (int r = 0; r < lt.numRows(); r++) {
            List<String> row = new ArrayList<>();
            // Each value is first made HTML (escaped unless HTML_TD), so CLEANSE_CELL decodes it
            // back to the original text.
            for (STableColumnFullInfo c : columns) row.add(rw.rewrite(asHtml(cellAt(c, r), dtl)));
            out.add(row);
        }
        if (withRecap && hasRecap()) {
            List<String> row = new ArrayList<>();
            for (STableColumnFullInfo c : columns) row.add(rw.rewrite(asHtml(recapOf(c), dtl)));
            out.add(row);
        }
        return out;
    }

    /** Semicolon-separated plain text, each value in double quotes. */
    public String renderCSV() {
        StringBuilder sb = new StringBuilder();
        for (List<String> row : grid(CLEANSE_CELL, true)) {
            for (int i = 0; i < row.size(); i++) {
                // Values are separated by semicolons, each one in double quotes, and each row ends
                // with CRLF.
                if (i > 0) sb.append(';');
                sb.append('"').append(Esc.bonificaStringaCSV(row.get(i))).append('"');
            }
            sb.append("\r\n");
        }
        return sb.toString();
    }

    public String renderXML() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<table name=\"")
                .append(Esc.bonificaXmlEntities(stName)).append("\">\n");
        boolean head = true;
        for (List<String> row : grid(CLEANSE_CELL, true)) {
            // The first grid row holds the titles and becomes the header element.
            sb.append(head ? " <header>" : " <row>");
            for (String v : row) sb.append("<cell>").append(Esc.bonificaXmlEntities(v)).append("</cell>");
            sb.append(head ? "</header>\n" : "</row>\n");
            head = false;
        }
        return sb.append("</table>\n").toString();
    }

    /** An Excel 2003 XML workbook of one sheet; plain numbers are written as numbers. */
    public String renderOfficeXML() {
        // Characters other than letters, digits, underscore, space, dot and hyphen become "_",
        // e.g. "a/b:c" gives "a_b_c"; Excel allows at most 31 characters in a sheet name.
        String sheet = stName.replaceAll("[^\\w .-]", "_");
        sheet = sheet.substring(0, Math.min(31, sheet.length()));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?mso-application progid=\"Excel.Sheet\"?>\n")
                .append("<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n")
                .append("<Worksheet ss:Name=\"").append(Esc.bonificaXmlEntities(sheet.isEmpty() ? "Sheet1" : sheet)).append("\"><Table>\n");
        for (List<String> row : grid(CLEANSE_CELL, true)) {
            sb.append("<Row>");
            for (String v : row) {
                // An optional minus, up to 15 integer digits (Excel's precision) and optional
                // decimals: "-12.50" is a Number, while "1,234" and "1e5" stay String.
                boolean num = v.matches("-?\\d{1,15}(\\.\\d+)?");
                sb.append("<Cell><Data ss:Type=\"").append(num ? "Number" : "String").append("\">")
                  .append(Esc.bonificaXmlEntities(v)).append("</Data></Cell>");
            }
            sb.append("</Row>\n");
        }
        return sb.append("</Table></Worksheet></Workbook>\n").toString();
    }

    /** An LTable of plain text: titles in row 0, then the data rows and the recap row. */
    public LTable renderLT() {
        LTable out = new LTable();
        List<List<String>> g = grid(CLEANSE_CELL, true);
        // Grid row 0 holds the titles, so the data starts at output row 1.
        for (int r = 0; r < g.size(); r++) {
            for (int c = 0; c < g.get(r).size(); c++) out.putS(r, c, g.get(r).get(c));
        }
        return out;
    }

    public String renderTo(RenderAsString how) {
        // A switch expression on the enum with no default: adding a RenderAsString constant fails
        // to compile until it is handled here.
        return switch (how) {
            case HTML -> render();
            case CSV -> renderCSV();
            case XML -> renderXML();
            case OFFICE_XML -> renderOfficeXML();
        };
    }

    /** The rows as a collection; cells are their HTML contents unless rw rewrites them. Recaps are left out. */
    public List<?> renderTo(RenderAsCollection how, RewriteRenderedCell rw) {
        // With no rewriter, the cells stay as HTML.
        List<List<String>> g = grid(rw == null ? html -> html : rw, false);
        if (how == RenderAsCollection.ARRAY_OF_ARRAYS) return g;
        List<Map<String, String>> out = new ArrayList<>();
        // The title row is skipped; each row is keyed by title, so of two columns with the same
        // title only the later value is kept.
        for (List<String> row : g.subList(1, g.size())) {
            Map<String, String> m = new LinkedHashMap<>();
            for (int i = 0; i < row.size(); i++) m.put(g.get(0).get(i), row.get(i));
            out.add(m);
        }
        return out;
    }

    public List<?> renderTo(RenderAsCollection how) {
        return renderTo(how, null);
    }

    /** Titles and rows as plain text. */
    @Deprecated
    public ArrayList<?> renderToAoA() {
        // Copied because renderTo returns a List<?>, not an ArrayList.
        return new ArrayList<>(renderTo(RenderAsCollection.ARRAY_OF_ARRAYS, CLEANSE_CELL));
    }

    //
    //  JsTable
    //

    public JsTable renderJsTable() {
        // The default recipe shows all the columns, unsorted, with no paging.
        return jsTable(new STableFilteringRecipe(), true);
    }

    /**
     * The columns, sorting and page chosen by the recipe, with every recap. When unwrap is set, the
     * columns are keyed by their id (so columns with the same title stay apart), otherwise by title;
     * the recipe names columns the same way.
     */
    public JsTable renderJsTable(STableFilteringRecipe fr, boolean unwrap) {
        return jsTable(fr, unwrap);
    }

    private JsTable jsTable(STableFilteringRecipe fr, boolean byId) {
        prepare();
        DateTimeLocalizer dtl = new DateTimeLocalizer(oDec);
        JsTable out = byId ? new JsTable.JsTableWIndex() : new JsTable();
        List<STableColumnFullInfo> shown = new ArrayList<>();
        // With a null or empty list every column is shown in definition order. Otherwise the
        // recipe's order is followed: ids that match no column are skipped, and for each id only
        // the first matching column is taken.
        if (fr.columnIds == null || fr.columnIds.isEmpty()) shown.addAll(columns);
        else for (String id : fr.columnIds) {
            for (STableColumnFullInfo c : columns) {
                if (out.getColumnId(c.info).equals(id)) { shown.add(c); break; }
            }
        }
        for (int i = 0; i < shown.size(); i++) out.assertColumn(shown.get(i).info, i);

        // The display order is a list of table row indexes, read through rows.get(r) below.
        List<Integer> rows = new ArrayList<>(lt.range());
        STableColumnFullInfo sorted = null;
        // The sort column is searched among all columns, shown or not; there is no break, so if
        // several match, the last one wins.
        for (STableColumnFullInfo c : columns) {
            if (c.info.isSortable() && out.getColumnId(c.info).equals(fr.sortBy)) sorted = c;
        }
        if (sorted != null) {
            STableSortRule rule = STableSortRule.build(dtl, fr, sorted);
            rule.dataTable = lt;
            rule.rows = rows;
            rows = rule.sortInPlace();
        }

        // With pageSize 0 or less there is a single page with every row.
        int total = rows.size(), from = 0, to = total, pages = 1, page = 0;
        if (fr.pageSize > 0) {
            // Ceiling division: 25 rows in pages of 10 gives 3 pages, and 0 rows still gives 1.
            // Pages count from 0 here, so pageSelected 7 is clamped to 2, which shows rows 20 to
            // 24.
            pages = Math.max(1, (total + fr.pageSize - 1) / fr.pageSize);
            page = Math.max(0, Math.min(fr.pageSelected, pages - 1));
            from = page * fr.pageSize;
            to = Math.min(total, from + fr.pageSize);
        }
        for (int r = from; r < to; r++) {
            // Output rows always start at 0, whatever the page.
            for (STableColumnFullInfo c : shown) out.putS(r - from, c.info, cellAt(c, rows.get(r)));
        }
        // Recaps come from the whole table, not just the page shown.
        for (STableColumnFullInfo c : shown) {
            if (c.recap != null) out.putRecap(c.info, recapOf(c));
        }

        JsTable.PagingFilterInfo pi = new JsTable.PagingFilterInfo();
        // Empty when the requested sort matched no sortable column.
        pi.srt = sorted == null ? "" : fr.sortBy;
        pi.srtA = fr.sortAsc;
        pi.curPg = page;
        pi.totPg = pages;
        pi.totRs = total;
        // A negative page size is reported as 0.
        pi.pagSz = Math.max(0, fr.pageSize);
        out.setPagingInfo(pi);
        return out;
    }
}
