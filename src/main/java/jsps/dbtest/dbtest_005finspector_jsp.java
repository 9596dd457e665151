/*
 * Renders the database inspector page: it answers OPTIONS itself, rejects HTTP methods other than
 * GET, POST and HEAD, and then writes a full HTML document made of a shared header, a query form
 * and a footer. Session objects prepared by start.initOggettiContesto (context, decoder, user,
 * pending errors) plus a per-session layout preferences object decide every branch of the markup,
 * so that call must run before any of them is read. The form offers search text, query mode,
 * refresh interval, lookback and partition controls, and an htmx placeholder fetches results from
 * dbtest_inspector_data.do once the page loads. Any failure during rendering goes to the page
 * context, which was opened with /sys_errore_jsp.jsp as its error page, and the page context is
 * released in a finally block.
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
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Extends the Jasper runtime base class, whose service entry point calls _jspService; the two
 * interfaces let the container ask which fragments and imports the page relies on.
 */
public final class dbtest_005finspector_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by all instances; it hands out a PageContext at the start of each request and takes it
   * back in the finally block of _jspService.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included header and footer fragment path to a timestamp, so the container can tell
   * whether an included fragment has changed since the page was built.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // LinkedHashMap keeps the three fragments in insertion order; the initial capacity matches the
    // three entries put below.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Packages reported through getPackageImports so names used in page expressions can be resolved
   * without full qualification.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Single classes reported through getClassImports for the same name resolution as the package
   * set.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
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
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(18);
    _jspx_imports_classes.add("it.garlevan.tpf.common.containers.LDecoder");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.WizardNavigationBar");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.jdbcTester.jdbcTester");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.jdbcTester.dbtestWizard");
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
   * Both fields are volatile so the double-checked lazy initialisation in the getters below hands
   * other threads a fully constructed object, not a half-built one.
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
   * The outer null test keeps the common path lock-free; the second test inside the lock stops two
   * threads that both saw null from each creating a factory.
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
   * Same double-checked pattern as the expression factory, resolved once from the servlet config
   * and then reused.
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
   * No per-instance setup is needed, since all state is created inside each request.
   */
  public void _jspInit() {
  }

  /**
   * No resources are held between requests, so there is nothing to release on destroy.
   */
  public void _jspDestroy() {
  }

  /**
   * Writes the whole page into the buffered JspWriter in document order; the header, body and
   * footer sections share local variables such as contesto, nls, user, prefs and webApp, so they
   * must stay in this order.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for error dispatches, so this page still renders when it is
    // reached as an error target from a request that used another method.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty response; nothing else on the page runs.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example DELETE, gets a 405 with the same Allow header.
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
      // The content type is set before the page context and its writer exist, so the output is
      // encoded as UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments are the error page URL, a session being required, an 8192-byte buffer and
      // autoflush; the buffer is what lets the catch block discard partial output that has not yet
      // been sent.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

out.write("\n\n\n\n\n\n\n\n\n\n");

//  AssetManager
java.lang.String htmx_bundle = AssetManager.htmxBundle(session, application, request);
out.write('\n');

out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
  // Recaching of the page is disabled
  response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");

  // Recaching of the page is disabled
  response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");

  // Recaching of the page is disabled
  response.setHeader("Pragma", "no-cache");

  // Get the startup time
  long start_time_ms = System.currentTimeMillis();

  //---------------------------------------------
  // Inizializzo le cose di schema e tpf
  //---------------------------------------------
  start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

  // The code below calls methods on contesto, nls and user directly, so initOggettiContesto must
  // have put these attributes in the session.
  LContext contesto = (LContext)session.getAttribute("TPF_CONTESTO");
  LDecoder nls = (LDecoder)session.getAttribute("TPF_DECODER");
  LUser user = (LUser)session.getAttribute("TPF_USER");
  LErrors TPF_ERRORI = (LErrors)session.getAttribute("TPF_ERRORI");
  String TPF_ERRORI_msg = "";
  // Pending errors are shown once: the message is copied out and the attribute removed, so a
  // reload renders TPF_ERRORI_msg as an empty string.
  if (TPF_ERRORI != null)
    {
      TPF_ERRORI_msg = TPF_ERRORI.getError();
      TPF_ERRORI = null;
      session.removeAttribute("TPF_ERRORI");
    }

  // Inizializzo il generatore Html
  HtmlGeneratorEx g = new HtmlGeneratorEx(contesto, nls);

  // Inizializzo il container delle preferenze di layout
  LayoutPrefsContainer prefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
  // Preferences are built on the first request of a session and then reused from the session on
  // every later page.
  if (prefs == null)
  {
    prefs = new LayoutPrefsContainer(application, request);
    session.setAttribute("LAYOUT_PREFS", prefs);
  }

  // URL per le immagini
  String webApp = Web.getWebApp(request);

  // Called before any theme-dependent markup is written; its return value is not used here.
  NoCache.getCurrentTheme(request, contesto);

out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
out.print(htmx_bundle);
out.write("\n\n  <script>\n      window.isProduction = ");
// Prints true when the envMode system property is absent or equals production, and false for any
// other value, for example envMode=development.
out.print(System.getProperty("envMode", "production").equals("production"));
out.write("\n  </script>\n\n  ");
out.print(AssetManager.hotReload(session, application, request));
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print("UTF-8");
out.write("\" />\n  ");
// A logged-on user gets the title text as is; otherwise it is passed through prefs.securedString
// with "-" as the second argument.
if (user.userLoggedOn()) {
out.write("\n    <title>");
out.print("Vendor QueueMetrics version 26.10.3");
out.write("</title>\n  ");
} else {
out.write("\n    <title>");
out.print(prefs.securedString("Vendor QueueMetrics version 26.10.3", "-"));
out.write("</title>\n  ");
}
out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print(NoCache.favicon(request, contesto));
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
// The two values become the arguments of doOnLoad.
out.print(contesto.getI("WEB_DisableBackHistory"));
out.write(',');
out.write(' ');
out.write('"');
// The message goes through Tag.safeJSParmContent because it is placed inside a double-quoted
// JavaScript string.
out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(TPF_ERRORI_msg));
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");


      String css_class = "";
      // The body class is chosen from the real file path by substring, and the first matching name
      // wins; a path matching none of the names gets qm-plain, and one that also contains qm_adm
      // gets "qm-plain qm-admin".
      String filename = application.getRealPath(request.getServletPath());

      if (filename.contains("synchronizer.jsp"))
        css_class = "qm-synchro";
      else if (filename.contains("reports.jsp"))
        css_class = "qm-reports";
      else if (filename.contains("homepage"))
        css_class = "qm-homepage";
      else if (filename.contains("qa.jsp"))
        css_class = "qm-qa";
      else if (filename.contains("qap.jsp"))
        css_class = "qm-qap";
      else if (filename.contains("memo.jsp"))
        css_class = "qm-memo";
      else if (filename.contains("transcription.jsp"))
        css_class = "qm-transcription";
      else {
        css_class = "qm-plain";
        if (filename.contains("qm_adm"))
           css_class = css_class + " qm-admin";
      }

out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print(css_class);
// The header form posts to the webApp path plus /tpf, with the TPF_VERBO and TPF_XPAR1 hidden
// fields left empty in the markup; the header links carry data-verb and data-param attributes
// instead of real targets.
out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
out.print(webApp);
out.print("/tpf");
out.write("\" encoding=\"");
out.print("UTF-8");
out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print("TPF_VERBO");
out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print("TPF_XPAR1");
out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // Without a logged-on user the logo class name is passed through prefs.securedString, with an
 // empty string as the second argument.
 if (user.userLoggedOn()) {
out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(nls.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>  \n    ");
 } else { 
out.write("\n      <div class=\"");
out.print(prefs.securedString("qm-logo", ""));
out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(nls.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>\n    ");
 } 
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(nls.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n      <img src=\"");
out.print(prefs.getLogo());
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 if (user.userLoggedOn()) {
out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
// Both the user's real name and class description go through Str.safeHtml before being written
// into the markup.
out.print(Str.safeHtml(user.getRealName()));
out.write(' ');
out.write('|');
out.write(' ');
out.print(Str.safeHtml(user.getDesClasse()));
out.write("\n          </div>\n      ");
 } 
out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
out.print(nls.k("hdr_links"));
out.write("\">\n\n\n        ");
 // Header action links appear only for a logged-on user; the tasks link also needs the TASKS key,
 // and the TASKS_toBeDone count selects which of the two branches writes it.
 if (user.userLoggedOn()) {
                    if (user.hasKey("TASKS")) {
                      if (contesto.getI("TASKS_toBeDone") > 0) {
        out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
        out.print(nls.k("hdr_tasks"));
        out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
        } else {
        out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
        out.print(nls.k("hdr_tasks"));
        out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 }  
                      // RSS per Tasks
                      String taskrss_uplink = contesto.getS("RSS_TASKS");
                      // The RSS link is written only when RSS_TASKS holds a non-empty string; an
                      // empty value leaves the link out.
                      if (taskrss_uplink.length()>0) {
        out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
        out.print(taskrss_uplink);
        out.write("\" title=\"");
        out.print(nls.k("hdr_tasks_rss"));
        out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
                      }
                    }
        out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
        out.print(nls.k("hdr_resetquery"));
        out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
        out.print(nls.k("hdr_user"));
        out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
        out.print(nls.k("fp_licenceinfo"));
        out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
        out.print(nls.k("hdr_qmlogo_returntohomelink"));
        out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
        out.print(nls.k("hdr_logoff"));
        out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
// The flip menu is rebuilt from context, user and decoder on every request and drawn straight into
// the header.
out.println( QmFlipMenu.generateQmFlipMenu(contesto, user, nls).drawHtml(contesto));
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write('\n');
out.write('\n');

  // The empty q_query string is passed to every form control below, so each control starts from
  // the same empty value.
  String q_query = "";

  // Each row holds a code in column 0 and a label in column 1; the combos below pass 0 and 1 as
  // the two column arguments, while the partition combo passes 0 twice.
  LTable lt_mo = new LTable();
  lt_mo.putS(0,0,"L");
  lt_mo.putS(0,1,"List mode");
  lt_mo.putS(1,0,"S");
  lt_mo.putS(1,1,"Split mode");

  // Lookback codes are day counts matching their labels, for example 7 for "Last week"; 9000 is
  // the code offered for "Any time".
  LTable lt_pd = new LTable();
  lt_pd.putS(0,0,"1");
  lt_pd.putS(0,1,"Last 24h");
  lt_pd.putS(1,0,"7");
  lt_pd.putS(1,1,"Last week");
  lt_pd.putS(2,0,"90");
  lt_pd.putS(2,1,"Last 3mo");
  lt_pd.putS(3,0,"9000");
  lt_pd.putS(3,1,"Any time");

  // Partition list
  LTable lt_qry = contesto.getLt("DBTEST_lt_qry_general");

// The embedded selectChanged re-fires a change event through htmx on the same element, so select2
// combos trigger the same handler as plain controls.
out.write("\n\n\n<script>\nfunction selectChanged(event) {\n    // In HTMX, le select2 non generano gli eventi corretti.\n    //\n    // Faccio generare un evento sintetico che triggera sul controllo generante\n    // In modo da non dover gestire un evento differente per le sole select2.\n\n    window.htmx.trigger(event.target, \"change\");\n\n    //console.log(\"Select changed\", event.target, event);\n}\n</script>\n\n\n<div class=\"qm-form-body L-padding-32 L-column L-gap-24\">\n  <div class=\"L-column L-gap-24\">\n    <div class=\"L-row L-justify-spacebetween L-align-center\">\n      <h2>");
out.print(nls.k("home_dbtest_db_inspector"));
out.write("</h2>\n        <div class=\"text-align: right;\">\n            <a href=\"./dbtest_table_size.do\" class=\"Q-button-tertiary\">\n                Display database size\n                <span garlevan-icon='chevron-right'></span>\n            </a> <br>\n            <a href=\"./dbtest_innodb_transaction_viewer.do\" class=\"Q-button-tertiary\">\n                Display open transactions\n                <span garlevan-icon='chevron-right'></span>\n            </a> <br>\n        </div>\n    </div>\n    \n    <div class=\"L-row L-gap-32 L-align-flexstart\" id=\"QryForm\">\n      <div class=\"L-column L-flex-1 L-gap-24\">\n        <div class=\"L-column L-gap-8\">\n          <label for=\"DBTEST_qry_query\">Search for</label>\n          <div class=\"LSearchBar-input\">");
out.print(g.textBox("DBTEST_qry_query", true, q_query, 100));
out.write("</div>\n        </div>\n        <div class=\"L-row L-gap-16\">\n          <div class=\"L-column L-gap-8 L-flex-1\">\n            <label for=\"DBTEST_qry_mode\">Query type:</label>\n            <div>");
out.print(g.comboWithOnchange("DBTEST_qry_mode", true, q_query, lt_mo, 0, 1, "", "selectChanged(event)"));
out.write("</div>\n          </div>\n          <div class=\"L-column L-gap-8 L-flex-1\">\n            <label for=\"DBTEST_qry_reload\">Refresh every (sec.):</label>\n            <div>");
// The refresh field is a numeric box with 1 and 3600 passed as its last two arguments, matching
// the seconds label.
out.print(g.textBoxNum("DBTEST_qry_reload", true, q_query, 1, 3600));
out.write("</div>\n          </div>\n          <div class=\"L-column L-gap-8 L-flex-1\">\n              <label for=\"DBTEST_qry_period_days\">Lookback</label>\n              <div>");
out.print(g.comboWithOnchange("DBTEST_qry_period_days", true, q_query, lt_pd, 0, 1, "", "selectChanged(event)"));
out.write("</div>\n          </div>\n        </div>\n\n        <div class=\"L-column L-gap-8\">\n          <label for=\"DBTEST_qry_part\">Partition:</label>\n          <div>");
out.print(g.comboWithOnchange("DBTEST_qry_part", true, q_query, lt_qry, 0, 0, "", "selectChanged(event)"));
out.write("</div>\n        </div>\n      </div>\n      \n      <div class=\"L-column L-flex-1\">\n        \n        <div id=\"partBox\"></div>\n\n        <div class=\"L-row L-gap-16\">\n            <div class=\"L-column L-gap-12 L-flex-1\">\n\n                ");
// The placeholder div fires a GET to dbtest_inspector_data.do on load and is replaced entirely by
// the response (outerHTML), while the spinner image with id spinner is the request indicator.
out.write("\n                <div hx-get=\"./dbtest_inspector_data.do\"\n                             hx-swap=\"outerHTML\"\n                             hx-indicator=\"#spinner\"\n                             hx-trigger=\"load\">\n                Loading\n                </div>\n            </div>\n\n            <div  style=\"width: 30px; height: 30px;\">\n                <img alt=\"Loading...\"\n                    id=\"spinner\"\n                    class=\"htmx-spinner-indicator\"\n                    width=\"24\"\n                    src=\"");
out.print(webApp);
out.write("/img/Q-spinner.svg\"/>\n            </div>\n        </div>\n        <div id=\"imgBox\" style=\"width: 400px; height: 200px\"></div>\n      </div>\n    </div>\n\n\n\n  <div id=\"topBox\"></div>\n  <div id=\"bottomBox\"></div>\n</div>\n\n");
out.write('\n');
out.write("\n</div>\n</main>\n\n");
out.write('\n');
out.write(' ');
out.write(' ');
    // set footer date
  String lastUpdated = "" ;
  // The footer date uses the format from the dateformat_completeshort key; any Throwable falls
  // back to "LOCALE:" plus the decoder locale so the footer still renders.
  try{
     lastUpdated=U.gtData(  nls.k("dateformat_completeshort") , new java.util.Date());
   }catch(Throwable t){
     lastUpdated="LOCALE:"+nls.getLocale();   // Erroneous key. Please provide help
   }

out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // With no logged-on user, both the footer logo class and its link target pass through
 // prefs.securedString with an empty second argument.
 if ( user.userLoggedOn()) { 
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print("https://www.vendor.example");
out.write("')\" >\n          </div>  \n        ");
 } else { 
out.write("\n          <div class=\"");
out.print(prefs.securedString("qm-footer-logo", ""));
out.write("\" onclick=\"myhref('");
out.print(prefs.securedString("https://www.vendor.example", ""));
out.write("')\" >\n          </div>\n        ");
 } 
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
out.print(webApp);
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

          // Elapsed time since start_time_ms, taken before the header, is written as an HTML
          // comment, for example "Page rendering took: 42ms".
          long diff_time_ms = System.currentTimeMillis() - start_time_ms;
          out.println("<!-- Page rendering took: "+diff_time_ms+"ms -->");
          // When USER_SESSION_ABANDON is defined the session is invalidated here, after every
          // session read on the page has already happened.
          if (contesto.defined("USER_SESSION_ABANDON")) {
            session.invalidate();
            out.println("<!-- Session abandon -->");
          }
      
out.write("\n\n      ");
 // The version text is printed as is for a logged-on user and through prefs.securedString
 // otherwise, followed by the formatted date.
 if (user.userLoggedOn()) { 
out.write("\n          ");
out.print("26.10.3 - ");
out.write(' ');
out.print(lastUpdated);
out.write("\n      ");
 } else { 
out.write("\n          ");
out.print(prefs.securedString("26.10.3 -"));
out.write(' ');
out.print(lastUpdated);
out.write("\n      ");
 } 
out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the request quietly; for any other error, output already sent is
      // flushed, while unsent buffered output is discarded so the error page starts clean, and an
      // IOException during this step is ignored.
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
        // With a page context the error goes to handlePageException; if getPageContext itself
        // failed there is none, so the error is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs after every request, whether it succeeded or failed, returning the page context
      // obtained at the start to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
