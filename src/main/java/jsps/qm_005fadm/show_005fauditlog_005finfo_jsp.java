/*
 * Serves an HTML page listing system log entries, with a search box, an action-category filter,
 * start and end date-time pickers, a paginated table, and a header and footer around them. Each
 * request first has its HTTP method checked. Then start.initOggettiContesto loads the
 * session-scoped context, decoder, user and pending errors, which every later part of the page
 * reads. Log rows, the search text and the paging state are read from the LContext under SYSREP_*
 * keys and only rendered here. The search button and both paging buttons use the verb
 * qm_syslogInfoShow, with parameters QALL, P and N.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.XssFilter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * One instance serves every request, so all per-request state lives in locals of _jspService. The
 * only instance fields are the lazily built expression factory and instance manager.
 */
public final class show_005fauditlog_005finfo_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared factory that hands out the PageContext at the start of each request and takes it back
   * in the finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included page fragment to a timestamp, which getDependants exposes so the JSP
   * container can tell when one of the four fragments has changed.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/30_qm_adm_noresultsbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package imports of the page, returned by getPackageImports for the container's name
   * resolution.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Single-class imports of the page, returned by getClassImports alongside the package set.
   */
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
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.autenticazione");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(18);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.SyslogActionDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.ShortenSessionDecor");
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
   * Both fields are volatile so the double-checked locking below works: a thread that reads a
   * non-null value also sees the fully built object.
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
   * Lazily fetches the EL expression factory once per instance. The second null check inside the
   * lock stops two racing threads from both creating it.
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
   * Same lazy, locked, double-checked pattern as the expression factory, built from this servlet's
   * config.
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
   * Empty hook: the page needs no setup at init time.
   */
  public void _jspInit() {
  }

  /**
   * Empty hook: nothing is held that needs releasing at destroy time.
   */
  public void _jspDestroy() {
  }

  /**
   * Renders the whole page in one pass: method check, page context, session context, header, log
   * table, footer. Any Throwable is handed to the error page named at getPageContext.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

final java.lang.String _jspx_method = request.getMethod();
// Error dispatches skip the method check, so an error forwarded here renders whatever method the
// failing request used.
if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
  // OPTIONS gets only the Allow header and an empty body.
  if ("OPTIONS".equals(_jspx_method)) {
    response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
    return;
  }
  // Anything other than GET, POST or HEAD (for example PUT) gets a 405 with the same Allow list.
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
    // The arguments set /sys_errore_jsp.jsp as the error page, require a session, and use an
    // 8192-character output buffer that flushes automatically when full.
    pageContext = _jspxFactory.getPageContext(this, request, response,
    			"/sys_errore_jsp.jsp", true, 8192, true);
    _jspx_page_context = pageContext;
    application = pageContext.getServletContext();
    config = pageContext.getServletConfig();
    session = pageContext.getSession();
    out = pageContext.getOut();
    _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n");
								// Runs before any session attribute is read below, with the verb
								// qm_start and an empty last argument.
								FA.startTransactionIfNoUser(request,response,"qm_start", "");
							
      out.write('\n');

    // Computed once here and printed inside the head further down.
    final String basicBundle = AssetManager.basicBundle(session, application, request);

    
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

	// Together these three headers keep HTTP/1.1 and HTTP/1.0 caches from storing or reusing the
	// page. The Expires value lies in the past, so any copy is already stale.
	response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
	response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma", "no-cache");

    // Start of the render timer; the same variable is reused in the footer to hold the elapsed
    // milliseconds.
    long l_pageStartTime = System.currentTimeMillis();

    // Carica il dizionario e la configurazione di sistema
    start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
    
    // Copia in delle variabili locali tutto il contesto
    LContext l_ctx = (LContext)session.getAttribute("TPF_CONTESTO");
    // All four objects come from session attributes filled by initOggettiContesto; the page reads
    // them without copying.
    LDecoder l_decoder = (LDecoder)session.getAttribute("TPF_DECODER");
    LUser l_user = (LUser)session.getAttribute("TPF_USER");
    LErrors l_errori = (LErrors)session.getAttribute("TPF_ERRORI");
    
    // Se c'è un errore, recupera la stringa di errore, altrimenti vuota
    String l_error = "";
    // A pending error is shown only once. The attribute is removed from the session so the next
    // render starts without it, and the text goes to doOnLoad in the head script.
    if (l_errori != null) {
      l_error = l_errori.getError();
      l_errori = null;
      session.removeAttribute("TPF_ERRORI");
    }
    
    // Builds the combo box, the button and the date pickers of the form, all from the same context
    // and decoder.
    HtmlGeneratorEx HtmlGenerator = new HtmlGeneratorEx(l_ctx, l_decoder);

    // Recupera i prefs, se sono vuoti li crea nuovi      
    LayoutPrefsContainer l_prefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
    // Created on first use and stored in the session, so later requests reuse the same preferences
    // object.
    if (l_prefs == null) {
      l_prefs = new LayoutPrefsContainer(application, request);
      session.setAttribute("LAYOUT_PREFS",l_prefs);
    }
    
	// Used as the prefix of the form action and of the keep-alive image path in the footer.
	final String l_webApp = Web.getWebApp(request);

    String themeClass = NoCache.getCurrentTheme(request, l_ctx);

    
      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(basicBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // True when the system property envMode is missing or equals "production"; for example,
      // starting with -DenvMode=dev makes the script see false.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
// A logged-on user gets the title text as is. Otherwise it goes through l_prefs.securedString with
// "-" as the second argument.
if (l_user.userLoggedOn()) { 
      out.write("\n    <title>");
      out.print("Examplesoft QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
} else { 
      out.write("\n    <title>");
      out.print(l_prefs.securedString("Examplesoft QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
} 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, l_ctx));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the integer setting WEB_DisableBackHistory and the error text. The text
      // passes through Tag.safeJSParmContent because it sits inside a double-quoted JavaScript
      // string.
      out.print(l_ctx.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(l_error));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");


// The body class comes from the first name found in the real path, so the order of the tests
// decides which class wins when a path contains several names. A path under qm_adm that matches
// none of the names ends up as "qm-plain qm-admin".
String bodyClass = "";
String realPath = application.getRealPath(request.getServletPath());
if (realPath.contains("synchronizer.jsp")){ 
	bodyClass = "qm-synchro";
} else if (realPath.contains("reports.jsp")){ 
	bodyClass = "qm-reports";
} else if (realPath.contains("homepage")){ 
	bodyClass = "qm-homepage";
} else if (realPath.contains("qa.jsp")){
	bodyClass = "qm-qa";
} else if (realPath.contains("qap.jsp")){
	bodyClass = "qm-qap";
} else if (realPath.contains("memo.jsp")) {
	bodyClass = "qm-memo";
} else if (realPath.contains("transcription.jsp")) {
	bodyClass = "qm-transcription";
} else {
	bodyClass = "qm-plain";
	if (realPath.contains("qm_adm")) {
		bodyClass += " qm-admin";
	}
}

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(bodyClass);
      // Single form for the whole page. It posts to the web app's /tpf endpoint, and the hidden
      // TPF_VERBO and TPF_XPAR1 fields carry the verb and its parameter.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(l_webApp);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
// Both logo branches link to qm_start2.do. Only the anonymous branch routes the CSS class through
// securedString.
if (l_user.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(l_decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print(l_prefs.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(l_decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(l_decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(l_prefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // Name and class description appear only for a logged-on user, each passed through Str.safeHtml
 // before output.
 if (l_user.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print(Str.safeHtml(l_user.getRealName()));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print(Str.safeHtml(l_user.getDesClasse()));
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(l_decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
 // Header links appear only for a logged-on user. The task link also needs the TASKS key.
 if (l_user.userLoggedOn()) { 
 if (l_user.hasKey("TASKS")) { 
 // Both branches emit the same task link; the TASKS_toBeDone count changes only the surrounding
 // whitespace.
 if (l_ctx.getI("TASKS_toBeDone") > 0) { 
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(l_decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
} else { 
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(l_decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
} 
// The RSS link is drawn only when RSS_TASKS holds a non-empty string, which is printed unchanged
// as its href.
final String RSStasks = l_ctx.getS("RSS_TASKS"); 
 if (RSStasks.length() > 0) { 
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(RSStasks);
      out.write("\" title=\"");
      out.print(l_decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 } 
 } 
      // Each header link names its action in data-verb with an empty data-param. The home link
      // also has a real href to qm_start2.do.
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print(l_decoder.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print(l_decoder.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print(l_decoder.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print(l_decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print(l_decoder.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // Builds the flip menu from context, user and decoder, and draws it with the context.
      out.println(QmFlipMenu.generateQmFlipMenu(l_ctx, l_user, l_decoder).drawHtml(l_ctx));
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
 /*its body starts here!*/ 
      out.write("\n\n\n<script>\nfunction onLoadApplicativo() {\n    // transazione standard\n    document.forms[0].");
      // onLoadApplicativo clears both hidden fields on every load, so the form starts without a
      // verb or parameter until a control sets them.
      out.print("TPF_VERBO");
      out.write(".value = \"\";\n    document.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"\";\n    //$(\"#SYSREP_logDtStart_date\").datepicker({dateFormat: 'yy-mm-dd'});\n    //$(\"#SYSREP_logDtEnd_date\").datepicker({dateFormat: 'yy-mm-dd'});\n\n    //$(\"#searchbox\").val($(\"#SYSREP_query\").val());\n};\n\nvar page_show_auditlog_info = true;\nvar setFocusPath = \"searchbox\";\nvar stVerbPrefix = \"qm_syslogInfoShow\";\n</script>\n\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <div class=\"L-row L-justify-spacebetween\">\n    <h2>");
      out.print("QueueMetrics");
      out.write(" System Log</h2>\n\n    <div class=\"L-row L-gap-16\">\n      <div class=\"LSearchBar\">\n        <input id=\"SYSREP_query\" name=\"SYSREP_query\" class=\"LSearchBar-input\" type=\"search\" placeholder=\"");
      out.print(l_decoder.k("tsk_lists_search"));
      out.write("\" value=\"");
      // Refills the search box with the last query kept in the context, passed through
      // XssFilter.encodeToHtml because it lands inside an attribute value.
      out.print(XssFilter.encodeToHtml(l_ctx.getS("SYSREP_query")));
      out.write("\">\n        <span title=\" \" class=\"LIcon LIcon-without-padding\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: default;\">\n          <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n          </svg>\n        </span>\n      </div>\n    </div>\n  </div>\n\n  <div class=\"L-row L-gap-16 L-justify-spacebetween L-align-flexend\">\n    <div class=\"L-column L-gap-8 L-width-25\">\n      <label for=\"SYSREP_filter\">");
      out.print(l_decoder.k("clhdr_filter"));
      out.write("</label>\n      <div>");
      // Filter combo named SYSREP_filter, whose options come from
      // SysLog.actionsCategoriesAsLTable.
      out.print(HtmlGenerator.combo("SYSREP_filter", true, "", SysLog.actionsCategoriesAsLTable(), 2, 1, ""));
      out.write("</div>\n    </div>\n      \n    <div class=\"L-row L-gap-16\">\n      <div class=\"L-column L-gap-8\">\n        <label for=\"SYSREP_logDtStart_date\">");
      out.print(l_decoder.k("clhdr_period_start_date"));
      out.write("</label>\n        <div class=\"qm-form-datehourpicker\">\n          ");
      // Date-hour picker for the period start; the label above points at the
      // SYSREP_logDtStart_date element it produces.
      out.print(FA.generaJQueryComboDataOra("SYSREP_logDtStart", l_ctx, HtmlGenerator, true, l_decoder));
      out.write("      \n        </div>\n      </div>\n\n      <div class=\"L-column L-gap-8\">\n        <label for=\"SYSREP_logDtEnd_date\">");
      out.print(l_decoder.k("clhdr_period_end_date"));
      out.write("</label>\n        <div class=\"qm-form-datehourpicker\">");
      // End of the period, built the same way as the start picker under the SYSREP_logDtEnd name.
      out.print(FA.generaJQueryComboDataOra("SYSREP_logDtEnd", l_ctx, HtmlGenerator, true, l_decoder));
      out.write("</div>\n      </div>\n    </div>\n\n    <div class=\"qm-editor-button L-flexend\">");
      // Search button: sends qm_syslogInfoShow with parameter QALL, the same verb the paging
      // buttons use with P and N.
      out.print(HtmlGenerator.button(l_decoder.k("qa_report_data"), true, "", "qm_syslogInfoShow", "QALL"));
      out.write("</div>\n  </div>\n\n\n    ");
      // Log rows as already loaded into the context under SYSREP_ltLogs. The page adds no query of
      // its own.
      final LTable t = l_ctx.getLt("SYSREP_ltLogs"); 
      final SmartTable st = new SmartTable("x",t); 
 // Source columns 0 to 7 map in order to Date, User, Session, Action and Text 1 to 4. The third
 // argument is the width and the decorator formats each cell.
 st.addColumn("Date",    0,"120", new it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor()); 
 st.addColumn("User",    1,"80", new it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor()); 
 st.addColumn("Session", 2,"100" , new it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.ShortenSessionDecor()); 
 st.addColumn("Action",  3,"100", new it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.SyslogActionDecor());
 st.addColumn("Text 1",  4,"100", new it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor()); 
 st.addColumn("Text 2",  5,"100", new it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor()); 
 st.addColumn("Text 3",  6,"100", new it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor()); 
 st.addColumn("Text 4",  7,"100", new it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor()); 
 // Rendered only when the current page holds rows.
 if (st.numRows() > 0) { 
 st.withTableClass("qm-table Q-table Q-table-divider qm-table-striped"); 
 out.println(st.render()); 
 } 
 // The "no items" box depends on the query total, not on the rows of this page. A total of 0 shows
 // the message; for example, a total of 57 shows "Items found: 57" with paging instead.
 if (st.getNRigheTotaliQuery() == 0) { 
      out.write("\n      ");
 out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
      out.print(l_decoder.k("editor_no_items_found"));
      out.write("\n  </div>\n</div>\n");
      out.write("\n      ");
 } else { 
      out.write("\n      \n      <div class=\"L-row L-justify-spacebetween\">\n        <div class=\"L-tertiary-text L-row L-justify-flexstart\">Items found: ");
      out.print(st.getNRigheTotaliQuery());
      out.write("</div>\n        <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n          ");
 // The previous and next buttons send qm_syslogInfoShow with P or N. Each is enabled only when the
 // table reports a page in that direction.
 out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", st.hasPreviousPage(), "qm_syslogInfoShow", "P")); 
      out.write("\n          ");
 out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", st.hasNextPage(), "qm_syslogInfoShow", "N")); 
      out.write("\n        </div>\n\n        <div class=\"L-tertiary-text\">Page ");
      // Shows the current page and the total page count reported by the table, for example "Page 2
      // of 3".
      out.print(st.getPaginaCorrenteQuery());
      out.write(" of ");
      out.print(st.getNPagineTotaliQuery());
      out.write("</div>\n      </div>\n      ");
 } 
      out.write("\n  </div>\n</div>\n    \n  \n  \n  \n  \n\n");
 /*its body ends here!*/ 
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

