/*
 * Builds the quality-assurance grader search page as a servlet that writes HTML directly to the
 * response for GET, POST and HEAD requests. Each request first sets up the session objects
 * (context, decoder, user, pending errors), then writes a header with user links and a menu, a
 * form of filters, a time period and a grid of minimum percentages and counts, then a footer. Form
 * widgets come from HtmlGeneratorEx and show values that lContext holds under QAG_ and DATI_ keys.
 * The whole page sits inside one POST form aimed at the application's /tpf path, with verbs
 * carried in hidden fields and button arguments. Any failure is sent to the error page named in
 * getPageContext, and the page context is released in finally.
 */
package jsps.qa;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.GraderHtmlHelper;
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

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * JSP page servlet for the grader search screen; the container calls _jspService once per request,
 * and the class keeps no per-request state in fields.
 */
public final class qaGraderSearch_jsp
    extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared factory used to obtain and release the per-request PageContext and, lazily, the
   * expression factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included page fragment to a timestamp that the container reports through
   * getDependants; it is filled once in the static block and not changed afterwards.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package and class import sets reported to the container through getPackageImports and
   * getClassImports; both are built once in the static block below.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // The initial capacity of 4 matches the four fragment entries put right after it.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/10_form_quicklinks.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_imports_packages = new java.util.LinkedHashSet<>(16);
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
    _jspx_imports_classes = new java.util.LinkedHashSet<>(15);
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Props");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.caricamento.QA.grader.GraderHtmlHelper");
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
   * Lazily looks up the EL expression factory for this servlet context; the second null check
   * inside the lock stops two threads that both saw null from creating it twice.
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
   * Same lazy double-checked pattern as the expression factory, here for the instance manager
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

  /**
   * Empty lifecycle hook; the page needs no setup when the servlet is loaded.
   */
  public void _jspInit() {
  }

  /**
   * Empty lifecycle hook; nothing is held that needs freeing on unload.
   */
  public void _jspDestroy() {
  }

  /**
   * Serves one request: checks the HTTP method, then writes the head, header, search form and
   * footer in order, and sends any failure to the error page.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for ERROR dispatches, so this page can still render when it is
    // reached while another request's error is being handled, whatever that request's method was.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only an Allow header and an empty body; nothing below runs.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Methods other than GET, POST and HEAD (for example PUT) get a 405 status with the same
      // Allow list.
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
      // The arguments name the error page for uncaught throwables, ask for a session, and set an
      // 8192-character buffer with autoflush on; once output passes the buffer the response may
      // already be committed, which the catch block at the end has to handle.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n");

	// Runs before any session attribute is read, with the verb qm_start and an empty parameter, so
	// whatever it sets up is in place for the reads below.
	FA.startTransactionIfNoUser(request, response, "qm_start", "");

      out.write('\n');

	// Taken now but printed only inside the head element further down.
	java.lang.String basicBundle = AssetManager.basicBundle(session, application, request);

      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
	response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
	response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma", "no-cache");

	// Start time in milliseconds, subtracted at the footer to report how long rendering took.
	long since = System.currentTimeMillis();
    
	// Must run before the four getAttribute calls below, which read the objects it stores; the
	// browser's Accept-Language header is handed to it.
	start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
    // lContext, lDecoder and lUser are dereferenced later without null checks, so the page relies
    // on the init call above to have left them in the session.
    LContext lContext = (LContext)session.getAttribute("TPF_CONTESTO");
    LDecoder lDecoder = (LDecoder)session.getAttribute("TPF_DECODER");
    LUser lUser = (LUser)session.getAttribute("TPF_USER");
    LErrors lErrori = (LErrors)session.getAttribute("TPF_ERRORI");
    
	java.lang.String errore = "";
	// Pending errors are shown once: the text is copied out and the TPF_ERRORI attribute removed,
	// so a reload does not repeat the message. With no pending errors errore stays empty.
	if (lErrori!= null) {
		errore = lErrori.getError();
		lErrori = null;
		session.removeAttribute("TPF_ERRORI");
	} 


    HtmlGeneratorEx html = new HtmlGeneratorEx(lContext, lDecoder);
	// Layout preferences are built once per session and then reused from the LAYOUT_PREFS
	// attribute on later requests.
	LayoutPrefsContainer prefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
	if (prefs == null) {
		prefs = new LayoutPrefsContainer(application, request);
		session.setAttribute("LAYOUT_PREFS", prefs);
	}
	// Web application path used as the prefix for the form action and the keep-alive image URL.
	java.lang.String tpfAppName = Web.getWebApp(request);

		java.lang.String t = NoCache.getCurrentTheme(request, lContext);
		
	
      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(basicBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Writes true when the envMode system property is missing or equals "production", and false
      // otherwise; for example -DenvMode=dev gives false.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
 // Logged-on users get the plain title text; others get it through prefs.securedString with "-" as
 // the second argument.
 if (lUser.userLoggedOn()) { 
      out.write("\n    <title>");
      out.print("Acme QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
 } else { 
      out.write("\n    <title>");
      out.print(prefs.securedString("Acme QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, lContext));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad gets the WEB_DisableBackHistory integer and the pending error text; the text sits
      // inside a double-quoted JavaScript string, so it is passed through safeJSParmContent first.
      out.print(lContext.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errore));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

	java.lang.String bodyClass = "";
	// The body class is chosen by substring tests on the real file path of the requested servlet
	// path, and the first match wins. For example, a path ending in /qa.jsp gives "qm-qa", and a
	// path containing qm_adm that matches no earlier test gives "qm-plain qm-admin".
	java.lang.String baseFile = application.getRealPath(request.getServletPath());
	if (baseFile.contains("synchronizer.jsp")) {
		bodyClass = "qm-synchro";
	} else if (baseFile.contains("reports.jsp")) {
		bodyClass = "qm-reports";
	} else if (baseFile.contains("homepage")) {
		bodyClass = "qm-homepage";
	} else if (baseFile.contains("qa.jsp")) {
		bodyClass = "qm-qa";
	} else if (baseFile.contains("qap.jsp")) {
		bodyClass = "qm-qap";
	} else if (baseFile.contains("memo.jsp")) {
		bodyClass = "qm-memo";
	} else if (baseFile.contains("transcription.jsp")) {
		bodyClass = "qm-transcription";
	} else {
		bodyClass = "qm-plain";
		if (baseFile.contains("qm_adm")) {
			bodyClass += " qm-admin";
		}
	}

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(bodyClass);
      // This form opens here and closes only after the footer, so every combo, text box and button
      // below is submitted with it to the application's /tpf path.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(tpfAppName);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      // The two hidden fields carry the verb and its parameter on submit; they start empty and are
      // emptied again by onLoadApplicativo.
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // Logged-on users get the plain qm-logo class; for others the class name goes through
 // prefs.securedString with an empty second argument.
 if (lUser.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(lDecoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print(prefs.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(lDecoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(lDecoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(prefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 if (lUser.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // The real name and the class description are each passed through Str.safeHtml before being
      // written.
      out.print(Str.safeHtml(lUser.getRealName()));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print(Str.safeHtml(lUser.getDesClasse()));
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='");
      out.print("menu");
      out.write("'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(lDecoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
 // The whole block of header links, up to the closing brace after the logoff link, is written only
 // for logged-on users.
 if (lUser.userLoggedOn()) { 
 // The task link appears only for users holding the TASKS key. Both branches of the TASKS_toBeDone
 // test write a link with the verb qm_memo_load and the same title and icon.
 if (lUser.hasKey("TASKS")) {
              if (lContext.getI("TASKS_toBeDone") > 0) {
          
      out.write("<a class=\"qm-header-link-task\" data-verb=\"");
      out.print("qm_memo_load");
      out.write("\" data-param=\"");
      out.write("\" href=\"");
      out.write("\" title=\"");
      out.print(lDecoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='");
      out.print("album");
      out.write("'></span>\n            </a>");
          } else {
      
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"");
      out.print("qm_memo_load");
      out.write("\" data-param=\"");
      out.write("\" href=\"");
      out.write("\" title=\"");
      out.print(lDecoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='");
      out.print("album");
      out.write("'></span>\n              </a>");
          }
              
              // The RSS link is added only when RSS_TASKS is non-empty. length() is called on the
              // value directly, so getS is expected to return a string here, never null. The link
              // opens in a window named _new.
              java.lang.String rssLink = lContext.getS("RSS_TASKS");
              if (rssLink.length() > 0) {
                out.write("\n              ");
      out.write("<a class=\"qm-header-link-rss\" data-verb=\"");
      out.print("qm_user_restart");
      out.write("\" data-param=\"");
      out.write("\" href=\"");
      out.print(rssLink);
      out.write("\" title=\"");
      out.print(lDecoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a>");
      out.write(" \n            ");
              }
          }
      
      // Each header link names its verb in data-verb; only the home link also has a real href,
      // ./qm_start2.do.
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"");
      out.write("\" data-verb=\"");
      out.print("qm_user_restart");
      out.write("\" data-param=\"");
      out.write("\" href=\"");
      out.write("\" title=\"");
      out.print(lDecoder.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='");
      out.print("refresh");
      out.write("'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"");
      out.write("\" data-verb=\"");
      out.print("qm_user_page");
      out.write("\" data-param=\"");
      out.write("\" href= \"");
      out.write("\" title=\"");
      out.print(lDecoder.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='");
      out.print("info");
      out.write("'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"");
      out.write("\" data-verb=\"");
      out.print("qm_licence");
      out.write("\" data-param=\"");
      out.write("\" href= \"");
      out.write("\" title=\"");
      out.print(lDecoder.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='");
      out.print("file-text");
      out.write("'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"");
      out.print("qm_start2");
      out.write("\" title=\"");
      out.print(lDecoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='");
      out.print("home");
      out.write("'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"");
      out.print("qm_logoff");
      out.write("\" data-param=\"");
      out.write("\" href= \"");
      out.write("\" title=\"");
      out.print(lDecoder.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='");
      out.print("sign-out");
      out.write("'></span>\n        </a>\n\n\n        ");
 } /* lUser.userLoggedOn() */
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");

  	// The menu is built from the context, user and decoder and written whole, with a newline after
  	// it.
  	QmFlipMenu flipMenu = QmFlipMenu.generateQmFlipMenu(lContext, lUser, lDecoder);
    out.println(flipMenu.drawHtml(lContext));
  
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
 
	// Both strings stay empty and are passed unchanged to every widget call below.
	java.lang.String sel="";
	java.lang.String errordec="";
	// Pre-fills the all-calls minimum percentage from the application properties, but only when
	// that setting is positive and the field is empty. For example, a setting of 20 with an empty
	// field puts 20 in the QAG_AC_min box; a value of 35 entered earlier stays 35; a setting of 0
	// changes nothing.
	int qaMinPrcAllCalls = Props.qaMinPrcAllCalls( FA.props(application));
	if (qaMinPrcAllCalls > 0 && Str.isEmpty(lContext.getS("QAG_AC_min"))) {
		lContext.putI("QAG_AC_min", qaMinPrcAllCalls);
	}



      // onLoadApplicativo clears both hidden fields of the first form on the page, which is the
      // header form opened above, so a later submit starts with no leftover verb or parameter.
      out.write("\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"");
      out.write("\";\n\tdocument.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"");
      out.write("\";\n\n  //$(\"#QAG_dtInizio_date\").datepicker( { dateFormat: 'yy-mm-dd' } );\n  //$(\"#QAG_dtFine_date\").datepicker( { dateFormat: 'yy-mm-dd' } );\n}\n\n</script>\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <h1 class=\"L-row L-gap-16\">");
      out.print(lDecoder.k("qa_reports"));
      out.write("<span garlevan-icon=\"");
      out.print("chevron-right");
      out.write("\"></span>");
      out.print(lDecoder.k("qa_grading_page"));
      out.write("</h1>\n\n  <div class=\"qm-GraderSearch-blocks\" id=\"qm-GraderSearch\">\n    <div class=\"L-column L-gap-24 L-width-100\">\n\n      <h3 class=\"L-row L-gap-16 L-heading-divider\">");
      out.print(lDecoder.k("qa_grading_page"));
      out.write("</h3>\n      <div class=\"L-column L-gap-16\">\n        <div class=\"L-row L-gap-16\">\n          <div class=\"L-column L-flex-1 L-gap-4\">\n            <label for=\"QAG_form\">");
      out.print(lDecoder.k("qa_form"));
      out.write("</label>\n            ");
      // Form choices come from the QAR_ltFormsReports list in the context; the queue combo uses
      // comboX and reads DATI_code with a different pair of integer arguments from the other
      // combos.
      out.print(html.combo( "QAG_form", true, sel, lContext.getLt("QAR_ltFormsReports"), 0, 1, "") );
      out.write("\n          </div>\n          \n          <div class=\"L-column L-flex-1 L-gap-8\">\n            <label for=\"QAG_queue\">");
      out.print(lDecoder.k("custrep_queue"));
      out.write("</label>\n            ");
      out.print(html.comboX("QAG_queue", true, sel, lContext.getLt("DATI_code"), 2, 0, ""));
      out.write("\n          </div>\n        </div>\n        \n        <div class=\"L-row L-gap-16\">\n\n          ");
 // The agent filter is shown only to users holding the AGREP key, and its list is first passed
 // through FA.FilterSelectableAgents with the current user.
 if (lUser.hasKey("AGREP")) { 
      out.write("\n          <div class=\"L-column L-flex-1 L-gap-8\">\n            <label for=\"QAG_agenteFiltro\">");
      out.print(lDecoder.k("custrep_agent"));
      out.write("</label>\n            <div>");
      out.print(html.comboX("QAG_agenteFiltro", true, sel, FA.FilterSelectableAgents(lUser, lContext.getLt("DATI_agenti")), 0, 1, "") );
      out.write("</div>\n          </div>\n          ");
 } 
      out.write("\n          \n          <div class=\"L-column L-flex-1 L-gap-8\">\n            <label or=\"QAG_idAgentGroupFiltro\">");
      out.print(lDecoder.k("custrep_agentgroup"));
      out.write("</label>\n            <div>");
      out.print(html.combo("QAG_idAgentGroupFiltro", true, sel, lContext.getLt("DATI_agentgroups_selectable"), 0, 1, ""));
      out.write("</div>\n          </div>\n        </div>\n        \n        <div class=\"L-row L-gap-16\">\n          <div class=\"L-column L-flex-1 L-gap-8\">\n            <label for=\"QAG_idLocationFiltro\">");
      out.print(lDecoder.k("custrep_location"));
      out.write("</label>\n            <div>");
      out.print(html.combo("QAG_idLocationFiltro", true, sel, lContext.getLt("DATI_locations_selectable"), 0, 1, ""));
      out.write("</div>\n          </div>\n          \n          <div class=\"L-column L-flex-1 L-gap-8\">\n            <label for=\"QAG_idOutcomesFiltro\">");
      out.print(lDecoder.k("custrep_outcome"));
      out.write("</label>\n            <div>");
      out.print(html.combo("QAG_idOutcomesFiltro", true, sel, lContext.getLt("DATI_call_status_selectable"), 0, 1, ""));
      out.write("</div>\n          </div>\n        </div>\n      </div>\n    </div>\n      \n    <div class=\"L-column L-gap-24 L-width-100\">\n      <h3 class=\"L-heading-divider\">");
      out.print(lDecoder.k("qa_time_period"));
      out.write("</h3>\n      <div class=\"L-column L-gap-16 L-justify-flexstart\">\n        <div class=\"L-row L-gap-24\">\n          <div class=\"L-column L-gap-8 L-width-100\">\n            <label for=\"QAG_dtInizio_date\">");
      out.print(lDecoder.k("custrep_start_date"));
      out.write("</label>\n            <div class=\"qm-form-datehourpicker qm-qa-grader-from-date L-nomargin\">");
      // The start and end pickers are built from the QAG_dtInizio and QAG_dtFine entries held in
      // the context.
      out.print(FA.generaJQueryComboDataOra("QAG_dtInizio", lContext, html, true, lDecoder));
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8 L-width-100\">\n            <label for=\"QAG_dtFine_date\">");
      out.print(lDecoder.k("custrep_end_date"));
      out.write("</label>\n            <div class=\"qm-form-datehourpicker qm-qa-grader-to-date\">");
      out.print(FA.generaJQueryComboDataOra("QAG_dtFine", lContext, html, true, lDecoder));
      // The quick-link container carries the verb qm_qa_grader_search_period. Each link calls
      // startTransaction with qm_qa_report_input_period and a period code (t0, t1, t2, d1, d7, d30
      // or d90), repeats that code in data-param, and takes its label and title from the matching
      // fp_ decoder key.
      out.write("</div>\n          </div>\n        </div>\n        <div class=\"garlevan-quicklinks garlevan-subnav L-font-12 L-justify-flexend\" data-verb=\"");
      out.print("qm_qa_grader_search_period");
      out.write("\">\n          ");
      out.write("<!-- quick links -->\n<a class=\"");
      out.write("\" href=\"javascript:startTransaction('");
      out.print("qm_qa_report_input_period");
      out.write("', '");
      out.print("t0");
      out.write("')\" data-param=\"");
      out.print("t0");
      out.write("\" title =\"");
      out.print(lDecoder.k("fp_today"));
      out.write('"');
      out.write('>');
      out.print(lDecoder.k("fp_today"));
      out.write("</a>\n<a class=\"");
      out.write("\" href=\"javascript:startTransaction('");
      out.print("qm_qa_report_input_period");
      out.write("', '");
      out.print("t1");
      out.write("')\" data-param=\"");
      out.print("t1");
      out.write("\" title =\"");
      out.print(lDecoder.k("fp_yesterday"));
      out.write('"');
      out.write('>');
      out.print(lDecoder.k("fp_yesterday"));
      out.write("</a>\n<a class=\"");
      out.write("\" href=\"javascript:startTransaction('");
      out.print("qm_qa_report_input_period");
      out.write("', '");
      out.print("t2");
      out.write("')\" data-param=\"");
      out.print("t2");
      out.write("\" title =\"");
      out.print(lDecoder.k("fp_before_yesterday"));
      out.write('"');
      out.write('>');
      out.print(lDecoder.k("fp_before_yesterday"));
      out.write("</a>\n<a class=\"");
      out.write("\" href=\"javascript:startTransaction('");
      out.print("qm_qa_report_input_period");
      out.write("', '");
      out.print("d1");
      out.write("')\" data-param=\"");
      out.print("d1");
      out.write("\" title =\"");
      out.print(lDecoder.k("fp_lastday"));
      out.write('"');
      out.write('>');
      out.print(lDecoder.k("fp_lastday"));
      out.write("</a>\n<a class=\"");
      out.write("\" href=\"javascript:startTransaction('");
      out.print("qm_qa_report_input_period");
      out.write("', '");
      out.print("d7");
      out.write("')\" data-param=\"");
      out.print("d7");
      out.write("\" title =\"");
      out.print(lDecoder.k("fp_last_7"));
      out.write('"');
      out.write('>');
      out.print(lDecoder.k("fp_last_7"));
      out.write("</a>\n<a class=\"");
      out.write("\" href=\"javascript:startTransaction('");
      out.print("qm_qa_report_input_period");
      out.write("', '");
      out.print("d30");
      out.write("')\" data-param=\"");
      out.print("d30");
      out.write("\" title =\"");
      out.print(lDecoder.k("fp_last_30"));
      out.write('"');
      out.write('>');
      out.print(lDecoder.k("fp_last_30"));
      out.write("</a>\n<a class=\"");
      out.write("\" href=\"javascript:startTransaction('");
      out.print("qm_qa_report_input_period");
      out.write("', '");
      out.print("d90");
      out.write("')\" data-param=\"");
      out.print("d90");
      out.write("\" title =\"");
      out.print(lDecoder.k("fp_last_90"));
      out.write('"');
      out.write('>');
      out.print(lDecoder.k("fp_last_90"));
      out.write("</a>\n");
      out.write("\n        </div>\n      </div>\n    </div>\n  </div>\n\n<div class=\"L-column L-gap-24\">\n  <div class=\"qm-GraderSearch-blocks\" id=\"qm-GraderSearch\">\n\n    <div class=\"L-column L-gap-24 L-width-100\">\n      <h3 class=\"L-heading-divider\">");
      out.print(lDecoder.k("qa_call_outcomes"));
      out.write("</h3>      \n      <div class=\"L-grid-3\">\n        <div></div>\n        <div class=\"L-tertiary-text L-font-14\">");
      out.print(lDecoder.k("qa_min_perc"));
      out.write("</div>\n        <div class=\"L-tertiary-text L-font-14\">");
      out.print(lDecoder.k("qa_min_num"));
      out.write("</div>\n        \n        ");
      // The grid starts with three header cells (an empty one, minimum percent, minimum number).
      // The rows written explicitly further down also use three cells each. Outcome rows come from
      // QAG_ltOutcomes with field names prefixed QAG_outcome_.
      out.print( GraderHtmlHelper.drawElementLines(html, lContext.getLt("QAG_ltOutcomes"), 0, 1, errordec, "QAG_outcome_"));
      out.write("\n      </div>\n    </div>\n    \n    <div class=\"L-column L-gap-24 L-width-100\">\n      <h3 class=\"L-heading-divider\">");
      out.print(lDecoder.k("qa_agent_groups"));
      out.write("</h3>\n\n      <div class=\"L-grid-3\">\n        <div></div>\n        <div class=\"L-tertiary-text L-font-14\">");
      out.print(lDecoder.k("qa_min_perc"));
      out.write("</div>\n        <div class=\"L-tertiary-text L-font-14\">");
      out.print(lDecoder.k("qa_min_num"));
      out.write("</div>\n\n        <div class=\"L-tertiary-text\"><i>");
      out.print(lDecoder.k("qa_all_calls"));
      out.write("</i></div>\n        <div>");
      // This box shows QAG_AC_min, which the default set near the top of the form may have filled;
      // all four boxes here take a size argument of 5.
      out.print(html.textBox("QAG_AC_min", true, errordec, 5) );
      out.write("</div>\n        <div>");
      out.print(html.textBox("QAG_AC_num", true, errordec, 5) );
      out.write("</div>\n        \n        <div class=\"L-tertiary-text\"><i>");
      out.print(lDecoder.k("qa_individual_agents"));
      out.write("</i></div>\n        <div>");
      out.print(html.textBox("QAG_AGX_min", true, errordec, 5) );
      out.write("</div>\n        <div>");
      out.print(html.textBox("QAG_AGX_num", true, errordec, 5) );
      out.write("</div>\n        \n        ");
      // Agent-group rows come from QAG_ltAgentGroups with the prefix QAG_val_, and the two integer
      // arguments are in the opposite order (1, 0) from the outcome rows.
      out.print( GraderHtmlHelper.drawElementLines(html, lContext.getLt("QAG_ltAgentGroups"), 1, 0, errordec, "QAG_val_"));
      out.write("\n      </div>\n    </div>\n  </div>\n  <div class=\"L-justify-flexend L-gap-16\">\n    ");
      // Both buttons pass whether the user holds the QA_GRADER key as their boolean argument; the
      // first submits the verb qm_qa_grader_compute and the second qm_qa_ai_grader.
      out.print(html.button(lDecoder.k("custrep_run_custom_report"), lUser.hasKey("QA_GRADER"), sel, "qm_qa_grader_compute", ""));
      out.write("\n    ");
      out.print(html.button(lDecoder.k("qa_ai_grading"), lUser.hasKey("QA_GRADER"), sel, "qm_qa_ai_grader", ""));
      out.write("\n  </div>\n</div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 java.lang.String footerVersion = ""; 
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // Logged-on users get the plain footer logo class and link; others get both through
 // prefs.securedString with an empty second argument.
 if (lUser.userLoggedOn()) {
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.acme.example");
      out.write("')\" >\n          </div>  \n        ");
 } else {
      out.write("\n          <div class=\"");
      out.print(prefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(prefs.securedString("https://www.acme.example", ""));
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        ");
 // Formats the current date with the pattern from the dateformat_completeshort decoder key. Any
 // throwable during formatting falls back to "LOCALE:" followed by the decoder's locale, so the
 // footer still renders.
 java.lang.String lastUpdated;
        try {
          lastUpdated = U.gtData(lDecoder.k("dateformat_completeshort"), new java.util.Date()); 
        } catch (Throwable ex) { 
          lastUpdated = "LOCALE:" + lDecoder.getLocale();
        } 

      // One-pixel image with the id syskeepalive, loaded from under the web application path.
      out.write("<img src=\"");
      out.print(tpfAppName);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
      // Render time in milliseconds since the start of the page setup, written as an HTML comment;
      // for example, a start time 12 ms earlier writes "Page rendering took: 12ms".
      out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - since) + "ms -->");
      // When USER_SESSION_ABANDON is defined, the session is ended here, after the last session
      // attribute has been read. The rest of the page uses only local references such as lUser and
      // prefs, so it still renders.
      if (lContext.defined("USER_SESSION_ABANDON")) {
        session.invalidate();
        out.println("<!-- Session abandon -->");
      }
      out.write("\n\n      ");
 // The version line is written plainly for logged-on users and through prefs.securedString for
 // others; both are followed by lastUpdated.
 if (lUser.userLoggedOn()) {
      out.write("\n          ");
      out.print("26.10.3" + " - " + footerVersion);
      out.write(' ');
      out.print(lastUpdated);
      out.write("\n      ");
 } else {
      out.write("\n          ");
      out.print(prefs.securedString("26.10.3" + " -"));
      out.write(' ');
      out.print(lastUpdated);
      out.write("\n      ");
 }
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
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
        // Hands the throwable to the error page set up in getPageContext; if the page context was
        // never created, it is wrapped in a ServletException and thrown to the container instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path out of the try, including after errors, so the page context obtained
      // for this request is returned to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
