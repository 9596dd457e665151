/*
 * Renders the administration page that edits one QA performance-tracking rule group. The page has
 * a header with user links and menu, a form for the group's name, queue, description, QA form and
 * visibility key, a grid of the group's rules, action buttons, a modal dialog for custom rule
 * definitions, and a footer. It first calls FA.startTransactionIfNoUser and
 * start.initOggettiContesto. It then reads the context, decoder, user and error containers from
 * the session and writes all HTML in one pass to the buffered JspWriter. Field values are read
 * from the context under keys built from the "TABQA_PERFTRACKRULEGROUPS_" prefix. Any throwable is
 * routed to the page's error page.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.gridSmartTableDecorators.ButtonGridSmartTableDecor;
import it.garlevan.app.queuemetrics.gridSmartTableDecorators.GridSmartTable;
import it.garlevan.app.queuemetrics.gridSmartTableDecorators.TextBoxGridSmartTableDecor;
import it.garlevan.app.queuemetrics.gridSmartTableDecorators.YesNoGridSmartTableDecor;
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
import it.garlevan.tpf.presentation.html.Tag;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet container calls _jspService once per request. The only instance fields are the two
 * lazily built helpers below, so request data lives in local variables.
 */
public final class cfg2_005fqa_005fperftrack_005frulegroups_005fedit_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * One factory shared by all instances. _jspService uses it to obtain the PageContext at the
   * start of each request and to release it in the finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to the long recorded for it. The Jasper runtime reads this
   * through getDependants to keep track of the fragments whose markup is inlined into _jspService.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package names returned by getPackageImports, which the runtime uses to resolve unqualified
   * class names in expression-language evaluation.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Fully qualified class names returned by getClassImports, which serve the same
   * expression-language import lookup as the package set.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // A LinkedHashMap keeps the four fragment entries in insertion order. They are the header
    // fragment, the custom rule dialog page and the two footer fragments.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/qm_adm/cfg2_qa_customruledef.jsp", Long.valueOf(1793008873441L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(19);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.transaction.db");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.gridSmartTableDecorators");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(15);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.configurazione.QAPerfTrackRules");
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
   * Both helpers are volatile because the getters below use double-checked locking. Without
   * volatile, another thread could observe a reference to a partly constructed object.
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
   * The first caller locks on this servlet and builds the factory from the servlet context's JSP
   * application context. Once the field is set, later calls return it without taking the lock.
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
   * Uses the same double-checked pattern as _jsp_getExpressionFactory, here for the Tomcat
   * InstanceManager built from the servlet config.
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
   * Empty hook, because the page has nothing to set up when it is loaded.
   */
  public void _jspInit() {
  }

  /**
   * Empty hook, because the page holds no resources that need releasing on unload.
   */
  public void _jspDestroy() {
  }

  /**
   * Handles every request. It filters the HTTP method, obtains the page context, writes the whole
   * page, and on any throwable clears or flushes output and hands the error to the error page.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // The method filter is skipped for error dispatches, so a forward to this page from error
    // handling renders whatever the original method was.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only an Allow header and an empty body, and no page is rendered.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method outside GET, POST and HEAD is refused. For example, a PUT request
      // receives status 405 with the same Allow header.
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
      // The arguments set the error page to "/sys_errore_jsp.jsp", require a session, use an
      // 8192-byte buffer and turn on autoflush. Because output is buffered, the catch block can
      // still discard an uncommitted partial page before showing the error page.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

out.write("\n\n\n\n\n\n\n\n\n\n\n");
// **** Redirect to start if integrated *****
			FA.startTransactionIfNoUser(request, response, "qm_start" , "");
		
out.write("\n");
// The asset bundle markup is computed before the head is written and printed inside it further
// down.
String basicBundle = AssetManager.basicBundle(session, application, request);
out.write("\n");
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
// These no-cache headers make the browser fetch a fresh copy of the edit form each time instead of
// showing a stored record. They must be set while the response is still uncommitted, which holds
// here because only blank lines have been buffered.
response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader("Pragma", "no-cache");

	// **** System vars begin ****	
	
	long pageStartTime = System.currentTimeMillis();
	
	
	// **** Inizializzazioni
	start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

	// **** System vars end ****
	
	LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
	// The decoder and user containers are read from fixed session attribute names. ctx, decoder
	// and lu are dereferenced below without null checks, so they must be present, or the resulting
	// exception goes to the error page.
	LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
	LUser lu = (LUser) session.getAttribute("TPF_USER");
	LErrors browserErrors = (LErrors) session.getAttribute("TPF_ERRORI");
	// Stays empty when there is no pending error, in which case an empty string is passed to
	// doOnLoad.
	String ssError="";
		
    // Controllo se c'e' qualche errore proveniente da transazioni precedenti
    // che non ho gia' loggato.
	if (browserErrors!=null) {
		// The pending error text is taken once and the attribute is removed right away. The
		// message therefore shows on this render only and not again on reload.
		ssError = browserErrors.getError();
		session.removeAttribute("TPF_ERRORI");
    }
	
    // ************** Header globale per il richiamo degli script e stylesheet ****************	
 	HtmlGeneratorEx htmlGen = new HtmlGeneratorEx( ctx, decoder );
 	// Layout preferences are cached in the session. The first page of a session builds them from
 	// the application and request and stores them for later pages.
 	LayoutPrefsContainer layout = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
    if (layout == null ) {
    	layout = new LayoutPrefsContainer(application, request );
    	session.setAttribute("LAYOUT_PREFS", layout );
    }
    String sWebApp = Web.getWebApp(request);
	
	String theme = NoCache.getCurrentTheme(request, ctx);
	
out.write("\n\n<!DOCTYPE HTML>\n");
out.write("<html>\n<head>\n\n  ");
out.print(basicBundle);
out.write("\n\n  <script>\n      window.isProduction = ");
// Prints true unless the system property envMode is set to a value other than "production". If the
// property is absent, the default "production" makes it true.
out.print(System.getProperty("envMode", "production").equals("production"));
out.write("\n  </script>\n\n  ");
out.print( AssetManager.hotReload(session, application, request) );
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( "UTF-8" );
out.write("\" />\n  ");
// A logged-on user gets the fixed title string. Otherwise the title is passed through
// layout.securedString with "-" as the second argument.
if (lu.userLoggedOn()) {
out.write("\n    <title>");
out.print( "Acme QueueMetrics version 26.10.3");
out.write("</title>\n  ");
}else{
out.write("\n    <title>");
out.print( layout.securedString("Acme QueueMetrics version 26.10.3", "-"));
out.write("</title>\n  ");
}
out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print( NoCache.favicon(request, ctx) );
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
// The WEB_DisableBackHistory integer from the context becomes the first argument of doOnLoad,
// which runs on the browser load event.
out.print( ctx.getI("WEB_DisableBackHistory") );
out.write(", \"");
// The error text is embedded inside a double-quoted JavaScript string literal, so it is escaped
// with Tag.safeJSParmContent rather than printed as is.
out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(ssError) );
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 
String qmCSSPageType = "";

// The servlet path is mapped to a real path and checked for substrings in order, and the first
// match picks the body CSS class. Only the fallback branch adds " qm-admin". A path containing
// "qm_adm" and none of the earlier names yields "qm-plain qm-admin".
String realPath = application.getRealPath(request.getServletPath());

if (realPath.contains("synchronizer.jsp")) {
  qmCSSPageType = "qm-synchro";
} else if (realPath.contains("reports.jsp")) { 
  qmCSSPageType = "qm-reports";
} else if (realPath.contains("homepage")) { 
  qmCSSPageType = "qm-homepage";
} else if (realPath.contains("qa.jsp")) { 
  qmCSSPageType = "qm-qa";
} else if (realPath.contains("qap.jsp")) { 
  qmCSSPageType = "qm-qap";
} else if (realPath.contains("memo.jsp")) { 
  qmCSSPageType = "qm-memo";
} else if (realPath.contains("transcription.jsp")) {
  qmCSSPageType = "qm-transcription";
} else {
  qmCSSPageType = "qm-plain";

  if (realPath.contains("qm_adm")) {
    qmCSSPageType += " qm-admin";
  }
}

out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print( qmCSSPageType );
out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  ");
// =========================================================================
// START alto a sx
// =========================================================================
out.write("<FORM class=\"\" method=\"POST\" action=\"");
// A single POST form wraps the header, body and footer and is closed near the end of the page. The
// scripts refer to it as document.forms[0], so no form may be added before it.
out.print( sWebApp + "/tpf");
out.write("\" encoding=\"");
out.print( "UTF-8" );
// The hidden verb and parameter fields start empty. onLoadApplicativo, written further down,
// presets their values in the browser.
out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print( "TPF_VERBO" );
out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print( "TPF_XPAR1" );
out.write("\" value=\"\">\n  <div id=\"xPanel\">\n");
out.write("\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
// Both logo branches link to the home start page. For users who are not logged on, the CSS class
// name is passed through layout.securedString.
if (lu.userLoggedOn()) {
out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('");
out.print( "./qm_start2.do" );
out.write("')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink") );
out.write("\" >\n      </div>  \n    ");
}else{
out.write("\n      <div class=\"");
out.print( layout.securedString("qm-logo", ""));
out.write("\" onclick=\"myhref('");
out.print( "./qm_start2.do" );
out.write("')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink") );
out.write("\" >\n      </div>\n    ");
}
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('");
out.print( "./qm_start2.do" );
out.write("')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink") );
out.write("\">\n      <img src=\"");
out.print( layout.getLogo() );
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
if (lu.userLoggedOn()) {
out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
// The user's real name and class description are passed through Str.safeHtml before being written
// into the markup.
out.print( Str.safeHtml(lu.getRealName()) );
out.write(" | ");
out.print( Str.safeHtml(lu.getDesClasse()) );
out.write("\n          </div>\n      ");
}
out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='");
out.print("menu");
out.write("'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
out.print( decoder.k("hdr_links"));
out.write("\">\n\n\n        ");
if (lu.userLoggedOn()) {
// Task links appear only for a logged-on user who has the TASKS key. The TASKS_toBeDone count in
// the context chooses which of the two anchor branches is written.
if (lu.hasKey("TASKS")) {

if ( ctx.getI("TASKS_toBeDone") > 0 ) {
out.write("<a class=\"qm-header-link-task\" data-verb=\"");
out.print("qm_memo_load");
out.write("\" data-param=\"\" href=\"");
out.print( "" );
out.write("\" title=\"");
out.print( decoder.k("hdr_tasks"));
out.write("\">\n                <span garlevan-icon='");
out.print("album");
out.write("'></span>\n            </a>");
}else{
out.write(" <a class=\"qm-header-link-task\" data-verb=\"");
out.print("qm_memo_load");
out.write("\" data-param=\"\" href=\"");
out.print( "" );
out.write("\" title=\"");
out.print( decoder.k("hdr_tasks"));
out.write("\">\n                <span garlevan-icon='");
out.print("album");
out.write("'></span>\n              </a>");
}
// The RSS task link is written only when the RSS_TASKS context string has any characters, and it
// opens in a separate target.
String rssTaskLink = ctx.getS("RSS_TASKS");
if(rssTaskLink.length()>0){
out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"");
out.print("qm_user_restart");
out.write("\" data-param=\"\" href=\"");
out.print( rssTaskLink );
out.write("\" title=\"");
out.print( decoder.k("hdr_tasks_rss"));
out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
}
}
// The reset, user info, licence, home and logoff links are written only for a logged-on user. Each
// one carries its verb name in data-verb.
out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"");
out.print("qm_user_restart");
out.write("\" data-param=\"\" href=\"");
out.print( "" );
out.write("\" title=\"");
out.print( decoder.k("hdr_resetquery") );
out.write("\">\n          <span garlevan-icon='");
out.print("refresh");
out.write("'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"");
out.print( "qm_user_page" );
out.write("\" data-param=\"\" href= \"");
out.print( "");
out.write("\" title=\"");
out.print( decoder.k("hdr_user"));
out.write("\">\n          <span garlevan-icon='");
out.print("info");
out.write("'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"");
out.print( "qm_licence" );
out.write("\" data-param=\"\" href= \"");
out.print( "" );
out.write("\" title=\"");
out.print( decoder.k("fp_licenceinfo") );
out.write("\">\n          <span garlevan-icon='");
out.print("file-text");
out.write("'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"");
out.print( "./qm_start2.do" );
out.write("\" data-verb=\"");
out.print( "qm_start2" );
out.write("\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n          <span garlevan-icon='");
out.print("home");
out.write("'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"");
out.print( "qm_logoff" );
out.write("\" data-param=\"\" href= \"");
out.print( "");
out.write("\" title=\"");
out.print( decoder.k("hdr_logoff"));
out.write("\">\n          <span garlevan-icon='");
out.print("sign-out");
out.write("'></span>\n        </a>\n\n\n        ");
}
out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
// The flip menu is rebuilt on every request from the context, user and decoder, then drawn as
// HTML.
out.println(QmFlipMenu.generateQmFlipMenu(ctx, lu, decoder).drawHtml(ctx));
// The hamburger script shows the menu on mouse enter and hides it 300 ms after mouse leave, but
// only if the pointer is outside the menu box. The box's top edge is extended 16 pixels upward:
// with the menu at top 60, a pointer at clientY 50 still counts as inside. The pointer is read
// from the leave event.
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write('\n');

	// ******** Tabelle del body *******


out.write("\n\n<script>\n\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
out.print( "TPF_VERBO" );
out.write(".value = \"");
// onLoadApplicativo presets the hidden fields to the verb "qm_cfg2_qa_perftrack_rulegroups_list"
// and the parameter "WithQuery".
out.print( "qm_cfg2_qa_perftrack_rulegroups" + "_list"  );
out.write("\";\n\tdocument.forms[0].");
out.print( "TPF_XPAR1" );
out.write(".value = \"WithQuery\";\n\n/*\n\n        // This is the modal dialog for defining custom rules\n        $(\"#dialog-modal-customrule\").dialog({\n            height: 580,\n            width: 550,\n            autoOpen: false,\n            modal: true,\n            buttons: {\n                    Save: function() { closeCustomRuleDefDialog($(this), true); },\n                    Cancel: function() { closeCustomRuleDefDialog($(this), false); }\n            }\n        });\n*/\n        // Initialize objects used by the custom rule definition dialog\n        //onPageLoadCustomRuleDefDialog();\n}\n\n\nvar page_cfg2_qa_perftrack_rulegroups_edit = true;\nvar stTabPrefix = \"");
// These prefixes are exposed to the browser scripts. The smart table prefix must equal the first
// argument passed to GridSmartTable below.
out.print( "TABQA_PERFTRACKRULEGROUPS" );
out.write("\";\nvar stSmartTablePrefix = \"");
out.print( "TABQA_PERFTRACKRULEGROUPS_rl" );
out.write("\";\nvar QAPerfTrackRules = { RULE_TARGETNAME_COL : \"");
// The values 3, 7 and 5 are the grid data columns used below for target name, red threshold and
// yellow threshold. If a column index in the grid changes, the matching value here must change
// with it.
out.print( 3 );
out.write("\",\n                         RULE_RED_DEF_COL : \"");
out.print( 7 );
out.write("\",\n                         RULE_YELLOW_DEF_COL : \"");
out.print( 5 );
out.write("\" };\n\nvar KENCODING_UTF8 = \"");
out.print( "UTF-8" );
out.write("\";\n\n</script>\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  ");
// TITLE
out.write("<h2>");
out.print( decoder.k("edit_record_prftrk_title") );
out.write("</h2>\n  ");
// --- RULE FORM ----
out.write("<div class=\"L-grid L-gap-64\">\n    ");
// left part of form
out.write("<div class=\"left\">\n      <div class=\"L-column L-gap-24\">\n        ");
// NAME + QUEUE
out.write("<div class=\"L-row L-gap-16\">\n          <div class=\"L-column L-gap-8 L-width-50\">\n            <label for=\"");
// Each field id is the table prefix joined with the column name. The label's for attribute and the
// textBox name use the same string, so the two must stay in step.
out.print( "TABQA_PERFTRACKRULEGROUPS_" + "rule_name" );
out.write('"');
out.write('>');
out.print( decoder.k("edit_record_name") );
out.write("</label>\n            <div>");
out.print( htmlGen.textBox( "TABQA_PERFTRACKRULEGROUPS_" + "rule_name",  true, "", 256) );
out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8 L-width-50\">\n            <label for=\"");
out.print( "TABQA_PERFTRACKRULEGROUPS_" + "queue_id" );
out.write('"');
out.write('>');
out.print( decoder.k("edit_record_prftrk_queue") );
out.write("</label>\n            <div>");
// The queue options come from the "DATI_code" list in the context.
out.print( htmlGen.combo( "TABQA_PERFTRACKRULEGROUPS_" + "queue_id",  true, "", ctx.getLt("DATI_code"), 2, 0, "") );
out.write("</div>\n          </div>\n        </div>\n\n        ");
// DESCRIPTION
out.write("<div class=\"L-row\">\n          <div class=\"L-column L-gap-8 L-width-100\">\n            <label for=\"");
out.print( "TABQA_PERFTRACKRULEGROUPS_" + "rule_description" );
out.write('"');
out.write('>');
out.print( decoder.k("edit_record_description") );
out.write("</label>\n            <div>");
out.print( htmlGen.textArea( "TABQA_PERFTRACKRULEGROUPS_" + "rule_description", true, "", 10000) );
out.write("</div>\n          </div>\n        </div>\n      </div>\n    </div>\n\n    ");
// right part of form
out.write("<div class=\"right\">\n      <div class=\"L-column L-gap-24\">\n        ");
// FORM + VISIBILITY KEY
out.write("<div class=\"L-row L-gap-16\">\n          <div class=\"L-column L-gap-8 L-width-25\">\n            <label for=\"");
out.print( "TABQA_PERFTRACKRULEGROUPS_" + "form_id" );
out.write('"');
out.write('>');
out.print( decoder.k("edit_record_prftrk_form") );
out.write("</label>\n            <div>");
// The QA form options come from the "QAR_ltFormsReports" list in the context.
out.print( htmlGen.combo( "TABQA_PERFTRACKRULEGROUPS_" + "form_id",  true, "", ctx.getLt("QAR_ltFormsReports"), 0, 1, "") );
out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8\">\n            <label for=\"");
out.print( "TABQA_PERFTRACKRULEGROUPS_" + "visibility_key" );
out.write('"');
out.write('>');
out.print( decoder.k("edit_record_securitykey") );
out.write("</label>\n            <div>");
out.print( htmlGen.textBox( "TABQA_PERFTRACKRULEGROUPS_" + "visibility_key",  true, "", 100) );
out.write("</div>\n          </div>\n        </div>\n      </div>\n    </div>\n  </div>\n  \n  ");
// --- RULES GRID ---
out.write("<div id=\"div1\" style=\"display: ");
// The rules grid is hidden when the group's id is not positive, for example 0 for a group that has
// not been saved yet, and shown otherwise.
out.print(ctx.getI("TABQA_PERFTRACKRULEGROUPS_" + "id_rulegroup") <= 0 ? "none" : "block" );
out.write("\">\n    ");

      // The grid uses the prefix "TABQA_PERFTRACKRULEGROUPS_rl", which is also stSmartTablePrefix
      // in the script, and reads its rows under "TABQA_PERFTRACKRULEGROUPS_ruleslist".
      GridSmartTable gridsmartTable = new GridSmartTable( "TABQA_PERFTRACKRULEGROUPS_rl","", "TABQA_PERFTRACKRULEGROUPS_ruleslist", ctx, decoder );
      // Each addColumn pairs a header with a row data index. Here index 3 is the target name and 4
      // is the enabled flag shown as yes or no. Index 0 feeds the Edit button, which calls
      // editRule. Indexes 5 through 8 are text boxes, and the headers for 6 and 8 both use the
      // score label.
      gridsmartTable.addColumn( decoder.k("edit_record_prftrk_target"), 3, "");
      gridsmartTable.addColumn( decoder.k("edit_record_prftrk_enabled"), 4, "", new YesNoGridSmartTableDecor(gridsmartTable));
      gridsmartTable.addColumn( "&nbsp;", 0, "20", new ButtonGridSmartTableDecor(gridsmartTable, "Edit", "editRule").setEnableCol(2, 1) );
      gridsmartTable.addColumn( decoder.k("edit_record_prftrk_yellow"), 5, "", new TextBoxGridSmartTableDecor(gridsmartTable));
      gridsmartTable.addColumn( decoder.k("edit_record_prftrk_score"), 6, "", new TextBoxGridSmartTableDecor(gridsmartTable));
      gridsmartTable.addColumn( decoder.k("edit_record_prftrk_red"), 7, "", new TextBoxGridSmartTableDecor(gridsmartTable));
      gridsmartTable.addColumn( decoder.k("edit_record_prftrk_score"), 8, "", new TextBoxGridSmartTableDecor(gridsmartTable));

	// An empty rule list renders nothing, which leaves the grid div empty.
	if (gridsmartTable.numRows() > 0 ) {
	     out.println(gridsmartTable.render());
	}
    
