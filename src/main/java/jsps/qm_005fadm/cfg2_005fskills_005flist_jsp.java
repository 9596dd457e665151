/*
 * Renders the skills admin list page: it prepares the per-session context, decoder and user
 * objects, then writes the page header, a search box, create/delete buttons, a paged table of
 * skills, pagination or a no-results box, and a footer. `start.initOggettiContesto` must run
 * before the session attributes `TPF_CONTESTO`, `TPF_DECODER` and `TPF_USER` are cast and used,
 * since every later section reads labels from the decoder and state from the context. The single
 * form posts to the web-app root plus `/tpf`, and page scripts fill its hidden verb fields with
 * the list verb. Errors stored in the session are shown once and then removed.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptSkills;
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
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;
import it.garlevan.tpf.transaction.db.PagedTransactor;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet whose only request entry is `_jspService`; the two interfaces let the container ask it
 * for its dependency map and its import sets.
 */
public final class cfg2_005fskills_005flist_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by all requests: it hands out and takes back each request's `PageContext` and supplies
   * the application context used for the expression factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps resource paths to long values; the container reads this map through `getDependants` to
   * track the page's included resources.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // `LinkedHashMap` keeps insertion order, and the capacity of 7 matches the seven entries put
    // below.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(7);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/20_qm_adm_searchbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/11_qm_adm_garlevan_pagination.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/30_qm_adm_noresultsbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/10_qm_adm_pagination_buttons.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Both import sets are filled once in the static block and handed out unchanged by
   * `getPackageImports` and `getClassImports`.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(18);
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
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(20);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.st.DataColumn");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.st.Cell");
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
   * Both fields are `volatile` so the double-checked lazy initialisation below publishes a fully
   * built object to other threads.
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

  public javax.el.ExpressionFactory _jsp_getExpressionFactory() {
    // The unsynchronised test skips locking once the factory exists; the second test inside the
    // lock stops two threads from each creating one.
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  public org.apache.tomcat.InstanceManager _jsp_getInstanceManager() {
    // Same double-checked pattern as the expression factory, built from this servlet's config on
    // first use.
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
   * Empty lifecycle hooks: the page keeps no per-instance resources to set up or tear down.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Writes the whole page into the buffered `JspWriter` in document order; any `Throwable` is
   * routed to the configured error page, and the page context is released in every case.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // Method filtering is skipped for error dispatches, so the page can still render when reached
    // as an error target from any request method.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // `OPTIONS` gets only an `Allow` header and no body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than `GET`, `POST` or `HEAD` gets a 405 with the same `Allow` list.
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
      // Set before the page context is created, so the writer obtained from it encodes in UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments are: error page `/sys_errore_jsp.jsp`, a session is required, an 8192-byte
      // buffer, and autoflush on; `handlePageException` in the catch block forwards to that error
      // page.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 // Runs before any session object is read, so whatever it sets up is in place for the lookups that
 // follow.
 FA.startTransactionIfNoUser(request, response, "qm_start", ""); 
out.write('\n');
 // Computed here but printed only inside `<head>`, ahead of every other head element.
 String basicBundle = AssetManager.basicBundle(session, application, request); 
out.write('\n');
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

// Start time, subtracted in the footer to report how long rendering took.
final long stamp = System.currentTimeMillis();

final String encoding = "UTF-8";

// These three headers together tell browsers and proxies not to reuse a stored copy, so the list
// is fetched again each time it is shown.
response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader("Pragma", "no-cache");

// Must precede the casts below, which read the context, decoder and user objects this call is
// given the session and the `Accept-Language` value to prepare.
start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

LContext contesto = (LContext)session.getAttribute("TPF_CONTESTO");
LDecoder decoder = (LDecoder)session.getAttribute("TPF_DECODER");
LUser user = (LUser)session.getAttribute("TPF_USER");

// The stored error is consumed: its text is copied into `errdes` and the attribute is removed, so
// the message reaches `doOnLoad` on this render only.
LErrors errore = (LErrors)session.getAttribute("TPF_ERRORI");
String errdes = "";
if (errore!=null)
{
    errdes = errore.getError();
    errore = null;
    session.removeAttribute("TPF_ERRORI");
}

// One generator is shared by the create and delete buttons and by the edit-column decorator of the
// table.
HtmlGeneratorEx htmlg = new HtmlGeneratorEx(contesto, decoder);

QmFlipMenu flipMenu = null;
// Layout preferences are built on the first request of a session and then reused from the session
// attribute on later ones.
LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
if (layoutPrefs == null) {
  layoutPrefs = new LayoutPrefsContainer(application, request);
  session.setAttribute("LAYOUT_PREFS", layoutPrefs);
}

// Web-app root, used for the form action and the spacer image path.
String rootUrl = Web.getWebApp(request);

NoCache.getCurrentTheme(request, contesto);

// Stays empty unless the task block below fills it from `RSS_TASKS`.
String rssTasks = "" ;

out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
out.print( basicBundle );
out.write("\n\n  <script>\n      window.isProduction = ");
// Prints `true` when the system property `envMode` is missing or equals `production`; for example,
// `-DenvMode=dev` yields `window.isProduction = false`.
out.print( System.getProperty("envMode", "production").equals("production"));
out.write("\n  </script>\n\n  ");
out.print( AssetManager.hotReload(session, application, request) );
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( encoding );
out.write("\" />\n  ");
 // A logged-on user gets the plain title; otherwise the same text goes through
 // `layoutPrefs.securedString` with `-` as its second argument.
 if (user.userLoggedOn()) { 
out.write("\n    <title>");
out.print( "Acme QueueMetrics version 26.10.3" );
out.write("</title>\n  ");
 } else { 
out.write("\n    <title>");
out.print( layoutPrefs.securedString("Acme QueueMetrics version 26.10.3", "-") );
out.write("</title>\n  ");
 } 
out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print( NoCache.favicon(request, contesto) );
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
// `doOnLoad` receives an integer from the context and the one-time error text, escaped by
// `safeJSParmContent` so it fits inside the double-quoted JS string.
out.print( contesto.getI("WEB_DisableBackHistory") );
out.write(',');
out.write(' ');
out.write('"');
out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errdes) );
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

