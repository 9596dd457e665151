/*
 * Renders the calibration report page: a filter summary table and three calibration tables for
 * forms, sections and items, read from the session context under fixed keys, inside a shared
 * header, navigation menu and footer. Each request runs through _jspService, which screens the
 * HTTP method and opens a page context. It then reads the context, decoder, user and error
 * containers from the session and streams the head, header, body tables and footer into a buffered
 * writer. On failure it discards or flushes that buffer and hands the exception to the page
 * context. The static sets describe included fragments and imports to the servlet container, and
 * two lazily built helpers are shared across requests under double-checked locking.
 */
package jsps.qa;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.QA.QANumberWithNA;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.qa.InfoAndUsersMergerDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.percentDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;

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
 * One instance may serve many requests at once, so all per-request state lives in locals of
 * _jspService; the only mutable fields are the two lazily created helpers, which are guarded by
 * volatile plus synchronized.
 */
public final class qaMonitorCalibData_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Shared by every request: it creates the per-request PageContext in _jspService and takes it
   * back in the finally block, and it also supplies the application context for the expression
   * factory.
   */
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Maps each included header/footer fragment path to a stored timestamp and is returned through
   * getDependants, so the container can relate this page to the fragments it pulls in.
   */
  private static Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // Sized for exactly the three fragment entries that follow; insertion order is kept by the
    // LinkedHashMap.
    _jspx_dependants = new LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package names reported through getPackageImports, and through it the JspSourceImports
   * contract, so the container knows which packages the page body imports.
   */
  private static final Set<java.lang.String> _jspx_imports_packages;

  /**
   * Fully qualified class names reported through getClassImports; like the package set, it is
   * filled once in a static block and only read afterwards.
   */
  private static final Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new LinkedHashSet<>(22);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.smartTableDecorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.smartTableDecorators.QA");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.caricamento.DataObjects");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.caricamento.QA");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
  }

  static {
    _jspx_imports_classes = new LinkedHashSet<>(15);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.qa.InfoAndUsersMergerDecor");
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
   * Both fields are volatile so that a thread skipping the synchronized block in the getters below
   * still sees a fully built object and never a partly published reference.
   */
  private volatile ExpressionFactory _el_expressionfactory;
  private volatile InstanceManager _jsp_instancemanager;

  public Map<java.lang.String,java.lang.Long> getDependants() {
    return _jspx_dependants;
  }

  public Set<java.lang.String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public Set<java.lang.String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Double-checked locking: the outer null test keeps the common path free of locking, and the
   * inner test stops two threads that both saw null from each building and storing a factory.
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
   * Same double-checked pattern as the expression factory, with the manager built from this
   * servlet's config on first use.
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
   * Intentionally empty lifecycle hooks; the page keeps no resources that need setting up or
   * releasing outside a request.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  private static String jsStringLiteral(String value) {
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        // Backslash is handled first among the cases so that the escapes added for quotes and
        // newlines are never doubled.
        case '\\': sb.append("\\\\"); break;
        case '"': sb.append("\\\""); break;
        case '\'': sb.append("\\'"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        default:
          if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029) {
            sb.append(String.format("\\u%04x", (int) c));
          } else {
            sb.append(c);
          }
      }
    }
    return sb.toString();
  }

  /**
   * Writes the whole page for one request. The order is fixed: method screening, page context,
   * session containers, response headers, head, header, body, footer. Each later step uses values
   * fetched by the earlier ones.
   */
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
      throws IOException, ServletException {

    // Error dispatches skip the method check so that this page can still render as part of error
    // handling whatever the original request method was.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only an Allow header and an empty body; nothing else on the page runs.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD (for example PUT) gets a 405 with the same Allow
      // list.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    final PageContext pageContext;
    HttpSession session = null;
    final ServletContext application;
    final javax.servlet.ServletConfig config;
    JspWriter out = null;
    final java.lang.Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // Arguments in JspFactory order: error page URL, session required, an 8192-character buffer
      // and autoflush. Because of that buffer, the headers set a few lines below still take effect
      // even though blank template lines have already been written.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // Whitespace left over from the page's template between directives; it is sent as part of
      // the HTML.
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
      
  // Runs before any session container is read, so the session lookups below depend on whatever
  // state this call leaves.
  FA.startTransactionIfNoUser(request,response,"qm_start","");
  
      out.write('\n');
      	// Computed before the head is written and printed as the first element inside head.
      	String basicBundle = AssetManager.basicBundle(session, application, request);
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

	// No-cache headers, with an Expires value in the past, are set after the first writes; this
	// relies on the buffer not yet being committed.
	response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
	response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma", "no-cache");
	
  // Start time for the rendering duration printed as an HTML comment in the footer.
  long tempo = System.currentTimeMillis();
	
	// Questa riga prepara i contenitori del contesto, delle preferenze utente e degli errori
	start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
	   
	// Questi sono i 'contenitori' principali del sito: il contesto, il decoder e l'utente 
	// loggato
	LContext lcx = (LContext) session.getAttribute("TPF_CONTESTO");
	LDecoder ldx = (LDecoder) session.getAttribute("TPF_DECODER");
	LUser user = (LUser) session.getAttribute("TPF_USER");
	
	// Recupero il container per gli errori
	LErrors errori = (LErrors) session.getAttribute("TPF_ERRORI");
	// Error text defaults to empty. Removing the session attribute means a stored message is shown
	// on this one render only, and a reload shows none.
	String sErrori = "";
	if (errori!=null) {
		sErrori = errori.getError();
		errori = null;
		session.removeAttribute("TPF_ERRORI");
	}
	HtmlGeneratorEx qm = new HtmlGeneratorEx(lcx,ldx);
	    
	// Layout preferences are built once per session on first use and then reused from the session
	// attribute on later requests.
	LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
	if (layoutPrefs==null) {
	    layoutPrefs = new LayoutPrefsContainer(application, request);
	    session.setAttribute("LAYOUT_PREFS", layoutPrefs);
	}
	
	// Base web path, used below for the form's POST target and the keep-alive spacer image.
	String qmWebPath = Web.getWebApp(request);

	NoCache.getCurrentTheme(request, lcx);
      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( basicBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Emits true when the envMode system property is unset or equals production, and false for
      // any other value, for example envMode=dev.
      out.print( System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");
// Logged-on users get the title as is; otherwise the same text is passed through
// layoutPrefs.securedString with "-" as the second argument.
if (user.userLoggedOn()) {
      out.write("\n    <title>");
      out.print( "Example Corp QueueMetrics version 26.10.3" );
      out.write("</title>\n  ");
} else {
      out.write("\n    <title>");
      out.print( layoutPrefs.securedString("Example Corp QueueMetrics version 26.10.3","-") );
      out.write("</title>\n  ");
}
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, lcx ) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the integer setting WEB_DisableBackHistory and the pending error text.
      // The text goes through jsStringLiteral because it is printed between double quotes inside a
      // script element.
      out.print( lcx.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print( jsStringLiteral(sErrori) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

  
  // Picks a body CSS class from the request's real file path; the first listed substring that
  // matches wins. Because the full path is searched, a directory name can match too. Example: a
  // path ending in synchronizer.jsp gives qm-synchro, and an unmatched path containing qm_adm
  // gives "qm-plain qm-admin".
  String bodyClass = "";
  String requestServletPath = application.getRealPath(request.getServletPath());
  
  if (requestServletPath.contains("synchronizer.jsp")) bodyClass = "qm-synchro";
  else if (requestServletPath.contains("reports.jsp")) bodyClass = "qm-reports";
  else if (requestServletPath.contains("homepage")) bodyClass = "qm-homepage";
  else if (requestServletPath.contains("qa.jsp")) bodyClass = "qm-qa";
  else if (requestServletPath.contains("qap.jsp")) bodyClass = "qm-qap";
  else if (requestServletPath.contains("memo.jsp")) bodyClass = "qm-memo";
  else if (requestServletPath.contains("transcription.jsp")) bodyClass = "qm-transcription";
  else {
    bodyClass = "qm-plain";
    if (requestServletPath.contains("qm_adm")) bodyClass += " qm-admin";
  }
  
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( bodyClass );
      // A single form wraps the whole page and posts to the web path plus /tpf. The two hidden
      // fields written next are the ones onLoadApplicativo resets further down.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( qmWebPath );
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
// Logged-on users get the plain logo class; otherwise the class name is passed through
// layoutPrefs.securedString.
if (user.userLoggedOn()) {
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( ldx.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
} else {
      out.write("\n      <div class=\"");
      out.print( layoutPrefs.securedString("qm-logo","") );
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( ldx.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
}
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( ldx.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      out.print( layoutPrefs.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
if (user.userLoggedOn()) {
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // Real name and class description are each passed through Str.safeHtml before output, joined
      // by " | ".
      out.print( Str.safeHtml(user.getRealName())+" | "+Str.safeHtml(user.getDesClasse()) );
      out.write("\n          </div>\n      ");
}
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( ldx.k("hdr_links") );
      out.write("\">\n\n\n        ");
// The task, RSS, reset, user info, licence, home and logoff links are written only for a logged-on
// user, and the task link only when the user also holds the TASKS key.
if (user.userLoggedOn()) {
if (user.hasKey("TASKS")) {
if (lcx.getI("TASKS_toBeDone") > 0) {
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( ldx.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
} else {
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( ldx.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
}
String rssTask = lcx.getS("RSS_TASKS");
            if (rssTask.length() > 0) {// link RSS solo se e' stato configurato un feed
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print( rssTask );
      out.write("\" title=\"");
      out.print( ldx.k("hdr_tasks_rss") );
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
            }
}
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print( ldx.k("hdr_resetquery") );
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print( ldx.k("hdr_user") );
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print( ldx.k("fp_licenceinfo") );
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print( ldx.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print( ldx.k("hdr_logoff") );
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
}
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The navigation menu is built for each request from the context, user and decoder, then
      // drawn with the context.
      out.println( QmFlipMenu.generateQmFlipMenu(lcx, user, ldx).drawHtml(lcx) );
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      // Browser-side function that empties the hidden TPF_VERBO and TPF_XPAR1 fields of the first
      // form on the page.
      out.write("\n<script defer>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"\";\n}\n</script>\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <h1>");
      out.print( ldx.k("clhdr_report_details") );
      out.write("</h1>  \n  ");
// The filter summary is shown only when QAR_FilterBySpec has rows. It has two unlabeled columns:
// column 0 goes through DangerouslySetHTMLDecor and column 1 through SafeHtmlDecor.
LTable ltBrief = lcx.getLt("QAR_FilterBySpec");
    if (ltBrief.numRows()!=0) {
    SmartTable st = new SmartTable("x", ltBrief);
    st.setDecoder(ldx);
    st.withTableClass("qm-table Q-table L-width-50 L-padding-8 L-border L-border-radius-2");
    st.addSortableColumn("",0,"100", new DangerouslySetHTMLDecor(),"");
    st.addSortableColumn("",1,"200", new SafeHtmlDecor(),"");
  
      out.println( st.render() );


  } //endif
  
      out.write("\n\n  <h1>");
      out.print( ldx.k("qa_reports_mcr_title") );
      out.write("</h1>\n\n\n  <div class=\"L-column L-gap-48\">\n    <!----- FORM REPORT ----->\n    <div class=\"L-column L-gap-16\">\n      <h3 class=\"L-heading-divider\">");
      out.print( ldx.k("qa_reports_mcr_formreport") );
      out.write("</h3>\n\n      ");
// Form report from QAR_CalibrationFormReport, rendered only when it has rows. The name column is
// built by InfoAndUsersMergerDecor with indexes 0 and 1 and the DATI_users table; calls and
// average come from columns 2 and 3, and the delta in column 4 goes through percentDecor(100f)
// with blankEmptyLines(true).
LTable ltForm = lcx.getLt("QAR_CalibrationFormReport");
    if (ltForm.numRows()!=0) {
    SmartTable st = new SmartTable("x", ltForm);
    st.setDecoder(ldx);
    st.withTableClass("qm-table Q-table qm-table-striped L-width-100");
    st.addSortableColumn(ldx.k("qa_reports_mcr_form_name"),1,"200", new InfoAndUsersMergerDecor(0, 1, lcx.getLt("DATI_users")),"");
    st.addSortableColumn(ldx.k("qa_reports_mcr_calls"),2,"80", new DangerouslySetHTMLDecor(),"");
    st.addSortableColumn(ldx.k("qa_reports_mcr_average"),3,"80", new DangerouslySetHTMLDecor(),"");
    st.addSortableColumn(ldx.k("qa_reports_mcr_delta"),4,"40", new percentDecor(100f).blankEmptyLines(true),"");
    st.withTableClass("qm-table Q-table qm-table-striped L-width-100");
      out.println( st.render() );


  } //endif
  
      out.write("\n    </div>\n\n    <!----- FORM SECTIONS REPORT ----->\n    <div class=\"L-column L-gap-16\">\n      <h3 class=\"L-heading-divider\">");
      out.print( ldx.k("qa_reports_mcr_sectionsreport") );
      out.write("</h3>\n      ");
// Section report from QAR_CalibrationSectionReport. Columns appear in the order they are added,
// not by index, so the item count from column 3 is shown before the average from column 2.
LTable ltSect = lcx.getLt("QAR_CalibrationSectionReport");
    if (ltSect.numRows()!=0) {
    SmartTable st = new SmartTable("x", ltSect);
    st.setDecoder(ldx);
    st.withTableClass("qm-table Q-table qm-table-striped L-width-100");
    st.addSortableColumn(ldx.k("qa_reports_mcr_sectionname"),1,"200", new InfoAndUsersMergerDecor(0, 1, lcx.getLt("DATI_users")),"");
    st.addSortableColumn(ldx.k("qa_reports_mcr_nitems"),3,"50", new DangerouslySetHTMLDecor(),"");
    st.addSortableColumn(ldx.k("qa_reports_mcr_average"),2,"80", new DangerouslySetHTMLDecor(),"");
    st.addSortableColumn(ldx.k("qa_reports_mcr_delta"),4,"40", new percentDecor(100f).blankEmptyLines(true),"");
    st.withTableClass("qm-table Q-table qm-table-striped L-width-100");
      out.println( st.render() );


  } //endif
  
      out.write("\n    </div>\n\n    <!----- FORM ITEMS REPORT ----->\n    <div class=\"L-column L-gap-16\">\n      <h3 class=\"L-heading-divider\">");
      out.print( ldx.k("qa_reports_mcr_itemsreport") );
      out.write("</h3>\n      ");
// Items report from QAR_CalibrationItemsReport. The code comes from column 0, and the question
// merges columns 1 and 2 with DATI_users. Then come the count from column 4, the average from
// column 3 through QANumberWithNA, and the delta from column 5; the average and delta decorators
// are both given 6 through markInGray.
LTable ltQuest = lcx.getLt("QAR_CalibrationItemsReport");
    if (ltQuest.numRows()!=0) {
    SmartTable st = new SmartTable("x", ltQuest);
    st.setDecoder(ldx);
    st.withTableClass("qm-table Q-table qm-table-striped L-width-100");
    st.addSortableColumn(ldx.k("qa_reports_mcr_code"),0,"50", new DangerouslySetHTMLDecor(),"");
    st.addSortableColumn(ldx.k("qa_reports_mcr_question"),1,"300", new InfoAndUsersMergerDecor(1, 2, lcx.getLt("DATI_users")),"");
    st.addSortableColumn(ldx.k("qa_reports_mcr_nitems"),4,"50", new DangerouslySetHTMLDecor(),"");
    st.addSortableColumn(ldx.k("qa_reports_mcr_average"),3,"80", new QANumberWithNA().markInGray(6),"");
    st.addSortableColumn(ldx.k("qa_reports_mcr_delta"),5,"40", new percentDecor(100f).blankEmptyLines(true).markInGray(6),"");
    st.withTableClass("qm-table Q-table qm-table-striped L-width-100");
      out.println( st.render() );


  } //endif
  
      out.write("\n    </div>\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

	// The footer date uses the decoder's dateformat_completeshort pattern. Any Throwable while
	// formatting, for example a bad pattern, falls back to LOCALE: followed by the decoder's
	// locale, so the footer still renders.
	String aboutDate = "";
	try {
		aboutDate = U.gtData(ldx.k("dateformat_completeshort"), new Date());
	} catch (Throwable t) {
		aboutDate = "LOCALE:" + ldx.getLocale();
	}

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
// Logged-on users get the plain footer logo and link; otherwise both the class and the link target
// are passed through layoutPrefs.securedString.
if (user.userLoggedOn()) {
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.vendor.example" );
      out.write("')\" >\n          </div>  \n        ");
} else {
      out.write("\n          <div class=\"");
      out.print( layoutPrefs.securedString("qm-footer-logo","") );
      out.write("\" onclick=\"myhref('");
      out.print( layoutPrefs.securedString("https://www.vendor.example","") );
      out.write("')\" >\n          </div>\n        ");
}
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( qmWebPath );
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// Elapsed time since tempo, sent as an HTML comment; for example, with tempo at 1000 and the clock
// at 1042 it prints Page rendering took: 42ms.
out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - tempo) + "ms -->");

			// Hack per invalidare la sessione lato server
			if (lcx.defined("USER_SESSION_ABANDON")) {
				session.invalidate();
				out.println("<!-- Session abandon -->");
			}
		
      out.write("\n\n      ");
// The version text is printed directly for a logged-on user and through layoutPrefs.securedString
// otherwise, followed by the formatted date in both cases.
if (user.userLoggedOn()) {
      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print( aboutDate );
      out.write("\n      ");
} else {
      out.write("\n          ");
      out.print( layoutPrefs.securedString("26.10.3 -") );
      out.write(' ');
      out.print( aboutDate );
      out.write("\n      ");
}
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
    } catch (java.lang.Throwable t) {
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
        // Once the page context exists, it handles the exception and can forward to
        // /sys_errore_jsp.jsp; if the context was never created, the error is rethrown as a
        // ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path through the try, including errors and skipped pages, so the per-request
      // page context is always handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
