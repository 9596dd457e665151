/*
 * Serves an HTML page on the javax.servlet API that lays out configuration keys as an editable
 * form, grouped into categories and features. _jspService filters the HTTP method and calls
 * start.initOggettiContesto. It then reads the context, decoder, user and error objects from the
 * session and writes the header, the key editor and the footer to the page writer in one pass. The
 * editor reads a ConfKeyConfig from the context under CONFIG_CONFTREEINFO. SideBarDecorator turns
 * its categories into a navigation list, and SecKeysDecoratorHelper turns each ConfKey into a
 * select or text input whose element ids come from the key name. The form posts back through
 * hidden verb fields, and a Throwable raised while rendering goes to the page context's error
 * handling.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKey;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKeyCategory;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKeyConfig;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKeyFeature;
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

import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Wizard style property editor for system properties.
 */
public final class props_005feditor_005fwizard_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by every request; supplies the page context in _jspService and the application context
   * used for the expression factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Lists the three page fragments this page includes, each paired with a long value;
   * getDependants returns this map itself, not a copy.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package names that getPackageImports hands back; filled once in the static block below and
   * never changed afterwards.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Single class names that getClassImports hands back; filled in the same static block as the
   * package set.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(18);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper");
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
   * Both fields are volatile because the getters below create them lazily with double-checked
   * locking; without volatile, another thread could see a half-built object.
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
   * Returns the expression factory, creating it on first call; the second null test inside the
   * lock stops two threads that both passed the first test from creating it twice.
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
   * Same lazy, double-checked pattern as the expression factory, using the servlet config to
   * obtain the instance manager.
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
   * No setup is needed when the servlet starts, so this hook is left empty.
   */
  public void _jspInit() {
  }

  /**
   * No resources are held across requests, so there is nothing to release when the servlet is
   * destroyed.
   */
  public void _jspDestroy() {
  }

  /**
   * Renders the whole page in one pass: header, configuration editor, then footer. All HTML is
   * written to the page writer, and any Throwable is handled in the catch block at the end.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped when the request is dispatched as an error, so an error forward
    // can still render this page whatever the original method was.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and no body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD gets a 405 with the same Allow list; for example,
      // PUT stops here before a page context is created.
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
      // The content type and charset must be set before getPageContext and getOut, so the writer
      // encodes as UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: /sys_errore_jsp.jsp as the error page, session required, an 8192-character
      // buffer and auto-flush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // Static markup is written in chunks between the Java blocks; the many newline-only writes
      // only add blank lines to the output.
      out.write("\n\n\n\n\n\n\n\n<!-- Access this page from Explore System Parameters -->\n\n");

// Called before any session attribute is read; its return value is not used.
FA.startTransactionIfNoUser(request, response, "qm_start", "");
out.write('\n');

// Computed once here and printed into the head further down.
String basicBundle = AssetManager.basicBundle(session, application, request);
out.write('\n');

out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

// avoid caching of this page
response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader("Pragma", "no-cache");

// Start time for the rendering duration written as an HTML comment in the footer.
long t1 = System.currentTimeMillis();

// Must run before the TPF_* session attributes are read below; the browser's Accept-Language
// header is passed in.
start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

// These casts assume the attributes hold the named types; user is dereferenced without a null test
// further down.
LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
LUser user = (LUser) session.getAttribute("TPF_USER");
LErrors errori = (LErrors)session.getAttribute("TPF_ERRORI");
// andiamo a recuperare l'errore
String sErrori = "";
// The pending error is read once and its attribute removed, so a message appears on only one page
// load; after a reload sErrori stays empty.
if (errori != null) {
  sErrori = errori.getError();
  errori = null;
  session.removeAttribute("TPF_ERRORI");
}
//HTML Generator che permette di lavorare con la sessione
HtmlGeneratorEx HTML = new HtmlGeneratorEx(contesto, decoder);

// Preferences for this JSP.
LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
// Created on the first request of a session and then reused from the LAYOUT_PREFS attribute on
// later requests.
if (layoutPrefs == null) {
  layoutPrefs = new LayoutPrefsContainer(application, request);
  session.setAttribute("LAYOUT_PREFS", layoutPrefs);
}

// Shortcut
String urlapp = Web.getWebApp(request);

// The return value is discarded; only the call itself is kept.
NoCache.getCurrentTheme(request, contesto);

out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
out.print(basicBundle);
out.write("\n\n  <script>\n      window.isProduction = ");
// Prints true unless the envMode system property is set to something other than production; if it
// is unset, the default makes it true.
out.print(System.getProperty("envMode", "production").equals("production"));
out.write("\n  </script>\n\n  ");
out.print(AssetManager.hotReload(session, application, request));
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print("UTF-8");
out.write("\" />\n  ");

    // A logged-on user gets the plain title string; otherwise the same string goes through
    // layoutPrefs.securedString with "-" as the second argument.
    if (user.userLoggedOn()) {

out.write("\n    <title>");
out.print( "Acme QueueMetrics version 26.10.3" );
out.write("</title>\n  ");

    } else {

out.write("\n    <title>");
out.print( layoutPrefs.securedString("Acme QueueMetrics version 26.10.3", "-"));
out.write("</title>\n  ");

    }

out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print( NoCache.favicon(request, contesto));
// doOnLoad receives the WEB_DisableBackHistory integer and the pending error text once the window
// load event fires.
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
out.print( contesto.getI("WEB_DisableBackHistory"));
out.write(',');
out.write(' ');
out.write('\"');
// The error text sits inside a double-quoted JavaScript string literal, so it is passed through
// safeJSParmContent rather than printed raw.
out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(sErrori));
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
/* TOP MOST THEME */ 
String theClass = "";
// Picks the body theme class by substring tests on the real path, checked in order with the first
// match winning. For example, a path containing "qm_adm" that matches none of the earlier names
// ends as "qm-plain qm-admin".
String realPath = application.getRealPath(request.getServletPath());
if (realPath.contains("synchronizer.jsp")) {
  theClass = "qm-synchro";
}
else {
  if (realPath.contains("reports.jsp")) {
    theClass = "qm-reports";
  }
  else {
    if (realPath.contains("homepage")) {
      theClass = "qm-homepage";
    }
    else {
      if (realPath.contains("qa.jsp"))
        theClass = "qm-qa";
      else {
        if (realPath.contains("qap.jsp"))
          theClass = "qm-qap";
        else {
          if(realPath.contains("memo.jsp"))
            theClass = "qm-memo";
          else {
            if(realPath.contains("transcription.jsp"))
              theClass = "qm-transcription";
            else {
              theClass = "qm-plain";
              // The admin suffix is added only in the fallback branch, so a path matching one of
              // the named pages never gets it.
              if (realPath.contains("qm_adm")) {
                theClass += " qm-admin";
              }
            }
          }
        }
      }
    }
  }
}


