/*
 * Renders the memo page for the current session: it sets no-cache headers, prepares per-session
 * context objects, then writes a full HTML document with a head, a header of user links and a
 * menu, a body holding only a loading spinner, an empty memo element and two script globals, and a
 * footer with render time and a date. The session attributes TPF_CONTESTO, TPF_DECODER, TPF_USER
 * and LAYOUT_PREFS are shared with other pages, and start.initOggettiContesto must run before they
 * are read. All output goes through one buffered writer, so an exception before the buffer is
 * committed discards the partial page and hands the error to the page's error handler instead.
 */
package jsps;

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
 * The container keeps one instance and may run _jspService for many requests at once, so
 * per-request data stays in locals and the only instance state is the two lazily created fields
 * below.
 */
public final class memo_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Shared by all requests; supplies and later takes back the PageContext used for each one.
   */
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Keyed by the path of each fragment this page includes, with a long value per path; returned as
   * is by getDependants, and LinkedHashMap keeps the insertion order below.
   */
  private static Map<String,Long> _jspx_dependants;

  static {
    _jspx_dependants = new LinkedHashMap<String,Long>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/spinner_div.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Names of imported packages, reported through getPackageImports; filled once in the static
   * block below and never changed afterwards.
   */
  private static final Set<String> _jspx_imports_packages;

  /**
   * Fully qualified names of single imported classes, reported through getClassImports.
   */
  private static final Set<String> _jspx_imports_classes;

  static {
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
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_classes = new LinkedHashSet<String>(14);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.NoCache");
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
   * Both fields are volatile because the getters below use double-checked locking; without it a
   * thread could see a non-null reference to an object whose construction it does not yet see.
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
   * The first null test skips the lock once the factory exists; the second, inside the lock, stops
   * two threads that both saw null from each assigning one. It needs getServletConfig, so it only
   * works after servlet initialisation.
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
   * Same double-checked pattern as the expression factory, built from the servlet config on first
   * use.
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
   * No per-instance setup is needed, so the init and destroy hooks are empty.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Handles each request from start to finish, writing the whole page into the PageContext writer
   * and sending failures to the error page.
   */
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
      throws IOException, ServletException {

    // Method checks are skipped on an ERROR dispatch, so this page still renders when the
    // container forwards a failed request made with any method.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; no page is rendered.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets 405 plus the same Allow header.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    final PageContext pageContext;
    HttpSession session = null;
    final ServletContext application;
    JspWriter out = null;
    final Object page = this;
    // Declared outside the try so the catch block can still reach the writer; it stays null if the
    // failure happens before getOut.
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // The content type and charset must be set before the writer is obtained on the next line,
      // or the writer would not encode in UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: error page path, session required, an 8192-byte buffer and autoflush. Later
      // exceptions are forwarded to that error page by handlePageException.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n");
      // Computed up front and printed later as the first item inside the head element.
      final String bundle = AssetManager.memoBundle(session, application, request );
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

// Headers can still be set here because only whitespace has been written so far, well within the
// 8192-byte buffer, so nothing is committed. A past Expires date plus no-store tells browsers and
// proxies to fetch the page again on every visit.
response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader("Pragma" ,"no-cache");
// Start time for the render duration printed in an HTML comment in the footer.
long startParsing = System.currentTimeMillis();
// Fills the session attributes read on the next lines and takes the browser's Accept-Language
// header as input, so it must come before any of those reads.
start.initOggettiContesto(session, application, request.getHeader("Accept-Language") );
LContext contesto    = (LContext)  session.getAttribute("TPF_CONTESTO");
LDecoder decoder     = (LDecoder)  session.getAttribute("TPF_DECODER");
LUser user           = (LUser)     session.getAttribute("TPF_USER");
String errore        = "";
// Errors are shown once only: the message is copied into errore and the attribute is removed, so
// the next render gets the empty default.
LErrors errori       = (LErrors) session.getAttribute("TPF_ERRORI");
if (errori!=null){
  errore = errori.getError();
  errori = null;
  session.removeAttribute("TPF_ERRORI");
}
HtmlGeneratorEx generatore = new HtmlGeneratorEx(contesto, decoder);
// Layout preferences are built on a session's first request and reused from the session after
// that.
LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
if (layoutPrefs==null){
  layoutPrefs = new LayoutPrefsContainer(application, request);
  session.setAttribute("LAYOUT_PREFS", layoutPrefs);
}

// Web application prefix used for the form action, the font URL and the spacer image.
final String applic     = Web.getWebApp(request);

NoCache.getCurrentTheme(request, contesto);

out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
out.print( bundle );
out.write("\n\n  <script>\n      window.isProduction = ");
// Prints true unless the envMode system property is set to something other than "production"; with
// the property unset, the default makes it true.
out.print( System.getProperty("envMode", "production").equals("production") );
out.write("\n  </script>\n\n  ");
out.print( AssetManager.hotReload(session, application, request) );
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( "UTF-8" );
out.write("\" />\n  ");
// Logged-on users get the title as is; otherwise it passes through layoutPrefs.securedString with
// "-" as the second argument, as do the logo class, footer link and version text further down.
if (user.userLoggedOn()){
out.write("\n    <title>");
out.print( "Vendor QueueMetrics version 26.10.3" );
out.write("</title>\n  ");
} else {
out.write("\n    <title>");
out.print( layoutPrefs.securedString("Vendor QueueMetrics version 26.10.3", "-") );
out.write("</title>\n  ");
}
out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print( NoCache.favicon(request, contesto) );
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
// doOnLoad gets the integer WEB_DisableBackHistory from the context, then the error text as a
// quoted string.
out.print( contesto.getI("WEB_DisableBackHistory") );
out.write(',');
out.write(' ');
out.write('"');
// the error text ends up inside a JavaScript string literal
out.print( errore == null ? null : errore.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n").replace("<", "\\u003c") );
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
// The body class comes from the servlet's real path, and the first matching test wins. For
// example, a path ending in memo.jsp gives "qm-memo", and a path containing qm_adm that matches
// none of the tests gives "qm-plain qm-admin".
String bodyClass = "";
String realPath = application.getRealPath(request.getServletPath());
if (realPath.contains("synchronizer.jsp")) {
  bodyClass = "qm-synchro";
} else if (realPath.contains("reports.jsp") ) {
  bodyClass = "qm-reports";
} else if (realPath.contains("homepage") ) {
  bodyClass = "qm-homepage";
} else if (realPath.contains("qa.jsp") ) {
  bodyClass = "qm-qa";
} else if (realPath.contains("qap.jsp") ) {
  bodyClass = "qm-qap";
} else if (realPath.contains("memo.jsp") ) {
  bodyClass = "qm-memo";
} else if (realPath.contains("transcription.jsp") ) {
  bodyClass = "qm-transcription";
} else {
  bodyClass = "qm-plain";
  if (realPath.contains("qm_adm")){
    bodyClass = bodyClass + " qm-admin";
  }
}

out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print( bodyClass);
// The form opened here is closed only after the footer, so every control in the header, body and
// footer submits by POST to applic plus "/tpf". It carries the two hidden fields TPF_VERBO and
// TPF_XPAR1 with empty values.
out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
out.print(applic+"/tpf");
out.write("\" encoding=\"");
out.print( "UTF-8" );
out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print( "TPF_VERBO" );
out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print( "TPF_XPAR1" );
out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
// Both branches emit the same logo element with the same click target; only the class attribute
// differs, going through securedString when no user is logged on.
if (user.userLoggedOn()){
out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>  \n    ");
} else {
out.write("\n      <div class=\"");
out.print( layoutPrefs.securedString( "qm-logo", ""));
out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>\n    ");
}
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n      <img src=\"");
out.print( layoutPrefs.getLogo() );
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
// Name and class description are passed through Str.safeHtml before being written into the markup.
if (user.userLoggedOn()){
out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
out.print(Str.safeHtml(user.getRealName()));
out.write(' ');
out.write('|');
out.write(' ');
out.print(Str.safeHtml(user.getDesClasse()));
out.write("\n          </div>\n      ");
}
out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
out.print( decoder.k("hdr_links"));
out.write("\">\n\n\n        ");
// The whole set of header links is written only for a logged-on user; the task link also needs the
// TASKS key.
if (user.userLoggedOn()){
  if (user.hasKey("TASKS")){
    if (contesto.getI("TASKS_toBeDone")>0){
        out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
        out.print( decoder.k("hdr_tasks"));
        out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
    } else {
        out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
        out.print( decoder.k("hdr_tasks"));
        out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
    }
    // The RSS link is added only when RSS_TASKS is non-empty, and it opens in a separate browsing
    // context named _new.
    String rss = contesto.getS("RSS_TASKS");
    if (rss.length()>0){
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print( rss );
      out.write("\" title=\"");
      out.print( decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
    }
  }
out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
out.print( decoder.k("hdr_resetquery"));
out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
out.print( decoder.k("hdr_user"));
out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
out.print( decoder.k("fp_licenceinfo"));
out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
out.print( decoder.k("hdr_logoff"));
out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
}
out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
// The menu is built per request from the context, user and decoder; println adds a trailing
// newline after its HTML.
out.println(QmFlipMenu.generateQmFlipMenu(contesto, user, decoder).drawHtml(contesto) );
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write('\n');
FA.startTransactionIfNoUser(request, response, "qm_start", "");
// The font URL is prefixed with applic so it resolves under the web application's path rather than
// the server root.
out.write("\n\n<style>\n\t@font-face {\n\t    font-family: \"Open Sans\";\n\t    src: url(");
out.print( applic );
out.write("/img/fonts/OpenSans-Regular.ttf);\n\t}\n</style>\n\n");
out.write("<div class=\"sk-cube-grid\" style=\"margin-top: 25%; margin: auto;\" id=\"spinner\">\n        <div class=\"sk-cube sk-cube1\"></div>\n        <div class=\"sk-cube sk-cube2\"></div>\n        <div class=\"sk-cube sk-cube3\"></div>\n        <div class=\"sk-cube sk-cube4\"></div>\n        <div class=\"sk-cube sk-cube5\"></div>\n        <div class=\"sk-cube sk-cube6\"></div>\n        <div class=\"sk-cube sk-cube7\"></div>\n        <div class=\"sk-cube sk-cube8\"></div>\n        <div class=\"sk-cube sk-cube9\"></div>\n</div>    ");
// Both values are printed without quotes, so the context strings are emitted directly as
// JavaScript expressions assigned to the globals.
out.write("\n\n<script>\n    var CurrentLanguage = ");
out.print( contesto.getS("MEMO_LanguageLabels"));
out.write(";\n    var EnvironmentSetup = ");
out.print( contesto.getS("MEMO_cfg"));
out.write(";\n</script>\n\n<div id=\"memo\"></div>\n\n");
out.write('\n');
out.write("\n</div>\n</main>\n\n");
out.write('\n');
out.write(' ');
out.write(' ');

// The current time is formatted with the locale's dateformat_completeshort pattern. Any Throwable,
// such as an unusable pattern, falls back to "LOCALE:" plus the decoder's locale so the footer
// still renders.
String lastUpdated;
try {
  lastUpdated = U.gtData( decoder.k("dateformat_completeshort"), new Date() );
} catch (Throwable ee){
  lastUpdated = "LOCALE:" + decoder.getLocale();
}

out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
if (user.userLoggedOn()){
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print( "https://www.vendor.example" );
out.write("')\" >\n          </div>  \n        ");
} else {
out.write("\n          <div class=\"");
out.print( layoutPrefs.securedString("qm-footer-logo",""));
out.write("\" onclick=\"myhref('");
out.print( layoutPrefs.securedString("https://www.vendor.example",""));
out.write("')\" >\n          </div>\n        ");
}
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
out.print( applic );
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// Elapsed time since startParsing; for example, a start at 1000 ms and a current time of 1042 ms
// prints "took: 42ms" inside an HTML comment.
out.println( "<!-- Page rendering took: "+ (System.currentTimeMillis() - startParsing) + "ms -->" );
      	// The session is invalidated only after nearly all output is written. The rest of the
      	// method uses only local references and no longer touches session, which would throw
      	// IllegalStateException once invalidated.
      	if (contesto.defined("USER_SESSION_ABANDON")){
            session.invalidate();
            out.println("<!-- Session abandon -->");
        }
      
out.write("\n\n      ");
// As in the header, the logged-off branch sends the version text through securedString before the
// date.
if (user.userLoggedOn()){
out.write("\n          ");
out.print("26.10.3" +  " - ");
out.write(' ');
out.print(lastUpdated);
out.write("\n      ");
} else {
out.write("\n          ");
out.print(layoutPrefs.securedString("26.10.3" + " -"));
out.write(' ');
out.print(lastUpdated);
out.write("\n      ");
}
out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
    } catch (Throwable t) {
      // SkipPageException ends the page without error handling. For any other failure an
      // uncommitted buffer is cleared so partial HTML does not precede the error page, while an
      // already committed response is flushed as it stands. An IOException during this step is
      // ignored so the original error is still handled.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0) {
          try {
                  if (response.isCommitted()) {
                    out.flush();
                  } else {
                    out.clearBuffer();
                  }
            } catch (IOException ex) {}
          }
        // Forwards to the error page named when the page context was created; if failure came
        // before that context existed, the error is wrapped in ServletException instead.
        if (_jspx_page_context != null){
          _jspx_page_context.handlePageException(t);
        }
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every outcome, returning the page context to the shared factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
