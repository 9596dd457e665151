/*
 * Renders the HTML search form for QA reports and handles GET, POST and HEAD requests. It first
 * rejects other HTTP methods, then builds a page context and prepares the session. It reads the
 * shared context, decoder, user and error objects from session attributes and uses them for every
 * piece of markup. The page is written in order: head, header with user links and menu, the filter
 * form, an optional calibration block, and a footer with render time and timestamp. Any exception
 * thrown while rendering is handed to the page context, which routes it to the configured error
 * page.
 */
package jsps.qa;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Pagina con il modulo di ricerca dei report QA.
 */
@SuppressWarnings({"unused","deprecation"})
public final class runQaReport_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  // Shared by all instances; obtained once when the class loads and used to create and release a
  // page context on each request.
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  // Maps each included page fragment to a recorded long value; returned unchanged by
  // getDependants. The four entries are the header, quick links, page footer and footer fragments.
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  // Package names the page declares as imports; filled once in the static block and returned by
  // getPackageImports.
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  // Fully qualified class imports, returned by getClassImports; filled once in the static block.
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // LinkedHashMap and LinkedHashSet keep insertion order, so callers iterating these collections
    // see entries in the order they are added here.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/10_form_quicklinks.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(16);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(12);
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

  // Both fields are volatile so the double-checked lazy initialisation below publishes a fully set
  // reference to other request threads.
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

  // Lazily resolves the EL expression factory from the servlet context. The unsynchronised first
  // check avoids locking once the value is set, and the second check inside the lock stops two
  // threads from both assigning it.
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

  // Same double-checked pattern as the expression factory, here resolving the instance manager
  // from the servlet config on first use.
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

  // Init and destroy hooks are empty; the page keeps no per-instance resources beyond the two
  // lazily set fields.
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  // Handles one request: checks the method, builds the page context, renders the whole page into
  // the buffered writer, and on failure passes the exception to the page context's error handling.
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for error dispatches, so this page can still be rendered as an
    // error target whatever method the failing request used.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty response; the page body is never rendered.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, such as PUT or DELETE, gets a 405 with the same Allow header.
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
      // Content type and charset are set before the writer is obtained from the page context, so
      // the UTF-8 encoding applies to all output.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: the error page path for uncaught exceptions, a session is required, an
      // 8192-byte output buffer, and auto-flush when the buffer fills.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

out.write("\n\n\n\n\n\n\n\n\n");

// Runs before any session attribute is read, ahead of context initialisation.
FA.startTransactionIfNoUser(request, response, "qm_start", ""); 

out.write('\n');

// Markup for the page's asset bundle, printed at the top of the head section.
String basicBundle = AssetManager.basicBundle(session, application, request);

out.write('\n');
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader("Pragma", "no-cache");

// Inizializzo il calcolo del tempo
long time_at_start = System.currentTimeMillis();
// The start time captured just above feeds the render-time comment in the footer. Context objects
// are initialised with the browser's Accept-Language header before the session attributes below
// are read.
start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

// Recupero oggetti di Contesto
LContext appCtx = (LContext)session.getAttribute("TPF_CONTESTO");
// Each lookup yields null when the attribute is absent, and a ClassCastException if the stored
// object has another type.
LDecoder decoder = (LDecoder)session.getAttribute("TPF_DECODER");
LUser user = (LUser)session.getAttribute("TPF_USER");
LErrors errors = (LErrors)session.getAttribute("TPF_ERRORI");
String xErrMsg = "";
// The pending error is consumed once: its message is kept in xErrMsg and the attribute is removed,
// so the next page view shows no error. With no errors stored, xErrMsg stays empty.
if (errors!=null) {
    xErrMsg = errors.getError();
    errors = null;
    session.removeAttribute("TPF_ERRORI");
}     

// Oggetto helper per altri tag
HtmlGeneratorEx htmlGen = new HtmlGeneratorEx(appCtx, decoder);

