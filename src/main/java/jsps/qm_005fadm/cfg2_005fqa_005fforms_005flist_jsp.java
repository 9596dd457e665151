/*
 * Serves the admin page that lists QA forms as a paged, sortable table with search, create, delete
 * and edit actions, wrapped in the shared header and footer. Each request first starts a
 * transaction when no user is present, then prepares the session context objects and reads the
 * context, decoder, user, pending errors and layout prefs from session attributes. Those objects
 * drive every later step: the header links, the menu, the SmartTableTransactor that loads and
 * renders the rows, the pagination bars and the footer. The table must have all its columns added
 * before its row counts are read or it is rendered. Any exception thrown while rendering is sent
 * to "/sys_errore_jsp.jsp".
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptQAForms;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.ScrollDecorator;
import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.YesNoDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.BtnModDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTableTransactor;
import it.garlevan.tpf.presentation.html.XssFilter;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;
import it.garlevan.tpf.transaction.db.PagedTransactor;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

/*CHECKSTYLE:OFF*/
@SuppressWarnings("all")
public final class cfg2_005fqa_005fforms_005flist_jsp
    extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Shared by all requests; it hands out the per-request page context and the JSP application
   * context that holds the expression factory.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to a timestamp and is returned by getDependants, so the
   * container can check whether any included fragment has changed.
   */
  private static java.util.Map<String,Long> _jspx_dependants;

  /**
   * Package imports of the page source, reported through getPackageImports for JspSourceImports.
   */
  private static final java.util.Set<String> _jspx_imports_packages;

  /**
   * Single-class imports of the page source, reported through getClassImports for
   * JspSourceImports.
   */
  private static final java.util.Set<String> _jspx_imports_classes;

  static {
    // The initial capacity of 7 matches the seven fragments put below, and LinkedHashMap keeps
    // them in include order; all seven carry the same timestamp.
    _jspx_dependants = new java.util.LinkedHashMap<String,Long>(7);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/20_qm_adm_searchbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/11_qm_adm_garlevan_pagination.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/30_qm_adm_noresultsbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/10_qm_adm_pagination_buttons.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  static {
    // LinkedHashSet keeps the packages in declaration order.
    _jspx_imports_packages = new java.util.LinkedHashSet<String>(18);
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
  }

  static {
    _jspx_imports_classes = new java.util.LinkedHashSet<String>(24);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.BtnModDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.YesNoDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.ScrollDecorator");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.st.DataColumn");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.st.Cell");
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
   * Both fields are volatile because the getters below create them lazily with double-checked
   * locking; without volatile another thread could see a reference to a half-built object.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  public java.util.Map<String,Long> getDependants() {
    return _jspx_dependants;
  }

  public java.util.Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public java.util.Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * The first null check skips the lock once the factory exists. The second check inside the lock
   * makes sure only one thread creates it when several arrive together.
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
   * Same double-checked lazy creation as the expression factory, here for the instance manager
   * built from the servlet config.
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
   * No per-instance resources need setting up, so this hook is empty.
   */
  public void _jspInit() {
  }

  /**
   * The matching teardown hook is also empty because init creates nothing.
   */
  public void _jspDestroy() {
  }

  /**
   * Writes the whole page for one request. The rendering steps run in order inside one try block,
   * so a failure at any point goes to the catch handler below.
   */
  @Override
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // Method filtering is skipped for ERROR dispatches so that an error forwarded here still
    // renders whatever the original method was. OPTIONS gets only the Allow header and no body,
    // and any method other than GET, POST or HEAD gets a 405.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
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
      // The content type is set before the page context is created so the writer encodes as UTF-8.
      // The arguments give the error page, ask for a session, an 8192-byte buffer and autoflush.
      response.setContentType("text/html;charset=UTF-8");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

    // These newlines are the whitespace left by the page's directive lines.
    out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 
//
// Auto-initialization for start
//

  FA.startTransactionIfNoUser(request, response, "qm_start", "");
	
  out.write('\n');
  
//
// Initialization for start - END
//

String mybundle = AssetManager.basicBundle(session, application, request);
  
    // mybundle holds the asset markup that is printed inside the head below.
    out.write('\n');
    out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

  //
  // Autogestione della cache di Chrome
  //
  response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
	// A past Expires date together with no-store and no-cache stops browsers and proxies from
	// reusing an old copy of this page, for example on back navigation.
	response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma", "no-cache");
  
  // Start time for the render duration that is written as an HTML comment in the footer.
  long webServerStartTime = System.currentTimeMillis();

	// Session and context check
	start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
	// These attributes exist only after initOggettiContesto has run, so the reads must come after
	// it. C supplies configuration values via getI, getS and defined, D supplies localized strings
	// via k, and user decides which header and footer variant is drawn.
	LContext C =(LContext) session.getAttribute("TPF_CONTESTO");
	LDecoder D =(LDecoder) session.getAttribute("TPF_DECODER");
	LUser user = (LUser) session.getAttribute("TPF_USER");
	
	// Errors are consumed once: the message is copied into errore and the attribute removed, so
	// a reload of the page no longer shows it.
	LErrors errori = (LErrors)session.getAttribute("TPF_ERRORI");
	// errore stays empty when no error is pending. The JavaScript doOnLoad call below then
	// receives an empty string.
	String errore="";
	if (errori != null) {
		errore = errori.getError();
	       	session.removeAttribute("TPF_ERRORI");
	}

  // htmlGen is built from the context and decoder and is reused for the action buttons and for the
  // per-row edit button decorator.
  HtmlGeneratorEx htmlGen = new HtmlGeneratorEx(C,D);

	// layout prefs
	LayoutPrefsContainer layPrefs =(LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
	// Layout prefs are created only once per session and cached under LAYOUT_PREFS, so later
	// requests reuse the same object.
	if (layPrefs == null) {
		layPrefs = new LayoutPrefsContainer(application, request);
		session.setAttribute("LAYOUT_PREFS", layPrefs);
	}

  // webapp is the context prefix used for the form action and the keep-alive image URL.
  String webapp = Web.getWebApp(request);

  NoCache.getCurrentTheme(request,C);

  out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
  out.print(mybundle);
  out.write("\n\n  <script>\n      window.isProduction = ");
  // Prints true when the envMode system property is "production" or unset, because "production" is
  // the default; any other value prints false.
  out.print(System.getProperty("envMode", "production").equals("production"));
  out.write("\n  </script>\n\n  ");
  out.print(AssetManager.hotReload(session, application, request));
  out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
  out.print("UTF-8");
  out.write("\" />\n  ");
 // A logged-on user gets the plain title string. Otherwise the title goes through
 // layPrefs.securedString with "-" as the second argument.
 if (user.userLoggedOn()) {  
  out.write("\n    <title>");
  out.print("Acme QueueMetrics version 26.10.3");
  out.write("</title>\n  ");
 } else { 
  out.write("\n    <title>");
  out.print(layPrefs.securedString("Acme QueueMetrics version 26.10.3", "-"));
  out.write("</title>\n  ");
 } 
  out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
  out.print(NoCache.favicon(request,C));
  out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
  // doOnLoad receives the integer WEB_DisableBackHistory setting and the pending error message.
  // The message goes through Tag.safeJSParmContent because it is placed inside a double-quoted
  // script string.
  out.print(C.getI("WEB_DisableBackHistory"));
  out.write(',');
  out.write(' ');
  out.write('"');
  out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errore));
  out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 
  // Since we will add classes to the body, we have to be sure that we get the class for a specific layout
  // So we can differentiate from the dashboards
  String pageClasses;
  // The real path is tested by substring in a fixed order, and the first match wins. For example,
  // a path containing "qm_adm" and none of the earlier names falls through to "qm-plain", and then
  // " qm-admin" is appended.
  String realPath =application.getRealPath(request.getServletPath());

  if (realPath.contains("synchronizer.jsp"))
    pageClasses = "qm-synchro";
  else if (realPath.contains("reports.jsp"))
    pageClasses = "qm-reports";
  else if (realPath.contains("homepage"))
    pageClasses = "qm-homepage";
  else if (realPath.contains("qa.jsp"))
    pageClasses = "qm-qa";
  else if (realPath.contains("qap.jsp"))
    pageClasses = "qm-qap";
  else if (realPath.contains("memo.jsp"))
    pageClasses = "qm-memo";
  else if (realPath.contains("transcription.jsp")) 
    pageClasses = "qm-transcription";
  else {
    pageClasses = "qm-plain";
    if (realPath.contains("qm_adm"))
      pageClasses += " qm-admin";
  }


  // The body id must stay xBody, because addLocationAndThemeClasses looks the element up by that
  // id.
  out.write("\n\n<body class=\"qm-scrollbar qm-include ");
  out.print(pageClasses);
  // One POST form to webapp + "/tpf" wraps the whole page. Its hidden TPF_VERBO and TPF_XPAR1
  // fields start empty and are filled by onLoadApplicativo further down.
  out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
  out.print(webapp);out.print("/tpf");
  out.write("\" encoding=\"");
  out.print("UTF-8");
  out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
  out.print("TPF_VERBO");
  out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
  out.print("TPF_XPAR1");
  out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // Logged-off users get the logo class passed through layPrefs.securedString with an empty second
 // argument, instead of the fixed "qm-logo".
 if (user.userLoggedOn()) {  
  out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
  out.print(D.k("hdr_qmlogo_returntohomelink"));
  out.write("\" >\n      </div>  \n    ");
 } else { 
  out.write("\n      <div class=\"");
  out.print(layPrefs.securedString("qm-logo", ""));
  out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
  out.print(D.k("hdr_qmlogo_returntohomelink"));
  out.write("\" >\n      </div>\n    ");
 } 
  out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
  out.print(D.k("hdr_qmlogo_returntohomelink"));
  out.write("\">\n      <img src=\"");
  out.print(layPrefs.getLogo());
  out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 if (user.userLoggedOn()) {  
  out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
  // The real name and the class description go through Str.safeHtml before being written into the
  // markup.
  out.print(Str.safeHtml(user.getRealName()));out.write(' ');out.write('|');out.write(' ');
  out.print(Str.safeHtml(user.getDesClasse()));
  out.write("\n          </div>\n      ");
 } 
  out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
  out.print(D.k("hdr_links"));
  out.write("\">\n\n\n        ");
 if (user.userLoggedOn()) {  
              // The task link appears only for users holding the TASKS key. The TASKS_toBeDone
              // count being above zero selects which of the two markup variants is written; both
              // use the qm_memo_load verb.
              if (user.hasKey("TASKS")) {
                if(C.getI("TASKS_toBeDone")>0){
              
  out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
  out.print(D.k("hdr_tasks"));
  out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } 
                else {
              
  out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
  out.print(D.k("hdr_tasks"));
  out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 
               // The RSS link is written only when RSS_TASKS is non-empty, and it opens in the
               // "_new" target.
               String rssTasks = C.getS("RSS_TASKS");
               if(rssTasks.length()>0){ 
  out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
  out.print(rssTasks);
  out.write("\" title=\"");
  out.print(D.k("hdr_tasks_rss"));
  out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");  
                }
              }
  // The reset, info, licence, home and logoff links all sit inside the logged-on branch, so a
  // logged-off visitor gets an empty button bar.
  out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
  out.print(D.k("hdr_resetquery"));
  out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
  out.print(D.k("hdr_user"));
  out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
  out.print(D.k("fp_licenceinfo"));
  out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
  out.print(D.k("hdr_qmlogo_returntohomelink"));
  out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
  out.print(D.k("hdr_logoff"));
  out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
  out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
  // The flip menu is built from the context, user and decoder, then drawn with the context.
  out.println(QmFlipMenu.generateQmFlipMenu(C, user,D).drawHtml(C));
  // Hovering the hamburger shows the buttons. On leave, a 300 ms timer checks whether the last
  // cursor position lies inside the menu box, with the top edge extended 16px upward, and hides
  // the menu otherwise. Entering the menu cancels the timer.
  out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
  out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
  out.write('\n');

	// TABCHIAVE keys the table's paging and sort state. PagedTransactor.getQueryField derives from
	// it the search field name, which is used as the input id and name, as the focus path, and as
	// the context key holding the current search text.
	final String TABCHIAVE = "TABQA_FORMS";

  // enable standard behavior for administrative page
  final boolean enableAdminSearch = true;
  
    // onLoadApplicativo sets the form verb to "qm_cfg2_qa_forms_list" and the extra parameter to
    // "WithQuery", so a plain submit reloads this list with the search applied.
    out.write("\n\n<script >\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
  out.print("TPF_VERBO");
  out.write(".value = \"");
  out.print("qm_cfg2_qa_forms");
  out.write("_list\";\n\tdocument.forms[0].");
  out.print("TPF_XPAR1");
  out.write(".value = \"WithQuery\";\n}\n\nvar page_enableAdminSearch = ");
  out.print(enableAdminSearch);
  out.write(";\nvar setFocusPath = \"");
  out.print(PagedTransactor.getQueryField(TABCHIAVE));
  out.write("\";\nvar stVerbPrefix = \"");
  out.print("qm_cfg2_qa_forms");
  out.write("\";\n\n\n</script>\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h2>");
  out.print(D.k("edit_qa_title"));
  out.write("</h2>\n    <div class=\"qm-editor-search\">\n      ");
  out.write("\n      ");
  out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
  out.print(PagedTransactor.getQueryField(TABCHIAVE));
  out.write("\" name=\"");
  out.print(PagedTransactor.getQueryField(TABCHIAVE));
  out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
  // The current search text is read back from the context under the same field name and
  // HTML-encoded by XssFilter before it goes into the value attribute.
  out.print(XssFilter.encodeToHtml(C.getS(PagedTransactor.getQueryField(TABCHIAVE))));
  out.write("\" placeholder=\"");
  out.print(D.k("tsk_lists_search"));
  out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
  out.write("\n      \n      <div class=\"qm-editor-button\">\n        <div>");
  // Create posts the qm_cfg2_qa_forms_edit verb with parameter "N". Delete runs the deleteSelected
  // script with the verb prefix. The third button opens the QA items list.
  out.print(htmlGen.button(D.k("editor_create_new"), true, "", "qm_cfg2_qa_forms_edit", "N","Q-button-primary"));
  out.write("</div>\n        <div>");
  out.print(htmlGen.buttonScript(D.k("editor_delete_selected"), true, "", "deleteSelected('qm_cfg2_qa_forms')", "Q-button-secondary"));
  out.write("</div>\n        ");
  out.print(htmlGen.iconButton(D.k("editor_edit_items")+"<span garlevan-icon='chevron-right'></span>", true, "", "qm_cfg2_qa_items_list", "","Q-button-tertiary"));
  out.write("\n      </div>\n    </div>\n\n    ");
 // Imposta la datadef del trasactor :) 
 // (numeric arguments are the form parameter indices, short strings the sortable column names)
					SmartTableTransactor st2 = new SmartTableTransactor(C, TABCHIAVE, "qm_cfg2_qa_forms_list", ptQAForms.SORTINGS);
					// The header texts passed to addColumn are already localized with D.k, but
					// withCol below receives the raw key "edit_qa_sections".
					st2.setDecoder(D);
					// The header checkbox calls selectAll. SelectDecor draws a checkbox in each
					// row, which deleteSelected works on.
					st2.addColumn("<input type='checkbox' onclick='selectAll(this);'></input>", 0, "30px", new SelectDecor());
					st2.addColumn(D.k("edit_qa_name"), 1,"200px","nom",new ScrollDecorator());
					st2.addColumn(D.k("edit_qa_locked"), 18,"50px","lok",new YesNoDecor());
					st2.addColumn(D.k("edit_qa_visibility"), 16,"150px","vis",new ScrollDecorator());
					st2.addColumn(D.k("edit_qa_key_in"), 2,"50px","sec",new SafeHtmlDecor());
					st2.addColumn(D.k("edit_qa_key_rep"), 3,"50px","sei",new SafeHtmlDecor());
					st2.withCol("edit_qa_sections",19,"50px", DataColumn.as(Cell.Contents.NUMBER));
					// This column passes no short sort name, like the checkbox and edit columns.
					st2.addColumn(D.k("edit_qa_prompt"), 20,"50px",new YesNoDecor());
					st2.addColumn(D.k("edit_qa_items"), 15,"70px","num",new SafeHtmlDecor());
                    // The last column holds the per-row edit button, built with htmlGen and the
                    // qm_cfg2_qa_forms verb prefix.
                    st2.addColumn("&nbsp;", 0, "100px", new BtnModDecor(htmlGen,"qm_cfg2_qa_forms"));
                    
			// getNRigheTotaliQuery counts all rows matching the query, not just this page. The top
			// bar with the count, the previous/next buttons ("P" and "N") and the page numbers is
			// shown only when that count is above zero.
			if(st2.getNRigheTotaliQuery()>0 ) {
		
  out.write("\n    ");
  out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
  out.print(D.k("editor_items_found"));
  out.write(' ');
  out.print(st2.getNRigheTotaliQuery());
  out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
  out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>",st2.hasPreviousPage(), "qm_cfg2_qa_forms_list", "P"));
  out.write("\n    ");
  out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>",st2.hasNextPage(), "qm_cfg2_qa_forms_list", "N"));
  out.write("\n    |\n    <div>");
  out.print(D.k("editor_n_page"));
  out.write(' ');
  out.print(st2.getPaginaCorrenteQuery());
  out.write(' ');
  out.print(D.k("editor_page_of"));
  out.write(' ');
  out.print(st2.getNPagineTotaliQuery());
  out.write("</div>\n  </div>\n</div>\n");
  out.write("\n    ");
	 }
  out.write("\n    ");
 // numRows counts only the rows of the current page, so the table is rendered only when this page
 // has something to show.
 if (st2.numRows() > 0) { 
  st2.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
  out.println(st2.render());
 } 
 // With zero matches, the top bar and the table are both skipped and only the no-results box
 // appears. Otherwise a second previous/next pair is drawn under the table.
 if (st2.getNRigheTotaliQuery() == 0) { 
  out.write("\n      ");
  out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
  out.print(D.k("editor_no_items_found"));
  out.write("\n  </div>\n</div>\n");
  out.write("\n    ");
 } else { 
  out.write("\n    ");
  out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
out.println("<div>" + GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", st2.hasPreviousPage(), "qm_cfg2_qa_forms_list", "P")+"</div>");
  out.write('\n');  out.write(' ');  out.write(' ');
  out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", st2.hasNextPage(), "qm_cfg2_qa_forms_list", "N"));
  out.write("\n</div>\n");
  out.write("\n    ");
 } 
  out.write("\n  </div>\n</div>\n\n");
  out.write('\n');
  out.write("\n</div>\n</main>\n\n");
  out.write('\n');
  out.write(' ');
  out.write(' ');

  // Any Throwable from the date-format key or from formatting is caught, and the footer then shows
  // "LOCALE:" followed by the decoder's locale instead of the date.
  String myDayDate = "";
  
  	try {
  		String fmtTime = D.k("dateformat_completeshort");
  		myDayDate = U.gtData(fmtTime, new Date());
  		} catch (Throwable T) {
  		myDayDate = "LOCALE:"+D.getLocale();
  	}
  
  out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 if (user.userLoggedOn()) {  
  out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
  out.print("https://www.vendor.example");
  out.write("')\" >\n          </div>  \n        ");
 } else { 
  out.write("\n          <div class=\"");
  out.print(layPrefs.securedString("qm-footer-logo", ""));
  out.write("\" onclick=\"myhref('");
  out.print(layPrefs.securedString("https://www.vendor.example", ""));
  out.write("')\" >\n          </div>\n        ");
 } 
  out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
  out.print(webapp);
  out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

  // The elapsed milliseconds since webServerStartTime go into an HTML comment and are never shown
  // on screen.
  long webServerEndTime = System.currentTimeMillis();
  long webServerTime = webServerEndTime - webServerStartTime;
  out.println("<!-- Page rendering took: "+webServerTime+"ms -->");
  // When USER_SESSION_ABANDON is defined the session is invalidated here. The rest of the page
  // uses only the local user, layPrefs and myDayDate values fetched earlier.
  if (C.defined("USER_SESSION_ABANDON")) {
  session.invalidate();
  out.println("<!-- Session abandon -->");
  }

  out.write("\n\n      ");
 // Logged-off users get the version text passed through layPrefs.securedString; logged-on users
 // get it as is. Both variants are followed by the date.
 if (user.userLoggedOn()) {  
  out.write("\n          ");
  out.print("26.10.3 - ");
  out.write(' ');
  out.print(myDayDate);
  out.write("\n      ");
 } else { 
  out.write("\n          ");
  out.print(layPrefs.securedString("26.10.3 -"));
  out.write(' ');
  out.print(myDayDate);
  out.write("\n      ");
 } 
  out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
  out.write("\n\n</div>\n\n</FORM>\n\n");
  out.write("\n</body>\n</html>\n");
  out.write('\n');
  out.write('\n');
  out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page without error handling. For any other Throwable, buffered
      // output is flushed if the response is already committed, otherwise discarded. An
      // IOException while doing so is ignored.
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
        // handlePageException forwards to the configured error page. Without a page context, the
        // error is wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // The finally block runs after success and after failure alike, so the page context is
      // always handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
/*CHECKSTYLE:ON*/
