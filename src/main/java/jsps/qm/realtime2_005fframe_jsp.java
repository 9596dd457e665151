/*
 * Renders the real-time monitoring page as one HTML document: a header with navigation links and a
 * menu, a side bar of filters and report toggles, empty frames for the report tables, two action
 * modals and a footer. Session objects (context, decoder, user, layout prefs) are set up and read
 * first, and every later branch of the markup depends on them. The initial table contents come
 * from a RealtimeDO that is dispatched once per view and rendered to HTML strings. Those strings
 * are embedded as a JSON object literal assigned to json_sources in an inline script. Output is
 * buffered, and any Throwable is forwarded to the error page registered with the page context.
 */
package jsps.qm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.RealtimeDO;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.JSON;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.debug.LTimer;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet form of the page: the container calls _jspService once per request, and the three
 * getters expose the static dependency and import tables built in the static block.
 */
public final class realtime2_005fframe_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * One factory shared by all instances; it hands out and later takes back the PageContext for
   * each request, and supplies the application context used for the EL factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Filled once in the static block with the six resources this page pulls in (page header, data
   * source, agent actions, call actions and two footers), each paired with a long stamp;
   * getDependants returns this same map.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package names returned by getPackageImports; the set is built once and shared by every
   * request.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Fully qualified class names returned by getClassImports, filled once in the static block.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_dependants = new LinkedHashMap<>(6);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", 1793008873421L);
    _jspx_dependants.put("/qm/realtime2_datasource.jsp", 1793008873441L);
    _jspx_dependants.put("/qm/qm_realtime2_agent_actions.jsp", 1793008873441L);
    _jspx_dependants.put("/qm/qm_realtime2_call_actions.jsp", 1793008873441L);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", 1793008873421L);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", 1793008873421L);
    _jspx_imports_packages = new LinkedHashSet<>(26);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.debug");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.caricamento");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.caricamento.DataObjects");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.asterisk.logs");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.liveData");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.smartTableDecorators.realtime");
    _jspx_imports_packages.add("java.text");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_classes = new LinkedHashSet<>(18);
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.NoCache");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.AssetManager");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.autenticazione.start");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.IconLib");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmFlipMenu");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmHtmlGenerator");
    _jspx_imports_classes.add("org.slf4j.Logger");
    _jspx_imports_classes.add("org.slf4j.LoggerFactory");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.KnownUrls");
    _jspx_imports_classes.add("java.util.Date");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.JSON");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.DO.SearchQuery");
  }

  /**
   * Both fields are filled lazily by the two getters below; volatile makes a reference written by
   * one thread fully visible to any thread that later reads it outside the lock.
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
   * Double-checked locking: the outer null test skips the lock once the factory exists, and the
   * inner test stops two threads that both saw null from each creating one.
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
   * Same double-checked pattern as the expression factory, here for the instance manager obtained
   * from the servlet config.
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
   * No per-instance setup is needed, since all shared state lives in static fields or is created
   * lazily.
   */
  public void _jspInit() {
  }

  /**
   * Nothing to release: the page holds no resources beyond the lazily created factory and manager
   * references.
   */
  public void _jspDestroy() {
  }

  /**
   * Handles every request for the page: filters the HTTP method, obtains the page context, writes
   * the whole document in order, and always releases the context.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for error dispatches, so a request forwarded here as an error
    // page still renders whatever its original method was.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body; no page context is
      // created for it.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, such as PUT or DELETE, gets a 405 with the same Allow list and never
      // reaches the rendering code.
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
      // Arguments: error page "/sys_errore_jsp.jsp", session required, an 8192-byte buffer and
      // auto-flush; because output is buffered, the headers set further down still take effect
      // while less than a buffer's worth has been written.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      // The page asks for a session when getting its context, so the session attributes read below
      // are looked up on a session that exists for this request.
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

// <editor-fold defaultstate="collapsed" desc="BASIC BUNDLE AND CSS JS HOT RELOAD">
    final String BUNDLE = AssetManager.basicBundle(session, application, request);
    // </editor-fold>
    out.write('\n');
    out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

// <editor-fold defaultstate="collapsed" desc="HTTP headers logic">
    // to prevent caching
    response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
    // These headers are written after some output, which works only because that output is still
    // in the uncommitted buffer.
    response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
    response.setHeader("Pragma", "no-cache");
    // </editor-fold>

  long svStart = System.currentTimeMillis();
  // Runs before the TPF_ session attributes are read, so the reads below see whatever it sets up
  // for this session and the request's Accept-Language header.
  start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));


// <editor-fold defaultstate="collapsed" desc="OBJECT INITIALIZATION">
    // get context from session
    final LContext cx = (LContext) session.getAttribute("TPF_CONTESTO");
    // Later lines call methods on cx, dec and us without null checks, so these attributes must
    // already be in the session at this point.
    final LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
    final LUser us = (LUser) session.getAttribute("TPF_USER");
    // The pending error is read once and its attribute removed, so a message appears on one render
    // only and a reload does not show it again.
    LErrors err = (LErrors) session.getAttribute("TPF_ERRORI");
    String mError = "";

    if (err != null) {
      // get the error
      mError = err.getError();
      err = null;
      // remove the errors from the session
      session.removeAttribute("TPF_ERRORI");
    }

    // Builds the form fields (hidden, combo, checkBox) of the side bar from the same context and
    // decoder.
    final HtmlGeneratorEx html = new HtmlGeneratorEx(cx, dec);

    // Layout preferences are cached per session: the first request creates and stores them, and
    // later requests reuse the same object.
    LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
    if (null == layoutPrefs) {
      layoutPrefs = new LayoutPrefsContainer(application, request);
      session.setAttribute("LAYOUT_PREFS", layoutPrefs);
    }

    // Web-app root prefix used for the form action and the keep-alive image path.
    String serverRoot = Web.getWebApp(request);


    // Called only for its effect on the context; the returned value is not kept.
    NoCache.getCurrentTheme(request, cx);
// </editor-fold>

    out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
    out.print( BUNDLE);
    out.write("\n\n  <script>\n      window.isProduction = ");
    // Prints the JavaScript literal true or false; an absent envMode property defaults to
    // "production" and so yields true.
    out.print( System.getProperty("envMode", "production").equals("production"));
    out.write("\n  </script>\n\n  ");
    out.print( AssetManager.hotReload(session, application, request));
    out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print( "UTF-8");
    out.write("\" />\n  ");
 // For a logged-on user the title is printed as is; otherwise it goes through
 // layoutPrefs.securedString with "-" as the second argument.
 if (us.userLoggedOn()) { 
    out.write("\n    <title>");
    out.print( "Example QueueMetrics version 26.10.3");
    out.write("</title>\n  ");
 } else {
    out.write("\n    <title>");
    out.print( layoutPrefs.securedString("Example QueueMetrics version 26.10.3", "-"));
    out.write("</title>\n  ");
 } 
    out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
    out.print( NoCache.favicon(request, cx));
    out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
    // doOnLoad gets an integer flag from the context and the pending error message; the message is
    // escaped with safeJSParmContent because it is placed inside a double-quoted JavaScript
    // string.
    out.print( cx.getI("WEB_DisableBackHistory"));
    out.write(',');
    out.write(' ');
    out.write('\"');
    out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(mError));
    out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
   
// <editor-fold defaultstate="collapsed" desc="Pick body class">
    String bodyClass = "";
    // The first matching substring wins, in the order written, so a path containing both
    // "reports.jsp" and "qa.jsp" gets "qm-reports"; a path matching none, such as one only
    // containing "qm_adm", falls to the else branch and yields "qm-plain qm-admin".
    String requestedJsp = application.getRealPath(request.getServletPath());
    if (requestedJsp.contains("synchronizer.jsp")) bodyClass = "qm-synchro";
    else if (requestedJsp.contains("reports.jsp")) bodyClass="qm-reports";
    else if (requestedJsp.contains("homepage")) bodyClass="qm-homepage";
    else if (requestedJsp.contains("qa.jsp")) bodyClass = "qm-qa";
    else if (requestedJsp.contains("qap.jsp")) bodyClass = "qm-qap";
    else if (requestedJsp.contains("memo.jsp")) bodyClass = "qm-memo";
    else if (requestedJsp.contains("transcription.jsp")) bodyClass = "qm-transcription";
    else {
      bodyClass = "qm-plain";
      if (requestedJsp.contains("qm_adm")) bodyClass += " qm-admin";
    }
    // </editor-fold>

    out.write("\n\n<body class=\"qm-scrollbar qm-include ");
    out.print( bodyClass);
    // The single form of the page posts to serverRoot + "/tpf"; it stays open until after the
    // footer, so every input written below belongs to it.
    out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
    out.print(serverRoot);
    out.print("/tpf");
    out.write("\" encoding=\"");
    out.print( "UTF-8");
    // TPF_VERBO and TPF_XPAR1 start empty here and are emptied again by onLoadApplicativo in the
    // inline script further down.
    out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
    out.print( "TPF_VERBO");
    out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
    out.print( "TPF_XPAR1");
    out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
    // Logged-on users get the plain "qm-logo" class; otherwise the class name is passed through
    // layoutPrefs.securedString with an empty fallback.
    if (us.userLoggedOn()) { 
    out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
    out.print( dec.k("hdr_qmlogo_returntohomelink"));
    out.write("\" >\n      </div>  \n    ");
 } else {
    out.write("\n      <div class=\"");
    out.print( layoutPrefs.securedString("qm-logo", ""));
    out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
    out.print( dec.k("hdr_qmlogo_returntohomelink"));
    out.write("\" >\n      </div>\n    ");
 } 
    out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
    out.print( dec.k("hdr_qmlogo_returntohomelink"));
    out.write("\">\n      <img src=\"");
    out.print( layoutPrefs.getLogo());
    out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
    // Name and user class are escaped with Str.safeHtml because they are written straight into the
    // HTML.
    if (us.userLoggedOn()) { 
    out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
    out.print( Str.safeHtml(us.getRealName()));
    out.write(' ');
    out.write('|');
    out.write(' ');
    out.print( Str.safeHtml(us.getDesClasse()));
    out.write("\n          </div>\n      ");
 } 
    out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
    out.print( dec.k("hdr_links"));
    out.write("\">\n\n\n        ");

          // Only logged-on users get any header link; the task and RSS links additionally need the
          // TASKS key.
          if (us.userLoggedOn()) {
            if (us.hasKey("TASKS")) {
              // Both branches write the same task anchor apart from leading whitespace, so the
              // TASKS_toBeDone count does not change what the user sees.
              if (cx.getI("TASKS_toBeDone") > 0) {
              out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
              out.print( dec.k("hdr_tasks"));
              out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else {
 out.write(
              " <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
              out.print( dec.k("hdr_tasks"));
              out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 }
              String rss = cx.getS("RSS_TASKS"); 
              // The RSS link appears only when RSS_TASKS is a non-empty string, and it opens in a
              // separate browser window named _new.
              if(rss.length() > 0){ 
                out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
                out.print( rss);
                out.write("\" title=\"");
                out.print( dec.k("hdr_tasks_rss"));
                out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
              }
            }
// Reset, user info, licence, home and logoff links are written for every logged-on user, whether
// or not the TASKS key is held.
out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
            out.print( dec.k("hdr_resetquery"));
            out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
            out.print( dec.k("hdr_user"));
            out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
            out.print( dec.k("fp_licenceinfo"));
            out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
            out.print( dec.k("hdr_qmlogo_returntohomelink"));
            out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
            out.print( dec.k("hdr_logoff"));
            out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");

          }
        
    out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
    // The flip menu is built from the context, user and decoder on every render and its HTML is
    // printed into the xMenu1 container.
    out.println( QmFlipMenu.generateQmFlipMenu(cx, us, dec).drawHtml(cx));
    out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
    out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
    out.write('\n');

        // Each LTable below is a two-column lookup: column 0 holds the submitted value and column
        // 1 the translated label shown to the user.
        LTable hideTab = new LTable();
        hideTab.putS(0,0,"0");
        hideTab.putS(0,1,dec.k("rt_comboval_hide"));
        hideTab.putS(1,0,"1");
        hideTab.putS(1,1,dec.k("rt_comboval_show"));

        LTable showTab = new LTable();
        showTab.putS(0,0,"1");
        showTab.putS(0,1,dec.k("rt_comboval_hide"));
        showTab.putS(1,0,"0");
        showTab.putS(1,1,dec.k("rt_comboval_show"));


        // Used for the sub-queue selector at 499: value "1" is labelled "all" and value "0"
        // "active".
        LTable agentTab = new LTable();
        agentTab.putS(0,0,"1");
        agentTab.putS(0,1,dec.k("rt_comboval_all"));
        agentTab.putS(1,0,"0");
        agentTab.putS(1,1,dec.k("rt_comboval_active"));

        // Used for the member-agent selector at 504, with the opposite ordering: "0" is labelled
        // "all" and "1" "members".
        LTable qTab = new LTable();
        qTab.putS(0,0,"0");
        qTab.putS(0,1,dec.k("rt_comboval_all"));
        qTab.putS(1,0,"1");
        qTab.putS(1,1,dec.k("rt_comboval_members"));

        LTable updtTime = new LTable();
        int i;

        // Appends 55 rows for 5 through 59 seconds, each labelled like "5s"; numRows gives the
        // next free row index so rows are appended in order.
        for (i=5; i<60; i++) {
          int rr = updtTime.numRows();
          updtTime.putS(rr, 0, ""+i);
          updtTime.putS(rr, 1, i + "s");
        }
        // Then adds 9 rows from 60 to 300 in 30-second steps: 60 gives "1m", 90 gives (90/60)=1
        // plus "m 30s", i.e. "1m 30s", and 300 gives "5m", for 64 rows in all.
        for (i=60; i<=300; i+=30) {
          int rr = updtTime.numRows();
          updtTime.putS(rr, 0, ""+i);
          if (i%60 == 0)   updtTime.putS(rr, 1, (i/60) + "m");
          else             updtTime.putS(rr, 1, (i/60) + "m 30s");

        }
        // The supervision filter always offers "0" (no); the "999" row with the user's escaped
        // real name is added only when the user holds the SUPERVISOR key.
        LTable whichSup = new LTable();
        whichSup.putS(0,0,"0");
        whichSup.putS(0,1,dec.k("td_yesno_no"));
        if (us.hasKey("SUPERVISOR")) {
          whichSup.putS(1,0,"999");
          whichSup.putS(1,1,Str.safeHtml(us.getRealName()));
        }


    out.write("\n<script>\n//variables\nvar page_realtime2_frame = true;\nvar oCgetSSOUND_URL_yellow = \"");
    // The two sound URLs are copied from the context into JavaScript string variables; the same
    // values are printed again inside the commented-out script further down.
    out.print( cx.getS("SOUND_URL_yellow"));
    out.write("\";\nvar oCgetSSOUND_URL_red  = \"");
    out.print( cx.getS("SOUND_URL_red"));
    out.write("\";\n\n// Below are the javascript funtions requiring decoder and/or context labels access\nvar json_sources = ");
    out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
    // RealtimeDO is initialized with the context, decoder, user, application properties and
    // web-app root before any dispatch; every dispatch below depends on this call.
    LProperties prop = FA.props(application);      
    BasicDO e = new RealtimeDO();                  
    e.initJsp(cx,dec,us,prop, serverRoot); 
    LTimer t = new LTimer();               
    Date dNow = new Date(); String startPage = dNow.toString();
    String repH = "";
    String riep = "";
    String chmD = "";
    String agtL = "";
    String aByQ = "";
    String aByT = "";
    String aOut = "";

    // The report header is rendered without export buttons; each of the six other views gets
    // buttons appended to its HTML only when CODA_rt_hideExportButtons is not defined in the
    // context.
    repH = e.dispatch("RTReportHeader", "").render();
    riep = e.dispatch("RTRiassunto", "").render();
    if (!cx.defined("CODA_rt_hideExportButtons"))
    riep += e.exportButtons(dec, "RealTimeDO", "RTRiassunto");
    // Each view is dispatched by name with an empty parameter and rendered at once to an HTML
    // string; the strings are only written out after all seven have been built.
    chmD = e.dispatch("RTCallsBeingProc", "").render();
    if (!cx.defined("CODA_rt_hideExportButtons"))
    chmD += e.exportButtons(dec, "RealTimeDO", "RTCallsBeingProc");
    agtL = e.dispatch("RTAgentsLoggedIn", "").render();
    if (!cx.defined("CODA_rt_hideExportButtons"))
    agtL += e.exportButtons(dec, "RealTimeDO", "RTAgentsLoggedIn");
    aByQ = e.dispatch("RtAggrByQueueView", "").render();
    if (!cx.defined("CODA_rt_hideExportButtons"))
    aByQ += e.exportButtons(dec, "RealTimeDO", "RtAggrByQueueView");
    aByT = e.dispatch("RtAggrByTagView", "").render();
    if (!cx.defined("CODA_rt_hideExportButtons"))
    aByT += e.exportButtons(dec, "RealTimeDO", "RtAggrByTagView");
    aOut = e.dispatch("AgentAndOutcomeView", "").render();
    if (!cx.defined("CODA_rt_hideExportButtons"))
    aOut += e.exportButtons(dec, "RealTimeDO", "AgentAndOutcomeView");
    
    // Each HTML string goes through JSON.serialize so quotes and line breaks become a valid string
    // literal inside the object assigned to json_sources; the keys share their suffixes with the
    // frame_ div ids written later.
    out.write("\n\n{\n    \"tab_reportheader\": ");
    out.print(JSON.serialize( repH));
    out.write(",\n    \"tab_riepilogo\": ");
    out.print(JSON.serialize( riep));
    out.write(",\n    \"tab_chiamate\":  ");
    out.print(JSON.serialize( chmD));
    out.write(",\n    \"tab_agenti\":    ");
    out.print(JSON.serialize( agtL));
    out.write(",\n    \"tab_aggbyqueue\":");
    out.print(JSON.serialize( aByQ));
    out.write(",\n    \"tab_aggbytag\":  ");
    out.print(JSON.serialize( aByT));
    out.write(",\n    \"tab_agentoutcomeview\": ");
    out.print(JSON.serialize( aOut));
    out.write(",\n\n    \"errormsg\": ");
    // errormsg and dataOra are read from the context after every dispatch above has run.
    out.print(JSON.serialize(cx.getS("JSON_error")));
    out.write(",\n    \"dataOra\": ");
    out.print(JSON.serialize(cx.getS("REALTIME_dataOra")));
    out.write("\n}\n\n\n\n");

    // Dropping these references ends their use for the rest of the request; nothing below refers
    // to prop or e.
    prop = null;  // close
    e = null;     // close

    // Empties the two hidden form fields written in the header form, using the same field names.
    out.write(" ;\n\nfunction onLoadApplicativo() {\n    // transazione standard\n    document.forms[0].");
    out.print( "TPF_VERBO");
    out.write(".value = \"\";\n    document.forms[0].");
    out.print( "TPF_XPAR1");
    out.write(".value = \"\";\n}\n\n/*\nfunction updateAlarms() {\n  triggerAudioAlarms(\"");
    out.print( cx.getS("SOUND_URL_yellow"));
    out.write("\",\n                     \"");
    out.print( cx.getS("SOUND_URL_red"));
    out.write("\",\n                    $( \"#REALTIME_SHOWBTN_sound\" ).val() );\n}\n*/\n\n\n</script>\n\n<div class=\"L-row L-gap-16 L-align-flexstart qm-rt-grid\">\n  <!-- first column -->\n  <div class=\"rt_menubar_container qm-rt-showbar\">\n    <!-- menu bar  START -->\n    <div id=\"rt_menubar\" class=\"rt_menubar L-column L-gap-24\">\n      <div class=\"rt-top-menu L-row L-justify-spacebetween\" >\n        <div class=\"L-row L-gap-16 rt-buttons\">\n          ");

          // Reload button
            if (us.hasKey("REALTIME")) {
        
    out.write("\n            <INPUT TYPE='button' ID='btnreload' CLASS='Q-button-secondary rt_reloadpage' VALUE=\"");
    out.print( dec.k("rt_reload_now"));
    out.write("\">\n          ");
}
    
    out.write("\n\n          ");
 // Add member button
            if (us.hasKey("RT_ADDMEMBER")) { 
    out.write("\n            <input type=\"button\" id=\"btnaddmemeber\" class=\"Q-button-secondary rt_addmember\" value=\"");
    out.print( dec.k("rt_addmember"));
    out.write("\">\n          ");

            }
    
    out.write("\n        </div>\n\n        <div class=\"rt_closeicon\">\n          <span garlevan-icon=\"chevron-left\" style=\"padding: 0;\"> </span>\n        </div>\n\n        <div class=\"rt_openicon\" >\n          <span garlevan-icon=\"filter\" style=\"padding: 0;\"> </span>\n        </div>\n      </div>\n    \n      <div class=\"rt_menubar_item qm-rt-filters\">\n        <div id=\"frame_rtreport_header_ext\">\n          <div id=\"frame_rtreport_header\" style=\"width: 240px;\"></div>\n        </div>\n      </div>\n\n      <div class=\"rt_menubar_item qm-rt-selectors\">\n        <div class=\"L-column L-gap-24\">\n          <div class=\"L-row L-gap-24\">\n            <!---- Update / Alarms ---->\n            <div class=\"L-row L-gap-8\">\n              <span garlevan-icon=\"history\" class=\"L-tertiary-text\"></span>\n              <div class=\"L-tertiary-text\">");
    out.print( dec.k("rt_short_update"));
    out.write("</div>\n              <div><span id=\"frame_ora\" ></span></div>\n            </div>\n\n            <div class=\"L-row L-gap-8\">\n              ");
    out.print( dec.k("rt_alarms"));
    out.write("\n              <div>\n                ");
    // The hidden field REALTIME_SHOWBTN_sound sits next to the #sound element inside the alarms
    // block.
    out.print( html.hidden("REALTIME_SHOWBTN_sound"));
    out.write("\n                <div id=\"sound\" class=\"L-pointer\"></div>\n              </div>\n            </div>\n          </div>\n\n          <div class=\"L-column L-gap-24\">\n            <!---- Select Queue / Reload Time ---->\n            <div class=\"L-row L-gap-16\">\n              <div class=\"L-column L-gap-8 L-flex-2\">\n                <label for=\"CODA_input\">");
    out.print( dec.k("fp_queue"));
    out.write("</label>\n                <div class=\"L-flex-1\">");
    // The queue list comes from the DATI_code table in the context, passed with column arguments 2
    // and 0 where the local tables use 0 and 1.
    out.print( html.combo("CODA_input", true, "", cx.getLt("DATI_code"), 2, 0, ""));
    out.write("</div>\n              </div>\n              \n              <div class=\"L-column L-gap-8 L-flex-1\">\n                <label for=\"REALTIME_reload_time\">");
    out.print( dec.k("rt_short_reload"));
    out.write("</label>\n                <div class=\"L-flex-1\">");
    // The reload-time selector uses the 64-row updtTime table, with "20" as its default value.
    out.print( html.combo("REALTIME_reload_time", true, "", updtTime, 0, 1, "20"));
    out.write("</div>\n              </div>\n            </div>\n            <!---- Filter Queues / Filter Agents ---->\n            <div class=\"L-row L-gap-16\">\n              <div class=\"L-column L-gap-8 L-flex-1\">\n                <label for=\"REALTIME_toggle_showAllSubqueues\">");
    out.print( dec.k("rt_short_table_queues"));
    out.write("</label>\n                <div class=\"L-flex-1\">");
    // The second argument is true only when the matching SHOWBTN context value equals exactly 1;
    // this selector uses agentTab and the next one uses qTab.
    out.print( html.combo("REALTIME_toggle_showAllSubqueues",
                    (cx.getI("REALTIME_SHOWBTN_showAllSubqueues") == 1), "", agentTab, 0, 1, "1"));
    out.write("</div>\n              </div>\n\n              <div class=\"L-column L-gap-8 L-flex-1\">\n                <label for=\"REALTIME_toggle_memberagentsonly\">");
    out.print( dec.k("rt_short_filter_agents"));
    out.write("</label>\n                <div class=\"L-flex-1\">");
    out.print( html.combo("REALTIME_toggle_memberagentsonly",
                    (cx.getI("REALTIME_SHOWBTN_memberagentsonly") == 1), "", qTab, 0, 1, "1"));
    out.write("</div>\n              </div>\n            </div>\n            <!---- Filter Location ---->\n            <div class=\"L-column L-gap-8\">\n              <label for=\"REALTIME_F_idLocation\">");
    out.print( dec.k("rt_short_filter_locat"));
    out.write("</label>\n              <div class=\"L-flex-1\">");
    // Location and agent-group choices come from context tables; all three filters here use
    // columns 0 and 1, and the supervision filter defaults to "0".
    out.print( html.combo("REALTIME_F_idLocation", true, "", cx.getLt("DATI_locations_selectable"), 0, 1, ""));
    out.write("</div>\n            </div>\n            <!---- Filter Agent Group ---->\n            <div class=\"L-column L-gap-8\">\n              <label for=\"CODA_F_idAgentGroup\">");
    out.print( dec.k("rt_short_filter_groups"));
    out.write("</label>\n              <div class=\"L-flex-1\">");
    out.print( html.combo("CODA_F_idAgentGroup", true, "", cx.getLt("DATI_agentgroups_selectable"), 0, 1, ""));
    out.write("</div>\n            </div>\n            <!---- Filter Supervision ---->\n            <div class=\"L-column L-gap-8\">\n              <label for=\"CODA_F_supervision\">");
    out.print( dec.k("rt_short_filter_superv"));
    out.write("</label>\n              <div class=\"L-flex-1\">");
    out.print( html.combo("CODA_F_supervision", true, "", whichSup, 0, 1, "0"));
    out.write("</div>\n            </div>\n          </div>\n        </div>\n      </div>\n      <div class=\"rt_menubar_item qm-rt-reports\">\n        <div class=\"L-column L-gap-16\">\n          <h3 class=\"L-secondary-text\">");
    out.print( dec.k("rt_reports"));
    out.write("</h3>\n          <div class=\"L-grid L-gap-24\">\n            <!---- Filter Reports Checkbox ---->\n            <div class=\"L-row L-gap-8 L-width-100\">\n              ");
    // The recap checkbox is always written; the calls and agents toggles need their SHOWBTN value
    // to be exactly 1, while the three aggregate views show for any non-zero value.
    out.print( html.checkBox("REALTIME_toggle_riep", ""));
    out.write("\n              <label class=\"L-width-100\" for=\"REALTIME_toggle_riep\">");
    out.print( dec.k("rt_short_table_recap"));
    out.write("</label>\n            </div>\n            ");
 if (cx.getI("REALTIME_SHOWBTN_calls") == 1) { 
    out.write("\n                      <div class=\"L-row L-gap-8 L-width-100\">\n                        ");
    out.print( html.checkBox("REALTIME_toggle_calls", ""));
    out.write("\n                        <label for=\"REALTIME_toggle_calls\">");
    out.print( dec.k("rt_short_table_calls"));
    out.write("</label>\n                      </div>\n            ");
}
    if (cx.getI("REALTIME_SHOWBTN_agents") == 1) { 
    out.write("\n                    <div class=\"L-row L-gap-8 L-width-100\">\n                      ");
    out.print( html.checkBox("REALTIME_toggle_agents", ""));
    out.write("\n                      <label for=\"REALTIME_toggle_agents\">");
    out.print( dec.k("rt_short_table_agents"));
    out.write("</label>\n                    </div>\n            ");
}
    if (cx.getI("REALTIME_SHOWBTN_showAggrByQueueView") != 0) { 
    out.write("\n                  <div class=\"L-row L-gap-8 L-width-100\">\n                    ");
    out.print( html.checkBox("REALTIME_toggle_showAggrByQueueView", ""));
    out.write("\n                    <label class=\"L-text-nowrap\" for=\"REALTIME_toggle_showAggrByQueueView\">");
    out.print( dec.k("rt_short_agg_by_queue_view"));
    out.write("</label>\n                  </div>\n            ");
}
    if (cx.getI("REALTIME_SHOWBTN_showAggrByTagView") != 0) { 
    out.write("\n                  <div class=\"L-row L-gap-8 L-width-100\">\n                    ");
    out.print( html.checkBox("REALTIME_toggle_showAggrByTagView", ""));
    out.write("\n                    <label class=\"L-text-nowrap\" for=\"REALTIME_toggle_showAggrByTagView\">");
    out.print( dec.k("rt_short_rt_agg_by_tag_view"));
    out.write("</label>\n                  </div>\n            ");
}
    if (cx.getI("REALTIME_SHOWBTN_showAgentOutcomeView") != 0) { 
    out.write("\n                  <div class=\"L-row L-gap-8 L-width-100\">\n                    ");
    out.print( html.checkBox("REALTIME_toggle_showAgentOutcomeView", "margin-right: 10px;"));
    out.write("\n                    <label class=\"L-text-nowrap\" for=\"REALTIME_toggle_showAgentOutcomeView\">");
    out.print( dec.k("rt_short_agentoutcome_view"));
    out.write("</label>\n                  </div>\n            ");
}
    // Each report frame is written empty, with an id such as frame_riepilogo whose suffix matches
    // a key of json_sources.
    out.write("\n          </div>\n        </div>\n      </div>\n  </div>\n  <!-- menubar end -->\n\n  </div>\n\n  <!-- third column -->\n  <div class=\"qm-rt-tables L-flex-1\">\n\n\t  <div class=\"rt_contents L-column L-gap-32\">\n\t\t\t<div id=\"errmsg\" class=\"L-error\" ></div>\n\n\t\t\t<div id=\"frame_riepilogo_ext\" class=\"qm-scrollbar qm-rt-frame\">\n\t\t\t  <div id=\"frame_riepilogo\" class=\"L-column L-gap-16\"></div>\n\t\t\t</div>\n\n\t\t\t<div id=\"frame_chiamate_ext\" class=\"qm-scrollbar qm-rt-frame\">\n        <h3 class=\"L-heading-divider\"><span>");
    out.print( dec.k("rt_calls_being_processed"));
    out.write("</span></h3>\n\t\t    <div id=\"frame_chiamate\"></div>\n\t\t\t</div>\n\n\t\t\t<div id=\"frame_agenti_ext\" class=\"qm-scrollbar qm-rt-frame\">\n        <h3 class=\"L-heading-divider\"><span>");
    out.print( dec.k("rt_agents_currently_logged_in"));
    out.write("</span></h3>\n\t\t\t  <div id=\"frame_agenti\"></div>\n\t\t\t</div>\n\n\t\t\t<div id=\"frame_aggbyqueue_ext\" class=\"qm-scrollbar qm-rt-frame\">\n        <h3 class=\"L-heading-divider\"><span>");
    out.print( dec.k("rt_agg_by_queue_view"));
    out.write("</span></h3>\n\t\t\t  <div id=\"frame_aggbyqueue\"></div>\n\t\t\t</div>\n\n\t\t\t<div id=\"frame_aggbytag_ext\" class=\"qm-scrollbar qm-rt-frame\">\n        <h3 class=\"L-heading-divider\"><span>");
    out.print( dec.k("rt_agg_by_tag_view"));
    out.write("</span></h3>\n\t\t\t  <div id=\"frame_aggbytag\"></div>\n\t\t\t</div>\n\n\t\t\t<div id=\"frame_agentoutcomeview_ext\" class=\"qm-scrollbar qm-rt-frame\">\n        <h3 class=\"L-heading-divider\"><span>");
    out.print( dec.k("rt_agentoutcome_view"));
    out.write("</span></h3>\n\t\t\t  <div id=\"frame_agentoutcomeview\"></div>\n\t\t\t</div>\n\t\t</div>\n  </div>\n  <!-- rt_contents -->\n</div>\n\n<div id=\"----logframe\"></div>\n<div id=\"soundSpan\" ></div>\n\n");
    // One-letter codes for agent actions (add, remove, pause, unpause, send text) are exposed as
    // JavaScript constants next to the agent-action modal.
    out.write("<!-- REALTIME AGENT ACTION HANDLERS AND HTML -->\n\n<script>\n\nvar KAAGENTPOPUP_ADDMEMBER =  \"");
    out.print( "A");
    out.write("\";\nvar KAAGENTPOPUP_REMOVEMEMBER = \"");
    out.print( "R");
    out.write("\";\nvar KAAGENTPOPUP_PAUSE = \"");
    out.print( "P");
    out.write("\";\nvar KAAGENTPOPUP_UNPAUSE = \"");
    out.print( "U");
    out.write("\";\nvar KAAGENTPOPUP_SENDTEXT = \"");
    out.print( "T");
    out.write("\";\nvar KENCODING_UTF8 = \"");
    out.print( "UTF-8");
    out.write("\";\n\n</script>\n\n<!-- This is the modal -->\n<div id=\"dialog-agent-actions-modal\" garlevan-modal>\n  <div class=\"L-column L-gap-24\">\n    <div class=\"L-column L-gap-24\" id=\"agent-action-contents\">\n    </div>\n\n    <div id=\"agentActionLoadingDiv\">\n      <img alt=\"load\" width=\"32\" src=\"../img/icon-loader.gif\"/>\n    </div>\n\n    <div class=\"L-row L-gap-24 L-justify-flexend\">\n      <button class=\"Q-button Q-button-tertiary\" type=\"button\" id=\"GarlevanModal-cancel\" >");
    out.print( dec.k("modal_cancel"));
    out.write("</button>\n      <button class=\"Q-button Q-button-primary qm-button-ok dialog-agent-modal-button-run\" autofocus=\"\" id=\"GarlevanModal-ok\" >");
    out.print( dec.k("modal_ok"));
    out.write("</button>\n    </div>\n  </div>\n</div>\n<!-- End of the modal -->\n\n<!-- END OF REALTIME AGENT ACTION HANDLERS AND HTML -->\n");
    out.write('\n');
    // callActionRequiresARefresh starts false on each render; hang-up and transfer get their own
    // one-letter codes.
    out.write("<!-- REALTIME CALL ACTION HANDLERS AND HTML -->\n<script>\n    var callActionRequiresARefresh = false;\n    var KAAGENTPOPUP_SOFTHANGUP = \"");
    out.print( "H");
    out.write("\";\n    var KAAGENTPOPUP_TRANSFER  = \"");
    out.print( "N");
    out.write("\";\n</script>\n\n<!-- This is the modal -->\n<div id=\"dialog-call-actions-modal\" garlevan-modal>\n  <div class=\"L-column L-gap-24\">\n    <h2 class=\"L-title\" id=\"agent-call-title\"></h2>\n\n    <div class=\"L-column\" id=\"agent-call-contents\">\n    <!-- popolated by script -->\n    </div>\n\n    <div id=\"callActionLoadingDiv\">\n      <img alt=\"load\" width=\"32\" src=\"../img/icon-loader.gif\"/>\n    </div>\n\n    <div class=\"L-row L-gap-24 L-justify-flexend\">\n      <button class=\"Q-button Q-button-tertiary\" type=\"button\" id=\"GarlevanModal-cancel\" >");
    out.print( dec.k("modal_cancel"));
    out.write("</button>\n      <button class=\"Q-button Q-button-primary qm-button-ok dialog-call-modal-button-run\" autofocus=\"\" id=\"GarlevanModal-ok\" >");
    out.print( dec.k("modal_ok"));
    out.write("</button>\n    </div>\n  </div>\n</div>\n\n<!-- End of call-actions modal dialog definition -->\n\n<!-- END OF REALTIME CALL ACTION HANDLERS AND HTML -->\n");
    out.write("\n\n\n\n</div>\n</main>\n\n");
    out.write('\n');
    out.write(' ');
    out.write(' ');

  String dateStamp = "";
  // The date pattern comes from the decoder; if formatting throws anything, the footer shows
  // "LOCALE:" plus the decoder's locale instead, so the page still completes.
  try { dateStamp = U.gtData(dec.k("dateformat_completeshort"), new Date()); }
  catch (Throwable ex) {
    dateStamp = "LOCALE:" + dec.getLocale();
  }


    out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
    // Logged-on users get the plain footer logo class and link; otherwise both pass through
    // layoutPrefs.securedString with empty fallbacks.
    if (us.userLoggedOn()) { 
    out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
    out.print( "https://www.vendor.example");
    out.write("')\" >\n          </div>  \n        ");
 } else {
    out.write("\n          <div class=\"");
    out.print( layoutPrefs.securedString("qm-footer-logo", ""));
    out.write("\" onclick=\"myhref('");
    out.print( layoutPrefs.securedString("https://www.vendor.example", ""));
    out.write("')\" >\n          </div>\n        ");
 } 
    out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
    out.print( serverRoot);
    // The keep-alive image uses serverRoot so its path resolves against the web-app root.
    out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

                    // monitor time elapsed since page start
                    out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - svStart) + "ms -->");

                    // Abandon the session
                    if (cx.defined("USER_SESSION_ABANDON") ) {
                      // Invalidation runs after every session read above; the rest of the footer
                      // uses only cx, us, layoutPrefs and dateStamp, which are references already
                      // held.
                      session.invalidate();
                      out.println("<!-- Session abandon -->");
                    }
       
    out.write("\n\n      ");
 // The version prefix is printed as is for logged-on users, and through layoutPrefs.securedString
 // otherwise, followed by the date stamp.
 if (us.userLoggedOn()) { 
    out.write("\n          ");
    out.print("26.10.3 - ");
    out.write(' ');
    out.print(dateStamp);
    out.write("\n      ");
 } else {
    out.write("\n          ");
    out.print( layoutPrefs.securedString("26.10.3 -"));
    out.write(' ');
    out.print(dateStamp);
    out.write("\n      ");
 } 
    out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
    out.write("\n\n</div>\n\n</FORM>\n\n");
    out.write("\n</body>\n</html>\n");
    out.write('\n');
  } catch (java.lang.Throwable t) {
    // SkipPageException ends the page without error handling; any other Throwable is handled as a
    // page error.
    if (!(t instanceof javax.servlet.jsp.SkipPageException)){
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        try {
          // If the response is already committed the buffered part is flushed, since it can no
          // longer be withdrawn; otherwise the buffer is cleared so the error page output does not
          // follow a half-written page.
          if (response.isCommitted()) {
            out.flush();
          } else {
            out.clearBuffer();
          }
        } catch (java.io.IOException e) {}
      // With a page context the error goes to the error page named when the context was created;
      // without one it is wrapped in a ServletException.
      if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      else throw new ServletException(t);
    }
  } finally {
    // Runs on success and on failure alike, so the page context obtained at the start of the
    // request is always returned to the factory.
    _jspxFactory.releasePageContext(_jspx_page_context);
  }
  }
}
