package it.garlevan.app.queuemetrics.agaw.classRunner;

import ch.garlevan.tpf.dbcreator.JdbcUri;
import ch.garlevan.tpf.dbcreator.UpdateSuite;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.jdbcTester.createDb.CreateDatabase;
import it.garlevan.app.queuemetrics.jdbcTester.createDb.UploadDatabase;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdater;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.LVerb;
import it.garlevan.tpf.transaction.DummyObjects.CR_FakeContext;
import it.garlevan.tpf.transaction.DummyObjects.CR_FakeRequest;
import it.garlevan.tpf.transaction.cs.LLMv2;
import it.garlevan.tpf.transaction.servlets.GarlevanTransactionController;
import it.garlevan.tpf.transaction.servlets.ParamList;
import it.garlevan.tpf.transaction.servlets.ParseVerboXml;
import it.garlevan.tpf.transaction.servlets.svc.TpfSvcExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.JspC;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspFactoryImpl;
import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;

/**
 * Test support, behind the licence check: a fresh MariaDB database made by the dbtest wizard's own
 * steps and brought up to date by the updater, and verbs run as the controller runs them
 * (its verb files, its runVerb) through ClassRunner's fake request, session and context; webservice
 * verbs through TpfSvcExecutor and the JSON APIs as their clients call them.
 * <p>
 * The MariaDB account comes from QM_TEST_DB_USER / QM_TEST_DB_PASSWORD (default queuemetrics /
 * javadude, as .ci/run creates it); the database is QM_TEST_DB (default qmtest), made anew.
 */
public class QmRun {

    /**
     * The path is relative to the working directory: tests must run from the module root for the
     * webapp to be found.
     */
    public static final String WEBAPP = new File("src/main/resources/webapp").getAbsolutePath();
    public static final String DB_USER = env("QM_TEST_DB_USER", "queuemetrics");
    public static final String DB_PASSWORD = env("QM_TEST_DB_PASSWORD", "javadude");
    public static final String DB = env("QM_TEST_DB", "qmtest");
    public static final ObjectMapper JSON = new ObjectMapper();

    /**
     * This stays null until db() has made the database, and is set only once every step has gone
     * well.
     */
    private static String jdbcUri;
    /** What the updater applied when the test database was made. */
    public static LTable firstUpdate;
    private static Map<String, LVerb> verbs;

    public final ClassRunner cr = new ClassRunner();
    public final GarlevanTransactionController controller = new GarlevanTransactionController();
    /** The HTTP basic credentials ("login:password") an API client sends; null on a browser session. */
    String basicAuth;

    private static String env(String k, String def) {
        String v = System.getenv(k);
        // A variable set to "" counts as unset.
        return v == null || v.isEmpty() ? def : v;
    }

    /** The JDBC URI of the test database, made once per test run. */
    public static synchronized String db() throws Exception {
        if (jdbcUri == null) {
            // The drop runs through the mysql database, as the test database may not exist yet.
            // Dropping it makes every run start from the sample SQL.
            try (Connection c = JdbcUri.build("127.0.0.1", "mysql", DB_USER, DB_PASSWORD).getConnection()) {
                SQL.execSql(c, "DROP DATABASE IF EXISTS " + DB);
            }
            UpdateSuite suite = new UpdateSuite()
                    .addStep(new CreateDatabase(DB).setJdbc(JdbcUri.build("127.0.0.1", "mysql", DB_USER, DB_PASSWORD)))
                    .addStep(new UploadDatabase(WEBAPP + "/WEB-INF/README/queuemetrics_sample.sql")
                            .setJdbc(JdbcUri.build("127.0.0.1", DB, DB_USER, DB_PASSWORD)));
            suite.run();
            if (!suite.wentWell()) {
                // The suite's own HTML report becomes the message.
                throw new IllegalStateException(suite.toHtml());
            }
            String uri = JdbcUri.build("127.0.0.1", DB, DB_USER, DB_PASSWORD).sourceUri;
            dbUpdater du = new dbUpdater();
            du.setJdbcUri(uri);
            firstUpdate = du.doUpdate();
            // The listener reads tpf.properties at start: the same keys, handed over directly.
            ParamList pl = new ParamList();
            pl.setServletParm("JDBC_URL", uri);
            new LLMv2().performInitSequence(pl);
            // This is set last, so if any step above throws, the next call starts again from the
            // DROP.
            jdbcUri = uri;
        }
        return jdbcUri;
    }

