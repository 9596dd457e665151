/*
 * Renders the admin form for editing one pause-code record as a full HTML page whose form posts to
 * the web app's /tpf path. _jspService first screens the HTTP method, then opens a page context,
 * initialises and reads the session's context, decoder, user and error objects, and writes the
 * header, the edit form and the footer in that order. Form fields, button states and the delete
 * call take their values from the session context under TABPAUSE_CODES_* keys. The static sets and
 * maps are only reported back through the getter methods, and the expression factory and instance
 * manager are each built lazily, once per instance.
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

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

@SuppressWarnings("unused")
public final class cfg2_005fpcodes_005fedit_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Shared factory that hands out the PageContext at the start of each _jspService call and takes
   * it back in the finally block.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Maps each included page fragment path to a long value and is returned as-is by getDependants;
   * the three entries are filled once, in the static block below.
   */
  private static java.util.Map<String,Long> _jspx_dependants;

  static {
    // Capacity 3 matches the three entries; LinkedHashMap keeps them in insertion order.
    _jspx_dependants = new java.util.LinkedHashMap<String,Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package names reported by getPackageImports; filled once in a static block and never changed
   * afterwards.
   */
  private static final java.util.Set<String> _jspx_imports_packages;

  /**
   * Fully qualified class names reported by getClassImports, filled once in the static block
   * below.
   */
  private static final java.util.Set<String> _jspx_imports_classes;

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
   * Volatile so that the double-checked lazy set-up in the getter below hands other threads a
   * fully built object and never a half-published one.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  public java.util.Map<String,Long> getDependants() {
    return _jspx_dependants;
  }

  public java.util.Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public java.util.Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Double-checked locking: the outer null test skips the lock once the factory exists, and the
   * inner test stops two threads that both passed the outer test from building it twice.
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
   * Same double-checked pattern as the expression factory, here using the servlet config to obtain
   * the instance manager.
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
   * Init and destroy hooks are empty, so there is no per-instance state to set up or release
   * beyond the two lazy fields.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for error dispatches, so an error forwarded here from a request
    // of any method still renders.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; no page is built.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets 405 with the same Allow list.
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
    // Holds the writer separately so the catch block can still reach it and decide whether to
    // flush or clear.
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: error page "/sys_errore_jsp.jsp", a session is required, an 8192-byte buffer,
      // and autoflush on. With autoflush, output beyond 8192 bytes is sent rather than failing,
      // which commits the response and decides which branch the catch block takes.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n\n\n\n");
// Runs before the asset bundle is built and before the session objects are initialised and read
// below.
FA.startTransactionIfNoUser(request, response, "qm_start", "");
      out.write('\n');

  // Computed here but printed only later, inside the head element.
  String assetBundle = AssetManager.basicBundle(session, application, request);

      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
      // The three headers together cover HTTP/1.0 and 1.1 caches and browsers, so a form that
      // reflects session state is not served from cache.
      response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
      response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
      response.setHeader("Pragma", "no-cache");

 // Start time for the render duration that is written as an HTML comment in the footer.
 long pageBegin = System.currentTimeMillis(); 
/*
 * Inizializzazione oggetti.
 */
start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

// Read only after initOggettiContesto has run on the same session; these four objects drive every
// dynamic part of the page that follows.
LContext lContext = (LContext) session.getAttribute("TPF_CONTESTO");
LDecoder lDecoder = (LDecoder) session.getAttribute("TPF_DECODER");
LUser lUser = (LUser) session.getAttribute("TPF_USER");
LErrors error = (LErrors) session.getAttribute("TPF_ERRORI");

// Defaults to empty so doOnLoad always receives a string.
String errore="";
// A pending error is taken once and its session attribute removed, so the message appears on this
// render only and the next request starts with an empty string.
if(error!=null){
	errore=error.getError();
	error=null;
	session.removeAttribute("TPF_ERRORI");
}
// Builds the text boxes, combos and buttons of the form from the same context and decoder.
HtmlGeneratorEx gen = new HtmlGeneratorEx(lContext, lDecoder);

// Layout preferences are created on the first request of a session and reused on later ones.
LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
if (layoutPrefs ==null) {
    layoutPrefs = new LayoutPrefsContainer(application, request);
    session.setAttribute("LAYOUT_PREFS", layoutPrefs);
}

// Base path used for the form action and the spacer image in the footer.
String myweb= Web.getWebApp(request);

String linkbox = "\n"+"<div class=\"link_sx\">"+"\n"; // left-hand link box

String theme = NoCache.getCurrentTheme(request, lContext);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( assetBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true when the envMode system property is absent or equals "production"; with
      // envMode set to dev it prints false.
      out.print( System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
// A logged-on user gets the title text directly; otherwise the text goes through
// layoutPrefs.securedString with "-" as the second argument.
if (lUser.userLoggedOn() ) {
      out.write("\n    <title>");
      out.print( "Example QueueMetrics version 26.10.3" );
      out.write("</title>\n  ");
} else {
      out.write("\n    <title>");
      out.print( layoutPrefs.securedString( "Example QueueMetrics version 26.10.3","-" ) );
      out.write("</title>\n  ");
}
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, lContext) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives an integer setting and the error message; the message goes through
      // Tag.safeJSParmContent before being placed inside the double-quoted JavaScript argument.
      out.print( lContext.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errore) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

    String myclass = "";
    // The body class is picked by the first substring found in the real file path of the servlet
    // path, in the order listed. For example, a path containing "reports.jsp" gives "qm-reports",
    // while a path containing "qm_adm" but none of the earlier names gives "qm-plain qm-admin".
    String filepath = application.getRealPath(request.getServletPath());
    String bodyClass = "qm-plain" ;

    if (filepath.contains("synchronizer.jsp")){
      bodyClass="qm-synchro";
    }else if (filepath.contains("reports.jsp")){
      bodyClass="qm-reports";
    }else if (filepath.contains("homepage")){
      bodyClass="qm-homepage";
    }else if (filepath.contains("qa.jsp")){
      bodyClass="qm-qa";
    }else if (filepath.contains("qap.jsp")){
      bodyClass="qm-qap";
    }else if (filepath.contains("memo.jsp")){
      bodyClass="qm-memo";
    }else if (filepath.contains("transcription.jsp")){
      bodyClass="qm-transcription";
    }else if (filepath.contains("qm_adm")){
      // Appended rather than assigned, so admin pages keep the qm-plain class too.
      bodyClass+=" qm-admin";
    }

    
    
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(bodyClass);
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"");
      out.print(myclass);
      // The form posts to myweb plus "/tpf"; the hidden TPF_VERBO and TPF_XPAR1 fields carry the
      // verb and parameter, and onLoadApplicativo resets both on load.
      out.write("\" method=\"POST\" action=\"");
      out.print(myweb);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print(  "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print(  "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
// The logo markup differs only in its class name: plain for a logged-on user, passed through
// securedString otherwise.
if (lUser.userLoggedOn() ) {
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( lDecoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
} else {
      out.write("\n      <div class=\"");
      out.print( layoutPrefs.securedString("qm-logo","") );
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( lDecoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
}
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( lDecoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      out.print(  layoutPrefs.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
// Real name and class description are passed through Str.safeHtml before they go into the markup.
if (lUser.userLoggedOn() ) {
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print( Str.safeHtml(lUser.getRealName()) );
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml(lUser.getDesClasse()) );
      out.write("\n          </div>\n      ");
}
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(lDecoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
// Header links are written only for a logged-on user; the task links also need the TASKS key.
if (lUser.userLoggedOn() ){
if(lUser.hasKey("TASKS")) { 
if (lContext.getI("TASKS_toBeDone") > 0) { 
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( lDecoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
} else {
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( lDecoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
} 
          // The RSS link appears only when RSS_TASKS holds a non-empty string.
          String rssUrl = lContext.getS("RSS_TASKS");
          if (rssUrl.length()>0) {
                  
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print( rssUrl );
      out.write("\" title=\"");
      out.print( lDecoder.k("hdr_tasks_rss") );
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
          }
}

      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print( lDecoder.k("hdr_resetquery") );
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print( lDecoder.k("hdr_user") );
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print( lDecoder.k("fp_licenceinfo") );
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print( lDecoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print( lDecoder.k("hdr_logoff") );
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
}
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
 // The flip menu is built from the same context, user and decoder objects and drawn with the
 // context.
 out.println( QmFlipMenu.generateQmFlipMenu(lContext, lUser, lDecoder).drawHtml(lContext) );
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
 // Loads the two lookup lists by name before the combos below refer to them as masterkeyAbilitato
 // and pauseTypes_long.
 lDecoder.load("masterkeyAbilitato", "masterkey_abilitato.txt",    0, 1); 
 lDecoder.load("pauseTypes_long", "pause_types.txt",    0, 2); 
 String noStyle = ""; 
      // Clears the verb and parameter on load so a reload does not resend an old action, then puts
      // focus on the code field.
      out.write("\n\n<script defer>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"\";\n        setFocus( \"TABPAUSE_CODES_pcode\" );\n}\n</script>\n\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <div class=\"L-row L-justify-spacebetween\">\n    <h2>");
      out.print( lDecoder.k("edit_record_pauses_title") );
      out.write("</h2>\n    <!------------ Not editable items ---------------->\n    ");
      // Shows the read-only system fields for the record, using the current record id taken from
      // the context.
      out.print( GarlevanHtml.sysFields(lContext, lDecoder, "TABPAUSE_CODES", "edit_record_id", lContext.getS( "TABPAUSE_CODES_pcode_id" )) );
      out.write("\n  </div>  \n\n  <div class=\"L-column L-gap-24\">\n    <div class=\"L-row L-gap-16\">\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABPAUSE_CODES_pcode\">");
      out.print( lDecoder.k("edit_record_pauses_code") );
      out.write("</label>\n        <div>");
      // Field names match the context keys, so each box shows the matching TABPAUSE_CODES_* value
      // for this record.
      out.print(gen.textBox(   "TABPAUSE_CODES_pcode" ,  true ,  noStyle ,45 ));
      out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8 L-width-25\">\n        <label for=\"TABPAUSE_CODES_pcode_desc\">");
      out.print( lDecoder.k("edit_record_description") );
      out.write("</label>\n        <div>");
      out.print(gen.textBox(   "TABPAUSE_CODES_pcode_desc" ,  true ,  noStyle ,100 ));
      out.write("</div>      \n      </div>\n    </div>\n\n    <div class=\"L-row L-gap-16\">\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABPAUSE_CODES_read_key\">");
      out.print( lDecoder.k("edit_record_securitykey") );
      out.write("</label>\n        <div>");
      out.print(gen.textBox(   "TABPAUSE_CODES_read_key" ,  true ,  noStyle ,100 ));
      out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABPAUSE_CODES_isBillable\">");
      out.print( lDecoder.k("edit_record_pauses_billable") );
      out.write("</label>\n        <div>");
      // Billable and payable both use the masterkeyAbilitato list with "0" as the last argument;
      // the pause type combo uses pauseTypes_long with "-".
      out.print(gen.combo(   "TABPAUSE_CODES_isBillable" ,  true ,  noStyle, "masterkeyAbilitato" , "0" ));
      out.write("</div>      \n      </div>\n\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABPAUSE_CODES_isPayable\">");
      out.print( lDecoder.k("edit_record_pauses_payable") );
      out.write("</label>\n        <div>");
      out.print(gen.combo(   "TABPAUSE_CODES_isPayable" ,  true ,  noStyle, "masterkeyAbilitato" , "0" ));
      out.write("</div>\n      </div>\n      \n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABPAUSE_CODES_pauseType\">");
      out.print( lDecoder.k("edit_record_pauses_type") );
      out.write("</label>\n        <div>");
      out.print(gen.combo(   "TABPAUSE_CODES_pauseType" ,  true ,  noStyle, "pauseTypes_long" , "-" ));
      out.write("</div>\n      </div>\n\n    </div>\n  </div>\n\n  <div class=\"L-row L-justify-spacebetween\">\n    ");
      // Back goes to qm_cfg2_pcodes_list and is always enabled.
      out.print( gen.iconButton( "<span garlevan-icon='chevron-left'></span>"+lDecoder.k("edit_record_back"), true, "", "qm_cfg2_pcodes_list", "", "Q-button-tertiary") );
      out.write("\n    <div class=\"L-row L-gap-16\">\n      ");
      // New, Clone and Delete are enabled only when pcode_id is above 0, that is, for a stored
      // record; with id 0 all three are disabled and only Save stays active. New, Clone and Save
      // share the verb qm_cfg2_pcodes_edit and differ only in the parameter N, C or S.
      out.print(gen.button( lDecoder.k("edit_record_new"),     lContext.getI("TABPAUSE_CODES_pcode_id") > 0, "", "qm_cfg2_pcodes_edit", "N",  "Q-button-secondary" ));
      out.write("\n      ");
      out.print(gen.button( lDecoder.k("edit_record_clone"),   lContext.getI("TABPAUSE_CODES_pcode_id") > 0, "", "qm_cfg2_pcodes_edit", "C",  "Q-button-secondary" ));
      out.write("\n      ");
      // Delete runs script instead of posting a verb; the code and id go through
      // Tag.safeJSParmContent because they sit inside single-quoted JavaScript arguments.
      out.print(gen.buttonScript( lDecoder.k("edit_record_delete"),  lContext.getI("TABPAUSE_CODES_pcode_id") > 0, "", "deleteSingleRecord('qm_cfg2_pcodes','"+Tag.safeJSParmContent(lContext.getS( "TABPAUSE_CODES_pcode" ))+"','"+Tag.safeJSParmContent(lContext.getS( "TABPAUSE_CODES_pcode_id" ))+"')", "Q-button-secondary" ));
      out.write("\n    </div>\n    ");
      out.print(gen.button( lDecoder.k("edit_record_save"),     true, "", "qm_cfg2_pcodes_edit", "S" ));
      out.write("\n  </div>\n</div>\n\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
// The date uses the format text from the decoder; any Throwable falls back to "LOCALE:" plus the
// locale, so the footer still renders.
String myDate = "";
try {
  myDate = U.gtData(lDecoder.k("dateformat_completeshort"), new java.util.Date() );
} catch(Throwable t) {
  myDate = "LOCALE:"+lDecoder.getLocale();
}
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
if (lUser.userLoggedOn() ) {
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.vendor.example" );
      out.write("')\" >\n          </div>  \n        ");
} else {
      out.write("\n          <div class=\"");
      out.print( layoutPrefs.securedString( "qm-footer-logo","" ) );
      out.write("\" onclick=\"myhref('");
      out.print( layoutPrefs.securedString( "https://www.vendor.example","" ) );
      out.write("')\" >\n          </div>\n        ");
}
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( myweb );
      // A one-pixel spacer image with the id syskeepalive, loaded from the web app base path.
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
 // Elapsed time up to this point only; for example, a start of 1000 and a current time of 1042
 // print "42ms".
 out.println( "<!-- Page rendering took: " + (System.currentTimeMillis()-pageBegin) + "ms -->" ); 
        // The session is invalidated only after all session reads are done; everything written
        // after this uses local variables only.
        if (lContext.defined("USER_SESSION_ABANDON")) {
          session.invalidate(); 
          out.println( "<!-- Session abandon -->" ); 
        }
      out.write("\n\n      ");
// The footer version text is shown plainly to a logged-on user and passed through securedString
// otherwise, followed by the date either way.
if (lUser.userLoggedOn() ) {
      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print( myDate );
      out.write("\n      ");
} else {
      out.write("\n          ");
      out.print( layoutPrefs.securedString( "26.10.3 -" ) );
      out.write(' ');
      out.print( myDate );
      out.write("\n      ");
}
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page quietly. For any other error, buffered output is flushed
      // if the response is already committed and discarded if not, so the error page can replace
      // the partial page. An IOException during this step is ignored so the original error is
      // still handled.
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
        // Forwards to the error page set when the page context was created; if that context was
        // never created, the error is wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on success and on failure, so the page context goes back to the factory on every
      // path.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
