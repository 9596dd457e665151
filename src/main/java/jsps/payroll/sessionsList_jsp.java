/*
 * Renders the payroll agent sessions page as HTML: a shared header, two tables produced by an
 * agentSessionsDO, export buttons and a shared footer. Each request first passes a method check,
 * then gets a page context that supplies the session, the application and a buffered writer.
 * initOggettiContesto fills the session attributes that the context, decoder and user reads then
 * depend on, so it must run before them. Every part of the page is written in order into that
 * writer. Any throwable other than SkipPageException is passed to the page context's error
 * handling, and the finally block releases the page context.
 */
package jsps.payroll;

import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.tpf.presentation.html.SmartTable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

/**
 * Servlet class for the page; the container reads the dependency map and import sets through the
 * three getters and calls _jspService once per request.
 */
public final class sessionsList_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Shared factory that hands out and releases the per-request page contexts and supplies the
   * application context for the expression factory.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Three included fragment paths, each paired with a fixed long value, in insertion order;
   * getDependants returns this same map.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Thirteen package names, returned unchanged by getPackageImports.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Eleven fully qualified class names, returned unchanged by getClassImports.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<>(18);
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
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.payroll");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
  }

  static {
    _jspx_imports_classes = new java.util.LinkedHashSet<>(15);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.DO.SearchQuery");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.payroll.writers.punchWriterFactory");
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
   * Both fields are volatile so the double-checked lazy setup below publishes a fully assigned
   * reference to other request threads.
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
   * Double-checked locking: the outer null test skips the lock once the factory exists, and the
   * inner test stops two threads that both saw null from each building one.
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
   * Same lazy, locked, once-only setup as the expression factory, keyed on the servlet config.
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
   * Empty lifecycle hook; the page keeps no per-instance resources to set up.
   */
  public void _jspInit() {
  }

  /**
   * Empty lifecycle hook; nothing is held that needs releasing.
   */
  public void _jspDestroy() {
  }

  /**
   * Builds the whole page in one pass, using session attributes and the request, and writes it
   * into the page context's buffered writer.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method check, so the page can still render when a request of any
    // method is forwarded here as an error.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only an Allow header and an empty body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets a 405 with the same Allow list.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    final javax.servlet.jsp.PageContext pageContext;
    // session, out and the two _jspx locals start as null because the catch block reads them; if
    // getPageContext itself throws, _jspx_page_context is still null and the catch wraps the
    // throwable in a ServletException.
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      // The content type is set before the writer is obtained so the output is encoded as UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: error page path, session required, an 8192-byte buffer and autoflush. With
      // autoflush, output beyond 8192 bytes can commit the response, and that decides between
      // flush and clear in the catch block.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n");

    // Start a transaction if no user is logged on
    it.garlevan.app.queuemetrics.FA.startTransactionIfNoUser(request, response, "qm_start", "");
            

		
out.write('\n');

// Asset bundle for the page head
String topBundle = it.garlevan.app.queuemetrics.html.AssetManager.basicBundle(session, application, request);

out.write('\n');
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

// Disable caching
response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT");
response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader("Pragma","no-cache");

	// Milliseconds from currentTimeMillis; the footer subtracts a second reading, so a start of
	// 1000 and a footer reading of 1042 prints "took: 42ms".
	long nanos_start = System.currentTimeMillis();  
	
	// Load the context objects into the session
	it.garlevan.app.queuemetrics.autenticazione.start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
	// These casts rely on the attributes that initOggettiContesto just placed in the session; an
	// attribute of another type throws ClassCastException, which the catch block sends to the
	// error page.
	it.garlevan.tpf.common.containers.LContext lContesto = (it.garlevan.tpf.common.containers.LContext)session.getAttribute("TPF_CONTESTO");
	it.garlevan.tpf.common.containers.LDecoder lDecoder = (it.garlevan.tpf.common.containers.LDecoder)session.getAttribute("TPF_DECODER");
	it.garlevan.tpf.common.containers.LUser lUser = (it.garlevan.tpf.common.containers.LUser)session.getAttribute("TPF_USER");

	// Retrieve errors
	it.garlevan.tpf.common.containers.LErrors lErrori = (it.garlevan.tpf.common.containers.LErrors)session.getAttribute("TPF_ERRORI");
	// Stays empty unless an error was queued, so doOnLoad receives an empty string when there is
	// nothing to show.
	String mioAlert = "";
	// The queued error is read once and then removed from the session, so the alert appears on
	// this rendering only and not on the next page.
	if ( lErrori != null ) {
			mioAlert = lErrori.getError(); 
			lErrori = null;			
			session.removeAttribute("TPF_ERRORI");
	}

	it.garlevan.app.queuemetrics.html.HtmlGeneratorEx html = new it.garlevan.app.queuemetrics.html.HtmlGeneratorEx(lContesto, lDecoder);

	// Created on the first request of a session from the application and request, then reused from
	// the session on later requests.
	it.garlevan.app.queuemetrics.html.LayoutPrefsContainer layoutPrefs = (it.garlevan.app.queuemetrics.html.LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
	if ( layoutPrefs == null ) {
		layoutPrefs = new it.garlevan.app.queuemetrics.html.LayoutPrefsContainer(application, request);
		session.setAttribute("LAYOUT_PREFS", layoutPrefs);
	}

	// Application prefix used later in the form action and in the keep-alive image URL.
	String _WEBAPP = it.garlevan.tpf.Web.getWebApp(request);
	
	it.garlevan.app.queuemetrics.html.NoCache.getCurrentTheme(request, lContesto);
	
out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
out.print(topBundle);
out.write("\n\n  <script>\n      window.isProduction = ");
// Prints true when the envMode property is absent or equals "production"; starting with
// -DenvMode=dev prints false.
out.print(System.getProperty("envMode", "production").equals("production"));
out.write("\n  </script>\n\n  ");
out.print(it.garlevan.app.queuemetrics.html.AssetManager.hotReload(session, application, request));
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( "UTF-8");
out.write("\" />\n  ");

      // Logged-on users get the plain title text; other visitors get it through securedString,
      // with "-" as the second argument.
      if (lUser.userLoggedOn()) {
      
out.write("\n    <title>");
out.print( "Examplesoft QueueMetrics version 26.10.3");
out.write("</title>\n  ");

       } else {
      
out.write("\n    <title>");
out.print( layoutPrefs.securedString("Examplesoft QueueMetrics version 26.10.3", "-"));
out.write("</title>\n  ");

      }
    
out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print(it.garlevan.app.queuemetrics.html.NoCache.favicon(request, lContesto));
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
// The integer setting and the escaped alert become the two doOnLoad arguments; the alert goes
// through safeJSParmContent because it is placed between double quotes inside the script.
out.print( lContesto.getI("WEB_DisableBackHistory") );
out.write(',');
out.write(' ');
out.write('"');
out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(mioAlert));
// getPageName takes the text after the last slash and keeps what comes before the first dot, so
// ".../sessionsList.jsp?x=1" gives "sessionsList" and the body gets the class "page_sessionsList"
// plus the theme class.
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");


		String realPath = "";

		// The file system path of the requested servlet path drives the body class chosen below.
		realPath = application.getRealPath(request.getServletPath());

    String pageType = "";

		// Tests run in order and the first substring match wins, so ".../agentreports.jsp" becomes
		// "qm-reports". A path like ".../qm_adm/users.jsp" matches none of them and becomes
		// "qm-plain qm-admin".
		if (realPath.contains("synchronizer.jsp")) {
			pageType = "qm-synchro";
		} else if (realPath.contains("reports.jsp")) {
			pageType = "qm-reports";
		} else if (realPath.contains("homepage")) {
			pageType = "qm-homepage";
		} else if (realPath.contains("qa.jsp")) {
			pageType = "qm-qa";
		} else if (realPath.contains("qap.jsp")) {
			pageType = "qm-qap";
		} else if (realPath.contains("memo.jsp")) {
			pageType = "qm-memo";
		} else if (realPath.contains("transcription.jsp")) {
			pageType = "qm-transcription";
		} else {
			pageType = "qm-plain";
			if (realPath.contains("qm_adm")){
				pageType += " qm-admin";
			}			
		}
	

out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print(pageType);
// The header opens the page's single form, posting to the application prefix plus "/tpf".
// TPF_VERBO and TPF_XPAR1 are its hidden fields, and onLoadApplicativo later clears them by name
// through document.forms[0].
out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
out.print(_WEBAPP);
out.print("/tpf");
out.write("\" encoding=\"");
out.print( "UTF-8");
out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print("TPF_VERBO");
out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print("TPF_XPAR1");
out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");

      // The logo class is printed directly for logged-on users and through securedString for
      // everyone else.
      if (lUser.userLoggedOn()) {
      
out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(lDecoder.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>  \n    ");

      } else {
      
out.write("\n      <div class=\"");
out.print(layoutPrefs.securedString("qm-logo", ""));
out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(lDecoder.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>\n    ");

      }
    
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(lDecoder.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n      <img src=\"");
out.print(layoutPrefs.getLogo());
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
  
            if (lUser.userLoggedOn()) { 
          
out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
// Real name and class description are passed through safeHtml before being placed in the markup.
out.print(it.garlevan.tpf.Str.safeHtml(lUser.getRealName()));
out.write(' ');
out.write('|');
out.write(' ');
out.print(it.garlevan.tpf.Str.safeHtml(lUser.getDesClasse()));
out.write("\n          </div>\n      ");
 
            }
          
out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
out.print(lDecoder.k("hdr_links"));
out.write("\">\n\n\n        ");
 
            // Header links appear only for logged-on users; the task link also needs the TASKS
            // key, and the RSS link also needs a non-empty RSS_TASKS value.
            if (lUser.userLoggedOn()) { 
                if (lUser.hasKey("TASKS")) {
                    if (lContesto.getI("TASKS_toBeDone") > 0){
                      
out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print(lDecoder.k("hdr_tasks"));
out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
                    } else {
                      
out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print(lDecoder.k("hdr_tasks"));
out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
                    }
                    // An empty RSS_TASKS value skips the link entirely; otherwise its value
                    // becomes the href and the link opens in a window named "_new".
                    String rss = lContesto.getS("RSS_TASKS");
                    if (rss.length() > 0) {
                  
out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
out.print(rss);
out.write("\" title=\"");
out.print(lDecoder.k("hdr_tasks_rss"));
out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
              
                    }
                  } 
              
out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
out.print(lDecoder.k("hdr_resetquery"));
out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
out.print(lDecoder.k("hdr_user"));
out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
out.print(lDecoder.k("fp_licenceinfo"));
out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
out.print(lDecoder.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
out.print(lDecoder.k("hdr_logoff"));
out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 
            }
          
out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
// The flip menu is built from context, user and decoder, drawn with the context, and written with
// a trailing newline.
out.println(QmFlipMenu.generateQmFlipMenu(lContesto, lUser, lDecoder).drawHtml(lContesto));
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write('\n');

// Properties loaded from the application; initJsp receives them together with the session objects.
it.garlevan.tpf.common.containers.LProperties lProperties = it.garlevan.app.queuemetrics.FA.props(application);

// initJsp must run before any dispatch call, because both tables and the export buttons come from
// this object.
it.garlevan.app.queuemetrics.payroll.agentSessionsDO userDO = new it.garlevan.app.queuemetrics.payroll.agentSessionsDO();
userDO.initJsp(lContesto, lDecoder, lUser, lProperties, _WEBAPP);

lContesto.getLt("PAYROLL_AvailableExporters");


// onLoadApplicativo resets both hidden fields, so every submit starts with an empty verb and
// parameter unless a script sets them.
out.write("\n\n<script>\nvar page_sessionList = true;\n\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
out.print("TPF_VERBO");
out.write(".value = \"\";\n\tdocument.forms[0].");
out.print("TPF_XPAR1");
out.write(".value = \"\";\n  \n}\n</script>\n\n\n<script>\n/*\nfunction openPopUpDatiAg(agentCode) {\n    startTransaction(\"qm_payroll_session_detail\", agentCode);\n}\n\nfunction openNoteDetailsDialog(agentCode, goToAnchor) {\n    $(\"#PAYROLL_AgentDetail_GoToAnchorNotes\").val(goToAnchor);\n    startTransaction(\"qm_payroll_session_detail\", agentCode);\n}\n*/\n</script>\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <h1>");
out.print(lDecoder.k("prl_searchpage_title"));
out.write("</h1>\n\n  <div class=\"qm-table-container\">\n    ");
// Header table of the sessions page
it.garlevan.app.queuemetrics.payroll.agentSessionsDO agSessDO = userDO;
// agSessDO refers to the same object as userDO, so both tables come from the one initialized
// instance. dispatch takes a section name and an empty second argument and returns a SmartTable,
// whose caption and CSS class are set before render.
SmartTable sessionTable = agSessDO.dispatch("SessionsPageHeader","");
sessionTable.withCaption(lDecoder.k("prl_searchpage_title"));
sessionTable.withTableClass("qm-table Q-table L-width-100");
out.println(sessionTable.render());

