/*
 * Renders an HTML page that lists task report detail rows taken from the application context,
 * wrapped in a shared header, menu and footer. _jspService does all the work in one pass. It
 * screens the HTTP method, opens a buffered PageContext, starts a transaction when no user is
 * present and initializes the session objects. It then writes the head, the header links, the
 * SmartTable body and the footer. The context, decoder, user and layout preferences read from the
 * session feed every later step, so the session initialization must run first. Any Throwable other
 * than SkipPageException goes to the error page, and the PageContext is released in finally.
 */
package jsps.tasks;

import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentGroupsIconDecorator;
import it.garlevan.app.queuemetrics.smartTableDecorators.tasks.taskProcessFieldDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.tasks.taskStatusDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.tasks.taskTypeDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.timestampUnixDecor;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.jasper.runtime.HttpJspBase;

/**
 * The only per-instance state is two lazily created runtime helpers, so one instance can serve
 * concurrent requests; everything else lives in locals of _jspService.
 */
public final class qm_005ftaskreport_005fdetail_jsp extends HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Maps each included header and footer fragment to a timestamp; getDependants hands this map to
   * the container so it can tell when an include has changed.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // Capacity 3 matches the three fragments added below.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Package and class import sets, filled once in the static blocks below and returned unchanged
   * by getPackageImports and getClassImports.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // 15 packages are added, so the capacity of 20 avoids a rehash.
    _jspx_imports_packages = new java.util.LinkedHashSet<>(20);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.tpf.transaction.db");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.tasks");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.smartTableDecorators.tasks");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
  }

  static {
    // 15 class names are added, which again fits within the capacity of 20.
    _jspx_imports_classes = new java.util.LinkedHashSet<>(20);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.tasks.transactions.showTasksList");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.tasks.transactions.countTaskReportDetails");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.timestampUnixDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.agentGroupsIconDecorator");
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
   * volatile is required for the double-checked locking in the two getters below, so other threads
   * never see a partly built object.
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
    // The first check skips the lock on the common path; the second check, under the lock, lets
    // only one thread create the factory.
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
    // Same double-checked pattern as the expression factory, creating the instance manager from
    // the servlet config on first use.
    if (_jsp_instancemanager == null) {
      synchronized (this) {
        if (_jsp_instancemanager == null) {
          _jsp_instancemanager = org.apache.jasper.runtime.InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return _jsp_instancemanager;
  }

  private static String jsStringContent(String s) {
    if (s == null) {
      return "null";
    }
    // The 16 extra chars are headroom only; each escaped char adds five, so the builder may still
    // grow.
    StringBuilder sb = new StringBuilder(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>'
          || c == '&' || c == '\u2028' || c == '\u2029') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Empty lifecycle hooks; there is nothing to set up or tear down.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    final java.lang.String _jspx_method = request.getMethod();
    // Error dispatches skip the method check, so the error page still renders whatever method the
    // failing request used.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      // OPTIONS gets only the Allow header and an empty body; any other method besides GET, POST
      // and HEAD gets a 405 with the same header.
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
      // Arguments: error page /sys_errore_jsp.jsp, session required, an 8192-byte buffer and
      // autoflush. Buffering lets headers be set after the first writes and lets the catch block
      // discard output.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
      	// Runs before any session object is read, ahead of the context initialization below.
      	it.garlevan.app.queuemetrics.FA.startTransactionIfNoUser(request, response, "qm_start", "");
      
      out.write('\n');
      // The asset bundle markup is computed here and printed at the top of the head.
      String bundle = it.garlevan.app.queuemetrics.html.AssetManager.basicBundle(session, application, request);
      out.write('\n');

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

// Sets HTTP 1.1 no-cache headers
response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT");
// These headers still take effect because only newlines have been written so far, and they sit in
// the uncommitted buffer.
response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader("Pragma","no-cache");

// Start the execution timer
long xtime = System.currentTimeMillis();

// Initialize all the needed "global" variables
it.garlevan.app.queuemetrics.autenticazione.start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
// Filled by initOggettiContesto just above. appContext, decoder and user are then dereferenced
// with no null checks, so that call must leave them in the session.
LContext appContext = (LContext) session.getAttribute("TPF_CONTESTO");
LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
LUser user = (LUser) session.getAttribute("TPF_USER");
LErrors errori = (LErrors) session.getAttribute("TPF_ERRORI");
// A pending error message is shown once. It is copied, then removed from the session so a reload
// does not repeat it; with no error the string stays empty.
String erroreStr = "";
if(errori!=null) {
  erroreStr = errori.getError();
  errori=null;
  session.removeAttribute("TPF_ERRORI");
}


HtmlGeneratorEx generaHtml = new HtmlGeneratorEx(appContext, decoder);

// Layout preference
LayoutPrefsContainer lpc = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
// Layout preferences are built on a session's first request and cached for later pages.
if (lpc == null) {
  lpc = new LayoutPrefsContainer(application, request);
  session.setAttribute("LAYOUT_PREFS", lpc);
}


//URLS used
String webApp = Web.getWebApp(request);

// The return value is not used; only the call's own effects count here.
NoCache.getCurrentTheme(request, appContext);


      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(bundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true or false; when the envMode property is unset it defaults to production, so
      // this prints true.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload( session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
// Logged-on users get the plain title; others get it passed through lpc.securedString with a "-"
// argument.
if( user.userLoggedOn() ) {
      out.write("\n    <title>");
      out.print("Acme QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
} else {
      out.write("\n    <title>");
      out.print( lpc.securedString("Acme QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
}
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, appContext));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the WEB_DisableBackHistory integer and the escaped error text, which
      // lands inside the surrounding double quotes.
      out.print(appContext.getI("WEB_DisableBackHistory") );
      out.write(", \"");
      out.print(jsStringContent(erroreStr));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
String menuelement = ""; // not used
String jspname = application.getRealPath(request.getServletPath());
String pageClass = "qm-plain";
// The first matching substring wins, so order matters. "qa.jsp" does not match a path ending
// qap.jsp, because the character after "qa" there is 'p'. The admin class is added only when no
// named page matches; e.g. a path containing qm_adm gives "qm-plain qm-admin".
if( jspname.contains("synchronizer.jsp") ) {
  pageClass = "qm-synchro";
} else if( jspname.contains("reports.jsp") ) {
  pageClass = "qm-reports";
} else if( jspname.contains("homepage") ) {
  pageClass = "qm-homepage";
} else if( jspname.contains("qa.jsp") ) {
  pageClass = "qm-qa";
} else if( jspname.contains("qap.jsp") ) {
  pageClass = "qm-qap";
} else if( jspname.contains("memo.jsp") ) {
  pageClass = "qm-memo";
} else if( jspname.contains("transcription.jsp") ) {
  pageClass = "qm-transcription";
} else {
  if( jspname.contains("qm_adm") ) {
    pageClass = pageClass + " qm-admin";
  }
}

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(pageClass);
      out.write(" \" id=\"xBody\" >\n");
      // Every data-verb link posts through this form to webApp + "/tpf"; the two hidden fields
      // below are reset to empty by onLoadApplicativo.
      out.write("<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(webApp);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
      if( user.userLoggedOn() ) {
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
      } else {
      out.write("\n      <div class=\"");
      out.print( lpc.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
      }
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print( lpc.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");

        if( user.userLoggedOn() ) {

      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // Name and class description pass through Str.safeHtml before output, with " | " between
      // them.
      out.print(Str.safeHtml(user.getRealName()));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print(Str.safeHtml(user.getDesClasse()));
      out.write("\n          </div>\n      ");

        }

      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon=\'menu\'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
 if( user.userLoggedOn() ) { 
// Task links appear only for a logged-on user with the TASKS key; the TASKS_toBeDone count picks
// between the two markup variants.
if(user.hasKey("TASKS")){
 if( appContext.getI("TASKS_toBeDone") > 0  ){
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon=\'album\'></span>\n            </a>");
 } else {
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon=\'album\'></span>\n              </a>");
 }
 
    // The RSS link is emitted only when RSS_TASKS is a non-empty string, and it opens in a
    // separate window.
    String rss = appContext.getS("RSS_TASKS");
    if (rss.length() > 0) {
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(rss);
      out.write("\" title=\"");
      out.print(decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
}
}
      // Reset, user info, licence, home and logoff links sit inside the logged-on block opened
      // above, so anonymous visitors see only the empty container.
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon=\'refresh\'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon=\'info\'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon=\'file-text\'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon=\'home\'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon=\'sign-out\'></span>\n        </a>\n\n\n        ");
 } 
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The flip menu is built from context, user and decoder and rendered whether or not the user
      // is logged on.
      out.println(QmFlipMenu.generateQmFlipMenu(appContext, user,  decoder).drawHtml(appContext));
      // Leaving the hamburger hides the menu after 300 ms unless the pointer position at leave
      // time lies within the menu box, extended 16 px upward. Entering the menu cancels the
      // pending hide.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');");
      out.write("\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write("\n\n");


      out.write("\n\n<script defer>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"\";\n}\n\n</script>\n\n\n<div class=\"qm-form-body\">\n  <h1>");
      out.print(decoder.k("tsk_report_detail_title"));
      out.write("</h1>\n\n  ");

    // An empty table renders only the heading, with no table markup.
    LTable reportDetailsTbl = appContext.getLt("TASK_REPORT_DETAILS");
    if(reportDetailsTbl.numRows()!=0){

		// Display order differs from source column order. Column 11 (process id) shows third, and
		// the group icon columns 6 and 7 sit right after columns 4 and 5. taskTypeDecor reads
		// columns 0, 1 and 2, and taskProcessFieldDecor reads columns 0 and 11. Columns 8 to 10
		// are Unix timestamps.
		SmartTable table = new SmartTable("x", reportDetailsTbl);
		table.setDecoder(decoder);
		table.addColumn(decoder.k("tsk_list_tbl_id"),0,"60", new DangerouslySetHTMLDecor());
		table.addColumn(decoder.k("tsk_report_hdr_task_type"),1,"80", new taskTypeDecor(TaskFactory.getTaskListInReadableFormat(false),0,1,2));
		table.addColumn(decoder.k("tsk_report_hdr_processid"),11,"120", new taskProcessFieldDecor(0,11));
		table.addColumn(decoder.k("tsk_detail_short"),2,"180", new SafeHtmlDecor());
		table.addColumn(decoder.k("tsk_list_tbl_status"),3,"50", new taskStatusDecor(decoder));
		table.addColumn(decoder.k("tsk_detail_from"),4,"100", new SafeHtmlDecor());
		table.addColumn("&nbsp;", 6, "20", new agentGroupsIconDecorator(generaHtml));
		table.addColumn(decoder.k("tsk_detail_to"),5,"100", new SafeHtmlDecor());
		table.addColumn("&nbsp;", 7, "20", new agentGroupsIconDecorator(generaHtml));
		table.addColumn(decoder.k("tsk_detail_createdOn"),8,"100", new timestampUnixDecor());
		table.addColumn(decoder.k("tsk_detail_validFrom"),9,"100", new timestampUnixDecor());
		table.addColumn(decoder.k("tsk_detail_expiresOn"),10,"100", new timestampUnixDecor());
		table.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");
		out.println(table.render());
	}

      out.write("\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

String date = "";

// Creates date string for web page
try {
  // The format comes from a translated key. Any Throwable while formatting falls back to "LOCALE:"
  // plus the decoder locale, so the footer still renders.
  date = U.gtData(decoder.k("dateformat_completeshort"), new Date()); // format for date - carefully check translation
} catch (Throwable ex) {
  date = ("LOCALE:" + decoder.getLocale()); // date error
}

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
      if( user.userLoggedOn() ) {
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendor.example");
      out.write("')\" >\n          </div>  \n        ");
      } else {
      out.write("\n          <div class=\"");
      out.print( lpc.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print( lpc.securedString("https://www.vendor.example", ""));
      out.write("')\" >\n          </div>\n        ");
      }
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webApp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

    	// Elapsed time covers everything since xtime was taken before the session setup; e.g.
    	// xtime 1000 and now 1042 gives "took: 42ms".
    	out.println("<!-- Page rendering took: " + ( System.currentTimeMillis()-xtime ) + "ms -->" );

      	// When USER_SESSION_ABANDON is defined, the session is invalidated after the body is
      	// written. The footer below reads only locals (user, lpc, date), so it still renders.
      	if( appContext.defined( "USER_SESSION_ABANDON" )) {
    		session.invalidate();
    		out.println("<!-- Session abandon -->" );
    	}

      out.write("\n\n      ");
// Logged-on users see the plain version text and date; others get the version text through
// lpc.securedString, followed by the date.
if( user.userLoggedOn() ) {
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(date);
      out.write("\n      ");
} else {
      out.write("\n          ");
      out.print( lpc.securedString("26.10.3 -"));
      out.write(' ');
      out.print(date);
      out.write("\n      ");
}
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page with no error handling. Otherwise a committed response is
      // flushed as is, and an uncommitted one has its buffer cleared so the error page starts
      // empty. An IOException here is ignored so the original Throwable is still handled.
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
        // The page context forwards to the configured error page; if it was never obtained, the
        // Throwable is rethrown wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including early failures, so each request returns its page context to
      // the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
