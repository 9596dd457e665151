/*
 * Serves the admin list page for scheduled jobs as an HTML page. Only GET, POST and HEAD render
 * it; OPTIONS gets just an Allow header, and other methods get a 405. Each request first calls
 * initOggettiContesto, then reads the context, decoder, user and error objects that call leaves in
 * the session. It writes the shared header and menu, then fills a SmartTableTransactor for the
 * TABCRONJOBS query with one decorated column per job field, adds pager and empty-result boxes,
 * and ends with the footer. Uncaught errors go to /sys_errore_jsp.jsp through the page context.
 */
package jsps.qm_005fadm;

import ch.garlevan.app.queuemetrics.newSmartTableDecorators.EllipsisDecor;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptCronjobs;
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
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.DomDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.DowDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.HourDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.IsRunningDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.UserDecor_CronJobs;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTableTransactor;
import it.garlevan.tpf.presentation.html.XssFilter;
import it.garlevan.tpf.transaction.db.PagedTransactor;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

/**
 * Keeps no per-request data in fields, so one instance can serve concurrent requests; the only
 * instance state is the two lazily created helpers below.
 */
public final class cfg2_005fcronjobs_005flist_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {


    private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

    /**
     * Maps each included page fragment to a timestamp and is handed to the container through
     * getDependants, so it can tell when one of those fragments changes.
     */
    private static java.util.Map<String,Long> _jspx_dependants;

    static {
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
   * Both import sets are filled once in static blocks and handed to the container unchanged
   * through getPackageImports and getClassImports.
   */
  private static final java.util.Set<String> _jspx_imports_packages;

  private static final java.util.Set<String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new LinkedHashSet<String>(19);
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
    _jspx_imports_classes = new LinkedHashSet<String>(30);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.HourDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.DomDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.IsRunningDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.DowDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.UserDecor_CronJobs");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.YesNoDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.ScrollDecorator");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.newSmartTableDecorators.EllipsisDecor");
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
   * These fields must be volatile for the double-checked locking in the two getters below; without
   * it, another thread could see a reference to an object that is not fully built.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  public java.util.Map<java.lang.String,java.lang.Long> getDependants() {
    return _jspx_dependants;
  }

  public java.util.Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public java.util.Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Double-checked locking: the outer null test skips the lock once the factory exists, and the
   * inner test stops two threads that both passed the outer test from each building one.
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
   * Same lazy, double-checked pattern as the expression factory, built from this servlet's config
   * on first use.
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
   * Empty lifecycle hooks: the page needs no setup or teardown beyond its static tables.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Builds the whole response in one pass through a buffered JspWriter, so the order of the writes
   * below is the order of the HTML.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method filter is skipped for ERROR dispatches, so this page still renders when it is
    // reached as an error target from a request of any method.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body; nothing after this point
      // runs.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // For example, PUT or DELETE gets the same Allow header plus a 405 status, and the page is
      // never built.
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
      // The content type and charset must be set before getPageContext obtains the writer;
      // otherwise the UTF-8 charset would not apply to the output.
      response.setContentType("text/html;charset=UTF-8");
      // The arguments give the error page path, ask for a session (true), an 8192-byte buffer and
      // auto-flush. Because of the buffer, the catch block can still discard partial output if
      // nothing has been sent yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

// Runs before any context object is read from the session.
FA.startTransactionIfNoUser( request, response, "qm_start", "");

      out.write('\n');

  // Computed early and printed into the head further down.
  String basicBundle = AssetManager.basicBundle(session, application, request);

      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

  LDecoder d;
  LUser cu;
  LContext ctx;
  LErrors err;

  String lastUpdated;

  // Start time for the render duration that the footer writes as an HTML comment.
  long startTime = System.currentTimeMillis();
  
  response.setHeader( "Expires", "Tue, 01 Jan 2002 00:00:00 GMT" );
  response.setHeader( "Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0" );
  response.setHeader( "Pragma", "no-cache" );
  
  /* Get the basic context */
  /*************************/
  start.initOggettiContesto( session, application, request.getHeader("Accept-Language")); 

  // These four session objects are read only after initOggettiContesto has run for this request;
  // every later section of the page uses ctx, d and cu.
  ctx = (LContext)session.getAttribute( "TPF_CONTESTO" );
  d = (LDecoder)session.getAttribute( "TPF_DECODER" );
  cu = (LUser)session.getAttribute( "TPF_USER" );
  err = (LErrors) session.getAttribute( "TPF_ERRORI" );
  
  /** Check error packet and remove it */
  /*************************************/

