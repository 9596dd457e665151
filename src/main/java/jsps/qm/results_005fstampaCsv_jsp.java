/*
 * Serves an HTML page that shows the current analysis as semicolon-separated rows inside a pre
 * block, framed by the usual header, navigation menu and footer, so the user can copy the data
 * into a text editor. _jspService filters the HTTP method and obtains a page context. It then lets
 * start.initOggettiContesto prepare the session and reads the context, decoder, user, pending
 * errors and layout preferences from session attributes for the header, body and footer. Title and
 * rows come from the context keys CSV_titolo and CSV_dati through encodeCsvLines, and CODA_analisi
 * picks the column header printed before them. A failure hands over to the page context's error
 * handling, and the page context is released on every path.
 */
package jsps.qm;

import it.garlevan.app.queuemetrics.autenticazione.start;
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

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.el.ExpressionFactory;
import javax.servlet.DispatcherType;
import javax.servlet.ServletConfig;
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
 * HttpJspBase routes each request to _jspService; the two interfaces expose the include and import
 * lists held in the static fields below.
 */
public final class results_005fstampaCsv_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * One factory shared by every instance; it hands out a page context at the start of each request
   * and takes it back in the finally block.
   */
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Maps the header, page-footer and footer fragments this page includes to Long values; filled
   * once in the static block and returned by getDependants.
   */
  private static Map<String,Long> _jspx_dependants;

  static {
    _jspx_dependants = new LinkedHashMap<String,Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package and class import lists reported through getPackageImports and getClassImports; built
   * once in static initialisers and not changed anywhere in this class afterwards.
   */
  private static final Set<String> _jspx_imports_packages;

  private static final Set<String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new LinkedHashSet<String>(22);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.debug");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.caricamento");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.asterisk.logs");
    _jspx_imports_packages.add("java.text");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
  }

  static {
    _jspx_imports_classes = new LinkedHashSet<String>(12);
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
   * Both are created lazily on first use; volatile lets the double-checked locking in the two
   * getters publish a fully built object to other threads.
   */
  private volatile ExpressionFactory _el_expressionfactory;
  private volatile InstanceManager _jsp_instancemanager;

  /**
   * The three getters return the shared static collections themselves, not copies.
   */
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
   * The unsynchronized null check keeps later calls lock-free, and the second check inside the
   * lock stops two threads that both saw null from both assigning.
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
   * Same lazy double-checked pattern as the expression factory, built from this servlet's config.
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
   * No per-instance setup or teardown is needed, so both lifecycle hooks are empty.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Splits on any br tag, case-insensitive, with optional whitespace and slash, passes each piece
   * through Str.safeHtml and rejoins the pieces with a plain <br>. The limit -1 keeps trailing
   * empty pieces, so "a<BR/>b<br>" splits into "a", "b", "" and comes back as a<br>b<br> with the
   * final break kept. Null input gives an empty string, and text without a tag comes back as one
   * processed piece.
   */
  private static String encodeCsvLines(String text) {
    if (text == null) {
      return "";
    }
    String[] lines = text.split("(?i)<br\\s*/?>", -1);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < lines.length; i++) {
      // The separator goes only between pieces, so n pieces produce n-1 breaks, one for each tag
      // that was split out.
      if (i > 0) {
        sb.append("<br>");
      }
      sb.append(Str.safeHtml(lines[i]));
    }
    return sb.toString();
  }

  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
      throws IOException, ServletException {

    // Method filtering is skipped under error dispatch, so an error forwarded here from a request
    // of any method can still render.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; any method other than GET, POST or
      // HEAD gets 405 with the same header.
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

    final PageContext pageContext;
    HttpSession session = null;
    final ServletContext application;
    final ServletConfig config;
    JspWriter out = null;
    final Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // The content type is set before the writer is taken from the page context, so the UTF-8
      // charset applies to all output.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: error page for uncaught exceptions, session required, an 8192-character buffer,
      // auto-flush on. That buffer is what lets the catch block discard partial output while
      // nothing has been committed.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n");
      String basicBundle = AssetManager.basicBundle(session, application, request);
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 // An expiry in the past plus no-store and no-cache keep browsers and proxies from reusing this
 // page, so each visit shows current data.
 response.setHeader( "Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
 response.setHeader( "Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0" );
 response.setHeader( "Pragma", "no-cache" );
 
	// Start time for the rendering-time comment written into the footer.
	long timeInizio = System.currentTimeMillis();
		
	// Runs before the session attributes are read; the context, decoder and user read next are
	// dereferenced later without null checks, so they must be in the session by then.
	start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
	LContext logContext = (LContext)session.getAttribute("TPF_CONTESTO");
	
	// internationalization
	LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
	LUser user = (LUser)session.getAttribute("TPF_USER");

	// Pending errors are shown once: the message is copied and the attribute removed, so a reload
	// no longer shows it. The message stays empty when there is none.
	LErrors errori = (LErrors)session.getAttribute("TPF_ERRORI");
	String errore = "";
	if (errori != null){
		errore = errori.getError();
    session.removeAttribute("TPF_ERRORI");
	}
		
	// per visualizzare i bottoni
	HtmlGeneratorEx btnGen = new HtmlGeneratorEx(logContext,decoder);
	// Layout preferences are cached in the session; the first request without them builds them
	// from the application and request and stores them for later pages.
	LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
	if (layoutPrefs == null){
		layoutPrefs = new LayoutPrefsContainer(application,request);
		session.setAttribute("LAYOUT_PREFS",layoutPrefs);
	}
	
    // Web application prefix, used below for the form action and the keep-alive image path.
    String webApp = Web.getWebApp(request);
		
		NoCache.getCurrentTheme(request, logContext);
		
      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(basicBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints the JavaScript literal true only when the envMode system property is absent or
      // exactly "production"; any other value, a different case included, gives false.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");

		  // A logged-on user gets the plain title; otherwise the title goes through
		  // layoutPrefs.securedString with "-" as second argument.
		  if (user.userLoggedOn()){ 
		  
      out.write("\n    <title>");
      out.print("Vendor QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
 } else {
 
      out.write("\n    <title>");
      out.print(layoutPrefs.securedString("Vendor QueueMetrics version 26.10.3", "-") );
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, logContext) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the WEB_DisableBackHistory integer and the one-shot error message. The
      // message goes through safeJSParmContent because it is placed inside a double-quoted
      // JavaScript string.
      out.print(logContext.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errore));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

  // CSS class of the body, chosen from the page being rendered
  String pageClass="";
  String realPath = application.getRealPath(request.getServletPath());
  
	// First match wins, and each test is a substring check on the real file path, so a path
	// containing "homepage" anywhere gets qm-homepage. A path matching none of the names falls to
	// qm-plain; if it also contains qm_adm the class becomes "qm-plain qm-admin".
	if (realPath.contains("synchronizer.jsp")){
		pageClass="qm-synchro";
	} else if (realPath.contains("reports.jsp")) {
		pageClass="qm-reports";
	} else if (realPath.contains("homepage")) {
		pageClass="qm-homepage";
	} else if (realPath.contains("qa.jsp")) {
		pageClass="qm-qa";
	} else if (realPath.contains("qap.jsp")) {
		pageClass="qm-qap";
	} else if (realPath.contains("memo.jsp")) {
		pageClass="qm-memo";
	} else if (realPath.contains("transcription.jsp")) {
		pageClass="qm-transcription";
	} else {
		pageClass="qm-plain";
		if (realPath.contains("qm_adm"))
			pageClass = pageClass + " qm-admin";
	}
	
	
  
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(pageClass);
      // The header form posts to the web application's /tpf endpoint; its hidden fields TPF_VERBO
      // and TPF_XPAR1 start empty and are emptied again by onLoadApplicativo further down.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(  webApp);
      out.print(  "/tpf" );
      out.write("\" encoding=\"");
      out.print(  "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // Both branches draw the same logo link; when nobody is logged on, the CSS class is first passed
 // through layoutPrefs.securedString.
 if (user.userLoggedOn() ) { 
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
      out.print( layoutPrefs.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // The user's real name and class description go through Str.safeHtml before being written into
 // the markup.
 if ( user.userLoggedOn() ) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print(Str.safeHtml(user.getRealName()));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print(Str.safeHtml(user.getDesClasse()));
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
 // The task, RSS and action links are rendered only for a logged-on user; otherwise the buttons
 // container stays empty.
 if ( user.userLoggedOn() ) { 
		 
        
        // Task links need the TASKS key; both branches on TASKS_toBeDone emit the same link to the
        // qm_memo_load verb.
        if (user.hasKey("TASKS")){
          
          if (logContext.getI("TASKS_toBeDone")>0) {
        
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
	    } else { 
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 
        
          String rssTasksAddress = logContext.getS("RSS_TASKS");
          // The RSS link appears only when RSS_TASKS is non-empty, and its value is written
          // directly as the href.
          if (rssTasksAddress.length()>0){
            
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print( rssTasksAddress);
      out.write("\" title=\"");
      out.print(decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
        
          }
        
 } 
        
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
      // The flip menu is built on each request from the context, user and decoder and written out
      // as HTML.
      out.println(QmFlipMenu.generateQmFlipMenu(logContext, user, decoder).drawHtml(logContext));
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write(' ');
      out.write('\n');
 decoder.load("scegli_analisi", "combo_analisi_code.txt", 0, 1); 
      // The page's onLoadApplicativo empties both hidden form fields, so a later submit starts
      // with no leftover verb or parameter.
      out.write("           \n\n            \n<script defer>          \nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"\";\n} \n</script>\n\n\n<h1>Export data in CSV format</h1>\n<br>\n");
      out.print( btnGen.button("Back", true, "width: 160px", "qm_return","") );
      out.write("\n<hr>\n\n<h2>Analysis detail</h2> \n<small>Please copy and paste the following CSV data into your favourite text editor.</small><p>\n");

    // Title and rows pass through encodeCsvLines, so inside the pre block only their br tags act
    // as markup; CODA_analisi is read raw because it is only compared.
    String titolo = encodeCsvLines(logContext.getS("CSV_titolo"));
    String offset = logContext.getS("CODA_analisi");
    String dati = encodeCsvLines(logContext.getS("CSV_dati"));
    
      out.print(titolo);
      out.print("<br><br>");
      out.write("<pre>");

    // CODA_analisi chooses only the header row; the same rows follow in every case. For "3" the
    // block is Date;Calls;Wait;Duration;Disconnection;Agent, a break, then the rows. Values 2 and
    // 4 share a header, as do 7 and 8. Any value outside 0 to 11, an empty string included, prints
    // neither header nor rows, leaving an empty pre block after the title.
    if (offset.equalsIgnoreCase("0")) {
				out.print("Agent;N.Calls<br>");
				out.print(dati);
    } else if (offset.equalsIgnoreCase("1")) {
				out.print("Answer;N.Calls<br>");
				out.print(dati);    
		} else if (offset.equalsIgnoreCase("2")) {
				out.print("Cause;N.Calls<br>");
				out.print(dati);    
		} else if (offset.equalsIgnoreCase("3")) {
				out.print("Date;Calls;Wait;Duration;Disconnection;Agent<br>");
				out.print(dati);    
    } else if (offset.equalsIgnoreCase("4")) {
				out.print("Cause;N.Calls<br>");
				out.print(dati);    
		} else if (offset.equalsIgnoreCase("5")) {
				out.print("Date;Caller;Disconnection;Position;Wait<br>");
				out.print(dati);    
		} else if (offset.equalsIgnoreCase("6")) {
				out.print("Day;Calls;Unanswered;AgentLogin;AgentLogout<br>");
				out.print(dati);
		} else if (offset.equalsIgnoreCase("7")) {
				out.print("Calls;Unanswered;AgentLogin;AgentLogout<br>");
				out.print(dati);
		} else if (offset.equalsIgnoreCase("8")) {
				out.print("Calls;Unanswered;AgentLogin;AgentLogout<br>");
				out.print(dati);
		} else if (offset.equalsIgnoreCase("9")) {
				out.print("Agent;Time<br>");
				out.print(dati);
    } else if (offset.equalsIgnoreCase("10")) {
				out.print("Agent;N.Calls;TotalTime<br>");
				out.print(dati);
    } else if (offset.equalsIgnoreCase("11")) {
				out.print("Agent;StartHr;EndHr;Duration;Int;Termination<br>");
				out.print(dati);    
				     
		}


      out.write("</pre>");
      out.print("<br>");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 
// The footer date uses the decoder's dateformat_completeshort pattern; any Throwable from the
// lookup or formatting falls back to "LOCALE:" plus the decoder's locale, so the footer still
// renders.
String lastUpdated = "";
try{
  lastUpdated = U.gtData(decoder.k("dateformat_completeshort"), new Date()) ;
} catch (Throwable ex){
  lastUpdated = "LOCALE:" + decoder.getLocale();
}



      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 if (user.userLoggedOn() ) { 
      // As in the header, when nobody is logged on, the footer logo's class and link target are
      // passed through securedString.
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
      out.print( webApp  );
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

				  // Elapsed time since timeInizio, written as an HTML comment so it shows only in
				  // the page source.
				  out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - timeInizio) + "ms -->");
          // When the context defines USER_SESSION_ABANDON the session is invalidated here, after
          // its last read. The rest of the footer uses only local variables, so it still renders.
          if (logContext.defined("USER_SESSION_ABANDON") == true) {
            session.invalidate();
            out.println("<!-- Session abandon -->");
          }
  		
      out.write("\n\n      ");
 if (user.userLoggedOn() ) { 
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print( lastUpdated );
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print(layoutPrefs.securedString("26.10.3 -") );
      out.write(' ');
      out.print( lastUpdated );
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write(' ');
      out.write('\n');
      out.write('\n');
      out.write("\n\n  \n");
    } catch (Throwable t) {
      // SkipPageException ends the page quietly. For other errors a committed response is flushed,
      // since it can no longer be reset, while an uncommitted one has its buffer cleared so the
      // error page starts clean.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0) {
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (IOException e) {}
        }
        // handlePageException deals with the throwable using the error page given when the page
        // context was created; with no page context, the throwable is wrapped in a
        // ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path out of the try, returning the page context to the shared factory; it is
      // still null here if getPageContext itself failed.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