out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print( theClass );
// The single form wraps the whole page and posts to the web-app root plus /tpf, so the header
// links, the key inputs and the save button all submit together.
out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
out.print( urlapp );
out.print( "/tpf" );
out.write("\" encoding=\"");
out.print( "UTF-8" );
out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print( "TPF_VERBO" );
out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print( "TPF_XPAR1" );
out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");

        // The logo's class goes through layoutPrefs.securedString only when no user is logged on.
        if (user.userLoggedOn()) {
    
out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('");
out.print( "./qm_start2.do" );
out.write("')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>  \n    ");

        } else {
    
out.write("\n      <div class=\"");
out.print(layoutPrefs.securedString("qm-logo", ""));
out.write("\" onclick=\"myhref('");
out.print( "./qm_start2.do" );
out.write("')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>\n    ");

        }
    
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('");
out.print( "./qm_start2.do" );
out.write("')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink") );
out.write("\">\n      <img src=\"");
out.print( layoutPrefs.getLogo() );
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");

        // Name and class are escaped with Str.safeHtml because they come from the user record.
        if (user.userLoggedOn()) 
        {
      
out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
out.print( Str.safeHtml(user.getRealName()) );
out.write(' ');
out.write('|');
out.write(' ');
out.print( Str.safeHtml(user.getDesClasse()) );
out.write("\n          </div>\n      ");

        }
      
out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
out.print( decoder.k("hdr_links" ));
out.write("\">\n\n\n        ");

        /* Page - Header links toolbar */
        if (user.userLoggedOn()) 
        {
        /* TASKS INFO */
        if (user.hasKey("TASKS")) {
          // Both branches write the same task link; the TASKS_toBeDone count only chooses between
          // them.
          if( contesto.getI("TASKS_toBeDone") > 0) {

out.write("<a class=\"qm-header-link-task\" data-verb=\"");
out.print( "qm_memo_load");
out.write("\" data-param=\"\" href=\"\" title=\"");
out.print( decoder.k("hdr_tasks"));
out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");

          } else {

out.write(" <a class=\"qm-header-link-task\" data-verb=\"");
out.print( "qm_memo_load");
out.write("\" data-param=\"\" href=\"\" title=\"");
out.print( decoder.k("hdr_tasks"));
out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");

          }
          // The RSS link is shown only when RSS_TASKS is non-empty; it opens in a separate window.
          String rss_href = contesto.getS("RSS_TASKS");
          if( rss_href.length() > 0 ) {

out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"");
out.print( "qm_user_restart");
out.write("\" data-param=\"\" href=\"");
out.print( rss_href);
out.write("\" title=\"");
out.print( decoder.k("hdr_tasks_rss"));
out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");

          }
        }

out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"");
out.print( "qm_user_restart");
out.write("\" data-param=\"\" href=\"\" title=\"");
out.print( decoder.k("hdr_resetquery"));
out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"");
out.print( "qm_user_page");
out.write("\" data-param=\"\" href= \"\" title=\"");
out.print( decoder.k("hdr_user"));
out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"");
out.print( "qm_licence");
out.write("\" data-param=\"\" href= \"\" title=\"");
out.print( decoder.k("fp_licenceinfo"));
out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"");
out.print( "./qm_start2.do" );
out.write("\" data-verb=\"");
out.print( "qm_start2");
out.write("\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"");
out.print( "qm_logoff");
out.write("\" data-param=\"\" href= \"\" title=\"");
out.print( decoder.k("hdr_logoff"));
out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");

        }
        
