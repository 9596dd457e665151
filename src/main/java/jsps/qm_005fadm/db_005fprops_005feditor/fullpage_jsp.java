/*
 * Renders the full HTML page of the database properties editor: a shared header with user links
 * and menu, a search, sort and add toolbar, the current properties table, a modal container and a
 * shared footer. `_jspService` is the single entry point; it reads the context, decoder, user and
 * error objects from the session, then writes the page top to bottom into a buffered `JspWriter`.
 * The toolbar and table are wired with htmx attributes that post to `qm_props_editor.do`, so the
 * list and the edit form are refreshed in place without reloading this page. The remaining members
 * only answer the JSP container's questions about includes, imports and lazily created helpers.
 */
package jsps.qm_005fadm.db_005fprops_005feditor;

import it.garlevan.app.queuemetrics._tpf_staging.Htmx;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.MonospaceDecorator;
import it.garlevan.app.queuemetrics.smartTableDecorators.MonospacePasswordDecorator;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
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

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

/**
 * A JSP page class: the container calls `_jspService` once per request, and the static maps below
 * are shared by every instance.
 */
public final class fullpage_jsp extends HttpJspBase implements JspSourceDependent, JspSourceImports {

  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to a last-modified stamp, so the JSP container can check
   * whether any of these included files changed; the insertion order of the `LinkedHashMap` is
   * kept.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // The capacity of 5 matches the five includes registered below.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(5);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/qm_adm/db_props_editor/props_list.jsp", Long.valueOf(1793008873441L));
    _jspx_dependants.put("/qm_adm/db_props_editor/htmx_modal.jspf", Long.valueOf(1793008873441L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package and class import lists that the JSP runtime reads through `getPackageImports` and
   * `getClassImports`; both are filled once in the static block and only read afterwards.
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
    // These class names are reported to the container as imports; the listing includes some
    // classes that the page body never references.
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(20);
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.AssetManager");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.autenticazione.start");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.IconLib");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmFlipMenu");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmHtmlGenerator");
    _jspx_imports_classes.add("org.slf4j.Logger");
    _jspx_imports_classes.add("org.slf4j.LoggerFactory");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.KnownUrls");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics._tpf_staging.Htmx");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.SmartTable");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.MonospaceDecorator");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.MonospacePasswordDecorator");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor");
    _jspx_imports_classes.add("it.garlevan.tpf.common.containers.LTable");
  }

  /**
   * Both helpers are created lazily on first request; `volatile` makes a value written inside the
   * synchronized block visible to threads that read it without locking.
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
   * Double-checked locking: the unsynchronized null test keeps the common path lock-free, and the
   * second test inside `synchronized` stops two threads that both saw null from each building a
   * factory.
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
   * Same double-checked pattern as `_jsp_getExpressionFactory`, here for the instance manager
   * taken from the servlet config.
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
   * No per-instance setup or teardown; all state lives in static fields or per-request locals.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Writes the whole page in document order; any `Throwable` thrown while rendering is routed to
   * the error page configured on the page context.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method check, so this page can still render while an error is
    // being forwarded for a request whose original method was not GET, POST or HEAD.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS only gets an `Allow` header and an empty body; every method other than GET, POST
      // or HEAD gets a 405 with the same `Allow` list.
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
      // Arguments: error page `/sys_errore_jsp.jsp`, session required, an 8192-character output
      // buffer, and autoflush on; the buffer is what lets the catch block below clear partial
      // output before forwarding.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n");
  
	// The htmx asset markup is computed before anything else and printed inside `<head>` later.
	String htmx_bundle = AssetManager.htmxBundle(session, application, request);

      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 
	// The `Expires` date lies in the past and caching is forbidden in both HTTP/1.1 and HTTP/1.0
	// form, so browsers and proxies always refetch the page.
	response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
	response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma", "no-cache");
	// Start of the render-time measurement that the footer prints as an HTML comment.
	long startTime = System.currentTimeMillis();
	
	// Runs before the session lookups below, which cast the `TPF_*` attributes to their container
	// types.
	start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
	LContext oContesto = (LContext)session.getAttribute("TPF_CONTESTO");
	LDecoder oDec = (LDecoder)session.getAttribute("TPF_DECODER");
	LUser oUser = (LUser)session.getAttribute("TPF_USER");
	LErrors oError = (LErrors)session.getAttribute("TPF_ERRORI");
	// Stays empty unless a pending error was stored; it becomes the second argument of `doOnLoad`
	// in the page script.
	String errorPop = "";
	// The pending error is read once and then removed from the session, so it is shown on this
	// render only and not on the next page.
	if (oError!=null) {
		errorPop = oError.getError();
		oError = null;
		session.removeAttribute("TPF_ERRORI");	
	} 
	
	HtmlGeneratorEx oHtml = new HtmlGeneratorEx(oContesto, oDec);

	// Layout preferences are built on the first request of a session and then reused from the
	// session on later requests.
	LayoutPrefsContainer layout = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
	if (layout==null) {
		layout = new LayoutPrefsContainer(application, request);
		session.setAttribute("LAYOUT_PREFS", layout);
	}


	// Prefix for the form action and for image paths written further down.
	String webApp = Web.getWebApp(request);

	NoCache.getCurrentTheme(request, oContesto);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(htmx_bundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true when the system property `envMode` is absent or equals `production`, and false
      // for any other value.
      out.print( System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
 // Logged-on users get the title string as is; others get it passed through `layout.securedString`
 // with `-` as the second argument.
 if (oUser.userLoggedOn()) { 
      out.write("\n    <title>");
      out.print("Garlevan QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
 } else { 
      out.write("\n    <title>");
      out.print(layout.securedString("Garlevan QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, oContesto));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // `doOnLoad` receives the numeric `WEB_DisableBackHistory` setting and the pending error
      // text, run through `Tag.safeJSParmContent` because it sits inside a double-quoted
      // JavaScript string.
      out.print( oContesto.getI("WEB_DisableBackHistory") );
      out.write(", \"");
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errorPop) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 // Picks a body CSS class from the real file path of the servlet path; the first matching
 // substring wins. For example, a path containing `qm_adm` but none of the page names above gets
 // `qm-plain qm-admin`.
 String bodyClass = "";
    String currPath = application.getRealPath(request.getServletPath());
    if (currPath.contains("synchronizer.jsp"))
      bodyClass = "qm-synchro";
    else if (currPath.contains("reports.jsp"))
      bodyClass = "qm-reports";
    else if (currPath.contains("homepage"))
      bodyClass = "qm-homepage";  
    else if (currPath.contains("qa.jsp"))
      bodyClass = "qm-qa";   
    else if (currPath.contains("qap.jsp"))
      bodyClass = "qm-qap";   
    else if (currPath.contains("memo.jsp"))
      bodyClass = "qm-memo";    
    else if (currPath.contains("transcription.jsp"))
      bodyClass = "qm-transcription";    
    else {
      bodyClass = "qm-plain";
      if (currPath.contains("qm_adm")) {
        bodyClass += " qm-admin";
      }      
    }  
              

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( bodyClass );
      // A single POST form wraps the whole body; its hidden `TPF_VERBO` and `TPF_XPAR1` fields
      // carry the action and parameter sent to `webApp` + `/tpf`.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( webApp );
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // The logo element is always emitted; for anonymous users its class name goes through
 // `layout.securedString` with an empty fallback.
 if ( oUser.userLoggedOn() ) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( oDec.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print(layout.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( oDec.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( oDec.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      out.print( layout.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // The user's real name and class description are filtered through `Str.safeHtml` before being
 // written into the header.
 if ( oUser.userLoggedOn() ) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print( Str.safeHtml( oUser.getRealName() ) );
      out.write(" | ");
      out.print( Str.safeHtml( oUser.getDesClasse() ) );
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(oDec.k("hdr_links"));
      out.write("\">\n\n\n        ");
 
        // Task, reset, user info, licence, home and logoff links are emitted only for a logged-on
        // user; anonymous users get an empty button container.
        if( oUser.userLoggedOn() ) { 
          /* only if logged in */
          
          /* tasks page only if the user has the keys */
          if( oUser.hasKey("TASKS") ){ 
            // Counts the tasks still to be done from the context value `TASKS_toBeDone`; both
            // branches emit a link with the same verb and title.
            boolean tasksPendientes = ( oContesto.getI("TASKS_toBeDone")>0 );
            if( tasksPendientes ) { 
                
              out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
              out.print(oDec.k("hdr_tasks"));
              out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 
            } else { 
                
              out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
              out.print(oDec.k("hdr_tasks"));
              out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
  
            } 

            /* RSS icon for tasks */
            String rssUrl = oContesto.getS("RSS_TASKS");
            // The RSS link is added only when `RSS_TASKS` is non-empty, and it opens in a separate
            // window.
            if( rssUrl.length() > 0 ) { 
                
              out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
              out.print( rssUrl );
              out.write("\" title=\"");
              out.print( oDec.k("hdr_tasks_rss") );
              out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
  
            } 
          } /* tasks */ 
      // The links carry their action in `data-verb` and `data-param` attributes rather than in
      // `href`; only the home link has a real URL.
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print(oDec.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print(oDec.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print(oDec.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print(oDec.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print(oDec.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } /* only logged in */  
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The flip menu is built from the context, user and decoder, then drawn to HTML with the
      // context.
      out.println( QmFlipMenu.generateQmFlipMenu(oContesto, oUser, oDec).drawHtml(oContesto));
      // Hover menu: leaving the hamburger starts a 300 ms timer that hides the menu unless the
      // last pointer position falls inside the menu box (its top extended by 16 px); entering the
      // menu cancels that timer.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      // `onLoadApplicativo` clears both hidden form fields so a reload never resubmits an old
      // action, then puts focus on the search box.
      out.write("\n\n\n<script defer>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"\";\n    setFocus( \"ED_search\" );\nhtmx.logAll();\n}\n</script>\n\n<div class=\"L-column L-gap-24 L-padding-48\">\n  <h2>");
      out.print( oDec.k("cfgprops_title") );
      out.write("</h2>\n  <div class=\"L-column L-gap-24\">\n    <div class=\"L-row L-justify-spacebetween L-gap-24\">\n      <div class=\"L-row L-gap-24 L-align-center\">\n        ");
      out.write("\n        <div class=\"LSearchBar\">\n          <input \n            class=\"LSearchBar-input\"\n            name=\"ED_search\"\n            id=\"ED_search\"\n            ");
      // Given the request, the attribute name `value` and the field `ED_search`; its output is
      // written inside the input tag among its attributes.
      out.print( Htmx.quotedParam(request, "value", "ED_search") );
      // The search posts `TPF_XPAR1=LIST` plus the chosen `ED_sort` radio to `qm_props_editor.do`,
      // 500 ms after typing stops or as soon as either sort radio changes, and the response
      // replaces the `#div_current_properties` block.
      out.write("\n            placeholder=\"Search\"\n            hx-post=\"./qm_props_editor.do\"\n            hx-vals='{\"TPF_XPAR1\": \"LIST\"}'\n            hx-include=\"[name='ED_sort']\"\n            hx-trigger=\"input changed delay:500ms, change from:#sort_date, change from:#sort_name\"\n            hx-target=\"#div_current_properties\"\n            hx-indicator=\".htmx-spinner-indicator\"\n          >\n          <span title=\" \" class=\"LIcon LIcon-without-padding\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: default;\">\n            <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n            </svg>\n          </span>\n        </div>\n\n        <div class=\"L-row L-gap-8\">\n");
      out.write("          <p class=\"L-tertiary-text L-text-nowrap\" style=\"margin: 0;\">\n            ");
      out.print( oDec.k("cfgprops_sort_by") );
      // Sort by name is checked by default, so the first htmx search sends `ED_sort=NAME`.
      out.write("\n          </p>\n          <div class=\"L-radio\">\n            <input type=\"radio\" id=\"sort_name\" name=\"ED_sort\" value=\"NAME\" checked>\n            <label for=\"sort_name\" class=\"radio-label\">");
      out.print( oDec.k("cfgprops_sort_byname") );
      out.write("</label><br>\n          </div>\n          <div class=\"L-radio\">\n            <input type=\"radio\" id=\"sort_date\" name=\"ED_sort\" value=\"DATE\">\n            <label for=\"sort_date\" class=\"radio-label\">");
      out.print( oDec.k("cfgprops_sort_bydate") );
      out.write("</label>\n          </div>\n        </div>\n\n        ");
      out.write("\n        <div>\n          <input type=\"button\" class=\"Q-button-primary\" value=\"");
      out.print(oDec.k("art_featureAddBtn"));
      out.write("\"\n            ");
      // The add button posts the `CHANGE` action with an empty `ED_item`; the reply fills the
      // modal content, and the `_` script opens the modal once htmx has loaded the reply.
      out.print( Htmx.hxPostWithVals("qm_props_editor", "CHANGE", request, "ED_item=") );
      out.write("\n            hx-target=\"#page-modal-content\"\n            hx-swap=\"innerHTML\"\n            _=\"on htmx:afterOnLoad openPageModal()\"  >\n        </div>\n\n        ");
      // The spinner carries the `htmx-spinner-indicator` class that the search input's
      // `hx-indicator` points at, so it shows only while a request is in flight.
      out.write("\n        <div hx-trigger=\"load\">\n          <img alt=\"Loading...\" class=\"htmx-spinner-indicator\" width=\"24\" src=\"");
      out.print(webApp);
      out.write("/img/Q-spinner.svg\"/>\n        </div>\n\n        ");
      out.write("\n        ");
      out.write("\n      </div>\n      ");
      // Export opens `qm_props_editor.do?EXPORT` in a new window instead of going through htmx.
      out.write("\n        <a \n          type=\"button\"\n          class=\"Q-button-secondary\"\n          href=\"./qm_props_editor.do?EXPORT\"\n          target=\"_new\"\n        >\n          ");
      out.print(oDec.k("rt3_export_schema"));
      out.write("\n        </a>\n      </div>\n    </div>\n    <div class=\"L-font-14 L-tertiary-text\">\n      ");
      // Notice text from the decoder, shown between the toolbar and the properties list.
      out.print(oDec.k("cfgprops_notice"));
      out.write("\n    </div>\n\n\n\n\n    ");
      out.write("\n\n\n\n\n\n\n\n\n\n");
  
  // The list fragment takes its decoder and table from the request through `Htmx`, not from the
  // session variables above; the table is looked up under `current_properties`.
  LDecoder po_Dec = Htmx.oDec(request);
  LTable po_LTable = Htmx.getLt(request, "current_properties");

      // This div is the htmx search target, so a `LIST` response swaps out the count and the table
      // together.
      out.write("\n\n\n<div id=\"div_current_properties\" class=\"L-column L-gap-16\">\n  <div class=\"L-tertiary-text\">\n    ");
      out.print( po_Dec.k("cfgprops_n_items") );
      out.write(':');
      out.write(' ');
      // The item count is the row count of the same `LTable` that feeds the table below.
      out.print( po_LTable.numRows() );
      out.write("\n  </div>\n\n  ");
 
    // Columns 0 to 3 of the table are name, value, comment and the buttons column (HTML); the
    // value column is rendered with the password decorator.
    SmartTable currTable = new SmartTable("tbl_current_properties", po_LTable);
    currTable.setDecoder(po_Dec);
    // Each `addColumn` call gets a header text, the source column index of the `LTable`, an empty
    // string and a cell decorator; the button column has an empty header.
    currTable.addColumn(po_Dec.k("cfgprops_col_name"), 0, "", new MonospaceDecorator());
    currTable.addColumn(po_Dec.k("cfgprops_col_value"), 1, "", new MonospacePasswordDecorator());
    currTable.addColumn(po_Dec.k("cfgprops_col_comment"), 2, "", new MonospaceDecorator());
    currTable.addColumn("", 3, "", new DangerouslySetHTMLDecor());
    currTable.withTableClass("Q-table qm-table Q-table-small L-width-100 qm-table-striped");
    // `println` writes the rendered table markup after the count and before the closing div.
    out.println(currTable.render());
  

      out.write("\n</div>\n\n\n");
      out.write("\n  </div>\n</div>\n\n\n");
      // `openPageModal` and `closePageModal` open and close the `page-modal` element through the
      // page-level modal helpers; the add button's `_` script calls the first one.
      out.write("\n\n\n\n<script>\n//\nfunction openPageModal() {\n  window.openGarlevanModal(\"page-modal\")\n}\n\nfunction closePageModal() {\n  window.closeGarlevanModal(\"page-modal\")\n}\n\n</script>\n\n\n\n<!-- Your custom modal structure -->\n<div id=\"page-modal\" garlevan-modal>\n    <div id=\"page-modal-content\">\n      <!-- Content loaded via HTMX will appear here -->\n\n      <h1>Sono il modale</h1>\n\n    </div>\n  </div>\n</div>\n\n");
      out.write("\n\n");
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
	String pageLastUpdated;
	// The footer date uses the locale's `dateformat_completeshort` pattern; if formatting throws
	// anything, the footer shows `LOCALE:` followed by the decoder locale instead.
	try {
		pageLastUpdated = U.gtData(oDec.k("dateformat_completeshort"), new java.util.Date());
	} catch (Throwable t) {
		pageLastUpdated = "LOCALE:"+oDec.getLocale();
	}

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // Logged-on users get the footer logo and link as they are; for others both the class and the URL
 // go through `layout.securedString` with an empty fallback.
 if ( oUser.userLoggedOn() ) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.vendor.example" );
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print(layout.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(layout.securedString("https://www.vendor.example", ""));
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webApp);
      // The 1×1 spacer image with id `syskeepalive` is part of the footer markup.
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

          // Elapsed time since startTime was set near the top, written as an HTML comment
          // only.
          out.println("<!-- Page rendering took: " + (System.currentTimeMillis()-startTime) + "ms -->");
          // When the context defines `USER_SESSION_ABANDON`, the session is invalidated after all
          // session reads are done, so the rest of the page renders and only later requests see
          // the ended session.
          if (oContesto.defined("USER_SESSION_ABANDON")) {
            session.invalidate();
            out.println("<!-- Session abandon -->");
          }    
        
      out.write("\n\n      ");
 // Footer version text: printed as is for logged-on users and through the one-argument
 // `securedString` otherwise, followed in both cases by the formatted date.
 if ( oUser.userLoggedOn() ) { 
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(pageLastUpdated);
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print(layout.securedString("26.10.3 -"));
      out.write(' ');
      out.print(pageLastUpdated);
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      // Closes the form opened in the header; it wraps the whole page body.
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // `SkipPageException` ends rendering without going to the error page; anything else does go
      // there.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // If the response is already committed, the partial page is flushed because it can no
        // longer be withdrawn; otherwise the buffer is cleared so the error page starts from empty
        // output. An `IOException` here is ignored so that the original error still gets handled.
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // With a page context, the throwable goes to the configured error page; without one, it is
        // wrapped in a `ServletException`.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including errors, so the page context taken from the factory is always
      // given back.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
