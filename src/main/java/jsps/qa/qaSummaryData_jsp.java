/*
 * Renders the quality-assessment "Report Details" summary page as HTML for GET, POST and HEAD
 * requests. _jspService reads the page context, the per-session context, decoder, user and pending
 * errors, and builds the page in order: head and scripts, header with navigation links, a rating
 * legend script, a filter table, three summary tables, then the footer. The rating legend comes
 * from QAPopupDO and the tables from QualityAssessmentDO, and both are set up before any table is
 * written. Session objects are read only after start.initOggettiContesto has run, and pending
 * errors are removed from the session as soon as they are read.
 */
package jsps.qa;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.QAPopupDO;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.QualityAssessmentDO;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Report Details (Summary Data).
 *
 */
public final class qaSummaryData_jsp extends org.apache.jasper.runtime.HttpJspBase implements org.apache.jasper.runtime.JspSourceDependent,
    org.apache.jasper.runtime.JspSourceImports {


    /**
     * Shared by all requests; it supplies the page context in _jspService and the
     * expression-language application context in _jsp_getExpressionFactory.
     */
    private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

    /**
     * Maps each included page fragment path to a long value and is returned unchanged by
     * getDependants.
     */
    private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

    static {
        // LinkedHashMap keeps the fragments in insertion order, and the capacity of 3 matches the
        // three entries put below.
        _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
        _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
    }

    /**
     * Package names returned by getPackageImports and filled once in the static block below.
     */
    private static final java.util.Set<java.lang.String> _jspx_imports_packages;

    /**
     * Fully qualified class names returned by getClassImports and filled once in the following
     * static block.
     */
    private static final java.util.Set<java.lang.String> _jspx_imports_classes;

    static {
        // LinkedHashSet keeps the packages in the order they are added.
        _jspx_imports_packages = new java.util.LinkedHashSet<>(19);
        _jspx_imports_packages.add("javax.servlet");
        _jspx_imports_packages.add("javax.servlet.http");
        _jspx_imports_packages.add("javax.servlet.jsp");
        _jspx_imports_packages.add("it.garlevan.tpf");
        _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
        _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
        _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
        _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
        _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
        _jspx_imports_packages.add("it.garlevan.app.queuemetrics.caricamento.DataObjects");
        _jspx_imports_packages.add("it.garlevan.app.queuemetrics.caricamento.QA");
        _jspx_imports_packages.add("java.util");
        _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
        _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    }

    static {
        // Also insertion-ordered, so getClassImports lists the classes in the order they are added
        // here.
        _jspx_imports_classes = new java.util.LinkedHashSet<>(16);
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.DO.SearchQuery");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
        _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.AssetManager");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.autenticazione.start");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.IconLib");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmFlipMenu");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmHtmlGenerator");
        _jspx_imports_classes.add("org.slf4j.Logger");
        _jspx_imports_classes.add("org.slf4j.LoggerFactory");
        _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.KnownUrls");
    }

    /**
     * Both fields are volatile because the getters below fill them lazily with double-checked
     * locking, and volatile makes a value built by one thread fully visible to the others.
     */
    private volatile javax.el.ExpressionFactory _el_expressionfactory;
    private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

    public java.util.Map<java.lang.String,java.lang.Long> getDependants() {
        return _jspx_dependants;
    }

    @Override
    public java.util.Set<java.lang.String> getPackageImports() {
        return _jspx_imports_packages;
    }

    @Override
    public java.util.Set<java.lang.String> getClassImports() {
        return _jspx_imports_classes;
    }

    /**
     * Builds the expression factory on first use only: the unlocked null test skips locking once
     * it is set, and the second test inside the lock stops two threads that both saw null from
     * building it twice.
     */
    public javax.el.ExpressionFactory _jsp_getExpressionFactory() {
        if (_el_expressionfactory == null) {
            synchronized (this) {
                if (_el_expressionfactory == null) {
                    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
                }
            }
        }
        return _el_expressionfactory;
    }

    /**
     * Same lazy double-checked pattern as the expression factory, locked on this instance, giving
     * one InstanceManager per servlet instance.
     */
    public org.apache.tomcat.InstanceManager _jsp_getInstanceManager() {
        if (_jsp_instancemanager == null) {
            synchronized (this) {
                if (_jsp_instancemanager == null) {
                    _jsp_instancemanager = org.apache.jasper.runtime.InstanceManagerFactory.getInstanceManager(getServletConfig());
                }
            }
        }
        return _jsp_instancemanager;
    }

    /**
     * Nothing needs setting up or tearing down here, so both lifecycle hooks are empty.
     */
    public void _jspInit() {
    }

    public void _jspDestroy() {
    }

    private static String jsString(String s) {
        // A null argument becomes the four-letter text "null" here, so the caller always gets a
        // string back.
        String v = String.valueOf(s);
        // The 16 extra characters are headroom for escapes; each escape grows one character into
        // six, so a few escapes fit without the builder resizing.
        StringBuilder sb = new StringBuilder(v.length() + 16);
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            // Escaped characters are control characters below 0x20, both quote kinds, backslash,
            // angle brackets, ampersand, and U+2028/U+2029, which end a line in older JavaScript.
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&'
                    || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Writes the whole page in one pass; any exception thrown while writing goes to the catch
     * block at the end, which passes it to the page's error page.
     */
    public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
          throws java.io.IOException, javax.servlet.ServletException {

        // The method check is skipped on error dispatches so this page can still render when it is
        // reached as an error target from a request of any method.
        if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
            final java.lang.String _jspx_method = request.getMethod();
            // OPTIONS gets only the Allow header and an empty response.
            if ("OPTIONS".equals(_jspx_method)) {
                response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
                return;
            }
            // Every method other than GET, POST, HEAD and OPTIONS gets a 405 with the same Allow
            // header.
            if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
                response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
                response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
                return;
            }
        }

        final javax.servlet.jsp.PageContext pageContext;
        javax.servlet.http.HttpSession session = null;
        final javax.servlet.ServletContext application;
        final javax.servlet.ServletConfig config;
        javax.servlet.jsp.JspWriter out = null;
        final java.lang.Object page = this;
        javax.servlet.jsp.JspWriter _jspx_out = null;
        javax.servlet.jsp.PageContext _jspx_page_context = null;


        try {
            response.setContentType("text/html;charset=UTF-8");
            // Arguments: the error page that handlePageException forwards to, session creation on,
            // an 8192-character buffer and auto-flush on; the buffer is what lets the cache
            // headers below still be set after whitespace has been written.
            pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
            _jspx_page_context = pageContext;
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n");

        // Runs before any session object is read and receives the request, the response and the
        // "qm_start" name.
        FA.startTransactionIfNoUser(request,response, "qm_start", "");
            out.write('\n');

      // Computed early but printed only later, at the start of the head.
      String baseBundle = AssetManager.basicBundle(session, application, request);

            out.write('\n');
            out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 // These headers stop browsers and proxies from caching the page; they take effect only because no
 // output has been committed yet.
 response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
    response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
    response.setHeader("Pragma", "no-cache");

    // Start time, subtracted in the footer to report how long rendering took.
    long tRenderPage = System.currentTimeMillis();

    // Must run before the session attributes below are read, since the casts that follow take
    // whatever objects are stored under these names.
    start.initOggettiContesto(session,application, request.getHeader("Accept-Language"));

    LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
    LUser u = (LUser) session.getAttribute("TPF_USER");
    LErrors errs = (LErrors) session.getAttribute("TPF_ERRORI");

    // Prendiamo gli errori dalla sessione SOLO se ci sono
    String errori = "";
    // Errors are shown once: the message is copied, the attribute is removed, and the next page
    // load finds none; errori stays empty when there are no errors.
    if (errs != null) {
        errori = errs.getError();
        errs = null;
        // Accidenti, cancella gli errori...
        session.removeAttribute("TPF_ERRORI");
    }

    new HtmlGeneratorEx(ctx,dec);

    // Layout preferences are built on the first request of a session and reused from the session
    // afterwards.
    LayoutPrefsContainer lyPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
    if (lyPrefs == null) {
        lyPrefs = new LayoutPrefsContainer(application, request);
        session.setAttribute("LAYOUT_PREFS", lyPrefs);
    }

    String webapp = Web.getWebApp(request);

    String css = NoCache.getCurrentTheme(request, ctx);


            out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
            out.print(baseBundle);
            out.write("\n\n  <script>\n      window.isProduction = ");
            // Prints true when the envMode system property is absent or equals "production", and
            // false for any other value.
            out.print(System.getProperty("envMode", "production").equals("production"));
            out.write("\n  </script>\n\n  ");
            out.print(AssetManager.hotReload(session, application, request));
            out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
            out.print("UTF-8");
            out.write("\" />\n  ");
  // Logged-on users get the plain title text, while others get it passed through
  // lyPrefs.securedString with "-" as its second argument.
  if(u.userLoggedOn()) { 
            out.write("\n    <title>");
            out.print("Northwind QueueMetrics version 26.10.3");
            out.write("</title>\n  ");
 } else { 
            out.write("\n    <title>");
            out.print(lyPrefs.securedString("Northwind QueueMetrics version 26.10.3", "-"));
            out.write("</title>\n  ");
 } 
            out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
            out.print(NoCache.favicon(request, ctx));
            out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
            // Passes the integer setting and the pending error text to doOnLoad; the text goes
            // through jsString so a quote, backslash or "</script>" inside it cannot end the
            // string literal or the script element.
            out.print(ctx.getI("WEB_DisableBackHistory"));
            out.write(',');
            out.write(' ');
            out.write('"');
            out.print(jsString(errori));
            out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 // Picks a body CSS class from the physical path of the requested page, and the first matching
 // test wins; a path in a "homepage" folder ending in "qa.jsp" gets qm-homepage because that test
 // comes first.
 String realPath = application.getRealPath(request.getServletPath()); 
 
  String bodyCSSPostfix = "";

  if (realPath.contains("synchronizer.jsp")) {
    bodyCSSPostfix = "qm-synchro";      
  } else if (realPath.contains("reports.jsp")) {
    bodyCSSPostfix = "qm-reports";
  } else if (realPath.contains("homepage")) {
    bodyCSSPostfix = "qm-homepage";
  } else if (realPath.contains("qa.jsp")) { 
    bodyCSSPostfix = "qm-qa";
  } else if (realPath.contains("qap.jsp")) {
    bodyCSSPostfix = "qm-qap";
  } else if (realPath.contains("memo.jsp")) {
    bodyCSSPostfix = "qm-memo";
  } else if (realPath.contains("transcription.jsp")) {
    bodyCSSPostfix = "qm-transcription";
  } else {
    // Fallback class; for a path containing "qm_adm" the class becomes "qm-plain qm-admin".
    bodyCSSPostfix = "qm-plain";
    if (realPath.contains("qm_adm")) {
      bodyCSSPostfix = bodyCSSPostfix + " qm-admin";
    }
  }

            out.write("\n\n<body class=\"qm-scrollbar qm-include ");
            out.print(bodyCSSPostfix);
            // The single page form posts to the webapp root plus "/tpf"; the two hidden fields
            // carry the verb and one parameter, and onLoadApplicativo clears both when the page
            // loads.
            out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
            out.print(webapp);
            out.print("/tpf");
            out.write("\" encoding=\"");
            out.print("UTF-8");
            out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
            out.print("TPF_VERBO");
            out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
            out.print("TPF_XPAR1");
            out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
  // Anonymous visitors get the logo class passed through lyPrefs.securedString instead of the
  // literal class name.
  if(u.userLoggedOn()) { 
            out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('");
            out.print("./qm_start2.do");
            out.write("')\" title=\"");
            out.print(dec.k("hdr_qmlogo_returntohomelink"));
            out.write("\" >\n      </div>  \n    ");
 } else { 
            out.write("\n      <div class=\"");
            out.print(lyPrefs.securedString("qm-logo", ""));
            out.write("\" onclick=\"myhref('");
            out.print("./qm_start2.do");
            out.write("')\" title=\"");
            out.print(dec.k("hdr_qmlogo_returntohomelink"));
            out.write("\" >\n      </div>\n    ");
 } 
            out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('");
            out.print("./qm_start2.do");
            out.write("')\" title=\"");
            out.print(dec.k("hdr_qmlogo_returntohomelink"));
            out.write("\">\n      <img src=\"");
            out.print(lyPrefs.getLogo());
            out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
  if(u.userLoggedOn()) { 
            out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
            // Real name and class description are passed through Str.safeHtml before they are
            // written into the header.
            out.print(Str.safeHtml(u.getRealName()));
            out.write(' ');
            out.write('|');
            out.write(' ');
            out.print(Str.safeHtml(u.getDesClasse()));
            out.write("\n          </div>\n      ");
 } 
            out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
            out.print(dec.k("hdr_links"));
            out.write("\">\n\n\n        ");
 // Stays empty unless the user is logged on, holds the TASKS key and the RSS_TASKS context value
 // is non-empty.
 String TASKS_recallRSSUrl = "";

        if(u.userLoggedOn()) {
            // The tasks link is written only for users holding the TASKS key.
            if(u.hasKey("TASKS")) {

              if (ctx.getI ("TASKS_toBeDone")>0) {
                out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
                out.print(dec.k("hdr_tasks"));
                out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else  { 
                out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
                out.print(dec.k("hdr_tasks"));
                out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 
                // Ci sono task -> calcola l'RSS...
                TASKS_recallRSSUrl = ctx.getS("RSS_TASKS");
                // The RSS link appears only when RSS_TASKS has text, and it opens in a separate
                // browser window.
                if (TASKS_recallRSSUrl.length()>0) {
                  
                  out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
                  out.print(TASKS_recallRSSUrl);
                  out.write("\" title=\"");
                  out.print(dec.k("hdr_tasks_rss"));
                  out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
                  
                } // if RSS
                
              } // if abilita task
                            // The reset, user info, licence, home and logoff links are written for
                            // every logged-on user, whether or not they have the TASKS key.
                            out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
              out.print(dec.k("hdr_resetquery"));
              out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
              out.print(dec.k("hdr_user"));
              out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
              out.print(dec.k("fp_licenceinfo"));
              out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"");
              out.print("./qm_start2.do");
              out.write("\" data-verb=\"qm_start2\" title=\"");
              out.print(dec.k("hdr_qmlogo_returntohomelink"));
              out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
              out.print(dec.k("hdr_logoff"));
              out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");

        }

            out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
  // The flip menu is built from the context, user and decoder and written as one HTML block inside
  // xMenu1.
  out.println( 
    QmFlipMenu
    .generateQmFlipMenu(ctx,u,dec)
    .drawHtml(ctx)
    );
 
            // Hover shows the button menu; leaving the hamburger starts a 300 ms timer that hides
            // the menu unless the pointer is inside the menu's box, whose top is widened by 16 px
            // to cover the gap below the button.
            out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
            out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
            out.write("\n<div class=\"qm-form-body L-column L-gap-24\">\n");
            
// Initialised with the context, decoder, user, application properties and webapp path; it is used
// later both for dispatch and for exportButtons.
QualityAssessmentDO qado = new QualityAssessmentDO();
qado.initJsp(ctx, dec, u, FA.props(application), webapp);

// Alias of dec; the rest of the page uses both names for the same decoder.
LDecoder decoder = dec;


// Prepared for ratings display so the five render calls below can fill json_sources.
QAPopupDO qapDO = new QAPopupDO();
qapDO.initForRatingsDisplay(ctx, dec, u);


            // json_sources gathers rating names, colours, ranges, boundaries and group visibility;
            // rt_colors lists four colours and hilite reads rt_boundaries and rt_visibility at the
            // same four indexes.
            out.write("\n\n  <script defer=\"defer\">\n\n    var json_sources = {\n      \"rt_rating\": ");
            out.print(qapDO.renderLimitsNames());
            out.write(",\n      \"rt_rating_colors\": ");
            out.print(qapDO.renderLimitsColors());
            out.write(",\n      \"rt_maxv\": ");
            out.print(qapDO.renderLimitsRanges());
            out.write(",\n      \"rt_boundaries\": ");
            out.print(qapDO.renderRatingsBoundaries());
            out.write(",\n      \"rt_visibility\": ");
            out.print(qapDO.renderRatingsGroupsVisibilityStatus());
            out.write(",\n      \"rt_colors\": ['red', 'darkorange', 'blue', 'green']\n    }\n\n    function onLoadApplicativo() {\n      // transazione standard\n      document.forms[0].");
            out.print("TPF_VERBO");
            out.write(".value = \"\";\n      document.forms[0].");
            out.print("TPF_XPAR1");
            // Section indexes come from the last character of an element id minus one, so
            // checkbox_rt_check3 maps to index 2 and div rt_rating_2 maps to base name rt_rating
            // at index 1; only single-digit suffixes work.
            out.write(".value = \"\";\n\n      initEventHandlers();\n      updateRatings();\n      hilite();\n    }\n\n    function initEventHandlers() {\n\n      $(\"input[id^=checkbox_rt_check]\").bind(\"click\", function hideShowItemsByLevel() {\n\n        var name = this.id;\n        var value = this.checked;\n        var sectionNum = name.substring(name.length - 1, name.length) - 1;\n\n        json_sources[\"rt_visibility\"][sectionNum] = value;\n\n        hilite();\n      });\n    }\n\n    function updateRatings() {\n\n      // Update the ratings cells\n      $.map($(\".ST_TR0 > td > div[id^=rt_]\"), function (value) {\n        var name = value.id;\n        var subName = name.substring(0, name.length - 2);\n        var sectionNum = name.substring(name.length - 1, name.length) - 1;\n        if (subName == \"rt_rating\") {\n          var label = json_sources[subName][sectionNum];\n          if (label.length == 0) {\n            label = \"- - - -\";\n          }\n          value.innerHTML = \"<font color='\" + json_sources[subName + \"_colors\"][sectionNum] + \"'>\" + label + \"</font>\";\n");
            // hilite turns each boundary pair into a range scaled by 100, with 99 added to the
            // top: the pair [5, 7] gives 500 to 799, so a cell with qmvalue 650 takes that level's
            // colour, or gray if that level's checkbox is cleared.
            out.write("        } else {\n          value.innerHTML = json_sources[subName][sectionNum];\n        }\n      });\n\n      // Update the ratings checkboxes\n      $.map($(\"input[id^=checkbox_rt_check]\"), function (value) {\n        var name = value.id;\n        var sectionNum = name.substring(name.length - 1, name.length) - 1;\n        value.checked = json_sources[\"rt_visibility\"][sectionNum];\n      });\n    }\n\n    function hilite() {\n\n      var items = $(\"td[qmvalue]\");\n      $.map(items, function (value) {\n\n        var qmVal = $(value).attr('qmvalue');\n\n        for (var i = 0; i < json_sources['rt_colors'].length; i++) {\n\n          var minVal = json_sources['rt_boundaries'][i][0] * 100;\n          var maxVal = (json_sources['rt_boundaries'][i][1] * 100) + 99;\n          var color = json_sources['rt_colors'][i];\n          var visibility = json_sources['rt_visibility'][i];\n\n          if ((qmVal >= minVal) && (qmVal <= maxVal)) {\n            if (visibility) {\n              $(value).css('color', color);\n            } else {\n              $(value).css('color', 'gray');\n");
            out.write("            }\n          }\n        }\n      });\n    }\n  </script>\n\n<h1>Report Details</h1>\n\n<div class=\"L-row L-justify-spacebetween L-align-flexstart\">\n  <div class=\"L-column L-flex-2\">\n    ");

  // Render filter
  LTable ltFilters = ctx.getLt("QAR_FilterBySpec");
  if (ltFilters.numRows() != 0) {

    // Column 0 is written through DangerouslySetHTMLDecor and column 1 through SafeHtmlDecor.
    SmartTable stRating = new SmartTable("x", ltFilters);
    stRating.setDecoder(decoder);
    stRating.withTableClass("qm-table Q-table qm-table-withborder");
    stRating.addSortableColumn("Report Details:", 0, "100", new DangerouslySetHTMLDecor(), "");
    stRating.addSortableColumn("&nbsp", 1, "200", new SafeHtmlDecor(),"");
    out.println(stRating.render());

  }

            // The three label and div pairs in this grid are written with no content.
            out.write("\n  </div>\n  \n  <div>\n    <div class=\"L-column\">\n      <div class=\"L-grid-3\">\n  \n        <label for=\"\"></label>\n        <div></div>\n  \n        <label for=\"\"></label>\n        <div></div>\n  \n        <label for=\"\"></label>\n        <div></div>\n  \n      </div>\n  \n    </div>\n  </div>\n  \n  \n</div>\n\n  <h3>");
            out.print(decoder.k("qa_reports"));
            out.write(':');
            out.write(' ');
            out.print(decoder.k("qa_summary_data"));
            out.write("</h3>\n  ");
            
 // Each summary table follows the same steps: dispatch by report name, caption, table class,
 // render, then export buttons for that same report name.
 SmartTable st1 = qado.dispatch("OverallAverageFormReport", "");
 st1.withCaption(dec.k("qa_reports_summary_overall"));
 st1.withTableClass("qm-table Q-table qm-table-striped");

            out.println(st1.render());
            out.write("\n  ");
            out.print(qado.exportButtons(decoder, "QualAssDO", "OverallAverageFormReport"));
            out.write("\n\n  ");
 // Scoring items summary; the note printed under it explains the starred values.
 st1 = qado.dispatch("ScoringItemsFormSummary", "");
            st1.withCaption(dec.k("qa_reports_summary_scoring"));
            st1.withTableClass("qm-table Q-table qm-table-striped");
                out.println(st1.render());
            out.write("\n  ");
            out.print(qado.exportButtons(decoder, "QualAssDO", "ScoringItemsFormSummary"));
            out.write("\n  <br><small>(*)");
            out.print(decoder.k("qa_reports_note"));
            out.write("</small>\n  ");
             // Non-scoring items summary, followed by the same starred note.
             st1 = qado.dispatch("NonScoringItemsFormSummary", "");
            st1.withCaption(dec.k("qa_reports_summary_nonscoring"));
            st1.withTableClass("qm-table Q-table qm-table-striped");
                out.println(st1.render());
            out.write("\n  ");
            out.print(qado.exportButtons(decoder, "QualAssDO", "NonScoringItemsFormSummary"));
            out.write("\n  <br><small>(*)");
            out.print(decoder.k("qa_reports_note"));
            out.write("</small>\n</div>\n\n");
            out.write('\n');
            out.write("\n</div>\n</main>\n\n");
            out.write('\n');
            out.write(' ');
            out.write(' ');
// Formats the current time with the decoder's dateformat_completeshort pattern; if formatting
// throws anything, the footer shows "LOCALE:" followed by the decoder's locale.
java.util.Date d = new java.util.Date();      
      String strDateNowFormatted;
      try {
        strDateNowFormatted = U.gtData(decoder.k("dateformat_completeshort"), d);
      } catch (Throwable e) {
        strDateNowFormatted =  "LOCALE:" + decoder.getLocale();
      }

            out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
  if(u.userLoggedOn()) { 
            out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
            out.print("https://www.northwind.example");
            out.write("')\" >\n          </div>  \n        ");
 } else { 
            out.write("\n          <div class=\"");
            out.print(lyPrefs.securedString("qm-footer-logo", ""));
            out.write("\" onclick=\"myhref('");
            out.print(lyPrefs.securedString("https://www.northwind.example", ""));
            out.write("')\" >\n          </div>\n        ");
 } 
            out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
            out.print(webapp);
            out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

        // Elapsed rendering time goes into an HTML comment; for example, a start at 1000 ms and an
        // end at 1250 ms prints 250ms.
        long tRenderPage2 = System.currentTimeMillis();
        out.println("<!-- Page rendering took: " + (tRenderPage2-tRenderPage) + "ms -->");

      // When the context defines USER_SESSION_ABANDON the session is invalidated here, after the
      // body has been written; the rest of the footer uses only local variables.
      if (ctx.defined("USER_SESSION_ABANDON")) {
        session.invalidate();
        out.println("<!-- Session abandon -->");
      }

            out.write("\n\n      ");
  // Anonymous visitors get the version text passed through lyPrefs.securedString.
  if(u.userLoggedOn()) { 
            out.write("\n          ");
            out.print("26.10.3 - ");
            out.write(' ');
            out.print(strDateNowFormatted );
            out.write("\n      ");
 } else { 
            out.write("\n          ");
            out.print(lyPrefs.securedString("26.10.3 -"));
            out.write(' ');
            out.print(strDateNowFormatted );
            out.write("\n      ");
 } 
            out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
            out.write("\n\n</div>\n\n</FORM>\n\n");
            out.write("\n</body>\n</html>\n");
        } catch (java.lang.Throwable t) {
            // SkipPageException ends the page quietly; any other failure flushes a response that
            // is already committed or discards the buffered output, then goes to the error page,
            // or is wrapped in a ServletException if no page context exists.
            if (!(t instanceof javax.servlet.jsp.SkipPageException)){
                out = _jspx_out;
                if (out != null && out.getBufferSize() != 0)
                    try {
                        if (response.isCommitted()) {
                            out.flush();
                        } else {
                            out.clearBuffer();
                        }
                    } catch (java.io.IOException e) {}
                if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
                else throw new ServletException(t);
            }
        } finally {
            // Runs on success and failure alike, so the page context is always released, including
            // when it was never created.
            _jspxFactory.releasePageContext(_jspx_page_context);
        }
    }
}
