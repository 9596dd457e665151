/*
 * Renders the reports page as one HTML response: it screens the HTTP method, sets no-cache
 * headers, reads per-session context, decoder, user, error and layout objects, then writes the
 * head, header bar, menu, report area and footer in one pass. Session objects feed the markup, and
 * whether the user is logged on chooses between literal text and text passed through
 * layoutPrefs.securedString. Between the header and the report area, FA is asked for a qm_start
 * transaction and, unless reports_NeverUsed is 1, for a qm_reports_load of the last report id. Any
 * throwable goes to the page context's exception handling, and the page context is released in the
 * finally block.
 */
package jsps.qm;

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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

/**
 * One instance serves concurrent requests, so per-request state lives in locals of _jspService;
 * the two volatile fields are the only instance state.
 */
public final class reports_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Shared factory that hands out and takes back the per-request page context and gives access to
   * the JSP application context.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Filled once in the static block below and returned by getDependants; its keys are the four
   * included fragments whose markup is written inline in _jspService.
   */
  private static Map<String,Long> _jspx_dependants;

  static {
    // Insertion order is kept, and a capacity of 4 fits the four entries.
    _jspx_dependants = new LinkedHashMap<String,Long>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/spinner_div.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Reported to the container through getPackageImports; filled once and never changed afterwards.
   */
  private static final Set<String> _jspx_imports_packages;

  /**
   * Reported through getClassImports, in the order the entries are added.
   */
  private static final Set<String> _jspx_imports_classes;

  static {
    // With the default 0.75 load factor, capacity 16 holds up to 12 entries before resizing, which
    // covers the twelve packages added here.
    _jspx_imports_packages = new LinkedHashSet<String>(16);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
    // Capacity 12 gives a resize threshold of 9, so the nine class names added below fit without
    // growing the set.
    _jspx_imports_classes = new LinkedHashSet<String>(12);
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
   * Volatile so that the double-checked locking in the getters below shows other threads a fully
   * built object rather than a partly set reference.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  public Map<String,Long> getDependants() {
    return _jspx_dependants;
  }

  public Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * The first null check skips locking on every later call; the second, inside the lock, stops two
   * threads that both saw null from each creating a factory.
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
   * Same double-checked pattern as the expression factory, locking on this instance.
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
   * No per-instance setup; the lazy getters create what is needed on first use.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Per-request entry point; everything it renders is built from the request, the session and the
   * servlet context.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for error dispatches, so an error forwarded here from any method
    // still renders. Otherwise OPTIONS gets only an Allow header, and a method such as DELETE gets
    // 405 plus the same header.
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

    // Declared before the try so the catch and finally blocks can reach them; _jspx_page_context
    // stays null if getPageContext throws, which the handler checks.
    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      // Set before the writer is obtained so that UTF-8 applies to everything written below.
      response.setContentType("text/html;charset=UTF-8");
      // Requests "/sys_errore_jsp.jsp" as the error page, a session, an 8192-byte buffer and
      // autoflush; the buffer is what lets the catch block discard partial output.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // These writes emit only whitespace and change nothing in the markup.
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
 
  
  
  // Computed before any markup and printed as is at the start of the head element.
  String bundle = AssetManager.reportsBundle(session, application, request);
  
  

      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

	// A past Expires date plus no-store and no-cache makes browsers and proxies refetch the page
	// on every visit; they can still be set because only newlines sit in the 8192-byte buffer so
	// far.
	response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
	response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma", "no-cache");
	
    // per misure performance
    long timeA = System.currentTimeMillis(); 

    // inizializzazioni busines login
    start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

    // Read after the start.initOggettiContesto call above; each cast assumes the attribute holds
    // that type.
    LContext lContext = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder lDecoder = (LDecoder) session.getAttribute("TPF_DECODER");
    LUser lUser = (LUser)session.getAttribute("TPF_USER");
	// The error is consumed once: its text is copied, then the attribute is removed so a reload
	// does not show it again. With no error object the message stays empty and doOnLoad receives
	// an empty string.
	LErrors lErrors = (LErrors)session.getAttribute("TPF_ERRORI");
	String errorMessage = "";
	if (lErrors!=null) {
		errorMessage = lErrors.getError();
		lErrors = null;
		session.removeAttribute("TPF_ERRORI");
	}
    // The instance is not kept; only what its constructor does with lContext and lDecoder matters
    // here.
    new HtmlGeneratorEx(lContext, lDecoder);

    // Built once per session and cached under LAYOUT_PREFS, so later requests in the same session
    // reuse the same object.
    LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
    if (layoutPrefs==null) {
      layoutPrefs = new LayoutPrefsContainer (application, request);
      session.setAttribute("LAYOUT_PREFS", layoutPrefs);
    }

	// Prefixes the form action, the font URL and the spacer image, so those paths resolve under
	// the web application's root.
	String appPath = Web.getWebApp(request);	 	
	
	// The return value is not used here.
	NoCache.getCurrentTheme(request, lContext);	
	// Appears in the page title and the footer.
	final String qmversion = "26.10.3";

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( bundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true when envMode is unset or equals "production"; with envMode set to "dev" the
      // script receives false.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");

    // Logged-in users see the plain title; otherwise the text goes through
    // layoutPrefs.securedString with "-" as its second argument.
    if(lUser.userLoggedOn()) {
	out.write("\n    <title>");
	out.print( "Acme QueueMetrics version " + qmversion );
	out.write("</title>\n  ");
  } else {
	out.write("\n    <title>");
	out.print( layoutPrefs.securedString( "Acme QueueMetrics version " + qmversion, "-" ) );
	out.write("</title>\n  ");
  }
	out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
	out.print( NoCache.favicon( request, lContext ) );
	out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
	// doOnLoad receives the WEB_DisableBackHistory integer and the error message; the message goes
	// through Tag.safeJSParmContent before being placed between the double quotes of a script
	// string.
	out.print(lContext.getI("WEB_DisableBackHistory"));
	out.write(',');
	out.write(' ');
	out.write('"');
	out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errorMessage));
	out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

    String classPage = "";

    // §§todo volendo le pagine plain potrebbero ricevere un trattamento speciale
    classPage = "";
    // The body class comes from substrings of the real file path, checked in order, and the first
    // match wins. This page's path contains "reports.jsp" and gives "qm-reports"; "qap.jsp" does
    // not contain "qa.jsp", so it reaches its own branch.
    String ServletPath = application.getRealPath( request.getServletPath() );
    if ( ServletPath.contains("synchronizer.jsp") ) classPage = "qm-synchro";
    else if ( ServletPath.contains("reports.jsp") ) classPage = "qm-reports";
    else if (ServletPath.contains("homepage") ) classPage = "qm-homepage";
    else if ( ServletPath.contains("qa.jsp") ) classPage = "qm-qa";
    else if ( ServletPath.contains("qap.jsp") ) classPage = "qm-qap";
    else if ( ServletPath.contains("memo.jsp") ) classPage = "qm-memo";
    else if ( ServletPath.contains("transcription.jsp") ) classPage = "qm-transcription";
    else {
    	// Paths matching none of the names fall back to qm-plain. If the path contains "qm_adm", "
    	// qm-admin" is appended, giving "qm-plain qm-admin".
    	classPage = "qm-plain";
    	if ( ServletPath.contains("qm_adm") ) classPage += " qm-admin";
    }

	  out.write("\n\n<body class=\"qm-scrollbar qm-include ");
	  out.print( classPage );
	  // One POST form to appPath plus "/tpf" wraps the header, body and footer; the hidden
	  // TPF_VERBO and TPF_XPAR1 fields are written with empty values, while the header links carry
	  // data-verb and data-param attributes.
	  out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
	  out.print( appPath );
	  out.print( "/tpf" );
	  out.write("\" encoding=\"");
	  out.print( "UTF-8" );
	  out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
	  out.print( "TPF_VERBO" );
	  out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
	  out.print( "TPF_XPAR1" );
	  out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");

    // Logged-on users get the literal qm-logo class; for others the class name goes through
    // securedString with an empty second argument.
    if(lUser.userLoggedOn()) {
	out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
	out.print( lDecoder.k("hdr_qmlogo_returntohomelink") );
	out.write("\" >\n      </div>  \n    ");
  } else {
	out.write("\n      <div class=\"");
	out.print( layoutPrefs.securedString("qm-logo", "") );
	out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
	out.print( lDecoder.k("hdr_qmlogo_returntohomelink") );
	out.write("\" >\n      </div>\n    ");
  }
	out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
	out.print( lDecoder.k("hdr_qmlogo_returntohomelink") );
	out.write("\">\n      <img src=\"");
	out.print( layoutPrefs.getLogo() );
	out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");

		// Name and class description appear only for logged-on users, each passed through
		// Str.safeHtml.
		if(lUser.userLoggedOn()) {
	out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
	out.print( Str.safeHtml(lUser.getRealName()));
	out.write(' ');
	out.write('|');
	out.write(' ');
	out.print( Str.safeHtml(lUser.getDesClasse()));
	out.write("\n          </div>\n      ");
  	}
	out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
	out.print( lDecoder.k("hdr_links") );
	out.write("\">\n\n\n        ");
	// The whole link group is written only for a logged-on user; anyone else gets an empty
	// navigation container.
	if ( lUser.userLoggedOn() ) {
      // The task link needs the TASKS key; TASKS_toBeDone above zero selects the first form of its
      // markup.
      if (lUser.hasKey("TASKS")) {
        if ( lContext.getI("TASKS_toBeDone")>0 ) { 
        out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
        out.print( lDecoder.k("hdr_tasks") );
        out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
        } else {
        out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
        out.print( lDecoder.k("hdr_tasks") );
        out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
        }
        // The feed link appears only when RSS_TASKS is non-empty and opens in a separate target.
        final String rssUrl = lContext.getS("RSS_TASKS");
        if (rssUrl.length()>0) {
        out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
        out.print( rssUrl );
        out.write("\" title=\"");
        out.print( lDecoder.k("hdr_tasks_rss") );
        out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
  	    }
      }
	// Reset, user page, licence, home and logoff links follow for every logged-on user, told apart
	// by their data-verb values.
	out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
	out.print( lDecoder.k("hdr_resetquery") );
	out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
	out.print( lDecoder.k("hdr_user") );
	out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
	out.print( lDecoder.k("fp_licenceinfo") );
	out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
	out.print( lDecoder.k("hdr_qmlogo_returntohomelink"));
	out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
	out.print( lDecoder.k("hdr_logoff") );
	out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");

		}
	out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
// The menu is built from context, user and decoder, then drawn with the context; println adds a
// line separator after it.
out.println( QmFlipMenu.generateQmFlipMenu(lContext, lUser, lDecoder).drawHtml(lContext) );
	// Hovering the button shows the menu. Leaving it starts a 300 ms timer that hides the menu
	// unless the pointer's leave position lay inside the menu box, whose top is stretched 16 px
	// upward. For a menu at top 60 and height 200, y from 44 to 260 counts as inside.
	out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
	out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
   
	// These FA calls run after the header is written and before the report area. If
	// reports_NeverUsed is 1 it is reset to 0, so only that request skips the reload. Every other
	// request forces qm_reports_load with, for example, "reportId=42" when lastReportId is "42".
	FA.startTransactionIfNoUser(request, response, "qm_start", "");
	if (lContext.getI("reports_NeverUsed")==1) {
	    lContext.putI("reports_NeverUsed", 0);
	} else {
	    // ricaricare l'ultimo report
        FA.forceTransaction(request, response, "qm_reports_load", "reportId=" + lContext.getS("lastReportId"));
	}


      // The font URL is built from appPath, so it resolves under the application's context path.
      out.write("\n\n<style>\n\t@font-face {\n\t    font-family: \"Open Sans\";\n\t    src: url(");
      out.print( appPath );
      out.write("/img/fonts/OpenSans-Regular.ttf);\n\t}\n</style>\n\n");
 // include di spinner_div.jspf

      out.write("<div class=\"sk-cube-grid\" style=\"margin-top: 25%; margin: auto;\" id=\"spinner\">\n        <div class=\"sk-cube sk-cube1\"></div>\n        <div class=\"sk-cube sk-cube2\"></div>\n        <div class=\"sk-cube sk-cube3\"></div>\n        <div class=\"sk-cube sk-cube4\"></div>\n        <div class=\"sk-cube sk-cube5\"></div>\n        <div class=\"sk-cube sk-cube6\"></div>\n        <div class=\"sk-cube sk-cube7\"></div>\n        <div class=\"sk-cube sk-cube8\"></div>\n        <div class=\"sk-cube sk-cube9\"></div>\n</div>    ");
      // All three values are printed without quoting or escaping, so each context string becomes
      // script source as it stands; UserPreferences is the USER_Prefs table passed through
      // FA.persistLTable.
      out.write("\n\n<script>\n    var CurrentLanguage = ");
      out.print( lContext.getS("REPORTS_LanguageLabels") );
      out.write(";\n    var EnvironmentSetup = ");
      out.print( lContext.getS("REPORTS_cfg") );
      out.write(";\n    var UserPreferences = ");
      out.print( FA.persistLTable(lContext.getLt("USER_Prefs")) );
      // The reports container is written empty; the server adds nothing inside it.
      out.write(";\n</script>\n\n<div id=\"reports\">\n\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

 // include di 00_page_footer.jspf
 // include di 00_footer.jspf
	// scrive una sorta di link informativo nel footer pagina
	String lastUpdated = "";
	// Formats the current time with the decoder's dateformat_completeshort pattern. If any
	// throwable occurs, the footer instead shows "LOCALE:" followed by the decoder's locale.
	try {
		String format = lDecoder.k("dateformat_completeshort");
		lastUpdated = U.gtData(format, new Date());
	} catch (Throwable e) {
		lastUpdated = "LOCALE:" + lDecoder.getLocale();
	}

	
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");

    // Same split as the header logo, except that both the class name and the link target pass
    // through securedString for users who are not logged on.
    if(lUser.userLoggedOn()) {
	out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
	out.print( "https://www.vendor.example" );
	out.write("')\" >\n          </div>  \n        ");
  } else {
	out.write("\n          <div class=\"");
	out.print( layoutPrefs.securedString("qm-footer-logo", "") );
	out.write("\" onclick=\"myhref('");
	out.print( layoutPrefs.securedString("https://www.vendor.example", "") );
	out.write("')\" >\n          </div>\n        ");
  }
	out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
	out.print( appPath );
	out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// Reports milliseconds elapsed since just after the cache headers were set, so the footer markup
// written after this line is not counted.
out.println ("<!-- Page rendering took: " + (System.currentTimeMillis() - timeA) + "ms -->");
	// When USER_SESSION_ABANDON is defined, the session is invalidated here; the writes that
	// follow use only local variables, so nothing reads the session after that.
	if ( lContext.defined("USER_SESSION_ABANDON") ) {
		session.invalidate();
		out.println("<!-- Session abandon -->");
	}
	out.write("\n\n      ");

    	// The version and date are written as they are for logged-on users; for others the version
    	// text goes through the one-argument securedString.
    	if(lUser.userLoggedOn()) {
	out.write("\n          ");
	out.print( qmversion + " - " );
	out.write(' ');
	out.print( lastUpdated );
	out.write("\n      ");
  } else {
	out.write("\n          ");
	out.print( layoutPrefs.securedString(qmversion + " -" ) );
	out.write(' ');
	out.print( lastUpdated );
	out.write("\n      ");
  }
	out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
	// Closes the panel div and the form opened in the header, so the report area and footer sit
	// inside that single POST form.
	out.write("\n\n</div>\n\n</FORM>\n\n");
	out.write("\n</body>\n</html>\n");
	out.write('\n');
    } catch (Throwable t) {
      // SkipPageException means rendering was stopped on purpose and is left alone. For other
      // throwables, buffered output is flushed if the response is already committed, and cleared
      // otherwise so the error page is not mixed with partial HTML.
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
        // Forwards to the error page named at page-context creation; if the context was never
        // obtained, the throwable is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on success and on failure, handing the page context back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
