/*
 * Serves an HTML admin page for editing one call-tag record, whose field values live in the
 * session context under TABCALL_TAGS_* keys, wrapped in a shared header, navigation menu and
 * footer. _jspService first filters the HTTP method, then opens a page context and reads the
 * context, decoder, user, pending error and layout preferences from the session. Those objects
 * drive every branch of the output: the header links depend on login state and user keys, the form
 * widgets come from an HtmlGeneratorEx bound to the context, and the footer reports render time.
 * Every button posts a verb and parameter through the hidden TPF_VERBO and TPF_XPAR1 fields to the
 * /tpf endpoint. Any throwable is routed through the page context to the error page given at
 * setup.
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

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.el.ExpressionFactory;
import javax.servlet.DispatcherType;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.InstanceManagerFactory;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;
import org.apache.tomcat.InstanceManager;

/**
 * Servlet run by the Jasper runtime; the two interfaces let the container ask which included
 * fragments and which imports this page depends on.
 */
public final class cfg2_005fcalltags_005fedit_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * One shared factory for the class, used both to obtain and release page contexts and to reach
   * the application-level expression factory.
   */
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to a long value that the container reads through
   * getDependants; it is filled once in the static block and never changed afterwards.
   */
  private static Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    _jspx_dependants = new LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package and class import sets reported to the container through getPackageImports and
   * getClassImports; both are filled once at class load.
   */
  private static final Set<java.lang.String> _jspx_imports_packages;

  private static final Set<java.lang.String> _jspx_imports_classes;

  static {
    // The capacities 16 and 14 exceed the 12 packages and 10 classes added, so neither set has to
    // grow while it is filled.
    _jspx_imports_packages = new LinkedHashSet<>(16);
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
    _jspx_imports_classes = new LinkedHashSet<>(14);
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
  private volatile ExpressionFactory _el_expressionfactory;
  private volatile InstanceManager _jsp_instancemanager;

  public Map<java.lang.String,java.lang.Long> getDependants() {
    return _jspx_dependants;
  }

  public Set<java.lang.String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public Set<java.lang.String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Lazy getter: the first null test avoids taking the lock once the factory exists, and the
   * second test inside the lock stops two threads that both saw null from each creating one.
   */
  public ExpressionFactory _jsp_getExpressionFactory() {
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
   * Same double-checked pattern as the expression factory, here resolving the instance manager
   * from this servlet's config on first use.
   */
  public InstanceManager _jsp_getInstanceManager() {
    if (_jsp_instancemanager == null) {
      synchronized (this) {
        if (_jsp_instancemanager == null) {
          _jsp_instancemanager = InstanceManagerFactory.getInstanceManager(getServletConfig());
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
   * Handles one request and writes the whole page into a buffered JspWriter; the output order is
   * header, form body, then footer.
   */
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
        throws IOException, ServletException {

    // The method check is skipped on ERROR dispatches, so a forward to this page during error
    // handling renders whatever the original method was.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; any other method outside GET, POST
      // and HEAD, PUT for example, is refused with 405.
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

    // These locals are declared outside the try so the catch and finally blocks can reach them;
    // _jspx_out keeps the writer obtained at setup for the error path.
    final PageContext pageContext;
    HttpSession session = null;
    final ServletContext application;
    final ServletConfig config;
    JspWriter out = null;
    final java.lang.Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // The content type and charset must be set before the response writer is obtained, otherwise
      // the page would not be encoded as UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // The arguments name /sys_errore_jsp.jsp as the error page, require a session, and ask for
      // an 8192-byte buffer with autoflush, so output smaller than that can still be discarded if
      // an error occurs.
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
java.lang.String js_common_ = AssetManager.basicBundle(session, application, request);
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 
 // Caching is disabled so the browser always reloads the current state of the edited record; these
 // headers still take effect because the little output written so far sits uncommitted in the
 // buffer.
 response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
 response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
 response.setHeader("Pragma", "no-cache");
 // Start time for the render-duration comment that the footer writes.
 long timestamp = System.currentTimeMillis();
 
 // The Accept-Language header is handed on as it is; it is null when the browser sends none.
 java.lang.String lang = request.getHeader("Accept-Language");
 start.initOggettiContesto(session,application,lang);



// CONTESTO, decodificatore and utente are dereferenced below without null checks, so they must
// already be in the session at this point; only the error holder is tested for null.
LContext CONTESTO = (LContext)session.getAttribute("TPF_CONTESTO");
LDecoder decodificatore = (LDecoder)session.getAttribute("TPF_DECODER");
LUser utente = (LUser)session.getAttribute("TPF_USER");
LErrors erroreAttuale = (LErrors)session.getAttribute("TPF_ERRORI");
java.lang.String descrizioneErrore = "";
// The pending error text is read and then removed from the session, so it is shown on this render
// only and not on the next one.
if (erroreAttuale != null)
{
		descrizioneErrore = erroreAttuale.getError();
		session.removeAttribute("TPF_ERRORI");
}
// creo l'oggetto grafico
HtmlGeneratorEx htmlGen = new HtmlGeneratorEx(CONTESTO, decodificatore);

// ---> prendiamo le preferenze di layout dell'utente

LayoutPrefsContainer lpc = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
// Layout preferences are built on the first request of a session and reused from the session after
// that.
if (lpc == null) {
  lpc = new LayoutPrefsContainer(application, request);
  session.setAttribute("LAYOUT_PREFS", lpc);
}

// Application URL prefix, reused for the form action and for the spacer image in the footer.
String tpf_app_url = Web.getWebApp(request);

java.lang.String headThemePath = NoCache.getCurrentTheme(request, CONTESTO);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( js_common_ );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true or false into the script; an unset envMode defaults to production, so the flag
      // is true unless the property holds some other value.
      out.print( System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");
 // When the user is logged on the title is printed as is; otherwise it goes through
 // lpc.securedString with "-" as its second argument.
 if (utente.userLoggedOn()) { 
      out.write("\n    <title>");
      out.print( "Acme QueueMetrics version 26.10.3" );
      out.write("</title>\n  ");
 } else { 
      out.write("\n    <title>");
      out.print( lpc.securedString("Acme QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, CONTESTO) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad gets the integer WEB_DisableBackHistory setting and the error text; the text is
      // escaped with safeJSParmContent because it is placed inside a double-quoted JavaScript
      // string.
      out.print( CONTESTO.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(descrizioneErrore) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

String realpath = config.getServletContext().getRealPath(request.getServletPath());
String pageClass = "";

if (realpath.contains("synchronizer.jsp")) {
  pageClass = "qm-synchro";
} else if (realpath.contains("reports.jsp")) {
  pageClass = "qm-reports";
} else if (realpath.contains("homepage")) {
  pageClass = "qm-homepage";
} else if (realpath.contains("qa.jsp")) {
  pageClass = "qm-qa";
} else if (realpath.contains("qap.jsp")) {
  pageClass = "qm-qap";
} else if (realpath.contains("memo.jsp")) {
  pageClass = "qm-memo";
} else if (realpath.contains("transcription.jsp")) {
  pageClass = "qm-transcription";
} else {
  pageClass = "qm-plain";
  if (realpath.contains("qm_adm")) {
    pageClass = pageClass + " qm-admin";
  }
}

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( pageClass );
      // The page's single visible form posts to the app URL plus /tpf; onLoadApplicativo addresses
      // it as document.forms[0], and the buttons place their verb and parameter in the two hidden
      // inputs.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( tpf_app_url );
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // The logo's class is printed plainly for a logged-on user and otherwise passed through
 // lpc.securedString; both branches link back to qm_start2.do.
 if (utente.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decodificatore.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print( lpc.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decodificatore.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decodificatore.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      out.print( lpc.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // The user's name and class description are escaped with Str.safeHtml before being placed into
 // the markup.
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
      out.print( decodificatore.k("hdr_links") );
      out.write("\">\n\n\n        ");

        // The whole link bar is written only for a logged-on user; the task links additionally
        // need the TASKS key, and the RSS link appears only when RSS_TASKS is non-empty and opens
        // in a separate target.
        if (utente.userLoggedOn()) {
          if (utente.hasKey("TASKS")) {
            if (CONTESTO.getI("TASKS_toBeDone") > 0) { 
              out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
              out.print( decodificatore.k("hdr_tasks") );
              out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else { 
              out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
              out.print( decodificatore.k("hdr_tasks") );
              out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 
              
                java.lang.String rsslink = CONTESTO.getS("RSS_TASKS");
                if (rsslink.length()>0) {
              
              out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
              out.print( rsslink );
              out.write("\" title=\"");
              out.print( decodificatore.k("hdr_tasks_rss") );
              out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 
              }
          }
        
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print( decodificatore.k("hdr_resetquery") );
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print( decodificatore.k("hdr_user") );
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print( decodificatore.k("fp_licenceinfo") );
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print( decodificatore.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print( decodificatore.k("hdr_logoff") );
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
        }
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The flip menu is built from the context, the user and the decoder, and is then drawn with
      // the context into the xMenu1 container.
      out.println( QmFlipMenu.generateQmFlipMenu(CONTESTO, utente, decodificatore).drawHtml(CONTESTO) );
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
// Calls load on the decoder with the name masterkeyAbilitato, the file masterkey_abilitato.txt and
// the values 0 and 1, before any form label is drawn.
decodificatore.load("masterkeyAbilitato", "masterkey_abilitato.txt", 0, 1);
// Empty style string passed to every widget below; the text area appends a 90px height to it.
String noStyle="";
      // onLoadApplicativo clears both hidden verb fields so a stale verb is not re-posted, then
      // moves focus to the tag code box.
      out.write("\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"\";\n\n  setFocus( \"TABCALL_TAGS_tag_code\" );\n}\n</script>\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-48\">\n    <div class=\"L-row L-justify-spacebetween\">\n      <h2>");
      out.print( decodificatore.k("edit_record_tags_title") );
      out.write("</h2>\n      <!------------ Not editable items ---------------->\n      ");
      // The read-only block for the record takes the current tag_id from the context.
      out.print( GarlevanHtml.sysFields(CONTESTO, decodificatore, "TABCALL_TAGS", "edit_record_id", CONTESTO.getS("TABCALL_TAGS_tag_id")) );
      out.write("\n    </div>\n\n    <div class=\"L-column L-gap-24\">\n      <div class=\"L-row L-gap-16\">\n        <div class=\"L-column L-gap-8\">\n          <label for=\"TABCALL_TAGS_tag_code\">");
      out.print( decodificatore.k("edit_record_tags_code") );
      out.write("</label>\n          <div>");
      // Widget names match the TABCALL_TAGS_* context keys, which ties each field to the value
      // held in CONTESTO for the edited record; the same names serve as the label for targets.
      out.print( htmlGen.textBox("TABCALL_TAGS_tag_code", true, noStyle, 45) );
      out.write("</div>\n        </div>\n\n        <div class=\"L-column L-gap-8 L-width-50\">\n          <label for=\"TABCALL_TAGS_tag_descr\">");
      out.print( decodificatore.k("edit_record_description") );
      out.write("</label>\n          <div>");
      out.print( htmlGen.textBox("TABCALL_TAGS_tag_descr", true, noStyle, 100) );
      out.write("</div>\n        </div>\n      </div> \n      \n      <div class=\"L-row L-gap-16 L-align-flexstart\">\n        <div class=\"L-column L-gap-8\">\n          <label for=\"TABCALL_TAGS_read_key\">");
      out.print( decodificatore.k("edit_record_securitykey") );
      out.write("</label>\n          <div>");
      out.print( htmlGen.textBox("TABCALL_TAGS_read_key", true, noStyle, 100) );
      out.write("</div>\n        </div>\n\n        <div class=\"L-column L-gap-8 L-width-50\">\n          <label for=\"TABCALL_TAGS_seckey_queues\">");
      out.print( decodificatore.k("edit_record_tags_visibility") );
      out.write("</label>\n          <div>");
      out.print( htmlGen.textArea("TABCALL_TAGS_seckey_queues", true, noStyle + "height: 90px;", 10000) );
      out.write("</div>\n        </div>\n      </div>\n\n      <div class=\"L-row\">\n      </div>\n    </div>\n\n    <div class=\"L-row L-justify-spacebetween\">\n      ");
      // The back button sends the verb qm_cfg2_calltags_list with an empty parameter.
      out.print( htmlGen.iconButton("<span garlevan-icon='chevron-left'></span>" + decodificatore.k("edit_record_back"), true, noStyle, "qm_cfg2_calltags_list","", "Q-button-tertiary") );
      out.write("\n      <div class=\"L-row L-gap-16\">\n        ");
      // New, Clone and Delete receive the result of tag_id > 0 as their second argument, so for an
      // unsaved record with id 0 it is false, while Save always receives true. New, Clone and Save
      // all post qm_cfg2_calltags_edit and differ only in the parameter: N, C or S.
      out.print( htmlGen.button(decodificatore.k("edit_record_new"), (CONTESTO.getI("TABCALL_TAGS_tag_id") > 0), noStyle, "qm_cfg2_calltags_edit", "N", "Q-button-secondary"));
      out.write("\n        ");
      out.print( htmlGen.button(decodificatore.k("edit_record_clone"), (CONTESTO.getI("TABCALL_TAGS_tag_id") > 0), noStyle, "qm_cfg2_calltags_edit", "C", "Q-button-secondary"));
      out.write("\n        ");
      // Delete runs deleteSingleRecord in the browser; the tag code and id are escaped with
      // safeJSParmContent because each sits inside a single-quoted JavaScript literal.
      out.print( htmlGen.buttonScript(decodificatore.k("edit_record_delete"), (CONTESTO.getI("TABCALL_TAGS_tag_id") > 0), noStyle, "deleteSingleRecord('qm_cfg2_calltags','" + Tag.safeJSParmContent(CONTESTO.getS("TABCALL_TAGS_tag_code")) + "','" + Tag.safeJSParmContent(CONTESTO.getS("TABCALL_TAGS_tag_id")) + "')", "Q-button-secondary"));
      out.write("\n      </div>\n      ");
      out.print( htmlGen.button(decodificatore.k("edit_record_save"), true, noStyle, "qm_cfg2_calltags_edit", "S"));
      out.write("\n    </div>\n\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

// If the call that fills dateLabel throws anything at all, the label becomes "LOCALE:" followed by
// the decoder's locale, so the footer always gets some text.
java.lang.String dateLabel = "";
try {
		dateLabel = U.gtData(decodificatore.k("dateformat_completeshort"), new Date());
}
catch (Throwable t) {
		dateLabel = "LOCALE:"+decodificatore.getLocale();
}


      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // The footer logo follows the same logged-on versus securedString split as the header logo.
 if (utente.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.vendor.example");
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print( lpc.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print( lpc.securedString("https://www.vendor.example", ""));
      out.write("')\" >\n          </div>\n        ");
 } 
      // A 1x1 spacer image with the id syskeepalive is loaded from the application URL.
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( tpf_app_url );
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

        // Elapsed time since the timestamp taken near the start; for example a start of 1000 and
        // an end of 1042 writes the comment "Page rendering took: 42ms".
        long duration = (System.currentTimeMillis()-timestamp);
        out.println( "<!-- Page rendering took: " + duration + "ms -->" );
        // When USER_SESSION_ABANDON is defined the session is invalidated here, near the end;
        // everything still to be written uses locals already read, so no later line needs the
        // session.
        if (CONTESTO.defined("USER_SESSION_ABANDON")) {
                session.invalidate();
                out.println( "<!-- Session abandon -->" );
        }
      
      out.write("\n\n      ");
 // The version and date line is printed as is for a logged-on user, and otherwise the version text
 // goes through lpc.securedString.
 if (utente.userLoggedOn()) { 
      out.write("\n          ");
      out.print( "26.10.3 - ");
      out.write(' ');
      out.print( dateLabel );
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print( lpc.securedString("26.10.3 -"));
      out.write(' ');
      out.print( dateLabel );
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page quietly. For any other throwable the buffered output is
      // flushed if the response is already committed, or cleared if not so the error page starts
      // from an empty buffer; an IOException here is swallowed so the original throwable is the
      // one handled.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (IOException e) {}
        // handlePageException passes the throwable to the error page configured at setup; if setup
        // failed before a page context existed, the throwable is wrapped in a ServletException
        // instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, so the page context taken from the factory is handed back whether the
      // page finished or failed.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