out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
// The flip menu is built from the context, user and decoder on every request and drawn straight
// into xMenu1.
out.println( QmFlipMenu.generateQmFlipMenu(contesto, user, decoder).drawHtml(contesto) );
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write("\n\n");

// Never changed on this page, so the JavaScript flag below is always true and the save button is
// built with this value.
boolean boEditable = true;

// These two strings feed the message area under the editor; an error takes precedence over a
// comment there.
String configError = contesto.getS("CONFIG_error");
String configComment = contesto.getS("CONFIG_comment");

// May be null; the key sections further down test for that, but getSideBar receives the value as
// it is.
ConfKeyConfig keyConfig = (ConfKeyConfig)contesto.get("CONFIG_CONFTREEINFO");

// Local class that builds the sidebar markup as one string, with one list entry per titled
// category.
class SideBarDecorator {

  /**
   * Builds sidebar for configuration keys
   * @param tree the configuration tree
   * @return the sidebar HTML
   */
  public String getSideBar(ConfKeyConfig tree) {

    StringBuilder s = new StringBuilder();

    s.append("<div id='sidebar'>");
      s.append("<div id='checkdiv'></div>");
      s.append("<nav class=''>");

        s.append("<ul class='L-column L-gap-16'>");

        // Only the first titled category gets the active class, because cellClass is cleared after
        // its entry is appended.
        String cellClass = "class='active'";
        String details = "class='sidebardetaildiv L-column L-gap-8'";

        /* Entries for sidebar */
        for (ConfKeyCategory category : tree.getCategories()) {
          // Categories that are null or have a null or empty title get no sidebar entry and do not
          // use up the active class.
          if (category != null && category.getTitle() != null && !category.getTitle().isEmpty()) {
            s.append("<li>")
             .append("<a ")
             .append("href='#").append(category.getLabel()).append("' ")
             .append(cellClass)
             .append(">");
            s.append(category.getTitle()).append("</a>");
            // The details block appears only when the category has features, and only features
            // with a non-empty description add a line to it.
            if(category.getFeatures() != null && !category.getFeatures().isEmpty()){
              s.append("<div ").append(details).append(" >");
                for(ConfKeyFeature  feature : category.getFeatures()){
                  if(feature.getDescription() != null && !feature.getDescription().isEmpty()){
                    s.append("<div>").append(feature.getDescription()).append("</div>");
                  }
                }
              s.append("</div>");
            }
            s.append("</li>");
            // Cleared only after a category has actually been appended, so with categories
            // [untitled, A, B] it is A that is marked active.
            cellClass = "";
          }
        }

        s.append("</ul>");

      s.append("</nav>");
    s.append("</div>");

    return s.toString();
  }
}

