/*
 * Builds the HTML page for editing a single pause code. The header, the form body and the footer
 * are all written in order by _jspService. Session objects prepared by start.initOggettiContesto
 * (context, decoder, user, pending errors) feed every section. The form fields read their values
 * from context keys prefixed TABPAUSE_CODES_ through HtmlGeneratorEx. The buttons submit a verb in
 * the hidden TPF_VERBO field of the page's single form, which posts to the web app's "/tpf" path.
 * The page context taken at the start of the request is released in the finally block whatever
 * happens in between.
 */
package jsps.qm_005fadm;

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

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

/**
 * Servlet class whose _jspService writes the whole page; the static maps and sets below are only
 * reported back to the servlet container through the getter methods.
 */
@SuppressWarnings("all")
public final class pause_005fcodes_005feditor_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Maps each included header or footer fragment path to a stamp, handed out by getDependants so
   * the container can detect when one of the fragments has changed.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // A LinkedHashMap keeps the fragments in insertion order; 3 is only the initial capacity and
    // matches the three entries.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // The package and class import sets are exposed through getPackageImports and getClassImports;
    // 16 and 12 are initial capacities, not limits.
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
   * Both fields are volatile so that the double-checked lazy initialisation below never hands
   * another thread a reference before the object is fully assigned.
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
   * The first check skips locking once the factory is set; the second check, inside the lock,
   * stops two threads that both saw null from creating it twice.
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
   * Same double-checked pattern as the expression factory, here resolving the InstanceManager from
   * this servlet's config.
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

    // Error dispatches skip the method filter so the page can still render while reporting an
    // error, whatever the original method was.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and no body; any other method outside GET,
      // POST and HEAD gets a 405 with the same header.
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
      // Arguments are the servlet, request, response, the error page URL, a session that is
      // required, an 8192-byte output buffer and autoflush on; the buffer is what lets the catch
      // block below discard partial output.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n");
