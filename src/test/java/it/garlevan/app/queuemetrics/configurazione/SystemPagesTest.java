/*
 * Drives the system administration pages through QmRun, as an admin or an anonymous caller, and
 * checks both the context values each verb sets and the HTML its JSP renders. The htmx helper runs
 * one properties-editor verb and checks where it forwards. It then carries the verb's request
 * attributes onto the request that the next r.page call renders. Later steps rely on parameters
 * set earlier on the same QmRun still being there; for example, the audit log's next-page call
 * reuses the earlier query. Test keys and audit rows get a process-id suffix so they are distinct
 * from other runs on the same database.
 */
package it.garlevan.app.queuemetrics.configurazione;

import static it.garlevan.app.queuemetrics.agaw.classRunner.Fixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKey;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKeyCategory;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKeyConfig;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKeyFeature;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.transaction.DummyObjects.CR_FakeRequest;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * System pages: the properties editor and its wizard, the audit log.
 */
class SystemPagesTest {

    /** Runs an HTMX verb of the editor; its request (with the attributes its fragment reads) goes on to the next page. */
    static CR_FakeRequest htmx(QmRun r, String op, String dest, String... params) throws Exception {
        r.param("TPF_XPAR1", op);
        // The varargs are name/value pairs, so {"ED_item", key} sets ED_item=key; an odd count
        // makes params[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) r.param(params[i], params[i + 1]);
        // This is taken before the verb runs, and callers read the verb's attributes back from
        // this object.
        CR_FakeRequest req = r.request();
        // The verb answers with the forward path of its fragment; op is the failure message, so a
        // wrong route names the HTMX verb that took it.
        assertEquals("$WEBAPP/qm_adm/db_props_editor/" + dest, r.verb("qm_props_editor"), op);
        // Copies each attribute onto whatever r.request() returns after the verb, so a following
        // r.page call (list.jsp below) renders with what the verb set.
        for (String k : Collections.list(req.getAttributeNames())) r.request().setAttribute(k, req.getAttribute(k));
        return req;
    }

    @Test
    void propertiesEditorSavesListsShowsHistoryAndExports() throws Exception {
        String key = "sptest.p" + ProcessHandle.current().pid();
        try (var p = props().keep(key, key + ".b", "wombat.password")) {
            QmRun r = QmRun.admin();
            // Two properties and a comment line go in one save; ED_comment is the change note that
            // DETAIL later returns as item_comment.
            htmx(r, "SAVE", "editorsaved.jsp", "ED_text", key + "=abc\n# a note\n" + key + ".b=1\n", "ED_comment", "first");
            // Only key is named here, so key.b keeps 1: a save touches only the properties in its
            // text.
            htmx(r, "SAVE", "editorsaved.jsp", "ED_text", key + "=def\n", "ED_comment", "second");
            assertEquals("def", FA.props(r.context()).getS(key));
            assertEquals("1", FA.props(r.context()).getS(key + ".b"));

            // The search ignores case: "<key>.B" finds only <key>.b, whose name comes back wrapped
            // in <mark> in column 0.
            LTable list = (LTable) htmx(r, "LIST", "list.jsp", "ED_search", key + ".B").getAttribute("current_properties");
            assertEquals(1, list.numRows());
            assertTrue(list.getS(0, 0).contains("<mark>" + key + ".b</mark>"), list.getS(0, 0));
            assertTrue(r.page("/qm_adm/db_props_editor/list.jsp").contains("hx-get=\"./qm_props_editor.do?TPF_XPAR1=DETAIL")); // the buttons are markup

            CR_FakeRequest det = htmx(r, "DETAIL", "detail.jsp", "ED_item", key);
            assertEquals("def", det.getAttribute("item_value"));
            assertEquals("second", det.getAttribute("item_comment"));
            // History row 0 holds the value replaced by the second save, abc.
            assertEquals("abc", ((LTable) det.getAttribute("item_ltt_history")).getS(0, 0));
            // CHANGE fills the editor with a single name=value line for the item.
            assertEquals(key + "=def\n", htmx(r, "CHANGE", "editor.jsp", "ED_item", key).getAttribute("text"));

            // secrets are starred in the list and never put in the editor
            htmx(r, "SAVE", "editorsaved.jsp", "ED_text", "wombat.password=topsecret9", "ED_comment", "");
            LTable sec = (LTable) htmx(r, "LIST", "list.jsp", "ED_search", "wombat.password").getAttribute("current_properties");
            // Column 4 flags the row HIDDEN, and column 1 must not show the stored value.
            assertTrue(sec.getS(0, 4).equals("HIDDEN") && !sec.getS(0, 1).contains("topsecret9"));
            assertEquals("wombat.password=\n", htmx(r, "CHANGE", "editor.jsp", "ED_item", "wombat.password").getAttribute("text"));

            // EXPORT is not an HTMX fragment: its text goes to SYS_DIRECT_PRINT, with each
            // property's last comment written as a # line.
            r.param("TPF_XPAR1", "EXPORT");
            r.verb("qm_props_editor");
            String export = r.ctx().getS("SYS_DIRECT_PRINT");
            assertTrue(export.contains(key + "=def") && export.contains("# second") && !export.contains("topsecret9"), export);

            // "#name" takes a property out
            htmx(r, "SAVE", "editorsaved.jsp", "ED_text", "#" + key + "=\n#" + key + ".b=\n#wombat.password=", "ED_comment", "");
            // A removed property reads back as an empty string.
            assertEquals("", FA.props(r.context()).getS(key));
            // An empty op renders the full page, which embeds the current-properties table.
            htmx(r, "", "fullpage.jsp");
            assertTrue(r.page("/qm_adm/db_props_editor/fullpage.jsp").contains("tbl_current_properties"));
            // The saves above must have left at least two audit rows with the key in text1.
            assertTrue(Integer.parseInt(one("SELECT COUNT(*) FROM arch_syslog WHERE text1 = " + SQL.qq(key))) >= 2);
        }
    }

