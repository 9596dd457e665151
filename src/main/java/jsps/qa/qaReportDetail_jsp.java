/*
 * Renders a quality-assessment detail page for one agent as a full HTML document. _jspService
 * first filters the HTTP method. It then reads the context, decoder, user, error and layout
 * objects from the session and writes a head, a header with user-dependent links and the flip
 * menu. A QualityAssessmentDO initialised from those objects supplies the "AgentDetail" table and
 * its export buttons. A footer shows a formatted date and the render time. Any throwable is passed
 * to the page context's exception handling, and the page context is released in a finally block.
 */
package jsps.qa;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.QualityAssessmentDO;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.runtime.HttpJspBase;

/**
 * The servlet class for the page: the container calls _jspService once per request, while
 * JspSourceDependent and JspSourceImports expose the included fragments and the import lists
 * through the three getters below.
 */
public final class qaReportDetail_jsp extends HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Each statically included fragment path is mapped to a timestamp, and the map is returned by
   * getDependants so the container can compare the fragments against the page.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/fullPagePopup.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package and class import names are kept as sets and handed out unchanged by getPackageImports
   * and getClassImports.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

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
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.caricamento.DataObjects");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.caricamento.QA");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
  }

  static {
    _jspx_imports_classes = new java.util.LinkedHashSet<>(14);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.DO.SearchQuery");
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
   * Both fields are volatile because the getters below lazily initialise them with double-checked
   * locking, and volatile makes the assigned object visible to other threads once the outer null
   * check sees it.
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

  public javax.el.ExpressionFactory _jsp_getExpressionFactory() {
    // The second null check inside the synchronized block stops two threads that both saw null
    // from each creating a factory; only the first one to enter assigns it.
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

    // Error dispatches skip the method check, so a request forwarded here as an error page is
    // rendered whatever its original method was.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body; any method other than
      // GET, POST or HEAD gets a 405 with the same header.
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
      // The page context uses "/sys_errore_jsp.jsp" as its error page, joins the session, and has
      // an 8192-byte buffer with autoflush. The buffer is what lets the catch block below discard
      // output that has not been sent yet.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

out.write("\n\n\n\n\n\n\n\n\n\n\n");


FA.startTransactionIfNoUser(request,response,"qm_start", "");

out.write('\n');


/*
 * Get everything from the AssetManager
 */
String basicBundle = AssetManager.basicBundle(session, application, request);

out.write('\n');
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader("Pragma", "no-cache");
// Start time in milliseconds; the footer subtracts it from the clock, so a start of 1200 and a
// footer reading of 1245 is reported as 45ms.
long pageIn = System.currentTimeMillis();
// Globals
start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
LContext contesto = (LContext) session.getAttribute ("TPF_CONTESTO");
LDecoder decoder = (LDecoder) session.getAttribute ("TPF_DECODER");
LUser user = (LUser) session.getAttribute ("TPF_USER");
LErrors errori = (LErrors) session.getAttribute ("TPF_ERRORI");
String outErrGrid = "";
// A pending error is shown once: its text is copied into outErrGrid and the attribute is removed,
// so a reload does not show it again. With no error, outErrGrid stays empty.
if (errori != null) {
  outErrGrid = errori.getError();
  errori = null;
  session.removeAttribute("TPF_ERRORI");
}
HtmlGeneratorEx ghtml = new HtmlGeneratorEx(contesto,decoder);
// The layout preferences are built once per session and stored under LAYOUT_PREFS; every later
// request reuses the stored object.
LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
if (layoutPrefs==null) {
  // first time entering - build it
  layoutPrefs = new LayoutPrefsContainer(application,request);
  session.setAttribute("LAYOUT_PREFS", layoutPrefs);
}
String str_webapp = Web.getWebApp(request);
String str_menupagecontainer = "\n"
  + "<div class=\"link_sx\">" + "\n";
String str_menupagecontainer_end = "\n"
  + "</div>" + "\n"
  + "\n";
String theme = NoCache.getCurrentTheme(request, contesto);

out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
out.print( basicBundle );
out.write("\n\n  <script>\n      window.isProduction = ");
// Prints true only when the envMode system property is absent or exactly "production"; envMode=dev
// prints false.
out.print( System.getProperty("envMode", "production").equals("production"));
out.write("\n  </script>\n\n  ");
out.print( AssetManager.hotReload(session, application, request) );
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( "UTF-8" );
out.write("\" />\n  ");
// The title, logo class, footer link and version text are each printed directly for a logged-on
// user and passed through layoutPrefs.securedString otherwise.
if (user.userLoggedOn()) {
out.write("\n    <title>");
out.print( "Acme QueueMetrics version 26.10.3" );
out.write("</title>\n  ");
}else{
out.write("\n    <title>");
out.print( layoutPrefs.securedString("Acme QueueMetrics version 26.10.3", "-"));
out.write("</title>\n  ");
}
out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print( NoCache.favicon(request, contesto));
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
// doOnLoad receives the WEB_DisableBackHistory integer and the pending error text. The text is
// passed through Tag.safeJSParmContent because it sits inside a double-quoted JavaScript string.
out.print( contesto.getI("WEB_DisableBackHistory") );
out.write(',');
out.write(' ');
out.write('"');
out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(outErrGrid) );
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");


// The body class comes from case-sensitive substring tests on the real file path, and the first
// match wins in the order written. A path ending in qaReportDetail.jsp matches none of them and
// gets "qm-plain". A path containing "qm_adm" and none of the earlier names gets "qm-plain
// qm-admin".
String requestedPage = application.getRealPath(request.getServletPath());
String ClassForSpecificMenus="";
if (requestedPage.contains("synchronizer.jsp")) {
  ClassForSpecificMenus = "qm-synchro";
} else if (requestedPage.contains("reports.jsp")) { 
  ClassForSpecificMenus = "qm-reports";
} else if (requestedPage.contains("homepage")) { 
  ClassForSpecificMenus = "qm-homepage";
} else if (requestedPage.contains("qa.jsp")) {
  ClassForSpecificMenus = "qm-qa";
} else if (requestedPage.contains("qap.jsp")) {
  ClassForSpecificMenus = "qm-qap";
} else if (requestedPage.contains("memo.jsp")) {
  ClassForSpecificMenus = "qm-memo";
} else if (requestedPage.contains("transcription.jsp")) {
  ClassForSpecificMenus = "qm-transcription";
} else { 
  ClassForSpecificMenus = "qm-plain";
  if (requestedPage.contains("qm_adm")) {
    ClassForSpecificMenus = ClassForSpecificMenus + " qm-admin";
  }
}

out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print(ClassForSpecificMenus);
// The header form posts to the web application path plus "/tpf". Its hidden TPF_VERBO and
// TPF_XPAR1 fields start empty and are reset to empty by onLoadApplicativo.
out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
out.print(str_webapp);
out.print("/tpf");
out.write("\" encoding=\"");
out.print("UTF-8");
out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print("TPF_VERBO");
out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print("TPF_XPAR1");
out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
if (user.userLoggedOn()){	
out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(decoder.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>  \n    ");
}else{
out.write("\n      <div class=\"");
out.print(layoutPrefs.securedString("qm-logo",""));
out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(decoder.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>\n    ");
}
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(decoder.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n      <img src=\"");
out.print(layoutPrefs.getLogo());
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
if (user.userLoggedOn()){	
out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
// The real name and class description are escaped with Str.safeHtml before being placed in the
// HTML.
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
// The task, reset, info, licence, home and logoff links appear only for a logged-on user; the task
// link also requires the TASKS key.
if (user.userLoggedOn()) {
  if (user.hasKey("TASKS")) {
    if (contesto.getI("TASKS_toBeDone") > 0 ) {
out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print(decoder.k("hdr_tasks"));
out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
    } else {
out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print(decoder.k("hdr_tasks"));
out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
    }
    String rssUrl = contesto.getS("RSS_TASKS");
    // The RSS link is written only when RSS_TASKS is non-empty, and it opens in a separate window
    // named _new.
    if (rssUrl.length()>0){
out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
out.print(rssUrl);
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
// The flip menu is built from the context, user and decoder, then drawn with the context.
out.println(
              QmFlipMenu.generateQmFlipMenu(contesto,user,decoder).drawHtml(contesto)
            );
// The menu is hidden 300ms after the pointer leaves the hamburger unless the leave point lies
// inside the menu box, which is extended 16px upward. For example, a menu at top 100 with height
// 200 keeps the vertical band 84 to 300; entering the menu cancels the pending hide.
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write('\n');

  // initJsp must run before exportButtons and dispatch below, which both use the context, decoder,
  // user, properties and web app path it receives.
  QualityAssessmentDO qualityAssessmentDO = new QualityAssessmentDO();
  qualityAssessmentDO.initJsp(contesto,decoder,user,FA.props(application),str_webapp);

out.write("\n\n<script>\nvar UgetRandomString = \"");
// A fresh 9-character random string is printed for each request and exposed to scripts as
// UgetRandomString.
out.print( U.getRandomString(9) );
out.write("\";\n\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
out.print("TPF_VERBO");
out.write(".value = \"\";\n\tdocument.forms[0].");
out.print("TPF_XPAR1");
out.write(".value = \"\";\n}\n/*\nfunction openPopUpQA( stUrl ) {\n    var unique = new Date().getTime();\n    var stUrl = \"qm_qa_popup.do?\" + stUrl +  \"&cachebreak=");
out.print( U.getRandomString(9) );
out.write("\" + unique;\n    eval(\"var page\" + unique + \" = window.open( stUrl, 'QA', 'toolbar=0,scrollbars=1,location=0,statusbar=0,menubar=0,resizable=1,width=700,height=850,left = 200,top = 50');\");\n}\n*/\n\n\n// La funzione usata \u00c3\u00a8 in common.js - mentre questa viene usata dal\n// decoratore QAShowFormDataDecor\nfunction openPopUpQaReact( url ) {\n    openFullPagePopUp( url );\n}\n\n</script>\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <h2>");
out.print( decoder.k("qa_reports") );
out.write("\n  ");
out.print( decoder.k("qa_report_detail"));
out.write(' ');
// The agent filter stored in the context under QAR_agenteFiltro is shown in the heading,
// HTML-escaped.
out.print( Str.safeHtml(contesto.getS("QAR_agenteFiltro")) );
out.write("\n  </h2>\n\n  ");
// The export buttons use the same "AgentDetail" key as the dispatch call below, so they refer to
// the same report table.
out.print( qualityAssessmentDO.exportButtons(decoder, "QualAssDO", "AgentDetail"));
out.write("\n  ");
 // The table class is set on the returned SmartTable before render, because render produces the
 // markup in a single call.
 SmartTable t = qualityAssessmentDO.dispatch("AgentDetail","");
  t.withTableClass("qm-table Q-table qm-table-withborder");
  out.println(t.render());
out.write("\n</div>\n\n");
out.write('\n');
out.write('\n');
out.write("\n<div id=\"full_page_pop_up\" width=\"90%\" garlevan-modal>\n  <iframe width=\"100%\" height=\"100%\" id=\"full_page_pop_up_iframe\" src=\"\"></iframe>\n</div>\n\n");
out.write('\n');
out.write('\n');
out.write("\n</div>\n</main>\n\n");
out.write('\n');
out.write(' ');
out.write(' ');

  // Calcola data
  String stData = "";
  try {
    Date oggi = new Date();
    stData = U.gtData(decoder.k("dateformat_completeshort"), oggi);
  } catch (Throwable e2) {
      stData = "LOCALE:" + decoder.getLocale();
  }

out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
if (user.userLoggedOn()){	
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print("https://www.acme.example");
out.write("')\" >\n          </div>  \n        ");
}else{
out.write("\n          <div class=\"");
out.print(layoutPrefs.securedString("qm-footer-logo",""));
out.write("\" onclick=\"myhref('");
out.print(layoutPrefs.securedString("https://www.acme.example", ""));
out.write("')\" >\n          </div>\n        ");
}
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
out.print(str_webapp);
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
        
// The render time is written as an HTML comment; it covers everything up to this point but not the
// rest of the footer.
out.println( "<!-- Page rendering took: " + (System.currentTimeMillis() - pageIn) + "ms -->");
// When USER_SESSION_ABANDON is defined, the session is invalidated. This happens after every
// session read on the page, and the code after it uses only local variables.
if (contesto.defined("USER_SESSION_ABANDON")) {
  session.invalidate();
  out.println( "<!-- Session abandon -->");
}

out.write("\n\n      ");
if (user.userLoggedOn()){	
out.write("\n          ");
out.print( "26.10.3 - " );
out.write(' ');
out.print(stData);
out.write("\n      ");
}else{
out.write("\n          ");
out.print( layoutPrefs.securedString("26.10.3 -"));
out.write(' ');
out.print(stData);
out.write("\n      ");
}
out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
out.write('\n');
out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page without error handling. For other throwables, output
      // already committed is flushed, while uncommitted output is cleared so the error page starts
      // from an empty buffer.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0) {
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        }
        // With a page context, the throwable is passed to its exception handling, which can use
        // the error page configured above. Without one, the throwable is wrapped in a
        // ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // The page context is released in finally, so it is released on success, on a skipped page
      // and on error.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