out.write("\n  </div>\n\n  ");
// --- ALL THE BUTTONS ---
out.write("<div class=\"L-row L-justify-spacebetween\">\n    ");
// Back button
out.print( htmlGen.iconButton("<span garlevan-icon='chevron-left'></span>" + decoder.k("edit_record_back"),  true, "",  "qm_cfg2_qa_perftrack_rulegroups" + "_list", "", "Q-button-tertiary") );
out.write("\n    <div class=\"L-row L-gap-16\">\n      ");
// New button (save as new)
out.print(htmlGen.button(decoder.k("edit_record_new"), ctx.getI("TABQA_PERFTRACKRULEGROUPS_" + "id_rulegroup") > 0, "", "qm_cfg2_qa_perftrack_rulegroups"  + "_edit", "N", "Q-button-secondary") );
out.write("\n      ");
// Clone button
out.print(htmlGen.button(decoder.k("edit_record_clone"), ctx.getI("TABQA_PERFTRACKRULEGROUPS_" + "id_rulegroup") > 0, "", "qm_cfg2_qa_perftrack_rulegroups"  + "_edit", "C", "Q-button-secondary") );
out.write("\n      ");
// Delete button
out.print( htmlGen.buttonScript( decoder.k("edit_record_delete"),   ctx.getI("TABQA_PERFTRACKRULEGROUPS_" + "id_rulegroup") > 0, "", "deleteSingleRecord('" +  "qm_cfg2_qa_perftrack_rulegroups" +"','"+ Tag.safeJSParmContent(ctx.getS("TABQA_PERFTRACKRULEGROUPS_" + "rule_name")) +"','" + Tag.safeJSParmContent(ctx.getS("TABQA_PERFTRACKRULEGROUPS_" + "id_rulegroup")) + "')", "Q-button-secondary") );
out.write("\n    </div>\n    ");
// Save button
out.print( htmlGen.button(decoder.k("edit_record_save"), true, "", "qm_cfg2_qa_perftrack_rulegroups_edit", "S") );
out.write("\n  </div>\n\n  ");

	// internal include: /qm_adm/cfg2_qa_customruledef.jsp

