/*
 * Serves the tasks list page as an HTTP servlet on the Jasper runtime. _jspService refuses request
 * methods other than GET, POST, HEAD and OPTIONS, then reads the context, decoder, user, pending
 * errors and layout preferences from the session. It writes the page header and menu, a simple and
 * an extended search form, a paged SmartTableTransactor table of tasks with pagination or a
 * no-results box, and a footer. The session objects must be read only after
 * startTransactionIfNoUser and initOggettiContesto have run. Any Throwable goes to the page's
 * error handling, and the page context is released in the finally block.
 */
package jsps.tasks;

import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentGroupsIconDecorator;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.tasks.TaskDetailsDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.oraTimestampDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.tasks.taskIconDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.tasks.taskProcessFieldDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.tasks.taskStatusDecor;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.app.queuemetrics.tasks.transactions.showTasksList;
import it.garlevan.tpf.U;
import it.garlevan.tpf.presentation.html.SmartTableTransactor;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * JspSourceDependent and JspSourceImports let the Jasper runtime ask this servlet for its
 * dependency map and its import lists through the three getters below.
 */
public final class qm_005ftaskslist_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by all requests; _jspService gets each request's PageContext from it, and
   * _jsp_getExpressionFactory reaches the application's EL context through it.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps the path of each page fragment this page depends on to a long value; only getDependants
   * reads it.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // A LinkedHashMap keeps the paths in the order they are put, so getDependants returns them in
    // that order.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(5);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/10_qm_adm_pagination.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/30_qm_adm_noresultsbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Together with _jspx_imports_classes, these are names reported to the runtime through
   * getPackageImports and getClassImports; filling them does not change what this class can see at
   * compile time.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(20);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.tpf.transaction.db");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.tasks");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.smartTableDecorators.tasks");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(22);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.tasks.transactions.showTasksList");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.tasks.TaskDetailsDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.agentGroupsIconDecorator");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.realtime.oraTimestampDecor");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.st.DataColumn");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.st.Cell");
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
   * Both fields are built lazily by the getters below. volatile is what makes their double-checked
   * locking sound, because a second thread must not see a partly built object.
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
   * The first null check avoids locking once the factory exists. The second check, inside the
   * lock, stops two threads that both saw null from each creating a factory.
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
   * Uses the same double-checked pattern as _jsp_getExpressionFactory, with this instance as the
   * lock, so both lazy fields are guarded by one monitor.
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
   * Init and destroy hooks are empty: the page keeps no per-servlet resources, and all per-request
   * state lives in locals of _jspService.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Runs once per request in a fixed order: method filter, page context set-up, session lookups,
   * then header, form, table and footer output. Every write goes to the buffered JspWriter, so the
   * catch block can still clear output that has not been committed.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method filter is skipped for error dispatches, so this page can still render when
    // reached as an error target from a request of any method.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and no body, and never reaches the page
      // logic.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // For example, a PUT or DELETE request gets a 405 with the same Allow list, and nothing of
      // the page is written.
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
      // The arguments give the error page that handlePageException forwards to, ask for a session
      // so session is never left unset here, and set an 8192-byte output buffer that flushes
      // itself when full.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      // Must run before the session attributes are read below. It is handed the request, the
      // response and the transaction name qm_start.
      it.garlevan.app.queuemetrics.FA.startTransactionIfNoUser(request, response, "qm_start", "");
      out.write('\n');
      // Computed this early, but the result is only printed later, inside the head element.
      java.lang.String basicBundle = it.garlevan.app.queuemetrics.html.AssetManager.basicBundle(session, application, request);
      out.write('\n');
      out.write('\n');
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      
    // Disable internal cache
    response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
    response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
    response.setHeader("Pragma", "no-cache");


// Start time for the "Page rendering took" comment written in the footer, so the figure covers
// everything rendered after this point.
long xqminit = System.currentTimeMillis();
// The browser's Accept-Language header is passed in, and this call runs before the TPF_*
// attributes are read. If one of those attributes is null, the first method call on it throws a
// NullPointerException, which the outer catch handles.
it.garlevan.app.queuemetrics.autenticazione.start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

