/*
 * Renders the licence-information page as one HTML document: a shared header with navigation, the
 * licence and version table, a dialog for installing a new licence key, and a shared footer. The
 * servlet container calls _jspService once per request. That method reads per-session containers
 * (context, decoder, user, layout preferences) from the HttpSession and uses them to decide what
 * to show. It also clears one-shot values such as pending errors and key-install results after
 * reading them, so they appear only once. Any failure is routed to the configured error page, and
 * the page context is released in every case.
 */
package jsps;

import ch.garlevan.app.queuemetrics.JvmProps;
import ch.garlevan.app.queuemetrics.KnownUrls;
import ch.garlevan.app.queuemetrics.misc.VersionCheckService;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.autenticazione.start;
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

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

public final class licence_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Shared by all requests to obtain a PageContext at the start of each request and to release it
   * in the finally block.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Maps each included page fragment to a timestamp and is returned as is by getDependants;
   * insertion order is kept by the LinkedHashMap.
   */
  private static Map<String,Long> _jspx_dependants;

  /**
   * Package imports reported through getPackageImports; filled once in the static block and never
   * changed afterwards.
   */
  private static final Set<String> _jspx_imports_packages;

  /**
   * Class imports reported through getClassImports; filled once in the static block like the
   * package set.
   */
  private static final Set<String> _jspx_imports_classes;

  static {
    _jspx_dependants = new LinkedHashMap<String, Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_imports_packages = new LinkedHashSet<String>(16);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_classes = new LinkedHashSet<String>(18);
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.KnownUrls");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.JvmProps");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.misc.VersionCheckService");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.misc.VersionCheckService.UpdateType");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.CS");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.AssetManager");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.autenticazione.start");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.IconLib");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmFlipMenu");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmHtmlGenerator");
    _jspx_imports_classes.add("org.slf4j.Logger");
    _jspx_imports_classes.add("org.slf4j.LoggerFactory");
  }

  /**
   * Both fields start null and are filled on first use by the getters below; volatile is what
   * makes the double-checked locking in those getters publish a fully built object to other
   * threads.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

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
   * Double-checked lazy initialisation: the unsynchronised null test skips the lock once the
   * factory exists, and the second test inside the lock stops two racing threads from both
   * creating it.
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
   * Same double-checked pattern as the expression factory, obtaining the instance manager from the
   * servlet config on first call.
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

  private static String jsString(String s) {
    if (s == null) {
      return "null";
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Angle brackets and ampersand are escaped as well as quotes, so a value cannot close the
      // surrounding script element; the separators 0x2028/0x2029 are included because they end a
      // line in older JavaScript string literals.
      if (c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&'
          || c < 0x20 || c == (char) 0x2028 || c == (char) 0x2029) {
        sb.append(String.format("\\u%04X", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Handles every request: it validates the HTTP method, sets up the page context and session
   * objects, writes header, body and footer in order into a buffered writer, and on any throwable
   * hands control to the error page.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {


    // Error dispatches skip the method check, so the page can still render when forwarded during
    // error handling for any method.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD gets a 405 with the same Allow header; HEAD passes
      // through and renders like GET.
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









      // Arguments are the error page URL used by handlePageException, a required session (so
      // getSession below is not null), an 8192-character buffer and autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                  "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n");

// Bundle of css and js files, written in the page head
String basicBundle = AssetManager.basicBundle(session, application, request);

      // The leading newlines are only written to the buffer, so headers can still be set below as
      // long as the 8192-character buffer has not been flushed.
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 
// Expiry in the past plus the no-store and no-cache directives keep browsers and proxies from
// reusing the page, since its content depends on session state.
response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
// HTTP 1.1
response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
// HTTP 1.0
response.setHeader("Pragma", "no-cache");

 // Start time used in the footer to report how long rendering took.
 long _startTime  = System.currentTimeMillis();

{
        // Called before any session attribute is read below, so the context, decoder and user
        // lookups run only after it.
        start.initOggettiContesto(
                session,
                application,
                (String) request.getHeader("Accept-Language")
	);
}
  // INIZIO inclusione tpf.jspf

//------------------------------------------------------------------
// Caricamento automatico dei contenitori principali
//------------------------------------------------------------------

LContext lContext  = (LContext)session.getAttribute("TPF_CONTESTO");
// The containers are read straight from the session without null checks; the code below
// dereferences lContext, lDecoder and lUser directly.
LDecoder lDecoder  = (LDecoder)session.getAttribute("TPF_DECODER");
LUser     lUser    = (LUser)session.getAttribute("TPF_USER");
LErrors lErrori = null;
String err_msg = "";

// Errors are consumed once: the message is copied into err_msg and the attribute removed, so a
// reload of the page does not show it again.
lErrori = (LErrors)session.getAttribute("TPF_ERRORI");
if (lErrori!=null){
    err_msg = lErrori.getError();
    lErrori = null;
    session.removeAttribute("TPF_ERRORI");
}


// Helper built from the context and decoder; used further down to render the key textarea.
HtmlGeneratorEx htm = new HtmlGeneratorEx(lContext, lDecoder);

// Gestione preferenze grafiche
LayoutPrefsContainer lLay = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
// Layout preferences are created on the first request of a session and cached in the session, so
// later pages reuse the same object.
if( lLay == null ){
	lLay = new LayoutPrefsContainer(application, request);
	session.setAttribute("LAYOUT_PREFS", lLay);
}

// Prefix for every absolute link and image path below, such as the form action and the dialog
// icons.
String webApp = Web.getWebApp(request);

// Gestione cartella immagine
String imgPath = webApp+"/img";

String tmpLinkSxOpen  = "\n<div class=\"link_sx\">\n";
String tmpLinkSxClose = "\n</div>\n\n";

// The return value is not used here; the call is made only for whatever it does with the request
// and context.
NoCache.getCurrentTheme(request,lContext);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( basicBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true unless the envMode system property is set to a value other than production; an
      // unset property counts as production.
      out.print(System.getProperty("envMode","production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
 // Logged-on users see the plain title; other visitors get it passed through lLay.securedString
 // with "-" as second argument.
 if( lUser.userLoggedOn() ){  
      out.write("\n    <title>");
      out.print("Garlevan QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
 }else{  
      out.write("\n    <title>");
      out.print(lLay.securedString("Garlevan QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
 }  
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request,lContext));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the WEB_DisableBackHistory integer from the context and the one-shot
      // error message, escaped by jsString because it sits inside a quoted JavaScript string.
      out.print( lContext.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print( jsString(err_msg) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

  String dopo_body = "";

  // The real file path of the requested servlet picks a CSS class for the body. The checks run in
  // order and the first match wins, so a path containing homepage gets qm-homepage even if it also
  // matched a later test.
  String relativeFileName = application.getRealPath(request.getServletPath());
  String classJsp = "";
  if( relativeFileName.contains("synchronizer.jsp")) {
    classJsp = "qm-synchro";
  }
  else if ( relativeFileName.contains("reports.jsp")) {
    classJsp = "qm-reports";
  }
  else if ( relativeFileName.contains("homepage")) {
    classJsp = "qm-homepage";
  }
  else if ( relativeFileName.contains("qa.jsp")) {
    classJsp = "qm-qa";
  }
  else if ( relativeFileName.contains("qap.jsp")) {
    classJsp = "qm-qap";
  }
  else if ( relativeFileName.contains("memo.jsp")) {
    classJsp = "qm-memo";
  }
  else if ( relativeFileName.contains("transcription.jsp")) {
    classJsp = "qm-transcription";
  }
  else {
    // Fallback class; example: a path containing qm_adm but none of the earlier names gives
    // "qm-plain qm-admin".
    classJsp = "qm-plain";
    if (relativeFileName.contains("qm_adm"))
    {
      classJsp=classJsp + " qm-admin";
    }
  }

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(classJsp);
      // The single page-wide form posts to webApp + "/tpf". The hidden TPF_VERBO and TPF_XPAR1
      // fields are filled in by client-side code before submitting; the header links carry their
      // values in data-verb and data-param.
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
 // Same logged-on versus logged-out split as the title: the logo class goes through
 // lLay.securedString for visitors who are not logged on.
 if( lUser.userLoggedOn() ){  
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(lDecoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
 }else{  
      out.write("\n      <div class=\"");
      out.print(lLay.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(lDecoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
 }  
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(lDecoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print( lLay.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 if( lUser.userLoggedOn() ){  
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // Real name and class description are HTML-escaped with Str.safeHtml because they are user
      // data printed into markup.
      out.print(Str.safeHtml( lUser.getRealName() ) + " | " + Str.safeHtml( lUser.getDesClasse() ) );
      out.write("\n          </div>\n      ");
 }   
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(lDecoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
 // The whole set of header action links is emitted only for a logged-on user; others get an empty
 // button container.
 if( lUser.userLoggedOn() ){  
	
	// The tasks link needs the TASKS key; the context counter TASKS_toBeDone picks between the two
	// markup branches.
	if( lUser.hasKey("TASKS") ){  
	  if(lContext.getI("TASKS_toBeDone") > 0){  
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(lDecoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else { 
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(lDecoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 
	  // The RSS link appears only when RSS_TASKS is a non-empty string, and that value is used
	  // directly as the href.
	  String rssTasksUrl = lContext.getS("RSS_TASKS");
      if (rssTasksUrl.length()>0){ 
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(rssTasksUrl);
      out.write("\" title=\"");
      out.print(lDecoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 }  
	} 
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print(lDecoder.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print(lDecoder.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print(lDecoder.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print(lDecoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print(lDecoder.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The flip menu is built from the current context, user and decoder on every request and
      // drawn into the header.
      out.println( QmFlipMenu.generateQmFlipMenu( lContext, lUser, lDecoder ).drawHtml(lContext) );
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');

  // Only users holding KEYUPDATE get the link that opens the key-install dialog.
  boolean hasKey = lUser.hasKey("KEYUPDATE");

  // Status and message from a previous key-install attempt are read, then blanked in the context
  // two lines below, so the result is shown once.
  String KEY_status = lContext.getS("KEY_status");
  String KEY_message = lContext.getS("KEY_message");

  lContext.getS("LICPAGE_agawUrl");
  lContext.putS("KEY_status", "");
  lContext.putS("KEY_message", "");
  
  // When true, the page neither contacts the version-check service nor shows the licensee row;
  // expiry is then shown only if JvmProps.showLiveExpire allows it.
  boolean bNonVaiSuInternet = KnownUrls.emptyLicensePageForLive();

  boolean whitelabel = KnownUrls.isWhitelabel();

  // Technical details need LICPAGE_techStuff to be defined in the context and are always hidden in
  // whitelabel mode.
  boolean showTech = lContext.defined("LICPAGE_techStuff");
  showTech = ( showTech && !whitelabel );

  boolean licencedVersion = it.garlevan.app.queuemetrics.FA.licencedVersion(lContext);
  // Example: if the two FA calls return 10 and 2, the string is "10 [S:2]".
  String maxAgentsDetails = "" + it.garlevan.app.queuemetrics.FA.getMaxAgenti(lContext) + " [S:" + it.garlevan.app.queuemetrics.FA.getMaxCluster(lContext) + "]";
  // Defaults mean "no update": the type stays NONE and the version stays null unless the check
  // below runs and reports one.
  VersionCheckService.UpdateType updateAvailType = VersionCheckService.UpdateType.NONE;
  String updateAvailVersion = null;
  
  // The remote version is fetched only when checkForUpdate reports something other than NONE, so
  // updateAvailVersion being non-null implies an update was found.
  if( !bNonVaiSuInternet  ) {
    VersionCheckService service = VersionCheckService.getInstance();
    updateAvailType = service.checkForUpdate("26.10.3");
    if( ! VersionCheckService.UpdateType.NONE.equals(updateAvailType)) {
    	updateAvailVersion = service.getRemoteVersion();
    }
 }
  
  boolean isLicenceTargetNeedAttention = it.garlevan.app.queuemetrics.FA.isLicenceExpiringOrExpired( lContext );

      // The key-install status and message go into JavaScript variables through jsString, because
      // they are placed inside double-quoted literals.
      out.write("\n\n<script>\nvar page_licence = true;\nvar responseMessage = \"");
      out.print(jsString(KEY_message));
      out.write("\";\nvar haveResponse = \"");
      out.print(jsString(KEY_status));
      // Clears both hidden form fields on load so a stale verb is not resubmitted.
      out.write("\";\n\n\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"\";\n}\n</script>\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <h1>");
      out.print( lDecoder.k("licence_licence_information") );
      out.write("</h1>\n  <table border=0 class=\"L-column\">\n    <tr>\n      <td valign=\"top\">");
      out.print( lDecoder.k("licence_software_release") );
      out.write("</td>\n      <td>\n      <b>");
      out.print( "QueueMetrics reporting - 26.10.3" );
      out.write("</b> <br>\n      B: ");
      out.print( "11 - 2026.10.26-11:01 - fae44d41751@rel_26_10_m" );
      out.write("\n      ");
 // The notice needs both a found version and online mode; the CSS class is major only for a MAJOR
 // update and minor for any other non-NONE type.
 if (updateAvailVersion != null && !bNonVaiSuInternet){ 
      out.write("\n        <br>\n        <span class=\"newVersionAvailable ");
      out.print(VersionCheckService.UpdateType.MAJOR.equals(updateAvailType) ? "major" : "minor");
      out.write("\">\n          ");
      out.print( lDecoder.k("licence_software_new_release_available"));
      out.write("\n          <b>");
      out.print(updateAvailVersion);
      out.write("</b>\n        </span>\n        <br>\n        <br>\n      ");
 } 
      out.write("\n      </td>\n    </tr>\n\n    ");
 // Licensee row, plus the install link for users with KEYUPDATE, shown only in online mode.
 if (!bNonVaiSuInternet){ 
      out.write("\n\n    <tr>\n      <td>");
      out.print( lDecoder.k("licence_licenced_to") );
      out.write("</td>\n      <td><b>");
      out.print( lContext.getS("SYS_LIC_user") );
      out.write("</b>\n          ");
 if( hasKey ){  
      out.write("\n              - <a href=\"#\" class=\"installnewlicence\" id=\"keyDialog\">");
      out.print(lDecoder.k("keyinstall_install_new"));
      out.write("</a>\n              ");
 }  
      out.write("\n        </td>\n    </tr>\n    ");
 } 
      out.write("\n\n    ");
      out.write("\n    <tr>\n        <td>");
      out.print(lDecoder.k("licence_maximum_licenced_agents"));
      out.write(" &nbsp; &nbsp;</td>\n        <td><b>");
      out.print( maxAgentsDetails);
      out.write("</b></td>\n    </tr>\n      \n    ");
      out.write("\n    ");
 // The expiry block also wraps the EULA link and the technical details, so in offline mode without
 // showLiveExpire none of them are shown.
 if (!bNonVaiSuInternet || JvmProps.showLiveExpire() ){ 
      out.write("\n      <tr>\n        <td valign=\"top\">");
      out.print( lDecoder.k("licence_licence_expires_on") );
      out.write(" </td>\n        <td>\n          <b>");
      out.print( FA.getLicExpiryDate( lContext ) );
      out.write("</b>\n          ");
 // The warning text is added under the date when FA reports the licence as expiring or already
 // expired.
 if( isLicenceTargetNeedAttention ){ 
      out.write("\n            <br>\n            <span class=\"expiry\">\n              ");
      out.print(lDecoder.k("licence_licence_expiring"));
      out.write("\n            </span>\n            <br>\n          ");
 } 
      out.write("\n        </td>\n      </tr>\n\n      ");
 // The EULA link row is emitted only in whitelabel mode.
 if( whitelabel ){ 
      out.write("\n\n      <tr>\n        <td> &nbsp; </td>\n        <td> <a href=\"licence_agreement.jsp\">");
      out.print( lDecoder.k("licence_show_eula") );
      out.write("</a> </td>\n      </tr>\n\n       ");
 } 
      out.write("\n\n      <tr>\n        <td colspan=\"2\">&nbsp;</td>\n      </tr>\n      ");
 // Technical rows follow; showTech was already false in whitelabel mode.
 if( showTech ){ 
      out.write("\n        <tr>\n          <td valign=\"top\">Operating System: </td>\n          <td>\n            ");
 // KA.OS_NAME is used when it is non-null, not blank and not a lone "-"; otherwise the line is
 // built from the os.name, os.version and os.arch system properties, each empty if unset.
 if (KA.OS_NAME != null && !KA.OS_NAME.trim().isEmpty() && !KA.OS_NAME.trim().equals("-")){ 
      out.write("\n                ");
      out.print(KA.OS_NAME);
      out.write("\n            ");
 } else { 
      out.write("\n                ");
      out.print(System.getProperty("os.name","")  );
      out.write(" -\n                Ver: ");
      out.print(System.getProperty("os.version",""));
      out.write(" -\n                ");
      out.print(System.getProperty("os.arch",""));
      out.write("\n            ");
 } 
      out.write("\n          </td>\n        </tr>\n        <tr>\n          <td valign=\"top\">Java Runtime: </td>\n          <td>\n              Version: ");
      out.print(System.getProperty("java.version",""));
      out.write(" <br>\n              Vendor: ");
      out.print(System.getProperty("java.vendor",""));
      out.write(" <br>\n              Class Version: ");
      out.print(System.getProperty("java.class.version",""));
      out.write(" <br>\n              Timezone Database Version: ");
      out.print( it.garlevan.app.queuemetrics.FA.timezoneLibraryVersion() );
      out.write(" <br>\n              Java Home: ");
      out.print(System.getProperty("java.home",""));
      out.write("\n          </td>\n        </tr>\n        <tr>\n          <td valign=\"top\">System path: </td>\n          <td>\n              ");
      // Path, storage, database server and system time are read from LICPAGE_* context entries
      // rather than computed here.
      out.print(lContext.getS("LICPAGE_path"));
      out.write("\n          </td>\n        </tr>\n        <tr>\n          <td valign=\"top\">Storage type: </td>\n          <td>\n              ");
      out.print(lContext.getS("LICPAGE_storage"));
      out.write("\n          </td>\n        </tr>\n\n        <tr>\n          <td valign=\"top\">Database server: </td>\n          <td>\n              ");
      out.print(lContext.getS("LICPAGE_storage_server"));
      out.write("\n          </td>\n        </tr>\n\n        <tr>\n          <td valign=\"top\">Garlevan TPF: </td>\n          <td>\n              Version: ");
      out.print( "TPF 518p/P B:518p - 2026.10.01-16:40 - 614449cb1b9@master" );
      out.write("\n          </td>\n        </tr>\n\n        ");
      out.write("\n\n        <tr>\n          <td valign=\"top\">System time: </td>\n          <td>\n              ");
      out.print(lContext.getS("LICPAGE_ora"));
      out.write("\n          </td>\n        </tr>\n      ");
 }  // fine testing dettagli sullo storage       
      out.write("\n      ");
 }  // fine testing bNonVaiSuInternet       
      out.write("\n\n  </table>\n\n  ");
 // Free-version text for installations that are neither licenced nor whitelabel.
 if( !licencedVersion && !whitelabel ){  
      out.write("\n      The free version of this product allows up to 2 agents at once on one PBX server.\n      If you need to evaluate this\n      product with more than two agents, you can have a free time-limited evaluation\n      version issued to you at no cost. Just fill in your data at ");
      out.print(KnownUrls.linkTryFree());
      out.write("\n      to request a temporary eval licence now.\n      ");
 } 
      out.write("\n      <p>\n          ");
      out.print(lDecoder.k("licence_website"));
      out.write("\n          <a href=\"");
      // The product link appends the release string as the from query parameter.
      out.print("https://www.product-site.example");
      out.write("/?from=qm-");
      out.print("26.10.3");
      out.write("\" target=\"qm\">");
      out.print("https://www.product-site.example");
      out.write("</a>.\n      <p>                                 \n  </div>\n\n\n  <div id=\"licence_modal\" garlevan-modal>\n    <div id=\"key_modal\">\n      <div id=\"keyArea\" class=\"L-column L-gap-24\"> \n        <h2 class=\"L-title\">");
      out.print(lDecoder.k("keyinstall_popup_title"));
      out.write("</h2>\n\n        <div class=\"L-column L-gap-8\">\n          <label>");
      out.print(lDecoder.k("keyinstall_popup_descr"));
      out.write(": </label>\n\n          <div>\n            ");
      // The textarea is named KEY_value_notinform, not KEY_value. The hidden KEY_value input after
      // the dialog is the field that is actually part of the form.
      out.print(htm.textArea("KEY_value_notinform", true, "", 1000));
      out.write("\n          </div>\n        </div>\n          <div class=\"L-justify-flexend\">\n            <INPUT TYPE='submit' CLASS='Q-button-primary submitNewKey' VALUE=\"");
      out.print(lDecoder.k("pgag_popup_run"));
      // Success and failure panels of the dialog. The failure panel shows KEY_message escaped for
      // HTML, while the same value was escaped with jsString for the script variable above.
      out.write("\" >\n          </div>\n      </div>\n\n      <div id=\"dialog_ok\">\n        <progress id=\"progressbar\" class=\"L-progress\" value=\"0\" max=\"100\"></progress>\n        <div id=\"progress100\" class=\"L-row L-gap-16\">\n          <img src=\"");
      out.print(webApp);
      out.write("/img/icons_silk/accept.png\" style=\"width:16px; height: 16px;\">\n            ");
      out.print(lDecoder.k("keyinstall_installed_ok"));
      out.write("\n        </div>\n      </div>\n\n      <div id=\"dialog_ko\" class=\"L-row L-gap-16\">\n        <img src=\"");
      out.print(webApp);
      out.write("/img/icons_silk/cancel.png\" style=\"width:16px; height: 16px;\">\n        ");
      out.print(Str.safeHtml(KEY_message));
      out.write("\n      </div>\n    </div>\n  </div>\n\n\n");
 // ends licence page bit of htm 
      out.write("\n<input type=\"hidden\" name=\"KEY_value\" id=\"KEY_value\" value=\"\" />\n\n\n");
      // End of the page body; the footer follows.
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
 out.write('\n');
 out.write(' ');
 out.write(' ');
 /**********************************************************************************
  ** FOOTER della pagina.
  **
  **********************************************************************************/

