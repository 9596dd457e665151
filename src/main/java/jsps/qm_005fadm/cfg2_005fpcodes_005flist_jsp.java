/*
 * Renders the administration page that lists pause codes as a searchable, paged table with create,
 * delete and per-row edit actions. Each request passes through _jspService, which writes a shared
 * page header, the list body and a shared footer to one buffered writer. It reads context,
 * decoder, user and error objects from the HTTP session and caches layout preferences there. A
 * SmartTableTransactor bound to the TABPAUSE_CODES query and the qm_cfg2_pcodes verb prefix
 * supplies the row counts, paging state and table markup. Any failure clears or flushes the buffer
 * and is handed to the page's error page.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptPcodes;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.YesNoDecor;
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
import it.garlevan.tpf.presentation.html.decorators.decoderDecor;
import it.garlevan.tpf.transaction.db.PagedTransactor;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs as a servlet. Its only per-instance state is two lazily created helpers, so one instance
 * can serve concurrent requests while everything else lives in method locals or the session.
 */
public final class cfg2_005fpcodes_005flist_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared factory that hands out and takes back the PageContext used for each request.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Fragment files merged into this page, each with a stamp, returned by getDependants so the
   * container can tell when any of them changes.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // Insertion-ordered map sized for the seven fragments put into it below.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(7);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/20_qm_adm_searchbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/11_qm_adm_garlevan_pagination.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/30_qm_adm_noresultsbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/10_qm_adm_pagination_buttons.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package and class imports of the page source, exposed through getPackageImports and
   * getClassImports for the container's name resolution.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(18);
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
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(19);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.YesNoDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor");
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
   * Both helpers are created on first use. They are volatile so the double-checked locking below
   * never publishes a half-built object to another thread.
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
   * Checks once without a lock and again inside synchronized(this), so the factory is looked up at
   * most once even if several requests arrive together.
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
   * Uses the same double-checked pattern as the expression factory, building the instance manager
   * from this servlet's config on first call.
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
   * Lifecycle hooks left empty, so the page holds no resources between requests.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Handles one request: it filters the HTTP method, obtains the page context, writes the whole
   * document and releases the context whatever happens.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for error dispatches, so an error forwarded here with any
    // original method can still render.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty response; nothing else on the page runs.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD, such as PUT or DELETE, gets a 405 and the same
      // Allow list.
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
      // Arguments: error page for uncaught exceptions, session required, an 8192-byte buffer and
      // autoflush. The buffer is what lets the catch block discard partial output.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n");
      // This call happens before any session object is read below.
      FA.startTransactionIfNoUser(request, response, "qm_start", "");
      out.write('\n');
      //@ include file = "/WEB-INF/jspf/page-containers/00_page_header.jspf" 
