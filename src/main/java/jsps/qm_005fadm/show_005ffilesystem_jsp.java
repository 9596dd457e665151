/*
 * Renders an administration page that lists the `.gsm`, `.wav` and `.WAV` files found under the
 * directory stored as `FILE_calldir` in the session context, and reports whether the user holds
 * the `CALLMONITOR` key. Each request passes an HTTP method check, then page-context setup. It
 * then loads the session objects (context, decoder, user, pending error), writes a shared header,
 * writes the file listing and finishes with a shared footer. The header and footer read the same
 * locals, so they must be set before any markup is written. Any exception goes to the page
 * context's error handling, and the page context is released on every path.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.tpf.U;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public final class show_005ffilesystem_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Lists the included header and footer fragment paths that the page reports through
   * `getDependants`; it is filled once in the static block and never changed afterwards.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package and class imports reported through `getPackageImports` and `getClassImports`; both are
   * filled once when the class loads.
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
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(12);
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
   * Both fields are `volatile` so the unsynchronized first null check in each getter below sees a
   * fully built object from whichever thread created it.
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
   * Creates the expression factory on first use, by double-checked locking on `this`; later calls
   * return the cached instance without locking.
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
   * Creates the instance manager on first use from the servlet config, with the same
   * double-checked locking and caching as the expression factory.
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
   * Handles every request by writing the whole HTML document into the page context's buffered
   * writer, or by answering an OPTIONS or disallowed method without a body.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method check, so an error forwarded here renders whatever method
    // the failed request used.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS returns only the `Allow` header and an empty body; the page itself is not
      // rendered.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD (for example PUT) gets 405 with the same `Allow`
      // list.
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
      // Sets the error page to `/sys_errore_jsp.jsp`, requires a session, and uses an 8192-byte
      // auto-flushing buffer, so output stays uncommitted until that much is written.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;


      out.write("\n\n\n\n\n\n\n");
// Computed before any markup so it can be printed inside `<head>` further down.
java.lang.String externalBundle=AssetManager.basicBundle(session, application, request);
      out.write('\n');

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

    // These no-cache headers can still be set because only a few newlines have been written and
    // they sit in the uncommitted buffer.
    response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
    response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
    response.setHeader("Pragma", "no-cache");

    // Start time for the render-duration comment printed in the footer.
    long pageBegins = System.currentTimeMillis();

    // Runs before the four session lookups below; `contesto`, `decoder` and `utente` are then used
    // without null checks, so those attributes must be present once this returns.
    it.garlevan.app.queuemetrics.autenticazione.start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));


    it.garlevan.tpf.common.containers.LContext contesto   = (it.garlevan.tpf.common.containers.LContext)session.getAttribute("TPF_CONTESTO");
    it.garlevan.tpf.common.containers.LDecoder decoder     = (it.garlevan.tpf.common.containers.LDecoder)session.getAttribute("TPF_DECODER");
    it.garlevan.tpf.common.containers.LUser    utente      = (it.garlevan.tpf.common.containers.LUser)session.getAttribute("TPF_USER");
    it.garlevan.tpf.common.containers.LErrors  errori      = (it.garlevan.tpf.common.containers.LErrors)session.getAttribute("TPF_ERRORI");

    // A pending error is shown once: it is copied into `ERRORI` and removed from the session, so a
    // reload shows no message.
    String ERRORI = "";

    if (errori != null) {
      ERRORI = errori.getError();
      errori = null;
      session.removeAttribute("TPF_ERRORI");
    } 

  new HtmlGeneratorEx(contesto, decoder);
    
  // Layout preferences are built on the first request of a session and reused from the session
  // afterwards.
  it.garlevan.app.queuemetrics.html.LayoutPrefsContainer layout_prefs = 
    (it.garlevan.app.queuemetrics.html.LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
  if (layout_prefs == null) {
      layout_prefs = new it.garlevan.app.queuemetrics.html.LayoutPrefsContainer(application, request);
      session.setAttribute("LAYOUT_PREFS", layout_prefs);
    }

  // Web-app prefix used for the form action (`VZ_DIR + "/tpf"`) and for the footer spacer image
  // URL.
  String VZ_DIR    = it.garlevan.tpf.Web.getWebApp(request);

  String currentTheme = it.garlevan.app.queuemetrics.html.NoCache.getCurrentTheme(request, contesto);


      out.write("\n"); 
      out.write("\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  "); 
      out.print( externalBundle );
      // `window.isProduction` is true when the `envMode` system property is absent or equals
      // `production`, and false for any other value.
      out.write("\n\n  <script>\n      window.isProduction = "); out.print( "production".equals(System.getProperty("envMode", "production")) );out.write("\n  </script>\n\n  "); 
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset="); 
      out.print( "UTF-8" );
      out.write("\" />\n  ");
// Logged-on users get the literal title; anonymous visitors get it passed through `securedString`
// with `"-"` as the second argument.
if (utente.userLoggedOn()) { out.write("\n    <title>"); out.print( "Examplesoft QueueMetrics version 26.10.3" );out.write("</title>\n  "); } else { out.write("\n    <title>"); out.print( layout_prefs.securedString("Examplesoft QueueMetrics version 26.10.3", "-") );out.write("</title>\n  ");  } out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  "); 
      out.print( it.garlevan.app.queuemetrics.html.NoCache.favicon(request, contesto) );
      // `doOnLoad` receives the `WEB_DisableBackHistory` integer and the one-time error text after
      // `safeJSParmContent`. `getPageName` drops everything up to the last slash and after the
      // first dot. For example, `.../qm_adm/show_filesystem.jsp` adds the body class
      // `page_show_filesystem`.
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad("); out.print( contesto.getI("WEB_DisableBackHistory") ); out.write(", \""); out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(ERRORI) ); out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n"); 
// The body class comes from substring tests on the real path, and the first match wins. A path
// like `.../qm_adm/show_filesystem.jsp` matches none of the named pages, so it falls to `qm-plain`
// plus ` qm-admin`.
String bodyClass = "";String file = application.getRealPath(request.getServletPath());if (file.contains("synchronizer.jsp")) {
    bodyClass = "qm-synchro";
  } else if (file.contains("reports.jsp")) {
    bodyClass = "qm-reports";
  } else if (file.contains("homepage")) {
    bodyClass = "qm-homepage";
  } else if (file.contains("qa.jsp")) {
    bodyClass = "qm-qa";
  } else if (file.contains("qap.jsp")) {
    bodyClass = "qm-qap";
  } else if (file.contains("memo.jsp")) {
    bodyClass = "qm-memo";
  } else if (file.contains("transcription.jsp")) {
    bodyClass = "qm-transcription";
  } else {
    bodyClass = "qm-plain";
    if (file.contains("qm_adm")) {
      bodyClass += " qm-admin";
    }
  }
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( bodyClass );
      // All header links and the page body live inside this single POST form; the hidden
      // `TPF_VERBO` and `TPF_XPAR1` fields start empty.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\""); 
      out.print( VZ_DIR );
      out.print( "/tpf" );
      out.write("\" encoding=\""); 
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\""); 
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\""); 
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
// The home logo's class is printed as is for logged-on users and through `securedString` for
// anonymous ones; both variants return to `qm_start2.do` when clicked.
if (utente.userLoggedOn()) { out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\""); out.print( decoder.k("hdr_qmlogo_returntohomelink")); out.write("\" >\n      </div>  \n    ");  } else { out.write("\n      <div class=\""); out.print( layout_prefs.securedString("qm-logo", "") );out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\""); out.print( decoder.k("hdr_qmlogo_returntohomelink")); out.write("\" >\n      </div>\n    ");  } out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\""); out.print( decoder.k("hdr_qmlogo_returntohomelink")); out.write("\">\n      <img src=\""); out.print( layout_prefs.getLogo() );out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
// The user's real name and class description pass through `Str.safeHtml` before output, and are
// shown only when logged on.
if (utente.userLoggedOn()) { out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            "); out.print( it.garlevan.tpf.Str.safeHtml(utente.getRealName()) ); out.write(" | ");  out.print(it.garlevan.tpf.Str.safeHtml(utente.getDesClasse())); out.write("\n          </div>\n      ");  } out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\""); out.print( decoder.k("hdr_links")); out.write("\">\n\n\n        ");
// The header action links appear only for logged-on users; the task and RSS links additionally
// need the `TASKS` key.
if (utente.userLoggedOn()) { 

          // Internal communications widget
          if (utente.hasKey("TASKS")) { 
        // HAS INTERNAL COMMUNICATIONS WIDGET KEY

            if (contesto.getI("TASKS_toBeDone")>0) {
              out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");  out.print( decoder.k("hdr_tasks")); out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>"); 
          } else { 
              out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");  out.print( decoder.k("hdr_tasks")); out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
          }
          

          // RSS

              String rssTasks = contesto.getS("RSS_TASKS");
              // The RSS link appears only when `RSS_TASKS` is non-empty; `length()` is called
              // directly, so `getS` must return a non-null string here.
              if (rssTasks.length()>0) { out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\""); out.print(rssTasks); out.write("\" title=\""); out.print(decoder.k("hdr_tasks_rss")); out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
              } // rss check
          } // tasks
       
      // Reset, user info, licence, home and logoff links carry their action in `data-verb` and
      // `data-param` attributes rather than a real `href`.
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");  out.print( decoder.k("hdr_resetquery")); out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");  out.print( decoder.k("hdr_user")); out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");  out.print( decoder.k("fp_licenceinfo")); out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\""); out.print( decoder.k("hdr_qmlogo_returntohomelink")); out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");  out.print( decoder.k("hdr_logoff")); out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
  } // logged on 
       out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  "); 
  // Builds the flip menu from the context, user and decoder, and prints its HTML inside `xMenu1`.
  out.println( (it.garlevan.app.queuemetrics.html.QmFlipMenu.generateQmFlipMenu(contesto, utente, decoder).drawHtml(contesto)) );
      // Hovering the hamburger shows the menu, and leaving it starts a 300 ms timer. The timer
      // checks the mouse position at the moment it left, not 300 ms later, against the menu box
      // extended 16 px upward. For example, with the menu at top 100, leaving at y 90 keeps it
      // open, while leaving at y 80 hides it.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
      // On load, clears both hidden transaction fields so a previous action is not resubmitted
      // with the form.
      out.write("\n<script defer>  \nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"\";\n}\n</script>\n<b>Show filesystem</b> <br>\nThis page is a helper to trace the content of available directories under the \"default.monitored_calls\" parameter.\n<p>\nUser has the CALLMONITOR key? ");
      // Prints `true` or `false`; the listing below runs whatever this value is.
      out.print( utente.hasKey("CALLMONITOR") );
      out.write("<br>\nSearch path: ");
      out.print( contesto.getS("FILE_calldir") );
      out.write(" <p>\n<p>\n<h2>.gsm files</h2>\n<pre>\n");
 // Lists entries under `FILE_calldir` matching the `.gsm` suffix. Each element is cast to `String`
 // and printed on its own line inside `<pre>`, and an empty result leaves the block empty.
 java.util.ArrayList arr = it.garlevan.tpf.U.listFiles(contesto.getS("FILE_calldir"), ".gsm"); 
	for(int i=0;i<arr.size();i++)
	{
		out.println((String)arr.get(i));
	}

      out.write("\n</pre>\n<h2>.wav files</h2>\n<pre>\n");
 // The same list variable is reused for the lower-case `.wav` pass.
 arr = it.garlevan.tpf.U.listFiles(contesto.getS("FILE_calldir"), ".wav"); 
	for(int i=0;i<arr.size();i++)
	{
		out.println((String)arr.get(i));
	}

      out.write("\n</pre>\n<h2>.WAV files</h2>\n<pre>\n");
 // A separate pass for the upper-case `.WAV` suffix, printed under its own heading.
 arr = it.garlevan.tpf.U.listFiles(contesto.getS("FILE_calldir"), ".WAV"); 
	for(int i=0;i<arr.size();i++)
	{
		out.println((String)arr.get(i));
	}

      out.write("\n</pre>\n  \n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

    // The footer timestamp uses the locale's `dateformat_completeshort` pattern. Any failure,
    // including a bad pattern, falls back to `LOCALE:` plus the decoder's locale, so the footer
    // still renders.
    String last_upd = ""; 

    try {
      last_upd = U.gtData(decoder.k("dateformat_completeshort"), new java.util.Date());
    } catch (Throwable te) { 
      last_upd = "LOCALE:"+decoder.getLocale();
    }


      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
// The footer logo follows the same pattern as the header logo: literal values when logged on,
// `securedString` values otherwise.
if (utente.userLoggedOn()) { out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('"); out.print( "https://www.examplesoft.example" ); out.write("')\" >\n          </div>  \n        ");  } else { out.write("\n          <div class=\"");out.print( layout_prefs.securedString("qm-footer-logo", "") );out.write("\" onclick=\"myhref('"); out.print( layout_prefs.securedString("https://www.examplesoft.example","") );out.write("')\" >\n          </div>\n        ");  } out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");out.print( VZ_DIR );out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// Elapsed render time in an HTML comment; a start of 1000 ms and a now of 1045 ms prints `took:
// 45ms`.
out.println("<!-- Page rendering took: "+(System.currentTimeMillis() - pageBegins)+"ms -->");
      // Se viene inserito il parametro USER_SESSION_ABANDON nei LContext, invalido la sessione
      if (contesto.defined("USER_SESSION_ABANDON")) {
          // The session is invalidated only after the body is written; the footer below still
          // works because it reads the local `utente`, `layout_prefs` and `last_upd`, not session
          // attributes.
          session.invalidate(); 
          out.println("<!-- Session abandon -->");
      }
        
      out.write("\n\n      ");
// Footer text is the version prefix plus `last_upd`; anonymous visitors get the prefix through
// `securedString`.
if (utente.userLoggedOn()) { out.write("\n          ");  out.print( "26.10.3 - " ); out.write(' ');  out.print( last_upd ); out.write("\n      ");  } else { out.write("\n          ");  out.print(layout_prefs.securedString("26.10.3 -") );out.write(' ');  out.print(last_upd );out.write("\n      ");  } out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      // Closes the form opened in the header, so the menu, body and footer all post through it.
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // `SkipPageException` ends the page quietly with no error handling.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // If part of the page has already been sent, the rest of the buffer is flushed. Otherwise
        // the buffer is discarded so the error output does not follow partial markup. IO errors
        // during this step are ignored.
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // Passes the throwable to the page context, which uses the error page given above; without
        // a page context it is wrapped in a `ServletException`.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on success, skip and failure alike, releasing the page context obtained at the start.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
