/*
 * Renders an admin list page of CBT records as one HTML document: a header with user links and the
 * flip menu, a search box, create and delete buttons, a paged, sortable table, and a footer.
 * _jspService first filters the HTTP method, then builds a page context. It reads the context,
 * decoder and user objects from the session and passes them to every later helper, so they must be
 * in place before any output that uses them. The whole page sits in one POST form whose hidden
 * TPF_VERBO and TPF_XPAR1 fields, filled by script, pick the next transaction. Any throwable
 * during rendering goes to the page's error page.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptCbts;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.YesNoDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTableTransactor;
import it.garlevan.tpf.presentation.html.XssFilter;
import it.garlevan.tpf.transaction.db.PagedTransactor;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

/**
 * Page servlet whose only request work is done in _jspService; the other members are the hooks the
 * Jasper runtime calls through HttpJspBase, JspSourceDependent and JspSourceImports.
 */
public final class cfg2_005fcbts_005flist_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Shared by all instances and requests; supplies page contexts, and releases them again in the
   * finally block of _jspService.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to a Long value; getDependants hands it to the container,
   * which can then tell whether an included fragment changed.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // The initial capacity of 7 matches the seven fragments put below; LinkedHashMap keeps them in
    // insertion order.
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
   * Package names reported through getPackageImports; the set is filled once in the static block
   * and not changed afterwards.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Fully qualified class names reported through getClassImports, filled in the same static block
   * as the package set.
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
    _jspx_imports_packages.add("it.garlevan.tpf.transaction.db");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(19);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.YesNoDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor");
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
   * Lazy, thread-safe getter: the unsynchronized null check keeps later calls lock-free, and the
   * second check inside the lock stops two threads that raced past the first from both assigning.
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
   * Same double-checked pattern as the expression factory getter, building the instance manager
   * from this servlet's config on first use.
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
   * No setup or teardown is needed; the page keeps no per-instance resources beyond the two lazy
   * fields.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Handles every request: rejects unsupported methods, then writes the page in order head,
   * header, list body, footer, so the session objects read near the start are used all the way
   * down to the footer.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped on error dispatches, so the page can still render when it is
    // reached as an error target from a request of any method.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; no page context is created, so
      // nothing below runs.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, such as PUT or DELETE, gets a 405 with the same Allow list; this also
      // returns before the try block, so the finally release is not reached.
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
      // Arguments: error page "/sys_errore_jsp.jsp", a session required, an 8192-character buffer,
      // and autoflush on; the buffer is what lets the catch block discard partial output before
      // forwarding to the error page.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

  // Runs before any session object is read below; it is given the request, the response, the verb
  // "qm_start" and an empty string.
  it.garlevan.app.queuemetrics.FA.startTransactionIfNoUser( request, response, "qm_start", "" );

out.write('\n');

	// Computed here but printed only later, as the first item inside the head element.
	String basicBundle = AssetManager.basicBundle(session, application, request);	
	

