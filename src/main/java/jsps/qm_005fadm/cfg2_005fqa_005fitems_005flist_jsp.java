/*
 * Serves the administration page that lists the items of a QA form, as a servlet built on
 * HttpJspBase. A request other than GET, POST, HEAD or OPTIONS is turned away before any output.
 * The page then reads the context, decoder, user and pending errors from the HTTP session and
 * writes the header, the title bar, a search box, action buttons, a paged SmartTableTransactor
 * table and the footer. Every navigation goes back through one POST form whose hidden verb fields
 * a script fills in on load. The session is shared state: stored errors are removed after one
 * read, layout preferences are created once, and the session may be invalidated at the end.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptQAItems;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.YesNoDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.BmItemDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.YesNoMandatoryDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTableTransactor;
import it.garlevan.tpf.presentation.html.XssFilter;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;
import it.garlevan.tpf.transaction.db.PagedTransactor;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

/**
 * Extends HttpJspBase, so the container calls _jspService once per request. The only per-instance
 * state is the two lazily built helpers below, and _jspService keeps all of its page state in
 * locals.
 */
public final class cfg2_005fqa_005fitems_005flist_jsp extends HttpJspBase implements JspSourceDependent,
    JspSourceImports {

  /**
   * One factory is shared by all instances. It supplies and later releases the PageContext that
   * _jspService uses for each request.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Maps the path of each included fragment to a timestamp and is returned through getDependants.
   * The container uses this map to tell when an included fragment has changed.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package names returned by getPackageImports. Together with the class set below, they let the
   * container resolve simple class names that the page refers to.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Fully qualified class names returned by getClassImports. Each entry is one single-class import
   * of the page.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // A LinkedHashMap keeps the fragments in insertion order. A capacity of 7 matches the seven
    // entries put below.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(7);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/20_qm_adm_searchbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/11_qm_adm_garlevan_pagination.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/30_qm_adm_noresultsbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/10_qm_adm_pagination_buttons.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  static {
    // The capacity here is only an initial sizing hint, and LinkedHashSet keeps the insertion
    // order. Thirteen packages are added, so the set never has to resize.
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
  }
  
  
  static {
    // Seventeen names are added below, which fits within the initial capacity of 23.
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(23);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.BmItemDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.YesNoMandatoryDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.YesNoDecor");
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
    _jspx_imports_classes.add("it.garlevan.tpf.transaction.db.PagedTransactor");
  }
  
  
  
  /**
   * Both fields are volatile because the getters below use double-checked locking. Without
   * volatile, another thread could see a non-null reference to an object that is not fully built.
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
   * Builds the EL ExpressionFactory on first use from the servlet context's JSP application
   * context, then returns the cached instance. The second null check inside the synchronized block
   * keeps two racing threads from both assigning it.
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
   * Follows the same lazy, double-checked pattern as the expression factory. The InstanceManager
   * is taken from this servlet's config once and reused afterwards.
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
   * Lifecycle hook with no initialization to do. No state is prepared when the servlet starts.
   */
  public void _jspInit() {
  }

  /**
   * Lifecycle hook with nothing to release, because the class holds no resources of its own.
   */
  public void _jspDestroy() {
  }

  /**
   * Writes the whole page in one pass. It checks the method, builds the page context, writes the
   * HTML in document order and hands any failure to the error page. Output goes through the
   * buffered JspWriter, so headers set early in the body still take effect.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for error dispatches, so a forward to this page while handling
    // an error still renders whatever the original method was.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body. Nothing else on the page runs.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // For example, a PUT or DELETE gets the Allow header and a 405 response and writes no page
      // content.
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
      // The arguments name the error page "/sys_errore_jsp.jsp", ask for a session, and set an
      // 8192-byte buffer with autoflush. The buffer is what lets the catch block discard output
      // that has not yet been sent.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
      // Runs before any session attribute is read below, and its output sits between the leading
      // blank lines.
      FA.startTransactionIfNoUser(request,response,"qm_start","");
      out.write('\n');

// first step - set AssetManager and include basic JS / CSS
String basicBundle = AssetManager.basicBundle(session, application, request);

      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

// BEFORE anything else happens - prevent caching
// of the HTML source
response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
// These headers can still be set after the earlier writes because only whitespace has been
// buffered so far and the 8192-byte buffer has not been committed.
response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader("Pragma", "no-cache"); // HTTP 1.0

// This is to measure how much time the page rendering requires
long lStart = System.currentTimeMillis();

// Standard page call -- place at the beginning of each one of your execution
// branches.
start.initOggettiContesto(session,application,request.getHeader("Accept-Language"));

// Automagically generate some useful objects  the QM Html generation library
LContext qhContext = (LContext)session.getAttribute("TPF_CONTESTO");
// The decoder and user come from the same session, right after initOggettiContesto. All three
// objects are used further down without further checks.
LDecoder qhDecoder = (LDecoder)session.getAttribute("TPF_DECODER");
LUser    qhUser    = (LUser)session.getAttribute("TPF_USER");

// Pending errors are shown at most once. The attribute is removed after it is read, so a reload
// does not repeat them, and errorList stays "" when none are stored.
LErrors qhErrors   = (LErrors)session.getAttribute("TPF_ERRORI");
String errorList = "";
if(qhErrors != null) {
    errorList = qhErrors.getError();
    session.removeAttribute("TPF_ERRORI");
}

// This one generator builds the create, delete and back buttons, and it is also handed to the row
// action decorator, so all of them share the same context and decoder.
HtmlGeneratorEx qhGenerator = new HtmlGeneratorEx(qhContext,qhDecoder);

// the main object that stores preferences information of customer & user
LayoutPrefsContainer laytPc = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
// Layout preferences are built on the first request of a session and cached under LAYOUT_PREFS.
// Later requests reuse the same object.
if (laytPc == null) {
	laytPc = new LayoutPrefsContainer(application, request);
	session.setAttribute("LAYOUT_PREFS", laytPc);
}

// this is the base path of the web application
String appRoot = Web.getWebApp(request);

// get the current theme
String currentTheme = NoCache.getCurrentTheme(request,qhContext);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(basicBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true when the system property envMode is missing or equals "production", and false
      // for any other value such as "development".
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8");
      out.write("\" />\n  ");
      // A logged-on user sees the title as is. Otherwise the same text goes through
      // laytPc.securedString with "-" as the second argument.
      if (qhUser.userLoggedOn()) {
      out.write("\n    <title>");
      out.print( "Acme QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
      } else {
      out.write("\n    <title>");
      out.print( laytPc.securedString("Acme QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
      }
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, qhContext));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the integer setting WEB_DisableBackHistory and the error text. The text
      // is passed through safeJSParmContent because it is placed inside a double-quoted JavaScript
      // string.
      out.print(qhContext.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errorList));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
      // Picks a body CSS class from the real file path, and the first substring match wins. For a
      // path under qm_adm ending in cfg2_qa_items_list.jsp, none of the named files match, so the
      // class becomes "qm-plain qm-admin".
      String pageClass = "";
      String realPath = application.getRealPath(request.getServletPath());
      if (realPath.contains("synchronizer.jsp")) {
        pageClass = "qm-synchro";
      } else
      if (realPath.contains("reports.jsp")) {
        pageClass = "qm-reports";
      } else
      if (realPath.contains("homepage")) {
        pageClass = "qm-homepage";
      } else
      if (realPath.contains("qa.jsp")) {
        pageClass = "qm-qa";
      } else
      if (realPath.contains("qap.jsp")) {
        pageClass = "qm-qap";
      } else
      if (realPath.contains("memo.jsp")) {
        pageClass = "qm-memo";
      } else
      if (realPath.contains("transcription.jsp")) {
        pageClass = "qm-transcription";
      }
      else {
        pageClass = "qm-plain";
        if (realPath.contains("qm_adm")) {
            pageClass += " qm-admin";
        }
      }
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(pageClass);
      // Every header link and button posts this single form to appRoot plus "/tpf". The two hidden
      // fields carry the verb and its parameter.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( appRoot);
      out.print( "/tpf");
      out.write("\" encoding=\"");
      out.print( "UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
      if (qhUser.userLoggedOn()) {
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( qhDecoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
      } else {
      // The not-logged-on branch runs the logo class through securedString, while the logged-on
      // branch always uses qm-logo.
      out.write("\n      <div class=\"");
      out.print( laytPc.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( qhDecoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
      }
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( qhDecoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(laytPc.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
      if (qhUser.userLoggedOn()) {
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // The real name and class description are HTML-escaped with Str.safeHtml before they are
      // written inside the div.
      out.print( Str.safeHtml(qhUser.getRealName()));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml(qhUser.getDesClasse()));
      out.write("\n          </div>\n      ");
      }
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( qhDecoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
      // The task, RSS, reset, info, licence, home and logoff links appear only for a logged-on
      // user. The task and RSS links also require the TASKS key.
      if (qhUser.userLoggedOn()) {
        if (qhUser.hasKey("TASKS")) {

          if (qhContext.getI("TASKS_toBeDone") > 0) {
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( qhDecoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
          } else {
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( qhDecoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
          }

          // now print tasks RSS link
          String strRSSTaskLink = qhContext.getS("RSS_TASKS");
              // The RSS link is written only when the RSS_TASKS context value is not empty. It
              // opens in a separate window.
              if (strRSSTaskLink.length() > 0) {
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(strRSSTaskLink);
      out.write("\" title=\"");
      out.print( qhDecoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
          } // only if string length > 0
        } // (end) only if the tasks business area is enabled
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print( qhDecoder.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print( qhDecoder.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print( qhDecoder.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print( qhDecoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print( qhDecoder.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
      }
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The flip menu is built from the context, user and decoder, and its drawHtml output is
      // written inside xMenu1.
      out.println(QmFlipMenu.generateQmFlipMenu(qhContext,qhUser,qhDecoder).drawHtml(qhContext));
      // Hovering the hamburger shows the buttons. On leaving it, a 300 ms timer hides them unless
      // the pointer lies within the menu box, whose top edge is taken as 16 px higher. For
      // example, a menu at top 100 with height 200 is kept open for pointer y values from 84 to
      // 300.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write("\n");
      // onLoadApplicativo sets TPF_VERBO to "qm_cfg2_qa_items" plus "_list" and TPF_XPAR1 to
      // "WithQuery". A plain submit, such as pressing Enter in the search box, therefore reloads
      // this list with the query applied.
      out.write("\n\n<script defer>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO");
      out.write(".value = \"");
      out.print( "qm_cfg2_qa_items");
      out.write("_list\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1");
      out.write(".value = \"WithQuery\";\n}\n\n\n</script>\n\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <h2>");
      out.print( qhDecoder.k("edit_qaitems_title"));
      out.write("</h2>\n\n  <div class=\"L-row L-justify-spacebetween\">\n\n    ");
      out.write("\n    ");
      out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
      // The search input's id and name are both the query field name for TABQA_FORMS_ITEMS. Its
      // value is the current query held in the context, HTML-encoded by XssFilter before it goes
      // into the attribute.
      out.print( PagedTransactor.getQueryField("TABQA_FORMS_ITEMS"));
      out.write("\" name=\"");
      out.print( PagedTransactor.getQueryField("TABQA_FORMS_ITEMS"));
      out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
      out.print( XssFilter.encodeToHtml( qhContext.getS( PagedTransactor.getQueryField("TABQA_FORMS_ITEMS"))));
      out.write("\" placeholder=\"");
      out.print( qhDecoder.k("tsk_lists_search"));
      out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
      out.write("\n\n    <div class=\"L-row L-gap-16\">\n      ");
      // The create button posts verb qm_cfg2_qa_items_edit with parameter "N". Delete runs the
      // client function deleteSelected('qm_cfg2_qa_items'), and back posts qm_cfg2_qa_forms_list.
      out.print( qhGenerator.button(qhDecoder.k("editor_create_new"),true,"","qm_cfg2_qa_items_edit","N") );
      out.write("\n      ");
      out.print( qhGenerator.buttonScript(qhDecoder.k("editor_delete_selected"),true,"","deleteSelected('qm_cfg2_qa_items')","Q-button-secondary"));
      out.write("\n      ");
      out.print( qhGenerator.iconButton("<span garlevan-icon='chevron-left'></span>"+qhDecoder.k("edit_record_backtolist"),true,"","qm_cfg2_qa_forms_list","","Q-button-tertiary"));
      out.write("\n    </div>\n  </div>\n\n\n  ");

	// setup
	SmartTableTransactor sstt = new SmartTableTransactor(qhContext, "TABQA_FORMS_ITEMS", "qm_cfg2_qa_items_list", ptQAItems.SORTINGS);
	// The table is keyed by TABQA_FORMS_ITEMS, posts back with verb qm_cfg2_qa_items_list and
	// sorts by ptQAItems.SORTINGS. The decoder is set before any columns are added.
	sstt.setDecoder(qhDecoder);
	// The arguments are header, source column index, width and decorator. Index 0 feeds both this
	// selection checkbox and the final action column, and selectAll toggles every row checkbox.
	sstt.addColumn("<input type='checkbox' onclick='selectAll(this);'></input>", 0, "30px", new SelectDecor());
	sstt.addColumn(qhDecoder.k("edit_qaitems_engagement_code"), 1, "150", "itc", new SafeHtmlDecor() );
	sstt.addColumn(qhDecoder.k("edit_qaitems_description"), 2, "350", "itd", new SafeHtmlDecor());
	// Unlike the addColumn calls, which pass already decoded header text, withCol is given the raw
	// key "edit_qaitems_weight" and a numeric cell type.
	sstt.withCol( "edit_qaitems_weight", 3, "60", DataColumn.as(Cell.Contents.NUMBER) );
	sstt.addColumn(qhDecoder.k("edit_qaitems_shortcut"),    4,     "40", new YesNoDecor() );
	// Display order is not index order. Section shortcut reads index 8 and appears before
	// mandatory, which reads index 7.
	sstt.addColumn(qhDecoder.k("edit_qaitems_section_shortcut"),    8,     "40", new YesNoDecor() );
	sstt.addColumn(qhDecoder.k("edit_qaitems_mandatory"),    7,     "40", new YesNoMandatoryDecor() );
	sstt.addColumn("&nbsp;",  0, "40", new BmItemDecor(qhGenerator,"qm_cfg2_qa_items"));
	
	// The summary row appears only when the whole query has rows. It shows the total count,
	// previous and next buttons that post "P" or "N" and are enabled by hasPreviousPage and
	// hasNextPage, and the text "page X of Y".
	if (sstt.getNRigheTotaliQuery()>0) {
  
      out.write("\n      ");
      out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
      out.print( qhDecoder.k("editor_items_found") );
      out.write(' ');
      out.print( sstt.getNRigheTotaliQuery());
      out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
      out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>",sstt.hasPreviousPage(),"qm_cfg2_qa_items_list", "P"));
      out.write("\n    ");
      out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>",sstt.hasNextPage(),"qm_cfg2_qa_items_list", "N"));
      out.write("\n    |\n    <div>");
      out.print( qhDecoder.k("editor_n_page"));
      out.write(' ');
      out.print( sstt.getPaginaCorrenteQuery());
      out.write(' ');
      out.print( qhDecoder.k("editor_page_of"));
      out.write(' ');
      out.print( sstt.getNPagineTotaliQuery());
      out.write("</div>\n  </div>\n</div>\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 } 
      out.write('\n');
      out.write(' ');
      out.write(' ');
 
  	// if found a row, display the result!
	if (sstt.numRows()>0) {
	  // The table is rendered only when the current page holds rows, which is a separate check
	  // from the query total. If the total is above 0 but the page is empty, the summary and
	  // bottom buttons appear with no table.
	  sstt.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
      out.println(sstt.render());
    }
  
	// A total of 0 shows the no-items box. Any other total repeats the previous and next buttons
	// below the table.
	if (sstt.getNRigheTotaliQuery()==0) { 
  
      out.write("\n      ");
      out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
      out.print( qhDecoder.k("editor_no_items_found") );
      out.write("\n  </div>\n</div>\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 
	} else { 
	  
      out.write("\n      ");
      out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
      // Only the previous button is wrapped in its own div here; the next button is printed bare.
      out.println("<div>" + GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>",sstt.hasPreviousPage(),"qm_cfg2_qa_items_list", "P") + "</div>");
      out.write('\n');
      out.write(' ');
      out.write(' ');
      out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>",sstt.hasNextPage(),"qm_cfg2_qa_items_list", "N"));
      out.write("\n</div>\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 } 
      out.write("\n\n</div>\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

	String formattedDate;

    try {
        // The date uses the localized pattern from the dateformat_completeshort key. Any Throwable
        // falls back to "LOCALE:" followed by the decoder's locale, so the footer still renders.
        formattedDate = U.gtData(qhDecoder.k("dateformat_completeshort"), new java.util.Date());
    } catch (Throwable t) {
        formattedDate = "LOCALE:" + qhDecoder.getLocale();
    }
 

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
      // The logged-on branch writes the footer logo link directly. The other branch passes both
      // the class and the URL through securedString.
      if (qhUser.userLoggedOn()) {
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.acme.example");
      out.write("')\" >\n          </div>  \n        ");
      } else {
      out.write("\n          <div class=\"");
      out.print( laytPc.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print( laytPc.securedString("https://www.acme.example",""));
      out.write("')\" >\n          </div>\n        ");
      }
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( appRoot);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
      // Elapsed time since lStart, written as an HTML comment. For example, a start of 1000 and a
      // current time of 1042 print "Page rendering took: 42ms".
      out.println("<!-- Page rendering took: " + (System.currentTimeMillis()-lStart) + "ms -->");
      // Invalidation comes after every session read on the page, so the remaining output uses only
      // local references and no longer touches the session.
      if (qhContext.defined("USER_SESSION_ABANDON")) {
      		session.invalidate();
      		out.println("<!-- Session abandon -->");
      	}
      out.write("\n\n      ");
      // The label is written directly for a logged-on user and through securedString otherwise.
      // Both branches then append the formatted date.
      if (qhUser.userLoggedOn()) {
      out.write("\n          ");
      out.print( "26.10.3 - ");
      out.write(' ');
      out.print( formattedDate);
      out.write("\n      ");
      } else {
      out.write("\n          ");
      out.print( laytPc.securedString("26.10.3 -"));
      out.write(' ');
      out.print( formattedDate);
      out.write("\n      ");
      }
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
    } catch (Throwable t) {
      // A SkipPageException ends the page quietly. For any other error, a committed response has
      // its buffered remainder flushed, and an uncommitted one is cleared so the error page starts
      // from an empty buffer. IOExceptions during this step are ignored.
      if (!(t instanceof SkipPageException)) {
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // handlePageException sends the error to the error page named at page context creation. If
        // no page context was ever obtained, the error is wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including early failures, and returns the page context to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
