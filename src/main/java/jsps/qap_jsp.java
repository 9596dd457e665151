/*
 * Serves one HTML page that hosts a client-side application mounted in the "qap" div, wrapped in
 * the shared header, spinner and footer markup. A request first passes an HTTP method check, then
 * gets no-cache headers, and has its session context objects initialised before anything reads
 * them. The page context, label decoder, user and layout preferences all come from session
 * attributes, and one pass of output writes head, header links, flip menu, two script globals, and
 * footer. The order matters: the pending error is taken from the session before rendering, and the
 * session may be invalidated only near the end, after every session read.
 */
package jsps;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * A JSP servlet on the Jasper runtime; the container calls _jspService once per request, while the
 * static sets below report the page's included fragments and imports.
 */
public final class qap_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by every request to obtain and release page contexts; the factory is fetched once, when
   * the class loads.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each statically included fragment path to a fixed long value, kept in insertion order,
   * and returned to the container through getDependants.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/spinner_div.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package and single-class imports, returned through getPackageImports and getClassImports.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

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
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(14);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.NoCache");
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
   * Both are created lazily on first use; volatile makes a fully built instance visible to other
   * request threads after the double-checked lock below.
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
   * Double-checked locking: the unsynchronised test skips the lock once the field is set, and the
   * second test inside the lock stops two racing threads from both building it.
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

  /**
   * Handles one request: checks the method, then writes the whole page into an 8 KB buffered
   * writer; any failure is routed to the page's error page.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method check, so an error forwarded here from a PUT or DELETE
    // request can still render.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // For example, a PUT request gets 405 with the same Allow list; GET, POST and HEAD go on to
      // render.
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
      // Names "/sys_errore_jsp.jsp" as the error page, asks for a session (true), and sets an
      // 8192-byte buffer with autoflush.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n\n");

// Computed before any headers or page body are written; its markup is printed later inside head.
String html = AssetManager.qapBundle(session, application, request);

      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");


  response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
  response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
  response.setHeader("Pragma", "no-cache");


  // Start of the render timer, reported as an HTML comment in the footer.
  final long startTimeMillis = System.currentTimeMillis();

  // Must run before the next four reads, which expect it to have placed the context, decoder and
  // user objects in the session under the TPF_ keys.
  it.garlevan.app.queuemetrics.autenticazione.start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
  final it.garlevan.tpf.common.containers.LContext contesto  = (it.garlevan.tpf.common.containers.LContext)session.getAttribute("TPF_CONTESTO");
  final it.garlevan.tpf.common.containers.LDecoder labelDecoder    = (it.garlevan.tpf.common.containers.LDecoder)session.getAttribute("TPF_DECODER");
  final it.garlevan.tpf.common.containers.LUser currentUser      = (it.garlevan.tpf.common.containers.LUser)session.getAttribute("TPF_USER");
  // Not final, because the error is consumed once and then dropped.
  it.garlevan.tpf.common.containers.LErrors errori           = (it.garlevan.tpf.common.containers.LErrors)session.getAttribute("TPF_ERRORI");

  final java.lang.String erroreQueueMetrics;
  // Consume-once: the message is shown on this render and the attribute is removed, so a reload
  // does not show it again; with no pending errors it is the empty string.
  if (errori!= null) {
    erroreQueueMetrics = errori.getError();
    errori=null;
    session.removeAttribute("TPF_ERRORI");
  }
  else {
    erroreQueueMetrics = "";
  }

@SuppressWarnings("deprecation")
it.garlevan.app.queuemetrics.html.HtmlGeneratorEx qmHtmlGenerator = new it.garlevan.app.queuemetrics.html.HtmlGeneratorEx(contesto, labelDecoder);

// Layout preferences are built once per session and cached under LAYOUT_PREFS; later requests
// reuse the stored instance.
LayoutPrefsContainer lpc = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");

if (lpc == null) {
  lpc = new LayoutPrefsContainer(application, request);
  session.setAttribute("LAYOUT_PREFS", lpc);
}

  final String contextPath = it.garlevan.tpf.Web.getWebApp(request);

  // Called for its effect only, since the return value is not used; it runs before the favicon and
  // theme output below.
  NoCache.getCurrentTheme(request, contesto);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(html);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true or false into the script; with no envMode system property this is true, while
      // for example envMode=dev makes it false.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
// Logged-on users see the plain title; otherwise the title passes through securedString with "-"
// as its second argument.
if(currentUser.userLoggedOn()) {
      out.write("\n    <title>");
      out.print("Example QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
}else{
      out.write("\n    <title>");
      out.print(lpc.securedString("Example QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
}
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(it.garlevan.app.queuemetrics.html.NoCache.favicon(request,contesto));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad gets the WEB_DisableBackHistory integer and the pending error text; the text is
      // escaped with safeJSParmContent because it sits inside a double-quoted JavaScript string.
      out.print(contesto.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(erroreQueueMetrics));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 // Derives a body CSS class from the physical file path of the requested servlet path, letting
 // stylesheets target each page.
 String classBody = "";
        String path = application.getRealPath(request.getServletPath());
        // Order matters because the first match wins. For this page's path ending in qap.jsp, the
        // "qa.jsp" test fails because the 'p' breaks that substring, so the result is "qm-qap".
        if (path.contains("synchronizer.jsp")) {
          classBody = "qm-synchro";
        } else if (path.contains("reports.jsp")) {
          classBody = "qm-reports";
        } else if (path.contains("homepage")) {
          classBody = "qm-homepage";
        } else if (path.contains("qa.jsp")) {
          classBody = "qm-qa";
        } else if (path.contains("qap.jsp")) {
          classBody = "qm-qap";
        } else if (path.contains("memo.jsp")) {
          classBody = "qm-memo";
        } else if (path.contains("transcription.jsp")) {
          classBody = "qm-transcription";
        } else {
          classBody = "qm-plain";
          // Only unmatched paths can get the extra admin class, for example "qm-plain qm-admin"
          // for a path containing qm_adm.
          if (path.contains("qm_adm")) {
            classBody += " qm-admin";
          }
        }
      
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(classBody);
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(contextPath);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
     // Logged-on users get the plain logo class; for others the class name passes through
     // securedString with an empty second argument.
     if (currentUser.userLoggedOn()) {
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(labelDecoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
}else{
      out.write("\n      <div class=\"");
      out.print(lpc.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(labelDecoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
} 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(labelDecoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(lpc.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
     if (currentUser.userLoggedOn()) {
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // The real name and class description are HTML-escaped before output, separated by " | ".
      out.print( it.garlevan.tpf.Str.safeHtml(currentUser.getRealName()) );
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( it.garlevan.tpf.Str.safeHtml(currentUser.getDesClasse()) );
      out.write("\n          </div>\n      ");
}
      // The hamburger button and the header-buttons block are the two elements the hover script
      // further down shows and hides.
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(labelDecoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
 // The task and RSS links appear only for logged-on users holding the TASKS key; the reset, info,
 // licence, home and log-off links need only a logged-on user.
 if(currentUser.userLoggedOn()) {
  if (currentUser.hasKey("TASKS")) {
    // Both branches write the same task link with the qm_memo_load verb; they differ only in
    // leading whitespace.
    if (contesto.getI("TASKS_toBeDone") > 0) {
              
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(labelDecoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
} else { 
              
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(labelDecoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 
              
// An empty RSS_TASKS value omits the feed link; otherwise the value is printed as the href and
// opens in a new target window.
String RSSTASKS = contesto.getS("RSS_TASKS"); if(RSSTASKS.length()>0) {
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(RSSTASKS);
      out.write("\" title=\"");
      out.print(labelDecoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 }
            
      }
      // These links carry their action in data-verb and data-param rather than in href, matching
      // the hidden TPF_VERBO and TPF_XPAR1 inputs of the enclosing POST form.
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print(labelDecoder.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print(labelDecoder.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print(labelDecoder.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print(labelDecoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print(labelDecoder.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
     }
          
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The flip menu is built from the context, user and decoder, then drawn as HTML inside the
      // xMenu1 div.
      out.println(QmFlipMenu.generateQmFlipMenu(contesto,currentUser,labelDecoder).drawHtml(contesto));
      // Leaving the hamburger hides the menu after 300 ms unless the last pointer position lies
      // inside the menu box, whose top edge is widened by 16 px; entering the menu cancels that
      // pending hide.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');

// Runs after the header has been written, with "qm_start" and an empty string as arguments.
FA.startTransactionIfNoUser(request, response, "qm_start", "");

      // The font URL is prefixed with the web app context path so it resolves under any deployment
      // path.
      out.write("\n\n<style>\n\t@font-face {\n\t    font-family: \"Open Sans\";\n\t    src: url(");
      out.print(contextPath);
      out.write("/img/fonts/OpenSans-Regular.ttf);\n\t}\n</style>\n\n");

  
  
      // A nine-cube loading spinner, shown inside the page body.
      out.write("<div class=\"sk-cube-grid\" style=\"margin-top: 25%; margin: auto;\" id=\"spinner\">\n        <div class=\"sk-cube sk-cube1\"></div>\n        <div class=\"sk-cube sk-cube2\"></div>\n        <div class=\"sk-cube sk-cube3\"></div>\n        <div class=\"sk-cube sk-cube4\"></div>\n        <div class=\"sk-cube sk-cube5\"></div>\n        <div class=\"sk-cube sk-cube6\"></div>\n        <div class=\"sk-cube sk-cube7\"></div>\n        <div class=\"sk-cube sk-cube8\"></div>\n        <div class=\"sk-cube sk-cube9\"></div>\n</div>    ");
      out.write("\n\n<script>\n    var CurrentLanguage = ");
      // Both values are printed with no quoting, as JavaScript expressions, so the context must
      // hold valid script literals such as a JSON object under QAP_LanguageLabels and QAP_cfg.
      out.print(contesto.getS("QAP_LanguageLabels"));
      out.write(";\n    var EnvironmentSetup = ");
      out.print(contesto.getS("QAP_cfg"));
      out.write(";\n</script>\n\n<div id=\"qap\"></div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

String updated;
try {
  // Formats the current time with the locale's dateformat_completeshort pattern; any failure falls
  // back to a "LOCALE:" marker so the footer still renders.
  updated = it.garlevan.tpf.U.gtData(labelDecoder.k("dateformat_completeshort"), new java.util.Date());
}
catch (Throwable t) {
  updated = "LOCALE:" + labelDecoder.getLocale();
}

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
     if (currentUser.userLoggedOn()) {
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendor.example");
      out.write("')\" >\n          </div>  \n        ");
}else{
      out.write("\n          <div class=\"");
      out.print(lpc.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(lpc.securedString("https://www.vendor.example", ""));
      out.write("')\" >\n          </div>\n        ");
}
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(contextPath);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

  // Covers everything from the header setup up to this point, and is reported in milliseconds.
  final long endTimeMillis = System.currentTimeMillis();
  final long deltaMillis = endTimeMillis - startTimeMillis;
  out.println("<!-- Page rendering took: " + deltaMillis + "ms -->");
      
    // Invalidation is placed after all session reads; the rest of the page uses only the local
    // variables already obtained.
    if (contesto.defined("USER_SESSION_ABANDON")) {
      session.invalidate();
      out.println("<!-- Session abandon -->");
    }
  
      out.write("\n\n      ");
// Logged-on users see the plain version prefix; for others it passes through securedString, and
// the update time follows in both cases.
if (currentUser.userLoggedOn()) {
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(updated);
      out.write("\n      ");
}else{
      out.write("\n          ");
      out.print(lpc.securedString("26.10.3 -"));
      out.write(' ');
      out.print(updated);
      out.write("\n      ");
} 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
            out.write("\n\n</div>\n\n</FORM>\n\n");
            out.write('\n');
      out.write("</body>\n</html>\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page quietly. Other failures flush output if the response is
      // already committed, or discard the buffer otherwise, before the page context forwards to
      // the error page.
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
      // Runs on every path, including a failed render, so the page context is always handed back
      // to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
