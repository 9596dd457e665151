/*
 * Renders the HTML page that lists the database's open and blocked transactions, inside the shared
 * header, menu and footer layout. Each request first checks the HTTP method, then loads
 * per-session objects (context, decoder, user, pending error, layout preferences) that
 * start.initOggettiContesto is expected to have placed in the session. Those objects then drive
 * what the header, links and footer show. The body itself holds only placeholders and an htmx
 * element that, once loaded, fetches the same .do address with a TBL query. Output is buffered, so
 * a failure before the buffer is committed can discard the partial page and hand control to the
 * error page.
 */
package jsps.dbtest;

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
 * One servlet instance serves all concurrent requests, so every per-request value lives in local
 * variables of _jspService. The only fields are static metadata and two helpers that are looked up
 * once.
 */
public final class dbtest_005finnodb_005ftransaction_005fviewer_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Supplies a PageContext at the start of each request and takes it back in the finally block of
   * _jspService.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Returned by getDependants so the container can tell when any of the three included header and
   * footer fragments has changed.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // The initial capacity of 3 matches the three fragments put just below.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package and class import lists, exposed through getPackageImports and getClassImports for the
   * container's import handling.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(16);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
  }

  static {
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(22);
    _jspx_imports_classes.add("it.garlevan.tpf.common.containers.LDecoder");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.WizardNavigationBar");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.jdbcTester.jdbcTester");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.jdbcTester.dbtestWizard");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.st.DataColumn");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.st.ColumnProcessor");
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
  }

  /**
   * Volatile so that the double-checked locking in the two getters below publishes a fully built
   * object to other threads.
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
   * Looks up the expression factory at most once. The second null check inside the lock stops two
   * threads that both saw null from each doing the lookup.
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
   * Same once-only lazy lookup as the expression factory, applied to the instance manager for this
   * servlet's config.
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

  public void _jspDestroy() {
  }

  /**
   * Writes the whole page in one pass: method check, session setup, head, header and menu,
   * transaction placeholders, then footer. A Throwable at any point goes to the catch block below.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method check, so an error forwarded here from a PUT or DELETE
    // request can still render.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty response; no page is built.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST, HEAD or OPTIONS is refused with 405 before a session or
      // page context is created.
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
      // Arguments: the error page that handlePageException forwards to, session required, an
      // 8192-byte buffer, and autoflush. Because of the buffer, the response stays uncommitted
      // until about 8 KB is written, which lets the headers set further down still take effect.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;




      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n");
      // Computed before any head markup and printed as the first item inside the head element.
      java.lang.String htmxRemoteBundle = AssetManager.htmxBundle(session, application, request);
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

	response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
	response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma", "no-cache");
	// Start time used by the footer to report how long rendering took.
	long pageStart = System.currentTimeMillis();

	//
	// Initialize context and establish sanity
	//
	start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

	// The code that follows dereferences ctx, dec and usr without null checks, so it relies on the
	// initOggettiContesto call above having stored all three in the session.
	LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
	LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
	LUser usr = (LUser) session.getAttribute("TPF_USER");

	// A pending error is shown only once: its text is copied and the attribute is removed, so
	// reloading the page does not repeat the message.
	LErrors err = (LErrors) session.getAttribute("TPF_ERRORI");
	String errore = "";
	if (err != null)
	{
		errore = err.getError();
		err = null;
		session.removeAttribute("TPF_ERRORI");
	}

	HtmlGeneratorEx html = new HtmlGeneratorEx(ctx, dec);

	// Layout preferences are created on a session's first visit and reused from the session
	// afterwards.
	LayoutPrefsContainer lpc = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
	if (lpc == null)
	{
		lpc = new LayoutPrefsContainer(application, request);
		session.setAttribute("LAYOUT_PREFS", lpc);
	}

	// Web application base path, used for the form action and the keep-alive image URL.
	String webapp = Web.getWebApp(request);

	String themeName = NoCache.getCurrentTheme(request, ctx);


      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( htmxRemoteBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints a bare true or false into the script. It is true when the envMode system property
      // is unset or equals "production", and false for any other value, such as "dev".
      out.print( System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");
 // Logged-on users get the literal title. Anyone else gets it passed through lpc.securedString
 // with "-" as the second argument.
 if (usr.userLoggedOn()) {
      out.write("\n    <title>");
      out.print( "Vendor QueueMetrics version 26.10.3" );
      out.write("</title>\n  ");
 } else {
      out.write("\n    <title>");
      out.print( lpc.securedString("Vendor QueueMetrics version 26.10.3", "-") );
      out.write("</title>\n  ");
 }
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, ctx) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the integer WEB_DisableBackHistory setting and the pending error text.
      // safeJSParmContent escapes that text for use inside the double-quoted JavaScript string it
      // is written into.
      out.print( ctx.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errore) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

  // Picks a body class from the first substring that matches the real path, so the order of the
  // checks decides ties. A path containing both "reports.jsp" and "homepage" gets qm-reports. A
  // path matching none, such as ".../qm_adm_users.jsp", gets "qm-plain qm-admin".
  java.lang.String realPath = application.getRealPath(request.getServletPath());
  java.lang.String bodyClass = "";

  if (realPath.contains("synchronizer.jsp")) {
      bodyClass += "qm-synchro";
  }
  else if (realPath.contains("reports.jsp")) {
      bodyClass += "qm-reports";
  }
  else if (realPath.contains("homepage")) {
      bodyClass += "qm-homepage";
  }
  else if (realPath.contains("qa.jsp")) {
      bodyClass += "qm-qa";
  }
  else if (realPath.contains("qap.jsp")) {
      bodyClass += "qm-qap";
  }
  else if (realPath.contains("memo.jsp")) {
      bodyClass += "qm-memo";
  }
  else if (realPath.contains("transcription.jsp")) {
      bodyClass += "qm-transcription";
  }
  else {
      bodyClass += "qm-plain";
      if(realPath.contains("qm_adm")){
      bodyClass += " qm-admin";
      }
  }

      // The chosen page class is added to the fixed scrollbar and include classes on the body
      // element.
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( bodyClass );
      // A single POST form wraps the whole page and targets the webapp path plus "/tpf". The two
      // hidden fields, TPF_VERBO and TPF_XPAR1, start empty.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( webapp );
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // The same home-link logo is used either way. For visitors who are not logged on, its CSS class
 // goes through securedString.
 if (usr.userLoggedOn()) {
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( dec.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print( lpc.securedString("qm-logo", "") );
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( dec.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
} 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( dec.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      out.print( lpc.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 if (usr.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // The user's real name and class description are escaped with Str.safeHtml before being
      // written into the markup.
      out.print( Str.safeHtml(usr.getRealName()) );
      out.write(" | ");
      out.print( Str.safeHtml(usr.getDesClasse()) );
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( dec.k("hdr_links") );
      out.write("\">\n\n\n        ");
 // The whole link group is built only for logged-on users. The tasks link additionally needs the
 // TASKS key, and TASKS_toBeDone decides which of the two branches writes it.
 if (usr.userLoggedOn()) {
 if (usr.hasKey("TASKS")) { 
if(ctx.getI("TASKS_toBeDone") >0){
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( dec.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
}else {
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( dec.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
}
     

    // The RSS link appears only when RSS_TASKS is non-empty. Its if block closes together with the
    // TASKS block right after the link markup, so it also requires the TASKS key.
    java.lang.String RSS_URL = ctx.getS("RSS_TASKS");
    if(RSS_URL.length() > 0){

      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print( RSS_URL );
      out.write("\" title=\"");
      out.print( dec.k("hdr_tasks_rss") );
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 }}// RSS_URL
      // The reset, user, licence, home and logoff links belong to the logged-on branch opened
      // above and are written whenever the user is logged on, whether or not the user holds TASKS.
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print( dec.k("hdr_resetquery") );
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print( dec.k("hdr_user") );
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print( dec.k("fp_licenceinfo") );
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print( dec.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print( dec.k("hdr_logoff") );
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 }
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The menu markup is built from the context, user and decoder, then drawn with the context.
      out.println( QmFlipMenu.generateQmFlipMenu (ctx, usr, dec).drawHtml(ctx) );
      // Hovering over the hamburger button shows the menu. Leaving it starts a 300 ms timer that
      // hides the menu unless the pointer is still inside the menu's box, whose top edge is moved
      // up 16 px to cover the gap. Entering the menu cancels the timer, and leaving the menu hides
      // it at once.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write("\n\n<div class=\"qm-form-body L-padding-32 L-column L-gap-24\">\n  <div class=\"L-column L-gap-24\">\n    <div class=\"L-row L-justify-spacebetween L-align-center\">\n      <h1>Current database transactions</h1>\n\n      <a href=\"./dbtest_inspector.do\" class=\"Q-button-tertiary\">\n          <span garlevan-icon='chevron-left'></span>\n          Back to Live Inspector\n      </a>\n\n    </div>\n  </div>\n\n");
      // On load, the htmx span requests this same .do address with a TBL query and replaces itself
      // with the response. The two id'd divs keep showing "Loading..." until other markup replaces
      // them.
      out.write("\n<span hx-get=\"./dbtest_innodb_transaction_viewer.do?TBL\"\nhx-swap=\"outerHTML\"\nhx-trigger=\"load\"></span>\n\n\n<h3>Open transactions</h3>\n\n<div id=\"tbl_current_transactions\">\nLoading...\n</div>\n\n\n<h3>Blocked transactions</h3>\n\n<div id=\"tbl_blockers\">\nLoading...\n</div>\n\n\n\n\n</div>\n\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

	// Formats the current time with the locale's short date pattern. If formatting fails for any
	// reason, the footer shows "LOCALE:" followed by the decoder's locale instead, so the line is
	// never left blank.
	java.lang.String lastUpdated = "";
	try {
		lastUpdated = U.gtData(dec.k("dateformat_completeshort"), new Date());
	} catch (java.lang.Throwable t) {lastUpdated = "LOCALE:"+dec.getLocale();}

	
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // The footer logo follows the same logged-on versus securedString split as the header logo.
 if (usr.userLoggedOn()) {
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.vendor.example" );
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print( lpc.securedString("qm-footer-logo", "") );
      out.write("\" onclick=\"myhref('");
      out.print( lpc.securedString("https://www.vendor.example", "") );
      out.write("')\" >\n          </div>\n        ");
} 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( webapp );
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
 // Writes the elapsed time since pageStart as an HTML comment. For example, 45 ms after the start
 // it writes "<!-- Page rendering took: 45ms -->".
 out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - pageStart) + "ms -->"); 
 // When the context defines USER_SESSION_ABANDON, the session is invalidated here. This comes
 // after every session read on the page, so the page still renders with the values read earlier.
 if (ctx.defined("USER_SESSION_ABANDON")) { session.invalidate(); out.println("<!-- Session abandon -->"); } 
      out.write("\n\n      ");
 // The version string and last-updated time are written plainly for logged-on users. For anyone
 // else, the version passes through securedString.
 if (usr.userLoggedOn()) {
      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print( lastUpdated );
      out.write("\n      ");
 } else {
      out.write("\n          ");
      out.print( lpc.securedString("26.10.3 -") );
      out.write(' ');
      out.print( lastUpdated );
      out.write("\n      ");
}
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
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
      // Runs on success and on failure alike, so the page context obtained for this request is
      // always handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
