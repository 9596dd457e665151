/*
 * Renders an HTML page that reports whether the session's context, decoder and user objects are
 * all present and whether the context's CHKCONTEXT_Result equals 1, printing "All Is Ok" or
 * "Something wrong". The request first passes an HTTP method filter. It then calls FA, loads the
 * asset bundle, sets no-cache headers and runs start.initOggettiContesto, and only after that
 * reads the session attributes that every later step depends on. Output is written in order: head
 * and scripts, a header with logo, user links and flip menu, the check result, and a footer with
 * date and render time, which may end by invalidating the session. All output goes through a
 * buffered writer taken from a page context that the finally block releases, and failures are
 * passed to that page context for error handling.
 */
package jsps.qm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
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
 * Serves the page as a servlet. JspSourceDependent lets the container look up the included
 * fragments in _jspx_dependants to detect changes, and JspSourceImports reports the import sets
 * built below.
 */
public final class check_005fcontext_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by all requests; it supplies the per-request page context in _jspService and takes it
   * back in the finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // Maps each included fragment path to its stored modification stamp. The three entries are the
    // header, page footer and footer fragments whose markup is written inline in _jspService.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Package and class imports exposed through getPackageImports and getClassImports so the
    // container can resolve unqualified names used by the page.
    _jspx_imports_packages = new java.util.LinkedHashSet<>(16);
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
    _jspx_imports_classes = new java.util.LinkedHashSet<>(14);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.KA");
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
   * Both fields are volatile because the getters below use double-checked locking, and volatile
   * makes a reference set by one thread fully visible to the others.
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
   * Creates the expression factory lazily, once per instance. The second null check inside the
   * lock stops two threads that both saw null from each creating one.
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
   * Same lazy, double-checked creation as the expression factory, here for the instance manager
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

  /**
   * Empty hook, so the page sets up nothing per instance when it is loaded.
   */
  public void _jspInit() {
  }

  /**
   * Empty hook, so there is nothing to tear down when the instance is removed.
   */
  public void _jspDestroy() {
  }

  /**
   * Handles each request. Every value used for rendering is a local variable, so concurrent
   * requests share nothing except session and application attributes.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method filter, so an error forwarded here from a request with any
    // other method still renders.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body, and returns before any page context
      // is created.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD, for example PUT, gets a 405 status with the same
      // Allow list.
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
      // Arguments are the error page URL, session required, an 8192-byte buffer and autoflush.
      // Because of the buffer, output written before an exception can still be discarded as long
      // as the response is uncommitted.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

out.write("\n\n\n\n\n\n\n\n\n");
FA.startTransactionIfNoUser(request, response,"qm_start","");

out.write('\n');
out.write('\n');

	// The bundle is computed before any markup and printed as the first content inside head.
	String J_bundle = AssetManager.basicBundle(session, application, request);
	out.write('\n');
	
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

		// No-cache headers
		HttpServletResponse rA = response;
		rA.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
		rA.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
		rA.setHeader("Pragma","no-cache");
		
		
		// Start time. The footer subtracts it from fAFtrEnd and writes the elapsed milliseconds
		// into an HTML comment.
		long fAHdrBegin = System.currentTimeMillis();
        /** 
         * Now retrieve the session objects and layout info 
        */

	start.initOggettiContesto(session, application , request.getHeader("Accept-Language"));

	// Each of these session attributes may be null. The check further down logs which ones are
	// missing and counts every one of them against the result.
	LContext oCtx = (LContext) session.getAttribute("TPF_CONTESTO");
	LDecoder oDec = (LDecoder) session.getAttribute("TPF_DECODER");
	LUser oUsr = (LUser) session.getAttribute("TPF_USER");
	LErrors oErr = (LErrors)session.getAttribute("TPF_ERRORI");
	String errore = "";
	// A pending error message is consumed exactly once. It is copied into errore and removed
	// from the session, so a reload does not show it again. With no error object, errore stays
	// the empty string.
	if ( oErr != null ) {
		errore = oErr.getError();
		oErr = null;
		session.removeAttribute("TPF_ERRORI");
	}

	HtmlGeneratorEx oHG = new HtmlGeneratorEx( oCtx, oDec );
	
	// Layout preferences are created on the first request of a session and stored under
	// LAYOUT_PREFS, so later requests in that session reuse the same object.
	LayoutPrefsContainer oLayoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
	if ( oLayoutPrefs == null ) {
		oLayoutPrefs = new LayoutPrefsContainer( application, request );
		session.setAttribute("LAYOUT_PREFS", oLayoutPrefs );
	}

	// Web application prefix, used below both for the form action and for the spacer image URL.
	final String FOLDER = Web.getWebApp( request );
	
    String finalTheme = NoCache.getCurrentTheme(request, oCtx);

