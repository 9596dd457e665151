/*
 * Serves the page for editing an export job. It first rejects request methods other than GET,
 * POST, HEAD and OPTIONS, then loads the per-session context, decoder, user and pending-error
 * objects, and writes one HTML page: a shared header, a form of export-job fields and buttons, and
 * a shared footer. Field widgets come from HtmlGeneratorEx, and button states come from the
 * LContext value TABEXPORT_JOBS_job_id. Every button posts the single page form to the application
 * root plus "/tpf", with a verb and a parameter. The session is touched in three ways: TPF_ERRORI
 * is consumed and removed, LAYOUT_PREFS is created on first use, and the session is invalidated
 * near the end when USER_SESSION_ABANDON is defined.
 */
package jsps.thirdParty;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.thirdparty.export.jobs.ExportJobList;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.el.ExpressionFactory;
import javax.servlet.DispatcherType;
import javax.servlet.ServletConfig;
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
 * Servlet for the page: _jspService does all the work per request, while the static sets report
 * the included fragments and the imports to the container.
 */
public final class export_005fedit_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Shared by all requests to obtain page contexts and the JSP application context.
   */
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to a timestamp, so the container can tell whether the page is
   * out of date with its fragments.
   */
  private static Map<String,Long> _jspx_dependants;

  /**
   * Package imports reported through getPackageImports; filled once in the static block.
   */
  private static final Set<String> _jspx_imports_packages;

  /**
   * Single-class imports reported through getClassImports; filled once in the static block.
   */
  private static final Set<String> _jspx_imports_classes;

  static {
    // Three entries, one for each fragment: page header, page footer and footer.
    _jspx_dependants = new LinkedHashMap<String,Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_imports_packages = new LinkedHashSet<String>(16);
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
    _jspx_imports_classes = new LinkedHashSet<String>(14);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.thirdparty.export.jobs.ExportJobList");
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
   * Both fields are set lazily by the getters below; volatile makes a value set by one thread
   * visible to the others without locking on every read.
   */
  private volatile ExpressionFactory _el_expressionfactory;
  private volatile InstanceManager _jsp_instancemanager;

  public Map<String,Long> getDependants() {
    return _jspx_dependants;
  }

  public Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Double-checked creation: the second null test inside the lock stops two racing threads from
   * each building a factory, and later calls return the stored one without synchronizing.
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
   * Same lazy double-checked pattern as the expression factory, keyed on the servlet config.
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
   * Empty hooks: the page holds no per-instance resources beyond the two lazily created objects.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Handles each request. All per-request state is local, so concurrent requests share only the
   * static sets and the two lazily set fields.
   */
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
      throws IOException, ServletException {

    // The method check is skipped on error dispatch, so an error forwarded from any method still
    // renders. For example, OPTIONS gets only the Allow header, and PUT gets 405 with that header.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final String _jspx_method = request.getMethod();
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

    // Declared before the try so the catch and finally blocks can use _jspx_out and
    // _jspx_page_context. Both stay null if getPageContext fails, and the handlers allow for that.
    final PageContext pageContext;
    HttpSession session = null;
    final ServletContext application;
    final ServletConfig config;
    JspWriter out = null;
    final Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // Set before the page context and writer are created, so the writer encodes its output as
      // UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Uncaught errors go to /sys_errore_jsp.jsp. The page needs a session (created if absent)
      // and uses an 8192-byte buffer with autoflush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n");
  // Runs before any session object is read below, passing the qm_start verb with an empty
  // parameter.
  FA.startTransactionIfNoUser(request, response, "qm_start", "");
      out.write('\n');

// Computed here but printed inside head further down.
String bundle = AssetManager.basicBundle(session, application, request);

      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

  response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
  response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
  response.setHeader("Pragma", "no-cache");

  // page rendering timer
  long startTime = System.currentTimeMillis();

  // Must run before the TPF_ session attributes are read below; it receives the browser's
  // Accept-Language header.
  start.initOggettiContesto(session,application,request.getHeader("Accept-Language"));

  // Later code calls methods on ctx, decoder and user directly, so these attributes must be
  // present at this point.
  LContext ctx     = (LContext) session.getAttribute("TPF_CONTESTO");
  LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
  LUser    user    = (LUser) session.getAttribute("TPF_USER");

  // A pending error message is shown once. Its text is copied, then the attribute is removed, so a
  // reload does not show it again. With no error, errori stays "".
  LErrors errors = (LErrors)session.getAttribute("TPF_ERRORI");

  String errori = "";
  if (errors != null) {
    errori = errors.getError();
    errors = null;
    session.removeAttribute("TPF_ERRORI");
  }

  //start the html generator
  HtmlGeneratorEx htmlGen = new HtmlGeneratorEx(ctx,decoder);


  // Built on the first request of a session and stored, so later requests in the same session
  // reuse the same preferences.
  LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
  if (layoutPrefs == null) {
    layoutPrefs = new LayoutPrefsContainer(application,request);
    session.setAttribute("LAYOUT_PREFS",layoutPrefs);
  }

  // Prefix for the form action and the keep-alive image URL written below.
  String applicationRoot = Web.getWebApp(request);

  // Called for its effect; nothing it returns is used here.
  NoCache.getCurrentTheme(request, ctx);


      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( bundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true when the envMode system property is unset or equals "production". For example,
      // envMode=dev prints false.
      out.print( System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");

  // Logged-on users get the plain title; others get the title routed through
  // layoutPrefs.securedString with "-" as its second argument.
  if (user.userLoggedOn()) {

      out.write("\n    <title>");
      out.print( "Vendor QueueMetrics version 26.10.3" );
      out.write("</title>\n  ");

  } else {

      out.write("\n    <title>");
      out.print( layoutPrefs.securedString("Vendor QueueMetrics version 26.10.3","-") );
      out.write("</title>\n  ");

  }

      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, ctx) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad gets the integer setting WEB_DisableBackHistory as its first argument.
      out.print( ctx.getI( "WEB_DisableBackHistory" ) );
      out.write(',');
      out.write(' ');
      out.write('\"');
      // The pending error text is escaped by Tag.safeJSParmContent because it sits inside a
      // double-quoted JavaScript string; with no error the argument is "".
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errori) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

    /**
     * This is in charge of printing the body tag  - and can decide depending on
     * the current page which class to use
     */

    String currentpage = application.getRealPath(request.getServletPath());
    //- - - set classes
    String bodyClass = "qm-plain";

    // First match wins, tested as substrings of the real path of the servlet. For example,
    // ".../reports.jsp" gives "qm-reports", while ".../qm_adm_users.jsp" matches nothing earlier
    // and gives "qm-plain qm-admin". The admin class is only added in the final branch.
    if( currentpage.contains("synchronizer.jsp") ){
      bodyClass = "qm-synchro";
    }
    else if( currentpage.contains("reports.jsp") ){
      bodyClass = "qm-reports";
    }
    else if( currentpage.contains("homepage") ){
      bodyClass = "qm-homepage";
    }
    else if( currentpage.contains("qa.jsp") ){
      bodyClass = "qm-qa";
    }
    else if( currentpage.contains("qap.jsp") ){
      bodyClass = "qm-qap";
    }
    else if( currentpage.contains("memo.jsp") ){
      bodyClass = "qm-memo";
    }
    else if( currentpage.contains("transcription.jsp") ){
      bodyClass = "qm-transcription";
    }
    else {
      if( currentpage.contains("qm_adm") ){
        bodyClass += " qm-admin";
      }
    }




      // The id xBody is where the load script adds the page-name and theme classes.
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(bodyClass);
      // One form wraps header, body and footer and closes just before body ends. Its hidden
      // TPF_VERBO and TPF_XPAR1 inputs carry the verb and parameter of whatever button posts it.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( applicationRoot );
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // The logo returns to qm_start2.do. For visitors not logged on, its CSS class is routed through
 // securedString with an empty fallback.
 if ( user.userLoggedOn() ) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k( "hdr_qmlogo_returntohomelink" ) );
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print(layoutPrefs.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k( "hdr_qmlogo_returntohomelink" ) );
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k( "hdr_qmlogo_returntohomelink" ) );
      out.write("\">\n      <img src=\"");
      out.print( layoutPrefs.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // Real name and class description go through Str.safeHtml before output, separated by " | ".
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
 // The whole set of header action links is written only for a logged-on user.
 if ( user.userLoggedOn() ) { 

    if( user.hasKey("TASKS") ){
      /* Task list button */
      if( ctx.getI("TASKS_toBeDone") > 0 ){
      
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
}
      else {
      
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");

      }
 
      //rss tasks

      String RSS_TASKS_string = ctx.getS("RSS_TASKS");

      // The RSS link appears only when RSS_TASKS is non-empty; it opens in the window target named
      // _new.
      if (RSS_TASKS_string.length() > 0) { 

        out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
        out.print( RSS_TASKS_string );
        out.write("\" title=\"");
        out.print( decoder.k("hdr_tasks_rss") );
        out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");

      }
    }

      // Each link names its action in data-verb and data-param; only the home link also has a real
      // href to qm_start2.do.
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k( "hdr_resetquery" ) );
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
      // The menu is built from the context, user and decoder, then drawn with the context.
      out.println(QmFlipMenu.generateQmFlipMenu(ctx,user,decoder).drawHtml (ctx));
      // Hovering the hamburger shows the menu. Leaving it starts a 300 ms timer that hides the
      // menu unless the pointer's leave position lies inside the menu box, extended 16 px upward.
      // For a menu at top 100 and height 200, y from 84 to 300 keeps it open.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');

// Every field below receives this empty string as its initial-value argument.
String szInitialValue = "";
// Loads the lookup named status_export_jobs from status_export_jobs.txt. It must come before the
// job-status combo, which refers to the lookup by that name.
decoder.load("status_export_jobs", "status_export_jobs.txt", 0, 1);

      // On load, the verb and parameter are reset to "" and focus goes to the job name field.
      out.write("\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"\";\n  setFocus( \"TABEXPORT_JOBS_job_name\" );\n}\n</script>\n\n\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <div class=\"L-column L-gap-24\">\n    <h3>Edit Export Jobs</h3>\n    <div class=\"L-grid L-gap-48\">\n      <div class=\"left\">\n        <div class=\"L-row L-gap-16\">\n          <div class=\"L-column L-gap-8\">\n            <label for=\"TABEXPORT_JOBS_job_name\">Job name</label>\n            <div>");
      // Text boxes take a field name, a flag, the initial value and a width (100 or 200). The flag
      // is true for the user fields and false for the two audit fields further down.
      out.print( htmlGen.textBox( "TABEXPORT_JOBS_job_name", true, szInitialValue,100 ) );
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8\">\n            <label for=\"TABEXPORT_JOBS_job_status\">Job status</label>\n            <div>");
      // Options come from the status_export_jobs lookup loaded above.
      out.print( htmlGen.combo( "TABEXPORT_JOBS_job_status", false, szInitialValue, "status_export_jobs", "" ) );
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8\">\n            <label for=\"TABEXPORT_JOBS_security_key\">Security key</label>\n            <div>");
      out.print( htmlGen.textBox( "TABEXPORT_JOBS_security_key", true, szInitialValue,100 ) );
      out.write("</div>\n          </div>\n        </div>\n      </div>\n\n      <div class=\"right\">\n        <div class=\"L-row L-gap-16\">\n          <div class=\"L-column L-gap-8\">\n            <label for=\"TABEXPORT_JOBS_job_folder\">Export folder (on server)</label>\n            <div>");
      out.print( htmlGen.textBox( "TABEXPORT_JOBS_job_folder", true, szInitialValue,200 ) );
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8\">\n            <label for=\"TABEXPORT_JOBS_job_type_code\">Implementor</label>\n            <div>");
      // Implementor options come from ExportJobList.getLTable(); the integers 2 and 0 pick which
      // columns of that table the combo uses.
      out.print( htmlGen.combo( "TABEXPORT_JOBS_job_type_code", true, szInitialValue, ExportJobList.getLTable(), 2, 0, "" ) );
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8\">\n            <label for=\"TABEXPORT_JOBS_job_params\">Parameters</label>\n            <div>");
      out.print( htmlGen.textBox( "TABEXPORT_JOBS_job_params", true, szInitialValue,200 ) );
      out.write("</div>\n          </div>\n        </div>\n      </div>\n    </div>\n  </div>\n\n\n  <div class=\"L-row L-gap-16\">\n    <div class=\"L-column L-gap-8\">\n      <label for=\"TABEXPORT_JOBS_nomedata_insert\">Created by</label>\n      <div>");
      out.print( htmlGen.textBox( "TABEXPORT_JOBS_nomedata_insert", false, szInitialValue,100 ) );
      out.write("</div>\n    </div>\n    <div class=\"L-column L-gap-8\">\n      <label for=\"TABEXPORT_JOBS_nomedata_update\">Last update:</label>\n      <div>");
      out.print( htmlGen.textBox( "TABEXPORT_JOBS_nomedata_update", false, szInitialValue,100 ) );
      out.write("</div>\n    </div>\n  </div>\n\n  <div class=\"L-row L-justify-spacebetween\">\n    <div>");
      // Back posts verb qm_3p_export_list with no parameter.
      out.print( htmlGen.button( "Back", true, "", "qm_3p_export_list", "", "Q-button-tertiary" ) );
      out.write("</div>\n    <div class=\"L-row L-gap-16\">\n      <div>");
      // Delete, Clone and New share verb qm_3p_export_edit and differ only by parameter D, C or N.
      // Their flag argument is true only when TABEXPORT_JOBS_job_id is above zero, so a job with
      // id 0 gets false for all three.
      out.print( htmlGen.button( "Delete", ( ctx.getI( "TABEXPORT_JOBS_job_id" ) > 0 ), "", "qm_3p_export_edit", "D", "Q-button-secondary" ) );
      out.write("</div>\n      <div>");
      out.print( htmlGen.button( "Clone", ( ctx.getI( "TABEXPORT_JOBS_job_id" ) > 0 ), "", "qm_3p_export_edit", "C", "Q-button-secondary" ) );
      out.write("</div>\n      <div>");
      out.print( htmlGen.button( "New", ( ctx.getI( "TABEXPORT_JOBS_job_id" ) > 0 ), "", "qm_3p_export_edit", "N", "Q-button-secondary" ) );
      out.write("</div>\n    </div>\n    <div>");
      // Save always gets a true flag and sends parameter S under the same verb.
      out.print( htmlGen.button( "Save", true, "", "qm_3p_export_edit", "S" ) );
      out.write("</div>\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // Logo choice mirrors the header: visitors not logged on get class and link routed through
 // securedString.
 if ( user.userLoggedOn() ) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.vendor.example" );
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print(layoutPrefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(layoutPrefs.securedString("https://www.vendor.example", ""));
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(applicationRoot);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

  // Elapsed time runs from startTime to this point, written as an HTML comment, for example "Page
  // rendering took: 12ms". The rest of the footer is not counted.
  out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - startTime) + "ms -->");
  // The session is dropped only after the page body is written. The remaining output uses objects
  // already held in local variables.
  if (ctx.defined("USER_SESSION_ABANDON")) {
    session.invalidate();
    out.println("<!-- Session abandon -->");
  }


    Date currDate = new Date();
    String dateString = null;

    // The date pattern comes from the decoder key dateformat_completeshort. Any Throwable while
    // formatting falls back to "LOCALE:" plus the decoder's locale.
    try {
      dateString = U.gtData(decoder.k("dateformat_completeshort"), currDate);
    }
    catch (Throwable ex) {
      dateString = "LOCALE:" + decoder.getLocale();
    }

      out.write("\n\n      ");
 // Logged-on users see the plain version prefix; others get it through the one-argument
 // securedString.
 if ( user.userLoggedOn() ) { 
      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print( dateString );
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print(layoutPrefs.securedString("26.10.3 -"));
      out.write(' ');
      out.print( dateString );
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");

/**
 * Prints the footer for the pages so that the footer can be modified
 * across pages
 */

      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write('\n');
      out.write("\n</body>\n</html>\n");
    } catch (Throwable t) {
      // SkipPageException ends the page without further handling. For any other Throwable,
      // buffered output is flushed if the response is already committed, or else discarded so the
      // error page starts clean. The error is then handed to the page context, or wrapped in a
      // ServletException if no context was made.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including when the page context was never created and is still null.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
