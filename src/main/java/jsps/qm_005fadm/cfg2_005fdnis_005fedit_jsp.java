/*
 * Renders an HTML page for editing one DNIS record whose fields (TABDNIS_dnis_id, TABDNIS_dnis_k,
 * TABDNIS_dnis_v) live in the session context object. It writes a header with user details and
 * navigation links, the edit form with code and description boxes and back, new, clone, delete and
 * save buttons, and a footer. _jspService drives everything in document order through one
 * JspWriter. It first filters HTTP methods, then loads the session-held context, decoder, user and
 * error objects, and those objects feed every later part of the page. The static dependency map
 * and import sets are only reported to the JSP container. The expression factory and instance
 * manager are created lazily, once per servlet instance.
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
 * Page servlet run by the JSP container, which calls _jspService for every GET, POST, HEAD or
 * OPTIONS request and reads the dependency and import getters.
 */
public final class cfg2_005fdnis_005fedit_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Shared across all instances and requests; it hands out the PageContext in _jspService and
   * takes it back in the finally block.
   */
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Maps each included page fragment to a modification stamp, so the container can tell when the
   * header, page footer or footer fragment has changed; getDependants returns this same map
   * instance.
   */
  private static Map<String,Long> _jspx_dependants;

  static {
    // The initial capacity of 3 matches the three fragments put below; insertion order is kept by
    // LinkedHashMap.
    _jspx_dependants = new LinkedHashMap<String,Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package names reported to the container through getPackageImports; the set is filled once in
   * the static block and never changed afterwards.
   */
  private static final Set<String> _jspx_imports_packages;

  /**
   * Fully qualified class names reported through getClassImports; like the package set, it is
   * filled once at class load.
   */
  private static final Set<String> _jspx_imports_classes;

  static {
    // The capacities 16 and 14 only size the sets up front: 12 package names and 10 class names
    // are added.
    _jspx_imports_packages = new LinkedHashSet<String>(16);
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
    _jspx_imports_classes = new LinkedHashSet<String>(14);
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
   * Both fields are volatile because the getters below read them outside the lock; without
   * volatile a thread could see a reference to an object that is not yet fully built.
   */
  private volatile ExpressionFactory _el_expressionfactory;
  private volatile InstanceManager _jsp_instancemanager;

  public Map<String,Long> getDependants() {
    return _jspx_dependants;
  }

  public Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Double-checked locking: the unlocked null test keeps the common path lock-free, and the second
   * test inside synchronized(this) stops two threads that both saw null from each creating a
   * factory.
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
   * Same double-checked pattern as the expression factory getter, so at most one InstanceManager
   * is stored per servlet instance.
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

  /**
   * Nothing to set up at init; every object the page needs is fetched per request or from the
   * session.
   */
  public void _jspInit() {
  }

  /**
   * Nothing is held between requests, so there is nothing to release on destroy.
   */
  public void _jspDestroy() {
  }

  /**
   * Builds the whole response. The order matters: the method check runs first, then the page
   * context is obtained, then the session objects are loaded, and only after that is markup
   * written.
   */
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
      throws IOException, ServletException {

    // The method filter is skipped for error dispatches, so an error page reached from any request
    // still renders. Otherwise, for example, PUT gets a 405 with an Allow header, and OPTIONS gets
    // only the Allow header and no body.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final String _jspx_method = request.getMethod();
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

    final PageContext pageContext;
    HttpSession session = null;
    final ServletContext application;
    final javax.servlet.ServletConfig config;
    JspWriter out = null;
    final Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: error page /sys_errore_jsp.jsp, a session is required, an 8192-byte buffer, and
      // autoflush on. The buffer is what lets the catch block discard partial output when nothing
      // has been committed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n");

	// Runs before the title bundle and context objects are set up, with verb qm_start and an empty
	// parameter.
	FA.startTransactionIfNoUser(request, response, "qm_start", "");
	
      out.write("\n");

  // costruzione del titolo
  final String basicBundle = AssetManager.basicBundle(session, application, request);
  
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

  // A past Expires value combined with no-store and no-cache keeps browsers and proxies from
  // serving a stored copy, so the form never shows stale record values after navigation.
  response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");  // Set standard HTTP/1.1 no-cache headers.
  response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");// Set IE extended HTTP/1.1 no-cache headers.
  response.setHeader("Pragma", "no-cache");// Set standard HTTP/1.0 no-cache header.
  // Start time for the render duration that the footer reports as an HTML comment.
  long jsp_started = System.currentTimeMillis();

  // inizializzazione degli oggetti di contesto
  String lingua = request.getHeader("Accept-Language");
  // The four session attributes read next are cast without checks, and ctx, dec and ut are
  // dereferenced later with no null test, so they must be present once this call returns.
  start.initOggettiContesto(session, application, lingua);
  LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
  LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
  LUser ut = (LUser) session.getAttribute("TPF_USER");
  LErrors er = (LErrors) session.getAttribute("TPF_ERRORI");
  String errore = "";
  // The pending error is consumed here: its text is kept in errore and the attribute is removed,
  // so the message reaches doOnLoad on this render only and not again on refresh.
  if (er != null) {
    errore = er.getError();
    er = null;
    session.removeAttribute("TPF_ERRORI");
  }
  
  HtmlGeneratorEx html = new HtmlGeneratorEx(ctx, dec);
  
  // Layout preferences are built once per session and then reused from the LAYOUT_PREFS attribute
  // on every later page.
  LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
  if (layoutPrefs == null) {
      layoutPrefs = new LayoutPrefsContainer(application, request);
      session.setAttribute("LAYOUT_PREFS", layoutPrefs);
  }

  
  String webApp = Web.getWebApp(request);
  
  
  String pageHeader;
  

  pageHeader = "\n<div class=\"link_sx\">\n";
 
  String pageFooter;
  

  pageFooter = "\n</div>\n\n";
  
  NoCache.getCurrentTheme(request, ctx);
  
      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(basicBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints the literal true or false into the script. If the envMode system property is unset
      // it defaults to "production", so isProduction is true.
      out.print( System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");
 // The same pattern recurs for the logo class, the footer link and the version text: logged-on
 // users get the raw value, and other visitors get it passed through layoutPrefs.securedString.
 if(ut.userLoggedOn()) { 
      out.write("\n    <title>");
      out.print( "Acme Suite version 26.10.3" );
      out.write("</title>\n  ");
 } else {
      out.write("\n    <title>");
      out.print( layoutPrefs.securedString("Acme Suite version 26.10.3", "-") );
      out.write("</title>\n  ");
 }
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, ctx));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // The integer setting is printed bare as the first JS argument. errore goes through
      // safeJSParmContent because it sits inside a double-quoted JS string literal.
      out.print(ctx.getI("WEB_DisableBackHistory"));
      out.write(", \"");
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errore));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

	// special pages classes
  String specialPageClass = "";
  // The first matching substring wins, so order matters; for example, a path containing "homepage"
  // is never tested for qa.jsp. A path such as /qm_adm/cfg2_dnis_edit.jsp matches none of the
  // names and gets "qm-plain qm-admin".
  String realPath = application.getRealPath(request.getServletPath());
  if(realPath.contains("synchronizer.jsp")) { specialPageClass="qm-synchro"; }
  else if (realPath.contains("reports.jsp")) { specialPageClass="qm-reports"; }
  else if (realPath.contains("homepage")) { specialPageClass="qm-homepage"; }
  else if (realPath.contains("qa.jsp")) { specialPageClass="qm-qa"; }
  else if (realPath.contains("qap.jsp")) { specialPageClass="qm-qap"; }
  else if (realPath.contains("memo.jsp")) { specialPageClass="qm-memo"; }
  else if (realPath.contains("transcription.jsp")) { specialPageClass="qm-transcription"; }
  else { 
    specialPageClass="qm-plain";
    if(realPath.contains("qm_adm")) {
      specialPageClass = specialPageClass + " qm-admin";
    }
  }
  
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(specialPageClass);
      // This is the page's first form, the one onLoadApplicativo reaches through
      // document.forms[0]. It posts to webApp plus /tpf, carrying a verb and a parameter in the
      // hidden TPF_VERBO and TPF_XPAR1 inputs.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(webApp);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // Both branches write the same onclick target and title; only the class attribute differs,
 // depending on login state.
 if(ut.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('");
      out.print("./qm_start2.do");
      out.write("')\" title=\"");
      out.print(dec.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print( layoutPrefs.securedString("qm-logo", "") );
      out.write("\" onclick=\"myhref('");
      out.print("./qm_start2.do");
      out.write("')\" title=\"");
      out.print(dec.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('");
      out.print("./qm_start2.do");
      out.write("')\" title=\"");
      out.print(dec.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(layoutPrefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // Real name and class description pass through Str.safeHtml before going into element text, so
 // markup characters in user data are escaped.
 if (ut.userLoggedOn()) {
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print(Str.safeHtml(ut.getRealName()));
      out.write(" | ");
      out.print(Str.safeHtml(ut.getDesClasse()));
      out.write("\n          </div>\n      ");
}
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(dec.k("hdr_links"));
      out.write("\">\n\n\n        ");
 // All the header links below are written only for a logged-on user, and the task links only when
 // the user also holds the TASKS key.
 if (ut.userLoggedOn()) { 
                if(ut.hasKey("TASKS")) {
                  // Both branches write the same task link, so the link appears whether or not
                  // TASKS_toBeDone is above zero.
                  if(ctx.getI("TASKS_toBeDone") > 0) {
        
      out.write("<a class=\"qm-header-link-task\" data-verb=\"");
      out.print( "qm_memo_load" );
      out.write("\" data-param=\"\" href=\"\" title=\"");
      out.print(dec.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
                    
    } else {
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"");
      out.print( "qm_memo_load" );
      out.write("\" data-param=\"\" href=\"\" title=\"");
      out.print(dec.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
                  }

              // The length() call needs getS to return non-null. The RSS link appears only for a
              // non-empty RSS_TASKS value and opens in a separate window named _new.
              String rssTasksUrl = ctx.getS("RSS_TASKS");
              if(rssTasksUrl.length() > 0) {
                
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"");
      out.print( "qm_user_restart" );
      out.write("\" data-param=\"\" href=\"");
      out.print(rssTasksUrl);
      out.write("\" title=\"");
      out.print(dec.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
              }
                }
        
      // Each link carries its action in data-verb, with an empty data-param; the home link is the
      // only one with a real href.
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"");
      out.print( "qm_user_restart" );
      out.write("\" data-param=\"\" href=\"\" title=\"");
      out.print(dec.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"");
      out.print( "qm_user_page" );
      out.write("\" data-param=\"\" href= \"\" title=\"");
      out.print(dec.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"");
      out.print( "qm_licence" );
      out.write("\" data-param=\"\" href= \"\" title=\"");
      out.print( dec.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"");
      out.print("./qm_start2.do");
      out.write("\" data-verb=\"");
      out.print( "qm_start2" );
      out.write("\" title=\"");
      out.print(dec.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"");
      out.print( "qm_logoff" );
      out.write("\" data-param=\"\" href= \"\" title=\"");
      out.print(dec.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
        
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
 // The flip menu is built from the context, user and decoder, and drawn as HTML inside xMenu1.
 out.println(QmFlipMenu.generateQmFlipMenu(ctx, ut, dec).drawHtml(ctx)); 
      // Hover menu logic: leaving the hamburger starts a 300 ms timer. The timer hides the menu
      // only if the cursor is outside its box, with the top edge pushed up 16 px. For a menu at
      // left 100, top 50, width 200, height 150, the box is x 100–300 and y 34–200, so a cursor at
      // (150, 40) keeps it open.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      // Entering the menu cancels the pending hide, leaving it hides at once, and clicks inside it
      // stop propagating so they do not reach the page below.
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n ");
      out.write("\n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
  // carico il parametro masterkeyAbilitato
	dec.load("masterkeyAbilitato", "masterkey_abilitato.txt",0,1);
	// Creo variabile vuota
  String vuoto = "";
  
      // On load the hidden verb and parameter fields are emptied, so a stale value from an earlier
      // submit is not resent, and focus moves to the code box.
      out.write("\n\n<script defer>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"\";\n        setFocus( \"TABDNIS_dnis_k\" );\n}\n</script>\n\n<div class=\"qm-form-body L-column L-gap-48\">\n  <div class=\"L-row L-justify-spacebetween\">\n    <h2>");
      out.print( dec.k("edit_record_dnis_title") );
      out.write("</h2>\n    <!------------ Not editable items ---------------->\n    ");
      // Shows the non-editable system fields of the TABDNIS record, keyed by the current
      // TABDNIS_dnis_id.
      out.print( GarlevanHtml.sysFields(ctx, dec, "TABDNIS", "edit_record_id", ctx.getS("TABDNIS_dnis_id")) );
      out.write("\n  </div>\n\n  <div class=\"L-column L-gap-24\">\n    <div class=\"L-row L-gap-16\">\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABDNIS_dnis_k\">");
      out.print(dec.k("edit_record_dnis_code"));
      out.write("</label>\n        <div>");
      // Both boxes get the second argument true and the empty string vuoto; the field names match
      // the context keys, so the boxes and ctx share the same naming.
      out.print( html.textBox("TABDNIS_dnis_k", true, vuoto, 100) );
      out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8 L-width-50\">\n        <label for=\"TABDNIS_dnis_v\">");
      out.print(dec.k("edit_record_description"));
      out.write("</label>\n        <div>");
      out.print( html.textBox("TABDNIS_dnis_v", true, vuoto, 200) );
      out.write("</div>\n      </div>\n    </div>\n  </div>\n\n  <div class=\"L-row L-justify-spacebetween\">\n    ");
      // Returns to the list through the qm_cfg2_dnis_list verb, with the tertiary button style.
      out.print( html.iconButton("<span garlevan-icon='chevron-left'></span>" + dec.k("edit_record_back"),true,"","qm_cfg2_dnis_list","","Q-button-tertiary") );
      out.write("\n    <div class=\"L-row L-gap-16\">\n      ");
      // New (N), Clone (C) and Save (S) share the verb qm_cfg2_dnis_edit and differ only in the
      // parameter. New, Clone and Delete get true only when the record id is above zero, so for an
      // unsaved record with id 0 they get false.
      out.print( html.button(dec.k("edit_record_new"),(ctx.getI("TABDNIS_dnis_id")>0),"","qm_cfg2_dnis_edit","N","Q-button-secondary") );
      out.write("\n      ");
      out.print( html.button(dec.k("edit_record_clone"),(ctx.getI("TABDNIS_dnis_id")>0),"","qm_cfg2_dnis_edit","C","Q-button-secondary") );
      out.write("\n      ");
      // deleteSingleRecord gets the table prefix, the code and the id inside single-quoted JS
      // strings, each passed through safeJSParmContent so quotes in the code cannot break the
      // script.
      out.print( html.buttonScript(dec.k("edit_record_delete"),(ctx.getI("TABDNIS_dnis_id")>0),"","deleteSingleRecord('" + "qm_cfg2_dnis" +"','"+ Tag.safeJSParmContent(ctx.getS("TABDNIS_dnis_k"))  + "','"+ Tag.safeJSParmContent(ctx.getS("TABDNIS_dnis_id")) + "')","Q-button-secondary") );
      out.write("\n    </div>\n    ");
      // Save always gets true, whether the record is new or already stored.
      out.print( html.button(dec.k("edit_record_save"),true,"","qm_cfg2_dnis_edit","S") );
      out.write("\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
  String lastUpdated;
  try {
          // The decoder supplies the date format. Any Throwable, including a bad format key, falls
          // back to "LOCALE:" plus the decoder locale, so the footer still renders.
          lastUpdated = U.gtData(dec.k("dateformat_completeshort"), new Date());
  } catch (Throwable e) {
          lastUpdated = "LOCALE:" + dec.getLocale();                                                                               
  }

  
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // The footer logo follows the same login split as the header logo, here also wrapping the link
 // target.
 if(ut.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.acme.example");
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print( layoutPrefs.securedString("qm-footer-logo", "") );
      out.write("\" onclick=\"myhref('");
      out.print( layoutPrefs.securedString("https://www.acme.example", "") );
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webApp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

      // The timing covers everything from jsp_started up to this point, but not the closing markup
      // written after it.
      out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - jsp_started) + "ms -->");
      // Invalidating here comes after all session reads. Everything written afterwards uses only
      // local variables such as ut, layoutPrefs and lastUpdated.
      if (ctx.defined("USER_SESSION_ABANDON")) {
        session.invalidate();
        out.println("<!-- Session abandon -->");
      }
    
      out.write("\n\n      ");
 if(ut.userLoggedOn()) { 
      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print( lastUpdated  );
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print( layoutPrefs.securedString("26.10.3 -") );
      out.write(' ');
      out.print( lastUpdated );
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
    } catch (Throwable t) {
      // SkipPageException ends the page quietly. For any other error, output already sent is
      // flushed, while unsent buffered output is discarded. The error then goes to the error page
      // through handlePageException, or is wrapped in a ServletException if no page context was
      // obtained.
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
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including early failures where the context is still null, so each page
      // context is returned to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