    @Test
    void propertiesWizardSavesOnlyValidChangedValues() throws Exception {
        QmRun r = QmRun.admin();
        assertEquals("$WEBAPP/qm_adm/props_editor_wizard.jsp", r.verb("qm_props_editor_wizard"));
        // Loading the wizard page publishes the key tree under CONFIG_CONFTREEINFO.
        ConfKeyConfig tree = (ConfKeyConfig) r.ctx().get("CONFIG_CONFTREEINFO");
        ConfKey numeric = null;
        for (ConfKeyCategory c : tree.getCategories()) {
            for (ConfKeyFeature f : c.getFeatures()) {
                for (ConfKey k : f.getKeys()) {
                    // Posting every key at its current value means a save differs only in the one
                    // field changed below; dots become underscores, so a.b posts as item_a_b.
                    r.param("item_" + k.getName().replace(".", "_"), k.getCurrentVal());
                    // The first key with no option list and a non-empty max counts as numeric; if
                    // none qualifies, numeric stays null and the page check below throws
                    // NullPointerException.
                    if (numeric == null && k.getOptionValues().isEmpty() && k.getMaxVal() != null && !k.getMaxVal().isEmpty()) numeric = k;
                }
            }
        }
        assertTrue(r.page("/qm_adm/props_editor_wizard.jsp").contains(numeric.getName()));
        String field = "item_" + numeric.getName().replace(".", "_");
        // Picks a value other than the current one: with min 0, max 60 and current 0 it takes 60,
        // otherwise it takes the min.
        String newVal = numeric.getMinVal().equals(numeric.getCurrentVal()) ? numeric.getMaxVal() : numeric.getMinVal();
        try (var p = props().keep(numeric.getName())) {
            // a value outside the key's range: nothing saved
            r.param("TPF_XPAR1", "S").param(field, String.valueOf(Integer.parseInt(numeric.getMaxVal()) + 1));
            assertEquals("$WEBAPP/sys_errore.jsp", r.verb("qm_props_editor_wizard"));
            // The stored value, or the default when the key is unset, still equals the current
            // value, so nothing was saved.
            assertEquals(numeric.getCurrentVal(), FA.props(r.context()).getS(numeric.getName(), numeric.getDefaultVal()));

            r.param("TPF_XPAR1", "S").param(field, newVal);
            assertEquals("$WEBAPP/qm_adm/props_editor_wizard.jsp", r.verb("qm_props_editor_wizard"));
            assertEquals(newVal, FA.props(r.context()).getS(numeric.getName()));
            // A successful save leaves a non-empty CONFIG_comment.
            assertTrue(r.ctx().getS("CONFIG_comment").length() > 0);
        }
    }

    /** The status page answers without a logon; the threads only to a caller with the JMX token. */
    @Test
    void systemUpPageAnswersAsItsTokenAllows() throws Exception {
        QmRun r = QmRun.anonymous();
        // Set before the first request and cleared in finally so the token does not reach other
        // tests.
        System.setProperty("qm.jmx.token", "tk21");
        try {
            // Without a mode, the page answers state QMUP even to an anonymous caller.
            assertEquals("QMUP", QmRun.JSON.readTree(r.page("/systemup.jsp")).get("state").asText());
            assertEquals("KO/NoValidToken", QmRun.JSON.readTree(r.param("mode", "thread").page("/systemup.jsp")).get("state").asText());
            // mode=thread from the line above is still set, so this call asks for the threads and
            // supplies the token.
            JsonNode ok = QmRun.JSON.readTree(r.param("JMXTOKEN", "tk21").page("/systemup.jsp"));
            assertTrue(ok.get("state").asText().equals("OK") && ok.get("nThreads").asInt() > 0, ok.toString());
        } finally {
            System.clearProperty("qm.jmx.token");
        }
    }

    @Test
    void auditLogFindsAndPagesEntries() throws Exception {
        String mark = "auditmark" + ProcessHandle.current().pid();
        // 55 rows with action 9001 make one full page of 50 with 5 left for the next page.
        for (int i = 0; i < 55; i++) {
            sql("INSERT INTO arch_syslog (sys_dt_creazione, sys_user_creazione, session, action, text1, text2, text3, text4) "
                    + "VALUES (NOW(), 1, 's', 9001, " + SQL.qq(mark + "-" + i) + ", '', '', '')");
        }
        QmRun r = QmRun.admin();
        r.param("SYSREP_query", mark).param("SYSREP_filter", "9001,9002");
        assertEquals("$WEBAPP/qm_adm/show_auditlog_info.jsp", r.verb("qm_syslogInfoShow"));
        assertEquals(50, r.ctx().getLt("SYSREP_ltLogs").numRows());
        assertTrue(r.page("/qm_adm/show_auditlog_info.jsp").contains(mark));
        // N moves to the next page of the same query: 55 - 50 = 5 rows.
        r.param("TPF_XPAR1", "N");
        r.verb("qm_syslogInfoShow");
        assertEquals(5, r.ctx().getLt("SYSREP_ltLogs").numRows());
        // None of the inserted rows has action 9002, so this filter returns nothing.
        r.param("SYSREP_query", mark).param("SYSREP_filter", "9002");
        r.verb("qm_syslogInfoShow");
        assertEquals(0, r.ctx().getLt("SYSREP_ltLogs").numRows());
    }
}
