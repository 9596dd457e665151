/*
 * Renders the admin form for editing one scheduled job record, driven by the Jasper runtime
 * through _jspService. Each request first passes an HTTP method filter. It then reads the context,
 * decoder, user and error containers from the session and writes a shared header, the form bound
 * to TABCRONJOBS_* context values, a table of recent runs and a footer, in that order. The
 * embedded script keeps the hidden TABCRONJOBS_dow and TABCRONJOBS_dom fields in step with
 * clickable day labels, and lets only one of the two day sets hold selections. The whole page body
 * sits inside one POST form aimed at the application's /tpf path.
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
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.Tag;

import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Cron jobs edit page.
 *
 */
public final class cfg2_005fcronjobs_005fedit_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by all requests; both the page context and the lazily built expression factory below
   * come from this one factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included page fragment path to a stamp value that the runtime reads through
   * getDependants. It is filled once in the static block below and not changed afterwards.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package names reported to the runtime through getPackageImports; insertion order is kept by
   * the LinkedHashSet.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Single-class imports reported through getClassImports. The initial capacity of 15 only sizes
   * the hash table, and the block below adds fewer entries than that.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Insertion-ordered, so getDependants reports the three fragments in the order they are added
    // here.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String, java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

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
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
  }

  static {
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(15);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.Tag");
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
   * Both fields start null and are filled on first use. They are volatile so that the
   * double-checked locking in the two getters below hands other request threads a fully built
   * object.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  /**
   * These three getters return the static collections themselves, which are shared by every
   * instance and filled only during class initialisation.
   */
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
   * Double-checked locking keeps the common path free of the lock. The second null test inside the
   * lock stops two threads that both saw null from each creating a factory.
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
   * Same lazy pattern as the expression factory, built from this servlet's configuration.
   * getServletConfig yields the configuration handed to init, so this getter belongs to request
   * time rather than construction.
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
   * No per-instance setup or teardown is needed: all page state lives in locals of _jspService, so
   * one instance can serve concurrent requests.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // The method filter is skipped for error dispatches, so a failing request of any method can
    // still be rendered here as an error. OPTIONS returns only the Allow header with no body. Any
    // method other than GET, POST or HEAD gets 405 with the same Allow list.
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
      response.setContentType("text/html;charset=UTF-8");
      // Creates the page context with /sys_errore_jsp.jsp as error page, a required session, an
      // 8192-character buffer and auto-flush on. The buffer is what lets the catch block discard
      // unsent partial output before handing off to that error page.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n");

    // Runs before any page state is read from the session. It receives the request and response
    // together with the qm_start verb and an empty parameter.
    FA.startTransactionIfNoUser(request,response,"qm_start","");

      out.write("\n");

  // Computed early because its markup is printed first inside head, ahead of the page's own inline
  // scripts.
  String strHTML = AssetManager.basicBundle(session, application, request);
  

      out.write("\n");
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

	// The g-prefixed aliases and the container locals are per request. The nulls are replaced from
	// session attributes once the context objects have been initialised.
	ServletContext gApplication = application;
	HttpServletRequest grequest = request;
	HttpSession gsession = session;
	LContext glctx= null;
	LDecoder decoder = null;
	LUser lusr = null;
	LErrors errori = null;
  String logo_customer="";

  response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT");
  response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
  response.setHeader("Pragma", "no-cache");


  // Start time for the duration printed as an HTML comment in the footer. For example, a request
  // that reaches the footer 42 ms later prints Page rendering took: 42ms.
  long  Llap = System.currentTimeMillis();
	// Receives the session, the application and the browser's Accept-Language header. It is called
	// before the four session attributes are read, so it runs first on every request.
	start.initOggettiContesto(gsession, gApplication, request.getHeader("Accept-Language"));

	// recupero i vari contenitori
	glctx = (LContext) gsession.getAttribute("TPF_CONTESTO");
	decoder = (LDecoder)gsession.getAttribute("TPF_DECODER");
  lusr = (LUser)gsession.getAttribute("TPF_USER");
  errori = (LErrors)gsession.getAttribute("TPF_ERRORI");

  // A pending error is consumed once: its text is kept in errore and TPF_ERRORI is removed from
  // the session, so a reload no longer shows it. With no pending error, errore stays empty and
  // doOnLoad receives an empty string.
  String errore="";
  if (errori!=null){
    errore=errori.getError();
    errori=null;
    gsession.removeAttribute("TPF_ERRORI");
  }
  // The generator receives this request's context and decoder. The combo, textBox, hidden and
  // button calls below all go through it.
  HtmlGeneratorEx gen = new HtmlGeneratorEx(glctx,decoder);

  // Layout preferences
  LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) gsession.getAttribute("LAYOUT_PREFS");
  // Created once per session and cached under LAYOUT_PREFS, so later requests reuse the same
  // instance instead of rebuilding it from the application and request.
  if (layoutPrefs==null){
    layoutPrefs = new LayoutPrefsContainer(gApplication, request);
    gsession.setAttribute("LAYOUT_PREFS", layoutPrefs);
  }

  // Web application prefix, used for the form action (prefix plus /tpf) and for the keep-alive
  // spacer image in the footer.
  String sAppl = Web.getWebApp(grequest);

  logo_customer = "\n<div class=\"link_sx\">\n";
  logo_customer += "\n</div>\n\n";
  String userLayout = NoCache.getCurrentTheme(request, glctx);
  String titlePage = "Vendor QueueMetrics version 26.10.3";

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(strHTML);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true unless the JVM system property envMode is set to something other than
      // production; an unset property counts as production.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
      // Logged-on users see the plain title; otherwise it goes through layoutPrefs.securedString
      // with a dash as second argument. The same logged-on test reappears for the logo, user info,
      // header links and footer.
      if (lusr.userLoggedOn()){
      out.write("\n    <title>");
      out.print(titlePage);
      out.write("</title>\n  ");
      }else{
      out.write("\n    <title>");
      out.print(layoutPrefs.securedString(titlePage, "-"));
      out.write("</title>\n  ");
      }
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, glctx));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // The first doOnLoad argument is the integer WEB_DisableBackHistory value. The second is the
      // pending error text, escaped with Tag.safeJSParmContent because it lands inside a
      // double-quoted script string.
      out.print(glctx.getI("WEB_DisableBackHistory"));
      out.write(",");
      out.write(" \"");
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errore));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

  String pClass = "";

  // The page's real path picks the body class: tests run top to bottom and the first match wins.
  // For a path ending in /qm_adm/cfg2_cronjobs_edit.jsp none of the named pages match, so the else
  // branch gives qm-plain, and the qm_adm segment adds qm-admin, giving qm-plain qm-admin.
  String pathCompleto = application.getRealPath(request.getServletPath());
  if  (pathCompleto.contains("synchronizer.jsp"))  pClass = "qm-synchro";
  else
    if  (pathCompleto.contains("reports.jsp"))  pClass = "qm-reports";
  else
    if  (pathCompleto.contains("homepage"))  pClass = "qm-homepage";
  else
    if  (pathCompleto.contains("qa.jsp"))  pClass = "qm-qa";
  else
    if  (pathCompleto.contains("qap.jsp"))  pClass = "qm-qap";
  else
    if  (pathCompleto.contains("memo.jsp"))  pClass = "qm-memo";
  else
    if  (pathCompleto.contains("transcription.jsp"))  pClass = "qm-transcription";
  else {
    pClass = "qm-plain";
    // qm-admin is added only in the fallback branch, so a named page that lives under qm_adm keeps
    // just its own class.
    if  (pathCompleto.contains("qm_adm"))  pClass = pClass + " qm-admin";
  }

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( pClass );
      // Header, form body and footer all sit inside this single POST form. Its hidden TPF_VERBO
      // and TPF_XPAR1 fields are emptied by onLoadApplicativo when the page loads.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(sAppl);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 if (lusr.userLoggedOn()){ 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
 }else{
      out.write("\n      <div class=\"");
      out.print(layoutPrefs.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(layoutPrefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // User name and class description come from the user object and are escaped with Str.safeHtml
 // before being written into the header.
 if (lusr.userLoggedOn()){ 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print(Str.safeHtml(lusr.getRealName()));
      out.write(" | ");
      out.print(Str.safeHtml(lusr.getDesClasse()));
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
 // Header links appear only for logged-on users. Holders of the TASKS key get a task link
 // whichever way TASKS_toBeDone compares to zero. The reset, user, licence, home and log-off links
 // follow for every logged-on user.
 if (lusr.userLoggedOn()){ 
                  if (lusr.hasKey("TASKS")){ 
                      if (glctx.getI("TASKS_toBeDone") > 0){ 
                        out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
                        out.print(decoder.k("hdr_tasks"));
                        out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
                } else {
                       out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
                       out.print(decoder.k("hdr_tasks"));
                       out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
                }

                 String sRss = glctx.getS("RSS_TASKS");

                 // Only a non-empty RSS_TASKS value produces the RSS link. Its text becomes the
                 // href, and the link opens in a window named _new.
                 if (sRss.length() > 0) 
              { 
              out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
              out.print(sRss);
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

    // The flip menu is built from the context, user and decoder, then drawn with the context into
    // the xMenu1 container inside the header.
    QmFlipMenu flipMenu = QmFlipMenu.generateQmFlipMenu(glctx,lusr,decoder);
    out.println(flipMenu.drawHtml(glctx));
  
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write("\n\n");
  // Loads two decoder lists, stored under the keys cyclicCronjobs and masterkeyAbilitato, from
  // their text files. The is_recurring and enabled combos further down name these keys, so both
  // loads must happen before those combos are rendered.
  decoder.load("cyclicCronjobs", "cyclic_cronjobs.txt", 0, 1);
  decoder.load("masterkeyAbilitato", "masterkey_abilitato.txt", 0, 1);

  String varDowCombo=glctx.getLt("DATI_cronjobs_dow").getS(0,0);
  String varDomCombo=glctx.getLt("DATI_cronjobs_dom").getS(0,0);

      // The script's two day lists drive all day selection. dowlist holds weekday codes 0 to 6
      // with 0 for Sunday, domlist holds month days 1 to 31, and their values build element ids
      // such as dow_3 or dom_17.
      out.write("\n\n<script>\n\n    //Days of the week\n    var dowlist = [\n        {value: \"0\"},   //sunday\n        {value: \"1\"},   //monday\n        {value: \"2\"},   //tuesday\n        {value: \"3\"},   //wednesday\n        {value: \"4\"},   //thursday\n        {value: \"5\"},   //friday\n        {value: \"6\"}    //saturday\n    ];\n\n    //Days of the month\n    var domlist = [\n        {day: \"1\", value: \"1\"},\n        {day: \"2\", value: \"2\"},\n        {day: \"3\", value: \"3\"},\n        {day: \"4\", value: \"4\"},\n        {day: \"5\", value: \"5\"},\n        {day: \"6\", value: \"6\"},\n        {day: \"7\", value: \"7\"},\n        {day: \"8\", value: \"8\"},\n        {day: \"9\", value: \"9\"},\n        {day: \"10\", value: \"10\"},\n        {day: \"11\", value: \"11\"},\n        {day: \"12\", value: \"12\"},\n        {day: \"13\", value: \"13\"},\n        {day: \"14\", value: \"14\"},\n        {day: \"15\", value: \"15\"},\n        {day: \"16\", value: \"16\"},\n        {day: \"17\", value: \"17\"},\n        {day: \"18\", value: \"18\"},\n        {day: \"19\", value: \"19\"},\n        {day: \"20\", value: \"20\"},\n        {day: \"21\", value: \"21\"},\n");
      // Order in onLoadApplicativo matters. createCheckboxesDom must run before setDomCheckboxes
      // because the month-day labels do not exist until it builds them. Saved state is applied by
      // adding classes directly rather than by clicking, so loading a record does not trigger the
      // clearing of the other day set.
      out.write("        {day: \"22\", value: \"22\"},\n        {day: \"23\", value: \"23\"},\n        {day: \"24\", value: \"24\"},\n        {day: \"25\", value: \"25\"},\n        {day: \"26\", value: \"26\"},\n        {day: \"27\", value: \"27\"},\n        {day: \"28\", value: \"28\"},\n        {day: \"29\", value: \"29\"},\n        {day: \"30\", value: \"30\"},\n        {day: \"31\", value: \"31\"}\n    ];\n\n    function onLoadApplicativo() {\n        // transazione standard\n        document.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"\";\n        document.forms[0].");
      out.print("TPF_XPAR1");
      // setupHourType shows the cyclic interval combo when TABCRONJOBS_is_recurring is 1 and the
      // fixed-hour combo for any other value. It reruns on every change of that combo through the
      // listener added at load.
      out.write(".value = \"\";\n        setFocus(\"TABCRONJOBS_nome\");\n\n        addClickListenerToDowLabels();\n        addChangeListenerToRecurringCombo();\n        setupHourType();\n        setDowCheckboxes();\n        createCheckboxesDom();\n        setDomCheckboxes();\n    }\n\n    function setupHourType(){\n        //imposta la combo giusta per l'orario\n        if($(\"#TABCRONJOBS_is_recurring\").val()==\"1\"){\n            $(\"#fixedWrapper\").addClass(\"L-hidden\");\n            $(\"#cyclicWrapper\").removeClass(\"L-hidden\");\n        }else{\n            $(\"#fixedWrapper\").removeClass(\"L-hidden\");\n            $(\"#cyclicWrapper\").addClass(\"L-hidden\");\n        }\n    }\n\n    //seleziona i bottoni dei giorni della settimana al caricamento\n    //della pagina\n    function setDowCheckboxes() {\n        var items = getSelectedDows();\n        $.each(items,\n                function (index, value) {\n                    $(\"#dow_\" + value).addClass(\"checked\");\n                    $(\"#tdw_\" + value).addClass(\"checkedTdDow\");\n                }\n        );\n        //se sono tutti selezionati seleziono il bottone all\n");
      // The all labels are derived, not stored. Weekday all is checked only when TABCRONJOBS_dow
      // equals 0123456 exactly, which works because onClickDow keeps the codes sorted. Month all
      // uses allDomAreChecked, which tests each of the 31 labels.
      out.write("        if($(\"#TABCRONJOBS_dow\").val()==\"0123456\")\n        {\n            $(\"#dow_all\").addClass(\"checked\");\n            $(\"#tdw_all\").addClass(\"checkedTdDow\");\n        }else{\n            $(\"#dow_all\").removeClass(\"checked\");\n            $(\"#tdw_all\").removeClass(\"checkedTdDow\");\n        }\n\n    }\n\n    //seleziona i bottoni dei giorni del mese al caricamento\n    //della pagina\n    function setDomCheckboxes() {\n        var items = getSelectedDoms();\n        $.each(items,\n                function (index, value) {\n                    $(\"#dom_\" + value).addClass(\"checked\");\n                    $(\"#tdm_\" + value).addClass(\"checkedTdDom\");\n                }\n        );\n        //se sono tutti selezionati seleziono il bottone all\n        if(allDomAreChecked())\n        {\n            $(\"#dom_all\").addClass(\"checked\");\n            $(\"#tdm_all\").addClass(\"checkedTdDom\");\n        }else{\n            $(\"#dom_all\").removeClass(\"checked\");\n            $(\"#tdm_all\").removeClass(\"checkedTdDom\");\n        }\n\n    }\n\n    //crazione dinamica dei bottoni per i giorni del mese\n");
      // createCheckboxesDom adds the 31 month-day labels through addCheckbox, then appends the
      // month all label to the last row, tr_4, after days 29 to 31.
      out.write("    function createCheckboxesDom() {\n\n        $.each(domlist,\n                function (index, item) {\n                    addCheckbox(\"#dom_\" + item.value, item.value);\n                });\n        var container = $(\"#tr_4\");\n\n        $('<td id=tdm_all class=\"daySelectorTd\" >').appendTo(container);\n\n        var tdContainer = $(\"#tdm_all\");\n        $('<label />', {id: 'dom_all', text: \"");
      out.print(decoder.k("td_dm_all"));
      // addCheckbox numbers each new label by counting the labels already in #cblist, so it relies
      // on being called in order and on the weekday labels living in a different table. The row is
      // floor((id-1)/7): days 1 to 7 go to tr_0, day 8 to tr_1 and day 31 to tr_4. The label id
      // and text use this count.
      out.write("\", value: \"0\", class: \"daySelector\"}).appendTo(tdContainer);\n        $('</td>').appendTo(container);\n        $('#dom_all').click(function() {\n            onClickDomAll(this);\n        });\n\n    }\n\n    //aggiunge il listener per l'evento click ai bottoni\n    //dei giorni della settimana\n    function addClickListenerToDowLabels() {\n\n        $.each(dowlist,\n                function (index, item) {\n                    $('#dow_'+item.value).click(function() {\n                                onClickDow(this);\n                            });\n                });\n\n        $('#dow_all').click(function() {\n                                onClickDowAll(this);\n                            });\n\n    }\n\n    //aggiunge il listener per l'evento change alla combo\n    //per decidere se il job \u00ef\u00bf\u00bd ciclico o fisso.\n    function addChangeListenerToRecurringCombo(){\n        $('#TABCRONJOBS_is_recurring').change(function() {\n                                setupHourType();\n                            });\n    }\n\n    function addCheckbox(name, value) {\n");
      // getSelectedDows splits the stored string into single characters, so 135 becomes 1, 3 and
      // 5. getSelectedDoms splits on the pipe instead. A blank field gives an empty list rather
      // than one empty item.
      out.write("        var cblist = $('#cblist');\n        var inputs = cblist.find('label');\n        var id = inputs.length + 1;\n        var container = $(\"#tr_\"+Math.floor((id-1)/7));\n\n        $('<td id=tdm_'+id+' class=\"daySelectorTd\" >').appendTo(container);\n\n        var tdContainer = $(\"#tdm_\"+id);\n\n        $('<label />', {id: 'dom_' + id, text: id, value: value, class: \"daySelector\"}).appendTo(tdContainer);\n        $('</td>').appendTo(container);\n        $('#dom_'+id).click(function() {\n            onClickDom(this);\n        });\n\n    }\n\n    function getSelectedDows() {\n\n        var str = $(\"#TABCRONJOBS_dow\").val();\n        str = $.trim(str);\n        items = str.split(\"\");\n        if (str.length == 0) {\n            items = [];\n        }\n\n        return items;\n    }\n\n    function getSelectedDoms() {\n\n        var str = $(\"#TABCRONJOBS_dom\").val();\n        str = $.trim(str);\n        items = str.split(\"|\");\n        if (str.length == 0) {\n            items = [];\n        }\n\n        return items;\n    }\n\n    function onClickDow(label) {\n");
      // onClickDow first clears every checked month day, then toggles the weekday whose code
      // follows the dow_ prefix and rewrites TABCRONJOBS_dow as sorted, joined codes. With 15
      // stored, clicking Wednesday gives 1, 5, 3, sorted to 135. Clicking it again filters out 3
      // and stores 15.
      out.write("\n        disableDomSettings();\n\n        id = label.id.substring(4);\n        var items = getSelectedDows();\n\n        if(!$(\"#dow_\"+id).hasClass(\"checked\")){\n\n            $(\"#dow_\"+id).addClass(\"checked\");\n            $(\"#tdw_\"+id).addClass(\"checkedTdDow\");\n            if ($.inArray(id, items) == -1) {\n                items.push(id);\n                items = items.sort();\n                str = items.join(\"\");\n                $(\"#TABCRONJOBS_dow\").val(str);\n            }\n        }else if($(\"#dow_\"+id).hasClass(\"checked\")){\n\n            $(\"#dow_\"+id).removeClass(\"checked\");\n            $(\"#tdw_\"+id).removeClass(\"checkedTdDow\");\n            if ($.inArray(id, items) != -1) {\n                items = jQuery.grep(items, function (value) {\n                    return value != id;\n                });\n                str = items.join(\"\");\n                $(\"#TABCRONJOBS_dow\").val(str);\n            }\n\n        }\n        if($(\"#TABCRONJOBS_dow\").val()==\"0123456\")\n        {\n            $(\"#dow_all\").addClass(\"checked\");\n            $(\"#tdw_all\").addClass(\"checkedTdDow\");\n");
      // The weekday all label never writes the field itself. It fires a synthetic click on each
      // weekday whose state differs from the target, so onClickDow does the bookkeeping and the
      // month-day clearing. disableDomSettings unchecks month days the same way, by clicking each
      // checked one.
      out.write("        }else{\n            $(\"#dow_all\").removeClass(\"checked\");\n            $(\"#tdw_all\").removeClass(\"checkedTdDow\");\n        }\n\n\n    }\n\n    function onClickDowAll(label){\n        if(!$(\"#dow_all\").hasClass(\"checked\")){\n            $.each(dowlist,\n            function (index, item) {\n                if(!$(\"#dow_\"+item.value).hasClass(\"checked\")){\n                    eventFire(document.getElementById('dow_'+item.value), 'click');\n                }\n            });\n        }else{\n            $.each(dowlist,\n            function (index, item) {\n                if($(\"#dow_\"+item.value).hasClass(\"checked\")){\n                    eventFire(document.getElementById('dow_'+item.value), 'click');\n                }\n            });\n        }\n    }\n\n    function disableDomSettings(){\n        $.each(domlist,\n            function (index, item) {\n                if($(\"#dom_\"+item.value).hasClass(\"checked\")){\n                    eventFire(document.getElementById('dom_'+item.value), 'click');\n                }\n            });\n    }\n");
      // onClickDom mirrors onClickDow but uses the pipe separator and a numeric sort. A plain sort
      // orders strings, so adding 2 to 1|15 would give 1|15|2, while sortNumber gives 1|2|15. The
      // day is read from the label text, which addCheckbox set to the same number as the id.
      out.write("\n    function sortNumber(a,b) {\n        return a - b;\n    }\n\n    function onClickDom(label) {\n\n        disableDowSettings();\n\n        id = label.textContent;\n        var items = getSelectedDoms();\n\n        if(!$(\"#dom_\"+id).hasClass(\"checked\")){\n\n            $(\"#dom_\"+id).addClass(\"checked\");\n            $(\"#tdm_\"+id).addClass(\"checkedTdDom\");\n            if ($.inArray(id, items) == -1) {\n                items.push(id);\n                items = items.sort(sortNumber);\n                str = items.join(\"|\");\n                $(\"#TABCRONJOBS_dom\").val(str);\n            }\n\n        }else if($(\"#dom_\"+id).hasClass(\"checked\")){\n\n            $(\"#dom_\"+id).removeClass(\"checked\");\n            $(\"#tdm_\"+id).removeClass(\"checkedTdDom\");\n            if ($.inArray(id, items) != -1) {\n                items = jQuery.grep(items, function (value) {\n                    return value != id;\n                });\n                str = items.join(\"|\");\n                $(\"#TABCRONJOBS_dom\").val(str);\n            }\n\n        }\n        if(allDomAreChecked())\n");
      // allDomAreChecked is true only when all 31 labels carry the checked class. Because each
      // month-day click first runs disableDowSettings, selecting any month day leaves no weekday
      // selected.
      out.write("        {\n            $(\"#dom_all\").addClass(\"checked\");\n            $(\"#tdm_all\").addClass(\"checkedTdDom\");\n        }else{\n            $(\"#dom_all\").removeClass(\"checked\");\n            $(\"#tdm_all\").removeClass(\"checkedTdDom\");\n        }\n\n    }\n\n    function allDomAreChecked(){\n        var allChecked = true;\n        $.each(domlist,\n            function (index, item) {\n                if(!$(\"#dom_\"+item.value).hasClass(\"checked\")){\n                    allChecked = false;\n                }\n            });\n        return allChecked;\n    }\n\n    function onClickDomAll(label){\n        if(!$(\"#dom_all\").hasClass(\"checked\")){\n            $.each(domlist,\n                function (index, item) {\n                    if(!$(\"#dom_\"+item.value).hasClass(\"checked\")){\n                        eventFire(document.getElementById('dom_'+item.value), 'click');\n                    }\n            });\n        }else{\n            $.each(domlist,\n                function (index, item) {\n                    if($(\"#dom_\"+item.value).hasClass(\"checked\")){\n");
      // eventFire uses fireEvent where the element offers it. Otherwise it dispatches a bubbling,
      // non-cancelable event built with createEvent, which reaches the jQuery click handlers bound
      // at load.
      out.write("                        eventFire(document.getElementById('dom_'+item.value), 'click');\n                    }\n            });\n        }\n    }\n\n    function disableDowSettings(){\n        $.each(dowlist,\n            function (index, item) {\n                if($(\"#dow_\"+item.value).hasClass(\"checked\")){\n                    eventFire(document.getElementById('dow_'+item.value), 'click');\n                }\n            });\n    }\n\n    function eventFire(el, etype){\n        if (el.fireEvent) {\n          el.fireEvent('on' + etype);\n        } else {\n          var evObj = document.createEvent('Events');\n          evObj.initEvent(etype, true, false);\n          el.dispatchEvent(evObj);\n        }\n    }\n\n</script>\n\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <div class=\"L-row L-justify-spacebetween\">\n      <h2>");
      out.print(decoder.k( "edit_record_cronjobs_title"));
      out.write("</h2>\n      <!------------ Not editable items ---------------->\n      ");
      // The read-only record fields come from GarlevanHtml.sysFields, keyed by the TABCRONJOBS
      // prefix and the current TABCRONJOBS_cron_id context value.
      out.print(GarlevanHtml.sysFields(glctx,decoder,"TABCRONJOBS","edit_record_id", glctx.getS("TABCRONJOBS_cron_id")));
      out.write("\n    </div>\n\n    <div class=\"L-grid L-gap-48\">\n      <div class=\"left\">\n        <div class=\"L-column L-gap-24\">\n          <div class=\"L-column L-gap-8 L-width-100\">\n            <label for=\"TABCRONJOBS_job_name\">");
      out.print(decoder.k( "edit_record_cronjobs_name"));
      out.write("</label>\n            <div>");
      // Job-name options come from the DATI_cronjobs_list context list, and the preselected entry
      // is the selected_cronjob_name context value.
      out.print(gen.combo("TABCRONJOBS_job_name",true,"",glctx.getLt("DATI_cronjobs_list"),1,0, glctx.getS("selected_cronjob_name")));
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8 L-width-100\">\n            <label for=\"TABCRONJOBS_description\">");
      out.print(decoder.k( "edit_record_cronjobs_description"));
      out.write("</label>\n            <div>");
      out.print(gen.textBox("TABCRONJOBS_description",true,"",500));
      out.write("</div>\n          </div>\n\n          <div class=\"L-row L-gap-16\">\n            <div class=\"L-column L-gap-8 L-width-25\">\n              <label for=\"TABCRONJOBS_is_recurring\">");
      out.print(decoder.k( "edit_record_cronjobs_is_recurring"));
      out.write("</label>\n              <div>");
      out.print(gen.combo("TABCRONJOBS_is_recurring",true,"","cyclicCronjobs","1"));
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8 L-width-25\" id=\"fixedWrapper\">\n            <label for=\"TABCRONJOBS_hour_fixed\">");
      out.print(decoder.k( "edit_record_cronjobs_hour"));
      out.write("</label>\n            <div>\n              ");
      // The fixed-hour combo sits beside the hidden TABCRONJOBS_hour field. The cyclic interval
      // has its own combo in cyclicWrapper, and setupHourType keeps only one of the two wrappers
      // visible.
      out.print(gen.combo("TABCRONJOBS_hour_fixed",true,"",glctx.getLt("DATI_cronjobs_hours"),1,0,""));
      out.write("\n              ");
      out.print(gen.hidden("TABCRONJOBS_hour"));
      out.write("\n            </div>\n          </div>\n\n          <div class=\"L-column L-gap-8 L-width-25\" id=\"cyclicWrapper\">\n            <label for=\"\">");
      out.print(decoder.k( "edit_record_cronjobs_every"));
      out.write("</label>\n            <div>");
      out.print(gen.combo("TABCRONJOBS_hour_cyclic",true,"",glctx.getLt("DATI_cronjobs_every"),1,0,""));
      out.write("</div>\n          </div>\n      </div>\n      </div>\n      </div>\n\n      <div class=\"right\">\n        <div class=\"L-row L-gap-24 L-align-flexstart L-justify-flexend\">\n        <!------ Day of the week ------>\n        <div class=\"L-column L-gap-8\">\n          <label for=\"\">");
      out.print(decoder.k( "edit_record_cronjob_dow"));
      // Weekday labels run Monday to Sunday on screen, but their codes stay 0 to 6 with Sunday as
      // 0. So display order differs from the sorted order stored in TABCRONJOBS_dow. The all label
      // also carries value 0, but the script addresses it only by its id.
      out.write("</label>\n          <div>\n            <table class=\"days-selector\">\n              <tr>\n                <td id=\"tdw_1\" class=\"daySelectorTd\">\n                  <label id=\"dow_1\" text=\"\" value=\"1\" class=\"daySelector\">");
      out.print(decoder.k( "td_dm_monday_short"));
      out.write("</label>\n                </td><td id=\"tdw_2\" class=\"daySelectorTd\">\n                  <label id=\"dow_2\" text=\"\" value=\"2\" class=\"daySelector\">");
      out.print(decoder.k( "td_dm_tuesday_short"));
      out.write("</label>\n                </td><td id=\"tdw_3\" class=\"daySelectorTd\">\n                  <label id=\"dow_3\" text=\"\" value=\"3\" class=\"daySelector\">");
      out.print(decoder.k( "td_dm_wednesday_short"));
      out.write("</label>\n                </td><td id=\"tdw_4\" class=\"daySelectorTd\">\n                  <label id=\"dow_4\" text=\"\" value=\"4\" class=\"daySelector\">");
      out.print(decoder.k( "td_dm_thursday_short"));
      out.write("</label>\n                </td><td id=\"tdw_5\" class=\"daySelectorTd\">\n                  <label id=\"dow_5\" text=\"\" value=\"5\" class=\"daySelector\">");
      out.print(decoder.k( "td_dm_friday_short"));
      out.write("</label>\n                </td><td id=\"tdw_6\" class=\"daySelectorTd\">\n                  <label id=\"dow_6\" text=\"\" value=\"6\" class=\"daySelector\">");
      out.print(decoder.k( "td_dm_saturday_short"));
      out.write("</label>\n                </td><td id=\"tdw_0\" class=\"daySelectorTd\">\n                  <label id=\"dow_0\" text=\"\" value=\"0\" class=\"daySelector\">");
      out.print(decoder.k( "td_dm_sunday_short"));
      out.write("</label>\n                </td><td id=\"tdw_all\" class=\"daySelectorTd\">\n                  <label id=\"dow_all\" text=\"\" value=\"0\" class=\"daySelector\">");
      out.print(decoder.k( "td_dm_all"));
      out.write("</label>\n                </td>\n              </tr>\n            </table>\n            ");
      // Hidden field holding the selected weekday codes as a digit string. The script reads and
      // rewrites it, and as a form input it is posted with the record.
      out.print(gen.hidden("TABCRONJOBS_dow"));
      out.write("\n          </div>\n        </div>\n        <!------ Day of the month ------>\n        <div class=\"L-column L-gap-8\">\n          <label for=\"\">");
      out.print(decoder.k( "edit_record_cronjob_dom"));
      // Five empty rows that createCheckboxesDom fills on load, seven days per row, with the last
      // row also receiving the all label. The hidden TABCRONJOBS_dom field below holds the
      // pipe-joined day numbers.
      out.write("</label>\n          <div class=\"L-border L-border-radius L-padding-8\">\n            <table class=\"days-selector\" id=\"cblist\">\n              <tr id=\"tr_0\"></tr>\n              <tr id=\"tr_1\"></tr>\n              <tr id=\"tr_2\"></tr>\n              <tr id=\"tr_3\"></tr>\n              <tr id=\"tr_4\"></tr>\n            </table>\n            ");
      out.print(gen.hidden("TABCRONJOBS_dom"));
      out.write("\n          </div>\n        </div>\n      </div>\n    </div>  \n\n    <div class=\"L-row L-gap-16\">\n      <div class=\"L-column L-gap-8 L-width-25\">\n        <label for=\"TABCRONJOBS_as_user\">");
      out.print(decoder.k( "edit_record_cronjobs_asuser"));
      out.write("</label>\n        <div>");
      // The run-as-user combo reads DATI_cronjobs_users with the two column arguments in the order
      // 0, 1, the reverse of the other context-list combos on this page.
      out.print(gen.combo("TABCRONJOBS_as_user",true,"",glctx.getLt("DATI_cronjobs_users"),0,1,""));
      out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8 L-width-25\">\n        <label for=\"TABCRONJOBS_enabled\">");
      out.print(decoder.k( "edit_record_cronjobs_isenabled"));
      out.write("</label>\n        <div>");
      out.print(gen.combo("TABCRONJOBS_enabled",true,"","masterkeyAbilitato","1"));
      out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8 L-width-25\">\n        <label for=\"TABCRONJOBS_lastrun_end\">");
      out.print(decoder.k( "edit_record_cronjobs_lastrun"));
      out.write("</label>\n        <div>");
      // The last-run end time uses a text box built with false as its second argument, whereas the
      // editable text fields pass true.
      out.print(gen.textBox("TABCRONJOBS_lastrun_end",false,"",100));
      out.write("</div>\n      </div>\n    </div>\n  </div>\n\n  <div class=\"L-row L-justify-spacebetween\">\n      ");
      out.print(gen.iconButton("<span garlevan-icon='chevron-left'></span>"+decoder.k("edit_record_back"), true, "", "qm_cfg2_cronjobs_list", "","Q-button-tertiary"));
      out.write("\n      <div class=\"L-row L-gap-16\">\n          ");
      // New, Clone and Delete are given the flag cron_id > 0, so for a record without a positive
      // id that flag is false; Save is always given true. New, Clone and Save share the
      // qm_cfg2_cronjobs_edit verb and differ only in the parameter N, C or S.
      out.print(gen.button(decoder.k("edit_record_new"), (glctx.getI("TABCRONJOBS_cron_id")>0), "", "qm_cfg2_cronjobs_edit", "N","Q-button-secondary"));
      out.write("\n          ");
      out.print(gen.button(decoder.k("edit_record_clone"), (glctx.getI("TABCRONJOBS_cron_id")>0), "", "qm_cfg2_cronjobs_edit", "C","Q-button-secondary"));
      out.write("\n          ");
      // Delete runs a script call instead of a verb. The job name and id are each escaped with
      // Tag.safeJSParmContent because they are placed inside single-quoted arguments of
      // deleteSingleRecord.
      out.print(gen.buttonScript(decoder.k("edit_record_delete"), (glctx.getI("TABCRONJOBS_cron_id")>0), "", "deleteSingleRecord('qm_cfg2_cronjobs','" + Tag.safeJSParmContent(glctx.getS("TABCRONJOBS_name")) + "','" + Tag.safeJSParmContent(glctx.getS("TABCRONJOBS_cron_id")) + "')","Q-button-secondary"));
      out.write("\n      </div>\n      ");
      out.print(gen.button(decoder.k("edit_record_save"), true, "", "qm_cfg2_cronjobs_edit", "S"));
      out.write("\n  </div>\n\n  <div class=\"L-column L-gap-24\">\n    <h3 class=\"L-heading-divider\">");
      out.print(decoder.k( "edit_record_cronjob_lastruns"));
      out.write("</h3>\n    ");

    // The history table wraps the TABCRONJOBS_lastruns context list with five headed columns:
    // action, text, status, duration and date. Each column is rendered through
    // DangerouslySetHTMLDecor.
    SmartTable st = new SmartTable("x", glctx.getLt("TABCRONJOBS_lastruns"));
    st.addColumn(decoder.k("edit_record_cronjobs_lastrunaction"), 5, "200", new DangerouslySetHTMLDecor());
    st.addColumn(decoder.k("edit_record_cronjobs_lastruntext"), 1, "100", new DangerouslySetHTMLDecor());
    st.addColumn(decoder.k("edit_record_cronjobs_lastrunstatus"), 2, "100", new DangerouslySetHTMLDecor());
    st.addColumn(decoder.k("edit_record_cronjobs_lastrunduration"), 3, "100", new DangerouslySetHTMLDecor());
    st.addColumn(decoder.k("edit_record_cronjobs_lastrundate"), 4, "100", new DangerouslySetHTMLDecor());

    // An empty history prints one paragraph with the edit_record_cronjobs_nolastruns text instead
    // of an empty table. The table classes are set only on the rendering path.
    if( st.numRows() > 0 ) {
        st.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");
        out.println(st.render());
    } else {
        out.println("<p>" + decoder.k("edit_record_cronjobs_nolastruns") + "</p>");
    }

      out.write("\n    </div>\n  </div>\n</div>\n\n");
      out.write("\n");
      out.write("\n</div>\n</main>\n\n");
      out.write("\n");
      out.write("  ");
  // The footer date formats the current time with the decoder's dateformat_completeshort pattern.
  // If formatting throws anything, the footer shows LOCALE: followed by the decoder's locale, so a
  // formatting failure does not reach the page-level catch.
  String dateString = "";
  try{
    dateString = U.gtData(decoder.k("dateformat_completeshort"),new Date());
  } catch (Throwable ee) {
    dateString = "LOCALE:"+decoder.getLocale();
  }

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // Logged-on users get the footer logo and its link target as written; others get both passed
 // through layoutPrefs.securedString.
 if (lusr.userLoggedOn()){ 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendor.example");
      out.write("')\" >\n          </div>  \n        ");
 }else {
      out.write("\n          <div class=\"");
      out.print(layoutPrefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(layoutPrefs.securedString("https://www.vendor.example", ""));
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(sAppl);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// The session is invalidated only here, after every session attribute the page needs has been
// read, because attribute calls on an invalidated session throw IllegalStateException. The footer
// code that follows uses only the lusr and layoutPrefs objects already held in locals.
out.println("<!-- Page rendering took: "+(System.currentTimeMillis()-Llap)+"ms -->");if (glctx.defined("USER_SESSION_ABANDON")) { gsession.invalidate(); out.println("<!-- Session abandon -->");}
      out.write("\n\n      ");
 if (lusr.userLoggedOn()){ 
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(" ");
      out.print(dateString);
      out.write("\n      ");
 }else { 
      out.write("\n          ");
      out.print(layoutPrefs.securedString("26.10.3 -"));
      out.write(" ");
      out.print(dateString);
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
    } catch (java.lang.Throwable t) {
      // A SkipPageException ends rendering silently. For other failures, output already committed
      // is flushed, while unsent buffered output is dropped so the error page does not start with
      // half a form. handlePageException then hands the failure to /sys_errore_jsp.jsp; without a
      // page context, a ServletException wraps it instead.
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
      // Runs on both the success and failure paths, so the page context created for this request
      // is always handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
