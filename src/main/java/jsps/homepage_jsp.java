/*
 * Renders the signed-in home page as HTML. `_jspService` first screens the HTTP method, then takes
 * a buffered `PageContext` and writes the head, a header with logo, user details and action links,
 * a spinner with an empty `homepage` div plus script variables built from context values, and a
 * footer. All of this draws on shared session state: the context, decoder, user, pending errors
 * and layout prefs stored under `TPF_*` and `LAYOUT_PREFS` keys. `start.initOggettiContesto` runs
 * before any of them is read. Any failure is sent to the error page named in `getPageContext`.
 */
package jsps;

import it.garlevan.app.queuemetrics.FA;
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

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * The container calls `_jspService` once per request, on whatever thread serves it, so per-request
 * data lives only in its locals. The static tables and lazily built fields below are shared by all
 * requests.
 */
public final class homepage_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps the path of each included fragment to a number, and is handed to the Jasper runtime
   * through `getDependants`; the numbers carry no meaning in this class.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Sized for the four fragments put in it; `LinkedHashMap` keeps them in insertion order.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/spinner_div.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
    // Packages and classes imported by the page source, reported to the Jasper runtime through
    // `getPackageImports` and `getClassImports`.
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
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(14);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.NoCache");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.AssetManager");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.autenticazione.start");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.IconLib");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmFlipMenu");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmHtmlGenerator");
    _jspx_imports_classes.add("org.slf4j.Logger");
    _jspx_imports_classes.add("org.slf4j.LoggerFactory");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.KnownUrls");
  }

  /**
   * Both fields are `volatile` because the getters below use double-checked locking; without it
   * another thread could see a reference to an object that is not fully built.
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
    // The outer null test skips the lock once the factory exists. The inner test, made under the
    // lock, stops two threads that both saw null from each building one.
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
   * Same lazy, double-checked pattern as the expression factory, here for the instance manager
   * obtained from the servlet config.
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

  private static String jsStringContent(String s) {
    String v = String.valueOf(s);
    StringBuilder sb = new StringBuilder(v.length() + 16);
    for (int i = 0; i < v.length(); i++) {
      char c = v.charAt(i);
      // The quotes and backslash could end or break the string literal. `<`, `>`, `&` and `/` stop
      // the text from closing the script tag or being read as markup. Control characters, DEL and
      // U+2028/U+2029 would otherwise act as raw line breaks in the string.
      if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
          || c == '/' || c < 0x20 || c == 0x7f || c == '\u2028' || c == '\u2029') {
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

    // Error dispatches skip the method check, so the error page can render whatever method the
    // failed request used.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the `Allow` header and an empty body; nothing else on the
      // page runs.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD gets a 405 with the same `Allow` list.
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
      // The arguments name the error page, ask for a session, and set an 8192-byte output buffer
      // with autoflush. Headers set further down still reach the client only while that buffer has
      // not been flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n");

  //--------------------------------------------------------------------------
  //
  // Register the language bundles
  //
  String currentBundle = AssetManager.homeBundle(session, application, request);

      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

  // disable cache
  response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
  // Together with the past `Expires` header above, these tell both HTTP/1.1 and HTTP/1.0 caches
  // not to keep the page. They are set after output began, which works only because fewer than
  // 8192 bytes have been buffered so far.
  response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
  response.setHeader("Pragma", "no-cache");

  // inizializza oggetti contesto
  long xrid = System.currentTimeMillis();
  // Must run before the session attributes below are read. The `Accept-Language` header is passed
  // through as is, and is null when the browser sends none.
  start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
  LContext cx = (LContext)session.getAttribute("TPF_CONTESTO");
  LDecoder dk = (LDecoder)session.getAttribute("TPF_DECODER");
  LUser utx = (LUser)session.getAttribute("TPF_USER");

  LErrors xER = (LErrors)session.getAttribute("TPF_ERRORI");
  String xMSG = "";

  // A pending error is shown once: its text is copied into `xMSG` and the attribute is removed, so
  // a reload of the page does not repeat the message.
  if (xER != null) {
    xMSG = xER.getError();
    xER = null;
    session.removeAttribute("TPF_ERRORI");
  }

  // Generatore di HTML
  new HtmlGeneratorEx(cx, dk);

  // prefs
  LayoutPrefsContainer prefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
  // Layout prefs are built on the first request of a session and then reused from the session for
  // every later page.
  if (prefs == null) {
    prefs = new LayoutPrefsContainer(application, request);
    session.setAttribute("LAYOUT_PREFS", prefs);
  }

  // send global variables
  String pWeb = Web.getWebApp(request);

  // update theme
  NoCache.getCurrentTheme(request, cx);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( currentBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // `envMode` defaults to `production`, so this prints `true` unless the JVM was started with
      // another value. For example, `-DenvMode=dev` prints `false`.
      out.print( System.getProperty("envMode","production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");

    // Signed-in users get the title text as is; for anyone else the same text goes through
    // `prefs.securedString` with `-` as the second argument.
    if (utx.userLoggedOn()) { 
    
      out.write("\n    <title>");
      out.print( "Acme QueueMetrics version 26.10.3" );
      out.write("</title>\n  ");
 
    } else {
    
      out.write("\n    <title>");
      out.print( prefs.securedString("Acme QueueMetrics version 26.10.3","-") );
      out.write("</title>\n  ");
  
    }
    
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon (request, cx) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // `doOnLoad` receives the integer `WEB_DisableBackHistory` and the pending error text.
      // `jsStringContent` keeps that text from closing the surrounding quotes.
      out.print( cx.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print( jsStringContent(xMSG) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

  String activeClass = "";

    // The body class comes from the first matching substring of the real path of the servlet, so
    // check order matters. A path holding both `reports.jsp` and `qm_adm` gets `qm-reports`. A
    // path like `qm_adm_users.jsp` falls through to `qm-plain qm-admin`.
    String jspServletPath = application.getRealPath(request.getServletPath()); // JSP name substring
    if (jspServletPath.contains("synchronizer.jsp")) {
      activeClass = "qm-synchro";
    } else if (jspServletPath.contains("reports.jsp")) {
      activeClass = "qm-reports";
    } else if (jspServletPath.contains("homepage")) {
      activeClass = "qm-homepage";
    } else if (jspServletPath.contains("qa.jsp")) {
      activeClass = "qm-qa";
    } else if (jspServletPath.contains("qap.jsp")) {
      activeClass = "qm-qap";
    } else if (jspServletPath.contains("memo.jsp")) {
      activeClass = "qm-memo";
    } else if (jspServletPath.contains("transcription.jsp")) {
      activeClass = "qm-transcription";
    } else {
      // admin area
      activeClass = "qm-plain";
      if (jspServletPath.contains("qm_adm")) {
        activeClass += " qm-admin";
      }
    }

      // The chosen class goes onto the body tag, next to the fixed `qm-scrollbar` and `qm-include`
      // classes.
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( activeClass );
      // The header opens a POST form aimed at the web app path plus `/tpf`. The two hidden fields
      // `TPF_VERBO` and `TPF_XPAR1` start empty, while the links below carry `data-verb` and
      // `data-param` values.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( pWeb );
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 if (utx.userLoggedOn()) { 
    
      // Signed-in users get the fixed `qm-logo` class; others get whatever `prefs.securedString`
      // returns for it.
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( dk.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
 
    } else {
    
      out.write("\n      <div class=\"");
      out.print( prefs.securedString("qm-logo","") );
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( dk.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
  
    }
    
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( dk.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      // The customer logo source comes from the session's layout prefs, so it can differ per
      // session.
      out.print( prefs.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 if (utx.userLoggedOn()) { 
      
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // The real name and class description are passed through `Str.safeHtml` before being written
      // into the header markup.
      out.print( Str.safeHtml(utx.getRealName()) );
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml(utx.getDesClasse()) );
      out.write("\n          </div>\n      ");
 } 
      
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( dk.k("hdr_links") );
      out.write("\">\n\n\n        ");
 // All header action links appear only for a signed-in user. The tasks link additionally needs the
 // `TASKS` key, and the `TASKS_toBeDone` count picks which of two anchors is written.
 if (utx.userLoggedOn()) { 
              if (utx.hasKey("TASKS")) {
                if (cx.getI("TASKS_toBeDone") > 0) { 
        
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( dk.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else { 
        
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( dk.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 
 
                // The RSS link, which opens in a new target, is written only when `RSS_TASKS`
                // holds a non-empty value.
                String rss = cx.getS("RSS_TASKS");
            if (rss.length() > 0) 
            { 
        
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print( rss );
      out.write("\" title=\"");
      out.print( dk.k("hdr_tasks_rss") );
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 }
         }
        
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print( dk.k("hdr_resetquery") );
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print( dk.k("hdr_user") );
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print( dk.k("fp_licenceinfo") );
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print( dk.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print( dk.k("hdr_logoff") );
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
      
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // Builds the flip menu from the context, user and decoder on each request, and prints its
      // HTML inside `xMenu1`.
      out.println( QmFlipMenu.generateQmFlipMenu(cx, utx, dk).drawHtml(cx) );
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');

  // Called after the header markup is already in the buffer, passing `qm_start` and an empty
  // string together with the request and response.
  FA.startTransactionIfNoUser(request, response, "qm_start", "");

      out.write('\n');
      out.write('\n');
      out.write("<div class=\"sk-cube-grid\" style=\"margin-top: 25%; margin: auto;\" id=\"spinner\">\n        <div class=\"sk-cube sk-cube1\"></div>\n        <div class=\"sk-cube sk-cube2\"></div>\n        <div class=\"sk-cube sk-cube3\"></div>\n        <div class=\"sk-cube sk-cube4\"></div>\n        <div class=\"sk-cube sk-cube5\"></div>\n        <div class=\"sk-cube sk-cube6\"></div>\n        <div class=\"sk-cube sk-cube7\"></div>\n        <div class=\"sk-cube sk-cube8\"></div>\n        <div class=\"sk-cube sk-cube9\"></div>\n</div>    ");
      out.write("\n\n<script>\n    var CurrentLanguage = ");
      // Unlike the error text, these context values are printed raw as JavaScript expressions.
      // They must therefore already be valid script literals, or the whole script block fails to
      // parse.
      out.print( cx.getS("HOME_LanguageLabels") );
      out.write(";\n    var EnvironmentSetup = ");
      out.print( cx.getS("HOME_cfg") );
      out.write(";\n    var UserPreferences = ");
      // User preferences are read as a table from the context and turned into text by
      // `FA.persistLTable` before being assigned to `UserPreferences`.
      out.print( FA.persistLTable( cx.getLt("USER_Prefs")) );
      out.write(";\n</script>\n\n<div id=\"homepage\">\n\n</div>\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
String lastUpdated = "";

try {
// Formats the current time with the date pattern stored under a decoder key. Any `Throwable`, such
// as a bad pattern, falls back to `LOCALE:` plus the decoder's locale, so the footer always has
// text.
lastUpdated = U.gtData(dk.k("dateformat_completeshort"), new java.util.Date() );
} catch (Throwable uuu) {
lastUpdated = "LOCALE:" + dk.getLocale();
}

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 if (utx.userLoggedOn()) { 
    
      // As in the header, signed-in users get the fixed footer class and link, while others get
      // both through `prefs.securedString`.
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.acme.example" );
      out.write("')\" >\n          </div>  \n        ");
 
    } else {
    
      out.write("\n          <div class=\"");
      out.print( prefs.securedString("qm-footer-logo","") );
      out.write("\" onclick=\"myhref('");
      out.print( prefs.securedString("https://www.acme.example","") );
      out.write("')\" >\n          </div>\n        ");
 
    }
    
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      // A 1×1 spacer image with the id `syskeepalive`, loaded from the web app path.
      out.print( pWeb );
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
 // `xrid` was taken before the context was set up, so this is the elapsed server time in
 // milliseconds. For example, a start of 1000 and an end of 1042 print `took: 42ms` inside an HTML
 // comment.
 out.println( "<!-- Page rendering took: " + (System.currentTimeMillis() - xrid) + "ms -->" );
       // When `USER_SESSION_ABANDON` is defined, the session is invalidated here, near the end.
       // The rest of the footer keeps using the `utx` and `prefs` references already held in
       // locals.
       if (cx.defined("USER_SESSION_ABANDON") ) {
        session.invalidate();
        out.println( "<!-- Session abandon -->" );
      }
        
      out.write("\n\n      ");
 if (utx.userLoggedOn()) { 
          
      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print( lastUpdated );
      out.write("\n      ");
 } else { 
          
      out.write("\n          ");
      out.print( prefs.securedString("26.10.3 -") );
      out.write(' ');
      out.print( lastUpdated );
      out.write("\n      ");
 } 
      
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // A `SkipPageException` ends the page without error handling. Any other throwable first
      // settles the buffer: it is flushed if the response is already committed, otherwise cleared
      // so the error page starts on an empty body; an `IOException` from that step is ignored.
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
        // With a page context, the throwable is handed to the error page; if the context was never
        // obtained, it is wrapped in a `ServletException` instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including errors, so the page context and its writer are handed back
      // to the factory after each request.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
