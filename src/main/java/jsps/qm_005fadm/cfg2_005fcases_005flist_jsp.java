/*
 * Renders the admin list page for cases as a full HTML document: a header with user links and
 * menu, a search box, create and delete buttons, a paged table of case rows, and a footer. Each
 * request runs _jspService, which turns away unsupported HTTP methods, obtains a page context,
 * reads the context, decoder, user and pending error from the session, and writes markup in
 * document order to a buffered writer. The table and the search field share the key TABCASES,
 * which ties the typed query to the rows shown. Hidden form fields, filled in by page script, pick
 * the server action when the form is posted.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptCases;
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
import it.garlevan.tpf.transaction.db.PagedTransactor;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public final class cfg2_005fcases_005flist_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * A single factory shared by all instances; _jspService uses it both to obtain the page context
   * and to release it in the finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps the path of each included fragment to a timestamp, returned by getDependants so the
   * container can tell when a fragment has changed.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // A LinkedHashMap keeps the fragments in the order they were put, which is header, search box,
    // pagination, no-results box, buttons, then footers.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(7);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/20_qm_adm_searchbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/11_qm_adm_garlevan_pagination.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/30_qm_adm_noresultsbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/10_qm_adm_pagination_buttons.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  static {
	// Package names returned by getPackageImports; the LinkedHashSet keeps insertion order and
	// ignores duplicates.
	_jspx_imports_packages = new java.util.LinkedHashSet<>(19);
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
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.smartTableDecorators.realtime");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
  }

  static {
    // Fully qualified class names returned by getClassImports, in insertion order.
    _jspx_imports_classes = new java.util.LinkedHashSet<>(19);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.caricamento.DataExporters.DataExporterFactory");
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
   * Both fields are volatile so that the double-checked locking in the two getters below publishes
   * a fully built object to other threads.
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
   * Lazy creation with double-checked locking: the first null test avoids locking once the factory
   * exists, and the second test inside the lock stops two threads that both saw null from creating
   * it twice.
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
   * The same double-checked pattern as the expression factory, here building the instance manager
   * from this servlet's config on first use.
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

    // The method check is skipped for ERROR dispatches, so an error forwarded here is rendered
    // whatever the method of the failed request was.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body, with no page rendering.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD, for example PUT, gets a 405 with the same Allow
      // header.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // The arguments set the error page to /sys_errore_jsp.jsp, require a session, give an
      // 8192-character buffer and turn on autoflush. The buffer is what lets the catch block below
      // clear partial output, provided no more than that much has been written.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 // Must run before any session lookups below, because it comes first in the page and the rest of
 // the page reads session state.
 FA.startTransactionIfNoUser(request,response,"qm_start",""); 
      out.write('\n');
 String basicBundle = AssetManager.basicBundle(session, application, request); 
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
      // The no-cache headers are set after some whitespace has already been written; they still
      // take effect because that output is held in the 8192-character buffer and the response is
      // not yet committed.
      response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader("Pragma", "no-cache");

// Start time for the render duration that the footer prints as an HTML comment.
long sys_jsp_start_rendering_time = System.currentTimeMillis();


// The context, decoder and user are read from session attributes right after this call, so the
// lookups must keep coming after it.
start.initOggettiContesto(session,application, request.getHeader("Accept-Language"));
LContext contesto = (LContext)session.getAttribute("TPF_CONTESTO");
LDecoder decoder = (LDecoder)session.getAttribute("TPF_DECODER");
LUser user = (LUser)session.getAttribute("TPF_USER");


// get err
LErrors tmpErrors = (LErrors)session.getAttribute("TPF_ERRORI");
// The pending error is read once and then removed from the session, so it reaches doOnLoad on this
// render only; with no stored errors the empty string is passed.
String strCurrentError = "";
if (tmpErrors != null){
  strCurrentError = tmpErrors.getError();
  tmpErrors = null;
  session.removeAttribute("TPF_ERRORI");
}

HtmlGeneratorEx H = new HtmlGeneratorEx(contesto, decoder);
// Layout preferences are cached in the session: the first page of a session builds them from the
// application and request, and later pages reuse the same object.
LayoutPrefsContainer layout_prefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
if (layout_prefs == null){
  layout_prefs = new LayoutPrefsContainer(application,request);
  session.setAttribute("LAYOUT_PREFS", layout_prefs);
}
// The web-app prefix is used for the form action and the spacer image path in the footer.
String webappname = Web.getWebApp(request);

String theme_version = NoCache.getCurrentTheme(request, contesto);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( basicBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true only when the system property envMode is absent or exactly "production"; for
      // example, starting with envMode=dev prints false.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");
 // Logged-on users get the title text as it stands; anyone else gets it passed through
 // layout_prefs.securedString with "-" as the second argument. The same split repeats for the
 // logo, footer logo and version text.
 if (user.userLoggedOn()) { 
      out.write("\n    <title>");
      out.print( "Acme QueueMetrics version 26.10.3" );
      out.write("</title>\n  ");
 } else { 
      out.write("\n    <title>");
      out.print( layout_prefs.securedString("Acme QueueMetrics version 26.10.3", "-")  );
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, contesto) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the integer WEB_DisableBackHistory from the context and the pending
      // error, put through safeJSParmContent because it is written inside a double-quoted
      // JavaScript string.
      out.print(contesto.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(strCurrentError));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 
String mainapp_cssclass = "";

// The body CSS class is chosen from the real file path by substring tests in order, and the first
// match wins. For example, a path ending in qm_adm/cfg2_cases_list.jsp matches none of the named
// pages and gets "qm-plain qm-admin".
String realPath = application.getRealPath(request.getServletPath());


if (realPath.contains("synchronizer.jsp"))
{
mainapp_cssclass = "qm-synchro";
} else if (realPath.contains("reports.jsp"))
{
mainapp_cssclass = "qm-reports";
} else if (realPath.contains("homepage"))
{
mainapp_cssclass = "qm-homepage";
} else if (realPath.contains("qa.jsp"))
{
mainapp_cssclass = "qm-qa";
} else if (realPath.contains("qap.jsp")) 
{
mainapp_cssclass = "qm-qap";
} else if (realPath.contains("memo.jsp"))
{
mainapp_cssclass = "qm-memo";
} else if (realPath.contains("transcription.jsp"))
{
mainapp_cssclass = "qm-transcription";
} else
{
mainapp_cssclass = "qm-plain";
if (realPath.contains("qm_adm"))
{
 mainapp_cssclass += " qm-admin";
}

}

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(mainapp_cssclass);
      // The form posts to webappname plus "/tpf". Its hidden TPF_VERBO and TPF_XPAR1 fields are
      // set by onLoadApplicativo through document.forms[0], so this form has to stay the first
      // form in the document.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( webappname);
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 if (user.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print( layout_prefs.securedString("qm-logo", "")  );
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print( layout_prefs.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // The real name and class description are printed through Str.safeHtml, since they come from the
 // user record rather than from fixed text.
 if (user.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print( Str.safeHtml(user.getRealName() ));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml(user.getDesClasse()) );
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( decoder.k("hdr_links") );
      out.write("\">\n\n\n        ");
 // All header action links are written only for a logged-on user. The task link needs the TASKS
 // key, and both branches of the TASKS_toBeDone test write the same link apart from whitespace.
 if (user.userLoggedOn()) { 
          if( user.hasKey("TASKS")) 
        {
        
        
          if (contesto.getI("TASKS_toBeDone")>0)
        {
           
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 
           
        } else     
      
        {
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 
      }
      
         // The RSS link appears only when RSS_TASKS is non-empty, and its value is printed
         // unchanged as the href.
         String rssTasks = contesto.getS("RSS_TASKS");
         if (rssTasks.length()>0)
       {
       
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print( rssTasks );
      out.write("\" title=\"");
      out.print( decoder.k("hdr_tasks_rss") );
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");

              }// rssTasks
              }//hasTask
            
      // These links name their action in data-verb and data-param rather than in a URL; only the
      // home link also carries a real href.
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_resetquery") );
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print( decoder.k("hdr_user") );
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print( decoder.k("hdr_logoff") );
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
} 
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The menu is built on every request from the current context, user and decoder, and drawn
      // with the context.
      out.println( QmFlipMenu.generateQmFlipMenu(contesto, user, decoder).drawHtml(contesto) );
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      // Sets the verb by joining "qm_cfg2_cases" with the literal "_list", giving
      // "qm_cfg2_cases_list". XPAR1 is set to "WithQuery", so a plain submit reruns this list with
      // the typed search.
      out.write("<script>\n    function onLoadApplicativo() {\n        // transazione standard\n        document.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"");
      out.print( "qm_cfg2_cases" );
      out.write("_list\";\n        document.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"WithQuery\";\n        //setFocus(\"");
      out.print(  PagedTransactor.getQueryField("TABCASES") );
      out.write("\");\n    }\n\n    var page_enableAdminSearch = true;\n    var setFocusPath = \"");
      // setFocusPath, page_enableAdminSearch and stVerbPrefix are globals for page script;
      // stVerbPrefix is the same verb prefix used by the buttons and the delete call.
      out.print(  PagedTransactor.getQueryField("TABCASES") );
      out.write("\";\n    var stVerbPrefix = \"");
      out.print( "qm_cfg2_cases" );
      out.write("\";\n</script>\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h2>");
      out.print(decoder.k("edit_cases_header"));
      out.write("</h2>\n\n    <div class=\"qm-editor-search\">\n\n      ");
      out.write("\n      ");
      out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
      // The input's id and name both come from getQueryField("TABCASES"), and its value is read
      // back from the context under that same key. A submitted query therefore reappears in the
      // box, encoded with XssFilter.encodeToHtml because it is user input placed in an attribute.
      out.print( PagedTransactor.getQueryField("TABCASES") );
      out.write("\" name=\"");
      out.print( PagedTransactor.getQueryField("TABCASES") );
      out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
      out.print( XssFilter.encodeToHtml(contesto.getS(PagedTransactor.getQueryField("TABCASES")))  );
      out.write("\" placeholder=\"");
      out.print( decoder.k("tsk_lists_search") );
      out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
      out.write("\n\n      <div class=\"qm-editor-button\">");
      // Create posts the verb qm_cfg2_cases_edit with parameter "N"; delete runs the script
      // deleteSelected with the verb prefix, acting on the rows ticked in the select column.
      out.print( H.button( decoder.k( "editor_create_new" ), true, "", "qm_cfg2_cases_edit", "N", "Q-button-primary" ) );
      out.write("</div>\n      <div>");
      out.print(H.buttonScript(decoder.k("editor_delete_selected"), true, "", "deleteSelected('qm_cfg2_cases')", "Q-button-secondary"));
      out.write("</div>\n    </div>\n  \n    ");
      out.write("\n    ");
 // The table is bound to TABCASES, the key of the search field, uses qm_cfg2_cases_list as its
 // verb and takes its sort options from ptCases.SORTINGS. It must be built before any count,
 // paging or render call below.
 SmartTableTransactor ttx = new SmartTableTransactor(contesto, "TABCASES", "qm_cfg2_cases_list", ptCases.SORTINGS);
// The columns are a checkbox column whose header calls selectAll, then six case fields (xref,
// title, client, contact, status, key) each shown through SafeHtmlDecor, and finally an edit
// button column tied to the qm_cfg2_cases prefix.
ttx.addColumn("<input type='checkbox' onclick='selectAll(this);'></input>", 0, "25px", new SelectDecor());
ttx.addColumn( decoder.k("edit_cases_xref"), 1, "", "xref", new SafeHtmlDecor() );
ttx.addColumn( decoder.k("edit_cases_title"), 8, "", "title", new SafeHtmlDecor() );
ttx.addColumn( decoder.k("edit_cases_client"), 5, "", "client", new SafeHtmlDecor() );
ttx.addColumn( decoder.k("edit_cases_contact"), 2, "", "contact", new SafeHtmlDecor());
ttx.addColumn( decoder.k("edit_cases_status"), 7, "", "status", new SafeHtmlDecor() );
ttx.addColumn( decoder.k("edit_cases_key"), 4, "", "key", new SafeHtmlDecor() );
ttx.addColumn( "&nbsp;", 0, "20px", new PtButtonModificaDecor(H,  "qm_cfg2_cases"));

// The top bar appears only when the query matched something. It shows the total count, back and
// forward buttons (parameters "P" and "N") whose enabled state comes from hasPreviousPage and
// hasNextPage, and "page X of Y".
if (ttx.getNRigheTotaliQuery()>0){

      out.write("\n        ");
      out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
      out.print(decoder.k("editor_items_found"));
      out.write(' ');
      out.print(ttx.getNRigheTotaliQuery());
      out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
      out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", ttx.hasPreviousPage(), "qm_cfg2_cases_list", "P"));
      out.write("\n    ");
      out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", ttx.hasNextPage(), "qm_cfg2_cases_list", "N"));
      out.write("\n    |\n    <div>");
      out.print(decoder.k("editor_n_page"));
      out.write(' ');
      out.print(ttx.getPaginaCorrenteQuery());
      out.write(' ');
      out.print(decoder.k("editor_page_of"));
      out.write(' ');
      out.print(ttx.getNPagineTotaliQuery());
      out.write("</div>\n  </div>\n</div>\n");
      out.write("\n        ");
 } 
// The table is rendered only when numRows is positive; this is tested apart from the query total
// above, and the table class is set just before render.
if (ttx.numRows()> 0){ 
ttx.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");
out.println(ttx.render()); 
} 
// With a total of zero, only the no-items box is shown. Otherwise the back and forward buttons are
// repeated below the table with the same verb and parameters as the top bar.
if (ttx.getNRigheTotaliQuery()==0){
   
      out.write("\n        ");
      out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
      out.print(decoder.k("editor_no_items_found"));
      out.write("\n  </div>\n</div>\n");
      out.write("\n        ");
 } else { 
      out.write("\n        ");
      out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
      out.println("<div>" + GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", ttx.hasPreviousPage(), "qm_cfg2_cases_list", "P") + "</div>");
      out.write("\n  ");
      out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", ttx.hasNextPage(), "qm_cfg2_cases_list", "N"));
      out.write("\n</div>\n");
      out.write("\n        ");
} 
      out.write("\n    </div>\n  </div>\n</div>\n\n");
      out.write("\n");
      out.write("\n</div>\n</main>\n\n");
      out.write("\n");
      out.write("  ");
  
// The footer timestamp uses the date format stored under dateformat_completeshort. If the call
// throws anything, the footer shows "LOCALE:" followed by the decoder's locale, so the page still
// completes.
String lastUpdated = "";

try{
   lastUpdated = U.gtData(decoder.k("dateformat_completeshort"), new Date());
}
catch (Throwable e)
{
    lastUpdated = "LOCALE:" + decoder.getLocale();
}

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 if (user.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.vendor.example" );
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print( layout_prefs.securedString("qm-footer-logo", "")  );
      out.write("\" onclick=\"myhref('");
      out.print( layout_prefs.securedString("https://www.vendor.example", "")  );
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      // A 1x1 spacer image with id syskeepalive, loaded from the web-app prefix.
      out.print( webappname );
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

        // Elapsed time since the start mark, printed as an HTML comment; for example, a start of
        // 1000 and a current time of 1042 print 42ms.
        long render_time =  System.currentTimeMillis() - sys_jsp_start_rendering_time;
        out.println("<!-- Page rendering took: " + render_time + "ms -->");
      // When USER_SESSION_ABANDON is defined, the session is invalidated only here, after every
      // session read. The rest of the page uses only local variables such as user and
      // layout_prefs, which stay valid after invalidation.
      if (contesto.defined("USER_SESSION_ABANDON"))
      {
        session.invalidate();
        out.println("<!-- Session abandon -->");
      }
      
      out.write("\n\n      ");
 if (user.userLoggedOn()) { 
      out.write("\n          ");
      out.print( "26.10.3 - "  );
      out.write(' ');
      out.print(lastUpdated);
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print( layout_prefs.securedString("26.10.3 -")  );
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
        // With a page context, the error goes to the configured error page; if it failed before
        // the context was created, it is rethrown wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on success and on failure alike, so the page context is always handed back to the
      // factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
