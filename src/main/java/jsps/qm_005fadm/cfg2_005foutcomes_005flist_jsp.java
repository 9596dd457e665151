/*
 * Serves the admin list of call outcomes as one HTML response: a shared page header, a search box
 * with create and delete buttons, a sortable paged outcomes table, pagination controls and a
 * footer. _jspService does all the work in a single pass. It reads the context, decoder and user
 * objects from the session and hands them to the HTML helpers and to a SmartTableTransactor bound
 * to TABCALL_STATUS. The page script sets the form's hidden verb to qm_cfg2_outcomes_list with
 * WithQuery, so a submitted search posts back to this same list. An error message held in the
 * session is shown once and then removed, and a session marked for abandon is invalidated while
 * the footer is written.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptOutcomes;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.YesNoDecor;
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

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.el.ExpressionFactory;
import javax.servlet.DispatcherType;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.InstanceManagerFactory;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;
import org.apache.tomcat.InstanceManager;

public final class cfg2_005foutcomes_005flist_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * One factory shared by every instance; it hands out the page context at the start of each
   * request and takes it back in the finally block, and it also supplies the application context
   * used for the expression factory.
   */
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to a stamp; getDependants returns it so the container can
   * tell when an included fragment has changed.
   */
  private static Map<String,Long> _jspx_dependants;

  static {
    // The initial capacity of 7 matches the seven fragments put below.
    _jspx_dependants = new LinkedHashMap<String,Long>(7);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/20_qm_adm_searchbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/11_qm_adm_garlevan_pagination.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/30_qm_adm_noresultsbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/10_qm_adm_pagination_buttons.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package names reported by getPackageImports; the set is filled once in the static block below
   * and never changed afterwards.
   */
  private static final Set<String> _jspx_imports_packages;

  /**
   * Fully qualified class names reported by getClassImports, filled in the same static block.
   */
  private static final Set<String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new LinkedHashSet<String>(18);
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
    _jspx_imports_classes = new LinkedHashSet<String>(19);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.YesNoDecor");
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
   * Both fields are volatile because the getters below use double-checked locking; without
   * volatile, another thread could see a reference before the object behind it is fully published.
   */
  private volatile ExpressionFactory _el_expressionfactory;
  private volatile InstanceManager _jsp_instancemanager;

  public Map<String,Long> getDependants() {
    return _jspx_dependants;
  }

  public Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Built on first use: the unsynchronized check keeps later calls cheap, and the check repeated
   * under the lock stops two threads from both creating it.
   */
  public ExpressionFactory _jsp_getExpressionFactory() {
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
   * Same lazy, double-checked pattern as the expression factory, keyed on the servlet config.
   */
  public InstanceManager _jsp_getInstanceManager() {
    if (_jsp_instancemanager == null) {
      synchronized (this) {
        if (_jsp_instancemanager == null) {
          _jsp_instancemanager = InstanceManagerFactory.getInstanceManager(getServletConfig());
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
   * Writes the whole page in document order: request-method filter, page context setup, header,
   * search bar and buttons, table with pagination, footer, then error handling and release of the
   * page context.
   */
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
      throws IOException, ServletException {

    // The method check is skipped for error dispatches, so an error page can still be rendered for
    // a request that arrived with any method.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; the page itself is not rendered.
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

    final PageContext pageContext;
    HttpSession session = null;
    final ServletContext application;
    JspWriter out = null;
    final Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // Opens the page context with /sys_errore_jsp.jsp as error page, a session, an 8192-byte
      // buffer and autoflush on; failures below reach that error page through handlePageException
      // in the catch block.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n");

		// Runs before any session object is read, passing the qm_start verb and an empty
		// parameter.
		FA.startTransactionIfNoUser( request, response, "qm_start", "" );

      out.write('\n');
 
	// The asset bundle markup is computed up front and printed later, inside the head element.
	String basicBundle = AssetManager.basicBundle(session, application, request);

	
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

	// file: 00_page_header

	response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT"); // Date in the past
	response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0"); // HTTP 1.1
	response.setHeader("Pragma", "no-cache"); // HTTP 1.0
	// tempo iniziale
	long qmPageStart = System.currentTimeMillis();

	/// usati altrove
	start.initOggettiContesto( session, application, request.getHeader("Accept-Language") );

	// The lines below use ctx, decoder and luser directly with no null checks, so all three must
	// already be in the session by this point.
	LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
	LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
	LUser luser = (LUser) session.getAttribute("TPF_USER");

	// errori da mostrare nella pagina, rimossi dalla sessione dopo la lettura
	LErrors errObj = (LErrors) session.getAttribute("TPF_ERRORI");
	// Stays empty when no error is stored, so doOnLoad below then receives an empty string.
	String errori = "";
	if (errObj != null) {
		errori =  errObj.getError();
		errObj = null;
		// Taking the error out of the session means it is shown once; reloading the page does not
		// show it again.
		session.removeAttribute("TPF_ERRORI");
	}

	// One generator per request, built from the current context and decoder; the buttons and the
	// edit column of the table use it.
	HtmlGeneratorEx qmGen = new HtmlGeneratorEx(ctx, decoder);

	LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute( "LAYOUT_PREFS" );

	// Layout preferences are created once per session and reused on later pages until the session
	// ends.
	if ( layoutPrefs == null ) {

		layoutPrefs = new LayoutPrefsContainer( application, request );
		session.setAttribute( "LAYOUT_PREFS" , layoutPrefs );
	}


	String webApp = Web.getWebApp(request);

	NoCache.getCurrentTheme( request, ctx );

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(basicBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true only when the envMode system property is missing or exactly "production";
      // envMode=dev, for example, prints false.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");

    // Logged-on users get the plain title; for anyone else the same text goes through
    // layoutPrefs.securedString with "-" as second argument.
    if(luser.userLoggedOn()) {
  
      out.write("\n    <title>");
      out.print( "Acme QueueMetrics version 26.10.3" );
      out.write("</title>\n  ");
 } else {
  
      out.write("\n    <title>");
      out.print( layoutPrefs.securedString("Acme QueueMetrics version 26.10.3","-") );
      out.write("</title>\n  ");
 }
  
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, ctx) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      out.print( ctx.getI("WEB_DisableBackHistory") );
      out.write(", \"");
      // The error text lands inside a double-quoted JavaScript string, so it is escaped with
      // safeJSParmContent rather than HTML-escaped.
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errori) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 
  
	String addClass="";
	// Picks a body class from the first substring that matches in the real path, so the order of
	// the tests decides the result; a path containing qm_adm and none of the earlier names yields
	// "qm-plain qm-admin". The "homepage" test has no extension and matches any path containing
	// that word.
	String realPath = application.getRealPath(request.getServletPath());
	if(realPath.contains("synchronizer.jsp")){
		addClass="qm-synchro";
	} else if (realPath.contains("reports.jsp")) {
		addClass="qm-reports";
	} else if (realPath.contains("homepage")) {
		addClass="qm-homepage";
	} else if (realPath.contains("qa.jsp")) {
		addClass="qm-qa";
	} else if (realPath.contains("qap.jsp")) {
		addClass="qm-qap";
	} else if (realPath.contains("memo.jsp")) {
		addClass="qm-memo";
	} else if (realPath.contains("transcription.jsp")) {
		addClass="qm-transcription";
	} else { 
		addClass="qm-plain";
		if (realPath.contains("qm_adm")) {
			addClass+=" qm-admin";
		}
	}

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(addClass);
      // Every header link and button submits this single POST form to the webapp's /tpf path; the
      // hidden TPF_VERBO and TPF_XPAR1 inputs carry the verb and its parameter.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(webApp);
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
  // Logged-on users get the fixed qm-logo class; for others the class name also goes through
  // layoutPrefs.securedString.
  if(luser.userLoggedOn()) {
  
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
 } else {
  
      out.write("\n      <div class=\"");
      out.print(layoutPrefs.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      out.print( layoutPrefs.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
  if(luser.userLoggedOn()) {
  
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // Real name and class description are escaped with Str.safeHtml before being placed in the
      // markup.
      out.print(Str.safeHtml(luser.getRealName()) + " | " + Str.safeHtml(luser.getDesClasse()) );
      out.write("\n          </div>\n      ");
 }
  
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
 // The whole set of header links, tasks included, appears only for a logged-on user; anyone else
 // gets an empty button container.
 if(luser.userLoggedOn()) {
	  /* TASKS */
	    if (luser.hasKey("TASKS")) {

		    	// The TASKS_toBeDone count from the context decides which of the two task link
		    	// blocks is printed.
		    	if (ctx.getI("TASKS_toBeDone")>0 ) { 
	
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else { 
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 }
		    	
		    	// The RSS link appears only when RSS_TASKS holds a non-empty value, which is then
		    	// used as the link target and opens in a new window.
		    	String rssKey = ctx.getS("RSS_TASKS");
				if (rssKey.length()>0 ) {
		    	
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print( rssKey );
      out.write("\" title=\"");
      out.print( decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 
				}}
		    
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print( decoder.k("hdr_user") );
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print( decoder.k("fp_licenceinfo") );
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print( decoder.k("hdr_logoff") );
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 }
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The flip menu is rebuilt on each request from the context, the user and the decoder, then
      // drawn with the context.
      out.println( QmFlipMenu.generateQmFlipMenu( ctx, luser, decoder ).drawHtml(ctx) );
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
      // Called when the page loads; it primes the hidden inputs so a plain submit, such as
      // pressing Enter in the search box, runs qm_cfg2_outcomes_list with WithQuery. The verb is
      // written in two pieces, "qm_cfg2_outcomes" followed by "_list".
      out.write("\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"");
      out.print( "qm_cfg2_outcomes" );
      out.write("_list\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"WithQuery\";\n  //setFocus( \"");
      out.print( PagedTransactor.getQueryField("TABCALL_STATUS") );
      out.write("\" );\n}\n\nvar page_enableAdminSearch = true;\nvar setFocusPath = \"");
      // setFocusPath and stVerbPrefix hand the search field name and the verb prefix to
      // client-side script.
      out.print( PagedTransactor.getQueryField("TABCALL_STATUS") );
      out.write("\";\nvar stVerbPrefix = \"");
      out.print( "qm_cfg2_outcomes" );
      out.write("\";\n\n</script>\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h2>");
      out.print(decoder.k("edit_outcomes_title") );
      out.write("</h2>\n\n    <div class=\"qm-editor-search\">\n      ");
      out.write("\n      ");
      // search box
      out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
      // The input's id and name both come from getQueryField("TABCALL_STATUS"); the same name is
      // the context key read below, so the posted search text comes back and is shown again.
      out.print( PagedTransactor.getQueryField("TABCALL_STATUS") );
      out.write("\" name=\"");
      out.print( PagedTransactor.getQueryField("TABCALL_STATUS") );
      out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
      // The saved query is HTML-encoded with XssFilter because it sits inside an attribute value.
      out.print( XssFilter.encodeToHtml(ctx.getS(PagedTransactor.getQueryField("TABCALL_STATUS"))) );
      out.write("\" placeholder=\"");
      out.print( decoder.k("tsk_lists_search") );
      out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
      out.write("\n\n      <div class=\"qm-editor-button\">");
      // The create button submits the verb qm_cfg2_outcomes_edit with parameter "N".
      out.print( qmGen.button( decoder.k("editor_create_new"),true,"","qm_cfg2_outcomes_edit", "N", "Q-button-primary") );
      out.write("</div>\n      <div>");
      // The delete button runs deleteSelected('qm_cfg2_outcomes') in the browser instead of
      // submitting a verb directly.
      out.print( qmGen.buttonScript( decoder.k("editor_delete_selected"),true,"", "deleteSelected('qm_cfg2_outcomes')", "Q-button-secondary") );
      out.write("</div>\n\n    </div>\n\n    ");

      // Binds the table to TABCALL_STATUS, uses qm_cfg2_outcomes_list as the verb for its own sort
      // and paging links, and takes the allowed sort orders from ptOutcomes.SORTINGS.
      SmartTableTransactor st = new SmartTableTransactor( ctx, "TABCALL_STATUS", "qm_cfg2_outcomes_list", ptOutcomes.SORTINGS );
      // Columns render in the order they are added; the first and last have raw HTML headers and
      // no field name, with SelectDecor and the edit-button decorator drawing their cells.
      st.addColumn("<input type='checkbox' onclick='selectAll(this);'></input>", 0, "30px", new SelectDecor());
      // The three text fields nome, des and key go through SafeHtmlDecor, and the flags con, qco
      // and sal are shown through YesNoDecor.
      st.addColumn( decoder.k("edit_outcomes_outcome"), 1, "150px", "nome", new SafeHtmlDecor()  );
      st.addColumn( decoder.k("edit_outcomes_description"), 2, "200px", "des", new SafeHtmlDecor()  );
      st.addColumn( decoder.k("edit_outcomes_key"), 3, "100px", "key", new SafeHtmlDecor()  );
      st.addColumn( decoder.k("edit_outcomes_contact"), 4, "50px", "con", new YesNoDecor() );
      st.addColumn( decoder.k("edit_outcomes_qc"), 6, "50px", "qco", new YesNoDecor() );
      st.addColumn( decoder.k("edit_outcomes_sale"), 5, "50px", "sal", new YesNoDecor() );
      // Per-row edit button, drawn with the page's generator and the qm_cfg2_outcomes prefix.
      st.addColumn( "&nbsp;", 0, "20px", new PtButtonModificaDecor(qmGen, "qm_cfg2_outcomes") );

    // pagination header
    if (st.getNRigheTotaliQuery() > 0) {
      out.write("\n      ");
      // Written only when the query matched at least one row: the total count, previous and next
      // buttons that submit P or N to the list verb and are enabled by hasPreviousPage and
      // hasNextPage, and "page X of Y".
      out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
      out.print(decoder.k("editor_items_found"));
      out.write(' ');
      out.print(st.getNRigheTotaliQuery());
      out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
      out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", st.hasPreviousPage(), "qm_cfg2_outcomes_list", "P"));
      out.write("\n    ");
      out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", st.hasNextPage(), "qm_cfg2_outcomes_list", "N"));
      out.write("\n    |\n    <div>");
      out.print(decoder.k("editor_n_page"));
      out.write(' ');
      out.print(st.getPaginaCorrenteQuery());
      out.write(' ');
      out.print(decoder.k("editor_page_of"));
      out.write(' ');
      out.print(st.getNPagineTotaliQuery());
      out.write("</div>\n  </div>\n</div>\n");
      out.write("\n    ");
    }
      out.write("\n    ");

// numRows counts the rows of the current page, unlike the query total, so the table itself is
// rendered only when this page has rows.
if (st.numRows() > 0) {
	st.withTableClass( "qm-table Q-table Q-table-divider qm-table-striped" );
	out.println( st.render() );
}

// pagination table
if (st.getNRigheTotaliQuery() == 0) {
  
      out.write("\n        ");
      // Shown when the query total is zero, in place of the bottom pagination.
      out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
      out.print(decoder.k("editor_no_items_found"));
      out.write("\n  </div>\n</div>\n");
      out.write("\n    ");
 } else {
  
      out.write("\n      ");
      out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
      // Otherwise the previous and next buttons are repeated under the table, with the same P and
      // N parameters as the header.
      out.println("<div>" + GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", st.hasPreviousPage(), "qm_cfg2_outcomes_list", "P") + "</div>");
      out.write("\n  ");
      out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", st.hasNextPage(), "qm_cfg2_outcomes_list", "N"));
      out.write("\n</div>\n");
      out.write("\n    ");

}

      out.write("\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write("\n  ");
// file: 00_page_footer

	  String lastUpdated = "";
	  // The current time is formatted with the decoder's dateformat_completeshort pattern; on any
	  // failure the text falls back to "LOCALE:" plus the decoder's locale, so the footer is still
	  // written.
	  try {
	   	java.util.Date daUltimoAggiornamento = new java.util.Date();
	   	lastUpdated = U.gtData( decoder.k("dateformat_completeshort"), daUltimoAggiornamento  );
	  } catch( Throwable e ) {
	         lastUpdated = "LOCALE:" + decoder.getLocale();
	  }

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
  // Footer logo class and link get the same logged-on or securedString treatment as the header
  // logo.
  if(luser.userLoggedOn()) {
  
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendor.example");
      out.write("')\" >\n          </div>  \n        ");
 } else {
  
      out.write("\n          <div class=\"");
      out.print(layoutPrefs.securedString("qm-footer-logo",""));
      out.write("\" onclick=\"myhref('");
      out.print(layoutPrefs.securedString("https://www.vendor.example",""));
      out.write("')\" >\n          </div>\n        ");
}
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webApp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// Elapsed time since qmPageStart, taken at the top of the page, written as an HTML comment; it
// covers all rendering up to this point.
out.println( "<!-- Page rendering took: " + (System.currentTimeMillis()-qmPageStart) +"ms -->" );

// the session is invalidated when it has been marked as abandoned
if (ctx.defined( "USER_SESSION_ABANDON" )) {
  // Invalidation comes after every session read in this page; the rest of the footer works only
  // with the local luser and layoutPrefs references it already holds.
  session.invalidate();
  out.println("<!-- Session abandon -->");
}


      out.write("\n\n      ");
  // The version text is shown plain to logged-on users and through layoutPrefs.securedString
  // otherwise, followed in both cases by the lastUpdated text.
  if(luser.userLoggedOn()) {
  
      out.write("\n          ");
      out.print("26.10.3 - " + " " + lastUpdated);
      out.write("\n      ");
 } else {
  
      out.write("\n          ");
      out.print(layoutPrefs.securedString("26.10.3 -") + " " + lastUpdated);
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException ends the page without error handling. For any other failure, buffered
      // output is flushed if the response is already committed, or cleared if not, so the error
      // page starts clean.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (IOException e) {}
        // With a page context the error goes to the configured error page; if the failure came
        // before the context existed, it is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every exit from the try block, including the exception paths, so the page context
      // is always handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