it.garlevan.tpf.common.containers.LContext lContext = (it.garlevan.tpf.common.containers.LContext) session.getAttribute( "TPF_CONTESTO" );
it.garlevan.tpf.common.containers.LDecoder decoder = (it.garlevan.tpf.common.containers.LDecoder) session.getAttribute( "TPF_DECODER" );
it.garlevan.tpf.common.containers.LUser lUser = (it.garlevan.tpf.common.containers.LUser) session.getAttribute( "TPF_USER" );

it.garlevan.tpf.common.containers.LErrors terrs = (it.garlevan.tpf.common.containers.LErrors) session.getAttribute( "TPF_ERRORI" );
java.lang.String errore = "";
// Errors are shown once only: the message is copied into errore and the session attribute is
// removed, so a reload of the page does not show the same error again.
if ( terrs != null ) {
	errore = terrs.getError();
	terrs = null;
	session.removeAttribute( "TPF_ERRORI" );
}

// One generator serves every form control and button on the page. The agent groups and task
// details decorators of the table also receive it.
final HtmlGeneratorEx lHtmlGen = new HtmlGeneratorEx(lContext, decoder); 

// Created only on a session's first visit and stored back, so later requests in the same session
// reuse the same preferences object.
it.garlevan.app.queuemetrics.html.LayoutPrefsContainer layoutPrefs = (it.garlevan.app.queuemetrics.html.LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
if (layoutPrefs == null) {
	layoutPrefs = new it.garlevan.app.queuemetrics.html.LayoutPrefsContainer(application, request);
	session.setAttribute("LAYOUT_PREFS", layoutPrefs);
}

// Prefix for the form action (webApp + "/tpf") and for the keep-alive spacer image in the footer.
final java.lang.String webApp = it.garlevan.tpf.Web.getWebApp( request );
String themeToUse = it.garlevan.app.queuemetrics.html.NoCache.getCurrentTheme(request, lContext);






      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( basicBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true unless the envMode system property is set to something else; for example,
      // -DenvMode=dev makes the script set window.isProduction = false.
      out.print( System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print( it.garlevan.app.queuemetrics.html.AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");

    // Logged-on users always get the plain title; for others the text goes through
    // layoutPrefs.securedString with "-" as the second argument.
    if ( lUser.userLoggedOn() ) {
  
      out.write("\n    <title>");
      out.print( "Vendorco QueueMetrics version 26.10.3" );
      out.write("</title>\n  ");

  } else {      
  
      out.write("\n    <title>");
      out.print( layoutPrefs.securedString( "Vendorco QueueMetrics version 26.10.3", "-" ) );
      out.write("</title>\n  ");
    }
  
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( it.garlevan.app.queuemetrics.html.NoCache.favicon(request, lContext) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad gets the WEB_DisableBackHistory integer from the context and the one-time error
      // message. The message goes through safeJSParmContent because it is placed inside a
      // double-quoted JavaScript string.
      out.print( lContext.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errore) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

    // pick the body CSS class from the current page path
    String spath = application.getRealPath(request.getServletPath());
    String pageClass = "";

    // The tests run in order and the first match wins. A path matching none of the named pages
    // gets "qm-plain", and if it also contains "qm_adm", for example ".../qm_adm_users.jsp", the
    // result is "qm-plain qm-admin".
    if ( spath.contains("synchronizer.jsp") ) {
      pageClass = "qm-synchro";
    } else if ( spath.contains("reports.jsp") ) {
      pageClass = "qm-reports";
    } else if ( spath.contains("homepage") ) {
      pageClass = "qm-homepage";
    } else if ( spath.contains("qa.jsp") ) {
      pageClass = "qm-qa";
    } else if ( spath.contains("qap.jsp") ) {
      pageClass = "qm-qap";
    } else if ( spath.contains("memo.jsp") ) {
      pageClass = "qm-memo";
    } else if ( spath.contains("transcription.jsp") ) {
      pageClass = "qm-transcription";
    } else {
      pageClass = "qm-plain";
      if ( spath.contains("qm_adm") ) {
        pageClass += " qm-admin";
      }
    }


      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( pageClass );
      // Every action on the page posts this one form to webApp + "/tpf". The hidden TPF_VERBO and
      // TPF_XPAR1 fields carry the verb and its parameter; onLoadApplicativo clears them on load,
      // and the buttons and data-verb links fill them.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( webApp + "/tpf" );
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");

    // Logged-on users get a fixed logo class; for others the class name goes through
    // layoutPrefs.securedString with an empty default.
    if ( lUser.userLoggedOn() ) {
  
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

        // The name and user class come from the user object and are passed through Str.safeHtml
        // before they are written into the markup.
        if ( lUser.userLoggedOn() ) {
      
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print( it.garlevan.tpf.Str.safeHtml( lUser.getRealName()) );
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( it.garlevan.tpf.Str.safeHtml(lUser.getDesClasse()));
      out.write("\n          </div>\n      ");
 
      }
  
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");


        // All header links up to the closing brace below are written only for logged-on users. The
        // tasks link also needs the TASKS key, and the branch on TASKS_toBeDone chooses between
        // its two anchor writes.
        if ( lUser.userLoggedOn() ) {
            if ( lUser.hasKey("TASKS") ) {
                if (lContext.getI("TASKS_toBeDone") > 0) {
                  out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
                  out.print( decoder.k("hdr_tasks") );
                  out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
                } else {
                  out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
                  out.print( decoder.k("hdr_tasks") );
                  out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
                }
                // The RSS link is added only when RSS_TASKS has at least one character. Its value
                // is printed directly as the href and opens in a separate browser window.
                java.lang.String xRss = lContext.getS("RSS_TASKS");
                if ( xRss.length() > 0 ) {
              
               
              
                   out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
                  out.print( xRss );
                  out.write("\" title=\"");
                  out.print( decoder.k("hdr_tasks_rss") );
                  out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
   
                  }              
              }
          
      // The reset, user info, licence, home and logoff links carry a data-verb and an empty
      // data-param, in the same form as the tasks link above.
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_resetquery") );
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print( decoder.k("hdr_user") );
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print( decoder.k("fp_licenceinfo") );
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print( decoder.k("hdr_logoff") );
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");

 }
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
 // The flip menu is drawn for every visitor, outside the logged-on check, from the same context,
 // user and decoder.
 out.println(QmFlipMenu.generateQmFlipMenu(lContext, lUser, decoder).drawHtml( lContext));
      // Leaving the hamburger starts a 300 ms timer. The menu then stays open if the pointer is
      // inside the menu box, with its top edge 16 px higher to cover the gap. For example, a menu
      // at top 100 with height 200 keeps vertical positions 84 to 300.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');

    final int TASKS_CNT = 100;
    java.lang.String xopt = "";
    // The TASKSLIST_PERIOD value from the context; it is later passed to enableAlerts on the
    // due-date column.
    final int TASK_POLLTIME = lContext.getI("TASKSLIST_PERIOD");
    
      // Each element lookup is checked for null, so the script runs without error when a combo is
      // absent. A change in the view or task-type combo starts the qm_memo_load transaction, and
      // viewTaskDetail opens qm_task_detail.do with the task id in TASK_tskid.
      out.write("\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"\";\n\n        if (document.getElementById(\"TASKSLIST_VIEW\") != null) {\n            document.getElementById(\"TASKSLIST_VIEW\").onchange = OnChangeCboViews;\n        }\n\n        if (document.getElementById(\"TABTASKS_LIST_TASK_TYPE\") != null) {\n            document.getElementById(\"TABTASKS_LIST_TASK_TYPE\").onchange = OnChangeCboViews;\n        }\n\n        // Initialize JQuery UI elements\n        //$(\"#TABTASKS_LIST_DUE_START_DATE\").datepicker( { dateFormat: 'yy-mm-dd' } );\n        //$(\"#TABTASKS_LIST_DUE_END_DATE\").datepicker( { dateFormat: 'yy-mm-dd' } );\n}\n\nfunction OnChangeCboViews() {\n\n    startTransaction('qm_memo_load', '');\n}\n\nfunction viewTaskDetail(taskId) {\n    document.location.href = \"qm_task_detail.do?TASK_tskid=\" + taskId;\n}\n\n</script>\n\n<div class=\"qm-form-body\">\n  <div class=\"L-grid\">\n    <div class=\"L-column L-gap-24\">\n      <h2>");
      out.print( decoder.k("tsk_lists_title") );
      out.write("</h2>\n      <div class=\"L-grid-3\">\n        <label for=\"TASKSLIST_VIEW\" >");
      out.print( decoder.k("tsk_lists_visibility") );
      out.write("</label>\n        <div>");
      // The options come from the TASKSLIST_VIEWS list in the context. The selected entry is the
      // context's current TASKSLIST_VIEW, so the choice stays in place after each reload.
      out.print( lHtmlGen.combo("TASKSLIST_VIEW", true, "", lContext.getLt("TASKSLIST_VIEWS"), 0, 1, lContext.getS("TASKSLIST_VIEW")) );
      out.write("</div>\n\n        <label for=\"");
      // The same getQueryField result names both the label target and the text box below, so the
      // label stays linked to the box if the query field name changes.
      out.print( it.garlevan.tpf.transaction.db.PagedTransactor.getQueryField("TABTASKS_LIST") );
      out.write("\" >");
      out.print( decoder.k("tsk_lists_view") );
      out.write("</label>\n        <div>");
      out.print( lHtmlGen.textBox(it.garlevan.tpf.transaction.db.PagedTransactor.getQueryField("TABTASKS_LIST"), true, "",100) );
      out.write("</div>\n\n        <div class=\"L-text-center\">");
      // The search button sends the qm_tasks_list verb with the parameter WithQuery, the same verb
      // the table and pager are bound to.
      out.print( lHtmlGen.button(decoder.k("tsk_lists_search"), true, "", "qm_tasks_list", "WithQuery") );
      out.write("</div>\n      </div>\n    </div>\n\n    <div class=\"L-column L-gap-24\">\n      <h2>");
      out.print( decoder.k("tsk_lists_extendedsearch") );
      out.write("</h2>\n\n      <div class=\"L-grid-3\">\n        <label for=\"");
      out.print( "TABTASKS_LIST_TASK_TYPE" );
      out.write("\" >");
      out.print( decoder.k("tsk_lists_tasktype") );
      out.write("</label>\n        <div>");
      // Task type options come from TaskFactory.getTaskListInReadableFormat(true), with nothing
      // preselected.
      out.print( lHtmlGen.combo("TABTASKS_LIST_TASK_TYPE", true, xopt, TaskFactory.getTaskListInReadableFormat(true), 0, 1, "") );
      out.write("</div>\n\n        <label for=\"");
      out.print( "TABTASKS_LIST_DUE_START_DATE" );
      out.write("\" >");
      out.print( decoder.k("tsk_lists_duestart_date") );
      out.write("</label>\n        <div>");
      out.print( lHtmlGen.datepicker("TABTASKS_LIST_DUE_START_DATE", true, xopt,100) );
      out.write("</div>\n\n        <label for=\"");
      out.print( "TABTASKS_LIST_DUE_END_DATE" );
      out.write("\" >");
      out.print( decoder.k("tsk_lists_dueend_date") );
      out.write("</label>\n        <div>");
      out.print( lHtmlGen.datepicker("TABTASKS_LIST_DUE_END_DATE", true, xopt,100) );
      out.write("</div>\n\n        <label for=\"");
      out.print( "TABTASKS_LIST_PROCESS_FIELD" );
      out.write("\" >");
      out.print( decoder.k("tsk_list_pfield") );
      out.write("</label>\n        <div>");
      out.print( lHtmlGen.textBox("TABTASKS_LIST_PROCESS_FIELD", true, xopt,100) );
      out.write("</div>\n\n        <label for=\"");
      out.print( "TABTASKS_LIST_SHOW_FUTURE_TASKS" );
      out.write("\">");
      out.print( decoder.k("tsk_lists_show_future_tasks") );
      out.write("</label>\n        <div>");
      out.print( lHtmlGen.checkBox("TABTASKS_LIST_SHOW_FUTURE_TASKS", "") );
      out.write("</div>\n      </div>\n    </div>\n  </div>\n\n");
 
    // The table is bound to the name TABTASKS_LIST, the prefix shared by the extended search field
    // names above, and to the qm_tasks_list verb. It takes its sort options from
    // showTasksList.SORTINGS.
    final SmartTableTransactor TABTASKS = new SmartTableTransactor(lContext, "TABTASKS_LIST", "qm_tasks_list", showTasksList.SORTINGS);
    // The decoder is set before any column is added. withCol is given raw keys such as
    // "tsk_list_tbl_from", while addColumn is given titles already passed through decoder.k.
    TABTASKS.setDecoder(decoder);
    // Columns appear in the order they are added. The id column and the final details column are
    // both given 0 as their numeric argument.
    TABTASKS.addColumn(decoder.k("tsk_list_tbl_id"), 0, "40", "id", new SafeHtmlDecor());
    TABTASKS.withCol("tsk_list_tbl_from", 7, "150", DataColumn.as(Cell.Contents.TEXT));
    TABTASKS.addColumn(decoder.k("tsk_list_tbl_agroup"), 8, "20", "", new agentGroupsIconDecorator(lHtmlGen));
    TABTASKS.addColumn(decoder.k("tsk_list_tbl_ticon"), 6, "50", "", new taskIconDecor());
    TABTASKS.withCol("tsk_list_tbl_desc", 5, "300", DataColumn.as(Cell.Contents.TEXT));
    // The due-date column uses the polling period read above for its alerts, so TASKSLIST_PERIOD
    // governs both.
    TABTASKS.addColumn(decoder.k("tsk_list_tbl_expdate"), 1, "100", "dt", new oraTimestampDecor().enableAlerts(TASK_POLLTIME));
    TABTASKS.addColumn(decoder.k("tsk_list_tbl_status"), 2, "50", new taskStatusDecor(decoder));
    TABTASKS.addColumn(decoder.k("tsk_list_pfield"), 4, "50", new taskProcessFieldDecor(0,3));
    // The last column has a non-breaking-space header and holds the per-row details link built by
    // TaskDetailsDecor.
    TABTASKS.addColumn("&nbsp", 0, "20", new TaskDetailsDecor(0, lHtmlGen));
    TABTASKS.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");

    // The count is the total for the whole query, not just this page. With 250 matches, for
    // example, the bar shows 250 and the current page out of the total page count. The previous
    // and next buttons, with parameters P and N, are enabled only when those pages exist.
    if (TABTASKS.getNRigheTotaliQuery() > 0) {
      out.write("\n<div class=\"L-column\">\n  <div class=\"L-row L-justify-spacebetween\" style=\"padding-bottom: 24px;\">\n  ");
      out.print( decoder.k("editor_items_found") );
      out.write(' ');
      out.print( TABTASKS.getNRigheTotaliQuery() );
      out.write("\n  <div class=\"L-row L-gap-16\">\n    ");
      out.print( lHtmlGen.button("&lt;&lt;&lt;", TABTASKS.hasPreviousPage(), "", "qm_tasks_list", "P", "Q-button-secondary") );
      out.write("\n    ");
      out.print( lHtmlGen.button("&gt;&gt;&gt;", TABTASKS.hasNextPage(), "", "qm_tasks_list", "N", "Q-button-secondary") );
      out.write("\n  </div>\n  ");
      out.print( decoder.k("editor_n_page") );
      out.write(' ');
      out.print( TABTASKS.getPaginaCorrenteQuery() );
      out.write(' ');
      out.print( decoder.k("editor_page_of") );
      out.write(' ');
      out.print( TABTASKS.getNPagineTotaliQuery() );
      out.write("\n</div>\n");
      out.write('\n');
      out.write('\n');
    }
      out.write('\n');
    // The table markup is written only when the current page has rows; numRows counts rows on this
    // page, not the whole result.
    if (TABTASKS.numRows() > 0) {
      out.println( TABTASKS.render());
    }
      // The no-results box is chosen only when the query total is exactly zero.
      if ( TABTASKS.getNRigheTotaliQuery() == 0 ) {
        out.write("\n");
        out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
        out.print( decoder.k("editor_no_items_found"));
        out.write("\n  </div>\n</div>\n");
        out.write('\n');
      } else {
        out.write("\n");
        out.write("<div class=\"L-column\">\n  <div class=\"L-row L-justify-spacebetween\" style=\"padding-bottom: 24px;\">\n  ");
        out.print( decoder.k("editor_items_found") );
        out.write(' ');
        out.print( TABTASKS.getNRigheTotaliQuery() );
        out.write("\n  <div class=\"L-row L-gap-16\">\n    ");
        out.print( lHtmlGen.button("&lt;&lt;&lt;", TABTASKS.hasPreviousPage(), "", "qm_tasks_list", "P", "Q-button-secondary") );
        out.write("\n    ");
        out.print( lHtmlGen.button("&gt;&gt;&gt;", TABTASKS.hasNextPage(), "", "qm_tasks_list", "N", "Q-button-secondary") );
        out.write("\n  </div>\n  ");
        out.print( decoder.k("editor_n_page") );
        out.write(' ');
        out.print( TABTASKS.getPaginaCorrenteQuery() );
        out.write(' ');
        out.print( decoder.k("editor_page_of") );
        out.write(' ');
        out.print( TABTASKS.getNPagineTotaliQuery() );
        out.write("\n</div>\n");
        out.write('\n');
        out.write('\n');
      }
      out.write("\n</div>\n\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

  // The footer date is formatted with the locale pattern dateformat_completeshort. Any Throwable
  // from formatting falls back to "LOCALE:" plus the decoder's locale, so the footer is always
  // written.
  java.lang.String xData; 
  try {
    xData = U.gtData(decoder.k("dateformat_completeshort"),
                     new java.util.Date());
  } catch (Throwable t) {
    xData = "LOCALE:"+decoder.getLocale();
  }

  
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");

        // Logged-on users see the footer logo and link unchanged; for others both go through
        // layoutPrefs.securedString with an empty default.
        if ( lUser.userLoggedOn() ) {
      
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.vendor.example" );
      out.write("')\" >\n          </div>  \n        ");
 
      }  else {
      
      out.write("\n          <div class=\"");
      out.print( layoutPrefs.securedString("qm-footer-logo", "") );
      out.write("\" onclick=\"myhref('");
      out.print( layoutPrefs.securedString("https://www.vendor.example", "") );
      out.write("')\" >\n          </div>\n        ");
 
      }
  
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      // The one-pixel image has the id syskeepalive and is loaded from the webApp prefix.
      out.print( webApp );
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

    // The result is written as an HTML comment; a start of 1000 ms and a current time of 1042 ms
    // give "Page rendering took: 42ms".
    out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - xqminit) + "ms -->");
    // Runs after every session read has happened, so the rest of the page renders from the local
    // copies of context, user and decoder even though the session is gone.
    if (lContext.defined("USER_SESSION_ABANDON")) {
      session.invalidate();
      out.println("<!-- Session abandon -->");
    }
  
      out.write("\n\n      ");

        // The version and date line follows the same rule: it is shown as is to logged-on users,
        // and passed through layoutPrefs.securedString for everyone else.
        if ( lUser.userLoggedOn() ) {
      
      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print( xData );
      out.write("\n      ");

        } else {
      
      out.write("\n          ");
      out.print(layoutPrefs.securedString("26.10.3" + " -") + " " + xData);
      out.write("\n      ");
       }
  
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (java.lang.Throwable t) {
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
      // Runs on success and on failure alike, handing the page context back to the factory after
      // every request.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
