/*
 * Renders the admin edit page for one transcription server record as a complete HTML document,
 * with a shared header, the edit form and a footer. `_jspService` does all the work in one pass.
 * It rejects unsupported HTTP methods, opens a buffered page context and loads the platform's
 * context, decoder, user and error objects from the session. It then writes markup whose field
 * values come from context keys prefixed `TABLEAISERVER_`. The whole body sits in one form that
 * posts to `webApp + "/tpf"` with hidden `TPF_VERBO` and `TPF_XPAR1` inputs, and the buttons and
 * header links name the verb and parameter for that transaction. The remaining members only report
 * included fragments and imports, or lazily create per-instance helpers.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.presentation.html.Tag;
import it.garlevan.tpf.presentation.html.XssFilter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

public final class cfg2_005ftranscription_005fservers_005fedit_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * One JSP factory is shared by every instance; it hands out and takes back the page context for
   * each request in `_jspService`.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included page fragment to a long value. The container reads it through
   * `getDependants` to track the fragments this page depends on.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", 1793008873421L);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", 1793008873421L);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", 1793008873421L);
  }

  /**
   * Package and class import sets, exposed through the `JspSourceImports` methods below; they are
   * filled once in the static block and never changed afterwards.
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
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(15);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.GarlevanHtml");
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
   * Both fields are volatile so that the double-checked locking in the two getters below publishes
   * a fully built object to other request threads.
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
    // Double-checked lazy initialisation. The unsynchronised test keeps later calls lock-free, and
    // the second test inside the lock stops two threads that both saw null from each creating a
    // factory.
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
    // Same double-checked pattern as the expression factory: the instance manager is obtained from
    // the servlet config at most once per servlet instance.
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

    // Error dispatches skip the method check, so an error page can still render whatever the
    // failed request's method was.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body; no page context is
      // created.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, such as PUT or DELETE, gets a 405 with the same Allow list and no page
      // output.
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
      // Opens the page context with `/sys_errore_jsp.jsp` as error page, a session, an
      // 8192-character buffer and autoflush. The buffer is what lets the catch block below discard
      // partial output before the error page is shown.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n\n\n\n\n");
      it.garlevan.app.queuemetrics.FA.startTransactionIfNoUser(request, response, "qm_start", "");
      out.write('\n');
 // The asset bundle markup is computed here but printed only later, at the top of the head
 // section.
 java.lang.String basicBundle = it.garlevan.app.queuemetrics.html.AssetManager.basicBundle(session, application, request);
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
// Disabilita la cache del browser
response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
// These three headers together ask browsers and proxies not to cache or store the page, so every
// visit rebuilds the form from the current session context.
response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader("Pragma", "no-cache");
// Start time for the render-time comment written into the footer.
long startTime = System.currentTimeMillis();

  // Called before the `TPF_*` session attributes below are read, passing the browser's
  // Accept-Language header.
  start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

  // Oggetti standard di sessione della piattaforma
  it.garlevan.tpf.common.containers.LContext contesto = (it.garlevan.tpf.common.containers.LContext) session.getAttribute("TPF_CONTESTO");
  it.garlevan.tpf.common.containers.LDecoder decoder = (it.garlevan.tpf.common.containers.LDecoder) session.getAttribute("TPF_DECODER");
  it.garlevan.tpf.common.containers.LUser user = (it.garlevan.tpf.common.containers.LUser) session.getAttribute("TPF_USER");
  it.garlevan.tpf.common.containers.LErrors errori = (it.garlevan.tpf.common.containers.LErrors) session.getAttribute("TPF_ERRORI");

  // The error message is consumed once: it is read, then removed from the session, so it reaches
  // `doOnLoad` on this render only. When no error is stored it stays the empty string.
  String error = "";
  if (errori != null) {
    error = errori.getError();
    errori = null;
    session.removeAttribute("TPF_ERRORI");
  }

  //Generatore di HTML
  HtmlGeneratorEx htmlGen = new HtmlGeneratorEx(contesto, decoder);  

  // Layout preferences are cached per session. The first request of a session builds them from the
  // application and request and stores them, and later requests reuse that object.
  LayoutPrefsContainer layout_prefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
  if (layout_prefs == null) {
      layout_prefs = new LayoutPrefsContainer(application, request);
      session.setAttribute("LAYOUT_PREFS", layout_prefs);
  }


  String linkOpen = "";
  String linkClose = "";
  String webApp = Web.getWebApp(request);
  linkOpen = "\n<div class=\"link_sx\">\n";
  linkClose = "\n</div>\n\n";

    NoCache.getCurrentTheme(request, contesto);


      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(basicBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints the JavaScript literal true only when the `envMode` system property is unset or
      // equals "production"; any other value prints false.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(it.garlevan.app.queuemetrics.html.AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
 // Logged-on users get the title text as is; other visitors get it passed through the layout
 // preferences' `securedString` with "-" as second argument.
 if (user.userLoggedOn()) { 
      out.write("\n    <title>");
      out.print("Sample Suite version 26.10.3");
      out.write("</title>\n  ");
 } else {
      out.write("\n    <title>");
      out.print(layout_prefs.securedString("Sample Suite version 26.10.3", "-"));
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, contesto));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      out.print(contesto.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      // The error text sits inside a double-quoted JavaScript string, so it is passed through
      // `safeJSParmContent` before printing.
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(error));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
// The body's CSS classes are picked from the page's real file path. The first matching substring
// wins, so the order of the tests matters.
String currentPage = application.getRealPath(request.getServletPath());


String addCssClassesToPage = "";
if (currentPage.contains("synchronizer.jsp")) {
  addCssClassesToPage = "qm-synchro";
} else if (currentPage.contains("reports.jsp")) {
  addCssClassesToPage = "qm-reports";
} else if (currentPage.contains("homepage")) {
  addCssClassesToPage = "qm-homepage";
} else if (currentPage.contains("qa.jsp")) {
  addCssClassesToPage = "qm-qa";
} else if (currentPage.contains("qap.jsp")) {
  addCssClassesToPage = "qm-qap";
} else if (currentPage.contains("memo.jsp")) {
  addCssClassesToPage = "qm-memo";
} else if (currentPage.contains("transcription.jsp")) {
  addCssClassesToPage = "qm-transcription";
} else {
  addCssClassesToPage = "qm-plain";
  if (currentPage.contains("qm_adm")) {
    addCssClassesToPage = addCssClassesToPage + " qm-admin";
  }
}




      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(addCssClassesToPage);
      // The form spans the header, body and footer. It posts to the web app's `/tpf` endpoint, and
      // the two hidden inputs carry the verb and parameter of the action chosen.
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
 if (user.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print(layout_prefs.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
 }
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(layout_prefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 if (user.userLoggedOn()) {  
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // User name and class description are HTML-escaped with `Str.safeHtml` because they are
      // printed inside element text.
      out.print(Str.safeHtml(user.getRealName()));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print(Str.safeHtml(user.getDesClasse()));
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
 if (user.userLoggedOn()) { 
  // The task link is shown only to logged-on users holding the TASKS key.
  if (user.hasKey("TASKS")) { 
    if (contesto.getI("TASKS_toBeDone") > 0) { 
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
     } else { 
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
} 
      // The RSS link appears only when `RSS_TASKS` holds a non-empty string; its value is printed
      // directly into the href.
      String mytasks_rss = contesto.getS("RSS_TASKS");
        if (mytasks_rss.length() > 0) {
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(mytasks_rss);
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
      // The flip menu is built from the current context, user and decoder on every request and
      // printed into the `xMenu1` container.
      out.println(QmFlipMenu.generateQmFlipMenu(contesto, user, decoder).drawHtml(contesto));
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
 
    // A single space, passed to every field helper and to the token input as their style value, so
    // the form fields get no inline styling.
    String noStyle = " ";
  
      out.write("\n<script>\n  var page_cfg2_transcription_servers_edit = true;\n\n  // Mappa driver -> task ammessi (TR/TD/QA), calcolata server-side da AIDriver.\n  // La logica di filtro delle option in base al driver vive nel bundle di\n  // pagina (cfg2_transcription_servers_edit.js).\n  var AI_DRIVER_TASK_MAP = ");
      // Printed without quoting or escaping as the right-hand side of a JavaScript assignment, so
      // the context value must be a valid JavaScript expression or the whole script block fails to
      // parse.
      out.print(contesto.getS("AI_DRIVER_TASK_MAP_JSON"));
      out.write(";\n\n  function onLoadApplicativo() {\n    // transazione standard\n    document.forms[0].TPF_VERBO.value = \"\";\n    document.forms[0].TPF_XPAR1.value = \"\";\n\n    setFocus(\"TABLEAISERVER_server_name\");\n\n    // Il filtro iniziale delle opzioni del task (in base al driver gia'\n    // impostato) e' gestito direttamente dal bundle di pagina\n    // (qm_adm/cfg2_transcription_servers_edit.js), che si auto-inizializza\n    // nel proprio $(document).ready senza dipendere dal timing di\n    // onLoadApplicativo/doOnLoad.\n  }\n</script>\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <div class=\"L-row L-justify-spacebetween\">\n    <h2>");
      out.print(decoder.k("edit_record_transcription_server_title"));
      out.write("</h2>\n    <!------------ Not editable items ---------------->\n    ");
      // Builds the non-editable system fields for `TABLEAISERVER`, labelled with `edit_record_id`
      // and given the current server id.
      out.print(GarlevanHtml.sysFields(contesto, decoder, "TABLEAISERVER", "edit_record_id", contesto.getS("TABLEAISERVER_server_id")));
      out.write("\n\n  </div>\n  ");
      // The server id travels back in a hidden field, so a save or clone post still identifies the
      // record being edited.
      out.print(htmlGen.hidden("TABLEAISERVER_server_id"));
      out.write("\n  <div class=\"L-column L-gap-32\">\n    <div class=\"L-grid L-grid-template-12 L-gap-32\">\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABLEAISERVER_server_name\">");
      out.print(decoder.k("edit_record_transcription_server_name"));
      out.write("</label>\n        ");
      // The field helpers read each value from the context key named by their first argument; the
      // last argument differs per field: 64 for the name, 255 for description, extra tags and URL,
      // and 11 for priority and max channels.
      out.print(htmlGen.textBox("TABLEAISERVER_server_name", true, noStyle, 64));
      out.write("\n      </div>\n      <div class=\"L-column L-gap-8\">\n        <label class=\"L-row L-justify-spacebetween\" for=\"TABLEAISERVER_description\">");
      out.print(decoder.k("edit_record_transcription_server_description"));
      out.write("</label>\n        ");
      out.print(htmlGen.textBox("TABLEAISERVER_description", true, noStyle, 255));
      out.write("\n      </div>\n    </div>\n\n    <div class=\"L-grid-3 L-gap-32\">\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABLEAISERVER_driver\">");
      out.print(decoder.k("edit_record_transcription_server_driver"));
      out.write("</label>\n        ");
      // The driver combo's options come from the context list
      // `AI_DRIVER_SERVER_carica_combo_ricerca`. The main-tag combo below takes its options from
      // `TABLEAISERVER_task_combo`, which the page script narrows by driver using
      // `AI_DRIVER_TASK_MAP`.
      out.print(htmlGen.combo(
          "TABLEAISERVER_driver",
          true,
          noStyle,
          contesto.getLt("AI_DRIVER_SERVER_carica_combo_ricerca"),
          0, 1, "0"));
      out.write("\n      </div>\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABLEAISERVER_main_tag\" >");
      out.print(decoder.k("edit_record_transcription_server_main_tag"));
      out.write("</label>\n        ");
      out.print(htmlGen.combo(
          "TABLEAISERVER_main_tag",
          true,
          noStyle,
          contesto.getLt("TABLEAISERVER_task_combo"),
          0, 1, "0"));
      out.write("\n      </div>\n\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABLEAISERVER_extra_tags\">");
      out.print(decoder.k("edit_record_transcription_server_extra_tags"));
      out.write("</label>\n        ");
      out.print(htmlGen.textBox("TABLEAISERVER_extra_tags", true, noStyle, 255));
      out.write("\n      </div>\n    </div>\n    <div class=\"L-grid L-gap-32\">\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABLEAISERVER_url\">");
      out.print(decoder.k("edit_record_transcription_server_url"));
      out.write("</label>\n        ");
      out.print(htmlGen.textBox("TABLEAISERVER_url", true, noStyle, 255));
      out.write("\n      </div>\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABLEAISERVER_auth_token\">");
      out.print(decoder.k("edit_record_transcription_server_auth_token"));
      out.write("</label>\n        ");

          // The stored token is never written into the page: only a masked hint goes into the
          // placeholder, and the password input starts empty and posts under its own `_new` name.
          String tokenValue = contesto.getS("TABLEAISERVER_auth_token");
          String tokenMasked = "";
          // For a null or empty token the placeholder stays the empty string. A 5-character token
          // such as `abcd9` becomes `...9`, and a 10-character one such as `abcdefghij` becomes
          // `abc...hij`.
          if (tokenValue != null && !tokenValue.isEmpty()) {
            int tokenLength = tokenValue.length();
            if (tokenLength <= 6) {
              // Token corto: mostra solo l'ultimo carattere per confermare presenza
              tokenMasked = (tokenLength > 0) ? "..." + tokenValue.substring(tokenLength - 1) : "";
            } else {
              // Token lungo: primi 3 + "..." + ultimi 3
              tokenMasked = tokenValue.substring(0, 3) + "..." + tokenValue.substring(tokenLength - 3);
            }
            // The hint is HTML-encoded because it is printed inside the placeholder attribute's
            // double quotes.
            tokenMasked = XssFilter.encodeToHtml(tokenMasked);
          }
        
      out.write("\n        <input\n            type=\"password\"\n            autocomplete=\"new-password\"\n            class=\"qm-input Input\"\n            name=\"TABLEAISERVER_auth_token_new\"\n            id=\"TABLEAISERVER_auth_token_new\"\n            value=\"\"\n            placeholder=\"");
      out.print(tokenMasked);
      out.write("\"\n            maxlength=\"255\"\n            style=\"");
      out.print(noStyle);
      out.write("\"\n        />\n      </div>\n    </div>\n    <div class=\"L-column L-gap-8 L-width-100\">\n      <label class=\"L-row L-justify-spacebetween\" for=\"TABLEAISERVER_driver_parms\">");
      out.print(decoder.k("edit_record_transcription_server_driver_parms"));
      out.write("</label>\n      ");
      out.print(htmlGen.textArea("TABLEAISERVER_driver_parms", true, noStyle, 100000));
      out.write("\n    </div>\n    <div class=\"L-grid L-gap-32 L-width-50\">\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABLEAISERVER_priority\">");
      out.print(decoder.k("edit_record_transcription_server_priority"));
      out.write("</label>\n        ");
      out.print(htmlGen.textBox("TABLEAISERVER_priority", true, noStyle, 11));
      out.write("\n      </div>\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABLEAISERVER_max_channels\">");
      out.print(decoder.k("edit_record_transcription_server_max_channels"));
      out.write("</label>\n        ");
      out.print(htmlGen.textBox("TABLEAISERVER_max_channels", true, noStyle, 11));
      out.write("\n      </div>\n    </div>\n    <div class=\"L-row L-gap-16 L-justify-flexend\">\n        <div class=\"L-row L-gap-4\">\n          <label class=\"L-font-12\">\n            ");
      out.print(decoder.k("edit_record_transcription_server_status"));
      out.write(":\n          </label>\n          <div class=\"Q-not-editable-input\">\n            ");
      // Status and last-health values are shown read-only and printed exactly as stored in the
      // context.
      out.print(contesto.getS("TABLEAISERVER_server_status"));
      out.write("\n          </div>\n        </div>\n        <div class=\"L-row L-gap-4\">\n          <label class=\"L-font-14\">\n            ");
      out.print(decoder.k("edit_record_transcription_server_healthy"));
      out.write(":\n          </label>\n          <div class=\"Q-not-editable-input\">\n            ");
      // Shows the yes label only when the stored value is exactly the string "1"; an empty string,
      // "0" or any other value shows the no label.
      out.print("1".equals(contesto.getS("TABLEAISERVER_healthy")) ? decoder.k("propedit_option_yes") : decoder.k("propedit_option_no"));
      out.write("\n          </div>\n        </div>\n        <div class=\"L-row L-gap-4\">\n          <label class=\"L-font-14\">\n            ");
      out.print(decoder.k("edit_record_transcription_server_last_health"));
      out.write(":\n          </label>\n          <div class=\"Q-not-editable-input\">\n            ");
      out.print(contesto.getS("TABLEAISERVER_last_health"));
      out.write("\n          </div>\n        </div>\n    </div>\n  </div>\n  <div class=\"L-row L-justify-spacebetween\">\n    ");
      // The back button carries the list verb, so it returns to the transcription servers list.
      out.print(htmlGen.iconButton("<span garlevan-icon='chevron-left'></span>" + decoder.k("edit_record_back"), true, "", "qm_cfg2_transcription_servers_list", "", "Q-button-tertiary"));
      out.write("\n    <a href=\"");
      out.print(Web.getWebApp(request));
      // A plain link to the live-status page, built from the web app path; unlike the buttons it
      // does not go through the form's verb mechanism.
      out.write("/qm_transcription_load.do\" class=\"Q-button-secondary\">");
      out.print(decoder.k("edit_transcription_go_live_status"));
      out.write("</a>\n    <div class=\"L-row L-gap-16\">\n      ");
      // New and Clone post the edit verb with parameters N and C. Their second argument is true
      // only when the server id is above zero, so for a record without an id yet, such as id 0, it
      // is false.
      out.print(htmlGen.button(decoder.k("edit_record_new"), (contesto.getI("TABLEAISERVER_server_id") > 0), "", "qm_cfg2_transcription_servers_edit", "N", "Q-button-secondary"));
      out.write("\n      ");
      out.print(htmlGen.button(decoder.k("edit_record_clone"), (contesto.getI("TABLEAISERVER_server_id") > 0), "", "qm_cfg2_transcription_servers_edit", "C", "Q-button-secondary"));
      out.write("\n      ");
      // Delete goes through the `deleteSingleRecord` script rather than a verb. The name and id
      // are escaped with `safeJSParmContent` because each sits inside a single-quoted JavaScript
      // string.
      out.print(htmlGen.buttonScript(decoder.k("edit_record_delete"), (contesto.getI("TABLEAISERVER_server_id") > 0), "", "deleteSingleRecord('qm_cfg2_transcription_servers','" + Tag.safeJSParmContent(contesto.getS("TABLEAISERVER_server_name")) + "','" + Tag.safeJSParmContent(contesto.getS("TABLEAISERVER_server_id")) + "')", "Q-button-secondary"));
      out.write("\n    </div>\n    ");
      // Save always gets true as its second argument and posts the edit verb with parameter S, for
      // new and existing records alike.
      out.print(htmlGen.button(decoder.k("edit_record_save"), true, "", "qm_cfg2_transcription_servers_edit", "S"));
      out.write("\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
java.lang.String lastUpdated = "";
  // The footer timestamp uses the locale's `dateformat_completeshort` pattern. If formatting
  // throws anything, the text becomes `LOCALE:` followed by the decoder's locale.
  try {
      java.util.Date pageScriptLoaded = new java.util.Date();
      lastUpdated = it.garlevan.tpf.U.gtData(decoder.k("dateformat_completeshort"), pageScriptLoaded);
  }
  catch (Throwable e){  
      lastUpdated = "LOCALE:"+decoder.getLocale();
  }
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 if (user.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendor.example");
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      // For visitors who are not logged on, both the footer logo class and its link target go
      // through `securedString` with an empty second argument.
      out.print(layout_prefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(layout_prefs.securedString("https://www.vendor.example", ""));
      out.write("')\" >\n          </div>\n        ");
 }
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webApp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

            // Writes the elapsed milliseconds since `startTime` as an HTML comment. Everything
            // written after this point is not included in the figure.
            out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - startTime) + "ms -->");
            // Allow abandon from JSP
            if (contesto.defined("USER_SESSION_ABANDON"))
            {
              session.invalidate();
              out.println("<!-- Session abandon -->");
            }   
        
      out.write("\n\n      ");
 if (user.userLoggedOn()) { 
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(lastUpdated);
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print(layout_prefs.securedString("26.10.3 -"));
      out.write(' ');
      out.print(lastUpdated);
      out.write("\n      ");
 }
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
    } catch (java.lang.Throwable t) {
      // `SkipPageException` is not treated as an error and simply ends the page; any other
      // throwable goes through the handling below.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            // When part of the response has already been sent, the remaining buffer is flushed;
            // otherwise the partial page is discarded so the error page starts from an empty body.
            // An IOException while doing either is ignored.
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // With a page context the throwable goes to its error handling, which uses the error page
        // set above; if the failure came before a context existed, it is rethrown wrapped in a
        // ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path out of the try block, including errors, so the page context is handed
      // back to the factory after each request.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