out.write('\n');
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

	response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
	response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma", "no-cache");
	
	// Captured before session setup and the table query, so the render time printed in the footer
	// covers nearly all of the page's work.
	long startTime = System.currentTimeMillis();
	// The context, decoder and user objects must be put into the session before the casts below.
	// The code that follows calls methods on user, cx and decoder with no null check.
	it.garlevan.app.queuemetrics.autenticazione.start.initOggettiContesto(session,application, request.getHeader("Accept-Language") );		
	LContext cx = (LContext)session.getAttribute("TPF_CONTESTO");	
	LDecoder decoder = (LDecoder)session.getAttribute("TPF_DECODER");
	LUser user = (LUser)session.getAttribute("TPF_USER");
	
	// Errors are read once and then removed from the session, so a message appears on this render
	// only; a plain reload shows no error. With no stored errors, errorString stays empty.
	LErrors errors = (LErrors)session.getAttribute("TPF_ERRORI");
	String errorString = "";
	if (errors != null ) {
		errorString = errors.getError();
		errors = null;
		session.removeAttribute("TPF_ERRORI");
	}
	
	// Shared by the create and delete buttons and by the edit-button column decorator further
	// down.
	HtmlGeneratorEx htmlGen = new HtmlGeneratorEx(cx,decoder);	

	// Layout preferences are built on a session's first request and then reused from the session
	// attribute for every later page in that session.
	it.garlevan.app.queuemetrics.html.LayoutPrefsContainer lpc = (it.garlevan.app.queuemetrics.html.LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
	if (lpc == null ) {
		lpc = new it.garlevan.app.queuemetrics.html.LayoutPrefsContainer(application, request);
		session.setAttribute("LAYOUT_PREFS",lpc);
	}
	
	// Web application prefix used for the form action and the spacer image URL.
	String WEB = it.garlevan.tpf.Web.getWebApp(request);
	String currentTheme = NoCache.getCurrentTheme( request, cx);
	

out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
out.print( basicBundle );
out.write("\n\n  <script>\n      window.isProduction = ");
// Prints true when the envMode system property is absent, since its default is "production", or
// equals "production"; any other value prints false.
out.print(System.getProperty("envMode", "production").equals("production"));
out.write("\n  </script>\n\n  ");
out.print( AssetManager.hotReload(session, application, request) );
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( "UTF-8");
out.write("\" />\n  ");
// Logged-on users get the title as is; otherwise the title goes through lpc.securedString with "-"
// as its second argument.
if (user.userLoggedOn()) {
out.write("\n    <title>");
out.print( "Acme QueueMetrics version 26.10.3");
out.write("</title>\n  ");
} else {
out.write("\n    <title>");
out.print( lpc.securedString("Acme QueueMetrics version 26.10.3","-"));
out.write("</title>\n  ");
}
out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print( NoCache.favicon(request, cx) );
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
// doOnLoad receives the WEB_DisableBackHistory value as an integer first argument and the error
// text as its second.
out.print( cx.getI("WEB_DisableBackHistory"));
out.write(',');
out.write(' ');
out.write('"');
// The error text is placed inside a double-quoted script string, so it is escaped for a JavaScript
// parameter rather than for HTML.
out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errorString) ) ;
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

  // body CSS class chosen from the page's path
  String addClass = "";
  // The body class comes from substring checks on the real path, and the first match wins; this
  // page's path contains neither of the listed names but does contain "qm_adm", so it gets
  // "qm-plain qm-admin".
  String realPath = application.getRealPath(request.getServletPath());
  if (realPath.contains("synchronizer.jsp")) {
    addClass = "qm-synchro";    
  } else if (realPath.contains("reports.jsp")) {
    addClass="qm-reports";
  } else if (realPath.contains("homepage")) {
    addClass="qm-homepage";
  } else if (realPath.contains("qa.jsp")) {
    addClass="qm-qa";
  } else if (realPath.contains("qap.jsp")) {
    addClass="qm-qap";
  } else if (realPath.contains("memo.jsp")) {
    addClass="qm-memo";
  } else if (realPath.contains("transcription.jsp")) {
    addClass="qm-transcription";
  } else {      
   addClass="qm-plain";
   if (realPath.contains("qm_adm")) {
     addClass += " qm-admin";
   }
  }

out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print( addClass);
// This is the only form on the page and it comes first, so the scripts that use document.forms[0]
// reach it and its two hidden fields; the form posts to the web prefix plus "/tpf".
out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
out.print( WEB);
out.print( "/tpf");
out.write("\" encoding=\"");
out.print( "UTF-8");
out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print( "TPF_VERBO");
out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print( "TPF_XPAR1");
out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
// The logo div has a fixed class for logged-on users; for others its class goes through
// lpc.securedString with an empty second argument.
if (user.userLoggedOn()) {
out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>  \n    ");
} else {
out.write("\n      <div class=\"");
out.print( lpc.securedString("qm-logo","") );
out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>\n    ");
}
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n      <img src=\"");
out.print( lpc.getLogo());
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
if (user.userLoggedOn()) {

out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
// The user's real name and class description are escaped with Str.safeHtml before they go into the
// markup.
out.print( Str.safeHtml(user.getRealName()) );
out.write(' ');
out.write('|');
out.write(' ');
out.print( Str.safeHtml(user.getDesClasse()) );
out.write("\n          </div>\n      ");

}

out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
out.print( decoder.k("hdr_links"));
out.write("\">\n\n\n        ");

