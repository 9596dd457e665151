/*
 * Exercises framework helpers one at a time: date parsing and conversion in U, SplitLine key/value
 * splitting, browser locale negotiation, the Origin check and parameter escaping in Web, and the
 * controller's handling of a verb whose class can't run. The tests share no state; the last one
 * needs a QmRun session and a database connection from QmRun.conn.
 */
package it.garlevan.tpf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.common.containers.LVerb;
import it.garlevan.tpf.common.containers.SplitLine;
import it.garlevan.tpf.presentation.html.LocaleBrowserNegotiation;
import it.garlevan.tpf.transaction.DummyObjects.CR_FakeRequest;

import java.sql.Connection;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The framework's core rules: the stored date formats, key/value lines, regular expressions
 * and the error handed from the controller to the pages.
 */
class TpfCoreTest {

    @Test
    void timeFormatsFormatAndParseThroughU() {
        Date d = U.stringToDate("2025-01-31 14:05:09", TimeFormat.DATA_MYSQL);
        assertEquals("2025-01-31T14:05:09", U.gtData(TimeFormat.JS_DATE, d));
        // Converting the text to seconds and back must give the same text.
        int ts = U.toUnixTimestamp(TimeFormat.DATA_MYSQL, "2025-01-31 14:05:09");
        assertEquals("2025-01-31 14:05:09", U.fromUnixTimestamp(ts, TimeFormat.DATA_MYSQL));
        // The all-zero MySQL date parses to null rather than to a Date, as does text in another
        // layout on the next line.
        assertNull(U.stringToDate("0000-00-00 00:00:00", TimeFormat.DATA_MYSQL));
        assertNull(U.stringToDate("31/01/2025", TimeFormat.DATA_MYSQL));
    }

    @Test
    void splitLineOnTheFirstSeparatorOnly() {
        // Key and value are both trimmed while their case is kept: " Key1 : 0 " gives Key1 and 0.
        SplitLine s = SplitLine.splitKeepCase(" Key1 : 0 ", ":");
        assertEquals("Key1|0", s.key + "|" + s.val);
        // Only the first ":" splits; later ones stay in the value.
        s = SplitLine.splitKeepCase("k2:a:b", ":");
        assertEquals("k2|a:b", s.key + "|" + s.val);
        // With no separator the whole line becomes the key and the value is empty.
        s = SplitLine.splitKeepCase("k3", ":");
        assertEquals("k3|", s.key + "|" + s.val);
        // Null input yields an empty key and value, not null, since concatenating null would print
        // "null".
        s = SplitLine.splitKeepCase(null, ":");
        assertEquals("|", s.key + "|" + s.val);
    }

    @Test
    void browserLanguageIsNegotiatedWithRegularExpressions() {
        LocaleBrowserNegotiation n = new LocaleBrowserNegotiation();
        n.setDefaults("it", "IT");
        n.setBrowserAccepts("de-CH, fr;q=0.9, en-GB;q=0.8");
        n.loadLocalesFromDisk(QmRun.WEBAPP + "/WEB-INF/LIntl/");
        n.solve();
        // The expected en_US is neither the it_IT default nor a tag the browser sent, so the
        // outcome depends on which locale files sit under LIntl.
        assertEquals("en_US", n.getLocaleName());
    }

    @Test
    void anOriginThatNamesNoHostIsNotASafeHost() {
        CR_FakeRequest req = new CR_FakeRequest();
        // A request with no Origin header passes, as does a localhost origin; the literal "null"
        // origin, which names no host, is refused.
        assertTrue(Web.isRequestFromSafeHost(req, null));
        req.setHeader("Origin", "http://localhost");
        assertTrue(Web.isRequestFromSafeHost(req, null));
        req.setHeader("Origin", "null");
        assertFalse(Web.isRequestFromSafeHost(req, null));
    }

    @Test
    void getETurnsADoubleQuoteIntoItsUrlEscape() {
        CR_FakeRequest req = new CR_FakeRequest();
        req.setParameter("p", "say \"hi\"");
        // Only the double quotes become %22; spaces and letters stay as they are.
        assertEquals("say %22hi%22", Web.getE(req, "p"));
    }

    @Test
    void aFailingVerbHandsItsErrorToThePages() throws Exception {
        QmRun r = QmRun.admin();
        LVerb v = new LVerb();
        v.setName("qm_test_bad_class");
        // java.lang.String exists but doesn't implement TpfProcessorInterface, so running the verb
        // has to fail.
        v.addClasse("java.lang.String");
        try (Connection c = QmRun.conn()) {
            // runVerb must not throw here; the failure is stored and r.error() reads it back as
            // the text the pages show.
            r.controller.runVerb(v, r.request(), r.context(), c, r.session());
        }
        assertEquals("The class 'java.lang.String' does not implement TpfProcessorInterface.", r.error());
    }
}
