/*
 * Renders an admin page that lists locations as a paged, sortable table, with a search box, create
 * and delete buttons, and a shared header, menu and footer. _jspService does all the work in one
 * pass: it checks the HTTP method, reads the context, decoder, user and layout preferences from
 * the session, and writes the head and header. It then builds a SmartTableTransactor keyed
 * "TABLOCATIONS" to emit the pagination bar, rows and empty-result box, and finally writes the
 * footer. The session attributes are shared by nearly every step, so start.initOggettiContesto
 * runs before they are read. Any exception except SkipPageException goes to the page context,
 * which forwards to "/sys_errore_jsp.jsp".
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptLocations;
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
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;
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

/**
 * Page servlet run by the container for each request through _jspService; the two interfaces let
 * the container read the included-fragment map and the import sets below.
 */
public final class cfg2_005flocations_005flist_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Included fragment paths, each paired with the long value returned by getDependants;
   * LinkedHashMap keeps them in the order they are put.
   */
  private static Map<String,Long> _jspx_dependants;

  static {
    // Capacity 7 is only a sizing hint for the seven entries below; the iteration order comes from
    // insertion, not from capacity.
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
   * Package names the page runtime may use to resolve unqualified class names; the set is exposed
   * through getPackageImports.
   */
  private static final Set<String> _jspx_imports_packages;

  /**
   * Fully qualified class names exposed through getClassImports; these are only strings, so no
   * class here is loaded by adding it.
   */
  private static final Set<String> _jspx_imports_classes;

  static {
    // Thirteen package entries are added although the capacity hint is 18; the hint does not limit
    // size.
    _jspx_imports_packages = new LinkedHashSet<>(18);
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
    // Fifteen class entries follow, kept in insertion order by LinkedHashSet.
    _jspx_imports_classes = new LinkedHashSet<>(20);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor");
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
   * Volatile so that the double-checked lazy getters below hand other threads a fully built
   * object, not one seen half-assigned.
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
   * The first null test skips the lock once the factory exists; the second test, inside
   * synchronized, stops two threads that both saw null from each fetching one.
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
   * Same double-checked pattern as the expression factory, built from this servlet's config on
   * first call and reused afterwards.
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

  /**
   * Empty init hook; the page keeps no per-instance resources to set up.
   */
  public void _jspInit() {
  }

  /**
   * Empty destroy hook, matching the empty init.
   */
  public void _jspDestroy() {
  }

  /**
   * Single entry point per request: method check, page context set-up, then straight-line output
   * with no early return once writing starts.
   */
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
      throws IOException, ServletException {

    // Error dispatches skip the method check, so the error page can render whatever method the
    // failing request used.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body.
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

    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // Error page "/sys_errore_jsp.jsp", a session required, an 8192-character buffer and
      // autoflush on; the buffer is what lets the catch block discard partial output if nothing
      // has been sent yet.
      PageContext pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      ServletContext application = pageContext.getServletContext();
      pageContext.getServletConfig();
      HttpSession session = pageContext.getSession();
      JspWriter out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 // Runs with verb "qm_start" before any page output beyond blank lines and before the session
 // objects are read.
 FA.startTransactionIfNoUser(request, response, "qm_start", ""); 
      out.write('\n');
 // Asset markup string, printed later at the top of the head.
 String resourceBundle = AssetManager.basicBundle(session, application, request);
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
	// The no-cache headers must be set while the response is still uncommitted; the output so far
	// is only blank lines held in the buffer.
	response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT");
    response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma","no-cache");
	
	// Start of the timing reported in an HTML comment in the footer.
	long startTime = System.currentTimeMillis();
	
	// Called with the browser's Accept-Language header before the four session attributes below
	// are read.
	start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));


	// The casts yield null when an attribute is absent; the first dereference, such as
	// user.userLoggedOn(), then throws, and the outer catch sends the request to the error page.
	LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
	LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
	LUser user =  (LUser) session.getAttribute("TPF_USER");
	LErrors errori = (LErrors) session.getAttribute("TPF_ERRORI");
	
	String err = "";
	
	// The stored error is read once and removed from the session, so it reaches doOnLoad on this
	// render only and the next request sees none.
	if (errori!=null) {
		err = errori.getError();
		errori = null;
		session.removeAttribute("TPF_ERRORI");
	}
	
	// Shared by the create and delete buttons and by the edit-button column decorator further
	// down.
	HtmlGeneratorEx htmlGen = new HtmlGeneratorEx(contesto,decoder);
	// Layout preferences are built on the first request of a session and stored under
	// LAYOUT_PREFS, so later pages reuse the same object.
	LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
	if (layoutPrefs == null) {
		layoutPrefs = new LayoutPrefsContainer(application, request);
		session.setAttribute("LAYOUT_PREFS", layoutPrefs);
	}

	final String webApp = Web.getWebApp(request);
	
	// Called for its effect on the context; the return value is not used here.
	NoCache.getCurrentTheme(request, contesto);
      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( resourceBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true or false into the script; when the envMode property is unset it defaults to
      // "production", giving true.
      out.print( System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
 // Logged-on users see the title text as is; otherwise it passes through layoutPrefs.securedString
 // with "-" as the second argument.
 if (user.userLoggedOn()) { 
      out.write("\n    <title>");
      out.print( "Acme QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
 } else {
      out.write("\n    <title>");
      out.print( layoutPrefs.securedString("Acme QueueMetrics version 26.10.3", "-") );
      out.write("</title>\n  ");
}
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, contesto) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // The integer context value becomes doOnLoad's first argument, and the error text is escaped
      // by safeJSParmContent because it lands inside a double-quoted script string.
      out.print( contesto.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('\"');
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(err) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 
	// The body class comes from the first substring test that matches the page's real path, in the
	// order written; for a path ending in "qm_adm/cfg2_locations_list.jsp" none of the named pages
	// match, so the class becomes "qm-plain qm-admin".
	String htmlBodyAddonClasses = "";

	// ServletContext.getRealPath returns null when the container cannot map the path to a file;
	// contains would then throw and the error page handles it.
	String realPath = application.getRealPath(request.getServletPath());

	if (realPath.contains("synchronizer.jsp")) {
		htmlBodyAddonClasses = "qm-synchro";

	} else if (realPath.contains("reports.jsp")) {
		htmlBodyAddonClasses = "qm-reports";

	} else if (realPath.contains("homepage")) {
		htmlBodyAddonClasses = "qm-homepage";

	} else if ((realPath.contains("qa.jsp"))) {
		htmlBodyAddonClasses = "qm-qa";

	} else if ((realPath.contains("qap.jsp"))) {
		htmlBodyAddonClasses = "qm-qap";
		
	} else if ((realPath.contains("memo.jsp"))) {
		htmlBodyAddonClasses = "qm-memo";
		
	} else if ((realPath.contains("transcription.jsp"))) {
		htmlBodyAddonClasses = "qm-transcription";
		
	} else {
		htmlBodyAddonClasses = "qm-plain";

		// Only the fallback branch adds " qm-admin"; a named page under qm_adm keeps only its own
		// class.
		if (realPath.contains("qm_adm")) {
			htmlBodyAddonClasses += " qm-admin";
		}
	}
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(htmlBodyAddonClasses);
      // This single form wraps the whole page up to the closing FORM tag, which is why the scripts
      // below reach it as document.forms[0]; it posts to the web app root plus "/tpf".
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(webApp);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      // Hidden fields start empty; onLoadApplicativo fills them before any submit.
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // For users who are not logged on, the logo class goes through securedString with an empty second
 // argument.
 if (user.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
 } else { 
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
      // Name and class description are escaped with Str.safeHtml before being placed into the
      // markup.
      if (user.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print(Str.safeHtml(user.getRealName()));
      out.write(" | ");
      out.print(Str.safeHtml(user.getDesClasse()));
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
 // The task and RSS links need both a logged-on user and the TASKS key; the reset, info, licence,
 // home and logoff links need only the login.
 if (user.userLoggedOn()) { 
 if (user.hasKey("TASKS")) { 
 // Both branches emit the same anchor with verb qm_memo_load; they differ only in surrounding
 // whitespace.
 if (contesto.getI("TASKS_toBeDone") > 0) { 
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else { 
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
} 

              // The RSS link appears only when RSS_TASKS is a non-empty string; an empty value
              // hides it.
              String url = contesto.getS("RSS_TASKS");
              if (url.length()>0) {
            
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(url);
      out.write("\" title=\"");
      out.print(decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
} } 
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
      // The flip menu is rebuilt on every request from the current context, user and decoder, then
      // drawn into xMenu1.
      out.println(  QmFlipMenu.generateQmFlipMenu(contesto, user, decoder).drawHtml(contesto) );
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
      // On load the page sets TPF_VERBO to "qm_cfg2_locations" plus "_list", giving
      // "qm_cfg2_locations_list", and TPF_XPAR1 to "WithQuery", so a plain submit reruns this list
      // with the search text.
      out.write("\n\n<script >\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"");
      out.print( "qm_cfg2_locations" );
      out.write("_list\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"WithQuery\";\n  //setFocus( \"");
      out.print(PagedTransactor.getQueryField("TABLOCATIONS"));
      // Page-level globals read by client scripts: admin search on, the search field's name for
      // focus, and the verb prefix "qm_cfg2_locations".
      out.write("\" );\n}\n\nvar page_enableAdminSearch = true;\nvar setFocusPath = \"");
      out.print(PagedTransactor.getQueryField("TABLOCATIONS")); 
      out.write("\";\nvar stVerbPrefix = \"");
      out.print("qm_cfg2_locations");
      out.write("\";\n\n</script>\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h2> ");
      out.print(decoder.k("edit_locations_title"));
      out.write(" </h2>\n\n    <div class=\"qm-editor-search\">\n      ");
      out.write("\n      ");
      // The input's id and name both come from PagedTransactor.getQueryField("TABLOCATIONS"), the
      // same key used to read the saved text back from the context, so a posted query is shown
      // again on the next render.
      out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
      out.print(PagedTransactor.getQueryField("TABLOCATIONS"));
      out.write("\" name=\"");
      out.print(PagedTransactor.getQueryField("TABLOCATIONS"));
      out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
      // The saved query is HTML-encoded because it sits inside a quoted value attribute.
      out.print(XssFilter.encodeToHtml(contesto.getS(PagedTransactor.getQueryField("TABLOCATIONS"))));
      out.write("\" placeholder=\"");
      out.print(decoder.k("tsk_lists_search"));
      out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
      out.write("\n\n      <div class=\"qm-editor-button\">");
      // The create button fires verb "qm_cfg2_locations_edit" with parameter "N".
      out.print( htmlGen.button( decoder.k("editor_create_new"), true, "", "qm_cfg2_locations_edit", "N", "Q-button-primary" ) );
      out.write("</div>\n      <div>");
      // Deletion is started client-side by deleteSelected with the verb prefix; it acts on the
      // checkboxes rendered by the SelectDecor column.
      out.print( htmlGen.buttonScript( decoder.k("editor_delete_selected"), true, "", "deleteSelected('qm_cfg2_locations')", "Q-button-secondary" ) );
      out.write("</div>\n    </div>\n      ");
 
  // Table key "TABLOCATIONS" matches the search field key, and "qm_cfg2_locations_list" matches
  // the verb set on load, so paging and searching both return to this page; sort options come from
  // ptLocations.SORTINGS.
  SmartTableTransactor st = new SmartTableTransactor(contesto, "TABLOCATIONS", "qm_cfg2_locations_list", ptLocations.SORTINGS);
  st.setDecoder( decoder );
  
  String cellId = "";
  // The header of the select column is raw HTML: a checkbox whose click calls selectAll to toggle
  // every row checkbox.
  String textA = "<input type='checkbox' onclick='selectAll(this);'></input>";
  // The checkbox column and the trailing edit column both pass 0 as the numeric argument; the data
  // columns pass 1 to 4, and the three text ones also pass a cell id and SafeHtmlDecor.
  st.addColumn( textA, 0, "30px", new SelectDecor() );
  cellId = "nome";
  st.addColumn( decoder.k("edit_locations_location"), 1, "150px", cellId, new SafeHtmlDecor() );
  cellId = "des";
  st.addColumn( decoder.k("edit_locations_description"), 2, "200px", cellId, new SafeHtmlDecor() );
  cellId = "chiavi";
  st.addColumn( decoder.k("edit_locations_key"), 3, "100px", cellId, new SafeHtmlDecor() );
  // The agent count column is declared through withCol with a number cell type instead of
  // addColumn.
  st.withCol( "edit_locations_num_agents", 4, "100px", DataColumn.as( Cell.Contents.NUMBER ) );
  // The edit column gets the shared htmlGen and the verb prefix so each row can build its own edit
  // button.
  st.addColumn( "&nbsp;", 0, "20px", new PtButtonModificaDecor(htmlGen, "qm_cfg2_locations"));
  // The top bar appears only when the query's total row count is above zero; with 45 matches it
  // shows the found label and 45, then the current page number and total pages.
  if ( st.getNRigheTotaliQuery() > 0) {
      out.write("\n      ");
      out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
      out.print( decoder.k("editor_items_found") );
      out.write(' ');
      out.print(st.getNRigheTotaliQuery());
      out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
      // Each arrow is enabled or disabled by hasPreviousPage or hasNextPage and sends the list
      // verb with "P" or "N".
      out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", st.hasPreviousPage(), "qm_cfg2_locations_list", "P") );
      out.write("\n    ");
      out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", st.hasNextPage(), "qm_cfg2_locations_list", "N") );
      out.write("\n    |\n    <div>");
      out.print( decoder.k("editor_n_page") );
      out.write(' ');
      out.print(st.getPaginaCorrenteQuery());
      out.write(' ');
      out.print( decoder.k("editor_page_of") );
      out.write(' ');
      out.print(st.getNPagineTotaliQuery());
      out.write("</div>\n  </div>\n</div>\n");
      out.write("\n      ");
}
      out.write("\n      ");
 // output
    if (st.numRows() > 0) { 
        st.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
        out.println( st.render() );
      }

    // A zero total shows the no-items box; otherwise the arrows are repeated below the table with
    // the same enable rules as the top bar.
    if (st.getNRigheTotaliQuery() == 0) {
      out.write("\n          ");
      out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
      out.print( decoder.k("editor_no_items_found") );
      out.write("\n  </div>\n</div>\n");
      out.write("\n      ");
} else {
      out.write("\n      ");
      out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
      out.println( "<div>" + GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", st.hasPreviousPage(), "qm_cfg2_locations_list", "P") + "</div>" );
      out.write("\n  ");
      out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", st.hasNextPage(), "qm_cfg2_locations_list", "N") );
      out.write("\n</div>\n");
      out.write("\n      ");
}
      out.write("\n    </div>\n  </div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write("  ");

  // Any Throwable while formatting the date, for example from an unusable pattern under the
  // decoder key, leaves "LOCALE:" plus the decoder's locale instead, so the footer still renders.
  String lastUpdated = "";
  try { lastUpdated = U.gtData( decoder.k("dateformat_completeshort"), new Date()); } 
  catch (Throwable unused) { lastUpdated = "LOCALE:" + decoder.getLocale(); } 

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // As in the header, users who are not logged on get the logo class and link through
 // securedString.
 if (user.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendor.example");
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print(layoutPrefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(layoutPrefs.securedString("https://www.vendor.example", ""));
      out.write("')\" >\n          </div>\n        ");
} 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webApp);
      // The one-pixel image carries the id syskeepalive and loads from the web app's img folder.
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
      // Elapsed milliseconds since startTime, written as an HTML comment so it does not show on
      // the page.
      out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - startTime) + "ms -->");
 // The session is invalidated after nearly all output is written; the remaining steps use only
 // local references, so they still work after invalidation.
 if (contesto.defined("USER_SESSION_ABANDON")) { session.invalidate(); out.println("<!-- Session abandon -->"); } 
      out.write("\n\n      ");
 // Logged-on users get the version text directly; others get it through securedString, followed in
 // both cases by the formatted date.
 if (user.userLoggedOn()) { 
      out.write("\n          ");
      out.print( "26.10.3 - ");
      out.write(' ');
      out.print( lastUpdated );
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print( layoutPrefs.securedString("26.10.3 -") );
      out.write(' ');
      out.print( lastUpdated );
      out.write("\n      ");
} 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException ends the page quietly; any other throwable is reported.
      if (!(t instanceof SkipPageException)){
        JspWriter out = _jspx_out;
        // If the response is already committed, what is buffered is flushed; otherwise the buffer
        // is cleared so the error page starts on empty output. An IOException here is ignored so
        // the original throwable is still reported.
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (IOException e) {}
        // The page context forwards to the configured error page; if it was never created, the
        // throwable is wrapped in a ServletException for the container.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every exit path, returning the page context obtained at the start of the try to
      // the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
