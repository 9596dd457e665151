/*
 * Renders a page for testing connectivity to the Asterisk Manager Interface (AMI). The page has a
 * header with user links and a menu, a table of AMI configurations taken from the session context,
 * a manual entry form and a footer. _jspService does all the work for each request. It rejects
 * unsupported HTTP methods, sets no-cache headers, reads the context, decoder, user and error
 * objects that start.initOggettiContesto keeps in the session, then writes the page top to bottom.
 * The manual form's script sends the browser to dbtest_ami_run.do with login, password, server and
 * port as query parameters.
 */
package jsps.dbtest;

import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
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

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows the AMI configurations currently found and lets the user pick one, or enter
 * login, password, server and port manually, to test Asterisk Manager connectivity.
 */
@SuppressWarnings("unused")
public final class dbtest_005fami_005fchoose_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by all requests: it supplies and releases the PageContext for each call, and the JSP
   * application context used to build the expression factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included header and footer fragment path to a Long, for the Jasper runtime to read
   * through getDependants; the three entries match the initial capacity of 3.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
    // Both import sets are filled once when the class loads and are only read afterwards, through
    // getPackageImports and getClassImports; LinkedHashSet keeps the insertion order.
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(16);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(19);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor");
    _jspx_imports_classes.add("it.garlevan.tpf.common.containers.LDecoder");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.WizardNavigationBar");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.jdbcTester.jdbcTester");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.jdbcTester.dbtestWizard");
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
   * Volatile so that the double-checked locking in the two getters below never hands another
   * thread a reference that is only partly published.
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
    // The outer check skips locking once the factory exists; the inner check, under the lock,
    // stops two racing threads from both creating it.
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
   * Left empty because the page keeps no per-instance resources that need setup; _jspDestroy is
   * empty for the same reason.
   */
  public void _jspInit() {
  }

  /**
   * Escapes text for use inside a double-quoted JavaScript string in a script block; null gives an
   * empty string, so the caller always gets a valid literal.
   */
  private static String jsString(String s) {
    if (s == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
          || c < 0x20 || c == 0x7f || c == '\u2028' || c == '\u2029') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspDestroy() {
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped on an error dispatch, so an error reached through any HTTP
    // method can still render here.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST, HEAD or OPTIONS gets 405 with the same Allow header.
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
      // The arguments name /sys_errore_jsp.jsp as the error page, ask for a session, and set an
      // 8192-byte buffer with autoflush. The buffer is what lets the catch block below discard a
      // partial page.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n\n\n\n\n");
// Empty initial value given to all four manual-entry boxes, so the form always opens blank.
String _txt = "";
      out.write('\n');
      out.write('\n');

// Computed before any head markup so it can be printed first inside <head>.
String basicBundle=AssetManager.basicBundle(session, application,request);

      out.write('\n');
 
	final String outEnc = "UTF-8"; 
  

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");


      // These headers can still be set after the earlier writes because that output is only in the
      // 8192-byte buffer and the response is not yet committed.
      response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
      response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
      response.setHeader("Pragma", "no-cache");
      
  // Start time for the render-duration comment written in the footer.
  long startedOn = System.currentTimeMillis();

  // Must run before the four session reads below, which assume it has stored those attributes.
  // lContext, lDecoder and lUser are later used with no null check, while tpfErrors may be null.
  start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
  final LContext    lContext = (LContext)session.getAttribute("TPF_CONTESTO");
  final LDecoder    lDecoder = (LDecoder)session.getAttribute("TPF_DECODER");
  final LUser       lUser    = (LUser)session.getAttribute("TPF_USER");  
  LErrors           tpfErrors= (LErrors)session.getAttribute("TPF_ERRORI");  
  
  // A pending error is shown once: it is read and then removed from the session, so a reload shows
  // no popup. With no pending error the message stays an empty string.
  String lPopupOnLoadError = "";
  if (tpfErrors != null) {
      lPopupOnLoadError = tpfErrors.getError();
      tpfErrors = null; 
      session.removeAttribute("TPF_ERRORI");
  }

  
  final HtmlGeneratorEx    hg = new HtmlGeneratorEx(lContext, lDecoder);
  // Layout preferences are created on a session's first request and cached under LAYOUT_PREFS, so
  // later requests reuse the same container.
  LayoutPrefsContainer lpc = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS"); 
  if (lpc == null) {
      lpc = new LayoutPrefsContainer(application, request); 
      session.setAttribute("LAYOUT_PREFS", lpc);
  }
  
  String lWebApp = Web.getWebApp(request);
  
  NoCache.getCurrentTheme(request, lContext);

  
      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( basicBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints the literal true or false into the script; if the envMode property is unset it
      // defaults to "production", which gives true.
      out.print( System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( outEnc );
      out.write("\" />\n  ");
// The logged-on test recurs for the title, logo, footer logo and version text. For logged-off
// users each of these values passes through lpc.securedString.
if (lUser.userLoggedOn()) { 
      out.write("\n    <title>");
      out.print( "Garlevan QueueMetrics version 26.10.3" );
      out.write("</title>\n  ");
} else {
      out.write("\n    <title>");
      out.print( lpc.securedString("Garlevan QueueMetrics version 26.10.3", "-") );
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, lContext) );
      // doOnLoad receives the WEB_DisableBackHistory integer and the one-shot error text. The text
      // goes through jsString because it sits between double quotes in the script.
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      out.print( lContext.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print( jsString(lPopupOnLoadError) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
   
  String classNamePage="";
  // The body class is chosen by substring tests on the real path of this servlet, and the first
  // match wins. For example, a path containing qm_adm but none of the listed page names gets
  // "qm-plain qm-admin".
  String str_page = application.getRealPath(request.getServletPath());
  if (str_page.contains("synchronizer.jsp")) 
  {
        classNamePage="qm-synchro";

  } else if (str_page.contains("reports.jsp")) 
  {
        classNamePage="qm-reports";
        
  } else if (str_page.contains("homepage")){
        classNamePage="qm-homepage";
    
  }else if (str_page.contains("qa.jsp")){
        classNamePage="qm-qa";
    
  }else if (str_page.contains("qap.jsp")){
        classNamePage="qm-qap";
    
  }else if (str_page.contains("memo.jsp")){
        classNamePage="qm-memo";
  }
  else if (str_page.contains("transcription.jsp")){
        classNamePage="qm-transcription";
  } 
  else {
      classNamePage="qm-plain";
      if (str_page.contains("qm_adm")){
          classNamePage +=" qm-admin";
      }
      
  }


      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( classNamePage );
      // Every header and footer link sits inside this POST form to lWebApp + "/tpf". Its two
      // hidden inputs, TPF_VERBO and TPF_XPAR1, start empty, and the links carry data-verb and
      // data-param attributes.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( lWebApp );
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print( outEnc );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 if (lUser.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( lDecoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print( lpc.securedString("qm-logo", "") );
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( lDecoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( lDecoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      out.print( lpc.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
if (lUser.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print( Str.safeHtml(lUser.getRealName()) );
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml(lUser.getDesClasse()) );
      out.write("\n          </div>\n      ");
} 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( lDecoder.k("hdr_links") );
      out.write("\">\n\n\n        ");
// The whole group of header buttons is written only for logged-on users. The task link needs the
// TASKS key, and the TASKS_toBeDone count picks between its two branches.
if (lUser.userLoggedOn()) { 
          if (lUser.hasKey("TASKS") ) {
              if (lContext.getI("TASKS_toBeDone") > 0 ) {
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( lDecoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
              } else {
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( lDecoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
              }
                
              // The RSS link is written only when RSS_TASKS is non-empty, and it opens in a window
              // target named _new.
              String rssUrl = lContext.getS("RSS_TASKS");
              if (rssUrl.length() > 0) {
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print( rssUrl );
      out.write("\" title=\"");
      out.print( lDecoder.k("hdr_tasks_rss") );
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
              }
          }
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print( lDecoder.k("hdr_resetquery") );
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print( lDecoder.k("hdr_user") );
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print( lDecoder.k("fp_licenceinfo") );
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print( lDecoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print( lDecoder.k("hdr_logoff") );
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
}
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");

  // The menu is built from the current context, user and decoder, then written inside the xMenu1
  // container.
  QmFlipMenu qmmenu = QmFlipMenu.generateQmFlipMenu(lContext, lUser, lDecoder);
  out.println( qmmenu.drawHtml(lContext) );     
  
      // Hover script: leaving the hamburger starts a 300 ms timer that hides the menu unless the
      // pointer lies inside the menu's box, widened upward by 16 px. For example, with the menu
      // top at y=60 the upper bound is 44, so a pointer at y=50 keeps it open. Entering the menu
      // cancels the timer, and clicks inside it stop propagating.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      // In manualTest, the checks run from port back to login and each one overwrites the message.
      // The alert therefore names the first empty field in form order (login, password, server,
      // port), followed by the localized empty-field text. Values are URL-encoded and appended to
      // the dbtest_ami_run.do query string.
      out.write("\n\n<script>\n\n    function select( u, p, srv, po ) {\n        var url = \"dbtest_ami_run.do\"\n                + \"?DBTEST_ami_login=\" + encodeURIComponent(u)\n                + \"&DBTEST_ami_pass=\" + encodeURIComponent(p)\n                + \"&DBTEST_ami_srv=\" + encodeURIComponent(srv)\n                + \"&DBTEST_ami_port=\" + encodeURIComponent(po);\n        location.href=url;\n    }\n\n    function manualTest() {\n        const ami_login = $( \"#DBTEST_ami_login\").val();\n        const ami_pass  = $( \"#DBTEST_ami_pass\").val();\n        const ami_srv   = $( \"#DBTEST_ami_srv\").val();\n        const ami_port  = $( \"#DBTEST_ami_port\").val();\n\n        let message = \"\"\n        if(!ami_port) message = \"AMI port \"\n        if(!ami_srv) message = \"Asterisk server \"\n        if(!ami_pass) message = \"AMI password \"\n        if(!ami_login) message = \"AMI login \"\n        const emptyMessage = \"");
      // Worked case for the checks above: with login and port both empty, message ends as "AMI
      // login " because the login check runs last, and the alert reads "AMI login " followed by
      // this text.
      out.print( lDecoder.k("td_cko_empty") );
      out.write("\"\n\n        if(message){\n            message= message+emptyMessage\n            alert(message)\n            return;\n        }\n        select(ami_login,ami_pass,ami_srv,ami_port);\n    }\n\n</script>\n\n<div class=\"qm-form-body L-column L-gap-24 L-padding-32\">\n  <h2>Test Asterisk Manager connectivity and dialplan</h2>\n  <h3>AMI configuration currently found</h3>\n\n    ");

    // The warning appears whenever the platform value contains LIVE anywhere. A value such as
    // DIRECTAMI shows nothing, and the value printed goes through Str.safeHtml.
    String defManager = lContext.getS("DBTEST_ami_queue_platform");
    if (defManager.contains("LIVE")) {
        out.println("<h5 class=\"L-error\" style=\"margin: 0;\">Warning: The AMI tester is only useful if your platform is DIRECTAMI. The current platform is " + Str.safeHtml(defManager) + ".</h5>");
    }


      out.write("\n\n    ");
// Table rows come from the context list DBTEST_ami_chooser under the table id x1. Columns read row
// positions 0, 1 and 2, with widths 50, 400 and 50.
SmartTable table = new SmartTable("x1", lContext.getLt("DBTEST_ami_chooser") );
	// The decoder is set before render so that the table has it while rendering.
	table.setDecoder(lDecoder);
	
	table.addColumn("Property", 0, "50", new DangerouslySetHTMLDecor());
	table.addColumn("Manager", 1, "400", new DangerouslySetHTMLDecor());
	// The third column's header is a non-breaking space, so it shows blank, and like the other two
	// it uses DangerouslySetHTMLDecor.
	table.addColumn("&nbsp;", 2, "50", new DangerouslySetHTMLDecor());
      table.withTableClass("qm-table Q-table qm-table-withborder");
	out.println( table.render() );
   
      out.write("\n\n\n  <div class=\"L-width-25 L-column L-gap-16 L-padding-32 L-border L-border-radius-2\">\n    <h3>Test manually</h3>\n    <div class=\"L-column L-gap-16\">\n        <div class=\"L-column L-gap-8\">\n            <label for=\"\">AMI login</label>\n            ");
      // manualTest reads these four fields through jQuery id selectors using the same strings.
      // Renaming a box means changing the script to match, or its value reads as empty.
      out.print( hg.textBox("DBTEST_ami_login", true, _txt, 100) );
      out.write("\n        </div>\n            \n        <div class=\"L-column L-gap-8\">\n            <label for=\"\">AMI password</label>\n            ");
      out.print( hg.textBox("DBTEST_ami_pass",  true,  _txt, 100) );
      out.write("\n        </div>\n        \n        <div class=\"L-column L-gap-8\">\n            <label for=\"\">Asterisk server</label>\n            ");
      out.print( hg.textBox("DBTEST_ami_srv",  true,   _txt,  100) );
      out.write("\n        </div>\n        \n        <div class=\"L-column L-gap-8\">\n            <label for=\"\">AMI port</label>\n            ");
      out.print( hg.textBox("DBTEST_ami_port",  true,  _txt,  6) );
      out.write("\n        </div>\n        \n        <div class=\"L-justify-flexend\">\n            <input class=\"Q-button-primary\" type=\"button\" onclick=\"manualTest()\" value=\"Test\">\n        </div>\n    </div>\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
// The footer date is the result of U.gtData with the pattern under dateformat_completeshort. If
// that call throws anything, the footer shows "LOCALE:" plus the decoder's locale instead, so the
// line is never left empty.
String lastupd = "";
try  { 
   lastupd = U.gtData(lDecoder.k("dateformat_completeshort"), new Date());
} catch (Throwable t) 
{ 
	lastupd="LOCALE:" + lDecoder.getLocale();   
}; 

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 if (lUser.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.garlevan.ch" );
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print( lpc.securedString("qm-footer-logo", "") );
      out.write("\" onclick=\"myhref('");
      out.print( lpc.securedString("https://www.garlevan.ch", "") );
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( lWebApp );
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
 
        // Elapsed time is written as an HTML comment; for example, startedOn 1000 and endedOn 1042
        // give "Page rendering took: 42ms".
        long endedOn = System.currentTimeMillis();
        out.println("<!-- Page rendering took: " + (endedOn - startedOn) + "ms -->");

        // When USER_SESSION_ABANDON is defined, the session is invalidated this late in the page.
        // The rest of the page uses only local references such as lUser, lpc and lastupd, not
        // session attributes.
        if (lContext.defined("USER_SESSION_ABANDON")) {
           session.invalidate();   
           out.println("<!-- Session abandon -->");
        }   
        
      out.write("\n\n      ");
if (lUser.userLoggedOn()) { 
      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print( lastupd );
      out.write("\n      ");
} else {
      out.write("\n          ");
      out.print( lpc.securedString("26.10.3 -") );
      out.write(' ');
      out.print( lastupd );
      out.write("\n      ");
 } 
      // Closing tags follow the opening order: footer, then the xPanel div, the POST form, body
      // and html.
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException is passed over. For any other error, committed output is flushed and
      // uncommitted output is cleared, so no half page mixes with the error page. An IOException
      // there is ignored so that handlePageException, which uses the error page given above, still
      // runs.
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
      // Runs on every path, including errors, so the page context obtained at the start is always
      // handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
