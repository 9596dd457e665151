/*
 * Renders the payroll session editor as a full HTML page: it checks the HTTP method, sets no-cache
 * headers, loads per-session context, decoder and user objects, and writes a shared header with
 * menu and links. It then builds an agentSessionsDO and renders its header table, detail table, a
 * time-format hint and a move button. The page closes with a footer and may invalidate the
 * session. The header, body and footer all read the same local context, decoder, user and
 * layout-prefs objects fetched once near the top of _jspService. Any exception is passed to the
 * page context's error handling, and the page context is always released.
 */
package jsps.payroll;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.payroll.agentSessionsDO;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.el.ExpressionFactory;
import javax.servlet.DispatcherType;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.InstanceManagerFactory;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;
import org.apache.tomcat.InstanceManager;

/**
 * Servlet for the page, served through HttpJspBase, which calls _jspService for each request; it
 * also reports its included fragments and imports to the container through the getters below.
 */
public final class editSession_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Maps the path of each included header and footer fragment to a Long value; getDependants
   * returns this same map to the container.
   */
  private static Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // The capacity of 3 matches the three fragment paths put on the next lines.
    _jspx_dependants = new LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package names returned by getPackageImports, filled once in the static block below.
   */
  private static final Set<java.lang.String> _jspx_imports_packages;

  /**
   * Fully qualified class names returned by getClassImports; it lists more classes than this
   * source imports directly.
   */
  private static final Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new LinkedHashSet<>(20);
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
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.gridSmartTableDecorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.payroll");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.asterisk.logs");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
  }

  static {
    _jspx_imports_classes = new LinkedHashSet<>(14);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.DO.SearchQuery");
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
   * Both fields are volatile so the double-checked locking in the two getters below publishes a
   * fully built object to other threads.
   */
  private volatile ExpressionFactory _el_expressionfactory;
  private volatile InstanceManager _jsp_instancemanager;

  public Map<java.lang.String,java.lang.Long> getDependants() {
    return _jspx_dependants;
  }

  public Set<java.lang.String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public Set<java.lang.String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Builds the expression factory from the servlet context on first call only; the second null
   * check inside the lock keeps two racing threads from both creating it.
   */
  public ExpressionFactory _jsp_getExpressionFactory() {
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
   * Same lazy, double-checked pattern as the expression factory, here for the container's instance
   * manager taken from the servlet config.
   */
  public InstanceManager _jsp_getInstanceManager() {
    if (_jsp_instancemanager == null) {
      synchronized (this) {
        if (_jsp_instancemanager == null) {
          _jsp_instancemanager = InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return _jsp_instancemanager;
  }

  /**
   * No per-instance setup or teardown; both lifecycle hooks are empty.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Writes the whole page into the page context's writer, top to bottom, so the order of
   * statements is the order of the HTML produced.
   */
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
      throws IOException, ServletException {

    // Method filtering is skipped for error dispatches, so the page can still render while the
    // container forwards an error of any method.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty response; no page is rendered.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD gets a 405 with the same Allow list; for example a
      // PUT request never reaches the rendering code.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    final PageContext pageContext;
    HttpSession session = null;
    final ServletContext application;
    final javax.servlet.ServletConfig config;
    JspWriter out = null;
    final java.lang.Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // Sets the error page used by handlePageException in the catch block, asks for a session,
      // and uses an 8192-byte buffer with auto-flush on.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      // The blank lines written here and below are only whitespace in the output and carry no
      // content.
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n");

FA.startTransactionIfNoUser(request,response,"qm_start","");

      out.write('\n');

// The bundle markup is computed here but printed later inside the head element.
String basicBundle = AssetManager.basicBundle(session, application, request);

      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

    // An expiry in the past plus no-store and no-cache tell HTTP/1.1 and HTTP/1.0 clients and
    // proxies never to reuse this page.
    response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
    response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");  // HTTP 1.1
    response.setHeader("Pragma", "no-cache"); // HTTP 1.0

    // Start time of rendering; the footer subtracts it from the current time to report how long
    // the page took.
    final long treq = System.currentTimeMillis();
    // Runs before the three session reads below, so those reads see whatever this call stores
    // under the TPF_ keys.
    start.initOggettiContesto(session,application,request.getHeader("Accept-Language"));
    LContext lContext = (LContext)session.getAttribute("TPF_CONTESTO");
    LDecoder decoder = (LDecoder)session.getAttribute("TPF_DECODER");
    LUser user = (LUser)session.getAttribute("TPF_USER");

    // Any pending error is read once, removed from the session and kept in lastError, so it is
    // shown on this page only and not again on the next one.
    LErrors localErrors = (LErrors)session.getAttribute("TPF_ERRORI");

    // Stays the empty string when no error is pending, which is then passed to doOnLoad as an
    // empty JavaScript string.
    String lastError = "";
    if ( localErrors != null) {
      lastError = localErrors.getError();
      localErrors = null;
      session.removeAttribute("TPF_ERRORI");
    }

    HtmlGeneratorEx htmlGen = new HtmlGeneratorEx(lContext, decoder);

    // get layout prefs object
    LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
    if (layoutPrefs == null ) {
      layoutPrefs = new LayoutPrefsContainer(application, request);
      session.setAttribute("LAYOUT_PREFS", layoutPrefs);
    }

    // Web application path, used below as the prefix for the form action and the keep-alive image.
    String thisApp = Web.getWebApp(request);

    NoCache.getCurrentTheme(request, lContext);

    out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
    out.print( basicBundle );
    out.write("\n\n  <script>\n      window.isProduction = ");
    // Prints true when the envMode system property is absent or equals "production", and false for
    // any other value, for client scripts to read.
    out.print(System.getProperty("envMode", "production").equals("production"));
    out.write("\n  </script>\n\n  ");
    out.print(AssetManager.hotReload(session, application, request));
    out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print( "UTF-8" );
    out.write("\" />\n  ");
    // Logged-on users get the title as is; for others it is passed through
    // layoutPrefs.securedString with "-" as the second argument.
    if ( user.userLoggedOn() ) {
    out.write("\n    <title>");
    out.print( "Example QueueMetrics version 26.10.3" );
    out.write("</title>\n  ");
    } else {
    out.write("\n    <title>");
    out.print( layoutPrefs.securedString( "Example QueueMetrics version 26.10.3","-") );
    out.write("</title>\n  ");
    }
    out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
    out.print(NoCache.favicon(request, lContext));
    out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
    // Passes the integer WEB_DisableBackHistory setting and the pending error message to the
    // client-side doOnLoad when the window loads.
    out.print( lContext.getI("WEB_DisableBackHistory") );
    out.write(',');
    out.write(' ');
    out.write('"');
    // The error text is escaped with safeJSParmContent because it lands between double quotes in a
    // JavaScript call.
    out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(lastError) );
    out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

// Picks a CSS class for the body from the real file path of the requested servlet; checks run in
// order and the first substring match wins.
String documentPage = application.getRealPath(request.getServletPath());
String pageClass = "";

// Determine page class based on page path
if (documentPage.contains("synchronizer.jsp")) {
    pageClass = "qm-synchro";
} else if (documentPage.contains("reports.jsp")) {
    pageClass = "qm-reports";
} else if (documentPage.contains("homepage")) {
    pageClass = "qm-homepage";
} else if (documentPage.contains("qa.jsp")) {
    pageClass = "qm-qa";
} else if (documentPage.contains("qap.jsp")) {
    pageClass = "qm-qap";
} else if (documentPage.contains("memo.jsp")) {
    pageClass = "qm-memo";
} else if (documentPage.contains("transcription.jsp")) {
    pageClass = "qm-transcription";
} else {
    // Default classes / qm-admin
    pageClass = "qm-plain";
    if (documentPage.contains("qm_adm")) pageClass += " qm-admin";
}

    out.write("\n\n<body class=\"qm-scrollbar qm-include ");
    out.print(pageClass);
    // The single page-wide form posts to the app path plus "/tpf"; its two hidden fields TPF_VERBO
    // and TPF_XPAR1 are reset by onLoadApplicativo further down.
    out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
    out.print( thisApp );
    out.print( "/tpf" );
    out.write("\" encoding=\"");
    out.print( "UTF-8" );
    out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
    out.print( "TPF_VERBO" );
    out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
    out.print( "TPF_XPAR1" );
    out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
    // Logged-off visitors get the logo class through layoutPrefs.securedString with an empty
    // second argument instead of the plain class.
    if ( user.userLoggedOn() ) { 
    out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
    out.print( decoder.k("hdr_qmlogo_returntohomelink") );
    out.write("\" >\n      </div>  \n    ");
    } else { 
    out.write("\n      <div class=\"");
    out.print( layoutPrefs.securedString("qm-logo","") );
    out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
    out.print( decoder.k("hdr_qmlogo_returntohomelink") );
    out.write("\" >\n      </div>\n    ");
    } 
    out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
    out.print( decoder.k("hdr_qmlogo_returntohomelink") );
    out.write("\">\n      <img src=\"");
    out.print( layoutPrefs.getLogo() );
    out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
    // User name and class description are HTML-escaped with Str.safeHtml because they come from
    // user data.
    if ( user.userLoggedOn() ) { 
    out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
    out.print( Str.safeHtml(user.getRealName()) );
    out.write(' ');
    out.write('|');
    out.write(' ');
    out.print( Str.safeHtml(user.getDesClasse()) );
    out.write("\n          </div>\n      ");
    } 
    out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
    out.print( decoder.k("hdr_links") );
    out.write("\">\n\n\n        ");
 // The whole link row, tasks and RSS included, is written only for a logged-on user; logged-off
 // visitors get an empty navigation block.
 if ( user.userLoggedOn() ) { 
              // The tasks link needs the TASKS key; both branches on the toBeDone count write the
              // same link and differ only in whitespace.
              if ( user.hasKey("TASKS")) {
                  if ( lContext.getI("TASKS_toBeDone") > 0) { 
        out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
        out.print( decoder.k("hdr_tasks") );
        out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else {
        out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
        out.print( decoder.k("hdr_tasks") );
        out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 }
                  // The RSS link is added only when RSS_TASKS is non-empty, and it opens in a
                  // window named "_new".
                  String rssTasks = lContext.getS("RSS_TASKS");
                  if (rssTasks.length() > 0) { 
        out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
        out.print( rssTasks );
        out.write("\" title=\"");
        out.print( decoder.k("hdr_tasks_rss") );
        out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 } }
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
        // Builds the flip menu from the context, user and decoder and writes its HTML into the
        // xMenu1 block.
        out.println( QmFlipMenu.generateQmFlipMenu(lContext, user, decoder).drawHtml(lContext) ); 
        // The client script keeps the header menu open while the pointer moves from the hamburger
        // button into the menu, using a 300 ms delay and a box check on the menu's position.
        out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
        out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');

// Stays the empty string and is passed as the move button's parameter further down.
String requestedSessionId = "";

// Start the session editor DO
LProperties props = FA.props(application);
agentSessionsDO asdo=new agentSessionsDO();
asdo.initJsp(lContext,decoder,user,props,thisApp);

      // onLoadApplicativo clears both hidden form fields so a reloaded page does not resend the
      // previous verb or parameter.
      out.write("\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"\";\n}\n</script>\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <h2>");
      out.print(  decoder.k("prl_sessioneditorpage_title"));
      out.write("</h2>\n\n  ");
// The header table comes from dispatch with an empty second argument, and the CSS classes are
// added before it is rendered.
SmartTable table = asdo.dispatch("SessionEditHeader", "");
table.withTableClass("qm-table Q-table qm-table-striped L-width-100");
      out.println( table.render());
      out.write("\n\n  <p>&nbsp;</p> \n\n  ");
      // The detail part is built through dispatchWithUI and rendered straight into the page.
      out.println( asdo.dispatchWithUI("SessionEditDetail").render());
      out.write("\n\n  <div>\n    <small>\n      ");
      // The hint joins the localized time format with a fixed "yyyy-MM-dd HH:mm:ss" alternative,
      // so the user sees both formats the edit fields take.
      out.print(  decoder.k("prl_edit_timesuggestion") + " (" + decoder.k("dateformat_time") + ") " +
                "" + decoder.k("prl_edit_timesuggestion_or") + " (yyyy-MM-dd HH:mm:ss)");
      out.write("\n    </small>\n  </div>\n\n  <div class=\"L-justify-flexend\">\n    ");
// The primary button carries the verb qm_payroll_session_move and the empty requestedSessionId.
out.print( htmlGen.button(decoder.k("prl_session_move"), true, requestedSessionId, "qm_payroll_session_move","","Q-button-primary") );
      out.write("\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
// Formats the current time with the locale's dateformat_completeshort pattern; any Throwable, such
// as a bad pattern, is caught and "LOCALE:" plus the locale is shown instead, so the footer still
// renders.
String now; try{ now = U.gtData(decoder.k("dateformat_completeshort"), new Date());} catch (Throwable e) { now = "LOCALE:" + decoder.getLocale(); } 

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
    // As in the header, logged-off visitors get the footer logo class and its link target through
    // layoutPrefs.securedString.
    if ( user.userLoggedOn() ) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.vendor.example" );
      out.write("')\" >\n          </div>  \n        ");
    } else { 
 
      out.write("\n          <div class=\"");
      out.print( layoutPrefs.securedString("qm-footer-logo","") );
      out.write("\" onclick=\"myhref('");
      out.print( layoutPrefs.securedString( "https://www.vendor.example","") );
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( thisApp );
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// Written as an HTML comment; for example 42 ms elapsed since treq gives "<!-- Page rendering
// took: 42ms -->".
out.println("<!-- Page rendering took: " + (System.currentTimeMillis()-(treq)) + "ms -->");
        // Invalidation happens after the body is written, and the rest of the footer uses only the
        // local user, layoutPrefs and now values, not the session.
        if ( lContext.defined("USER_SESSION_ABANDON")) {
          session.invalidate();
          out.println("<!-- Session abandon -->");
        }
      out.write("\n\n      ");
       // The footer version line is printed plainly for logged-on users and through securedString
       // for others, each followed by the formatted time.
       if ( user.userLoggedOn() ) { 
      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print( now );
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print( layoutPrefs.securedString("26.10.3 -") );
      out.write(' ');
      out.print( now );
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
    } catch (java.lang.Throwable t) {
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // If part of the page has already been sent, the buffer is flushed; otherwise it is
        // discarded so the error page starts from an empty response. An IOException here is
        // ignored.
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (IOException e) {}
        // Without a page context, for example when getPageContext itself failed, the error is
        // rethrown wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on both the normal and the error path so the page context goes back to the factory
      // after every request.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
