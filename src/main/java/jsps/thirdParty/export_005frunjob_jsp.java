/*
 * Renders the page that runs an export job and shows its progress. The page has a shared header
 * with a login-dependent title, logo and links, a body with two 32-cell progress bars, and a
 * footer with a timestamp and render time. Each request first filters HTTP methods, then gets a
 * page context whose writer carries all output. Session attributes prepared by
 * start.initOggettiContesto supply the context, decoder and user that later sections read, so that
 * call must come before them. In the browser, script polls the tpf endpoint with AJAX posts until
 * both percentages reach 100, repainting the bars from each JSON reply.
 */
package jsps.thirdParty;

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
 * The servlet class the JSP runtime calls through _jspService; its only instance fields are the
 * two lazily created factories below, which all requests share.
 */
@SuppressWarnings("unchecked")
public final class export_005frunjob_jsp extends org.apache.jasper.runtime.HttpJspBase implements org.apache.jasper.runtime.JspSourceDependent, org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared factory used both to obtain each request's page context and to release it in the
   * finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // Lists the three included page fragments (header, page footer, footer) that getDependants
    // reports to the runtime; LinkedHashMap keeps them in insertion order.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Package and class import sets handed to the JSP runtime through getPackageImports and
    // getClassImports; the runtime reads them, and the service method never does.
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
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(14);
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
   * Volatile so the double-checked initialization below publishes a fully built object to other
   * request threads.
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
   * Built on first use. The outer null check avoids locking once the value exists, and the inner
   * check under the lock stops two threads that raced past the first check from both creating it.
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
   * Writes the whole page in one pass through the buffered JspWriter. Any Throwable is handed to
   * the error page, unless it is a SkipPageException.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method filter, so the error page can still render whatever method
    // the failed request used.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; the page itself is not rendered.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD gets a 405 with the same Allow header.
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
      // The content type is set before the page context is created, so the writer it hands out
      // encodes UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: the error page to forward to on failure, a session that is created if absent,
      // an 8192-character output buffer, and autoflush when that buffer fills.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n");

// Asset markup for the head, computed before any other setup and printed inside head below.
String BUNDLE = AssetManager.basicBundle( session, application, request );

      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

// Three headers together stop browsers and proxies from caching or reusing this page, so every
// visit re-runs the job screen.
response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader("Pragma", "no-cache");
// Start time for the render-duration comment written in the footer.
long __l_start_time = System.currentTimeMillis();

// Must run before the three session reads below, which cast whatever it stored under those keys.
start.initOggettiContesto( session, application, request.getHeader("Accept-Language") );
LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
LUser qmUser = (LUser) session.getAttribute("TPF_USER");

// Leggo eventuali errori
LErrors allarmi = (LErrors) session.getAttribute("TPF_ERRORI");
// Pending errors are shown once only. The text is copied out and the attribute removed, so a
// reload of this or another page does not show them again. With no errors the empty string reaches
// doOnLoad.
String sAllarmi = "";
if (allarmi != null) {
    sAllarmi = allarmi.getError();
    allarmi = null;
    session.removeAttribute("TPF_ERRORI");
}
HtmlGeneratorEx xhtml = new HtmlGeneratorEx(ctx, decoder);

// Layout preferences are built once per session and then reused from the session attribute on
// later requests.
LayoutPrefsContainer prefsContainer = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
if (prefsContainer == null) {
  prefsContainer = new LayoutPrefsContainer(application, request);
  session.setAttribute("LAYOUT_PREFS", prefsContainer);
}

// Web application base path, used below for the form action and the spacer image URL.
String h_webapp = Web.getWebApp( request );

