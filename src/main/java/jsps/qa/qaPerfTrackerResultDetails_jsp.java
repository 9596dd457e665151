/*
 * Renders the HTML page that shows one agent's performance-tracking call details, built top to
 * bottom into a single buffered writer. Per request, `_jspService` filters the HTTP method, sets
 * up the page context, and loads the shared context, decoder and user objects from the session.
 * From these it prints the header and menu, a summary table and three filter rows, and tabbed task
 * forms (move to group, send CBT, send meeting). It then prints the filtered calls table, an
 * optional agent history table and the footer. Every widget sits inside one form posted to the web
 * app's "/tpf" path, and any exception is handed to "/sys_errore_jsp.jsp".
 */
package jsps.qa;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.caricamento.QA.perftracker.createPtkCallView;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.FloatDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.MultiOutcomeDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.QA.QAPTKScoreDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.YesNoDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.qa.FlunkedDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.qa.QaFormDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.queueNameDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.reformatDateDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.tasks.CallSelectorDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.timestampUnixDecor;
import it.garlevan.tpf.Esc;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.Tag;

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
 * Servlet for the page: the container calls `_jspService` once per request. The static block fills
 * the dependency map and import sets that the three getters hand back unchanged.
 */
@SuppressWarnings("all")
public final class qaPerfTrackerResultDetails_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * One default `JspFactory` shared by all instances; it hands out and takes back the page
   * context, and it supplies the application context for the expression factory.
   */
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Maps each included resource path to a long stamp, in insertion order; it is read back through
   * `getDependants`.
   */
  private static Map<String,Long> _jspx_dependants;

  /**
   * Package names filled once in the static block and returned by `getPackageImports`.
   */
  private static final Set<String> _jspx_imports_packages;

  /**
   * Fully qualified class names filled once in the static block and returned by `getClassImports`.
   */
  private static final Set<String> _jspx_imports_classes;

  /**
   * Both fields are volatile because the getters below use double-checked locking. Without
   * volatile, a thread could see a non-null reference to an object that is not fully built.
   */
  private volatile ExpressionFactory _el_expressionfactory;
  private volatile InstanceManager _jsp_instancemanager;

  static {
    // The capacity of 5 matches the five entries added next. `LinkedHashMap` keeps them in the
    // order they are put.
    _jspx_dependants = new LinkedHashMap<String,Long>(5);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/qa/qaSendTasksForCall.jsp", Long.valueOf(1793008873441L));
    _jspx_dependants.put("/WEB-INF/jspf/fullPagePopup.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
    // Both capacities are above the number of entries added, so neither set resizes while being
    // filled; `LinkedHashSet` keeps insertion order.
    _jspx_imports_packages = new LinkedHashSet<String>(22);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.smartTableDecorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.smartTableDecorators.QA");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.smartTableDecorators.tasks");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("it.garlevan.tpf.common.debug");
    _jspx_imports_classes = new LinkedHashSet<String>(26);
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.Tag");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.YesNoDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.qa.FlunkedDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.qa.QaFormDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.configurazione.AgentHistory");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.caricamento.QA.grader.GraderHtmlHelper");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.caricamento.QA.perftracker.PTKCallResultsContainer");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.caricamento.QA.perftracker.PTKAgentsResultsContainer");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.caricamento.QA.perftracker.createPtkCallView.FilterTypes");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.AssetManager");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.autenticazione.start");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.IconLib");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmFlipMenu");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmHtmlGenerator");
    _jspx_imports_classes.add("org.slf4j.Logger");
    _jspx_imports_classes.add("org.slf4j.LoggerFactory");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.KnownUrls");
  }

  public qaPerfTrackerResultDetails_jsp() {
    super();
  }

  /**
   * Returns the shared static map itself, so callers see the same instance on every call.
   */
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
   * Lazy creation with double-checked locking. The outer null test avoids taking the lock on every
   * call, and the inner test stops two threads that both passed the outer test from each building
   * a factory. It needs the servlet config, so it only works after the servlet has been
   * initialised.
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
   * Same double-checked pattern as the expression factory getter, building the `InstanceManager`
   * from the servlet config on first use.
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
   * No per-instance setup or teardown is needed, since all state is either static or built per
   * request.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Handles each request in three stages: HTTP method filtering, page context setup, then
   * straight-line rendering. Any `Throwable` from rendering is handled in the catch block, and the
   * page context is released in finally.
   */
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
        throws IOException, ServletException {

    // The method filter is skipped for error dispatches, so the page can still render as an error
    // target whatever the original method was. OPTIONS gets only an Allow header. Any method other
    // than GET, POST or HEAD gets a 405; for example, PUT is answered with 405 and the same Allow
    // list.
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

    // These are declared outside the try so the catch and finally blocks can reach them.
    // `_jspx_out` and `_jspx_page_context` stay null if `getPageContext` fails, and the catch
    // block checks for that.
    final PageContext pageContext;
    HttpSession session = null;
    final ServletContext application;
    final javax.servlet.ServletConfig config;
    JspWriter out = null;
    final Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // The content type and charset are set before any output, so the writer encodes everything
      // in UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments, in order: error page "/sys_errore_jsp.jsp", session required (true, so one is
      // created if absent), an 8192-byte buffer, and autoflush on. Once more than 8192 bytes are
      // written, the buffer flushes and the response becomes committed, which decides what the
      // catch block can still do.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
      
  // gestione avvio
  FA.startTransactionIfNoUser( request, response, "qm_start", "" );
  // `W100` and `W50` are inline width styles passed to the widget builders: full width for combos
  // and long text boxes, 50px for the short numeric boxes. `useTask` is true here, so Tab 1 (move
  // to group) is rendered and marked active; the `!useTask` branches below would make Tab 2 the
  // active one instead.
  String W100 = "width:100%;";
  String W50 = "width:50px;";
  boolean useTask = true;
  
      out.write('\n');

    // The asset bundle markup is computed early and printed inside the head.
    String basicBundle = AssetManager.basicBundle(session,application,request);

      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
    /** CACHE - METODO PER ELIMINARE DEFINITIVAMENTE LA CACHE DIFFICILE DA CANCELLARE */
  response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT"); /** Data remota */
  response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
  response.setHeader("Pragma", "no-cache");
  /** init */
  long startTime = System.currentTimeMillis ();
  // Prepares the session objects from the Accept-Language header. The three attributes read next
  // are cast without null checks and dereferenced throughout the page, so they must be present
  // once this call returns.
  start.initOggettiContesto( session, application, request.getHeader("Accept-Language") );
  LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO" );
  LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER" );
  LUser user = (LUser) session.getAttribute("TPF_USER" );

  /** errori */
  String errore = "";
  // The pending error message is shown once: it is read, then the attribute is removed so a reload
  // does not repeat it. Without one, `errore` stays "" and is still passed to `doOnLoad`.
  LErrors errObj = (LErrors) session.getAttribute("TPF_ERRORI" );
  if (errObj != null) {
      errore = errObj.getError();
      errObj = null;
      session.removeAttribute("TPF_ERRORI");
  }

  // This instance builds every form widget on the page: the hidden field, checkboxes, combos, text
  // boxes, button and date picker call.
  HtmlGeneratorEx QmHtmlGenerator = new HtmlGeneratorEx( contesto,decoder );

  /** Prepara oggetto che contiene le preferenze layout */
  LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute( "LAYOUT_PREFS" );
  if( layoutPrefs == null ) {
    layoutPrefs = new LayoutPrefsContainer( application,request );
    session.setAttribute( "LAYOUT_PREFS", layoutPrefs );
  }
  
  /** web app */
  String webApp = Web.getWebApp( request );
  

  final String theme = NoCache.getCurrentTheme(request,contesto);
    
      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(basicBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true unless the system property `envMode` is set to something other than
      // "production". An unset property defaults to "production", so it prints true;
      // `-DenvMode=dev` prints false.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session,application,request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
// Logged-on users get the plain title. Otherwise the same text is passed through
// `layoutPrefs.securedString` with "-". The same split recurs for the logo class, footer logo,
// footer link and version text.
if( user.userLoggedOn() ) {
      out.write("\n    <title>");
      out.print("Garlevan QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
  } else {
      out.write("\n    <title>");
      out.print(layoutPrefs.securedString("Garlevan QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
  }
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request,contesto));
      // On load, `doOnLoad` gets the integer `WEB_DisableBackHistory` and the one-shot error text,
      // escaped as a JS argument. `addLocationAndThemeClasses` then adds two classes to the body:
      // "page_" plus the last URL path segment cut at its first dot, and the theme class from
      // `window.Colors`. For example, ".../qm_start2.do" gives "page_qm_start2".
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      out.print(contesto.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.print(Esc.asJSFnParameter(errore));
      out.write(");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

  String mainClass = "";
  
  // Picks the body class by substring tests on the file system path of the servlet path. The first
  // test that matches wins. A path ending in "/qa/qaPerfTrackerResultDetails.jsp" contains none of
  // the tested strings, so it falls to "qm-plain", with " qm-admin" added only if the path
  // contains "qm_adm".
  String realPath = application.getRealPath(request.getServletPath());
  if ( realPath.contains("synchronizer.jsp") ) {
    mainClass = "qm-synchro";
  }
  else if ( realPath.contains("reports.jsp") ) {
    mainClass = "qm-reports";
  }
  else if ( realPath.contains("homepage") ) {
    mainClass = "qm-homepage";
  }
  else if ( realPath.contains("qa.jsp") ) {
    mainClass = "qm-qa";
  }
  else if ( realPath.contains("qap.jsp") ) {
    mainClass = "qm-qap";
  }
  else if ( realPath.contains("memo.jsp") ) {
    mainClass = "qm-memo";
  }
  else if ( realPath.contains("transcription.jsp") ) {
    mainClass = "qm-transcription";
  }
  else {
    mainClass = "qm-plain";
    if ( realPath.contains("qm_adm") ) {
      mainClass += " qm-admin";
    }
  }

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(mainClass);
      // A single POST form to webApp + "/tpf" wraps the header, body and footer; it closes just
      // before the body tag ends, so every widget below submits together. The two hidden fields
      // start empty.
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
// Whether or not the user is logged on, the logo returns to "./qm_start2.do". Only the class
// attribute differs.
if( user.userLoggedOn() ) {
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
  } else {
      out.write("\n      <div class=\"");
      out.print(layoutPrefs.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
  }
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(layoutPrefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
if( user.userLoggedOn() ) {
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // The user's real name and class description go through `Str.safeHtml` before output,
      // because both are user data printed into markup.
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
 // Task links show only for logged-on users holding the TASKS key. The RSS link appears only when
 // RSS_TASKS is non-empty, and it opens in a separate window through its target.
 if( user.userLoggedOn() ) {
      
          if ( user.hasKey("TASKS" ) ) {
            if ( contesto.getI("TASKS_toBeDone")>0 ) {
      
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"");
      out.print("");
      out.write("\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 }
            else {
              
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"");
      out.print("");
      out.write("\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
} 

            String rss = contesto.getS("RSS_TASKS");
     
            if ( rss.length() >0 ) { 
      
                   out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(rss);
      out.write("\" title=\"");
      out.print(decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
            } 
          }
      
      // Each header link carries a `data-verb` naming its action and an empty `data-param`. The
      // localized titles come from the decoder.
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print("");
      out.write("\" title=\"");
      out.print(decoder.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"");
      out.print("");
      out.write("\" title=\"");
      out.print(decoder.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"");
      out.print("");
      out.write("\" title=\"");
      out.print(decoder.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"");
      out.print("");
      out.write("\" title=\"");
      out.print(decoder.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
      } 
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");

  // The flip menu is built from the context, user and decoder, then drawn with the context.
  out.println(QmFlipMenu.generateQmFlipMenu(contesto,user,decoder).drawHtml(contesto));
  
      // On leaving the hamburger, the script waits 300 ms and then hides the menu unless the last
      // cursor position lies inside the menu box. The box top is extended 16 px upward to cover
      // the gap under the button. For example, a menu at top 60 with height 200 stays open for a
      // `clientY` from 44 to 260.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      // When the page is ready, the filter rows are synced once and then on every change. If an
      // element with id `QA_PERFTRACK_filterRuleId` exists, changing it starts the transaction
      // `qm_qa_perftrack_agent_detail_bytarget` for the current agent code, which is escaped as a
      // JS argument.
      out.write("\n\n<script defer>\n\n    $(document).ready(function() {\n\n        syncStateControls();\n        addChangeEventsToStateControls();\n\n        var element = document.getElementById(\"QA_PERFTRACK_filterRuleId\");\n        if (element) {\n            element.onchange = refreshTable;\n        }\n\n    });\n\nfunction refreshTable() {\n\n    startTransaction('qm_qa_perftrack_agent_detail_bytarget', ");
      out.print(Esc.asJSFnParameter(contesto.getS("QA_PERFTRACK_AgentCode")));
      // `openQAPopUpForGrading` builds the interaction id as "OK-" + callTst + "-" + astclid;
      // callTst 1700 and astclid "1700.5" give "OK-1700-1700.5". `syncStateControls` only handles
      // rows 1 to 3, so a fourth filter row would also need a `syncStateControl(4)` call.
      out.write(" );\n}\n\nfunction _openPopUp(stUrl) {\n    eval(\"page\" + unique + \" = window.open( stUrl, 'QA', '');\");\n}\n\nfunction openQAPopUpForGrading(astclid, agent, callTst, queue, caller, formId) {\n    unique = new Date().getTime();\n    var parameters = \"QAENV_interactionId=OK-\" + callTst + \"-\" + astclid \n        + \"&QAENV_uniqueId=\" + astclid \n        + \"&QAENV_callTst=\" + callTst \n        + \"&QAENV_agent=\" + agent\n        + \"&QAENV_queue=\" + queue\n        + \"&QAENV_caller=\" + caller\n        + \"&QAENV_formId=\" + formId;\n\n    stUrl = \"./qm_qa_load.do?\"+parameters;\n    openFullPagePopUp( stUrl );\n    //_openPopUp(stUrl);\n}\n\nfunction openAgentTimeline(agent) {\n    var parameters = \"agent=\"+agent;\n\n    stUrl = \"qm_at_load.do?\"+parameters;\n    _openPopUp(stUrl);\n}\n\nfunction addChangeEventsToStateControls() {\n    $( \".dynViewCtrls .Input\" ).change( function() {\n        syncStateControls();\n    } );\n}\n\nfunction syncStateControls() {\n    syncStateControl(1);\n    syncStateControl(2);\n    syncStateControl(3);\n}\n\nfunction syncStateControl( n ) {\n");
      // For row n: an empty selector value, or one starting "IS_", hides both value controls. A
      // value starting "TXT_" shows the outcome combo, and any other value shows the text box. A
      // checked checkbox disables the selector and both value controls. For example, "TXT_x"
      // unchecked shows the enabled combo.
      out.write("\n    var obCheckBox = $( \"#checkbox_QA_PERFTRACK_chk_\" + n );\n    var obSelector = $( \"#QA_PERFTRACK_sel_\" + n );\n    var obValCbo   = $( \"#select2-QA_PERFTRACK_valcbo_\"+ n +\"-container\" ).parent().parent().parent();\n    var obValTxt   = $( \"#QA_PERFTRACK_val_\" + n ).parent();\n\n    var checked  = obCheckBox.is(':checked');\n    var cboVal = obSelector.val();\n\n    var showText = !(cboVal.indexOf( \"TXT_\" ) == 0 );\n    var showValue = !( (cboVal.indexOf( \"IS_\" ) == 0 ) || (cboVal.length == 0) );\n\n    if ( showValue ) {\n        if ( showText ) {\n            obValCbo.hide();\n            obValTxt.show();\n        } else {\n            obValTxt.hide();\n            obValCbo.show();\n        }\n    } else {\n        obValTxt.hide();\n        obValCbo.hide();\n    }\n\n    if ( checked ) {\n        // disable row\n        obSelector.attr(\"disabled\", \"disabled\");\n        obValCbo.attr(\"disabled\", \"disabled\");\n        obValTxt.attr(\"disabled\", \"disabled\");\n    } else {\n        // enable row\n        obSelector.removeAttr(\"disabled\");\n");
      out.write("        obValCbo.removeAttr(\"disabled\");\n        obValTxt.removeAttr(\"disabled\");\n    }\n}\n\n</script>\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h2>");
      out.print(decoder.k("qa_perftrack_page"));
      out.write(':');
      out.write(' ');
      // The agent code comes from the context and is escaped with `Str.safeHtml` before it goes
      // into the heading.
      out.print(decoder.k("qa_perftrack_agentdetails") + " " + Str.safeHtml( contesto.getS("QA_PERFTRACK_AgentCode") ) );
      out.write("</h2>\n    \n    <div class=\"qa_perftrack L-gap-24\">\n        ");

            // The summary table shows QA_PERFTRACK_reportHeader as two 150-wide columns. Column 0
            // is printed as the markup it holds through `DangerouslySetHTMLDecor`, and column 1
            // goes through `SafeHtmlDecor`.
            LTable ob = contesto.getLt("QA_PERFTRACK_reportHeader");

            SmartTable table = new SmartTable("x", ob);
            table.setDecoder(decoder);
            table.addColumn("", 0,"150",new DangerouslySetHTMLDecor());
            table.addColumn("", 1,"150",new SafeHtmlDecor());
          
      out.write("\n\n        ");

            // Options shared by the three filter selectors: a first row with "" in column 0 and
            // "-" in column 1, followed by the rows from `FilterTypes.permutations`. An empty
            // selector value is the case in which `syncStateControl` hides both value controls.
            LTable lc = new LTable();
            lc.putS(0, 0, "");
            lc.putS(0, 1, "-");
            lc.concat( createPtkCallView.FilterTypes.permutations(decoder) );

        
      out.write("\n\n        ");
      // Keeps the agent code in the form as a hidden field, so it is posted along with the filter
      // values.
      out.print(QmHtmlGenerator.hidden("QA_PERFTRACK_AgentCode"));
      out.write("\n        <div class=\"qa_perftrack-first-row L-align-flexstart\">\n          <!-- SUMMARY -->\n          ");
      out.println(table.render());
      out.write("\n            \n          <!-- FILTERS -->\n          <div class=\"qa-perftrack-outcomes dynViewCtrls\">\n            <div class=\"ST_TRH\">\n                ");
      out.print(decoder.k("qa_perftrack_tot_calls"));
      out.write(':');
      out.write(' ');
      out.write(' ');
      // Total calls is the row count of QA_PERFTRACK_AgentDetails, and visible calls is that of
      // QA_PERFTRACK_AgentDetails_view. For example, "40 - 12" means the filters left 12 of 40
      // calls.
      out.print(contesto.getLt("QA_PERFTRACK_AgentDetails").numRows());
      out.write(" -\n                ");
      out.print(decoder.k("qa_perftrack_visible_calls"));
      out.write(':');
      out.write(' ');
      out.print(contesto.getLt("QA_PERFTRACK_AgentDetails_view").numRows());
      out.write("\n            </div>\n            <div class=\"ST_TR0 dynViewCtrls-row\">\n                <div>\n                    ");
      // Each of the three filter rows has a checkbox, a selector fed from `lc`, a short text box
      // and an outcome combo. Their names end in the row number that `syncStateControl` uses to
      // find them, and the rows alternate ST_TR0 and ST_TR1.
      out.print(QmHtmlGenerator.checkBox("QA_PERFTRACK_chk_1", ""));
      out.write("\n                </div>\n\n                <div>\n                    ");
      out.print(QmHtmlGenerator.combo("QA_PERFTRACK_sel_1", true, W100, lc, 0, 1, ""));
      out.write("\n                </div>\n\n                <div>\n                    ");
      out.print(QmHtmlGenerator.textBox("QA_PERFTRACK_val_1",true,W50,10));
      out.write("\n                </div>\n\n                <div>\n                    ");
      // The outcome combos list the rows of DATI_call_status; the same table later feeds the
      // outcomes column of the calls table.
      out.print(QmHtmlGenerator.combo("QA_PERFTRACK_valcbo_1", true, W100, contesto.getLt("DATI_call_status"), 0, 1, ""));
      out.write("\n                </div>\n            </div>\n            <div class=\"ST_TR1 dynViewCtrls-row\">\n                <div>\n                    ");
      out.print(QmHtmlGenerator.checkBox("QA_PERFTRACK_chk_2", ""));
      out.write("\n                </div>\n\n                <div>\n                    ");
      out.print(QmHtmlGenerator.combo("QA_PERFTRACK_sel_2", true, W100, lc, 0, 1, ""));
      out.write("\n                </div>\n\n                <div>\n                    ");
      out.print(QmHtmlGenerator.textBox("QA_PERFTRACK_val_2",true,W50,10));
      out.write("\n                </div>\n\n                <div>\n                    ");
      out.print(QmHtmlGenerator.combo("QA_PERFTRACK_valcbo_2", true, W100, contesto.getLt("DATI_call_status"), 0, 1, ""));
      out.write("\n                </div>\n            </div>\n            <div class=\"ST_TR0 dynViewCtrls-row\">\n              <div>\n                ");
      out.print(QmHtmlGenerator.checkBox("QA_PERFTRACK_chk_3", ""));
      out.write("\n              </div>\n\n              <div>\n                ");
      out.print(QmHtmlGenerator.combo("QA_PERFTRACK_sel_3", true, W100, lc, 0, 1, ""));
      out.write("\n              </div>\n\n              <div>\n                ");
      out.print(QmHtmlGenerator.textBox("QA_PERFTRACK_val_3",true,W50,10));
      out.write("\n              </div>\n\n              <div>\n                ");
      out.print(QmHtmlGenerator.combo("QA_PERFTRACK_valcbo_3", true, W100, contesto.getLt("DATI_call_status"), 0, 1, ""));
      out.write("\n              </div>\n            </div>\n            <div class=\"ST_TR1\">\n              ");
      // The reload button uses the verb `qm_qa_perftrack_agent_detail`, with the agent code
      // escaped by `Tag.safeJSParmContent` as its parameter.
      out.print(QmHtmlGenerator.button(decoder.k("qa_perftrack_reload"),true,W100,"qm_qa_perftrack_agent_detail",Tag.safeJSParmContent( contesto.getS("QA_PERFTRACK_AgentCode") ),"Q-button-primary"));
      out.write("        \n            </div>\n          </div>\n        </div>\n            \n        <!-- TASKS -->\n        <div class=\"LCard L-padding-32  L-width-50 L-border-radius\">\n          ");
      out.write("\n\n\n\n\n\n\n\n\n\n");


  // `styleOk` is printed into the style attribute of the meeting OK button.
  String styleOk = "";
      out.write("\n\n<!-- Tab Navigation -->\n<ul id=\"tabs-menu\" class=\"garlevan-tabs\" role=\"tablist\">\n  ");
      
  // Tab headers and panels are numbered in two passes. `numTab` counts from 1 in each pass, and
  // `first` marks the first header as active. With `useTask` true, headers and panels get tab1,
  // tab2 and tab3. With it false, the CBT tab becomes tab1 and active, and the meeting tab becomes
  // tab2.
  int numTab = 1;
      out.write('\n');
      out.write(' ');
      out.write(' ');

    boolean first = true;
      out.write("\n  \n  ");

    if (useTask) {
  
      out.write("\n    <!-- Tab 1 -->\n    <li class=\"garlevan-tab-item active\" role=\"tab\" aria-selected=\"true\" data-tab-target=\"#tab");
      out.print(numTab);
      out.write("\">\n      <a href=\"#\">");
      out.print(decoder.k("qa_perftrack_movetogroup"));
      out.write("</a>\n    </li>\n    ");

      numTab++;
      out.write("\n    ");
      first = false;
      out.write('\n');
      out.write(' ');
      out.write(' ');
    }

      out.write("\n\n  <!-- Tab 2 -->\n  <li class=\"garlevan-tab-item ");
      // Tab 2 is active only when the move-to-group tab was skipped, which leaves `first` true.
      out.print(first ? "active" : "");
      out.write("\" role=\"tab\" aria-selected=\"");
      out.print(first ? "true" : "false");
      out.write("\" data-tab-target=\"#tab");
      out.print(numTab);
      out.write("\">\n    <a href=\"#\">");
      out.print(decoder.k("qa_perftrack_sendcbt"));
      out.write("</a>\n  </li>\n  ");

    numTab++;
      out.write('\n');
      out.write(' ');
      out.write(' ');
    first = false;
  
      out.write("\n\n  <!-- Tab 3 -->\n  <li class=\"garlevan-tab-item\" role=\"tab\" aria-selected=\"false\" data-tab-target=\"#tab");
      out.print(numTab);
      out.write("\">\n    <a href=\"#\">");
      out.print(decoder.k("qa_perftrack_sendmeeting"));
      out.write("</a>\n  </li>\n</ul>\n\n\n<!-- Tab Content -->\n<div class=\"garlevan-tab-content\">\n  ");

  // Both counters are reset, so panel ids repeat the header numbering and each `data-tab-target`
  // finds its panel.
  first = true;
  numTab = 1;
      out.write("\n\n  ");
 if ( useTask ) { 
      out.write("\n    <!-- Tab 1 Content -->\n    <div id=\"tab");
      out.print(numTab);
      out.write("\" class=\"garlevan-tab-panel active\" role=\"tabpanel\">\n      <div class=\"L-padding-24\">\n        <!-- Content for Tab 1 -->\n        <div class=\"L-column L-gap-24\">\n          <h3>");
      out.print(decoder.k("qa_perftrack_movetogroup"));
      out.write("</h3>\n          <div class=\"L-column L-gap-16\">\n            <!-- Form Fields -->\n            <div class=\"L-column L-gap-8\">\n              <label for=\"QA_TASK_newAgentGroup\">");
      out.print(decoder.k("qa_perftrack_new_group"));
      out.write("</label>\n              <div>");
      // The group choices come from DATI_agentgroups_selectable. The remember checkbox pairs with
      // a period in days, and the reason box has 1024 as its last argument, like the other long
      // text boxes.
      out.print(QmHtmlGenerator.combo( "QA_TASK_newAgentGroup",true,W100,contesto.getLt("DATI_agentgroups_selectable"),0,1,""));
      out.write("</div>\n            </div>\n\n            <div class=\"L-row L-gap-8\">\n              ");
      out.print(QmHtmlGenerator.checkBox("QA_TASK_Remember",""));
      out.write("\n              <label for=\"QA_TASK_RememberPeriod\">");
      out.print(decoder.k("qa_perftrack_remember"));
      out.write(" &nbsp;</label>\n              ");
      out.print(QmHtmlGenerator.textBox("QA_TASK_RememberPeriod",true,W50,10));
      out.write("&nbsp;\n              ");
      out.print(decoder.k("qa_perftrack_days"));
      out.write("\n            </div>\n\n            <div class=\"L-column L-gap-8\">\n              <label>");
      out.print(decoder.k("qa_perftrack_reason"));
      out.write("</label>\n              <div>");
      out.print(QmHtmlGenerator.textBox("QA_TASK_reason_MoveGroup",true,W100,1024));
      out.write("</div>\n            </div>\n          </div>\n          <div class=\"L-justify-flexend\">\n            <input class=\"Q-button-primary\" id=\"okButtonMove\" type=\"button\" onclick=\"onMoveToGroup()\" value=\"OK\" />\n          </div>\n        </div>\n      </div>\n    </div>\n    ");

    numTab++;
      out.write('\n');
      out.write(' ');
      out.write(' ');
 }

      out.write("\n\n  <!-- Tab 2 Content -->\n  <div id=\"tab");
      out.print(numTab);
      out.write("\" class=\"garlevan-tab-panel ");
      out.print(!useTask ? "active" : "");
      out.write("\" role=\"tabpanel\">\n    <div class=\"L-padding-24\">\n      <!-- Content for Tab 2 -->\n      <div class=\"L-column L-gap-24\">\n        <h3>");
      out.print(decoder.k("qa_perftrack_sendcbt"));
      out.write("</h3>\n        <div class=\"L-column L-gap-16\">\n          <!-- Form Fields -->\n          <div class=\"L-column L-gap-8\">\n            <label for=\"QA_TASK_CBTName_CBT\">");
      out.print(decoder.k("qa_perftrack_cbt_id"));
      out.write("</label>\n            <div>");
      // Unlike the other combos, `comboX` here is given columns 1 and 2 of DATI_CBTList_selectable
      // rather than 0 and 1.
      out.print(QmHtmlGenerator.comboX("QA_TASK_CBTName_CBT",true,W100,contesto.getLt("DATI_CBTList_selectable"),1,2,""));
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8\">\n            <label for=\"QA_TASK_CBTText_CBT\">");
      out.print(decoder.k("qa_perftrack_cbt"));
      out.write("</label>\n            <div>");
      out.print(QmHtmlGenerator.textBox("QA_TASK_CBTText_CBT",true,W100,1024));
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8\">\n            <label for=\"QA_TASK_CBTNote_CBT\">");
      out.print(decoder.k("qa_perftrack_cbt_comment"));
      out.write("</label>\n            <div>");
      out.print(QmHtmlGenerator.textBox("QA_TASK_CBTNote_CBT",true,W100,1024));
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8\">\n            <label>");
      out.print(decoder.k("qa_perftrack_reason"));
      out.write("</label>\n            <div>");
      out.print(QmHtmlGenerator.textBox("QA_TASK_reason_CBT",true,W100,1024));
      out.write("</div>\n          </div>\n\n          <div class=\"L-justify-flexend\">\n            <input class=\"Q-button-primary\" id=\"okButtonSendCBT\" type=\"button\" onclick=\"onSendCBT()\" value=\"OK\" />\n          </div>\n        </div>\n      </div>\n    </div>\n  </div>\n    ");

    numTab++;
  
      out.write("\n\n  <!-- Tab 3 Content -->\n  <div id=\"tab");
      out.print(numTab);
      out.write("\" class=\"garlevan-tab-panel\" role=\"tabpanel\">\n    <div class=\"L-padding-24\">\n      <!-- Content for Tab 3 -->\n      <div class=\"L-column L-gap-24\">\n        <h3>");
      out.print(decoder.k("qa_perftrack_sendmeeting"));
      out.write("</h3>\n        <div class=\"L-column L-gap-16\">\n          <!-- Form Fields -->\n          <div class=\"L-column L-gap-4\">\n            <label for=\"QA_TASK_CHCTitle_Meeting\">");
      out.print(decoder.k("tsk_traincoach_chc_title"));
      out.write("</label>\n            <div>");
      out.print(QmHtmlGenerator.textBox("QA_TASK_CHCTitle_Meeting",true,W100,1024));
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-4\">\n            <label for=\"QA_TASK_CHCMessage_Meeting\">");
      out.print(decoder.k("tsk_traincoach_chc_message"));
      out.write("</label>\n            <div>");
      out.print(QmHtmlGenerator.textBox("QA_TASK_CHCMessage_Meeting",true,W100,1024));
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-4\">\n            <label for=\"QA_TASK_CHCDate\">");
      out.print(decoder.k("tsk_traincoach_chc_date"));
      out.write("</label>\n            <div class=\"qm-form-datehourpicker\">");
      // The meeting date and time picker for QA_TASK_CHCDate is built by
      // `FA.generaJQueryComboDataOra` from the context, the widget builder and the decoder.
      out.print(FA.generaJQueryComboDataOra("QA_TASK_CHCDate",contesto,QmHtmlGenerator,true,decoder));
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-4\">\n            <label for=\"QA_TASK_CHCDuration_Meeting\">");
      out.print(decoder.k("tsk_traincoach_chc_duration"));
      out.write("</label>\n            <div>");
      out.print(QmHtmlGenerator.textBox("QA_TASK_CHCDuration_Meeting",true,W100,1024));
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-4\">\n            <label>");
      out.print(decoder.k("qa_perftrack_cbt_comment"));
      out.write("</label>\n            <div>");
      out.print(QmHtmlGenerator.textBox("QA_TASK_CBTNote_Meeting",true,W100,1024));
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-4\">\n            <label>");
      out.print(decoder.k("qa_perftrack_reason"));
      out.write("</label>\n            <div>");
      out.print(QmHtmlGenerator.textBox("QA_TASK_reason_Meeting",true,W100,1024));
      out.write("</div>\n          </div>\n\n          <div class=\"L-justify-flexend\">\n            <input class=\"Q-button-primary\" id=\"okButtonSendMeeting\" type=\"button\" style=\"");
      out.print(styleOk);
      // Four localized strings are exposed as global JS variables, so page scripts can use the
      // decoder's wording without another request.
      out.write("\" onclick=\"onSendMeeting()\" value=\"OK\" />\n          </div>\n        </div>\n      </div>\n    </div>\n  </div>\n</div>\n\n<script>\n  var qa_perftrack_sendcbtforcall = \"");
      out.print(decoder.k("qa_perftrack_sendcbtforcall"));
      out.write("\";\n  var qa_perftrack_sendmeetingforcall = \"");
      out.print(decoder.k("qa_perftrack_sendmeetingforcall"));
      out.write("\";\n  var qa_perftrack_sendcbt = \"");
      out.print(decoder.k("qa_perftrack_sendcbt"));
      out.write("\";\n  var qa_perftrack_sendmeeting = \"");
      out.print(decoder.k("qa_perftrack_sendmeeting"));
      out.write("\";\n</script>\n");
      out.write("\n        </div>\n\n        <!-- TABELLA 1 -->\n        ");

            // The `ob` and `table` variables are reused for the filtered calls. Each sortable
            // column gives a row index, a width, a decorator and a sort type code ("N", "Ds", "T",
            // "Nt" or "H"). The score in column 13 is decorated with index 12, and the outcomes in
            // column 20 are decoded against DATI_call_status.
            ob = contesto.getLt("QA_PERFTRACK_AgentDetails_view");

            table = new SmartTable("x",ob);
            table.setDecoder(decoder);
            table.addSortableColumn(decoder.k("qa_perftrack_tgt_score"),13,"50",new QAPTKScoreDecor(12),"N");
            table.addSortableColumn(decoder.k("qa_perftrack_date"),17,"100",new timestampUnixDecor(),"Ds");
            table.addSortableColumn(decoder.k("qa_perftrack_crs_queue"),18,"100",new queueNameDecor(contesto.getLt("DATI_code")),"T");
            table.addSortableColumn(decoder.k("qa_perftrack_caller"),19,"100",new SafeHtmlDecor(),"T");
            table.addSortableColumn(decoder.k("qa_perftrack_duration"),7,"50",new  secondDecor(),"Nt");
            table.addSortableColumn(decoder.k("qa_perftrack_tgt_sales"),4,"50",new YesNoDecor(),"H");
            table.addSortableColumn(decoder.k("qa_perftrack_tgt_qc"),5,"50",new YesNoDecor(),"H");
            table.addSortableColumn(decoder.k("qa_perftrack_tgt_cont"),6,"50",new YesNoDecor(),"H");
            table.addSortableColumn(decoder.k("qa_perftrack_tgt_avgscore"),9,"50",new FloatDecor(1),"Nt");          
            table.addSortableColumn(decoder.k("qa_perftrack_tgt_flunked"),10,"50",new FlunkedDecor(),"H");
            table.addSortableColumn(decoder.k("qatarget_outcomes"),20,"100",new MultiOutcomeDecor( 3, contesto.getLt("DATI_call_status")  ),"T");
            // `QaFormDecor` also receives row indexes 1, 2, 17, 18 and 19 and the
            // QA_PERFTRACK_form number. Any change to the row layout of the view table must update
            // these indexes as well as the column numbers above.
            table.addSortableColumn(decoder.k("qa_perftrack_tgt_form"),8,"50",new QaFormDecor(user,1,2,17,18,19,contesto.getI("QA_PERFTRACK_form")),"H");
            // The last column shows row index 1 through `CallSelectorDecor`, with
            // `decorateClearAll` supplying its header.
            table.addColumn(CallSelectorDecor.decorateClearAll(),1,"50",new CallSelectorDecor());
            
            table.withTableClass("qm-table Q-table qm-table-withborder");
        
      out.println(table.render());
      out.write("\n\n        <!-- TABELLA 2 -->\n        ");

            // The history table is printed, with its heading, only when QA_PERFTRACK_AgentHistory
            // has rows. An empty table prints nothing at all.
            LTable tb = contesto.getLt("QA_PERFTRACK_AgentHistory");

            if( tb.numRows() > 0  ) {
              out.println("<p/><h3>"+decoder.k("qa_perftrack_ag_history")+"</h3>");
              table = new SmartTable("x",tb);
              table.setDecoder(decoder);
              // Column 11 is shown as a date through `reformatDateDecor(1, "yyyy-MM-dd
              // HH:mm:ss")`. Column 13 has a blank header and is not sortable.
              table.addSortableColumn(decoder.k("qa_perftrack_date"),11,"100",new reformatDateDecor(1, "yyyy-MM-dd HH:mm:ss" ),"Ds");
              table.addColumn("&nbsp;",13,"200",new SafeHtmlDecor());
              table.addSortableColumn(decoder.k("qa_perftrack_analyst"),12,"100",new SafeHtmlDecor(),"T");
              table.addSortableColumn(decoder.k("qa_perftrack_reason"),9,"150",new SafeHtmlDecor(),"T");
              out.println( table.render() );
            }
        
      out.write("\n    </div>\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write('\n');

// The condition is constant, so the full-page popup container, with its empty iframe, is always
// written.
if (true) {

      out.write("\n<div id=\"full_page_pop_up\" width=\"90%\" garlevan-modal>\n  <iframe width=\"100%\" height=\"100%\" id=\"full_page_pop_up_iframe\" src=\"\"></iframe>\n</div>\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');

}

      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

  // Get current date and time
  String currentDateTime = "";
  // The footer time uses the decoder's `dateformat_completeshort` pattern. Any `Throwable`, such
  // as a pattern the formatter rejects, falls back to "LOCALE:" plus the decoder's locale, so the
  // footer still renders.
  try {
    currentDateTime = U.gtData(decoder.k("dateformat_completeshort"), new Date());
  }
  catch (Throwable t) {
    currentDateTime = "LOCALE:"+decoder.getLocale();
  }

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
if( user.userLoggedOn() ) {
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.garlevan.ch");
      out.write("')\" >\n          </div>  \n        ");
  } else {
      out.write("\n          <div class=\"");
      out.print(layoutPrefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(layoutPrefs.securedString("https://www.garlevan.ch", ""));
      out.write("')\" >\n          </div>\n        ");
  }
      // Writes a 1×1 spacer image with id `syskeepalive`, served from the web app's img folder.
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webApp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
      // The render time is the current time minus `startTime`; a start at 1000 ms and now at 1045
      // ms prints "45ms" inside an HTML comment.
      out.println("<!-- Page rendering took: "+(System.currentTimeMillis()-startTime)+"ms -->");
  

    //////////////////////////////////////////////////
    //////////////////////////////////////////////////
    /** BUCO PER PORCHERIA DELLA CANCELLAZIONE */
    //////////////////////////////////////////////////
    //////////////////////////////////////////////////
    if( contesto.defined("USER_SESSION_ABANDON")) {
        session.invalidate();
        out.println("<!-- Session abandon -->");
    }

      out.write("\n\n      ");
// The version text follows the same logged-on split as the title. It is followed by the formatted
// time or the locale fallback.
if( user.userLoggedOn() ) {
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print( currentDateTime );
      out.write("\n      ");
  } else {
      out.write("\n          ");
      out.print(layoutPrefs.securedString("26.10.3 -"));
      out.write(' ');
      out.print( currentDateTime );
      out.write("\n      ");
  }
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write("\n    \n    \n");
    } catch (Throwable t) {
      // `SkipPageException` ends the page without further action. For anything else with a
      // non-empty buffer, output already committed is flushed, while uncommitted output is cleared
      // so the error page starts from an empty buffer; an `IOException` during this step is
      // ignored. The error then goes to the configured error page, or is wrapped in a
      // `ServletException` if no page context was ever obtained.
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
      // Runs on every path, normal or exceptional, so the page context is always handed back to
      // the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