  String errText = "";
  // A pending error is shown once: its text is kept in errText and the packet is removed from the
  // session, so a reload does not show it again. With no packet, errText stays empty.
  if( err != null ) {
    errText = err.getError();
    err = null;
    session.removeAttribute( "TPF_ERRORI" );
  }   

  /** HTML generator viene usato internamente */
  /********************************************/

  HtmlGeneratorEx html = new HtmlGeneratorEx( ctx, d );

  // Layout preferences are built on the first request of a session and reused from the session
  // after that.
  LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
  if( layoutPrefs == null ){
  	layoutPrefs = new LayoutPrefsContainer(application, request);
  	session.setAttribute("LAYOUT_PREFS", layoutPrefs);
  }

  // Application prefix used for the form action (webApp + "/tpf") and the keep-alive spacer image
  // in the footer.
  String webApp = Web.getWebApp( request );

  /** Themes */
  /***********/

  NoCache.getCurrentTheme( request, ctx );


      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(basicBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true only when the envMode system property is missing or is exactly "production";
      // for example, -DenvMode=dev gives false.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
      // Logged-on users get the title text as it is; otherwise the same text goes through
      // layoutPrefs.securedString with "-".
      if (cu.userLoggedOn()) {
      out.write("\n    <title>");
      out.print("Acme Monitor version 26.10.3");
      out.write("</title>\n  ");
      } else {
      out.write("\n    <title>");
      out.print(layoutPrefs.securedString("Acme Monitor version 26.10.3", "-"));
      out.write("</title>\n  ");
      }
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, ctx));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the integer WEB_DisableBackHistory setting and the pending error text,
      // escaped by safeJSParmContent so it can sit inside a JavaScript string literal.
      out.print(ctx.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errText));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

  // The first substring found in the real path picks the body class, so the order of the tests
  // matters. For example, a path ending in qm_adm/cfg2_cronjobs_list.jsp matches none of the named
  // pages and gets "qm-plain qm-admin".
  String bodyClass = "";
  String realPath = application.getRealPath(request.getServletPath());
  if (realPath.contains("synchronizer.jsp")) {
	  bodyClass = "qm-synchro";
  } else if (realPath.contains("reports.jsp")) {
	  bodyClass = "qm-reports";
  } else if (realPath.contains("homepage")) {
	  bodyClass = "qm-homepage";
  } else if (realPath.contains("qa.jsp")) {
	  bodyClass = "qm-qa";
  } else if (realPath.contains("qap.jsp")) {
	  bodyClass = "qm-qap";
  } else if (realPath.contains("memo.jsp")) {
	  bodyClass = "qm-memo";
  } else if (realPath.contains("transcription.jsp")) {
      bodyClass = "qm-transcription";
  } else {
	  bodyClass = "qm-plain";
	  if (realPath.contains("qm_adm")) {
	    bodyClass += " qm-admin";
	  }
  }

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(bodyClass);
      // The single page form posts to webApp + "/tpf". Its hidden TPF_VERBO and TPF_XPAR1 fields
      // start empty and are filled by onLoadApplicativo further down.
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
      // securedString.
      if (cu.userLoggedOn()) {
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(d.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
      } else {
      out.write("\n      <div class=\"");
      out.print(layoutPrefs.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(d.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
      }
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(d.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(layoutPrefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");

    	  // Show only if user logged
          if (cu.userLoggedOn()) {
      
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // The user's real name and class description are HTML-escaped with Str.safeHtml before
      // output.
      out.print(Str.safeHtml(cu.getRealName()));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print(Str.safeHtml(cu.getDesClasse()));
      out.write("\n          </div>\n      ");
      }
      // The header links carry the verb to run in data-verb and its argument in data-param instead
      // of a real href.
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(d.k("hdr_links"));
      out.write("\">\n\n\n        ");
 
        // Show only if user logged
        if (cu.userLoggedOn()) {
          
          // The task link is written only for users holding the TASKS key; the count of tasks
          // still to do only selects between the two write calls.
          if (cu.hasKey("TASKS") ) {
        	if (ctx.getI("TASKS_toBeDone") > 0) {
        
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"");
      out.print("");
      out.write("\" title=\"");
      out.print(d.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
        
        	} else {
        
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"");
      out.print("");
      out.write("\" title=\"");
      out.print(d.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
        
        	}
        
	    // The RSS link appears only when RSS_TASKS is a non-empty string, and that value is used
	    // as the href.
	    String tasksFeedUrl = ctx.getS("RSS_TASKS");
        if (tasksFeedUrl.length() > 0) {
        
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(tasksFeedUrl);
      out.write("\" title=\"");
      out.print(d.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
        }
      }
        
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"");
      out.print("");
      out.write("\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print("");
      out.write("\" title=\"");
      out.print(d.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"");
      out.print("");
      out.write("\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print(d.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"");
      out.print("");
      out.write("\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print(d.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print(d.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print(d.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
    }
        
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The menu is rebuilt on every request from the current context, user and decoder.
      out.println(QmFlipMenu.generateQmFlipMenu(ctx, cu, d).drawHtml(ctx));
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
      out.write('\n');
      // When the page loads, the form's verb is set to qm_cfg2_cronjobs_list and XPAR1 to
      // "WithQuery". A form submit, such as a search, then reloads this list with the typed query.
      out.write("\n<script>\n    function onLoadApplicativo() {\n        // transazione standard\n        document.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"");
      out.print("qm_cfg2_cronjobs");
      out.write("_list\";\n        document.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"WithQuery\";\n        //setFocus(\"");
      // The same query-field name for TABCRONJOBS serves as the search input's id and name, as
      // setFocusPath, and as the ctx key read back below to refill the box.
      out.print(PagedTransactor.getQueryField("TABCRONJOBS"));
      out.write("\");\n    }\n\n    var page_enableAdminSearch = true;\n    var setFocusPath = \"");
      out.print(PagedTransactor.getQueryField("TABCRONJOBS"));
      out.write("\";\n    var stVerbPrefix = \"");
      // stVerbPrefix holds the verb prefix qm_cfg2_cronjobs, which is also the argument passed to
      // deleteSelected below.
      out.print("qm_cfg2_cronjobs");
      out.write("\";\n</script>\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h2>");
      out.print(d.k("edit_cronjobs_title"));
      out.write("</h2>\n\n    <div class=\"qm-editor-search\">\n      ");
      out.write("\n      ");
      out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
      out.print(PagedTransactor.getQueryField("TABCRONJOBS"));
      out.write("\" name=\"");
      out.print(PagedTransactor.getQueryField("TABCRONJOBS"));
      out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
      // The current search text is read from the context and HTML-encoded before it goes into the
      // value attribute.
      out.print(XssFilter.encodeToHtml(ctx.getS(PagedTransactor.getQueryField("TABCRONJOBS"))));
      out.write("\" placeholder=\"");
      out.print(d.k("tsk_lists_search"));
      out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
      out.write("\n\n      <div class=\"qm-editor-button\">");
      // "Create new" sends the edit verb qm_cfg2_cronjobs_edit with parameter "N"; "delete
      // selected" only runs deleteSelected('qm_cfg2_cronjobs') in the browser.
      out.print(html.button( d.k("editor_create_new"), true, "", "qm_cfg2_cronjobs_edit", "N", "Q-button-primary"));
      out.write("</div>\n      <div>");
      out.print(html.buttonScript( d.k("editor_delete_selected"), true, "", "deleteSelected('qm_cfg2_cronjobs')", "Q-button-secondary"));
      out.write("</div>\n    </div>\n  \n      ");
 // The table is bound to the TABCRONJOBS query and the list verb, with sort options from
 // ptCronjobs.SORTINGS. Columns appear in the order they are added below.
 SmartTableTransactor tab = new SmartTableTransactor( ctx, "TABCRONJOBS", "qm_cfg2_cronjobs_list", ptCronjobs.SORTINGS); 
 // Lookup tables from the context, passed to the day-of-week and user decorators so they can
 // render those columns.
 LTable tbDOW = ctx.getLt("DATI_cronjobs_dow");
 LTable tbUsers = ctx.getLt("DATI_users");

 // The header cell is a checkbox that calls selectAll in the browser; the first and last columns
 // use the overload with no fourth string.
 tab.addColumn("<input type='checkbox' onclick='selectAll(this);'></input>", 0, "25px", new SelectDecor());
 tab.addColumn( d.k("edit_cronjobs_description"), 3, "", "des", new SafeHtmlDecor());
 tab.addColumn( d.k("edit_cronjobs_name"), 13, "", "", new EllipsisDecor());
 tab.addColumn( d.k("edit_cronjobs_hour"), 5, "", "hou", new HourDecor());
 tab.addColumn( d.k("edit_cronjobs_dow"), 6, "", "", new DowDecor( tbDOW, d));
 tab.addColumn( d.k("edit_cronjobs_dom"), 7, "", "", new DomDecor());
 tab.addColumn( d.k("edit_cronjobs_asuser"), 12, "", "", new UserDecor_CronJobs(tbUsers));
 tab.addColumn( d.k("edit_cronjobs_isrecurring"), 4, "60px", "rec", new YesNoDecor());
 tab.addColumn( d.k("edit_cronjobs_isenabled"), 8, "60px", "enl", new YesNoDecor());
 tab.addColumn( d.k("edit_cronjobs_isrunning"), 10, "60px", "run", new IsRunningDecor());
 tab.addColumn( d.k("edit_cronjobs_lastrun"), 9, "", "lre", new SafeHtmlDecor());
 tab.addColumn( d.k("edit_cronjobs_lastrun_state"), 11, "", "lrs", new SafeHtmlDecor());
 // The last, unlabeled column holds the per-row edit button, built from the same html generator
 // and verb prefix.
 tab.addColumn( "&nbsp;", 0, "20px", new PtButtonModificaDecor( html, "qm_cfg2_cronjobs" ));

 // The count bar and top pager are written only when the whole query, not just this page, has
 // rows. Each arrow button is enabled by hasPreviousPage or hasNextPage and sends the list verb
 // with "P" or "N"; the text reads, for example, "page 2 of 5".
 if (tab.getNRigheTotaliQuery() > 0) {
	out.write("\n        ");
    out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
    out.print(d.k("editor_items_found"));
    out.write(' ');
    out.print(tab.getNRigheTotaliQuery());
    out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
    out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", tab.hasPreviousPage(), "qm_cfg2_cronjobs_list", "P"));
    out.write("\n    ");
    out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", tab.hasNextPage(), "qm_cfg2_cronjobs_list", "N"));
    out.write("\n    |\n    <div>");
    out.print(d.k("editor_n_page"));
    out.write(' ');
    out.print(tab.getPaginaCorrenteQuery());
    out.write(' ');
    out.print(d.k("editor_page_of"));
    out.write(' ');
    out.print(tab.getNPagineTotaliQuery());
    out.write("</div>\n  </div>\n</div>\n");
    out.write("\n      ");
 }

 // numRows counts rows on the current page, while getNRigheTotaliQuery counts across all pages.
 // The table classes are set before render so the rendered markup carries them.
 if (tab.numRows() > 0) {
	 
      tab.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");
  
    
      out.println(tab.render());
    
 }

 // With zero matches overall the no-results box is shown; otherwise a second pair of prev/next
 // buttons is repeated under the table.
 if (tab.getNRigheTotaliQuery() == 0) {
	out.write("\n      ");
    out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
    out.print(d.k("editor_no_items_found"));
    out.write("\n  </div>\n</div>\n");
    out.write("\n      ");
 } else {
	out.write("\n      ");
    out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
    out.println("<div>" + GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", tab.hasPreviousPage(), "qm_cfg2_cronjobs_list", "P") + "</div>");
    out.write('\n');
    out.write(' ');
    out.write(' ');
    out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", tab.hasNextPage(), "qm_cfg2_cronjobs_list", "N"));
    out.write("\n</div>\n");
    out.write("\n      ");
 }
    
      out.write("\n    </div>\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

  // Any Throwable from formatting the current date falls back to "LOCALE:" followed by the
  // decoder's locale, so a bad date format cannot stop the footer from rendering.
  try {
    lastUpdated = U.gtData(d.k("dateformat_completeshort"), new Date());
  } catch (Throwable e) {
    lastUpdated = "LOCALE:" + d.getLocale();
  }

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
      // Same split as the header logo: logged-on users get the plain class and target; otherwise
      // both go through securedString.
      if (cu.userLoggedOn()) {
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendor.example");
      out.write("')\" >\n          </div>  \n        ");
      } else {
      out.write("\n          <div class=\"");
      out.print(layoutPrefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(layoutPrefs.securedString("https://www.vendor.example", ""));
      out.write("')\" >\n          </div>\n        ");
      }
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webApp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

  // Elapsed time since startTime, written as an HTML comment; for example, 1000 ms at start and
  // 1042 ms now gives "took: 42ms".
  out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - startTime) + "ms -->");
  // When USER_SESSION_ABANDON is defined in the context, the session is invalidated here, after
  // the page body has been written.
  if (ctx.defined("USER_SESSION_ABANDON")) {
    session.invalidate();
    out.println("<!-- Session abandon -->");
  }

      out.write("\n\n      ");
      // The version text is printed as-is for logged-on users and through securedString otherwise,
      // followed by lastUpdated in both cases.
      if (cu.userLoggedOn()) {
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(lastUpdated);
      out.write("\n      ");
      } else {
      out.write("\n          ");
      out.print(layoutPrefs.securedString("26.10.3 -"));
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
      // SkipPageException ends the page silently. Any other error flushes the buffer if the
      // response is already committed, or clears it so the error page starts clean. IOExceptions
      // from that step are ignored so the original error is still handled.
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
        // With a page context, the error is handed to it so the configured error page is used;
        // without one, it is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // The page context is released whether the page finished or failed, so its buffer and writer
      // go back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