out.write("<!-- This modal dialog is included in cfg2_qa_perftrack_rulegroups_edit.jsp -->\r\n\r\n<!-- Start of custom rule dialog -->\r\n");
// The same localised dialog title is used for the modal attribute, its heading and the inner
// container title.
String dialogTitle = decoder.k("qa_perftrack_crs_titledialog");

// privateData starts with no rule selected, using ruleRow -1 and zero ids. The yellow input
// defaults to 80 and the red input to 90, each limited to the range 0 to 100.
out.write("\r\n\r\n<script>\r\nvar privateData = {\r\n                    ruleRow: -1,\r\n                    ruleId: 0,\r\n                    queueId: 0,\r\n                    formId: 0,\r\n                    y_rule: \"\",\r\n                    r_rule: \"\"\r\n                  }\r\n\r\nvar yslider = { selector: \"#y_slider\",\r\n                default: 80,\r\n                min: 0,\r\n                max: 100,\r\n                labelselector : \"#y_amount\",\r\n                labeltext : \"");
out.print(decoder.k("qa_perftrack_crs_yellow") );
out.write("\" };\r\n\r\nvar rslider = { selector: \"#r_slider\",\r\n                default: 90,\r\n                min: 0,\r\n                max: 100,\r\n                labelselector : \"#r_amount\",\r\n                labeltext : \"");
out.print(decoder.k("qa_perftrack_crs_red") );
out.write("\" };\r\n</script>\r\n\r\n<!-- This is the modal -->\r\n<div garlevan-modal id=\"dialog-modal-customrule\" title=\"");
out.print(dialogTitle);
out.write("\">\r\n  <div class=\"L-padding-32 L-border-radius-2\" style=\"width: 50%;\">\r\n    <h2 class=\"L-title\" style=\"display:none\"></h2>\r\n    <div class=\"L-column L-gap-24\">\r\n      <!-- modal content-->\r\n      <h3 class=\"L-heading-divider\">");
out.print(dialogTitle);
out.write("</h3>\r\n      <div class=\"L-column L-gap-24\">\r\n        ");
 //  row 1 in modal--- 
