/*
 * Serves one HTML page over GET, POST or HEAD. It first prepares context objects held in the
 * session, then writes a header with logo, user details, action links and a flip menu. The body
 * holds a loading spinner, two script variables and an empty element with id qa, and the footer
 * shows the version, the date and the render time. _jspService runs top to bottom, and the
 * LContext, LDecoder, LUser and LayoutPrefsContainer read from the session at the start feed every
 * later branch, most of which switch on user.userLoggedOn(). Any failure during rendering goes to
 * the page context's error handling, and the page context is always released in the finally block.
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

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet built on the Jasper runtime base class; the three getters below report this page's
 * dependencies and imports back to that runtime.
 */
public final class qa_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Single factory shared by every instance and request; _jspService gets and releases each
   * request's PageContext through it.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Fragment paths whose content is part of this page, each paired with a Long value, returned
   * as-is by getDependants.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // LinkedHashMap keeps insertion order, and the capacity of 4 matches the four entries put
    // below.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String, java.lang.Long>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/spinner_div.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
    // Package and class import sets, filled once at class load and returned unchanged by the
    // getters below.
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
   * Both fields are volatile so the double-checked lazy initialisation below publishes a fully
   * built object to other request threads.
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
   * Returns the EL expression factory, creating it on first use. The second null check inside the
   * lock stops two threads that both saw null from each building one.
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
   * Same double-checked pattern as the expression factory, here for the instance manager taken
   * from this servlet's config.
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
   * Renders the whole page into the buffered JspWriter. Any Throwable is caught once at the end,
   * so a failure halfway through never leaves the page context unreleased.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method filter is skipped for error dispatches, so the page can still be rendered as an
    // error target whatever the original request method was.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; no page is rendered.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets the same Allow header plus a 405 error.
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
      // The content type is set before the page context is created, so the writer obtained from it
      // encodes UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: the error page used on failure, a session is required, an 8192-character buffer
      // and autoflush on. The buffer lets the catch block discard partial output while the
      // response is still uncommitted.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n");
// The bundle markup is computed here but printed later, inside the head element.
String i18nBundle = AssetManager.qaBundle(session, application, request);
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

