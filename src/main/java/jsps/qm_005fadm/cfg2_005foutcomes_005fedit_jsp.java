/*
 * Serves an admin page for editing one call-outcome record and writes the whole HTML response:
 * head, shared header, the edit form and footer. A request first passes the HTTP method check. It
 * then gets a page context and runs start.initOggettiContesto, which must come before the page
 * reads the context, decoder and user objects back from the session under the TPF_ keys. Those
 * three objects and the session's LAYOUT_PREFS container drive every later branch, such as
 * logged-on versus anonymous markup and which record buttons get a true flag. The form posts to
 * the webApp "/tpf" path with a verb and a parameter picked by the clicked button, and any failure
 * goes to the page context's error handling.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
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

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

public final class cfg2_005foutcomes_005fedit_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Shared by every request: it hands out a page context at the start of _jspService, and the
   * finally block gives it back.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included page-fragment path to a long value and is returned by getDependants; the
   * LinkedHashMap keeps the fragments in insertion order.
   */
  private static java.util.Map<String,Long> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.LinkedHashMap<String,Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package names this page imports, in insertion order, exposed through getPackageImports.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<String>(16);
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

  /**
   * Fully qualified class names this page imports, exposed through getClassImports.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_classes = new java.util.LinkedHashSet<String>(14);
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
   * Both fields are filled lazily by the getters below; volatile makes a value written by one
   * thread visible whole to any other thread that reads it without the lock.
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
   * Double-checked locking: the outer null test skips the lock once the factory exists, and the
   * inner test stops two threads that both saw null from each building one.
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

  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Handles one request from start to finish, writing markup in document order, so moving a block
   * moves it in the page.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // An error dispatch skips the method check, so an error page reached from any request method
    // can still render.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; no page context is created for it.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets a 405 with the same Allow list and the
      // page never renders.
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
      // Arguments are the error page URL, whether a session is needed (true), a buffer size of
      // 8192 bytes and autoflush true; the buffer is what the catch block can still clear before
      // anything is committed.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n");
      FA.startTransactionIfNoUser(request, response, "qm_start", "");
      out.write('\n');
      // Computed once here so the head can print it after the cache headers are set.
      String basicBundle = AssetManager.basicBundle(session, application, request);
      out.write('\n');

out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

  //1. SET NO CACHE (indispensabile)
	response.setHeader( "Expires", "Tue, 01 Jan 2002 00:00:00 GMT" );
	response.setHeader( "Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0" );
	response.setHeader( "Pragma", "no-cache" );	
  // Start time for the render-time figure printed in the footer comment.
  long tIni = System.currentTimeMillis();
  
  
  
	//2. GEST GENERICA EVENTI ATTUATI SULLA PAGINA
  //2.1. SETTO GLI OGGETTI DI CONTESTO
	start.initOggettiContesto( session, application, request.getHeader( "Accept-Language" ) );

	
	
	//2.2. Prendo gli oggetti di contesto appena creati
  LContext cont   = (LContext) session.getAttribute( "TPF_CONTESTO" );
  // These casts read what initOggettiContesto just stored; if the user object were missing, the
  // first utente.userLoggedOn() call would throw and the catch block would hand the failure to the
  // error page.
  LDecoder deco   = (LDecoder) session.getAttribute( "TPF_DECODER" );
  LUser utente    = (LUser)    session.getAttribute( "TPF_USER" );
  
  //2.3. GEST ERRORI
  LErrors errori = (LErrors) session.getAttribute( "TPF_ERRORI" );
  // Defaults to empty, so doOnLoad receives "" when no error is waiting in the session.
  String jsErrori = "";

  if( errori != null ){
    jsErrori = errori.getError();
    // Questo errore se non è stampato va perso... Occorre cancellarlo
    errori = null;
    // Removing the attribute means a stored error reaches the browser on one render only and does
    // not come back on the next request.
    session.removeAttribute( "TPF_ERRORI" );
  }


	// Form-control builder used by the field and button calls further down; it is built over the
	// same context and decoder the page reads labels from.
	HtmlGeneratorEx html = new HtmlGeneratorEx(cont, deco);
	LayoutPrefsContainer layPre;

  // Layout preferences are cached per session: the first request of a session builds them from the
  // application and request, and later requests reuse the stored object.
  layPre = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
  if(layPre == null){
    layPre = new LayoutPrefsContainer(application, request);
    session.setAttribute("LAYOUT_PREFS", layPre);
  }
  
  //4. DATI TEMPLATE
  String webApp = Web.getWebApp(request);
  
  
  //5. GESTIONE TEMA
  NoCache.getCurrentTheme( request, cont );
  
  // True when the envMode system property is absent or equals "production"; for example,
  // -DenvMode=dev gives false. The value is printed as a JavaScript literal into
  // window.isProduction.
  boolean isProduction = System.getProperty("envMode", "production").equals("production");



out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
out.print(basicBundle);
out.write("\n\n  <script>\n      window.isProduction = ");
out.print(isProduction);
out.write("\n  </script>\n\n  ");
out.print(AssetManager.hotReload(session, application, request));
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print("UTF-8");
out.write("\" />\n  ");

    // A logged-on user gets the title string as is, while an anonymous visitor gets it passed
    // through layPre.securedString with "-" as the second argument.
    if (utente.userLoggedOn()) {

out.write("\n    <title>");
out.print("Vendor QueueMetrics version 26.10.3");
out.write("</title>\n  ");

    } else {

out.write("\n    <title>");
out.print(layPre.securedString("Vendor QueueMetrics version 26.10.3", "-" ));
out.write("</title>\n  ");

    }

out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print( NoCache.favicon( request, cont ) );
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
// The integer setting is printed raw as the first doOnLoad argument, and the error text goes into
// a double-quoted JS string through Tag.safeJSParmContent.
out.print( cont.getI( "WEB_DisableBackHistory" ) );
out.write(',');
out.write(' ');
out.write('"');
out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(jsErrori));
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
  // Picks a body CSS class from the page's real path; the first test that matches wins. A path in
  // the qm_adm folder that matches none of the named pages, such as this edit page, ends as
  // "qm-plain qm-admin". Note that "homepage" is matched without an extension, so any path
  // containing that word qualifies.
  String realPath = application.getRealPath(request.getServletPath());
  String clsPage;
  if (realPath.contains("synchronizer.jsp")) {
    clsPage = "qm-synchro";
  } else if (realPath.contains("reports.jsp")) {
    clsPage = "qm-reports";
  } else if (realPath.contains("homepage")) {
    clsPage = "qm-homepage";
  } else if (realPath.contains("qa.jsp")) {
    clsPage = "qm-qa";
  } else if (realPath.contains("qap.jsp")) {
    clsPage = "qm-qap";
  } else if (realPath.contains("memo.jsp")) {
    clsPage = "qm-memo";
  } else if (realPath.contains("transcription.jsp")) {
    clsPage = "qm-transcription";
  } else {
    clsPage = "qm-plain";
    // se è admin  
    if (realPath.contains("qm_adm")) {
      clsPage = clsPage + " qm-admin";
    }
  }


out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print(clsPage);
// Every header link and form button posts this one form to webApp plus "/tpf"; the two hidden
// inputs carry the verb and its parameter, and onLoadApplicativo blanks them on load.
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
 // Same logo either way; for anonymous visitors the CSS class name goes through
 // layPre.securedString.
 if( utente.userLoggedOn() ) {
out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(deco.k( "hdr_qmlogo_returntohomelink" ) );
out.write("\" >\n      </div>  \n    ");

    } else {

out.write("\n      <div class=\"");
out.print(layPre.securedString( "qm-logo", "" ) );
out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(deco.k( "hdr_qmlogo_returntohomelink" ) );
out.write("\" >\n      </div>\n    ");

    }

out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(deco.k( "hdr_qmlogo_returntohomelink" ) );
out.write("\">\n      <img src=\"");
out.print(layPre.getLogo() );
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
if( utente.userLoggedOn() ) {
out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
// Real name and class description are HTML-escaped before printing.
out.print(Str.safeHtml( utente.getRealName() ));
out.write(' ');
out.write('|');
out.write(' ');
out.print(Str.safeHtml( utente.getDesClasse() ));
out.write("\n          </div>\n      ");
 } 
out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
out.print(deco.k( "hdr_links" ));
out.write("\">\n\n\n        ");
 // The task, reset, info, licence, home and log-off links appear only for a logged-on user; the
 // task link also needs the TASKS key.
 if( utente.userLoggedOn() ) {

            if( utente.hasKey( "TASKS" )) {

                if( cont.getI( "TASKS_toBeDone") > 0 ) {
out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"");
out.write("");
out.write("\" title=\"");
out.print(deco.k( "hdr_tasks" )); 
out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else { 
out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"");
out.write("");
out.write("\" title=\"");
out.print(deco.k( "hdr_tasks" )); 
out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 }

                // The RSS link is written only when the context holds a non-empty RSS_TASKS value,
                // which becomes the href and opens in a new target.
                String rss = cont.getS( "RSS_TASKS" );
                if( rss.length()>0 ) {
out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
out.print(rss);
out.write("\" title=\"");
out.print(deco.k( "hdr_tasks_rss" )); 
out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 }
              }
out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
out.write("");
out.write("\" title=\"");
out.print(deco.k("hdr_resetquery" ) );
out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"");
out.write("");
out.write("\" title=\"");
out.print( deco.k( "hdr_user" ) );
out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"");
out.write("");
out.write("\" title=\"");
out.print( deco.k( "fp_licenceinfo" ) );
out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
out.print(deco.k("hdr_qmlogo_returntohomelink" ));
out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"");
out.write("");
out.write("\" title=\"");
out.print( deco.k( "hdr_logoff" ) );
out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
// QmFlipMenu gestisce la visualizzazione del menu
out.println( QmFlipMenu.generateQmFlipMenu( cont, utente, deco).drawHtml( cont ) );
// Hovering the hamburger shows the menu. On leaving it, a 300 ms timer hides the menu unless the
// pointer's last position lies inside the menu box, whose top edge is stretched 16 px upward. For
// example, with the menu at top 100, a pointer leaving at y 90 keeps it open, while y 80 closes
// it. Entering the menu cancels the timer.
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write('\n');

// Valori della combo per i flag dell'esito
deco.load("masterkeyAbilitato", "masterkey_abilitato.txt", 0, 1);

// noStyle is always empty here, so the fields get no extra style, except the text area, which gets
// "height: 90px;".
String noStyle = "";

// Blanks the verb and parameter so a stale action is not posted again, then focuses the status
// code field.
out.write("\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
out.print("TPF_VERBO");
out.write(".value = \"\";\n\tdocument.forms[0].");
out.print("TPF_XPAR1");
out.write(".value = \"\";\n\n  setFocus( \"TABCALL_STATUS_status_code\" );\n}\n</script>\n\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <div class=\"L-row L-justify-spacebetween\">\n    <h2>");
out.print(deco.k("edit_record_outcomes_title"));
out.write("</h2>\n    <!------------ Not editable items ---------------->\n    ");
// Read-only block showing the record's status_id from the context under the edit_record_id label.
out.print(GarlevanHtml.sysFields( cont, deco, "TABCALL_STATUS", "edit_record_id", cont.getS("TABCALL_STATUS_status_id")));
out.write("\n  </div>\n\n  <div class=\"L-column L-gap-24\">\n    <div class=\"L-row L-gap-16\">\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABCALL_STATUS_status_code\">");
out.print(deco.k("edit_record_outcomes_code"));
out.write("</label>\n        <div>");
out.print(html.textBox("TABCALL_STATUS_status_code", true, noStyle, 45));
out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8 L-width-25\">\n        <label for=\"TABCALL_STATUS_status_descr\">");
out.print(deco.k("edit_record_description"));
out.write("</label>\n        <div>");
out.print(html.textBox("TABCALL_STATUS_status_descr", true, noStyle, 100));
out.write("</div>\n      </div>\n    </div>\n\n    <div class=\"L-row L-gap-16 L-align-flexstart\">\n      <div class=\"L-column L-gap-8\">  \n        <label for=\"TABCALL_STATUS_read_key\">");
out.print(deco.k("edit_record_securitykey"));
out.write("</label>\n        <div>");
out.print(html.textBox("TABCALL_STATUS_read_key", true, noStyle, 100));
out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8 L-width-25\">\n        <label for=\"TABCALL_STATUS_seckey_queues\">");
out.print(deco.k("edit_record_outcomes_visibility"));
out.write("</label>\n        <div>");
out.print(html.textArea("TABCALL_STATUS_seckey_queues", true, noStyle + "height: 90px;", 10000));
out.write("</div>\n      </div>\n    </div>\n\n    <div class=\"L-row L-gap-16 L-align-flexstart\">\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABCALL_STATUS_isContact\">");
out.print(deco.k("edit_record_outcomes_contact"));
out.write("</label>\n        <div>");
// All three flag combos use the "masterkeyAbilitato" value list loaded into the decoder just
// above; without that load step they would have no entries to draw from.
out.print(html.combo("TABCALL_STATUS_isContact", true, noStyle, "masterkeyAbilitato", "0"));
out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABCALL_STATUS_isQContact\">");
out.print(deco.k("edit_record_outcomes_qualified"));
out.write("</label>\n        <div>");
out.print(html.combo("TABCALL_STATUS_isQContact", true, noStyle, "masterkeyAbilitato", "0"));
out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABCALL_STATUS_isSale\">");
out.print(deco.k("edit_record_outcomes_sale"));
out.write("</label>\n        <div>");
out.print(html.combo("TABCALL_STATUS_isSale", true, noStyle, "masterkeyAbilitato", "0"));
out.write("</div>\n      </div>\n    </div>\n\n    <div class=\"L-row L-justify-spacebetween\">\n      ");
// Back posts the list verb qm_cfg2_outcomes_list with an empty parameter.
out.print(html.iconButton("<span garlevan-icon='chevron-left'></span>" + deco.k("edit_record_back"), true, "", "qm_cfg2_outcomes_list", "" , "Q-button-tertiary"));
out.write("\n      <div class=\"L-row L-gap-16\"> \n        ");
// The second argument is true only when TABCALL_STATUS_status_id is above 0. For example, an id of
// 0 for an unsaved record passes false to New, Clone and Delete, while Save always gets true. New,
// Clone and Save all post qm_cfg2_outcomes_edit and differ only by the parameter N, C or S.
out.print(html.button(deco.k("edit_record_new"), cont.getI("TABCALL_STATUS_status_id")>0, "", "qm_cfg2_outcomes_edit", "N", "Q-button-secondary"));
out.write("\n        ");
out.print(html.button(deco.k("edit_record_clone"), cont.getI("TABCALL_STATUS_status_id")>0, "", "qm_cfg2_outcomes_edit", "C", "Q-button-secondary"));
out.write(" \n        ");
// Delete runs the client-side deleteSingleRecord with the entity name, the code and the id; both
// context values are escaped with Tag.safeJSParmContent because they sit inside single-quoted JS
// strings.
out.print(html.buttonScript(deco.k("edit_record_delete"), cont.getI("TABCALL_STATUS_status_id")>0, "", "deleteSingleRecord('qm_cfg2_outcomes','"+ Tag.safeJSParmContent(cont.getS("TABCALL_STATUS_status_code")) +"','"+ Tag.safeJSParmContent(cont.getS("TABCALL_STATUS_status_id")) +"')", "Q-button-secondary"));
out.write(" \n      </div>\n      ");
out.print(html.button(deco.k("edit_record_save"), true, "", "qm_cfg2_outcomes_edit", "S"));
out.write("\n    </div>\n</div>\n\n");
out.write('\n');
out.write("\n</div>\n</main>\n\n");
out.write('\n');
out.write(' ');
out.write(' ');

  String dataOra;
  try {
    // The footer date uses the format pattern stored under a decoder key; if formatting throws
    // anything, the text "LOCALE:" plus the decoder locale is shown instead, so the footer still
    // renders.
    dataOra = U.gtData( deco.k( "dateformat_completeshort" ), new Date() );
  } catch ( Throwable e ) {
    dataOra = "LOCALE:" + deco.getLocale();
  }

out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 if( utente.userLoggedOn() ) {
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print("https://www.vendor.example");
out.write("')\" >\n          </div>  \n        ");
 } else { 
out.write("\n          <div class=\"");
out.print(layPre.securedString( "qm-footer-logo", "" ));
out.write("\" onclick=\"myhref('");
out.print(layPre.securedString( "https://www.vendor.example", "" ));
out.write("')\" >\n          </div>\n        ");
 } 
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
out.print(webApp);
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

  // Elapsed milliseconds since tIni, written as an HTML comment that is not visible on the page.
  out.println( "<!-- Page rendering took: " + ( System.currentTimeMillis() - tIni ) + "ms -->" );
  // The session is invalidated only after all its reads are done; the rest of the page uses the
  // local utente and layPre, which stay usable.
  if( cont.defined( "USER_SESSION_ABANDON" )) {
    session.invalidate();
    out.println( "<!-- Session abandon -->" );
  }

out.write("\n\n      ");
 if( utente.userLoggedOn() ) {
out.write("\n          ");
out.print("26.10.3 - ");
out.write(' ');
out.print(dataOra);
out.write("\n      ");
 } else { 
out.write("\n          ");
out.print(layPre.securedString( "26.10.3 -" ));
out.write(' ');
out.print(dataOra);
out.write("\n      ");
 } 
out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
out.write('\n');
out.write('\n');
out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page silently. For any other throwable, output already
      // committed is flushed, or else the buffer is cleared so the error page starts clean; an
      // IOException from either step is ignored. handlePageException then forwards to the error
      // page, and if no page context was ever created the throwable is wrapped in a
      // ServletException.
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
      // Runs on every exit path, including errors, so the page context is always handed back to
      // the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
