/*
 * Renders one step of an agent-import wizard: the shared page header, a table of agents read from
 * the configuration with a check box per row, a Next button, and the shared footer. _jspService
 * first filters the HTTP method, then opens a page context and reads the context, decoder, user
 * and any pending errors from the session. It then writes the HTML strictly top to bottom. The
 * table rows come from the context table "CONFWIZ_PageContents" and the check state from
 * "CONFWIZ_PageContentsChecks". The expression factory and instance manager are each created
 * lazily, at most once per instance.
 */
package jsps.AutoConfig;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.html.WizardNavigationBar;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LChecks;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public final class autoconfWizard3_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * One factory shared by every request to this page; _jspService uses it to obtain a page context
   * at the start and to release it in the finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included header and footer fragment to a timestamp; getDependants hands it to the
   * container so it can tell when an included fragment has changed.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package imports; getPackageImports returns this set so the container can resolve class names
   * used in expressions.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Single-class imports, returned by getClassImports for the same purpose as the package set.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // The initial capacity of 3 matches the three fragments registered below.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(19);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.asterisk.parser");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.configurazione.configurationwizard");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(15);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.WizardNavigationBar");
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
   * Both fields are volatile because they are filled by double-checked locking; without volatile a
   * second thread could see a reference to an object whose construction it cannot yet see
   * completed.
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
   * The first check avoids taking the lock once the factory exists; the second check, inside the
   * lock, stops two threads that both saw null from each creating one.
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
   * Same lazy, locked creation as the expression factory, here for the instance manager tied to
   * this servlet's configuration.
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

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // ERROR dispatches skip the method filter, so an error page can still render when the failed
    // request used any HTTP method.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body; no page context is
      // created.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets the Allow header plus a 405 error, and
      // the page body is never produced.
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
      // The arguments name "/sys_errore_jsp.jsp" as the error page and request a session, an
      // 8192-byte buffer and auto-flush; the catch block below relies on that buffer to discard
      // partial output.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;


out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

  // The asset bundle markup is computed here but only printed later, inside the head element.
  String basicBundle = AssetManager.basicBundle(session, application, request);

out.write('\n');
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

	response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
	response.setHeader("Cache-Control",
	    "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma", "no-cache");
	// Start time of rendering; the footer subtracts it from the current time and writes the result
	// as an HTML comment.
	long renderStart = System.currentTimeMillis();
	// Runs before the four session reads below; contesto, decoder and utente are used later
	// without null checks, so they must be present by then.
	start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
	LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
	LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
	LUser utente = (LUser) session.getAttribute("TPF_USER");
	LErrors lerrori = (LErrors) session.getAttribute("TPF_ERRORI");
	// Pending errors are shown once only: the text is read, the attribute is removed, and a reload
	// finds none. With no errors the empty string is passed to doOnLoad.
	String errori = "";
	if (lerrori!=null) {
		errori = lerrori.getError();
		lerrori = null;
		session.removeAttribute("TPF_ERRORI");
	}
	HtmlGeneratorEx qmHTMLG = new HtmlGeneratorEx(contesto, decoder);

    // Layout preferences are cached in the session; the first request builds them and stores them,
    // and later requests reuse the same object.
    LayoutPrefsContainer prefsContainer = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
    if (prefsContainer == null) {
        prefsContainer = new LayoutPrefsContainer(application, request);
        session.setAttribute("LAYOUT_PREFS", prefsContainer);
    }

        final String webapp = Web.getWebApp(request);
        String theme = NoCache.getCurrentTheme(request, contesto);

out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
out.print( basicBundle );
out.write("\n\n  <script>\n      window.isProduction = ");
// Prints the JavaScript literal true or false. If the envMode system property is unset, its
// default "production" makes this true.
out.print( (System.getProperty("envMode", "production").equals("production")) );
out.write("\n  </script>\n\n  ");
out.print( AssetManager.hotReload( session, application, request ) );
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( "UTF-8" );
out.write("\" />\n  ");
      // Logged-on users get the title as is; anyone else gets it filtered through securedString
      // with the second argument "-".
      if (utente.userLoggedOn() ) {
out.write("\n    <title>");
out.print( "Vendor QueueMetrics version 26.10.3" );
out.write("</title>\n  ");
 } else {
out.write("\n    <title>");
out.print( prefsContainer.securedString("Vendor QueueMetrics version 26.10.3", "-") );
out.write("</title>\n  ");
 }
