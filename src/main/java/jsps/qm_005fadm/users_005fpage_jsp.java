/*
 * Builds the HTML page that shows the session user's profile and lets them change theme and, if
 * permitted, their password. Each request goes through _jspService, which filters the HTTP method,
 * opens a buffered page context, sets no-cache headers and calls start.initOggettiContesto. It
 * then reads the shared session objects TPF_CONTESTO, TPF_DECODER, TPF_USER, TPF_ERRORI and
 * LAYOUT_PREFS. With these it writes the header, the profile body and the footer in one pass into
 * the buffer. The static maps and sets are filled once at class load and only handed to the
 * container through the three getters.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.tpf.Esc;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LTable;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.el.ExpressionFactory;
import javax.servlet.DispatcherType;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.InstanceManagerFactory;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;
import org.apache.tomcat.InstanceManager;

/**
 * Servlet for one page: a single instance serves concurrent requests, so per-request data stays in
 * locals of _jspService and only the two lazily built helpers are instance fields.
 */
public final class users_005fpage_jsp extends HttpJspBase 
    implements JspSourceDependent,
                 JspSourceImports {

  // Constants ------------------------------------

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Returned by getDependants so the container can track the three page-container fragments listed
   * in the static block; each path maps to a Long the container compares.
   */
  private static Map<String, Long> _jspx_dependants = new LinkedHashMap<>(3);

  /**
   * Package names handed back by getPackageImports; LinkedHashSet keeps them in the order they are
   * added, and the static block fills it exactly once.
   */
  private static final Set<String> _jspx_imports_packages;

  /**
   * Class names handed back by getClassImports, filled once in the static block in insertion
   * order.
   */
  private static final Set<String> _jspx_imports_classes;

  static {
    // The keys are the header, page-footer and footer fragment paths; the header and footer markup
    // written in _jspService follows the same order.
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", 1793008873421L);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", 1793008873421L);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", 1793008873421L);
    // Initial capacity 16 for the 12 package names added just below, so the set never has to grow.
    _jspx_imports_packages = new LinkedHashSet<>(16);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
    // Capacity 12 for the 9 class names that follow.
    _jspx_imports_classes = new LinkedHashSet<>(12);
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

  // Elements -------------------------------------

  private volatile ExpressionFactory _el_expressionfactory;
  /**
   * Both helper fields are volatile so the double-checked locking in the two getters below
   * publishes a fully built object to other request threads.
   */
  private volatile InstanceManager _jsp_instancemanager;

  // JSP Overrides --------------------------------

  @Override
  public Map<String, Long> getDependants() {
    // Returns the shared static map itself, so every instance and caller sees the same object.
    return _jspx_dependants;
  }

  @Override
  public Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  @Override
  public Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Lazy double-checked init: the unsynchronized check avoids locking on every call once the
   * factory exists, and the second check inside synchronized(this) keeps two racing threads from
   * both assigning it. It needs getServletConfig() to be non-null, so it must not be called before
   * the servlet is initialised.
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
   * Same double-checked pattern as the expression factory getter, building the InstanceManager
   * from the servlet config on first use.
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

  // JSP Methods ----------------------------------

  @Override
  public void _jspInit() {
  }

  /**
   * Both lifecycle hooks are empty because the page holds no resources beyond the two lazily built
   * helpers.
   */
  @Override
  public void _jspDestroy() {
  }

  /**
   * Runs once per request: method filter, page context setup, session lookups, then the whole page
   * written into an 8192-byte buffer. Any Throwable is routed to the error page unless the
   * response is already committed.
   */
  @Override
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    // The method filter is skipped for ERROR dispatches so this page can still render when reached
    // as an error target. Otherwise OPTIONS gets only the Allow header, and a PUT, for example,
    // gets the same header plus a 405.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow", "GET, HEAD, POST, OPTIONS");
        return;
      }
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow", "GET, HEAD, POST, OPTIONS");
        response.sendError(405, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    // Declared outside the try so the catch and finally blocks can reach the writer and page
    // context; _jspx_page_context stays null until getPageContext returns.
    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      // The content type and charset are set before any body output exists, so the writer obtained
      // from the page context encodes as UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments follow JspFactory.getPageContext: error page "/sys_errore_jsp.jsp", a session is
      // required, 8192-byte buffer, autoflush on. Buffering is what lets the catch block discard
      // partial output and the header calls below still take effect.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

out.write("\n\n\n\n\n\n\n");

	// Computed first and printed inside the head section; it depends only on session, application
	// and request, not on the context objects read later.
	String basicBundle = AssetManager.basicBundle(session, application, request);	

out.write('\n');
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

	// These cache headers still apply because everything written so far is a few newlines held in
	// the unflushed 8192-byte buffer. If enough output were added above them to commit the
	// response, they would be silently dropped.
	response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
    response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
    response.setHeader("Pragma", "no-cache");
    // Start of the timing printed as an HTML comment in the footer.
    long startTime = System.currentTimeMillis();

	  // Must run before the session reads below, which cast TPF_CONTESTO, TPF_DECODER and TPF_USER
	  // and later dereference them without null checks. The page therefore requires those three
	  // attributes to be present. The Accept-Language header is passed through as given, possibly
	  // null.
	  start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
	  it.garlevan.tpf.common.containers.LContext contesto = ( it.garlevan.tpf.common.containers.LContext )session.getAttribute( "TPF_CONTESTO" );
	  it.garlevan.tpf.common.containers.LDecoder decoder = ( it.garlevan.tpf.common.containers.LDecoder )session.getAttribute( "TPF_DECODER" );
	
	  it.garlevan.tpf.common.containers.LUser user = ( it.garlevan.tpf.common.containers.LUser )session.getAttribute( "TPF_USER" );
	  it.garlevan.tpf.common.containers.LErrors errori = ( it.garlevan.tpf.common.containers.LErrors )session.getAttribute( "TPF_ERRORI" );
      // Stays empty when there is no TPF_ERRORI attribute; the value is passed to doOnLoad in both
      // scripts on the page.
      String errore = "";
      
      // Errors are shown only once. They are copied into errore and removed from the session,
      // so a reload does not show them again.
      if( errori != null ) {
          errore = errori.getError();
          errori = null;
          session.removeAttribute( "TPF_ERRORI" );
      }
      
	  // Built once per request from contesto and decoder; used later for the theme combo, the
	  // theme button and the password fields and button.
	  HtmlGeneratorEx htmlGen = new HtmlGeneratorEx( contesto, decoder );
	  
	  /**
	 		LAYOUT
	  */

      LayoutPrefsContainer userPrefs = ( LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
      // Created only on the first request of a session and then reused from LAYOUT_PREFS, so the
      // same instance supplies securedString and getLogo for every later page in that session.
      if( userPrefs == null ) {
          userPrefs = new LayoutPrefsContainer(application, request);
          session.setAttribute("LAYOUT_PREFS", userPrefs);
      }
      
      // Prefix for the form action ("/tpf") and the spacer image path in the footer.
      String WEB_APP_NAME = Web.getWebApp(request);
      NoCache.getCurrentTheme(request, contesto);


// Defaults to "production" when the system property is absent. window.isProduction becomes true
// only for that exact string; for example, -DenvMode=dev gives false.
String envMode = System.getProperty("envMode", "production");


      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(basicBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      out.print(envMode.equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");

    // Logged-on users get the plain title; otherwise the same text goes through
    // userPrefs.securedString with "-" as the second argument.
    if ( user.userLoggedOn()) {
    
      out.write("\n    <title>");
      out.print( "Examplesoft QueueMetrics version 26.10.3" );
      out.write("</title>\n  ");

    } else {
    
      out.write("\n    <title>");
      out.print(  userPrefs.securedString( "Examplesoft QueueMetrics version 26.10.3", "-" ) );
      out.write("</title>\n  ");

    }
    
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, contesto));
      // The load handler passes WEB_DisableBackHistory as an integer and errore through
      // Esc.asJSFnParameter. getPageName takes the text after the last "/" and before the first
      // ".". For example, ".../qm_adm/users_page.jsp" becomes "users_page", so the body gets the
      // class "page_users_page" plus the current theme class.
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      out.print( contesto.getI("WEB_DisableBackHistory") );
      out.write(", ");
      out.print(Esc.asJSFnParameter(errore));
      out.write(");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

    // The first matching substring of the real path wins, so the order of the tests matters. A
    // path matching none of them, such as one under qm_adm ending in users_page.jsp, gets
    // "qm-plain qm-admin".
    String page_class = "";
    String real_path = application.getRealPath(request.getServletPath());

    if(real_path.contains("synchronizer.jsp")) {
        page_class = "qm-synchro";
    } else if( real_path.contains("reports.jsp") ) {
        page_class = "qm-reports";
    } else if( real_path.contains("homepage")) {
        page_class = "qm-homepage";
    } else if( real_path.contains("qa.jsp")) {
        page_class = "qm-qa";
    } else if( real_path.contains("qap.jsp")) {
        page_class = "qm-qap";
    } else if( real_path.contains("memo.jsp")) {
        page_class = "qm-memo";
    } else if( real_path.contains("transcription.jsp")) {
        page_class = "qm-transcription";
    }  else {
        page_class = "qm-plain";
        if (real_path.contains("qm_adm")) {
            page_class += " qm-admin";
        }
    }
    

    
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(page_class);
      // Every control on the page sits inside this single POST form aimed at WEB_APP_NAME +
      // "/tpf"; the two hidden fields are reset to empty by onLoadApplicativo further down.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( WEB_APP_NAME );
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
  // Only the not-logged-on branch routes the logo class through userPrefs.securedString; the
  // logged-on branch hard-codes "qm-logo".
  if ( !user.userLoggedOn()) {
    
      out.write("\n      <div class=\"");
      out.print(  userPrefs.securedString( "qm-logo", "") );
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
 } else {
    
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
 }
    
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      out.print(userPrefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
  // Name and class description are shown only for a logged-on user, each passed through
  // Str.safeHtml before printing.
  if ( user.userLoggedOn()) {    
    
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print(  Str.safeHtml(user.getRealName()) );
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml(user.getDesClasse()) );
      out.write("\n          </div>\n      ");
 } 
    
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( decoder.k("hdr_links") );
      out.write("\">\n\n\n        ");
 // The whole link block is written only for logged-on users. The task link also needs the TASKS
 // key, and TASKS_toBeDone above zero selects the first of the two task-link branches.
 if (user.userLoggedOn()) { 
              if(user.hasKey( "TASKS")) {
                  if(contesto.getI("TASKS_toBeDone")>0) { 
        
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 
                  } else { 
        
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 
                  }

                  // The RSS link is written only when RSS_TASKS is non-empty; an empty string
                  // leaves it out entirely.
                  String rss_for_tasks = contesto.getS("RSS_TASKS"); 
                  if(rss_for_tasks.length() > 0) {
        
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print( rss_for_tasks );
      out.write("\" title=\"");
      out.print( decoder.k("hdr_tasks_rss") );
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 } }  
        
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_resetquery") );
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
      // The menu is built from contesto, user and decoder, then drawn with contesto; println adds
      // a trailing newline inside xMenu1.
      out.println(QmFlipMenu.generateQmFlipMenu(contesto, user, decoder).drawHtml(contesto));
      // Hover logic: leaving the hamburger starts a 300 ms timer that hides the menu unless the
      // pointer lies inside the menu box, with the top edge extended 16 px upward to cover the
      // gap. Entering the menu cancels the timer. It uses $, so jQuery must already be loaded on
      // the page.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');

	// Table of themes fed to the combo below; columns 0 and 1 are passed as the combo's column
	// arguments.
	LTable lt = contesto.getLt("THEME_themes");

// onLoadApplicativo clears TPF_VERBO and TPF_XPAR1 so a standard transaction starts with empty
// hidden fields.
out.write("\n\n\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"\";\n}\n</script>\n\n\n<script>\n\n    $(document).ready(function() {\n        doOnLoad( ");
      out.print( contesto.getI("WEB_DisableBackHistory") );
      out.write(',' );
      out.write(' ');
      out.print(  Esc.asJSFnParameter(errore)  );
      // writeTheme reads the element with id THEME_selected_theme, which is the name given to the
      // combo below, so renaming one requires renaming the other. It stores the value in the
      // 'theme' cookie with 99999 as its lifetime argument, then reloads the page.
      out.write(");\n    });\n\n    function writeTheme() {\n        var theme = document.getElementById(\"THEME_selected_theme\").value;\n        setCookie('theme',theme,99999);\n        location.reload();\n    }\n\n</script>\n\n\n<div class=\"qm-form-body L-column L-gap-24\">\n\t<h1>");
      out.print ( decoder.k("userpage_title"));
      out.write("</h1>\n\t<div class=\"L-row L-gap-32 L-align-flexstart\">\n\t\t<div class=\"left L-width-100 L-column L-gap-24\">\n\t\t  <div class=\"L-grid\">\n\t\t\t\t<div class=\"L-column L-gap-4\">\n\t\t\t\t\t<label>");
      out.print(decoder.k("userpage_login"));
      out.write("</label>\n\t\t\t\t\t<span class=\"font-weight-500\">");
      // Login, real name and class name pass through Str.safeHtml; the logon count and last-change
      // value further down are printed directly.
      out.print(Str.safeHtml(user.getLogin()));
      out.write("</span>\n\t\t\t\t</div>\n\n\t\t\t\t<div class=\"L-column L-gap-4\">\n\t\t\t\t\t<label>");
      out.print(decoder.k("userpage_name"));
      out.write("</label>\n\t\t\t\t\t<span class=\"font-weight-500\">");
      out.print(Str.safeHtml(user.getRealName()));
      out.write("</span>\n\t\t\t\t</div>\n\t\t\t\t\n\t\t\t\t<div class=\"L-column L-gap-4\">\t\n\t\t\t\t\t<label>");
      out.print(decoder.k("userpage_class"));
      out.write("</label>\n\t\t\t\t\t<span class=\"font-weight-500\">");
      out.print(Str.safeHtml(user.getNomeClasse()));
      out.write("</span>\n\t\t\t\t</div>\t\n\n\t\t\t\t<div class=\"L-column L-gap-4\">\t\n\t\t\t\t\t<label>");
      out.print(decoder.k("userpage_number_logons"));
      out.write("</label>\n\t\t\t\t\t<span class=\"font-weight-500\">");
      out.print(user.getNLogon());
      out.write("</span>\n\t\t\t\t</div>\t\n\n\t\t\t\t<div class=\"L-column L-gap-4\">\t\n\t\t\t\t\t<label>");
      out.print(decoder.k("userpage_last_changed"));
      out.write("</label>\n\t\t\t\t\t<span class=\"font-weight-500\">");
      out.print(user.getSysDtModifica());
      out.write("</span>\n\t\t\t\t</div>\n\t\t  </div>\n\n      <hr />\n\n      <div class=\"L-row\">\n        <div class=\"L-column L-gap-24 L-width-100\">\n          <h3>");
      out.print(decoder.k("userpage_change_theme"));
      out.write("</h3>\n          <div class=\"L-gap-16 L-align-center L-width-50\">\n            <div class=\"L-column L-gap-8 L-flex-2\">\n              ");
      // The current theme from NoCache.getCurrentTheme is passed as the combo's preselected value.
      out.print(htmlGen.combo("THEME_selected_theme", true, "", lt,  0, 1, NoCache.getCurrentTheme(request, contesto)));
      out.write("\n            </div>\n            <div class=\"L-flex-1\">\n              ");
      out.print(htmlGen.buttonScript(decoder.k("userpage_change_button"), true, "", "writeTheme()"));
      out.write("\n            </div>\n          </div>\n        </div>\n      </div>\n\n      \n\t\t</div>\n\t\n\t\t");
 // The password section appears only when the user has the CHPASSWD key. Its three fields
 // USRPASS_oldp, USRPASS_newp1 and USRPASS_newp2 are posted with the verb qm_user_change_password.
 if(user.hasKey("CHPASSWD")) { 
        
      out.write("\n\t\t<div class=\"right L-width-100\">\n\t\t\t<div class=\"L-column L-gap-24 L-width-100\">\n\t\t\t\t<h3>");
      out.print(decoder.k("userpage_change_password"));
      out.write("</h3>\n\n\t\t\t\t<div class=\"L-column L-gap-16\">\n\t\t\t\t\t<div class=\"L-column L-gap-8 L-width-50\">\n\t\t\t\t\t\t<label> ");
      out.print(decoder.k("userpage_old_password"));
      out.write(" </label>\n\t\t\t\t\t\t");
      out.print(htmlGen.password("USRPASS_oldp", true, "", 100));
      out.write("\n\t\t\t\t\t</div>\n\t\t\t\t\t\n\t\t\t\t\t<div class=\"L-column L-gap-8 L-width-50\">\n\t\t\t\t\t\t<label> ");
      out.print(decoder.k("userpage_new_password"));
      out.write(" </label>\n\t\t\t\t\t\t");
      out.print(htmlGen.password("USRPASS_newp1", true, "", 30));
      out.write("\n\t\t\t\t\t</div>\n\t\t\t\t\t\n\t\t\t\t\t<div class=\"L-column L-gap-8 L-width-50\">\n\t\t\t\t\t\t<label> ");
      out.print(decoder.k("userpage_retype"));
      out.write(" </label>\n\t\t\t\t\t\t");
      out.print(htmlGen.password("USRPASS_newp2", true, "", 30));
      out.write("\n\t\t\t\t\t</div>\n\n\t\t\t\t\t<div class=\"\">\n\t\t\t\t\t\t");
      out.print(htmlGen.button(decoder.k("userpage_change_button"), true, "", "qm_user_change_password", ""));
      out.write("\n\t\t\t\t\t</div>\n\t\t\t\t</div>\n\t\t\t</div>\n\t\t</div>\n\t\t");
 } 
        
      out.write("\n\t</div>\n</div>\n\n</div>\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

  // Formats the current time with the decoder's dateformat_completeshort pattern. Any Throwable,
  // including a bad pattern, falls back to "LOCALE:" followed by decoder.getLocale(), so the
  // footer always renders.
  String lastUpdated = "";
  try { 
    lastUpdated = U.gtData( decoder.k("dateformat_completeshort"), new Date() );
  } catch( Throwable ex ) {
    lastUpdated = "LOCALE:" + decoder.getLocale();
  } 
	
	
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
  // As in the header, only the not-logged-on branch routes the footer logo class and its link
  // target through userPrefs.securedString.
  if ( !user.userLoggedOn()) {
    
      out.write("\n          <div class=\"");
      out.print( userPrefs.securedString( "qm-footer-logo", "") );
      out.write("\" onclick=\"myhref('");
      out.print(userPrefs.securedString("https://www.examplesoft.example", ""));
      out.write("')\" >\n          </div>\n        ");
 } else {
    
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.examplesoft.example");
      out.write("')\" >\n          </div>  \n        ");
 }
    
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(WEB_APP_NAME);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
      // Render time is now minus startTime; for example, startTime 1000 and now 1042 give "<!--
      // Page rendering took: 42ms -->".
      out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - startTime) + "ms -->");
      // Invalidation happens after the page's last session read and write, and the code that
      // follows uses only the local user, userPrefs and lastUpdated references. Any new session
      // access must stay above this block.
      if(contesto.defined("USER_SESSION_ABANDON")) {
        session.invalidate();  // This invalidates the session on the server side.
      out.println("<!-- Session abandon -->"); }
      out.write("\n\n      ");
 // The version text comes with lastUpdated; for users not logged on it goes through the
 // one-argument securedString.
 if ( user.userLoggedOn()) {    
    
      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print(lastUpdated);
      out.write("\n      ");
 } else {
    
      out.write("\n          ");
      out.print(userPrefs.securedString( "26.10.3 -" ) );
      out.write(' ');
      out.print(lastUpdated);
      out.write("\n      ");
 }
    
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
    } catch (java.lang.Throwable t) {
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
      // Runs for every request that entered the try block, releasing the page context whether
      // rendering succeeded or failed; the early OPTIONS and 405 returns never reach it.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
