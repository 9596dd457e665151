/*
 * Renders the login page as one HTML document in a single pass through _jspService: the head, a
 * header with logo and links, the login form and a footer. A request first passes an HTTP method
 * filter; then start.initOggettiContesto sets up the session, and the context, decoder, user,
 * error and layout objects read back from it drive every localized string and every branch between
 * logged-on and anonymous visitors. A pending error message is read once, removed from the session
 * and embedded in page script through jsStringContent. Page script sets the hidden TPF_VERBO field
 * to qm_autentica before the form posts to the web app's /tpf path. Failures go to the page
 * context's error handling, and the page context is released in a finally block.
 */
package jsps;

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
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

/**
 * Servlet for the login page; apart from the two lazily created container helpers it keeps no
 * per-instance state, so one instance can serve concurrent requests.
 */
public final class autenticazione_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Shared by all requests to obtain each request's PageContext, to release it in the finally
   * block and to reach the JSP application context for the expression factory.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Maps each fragment file this page pulls in to a long value; getDependants hands the same map
   * to the container.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // A LinkedHashMap keeps the four fragments in insertion order: header, license error, page
    // footer, footer.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/lic_error.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package names reported by getPackageImports, available to the container when it resolves
   * expressions for this page.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Fully qualified class names reported by getClassImports, alongside the package list above.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(16);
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
   * Both fields are volatile because the getters below use double-checked locking; without
   * volatile another thread could see a reference to an object that is not fully built.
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
   * The first caller builds the factory while holding the lock on this servlet; the second null
   * check inside the lock stops two racing threads from both building one; later callers return it
   * without locking.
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
   * Same double-checked lazy pattern as the expression factory, built from this servlet's
   * ServletConfig.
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

  private static String jsStringContent(String s) {
    String v = String.valueOf(s);
    // Sized to the input length, the output size when nothing needs escaping; each escaped
    // character adds five more.
    StringBuilder sb = new StringBuilder(v.length());
    // Works on single UTF-16 chars, so both halves of a surrogate pair are at least 0x20, are not
    // in the escape set and pass through unchanged.
    for (int i = 0; i < v.length(); i++) {
      char c = v.charAt(i);
      if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>'
          || c == '&' || c == '\u2028' || c == '\u2029') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // The method filter is skipped on error dispatch, so a request forwarded here as an error page
    // renders whatever its original HTTP method.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; nothing else on the page runs.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, such as PUT or DELETE, gets 405 with the same Allow list.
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
      // /sys_errore_jsp.jsp is registered as the error page that handlePageException forwards to;
      // the arguments also ask for a session and an 8192-byte output buffer with autoflush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n");
      
      // Runs before any session object is read, with qm_start as the verb and an empty second
      // argument.
      U.startTransactionIfNoContext(request, response, "qm_start", "");

      out.write('\n');
      out.write('\n');

    // The asset bundle markup is built here and printed later inside the head.
    String pageInitBundle = AssetManager.basicBundle( session, application, request );

      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

  // deny caching
  response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
  // With these headers browsers and proxies fetch the page again each time instead of showing a
  // stored copy, so an earlier error message or form state is not shown again.
  response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
  response.setHeader("Pragma", "no-cache"); // HTTP 1.0

  // initialize session and context objects

  long pageRenderStart = System.currentTimeMillis();

  // Must run before the four getAttribute calls below, because the rest of the page reads the
  // context, decoder and user from these session attributes; the browser's Accept-Language header
  // goes in with them.
  start.initOggettiContesto( session, application, request.getHeader("Accept-Language") );
  LContext contesto = (LContext) session.getAttribute( "TPF_CONTESTO" );
  LDecoder decoder = (LDecoder) session.getAttribute( "TPF_DECODER" );
  LUser userIdentity = (LUser) session.getAttribute( "TPF_USER" );
  // A pending error stays an empty string when absent, so doOnLoad then receives "".
  LErrors lastError = (LErrors) session.getAttribute( "TPF_ERRORI" );
  String lastErrorMessage = "";
  if (lastError != null) {
    lastErrorMessage = lastError.getError();
    lastError = null; // remove link to leave it in the GC
    // Removing the attribute here means a reload or the next page does not show the same message a
    // second time.
    session.removeAttribute("TPF_ERRORI"); // a message is only shown once
  }

  // create a HtmlGeneratorEx global object
  HtmlGeneratorEx htmlGen = new HtmlGeneratorEx(contesto,decoder);

  // retrieve the layout prefs from session if possible
  LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute( "LAYOUT_PREFS" );
  // Layout prefs are built at most once per session and cached under LAYOUT_PREFS; later requests
  // in the same session reuse that object.
  if (layoutPrefs == null) {
    layoutPrefs = new LayoutPrefsContainer(application, request);
    session.setAttribute("LAYOUT_PREFS", layoutPrefs);
  }

  // web app base path
  String webApp = Web.getWebApp(request);


String currTheme = NoCache.getCurrentTheme(request, contesto);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(pageInitBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints a bare JavaScript boolean: true when the envMode system property is unset or
      // exactly production, false for any other value such as dev.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
// Logged-on users get the title text directly; anonymous visitors get it through
// layoutPrefs.securedString with "-" as second argument.
if (userIdentity.userLoggedOn()) {
      out.write("\n    <title>");
      out.print("Vendor QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
} else {
      out.write("\n    <title>");
      out.print(layoutPrefs.securedString("Vendor QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
}
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, contesto));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad gets the integer WEB_DisableBackHistory setting and then the error message inside
      // double quotes; the message is escaped so quotes or angle brackets in it cannot break out
      // of the literal.
      out.print(contesto.getI( "WEB_DisableBackHistory" ));
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print(jsStringContent(lastErrorMessage));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
//------------ start the menu rendering

  // pick the body CSS class from the page being rendered

  String realPath = application.getRealPath(request.getServletPath());
  // The body CSS class comes from substring tests on the real path of the servlet path; the first
  // matching test wins, so test order decides the class.
  String pageClass = "";

  if (realPath.contains("synchronizer.jsp")) {
    pageClass += "qm-synchro";
  } else if (realPath.contains("reports.jsp")) {
    pageClass += "qm-reports";
  } else if (realPath.contains("homepage")) {
    pageClass += "qm-homepage";
  } else if (realPath.contains("qa.jsp")) {
    pageClass += "qm-qa";
  } else if (realPath.contains("qap.jsp")) {
    pageClass += "qm-qap";
  } else if (realPath.contains("memo.jsp")) {
    pageClass += "qm-memo";
  } else if (realPath.contains("transcription.jsp")) {
    pageClass += "qm-transcription";
  } else {
    // any other page gets the plain class
    pageClass += "qm-plain";
    // Only the fallback branch checks for qm_adm: a path with qm_adm and no earlier match, such as
    // /qm_adm_users.jsp, gets "qm-plain qm-admin", while one that also holds reports.jsp gets only
    // qm-reports.
    if (realPath.contains("qm_adm")) {
      pageClass += " " + "qm-admin";
    }
  }


      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(pageClass);
      // The single form on the page posts to the web app's /tpf path; page script later refers to
      // it as document.forms[0].
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(webApp);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      // The two hidden fields start empty; script sets TPF_VERBO to the transaction name
      // (qm_autentica on this page) before submit.
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");

    // Both branches link the logo to the qm_start2 home; anonymous visitors get the class name
    // through layoutPrefs.securedString.
    if (userIdentity.userLoggedOn()) {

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
      // Real name and role description, each passed through Str.safeHtml, joined by " | "; shown
      // only to a logged-on user.
      if (userIdentity.userLoggedOn()) {
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print(Str.safeHtml(userIdentity.getRealName()) + " | " + Str.safeHtml(userIdentity.getDesClasse()));
      out.write("\n          </div>\n      ");
      }
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
      // All header links sit inside this branch, so an anonymous visitor on the login page gets an
      // empty button container.
      if (userIdentity.userLoggedOn()) {
      	// The task link needs the TASKS key; the count of pending tasks in TASKS_toBeDone picks
      	// which of the two markup branches is written.
      	if (userIdentity.hasKey("TASKS")) {
            if (contesto.getI("TASKS_toBeDone") > 0) {
          out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
          out.print(decoder.k("hdr_tasks"));
          out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
            } else {
          out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
          out.print(decoder.k("hdr_tasks"));
          out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
            }
      		String rssLink = contesto.getS("RSS_TASKS");
      		// The RSS link appears only when RSS_TASKS is a non-empty string, opening in a window
      		// named _new.
      		if (rssLink.length() > 0) {
          
            out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
            out.print(rssLink);
            out.write("\" title=\"");
            out.print(decoder.k("hdr_tasks_rss"));
            out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");

      		}
      	}
      		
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
      }
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
 
	// The navigation menu is built from the context, user and decoder and written into xMenu1; on
	// this page onLoadApplicativo hides that container again.
	QmFlipMenu qfm = QmFlipMenu.generateQmFlipMenu(contesto, userIdentity, decoder);
	out.println(qfm.drawHtml(contesto));

      // Hover menu: leaving the hamburger starts a 300 ms timer that hides the buttons unless the
      // pointer lies inside their box, which reaches 16 px above its top edge to bridge the gap;
      // entering the menu cancels the timer. The script calls jQuery's $ to measure the box.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
 
// inizializzati valori di default per la pagina
String AUTH_Logon = "";
String AUTH_Password = "";
String AUTH_language = "";

      // On load the page sets TPF_VERBO to qm_autentica, attaches the language combo's change
      // handler, focuses the login field and hides the menu. Changing language starts
      // qm_language_selector instead. Enter in the login field, password field or button clicks
      // the login button.
      out.write("\n\n<script >\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"qm_autentica\";\n\tdocument.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"\";\n        aggiungiEventoOnchangeAComboLanguage();\n        setFocus( \"AUTH_logon\" );\n  const navigationMenu = document.getElementById(\"xMenu1\")\n  navigationMenu.style.display = \"none\"\n}\n//\n// per non incasinare i controlli, aggiungo l'onChange alla combo delle location\n// in maniera programmatica\n//\nfunction aggiungiEventoOnchangeAComboLanguage() {\n    document.getElementById( \"AUTH_language\" ).onchange = OnChangeCboLanguage;\n}\nfunction OnChangeCboLanguage() {\n    startTransaction('qm_language_selector', '');\n}\n</script>\n\n<script>\nfunction login(event) {\n  if (event.key === 'Enter') {\n    loginButton.click();\n  }\n}\n\ndocument.addEventListener('DOMContentLoaded', function() {\n  const loginButton = document.getElementById('loginButton');\n  const usernameInput = document.getElementById('AUTH_logon');\n  const userPasswordInput = document.getElementById('AUTH_password');\n  loginButton.addEventListener('keydown', login);\n  usernameInput.addEventListener('keydown', login);\n  userPasswordInput.addEventListener('keydown', login);\n");
      out.write("});\n</script>\n\n<center>\n<div class=\"qm-auth L-column L-gap-24\">\n  <h1>");
      out.print(decoder.k("logon_title"));
      out.write("</h1>\n    \n    <div class=\"qm-auth-input\">\n      <label for=\"AUTH_logon\">");
      out.print(decoder.k("logon_login"));
      out.write("</label>\n      ");
      // The field name AUTH_logon must match the id that the setFocus and keydown scripts look up.
      out.print(htmlGen.autocompletableTextBox("AUTH_logon", true, AUTH_Logon, 50));
      out.write("\n    </div>\n\n    <div class=\"qm-auth-input\">\n      <label for=\"AUTH_password\">");
      out.print(decoder.k("logon_pass"));
      out.write("</label>\n      ");
      out.print(htmlGen.autocompletablePassword("AUTH_password", true, AUTH_Password, 50));
      out.write("\n    </div>\n\n    ");
      // Language choices come from the LANG_languages list in the context, with an empty current
      // selection.
      out.print(htmlGen.combo("AUTH_language", true, AUTH_language, contesto.getLt( "LANG_languages" ), 0, 1, ""));
      out.write("\n    \n    ");
 			// campi URL di destinazione
      out.print(htmlGen.hidden("AUTH_url"));
    

      out.write("\n    ");

      out.print(htmlGen.hidden("AUTH_url_sig"));
    

      out.write("\n\n    <INPUT TYPE='submit' name=\"login\" id=\"loginButton\" CLASS='qm-login Q-button-primary' data-verb=\"qm_autentica\" VALUE=\"");
      out.print(decoder.k("logon_btn"));
      out.write("\">\n\n  ");
      out.write('\n');
 // Appending "" turns an unset qm.live.state property into the text null, so equals never meets
 // null; only the exact value PENDING_EXPIRY shows the expiry notice.
 if ((System.getProperty("qm.live.state") + "").equals( "PENDING_EXPIRY" ) ) { 
      out.write("\n\n<div class=\"qm-auth-warning L-notification\">\n  <div class=\"qm-auth-warning-icon\">\n    <svg width=\"48\" height=\"48\" viewBox=\"0 0 48 48\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n      <path d=\"M24.002 15.5078V27.4922\" stroke=\"#FF8303\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n      <path d=\"M23.99 32.4922H24.01\" stroke=\"#FF8303\" stroke-width=\"3\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n    </svg>\n  </div>\n  <div class=\"qm-auth-warning-text\">\n    <div class=\"qm-auth-warning-title\">Important Notice</div>\n    <div>\n    Your ");
      out.print("QueueMetrics");
      out.write(" Live Instance is about to expire, and it will be closed soon.\n    Please contact us to renew it as soon as possible.\n    </div>\n  </div>\n</div>\n\n");
 } 
      out.write("\n\n\n");
      // Extra login markup comes from the AUTH_sso_html context value; the splash text from layout
      // prefs follows it.
      out.print(contesto.getS("AUTH_sso_html"));
      out.write("\n\n<p>\n");
      out.print(layoutPrefs.getSplashWithExpiryMessage()); 
      out.write("\n</div>\n</center>\n\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write("  ");
 
// If formatting the date with the localized dateformat_completeshort pattern throws anything, the
// footer shows LOCALE: followed by the decoder's locale.
String dateTxt = "";
try {
  dateTxt = U.gtData(decoder.k("dateformat_completeshort"), new java.util.Date());
} catch (Throwable t) {
  dateTxt = "LOCALE:" + decoder.getLocale();
}

      out.write('\n');
      out.write('\n');
      out.write("<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
      if (userIdentity.userLoggedOn()) {
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendor.example");
      out.write("')\" >\n          </div>  \n        ");
      } else {
      out.write("\n          <div class=\"");
      out.print(layoutPrefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(layoutPrefs.securedString("https://www.vendor.example", ""));
      out.write("')\" >\n          </div>\n        ");
      }
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webApp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

  // Elapsed time from pageRenderStart to this point, written as an HTML comment, e.g. <!-- Page
  // rendering took: 12ms -->.
  out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - pageRenderStart) + "ms -->");
  // Runs after the last read of session objects on this page; once the session is invalidated its
  // TPF attributes and layout prefs are gone, and the next request starts with a new session.
  if (contesto.defined("USER_SESSION_ABANDON")) {
    // must delete session here
    session.invalidate();
    out.println("<!-- Session abandon -->");
  }

      out.write("\n\n      ");
      // The footer version line: plain for logged-on users, through layoutPrefs.securedString
      // otherwise, then the formatted date.
      if (userIdentity.userLoggedOn()) {
      out.write("\n          ");
      out.print("26.10.3" + " - " + " " + dateTxt);
      out.write("\n      ");
      } else {
      out.write("\n          ");
      out.print(layoutPrefs.securedString("26.10.3 -") + " " + dateTxt);
      out.write("\n      ");
      }
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");

  // close the main div structure
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page without error handling; any other throwable flushes output
      // already committed or clears the buffer, so a partial page does not mix with error output.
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
        // handlePageException forwards to the error page registered above; without a page context
        // the throwable is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on success, on skip and on error, so the page context is always handed back to the
      // factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
