/*
 * Builds the HTML head fragments that load a page's scripts and stylesheets. Each public bundle
 * method first runs contextSetup, which initialises the session context objects and reads the
 * LContext back from the session. It then concatenates the shared essentials markup with the
 * page's own bundles, rendered by importBundles. importBundles turns each bundle file name into a
 * script or link tag under the web app's esbuild folder for the current theme, and appends
 * NoCache.compiledCacheId as a query value.
 */
package it.garlevan.app.queuemetrics.html;

import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.TechException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public class AssetManager {
    private static JSONObject manifest;
    private static long lastModified = 0L;
    /**
     * Path segment placed between the web app prefix and the theme folder in every bundle URL that
     * importBundles builds.
     */
    private static String bundlePath = "/img/esbuild/";

    public static String hotReload(HttpSession session, ServletContext context, HttpServletRequest request) throws TechException {
        LContext ctx = contextSetup(session, context, request);
        String webApp = Web.getWebApp(request);
        String theme = NoCache.getCurrentTheme(request, ctx);
        return "";
    }

    /**
     * Shorthand that passes defer as false, so tags built through it carry no defer attribute;
     * every call in this class ends up with defer false.
     */
    private static String importBundles(HttpServletRequest request, LContext ctx, String... bundles) {
        return importBundles(request, ctx, false, bundles);
    }

    /**
     * Emits one tag per bundle in the order given, choosing the tag from the file suffix: .js
     * becomes a module script, .css becomes a stylesheet link, and any other name produces
     * nothing. For example, with web app /qm, theme dark and bundle bundle-home.js, the src is
     * /qm/img/esbuild/dark/bundle-home.js?cbr= followed by the compiled cache id. Web app and
     * theme are looked up once per call, so all tags from one call share them.
     */
    private static String importBundles(HttpServletRequest request, LContext ctx, boolean defer, String... bundles) {
        String webApp = Web.getWebApp(request);
        String theme = NoCache.getCurrentTheme(request, ctx);
        StringBuilder sb = new StringBuilder();

        for (String bundle : bundles) {
            if (bundle.endsWith(".js")) {
                String deferAttr = defer ? " defer" : "";
                // The defer flag only affects scripts; stylesheet links never get it. The cbr
                // query value makes the URL change whenever the compiled cache id changes, so
                // browsers fetch the file again instead of using a cached copy.
                sb.append(Str.str("<script type=\"module\" src=\"", webApp, bundlePath, theme, "/", bundle, "?cbr=", NoCache.compiledCacheId, "\" type=\"text/javascript\"", deferAttr, "></script>\n"));
            } else if (bundle.endsWith(".css")) {
                sb.append(Str.str("<link rel=\"stylesheet\" href=\"", webApp, bundlePath, theme, "/", bundle, "?cbr=", NoCache.compiledCacheId, "\">\n"));
            }
        }

        return sb.toString();
    }

    /**
     * Must run before any tag is built. initOggettiContesto is called with the request's
     * Accept-Language header, and only after that is the TPF_CONTESTO session attribute read and
     * cast, so the context reflects that initialisation. If the attribute is absent, the result is
     * null.
     */
    private static LContext contextSetup(HttpSession session, ServletContext context, HttpServletRequest request) throws TechException {
        String acceptLanguage = request.getHeader("Accept-Language");
        start.initOggettiContesto(session, context, acceptLanguage);
        return (LContext) session.getAttribute("TPF_CONTESTO");
    }

    /**
     * Shared base for every public page bundle: the two jQuery scripts from thirdParty, then the
     * plain module script and the common stylesheets, in that order.
     */
    private static String essentialsBundle(HttpServletRequest request, LContext ctx) throws TechException {
        // jQuery and jQuery UI as classic scripts, before the module: inline page scripts call $ while the page is parsed.
        String webApp = Web.getWebApp(request);
        String result = Str.str("<script src=\"", webApp, "/thirdParty/jquery.min.js?cbr=", NoCache.compiledCacheId, "\"></script>\n",
                "<script src=\"", webApp, "/thirdParty/jquery-ui.min.js?cbr=", NoCache.compiledCacheId, "\"></script>\n",
                importBundles(request, ctx, false, "bundle-qmplain.js", "bundle-globalStyle.css", "bundle-garlevanComponentsStyle.css", "bundle-guiStyle.css", "bundle-vendorStyle.css", "bundle-overrideStyle.css"));
        return result;
    }

    /**
     * Public entry that prepares the context and returns only the shared base; it produces the
     * same markup as basicBundle.
     */
    public static String essentialsBundle(HttpSession session, ServletContext context, HttpServletRequest request) throws TechException {
        LContext ctx = contextSetup(session, context, request);
        return essentialsBundle(request, ctx);
    }

    public static String htmxBundle(HttpSession session, ServletContext context, HttpServletRequest request) throws TechException {
        LContext ctx = contextSetup(session, context, request);
        // Every page bundle follows this pattern: the shared base, a newline, then the page's own
        // files, which therefore come after jQuery and the common styles.
        String result = Str.str(essentialsBundle(request, ctx), "\n", importBundles(request, ctx, "bundle-htmx.js"));
        return result;
    }

    public static String aiGraderBundle(HttpSession session, ServletContext context, HttpServletRequest request) throws TechException {
        LContext ctx = contextSetup(session, context, request);
        String result = Str.str(essentialsBundle(request, ctx), "\n", importBundles(request, ctx, "bundle-htmx.js", "bundle-aigrader.js", "bundle-aigraderStyle.css"));
        return result;
    }

    public static String basicBundle(HttpSession session, ServletContext context, HttpServletRequest request) throws TechException {
        LContext ctx = contextSetup(session, context, request);
        String result = essentialsBundle(request, ctx);
        return result;
    }

    public static String homeBundle(HttpSession session, ServletContext context, HttpServletRequest request) throws TechException {
        LContext ctx = contextSetup(session, context, request);
        String result = Str.str(essentialsBundle(request, ctx), "\n", importBundles( request, ctx, false, "bundle-home.js", "bundle-homeStyle.css"));
        return result;
    }

    public static String reportsBundle(HttpSession session, ServletContext context, HttpServletRequest request) throws TechException {
        LContext ctx = contextSetup(session, context, request);
        // bundle-overrideStyle.css is already in the shared base, so its link is written a second
        // time here, after the report, QA and print stylesheets.
        String result = Str.str(essentialsBundle(request, ctx), "\n", importBundles( request, ctx, false, "bundle-reports.js", "bundle-qa.js", "bundle-reportsStyle.css", "bundle-qaStyle.css", "bundle-printStyle.css", "bundle-overrideStyle.css"));
        return result;
    }

    public static String transcriptionBundle(HttpSession session, ServletContext context, HttpServletRequest request) throws TechException {
        LContext ctx = contextSetup(session, context, request);
        String result = Str.str(essentialsBundle(request, ctx), "\n", importBundles(request, ctx, "bundle-transcription.js", "bundle-transcriptionStyle.css"));
        return result;
    }

    public static String syncBundle(HttpSession session, ServletContext context, HttpServletRequest request) throws TechException {
        LContext ctx = contextSetup(session, context, request);
        String result = Str.str(essentialsBundle(request, ctx), "\n", importBundles(request, ctx, "bundle-sync.js", "bundle-sync.css", "bundle-syncStyle.css"));
        return result;
    }

    public static String wallboardBundle(HttpSession session, ServletContext context, HttpServletRequest request) throws TechException {
        LContext ctx = contextSetup(session, context, request);
        String result = Str.str(essentialsBundle(request, ctx), "\n", importBundles(request, ctx, false, "bundle-rt3.js", "bundle-rt3.css", "bundle-rt3Style.css"));
        return result;
    }

    public static String atBundle(HttpSession session, ServletContext context, HttpServletRequest request) throws TechException {
        LContext ctx = contextSetup(session, context, request);
        String result = Str.str(essentialsBundle(request, ctx), "\n", importBundles(request, ctx, "bundle-at.js", "bundle-at.css"));
        return result;
    }

    public static String memoBundle(HttpSession session, ServletContext context, HttpServletRequest request) throws TechException {
        LContext ctx = contextSetup(session, context, request);
        String result = Str.str(essentialsBundle(request, ctx), "\n", importBundles(request, ctx, "bundle-memo.js", "bundle-memo.css", "bundle-memoStyle.css"));
        return result;
    }

    public static String qaBundle(HttpSession session, ServletContext context, HttpServletRequest request) throws TechException {
        LContext ctx = contextSetup(session, context, request);
        String result = Str.str(essentialsBundle(request, ctx), "\n", importBundles(request, ctx, "bundle-qa.js", "bundle-qaStyle.css"));
        return result;
    }

    public static String qapBundle(HttpSession session, ServletContext context, HttpServletRequest request) throws TechException {
        LContext ctx = contextSetup(session, context, request);
        // Besides its own files, this page also pulls in the QA stylesheet and the memo script and
        // stylesheet.
        String result = Str.str(essentialsBundle(request, ctx), "\n", importBundles(request, ctx, "bundle-qap.js", "bundle-qapStyle.css", "bundle-qaStyle.css", "bundle-memo.js", "bundle-memoStyle.css"));
        return result;
    }
}
