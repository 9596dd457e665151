/*
 * Renders the synchronizer page as a full HTML document. The document has a header with logo, user
 * details and action links, then a menu, then a body holding a loading spinner and three
 * JavaScript globals taken from the session context, then a footer with a build string and a
 * timestamp. Each request runs _jspService once. It filters the HTTP method and obtains a
 * PageContext, calls the start routine, reads the context, decoder, user and error objects from
 * session attributes, and writes the markup in document order to a buffered JspWriter. State that
 * lasts across requests lives in session attributes such as LAYOUT_PREFS and TPF_ERRORI. On
 * failure the buffer is cleared or flushed, and the error goes to the page context's handling.
 */
package jsps;

import it.garlevan.app.queuemetrics.FA;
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
 * Servlet for this one page: Jasper's HttpJspBase calls _jspService for every request, and the two
 * interfaces hand the dependency and import collections below to the container.
 */
public final class synchronizer_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Static, so every instance obtains and releases its PageContext through the same default
   * factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // Maps each included header, spinner and footer fragment path to a stored value. getDependants
    // returns this map so the container can track those fragments; LinkedHashMap keeps the
    // insertion order.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/spinner_div.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Package and class import lists exposed through getPackageImports and getClassImports; both
    // are filled once in this static block and never changed afterwards.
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
    _jspx_imports_classes = new java.util.LinkedHashSet<>(12);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.AssetManager");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.autenticazione.start");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.IconLib");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmFlipMenu");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmHtmlGenerator");
    _jspx_imports_classes.add("org.slf4j.Logger");
    _jspx_imports_classes.add("org.slf4j.LoggerFactory");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.KnownUrls");
  }

  /**
   * Volatile is required by the double-checked locking in the two getters below: without it a
   * thread could see a non-null reference to an object not yet fully published.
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
    // The first null test avoids taking the lock once the factory exists; the second, inside the
    // lock, stops two racing threads from both creating it.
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
    // Same double-checked pattern as the expression factory, built from this servlet's
    // ServletConfig on first use.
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
   * No per-instance setup or teardown; all work happens per request in _jspService.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {


    // Method filtering is skipped for ERROR dispatches, so this page can still render as part of
    // error handling whatever method the failed request used.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only an Allow header and an empty response; none of the page logic runs.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example DELETE or PUT, gets a 405 with the same Allow header before
      // any page state is touched.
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
      // autoflush. Until the buffer first fills, output can still be discarded by the catch block
      // below.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n");


// L O C A L I Z E  R E S O U R C E S (JS, I18N)
javax.servlet.ServletContext context = pageContext.getServletContext();
// A second handle on the same session, passed together with the servlet context and request to
// AssetManager. The resulting string is printed at the top of the head.
javax.servlet.http.HttpSession Session = pageContext.getSession();
javax.servlet.http.HttpServletRequest servlet_request = (javax.servlet.http.HttpServletRequest)pageContext.getRequest();
String resourcesBundle = AssetManager.syncBundle(Session, context, servlet_request);

      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");


// CACHE HEADERS
response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader("Pragma", "no-cache");


// M E A S U R E  
//
long startTMS = System.currentTimeMillis();

// START ROUTINE
it.garlevan.app.queuemetrics.autenticazione.start.initOggettiContesto(session, context, request.getHeader("Accept-Language") );

// These four objects are read only after the start routine call, so that call must stay ahead of
// them.
LContext ctx = (LContext)session.getAttribute("TPF_CONTESTO");
LDecoder decoder = (LDecoder)session.getAttribute("TPF_DECODER");
LUser user = (LUser)session.getAttribute("TPF_USER");
LErrors errs = (LErrors)session.getAttribute("TPF_ERRORI");

// Defaults to an empty string, so doOnLoad receives "" when no error is pending.
String app_error = "";
// The pending error is shown once: the attribute is removed after reading, so a reload does not
// show it again.
if (errs!=null) {
	app_error = errs.getError();
	errs = null;
	session.removeAttribute("TPF_ERRORI");
}



// DECODER
new HtmlGeneratorEx(ctx, decoder);

// LAYOUT PREFERENCES
LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
// Layout preferences are built on the first request of a session and cached under LAYOUT_PREFS;
// every later request reuses the cached object.
if (layoutPrefs ==null) {
  layoutPrefs = new LayoutPrefsContainer(context, request);
  session.setAttribute("LAYOUT_PREFS", layoutPrefs);
}



// Application path prefix, reused for the form action, the font URL and the keep-alive spacer
// image.
String webApp= Web.getWebApp(request);


NoCache.getCurrentTheme(request, ctx);


      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(resourcesBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // True when the envMode system property is absent or equals "production"; any other value,
      // for example "dev", prints false.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(Session, context, servlet_request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print ("UTF-8");
      out.write("\" />\n  ");
 // Logged-on users see the title string as is; otherwise it goes through layoutPrefs.securedString
 // with "-" as the second argument.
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
      out.print( NoCache.favicon(request, ctx) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the integer setting WEB_DisableBackHistory, then the pending error text
      // inside a double-quoted JavaScript string.
      out.print( ctx.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('"');
      // The error text passes through Tag.safeJSParmContent before it is placed between the double
      // quotes opened just above.
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(app_error));
      // Client code: getPageName takes the text after the last slash and keeps what precedes the
      // first dot. For ".../synchronizer.jsp?x=1" it yields "synchronizer", so the body gains
      // "page_synchronizer" plus the theme class from window.Colors.
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

  // The first matching substring of the real file path picks the body class, so the order of tests
  // matters. For this page ".../synchronizer.jsp" gives "qm-synchro". An unmatched
  // ".../qm_adm/users.jsp" gives "qm-plain qm-admin".
  String pageClass="";
  String realPath = context.getRealPath(request.getServletPath());
  if (realPath.contains("synchronizer.jsp")) {
    pageClass = "qm-synchro";
  } else if (realPath.contains("reports.jsp")) {
    pageClass = "qm-reports";
  } else if (realPath.contains("homepage")) {
    pageClass= "qm-homepage"; 
  } else if (realPath.contains("qa.jsp")) {
    pageClass= "qm-qa";
  } else if (realPath.contains("qap.jsp")) {
    pageClass= "qm-qap";
  } else if (realPath.contains("memo.jsp")) {
    pageClass= "qm-memo";
  } else if (realPath.contains("transcription.jsp")) {
    pageClass= "qm-transcription";
  } else {
    pageClass= "qm-plain"; 
    if (realPath.contains("qm_adm")) {
      pageClass += " qm-admin";
    }
  }

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( pageClass);
      // The header form posts to webApp plus "/tpf" and carries two empty hidden fields, TPF_VERBO
      // and TPF_XPAR1. The links below carry matching data-verb and data-param attributes.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( webApp );
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print ("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print ( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print ( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 if (user.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('");
      out.print( "./qm_start2.do" );
      out.write("')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
 } else { 
      // When no user is logged on, the logo's class name goes through securedString with "" as the
      // second argument.
      out.write("\n      <div class=\"");
      out.print( layoutPrefs.securedString("qm-logo", "") );
      out.write("\" onclick=\"myhref('");
      out.print( "./qm_start2.do" );
      out.write("')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('");
      out.print( "./qm_start2.do" );
      out.write("')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      // The customer logo image source comes from the session's layout preferences.
      out.print( layoutPrefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // User details appear only for a logged-on user; the real name and the class description each
 // pass through Str.safeHtml.
 if (user.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print( Str.safeHtml(user.getRealName()) );
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml(user.getDesClasse()) );
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
 // The whole link set is emitted only for logged-on users; the task links additionally need the
 // TASKS key.
 if (user.userLoggedOn()) { 
          if (user.hasKey ( "TASKS" )) { 
            if (ctx.getI("TASKS_toBeDone")>0) { 
      out.write("<a class=\"qm-header-link-task\" data-verb=\"");
      out.print( "qm_memo_load" );
      out.write("\" data-param=\"\" href=\"");
      out.print( "" );
      out.write("\" title=\"");
      out.print( decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else { 
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"");
      out.print( "qm_memo_load" );
      out.write("\" data-param=\"\" href=\"");
      out.print( "" );
      out.write("\" title=\"");
      out.print( decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 }
             // The RSS link appears only when RSS_TASKS is a non-empty string; it opens in a
             // target window named "_new".
             String rss_url = ctx.getS("RSS_TASKS"); 
             if (rss_url.length() > 0 ) { 
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"");
      out.print( "qm_user_restart" );
      out.write("\" data-param=\"\" href=\"");
      out.print( rss_url);
      out.write("\" title=\"");
      out.print( decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 } 
          } 
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"");
      out.print( "qm_user_restart" );
      out.write("\" data-param=\"\" href=\"");
      out.print( "" );
      out.write("\" title=\"");
      out.print( decoder.k("hdr_resetquery") );
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"");
      out.print( "qm_user_page" );
      out.write("\" data-param=\"\" href= \"");
      out.print( "" );
      out.write("\" title=\"");
      out.print( decoder.k("hdr_user") );
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"");
      out.print( "qm_licence" );
      out.write("\" data-param=\"\" href= \"");
      out.print( "" );
      out.write("\" title=\"");
      out.print( decoder.k("fp_licenceinfo") );
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"");
      out.print( "qm_start2" );
      out.write("\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"");
      out.print( "qm_logoff" );
      out.write("\" data-param=\"\" href= \"");
      out.print( "" );
      out.write("\" title=\"");
      out.print( decoder.k("hdr_logoff") );
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
        
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
// The menu is built by QmFlipMenu from the context, the user and the decoder, then drawn with the
// context; println adds a trailing newline.
out.println(QmFlipMenu.generateQmFlipMenu(ctx, user, decoder).drawHtml(ctx));
      // Client code: hovering the hamburger shows the menu. On leaving, it waits 300 ms and hides
      // the menu unless the leave-time pointer lies inside the menu box, whose top is stretched 16
      // px upward to cover the gap. With top 100 and height 200, y values from 84 to 300 keep it
      // open.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');

// START ROUTINE

FA.startTransactionIfNoUser(request, response, "qm_start", "");

      // The font file URL is built from webApp, so it follows the path the application is served
      // under.
      out.write("\n\n<style>\n\t@font-face {\n\t    font-family: \"Open Sans\";\n\t    src: url(");
      out.print( webApp );
      out.write("/img/fonts/OpenSans-Regular.ttf);\n\t}\n</style>\n\n");

// Nine cube divs form the loading spinner; it is printed just before the empty synchronizer
// container.
String spinner = "<div class=\"sk-cube-grid\" style=\"margin-top: 25%; margin: auto;\" id=\"spinner\">\n" +
        "        <div class=\"sk-cube sk-cube1\"></div>\n" +
        "        <div class=\"sk-cube sk-cube2\"></div>\n" +
        "        <div class=\"sk-cube sk-cube3\"></div>\n" +
        "        <div class=\"sk-cube sk-cube4\"></div>\n" +
        "        <div class=\"sk-cube sk-cube5\"></div>\n" +
        "        <div class=\"sk-cube sk-cube6\"></div>\n" +
        "        <div class=\"sk-cube sk-cube7\"></div>\n" +
        "        <div class=\"sk-cube sk-cube8\"></div>\n" +
        "        <div class=\"sk-cube sk-cube9\"></div>\n" +
        "</div>";

out.print(spinner);
      out.write("    ");
      out.write("\n\n<script>\n    var CurrentLanguage = ");
      // CurrentLanguage and EnvironmentSetup are printed raw from the SYNC2_LanguageLabels and
      // SYNC2_cfg context strings, so each must already be a valid JavaScript expression or the
      // script block fails. UserPreferences is the output of FA.persistLTable on the USER_Prefs
      // value.
      out.print ( ctx.getS("SYNC2_LanguageLabels") );
      out.write(";\n    var EnvironmentSetup = ");
      out.print ( ctx.getS("SYNC2_cfg") );
      out.write(";\n    var UserPreferences = ");
      out.print( FA.persistLTable( ctx.getLt("USER_Prefs")) );
      out.write(";\n</script>\n\n<div id=\"synchronizer\">\n\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

    // P R E P A R E  D A T A  S T R I N G
    //
    String lastUpdated = "";
    try {
        // The current time is formatted with the pattern stored under dateformat_completeshort.
        // Any Throwable, such as a bad pattern, falls back to "LOCALE:" plus the decoder's locale
        // so the footer still renders.
        lastUpdated = U.gtData(decoder.k("dateformat_completeshort"), new Date());
    } catch (Throwable tt) {
        lastUpdated = "LOCALE:" + decoder.getLocale();
    }

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // Logged-off visitors get the footer logo class and link target through securedString with "" as
 // the second argument.
 if (user.userLoggedOn() ) { 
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
      out.print( webApp );
      // A 1x1 spacer image with id syskeepalive, served from the application path.
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

        // M E A S U R E
        //
        long nowTMS = System.currentTimeMillis();
        // Elapsed time from just after the cache headers to this point, for example a start of
        // 1000 and a now of 1045 prints "45ms". It is written as an HTML comment, so it does not
        // cover the rest of the footer or the flush.
        long diffTMS = nowTMS - startTMS;
        out.println("<!-- Page rendering took: " + diffTMS + "ms -->");

        // A B A N D O N  S E S S I O N
        //
        if (ctx.defined("USER_SESSION_ABANDON")) {
            // The session is invalidated only here, after every session attribute has been read.
            // The footer code that follows uses only local references such as user, layoutPrefs
            // and lastUpdated.
            session.invalidate();
            out.println ( "<!-- Session abandon -->");
        }

      out.write("\n\n      ");
 // The build string and timestamp; for logged-off visitors the build string goes through the
 // one-argument securedString.
 if (user.userLoggedOn()) { 
      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print( lastUpdated ) ;
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print( layoutPrefs.securedString("26.10.3 -") );
      out.write(' ');
      out.print( lastUpdated ) ;
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // A SkipPageException stops the page without error handling. Otherwise a committed response
      // flushes what is buffered, and an uncommitted one clears the buffer so the error page
      // starts empty. An IOException here is ignored so the original throwable is still handled.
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
        // handlePageException routes the throwable to the error page set when the page context was
        // created. If no page context was ever obtained, the throwable is wrapped in a
        // ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on success and on every failure, so the page context is returned to the factory
      // whichever way the request ends.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
