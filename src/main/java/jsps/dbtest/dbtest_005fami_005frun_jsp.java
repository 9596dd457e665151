/*
 * Builds the HTML page that shows AMI test results for each GET, POST or HEAD request. It rejects
 * other HTTP methods and turns off caching. It then calls start.initOggettiContesto and reads the
 * context, decoder, user and pending errors that the session holds. Next it writes the page head
 * and a header whose links depend on whether the user is logged on. The body has four accordion
 * sections, each a SmartTable filled from a context list named DBTEST_ami_*. A footer follows,
 * which reports how long rendering took and can invalidate the session. The static sets and the
 * lazy getters only serve the servlet container; each request's data lives in locals and in
 * session attributes.
 */
package jsps.dbtest;

import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;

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
 * The container calls _jspService once per request and may run it on many threads at once. For
 * that reason the only instance fields are the two lazily built factories, and the page's data
 * stays in locals.
 */
public final class dbtest_005fami_005frun_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * One shared factory for all instances. It hands out and takes back the PageContext and gives
   * access to the application context used for the expression factory.
   */
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to the same long value. It is filled once with three entries
   * and returned as is by getDependants.
   */
  private static Map<String,Long> _jspx_dependants;

  static {
    _jspx_dependants = new LinkedHashMap<String,Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package names exposed through getPackageImports. The static block adds 12 names to a set
   * created with room for 16.
   */
  private static final Set<String> _jspx_imports_packages;

  /**
   * Class names exposed through getClassImports. The static block adds 14 names to a set created
   * with room for 19.
   */
  private static final Set<String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new LinkedHashSet<>(16);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
  }

  static {
    _jspx_imports_classes = new LinkedHashSet<>(19);
    _jspx_imports_classes.add("it.garlevan.tpf.common.containers.LDecoder");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.WizardNavigationBar");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.jdbcTester.jdbcTester");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.jdbcTester.dbtestWizard");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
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
   * Both fields are volatile so that the double-checked locking below makes a fully built object
   * visible to other threads, not a partly built one.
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
   * The first null check avoids taking the lock once the field is set. The second check, inside
   * synchronized(this), stops two threads that both saw null from each building a factory. The
   * call needs getServletConfig, so it only works after the servlet has been initialised.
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
   * Uses the same double-checked pattern as the expression factory, keyed on the servlet config.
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
   * Empty lifecycle hooks: the page holds nothing to set up or release.
   */
  @Override
  public void _jspInit() {
  }

  @Override
  public void _jspDestroy() {
  }

  @Override
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
      throws IOException, ServletException {

    // Error dispatches skip the method filter, so this page can still be rendered on behalf of a
    // request made with any method. OPTIONS gets only an Allow header and an empty body.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final String _jspx_method = request.getMethod();
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Every method other than GET, POST or HEAD gets a 405 error with the same Allow header.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    final PageContext pageContext;
    HttpSession session = null;
    final ServletContext application;
    JspWriter out = null;
    final Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // Asks for a session, an 8192-byte buffer with autoflush, and "/sys_errore_jsp.jsp" as the
      // error page. Any exception thrown later is forwarded there by handlePageException.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      // The returned config is discarded; nothing below needs it.
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

out.write("\n\n\n\n\n\n\n\n\n\n\n");

// The asset bundle markup is computed here and printed inside the head further down.
String bundle = AssetManager.basicBundle(session, application, request);

out.write('\n');
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

// Together these three headers turn off caching for HTTP/1.0 and HTTP/1.1 clients. They still take
// effect because the text written so far sits in the 8192-byte buffer and the response is not yet
// committed.
response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT"); 
response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0"); 
response.setHeader("Pragma", "no-cache");

            // Start time for the "Page rendering took" comment written in the footer.
            long page_StartTime = System.currentTimeMillis();

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//          prepara gli oggetti di contesto di utente, contesto, decoder
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
            start.initOggettiContesto(session, application,
                                request.getHeader("Accept-Language"));
                                
		// These casts only work because initOggettiContesto has just stored the objects under
		// these attribute names. The code below uses contesto, decoder and utente directly, so
		// that call must stay first.
		LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser utente = (LUser) session.getAttribute("TPF_USER");

		// Errors are shown once. Their text is copied into errorenonbloc and the attribute is
		// removed, so a reload does not repeat them. With no pending error the string stays empty
		// and doOnLoad receives "".
		LErrors errori = (LErrors) session.getAttribute("TPF_ERRORI");
		String errorenonbloc = "";
		if (errori!=null) {
			errorenonbloc = errori.getError();
			errori = null;
			//Forza il reset dell'errore
			session.removeAttribute("TPF_ERRORI");
		}

		HtmlGeneratorEx hg2 = new HtmlGeneratorEx(contesto, decoder);
		// Layout containers
		LayoutPrefsContainer layoutPrefsC = (LayoutPrefsContainer) session
		.getAttribute("LAYOUT_PREFS");
		// Layout preferences are cached per session. The first page of a session builds them and
		// every later page reuses that one object.
		if (layoutPrefsC == null) {
			layoutPrefsC = new LayoutPrefsContainer(application, request);
			session.setAttribute("LAYOUT_PREFS", layoutPrefsC);
		}
		// TPF Webapp path
		String WEBAPP = Web.getWebApp(request);
		
		String theme = NoCache.getCurrentTheme(request, contesto);

out.write("\n\n");
out.write("<!DOCTYPE HTML>\n");
out.write("<html>\n");
out.write("<head>\n\n  ");
 out.print(bundle); 
out.write("\n\n  <script>\n      window.isProduction = ");
 // Prints true when the system property envMode is missing or equals "production". For example,
 // envMode=dev makes window.isProduction false.
 out.print(System.getProperty("envMode", "production").equals("production")); 
out.write("\n  </script>\n\n  ");
 out.print(AssetManager.hotReload(session, application, request)); 
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
 out.print("UTF-8"); 
out.write("\" />\n  ");
// A logged-on user gets the plain title text. Otherwise the text goes through
// layoutPrefsC.securedString with a "-" argument.
if (utente.userLoggedOn()) { 
out.write("\n    <title>");
 out.print("Acme QueueMetrics version 26.10.3"); 
out.write("</title>\n  ");
} else { 
out.write("\n    <title>");
 out.print(layoutPrefsC.securedString("Acme QueueMetrics version 26.10.3", "-")); 
out.write("</title>\n  ");
} 
out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print(NoCache.favicon(request, contesto)); 
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
// The first argument to doOnLoad is the integer stored under WEB_DisableBackHistory. The second is
// the one-shot error text, passed through safeJSParmContent because it sits inside a double-quoted
// JavaScript string.
out.print(contesto.getI("WEB_DisableBackHistory"));
out.write(",");
out.write(" ");
out.write('"');
 out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errorenonbloc)); 
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