out.write("<div class=\"L-column L-gap-16\" id=\"dialog-modal-customrule\" title=\"");
out.print(dialogTitle);
out.write("\">\r\n          <div class=\"L-row L-justify-spacebetween\">\r\n            <div class=\"L-row L-gap-8 L-flex-1\">\r\n              <label>");
out.print( decoder.k("qa_perftrack_crs_queue") + ":");
out.write("</label>\r\n              <div id=\"dialog-queuename\"></div>\r\n            </div>\r\n\r\n            <div class=\"L-row L-gap-8 L-flex-1\">\r\n              <label>");
out.print( decoder.k("qa_perftrack_qaform") + ":");
out.write("</label>\r\n              <div id=\"dialog-formname\"></div>\r\n            </div>\r\n          </div>\r\n\r\n          ");
 //  row 2 in modal--- 
out.write("<div class=\"L-row L-justify-spacebetween\">\r\n            <div class=\"L-row L-gap-8 L-flex-1\">\r\n              <label>");
out.print( decoder.k("qa_perftrack_crs_rule") + ":");
out.write("</label>\r\n              <div id=\"dialog-rulename\"></div>\r\n            </div>\r\n\r\n            <div class=\"L-row L-gap-8 L-flex-1\">\r\n              <label>");
out.print( decoder.k("qa_perftrack_crs_targetname") + ":");
out.write("</label>\r\n              <div id=\"dialog-targetname\"></div>\r\n            </div>\r\n          </div>\r\n\r\n          ");
 //  row 3 in modal--- 
