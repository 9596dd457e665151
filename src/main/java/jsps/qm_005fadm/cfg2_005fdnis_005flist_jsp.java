/*
 * Renders the administration list page for DNIS entries as one HTML document: a head with script
 * bundles, a header with user links and a flip menu, a search box, create and delete buttons, a
 * paged and sortable table of key and description rows, paging controls or a no-results notice,
 * and a footer with the render time. Session attributes supply the context, decoder, user, a
 * one-shot error and layout preferences. A single POST form to the webapp's /tpf path carries
 * hidden verb and parameter fields that page script fills on load. Output goes through an
 * 8192-character buffer, and failures are forwarded to /sys_errore_jsp.jsp.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptDnis;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTableTransactor;
import it.garlevan.tpf.presentation.html.XssFilter;
import it.garlevan.tpf.transaction.db.PagedTransactor;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public final class cfg2_005fdnis_005flist_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by every instance of the page; it hands out and releases the page context for each
   * request and supplies the application context used for the expression factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to a timestamp and is returned by getDependants, so the
   * runtime can see which fragments this page is built from. Seven entries are stored, matching
   * the initial capacity.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package imports reported to the runtime through getPackageImports. Filled once in a static
   * block and never changed afterwards.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Single-class imports reported through getClassImports. Like the package set, it is filled once
   * at class load.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String, java.lang.Long>(7);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/20_qm_adm_searchbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/11_qm_adm_garlevan_pagination.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/30_qm_adm_noresultsbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/10_qm_adm_pagination_buttons.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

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
  }

  static {
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(18);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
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
   * Both fields are volatile because they are lazily set with double-checked locking. Without
   * volatile, another thread could see a non-null but not fully published reference.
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
   * The first null check avoids locking once the factory is set. The second check, made under the
   * lock, stops two threads that both saw null from each fetching and assigning the factory.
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
   * Same double-checked pattern as the expression factory: the manager is obtained from the
   * servlet config on first use and then reused for the life of the instance.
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
   * Empty lifecycle hook; the page keeps no per-instance resources to set up.
   */
  public void _jspInit() {
  }

  /**
   * Empty lifecycle hook; nothing needs releasing when the instance is taken out of service.
   */
  public void _jspDestroy() {
  }

  /**
   * Handles one request from start to finish: it filters the HTTP method, sets up the page context
   * and session objects, writes the whole page, and on any failure hands off to the error page.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for error dispatches, so the page can still render when it is
    // reached as part of error handling for a request of any method.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and no body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD is rejected with 405; for example, a PUT gets the
      // Allow header plus the error.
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
      // Passes the error page URL, true to request a session, an 8192-character buffer, and true
      // for auto-flush. Because a session is requested, the session read at 166 is the one all
      // later attribute reads and writes use.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n");

// Called before any session object is read, with qm_start as the verb and an empty extra argument.
FA.startTransactionIfNoUser(request, response, "qm_start", "");

      out.write('\n');

  // The bundle markup is computed here but printed only later, inside the head element.
  String basicBundle = AssetManager.basicBundle(session, application, request);
  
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
// The past Expires date together with the no-store and no-cache headers keeps browsers and proxies
// from reusing the page. These headers can still be set because only a few newlines have been
// written, well inside the unflushed buffer.
response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
    response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
    response.setHeader("Pragma", "no-cache");

    // Marks the start of rendering; it is compared with the time taken just before the footer
    // comment is written.
    long startVer0 = System.currentTimeMillis();
    // Runs before the four TPF_ attributes are read below, with the browser's Accept-Language
    // header as the third argument.
    start.initOggettiContesto(
                          session,
                          application,
                          request.getHeader("Accept-Language")
      );
                          

    // These casts assume the attributes hold the expected types. The user object is dereferenced
    // without a null check throughout the page.
    LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder decoder  = (LDecoder) session.getAttribute("TPF_DECODER");
    LUser    utente    = (LUser) session.getAttribute("TPF_USER");
    LErrors errori = (LErrors) session.getAttribute("TPF_ERRORI");
    String errore = "";
    
    // The pending error is shown once. Its text is copied into errore and the attribute is
    // removed, so a reload does not show it again. If there is no error, errore stays empty and
    // doOnLoad receives an empty string.
    if (errori != null) {
      
      errore = errori.getError();
      errori = null;
      
      session.removeAttribute("TPF_ERRORI");
    }
    
    HtmlGeneratorEx QMG = new HtmlGeneratorEx(contesto, decoder);
    // Layout preferences are cached per session. The first request builds them from the
    // application and request and stores them, and later requests reuse the stored object.
    LayoutPrefsContainer prefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
    
    if (prefs == null) {
       prefs = new LayoutPrefsContainer(application, request);
       session.setAttribute("LAYOUT_PREFS", prefs);
    }
    
    String WEBAPP = Web.getWebApp(request);

    String theme = NoCache.getCurrentTheme(request, contesto);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n");
      out.write("<head>\n\n  ");
      out.print( basicBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true or false into the script. With no envMode system property the default
      // "production" applies, so the flag is true.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( java.nio.charset.StandardCharsets.UTF_8.name() );
      out.write("\" />\n  ");
// Logged-on users get the title text as is. Otherwise the text is passed through
// prefs.securedString with "-" as its second argument.
if (utente.userLoggedOn()) {
      out.write("\n    <title>");
      out.print( "Vendorco QueueMetrics version 26.10.3" );
      out.write("</title>\n  ");
} else {
      out.write("\n    <title>");
      out.print( prefs.securedString("Vendorco QueueMetrics version 26.10.3", "-") );
      out.write("</title>\n  ");
}
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, contesto));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the WEB_DisableBackHistory integer and the pending error text. The error
      // text is escaped with safeJSParmContent because it sits inside a double-quoted JavaScript
      // string.
      out.print( contesto.getI("WEB_DisableBackHistory"));
      out.write(", \"");
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errore));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

  // body CSS class depends on which page is being rendered
  String pageClass = "";
  // The body class is chosen by substring tests on the real file path, and the first match wins.
  // For example, a path containing qm_adm but none of the earlier names yields "qm-plain
  // qm-admin". "homepage" is matched without the .jsp suffix.
  String realPath  = application.getRealPath(request.getServletPath());

  if (realPath.contains("synchronizer.jsp")) {
      pageClass = "qm-synchro";
  }
  else if (realPath.contains("reports.jsp")) {
      pageClass = "qm-reports";
  }
  else if (realPath.contains("homepage")) {
      pageClass = "qm-homepage";
  }
  else if (realPath.contains("qa.jsp")) {
      pageClass = "qm-qa";
  }
  else if (realPath.contains("qap.jsp")) {
      pageClass = "qm-qap";
  }
  else if (realPath.contains("memo.jsp")) {
      pageClass = "qm-memo";
  }
  else if (realPath.contains("transcription.jsp")) {
      pageClass = "qm-transcription";
  }
  else {
      pageClass = "qm-plain";
      if (realPath.contains("qm_adm")) {
          pageClass = pageClass + " qm-admin";
      }
  }

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( pageClass );
      // Every header link and page button submits this one form. The two hidden fields start empty
      // and are filled by the page's onLoadApplicativo script or by the clicked control.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( WEBAPP);
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print( java.nio.charset.StandardCharsets.UTF_8.name() );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
// Both branches emit the same logo that returns to qm_start2.do. For users who are not logged on,
// the CSS class goes through prefs.securedString.
if (utente.userLoggedOn()) {
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('");
      out.print( "./qm_start2.do" );
      out.write("')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
} else {
      out.write("\n      <div class=\"");
      out.print( prefs.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print( "./qm_start2.do" );
      out.write("')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
}
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('");
      out.print( "./qm_start2.do" );
      out.write("')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print( prefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
if (utente.userLoggedOn()) {
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // The real name and the class description are HTML-escaped with Str.safeHtml before being
      // written into the markup.
      out.print( Str.safeHtml(utente.getRealName()));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml(utente.getDesClasse()) );
      out.write("\n          </div>\n      ");
}
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
// The header links are emitted only for a logged-on user. The task link also requires the TASKS
// key; the TASKS_toBeDone count then chooses between two renderings of the same qm_memo_load link.
if (utente.userLoggedOn()) {
if (utente.hasKey("TASKS")) {
if (contesto.getI("TASKS_toBeDone") > 0) {
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
} else {
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
}

              // The RSS link is added only when RSS_TASKS is non-empty, and it opens in a new
              // window.
              String rssTasks = contesto.getS("RSS_TASKS");
              if (rssTasks.length() > 0) {
            
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(rssTasks);
      out.write("\" title=\"");
      out.print(decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
              }
          }
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"");
      out.print( "./qm_start2.do" );
      out.write("\" data-verb=\"qm_start2\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
}
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
 
  // The flip menu is built from the context, user and decoder, and its HTML is written inside the
  // xMenu1 container.
  QmFlipMenu menu1 = QmFlipMenu.generateQmFlipMenu(contesto, utente, decoder);
  out.println(menu1.drawHtml(contesto));
  
      // The hamburger script hides the menu 300 ms after the pointer leaves the button, unless the
      // pointer is inside the menu's box; the top of that box is extended 16 px upward. For
      // example, a menu at top 100 accepts a pointer at clientY 90.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
      // On load, the verb is set to qm_cfg2_dnis_list and XPAR1 to WithQuery, so a plain submit
      // such as pressing Enter in the search box reruns the list with the query.
      out.write("\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"");
      out.print( "qm_cfg2_dnis" + "_" + "list");
      out.write("\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"");
      out.print( "WithQuery" );
      out.write("\";\n  //setFocus( \"");
      // The query field name for the TABDNIS table is used as the search input's id and name and
      // as setFocusPath. It must match the key the search value is read back from at 411.
      out.print( PagedTransactor.getQueryField( "TABDNIS" ) );
      out.write("\" );\n}\n\nvar page_enableAdminSearch = true;\nvar setFocusPath = \"");
      out.print( PagedTransactor.getQueryField( "TABDNIS" ) );
      out.write("\";\nvar stVerbPrefix = \"");
      out.print( "qm_cfg2_dnis" );
      out.write("\";\n</script>\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <h2>");
      out.print( decoder.k("edit_dnis_title") );
      out.write("</h2>\n\n  <div class=\"qm-editor-search\">\n    ");
      out.write("\n    ");
      out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
      out.print(PagedTransactor.getQueryField("TABDNIS"));
      out.write("\" name=\"");
      out.print(PagedTransactor.getQueryField("TABDNIS"));
      out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
      // The previous search text is restored from the context under the same field name. It is
      // HTML-encoded because it is written inside an attribute value.
      out.print(XssFilter.encodeToHtml(contesto.getS(PagedTransactor.getQueryField("TABDNIS"))));
      out.write("\" placeholder=\"");
      out.print( decoder.k("tsk_lists_search") );
      out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
      out.write("\n\n    <div class=\"qm-editor-button\">");
      // The create button posts the qm_cfg2_dnis_edit verb with "N" as its parameter.
      out.print( QMG.button(decoder.k("editor_create_new"), true, "", "qm_cfg2_dnis_edit", "N", "Q-button-primary") );
      out.write("</div>\n    <div>");
      // The delete button runs the client-side deleteSelected function with the qm_cfg2_dnis
      // prefix rather than posting a fixed verb.
      out.print( QMG.buttonScript(decoder.k("editor_delete_selected"), true, "", "deleteSelected(\'qm_cfg2_dnis\')", "Q-button-secondary") );
      out.write("</div>\n  </div>\n\n  ");


    // The table is keyed TABDNIS, uses the list verb for its own actions, and takes its sort
    // options from ptDnis.SORTINGS. The second addColumn argument picks the row field: the
    // checkbox and edit columns both use field 0. The DNIS and description columns, using fields 1
    // and 2, sort by by_k and by_v and are escaped by SafeHtmlDecor.
    SmartTableTransactor st = new SmartTableTransactor(contesto, "TABDNIS", "qm_cfg2_dnis_list", ptDnis.SORTINGS);

    st.addColumn("<input type='checkbox' onclick='selectAll(this);'></input>", 0, "30px", new SelectDecor());
    st.addColumn(decoder.k("edit_dnis_dnis"), 1, "150px", "by_k", new SafeHtmlDecor());
    st.addColumn(decoder.k("edit_dnis_description"), 2, "200px", "by_v", new SafeHtmlDecor());
    st.addColumn("&nbsp;", 0, "20px", new PtButtonModificaDecor(QMG, "qm_cfg2_dnis"));


  // The count and the top paging controls appear only when the query found rows. Each arrow is
  // enabled by hasPreviousPage or hasNextPage and posts the list verb with P or N. For example, 45
  // rows shown 20 per page would read page 1 of 3.
  if (st.getNRigheTotaliQuery() > 0) {
  
      out.write("\n    ");
      out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
      out.print( decoder.k("editor_items_found") );
      out.write(' ');
      out.print( st.getNRigheTotaliQuery() );
      out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
      out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", st.hasPreviousPage(), "qm_cfg2_dnis_list", "P") );
      out.write("\n    ");
      out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", st.hasNextPage(), "qm_cfg2_dnis_list", "N") );
      out.write("\n    |\n    <div>");
      out.print( decoder.k("editor_n_page") );
      out.write(' ');
      out.print( st.getPaginaCorrenteQuery() );
      out.write(' ');
      out.print( decoder.k("editor_page_of") );
      out.write(' ');
      out.print( st.getNPagineTotaliQuery() );
      out.write("</div>\n  </div>\n</div>\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

  }
  
      out.write('\n');
      out.write(' ');
      out.write(' ');

  // The table is drawn only when the current page holds rows. This is checked separately from the
  // query total used above and below.
  if (st.numRows() > 0) {
    st.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
    out.println(st.render() );
  }
  

  // A total of zero shows the no-items warning. Otherwise the previous and next buttons are
  // repeated below the table.
  if (st.getNRigheTotaliQuery() == 0) {
  // No contents
  
      out.write("\n     ");
      out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
      out.print( decoder.k("editor_no_items_found") );
      out.write("\n  </div>\n</div>\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 } else {
      out.write("\n    ");
      out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
      out.println(  "<div>" + GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", st.hasPreviousPage(), "qm_cfg2_dnis_list", "P") + "</div>" );
      out.write('\n');
      out.write(' ');
      out.write(' ');
      out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", st.hasNextPage(), "qm_cfg2_dnis_list", "N") );
      out.write("\n</div>\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
  }
  
      out.write("\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 
    // The footer date uses the locale's dateformat_completeshort pattern. If formatting throws
    // anything, the text falls back to "LOCALE:" followed by the decoder locale, so the footer
    // still renders.
    String lastUpdated = "";
    try {
      lastUpdated = U.gtData(decoder.k("dateformat_completeshort"), new Date());
    } catch (Throwable t) {
      lastUpdated = "LOCALE:" + decoder.getLocale();
    }
  
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
// The footer logo links to a fixed site. For users who are not logged on, both the class and the
// link go through prefs.securedString.
if (utente.userLoggedOn()) {
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.vendor.example" );
      out.write("')\" >\n          </div>  \n        ");
} else {
      out.write("\n          <div class=\"");
      out.print( prefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print( prefs.securedString("https://www.vendor.example", ""));
      out.write("')\" >\n          </div>\n        ");
}
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      // The 1x1 spacer image is given the id syskeepalive, so page script can find it by that id.
      out.print( WEBAPP );
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

// The elapsed time covers everything from just after the preamble up to this point and is written
// as an HTML comment. For example, a start at 1000 and an end at 1042 give "Page rendering took:
// 42ms".
long endVer0 = System.currentTimeMillis();
long elapsed = (endVer0 - startVer0);

        out.println("<!-- Page rendering took: " + elapsed + "ms" + " -->");
        
        // When USER_SESSION_ABANDON is defined, the session is invalidated here, after all session
        // reads. The rest of the page uses only local variables.
        if (contesto.defined("USER_SESSION_ABANDON")) {
            session.invalidate();
            out.println("<!-- Session abandon -->");
        }
        
      out.write("\n\n      ");
// The footer shows the fixed version text and the formatted date. For users who are not logged on,
// the version part goes through prefs.securedString.
if (utente.userLoggedOn()) {
      out.write("\n          ");
      out.print( "26.10.3 - " + " " + lastUpdated );
      out.write("\n      ");
} else {
      out.write("\n          ");
      out.print( prefs.securedString("26.10.3 -")  + " " +
                              lastUpdated
                          );
      out.write("\n      ");
}
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // A SkipPageException ends the page quietly. For other errors, an already committed response
      // is flushed, and an uncommitted one has its buffer cleared so the error page starts from
      // empty output. IOExceptions during this cleanup are ignored, and the error is then passed
      // to handlePageException.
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
      // Runs on every path, including errors and skips, so the page context taken at 161 is always
      // given back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
