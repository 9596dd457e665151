/*
 * Renders the QA grading page as HTML for GET, POST and HEAD requests: it sets up the session
 * context objects, writes a header whose logo, title and menu depend on whether the user is logged
 * on, then the grading body, then a footer. The body builds a QAGradingDO from the session context
 * and asks it, by name, for three SmartTables (search header, suggested calls, grading statistics)
 * and for export buttons for two of them. A modal between the tables holds tabbed forms for
 * sending a CBT or a meeting, and hidden inputs outside the tabs carry the posted values.
 * Everything sits inside one POST form aimed at the webapp's /tpf path, with TPF_VERBO and
 * TPF_XPAR1 hidden fields that client script fills. Any exception is passed to the error page
 * named when the page context is obtained.
 */
package jsps.qa;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.QAGradingDO;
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
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for the grading page, run by the Jasper runtime through HttpJspBase; it keeps no
 * per-request state in fields, so one instance can serve requests concurrently.
 */
@SuppressWarnings("unused")
public final class qaGrader_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared factory that hands out and later takes back the PageContext for each request in
   * _jspService.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Pages and fragments this page includes, each mapped to a value the runtime compares to decide
   * whether the page must be rebuilt; filled once in the static block below and returned by
   * getDependants.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // The initial capacity only sizes the map; its five entries are the header, the task-sending
    // form, the full-page popup and the two footer fragments.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(5);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/qa/qaSendTasksForCall.jsp", Long.valueOf(1793008873441L));
    _jspx_dependants.put("/WEB-INF/jspf/fullPagePopup.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package and class import lists reported to the runtime for resolving names in expression
   * language; neither set is changed after class initialisation.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Package names made available to expressions on this page.
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(18);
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
    _jspx_imports_packages.add("it.garlevan.tpf.common.debug");
  }

  static {
    // Single classes made available to expressions, on top of the packages above.
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(15);
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.caricamento.DataObjects.QAGradingDO");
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
   * Both fields are created lazily and shared by all requests; volatile makes the double-checked
   * locking in the two getters publish a fully built object to other threads.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  /**
   * Returns the shared map itself, not a copy.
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
   * Double-checked lazy creation: the unsynchronised first test keeps later calls lock-free, and
   * the second test inside the lock stops two threads that both saw null from creating two
   * factories.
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
   * Same double-checked pattern as the expression factory, here for the instance manager built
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

  /**
   * Init and destroy hooks have nothing to set up or release, since the page holds no resources of
   * its own.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Handles one request by writing the whole page into the JspWriter in order: header, grading
   * body, task modal, tables, footer.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // Requests dispatched as errors skip the method check, so an error forwarded here can still be
    // rendered whatever its HTTP method.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with just the Allow header and no body.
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

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // Obtains the page context with the error page that handlePageException uses on failure,
      // session participation on, an 8192-character output buffer and auto-flush on.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n\n\n\n\n\n");
// Runs before any context object is read, so a request without a logged-on user is handled by the
// qm_start transaction first.
FA.startTransactionIfNoUser(request,response,"qm_start","");
      out.write('\n');
 // Asset bundle markup computed once here and printed later inside the head element.
 java.lang.String stBundle = AssetManager.basicBundle(session, application, request); 
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

	// ---------------------- diable browser caching ----------------------//
	response.setHeader( "Expires",			"Tue, 01 Jan 2002 00:00:00 GMT" );
	response.setHeader( "Cache-Control",	"no-store, no-cache, must-revalidate, post-check=0, pre-check=0" );
	response.setHeader( "Pragma",			"no-cache" );

	// Start time for the render duration written as an HTML comment in the footer.
	long ___PERF_startTime = System.currentTimeMillis();

	// ----------------- inizializzo oggetti di contesto ------------------//

		// Inizializzo la sessione
		start.initOggettiContesto( session, application, request.getHeader("Accept-Language") );


		// ....e recupero gli oggetti di contesto
		LContext	contesto	= (LContext) session.getAttribute("TPF_CONTESTO");
		// Context, decoder and user are dereferenced below without null checks, so
		// initOggettiContesto must leave all three in the session; the error holder may be absent.
		LDecoder	decoder		= (LDecoder) session.getAttribute("TPF_DECODER");
		LUser		utente		= (LUser) session.getAttribute("TPF_USER");
		LErrors		errori		= (LErrors) session.getAttribute("TPF_ERRORI");

		/**
		* Gestione degli errori
		*/
		java.lang.String stError = "";
		// A pending error is read once and its session attribute removed, so the message appears
		// on this render and not on later ones.
		if ( errori != null )
		{
			stError = errori.getError();
			errori = null;
			session.removeAttribute("TPF_ERRORI");
		}

		// Field and button generator used for every form control on the page; it reads labels
		// through the same context and decoder.
		HtmlGeneratorEx gen = new HtmlGeneratorEx(contesto, decoder);

                // recupero le preferenze di layout
                LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
                // Layout preferences are built on the first request of a session and reused from
                // the session after that.
                if ( layoutPrefs == null ) {
                    layoutPrefs = new LayoutPrefsContainer( application, request );
                    session.setAttribute( "LAYOUT_PREFS", layoutPrefs );
                }

		// -------------------------- chunk variables -------------------------//
		java.lang.String stWebApp		= Web.getWebApp(request);
		// Theme lookup kept alongside the webapp path; stWebApp prefixes the form action and the
		// keep-alive image URL.
		java.lang.String stThemeName	= NoCache.getCurrentTheme( request, contesto );

	// ---------------------- dichiarazione documento HTML ------------------//
      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( stBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true when the envMode system property is missing or equals production, otherwise
      // false, for client script to read.
      out.print( System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");
 // A logged-on user sees the full title; otherwise the title text goes through
 // layoutPrefs.securedString with "-" as its second argument.
 if ( utente.userLoggedOn() ) { 
      out.write("\n    <title>");
      out.print( "Garlevan QueueMetrics version 26.10.3" );
      out.write("</title>\n  ");
 } else { 
      out.write("\n    <title>");
      out.print( layoutPrefs.securedString( "Garlevan QueueMetrics version 26.10.3", "-" ) );
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request,contesto) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // The WEB_DisableBackHistory setting and the pending error message are handed to doOnLoad
      // when the browser load event fires.
      out.print( contesto.getI( "WEB_DisableBackHistory" ) );
      out.write(',');
      out.write(' ');
      out.write('"');
      // The error text is passed through safeJSParmContent because it is placed inside a
      // double-quoted JavaScript string literal.
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(stError) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 
		java.lang.String stPageId = "";						// id della pagina
		// The physical path of the requested servlet decides the body style class by substring
		// match.
		java.lang.String stPage = application.getRealPath( request.getServletPath() );	// nome fisico della pagina
		java.lang.String stStylePage = "qm-plain";			// classe standard dello stile
		// Only the first matching branch applies, so a path containing synchronizer.jsp gets
		// qm-synchro even if it also contains another name; qap.jsp does not contain qa.jsp, so
		// the two never clash.
		if (stPage.contains("synchronizer.jsp")) {
			stStylePage = "qm-synchro";
		}else if(stPage.contains("reports.jsp")) {
			stStylePage = "qm-reports";
		}else if(stPage.contains("homepage")) {
			stStylePage = "qm-homepage";
		}else if(stPage.contains("qa.jsp")) {
			stStylePage = "qm-qa";
		}else if(stPage.contains("qap.jsp")) {
			stStylePage = "qm-qap";
		}else if(stPage.contains("memo.jsp")) {
			stStylePage = "qm-memo";
		}else if(stPage.contains("transcription.jsp")) {
			stStylePage = "qm-transcription";
		}else{
			// A path that matches none of the named pages but lies under qm_adm keeps qm-plain and
			// adds qm-admin, giving "qm-plain qm-admin".
			if(stPage.contains("qm_adm")){
				stStylePage += " qm-admin";
			}
		} 
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( stStylePage );
      // The single form that wraps header, body and footer; it posts to the webapp's /tpf path,
      // with the two hidden fields below carrying the verb and its parameter.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( stWebApp );
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // The logo is clickable toward the start page in both cases; only the logged-off branch routes
 // its class name through securedString.
 if ( utente.userLoggedOn() ) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k( "hdr_qmlogo_returntohomelink" ));
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print( layoutPrefs.securedString( "qm-logo", "" ) );
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k( "hdr_qmlogo_returntohomelink" ));
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k( "hdr_qmlogo_returntohomelink" ));
      out.write("\">\n      <img src=\"");
      out.print( layoutPrefs.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 if ( utente.userLoggedOn() ) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // Real name and user class are HTML-escaped before output.
      out.print( Str.safeHtml(utente.getRealName()) );
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml(utente.getDesClasse()) );
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decoder.k( "hdr_links" ));
      out.write("\">\n\n\n        ");
 // The whole link bar, including reset, info, licence, home and logoff, is written only for a
 // logged-on user; the task and RSS links also need the TASKS key.
 if ( utente.userLoggedOn() ) { 
 /* TASKS */ if ( utente.hasKey( "TASKS" ) ) { 
 // TASKS_toBeDone is read as an integer; both branches point the task link at the qm_memo_load
 // verb.
 if ( contesto.getI("TASKS_toBeDone") > 0 ) { 
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k( "hdr_tasks" ));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else { 
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k( "hdr_tasks" ));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 
 // The RSS link appears only when the RSS_TASKS context value is non-empty, and that value becomes
 // the link target.
 java.lang.String RSS_vero = contesto.getS("RSS_TASKS"); if ( RSS_vero.length() > 0 ) { 
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print( RSS_vero );
      out.write("\" title=\"");
      out.print(decoder.k( "hdr_tasks_rss" ));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 } } 
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k( "hdr_resetquery" ));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k( "hdr_user" ));
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k( "fp_licenceinfo" ));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print(decoder.k( "hdr_qmlogo_returntohomelink" ));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k( "hdr_logoff" ));
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The flip menu is built per request from the context, the user and the decoder, then
      // rendered into the xMenu1 container.
      out.println( QmFlipMenu.generateQmFlipMenu(contesto, utente,decoder).drawHtml(contesto) );
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');

        // Passed unchanged as the same flag to every combo, text box and date picker in the task
        // tabs.
        boolean disabilitaFlg = true;

        // 0: the "move to group" tab is hidden; otherwise it is shown and active
        int expand = 0;
        // Verb names handed to client script as stSendCBTTransaction and stSendMeetingTransaction,
        // the transactions used to send a CBT or a meeting.
        java.lang.String stVerb1 = "qm_qa_grader_sendcbt";
        java.lang.String stVerb2 = "qm_qa_grader_sendmeeting";

	// The data object must be initialised with context, decoder, user, application properties and
	// webapp path before any dispatch call below uses it.
	QAGradingDO dataObj = new QAGradingDO();
	dataObj.initJsp( contesto, decoder, utente, FA.props(application), stWebApp );

      out.write("\n\n<script>\nvar isQaGraderPage = true;\nvar stSendCBTTransaction = \"");
      out.print(stVerb1);
      out.write("\";\nvar stSendMeetingTransaction = \"");
      out.print(stVerb2);
      out.write("\";\nvar randomString = \"");
      // Nine-character random string exposed to client script as randomString.
      out.print( U.getRandomString(9) );
      out.write("\";\n\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"\";\n}\n\n\n\n//this is totally pointless\n\n\n/*\n\nfunction openPopUpQAEvalURL( stUrl ) {\n    unique = new Date().getTime();\n    stUrl = \"qm_qa_popup.do?\" + stUrl +  \"&cachebreak=");
      out.print( U.getRandomString(9) );
      out.write("\" + unique;\n    eval(\"page\" + unique + \" = window.open( stUrl, 'QA', 'toolbar=0,scrollbars=1,location=0,statusbar=0,menubar=0,resizable=1,width=700,height=850,left = 200,top = 50');\");\n}\n\n\n\n*/\n\n\n// *   QAE_formId\n// *   QAE_astclid\n// *   QAE_agent      \\\n// *   QAE_call_tst   |--- Questi li passa il chiamante se devo completare\n// *   QAE_queue      |    il form\n// *   QAE_stcode     |\n// *   QAE_caller     /\n\n/*\nfunction openPopUpQAByIdForInput( stFormId, stQMuId, stAgent, stCallTst, stQueue, stCaller, stCode  ) {\n    openPopUpQAEvalURL( \"QAE_formId=\"    + escape(stFormId)\n                        + \"&QAE_astclid=\"  + escape(stQMuId)\n                        + \"&QAE_agent=\"    + escape(stAgent)\n                        + \"&QAE_call_tst=\" + escape(stCallTst)\n                        + \"&QAE_queue=\"    + escape(stQueue)\n                        + \"&QAE_caller=\"   + escape(stCaller)\n                        + \"&QAE_stcode=\"   + escape(stCode)\n    );\n}\n\nfunction openPopUpQAByIdForView( stQADataId, stCode ) {\n    openPopUpQAEvalURL( \"QAE_loadById=\" + stQADataId + \"&QAE_stcode=\" + escape(stCode) );\n");
      out.write("}\n*/\n\n\n\n// La funzione usata Ã¨ in common.js - mentre questa viene usata dal\n// decoratore QAShowFormDataDecor\n//\n\nfunction openPopUpQaReactGrader( url ) {\n    openFullPagePopUp( url );\n}\n\n</script>\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-32\">\n    <h2 class=\"L-heading-divider\">");
      out.print(decoder.k("qa_reports"));
      out.write(':');
      out.write(' ');
      out.print(decoder.k("qa_grading_search_form"));
      out.write("</h2>\n\n    <!-- grid start -->\n    <div class=\"qm-table\">\n    ");
