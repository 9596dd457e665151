/*
 * Renders the administration list page for custom blocks as one HTML document, from the method
 * check through header, search box, result table, pagination and footer, all inside a single POST
 * form aimed at the web app's "/tpf" path. Per-user state comes from session attributes (context,
 * decoder, user, pending errors and layout preferences), which later steps read without
 * rechecking. The table is built by a SmartTableTransactor keyed on "TABCUSTOM_BLOCKS"; its row
 * totals decide which pagination and no-results blocks appear. An inline script fills the form's
 * hidden verb fields on load, so any later submit re-runs the list query.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptCustomBlocks;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.presentation.html.SmartTableTransactor;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for one page, built on Jasper's HttpJspBase; every request goes through _jspService, and
 * the static maps and sets below are shared by all instances.
 */
@SuppressWarnings("javadoc")
public final class cfg2_005fcustomblocks_005flist_jsp extends org.apache.jasper.runtime.HttpJspBase
	implements org.apache.jasper.runtime.JspSourceDependent,
		org.apache.jasper.runtime.JspSourceImports {
	
	
	/**
	 * One static factory serves every request: it supplies each page context, the JSP application
	 * context for the expression factory, and takes the page context back in the finally block of
	 * _jspService.
	 */
	private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory
			.getDefaultFactory();

	/**
	 * Maps each included fragment path to a Long value. The LinkedHashMap keeps insertion order,
	 * and its initial capacity of 7 matches the seven entries put below.
	 */
	private static java.util.Map<java.lang.String, java.lang.Long> _jspx_dependants;

	/**
	 * Package names this page imports, filled once in a static block and returned as the same
	 * shared set by getPackageImports.
	 */
	private static final java.util.Set<java.lang.String> _jspx_imports_packages;

	/**
	 * Fully qualified class names this page imports, filled once in a static block and returned by
	 * getClassImports.
	 */
	private static final java.util.Set<java.lang.String> _jspx_imports_classes;

	static {
		_jspx_dependants = new java.util.LinkedHashMap<java.lang.String, java.lang.Long>(7);
		_jspx_dependants.put(
				"/WEB-INF/jspf/page-containers/00_page_header.jspf",
				Long.valueOf(1793008873421L));
		_jspx_dependants
				.put(
						"/WEB-INF/jspf/admin-pages/20_qm_adm_searchbox.jspf",
						Long.valueOf(1793008873421L));
		_jspx_dependants
				.put(
						"/WEB-INF/jspf/admin-pages/11_qm_adm_garlevan_pagination.jspf",
						Long.valueOf(1793008873421L));
		_jspx_dependants
				.put(
						"/WEB-INF/jspf/admin-pages/30_qm_adm_noresultsbox.jspf",
						Long.valueOf(1793008873421L));
		_jspx_dependants
				.put(
						"/WEB-INF/jspf/admin-pages/10_qm_adm_pagination_buttons.jspf",
						Long.valueOf(1793008873421L));
		_jspx_dependants
				.put(
						"/WEB-INF/jspf/page-containers/00_page_footer.jspf",
						Long.valueOf(1793008873421L));
		_jspx_dependants.put(
				"/WEB-INF/jspf/page-containers/00_footer.jspf",
				Long.valueOf(1793008873421L));
	}

	static {
		// The set keeps insertion order; it is built once when the class loads and never changed
		// afterwards.
		_jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(
				19);
		_jspx_imports_packages.add("javax.servlet");
		_jspx_imports_packages.add("javax.servlet.http");
		_jspx_imports_packages.add("javax.servlet.jsp");
		_jspx_imports_packages.add("it.garlevan.tpf");
		_jspx_imports_packages.add("it.garlevan.tpf.common.containers");
		_jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
		_jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
		_jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
		_jspx_imports_packages.add("it.garlevan.tpf.transaction.db");
		_jspx_imports_packages
				.add("it.garlevan.tpf.presentation.html.decorators");
		_jspx_imports_packages
				.add("it.garlevan.app.queuemetrics.smartTableDecorators.realtime");
		_jspx_imports_packages.add("java.util");
		_jspx_imports_packages.add("it.garlevan.app.queuemetrics");
		_jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
	}

	static {
		// Every entry is a full class name, unlike the package-level entries above.
		_jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(
				22);
		_jspx_imports_classes
				.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
		_jspx_imports_classes
				.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
		_jspx_imports_classes
				.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor");
		_jspx_imports_classes
				.add("it.garlevan.app.queuemetrics.caricamento.DataExporters.DataExporterFactory");
		_jspx_imports_classes
				.add("it.garlevan.tpf.presentation.html.st.DataColumn");
		_jspx_imports_classes.add("it.garlevan.tpf.presentation.html.st.Cell");
		_jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
		_jspx_imports_classes
				.add("it.garlevan.app.queuemetrics.html.AssetManager");
		_jspx_imports_classes
				.add("it.garlevan.app.queuemetrics.autenticazione.start");
		_jspx_imports_classes
				.add("it.garlevan.app.queuemetrics.smartTableDecorators.IconLib");
		_jspx_imports_classes
				.add("it.garlevan.app.queuemetrics.html.QmFlipMenu");
		_jspx_imports_classes
				.add("it.garlevan.app.queuemetrics.html.QmHtmlGenerator");
		_jspx_imports_classes.add("org.slf4j.Logger");
		_jspx_imports_classes.add("org.slf4j.LoggerFactory");
		_jspx_imports_classes.add("ch.garlevan.app.queuemetrics.KnownUrls");
		_jspx_imports_classes
				.add("it.garlevan.tpf.transaction.db.PagedTransactor");
	}

	/**
	 * Volatile so the double-checked lazy initialisation in _jsp_getExpressionFactory publishes a
	 * fully built object to other threads.
	 */
	private volatile javax.el.ExpressionFactory _el_expressionfactory;

	/**
	 * Volatile for the same double-checked pattern in _jsp_getInstanceManager.
	 */
	private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

	/**
	 * Returns the static map itself rather than a copy, so every caller shares one instance.
	 */
	public java.util.Map<java.lang.String, java.lang.Long> getDependants() {
		return _jspx_dependants;
	}

	public java.util.Set<java.lang.String> getPackageImports() {
		return _jspx_imports_packages;
	}

	public java.util.Set<java.lang.String> getClassImports() {
		return _jspx_imports_classes;
	}

	/**
	 * Double-checked locking: the unlocked null test skips the monitor once the field is set, and
	 * the second test inside synchronized(this) stops two threads that both saw null from each
	 * assigning. The field is therefore set at most once per instance, from the servlet context's
	 * JSP application context.
	 */
	public javax.el.ExpressionFactory _jsp_getExpressionFactory() {
		if (_el_expressionfactory == null) {
			synchronized (this) {
				if (_el_expressionfactory == null) {
					_el_expressionfactory = _jspxFactory
							.getJspApplicationContext(
									getServletConfig().getServletContext())
							.getExpressionFactory();
				}
			}
		}
		return _el_expressionfactory;
	}

	/**
	 * Same lazy, once-per-instance pattern as _jsp_getExpressionFactory, here building the
	 * InstanceManager from the servlet config.
	 */
	public org.apache.tomcat.InstanceManager _jsp_getInstanceManager() {
		if (_jsp_instancemanager == null) {
			synchronized (this) {
				if (_jsp_instancemanager == null) {
					_jsp_instancemanager = org.apache.jasper.runtime.InstanceManagerFactory
							.getInstanceManager(getServletConfig());
				}
			}
		}
		return _jsp_instancemanager;
	}

	/**
	 * Empty lifecycle hooks; nothing is set up per instance beyond the lazily built fields.
	 */
	public void _jspInit() {
	}

	public void _jspDestroy() {
	}

	/**
	 * Writes the whole page in document order. Each out.write or out.print lands in an 8192-byte
	 * buffer, so headers set after the first writes still take effect while the buffer has not
	 * been flushed.
	 */
	@Override
	public void _jspService(final javax.servlet.http.HttpServletRequest request,
			final javax.servlet.http.HttpServletResponse response)
			throws java.io.IOException, javax.servlet.ServletException {

		// The method filter is skipped for error dispatches, so this page can still render when
		// forwarded from a request whose method it would otherwise refuse.
		if (!javax.servlet.DispatcherType.ERROR.equals(request
				.getDispatcherType())) {
			final java.lang.String _jspx_method = request.getMethod();
			// OPTIONS gets only the Allow header and an empty body.
			if ("OPTIONS".equals(_jspx_method)) {
				response.setHeader("Allow", "GET, HEAD, POST, OPTIONS");
				return;
			}
			// Any other method, for example PUT or DELETE, gets 405 with the same Allow header.
			if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method)
					&& !"HEAD".equals(_jspx_method)) {
				response.setHeader("Allow", "GET, HEAD, POST, OPTIONS");
				response.sendError(
						HttpServletResponse.SC_METHOD_NOT_ALLOWED,
						"JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
				return;
			}
		}

		// Declared before the try so the catch and finally blocks can reach them.
		// _jspx_page_context stays null if getPageContext throws, and the finally block then
		// releases null.
		final javax.servlet.jsp.PageContext pageContext;
		javax.servlet.http.HttpSession session = null;
		final javax.servlet.ServletContext application;
		final javax.servlet.ServletConfig config;
		javax.servlet.jsp.JspWriter out = null;
		final java.lang.Object page = this;
		javax.servlet.jsp.JspWriter _jspx_out = null;
		javax.servlet.jsp.PageContext _jspx_page_context = null;

		try {

			// The content type is set before the page context is created, so the writer obtained
			// from it uses UTF-8.
			response.setContentType("text/html;charset=UTF-8");
			// Arguments in order: the error page used by handlePageException, a session being
			// required, an 8192-byte buffer and autoflush on.
			pageContext = _jspxFactory.getPageContext(this, request, response,
					"/sys_errore_jsp.jsp", true, 8192, true);
			_jspx_page_context = pageContext;
			application = pageContext.getServletContext();
			config = pageContext.getServletConfig();
			// Because the page context was asked for a session, this is non-null, and later
			// session.getAttribute calls rely on that.
			session = pageContext.getSession();
			out = pageContext.getOut();
			_jspx_out = out;

			out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
			it.garlevan.app.queuemetrics.FA
					.startTransactionIfNoUser(request, response, "qm_start", "");
			out.write('\n');
			java.lang.String bundle;
			// 	--- ASSETS LIST ---
			bundle = it.garlevan.app.queuemetrics.html.AssetManager.basicBundle(session, application, request);
			out.write('\n');
			out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
			// These three no-cache headers still apply, because only a few newlines have been
			// written and they sit in the unflushed buffer.
			response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT");
			response.setHeader("Cache-Control",
					"no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
			response.setHeader("Pragma","no-cache");

			// record current time, we'll inject rendering file generation time in the footer
			long jsp_starttime = System.currentTimeMillis();

			// Load the application-level variables if necessary
			it.garlevan.app.queuemetrics.autenticazione.start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

			// let's get the basic TPF objects: context, decoder, user and errors
			it.garlevan.tpf.common.containers.LContext lContext = (it.garlevan.tpf.common.containers.LContext)session.getAttribute("TPF_CONTESTO");
			// Each lookup yields null when the attribute is missing and throws ClassCastException
			// if it holds another type. lUser is later dereferenced with no null check.
			it.garlevan.tpf.common.containers.LDecoder lDecoder = (it.garlevan.tpf.common.containers.LDecoder)session.getAttribute("TPF_DECODER");
			it.garlevan.tpf.common.containers.LUser lUser = (it.garlevan.tpf.common.containers.LUser)session.getAttribute("TPF_USER");
			it.garlevan.tpf.common.containers.LErrors lErrors = (it.garlevan.tpf.common.containers.LErrors)session.getAttribute("TPF_ERRORI");
			java.lang.String errorstring = "";
			// A pending error is read once, then removed from the session, so it reaches the page
			// on this render only; with no pending error the string stays empty.
			if (lErrors!=null) {
				errorstring = lErrors.getError();
				lErrors = null;
				session.removeAttribute("TPF_ERRORI");
			}

			// Get the html generator
			it.garlevan.app.queuemetrics.html.HtmlGeneratorEx htmlGen = new it.garlevan.app.queuemetrics.html.HtmlGeneratorEx(lContext, lDecoder);

			// Now get the layout logo, etc
			it.garlevan.app.queuemetrics.html.LayoutPrefsContainer layoutPrefs = (it.garlevan.app.queuemetrics.html.LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
			// Layout preferences are built on the first request of a session and cached under
			// LAYOUT_PREFS, so later pages reuse the same object.
			if (layoutPrefs==null) { 
				layoutPrefs = new it.garlevan.app.queuemetrics.html.LayoutPrefsContainer(application,request);
				session.setAttribute("LAYOUT_PREFS", layoutPrefs); 
			}
			// Base path of the web app, used for the form action and the keep-alive image in the
			// footer.
			java.lang.String webapp = it.garlevan.tpf.Web.getWebApp(request);


			it.garlevan.app.queuemetrics.html.NoCache.getCurrentTheme(request, lContext);
			// 	------- HTML document starts here -----

			out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
			out.print( bundle );
			out.write("\n\n  <script>\n      window.isProduction = ");
			// Prints true when the envMode system property is absent or equals "production",
			// otherwise false.
			out.print( System.getProperty("envMode", "production").equals("production") );
			out.write("\n  </script>\n\n  ");
			out.print( it.garlevan.app.queuemetrics.html.AssetManager.hotReload(session, application, request) );
			out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
			out.print( "UTF-8" );
			out.write("\" />\n  ");
			// Logged-on users get the plain title; others get it through layoutPrefs.securedString
			// with "-" as the second argument.
			if( lUser.userLoggedOn() ) {
			out.write("\n    <title>");
			out.print( "Examplesoft QueueMetrics version 26.10.3" );
			out.write("</title>\n  ");
			}else{
			out.write("\n    <title>");
			out.print( layoutPrefs.securedString("Examplesoft QueueMetrics version 26.10.3","-") );
			out.write("</title>\n  ");
			}
			out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
			out.print( it.garlevan.app.queuemetrics.html.NoCache.favicon(request, lContext) );
			out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
			// The error string goes through Tag.safeJSParmContent because it is placed inside a
			// double-quoted JavaScript string literal in doOnLoad.
			out.print( lContext.getI("WEB_DisableBackHistory") );
			out.write(", \"");
			out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errorstring) );
			// getPageName takes the text after the last slash up to the first dot:
			// ".../cfg2_customblocks_list.jsp" yields "cfg2_customblocks_list", so the body gains
			// "page_cfg2_customblocks_list" plus the theme class from window.Colors.
			out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
			java.lang.String bodyClass = "";
			// The first matching substring wins. For a path such as
			// ".../qm_adm/cfg2_customblocks_list.jsp" none of the named pages match, so the body
			// class becomes "qm-plain qm-admin".
			java.lang.String realPath = application.getRealPath(request.getServletPath());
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
					bodyClass = bodyClass + " qm-admin";
				}
			}
			out.write("\n\n<body class=\"qm-scrollbar qm-include ");
			out.print(bodyClass);
			// Every control on the page lives in this one form, which posts to webapp plus "/tpf".
			out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
			out.print( webapp );
			out.print( "/tpf" );
			out.write("\" encoding=\"");
			out.print( "UTF-8" );
			// The TPF_VERBO and TPF_XPAR1 hidden fields start empty; onLoadApplicativo fills them
			// once the page loads.
			out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
			out.print( "TPF_VERBO" );
			out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
			out.print( "TPF_XPAR1" );
			out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
			// Only the non-logged-on branch passes the logo class through
			// layoutPrefs.securedString.
			if( lUser.userLoggedOn() ) {
			out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('");
			out.print( "./qm_start2.do" );
			out.write("')\" title=\"");
			out.print( lDecoder.k("hdr_qmlogo_returntohomelink") );
			out.write("\" >\n      </div>  \n    ");
			}else{
			out.write("\n      <div class=\"");
			out.print( layoutPrefs.securedString("qm-logo","") );
			out.write("\" onclick=\"myhref('");
			out.print( "./qm_start2.do" );
			out.write("')\" title=\"");
			out.print( lDecoder.k("hdr_qmlogo_returntohomelink") );
			out.write("\" >\n      </div>\n    ");
			}
			out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('");
			out.print( "./qm_start2.do" );
			out.write("')\" title=\"");
			out.print( lDecoder.k("hdr_qmlogo_returntohomelink") );
			out.write("\">\n      <img src=\"");
			out.print( layoutPrefs.getLogo() );
			out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
			// Name and class description are escaped with Str.safeHtml before going into the
			// markup.
			if( lUser.userLoggedOn() ) {
			out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
			out.print( Str.safeHtml(lUser.getRealName()) );
			out.write(" | ");
			out.print( Str.safeHtml(lUser.getDesClasse()) );
			out.write("\n          </div>\n      ");
			}
			out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
			out.print( lDecoder.k("hdr_links") );
			out.write("\">\n\n\n        ");
			// Header links appear only for a logged-on user. The tasks link also needs the TASKS
			// key, and both branches of the TASKS_toBeDone test write the same anchor apart from
			// whitespace.
			if( lUser.userLoggedOn() ) {
			if( lUser.hasKey( "TASKS" ) ) {
			if( lContext.getI( "TASKS_toBeDone" ) > 0 ){
			out.write("<a class=\"qm-header-link-task\" data-verb=\"");
			out.print( "qm_memo_load" );
			out.write("\" data-param=\"\" href=\"\" title=\"");
			out.print( lDecoder.k("hdr_tasks") );
			out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
			}else {
			out.write(" <a class=\"qm-header-link-task\" data-verb=\"");
			out.print( "qm_memo_load" );
			out.write("\" data-param=\"\" href=\"\" title=\"");
			out.print( lDecoder.k("hdr_tasks") );
			out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
			}
			// The RSS link is shown only when RSS_TASKS is non-empty; its value becomes the link's
			// href and opens in a new window.
			java.lang.String RSS_TASKS = lContext.getS( "RSS_TASKS" );
			if( RSS_TASKS.length() > 0) {
			out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"");
			out.print( "qm_user_restart" );
			out.write("\" data-param=\"\" href=\"");
			out.print( RSS_TASKS );
			out.write("\" title=\"");
			out.print( lDecoder.k("hdr_tasks_rss") );
			out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
			}
			}
			out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"");
			out.print( "qm_user_restart" );
			out.write("\" data-param=\"\" href=\"\" title=\"");
			out.print( lDecoder.k("hdr_resetquery") );
			out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"");
			out.print( "qm_user_page" );
			out.write("\" data-param=\"\" href= \"\" title=\"");
			out.print( lDecoder.k("hdr_user") );
			out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"");
			out.print( "qm_licence" );
			out.write("\" data-param=\"\" href= \"\" title=\"");
			out.print( lDecoder.k("fp_licenceinfo") );
			out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"");
			out.print( "./qm_start2.do" );
			out.write("\" data-verb=\"");
			out.print( "qm_start2" );
			out.write("\" title=\"");
			out.print( lDecoder.k("hdr_qmlogo_returntohomelink") );
			out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"");
			out.print( "qm_logoff" );
			out.write("\" data-param=\"\" href= \"\" title=\"");
			out.print( lDecoder.k("hdr_logoff") );
			out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
			}
			out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
			// The menu is built from context, user and decoder, then drawn to HTML against the
			// context.
			out.println( it.garlevan.app.queuemetrics.html.QmFlipMenu.generateQmFlipMenu(lContext, lUser, lDecoder).drawHtml(lContext) );
			// The menu opens when the pointer enters the hamburger. On leaving, a 300 ms timer
			// hides it unless the pointer's last position lies inside the menu box, whose top edge
			// is widened by 16 px so the gap above the menu still counts as inside.
			out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
			out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
			out.write('\n');
			out.write('\n');
			// Two printed pieces join into the verb: "qm_cfg2_customblocks" followed by "_list"
			// gives "qm_cfg2_customblocks_list", with TPF_XPAR1 set to "WithQuery".
			out.write("\n<script>\n    function onLoadApplicativo() {\n        // transazione standard\n        document.forms[0].");
			out.print( "TPF_VERBO" );
			out.write(".value = \"");
			out.print( "qm_cfg2_customblocks" );
			out.write("_list\";\n        document.forms[0].");
			out.print( "TPF_XPAR1" );
			out.write(".value = \"WithQuery\";\n        //setFocus(\"");
			out.print( it.garlevan.tpf.transaction.db.PagedTransactor.getQueryField("TABCUSTOM_BLOCKS") );
			// stVerbPrefix and setFocusPath expose the verb prefix and the search field name to
			// page scripts.
			out.write("\");\n    }\n\n    var page_enableAdminSearch = true;\n    var setFocusPath = \"");
			out.print( it.garlevan.tpf.transaction.db.PagedTransactor.getQueryField("TABCUSTOM_BLOCKS") );
			out.write("\";\n    var stVerbPrefix = \"");
			out.print( "qm_cfg2_customblocks" );
			out.write("\";\n</script>\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h2>");
			out.print( lDecoder.k("edit_customblocks_header") );
			out.write("</h2>\n\n    <div class=\"qm-editor-search\">\n      ");
			//  --- SEARCH BOX ---  
			out.write("\n      ");
			out.write("\n      ");
