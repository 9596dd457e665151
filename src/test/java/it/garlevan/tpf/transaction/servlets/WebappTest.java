/*
 * Checks the webapp folder against the code that serves it: verb files against their processor
 * classes and destinations, web.xml against loadable listener and servlet classes, JSP sources
 * against Jasper, the bundle's date and number formats, and the scripts and verbs that pages and
 * bundles reference. Helpers parse web.xml with the JDK DOM parser, collect trimmed tag texts and
 * probe classes with Class.forName without initializing them. Most tests gather every problem into
 * a list and compare it with an empty list at the end, so one run reports them all.
 */
package it.garlevan.tpf.transaction.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LVerb;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;
import it.garlevan.tpf.transaction.servlets.svc.TpfSvcProcessor;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Servlet;
import javax.servlet.ServletContextListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.jasper.JspC;
import org.apache.jasper.compiler.JspUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The webapp folder as the controller and the container read it: the verb files, web.xml and the
 * language bundle.
 */
class WebappTest {

    static Document webXml() throws Exception {
        // Parsed fresh on each call from the web.xml under QmRun.WEBAPP; the default factory
        // matches tags by their written names.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(QmRun.WEBAPP, "WEB-INF/web.xml"));
    }

    static List<String> texts(Document d, String tag) {
        NodeList nl = d.getElementsByTagName(tag);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < nl.getLength(); i++) {
            // Trimmed so that whitespace around a value in the XML does not end up in class names
            // or URL patterns.
            out.add(nl.item(i).getTextContent().trim());
        }
        return out;
    }

    static boolean loads(String cls) {
        try {
            // initialize=false loads the class without running its static initializers; only
            // absence counts as a failure.
            Class.forName(cls, false, WebappTest.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** A page is a compiled page class, a servlet mapped in web.xml, or a JSP source in the webapp. */
    static boolean pageExists(String url, List<String> mapped) {
        int slash = url.lastIndexOf('/');
        // Follows Jasper's naming of compiled pages under the "jsps" package: for "/admin/x.jsp"
        // the package comes from "admin" through makeJavaPackage and the class name from "x.jsp"
        // through makeJavaIdentifier; a page at the root (slash at index 0) gets no sub-package.
        String pkg = slash == 0 ? "" : JspUtil.makeJavaPackage(url.substring(1, slash)) + ".";
        return loads("jsps." + pkg + JspUtil.makeJavaIdentifier(url.substring(slash + 1)))
                || mapped.contains(url) || Files.isRegularFile(Path.of(QmRun.WEBAPP + url));
    }

    @Test
    void everyVerbFindsItsClassesAndItsDestinations() throws Exception {
        Map<String, LVerb> verbs = QmRun.verbs();
        List<String> mapped = texts(webXml(), "url-pattern");
        List<String> wrong = new ArrayList<>();
        List<String> missingPages = new ArrayList<>();
        for (LVerb v : verbs.values()) {
            // Webservice verbs must list TpfSvcProcessor classes and the others
            // TpfProcessorInterface ones; a class that is not found is reported apart from one of
            // the wrong type.
            Class<?> type = v.getIsWebservice() ? TpfSvcProcessor.class : TpfProcessorInterface.class;
            for (String c : v.getClassi()) {
                try {
                    if (!type.isAssignableFrom(Class.forName(c, false, getClass().getClassLoader()))) {
                        wrong.add(v.getName() + ": " + c + " is no " + type.getSimpleName());
                    }
                } catch (ClassNotFoundException e) {
                    wrong.add(v.getName() + ": no class " + c);
                }
            }
            for (String d : v.getDestinazione().values()) {
                // Reduces a destination to a path: $WEBAPP is dropped and everything from the
                // first # or ? is cut, so "$WEBAPP/p.jsp?a=1" becomes "/p.jsp".
                String url = d.replace("$WEBAPP", "").replaceAll("[#?].*", "");
                // A path that is not absolute is wrong; a ".do" path must name a known verb
                // ("/x.do" gives "x"), and any other path must pass pageExists.
                if (!url.startsWith("/")) {
                    wrong.add(v.getName() + ": destination " + d);
                } else if (url.endsWith(".do") ? !verbs.containsKey(url.substring(1, url.length() - 3))
                        : !pageExists(url, mapped)) {
                    missingPages.add(v.getName() + " -> " + url);
                }
            }
        }
        // Comparing with an empty list makes a failure print every bad entry at once.
        assertEquals(List.of(), wrong);
        assertEquals(List.of(), missingPages);
    }

    /** A verb file's text is read whole, also when the parser hands it over in pieces, as around an entity. */
    @Test
    void aVerbTextWithAnEntityIsReadWhole(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("v.xml");
        // The destination's query holds an entity, and the verb must come back with it decoded to
        // a single "&" and the text in one piece.
        Files.writeString(f, "<verbo><nome>v</nome><classi><c>a.B</c></classi>"
                + "<destinazione><default>$WEBAPP/p.jsp?a=1&amp;b=2</default></destinazione></verbo>");
        LVerb v = ParseVerboXml.parseVerbo(f.toString());
        assertEquals(List.of("a.B"), v.getClassi());
        assertEquals("$WEBAPP/p.jsp?a=1&b=2", v.getPaginaDestinazione("default"));
    }

    /** Every JSP source of the webapp translates and compiles with Jasper, as the container's JSP servlet does it. */
    @Test
    void theWebappJspSourcesCompile(@TempDir Path out) throws Exception {
        JspC jspc = new JspC();
        jspc.setUriroot(QmRun.WEBAPP);
        jspc.setOutputDir(out.toString());
        jspc.setCompile(true);
        jspc.execute(); // fails on any page that does not translate or compile
        try (var src = Files.walk(Path.of(QmRun.WEBAPP)); var cls = Files.walk(out)) {
            // Each .jsp source gives one *_jsp.class, so the two counts must be equal.
            assertEquals(src.filter(p -> p.toString().endsWith(".jsp")).count(), cls.filter(p -> p.toString().endsWith("_jsp.class")).count());
        }
    }

    @Test
    void webXmlListenersAndServletsLoad() throws Exception {
        Document d = webXml();
        for (String c : texts(d, "listener-class")) {
            // Listener classes are loaded with initialization, unlike the servlet classes below,
            // which use initialize=false.
            assertTrue(ServletContextListener.class.isAssignableFrom(Class.forName(c)), c);
        }
        List<String> servlets = texts(d, "servlet-class");
        for (String c : servlets) {
            assertTrue(Servlet.class.isAssignableFrom(Class.forName(c, false, getClass().getClassLoader())), c);
        }
        assertTrue(servlets.contains(GarlevanTransactionController.class.getName()));
    }

    @Test
    void theBundleDateFormatsParseAndFormat() throws Exception {
        // The admin session's decoder; its bundle fixes the formats expected below.
        LDecoder dec = QmRun.admin().dec();
        Date d = U.stringToDate("2025-01-31 14:05:09", "yyyy-MM-dd HH:mm:ss");
        DateTimeLocalizer dtl = new DateTimeLocalizer(dec);
        // One instant in five formats (complete, complete short, date, time and short time), all
        // month-first with a 24-hour clock.
        assertEquals("01/31/2025 14:05:09|01/31/2025 14:05|01/31/2025|14:05:09|14:05", String.join("|",
                dtl.getDateComplete(d), dtl.getDateCompleteShort(d), dtl.getDateNormal(d), dtl.getDateTime(d), dtl.getDateTimeShort(d)));
        String complete = dec.k(LDecoder.DATEFORMAT_COMPLETE);
        // d was parsed from a string without milliseconds, so formatting with the complete pattern
        // and parsing back must restore the same Date.
        assertEquals(d, U.stringToDate(U.gtData(complete, d), complete));
        assertTrue(FA.isLtrLanguage(dec));
        assertEquals("1,234.5", dtl.getNumber(1234.5));
    }

    /**
     * Every page script AssetManager loads or a page names is in the webapp, and every verb a page bundle calls
     * (qmSvc('Verb'…), qmPost('Verb'…) or 'verb.do') has a verb file.
     */
    @Test
    void thePageBundlesAndTheVerbsTheyCallExist() throws Exception {
        QmRun r = QmRun.admin();
        List<String> missing = new ArrayList<>();
        for (Method m : AssetManager.class.getMethods()) {
            // Each public static AssetManager method with three parameters is called with session,
            // context and request; every src value in its HTML, up to any "?", must be a file
            // under the webapp.
            if (Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 3) {
                Matcher src = Pattern.compile("src=\"([^\"?]+)").matcher((String) m.invoke(null, r.session(), r.context(), r.request()));
                while (src.find()) {
                    if (!Files.isRegularFile(Path.of(QmRun.WEBAPP + src.group(1)))) {
                        missing.add(m.getName() + ": " + src.group(1));
                    }
                }
            }
        }
        // The path is relative to the working directory, so the test must run from the project
        // root.
        try (var pages = Files.walk(Path.of("src/main/java/jsps"))) {
            for (Path p : pages.filter(f -> f.toString().endsWith(".java")).toList()) {
                // Quotes are escaped inside Java string literals, so the pattern matches src=\"
                // followed by any "../" runs and an optional "/", and keeps the .js path:
                // "../../img/a.js" yields "img/a.js", which is then resolved under the webapp.
                Matcher src = Pattern.compile("src=\\\\\"(?:\\.\\./)*/?([^\"\\\\]+\\.js)").matcher(Files.readString(p));
                while (src.find()) {
                    if (!Files.isRegularFile(Path.of(QmRun.WEBAPP, src.group(1)))) {
                        missing.add(p.getFileName() + ": " + src.group(1));
                    }
                }
            }
        }
        // Group 1 takes the name from qmSvc('Verb' or qmPost('Verb'; group 2 takes a word before
        // ".do" that follows a quote or slash, so "/x/agents.do" gives "agents".
        Pattern call = Pattern.compile("(?:qmSvc|qmPost)\\('(\\w+)'|['\"/](\\w+)\\.do\\b");
        try (var js = Files.list(Path.of(QmRun.WEBAPP, "img/esbuild/default"))) {
            // Files.list does not descend, so only bundle-*.js files directly in
            // img/esbuild/default are scanned.
            for (Path p : js.filter(f -> f.getFileName().toString().matches("bundle-.*\\.js")).toList()) {
                Matcher v = call.matcher(Files.readString(p));
                while (v.find()) {
                    String verb = v.group(1) != null ? v.group(1) : v.group(2);
                    // A name counts only if a verb file of exactly that name exists.
                    if (!QmRun.verbs().containsKey(verb)) {
                        missing.add(p.getFileName() + ": " + verb);
                    }
                }
            }
        }
        assertEquals(List.of(), missing);
    }
}
