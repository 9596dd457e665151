/*
 * Renders the agent list admin page as a single HTML response. It builds a header with logo, user
 * details and navigation links, then a search box with create and delete buttons, a paged agent
 * table with a count or an empty-result notice, and a footer. _jspService first screens the HTTP
 * method, then gets the page context, session and writer, and reads the context, decoder, user and
 * error objects from the session. It then writes markup strictly in document order. A
 * SmartTableTransactor over "TABAGENTI_NOTI", using verbs prefixed "qm_cfg2_agents", supplies the
 * row counts, paging flags and table HTML; one form posting to WEBAPP_URL + "/tpf" wraps the whole
 * page.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptAgents;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.ScrollDecorator;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentGroupsIconDecorator;
import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.MonitorDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.XmppDecor;
import it.garlevan.tpf.presentation.html.SmartTableTransactor;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public final class cfg2_005fagents_005flist_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared factory that hands out a PageContext for each request and takes it back in the finally
   * block of _jspService.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to a recorded modification stamp; the container compares
   * these against the fragments to tell whether the page is stale.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // The capacity of 7 matches the seven fragments put below, and LinkedHashMap keeps them in
    // insertion order.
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
   * Packages and classes whose simple names the page's expression language can resolve;
   * getPackageImports and getClassImports return these sets as they are.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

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
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(26);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.MonitorDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.XmppDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.ScrollDecorator");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.agentGroupsIconDecorator");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.st.DataColumn");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.st.Cell");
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
   * Created lazily by the two getters below; volatile makes the double-checked locking publish a
   * fully built object to every thread.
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
   * The outer null check avoids locking once the factory is set, and the inner check under the
   * lock stops two threads from both creating it.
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
   * Uses the same double-checked pattern as the expression factory, bound to this servlet's
   * config.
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

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {


    // Error dispatches skip the method filter, so an error forwarded here from any request method
    // still renders.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body, and no page is built.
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
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // Sets "/sys_errore_jsp.jsp" as the error page, joins a session, and uses an 8192-byte
      // buffer with autoflush; the buffer is what lets the catch block clear a partial page that
      // is not yet committed.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

		out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

		// Ensure we start off with the right "Start Transaction"
		it.garlevan.app.queuemetrics.FA.startTransactionIfNoUser(request, response,
								"qm_start", "");
	
		out.write(10);
	
		// Computed before any head markup so it can be printed as the first element inside head.
		java.lang.String basicBundle =
				it.garlevan.app.queuemetrics.html.AssetManager.basicBundle(session, application,request);
		
		out.write(10);
		out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

	// The headers must be set before the buffer first flushes; an expired date plus no-store and
	// no-cache keeps browsers and proxies from reusing this page.
	response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
	response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma", "no-cache");
    
	// Use this to evaluate page rendering times
	long pageRenderTimes = System.currentTimeMillis();
	
	// Must run before the session reads below; contesto, decoder and utente are later dereferenced
	// without null checks, so the page relies on these session attributes being present.
	it.garlevan.app.queuemetrics.autenticazione.start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
	it.garlevan.tpf.common.containers.LContext contesto = (it.garlevan.tpf.common.containers.LContext)
				session.getAttribute("TPF_CONTESTO");
	it.garlevan.tpf.common.containers.LDecoder decoder = (it.garlevan.tpf.common.containers.LDecoder)
				session.getAttribute("TPF_DECODER");
	it.garlevan.tpf.common.containers.LUser utente = (it.garlevan.tpf.common.containers.LUser)
				session.getAttribute("TPF_USER");
	
	// Errors left in the session are consumed once: their text feeds doOnLoad, and the attribute
	// is removed so a reload does not show them again.
	it.garlevan.tpf.common.containers.LErrors errori = (it.garlevan.tpf.common.containers.LErrors)
				session.getAttribute("TPF_ERRORI");

	// Stays empty when no errors are pending, so doOnLoad then receives an empty string.
	String sErrDaMandareAJavaScript = "";

	// Prendo il report testuale e identificati
 	if (errori != null) {
 		sErrDaMandareAJavaScript = errori.getError();
		// Pulisco la sessione
		it.garlevan.tpf.common.containers.LErrors voglioLiberareGliErrori = null;
		session.removeAttribute("TPF_ERRORI");
 	}

	
	// Aggiungo / sovrascrivo il generatore di HTML
	it.garlevan.app.queuemetrics.html.HtmlGeneratorEx html = new it.garlevan.app.queuemetrics.html.HtmlGeneratorEx(
									contesto, decoder);

	// Get layout preferences
	it.garlevan.app.queuemetrics.html.LayoutPrefsContainer lpc = (it.garlevan.app.queuemetrics
				.html.LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");

	// Layout preferences are built once per session and cached under "LAYOUT_PREFS"; later
	// requests reuse the stored object.
	if (lpc == null) {
		lpc = new it.garlevan.app.queuemetrics
				.html.LayoutPrefsContainer(application,request);
		session.setAttribute("LAYOUT_PREFS", lpc);
	}

	// Base URL of the web application, used for the form action and for the spacer image in the
	// footer.
	java.lang.String WEBAPP_URL = it.garlevan.tpf.Web.getWebApp(request);


	it.garlevan.app.queuemetrics.html.NoCache.getCurrentTheme(request, contesto);

	
	out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
	out.print( basicBundle );
	out.write("\n\n  <script>\n      window.isProduction = ");
	// Prints true when the system property envMode is absent or equals "production"; for example,
	// envMode=dev prints false.
	out.print(System.getProperty("envMode", "production").equals("production"));
	out.write("\n  </script>\n\n  ");
	out.print(it.garlevan.app.queuemetrics.html.AssetManager.hotReload(session, application,request) );
	out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
	out.print("UTF-8");
	out.write("\" />\n  ");
	// Logged-in users get the title text unchanged, while anonymous visitors get it through
	// lpc.securedString with "-" as the second argument.
	if (utente.userLoggedOn()) {
	out.write("\n    <title>");
	out.print("Acme QueueMetrics version 26.10.3");
	out.write("</title>\n  ");
	} else {
	out.write("\n    <title>");
	out.print(lpc.securedString("Acme QueueMetrics version 26.10.3","-"));
	out.write("</title>\n  ");
	}
	out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
	out.print(it.garlevan.app.queuemetrics.html.NoCache.favicon(request,contesto) );
	out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
	// doOnLoad receives the WEB_DisableBackHistory integer and the pending error text, which
	// safeJSParmContent escapes so quotes in a message cannot end the JavaScript string early.
	out.print(contesto.getI("WEB_DisableBackHistory"));
	out.write(',');
	out.write(' ');
	out.write('"');
	out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(sErrDaMandareAJavaScript));
	// In the emitted script, getPageName keeps the text after the last slash up to the first dot;
	// for example, "a/b/list.jsp" gives "list", so the body gets the class "page_list".
	out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

		// We need to generate the menu INSIDE the BODY tag
		String bodyClass = "";
		// The first matching name wins and later tests are skipped; a path containing "qm_adm" and
		// none of the earlier names yields "qm-plain qm-admin".
		String realPath = application.getRealPath(request.getServletPath());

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
		out.write(" \" id=\"xBody\" >\n");
		out.write("<header>\n");


	// This one form wraps everything up to the closing FORM near the end; the hidden TPF_VERBO and
	// TPF_XPAR1 fields start empty and are filled by script before a submit.
	out.write("  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");

	out.print(WEBAPP_URL);
	out.print("/tpf");
	out.write("\" encoding=\"");
	out.print("UTF-8");
	out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
	out.print("TPF_VERBO");
	out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
	out.print("TPF_XPAR1");
	out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // Anonymous visitors get the logo class through securedString; logged-in users get the plain
 // "qm-logo" class.
 if (utente.userLoggedOn()) { 
	out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
	out.print(decoder.k("hdr_qmlogo_returntohomelink"));
	out.write("\" >\n      </div>  \n    ");
 } else { 
	out.write("\n      <div class=\"");
	out.print(lpc.securedString("qm-logo",""));
	out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
	out.print(decoder.k("hdr_qmlogo_returntohomelink"));
	out.write("\" >\n      </div>\n    ");
 } 
	out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
	out.print(decoder.k("hdr_qmlogo_returntohomelink"));
	out.write("\">\n      <img src=\"");
	out.print(lpc.getLogo());
	out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // Name and user class are escaped with safeHtml, so markup in stored user data is shown as text.
 if (utente.userLoggedOn()) { 
	out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
	out.print(it.garlevan.tpf.Str.safeHtml(utente.getRealName()));
	out.write(' ');
	out.write('|');
	out.write(' ');
	out.print(it.garlevan.tpf.Str.safeHtml(utente.getDesClasse()));
	out.write("\n          </div>\n      ");
}
	out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
	out.print(decoder.k("hdr_links"));
	out.write("\">\n\n\n        ");
	// The action links below are written only for logged-in users; anonymous visitors see an empty
	// button bar.
	if(utente.userLoggedOn()){

// The task link appears only for users holding the "TASKS" key; the TASKS_toBeDone count chooses
// which of the two branches writes it.
if(utente.hasKey("TASKS") ) { 
 if (contesto.getI("TASKS_toBeDone") > 0) {
    	out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
	out.print(decoder.k("hdr_tasks"));
	out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
  } else { 
    	out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
	out.print(decoder.k("hdr_tasks"));
	out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
  } 

	// An empty "RSS_TASKS" value hides the feed link; otherwise the value becomes the link target,
	// opened in a new window.
	java.lang.String rssTasks = contesto.getS("RSS_TASKS");
	if (rssTasks.length() > 0) {
    
	out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
	out.print(rssTasks);
	out.write("\" title=\"");
	out.print(decoder.k("hdr_tasks_rss"));
	out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            "); 
  }
 } 
	// These links carry their action in data-verb and data-param attributes; the home link is the
	// only one with a real href.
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
	// The flip menu is built from the context, the user and the decoder, then drawn as HTML inside
	// the header.
	out.println(it.garlevan.app.queuemetrics.html.QmFlipMenu.generateQmFlipMenu(contesto, utente, decoder).drawHtml(contesto));
	// In the emitted script, leaving the hamburger starts a 300 ms timer and then hides the menu
	// only if the pointer lies outside the menu box extended 16 px upward. Entering the menu
	// cancels the timer, and leaving the menu hides it at once.
	out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
	out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write('\n');

    // Default search field
   java.lang.String __setFocusPath = it.garlevan.tpf.transaction.db.PagedTransactor.getQueryField("TABAGENTI_NOTI");
   // Every verb on the page derives from this prefix, for example "qm_cfg2_agents_list" for the
   // list and "qm_cfg2_agents_edit" for the editor.
   final java.lang.String __stVerbPrefix = "qm_cfg2_agents";

	// On load, the form verb is preset to "qm_cfg2_agents_list" with XPAR1 set to "WithQuery", so
	// a plain submit of the search field requests the list with a query.
	out.write("\n\n<script>\n    function onLoadApplicativo() {\n        // transazione standard\n        document.forms[0].");
	out.print("TPF_VERBO");
	out.write(".value = \"");
	out.print(__stVerbPrefix);
	out.write("_list\";\n        document.forms[0].");
	out.print("TPF_XPAR1");
	out.write(".value = \"WithQuery\";\n\n        // setFocus(\"");
	out.print(__setFocusPath);
	out.write("\");\n    }\n\n    var page_enableAdminSearch = true;\n    var setFocusPath = \"");
	out.print(__setFocusPath);
	out.write("\";\n    var stVerbPrefix = \"");
	out.print(__stVerbPrefix);
	out.write("\";\n</script>");
	out.write("\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h2>");
 out.print(decoder.k("edit_ac_title"));
	out.write("</h2>\n    <div class=\"qm-editor-search\">\n\n      ");
	out.write("\n      ");
	out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
	out.print(__setFocusPath);
	out.write("\" name=\"");
	out.print(__setFocusPath);
	out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
	// Refills the box with the query stored in the context, HTML-encoded so quotes in the search
	// text cannot break the value attribute.
	out.print(it.garlevan.tpf.presentation.html.XssFilter.encodeToHtml(contesto.getS( __setFocusPath )) );
	out.write("\" placeholder=\"");
	out.print(decoder.k("tsk_lists_search") );
	out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
	out.write("\n\n      <div class=\"qm-editor-button\">\n        <div>");
	// The create button sends verb "qm_cfg2_agents_edit" with parameter "N"; the delete button
	// instead runs deleteSelected('qm_cfg2_agents') in the browser.
	out.print(html.button( decoder.k("editor_create_new"),true,"",__stVerbPrefix+"_edit","N","Q-button-primary"));
	out.write("</div>\n        <div>");
	out.print(html.buttonScript( decoder.k("editor_delete_selected"),true,"","deleteSelected('"+__stVerbPrefix+"')","Q-button-secondary"));
	out.write("</div>\n      </div>\n    </div>\n\n\n    ");

      // The table is bound to "TABAGENTI_NOTI", pages through the list verb and sorts with
      // ptAgents.SORTINGS; the counts and paging flags read below all come from this object.
      SmartTableTransactor sm = new SmartTableTransactor(contesto,"TABAGENTI_NOTI",__stVerbPrefix+ "_list" ,ptAgents.SORTINGS );
      sm.setDecoder(decoder);
      // Columns appear left to right in call order; this first header is raw HTML, a checkbox
      // whose onclick calls selectAll.
      sm.addColumn("<input type=\'checkbox\' onclick=\'selectAll(this);\'></input>",0,  "30px",  new SelectDecor() );
      sm.addColumn(decoder.k("edit_ac_agent_code"),1, "150px", "agc", new ScrollDecorator() );
      sm.addColumn(decoder.k("edit_ac_description"),2, "200px", "agd", new ScrollDecorator() );
      // Unlike the addColumn calls, withCol gets the bare key "edit_ac_payroll_code" instead of a
      // decoder.k lookup, and a text cell type instead of a decorator.
      sm.withCol("edit_ac_payroll_code", 14, "100px", DataColumn.as(Cell.Contents.TEXT));
      sm.addColumn(decoder.k("edit_ac_location"),8, "100px", "loc", new SafeHtmlDecor() );
      sm.addColumn(decoder.k("edit_ac_group"),12, "100px", "agp", new SafeHtmlDecor() );
      sm.addColumn(decoder.k("edit_ac_gr"),13, "20px", "", new agentGroupsIconDecorator( html ) );
      sm.addColumn(decoder.k("edit_ac_term"),5, "50px", "ter", new SafeHtmlDecor() );
      sm.addColumn(decoder.k("edit_ac_mon"),6, "50px", "vnc", new MonitorDecor() );
      sm.addColumn(decoder.k("edit_ac_im"),10, "50px", "xmp", new XmppDecor() );
      sm.addColumn(decoder.k("edit_ac_supervisor"),9, "70px", "sup", new SafeHtmlDecor() );
      sm.addColumn(decoder.k("edit_ac_key"),11, "100px", "key", new SafeHtmlDecor() );
      // The last column's header is only a non-breaking space; its cells use PtButtonModificaDecor
      // with the verb prefix.
      sm.addColumn("&nbsp;", 0, "20px", new PtButtonModificaDecor(html,__stVerbPrefix));

      // The item count and top pager are shown only when the query's total row count is above
      // zero.
      if (sm.getNRigheTotaliQuery() > 0 ) {
    
	out.write("\n      ");

if (true) {
	out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
	out.print(decoder.k("editor_items_found"));
	out.write(' ');
	out.print( sm.getNRigheTotaliQuery() );
	out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
	// Each arrow is enabled from hasPreviousPage or hasNextPage and sends the list verb with "P"
	// or "N"; for example, on page 2 of 5 both arrows are active and the text reads 2 of 5.
	out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>",sm.hasPreviousPage(), __stVerbPrefix+"_list","P") );
	out.write("\n    ");
	out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>",sm.hasNextPage(), __stVerbPrefix+"_list","N") );
	out.write("\n    |\n    <div>");
	out.print(decoder.k("editor_n_page"));
	out.write(' ');
	out.print(sm.getPaginaCorrenteQuery() );
	out.write(' ');
	out.print(decoder.k("editor_page_of"));
	out.write(' ');
	out.print(sm.getNPagineTotaliQuery() );
	out.write("</div>\n  </div>\n</div>\n");
	out.write("\n    ");
}
}
	out.write("\n    ");
// The table is written only when the current page holds rows, and its CSS classes must be set
// before render is called.
if ( sm.numRows() > 0 ) { 
                    sm.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
	out.println( sm.render());
  } 
// A total of zero shows the not-found notice; otherwise a bottom pager follows, even when the
// current page itself held no rows and no table was drawn.
if (sm.getNRigheTotaliQuery() == 0) {
	out.write("\n      ");
if (true) {
	out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
	out.print(decoder.k("editor_no_items_found"));
	out.write("\n  </div>\n</div>\n");
	out.write("\n    ");
}
} else {
	out.write("\n      ");
if (true) {
	out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
	out.println("<div>"+GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>",sm.hasPreviousPage(), __stVerbPrefix+"_list","P")+"</div>");
	out.write("\n  ");
	out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>",sm.hasNextPage(), __stVerbPrefix+"_list","N") );
	out.write("\n</div>\n");
	out.write("\n    ");
}
}
	out.write("\n  </div>\n</div>\n\n");
out.write('\n');
	out.write("\n</div>\n</main>\n\n");
out.write('\n');
out.write(' ');
out.write(' ');

	java.lang.String lastUpdated;
	// The timestamp uses the date pattern from the decoder; any Throwable, such as a bad pattern,
	// falls back to "LOCALE:" plus the decoder locale, so the footer still renders.
	try {
		lastUpdated = it.garlevan.tpf.U.gtData(decoder.k("dateformat_completeshort"),new java.util.Date());
	} catch (Throwable t) {
		lastUpdated = "LOCALE:"+decoder.getLocale();
	}

	
	out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 if (utente.userLoggedOn()) { 
	out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
	out.print("https://www.acme.example");
	out.write("')\" >\n          </div>  \n        ");
 } else { 
	out.write("\n          <div class=\"");
	out.print(lpc.securedString("qm-footer-logo",""));
	out.write("\" onclick=\"myhref('");
	out.print(lpc.securedString("https://www.acme.example",""));
	out.write("')\" >\n          </div>\n        ");
 } 
	out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
	out.print(WEBAPP_URL);
	out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
 // Reports the milliseconds elapsed since pageRenderTimes was taken near the top, inside an HTML
 // comment invisible to the user.
 out.println("<!-- Page rendering took: " + (System.currentTimeMillis()-pageRenderTimes) + "ms -->");
	
	// The session is invalidated only after every session read on the page; moving this earlier
	// would break the code below that still uses lpc and utente.
	if (contesto.defined("USER_SESSION_ABANDON")) {
		session.invalidate();
		out.println("<!-- Session abandon -->");
	}

		out.write("\n\n      ");
 // Logged-in users see the version text as is; anonymous visitors get it through the one-argument
 // securedString.
 if (utente.userLoggedOn()) { 
	out.write("\n          ");
	out.print("26.10.3 - ");
	out.write(' ');
	out.print(lastUpdated);
	out.write("\n      ");
 } else { 
	out.write("\n          ");
	out.print(lpc.securedString("26.10.3 -"));
	out.write(' ');
	out.print(lastUpdated);
	out.write("\n      ");
 } 
	out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
	out.write("\n\n</div>\n\n</FORM>\n\n");
 out.write("\n</body>\n</html>\n");
out.write('\n');
out.write('\n');
out.write('\n');
    }
    catch( java.lang.Throwable t ) {
      // SkipPageException ends the request quietly. For other failures, a committed response is
      // flushed and an uncommitted buffer is cleared so the error page does not mix with a partial
      // page, and write errors during this cleanup are ignored.
      if( !(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch( java.io.IOException e ) {}
        // Forwards the failure to the page's error page; if no page context was obtained, it is
        // wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including an early failure, and returns the page context to the
      // factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
