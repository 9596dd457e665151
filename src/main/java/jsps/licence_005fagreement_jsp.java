/*
 * Renders the licence agreement page as a servlet. _jspService checks the HTTP method and sets up
 * the JSP page context. It then loads the per-session context objects and writes four parts in
 * order: a shared header with the user menu, the agreement text, a button area chosen by the
 * APPROVELIC_status context value, and a shared footer. The context, decoder, user and error
 * objects are read from session attributes after start.initOggettiContesto has run, so that call
 * must come before the reads. Output goes to a buffered JspWriter; on failure the buffer is
 * cleared if still uncommitted, the exception is passed to the page context, and the page context
 * is released in every case.
 */
package jsps;

import ch.garlevan.app.queuemetrics.KnownUrls;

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
import javax.servlet.jsp.JspFactory;

/**
 * Servlet form of the licence agreement page. It extends the Jasper HttpJspBase so the container's
 * JSP runtime routes each request to _jspService, and it reports its included sources and imports
 * through the two Jasper interfaces.
 */
public final class licence_005fagreement_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * One shared factory for all instances; it hands out and later takes back the PageContext used
   * by each request.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Maps each statically included page fragment and text file to a timestamp value, in insertion
   * order, for use through getDependants by the JSP runtime; the map is filled once when the class
   * loads.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // Capacity 4 matches the four included sources put below: header fragment, licence text, page
    // footer fragment and footer fragment.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/licence_text.jsp", Long.valueOf(1793008873441L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package names reported through getPackageImports; filled once in the static block below and
   * never changed afterwards.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Fully qualified class names reported through getClassImports, filled once in the static block
   * further down.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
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
  }

  static {
    // The set holds nine class names although its initial capacity is 12; a LinkedHashSet keeps
    // them in the order added.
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
   * Both fields start null and are created lazily on first use; volatile makes the double-checked
   * locking in the two getters publish a fully built object to other request threads.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  /**
   * These three getters return the shared static collections directly, so every caller sees the
   * same instance.
   */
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
   * Double-checked locking: the unsynchronized first test avoids taking the lock once the factory
   * exists, and the second test inside the lock stops two threads that both saw null from creating
   * it twice.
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
   * Same lazy pattern as the expression factory getter, keyed on the servlet config, so the
   * instance manager is built at most once per servlet instance.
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
   * Init and destroy hooks for the JSP lifecycle; this page needs no setup or teardown, so both
   * are empty.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Handles one request. The method check comes first, then the page context, then session setup,
   * and the page is written top to bottom. The header, body and footer all share the lContext,
   * lDecoder, lUser and layoutSettings values read near the start.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method filter is skipped for error dispatches, so this page can still be rendered as an
    // error target whatever the original request method was.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // An OPTIONS request gets only the Allow header and an empty body; nothing below runs.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD, for example PUT, gets a 405 with the same Allow
      // header.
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


    // Everything that writes output sits inside this try, so any Throwable reaches the handler at
    // the end and the page context is released in the finally block.
    try {
      response.setContentType("text/html;charset=UTF-8");
      // The arguments name the error page used by handlePageException, ask for a session, and set
      // an 8192-character output buffer with autoflush on. Because of the buffer, the header calls
      // below still work until that much output has been written.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n");

	// Called before any session object is read; the page passes the verb name "qm_start" and an
	// empty string.
	U.startTransactionIfNoContext( request, response, "qm_start", "" );
	

      out.write('\n');
      out.write('\n');

String basicBundle = AssetManager.basicBundle(session, application, request);

      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

	response.setHeader( "Expires", "Tue, 01 Jan 2002 00:00:00 GMT" );
	response.setHeader( "Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0" );
	response.setHeader( "Pragma", "no-cache" );

	// Start time for the rendering duration printed as an HTML comment in the footer.
	long start = System.currentTimeMillis();

	// Fills the session objects read just below, passing the browser's Accept-Language header; the
	// four getAttribute calls depend on this running first.
	it.garlevan.app.queuemetrics.autenticazione.start.initOggettiContesto( 
			session, 
			application, 
			request.getHeader("Accept-Language") );
	
	LContext lContext = (LContext) session.getAttribute( "TPF_CONTESTO" );
	LDecoder lDecoder  = (LDecoder)  session.getAttribute( "TPF_DECODER" );
	LUser lUser   = (LUser)   session.getAttribute( "TPF_USER" );
	LErrors lErrori = (LErrors) session.getAttribute( "TPF_ERRORI" );
	String sErr = "";
	// A pending error message is taken once and then removed from the session, so it reaches the
	// browser on this render only and not on the next request.
	if (lErrori != null) {
		sErr = lErrori.getError();
		lErrori = null;
		session.removeAttribute( "TPF_ERRORI" );
	}
	
	 // Builds the button HTML for the agreement area from the same context and decoder used
	 // elsewhere on the page.
	 HtmlGeneratorEx hh = new HtmlGeneratorEx(lContext, lDecoder);

	 
  LayoutPrefsContainer layoutSettings = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
 
            // The layout preferences are created only when the session has none and then stored,
            // so later pages in the same session reuse the same container.
            if (layoutSettings == null) {
                layoutSettings = new LayoutPrefsContainer(application, request);
                session.setAttribute("LAYOUT_PREFS", layoutSettings);
            }

  // webApp prefixes the form action, the footer spacer image and the imgUrl value.
  String webApp =  Web.getWebApp(request);
  String imgUrl = webApp +  "/img";
  String linkSx = "\n<div class=\"link_sx\">\n";
  String linkDx = "\n</div>\n\n";
  NoCache.getCurrentTheme(request, lContext);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(basicBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true only when the envMode system property is missing or exactly "production"; any
      // other value, such as "dev", prints false.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />");
      out.write("\n  ");
// A logged-on user gets the plain title text; otherwise the title goes through
// layoutSettings.securedString with "-" as the second argument. The same logged-on test chooses
// between plain and securedString output in the header logo and in the footer.
if (lUser.userLoggedOn()) { /* user logged on */
      out.write("\n    <title>");
      out.print("Examplesoft QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
} else {
      out.write("\n    <title>");
      out.print(layoutSettings.securedString("Examplesoft QueueMetrics version 26.10.3",  "-" ));
      out.write("</title>\n  ");
 } /* user logged on */
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, lContext)  );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad gets two arguments: the WEB_DisableBackHistory integer from the context, and the
      // one-time error message sErr, passed through Tag.safeJSParmContent because it is printed
      // inside a double-quoted JavaScript string.
      out.print( lContext.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(sErr));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 // Picks a CSS class for the body tag from the real file path of the requested servlet. The first
 // substring that matches wins, so a path holding both "reports.jsp" and "homepage" gets
 // "qm-reports". A path matching none of the listed names falls through to "qm-plain".
 String quality = "";
                    String path = application.getRealPath( request.getServletPath() );
                    if( path.contains( "synchronizer.jsp" ) ) {
                      quality = "qm-synchro";
                    } else if ( path.contains( "reports.jsp") ) {
                      quality = "qm-reports";
                    } else if ( path.contains( "homepage" ) ) {
                      quality = "qm-homepage";
                    } else if ( path.contains( "qa.jsp" ) ) {
                      quality = "qm-qa";
                    } else if ( path.contains( "qap.jsp" ) ) {
                      quality = "qm-qap";
                    } else if ( path.contains( "memo.jsp" ) ) {
                      quality = "qm-memo";
                    } else if ( path.contains( "transcription.jsp" ) ) {
                      quality = "qm-transcription";
                    } else {
                      quality = "qm-plain";

                      // The admin marker is added only in the plain branch; for example a path
                      // containing "qm_adm" and none of the earlier names gives "qm-plain
                      // qm-admin".
                      if( path.contains( "qm_adm" ) ) {
                        quality += " qm-admin";
                      }
                    } 


      // The id xBody is the element that addLocationAndThemeClasses in the head script looks up to
      // add the page-name and theme classes.
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( quality );
      // The whole page body sits inside this POST form aimed at webApp + "/tpf". The two hidden
      // fields TPF_VERBO and TPF_XPAR1 are the inputs that onLoadApplicativo addresses as
      // document.forms[0], so this form must be the first one on the page.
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
if (lUser.userLoggedOn()) { /* user logged on */
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( lDecoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
} else {
      out.write("\n      <div class=\"");
      out.print(layoutSettings.securedString("qm-logo", "") );
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( lDecoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
 } /* user logged on */
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( lDecoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      out.print(layoutSettings.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
// Name and user class are passed through Str.safeHtml before being printed into the markup; the
// block appears only for a logged-on user.
if (lUser.userLoggedOn()) { /* user logged on */
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print( Str.safeHtml(lUser.getRealName()  ) );
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml(lUser.getDesClasse()) );
      out.write("\n          </div>\n      ");
} 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( lDecoder.k("hdr_links") );
      out.write("\">\n\n\n        ");
// The header action links are written only for a logged-on user. The task link also needs the
// TASKS key, and the TASKS_toBeDone count picks between two forms of the same link.
if (lUser.userLoggedOn()) { /* user logged on */

        if (lUser.hasKey("TASKS"))  {
      int tasks = lContext.getI("TASKS_toBeDone");
      if (tasks > 0)  { 
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( lDecoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
}
            else {
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( lDecoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
}
      // The RSS link appears only when the RSS_TASKS context value is non-empty; its value is
      // printed as the href and opens in a separate window target.
      String taskFeedUrl = lContext.getS("RSS_TASKS");
            
      if (taskFeedUrl.length() > 0) { 
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print( taskFeedUrl );
      out.write("\" title=\"");
      out.print( lDecoder.k("hdr_tasks_rss") );
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
}
        }//if user has key tasks

      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print( lDecoder.k("hdr_resetquery") );
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print( lDecoder.k("hdr_user") );
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print( lDecoder.k("fp_licenceinfo") );
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print( lDecoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print( lDecoder.k("hdr_logoff") );
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // Builds the flip menu from the context, user and decoder and writes its HTML with println,
      // so a newline follows it.
      out.println(QmFlipMenu.generateQmFlipMenu(lContext, lUser, lDecoder).drawHtml(lContext));
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');

String message = "";
// The licence state that decides which buttons appear at the bottom of the agreement text.
String tipoLic = lContext.getS("APPROVELIC_status");

      // onLoadApplicativo sets the first form's verb field to "qm_autentica" and clears the
      // parameter field.
      out.write("\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"qm_autentica\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"\";\n//        setFocus( \"AUTH_logon\" );\n}\n</script>\n\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <h1>");
      out.print("QueueMetrics");
      out.write(" license agreement</h1>\n  <p style=\"margin: 0;\">\n    This agreement applies to version ");
      out.print("26.10.3");
      out.write(" of ");
      out.print("QueueMetrics");
      out.write("\n  </p>\n\n  <div id=\"licAgreement\" class=\"L-border L-border-radius-2 L-padding-16 qm-scrollbar\">\n    ");
      // licence text (static include of /licence_text.jsp)
      out.write("\r\n<p>\r\nPLEASE READ THIS SOFTWARE LICENSE AGREEMENT CAREFULLY. BY DOWNLOADING, INSTALLING OR USING THE SOFTWARE YOU INDICATE ACCEPTANCE OF AND AGREE TO THE TERMS AND CONDITIONS OF THIS AGREEMENT. IF YOU DO NOT AGREE TO THESE TERMS AND CONDITIONS, DO NOT DOWNLOAD, INSTALL OR USE THE SOFTWARE. THIS AGREEMENT DOES NOT SUPERCEDE ANY OTHER WRITTEN AGREEMENT BETWEEN YOU AND EXAMPLESOFT. \r\n<p>\r\nThis agreement (the \"Agreement\") is made between Examplesoft S.A., a Swiss firm with its principal offices located in Exampletown (Switzerland), via Esempio 1, Swiss company ID CHE-000.000.000, and you, the customer (\"Licensee\"). The terms and conditions of this Agreement are intended by the parties as a final expression of their agreement with respect to the subject matter hereof and may not be contradicted by evidence of any prior or contemporaneous agreement unless such agreement is signed by both parties. In the absence of such an agreement, this Agreement shall constitute the complete and exclusive statement of the terms and conditions and no extrinsic evidence whatsoever may be introduced in any judicial proceeding which may involve the Agreement. This Agreement may not be modified except by a writing executed by both parties hereto.\r\n");
      out.write("<p>\r\n<b>SECTION 1. GENERAL PROVISIONS.</b>\r\n<p>\r\nThe provisions of this Section 1 shall apply to any and all Software, as defined below. \r\n<p>\r\n1.1 Software. For the purpose of this Agreement, the licensed computer software program(s) downloaded and/or installed and the supporting documentation for such will be referred to as the \"Software.\" \r\n<p>\r\n1.2 Restrictions. Examplesoft reserves any rights not expressly granted to Licensee and retains title and full ownership rights under the copyright  and intellectual property laws of Switzerland or any other country. Licensee shall not modify, translate, reverse engineer, decompile or disassemble the Software or any part thereof or otherwise attempt to derive source code or create derivative works therefrom. Licensee are not allowed to remove, alter or destroy any proprietary, trademark or copyright markings or notices placed upon or contained with the Software.\r\n<p>\r\n1.3 Data transmission. The Software may require access to the internet in order to: 1. Validate the current license key; 2. Report on usage metrics; 3. Report on operating errors. Failure to provide such access may impact on the ability to run the software completely or in part.    \r\n");
      out.write("<p>\r\n1.4 Limitation of Remedies and Damages. IN NO EVENT WILL EXAMPLESOFT, ITS SUBSIDIARIES OR ANY OF THE LICENSORS, DIRECTORS, OFFICERS, EMPLOYEES OR AFFILIATES OF ANY OF THE FOREGOING BE LIABLE TO LICENSEE UNDER ANY CONTRACT, NEGLIGENCE, STRICT LIABILITY OR OTHER LEGAL OR EQUITABLE THEORY FOR ANY CONSEQUENTIAL, INCIDENTAL, INDIRECT OR SPECIAL DAMAGES WHATSOEVER (INCLUDING, BUT NOT LIMITED TO, DAMAGES FOR LOSS OF BUSINESS PROFITS, BUSINESS INTERRUPTION, LOSS OF BUSINESS INFORMATION AND THE LIKE), WHETHER FORESEEABLE OR UNFORESEEABLE, OR FOR COST OF PROCUREMENT OF SUBSTITUTE GOODS, TECHNOLOGY OR SERVICES, REGARDLESS OF THE BASIS OF THE CLAIM AND EVEN IF EXAMPLESOFT OR A EXAMPLESOFT REPRESENTATIVE HAS BEEN ADVISED OF THE POSSIBILITY OF SUCH DAMAGE. EXAMPLESOFT'S CUMULATIVE LIABILITY FOR DAMAGES FOR ANY CAUSE WHATSOEVER, AND REGARDLESS OF THE FORM OF THE ACTION, WILL BE LIMITED TO NO GREATER THAN THE AMOUNT OF MONEY PAID TO EXAMPLESOFT FOR THE SOFTWARE THAT CAUSED THE DAMAGES. NO ACTION MAY BE BROUGHT AGAINST EXAMPLESOFT LATER THAN ONE YEAR FROM THE TERMINATION OF THIS AGREEMENT.\r\n");
      out.write("<p>\r\n1.5 Warranties. THE LIMITED WARRANTIES AS DESCRIBED IN SECTION 2.2 OF THIS AGREEMENT ARE THE ONLY WARRANTIES PROVIDED BY EXAMPLESOFT AND ITS LICENSORS, WHO EXPRESSLY DISCLAIM ALL OTHER WARRANTIES, EXPRESS OR IMPLIED, INCLUDING BUT NOT LIMITED TO IMPLIED WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE WITH REGARD TO THE SOFTWARE AND ACCOMPANYING WRITTEN MATERIALS.\r\n<p>\r\n1.6 Examplesoft Trademarks. \"Examplesoft Trademarks\" stands for  all names, marks, logos, designs, trade dress and other brand designations used by Examplesoft in connection with its products and services. Licensee is granted no right, title or license to, or interest in, any Examplesoft Trademarks. Licensee acknowledges and agrees that any use of the Examplesoft Trademarks by Licensee will inure to the sole benefit of Examplesoft. If Licensee  acquires any rights in any Examplesoft Trademarks by operation of law or otherwise, it will immediately, at no cost or expense to Examplesoft, assign such rights to Examplesoft along with all associated goodwill.  \r\n<p>\r\n1.7 Term and Termination. This Agreement is effective for the term of the license grant unless sooner terminated, either through mutual agreement by the parties or by Licensee's material breach of the Agreement; provided, however, Licensee shall have ten (10) days from written notice to cure any such breach if curable. Upon any termination Licensee must immediately destroy the Software and all accompanying written materials and all copies.\r\n");
      out.write("<p>\r\n1.8 Governing laws. This Agreement shall be governed by and construed and enforced in accordance with the laws of  Canton Ticino and the Swiss Confederation. The parties agree that any legal action or proceeding with respect to this Agreement may be initiated only in courts located in Canton Ticino, Switzerland. By execution and delivery of this Agreement, the parties submit to and accept with regard to any such action or proceeding the exclusive jurisdiction of such courts\r\n<p>\r\n\r\n<b>SECTION 2. COMMERCIAL  LICENSE TERMS AND CONDITIONS.</b>\r\n<p>\r\nThe provisions of this Section 2 shall apply to Software licensed with a commercial license, as opposed to a free or evaluation license.\r\n<p>\r\n2.1 LICENSE. Subject to the terms and conditions of this Agreement and upon Licensee's full payment of the applicable fees, the Software shall be licensed, not sold, to Licensee by Examplesoft. The \"Commercial License key\" granted hereunder  will grant a specified set of features to operate on the Software for a specified period of time.   The License shall therefore be time-limited, non-exclusive, and non-sublicensable, and is defined as Licensee's right to:\r\n");
      out.write("<ul>\r\n(a) Licensee may install the Software with a Commercial License key on only one server, and may Use the server from any number of clients. \"Use\" shall mean that Licensee may use, access, run or otherwise interact with the Software in accordance with Examplesoft's published documentation for such Software, the restrictions implied by the Commercial License key  and the terms and conditions of this Agreement. No other use is permitted, including transfer or resale of the Commercial Licence key to a third party. Each Commercial License key can be installed on one server;  Licensee must not keep multiple servers running with the same Commercial License key. \r\n<p>\r\n(b) Licensee may make unlimited copies (in machine-readable form only) of each copy of the Software with a Commercial License licensed hereunder solely for backup or disaster recovery purposes. However, Licensee must reproduce each such copy without modification, including all copyright and other proprietary notices that are on the original copy. Such copies shall be in a form that does not allow the immediate Use and for backup purposes only.\r\n");
      out.write("<p>\r\n(c) Licensee is entitled to receive Minor Version Upgrades of the Software at no additional fees.  Examplesoft will specify on each released version of the Software which set of previous versions can be upgraded freely and which ones cannot.\r\n<p>\r\n(d) Licensee is entitled to receive a new copy of the Commercial License key if Examplesoft invalidates the old license key (e.g. for a feature enlargement) or decides to change its internal format.\r\n<p>\r\n(e) Licensee is not entitled to receive a new copy of the Commercial License key if Examplesoft invalidates the old license key because of detected violations of the terms of present document.\r\n</ul>\r\n\r\n2.2 Limited Warranty. Examplesoft warrants that it or its licensors retain(s) all intellectual property rights in the Software and any accompanying written materials provided by Examplesoft, including but not limited to copyright, and that it has the legal right to grant Licensee the License granted under this Agreement. Examplesoft also warrants for a period of thirty (30) days from the delivery date of the Software that the operation of the Software, as provided by Examplesoft, will substantially conform to Examplesoft's published documentation for the Software. In the event Licensee notifies Examplesoft during the warranty period that the Software does not meet these standards, Examplesoft shall, at its sole option and expense, either refund the purchase price, or repair or replace the Software as Licensee's sole and exclusive remedy. \r\n");
      out.write("<p>\r\nTHIS LIMITED WARRANTY IS THE ONLY WARRANTY PROVIDED BY EXAMPLESOFT WITH RESPECT TO THE SOFTWARE LICENSED UNDER THIS SECTION 2, AND EXAMPLESOFT EXPRESSLY DISCLAIMS ALL OTHER WARRANTIES, EXPRESS OR IMPLIED, INCLUDING BUT NOT LIMITED TO THE IMPLIED WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE.\r\n<p>\r\n<hr>\r\n<i>Postal enquiries:</i>\r\n<ul>\r\nExamplesoft S.A. <br>\r\nvia Esempio 1 <br>\r\n0000 Exampletown <br>\r\nSwitzerland <p>\r\nPhone:\t+41 00 000 00 00\r\n</ul>\r\n\r\n<i>Web sites:</i>\r\n<ul>\r\n");
      // Each link is produced by a KnownUrls method and printed as is inside the contact list of
      // the licence text.
      out.print( KnownUrls.linkQueuemetricsCom() );
      out.write("<br>\r\n");
      out.print( KnownUrls.linkGarlevanCh() );
      out.write("\r\n</ul>\r\n\r\n<i>Contact us:</i>\r\n<ul>\r\n");
      out.print( KnownUrls.linkContactUs() );
      out.write("\r\n</ul>\r\n\r\n<i>Support forums:</i>\r\n<ul>\r\n");
      out.print( KnownUrls.linkForum() );
      out.write("\r\n</ul>\r\n<p>\r\n\r\n");
      out.write("\n  </div>\n\n  ");

  // Case-insensitive choice of the button area. "SHOW" gives a back button with verb qm_licence;
  // "YES" gives a Continue button with verb qm_start; "NO" gives only a message. Any other value,
  // such as an empty string, gives the two buttons that submit qm_licence_agree with parameter YES
  // or NO.
  if (tipoLic.equalsIgnoreCase( "SHOW" )) {

      out.write("\n    ");
      out.print( hh.iconButton( "<span garlevan-icon='chevron-left'></span>" + lDecoder.k("edit_record_back"), true, "", "qm_licence", "", "Q-button-tertiary L-justify-flexstart"));
      out.write("\n  ");
} else if (tipoLic.equalsIgnoreCase( "YES" )) {

      out.write("\n    ");
      out.print( hh.button("Continue", true, "", "qm_start", ""));
      out.write("\n  ");
 } else if (tipoLic.equalsIgnoreCase("NO")) { 
      out.write("\n    <div class=\"L-error\">Please close this web application and disinstall ");
      out.print( "QueueMetrics" );
      out.write(" now.</div>\n  ");
 } else {  
      out.write("\n\n  <div class=\"L-row L-gap-8\">\n    ");
      // The two buttons differ only in label and in the parameter passed with verb
      // qm_licence_agree, so the handler of that verb receives either "YES" or "NO".
      out.print( hh.button("Yes, I agree with the terms and conditions specified", true, "", "qm_licence_agree", "YES"));
      out.write("\n    ");
      out.print( hh.button("No, I do not agree", true, "", "qm_licence_agree", "NO"));
      out.write("\n  </div>\n\n  ");
} 
      out.write("\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

  // Date text for the footer: the current time formatted by U.gtData with the pattern stored under
  // dateformat_completeshort. If that call throws anything, the text becomes "LOCALE:" followed by
  // the decoder's locale, so the footer still renders.
  String pledge; 
  try {
    pledge = U.gtData( lDecoder.k( "dateformat_completeshort" ), new Date() );
  } catch (Throwable t) {
    pledge = "LOCALE:" + lDecoder.getLocale();
  }

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
// As in the header, a logged-on user gets the footer logo and link as plain text, while other
// visitors get them through layoutSettings.securedString with an empty second argument.
if (lUser.userLoggedOn()) { /* user logged on */
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.examplesoft.example" );
      out.write("')\" >\n          </div>  \n        ");
} else {
      out.write("\n          <div class=\"");
      out.print(layoutSettings.securedString("qm-footer-logo", "") );
      out.write("\" onclick=\"myhref('");
      out.print(layoutSettings.securedString("https://www.examplesoft.example", "") );
      out.write("')\" >\n          </div>\n        ");
 } /* user logged on */
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webApp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// Elapsed time since start, written as an HTML comment; for example a start of 1000 and a current
// time of 1042 prints "Page rendering took: 42ms".
out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - start) + "ms -->");

	// When the context defines USER_SESSION_ABANDON, the session is invalidated here, after every
	// session attribute this page needs has already been read, and a marker comment is written.
	if (lContext.defined("USER_SESSION_ABANDON")) {
		session.invalidate();
		out.println("<!-- Session abandon -->");
	}
      out.write("\n\n      ");
// The footer version text is plain for a logged-on user and passed through securedString
// otherwise; the formatted date follows it in both cases.
if (lUser.userLoggedOn()) { /* user logged on */
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(pledge );
      out.write("\n      ");
} else { /* non loggato */
      out.write("\n          ");
      out.print( layoutSettings.securedString("26.10.3 -"));
      out.write(' ');
      out.print( pledge );
      out.write("\n      ");
 } /* user logged on */
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException is let through silently, since it is raised on purpose to stop page
      // output. Any other Throwable is handled below.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // If output was already sent, what remains is flushed. Otherwise the partial page is
        // discarded so the error page starts on an empty buffer. An IOException here is ignored so
        // the original error still gets handled.
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // With a page context, the error is handed to it so the configured error page can handle
        // it. If setup failed before a page context existed, the error is wrapped in a
        // ServletException for the container.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including errors, so the page context and its writer go back to the
      // factory for reuse.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
