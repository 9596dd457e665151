/*
 * Renders a theme tester page: a shared header, then a fixed showcase of dialogs, buttons,
 * selects, date and hour pickers, quick links, headings, inputs and tables, then a shared footer.
 * Each request enters _jspService, which filters the HTTP method, obtains a PageContext, and
 * writes the whole page in order to its buffered writer. The header sets the per-user session
 * objects up before it reads the context, decoder, user, error and layout attributes from the
 * session. Those objects then drive the title, logos, user links, flip menu, footer date and
 * version. Any failure clears or flushes the buffer and hands off to the configured error page,
 * and the page context is always released at the end.
 */
package jsps.dbtest.THEME;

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

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * The Jasper runtime serves this class: HttpJspBase routes each request to _jspService, while the
 * two interfaces expose the dependency map and import sets that the static block fills.
 */
public final class index_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * One factory is shared by all instances; it hands out and takes back the PageContext for each
   * request and gives access to the application-level EL context.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Insertion-ordered map from the path of each included header or footer fragment to a Long; it
   * is filled once in the static block and returned unchanged by getDependants.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package imports, reported to the runtime through getPackageImports.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Single-class imports, reported to the runtime through getClassImports.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // The capacity of 3 matches the three fragment paths put below.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
    // The capacity of 16 leaves room for the twelve packages added next, and LinkedHashSet keeps
    // them in the order added.
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(16);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("java.util");
    // The capacity of 12 holds the nine class names added below without resizing.
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(12);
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
   * Both fields are filled lazily; volatile is what makes the double-checked locking below publish
   * a fully built object to other threads.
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
   * Double-checked locking: the outer check skips the lock once the factory is set, and the inner
   * check stops two threads that both saw null from each creating one.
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
   * The same lazy, double-checked pattern as _jsp_getExpressionFactory, built from this servlet's
   * config.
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
   * The init and destroy hooks have nothing to set up or release.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Writes the full response for one request; the header, body and footer are emitted in one pass
   * inside a single try block.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for error dispatches, so an error forwarded from a request of
    // any method can still render.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and returns before any page context is
      // created.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets 405 with the same Allow list.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    // The locals are declared outside the try so the catch and finally can reach _jspx_out and
    // _jspx_page_context; both stay null if getPageContext fails.
    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;