// These no-cache headers are set while output is still buffered, so the response is not yet
// committed and they reach the client.
response.setHeader( "Expires","Tue, 01 Jan 2002 00:00:00 GMT");
response.setHeader( "Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader( "Pragma","no-cache");
// Start mark for the render time printed as an HTML comment in the footer.
long pageRenderStart = System.currentTimeMillis();

//Check init
start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
// Read only after the init call above. Later code dereferences context, decoder and user without
// null checks, so all three must be in the session by this point.
LContext context = (LContext)session.getAttribute( "TPF_CONTESTO" );
LDecoder decoder = (LDecoder)session.getAttribute( "TPF_DECODER" );
LUser user = (LUser)session.getAttribute( "TPF_USER" );
LErrors errori = (LErrors)session.getAttribute( "TPF_ERRORI" );
// An error stored in the session is shown once: its text is kept for doOnLoad and the attribute is
// removed, so the next render starts with an empty message.
String errore = "";
if(errori != null) {
	errore = errori.getError();
	errori = null;
	session.removeAttribute( "TPF_ERRORI" );
}

new HtmlGeneratorEx(context,decoder);

// One LayoutPrefsContainer per session: built on the first render and reused from the session
// afterwards.
LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
if(layoutPrefs == null) {
  layoutPrefs = new LayoutPrefsContainer(application, request);
  session.setAttribute("LAYOUT_PREFS", layoutPrefs);
}

// Web app prefix, reused for the form action, the font URL and the keep-alive spacer image.
String webapp = Web.getWebApp(request);

NoCache.getCurrentTheme(request, context);

//proprietà del documento
      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(i18nBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints the literal true or false; when the envMode property is unset the default
      // "production" makes it true.
      out.print(System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");

    // Logged-on users get the plain title; otherwise the same text is passed through securedString
    // with "-" as its second argument.
    if(user.userLoggedOn()) {
    
      out.write("\n    <title>");
      out.print("Acme QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
} else {
    
      out.write("\n    <title>");
      out.print(layoutPrefs.securedString("Acme QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
}
    
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request,context));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the WEB_DisableBackHistory integer and the consumed error message. The
      // message is escaped with safeJSParmContent because it is placed inside a double-quoted
      // JavaScript string.
      out.print(context.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errore));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

String pageClass = "";
// The body CSS class is chosen from the real file path of the requested servlet path.
String pagePath = application.getRealPath(request.getServletPath());

//determine the body CSS class from the page path
if (pagePath.contains("synchronizer.jsp")) {
  pageClass = "qm-synchro";
} else if (pagePath.contains("reports.jsp")) {
  pageClass = "qm-reports";
} else if (pagePath.contains("homepage")) {
  pageClass = "qm-homepage";
} else if (pagePath.contains("qa.jsp")) {
  pageClass = "qm-qa";
} else if (pagePath.contains("qap.jsp")) {
  pageClass = "qm-qap";
} else if (pagePath.contains("memo.jsp")) {
  pageClass = "qm-memo";
} else if (pagePath.contains("transcription.jsp")) {
  pageClass = "qm-transcription";
} else {
  pageClass = "qm-plain";
  // The admin marker is appended only to the plain class; a named page inside qm_adm keeps just
  // its own class.
  if (pagePath.contains("qm_adm")) {
    pageClass = pageClass + " qm-admin";
  }
}

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(pageClass);
      // Every header link posts through this form to the web app's /tpf endpoint, using the hidden
      // TPF_VERBO and TPF_XPAR1 fields, which start empty.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(webapp);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
// Both branches draw the same clickable logo; when logged off the class name is passed through
// securedString with an empty second argument.
if(user.userLoggedOn()) {
    
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
} else {
    
      out.write("\n      <div class=\"");
      out.print(layoutPrefs.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
}
    
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      out.print(layoutPrefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // The name and class line appears only for a logged-on user, and both values are HTML-escaped
 // with Str.safeHtml before output.
 if(user.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print( Str.safeHtml(user.getRealName()) ); 
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml(user.getDesClasse()) ); 
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decoder.k("hdr_links") );
      out.write("\">\n\n\n        ");
// All header action links are emitted only for a logged-on user; logged-off visitors get an empty
// navigation container.
if(user.userLoggedOn()) {
        if(user.hasKey("TASKS")) {
            // The task link is written only for users holding the TASKS key, in both branches of
            // the TASKS_toBeDone test.
            if(context.getI("TASKS_toBeDone") > 0) {
              
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
} else {
              
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
}
            // The RSS link is added only when RSS_TASKS is a non-empty string; it opens in a
            // separate named window.
            String rssTasks = context.getS("RSS_TASKS");
            if(rssTasks.length()>0) {
              
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(rssTasks);
      out.write("\" title=\"");
      out.print(decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
} // end rssTasks
        } // end user has task
        
      // Reset, user info, licence, home and logoff links, each carrying the verb name in
      // data-verb.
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
} // end user.userLoggedOn()
        
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
// Builds the flip menu from the context, user and decoder, then prints its HTML into the xMenu1
// container.
out.println( QmFlipMenu.generateQmFlipMenu(context,user,decoder).drawHtml(context) );
      // Hover menu script: entering the hamburger shows the menu. Leaving starts a 300 ms timer
      // that hides it unless the pointer lies within the menu box extended 16 px upward. For
      // example, with a menu top of 100 and a height of 200, a pointer at clientY 90 keeps it
      // open. This relies on jQuery's $ being loaded.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
 
             // Called with the verb "qm_start" and an empty parameter before the page body is
             // written.
             FA.startTransactionIfNoUser(request, response, "qm_start", "");
            
      // The font URL is built from the web app prefix, so it resolves under any context path.
      out.write("\n\n<style>\n\t@font-face {\n\t    font-family: \"Open Sans\";\n\t    src: url(");
      out.print(webapp);
      out.write("/img/fonts/OpenSans-Regular.ttf);\n\t}\n</style>\n\n");
      // Spinner markup, shown in the body before the qa element.
      out.write("<div class=\"sk-cube-grid\" style=\"margin-top: 25%; margin: auto;\" id=\"spinner\">\n        <div class=\"sk-cube sk-cube1\"></div>\n        <div class=\"sk-cube sk-cube2\"></div>\n        <div class=\"sk-cube sk-cube3\"></div>\n        <div class=\"sk-cube sk-cube4\"></div>\n        <div class=\"sk-cube sk-cube5\"></div>\n        <div class=\"sk-cube sk-cube6\"></div>\n        <div class=\"sk-cube sk-cube7\"></div>\n        <div class=\"sk-cube sk-cube8\"></div>\n        <div class=\"sk-cube sk-cube9\"></div>\n</div>    ");
      out.write("\n\n<script>\n    var CurrentLanguage = ");
      // Both context strings are printed unescaped as JavaScript expressions, so they must already
      // be valid literals; otherwise the script block fails to parse.
      out.print( context.getS("QA_LanguageLabels") );
      out.write(";\n    var EnvironmentSetup = ");
      out.print( context.getS("QA_cfg") );
      out.write(";\n</script>\n\n<div id=\"qa\"></div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

// The footer date uses the decoder's dateformat_completeshort pattern. If formatting throws for
// any reason, the text falls back to "LOCALE:" followed by the decoder's locale.
String localDate = "";
try {
  localDate = U.gtData(decoder.k("dateformat_completeshort"), new Date());
} catch (Throwable neverMind) {
  localDate = "LOCALE:"+decoder.getLocale();
}

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
// Footer logo: the same link target in both branches, passed through securedString when logged
// off.
if(user.userLoggedOn()) {
    
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.vendor.example" );
      out.write("')\" >\n          </div>  \n        ");
} else {
    
      out.write("\n          <div class=\"");
      out.print(layoutPrefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print( layoutPrefs.securedString("https://www.vendor.example", ""));
      out.write("')\" >\n          </div>\n        ");
}
    
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webapp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
 
          // Elapsed time from the start mark to this point, for example 1542 minus 1500 gives
          // "Page rendering took: 42ms", written as an HTML comment.
          long pageRenderTime = System.currentTimeMillis() - pageRenderStart;
          out.println("<!-- Page rendering took: "+pageRenderTime+"ms -->");
          // When USER_SESSION_ABANDON is defined, the session is invalidated. The rest of the page
          // reads only the local variables fetched earlier and never the session itself, so
          // rendering can continue.
          if(context.defined("USER_SESSION_ABANDON")) {
          	session.invalidate();
          	out.println("<!-- Session abandon -->");
          }
                  
      out.write("\n\n      ");
// Version and date line; the logged-off branch passes the version text through the one-argument
// securedString.
if(user.userLoggedOn()) {
        
      out.write("\n          ");
      out.print("26.10.3 - ");
      // write(32) emits a single space character between the version text and the date.
      out.write(32);
      out.print(localDate);
      out.write("\n      ");
} else {
        
      out.write("\n          ");
      out.print(layoutPrefs.securedString("26.10.3 -"));
      out.write(32);
      out.print(localDate);
      out.write("\n      ");
}
        
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page silently; any other Throwable is handed to error handling.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            // If headers are already sent, the buffered output is flushed. Otherwise the buffer is
            // cleared so the error page starts from empty output. An IOException here is ignored
            // so the original error still gets handled.
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // With a page context, the error goes to the error page named when that context was
        // created; without one, it is rethrown wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on success and on failure, returning this request's page context to the shared
      // factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
