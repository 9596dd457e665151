/*
 * Serves the QA section's AI grading screen as one full HTML page with a header, navigation menu,
 * grading body and footer. _jspService first screens the HTTP method, then sets up the page
 * context and session and loads the per-session context, decoder, user and error objects. It then
 * writes markup in document order to a buffered JspWriter. Much of the output depends on
 * user.userLoggedOn(): logged-on users see their name, role and action links, while for anyone
 * else the title, logos and version go through layoutPrefs.securedString. Any Throwable other than
 * SkipPageException discards or flushes the buffer and is passed on to the error page, and the
 * page context is released in the finally block.
 */
package jsps.qa;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.LoadNewCallsHtmx;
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

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Page servlet for the grading screen. The only instance fields are the lazily created expression
 * factory and instance manager, so all request data lives in locals of _jspService and one
 * instance can serve requests on many threads.
 */
public final class qaGraderAi_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared JSP factory, used to obtain the PageContext for each request and to release it in the
   * finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // Maps the paths of the four included fragments to long stamps; the LinkedHashMap keeps their
    // insertion order for getDependants.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/fullPagePopup.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Package and class names from the page's import directives, returned by getPackageImports and
    // getClassImports so expression-language lookups can resolve these short names.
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
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_classes = new java.util.LinkedHashSet<>(14);
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.caricamento.QA.grader.LoadNewCallsHtmx");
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
   * Both fields are volatile so that the double-checked locking below hands other request threads
   * a fully built object.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  /**
   * These accessors return the shared static collections themselves.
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

  public javax.el.ExpressionFactory _jsp_getExpressionFactory() {
    // The first check skips locking once the field is set; the second check, inside the
    // synchronized block, stops two threads that both saw null from building it twice.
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

  /**
   * No per-instance setup or teardown is needed, since every request rebuilds its own state.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // Requests dispatched for error handling skip the method check, so an error page reached from,
    // say, a PUT request can still render.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body. Any other method except
      // GET, POST and HEAD, for example DELETE, gets a 405 with the same Allow list.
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

    // These locals start as null so the catch block can tell how far setup got; if getPageContext
    // fails, _jspx_page_context stays null and the failure is rethrown as a ServletException.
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
      // Names /sys_errore_jsp.jsp as the error page, requests a session, and uses an 8192-byte
      // buffer with autoflush. The buffer is what lets the catch block throw away partial output
      // before the error page runs.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n\n\n\n\n\n");
      // Called before the asset bundle is built and before any session attribute is read.
      FA.startTransactionIfNoUser(request, response, "qm_start", "");
      out.write('\n');

    // The asset markup is computed up front and written later inside <head>.
    String gradingReviewBundle = AssetManager.aiGraderBundle(session, application, request);    

      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
      // Together these three headers stop browsers and proxies from caching or reusing the page,
      // which carries per-user data.
      response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader("Pragma", "no-cache");

// Start of the rendering timer that the footer reports in an HTML comment.
long startTime = System.currentTimeMillis();

// Called before the TPF_ session attributes are read below; contesto, decoder and user are then
// used throughout the page, and only errori is tested for null.
start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

LContext contesto = (LContext)session.getAttribute("TPF_CONTESTO"); 
LDecoder decoder = (LDecoder)session.getAttribute("TPF_DECODER"); 
LUser user = (LUser)session.getAttribute("TPF_USER"); 
LErrors errori = (LErrors)session.getAttribute("TPF_ERRORI"); 
String errore = "";
// A pending error is shown only once: its text is copied into errore and the attribute is removed,
// so a reload shows no message. When there is no pending error, errore stays empty.
if(errori != null) {
  errore = errori.getError();
  errori = null;
  session.removeAttribute("TPF_ERRORI");
}

HtmlGeneratorEx hge = new HtmlGeneratorEx(contesto, decoder);

// Layout preferences are built on the first request of a session and then reused from the
// LAYOUT_PREFS attribute on later requests.
LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
if (layoutPrefs == null) {
  layoutPrefs = new LayoutPrefsContainer(application, request);
  session.setAttribute("LAYOUT_PREFS", layoutPrefs);
}

// webapp is the application base used for the form action and the spinner image, and webappImg is
// used for the footer's spacer image.
String webapp = Web.getWebApp(request);
String tempWebApp = webapp;
String webappImg = webapp + "/img";
NoCache.getCurrentTheme(request, contesto);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( gradingReviewBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Writes true when the envMode system property is absent or exactly "production"; any other
      // value, such as "dev", writes false.
      out.print( System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");
 // Logged-on users get the plain title. For anyone else the title goes through
 // layoutPrefs.securedString with "-" as the second argument, and the logo and footer below follow
 // the same split.
 if (user.userLoggedOn()) { 
      out.write("\n    <title>");
      out.print( "Garlevan QueueMetrics version 26.10.3" );
      out.write("</title>\n  ");
 } else { 
      out.write("\n    <title>");
      out.print( layoutPrefs.securedString("Garlevan QueueMetrics version 26.10.3", "-") );
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, contesto) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the WEB_DisableBackHistory integer and the pending error text.
      // safeJSParmContent escapes that text so it stays inside the double-quoted script string.
      out.print( contesto.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('\"');
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errore) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

String pageClass = "";
// The body gets one page class chosen from the servlet's real path. The first test that matches
// wins, so the order of the tests matters.
String realPath = application.getRealPath(request.getServletPath());

// Example: a path ending in qm_adm_users.jsp matches none of the named pages and yields "qm-plain
// qm-admin", while qm_adm_reports.jsp matches reports.jsp first and gets only "qm-reports",
// because the admin suffix is added only in the last branch.
if (realPath.contains("synchronizer.jsp")) {
  pageClass += "qm-synchro";
} else if (realPath.contains("reports.jsp")) {
  pageClass += "qm-reports";
} else if (realPath.contains("homepage")) {
  pageClass += "qm-homepage";
} else if (realPath.contains("qa.jsp")) {
  pageClass += "qm-qa";
} else if (realPath.contains("qap.jsp")) {
  pageClass += "qm-qap";
} else if (realPath.contains("memo.jsp")) {
  pageClass += "qm-memo";
} else if (realPath.contains("transcription.jsp")) {
  pageClass += "qm-transcription";
} else {
  pageClass += "qm-plain";
  // admin screens get an extra class
  if (realPath.contains("qm_adm")) {
    pageClass += " qm-admin";
  }
}

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( pageClass );
      // The header form posts to the application's /tpf endpoint and carries two hidden fields,
      // TPF_VERBO and TPF_XPAR1, both written with empty values.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( tempWebApp );
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // Visitors who are not logged on get the logo's class through securedString; in both branches the
 // logo links to qm_start2.do.
 if (user.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
 } else {
      out.write("\n      <div class=\"");
      out.print( layoutPrefs.securedString("qm-logo", "") );
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      out.print( layoutPrefs.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // The user's name and role are passed through Str.safeHtml before they are placed into the
 // markup.
 if (user.userLoggedOn())  {
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print( Str.safeHtml( user.getRealName() ) );
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml( user.getDesClasse() ) );
      out.write("\n          </div>\n      ");
 }
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='");
      out.print( "menu" );
      out.write("'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( decoder.k("hdr_links") );
      out.write("\">\n\n\n        ");
 // The header action links are written only for logged-on users; anyone else gets an empty button
 // container.
 if (user.userLoggedOn())  {

            // Only users holding the TASKS key get the task link, and the RSS link check sits
            // inside this same block.
            if(user.hasKey("TASKS")) {
              if(contesto.getI("TASKS_toBeDone") > 0)
              { out.write("<a class=\"qm-header-link-task\" data-verb=\"");
      out.print( "qm_memo_load" );
      out.write("\" data-param=\"");
      out.print( "" );
      out.write("\" href=\"");
      out.print( "" );
      out.write("\" title=\"");
      out.print( decoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='");
      out.print( "album" );
      out.write("'></span>\n            </a>");
     }
          else
          { out.write(" <a class=\"qm-header-link-task\" data-verb=\"");
      out.print( "qm_memo_load" );
      out.write("\" data-param=\"");
      out.print( "" );
      out.write("\" href=\"");
      out.print( "" );
      out.write("\" title=\"");
      out.print( decoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='");
      out.print( "album" );
      out.write("'></span>\n              </a>");
     }
      
        // The RSS link is written only when RSS_TASKS is non-empty. Its value is used directly as
        // the href, and the link opens in a separate window target.
        String rssTasks = contesto.getS( "RSS_TASKS" );
        if(rssTasks.length() > 0) { 
        out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"");
      out.print( "qm_user_restart" );
      out.write("\" data-param=\"");
      out.print( "" );
      out.write("\" href=\"");
      out.print( rssTasks );
      out.write("\" title=\"");
      out.print( decoder.k("hdr_tasks_rss") );
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
} 
          }  // end if user.hasKey("TASKS")
        
        
        // Each link carries its action in data-verb and data-param. The home link is the only one
        // of these with a non-empty href, ./qm_start2.do.
        out.write("\n        <a class=\"qm-header-link-reset\" href=\"");
      out.print( "" );
      out.write("\" data-verb=\"");
      out.print( "qm_user_restart" );
      out.write("\" data-param=\"");
      out.print( "" );
      out.write("\" href=\"\" title=\"");
      out.print( decoder.k("hdr_resetquery") );
      out.write("\">\n          <span garlevan-icon='");
      out.print( "refresh" );
      out.write("'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"");
      out.print( "" );
      out.write("\" data-verb=\"");
      out.print( "qm_user_page" );
      out.write("\" data-param=\"");
      out.print( "" );
      out.write("\" href= \"\" title=\"");
      out.print( decoder.k("hdr_user") );
      out.write("\">\n          <span garlevan-icon='");
      out.print( "info" );
      out.write("'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"");
      out.print( "" );
      out.write("\" data-verb=\"");
      out.print( "qm_licence" );
      out.write("\" data-param=\"");
      out.print( "" );
      out.write("\" href= \"\" title=\"");
      out.print( decoder.k("fp_licenceinfo") );
      out.write("\">\n          <span garlevan-icon='");
      out.print( "file-text" );
      out.write("'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"");
      out.print( "qm_start2" );
      out.write("\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n          <span garlevan-icon='");
      out.print( "home" );
      out.write("'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"");
      out.print( "qm_logoff" );
      out.write("\" data-param=\"");
      out.print( "" );
      out.write("\" href= \"\" title=\"");
      out.print( decoder.k("hdr_logoff") );
      out.write("\">\n          <span garlevan-icon='");
      out.print( "sign-out" );
      out.write("'></span>\n        </a>\n\n\n        ");
 } 
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The flip menu is built on every request from the context, user and decoder, and then drawn
      // to HTML.
      out.println(QmFlipMenu.generateQmFlipMenu(contesto, user, decoder).drawHtml(contesto) );
      // The hover script shows the button menu when the pointer enters the hamburger. 300 ms after
      // the pointer leaves, it hides the menu unless the pointer lies inside the menu's box, with
      // the top edge extended 16 px upward.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");

      // The grading body holds a heading made of the qa_reports and qa_ai_grading labels, a
      // spinner with id qa_calls_spinner, the calls controller, a stats table and a calls
      // container.
      out.write("\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <h1 class=\"L-row L-gap-16\">\n    ");
      out.print( decoder.k("qa_reports") );
      out.write("<span garlevan-icon=\"");
      out.print( "chevron-right" );
      out.write("\"></span>");
      out.print( decoder.k("qa_ai_grading") );
      out.write("\n    <div id=\"qa_calls_spinner\" class=\"htmx-spinner-indicator\">\n      <img alt=\"Loading...\" width=\"24\" src=\"");
      out.print( webapp );
      out.write("/img/Q-spinner.svg\"/>\n    </div>\n  </h1>\n\n  ");
      out.write("\n\n  ");
      out.write("\n\n  ");
      // On first render the stats table holds its header and the current stats, and the qa_calls
      // container holds only its header row; this page writes no call rows here.
      out.print( LoadNewCallsHtmx.generateQaCallsControllerDiv( false, 100 ) );
      out.write("\n\n  <div id=\"qa_stats_table\">\n  ");
      out.print( LoadNewCallsHtmx.statsHeaderRow(decoder) );
      out.write("\n  ");
      out.print( LoadNewCallsHtmx.currentStats( false, null, decoder) );
      out.write("\n  </div>\n\n  <div id=\"qa_calls\">");
      out.print( LoadNewCallsHtmx.headerRow(decoder) );
      out.write("</div>\n</div>\n\n");
      out.write('\n');
      out.write('\n');
      // The full-page popup is a modal whose iframe starts with an empty src.
      out.write("\n<div id=\"full_page_pop_up\" width=\"90%\" garlevan-modal>\n  <iframe width=\"100%\" height=\"100%\" id=\"full_page_pop_up_iframe\" src=\"\"></iframe>\n</div>\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 
  // lastUpdated is the current date, formatted with the locale's short complete pattern, and it is
  // shown in the footer.
  String lastUpdated = null;
  // If formatting throws anything, the footer shows "LOCALE:" followed by the decoder's locale
  // instead, so the page still finishes rendering.
  try{
    lastUpdated = U.gtData(decoder.k("dateformat_completeshort"), new java.util.Date());
  } catch (Throwable t) {
    lastUpdated = "LOCALE:"+decoder.getLocale();
  }  

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // Same split as the header logo: for anyone not logged on, both the class name and the link
 // target go through securedString.
 if (user.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.garlevan.ch" );
      out.write("')\" >\n          </div>  \n        ");
 } else {
      out.write("\n          <div class=\"");
      out.print( layoutPrefs.securedString("qm-footer-logo", "") );
      out.write("\" onclick=\"myhref('");
      out.print( layoutPrefs.securedString("https://www.garlevan.ch", "") );
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( webappImg );
      out.write("/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

        // Example: a startTime of 1000 and a finalTime of 1042 write <!-- Page rendering took:
        // 42ms -->. The timing covers only the work up to this point in the page.
        long finalTime = System.currentTimeMillis();
        out.println("<!-- Page rendering took: "+ (finalTime - startTime) + "ms -->");
        // When the context defines USER_SESSION_ABANDON, the session is invalidated partway
        // through rendering. The rest of the page uses only locals fetched earlier, because
        // reading attributes from an invalidated session throws IllegalStateException.
        if(contesto.defined("USER_SESSION_ABANDON")){
          session.invalidate();
          out.println("<!-- Session abandon -->");

        }
        
      out.write("\n\n      ");
 if (user.userLoggedOn()) {  
      out.write("\n          ");
      // The version is followed by " - ", an extra space and lastUpdated, for example "26.10.3 -  "
      // plus the date.
      out.print( "26.10.3" + " - " + " " + lastUpdated );
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      // Anonymous visitors get the version with " -" through securedString, and then a space and
      // lastUpdated are appended outside it.
      out.print( layoutPrefs.securedString("26.10.3" + " -") + " " + lastUpdated );
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // A SkipPageException ends the page quietly; every other Throwable goes on to error
      // handling.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // Output that is already committed can only be flushed; otherwise the buffered partial
        // page is cleared so the error page starts clean. IOExceptions here are swallowed so that
        // the original Throwable is still handled.
        if (out != null && out.getBufferSize() != 0) {
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        }
        // handlePageException hands the Throwable to the error page set when the context was
        // created; without a page context, the failure is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path once the try block is entered, returning the page context to the
      // factory even after an error.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