SideBarDecorator sidebarWriter = new SideBarDecorator();



// Exposes the page flag and the editable state to the page's scripts as global variables.
out.write("\n\n<script>\n\nvar page_props_editor_wizard = true;\nvar boEditable = ");
out.print( boEditable ? "true" : "false" );
// Clears both hidden form fields, so a submit not set up by a button starts with an empty verb and
// parameter.
out.write(";\n\nfunction onLoadApplicativo() {\n    // transazione standard\n    document.forms[0].");
out.print( "TPF_VERBO" );
out.write(".value = \"\";\n    document.forms[0].");
out.print( "TPF_XPAR1" );
out.write(".value = \"\";\n}\n</script>\n\n<div class=\"L-column L-gap-24 L-padding-48\">\n  <h2>");
out.print( decoder.k("cfgprops_title_wizard") );
out.write("</h2>\n  <div class=\"L-tertiary-text\"> <small>");
out.print( decoder.k("cfgprops_notice"));
out.write("</small> </div>\n\n  <!-- search menu -->\n  <div class=\"qm-sticky-searchtoolcontainer L-row L-justify-spacebetween\" garlevan-sticky>\n    ");
// back button
out.write("\n    ");
// The back button carries the qm_start verb and the tertiary button style; its label is the
// chevron icon plus the decoded back text.
out.print( HTML.iconButton("<span garlevan-icon='chevron-left'></span>" + decoder.k("editor_back"), true, "", "qm_start", "", "Q-button-tertiary") );
out.write("\n    \n    <div class=\"L-row L-gap-24\">\n    ");
// searchbox
out.write("\n      <div class=\"LSearchBar\">\n        <input type=\"text\" class=\"LSearchBar-input\" id=\"searchbox\" placeholder=\"Search\" ");
out.write("/>\n        <span title=\" \" class=\"LIcon LIcon-without-padding\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: default;\">\n          <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n          </svg>\n        </span>\n      </div>\n      ");
// save button
out.write("\n      ");
// The save button takes its enabled state from boEditable and carries this page's own verb,
// qm_props_editor_wizard, with "S" as its last argument.
out.print( HTML.button(decoder.k("editor_save"), boEditable, "", "qm_props_editor_wizard", "S") );
out.write("\n    </div>\n  </div>\n\n  <div id=\"keypagecontainer\">\n    <div class=\"L-row L-gap-64 L-align-flexstart\" style=\"position: relative;\">\n  \n      <!-- sidebar -->\n      <div class=\"qm-grid-placeholder qm-propeditor-sidebar-container\" >\n        <div class=\"qm-propeditor-sidebar\" data-sticky-bottom=\"sidebarBoundary\">\n        ");
// The sidebar links point at #label anchors that match the section ids written for each category
// below.
out.print( sidebarWriter.getSideBar(keyConfig) );
out.write("\n        </div>\n      </div>\n  \n      <div class=\"qm-grid-placeholder L-width-100\" id=\"sidebarBoundary\">\n        <div id=\"keycontents\" class=\"L-column L-gap-48\">\n  \n          ");

          // Local helper that turns one ConfKey into its HTML pieces: title, input control, value
          // description, name and searchable text. Each element id ends with the same base id,
          // which ties them together for the page scripts.
          class SecKeysDecoratorHelper {
            public SecKeysDecoratorHelper() {
            }
  
            /**
             * Returns an empty string for a null category or a missing or empty title, so untitled
             * categories get no heading.
             */
            public String getCategoryMainTitle(ConfKeyCategory cat) {
              if( cat !=  null && cat.getTitle() != null && !cat.getTitle().isEmpty()) {
                return "<h3>"+cat.getTitle()+"</h3>";
              }
              
              return "";
            }

            /**
             * Builds the control for one key. A key with a context table, or one with non-empty
             * option labels and descriptions, gets a select. Any other key gets a free-text input.
             * The select and the input both use the id and name item_ plus the base id, so the
             * posted field name is derived from the key name.
             */
            public String getKeyOptionGui(ConfKey k) {
              StringBuilder opt = new StringBuilder();

              String baseName = getKeyBaseId(k);

              // keys bound to a context table
              if (k.getContextTable() != null && k.getContextTable().length() > 0) {
                // The context-table branch reads option labels, values and descriptions without
                // null tests, so such a key must carry all three lists.
                String defaultVal = k.getDefaultVal();
                String currentVal = k.getCurrentVal();

                // gestione menu Select
                opt.append("<select class='qm-input Input optionselect' ")
                    .append("id='item_").append(baseName).append("' ")
                    .append("name='item_").append(baseName).append("' ");

                // On change, the script gets the base id and every option description as a
                // JavaScript array, so it can update the matching desc_ panel.
                opt.append( "onchange='javascript:onOptionSelection(\"" )
                            .append( baseName ).append("\", ")
                            .append( getAsJSArray( k.getOptionDescriptions() ) ).append(")'");

                opt.append(">");

                // The loop runs over the label count but also indexes the values list, so values
                // must be at least as long as labels.
                for (int i = 0; i < k.getOptionLabels().size(); i++) {
                  String o1 = k.getOptionValues().get(i);
                  String o2 = k.getOptionLabels().get(i);
                  // L'option viene selezionata qui se serve
                  String sDef = defaultVal.compareToIgnoreCase(o1) == 0 ? " (*) " : "";
                  // Comparison ignores case: with a current value "yes" and an option value "YES",
                  // that option is selected; the default option likewise gets a " (*) " prefix
                  // before its label.
                  String sCur = currentVal.compareToIgnoreCase(o1) == 0 ?  " selected " : "";
                  opt.append("<option value='").append(escapeAttr(o1)).append("'")
                     .append(sCur).append(">")
                     .append(sDef)
                     .append(o2)
                     .append("</option>");
                }


                opt.append("</select>");
              } else {
                // gestione option, ci sono solo i valori sicuri
                String currentVal = k.getCurrentVal();
                // An option list is used only when both labels and descriptions are non-null and
                // labels is non-empty; otherwise the key falls through to free text.
                if (k.getOptionLabels() != null && k.getOptionDescriptions() != null && !k.getOptionLabels().isEmpty()) {
                  String defaultVal = k.getDefaultVal();
                  opt.append("<select class='qm-input Input optionselect' ")
                      .append("id='item_").append(baseName).append("' ")
                      .append("name='item_").append(baseName).append("' ");

                  opt.append( "onchange='javascript:onOptionSelection(\"" )
                            .append( baseName ).append("\", ")
                            .append( getAsJSArray( k.getOptionDescriptions() ) ).append(")'");

                  opt.append(">");

                  for (int i = 0; i < k.getOptionLabels().size(); i++) {
                    String o1 = k.getOptionValues().get(i);
                    String o2 = k.getOptionLabels().get(i);
                    // L'option viene selezionata qui se serve
                    String sDef = defaultVal.compareToIgnoreCase(o1) == 0 ? " (*) " : "";
                    String sCur = currentVal.compareToIgnoreCase(o1) == 0 ? " selected " : "";
                    opt.append("<option value='").append(escapeAttr(o1)).append("'")
                        .append(sCur)
                        .append(">")
                        .append(sDef)
                        .append(o2)
                        .append("</option>");
                  }

                  opt.append("</select>");
                } else {
                  // The current value is escaped because it is placed inside a single-quoted value
                  // attribute.
                  String com = " value='" + escapeAttr(k.getCurrentVal()) + "' ";
                  String minMax = "";
                  int min = -1;
                  int max = -1;
                  // Both bounds must parse as integers; if either throws, minMax stays empty and
                  // the input gets no key handler.
                  try {
                    min = Integer.parseInt(k.getMinVal());
                    max = Integer.parseInt(k.getMaxVal());
                    // The handler is added unless both bounds are zero; with min "1" and max "60"
                    // it calls onFreeTextChange(base, 1, 60) on each key release.
                    if (min != 0 || max != 0) {
                      minMax = " onkeyup='javascript:onFreeTextChange(\"" + baseName + "\" ," + min + "," + max + ")' ";
                    }
                  } catch(NumberFormatException notANumber){}
                  opt.append("<input class='qm-input Input optionfreetext' id='item_").append(baseName).append("' ")
                      .append("name='item_").append(baseName).append("'")
                      .append(com).append(minMax)
                      .append("/>");
                }
              }

              return opt.toString();
            }

            /**
             * Description panel for the current value.
             * id: desc_ + basename
             * @param k the configuration key
             * @return the panel HTML
             */
            public String getKeyOptionDescriptionPanel(ConfKey k) {
              String baseName = getKeyBaseId(k);
              StringBuilder s = new StringBuilder();

              String openSpan = "<span id='desc_" + baseName + "'>";
              s.append(openSpan);
              if (k.getOptionLabels() != null && k.getOptionDescriptions() != null && !k.getOptionLabels().isEmpty()) {
                String currentVal = k.getCurrentVal();
                String desc = "";
                // Scans every option value without stopping, so if two values match the current
                // value case-insensitively, the later description wins; no match leaves the span
                // empty.
                for (int i = 0; i < k.getOptionValues().size(); i++) {
                  if (currentVal.compareToIgnoreCase(k.getOptionValues().get(i)) == 0) {
                    desc = k.getOptionDescriptions().get(i);
                  }
                }
                s.append(desc).append("</span>");
              } else {
                s.append("</span>");
              }

              return s.toString();
            }

            /**
             * A null name gives an empty span, but getKeyBaseId has already read the name before
             * this test.
             */
            public String getKeyNamePanel(ConfKey k) {
              String baseName = getKeyBaseId(k);
              StringBuilder s = new StringBuilder();
              s.append("<span id='propName_").append(baseName).append("'>");
              if (k.getName() != null) {
                s.append(k.getName()).append("</span>");
              }else{
                s.append("</span>");
              }

              return s.toString();
            }

            public String getKeySearchableInfoPanel(ConfKeyFeature f, ConfKey k) {
              String label = f.getLabel();

              String baseName = getKeyBaseId(k);
              StringBuffer s = new StringBuffer();

              // The id combines the feature label and the key's base id, so the same key listed
              // under two features gets two distinct ids.
              String openDiv = "<div class='keysearchcontents' id='src_" + label + "_" + baseName + "'>";
              s.append(openDiv);

              s.append(k.getSearchableContent());

              s.append("</div>");

              return s.toString();
            }
            
            
            /**
             * Every dot becomes an underscore, so "a.b.c" gives "a_b_c". The keyRow_, item_,
             * desc_, propName_ and src_ ids all use this value.
             */
            public String getKeyBaseId(ConfKey k) {
              return k.getName().replace(".", "_");
            }

            public String getKeyMeasureUnit(ConfKey k) {
              return k.getUnitOfMeasure();
            }

            /**
             * String.valueOf turns a null into the text "null"; the ampersand is replaced first so
             * the entities added afterwards are not escaped twice.
             */
            private String escapeAttr(String v) {
              return String.valueOf(v)
                  .replace("&", "&amp;")
                  .replace("<", "&lt;")
                  .replace(">", "&gt;")
                  .replace("\"", "&quot;")
                  .replace("'", "&#39;");
            }

            /**
             * Wraps each entry in double quotes and separates them with commas: ["a","b"] gives [
             * "a","b" ], and an empty list gives "[  ]".
             */
            private String getAsJSArray(List<String> entries) {
              StringBuilder s = new StringBuilder();
              s.append("[ ");
                for (int i = 0; i < entries.size(); i++) {
                  s.append("\"").append(entries.get(i)).append("\"");
                  if(i != entries.size() -1) {
                    s.append(",");
                  }
                }
              s.append(" ]");

              return s.toString();
            }
          }

          // One helper instance serves every key on the page; it holds no state between calls.
          SecKeysDecoratorHelper drawer = new SecKeysDecoratorHelper();

          // With no tree in the context, no sections are written and the editor area stays empty.
          if(keyConfig != null) {
            for (ConfKeyCategory category : keyConfig.getCategories()) {

out.write("\n  \n          <section class=\"sectionCategory L-column L-gap-24\" id=\"");
out.print( category.getLabel() );
out.write("\">\n            <div class=\"confKeyCategory\">\n              ");
out.print( drawer.getCategoryMainTitle(category) );
out.write("\n            </div>\n  \n            <div class=\"confKeyContents L-width-100 L-column L-gap-24\">\n              ");

              // Each feature becomes a block whose heading id is confFeat_ plus the feature label.
              for (ConfKeyFeature f : category.getFeatures()) {

out.write("\n              <div class=\"L-column L-gap-24\" class=\"confKeyFeatureContent\">\n                <h4 class=\"featDescription L-heading-divider\" id=\"confFeat_");
out.print( f.getLabel() );
out.write('"');
out.write('>');
out.print( f.getDescription() );
out.write("</h4>\n\n                <div class=\"keyDescriptionContent L-column L-gap-24\">\n                    ");

                  // Each key is written as a row holding its description, its name panel, its
                  // input control, its unit of measure and its value description, followed by its
                  // searchable text.
                  for (ConfKey k : f.getKeys()) {

out.write("\n                    <div class=\"keyDescriptionRow L-grid L-gap-16\" id=\"keyRow_");
out.print( drawer.getKeyBaseId(k) );
out.write("\">\n                      <div class=\"keyDescription L-width-100\"  ");
out.write(" >\n                        ");
out.print( k.getDescription() );
out.write("\n                        <!-- parameter name -->\n                        <div class=\"keyName\" ");
out.write(" >");
out.print( drawer.getKeyNamePanel(k) );
out.write("</div>\n                      </div>\n  \n                      <div class=\"keyOptionGui L-row L-width-100\">\n                        ");
out.print( drawer.getKeyOptionGui(k) );
out.write("\n                          <span class=\"unitOfMeasure \">");
out.print( drawer.getKeyMeasureUnit(k) );
out.write("</span>\n                          <div class=\"keyOptionDescription\"> ");
out.print( drawer.getKeyOptionDescriptionPanel(k) );
out.write(" </div>\n                      </div>\n                </div>\n\n                ");
out.print( drawer.getKeySearchableInfoPanel(f, k) );
out.write("\n                \n                ");

                  }

out.write("\n                </div>\n              </div>\n            ");

              }

out.write("\n          </div>\n        </section>\n  \n      ");

            }
          }

