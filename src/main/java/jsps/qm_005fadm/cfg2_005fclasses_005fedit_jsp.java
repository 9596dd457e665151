/*
 * Renders the edit form for one user class record: its identifier, name, description, a text area
 * of keys and the count of users in the class. The form sits between a shared header (logo, user
 * links, flip menu) and a footer. Record values come from the LContext stored in the session under
 * TPF_CONTESTO, and labels come from the LDecoder under TPF_DECODER. _jspService reads those
 * session objects first, then writes the head, header, form body and footer to one buffered
 * JspWriter in document order. The two lazy getters build their helpers once per instance under
 * double-checked locking, and jsStringContent escapes the one-time error message that is placed
 * inside a script.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.tpf.U;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * A single instance serves concurrent requests, so all per-request state lives in local variables
 * of _jspService. The only mutable instance fields are the two volatile, lazily set helpers.
 */
public final class cfg2_005fclasses_005fedit_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * This shared factory is used on every request: it obtains the PageContext, releases it in the
   * finally block, and supplies the JSP application context for the expression factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps the included header and footer fragment paths to Long values, and getDependants reports
   * this map. The map is filled once in the static block below and never changed afterwards.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // The initial capacity of 3 matches the three fragment entries added right after.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package names reported by getPackageImports, filled once at class load.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Single class names reported by getClassImports, filled once at class load.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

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
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(14);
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
   * Both fields are volatile so the double-checked locking in the getters hands other threads a
   * fully built object, not one that is only partly constructed.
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
   * On the first call this takes the expression factory from the JSP application context of this
   * servlet's context. Later calls return the cached value without locking. It needs
   * getServletConfig() to be set, so it works only after the servlet has been initialised.
   */
  public javax.el.ExpressionFactory _jsp_getExpressionFactory() {
    if (_el_expressionfactory == null) {
      synchronized (this) {
        // This second null check inside the lock stops two threads that both saw null outside it
        // from each creating a factory.
        if (_el_expressionfactory == null) {
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  /**
   * Uses the same once-only lazy pattern as _jsp_getExpressionFactory. The InstanceManager comes
   * from the servlet config.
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
   * This hook is empty, so the page needs no per-instance setup.
   */
  public void _jspInit() {
  }

  /**
   * This hook is empty, so there is nothing to tear down when the instance is destroyed.
   */
  public void _jspDestroy() {
  }

  private static String jsStringContent(String s) {
    if (s == null) {
      return "";
    }
    // The capacity s.length() is only a lower bound, because each escaped character grows the
    // result by one to five characters.
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '"': sb.append("\\\""); break;
        case '\'': sb.append("\\'"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '<': sb.append("\\u003C"); break;
        case '>': sb.append("\\u003E"); break;
        case '&': sb.append("\\u0026"); break;
        default:
          if (c < 0x20 || (int) c == 0x2028 || (int) c == 0x2029) {
            sb.append(String.format("\\u%04X", (int) c));
          } else {
            sb.append(c);
          }
      }
    }
    return sb.toString();
  }

  /**
   * Renders the whole page for one request. Any Throwable thrown during rendering is handled by
   * the catch block, which passes it to the page's error page.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for error dispatches, so an error forwarded here from a request
    // with any method still renders. OPTIONS gets only an Allow header, and every method other
    // than GET, POST and HEAD gets a 405 response.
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
      // The content type and charset are set before the page context creates its writer, so the
      // UTF-8 encoding applies to all output.
      response.setContentType("text/html;charset=UTF-8");
      // The arguments give /sys_errore_jsp.jsp as the error page, require a session, and set an
      // 8192-byte buffer with autoflush. The buffer is why headers set a little later still take
      // effect and why the catch block can clear partial output.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n");
 
  FA.startTransactionIfNoUser(request,response,"qm_start", "");
  
      out.write('\n');
 
  // The asset bundle markup is computed here and printed into the head further down.
  String basicBundle = it.garlevan.app.queuemetrics.html.AssetManager.basicBundle(session, application, request);

      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");


// These three headers disable caching for HTTP/1.1 clients and proxies and for older ones. They
// only work because the few bytes written so far are still in the uncommitted buffer.
response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader("Pragma", "no-cache"); // Helps HTTP 1.0 proxies

// Inizio
long pageStartTimer = System.currentTimeMillis();

// start.initOggettiContesto viene utilizzato per creare EVENTUALI oggetti del contesto
it.garlevan.app.queuemetrics.autenticazione.start.initOggettiContesto( session, application, request.getHeader("Accept-Language") );

// Get session variables (the page isn't free standing)
it.garlevan.tpf.common.containers.LContext contesto = (it.garlevan.tpf.common.containers.LContext) session.getAttribute("TPF_CONTESTO");
// decoder, contesto and user are used later without null checks, so the session must already hold
// all three by this point.
it.garlevan.tpf.common.containers.LDecoder decoder  = (it.garlevan.tpf.common.containers.LDecoder) session.getAttribute("TPF_DECODER");
it.garlevan.tpf.common.containers.LUser    user     = (it.garlevan.tpf.common.containers.LUser) session.getAttribute("TPF_USER");
// The error container is optional. When it is missing, errore stays "" and the page shows no
// message.
it.garlevan.tpf.common.containers.LErrors  errori   = (it.garlevan.tpf.common.containers.LErrors) session.getAttribute("TPF_ERRORI");

String errore = "";
// An error stored in the session is shown once: it is copied into errore and then removed from
// the session so a reload does not show it again.
if (errori!= null) { 
  errore=errori.getError(); 
  errori=null;
  session.removeAttribute("TPF_ERRORI");
}

// FORMATTERS
it.garlevan.app.queuemetrics.html.HtmlGeneratorEx htmlGen = new it.garlevan.app.queuemetrics.html.HtmlGeneratorEx(contesto, decoder);

// The layout preferences are built on the first page of a session and reused from the session on
// later pages.
it.garlevan.app.queuemetrics.html.LayoutPrefsContainer layoutPrefs = (it.garlevan.app.queuemetrics.html.LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
if( layoutPrefs == null ) {
  layoutPrefs = new it.garlevan.app.queuemetrics.html.LayoutPrefsContainer( application, request );
  session.setAttribute("LAYOUT_PREFS", layoutPrefs);
}

// Extract the webapp
String WEBAPP = it.garlevan.tpf.Web.getWebApp(request);

it.garlevan.app.queuemetrics.html.NoCache.getCurrentTheme(request, contesto);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(basicBundle);
      // Prints true unless the envMode system property is set to something other than
      // "production". An unset property counts as production, while -DenvMode=dev prints false.
      out.write("\n\n  <script>\n      window.isProduction = ");
      out.print(
          System.getProperty("envMode", "production").equals("production")
  );
      out.write("\n  </script>\n\n  ");
      out.print(it.garlevan.app.queuemetrics.html.AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");

  // Logged-on users see the plain title. Other users get the title passed through
  // layoutPrefs.securedString with "-".
  String titolo = "Acme QueueMetrics version 26.10.3";
  if (user.userLoggedOn()) {
    
      out.write("\n    <title>");
      out.print(titolo);
      out.write("</title>\n  ");

  } else {
    
      out.write("\n    <title>");
      out.print(layoutPrefs.securedString(titolo,"-"));
      out.write("</title>\n  ");

  }

      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print((it.garlevan.app.queuemetrics.html.NoCache.favicon(request,contesto)));
      // The onload handler passes the WEB_DisableBackHistory integer and the one-time error
      // message to doOnLoad. The message sits inside double quotes in the script, so it goes
      // through jsStringContent: Bad "name" is written as Bad \"name\".
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      out.print(contesto.getI("WEB_DisableBackHistory"));
      out.write(",");
      out.write(' ');
      out.write('"');
      out.print(jsStringContent(errore));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");


  String current = ""; // for debugging, you can put here the current location 
  // The first contains() test that matches picks the body class, so the order of the tests
  // matters. A path under qm_adm that matches none of the earlier file names ends with the class
  // "qm-plain qm-admin".
  String realPath = application.getRealPath(request.getServletPath());
  String siteSectionClass = "";
  if (realPath.contains("synchronizer.jsp")) {
      siteSectionClass = "qm-synchro";
  } else if (realPath.contains("reports.jsp")) {
      siteSectionClass = "qm-reports";
  } else if (realPath.contains("homepage")) {
      siteSectionClass = "qm-homepage";
  } else if (realPath.contains("qa.jsp")) {
      siteSectionClass = "qm-qa";
  } else if (realPath.contains("qap.jsp")) {
      siteSectionClass = "qm-qap";
  } else if (realPath.contains("memo.jsp")) {
      siteSectionClass = "qm-memo";
  } else if (realPath.contains("transcription.jsp")) {
      siteSectionClass = "qm-transcription";
  } else {
      siteSectionClass = "qm-plain";

      if (realPath.contains("qm_adm")) {
          siteSectionClass += " qm-admin";
      }
  }


      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( siteSectionClass );
      // The single form posts to WEBAPP + "/tpf" and carries the hidden TPF_VERBO and TPF_XPAR1
      // fields. onLoadApplicativo below clears both fields when the page loads.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(WEBAPP);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // Both branches write the logo that links home. For a user who is not logged on, the CSS class
 // goes through securedString first.
 if (user.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print(layoutPrefs.securedString( "qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
 }
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(layoutPrefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // The user's real name and class description are escaped with safeHtml before they go into the
 // markup.
 if (user.userLoggedOn()) { //SHOW USER ONLY IF USER HAS LOGIN
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print(it.garlevan.tpf.Str.safeHtml(user.getRealName()) );
      out.write(" | ");
      out.print(it.garlevan.tpf.Str.safeHtml(user.getDesClasse()) );
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
 if (user.userLoggedOn()) { 

	// The task link is written only when the user holds the TASKS key. Both branches of the
	// TASKS_toBeDone test emit a link with the qm_memo_load verb.
	if (user.hasKey("TASKS")){  //if user has rights. then show memo: we can assume that if the user is allowed to have memo then can see also the Team Tasks which are essentially dedicated memos
          if (contesto.getI("TASKS_toBeDone")>0){// If there are tasks to be completed then ...
       
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else {
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 
            // The RSS link is added only when RSS_TASKS is a non-empty string.
            String myUrl = contesto.getS("RSS_TASKS");                    
                        if (myUrl.length() > 0) {
        
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(myUrl);
      out.write("\" title=\"");
      out.print(decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 } 
                                               }
     
							  
                  
      // Each header link names its action in data-verb (qm_user_restart, qm_user_page, qm_licence,
      // qm_start2, qm_logoff). All of these links are written only for logged-on users.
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
      // The flip menu is built from the context, user and decoder, then drawn as HTML. println
      // adds a trailing newline.
      out.println( QmFlipMenu.generateQmFlipMenu(contesto,user,decoder).drawHtml(contesto));
      // Hovering the hamburger shows the button menu. Leaving it schedules a check after 300 ms,
      // which hides the menu unless the pointer is inside the menu box, whose top edge is extended
      // 16 px upward. Entering the menu cancels that pending hide.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
      out.write('\n');
 
 // Page started here!
 decoder.load("masterkeyAbilitato", "masterkey_abilitato.txt", 0, 1);
 

// noStyle is an empty style prefix; the keys text area appends " height: 100px;" to it.
String noStyle = "";
// These three sizes are passed as the last argument to htmlGen.textBox and htmlGen.textArea. Name
// and description use 100, and the keys area uses 10000.
int FIELD_LEN_NOME_CLASSE = 100;
int FIELD_LEN_DES_CLASSE  = 100;
int FIELD_LEN_CHIAVI = 10000;
// This user count is only displayed, below the keys area, and is never edited.
int usersListedInClass = contesto.getI("TABCLASSES_opt_n_users");

      // TABCLASSES_keyConfig is printed as raw script text after the assignment. It must therefore
      // be a complete JavaScript expression, or the whole script block fails to parse.
      out.write("\n\n<script>\nvar page_cfg2_classes_edit = true;\nvar secKeyConfig=");
      out.print(  contesto.getS( "TABCLASSES_keyConfig" ) );
      // Clears both hidden action fields and puts focus on the class name box when the page loads.
      out.write("\n\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print("TPF_XPAR1");
      // Each text/x-template block is markup for the key helper dialog. [SECKEYCATEGORYDESC] and
      // [SECKEYDESCR] are placeholders that the dialog fills per category and per key.
      out.write(".value = \"\";\n        setFocus( \"TABCLASSES_nome_classe\" );\n/*\n        $(\"#dialog-modal-keyhelper\").dialog({\n            height: 580,\n            width: 650,\n            autoOpen: false,\n            modal: true,\n            buttons: {\n                    Ok: function() { closeKeyHelperDialog($(this), true); },\n                    Cancel: function() { closeKeyHelperDialog($(this), false); }\n            }\n        });\n*/\n\n}\n</script>\n\n<!-- BEGIN: Templates for keyset helper dialog. -->\n<script type=\"text/x-template\" class=\"unknownKeysTemplate\">\n  <ul class=\"garlevan-accordion unknownKeysContainer\">\n    <li >\n      <div class=\"garlevan-accordion-header L-pointer L-row L-justify-spacebetween\">\n        <a class=\"garlevan-accordion-title unknownKeySetTitle\" href=\"#\">");
      out.print( decoder.k("keydesc_cat_customkeyset") );
      out.write("</a>\n        <div class=\"garlevan-accordion-icon\">+</div>\n      </div>\n      <div class=\"garlevan-accordion-content\">\n        <span class=\"unknownKeys\" id=\"unknownKeys\"/>\n        <input type=\"hidden\" id=\"id_chk_hiddenchk\" checked=\"true\" />\n      </div>\n    </li>\n  </ul>\n</script>\n\n<script type=\"text/x-template\" class=\"categoryTemplate\">\n  <ul class=\"garlevan-accordion secKeyCategory\">\n      <li >\n          <div class=\"garlevan-accordion-header L-pointer L-row L-justify-spacebetween\" >\n            <a class=\"garlevan-accordion-title secKeyTitle\" href=\"#\">[SECKEYCATEGORYDESC]</a>\n            <div class=\"garlevan-accordion-icon\">+</div>\n          </div>\n          <div class=\"garlevan-accordion-content keydefs L-column L-gap-8\">\n          </div>\n      </li>\n  </ul>\n</script>\n\n<script type=\"text/x-template\" class=\"keyDefTemplate\">\n  <div class=\"secKeyDef L-row L-gap-8\">\n    <input type=\"checkbox\" class=\"keydefCheckBox\" />\n    <span class=\"keydefDescr\">[SECKEYDESCR]</span>\n    <input type=\"hidden\" class=\"keydefParents\"/>\n    <input type=\"hidden\" class=\"keydefNotCompatible\"/>\n  </div>\n</script>\n<!-- END: Templates. -->\n\n\n<div class=\"qm-form-body L-column L-gap-48\">\n  <div class=\"L-row L-justify-spacebetween\">\n    <h2>");
      out.print( decoder.k("edit_record_classes_title") );
      out.write("</h2>\n    <!------------ Not editable items ---------------->\n    <div class=\"L-row L-gap-16\">\n      <div class=\"L-row L-gap-4\">\n        <label class=\"L-font-14\" for=\"TABCLASSES_nomedata_insert\">");
      out.print( decoder.k("edit_record_createdby") );
      out.write("</label>\n        <div class=\"Q-not-editable-input\">\n          ");
      // The creation and last update stamps are shown read-only and escaped with safeHtml.
      out.print( it.garlevan.tpf.Str.safeHtml(contesto.getS("TABCLASSES_nomedata_insert")) );
      out.write("\n        </div>\n      </div>\n\n      <div class=\"L-row L-gap-4\">\n        <label class=\"L-font-14\" for=\"TABCLASSES_nomedata_update\">");
      out.print( decoder.k("edit_record_lastupdate") );
      out.write("</label>\n        <div class=\"Q-not-editable-input\">\n          ");
      out.print( it.garlevan.tpf.Str.safeHtml(contesto.getS("TABCLASSES_nomedata_update")) );
      out.write("\n        </div>\n      </div>\n    </div>\n  </div>\n\n  <div class=\"L-column L-gap-24\">\n    <div class=\"L-row L-gap-16\">\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABCLASSES_id_classe\">");
      out.print( decoder.k("edit_record_classes_id") );
      out.write("</label>\n        <div>");
      // The identifier box gets false as its second argument, while the name, description and keys
      // fields get true.
      out.print( htmlGen.textBox("TABCLASSES_id_classe", false, noStyle, FIELD_LEN_NOME_CLASSE) );
      out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABCLASSES_nome_classe\">");
      out.print( decoder.k("edit_record_classes_name") );
      out.write("</label>\n        <div>");
      out.print( htmlGen.textBox("TABCLASSES_nome_classe", true, noStyle, FIELD_LEN_NOME_CLASSE) );
      out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABCLASSES_des_classe\">");
      out.print( decoder.k("edit_record_description") );
      out.write("</label>\n        <div>");
      out.print( htmlGen.textBox("TABCLASSES_des_classe", true, noStyle, FIELD_LEN_DES_CLASSE) );
      out.write("</div>\n      </div>\n    </div>\n\n    <div class=\"L-row L-gap-16 L-align-flexstart\">\n      <div class=\"L-column L-gap-8 L-width-50\">\n        <label class=\"L-row L-gap-8\" for=\"TABCLASSES_chiavi\">\n          ");
      out.print( decoder.k("edit_record_classes_keys") );
      out.write("\n          <a id=\"keyhelper\" class=\"keyhelper L-pointer\" garlevan-icon=\"file-edit\"></a>\n        </label>\n        <div>");
      // noStyle is empty, so the style string passed here is " height: 100px;".
      out.print( htmlGen.textArea("TABCLASSES_chiavi", true, noStyle +" height: 100px;", FIELD_LEN_CHIAVI) );
      out.write("</div>\n      </div>\n    </div>\n\n    <div class=\"L-row L-gap-8\">\n      <div class=\"L-tertiary-text\">\n        ");
      out.print( decoder.k("edit_record_classes_usersinclass") );
      out.write("\n      </div> \n      ");
      out.print(usersListedInClass );
      out.write("\n    </div>\n  </div>\n\n  <div class=\"L-row L-justify-spacebetween\">\n    ");
      // The back button sends the qm_cfg2_classes_list verb with an empty parameter.
      out.print( htmlGen.iconButton("<span garlevan-icon='chevron-left'></span>" + decoder.k("edit_record_back"), true, "", "qm_cfg2_classes_list",  "", "Q-button-tertiary") );
      out.write("\n      <div class=\"L-row L-gap-16\">\n        ");
      // New (N) and Clone (C) both send qm_cfg2_classes_edit, and their flag is
      // TABCLASSES_id_classe > 0. For an id of 0 the flag is false; for an id of 7 it is true.
      out.print( htmlGen.button(decoder.k( "edit_record_new"), contesto.getI("TABCLASSES_id_classe") > 0, "", "qm_cfg2_classes_edit", "N", "Q-button-secondary") );
      out.write("\n        ");
      out.print( htmlGen.button(decoder.k( "edit_record_clone"), contesto.getI("TABCLASSES_id_classe") > 0, "", "qm_cfg2_classes_edit", "C", "Q-button-secondary") );
      out.write("\n        ");
      // The delete button runs the client-side deleteSingleRecord with the class name and id. Each
      // value is escaped with safeJSParmContent because it sits inside single-quoted JavaScript
      // arguments.
      out.print( htmlGen.buttonScript(decoder.k( "edit_record_delete"), contesto.getI("TABCLASSES_id_classe") > 0, "", "deleteSingleRecord('qm_cfg2_classes','"+it.garlevan.tpf.presentation.html.Tag.safeJSParmContent( contesto.getS("TABCLASSES_nome_classe")) +"','"+ it.garlevan.tpf.presentation.html.Tag.safeJSParmContent( contesto.getS("TABCLASSES_id_classe") ) +"')", "Q-button-secondary") );
      out.write("\n      </div>\n      ");
      // Save sends qm_cfg2_classes_edit with the S parameter, and its flag is always true.
      out.print( htmlGen.button(decoder.k( "edit_record_save"), true, "", "qm_cfg2_classes_edit", "S") );
      // The key helper modal starts with an empty #keyhelper-contents, which is filled in the
      // browser. Its buttons are labelled with the decoder's modal_cancel and modal_ok keys.
      out.write("\n    </div>\n</div>\n\n\n<div id=\"keyhelperModal\" garlevan-modal>\n  <div class=\"qm-modal-dialog L-border-radius-2\" style=\"width: 700px;\">\n    <div class=\"L-column L-gap-24\">\n      <h2 class=\"L-title\">Handle Keys</h2>\n      <div id=\"keyhelper-contents\">\n\n      </div>\n\n      <div class=\"L-row L-gap-24 L-justify-flexend\">\n        <button class=\"Q-button Q-button-tertiary\" type=\"button\" id=\"GarlevanModal-cancel\" >");
      out.print( decoder.k( "modal_cancel") );
      out.write("</button>\n        <button class=\"Q-button Q-button-primary qm-button-ok\" autofocus=\"\" id=\"GarlevanModal-ok\" >");
      out.print( decoder.k( "modal_ok") );
      out.write("</button>\n      </div>\n    </div>\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');


// Formats the current time with the locale's dateformat_completeshort pattern. Any Throwable falls
// back to "LOCALE:" plus the decoder's locale, so the footer still renders.
String timeString = null;
try {
  timeString = U.gtData(decoder.k("dateformat_completeshort"), new Date());
} catch(Throwable e) {
  timeString = "LOCALE:" + decoder.getLocale();
}

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // The footer logo follows the same logged-on split as the header logo, with securedString applied
 // to both the class and the link target.
 if (user.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.acme.example");
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print(layoutPrefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(layoutPrefs.securedString("https://www.acme.example", ""));
      out.write("')\" >\n          </div>\n        ");
 }
      // This 1x1 spacer image carries the id syskeepalive.
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(WEBAPP);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

        	// Elapsed time since pageStartTimer is written as an HTML comment. A start at 1000 ms
        	// and a current time of 1042 ms gives "Page rendering took: 42ms".
        	long millis = System.currentTimeMillis() - pageStartTimer;
	        out.println("<!-- Page rendering took: "+ millis +"ms -->");
            // When USER_SESSION_ABANDON is defined, the session is invalidated after the page has
            // been rendered. Any session call placed after this point would throw
            // IllegalStateException, while the objects already held in locals stay usable.
            if (contesto.defined("USER_SESSION_ABANDON")) {
                session.invalidate();
               out.println("<!-- Session abandon -->");
            }
      
      out.write("\n\n      ");
 // The version string and timeString are shown as-is to logged-on users. For other users the
 // version goes through securedString.
 if (user.userLoggedOn()) { 
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(timeString);
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print(layoutPrefs.securedString("26.10.3 -"));
      out.write(' ');
      out.print(timeString);
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException is swallowed on purpose. For any other Throwable, a committed response
      // has its buffered output flushed; an uncommitted one has its buffer cleared so the error
      // page starts on empty output. An IOException from this step is ignored.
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
        // Forwards the failure to the error page named in getPageContext. If no page context was
        // ever created, the Throwable is rethrown wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on success and on failure, so the page context taken at the start of the request is
      // always handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
