/*
 * Serves the quality-assessment report data page as one HTML response. It turns away unsupported
 * HTTP methods, sets up and reads the per-session context objects, and writes a header with user
 * links and a menu. It then writes a body of report tables and a footer. Data moves from session
 * attributes (context, decoder, user, pending error, layout preferences) into the markup. A single
 * QualityAssessmentDO is initialised, and its dispatch and exportButtons methods are called with
 * the same block name for each report. The ten section blocks appear only when their row in
 * QAR_Avg_descriptor has a positive count.
 */
package jsps.qa;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.QualityAssessmentDO;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Requests are handled by _jspService; the static collections below reach the Jasper runtime
 * through the JspSourceDependent and JspSourceImports getters.
 */
public final class qaReportData_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by every instance and request: it hands out the PageContext at the start of each
   * request, takes it back in the finally block, and supplies the application context used for the
   * expression factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Keys are the three included fragment paths; getDependants returns this map to the runtime as
   * the list of files this page depends on.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package names that the runtime reads through getPackageImports; they are filled once in the
   * static block below and not changed afterwards.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Single-class imports that getClassImports exposes to the runtime, filled once in a static
   * block.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // LinkedHashMap keeps the fragments in insertion order: page header, page footer, then footer.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(19);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.caricamento.DataObjects");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.caricamento.QA");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
  }

  static {
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(16);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.DO.SearchQuery");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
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
   * Both fields are volatile so the double-checked locking in the getters below publishes a fully
   * built object to every thread that reads it.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  /**
   * Returns the shared static map itself, not a copy.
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
   * Created lazily. The outer null test avoids taking the lock once the factory exists. The second
   * test inside synchronized stops two threads that both saw null from each building one.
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
   * Same double-checked pattern as the expression factory, using the servlet config to obtain the
   * instance manager.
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
   * Nothing to set up here; the two lazy fields above are built on first use instead.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Runs once per request and writes the whole page into the buffered JspWriter; on any Throwable
   * other than SkipPageException it hands off to the error handling at the end.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for error dispatches, so the error page can still render after a
    // failed request of any method.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body; none of the page is
      // built.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example DELETE or PUT, gets a 405 with the same Allow header and
      // stops before a page context is created.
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
      // Arguments are the error page path, true to require a session, an 8192-byte buffer and
      // autoflush on. The session is needed because every context object below is read from it.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n");

  // Must run first: everything after it reads the user, context and decoder from the session.
  FA.startTransactionIfNoUser(request, response, "qm_start", ""); 

      out.write('\n');

// Computed this early but printed only later, as the first item inside the head element.
String basicBundle = AssetManager.basicBundle(session, application,request);

      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

  response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT"); // date in the past
  response.setHeader("Cache-Control",  // HTTP 1.1
  "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
  response.setHeader("Pragma", "no-cache"); // HTTP 1.0
  
	// measure rendering time
 	long xPerfTimeStart = System.currentTimeMillis(); 	
  
  // body class for the current page
  String pageClass = "";
  
  if(true) {
	  // Must run before the three session lookups below; later code calls methods on ctx, decoder
	  // and logged, so those attributes need to be present and non-null by then.
	  start.initOggettiContesto(session, 
	  		application, 
	  		request.getHeader("Accept-Language"));
  }
  
  // Settings source for the rest of the page, read through getI, getS, getLt and defined.
  LContext ctx = (LContext)session.
    	getAttribute("TPF_CONTESTO");

  LDecoder decoder = (LDecoder)session.
    	getAttribute("TPF_DECODER");
    	
  LUser logged=(LUser)session.
    	getAttribute("TPF_USER");
  
  // return an empty error by default
  LErrors errori=(LErrors) session.getAttribute("TPF_ERRORI");
  String xError = "";
  // A pending error is consumed once: its text is copied to xError and the attribute is removed,
  // so a reload shows no error. Example: TPF_ERRORI set on a failed action reaches doOnLoad now;
  // the next request sees errori null and xError stays "".
  if (errori != null)
  {
  	xError = errori.getError();
  	errori = null;
  	session.removeAttribute("TPF_ERRORI");
  }

  new HtmlGeneratorEx(ctx, decoder);

  LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer)session
      .getAttribute("LAYOUT_PREFS");

  // Layout preferences are built on a session's first request and stored, so later pages reuse the
  // same object.
  if(layoutPrefs == null)
  {
      layoutPrefs = new LayoutPrefsContainer(application, request);
      session.setAttribute("LAYOUT_PREFS", layoutPrefs);
  }
  
  // header part	
  String webAppRoot = Web.getWebApp(request);  
  

  NoCache.getCurrentTheme(request,ctx);

  /*
   * ---------------------------------------------------------
  * HTML page start
  * ---------------------------------------------------------
  */
  
      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(basicBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Becomes true unless the envMode system property is set to something other than
      // "production"; with the property absent the default "production" gives true, while
      // -DenvMode=dev gives false.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");

    // Logged-on users get the title as is; otherwise the text goes through
    // layoutPrefs.securedString with "-" as its second argument.
    if(logged.userLoggedOn())
    {

      out.write("\n    <title>");
      out.print("Vendorco QueueMetrics version 26.10.3");
      out.write("</title>\n  ");

    } else
    {

      out.write("\n    <title>");
      out.print(layoutPrefs.securedString("Vendorco QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, ctx));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the WEB_DisableBackHistory integer and the pending error text; the text
      // passes through Tag.safeJSParmContent because it is placed inside a double-quoted
      // JavaScript string.
      out.print(ctx.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(xError));
      // getPageName keeps the text after the last slash and before the first dot. For example
      // ".../qm_start2.do" becomes "qm_start2", so the body gets the class "page_qm_start2" plus
      // the theme class from window.Colors.
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

  pageClass = "";
  // The body class comes from the first listed name found in the real path; the test is
  // case-sensitive and order decides ties. For example, a path containing "reports.jsp" gives
  // "qm-reports". A name such as qaReportData.jsp matches none of the names and gets "qm-plain",
  // with " qm-admin" appended when the path contains "qm_adm".
  String realPath = application.getRealPath(request.getServletPath());
	if(realPath.contains("synchronizer.jsp"))
  {
		pageClass = "qm-synchro";
  }
  else if(realPath.contains("reports.jsp"))
  {
		pageClass = "qm-reports";
  }
  else if(realPath.contains("homepage"))
  {
		pageClass = "qm-homepage";
  }
  else if(realPath.contains("qa.jsp"))
  {
		pageClass = "qm-qa";
  }
  else if(realPath.contains("qap.jsp"))
  {
		pageClass = "qm-qap";
  }
  else if(realPath.contains("memo.jsp"))
  {
		pageClass = "qm-memo";
  }
  else if(realPath.contains("transcription.jsp"))
  {
		pageClass = "qm-transcription";
  }
	else
	{
		pageClass = "qm-plain";
		if(realPath.contains("qm_adm"))
  	{
			pageClass += " qm-admin";
  	}
	}

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(pageClass);
      // All header links and page actions go through this one POST form to webAppRoot + "/tpf";
      // the two hidden fields TPF_VERBO and TPF_XPAR1 are the ones onLoadApplicativo resets below.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(webAppRoot);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");

    if(logged.userLoggedOn())
    {

      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");

    } else
    {

      // For users who are not logged on, the logo's class name goes through securedString with an
      // empty second argument, instead of the fixed "qm-logo" class.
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
 if(logged.userLoggedOn()) {
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      	// Real name and class description are escaped with Str.safeHtml before being written into
      	// the markup.
      	out.print(Str.safeHtml(logged.getRealName()));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print(Str.safeHtml(logged.getDesClasse()));
      out.write("\n          </div>\n      ");
}
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
 // The header link group is written only for logged-on users; otherwise the navigation div stays
 // empty.
 if(logged.userLoggedOn())
        { 
          // The tasks link needs the TASKS key on the user; the RSS link is added only when the
          // RSS_TASKS setting is a non-empty string, and it is used directly as the href.
          if (logged.hasKey("TASKS")){
            if(ctx.getI("TASKS_toBeDone") > 0){
              out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
              out.print(decoder.k("hdr_tasks"));
              out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
            }else{
              out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
              out.print(decoder.k("hdr_tasks"));
              out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
            }    
            String rssTasks = ctx.getS("RSS_TASKS");
            if(rssTasks.length() > 0){
              out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
              out.print(rssTasks);
              out.write("\" title=\"");
              out.print(decoder.k("hdr_tasks_rss"));
              out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
            }
          }
      // These links carry their action in data-verb with an empty href; among them only the home
      // link also has a real href, ./qm_start2.do.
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
      // The menu is built from the context, user and decoder, then drawn with the context, and
      // printed inside xMenu1.
      out.println(QmFlipMenu.generateQmFlipMenu(ctx, logged, decoder).drawHtml(ctx));
      // Hovering the hamburger shows the menu. Leaving it starts a 300 ms timer that hides the
      // menu unless the pointer position captured at leave time is inside the menu box, whose top
      // is extended 16 px upward. Entering the menu cancels the timer, and leaving it hides the
      // menu at once. Position is read through $, so a jQuery-style $ must exist on the page.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');


    // inizializzazione beans			
    QualityAssessmentDO qaDO = new QualityAssessmentDO();
    // Must run before any dispatch or exportButtons call below, which all use this same object.
    qaDO.initJsp(ctx, decoder, logged, 
    		FA.props(application),
    		webAppRoot);

    // one row per section: name in column 0, count in column 1
    LTable avgDescriptor = ctx.getLt("QAR_Avg_descriptor");

      // onLoadApplicativo resets both hidden form fields to empty, so a submission carries no
      // leftover verb or parameter.
      out
		  .write(
		"\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"\";\n}\n</script>\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <h2>");
      out.print(decoder.k("clhdr_report_details"));
      out.write("</h2>\n  ");
 // The filter summary appears only when QAR_FilterBySpec has rows. Column 0 uses
 // DangerouslySetHTMLDecor and column 1 uses SafeHtmlDecor, at widths 100 and 200.
 LTable ag = ctx.getLt("QAR_FilterBySpec");
			if (ag.numRows() != 0)
			{
				SmartTable st = new SmartTable("x", ag);
				st.setDecoder(decoder);
				st.withTableClass("qm-table Q-table qm-table-withborder ");
				st.addSortableColumn("", 0, "100", 
					new DangerouslySetHTMLDecor(), "");
				st.addSortableColumn("", 1, "200", 
					new SafeHtmlDecor(), "");
				out.println(st.render());
			}
		
      out.write("\n\n  <h2>");
      out.print(decoder.k("qa_reports"));
      out.write(':');
      out.write(' ');
      out.print(decoder.k("qa_report_data"));
      out.write("</h2>\n\n  <div class=\"L-column L-gap-64\">\n    <!-- tracked calls -->\n    <div class=\"L-column L-gap-16\">\n      ");

      // Each report block follows the same steps: dispatch by block name returns a SmartTable, a
      // caption and CSS class are set, it is rendered, then exportButtons is called with the same
      // name. The two names must match for the buttons to refer to the table shown. smAggr is
      // reused for every block.
      SmartTable smAggr = qaDO.dispatch("TrkCalls", "");
      smAggr.withCaption(decoder.k("qa_tracked_calls"));
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "TrkCalls"));
      out.write("\n    </div>\n\n    <!-- tracked call per agent -->\n    <div class=\"L-column L-gap-16\">\n      ");

      // Per-queue breakdown of the tracked calls, built the same way as the block above.
      smAggr = qaDO.dispatch("TrkCallsQ", "");
      smAggr.withCaption(decoder.k("qa_tracked_calls_queue"));
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "TrkCallsQ"));
      out.write("\n    </div>\n\n    <!-- qa_tracked_calls_agentgroup -->\n    <div class=\"L-column L-gap-16\">\n      ");

      // Tracked calls grouped by agent group.
      smAggr = qaDO.dispatch("TrkCallsAgentGroup", "");
      smAggr.withCaption(decoder.k("qa_tracked_calls_agentgroup"));
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "TrkCallsAgentGroup"));
      out.write("\n    </div>\n\n    <!-- qa_supervisors_tracking_calls -->\n    <div class=\"L-column L-gap-16\">\n      ");

      // Counts per supervisor who tracked calls.
      smAggr = qaDO.dispatch("CallSupervs", "");
      smAggr.withCaption(decoder.k("qa_supervisors_tracking_calls"));
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "CallSupervs"));
      out.write("\n    </div>\n\n    ");
 // Row i of the descriptor gates section block Res(i+1) and its Res(i+1)Q companion. Example: row
 // 0 holding ["Greeting", 3] renders Res1 and Res1Q, while a count of 0 skips both. Rows 0 to 9
 // are read unconditionally, so the descriptor needs at least ten rows.
 if(avgDescriptor.getI(0,1) > 0) 
				{
      out.write("\n    <div class=\"L-column L-gap-16\">\n      ");

      smAggr = qaDO.dispatch("Res1", "");
      // The caption is the qa_section text joined directly to the section name from column 0, with
      // no separator added.
      smAggr.withCaption(decoder.k("qa_section") + avgDescriptor.getS(0,0) );
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "Res1"));
      out.write("\n    </div>\n\n    <div class=\"L-column L-gap-16\">\n      ");

      // The Q tables in every section get only the CSS class and no caption.
      smAggr = qaDO.dispatch("Res1Q", "");
      
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "Res1Q"));
      out.write("\n    </div>\n    ");
 } 
      out.write("\n    ");
 // Row 1 gates Res2 and Res2Q; the caption name comes from row 1, column 0.
 if(avgDescriptor.getI(1,1) > 0) 
				{
      out.write("\n    <div class=\"L-column L-gap-16\">\n      ");

      smAggr = qaDO.dispatch("Res2", "");
      smAggr.withCaption(decoder.k("qa_section") + avgDescriptor.getS(1,0) );
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "Res2"));
      out.write("\n    </div>\n\n    <div class=\"L-column L-gap-16\">\n      ");

      smAggr = qaDO.dispatch("Res2Q", "");
      
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "Res2Q"));
      out.write("\n    </div>\n    ");
 } 
      out.write("\n\n\n    ");
 if(avgDescriptor.getI(2,1) > 0) 
				{
      out.write("\n    <div class=\"L-column L-gap-16\">\n      ");

      smAggr = qaDO.dispatch("Res3", "");
      smAggr.withCaption(decoder.k("qa_section") + avgDescriptor.getS(2,0) );
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "Res3"));
      out.write("\n    </div>\n\n    <div class=\"L-column L-gap-16\">\n      ");

      smAggr = qaDO.dispatch("Res3Q", "");
      
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "Res3Q"));
      out.write("\n    </div>\n    ");
 } 
      out.write("\n\n\n    ");
 // Rows 2 and 3 above and below follow the same pattern: the row index plus one gives the block
 // number, here 4.
 if(avgDescriptor.getI(3,1) > 0) 
				{
      out.write("\n    <div class=\"L-column L-gap-16\">\n      ");

      smAggr = qaDO.dispatch("Res4", "");
      smAggr.withCaption(decoder.k("qa_section") + avgDescriptor.getS(3,0) );
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "Res4"));
      out.write("\n    </div>\n\n    <div class=\"L-column L-gap-16\">\n      ");

      smAggr = qaDO.dispatch("Res4Q", "");
      
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "Res4Q"));
      out.write("\n    </div>\n    ");
 } 
      out.write("\n\n\n    ");
 if(avgDescriptor.getI(4,1) > 0) 
				{
      out.write("\n    <div class=\"L-column L-gap-16\">\n      ");

      smAggr = qaDO.dispatch("Res5", "");
      smAggr.withCaption(decoder.k("qa_section") + avgDescriptor.getS(4,0) );
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "Res5"));
      out.write("\n    </div>\n\n    <div class=\"L-column L-gap-16\">\n      ");

      smAggr = qaDO.dispatch("Res5Q", "");
      
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "Res5Q"));
      out.write("\n    </div>\n    ");
 } 
      out.write("\n\n\n    ");
 if(avgDescriptor.getI(5,1) > 0) 
				{
      out.write("\n    <div class=\"L-column L-gap-16\">\n      ");

      smAggr = qaDO.dispatch("Res6", "");
      smAggr.withCaption(decoder.k("qa_section") + avgDescriptor.getS(5,0) );
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "Res6"));
      out.write("\n    </div>\n\n    <div class=\"L-column L-gap-16\">\n      ");

      smAggr = qaDO.dispatch("Res6Q", "");
      
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "Res6Q"));
      out.write("\n    </div>\n    ");
 } 
      out.write("\n\n\n    ");
 // Row 6 gates Res7 and Res7Q.
 if(avgDescriptor.getI(6,1) > 0) 
				{
      out.write("\n    <div class=\"L-column L-gap-16\">\n      ");

      smAggr = qaDO.dispatch("Res7", "");
      smAggr.withCaption(decoder.k("qa_section") + avgDescriptor.getS(6,0) );
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "Res7"));
      out.write("\n    </div>\n\n    <div class=\"L-column L-gap-16\">\n      ");

      smAggr = qaDO.dispatch("Res7Q", "");
      
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "Res7Q"));
      out.write("\n    </div>\n    ");
 } 
      out.write("\n\n\n    ");
 if(avgDescriptor.getI(7,1) > 0) 
				{
      out.write("\n    <div class=\"L-column L-gap-16\">\n      ");

      smAggr = qaDO.dispatch("Res8", "");
      smAggr.withCaption(decoder.k("qa_section") + avgDescriptor.getS(7,0) );
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "Res8"));
      out.write("\n    </div>\n\n    <div class=\"L-column L-gap-16\">\n      ");

      smAggr = qaDO.dispatch("Res8Q", "");
      
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "Res8Q"));
      out.write("\n    </div>\n    ");
 } 
      out.write("\n\n\n    ");
 if(avgDescriptor.getI(8,1) > 0) 
				{
      out.write("\n    <div class=\"L-column L-gap-16\">\n      ");

      smAggr = qaDO.dispatch("Res9", "");
      smAggr.withCaption(decoder.k("qa_section") + avgDescriptor.getS(8,0) );
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "Res9"));
      out.write("\n    </div>\n\n    <div class=\"L-column L-gap-16\">\n      ");

      smAggr = qaDO.dispatch("Res9Q", "");
      
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "Res9Q"));
      out.write("\n    </div>\n    ");
 } 
      out.write("\n    ");
 // Last section: row 9 gates Res10 and Res10Q; descriptor rows after row 9 are never read.
 if(avgDescriptor.getI(9,1) > 0) 
				{
      out.write("\n    <div class=\"L-column L-gap-16\">\n      ");

      smAggr = qaDO.dispatch("Res10", "");
      smAggr.withCaption(decoder.k("qa_section") + avgDescriptor.getS(9,0) );
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "Res10"));
      out.write("\n    </div>\n\n    <div class=\"L-column L-gap-16\">\n      ");

      smAggr = qaDO.dispatch("Res10Q", "");
      
      smAggr.withTableClass("qm-table Q-table qm-table-striped");
      out.println(smAggr.render());

      out.write("\n      ");
      out.print(qaDO.exportButtons(decoder, "QualAssDO", "Res10Q"));
      out.write("\n    </div>\n    ");
 } 
      out.write("\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
  // The footer timestamp uses the date pattern named dateformat_completeshort. Any Throwable while
  // formatting is caught and replaced by "LOCALE:" plus the decoder's locale, so the footer still
  // renders.
  String strNow = "";
  try
  {
  	strNow = U.gtData(decoder.k("dateformat_completeshort"), new Date());
  }
  catch (Throwable tt)
  {
  	strNow = "LOCALE:" + decoder.getLocale();
  }
  
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");

    // Same logged-on versus logged-off split as the header logo: for users who are not logged on,
    // the class and the click target go through securedString.
    if(logged.userLoggedOn())
    {

      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendorco.example");
      out.write("')\" >\n          </div>  \n        ");

    } else
    {

      out.write("\n          <div class=\"");
      out.print(layoutPrefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(layoutPrefs.securedString("https://www.vendorco.example", ""));
      out.write("')\" >\n          </div>\n        ");
 } 
      // A 1×1 spacer image with id syskeepalive, loaded from the web app root.
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webAppRoot);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

      // Elapsed time since xPerfTimeStart, written as an HTML comment. For example, a start of
      // 1000 and now of 1042 gives "Page rendering took: 42ms".
      out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - xPerfTimeStart) + "ms -->");
		  // When USER_SESSION_ABANDON is defined, the session is invalidated near the end of the
		  // page; the rest of the footer uses only local references (logged, layoutPrefs, strNow),
		  // not session reads.
		  if(ctx.defined("USER_SESSION_ABANDON"))
		  {
		  	session.invalidate();
		  	out.println("<!-- Session abandon -->");
	  	} 
	  
      out.write("\n\n      ");

    // The footer text is the version label followed by the formatted timestamp; for users who are
    // not logged on, the label goes through securedString.
    if(logged.userLoggedOn())
    {

          out.write("\n          ");
      out.print("26.10.3 - ");
          out.write(' ');
          out.print(strNow);
          out.write("\n      ");

    } else
    {

          out.write("\n          ");
      out.print(layoutPrefs.securedString("26.10.3 -"));
          out.write(' ');
          out.print(strNow);
          out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page quietly. For other errors, the buffer is flushed if the
      // response is already committed and cleared otherwise, so the error page does not start with
      // partial markup.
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
        // With a page context, the Throwable goes to handlePageException and the error page given
        // to getPageContext; without one, it is rethrown wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs for every request that reaches the try block, whether it succeeded or failed,
      // returning the page context to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