// Footer timestamp formatted with the locale's dateformat_completeshort pattern. Any Throwable,
// such as a bad pattern, falls back to "LOCALE:" plus the decoder locale, so the footer still
// renders.
String lDateTimeString = "";
try{
  java.util.Date lDate = new java.util.Date();
  lDateTimeString = U.gtData(l_decoder.k("dateformat_completeshort"), lDate);
}catch(Throwable e){ 
  lDateTimeString = "LOCALE:"+l_decoder.getLocale();
}

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
if (l_user.userLoggedOn()) { 
      // A logged-on user gets the footer logo as is. Otherwise the class and the link target both
      // go through securedString with an empty second argument.
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.examplesoft.example");
      out.write("')\" >\n          </div>  \n        ");
} else { 
      out.write("\n          <div class=\"");
      out.print(l_prefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(l_prefs.securedString("https://www.examplesoft.example", ""));
      out.write("')\" >\n          </div>\n        ");
} 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      // One-pixel image with id syskeepalive, loaded from the web app path.
      out.print(l_webApp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

        // Turns the start time into elapsed milliseconds; for example, a start at 1000 and a
        // current time of 1042 print "42ms" in an HTML comment.
        l_pageStartTime = System.currentTimeMillis()-l_pageStartTime;
        out.println("<!-- Page rendering took: "+l_pageStartTime+"ms -->");

		// The session is invalidated only after everything needed from it is held in locals. The
		// rest of the page uses those references and never touches the session again.
		if (l_ctx.defined("USER_SESSION_ABANDON")){
        session.invalidate();
		out.println("<!-- Session abandon -->");
		}
		
        
      out.write("\n\n      ");
// Version line followed by the footer timestamp. For anonymous visitors the version text goes
// through securedString first.
if (l_user.userLoggedOn()) { 
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(lDateTimeString);
      out.write("\n      ");
} else { 
      out.write("\n          ");
      out.print(l_prefs.securedString("26.10.3 -"));
      out.write(' ');
      out.print(lDateTimeString);
      out.write("\n      ");
} 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
  } catch (java.lang.Throwable t) {
    // A SkipPageException ends the page quietly. For any other Throwable, output already sent to
    // the client is flushed, otherwise the buffer is cleared, and the error goes to the error
    // page.
    if (!(t instanceof javax.servlet.jsp.SkipPageException)){
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        try {
          if (response.isCommitted()) {
            out.flush();
          } else {
            // An IOException while flushing or clearing is ignored, so the original Throwable is
            // still passed to handlePageException.
            out.clearBuffer();
          }
        } catch (java.io.IOException e) {}
      if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      else throw new ServletException(t);
    }
  } finally {
    // Runs on every exit path, including the early error paths, so the page context goes back to
    // the factory.
    _jspxFactory.releasePageContext(_jspx_page_context);
  }
}
}