out.write("<div class=\"L-row L-gap-16\">\r\n            <div class=\"L-column L-gap-8\">\r\n              <label for=\"QA_PERFTRACK_dtFrom_date\">");
out.print( decoder.k("qa_perftrack_fromdate") );
out.write("</label>\r\n              <div class=\"qm-form-datehourpicker\">");
// The from and to date-time pickers use the base ids "QA_PERFTRACK_dtFrom" and
// "QA_PERFTRACK_dtTo". Their labels point to those ids with a "_date" suffix.
out.print( FA.generaJQueryComboDataOra("QA_PERFTRACK_dtFrom", ctx, htmlGen, true, decoder) );
out.write("</div>\r\n            </div>\r\n\r\n            <div class=\"L-column L-gap-8\">\r\n              <label for=\"QA_PERFTRACK_dtTo_date\">");
out.print( decoder.k("qa_perftrack_todate") );
out.write("</label>\r\n              <div class=\"qm-form-datehourpicker\">");
out.print( FA.generaJQueryComboDataOra("QA_PERFTRACK_dtTo", ctx, htmlGen, true, decoder) );
out.write("</div>\r\n            </div>\r\n          </div>\r\n        </div>\r\n\r\n        ");
   //  row 4 in modal--- 
out.write("<div class=\"L-column\">\r\n          <h4 class=\"L-heading-divider\">");
out.print(decoder.k("qa_perftrack_crs_scoresfor") );
out.write("</h4>\r\n          <div class=\"L-column L-gap-16\">\r\n            <div>");
out.print(decoder.k("qa_perftrack_crs_perccalls") );
out.write("</div>\r\n            <div>");
out.print(decoder.k("qa_perftrack_crs_intvtype") );
out.write("</div>\r\n            <div>");
out.print(decoder.k("qa_perftrack_crs_extrincl") );
// For both yellow and red, the external radio button (value 1) starts checked and the internal one
// (value 0) starts unchecked.
out.write("</div>\r\n\r\n            <div>\r\n              <label id=\"y_amount\" class=\"L-warning\"> </label>\r\n              <div> <input id=\"y_slider\" type=\"number\" min=\"0\" max=\"100\">  </div>\r\n            </div>\r\n            \r\n            <div>\r\n              <div id=\"y_intv\" class=\"L-row L-gap-24\">\r\n                <div class=\"L-row L-gap-8\">\r\n                  <input type=\"radio\" id=\"y_intv_int\" value=\"0\" name=\"y_intv_radio\" />\r\n                  <label for=\"y_intv_int\">");
out.print(decoder.k("qa_perftrack_crs_internal") );
out.write("</label>\r\n                </div>\r\n\r\n                <div class=\"L-row L-gap-8\">\r\n                  <input type=\"radio\" id=\"y_intv_ext\" value=\"1\" name=\"y_intv_radio\" checked=\"checked\"/>\r\n                  <label for=\"y_intv_ext\">");
out.print(decoder.k("qa_perftrack_crs_external") );
out.write("</label>\r\n                </div>\r\n              </div>\r\n            </div>\r\n\r\n            <div>\r\n              <input type=\"checkbox\" id=\"y_extr_yes\" />\r\n              <label for=\"y_extr_yes\">&nbsp;");
out.print(decoder.k("qa_perftrack_crs_yes") );
out.write("&nbsp;</label>\r\n            </div>\r\n\r\n            <div>\r\n              <label id=\"r_amount\" class=\"L-error\"> </label>\r\n              <div> <input id=\"r_slider\" type=\"number\" min=\"0\" max=\"100\">  </div>\r\n            </div>\r\n\r\n            <div>\r\n              <div id=\"r_intv\" class=\"L-row L-gap-24\">\r\n                <div class=\"L-row L-gap-8\">\r\n                  <input type=\"radio\" id=\"r_intv_int\" value=\"0\" name=\"r_intv_radio\" />\r\n                  <label for=\"r_intv_int\">");
out.print(decoder.k("qa_perftrack_crs_internal") );
out.write("</label>\r\n                </div>\r\n\r\n                <div class=\"L-row L-gap-8\">\r\n                  <input type=\"radio\" id=\"r_intv_ext\" value=\"1\" name=\"r_intv_radio\" checked=\"checked\"/>\r\n                  <label for=\"r_intv_ext\">");
out.print(decoder.k("qa_perftrack_crs_external") );
out.write("</label>\r\n                </div>\r\n              </div>\r\n            </div>\r\n\r\n            <div>\r\n              <input type=\"checkbox\" id=\"r_extr_yes\" />\r\n              <label for=\"r_extr_yes\">&nbsp;");
out.print(decoder.k("qa_perftrack_crs_yes") );
// The min, max and call-count cells start as "-" placeholders, and the page's scripts fill them
// in.
out.write("&nbsp;</label>\r\n            </div>\r\n          </div>\r\n        </div>\r\n\r\n        <div class=\"L-row\">\r\n          <div class=\"L-grid-3\">\r\n            <div >&nbsp;</div>\r\n            <div >Min</div>\r\n            <div >Max</div>\r\n\r\n            <div >");
out.print(decoder.k("qa_perftrack_crs_yellow") );
out.write(":</div>\r\n            <div id=\"y_minval\">-</div>\r\n            <div id=\"y_maxval\">-</div>\r\n\r\n            <div >");
out.print(decoder.k("qa_perftrack_crs_red") );
out.write(":</div>\r\n            <div id=\"r_minval\">-</div>\r\n            <div id=\"r_maxval\">-</div>\r\n\r\n            <div >");
out.print(decoder.k("qa_perftrack_crs_numcalls") );
out.write(":</div>\r\n            <div id=\"numcalls\">-</div>\r\n            <div >&nbsp;</div>");
 // blank col 