    /** A new connection to the test database. */
    public static Connection conn() throws Exception {
        // Every call opens a new connection, and the caller closes it.
        return SQL.openConnection("", db());
    }

    /** Every verb of the webapp, as the controller loads them. */
    public static synchronized Map<String, LVerb> verbs() throws Exception {
        if (verbs == null) {
            Map<String, LVerb> m = new HashMap<>();
            try (Stream<Path> s = Files.walk(Path.of(WEBAPP, "WEB-INF", "LVerbs"))) {
                for (Path p : s.filter(f -> f.toString().endsWith(".xml")).toList()) {
                    LVerb v = ParseVerboXml.parseVerbo(p.toString());
                    // Verbs are keyed by name. With two files of the same name the last one walked
                    // wins, and the walk order is not defined.
                    m.put(v.getName(), v);
                }
            }
            verbs = m;
        }
        return verbs;
    }

    /** A session logged on as the given user (through ClassRunner's own logon), that has run qm_start. */
    public static QmRun logon(String user, String password) throws Exception {
        QmRun r = new QmRun();
        r.cr.setJdbcUrl(db());
        r.cr.setWebapp(WEBAPP);
        r.cr.setUserName(user, password);
        r.cr.initContextPreFlight();
        r.cr.shutdownContextPostFlight(); // its connection served the logon only
        r.verb("qm_start");
        return r;
    }

    public static QmRun admin() throws Exception {
        return logon("admin", "admin");
    }

    /** A session logged on as a browser does: qm_start, then the logon form's verb qm_autentica. */
    public static QmRun signIn(String user, String password) throws Exception {
        QmRun r = logon(user, password);
        r.autentica(user, password);
        return r;
    }

    /** Posts the logon form (verb qm_autentica) on this session; returns its destination. */
    public String autentica(String user, String password) throws Exception {
        return param("AUTH_logon", user).param("AUTH_password", password).verb("qm_autentica");
    }

    /** A session (with ClassRunner's licence details) where nobody is logged on. */
    public static QmRun anonymous() throws Exception {
        // The session is built on an admin logon so the context and licence details are there;
        // only the user is then replaced by an empty one.
        QmRun r = admin();
        r.session().setAttribute("TPF_USER", new LUser());
        return r;
    }

    /** An API client: a new session with nothing in it, whose requests carry these HTTP basic credentials (or none). */
    public static QmRun client(String credentials) throws Exception {
        // db() runs first so the test database exists before this client's first request.
        db();
        QmRun r = new QmRun();
        r.basicAuth = credentials;
        r.context().setWebappBasePath(WEBAPP);
        r.session().setAttribute("TPF_CONTESTO", new LContext());
        r.session().setAttribute("TPF_USER", new LUser());
        r.request().setSession(r.session());
        return r;
    }

    public QmRun param(String name, String... values) {
        request().setParameter(name, values);
        return this;
    }

    public CR_FakeRequest request() {
        return (CR_FakeRequest) cr.request;
    }

    public CR_FakeContext context() {
        return (CR_FakeContext) cr.context;
    }

    public HttpSession session() {
        return cr.session;
    }

    public LContext ctx() {
        return (LContext) cr.session.getAttribute("TPF_CONTESTO");
    }

    public LDecoder dec() {
        return (LDecoder) cr.session.getAttribute("TPF_DECODER");
    }

    public LUser user() {
        return (LUser) cr.session.getAttribute("TPF_USER");
    }

