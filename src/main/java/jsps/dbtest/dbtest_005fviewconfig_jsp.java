/*
 * Renders an HTML page with four tabs, each holding a two-column Name/Value table built from a
 * list kept in the session context under a DBTEST_ key: application properties, JVM properties,
 * memory figures and HTTP settings. `_jspService` does all the work in one pass. It screens the
 * HTTP method and obtains a page context, then prepares the session-held context, decoder, user
 * and layout preferences. After that it writes the head, a header with user links and the flip
 * menu, the tables, and a footer that reports the render time. The static dependency and import
 * sets are handed to the JSP runtime through the three getters. Any throwable raised while writing
 * is passed to the page context, which routes it to the configured error page.
 */
package jsps.dbtest;

import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings({ "nls", "boxing" })
public final class dbtest_005fviewconfig_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  // One shared factory for the whole class: it hands out and releases page contexts, and supplies
  // the JSP application context that the expression factory comes from.
  static final private javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  // Maps the three header and footer fragments this page includes to a Long value each; the JSP
  // runtime reads it through `getDependants` to track those fragments.
  static private java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  // Package names the JSP runtime may use when resolving unqualified class names, returned by
  // `getPackageImports`.
  static final private java.util.Set<String> _jspx_imports_packages;

  // Fully qualified class names offered to the JSP runtime in the same way, returned by
  // `getClassImports`.
  static final private java.util.Set<String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<String>(16);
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
    _jspx_imports_classes = new java.util.LinkedHashSet<String>(20);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor");
    _jspx_imports_classes.add("it.garlevan.tpf.common.containers.LDecoder");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.WizardNavigationBar");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.jdbcTester.jdbcTester");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.jdbcTester.dbtestWizard");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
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

  // Both fields start null and are filled lazily by their getters; volatile makes a value written
  // under the lock visible to threads that read it without taking the lock.
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  public java.util.Map<java.lang.String,java.lang.Long> getDependants() {
    return _jspx_dependants;
  }

  public java.util.Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public java.util.Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  // Double-checked locking: the first null test avoids locking once the factory exists, and the
  // second test inside the lock stops two racing threads from both creating it. The factory comes
  // from the servlet context of this servlet's config.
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

  // Same lazy, double-checked pattern as the expression factory, here obtaining the instance
  // manager from the servlet config.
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

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for error dispatches, so a request forwarded here as an error
    // page renders whatever method it arrived with.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; no page context is created.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other verb, for example PUT or DELETE, gets a 405 with the same Allow list and stops
      // before any output.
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
      // Arguments: error page `/sys_errore_jsp.jsp`, session required, 8192-byte buffer, autoflush
      // on. The buffer size matters to the catch block, which clears or flushes this buffer when
      // rendering fails.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n");

    // Asset bundle markup for the page head
    String assetBundle = AssetManager.basicBundle(session, application, request);
  
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

  response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT");
  response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
  response.setHeader("Pragma","no-cache");

  // Start of the render timer; the footer subtracts it from the time at the end of rendering and
  // prints the difference.
  long startPage = System.currentTimeMillis();

    // Must run before the session reads below, which cast the TPF_ attributes. `contesto`,
    // `decoder` and `user` are then used throughout the page with no null checks, so they are
    // expected to be present once this call returns.
    start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

    LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
    LUser user = (LUser) session.getAttribute("TPF_USER");
    LErrors errors = (LErrors) session.getAttribute("TPF_ERRORI");
    
    String error = "";

    // A pending error message is consumed once: its text is copied and the attribute removed, so a
    // reload shows it no more. The text reaches the browser as the second argument to `doOnLoad`.
    if (errors != null) {
      error = errors.getError();
      errors = null;
      session.removeAttribute("TPF_ERRORI");
    }

    HtmlGeneratorEx html = new HtmlGeneratorEx(contesto, decoder);
    // Layout preferences are cached in the session: built from the application and request on the
    // first visit, then reused on later requests.
    LayoutPrefsContainer lpc = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
    if (lpc == null) {
      lpc = new LayoutPrefsContainer(application, request);
      session.setAttribute("LAYOUT_PREFS", lpc);
    } 

    // Web app root prefix, used later for the form action and the keep-alive spacer image path.
    String my_approot = Web.getWebApp(request);
    
    
 String currTheme = NoCache.getCurrentTheme(request, contesto);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(assetBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints `true` or `false` into the script. With no envMode property the default
      // "production" makes it `true`; for example `-DenvMode=dev` gives `false`.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
 // Logged-on users get the plain title. Anyone else gets the title passed through
 // `lpc.securedString` with "-" as the second argument; the logo and footer below branch the same
 // way.
 if (user.userLoggedOn()) { 
      out.write("\n    <title>");
      out.print("Acme QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
 } else { 
      out.write("\n    <title>");
      out.print(lpc.securedString("Acme QueueMetrics version 26.10.3","-"));
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, contesto));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // `doOnLoad` receives the integer `WEB_DisableBackHistory` setting first. Second comes the
      // consumed error text, escaped by `Tag.safeJSParmContent` because it sits inside a
      // double-quoted script string.
      out.print(contesto.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(error));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

  // The body class is chosen by substring tests on the real file path, in a fixed order where the
  // first match wins. For example, a path containing "memo.jsp" under qm_adm yields "qm-memo"
  // without " qm-admin", because the admin suffix is added only in the final else branch. A path
  // matching none of the names, such as one under qm_adm, gives "qm-plain qm-admin".
  String realPath = application.getRealPath(request.getServletPath());

  // body class derived from the page path
  String abs_page_class = "qm-plain";

  if (realPath.contains("synchronizer.jsp")) {
    abs_page_class = "qm-synchro";
  } else if (realPath.contains("reports.jsp")) {
    abs_page_class = "qm-reports";
  } else if (realPath.contains("homepage")) {
    abs_page_class = "qm-homepage";
  } else if (realPath.contains("qa.jsp")) {
    abs_page_class = "qm-qa";
  } else if (realPath.contains("qap.jsp")) {
    abs_page_class = "qm-qap";
  } else if (realPath.contains("memo.jsp")) {
    abs_page_class = "qm-memo";
  } else if (realPath.contains("transcription.jsp")) {
    abs_page_class = "qm-transcription";
  } else {
    abs_page_class = "qm-plain";
    
    if (realPath.contains("qm_adm")) {
      abs_page_class = abs_page_class + " qm-admin";
    }
  }

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(abs_page_class);
      // The whole page sits inside one POST form aimed at the app root plus "/tpf". It carries two
      // hidden fields, TPF_VERBO and TPF_XPAR1, both written with empty values.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(my_approot);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // The logo block repeats the logged-on split; only the anonymous branch routes its class name
 // through `securedString`.
 if (user.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print(lpc.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(lpc.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // Name and class description are shown only to logged-on users, and both are escaped with
 // `Str.safeHtml` before output.
 if (user.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print(Str.safeHtml(user.getRealName()));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print(Str.safeHtml(user.getDesClasse()));
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
 // The header links exist only for logged-on users. The tasks link also needs the TASKS key, and
 // the RSS link is nested inside that same check.
 if (user.userLoggedOn()) { 
 if (user.hasKey("TASKS") ) { 
 if (contesto.getI("TASKS_toBeDone") > 0) { 
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else { 
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 
 // An empty RSS_TASKS value suppresses the feed link; any other value is used as its href and
 // opens in a window named "_new".
 String rss_url = contesto.getS("RSS_TASKS"); 
 if (rss_url.length() > 0) { 
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(rss_url);
      out.write("\" title=\"");
      out.print(decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 } } 
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The flip menu is built from the context, user and decoder, then rendered against the
      // context and printed into the xMenu1 container.
      out.println(QmFlipMenu.generateQmFlipMenu(contesto, user, decoder).drawHtml(contesto));
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write("\n\n<div class=\"qm-form-body L-padding-32 L-column L-gap-24\">\n  <div class=\"L-column L-gap-24\">\n    <h2>System configuration</h2>\n    \n    <!-- Tab Navigation -->\n    <ul class=\"garlevan-tabs boxed\" id=\"tabs-menu\" role=\"tablist\">\n      <li class=\"garlevan-tab-item active\" role=\"tab\" aria-selected=\"true\" data-tab-target=\"#tab1\">\n        <a href=\"#\">");
      out.print("QueueMetrics");
      out.write(" properties</a>\n      </li>\n      <li class=\"garlevan-tab-item\" role=\"tab\" aria-selected=\"false\" data-tab-target=\"#tab2\">\n        <a href=\"#\">JVM properties</a>\n      </li>\n      <li class=\"garlevan-tab-item\" role=\"tab\" aria-selected=\"false\" data-tab-target=\"#tab3\">\n        <a href=\"#\">Current memory properties</a>\n      </li>\n      <li class=\"garlevan-tab-item\" role=\"tab\" aria-selected=\"false\" data-tab-target=\"#tab4\">\n        <a href=\"#\">HTTP Configuration</a>\n      </li>\n    </ul>\n    <!-- Tab Content -->\n    <div class=\"garlevan-tab-content\">\n      <!-- Tab 1 -->\n      <div id=\"tab1\" class=\"garlevan-tab-panel active\" role=\"tabpanel\">\n        ");

          // Each tab follows the same recipe: a table id, rows from `contesto.getLt` under a
          // DBTEST_ key, column 0 shown as Name and column 1 as Value, widths passed as strings,
          // then render and print. Only this first table widens Value to 450; the other three use
          // 300.
          SmartTable st = new SmartTable("x1", contesto.getLt("DBTEST_configProps") );
          st.setDecoder( decoder );
          st.addColumn("Name", 0, "250", new DangerouslySetHTMLDecor() );
          st.addColumn("Value", 1, "450", new DangerouslySetHTMLDecor() );
          st.withTableClass("qm-table Q-table qm-table-striped L-width-100");
          out.println( st.render() );
        
      out.write("\n      </div>\n\n      <!-- Tab 2 -->\n      <div id=\"tab2\" class=\"garlevan-tab-panel\" role=\"tabpanel\">\n        ");

          // The same `st` variable is reassigned for each tab. Each table is fully rendered and
          // written before the next one is built.
          st = new SmartTable("x2", contesto.getLt("DBTEST_sysJava") );
          st.setDecoder( decoder );
          st.addColumn("Name", 0, "250", new DangerouslySetHTMLDecor() );
          st.addColumn("Value", 1, "300", new DangerouslySetHTMLDecor() );
          st.withTableClass("qm-table Q-table qm-table-striped L-width-100");
          out.println( st.render() );
        
      out.write("\n      </div>\n\n      <!-- Tab 3 -->\n      <div id=\"tab3\" class=\"garlevan-tab-panel\" role=\"tabpanel\">\n        ");

          st = new SmartTable("x3", contesto.getLt("DBTEST_ramJava") );
          st.setDecoder( decoder );
          st.addColumn("Name", 0, "250", new DangerouslySetHTMLDecor() );
          st.addColumn("Value", 1, "300", new DangerouslySetHTMLDecor() );
          st.withTableClass("qm-table Q-table qm-table-striped L-width-100");
          out.println( st.render() );
        
      out.write("\n      </div>\n\n      <!-- Tab 4 -->\n      <div id=\"tab4\" class=\"garlevan-tab-panel\" role=\"tabpanel\">\n        ");

          // The HTTP table uses `SafeHtmlDecor` for both columns, where the three tables above use
          // `DangerouslySetHTMLDecor`.
          st = new SmartTable("x4", contesto.getLt("DBTEST_http") );
          st.setDecoder( decoder );
          st.addColumn("Name", 0, "250", new SafeHtmlDecor() );
          st.addColumn("Value", 1, "300", new SafeHtmlDecor() );
          st.withTableClass("qm-table Q-table qm-table-striped L-width-100");
          out.println( st.render() );
        
      out.write("\n      </div>\n    </div>\n  </div>\n</div>\n  \n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 
  // Footer date, formatted with the decoder's "dateformat_completeshort" pattern. Any throwable
  // from the formatting is caught, and the text falls back to "LOCALE:" plus the decoder's locale,
  // so the footer still renders.
  String dateString = "";

  try {
    dateString = U.gtData(decoder.k("dateformat_completeshort"), new Date());
  } catch (Throwable e) {
    dateString = "LOCALE:" + decoder.getLocale();
  }


      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 if (user.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.acme.example");
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print(lpc.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(lpc.securedString("https://www.acme.example", ""));
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(my_approot);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
 
  // The render time goes out as an HTML comment. For example, a start of 1000 and an end of 1042
  // print "Page rendering took: 42ms".
  long startTime = startPage; 
  long endTime = System.currentTimeMillis();

  out.println(  "<!-- Page rendering took: " + (endTime-startTime) + "ms -->");

  // When the context defines USER_SESSION_ABANDON, the session is invalidated here, after the last
  // session read in the page. The rest of the footer uses only local variables fetched earlier,
  // such as `user`, `lpc` and `dateString`.
  if (contesto.defined("USER_SESSION_ABANDON")) {
    session.invalidate();
    out.println(  "<!-- Session abandon -->");
  }

      out.write("\n\n      ");
 // Version and date line. Logged-on users see the raw version text; others get it through the
 // one-argument `securedString`.
 if (user.userLoggedOn()) { 
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(dateString);
      out.write("\n      ");
 } else {  
      out.write("\n          ");
      out.print(lpc.securedString("26.10.3 -"));
      out.write(' ');
      out.print(dateString);
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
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
        // The page context forwards the throwable to the configured error page. If no context was
        // ever obtained, the throwable is wrapped in a `ServletException` instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, normal or failed, handing the page context back to the shared factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