out.write("\n  </div>\n\n  ");

  // The aggregated sessions table uses the same dispatch path, with striped styling and its own
  // caption key.
  SmartTable theTable = userDO.dispatch("SessionsAggregated","");
  theTable.withCaption(lDecoder.k("prl_session_available"));
  theTable.withTableClass("qm-table Q-table qm-table-striped L-width-100");
out.println(theTable.render());

out.write('\n');
out.write(' ');
out.write(' ');
// The section name given here, "SessionsAggregated", matches the one dispatched for the table
// above.
out.print(userDO.exportButtons(lDecoder,"PayRollAGSessDO", "SessionsAggregated"));
// Hidden field inside the form, so it is posted with every submit and starts at "0".
out.write("\n\n  <input type=\"hidden\" id=\"PAYROLL_AgentDetail_GoToAnchorNotes\" name=\"PAYROLL_AgentDetail_GoToAnchorNotes\" value=\"0\">\n</div>\n\n");
out.write('\n');
out.write("\n</div>\n</main>\n\n");
out.write('\n');
out.write(' ');
out.write(' ');
 
  // The alert has already been written into the onload script, so it is cleared here.
  mioAlert = "";
  
  String myTime;
  // The footer time is formatted with the pattern the decoder returns for the locale. Any
  // Throwable from formatting falls back to "LOCALE:" plus the decoder's locale, so a bad pattern
  // does not stop the page.
  try {
    myTime = it.garlevan.tpf.U.gtData(lDecoder.k("dateformat_completeshort"), new java.util.Date());
  } catch (Throwable t) {
    myTime = "LOCALE:" + lDecoder.getLocale();
  }

