/*
 * Serves one HTML page that shows a shared header, a short data import/export section and a shared
 * footer. A request first passes an HTTP method check, then gets no-cache headers, then
 * `start.initOggettiContesto` sets up the session objects that the rest of the page reads. The
 * session attributes `TPF_CONTESTO`, `TPF_DECODER`, `TPF_USER`, `TPF_ERRORI` and `LAYOUT_PREFS`
 * are the state this page shares with other requests. A pending error message is read from the
 * session only once and is handed to the browser's `doOnLoad`. The header icon links show only for
 * logged-on users, and the export button shows only for holders of the `BATCH_ADM` key.
 */
package jsps.thirdParty;

import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet class driven by the Jasper runtime, which calls `_jspService` once per request. The two
 * interfaces make the runtime read the dependency and import sets declared below.
 */
public final class menu_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * One factory shared by all requests. It hands out and releases each request's `PageContext` and
   * supplies the application context for the expression factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included page fragment to a `Long` value. The runtime reads it through
   * `getDependants` to tell whether those fragments have changed.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // Sized for exactly the three fragments put below, and a `LinkedHashMap` keeps them in
    // insertion order.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package names reported to the runtime through `getPackageImports`. They are filled once in the
   * static block and never changed afterwards.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Fully qualified class imports reported through `getClassImports`, filled alongside the package
   * set.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<>(16);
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
    _jspx_imports_classes = new java.util.LinkedHashSet<>(14);
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.KA");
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
   * `volatile` makes the double-checked locking in the two getters safe to read: a thread that
   * sees a non-null value also sees a fully built object.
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
   * Lazily builds the expression factory on first use. The inner null check under
   * `synchronized(this)` stops two threads that both saw null from each creating one. Later calls
   * return the cached value without locking.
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
   * Same lazy, double-checked pattern as above, applied to the `InstanceManager` built from this
   * servlet's config.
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
   * Empty lifecycle hooks: the page keeps no per-instance resources to set up or release.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Writes the whole page in a single pass into the buffered writer. Any exception skips the rest
   * of the page and lands in the catch block at the end.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method check, so an error forwarded here from any method still
    // renders. Otherwise OPTIONS gets only an `Allow` header and an empty body. A method such as
    // PUT gets a 405 with the same `Allow` list.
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
      // The arguments set an error page, turn on the session, and give an 8192-byte buffer with
      // autoflush. Because output is buffered, the catch block can still clear it when nothing has
      // been committed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n");
                 
  // The script bundle markup is computed before any page text and is printed inside `<head>`
  // further down.
  String jsBundle = it.garlevan.app.queuemetrics.html.AssetManager.basicBundle(session, application, request);
    out.write('\n');
    out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
   
  response.setHeader("Expires",       "Tue, 01 Jan 2002 00:00:00 GMT");
  response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
  response.setHeader("Pragma",        "no-cache");
  
  // Start time for the render duration printed as an HTML comment in the footer.
  long xpageBeginTimeMillis = System.currentTimeMillis();
  
  /* bean lookup  */
  start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
  
  // Read right after the `initOggettiContesto` call above, which receives the session, the
  // application and the `Accept-Language` header. The rest of the page calls these three objects
  // directly, so they must exist by now.
  LContext   LC  = (LContext)session.getAttribute("TPF_CONTESTO");
  LDecoder  LD  = (LDecoder)session.getAttribute("TPF_DECODER");
  LUser      LU  = (LUser)session.getAttribute("TPF_USER");
  
  // The error message is copied and the attribute removed at once, so a reload does not show the
  // same message again. With no pending error the string stays empty.
  LErrors LE  = (LErrors)session.getAttribute("TPF_ERRORI");
  String      xpageErrStr = ""; 
  if (LE != null)
        {
    xpageErrStr = LE.getError();
    LE  = null;
    session.removeAttribute("TPF_ERRORI");
  }
  
  // Used only for the export button in the body section.
  HtmlGeneratorEx htmlGen  = new HtmlGeneratorEx(LC, LD); 

  // Layout preferences are built on a session's first visit and then reused from the session for
  // its lifetime.
  LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");

  if(layoutPrefs == null) {
      layoutPrefs = new LayoutPrefsContainer(application, request);
      session.setAttribute("LAYOUT_PREFS", layoutPrefs);
  }
  

  // Prefix for the form action and the spacer image URL, both taken from the request.
  String  xwebPref = it.garlevan.tpf.Web.getWebApp(request);

   String xpageDivLeft  = "\n<div class=\"link_sx\">\n";
   String xpageDivRight = "\n</div>\n\n";
  
    String xtheme = it.garlevan.app.queuemetrics.html.NoCache.getCurrentTheme(request, LC);
  
    out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
    out.print(jsBundle);
    out.write("\n\n  <script>\n      window.isProduction = ");
    // Prints JavaScript `true` when the `envMode` system property is absent or equals
    // `production`. For example, `envMode=dev` prints `false`.
    out.print(System.getProperty("envMode", "production").equals("production"));
    out.write("\n  </script>\n\n  ");
    out.print(it.garlevan.app.queuemetrics.html.AssetManager.hotReload(session, application, request));
    out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print("UTF-8");
    out.write("\" />\n  ");
 // Logged-on users see the literal title. Everyone else gets the result of `securedString` called
 // with that title and `"-"`.
 if (LU.userLoggedOn()) { 
    out.write("\n    <title>");
    out.print("Vendor QueueMetrics version 26.10.3");
    out.write("</title>\n  ");
 } else { 
    out.write("\n    <title>");
    out.print(layoutPrefs.securedString("Vendor QueueMetrics version 26.10.3", "-"));
    out.write("</title>\n  ");
 } 
    out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
    out.print(it.garlevan.app.queuemetrics.html.NoCache.favicon(request, LC));
    out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
    // `doOnLoad` receives the integer `WEB_DisableBackHistory` and the error text, run through
    // `Tag.safeJSParmContent` and placed inside a double-quoted JS string. With no pending error
    // this prints, for example, `doOnLoad(1, "")`.
    out.print(LC.getI("WEB_DisableBackHistory"));
    out.write(',');
    out.write(' ');
    out.write('"');
    out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(xpageErrStr));
    out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

    // The body class is picked by substring tests on the real path of the servlet path, and the
    // first test that matches wins. Only the fallback branch can add `qm-admin`. For example, a
    // path containing `qm_adm/users.jsp` gives `qm-plain qm-admin`, while a path under `qm_adm`
    // containing `reports.jsp` gives just `qm-reports`.
    java.lang.String realPath = application.getRealPath(request.getServletPath());

    java.lang.String bodyClassName;
    if (realPath.contains("synchronizer.jsp")) {
        bodyClassName = "qm-synchro";
    } else if (realPath.contains("reports.jsp")) {
        bodyClassName = "qm-reports";
    } else if (realPath.contains("homepage")) {
        bodyClassName = "qm-homepage";
    } else if (realPath.contains("qa.jsp")) {
        bodyClassName = "qm-qa";
    } else if (realPath.contains("qap.jsp")) {
        bodyClassName = "qm-qap";
    } else if (realPath.contains("memo.jsp")) {
        bodyClassName = "qm-memo";
    } else if (realPath.contains("transcription.jsp")) {
        bodyClassName = "qm-transcription";
    } else {
        bodyClassName = "qm-plain";

        if (realPath.contains("qm_adm")) {
            bodyClassName += " qm-admin";
        }
    }

    // The body id `xBody` is the element that `addLocationAndThemeClasses` adds page and theme
    // classes to after load.
    out.write("\n\n<body class=\"qm-scrollbar qm-include ");
    out.print(bodyClassName);
    // This POST form to `xwebPref + "/tpf"` wraps the header, the body and the footer and closes
    // just before `</body>`. Its two hidden fields, `TPF_VERBO` and `TPF_XPAR1`, start empty.
    out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
    out.print(xwebPref);
    out.print("/tpf");
    out.write("\" encoding=\"");
    out.print("UTF-8");
    out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
    out.print("TPF_VERBO");
    out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
    out.print("TPF_XPAR1");
    out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
    // Logged-on users get the fixed `qm-logo` class. Otherwise the class comes from
    // `securedString("qm-logo", "")`.
    if (LU.userLoggedOn()) { 
    out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
    out.print(LD.k("hdr_qmlogo_returntohomelink"));
    out.write("\" >\n      </div>  \n    ");
 } else { 
    out.write("\n      <div class=\"");
    out.print(layoutPrefs.securedString("qm-logo", ""));
    out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
    out.print(LD.k("hdr_qmlogo_returntohomelink"));
    out.write("\" >\n      </div>\n    ");
 } 
    out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
    out.print(LD.k("hdr_qmlogo_returntohomelink"));
    out.write("\">\n      <img src=\"");
    out.print(layoutPrefs.getLogo());
    out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
    // Real name and class description are printed through `Str.safeHtml`, separated by `" | "`.
    if (LU.userLoggedOn()) { 
    out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
    out.print( it.garlevan.tpf.Str.safeHtml(LU.getRealName()) );
    out.write(' ');
    out.write('|');
    out.write(' ');
    out.print( it.garlevan.tpf.Str.safeHtml(LU.getDesClasse()) );
    out.write("\n          </div>\n      ");
 } 
    out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
    out.print(LD.k("hdr_links"));
    out.write("\">\n\n\n        ");
 // Every header icon link sits inside this check. For users not logged on, the navigation
 // container is still written, but empty.
 if (LU.userLoggedOn()) { 
                        
                        // The task link needs the `TASKS` key. The count read under
                        // `TASKS_toBeDone` then chooses between the two branches.
                        if (LU.hasKey("TASKS"))  {
                            
                          if (LC.getI("TASKS_toBeDone")>0)  { 
    out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
    out.print(LD.k("hdr_tasks"));
    out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else { 
    out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
    out.print(LD.k("hdr_tasks"));
    out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 }  
 // The RSS link is shown only when the `RSS_TASKS` string is non-empty. Its value is printed as
 // the `href` as it stands and opens in a target named `_new`.
 String rssu = LC.getS("RSS_TASKS");  
 if (rssu.length() > 0)  { 
    out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
    out.print(rssu);
    out.write("\" title=\"");
    out.print(LD.k("hdr_tasks_rss"));
    out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 } 
          } 
    // Each action link names its action in `data-verb` with an empty `data-param`. Only the home
    // link also carries a real `href` to the start page.
    out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
    out.print(LD.k("hdr_resetquery"));
    out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
    out.print(LD.k("hdr_user"));
    out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
    out.print(LD.k("fp_licenceinfo"));
    out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
    out.print(LD.k("hdr_qmlogo_returntohomelink"));
    out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
    out.print(LD.k("hdr_logoff"));
    out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
    out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
    // The flip menu is built from the context, user and decoder, and its HTML is drawn into the
    // `xMenu1` container.
    out.println(QmFlipMenu.generateQmFlipMenu(LC,LU,LD).drawHtml(LC));
    // Hovering the hamburger shows the menu. Leaving it starts a 300 ms timer that hides the menu
    // unless the pointer is inside the menu's box, whose top is stretched 16 px upward. Entering
    // the menu cancels that timer, leaving the menu hides it at once, and clicks inside the menu
    // stop propagating.
    out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
    out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
  xpageDivLeft  = "";
    out.write('\n');
  xpageDivRight = "";
    // `onLoadApplicativo` blanks the two hidden fields on `document.forms[0]`. That is the header
    // form, since it is the first form on the page.
    out.write("\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
    out.print("TPF_VERBO");
    out.write(".value = \"\";\n\tdocument.forms[0].");
    out.print("TPF_XPAR1");
    out.write(".value = \"\";\n}\n</script>\n\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h3>");
    out.print("QueueMetrics");
    out.write(" data import/export</h3>\n    ");
 // Only users holding `BATCH_ADM` see the Data Export row. Its button is built with the label
 // "List export jobs", the `qm_3p_export_list` verb and the `Q-button-tertiary` class.
 if (LU.hasKey("BATCH_ADM")) {
    out.write("\n      <div class=\"L-grid\">\n        <div> Data Export </div>\n        ");
    out.print(htmlGen.button("List export jobs", true, "", "qm_3p_export_list", "", "Q-button-tertiary"));
    out.write("\n      </div>\n     ");
 } 
    out.write("\n  </div>\n\n</div>\n\n");
    out.write('\n');
    out.write("\n</div>\n</main>\n\n");
   xpageDivLeft  = "";
  xpageDivRight = "";
  
    out.write('\n');
    out.write(' ');
    out.write(' ');
  
  // Footer date: the current date formatted with the pattern under `dateformat_completeshort`. If
  // that call throws anything, the text falls back to `LOCALE:` followed by the decoder's locale.
  String  fdata1;
  try
    {
            fdata1 
      = it.garlevan.tpf.U.gtData( 
        LD.k("dateformat_completeshort"), 
        new java.util.Date());

    }
  catch (Throwable ex)
    {
    fdata1 = "LOCALE:"+LD.getLocale();
  }
  
    out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // The same logged-on split as in the header. Non-logged-on users get the logo class and the link
 // target from `securedString`.
 if (LU.userLoggedOn()) { 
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
    // A 1×1 spacer image with id `syskeepalive`, loaded from under the web app prefix.
    out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
    out.print(xwebPref);
    out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
    
        // Time from `xpageBeginTimeMillis` up to this point, so the footer text after it is not
        // counted. For example, a start of 1000 and a current time of 1042 print `Page rendering
        // took: 42ms`.
        out.println("<!-- Page rendering took: "+(System.currentTimeMillis()-xpageBeginTimeMillis)+"ms -->");
        // When `USER_SESSION_ABANDON` is defined, the session is invalidated here. The rest of the
        // page uses only values already held in local variables.
        if (LC.defined("USER_SESSION_ABANDON"))
                {
          session.invalidate();
          out.println("<!-- Session abandon -->");
        }
        
    out.write("\n\n      ");
 // Version line followed by the footer date. Logged-on users see the literal prefix. Others get
 // the one-argument `securedString` result.
 if (LU.userLoggedOn()) { 
    out.write("\n          ");
    out.print( "26.10.3 - " );
    out.write(' ');
    out.print(fdata1);
    out.write("\n      ");
 } else { 
    out.write("\n          ");
    out.print(layoutPrefs.securedString("26.10.3 -"));
    out.write(' ');
    out.print(fdata1);
    out.write("\n      ");
 } 
    out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
    out.write("\n\n</div>\n\n</FORM>\n\n");
   xpageDivLeft  = "";
  xpageDivRight = "";  
  
    out.write("\n</body>\n</html>\n");
    out.write('\n');
  } catch (java.lang.Throwable t) {
    // `SkipPageException` is ignored. For any other error, buffered output is flushed if the
    // response is already committed and cleared otherwise, so the error page starts clean.
    // `IOException`s from this are ignored. The error then goes to `handlePageException`, or is
    // wrapped in a `ServletException` if no page context was ever made.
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
    // Runs on every path, normal or failing, so the page context taken at the start of the request
    // is always handed back to the factory.
    _jspxFactory.releasePageContext(_jspx_page_context);
  }
  }
}