out.write("\n        </div>\n      </div>\n    </div>\n  </div>\n\n  <div style=\"margin-top: 20px;\">\n    ");

      // Only one message is shown: a non-empty error hides any comment.
      if (configError.length() > 0) {
      
out.write("\n    <p class=\"L-font-14 L-error\">\n      <b>Error:</b> <br>\n      ");
out.print( configError );
out.write("\n    </p>\n\n    ");

      } else if (configComment.length() > 0) {
    
out.write("\n      <p class=\"L-font-14 L-tertiary-text\">");
out.print( configComment );
out.write("</p>\n      ");

      }
    
out.write("\n  </div>\n\n  <input type=\"hidden\" name=\"CONFIG_CONFIGOPTILOCK\" value=\"");
// Echoes the CONFIG_CONFIGOPTILOCK context value back unchanged, so it is posted with the form on
// save.
out.print( contesto.getS("CONFIG_CONFIGOPTILOCK") );
out.write("\"/>\n</div>\n\n");
out.write('\n');
out.write("\n</div>\n</main>\n\n");
out.write("\n  ");

    /* Page - Footer */
    String sData = "";
    // The footer date falls back to the locale text when formatting throws anything, so a bad date
    // format cannot stop the footer from rendering.
    try {
      java.util.Date data = new java.util.Date();
      sData = U.gtData(decoder.k("dateformat_completeshort"), data);
    } catch (Throwable err) {
      sData = "LOCALE:" + decoder.getLocale();
    }