out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");

      // Footer logo class and link target are printed directly for logged-on users and through
      // securedString for everyone else.
      if (lUser.userLoggedOn()) {
      
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print("https://www.vendor.example");
out.write("')\" >\n          </div>  \n        ");

      } else {
      
out.write("\n          <div class=\"");
out.print(layoutPrefs.securedString("qm-footer-logo", ""));
out.write("\" onclick=\"myhref('");
out.print(layoutPrefs.securedString("https://www.vendor.example", ""));
out.write("')\" >\n          </div>\n        ");

      }
    
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
out.print( _WEBAPP );
// A 1x1 image with id syskeepalive, addressed under the application prefix.
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
out.println("<!-- Page rendering took: " + (System.currentTimeMillis()-nanos_start) + "ms -->");
        // Invalidation happens after the body is written. The remaining footer code reads only
        // local references such as lUser, layoutPrefs and myTime, not the session, so it still
        // renders.
        if (lContesto.defined("USER_SESSION_ABANDON")) {
          session.invalidate();
          out.println("<!-- Session abandon -->");
        }
      
out.write("\n\n      ");

      // Logged-on users see the fixed version text and time directly; other visitors get the
      // version text through securedString.
      if (lUser.userLoggedOn()) {
      
out.write("\n          ");
out.print("26.10.3 - " + " " + myTime);
out.write("\n      ");

      } else {
      
out.write("\n          ");
out.print(layoutPrefs.securedString("26.10.3 -") + " " + myTime);
out.write("\n      ");

      }
    
out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
} catch (java.lang.Throwable t) {
  // SkipPageException ends the page quietly. For any other throwable, buffered output is flushed
  // if the response is already committed, or discarded so the error output starts clean. An
  // IOException there is ignored so the original throwable still reaches handlePageException.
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
  // Runs after success, a skipped page or an error alike, handing the page context back to the
  // factory.
  _jspxFactory.releasePageContext(_jspx_page_context);
  
}
}
}
