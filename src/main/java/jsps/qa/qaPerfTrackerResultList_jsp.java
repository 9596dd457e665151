/*
 * Renders the quality-assurance performance-tracker page that lists results per agent.
 * `_jspService` rejects HTTP methods other than GET, POST, HEAD and OPTIONS. It then initialises
 * the session's context, decoder, user and error objects, writes the shared header and menu, and
 * renders up to three SmartTables from context tables: report header, per-agent results, and
 * deleted agents. It ends with a footer that shows the render time and the version. The
 * request-scoped locals `c`, `d`, `u` and `prefs` are read throughout, so the session set-up near
 * the top must run before any output uses them. `jsStringContent` escapes the pending error
 * message before it is embedded in an inline script.
 */
package jsps.qa;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.FloatDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.QA.QAPTKScoreDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentiDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.YesNoDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

/**
 * Classe per la gestione della lista agenti di quality assurance.
 */
public final class qaPerfTrackerResultList_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Single factory shared by all instances; it hands out the page context at the start of each
   * request and takes it back in the `finally` block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included page fragment path to a number, exposed through `getDependants`, so the
   * container can tell which fragments this page depends on.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Initial capacity 3 matches the three fragments registered below; the insertion order is kept
    // by the linked map.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  static {
    // Capacity 19 is only a sizing hint; fewer packages are added, and the set is returned as-is
    // by `getPackageImports`.
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(19);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.smartTableDecorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.smartTableDecorators.QA");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
  }

  static {
    // Fully qualified single-class imports, returned by `getClassImports`; the capacity is again
    // only a sizing hint.
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(19);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.YesNoDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.caricamento.QA.grader.GraderHtmlHelper");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.caricamento.QA.perftracker.PTKCallResultsContainer");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.caricamento.QA.perftracker.PTKAgentsResultsContainer");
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
   * Both fields start null and are filled lazily by the two getters below; `volatile` makes a
   * value published inside the lock visible to threads that read it outside the lock.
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
   * Double-checked locking: the unsynchronized test skips the lock once the factory is set, and
   * the second test inside the lock stops two racing threads from both creating it.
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
   * Same double-checked pattern as the expression-factory getter, here for the instance manager
   * taken from the servlet config.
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
    if (s == null) {
      return null;
    }
    // Sixteen characters of slack cover a few escapes; each escaped character adds five extra
    // characters, so the builder may still grow for heavily escaped input.
    StringBuilder sb = new StringBuilder(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      // Covers control characters below 0x20, both quote kinds, backslash, the HTML-significant
      // characters `<`, `>` and `&`, slash, and U+2028/U+2029, which JavaScript can treat as line
      // terminators inside string literals.
      if (ch < 0x20 || ch == '"' || ch == '\'' || ch == '\\' || ch == '<' || ch == '>'
          || ch == '&' || ch == '/' || ch == '\u2028' || ch == '\u2029') {
        sb.append(String.format("\\u%04x", (int) ch));
      } else {
        sb.append(ch);
      }
    }
    return sb.toString();
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method check so that an error page can still render for a request
    // whose method would otherwise be refused.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; nothing else on the page runs.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, e.g. PUT or DELETE, gets 405 plus the same Allow header.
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
      // Arguments: the error page that receives uncaught exceptions, session required, an
      // 8192-byte output buffer, and autoflush on; the buffer size matters later, because the
      // catch block can only clear output that has not been flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 // Runs before any session attribute is read, so the session objects fetched below are read after
 // it.
 FA.startTransactionIfNoUser(request, response, "qm_start", ""); 
      out.write('\n');
			String basicBundle = AssetManager.basicBundle(session, application, request);
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 // Cache per JSP 
 
	response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
	response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma", "no-cache");
	// Start time for the render measurement printed as an HTML comment in the footer.
	long start_t = System.currentTimeMillis();
	
  // decoder for localized text
  start.initOggettiContesto(session, application, request.getHeader("Accept-Language") );
  // `initOggettiContesto` must run first; `c`, `d` and `u` are later dereferenced without null
  // checks, so they are expected to exist in the session once it returns.
  LContext c = (LContext) session.getAttribute("TPF_CONTESTO");
  LDecoder d = (LDecoder) session.getAttribute("TPF_DECODER");
  LUser u = (LUser) session.getAttribute("TPF_USER");
  LErrors e = (LErrors) session.getAttribute("TPF_ERRORI");
  
  // The pending error is read once and then removed from the session, so a message appears on
  // exactly one page render; with no stored errors, an empty string is passed to the script.
  String sErrore = "";
  if (e != null) {
    sErrore = e.getError();
    e = null;
    session.removeAttribute("TPF_ERRORI");
  }
  
  HtmlGeneratorEx h = new HtmlGeneratorEx(c,d);
  
  // Layout preferences are built on the first visit and cached in the session, so later requests
  // reuse the same object.
  LayoutPrefsContainer prefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
  if (prefs == null) {
    prefs = new LayoutPrefsContainer(application,request);
    session.setAttribute("LAYOUT_PREFS",prefs);
  }
  
  String wApp = Web.getWebApp(request);
  
  String explicitTheme = NoCache.getCurrentTheme(request,c);
      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(basicBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints `true` when the `envMode` system property is absent or equals `production`, and
      // `false` for any other value.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
 // Logged-on users get the plain title text; others get it passed through `prefs.securedString`,
 // the same split used for the logo class, footer link and version text below.
 if (u.userLoggedOn()) { 
      out.write("\n    <title>");
      out.print("Vendorco QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
 } else { 
      out.write("\n    <title>");
      out.print(prefs.securedString("Vendorco QueueMetrics version 26.10.3","-"));
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request,c));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // `doOnLoad` receives the `WEB_DisableBackHistory` integer and the pending error message;
      // the message is escaped so it stays inside the double-quoted literal written just before
      // it.
      out.print(c.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print(jsStringContent(sErrore));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 	// The body class is chosen by the first substring match in this order, and the matches are
 	// case-sensitive; for example, a path containing `reports.jsp` yields `qm-reports`, and a path
 	// such as `/qm_adm/users.jsp` falls through to `qm-plain qm-admin`.
 	String realPath = application.getRealPath(request.getServletPath());
	String qmClass = " ";
	if(realPath.contains("synchronizer.jsp")) {
		qmClass = "qm-synchro";
	} else if(realPath.contains("reports.jsp")) {
		qmClass = "qm-reports";
	} else if(realPath.contains("homepage")) {
		qmClass = "qm-homepage";
	} else if(realPath.contains("qa.jsp")) {
		qmClass = "qm-qa";
	} else if(realPath.contains("qap.jsp")) {
		qmClass = "qm-qap";
	} else if(realPath.contains("memo.jsp")) {
		qmClass = "qm-memo";
	} else if(realPath.contains("transcription.jsp")) {
		qmClass = "qm-transcription";
	} else {
		qmClass = "qm-plain";
		if(realPath.contains("qm_adm")) {
			qmClass+= " qm-admin";
		}
	}

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(qmClass);
      out.write(" \" id=\"xBody\" >\n<header>\n  ");
      out.write("<a name=\"top\"></a>");
      // One POST form wraps the header, page body and footer and is closed only after the footer,
      // so every link and table on the page sits inside it; the two hidden fields are written with
      // empty values.
      out.write("\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(wApp+"/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // Same split as the title: logged-on users get the fixed logo class, others get it through
 // `prefs.securedString`.
 if (u.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(d.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print(prefs.securedString("qm-logo",""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(d.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(d.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(prefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // The user's name and class description are HTML-escaped before printing.
 if (u.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print(Str.safeHtml(u.getRealName()));
      out.write(" | ");
      out.print(Str.safeHtml(u.getDesClasse()));
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(d.k("hdr_links"));
      out.write("\">\n\n\n        ");
 // The task links appear only for a logged-on user holding the TASKS key; a positive
 // `TASKS_toBeDone` selects the first branch.
 if (u.userLoggedOn()) { 
 if (u.hasKey("TASKS")) { 
 if(c.getI("TASKS_toBeDone") >0) { 
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(d.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else {  
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(d.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 }  
 // RSS Tasks 
                String feedTasks = c.getS("RSS_TASKS");
	              // The RSS link is written only when `RSS_TASKS` is non-empty, and its value
	              // becomes the link's href as it stands.
	              if(feedTasks.length()>0) { 
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(feedTasks);
      out.write("\" title=\"");
      out.print(d.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 }} 
      // The reset, info, licence, home and logoff links are written only inside the logged-on
      // branch that closes just below.
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print(d.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print(d.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print(d.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print(d.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print(d.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The flip menu is built from the context, user and decoder and then drawn against the
      // context; `println` adds a trailing newline.
      out.println(QmFlipMenu.generateQmFlipMenu( c,  u,  d ).drawHtml(c));
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      // The inline helpers open the agent timeline at `qm_at_load.do?agent=...` in a window named
      // `AT`, and start the two agent-detail transactions with the agent code as parameter.
      out.write("\n\n<script>\n\n    /**\n    * Funzione AgentTimeline\n    */\n\n    window.agentTimeline = (a) => {\n        openAgentTimeline(a)\n    }\n\n    function openAgentTimeline(agent) {\n        var parameters = \"agent=\"+agent;\n\n        stUrl = \"qm_at_load.do?\"+parameters;\n        _openPopUp(stUrl);\n    }\n    \n    function openPopUpDatiAg(agentCode) {\n        startTransaction('qm_qa_perftrack_agent_detail', agentCode);\n    }\n\n    function openCallDetailFiltered(agentCode) {\n        startTransaction('qm_qa_perftrack_agent_detail_bytarget', agentCode);\n    }\n\n    function _openPopUp(stUrl) {\n        eval(\"page\" + \" = window.open( stUrl, 'AT', '');\");\n    }\n\n</script>\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <h1>");
      // The heading joins three localized labels with `": "` separators.
      out.print(d.k("qa_reports")+": "+d.k("qa_perftrack_page")+": "+d.k("qa_perftrack_agentlist"));
      out.write("</h1>\n\n  ");

    // The report header has two columns with empty titles, taken from positions 0 and 1: the first
    // is emitted through `DangerouslySetHTMLDecor`, the second through `SafeHtmlDecor`.
    LTable lt = c.getLt("QA_PERFTRACK_reportHeader");
	  SmartTable t = new SmartTable("x",lt);
	  t.setDecoder(d);
	  t.addColumn("",0,"150",new DangerouslySetHTMLDecor()); // description
    t.addColumn("",1,"150",new SafeHtmlDecor()); // header values
    t.withTableClass("qm-table Q-table qm-table-withborder L-width-100");
  out.println(t.render());
      out.write("\n\n  ");

    // Agents visible to this user, taken from `DATI_agenti`; both the result table and the
    // deleted-agents table decorate their agent column with this filtered list.
    LTable agentsTable = FA.FilterSelectableAgents(u,c.getLt("DATI_agenti"));

    LTable lt2 = c.getLt("QA_PERFTRACK_resultList");

	  SmartTable t2 = new SmartTable("x",lt2);
	  t2.setDecoder(d);

	  // Columns are displayed in the order they are added, not by source index: agent (2), then
	  // 13–16, then 4–6, 21, 22, 11, 7, 8, 9 and 10; the last argument of each call is the
	  // sort-type code given to SmartTable.
	  t2.addSortableColumn(d.k("qa_perftrack_agent"),2,"150",new agentiDecor(agentsTable).withLink(),"T");

      // `QAPTKScoreDecor` is built with 12 and its link with 2; index 2 is the agent column above,
      // and index 12 is not shown as a column of its own.
      t2.addSortableColumn(d.k("qa_perftrack_tgt_score"),13,"50",new QAPTKScoreDecor(12).withLink(2),"N");
      t2.addSortableColumn(d.k("qa_perftrack_tgt_sph"),14,"50",new FloatDecor(1),"Nt");
      t2.addSortableColumn(d.k("qa_perftrack_tgt_qcph"),15,"50",new FloatDecor(1),"Nt");
      t2.addSortableColumn(d.k("qa_perftrack_tgt_cph"),16,"50",new FloatDecor(1),"Nt");

    t2.addSortableColumn(d.k("qa_perftrack_tgt_sales"),4,"50",new DangerouslySetHTMLDecor(),"N");
    t2.addSortableColumn(d.k("qa_perftrack_tgt_qc"),5,"50",new DangerouslySetHTMLDecor(),"N");
    t2.addSortableColumn(d.k("qa_perftrack_tgt_cont"),6,"50",new DangerouslySetHTMLDecor(),"N");

    t2.addSortableColumn(d.k("qa_perftrack_tgt_conv"),21,"50",new FloatDecor(1),"Nt");
    t2.addSortableColumn(d.k("qa_perftrack_tgt_qconv"),22,"50",new FloatDecor(1),"Nt");
    t2.addSortableColumn(d.k("qa_perftrack_tgt_ncalls"),11,"50",new DangerouslySetHTMLDecor(),"N");
    t2.addSortableColumn(d.k("qa_perftrack_tgt_clength"),7,"50",new secondDecor(),"Nt");
    t2.addSortableColumn(d.k("qa_perftrack_tgt_forms"),8,"50",new DangerouslySetHTMLDecor(),"N");
    t2.addSortableColumn(d.k("qa_perftrack_tgt_avgscore"),9,"50",new FloatDecor(1),"Nt");
    t2.addSortableColumn(d.k("qa_perftrack_tgt_flunked"),10,"50",new DangerouslySetHTMLDecor(),"N");
    t2.withTableClass("qm-table Q-table qm-table-withborder");
	// The result table is rendered in full here, before the optional deleted-agents section.
	out.println(t2.render());
      out.write("\n\n  ");

    // `lt2` is reused to hold the deleted-agents table; the result table above has already been
    // rendered, so it is no longer needed.
    lt2 = c.getLt("QA_PERFTRACK_deletedAgents");

    // With zero rows, neither the heading nor the table is printed.
    if (lt2.numRows() != 0) {
        out.println("<br>" + d.k("qa_perftrack_deleted_agents")+"<br><p>");
        SmartTable t3 = new SmartTable("x",lt2);
        t3.setDecoder(d);
        // Four columns: the agent, decorated with the same filtered agent list, followed by three
        // flags shown through `YesNoDecor`.
        t3.addColumn(d.k("qa_perftrack_agent"),0,"150",new agentiDecor(agentsTable));
        t3.addColumn(d.k("qa_perftrack_daysingroup"),1,"100",new YesNoDecor());
        t3.addColumn(d.k("qa_perftrack_mincalls"),2,"100",new YesNoDecor());
        t3.addColumn(d.k("qa_perftrack_minscore"),3,"100",new YesNoDecor());
        t3.withTableClass("qm-table Q-table qm-table-withborder");
        out.println(t3.render());
    }
      out.write("\n</div>\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 // The footer date uses the localized `dateformat_completeshort` pattern; any Throwable, such as a
 // bad pattern, falls back to `LOCALE:` followed by the decoder's locale.
 String pageLastUpdated = ""; 
	try {
	  pageLastUpdated = U.gtData( d.k("dateformat_completeshort"),  new Date() );
	} catch (Throwable lang_ex) {
      pageLastUpdated = "LOCALE:" + d.getLocale();
	}
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // The footer logo follows the same logged-on split as the header logo, applying `securedString`
 // to both the class and the link target.
 if (u.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
            out.print("https://www.vendor.example");
            out.write("')\" >\n          </div>  \n        ");
 } else { 
            out.write("\n          <div class=\"");
            out.print(prefs.securedString("qm-footer-logo",""));
            out.write("\" onclick=\"myhref('");
            out.print(prefs.securedString("https://www.vendor.example",""));
            out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(wApp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

				// For example, with `start_t` 1000 and `end_t` 1045, the page gets `<!-- Page
				// rendering took: 45ms -->`.
				long end_t = System.currentTimeMillis();
				long elapsed_t = end_t - start_t;
				out.println( "<!-- Page rendering took: " + elapsed_t + "ms -->" );
				// If USER_SESSION_ABANDON has been defined in the context, we kill the session
				if (c.defined("USER_SESSION_ABANDON")) {
					session.invalidate();
					out.println( "<!-- Session abandon -->" );
				}
			
      out.write("\n\n      ");
 // Version text, again plain for logged-on users and passed through `securedString` otherwise,
 // followed by the formatted date.
 if (u.userLoggedOn()) { 
      out.write("\n          ");
      out.print("26.10.3 - ") ;
      out.write(' ');
      out.print(pageLastUpdated);
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print(prefs.securedString("26.10.3 -") ); 
      out.write(' ');
      out.print(pageLastUpdated);
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
    } catch (java.lang.Throwable t) {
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
      // Runs on every path, including after errors, so the page context is always returned to the
      // factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
