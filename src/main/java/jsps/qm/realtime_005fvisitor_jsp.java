/*
 * Renders a live "visitor" monitoring page. It sets no-cache headers, then loads the context
 * (CTX), key decoder (KEYS) and user (USER) objects from the HTTP session. It writes a shared
 * header with logo, user info and navigation links. The body shows the selected queue names, a
 * reload button and three tables filled by a RealtimeDO, and the footer shows the render time and
 * a date stamp. All work happens top to bottom in _jspService, and everything after
 * start.initOggettiContesto depends on the session attributes that call prepares. The static sets
 * and map only answer the servlet container's queries, and rendering failures go to the error page
 * named when the page context is obtained.
 */
package jsps.qm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.RealtimeDO;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.liveData.realtimeHelper;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.debug.LTimer;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * The container calls _jspService once per request, possibly from many threads at once. The only
 * instance fields are two lazily built container helpers, so all per-request state lives in local
 * variables.
 */
public final class realtime_005fvisitor_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by all requests; used to obtain a PageContext at the start of _jspService and to
   * release it in its finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Lists the included page fragments (page header, page footer, footer) that this page is
   * assembled from, reported through getDependants so the container can notice when they change.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // LinkedHashMap keeps the three fragments in insertion order; the capacity of 3 matches the
    // three entries added below.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Initial capacity 24 is only a sizing hint; 18 package names are added.
    _jspx_imports_packages = new java.util.LinkedHashSet<>(24);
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
    _jspx_imports_packages.add("java.text");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
  }

  static {
    // Ten single-class imports are added, under the initial capacity of 14.
    _jspx_imports_classes = new java.util.LinkedHashSet<>(14);
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.DO.SearchQuery");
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
   * Both fields are filled lazily by the double-checked getters below. Declaring them volatile
   * means a thread that reads a non-null value also sees the fully built object.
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
   * The outer null check avoids locking on every call. The inner check, made while holding the
   * lock on this, stops two threads that both saw null from each creating a factory.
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
   * Same double-checked pattern as the expression factory getter, this time guarding creation of
   * the InstanceManager from the servlet config.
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
   * Lifecycle hook left empty: the page has nothing to set up at initialisation.
   */
  public void _jspInit() {
  }

  /**
   * Lifecycle hook left empty: nothing is held that needs releasing at shutdown.
   */
  public void _jspDestroy() {
  }

  /**
   * Renders one request: a method check, page context setup, then the header, body and footer
   * written in order to the buffered JspWriter. Any Throwable is handed to the error page.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method filter is skipped for error dispatches, so this page can still render when it is
    // reached as an error target from a request with any method.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only an Allow header and an empty body; no page markup is produced.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, is rejected with 405 and the same Allow list.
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
      // The content type and charset must be set before the writer is obtained from the response,
      // otherwise the UTF-8 charset would not apply to the output.
      response.setContentType("text/html;charset=UTF-8");
      // The arguments are the error page, needsSession = true (a session is created if absent, so
      // session is non-null below), an 8192-char buffer and autoflush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 // Computed before any markup so the asset bundle string is ready to print inside the head
 // element.
 final java.lang.String sysJsCss = AssetManager.basicBundle(session, application, request);
out.write('\n');
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 // The headers can still be set here because only a few newlines have been written so far. Those
 // sit in the 8192-char buffer, so the response is not yet committed.
 response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
	response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma", "no-cache");
	// Start time for the "Page rendering took" comment printed in the footer.
	final long timer = System.currentTimeMillis();

	// Must run before the session reads below, since it prepares the context objects those
	// attributes hold. The Accept-Language header is passed as-is and may be absent.
	start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
	// Definizione sessione locale
	LContext CTX = (LContext) session.getAttribute("TPF_CONTESTO");
	// CTX, KEYS and USER are used directly throughout the page without null checks, so the call
	// above must leave all three in the session.
	LDecoder KEYS = (LDecoder) session.getAttribute("TPF_DECODER");
	LUser USER = (LUser) session.getAttribute("TPF_USER");

	// Controllo se c'è un messaggio errore salvato in sessione
	LErrors errori = (LErrors) session.getAttribute("TPF_ERRORI");
	// Defaults to an empty string so doOnLoad always receives a string argument.
	java.lang.String errore = "";
	// A stored error is read once and then removed from the session, so it is shown on this render
	// only and not on the next one.
	if (errori != null) {
		errore = errori.getError();
		session.removeAttribute("TPF_ERRORI");
	}

	// Used below only to build the reload button.
	HtmlGeneratorEx HTML = new HtmlGeneratorEx(CTX, KEYS);

	// LAYOUT PREFS
	final LayoutPrefsContainer LAYOUT_PREFS;
	// Layout preferences are built from the application and request on the first visit, then
	// cached in the session and reused on later pages.
	if (session.getAttribute("LAYOUT_PREFS") != null) {
		LAYOUT_PREFS = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
	} else {
		LAYOUT_PREFS = new LayoutPrefsContainer(application, request);
		session.setAttribute("LAYOUT_PREFS", LAYOUT_PREFS);
	}



	// Base path of the web application, reused for the form action, the keep-alive spacer image
	// and RealtimeDO.initJsp.
	final java.lang.String WEBAPP = Web.getWebApp(request);

	// Called only for its effect; the return value is not used.
	NoCache.getCurrentTheme(request, CTX);

out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
out.print(sysJsCss);
out.write("\n\n  <script>\n      window.isProduction = ");
// Prints true or false into the script. It is true when the system property envMode is unset or
// equals "production"; for example, -DenvMode=dev gives false.
out.print(System.getProperty("envMode", "production").equals("production"));
out.write("\n  </script>\n\n  ");
out.print(AssetManager.hotReload(session, application, request));
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print("UTF-8");
out.write("\" />\n  ");
 // Logged-on users get the title text directly; everyone else gets it through
 // LAYOUT_PREFS.securedString with "-" as the second argument.
 if (USER.userLoggedOn()) {
out.write("\n    <title>");
out.print("Acme QueueMetrics version 26.10.3");
out.write("</title>\n  ");
} else {
out.write("\n    <title>");
out.print(LAYOUT_PREFS.securedString("Acme QueueMetrics version 26.10.3", "-"));
out.write("</title>\n  ");
}
out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print(NoCache.favicon(request, CTX));
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
// doOnLoad receives the WEB_DisableBackHistory integer first and then the stored error message.
out.print(CTX.getI("WEB_DisableBackHistory"));
out.write(',');
out.write(' ');
out.write('"');
// The error text sits inside a double-quoted JavaScript string, so it goes through
// Tag.safeJSParmContent before printing.
out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errore));
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 java.lang.String classpage = "";
 // The body class is picked by substring tests on the real file path of the servlet path, and the
 // first match wins.
 java.lang.String corrente = application.getRealPath(request.getServletPath());

 
  if (corrente.contains("synchronizer.jsp")) {
    classpage = "qm-synchro";
  } else if (corrente.contains("reports.jsp")) {
    classpage = "qm-reports";
  } else if (corrente.contains("homepage")) {
    classpage = "qm-homepage";
  } else if (corrente.contains("qa.jsp")) {
    classpage = "qm-qa";
  } else if (corrente.contains("qap.jsp")) {
    classpage = "qm-qap";
  } else if (corrente.contains("memo.jsp")) {
    classpage = "qm-memo";
  } else if (corrente.contains("transcription.jsp")) {
    classpage = "qm-transcription";
} else {
    classpage = "qm-plain";
    if (corrente.contains("qm_adm")) {
	classpage = classpage + " qm-admin";
    }
}

out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print(classpage);
// The whole page sits inside this POST form aimed at WEBAPP + "/tpf". The two hidden fields are
// reset to empty by onLoadApplicativo further down.
out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
out.print(WEBAPP);
out.print("/tpf");
out.write("\" encoding=\"");
out.print("UTF-8");
out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print("TPF_VERBO");
out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print("TPF_XPAR1");
out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // The logo markup is the same for both cases except the class: logged-off visitors get it via
 // securedString("qm-logo", "").
 if (USER.userLoggedOn()) {
out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(KEYS.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>  \n    ");
 } else {

out.write("\n      <div class=\"");
out.print(LAYOUT_PREFS.securedString("qm-logo", ""));
out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(KEYS.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>\n    ");
 } 
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(KEYS.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n      <img src=\"");
out.print(LAYOUT_PREFS.getLogo());
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // Name and class description are shown only when logged on, each passed through Str.safeHtml
 // before output.
 if (USER.userLoggedOn()) {
out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
out.print(Str.safeHtml(USER.getRealName()));
out.write(' ');
out.write('|');
out.write(' ');
out.print( Str.safeHtml(USER.getDesClasse()) );
out.write("\n          </div>\n      ");
 } 
out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
out.print(KEYS.k("hdr_links"));
out.write("\">\n\n\n        ");
 // The whole link set (tasks, reset, info, licence, home, log off) is inside this check, so
 // logged-off visitors get an empty button container.
 if (USER.userLoggedOn()) {
            // Task links appear only for users holding the TASKS key.
            if  (USER.hasKey("TASKS")) {
              if ( CTX.getI("TASKS_toBeDone")  >  0  ) {  out.print("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"" + KEYS.k("hdr_tasks") + "\">\n                <span garlevan-icon='album'></span>\n            </a>");
              } else {  out.print( " <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"" + KEYS.k("hdr_tasks") + "\">\n                <span garlevan-icon='album'></span>\n              </a>");
              }
              // The RSS link is written only when RSS_TASKS is non-empty, and it opens in a
              // separate window target.
              final java.lang.String rss = CTX.getS("RSS_TASKS");
              if ( rss.length()  > 0 ) { 
out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
out.print(rss);
out.write("\" title=\"");
out.print(KEYS.k("hdr_tasks_rss"));
out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
              }
            }
						
            

out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
out.print(KEYS.k("hdr_resetquery"));
out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
out.print(KEYS.k("hdr_user"));
out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
out.print(KEYS.k("fp_licenceinfo"));
out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
out.print(KEYS.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
out.print(KEYS.k("hdr_logoff"));
out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
// The flip menu is built from the context, user and keys, then drawn as HTML against the same
// context.
out.println(QmFlipMenu.generateQmFlipMenu(CTX, USER, KEYS).drawHtml(CTX));
// Hovering the hamburger shows the menu. Leaving it starts a 300 ms timer that hides the menu
// unless the cursor position from the leave event lies in the menu box, whose top edge is raised
// 16 px. For example, with a menu top of 100, a leave at clientY 90 still counts as inside.
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write('\n');
out.write('\n');
out.write('\n');
 // initJsp must run before the dispatch calls below, since it hands the data object the context,
 // keys, user, properties and web path.
 final RealtimeDO rtDO = new RealtimeDO();
            rtDO.initJsp(CTX, KEYS, USER, FA.props(application), WEBAPP);
            final LTimer T = new LTimer();

out.write("\n<script>\nvar page_realtime_visitor = true;\nvar oCgetIREALTIME_reload_time = ");
// The script doubles the configured reload time; for example, a REALTIME_reload_time of 10 gives
// the variable the value 20.
out.print(CTX.getI("REALTIME_reload_time"));
// Resets the two hidden fields written in the header form to empty strings.
out.write(" * 2 ;\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
out.print("TPF_VERBO");
out.write(".value = \"\";\n\tdocument.forms[0].");
out.print("TPF_XPAR1");
out.write(".value = \"\";\n}\n</script>\n\n<div class=\"qm-form-body\">\n<h1>");
out.print(KEYS.k("rt_visitor_visitor_realtime_call_center_monitoring"));
out.write(" - ");
out.print(CTX.getS("REALTIME_dataOra"));
out.write("</h1>\n");
out.print(KEYS.k("rt_visitor_queues"));
out.write('\n');
 // With DATI_showQueueComposition defined, names come from realtimeHelper.decodificaNomiCode;
 // otherwise FA.trovaNomeCoda is used. Both receive the included queue codes and the DATI_code
 // list.
 if (CTX.defined("DATI_showQueueComposition")) {
          out.println(realtimeHelper.decodificaNomiCode(CTX.getS("REALTIME_codeIncluse"), CTX.getLt("DATI_code")));
        } else {
          out.println(FA.trovaNomeCoda(CTX.getS("REALTIME_codeIncluse"), CTX.getLt("DATI_code")));
        }
out.write("\n<p>\n");
// The second argument is whether the user holds the VISITOR key; the button carries the verb
// qm_realtime_visitor.
out.print(HTML.button(KEYS.k("rt_visitor_reload_now"), USER.hasKey("VISITOR"), "", "qm_realtime_visitor", ""));
out.write("\n<p>\n<b>");
out.print(KEYS.k("rt_visitor_calls_being_processed"));
out.write("</b>\n");
 // Each table is fetched by name from rtDO and given the same CSS class string before rendering.
 // The variable sm is reused for all three tables.
 SmartTable sm = rtDO.dispatch("VisitorCallsProc", ""); sm.withTableClass("qm-table Q-table Q-table-divider qm-table-striped"); out.println(sm.render());
out.write("\n<p>\n<b>");
out.print(KEYS.k("rt_visitor_today_at_a_glance"));
out.write("</b>\n");
 sm = rtDO.dispatch("VisitorTodaysOk", ""); sm.withTableClass("qm-table Q-table Q-table-divider qm-table-striped"); out.println(sm.render());
out.write("\n<p>\n");
 sm = rtDO.dispatch("VisitorTodaysKo", ""); sm.withTableClass("qm-table Q-table Q-table-divider qm-table-striped"); out.println(sm.render());

out.write("\n\n<center>\n<small>");
out.print(KEYS.k("rt_visitor_in_order_to_mantain_session_information"));
// The vmeter table is one row of 64 cells, all with class "blk".
out.write("</small>\n<table id=\"vmeter\">\n<tr>\n<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n\n<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n\n<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n");
out.write("<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n\n<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n</tr>\n</table>\n</center>\n</div>\n");
out.write('\n');
out.write("\n</div>\n</main>\n\n");
out.write('\n');
out.write(' ');
out.write(' ');
  java.lang.String lastModified = "";
  // Formats the current date and time with the locale's "dateformat_completeshort" key. Any
  // Throwable falls back to "LOCALE:" plus the locale, so the footer always has text to print.
  try {  lastModified = U.gtData(KEYS.k("dateformat_completeshort"),   new Date() ); } catch (Throwable E) { lastModified = "LOCALE:" + KEYS.getLocale(); }

out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // As with the header logo, logged-off visitors get the footer logo class and link only through
 // securedString.
 if (USER.userLoggedOn()) {
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print("https://www.vendor.example");
out.write("')\" >\n          </div>  \n        ");
 } else {

out.write("\n          <div class=\"");
out.print(LAYOUT_PREFS.securedString("qm-footer-logo", ""));
out.write("\" onclick=\"myhref('");
out.print(LAYOUT_PREFS.securedString("https://www.vendor.example", ""));
out.write("')\" >\n          </div>\n        ");
 } 
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
out.print(WEBAPP);
// A 1x1 spacer image with id syskeepalive, loaded from the web app's image path.
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
 // Prints the elapsed time, for example "42ms" when the end time is 1042 and the start was 1000.
 // The session is invalidated only when USER_SESSION_ABANDON is defined, and only after every
 // session read; the rest of the footer uses local variables only.
 final long timerEnd = System.currentTimeMillis(); out.println("<!-- Page rendering took: " + (timerEnd - timer) + "ms -->"); if (CTX.defined("USER_SESSION_ABANDON")) { session.invalidate(); out.println("<!-- Session abandon -->"); }
out.write("\n\n      ");
      	// The version text is printed directly when logged on and through securedString otherwise,
      	// each followed by the date stamp.
      	if (USER.userLoggedOn()) {
out.write("\n          ");
out.print("26.10.3 - ");
out.write(' ');
out.print(lastModified);
out.write("\n      ");
} else {
out.write("\n          ");
out.print(LAYOUT_PREFS.securedString("26.10.3 -"));
out.write(' ');
out.print(lastModified);
out.write("\n      ");
} /* if log on */
out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
out.write('\n');
out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page without error handling; every other Throwable goes to the
      // error page.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            // If output is already committed, whatever is buffered is flushed; otherwise the
            // buffer is cleared so the error page starts with no partial markup. An IOException
            // here is ignored.
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // handlePageException forwards to the error page given to getPageContext. Without a page
        // context, the failure is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs after both success and failure, so the page context obtained at the start of the try
      // is always returned to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
