/*
 * Serves an admin page that lists known numbers as a searchable, paged HTML table, with a shared
 * header, menu and footer around it. `_jspService` first turns away unsupported HTTP methods. It
 * then loads the session objects: context, decoder, user, a one-shot error message and layout
 * preferences. With these it writes the head, a header whose links depend on the logged-on user,
 * the search box, the create and delete buttons, the `SmartTableTransactor` table with its paging
 * controls, and a footer with the render time. The page reads shared state from the
 * `TPF_CONTESTO`, `TPF_DECODER` and `TPF_USER` session attributes. It consumes `TPF_ERRORI` and
 * may invalidate the session near the end. Any throwable goes to the page context's error
 * handling, and the page context is released in every case.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptKnownNumbers;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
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
import it.garlevan.tpf.presentation.html.decorators.decoderDecor;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;
import it.garlevan.tpf.transaction.db.PagedTransactor;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * JSP che genera la lista dei known numbers
 */
public final class cfg2_005fknown_005fnumbers_005flist_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by all requests; it hands out the per-request `PageContext` and takes it back in the
   * finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps the paths of the included fragments to long values and is returned by `getDependants` for
   * the JSP runtime; this class never reads the values.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package names exposed through `getPackageImports` so the JSP runtime can resolve unqualified
   * class names in expressions.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Fully qualified class names exposed through `getClassImports`, used the same way as the
   * package set.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // A `LinkedHashMap` keeps the fragments in the order they were put, which is the order they
    // appear in the page.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(7);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/20_qm_adm_searchbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/11_qm_adm_garlevan_pagination.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/30_qm_adm_noresultsbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/10_qm_adm_pagination_buttons.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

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
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(24);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.agentGroupsIconDecorator");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.reformatDateDecor");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.decorators.decoderDecor");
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
   * Both fields start null and are filled on first use. `volatile` lets a thread that skips the
   * lock see a fully built object written by another thread.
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
   * Double-checked locking: a check without the lock, then a lock on this instance and a second
   * check, so the factory lookup runs at most once per instance even under concurrent requests.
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
   * Same lazy pattern as the expression factory, building the `InstanceManager` from this
   * servlet's config.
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
   * Empty lifecycle hooks; the page keeps no resources to set up or free.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Writes the whole page into the buffered `JspWriter`. The order of output matters because the
   * form opened in the header is closed only after the footer.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method filter, so the error page can be rendered whatever the
    // original request method was.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the `Allow` header and an empty body, and the rest of the page does not
      // run.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD is refused with 405 and the same `Allow` list.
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
      // The arguments name the error page that `handlePageException` later forwards to, request a
      // session, and set an 8192-byte buffer with autoflush. The buffer size matters for the catch
      // block: while output is still buffered, a failure can discard the partial page.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

  // importo le librerie, i decoders per tabelle + altro da tutte le altre pagine
  FA.startTransactionIfNoUser(request, response, "qm_start", "");

      out.write('\n');

  // Carica i resources

	java.lang.String basicBundle = it.garlevan.app.queuemetrics.html.AssetManager.basicBundle(session, application, request);

      // `basicBundle` is computed before any markup so the head can print it first.
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

  // tag da inserire per disabilitare la cache
	response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
	response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma", "no-cache");

	// Setta il tempo per il calcolo del tempo di caricamento della pagina
	long nStartTime = System.currentTimeMillis();

	// inizializza gli oggetti di contesto
	it.garlevan.app.queuemetrics.autenticazione.start.initOggettiContesto( session, application, request.getHeader("Accept-Language") );

	// recupero l'oggetto di contesto
	LContext context = (LContext) session.getAttribute("TPF_CONTESTO");
	// These attributes are expected to be set by `initOggettiContesto` just above. `context`,
	// `dec` and `user` are later used without null checks, so they must be present.
	LDecoder dec =  (it.garlevan.tpf.common.containers.LDecoder) session.getAttribute("TPF_DECODER");
	LUser user = (it.garlevan.tpf.common.containers.LUser) session.getAttribute("TPF_USER");
	it.garlevan.tpf.common.containers.LErrors errori = (LErrors) session.getAttribute("TPF_ERRORI");

	// se ci sono SETTO l'errore
	String errhtml = "";
	// A pending error is shown once: its text is copied and the attribute removed, so a reload
	// does not repeat it. When there is no error, `errhtml` stays empty.
	if ( errori != null ) {
		errhtml = errori.getError();
		errori = null;
		session.removeAttribute("TPF_ERRORI");
	}

	// creo il generatore di html
	HtmlGeneratorEx generator = new HtmlGeneratorEx(context, dec);

	// recupero i layout preferences
	LayoutPrefsContainer lp = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
	// Layout preferences are built once per session and reused on later requests.
	if ( lp == null ){
		lp = new LayoutPrefsContainer( application, request );
		session.setAttribute("LAYOUT_PREFS", lp);
	}

	// `web` is the application root used to build the form action and the keep-alive image URL
	// below.
	String web = Web.getWebApp(request);

	// recupera il tema corrente
	NoCache.getCurrentTheme(request, context);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( basicBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints `true` unless the system property `envMode` is set to something other than
      // `production`; a missing property counts as production. For example, `envMode=dev` prints
      // `false`.
      out.print(System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
 // Logged-on users get the title string as is; everyone else gets it passed through
 // `lp.securedString` with `"-"` as the second argument.
 if (user.userLoggedOn()) { 
      out.write("\n    <title>");
      out.print("Example QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
 } else {  
      out.write("\n    <title>");
      out.print(lp.securedString("Example QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, context));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // `doOnLoad` receives the `WEB_DisableBackHistory` integer and the error text. The text is
      // escaped with `safeJSParmContent` because it lands inside a double-quoted JavaScript
      // string.
      out.print( context.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('\"');
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errhtml) );
      // `addLocationAndThemeClasses` adds `page_` plus the last path segment cut at its first dot,
      // so a URL ending in `/qm_start2.do` gives `page_qm_start2`. It also adds the theme class
      // from `window.Colors`.
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

  // Choose the body style class from the real path of the requested page
  java.lang.String body_class = "";

  // The body class is picked by substring tests on the real path, and the first match wins. This
  // page's path contains `qm_adm` and none of the listed names, so it gets `qm-plain qm-admin`.
  String realPath = application.getRealPath( request.getServletPath() );

  if (realPath.contains("synchronizer.jsp")) {
		body_class = "qm-synchro";
} else if (realPath.contains("reports.jsp")) {
		body_class = "qm-reports";
} else if (realPath.contains("homepage")) {
	body_class = "qm-homepage";
} else if (realPath.contains("qa.jsp")) {
	body_class = "qm-qa";
} else if (realPath.contains("qap.jsp")) {
	body_class = "qm-qap";
} else if (realPath.contains("memo.jsp")) {
	body_class = "qm-memo";
} else if (realPath.contains("transcription.jsp")) {
	body_class = "qm-transcription";
} else {
	body_class = "qm-plain";

	if (realPath.contains("qm_adm")) {
		body_class += " qm-admin";
	}
}

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( body_class );
      // One form wraps the page and posts to `web + "/tpf"`. Its hidden `TPF_VERBO` and
      // `TPF_XPAR1` fields are set by `onLoadApplicativo` further down to pick the action to run.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( web );
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // Both branches print the same logo link; the one for users who are not logged on passes the
 // class name through `lp.securedString`.
 if (user.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(dec.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
 } else {  
      out.write("\n      <div class=\"");
      out.print(lp.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(dec.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(dec.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(lp.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // The real name and class description are HTML-escaped with `Str.safeHtml` before being written
 // into the header.
 if (user.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print(Str.safeHtml(user.getRealName()));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print(Str.safeHtml(user.getDesClasse()));
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(dec.k("hdr_links"));
      out.write("\">\n\n\n        ");
 // Header action links appear only for logged-on users. The task link also needs the `TASKS` key,
 // and the feed link additionally needs a non-empty `RSS_TASKS` value.
 if ( user.userLoggedOn() ) { 
	if ( user.hasKey("TASKS") ) {
		if (context.getI("TASKS_toBeDone") > 0){ 
        out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
        out.print(dec.k("hdr_tasks"));
        out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else { 
        out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
        out.print(dec.k("hdr_tasks"));
        out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 
        // An empty `RSS_TASKS` value suppresses the feed link entirely.
        java.lang.String tasks_rss = context.getS("RSS_TASKS");
        if ( tasks_rss.length() > 0 ) {
        out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
        out.print(tasks_rss);
        out.write("\" title=\"");
        out.print(dec.k("hdr_tasks_rss"));
        out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
}  // if tasks_rss non zero	
	}  // if TASKS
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
      // The navigation menu is built from the context, user and decoder, then drawn into `xMenu1`.
      out.println(  QmFlipMenu.generateQmFlipMenu(context, user, dec).drawHtml(context) );
      // The hamburger hides the menu only after 300 ms, and only when the pointer is outside the
      // menu's box, whose top edge is extended 16 px upward. This lets the pointer move from the
      // button to the menu without the menu closing.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');

	// Loads the decoder table `known_number_action` from `known_number_action.txt`. This must
	// happen before the table is built, because the action column's `decoderDecor` looks values up
	// under this name.
	dec.load("known_number_action", "known_number_action.txt", 0, 1);

      // `onLoadApplicativo` sets the verb to `qm_cfg2_known_numbers_list` and the parameter to
      // `WithQuery`, so a plain submit of the form reruns this list with the search text.
      out.write("\n\n<script defer>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"");
      out.print("qm_cfg2_known_numbers");
      out.write("_list\";\n\tdocument.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"WithQuery\";\n  // setFocus( \"");
      // The query field name comes from the table id `TABKNOWN_NUMBERS`. The same name is used for
      // the input's id and name and for the context lookup, so a submitted search comes back as a
      // context value and refills the box.
      out.print( PagedTransactor.getQueryField("TABKNOWN_NUMBERS") );
      out.write("\" );\n}\nvar page_enableAdminSearch = true;\nvar setFocusPath = \"");
      out.print( PagedTransactor.getQueryField("TABKNOWN_NUMBERS") );
      out.write("\";\nvar stVerbPrefix = \"");
      out.print("qm_cfg2_known_numbers");
      out.write("\";\n\n</script>\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <h2>");
      out.print( dec.k("edit_kn_title") );
      out.write("</h2>\n\n  <div class=\"qm-editor-search\">\n    ");
      out.write("\n    ");
      out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
      out.print( PagedTransactor.getQueryField("TABKNOWN_NUMBERS") );
      out.write("\" name=\"");
      out.print( PagedTransactor.getQueryField("TABKNOWN_NUMBERS") );
      out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
      // The current search text is HTML-encoded before being placed in the `value` attribute.
      out.print( XssFilter.encodeToHtml( context.getS(PagedTransactor.getQueryField("TABKNOWN_NUMBERS"))) );
      out.write("\" placeholder=\"");
      out.print( dec.k("tsk_lists_search") );
      out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
      out.write("\n\n    <div class=\"qm-editor-button\">");
      // Create posts the edit verb with parameter `N`. Delete runs the client-side
      // `deleteSelected` with the page's verb prefix, acting on the rows ticked in the checkbox
      // column.
      out.print(generator.button(dec.k("editor_create_new"), true, "", "qm_cfg2_known_numbers_edit", "N", "Q-button-primary"));
      out.write("</div>\n    <div>");
      out.print(generator.buttonScript(dec.k("editor_delete_selected"), true, "", "deleteSelected('qm_cfg2_known_numbers')", "Q-button-secondary"));
      out.write("</div>\n\n  </div>\n\n  ");
  // The table is bound to the context under `TABKNOWN_NUMBERS`, uses the list verb for its paging
  // and sorting requests, and takes its sort options from `ptKnownNumbers.SORTINGS`. Columns
  // appear in the order they are added.
  SmartTableTransactor st = new SmartTableTransactor(context,"TABKNOWN_NUMBERS","qm_cfg2_known_numbers_list",ptKnownNumbers.SORTINGS);
  st.setDecoder(dec);
  // The header of the select column is raw HTML: a checkbox that calls `selectAll` to tick every
  // row.
  st.addColumn("<input type='checkbox' onclick='selectAll(this);'></input>" , 0  , "30px", new SelectDecor() );
  st.addColumn(dec.k("edit_kn_number") , 1  , "120px", "num"  , new SafeHtmlDecor() );
  st.addColumn(dec.k("edit_kn_name") , 4  , "150px", "clid"  , new SafeHtmlDecor() );
  st.addColumn(dec.k("edit_kn_expiry") , 11  , "80px", "exp"  , new SafeHtmlDecor() );
  // Unlike its neighbours, the description column is added through `withCol` with the label key
  // itself, as plain `TEXT` contents.
  st.withCol("edit_kn_descr", 5, "150px", DataColumn.as(Cell.Contents.TEXT));
  // Action values are shown through the `known_number_action` decoder table loaded at the top of
  // the body.
  st.addColumn(dec.k("edit_kn_action") , 3  , "100px", "act"  , new decoderDecor (dec, "known_number_action" ) );
  st.addColumn(dec.k("edit_kn_affinity") , 6  , "20px", "aff"  , new SafeHtmlDecor() );
  st.addColumn(dec.k("edit_kn_hits") , 7  , "50px", "hits"  , new SafeHtmlDecor() );
  st.addColumn(dec.k("edit_kn_lhit") , 10  , "100px", "lhit"  , new SafeHtmlDecor() );
  // infine il decorator dei buttons "edit"
  st.addColumn("&nbsp;", 0 , "20px", new PtButtonModificaDecor(generator, "qm_cfg2_known_numbers") );
  // The top bar is written only when the query matched at least one row. It shows the total count,
  // previous/next buttons and "page X of Y" taken from the table's paging state.
  if (st.getNRigheTotaliQuery() > 0) { 
      out.write('\n');
      out.write(' ');
      out.write(' ');
      out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
      out.print( dec.k("editor_items_found") );
      out.write(' ');
      out.print( st.getNRigheTotaliQuery() );
      out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
      // Each paging button is enabled by `hasPreviousPage` or `hasNextPage` and submits the list
      // verb with `P` or `N`.
      out.println( GarlevanHtml.secondaryButton("<span garlevan-icon=\'chevron-left\'></span>", st.hasPreviousPage(), "qm_cfg2_known_numbers_list", "P") );
      out.write("\n    ");
      out.println( GarlevanHtml.secondaryButton("<span garlevan-icon=\'chevron-right\'></span>", st.hasNextPage(), "qm_cfg2_known_numbers_list", "N") );
      out.write("\n    |\n    <div>");
      out.print( dec.k("editor_n_page") );
      out.write(' ');
      out.print( st.getPaginaCorrenteQuery() );
      out.write(' ');
      out.print( dec.k("editor_page_of") );
      out.write(' ');
      out.print( st.getNPagineTotaliQuery() );
      out.write("</div>\n  </div>\n</div>\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 } 
      out.write('\n');
      out.write(' ');
      out.write(' ');
 // Rendering the table depends on `numRows`, while the no-results box and the paging bars depend
 // on `getNRigheTotaliQuery`.
 if (st.numRows() > 0) { 
          st.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
          out.println( st.render() ); 
        } 
 // A zero total shows the no-results box; otherwise the previous/next buttons are repeated below
 // the table.
 if (st.getNRigheTotaliQuery() == 0) { 
      out.write("\n      ");
      out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
      out.print( dec.k("editor_no_items_found") );
      out.write("\n  </div>\n</div>\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 } else { 
      out.write('\n');
      out.write(' ');
      out.write(' ');
      out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
      out.println("<div>" + GarlevanHtml.secondaryButton("<span garlevan-icon=\'chevron-left\'></span>", st.hasPreviousPage(), "qm_cfg2_known_numbers_list", "P") + "</div>");
      out.write('\n');
      out.write(' ');
      out.write(' ');
      out.println( GarlevanHtml.secondaryButton("<span garlevan-icon=\'chevron-right\'></span>", st.hasNextPage(), "qm_cfg2_known_numbers_list", "N") );
      out.write("\n</div>\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 } 
      out.write("\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

  /**
    EX da /WEB-INF/jspf/page-containers/00_page_footer.jspf
  */

		String lastUpdated = "";

	// The footer date uses the decoder's `dateformat_completeshort` pattern. Any throwable, such
	// as a bad pattern, falls back to `LOCALE:` plus the decoder locale so the footer still
	// renders.
	try{
		 // last updated date
		 lastUpdated = U.gtData(dec.k("dateformat_completeshort"), new java.util.Date());

	} catch(java.lang.Throwable t) {
		lastUpdated = "LOCALE:" + dec.getLocale();
	}

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // Same split as the header logo: users who are not logged on get the class and link passed
 // through `lp.securedString`.
 if (user.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.vendor.example" );
      out.write("')\" >\n          </div>  \n        ");
 } else {  
      out.write("\n          <div class=\"");
      out.print(lp.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(lp.securedString("https://www.vendor.example", ""));
      out.write("')\" >\n          </div>\n        ");
 } 
      // A 1×1 spacer image with id `syskeepalive` is written inside the footer.
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( web );
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
  	// STAMPO QUANTO E' CI E' VOLUTO X RENDERIZZARE LA PAGINA

	long nEndTime = System.currentTimeMillis();
    // The elapsed time from `nStartTime` is written as an HTML comment; work after this point is
    // not counted.
    out.println ("<!-- Page rendering took: " + (
              nEndTime - nStartTime	)
             + "ms -->"	);

    // abandon session se richiesto
	if ( context.defined("USER_SESSION_ABANDON") ) {
		// The session is invalidated only after every session read above; the rest of the page
		// uses local variables only.
		session.invalidate();
		out.println ("<!-- Session abandon -->"	);
	}

      out.write("\n\n      ");
 // Logged-on users see the version label plainly; others get it through `lp.securedString`, each
 // followed by `lastUpdated`.
 if (user.userLoggedOn()) { 
      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print( lastUpdated );
      out.write("\n      ");
 } else {  
      out.write("\n          ");
      out.print(lp.securedString("26.10.3 -"));
      out.write(' ');
      out.print( lastUpdated );
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");

      out.write("\n</body>\n</html>\n");
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // `SkipPageException` ends the page silently. Otherwise, if the response is already
      // committed, the buffered output is flushed; if not, the partial HTML is discarded so the
      // error page starts empty. An `IOException` here is ignored so the original throwable is
      // still handled.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException ignored) { }
        // `handlePageException` forwards to the error page named when the page context was
        // created. If that creation failed, the throwable is wrapped in a `ServletException`
        // instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on success and on failure alike, returning the page context to the factory; it is
      // still called when `_jspx_page_context` is null.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