    /**
     * Renders a compiled page (e.g. "/homepage.jsp"), or a JSP source of the webapp, on this session as
     * the container would, and returns its HTML; a page that fails is forwarded to the error page, so
     * that text is returned.
     */
    public String page(String url) throws Exception {
        ServletContext sc = cr.context;
        // Jasper's runtime looks for an InstanceManager in the context and uses the static default
        // JspFactory. Both are set once, on the first page rendered in this context.
        if (sc.getAttribute(InstanceManager.class.getName()) == null) {
            sc.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
            JspFactory.setDefaultFactory(new JspFactoryImpl());
        }
        // This builds Jasper's class name: '_' becomes "_005f", ".jsp" becomes "_jsp" and '/' a
        // package dot, so "/qm_x.jsp" gives "jsps.qm_005fx_jsp". The '_' step must come first, or
        // the "_jsp" it makes would be changed too.
        String cls = "jsps" + url.replace("_", "_005f").replace(".jsp", "_jsp").replace('/', '.');
        // A source file in the webapp is compiled now; otherwise the class must already be on the
        // class path.
        Class<?> type = Files.isRegularFile(Path.of(WEBAPP + url)) ? jspSource(url, cls) : Class.forName(cls);
        HttpJspBase jsp = (HttpJspBase) type.getDeclaredConstructor().newInstance();
        // The page's config gives only the servlet context and no init parameters; every other
        // call returns null.
        jsp.init((ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ServletConfig.class},
                (o, m, a) -> switch (m.getName()) {
                    case "getServletContext" -> sc;
                    case "getInitParameterNames" -> Collections.emptyEnumeration();
                    default -> null;
                }));
        Reply html = new Reply();
        jsp._jspService(cr.request, html.response());
        // The page may write through the writer, which does not flush by itself.
        html.writer.flush();
        return html.text();
    }

    /** A JSP source of the webapp compiled by Jasper (as the container's JSP servlet does it) into the class cls. */
    static Class<?> jspSource(String url, String cls) throws Exception {
        // Each call compiles into a new temporary directory and loads through a new class loader.
        // Its parent lets the page see the webapp's classes.
        Path out = Files.createTempDirectory("qm-jsp");
        JspC jspc = new JspC();
        jspc.setUriroot(WEBAPP);
        // JspC takes the file relative to the uriroot, so the leading '/' is dropped.
        jspc.setJspFiles(url.substring(1));
        jspc.setPackage("jsps");
        jspc.setOutputDir(out.toString());
        jspc.setCompile(true);
        jspc.execute();
        return new URLClassLoader(new URL[]{out.toUri().toURL()}, QmRun.class.getClassLoader()).loadClass(cls);
    }

    /** The error the last verb raised, or "". */
    public String error() {
        Object e = cr.session.getAttribute("TPF_ERRORI");
        return e == null ? "" : String.valueOf(e);
    }

    /**
     * Runs a verb as the controller does: its prefixes cleaned, the accepted request parameters
     * copied into the context, its classes run by the controller's runVerb; returns the destination
     * page (with $WEBAPP) and starts a new request for the next call.
     */
    public String verb(String name) throws Exception {
        LVerb v = verbs().get(name);
        if (v == null) {
            throw new IllegalArgumentException("No verb " + name);
        }
        LContext c = ctx();
        // The error of an earlier verb is cleared, so error() reports only this verb's.
        cr.session.removeAttribute("TPF_ERRORI");
        c.putS("TPF_VERBO", name);
        c.putS("TPF_XPAR1", request().getParameter("TPF_XPAR1") == null ? "" : request().getParameter("TPF_XPAR1"));
        // Prefixes are cleaned before the parameters are copied, so this request's inputs survive
        // the cleaning.
        for (String p : v.getListaPrefissiDaPulire()) {
            c.eliminaPrefisso(p);
        }
        for (String k : request().getParameterMap().keySet()) {
            // Only parameters the verb accepts as input reach the context.
            if (v.isValidInput(k)) {
                c.putS(k, request().getParameter(k));
            }
        }
        String dest;
        try (Connection con = conn()) {
            dest = controller.runVerb(v, cr.request, cr.context, con, cr.session);
        }
        if (dest.isEmpty()) {
            String key = c.getS("SYS_DESTINAZIONE").trim();
            dest = v.getPaginaDestinazione(key.isEmpty() ? "DEFAULT" : key);
            // This is cleared so the next verb does not go to this destination.
            c.putS("SYS_DESTINAZIONE", "");
        }
        // A new request means this call's parameters never reach the next verb, while the session
        // carries over.
        CR_FakeRequest next = new CR_FakeRequest();
        next.setSession(cr.session);
        cr.request = next;
        return dest;
    }

    /** What a webservice verb or a JSON API answered: its HTTP status, headers and body. */
    public static class Reply {
        /**
         * The status is 200 unless the code sets one, as a container answers.
         */
        public int status = 200;
        public final Map<String, String> headers = new HashMap<>();
        public final ByteArrayOutputStream body = new ByteArrayOutputStream();
        /**
         * The writer does not autoflush, so text() flushes before reading the body.
         */
        final PrintWriter writer = new PrintWriter(body, false, StandardCharsets.UTF_8);

        public String text() {
            writer.flush();
            return body.toString(StandardCharsets.UTF_8);
        }

        public JsonNode json() throws IOException {
            return JSON.readTree(text());
        }

        /** "status body", the body without blanks. */
        @Override
        public String toString() {
            // Blanks are removed so tests compare the answer whatever its layout, e.g. "200
            // {"a":1}".
            return status + " " + text().replaceAll("\\s+", "");
        }

        /** A response that writes into this reply. */
        HttpServletResponse response() {
            ServletOutputStream out = new ServletOutputStream() {
                public void write(int b) { body.write(b); }
                public boolean isReady() { return true; }
                public void setWriteListener(WriteListener l) { }
            };
            return (HttpServletResponse) Proxy.newProxyInstance(QmRun.class.getClassLoader(), new Class<?>[]{HttpServletResponse.class},
                    (o, m, a) -> switch (m.getName()) {
                        case "getOutputStream" -> out;
                        case "getWriter" -> writer;
                        case "getCharacterEncoding" -> "UTF-8";
                        case "getStatus" -> status;
                        // URLs are returned unchanged, with no session id added.
                        case "encodeURL", "encodeRedirectURL" -> a[0];
                        // sendError keeps only the status; its message is dropped.
                        case "setStatus", "sendError" -> { status = (Integer) a[0]; yield null; }
                        // Each header name holds one value: a later add replaces the earlier one.
                        case "setHeader", "addHeader", "setIntHeader", "setDateHeader" -> { headers.put((String) a[0], String.valueOf(a[1])); yield null; }
                        case "setContentType" -> { headers.put("Content-Type", (String) a[0]); yield null; }
                        // boolean and int methods must get false and 0, as a null cannot be
                        // unboxed to a primitive.
                        default -> m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
                    });
        }
    }

    /**
     * Runs a webservice verb as the controller does, through TpfSvcExecutor, with the request
     * parameters (name, value, ...): from this browser session, or as an API client with its
     * credentials; the verb gets a session only if it asks for one.
     */
    public Reply svc(String verb, String... params) throws Exception {
        LVerb v = verbs().get(verb);
        CR_FakeRequest rq = new CR_FakeRequest();
        rq.setCall("POST", "/QueueMetrics/" + verb + ".do", "");
        if (basicAuth == null) {
            rq.setSession(session());
        } else {
            // An API client sends no session, only its credentials.
            rq.setHeader("Authorization", "Basic " + Str.b64encodeStr(basicAuth));
        }
        for (int i = 0; i < params.length; i += 2) {
            rq.setParameter(params[i], params[i + 1]);
        }
        Reply out = new Reply();
        String uri = db();
        // A session is handed over only to a verb that requires one; for an API client it is made
        // new here.
        TpfSvcExecutor.runService(v, rq, out.response(), v.getRequiresSession() ? rq.getSession(true) : null, context(),
                SQL.getDriverClassFromUri(uri), uri, 0, "test");
        return out;
    }

    /** Runs a JSON service with its "parameters" input (a JSON text, or an object written as JSON); returns its JSON reply. */
    public JsonNode json(String verb, Object parameters) throws Exception {
        // A String is sent as it is; anything else is written as JSON first.
        return svc(verb, "parameters", parameters instanceof String p ? p : JSON.writeValueAsString(parameters)).json();
    }

    /**
     * Runs a JSON API verb (its server prints the answer) as a client calls it: method, URI and body,
     * form parameters (name, value, ...; a name may come again); returns the HTTP code and the text printed.
     */
    public Reply api(String verb, String method, String uri, String body, String... params) throws Exception {
        request().setCall(method, uri, body);
        if (basicAuth != null) {
            request().setHeader("Authorization", "Basic " + Str.b64encodeStr(basicAuth));
        }
        Map<String, List<String>> ps = new LinkedHashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            // Values of a repeated name are grouped, because param() sets all values of a name at
            // once; first-seen order is kept.
            ps.computeIfAbsent(params[i], k -> new ArrayList<>()).add(params[i + 1]);
        }
        ps.forEach((k, v) -> param(k, v.toArray(new String[0])));
        verb(verb);
        Reply out = new Reply();
        // The verb leaves its HTTP code and printed text in the context instead of writing a
        // response.
        out.status = ctx().getI("SYS_DIRECT_PRINT_RCODE");
        out.writer.print(ctx().getS("SYS_DIRECT_PRINT"));
        return out;
    }

    /** Calls a service of the JSON stats API (/QueueMetrics/<service>/jsonStatsApi.do) as a new client with these credentials. */
    public static Reply stats(String credentials, String service, String... params) throws Exception {
        // A new client is made on every call, so no session state passes between calls.
        return client(credentials).api("jsonStatsApi", "POST", "/QueueMetrics/" + service + "/jsonStatsApi.do", "", params);
    }
}
