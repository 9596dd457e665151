/*
 * Serves the admin page for editing one AMO list record whose values sit in the session context
 * under keys prefixed "TABAMO_LISTS_". Each request runs through _jspService, which writes the
 * whole HTML page to a buffered writer. It starts with cache headers and the session objects
 * (context, decoder, user, pending error, layout prefs), then writes the header and menu. Next
 * come the edit form, a read-only status table and the action buttons, followed by a CSV upload
 * dialog and the footer. Buttons post verbs through a single form to the "/tpf" endpoint. Browser
 * script parses a chosen CSV and sends its rows to "./amo_upload_numbers.do", then reopens this
 * edit page.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.tpf.Esc;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.Tag;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

/**
 * Servlet for the page; the static members report its included fragments and imports, and
 * _jspService does all the per-request work.
 */
public final class cfg2_005famo_005flists_005fedit_jsp
    extends HttpJspBase
    implements JspSourceDependent, JspSourceImports {

  /**
   * Shared factory that hands out a page context at the start of each request and takes it back in
   * the finally block.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to a timestamp, in insertion order, and is returned as-is by
   * getDependants.
   */
  private static java.util.Map<String, Long> _jspx_dependants;

  /**
   * Package names returned by getPackageImports; filled once in the static block.
   */
  private static final java.util.Set<String> _jspx_imports_packages;

  /**
   * Fully qualified class names returned by getClassImports; filled once in the static block.
   */
  private static final java.util.Set<String> _jspx_imports_classes;

  static {
    // Initial capacity 4 matches the four fragment entries put below.
    _jspx_dependants = new java.util.LinkedHashMap<>(4);
    _jspx_dependants.put(
        "/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put(
        "/WEB-INF/jspf/admin-pages/21_qm_adm_transazione_standard.jspf",
        Long.valueOf(1793008873421L));
    _jspx_dependants.put(
        "/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put(
        "/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
    // Twelve package names go into a set with initial capacity 16.
    _jspx_imports_packages = new java.util.LinkedHashSet<>(16);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    // Thirteen class names go into a set with initial capacity 18.
    _jspx_imports_classes = new java.util.LinkedHashSet<>(18);
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.Tag");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.configurazione.cfg2.ptAmoLists");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.configurazione.cfg2.ptAmoNumbers");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.qap.amo.ListState");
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
   * Both fields are volatile because the getters below use double-checked locking, so a thread
   * that reads a non-null value also sees the finished object.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  public java.util.Map<String, Long> getDependants() {
    return _jspx_dependants;
  }

  public java.util.Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public java.util.Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Builds the expression factory lazily, once per servlet instance. The outer null test skips
   * locking after the first call, and the inner test stops a second thread that also saw null from
   * building it again.
   */
  public javax.el.ExpressionFactory _jsp_getExpressionFactory() {
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          _el_expressionfactory =
              _jspxFactory
                  .getJspApplicationContext(getServletConfig().getServletContext())
                  .getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  /**
   * Same lazy, double-checked creation as above, here for the instance manager taken from the
   * servlet config.
   */
  public org.apache.tomcat.InstanceManager _jsp_getInstanceManager() {
    if (_jsp_instancemanager == null) {
      synchronized (this) {
        if (_jsp_instancemanager == null) {
          _jsp_instancemanager =
              org.apache.jasper.runtime.InstanceManagerFactory.getInstanceManager(
                  getServletConfig());
        }
      }
    }
    return _jsp_instancemanager;
  }

  /**
   * No per-instance state needs setting up; the lazy getters above create their objects on first
   * use.
   */
  public void _jspInit() {}

  /**
   * Nothing to free, since this instance holds only the two lazily built container objects.
   */
  public void _jspDestroy() {}

  /**
   * Runs once per request and writes the full page; any Throwable thrown while rendering is
   * handled by the catch block at the end.
   */
  public void _jspService(
      final javax.servlet.http.HttpServletRequest request,
      final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method filter is skipped for error dispatches, so an error forwarded here from any HTTP
    // method can still render.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and no body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow", "GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets a 405 with the same Allow header.
      if (!"GET".equals(_jspx_method)
          && !"POST".equals(_jspx_method)
          && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow", "GET, HEAD, POST, OPTIONS");
        response.sendError(
            HttpServletResponse.SC_METHOD_NOT_ALLOWED,
            "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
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
      // The arguments set "/sys_errore_jsp.jsp" as the error page, require a session, and use an
      // 8192-byte buffer with autoflush on. Once output passes that size, the response may already
      // be committed when an error occurs.
      pageContext =
          _jspxFactory.getPageContext(
              this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // Newlines left by the page's directive lines, written before any markup.
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n");

	// Runs before any session attribute is read, with the verb "qm_start" and an empty parameter.
	FA.startTransactionIfNoUser(request, response, "qm_start", "");

      out.write('\n');

// Computed once here and printed into the head below.
String basicBundle = AssetManager.basicBundle(session, application, request);

      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');


////////////////////////////////////////////
// Preaparativi per la sessione
////////////////////////////////////////////
response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT");  
response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");  
response.setHeader("Pragma","no-cache");  
// Start time for the render-time comment written in the footer.
long startEvaluationTime=System.currentTimeMillis();

// Must run before the four session reads that follow. Those attributes are cast and then used
// below without null checks on ctx, decoder or user.
start.initOggettiContesto(session, application,request.getHeader("Accept-Language"));
LContext ctx = (LContext)session.getAttribute("TPF_CONTESTO");
LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
LUser user =      (LUser)session.getAttribute("TPF_USER");
LErrors errore =  (LErrors)session.getAttribute("TPF_ERRORI");
String erroreSTR="";
// A pending error is copied into erroreSTR and removed from the session, so it is shown on this
// render only. It is later passed to doOnLoad as a script argument.
if(errore!=null)
    {
    erroreSTR=errore.getError();
    errore = null;
    session.removeAttribute("TPF_ERRORI");
    }

// Builds form controls whose values come from ctx by field name, e.g. "TABAMO_LISTS_list_name".
HtmlGeneratorEx htmlGen=new HtmlGeneratorEx(ctx,decoder);
LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
// Layout prefs are created on a session's first request and reused from the session after that.
if (layoutPrefs==null)
  {
    layoutPrefs = new LayoutPrefsContainer(application,request);
    session.setAttribute("LAYOUT_PREFS",layoutPrefs);
  }

String webApp = "";
webApp = Web.getWebApp(request);
String stileCorrente=NoCache.getCurrentTheme(request, ctx);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(basicBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true when the system property envMode is missing or equals "production"; with
      // envMode set to "dev" the script gets false.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
// Logged-on users get the title as is; others get it through layoutPrefs.securedString with "-" as
// the second argument.
if(user.userLoggedOn()){ ; 
      out.write("\n    <title>");
      out.print("Acme QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
}else{ ; 
      out.write("\n    <title>");
      out.print(layoutPrefs.securedString("Acme QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
}; 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request,ctx));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the WEB_DisableBackHistory integer and the one-shot error text, which
      // Esc.asJSFnParameter turns into a script argument.
      out.print(ctx.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.print(Esc.asJSFnParameter(erroreSTR));
      out.write(");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 // Estraggo unacca pagina dalla via per settare una classe css
String strPageType = "qm-plain";
//insostituire con un altro modo più semantico per identificare questa pagina
String strPageRealPath =  application.getRealPath(request.getServletPath());

// The first matching substring of the real path picks the body class, so the order of these tests
// matters. A path that matches none of them but contains "qm_adm" gets "qm-plain qm-admin".
if (strPageRealPath.contains("synchronizer.jsp"))
 { strPageType="qm-synchro";}
else if (strPageRealPath.contains("reports.jsp"))
 { strPageType="qm-reports";}
else if (strPageRealPath.contains("homepage"))
 { strPageType="qm-homepage";}
else if (strPageRealPath.contains("qa.jsp"))
 { strPageType="qm-qa";}
else if (strPageRealPath.contains("qap.jsp"))
 { strPageType="qm-qap"; }
else if (strPageRealPath.contains("memo.jsp"))
 { strPageType="qm-memo";}
else if (strPageRealPath.contains("transcription.jsp"))
 { strPageType="qm-transcription";}
else
 { 
  strPageType="qm-plain";
  // Appended with a leading space so the body ends up with two separate classes.
  if (strPageRealPath.contains("qm_adm"))  { strPageType +=" qm-admin" ; }
 }





      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(strPageType );
      // The single page form posts to webApp + "/tpf". Its hidden TPF_VERBO and TPF_XPAR1 fields
      // carry the verb and parameter that the page scripts fill in.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(webApp);
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
// Same logged-on split as the title: other users get the logo class through
// layoutPrefs.securedString.
if(user.userLoggedOn()){
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('");
      out.print("./qm_start2.do");
      out.write("')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
} else { 
      out.write("\n      <div class=\"");
      out.print(layoutPrefs.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print("./qm_start2.do");
      out.write("')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
}
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('");
      out.print("./qm_start2.do");
      out.write("')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(layoutPrefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
if(user.userLoggedOn()){ ; 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // Real name and user class are passed through Str.safeHtml before being written into the
      // markup.
      out.print( Str.safeHtml(user.getRealName()));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print(Str.safeHtml(user.getDesClasse()));
      out.write("\n          </div>\n      ");
}; 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
 
        // The link block is written only for logged-on users, and the task link only when the user
        // also holds the "TASKS" key.
        if(user.userLoggedOn()){ ; 
     
        if ( user.hasKey("TASKS") )  {


          // Count of pending tasks read from the context as an int; a value above 0 selects the
          // first link variant.
          int inTaskNum=ctx.getI("TASKS_toBeDone");
          if (inTaskNum>0) {
        
      out.write("<a class=\"qm-header-link-task\" data-verb=\"");
      out.print("qm_memo_load");
      out.write("\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
} else { 
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"");
      out.print("qm_memo_load");
      out.write("\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
}  
            // The RSS link is written only when RSS_TASKS is non-empty, and it opens in a window
            // target named "_new".
            String strRssTasks = ctx.getS("RSS_TASKS");
             
           if (strRssTasks.length()>0) {
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"");
      out.print("qm_user_restart");
      out.write("\" data-param=\"\" href=\"");
      out.print(strRssTasks);
      out.write("\" title=\"");
      out.print(decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
}}; 
      // These links carry their verb in data-verb and leave href empty.
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"");
      out.print("qm_user_restart");
      out.write("\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"");
      out.print("qm_user_page");
      out.write("\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"");
      out.print("qm_licence");
      out.write("\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"");
      out.print("./qm_start2.do");
      out.write("\" data-verb=\"");
      out.print("qm_start2");
      out.write("\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"");
      out.print("qm_logoff");
      out.write("\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
}
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The flip menu is built from the same ctx, user and decoder and drawn straight into the
      // header.
      out.println( QmFlipMenu.generateQmFlipMenu(ctx, user, decoder).drawHtml(ctx) );
      // On mouse leave the menu waits 300 ms and then hides unless the pointer is inside its box.
      // The box's top edge is extended 16 px upward to cover the gap below the hamburger.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');


		// Prefix for every context key and field name on this page; for example tableName +
		// "_weight" gives "TABAMO_LISTS_weight", which matches the label's for attribute.
		String tableName="TABAMO_LISTS";


// Passed as the mode argument to every textBox and combo call below.
boolean bMode = true;;
// Loads the named lookups from their text files with arguments 0 and 1. "amo_list_states" must be
// loaded before the state combo and the state decode use it.
decoder.load("masterkeyAbilitato", "masterkey_abilitato.txt",0,1);
decoder.load("amo_list_states", "amo_list_states.txt",0,1);





// Id of the record being edited. A value of 0 or less disables the buttons that need an existing
// record: numbers, upload, new, clone and delete.
int recordId = ctx.getI("TABAMO_LISTS_amo_list_id");

decoder.load("amo_list_states", "amo_list_states.txt",0,1);


      out.write('\n');
      out.write('\n');
      // onLoadApplicativo sets the form verb to "qm_cfg2_amo_lists" + "_list", which gives
      // "qm_cfg2_amo_lists_list", and the parameter to "WithQuery".
      out.write("<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"");
      out.print("qm_cfg2_amo_lists");
      out.write("_list\";\n    document.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"WithQuery\";\n}\n</script>\n");
      // normalizeValidFrom leaves a full "YYYY-MM-DD HH:MM:SS" value unchanged and appends "
      // 00:00:00" to a date-only value. Anything else becomes the all-zero timestamp. urlParams
      // serializes arrays and objects as JSON before URL-encoding each pair.
      out.write("\n<script src=\"../thirdParty/papaparse.min.js\"></script>\n\n<script>\n\n  window.csvImportErrorMessage = \"\";\n\n  function normalizeValidFrom(date) {\n    // Regular expression to match the full datetime format\n    const dateTimeRegex = /^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}$/;\n    // Regular expression to match the date-only format\n    const dateOnlyRegex = /^\\d{4}-\\d{2}-\\d{2}$/;\n\n    if (dateTimeRegex.test(date)) {\n      // The date string follows the full datetime format\n      return date;\n    } else if (dateOnlyRegex.test(date)) {\n      // The date string follows the date-only format\n      return date + \" 00:00:00\";\n    } else {\n      // The date string doesn't follow the above formats\n      return \"0000-00-00 00:00:00\";\n    }\n  }\n\n  function urlParams(data) {\n    var formBody = []\n    for (var k in data) {\n      var v = data[k]\n      if (v instanceof Array || v instanceof Object) {\n        v = JSON.stringify(v)\n      }\n\n      var encodedKey = encodeURIComponent(k)\n      var encodedValue = encodeURIComponent(v)\n      formBody.push(encodedKey + \"=\" + encodedValue)\n");
      // qmPost sends a form-encoded POST with same-origin cookies. csvValidityCheck first drops
      // rows whose length differs from the header row. It then needs at least two rows and a
      // "number" header, and otherwise stores a decoder message in csvImportErrorMessage.
      out.write("    }\n    formBody = formBody.join(\"&\")\n    return formBody\n  }\n\n  function qmPost(url, data) {\n    return fetch(url, {\n      method: \"POST\",\n      body: urlParams(data),\n      credentials: \"same-origin\",\n      headers: {\n        Accept: \"application/json\",\n        \"Content-Type\": \"application/x-www-form-urlencoded\",\n      },\n    })\n  }\n\n  function csvValidityCheck(fileData) {\n    fileData = fileData.filter(row => row.length === fileData[0].length)\n    // Check if there are at least two lines (one for headers and one for at least one record)\n    if (fileData.length < 2) {\n      window.csvImportErrorMessage = ");
      out.print("'" + decoder.k("amo_import_error_norecords") + "'");
      out.write("\n      return false\n    }\n\n    // Get the headers (the first row)\n    const headers = fileData[0];\n\n    if (!headers.includes(\"number\")) {\n      window.csvImportErrorMessage = ");
      out.print("\"" + decoder.k("amo_import_error_nonumber") + "\"");
      // uploadFile does nothing unless the change handler set isCsvFileValid to true. For each
      // data row as long as the header row, the number column keeps only digits, so "+1 (555) 010"
      // becomes "1555010". valid_from is normalized, and other non-empty columns go into attrs;
      // with no valid_from column each number gets the zero timestamp.
      out.write("\n      return false\n    }\n\n    return true\n  }\n\n  function uploadFile(event) {\n    event.stopPropagation();\n    event.preventDefault();\n    const input = document.getElementById('csvFile');\n    const file = input.files[0];\n\n    var numbers = []; // No need to redeclare this inside the if (file) block\n\n    if (file) {\n      Papa.parse(file, {\n        complete: function(results) {\n          const fileData = results.data.filter(row => row.length > 0);\n          // var numbers = [] This declaration is redundant\n          if (window.isCsvFileValid === true) {\n            fileData.forEach((numberData, index) => {\n              if (index > 0 && numberData.length === fileData[0].length) {\n                var number = {\n                  attrs: {}\n                }; // Initialize number with attrs here\n\n                numberData.forEach((element, i) => {\n                  if (fileData[0][i] === \"number\") {\n                    number[\"number\"] = element.replace(/\\D+/g, '');\n                  } else if (fileData[0][i] === \"valid_from\") {\n");
      out.write("                    // Normalize date to YYYY-MM-DD HH:MM:SS format\n                    number[\"validFrom\"] = normalizeValidFrom(element);\n                  } else {\n                    // This else belongs to the above if-else chain, ensure attrs is initialized\n                    if (element && element.length > 0) {\n                      number.attrs[fileData[0][i]] = element;\n                    }\n                  }\n\n                  if (!fileData[0].includes(\"valid_from\")) {\n                    number.validFrom = \"0000-00-00 00:00:00\"\n                  }\n                });\n                numbers.push(number);\n              }\n            });\n\n            const data = {\n              data: {\n                \"amoCampaignName\": ");
      // Campaign name and list name are written through Esc.asJSFnParameter so they appear as
      // script literals.
      out.print(Esc.asJSFnParameter(ctx.getS("TABAMO_LISTS__depOnQueueName")));
      out.write(" ,\n                \"listName\": ");
      out.print(Esc.asJSFnParameter(ctx.getS("TABAMO_LISTS_list_name")));
      // An OK status closes the dialog and shows the success message, and anything else shows the
      // error message. In both cases startTransaction reopens this edit page with the record id
      // after 2000 ms.
      out.write(" ,\n                \"numbers\": numbers\n              }\n            }\n\n            qmPost(\"./amo_upload_numbers.do\", data)\n              .then((response) => {\n                return response.json();\n              })\n              .then((json) => {\n                if (json.status && json.status == \"OK\") {\n                  window.closeGarlevanModal(\"uploadCsvModal\");\n                  window.GarlevanDialog(\"");
      out.print(decoder.k("amo_upload_numbers_success"));
      out.write("\")\n                } else {\n                  window.GarlevanDialog(\"");
      out.print(decoder.k("amo_upload_numbers_error"));
      out.write("\")\n                }\n                setTimeout(() => startTransaction('qm_cfg2_amo_lists_edit', '");
      out.print(ctx.getI("TABAMO_LISTS_amo_list_id"));
      out.write("'), 2000);\n              })\n              .catch((err) => {\n                // Error handling\n              });\n          }\n        }\n      });\n    }\n  }\n</script>\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <div class=\"L-row L-justify-spacebetween\">\n    <h2 class=\"L-row\">");
      // The queue name in the heading is escaped with Str.safeHtml.
      out.print(Str.safeHtml(ctx.getS("TABAMO_LISTS__depOnQueueName")));
      out.write("<span garlevan-icon=\"chevron-right\"></span>");
      out.print(decoder.k("edit_amo_lists_title"));
      out.write("</h2>\n    <!------------ Not editable items ---------------->\n    ");
      // Shows the non-editable record id, read from ctx under tableName + "_amo_list_id".
      out.print( GarlevanHtml.sysFields(ctx,decoder,tableName,"edit_record_id",ctx.getS(tableName+"_amo_list_id")));
      out.write("\n    \n  </div>\n\n  <div class=\"L-grid L-gap-48\">\n    <div class=\"left\">\n      <div class=\"L-row L-gap-16 L-align-flexstart\">\n        <div class=\"L-column L-gap-16 L-flex-1\">\n          <div class=\"L-column L-gap-8\">\n            <label for=\"TABAMO_LISTS_list_name\">");
      out.print(decoder.k("edit_amo_name"));
      out.write("</label>\n            ");
      // Control names are built from tableName, so a save posts them back under the same ctx keys
      // they were read from.
      out.print( htmlGen.textBox(tableName +"_list_name",bMode,"",50));
      out.write("\n          </div>\n          <div class=\"L-column L-gap-8 L-flex-1\">\n            <label for=\"TABAMO_LISTS_weight\">");
      out.print(decoder.k("edit_amo_list_weight"));
      out.write("</label>\n            ");
      out.print( htmlGen.textBox(tableName +"_weight",bMode,"",50));
      out.write("\n          </div>\n          <div class=\"L-column L-gap-8 L-flex-1\">\n            <label for=\"TABAMO_LISTS_state\">");
      out.print(decoder.k("edit_amo_list_state"));
      out.write("</label>\n            ");
      // Options come from the "amo_list_states" lookup loaded above; "open" is passed as the last
      // argument.
      out.print( htmlGen.combo(tableName+"_state",bMode,"","amo_list_states", "open") );
      out.write("\n          </div>\n        </div>\n        <div class=\"L-column L-gap-8 L-flex-1\">\n          <label for=\"TABAMO_LISTS_list_notes\">");
      out.print(decoder.k("edit_amo_notes"));
      out.write("</label>\n          <textarea class=\"L-border-radius L-height-100\" style=\"border-radius: 8px;\" id=\"TABAMO_LISTS_list_notes\" name=\"TABAMO_LISTS_list_notes\" cols=\"50\">");
      // Notes go between the textarea tags and are escaped with Str.safeHtml.
      out.print(Str.safeHtml(ctx.getS("TABAMO_LISTS_list_notes")));
      out.write("</textarea>\n        </div>\n      </div>\n    </div>\n    <div class=\"right\">\n      <table class=\"qm-table-striped Q-table L-width-100\">\n        <tbody>\n          <tr>\n            <td>\n              ");
      out.print(decoder.k("dlr_list_state"));
      out.write("\n            </td>\n            <td>\n              ");
      // The raw dlr_state value is shown through the same state lookup; the other dlr values below
      // are escaped and printed as is.
      out.print(decoder.decode("amo_list_states",ctx.getS("TABAMO_LISTS_dlr_state")));
      out.write("\n            </td>\n          </tr>\n          <tr>\n            <td>\n              ");
      out.print(decoder.k("dlr_numbers_added"));
      out.write("\n            </td>\n            <td>\n              ");
      out.print(Str.safeHtml(ctx.getS("TABAMO_LISTS_dlr_numbers_added")));
      out.write("\n            </td>\n          </tr>\n          <tr>\n            <td>\n              ");
      out.print(decoder.k("dlr_numbers_completed"));
      out.write("\n            </td>\n            <td>\n              ");
      out.print(Str.safeHtml(ctx.getS("TABAMO_LISTS_dlr_numbers_completed")));
      out.write("\n            </td>\n          </tr>\n          <tr>\n            <td>\n              ");
      out.print(decoder.k("dlr_numbers_pulled"));
      out.write("\n            </td>\n            <td>\n              ");
      out.print(Str.safeHtml(ctx.getS("TABAMO_LISTS_dlr_numbers_pulled")));
      out.write("\n            </td>\n          </tr>\n          <tr>\n            <td>\n              ");
      out.print(decoder.k("dlr_last_pull"));
      out.write("\n            </td>\n            <td>\n              ");
      out.print(Str.safeHtml(ctx.getS("TABAMO_LISTS_dlr_last_pull")));
      out.write("\n            </td>\n          </tr>\n          <tr>\n            <td>\n              ");
      out.print(decoder.k("dlr_last_pull_user"));
      out.write("\n            </td>\n            <td>\n              ");
      out.print(Str.safeHtml(ctx.getS("TABAMO_LISTS_dlr_last_pull_user")));
      out.write("\n            </td>\n          </tr>\n        </tbody>  \n      </table>\n    </div>\n  </div>\n\n  <div class=\"L-row L-justify-spacebetween\">\n    ");
      // The back button always goes to the list verb, passing the parent queue id as its
      // parameter.
      out.println( GarlevanHtml.tertiaryButton( "<span garlevan-icon='chevron-left'></span>" + decoder.k("edit_record_back") , true,  "qm_cfg2_amo_lists_list" ,ctx.getS("TABAMO_LISTS__depOnQueueId"))  );
      out.write("\n\n    <div class=\"L-row L-gap-16\">\n      ");
      // Opens the numbers list for this record, with recordId as a string parameter; the second
      // argument disables the button while recordId is 0.
      out.print(htmlGen.button( decoder.k("edit_amo_list_numbers") , recordId>0, "","qm_cfg2_amo_numbers_list" , "" + recordId,"Q-button-secondary" ));
      out.write("\n      <input type=\"button\" class=\"Q-button-secondary\" ");
      // The upload button is disabled for a record that has no id yet; the script after the page
      // opens the dialog on click.
      out.print(recordId > 0 ? "" : "disabled");
      out.write(" value=");
      out.print("'" + decoder.k("edit_amo_list_upload_numbers") + "'");
      out.write(" id=\"modalButton\">\n    </div>\n\n    <div class=\"L-row L-gap-16\">\n      ");
      // New ("N") and Clone ("C") reuse the edit verb, and so does Save ("S") below, which is
      // always enabled.
      out.println( GarlevanHtml.secondaryButton( decoder.k("edit_record_new") , recordId>0,  "qm_cfg2_amo_lists_edit" ,"N") );
      out.write("\n      ");
      out.println( GarlevanHtml.secondaryButton( decoder.k("edit_record_clone") , recordId>0,  "qm_cfg2_amo_lists_edit" ,"C") );
      out.write("\n      <button class=\"Q-button-secondary\" ");
      out.print(recordId>0 ? "" : "disabled ");
      out.write(" onclick=\"");
      // Builds a deleteSingleRecord call with the entity, list name and id. The last two go
      // through Tag.safeJSParmContent because they sit inside single-quoted script arguments
      // within the onclick attribute.
      out.print( "deleteSingleRecord('"+ 
         "qm_cfg2_amo_lists" + "','"+
         Tag.safeJSParmContent(ctx.getS(tableName+"_list_name"))+"','"+
         Tag.safeJSParmContent(ctx.getS(tableName+"_amo_list_id"))+"')" );
      out.write("\">");
      out.print( decoder.k("edit_record_delete") );
      out.write("</button>\n    </div>\n\n    <div class=\"L-row L-gap-16\">\n      ");
      out.println( GarlevanHtml.primaryButton( decoder.k("edit_record_save") , true, "qm_cfg2_amo_lists_edit" ,"S") );
      // The dialog's drop area is a label for the hidden file input, so a click opens the file
      // picker and a drop is handled by the script after the page.
      out.write("\n    </div>\n  </div>\n\n  <!-- The Modal -->\n  <div id=\"uploadCsvModal\" garlevan-modal>\n\n    <!-- Modal content -->\n    <div class=\"Q-modal-content\">\n      <div class=\"L-column L-gap-24\">\n\n        <div id=\"dropContainer\">\n          <label class=\"Q-upload\" for=\"csvFile\" id=\"csvFileLabel\">");
      out.print(decoder.k("edit_amo_list_upload_text"));
      out.write("</label>\n          <input type=\"file\" id=\"csvFile\" style=\"display: none;\" accept=\".csv\" />\n        </div>\n        <div id=\"amoCsvFileInfo\" style=\"display: none;\" class=\"L-column L-gap-8\">\n          <div class=\"L-tertiary-text\">");
      out.print(decoder.k("gui_fileuploader_uploaded"));
      out.write("</div>\n          <div id=\"amoCsvFileName\" class=\"L-primary-text\"></div>\n        </div>\n        <div id=\"amoCsvErrorMessage\" class=\"L-error\" style=\"display:none;\"></div>\n        <button id=\"okButton\" class=\"Q-button-primary L-width-100\" autofocus=\"\" onclick=\"uploadFile(event)\" >");
      out.print(decoder.k("gui_fileuploader_upload"));
      out.write("</button>\n      </div>\n    </div>\n\n  </div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

	// Footer timestamp in the decoder's "dateformat_completeshort" format. If formatting throws
	// anything, "LOCALE:" plus the decoder locale is shown instead.
	String lastUpdatedOnPage = "";  

try {  
						lastUpdatedOnPage =  U.gtData(decoder.k("dateformat_completeshort"), new java.util.Date() );
                    }  
catch (Throwable a)
	{  
            lastUpdatedOnPage =  "LOCALE:" + decoder.getLocale() ;
 	}   
 
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
// Same logged-on split as the header logo, applied to the footer logo and its link.
if(user.userLoggedOn()){ ; 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.vendor.example" );
      out.write("')\" >\n          </div>  \n        ");
} else { 
      out.write("\n          <div class=\"");
      out.print(layoutPrefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(layoutPrefs.securedString("https://www.vendor.example",""));
      out.write("')\" >\n          </div>\n        ");
} 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webApp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

        // The HTML comment holds elapsed milliseconds: a start at 1000 and a current time of 1042
        // prints "took: 42ms".
        out.println("<!-- Page rendering took: " +(System.currentTimeMillis()-startEvaluationTime)+"ms -->");
        // The session is ended only here, after every session object the page needed has been
        // used.
        if (ctx.defined("USER_SESSION_ABANDON")) {session.invalidate(); out.println("<!-- Session abandon -->");}	
      
      out.write("\n\n      ");
// Logged-on users see the plain version prefix; others get it through layoutPrefs.securedString.
if(user.userLoggedOn()){ ; 
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(lastUpdatedOnPage);
      out.write("\n      ");
}else{ ; 
      out.write("\n          ");
      out.print(layoutPrefs.securedString("26.10.3 -"));
      out.write(' ');
      out.print(lastUpdatedOnPage);
      out.write("\n      ");
};
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      // The upload button opens the dialog. Dropped files are copied into the file input through a
      // DataTransfer and a change event is fired, so a drop takes the same path as the picker.
      out.write("\n\n<script>\n  document.getElementById('csvFile')\n</script>\n\n<script>\n\n// Get the button that opens the modal\nvar btn = document.getElementById(\"modalButton\");\n\n// When the user clicks the button, open the modal\nbtn.onclick = function() {\n  window.openGarlevanModal(\"uploadCsvModal\");\n}\n\n// Reference to the drop container and the file input element\nconst dropContainer = document.getElementById('dropContainer'); // Make sure this is the correct ID\nconst fileInput = document.getElementById('csvFile'); // Make sure this is the correct ID\n\n// Prevent default behavior for 'dragover' and 'dragenter' events\nconst preventDefaults = (evt) => {\n  evt.preventDefault();\n  evt.stopPropagation();\n};\n\n// Handle the 'drop' event\nconst handleDrop = (evt) => {\n  evt.preventDefault();\n  evt.stopPropagation();\n\n  // Using DataTransfer to handle the file input's files property\n  const dT = new DataTransfer();\n  for (const file of evt.dataTransfer.files) {\n    dT.items.add(file); // Add all dropped files\n  }\n\n  fileInput.files = dT.files; // Update the file input with the dropped files\n");
      // The change handler parses the file and stores the result of csvValidityCheck in
      // isCsvFileValid, which uploadFile checks. It shows either the error or the file name,
      // adding the name as a text node.
      out.write("\n  // Trigger the change event on the file input\n  const changeEvent = new Event('change');\n  fileInput.dispatchEvent(changeEvent);\n};\n\n// Add event listeners\ndropContainer.addEventListener('dragover', preventDefaults);\ndropContainer.addEventListener('dragenter', preventDefaults);\ndropContainer.addEventListener('drop', handleDrop);\nfileInput.addEventListener('change', function(event) {\n    var file = event.target.files[0];\n\n    Papa.parse(file, {\n        complete: function(results) {\n          const fileData = results.data.filter(row => row.length > 0);\n          window.isCsvFileValid = csvValidityCheck(fileData)\n          var amoCsvErrorMessage = document.getElementById('amoCsvErrorMessage');\n          var okButton = document.getElementById('okButton');\n          var amoCsvFileInfo = document.getElementById('amoCsvFileInfo');\n          var amoCsvFileName = document.getElementById('amoCsvFileName');\n          if (!window.isCsvFileValid) {\n            amoCsvErrorMessage.style.display = \"block\"\n            amoCsvFileInfo.style.display = \"none\"\n");
      out.write("            amoCsvErrorMessage.innerHTML = \"<div class='L-row L-gap-8'><span garlevan-icon='warning'></span> \" + window.csvImportErrorMessage + \"</div>\";\n            okButton.disabled = true\n          } else {\n            amoCsvErrorMessage.style.display = \"none\"\n            amoCsvFileInfo.style.display = \"flex\"\n            amoCsvErrorMessage.innerHTML = ''; // Clear the message if the string is empty\n            okButton.disabled = false\n            if(file.name){\n              amoCsvFileName.innerHTML = \"<div class='L-row L-justify-spacebetween'><div class='L-row L-gap-8'><span garlevan-icon='file-text'></span> </div><span class='L-success' garlevan-icon='check'></div>\";\n              amoCsvFileName.querySelector('.L-gap-8').appendChild(document.createTextNode(file.name));\n            }\n          }\n        }\n    });\n  });\n</script>\n\n<!--\n<label for=\"TABAMO_LISTS_amo_list_id\">");
      // These fields are written inside an HTML comment, so the browser does not display them.
      out.print(decoder.k("edit_amo_list_id"));
      out.write("</label>\n<div>");
      out.print( htmlGen.textBox(tableName +"_amo_list_id",bMode,"",50));
      out.write("</div>\n\n<label for=\"TABAMO_LISTS_amo_list_queue_id\">");
      out.print(decoder.k("edit_amo_queue_id"));
      out.write("</label>\n<div>");
      out.print( htmlGen.textBox(tableName+"_queue_id",bMode,"",50));
      out.write("</div>\n-->\n");
    } catch (Throwable t) {
      // SkipPageException ends the page without error handling.
      if (!(t instanceof SkipPageException)) {
        out = _jspx_out;
        // A committed response can only be flushed. Otherwise the buffer is cleared so the error
        // page starts from an empty body.
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {
          }
        // Passes the failure to the page context, which hands it to the error page, or wraps it
        // when no context was obtained.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including errors, so each page context obtained is handed back to the
      // factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