out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
// The same getQueryField("TABCUSTOM_BLOCKS") name serves as the input id, the input name and the
// context key read below, so a submitted query comes back as the box's value.
out.print( it.garlevan.tpf.transaction.db.PagedTransactor.getQueryField("TABCUSTOM_BLOCKS") );
out.write("\" name=\"");
out.print( it.garlevan.tpf.transaction.db.PagedTransactor.getQueryField("TABCUSTOM_BLOCKS") );
out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
// The earlier query text is HTML-encoded before being placed inside the value attribute.
out.print( it.garlevan.tpf.presentation.html.XssFilter.encodeToHtml(lContext.getS( it.garlevan.tpf.transaction.db.PagedTransactor.getQueryField("TABCUSTOM_BLOCKS"))) );
out.write("\" placeholder=\"");
out.print( lDecoder.k("tsk_lists_search") );
out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
			out.write("\n\n      <div class=\"qm-editor-button\">");
			// Create sends the verb "qm_cfg2_customblocks_edit" with parameter "N"; delete runs
			// the script call deleteSelected('qm_cfg2_customblocks').
			out.print( htmlGen.button( lDecoder.k("editor_create_new"), true, "", "qm_cfg2_customblocks"+"_edit", "N", "Q-button-primary") );
			out.write("</div>\n      <div>");
			out.print( htmlGen.buttonScript( lDecoder.k("editor_delete_selected"), true, "", "deleteSelected('"+"qm_cfg2_customblocks"+"')", "Q-button-secondary") );
			out.write("</div>\n    </div>\n\n    ");
			//  --- RESULT SET TABLE ---
			out.write("\n      ");
			// The transactor reads the "TABCUSTOM_BLOCKS" query from the context, pages it under
			// the list verb and sorts it using ptCustomBlocks.SORTINGS. The decoder is set before
			// any column is added.
			SmartTableTransactor transactor = new SmartTableTransactor(lContext, "TABCUSTOM_BLOCKS", "qm_cfg2_customblocks_list", ptCustomBlocks.SORTINGS);
			transactor.setDecoder(lDecoder);
			// The header cell is a raw checkbox calling selectAll; the column's cells come from
			// SelectDecor.
			transactor.addColumn("<input type='checkbox' onclick='selectAll(this);'></input>", 0, "25px", new SelectDecor());
			// This column passes the key string itself, while the addColumn calls below pass
			// labels already decoded through lDecoder.
			transactor.withCol("edit_customblocks_title", 1, "", DataColumn.as(Cell.Contents.TEXT));
			// Description, block and key cells read the "desc", "blk" and "key" fields and are
			// written through SafeHtmlDecor.
			transactor.addColumn(lDecoder.k("edit_customblocks_description"), 2, "", "desc", new SafeHtmlDecor());
			transactor.addColumn(lDecoder.k("edit_record_customblocks_block"), 3, "", "blk", new SafeHtmlDecor());
			transactor.addColumn(lDecoder.k("edit_customblocks_key"), 4, "", "key", new SafeHtmlDecor());
			// The last column has a non-breaking-space header and holds each row's edit button,
			// built from the same HTML generator and verb prefix as the create button.
			transactor.addColumn("&nbsp;", 0, "20px", new PtButtonModificaDecor(htmlGen, "qm_cfg2_customblocks"));
					//  --- PAGINATION BUTTONS (shown only when the query found rows) ---  
					if( transactor.getNRigheTotaliQuery() > 0 ) {
						out.write("\n          ");
						out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
						out.print( lDecoder.k("editor_items_found") );
						out.write(' ');
						// Top bar: the total row count of the query, for example "items found 42".
						out.print( transactor.getNRigheTotaliQuery() );
						out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
						// Previous and next buttons carry "P" and "N" for the list verb;
						// hasPreviousPage and hasNextPage set their enabled state.
						out.println( it.garlevan.app.queuemetrics.html.GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", transactor.hasPreviousPage(), "qm_cfg2_customblocks_list", "P") );
						out.write("\n    ");
						out.println( it.garlevan.app.queuemetrics.html.GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", transactor.hasNextPage(), "qm_cfg2_customblocks_list", "N") );
						out.write("\n    |\n    <div>");
						out.print( lDecoder.k("editor_n_page") );
						out.write(' ');
						// Shows the current page and the total page count, for example "page 2 of
						// 5".
						out.print( transactor.getPaginaCorrenteQuery() );
						out.write(' ');
						out.print( lDecoder.k("editor_page_of") );
						out.write(' ');
						out.print( transactor.getNPagineTotaliQuery() );
						out.write("</div>\n  </div>\n</div>\n");
						out.write("\n          ");
					}
					// The table is written only when the current page holds rows, and its CSS
					// classes must be set before render builds the markup.
					if( transactor.numRows() > 0 ) {
						transactor.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");
						out.println( transactor.render() );
					}
					// With zero total rows the top bar is skipped and a warning box is shown; with
					// any rows a second previous/next pair appears below the table.
					if( transactor.getNRigheTotaliQuery() == 0 ) {
						out.write("\n          ");
						out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
						out.print( lDecoder.k("editor_no_items_found") );
						out.write("\n  </div>\n</div>\n");
						out.write("\n          ");
					}else {
							out.write("\n          ");
							out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
							// Only the previous button is wrapped in its own div here; the next
							// button is printed bare.
							out.println( "<div>" + it.garlevan.app.queuemetrics.html.GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", transactor.hasPreviousPage(), "qm_cfg2_customblocks_list", "P") + "</div>" );
							out.write("\n  ");
							out.println( it.garlevan.app.queuemetrics.html.GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", transactor.hasNextPage(), "qm_cfg2_customblocks_list", "N") );
							out.write("\n</div>\n");
							out.write("\n          ");
					}
					out.write("\n    </div>\n  </div>\n</div>\n  \n\n");
					out.write('\n');
					out.write("\n</div>\n</main>\n\n");
					out.write('\n');
out.write(' ');
out.write(' ');
// Any Throwable from formatting the footer date is caught and replaced by "LOCALE:" plus the
// decoder's locale, so the footer still renders.
java.lang.String date = "";
try {
	date = it.garlevan.tpf.U.gtData( lDecoder.k("dateformat_completeshort"), new java.util.Date() );
}
catch (Throwable ex ) {
	date = "LOCALE:" + lDecoder.getLocale();
}
 
out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
			// As in the header, only the non-logged-on branch passes the logo class and link
			// target through layoutPrefs.securedString.
			if( lUser.userLoggedOn() ) {
			out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
			out.print( "https://www.examplesoft.example" );
			out.write("')\" >\n          </div>  \n        ");
			}else{
			out.write("\n          <div class=\"");
			out.print( layoutPrefs.securedString("qm-footer-logo","") );
			out.write("\" onclick=\"myhref('");
			out.print( layoutPrefs.securedString("https://www.examplesoft.example", "") );
			out.write("')\" >\n          </div>\n        ");
			}
			out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
			// A 1x1 image with id syskeepalive, loaded from under the web app path.
			out.print( webapp );
			out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
				// Time since jsp_starttime, written as an HTML comment: a start of 1000 ms and a
				// current time of 1042 ms gives "Page rendering took: 42ms".
				out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - jsp_starttime) + "ms -->");
			// handle session abandons	
				if( lContext.defined("USER_SESSION_ABANDON") ) {
				session.invalidate();
				out.println("<!-- Session abandon -->");
				}

			out.write("\n\n      ");
			// The version line follows the same rule as the title: plain for logged-on users,
			// passed through securedString otherwise.
			if( lUser.userLoggedOn() ) {
			out.write("\n          ");
			out.print( "26.10.3 - " );
			out.write(' ');
			out.print( date  );
			out.write("\n      ");
			}else{
			out.write("\n          ");
			out.print( layoutPrefs.securedString("26.10.3 -") );
			out.write(' ');
			out.print( date  );
			out.write("\n      ");
			}
			out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
			// Closes the xPanel div opened in the header, then the form, so every control above
			// belongs to that one form.
			out.write("\n\n</div>\n\n</FORM>\n\n");
			out.write("\n</body>\n</html>\n");
			out.write('\n');
		} catch (Throwable t) {
			// SkipPageException ends the page quietly. Any other error flushes output that is
			// already committed, or else clears the buffer so the error page starts empty; an
			// IOException while doing so is ignored. handlePageException then forwards to the
			// error page, and without a page context the error is wrapped in a ServletException.
			if (!(t instanceof javax.servlet.jsp.SkipPageException)) {
				out = _jspx_out;
				if (out != null && out.getBufferSize() != 0)
					try {
						if (response.isCommitted()) {
							out.flush();
						} else {
							out.clearBuffer();
						}
					} catch (java.io.IOException e) {
					}
				if (_jspx_page_context != null)
					_jspx_page_context.handlePageException(t);
				else
					throw new ServletException(t);
			}
		} finally {
			// Runs after success and after failure alike; it is not reached on the early OPTIONS
			// or 405 returns, since those happen before the try.
			_jspxFactory.releasePageContext(_jspx_page_context);
		}
	}
}