// Layout preferences are built once per session and cached under LAYOUT_PREFS; later requests in
// the same session reuse that object.
LayoutPrefsContainer layoutPrefs = null; 
layoutPrefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS"); 
if (layoutPrefs == null) { 
    layoutPrefs = new LayoutPrefsContainer(application, request); 
    session.setAttribute("LAYOUT_PREFS", layoutPrefs); 
} 

// Web-app prefix used for the form action and the spacer image path.
String webApp = Web.getWebApp(request);

// Tema corrente
NoCache.getCurrentTheme(request, appCtx);

out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
out.print( basicBundle );
out.write("\n\n  <script>\n      window.isProduction = ");
// Prints a JavaScript boolean. If the envMode system property is unset it defaults to "production"
// and prints true; a value such as "dev" prints false.
out.print( System.getProperty("envMode", "production").equals("production") );
out.write("\n  </script>\n\n  ");
out.print( AssetManager.hotReload(session, application, request) );
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( "UTF-8" );
out.write("\" />\n  ");

   // Logged-on users get the title as is; otherwise it goes through layoutPrefs.securedString with
   // "-" as the second argument. The same logged-on split recurs for the logo, footer logo, footer
   // link and version text.
   if (user.userLoggedOn()){
  
out.write("\n    <title>");
out.print( "Vendor QueueMetrics version 26.10.3" );
out.write("</title>\n  ");
} else {
out.write("\n    <title>");
out.print( layoutPrefs.securedString("Vendor QueueMetrics version 26.10.3", "-" ));
out.write("</title>\n  ");
}
out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print( NoCache.favicon(request, appCtx) );
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
// The integer setting WEB_DisableBackHistory becomes the first argument of doOnLoad, which runs on
// the window load event.
out.print( appCtx.getI("WEB_DisableBackHistory") );
out.write(", \"");
// The error message is placed inside a double-quoted JavaScript string, so it passes through
// safeJSParmContent first.
out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(xErrMsg) );
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 	// The body CSS class comes from the real file path of the servlet path, and the first match
 	// wins. For example, a path containing "reports.jsp" gives "qm-reports". A path matching none
 	// of the names but containing "qm_adm" gives "qm-plain qm-admin".
 	String body_class=""; String path_page=application.getRealPath(request.getServletPath()); 
 	if (path_page.contains("synchronizer.jsp")) {body_class="qm-synchro";}
 	else if (path_page.contains("reports.jsp")) {body_class="qm-reports";}
 	else if (path_page.contains("homepage")) {body_class="qm-homepage";}
 	else if (path_page.contains("qa.jsp")) {body_class="qm-qa";}
 	else if (path_page.contains("qap.jsp")) {body_class="qm-qap";}
 	else if (path_page.contains("memo.jsp")) {body_class="qm-memo";}
 	else if (path_page.contains("transcription.jsp")) {body_class="qm-transcription";}
 	else {body_class="qm-plain"; if (path_page.contains("qm_adm")){ body_class=body_class + " qm-admin"; }}

