/*
 * Serves an admin page that reports database storage usage for partitions, built from values an
 * earlier request step placed in the session context. `_jspService` checks the HTTP method and
 * loads the per-session context, decoder, user, pending error and layout preferences. It then
 * writes the shared header and menu, the storage totals, and either a "fetching" notice or the
 * partition, detail and autoconfiguration tables. It closes with the footer and may invalidate the
 * session. The static maps and sets are reported to the container through the `get*` accessors,
 * and the two volatile fields are filled lazily, once per instance.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.ButtonDetailDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.DaysDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.IntNumDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.TstToFullDateDecor;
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

public final class storage_005finfo_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included page fragment path to a long value, and `getDependants` hands it to the JSP
   * runtime; it is filled once in the static block below and never changed afterwards.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package and class import lists reported by `getPackageImports` and `getClassImports`; both are
   * built once in static initialisers and shared by every request.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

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
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.smartTableDecorators");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
  }

  static {
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(19);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.ButtonDetailDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.IntNumDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.TstToFullDateDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.DaysDecor");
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
   * Both fields are volatile so that the double-checked locking in the two getters below publishes
   * a fully built object to other request threads.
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
    // The first null test avoids taking the lock on every call, and the second test inside
    // `synchronized` stops two threads that both saw null from each creating a factory.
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
    // Same double-checked pattern as the expression factory: the instance manager is looked up at
    // most once per servlet instance.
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

  private static String jsStringContent(String v) {
    if (v == null) {
      return null;
    }
    // Sixteen extra chars of capacity leave room for a few six-character escapes before the
    // builder has to grow.
    StringBuilder sb = new StringBuilder(v.length() + 16);
    for (int i = 0; i < v.length(); i++) {
      char c = v.charAt(i);
      if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>'
          || c == '&' || c == '/' || c == '\u2028' || c == '\u2029') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspDestroy() {
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method check, so this page can still render when the container
    // forwards an error raised during a request with any HTTP method.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; methods other than GET, POST and
      // HEAD are refused with 405 and the same Allow list.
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
      // The content type is set before the page context is obtained, so the writer it creates
      // encodes the output as UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Registers the error page used by `handlePageException` below, asks for a session, and sets
      // an 8192-byte output buffer with autoflush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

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
 String bundleJS = AssetManager.basicBundle(session, application, request); 
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

/* --------------------------------- */
/* Recupera oggetti contesto sessione */	
/* --------------------------------- */

response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT");
// These headers together tell browsers and proxies not to store or reuse the page, so every visit
// fetches fresh storage figures.
response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader("Pragma","no-cache");

// Start of the timing printed as an HTML comment in the footer.
long startTime = System.currentTimeMillis();
// Runs before the four session lookups below, which read the context, decoder, user and error
// objects stored under the TPF_ keys.
start.initOggettiContesto( session, application, request.getHeader( "Accept-Language" ) );
LContext xctx = (LContext)session.getAttribute("TPF_CONTESTO");
LDecoder decoder = (LDecoder)session.getAttribute("TPF_DECODER");
LUser xusr = (LUser)session.getAttribute("TPF_USER");
LErrors xerr = (LErrors)session.getAttribute("TPF_ERRORI");

String xHdrAlert = "";

// A pending error message is taken once and removed from the session, so it is shown on this page
// only and not repeated on the next request.
if ( xerr != null) {
	xHdrAlert =  xerr.getError();
	xerr = null;
	session.removeAttribute("TPF_ERRORI");
}

// Shared HTML helper, used later for the partition table's detail buttons and the autoconfigure
// button.
HtmlGeneratorEx xHTG = new HtmlGeneratorEx( xctx, decoder );

/* Gestione temi grafici */

LayoutPrefsContainer xlprefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
// Layout preferences are created on the first request of a session and cached in it; later
// requests reuse the same object.
if ( xlprefs == null) {
  xlprefs = new LayoutPrefsContainer(application, request);
  session.setAttribute("LAYOUT_PREFS", xlprefs);
}