String toBeDisplayed = "";

/**********************************************************************************
 * Script formatting for date
 */
String output_date = "";
/* If the date resource cannot be read, only the locale is returned.
 */
try{
  // Formats the current date with the decoder's dateformat_completeshort pattern. Any throwable,
  // not just a bad pattern, falls back to the text LOCALE: followed by the decoder locale.
  output_date = U.gtData( lDecoder.k( "dateformat_completeshort" ), new java.util.Date());
}catch (Throwable t){
  output_date = "LOCALE:" + lDecoder.getLocale();
}

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // Footer logo uses the same logged-on split, passing both the class and the link target through
 // lLay.securedString for visitors who are not logged on.
 if( lUser.userLoggedOn() ){  
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendor-site.example");
      out.write("')\" >\n          </div>  \n        ");
 }else{  
      out.write("\n          <div class=\"");
      out.print(lLay.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(lLay.securedString("https://www.vendor-site.example", ""));
      out.write("')\" >\n          </div>\n        ");
 }  
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webApp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
      			// Elapsed time since _startTime is written as an HTML comment; it excludes the
      			// footer lines that follow.
      			out.println("<!-- Page rendering took: "+(System.currentTimeMillis()-_startTime)+ "ms -->");
      		// When USER_SESSION_ABANDON is defined the session is invalidated here. The remaining
      		// footer code uses only local variables and never touches the session again.
      		if( lContext.defined("USER_SESSION_ABANDON") ){
      			session.invalidate();
      			out.println("<!-- Session abandon -->");
      		}

      out.write("\n\n      ");
 // The version line and date follow the same logged-on versus securedString split as the header.
 if( lUser.userLoggedOn() ){  
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(output_date);
      out.write("\n      ");
 }else{  
      out.write("\n          ");
      out.print(lLay.securedString("26.10.3 -"));
      out.write(' ');
      out.print(output_date);
      out.write("\n      ");
 }  
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page quietly and is not reported. Any other throwable is sent
      // to the error page.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // If the response is already committed the buffered part is flushed, since it cannot be
        // taken back; otherwise the buffer is cleared so the error page starts from an empty body.
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // handlePageException forwards to the error page set in getPageContext. Without a page
        // context the throwable is wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on success and on failure, returning the page context to the factory even when it is
      // still null.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
