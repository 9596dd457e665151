/*
 * Renders the admin list page for transcription servers as one HTML response. It first sets up the
 * session context objects, then writes the head, a header with navigation links and the flip menu,
 * and a search box. It then builds a paged, sortable table through a SmartTableTransactor keyed
 * "TABLEAISERVER", followed by either pagination buttons or a no-results box, and finally the
 * footer. State is shared through session attributes (TPF_CONTESTO, TPF_DECODER, TPF_USER,
 * TPF_ERRORI, LAYOUT_PREFS), so start.initOggettiContesto must run before they are read. Any
 * failure is routed to "/sys_errore_jsp.jsp" by the page context.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptUsers;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.ScrollDecorator;
import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTableTransactor;
import it.garlevan.tpf.presentation.html.XssFilter;
import it.garlevan.tpf.transaction.db.PagedTransactor;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet class for the page; HttpJspBase routes each request to _jspService, and the two
 * interfaces let the runtime query the page's source dependencies and imports.
 */
public final class cfg2_005ftranscription_005factive_005fservers_005flist_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by all requests; _jspService gets each PageContext from it and hands the context back
   * in its finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Filled once in the static block and returned by getDependants, so the runtime can check
   * whether any of the included header, search, no-results, pagination or footer fragments
   * changed.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package names from the page's import directives, exposed through getPackageImports for the
   * runtime's expression-language class resolution.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Single-class imports exposed through getClassImports; it is filled in the same static block as
   * the package set.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Six entries, one per included fragment; insertion order follows the order in which the
    // fragments are pulled into the page.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(6);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/20_qm_adm_searchbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/30_qm_adm_noresultsbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/10_qm_adm_pagination_buttons.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_imports_packages = new java.util.LinkedHashSet<>(18);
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
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_classes = new java.util.LinkedHashSet<>(20);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.newSmartTableDecorators.EllipsisDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.ScrollDecorator");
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
   * Volatile so the double-checked locking in the two getters below never sees a half-built object
   * from another thread.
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
   * Lazily fetches the expression factory from the application context; the second null check
   * inside the lock keeps two threads from both assigning it.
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
   * Same lazy, double-checked pattern as the expression factory, using the servlet config to
   * obtain the instance manager.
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
   * No per-instance setup or teardown is needed; these two hooks are left empty.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Handles one request in order: method filter, page context setup, session objects, head,
   * header, table body, footer; any Throwable goes to the catch block and the context is always
   * released.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for ERROR dispatches so that an error forward can render
    // regardless of the original HTTP method; OPTIONS gets only an Allow header, and anything else
    // such as PUT gets a 405.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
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
      // The arguments name the error page, require a session, use an 8192-byte buffer and turn on
      // autoflush; the buffer is what lets the catch block clear partial output before the error
      // page is shown.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // Whitespace left by the page directives; it has no effect in HTML.
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
      //  FA:start-transaction-if-needed
      it.garlevan.app.queuemetrics.FA.startTransactionIfNoUser(request, response, "qm_start", "");
      out.write('\n');

