/*
 * Renders the HTML page for editing one pause in the payroll data. It shows a header table and a
 * detail table for that pause, an input-format hint, a button to move the pause, and a combo with
 * a button to change its pause code. _jspService first rejects unsupported HTTP methods and opens
 * a page context whose error page handles any failure. It then loads the context, decoder and user
 * objects from the session and writes the shared page header with navigation links that depend on
 * login state. Next comes the body, built by agentSessionsDO, and last the footer with the current
 * date and the render time.
 */
package jsps.payroll;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.payroll.agentSessionsDO;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

public final class editPause_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Shared factory that supplies and later releases the per-request PageContext used in
   * _jspService.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Maps each included header and footer fragment to a timestamp, so the container can tell when
   * an included fragment has changed.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package imports that the page source declares, reported to the container through
   * getPackageImports.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Single-class imports reported through getClassImports; some listed names are not referenced in
   * this class body.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(20);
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
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.gridSmartTableDecorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.payroll");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.asterisk.logs");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(14);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.DO.SearchQuery");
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
   * Both fields are filled lazily. They are volatile so the double-checked locking below publishes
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
    // Double-checked locking: the unsynchronized test skips the lock once the factory exists, and
    // the second test inside the lock stops two threads that raced past the first check from both
    // creating it.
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
    // Same lazy double-checked pattern as the expression factory, using the servlet config to
    // obtain the instance manager.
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
    String v = String.valueOf(s);
    StringBuilder sb = new StringBuilder(v.length());
    for (int i = 0; i < v.length(); i++) {
      char c = v.charAt(i);
      if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
          || c < 0x20 || c == 0x2028 || c == 0x2029) {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method check, so an error page can still render whatever method
    // the failing request used.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty response; any other method outside GET,
      // POST and HEAD gets 405.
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
      // Arguments are the error page for uncaught exceptions, session creation on, an
      // 8192-character buffer and autoflush on. The buffer is what lets the catch block below
      // discard partial output before forwarding to the error page.
      pageContext = _jspxFactory.getPageContext(this, request, response,
          		"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n");

// Runs before any session attribute is read or any page markup is written.
FA.startTransactionIfNoUser(request, response, "qm_start", "");

      out.write('\n');
      // Asset bundle markup is computed here but printed later, inside the head element.
      java.lang.String bundle = AssetManager.basicBundle(session, application, request);
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");


response.setHeader ( "Expires", "Tue, 01 Jan 2002 00:00:00 GMT"); 
response.setHeader ( "Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0"); 
response.setHeader ( "Pragma", "no-cache");
// Start time; the footer subtracts it from the clock to print the render duration as an HTML
// comment.
long loadTS = System.currentTimeMillis();
// Called before the TPF_ session attributes are read just below.
start.initOggettiContesto(session,application,request.getHeader("Accept-Language"));

// Variabili di contesto
LContext ctx= (LContext)session.getAttribute("TPF_CONTESTO");
LDecoder decoder=(LDecoder)session.getAttribute("TPF_DECODER");
LUser user=(LUser)session.getAttribute("TPF_USER");

// A pending error message is read once and removed from the session, so it is shown on this load
// only and not on the next page.
LErrors err=(LErrors)session.getAttribute("TPF_ERRORI");
String errm="";
if (err!=null) {
   errm=err.getError();
   session.removeAttribute("TPF_ERRORI");
}

// Builds form widgets (buttons, combos) from the context and decoder; used in the body for the
// move and code-change controls.
HtmlGeneratorEx htmlGen =new HtmlGeneratorEx(ctx,decoder);

// Layout preferences are cached in the session: the first request creates and stores them, and
// later requests reuse the same object.
LayoutPrefsContainer prefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
if (prefs == null) {
  prefs = new LayoutPrefsContainer(application, request);  
  session.setAttribute("LAYOUT_PREFS", prefs);
}
String webApp=Web.getWebApp(request);

NoCache.getCurrentTheme(request, ctx);

      out.write("\n\n<!DOCTYPE HTML>\n");
      out.write("<html>\n");
      out.write("<head>\n\n  ");
      out.print( bundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true unless the envMode system property is set to something other than production;
      // a missing property counts as production.
      out.print( (System.getProperty("envMode", "production").equals("production")) );
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");
      // Logged-on users see the plain title. Otherwise the title text goes through
      // prefs.securedString with a dash as its second argument.
      if(user.userLoggedOn()) {
      out.write("\n    <title>");
      out.print( "Acme QueueMetrics version 26.10.3" );
      out.write("</title>\n  ");
}else {
      out.write("\n    <title>");
      out.print( prefs.securedString("Acme QueueMetrics version 26.10.3", "-") );
      out.write("</title>\n  ");
}
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, ctx) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // Passes the back-history setting and the escaped pending error message to the client-side
      // doOnLoad. jsString keeps the message from ending the double-quoted literal or the script
      // block.
      out.print( ctx.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print( jsString(errm) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

  // The body class is picked by substring tests on the page's real path, and the first match wins.
  // For example, a path containing memo.jsp gives qm-memo. A path matching none of them and
  // containing qm_adm gives qm-plain qm-admin.
  String realPath = application.getRealPath(request.getServletPath());
  String bodyClass = "";
  if (realPath.contains("synchronizer.jsp"))  bodyClass = "qm-synchro";
  else if (realPath.contains("reports.jsp"))  bodyClass = "qm-reports";
  else if (realPath.contains("homepage"))     bodyClass = "qm-homepage";
  else if (realPath.contains("qa.jsp"))       bodyClass = "qm-qa";
  else if (realPath.contains("qap.jsp"))      bodyClass = "qm-qap";
  else if (realPath.contains("memo.jsp"))     bodyClass = "qm-memo";
  else if (realPath.contains("transcription.jsp"))   bodyClass = "qm-transcription";
  else {
    bodyClass = "qm-plain";
    if (realPath.contains("qm_adm"))       bodyClass += " qm-admin";
  }
  String pgName = bodyClass;

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( pgName );
      // This is the first form in the document, so the document.forms[0] references in
      // onLoadApplicativo below reach its hidden TPF_VERBO and TPF_XPAR1 fields. It posts to the
      // web app's /tpf path.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( webApp );
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
      // The logged-on and logged-off logo branches differ only in whether the CSS class passes
      // through prefs.securedString.
      if(user.userLoggedOn()) {
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
}else {
      out.write("\n      <div class=\"");
      out.print( prefs.securedString("qm-logo", "") );
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
}
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      out.print( prefs.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
// Real name and user class are HTML-escaped with Str.safeHtml before being written into the page.
if (user.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print( Str.safeHtml(user.getRealName()) );
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml(user.getDesClasse()) );
      out.write("\n          </div>\n      ");
} 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( decoder.k("hdr_links") );
      out.write("\">\n\n\n        ");
      // The whole navigation link block is written only for a logged-on user. The tasks link also
      // needs the TASKS key, and a task count above zero picks the first of its two markup
      // branches.
      if(user.userLoggedOn()) {
      if(user.hasKey("TASKS")){
      if( ctx.getI("TASKS_toBeDone") > 0  ){
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
}else {
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
}
       // An empty RSS_TASKS value means no RSS link; otherwise the value is written unescaped as
       // the link target.
       String rssT = ctx.getS("RSS_TASKS");
              if ( rssT.length() > 0 ) {
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print( rssT );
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
      // The flip menu is built from context, user and decoder and drawn into the xMenu1 container.
      out.println( QmFlipMenu.generateQmFlipMenu(ctx, user, decoder).drawHtml(ctx) );
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');

// Empty parameter string shared by both action buttons below.
String paramS="";
LProperties po=FA.props(application);
// agentSessionsDO is given the page's context objects here, before the dispatch calls further down
// render tables from it.
agentSessionsDO asdo = new agentSessionsDO();
asdo.initJsp(ctx, decoder, user, po, webApp);
// Case-insensitive match: TRUE or True enables the actions, and any other value, including empty,
// disables them.
boolean enabled = (ctx.getS("PAYROLL_EDT_pauseEnabled").compareToIgnoreCase("true") == 0) ? true: false;

      // onLoadApplicativo clears both hidden fields of the first form, so a verb left over from an
      // earlier action is not resubmitted.
      out.write("\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"\";\n}\n</script>\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <h1>");
      // The pause name from context is HTML-escaped before being added to the decoded title.
      out.print( decoder.k("prl_pauseeditorpage_title") + " ("+ Str.safeHtml(ctx.getS("PAYROLL_EDT_PauseName")) + ")" );
      out.write("</h1>\n\n  ");

    // The header table gets its CSS classes before render is called, so the classes appear in the
    // markup written out.
    SmartTable table = asdo.dispatch("SessionEditHeader", "");
    table.withTableClass("qm-table Q-table qm-table-striped L-width-100");
    out.println( table.render() );
  
      out.write("\n\n  <p>&nbsp;</p>\n\n  ");

    // Detail table for the pause, built through dispatchWithUI and written straight to the output.
    out.println( asdo.dispatchWithUI("SessionEditDetail").render() );
  
      out.write("\n  <small>");
      // Input hint: times may be typed in the locale's time format from the decoder, or as a full
      // yyyy-MM-dd HH:mm:ss timestamp.
      out.print( decoder.k("prl_edit_timesuggestion") + " (" + decoder.k("dateformat_time") + ") " + decoder.k("prl_edit_timesuggestion_or") + " (yyyy-MM-dd HH:mm:ss)"  );
      out.write("</small>\n");
      out.write("  <p>&nbsp;</p>\n\n  ");
 // When pause editing is disabled, an explanatory message is shown, and both action buttons below
 // receive enabled as false.
 if (!enabled) { 
      out.write("\n    <td>");
      out.print( decoder.k("prl_invalid_pause"));
      out.write("</td>\n    <p>&nbsp;</p>\n  ");
 } 
      out.write("\n\n  <table>\n    <tr>\n      <td style='width: 80;'>&nbsp;</td>\n      <td style='width: 150;'>&nbsp;</td>\n      <td style='width: 150;'>&nbsp;</td>\n      <td>");
      // The button carries the qm_payroll_pause_move verb and the shared empty parameter.
      out.print( htmlGen.button( decoder.k("prl_session_move"), enabled, paramS, "qm_payroll_pause_move", "" ) );
      out.write("</td>\n    </tr>\n  </table>\n\n  <div class=\"L-column L-gap-24\">\n    <h3 class=\"L-heading-divider\">");
      out.print( decoder.k("prl_pauseeditorpage_pausecode_title") );
      out.write("</h3>\n    <div class=\"L-row L-gap-16\">\n      <div class=\"L-width-25\">");
      // New-code combo bound to PAYROLL_NewPauseCode, filled from the DATI_pause_codes list in
      // context. The button after it submits the qm_payroll_pause_codechange verb.
      out.print( htmlGen.combo( "PAYROLL_NewPauseCode", true, "", ctx.getLt("DATI_pause_codes"), 0, 1, "" ) );
      out.write("</div>\n      <div>");
      out.print( htmlGen.button(  decoder.k("prl_pausecode_change"), enabled, paramS, "qm_payroll_pause_codechange", "") );
      out.write("</div>\n    </div>\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');


// If formatting the date with the locale's pattern throws anything, the footer shows LOCALE:
// followed by the decoder's locale instead of a date.
String dateNow="";
try {
 dateNow = U.gtData(decoder.k("dateformat_completeshort"), new Date());
} catch (Throwable onf) {
 dateNow="LOCALE:"+decoder.getLocale();
}

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
// As in the header, the logged-off footer branch routes the logo class and target through
// prefs.securedString.
if(user.userLoggedOn()) {
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.vendor.example" );
      out.write("')\" >\n          </div>  \n        ");
}else {
      out.write("\n          <div class=\"");
      out.print( prefs.securedString("qm-footer-logo", "") );
      out.write("\" onclick=\"myhref('");
      out.print( prefs.securedString("https://www.vendor.example", "") );
      out.write("')\" >\n          </div>\n        ");
}
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( webApp );
      // The 1x1 image with id syskeepalive is served from the web app's img folder.
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// Elapsed milliseconds since loadTS, written as an HTML comment rather than visible text.
out.println("<!-- Page rendering took: "+(System.currentTimeMillis() - loadTS)+"ms -->");


// Invalidation comes after every session read on this page. The rest of the footer uses only local
// variables, so it still renders once the session is gone.
if (ctx.defined("USER_SESSION_ABANDON")) {
  session.invalidate();
  out.println("<!-- Session abandon -->");
}

      out.write("\n\n      ");
if(user.userLoggedOn()) {
      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print( dateNow );
      out.write("\n      ");
}else {
      out.write("\n          ");
      out.print( prefs.securedString("26.10.3 -") );
      out.write(' ');
      out.print( dateNow );
      out.write("\n      ");
}
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page without error handling. For any other throwable, output
      // already committed is flushed, and uncommitted buffered output is discarded so the error
      // page starts clean.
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
        // Forwards to the error page set in getPageContext. If no page context was obtained, the
        // throwable is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on success and on failure, returning the page context to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
