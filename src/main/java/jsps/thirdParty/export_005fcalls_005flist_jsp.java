/*
 * Renders an HTML page that lists the calls of one export job as a paged table, with a text
 * filter, previous/next buttons, a back button and a popup that lists audio files for a call.
 * _jspService first screens the HTTP method, then reads the context, decoder, user and any pending
 * error from the session, and writes a shared header and menu. It then builds a
 * SmartTableTransactor over the "TABEXPORT_CALLS" query and prints counts, navigation and rows
 * before writing the footer. Every button and the single form post a verb and a parameter to
 * webApp + "/tpf" through the hidden TPF_VERBO and TPF_XPAR1 fields. The lazily built expression
 * factory and instance manager are the only per-instance state; everything else is held in the
 * session or the request.
 */
package jsps.thirdParty;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.thirdparty.ButtonModificaDecor_ExportCalls;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.thirdparty.ButtonStatusDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.thirdparty.ListenButtonDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.timestampUnixDecor;
import it.garlevan.app.queuemetrics.thirdparty.export.ptExportCalls;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.presentation.html.SmartTableTransactor;
import it.garlevan.tpf.transaction.db.PagedTransactor;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public final class export_005fcalls_005flist_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by every instance; each request uses it to obtain its PageContext in _jspService and to
   * release it in the finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps the paths of the included page fragments to numbers and is returned as is by
   * getDependants. It is filled only once, in the static block below.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package names reported to the container through getPackageImports; class names go in the
   * separate set below.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  /**
   * Both fields are volatile so that the double-checked locking in the two getters below hands
   * other threads a fully built object, never a half-initialised one.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  static {
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  static {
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
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.smartTableDecorators");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
  }

  static {
    _jspx_imports_classes = new java.util.LinkedHashSet<>(19);
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.IconLib");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.thirdparty.export.ptExportCalls");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.thirdparty.ButtonModificaDecor_ExportCalls");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.thirdparty.ButtonStatusDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.thirdparty.ListenButtonDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.AssetManager");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.autenticazione.start");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmFlipMenu");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmHtmlGenerator");
    _jspx_imports_classes.add("org.slf4j.Logger");
    _jspx_imports_classes.add("org.slf4j.LoggerFactory");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.KnownUrls");
  }

  /**
   * The first null test avoids locking once the factory exists. The second test, inside
   * synchronized(this), stops two threads that both saw null from each building their own factory.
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
   * Uses the same double-checked pattern as _jsp_getExpressionFactory, building the manager from
   * this servlet's config on first use.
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
   * Empty: the page needs no per-instance setup, and _jspDestroy has no teardown.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Handles one request. It screens the method, sets up the page context and writes the whole page
   * in one pass. The header, body, table and footer appear in that order, and any failure is
   * routed to the configured error page.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for error dispatches, so an error forwarded here from a request
    // with any method still renders.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; no page is rendered.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, is rejected with 405 and the same Allow
      // header.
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
      // The arguments set "/sys_errore_jsp.jsp" as the error page, require a session, and give an
      // 8192-byte output buffer with autoflush. Exceptions caught below are forwarded to that
      // error page.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      
      
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
      FA.startTransactionIfNoUser(request, response, "qm_start", "");
      out.write('\n');
 // Computed before any markup and printed first inside <head>.
 String basicBundle = AssetManager.basicBundle( session, application, request); 
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 

 

response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT"); 
response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0"); 
response.setHeader("Pragma", "no-cache"); 
// Start time for the render-duration comment written in the footer.
long dbg_pageStart = System.currentTimeMillis();

// Must run before the session lookups below: contesto, decoder and user are dereferenced further
// down without null checks.
start.initOggettiContesto(session,application,request.getHeader("Accept-Language"));
it.garlevan.tpf.common.containers.LContext contesto = (it.garlevan.tpf.common.containers.LContext) session.getAttribute("TPF_CONTESTO");
it.garlevan.tpf.common.containers.LDecoder decoder = (it.garlevan.tpf.common.containers.LDecoder)session.getAttribute("TPF_DECODER");
it.garlevan.tpf.common.containers.LUser user = (it.garlevan.tpf.common.containers.LUser)session.getAttribute("TPF_USER");

// A pending error is shown once. Its text is copied into rawerrori and the attribute is removed,
// so a reload does not show it again. With no error, rawerrori stays "" and doOnLoad receives an
// empty string.
it.garlevan.tpf.common.containers.LErrors errori = (it.garlevan.tpf.common.containers.LErrors)session.getAttribute("TPF_ERRORI");
String rawerrori = "";

if (errori!=null) {
	rawerrori = errori.getError();
	errori = null;
	session.removeAttribute("TPF_ERRORI");
}

// Builds the filter text box and all the buttons on this page.
HtmlGeneratorEx generator = new HtmlGeneratorEx(contesto, decoder);

// Layout preferences are cached per session, so they are built at most once per session, on the
// first page that finds none.
LayoutPrefsContainer qmLayoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");

/*
 *   If the layout preferences have been already stored in the session, use them. Otherwise 
 *   create them and store them in the session.
 */