out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print( NoCache.favicon (request, contesto) );
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
// doOnLoad receives the integer setting WEB_DisableBackHistory and the error text;
// safeJSParmContent escapes that text before it is placed inside a double-quoted script string.
out.print( contesto.getI("WEB_DisableBackHistory") );
out.write(',');
out.write(' ');
out.write('"');
out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errori) );
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
// Picks the body CSS class by testing the real file path of this request in a fixed order, and the
// first match wins. For example, a path containing "qm_adm" and none of the earlier names gives
// "qm-plain qm-admin". Note that "homepage" is matched without an extension.
String pagemode = "";
String jspPath = application.getRealPath(request.getServletPath());
if (jspPath.contains("synchronizer.jsp"))
   pagemode = "qm-synchro";
else 
   if (jspPath.contains("reports.jsp"))
      pagemode = "qm-reports";
   else 
      if (jspPath.contains("homepage"))
         pagemode = "qm-homepage";
      else 
         if (jspPath.contains("qa.jsp"))
            pagemode = "qm-qa";
         else 
            if (jspPath.contains("qap.jsp"))
               pagemode = "qm-qap";
            else 
               if (jspPath.contains("memo.jsp"))
                  pagemode = "qm-memo";
               else 
                  if (jspPath.contains("transcription.jsp"))
                     pagemode = "qm-transcription";
      			  	else {
                        pagemode = "qm-plain";
      			  	    if (jspPath.contains("qm_adm"))
                           pagemode = pagemode + " qm-admin";
      			  	}

out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print( pagemode );
// This form wraps the whole page and is closed only after the footer. It posts to the web app path
// plus "/tpf", carrying the two hidden fields TPF_VERBO and TPF_XPAR1.
out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
out.print( webapp );
out.print( "/tpf" );
out.write("\" encoding=\"");
out.print( "UTF-8" );
out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print( "TPF_VERBO" );
out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print( "TPF_XPAR1" );
out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
      // The logo's CSS class is written plainly for logged-on users and through securedString for
      // everyone else, which mirrors how the title is handled.
      if (utente.userLoggedOn() ) {
out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink") );
out.write("\" >\n      </div>  \n    ");
 } else {
out.write("\n      <div class=\"");
out.print( prefsContainer.securedString("qm-logo", "") );
out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink") );
out.write("\" >\n      </div>\n    ");
 }
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink") );
out.write("\">\n      <img src=\"");
out.print( prefsContainer.getLogo() );
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 if (utente.userLoggedOn()) {
out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
out.print( Str.safeHtml(utente.getRealName()) );
out.write(' ');
out.write('|');
out.write(' ');
out.print( Str.safeHtml(utente.getDesClasse()) );
out.write("\n          </div>\n      ");
 } 