out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print( body_class );
// The header form posts to the web-app prefix plus "/tpf". Its two hidden fields, TPF_VERBO and
// TPF_XPAR1, are the ones onLoadApplicativo resets further down.
out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
out.print( webApp );
out.print( "/tpf" );
out.write("\" encoding=\"");
out.print( "UTF-8" );
out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print( "TPF_VERBO" );
out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print( "TPF_XPAR1" );
out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // Both logo branches link to the start page with the same translated tooltip; only the CSS class
 // differs, going through securedString for users who are not logged on.
 if (user.userLoggedOn()){ 
out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink") );
out.write("\" >\n      </div>  \n    ");
} else {
out.write("\n      <div class=\"");
out.print( layoutPrefs.securedString("qm-logo", "" ));
out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink") );
out.write("\" >\n      </div>\n    ");
}
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink") );
out.write("\">\n      <img src=\"");
out.print( layoutPrefs.getLogo() );
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 if (user.userLoggedOn()) {
out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
// The user's real name and class description are HTML-escaped, since both are printed directly
// into the markup.
out.print( Str.safeHtml(user.getRealName()));
out.write(' ');
out.write('|');
out.write(' ');
out.print( Str.safeHtml(user.getDesClasse()));
out.write("\n          </div>\n      ");
}
out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
out.print( decoder.k("hdr_links") );
out.write("\">\n\n\n        ");
 // The whole link bar appears only for logged-on users. The task link needs the TASKS key and is
 // written whether or not TASKS_toBeDone is above zero.
 if (user.userLoggedOn()) {
    if (user.hasKey ("TASKS")) {
        if (appCtx.getI("TASKS_toBeDone")>0) {
out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print( decoder.k("hdr_tasks") );
out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
} else {
out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print( decoder.k("hdr_tasks") );
out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
}
                  // The RSS link appears only when RSS_TASKS is a non-empty string, and it opens
                  // in a separate target window.
                  String tasksRss = appCtx.getS("RSS_TASKS");
                  if (tasksRss.length() > 0) {
        
out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
out.print( tasksRss );
out.write("\" title=\"");
out.print( decoder.k("hdr_tasks_rss") );
out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
            }
    }

// Each header link carries its transaction name in data-verb, for example qm_user_restart for
// reset or qm_logoff for logoff; only the home link also has a real href.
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
// The flip menu is built from the context, user and decoder, then drawn as HTML inside the header.
out.println( QmFlipMenu.generateQmFlipMenu(appCtx, user, decoder).drawHtml(appCtx) );
// Hover script for the hamburger menu. Leaving the button starts a 300 ms timer, which hides the
// menu only if the pointer lies outside the menu box. The box's top edge is extended 16 px upward
// so the gap between button and menu counts as inside.
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write('\n');
// onLoadApplicativo empties both hidden fields of document.forms[0], the header form, so a fresh
// submit starts with no verb or parameter.
out.write("\n\n<script>\nfunction onLoadApplicativo() {\n    // transazione standard\n    document.forms[0].");
out.print( "TPF_VERBO" );
out.write(".value = \"\";\n    document.forms[0].");
out.print( "TPF_XPAR1" );
out.write(".value = \"\";\n//    $(\"#QAR_dtInizio_date\").datepicker( { dateFormat: 'yy-mm-dd' } );\n//    $(\"#QAR_dtFine_date\").datepicker( { dateFormat: 'yy-mm-dd' } );\n}\n</script>\n\n<!-- new layout -->\n<div class=\"qm-form-body L-padding-32 L-column L-gap-24\">\n  <h1 class=\"L-primary-text\">");
// The heading joins two translated strings with ": ".
out.print( decoder.k("qa_reports") + ": " + decoder.k("qa_search_form") );
out.write("</h1>\n  <div class=\"L-column L-gap-32\">\n    <div class=\"L-row L-gap-16\">\n        <div class=\"L-column L-width-25 L-gap-8\">\n          <label for=\"QAR_form\">");
out.print( decoder.k("qa_form") );
out.write(" </label>\n          <div> ");
// Every filter field is named with the QAR_ prefix, and each label's for attribute points at that
// name. Dropdown options come from lists stored in the context under DATI_ or QAR_ keys.
out.print( htmlGen.combo("QAR_form", true ,"", appCtx.getLt("QAR_ltFormsReports"), 0, 1, "") );
out.write(" </div>\n        </div>\n        \n        <div class=\"L-column L-width-25 L-gap-8\">\n          <label for=\"QAR_inputQ\">");
out.print( decoder.k("custrep_queue") );
out.write("</label>\n          <div>");
out.print( htmlGen.comboX("QAR_inputQ", true ,"", appCtx.getLt("DATI_code"), 2, 0, "") );
out.write("</div>\n        </div>\n\n        <div class=\"L-column L-width-25 L-gap-8\">\n          <label for=\"QAR_date_cftype\">");
out.print( decoder.k("custrep_date_callorform") );
out.write("</label>\n          <div>");
out.print( htmlGen.combo("QAR_date_cftype", true,"", appCtx.getLt("DATI_date_cftype"), 0, 1, "") );
out.write("</div>\n        </div>\n    </div>\n    <div class=\"L-row L-gap-16\">  \n      <div class=\"L-column L-width-25 L-gap-8\">\n        <label for=\"QAR_dtInizio_date\">");
out.print( decoder.k("custrep_start_date") );
out.write("</label>\n        <div class=\"L-width-100 qm-form-datehourpicker qm-qa-report-from-date\">");
// Start and end fields use the same date-time picker builder; only the QAR_dtInizio and QAR_dtFine
// prefixes differ.
out.print( FA.generaJQueryComboDataOra("QAR_dtInizio", appCtx, htmlGen, true, decoder ));
out.write("</div>  \n      </div>\n      \n      <div class=\"L-column L-width-25 L-gap-8\">\n        <label for=\"QAR_dtFine_date\">");
out.print( decoder.k("custrep_end_date") );
out.write("</label>\n        <div class=\"qm-form-datehourpicker qm-qa-report-to-date\">");
out.print( FA.generaJQueryComboDataOra("QAR_dtFine", appCtx, htmlGen, true, decoder ));
// Quick period links all call the transaction qm_qa_report_input_period, which also sits in the
// container's data-verb. The parameter codes run t0, t1, t2 for today, yesterday and the day
// before, and d1, d7, d30, d90 for the last N days.
out.write("</div>\n      </div>\n\n      <div class=\"L-column L-width-25\"></div>\n    </div>\n    \n    <div class=\"garlevan-quicklinks garlevan-subnav L-justify-flexstart\" data-verb=\"qm_qa_report_input_period\">\n      ");
out.write("<!-- quick links -->\n<a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 't0')\" data-param=\"t0\" title =\"");
out.print( decoder.k("fp_today") );
out.write("\">");
out.print( decoder.k("fp_today") );
out.write("</a>\n<a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 't1')\" data-param=\"t1\" title =\"");
out.print( decoder.k("fp_yesterday") );
out.write("\">");
out.print( decoder.k("fp_yesterday") );
out.write("</a>\n<a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 't2')\" data-param=\"t2\" title =\"");
out.print( decoder.k("fp_before_yesterday") );
out.write("\">");
out.print( decoder.k("fp_before_yesterday") );
out.write("</a>\n<a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 'd1')\" data-param=\"d1\" title =\"");
out.print( decoder.k("fp_lastday") );
out.write("\">");
out.print( decoder.k("fp_lastday") );
out.write("</a>\n<a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 'd7')\" data-param=\"d7\" title =\"");
out.print( decoder.k("fp_last_7") );
out.write("\">");
out.print( decoder.k("fp_last_7") );
out.write("</a>\n<a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 'd30')\" data-param=\"d30\" title =\"");
out.print( decoder.k("fp_last_30") );
out.write("\">");
out.print( decoder.k("fp_last_30") );
out.write("</a>\n<a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 'd90')\" data-param=\"d90\" title =\"");
out.print( decoder.k("fp_last_90") );
out.write("\">");
out.print( decoder.k("fp_last_90") );
out.write("</a>\n");
out.write("\n    </div>\n\n    <div class=\"L-row L-gap-16\">  \n      <div class=\"L-column L-width-25 L-gap-8\">  \n        <label for=\"QAR_queryAgenteFiltro\">");
out.print( decoder.k("custrep_agent") );
out.write("</label>\n        <div>");
// Agent options are the context's DATI_agenti list filtered for the current user by
// FA.FilterSelectableAgents.
out.print( htmlGen.comboX("QAR_queryAgenteFiltro", true ,"", FA.FilterSelectableAgents(user, appCtx.getLt("DATI_agenti")), 0, 1, "") );
out.write("</div>\n      </div>\n      <div class=\"L-column L-width-25 L-gap-8\">\n        <label for=\"QAR_idAgentGroupFiltro\">");
out.print( decoder.k("custrep_agentgroup") );
out.write("</label>\n        <div>");
out.print( htmlGen.combo("QAR_idAgentGroupFiltro", true ,"", appCtx.getLt("DATI_agentgroups_selectable"), 0, 1, "") );
out.write("</div>\n      </div>  \n      <div class=\"L-column L-width-25 L-gap-8\">\n        <label for=\"QAR_asterisk_id\">");
out.print( decoder.k("custrep_asterisk_id") );
out.write("</label>\n        <div>");
// Free-text filters for Asterisk id and caller both use a size argument of 50.
out.print( htmlGen.textBox("QAR_asterisk_id", true , "", 50) );
out.write("</div>\n      </div> \n    </div>\n\n    <div class=\"L-row L-gap-16\">\n      <div class=\"L-column L-width-25 L-gap-8\">\n        <label for=\"QAR_caller\">");
out.print( decoder.k("custrep_caller") );
out.write(" </label>\n        <div>");
out.print( htmlGen.textBox("QAR_caller", true , "", 50) );
out.write("</div>\n      </div>\n\n      <div class=\"L-column L-width-25 L-gap-8\">\n        <label for=\"QAR_stAddedBy\">");
out.print( decoder.k("qagrader_addedbygrtype") );
out.write("</label>\n        <div>");
// Grader type, grader, supervisor, outcome and location filters each draw their options from their
// own DATI_ list in the context.
out.print( htmlGen.combo("QAR_stAddedBy", true,"", appCtx.getLt("DATI_graderTypes"), 1, 0, "") );
out.write("</div>\n      </div>\n\n      <div class=\"L-column L-width-25 L-gap-8\">\n        <label for=\"QAR_idGraderFiltro\">");
out.print( decoder.k("custrep_grader") );
out.write("</label>\n        <div>");
out.print( htmlGen.combo("QAR_idGraderFiltro", true,"", appCtx.getLt("DATI_graders"), 0, 2, "") );
out.write("</div>\n      </div>\n      <!--\n        <tr><td>\n          ");
out.print( decoder.k("custrep_location") );
out.write("\n        </td><td>\n          ");
out.print( htmlGen.combo("QAR_idLocation", true,"", appCtx.getLt("DATI_locations_selectable"), 0, 1, "") );
out.write("\n        </td></tr>\n      -->\n    </div> \n\n    <div class=\"L-row L-gap-16\"> \n      ");
out.write("\n      <div class=\"L-column L-width-25 L-gap-8\">\n        <label for=\"QAR_idSupervisoreFiltro\">");
out.print( decoder.k("custrep_supervision") );
out.write("</label>\n        <div>");
out.print( htmlGen.combo("QAR_idSupervisoreFiltro", true,"", appCtx.getLt("DATI_supervisors"), 0, 2, "") );
out.write("</div>\n      </div>\n      \n      <div class=\"L-column L-width-25 L-gap-8\">\n        <label for=\"QAR_stOutcomeFiltro\">");
out.print( decoder.k("custrep_outcome") );
out.write("</label>\n        <div>");
out.print( htmlGen.combo("QAR_stOutcomeFiltro", true,"", appCtx.getLt("DATI_outcomes"), 1, 2, "") );
out.write("</div>\n      </div>\n\n      <div class=\"L-column L-width-25 L-gap-8\">\n        <label for=\"QAR_idLocationFiltro\">");
out.print( decoder.k("custrep_location") );
out.write("</label>\n        <div>");
out.print( htmlGen.combo("QAR_idLocationFiltro", true,"", appCtx.getLt("DATI_locations_selectable"), 0, 1, "") );
out.write("</div>\n      </div>\n    </div>\n\n    <div class=\"qm-editor-button\">\n      <div>\n        ");
// The two buttons submit the same filters to different transactions: qm_qa_report_calc for the
// detailed report and qm_qa_summary_calc for the summary.
out.print( htmlGen.button(  decoder.k("qa_report_calc"), true , "", "qm_qa_report_calc", "") );
out.write("\n      </div>\n      <div>\n        ");
out.print( htmlGen.button(  decoder.k("qa_summary_calc"), true , "", "qm_qa_summary_calc", "") );
out.write("\n      </div>\n    </div>\n\n\n  </div>\n\n  ");
 // The calibration block is shown only to users holding the QA_CALREP key. It adds a
 // minimum-threshold field, QAR_mincallth, and a button that triggers qm_qa_calib_report_calc.
 if (user.hasKey("QA_CALREP")){ 
out.write("\n  <div class=\"L-column L-gap-24 L-width-25 L-padding-32 L-border L-border-radius-2\">\n    <h3 class=\"L-primary-text\">");
out.print( decoder.k("qa_reports_mcr_title") );
out.write("</h3>\n    <div class=\"L-column L-gap-24\">\n        <form>\n          <div class=\"L-column L-gap-8\">\n            <label for=\"\">");
out.print( decoder.k("qa_reports_mcr_minimum_thcall") );
out.write("</label>\n            <div>");
out.print( htmlGen.textBox("QAR_mincallth", true , "", 10) );
out.write("\n            </div>\n          </div>\n          <div class=\"L-justify-flexend\">\n            ");
out.print( htmlGen.button(  decoder.k("qa_report_calc"), true , "", "qm_qa_calib_report_calc", "") );
out.write("\n          </div>\n        </form>\n    </div>\n  </div>\n  ");
}
out.write("\n</div>\n\n<!-- new layout end -->\n\n");
out.write('\n');
out.write("\n</div>\n</main>\n\n");
out.write('\n');
out.write(' ');
out.write(' ');

   // The footer timestamp uses the translated "dateformat_completeshort" pattern. If formatting
   // throws, the footer shows "LOCALE:" followed by the decoder locale, so the page still renders.
   // Data e ora per il timestamp
   String fullDate;
   try {
       fullDate = U.gtData(decoder.k("dateformat_completeshort"), new Date());
   } catch (Throwable t) {
      fullDate = "LOCALE:" + decoder.getLocale() ;
   }

out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // Footer logo and its link follow the same logged-on split as the header logo, with securedString
 // applied to both the class and the URL otherwise.
 if (user.userLoggedOn()){ 
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print( "https://www.vendor.example" );
out.write("')\" >\n          </div>  \n        ");
} else {
out.write("\n          <div class=\"");
out.print( layoutPrefs.securedString("qm-footer-logo", "" ));
out.write("\" onclick=\"myhref('");
out.print( layoutPrefs.securedString("https://www.vendor.example", "" ));
out.write("')\" >\n          </div>\n        ");
}
// A 1x1 spacer image with id syskeepalive is served from the web-app prefix.
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
out.print( webApp );
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// Render time is written as an HTML comment, measured from the start time taken before context
// setup; a start at 1000 ms and a now of 1042 ms prints "42ms".
out.println( "<!-- Page rendering took: " + (System.currentTimeMillis() - time_at_start) + "ms -->" );
// When USER_SESSION_ABANDON is defined, the session is invalidated here. The rest of the page uses
// only locals already fetched, such as user, layoutPrefs and fullDate, and does not read the
// session again.
if (appCtx.defined("USER_SESSION_ABANDON")) {
session.invalidate();
out.println( "<!-- Session abandon -->" );
}
out.write("\n\n      ");
 // Logged-on users see the fixed version prefix followed by the formatted timestamp. Otherwise the
 // prefix goes through single-argument securedString before the same timestamp.
 if (user.userLoggedOn()){ 
out.write("\n          ");
out.print( "26.10.3 - " );
out.write(' ');
out.print( fullDate );
out.write("\n      ");
} else {
out.write("\n          ");
out.print( layoutPrefs.securedString("26.10.3 -") );
out.write(' ');
out.print( fullDate );
out.write("\n      ");
}
out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
out.write('\n');
out.write('\n');
out.write('\n');
} catch (java.lang.Throwable t) {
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
// Runs on every outcome, including the early return paths for OPTIONS and rejected methods, and
// returns the page context to the factory.
_jspxFactory.releasePageContext(_jspx_page_context);
}
}
}
