/*
 * Renders the administrator page that lists users: a shared header with the logged-on user's
 * details and menu, a search box, create, delete and show-classes buttons, a paged user table, and
 * a footer. Each request first has its HTTP method checked. It then gets a page context and reads
 * the per-session context, decoder, user, pending errors and layout preferences. Later steps take
 * labels, flags and query state from these objects. The SmartTableTransactor keyed "TABUSERS"
 * supplies the row counts that decide whether the pagination bar, the table or the no-results box
 * is shown. One POST form wraps header, body and footer, and its hidden verb fields are filled by
 * page scripts.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptUsers;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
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

/**
 * Servlet serving the page; through JspSourceDependent and JspSourceImports it reports the
 * fragments it includes and the imports it declares.
 */
public final class cfg2_005fusers_005flist_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * One factory shared by every instance and request; it supplies the page context, the
   * application context for the expression factory, and releases the page context at the end of
   * each request.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to a Long value; filled once in the static block below and
   * returned unchanged by getDependants.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // The capacity of 7 matches the seven fragment paths added below.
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
   * Package imports, filled once at class load and returned by getPackageImports.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Single-class imports, filled once at class load and returned by getClassImports.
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
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(22);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.YesNoDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.newSmartTableDecorators.EllipsisDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.ScrollDecorator");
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
   * Volatile because both fields are created lazily with double-checked locking; without it
   * another thread could see a reference before the object is fully published.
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
   * Lazily fetches the expression factory from the application context; the second null check
   * inside the lock stops two threads that both passed the first check from creating it twice.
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
   * Same double-checked pattern as the expression factory, building the instance manager from this
   * servlet's config on first use.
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
   * Empty initialisation hook; no per-instance setup is needed because all shared state is static
   * or lazily created.
   */
  public void _jspInit() {
  }

  /**
   * Empty teardown hook; nothing is held that needs releasing when the servlet is destroyed.
   */
  public void _jspDestroy() {
  }

  /**
   * Handles one request end to end. Everything between obtaining the page context and the final
   * markup runs inside one try, so any failure reaches the error handling below. The page context
   * is then released whether or not rendering succeeded.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for error dispatches, so a request forwarded here as an error is
    // rendered whatever HTTP method it used.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with the Allow header alone and no body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, such as PUT or DELETE, gets a 405 with the same Allow header.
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
    // These two are declared outside the try and start as null, so the catch and finally blocks
    // can tell whether the page context and writer were ever obtained.
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      // Set before any output is written, so the response is declared as UTF-8 HTML.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments are the error page that handlePageException forwards to, a session that is
      // required, an 8192-byte buffer and autoflush on. A buffered page can still be cleared if
      // rendering fails before the buffer is flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

    // Called before any session object is read below, with the request, response and the
    // "qm_start" verb.
    FA.startTransactionIfNoUser(request, response, "qm_start", "");
    
      out.write('\n');
      // Computed before any markup and printed into the head further down.
      java.lang.String assetBundle = AssetManager.basicBundle(session, application, request);
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader("Pragma", "no-cache");

 // Start time for the render-duration comment written into the footer.
 long qm_PageTime0 = System.currentTimeMillis(); 
   // Runs before the session attributes below are read and receives the browser's Accept-Language
   // header.
   start.initOggettiContesto(session, application, request.getHeader("Accept-Language") ); 

    // Precondition: the session holds the context, decoder and user objects, since the code below
    // calls them without null checks.
    LContext LOCALCONTEST = (LContext)session.getAttribute("TPF_CONTESTO");
    LDecoder LOCALDECODER = (LDecoder)session.getAttribute("TPF_DECODER");
    LUser    LOCALUSER = (LUser)session.getAttribute("TPF_USER");

    String SYSErrorMsg = "";
    // Pending errors are shown once. The message is copied, the attribute is removed so a reload
    // shows nothing, and the text later goes into doOnLoad. With no errors the message stays
    // empty.
    LErrors SYSErrors = (LErrors)session.getAttribute("TPF_ERRORI");
    if( SYSErrors != null ) {
      SYSErrorMsg = SYSErrors.getError();
      SYSErrors = null;
      session.removeAttribute("TPF_ERRORI");
    }
    // Generator shared by the create, delete and show-classes buttons and by the edit-button
    // decorator of the table's last column.
    HtmlGeneratorEx LOCALHTMLGENERATOR = new HtmlGeneratorEx(LOCALCONTEST, LOCALDECODER);
    
    // Layout preferences are built on the first request of a session, stored under "LAYOUT_PREFS",
    // and reused by later requests in that session.
    LayoutPrefsContainer LOCALLAYOUTPREFS = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
    if ( LOCALLAYOUTPREFS == null ) {
      LOCALLAYOUTPREFS =  new LayoutPrefsContainer(application, request);
      session.setAttribute( "LAYOUT_PREFS", LOCALLAYOUTPREFS);
    }

    // Web application prefix, used for the form action and the footer spacer image.
    String webApplication = Web.getWebApp(request);

 String qmTheme = NoCache.getCurrentTheme(request, LOCALCONTEST); 
      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( assetBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true when the envMode system property is absent or equals "production"; for
      // example, starting the JVM with envMode=dev makes window.isProduction false.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
 out.print(AssetManager.hotReload(session, application, request)); 
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8");
      out.write("\" />\n  ");
// Logged-on users get the title text as it is. Anonymous visitors get it through securedString
// with "-" as the second argument; the header logo, footer logo and version use the same split.
if (LOCALUSER.userLoggedOn()) { 
      out.write("\n    <title>");
      out.print( "Acme QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
}
else { 
      out.write("\n    <title>");
      out.print( LOCALLAYOUTPREFS.securedString( "Acme QueueMetrics version 26.10.3" , "-") );
      out.write("</title>\n  ");
}
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, LOCALCONTEST));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // The WEB_DisableBackHistory setting is passed as an integer. The error message sits inside
      // a JavaScript string literal, so it is escaped with safeJSParmContent before printing.
      out.print( LOCALCONTEST.getI( "WEB_DisableBackHistory" ) );
      out.write(", \"");
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(SYSErrorMsg) );
      // getPageName keeps the text after the last slash up to its first dot, so
      // "/app/x/page.do?a=1" yields "page". addLocationAndThemeClasses adds "page_page" and the
      // theme class from window.Colors to the body with id xBody.
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
      java.lang.String FULLCLASS = "";

      // body CSS class, chosen by the page being served
      String realPath = application.getRealPath(request.getServletPath());
      // The first matching test wins, and the order matters for paths that contain more than one
      // name. A path ending in qm_adm/cfg2_users_list.jsp matches none of the named pages and ends
      // up as "qm-plain qm-admin".
      if (realPath.contains("synchronizer.jsp")) {
        FULLCLASS = "qm-synchro";
      }
      else if (realPath.contains("reports.jsp")) {
        FULLCLASS = "qm-reports";
      } 
      else if (realPath.contains("homepage")) {
        FULLCLASS = "qm-homepage";
      }       
      else if (realPath.contains("qa.jsp")) {
        FULLCLASS = "qm-qa";
      } 
      else if (realPath.contains("qap.jsp")) {
        FULLCLASS = "qm-qap";
      }
      else if (realPath.contains("memo.jsp")) {
        FULLCLASS = "qm-memo";
      } 
      else if (realPath.contains("transcription.jsp")) {
        FULLCLASS = "qm-transcription";
      } 
      else {
        FULLCLASS = "qm-plain";
        if (realPath.contains("qm_adm")) {
          FULLCLASS += " qm-admin";
        }
      }

      // The chosen classes go on the body, whose id xBody is what the load script decorates.
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(FULLCLASS);
      // One POST form posts to the web application prefix plus "/tpf" and stays open through the
      // header, page body and footer until the closing tag near the end. Its hidden TPF_VERBO and
      // TPF_XPAR1 fields start empty and are filled by script.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( webApplication );
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
// The returned-to-home logo differs only in its class: plain for logged-on users, routed through
// securedString for anonymous ones.
if (LOCALUSER.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( LOCALDECODER.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
}
else { 
      out.write("\n      <div class=\"");
      out.print( LOCALLAYOUTPREFS.securedString( "qm-logo" , "") );
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( LOCALDECODER.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
}
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( LOCALDECODER.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      // The customer logo source comes from the session's layout preferences.
      out.print( LOCALLAYOUTPREFS.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // Real name and class description are user data, so both are escaped with Str.safeHtml before
 // going into the page.
 if (LOCALUSER.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print( Str.safeHtml(LOCALUSER.getRealName()) );
      out.write(" | ");
      out.print( Str.safeHtml(LOCALUSER.getDesClasse()) );
      out.write("\n          </div>\n      ");
 }; 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( LOCALDECODER.k("hdr_links") );
      out.write("\">\n\n\n        ");
 // The whole link bar is emitted only for logged-on users. The tasks link also needs the TASKS
 // key, and the RSS link appears only when RSS_TASKS is non-empty.
 if( LOCALUSER.userLoggedOn() ) { 
 if( LOCALUSER.hasKey( "TASKS") ) {
            if( LOCALCONTEST.getI( "TASKS_toBeDone" ) > 0 ) { 
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( LOCALDECODER.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
} else { 
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( LOCALDECODER.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 
            java.lang.String RSS_Tasks = LOCALCONTEST.getS( "RSS_TASKS" ); if( RSS_Tasks.length() > 0 ) { 
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print( RSS_Tasks );
      out.write("\" title=\"");
      out.print( LOCALDECODER.k("hdr_tasks_rss") );
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 } 
} 
      // Each link names its action in data-verb; only the home link also carries a usable href.
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print( LOCALDECODER.k("hdr_resetquery") );
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print( LOCALDECODER.k("hdr_user") );
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print( LOCALDECODER.k("fp_licenceinfo") );
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print( LOCALDECODER.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print( LOCALDECODER.k("hdr_logoff") );
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
} // userLoggedOn
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
  // The flip menu is built from the context, user and decoder, then drawn as HTML into xMenu1.
  out.println( QmFlipMenu.generateQmFlipMenu(LOCALCONTEST, LOCALUSER, LOCALDECODER).drawHtml(LOCALCONTEST) );
      // Hovering the hamburger shows the menu. Leaving it starts a 300 ms timer that hides the
      // menu unless the pointer position recorded at leave time lies inside the menu box, whose
      // top is extended 16 px upward. Entering the menu cancels the timer, and leaving the menu
      // hides it at once.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
      // The printed prefix plus the literal "_list" sets TPF_VERBO to "qm_cfg2_users_list", and
      // TPF_XPAR1 becomes "WithQuery". A submitted form therefore asks for this same list with the
      // current query.
      out.write("\n\n<script defer>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"");
      out.print( "qm_cfg2_users" );
      out.write("_list\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"WithQuery\";\n\n  //setFocus( \"");
      out.print( PagedTransactor.getQueryField("TABUSERS") );
      // setFocusPath names the search field, and stVerbPrefix carries the same "qm_cfg2_users"
      // prefix that the delete button passes to deleteSelected.
      out.write("\" );\n}\n\nvar page_enableAdminSearch = true;\nvar setFocusPath = \"");
      out.print( PagedTransactor.getQueryField("TABUSERS") );
      out.write("\";\nvar stVerbPrefix = \"");
      out.print( "qm_cfg2_users" );
      out.write("\";\n\n</script>\n\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h2>");
      out.print(LOCALDECODER.k("edit_users_title"));
      out.write("</h2>\n    <div class=\"qm-editor-search\">\n      ");
      out.write("\n      ");
      // The search input's id and name both use the query field name that PagedTransactor gives
      // for "TABUSERS", so the submitted value lands where the table reads its query.
      out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
      out.print( PagedTransactor.getQueryField("TABUSERS") );
      out.write("\" name=\"");
      out.print( PagedTransactor.getQueryField("TABUSERS") );
      out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
      // The current query is read back from the context and HTML-encoded, so quotes in it cannot
      // end the value attribute.
      out.print( XssFilter.encodeToHtml(LOCALCONTEST.getS(PagedTransactor.getQueryField("TABUSERS"))) );
      out.write("\" placeholder=\"");
      out.print( LOCALDECODER.k("tsk_lists_search") );
      out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
      out.write("\n      ");
      out.write("\n      <div class=\"qm-editor-button\">\n        <div> ");
      // "Create new" sends verb qm_cfg2_users_edit with parameter "N". "Delete selected" runs the
      // deleteSelected script instead of a verb. "Show classes" goes to qm_cfg2_classes_list with
      // a chevron icon in its label.
      out.print( LOCALHTMLGENERATOR.button( LOCALDECODER.k("editor_create_new"), true, "", "qm_cfg2_users_edit", "N", "Q-button-primary" ) );
      out.write(" </div>\n        <div> ");
      out.print( LOCALHTMLGENERATOR.buttonScript( LOCALDECODER.k("editor_delete_selected"), true, "", "deleteSelected('qm_cfg2_users')", "Q-button-secondary" ) );
      out.write(" </div>\n        ");
      out.print( LOCALHTMLGENERATOR.iconButton( LOCALDECODER.k("editor_show_classes")+"<span garlevan-icon='chevron-right'></span>", true, "", "qm_cfg2_classes_list", "", "Q-button-tertiary" ) );
      out.write("\n      </div>\n    </div>\n\n    ");

    SmartTableTransactor table = null;
    // The table is bound to the context under "TABUSERS", with this page's list verb and the sort
    // options from ptUsers.SORTINGS. Its counts and paging flags are what the blocks below test.
    table = new SmartTableTransactor( LOCALCONTEST, "TABUSERS", "qm_cfg2_users_list", ptUsers.SORTINGS);
    // Columns appear left to right in addColumn order. The first column's header checkbox calls
    // selectAll, and each row gets its own select cell from SelectDecor.
    table.addColumn( "<input type='checkbox' onclick='selectAll(this);'></input>", 0, "30px", new it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor() );
    // Header labels come from decoder keys. Text columns use SafeHtmlDecor or ScrollDecorator, and
    // the two flag columns use YesNoDecor.
    table.addColumn( LOCALDECODER.k("edit_users_login"), 1, "150px", "login", new it.garlevan.app.queuemetrics.smartTableDecorators.ScrollDecorator() );
    table.addColumn( LOCALDECODER.k("edit_users_real_name"), 2, "200px", "rname", new it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor() );
    table.addColumn( LOCALDECODER.k("edit_users_email"), 8, "150px", "email", new it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor() );
    table.addColumn( LOCALDECODER.k("edit_users_enabled"), 3, "50px", "abilit", new it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.YesNoDecor() );
    table.addColumn( LOCALDECODER.k("edit_users_master_key"), 7, "50px", "mastkey", new it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.YesNoDecor() );
    table.addColumn( LOCALDECODER.k("edit_users_class"), 6, "100px", "nclasse", new it.garlevan.app.queuemetrics.smartTableDecorators.ScrollDecorator() );
    table.addColumn( LOCALDECODER.k("edit_users_user_keys"), 5, "200px", "chiavi", new it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor() );
    // The last column holds per-row edit buttons built with the shared HTML generator and the
    // "qm_cfg2_users" prefix.
    table.addColumn( "&nbsp;", 0, "20px", new it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor(LOCALHTMLGENERATOR, "qm_cfg2_users") );
   

  // The top bar is shown only when the query found rows. It shows the total, previous and next
  // buttons enabled by hasPreviousPage and hasNextPage with verb qm_cfg2_users_list and parameters
  // "P" and "N", and "page X of Y".
  if( table.getNRigheTotaliQuery() > 0 ) { 
		
      out.write("\n\n        ");
      out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
      out.print( LOCALDECODER.k("editor_items_found") );
      out.write(' ');
      out.print( table.getNRigheTotaliQuery() );
      out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
      out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", table.hasPreviousPage(), "qm_cfg2_users_list", "P") );
      out.write("\n    ");
      out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", table.hasNextPage(), "qm_cfg2_users_list", "N") );
      out.write("\n    |\n    <div>");
      out.print( LOCALDECODER.k("editor_n_page") );
      out.write(' ');
      out.print( table.getPaginaCorrenteQuery() );
      out.write(' ');
      out.print( LOCALDECODER.k("editor_page_of") );
      out.write(' ');
      out.print( table.getNPagineTotaliQuery() );
      out.write("</div>\n  </div>\n</div>\n");
      out.write(' ');
      out.write(' ');

	} 
		
      out.write("\n    ");
// The table is tested on the current page's row count, not the query total. If the total is
// positive but the current page holds no rows, the bars still appear without a table.
if( table.numRows() > 0 ) { 

		   // The CSS classes are set before render so the rendered table tag carries them.
		   table.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100"); 
          out.println ( table.render() );

	} 
// A total of zero shows only the no-results box. Any positive total instead adds a second pair of
// previous and next buttons below the table.
if( table.getNRigheTotaliQuery() == 0 ) { 
      out.write("\n        ");
      out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
      out.print( LOCALDECODER.k("editor_no_items_found") );
      out.write("\n  </div>\n</div>\n");
      out.write("\n    ");
 
   } else { 
      out.write("\n        ");
      out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
      out.println( "<div>" + GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", table.hasPreviousPage(), "qm_cfg2_users_list", "P") + "</div>" );
      out.write('\n');
      out.write(' ');
      out.write(' ');
      out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", table.hasNextPage(), "qm_cfg2_users_list", "N") );
      out.write("\n</div>\n");
      out.write("\n    ");
 } 
      out.write("\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

  // The timestamp uses the decoder's "dateformat_completeshort" pattern. Any Throwable while
  // formatting falls back to "LOCALE:" plus the decoder's locale, so the footer always has text.
  String lastUpdated = ""; 
   try {
     lastUpdated = U.gtData( LOCALDECODER.k("dateformat_completeshort"), new Date());
   } catch( Throwable t1 ) {
     lastUpdated = "LOCALE:" + LOCALDECODER.getLocale();
   }
  
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
// Logged-on users get the plain footer logo and link. Anonymous visitors get both passed through
// securedString.
if (LOCALUSER.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.acme.example");
      out.write("')\" >\n          </div>  \n        ");
}
else { 
      out.write("\n          <div class=\"");
      out.print( LOCALLAYOUTPREFS.securedString( "qm-footer-logo", "") );
      out.write("\" onclick=\"myhref('");
      out.print( LOCALLAYOUTPREFS.securedString( "https://www.acme.example", "") );
      out.write("')\" >\n          </div>\n        ");
}
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( webApplication );
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
 // Elapsed time since qm_PageTime0 goes into an HTML comment; a start at 1000 ms and a current
 // time of 1042 ms prints "Page rendering took: 42ms".
 out.println("<!-- Page rendering took: " + (System.currentTimeMillis()-qm_PageTime0) + "ms -->"); 
// Invalidation comes after every session read, and the rest of the page uses objects already
// fetched. Defining USER_SESSION_ABANDON in the context therefore ends the session without
// breaking this render.
if( LOCALCONTEST.defined("USER_SESSION_ABANDON") ) { session.invalidate(); out.println("<!-- Session abandon -->"); }
      out.write("\n\n      ");
if (LOCALUSER.userLoggedOn()) { 
      out.write("\n          ");
      // Version and last-updated text follow the same logged-on and anonymous split as the title.
      out.print( "26.10.3" + " - " );
      out.write(' ');
      out.print( lastUpdated );
      out.write("\n      ");
}
else { 
      out.write("\n          ");
      out.print( LOCALLAYOUTPREFS.securedString( "26.10.3" + " -") );
      out.write(' ');
      out.print( lastUpdated );
      out.write("\n      ");
}
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write("\n\n\n");
  } catch (Throwable t) {
    // SkipPageException ends the page quietly. For any other failure, a committed response has its
    // buffered output flushed. An uncommitted one has its buffer cleared, so the error page is not
    // appended to half a page.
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
      // The error goes to the error page given to getPageContext. If the page context was never
      // obtained, it is wrapped in a ServletException for the container.
      if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      else throw new ServletException(t);
    }
  } finally {
    // Runs on every path, including success, skip and error, so each request gives back its page
    // context.
    _jspxFactory.releasePageContext(_jspx_page_context);
  }
}
}