out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
out.print( decoder.k("hdr_links") );
out.write("\">\n\n\n        ");
 // The header action links are written only for logged-on users. The task link also requires the
 // TASKS key, and the two TASKS_toBeDone branches emit the same link.
 if (utente.userLoggedOn()) {
            if (utente.hasKey("TASKS")) {
                if (contesto.getI("TASKS_toBeDone") > 0) {
out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print( decoder.k("hdr_tasks") );
out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else {
out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print( decoder.k("hdr_tasks") );
out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 }

            	// The RSS link appears only when the RSS_TASKS context value is non-empty.
            	String rssLink = contesto.getS("RSS_TASKS");
            	if (rssLink.length() > 0) {
out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
out.print( rssLink );
out.write("\" title=\"");
out.print( decoder.k("hdr_tasks_rss") );
out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 }
            } 
out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
out.print( decoder.k("hdr_resetquery") );
out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
out.print( decoder.k("hdr_user") );
out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
out.print( decoder.k("fp_licenceinfo") );
out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink") );
out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
out.print( decoder.k("hdr_logoff") );
out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 }
out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
// The flip menu is built from the context, user and decoder and drawn into the xMenu1 container.
out.println( QmFlipMenu.generateQmFlipMenu(contesto, utente, decoder).drawHtml(contesto) );
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write('\n');
out.write('\n');
// Called with "qm_start" before any wizard content is prepared or written.
FA.startTransactionIfNoUser(request, response, "qm_start", "");
        // Loads the navigation-bar labels from autoconf_wzNavBar.txt under the key
        // "autoconf_wznavbar"; the WizardNavigationBar on the next line is built with that same
        // key, so the two strings must stay equal.
        decoder.load("autoconf_wznavbar", "autoconf_wzNavBar.txt", 0, 1);
        WizardNavigationBar wzNavBar = new WizardNavigationBar(decoder, "autoconf_wznavbar");
        LTable lt = contesto.getLt("CONFWIZ_PageContents");
        LChecks checks = contesto.getLc("CONFWIZ_PageContentsChecks");
        String VERBO = "autoconf_Wizard";
        // With stepNumber 4, sessionStep becomes "StepID_4" and the navigation bar below is
        // rendered with 4 - 2 = 2.
        final int stepNumber = 4;
        String sessionStep = "StepID_"+Integer.toString(stepNumber);

// onLoadApplicativo sets both hidden form fields back to empty strings.
out.write("\n\n\n<script defer>\n    function onLoadApplicativo() {\n            // transazione standard\n            document.forms[0].");
out.print( "TPF_VERBO" );
out.write(".value = \"\";\n            document.forms[0].");
out.print( "TPF_XPAR1" );
out.write(".value = \"\";\n    }\n</script>\n\n\n<center>\n    <div id=\"xCorpo\" align=\"center\">\n        ");
out.print( wzNavBar.RenderHTML(stepNumber-2) );
out.write("<p/>\n        <hr width=\"50%\" color=\"grey\">\n    </div>\n</center>\n\n<center>\n    Below is a list of agents read from the configuration.\n    <br>Please select the agents you want to import as new users in ");
out.print( "QueueMetrics" );
out.write(".\n    <p/>\n</center>\n\n<center>\n    ");
// The table id "CONFWIZ_UserAnswer" is also the argument of the "Check all" button's
// checkUncheckSmartTable call, so renaming one requires renaming the other. Columns are added with
// indices 1 to 4, only the first of them sortable, and the check boxes are bound with index 0 and
// the checks object.
SmartTable st = new SmartTable("CONFWIZ_UserAnswer", lt);
        st.addSortableColumn(decoder.k("td_autoconf_wz_agentcode"), 1, "100", new DangerouslySetHTMLDecor(), "T");
        st.addColumn(decoder.k("td_autoconf_wz_agentpwd"), 2, "100", new DangerouslySetHTMLDecor());
        st.addColumn(decoder.k("td_autoconf_wz_agentname"), 3, "100", new DangerouslySetHTMLDecor());
        st.addColumn(decoder.k("td_autoconf_wz_servername"), 4, "100", new DangerouslySetHTMLDecor());
        st.enableCheck(0,checks);
        out.println(st.render());

out.write("\n    <p/>\n    <input type=button value=\"Check all\" onClick=\"checkUncheckSmartTable('CONFWIZ_UserAnswer');\">\n</center>\n\n<center>\n    <div id=\"xCorpo\">\n        <form>\n            <table border=\"0\" width=\"100%\">\n                <tr>&nbsp;</tr>\n\n                <tr>\n                    <td align=\"center\">\n                        ");
// The Next button is built with the label "Next >", the verb "autoconf_Wizard" and the step
// string, here "StepID_4".
out.print( qmHTMLG.button("Next >", true, "", VERBO, sessionStep) );
out.write("\n                    </td>\n                </tr>\n\n                <tr>&nbsp;</tr>\n            </table>\n        </form>\n    </div>\n\n</center>\n\n");
out.write('\n');
out.write("\n</div>\n</main>\n\n");
out.write('\n');
out.write(' ');
out.write(' ');
// If formatting the date throws anything, the footer shows "LOCALE:" followed by the decoder's
// locale in place of the date.
String strDate;
try {
    strDate = U.gtData( decoder.k("dateformat_completeshort"), new java.util.Date());
} catch (Throwable ex) {
    strDate = "LOCALE:" + decoder.getLocale();
}

out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
          // The footer logo follows the same rule as the header: a plain class for logged-on
          // users, securedString otherwise.
          if (utente.userLoggedOn() ) {
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print( "https://www.vendor.example" );
out.write("')\" >\n          </div>  \n        ");
 } else {
out.write("\n          <div class=\"");
out.print( prefsContainer.securedString("qm-footer-logo", "") );
out.write("\" onclick=\"myhref('");
out.print( prefsContainer.securedString("https://www.vendor.example", "") );
out.write("')\" >\n          </div>\n        ");
 }
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
out.print( webapp );
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
 // do stuff before closing
        out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - renderStart) + "ms -->");
        // When USER_SESSION_ABANDON is defined, the session is invalidated after most of the page
        // is written. The code that follows uses only local variables, so it still runs.
        if (contesto.defined("USER_SESSION_ABANDON")) {
            session.invalidate();
            out.println("<!-- Session abandon -->");
        }

out.write("\n\n      ");
 // Logged-on users see the version string directly; others see it through securedString. The
 // formatted date follows in both cases.
 if (utente.userLoggedOn() ) {
out.write("\n          ");
out.print( "26.10.3" + " - " );
out.write(' ');
out.print( strDate );
out.write("\n      ");
 } else {
out.write("\n          ");
out.print( prefsContainer.securedString("26.10.3 -") );
out.write(' ');
out.print( strDate );
out.write("\n      ");
 }
out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
// Closes the page-wide form opened in the header.
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
out.write('\n');
out.write('\n');
out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page without error handling. For anything else, buffered output
      // is flushed if the response is already committed or discarded if it is not, and then the
      // throwable goes to handlePageException, or is wrapped in a ServletException when no page
      // context exists.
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
      // Runs on success and on failure, so the page context is always returned to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
