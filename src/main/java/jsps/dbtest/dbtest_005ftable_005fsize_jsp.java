/*
 * Renders a page reporting database size, with a summary table and a per-table breakdown, inside
 * the shared header, menu and footer. _jspService first screens the HTTP method, then obtains a
 * PageContext and calls start.initOggettiContesto. It then reads the context, decoder, user and
 * error holders from the session, and these drive the whole render. The user's logon state picks
 * between plain and securedString-wrapped header and footer text and decides whether the header
 * links appear. Two SmartTable objects whose columns are declared here are rendered between header
 * and footer. Any Throwable is handed to the page context's error handling, and the page context
 * is released in finally.
 */
package jsps.dbtest;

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
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;

import java.util.Date;

import javax.servlet.ServletException;

import org.apache.jasper.runtime.HttpJspBase;

/**
 * The servlet container calls _jspService once per request on a shared instance, so the only
 * per-instance state is the two lazily built volatile fields. The two Jasper interfaces expose the
 * dependency map and import sets built in the static blocks below.
 */
public final class dbtest_005ftable_005fsize_jsp extends HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * A single factory, shared by every request, both hands out the PageContext at the start of
   * _jspService and takes it back in the finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included page fragment path to a long value. It is filled once at class load and
   * returned unchanged by getDependants.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // A capacity of three fits the three fragment entries put below, and LinkedHashMap keeps them
    // in the order they are added.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package and class import sets are built once at class load in the static blocks and handed out
   * as-is by getPackageImports and getClassImports.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Twelve package names are added, in insertion order, which LinkedHashSet preserves when the
    // set is iterated.
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(16);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
  }

  static {
    // Sixteen fully qualified class names are added here, one per line, each exactly once.
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(22);
    _jspx_imports_classes.add("it.garlevan.tpf.common.containers.LDecoder");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.WizardNavigationBar");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.jdbcTester.jdbcTester");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.jdbcTester.dbtestWizard");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.st.DataColumn");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.st.ColumnProcessor");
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
   * Both lazy fields are volatile so that the double-checked locking in the getters below
   * publishes a fully built object to every request thread.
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
   * The unsynchronized first null test keeps the common path lock-free once the factory exists.
   * The second test inside synchronized(this) stops two racing threads from both assigning it.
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
   * Uses the same double-checked pattern as the expression factory, building the InstanceManager
   * from this servlet's config on first use.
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
   * Empty lifecycle hooks: the page holds no per-instance resources to open at init or close at
   * destroy.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Writes the full HTML response in one pass in document order: head, header, menu, the two
   * tables, then footer. Output goes through the page's JspWriter, so nothing reaches the client
   * until the 8192-byte buffer fills or the page ends.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches bypass the method screen, so a forward to this page as an error page
    // renders whatever the original HTTP method was.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; no page context is created.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, e.g. PUT or DELETE, gets status 405 with the same Allow header and no
      // page output.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        
        response.sendError(405,
            "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    // _jspx_out and _jspx_page_context stay null until getPageContext succeeds. The catch block
    // relies on this to tell whether there is a buffer to clear and a context to delegate to.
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
      // Arguments name "/sys_errore_jsp.jsp" as the error page, require a session, set an
      // 8192-byte buffer and turn on auto-flush when it fills.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

  out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n");
   
// The basic asset bundle markup is computed before any head output and printed inside <head>
// further down.
String assetB=AssetManager.basicBundle(session,application,request); 
  out.write('\n');
  out.write('\n');
  out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

    // Prevent caching of the page
    response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
    // These headers must be set before the response is committed; only blank lines have been
    // written to the buffer at this point.
    response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
    response.setHeader("Pragma","no-cache"); // HTTP 1.0 for "old" proxies

    // The start time feeds the render-time HTML comment written near the end of the footer.
    long startTime = System.currentTimeMillis();
    
    // This call runs before the four session attributes are read. lcontesto, dizionario and
    // lutente are later dereferenced without null checks, so the page depends on them being
    // present after it.
    start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
    LContext  lcontesto = (LContext)session.getAttribute("TPF_CONTESTO");
    LDecoder  dizionario = (LDecoder)session.getAttribute("TPF_DECODER");
    LUser lutente = (LUser)session.getAttribute("TPF_USER");
    LErrors   errori = (LErrors)session.getAttribute("TPF_ERRORI");
    String    errmsg = "";

    // Any pending error is shown once: its message is kept in errmsg and the attribute is removed
    // so the next request starts clean. When there is no error, errmsg stays an empty string.
    if (errori != null) {
      errmsg = errori.getError();
      errori = null;
      session.removeAttribute("TPF_ERRORI");
    }
    HtmlGeneratorEx html = new HtmlGeneratorEx(lcontesto, dizionario);
    // Layout preferences are cached per session. They are built from the application and request
    // only on the first request that finds none.
    LayoutPrefsContainer pc = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
    if (pc==null) {
      pc = new LayoutPrefsContainer(application, request);
      session.setAttribute("LAYOUT_PREFS", pc);
    }
    
    // webApp prefixes the form action and the keep-alive spacer image path, so both resolve under
    // any context path.
    String webApp = Web.getWebApp (request);

    NoCache.getCurrentTheme(request,lcontesto);
 String docType="<!DOCTYPE HTML>\n";
    String htmlTag = "<html>";
    out.write("\n\n");
    out.print( docType );    
    out.print( htmlTag );
    out.write("\n<head>\n\n  ");
    out.print( assetB );
    out.write("\n\n  <script>\n      window.isProduction = ");
    // Prints true when the system property envMode is absent or equals "production"; for example,
    // -DenvMode=dev prints false.
    out.print( "production".equals(System.getProperty("envMode", "production")) );
    out.write("\n  </script>\n\n  ");
    out.print( AssetManager.hotReload(session, application, request) );
    out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print( "UTF-8" );
    out.write("\" />\n  ");
     // Logged-on users get the title text as-is; otherwise the same text is passed through
     // pc.securedString with "-" as the second argument.
     if (lutente.userLoggedOn()) { 
    out.write("\n    <title>");
    out.print( "Acme QueueMetrics version 26.10.3" );
    out.write("</title>\n  ");
     } else { 
    out.write("\n    <title>");
    out.print( pc.securedString("Acme QueueMetrics version 26.10.3","-") );
    out.write("</title>\n  ");
     } 
    out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
    out.print( NoCache.favicon(request, lcontesto) );
    out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
    // doOnLoad receives the integer WEB_DisableBackHistory setting and the error message. The
    // message is escaped by Tag.safeJSParmContent because it is placed inside a JavaScript string
    // literal.
    out.print( lcontesto.getI("WEB_DisableBackHistory") );
    out.write(", \"");
    out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errmsg) );
    out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
    
    // The first substring test that matches wins, so a path containing both "reports.jsp" and
    // "homepage" gets qm-reports. A path matching none, e.g. one under "qm_adm", becomes "qm-plain
    // qm-admin".
    String qmBodyClass = "qm-plain";
    String realPath = application.getRealPath(request.getServletPath());
    if (realPath.contains("synchronizer.jsp")) {
      qmBodyClass = "qm-synchro";
    } else if (realPath.contains("reports.jsp")) {
      qmBodyClass = "qm-reports";
    } else if (realPath.contains("homepage")) {
      qmBodyClass = "qm-homepage";
    } else if (realPath.contains("qa.jsp")) { 
      qmBodyClass = "qm-qa";
    } else if (realPath.contains("qap.jsp")) {
      qmBodyClass = "qm-qap";
    } else if (realPath.contains("memo.jsp")) {
      qmBodyClass = "qm-memo";
    } else if (realPath.contains("transcription.jsp")) {
      qmBodyClass = "qm-transcription";
    } else {
      qmBodyClass = "qm-plain";
      if (realPath.contains("qm_adm")) qmBodyClass += " qm-admin";
    }

    out.write("\n\n<body class=\"qm-scrollbar qm-include ");
    out.print( qmBodyClass );
    // The header is wrapped in a POST form to webApp + "/tpf" carrying empty hidden TPF_VERBO and
    // TPF_XPAR1 fields. The form closes only at the very end of the page.
    out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
    out.print( webApp );
    out.print( "/tpf" );
    out.write("\" encoding=\"");
    out.print( "UTF-8" );
    out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
    out.print( "TPF_VERBO" );
    out.write("\" value=\"");
    out.print( "" );
    out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
    out.print( "TPF_XPAR1" );
    out.write("\" value=\"");
    out.print( "" );
    out.write("\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
    // Both logo branches emit the same link to ./qm_start2.do; for visitors who are not logged on,
    // the class name is passed through pc.securedString.
    if (lutente.userLoggedOn()) { 
    out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('");
    out.print( "./qm_start2.do" );
    out.write("')\" title=\"");
    out.print( dizionario.k("hdr_qmlogo_returntohomelink") );
    out.write("\" >\n      </div>  \n    ");
     } else { 
    out.write("\n      <div class=\"");
    out.print( pc.securedString("qm-logo", ""));
    out.write("\" onclick=\"myhref('");
    out.print( "./qm_start2.do" );
    out.write("')\" title=\"");
    out.print( dizionario.k("hdr_qmlogo_returntohomelink") );
    out.write("\" >\n      </div>\n    ");
     } 
    out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('");
    out.print( "./qm_start2.do" );
    out.write("')\" title=\"");
    out.print( dizionario.k("hdr_qmlogo_returntohomelink") );
    out.write("\">\n      <img src=\"");
    out.print( pc.getLogo() );
    out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
    // The real name and class description are escaped with Str.safeHtml before being written,
    // since they come from the user object.
    if (lutente.userLoggedOn()) { 
    out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
    out.print( Str.safeHtml(lutente.getRealName()) );
    out.write(" | ");
    out.print( Str.safeHtml(lutente.getDesClasse()) );
    out.write("\n          </div>\n      ");
     } 
    out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='");
    out.print( "menu" );
    out.write("'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
    out.print( dizionario.k("hdr_links")  );
    out.write("\">\n\n\n        ");
     // The header links are written only for logged-on users. The task link additionally needs the
     // TASKS key, and the RSS link needs that key plus a non-empty RSS_TASKS value.
     if (lutente.userLoggedOn()) {  
     if (lutente.hasKey("TASKS")) { 
     if (lcontesto.getI("TASKS_toBeDone") > 0) { 
    out.write("<a class=\"qm-header-link-task\" data-verb=\"");
    out.print( "qm_memo_load" );
    out.write("\" data-param=\"\" href=\"\" title=\"");
    out.print( dizionario.k("hdr_tasks")  );
    out.write("\">\n                <span garlevan-icon='");
    out.print( "album" );
    out.write("'></span>\n            </a>");
    } else { 
    out.write(" <a class=\"qm-header-link-task\" data-verb=\"");
    out.print( "qm_memo_load" );
    out.write("\" data-param=\"\" href=\"\" title=\"");
    out.print( dizionario.k("hdr_tasks")  );
    out.write("\">\n                <span garlevan-icon='");
    out.print( "album" );
    out.write("'></span>\n              </a>");
     } 
    // The RSS_TASKS value is used directly as the href and opens in a separate window via target
    // _new.
    String rssT = lcontesto.getS("RSS_TASKS");
              if (rssT.length() > 0) { 
    out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"");
    out.print( "qm_user_restart");
    out.write("\" data-param=\"\" href=\"");
    out.print( rssT );
    out.write("\" title=\"");
    out.print( dizionario.k("hdr_tasks_rss")  );
    out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
     } 
     } 
    out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"");
    out.print( "qm_user_restart");
    out.write("\" data-param=\"\" href=\"\" title=\"");
    out.print( dizionario.k("hdr_resetquery")  );
    out.write("\">\n          <span garlevan-icon='");
    out.print( "refresh" );
    out.write("'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"");
    out.print( "qm_user_page" );
    out.write("\" data-param=\"\" href= \"\" title=\"");
    out.print( dizionario.k("hdr_user")  );
    out.write("\">\n          <span garlevan-icon='");
    out.print( "info" );
    out.write("'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"");
    out.print( "qm_licence" );
    out.write("\" data-param=\"\" href= \"\" title=\"");
    out.print( dizionario.k("fp_licenceinfo")  );
    out.write("\">\n          <span garlevan-icon='");
    out.print( "file-text" );
    out.write("'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"");
    out.print( "./qm_start2.do" );
    out.write("\" data-verb=\"");
    out.print( "qm_start2" );
    out.write("\" title=\"");
    out.print( dizionario.k("hdr_qmlogo_returntohomelink") );
    out.write("\">\n          <span garlevan-icon='");
    out.print( "home" );
    out.write("'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"");
    out.print( "qm_logoff" );
    out.write("\" data-param=\"\" href= \"\" title=\"");
    out.print( dizionario.k("hdr_logoff")  );
    out.write("\">\n          <span garlevan-icon='");
    out.print( "sign-out" );
    out.write("'></span>\n        </a>\n\n\n        ");
     } 
    out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
    // The flip menu is built from the context, user and dictionary, then drawn with the context
    // into the xMenu1 container.
    out.println( QmFlipMenu.generateQmFlipMenu(lcontesto,lutente,dizionario).drawHtml(lcontesto) );
    out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
    out.write("\n\n<div class=\"qm-form-body L-padding-32 L-column L-gap-24\">\n  <div class=\"L-column L-gap-24\">\n    <div class=\"L-row L-justify-spacebetween L-align-center\">\n      <h1>Current database size</h1>\n      <a href=\"./dbtest_inspector.do\" class=\"Q-button-tertiary\">\n        <span garlevan-icon='chevron-left'></span>\n        Back to Live Inspector\n      </a>\n    </div>\n  </div>\n\n\n<div class=\"L-column L-gap-48\">\n  ");
 
    // NUMBER and FLOAT column formats are both right-aligned. st1 is created with id "x1" and the
    // context value under DBTEST_db_general.
    DataColumn colNum  = DataColumn.as(Cell.Contents.NUMBER).align(Cell.Alignment.RIGHT);
    DataColumn colDec  = DataColumn.as(Cell.Contents.FLOAT).align(Cell.Alignment.RIGHT);
    SmartTable     st1 = new SmartTable("x1", lcontesto.getLt("DBTEST_db_general"));

    st1.setDecoder(dizionario);
    // Each withCol passes a key, header text, a number, width "50", a column format and null. For
    // st1 the numbers run 0 to 5 in declaration order.
    st1.withCol("0", "N. Tables", 0,  "50", colNum, null);
    st1.withCol("1", "N. Rows", 1,  "50", colNum, null);
    st1.withCol("2", "Data (mb)", 2,  "50", colDec, null);
    st1.withCol("3", "Indexes (mb)", 3,  "50", colDec, null);
    st1.withCol("4", "Space used (mb)", 4,  "50", colDec, null);
    st1.withCol("5", "Est. backup (mb, gz)", 5,  "50", colDec, null);
    st1.withTableClass("qm-table Q-table qm-table-withborder");
    // render() returns the table markup, which is written straight into the response buffer.
    out.println(st1.render());
 
  out.write("\n\n  ");
 
    // colTxt and colTxtEngine are built the same way. colTxt is used only for the Table column,
    // and colTxtEngine for the remaining text columns.
    DataColumn colTxt = DataColumn.as(Cell.Contents.TEXT).align(Cell.Alignment.LEFT);
    DataColumn colTxtEngine = DataColumn.as(Cell.Contents.TEXT).align(Cell.Alignment.LEFT);
    // colNum and colDec are reassigned to new instances, so st2's columns do not reuse the format
    // objects passed to st1.
    colNum = DataColumn.as(Cell.Contents.NUMBER).align(Cell.Alignment.RIGHT);
    colDec = DataColumn.as(Cell.Contents.FLOAT).align(Cell.Alignment.RIGHT);
    // st2 gets id "x2" and the context value under DBTEST_db_tables.
    SmartTable     st2 = new SmartTable("x2", lcontesto.getLt("DBTEST_db_tables"));

    st2.setDecoder(dizionario);
    st2.withCol("a", "Table", 0,  "50", colTxt, null);
    st2.withCol("b", "N. Rows", 1,  "50", colNum, null);
    st2.withCol("c", "Data (mb)", 2,  "50", colDec, null);
    st2.withCol("d", "Unused (mb)", 3,  "50", colDec, null);
    st2.withCol("e", "Indexes (mb)", 4,  "50", colDec, null);
    st2.withCol("f", "Space used (mb)", 5,  "50", colDec, null);
    // Engine is declared seventh but passes 10. The next four columns then take 6 to 9, so the
    // numbers do not follow declaration order in this table.
    st2.withCol("K", "Engine", 10,  "50", colTxtEngine, null);
    st2.withCol("g", "Created", 6,  "50", colTxtEngine, null);
    st2.withCol("h", "Updated", 7,  "50", colTxtEngine, null);
    st2.withCol("i", "Last check", 8,  "50", colTxtEngine, null);
    st2.withCol("j", "Issues?", 9,  "50", colTxtEngine, null);
    // The added inspector-table class is the only difference from st1's table classes.
    st2.withTableClass("inspector-table qm-table Q-table qm-table-withborder");

    out.println(st2.render());
 
  out.write("\n</div>\n\n</div>\n\n\n");
  out.write('\n');
  out.write("\n</div>\n</main>\n\n");
  out.write('\n');
  out.write(' ');
  out.write(' ');
    
    // Current date shown in the footer
    Date d = new Date();
    // If formatting with the localized dateformat_completeshort pattern throws anything, the
    // footer shows "LOCALE:" followed by the decoder's locale, so dt is never left empty.
    String dt = "";
    try {
       dt = U.gtData(dizionario.k("dateformat_completeshort"), d);
    } catch(Throwable t) {
       dt = "LOCALE:"+dizionario.getLocale();
    }

  
  out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
    // As with the header logo, only visitors who are not logged on get the footer logo class and
    // link passed through pc.securedString.
    if (lutente.userLoggedOn()) { 
    out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
    out.print( "https://www.vendor.example" );
    out.write("')\" >\n          </div>  \n        ");
     } else { 
    out.write("\n          <div class=\"");
    out.print( pc.securedString("qm-footer-logo", ""));
    out.write("\" onclick=\"myhref('");
    out.print( pc.securedString("https://www.vendor.example", ""));
    out.write("')\" >\n          </div>\n        ");
     } 
    out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
    // The one-pixel image with id syskeepalive is loaded from the web-app root. The path is built
    // from webApp, so it works under any context path.
    out.print( webApp );
    out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
 
        // Elapsed time covers everything since the start time, including session setup and both
        // table renders. For example, 42 ms is written as "<!-- Page rendering took: 42ms -->".
        long elapsedTime = System.currentTimeMillis() - startTime;
        out.println("<!-- Page rendering took: "+elapsedTime+"ms -->");

        // Invalidate session if need to
        if (lcontesto.defined("USER_SESSION_ABANDON")) {
          session.invalidate();
          out.println("<!-- Session abandon -->");
        }
       
        
      
  out.write("\n\n      ");
     // The version and date text follows the same split: plain for logged-on users, passed through
     // pc.securedString otherwise.
     if (lutente.userLoggedOn()) { 
    out.write("\n          ");
    out.print( "26.10.3 - " );
    out.write(' ');
    out.print( dt );
    out.write("\n      ");
     } else { 
    out.write("\n          ");
    out.print( pc.securedString("26.10.3 -") );
    out.write(' ');
    out.print( dt );
    out.write("\n      ");
     } 
    out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");

  
  // This closes the wrapper div and the POST form opened in the header, then the body and html
  // elements.
  out.write("\n\n</div>\n\n</FORM>\n\n");
  out.write("\n</body>\n</html>\n");
  out.write('\n');
  
  } catch (java.lang.Throwable t) {
    // SkipPageException ends the page quietly. Other throwables clear the buffer if nothing was
    // sent yet, so the error page starts clean, or flush it if the response is already committed.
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
      // With a page context, the throwable goes to handlePageException, which uses the error page
      // named in getPageContext. Without one, it is wrapped in a ServletException.
      if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      else throw new ServletException(t);
    }
  } finally {
    // Runs on success, on the early error path and on SkipPageException alike, returning the page
    // context to the shared factory.
    _jspxFactory.releasePageContext(_jspx_page_context);
  }
}
}
