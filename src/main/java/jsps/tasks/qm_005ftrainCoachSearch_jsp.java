/*
 * Renders the training and coaching search page as UTF-8 HTML. The page has a shared header with
 * links that depend on the user, a filter form for queue, location, agent and agent group, and a
 * results table with one checkbox per agent. When the table has rows, it also shows forms for
 * sending a CBT or a meeting task to the agents that are ticked. All the data comes from the
 * session: the TPF_* context, decoder, user and error objects, plus a layout-prefs container that
 * is created once per session. Client script joins the ticked agent values into a hidden field.
 * The footer reports the render time and can invalidate the session.
 */
package jsps.tasks;

import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentiDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet whose _jspService writes the whole page. It exposes the fragment dependants and the
 * import sets to the Jasper runtime through the two implemented interfaces.
 */
public final class qm_005ftrainCoachSearch_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included header and footer fragment path to a long value that the runtime compares
   * when checking whether the page is stale. Only getDependants reads it.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // The three entries are the page-container fragments whose markup is written inline by
    // _jspService.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  static {
    // The capacity is only a sizing hint. Sixteen packages are added, and getPackageImports
    // returns the set as is.
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(22);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.tpf.transaction.db");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.tasks");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.smartTableDecorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.smartTableDecorators.tasks");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
  }

  static {
    // Eleven fully qualified class imports follow. The capacity of 15 is only a sizing hint.
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(15);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.tasks.transactions.showTasksList");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.tasks.transactions.countTaskReport");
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
   * Both fields start null and are filled on first use by the two getters below. volatile lets a
   * reference set by one thread be seen by the others.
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
   * Double-checked locking: the unsynchronised test skips the lock once the field is set. The
   * second test inside the lock stops two threads that both saw null from each fetching a factory.
   */
  public javax.el.ExpressionFactory _jsp_getExpressionFactory() {
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          // Fetched from the JSP application context of this servlet's ServletContext, so it needs
          // an initialised ServletConfig.
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  /**
   * Same double-checked pattern as the expression factory, guarded by the same lock on this.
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
   * Escapes a value for an HTML attribute in either quote style. Null becomes an empty string, so
   * callers never print "null". For example, a'b becomes a&#39;b.
   */
  private static java.lang.String escapeAttribute(java.lang.String s) {
    if (s == null) return "";
    java.lang.StringBuilder sb = new java.lang.StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private static java.lang.String escapeJsString(java.lang.String s) {
    if (s == null) return "";
    java.lang.StringBuilder sb = new java.lang.StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '"': sb.append("\\\""); break;
        case '\'': sb.append("\\'"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '<': sb.append("\\u003C"); break;
        case '>': sb.append("\\u003E"); break;
        case '&': sb.append("\\u0026"); break;
        // U+2028 and U+2029 end a string literal in older JavaScript engines, so they are written
        // as escapes.
        case '\u2028': sb.append("\\u2028"); break;
        case '\u2029': sb.append("\\u2029"); break;
        default:
          if (c < 0x20) {
            sb.append(java.lang.String.format("\\u%04X", (int) c));
          } else {
            sb.append(c);
          }
      }
    }
    return sb.toString();
  }

  /**
   * Both lifecycle hooks are empty. The page keeps no per-instance state apart from the two lazily
   * set fields.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Handles one request: it checks the method, sets up the page context, loads the session
   * objects, then writes the header, the body and the footer in that order into an 8 KB
   * auto-flushing buffer.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method check, so the page can still render as an error target for
    // any HTTP method.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only an Allow header and an empty body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD gets a 405 with the same Allow header.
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
      // Arguments are the error page "/sys_errore_jsp.jsp", session creation on, an 8192-byte
      // buffer and autoflush on. Exceptions caught at the end are forwarded to that error page.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

// start transaction if no user present
it.garlevan.app.queuemetrics.FA.startTransactionIfNoUser( request, response, "qm_start", "" ) ;

out.write('\n');

// Get the main BUNDLE
java.lang.String __BUNDLE = it.garlevan.app.queuemetrics.html.AssetManager.basicBundle(session, application, request);

out.write('\n');
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

// These three headers ask browsers and proxies not to store the page, so every visit asks the
// server again. Expires is a fixed instant in the past.
response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader("Pragma","no-cache");


// Load QM context

long _STARTTIME = System.currentTimeMillis();
// Has to run before the three session lookups below. contesto, decoder and user are then used with
// no null checks, so those attributes must be present.
it.garlevan.app.queuemetrics.autenticazione.start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
LUser user = (LUser) session.getAttribute("TPF_USER");

// A pending error is read once and its attribute removed, so a reload does not show the same
// message again. error_msg stays empty when there is none.
LErrors errori = (LErrors) session.getAttribute("TPF_ERRORI");

java.lang.String error_msg = "";

if (errori != null) {
    error_msg = errori.getError();
    errori = null;
    session.removeAttribute("TPF_ERRORI");
}

HtmlGeneratorEx oHtml = new HtmlGeneratorEx(contesto, decoder);


// Load QM layout prefs

LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
// Built only on the first request of a session and cached under LAYOUT_PREFS, so later requests
// reuse the same instance.
if( layoutPrefs == null ) {
    layoutPrefs = new LayoutPrefsContainer(application, request);
    session.setAttribute("LAYOUT_PREFS", layoutPrefs);
}

// Prefix for the form action and the keep-alive image path written later.
java.lang.String PATH_WEBAPP = Web.getWebApp(request);

// Called only for its effect. The return value is not used.
NoCache.getCurrentTheme(request, contesto );


      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( __BUNDLE );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true or false. It is true when the envMode system property is missing or equals
      // "production".
      out.print( System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print( it.garlevan.app.queuemetrics.html.AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");
// Logged-on users get the fixed title. Other visitors get the same text passed through
// layoutPrefs.securedString with a "-" argument.
if( user.userLoggedOn() ) {      
      out.write("\n    <title>");
      out.print( "Acme QueueMetrics version 26.10.3" );
      out.write("</title>\n  ");
}else{    
      out.write("\n    <title>");
      out.print( layoutPrefs.securedString("Acme QueueMetrics version 26.10.3", "-" ));
      out.write("</title>\n  ");
}
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, contesto) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad gets the WEB_DisableBackHistory integer and the pending error message. The
      // message sits inside a double-quoted literal, so escapeJsString is needed. For example, Bad
      // "x" becomes Bad \"x\".
      out.print( contesto.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print( escapeJsString(error_msg) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 
    // The servlet path is turned into a file-system path. The path is only tested for substrings,
    // to pick a CSS class for the body element.
    java.lang.String requestPathInfo = request.getServletPath();

    java.lang.String realPath = application.getRealPath( requestPathInfo );
    java.lang.String bodyClassExtra = "";

    // The first matching substring wins, so the order of the tests matters. For example, a path
    // that contains both "reports.jsp" and "qm_adm" gets only "qm-reports".
    if (realPath.contains("synchronizer.jsp"))
      bodyClassExtra = "qm-synchro";
    else if (realPath.contains("reports.jsp"))
      bodyClassExtra = "qm-reports";
    else if (realPath.contains("homepage"))
      bodyClassExtra = "qm-homepage";
    else if (realPath.contains("qa.jsp"))
      bodyClassExtra = "qm-qa";
    else if (realPath.contains("qap.jsp"))
      bodyClassExtra = "qm-qap";
    else if (realPath.contains("memo.jsp"))
      bodyClassExtra = "qm-memo";
    else if (realPath.contains("transcription.jsp"))
      bodyClassExtra = "qm-transcription";
    else {
      // The admin class is added only in this fallback branch. For example, a path containing
      // "qm_adm_users" gives "qm-plain qm-admin".
      bodyClassExtra = "qm-plain";
      if (realPath.contains("qm_adm"))
        bodyClassExtra += " qm-admin";
    }

  
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( bodyClassExtra);
      // The single page form posts to PATH_WEBAPP + "/tpf". Its two hidden fields, TPF_VERBO and
      // TPF_XPAR1, are written empty here and cleared again by onLoadApplicativo.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( PATH_WEBAPP );
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // Logged-on users get the logo class as is. Other visitors get the class name passed through
 // layoutPrefs.securedString with an empty second argument.
 if( user.userLoggedOn() ) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print( layoutPrefs.securedString("qm-logo", "") );
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      out.print( layoutPrefs.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 if( user.userLoggedOn() ) {  
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // The real name and the class description are each escaped with Str.safeHtml before being
      // joined with " | ".
      out.print( Str.safeHtml(user.getRealName())+" | "+Str.safeHtml(user.getDesClasse()) );
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( decoder.k("hdr_links") );
      out.write("\">\n\n\n        ");
 // The whole link bar is written only for logged-on users. The task and RSS links also need the
 // TASKS key.
 if( user.userLoggedOn() ) { 
                           if( user.hasKey("TASKS") ) {
                             if( contesto.getI("TASKS_toBeDone") > 0 ) { 
                       
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>"); 
                             } else { 
                       
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>"); 
                             } 

                              // The RSS link appears only when RSS_TASKS is not empty, and opens
                              // in a window named "_new".
                              java.lang.String RSS = contesto.getS("RSS_TASKS");
                              if( RSS.length() > 0 ) {
                          
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print( RSS );
      out.write("\" title=\"");
      out.print( decoder.k("hdr_tasks_rss") );
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");

                              }
                           }
                    
      // Each header link carries a data-verb and data-param pair naming the transaction it stands
      // for. The home link also has a real href to ./qm_start2.do.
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
      // The menu is built from the context, the user and the decoder, then drawn using the
      // context, inside the xMenu1 container.
      out.println( QmFlipMenu.generateQmFlipMenu(contesto, user, decoder).drawHtml( contesto ) );
      // Script for the hamburger menu. Leaving the button starts a 300 ms timer, then hides the
      // menu unless the pointer was inside the menu box stretched 16 px upward. For example, with
      // top 100 and height 200, the menu stays open for clientY from 84 to 300. Entering the menu
      // cancels the timer. The script uses $, so jQuery must already be loaded.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
 
// The default queue dates seed the three task date keys only when those keys are not yet defined.
// Values already in the context survive reloads. The meeting date starts from the start-date
// default.
java.lang.String DataInizio = contesto.getS("CODA_dtInizioDefault");
java.lang.String DataFine = contesto.getS("CODA_dtFineDefault");

if(!contesto.defined("TASKS_SEARCH_START_DATE")){
    contesto.putS("TASKS_SEARCH_START_DATE",DataInizio); 
}

if(!contesto.defined("TASKS_SEARCH_END_DATE")){
    contesto.putS("TASKS_SEARCH_END_DATE",DataFine); 
}

if(!contesto.defined("TASKS_SEARCH_CHCDate")){
    contesto.putS("TASKS_SEARCH_CHCDate",DataInizio); 
}


      // onLoadApplicativo clears the two verb fields. It binds the TSK_TC_ALL header checkbox so
      // that it sets every CHK_TSK_TC checkbox to its own state, and it makes every click refresh
      // the hidden agent list.
      out.write("\n\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      // updateSelectedAgentList joins the values of the ticked boxes with "|". For example, ticked
      // values 101 and 105 give "101|105", and no ticked boxes give an empty string in
      // TASKS_SEARCH_AGENTS.
      out.write(".value = \"\";\n\n        // Add the onclick event to the Select All checkbox\n        $('#TSK_TC_ALL').click(function(event) {\n            var status = this.checked;\n            $('.CHK_TSK_TC').each(function() {\n                this.checked = status;\n            });\n            updateSelectedAgentList();\n        });\n\n\n        // Add the onclick event to each checkbox\n        $('.CHK_TSK_TC').click(function(event) {\n            updateSelectedAgentList();\n        });\n\n  //      $(\"#TASKS_SEARCH_START_DATE_date\").datepicker( { dateFormat: 'yy-mm-dd' } );\n  //      $(\"#TASKS_SEARCH_END_DATE_date\").datepicker( { dateFormat: 'yy-mm-dd' } );\n  //      $(\"#TASKS_SEARCH_CHCDate_date\").datepicker( { dateFormat: 'yy-mm-dd' } );\n}\n\n// Update the hidden value containing the agent list\nfunction updateSelectedAgentList() {\n\n     var agentList = [];\n     $('.CHK_TSK_TC').each(function() {\n        if(this.checked) {\n            agentList.push(this.value);\n        }\n      });\n      $('#TASKS_SEARCH_AGENTS').val(agentList.join('|'));\n");
      // The hidden agent list is written empty on every render, so earlier selections are not
      // kept. Boxes ticked again rebuild it through the click handlers.
      out.write("}\n</script>\n\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <input name='TASKS_SEARCH_AGENTS' id='TASKS_SEARCH_AGENTS' type='hidden' value=''/>\n  <h2>");
      out.print( decoder.k("tsk_traincoach_title") );
      out.write("</h2>\n\n  <div class=\"L-column L-gap-24\">\n    <h4 class=\"L-heading-divider\">");
      out.print( decoder.k("tsk_traincoach_filteragent") );
      out.write("</h4>\n    <div class=\"L-column L-gap-24\">\n      <div class=\"L-row L-justify-spacebetween L-gap-16\">\n        <div class=\"L-column L-flex-1 L-gap-4\">\n          <label for=\"TASKS_SEARCH_QUEUE\">");
      out.print( decoder.k("tsk_traincoach_queue") );
      out.write("</label>\n          <div>");
      out.print( oHtml.comboX("TASKS_SEARCH_QUEUE", true, "", contesto.getLt("DATI_code"), 2, 0, "" ) );
      out.write(" </div>\n        </div>\n\n        <div class=\"L-column L-flex-1 L-gap-4\">\n          <label for=\"TASKS_SEARCH_IDLOCATION\" >");
      out.print( decoder.k("tsk_traincoach_location") );
      out.write("</label>\n          <div>");
      out.print( oHtml.combo("TASKS_SEARCH_IDLOCATION", true, "", contesto.getLt("DATI_locations_selectable"), 0, 1, "" ) );
      out.write("</div>\n        </div>\n      </div>\n\n      <div class=\"L-row L-gap-16\">\n        <div class=\"L-column L-flex-1 L-gap-4\">\n          <label for=\"TASKS_SEARCH_AGENT\">");
      out.print( decoder.k("tsk_traincoach_agent") );
      out.write("</label>\n          <div>");
      // The agent list is filtered for this user with FA.FilterSelectableAgents before the combo
      // is built from it.
      out.print( oHtml.comboX("TASKS_SEARCH_AGENT", true, "", it.garlevan.app.queuemetrics.FA.FilterSelectableAgents(user, contesto.getLt("DATI_agenti")), 0, 1, "" ) );
      out.write("</div>\n        </div>\n    \n        <div class=\"L-column L-flex-1 L-gap-4\">\n          <label for=\"TASKS_SEARCH_AGENTGROUP\">");
      out.print( decoder.k("tsk_traincoach_agentgroup") );
      out.write("</label>\n          <div>");
      out.print( oHtml.combo("TASKS_SEARCH_AGENTGROUP", true, "", contesto.getLt("DATI_agentgroups_selectable"), 0, 1, "" ) );
      out.write("</div>\n        </div>\n      </div>  \n      \n      <div class=\"L-row L-gap-8\">\n        <div>");
      out.print( oHtml.checkBox("TASKS_SEARCH_EXPANDEDQUEUES", "") );
      out.write("</div>\n        <label for=\"TASKS_SEARCH_EXPANDEDQUEUES\">");
      out.print( decoder.k("tsk_traincoach_queue_expand") );
      out.write("</label>\n      </div>\n      \n      <div class=\"L-justify-flexend\">");
      // The search button is given the verb qm_tasks_search_agents and the primary button style.
      out.print( oHtml.button( decoder.k("tsk_traincoach_search"), true, "", "qm_tasks_search_agents", "", "Q-button-primary" ) );
      out.write("</div>\n    </div>\n    \n  </div>\n\n\n  <div class=\"L-grid L-gap-48 L-align-flexstart\">\n\n    ");

      // The CBT confirmation line appears only when TASKS_SEARCH_CBT_SENT is not empty. It shows
      // the label, a colon and the stored text.
      java.lang.String CBTSent = contesto.getS("TASKS_SEARCH_CBT_SENT");
      if(!(CBTSent.isEmpty())){
    
      out.write("\n      <div class=\"L-grid\">\n        <div></div>\n        <div>");
      out.print( decoder.k("tsk_traincoach_cbtsent")+ ": " + CBTSent);
      out.write("</div>\n      </div>\n      ");

      }
      
      out.write("\n      \n      ");

      // Same rule for meetings, using TASKS_SEARCH_MET_SENT.
      java.lang.String MetSent = contesto.getS("TASKS_SEARCH_MET_SENT");
      if(!(MetSent.isEmpty())){
    
      out.write("\n        <div class=\"L-grid\">\n          <div></div>\n          <div class=\"\">");
      out.print( decoder.k("tsk_traincoach_metsent")+ ": " + MetSent);
      out.write("</div>\n        </div>\n        ");

      }
      
      out.write("\n        \n        <div class=\"L-flex-1\">\n          ");
      out.write("\n          ");
 
          // With zero rows, neither the table nor the send-task panel is written. The check at the
          // send-task panel tests this same table again.
          LTable TASKS_TC_SEARCH_RESULT = contesto.getLt("TASKS_TC_SEARCH_RESULT");
          if( TASKS_TC_SEARCH_RESULT.numRows() != 0 ) {  
            SmartTable st = new SmartTable("x",TASKS_TC_SEARCH_RESULT);
            st.setDecoder( decoder );
            // All three columns read column 0 of the result. The first shows it escaped, the
            // second shows it through agentiDecor with the agent list, and the third turns it into
            // a checkbox value.
            st.addColumn( decoder.k("tsk_traincoach_agentcode"), 0, "100", new SafeHtmlDecor() );    
            st.addColumn( decoder.k("tsk_traincoach_agentname"), 0, "100", new agentiDecor( contesto.getLt("DATI_agenti")) );
            // A cell decorator that ignores the formatted value it is given and reads the raw cell
            // itself. It writes a checkbox whose class is stName, whose id is stName;row and whose
            // value is the escaped cell. The result is the whole td element.
            class CheckBoxDecor implements TpfCellDecoratorInterface {
              private java.lang.String stName = "";
              
              public CheckBoxDecor( java.lang.String stName_ ) {
                  stName = stName_;
              }

              public java.lang.String decorate(LTable oT, int nRow,int nCol, java.lang.String stValue) throws TechException {
                  java.lang.String _IdRec = oT.getS(nRow, nCol);
                  
                  java.lang.StringBuilder stB = new java.lang.StringBuilder();
                  stB.append("<input type='checkbox' ");
                  stB.append(" class='").append(stName).append("' id='").append(stName).append(";").append(nRow).append("' ");
                  // The value is in single quotes, so escapeAttribute is needed. For example, row
                  // 2 holding O'Neil gives id CHK_TSK_TC;2 and value O&#39;Neil.
                  stB.append(" value='").append(escapeAttribute(_IdRec)).append("' >");
                  
                  stValue = stB.toString();
                  return "  <td class='stData'>" + stValue + "</td>\n";
              }
            }

            // The header checkbox id TSK_TC_ALL and the class CHK_TSK_TC must match the selectors
            // in onLoadApplicativo. Renaming either one breaks select-all and the hidden agent
            // list.
            st.addColumn( "<input type='checkbox' id='TSK_TC_ALL'/>" , 0, "100", new CheckBoxDecor( "CHK_TSK_TC") );
            st.withCaption(decoder.k("tsk_traincoach_help"));
            st.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
            out.println( st.render() );
          }
        
      out.write("\n        </div>\n        \n        \n        ");
 // The send panel needs at least one result row, the same rule as the table above.
 if( TASKS_TC_SEARCH_RESULT.numRows() != 0 ) { 
      out.write("\n          <div class=\"L-column L-flex-1\">\n            <h4 class=\"L-heading-divider\">");
      out.print( decoder.k("tsk_traincoach_sendtask") );
      out.write("</h4>\n            \n            <div class=\"L-column L-gap-24\">\n              <div class=\"L-row L-gap-16\">\n                <div class=\"L-column L-gap-8\">\n                  <label for=\"TASKS_SEARCH_START_DATE_date\">");
      out.print( decoder.k("tsk_traincoach_start_date") );
      out.write("</label>\n                  <div class=\"qm-form-datehourpicker \">");
      // Each date-time picker is built by FA.generaJQueryComboDataOra from the context key of the
      // same name. The earlier seeding ensures those keys are defined here.
      out.print( it.garlevan.app.queuemetrics.FA.generaJQueryComboDataOra("TASKS_SEARCH_START_DATE", contesto, oHtml, true, decoder) );
      out.write("</div>\n                </div>\n\n                <div class=\"L-column L-gap-8\">\n                  <label for=\"TASKS_SEARCH_END_DATE_date\" >");
      out.print( decoder.k("tsk_traincoach_end_date") );
      out.write("</label>\n                  <div class=\"qm-form-datehourpicker \">");
      out.print( it.garlevan.app.queuemetrics.FA.generaJQueryComboDataOra("TASKS_SEARCH_END_DATE", contesto, oHtml, true, decoder) );
      out.write("</div>\n                </div>\n              </div>\n\n              <div class=\"L-row L-gap-16\">\n                <div class=\"L-column L-gap-8 L-width-50\">\n                  <label for=\"TASKS_SEARCH_Note\" >");
      out.print( decoder.k("tsk_traincoach_comment") );
      out.write("</label>\n                  <div >");
      out.print( oHtml.textBox("TASKS_SEARCH_Note", true, "", 1024) );
      out.write("</div>\n                </div>\n\n                <div class=\"L-column L-gap-8 L-width-50\">\n                  <label  for =\"TASKS_SEARCH_Reason\">");
      out.print( decoder.k("tsk_traincoach_reason") );
      out.write("</label>\n                  <div>");
      out.print( oHtml.textBox("TASKS_SEARCH_Reason", true, "", 1024) );
      out.write("</div>\n                </div>\n              </div>\n            </div>\n            <hr>\n            <div class=\"L-row L-gap-16\">\n              <div class=\"L-row L-gap-16 L-width-25\">\n                <label for=\"TASKS_SEARCH_CBTName\">");
      out.print( decoder.k("tsk_traincoach_cbt_name") );
      out.write("</label>\n                <div class=\"L-width-100\">");
      out.print( oHtml.comboX("TASKS_SEARCH_CBTName", true, "", contesto.getLt("DATI_CBTList_selectable"), 1, 2, "" ) );
      out.write("</div>\n              </div>\n\n              <div>");
      // Sends the chosen CBT using the verb qm_tasks_send_cbt_for_agents. The meeting form below
      // uses qm_tasks_send_met_for_agents.
      out.print( oHtml.button( decoder.k("tsk_traincoach_cbt_button"), true, "", "qm_tasks_send_cbt_for_agents", "", "Q-button-primary" ) );
      out.write("</div>\n            </div>\n\n            <hr>\n\n            <div class=\"L-column L-gap-24\">\n              <div class=\"L-row L-gap-16\">\n                <div class=\"L-column L-gap-8 L-flex-1\">\n                  <label for=\"TASKS_SEARCH_CHCTitle\" >");
      out.print( decoder.k("tsk_traincoach_chc_title") );
      out.write("</label>\n                  <div>");
      out.print( oHtml.textBox("TASKS_SEARCH_CHCTitle", true, "", 1024) );
      out.write("</div>\n                </div>\n\n                <div class=\"L-column L-gap-8 L-flex-1\">\n                  <label for=\"TASKS_SEARCH_CHCMessage\" >");
      out.print( decoder.k("tsk_traincoach_chc_message") );
      out.write("</label>\n                  <div>");
      out.print( oHtml.textBox("TASKS_SEARCH_CHCMessage", true, "", 1024) );
      out.write("</div>\n                </div>\n              </div>\n\n              <div class=\"L-row L-gap-16\">\n                <div class=\"L-column L-gap-8 L-width-50\">\n                  <label for=\"TASKS_SEARCH_CHCDate_date\">");
      out.print( decoder.k("tsk_traincoach_chc_date") );
      out.write("</label>\n                  <div class=\"qm-form-datehourpicker \">");
      out.print( it.garlevan.app.queuemetrics.FA.generaJQueryComboDataOra("TASKS_SEARCH_CHCDate", contesto, oHtml, true, decoder) );
      out.write("</div>\n                </div>\n\n                <div class=\"L-column L-gap-8 L-width-50\">\n                  <label for=\"TASKS_SEARCH_CHCDuration\" >");
      out.print( decoder.k("tsk_traincoach_chc_duration") );
      out.write("</label>\n                  <div>");
      out.print( oHtml.textBox("TASKS_SEARCH_CHCDuration", true, "", 1024) );
      out.write("</div>\n                </div>\n              </div>\n\n              <div class=\"L-justify-flexend\">");
      out.print( oHtml.button( decoder.k("tsk_traincoach_chc_button"), true, "", "qm_tasks_send_met_for_agents", "", "Q-button-primary" ) );
      out.write("</div>\n            </div>\n          </div>\n          ");
 } 
      out.write("\n        </div>\n\n</div>\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 
  java.lang.String dateText;
  // fall back to the locale name when the date cannot be formatted
  try {
    dateText = U.gtData( decoder.k("dateformat_completeshort"), new Date() );
  } catch( java.lang.Throwable e ) {
    dateText = "LOCALE:" + decoder.getLocale();
  }
  
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // The footer logo follows the header rule: plain for logged-on users, passed through
 // layoutPrefs.securedString for everyone else.
 if( user.userLoggedOn() ) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.vendor.example" );
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print( layoutPrefs.securedString("qm-footer-logo", "") );
      out.write("\" onclick=\"myhref('");
      out.print( layoutPrefs.securedString("https://www.vendor.example", "") );
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( PATH_WEBAPP );
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
 // The elapsed time runs from _STARTTIME, taken before context loading, up to this point, and is
 // written as an HTML comment. For example: <!-- Page rendering took: 42ms -->.
 out.println( "<!-- Page rendering took: "+(System.currentTimeMillis() - _STARTTIME)+"ms -->"); 
        // The session is dropped after most of the page is written. user, layoutPrefs and the
        // other locals are already held, so the rest of the footer still renders, and the next
        // request starts a new session.
        if( contesto.defined("USER_SESSION_ABANDON")) { 
          session.invalidate();
          out.println("<!-- Session abandon -->");
        }
        
      out.write("\n\n      ");
 // The version text and dateText follow the same rule as the header: plain when logged on,
 // otherwise passed through layoutPrefs.securedString.
 if( user.userLoggedOn() ) { 
      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print( dateText );
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print( layoutPrefs.securedString("26.10.3 -") );
      out.write(' ');
      out.print( dateText );
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch( java.lang.Throwable t ) {
      // SkipPageException ends the page silently. For any other throwable, buffered output is
      // flushed if the response is already committed and cleared if not. The error is then passed
      // to the error page, or wrapped in a ServletException when there is no page context.
      if( !(t instanceof javax.servlet.jsp.SkipPageException )) {
        out = _jspx_out;
        if( out != null && out.getBufferSize() != 0 )
          try {
            if( response.isCommitted() )
              out.flush();
            else
              out.clearBuffer();
          } catch( java.io.IOException e) {}
        if( _jspx_page_context != null ) _jspx_page_context.handlePageException( t );
        else throw new ServletException( t );
      }
    } finally {
      // Runs on every path, including failures, so the page context always goes back to the
      // factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