// The body class comes from the first file-name substring that matches, tested in the order shown.
// For example, a path under qm_adm that matches none of the named pages ends up with "qm-plain
// qm-admin".
String page_realpath = application.getRealPath(request.getServletPath());
String bodyClass = "";
if(page_realpath.contains("synchronizer.jsp"))
	bodyClass = "qm-synchro";
else if(page_realpath.contains("reports.jsp"))
	bodyClass = "qm-reports";
else if(page_realpath.contains("homepage"))
	bodyClass = "qm-homepage";
else if(page_realpath.contains("qa.jsp"))
	bodyClass = "qm-qa";
else if(page_realpath.contains("qap.jsp"))
	bodyClass = "qm-qap";
else if(page_realpath.contains("memo.jsp"))
	bodyClass = "qm-memo";
else if(page_realpath.contains("transcription.jsp"))
	bodyClass = "qm-transcription";
else{
	bodyClass = "qm-plain";
	if(page_realpath.contains("qm_adm"))
		bodyClass += " qm-admin";
}

out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print(bodyClass);
out.write(" ");
// The form posts to WEBAPP plus "/tpf" with two hidden fields, TPF_VERBO and TPF_XPAR1. It wraps
// the header, the body and the footer, and its closing tag is written just before the closing body
// tag.
out.write("\" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"");
out.write("");
out.write("\" method=\"POST\" action=\"");
out.print(WEBAPP);
out.print("/tpf");
out.write("\" encoding=\"");
out.print("UTF-8");
out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print("TPF_VERBO");
out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print("TPF_XPAR1");
out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
// Both branches write the same logo markup. For a user who is not logged on, the class name goes
// through securedString.
if (utente.userLoggedOn()) { 
out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(decoder.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>  \n    ");
} else { 
out.write("\n      <div class=\"");
out.print(layoutPrefsC.securedString("qm-logo", ""));
out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(decoder.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>\n    ");
} 
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(decoder.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n      <img src=\"");
out.print(layoutPrefsC.getLogo());
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
// The user's real name and class description pass through Str.safeHtml before they are placed in
// the markup.
if (utente.userLoggedOn()) { 
out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
out.print(Str.safeHtml(utente.getRealName()));
out.write(" | ");
out.print(Str.safeHtml(utente.getDesClasse()));
out.write("\n          </div>\n      ");
} 
out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
out.print(decoder.k("hdr_links"));
out.write("\">\n\n\n        ");
// Header links appear only for logged-on users. Each one carries a data-verb and, in most cases, a
// data-param attribute, with an empty href apart from the home link.
if (utente.userLoggedOn()) { 
	// The task link requires the TASKS key. The two branches that depend on TASKS_toBeDone print
	// the same link and differ only in whitespace.
	if (utente.hasKey("TASKS")) {
		if (contesto.getI("TASKS_toBeDone")>0)
			out.print("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\""+decoder.k("hdr_tasks")+"\">\n                <span garlevan-icon='album'></span>\n            </a>");
		else 			
			out.print(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\""+decoder.k("hdr_tasks")+"\">\n                <span garlevan-icon='album'></span>\n              </a>");
            		
             	// RSS link for tasks, only when a feed URL is configured
             	String urlRss = contesto.getS("RSS_TASKS");
             	if (urlRss.length() > 0) {
             		out.print("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\""+urlRss+"\" title=\""+decoder.k("hdr_tasks_rss")+"\" target = \"_new\" >"+
             		"\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">"+
                     		"\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>"+
                     		"\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>"+
                     		"\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>"+
                     		"\n                </svg>"+
                     		"\n              </a> \n            ");
             		
             	}						              
	}
	// The reset, user page, licence, home and logoff links are printed for every logged-on user,
	// whether or not the user holds TASKS.
	out.print("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\""+decoder.k("hdr_resetquery")+"\">\n"+
            "          <span garlevan-icon='refresh'></span>\n"+
               "        </a>\n\n        ");
    	
       out.print("<a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\""+decoder.k("hdr_user")+"\">\n"+
            "          <span garlevan-icon='info'></span>\n"+
               "        </a>\n        ");
    	
       out.print("<a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\""+decoder.k("fp_licenceinfo")+"\">\n"+
            "          <span garlevan-icon='file-text'></span>\n"+
               "        </a>\n        ");
    	
       out.print("<a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\""+decoder.k("hdr_qmlogo_returntohomelink")+"\">\n"+
            "          <span garlevan-icon='home'></span>\n"+
               "        </a>\n        ");
    	
       out.print("<a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\""+decoder.k("hdr_logoff")+"\">\n"+
            "          <span garlevan-icon='sign-out'></span>\n"+
               "        </a>");
    	
out.write("\n\n\n        ");
} 
out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
 // The flip menu is built from the context, the user and the decoder, then drawn as HTML inside
 // xMenu1.
 out.println(QmFlipMenu.generateQmFlipMenu(contesto, utente, decoder).drawHtml(contesto)); 
// The script hides the hamburger menu 300 ms after the pointer leaves, unless the pointer's last
// position lies inside the menu box, whose top edge is extended 16 px upward. For example, a menu
// at left 100, top 50, width 200 and height 80 keeps the pointer area x 100–300, y 34–130.
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
// The body is a fixed set of accordion sections. Only the first, the results table, starts with
// the open class.
out.print("\n\n<div class=\"qm-form-body L-padding-32\">\n  <div class=\"L-column\">\n    <h2>AMI tester</h2>\n\n    <ul class=\"garlevan-accordion\">\n        <li>\n            <div class=\"garlevan-accordion-header L-pointer L-row L-justify-spacebetween\" >\n                <a class=\"garlevan-accordion-title\" href=\"#\">AMI test status</a>\n                <div class=\"garlevan-accordion-icon\">+</div>\n            </div>\n            <div class=\"garlevan-accordion-content open\">\n            ");

            SmartTable table;
            // Each table renders the list stored in the context under its DBTEST_ami_* key. Each
            // addColumn call takes a header, the index of the field shown from each row, a width
            // string, and a SafeHtmlDecor.
            table = new SmartTable("x1",contesto.getLt("DBTEST_ami_results"));
            table.setDecoder(decoder);
            table.addColumn("Status",  0, "50", new SafeHtmlDecor());
            // The detail column's header is a non-breaking space, so it shows as blank.
            table.addColumn("&nbsp;", 1, "600", new SafeHtmlDecor());
            table.withTableClass("qm-table qm-table-withborder Q-table L-width-100 qm-dbtest_ami_results");
            out.println(table.render());
          
out.write("\n            </div>\n        </li>\n    </ul>\n    <ul class=\"garlevan-accordion\">\n        <li>\n            <div class=\"garlevan-accordion-header L-pointer L-row L-justify-spacebetween\" >\n                <a class=\"garlevan-accordion-title\" href=\"#\">Configured Dialplan</a>\n                <div class=\"garlevan-accordion-icon\">+</div>\n            </div>\n            <div class=\"garlevan-accordion-content\">\n            ");

            // The same table variable is reused for each section, and each instance is rendered
            // before it is replaced.
            table = new SmartTable("x2",contesto.getLt("DBTEST_ami_dialplan"));
            table.setDecoder(decoder);
            table.addColumn("Name",  0, "250", new SafeHtmlDecor());
            table.addColumn("Value", 1, "300", new SafeHtmlDecor());
            table.withTableClass("qm-table qm-table-withborder Q-table L-width-100");
            out.println(table.render());
          
out.write("\n            </div>\n        </li>\n    </ul>\n    <ul class=\"garlevan-accordion\">\n        <li>\n            <div class=\"garlevan-accordion-header L-pointer L-row L-justify-spacebetween\" >\n                <a class=\"garlevan-accordion-title\" href=\"#\">Configured Queues</a>\n                <div class=\"garlevan-accordion-icon\">+</div>\n            </div>\n            <div class=\"garlevan-accordion-content\">\n            ");

            table = new SmartTable("x3",contesto.getLt("DBTEST_ami_queues"));
            table.setDecoder(decoder);
            // The queue column reads field 2 and comes before field 1, so the order on screen
            // differs from the order of the fields in each row.
            table.addColumn("Queue",  2, "150", new SafeHtmlDecor());
            table.addColumn("Value",  1, "500", new SafeHtmlDecor());
            table.withTableClass("qm-table qm-table-withborder Q-table L-width-100");
            out.println(table.render());
          
out.write("\n            </div>\n        </li>\n    </ul>\n    <ul class=\"garlevan-accordion\">\n        <li>\n            <div class=\"garlevan-accordion-header L-pointer L-row L-justify-spacebetween\" >\n                <a class=\"garlevan-accordion-title\" href=\"#\">Configured Agents</a>\n                <div class=\"garlevan-accordion-icon\">+</div>\n            </div>\n            <div class=\"garlevan-accordion-content\">\n            ");

            // The agents list uses the same columns, widths and classes as the queues list.
            table = new SmartTable("x3",contesto.getLt("DBTEST_ami_agents"));
            table.setDecoder(decoder);
            table.addColumn("Queue",  2, "150", new SafeHtmlDecor());
            table.addColumn("Value",  1, "500", new SafeHtmlDecor());
            table.withTableClass("qm-table qm-table-withborder Q-table L-width-100");
            out.println(table.render());
          
out.write("\n            </div>\n        </li>\n    </ul>\n\n</div>\n\n");
out.write("\n");

out.write("\n</div>\n</main>\n\n");
out.write("\n");
out.write("  ");
// The footer date starts empty. If formatting throws anything at all, it becomes "LOCALE:"
// followed by the decoder's locale, so the footer still renders.
String userDate = "";
try {userDate = U.gtData(decoder.k("dateformat_completeshort"), new Date()); }
catch (Throwable t) { userDate = "LOCALE:" + decoder.getLocale(); }

out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
// Logo choice mirrors the header: plain for logged-on users, otherwise passed through
// securedString.
if (utente.userLoggedOn()) { 
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print("https://www.vendor.example");
out.write("')\" >\n          </div>  \n        ");
} else { 
out.write("\n          <div class=\"");
out.print(layoutPrefsC.securedString("qm-footer-logo", ""));
out.write("\" onclick=\"myhref('");
out.print(layoutPrefsC.securedString("https://www.vendor.example", ""));
out.write("')\" >\n          </div>\n        ");
} 
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
out.print(WEBAPP);
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

// Elapsed milliseconds since page_StartTime, written as an HTML comment. For example, a start at
// 1000 and a current time of 1042 give "took: 42ms". The footer text written after this point is
// not counted.
out.println("<!-- Page rendering took: "
                        + (System.currentTimeMillis() - page_StartTime)
                        + "ms -->");

// verifica se la sessione deve essere abortita...
			if (contesto.defined("USER_SESSION_ABANDON")) {
				// The session is dropped when the context defines USER_SESSION_ABANDON. Every
				// session read on this page has already happened, and the rest of the page writes
				// only fixed text and locals.
				session.invalidate();
				out.println("<!-- Session abandon -->");
			}

        
out.write("\n\n      ");
if (utente.userLoggedOn()) { 
out.write("\n          ");
// A logged-on user sees the plain footer text with the date. Otherwise the leading text goes
// through securedString.
out.print("26.10.3 - " + " " + userDate + "");
out.write("\n      ");
} else { 
out.write("\n          ");
out.print(layoutPrefsC.securedString("26.10.3 -") + " " +userDate + "");
out.write("\n      ");
} 
out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
out.write("");
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
out.write('\n');
    } catch (Throwable t) {
      // A SkipPageException ends the page quietly. For any other error, output already sent is
      // flushed; output not yet sent is cleared so the error page starts empty. An IOException at
      // this step is ignored so that the original error is the one handled.
      if (!(t instanceof SkipPageException)) {
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (IOException e) {}
        // Forwards to the error page named above. If the page context was never created, the error
        // is wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including failures, so the page context is always handed back to the
      // factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