out.write("\r\n\r\n            <div class=\"\">\r\n              <input type=\"button\" id=\"calculate_btn\" class=\"Q-button-primary\" name=\"calculate_btn\" value=\"");
out.print(decoder.k("qa_perftrack_crs_calculate") );
// The cancel and OK buttons use the ids "GarlevanModal-cancel" and "GarlevanModal-ok".
out.write("\" >\r\n            </div>\r\n          </div>\r\n        </div>\r\n      </div>\r\n      <!-- modal content end -->\r\n    </div>\r\n\r\n    <div class=\"L-row L-gap-16 L-justify-flexend\">\r\n      <button class=\"Q-button-tertiary qm-button-cancel\" type=\"button\" id=\"GarlevanModal-cancel\" >");
out.print(decoder.k("modal_cancel"));
out.write("</button>\r\n      <button class=\"Q-button-primary qm-button-ok\" autofocus=\"\" id=\"GarlevanModal-ok\" >");
out.print(decoder.k("modal_ok"));
out.write("</button>\r\n    </div>\r\n  </div>\r\n</div>\r\n<!-- modal end -->\r\n\r\n<!-- End of custom rule dialog definition -->\r\n");
out.write("\n</div>\n");
out.write('\n');
out.write("\n</div>\n</main>\n\n");
out.write('\n');
out.write(' ');
out.write(' ');
 