String currentTheme = NoCache.getCurrentTheme( request, ctx );

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( BUNDLE );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true when the envMode system property is absent or equals "production", and false
      // for any other value.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");

      // The title is printed as is for a logged-on user; otherwise it goes through
      // prefsContainer.securedString with "-" as the second argument.
      if (qmUser.userLoggedOn()) {
          out.write("\n    <title>");
          out.print( "Acme QueueMetrics version 26.10.3" );
          out.write("</title>\n  ");

      } else {
          out.write("\n    <title>");
          out.print( prefsContainer.securedString( "Acme QueueMetrics version 26.10.3", "-") );
          out.write("</title>\n  ");

      }

      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon( request, ctx ) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // First argument to doOnLoad is the integer setting WEB_DisableBackHistory, written as a
      // bare JavaScript literal.
      out.print( ctx.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('"');
      // The alarm text lands inside a double-quoted JavaScript string, so it is passed through
      // safeJSParmContent rather than printed raw.
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(sAllarmi) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

String bodyClass = "";
// The body CSS class comes from substrings of the page's real filesystem path, not from the URL.
String realPath = application.getRealPath(request.getServletPath());
// The first matching test wins, so order decides ties. For a path ending in
// thirdParty/export_runjob.jsp no test matches, and the class becomes "qm-plain", or "qm-plain
// qm-admin" if the path also contains qm_adm.
if (realPath.contains("synchronizer.jsp")) {
    bodyClass = "qm-synchro";
} else if (realPath.contains("reports.jsp")) {
    bodyClass = "qm-reports";
} else if (realPath.contains("homepage")) {
    bodyClass = "qm-homepage";
} else if (realPath.contains("qa.jsp")) {
    bodyClass = "qm-qa";
} else if (realPath.contains("qap.jsp")) {
    bodyClass = "qm-qap";
} else if (realPath.contains("memo.jsp")) {
    bodyClass = "qm-memo";
} else if (realPath.contains("transcription.jsp")) {
    bodyClass = "qm-transcription";
} else {
    bodyClass = "qm-plain";
    // The admin marker is only appended in the fallback branch, so pages matched above never get
    // it.
    if (realPath.contains("qm_adm")) {
        bodyClass += ( " qm-admin" );
    }
}

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(bodyClass);
      // The single form on the page posts to the webapp's /tpf endpoint. Its hidden TPF_VERBO and
      // TPF_XPAR1 fields are referenced by name in the page script through document.forms[0].
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( h_webapp );
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
      // A logged-on user gets the fixed logo class; otherwise the class name goes through
      // securedString with an empty second argument.
      if (qmUser.userLoggedOn()) {
          out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");

      } else {
          out.write("\n      <div class=\"");
      out.print( prefsContainer.securedString( "qm-logo", "") );
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");

      }
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      out.print( prefsContainer.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
      // Real name and class description are HTML-escaped with Str.safeHtml before output, since
      // they come from user data.
      if (qmUser.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print( Str.safeHtml( qmUser.getRealName() ) );
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml( qmUser.getDesClasse() ) );
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( decoder.k("hdr_links") );
      out.write("\">\n\n\n        ");
 // All header links, including the hamburger menu contents, are emitted only for a logged-on user;
 // others get an empty button container.
 if (qmUser.userLoggedOn()) {
                     // The task link needs the TASKS key on the user; TASKS_toBeDone above zero
                     // selects the first branch.
                     if ( qmUser.hasKey("TASKS") ) {
                        if (ctx.getI("TASKS_toBeDone") > 0)
                            { 
      out.write("<a class=\"qm-header-link-task\" data-verb=\"");
      out.print("qm_memo_load");
      out.write("\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");

                            } else { 
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"");
      out.print("qm_memo_load");
      out.write("\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 

                        // RSS Feed
                        String rss_url = ctx.getS("RSS_TASKS");
                        // The RSS link appears only when RSS_TASKS is non-empty; its URL goes into
                        // href and opens in a new window.
                        if (rss_url.length() > 0) {

      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"");
      out.print("qm_user_restart");
      out.write("\" data-param=\"\" href=\"");
      out.print( rss_url );
      out.write("\" title=\"");
      out.print( decoder.k("hdr_tasks_rss") );
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");

                        } // RSS Task?
                    } 
      // Each remaining link names its action in data-verb; reset, user info, licence, home and
      // log-off are always present for a logged-on user.
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"");
      out.print("qm_user_restart");
      out.write("\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_resetquery") );
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"");
      out.print("qm_user_page");
      out.write("\" data-param=\"\" href= \"\" title=\"");
      out.print( decoder.k("hdr_user") );
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print( decoder.k("fp_licenceinfo") );
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"");
      out.print("qm_start2");
      out.write("\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"");
      out.print("qm_logoff");
      out.write("\" data-param=\"\" href= \"\" title=\"");
      out.print( decoder.k("hdr_logoff") );
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
      } 
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The flip menu is built from context, user and decoder, then drawn to HTML and written with
      // println.
      out.println( QmFlipMenu.generateQmFlipMenu( ctx, qmUser, decoder ).drawHtml( ctx ) );
      // Hovering the hamburger shows the menu. Leaving it waits 300 ms, then hides the menu unless
      // the point where the cursor left lies inside the menu's box, whose top is extended 16
      // pixels upward. Entering the menu cancels the pending hide.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write(' ');
      out.write('\n');
      // On load, the script clears both hidden fields, resets both bars to 0 with the text
      // "Loading...", and sends the first poll with the end flag off.
      out.write("          \n            \n<script defer>          \nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      // VuMeter paints cell i red when i is less than nCounter/nMax times the cell count. With 32
      // cells and 50 percent, last1 is 16, so cells 0 to 15 turn red; at 33 percent, last1 is
      // 10.56, so cells 0 to 10 turn red. setVuMeters sends prcA to the calls bar and prcB to the
      // manifest bar.
      out.write(".value = \"\";\n\n        setVuMeters( 0, 0, \"Loading...\");\n        queryJson(false);\n\n}\n\n// VuMeter( '#F00', '#CCC', max, max );\n\nfunction VuMeter( meterId, stCss1, stCss2, nCounter, nMax ) {\n\tvar myT = document.getElementById( meterId );\n\tvar rows = myT.rows;\n\tvar cells = rows[0].cells;\n\n\tvar nCells = cells.length;\n\tvar last1  = (nCounter / nMax) * nCells;\n\n\tfor ( var i = 0; i < cells.length; i++ ) {\n            var cell = cells[i];\n            if ( i < last1 ) {\n                cell.style.background = stCss1;\n            } else {\n                cell.style.background = stCss2;\n            }\n\t}\n}\n\nfunction setVuMeters( prcA, prcB, desc ) {\n    VuMeter( 'cmplManifest', '#F00', '#CCC', prcB, 100 );\n    VuMeter( 'cmplCalls',    '#F00', '#CCC', prcA, 100 );\n    \n    $( \"#cmplManifestPerc\" ).text( prcB + \"%\" );\n    $( \"#cmplCallsPerc\" ).text( prcA + \"%\" );\n    $( \"#cmplTesto\" ).text( desc );\n    \n}\n\n\nfunction queryJson(signal_end) {\n\n    $.ajax( {\n        type:        \"post\",\n        url:         \"../tpf\",\n        contentType: \"application/x-www-form-urlencoded; charset=");
      out.print( "UTF-8" );
      // Each poll posts verb qm_3p_export_runjob_ajax with EXPORT_JOB_END set to "1" only on the
      // closing call. A nonzero terminated field in the reply stops processing at once. Otherwise
      // a non-empty errormsg is shown instead of updating the bars. A failed request replaces the
      // status text with a clickable marker that alerts the response body.
      out.write("\",\n        dataType:    \"json\",\n        data: {\n            'TPF_VERBO': \"qm_3p_export_runjob_ajax\",\n            'TPF_XPAR1': '',\n            'EXPORT_JOB_END': ((signal_end == true)? '1' : '0')\n        },\n        success: function(resp) {\n            setupJson( resp );\n        },\n        error: function (XMLHttpRequest, textStatus, errorThrown) {\n            //alert(XMLHttpRequest.responseText);\n            logS( XMLHttpRequest.responseText );\n            $( \"#cmplTesto\" )\n                .html( \"!!Error!!\"  )                \n                .bind( 'click', function() { alert(XMLHttpRequest.responseText); });\n        }\n    });\n}\n\nfunction setupJson( data ) {\n\n    var prcC = data['prc_calls'] * 1;\n    var prcM = data['prc_manifest'] * 1;\n    var end = data['terminated'];\n\n    // nothing to do more. This is the last step\n    if (end != 0)\n        return;\n\n    if ( data['errormsg'].length > 0  ) {\n        // ho un errore server\n        $( \"#errmsg\" ).html( data['errormsg'] ).show();\n    } else {\n        $( \"#errmsg\" ).html( data['errormsg'] ).hide();\n");
      // When both percentages reach 100, one final poll carries the end flag before the alert.
      // Otherwise the next poll is sent as soon as the reply arrives, with no delay between
      // requests.
      out.write("\n        setVuMeters( prcC, prcM, data['comment'] )\n    }\n\n    if ((prcC >= 100) && (prcM >= 100 )) {\n        queryJson(true);\n        alert( \"Operation completed! Click on HOME to restart.\");\n     } else {\n        queryJson(false);\n    }\n\n};\n\n\n</script>\n\n\n<style>\n.red {\n\tbackground-color: #EE0000;\n\twidth: 5px;\n}\n\n.blk {\n\tbackground-color: #CCCCCC;\n\twidth: 5px;\n}\n</style>\n\n\n<center>\n\n<h1>Run export job: ");
      // The job name from the context is HTML-escaped before it goes into the heading.
      out.print( Str.safeHtml( ctx.getS("EXPORT_JOB_name") ) );
      // Each bar is a one-row table of 32 cells, the cell count VuMeter divides by, so adding or
      // removing cells changes the step per percent.
      out.write(" </h1>\n\n\n<table class=\"ST\">\n    <tr><td>\n        Export calls:\n    </td><td>\n\n        <table id=\"cmplCalls\" class=\"ST\">\n            <tr>\n                <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n                <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n                <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n                <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n\n                <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n                <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n                <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n");
      out.write("                <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n            </tr>\n        </table>\n\n    </td><td width=\"50\">\n        <center>\n        <span id=\"cmplCallsPerc\">&nbsp;</span>\n        </center>\n    </td></tr>\n\n\n    <tr><td>\n        Export manifest:\n    </td><td>\n\n        <table id=\"cmplManifest\" class=\"ST\">\n            <tr>\n                <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n                <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n                <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n                <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n\n                <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n");
      out.write("                <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n                <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n                <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n           </tr>\n        </table>\n\n    </td><td>\n        <center>\n        <span id=\"cmplManifestPerc\">&nbsp;</span>\n        </center>\n    </td></tr>\n\n    <tr><td colspan=\"3\"> &nbsp; </td><td>\n\n\n    <tr><td colspan=\"3\">\n            <center>\n            <span id=\"cmplTesto\">testo testo testo</span>\n            </center>\n    </td><td>\n\n</table>\n\n<p>\n<font color=\"red\"><span id=\"errmsg\"></span></font>\n\n</center>\n\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
 out.write('\n');
      out.write(' ');
      out.write(' ');
 
// The footer time uses the locale's dateformat_completeshort pattern. If formatting throws
// anything, the text falls back to "LOCALE:" plus the decoder's locale.
String time_as_string = ""; 
try {
   time_as_string = U.gtData( decoder.k("dateformat_completeshort"), new Date() );
} catch (Throwable t) {
   time_as_string = "LOCALE:"+decoder.getLocale();
} //try

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
      // The footer logo follows the same logged-on rule as the header logo; for other users both
      // class and link target pass through securedString.
      if (qmUser.userLoggedOn()) {
          out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.vendor.example" );
      out.write("')\" >\n          </div>  \n        ");
 
          } else {
          out.write("\n          <div class=\"");
      out.print( prefsContainer.securedString( "qm-footer-logo", "") );
      out.write("\" onclick=\"myhref('");
      out.print( prefsContainer.securedString( "https://www.vendor.example", "") );
      out.write("')\" >\n          </div>\n        ");
}
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( h_webapp );
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
 
          // The render time covers everything since the start of setup, and is written only as an
          // HTML comment.
          String str_profiling = "<!-- Page rendering took: "+(System.currentTimeMillis()-__l_start_time)+"ms -->";
          out.println( str_profiling );
          // The session is invalidated only after its last use on this page, because the layout
          // preferences and user objects were read from it earlier in the request.
          if (ctx.defined("USER_SESSION_ABANDON"))
          {
              session.invalidate();
              out.println( "<!-- Session abandon -->" );
          }
      out.write("\n\n      ");
      // The version label is printed raw for a logged-on user and through the one-argument
      // securedString otherwise; the formatted time follows in both cases.
      if (qmUser.userLoggedOn()) {
          out.write("\n          ");
          out.print( "26.10.3 - " );
          out.write(' ');
          out.print( time_as_string );
          out.write("\n      ");
 } else { 
          out.write("\n          ");
          out.print( prefsContainer.securedString( "26.10.3 -" ) );
          out.write(' ');
          out.print( time_as_string );
          out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");

      out.write("\n\n</div>\n\n</FORM>\n\n");

      out.write("\n</body>\n</html>\n");
 out.write('\n');

      out.write('\n');
      out.write(' ');
      out.write(' ');
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // A SkipPageException ends the page quietly; any other Throwable goes to the error handling
      // below.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // If the response is already committed the buffer can only be flushed; otherwise it is
        // cleared, so the error page starts from an empty body.
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // With a page context the error goes to the configured error page; if creating the page
        // context itself failed, it is rethrown wrapped in ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // The page context is released on every path, including the OPTIONS and error exits inside
      // the try block.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
