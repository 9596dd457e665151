/*
 * Serves an HTML confirmation page for an autoconfiguration wizard. _jspService first rejects
 * unsupported HTTP methods, then obtains a buffered page context and writes a shared header, the
 * page body and a shared footer into it. The context, decoder, user and pending-error objects used
 * throughout come from session attributes that start.initOggettiContesto prepares, so that call
 * must come before they are read. The body shows a wizard navigation bar, a summary table built
 * from the context's CONFWIZ_PageContents table, and Yes/No buttons that submit verb
 * autoconf_Wizard with StepID_6 or StepID_0. Any failure other than SkipPageException goes to the
 * page context's exception handling, and the finally block releases the page context.
 */
package jsps.AutoConfig;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.html.WizardNavigationBar;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

/**
 * Servlet built on the Jasper runtime base class; the three getters expose static dependency and
 * import tables, and _jspService does all the per-request work.
 */
@SuppressWarnings("unused")
public final class autoconfWizard5_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {


	/**
	 * One factory shared by every instance; it hands out and later takes back the page context
	 * used for each request, and supplies the application context for the expression factory.
	 */
	private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

	/**
	 * Maps each included page fragment path to a stored long value; getDependants returns this map
	 * to the runtime for its dependency tracking.
	 */
	private static Map<String, Long> _jspx_dependants;

	static {
		// The initial capacity of 3 matches the three fragment entries added below.
		_jspx_dependants = new LinkedHashMap<String, Long>(3);
		_jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
		_jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
		_jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
	}

	/**
	 * Package names reported to the runtime through getPackageImports; filled once in the static
	 * block and never changed afterwards.
	 */
	private static final Set<String> _jspx_imports_packages;

	static {
		_jspx_imports_packages = new LinkedHashSet<String>(19);
		_jspx_imports_packages.add("javax.servlet");
		_jspx_imports_packages.add("javax.servlet.http");
		_jspx_imports_packages.add("javax.servlet.jsp");
		_jspx_imports_packages.add("it.garlevan.tpf");
		_jspx_imports_packages.add("it.garlevan.tpf.common.containers");
		_jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
		_jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
		_jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
		_jspx_imports_packages.add("it.garlevan.app.queuemetrics.asterisk.parser");
		_jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
		_jspx_imports_packages.add("it.garlevan.app.queuemetrics.configurazione.configurationwizard");
		_jspx_imports_packages.add("java.util");
		_jspx_imports_packages.add("it.garlevan.app.queuemetrics");
		_jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
	}

	/**
	 * Fully qualified class names reported through getClassImports; like the package set, it is
	 * filled once at class load.
	 */
	private static final Set<String> _jspx_imports_classes;