// This string stays empty, so the footer for logged-on users shows the version, " - ", a space and
// then the date.
String uxJSPVersion="";
// The single-pass loop gives the footer its own block, keeping now and uxDate local to it.
do {

	java.util.Date now= new java.util.Date();
	String uxDate;

    // Date format
	try {
      // The date is formatted with the pattern from the "dateformat_completeshort" key. Any
      // throwable falls back to "LOCALE:" followed by the decoder's locale, so the footer is
      // always written.
      uxDate = U.gtData( decoder.k( "dateformat_completeshort" ), now);
    }
    catch (Throwable t)  {
      uxDate = "LOCALE:" + decoder.getLocale();
    }



out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
if (lu.userLoggedOn()) {
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print( "https://www.acme.example" );
out.write("')\" >\n          </div>  \n        ");
}else{
out.write("\n          <div class=\"");
out.print( layout.securedString("qm-footer-logo", ""));
out.write("\" onclick=\"myhref('");
out.print( layout.securedString("https://www.acme.example", "") );
out.write("')\" >\n          </div>\n        ");
}
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
out.print( sWebApp );
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// The elapsed time from pageStartTime to this point is written as an HTML comment.
out.println("<!-- Page rendering took: " + (System.currentTimeMillis()-pageStartTime) + "ms -->");

	        // When the context defines USER_SESSION_ABANDON, the session is invalidated at this
	        // point, after the page has finished reading its attributes, and a marker comment is
	        // written.
	        if (ctx.defined("USER_SESSION_ABANDON") ) {
	        	session.invalidate();
				out.println("<!-- Session abandon -->");
			}

out.write("\n\n      ");
if (lu.userLoggedOn()) {
out.write("\n          ");
out.print( "26.10.3" + " - " + uxJSPVersion +" " + uxDate );
out.write("\n      ");
}else{
out.write("\n          ");
// For a user who is not logged on, the version text goes through layout.securedString before the
// date is appended.
out.print( layout.securedString("26.10.3 -") + " " + uxDate );
out.write("\n      ");
}
out.write("\n      </div>\n\n      ");
} while (false);
out.write("</div>\n    </div>\n  </footer>");
// Closes the xPanel div and the single form that was opened in the header.
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
    } catch (java.lang.Throwable t) {
      // A SkipPageException means the page was stopped on purpose, so it is swallowed without any
      // error handling.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // If the response is already committed, the buffered output is flushed. Otherwise the
        // buffer is cleared so the error page starts on a blank response. An IOException here is
        // ignored, so the original throwable is still handled.
        if (out != null && out.getBufferSize() != 0) {
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        }
        // The page context forwards the throwable to the error page configured when it was
        // obtained. If there is no page context, the throwable is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on both normal and error paths and returns the page context to the factory, including
      // when it was never obtained.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
