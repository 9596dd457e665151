/*
 * Renders the task detail page as HTML for one request. The service method rejects methods other
 * than GET, POST, HEAD and OPTIONS and sets no-cache headers. It then prepares the session's
 * context objects and writes the shared header, the task title, message, notes field, action
 * buttons and two tables, all read from the LContext under TASK_DETAIL_* and TASK_tskid keys,
 * followed by the footer. Buttons act through the page's single POST form or through popups. A
 * failure at any step goes to the error page through the page context, which the finally block
 * releases once the try is entered.
 */
package jsps.tasks;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.tasks.taskIconDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.tasks.taskProcessFieldDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.tasks.taskStatusDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.Tag;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings({"unchecked","rawtypes"})
public final class qm_005ftaskdetail_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  // Shared by all requests to obtain and release the page context and to reach the JSP application
  // context.
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  // Maps each included fragment path to a timestamp, handed to the JSP runtime through
  // getDependants so it can tell when an included fragment has changed.
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // Insertion-ordered map sized for its four entries.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/fullPagePopup.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  // Package and class import sets, reported to the JSP runtime through getPackageImports and
  // getClassImports; both are filled once in the static blocks below and never changed afterwards.
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(19);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.tpf.transaction.db");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.smartTableDecorators.tasks");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
  }

  static {
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(20);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.Tag");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.tasks.transactions.showTasksList");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.tasks.transactions.showTaskDetail");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.realtime.oraTimestampDecor");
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

  // Both fields are volatile so the double-checked lazy creation below publishes a fully built
  // object to other threads.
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

  // Double-checked locking. The outer null test skips the lock once the factory exists. The inner
  // test, under the lock, stops two threads that both saw null from each creating one.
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

  // Same lazy, double-checked pattern as the expression factory, built from this servlet's config
  // on first use.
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

  // Empty init and destroy hooks: the page holds no resources of its own to set up or free.
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  private static String jsStringContent(String s) {
    String v = String.valueOf(s);
    StringBuilder sb = new StringBuilder(v.length());
    for (char c : v.toCharArray()) {
      if (c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&'
          || c < 0x20 || c == 0x2028 || c == 0x2029) {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method check so the error page can still render whatever method
    // the failed request used.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with just the Allow header and no body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method gets 405 with the same Allow list.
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
      // Ties this request to the error page "/sys_errore_jsp.jsp", joins or creates a session, and
      // buffers 8192 bytes with autoflush. The buffer keeps the response uncommitted long enough
      // for the headers set below, and lets the catch block clear partial output.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 


   String theBundle = AssetManager.basicBundle(session, application, request);
  
out.write('\n');
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");


	// Turn off caching
	response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
	// Headers must be set before the buffer is first flushed; only blank lines and the bundle
	// markup have been written so far.
	response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma","no-cache");
	
  	// Start time for the rendering-time comment written in the footer.
  	long lStartTime = System.currentTimeMillis();
    
	// Runs before the three session attributes below are read; ctx, dec and usr are then used
	// directly throughout the page.
	start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
	
	LContext  ctx = (LContext)session.getAttribute("TPF_CONTESTO");
	LDecoder  dec = (LDecoder)session.getAttribute("TPF_DECODER");
	LUser     usr = (LUser)session.getAttribute("TPF_USER");
	LErrors   err = (LErrors)session.getAttribute("TPF_ERRORI");
	String    errText = "";
	
	// A pending error is shown once: its text is kept for doOnLoad and the attribute is removed,
	// so a reload does not show it again.
	if (err != null) {
		errText = err.getError();		
		err = null;
		session.removeAttribute("TPF_ERRORI");
	}	
	
	// Used later for the notes text area and the add-note button.
	HtmlGeneratorEx htmlGen = new HtmlGeneratorEx(ctx, dec);
	
	// Extract the layout preferences
	LayoutPrefsContainer lPrefs = 
			(LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
	
	// Layout preferences are built on the first request of a session and reused from the session
	// afterwards.
	if (lPrefs == null) {
		lPrefs = new LayoutPrefsContainer(application, request);
		session.setAttribute("LAYOUT_PREFS", lPrefs);
	}
	

	final String webApp    = Web.getWebApp(request);
	final String theme = NoCache.getCurrentTheme(request, ctx);
	
out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
out.print( theBundle );
out.write("\n\n  <script>\n      window.isProduction = ");
// True when the envMode system property is absent or equals "production"; any other value prints
// false.
out.print( System.getProperty("envMode", "production").equals("production") );
out.write("\n  </script>\n\n  ");
out.print( AssetManager.hotReload(session, application, request) );
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( "UTF-8" );
out.write("\" />\n  ");
 // Logged-on users get the plain title; otherwise the text goes through lPrefs.securedString with
 // "-" as second argument.
 if (usr.userLoggedOn()) { 
out.write("\n    <title>");
out.print( "Vendorco QueueMetrics version 26.10.3" );
out.write("</title>\n  ");
 } else { 
out.write("\n    <title>");
out.print( lPrefs.securedString("Vendorco QueueMetrics version 26.10.3", "-") );
out.write("</title>\n  ");
 } 
out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print( NoCache.favicon(request, ctx) );
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
// The first argument to doOnLoad is a number from the context; the error text is escaped by
// jsStringContent because it sits inside a double-quoted JavaScript string.
out.print( ctx.getI("WEB_DisableBackHistory") );
out.write(", \"");
out.print( jsStringContent(errText) );
// addLocationAndThemeClasses tags the body with "page_" plus the URL's last path part cut at its
// first dot, e.g. "./qm_start2.do?x=1" gives page_qm_start2, plus the theme class from
// window.Colors.
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

  String to_apply_current_style = "";
  // Picks the body class from the page's real path. The first substring that matches wins, e.g. a
  // path containing "memo.jsp" gives "qm-memo", and a path with none of the names but containing
  // "qm_adm" gives "qm-plain qm-admin".
  String servletPath = application.getRealPath(request.getServletPath());

  if (servletPath.contains("synchronizer.jsp")) {
    to_apply_current_style = "qm-synchro";
  } else if (servletPath.contains("reports.jsp")) {
    to_apply_current_style = "qm-reports";
  } else if (servletPath.contains("homepage")) {
    to_apply_current_style = "qm-homepage";
  } else if (servletPath.contains("qa.jsp")) {
    to_apply_current_style = "qm-qa";
  } else if (servletPath.contains("qap.jsp")) {
    to_apply_current_style = "qm-qap";
  } else if (servletPath.contains("memo.jsp")) {
    to_apply_current_style = "qm-memo";
  } else if (servletPath.contains("transcription.jsp")) {
    to_apply_current_style = "qm-transcription";
  } else {
    to_apply_current_style = "qm-plain";
    if (servletPath.contains("qm_adm")) {
      to_apply_current_style += " qm-admin";
    }
  }
  
out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print( to_apply_current_style);
// The page's one form posts to the web app's /tpf path. The hidden TPF_VERBO and TPF_XPAR1 fields
// carry the verb and parameter of the action to run.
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
 // Logged-on users get the plain logo class; otherwise the class name goes through
 // lPrefs.securedString with an empty second argument.
 if (usr.userLoggedOn()) { 
out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(dec.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>  \n    ");
 } else { 
out.write("\n      <div class=\"");
out.print( lPrefs.securedString("qm-logo", ""));
out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(dec.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>\n    ");
 } 
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(dec.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n      <img src=\"");
out.print(lPrefs.getLogo());
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // Name and role are escaped with Str.safeHtml before they reach the page.
 if (usr.userLoggedOn()) { 
out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
out.print( Str.safeHtml(usr.getRealName()));
out.write(" | ");
out.print( Str.safeHtml(usr.getDesClasse()));
out.write("\n          </div>\n      ");
 } 
out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
out.print(dec.k("hdr_links"));
out.write("\">\n\n\n        ");
 // The whole group of header links is written only for a logged-on user.
 if (usr.userLoggedOn()) {

                // The task link needs the user's TASKS key. The TASKS_toBeDone count only picks
                // between two branches that write the same link.
                if (usr.hasKey("TASKS")) {
                        
                        if (ctx.getI("TASKS_toBeDone")>0) {
                            out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
                            out.print(dec.k("hdr_tasks"));
                            out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
                        } else {
                            out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
                            out.print(dec.k("hdr_tasks"));
                            out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
                        } 
                        
                        String rssTasks = ctx.getS("RSS_TASKS");
                        
                        // The RSS link appears only when RSS_TASKS holds a non-empty value, and
                        // opens in a separate window.
                        if(rssTasks.length()>0) { 
                          out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
                          out.print( rssTasks );
                          out.write("\" title=\"");
                          out.print(dec.k("hdr_tasks_rss"));
                          out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
                        }                        
                }
                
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
// The flip menu is drawn for every user, logged on or not, from the same ctx, usr and dec.
out.println( QmFlipMenu.generateQmFlipMenu(ctx, usr, dec).drawHtml(ctx));
// Opens the header buttons on hover over the hamburger. Leaving it starts a 300 ms timer that
// hides them unless the pointer is inside the menu box, whose top is extended 16 pixels up to
// bridge the gap. Entering the menu cancels the timer.
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write('\n');
out.write('\n');

  
    FA.startTransactionIfNoUser( request, response, "qm_start", "");
  

  //-------------------------------------------
  // Dichiaro qualche variabile comoda qui
  //
  String view_transaction = ctx.getS("TASK_DETAIL_VIEW_TRANSACTION");
  
// onLoadApplicativo blanks both hidden fields when the page loads, so a later submit does not
// carry a stale verb or parameter.
out.write("\n\n\n<style>\n    .task_detail_message {\n        font-size: 18px;\n    }\n\n\n    .task_notes_container {\n        text-align: left;\n        display: inline-block;\n    }\n</style>\n\n<script defer>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
out.print( "TPF_VERBO" );
out.write(".value = \"\";\n\tdocument.forms[0].");
out.print( "TPF_XPAR1" );
// The task URL ends with a server value from U.getRandomString(9) and the browser's millisecond
// clock, so each open uses a different URL.
out.write(".value = \"\";\n}\n</script>\n\n\n\n<script>\n    function viewTask(action, taskId) {\n        unique = new Date().getTime();\n        stUrl = action + \"?TASK_tskid=\" + taskId + \"&cachebreak=");
out.print( U.getRandomString(9) );
out.write("\" + unique;\n        eval(\"page\" + unique + \" = window.open( stUrl, 'QA', 'toolbar=0,scrollbars=1,location=0,statusbar=0,menubar=0,resizable=1,width=700,height=850,left = 200,top = 50');\");\n        window.close();\n    }\n\n\n// La funzione usata \u00c3\u00a8 in common.js - mentre questa viene usata dal\n// decoratore QAShowFormDataDecor\n//\n\nfunction openPopUpQaReact( url ) {\n    openFullPagePopUp( url );\n}\n\n\n\n</script>\n\n\n<div class=\"qm-form-body\">\n    <h1>");
// Title and message come from the context and are escaped with Str.safeHtml.
out.print( Str.safeHtml( ctx.getS("TASK_DETAIL_TITLE")) );
out.write("</h1>\n    <div class=\"task_detail_body\">\n        <div class=\"task_detail_message\">\n            ");
out.print( Str.safeHtml( ctx.getS("TASK_DETAIL_MESSAGE")) );
out.write("\n\n        <p>\n\n            <h4>Notes:</h4>\n            ");
out.print( htmlGen.textArea("TASK_NOTE", true, "width:90%; height: 80px;", 100000) );
out.write("\n        </div>\n    </div>\n<div class=\"task_detail_buttons\">\n\n    ");

        // Print standard task buttons
        class buttonGenerator {
            /**
             * Builds a button that opens qm_qa_load.do in the full-page popup, with the task id
             * escaped by Tag.safeJSParmContent; the caption goes into the VALUE attribute as
             * given.
             */
            public String getViewButton(String btnCaption, String viewtransaction, String taskID) {
                return "<INPUT TYPE='button' CLASS='actButton' VALUE=\"" +
                       btnCaption +
                       "\" onClick=\"openFullPagePopUp('./qm_qa_load.do?QAENV_taskId=" +
                       Tag.safeJSParmContent(taskID) +
                       "')\" >";
            }
            /**
             * Builds a button that calls startTransaction with the transaction name and the
             * escaped task id as its two arguments.
             */
            public String getButton(String btnCaption, String transaction, String taskID) {
                return "<INPUT TYPE='button' CLASS='actButton' VALUE=\"" +
                       btnCaption +
                       "\" onClick=\"startTransaction('" +
                       transaction + "','" + Tag.safeJSParmContent(taskID) + "');\" >";
            }
        }

        // One generator serves every button below; it holds no state.
        buttonGenerator bg = new buttonGenerator();

        // print out print view
        if (view_transaction.length()!=0) {
            // The view button appears only when TASK_DETAIL_VIEW_TRANSACTION is non-empty.
            out.println(bg.getViewButton(dec.k("tsk_detail_view"), 
                                         view_transaction, 
                                         ctx.getS("TASK_tskid")));
        }

        // Edit buttons appear only when TASK_DETAIL_ALLOWEDIT is exactly 1. Each one also needs a
        // non-empty transaction key. Its parameter is a letter plus the task id, e.g. task id 42
        // gives P42 to process, D42 to dispute, R42 to refuse and J42 to reject.
        if (ctx.getI("TASK_DETAIL_ALLOWEDIT") == 1) {
   
            out.println("<div class='task_detail_buttons_left'>");
            if (ctx.getS("TASK_DETAIL_OK_TRANSACTION").length()!=0) {
                out.println(bg.getButton(dec.k("tsk_detail_process"), 
                                         ctx.getS("TASK_DETAIL_OK_TRANSACTION"), 
                                         "P"+ctx.getS("TASK_tskid")));
            }   
            if (ctx.getS("TASK_DETAIL_KO_DISPUTED_TRANSACTION").length()!=0) {
                out.println(bg.getButton(dec.k("tsk_detail_dispute"), 
                                         ctx.getS("TASK_DETAIL_KO_DISPUTED_TRANSACTION"), 
                                         "D"+ctx.getS("TASK_tskid")));
            }   
            if (ctx.getS("TASK_DETAIL_KO_REFUSED_TRANSACTION").length()!=0) {
                out.println(bg.getButton(dec.k("tsk_detail_refuse"), 
                                         ctx.getS("TASK_DETAIL_KO_REFUSED_TRANSACTION"), 
                                         "R"+ctx.getS("TASK_tskid")));
            }   
            if (ctx.getS("TASK_DETAIL_KO_REJECTED_TRANSACTION").length()!=0) {
                out.println(bg.getButton(dec.k("tsk_detail_reject"), 
                                         ctx.getS("TASK_DETAIL_KO_REJECTED_TRANSACTION"), 
                                         "J"+ctx.getS("TASK_tskid")));
            }
            out.println("</div>");          
        }
        
            
        // The add-note button needs TASK_DETAIL_ALLOWCOMMENTS equal to 1. It runs qm_task_addnote
        // with "W" plus the escaped task id.
        if (ctx.getI("TASK_DETAIL_ALLOWCOMMENTS") == 1) {
        
            out.println(htmlGen.button(dec.k( "tsk_detail_btnAddNote" ), 
                                       true,
                                       "width:100",
                                       "qm_task_addnote",
                                       "W"+Tag.safeJSParmContent(ctx.getS("TASK_tskid"))));
        
       } 
    
out.write("\n    </div>\n        \n        \n        <h2>");
out.print(dec.k("tsk_detail_info"));
out.write("</h2>\n        \n        ");

            // The summary table is written only when TASK_DETAIL_INFO has rows. Columns 0 and 1
            // are escaped, columns 2 to 5 pass through DangerouslySetHTMLDecor, column 6 gets the
            // status decorator, and column 13 gets taskProcessFieldDecor built with 10 and 12.
            LTable t_top = ctx.getLt("TASK_DETAIL_INFO");
            if (t_top.numRows()!=0) {
                
                SmartTable smtbl_top = new SmartTable("x", t_top);
                smtbl_top.setDecoder(dec);
                smtbl_top.addColumn(dec.k("tsk_detail_from"),        0, "120", new SafeHtmlDecor());
                smtbl_top.addColumn(dec.k("tsk_detail_to"),          1, "120", new SafeHtmlDecor());
                smtbl_top.addColumn(dec.k("tsk_detail_createdOn"),   2, "100", new DangerouslySetHTMLDecor());
                smtbl_top.addColumn(dec.k("tsk_detail_validFrom"),   3, "100", new DangerouslySetHTMLDecor());
                smtbl_top.addColumn(dec.k("tsk_detail_expiresOn"),   4, "100", new DangerouslySetHTMLDecor());
                smtbl_top.addColumn(dec.k("tsk_detail_lastUpdated"), 5, "100", new DangerouslySetHTMLDecor());
                smtbl_top.addColumn(dec.k("tsk_list_tbl_status"),    6,  "50", new taskStatusDecor(dec));
                smtbl_top.addColumn(dec.k("tsk_detail_pfield"),      13, "50", new taskProcessFieldDecor(10, 12));
                smtbl_top.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");
            
                out.println(smtbl_top.render());
            }
                      
        
        
out.write("\n    \n    ");

          // The history heading and table are written only together, and only when
          // TASK_DETAIL_HISTORY has rows.
          LTable t = ctx.getLt("TASK_DETAIL_HISTORY");
          if (t.numRows()!=0) {
        
out.write("\n\n        \n        <b>");
out.print(dec.k("tsk_detail_history"));
out.write("</b><br/><br/>\n        \n        ");

            // Uses the summary table's layout plus the id in column 10, an icon from column 7, and
            // escaped text from columns 8 and 11.
            SmartTable smtbl = new SmartTable("hty", t);
            smtbl.addColumn(dec.k("tsk_list_tbl_id"),       10,  "40", new DangerouslySetHTMLDecor());
            smtbl.addColumn("&nbsp;",                                                   7,  "50", new taskIconDecor());
            smtbl.addColumn(dec.k("tsk_detail_from"),        0, "120", new SafeHtmlDecor());
            smtbl.addColumn(dec.k("tsk_detail_to"),          1, "120", new SafeHtmlDecor());
            smtbl.addColumn(dec.k("tsk_detail_createdOn"),   2, "100", new DangerouslySetHTMLDecor());
            smtbl.addColumn(dec.k("tsk_detail_validFrom"),   3, "100", new DangerouslySetHTMLDecor());
            smtbl.addColumn(dec.k("tsk_detail_expiresOn"),   4, "100", new DangerouslySetHTMLDecor());
            smtbl.addColumn(dec.k("tsk_detail_lastUpdated"), 5, "100", new DangerouslySetHTMLDecor());
            smtbl.addColumn(dec.k("tsk_list_tbl_status"),    6,  "50", new taskStatusDecor(dec));
            smtbl.addColumn(dec.k("tsk_detail_pfield"),      13, "50", new taskProcessFieldDecor(10, 12));
            smtbl.addColumn(dec.k("tsk_detail_short"),       8, "150", new SafeHtmlDecor());
            smtbl.addColumn(dec.k("tsk_detail_notes"),      11, "200", new SafeHtmlDecor());
            smtbl.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");
            
            out.println(smtbl.render());
            
          }
          
out.write("\n    \n</div>\n\n");
out.write('\n');
out.write('\n');
// Hidden frame that openFullPagePopUp loads, which the view button calls.
out.write("\n<div id=\"full_page_pop_up\" width=\"90%\" garlevan-modal>\n  <iframe width=\"100%\" height=\"100%\" id=\"full_page_pop_up_iframe\" src=\"\"></iframe>\n</div>\n\n");
out.write('\n');
out.write('\n');
out.write('\n');
out.write("\n</div>\n</main>\n\n");
out.write('\n');
out.write(' ');
out.write(' ');

  // Current date in the correct locale format
  String todayDate = "";
  // If formatting with the decoder's date pattern throws anything, the footer shows "LOCALE:" and
  // the locale instead, so the page still completes.
  try {
    todayDate = U.gtData(dec.k("dateformat_completeshort"), new Date());
  } catch (Throwable ex) {
    todayDate = "LOCALE:" + dec.getLocale();
  }
  
  

out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // Logged-on users get the plain footer logo; otherwise its class and link go through
 // lPrefs.securedString.
 if (usr.userLoggedOn()) { 
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print("https://www.vendor.example");
out.write("')\" >\n          </div>  \n        ");
 } else { 
out.write("\n          <div class=\"");
out.print( lPrefs.securedString("qm-footer-logo", ""));
out.write("\" onclick=\"myhref('");
out.print(lPrefs.securedString("https://www.vendor.example", ""));
out.write("')\" >\n          </div>\n        ");
 } 
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
out.print(webApp);
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

            // Diagnostics
            out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - lStartTime) + "ms -->");
            
            // Invalidating the session comes after all session reads, because getAttribute on an
            // invalidated session throws IllegalStateException. Later lines use only usr, lPrefs
            // and todayDate.
            if (ctx.defined("USER_SESSION_ABANDON")) {
                session.invalidate();
                out.println("<!-- Session abandon -->");
            }
         
out.write("\n\n      ");
 // Logged-on users see the plain version text before the date; others get it through
 // lPrefs.securedString.
 if (usr.userLoggedOn()) { 
out.write("\n          ");
out.print( "26.10.3 - ");
out.write(' ');
out.print(todayDate);
out.write("\n      ");
 } else { 
out.write("\n          ");
out.print( lPrefs.securedString("26.10.3 -"));
out.write(' ');
out.print(todayDate);
out.write("\n      ");
 } 
out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
out.write("\n\n\n");
    } catch (Throwable t) {
      // SkipPageException ends the page quietly. For other errors, output already committed is
      // flushed; otherwise the buffer is cleared so the error page starts clean. IOExceptions from
      // that step are ignored.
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
        // Hands the error to the error page named in getPageContext, or wraps it in a
        // ServletException when no page context was created.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs whether the page finished or failed, returning the page context for reuse.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