/*************************************************************** PAGE HEADER START **************************************************************************************/

      try {
        // The content type is set before any output, so the writer encodes in UTF-8.
        response.setContentType("text/html;charset=UTF-8");
        // The arguments name the error page used by handlePageException, require a session, set an
        // 8192-character buffer and enable autoflush. Until that buffer fills, nothing is
        // committed and the catch block can still discard the partial page.
        pageContext = _jspxFactory.getPageContext(this, request, response,
                    "/sys_errore_jsp.jsp", true, 8192, true);
        _jspx_page_context = pageContext;
        application = pageContext.getServletContext();
        config = pageContext.getServletConfig();
        session = pageContext.getSession();
        out = pageContext.getOut();
        _jspx_out = out;

out.write("\n\n\n\n\n\n");
{
// The asset bundle markup is computed first and printed inside the head below.
String bundle = AssetManager.basicBundle(session,application,request);
out.write("\n");
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

	response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT");
	response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma","no-cache");

	// Start time, used in the footer to report how long rendering took.
	long _x_t0 = System.currentTimeMillis();

    /* WARNING: it would be nicer to pass the "Accept-Language" header only for new sessions */
    start.initOggettiContesto(session,application,request.getHeader("Accept-Language"));
    // These casts rely on the attributes holding these types. luser is dereferenced below with no
    // null check, so the page needs TPF_USER in the session.
    LContext lc = (LContext)session.getAttribute("TPF_CONTESTO");
    LDecoder ld = (LDecoder)session.getAttribute("TPF_DECODER");
    LUser luser = (LUser)session.getAttribute("TPF_USER");

    // Check errors
    LErrors lErr = (LErrors)session.getAttribute("TPF_ERRORI");
    // The error message is consumed once. It is copied to sErr and the attribute is removed, so it
    // appears only on this render; with no error, doOnLoad receives an empty string.
    String sErr = "";
    if (lErr != null) {
      sErr = lErr.getError();
      lErr = null;
      session.removeAttribute("TPF_ERRORI");
    }

    new HtmlGeneratorEx(lc, ld);
    // Layout preferences are cached per session. They are built from the application and request
    // on the first request and then reused.
    LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");

	if (layoutPrefs == null) {
	  layoutPrefs = new LayoutPrefsContainer(application, request);
	  session.setAttribute("LAYOUT_PREFS", layoutPrefs);
	}

	
	// The web-app prefix is used below for the form action and the keep-alive image.
	String webApp = Web.getWebApp(request);

	NoCache.getCurrentTheme(request, lc);


out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
out.print(bundle);
out.write("\n\n  <script>\n      window.isProduction = ");
// Prints a bare JavaScript boolean: true when the envMode system property is missing or equals
// "production". For example, envMode=dev prints false.
out.print(System.getProperty("envMode", "production").equals("production"));
out.write("\n  </script>\n\n  ");
out.print(AssetManager.hotReload(session,application,request));
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print("UTF-8");
out.write("\" />\n  ");
// The title text is printed directly for a logged-on user and passed through
// layoutPrefs.securedString otherwise. The same split recurs for the logo, the footer logo and
// link, and the version line.
if (luser.userLoggedOn() ) {
out.write("\n    <title>");
out.print("Acme QueueMetrics version 26.10.3");
out.write("</title>\n  ");
} else {
out.write("\n    <title>");
out.print(layoutPrefs.securedString("Acme QueueMetrics version 26.10.3", "-"));
out.write("</title>\n  ");
}
out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print(NoCache.favicon (request,lc));
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
// doOnLoad gets two arguments: the integer WEB_DisableBackHistory, then the error message. The
// three single characters written next produce `, "`, which opens the JavaScript string.
out.print(lc.getI("WEB_DisableBackHistory"));
out.write(',');
out.write(' ');
out.write('"');
// sErr is escaped before it is printed inside a double-quoted JavaScript string.
out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(sErr));
// The leading `");` closes that string and the call. addLocationAndThemeClasses tags the body with
// "page_" plus the URL's file name before its first dot, so .../index.jsp yields "page_index". It
// also adds the theme class name read from window.Colors.
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");


	// The body class is picked from the real path of the servlet, and the first substring that
	// matches wins. A path with none of them gets "qm-plain", plus " qm-admin" if it contains
	// "qm_adm"; for example, .../qm_adm/x.jsp gives "qm-plain qm-admin".
	String pclass = "";
    String servletpath = application.getRealPath(request.getServletPath());

    if (servletpath.contains("synchronizer.jsp")) pclass = "qm-synchro";
    else if (servletpath.contains("reports.jsp")) pclass = "qm-reports";
    else if (servletpath.contains("homepage")) pclass = "qm-homepage";
    else if (servletpath.contains("qa.jsp")) pclass = "qm-qa";
    else if (servletpath.contains("qap.jsp")) pclass = "qm-qap";
    else if (servletpath.contains("memo.jsp")) pclass = "qm-memo";
    else if (servletpath.contains("transcription.jsp")) pclass = "qm-transcription";
    else {
	  pclass = "qm-plain";
	  if (servletpath.contains("qm_adm")) pclass = pclass + " qm-admin";
	}


// pclass is added after the fixed classes, and the trailing space inside the attribute is
// harmless.
out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print(pclass);
// The form posts to the web-app prefix plus "/tpf" with two empty hidden fields. It stays open
// through the body and footer, so every control on the page is inside it.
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
// Only the class and title differ between the two logo branches; both return to the start page on
// click.
if (luser.userLoggedOn() ) {
out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(ld.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>  \n    ");
} else {
out.write("\n      <div class=\"");
out.print(layoutPrefs.securedString("qm-logo", ""));
out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(ld.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>\n    ");
}
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(ld.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n      <img src=\"");
// The customer logo URL comes from the layout preferences and is printed as given.
out.print(layoutPrefs.getLogo());
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
// The name and class description are passed through Str.safeHtml before printing, because they
// come from user data.
if (luser.userLoggedOn()) {
out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
out.print(Str.safeHtml(luser.getRealName()));
out.write(' ');
out.write('|');
out.write(' ');
out.print(Str.safeHtml(luser.getDesClasse()));
out.write("\n          </div>\n      ");
}
out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
out.print(ld.k("hdr_links"));
out.write("\">\n\n\n        ");
// Header links are shown only to a logged-on user. Task links also need the TASKS key. Both
// TASKS_toBeDone branches emit the same qm_memo_load link and differ only in whitespace.
if ( luser.userLoggedOn() ) {
if (luser.hasKey("TASKS")) {
if ( lc.getI("TASKS_toBeDone") > 0 ) {
out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print(ld.k("hdr_tasks"));
out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
} else {
out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print(ld.k("hdr_tasks"));
out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
}
 // The RSS link appears only when RSS_TASKS is non-empty, and length() is called on getS's result
 // directly.
 String tasksRSS = lc.getS("RSS_TASKS"); if (tasksRSS.length() > 0) {
out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
out.print(tasksRSS);
out.write("\" title=\"");
out.print(ld.k("hdr_tasks_rss"));
out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
}}
// Reset, user info, licence, home and log-off links for a logged-on user; each carries its verb in
// data-verb and its tooltip from the decoder.
out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
out.print(ld.k("hdr_resetquery"));
out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
out.print(ld.k("hdr_user"));
out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
out.print(ld.k("fp_licenceinfo"));
out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
out.print(ld.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
out.print(ld.k("hdr_logoff"));
out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
}
out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
// The flip menu is built from the context, user and decoder and drawn into xMenu1, but the style
// block in the page body hides xMenu1 on this page.
out.println(QmFlipMenu.generateQmFlipMenu(lc, luser, ld).drawHtml(lc));
// The hamburger menu opens on hover, and hiding it is delayed by 300 ms; entering the menu cancels
// that timer. When the timer fires, it compares the pointer position against the menu's box,
// extended 16px upward, and hides the menu only if the pointer is outside. The position calls use
// jQuery's $.
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
// The showcase body starts here. opendialog shows a simple message, and openprompt awaits the
// prompt's promise, alerting separately for OK and cancel.
out.write("\n\n<style>\n  #xMenu1 {\n    display: none;\n  }\n</style>\n\n<script>\nfunction opendialog() {\n  window.GarlevanDialog('questo è un semplice dialog')\n}\n\nfunction openprompt() {\n  window.GarlevanPrompt('This is the message', 'This is the default value').then(() => {alert(\"the user clicked ok\")}, () => {alert(\"the user clicked cancel\")})\n}\n</script>\n\n<body>\n  <div style=\"margin: 40px; display:flex; flex-direction:column; gap: 16px;\">\n  <h1>Theme Tester</h1>\n\n<div class=\"L-pointer\" onclick=\"opendialog()\">Open a dialog</div>\n\n<div class=\"L-pointer\" onclick=\"openprompt()\">Open a prompt</div>\n\n<!-- garlevan-navbar START -->\n<nav class=\"garlevan-navbar\">\n  <ul class=\"garlevan-navbar-nav\">\n    <li class=\"garlevan-nav-item active\"><a href=\"#home\">Home</a></li>\n    <li class=\"garlevan-nav-item\"><a href=\"#about\">About</a></li>\n    <li class=\"garlevan-nav-item\"><a href=\"#services\">Services</a></li>\n    <li class=\"garlevan-nav-item\"><a href=\"#contact\">Contact</a></li>\n  </ul>\n</nav>\n<!-- garlevan-navbar END -->\n\n");
// Shows the plain, primary, secondary and tertiary button classes side by side.
out.write("\n    <div style=\"display:flex; gap: 16px;\">\n      <button class=\"Q-button\">Button</button>\n      <input type=\"button\" class=\"Q-button-primary\" value=\"Button\">  \n      <input type=\"button\" class=\"Q-button-secondary\" value=\"Button\">  \n      <input type=\"button\" class=\"Q-button-tertiary\" value=\"Button\"> \n    </div>\n\n");
// A six-option select, then a date input with hour and minute selects; the select2 wrapper spans
// are written out directly, so they show fixed sample values rather than the selected option.
out.write("\n<div class=\"L-column L-gap-8 L-width-100\">\n  <label class=\"label\">Label</label>\n  <div class=\"L-column L-gap-8\">\n\t\t<select class=\"Input select2-hidden-accessible\" name=\"THEME_selected_theme\" id=\"THEME_selected_theme\" style=\"width: 320px;\" tabindex=\"-1\" aria-hidden=\"true\" data-select2-id=\"THEME_selected_theme\">\n      <option value=\"1\">1</option>\n      <option value=\"2\">2</option>\n      <option value=\"3\">3</option>\n      <option value=\"4\">4</option>\n      <option value=\"5\">5</option>\n      <option value=\"6\">6</option>\n    </select>\n\t</div>\n</div>\n\n  <div class=\"qm-form-datehourpicker  \">\n    <input class=\"qm-input Input\" type=\"date\" value=\"2024-07-24\" maxlength=\"10\" style=\"width: 320px;\">\n    <br> <select class=\"Input select2-hidden-accessible\" tabindex=\"-1\" aria-hidden=\"true\">\n      <option value=\"0\">0</option>\n      <option value=\"1\">1</option>\n      <option value=\"2\">2</option>\n      <option value=\"3\">3</option>\n      <option value=\"4\">4</option>\n      <option value=\"5\">5</option>\n      <option value=\"6\">6</option>\n");
out.write("      <option value=\"7\">7</option>\n    </select>\n    <span class=\"select2 select2-container select2-container--default\" dir=\"ltr\" data-select2-id=\"37\" style=\"width: 62.7344px;\">\n    <span class=\"selection\">\n    <span class=\"select2-selection select2-selection--single\" role=\"combobox\" aria-haspopup=\"true\" aria-expanded=\"false\" tabindex=\"0\" aria-disabled=\"false\" aria-labelledby=\"select2-PAYROLL_dtInizio_hh-container\">\n    <span class=\"select2-selection__rendered\" role=\"textbox\" aria-readonly=\"true\" title=\"10\">\n    10\n    </span>\n    <span class=\"select2-selection__arrow\" role=\"presentation\"><b role=\"presentation\"></b></span></span></span><span class=\"dropdown-wrapper\" aria-hidden=\"true\">\n    </span>\n    </span>\n\n    <span class=\"qm-hourseparator\"> : </span><select class=\"Input select2-hidden-accessible\" tabindex=\"-1\" aria-hidden=\"true\" >\n      <option value=\"0\">00</option>\n      <option value=\"1\">01</option>\n      <option value=\"2\">02</option>\n      <option value=\"3\">03</option>\n      <option value=\"4\">04</option>\n");
out.write("      <option value=\"5\">05</option>\n      <option value=\"6\">06</option>\n      <option value=\"7\">07</option>\n\n    </select><span class=\"select2 select2-container select2-container--default\" dir=\"ltr\" data-select2-id=\"98\" style=\"width: 62.7344px;\"><span class=\"selection\"><span class=\"select2-selection select2-selection--single\" role=\"combobox\" aria-haspopup=\"true\" aria-expanded=\"false\" tabindex=\"0\" aria-disabled=\"false\" aria-labelledby=\"select2-PAYROLL_dtInizio_mm-container\"><span class=\"select2-selection__rendered\" id=\"select2-PAYROLL_dtInizio_mm-container\" role=\"textbox\" aria-readonly=\"true\" title=\"40\">40</span><span class=\"select2-selection__arrow\" role=\"presentation\"><b role=\"presentation\"></b></span></span></span><span class=\"dropdown-wrapper\" aria-hidden=\"true\"></span></span>\n\n  </div>\n\n  ");
// Quick links call startTransaction with period codes from t0 to d90, one per visible label.
out.write("\n  <div class=\"garlevan-quicklinks garlevan-subnav\" data-verb=\"qm_payroll_report_calc\">\n    <a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 't0')\" data-param=\"t0\" title=\"Today\">Today</a>\n    <a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 't1')\" data-param=\"t1\" title=\"Yesterday\">Yesterday</a>\n    <a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 't2')\" data-param=\"t2\" title=\"The day before yesterday\">The day before yesterday</a>\n    <a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 'd1')\" data-param=\"d1\" title=\"Last day\">Last day</a>\n    <a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 'd7')\" data-param=\"d7\" title=\"Last 7 days\">Last 7 days</a>\n    <a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 'd30')\" data-param=\"d30\" title=\"Last 30 days\">Last 30 days</a>\n    <a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 'd90')\" data-param=\"d90\" title=\"Last 90 days\">Last 90 days</a>\n");
out.write("  </div>\n\n");
// Shows the heading levels, paragraph and legend, so their theme styles can be compared.
out.write("\n  <div>\n    <h2>h2</h2>\n    <h3>h3</h3>\n    <h4>h4</h4>\n    <h5>h5</h5>\n    <h6>h6</h6>\n    <p>This is a paragraph example</p>\n    <legend>This is a legend title</legend>\n  </div>\n\n");
// A text input, a preformatted block and a textarea, each with a label, in a column with a 24px
// gap.
out.write("\n  <div class=\"\">\n    <div class=\"L-column L-gap-24\">\n      <div>\n        <label for=\"\">Label</label>\n        <input class=\"qm-input Input\" type=\"textbox\" value=\"Placeholder \" maxlength=\"100\" style=\"width: 320px;\">\n      </div>   \n      \n");
out.write("\n      <div>\n        <label class=\"label\">Label</label>\n        <pre>Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt. <br/>Ut enim ad minim veniam, quis nostrud exercitation ullamco.</pre>\n      </div>\n\n");
out.write("\n      <div class=\"L-column L-gap-8\">\n        <label class=\"label\" for=\"\">Label</label>                    \n        <textarea class=\"Input\" style=\"width: 320px;\">This is a textarea</textarea>\n      </div>\n    </div>\n  </div>\n\n");
// A label and value grid, with a link cell and a bold date value.
out.write("\n  <div class=\"L-grid\">\n    <div class=\"\">\n      <table>\n        <tbody>\n          <tr>\n            <td valign=\"top\">Grid example</td>\n            <td>\n            <b>Placeholder</b>\n            </td>\n          </tr>\n\n          <tr>\n            <td valign=\"top\">TITLE:</td>\n            <td valign=\"top\">\n              Click here:\n              <a href=\"#\" target=\"_new\">Link</a>\n              <br>\n            \n              <p>&nbsp;\n              </p>\n            </td>\n          </tr>\n        \n          <tr>\n            <td>Expiration date: </td>\n            <td><b>2026-04-29</b></td>\n          </tr>         \n        </tbody>\n      </table>\n    </div>\n\n  </div>\n\n");
// A bordered table whose rows alternate the ST_TR0 and ST_TR1 classes to show striping; the cells
// are fixed sample text.
out.write("\n  <div>\n    <table class=\"qm-table Q-table L-width-100 qm-table-withborder\" name=\"x1\" id=\"x1\">\n      <thead>\n      <tr class=\"ST_TRH\">\n        <th title=\"\">Property</th>\n        <th title=\"\">Manager</th>\n        <th title=\"\">&nbsp;</th>\n      </tr>\n      </thead>\n\n      <tbody>\n      <tr class=\"ST_TR0\">\n      <td class=\"stData\" style=\"text-align: left\" width=\"50\">callfile.dir</td><td class=\"stData\" style=\"text-align: left\" width=\"400\">tcp:queuemetrics:PASSWORD@127.0.0.1:5038</td><td class=\"stData\" style=\"text-align: left\" width=\"50\"><a href=\"javascript:select('queuemetrics','PASSWORD','127.0.0.1','5038')\">Test</a></td></tr>\n      <tr class=\"ST_TR1\">\n      <td class=\"stData\" style=\"text-align: left\" width=\"50\">cluster.aleph.manager</td><td class=\"stData\" style=\"text-align: left\" width=\"400\">tcp:queuemetrics:password@127.0.0.1:5038</td><td class=\"stData\" style=\"text-align: left\" width=\"50\"><a href=\"javascript:select('queuemetrics','password','127.0.0.1','5038')\">Test</a></td></tr>\n      <tr class=\"ST_TR0\">\n");
out.write("      <td class=\"stData\" style=\"text-align: left\" width=\"50\">cluster.trix.manager</td><td class=\"stData\" style=\"text-align: left\" width=\"400\">tcp:admin:PASSWORD@127.0.0.1</td><td class=\"stData\" style=\"text-align: left\" width=\"50\"><a href=\"javascript:select('admin','PASSWORD','127.0.0.1','5038')\">Test</a></td></tr>\n      </tbody>\n    </table>\n  </div>\n\n</div>\n</body>\n\n");

// The integers written here and below are character codes: 10 is a newline, and 32 is a space.
out.write(10);
out.write("\n</div>\n</main>\n\n");

out.write(10);
out.write(32);
out.write(32);

  // The footer date is formatted with the decoder's dateformat_completeshort pattern. If
  // formatting throws anything, the footer shows "LOCALE:" plus the decoder's locale instead, so
  // the date slot is never left out.
  String footerDate = "";

  try {
    footerDate = U.gtData(ld.k("dateformat_completeshort"), new java.util.Date());
  }
  catch (Throwable t) {
	footerDate = "LOCALE:" + ld.getLocale();
  }


out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
// For a logged-on user the footer logo links straight to the fixed site address; for others both
// the class and the address go through securedString.
if (luser.userLoggedOn() ) {
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print("https://www.acme.example");
out.write("')\" >\n          </div>  \n        ");
} else {
out.write("\n          <div class=\"");
out.print(layoutPrefs.securedString("qm-footer-logo", ""));
out.write("\" onclick=\"myhref('");
out.print(layoutPrefs.securedString("https://www.acme.example",""));
out.write("')\" >\n          </div>\n        ");
}
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
// A 1x1 spacer image with id syskeepalive, served from the web-app prefix.
out.print(webApp);
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// Elapsed time since _x_t0, written as an HTML comment; for example, 42 ms after the start it
// prints "<!-- Page rendering took: 42ms -->". It covers only the work up to this line.
out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - _x_t0) + "ms -->");

	// If the context defines USER_SESSION_ABANDON, the session is invalidated. This comes after
	// every session read, and the rest of the page uses only local variables.
	if (lc.defined("USER_SESSION_ABANDON")) {
	  session.invalidate();
	  out.println("<!-- Session abandon -->");
	}

out.write("\n\n      ");
// The version is followed by the footer date, with the same logged-on and anonymous split as the
// title.
if (luser.userLoggedOn() ) {
out.write("\n          ");
out.print("26.10.3"+" - ");
out.write(' ');
out.print(footerDate);
out.write("\n      ");
} else {
out.write("\n          ");
out.print(layoutPrefs.securedString("26.10.3"+ " -")+" "+footerDate);
out.write("\n      ");
}
out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
// Closes the wrapper div and the form opened in the header.
out.write("\n\n</div>\n\n</FORM>\n\n");

out.write("\n</body>\n</html>\n");
out.write(10);

}
/***************************************************************** HEADER END *************************************************************************************/

      } catch (java.lang.Throwable t) {
        // SkipPageException ends the page quietly. For any other error, a committed response is
        // flushed as is, while an uncommitted buffer is cleared so the error page starts clean; an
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
          // Forwards the error to the error page named in getPageContext. If no page context was
          // ever created, it is wrapped in a ServletException instead.
          if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
          else throw new ServletException(t);
        }
      } finally {
        // Runs on success and on failure alike, returning this request's page context to the
        // factory.
        _jspxFactory.releasePageContext(_jspx_page_context);
      }
  }
}
