/*
 * Serves the admin list page for transcription servers. It screens the HTTP method, sets no-cache
 * headers and loads the per-session context, decoder, user and layout preferences into locals that
 * the rest of the page reads. It then writes a shared header, a search box, create and delete
 * buttons, a paged table of servers, pagination controls and a footer. The table comes from a
 * SmartTableTransactor keyed "TABLEAISERVER", and its row counts decide whether the counter,
 * table, pager or no-results box appear. Failures are handed to the error page set on the page
 * context, and that context is released in finally.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptTranscriptionServers;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.ScrollDecorator;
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
import it.garlevan.tpf.transaction.db.PagedTransactor;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

/**
 * Servlet for the page: the container calls _jspService once per request, and the static tables
 * report to it the fragments and imports the page relies on.
 */
public final class cfg2_005ftranscription_005fservers_005flist_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

/**
 * Shared factory that hands out and takes back the per-request page context, and gives the JSP
 * application context that supplies the expression factory.
 */
private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

/**
 * Included fragment paths, each mapped to a fixed Long; filled once in the static block below and
 * returned as-is by getDependants.
 */
private static Map<String,Long> _jspx_dependants;

static {
  // LinkedHashMap keeps the fragments in the order they are put.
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
 * Package and class import names, filled once in the static block below and handed out by
 * getPackageImports and getClassImports; insertion order is kept.
 */
private static final Set<String> _jspx_imports_packages;

private static final Set<String> _jspx_imports_classes;

static {
  _jspx_imports_packages = new LinkedHashSet<String>(18);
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
  _jspx_imports_classes = new LinkedHashSet<String>(20);
  _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
  _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
  _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor");
  _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.newSmartTableDecorators.EllipsisDecor");
  _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.ScrollDecorator");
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
 * Created lazily per servlet instance; volatile so the double-checked locking in the getters
 * publishes a fully built object to other request threads.
 */
private volatile javax.el.ExpressionFactory _el_expressionfactory;
private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

public java.util.Map<java.lang.String,java.lang.Long> getDependants() {
  return _jspx_dependants;
}

public Set<String> getPackageImports() {
  return _jspx_imports_packages;
}

public Set<String> getClassImports() {
  return _jspx_imports_classes;
}

public javax.el.ExpressionFactory _jsp_getExpressionFactory() {
  // The first unsynchronized check skips the lock once the field is set; the second check inside
  // the lock stops two threads that both saw null from each building one.
  if (_el_expressionfactory == null) {
    synchronized (this) {
      if (_el_expressionfactory == null) {
        _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
      }
    }
  }
  return _el_expressionfactory;
}

public org.apache.tomcat.InstanceManager _jsp_getInstanceManager() {
  // Same double-checked locking as the expression factory, here for the instance manager taken
  // from the servlet config.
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

public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
      throws java.io.IOException, ServletException {

    // Method screening is skipped for error dispatches, so an error page reached from a request of
    // any method can still render.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body; no page context is
      // built.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, such as PUT or DELETE, gets a 405 with the same Allow list and the page
      // is not rendered.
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
      // Page context with "/sys_errore_jsp.jsp" as error page, a session required, an
      // 8192-character buffer and autoflush on; the buffer is what lets the catch block discard
      // partial output before forwarding.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
  // Runs before any session object is read below.
  FA.startTransactionIfNoUser(request, response, "qm_start", ""); 
      out.write('\n');
 String bundle = AssetManager.basicBundle(session, application, request); 
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
  response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT"); 
  response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
  response.setHeader("Pragma","no-cache");

// Start time for the render duration printed as an HTML comment in the footer.
long _start = System.currentTimeMillis();
	// The context, decoder and user are read from the session only after this call, using the
	// Accept-Language header for the locale.
	start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

	LContext c = (LContext)session.getAttribute("TPF_CONTESTO");
	LDecoder dec = (LDecoder)session.getAttribute("TPF_DECODER");
	LUser u = (LUser)session.getAttribute("TPF_USER");

String errorMsg ="";
// A pending error is consumed once: its text is kept in errorMsg and the attribute removed, so a
// reload does not show it again; with no error errorMsg stays the empty string.
LErrors err = (LErrors)session.getAttribute("TPF_ERRORI");
if( err != null ){
	errorMsg = err.getError();
	err = null;
	session.removeAttribute("TPF_ERRORI");
}
  // Create the HTML generator shortcut for subsequent pages
  HtmlGeneratorEx hg = new HtmlGeneratorEx( c, dec );
  
  // Get the current layout preferences
  LayoutPrefsContainer lp = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
  // Layout preferences are cached in the session; when absent, as in a fresh session, they are
  // rebuilt from the application and request and stored back for later pages.
  if (lp==null) {
        // rebuild them if missing from the session
        lp = new LayoutPrefsContainer(application, request);
        session.setAttribute("LAYOUT_PREFS", lp);
    }
  
  // Web application prefix used for the form action and the footer spacer image.
  String appName = Web.getWebApp(request);

 
  NoCache.getCurrentTheme(request,c);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( bundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Writes the literal true or false into the script: true when the envMode system property is
      // absent or equals "production", false for, say, envMode=dev.
      out.print( System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");

  // Logged-on users get the title text as is; otherwise it goes through lp.securedString with "-"
  // as second argument.
  if( u.userLoggedOn() ){
      out.write("\n    <title>");
      out.print("Garlevan QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
  } else {
      out.write("\n    <title>");
      out.print(lp.securedString("Garlevan QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
  }
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, c) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the integer setting and the error text; the text goes through
      // safeJSParmContent because it lands inside a double-quoted JavaScript string literal.
      out.print( c.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errorMsg));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

  // Compute class name from this servlet's path
  String servPath = request.getServletPath();
  // The real file path of the servlet path is what the substring tests below examine to pick the
  // body class.
  String physPath = application.getRealPath(servPath);
  String pageClass = "qm-plain";
  
  // The first match wins, so the order of tests matters: a path containing "qm_memo.jsp" and none
  // of the earlier fragments yields "qm-memo".
  if (physPath.contains("synchronizer.jsp")) {
      pageClass = "qm-synchro";
  } else if (physPath.contains("reports.jsp")) {
      pageClass = "qm-reports";
  } else if (physPath.contains("homepage")) {
      pageClass = "qm-homepage";
  } else if (physPath.contains("qa.jsp")) {
      pageClass = "qm-qa";
  } else if (physPath.contains("qap.jsp")) {
      pageClass = "qm-qap";
  } else if (physPath.contains("memo.jsp")) {
      pageClass = "qm-memo";
  } else if (physPath.contains("transcription.jsp")) {
      pageClass = "qm-transcription";
  } else {
      pageClass = "qm-plain";
      // Fallback case: a path under "qm_adm" matching no earlier fragment, such as one ending in
      // "cfg2_transcription_servers_list.jsp", yields "qm-plain qm-admin".
      if (physPath.contains("qm_adm")) {
          pageClass += " qm-admin";  
      }
  }
  
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( pageClass );
      // The single form posts to appName + "/tpf"; its hidden TPF_VERBO and TPF_XPAR1 fields start
      // empty and are filled by onLoadApplicativo further down.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(appName);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // Logged-on users get the plain logo class; others get the class passed through lp.securedString
 // with an empty second argument.
 if( u.userLoggedOn() ){ 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(dec.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
 }else{ 
      out.write("\n      <div class=\"");
      out.print( lp.securedString("qm-logo", "") );
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(dec.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(dec.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(lp.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 if( u.userLoggedOn() ){ 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // Real name and class description are user data, so both are HTML-escaped with Str.safeHtml.
      out.print(Str.safeHtml(u.getRealName()));
      out.write(" | ");
      out.print(Str.safeHtml(u.getDesClasse()));
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(dec.k("hdr_links"));
      out.write("\">\n\n\n        ");

        //--------- HEADER TASKS --------
        
         if( u.userLoggedOn() ){ 
            
            // Task links appear only for users holding the TASKS key; the RSS link is added only
            // when the RSS_TASKS setting is non-empty.
            if( u.hasKey("TASKS") ){
                if( c.getI("TASKS_toBeDone")>0 ){ 
                    out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
                    out.print(dec.k("hdr_tasks"));
                    out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
                 }else{ 
                    out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
                    out.print(dec.k("hdr_tasks"));
                    out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
                 } 
            
                    String url = c.getS("RSS_TASKS");
                    if( url.length()>0 ){ 
              out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
              out.print(url);
              out.write("\" title=\"");
              out.print(dec.k("hdr_tasks_rss"));
              out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 
                    }
            }
            

        //---------- HEADER NORMAL BUTTONS ----------
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      // These header links are still inside the logged-on branch, so a user who is not logged on
      // gets an empty button bar.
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
      // The flip menu is built from the context, user and decoder, then drawn with the context.
      out.println( QmFlipMenu.generateQmFlipMenu(c,u,dec).drawHtml(c) );
      out.write("\n  </div>\n\n</header>\n");
      out.write("\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
      // onLoadApplicativo sets the verb to "qm_cfg2_transcription_servers" + "_list" and TPF_XPAR1
      // to "WithQuery", so a form submit, for example from the search box, posts that verb and
      // parameter.
      out.write("\n\n<script defer>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"");
      out.print("qm_cfg2_transcription_servers");
      out.write("_list\";\n\tdocument.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"WithQuery\";\n\n  //setFocus( \"");
      // Query field name derived from the table key "TABLEAISERVER"; the same key names the search
      // input and the SmartTableTransactor below.
      out.print(PagedTransactor.getQueryField("TABLEAISERVER"));
      out.write("\" );\n}\n\nvar page_enableAdminSearch = true;\nvar setFocusPath = \"");
      out.print(PagedTransactor.getQueryField("TABLEAISERVER"));
      // Shared verb prefix, also used by the edit button column and the deleteSelected call.
      out.write("\";\nvar stVerbPrefix = \"");
      out.print("qm_cfg2_transcription_servers");
      out.write("\";\n\n</script>\n\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h2>");
      out.print(dec.k("edit_transcription_servers_title"));
      out.write("</h2>\n    <div class=\"qm-editor-search\">\n      ");
      out.write("\n      ");
      out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
      out.print(PagedTransactor.getQueryField("TABLEAISERVER"));
      out.write("\" name=\"");
      out.print(PagedTransactor.getQueryField("TABLEAISERVER"));
      out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
      // The search text is re-shown from the context under the same field name and HTML-encoded,
      // since it sits inside an attribute value.
      out.print(XssFilter.encodeToHtml(c.getS(PagedTransactor.getQueryField("TABLEAISERVER"))));
      out.write("\" placeholder=\"");
      out.print(dec.k("tsk_lists_search"));
      out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
      out.write("\n      ");
      out.write("\n      <div class=\"qm-editor-button\">\n        <a href=\"");
      out.print(Web.getWebApp(request));
      out.write("/qm_transcription_load.do\" class=\"Q-button-secondary\">");
      out.print(dec.k("edit_transcription_go_live_status"));
      out.write("</a>\n        <div> ");
      // Create posts the verb "qm_cfg2_transcription_servers_edit" with parameter "N"; delete
      // instead runs the client script deleteSelected with the page's verb prefix.
      out.print(hg.button(dec.k("editor_create_new"), true, "", "qm_cfg2_transcription_servers_edit", "N", "Q-button-primary"));
      out.write(" </div>\n        <div> ");
      out.print(hg.buttonScript(dec.k("editor_delete_selected"), true, "", "deleteSelected('qm_cfg2_transcription_servers')", "Q-button-secondary"));
      out.write(" </div>\n      </div>\n    </div>\n\n    ");

      SmartTableTransactor st = null;
      // Table bound to the "TABLEAISERVER" key, with "qm_cfg2_transcription_servers_list" as its
      // verb and sort choices from ptTranscriptionServers.SORTINGS.
      st = new SmartTableTransactor( c, "TABLEAISERVER", "qm_cfg2_transcription_servers_list", ptTranscriptionServers.SORTINGS);
      // Selection column: its header checkbox calls selectAll, and it uses the form with no field
      // name, drawn by SelectDecor.
      st.addColumn("<input type='checkbox' onclick='selectAll(this);'></input>",0, "30px", new SelectDecor());
      // Data columns give a header from the decoder, a position, a width, the record field name
      // and a decorator; the name scrolls and the rest are HTML-escaped by SafeHtmlDecor.
      st.addColumn(dec.k("edit_record_transcription_server_name"), 1, "200px", "sname", new ScrollDecorator());
      st.addColumn(dec.k("edit_record_transcription_server_driver"), 2, "150px", "driver", new SafeHtmlDecor());
      st.addColumn(dec.k("edit_record_transcription_server_max_channels"), 3, "50px", "mchannels", new SafeHtmlDecor());
      st.addColumn(dec.k("edit_record_transcription_server_priority"), 4, "50px", "priority", new SafeHtmlDecor());
      st.addColumn(dec.k("edit_record_transcription_server_tags"), 5, "150px", "tags", new SafeHtmlDecor() );
      st.addColumn(dec.k("edit_record_transcription_server_status"), 6, "150px", "server_status", new SafeHtmlDecor());
      // Edit column, again with no field name, whose button decorator gets the HTML generator and
      // the verb prefix.
      st.addColumn("&nbsp;", 0, "20px", new PtButtonModificaDecor(hg,"qm_cfg2_transcription_servers"));
	  
    // The top counter and pager appear only when the query matched rows; for example with 45
    // matches it shows 45 found and the current page out of the total pages reported by st.
    if( st.getNRigheTotaliQuery()>0 ){ 
      out.write("\n\n        ");
      out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
      out.print(dec.k("editor_items_found"));
      out.write(" ");
      out.print(st.getNRigheTotaliQuery());
      out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
      // Previous and next buttons are enabled by hasPreviousPage and hasNextPage and post the list
      // verb with "P" or "N".
      out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", st.hasPreviousPage(), "qm_cfg2_transcription_servers_list", "P"));
      out.write("\n    ");
      out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", st.hasNextPage(), "qm_cfg2_transcription_servers_list", "N"));
      out.write("\n    |\n    <div>");
      out.print(dec.k("editor_n_page"));
      out.write(" ");
      out.print(st.getPaginaCorrenteQuery());
      out.write(" ");
      out.print(dec.k("editor_page_of"));
      out.write(" ");
      out.print(st.getNPagineTotaliQuery());
      out.write("</div>\n  </div>\n</div>\n");
      out.write(' ');
      out.write(' ');
  }
      out.write("\n    ");

      // The table is rendered only when the current page holds rows, and its CSS classes must be
      // set before render is called.
      if ( st.numRows()>0 ){ 
        st.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");
        out.println( st.render() );
      }
        // With zero total matches only the no-results box is shown, since the counter and the
        // table were both skipped above; otherwise a second pager follows the table.
        if ( st.getNRigheTotaliQuery()==0 ){
      out.write("\n        ");
      out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
      out.print(dec.k("editor_no_items_found"));
      out.write("\n  </div>\n</div>\n");
      out.write("\n    ");
 } else { 
      out.write("\n        ");
      out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
      out.println("<div>" + GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", st.hasPreviousPage(), "qm_cfg2_transcription_servers_list", "P") + "</div>");
      out.write('\n');
      out.write(' ');
      out.write(' ');
      out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", st.hasNextPage(), "qm_cfg2_transcription_servers_list", "N"));
      out.write("\n</div>\n");
      out.write("\n    ");
 } 
      out.write("\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 
 String lastUpdated = "";

try {
	// Footer timestamp uses the locale's short date pattern; any Throwable, such as a bad pattern,
	// falls back to "LOCALE:" plus the decoder locale instead of reaching the error page.
	lastUpdated = U.gtData(dec.k("dateformat_completeshort"),new Date());
} catch( Throwable t  ){
	lastUpdated = "LOCALE:"+dec.getLocale();
}			

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // Footer logo follows the same logged-on rule as the header logo, with the link target also
 // passed through lp.securedString when not logged on.
 if( u.userLoggedOn() ){ 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendor.example");
      out.write("')\" >\n          </div>  \n        ");
 }else{ 
      out.write("\n          <div class=\"");
      out.print( lp.securedString("qm-footer-logo", "") );
      out.write("\" onclick=\"myhref('");
      out.print( lp.securedString("https://www.vendor.example", "") );
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(appName);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
 
  // Milliseconds since _start, written as an HTML comment; work done before _start, such as the
  // asset bundle, is not counted.
  out.println( "<!-- Page rendering took: "+(System.currentTimeMillis()-_start)+"ms -->");
  

  /* Check if we're to abandon the session */
  if (c.defined("USER_SESSION_ABANDON")) {
        // When USER_SESSION_ABANDON is defined the session is ended here; the rest of the page
        // uses only locals read earlier, so it still completes.
        session.invalidate();
    out.println( "<!-- Session abandon -->" );
  }

      out.write("\n\n      ");
 // Version line: shown plainly to logged-on users and through lp.securedString otherwise, followed
 // by the footer timestamp.
 if( u.userLoggedOn() ){ 
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(lastUpdated);
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print(lp.securedString("26.10.3 -"));
      out.write(' ');
      out.print(lastUpdated);
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page silently; for anything else, partial output is flushed if
      // the response is committed or discarded if not, then handlePageException forwards to the
      // error page, or a ServletException is thrown when no page context exists.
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
      // Runs on every path, including failures, so the page context goes back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