out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");

        // As in the header, the footer logo class and link go through layoutPrefs.securedString
        // when no user is logged on.
        if (user.userLoggedOn()) 
        {
      
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print( "https://www.vendor.example"  );
out.write("')\" >\n          </div>  \n        ");

        } else {
    
out.write("\n          <div class=\"");
out.print(layoutPrefs.securedString("qm-footer-logo", ""));
out.write("\" onclick=\"myhref('");
out.print( layoutPrefs.securedString("https://www.vendor.example", ""));
out.write("')\" >\n          </div>\n        ");

        }
    
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
out.print( urlapp );
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// Rendering time is measured from t1 up to this point, so the rest of the footer is not counted.
out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - t1) + "ms -->");

          // The session is invalidated only after every session attribute has been read, so the
          // page still renders completely.
          if (contesto.defined("USER_SESSION_ABANDON")) {
            session.invalidate();
            
            out.println("<!-- Session abandon -->");
          }
        
out.write("\n\n      ");

        if (user.userLoggedOn()) {
        
out.write("\n          ");
// The footer text is the version and the date, with the version routed through securedString when
// no user is logged on.
out.print( "26.10.3" + " - ");
out.write(' ');
out.print( sData);
out.write("\n      ");
 } else {
      
out.write("\n          ");
out.print(layoutPrefs.securedString( "26.10.3 -"));
out.write(' ');
out.print( sData);
out.write("\n      ");
} 
out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");

out.write("\n\n</div>\n\n</FORM>\n\n");

out.write("\n</body>\n</html>\n");
      } catch (Throwable t) {
        // SkipPageException is passed over without handling; any other Throwable goes through the
        // steps below.
        if (!(t instanceof javax.servlet.jsp.SkipPageException)){
          out = _jspx_out;
          if (out != null && out.getBufferSize() != 0)
            try {
              // If part of the response has already been sent, the buffer is flushed; otherwise it
              // is cleared so the error page starts from an empty body.
              if (response.isCommitted()) {
                out.flush();
              } else {
                out.clearBuffer();
              }
            } catch (java.io.IOException e) {}
          // Without a page context, the Throwable is wrapped in a ServletException and rethrown.
          if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
          else throw new ServletException(t);
        }
      } finally {
        // Runs on success and on failure, so the page context is released for every request that
        // reached the try block.
        _jspxFactory.releasePageContext(_jspx_page_context);
      }
  }
}
