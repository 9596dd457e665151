/*
 * Renders the admin page that lists the configured report exports as one HTML response. A request
 * first passes an HTTP method check. Then a PageContext is obtained, and the context, decoder,
 * user, error and layout-preference objects are read from the session after
 * start.initOggettiContesto has run. The page writes the shared header, then the search box and
 * the create and delete buttons, then a paged SmartTableTransactor table over TABREPORTS_EXPORT
 * whose columns are drawn by decorators fed from context tables, and finally the footer. Any
 * failure is passed to the configured error page, and the page context is released in every case.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptQueues;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.ScrollDecorator;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.ButtonModificaDecor_ReportsExport;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.ExportTypeIconDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.QueueSetDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.ReportPeriodDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.ReportSetDecor;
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

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.el.ExpressionFactory;
import javax.servlet.DispatcherType;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.InstanceManagerFactory;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;
import org.apache.tomcat.InstanceManager;

/**
 * The class is final and extends HttpJspBase, so the servlet container calls _jspService once per
 * request. Through the two interfaces it reports its included fragments and its imports.
 */
public final class cfg2_005freports_005fexport_005flist_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Holds the one factory shared by every request. It supplies and releases page contexts and
   * gives access to the JSP application context for the expression factory.
   */
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to a long value. The map is filled once in the static block
   * and handed to the container unchanged by getDependants.
   */
  private static Map<String,Long> _jspx_dependants;

  static {
    // The capacity of 7 matches the seven entries added below. Because it is a LinkedHashMap, the
    // fragments are reported in the order they are added.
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
   * Holds the package imports that getPackageImports reports to the container through
   * JspSourceImports.
   */
  private static final Set<String> _jspx_imports_packages;

  /**
   * Holds the single-class imports that getClassImports reports.
   */
  private static final Set<String> _jspx_imports_classes;

  static {
    // The capacities are only sizing hints: 14 packages and 19 classes are added below.
    _jspx_imports_packages = new LinkedHashSet<>(19);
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
    _jspx_imports_classes = new LinkedHashSet<>(26);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.ButtonModificaDecor_ReportsExport");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.ExportTypeIconDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.ReportPeriodDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.ReportSetDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.QueueSetDecor");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.ScrollDecorator");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.caricamento.DataExporters.DataExporterFactory");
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
   * Both lazy fields are volatile so that double-checked locking works. Without volatile, a thread
   * could see a non-null reference to an object that is not fully built.
   */
  private volatile ExpressionFactory _el_expressionfactory;
  private volatile InstanceManager _jsp_instancemanager;

  public Map<String,Long> getDependants() {
    return _jspx_dependants;
  }

  public Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Looks up the EL ExpressionFactory from this servlet's JSP application context the first time
   * it is needed. The second null check inside the lock stops two threads that raced past the
   * first check from both doing the lookup.
   */
  public ExpressionFactory _jsp_getExpressionFactory() {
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
   * Creates the InstanceManager lazily from the servlet config, using the same locking pattern as
   * _jsp_getExpressionFactory.
   */
  public InstanceManager _jsp_getInstanceManager() {
    if (_jsp_instancemanager == null) {
      synchronized (this) {
        if (_jsp_instancemanager == null) {
          _jsp_instancemanager = InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return _jsp_instancemanager;
  }

  /**
   * Left empty: the page needs no per-instance setup.
   */
  public void _jspInit() {
  }

  /**
   * Left empty: there is nothing to tear down.
   */
  public void _jspDestroy() {
  }

  /**
   * Builds the whole page in one pass. It checks the method, reads the session state, writes the
   * header, writes the search controls and the table, writes the footer, and then handles errors
   * and cleanup.
   */
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
        throws IOException, ServletException {

    // The method check is skipped for ERROR dispatches, so an error forwarded here from any method
    // still renders. For other dispatches, OPTIONS gets only an Allow header and an empty body,
    // while a method such as PUT gets 405 with the same header.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final String _jspx_method = request.getMethod();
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

    final PageContext pageContext;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // The content type is set before the page context is created, so the writer it hands out
      // encodes UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // The arguments set the error page path, ask for a session, and choose an 8192-byte buffer
      // with autoflush. The buffer is what lets the catch block discard partial output before the
      // error page runs.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      ServletContext application = pageContext.getServletContext();
      ServletConfig config = pageContext.getServletConfig();
      HttpSession session = pageContext.getSession();
      JspWriter out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

// Runs before anything reads TPF_USER, with "qm_start" as the verb to use when no user is present.
FA.startTransactionIfNoUser(request,response,"qm_start","");

      out.write('\n');

// The asset bundle markup is computed here and printed later inside head.
String basicBundle = AssetManager.basicBundle(session, application, request);

      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

   
   response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
   response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
   response.setHeader("Pragma", "no-cache");
   
   // Marks the start of rendering; the footer subtracts it to report how long rendering took.
   long startTime = System.currentTimeMillis();  
    
   // Must run before the session reads below, because it is given the session and application from
   // which TPF_CONTESTO, TPF_DECODER and TPF_USER are read next. The Accept-Language header is
   // passed in as well.
   start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
   LContext cont = (LContext) session.getAttribute("TPF_CONTESTO");
   LDecoder decod = (LDecoder) session.getAttribute("TPF_DECODER");
   String strError = "";
   LUser user = (LUser) session.getAttribute("TPF_USER");

   // A pending error is shown once. Its text is copied to strError and the attribute is removed,
   // so a reload no longer shows it. When no error is pending, strError stays empty.
   LErrors err = (LErrors) session.getAttribute("TPF_ERRORI");
   if (err != null)
   {
      strError = err.getError();
      err = null;
      session.removeAttribute("TPF_ERRORI");
   }
   
   HtmlGeneratorEx html = new HtmlGeneratorEx(cont, decod);
   
   
    // Layout preferences are cached in the session. They are built from the application and
    // request only on the first page of a session, and later pages reuse the stored object.
    LayoutPrefsContainer prefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
    if (prefs == null) {
        // not in session...
        prefs = new LayoutPrefsContainer(application, request);
        session.setAttribute("LAYOUT_PREFS", prefs);
    }
    
      
   // This base path prefixes the form action and the keep-alive image in the footer.
   String appPath = Web.getWebApp(request);
    
   String currentTheme = NoCache.getCurrentTheme(request, cont);
   

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( basicBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true when the envMode system property is missing or equals "production", and false
      // for any other value.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8");
      out.write("\" />\n  ");
 // Logged-on users get the plain title. Otherwise the title goes through prefs.securedString with
 // "-" as the second argument.
 if (user.userLoggedOn()) { 
      out.write("\n    <title>");
      out.print( "Examplesoft QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
 } else { 
      out.write("\n    <title>");
      out.print( prefs.securedString("Examplesoft QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, cont));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the WEB_DisableBackHistory integer and the pending error message. The
      // message is escaped with safeJSParmContent because it sits inside a double-quoted
      // JavaScript string.
      out.print(cont.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(strError));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

   // Picks a body CSS class by testing substrings of the real file path, and the first match wins.
   // For example, a path that contains "qm_adm" but none of the earlier names falls to the last
   // branch and gets "qm-plain qm-admin".
   String style_class = "";
   
   String currentPage = application.getRealPath(request.getServletPath());  
   if(currentPage.contains("synchronizer.jsp"))
     style_class = "qm-synchro";
   else if(currentPage.contains("reports.jsp"))
     style_class = "qm-reports";
   else if(currentPage.contains("homepage"))
     style_class = "qm-homepage";
   else if(currentPage.contains("qa.jsp"))
     style_class = "qm-qa";
   else if(currentPage.contains("qap.jsp"))
     style_class = "qm-qap";
   else if(currentPage.contains("memo.jsp"))
     style_class = "qm-memo";
   else if(currentPage.contains("transcription.jsp"))
     style_class = "qm-transcription";
   else {
     style_class = "qm-plain";
       
     if(currentPage.contains("qm_adm"))
       style_class += " qm-admin";
   }

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( style_class );
      // Every header and table action posts this form to the /tpf endpoint under the app path. The
      // hidden TPF_VERBO and TPF_XPAR1 fields start empty and are filled by onLoadApplicativo or
      // by the clicked control.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( appPath);
      out.print( "/tpf");
      out.write("\" encoding=\"");
      out.print( "UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // Mirrors the title logic: logged-on users get the fixed logo class, and others get the class
 // passed through prefs.securedString.
 if (user.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decod.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print(prefs.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decod.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decod.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(prefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 if (user.userLoggedOn())
        {
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // The real name and class description are passed through Str.safeHtml before they are
      // written into markup.
      out.print( Str.safeHtml(user.getRealName()));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml(user.getDesClasse()));
      out.write("\n          </div>\n      ");
}
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decod.k("hdr_links"));
      out.write("\">\n\n\n        ");
 // The header links are written only for logged-on users. The tasks link also requires the TASKS
 // key, and the TASKS_toBeDone count chooses between its two branches.
 if (user.userLoggedOn()) {
            if (user.hasKey("TASKS")) {
                if (cont.getI("TASKS_toBeDone") > 0) {
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decod.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else { 
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decod.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 
              
                // The RSS link appears only when RSS_TASKS is non-empty, and it opens in a window
                // named "_new".
                String tasksUrl = cont.getS("RSS_TASKS");
                if (tasksUrl.length() > 0) {
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(tasksUrl);
      out.write("\" title=\"");
      out.print(decod.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 }
            }
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print( decod.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print( decod.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print( decod.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print( decod.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print( decod.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // Builds the flip menu from the context, user and decoder, then draws it.
      out.println(QmFlipMenu.generateQmFlipMenu(cont, user, decod).drawHtml(cont));
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
      // Fills the hidden fields so a plain submit runs "qm_cfg2_reports_export" plus "_list", with
      // "WithQuery" as the parameter. The verb is printed in two pieces that join into the list
      // verb.
      out.write("\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"");
      out.print( "qm_cfg2_reports_export" );
      out.write("_list\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"WithQuery\";\n  //setFocus( \"");
      out.print( PagedTransactor.getQueryField("TABREPORTS_EXPORT"));
      // The query field name for TABREPORTS_EXPORT comes from PagedTransactor. It is reused as the
      // search input's id and name and as the focus target, so all of them must stay the same.
      out.write("\" );\n}\n\nvar page_enableAdminSearch = true;\nvar setFocusPath = \"");
      out.print( PagedTransactor.getQueryField("TABREPORTS_EXPORT"));
      out.write("\";\nvar stVerbPrefix = \"");
      out.print( "qm_cfg2_reports_export" );
      // testExport adds the current time as cachebreak, so each run requests a different URL and
      // is not served from a cache.
      out.write("\";\n\nfunction testExport(exportId) {\n    stURL = \"qm_export_stats_run2.do?exportId=\" + exportId;\n    unique = new Date().getTime();\n    stDestUrl = stURL + \"&cachebreak=\" + unique;\n    window.location.href = stDestUrl;\n}\n\nvar page_enableAdminSearch = true;\nvar setFocusPath = \"");
      out.print( PagedTransactor.getQueryField("TABREPORTS_EXPORT"));
      out.write("\";\nvar stVerbPrefix = \"");
      out.print( "qm_cfg2_reports_export" );
      out.write("\";\n</script>\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h2>");
      out.print( decod.k("edit_exports_title"));
      out.write("</h2>\n\n    <div class=\"qm-editor-search\">\n      ");
      out.write("\n      ");
      out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
      out.print( PagedTransactor.getQueryField("TABREPORTS_EXPORT"));
      out.write("\" name=\"");
      out.print( PagedTransactor.getQueryField("TABREPORTS_EXPORT"));
      out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
      // The previous search text is read back from the context under the query field name. It is
      // HTML-encoded because it is placed inside a value attribute.
      out.print( XssFilter.encodeToHtml(cont.getS(PagedTransactor.getQueryField("TABREPORTS_EXPORT"))));
      out.write("\" placeholder=\"");
      out.print( decod.k("tsk_lists_search"));
      out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
      out.write("\n\n      <div class=\"qm-editor-button\">");
      // The create button runs the edit verb with parameter "N". The delete button calls the
      // deleteSelected script with the verb prefix, which works on the rows whose checkboxes are
      // ticked.
      out.print(html.button(decod.k("editor_create_new"), true, "", "qm_cfg2_reports_export_edit", "N", "Q-button-primary"));
      out.write("</div>\n      <div>");
      out.print(html.buttonScript(decod.k("editor_delete_selected"), true, "", "deleteSelected('qm_cfg2_reports_export')", "Q-button-secondary"));
      out.write("</div>\n    </div>\n\n    ");

    // These context tables only feed the decorators below: codes for QueueSetDecor, periods for
    // ReportPeriodDecor, report pages for ReportSetDecor, and export jobs for the action button
    // column.
    LTable dati = cont.getLt("DATI_code");
    LTable dati_report_export_periods = cont.getLt("DATI_report_export_periods");
    LTable dati_reports = cont.getLt("DATI_dynpages_qmreports");
    LTable export_jobs = cont.getLt("export_jobs_with_cronjobs");
    
    // Binds the table to the context under TABREPORTS_EXPORT, with the list verb for paging and
    // ptQueues.SORTINGS for sorting. Columns are shown in the order addColumn is called. Each call
    // takes a header, an integer, a width, an optional field name and a decorator.
    SmartTableTransactor stt = new SmartTableTransactor(cont, "TABREPORTS_EXPORT", "qm_cfg2_reports_export_list", ptQueues.SORTINGS);
    // The header is raw HTML: a checkbox that calls selectAll to tick every row selector.
    stt.addColumn("<input type='checkbox' onclick='selectAll(this);'></input>", 0, "30px", new SelectDecor());  
    stt.addColumn(decod.k("edit_exports_title_field"), 1, "150px", "tit", new SafeHtmlDecor() );
    stt.addColumn(decod.k("edit_exports_period"), 2, "150px", "per", new ReportPeriodDecor(dati_report_export_periods));
    stt.addColumn(decod.k("edit_exports_queue"), 3, "150px", "que", new QueueSetDecor(dati));
    stt.addColumn(decod.k("edit_exports_report_set"), 4, "100px", "rty", new ReportSetDecor(dati_reports));
    stt.addColumn("&nbsp;", 5, "20px", "ety", new ExportTypeIconDecor(html, decod));  
    stt.addColumn(decod.k("edit_exports_email_list"), 7, "200px", "ema", new ScrollDecorator());  
    
    
    // The ID column and the action buttons are added after the email column, so they are drawn
    // last.
    stt.addColumn(decod.k("edit_exports_id"), 0, "50px", "idj", new SafeHtmlDecor());  
    stt.addColumn("&nbsp;", 0, "200", new ButtonModificaDecor_ReportsExport(html, decod, user, export_jobs, "qm_cfg2_reports_export"));

    // The summary and top pager appear only when the query matched something. The pager buttons
    // send "P" or "N" with the list verb and are enabled by hasPreviousPage and hasNextPage. For
    // example, the second of three pages shows 2 and 3 in the page text.
    if (stt.getNRigheTotaliQuery() > 0) {

      out.write("\n    ");
      out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
      out.print(decod.k("editor_items_found"));
      out.write(' ');
      out.print(stt.getNRigheTotaliQuery());
      out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
      out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", stt.hasPreviousPage(), "qm_cfg2_reports_export_list", "P"));
      out.write("\n    ");
      out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", stt.hasNextPage(), "qm_cfg2_reports_export_list", "N"));
      out.write("\n    |\n    <div>");
      out.print(decod.k("editor_n_page"));
      out.write(' ');
      out.print(stt.getPaginaCorrenteQuery());
      out.write(' ');
      out.print(decod.k("editor_page_of"));
      out.write(' ');
      out.print(stt.getNPagineTotaliQuery());
      out.write("</div>\n  </div>\n</div>\n");
      out.write("\n    ");
    }

    
    // numRows counts only the rows on the current page, while getNRigheTotaliQuery counts every
    // match. The table is rendered only when the current page has rows.
    if( stt.numRows() > 0 ) {
      stt.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");
      out.println(stt.render());
    }
    
    // When nothing matched, the no-items notice is shown. Otherwise a second pager with the same
    // verb and parameters is drawn below the table.
    if(stt.getNRigheTotaliQuery() == 0) {

      out.write("\n        ");
      out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
      out.print(decod.k("editor_no_items_found"));
      out.write("\n  </div>\n</div>\n");
      out.write("\n    ");
    
    } else {

      out.write("\n    ");
      out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
      out.println("<div>" + GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", stt.hasPreviousPage(), "qm_cfg2_reports_export_list", "P") + "</div>");
      out.write('\n');
      out.write(' ');
      out.write(' ');
      out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", stt.hasNextPage(), "qm_cfg2_reports_export_list", "N"));
      out.write("\n</div>\n");
      out.write("\n    ");
} 
      out.write("\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

// Formats the current time with the locale's dateformat_completeshort pattern. If formatting
// throws anything, the text falls back to "LOCALE:" plus the decoder locale, so the footer still
// renders.
String lastUpdated; try {lastUpdated=U.gtData(decod.k("dateformat_completeshort"), new Date());} catch (Throwable e) {lastUpdated="LOCALE:" + decod.getLocale();}


      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // Same branch as the header logo: logged-on users get the fixed class and link, and others get
 // both passed through prefs.securedString.
 if (user.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.examplesoft.example");
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print( prefs.securedString("qm-footer-logo", "") );
      out.write("\" onclick=\"myhref('");
      out.print( prefs.securedString("https://www.examplesoft.example", "") );
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      // The 1x1 spacer image with id syskeepalive is loaded from under the app path.
      out.print( appPath);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
      // Writes the elapsed milliseconds as an HTML comment. For example, a start at 1000 and a
      // current time of 1045 give "45ms".
      out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - startTime) + "ms -->");
// When USER_SESSION_ABANDON is defined in the context, the session is invalidated here, after
// every session attribute the page needs has already been read. The rest of the page uses only
// local variables.
if (cont.defined("USER_SESSION_ABANDON")) {
 session.invalidate();
 out.println("<!-- Session abandon -->");
}
      out.write("\n\n      ");
 if (user.userLoggedOn()) { 
      out.write("\n          ");
      out.print( "26.10.3 - ");
      out.write(' ');
      out.print( lastUpdated);
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print( prefs.securedString("26.10.3 -" ));
      out.write(' ');
      out.print( lastUpdated);
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      if (!(t instanceof SkipPageException)){
        if (_jspx_out != null && _jspx_out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              _jspx_out.flush();
            } else {
              _jspx_out.clearBuffer();
            }
          } catch (IOException e) {}
        // Forwards the throwable to the error page set in getPageContext. If no page context was
        // obtained, the throwable is wrapped in a ServletException and thrown instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on success and on failure alike, and returns the page context to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