java.lang.String tmpBundle = AssetManager.basicBundle(session, application,request);

      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 // These three headers together ask browsers and proxies not to store or reuse the page.
 response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT"); // Date in the past
 response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0"); 
 response.setHeader("Pragma", "no-cache"); 
 // Taken after the headers are set; the footer reports the elapsed milliseconds in an HTML
 // comment.
 long startRenderingTime = System.currentTimeMillis();

 // Runs before the four TPF_ attributes are taken from the session. It receives the browser's
 // Accept-Language header.
 start.initOggettiContesto( session, application, request.getHeader("Accept-Language") );
 // possiamo agganciare gli oggetti principali
 LContext contesto      = (LContext) session.getAttribute( "TPF_CONTESTO" ) ;
 // Shared with HtmlGeneratorEx and the column decorators below, which receive the same decoder.
 LDecoder decoder          = (LDecoder) session.getAttribute( "TPF_DECODER" ) ;
 LUser user          = (LUser) session.getAttribute( "TPF_USER" ) ;
 // A pending error left in the session; it may be absent.
 LErrors tpf_err = (LErrors) session.getAttribute( "TPF_ERRORI" );

 // An error is shown on one render only: it is copied out and the session attribute removed, so a
 // reload starts with an empty string.
 String scriptError = "";
 if (tpf_err!=null)
 {
    scriptError = tpf_err.getError();
    tpf_err = null;
    session.removeAttribute ( "TPF_ERRORI" );
 }

 // Button helper used for the create and delete buttons and handed to the per-row edit decorator.
 HtmlGeneratorEx qmh = new HtmlGeneratorEx( contesto,decoder );


 // Layout preferences are built once per session and reused on later pages; the first request
 // stores the new container.
 LayoutPrefsContainer prefs = (LayoutPrefsContainer) session.getAttribute( "LAYOUT_PREFS" );
 if( prefs == null )
 {
    prefs = new LayoutPrefsContainer(application, request);
    session.setAttribute("LAYOUT_PREFS", prefs);
 }

 // Web-app prefix used for the form action and the spacer image path in the footer.
 final String webApp = Web.getWebApp(request);
    
 String theme = NoCache.getCurrentTheme(request, contesto);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      // Asset markup that AssetManager builds for this session, request and application, written
      // first inside head.
      out.print( tmpBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // window.isProduction is true unless the envMode system property is set to something other
      // than "production".
      out.print( (System.getProperty("envMode", "production").equals("production")) );
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");

    // Logged-on users get the title text as is; otherwise it is passed through prefs.securedString
    // with "-" as the second argument.
    if (user.userLoggedOn()) {
  
      out.write("\n    <title>");
      out.print( "Acme QueueMetrics version 26.10.3" );
      out.write("</title>\n  ");

    } else  {

  
      out.write("\n    <title>");
      out.print( prefs.securedString("Acme QueueMetrics version 26.10.3","-") );
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request,contesto) );
      // The load handler passes the WEB_DisableBackHistory setting and the one-shot error message
      // to doOnLoad, the message escaped for a quoted JavaScript string.
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      out.print( contesto.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(scriptError));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

    // Picks one body class from the real file path, first match wins. A path containing none of
    // the listed names gets "qm-plain", plus " qm-admin" when it also contains "qm_adm", giving
    // "qm-plain qm-admin".
    String classAdded = "";
    String realPath = application.getRealPath(request.getServletPath());
    if (realPath.contains("synchronizer.jsp")) {
      classAdded += "qm-synchro";
    } else if (realPath.contains("reports.jsp")) {
      classAdded += "qm-reports";
    } else if (realPath.contains("homepage")) {
      classAdded += "qm-homepage";
    } else if (realPath.contains("qa.jsp")) {
      classAdded += "qm-qa";
    } else if (realPath.contains("qap.jsp")) {
      classAdded += "qm-qap";
    } else if (realPath.contains("memo.jsp")) {
      classAdded += "qm-memo";
    } else if (realPath.contains("transcription.jsp")) {
      classAdded += "qm-transcription";
    } else {
      classAdded += "qm-plain";
      // Checked only in the fallback branch, so an admin path that also contains, say, "memo.jsp"
      // gets just "qm-memo".
      if(realPath.contains("qm_adm")) {
        classAdded += " qm-admin";
      }
    }

  
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( classAdded );
      // One POST form wraps the header, body and footer. Links carrying data-verb and data-param
      // rely on its two hidden fields, and the list page fills them in onLoadApplicativo.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(  webApp+"/tpf" );
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // The logged-off branch routes the logo class name through prefs.securedString with an empty
 // second argument.
 if (user.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print(prefs.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
}
       
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(prefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // Real name and class description are escaped with Str.safeHtml because they come from user data.
 if (user.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print( Str.safeHtml(user.getRealName()) );
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml(user.getDesClasse()) );
      out.write("\n          </div>\n      ");
}  
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
 // Tasks, reset, user info, licence, home and log-off links appear only for a logged-on user; a
 // visitor gets an empty button bar.
 if (user.userLoggedOn()) { 

            // The task link needs the TASKS key; TASKS_toBeDone picks between two forms of the
            // same anchor.
            if (user.hasKey("TASKS"))
            {
            int qta = contesto.getI("TASKS_toBeDone");
            if( qta > 0 )  {  
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
} else { 
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 

            // RSS checks
            String rss = contesto.getS("RSS_TASKS");
                  // The RSS link is written only when RSS_TASKS is non-empty, and it opens in a
                  // separate window.
                  if (rss.length()>0) { 
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(rss);
      out.write("\" title=\"");
      out.print(decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
} } 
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
 // The flip menu is built from context, user and decoder on every request and drawn into xMenu1.
 out.println(QmFlipMenu.generateQmFlipMenu(contesto,user,decoder).drawHtml(contesto));
      // The hamburger opens the button menu on hover. On leaving, a 300 ms timer hides it unless
      // the pointer lies inside the menu box, whose top is taken 16 px higher to cover the gap.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');

// Registers the table named pauseTypes_short, which the type column's decoderDecor reads by the
// same name.
decoder.load("pauseTypes_short","pause_types.txt", 0, 1);

// The prefix builds the list verb (_list), the create verb (_edit) and the argument for
// deleteSelected.
final String stVerbPrefix = "qm_cfg2_pcodes";
// Query code that ties the search field, the SmartTableTransactor and its paging state to this
// list.
final String listaQueryCode = "TABPAUSE_CODES";

      // Sets the hidden fields so that any submit re-runs the list with its query. The verb and
      // the TABPAUSE_CODES field name are literals here, so changing stVerbPrefix or
      // listaQueryCode means changing these too.
      out.write("\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"");
      out.print( "qm_cfg2_pcodes" );
      out.write("_list\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"WithQuery\";\n  //setFocus( \"");
      // Field name that PagedTransactor derives from the query code; the same name is used for the
      // search input's id and name.
      out.print( PagedTransactor.getQueryField("TABPAUSE_CODES") );
      out.write("\" );\n}\n\nvar page_enableAdminSearch = true;\nvar setFocusPath = \"");
      out.print( PagedTransactor.getQueryField("TABPAUSE_CODES") );
      out.write("\";\nvar stVerbPrefix = \"");
      out.print( stVerbPrefix );
      out.write("\";\n</script>\n\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h2>");
      out.print( decoder.k("edit_pause_title") );
      out.write("</h2>\n\n    <div class=\"qm-editor-search\">\n      ");
      out.write("\n      ");
      //@ include file= "/WEB-INF/jspf/admin-pages/20_qm_adm_searchbox.jspf" 
      out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
      // The search input's id and name both use the derived query field name.
      out.print( PagedTransactor.getQueryField(listaQueryCode) );
      out.write("\" name=\"");
      out.print( PagedTransactor.getQueryField(listaQueryCode) );
      out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
      // The box is pre-filled with the value stored in the context under that field name,
      // HTML-encoded so quotes cannot break out of the attribute.
      out.print( XssFilter.encodeToHtml(contesto.getS(PagedTransactor.getQueryField(listaQueryCode))) );
      out.write("\" placeholder=\"");
      out.print( decoder.k("tsk_lists_search") );
      out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");

      out.write("\n\n      <div class=\"qm-editor-button\">");
// The create button sends the _edit verb with parameter "N".
out.print( qmh.button(decoder.k("editor_create_new"), true, "", stVerbPrefix+"_edit","N","Q-button-primary") );
      out.write("</div>\n      <div>");
// The delete button runs client-side deleteSelected with the prefix instead of sending a verb
// directly; it works on rows ticked in the select column.
out.print( qmh.buttonScript(decoder.k("editor_delete_selected"), true, "", "deleteSelected('"+stVerbPrefix+"')" ,"Q-button-secondary") );
      out.write("</div>\n\n    </div>\n    ");

    // --- Start init smartTableDecorators
    SmartTableTransactor st = new SmartTableTransactor(contesto
                                                        , listaQueryCode
                                                        , stVerbPrefix +"_list"
                                                        , ptPcodes.SORTINGS);


    // --- Select/deselect all rows
    st.addColumn("<input type='checkbox' onclick='selectAll(this);'></input>",0, "30px", new SelectDecor());

    // --- 
    st.addColumn(decoder.k("edit_pause_pause_code"),1,"150px", "nome", new SafeHtmlDecor() );
    // A string argument before the decorator ("nome" for the code column, "des" here, then "key",
    // "bil", "pay") is given only to these five columns; the select, type and edit columns are
    // added without it.
    st.addColumn(decoder.k("edit_pause_description"),2,"200px", "des", new SafeHtmlDecor() );
    st.addColumn(decoder.k("edit_pause_key"),3,"100px", "key", new SafeHtmlDecor() );
    // The billable and payable flags go through YesNoDecor. Their numeric arguments are 4 and 6,
    // while the pause type column added after them uses 5.
    st.addColumn(decoder.k("edit_pause_billable"),4,"50px", "bil", new YesNoDecor() );
    st.addColumn(decoder.k("edit_pause_payable"),6,"50px", "pay", new YesNoDecor() );

    //% decoder con una label specifica
    st.addColumn(decoder.k("edit_pause_type"),5,"50px", new decoderDecor(decoder,"pauseTypes_short") );


    // Esempio di decorator per ottenere il link sulla rigda elemento
    // - Mostra sempre il button
    st.addColumn("&nbsp;",0, "20px", new PtButtonModificaDecor( qmh, stVerbPrefix ) );

  // --- Start standard paging
if (st.getNRigheTotaliQuery() > 0){
      // The summary bar with total count and page arrows appears only when the query matched at
      // least one row.
      out.write("\n        ");
      //@ include file= "/WEB-INF/jspf/admin-pages/11_qm_adm_garlevan_pagination.jspf" 
      out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
      out.print( decoder.k("editor_items_found") );
      out.write(' ');
      out.print( st.getNRigheTotaliQuery() );
      out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
      // Both arrows send the _list verb, with "P" for previous and "N" for next, and get
      // hasPreviousPage or hasNextPage as their boolean argument.
      out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", st.hasPreviousPage(), stVerbPrefix+"_list", "P") );
      out.write("\n    ");
      out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", st.hasNextPage(), stVerbPrefix+"_list", "N") );
      out.write("\n    |\n    <div>");
      out.print( decoder.k("editor_n_page") );
      out.write(' ');
      // Shows the current page and total pages, for example 2 and 3 when 25 matches are split
      // three ways.
      out.print( st.getPaginaCorrenteQuery() );
      out.write(' ');
      out.print( decoder.k("editor_page_of") );
      out.write(' ');
      out.print( st.getNPagineTotaliQuery() );
      out.write("</div>\n  </div>\n</div>\n");
      out.write("\n    ");
}

  // --- 

    // -- decoro e visualizzo la tabella
    int stRows = st.numRows();

    // The table is rendered only when the current page holds rows; a query with matches but an
    // empty page draws the bars without a table.
    if( stRows > 0 )
    {
        // The table classes are set just before render() so they apply to this output.
        st.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
        out.println(st.render() );
    }

    // Zero total matches gives only the no-results box (no summary bar, no table). Any match gives
    // the bar, the table and a second pair of arrows under it.
    if( st.getNRigheTotaliQuery() == 0 ) {
      out.write("\n        ");
      //@ include file = "/WEB-INF/jspf/admin-pages/30_qm_adm_noresultsbox.jspf" 
      out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
      out.print( decoder.k("editor_no_items_found") );
      out.write("\n  </div>\n</div>\n");
      out.write("\n    ");
    } else {
      out.write("\n        ");
      //@ include file = "/WEB-INF/jspf/admin-pages/10_qm_adm_pagination_buttons.jspf" 
      out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
      // The same previous and next buttons as the summary bar, using the same verb and parameters.
      out.println( "<div>" + GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", st.hasPreviousPage(), stVerbPrefix+"_list", "P") + "</div>" );
      out.write('\n');
      out.write(' ');
      out.write(' ');
      out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", st.hasNextPage(), stVerbPrefix+"_list", "N") );
      out.write("\n</div>\n");
      out.write("\n    ");
    }
      // Closes the list column, the form body, xCorpo and main before the footer starts.
      out.write("\n  </div>\n</div>\n\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write('\n');
      out.write(' ');
      out.write(' ');
      //@ include file = "/WEB-INF/jspf/page-containers/00_page_footer.jspf" 


String pageLastUpdatedString ;
// Formats the current time with the pattern under dateformat_completeshort.
try
{
   Date dd = new Date();
   pageLastUpdatedString = U.gtData( decoder.k("dateformat_completeshort"), dd );
}
catch(Throwable t2)
{
   // Any failure, including a bad pattern, falls back to "LOCALE:" followed by the decoder's
   // locale, so the footer still renders.
   pageLastUpdatedString = "LOCALE:"+decoder.getLocale();
}

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");

    // The footer logo follows the header rule: plain for logged-on users, through
    // prefs.securedString otherwise.
    if (user.userLoggedOn()) {
  
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.vendor.example" );
      out.write("')\" >\n          </div>  \n        ");
 } else  {  
      out.write("\n          <div class=\"");
      out.print(prefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(prefs.securedString("https://www.vendor.example", ""));
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      // The 1x1 spacer image with id syskeepalive is fetched from the web-app root.
      out.print( webApp );
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
 
        // Elapsed time covers everything from the cache headers up to this point, not the rest of
        // the footer.
        out.println( "<!-- Page rendering took: "+(System.currentTimeMillis() - startRenderingTime)+"ms -->" );

        // When USER_SESSION_ABANDON is defined the session is invalidated here. The rest of the
        // page uses only locals already read, so it still finishes.
        if ( contesto.defined("USER_SESSION_ABANDON"))
        {
           session.invalidate();
           out.println( "<!-- Session abandon -->" );
        }
      out.write("\n\n      ");

    // The version prefix and formatted date are shown as they are to logged-on users; for others
    // the prefix goes through prefs.securedString.
    if (user.userLoggedOn()) {
  
      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print( pageLastUpdatedString );
      out.write("\n      ");
 } else {  
      out.write("\n          ");
      out.print( prefs.securedString( "26.10.3 -" ) );
      out.write(' ');
      out.print( pageLastUpdatedString );
      out.write("\n      ");
 
     }
  
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page quietly; every other Throwable goes to error handling.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // If headers are already sent the partial output is flushed, since it can no longer be
        // withdrawn. Otherwise the buffer is cleared so the error page starts clean. An
        // IOException here is ignored.
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // Forwards to the error page configured in getPageContext, or wraps the throwable in a
        // ServletException when no context was obtained.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on success and on failure, returning the page context to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