// The data object returns tables by name; qagHeader is the search summary, rendered at full width.
SmartTable tableHeader = dataObj.dispatch("qagHeader","");
	  tableHeader.withTableClass("qm-table Q-table qm-table-withborder L-width-100");
	  out.println(tableHeader.render());
      out.write("\n    </div>\n\n    <div>\n      <div class=\"L-column L-gap-16\">\n          <h3 class=\"L-justify-flexstart\">");
      out.print(decoder.k("qa_grading_suggested_calls"));
      out.write("</h3>\n          <div class=\"L-column L-gap-24\">\n            ");

			// Suggested calls table, rendered without the full-width class the other two tables
			// get.
			SmartTable tableProposals = dataObj.dispatch("qagProposals","");
			tableProposals.withTableClass("qm-table Q-table qm-table-withborder");
			out.println(tableProposals.render());
		
      out.write("\n\n            <div class=\"L-row L-justify-spacebetween\">\n              ");
      // Export buttons are keyed by the data object class name and the table name, so they export
      // the same qagProposals table rendered above.
      out.print( dataObj.exportButtons( decoder, "QAGradingDO", "qagProposals" ) );
      out.write("\n              \n              <div class=\"L-row L-gap-16 L-justify-flexend\">\n                <input class=\"Q-button-primary\" id=\"qaSendCBTBtn\" type=\"button\" onclick=\"openCBTModal()\" value=\"");
      out.print(decoder.k("qa_perftrack_sendcbt"));
      out.write("\" />\n                ");
      // Both buttons receive whether the user holds the QA_GRADER key; run-again fires
      // qm_qa_grader_compute and change-criteria fires qm_qa_grader_search.
      out.print( gen.button(decoder.k("qa_grading_run_again"), utente.hasKey( "QA_GRADER" ), "", "qm_qa_grader_compute", "") );
      out.write("\n                ");
      out.print( gen.button(decoder.k("qa_grading_change_criteria"),utente.hasKey("QA_GRADER"),"","qm_qa_grader_search","") );
      out.write("\n              </div>\n            </div>\n          </div>\n      </div>\n    </div>\n\n    <div id=\"qa-sendTasks-modal\" garlevan-modal>\n      <div class=\"qa-sendtasks L-width-50\">\n        ");
      out.write("\n\n\n\n\n\n\n\n\n\n");
 // Empty style string later written into the meeting OK button's style attribute.
 java.lang.String stShowFieldsForAllFormIDs = "";
      out.write("\n\n<!-- Tab Navigation -->\n<ul id=\"tabs-menu\" class=\"garlevan-tabs\" role=\"tablist\">\n  ");
 // Running tab number used to pair each tab header with its panel through data-tab-target and the
 // panel id.
 int i = 1; 
      out.write('\n');
      out.write(' ');
      out.write(' ');
 // Stays 1 unless the move-to-group tab is written, and decides whether the CBT tab header is
 // marked active.
 int cbt_collapsed = 1; 
      out.write("\n  \n  ");
 // With expand at 0, as set above, this block is skipped, i stays 1 and cbt_collapsed stays 1.
 if (expand != 0) { 
      out.write("\n    <!-- Tab 1 -->\n    <li class=\"garlevan-tab-item active\" role=\"tab\" aria-selected=\"true\" data-tab-target=\"#tab");
      out.print(i);
      out.write("\">\n      <a href=\"#\">");
      out.print(decoder.k("qa_perftrack_movetogroup"));
      out.write("</a>\n    </li>\n    ");
 i++; 
      out.write("\n    ");
 cbt_collapsed = 0; 
      out.write('\n');
      out.write(' ');
      out.write(' ');
 } 
      out.write("\n\n  <!-- Tab 2 -->\n  <li class=\"garlevan-tab-item ");
      // Trace for expand 0: the CBT header is active and aria-selected true, and targets #tab1
      // because i is still 1.
      out.print( ((cbt_collapsed==1)?"active":"") );
      out.write("\" role=\"tab\" aria-selected=\"");
      out.print( ((cbt_collapsed==1)?"true":"false") );
      out.write("\" data-tab-target=\"#tab");
      // Post-increment prints the current number and then advances, so the meeting header that
      // follows targets the next number; with expand 0 that is #tab2.
      out.print( i++ );
      out.write("\">\n    <a href=\"#\">");
      out.print(decoder.k("qa_perftrack_sendcbt"));
      out.write("</a>\n  </li>\n  ");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 int visible = 0; 
      out.write("\n\n  <!-- Tab 3 -->\n  <li class=\"garlevan-tab-item\" role=\"tab\" aria-selected=\"false\" data-tab-target=\"#tab");
      out.print(i);
      out.write("\">\n    <a href=\"#\">");
      out.print(decoder.k("qa_perftrack_sendmeeting"));
      out.write("</a>\n  </li>\n</ul>\n\n\n<!-- Tab Content -->\n<div class=\"garlevan-tab-content\">\n  ");
 // Numbering restarts so the panels receive the same ids their headers target: with expand 0 the
 // CBT panel is tab1 and the meeting panel is tab2.
 i = 1; 
      out.write("\n\n  ");
 if (expand != 0) { 
      out.write("\n    <!-- Tab 1 Content -->\n    <div id=\"tab");
      out.print(i);
      out.write("\" class=\"garlevan-tab-panel active\" role=\"tabpanel\">\n      <div class=\"L-padding-24\">\n        <!-- Content for Tab 1 -->\n        <div class=\"L-column L-gap-24\">\n          <h3>");
      out.print(decoder.k("qa_perftrack_movetogroup"));
      out.write("</h3>\n          <div class=\"L-column L-gap-16\">\n            <!-- Form Fields -->\n            <div class=\"L-column L-gap-8\">\n              <label for=\"QA_TASK_newAgentGroup\">");
      out.print(decoder.k("qa_perftrack_new_group"));
      out.write("</label>\n              <div>");
      // Group choices come from the DATI_agentgroups_selectable list held in the context.
      out.print( gen.combo("QA_TASK_newAgentGroup", disabilitaFlg, "", contesto.getLt( "DATI_agentgroups_selectable" ), 0 , 1, "") );
      out.write("</div>\n            </div>\n\n            <div class=\"L-row L-gap-8\">\n              ");
      out.print( gen.checkBox("QA_TASK_Remember", "") );
      out.write("\n              <label for=\"QA_TASK_RememberPeriod\">");
      out.print(decoder.k("qa_perftrack_remember"));
      out.write(" &nbsp;</label>\n              ");
      out.print( gen.textBox("QA_TASK_RememberPeriod", disabilitaFlg, "", 10) );
      out.write("&nbsp;\n              ");
      out.print(decoder.k("qa_perftrack_days"));
      out.write("\n            </div>\n\n            <div class=\"L-column L-gap-8\">\n              <label>");
      out.print(decoder.k("qa_perftrack_reason"));
      out.write("</label>\n              <div>");
      out.print( gen.textBox("QA_TASK_reason_MoveGroup", disabilitaFlg, "", 1024) );
      out.write("</div>\n            </div>\n          </div>\n          <div class=\"L-justify-flexend\">\n            <input class=\"Q-button-primary\" id=\"okButtonMove\" type=\"button\" onclick=\"onMoveToGroup()\" value=\"OK\" />\n          </div>\n        </div>\n      </div>\n    </div>\n    ");
 i++; 
      out.write('\n');
      out.write(' ');
      out.write(' ');
 } 
      out.write("\n\n  <!-- Tab 2 Content -->\n  <div id=\"tab");
      out.print(i);
      out.write("\" class=\"garlevan-tab-panel ");
      // The CBT panel is active exactly when the move-to-group tab is absent, mirroring the
      // cbt_collapsed test on its header.
      out.print( (expand == 0) ? "active" : "" );
      out.write("\" role=\"tabpanel\">\n    <div class=\"L-padding-24\">\n      <!-- Content for Tab 2 -->\n      <div class=\"L-column L-gap-24\">\n        <h3>");
      out.print(decoder.k("qa_perftrack_sendcbt"));
      out.write("</h3>\n        <div class=\"L-column L-gap-16\">\n          <!-- Form Fields -->\n          <div class=\"L-column L-gap-8\">\n            <label for=\"QA_TASK_CBTName_CBT\">");
      out.print(decoder.k("qa_perftrack_cbt_id"));
      out.write("</label>\n            <div>");
      // CBT choices come from the DATI_CBTList_selectable context list; comboX is called with 1
      // and 2 where the group combo used 0 and 1.
      out.print( gen.comboX("QA_TASK_CBTName_CBT", disabilitaFlg, "", contesto.getLt( "DATI_CBTList_selectable" ), 1, 2, "") );
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8\">\n            <label for=\"QA_TASK_CBTText_CBT\">");
      out.print(decoder.k("qa_perftrack_cbt"));
      out.write("</label>\n            <div>");
      out.print( gen.textBox("QA_TASK_CBTText_CBT", disabilitaFlg, "", 1024) );
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8\">\n            <label for=\"QA_TASK_CBTNote_CBT\">");
      out.print(decoder.k("qa_perftrack_cbt_comment"));
      out.write("</label>\n            <div>");
      out.print( gen.textBox("QA_TASK_CBTNote_CBT", disabilitaFlg, "", 1024) );
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8\">\n            <label>");
      out.print(decoder.k("qa_perftrack_reason"));
      out.write("</label>\n            <div>");
      out.print( gen.textBox("QA_TASK_reason_CBT", disabilitaFlg, "", 1024) );
      out.write("</div>\n          </div>\n\n          <div class=\"L-justify-flexend\">\n            <input class=\"Q-button-primary\" id=\"okButtonSendCBT\" type=\"button\" onclick=\"onSendCBT()\" value=\"OK\" />\n          </div>\n        </div>\n      </div>\n    </div>\n  </div>\n    ");
 i++; 
      out.write("\n\n  <!-- Tab 3 Content -->\n  <div id=\"tab");
      out.print(i);
      out.write("\" class=\"garlevan-tab-panel\" role=\"tabpanel\">\n    <div class=\"L-padding-24\">\n      <!-- Content for Tab 3 -->\n      <div class=\"L-column L-gap-24\">\n        <h3>");
      out.print(decoder.k("qa_perftrack_sendmeeting"));
      out.write("</h3>\n        <div class=\"L-column L-gap-16\">\n          <!-- Form Fields -->\n          <div class=\"L-column L-gap-4\">\n            <label for=\"QA_TASK_CHCTitle_Meeting\">");
      out.print(decoder.k("tsk_traincoach_chc_title"));
      out.write("</label>\n            <div>");
      out.print( gen.textBox("QA_TASK_CHCTitle_Meeting", disabilitaFlg, "", 1024) );
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-4\">\n            <label for=\"QA_TASK_CHCMessage_Meeting\">");
      out.print(decoder.k("tsk_traincoach_chc_message"));
      out.write("</label>\n            <div>");
      out.print( gen.textBox("QA_TASK_CHCMessage_Meeting", disabilitaFlg, "", 1024) );
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-4\">\n            <label for=\"QA_TASK_CHCDate\">");
      out.print(decoder.k("tsk_traincoach_chc_date"));
      out.write("</label>\n            <div class=\"qm-form-datehourpicker\">");
      // Date and time picker for the meeting, built by FA from the context, generator, flag and
      // decoder.
      out.print( FA.generaJQueryComboDataOra("QA_TASK_CHCDate", contesto, gen, disabilitaFlg, decoder) );
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-4\">\n            <label for=\"QA_TASK_CHCDuration_Meeting\">");
      out.print(decoder.k("tsk_traincoach_chc_duration"));
      out.write("</label>\n            <div>");
      out.print( gen.textBox("QA_TASK_CHCDuration_Meeting", disabilitaFlg, "", 1024) );
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-4\">\n            <label>");
      out.print(decoder.k("qa_perftrack_cbt_comment"));
      out.write("</label>\n            <div>");
      out.print( gen.textBox("QA_TASK_CBTNote_Meeting", disabilitaFlg, "", 1024) );
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-4\">\n            <label>");
      out.print(decoder.k("qa_perftrack_reason"));
      out.write("</label>\n            <div>");
      out.print( gen.textBox("QA_TASK_reason_Meeting", disabilitaFlg, "", 1024) );
      out.write("</div>\n          </div>\n\n          <div class=\"L-justify-flexend\">\n            <input class=\"Q-button-primary\" id=\"okButtonSendMeeting\" type=\"button\" style=\"");
      // Empty unless the variable is changed above, so the button gets an empty style attribute.
      out.print( stShowFieldsForAllFormIDs );
      out.write("\" onclick=\"onSendMeeting()\" value=\"OK\" />\n          </div>\n        </div>\n      </div>\n    </div>\n  </div>\n</div>\n\n<script>\n  var qa_perftrack_sendcbtforcall = \"");
      out.print(decoder.k("qa_perftrack_sendcbtforcall"));
      out.write("\";\n  var qa_perftrack_sendmeetingforcall = \"");
      out.print(decoder.k("qa_perftrack_sendmeetingforcall"));
      out.write("\";\n  var qa_perftrack_sendcbt = \"");
      out.print(decoder.k("qa_perftrack_sendcbt"));
      out.write("\";\n  var qa_perftrack_sendmeeting = \"");
      out.print(decoder.k("qa_perftrack_sendmeeting"));
      out.write("\";\n</script>\n");
      out.write("\n      </div>\n    </div>\n\n    <!-- Fields in tabs are placeholder. POSTed values are below -->\n    \n    <!--Common Fields-->\n    ");
      // Common hidden inputs shared by both actions: call id, agent code, reason and note.
      out.print( gen.hidden("QA_TASK_CBTCallId") );
      out.write("\n    ");
      out.print( gen.hidden("QA_TASK_CBTAgentCode") );
      out.write("\n    ");
      out.print( gen.hidden("QA_TASK_reason") );
      out.write("\n    ");
      out.print( gen.hidden("QA_TASK_CBTNote") );
      out.write("\n    \n    <!--CBT-->\n    ");
      // Values specific to sending a CBT.
      out.print( gen.hidden("QA_TASK_CBTName" ));
      out.write("\n    ");
      out.print( gen.hidden("QA_TASK_CBTText" ));
      out.write("\n    \n    <!--CHC-->\n    ");
      // Meeting values: title, message and duration.
      out.print( gen.hidden("QA_TASK_CHCTitle" ));
      out.write("\n    ");
      out.print( gen.hidden("QA_TASK_CHCMessage" ));
      out.write("\n    ");
      out.print( gen.hidden("QA_TASK_CHCDuration"));
      out.write("\n    \n    \n\n\n\n    ");
      out.write("\n\n    <div class=\"L-column L-gap-16\">\n      <h3>");
      out.print(decoder.k("qa_gradings_stats"));
      out.write("</h3>\n      ");
      out.write("\n      <div class=\"qm-table-container qm-grader-table L-column L-gap-16\">\n        ");
