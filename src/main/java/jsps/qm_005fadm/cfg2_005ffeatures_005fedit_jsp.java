/*
 * Renders an administration page for editing one features record. It answers OPTIONS and refuses
 * other methods apart from GET, POST and HEAD. It then loads the session context, decoder and user
 * objects and writes a header whose title, logo and links depend on whether the user is logged on.
 * The body is an edit form whose fields are filled from context values and whose inline script
 * keeps a pipe-separated list of outcome codes in a hidden field. A footer follows, and a single
 * POST form wrapping the whole page carries a verb and parameter to the /tpf endpoint.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.Tag;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

/**
 * Servlet whose _jspService writes the whole page per request; its only instance fields are the
 * lazily built expression factory and instance manager, so no request data is kept between calls.
 */
public final class cfg2_005ffeatures_005fedit_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * One factory shared by every instance; it hands out the page context that supplies session,
   * application, config and writer to _jspService, and takes it back in the finally block.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Paths of the included header and footer fragments, each mapped to a stored timestamp value,
   * returned as is by getDependants.
   */
  private static java.util.Map<String,Long> _jspx_dependants;

  static {
    // Initial capacity 3 matches the three fragments put below; the linked map keeps their
    // insertion order.
    _jspx_dependants = new java.util.LinkedHashMap<String,Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package and class imports reported through getPackageImports and getClassImports; both sets
   * are filled once in the static blocks and never changed afterwards.
   */
  private static final java.util.Set<String> _jspx_imports_packages;

  private static final java.util.Set<String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<String>(16);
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
    _jspx_imports_classes = new java.util.LinkedHashSet<String>(14);
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.Tag");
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
   * Declared volatile so the double-checked locking in the two getters below publishes a fully
   * built object to other threads.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  public java.util.Map<String,Long> getDependants() {
    return _jspx_dependants;
  }

  public java.util.Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public java.util.Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * The first null test skips the lock once the factory exists. The second test, inside the lock,
   * stops two threads that both saw null from each building one.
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
   * Same double-checked pattern as the expression factory, keyed on the servlet config.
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
   * Writes the page into a buffered writer; any throwable from the body is handled in the catch
   * block, and the page context is always released in finally.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    // Error dispatches skip the method filter, so the page can still render as an error target
    // whatever the original method was.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; for example a PUT falls through to
      // the next test and gets 405 with the same Allow list.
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
    // Kept non-final and null so the catch and finally blocks can test them even if getPageContext
    // throws.
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      // The content type is set before the page context creates its writer, so output is encoded
      // as UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments give the error page path, a required session, an 8192-byte buffer and autoflush;
      // handlePageException later routes uncaught throwables to that error page.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;


      out.write("\n\n\n\n\n\n\n\n\n");




      it.garlevan.app.queuemetrics.FA.startTransactionIfNoUser(request, response, "qm_start","");
      out.write('\n');

  // The returned markup is written verbatim into the head further down.
  String basicBundle = AssetManager.basicBundle(session, application, request);

      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

	response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
  response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma", "no-cache");
  // Start of the render timer reported in an HTML comment in the footer.
  long startTime = System.currentTimeMillis();

  // Called before the three session reads below, which cast whatever is stored under TPF_CONTESTO,
  // TPF_DECODER and TPF_USER.
  start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
  LContext CTX = (LContext) session.getAttribute("TPF_CONTESTO");
	LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
	LUser u = (LUser) session.getAttribute("TPF_USER");

  // Stays empty unless an error is pending; the error is read once and removed from the session,
  // so a reload does not show it again.
  String ERROR = "";
  LErrors errori = (LErrors)session.getAttribute("TPF_ERRORI");
  if (errori!=null) {
    ERROR = errori.getError();errori=null;
    session.removeAttribute("TPF_ERRORI");
  }

  // Builds the form inputs further down, each filled from the context value of the same name and
  // labelled through the decoder.
  HtmlGeneratorEx g = new HtmlGeneratorEx(CTX,dec);
  // Layout preferences are created on the first request of a session and reused from the session
  // afterwards.
  LayoutPrefsContainer lpc = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
  if( lpc==null ){
    lpc = new LayoutPrefsContainer(application, request);
    session.setAttribute("LAYOUT_PREFS", lpc);
  }

  // Base URL of the web application, used for the form action and the keep-alive image.
  String webappURL = Web.getWebApp(request);


  NoCache.getCurrentTheme(request, CTX);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( basicBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true when the envMode system property is absent, since the default is "production",
      // or set to "production"; any other value prints false.
      out.print( System.getProperty("envMode","production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8");
      out.write("\" />\n  ");

  	// A logged-on user gets the plain title; otherwise the title goes through lpc.securedString
  	// with "-" as the second argument.
  	if (u.userLoggedOn()) {

      out.write("\n    <title>");
      out.print( "Acme QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
} else {
      out.write("\n    <title>");
      out.print( lpc.securedString("Acme QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
}
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request,CTX));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the WEB_DisableBackHistory integer and the pending error text;
      // Tag.safeJSParmContent is applied because ERROR is placed inside a double-quoted script
      // string.
      out.print( CTX.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print( Tag.safeJSParmContent(ERROR));
      // getPageName keeps the text after the last slash and before the first dot, so a URL ending
      // in qm_adm/cfg2_features_edit.jsp adds the body class page_cfg2_features_edit beside the
      // theme class.
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");


  // Filesystem path of the requested servlet path, tested by substring below to choose the body
  // class.
  String path = application.getRealPath(request.getServletPath());

  String customClass = "";

  // The first matching test wins. For this page, which matches none of the named pages, the path
  // holds qm_adm, so the class becomes "qm-plain qm-admin".
  if (path.contains("synchronizer.jsp")) {
      customClass = "qm-synchro";
  }else if (path.contains("reports.jsp")) {
      customClass = "qm-reports";
  }else if (path.contains("homepage")) {
      customClass = "qm-homepage";
  }else if (path.contains("qa.jsp")) {
      customClass = "qm-qa";
  }else if (path.contains("qap.jsp")) {
      customClass = "qm-qap";
  }else if (path.contains("memo.jsp")) {
      customClass = "qm-memo";
  }else if (path.contains("transcription.jsp")) {
      customClass = "qm-transcription";
  } else {
      customClass = "qm-plain";
      if (path.contains("qm_adm")) {
          customClass = "qm-plain qm-admin";
      }
  }

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(customClass);
      // A single form wraps header, body and footer and posts to /tpf. Its two hidden fields carry
      // the verb and parameter chosen by the buttons and links.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( webappURL+"/tpf" );
      out.write("\" encoding=\"");
      out.print( "UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
  // Logged-on users get the plain logo class; otherwise the class name is passed through
  // lpc.securedString.
  if (u.userLoggedOn()) {
        
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(dec.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
} else {
      out.write("\n      <div class=\"");
      out.print(lpc.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(dec.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
}
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(dec.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print( lpc.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");

      	// The real name and class description are HTML-escaped with Str.safeHtml before output.
      	if (u.userLoggedOn()) {
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print(Str.safeHtml(u.getRealName()));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print(Str.safeHtml(u.getDesClasse()));
      out.write("\n          </div>\n      ");
      	}
      
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(dec.k("hdr_links"));
      out.write("\">\n\n\n        ");

      	// Header links appear only for a logged-on user, and the tasks link only when the user
      	// holds the TASKS key; each link names its action in data-verb and data-param.
      	if (u.userLoggedOn()) {
      	    if (u.hasKey("TASKS")) {
              if( CTX.getI("TASKS_toBeDone")>0 ){
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(dec.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
              }else{
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(dec.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
                }
      			// The RSS link is written only when RSS_TASKS holds a non-empty string.
      			String RSS_LINK = CTX.getS("RSS_TASKS");
      			if (RSS_LINK.length()>0) {

      			      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      			      out.print( RSS_LINK );
      			      out.write("\" title=\"");
      			      out.print(dec.k("hdr_tasks_rss"));
      			      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
      			      }
      	      }
      		
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print(dec.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print(dec.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print(dec.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print(dec.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print(dec.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
      	}
      
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The menu is built from the context, the user and the decoder, then drawn as HTML inside
      // xMenu1.
      out.println( QmFlipMenu.generateQmFlipMenu(CTX,u,dec).drawHtml(CTX));
      // Leaving the hamburger starts a 300 ms timer that hides the menu unless the leave point
      // lies inside the menu box, whose top is extended 16 px upward. For a menu at top 60 with
      // height 200, the vertical band is 44 to 260. Entering the menu cancels the timer.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write("\n<style>\n\n    .outcomestable {\n            border: none;\n    }\n\n    .outcomestable  td {\n            border: none !important;\n    }\n\n    .outcomestable tr:first-of-type {\n            font-weight: normal !important;\n    }\n</style>\n");

		dec.load("masterkeyAbilitato", "masterkey_abilitato.txt",0,1);
		// Empty style passed to every generated input; the text area appends its own height to it.
		String noStyle="";
	
      // outcomeslist is the context string FEATURES_JSON_STATUS_CODELIST written as a script
      // expression. The script reads each entry as an array: code at 0, label at 1, and three
      // flags at 2 to 4 that count as set unless equal to "0".
      out.write("\n\n<script>\nvar outcomeslist = ");
      out.print(CTX.getS("FEATURES_JSON_STATUS_CODELIST"));
      // onLoadApplicativo clears the hidden verb and parameter, fills the dropdown, draws the
      // table of selected outcomes and focuses the code field.
      out.write(";\n\nfunction onLoadApplicativo() {\n\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO");
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1");
      // getOutcomeLabel turns ["A1","Sold","1","1","0"] into "[A1] Sold (C) (S)". Dropdown options
      // hold the list index, not the code, and Add and Delete are enabled only when the list has
      // at least one entry.
      out.write(".value = \"\";\n\n\tpopulateDropdownOutcome();\n\tupdateOutcomeTable();\n\n        setFocus( \"TABCALL_FEATURES_feat_code\" );\n}\n\nfunction getOutcomeLabel(index) {\n\n\tvar value = outcomeslist[index];\n\n\tvar code = \"[\" + value[0] + \"] \";\n\tvar label = value[1];\n\tvar isContact = (value[2] != \"0\")? \" (C)\" : \"\";\n\tvar isSale = (value[3] != \"0\")? \" (S)\" : \"\";\n\tvar isQContact = (value[4] != \"0\")? \" (Q)\" : \"\";\n\n\tvar llb = code + label + isContact + isSale + isQContact;\n\n\treturn llb;\n}\n\nfunction getOutcomeLabelsHash() {\n\n\tvar result = [];\n\t$.each(outcomeslist,\n\t\tfunction(index, value) {\n\n\t\t\tvar llb = getOutcomeLabel(index);\n\t\t\tvar code = value[0];\n\n\t\t\tresult[code] = llb;\n\t\t}\n\t);\n\n\treturn result;\n}\n\nfunction populateDropdownOutcome() {\n\n\t// Loop on each outcome list, if any\n\t$.each(outcomeslist,\n\t\tfunction(index,value) {\n\n\t\t\tvar llb = getOutcomeLabel(index);\n\t\t\t$('<option></option>').val(index).text(llb).appendTo(\"#ddOutcomes\");\n\t\t}\n\t);\n\n\t// Enable the \"add\" button if at least one outcome is present\n\tif (outcomeslist.length != 0) {\n");
      // getSelectedOutcomes splits the hidden field on "|"; an empty field yields [] rather than
      // [""]. onAddOutcome skips a code already present, so adding C3 to "A1|B2" gives "A1|B2|C3".
      // onDelOutcome removes every copy of the chosen code.
      out.write("\t\t$(\"#addOutcome\").removeAttr(\"disabled\");\n\t\t$(\"#delOutcome\").removeAttr(\"disabled\");\n\t}\n}\n\nfunction getSelectedOutcomes() {\n\n\tvar str = $(\"#TABCALL_FEATURES_relev_outcomes\").val();\n\tstr = $.trim(str);\n\titems = str.split(\"|\");\n\tif (str.length == 0) {\n\t\titems = [];\n\t}\n\n\treturn items;\n}\n\nfunction onAddOutcome() {\n\n\tvar index = $(\"#ddOutcomes\").val();\n\tvar code = outcomeslist[index][0];\n\n\tvar items = getSelectedOutcomes();\n\n\tif ($.inArray(code, items) == -1) {\n\t\titems.push(code);\n\t\tstr = items.join(\"|\");\n\t\t$(\"#TABCALL_FEATURES_relev_outcomes\").val(str);\n\t\tupdateOutcomeTable();\n\t}\n}\n\nfunction onDelOutcome() {\n\n\tvar index = $(\"#ddOutcomes\").val();\n\tvar code = outcomeslist[index][0];\n\n\tvar items = getSelectedOutcomes();\n\n\tif ($.inArray(code, items) != -1) {\n\t\titems = jQuery.grep(items, function(value) {\n\t\t  return value != code;\n\t\t});\n\t\tstr = items.join(\"|\");\n\t\t$(\"#TABCALL_FEATURES_relev_outcomes\").val(str);\n\t\tupdateOutcomeTable();\n\t}\n}\n\nfunction updateOutcomeTable() {\n\n\tvar items = getSelectedOutcomes();\n\tvar labels = getOutcomeLabelsHash();\n");
      // updateOutcomeTable rebuilds the whole table on each change, one row per selected code,
      // looking up its label by code and inserting it with text() so markup in labels is not
      // interpreted.
      out.write("\n\tvar table = $(\"<table class='outcomestable'></table>\");\n\t$.each(items,\n\t\tfunction (index, val) {\n\t\t\tvar label = labels[val];\n\t\t\t$(\"<tr></tr>\").append($(\"<td></td>\").text(\"\" + label)).appendTo(table);\n\t\t}\n\t);\n\n\t$(\"#outcomeTable\").empty().append(table);\n}\n\n</script>\n\n<div class=\"qm-form-body L-column L-gap-48\">\n  <div class=\"L-row L-justify-spacebetween\">\n\t<h2>");
      out.print(dec.k("edit_record_features_title"));
      out.write("</h2>\n    <!------------ Not editable items ---------------->\n    ");
      // Shows the record id and other fields that cannot be edited, taken from
      // TABCALL_FEATURES_feat_id.
      out.print( GarlevanHtml.sysFields(CTX, dec, "TABCALL_FEATURES", "edit_record_id", CTX.getS("TABCALL_FEATURES_feat_id")) );
      out.write("\n  </div>\n  \n  <div class=\"L-column L-gap-24\">\n    <div class=\"L-row L-gap-16\">\n      <div class=\"L-column L-gap-8 L-width-25\">\n        <label for=\"TABCALL_FEATURES_feat_code\">");
      out.print(dec.k("edit_record_features_code"));
      out.write("</label>\n        <div>");
      // The field name given here matches the label's for attribute and the setFocus call in
      // onLoadApplicativo.
      out.print(g.textBox("TABCALL_FEATURES_feat_code", true, noStyle, 45));
      out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8 L-width-50\">\n        <label for=\"\">");
      out.print(dec.k("edit_record_description"));
      out.write("</label>\n        <div>");
      out.print(g.textBox("TABCALL_FEATURES_feat_descr", true, noStyle, 100));
      out.write("</div>\n      </div>\n    </div>\n\n    <div class=\"L-row L-gap-16 L-align-flexstart\">\n      <div class=\"L-column L-gap-8 L-width-25\">\n        <label for=\"TABCALL_FEATURES_isGoal\">");
      out.print(dec.k("edit_record_features_goal"));
      out.write("</label>\n        <div>");
      // Goal choices come from the context list TABCALL_FEATURES_goalyesno.
      out.print(g.combo("TABCALL_FEATURES_isGoal", true, noStyle, CTX.getLt("TABCALL_FEATURES_goalyesno"), 0,1,"0"));
      out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABCALL_FEATURES_read_key\">");
      out.print(dec.k("edit_record_securitykey"));
      out.write("</label>\n        <div>");
      out.print(g.textBox("TABCALL_FEATURES_read_key", true, noStyle, 100));
      out.write("</div>\n      </div>\n    </div>\n  </div>\n\n\t<div class=\"L-row L-gap-16 L-align-flexstart\">\n    <div class=\"L-column L-gap-8 L-width-25\">\n      <label for=\"TABCALL_FEATURES_seckey_queues\">");
      out.print(dec.k("edit_record_features_visibility"));
      out.write("</label>\n      <div>");
      out.print(g.textArea("TABCALL_FEATURES_seckey_queues", true, noStyle + "height: 90px;", 10000));
      out.write("</div>\n    </div>\n\n    <div class=\"L-column L-gap-8 L-width-25\">\n      <label for=\"ddOutcomes\">");
      out.print(dec.k("edit_record_features_outcomes"));
      out.write("</label>\n      <div class=\"L-row L-gap-16\">\n        <select id=\"ddOutcomes\" name=\"ddOutcomes\" CLASS='Input' STYLE=\"width: 100%;\"></select>\n        <div class=\"L-row L-gap-16\">\n          <button id=\"addOutcome\" class='Q-button-primary' onclick=\"onAddOutcome(); return false;\" disabled >Add</button>\n          <button id=\"delOutcome\" class='Q-button-secondary' onclick=\"onDelOutcome(); return false;\" disabled >Delete</button>\n        </div>\n      </div>\n      \n      <div id=\"outcomeTable\"> </div>\n        ");
      // The hidden field holds the pipe-joined outcome codes edited by the script above; it is the
      // only form field the outcome buttons change.
      out.print(g.hidden("TABCALL_FEATURES_relev_outcomes"));
      out.write("\n    </div>\n\t</div>\n\n  <div class=\"L-row L-justify-spacebetween\">\n    ");
      // Returns to the list using the verb qm_cfg2_features_list.
      out.print(g.iconButton("<span garlevan-icon='chevron-left'></span>"+dec.k("edit_record_back"),true,"","qm_cfg2_features_list","","Q-button-tertiary"));
      out.write("\n    <div class=\"L-row L-gap-16\">\n      ");
      // New, Clone and Delete are enabled only when feat_id is above 0, that is for a stored
      // record; with id 0 only Back and Save stay usable. New, Clone and Save share the verb
      // qm_cfg2_features_edit with parameters N, C and S.
      out.print(g.button(dec.k("edit_record_new"),CTX.getI("TABCALL_FEATURES_feat_id")>0,"","qm_cfg2_features_edit","N","Q-button-secondary"));
      out.write("\n      ");
      out.print(g.button(dec.k("edit_record_clone"),CTX.getI("TABCALL_FEATURES_feat_id")>0,"","qm_cfg2_features_edit","C","Q-button-secondary"));
      out.write("\n      ");
      // The code and id are passed through Tag.safeJSParmContent because they are placed inside
      // single-quoted arguments of deleteSingleRecord.
      out.print(g.buttonScript(dec.k("edit_record_delete"),CTX.getI("TABCALL_FEATURES_feat_id")>0,"","deleteSingleRecord('qm_cfg2_features','"+Tag.safeJSParmContent(CTX.getS("TABCALL_FEATURES_feat_code"))+"','"+Tag.safeJSParmContent(CTX.getS("TABCALL_FEATURES_feat_id"))+"')","Q-button-secondary"));
      out.write("\n    </div>\n    ");
      out.print(g.button(dec.k("edit_record_save"),true,"","qm_cfg2_features_edit","S"));
      out.write("\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

  // Formats the current time with the decoder's dateformat_completeshort pattern; any throwable
  // falls back to "LOCALE:" plus the decoder locale.
  String lastUpdated = "";
  try {
    lastUpdated = U.gtData(dec.k("dateformat_completeshort"), new java.util.Date());
  } catch (java.lang.Throwable e) {
    lastUpdated = "LOCALE:" + dec.getLocale();
  }

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
  if (u.userLoggedOn()) {
        
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.acme.example" );
      out.write("')\" >\n          </div>  \n        ");
} else {
      out.write("\n          <div class=\"");
      out.print(lpc.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print( lpc.securedString("https://www.acme.example", ""));
      out.write("')\" >\n          </div>\n        ");
}
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( webappURL);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// Elapsed time since startTime; a start at 1200 ms and a check at 1245 ms prints "45ms".
out.println("<!-- Page rendering took: " +
(System.currentTimeMillis() - startTime)+ "ms -->");

  // check to see if SessionAbandon was used in the LContext
  if (CTX.defined("USER_SESSION_ABANDON")) {
      // Exit this session
      session.invalidate();
      // Printed after invalidation; the rest of the page still renders because it only uses values
      // already held in local variables.
      out.println("<!-- Session abandon -->");
  }

      out.write("\n\n      ");
  // Logged-on users see the plain version prefix; others see it through lpc.securedString.
  if (u.userLoggedOn()) {
          
      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print( lastUpdated );
      out.write("\n      ");
} else {
      out.write("\n          ");
      out.print( lpc.securedString("26.10.3 -") );
      out.write(' ');
      out.print( lastUpdated );
      out.write("\n      ");
}
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the request quietly. For other throwables, a committed response is
      // flushed, and an uncommitted one has its buffer cleared so the error page starts clean. An
      // IOException here is ignored so the original throwable still reaches handlePageException,
      // or is wrapped in ServletException when no page context was created.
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
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including early exceptions, returning the page context to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
