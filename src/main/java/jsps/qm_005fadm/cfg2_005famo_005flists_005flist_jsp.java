/*
 * Renders the admin list page for AMO lists: it answers the HTTP method check, prepares the
 * session-scoped context, decoder, user and layout objects, and then streams one HTML page with
 * header, body and footer into the JSP writer. The session attributes TPF_CONTESTO, TPF_DECODER,
 * TPF_USER, TPF_ERRORI and LAYOUT_PREFS are shared with the rest of the application, and
 * start.initOggettiContesto is called before any of them is read. The body loads two decoder
 * tables and builds a SmartTableTransactor over the TABAMO_LISTS query, and that one table object
 * drives the item count, the paging buttons, the rendered rows and the no-results box. Every page
 * action posts the single form to /tpf, with the verb and parameter carried in two hidden fields.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptAmoLists;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.ValidFromDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.XssFilter;
import it.garlevan.tpf.presentation.html.decorators.decoderDecor;
import it.garlevan.tpf.transaction.db.PagedTransactor;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public final class cfg2_005famo_005flists_005flist_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared factory that supplies and later reclaims the PageContext used by each request in
   * _jspService.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Included fragments mapped to a long value each, returned unchanged by getDependants; the
   * static block fills it once, when the class loads.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // A LinkedHashMap keeps the fragments in the order they are put, and the initial capacity of 9
    // matches the nine entries.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(9);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/21_qm_adm_transazione_standard.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/20_qm_adm_searchbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/23_qm_adm_buttons.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/11_qm_adm_garlevan_pagination.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/30_qm_adm_noresultsbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/10_qm_adm_pagination_buttons.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package and class import names reported through getPackageImports and getClassImports; both
   * sets are filled once in the static block below.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<>(18);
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
    _jspx_imports_classes = new java.util.LinkedHashSet<>(20);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.ValidFromDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.configurazione.cfg2.ptAmoLists");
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
   * Returns the shared static map itself, so a caller that changes it changes it for every
   * instance.
   */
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
   * Both fields are volatile so that the double-checked locking in the two getters below never
   * lets a thread see a half-built object.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  /**
   * Builds the expression factory lazily. The first null check avoids the lock once the field is
   * set, and the second check inside synchronized(this) stops two threads that both saw null from
   * each building one.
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
   * Same lazy double-checked pattern as _jsp_getExpressionFactory, here for the InstanceManager
   * taken from the servlet config.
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

  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  private static String escapeJsString(String s) {
    String v = String.valueOf(s);
    StringBuilder sb = new StringBuilder(v.length());
    for (char c : v.toCharArray()) {
      // Quotes and backslash could end or alter the literal, and < > & could close the script
      // element. Characters below 0x20 and the two line and paragraph separators 0x2028 and 0x2029
      // are escaped so the literal never spans a line break.
      if (c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&' || c < 0x20 || (int) c == 0x2028 || (int) c == 0x2029) {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Handles one request from start to end. The page is written in a fixed order: headers, head,
   * header bar, list body, footer. Any Throwable other than SkipPageException is passed to the
   * page context's exception handling.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // Requests that reach the page through an error dispatch skip the method check, so the page
    // can still render as part of error handling whatever the original method was.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS only advertises the allowed methods and returns without a body. Any method other
      // than GET, POST or HEAD gets a 405 with the same Allow header.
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
      // The arguments set /sys_errore_jsp.jsp as the error page, require a session, and use an
      // 8192-byte buffer with autoflush. Because of the buffer, the catch block below can still
      // clear partial output when nothing has been committed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
// Called before any session object is read, with "qm_start" and an empty string as its arguments.
FA.startTransactionIfNoUser(request, response, "qm_start", "");
      out.write('\n');
java.lang.String baseJs = AssetManager.basicBundle(session, application, request);
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 
// These three headers together tell browsers and proxies not to store or reuse the page, so the
// list is fetched again on every visit.
response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader("Pragma", "no-cache");

// Start time in milliseconds; the footer subtracts it from the end time and writes the difference
// as an HTML comment.
long begin = System.currentTimeMillis(); // start generation timer
// Must run before the three getAttribute calls below, which cast the TPF_* session attributes with
// no null check. The Accept-Language header is passed on here.
start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
// A missing attribute yields null, and later calls such as user.userLoggedOn() would then throw
// into the catch block at the end of the method.
LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
LUser user = (LUser) session.getAttribute("TPF_USER");

// Carichiamo l'indicazione di errori, se ci sono
LErrors errori = (LErrors) session.getAttribute("TPF_ERRORI");
// Stays an empty string when no error is pending. It is passed through escapeJsString into
// doOnLoad, so the script receives either the message or "".
String errore_o_vuoto = "";
if (errori != null) {
	errore_o_vuoto = errori.getError();
	errori = null;
	// Removing the attribute makes a stored error appear on one render only; a reload will not
	// show it again.
	session.removeAttribute("TPF_ERRORI");
}

// Generatore HTML
HtmlGeneratorEx htmlGen = new HtmlGeneratorEx(contesto, decoder);

// Determiniamo gli attributi dei links basati sul preset del layout. In base a scelte dell'utente potrebbero variare
LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
// Layout preferences are built once per session and cached under LAYOUT_PREFS, so later requests
// reuse the same object.
if (layoutPrefs == null) { layoutPrefs = new LayoutPrefsContainer(application, request); session.setAttribute("LAYOUT_PREFS", layoutPrefs); }

// Context path prefix used for the form action and for the spacer image in the footer.
String webApp = Web.getWebApp(request);

// Inizialize theme
String currentTheme = NoCache.getCurrentTheme(request, contesto);
      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(baseJs);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true when the envMode system property is missing or equals "production", and false
      // for any other value.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
// A logged-on user gets the plain title text. Otherwise the title text and "-" are passed to
// layoutPrefs.securedString.
if (user.userLoggedOn()) { 
      out.write("\n    <title>");
      out.print("Examplesoft QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
} else { 
      out.write("\n    <title>");
      out.print(layoutPrefs.securedString("Examplesoft QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
} 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, contesto));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      out.print(contesto.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      // The pending error is placed inside a double-quoted script literal, which is why it goes
      // through escapeJsString and not the HTML encoder.
      out.print(escapeJsString(errore_o_vuoto));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 
String bodyclass = "";
// The body class is chosen from the file-system path of the requested servlet, not from the
// request URL.
String realPath = application.getRealPath(request.getServletPath());
// The tests run in this order and the first match wins, so a path containing both "reports.jsp"
// and "qa.jsp" gets qm-reports. "homepage" has no extension and matches any path that contains it.
if (realPath.contains("synchronizer.jsp")) {
  bodyclass = "qm-synchro";
} else if (realPath.contains("reports.jsp")) {
  bodyclass = "qm-reports";
} else if (realPath.contains("homepage")) {
  bodyclass = "qm-homepage";
} else if (realPath.contains("qa.jsp")) {
  bodyclass = "qm-qa";
} else if (realPath.contains("qap.jsp")) {
  bodyclass = "qm-qap";
} else if (realPath.contains("memo.jsp")) {
  bodyclass = "qm-memo";
} else if (realPath.contains("transcription.jsp")) {
  bodyclass = "qm-transcription";
} else  {
  bodyclass = "qm-plain";
  // Only the fallback case adds the admin marker. For example, a path containing "qm_adm" and none
  // of the earlier names gives "qm-plain qm-admin".
  if (realPath.contains("qm_adm")) { 
      bodyclass = bodyclass + " qm-admin";  
  }
} 
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(bodyclass);
      // Every page action posts this one form to webApp plus "/tpf". The two hidden fields that
      // follow carry the verb and one parameter, and onLoadApplicativo fills them in.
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

      // The two branches differ only in the logo class: a logged-on user gets "qm-logo" directly,
      // and otherwise it goes through layoutPrefs.securedString.
      if (user.userLoggedOn()) { 
        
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

        // The user's real name and class description are shown only after logon, and both go
        // through Str.safeHtml before output.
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

          // Task, reset, info, licence, home and logoff links are written only for a logged-on
          // user. Each link carries its action in data-verb and data-param.
          if (user.userLoggedOn()) {

            //Tasks
            if (user.hasKey("TASKS")) {
              // The task link is shown only to users with the TASKS key. Both branches of the
              // count test write the same link, whatever the count is.
              int taskcount = contesto.getI("TASKS_toBeDone");
              if (taskcount > 0)
              {
          
      
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 
              }
              else
              {
          
      
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
      
              }
              // The RSS link appears only when RSS_TASKS is not empty, and the URL is written into
              // href exactly as stored.
              String rssUrl = contesto.getS("RSS_TASKS");
              if (rssUrl.length() > 0) { 
          
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(rssUrl);
      out.write("\" title=\"");
      out.print(decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
         } // RSS
        } // TASKS
          
      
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
 
        } // userLoggedOn
         
      
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");

      
      // The flip menu is built from the context, user and decoder on every request, then drawn
      // into the xMenu1 container.
      out.println(QmFlipMenu.generateQmFlipMenu(contesto, user, decoder).drawHtml(contesto));
      
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');

// These decoder tables must be loaded before the table renders, because the state and dialer-state
// columns below use decoderDecor with these same names.
decoder.load("amo_list_states", "amo_list_states.txt", 0, 1);   
decoder.load("amo_dialer_states", "amo_dialer_states.txt", 0, 1);    

      out.write('\n');
      out.write('\n');
      // Writes onLoadApplicativo, which fills the hidden fields so that a plain submit reloads
      // this list. The verb is built as "qm_cfg2_amo_lists" plus "_list", giving
      // qm_cfg2_amo_lists_list, and the parameter is "WithQuery".
      out.write("<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"");
      out.print("qm_cfg2_amo_lists");
      out.write("_list\";\n    document.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"WithQuery\";\n}\n</script>\n");
      out.write("\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <h2 class=\"L-row\">");
      // The heading starts with the value stored under TABAMO_LISTS__depOnQueueName, HTML-encoded
      // before output.
      out.print(XssFilter.encodeToHtml(contesto.getS("TABAMO_LISTS__depOnQueueName")));
      out.write("<span garlevan-icon=\"chevron-right\"></span>");
      out.print(decoder.k("edit_amo_lists_list"));
      out.write("</h2>\n  <div class=\"qm-editor-search\">\n    ");
      out.write("\n    ");
      // The back button posts the verb qm_cfg2_amo_campaigns_list with an empty parameter.
      out.println( GarlevanHtml.tertiaryButton("<span garlevan-icon='chevron-left'></span>" + decoder.k("edit_record_back"), true, "qm_cfg2_amo_campaigns_list", "") );
      out.write("\n    ");
      out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
      // The search box's id and name both come from PagedTransactor.getQueryField for
      // TABAMO_LISTS, so the submitted field name is the one the paged query reads.
      out.print( PagedTransactor.getQueryField("TABAMO_LISTS") );
      out.write("\" name=\"");
      out.print( PagedTransactor.getQueryField("TABAMO_LISTS") );
      out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
      // The value stored in the context under that same query field is written back into the box,
      // HTML-encoded, so the current filter stays visible after each reload.
      out.print(XssFilter.encodeToHtml(contesto.getS(PagedTransactor.getQueryField("TABAMO_LISTS"))));
      out.write("\" placeholder=\"");
      out.print( decoder.k("tsk_lists_search") );
      out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
      out.write("\n    ");
      out.write("\n\n<div class=\"qm-editor-button\">\n  ");
      // The create button posts the verb qm_cfg2_amo_lists_edit with parameter "N".
      out.print(htmlGen.button(decoder.k("editor_create_new"), true, "", "qm_cfg2_amo_lists_edit", "N", "Q-button-primary"));
      out.write("\n</div>\n<div>\n  ");
      // This button runs a script instead of posting a verb. It calls deleteSelected with the base
      // name qm_cfg2_amo_lists, and the rows it acts on come from the checkbox column below.
      out.print( htmlGen.buttonScript(decoder.k("editor_delete_selected"), true, "", "deleteSelected('qm_cfg2_amo_lists')", "Q-button-secondary") );
      out.write("\n</div>");
      out.write("\n  </div>\n\n  ");
// One table object drives the rest of the body: the item count, the paging state, the rendered
// rows and the no-results check. It uses the TABAMO_LISTS key, the list verb
// qm_cfg2_amo_lists_list for paging, and the sort options in ptAmoLists.SORTINGS.
it.garlevan.tpf.presentation.html.SmartTableTransactor tabella = new it.garlevan.tpf.presentation.html.SmartTableTransactor(contesto, "TABAMO_LISTS",
    "qm_cfg2_amo_lists_list", ptAmoLists.SORTINGS);
// The header checkbox calls selectAll on each click. The numeric argument of the columns runs 0 to
// 8, then 10, and the closing edit column passes 0 again, the same as this column.
tabella.addColumn("<input type='checkbox' onclick='selectAll(this);'></input>", 0, "30px", new SelectDecor());
tabella.addColumn(decoder.k("edit_amo_list_name"), 1, "150px", 
  "nome", new SafeHtmlDecor());
tabella.addColumn(decoder.k("edit_amo_list_weight"), 2, "150px", 
    "nome", new SafeHtmlDecor());
tabella.addColumn(decoder.k("edit_amo_list_state"), 3, "150px", 
    "nome", new decoderDecor(decoder, "amo_list_states"));
tabella.addColumn(decoder.k("edit_amo_list_dialer_state"), 4, "150px", 
      "nome", new decoderDecor(decoder, "amo_dialer_states"));
tabella.addColumn(decoder.k("edit_amo_list_n_added"), 5, "150px", 
      "nome", new SafeHtmlDecor());
tabella.addColumn(decoder.k("edit_amo_list_n_completed"), 6, "150px", 
        "nome", new SafeHtmlDecor());
tabella.addColumn(decoder.k("edit_amo_list_n_pulled"), 7, "150px", 
          "nome", new SafeHtmlDecor());
tabella.addColumn(decoder.k("edit_amo_list_last_pull"), 8, "150px", 
            "nome", new ValidFromDecor());
// This is the only column that passes 10, so no column is added with the value 9.
tabella.addColumn(decoder.k("edit_amo_list_pull_by"), 10, "150px", 
              "nome", new SafeHtmlDecor());
// Per-row edit button column, built with the shared htmlGen and the base name qm_cfg2_amo_lists.
tabella.addColumn("&nbsp;", 0, "20px", new PtButtonModificaDecor(htmlGen, "qm_cfg2_amo_lists"));




      // prendiamo il numero di righe totali della query, per poter paginare
      if (tabella.getNRigheTotaliQuery() > 0) {
      
      
      // The count and paging bar appears only when the query's total row count is above zero.
      // Previous and next post the list verb with "P" or "N", and each button's enabled flag comes
      // from hasPreviousPage or hasNextPage.
      out.write("\n\n  ");
      out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
      out.print(decoder.k("editor_items_found"));
      out.write(' ');
      out.print(tabella.getNRigheTotaliQuery());
      out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
      out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", tabella.hasPreviousPage(), "qm_cfg2_amo_lists_list", "P") );
      out.write("\n    ");
      out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", tabella.hasNextPage(), "qm_cfg2_amo_lists_list", "N") );
      out.write("\n    |\n    <div>");
      out.print(decoder.k("editor_n_page"));
      out.write(' ');
      out.print(tabella.getPaginaCorrenteQuery());
      out.write(' ');
      out.print(decoder.k("editor_page_of"));
      out.write(' ');
      out.print(tabella.getNPagineTotaliQuery());
      out.write("</div>\n  </div>\n</div>\n");
      out.write("\n\n  ");
 } 
      out.write('\n');
      out.write(' ');
      out.write(' ');
			 // numRows and getNRigheTotaliQuery are tested separately. The table is rendered only
			 // when the current page has rows, while the choice below between the no-results box
			 // and the bottom paging buttons uses the query's total.
			 if (tabella.numRows() > 0) { 
tabella.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
    
      out.println(tabella.render());
 
		}
			  // With a total of 0 there is no count bar, no table and no bottom paging, only the
			  // not-found message. Any total above zero adds a second pair of previous and next
			  // buttons under the table.
			  if (tabella.getNRigheTotaliQuery() == 0) { 
      out.write('\n');
      out.write(' ');
      out.write(' ');
      out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
      out.print(decoder.k("editor_no_items_found"));
      out.write("\n  </div>\n</div>\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 } else { 
      out.write("\n\n  ");
      out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
      // Same verb and "P" and "N" parameters as the top bar, so both pairs of paging buttons
      // behave the same.
      out.println("<div>" + GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", tabella.hasPreviousPage(), "qm_cfg2_amo_lists_list", "P")  + "</div>");
      out.write('\n');
      out.write(' ');
      out.write(' ');
      out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", tabella.hasNextPage(), "qm_cfg2_amo_lists_list", "N"));
      out.write("\n</div>\n");
      out.write("\n\n  ");
 } 
      out.write("</div>\n\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 
// The footer shows the current time in the decoder's dateformat_completeshort format. Any
// Throwable from formatting, such as an unusable pattern, is caught, and "LOCALE:" plus the
// decoder locale is shown instead, so the footer still renders.
java.lang.String dataAggiornamento = "";
try {
  dataAggiornamento = U.gtData(decoder.k("dateformat_completeshort"), new java.util.Date()); 
} catch (java.lang.Throwable t) {
  dataAggiornamento = "LOCALE:" + decoder.getLocale();
}

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");

        if (user.userLoggedOn()) { 
      
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.examplesoft.example");
      out.write("')\" >\n          </div>  \n        ");
 
        } else { 
        
      out.write("\n          <div class=\"");
      out.print(layoutPrefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(layoutPrefs.securedString("https://www.examplesoft.example", ""));
      out.write("')\" >\n          </div>\n        ");
}
        
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webApp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

        // After the render time is logged, a defined USER_SESSION_ABANDON invalidates the session.
        // The footer code after that point reads only the user and layoutPrefs objects already
        // held in local variables.
        long endLoading = System.currentTimeMillis();
        out.println("<!-- Page rendering took: " + (endLoading - begin) + "ms -->");
      
		    // Trapping for session abandon
		    if (contesto.defined("USER_SESSION_ABANDON")) { session.invalidate(); out.println("<!-- Session abandon -->");}
      
      out.write("\n\n      ");
 // The version text is written directly for a logged-on user and through layoutPrefs.securedString
 // otherwise, followed in both cases by the date or fallback string.
 if (user.userLoggedOn()){
      	
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(dataAggiornamento);
      out.write("\n      ");

        } else { 
        
      out.write("\n          ");
      out.print( layoutPrefs.securedString("26.10.3 -") );
      out.write(' ');
      out.print(dataAggiornamento);
      out.write("\n      ");
}
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException is ignored here, and the finally block still releases the page context.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            // Output that is already committed can only be flushed. Otherwise the buffer is
            // cleared so that partial markup does not mix with the error output.
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // With a page context, the Throwable goes to its handlePageException; if the context was
        // never created, the Throwable is wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including an early failure, to hand the page context back to the
      // shared factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