// Grading statistics table, rendered at full width with its own export buttons.
SmartTable tableResults = dataObj.dispatch("qagResults","");
	      tableResults.withTableClass("qm-table Q-table qm-table-withborder L-width-100");
	      out.println(tableResults.render());
          out.write("\n        ");
          // Exports are keyed the same way as for the proposals table, here naming qagResults.
          out.print( dataObj.exportButtons( decoder, "QAGradingDO", "qagResults" ) );
          out.write("\n      </div>\n    </div>\n  </div>\n<!-- grid end -->\n</div>\n\n");
      out.write('\n');
      out.write('\n');
      // Hidden popup frame whose source client script sets to show another page at full size.
      out.write("\n<div id=\"full_page_pop_up\" width=\"90%\" garlevan-modal>\n  <iframe width=\"100%\" height=\"100%\" id=\"full_page_pop_up_iframe\" src=\"\"></iframe>\n</div>\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 // Footer timestamp in the user's locale; if formatting throws, the text becomes "LOCALE:"
 // followed by the decoder locale, so the footer still renders.
 java.lang.String stDataTimeNow = "";
	try {
		stDataTimeNow = U.gtData( decoder.k( "dateformat_completeshort") , new Date() );
	} catch (Throwable e) {
		stDataTimeNow = "LOCALE:" + decoder.getLocale();
	}


      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // Logged-on users get the footer logo as written; otherwise its class and link target go through
 // securedString.
 if ( utente.userLoggedOn() ) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendor.example");
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print( layoutPrefs.securedString( "qm-footer-logo", "" ) );
      out.write("\" onclick=\"myhref('");
      out.print( layoutPrefs.securedString("https://www.vendor.example", "") );
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(stWebApp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

	// Elapsed time since ___PERF_startTime, written as an HTML comment so it stays out of the
	// visible page.
	out.println("<!-- Page rendering took: "+ (System.currentTimeMillis() - ___PERF_startTime) +"ms -->");
	// controllo se c'è da invalidare la sessione
	if ( contesto.defined("USER_SESSION_ABANDON")) {
		// Invalidation comes after every session read on the page; the rest of the footer uses
		// only local references, so it still renders.
		session.invalidate();
		out.println("<!-- Session abandon -->");
	}

      out.write("\n\n      ");
 // The version line and timestamp are shown as is when logged on; otherwise the version text goes
 // through securedString.
 if ( utente.userLoggedOn() ) { 
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(stDataTimeNow);
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print(layoutPrefs.securedString("26.10.3 -"));
      out.write(' ');
      out.print(stDataTimeNow);
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException only ends the page early and is not passed on as an error.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        // Buffered output is flushed if the response is already committed, since headers cannot be
        // withdrawn; otherwise it is cleared so the error page starts from an empty body.
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // Hands the exception to the error page set when the page context was obtained; if no page
        // context exists yet, it is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on success and on failure, giving the page context back to the factory after every
      // request.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