if ( qmLayoutPrefs == null )
{
    qmLayoutPrefs = new LayoutPrefsContainer( application, request );
    session.setAttribute( "LAYOUT_PREFS", qmLayoutPrefs ); 
}


// Used as the prefix of the form action and of the keep-alive image URL in the footer.
String webApp = Web.getWebApp(request);

 // Its return value is not used here.
 NoCache.getCurrentTheme ( request, contesto );
 
 
      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( basicBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true when the envMode system property is missing or equals "production", and false
      // for any other value.
      out.print( System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");

  // Logged-on users get the title string as is; anonymous visitors get it through
  // qmLayoutPrefs.securedString with "-" as the second argument.
  if( user.userLoggedOn() ) { 
      out.write("\n    <title>");
      out.print("Vendor QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
 } else {  
      out.write("\n    <title>");
      out.print(qmLayoutPrefs.securedString("Vendor QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, contesto) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the WEB_DisableBackHistory value and the pending error text. The error
      // passes through Tag.safeJSParmContent because it is written between the double quotes that
      // follow.
      out.print(contesto.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(rawerrori));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

    // The body CSS class is chosen by substring tests on the page's real path, and the first match
    // wins. For example, a path containing "qm_adm" but none of the earlier names gets "qm-plain
    // qm-admin".
    String realPath2test = application.getRealPath( request.getServletPath() );
    
    String classForBody = "";
    
    // pick the body CSS class according to the page
    if ( realPath2test.contains("synchronizer.jsp") )
        classForBody = "qm-synchro";
    else if ( realPath2test.contains("reports.jsp") )
        classForBody = "qm-reports";
    else if ( realPath2test.contains("homepage") )
        classForBody = "qm-homepage";
    else if ( realPath2test.contains("qa.jsp") )
        classForBody = "qm-qa";
    else if ( realPath2test.contains("qap.jsp") )
        classForBody = "qm-qap";
    else if ( realPath2test.contains("memo.jsp") )
        classForBody = "qm-memo";
    else if ( realPath2test.contains("transcription.jsp") )
        classForBody = "qm-transcription";
    else
    {
        // Fallback for every page that matches none of the named files.
        classForBody = "qm-plain";
        if ( realPath2test.contains("qm_adm") )
            classForBody += " qm-admin";
    }
    
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(classForBody);
      // The script written below addresses this form as document.forms[0]. Its two hidden fields
      // start empty and are filled by that script or by the generator's buttons before posting.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(webApp);out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // Same structure as the title: the logo's class name is passed through securedString only for
 // visitors who are not logged on.
 if( user.userLoggedOn() ) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print(qmLayoutPrefs.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(qmLayoutPrefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 if( user.userLoggedOn() ) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // The user's real name and class description are passed through Str.safeHtml before being
      // written.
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
 // The action links (tasks, RSS, reset, info, licence, home, logoff) are written only for a
 // logged-on user. Anonymous visitors get an empty navigation container.
 if( user.userLoggedOn() ) { 

            // The tasks link needs the TASKS key. A TASKS_toBeDone count above zero selects the
            // first branch.
            if (user.hasKey("TASKS")) {
              if( contesto.getI("TASKS_toBeDone") > 0 ) {
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
} else { 
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
} 
            // The RSS link appears only when RSS_TASKS is non-empty. That value becomes the link's
            // href, which opens in a separate window.
            String rssTasks = contesto.getS("RSS_TASKS");
              if (rssTasks.length()>0) { 
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(rssTasks);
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
      // Menu markup comes from QmFlipMenu for the current context, user and decoder, and is
      // written inside xMenu1.
      out.println( QmFlipMenu.generateQmFlipMenu( contesto, user, decoder ).drawHtml(contesto) );
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write(' ');
      out.write('\n');
// Loads entries from "pause_types.txt" into the decoder under "pauseTypes_short" before any column
// decorator runs.
decoder.load("pauseTypes_short","pause_types.txt", 0, 1 );
      // Because "qm_3p_export_calls" is followed by the literal "_list", onLoadApplicativo sets
      // the verb to "qm_3p_export_calls_list" with parameter "WithQuery", so pressing Enter
      // re-runs the filtered list. searchAudioFiles posts "qm_3p_export_search_audio_ajax" with
      // the call's keys. It expects JSON with parallel arrays mediaFiles and mediaFilesURLs, and
      // openPopupListening pairs them by index into one link per file.
      out.write("            \n              \n<script defer>              \nfunction onLoadApplicativo() { \n\t// transazione standard\n\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"");
      out.print("qm_3p_export_calls");
      out.write("_list\";\n\tdocument.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"WithQuery\";\n        setFocus( \"");
      // The same field name is used for the text box at the filter, so the focus lands on that
      // box.
      out.print(PagedTransactor.getQueryField("TABEXPORT_CALLS"));
      out.write("\" );\n\n        // This is the modal dialog for defining custom rules\n        $(\"#dialog-modal-listen-audio\").dialog({\n            height: 380,\n            width: 350,\n            autoOpen: false,\n            modal: true,\n            buttons: {\n                    Cancel: function() { closePopupListening(); }\n            }\n        });\n}\n\nfunction openPopupListening(resp) {\n\n    var count = resp['mediaFiles'].length;\n    var html = \"\";\n    for (i = 0; i < count; i++) {\n\n        var mediaURL = resp['mediaFilesURLs'][i];\n        var mediaName = resp['mediaFiles'][i];\n\n        html = html + \"<a href='\" + mediaURL + \"' target='au'>\" + mediaName + \"</a><br>\";\n    }\n\n    // Update the popup\n    $(\"#mediafilelist\").html(html);\n\n    // Show the modal popup\n    $('#dialog-modal-listen-audio').dialog('open');\n}\n\nfunction closePopupListening() {\n\n    $('#dialog-modal-listen-audio').dialog('close');\n}\n\nfunction searchAudioFiles(uniqueID, queue, timestamp, agent, server) {\n\n    $.ajax( {\n        type:        \"post\",\n        url:         \"../tpf\",\n");
      out.write("        contentType: \"application/x-www-form-urlencoded; charset=");
      out.print("UTF-8");
      out.write("\",\n        dataType:    \"json\",\n        data: {\n            'TPF_VERBO': \"qm_3p_export_search_audio_ajax\",\n            'TPF_XPAR1': '',\n            'EXPORT_JOB_UNIQUEID': uniqueID,\n            'EXPORT_JOB_Queue' : queue,\n            'EXPORT_JOB_TimeStamp' : timestamp,\n            'EXPORT_JOB_Agent' : agent,\n            'EXPORT_JOB_Server' : server\n        },\n        success: function(resp) {\n            openPopupListening( resp );\n        },\n        error: function (XMLHttpRequest, textStatus, errorThrown) {\n            // alert(XMLHttpRequest.responseText);\n            alert(\"Error retrieving media information files\");\n            logS( XMLHttpRequest.responseText );\n        }\n    });\n}\n\n\n</script>  \n<center>\n \n    \n<h1>Job details for: ");
      // The heading shows the job name stored in the context under TABEXPORT_CALLS_job_name,
      // passed through Str.safeHtml.
      out.print(Str.safeHtml(contesto.getS("TABEXPORT_CALLS_job_name")));
      out.write("</h1>\n\nFilter:\n");
      out.print(generator.textBox(PagedTransactor.getQueryField("TABEXPORT_CALLS"), true, "", 100));
      out.write('\n');
      // Search posts the list verb with "WithQuery", the same pair the onload script sets for the
      // form.
      out.print(generator.button("Search", true, "width: 100px", "qm_3p_export_calls_list", "WithQuery"));
      out.write("\n\n\n<p>\n\n\n");
 // The table is tied to the "TABEXPORT_CALLS" query, to the list verb for its own sorting and
 // paging posts, and to ptExportCalls.SORTINGS. The navigation and the rendering below read their
 // counts from this object.
 SmartTableTransactor st = new SmartTableTransactor( contesto, "TABEXPORT_CALLS", "qm_3p_export_calls_list",  ptExportCalls.SORTINGS );
st.setDecoder(decoder);

// Columns appear in the order they are added. Each takes a header, a numeric argument, a width
// and, for the first eight, a short string key, plus a decorator that formats the cell.
st.addColumn("Start",  5, "150", "tst", new timestampUnixDecor());
st.addColumn("Caller", 9, "100", "caller", new SafeHtmlDecor());
st.addColumn("Queue",  4, "100", "que", new SafeHtmlDecor());
st.addColumn("Agent",  8, "100", "age", new SafeHtmlDecor());
st.addColumn("Wait",  6, "50", "wai", new SafeHtmlDecor());
st.addColumn("Talk", 7, "50", "talk", new SafeHtmlDecor());
st.addColumn("IVR", 16, "100", "ivr", new SafeHtmlDecor());
st.addColumn("DNIS", 17, "70", "dnis", new SafeHtmlDecor());
// The last two fixed columns have no string key; their decorators render buttons, and the edit
// decorator gets the generator to build its button.
st.addColumn("Status",2,"20", new ButtonStatusDecor());
st.addColumn("&nbsp;",2,"20", new ButtonModificaDecor_ExportCalls(generator));

// The listen column is added only for users holding the CALLMONITOR key, so other users see one
// column fewer.
if (user.hasKey("CALLMONITOR"))
    st.addColumn("&nbsp;",3,"20", new ListenButtonDecor(generator, decoder, 4, 5, 8, 15));

// The navigation bar appears only when the query found rows. Each arrow button is enabled by
// hasPreviousPage or hasNextPage and posts the list verb with "P" or "N".
if ( st.getNRigheTotaliQuery() > 0 ) {
      out.write("\n<table  id=\"tabHeader\">\n<tr><td align=\"left\" >\nItems found: ");
      out.print(st.getNRigheTotaliQuery());
      out.write("\n</td><td align=\"center\">\nPage ");
      out.print(st.getPaginaCorrenteQuery());
      out.write(" of ");
      out.print(st.getNPagineTotaliQuery());
      out.write("\n</td><td align=\"right\">\n\n");
      out.print(generator.button("&lt;&lt;&lt;" , st.hasPreviousPage() , "width: 60px", "qm_3p_export_calls_list" ,"P"));
      out.write('\n');
      out.print(generator.button("&gt;&gt;&gt;" , st.hasNextPage() , "width: 60px", "qm_3p_export_calls_list" ,"N"));
      out.write("\n\n</td><tr>\n</table>\n");
 } 
      out.write('\n');
      out.write('\n');
 // numRows() gates only the rendered rows. The header, footer and "No items found." text are
 // driven by getNRigheTotaliQuery().
 if ( st.numRows() > 0 ) { 
      out.println(st.render());
 } 
 // With zero results only the message is shown. Otherwise a footer bar repeats the header's counts
 // and buttons.
 if ( st.getNRigheTotaliQuery() == 0 ) {
      out.write("\n    &nbsp;\n    <p>\n    No items found.\n    <p>\n    &nbsp;\n\n");
 } else {
      out.write("\n<table  id=\"tabFooter\">\n<tr><td align=\"left\" >\nItems found: ");
      out.print(st.getNRigheTotaliQuery());
      out.write("\n</td><td align=\"center\">\nPage ");
      out.print(st.getPaginaCorrenteQuery());
      out.write(" of ");
      out.print(st.getNPagineTotaliQuery());
      out.write("\n</td><td align=\"right\">\n\n");
      out.print(generator.button("&lt;&lt;&lt;" , st.hasPreviousPage() , "width: 60px", "qm_3p_export_calls_list" ,"P"));
      out.write('\n');
      out.print(generator.button("&gt;&gt;&gt;" , st.hasNextPage() , "width: 60px", "qm_3p_export_calls_list" ,"N"));
      out.write("\n\n</td><tr>\n</table>\n\n");
 } 
      out.write('\n');
      out.write('\n');
      // Back posts "qm_3p_export_list" with an empty parameter.
      out.print(generator.button("Back", true, "width: 100px", "qm_3p_export_list", ""));
      out.write("\n\n</center>\n\n");
 // The dialog's id and inner mediafilelist div match the selectors used by the script's dialog
 // setup and openPopupListening.
 String listenAudioTitle = decoder.k("expc_listenaudio"); 
      out.write("\n\n<div align=\"center\" id=\"dialog-modal-listen-audio\" title=\"");
      out.print(listenAudioTitle);
      out.write("\">\n\n    <div id=\"mediafilelist\"></div>\n\n</div>\n    \n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write("  ");

  // If formatting the date throws anything, the footer shows "LOCALE:" followed by the decoder's
  // locale instead, so the page still completes.
  String lastUpdated = "";
  try {
  		lastUpdated = U.gtData(decoder.k("dateformat_completeshort"), new java.util.Date());
  } catch (Throwable t) {
  		lastUpdated = "LOCALE:" + decoder.getLocale();
  }
  
  
      // Logged-on users get the footer logo and its link target directly; anonymous visitors get
      // both through securedString.
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 if( user.userLoggedOn() ) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendor.example");
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print(qmLayoutPrefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(qmLayoutPrefs.securedString("https://www.vendor.example", ""));
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webApp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
      // Printed as an HTML comment. For example, a start at 1000 ms with this line reached at 1042
      // ms gives "Page rendering took: 42ms".
      out.println ("<!-- Page rendering took: " + (System.currentTimeMillis() - dbg_pageStart)+"ms -->");
      
// se richiesto, distruggi la sessione!
if ( contesto.defined ("USER_SESSION_ABANDON") ) {
      // After the session is invalidated, the rest of the page uses only local references (user,
      // qmLayoutPrefs, lastUpdated). Code added below must not read the session.
      session.invalidate();
      out.println ( "<!-- Session abandon -->" );
}

      out.write("\n\n      ");
 if( user.userLoggedOn() ) {
      out.write("\n          ");
      out.print( "26.10.3 - " );
      // Writes the character with code 32, a space, between the version text and the date.
      out.write(32);
      out.print(lastUpdated);
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print( qmLayoutPrefs.securedString( "26.10.3 -" ) );
      out.write(32);
      out.print(lastUpdated);
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write("\n  \n");
      out.write('\n');
    }
    catch (java.lang.Throwable t) {
      // SkipPageException ends the page silently. For other errors, buffered output is flushed if
      // the response is already committed, or discarded otherwise so the error page starts clean.
      // The error is then handed to the page context, or wrapped in a ServletException if no
      // context was created.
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
      // Runs on every path, including exceptions, so the page context is always handed back to the
      // factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
