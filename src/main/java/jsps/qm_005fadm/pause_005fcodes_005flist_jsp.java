/*
 * Serves an HTML page that lists pause codes in a sortable table, with buttons to add, edit and
 * act on each entry. `_jspService` first rejects unsupported HTTP methods. It then calls
 * `start.initOggettiContesto` to prepare the session objects and reads them back: context,
 * decoder, user, errors and layout preferences. Next it writes the head, a header whose links
 * depend on whether the user is logged on, the table built from the context table `DATI_pcodes`,
 * and a footer with timing and version text. All output goes into one 8192-byte buffer, so headers
 * can still be set late and a failure before the first flush can discard partial HTML.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.YesNoDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.ButtonAnnullaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.ButtonEditDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public final class pause_005fcodes_005flist_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by every request; it supplies the page context at the start of `_jspService` and takes
   * it back in the `finally` block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included page fragment to a timestamp; `getDependants` hands it to the Jasper
   * runtime so it knows which fragments this page relies on.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", 1793008873421L);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", 1793008873421L);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", 1793008873421L);
  }

  /**
   * Package and class import sets are filled once at class load and returned as-is by
   * `getPackageImports` and `getClassImports`, for the runtime's name resolution.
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
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(18);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.ButtonAnnullaDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.ButtonEditDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.YesNoDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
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
   * Both fields are `volatile` so the double-checked locking in the two getters below publishes a
   * fully built object to other threads.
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
   * Built lazily on first call: the unsynchronized check avoids locking once the field is set, and
   * the second check inside the lock stops two threads from both creating it.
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
   * Same lazy, double-checked pattern as the expression factory, reading from the servlet config.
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

  /**
   * Handles every request: method check, then writing the whole page into the buffered writer,
   * with failures routed to the page-exception handler.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // The method filter is skipped for ERROR dispatches, so an error forwarded here from any HTTP
    // method still renders.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other verb, for example PUT or DELETE, receives 405 with the same Allow list.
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
      // Arguments set the error page to `/sys_errore_jsp.jsp`, request a session, and use an
      // 8192-byte auto-flushing buffer; the session flag is why `session` is usable below.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n");
 // Computed before any markup, but printed only once the head section starts.
 final String basicBundle = AssetManager.basicBundle(session,application, request); 
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

	// let's be extra sure the page doesn't cache.
	response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT");
	// These headers take effect only because the output written so far is still in the unflushed
	// buffer; once the buffer commits, header changes are ignored.
	response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma","no-cache");
	// Start time for the "Page rendering took" comment written into the footer.
	long StartTime = System.currentTimeMillis();
	
	// Must run before the attribute reads below, since they cast whatever it left in the session
	// under these keys.
	start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
	
	LContext	ctx 		= (LContext)session.getAttribute("TPF_CONTESTO");
	LDecoder 	decoder 	= (LDecoder)session.getAttribute("TPF_DECODER");
	LUser 		user		= (LUser)	session.getAttribute("TPF_USER");
	LErrors 	errors 		= (LErrors)session.getAttribute("TPF_ERRORI");
	
	
	// The error is consumed once: its text is copied, then the attribute is removed, so the
	// message reaches `doOnLoad` on this render only and not on the next page.
	String PAGE_STARTUP_ERROR = "";
	if(errors!=null) {
		PAGE_STARTUP_ERROR = errors.getError();
		errors = null;
		session.removeAttribute("TPF_ERRORI");
	}
	// One generator instance backs both "Add new entry" buttons and both button-column decorators
	// of the table.
	HtmlGeneratorEx QMHTMLGEN = new HtmlGeneratorEx(ctx,decoder);
	
	
	// Layout preferences are cached per session; the first request of a session builds and stores
	// them, later requests reuse the same object.
	LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
	
	// Creation of the LAYOUT_PREFS container if it doesnt exist yet. 
	if(layoutPrefs==null) {
	  layoutPrefs = new LayoutPrefsContainer(application, request);
	  session.setAttribute("LAYOUT_PREFS",layoutPrefs);
	}
	
	// Prefix for the form action and the keep-alive spacer image URL.
	final String webapp 	= Web.getWebApp(request);
	
	String QM_THEME 		= NoCache.getCurrentTheme(request, ctx);
	
	
      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( basicBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints `true` unless the `envMode` system property is set to something other than
      // `production`; when it is unset the default makes it `true`.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session,application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");
 
      // Logged-on users get the title text directly; otherwise it is passed through
      // `layoutPrefs.securedString` with "-" as the second argument.
      if (user.userLoggedOn() ) 
			{
			
      out.write("\n    <title>");
      out.print( "Vendor QueueMetrics version 26.10.3" );
      out.write("</title>\n  ");
  
			}
			else
			{
			
      out.write("\n    <title>");
      out.print( layoutPrefs.securedString("Vendor QueueMetrics version 26.10.3","-") );
      out.write("</title>\n  ");
 
			}
			
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, ctx) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // Passes the integer setting `WEB_DisableBackHistory` and the startup error, escaped by
      // `safeJSParmContent` so it sits inside the double-quoted JavaScript string literal.
      out.print( ctx.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(PAGE_STARTUP_ERROR) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 
//-- Qui ridefinisco il body del documento.
String qm_page_classLayer = "";

		     // Picks a body CSS class from the servlet's real path; the first matching name wins,
		     // so the order of tests matters. For example, a path ending in `memo.jsp` yields
		     // `qm-memo`.
		     String realPath = application.getRealPath(request.getServletPath());
		     
		     if(realPath.contains("synchronizer.jsp")) 
		       qm_page_classLayer = "qm-synchro";
		     else if(realPath.contains("reports.jsp"))
		       qm_page_classLayer = "qm-reports";
		     else if(realPath.contains("homepage"))
		       qm_page_classLayer = "qm-homepage";
		     else if(realPath.contains("qa.jsp"))
               qm_page_classLayer = "qm-qa";
           else if(realPath.contains("qap.jsp"))
               qm_page_classLayer = "qm-qap";
           else if(realPath.contains("memo.jsp"))
               qm_page_classLayer = "qm-memo";
           else if(realPath.contains("transcription.jsp"))
               qm_page_classLayer = "qm-transcription";
           else {
		       // Paths matching none of the names above get `qm-plain`, with `qm-admin` appended
		       // when the path contains `qm_adm`.
		       qm_page_classLayer = "qm-plain";
		       if( realPath.contains("qm_adm"))
		         qm_page_classLayer += " qm-admin";
		     }
		

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( qm_page_classLayer );
      // The single page form posts to the web app's `/tpf` endpoint; the two hidden fields below
      // carry the verb and parameter, and `onLoadApplicativo` resets them.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( webapp );
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
      // Logged-on users get the logo class as-is; anonymous users get it through `securedString`
      // with an empty fallback argument.
      if (user.userLoggedOn() ) {
      
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print( layoutPrefs.securedString("qm-logo", "") );
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      // The customer logo URL comes from the session's layout preferences.
      out.print( layoutPrefs.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
      if (user.userLoggedOn() ) {
      
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // Name and class description are HTML-escaped with `Str.safeHtml` before being written.
      out.print( Str.safeHtml(user.getRealName()) );
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml(user.getDesClasse()) );
      out.write("\n          </div>\n      ");
}
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( decoder.k("hdr_links") );
      out.write("\">\n\n\n        ");
      
          
          // The whole set of header links is emitted only for a logged-on user; the tasks link
          // additionally needs the `TASKS` key.
          if (user.userLoggedOn() ) {
            if(user.hasKey("TASKS")) {
              // The task link is written whichever way the `TASKS_toBeDone` count turns out; the
              // two branches differ only in whitespace.
              if(ctx.getI("TASKS_toBeDone") > 0) {out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");} else { 
                 out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 }
                
                // The RSS link appears only when `RSS_TASKS` is non-empty, and it opens in a
                // window named `_new`.
                String rss_tasks = ctx.getS("RSS_TASKS");
                if(rss_tasks.length() > 0) {
                out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print( rss_tasks );
      out.write("\" title=\"");
      out.print( decoder.k("hdr_tasks_rss") );
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
} 
                
              }
            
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
      // The flip menu is built per request from the context, user and decoder, then drawn into
      // `xMenu1`.
      out.println( QmFlipMenu.generateQmFlipMenu(ctx, user,decoder).drawHtml(ctx) );
      // The hamburger opens the menu on hover. On mouse-leave it waits 300 ms, then hides the menu
      // unless the leave point lies inside the menu's box, which is extended 16 px upward to cover
      // the gap between button and menu.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
//-- pageContainer |00_page_header.jspf|
      out.write("\n<script defer>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"\";\n}\n</script>\n");
      out.write("\n<center>\n<b>Pause Codes Configuration</b> <p>\n\n");
      // Verb `qm_cfg_pcodes_add`; the same button is repeated under the table so it can be reached
      // from either end of a long list.
      out.print( QMHTMLGEN.button("Add new entry", true, "", "qm_cfg_pcodes_add", "") );
      out.write("\n<p> &nbsp;\n\n");

// Rows come from the context table `DATI_pcodes`. The sortable columns read indexes 1, 2, 4 and 3
// in that order, so Key is shown last even though its index comes before Billable's.
LTable T = ctx.getLt("DATI_pcodes");
SmartTable ST = new SmartTable("x",T);
ST.addSortableColumn("Code", 1 ,"100px",  new SafeHtmlDecor(), "T");
ST.addSortableColumn("Description",  2 ,"200px", new SafeHtmlDecor(), "T");
ST.addSortableColumn("Billable?",    4 ,"50px",  new YesNoDecor(), "H");
ST.addSortableColumn("Key",          3 ,"50px",  new SafeHtmlDecor(), "T");

// Two unsortable, unlabelled columns bound to index 0 render the per-row edit button and the
// `ButtonAnnullaDecor` button, both through `QMHTMLGEN`.
ST.addColumn("&nbsp;", 0, "20px", new ButtonEditDecor(QMHTMLGEN));
ST.addColumn("&nbsp;", 0, "20px", new ButtonAnnullaDecor(QMHTMLGEN));

      // `println` adds a trailing newline after the rendered table markup.
      out.println( ST.render() );
      out.write("\n<br>\n<small>Click on a column name to sort data.</small>\n<p>\n");
      out.print( QMHTMLGEN.button("Add new entry", true, "", "qm_cfg_pcodes_add", "") );
      out.write("\n</center>\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 
  // The date uses the locale's `dateformat_completeshort` pattern; if the call throws for any
  // reason, the footer shows "LOCALE:" followed by the decoder's locale instead.
  String datestring = "";
  try { 
    datestring = U.gtData(decoder.k("dateformat_completeshort"),new java.util.Date());
  } catch (Throwable sdfe ) { datestring = "LOCALE:" + decoder.getLocale();  }

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
// Same logged-on versus anonymous split as the header logo, here also applied to the footer link
// target.
if (user.userLoggedOn() ) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.vendor.example" );
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print( layoutPrefs.securedString("qm-footer-logo", "") );
      out.write("\" onclick=\"myhref('");
      out.print( layoutPrefs.securedString("https://www.vendor.example", "") );
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( webapp );
      // A 1x1 image with id `syskeepalive` is placed in the footer.
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

        // Elapsed time since `StartTime`: for example, a start at 1000 ms and a write at 1042 ms
        // give "took: 42ms". Because this runs before the footer's end, it does not cover the
        // remaining output.
        out.println("<!-- Page rendering took: "+(System.currentTimeMillis() - StartTime)+"ms -->");
				// The session is invalidated only after every session read on this page; the
				// remaining footer code uses local variables only.
				if(ctx.defined("USER_SESSION_ABANDON")) {
					session.invalidate();
					out.println("<!-- Session abandon -->");
				}	
			
      out.write("\n\n      ");
// The version text is shown directly to logged-on users and through `securedString` otherwise,
// followed by the date string.
if (user.userLoggedOn() ) { 
      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print( datestring );
      out.write("\n      ");
} else { 
      out.write("\n          ");
      out.print( layoutPrefs.securedString("26.10.3 -") );
      out.write(' ');
      out.print( datestring );
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // A `SkipPageException` ends the page silently. For other failures, output already sent to
      // the client is flushed; otherwise the buffered partial HTML is cleared before handing off
      // to the error page.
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
        // Without a page context, meaning the failure happened before it was created, the error is
        // wrapped in a `ServletException` and rethrown.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including early failures; a `null` page context is passed through when
      // none was obtained.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
