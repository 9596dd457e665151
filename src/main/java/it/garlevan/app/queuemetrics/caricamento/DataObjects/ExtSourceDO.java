/*
 * Renders a block of external data as a table. For the JSON block, dispatch reads a URL from the
 * block parameters, sends the current search's parameters with the request, maps the reply into
 * headers and rows with Jackson, and lays them out column by column. The HTML and XMLRPC names are
 * rejected with IllegalArgumentException, and any other name with TechException. Once the URL is
 * non-blank, any failure while fetching, parsing or laying out becomes a one-row error table
 * holding the escaped block name, URL and error text. buildJsonObject and buildSmartTable are
 * protected, so subclasses can change parsing or layout.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.caricamento.dynPage.BlockParms;
import it.garlevan.app.queuemetrics.caricamento.dynPage.NoExportButtons_SmartTable;
import it.garlevan.app.queuemetrics.caricamento.dynPage.cells.CellInfo;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.FlexiCellDecor;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtSourceDO extends BasicDO {

    public static final Logger logger = LoggerFactory.getLogger(ExtSourceDO.class);

    public static final String THIS_DO = "ExtSourceDO";

    public static final String HTML = "HTML";
    public static final String XMLRPC = "XMLRPC";
    public static final String JSON = "JSON";


    /**
     * Makes initBasicDO run at most once per instance, however often initDetails is called.
     */
    boolean boInitDetails = false;

    public void initDetails() {
        if (!boInitDetails) {
            initBasicDO();
        }
        boInitDetails = true;
    }

    public SmartTable dispatch(String dispatchName, String parms) throws TechException {

        BlockParms oP = BlockParms.build(parms);

        if (dispatchName.equals(this.HTML)) {
            throw new IllegalArgumentException("Block XS01 not supported anymore");
        }
        if (dispatchName.equals(this.XMLRPC)) {
            throw new IllegalArgumentException("XMLRPC not supported anymore");
        }
        if (dispatchName.equals(this.JSON)) {
            // The URL comes from the "url" entry of the parsed parameter string.
            return dispatchJson(oP.get("url"));
        }

        throw new TechException("Class " + this.THIS_DO + ": unknown block '" + dispatchName + "'");
    }


    @SuppressWarnings("unchecked")
    private SmartTable dispatchJson(String url) {

        Object jsonParsed = null;
        Map params = searchQuery.toParams();
        SmartTable tTable;

        // A blank or whitespace-only URL, e.g. "   ", returns an error table with no exception; e
        // is null, so the Error cell stays empty.
        if (url.trim().isEmpty()) {
            return buildErrorTable(this.JSON, "No URL set", null);
        }

        try {
            // Catching Throwable here means parse errors, missing reply fields and layout failures
            // all become the error table rather than reaching the caller.
            String jsonText = U.httpGet(url, params);
            JsonReply reply = buildJsonObject(jsonText);
            tTable = buildSmartTable(reply, this.JSON);
        } catch (Throwable e) {
            return buildErrorTable(this.JSON, url, e);
        }

        return tTable;
    }

    /**
     * Jackson maps the top-level "headers" and "data" fields onto JsonReply; by Jackson's default,
     * an unknown property throws, which dispatchJson then reports.
     */
    protected JsonReply buildJsonObject(String jsonText) throws IOException {
        return new ObjectMapper().readValue(jsonText, JsonReply.class);
    }

    protected SmartTable buildSmartTable(JsonReply jsonReply, String blockName) {

        LTable freeTable = new LTable();

        // Each reply row is appended at the current row count, with cell i written to column i;
        // e.g. data [["a","b"],["c"]] puts "a","b" in row 0 and "c" in row 1, column 0.
        for (List<String> row : jsonReply.data) {
            int oneMoreRow = freeTable.numRows();
            for (int i = 0; i < row.size(); i++) {
                freeTable.putS(oneMoreRow, i, row.get(i));
            }
        }

        NoExportButtons_SmartTable tT = new NoExportButtons_SmartTable(blockName, freeTable);
        tT.setDecoder(oDec);

        // Columns are matched to data cells purely by position: header i describes data column i.
        for (int i = 0; i < jsonReply.headers.size(); i++) {
            String title = jsonReply.headers.get(i).title;
            // A title wrapped in hashes is a decoder key, e.g. "#tot_calls#" is shown as
            // oDec.k("tot_calls"); any other title is shown as given.
            if (title.startsWith("#") && title.endsWith("#")) {
                title = oDec.k(title.substring(1, title.length() - 1));
            }
            // The header's style string is parsed into a CellInfo, which supplies both the column
            // width and the cell formatting.
            CellInfo ci = CellInfo.build(jsonReply.headers.get(i).style);
            tT.addColumn(title, i, ci.getWidth(), new FlexiCellDecor(ci));
        }

        return tT;
    }


    /**
     * Also called with a null Throwable for the blank-URL case; the log line is written either
     * way, and the Error cell is empty when e is null.
     */
    public SmartTable buildErrorTable(String blockName, String
            url, Throwable e) {

        String text = "";
        if (e != null) {
            text = e.toString();
        }

        logger.error("When dispatching " + blockName + " with url: '" + url + "'", e);

        LTable freeTable = new LTable();

        // Block name, URL and exception text are escaped before storage because all three cells
        // are rendered through the HTML decorator, and URLs and messages can contain markup
        // characters.
        freeTable.putS(0, 0, escapeHtml(blockName));
        freeTable.putS(0, 1, escapeHtml(url));
        freeTable.putS(0, 2, escapeHtml(text));

        SmartTable tT = new SmartTable("error", freeTable);
        tT.addColumn("Block", 0, "100", new DangerouslySetHTMLDecor());
        tT.addColumn("URL", 1, "100", new DangerouslySetHTMLDecor());
        tT.addColumn("Error", 2, "100", new DangerouslySetHTMLDecor());

        return tT;
    }

    /**
     * Null becomes "", and the five characters & < > " ' are replaced by entities; e.g. "a<b &
     * 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Shape of the JSON reply; a reply missing either field leaves it null, and the resulting
     * exception in buildSmartTable ends up in the error table.
     */
    public static class JsonReply {
        public List<JsonReplyHdr> headers;
        public List<List<String>> data;
    }

    /**
     * Missing title or style fields default to empty strings, so the startsWith test and
     * CellInfo.build never get null from an absent field.
     */
    public static class JsonReplyHdr {
        public String title = "";
        public String style = "";
    }

}