// The header links are written only for logged-on users; the task link also needs the TASKS key,
// and both branches of the TASKS_toBeDone test write a task link with the verb qm_memo_load.
if (user.userLoggedOn()) {

  if (user.hasKey("TASKS")) {
  
    if (cx.getI("TASKS_toBeDone")>0) {
out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print( decoder.k("hdr_tasks"));
out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else { 
out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print( decoder.k("hdr_tasks"));
out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 

    // tmpRSS.length() is called with no null check, so cx.getS must return a non-null string; an
    // empty value means no RSS link is written.
    String tmpRSS = cx.getS("RSS_TASKS");
    if (tmpRSS.length() > 0) {
out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
out.print( tmpRSS);
out.write("\" title=\"");
out.print( decoder.k("hdr_tasks_rss"));
out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 } 

  }


out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
out.print( decoder.k("hdr_resetquery"));
out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
out.print( decoder.k("hdr_user"));
out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
out.print( decoder.k("fp_licenceinfo"));
out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
out.print( decoder.k("hdr_logoff"));
out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");

}

out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
// The flip menu is built from the same context, user and decoder used by the header, then drawn
// into the xMenu1 container.
out.println( QmFlipMenu.generateQmFlipMenu( cx,user,decoder).drawHtml(cx) );
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write('\n');
// The script sets the hidden verb to "qm_cfg2_cbts" followed by "_list", and XPAR1 to "WithQuery",
// so the next submit of the form, for example from the search box, reloads this list with the
// current search text.
out.write("\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
out.print( "TPF_VERBO");
out.write(".value = \"");
out.print( "qm_cfg2_cbts" );
out.write("_list\";\n\tdocument.forms[0].");
out.print( "TPF_XPAR1");
out.write(".value = \"WithQuery\";\n  //setFocus( \"");
out.print( PagedTransactor.getQueryField("TABCBTS") );
out.write("\" );\n}\n\nvar page_enableAdminSearch = true;\nvar setFocusPath = \"");
// setFocusPath carries the same query field name used as the search input's id, and stVerbPrefix
// carries the verb prefix also passed to deleteSelected below.
out.print( PagedTransactor.getQueryField("TABCBTS") );
out.write("\";\nvar stVerbPrefix = \"");
out.print( "qm_cfg2_cbts" );
out.write("\";\n</script>\n\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <div class=\"L-column L-gap-24\">\n    <h2>CBTs</h2>\n\n    <div class=\"qm-editor-search\">\n        ");

out.write("\n        ");
out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
// The search input's id and name both come from getQueryField("TABCBTS"), and its value is read
// from the context under that same key, so the submitted text round-trips into the box on the next
// render.
out.print( PagedTransactor.getQueryField("TABCBTS") );
out.write("\" name=\"");
out.print( PagedTransactor.getQueryField("TABCBTS") );
out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
// The stored search text is user input placed in an HTML attribute, so it is HTML-encoded first.
out.print( XssFilter.encodeToHtml(cx.getS(PagedTransactor.getQueryField("TABCBTS")))  );
out.write("\" placeholder=\"");
out.print( decoder.k("tsk_lists_search"));
out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
out.write("\n        <div class=\"qm-editor-button\">");
// The create button starts the qm_cfg2_cbts_edit verb with parameter "N".
out.print( htmlGen.button( decoder.k( "editor_create_new") , true , "" , "qm_cfg2_cbts_edit" , "N", "Q-button-primary" ));
out.write("</div>\n        <div>");
// The delete button runs the client function deleteSelected for the qm_cfg2_cbts prefix; it works
// with the checkboxes written by the SelectDecor column.
out.print( htmlGen.buttonScript(decoder.k("editor_delete_selected"), true, "", "deleteSelected('qm_cfg2_cbts')", "Q-button-secondary"));
out.write("</div>\n    </div>\n\n    ");

      // The table is bound to id "TABCBTS", the list verb, and the ptCbts.SORTINGS options, and it
      // is the source of every count, page number and rendered row below.
      SmartTableTransactor smart = new SmartTableTransactor(cx,"TABCBTS", "qm_cfg2_cbts_list", ptCbts.SORTINGS ); 
      // In each addColumn call the second argument is a sorting id; the "sent" and "offline"
      // columns use 5 and 4, so the ids do not follow display order. The checkbox and edit columns
      // both use 0 and give no sort field.
      smart.addColumn( "<input type='checkbox' onclick='selectAll(this);'></input>",  //---key                      
						0, "30px",  //--- Id sorting, width
                        new SelectDecor());
						
      smart.addColumn( decoder.k( "edit_cbt_name") ,    //---key                      
						1, "150px", "name",  //--- Id sorting, width, columnsortfield
                        new SafeHtmlDecor());
      smart.addColumn( decoder.k( "edit_cbt_description") ,     //---key                      
						2, "200px", "description",  //--- Id sorting, width, columnsortfield
                        new SafeHtmlDecor());
      smart.addColumn( decoder.k( "edit_cbt_key") ,    //---key                      
						3, "100px","read_key", // Id sorting, width, column sort field
                        new SafeHtmlDecor());
      smart.addColumn( decoder.k( "edit_cbt_sent") ,    //---key                      
						5, "100px", "track", // Id sorting, width, column sort field
                        new SafeHtmlDecor());
      smart.addColumn( decoder.k( "edit_record_cbt_offline") ,   //---key                      
						4, "100px","deleted", //--- Id sorting, width, column sort field
                        new YesNoDecor());
      // The last column has a blank header and renders an edit button for each row through the
      // same htmlGen and verb prefix.
      smart.addColumn( "&nbsp;",              //---blank header
                        0, "20px", // ID, WIDTH 
                        new PtButtonModificaDecor( htmlGen, "qm_cfg2_cbts" ));


      // The top pagination bar appears only when the query matched at least one row; it shows the
      // total, prev and next buttons, and the current page out of the total pages.
      if (smart.getNRigheTotaliQuery() > 0) {


out.write("\n        ");
out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
out.print( decoder.k( "editor_items_found") );
out.write(' ');
out.print( smart.getNRigheTotaliQuery());
out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
// The prev and next buttons call the list verb with "P" or "N" and are enabled by hasPreviousPage
// and hasNextPage; for example, on page 1 of 3 only next is enabled.
out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", smart.hasPreviousPage(), "qm_cfg2_cbts_list", "P") ); 
out.write("\n    ");
out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", smart.hasNextPage(), "qm_cfg2_cbts_list", "N") );
out.write("\n    |\n    <div>");
out.print( decoder.k( "editor_n_page")  );
out.write(' ');
out.print(  smart.getPaginaCorrenteQuery());
out.write(' ');
out.print( decoder.k( "editor_page_of") );
out.write(' ');
out.print(  smart.getNPagineTotaliQuery());
out.write("</div>\n  </div>\n</div>\n");
out.write("\n    ");
 } 

out.write("\n    ");
 // The table is rendered only when the current page holds rows, a count separate from the query
 // total used for the bars.
 if (smart.numRows() > 0) { 
smart.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
out.println( smart.render() );
 } 

// A total of zero shows the no-results box in place of the bottom bar; otherwise the prev and next
// buttons repeat below the table.
if (smart.getNRigheTotaliQuery()==0) { 
out.write("\n        ");
out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
out.print( decoder.k("editor_no_items_found" ));
out.write("\n  </div>\n</div>\n");
out.write("\n    ");
 } else { 
out.write("\n        ");
out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
out.println("<div>" + GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", smart.hasPreviousPage(), "qm_cfg2_cbts_list", "P") + "</div>");
out.write("\n  ");
out.println( GarlevanHtml.secondaryButton( "<span garlevan-icon='chevron-right'></span>" , smart.hasNextPage(),"qm_cfg2_cbts_list","N"));
out.write("\n</div>\n");
out.write("\n    ");
 } 

out.write("\n  </div>\n</div>\n\n\n");
out.write("\n</div>\n</main>\n\n");
out.write('\n');
out.write(' ');
out.write(' ');

  // Any throwable while formatting the date with the locale's dateformat_completeshort pattern
  // falls back to "LOCALE:" plus the decoder's locale, so the footer still renders.
  String LAST_UPDATE_STRING = "";
  try {
    LAST_UPDATE_STRING = it.garlevan.tpf.U.gtData(decoder.k("dateformat_completeshort"), new java.util.Date());
  } catch (Throwable t) {
    LAST_UPDATE_STRING = "LOCALE:" + decoder.getLocale();
  }

out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
// Logged-on users get the footer logo with a fixed class and link; for others both pass through
// lpc.securedString with an empty second argument.
if (user.userLoggedOn()) {
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print( "https://www.acme.example");
out.write("')\" >\n          </div>  \n        ");
} else {
out.write("\n          <div class=\"");
out.print( lpc.securedString("qm-footer-logo","") );
out.write("\" onclick=\"myhref('");
out.print( lpc.securedString("https://www.acme.example","") );
out.write("')\" >\n          </div>\n        ");
}
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
// A 1×1 image with the id syskeepalive, loaded from the web prefix.
out.print( WEB );
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// Written as an HTML comment; for example, a startTime of 1000 and a current time of 1042 print
// "took: 42ms".
out.println( "<!-- Page rendering took: " + (System.currentTimeMillis() - startTime) + "ms -->" );

    // The session is invalidated only here, after every session read; the rest of the page uses
    // local variables only, so it still renders.
    if (cx.defined( "USER_SESSION_ABANDON" )) {
      session.invalidate();
      out.println("<!-- Session abandon -->");
    }

out.write("\n\n      ");

// The footer text is the version string plus the formatted update time; for users who are not
// logged on, the version part goes through lpc.securedString.
if (user.userLoggedOn()) {

out.write("\n          ");
out.print( "26.10.3" + " - ");
out.write(' ');
out.print( LAST_UPDATE_STRING);
out.write("\n      ");
 } else { 
out.write("\n          ");
out.print( lpc.securedString("26.10.3"+ " -")  );
out.write(' ');
out.print( LAST_UPDATE_STRING);
out.write("\n      ");
} 

out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException is let through silently; for anything else, buffered output is flushed
      // if the response is already committed, or cleared so the error page does not mix with a
      // half-written list, and an IOException there is ignored.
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
        // With a page context, the throwable goes to the declared error page; if it failed before
        // one existed, it is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on both normal and failed renders so the page context goes back to the factory; the
      // early returns for OPTIONS and 405 happen before the try, where no context exists.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
