/*
 * Renders the payroll search form page as a servlet. _jspService first screens the HTTP method,
 * then obtains a PageContext and writes the page in one pass into its buffered writer: the head
 * and header, the filter form, the quick links and the footer. Objects read from the session near
 * the start (context, decoder, user, pending error, layout preferences) feed every later section.
 * A pending error is removed from the session once read, so it is shown only once. Any failure
 * clears or flushes the buffer and goes to the page context's error handling, and the page context
 * is released in finally.
 */
package jsps.payroll;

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

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Extends Jasper's HttpJspBase, so the container calls _jspService for every request on one shared
 * instance. Per-request data must therefore stay in local variables, never in fields.
 */
public final class searchPage_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * One factory shared by all instances; it hands out the PageContext at the start of each request
   * and takes it back in finally.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each fragment path this page depends on to a recorded long. getDependants returns it so
   * the runtime can check whether the page is stale.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // A LinkedHashMap keeps the fragments in insertion order; the capacity of 4 matches the four
    // entries put below.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/10_form_quicklinks.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package names returned by getPackageImports, which the runtime uses to resolve unqualified
   * class names, for example in EL expressions.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Fully qualified class names returned by getClassImports, alongside the package set above.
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
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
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
   * Both fields are volatile so that the double-checked locking below publishes a fully built
   * object to other threads.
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
   * Lazily creates the expression factory on first use. It checks once without the lock and again
   * inside it, so concurrent first callers build it only once. It needs getServletConfig, so it
   * only works after the servlet is initialised.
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
   * Same lazy, double-checked pattern as above, building the instance manager from the servlet
   * config on first call.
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
   * Empty because the page keeps no per-instance resources to set up.
   */
  public void _jspInit() {
  }

  /**
   * Empty for the same reason: nothing is held that needs releasing on destroy.
   */
  public void _jspDestroy() {
  }

  /**
   * Handles one request: it validates the method, sets up the page context, reads the session
   * objects, writes the whole HTML document and reports any failure through the page context.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method check, so this page can still render while the container is
    // forwarding an error for a request made with any method.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; no page is rendered.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets 405 with the same Allow header.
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
      // The arguments register "/sys_errore_jsp.jsp" as the error page, request a session, and set
      // an 8192-byte buffer with autoflush. Until that buffer has been flushed, an exception can
      // still clear it and forward to the error page.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

        out.write("\n\n\n\n\n\n\n\n\n");

        // ATTENZIONE: USARE SOLO VARIABILI LOCALI, MAI VARIABILI DICHIARATE
        // IN "public class"

        FA.startTransactionIfNoUser(request, response, "qm_start", "");
        out.write('\n');

        // Computed before any markup so that it can be printed inside the head further down.
        String basicBundle = it.garlevan.app.queuemetrics.html.AssetManager.basicBundle(session, application, request);
        out.write('\n');
        out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

        // no-cache headers
        response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
        response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
        response.setHeader("Pragma", "no-cache");
        // Start time in milliseconds; the footer subtracts it from the current time to report
        // rendering time.
        long elapsed = System.currentTimeMillis();

        // Called before the session attributes below are read, with the browser's Accept-Language
        // header as argument.
        start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

        // ora faccio direttamente riferimento alle informazioni di contesto

        LContext xCONTESTO = (LContext) session.getAttribute("TPF_CONTESTO");
        // Each cast throws ClassCastException if the attribute holds another type, and yields null
        // if the attribute is absent.
        LDecoder xDECODER = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser xUSER = (LUser) session.getAttribute("TPF_USER");
        LErrors xERROR = (LErrors) session.getAttribute("TPF_ERRORI");

        // Defaults to the empty string, so the onload script receives "" when no error is pending.
        String error = "";
        if (xERROR != null) {
            error = xERROR.getError();
            xERROR = null;
            // Removing the attribute makes the message one-shot: the next page rendered in this
            // session will not show it again.
            session.removeAttribute("TPF_ERRORI");
        }

        // The same generator is reused as gen for the form body, so only one instance is built per
        // request.
        HtmlGeneratorEx gen2 = new HtmlGeneratorEx(xCONTESTO, xDECODER);

        LayoutPrefsContainer lpc = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");

        // create an empty container the first time, when we have the servlet context
        if (lpc==null) {
            lpc = new LayoutPrefsContainer(application, request);
            session.setAttribute("LAYOUT_PREFS",lpc);
        }

        //definizione costanti per le immagini
        String webapp = Web.getWebApp(request);

        String themeName = NoCache.getCurrentTheme(request, xCONTESTO);

        out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
        out.print(basicBundle);
        out.write("\n\n  <script>\n      window.isProduction = ");
        // Prints true unless the system property envMode is set to something other than
        // "production"; if the property is missing it defaults to "production". For example,
        // -DenvMode=dev prints false.
        out.print(System.getProperty("envMode", "production").equals("production"));
        out.write("\n  </script>\n\n  ");
        out.print(AssetManager.hotReload(session, application, request));
        out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
        out.print( "UTF-8" );
        out.write("\" />\n  ");
 // A logged-on user gets the title as is; otherwise the title is passed through lpc.securedString
 // with "-" as the second argument.
 if (xUSER.userLoggedOn()) { 
        out.write("\n    <title>");
        out.print( "Garlevan QueueMetrics version 26.10.3" );
        out.write("</title>\n  ");
 } else { 
        out.write("\n    <title>");
        out.print(lpc.securedString("Garlevan QueueMetrics version 26.10.3", "-"));
        out.write("</title>\n  ");
 } 
        out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
        out.print(NoCache.favicon(request, xCONTESTO));
        out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
        // doOnLoad receives the integer from WEB_DisableBackHistory and the pending error. The
        // error goes through Tag.safeJSParmContent because it is printed inside a double-quoted
        // JavaScript string.
        out.print(xCONTESTO.getI("WEB_DisableBackHistory"));
        out.write(',');
        out.write(' ');
        out.write('"');
        out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(error));
        out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

            // Picks the body's CSS class from the substrings of the page's real file path. The
            // first match wins, so the order of tests matters. "homepage" has no suffix, so any
            // path containing it matches. A path such as ".../qm_adm_users.jsp" falls to the last
            // branch and gets "qm-plain qm-admin".
            String className = "";
            String fileName = application.getRealPath(request.getServletPath());
            if (fileName.contains("synchronizer.jsp")) {
                className = "qm-synchro";
            } else if (fileName.contains("reports.jsp")) {
                className = "qm-reports";
            } else if (fileName.contains("homepage")) {
                className = "qm-homepage";
            } else if (fileName.contains("qa.jsp")) {
                className = "qm-qa";
            } else if (fileName.contains("qap.jsp")) {
                className = "qm-qap";
            } else if (fileName.contains("memo.jsp")) {
                className = "qm-memo";
            } else if (fileName.contains("transcription.jsp")) {
                className = "qm-transcription";
            } else { // all other pages (plain, adm)
                className = "qm-plain";
                if (fileName.contains("qm_adm")) {
                    className += " qm-admin";
                }
            }

        out.write("\n\n<body class=\"qm-scrollbar qm-include ");
        out.print(className);
        // The single form posts to the web app path plus "/tpf". Its hidden TPF_VERBO and
        // TPF_XPAR1 fields are emptied by onLoadApplicativo further down.
        out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
        out.print(webapp);
        out.print("/tpf");
        out.write("\" encoding=\"");
        out.print( "UTF-8" );
        out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
        out.print( "TPF_VERBO");
        out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
        out.print( "TPF_XPAR1");
        out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // Both branches render the same clickable logo. For visitors who are not logged on, the class
 // name is passed through lpc.securedString with "" as the second argument.
 if (xUSER.userLoggedOn()) { 
        out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
        out.print(xDECODER.k("hdr_qmlogo_returntohomelink"));
        out.write("\" >\n      </div>  \n    ");
 } else { 
        out.write("\n      <div class=\"");
        out.print(lpc.securedString("qm-logo", ""));
        out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
        out.print(xDECODER.k("hdr_qmlogo_returntohomelink"));
        out.write("\" >\n      </div>\n    ");
 } 
        out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
        out.print(xDECODER.k("hdr_qmlogo_returntohomelink"));
        out.write("\">\n      <img src=\"");
        out.print(lpc.getLogo());
        out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // The user's real name and class description are HTML-escaped with Str.safeHtml before printing,
 // since they come from stored user data.
 if ( xUSER.userLoggedOn() ) { 
        out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
        out.print(Str.safeHtml(xUSER.getRealName()));
        out.write(' ');
        out.write('|');
        out.write(' ');
        out.print(Str.safeHtml(xUSER.getDesClasse()));
        out.write("\n          </div>\n      ");
 } 
        out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
        out.print(xDECODER.k("hdr_links"));
        out.write("\">\n\n\n        ");
 // The whole set of header links is written only for a logged-on user; other visitors get an empty
 // navigation block.
 if (xUSER.userLoggedOn()) { 

            // The task link needs the TASKS key. The numeric TASKS_toBeDone value from the context
            // then selects which of the two anchors is written.
            if (xUSER.hasKey("TASKS")) {

                if (xCONTESTO.getI("TASKS_toBeDone") > 0) {
        out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
        out.print(xDECODER.k("hdr_tasks"));
        out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else { 
        out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
        out.print(xDECODER.k("hdr_tasks"));
        out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 

                // The RSS link is added only when RSS_TASKS is non-empty; its value is printed
                // unescaped as the href and opens in a new window.
                String rssTasks = xCONTESTO.getS("RSS_TASKS");
                if (rssTasks.length()>0) {
        out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
        out.print(rssTasks );
        out.write("\" title=\"");
        out.print(xDECODER.k("hdr_tasks_rss"));
        out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 } 
            }

        // These links carry their action in data-verb and data-param attributes, with empty hrefs.
        // Only the home link also has a real href to ./qm_start2.do.
        out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
        out.print(xDECODER.k("hdr_resetquery"));
        out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
        out.print(xDECODER.k("hdr_user"));
        out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
        out.print(xDECODER.k("fp_licenceinfo"));
        out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
        out.print(xDECODER.k("hdr_qmlogo_returntohomelink"));
        out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
        out.print(xDECODER.k("hdr_logoff"));
        out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
        out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
        // The menu is built from the context, the user and the decoder, then drawn against the
        // context; println adds a trailing newline.
        out.println(QmFlipMenu.generateQmFlipMenu(xCONTESTO, xUSER, xDECODER).drawHtml(xCONTESTO));
        out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
        out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write('\n');
 

	// Passed as the debug status argument to every combo on the form; noValue, an empty string, is
	// passed as their third argument.
	int statusDebug = 0;

	// non devo ricreare l'istanza.
	HtmlGeneratorEx gen = gen2;

	String noValue = "";

        // Exposes a page marker and the numeric user id to the client scripts. onLoadApplicativo
        // blanks both hidden fields on load, so every submit starts with an empty verb and
        // parameter.
        out.write("\n\n<script>\nvar page_searchPage=true;\nvar oUgetUserId = \"");
        out.print(xUSER.getNumericUserId());
        out.write("\";\n\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
        out.print( "TPF_VERBO" );
        out.write(".value = \"\";\n\tdocument.forms[0].");
        out.print( "TPF_XPAR1" );
        out.write(".value = \"\";\n  // we removed date picker\n  //  $(\"#PAYROLL_dtInizio_date\").datepicker( { dateFormat: 'yy-mm-dd' } );\n  //  $(\"#PAYROLL_dtFine_date\").datepicker( { dateFormat: 'yy-mm-dd' } );\n}\n</script>\n\n");

    out.write("\n\n<div class=\"qm-form-body L-column L-gap-48\">\n  <h1 class=\"L-primary-text\">");
    out.print(xDECODER.k("prl_searchpage_title"));
    out.write("</h1>\n  <div class=\"L-column L-gap-24\">\n    <div class=\"L-row L-gap-64 L-justify-spacebetween L-align-flexstart\">\n      <div class=\"left L-flex-1\">\n        <div class=\"L-column L-gap-24\">\n          <div class=\"L-row L-gap-16\">\n            <div class=\"L-column L-gap-8 L-width-100\">\n              <label for=\"PAYROLL_idLocationFiltro\">");
    out.print(xDECODER.k("prl_location"));
    out.write("</label>\n              <div>");
    // The location and agent group combos take their options from the context lists
    // DATI_locations_selectable and DATI_agentgroups_selectable.
    out.print(gen.combo("PAYROLL_idLocationFiltro", true, noValue, xCONTESTO.getLt("DATI_locations_selectable"), statusDebug, 1,""));
    out.write("</div>\n            </div>\n\n            <div class=\"L-column L-gap-8 L-width-100\">\n              <label for=\"PAYROLL_idAgentGroupFilter\">");
    out.print(xDECODER.k("prl_agentgroup"));
    out.write("</label>\n              <div>");
    out.print(gen.combo("PAYROLL_idAgentGroupFilter", true, noValue, xCONTESTO.getLt("DATI_agentgroups_selectable"), statusDebug, 1,""));
    out.write("</div>\n            </div>\n          </div>\n\n          <div class=\"L-row L-gap-16\">\n            <div class=\"L-column L-gap-8 L-width-100\">\n              <label for=\"PAYROLL_idSupervisorFilter\">");
    out.print(xDECODER.k("prl_supervision"));
    out.write("</label>\n              <div class=\"\">\n                ");
 // Users with the SUPERVISOR key also get a button with class oUhasKeySUPERVISOR next to the
 // supervisor combo. Both branches pass an empty third argument and read the DATI_supervisors
 // list.
 if (xUSER.hasKey("SUPERVISOR")) {
                    
    out.write("\n                  ");
    out.print(gen.combo("PAYROLL_idSupervisorFilter", true, "", xCONTESTO.getLt("DATI_supervisors"), statusDebug, 2,""));
    out.write("\n\n                  <INPUT TYPE='button' CLASS='oUhasKeySUPERVISOR Q-button-primary' VALUE=\"");
    out.print(xDECODER.k("prl_supbybe"));
    out.write("\" >\n\n                ");
 } else { 
    out.write("\n                  ");
    out.print(gen.combo("PAYROLL_idSupervisorFilter", true, noValue, xCONTESTO.getLt("DATI_supervisors"), statusDebug, 2,""));
    out.write("\n                ");
 } 
    out.write("\n              </div>\n            </div>\n\n            <div class=\"L-column L-gap-8 L-width-100\">\n            </div>\n          </div>\n        </div>\n      </div>\n\n      <div class=\"right L-flex-1\">\n        <div class=\"L-column L-gap-24\">\n          <div class=\"L-column L-gap-8\">\n            <label for=\"PAYROLL_dtInizio_date\">");
    out.print(xDECODER.k("prl_start_date"));
    out.write("</label>\n            <div class=\"qm-form-datehourpicker  \">");
    // The label for attributes point at PAYROLL_dtInizio_date and PAYROLL_dtFine_date, the ids the
    // picker markup is expected to carry; the commented-out datepicker code targets the same ids.
    out.print(FA.generaJQueryComboDataOra("PAYROLL_dtInizio", xCONTESTO, gen, true, xDECODER));
    out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8\">\n            <label for=\"PAYROLL_dtFine_date\">");
    out.print(xDECODER.k("prl_end_date"));
    out.write("</label>\n            <div class=\"qm-form-datehourpicker  \">");
    out.print(FA.generaJQueryComboDataOra("PAYROLL_dtFine", xCONTESTO, gen, true, xDECODER));
    // The container's data-verb names the payroll calculation transaction. Each quick link inside
    // it carries its period code (t0, t1, t2, d1, d7, d30, d90) both in data-param and in its
    // javascript href.
    out.write("</div>\n          </div>\n        </div>\n      </div>\n    </div>\n\n    <div class=\"L-row L-gap-8 L-justify-flexend garlevan-quicklinks garlevan-subnav\" data-verb=\"qm_payroll_report_calc\">\n      ");

	// quick links
	out.write("<!-- quick links -->\n<a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 't0')\" data-param=\"t0\" title =\"");
// Each quick link prints the same decoded label twice, once as its title and once as its text.
out.print(xDECODER.k("fp_today"));
out.write("\">");
out.print(xDECODER.k("fp_today"));
out.write("</a>\n<a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 't1')\" data-param=\"t1\" title =\"");
out.print(xDECODER.k("fp_yesterday"));
out.write("\">");
out.print(xDECODER.k("fp_yesterday"));
out.write("</a>\n<a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 't2')\" data-param=\"t2\" title =\"");
out.print(xDECODER.k("fp_before_yesterday"));
out.write("\">");
out.print(xDECODER.k("fp_before_yesterday"));
out.write("</a>\n<a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 'd1')\" data-param=\"d1\" title =\"");
out.print(xDECODER.k("fp_lastday"));
out.write("\">");
out.print(xDECODER.k("fp_lastday"));
out.write("</a>\n<a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 'd7')\" data-param=\"d7\" title =\"");
out.print(xDECODER.k("fp_last_7"));
out.write("\">");
out.print(xDECODER.k("fp_last_7"));
out.write("</a>\n<a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 'd30')\" data-param=\"d30\" title =\"");
out.print(xDECODER.k("fp_last_30"));
out.write("\">");
out.print(xDECODER.k("fp_last_30"));
out.write("</a>\n<a class=\"\" href=\"javascript:startTransaction('qm_qa_report_input_period', 'd90')\" data-param=\"d90\" title =\"");
out.print(xDECODER.k("fp_last_90"));
out.write("\">");
out.print(xDECODER.k("fp_last_90"));
out.write("</a>\n");
       out.write("\n    </div>\n\n    <div class=\"L-justify-flexend\">\n      ");

      // The submit button triggers qm_payroll_report_calc and takes its caption from the
      // prl_report_calc key.
      out.print(gen.button(xDECODER.k("prl_report_calc"), true, noValue, "qm_payroll_report_calc", ""));
    
      out.write("\n    </div>\n  </div>\n</div>\n\n");
out.write('\n');

      out.write("\n</div>\n</main>\n\n");
out.write('\n');
out.write(' ');
out.write(' ');
 
    // Formatted with the pattern stored under dateformat_completeshort. Any Throwable, such as a
    // malformed pattern, falls back to "LOCALE:" plus the decoder's locale, so the footer still
    // renders.
    String timestamp;
	try {
		timestamp = U.gtData(xDECODER.k("dateformat_completeshort"), new Date());
	}
	catch (Throwable t) {
		timestamp = "LOCALE:"+xDECODER.getLocale();
	}
	
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // The footer logo mirrors the header logo: it is plain for logged-on users and passed through
 // lpc.securedString with "" for everyone else.
 if (xUSER.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendor.example");
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print(lpc.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(lpc.securedString("https://www.vendor.example", ""));
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
    out.print(webapp);
    // A 1x1 spacer image with id syskeepalive, loaded from the web app's img folder.
    out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
    // Reports rendering time as an HTML comment. For example, with elapsed at 1000 and the clock
    // now at 1042, it writes "took: 42ms".
    out.println("<!-- Page rendering took: " +( System.currentTimeMillis()- elapsed ) +"ms -->");
    // Invalidation happens after the last session read of the page, so the rest of the rendering
    // only uses local references. The next request starts a fresh session.
    if (xCONTESTO.defined("USER_SESSION_ABANDON")) {
        session.invalidate();
            out.println("<!-- Session abandon -->");
        }
    
      out.write("\n\n      ");
 // Logged-on users see the version text and the timestamp; others see the version text passed
 // through lpc.securedString, followed by the timestamp.
 if (xUSER.userLoggedOn()) { 
      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print(timestamp);
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print(lpc.securedString("26.10.3 -"));
      out.write(' ');
      out.print(timestamp);
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
out.write('\n');
    } catch (java.lang.Throwable t) {
      // A SkipPageException means the page stopped on purpose and is not treated as an error. For
      // anything else, a committed response has its buffer flushed, because it can no longer be
      // cleared; otherwise the buffer is emptied so the error page starts clean.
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
        // Forwards to the error page registered when the page context was created. If the context
        // was never obtained, the Throwable is wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including errors, so the page context is handed back to the factory
      // once per request.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
