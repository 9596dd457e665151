/*
 * Renders the admin page for editing the items of one QA form, built entirely from session
 * objects: a context holding the QFI_* values, a decoder for localized labels, a user, and an
 * optional pending error. `_jspService` does the work in one pass: it checks the HTTP method, sets
 * up the session objects and no-cache headers, and writes a shared header with the user links and
 * menu. It then writes a table of up to ten sections whose rows carry controls named
 * `QFI_<section>_<item>_<suffix>`, and finally a footer. Embedded scripts parse those names back
 * into section and item numbers to keep each row's non-scoring and extra-score checkboxes
 * consistent. The page context taken at the start is released in every outcome.
 */
package jsps.qm_005fadm;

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
import it.garlevan.tpf.presentation.html.Tag;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet whose `_jspService` writes the whole page; all per-request state lives in locals, so
 * only the two lazily created helpers are shared between concurrent requests.
 */
public final class cfg2_005fqa_005fform_005fitems_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * One factory shared by every request; it hands out the page context and writer in `_jspService`
   * and takes the context back in the finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps the included header and footer fragment paths to timestamps, returned by `getDependants`
   * so the container can tell when those fragments change.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package and class import sets exposed through `getPackageImports` and `getClassImports`; they
   * are filled once in the static block and not changed afterwards.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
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
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.Tag");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.configurazione.QAFormInfo");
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
   * Both helpers are volatile because the double-checked locking in the getters below relies on
   * other threads seeing a fully assigned reference.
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
   * Lazily fetches the expression factory: the unsynchronized check avoids locking once the field
   * is set, and the second check inside the lock stops two racing threads from both assigning it.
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
   * Same double-checked pattern as the expression factory, applied to the instance manager taken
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

  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  private static String jsString(String s) {
    if (s == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (char c : s.toCharArray()) {
      if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method check, so the error page can render whatever method the
    // failing request used.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only an Allow header and an empty response; any verb other than GET, POST or
      // HEAD gets a 405 with the same header.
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
      // The arguments name "/sys_errore_jsp.jsp" as the error page, request a session, and ask for
      // an 8192-byte auto-flushing buffer. The buffer is what lets the catch block discard partial
      // output before showing that error page.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n");

  // Runs before any session object is read, so whatever it sets up is in place for the reads that
  // follow.
  FA.startTransactionIfNoUser(request,response, "qm_start","");

      out.write('\n');

  java.lang.String assetBundleString = AssetManager.basicBundle(session, application, request);

      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT"); 
      response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0"); 
      response.setHeader("Pragma", "no-cache"); 
      // Start time for the render duration that the footer prints as an HTML comment.
      long pageLoadTime = System.currentTimeMillis();

  // Called with the browser's Accept-Language header before the four TPF_ attributes are read;
  // apart from the error holder, those attributes are used below without null checks.
  start.initOggettiContesto(session,application,request.getHeader("Accept-Language"));

  LContext oC = (LContext)session.getAttribute( "TPF_CONTESTO" );
  LDecoder oD = (LDecoder)session.getAttribute( "TPF_DECODER" );
  LUser oU = (LUser)session.getAttribute( "TPF_USER" );
  LErrors oErr = (LErrors)session.getAttribute( "TPF_ERRORI" );
  String sErrore = "";
  // The pending error is read once and then removed from the session, so reloading the page does
  // not show the same message again.
  if (oErr != null)
  {
    sErrore = oErr.getError();
    oErr = null;
    session.removeAttribute("TPF_ERRORI" );
  }

  // Generator for the combos, text box, checkbox and buttons below, built from the same context
  // and decoder the rest of the page reads.
  HtmlGeneratorEx oH = new HtmlGeneratorEx(oC, oD);

  // Layout preferences are created only on the first request of a session and reused from the
  // session afterwards.
  LayoutPrefsContainer layPrefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
  if (layPrefs == null)
  {
    layPrefs = new LayoutPrefsContainer(application, request);
    session.setAttribute("LAYOUT_PREFS", layPrefs);
  }
  // Web-app prefix, used later for the form action ("<prefix>/tpf") and the keep-alive spacer
  // image.
  String sAppl = Web.getWebApp(request);
  
  

  NoCache.getCurrentTheme(request, oC);
  
  
  
      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( assetBundleString );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true when the system property envMode is absent or equals "production", and false
      // for any other value.
      out.print( System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
 // Logged-on users get the title text as is; other visitors get it passed through
 // `layPrefs.securedString` with "-" as the second argument.
 if ( oU.userLoggedOn() )
      { 
      out.write("\n    <title>");
      out.print( "Acme QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
 } else { 
      out.write("\n    <title>");
      out.print( layPrefs.securedString("Acme QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, oC));
      // `doOnLoad` receives the integer WEB_DisableBackHistory setting and the consumed error
      // message. The message goes through `jsString` because it lands inside a double-quoted
      // script literal.
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      out.print( oC.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('\"');
      out.print( jsString(sErrore) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 // The body class is picked by the first substring found in the page's real path, so the order of
 // these tests decides overlaps. For example, a path under qm_adm ending in cfg2_qa_form_items.jsp
 // matches none of the names and ends with "qm-plain qm-admin".
 String sClass = ""; 
  String realPath = application.getRealPath( request.getServletPath() );
  if ( realPath.contains("synchronizer.jsp") )
  {
    sClass = "qm-synchro";
  }
  else if ( realPath.contains("reports.jsp") )
  {
    sClass = "qm-reports";
  }
  else if ( realPath.contains("homepage") )
  {
    sClass = "qm-homepage";
  }
  else if ( realPath.contains("qa.jsp") )
  {
    sClass = "qm-qa";
  }
  else if ( realPath.contains("qap.jsp") )
  {
    sClass = "qm-qap";
  }
  else if ( realPath.contains("memo.jsp") )
  {
    sClass = "qm-memo";
  }
  else if ( realPath.contains("transcription.jsp") )
  {
    sClass = "qm-transcription";
  }
  else
  {
    sClass = "qm-plain";
    if (realPath.contains("qm_adm"))
    {
      sClass += " qm-admin";
    }
  }

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(sClass);
      // The single page-wide form posts to "<prefix>/tpf". Its two hidden fields are the ones
      // `onLoadApplicativo` empties on load.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(sAppl);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // Both branches render the logo linking home; anonymous visitors get the CSS class passed through
 // `securedString`.
 if ( oU.userLoggedOn() ) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( oD.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print( layPrefs.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( oD.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( oD.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      out.print(layPrefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 if (oU.userLoggedOn())
          {
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // The real name and class description are HTML-escaped with `Str.safeHtml` before being
      // written into the header.
      out.print( Str.safeHtml(oU.getRealName()) );
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml(oU.getDesClasse()) );
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( oD.k("hdr_links") );
      out.write("\">\n\n\n        ");
 // The header links are written only for logged-on users, and the tasks link only when the user
 // also holds the TASKS key.
 if (oU.userLoggedOn()) {
            if (oU.hasKey("TASKS")) {
     if (oC.getI("TASKS_toBeDone") > 0) {
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( oD.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
     } else { 
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( oD.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
     } 
      // The RSS feed link appears only when RSS_TASKS is non-empty and opens in a window named
      // "_new".
      String rssTasks = oC.getS("RSS_TASKS");
              if (rssTasks.length() > 0) { 
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print( rssTasks );
      out.write("\" title=\"");
      out.print( oD.k("hdr_tasks_rss") );
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 } 
            } 
      // These links carry their action in data-verb attributes; only the home link also has a real
      // href to qm_start2.do.
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print( oD.k("hdr_resetquery") );
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print( oD.k("hdr_user") );
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print( oD.k("fp_licenceinfo") );
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print( oD.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print( oD.k("hdr_logoff") );
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The navigation menu is built from context, user and decoder and written with a trailing
      // newline.
      out.println( QmFlipMenu.generateQmFlipMenu(oC,oU,oD).drawHtml(oC));
      // Hovering the hamburger shows the menu. Leaving it starts a 300 ms timer that hides the
      // menu unless the cursor position recorded at the moment of leaving lies inside the menu's
      // box, whose top edge is extended 16 px upward to cover the gap. Entering the menu cancels
      // the timer.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
 oD.load("masterkeyAbilitato","masterkey_abilitato.txt", 0,1);

 // Inline widths for the command combos (w1), item combos (w2) and rule text boxes (w3) used in
 // every row.
 String w1="min-width: 200px;"; String w2="min-width: 500px;"; String w3="min-width: 100px;";String dummy="xxx"; 
      // On load the verb fields are cleared. Once the DOM is ready, every row's checkbox pair is
      // brought in line with its stored non-scoring value, which the inline script further down
      // defines.
      out.write("\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"\";\n\n  $(document).ready(function () {\n    refreshExtraScoreChecboxes();\n  });\n\n}\n</script>\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h2>\n      ");
      out.print( oD.k("edit_record_qaformitem_title") );
      out.write(' ');
      // The form name is shown escaped, and the form id is written inside an HTML comment next to
      // it.
      out.print( Str.safeHtml( oC.getS("QFI_formName")) );
      out.write("\n    <!--[");
      out.print( Str.safeHtml(oC.getS("QFI_formId")) );
      out.write("]-->\n    </h2>\n\n    <div class=\"L-column L-gap-8 L-width-25\">\n      <label>");
      out.print( oD.k("edit_record_qaformitem_addnew") );
      out.write("</label>\n\n      <div class=\"L-row L-gap-16 qa-form-headers\">\n        ");
      // Top row for adding an item: the command combo takes its options from QFI_top_lt and the
      // item combo from QFI_combo_items, the same list every existing row uses.
      out.print( oH.combo("QFI_top_cmd",true,w1,oC.getLt("QFI_top_lt"),0,1,"X") );
      out.write("\n        ");
      out.print( oH.combo("QFI_top_cv",true,w2,oC.getLt("QFI_combo_items"),0,1,"-") );
      out.write("\n\n        ");
      // The save button carries the verb qm_cfg2_qa_form_items_edit, the same one the bottom save
      // button uses.
      out.print( oH.button(oD.k("edit_record_save"),true,"","qm_cfg2_qa_form_items_edit","") );
      out.write("\n      </div>\n    </div>\n\n    <!-- Table -->\n    <table border=\"0\" class=\"ST qm-table Q-table L-width-50\">\n      ");
 // A fixed ten sections are scanned, numbered 0 to 9. Section i is shown only when QFI_SEC_i is
 // non-empty, and QFI_SEC_LEN_i gives its item count m. For example, QFI_SEC_2="Greeting" with
 // length 3 writes a header row and then rows whose controls are named QFI_2_0_* to QFI_2_2_*. A
 // count of zero shows the "no items" note, and no row loop runs.
 for (int i=0; i<10; i++)
      {
        int m = oC.getI("QFI_SEC_LEN_"+i);
        if (oC.getS("QFI_SEC_"+i).length() > 0)
        {
      out.write("\n      <tr class='ST_TR1'>\n\n        <td width=\"200px\" class=\"mao\">\n          <b>");
      out.print( oD.k("edit_record_qaformitem_section") );
      out.print( Str.safeHtml(oC.getS("QFI_SEC_"+i)) );
      out.write("</b>\n          ");
 if (m == 0) {
      out.write("\n            <small><font color=\"gray\">");
      out.print( oD.k("edit_record_qaformitem_noitems") );
      out.write("</font></small>\n          ");
 } 
      out.write("\n        </td>\n\n        <td width=\"500px\">&nbsp;</td>\n\n      ");
 // Column headings appear only on section 0's header row; every other section gets a single blank
 // cell. If section 0 is empty, no headings are written at all.
 if (i==0) 
          { 
      out.write("\n        <td width=\"100px\"><b>");
      out.print( oD.k("edit_record_qaformitem_activeif") );
      out.write("</b></td>\n        <td width=\"50px\"><b>");
      out.print( oD.k("edit_record_qaformitem_extra") );
      out.write("</b></td>\n        <td width=\"50px\"><b>");
      out.print( oD.k("edit_record_qaformitem_nonscoring") );
      out.write("</b></td>\n      ");
 } else
          { 
      out.write("\n        <td>&nbsp;</td>\n      ");
 } 
      out.write("\n\n      </tr>\n    ");

          
          for (int j=0; j<m; j++)
          { 

      out.write("\n    <tr class='ST_TR1'>\n      <td>");
      // Each item row has a command combo with its own option list QFI_i_j_lt, an item combo from
      // the shared list, a rule box limited to 256 characters, and the extra-score checkbox.
      out.print( oH.combo("QFI_"+i+"_"+j+"_cmd",true,w1,oC.getLt("QFI_"+i+"_"+j+"_lt"),0,1,"X") );
      out.write("</td>\n      <td>");
      out.print( oH.combo("QFI_"+i+"_"+j+"_cv",true,w2,oC.getLt("QFI_combo_items"),0,1,"-") );
      out.write("</td>\n      <td>");
      out.print( oH.textBox("QFI_"+i+"_"+j+"_rule",true,w3,256) );
      out.write("</td>\n      <td>");
      out.print( oH.checkBox("QFI_"+i+"_"+j+"_extscore","") );
      // Non-scoring is written by hand as a visible checkbox named with a "checkbox_" prefix plus
      // a hidden field holding "1" or "". The box starts checked only when the stored value is
      // exactly "1", and its onclick updates the hidden field.
      out.write("</td>\n      <td>\n        <input class=\"refreshExtraScoreChecboxes Input\" name=\"checkbox_");
      out.print( "QFI_" + i + "_" + j + "_nonscoring" );
      out.write("\" id=\"checkbox_");
      out.print( "QFI_" + i + "_" + j + "_nonscoring"  );
      out.write("\" style=\"\" ");
      out.print( oC.getS("QFI_"+i+"_"+j+"_nonscoring").compareTo("1") == 0 ? "checked" : "" );
      out.write(" onclick=\"javaScript:onNonScoringClick(this, ");
      out.print( i );
      out.write(',');
      out.write(' ');
      out.print( j );
      out.write(")\" type=\"CHECKBOX\">\n        <input class=\"refreshExtraScoreChecboxes\" name=\"");
      out.print( "QFI_" + i + "_" + j + "_nonscoring" );
      out.write("\" id=\"");
      out.print( "QFI_" + i + "_" + j + "_nonscoring" );
      out.write("\" value=\"");
      out.print(Str.safeHtml(oC.getS("QFI_"+i+"_"+j+"_nonscoring")));
      out.write("\" type=\"hidden\">\n      </td>\n    </tr>\n    ");
 
          }
      out.write("\n    ");
        }
      out.write("\n    ");
      }

      // `refreshExtraScoreChecboxes` finds each visible non-scoring checkbox by its id pattern and
      // reads the section and item numbers from the first "digits_digits" match. For example,
      // checkbox_QFI_1_4_nonscoring yields 1 and 4. It then applies `onNonScoringClick`, which
      // writes "1" or "" into QFI_1_4_nonscoring. When that box is checked, the function also
      // disables and unchecks checkbox_QFI_1_4_extscore and empties QFI_1_4_extscore. It leaves
      // the extra-score box alone if no element has that id.
      out.write("\n\n    <script>\n        function refreshExtraScoreChecboxes() {\n            $('input.refreshExtraScoreChecboxes').each(function(){\n                if( $(this).attr('id').match(/checkbox_QFI_\\d+_\\d+_nonscoring/) ) {\n                    var temp = $(this).attr('id').match(/(\\d+)_(\\d+)/);\n                    var sectionNum = temp[1];\n                    var itemNum = temp[2];\n                    onNonScoringClick(this, sectionNum, itemNum);\n                }\n              });\n        }\n\n        function onNonScoringClick(parent, section, item) {\n            if (parent == null)\n                return;\n\n            document.getElementById('QFI_' + section + '_' + item + '_nonscoring').value=(parent.checked ? '1':'');\n            var extScoreChkBox = document.getElementById('checkbox_QFI_' + section + '_' + item + '_extscore');\n            if (extScoreChkBox != null) {\n                if (parent.checked) {\n                    extScoreChkBox.disabled=true;\n                    extScoreChkBox.checked = false;\n                    document.getElementById('QFI_' + section + '_' + item + '_extscore').value='';\n                } else {\n\n                    extScoreChkBox.disabled=false;\n                }\n            }\n        }\n    </script>\n    </table>\n\n    <div class=\"L-row L-justify-spacebetween\">\n      ");
      // Three navigation actions: back to the forms list, open the form editor with the form id
      // escaped for a script parameter via `Tag.safeJSParmContent`, and save the items.
      out.print( oH.iconButton("<span garlevan-icon='chevron-left'></span>" + oD.k("edit_record_backtolist"),true,"","qm_cfg2_qa_forms_list","", "Q-button-tertiary"));
      out.write("\n\n      <div class=\"L-row L-gap-16\">\n        ");
      out.print( oH.button(oD.k("edit_record_editform"),true,"","qm_cfg2_qa_forms_edit",Tag.safeJSParmContent(oC.getS("QFI_formId")), "Q-button-secondary") );
      out.write("\n        ");
      out.print( oH.button(oD.k("edit_record_save"),true,"","qm_cfg2_qa_form_items_edit","","Q-button-primary") );
      out.write("\n        <!--%= oH.button( \"Agents\", (oC.getI(\"TABCODE_POSSIBILI_id_coda\") > 0 ) , \"\", \"qm_cfg2_queues_agents\", Tag.safeJSParmContent(oC.getS(\"TABCODE_POSSIBILI_id_coda\"))) %-->\n      </div>\n    </div>\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 // The footer date uses the decoder's dateformat_completeshort pattern. If any Throwable occurs
 // while formatting, the footer shows "LOCALE:" followed by the decoder's locale instead.
 String lastUpdated="";
    try
    {
      String dateFormat= oD.k("dateformat_completeshort");
      lastUpdated = U.gtData( dateFormat, new Date());
    }
    catch (Throwable e)
    {
       lastUpdated = "LOCALE:"+oD.getLocale(); 
    }

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // As in the header, anonymous visitors get the footer logo class and link passed through
 // `securedString`.
 if ( oU.userLoggedOn())
        { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.acme.example");
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print( layPrefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print( layPrefs.securedString("https://www.acme.example", ""));
      out.write("')\" >\n          </div>\n        ");
 } 
      // A 1x1 spacer image with id syskeepalive, loaded from the web-app prefix.
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(sAppl);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

  // The elapsed milliseconds since `pageLoadTime` go into an HTML comment, so they are visible
  // only in the page source.
  long pageLoadTimeEnd = System.currentTimeMillis();
  out.println("<!-- Page rendering took: " + (pageLoadTimeEnd - pageLoadTime)  + "ms -->");

  // When USER_SESSION_ABANDON is defined, the session is invalidated here, after everything the
  // page needed from it has been read; the remaining output uses only local variables.
  if (oC.defined("USER_SESSION_ABANDON"))
  {
    session.invalidate();
    out.println("<!-- Session abandon -->");
  }

      out.write("\n\n      ");
 if ( oU.userLoggedOn())
          { 
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print( lastUpdated );
      out.write("\n      ");
} else { 
      out.write("\n          ");
      out.print( layPrefs.securedString("26.10.3 -"));
      out.write(' ');
      out.print( lastUpdated );
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
} catch (java.lang.Throwable t) {
		// A SkipPageException ends the page without error handling. For any other Throwable,
		// output already committed is flushed, while uncommitted buffered output is cleared so the
		// error page starts clean. The error is then handed to the page context, or wrapped in a
		// ServletException if setup failed before a context existed.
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
		// Runs in every outcome, returning the page context obtained at the start to the shared
		// factory.
		_jspxFactory.releasePageContext(_jspx_page_context);
	}
  }
}
