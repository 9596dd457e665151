/*
 * Renders the administration page that lists clients as one HTML document. It reads the
 * per-session context, decoder, user, error and layout objects, then writes the header, navigation
 * and menu. It then writes a search box, create and delete buttons, a paged table of clients with
 * pagination controls, and a footer. All of this sits inside a single form that posts to the
 * "/tpf" endpoint under the web app path. A script sets that form's hidden TPF_VERBO and TPF_XPAR1
 * fields so the next submit reloads this list. The search field name, the stored query text and
 * the table all share the "TABCLIENTS" key, so they stay consistent across requests. Any failure
 * while rendering is passed to "/sys_errore_jsp.jsp".
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptClients;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTableTransactor;
import it.garlevan.tpf.presentation.html.XssFilter;
import it.garlevan.tpf.transaction.db.PagedTransactor;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

/**
 * Servlet behind the page: the container calls _jspService once per request, and reads the static
 * dependency and import tables below through the three getters.
 */
public final class cfg2_005fclients_005flist_jsp
        extends HttpJspBase
        implements JspSourceDependent, JspSourceImports {
/*
	GENERATED METHODS
*/

    private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

    /**
     * Keyed by the path of each included fragment; getDependants returns it as is so the runtime
     * knows which files this page depends on. The LinkedHashMap keeps the listed order.
     */
    private static Map<String, Long> _jspx_dependants;

    static {
        _jspx_dependants = new LinkedHashMap<String, Long>(7);
        _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/admin-pages/20_qm_adm_searchbox.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/admin-pages/11_qm_adm_garlevan_pagination.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/admin-pages/30_qm_adm_noresultsbox.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/admin-pages/10_qm_adm_pagination_buttons.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
    }


    /**
     * Package names reported through getPackageImports; together with the class set below they
     * form the import list the page declares.
     */
    private static final Set<String> _jspx_imports_packages;

    /**
     * Fully qualified class names reported through getClassImports; filled in the same static
     * block as the package set.
     */
    private static final Set<String> _jspx_imports_classes;

    static {
        _jspx_imports_packages = new LinkedHashSet<String>(19);
        _jspx_imports_packages.add("javax.servlet");
        _jspx_imports_packages.add("javax.servlet.http");
        _jspx_imports_packages.add("javax.servlet.jsp");
        _jspx_imports_packages.add("it.garlevan.tpf");
        _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
        _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
        _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
        _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
        _jspx_imports_packages.add("it.garlevan.tpf.transaction.db");
        _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
        _jspx_imports_packages.add("it.garlevan.app.queuemetrics.smartTableDecorators.realtime");
        _jspx_imports_packages.add("java.util");
        _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
        _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
        _jspx_imports_classes = new LinkedHashSet<String>(19);
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.caricamento.DataExporters.DataExporterFactory");
        _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.AssetManager");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.autenticazione.start");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.IconLib");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmFlipMenu");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmHtmlGenerator");
        _jspx_imports_classes.add("org.slf4j.Logger");
        _jspx_imports_classes.add("org.slf4j.LoggerFactory");
        _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.KnownUrls");
        _jspx_imports_classes.add("it.garlevan.tpf.transaction.db.PagedTransactor");
    }

    /**
     * Both fields are created lazily by the getters below; volatile makes a thread that skips the
     * lock see a fully built object rather than a partly set reference.
     */
    private volatile javax.el.ExpressionFactory _el_expressionfactory;
    private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

    public java.util.Map<java.lang.String,java.lang.Long> getDependants() {
        return _jspx_dependants;
    }

    public java.util.Set<java.lang.String> getPackageImports() {
        return _jspx_imports_packages;
    }

    public java.util.Set<java.lang.String> getClassImports() {
        return _jspx_imports_classes;
    }

    /**
     * Double-checked locking: the outer null test avoids locking once the factory exists, and the
     * inner test stops two threads that both passed the outer test from creating it twice.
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
     * Same lazy, locked creation as the expression factory, here for the instance manager taken
     * from the servlet config.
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
     * No per-instance setup; every request builds its own objects inside _jspService.
     */
    public void _jspInit() {
    }

    /**
     * Nothing to release, since no fields are filled in _jspInit.
     */
    public void _jspDestroy() {
    }

    /**
     * Writes the whole page in one pass. The method check runs first, then the page context and
     * writer are set up, then the session objects are read, the markup is written, and the page
     * context is released in finally.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws java.io.IOException, ServletException {

        // Error dispatches skip the method filter so an error forwarded here from any HTTP method
        // can still render.
        if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
            final java.lang.String _jspx_method = request.getMethod();
            // OPTIONS gets only the Allow header and an empty body; no page is rendered.
            if ("OPTIONS".equals(_jspx_method)) {
                response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
                return;
            }
            // Any other method, for example PUT or DELETE, gets a 405 with the same Allow header.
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
        // Declared outside the try so the catch and finally blocks can reach them; it stays null
        // if getPageContext throws.
        javax.servlet.jsp.PageContext _jspx_page_context = null;


        try {
            // Set before the page context is created so the writer it hands out encodes UTF-8.
            response.setContentType("text/html;charset=UTF-8");
            // Requests a session, an 8192-byte buffer with autoflush, and "/sys_errore_jsp.jsp" as
            // error page. Output stays in the buffer until it fills, which lets the catch block
            // discard it.
            pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
            _jspx_page_context = pageContext;
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
// generic
    FA.startTransactionIfNoUser(request, response, "qm_start", "");
// end-generic
// generic
  out.write('\n');
// end-generic
// specific
String basicBundle = AssetManager.basicBundle(session, application, request);
out.write('\n');
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

// page-specific
  response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
  response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
  response.setHeader("Pragma","no-cache");
  // Start time for the rendering time printed as an HTML comment in the footer.
  long pageBegin = System.currentTimeMillis();
// end-specific
// generic
  start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
  // Read only after initOggettiContesto has run with the session, so these see whatever that call
  // left there. A different type stored under these names makes the cast throw.
  LContext cntLCtx = (LContext) session.getAttribute("TPF_CONTESTO");
  LDecoder cntLDec = (LDecoder) session.getAttribute("TPF_DECODER");
  LUser cntLU = (LUser) session.getAttribute("TPF_USER");
  LErrors cntLE = (LErrors) session.getAttribute("TPF_ERRORI");
  // Stays empty when there is no pending error, so doOnLoad then receives an empty string.
  String lerrore = "";
  // The pending error is consumed: read once, then removed from the session, so it shows on this
  // render only and not on the next page.
  if (cntLE != null) {
    lerrore = cntLE.getError();
    cntLE = null;
    session.removeAttribute("TPF_ERRORI");
  }
// end-generic
// page-specific
  HtmlGeneratorEx htmlGen = new HtmlGeneratorEx ( cntLCtx, cntLDec );

  // Cached per session: built from the application and request on the first page view, then stored
  // and reused by later pages.
  LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
      
  if (layoutPrefs == null) {
    layoutPrefs = new LayoutPrefsContainer(application, request);
    session.setAttribute("LAYOUT_PREFS", layoutPrefs);
  }

  // Web app prefix, used below for the form action and the spacer image path.
  String contextPath = Web.getWebApp(request);

  NoCache.getCurrentTheme(request, cntLCtx);
      

// end-specific
// specific
  out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
  out.print(basicBundle);
  out.write("\n\n  <script>\n      window.isProduction = ");
  // Prints true when the system property envMode is absent or equals "production"; starting with
  // -DenvMode=dev prints false.
  out.print(System.getProperty("envMode", "production").equals("production"));
  out.write("\n  </script>\n\n  ");
  out.print(AssetManager.hotReload(session, application, request));
  out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
  out.print( "UTF-8" );
  out.write("\" />\n  ");
  // A logged-on user gets the plain title. Otherwise the same text goes through
  // layoutPrefs.securedString with "-" as second argument, so the anonymous title depends on the
  // layout preferences.
  if (cntLU.userLoggedOn()) {
  
  out.write("\n    <title>");
  out.print( "Acme QueueMetrics version 26.10.3" );
  out.write("</title>\n  ");
  } else {
  
  out.write("\n    <title>");
  out.print( layoutPrefs.securedString( "Acme QueueMetrics version 26.10.3", "-") );
  out.write("</title>\n  ");
  }
  
  out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
  out.print( NoCache.favicon( request, cntLCtx ) );
  out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
  // First doOnLoad argument is the integer setting WEB_DisableBackHistory; the second is the
  // pending error text.
  out.print( cntLCtx.getI("WEB_DisableBackHistory") );
  out.write(',');
  out.write(' ');
  out.write('"');
  // The error text is inside a double-quoted JavaScript string, so it is passed through
  // safeJSParmContent before printing.
  out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(lerrore) );
  // addLocationAndThemeClasses tags the body with the page name and the theme. For
  // ".../cfg2_clients_list.jsp?x", getPageName takes the text after the last slash and keeps what
  // precedes the first dot, adding "page_cfg2_clients_list".
  out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 
  String bodyClasses = "";
  // Body class is chosen by the first substring of the real file path that matches, tested in the
  // order below.
  String absPath = application.getRealPath( request.getServletPath() );

  if (absPath.contains("synchronizer.jsp")) {
    bodyClasses = "qm-synchro";
  } else if (absPath.contains("reports.jsp")) {
    bodyClasses = "qm-reports";
  } else if (absPath.contains("homepage")) {
    bodyClasses = "qm-homepage";
  } else if (absPath.contains("qa.jsp")) {
    bodyClasses = "qm-qa";
  } else if (absPath.contains("qap.jsp")) {
    bodyClasses = "qm-qap";
  } else if (absPath.contains("memo.jsp")) {
    bodyClasses = "qm-memo";
  } else if (absPath.contains("transcription.jsp")) {
    bodyClasses = "qm-transcription";
  } else {
    // Fallback for every other page; a path containing "qm_adm" yields "qm-plain qm-admin".
    bodyClasses = "qm-plain";

    if (absPath.contains("qm_adm")) {
      bodyClasses += " qm-admin";
    }
  }
      
// The id xBody is the element the onload script looks up to add its classes.
out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print( bodyClasses );
out.write(" \" id=\"xBody\" >\n");
out.write("<header>\n");
// specific
  out.write("  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
  out.print( contextPath );
  out.print( "/tpf" );
  out.write("\" encoding=\"");
  out.print( "UTF-8" );
  out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
  out.print( "TPF_VERBO" );
  out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
  out.print( "TPF_XPAR1" );
  out.write("\" value=\"\">\n  <div id=\"xPanel\">\n");

  // specific
  out.write("\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
  // As with the title, the logo class goes through securedString only when nobody is logged on.
  if (cntLU.userLoggedOn()) {
  
  out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
  out.print( cntLDec.k( "hdr_qmlogo_returntohomelink" ) );
  out.write("\" >\n      </div>  \n    ");
  } else {
  
  out.write("\n      <div class=\"");
  out.print( layoutPrefs.securedString( "qm-logo", "") );
  out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
  out.print( cntLDec.k( "hdr_qmlogo_returntohomelink" ) );
  out.write("\" >\n      </div>\n    ");
  }
  
  out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
  out.print( cntLDec.k( "hdr_qmlogo_returntohomelink" ) );
  out.write("\">\n      <img src=\"");
  out.print( layoutPrefs.getLogo() );
  out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
  if (cntLU.userLoggedOn()) {
  
  out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
  // Real name and class description are user data placed in HTML, so both are passed through
  // Str.safeHtml.
  out.print( Str.safeHtml(cntLU.getRealName()) );
  out.write(' ');
  out.write('|');
  out.write(' ');
  out.print( Str.safeHtml(cntLU.getDesClasse()) );
  out.write("\n          </div>\n      ");
  }
  
  out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
  out.print( cntLDec.k( "hdr_links" ) );
  out.write("\">\n\n\n        ");

          // Header icon links appear only for a logged-on user; each carries data-verb and
          // data-param attributes for the client script, and the task link also requires the TASKS
          // key.
          if (cntLU.userLoggedOn()) {
            if (cntLU.hasKey("TASKS")) {
              if (cntLCtx.getI("TASKS_toBeDone") > 0) {
                out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
                out.print( cntLDec.k( "hdr_tasks" ) );
                out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
              } else {
                out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
                out.print( cntLDec.k( "hdr_tasks" ) );
                out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
              }
              
              // The RSS link is written only when the context value RSS_TASKS is non-empty; it
              // becomes the href and opens in a new window.
              String myRssTasksUrl = cntLCtx.getS("RSS_TASKS");
              if (myRssTasksUrl.length() > 0) {
        out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
        out.print( myRssTasksUrl );
        out.write("\" title=\"");
        out.print( cntLDec.k("hdr_tasks_rss") );
        out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
              }
            }
        out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
        out.print( cntLDec.k("hdr_resetquery") );
        out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
        out.print( cntLDec.k("hdr_user") );
        out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
        out.print( cntLDec.k("fp_licenceinfo") );
        out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
        out.print( cntLDec.k("hdr_qmlogo_returntohomelink") );
        out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
        out.print( cntLDec.k("hdr_logoff") );
        out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
  }
        
out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");

    // Menu is built from the context, user and decoder, then drawn with the context; println adds
    // a trailing newline.
    out.println(QmFlipMenu.generateQmFlipMenu(cntLCtx, cntLU, cntLDec).drawHtml(cntLCtx));
  
// On leaving the hamburger, a 300 ms timer hides the menu unless the pointer lies in its box, with
// the top extended 16 px upward. For left 100, top 50, width 200, height 150, the box is x 100–300
// and y 34–200, so a pointer at (150, 40) keeps it open.
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
// Entering the menu cancels the pending hide, leaving it hides at once, and clicks inside stop
// propagating so they don't reach handlers higher up.
out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n ");
 // specific 
 
  out.write("\n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");

out.write('\n');
out.write('\n');

// specific
  out.write("\n<script>\n    function onLoadApplicativo() {\n        // transazione standard\n        document.forms[0].");
  out.print("TPF_VERBO");
  out.write(".value = \"");
  out.print( "qm_cfg2_clients" );
  out.write("_list\";\n        document.forms[0].");
  out.print("TPF_XPAR1");
  out.write(".value = \"WithQuery\";\n        //setFocus(\"");
  // The query field name for "TABCLIENTS" is used for setFocusPath, the input id and name, and the
  // stored search value. All must use the same table key as the SmartTableTransactor below.
  out.print( PagedTransactor.getQueryField("TABCLIENTS") );
  out.write("\");\n    }\n\n    var page_enableAdminSearch = true;\n    var setFocusPath = \"");
  out.print( PagedTransactor.getQueryField("TABCLIENTS") );
  // Verb prefix handed to the client script, matching the prefix of the list, edit and delete
  // verbs on this page.
  out.write("\";\n    var stVerbPrefix = \"");
  out.print( "qm_cfg2_clients" );
  out.write("\";\n</script>\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h2>");
  out.print( cntLDec.k("edit_clients_header") );
  out.write("</h2>\n\n    <div class=\"qm-editor-search\">\n      ");
  out.write("\n      ");
  out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
  out.print( PagedTransactor.getQueryField("TABCLIENTS") );
  out.write("\" name=\"");
  out.print( PagedTransactor.getQueryField("TABCLIENTS") );
  out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
  // The last search text is read back from the context under the same field name and HTML-encoded
  // because it sits inside an attribute value.
  out.print( XssFilter.encodeToHtml(cntLCtx.getS(PagedTransactor.getQueryField("TABCLIENTS"))) );
  out.write("\" placeholder=\"");
  out.print( cntLDec.k("tsk_lists_search") );
  out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
  out.write("\n\n      <div class=\"qm-editor-button\">");
  // Create button submits the verb qm_cfg2_clients_edit with parameter "N".
  out.print( htmlGen.button(cntLDec.k( "editor_create_new" ), true, "", "qm_cfg2_clients_edit", "N", "Q-button-primary") );
  out.write("</div>\n      <div>");
  // Delete button runs the client function deleteSelected('qm_cfg2_clients') rather than posting a
  // verb directly.
  out.print( htmlGen.buttonScript(cntLDec.k( "editor_delete_selected" ), true, "", "deleteSelected('qm_cfg2_clients')", "Q-button-secondary") );
  out.write("</div>\n    </div>\n  \n    ");
  out.write("\n    ");

    // grid con controlli del trasduttore pagina
   SmartTableTransactor smt = new SmartTableTransactor(cntLCtx, "TABCLIENTS", "qm_cfg2_clients_list", ptClients.SORTINGS );
  
  // Header checkbox calls selectAll(this); each row's cell is drawn by SelectDecor.
  smt.addColumn("<input type='checkbox' onclick='selectAll(this);'></input>", 0 ,"25px", 
    new  SelectDecor() );
  // Client text fields use SafeHtmlDecor, so each column is tied to a record field by name: xref,
  // name, contact, email, status and key.
  smt.addColumn(cntLDec.k("edit_clients_xref"), 7 ,"", "xref", new SafeHtmlDecor()); 
  smt.addColumn(cntLDec.k("edit_clients_name"), 1 ,"", "name", new SafeHtmlDecor());
	smt.addColumn(cntLDec.k("edit_clients_contact"), 2 ,"", "contact", new SafeHtmlDecor());
  smt.addColumn(cntLDec.k("edit_clients_email"), 3 ,"", "email", new SafeHtmlDecor()); 
  smt.addColumn(cntLDec.k("edit_clients_status"), 6 ,"", "status", new SafeHtmlDecor()); 
  smt.addColumn(cntLDec.k("edit_clients_key"), 4 ,"", "key", new SafeHtmlDecor());
  
  // Last column holds the per-row edit button, built with htmlGen and the "qm_cfg2_clients" verb
  // prefix.
  smt.addColumn("&nbsp;", 0 ,"20px", 
    new  PtButtonModificaDecor( htmlGen, "qm_cfg2_clients" ) );

  // Count and top pagination show only when the query found rows. The previous and next buttons
  // post the list verb with "P" or "N", enabled by hasPreviousPage and hasNextPage, followed by
  // "page X of Y".
  if (smt.getNRigheTotaliQuery() > 0) {
  
  out.write("\n        ");
  out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
  out.print( cntLDec.k("editor_items_found") );
  out.write(' ');
  out.print( smt.getNRigheTotaliQuery() );
  out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
  out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", smt.hasPreviousPage(), "qm_cfg2_clients_list", "P") );
  out.write("\n    ");
  out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", smt.hasNextPage(), "qm_cfg2_clients_list", "N") );
  out.write("\n    |\n    <div>");
  out.print( cntLDec.k("editor_n_page") );
  out.write(' ');
  out.print( smt.getPaginaCorrenteQuery() );
  out.write(' ');
  out.print( cntLDec.k("editor_page_of") );
  out.write(' ');
  out.print( smt.getNPagineTotaliQuery() );
  out.write("</div>\n  </div>\n</div>\n");
  out.write("\n        ");
  }


  // disegna solo se ci sono valori

  
  if (smt.numRows() > 0) {
    // The CSS classes are set before render so the rendered table carries them.
    smt.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");
    out.println(smt.render());
  }
  
  // The table is drawn on numRows, while the no-results box and bottom pagination depend on the
  // total query count. With 0 total rows, only the warning box appears.
  if (smt.getNRigheTotaliQuery() == 0) {
  out.write("\n        ");
  out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
  out.print( cntLDec.k("editor_no_items_found") );
  out.write("\n  </div>\n</div>\n");
  out.write("\n        ");
  } else { 
  
  out.write("\n        ");
  out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
  // Bottom pagination repeats the top buttons; the previous button alone is wrapped in a div.
  out.println( "<div>" + GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", smt.hasPreviousPage(), "qm_cfg2_clients_list", "P") + "</div>" );
  out.write('\n');
  out.write(' ');
  out.write(' ');
  out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", smt.hasNextPage(), "qm_cfg2_clients_list", "N") );
  out.write("\n</div>\n");
  out.write("\n        ");
  }
  
  out.write("\n    </div>\n  </div>\n</div>\n\n");
  out.write('\n');
  out.write("\n</div>\n</main>\n\n");
  out.write('\n');
 // la parte inferiore (footer)
  out.write("  ");

  // Footer timestamp uses a date pattern from the decoder. Any Throwable, such as a bad pattern,
  // falls back to "LOCALE:" plus the locale so the footer still renders.
  String _now = "";
  try {
     _now = U.gtData(cntLDec.k("dateformat_completeshort"), new Date());
  } catch (Throwable tr) {
       _now = "LOCALE:" + cntLDec.getLocale();
  }


out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
  // Same split as the header logo: anonymous users get the class and link through securedString.
  if (cntLU.userLoggedOn()) {
  
  out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
  out.print("https://www.vendor.example");
  out.write("')\" >\n          </div>  \n        ");
  } else {
  
  out.write("\n          <div class=\"");
  out.print( layoutPrefs.securedString( "qm-footer-logo", "") );
  out.write("\" onclick=\"myhref('");
  out.print( layoutPrefs.securedString( "https://www.vendor.example", "") );
  out.write("')\" >\n          </div>\n        ");
  }
  
  out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
  out.print(contextPath);
  // A 1×1 image with id syskeepalive, loaded from the web app path.
  out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
  // Elapsed milliseconds since pageBegin, written as an HTML comment.
  out.println ("<!-- Page rendering took: " + (System.currentTimeMillis() - pageBegin) + "ms -->");
            
  // When the context defines USER_SESSION_ABANDON, the session is invalidated near the end of the
  // render. The code below uses only objects already held in locals, not session lookups.
  if (cntLCtx.defined("USER_SESSION_ABANDON")) {
    // killo la sessione
    session.invalidate();
    out.println ("<!-- Session abandon -->");
  }

  
  out.write("\n\n      ");
  // Logged-on users see the version text as is; others see it through securedString, followed by
  // the timestamp in both cases.
  if (cntLU.userLoggedOn()) {
  
  out.write("\n          ");
  out.print( "26.10.3 - " );
  out.write(' ');
  out.print( _now );
  out.write("\n      ");
  } else {
  
  out.write("\n          ");
  out.print( layoutPrefs.securedString( "26.10.3 -" ) );
  out.write(' ');
  out.print( _now );
  out.write("\n      ");
  }
  
  out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
out.write('\n');
    } catch (Throwable t) {
      // SkipPageException means the page stopped on purpose, so nothing else happens. For other
      // errors, a committed response is flushed, since its bytes can no longer be withdrawn;
      // otherwise the buffer is cleared so the error page starts clean.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // Forwards to the error page named in getPageContext; with no page context yet, the error
        // is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including errors and early skips, so the page context obtained for
      // this request is always handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

}
