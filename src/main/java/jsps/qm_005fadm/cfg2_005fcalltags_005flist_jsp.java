/*
 * Serves an administration page that lists call tags in a searchable, paged, sortable table,
 * wrapped in the shared header, menu and footer. _jspService first filters the HTTP method, then
 * opens a page context and reads the per-session objects TPF_CONTESTO, TPF_DECODER, TPF_USER,
 * TPF_ERRORI and LAYOUT_PREFS. It then writes the page top to bottom: head, header links, flip
 * menu, search box, create and delete buttons, the SmartTableTransactor table with its pagination,
 * and the footer. These steps share only the session attributes and the locals built at the start,
 * and the whole body sits inside one POST form whose hidden fields pick the next action.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptCallTags;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTableTransactor;
import it.garlevan.tpf.presentation.html.XssFilter;
import it.garlevan.tpf.transaction.db.PagedTransactor;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Page servlet whose per-request work runs in _jspService; its only instance state is the two
 * lazily cached helpers, which several request threads may reach at once.
 */
public final class cfg2_005fcalltags_005flist_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by every instance; used to open and release the page context of each request and to
   * reach the application context for the expression factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included page fragment path to a long value, and getDependants hands it to the
   * container as is; the numbers carry no meaning inside this class.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // LinkedHashMap keeps the fragments in insertion order; the initial capacity of 7 equals the
    // number of entries put below.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(7);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/20_qm_adm_searchbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/11_qm_adm_garlevan_pagination.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/30_qm_adm_noresultsbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/10_qm_adm_pagination_buttons.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package names reported through getPackageImports; filled once in the static block below and
   * never changed afterwards.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Fully qualified class names reported through getClassImports; also filled once in a static
   * block.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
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
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(18);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor");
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
   * Both fields are volatile because the getters below use double-checked locking, and without
   * volatile another thread could see a reference before the object behind it is fully published.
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
   * The first null check skips the lock on the common path; the second one, inside the lock, stops
   * two threads that both saw null from each creating a factory.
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
   * Same double-checked pattern as the expression factory, here keyed on the servlet config.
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
   * Empty lifecycle hook: the page needs no setup when it is loaded.
   */
  public void _jspInit() {
  }

  /**
   * Empty lifecycle hook: nothing is held that must be freed on unload.
   */
  public void _jspDestroy() {
  }

  /**
   * Handles every request for the page and writes the whole HTML response through the page
   * context's buffered writer.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for error dispatches, so this page can still render when it is
    // reached while handling an error.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body, with no page output.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets a 405 error with the same Allow header,
      // and nothing else runs.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    // Declared before the try so that the catch and finally blocks can reach the writer and page
    // context that the try sets up.
    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    // Stays null until getPageContext succeeds; the catch block checks for this before delegating
    // to handlePageException.
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      // Set before the writer is obtained, so page output is encoded as UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: error page "/sys_errore_jsp.jsp", session required (true), an 8192-byte output
      // buffer and autoflush on; handlePageException in the catch uses this error page.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n");

	// initialize user session when page is loaded
	it.garlevan.app.queuemetrics.FA.startTransactionIfNoUser( request, response, "qm_start", "");

      out.write('\n');

	// Markup returned here is printed as the first thing in the head.
	String basicBundle = it.garlevan.app.queuemetrics.html.AssetManager.basicBundle(session, application, request);
	

      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

	// Together the three headers ask HTTP/1.0 and HTTP/1.1 clients and caches not to keep the
	// page; Expires is set to a moment already past.
	response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT"); //-------------- HTTP/1.0
	response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0"); // HTTP/1.1
	response.setHeader("Pragma", "no-cache");	
	
	// Start time; the footer subtracts it from the current time to report how long rendering took.
	long t0 = System.currentTimeMillis();

	// Prepares the session objects read just below, passing the browser's Accept-Language header
	// along.
	start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

	// Context, decoder, user
	LContext ctx = (LContext)session.getAttribute("TPF_CONTESTO");
	// These casts assume the attributes hold the expected types; currentUser is later dereferenced
	// with no null check, so TPF_USER has to be present by this point.
	LDecoder decoder = (LDecoder)session.getAttribute("TPF_DECODER");
	LUser currentUser = (LUser)session.getAttribute("TPF_USER");
	LErrors xErrori = (LErrors)session.getAttribute("TPF_ERRORI");
	String errorString = "";
	// Errors are shown only once: the message is copied and the attribute removed, so a reload
	// does not repeat it; with no error, errorString stays empty.
	if (xErrori != null) {
		errorString = xErrori.getError();
		xErrori = null;
		session.removeAttribute("TPF_ERRORI");
	}
	
	// One generator is shared by the create and delete buttons and by the edit-button column of
	// the table.
	HtmlGeneratorEx htmlGenerator = new HtmlGeneratorEx( ctx, decoder );	

	// Layout preferences, created once per session
	it.garlevan.app.queuemetrics.html.LayoutPrefsContainer lpc = (it.garlevan.app.queuemetrics.html.LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
	// Created on the first request of a session and stored under LAYOUT_PREFS; later requests
	// reuse the same object.
	if (lpc == null) {
		lpc = new it.garlevan.app.queuemetrics.html.LayoutPrefsContainer(application, request);
		session.setAttribute("LAYOUT_PREFS", lpc);
	}
	
	// App name
	String webApp = Web.getWebApp( request );


    String qmTheme = it.garlevan.app.queuemetrics.html.NoCache.getCurrentTheme(request, ctx);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(basicBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true or false: isProduction is true when the envMode system property is missing or
      // equal to "production".
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(it.garlevan.app.queuemetrics.html.AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");

    // A logged-on user gets the plain title; otherwise the title text goes through
    // lpc.securedString with "-" as its second argument.
    if (currentUser.userLoggedOn()) {

      out.write("\n    <title>");
      out.print("Acme QueueMetrics version 26.10.3");
      out.write("</title>\n  ");

    } else {

      out.write("\n    <title>");
      out.print(lpc.securedString("Acme QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
    }

      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(it.garlevan.app.queuemetrics.html.NoCache.favicon(request, ctx));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the integer setting WEB_DisableBackHistory and the pending error
      // message, escaped by safeJSParmContent because it is written inside a double-quoted script
      // string.
      out.print(ctx.getI("WEB_DisableBackHistory"));
      out.write(", \"");
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errorString));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log(\'toggleMenu\', buttons);\n    }\n  </script>\n\n</head>\n\n");

	
	// The body class is chosen by a substring test on the page's real path, and the first match
	// wins. This page's path contains "qm_adm" but none of the earlier names, so it gets "qm-plain
	// qm-admin".
	String bodyClass = "";
	String realPath=application.getRealPath(request.getServletPath());	
	if (realPath.contains("synchronizer.jsp")) {
		bodyClass = "qm-synchro";
	} else if (realPath.contains("reports.jsp")) {
		bodyClass = "qm-reports";
	} else if (realPath.contains("homepage")) {
		bodyClass = "qm-homepage";
	} else if (realPath.contains("qa.jsp")) {
		bodyClass = "qm-qa";
	} else if (realPath.contains("qap.jsp")) {
		bodyClass = "qm-qap";
	} else if (realPath.contains("memo.jsp")) {
		bodyClass = "qm-memo";
	} else if (realPath.contains("transcription.jsp")) {
		bodyClass = "qm-transcription";
	} else {
		bodyClass = "qm-plain";
		if (realPath.contains("qm_adm")) {
			bodyClass += " qm-admin";
		}
	}

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(bodyClass);
      // The single POST form goes to the web app's /tpf path and encloses the whole page up to the
      // closing tag in the footer area; its two hidden fields are filled by script before
      // submission.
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
      // Logged-on users get the plain logo class; for others the class name passes through
      // lpc.securedString with an empty second argument.
      if (currentUser.userLoggedOn()) {
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print(lpc.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
} 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(lpc.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // Name and role are escaped with Str.safeHtml because they come from user data and are written as
 // HTML text.
 if (currentUser.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print(Str.safeHtml(currentUser.getRealName()));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print(Str.safeHtml(currentUser.getDesClasse()));
      out.write("\n          </div>\n      ");
} 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");

          // Every header link below is emitted only for logged-on users, and the tasks link also
          // needs the TASKS key on the user.
          if (currentUser.userLoggedOn()) {
            if (currentUser.hasKey("TASKS")) {
              // Both branches write the same tasks anchor; they differ only in surrounding
              // whitespace, so TASKS_toBeDone does not change what the user sees here.
              if (ctx.getI("TASKS_toBeDone") > 0) {
            
        
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else {
              
            
            
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 }
       
        
              // The RSS link appears only when RSS_TASKS is a non-empty string, and opens in a new
              // window.
              String tRssUrl = ctx.getS("RSS_TASKS");
              if (tRssUrl.length() > 0) {
            
            
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(tRssUrl);
      out.write("\" title=\"");
      out.print(decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
}  // link ok
            
            
          
        
              } // has tasks key
        
      // Still inside the logged-on block closed just below, so anonymous visitors see none of the
      // reset, info, licence, home or log-off links.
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
      // The menu is built from the context, the user and the decoder, then drawn to HTML and
      // written with a trailing newline.
      out.println(QmFlipMenu.generateQmFlipMenu(ctx, currentUser, decoder).drawHtml(ctx));
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
      // onLoadApplicativo sets the hidden verb to "qm_cfg2_calltags_list", built from two printed
      // pieces, and the parameter to "WithQuery", so a later submit of forms[0] reloads this list
      // using the search text.
      out.write("\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"");
      out.print("qm_cfg2_calltags");
      out.write("_list\";\n\tdocument.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"WithQuery\";\n  //setFocus( \"");
      // The query field name for "TABCALL_TAGS" ties together focus, the search input's id and
      // name, and the stored search text; the table at the bottom uses the same "TABCALL_TAGS"
      // key.
      out.print(PagedTransactor.getQueryField("TABCALL_TAGS"));
      out.write("\" );\n\n}\n\n  var page_enableAdminSearch = true;\n  var setFocusPath = \"");
      out.print(PagedTransactor.getQueryField("TABCALL_TAGS"));
      out.write("\";\n  var stVerbPrefix = \"");
      out.print("qm_cfg2_calltags");
      out.write("\";\n\n</script>\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h2>");
      out.print(decoder.k("edit_ct_title"));
      out.write("</h2>\n\n    <div class=\"qm-editor-search\">\n      ");
      out.write("\n      ");
      out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
      out.print(PagedTransactor.getQueryField("TABCALL_TAGS"));
      out.write("\" name=\"");
      out.print(PagedTransactor.getQueryField("TABCALL_TAGS"));
      out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
      // The current search text is read back from the context under that field name and
      // HTML-encoded because it sits inside an attribute value.
      out.print(XssFilter.encodeToHtml(ctx.getS(PagedTransactor.getQueryField("TABCALL_TAGS"))));
      out.write("\" placeholder=\"");
      out.print(decoder.k("tsk_lists_search"));
      out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
      out.write("\n\n      <div class=\"qm-editor-button\">");
      // The create button starts the edit verb with parameter "N" and uses the primary style.
      out.print(htmlGenerator.button(decoder.k("editor_create_new"), true,"", "qm_cfg2_calltags_edit", "N","Q-button-primary"));
      out.write("</div>\n      <div>");
      // The delete button runs the page script deleteSelected with the "qm_cfg2_calltags" prefix
      // rather than submitting a verb directly.
      out.print(htmlGenerator.buttonScript(decoder.k("editor_delete_selected"), true,"", "deleteSelected('qm_cfg2_calltags')","Q-button-secondary"));
      out.write("</div>\n    </div>\n    ");

    // The table is bound to the "TABCALL_TAGS" key, the list verb and the sort options in
    // ptCallTags.SORTINGS; its row counts and page numbers drive all pagination below.
    SmartTableTransactor dt = new SmartTableTransactor(ctx, "TABCALL_TAGS", "qm_cfg2_calltags_list", ptCallTags.SORTINGS);
    // The header cell is raw HTML whose checkbox calls selectAll; SelectDecor supplies the per-row
    // cells.
    dt.addColumn("<input type='checkbox' onclick='selectAll(this);'></input>", 0, "30px", new SelectDecor());
    // The three data columns read the fields "nome", "des" and "key" in positions 1 to 3, each
    // escaped for HTML by SafeHtmlDecor.
    dt.addColumn(decoder.k("edit_ct_tag"),1,"150px", "nome", new SafeHtmlDecor());
    dt.addColumn(decoder.k("edit_ct_description"),2,"200px", "des", new SafeHtmlDecor());
    dt.addColumn(decoder.k("edit_ct_key"),3,"100px", "key", new SafeHtmlDecor());
    // Trailing column with a non-breaking space as header, filled by PtButtonModificaDecor with
    // edit buttons for the same verb prefix.
    dt.addColumn("&nbsp;",0,"20px", new PtButtonModificaDecor( htmlGenerator , "qm_cfg2_calltags"));    

    
    // The top bar shows the total count, previous and next buttons (parameters "P" and "N",
    // enabled by hasPreviousPage and hasNextPage) and "page X of Y", and only when the query
    // matched at least one row.
    if (dt.getNRigheTotaliQuery() > 0) {
  
      out.write("\n        ");
      out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
      out.print(decoder.k("editor_items_found"));
      out.write(' ');
      out.print( dt.getNRigheTotaliQuery());
      out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
      out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", dt.hasPreviousPage(), "qm_cfg2_calltags_list", "P"));
      out.write("\n    ");
      out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", dt.hasNextPage(), "qm_cfg2_calltags_list", "N"));
      out.write("\n    |\n    <div>");
      out.print(decoder.k("editor_n_page"));
      out.write(' ');
      out.print( dt.getPaginaCorrenteQuery() );
      out.write(' ');
      out.print(decoder.k("editor_page_of")); 
      out.write(' ');
      out.print( dt.getNPagineTotaliQuery());
      out.write("</div>\n  </div>\n</div>\n");
      out.write("\n    ");

    }
    
      out.write("\n    ");

    // Renders only when the current page has rows; the CSS classes must be set before render is
    // called.
    if (dt.numRows() > 0) {
      dt.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
      out.println(dt.render());
    }
    // With a total of zero there is no top bar and no table, and only the warning box appears;
    // otherwise the bottom pagination repeats the previous and next buttons.
    if (dt.getNRigheTotaliQuery() == 0) {
  
      out.write("\n       ");
      out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
      out.print(decoder.k("editor_no_items_found"));
      out.write("\n  </div>\n</div>\n");
      out.write("\n    ");

    } else { 
  
      out.write("\n        ");
      out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
      // Only the previous button is wrapped in its own div here; the next button is written bare.
      out.println("<div>" + GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", dt.hasPreviousPage(), "qm_cfg2_calltags_list", "P") + "</div>");
      out.write("\n  ");
      out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", dt.hasNextPage(), "qm_cfg2_calltags_list", "N"));
      out.write("\n</div>\n");
      out.write("\n    ");

    }
  
      out.write("\n    </div>\n\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write("  ");

  // Formats the current time with the locale's "dateformat_completeshort" pattern; any Throwable,
  // such as a bad pattern, falls back to "LOCALE:" plus the decoder's locale.
  String pageLastUpdated = "";
  try {
    pageLastUpdated = U.gtData(decoder.k("dateformat_completeshort"), new Date());
  } catch (Throwable tt) {
    pageLastUpdated = "LOCALE:" + decoder.getLocale();
  }

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
      // Same pattern as the header logo: for anonymous users the footer logo class and its link
      // target pass through lpc.securedString.
      if (currentUser.userLoggedOn()) {
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.acme.example");
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print(lpc.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(lpc.securedString("https://www.acme.example", ""));
      out.write("')\" >\n          </div>\n        ");
} 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      // A 1x1 spacer image with id syskeepalive, served from the web app's img folder.
      out.print(webApp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// Elapsed milliseconds since t0, written as an HTML comment; the value includes the table query
// and render time.
out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - t0) + "ms -->");
// The session is invalidated only here, after every session read of this request; the footer code
// that follows uses only local variables.
if (ctx.defined("USER_SESSION_ABANDON")) {
	session.invalidate();
	out.println("<!-- Session abandon -->");
}

      out.write("\n\n      ");
 // The version text is printed as is for logged-on users and passed through lpc.securedString for
 // others, followed by the formatted time in both cases.
 if (currentUser.userLoggedOn()) { 
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print( pageLastUpdated );
      out.write("\n      ");
} else { 
      out.write("\n          ");
      out.print( lpc.securedString("26.10.3 -"));
      out.write(' ');
      out.print( pageLastUpdated );
      out.write("\n      "); 
} 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (java.lang.Throwable t) {
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // If the response is already committed, buffered output is flushed; otherwise the buffer
        // is cleared so the error page starts with no partial HTML, and an IOException from either
        // step is ignored.
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // Without a page context, because getPageContext itself failed, the Throwable is wrapped
        // in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, so each request's page context goes back to the factory even after an
      // error.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