// The first `contains` match wins, so order matters. For example, a real path under a `qm_adm`
// directory that names none of the listed pages ends as `qm-plain qm-admin`.
String className = "";
String rPath = application.getRealPath(request.getServletPath());
if (rPath.contains("synchronizer.jsp")) className = "qm-synchro";
else if (rPath.contains("reports.jsp")) className = "qm-reports";
else if (rPath.contains("homepage")) className = "qm-homepage";
else if (rPath.contains("qa.jsp")) className = "qm-qa";
else if (rPath.contains("qap.jsp")) className = "qm-qap";
else if (rPath.contains("memo.jsp")) className = "qm-memo";
else if (rPath.contains("transcription.jsp")) className = "qm-transcription";
else {
  className = "qm-plain";
  if (rPath.contains("qm_adm"))
    className += " qm-admin";
}

out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print( className );
// Posts to the root plus `/tpf`; the hidden `TPF_VERBO` and `TPF_XPAR1` fields start empty and are
// set by `onLoadApplicativo` through `document.forms[0]`, so this form must stay first on the
// page.
out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
out.print( rootUrl );
out.print( "/tpf" );
out.write("\" encoding=\"");
out.print( encoding );
out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print( "TPF_VERBO" );
out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print( "TPF_XPAR1" );
out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // Logo markup follows the same rule as the title: a fixed class when logged on, a `securedString`
 // result otherwise.
 if (user.userLoggedOn()) { 
out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink") );
out.write("\" >\n      </div>  \n    ");
 } else { 
out.write("\n      <div class=\"");
out.print( layoutPrefs.securedString("qm-logo", "") );
out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink") );
out.write("\" >\n      </div>\n    ");
 } 
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink") );
out.write("\">\n      <img src=\"");
out.print( layoutPrefs.getLogo() );
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // Name and class description are passed through `Str.safeHtml` before being written into the
 // markup.
 if (user.userLoggedOn()) {
out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
out.print( Str.safeHtml(user.getRealName()) );
out.write(' ');
out.write('|');
out.write(' ');
out.print( Str.safeHtml(user.getDesClasse()) );
out.write("\n          </div>\n      ");
 } 