String xAppPath = Web.getWebApp(request);
String xCustomTheme = NoCache.getCurrentTheme( request, xctx );

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( bundleJS );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Renders the JavaScript literal `true` unless the system property `envMode` is set to
      // something other than `production`; when the property is absent it defaults to
      // `production`.
      out.print( System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
 // Logged-on users get the plain title; otherwise the title text is passed through the layout
 // preferences' `securedString` with a `-` argument.
 if (xusr.userLoggedOn() ) { 
      out.write("\n    <title>");
      out.print("Acme QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
 } else { 
      out.write("\n    <title>");
      out.print(  xlprefs.securedString("Acme QueueMetrics version 26.10.3", "-") );
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon( request, xctx ));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // The page's load handler gets the back-history setting as a number and the one-time alert
      // text as an escaped string literal. The closing quote is written right after
      // `jsStringContent`, which is why that helper must not emit a raw double quote.
      out.print(xctx.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print(jsStringContent(xHdrAlert));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

    // Body CSS Classes:
    // - qm-synchro       : synchronizer
    // - qm-reports       : reports
    // - qm-admin         : all the admin section
    // - qm-homepage      : the first homepage
    // - qm-plain         : all pages which are not any of the above  
    // - qm-scrollbar qm-include : always present
    
    
             xCustomTheme = "";
    // The servlet path is resolved to a real file path, and substring tests on it pick the body
    // class.
    String realPath = application.getRealPath(request.getServletPath());
        
    String addBodyClasses = ""; 
    // The first matching test wins, so order matters. A path containing `homepage` anywhere gets
    // `qm-homepage` even if it is under `qm_adm`. A path matching none of the tests gets
    // `qm-plain`, plus `qm-admin` when it lies under `qm_adm`, as this page does.
    if ( realPath.contains("synchronizer.jsp")) {
        addBodyClasses += "qm-synchro";
    } else  
    if ( realPath.contains("reports.jsp")) {
        addBodyClasses += "qm-reports";            
    } else if ( realPath.contains("homepage")) {
        addBodyClasses += "qm-homepage";
    } else if ( realPath.contains("qa.jsp")) {
        addBodyClasses += "qm-qa";          
    } else if ( realPath.contains("qap.jsp")) {
        addBodyClasses += "qm-qap";      
    } else if ( realPath.contains("memo.jsp")) {
        addBodyClasses += "qm-memo";   
    } else if ( realPath.contains("transcription.jsp")) {
        addBodyClasses += "qm-transcription";  
    } else {
        addBodyClasses += "qm-plain";
        if ( realPath.contains("qm_adm")) {
            addBodyClasses += " qm-admin";
        } 
    }             
          

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( addBodyClasses);
      // The header form posts to the application's `/tpf` endpoint. The two hidden fields carry
      // the verb and first parameter, and `onLoadApplicativo` below clears both fields on load.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(xAppPath);   out.print("/tpf" );
      out.write("\" encoding=\"");
      out.print("UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 if (xusr.userLoggedOn() ) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print( xlprefs.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print( xlprefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");

        if( xusr.userLoggedOn() ) {
              
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // The user's real name and class description are HTML-escaped with `Str.safeHtml` before
      // being written into the header.
      out.print( Str.safeHtml(xusr.getRealName() ));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml(xusr.getDesClasse() ));
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
 // The task, reset, info, licence, home and logoff links are emitted only for a logged-on user.
 // The task links additionally need the TASKS key.
 if (xusr.userLoggedOn() ) {  
 if ( xusr.hasKey( "TASKS")) { 
if ( xctx.getI("TASKS_toBeDone") >0 ) { 
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
} else { 
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 
 // The RSS link is written only when the context holds a non-empty `RSS_TASKS` URL, and it opens
 // in a separate window.
 String xRss = xctx.getS("RSS_TASKS");
              if ( xRss.length() > 0 ) {
               
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print( xRss);
      out.write("\" title=\"");
      out.print( decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 } /* end if rss */
 } /* end if permessi */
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
 } /* end if loggedon */
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The flip menu is built from the current context, user and decoder on every request and
      // written as HTML.
      out.println(  QmFlipMenu.generateQmFlipMenu(xctx, xusr, decoder).drawHtml(xctx) );
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
      // Clears the form's hidden verb and parameter. When `STORAGE_transaction` holds a non-empty
      // value, it schedules a navigation 100 ms later to that value plus `.do`. For example, a
      // value `qm_x` leads to `qm_x.do`, which keeps the page reloading while data is being
      // fetched.
      out.write("\n\n<script>\nfunction onLoadApplicativo() {\n\n\t// transazione standard\n\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"\";\n\n  if ( \"");
      out.print( xctx.getS("STORAGE_transaction"));
      out.write("\".length > 0 ) {\n      setTimeout( \"reloadpage()\", 100 );\n  }\n}\n\nfunction reloadpage() {\n    document.location.href = \"");
      out.print( xctx.getS("STORAGE_transaction") );
      out.write("\" + \".do\";\n}\n</script>\n\n<div class=\"qm-form-body L-column L-gap-16\">\n    <h1>Current storage info</h1>\n        Total number of rows in table: ");
      // Row count formatted with `U.formattaNumero` using 0 as the second argument; the space
      // figures below use 1.
      out.print(  U.formattaNumero(xctx.getI("STORAGE_nlines"),0) );
      out.write(" <br><br>\n        Total table space: ");
      // Data and index byte counts are added first, then divided by 1024 as a double. For example,
      // `STORAGE_bytes` 3072 and `STORAGE_bytesIndex` 1024 give 4096 / 1024 = 4.0 for the total,
      // 3.0 for data and 1.0 for indexes.
      out.print(  U.formattaNumero((xctx.getI("STORAGE_bytes")+xctx.getI("STORAGE_bytesIndex"))/((double)1024),1)  );
      out.write("  M\n        ( Data: ");
      out.print(  U.formattaNumero(((double)xctx.getI("STORAGE_bytes"))/((double)1024),1)  );
      out.write(" M -\n        Indexes:  ");
      out.print(  U.formattaNumero(((double)xctx.getI("STORAGE_bytesIndex"))/((double)1024),1)  );
      out.write(" M )\n    <p>\n    ");
 // While a storage transaction is defined, only the fetching notice is shown. The partition table,
 // detail section and autoconfiguration table are all in the else branch and appear only once the
 // transaction key is gone.
 if ( xctx.defined("STORAGE_transaction") ) { 
      out.write("\n    <h2><font color=\"red\">The data is now being fetched from the database... this might take a while.</font></h2>\n    ");
 } else { 
      out.write("\n    ");
 LTable xTab = xctx.getLt("STORAGE_partitions");
         // Columns are added in display order, each with a heading, a numeric argument, a width
         // and a decorator. Several columns share a numeric argument: 5 for "From:" and "Days of
         // data:", and 0 for "Partition" and the button column.
         SmartTable smtb = new SmartTable("x", xTab);
                 smtb.setDecoder(decoder);
                 smtb.addColumn("Partition",0,"100px", new SafeHtmlDecor());
                 smtb.addColumn("Entries",1,"70px", new IntNumDecor());
                 smtb.addColumn("N. calls",4,"70px", new IntNumDecor());
                 smtb.addColumn("From:",5,"120px", new TstToFullDateDecor());
                 smtb.addColumn("To:",6,"120px", new TstToFullDateDecor());
                 smtb.addColumn("Days of data:",5,"90px", new DaysDecor());
                 smtb.addColumn("Last heartbeat:",2,"120px", new TstToFullDateDecor());
                 // The last column uses `ButtonDetailDecor` with the shared HTML helper and a
                 // non-breaking space as its heading.
                 smtb.addColumn("&nbsp;",0,"140px", new ButtonDetailDecor(xHTG));
                 smtb.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
        out.println( smtb.render());
      out.write("\n\n    <br>\n\n    <div class=\"L-justify-flexstart\">\n        ");
      // Adds a button that submits the verb `qm_mysqlStorageInfo_createq`, whose results are shown
      // by the autoconfiguration table further down.
      out.print(  xHTG.button("Autoconfigure hidden queues from all partitions", true, "", "qm_mysqlStorageInfo_createq", "") );
      out.write("\n    </div>\n    <p>\n    <i>Note: the \"Number of Calls\" shown here is meant as a rough estimate and may differ from the\n    one actually shown by the reports.</i>\n    <p>\n\n    ");
 // The detail section appears only when a partition has been chosen, i.e. `STORAGE_detail` is
 // defined. The partition name is HTML-escaped before output.
 if ( xctx.defined("STORAGE_detail") ) { 
      out.write("\n    <h1>Details for partition: ");
      out.print(Str.safeHtml(xctx.getS("STORAGE_detail")));
      out.write(" </h1>\n    N. rows in partition: ");
      out.print(  U.formattaNumero(xctx.getI("STORAGE_detail_nrows"),0) );
      out.write("\n    <p>\n    <h2>Queues:</h2>\n    ");
 // The `smtb` variable is reused for the queue table and then the agent table, each built from its
 // own context table with the same five-column layout.
 smtb = new SmartTable("x", xctx.getLt("STORAGE_detail_queues"));
                         smtb.setDecoder(decoder);
                         smtb.addColumn("Queue",0,"150px", new SafeHtmlDecor());
                         smtb.addColumn("Entries",1,"70px", new IntNumDecor());
                         smtb.addColumn("From:",2,"120px", new TstToFullDateDecor());
                         smtb.addColumn("To:",3,"120px", new TstToFullDateDecor());
                         smtb.addColumn("Days:",2,"90px", new DaysDecor());
                         smtb.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
      out.println( smtb.render());
      out.write("\n    <p>\n    <h2>Agents:</h2>\n    ");
 smtb = new SmartTable("x", xctx.getLt("STORAGE_detail_agents"));
                         smtb.setDecoder(decoder);
                         smtb.addColumn("Agent",0,"150px", new SafeHtmlDecor());
                         smtb.addColumn("Entries",1,"70px", new IntNumDecor());
                         smtb.addColumn("From:",2,"120px", new TstToFullDateDecor());
                         smtb.addColumn("To:",3,"120px", new TstToFullDateDecor());
                         smtb.addColumn("Days:",2,"90px", new DaysDecor());
                         smtb.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
      out.println( smtb.render());
      out.write("\n    ");
 } 
      out.write("\n    ");
 // The autoconfiguration table is rendered only when it has at least one row. Its Activity column
 // is written through `DangerouslySetHTMLDecor`, while the partition and queue names go through
 // `SafeHtmlDecor`.
 if ( xctx.getLt("STORAGE_autodefqueues").numRows() > 0 ) { 
      out.write("\n    <h1>Queue autoconfiguration</h1>\n    ");
 smtb = new SmartTable("x", xctx.getLt("STORAGE_autodefqueues"));
                     smtb.setDecoder(decoder);
                     smtb.addColumn("Partition",0,"150px", new SafeHtmlDecor());
                     smtb.addColumn("Queue",1,"150px", new SafeHtmlDecor());
                     smtb.addColumn("Activity",2,"300px", new DangerouslySetHTMLDecor());
                     smtb.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
      out.println( smtb.render());
      out.write("\n    ");
 } 
      out.write("\n    ");
 } 
      out.write("\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write("  ");
 /* Pagina footer */ 
    String F_timestamp;
    // If formatting the current date with the locale's pattern throws anything, the footer shows
    // `LOCALE:` followed by the decoder's locale instead of a timestamp.
    try {
      F_timestamp = U.gtData(decoder.k("dateformat_completeshort"), new Date());
    } catch (Throwable e) {
      F_timestamp = "LOCALE:" + decoder.getLocale();
    }

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // As in the header, the footer logo class and link are passed through `securedString` when no
 // user is logged on.
 if (xusr.userLoggedOn() ) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.acme.example" );
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print( xlprefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print( xlprefs.securedString("https://www.acme.example", ""));
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(xAppPath);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
 long endTime = System.currentTimeMillis(); 
      // The elapsed time runs from startTime, taken before the context setup. So it covers context
      // loading as well as rendering, but not the footer lines that follow.
      out.println("<!-- Page rendering took: " + (endTime - startTime) + "ms -->");
 // When the context asks for it, the session is invalidated here, near the end of rendering. The
 // rest of the footer uses only local variables, not the session.
 if ( xctx.defined("USER_SESSION_ABANDON") ) {              
                session.invalidate();
                out.println("<!-- Session abandon -->");              
         } 
      out.write("\n\n      ");
 // Logged-on users see the version prefix and timestamp; anonymous users get the prefix through
 // `securedString`.
 if (xusr.userLoggedOn() ) { 
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(F_timestamp);
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print(xlprefs.securedString("26.10.3 -"));
      out.write(' ');
      out.print(F_timestamp);
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
    } catch (java.lang.Throwable t) {
      // `SkipPageException` ends the page quietly. For any other failure, buffered output is
      // flushed if the response is already committed, or discarded otherwise. The error is then
      // passed to the page context's handler, or wrapped in a `ServletException` when no page
      // context was obtained.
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
      // Runs on every exit path, including the early returns above, so the page context is always
      // handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
