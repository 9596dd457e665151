/*
 * Renders a paged, searchable HTML list of campaign records (table key "TABAMOCAMPAIGNS") inside
 * the standard admin page frame: head, header with user links and menu, body, footer. _jspService
 * first screens the HTTP method, then opens a page context with an error page, reads the user
 * context, decoder, user and pending errors from the session, and writes the page top to bottom.
 * The list is built by a SmartTableTransactor whose columns use decorators; the decoder table
 * "amo_list_states" must be loaded before it renders. A hidden-field form posts a verb and a
 * parameter back to the "/tpf" endpoint, and the paging buttons and the page's load script fill
 * those fields.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.ValidFromDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.AmoButtonDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.QueueDecor;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet-backed page class: the two Jasper interfaces expose the static dependency map and the
 * import sets below through getDependants, getPackageImports and getClassImports.
 */
public final class cfg2_005famo_005fcampaigns_005flist_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * One factory shared by all requests; each page context it hands out in _jspService is released
   * in that method's finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to a timestamp; the container reads it through getDependants
   * to tell whether an included fragment has changed.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // LinkedHashMap keeps the fragments in insertion order; eight entries are added below.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(8);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/21_qm_adm_transazione_standard.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/20_qm_adm_searchbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/11_qm_adm_garlevan_pagination.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/30_qm_adm_noresultsbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/10_qm_adm_pagination_buttons.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  static {
    // Package and class import sets are filled once at class load and only read afterwards through
    // the getters.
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
  }

  static {
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(20);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.ValidFromDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.AmoButtonDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.QueueDecor");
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
   * Both fields are volatile so the double-checked locking in the two getters below publishes a
   * fully built object to other request threads.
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
   * Lazily fetches the EL expression factory: the first null check skips locking once set, and the
   * second one inside the lock stops two threads that both saw null from creating it twice.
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

  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Handles every request: screens the method, builds the page context, writes the whole HTML page
   * in order, and routes any failure to the configured error page.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for error dispatches so that an error forwarded here from a
    // request with any method can still render.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body; no page is rendered.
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
      // Arguments: error page "/sys_errore_jsp.jsp", session required, an 8192-byte buffer,
      // autoflush on. Exceptions reaching handlePageException below are sent to that error page.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      // The session was requested as required, and the code below uses it without null checks.
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // Only whitespace has been written so far and it sits in the 8192-byte buffer, so the
      // response is still uncommitted and the headers set further down still take effect.
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n");
										// Start a transaction when no user is logged on
										it.garlevan.app.queuemetrics.FA.startTransactionIfNoUser(request,response,"qm_start","");
out.write('\n');

  // Computed before any head markup and printed later inside the head element.
  String basicBundle = it.garlevan.app.queuemetrics.html.AssetManager.basicBundle(session, application, request);
  
out.write('\n');
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

    response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT");
    response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
    response.setHeader("Pragma","no-cache");

  // Timing of page
  long temps = System.currentTimeMillis();

  it.garlevan.tpf.common.containers.LContext pageStandardContext;			// The current user context
  it.garlevan.tpf.common.containers.LDecoder pageStandardDecoder;			// The current user decoder dictionary
  it.garlevan.tpf.common.containers.LUser pageUser;						// The current user profile
  it.garlevan.tpf.common.containers.LErrors pageErrori;					// The error string container

  // Runs before the session attributes are read below, and receives the browser's Accept-Language
  // header.
  start.initOggettiContesto(session,application,request.getHeader("Accept-Language"));					// Initialize the context if not yet initialized

  pageStandardContext = (it.garlevan.tpf.common.containers.LContext) session.getAttribute("TPF_CONTESTO");							// The current user context
  pageStandardDecoder = (it.garlevan.tpf.common.containers.LDecoder) session.getAttribute("TPF_DECODER");							// The current user decoder dictionary
  // pageUser, pageStandardContext and pageStandardDecoder are dereferenced below without null
  // checks, so these session attributes must be present by now.
  pageUser = (it.garlevan.tpf.common.containers.LUser)session.getAttribute("TPF_USER");									// The current user profile - MANDATORY
  pageErrori = (it.garlevan.tpf.common.containers.LErrors)session.getAttribute("TPF_ERRORI");							// The error string container

  // Pending errors are passed to the page and cleared from the session
  String pageErrorString = "";
  // A pending error is shown only once: its text is copied into pageErrorString, then the
  // attribute is removed so the next page load does not show it again.
  if(pageErrori!=null) {
    pageErrorString = pageErrori.getError();
    pageErrori = null;
    session.removeAttribute("TPF_ERRORI");
  }

  // Initalize the HTML generator
  it.garlevan.app.queuemetrics.html.HtmlGeneratorEx gen = new it.garlevan.app.queuemetrics.html.HtmlGeneratorEx(pageStandardContext,pageStandardDecoder);

  //declare and load the container
  it.garlevan.app.queuemetrics.html.LayoutPrefsContainer pageLayoutPrefs =
    (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
  // Layout preferences are built once per session and reused; later requests find them under
  // "LAYOUT_PREFS".
  if (pageLayoutPrefs == null) {
      pageLayoutPrefs = new it.garlevan.app.queuemetrics.html.LayoutPrefsContainer(application, request);
      session.setAttribute("LAYOUT_PREFS", pageLayoutPrefs);
  }

  // Setup the WebApp and the default formatting
  java.lang.String webApp = it.garlevan.tpf.Web.getWebApp(request);

  java.lang.String theme = it.garlevan.app.queuemetrics.html.NoCache.getCurrentTheme(request, pageStandardContext);

  // ============= PAGE BODY - START =================
out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
out.print(basicBundle);
out.write("\n\n  <script>\n      window.isProduction = ");
// Prints true when the envMode system property is unset or equals "production", false for any
// other value such as "dev".
out.print(System.getProperty("envMode", "production").equals("production"));
out.write("\n  </script>\n\n  ");
out.print(it.garlevan.app.queuemetrics.html.AssetManager.hotReload(session, application, request));
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print("UTF-8");
out.write("\" />\n  ");
// A logged-on user gets the plain title; otherwise the title goes through
// pageLayoutPrefs.securedString with "-" as the second argument. The same split by login state
// recurs for the logo, the footer logo and the footer version.
if(pageUser.userLoggedOn()) {
out.write("\n    <title>");
out.print("Acme QueueMetrics version 26.10.3");
out.write("</title>\n  ");
} else {
out.write("\n    <title>");
out.print( pageLayoutPrefs.securedString("Acme QueueMetrics version 26.10.3", "-" ) );
out.write("</title>\n  ");
} 
out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print(it.garlevan.app.queuemetrics.html.NoCache.favicon(request, pageStandardContext));
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
// doOnLoad receives the WEB_DisableBackHistory integer and the pending error text. The text sits
// inside a double-quoted JavaScript literal, so it is escaped with safeJSParmContent; an empty
// string means no error.
out.print( pageStandardContext.getI("WEB_DisableBackHistory"));
out.write(',');
out.write(' ');
out.write('"');
out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(pageErrorString));
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

	// The body CSS class is chosen by the first substring match on the page's real path, so the
	// order of the tests decides ties. For this page, whose path holds "qm_adm" and none of the
	// listed names, the result is "qm-plain qm-admin".
	String pagePath = application.getRealPath(request.getServletPath());
	
	String pageClasses = "";
	
	if (pagePath.contains("synchronizer.jsp")) {
	  pageClasses = "qm-synchro";
	} else if (pagePath.contains("reports.jsp")) {
	  pageClasses = "qm-reports";
	} else if (pagePath.contains("homepage")) {
	  pageClasses = "qm-homepage";
	} else if (pagePath.contains("qa.jsp")) {
	  pageClasses = "qm-qa";
	} else if (pagePath.contains("qap.jsp")) {
	  pageClasses = "qm-qap";
	} else if (pagePath.contains("memo.jsp")) {
	  pageClasses = "qm-memo";
	} else if (pagePath.contains("transcription.jsp")) {
	  pageClasses = "qm-transcription";
	} else {
	  pageClasses = "qm-plain";
	  if (pagePath.contains("qm_adm")) {
	    pageClasses += " qm-admin";
	  }
	}

out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print(pageClasses);
// The header form posts to webApp + "/tpf". Its hidden TPF_VERBO and TPF_XPAR1 fields start empty
// and are filled by script; as the first form written, it is the one scripts reach as
// document.forms[0].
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
// A logged-on user gets a logo with a fixed class; otherwise the class name passes through
// securedString with an empty second argument.
if(pageUser.userLoggedOn()) {
out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(pageStandardDecoder.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>  \n    ");
} else { 
out.write("\n      <div class=\"");
out.print( pageLayoutPrefs.securedString("qm-logo", "") );
out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(pageStandardDecoder.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>\n    ");
} 
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(pageStandardDecoder.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n      <img src=\"");
out.print(pageLayoutPrefs.getLogo());
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
if(pageUser.userLoggedOn()) { 
out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
// The real name and class description are escaped with safeHtml before being written into the
// markup.
out.print(it.garlevan.tpf.Str.safeHtml( pageUser.getRealName() )); 
out.write(" | ");
out.print(it.garlevan.tpf.Str.safeHtml( pageUser.getDesClasse() )); 
out.write("\n          </div>\n      ");
} 
out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
out.print(pageStandardDecoder.k("hdr_links"));
out.write("\">\n\n\n        ");
if(pageUser.userLoggedOn()) { 
// The task link appears only for users holding the TASKS key. The TASKS_toBeDone count picks one
// of two branches that write the same link.
if ((pageUser.hasKey("TASKS"))) { 
if ((pageStandardContext.getI("TASKS_toBeDone")>0)) { 
out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print(pageStandardDecoder.k("hdr_tasks"));
out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
}else{
out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print(pageStandardDecoder.k("hdr_tasks"));
out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
};
 // The RSS link is written only when the RSS_TASKS context value is non-empty, and it opens in a
 // separate target.
 if (pageStandardContext.getS("RSS_TASKS").length()>0){
out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\""); 
out.print(pageStandardContext.getS("RSS_TASKS"));
out.write("\" title=\"");
out.print(pageStandardDecoder.k("hdr_tasks_rss"));
out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
} } 
// Header links carry their action in data-verb attributes such as qm_user_restart or qm_logoff
// rather than in a real href; only the home link also has a direct URL.
out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
out.print(pageStandardDecoder.k("hdr_resetquery"));
out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
out.print(pageStandardDecoder.k("hdr_user"));
out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
out.print(pageStandardDecoder.k("fp_licenceinfo"));
out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
out.print(pageStandardDecoder.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
out.print(pageStandardDecoder.k("hdr_logoff"));
out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
} 
out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
// The menu is built from the context, user and decoder, and drawn with the same context.
out.println(
							it.garlevan.app.queuemetrics.html.QmFlipMenu.generateQmFlipMenu(pageStandardContext,
													pageUser,pageStandardDecoder).drawHtml(pageStandardContext));
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write('\n');
  // Load the decoder tables used by this page
  pageStandardDecoder.load("masterkeyAbilitato", "masterkey_abilitato.txt", 0, 1);
  pageStandardDecoder.load("amo_list_states", "amo_list_states.txt", 0, 1);
// Sets the form's verb on load. The two printed parts join into "qm_cfg2_amo_campaigns_list", the
// same verb given to the table and to the paging buttons, and TPF_XPAR1 becomes "WithQuery".
out.write("\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
out.print("TPF_VERBO");
out.write(".value = \"");
out.print("qm_cfg2_amo_campaigns");
out.write("_list\";\n    document.forms[0].");
out.print("TPF_XPAR1");
out.write(".value = \"WithQuery\";\n}\n</script>\n");
out.write("\n\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h2>");
out.print(pageStandardDecoder.k("list_amo_title"));
out.write("</h2>\n    <div class=\"qm-editor-search\">\n\n      ");
out.write("\n      ");
out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
// The search input's id and name both come from getQueryField("TABAMOCAMPAIGNS"). Its value is the
// context entry under that same key, HTML-encoded, so the last search term reappears in the box
// and is posted back under the same name.
out.print(it.garlevan.tpf.transaction.db.PagedTransactor.getQueryField("TABAMOCAMPAIGNS"));
out.write("\" name=\"");
out.print(it.garlevan.tpf.transaction.db.PagedTransactor.getQueryField("TABAMOCAMPAIGNS"));
out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
out.print(it.garlevan.tpf.presentation.html.XssFilter.encodeToHtml(pageStandardContext.getS(it.garlevan.tpf.transaction.db.PagedTransactor.getQueryField("TABAMOCAMPAIGNS"))));
out.write("\" placeholder=\"");
out.print(pageStandardDecoder.k("tsk_lists_search"));
out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
out.write("\n\n      <div class=\"qm-editor-button\">\n      ");
out.write("\n      </div>\n    </div>\n\n\n    ");
// The table is bound to the context, the "TABAMOCAMPAIGNS" key, the list verb and the ptAgents
// SORTINGS. Row counts and paging state are then read from this object for both pagers and the
// render.
it.garlevan.tpf.presentation.html.SmartTableTransactor st=new it.garlevan.tpf.presentation.html.SmartTableTransactor(pageStandardContext,"TABAMOCAMPAIGNS","qm_cfg2_amo_campaigns_list",it.garlevan.app.queuemetrics.configurazione.cfg2.ptAgents.SORTINGS);
// Each column gets a header text taken from the decoder, a number, a width and a decorator. The
// state column is decoded through "amo_list_states", the three count columns use SafeHtmlDecor,
// and the last-pull column uses ValidFromDecor.
st.addColumn(pageStandardDecoder.k("edit_amo_campaign"),1,"30px", new QueueDecor());
st.addColumn(pageStandardDecoder.k("edit_amo_state"), 2, "200px", "agd",new it.garlevan.tpf.presentation.html.decorators.decoderDecor(pageStandardDecoder, "amo_list_states"));
st.addColumn(pageStandardDecoder.k("edit_amo_n_lists"), 3, "200px", "agd",new it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor());
st.addColumn(pageStandardDecoder.k("edit_amo_n_added"), 4, "200px", "agd",new it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor());
st.addColumn(pageStandardDecoder.k("edit_amo_n_completed"), 5, "200px", "agd",new it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor());
st.addColumn(pageStandardDecoder.k("edit_amo_last_pull"), 6, "200px", "agd",new ValidFromDecor());
// A narrow column with a non-breaking-space header holds per-row buttons drawn by AmoButtonDecor,
// which shares the page's HtmlGeneratorEx.
st.addColumn("&nbsp;", 0, "20px", new AmoButtonDecor(gen));
// The top pager appears only when the query found rows. It shows the total, previous and next
// buttons that send the list verb with "P" or "N", and "page X of Y" from the table's current and
// total page counts.
if (st.getNRigheTotaliQuery()>0) { 
out.write("\n      ");
out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
out.print(pageStandardDecoder.k("editor_items_found"));
out.write(' ');
out.print(st.getNRigheTotaliQuery());
out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
out.println(it.garlevan.app.queuemetrics.html.GarlevanHtml.secondaryButton(
       "<span garlevan-icon='chevron-left'></span>", st.hasPreviousPage(), "qm_cfg2_amo_campaigns_list", "P"));
out.write("\n    ");
out.println(it.garlevan.app.queuemetrics.html.GarlevanHtml.secondaryButton(
       "<span garlevan-icon='chevron-right'></span>", st.hasNextPage(), "qm_cfg2_amo_campaigns_list", "N"));
out.write("\n    |\n    <div>");
out.print(pageStandardDecoder.k("editor_n_page"));
out.write(' ');
out.print(st.getPaginaCorrenteQuery());
out.write(' ');
out.print(pageStandardDecoder.k("editor_page_of"));
out.write(' ');
out.print(st.getNPagineTotaliQuery());
out.write("</div>\n  </div>\n</div>\n");
out.write("\n    ");
}
out.write("\n    ");
// The table is rendered only when it holds rows, after its CSS classes are set; with zero rows no
// empty table markup is written.
if (st.numRows() > 0) {
      st.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
      out.println(st.render());
    }
// Exactly one of two blocks follows: a warning box when the query total is 0, otherwise a bottom
// pager repeating the previous and next buttons. For example, a total of 0 shows only the warning,
// with no pager at either end.
if (st.getNRigheTotaliQuery()==0) { 
out.write("\n      ");
out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
out.print(pageStandardDecoder.k("editor_no_items_found"));
out.write("\n  </div>\n</div>\n");
out.write("\n    ");
}else{
out.write("\n      ");
out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
// In the bottom pager only the previous button is wrapped in its own div; the next button is
// written bare.
out.println("<div>" + it.garlevan.app.queuemetrics.html.GarlevanHtml.secondaryButton(
       "<span garlevan-icon='chevron-left'></span>", st.hasPreviousPage(), "qm_cfg2_amo_campaigns_list", "P") + "</div>");
out.write("\n  ");
out.println(it.garlevan.app.queuemetrics.html.GarlevanHtml.secondaryButton(
       "<span garlevan-icon='chevron-right'></span>", st.hasNextPage(), "qm_cfg2_amo_campaigns_list", "N"));
out.write("\n</div>\n");
out.write("\n    ");
};
out.write("\n      <div class=\"qm-editor-button\">\n        ");
out.write("\n      </div>\n  </div>\n</div>\n\n");
out.write('\n');
out.write("\n</div>\n</main>\n\n");
out.write("\n  ");

  // Footer date; falls back to the locale when the format cannot be applied
  String pageDate;
  // Any failure while formatting the current date, including a Throwable, leaves the footer
  // showing "LOCALE:" followed by the decoder's locale instead.
  try {
    pageDate = it.garlevan.tpf.U.gtData(pageStandardDecoder.k("dateformat_completeshort"), new java.util.Date());
  } catch (java.lang.Throwable e) {
    pageDate = "LOCALE:" + pageStandardDecoder.getLocale();
  }
out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
if(pageUser.userLoggedOn()) {
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print("https://www.vendor.example");
out.write("')\" >\n          </div>  \n        ");
} else {
out.write("\n          <div class=\"");
out.print( pageLayoutPrefs.securedString("qm-footer-logo", "") );
out.write("\" onclick=\"myhref('");
out.print( pageLayoutPrefs.securedString("https://www.vendor.example", "") );
out.write("')\" >\n          </div>\n        ");
} 
// A 1x1 spacer image with id "syskeepalive" is written under the web app path.
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
out.print(webApp);
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// Elapsed time since temps was taken near the top, in an HTML comment; a start at t and an end at
// t+37 gives "<!-- Page rendering took: 37ms -->".
out.println("<!-- Page rendering took: "+(System.currentTimeMillis()-temps) +"ms -->");
// When USER_SESSION_ABANDON is defined, the session is invalidated near the end of rendering.
// Nothing after this line reads the session, so the rest of the page still renders.
if (pageStandardContext.defined("USER_SESSION_ABANDON")) {
          session.invalidate();
          out.println("<!-- Session abandon -->");
        }
out.write("\n\n      ");
// Logged-on users see the version text and the date directly; others see the version passed
// through securedString, followed by the same date.
if(pageUser.userLoggedOn()) {
out.write("\n          ");
out.print("26.10.3 - ");
out.write(' ');
out.print( pageDate);
out.write("\n      ");
} else {
out.write("\n          ");
out.print( pageLayoutPrefs.securedString("26.10.3 -") );
out.write(' ');
out.print( pageDate);
out.write("\n      ");
}
out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
out.write('\n');
    } catch( java.lang.Throwable t ) {
      // SkipPageException ends the page quietly. For any other Throwable, buffered output is
      // flushed if the response is already committed, or discarded so the error page starts clean.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch( java.io.IOException e ) {}
        // With a page context the error goes to the configured error page; without one, it is
        // wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on success and on failure alike, returning the page context to the shared factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