out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
out.print( decoder.k("hdr_links") );
out.write("\">\n\n\n        ");
 // Header links are written only for a logged-on user; the tasks link also needs the `TASKS` key,
 // and `TASKS_toBeDone` chooses between its two markup variants.
 if (user.userLoggedOn()) { 
          if (user.hasKey("TASKS"))
          {
            if (contesto.getI("TASKS_toBeDone") > 0)
            {
              out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print( decoder.k("hdr_tasks") );
out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else {
              out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print( decoder.k("hdr_tasks") );
out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 }

              // The RSS link is added only when `RSS_TASKS` holds a non-empty value, which becomes
              // its `href`.
              rssTasks = contesto.getS("RSS_TASKS");
              if (rssTasks.length() > 0) {
            
out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
out.print( rssTasks );
out.write("\" title=\"");
out.print( decoder.k("hdr_tasks_rss") );
out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");

              }
            }
         
// Each header action names its server verb in a `data-verb` attribute rather than a real URL,
// except the home link, which also has a direct `href`.
out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
out.print( decoder.k("hdr_resetquery") );
out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
out.print( decoder.k("hdr_user") );
out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
out.print( decoder.k("fp_licenceinfo") );
out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink") );
out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
out.print( decoder.k("hdr_logoff") );
out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
} 
out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");

  // The flip menu is built from the context, user and decoder, and its HTML is printed inside
  // `xMenu1`.
  flipMenu = QmFlipMenu.generateQmFlipMenu(contesto, user, decoder);
  out.println(flipMenu.drawHtml(contesto));

  
// The hover menu opens on entering the hamburger; on leaving it, a 300 ms timer hides the menu
// unless the pointer lies in the menu box, whose top edge is extended 16 px upward. For example,
// with top 50 and height 200 the vertical band is 34 to 250.
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write('\n');
// On load the form is set to carry verb `qm_cfg2_skills_list`, built from `qm_cfg2_skills` plus
// `_list`, and parameter `WithQuery`.
out.write("\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
out.print( "TPF_VERBO" );
out.write(".value = \"");
out.print( "qm_cfg2_skills" );
out.write("_list\";\n\tdocument.forms[0].");
out.print( "TPF_XPAR1" );
out.write(".value = \"WithQuery\";\n  // setFocus( \"");
// The query field name comes from the table key `TABSKILLS`, the same key later passed to
// `SmartTableTransactor`, and is reused as the input id, the input name and `setFocusPath`.
out.print( PagedTransactor.getQueryField("TABSKILLS") );
out.write("\" );\n}\n\nvar page_enableAdminSearch = true;\nvar setFocusPath = \"");
out.print( PagedTransactor.getQueryField("TABSKILLS") );
out.write("\";\nvar stVerbPrefix = \"");
out.print( "qm_cfg2_skills" );
out.write("\";\n</script>\n\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h2>");
out.print( decoder.k("edit_skill_title") );
out.write("</h2>\n\n    <div class=\"qm-editor-search\">\n        ");
out.write("\n        ");
out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
out.print( PagedTransactor.getQueryField("TABSKILLS") );
out.write("\" name=\"");
out.print( PagedTransactor.getQueryField("TABSKILLS") );
out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
// The current search text is read from the context under that field name and HTML-encoded into the
// `value` attribute.
out.print( XssFilter.encodeToHtml( contesto.getS(PagedTransactor.getQueryField("TABSKILLS")) ) );
out.write("\" placeholder=\"");
out.print( decoder.k("tsk_lists_search") );
out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
out.write("\n\n        <div class=\"qm-editor-button\">");
// The create button targets verb `qm_cfg2_skills_edit` with parameter `N`; the delete button
// instead runs the client function `deleteSelected` with the skills prefix.
out.print( htmlg.button(decoder.k("editor_create_new"), true, "", "qm_cfg2_skills_edit", "N", "Q-button-primary") );
out.write("</div>\n        <div>");
out.print( htmlg.buttonScript(decoder.k("editor_delete_selected"), true, "", "deleteSelected('qm_cfg2_skills')", "Q-button-secondary") );
out.write("</div>\n    </div>\n\n    <!-- Table -->\n    ");

        // The table reads its data through the context under key `TABSKILLS`, uses
        // `qm_cfg2_skills_list` as its verb, and takes the sort options in `ptSkills.SORTINGS`.
        SmartTableTransactor st = new SmartTableTransactor(contesto, "TABSKILLS", "qm_cfg2_skills_list", ptSkills.SORTINGS);
        st.setDecoder(decoder);
        // The header of the first column is raw checkbox HTML whose click calls `selectAll(this)`;
        // `SelectDecor` renders the cells of that column.
        st.addColumn("<input type='checkbox' onclick='selectAll(this);'></input>" , 0, "30px", new SelectDecor());
        // Each of these three columns passes a sort key (`by_code`, `by_descr`, `by_weight`) and
        // escapes its cells through `SafeHtmlDecor`.
        st.addColumn(decoder.k("edit_skill_code")           , 1, "150px", "by_code", new SafeHtmlDecor());
        st.addColumn(decoder.k("edit_skill_description")    , 2, "200px", "by_descr", new SafeHtmlDecor());
        st.addColumn(decoder.k("edit_skill_sort_weight")    , 3, "150px", "by_weight", new SafeHtmlDecor());
        st.withCol("edit_skill_visibility_key", 4, "200px", DataColumn.as(Cell.Contents.TEXT));
        // The last column has a blank header and is drawn by `PtButtonModificaDecor` using the
        // shared generator and the skills verb prefix.
        st.addColumn("&nbsp;", 0, "20px",       new PtButtonModificaDecor(htmlg, "qm_cfg2_skills"));
      
          // Show pagination
          if (st.getNRigheTotaliQuery() > 0) {
          
out.write("\n      ");
 String pageType = "Pagination_Top";
// The top bar shows the total count, previous/next buttons enabled by `hasPreviousPage` and
// `hasNextPage` (sending `P` or `N` with the list verb), and "page X of Y".
out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
out.print( decoder.k("editor_items_found") );
out.write(' ');
out.print( st.getNRigheTotaliQuery() );
out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", st.hasPreviousPage(), "qm_cfg2_skills_list", "P") );
out.write("\n    ");
out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", st.hasNextPage(), "qm_cfg2_skills_list", "N") );
out.write("\n    |\n    <div>");
out.print( decoder.k("editor_n_page") );
out.write(' ');
out.print( st.getPaginaCorrenteQuery() );
out.write(' ');
out.print( decoder.k("editor_page_of") );
out.write(' ');
out.print( st.getNPagineTotaliQuery() );
out.write("</div>\n  </div>\n</div>\n");
out.write("\n    ");

          }
          

        // Show table if data exists
        if (st.numRows() > 0) {
          
            // The CSS classes are applied before `render()`, so the rendered table carries them.
            String tableClass = "qm-table Q-table Q-table-divider qm-table-striped";
            st.withTableClass(tableClass);
            out.println( st.render() );
          
        }

        // Show no results message if needed
        if (st.getNRigheTotaliQuery() == 0) {
        
out.write("\n        ");
 // A query total of zero gets only this no-results box. Any other total, for example 37, gets the
 // bottom pagination instead, alongside the top bar.
 String pageType = "NoResults_Query";
out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
out.print( decoder.k("editor_no_items_found") );
out.write("\n  </div>\n</div>\n");
out.write("\n    ");

        } else {
        
out.write("\n      ");
 String pageType = "Pagination_Bottom";
out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
// The bottom bar repeats the previous/next buttons of the top bar, with the same enabling rules
// and parameters.
out.println( "<div>" + GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", st.hasPreviousPage(), "qm_cfg2_skills_list", "P") +"</div>" );
out.write('\n');
out.write(' ');
out.write(' ');
out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", st.hasNextPage(), "qm_cfg2_skills_list", "N") );
out.write("\n</div>\n");
out.write("\n    ");

        }
        
out.write("\n  </div>\n</div>\n\n");
out.write('\n');

  // IL piede della pagina

out.write("\n</div>\n</main>\n\n");
out.write('\n');
out.write(' ');
out.write(' ');
 // The current time is formatted with the localized `dateformat_completeshort` pattern; if
 // formatting throws anything, the text falls back to `LOCALE:` followed by the decoder's locale.
 String lastUpdated;
  try {
    lastUpdated = U.gtData(decoder.k("dateformat_completeshort"), new Date());
  }
  catch (Throwable e)
  {
    lastUpdated = "LOCALE:"+decoder.getLocale();
  }
out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // The footer logo follows the same logged-on rule as the header logo, and for others both the
 // class and the click target pass through `securedString`.
 if (user.userLoggedOn()) { 
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print( "https://www.acme.example" );
out.write("')\" >\n          </div>  \n        ");
 } else { 
out.write("\n          <div class=\"");
out.print( layoutPrefs.securedString("qm-footer-logo", "") );
out.write("\" onclick=\"myhref('");
out.print( layoutPrefs.securedString("https://www.acme.example", "") );
out.write("')\" >\n          </div>\n        ");
 } 
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
// A 1×1 spacer image under the web-app root, given the id `syskeepalive`.
out.print( rootUrl );
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// Emitted as an HTML comment, so it is hidden from view; for example, a start of 1000 and a
// current time of 1042 prints `Page rendering took: 42ms`.
out.println("<!-- Page rendering took: "+(System.currentTimeMillis()-stamp) + "ms -->");
 // The session is invalidated only after everything taken from it has been rendered; the context,
 // user and layout objects already held in locals stay usable for the rest of the footer.
 if (contesto.defined("USER_SESSION_ABANDON")) { 
              session.invalidate();
              session = null;
              out.println("<!-- Session abandon -->");
            } 
out.write("\n\n      ");
 // The version text is written plainly for a logged-on user and passed through `securedString` for
 // others, with the formatted time appended in both cases.
 if (user.userLoggedOn()) { 
out.write("\n          ");
out.print( "26.10.3 - " );
out.write(' ');
out.print( lastUpdated );
out.write("\n      ");
 } else { 
out.write("\n          ");
out.print( layoutPrefs.securedString("26.10.3 -") );
out.write(' ');
out.print( lastUpdated );
out.write("\n      ");
 } 
out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
  } catch (java.lang.Throwable t) {
    // `SkipPageException` ends the request quietly. For any other error, output already committed
    // is flushed and uncommitted output is discarded, so the error page starts from an empty
    // buffer. `IOException`s raised there are ignored.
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
      // With a page context the error goes to the configured error page; if the context was never
      // created, the error is wrapped in a `ServletException`.
      if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      else throw new ServletException(t);
    }
  } finally {
    // Runs on success and on failure, returning the page context obtained at the start of the
    // request.
    _jspxFactory.releasePageContext(_jspx_page_context);
  }
}
}
