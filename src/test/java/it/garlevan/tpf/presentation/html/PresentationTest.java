/*
 * Builds a three-row SmartTable of names and call counts and renders it as HTML, CSV, a list of
 * maps and a paged JsTable, checking escaping and sort order in each. It also runs hostile and
 * plain strings through XssFilter and checks that FlotPieChart keeps a label's quotes inside its
 * script string. table() builds a fresh table for each render.
 */
package it.garlevan.tpf.presentation.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.app.queuemetrics.html.FlotPieChart;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;
import it.garlevan.tpf.presentation.html.st.RenderAsCollection;
import it.garlevan.tpf.presentation.html.st.RenderAsString;
import it.garlevan.tpf.presentation.html.st.STableFilteringRecipe;
import it.garlevan.tpf.transaction.DummyObjects.CR_FakeRequest;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A SmartTable rendered the ways its callers render it, and the XSS filter every request goes through.
 */
class PresentationTest {

    /**
     * Rows mix an uppercase name, a lowercase name and one with HTML markup, with counts of one to
     * three digits, so both text order and number order can be checked.
     */
    static SmartTable table() throws Exception {
        LTable lt = new LTable();
        String[][] rows = {{"Bob", "12"}, {"alice", "3"}, {"<b>Carl</b>", "100"}};
        for (int r = 0; r < rows.length; r++) {
            lt.putS(r, 0, rows[r][0]);
            lt.putS(r, 1, rows[r][1]);
        }
        SmartTable st = new SmartTable("agents", lt);
        st.setDecoder(QmRun.admin().dec());
        st.addSortableColumn("Agent", 0, "60%", new InternationalizedDecor(), "T");
        st.addSortableColumn("Calls", 1, "40%", new InternationalizedDecor(), "N");
        return st;
    }

    @Test
    void smartTableRendersAsHtmlCsvAndCollections() throws Exception {
        String html = table().renderTo(RenderAsString.HTML);
        assertTrue(html.contains("<th class='stHeader' width=\"60%\">Agent</th>"), html);
        // HTML output turns cell markup into entities, so the raw <b> tag must not appear.
        assertTrue(html.contains("<tr class='ST_TR0'>") && html.contains("&lt;b&gt;Carl&lt;/b&gt;"), html);
        assertFalse(html.contains("<b>Carl"), html);

        // CSV quotes every field, separates with ";", ends lines with CRLF and keeps cell markup
        // raw, unlike the HTML.
        assertEquals("\"Agent\";\"Calls\"\r\n\"Bob\";\"12\"\r\n\"alice\";\"3\"\r\n\"<b>Carl</b>\";\"100\"\r\n",
                table().renderCSV());
        List<?> rows = table().renderTo(RenderAsCollection.JSON_OBJECTS, SmartTable.CLEANSE_CELL);
        // Each row becomes a map from column title to cell; row 1 is alice, so this render keeps
        // the rows in the order they were added.
        assertEquals(Map.of("Agent", "alice", "Calls", "3"), rows.get(1));
    }

    @Test
    void jsTableIsSortedAndPagedAsTheRecipeAsks() throws Exception {
        STableFilteringRecipe fr = new STableFilteringRecipe();
        fr.sortBy = "1";
        fr.sortAsc = false;
        fr.pageSize = 2;
        JsTable js = table().renderJsTable(fr, true);
        // Sorting column 1 descending is numeric: text order would put "3" first, but the first
        // page of two holds 100 and 12.
        assertEquals(List.of("100", "12"), js.data.get("1"));
        assertEquals(List.of("&lt;b&gt;Carl&lt;/b&gt;", "Bob"), js.data.get("0"));
        // srt echoes the sort column, totPg is 3 rows over pages of 2 rounded up to 2, and totRs
        // counts all 3 rows.
        assertEquals("1|2|3", js.finf.srt + "|" + js.finf.totPg + "|" + js.finf.totRs);

        fr.sortBy = "0";
        fr.sortAsc = true;
        fr.pageSelected = 1;
        // pageSelected is zero-based: ascending text order ignoring case is Carl's markup, alice,
        // Bob, so the second page holds Bob alone, whereas a case-sensitive order would put alice
        // there.
        assertEquals(List.of("Bob"), table().renderJsTable(fr, true).data.get("0"));
    }

    @Test
    void xssFilterCleansHostileValuesAndKeepsPlainOnes() {
        CR_FakeRequest req = new CR_FakeRequest();
        // The nested "<scr<script>ipt>" rebuilds a script tag once the inner one is removed, so
        // the filter must also catch the tag that forms afterwards.
        req.setParameter("q", "<scr<script>ipt>alert(1)</script><img src=x onerror=alert(2)><a href='javascript:go()'>");
        String clean = XssFilter.getParameter(req, "q");
        // Neither word may survive in any letter case, and the cleaned value must also pass
        // containsXss.
        assertFalse(clean.matches("(?is).*(script|onerror).*"), clean);
        assertFalse(XssFilter.containsXss(clean));

        String plain = "{\"a\": \"x < y & 'z'\"}";
        assertFalse(XssFilter.containsXss(plain));
        // Double quotes, ampersand and angle bracket become named entities, and single quotes
        // become &#39;.
        assertEquals("{&quot;a&quot;: &quot;x &lt; y &amp; &#39;z&#39;&quot;}", XssFilter.encodeToHtml(plain));
    }

    @Test
    void pieChartLabelsStayInsideTheirScriptString() {
        LTable lt = new LTable();
        lt.putS(0, 0, "say \"hi\"");
        lt.putI(0, 1, 5);
        FlotPieChart pie = new FlotPieChart();
        pie.setDataTable(lt, 0, 1, 0);
        // The label's double quotes come out as \x22 so they cannot end the script's string
        // literal.
        assertTrue(pie.getHtml().contains("{ label: \"say \\x22hi\\x22\", "), pie.getHtml());
    }
}
