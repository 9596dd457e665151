/*
 * Renders an HTML page that shows area-analysis results as CSV text, with one block for answered
 * calls and one for unanswered calls, each read from the session context and printed under a fixed
 * header row. _jspService runs the whole request. It filters HTTP methods, opens a page context
 * and reads the per-session containers. It then writes the shared header with title, logo, user
 * details and navigation links, followed by the page body and a footer with a date and the render
 * time. Two static helpers escape text on the way out: jsStringContent for values placed inside a
 * JavaScript string literal, and csvLinesToHtml for CSV text whose rows are separated by br tags.
 * Any throwable other than SkipPageException is handed to the page context, which passes it to the
 * configured error page.
 */
package jsps.qm;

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
 * One instance serves every request, so all per-request state lives in local variables of
 * _jspService; the only instance fields are the two lazily created, volatile runtime helpers.
 */
public final class results_005fstampaCsvAreaAnalysis_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Obtained once when the class loads; each request uses it to get and release its page context,
   * and _jsp_getExpressionFactory uses it to reach the JSP application context.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included page fragment to a timestamp; getDependants hands it to the Jasper runtime
   * through the JspSourceDependent interface.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Capacity 3 matches the three fragments registered below, and the linked map keeps them in
    // insertion order.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
    // The package and class import sets are filled here once and never changed afterwards;
    // getPackageImports and getClassImports return these same set instances.
    _jspx_imports_packages = new java.util.LinkedHashSet<>(22);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.debug");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.caricamento");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.asterisk.logs");
    _jspx_imports_packages.add("java.text");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_classes = new java.util.LinkedHashSet<>(12);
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
   * Both fields are volatile so the double-checked locking in the two getters below publishes a
   * fully built object to other threads.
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
   * The first null check skips the lock once the factory exists. The second check, made inside the
   * lock, stops two threads that both saw null from each building one.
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
   * Same double-checked pattern as _jsp_getExpressionFactory, applied to the instance manager
   * built from this servlet's config.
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

  public void _jspInit() {
  }

  private static String jsStringContent(String s) {
    String v = String.valueOf(s);
    StringBuilder sb = new StringBuilder(v.length());
    for (int i = 0; i < v.length(); i++) {
      char c = v.charAt(i);
      // U+2028 and U+2029 are included because JavaScript source treats them as line terminators.
      if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
          || c < 0x20 || c == 0x2028 || c == 0x2029) {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Escapes CSV text for HTML while keeping its row breaks. The input is split on br tags written
   * in any case, with optional whitespace and an optional slash. Each piece goes through
   * Str.safeHtml, and the pieces are joined again with a plain <br>. A null input yields an empty
   * string.
   */
  private static String csvLinesToHtml(String s) {
    if (s == null) {
      return "";
    }
    // A limit of -1 keeps trailing empty pieces, so "a;1<BR/>b;2<br>" splits into "a;1", "b;2" and
    // "", and the output keeps its final break.
    String[] lines = s.split("(?i)<br\\s*/?>", -1);
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < lines.length; i++) {
      if (i > 0) {
        sb.append("<br>");
      }
      sb.append(Str.safeHtml(lines[i]));
    }
    return sb.toString();
  }

  public void _jspDestroy() {
  }

  /**
   * Writes the whole page in one pass. The session attributes TPF_CONTESTO, TPF_DECODER and
   * TPF_USER are dereferenced without null checks, so they must be present by the time they are
   * read.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // Method filtering is skipped for error dispatches, so this page can still render when
    // forwarded as an error page from a request with any method.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and no body.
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
      // The arguments name the error page that receives uncaught throwables, request a session,
      // and set an 8192-byte buffer with autoflush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n");

// The asset bundle markup is built before any headers are set and is printed later inside the head
// element.
String pageHTML = AssetManager.basicBundle(session, application, request);

      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');

	// These three headers together stop browsers and proxies from caching the page; Expires holds
	// a fixed time in the past.
	response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
	response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma", "no-cache");

	// Start time for the render duration printed as an HTML comment in the footer.
	long xTime_startTime = System.currentTimeMillis();
	
	// obtains the language from the browser
	String acceptLangIn = request.getHeader("Accept-Language");
	// initializes the objects from the context
	start.initOggettiContesto( session, application, acceptLangIn);

	// Instantiate containers
	LContext ctx 	= (LContext) session.getAttribute("TPF_CONTESTO");
	LDecoder dec 	= (LDecoder) session.getAttribute("TPF_DECODER");
	// The three containers are cast straight from session attributes, so an attribute of another
	// type fails here with a ClassCastException.
	LUser userObj 	= (LUser) session.getAttribute("TPF_USER");

	// PANEL ERRORS MANAGEMENT
	LErrors errori = (LErrors) session.getAttribute("TPF_ERRORI");
	// The panel error is read once and then removed from the session, so it appears only on this
	// render. When no LErrors object exists it stays empty and doOnLoad receives "".
	String panelError = "";
	if (errori != null) {
		panelError = errori.getError();
		session.removeAttribute("TPF_ERRORI");
	} 

	// Built from the context and decoder; used only for the Return button in the body.
	HtmlGeneratorEx hg = new HtmlGeneratorEx(ctx, dec);

	// Auxiliary variables for Layout Preferences purposes
    LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
	// Layout preferences are created on the first request of a session and cached under
	// LAYOUT_PREFS for later ones.
	if(layoutPrefs == null) {
		layoutPrefs = new LayoutPrefsContainer(application, request);
		session.setAttribute("LAYOUT_PREFS", layoutPrefs);
	}
	
	// Second level menu preference
	String theme2nd = "";

	// Web application prefix, reused for the form action and for the keep-alive spacer image in
	// the footer.
	String webApp = Web.getWebApp(request);

	theme2nd = NoCache.getCurrentTheme(request,ctx);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( pageHTML );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints a bare true or false into the script: true unless the envMode system property is
      // set to a value other than "production".
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");

          // A logged-on user gets the plain title; anyone else gets whatever
          // layoutPrefs.securedString returns for the title with "-" as its second argument.
          if (userObj.userLoggedOn()) { 
      
      out.write("\n    <title>");
      out.print("Sampleware QueueMetrics version 26.10.3");
      out.write("</title>\n  ");

        } else { 
      
      out.write("\n    <title>");
      out.print(layoutPrefs.securedString("Sampleware QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");

        } 

      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, ctx));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the WEB_DisableBackHistory integer and then the panel error. The error
      // is passed through jsStringContent because it sits inside double quotes in a script block.
      out.print(ctx.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print(jsStringContent(panelError));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

// Define html class for pages, based on the page being served
// The body class is chosen by substring checks in order, so a path matching more than one name
// takes the first branch; "qap.jsp" is tested after "qa.jsp" for that reason. getRealPath can
// return null when the webapp is not unpacked, and then contains() throws.
String pagePath = application.getRealPath(request.getServletPath());
String this_bodyClass;
if (pagePath.contains("synchronizer.jsp")) {
  this_bodyClass = "qm-synchro";
} else if (pagePath.contains("reports.jsp")) {
  this_bodyClass = "qm-reports";
} else if (pagePath.contains("homepage")) {
  this_bodyClass = "qm-homepage";
} else if (pagePath.contains("qa.jsp")) {
  this_bodyClass = "qm-qa";
} else if (pagePath.contains("qap.jsp")) {
  this_bodyClass = "qm-qap";
} else if (pagePath.contains("memo.jsp")) {
  this_bodyClass = "qm-memo";
} else if (pagePath.contains("transcription.jsp")) {
  this_bodyClass = "qm-transcription";
} else {
  this_bodyClass = "qm-plain";
  // qm-admin is appended only in the fallback branch, so a qm_adm path that matches one of the
  // earlier names does not get it.
  if (pagePath.contains("qm_adm")) {
    this_bodyClass = this_bodyClass + " qm-admin";
  }
}

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(this_bodyClass);
      // Every data-verb link and button posts through this form to webApp + "/tpf". The hidden
      // TPF_VERBO and TPF_XPAR1 fields carry the verb and its parameter.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(webApp);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // Logged-on users get a fixed logo class; otherwise the class comes from
 // layoutPrefs.securedString with an empty fallback.
 if (userObj.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(dec.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print(layoutPrefs.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(dec.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(dec.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      out.print(layoutPrefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 if (userObj.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // The user's real name and class description pass through Str.safeHtml before they reach the
      // markup.
      out.print(Str.safeHtml(userObj.getRealName()) );
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print(Str.safeHtml(userObj.getDesClasse()) );
      out.write("\n          </div>\n      ");

         }
      
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(dec.k("hdr_links") );
      out.write("\">\n\n\n        ");
 // Navigation links appear only for a logged-on user, and the tasks link also requires the TASKS
 // key. Both TASKS_toBeDone branches write the same link and differ only in whitespace.
 if (userObj.userLoggedOn()) { 
        if (userObj.hasKey("TASKS")) {     
        if ( ctx.getI("TASKS_toBeDone") > 0 ) { 
        // check out if there are new tasks
      
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(dec.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else {
      
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(dec.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 
        // link to task rss feed
        String rss_tasks = ctx.getS("RSS_TASKS");
        // The RSS link is written only when RSS_TASKS is non-empty; its value is used directly as
        // the href.
        if (rss_tasks.length() > 0) { 
      
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(rss_tasks);
      out.write("\" title=\"");
      out.print(dec.k("hdr_tasks_rss") );
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 }
      }
      
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print(dec.k("hdr_resetquery") );
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print(dec.k("hdr_user") );
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print(dec.k("fp_licenceinfo") );
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print(dec.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print(dec.k("hdr_logoff") );
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The second-level menu is built from the context, user and decoder, and its HTML is drawn
      // using the context.
      out.println(QmFlipMenu.generateQmFlipMenu(ctx, userObj, dec).drawHtml(ctx));
      // The script in this block shows the header buttons when the mouse enters the hamburger. On
      // leaving, it waits 300 ms and hides the menu only if the last cursor position lies outside
      // the menu's box, whose top edge is extended 16 px upward to cover the gap.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write(' ');
      out.write('\n');
      // onLoadApplicativo clears both hidden form fields, so a later submission starts without a
      // verb left over from earlier.
      out.write("           \n\n            \n<script defer>          \nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"\";\n} \n</script>\n\n");

String urlPagina="";
// The origin page stored under CODA_pagina_provenienza is passed to the Return button together
// with the qm_area_analysis verb.
urlPagina= ctx.getS("CODA_pagina_provenienza");

      out.write("\n\n<h1>Export analysis data in CSV format</h1>\n<br>\n");
      out.print(hg.button("Return", true, "width: 160px", "qm_area_analysis" , urlPagina));
      out.write("\n<hr>\n\n\n");
      out.write("\n<h2>Analysis detail answered calls</h2> \n");
 // The header row and its <br> are added outside csvLinesToHtml, so that break stays markup. Only
 // the rows are escaped: "123;4;60;10<br>456;1;30;5" renders as two lines under the header.
 String CSV_OK = ctx.getS("CSV_dati_area_analisi_ok");  
      out.write("<pre>");
      out.print( "Caller id;Taken calls;Duration;Wait<br>" +  csvLinesToHtml(CSV_OK) );
      out.write("</pre>\n\n<br>  \n\n");
      out.write("\n<h2>Analysis detail unanswered calls</h2> \n");
 // Same layout as the answered block, with the unanswered-call columns and the
 // CSV_dati_area_analisi_ko context value.
 String CSV_KO = ctx.getS("CSV_dati_area_analisi_ko");  
      out.write("<pre>");
      out.print( "Caller id;Lost calls;Wait;Position<br>" +  csvLinesToHtml(CSV_KO) );
      out.write("</pre>\n\n<br> \n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

    String dataPage = "";
    
    String sData = "";
    try {
        // The footer date uses the decoder's dateformat_completeshort pattern. If formatting
        // throws anything, "LOCALE:" plus the decoder locale is shown instead, so the footer still
        // renders.
        sData = U.gtData(dec.k("dateformat_completeshort"),new Date());
    } catch (Throwable t) {
        sData = "LOCALE:" + dec.getLocale();
    }
    
    dataPage = sData;
 

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // Logged-on users get a fixed footer logo and link target; for others, both values go through
 // layoutPrefs.securedString with empty fallbacks.
 if (userObj.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendor.example");
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print(layoutPrefs.securedString("qm-footer-logo",""));
      out.write("\" onclick=\"myhref('");
      out.print(layoutPrefs.securedString("https://www.vendor.example", ""));
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webApp);
      // The one-pixel spacer image loads from the webApp prefix and carries the syskeepalive id.
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
      // Elapsed milliseconds since xTime_startTime; a start at 1000 and a time of 1042 here prints
      // "took: 42ms".
      out.println("<!-- Page rendering took: " + (System.currentTimeMillis()-xTime_startTime) +"ms -->");
		// The session is invalidated only after the page has been rendered this far. The rest of
		// the page uses objects that were already read into local variables.
		if (ctx.defined("USER_SESSION_ABANDON")) { session.invalidate(); out.println("<!-- Session abandon -->"); } 
      out.write("\n\n      ");
 // The version text and date are printed for every user; for users who are not logged on, the
 // version passes through layoutPrefs.securedString first.
 if (userObj.userLoggedOn()) { 
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(dataPage);
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print(layoutPrefs.securedString("26.10.3 -"));
      out.write(' ');
      out.print(dataPage);
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write(' ');
      out.write('\n');
      out.write("\n\n  \n");
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the request without error handling. For other throwables, buffered
      // output is flushed if the response is already committed and discarded otherwise, so the
      // error page starts with an empty buffer.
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
        // When a page context exists, the throwable goes to the configured error page; otherwise
        // it is rethrown wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including errors, so the page context obtained from the factory is
      // always handed back.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