// make sure the insertion for JS is set
String theBasicBundle = AssetManager.basicBundle(session, application, request);

      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
  
  // disable page caching
  response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
  // Together with the Expires header set just above, these stop browsers and proxies from storing
  // the page, so the back button reloads current list data.
  response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
  response.setHeader("Pragma", "no-cache");
  // Start time for the "Page rendering took" comment written in the footer.
  long timeBegin = System.currentTimeMillis();
  
  // Variabili "contestuali"
  start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
  // The lc, ld and lu values are used later without null checks, so the page relies on
  // initOggettiContesto having stored all of them in the session.
  LContext lc = (LContext)session.getAttribute("TPF_CONTESTO");
  LDecoder ld = (LDecoder)session.getAttribute("TPF_DECODER");
  LUser lu = (LUser)session.getAttribute("TPF_USER");
  LErrors le = (LErrors)session.getAttribute("TPF_ERRORI");
  
  // so we know the error here when we build the menu
  String pageErrorText = "";
  // A pending error is read once and then removed from the session, so it is shown on this render
  // only; a reload of the page shows no message.
  if (le!=null) {
    pageErrorText = le.getError();
    le = null;
    session.removeAttribute("TPF_ERRORI");
  }
  
  // HTML generator used by the page
  HtmlGeneratorEx htmlGen = new HtmlGeneratorEx(lc, ld);
  
  // Layout preferences are built on the first request of a session and then reused from the
  // session attribute on later requests.
  LayoutPrefsContainer lp  = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
  if (lp==null) {
    lp = new LayoutPrefsContainer( application, request );
    session.setAttribute("LAYOUT_PREFS", lp);  
  }
    

  // Context prefix reused for the form action ("/tpf" is appended) and for the keep-alive image
  // path in the footer.
  String webApp = Web.getWebApp(request);
  
  // oltre questa altri link a sinistra:
  String linkSinistra2 = "\n</div>\n\n"; // fine link sinistra

  NoCache.getCurrentTheme(request, lc);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      // Script and style markup returned by AssetManager.basicBundle, computed near the top of the
      // method.
      out.print( theBasicBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true when the envMode system property is unset or equals "production"; for example,
      // starting with -DenvMode=dev makes it print false.
      out.print( System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");
 // Logged-on users get the title as is, while other visitors get it passed through
 // lp.securedString with "-" as the second argument.
 if (lu.userLoggedOn()) { 
      out.write("\n    <title>");
      out.print( "Vendor QueueMetrics version 26.10.3" );
      out.write("</title>\n  ");
 } else { 
      out.write("\n    <title>");
      out.print( lp.securedString("Vendor QueueMetrics version 26.10.3", "-") );
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, lc) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the integer setting WEB_DisableBackHistory and the consumed error text,
      // which is escaped by safeJSParmContent because it sits inside a double-quoted JavaScript
      // string.
      out.print( lc.getI("WEB_DisableBackHistory") );
      out.write(", \"");
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(pageErrorText) );
      // addLocationAndThemeClasses keeps the part of the URL after the last "/" and before the
      // first "."; for example, ".../x.do?a=b" gives body class "page_x", plus the current theme
      // class name.
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

// DEFINE THE RIGHT CLASSES
// new design by assigning a class to the page body
// so that css can set specific style to each page.
String bodyClass = "";
// The branches test substrings of the real file path in order, and the first match wins; an admin
// page under qm_adm that matches none of the earlier names gets "qm-plain qm-admin".
String realPath = application.getRealPath(request.getServletPath());

if (realPath.contains("synchronizer.jsp")) {
  bodyClass = "qm-synchro";
} else if (realPath.contains("reports.jsp")) {
  bodyClass = "qm-reports";
} else if (realPath.contains("homepage")) {
  bodyClass = "qm-homepage";
} else if (realPath.contains("qa.jsp")) {
  bodyClass = "qm-qa";
} else if (realPath.contains("qap.jsp")) {
  bodyClass = "qm-qap";
} else if (realPath.contains("memo.jsp")) {
  bodyClass = "qm-memo";
} else if (realPath.contains("transcription.jsp")) {
  bodyClass = "qm-transcription";  
} else {
  bodyClass = "qm-plain";  
  // Only the fallback branch adds the admin marker, so a path that matches an earlier name never
  // gets "qm-admin".
  if (realPath.contains("qm_adm")) {
    bodyClass += " qm-admin";
  }
}

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(bodyClass);
      out.write(" \" id=\"xBody\" ");
      out.print( "" );
      // A single POST form wraps the whole page; its hidden TPF_VERBO and TPF_XPAR1 fields are set
      // by onLoadApplicativo further down before any submit.
      out.write(">\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( webApp );
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // Both branches link the logo to the start page; for visitors who are not logged on, the CSS
 // class name goes through lp.securedString.
 if (lu.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref(\'");
      out.print( "./qm_start2.do" );
      out.write("\')\" title=\"");
      out.print( ld.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print( lp.securedString("qm-logo", "") );
      out.write("\" onclick=\"myhref(\'");
      out.print( "./qm_start2.do" );
      out.write("\')\" title=\"");
      out.print( ld.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref(\'");
      out.print( "./qm_start2.do" );
      out.write("\')\" title=\"");
      out.print( ld.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      out.print( lp.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // The user's real name and class description are HTML-escaped with Str.safeHtml before they are
 // written.
 if (lu.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print( Str.safeHtml(lu.getRealName()) );
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml(lu.getDesClasse()) );
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( ld.k("hdr_links") );
      out.write("\">\n\n\n        ");
 // The navigation links are emitted only for logged-on users, and the tasks link also needs the
 // TASKS key; the TASKS_toBeDone check chooses between two forms of that link.
 if (lu.userLoggedOn()) { 
 if (lu.hasKey("TASKS")) { 
                
            if (lc.getI("TASKS_toBeDone") > 0 ) {
            
      out.write("<a class=\"qm-header-link-task\" data-verb=\"");
      out.print( "qm_memo_load" );
      out.write("\" data-param=\"\" href=\"");
      out.print( "" );
      out.write("\" title=\"");
      out.print( ld.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 
            } else { 
            
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"");
      out.print( "qm_memo_load" );
      out.write("\" data-param=\"\" href=\"");
      out.print( "" );
      out.write("\" title=\"");
      out.print( ld.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 
            }
            
 // The RSS link appears only when RSS_TASKS is non-empty; its value is written as the href without
 // escaping.
 String rssTasks = lc.getS("RSS_TASKS"); 
            
            if (rssTasks.length() > 0 ) {
            
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"");
      out.print( "qm_user_restart" );
      out.write("\" data-param=\"\" href=\"");
      out.print( rssTasks );
      out.write("\" title=\"");
      out.print( ld.k("hdr_tasks_rss") );
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 
            }
            
 } 
      // Each header link carries its action verb in data-verb; the href values here are empty
      // strings.
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"");
      out.print( "" );
      out.write("\" data-verb=\"");
      out.print( "qm_user_restart" );
      out.write("\" data-param=\"\" href=\"");
      out.print( "" );
      out.write("\" title=\"");
      out.print( ld.k("hdr_resetquery") );
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"");
      out.print( "" );
      out.write("\" data-verb=\"");
      out.print( "qm_user_page" );
      out.write("\" data-param=\"\" href= \"");
      out.print( "" );
      out.write("\" title=\"");
      out.print( ld.k("hdr_user") );
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"");
      out.print( "" );
      out.write("\" data-verb=\"");
      out.print( "qm_licence" );
      out.write("\" data-param=\"\" href= \"");
      out.print( "" );
      out.write("\" title=\"");
      out.print( ld.k("fp_licenceinfo") );
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"");
      out.print( "./qm_start2.do" );
      out.write("\" data-verb=\"");
      out.print( "qm_start2" );
      out.write("\" title=\"");
      out.print( ld.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"");
      out.print( "qm_logoff" );
      out.write("\" data-param=\"\" href= \"");
      out.print( "" );
      out.write("\" title=\"");
      out.print( ld.k("hdr_logoff") );
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
 // The flip menu is built from the current context, user and the ld object, and its HTML is
 // written into the xMenu1 container.
 out.println(QmFlipMenu.generateQmFlipMenu(lc, lu, ld).drawHtml(lc)); 
      // Leaving the hamburger starts a 300 ms timer that hides the menu unless the pointer is
      // inside its box, which is extended 16 px upward; for a menu at top 100 and height 50, the
      // kept area runs from y 84 to 150.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" ");
      out.print( "" );
      out.write(">\n");
      out.write('\n');
      // On load, the verb is set to "qm_cfg2_transcription_servers" plus "_list" and the parameter
      // to "WithQuery", so a submit (for example from the search box) reruns this list with the
      // typed query.
      out.write("\n\n<script defer>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"");
      out.print( "qm_cfg2_transcription_servers" );
      out.write("_list\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"WithQuery\";\n\n  //setFocus( \"");
      // The query field name for TABLEAISERVER serves as the input id and name and as
      // setFocusPath, so it has to match the table id the transactor is built with below.
      out.print( PagedTransactor.getQueryField("TABLEAISERVER") );
      out.write("\" );\n}\n\nvar page_enableAdminSearch = true;\nvar setFocusPath = \"");
      out.print( PagedTransactor.getQueryField("TABLEAISERVER") );
      // The same prefix is used by the create and edit verbs and by the deleteSelected call, so
      // all of them act on the same entity.
      out.write("\";\nvar stVerbPrefix = \"");
      out.print( "qm_cfg2_transcription_servers" );
      out.write("\";\n\n</script>\n\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h2>");
      out.print( ld.k("edit_transcription_servers_title") );
      out.write("</h2>\n    <div class=\"qm-editor-search\">\n      ");
      out.write("\n      ");
      out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
      out.print( PagedTransactor.getQueryField("TABLEAISERVER") );
      out.write("\" name=\"");
      out.print( PagedTransactor.getQueryField("TABLEAISERVER") );
      out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
      // The previous query is read back from lc under the same field name and HTML-encoded, which
      // keeps the search text in the box after the page reloads.
      out.print( XssFilter.encodeToHtml(lc.getS(PagedTransactor.getQueryField("TABLEAISERVER"))) );
      out.write("\" placeholder=\"");
      out.print( ld.k("tsk_lists_search") );
      out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
      out.write("\n      ");
      out.write("\n      <div class=\"qm-editor-button\">\n        <div> ");
      // The create button submits verb "qm_cfg2_transcription_servers_edit" with parameter "N";
      // delete runs the client-side deleteSelected script with the entity prefix.
      out.print( htmlGen.button(ld.k("editor_create_new"), true, "", "qm_cfg2_transcription_servers_edit", "N", "Q-button-primary") );
      out.write(" </div>\n        <div> ");
      out.print( htmlGen.buttonScript(ld.k("editor_delete_selected"), true, "", "deleteSelected('qm_cfg2_transcription_servers')", "Q-button-secondary") );
      out.write(" </div>\n      </div>\n    </div>\n\n    ");
 
      // transactor
      SmartTableTransactor stActiveServers = new SmartTableTransactor(lc, "TABLEAISERVER", "qm_cfg2_transcription_servers_list", ptUsers.SORTINGS);
      // The first column holds selection checkboxes, and its header checkbox calls selectAll; the
      // row checkboxes come from SelectDecor.
      stActiveServers.addColumn("<input type='checkbox' onclick='selectAll(this);'></input>", 0, "30px", new SelectDecor());
      // The data columns bind the fields sname, driver, mchannels, priority and tags; the name
      // column uses ScrollDecorator and the others escape their values with SafeHtmlDecor.
      stActiveServers.addColumn(ld.k("edit_record_transcription_server_name"), 1, "200px", "sname", new ScrollDecorator());
      stActiveServers.addColumn(ld.k("edit_record_transcription_server_driver"), 2, "150px", "driver", new SafeHtmlDecor());
      stActiveServers.addColumn(ld.k("edit_record_transcription_server_max_channels"), 3, "50px", "mchannels", new SafeHtmlDecor());
      stActiveServers.addColumn(ld.k("edit_record_transcription_server_priority"), 4, "50px", "priority", new SafeHtmlDecor());
      stActiveServers.addColumn(ld.k("edit_record_transcription_server_tags"), 5, "150px", "tags", new SafeHtmlDecor());
      // The trailing narrow column adds each row's edit button, which targets the same entity
      // prefix.
      stActiveServers.addColumn("&nbsp;", 0, "20px", new PtButtonModificaDecor(htmlGen, "qm_cfg2_transcription_servers"));
      out.write("\n    ");

        // The table and its total count render only when the current page has rows.
        if (stActiveServers.numRows() > 0 ) {
          stActiveServers.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");    
            
        out.println("<div>Total Rows: " + stActiveServers.getNRigheTotaliQuery() + "</div>");
          out.println( stActiveServers.render() );
        
        } 
        
        // A query total of zero shows the no-results box, and any other total shows pagination; a
        // page with no rows but a positive total therefore shows only the two paging buttons.
        if (stActiveServers.getNRigheTotaliQuery() == 0) {
          
      out.write("\n        ");
      out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
      out.print( ld.k("editor_no_items_found") );
      out.write("\n  </div>\n</div>\n");
      out.write("\n    ");
  } else {
      out.write("\n        ");
      out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
 // The previous button is enabled by hasPreviousPage and submits the list verb with "P"; the next
 // button below does the same with hasNextPage and "N".
 out.println("<div>" + GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", stActiveServers.hasPreviousPage(), "qm_cfg2_transcription_servers_list", "P") + "</div>"); 
      out.write("\n  ");
 out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", stActiveServers.hasNextPage(), "qm_cfg2_transcription_servers_list", "N")); 
      out.write("\n</div>\n");
      out.write("\n    ");
}

      out.write("\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write("\n  ");

// FOOTER
String humanDate = ""; 
// If formatting with the locale's date pattern throws anything, the footer shows "LOCALE:"
// followed by the decoder's locale instead of a date.
try {
  humanDate = U.gtData(ld.k("dateformat_completeshort"), new Date());
} catch (Throwable T) {
  humanDate = "LOCALE:" + ld.getLocale();
}

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // Same logged-on versus visitor split as the header: for visitors, the footer logo class and its
 // link target go through lp.securedString.
 if (lu.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref(\'");
      out.print( "https://www.vendor.example" );
      out.write("\')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print( lp.securedString("qm-footer-logo", "") );
      out.write("\" onclick=\"myhref(\'");
      out.print( lp.securedString("https://www.vendor.example", "") );
      out.write("\')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      // One-pixel image with id syskeepalive, placed inside the footer's last-updated area.
      out.print( webApp );
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
  // Elapsed time since timeBegin goes into an HTML comment; for example, a start at 1000 ms and a
  // write at 1045 ms gives "45ms".
  out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - timeBegin) + "ms -->");
          // When USER_SESSION_ABANDON is defined, the session is invalidated only here, after
          // every session read on the page has already happened.
          if (lc.defined("USER_SESSION_ABANDON")) {
            session.invalidate();
            out.println("<!-- Session abandon -->");
          }
      out.write("\n\n      ");
 // The version label is printed as is for logged-on users and through lp.securedString for others,
 // followed by the formatted date.
 if (lu.userLoggedOn()) { 
      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print( humanDate );
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print( lp.securedString("26.10.3 -") );
      out.write(' ');
      out.print( humanDate );
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page quietly; for any other error, partial output is flushed if
      // the response is already committed and otherwise cleared, so the error page starts from an
      // empty buffer.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0) {
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
      }
      // Forwards to the error page configured in getPageContext; if no page context was created,
      // the error is wrapped in a ServletException instead.
      if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      else throw new ServletException(t);
    }
    } finally {
      // Runs on success and on failure alike, handing the page context back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