out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
out.print( J_bundle );
out.write("\n\n  <script>\n      window.isProduction = ");
// Prints true only when the envMode system property is absent or exactly "production". For
// example, envMode=dev prints false.
out.print( System.getProperty("envMode", "production").equals("production") );
out.write("\n  </script>\n\n  ");
out.print( AssetManager.hotReload(session, application, request));
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print("UTF-8");
out.write("\" />\n  ");
// The title depends on logon state. A logged-on user gets the plain text, otherwise the text is
// passed through securedString. The same split recurs for the logo, footer logo, footer link and
// version line.
if (oUsr.userLoggedOn()) {
out.write("\n    <title>");
out.print("Acme QueueMetrics version 26.10.3");
out.write("</title>\n  ");
} else {
out.write("\n    <title>");
out.print(oLayoutPrefs.securedString("Acme QueueMetrics version 26.10.3","-"));
out.write("</title>\n  ");
}
out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print(NoCache.favicon( request, oCtx ));
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
// doOnLoad receives the integer WEB_DisableBackHistory and the consumed error message. The message
// is passed through safeJSParmContent because it is placed inside a double-quoted JavaScript
// string literal.
out.print(oCtx.getI("WEB_DisableBackHistory"));
out.write(',');
out.write(' ');
out.write('"');
out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errore));
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");


// The body class is chosen from the real file path of the requested servlet. The first substring
// that matches wins, so the order of tests matters.
String finalClassName = "";
final String FILE = application.getRealPath(request.getServletPath());


// Only the fallback branch can add " qm-admin". A path containing both "reports.jsp" and "qm_adm"
// gets just "qm-reports". This page's own path matches none of the names, so it gets "qm-plain",
// plus " qm-admin" when the path contains qm_adm.
if (FILE.contains("synchronizer.jsp")) {
  finalClassName="qm-synchro";
} else if (FILE.contains("reports.jsp")) {
  finalClassName="qm-reports";
} else if (FILE.contains("homepage")) {
  finalClassName="qm-homepage";
} else if (FILE.contains("qa.jsp")) {
  finalClassName="qm-qa";
} else if (FILE.contains("qap.jsp")) {
  finalClassName="qm-qap";
} else if (FILE.contains("memo.jsp")) {
  finalClassName="qm-memo";
} else if (FILE.contains("transcription.jsp")) {
  finalClassName="qm-transcription";
} else {
  finalClassName="qm-plain";

  if (FILE.contains("qm_adm")) {
    finalClassName += " qm-admin";
  }
}

