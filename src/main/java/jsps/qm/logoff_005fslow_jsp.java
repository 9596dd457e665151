/*
 * Renders the HTML page shown after a logoff. Outside error dispatches it answers only GET, POST
 * and HEAD, and OPTIONS gets just an Allow header. It sets no-cache headers, takes the context,
 * decoder, user and any pending error from the HTTP session, and writes header, body and footer
 * into one buffered writer. The header picks a body CSS class from the servlet's real path and
 * shows user info and the task, reset, info, licence, home and logoff links only to a logged-on
 * user. The body holds the optional LOGOFF_message text, a redirect script and a login button. The
 * footer prints the render time and may invalidate the session; a failure anywhere discards the
 * buffer when it can and hands over to the page's error page.
 */
package jsps.qm;

import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The container calls _jspService once per request; the lazily created expression factory and
 * instance manager are the only per-instance state, so concurrent requests share nothing else.
 */
public final class logoff_005fslow_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by all instances: it hands out and releases the page context for each request and
   * reaches the application context for the expression factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included page-fragment path to a recorded number and is returned by getDependants so
   * the container can track those fragments; LinkedHashMap keeps the insertion order.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // Initial capacity 3 matches the three fragments put below.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Imported packages and single classes of the page source, exposed through getPackageImports and
   * getClassImports; LinkedHashSet keeps declaration order.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(16);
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
  }

  static {
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(12);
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
   * volatile so that the double-checked creation in the getters below publishes a fully built
   * object to other threads.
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
   * Double-checked locking: the unlocked test skips the lock once the field is set, and the second
   * test inside the lock stops two threads that both saw null from each building a factory.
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
   * Same lazy pattern, building the instance manager from this servlet's config.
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
   * Empty hooks: the page holds no resources beyond the page context, which is released per
   * request.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // Skipped for ERROR dispatches, so while an error is being handled the page renders whatever
    // the request method is.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS ends here with only the Allow header and no body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets 405 with the same Allow header.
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


    // Output stays in the page buffer until it fills or the page ends, so the catch below can
    // still throw away a partly written page if nothing has been committed.
    try {
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: the error page used later by handlePageException, true to join or create a
      // session, an 8192-byte buffer, and true for autoflush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n\n");

  // The bundle markup is computed before any head markup is written and printed into the head
  // further down.
  String basicBundle = it.garlevan.app.queuemetrics.html.AssetManager.basicBundle( session, application, request );
 
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 
	/* HTTP 1.1 */
	response.setHeader( "Expires", "Tue, 01 Jan 2002 00:00:00 GMT" );
	response.setHeader( "Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0" );
	/* HTTP 1.0 */ 
	response.setHeader( "Pragma", "no-cache" ); 

	/* Cronometra tempo di caricamento */ 
	long loadTimeStart = System.currentTimeMillis();
	
	/* Inizializza contesto e decoder se necessario */
	start.initOggettiContesto( session, application, request.getHeader( "Accept-Language" ) );
		
	/* Estrai handler ai contenitori sulla sessione */
	it.garlevan.tpf.common.containers.LContext contesto = (it.garlevan.tpf.common.containers.LContext)session.getAttribute("TPF_CONTESTO"); 
	// contesto, decoder and user are dereferenced below with no null checks, so the page relies on
	// these session attributes existing once the initialisation call above has run.
	it.garlevan.tpf.common.containers.LDecoder decoder = (it.garlevan.tpf.common.containers.LDecoder)session.getAttribute("TPF_DECODER");
  it.garlevan.tpf.common.containers.LUser user = (it.garlevan.tpf.common.containers.LUser)session.getAttribute( "TPF_USER" );
  
  it.garlevan.tpf.common.containers.LErrors errori = 
           (it.garlevan.tpf.common.containers.LErrors)session.getAttribute( "TPF_ERRORI" );
  // Empty by default, so doOnLoad receives an empty string when no error is pending.
  String displayErrorMessage = "";
  if( errori != null ) {
        /* Estrai i contenitori sulla pagina */
        displayErrorMessage = errori.getError();
        errori = null; /* non serve piu' */
        // Dropping the attribute means a pending error is shown once; reloading the page renders
        // an empty message.
        session.removeAttribute( "TPF_ERRORI");
  }
  /* Il generatore html, come capita spesso, necessita di contesto e di decoder */
  it.garlevan.app.queuemetrics.html.HtmlGeneratorEx htmlGen = 
          new it.garlevan.app.queuemetrics.html.HtmlGeneratorEx( contesto, decoder ); 
  
  /* Gestione delle preferenze del gestore layout */
  it.garlevan.app.queuemetrics.html.LayoutPrefsContainer lcpPrefs = (it.garlevan.app.queuemetrics.html.LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
  // The first request of a session builds the layout preferences and stores them; later requests
  // in that session reuse the same object.
  if( lcpPrefs == null ) {
    lcpPrefs = new it.garlevan.app.queuemetrics.html.LayoutPrefsContainer( application, request );
    session.setAttribute("LAYOUT_PREFS", lcpPrefs );
  }
  
  /* Variabili di appoggio */
  String webApp = it.garlevan.tpf.Web.getWebApp( request );

 
  /* Recupera il nome del tema corrente */
  String currentTheme = NoCache.getCurrentTheme(request, contesto);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( basicBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true when the system property envMode is unset or equals "production"; with envMode
      // set to test it prints false.
      out.print( System.getProperty("envMode","production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print( it.garlevan.app.queuemetrics.html.AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");
// A logged-on user gets the plain title; otherwise the title goes through the layout preferences'
// securedString, so what a logged-off visitor sees depends on those preferences.
if (user.userLoggedOn()) { 
      out.write("\n    <title>");
      out.print("Garlevan QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
 } else { 
      out.write("\n    <title>");
      out.print( lcpPrefs.securedString("Garlevan QueueMetrics version 26.10.3","-"));
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon( request, contesto) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad gets the integer WEB_DisableBackHistory and the pending error message; the
      // surrounding quotes are written as single characters, and safeJSParmContent processes the
      // text placed between them.
      out.print( contesto.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('\"');
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(displayErrorMessage) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 
  String pageClass = "";
  // The first matching test wins. A path ending in reports.jsp gives "qm-reports"; a path such as
  // .../qm_adm/users.jsp matches none of the named pages and gives "qm-plain qm-admin". "homepage"
  // is tested without an extension, so it matches a directory name as well as a file.
  String realPath = application.getRealPath(request.getServletPath());
  if( realPath.contains("synchronizer.jsp") ) {
    pageClass = "qm-synchro";
  } 
  else if( realPath.contains( "reports.jsp" )) {
    pageClass = "qm-reports";
  } 
  else if( realPath.contains( "homepage" )){
    pageClass = "qm-homepage";
  }
  else if( realPath.contains( "qa.jsp" )){
    pageClass = "qm-qa";
  }
  else if( realPath.contains( "qap.jsp" )){
    pageClass = "qm-qap";
  }
  else if( realPath.contains( "memo.jsp" )){
    pageClass = "qm-memo";
  }
  else if( realPath.contains( "transcription.jsp" )){
    pageClass = "qm-transcription";
  } else {
    pageClass = "qm-plain";
    if(realPath.contains("qm_adm")){
      pageClass += " qm-admin"; 
    }
  }

      // pageClass joins the fixed classes on the body, whose id xBody is what
      // addLocationAndThemeClasses looks up to add the page-name and theme classes.
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( pageClass );
      // The form posts to the web app path plus "/tpf" and starts with empty TPF_VERBO and
      // TPF_XPAR1 fields; header, body and footer all sit inside it until it closes near the end
      // of the page.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( webApp ); out.print( "/tpf");
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // Same split as the title: logged-off visitors get a logo class filtered through securedString.
 if (user.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print( lcpPrefs.securedString("qm-logo",""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print( lcpPrefs.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 if (user.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // Real name and class description pass through safeHtml before going into the markup.
      out.print( it.garlevan.tpf.Str.safeHtml( user.getRealName() ));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( it.garlevan.tpf.Str.safeHtml( user.getDesClasse() ));
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
// The link block exists only for a logged-on user; the task link also needs the TASKS key, and the
// RSS link only appears when RSS_TASKS is a non-empty string.
if (user.userLoggedOn()) { 
        if (user.hasKey("TASKS")) { 
          if (contesto.getI("TASKS_toBeDone") > 0) {
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 
          } else {
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 
          } 
 String rssUrl = contesto.getS( "RSS_TASKS" );
              if( rssUrl.length() > 0 ) {
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print( rssUrl );
      out.write("\" title=\"");
      out.print( decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 }
         } 
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print( decoder.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print( decoder.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print( decoder.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The flip menu is built from context, user and decoder on every request and printed whole.
      out.println( QmFlipMenu.generateQmFlipMenu( contesto, user, decoder).drawHtml(contesto) );
      // Leaving the hamburger starts a 300 ms timer, and the menu is hidden only if the pointer
      // then lies outside the menu box, whose top edge is widened 16 px upward. With the menu at
      // top 60, a pointer at y 50 still counts as inside. Entering the menu cancels the timer.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');

 String slowLogoff = contesto.getS( "LOGOFF_message" );
 // An empty LOGOFF_message means the message block below is not written at all.
 boolean messaggioSlowLogoff = slowLogoff.length() > 0;

      // onLoadApplicativo waits 5 * 1000 = 5000 ms and then navigates to qm_start.do; this page
      // only defines the function.
      out.write("\n\n<script>\n  function onLoadApplicativo() {\n      setTimeout( \"location.href='qm_start.do'\", 5 * 1000 );\n  }\n</script>\n\n<div class=\"qm-auth-slow_logoff\">\n  <div class=\"qm-auth-reset\">\n\n  ");
 if (messaggioSlowLogoff) { 
      out.write("\n\n    <div class=\"qm-auth-slow-message\">\n      <span>");
      out.print( slowLogoff );
      out.write("</span>\n    </div>\n\n  ");
 } 
      // The submit button carries data-verb qm_start; its label is the text returned for logon_btn
      // followed by the raquo entity.
      out.write("\n  </div>\n\n  <table border=0 cellpadding=\"4\" class='Tabella' style=\"width: 250px\">\n    <tr><td>\n    &nbsp;\n    </td><td>\n    &nbsp;\n    </td></tr>\n\n    <tr><td>\n    &nbsp;\n    </td><td>\n    <INPUT TYPE='submit' name=\"login\"\n      CLASS='qm-login Q-button-primary' data-verb=\"qm_start\"\n      VALUE=\"");
      out.print( decoder.k("logon_btn") + " &raquo; " );
      out.write("\">\n\n    </td></tr>\n  </table>\n</div>\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

  /* Data e ora da mostrare nel footer; se il formato non e' disponibile mostra il locale */
  String currentTime;
  // Throwable is caught so that the footer still renders if formatting the date fails in any way.
  try {
    currentTime = it.garlevan.tpf.U.gtData(decoder.k("dateformat_completeshort"), new java.util.Date() );
  } catch( Throwable t ) {
    currentTime = "LOCALE:"+decoder.getLocale();
  }

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // Logged-off visitors get the footer logo class and link through securedString, as in the header.
 if (user.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.garlevan.ch");
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print( lcpPrefs.securedString("qm-footer-logo",""));
      out.write("\" onclick=\"myhref('");
      out.print( lcpPrefs.securedString("https://www.garlevan.ch","") );
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( webApp );
      // A 1x1 spacer image with id syskeepalive is loaded from the web app's img folder.
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
 
	// Elapsed milliseconds since loadTimeStart, which was taken before the context initialisation,
	// so that work is counted. A start of t and a current time of t+42 prints "took: 42ms" inside
	// an HTML comment.
	out.println( "<!-- Page rendering took: " + (System.currentTimeMillis() - loadTimeStart)+"ms -->");

  // Invalidation comes after every session read. From here on the page uses only local variables,
  // and reading attributes from an invalidated session throws IllegalStateException, so moving
  // this earlier would break the rest of the page.
  if( contesto.defined("USER_SESSION_ABANDON") ) {
    session.invalidate();
    out.println( "<!-- Session abandon -->");
  }
  
      out.write("\n\n      ");
 // The footer version line follows the same split: plain for a logged-on user, through
 // securedString otherwise, with the formatted time appended in both cases.
 if (user.userLoggedOn()) { 
      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print( currentTime );
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print( lcpPrefs.securedString("26.10.3 -") );
      out.write(' ');
      out.print( currentTime );
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException means the page stopped on purpose, so it is neither cleared nor
      // reported.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            // A committed response can't be replaced, so what is buffered is flushed. Otherwise
            // clearBuffer discards the partial page so it is not mixed with the error page output.
            // An IOException here is ignored so that the original throwable is still reported.
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // handlePageException routes the throwable to the error page set in getPageContext. If
        // getPageContext itself failed there is no context, and the throwable is wrapped in a
        // ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs in finally, so the page context is handed back on success and on failure alike.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