	static {
		_jspx_imports_classes = new LinkedHashSet<String>(15);
		_jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor");
		_jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.WizardNavigationBar");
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
	 * Both fields start null and are filled lazily; volatile makes a reference written inside the
	 * synchronized block visible to threads that read it without locking.
	 */
	private volatile javax.el.ExpressionFactory _el_expressionfactory;
	private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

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
	 * Double-checked locking: the outer null test skips the lock once the factory exists, and the
	 * inner test stops two threads that both saw null from each creating one.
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
	 * Same lazy pattern as the expression factory, keyed on the servlet config instead of the
	 * application context.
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
   * Lifecycle hook left empty; no per-instance setup is needed because every value the page uses
   * is built per request.
   */
  public void _jspInit() {
    
    
  }

  /**
   * Empty counterpart to _jspInit; there are no instance resources to release.
   */
  public void _jspDestroy() {
  }

  /**
   * Handles every request; all output goes through the page context's buffered writer, so nothing
   * reaches the client until the buffer fills or the page ends.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method check so that an error page can still render whatever
    // method the failing request used.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and no body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets the same Allow header plus a 405 error.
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
      // Arguments: error page /sys_errore_jsp.jsp, session required, an 8192-byte output buffer
      // and autoflush on; the buffer is what lets the catch block discard output that has not yet
      // been sent.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // Each of these writes emits only newlines; they carry no markup.
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 
		// Computed before any header work; the resulting string is printed inside the head element
		// further down.
		String basicBundle = AssetManager.basicBundle(session, application, request);
	
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 
		response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT");
		response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
		response.setHeader("Pragma","no-cache");
		// Start time for the rendering figure the footer writes as an HTML comment.
		long systemStartTime = System.currentTimeMillis();
		
		// Must run before the four session reads below, which cast whatever it left under the TPF_
		// keys.
		start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
		
		LContext contesto =  	(LContext)session.getAttribute("TPF_CONTESTO");
		LDecoder decoder =  	(LDecoder)session.getAttribute("TPF_DECODER");
		LUser    user =  		(LUser   )session.getAttribute("TPF_USER");
		LErrors   errore = 		(LErrors)session.getAttribute("TPF_ERRORI");
		String    errDesc = "";
		
		// The pending error is read once and its session attribute removed, so the message appears
		// on this render only; with no error, errDesc stays empty and doOnLoad receives an empty
		// string.
		if (errore != null) {
			errDesc = errore.getError();
			errore = null;
			session.removeAttribute("TPF_ERRORI");
		}
		
		HtmlGeneratorEx hg = new HtmlGeneratorEx(contesto, decoder);
		// Layout preferences are cached per session: the first request builds them from the
		// application and request and stores them, and later requests reuse that object.
		LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");

		// grab prefs out of session.
		if(layoutPrefs == null){
			layoutPrefs = new LayoutPrefsContainer(application,request);
			session.setAttribute("LAYOUT_PREFS",layoutPrefs);
		}
	
		// Web application path, used as the prefix for the form action and for the keep-alive
		// spacer image in the footer.
		String appPath = Web.getWebApp(request);

		
		// Carica il tema pagina
		NoCache.getCurrentTheme(request, contesto);


	
      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(basicBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true when the envMode system property is absent or equals "production", and false
      // for any other value.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
      // A logged-on user gets the plain title; otherwise the title passes through
      // layoutPrefs.securedString with "-" as its second argument.
      if (user.userLoggedOn()) { 
      out.write("\n    <title>");
      out.print("Garlevan QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
      } else {  
      out.write("\n    <title>");
      out.print(layoutPrefs.securedString("Garlevan QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
      } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");

	String icon = NoCache.favicon(request, contesto);
	
      out.print(icon);
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the WEB_DisableBackHistory integer and the error text; safeJSParmContent
      // is applied to the text so it stays inside the double-quoted script string.
      out.print(contesto.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errDesc));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

		// The body class comes from the first substring that matches the real path, tested in this
		// order; for example a path ending in reports.jsp gets qm-reports, while a path under
		// qm_adm that matches none of the names gets "qm-plain qm-admin".
		String layoutPageClass = "";
		String realPath = application.getRealPath(request.getServletPath());

		if (realPath.contains("synchronizer.jsp")) {
			layoutPageClass = "qm-synchro";
		} else if (realPath.contains("reports.jsp")) {
			layoutPageClass = "qm-reports";
		} else if (realPath.contains("homepage")) {
			layoutPageClass = "qm-homepage";
		} else if (realPath.contains("qa.jsp")) {
			layoutPageClass = "qm-qa";
		} else if (realPath.contains("qap.jsp")) {
			layoutPageClass = "qm-qap";
		} else if (realPath.contains("memo.jsp")) {
			layoutPageClass = "qm-memo";
		} else if (realPath.contains("transcription.jsp")) {
			layoutPageClass = "qm-transcription";
		} else {
			layoutPageClass = "qm-plain";
			if (realPath.contains("qm_adm")) layoutPageClass += " qm-admin";
		}

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(layoutPageClass);
      // The header form posts to appPath plus "/tpf"; its two hidden fields carry a verb and a
      // parameter, and onLoadApplicativo further down resets both to empty.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(appPath);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
      // Both branches draw the same logo block; for visitors who are not logged on, the class name
      // passes through securedString with an empty second argument.
      if (user.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
      } else {  
      out.write("\n      <div class=\"");
      out.print(layoutPrefs.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
      } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(layoutPrefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");

        // The real name and class description are escaped with Str.safeHtml before being written
        // into the header.
        if (user.userLoggedOn()) { 

		// User info txt
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print(Str.safeHtml(user.getRealName()));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print(Str.safeHtml(user.getDesClasse()));
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
 
					  // The header links appear only for logged-on users; the tasks link
					  // additionally needs the TASKS key, and its two branches differ only in
					  // surrounding whitespace.
					  if (user.userLoggedOn()) {
				          if (user.hasKey("TASKS")) {                   
				            if (contesto.getI("TASKS_toBeDone") > 0) {
  
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
  } else {
  
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
  } 
        
       	 	// The RSS link is drawn only when RSS_TASKS is non-empty, and it opens in a separate
       	 	// window.
       	 	String linkRss = contesto.getS("RSS_TASKS");
	             if (linkRss.length() > 0) { 
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(linkRss);
      out.write("\" title=\"");
      out.print(decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
  }
      }
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
  } 
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");

  // Draws the menu
  out.println(QmFlipMenu.generateQmFlipMenu(contesto, user, decoder).drawHtml(contesto));

  
      // The menu shows on hover; after the pointer leaves the hamburger, a 300 ms timer hides it
      // unless the pointer lies inside the menu's rectangle, whose top edge is extended 16 px
      // upward.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
      out.write('\n');
 
		// Passes calledBy "qm_start" and an empty string to FA.startTransactionIfNoUser before the
		// wizard content is produced.
		String calledBy = "qm_start";
		FA.startTransactionIfNoUser(request, response, calledBy, "");
	

	// Loads the navigation bar texts into the decoder under key autoconf_wznavbar;
	// WizardNavigationBar reads that key, so the load must come first.
	decoder.load("autoconf_wznavbar", "autoconf_wzNavBar.txt", 0, 1);
	WizardNavigationBar wznav = new WizardNavigationBar(decoder,"autoconf_wznavbar");
	

	// Nel LTabble ci sono i contenuti che servono
    LTable LT = contesto.getLt("CONFWIZ_PageContents");
	
	// These become "StepID_6" and "StepID_0", the parameters the Yes and No buttons submit.
	int nextStep = 6;  
	int previousStep = 0;
		
	String nextStepID     = "StepID_" + Integer.toString(nextStep);
	String previousStepID = "StepID_" + Integer.toString(previousStep);
	
      out.write("\n\n\n<script defer>\n    function onLoadApplicativo() {\n            // transazione standard\n            document.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"\";\n            document.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"\";\n    }\n</script>\n\n\n<center>\n    <div id=\"xCorpo\" align=\"center\">\n        ");
      // Renders the navigation bar for index 4 and prints it above the summary.
      out.print(wznav.RenderHTML(4));
      out.write("<p/>\n        <hr width=\"50%\" color=\"grey\">\n    </div>\n</center>\n\n<center>\n    Below is a summary of modifications will be made in current ");
      out.print("QueueMetrics");
      out.write(" installation.\n    <br>Do you want to continue?\n    <p/>\n</center>\n\n<center>\n    ");
 
    // Each addColumn pairs a decoder header with a column index of LT, so the columns display as
    // 2, 3, 1, 4, 0 (id, name, type, server, operation) regardless of how LT stores them.
    SmartTable st1=new SmartTable("CONFWIZ_UserAnswer",LT);

    st1.addColumn(    decoder.k("td_autoconf_wz_summary_id"),  2, "100", new DangerouslySetHTMLDecor());
    st1.addColumn(    decoder.k("td_autoconf_wz_summary_name"),  3, "100", new DangerouslySetHTMLDecor());
    st1.addColumn(    decoder.k("td_autoconf_wz_summary_type"),  1, "100", new DangerouslySetHTMLDecor());
    st1.addColumn(    decoder.k("td_autoconf_wz_servername"),  4, "100", new DangerouslySetHTMLDecor());
    st1.addColumn(    decoder.k("td_autoconf_wz_summary_operation"),  0, "100", new DangerouslySetHTMLDecor());

    out.println(st1.render());
  
      out.write("\n</center>\n\n<center>\n    <div id=\"xCorpo\">\n        <form>\n            <table border=\"0\" width=\"100%\">\n                <tr>&nbsp;</tr>\n\n                <tr>\n                    <td align=\"center\">\n                        ");
      // Both buttons use verb autoconf_Wizard and differ only in their step parameter: Yes moves
      // forward to StepID_6, No returns to StepID_0.
      out.print(hg.button("Yes", true, "", "autoconf_Wizard", nextStepID));
      out.write("\n                        &nbsp;\n                        ");
      out.print(hg.button("No", true, "", "autoconf_Wizard", previousStepID));
      out.write("\n                    </td>\n                </tr>\n\n                <tr>&nbsp;</tr>\n            </table>\n        </form>\n    </div>\n\n</center>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 
		// calcola le date in base alla lingua
		String dataOdierna = "";
		// The date pattern comes from the decoder; if formatting throws anything, the footer shows
		// "LOCALE:" followed by the decoder's locale, so the page still completes.
		try {
			dataOdierna = U.gtData(decoder.k("dateformat_completeshort"), new Date());
			
		} catch  (Throwable t) {
			dataOdierna = "LOCALE:" + decoder.getLocale();
		}
		

	
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
      if (user.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.garlevan.ch");
      out.write("')\" >\n          </div>  \n        ");
      } else {  
      out.write("\n          <div class=\"");
      out.print(layoutPrefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(layoutPrefs.securedString("https://www.garlevan.ch", ""));
      out.write("')\" >\n          </div>\n        ");
      } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(appPath);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

		// The elapsed time counts from systemStartTime, which is taken after the no-cache headers.
		// It therefore covers almost all of the page build except the basic bundle.
		out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - systemStartTime) + "ms -->");
		// When USER_SESSION_ABANDON is defined, the session is invalidated after the body is
		// written; the remaining footer code uses only local variables, not session attributes.
		if (contesto.defined("USER_SESSION_ABANDON")) {
			session.invalidate();
			out.println("<!-- Session abandon -->");
		}
	
      out.write("\n\n      ");
 // Logged-on users see the version string as is; others see it passed through securedString,
 // followed in both cases by the date.
 if (user.userLoggedOn()) { 
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(dataOdierna);
      out.write("\n      ");
 } else {  
      out.write("\n          ");
      out.print(layoutPrefs.securedString("26.10.3 -"));
      out.write(' ');
      out.print(dataOdierna);
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page quietly; for other throwables, output already committed is
      // flushed, and output not yet committed is cleared so the error page starts from an empty
      // buffer.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)) {
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // Hands the throwable to the page context, which uses the error page given at setup; if
        // the context was never created, the throwable is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on success and failure alike, returning the page context to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