out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print( finalClassName );
// The header form posts to FOLDER plus "/tpf" with hidden TPF_VERBO and TPF_XPAR1 fields that
// start empty. The header links carry data-verb and data-param attributes instead of real targets.
out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
out.print( FOLDER );
out.print( "/tpf" );
out.write("\" encoding=\"");
out.print( "UTF-8" );
out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print( "TPF_VERBO" );
out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print( "TPF_XPAR1" );
out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
// The logo div returns to qm_start2.do. Its title comes from the decoder key, so it follows the
// user's language.
if (oUsr.userLoggedOn()) {
out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(oDec.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>  \n    ");
} else {
out.write("\n      <div class=\"");
out.print(oLayoutPrefs.securedString("qm-logo", ""));
out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(oDec.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>\n    ");
}
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(oDec.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n      <img src=\"");
out.print(oLayoutPrefs.getLogo());
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
if (oUsr.userLoggedOn()) {
out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
// Real name and class description go through safeHtml before output, so markup characters in user
// data are not emitted raw.
out.print(it.garlevan.tpf.Str.safeHtml(oUsr.getRealName()));
out.write(' ');
out.write('|');
out.write(' ');
out.print(it.garlevan.tpf.Str.safeHtml(oUsr.getDesClasse()));
out.write("\n          </div>\n      ");
}
out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
out.print(oDec.k("hdr_links"));
out.write("\">\n\n\n        ");
// The whole link block is emitted only for a logged-on user. The task link additionally needs the
// TASKS key, and TASKS_toBeDone selects between its two branches.
if (oUsr.userLoggedOn()) {
				if (oUsr.hasKey("TASKS")) {
          if ( oCtx.getI("TASKS_toBeDone") > 0) {
            out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print(oDec.k("hdr_tasks"));
out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 
           } else {
out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print(oDec.k("hdr_tasks"));
out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 
           } 

            // The RSS link is rendered only when RSS_TASKS is non-empty, and it opens in a
            // separate window.
            String rssLink = oCtx.getS("RSS_TASKS");
            if ( rssLink.length() > 0 ) {
out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
out.print(rssLink);
out.write("\" title=\"");
out.print(oDec.k("hdr_tasks_rss"));
out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
  }
        }
out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
out.print(oDec.k("hdr_resetquery"));
out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
out.print(oDec.k("hdr_user"));
out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
out.print(oDec.k("fp_licenceinfo"));
out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
out.print(oDec.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
out.print(oDec.k("hdr_logoff"));
out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
} //userLoggedOn
out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
// Builds the flip menu from context, user and decoder, then renders it into xMenu1.
out.println(QmFlipMenu.generateQmFlipMenu(oCtx, oUsr, oDec).drawHtml(oCtx));
// The script shows the menu on hover over the hamburger. Leaving starts a 300 ms timer that hides
// the menu unless the pointer lies inside the menu's box, which is extended 16 px upward. Entering
// the menu cancels the timer.
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write('\n');
out.write('\n');
out.write('\n');

// Logs entry and exit, and logs each of the three session objects that is null, under the name in
// CLASS.
final String CLASS = "check_context.jsp";
U.log( request, application, "Inizio classe "+CLASS);
if ( oCtx == null ) {
	U.log( request, application, "Context null" );
}
if ( oDec == null ) {
	U.log( request, application, "oDec null" );
}
if ( oUsr == null ) {
	U.log( request, application, "User session null" );
}
U.log( request, application, "Fine classe "+CLASS);

// oK is true only when all three objects exist and CHKCONTEXT_Result equals 1. If oCtx is null the
// extra test is skipped and oK stays false. For example, all objects present with a result of 0
// prints "Something wrong".
boolean oK = oCtx != null && oDec != null && oUsr != null ;
if ( oCtx != null ) {
	//	aggiungi qua ulerious verifiche su oCtx
	oK &= oCtx.getI("CHKCONTEXT_Result") == 1;
}
String csMsg = oK ? "All Is Ok" : "Something wrong";


out.write('\n');
out.write('\n');
out.print( csMsg );
out.write("\n<br>\n\n");
out.write('\n');
out.write("\n</div>\n</main>\n\n");
out.write('\n');
out.write(' ');
out.write(' ');
// The footer date uses the decoder's dateformat_completeshort pattern. Any Throwable while
// formatting falls back to "LOCALE:" followed by the decoder's locale.
String oPageFooterDate = "";
try {
	oPageFooterDate = U.gtData( oDec.k("dateformat_completeshort"), new Date() );
} catch ( Throwable thr ) {
	oPageFooterDate = "LOCALE:"+oDec.getLocale();
}

out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
// A logged-on user gets the plain footer logo class and link, otherwise both go through
// securedString with an empty second argument.
if (oUsr.userLoggedOn()) {
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print("https://www.vendor.example");
out.write("')\" >\n          </div>  \n        ");
} else {
out.write("\n          <div class=\"");
out.print(oLayoutPrefs.securedString("qm-footer-logo", ""));
out.write("\" onclick=\"myhref('");
out.print(oLayoutPrefs.securedString("https://www.vendor.example", ""));
out.write("')\" >\n          </div>\n        ");
}
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
out.print( FOLDER );
// A 1x1 spacer image under the web app prefix, with id syskeepalive.
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

        // Elapsed time from fAHdrBegin. For example, 1250 and 1310 print "Page rendering took:
        // 60ms" inside an HTML comment.
        long fAFtrEnd = System.currentTimeMillis();
        out.println( "<!-- Page rendering took: "+(fAFtrEnd-fAHdrBegin)+"ms -->");
        /**
         * Drop session for Abandon
         */
      if ( oCtx.defined("USER_SESSION_ABANDON") ) {
        // The session is invalidated only after every attribute has been read. Everything written
        // afterwards uses local variables rather than the session.
        session.invalidate();
        out.println( "<!-- Session abandon -->");
      }

out.write("\n\n      ");
// The version line uses the same logon split as the title, followed by the formatted footer date.
if (oUsr.userLoggedOn()) {
out.write("\n          ");
out.print("26.10.3 - ");
out.write(' ');
out.print(oPageFooterDate);
out.write("\n      ");
} else {
out.write("\n          ");
out.print(oLayoutPrefs.securedString("26.10.3 -"));
out.write(' ');
out.print(oPageFooterDate);
out.write("\n      ");
}
out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
out.write('\n');
out.write('\n');
out.write('\n');
  } catch (java.lang.Throwable t) {
    // SkipPageException means the page chose to stop, so it is not handled as an error. For other
    // failures, a committed response is flushed and an uncommitted buffer is cleared. IOExceptions
    // raised during that cleanup are ignored so the original Throwable is the one that gets
    // reported.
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
      // With a page context the failure goes to its exception handling, which uses the error page
      // given when the context was created. Without one, the failure is wrapped in a
      // ServletException.
      if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      else throw new ServletException(t);
    }
  } finally {
    // Runs on every path through the try block, so the page context is always handed back to the
    // factory.
    _jspxFactory.releasePageContext(_jspx_page_context);
  }
}
}
