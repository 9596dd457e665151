/*
 * Renders the page for editing one user record and answers only GET, POST and HEAD, plus OPTIONS
 * with an Allow header. It first sets up the per-session objects: context, decoder, user, pending
 * errors and layout preferences. It then writes the shared header, a form whose fields are bound
 * to TABUSERS_* context keys through HtmlGeneratorEx, client-side templates and a modal for the
 * key-set helper, and the footer. Everything runs in one pass through _jspService, and state is
 * shared through session attributes. The setup calls must run before those attributes are read,
 * and decoder.load must run before the combos that name its list. Any Throwable other than
 * SkipPageException goes to the page context, which was opened with /sys_errore_jsp.jsp as its
 * error page.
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
import javax.servlet.jsp.PageContext;

/**
 * Servlet for the user edit page; the JspSourceDependent and JspSourceImports interfaces expose
 * the static maps and sets below to the Jasper runtime.
 */
public final class cfg2_005fusers_005fedit_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by every request to obtain the page context at the start of _jspService and release it
   * in the finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included header or footer fragment path to a long value and is returned as is by
   * getDependants; it is filled once in the static block.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package names returned by getPackageImports; filled once in the static block and never changed
   * afterwards.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Fully qualified class names returned by getClassImports; filled once in the static block.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Initial capacity 3 matches the three fragment entries put just below.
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
   * Both fields start null and are filled on first use by the double-checked getters below;
   * volatile lets a thread that skips the lock see a fully built object.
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
   * Double-checked locking: the unlocked null test avoids synchronizing on every call, and the
   * second test inside synchronized(this) stops two threads from both creating a factory. After
   * the first call, every later call returns the same instance.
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
   * Same lazy double-checked pattern as _jsp_getExpressionFactory, here obtaining the
   * InstanceManager from the servlet config.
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

  private static String jsStringContent(String s) {
    if (s == null) return null;
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>'
          || c == '&' || c == '/' || c == '\u2028' || c == '\u2029') {
        // %04x yields four lowercase hex digits; a Java char never exceeds 0xffff, so the escape
        // is always exactly six characters.
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Builds the whole page in one pass. The request method is checked first, then the session
   * objects are prepared, then header, form and footer are written in document order to the
   * buffered writer.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // The method filter is skipped for error dispatches, so an error forwarded here with any
    // method still renders.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body, and no page context is
      // created.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets 405 with the same Allow header.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    final PageContext pageContext;
    java.lang.Object page = this;


    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context_ = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: error page /sys_errore_jsp.jsp, session required, an 8192-byte buffer and
      // autoflush. Buffering is why the headers set further down still reach the client: only a
      // few newlines have been written by then, so the response is not yet committed.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context_ = pageContext;
      final javax.servlet.ServletContext application = pageContext.getServletContext();
      final javax.servlet.ServletConfig config = pageContext.getServletConfig();
      final javax.servlet.http.HttpSession session = pageContext.getSession();
      final javax.servlet.jsp.JspWriter out = pageContext.getOut();
      _jspx_out = out;


      out.write("\n\n\n\n\n\n\n\n\n\n");
 
// Runs before any TPF_* session attribute is read below, with qm_start and an empty string as its
// last two arguments.
FA.startTransactionIfNoUser(request, response, "qm_start", "");



      out.write('\n');
 // Computed here but printed only inside <head>, right after the doctype.
 String basicBundle = AssetManager.basicBundle(session, application, request); 
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 
  // to prevent caching
  response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT"); 
  response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
  response.setHeader("Pragma", "no-cache");
  
  // Start time for the render-duration comment written in the footer.
  long timestampStart=System.currentTimeMillis();
 
  // Must run before the four session lookups below; it receives the browser's Accept-Language
  // header, which may be null when the header is absent.
  start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

  LContext contesto=((LContext)session.getAttribute("TPF_CONTESTO"));
  LDecoder decoder=((LDecoder)session.getAttribute("TPF_DECODER"));
  LUser user=((LUser)session.getAttribute("TPF_USER"));
  LErrors ct_errori = (LErrors)session.getAttribute("TPF_ERRORI");
  String jserror = "";
  // Pending errors are consumed once: the message is copied into jserror and the attribute is
  // removed, so a reload no longer shows it. With no errors, jserror stays "" and doOnLoad
  // receives an empty string.
  if(ct_errori != null) {
    jserror = ct_errori.getError();
    ct_errori=null;
    session.removeAttribute("TPF_ERRORI");
  } 

  HtmlGeneratorEx hg=new HtmlGeneratorEx(contesto,decoder);

  // Layout preferences are built on a session's first request and cached under LAYOUT_PREFS, so
  // later pages reuse the same object.
  LayoutPrefsContainer lpc = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
  if (lpc==null) {
    lpc = new LayoutPrefsContainer(application, request);
    session.setAttribute("LAYOUT_PREFS", lpc);
  }

  String TPF_WEBAPP = Web.getWebApp(request);



  String currentTheme = NoCache.getCurrentTheme(request, contesto);


  // The first matching substring of the real path picks the body class, so order matters. For this
  // page's path under qm_adm, none of the named pages match, so the class becomes "qm-plain
  // qm-admin". The homepage test has no .jsp suffix, so any path containing that word matches.
  String bodyClass = "";
  String realPath = application.getRealPath(request.getServletPath());
  if (realPath.contains("synchronizer.jsp")) {
    bodyClass = "qm-synchro";
  } else if (realPath.contains("reports.jsp")) {
    bodyClass = "qm-reports";
  } else if (realPath.contains("homepage")) {
    bodyClass = "qm-homepage";
  } else if (realPath.contains("qa.jsp")) {
    bodyClass = "qm-qa";
  } else if (realPath.contains("qap.jsp")) {
    bodyClass = "qm-qap";
  } else if (realPath.contains("memo.jsp")) {
    bodyClass = "qm-memo";
  } else if (realPath.contains("transcription.jsp")) {
    bodyClass = "qm-transcription";
  } else {
    bodyClass = "qm-plain";
    if (realPath.contains("qm_adm")) bodyClass+=" qm-admin";
  }

    
      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(basicBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true unless the envMode system property is set to something other than
      // "production"; an unset property counts as production.
      out.print( System.getProperty("envMode","production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
 // Logged-on users get the title verbatim; otherwise it goes through lpc.securedString with "-" as
 // the second argument.
 if ((user.userLoggedOn())) { 
      out.write("\n    <title>");
      out.print("Examplesoft QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
 } else { 
      out.write("\n    <title>");
      out.print( lpc.securedString("Examplesoft QueueMetrics version 26.10.3", "-") );
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, contesto));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the WEB_DisableBackHistory integer unquoted and the consumed error
      // message escaped by jsStringContent inside double quotes.
      out.print(contesto.getI("WEB_DisableBackHistory"));
      out.write(", \"");
      out.print( jsStringContent(jserror));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(bodyClass);
      // The single form for the whole page posts to the webapp path plus /tpf. Its two hidden
      // fields, TPF_VERBO and TPF_XPAR1, are emptied again by onLoadApplicativo on load.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(TPF_WEBAPP);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // The logo div's class is printed verbatim when logged on and through lpc.securedString
 // otherwise; the title text is the same in both branches.
 if (user.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print( lpc.securedString("qm-logo", "") );
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      out.print( lpc.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // Real name and class description appear only for logged-on users, each passed through
 // Str.safeHtml before printing.
 if (user.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print(Str.safeHtml(user.getRealName()));
      out.write(" | ");
      out.print(Str.safeHtml(user.getDesClasse()));
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( decoder.k("hdr_links") );
      out.write("\">\n\n\n        ");
 // The task, reset, info, licence, home and log-off links are written only for a logged-on user;
 // task links additionally need the TASKS key.
 if ((user.userLoggedOn())) {
              if (user.hasKey("TASKS")) { 
                if (contesto.getI("TASKS_toBeDone")>0) {
                  
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
                } else {
                  
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
                }
                // The RSS link is added only when RSS_TASKS holds a non-empty string; its value is
                // printed directly as the href.
                String rss_feed = contesto.getS("RSS_TASKS");

                if(rss_feed.length() > 0) {
                  
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(rss_feed);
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
   // The menu is built from the same context, user and decoder objects used above and drawn with
   // the context.
   out.println(QmFlipMenu.generateQmFlipMenu(contesto, user, decoder).drawHtml(contesto)); 
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write(10);

  // Loads the masterkeyAbilitato list that the master-key and enabled combos name further down, so
  // it has to run before those combos are printed.
  decoder.load("masterkeyAbilitato","masterkey_abilitato.txt",0,1); 
  // A single space, passed as the third argument to every field helper on this form.
  String blankValue=" ";

  // A missing or empty key config becomes "{}", so the script line below reads var secKeyConfig =
  // {}; rather than var secKeyConfig = ; which would be a syntax error.
  String js_keyConfig = contesto.getS("TABUSERS_keyConfig");
  if ( js_keyConfig == null || js_keyConfig.length() ==0 ) {
	  js_keyConfig= "{}";
  }
  // Same "{}" fallback for the per-class key map printed into secKeyFromClasses.
  String js_keyClasses = contesto.getS("TABUSERS_keyClasses");
  if ( js_keyClasses == null || js_keyClasses.length() ==0 ) {
	  js_keyClasses= "{}";
  }
  

      // The inline script declares the page flag and both key objects, and defines
      // onLoadApplicativo, which clears the two hidden form fields and focuses the login box.
      out.write("\n<script>\n//console.log(\"variable java : -\" + js_keyConfig+\"-\");\nvar page_cfg_user_edit = true;\nvar secKeyConfig = ");
      out.print( js_keyConfig );
      out.write("; //this is  a bug\nvar secKeyFromClasses = ");
      out.print( js_keyClasses );
      // The three text/x-template blocks are inert markup for client script; [SECKEYCATEGORYDESC]
      // and [SECKEYDESCR] are placeholders in the category and key templates.
      out.write(";\n\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].TPF_VERBO.value = \"\";\n\tdocument.forms[0].TPF_XPAR1.value = \"\";\n\n  setFocus(\"TABUSERS_login\");\n}\n</script>\n\n<!-- BEGIN: Templates for keyset helper dialog. -->\n<script type=\"text/x-template\" class=\"unknownKeysTemplate\">\n  <ul class=\"garlevan-accordion unknownKeysContainer\">\n    <li >\n      <div class=\"garlevan-accordion-header L-pointer L-row L-justify-spacebetween\" >\n        <a class=\"garlevan-accordion-title unknownKeySetTitle\" href=\"#\">");
      out.print(decoder.k("keydesc_cat_customkeyset"));
      out.write("</a>\n        <div class=\"garlevan-accordion-icon\">+</div>\n      </div>\n      <div class=\"garlevan-accordion-content\">\n        <span class=\"unknownKeys\" id=\"unknownKeys\"/>\n        <input type=\"hidden\" id=\"id_chk_hiddenchk\" checked=\"true\" />\n      </div>\n    </li>\n  </ul>\n</script>\n\n<script type=\"text/x-template\" class=\"categoryTemplate\">\n  <ul class=\"garlevan-accordion secKeyCategory\">\n      <li >\n          <div class=\"garlevan-accordion-header L-pointer L-row L-justify-spacebetween\" >\n            <a class=\"garlevan-accordion-title secKeyTitle\" href=\"#\">[SECKEYCATEGORYDESC]</a>\n            <div class=\"garlevan-accordion-icon\">+</div>\n          </div>\n          <div class=\"garlevan-accordion-content keydefs L-column L-gap-8\">\n          </div>\n      </li>\n  </ul>\n</script>\n\n<script type=\"text/x-template\" class=\"keyDefTemplate\">\n    <div class=\"secKeyDef L-row L-gap-8\">\n\n            <input type=\"checkbox\" class=\"keydefCheckBox\" />\n");
      out.write("\n            <span class=\"keydefDescr\">[SECKEYDESCR]</span>\n            <input type=\"hidden\" class=\"keydefParents\"/>\n            <input type=\"hidden\" class=\"keydefNotCompatible\"/>\n    </div>\n</script>\n<!-- END: Templates. -->\n\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <div class=\"L-row L-justify-spacebetween\">\n    <h2>");
      out.print( decoder.k("edit_record_users_title") );
      out.write("</h2>\n    <!------------ Not editable items ---------------->\n    ");
      // Read-only system fields for the TABUSERS record, labelled with edit_record_id and given
      // the current user id string.
      out.print( GarlevanHtml.sysFields(contesto, decoder, "TABUSERS", "edit_record_id", 
	  contesto.getS("TABUSERS_user_id") ) );
      out.write("\n    \n  </div>\n  ");
      // The record id travels as a hidden field, so a save posts it back with the edited values.
      out.print(  hg.hidden("TABUSERS_user_id")  );
      out.write("\n  <div class=\"L-row-stretch L-gap-64\">\n    <div class=\"left\">\n      <div class=\"L-column L-gap-16\">\n        <div class=\"L-column L-gap-8\">\n          <label for=\"TABUSERS_login\">");
      out.print( decoder.k("edit_record_users_login") );
      out.write("</label>\n          ");
      // Each textBox call takes a field name, a boolean, the blank value and a size; the boolean
      // is false only for the logon count and last-logon boxes.
      out.print(  hg.textBox("TABUSERS_login",true,blankValue,100) );
      out.write("\n        </div>\n  \n        <div class=\"L-column L-gap-8\">\n          <label for=\"TABUSERS_real_name\">");
      out.print( decoder.k("edit_record_users_realname") );
      out.write("</label>\n          ");
      out.print(  hg.textBox("TABUSERS_real_name",true,blankValue,100) );
      out.write("\n        </div>\n\n        <div class=\"L-column L-gap-8\">\n          <label for=\"TABUSERS_email\">");
      out.print( decoder.k("edit_record_users_email") );
      out.write("</label>\n          ");
      out.print(  hg.textBox("TABUSERS_email",true,blankValue,100) );
      out.write("\n        </div>\n  \n        <div class=\"L-column L-gap-8\">\n          <label for=\"TABUSERS_classe\" >");
      out.print( decoder.k("edit_record_users_class") );
      out.write("</label>\n          ");
      // Class choices come from the list stored in the context under
      // ADM2_CLASSI_carica_combo_ricerca, with 0, 1 and "0" as the remaining arguments.
      out.print(  hg.combo("TABUSERS_classe",true,blankValue,contesto.getLt("ADM2_CLASSI_carica_combo_ricerca"),0,1,"0") );
      out.write("\n        </div>\n\n        <div class=\"L-row L-gap-16\">\n          <div class=\"L-column L-gap-8 L-width-100\">\n            <label for=\"TABUSERS_password_new\">");
      out.print( decoder.k("edit_record_users_password") );
      out.write("</label>\n            ");
      // Both password inputs use size 30, where the text boxes use 100.
      out.print(  hg.password("TABUSERS_password_new",true,blankValue,30) );
      out.write("\n          </div>\n          \n          <div class=\"L-column L-gap-8 L-width-100\">\n            <label for=\"TABUSERS_password_confirm\">");
      out.print( decoder.k("edit_record_users_password_confirm") );
      out.write("</label>\n            ");
      out.print(  hg.password("TABUSERS_password_confirm",true,blankValue,30) );
      out.write("\n          </div>\n        </div>\n      </div>\n    </div>\n\n    <div class=\"right\">\n      <div class=\"L-column L-gap-16\">\n        <div class=\"L-row L-gap-16\">\n          <div class=\"L-column L-gap-8 L-width-100\">\n            <label for=\"TABUSERS_masterkey\">");
      out.print( decoder.k("edit_record_users_master") );
      out.write("</label>\n            ");
      // The master-key and enabled combos share the masterkeyAbilitato list loaded earlier and
      // differ only in their last argument, "0" versus "1".
      out.print(  hg.combo("TABUSERS_masterkey",true,blankValue,"masterkeyAbilitato","0") );
      out.write("\n          </div>\n          \n          <div class=\"L-column L-gap-8 L-width-100\">\n            <label for=\"TABUSERS_abilitato\">");
      out.print( decoder.k("edit_record_users_enabled") );
      out.write("</label>\n            ");
      out.print(  hg.combo("TABUSERS_abilitato",true,blankValue,"masterkeyAbilitato","1") );
      out.write("\n          </div>\n        </div>\n\n        <div class=\"L-row L-gap-16\">\n          <div class=\"L-column L-gap-8 L-width-100\">\n            <label for=\"TABUSERS_n_logon\">");
      out.print( decoder.k("edit_record_users_noflogons") );
      out.write("</label>\n            ");
      out.print(  hg.textBox("TABUSERS_n_logon",false,blankValue,100) );
      out.write("\n          </div>\n          \n          <div class=\"L-column L-gap-8 L-width-100\">\n            <label for=\"TABUSERS_ultimo_logon\">");
      out.print( decoder.k("edit_record_users_lastlogon") );
      out.write("</label>\n            ");
      out.print(  hg.textBox("TABUSERS_ultimo_logon",false,blankValue,100) );
      out.write("\n          </div>\n        </div>\n  \n        <div class=\"L-column L-gap-8\">\n          <label for=\"TABUSERS_commento\">");
      out.print( decoder.k("edit_record_users_comment") );
      out.write("</label>\n          ");
      out.print(  hg.textBox("TABUSERS_commento",true,blankValue,100) );
      out.write("\n        </div>\n  \n        <div class=\"L-column L-gap-8\">\n          <label for=\"TABUSERS_token\">");
      out.print( decoder.k("edit_record_users_token") );
      out.write("</label>\n          ");
      out.print(  hg.textBox("TABUSERS_token",true,blankValue,100) );
      out.write("\n        </div>\n\n        <div class=\"L-column L-gap-8\">\n          <label class=\"L-row L-justify-spacebetween\" for=\"TABUSERS_chiavi_utente\">");
      out.print( decoder.k("edit_record_users_keys") );
      out.write("\n          ");

            // A static anchor with id and class keyhelper; it carries no href and is printed
            // inside the keys label.
            String href_newtab_keyhelper = "<a id=\"keyhelper\" class=\"keyhelper garlevan-icon\" garlevan-icon=\"file-edit\"></a>";

            
      out.write("\n            ");
      out.print( href_newtab_keyhelper );
      out.write("\n          </label>\n  \n          ");
      // The keys text area is given 10000 as its size argument, far above the 100 used for text
      // boxes.
      out.print(  hg.textArea("TABUSERS_chiavi_utente",true,blankValue,10000) );
      out.write("\n        </div>\n      </div>\n    </div>\n  </div>\n\n  <div class=\"L-row L-justify-spacebetween\">\n    ");
      out.print(  hg.iconButton("<span garlevan-icon='chevron-left'></span>"+decoder.k("edit_record_back"),true,"","qm_cfg2_users_list","", "Q-button-tertiary") );
      out.write("\n    <div class=\"L-row L-gap-16\">\n      ");
      // New, Clone and Delete are enabled only when TABUSERS_user_id is above 0. A record with id
      // 42 gets all three; a blank or zero id passes false for each.
      out.print(  hg.button(decoder.k("edit_record_new"), (contesto.getI("TABUSERS_user_id")>0), "", "qm_cfg2_users_edit", "N", "Q-button-secondary") );
      out.write("\n      ");
      out.print(  hg.button(decoder.k("edit_record_clone"), (contesto.getI("TABUSERS_user_id")>0), "", "qm_cfg2_users_edit", "C", "Q-button-secondary") );
      out.write("\n      ");
      // Login and id are each passed through Tag.safeJSParmContent because they are placed inside
      // single-quoted arguments of the deleteSingleRecord call.
      out.print(  hg.buttonScript(decoder.k("edit_record_delete"), (contesto.getI("TABUSERS_user_id")>0), "", "deleteSingleRecord('qm_cfg2_users','"+Tag.safeJSParmContent(contesto.getS("TABUSERS_login"))+"','"+Tag.safeJSParmContent(contesto.getS("TABUSERS_user_id"))+"')", "Q-button-secondary")   );
      out.write("\n    </div>\n    ");
      // Save is always enabled and carries S as its parameter, next to N for New and C for Clone
      // on the same qm_cfg2_users_edit verb.
      out.print(  hg.button(decoder.k("edit_record_save"),true,"","qm_cfg2_users_edit","S") );
      out.write("\n  </div>\n</div>\n\n<!-- This is the modal -->\n<div id=\"user_keys_modal\" garlevan-modal>\n  <div class=\"L-column L-gap-24\">\n    <h2 class=\"L-title\">Handle Keys</h2>\n    <div id=\"keyhelper-contents\">\n\n    </div>\n\n    <div class=\"L-row L-gap-24 L-justify-flexend\">\n      <button class=\"Q-button Q-button-tertiary qm-button-cancel\" type=\"button\" id=\"GarlevanModal-cancel\" >");
      out.print( decoder.k("modal_cancel") );
      out.write("</button>\n      <button class=\"Q-button Q-button-primary qm-button-ok\" autofocus=\"\" id=\"GarlevanModal-ok\" >");
      out.print( decoder.k("modal_ok") );
      out.write("</button>\n    </div>\n  </div>\n</div>\n<!-- End of the modal -->\n\n");
      out.write(10);
      out.write("\n</div>\n</main>\n\n");
      out.write(10);
      out.write(32);
      out.write(32);
 
    // Formats the current time with the decoder's dateformat_completeshort pattern. Any Throwable
    // falls back to "LOCALE:" plus the decoder locale, so the footer still renders.
    String pageLastUpdated="";
    try {
      pageLastUpdated=U.gtData(decoder.k("dateformat_completeshort"),new Date());
    } catch (Throwable t) {
      pageLastUpdated="LOCALE:"+decoder.getLocale();
    }

    
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 if (user.userLoggedOn()) { 
      // Logged-on users get the footer logo class and link verbatim; others get both through
      // lpc.securedString with an empty second argument.
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendor.example");
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print( lpc.securedString("qm-footer-logo", "") );
      out.write("\" onclick=\"myhref('");
      out.print( lpc.securedString("https://www.vendor.example","") );
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(TPF_WEBAPP);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

          // The render time is the difference in milliseconds from timestampStart, emitted as an
          // HTML comment rather than visible text.
          out.println("<!-- Page rendering took: "+ ((System.currentTimeMillis()-timestampStart)) +"ms -->");
          // When USER_SESSION_ABANDON is defined, the session is invalidated only after every
          // session read has already happened, so the rest of the page still renders.
          if (contesto.defined("USER_SESSION_ABANDON")) {
              session.invalidate();
              out.println("<!-- Session abandon -->");
          }
        
      out.write("\n\n      ");
 // The version prefix is printed verbatim when logged on and through the one-argument
 // lpc.securedString otherwise, followed in both cases by pageLastUpdated.
 if (user.userLoggedOn()) { 
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(pageLastUpdated);
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print(lpc.securedString("26.10.3 -"));
      out.write(' ');
      out.print(pageLastUpdated);
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write(10);
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page silently. For any other Throwable, buffered output is
      // flushed if already committed and otherwise discarded, and an IOException from that step is
      // ignored. The Throwable is then handed to the page context, or wrapped in ServletException
      // when no context exists.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        javax.servlet.jsp.JspWriter out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        if (_jspx_page_context_ != null) _jspx_page_context_.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on success and on failure alike, returning the page context to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context_);
    }
  }
}