// The asset bundle markup is computed here but printed later, inside the head element.
String basicBundle=AssetManager.basicBundle( session, application, request)
;
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
	
	// The three headers forbid caching, so every visit renders again from the current session
	// state rather than from a stored copy.
	response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
	response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma","no-cache");
  // The start time is kept for the render-time comment written in the footer.
  long startTime=System.currentTimeMillis();
  // This call has to come first, because the four session attributes read next are cast straight
  // to LContext, LDecoder, LUser and LErrors.
  start.initOggettiContesto( session, application, request.getHeader("Accept-Language") );
  LContext mioContesto = (LContext)session.getAttribute("TPF_CONTESTO");
  LDecoder mioDecoder = (LDecoder)session.getAttribute("TPF_DECODER");
  LUser mioUser = (LUser)session.getAttribute("TPF_USER");
  LErrors mioErrors = (LErrors)session.getAttribute("TPF_ERRORI");
  String errorString = "";
  // A pending error is consumed once: its text is copied and the session attribute is removed, so
  // it reaches only this render; with no pending error the text stays empty.
  if (mioErrors != null)
  {
    errorString = mioErrors.getError();
    mioErrors = null;
    session.removeAttribute("TPF_ERRORI");
  }

  HtmlGeneratorEx h = new HtmlGeneratorEx( mioContesto, mioDecoder);

  // Layout preferences are built at most once per session and reused from the LAYOUT_PREFS
  // attribute afterwards.
  LayoutPrefsContainer layoutPrefs =(LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
  if( layoutPrefs == null)
  {
    layoutPrefs = new LayoutPrefsContainer( application, request);
    session.setAttribute("LAYOUT_PREFS", layoutPrefs);
  }

  // The web app prefix is reused both for the form action and for the spacer image in the footer.
  String webApp =  Web.getWebApp( request);


      String currentTheme = NoCache.getCurrentTheme( request, mioContesto);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(basicBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true only when the envMode system property is absent or equals "production"; any
      // other value prints false.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload( session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
 if( mioUser.userLoggedOn() ) { 
      out.write("\n    <title>");
      out.print("Vendor QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
 } else { 
      out.write("\n    <title>");
      out.print(layoutPrefs.securedString( "Vendor QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, mioContesto));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the WEB_DisableBackHistory integer and the error text; the text goes
      // through safeJSParmContent because it is written inside a double-quoted JavaScript string.
      out.print(mioContesto.getI( "WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errorString));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 
  // The body class is chosen from the real file path of the servlet path, and the first matching
  // substring wins. For this editor the path contains none of the listed page names but does
  // contain "qm_adm", so the class becomes "qm-plain qm-admin".
  String myPath = application.getRealPath(request.getServletPath());
  
  String currentPageType = "qm-plain";
  
  if( myPath.contains( "synchronizer.jsp")) {
      currentPageType = "qm-synchro";
  }  else if( myPath.contains( "reports.jsp")) {
    currentPageType = "qm-reports";
  }  else if( myPath.contains( "homepage")) {
    currentPageType = "qm-homepage";
  }  else if( myPath.contains( "qa.jsp")) {
    currentPageType = "qm-qa";
  }  else if( myPath.contains( "qap.jsp")) {
    currentPageType = "qm-qap";
  }	else if( myPath.contains( "memo.jsp")) {
			currentPageType = "qm-memo";
  }	else if( myPath.contains( "transcription.jsp")) {
    currentPageType = "qm-transcription";
  }  else {

      
	  // setup an admin pages
	  if( myPath.contains( "qm_adm")) {
		  currentPageType += " qm-admin";
	  }
  }
  

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(currentPageType);
      // The hidden TPF_VERBO and TPF_XPAR1 inputs carry the action verb and its parameter when the
      // form posts to webApp + "/tpf".
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(webApp);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // When a user is logged on, the logo title is printed directly; otherwise the class name is first
 // passed through layoutPrefs.securedString.
 if (mioUser.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(mioDecoder.k( "hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print(layoutPrefs.securedString( "qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(mioDecoder.k( "hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(mioDecoder.k( "hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(layoutPrefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 if (mioUser.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // The user's real name and class description are escaped with Str.safeHtml before being
      // placed into the markup.
      out.print(Str.safeHtml( mioUser.getRealName()));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print(Str.safeHtml( mioUser.getDesClasse()));
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(mioDecoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
 if (mioUser.userLoggedOn()) { 
 // Task links appear only for logged-on users holding the TASKS key; the RSS link is added only
 // when the RSS_TASKS context value is non-empty.
 if( mioUser.hasKey( "TASKS")) { 

              if( mioContesto.getI( "TASKS_toBeDone") > 0 ) { 
            
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(mioDecoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else { 
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(mioDecoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 

              String rssTasks = mioContesto.getS("RSS_TASKS");
              if( rssTasks.length() > 0 ){ 
            
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(rssTasks);
      out.write("\" title=\"");
      out.print(mioDecoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 } 
 } 
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print(mioDecoder.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print(mioDecoder.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print(mioDecoder.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print(mioDecoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print(mioDecoder.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The navigation menu is built from the context, user and decoder, then drawn as HTML inside
      // xMenu1.
      out.println(QmFlipMenu.generateQmFlipMenu( mioContesto, mioUser, mioDecoder).drawHtml( mioContesto)); 
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
// Loads the "masterkey_abilitato" list into the decoder; this must happen before the isBillable
// combo below, which names that list as its source.
mioDecoder.load( "masterkey_abilitato", "masterkey_abilitato.txt", 0,1)
;
      // On load, the page script resets the verb and parameter fields to empty strings and then
      // focuses the status code text box.
      out.write("\n<script defer>  \nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"\";\n        setFocus( \"TABPAUSE_CODES_pcode\" );\n}\n</script>\n");
// One inline style string is shared by every input in the table.
String stile_0="width: 360px;"
;
      out.write("\n<center>\n<b>Edit pause codes</b> \n  \n<p> &nbsp;\n<table class=\"ST\">\n<!--\n<tr><td>\nstatus_id\n</td><td>\n");
      // The pcode_id box sits inside an HTML comment, so its markup is still sent but the browser
      // never displays it.
      out.print(h.textBox("TABPAUSE_CODES_pcode_id", true, stile_0, 100));
      out.write("\n</td></tr>\n-->\n<tr><td>\nStatus code:\n</td><td>\n");
      // Each box name doubles as the context key it reads, following the TABPAUSE_CODES_ prefix
      // used across this form.
      out.print(h.textBox("TABPAUSE_CODES_pcode", true, stile_0, 45));
      out.write("\n</td></tr>\n<tr><td>\nDescription:\n</td><td>\n");
      out.print(h.textBox("TABPAUSE_CODES_pcode_desc", true, stile_0, 100));
      out.write("\n</td></tr>\n<tr><td>\nSecurity key:\n</td><td>\n");
      out.print(h.textBox("TABPAUSE_CODES_read_key", true, stile_0, 100));
      out.write("\n</td></tr>\n<tr><td>\nCounts as Billable activity?\n</td><td>\n");
      // The billable choice is a combo filled from the masterkey_abilitato list loaded above, with
      // "0" passed as the last argument.
      out.print(h.combo("TABPAUSE_CODES_isBillable", true, stile_0, "masterkey_abilitato", "0"));
      out.write("\n</td></tr>\n<tr><td>\nCreated by:\n</td><td>\n");
      // The creation and update entries are shown as read-only text, escaped with Str.safeHtml,
      // rather than as input boxes.
      out.print(Str.safeHtml(mioContesto.getS("TABPAUSE_CODES_nomedata_insert")));
      out.write("  &nbsp;\n</td></tr>\n<tr><td>\nLast updated:\n</td><td>\n");
      out.print(Str.safeHtml(mioContesto.getS("TABPAUSE_CODES_nomedata_update")));
      out.write(" &nbsp;\n</td></tr>\n</table>\n<p> &nbsp;\n    ");
      // Each button posts its own verb: qm_cfg_pcodes_commit for Save and qm_cfg_pcodes for Back.
      out.print(h.button("Save", true, "", "qm_cfg_pcodes_commit", ""));
      out.write("\n    ");
      out.print(h.button("Back", true, "", "qm_cfg_pcodes", ""));
      out.write("\n    ");
      // The New button's flag is true only when TABPAUSE_CODES_pcode_id is above zero; a record
      // whose id is 0 passes false.
      out.print(h.button("New", mioContesto.getI( "TABPAUSE_CODES_pcode_id")> 0, "", "qm_cfg_pcodes_add", ""));
      out.write("\n</center>\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
// The footer timestamp uses the decoder's "dateformat_completeshort" pattern. Any Throwable while
// formatting falls back to "LOCALE:" plus the decoder locale, so the footer still renders.
String lastUpdated = "";
try {
    lastUpdated = U.gtData( mioDecoder.k( "dateformat_completeshort"), new java.util.Date());
} catch( java.lang.Throwable lt) {
    lastUpdated = "LOCALE:"+mioDecoder.getLocale();
}

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // A logged-on user gets the footer logo and its link target written as-is; otherwise both pass
 // through layoutPrefs.securedString.
 if (mioUser.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.vendor.example");
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print(layoutPrefs.securedString( "qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(layoutPrefs.securedString( "https://www.vendor.example", ""));
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webApp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
  
          // Elapsed milliseconds since startTime are sent as an HTML comment. For example, starting at
          // 1000 and reaching here at 1042 gives "took: 42ms".
          out.println("<!-- Page rendering took: "+(System.currentTimeMillis()-startTime)+"ms -->");
        
        // When USER_SESSION_ABANDON is defined, the session is invalidated here; the rest of the
        // footer is still written from values already held in local variables.
        if( mioContesto.defined( "USER_SESSION_ABANDON") ) {
            session.invalidate();
            out.println("<!-- Session abandon -->");
        }

      out.write("\n\n      ");
 // The version text is printed directly for a logged-on user and through securedString otherwise,
 // followed in both cases by the timestamp.
 if (mioUser.userLoggedOn()) { 
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(lastUpdated);
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print(layoutPrefs.securedString( "26.10.3 -"));
      out.write(' ');
      out.print(lastUpdated);
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // A SkipPageException ends the page silently. For any other Throwable, unsent buffered
      // output is cleared, or flushed if the response is already committed, before the exception
      // goes to the page context or is wrapped in a ServletException.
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
      // Releasing the page context in finally returns it to the factory even when rendering failed
      // or returned early through an exception.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
