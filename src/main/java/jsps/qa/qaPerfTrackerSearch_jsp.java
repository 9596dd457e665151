/*
 * Renders the quality-assurance performance-tracker search page as a single HTML response made of
 * a shared header, a search form and a footer. _jspService first screens the HTTP method. It then
 * obtains a page context, makes the session hold the context, decoder, user and error objects, and
 * writes markup in document order, filling labels and combo boxes from lists held in the context
 * object. The whole body sits inside one POST form aimed at the webapp's /tpf path, which carries
 * the hidden TPF_VERBO and TPF_XPAR1 fields that the page script clears on load. The static
 * dependency and import tables, and the two lazily built container objects, are shared by every
 * request this instance serves.
 */
package jsps.qa;

import it.garlevan.app.queuemetrics.FA;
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
 * The servlet the container runs for this page. One instance serves concurrent requests, so all
 * per-request state lives in locals of _jspService. Only the static tables and the two volatile,
 * lazily filled fields are shared between threads.
 */
public final class qaPerfTrackerSearch_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Fetched once per class load; supplies each request's PageContext and the application context
   * used for the expression factory.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Lists the four included fragments this page is built from, each paired with a long value;
   * getDependants reports them to the container.
   */
  private static Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // A LinkedHashMap keeps the fragments in insertion order; the initial capacity of 4 matches
    // the four entries put below.
    _jspx_dependants = new LinkedHashMap<java.lang.String,java.lang.Long>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/10_form_quicklinks.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package names that getPackageImports reports to the container; the set is filled once in the
   * static block and never changed afterwards.
   */
  private static final Set<java.lang.String> _jspx_imports_packages;

  /**
   * Single classes that getClassImports reports, kept apart from the package set.
   */
  private static final Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new LinkedHashSet<>(16);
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
    _jspx_imports_classes = new LinkedHashSet<>(14);
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.caricamento.QA.grader.GraderHtmlHelper");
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
   * Both fields are volatile so the double-checked locking below publishes a fully built object to
   * other threads.
   */
  private volatile ExpressionFactory _el_expressionfactory;
  private volatile InstanceManager _jsp_instancemanager;

  /**
   * Returns the static map itself rather than a copy, so every caller sees the same four entries.
   */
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
   * Double-checked locking. If two first requests arrive together, both can see null, but only one
   * builds the factory inside the lock; the other rechecks, finds it set and returns the same
   * object. Later calls skip the lock entirely.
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
   * Same lazy, lock-guarded pattern as the expression factory, built from this servlet's
   * ServletConfig.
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
   * Empty lifecycle hook; the page keeps no per-instance resources to set up.
   */
  public void _jspInit() {
  }

  /**
   * Empty lifecycle hook; there is nothing to release on destroy.
   */
  public void _jspDestroy() {
  }

  /**
   * Handles one request by writing the page straight to the response, stopping early for OPTIONS
   * or disallowed methods.
   */
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
      throws IOException, ServletException {

    // Method screening is skipped for error dispatches, which keep the failed request's method, so
    // an error rendered through this page is not turned into a 405.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; nothing else on the page runs.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, such as PUT or DELETE, gets a 405 error carrying the same Allow header.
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
    // Kept outside the try so that the catch and finally blocks can still reach the writer and
    // page context; both stay null if getPageContext fails.
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // Set before the page context exists so the writer it creates encodes in UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Names /sys_errore_jsp.jsp as the error page, asks for a session, and gives an 8192-byte
      // auto-flushing buffer. The buffer lets headers still be set later and lets the catch block
      // discard partial output.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // Whitespace left over from the page's directives, written as literal text.
      out.write("\n\n\n\n\n\n\n\n\n\n");






      // Runs before the bundle and any session object is read, with the verb qm_start and an empty
      // second argument.
      it.garlevan.app.queuemetrics.FA.startTransactionIfNoUser(request, response, "qm_start", "");
      out.write('\n');


  // Computed here but printed only later, as the first item inside the head element.
  String uBundle = it.garlevan.app.queuemetrics.html.AssetManager.basicBundle(session, application, request);
  


      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
      // These three headers stop browsers and proxies from reusing a stored copy. The Expires
      // value is already in the past, so any copy counts as stale. They still take effect because
      // the output so far is a few newlines, well inside the uncommitted buffer.
      response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT");response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");response.setHeader("Pragma","no-cache");


  // Start time for the render duration that the footer writes as an HTML comment.
  long eTTstart = System.currentTimeMillis();
  // The context objects must be initialised before the four session reads that follow. The casts
  // below assume the attributes exist, and user and contesto are later dereferenced with no
  // null check.
  start.initOggettiContesto(session, application, request.getHeader("Accept-Language") );
  LContext contesto = (LContext)session.getAttribute("TPF_CONTESTO");
  LDecoder decoder = (LDecoder)session.getAttribute("TPF_DECODER");
  LUser user = (LUser)session.getAttribute("TPF_USER");
  LErrors errori = (LErrors)session.getAttribute("TPF_ERRORI");
  // The error message is taken once and its attribute removed, so it appears on this render only
  // and a reload shows no error. With no errors object it stays empty.
  String page_errore = "";
  if (errori != null) {
    page_errore = errori.getError();
    errori = null;
    session.removeAttribute("TPF_ERRORI");
  }
  
  // Builds every form control in the body from the context and decoder fetched just above.
  HtmlGeneratorEx htmlGen = new HtmlGeneratorEx(contesto, decoder);
  // Layout preferences are cached per session: the first request builds and stores them, and later
  // requests reuse the stored object.
  LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
  if (layoutPrefs == null) {
    layoutPrefs = new LayoutPrefsContainer(application,request);
    session.setAttribute("LAYOUT_PREFS",layoutPrefs);
  }
  
  // Prefix used for the form action and for the keep-alive spacer image in the footer.
  String webApp = Web.getWebApp(request);
  
  // Called for its effect only; the returned value is discarded.
  NoCache.getCurrentTheme(request, contesto);
  
      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(uBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints a bare true or false into the script. With no envMode property the default is
      // production, so the result is true; starting with -DenvMode=dev would print false.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(it.garlevan.app.queuemetrics.html.AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");

    // Logged-on users get the full title text; for everyone else the same text goes through
    // layoutPrefs.securedString with "-" as its second argument.
    if (user.userLoggedOn()) {
    
      out.write("\n    <title>");
      out.print("Vendorco QueueMetrics version 26.10.3");
      out.write("</title>\n  ");

    } else {
    
      out.write("\n    <title>");
      out.print(layoutPrefs.securedString("Vendorco QueueMetrics version 26.10.3","-"));
      out.write("</title>\n  ");

    }
    
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, contesto));
      // doOnLoad receives the integer setting WEB_DisableBackHistory and the one-time error
      // message from earlier.
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      out.print(contesto.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      // The message sits inside a double-quoted JavaScript string, so it passes through
      // Tag.safeJSParmContent before it is printed.
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(page_errore));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 

  // Extra body class, chosen from the request's page path below.
  String pageClass = ""; // extra pageClass

  // body class chosen from the page path
  String pagePath = application.getRealPath(request.getServletPath());

  // The checks run in order and the first match wins; matching uses case-sensitive substrings of
  // the real file path. A path ending in qaPerfTrackerSearch.jsp matches none of the listed names,
  // so it gets qm-plain, plus qm-admin only when its path contains qm_adm.
  if (pagePath.contains("synchronizer.jsp")) {
    pageClass = "qm-synchro";
  } else if (pagePath.contains("reports.jsp")) {
    pageClass = "qm-reports";
  } else if (pagePath.contains("homepage")) {
    pageClass = "qm-homepage";
  } else if (pagePath.contains("qa.jsp")) {
    pageClass = "qm-qa";
  } else if (pagePath.contains("qap.jsp")) {
    pageClass = "qm-qap";
  } else if (pagePath.contains("memo.jsp")) {
    pageClass = "qm-memo";
  } else if (pagePath.contains("transcription.jsp")) {
    pageClass = "qm-transcription";
  } else {
    pageClass = "qm-plain";
    if (pagePath.contains("qm_adm")) {
      pageClass += " qm-admin";
    }
  }
  
      // The body id xBody is what addLocationAndThemeClasses looks up to add the page-name and
      // theme classes.
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(pageClass);
      // This form stays open until after the footer, so every control the page writes posts with
      // it to the webapp's /tpf path.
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

      // The two logo branches differ only in the class name: for users who are not logged on, it
      // goes through securedString with an empty second argument.
      if (user.userLoggedOn()) {
      
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");

    } else {
    
      out.write("\n      <div class=\"");
      out.print(layoutPrefs.securedString("qm-logo",""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
 }
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(layoutPrefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // Name and class description are shown only for a logged-on user, each escaped with Str.safeHtml
 // before output.
 if (user.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print(Str.safeHtml(user.getRealName())); 
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print(Str.safeHtml(user.getDesClasse())); 
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='");
      out.print("menu");
      out.write("\'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
 // All header links appear only for a logged-on user. The tasks link also needs the TASKS key, and
 // both branches of the TASKS_toBeDone check write the same link apart from whitespace.
 if (user.userLoggedOn()) { 
              if (user.hasKey("TASKS")) { 
                if (contesto.getI("TASKS_toBeDone")>0) {
                  
                    out.write("<a class=\"qm-header-link-task\" data-verb=\"");
                    out.print("qm_memo_load");
                    out.write("\" data-param=\"\" href=\"\" title=\"");
                    out.print(decoder.k("hdr_tasks"));
                    out.write("\">\n                <span garlevan-icon='");
                    out.print("album");
                    out.write("\'></span>\n            </a>");
                  } else { 
                
                    out.write(" <a class=\"qm-header-link-task\" data-verb=\"");
                    out.print("qm_memo_load");
                    out.write("\" data-param=\"\" href=\"\" title=\"");
 out.print(decoder.k("hdr_tasks")); 
                    out.write("\">\n                <span garlevan-icon='");
                    out.print("album");
                    out.write("\'></span>\n              </a>");

                   } 
                  
 // The RSS link is added only when RSS_TASKS is non-empty. It uses that value as its href and
 // opens in a separate target.
 String rss = contesto.getS("RSS_TASKS"); if (rss.length()>0) { 
                    out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"");
                    out.print("qm_user_restart");
                    out.write("\" data-param=\"\" href=\"");
                    out.print(rss);
                    out.write("\" title=\"");
                    out.print(decoder.k("hdr_tasks_rss"));
                    out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 } 
            } 
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"");
      out.print("qm_user_restart");
      out.write("\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='");
      out.print("refresh");
      out.write("\'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"");
      out.print("qm_user_page");
      out.write("\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='");
      out.print("info");
      out.write("\'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"");
      out.print("qm_licence");
      out.write("\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='");
      out.print("file-text");
      out.write("\'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='");
      out.print("home");
      out.write("\'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"");
      out.print("qm_logoff");
      out.write("\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='");
      out.print("sign-out");
      out.write("\'></span>\n        </a>\n\n\n        ");
 } 
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The flip menu is rebuilt on every request from the context, user and decoder, then drawn
      // as HTML.
      out.println(QmFlipMenu.generateQmFlipMenu(contesto, user, decoder).drawHtml(contesto));
      // Hover menu: leaving the hamburger starts a 300 ms timer that hides the menu unless the
      // cursor lies within the menu's box, whose top edge is extended 16 px upward to cover the
      // gap under the button. Entering the menu cancels the timer.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');


      // ruleToQueue and ruleToForm are printed raw as JavaScript expressions, so the context
      // values must already be valid script literals. whoami is the numeric user id.
      out.write("\n\n<script>\nvar page_qaPerfTrackerSearch = true;\nvar ruleToQueue = ");
      out.print(contesto.getS("QAR_rule2queue_link"));
      out.write("\nvar ruleToForm = ");
      out.print(contesto.getS("QAR_rule2form_link"));
      out.write("\nvar whoami = ");
      out.print(user.getNumericUserId());
      // document.forms[0] is the header form, as it is the first form in the document. Clearing
      // both hidden fields on load means a submit carries no stale verb or parameter from an
      // earlier transaction.
      out.write(";\n\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"\";\n\n        // Initialize JQuery UI elements\n        //$(\"#QA_PERFTRACK_dtFrom_date\").datepicker( { dateFormat: 'yy-mm-dd' } );\n        //$(\"#QA_PERFTRACK_dtTo_date\").datepicker( { dateFormat: 'yy-mm-dd' } );\n}\n\n</script>\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h1>");
      out.print(decoder.k("qa_reports"));
      out.write(':');
      out.write(' ');
      out.print(decoder.k("qa_perftrack_page"));
      out.write("</h1>\n    <div class=\"qm-perfTracker-blocks\" id=\"qm-perfTracker\">\n      <div class=\"L-column L-gap-24 L-width-100\">\n        <h3 class=\"L-heading-divider\">");
      out.print(decoder.k("qa_perftrack_scoretargets"));
      out.write("</h3>\n        <div class=\"L-column L-gap-24\">\n          <div class=\"L-row L-gap-16\">\n            <div class=\"L-column L-gap-8 L-width-100\">\n              <label for=\"QA_PERFTRACK_ruleId\">");
      out.print(decoder.k("qa_perftrack_scorerule"));
      out.write("</label>\n              <div>");
      // The rule combo is filled from the context list QAR_ltRulesSelect; its id matches the
      // label's for attribute.
      out.print(htmlGen.combo("QA_PERFTRACK_ruleId",  true, "", contesto.getLt("QAR_ltRulesSelect"),0, 1, ""));
      out.write("</div>\n            </div>\n          </div>\n\n          <div class=\"L-row L-gap-16\">\n            <div class=\"L-column L-gap-8 L-width-100\">\n              <label for=\"QA_PERFTRACK_mincalls\" >");
      out.print(decoder.k("qa_perftrack_mincalls"));
      out.write("</label>\n              <div>");
      // Minimum calls, minimum score and days per group are plain text boxes of size 10. This page
      // does not check them as numbers.
      out.print(htmlGen.textBox("QA_PERFTRACK_mincalls", true,"",10));
      out.write("</div>\n            </div>\n\n            <div class=\"L-column L-gap-8 L-width-100\">\n              <label for=\"QA_PERFTRACK_minscore\" >");
      out.print(decoder.k("qa_perftrack_minscore"));
      out.write("</label>\n              <div>");
      out.print(htmlGen.textBox("QA_PERFTRACK_minscore", true,"",10));
      out.write("</div>\n            </div>\n\n            <div class=\"L-column L-gap-8 L-width-100\">\n              <label for=\"QA_PERFTRACK_daysingroup\">");
      out.print(decoder.k("qa_perftrack_daysingroup"));
      out.write("</label>\n              <div>");
      out.print(htmlGen.textBox("QA_PERFTRACK_daysingroup", true,"",10));
      out.write("</div>\n            </div>\n          </div>\n\n          <div class=\"L-row L-gap-8 L-width-100\">\n            <div>");
      // The checkbox passes "50" as its second argument; its name matches the following label.
      out.print(htmlGen.checkBox("QA_PERFTRACK_override_rule_link", "50"));
      out.write("</div>\n            <label for=\"QA_PERFTRACK_override_rule_link\">");
      out.print(decoder.k("qa_perftrack_override_rule_link"));
      out.write("</label>\n          </div>\n        </div>\n      </div>\n        \n      <div class=\"L-column L-gap-24 L-width-100\">\n        <h3 class=\"L-heading-divider\">");
      out.print(decoder.k("qa_perftrack_agentscoring"));
      out.write("</h3>\n        <div class=\"L-column L-gap-24\">\n          <div class=\"L-column L-gap-8 L-width-100\">\n            <label for=\"CODA_input\">");
      out.print(decoder.k("qa_perftrack_queues"));
      out.write("</label>\n            <div>");
      // Queue picker built with comboX from the DATI_code list, unlike the plain combo used for
      // the rule list.
      out.print(htmlGen.comboX("CODA_input", true, "", contesto.getLt("DATI_code"),2,0, ""));
      out.write("</div>\n          </div>\n        <!---------- Date field ------------>\n          <div class=\"L-row L-gap-24\">\n            <div class=\"L-column L-gap-8 L-width-100\">\n              <label for=\"QA_PERFTRACK_dtFrom_date\">");
      out.print(decoder.k("qa_perftrack_fromdate"));
      out.write("</label>\n              <div class=\" qm-form-datehourpicker qm-performance-tracker-search-from-date\">");
      // The labels point at the _date suffix, so each picker is expected to render an element
      // named QA_PERFTRACK_dtFrom_date or QA_PERFTRACK_dtTo_date.
      out.print(FA.generaJQueryComboDataOra("QA_PERFTRACK_dtFrom", contesto, htmlGen, true, decoder));
      out.write("</div>\n            </div>\n\n            <div class=\"L-column L-gap-8 L-width-100\">\n              <label for=\"QA_PERFTRACK_dtTo_date\">");
      out.print(decoder.k("qa_perftrack_todate"));
      out.write("</label>\n              <div class=\" qm-form-datehourpicker qm-performance-tracker-search-to-date\">");
      out.print(FA.generaJQueryComboDataOra("QA_PERFTRACK_dtTo", contesto, htmlGen, true, decoder));
      // The container's data-verb names the search-period transaction, while each link below calls
      // startTransaction with qm_qa_report_input_period and a period code.
      out.write("</div>\n            </div>\n          </div>\n        </div>\n\n        <div class=\"garlevan-quicklinks garlevan-subnav L-justify-flexend\" data-verb=\"");
      out.print("qm_qa_perftrack_search_period");
      out.write("\">\n          ");
      // Period codes map to labels as follows: t0 today, t1 yesterday, t2 the day before, and d1,
      // d7, d30, d90 the last one, seven, thirty and ninety days.
      out.write("<!-- quick links -->\n<a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 't0')\" data-param=\"t0\" title =\"");
      out.print(decoder.k("fp_today"));
      out.write("\">");
      out.print(decoder.k("fp_today"));
      out.write("</a>\n<a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 't1')\" data-param=\"t1\" title =\"");
      out.print(decoder.k("fp_yesterday"));
      out.write("\">");
      out.print(decoder.k("fp_yesterday"));
      out.write("</a>\n<a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 't2')\" data-param=\"t2\" title =\"");
      out.print(decoder.k("fp_before_yesterday"));
      out.write("\">");
      out.print(decoder.k("fp_before_yesterday"));
      out.write("</a>\n<a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 'd1')\" data-param=\"d1\" title =\"");
      out.print(decoder.k("fp_lastday"));
      out.write("\">");
      out.print(decoder.k("fp_lastday"));
      out.write("</a>\n<a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 'd7')\" data-param=\"d7\" title =\"");
      out.print(decoder.k("fp_last_7"));
      out.write("\">");
      out.print(decoder.k("fp_last_7"));
      out.write("</a>\n<a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 'd30')\" data-param=\"d30\" title =\"");
      out.print(decoder.k("fp_last_30"));
      out.write("\">");
      out.print(decoder.k("fp_last_30"));
      out.write("</a>\n<a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 'd90')\" data-param=\"d90\" title =\"");
      out.print(decoder.k("fp_last_90"));
      out.write("\">");
      out.print(decoder.k("fp_last_90"));
      out.write("</a>\n");
      out.write("\n        </div>\n      </div>\n    </div>\n    \n    <div class=\"qm-perfTracker-blocks\" id=\"qm-perfTracker\">\n      <div class=\"L-column L-gap-24 L-width-100\">\n        <h3 class=\"L-heading-divider\">");
      out.print(decoder.k("qa_perftrack_agentselection"));
      out.write("</h3>\n        <div class=\"L-column L-gap-24\">\n          <div class=\"L-row L-gap-16\">\n            <div class=\"L-column L-gap-8 L-width-100\">\n              <label for=\"QA_PERFTRACK_agenteFiltro\">");
      out.print(decoder.k("qa_perftrack_agent"));
      out.write("</label>\n              ");
      // The agent list goes through FA.FilterSelectableAgents together with the user before comboX
      // renders it.
      out.print(htmlGen.comboX("QA_PERFTRACK_agenteFiltro", true, "", FA.FilterSelectableAgents(user, contesto.getLt("DATI_agenti")), 0, 1, ""));
      out.write("\n            </div>\n\n            <div class=\"L-column L-gap-8 L-width-100\">\n              <label for=\"QA_PERFTRACK_idAgentGroup\">");
      out.print(decoder.k("qa_perftrack_agentgroup"));
      out.write("</label>\n              <div>");
      out.print(htmlGen.combo("QA_PERFTRACK_idAgentGroup", true, "", contesto.getLt("DATI_agentgroups_selectable"), 0, 1, ""));
      out.write("</div>\n            </div>\n          </div>\n\n        <div class=\"L-row L-gap-24\">\n          <div class=\"L-column L-gap-8 L-width-100\">\n            <label for=\"QA_PERFTRACK_idLocation\">");
      out.print(decoder.k("qa_perftrack_location"));
      out.write("</label>\n            <div>");
      out.print(htmlGen.combo("QA_PERFTRACK_idLocation", true, "", contesto.getLt("DATI_locations_selectable"), 0, 1, ""));
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8 L-width-100\">\n            <label for=\"QA_PERFTRACK_idSupervisor\">");
      out.print(decoder.k("qa_perftrack_supervisor"));
      out.write("</label>\n            <div class=\"\">\n              ");
 // Both branches render the same supervisor combo. Holding the SUPERVISOR key only adds the button
 // with the selectMeAsSupervisor class.
 if (user.hasKey("SUPERVISOR")) { 
                
                out.write("\n                ");
 out.print(htmlGen.combo("QA_PERFTRACK_idSupervisor", true, "", contesto.getLt("DATI_supervisors"), 0, 2, ""));
                
                  out.write("\n                \n                <INPUT TYPE='button' CLASS='Q-button-primary selectMeAsSupervisor' VALUE=");
 out.print(decoder.k("prl_supbybe")); 
                  out.write("   >\n                  ");
 } else { 
                
                  out.write("\n                    ");
 out.print(htmlGen.combo("QA_PERFTRACK_idSupervisor", true, "", contesto.getLt("DATI_supervisors"), 0, 2, ""));
                  
                    out.write("\n                    ");
 } 
                    out.write("\n            </div>\n          </div>\n        </div>\n        </div>        \n      </div>\n\n      <div class=\"L-column L-gap-24 L-width-100\">\n        <h3 class=\"L-heading-divider\">");
      out.print(decoder.k("qa_perftrack_qaform"));
      out.write("</h3>\n        <div class=\"L-column L-gap-8 L-width-100\">\n          <label for=\"QA_PERFTRACK_form\">");
      out.print(decoder.k("qa_perftrack_qaformsel") + ':');
      out.write("</label>\n          <div>");
      // The QA form combo is filled from QAR_ltFormsReports. The label text adds a colon, unlike
      // the other labels.
      out.print(htmlGen.combo("QA_PERFTRACK_form", true,  "", contesto.getLt("QAR_ltFormsReports"), 0,1, ""));
      out.write("</div>\n        </div>\n      </div>\n    </div>\n\n    <div class=\"qm-perfTracker-button\">\n      ");
      // The second argument reports whether the user holds the QA_PERF_TRACK key; the button's
      // verb is qm_qa_perftrack_compute.
      out.print(htmlGen.button(decoder.k("qa_perftrack_search"), user.hasKey("QA_PERF_TRACK"), "", "qm_qa_perftrack_compute" ,""));
      out.write("\n    </div>\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

String uData = "";

try {
  // The footer date uses the pattern from dateformat_completeshort. Any Throwable, such as a bad
  // pattern, falls back to LOCALE: plus the decoder's locale, so the footer still renders.
  uData = U.gtData(decoder.k("dateformat_completeshort"), new Date());
 
} catch (Throwable e) {
 uData = "LOCALE:" + decoder.getLocale();
}

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");

      // As with the header logo, users who are not logged on get the class and the target passed
      // through securedString.
      if (user.userLoggedOn()) {
      
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendorco.example");
      out.write("')\" >\n          </div>  \n        ");

    } else {
    
      out.write("\n          <div class=\"");
      out.print(layoutPrefs.securedString("qm-footer-logo",""));
      out.write("\" onclick=\"myhref('");
      out.print(layoutPrefs.securedString("https://www.vendorco.example",""));
      out.write("')\" >\n          </div>\n        ");
 }
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webApp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

  
    // Covers everything from the start time up to here. For example, a start of 1000 and an end of
    // 1042 give "Page rendering took: 42ms".
    long eTTend = System.currentTimeMillis();
    out.println("<!-- Page rendering took: " + (eTTend - eTTstart) + "ms -->");
    // Invalidation comes after every session read. The remaining lines use only local variables,
    // since calling session methods after invalidate would throw IllegalStateException.
    if (contesto.defined("USER_SESSION_ABANDON")) {
      session.invalidate();
      out.println("<!-- Session abandon -->");
    }
  
      out.write("\n\n      ");
 // The version text and date show plainly for logged-on users and go through the one-argument
 // securedString otherwise.
 if (user.userLoggedOn()) { 
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(uData);
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print(layoutPrefs.securedString("26.10.3 -"));
      out.write(' ');
      out.print(uData); 
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      // Closes the xPanel div and the form opened in the header, so the footer sits inside the
      // form as well.
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page quietly. For any other failure, buffered output is flushed
      // if the response is already committed, otherwise discarded so the error page starts from an
      // empty buffer.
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
        // Forwards to the error page through the page context; if the context was never obtained,
        // the failure is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including failures, so the page context obtained for this request is
      // always handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
