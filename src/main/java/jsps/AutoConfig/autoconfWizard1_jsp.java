/*
 * Renders one wizard page that imports agent, user and queue data. It either asks where the data
 * comes from (Asterisk config files, a queue log or a realtime JDBC source) or reports the result
 * of reading those sources. _jspService does all the work in one pass: it filters the HTTP method,
 * sets no-cache headers, loads the session objects, writes the shared header, and reads the
 * CONFWIZ_ keys from the context to choose the body and the step that Next posts. It then writes
 * the footer. State lives in the HTTP session and the context object; the page mostly reads it,
 * and it only clears the pending error, stores layout prefs on first use and may invalidate the
 * session at the end.
 */
package jsps.AutoConfig;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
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

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * One instance serves every request at once, so all per-request data stays in locals of
 * _jspService, and only the two lazily built helpers are instance fields.
 */
@SuppressWarnings({"unchecked","unused"})
public final class autoconfWizard1_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  // Shared by all requests; each request gets a page context from it in _jspService and hands it
  // back in the finally block.
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  // Maps each included fragment path to a timestamp and is reported through getDependants, so the
  // container can tell when one of the header or footer fragments has changed.
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  // Reported through getPackageImports; with the class set below it lists the names the container
  // may resolve for this page.
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // The initial capacity of 3 matches the three fragments put into the map right after.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(19);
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
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(15);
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

  // Both fields are volatile so that a reference written under the lock in the getters below is
  // seen fully built by threads that read it without the lock.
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

  // Uses double-checked locking: the outer test skips the lock once the factory exists, and the
  // inner test stops two threads that both passed the outer test from each building one.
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

  // Uses the same double-checked pattern as _jsp_getExpressionFactory, keyed on its own volatile
  // field.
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

  private static String jsString(String s) {
    if (s == null) {
      return "";
    }
    // The extra 16 chars of capacity leave room for a few escapes before the builder has to grow,
    // since each escape adds five characters.
    StringBuilder sb = new StringBuilder(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
          || c < 0x20 || c == 0x7f || c == '\u2028' || c == '\u2029') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspDestroy() {
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped on an error dispatch so that the error page can render whatever
    // method the failed request used.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with just the Allow header and an empty body, before any page context
      // exists.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, such as PUT or DELETE, gets a 405 with the same Allow header.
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
      // The arguments name the error page that handlePageException forwards to, ask for a session
      // and set an 8192-byte autoflushing buffer. That buffer is what lets the headers below and
      // the clearBuffer call in the catch block still work.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;



      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

    	// The asset markup is fetched here but only printed inside head further down.
    	String bundle = AssetManager.basicBundle(session,application,request);
    
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

	// Tell the browser to never save a cached version of the page
	response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
	// These headers are set after some output has already been written; this works only while that
	// output is still in the buffer and the response is uncommitted.
	response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma", "no-cache");
	
	// Tags for page speed
	long pageStartTime = java.lang.System.currentTimeMillis();
	
	// Always ensure contesto and decoder are valid
	start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
	// These objects are read right after initOggettiContesto, and the rest of the page relies on
	// contesto, decoder and user being set by it.
	LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
	LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
	LUser user = (LUser) session.getAttribute("TPF_USER");
	// The error is one-shot: it is read once and removed from the session, so a reload shows no
	// message and strErr stays empty.
	LErrors errs = (LErrors) session.getAttribute("TPF_ERRORI");
	String strErr = "";
	if (errs!=null) {
		strErr = errs.getError();
		errs = null;
		session.removeAttribute("TPF_ERRORI");
	}
	
	// Builds the combo, text boxes and Next button of the wizard body from the same context and
	// decoder.
	HtmlGeneratorEx htmlGenerator = new HtmlGeneratorEx(contesto, decoder);
	
	// Grab the layout preferences
	LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
	// Layout prefs are built on the first request of a session and reused from the session
	// afterwards.
	if (layoutPrefs==null) {
	       layoutPrefs = new LayoutPrefsContainer(application, request);
	       session.setAttribute("LAYOUT_PREFS", layoutPrefs);
	}
	
	// Some prep work
	String webApp = Web.getWebApp(request);
	

	/*
	 * Fetch the current theme styles
	 */
	NoCache.getCurrentTheme(request, contesto);
	

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(bundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true unless the envMode system property is set to something other than
      // "production"; when the property is unset the default "production" gives true, and
      // -DenvMode=dev gives false.
      out.print(java.lang.System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session,application,request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
      // A logged-on user gets the plain title. Otherwise the title goes through
      // layoutPrefs.securedString, and the same split is repeated for the logo, footer logo,
      // footer link and footer version.
      if (user.userLoggedOn()) {
          out.write("\n    <title>");
          out.print("Examplesoft QueueMetrics version 26.10.3");
          out.write("</title>\n  ");
          } else {
          out.write("\n    <title>");
          out.print(layoutPrefs.securedString("Examplesoft QueueMetrics version 26.10.3", "-"));
          out.write("</title>\n  ");
          }
          out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, contesto));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad gets the integer WEB_DisableBackHistory setting and the one-shot error. The error
      // is escaped with jsString because it is written between double quotes in script.
      out.print(contesto.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print(jsString(strErr));
      // getPageName keeps the text after the last slash, up to the first dot, so
      // ".../app/qm_start2.do" yields "qm_start2". The body then gets the class page_qm_start2
      // plus the theme class name.
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

    String realPath = application.getRealPath(request.getServletPath());
    if (realPath == null) {
        realPath = request.getServletPath();
    }
    // Only one class is chosen by the chain below; the admin class can be added only on the
    // default branch.
    String pageClass = "";

    // The first match wins, so the order matters. "synchronizer.jsp" and "qap.jsp" are tested
    // before looser names such as "qa.jsp" would match them. realPath comes from getRealPath,
    // which can return null when the app is not deployed expanded; the servlet path is used then.
    if (realPath.contains("synchronizer.jsp")) {
		pageClass = "qm-synchro";
	} else if (realPath.contains("reports.jsp")) {
		pageClass = "qm-reports";
	} else if (realPath.contains("homepage")) {
		pageClass = "qm-homepage";
	} else if (realPath.contains("qa.jsp")) {
		pageClass = "qm-qa";
	} else if (realPath.contains("qap.jsp")) {
		pageClass = "qm-qap";
	} else if (realPath.contains("memo.jsp")) {
		pageClass = "qm-memo";
	} else if (realPath.contains("transcription.jsp")) {
		pageClass = "qm-transcription";
	} else {
		// A path containing qm_adm that matches none of the names above, such as
		// ".../qm_adm/x.jsp", gets "qm-plain qm-admin".
		pageClass = "qm-plain"; // default
		if (realPath.contains("qm_adm")) {
			pageClass += " qm-admin";
		}
	}

  
      // The id xBody is the element that addLocationAndThemeClasses adds its classes to.
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(pageClass);
      // The whole visible page, wizard body and footer included, sits inside this form. It posts
      // to the web app path plus "/tpf" and carries the hidden TPF_VERBO and TPF_XPAR1 fields,
      // which onLoadApplicativo resets to empty on load.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(webApp);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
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
      
     } // end of not logged on
     
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      // The header logo image path comes from the session's layout prefs.
      out.print(layoutPrefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
   if (user.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // Name and class come from the user record and are passed through Str.safeHtml before being
      // written into the page.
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
   
        // The reset, info, licence, home and logoff links appear only for a logged-on user. The
        // task links further need the TASKS key.
        if (user.userLoggedOn()) {
          if (user.hasKey("TASKS")) {
                       
            if(contesto.getI("TASKS_toBeDone")>0) {             
            
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
                 
																
            
                } 
            else {
            
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
                
            
                }

            // An empty RSS_TASKS value leaves the feed link out; otherwise the value is written as
            // the link href and opens in a window named _new.
            String urlRss = contesto.getS("RSS_TASKS");

            if (urlRss.length() > 0) {
            
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(urlRss);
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
      // The flip menu is built from the context, user and decoder, then rendered into the xMenu1
      // container.
      out.println( it.garlevan.app.queuemetrics.html.QmFlipMenu.generateQmFlipMenu(contesto,user,decoder).drawHtml(contesto) );
      out.write("\n  </div>\n\n</header>");
      // Hovering the button shows the menu. Leaving it starts a 300 ms timer that hides the menu
      // only if the leave point lies outside the menu box stretched 16 px upward, so crossing the
      // gap into the menu keeps it open. Entering the menu cancels that timer. The script uses $
      // for the menu geometry.
      out.write("\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write(' ');
      out.write('\n');
      out.write('\n');

	FA.startTransactionIfNoUser(request,response,"qm_start","");
	
	// The navigation bar is built from the key autoconf_wznavbar, so this load must come first and
	// both calls must use the same key.
	decoder.load("autoconf_wznavbar", "autoconf_wzNavBar.txt", 0, 1);
	WizardNavigationBar navBar = new WizardNavigationBar(decoder, "autoconf_wznavbar");
	
	// The parser list fills the source combo, and CONFWIZ_defaultType is the value shown as
	// selected.
	LTable parsersList = contesto.getLt("CONFWIZ_availableParsers");
	String curSelectedParser = contesto.getS("CONFWIZ_defaultType");
	
	// The selected value is tested against 0, 4 and 3. Each flag is passed to the matching text
	// boxes below, and onSourceTypeChanged uses the same three numbers when the user changes the
	// combo.
	boolean isFromAsterisk = U.cint(curSelectedParser)==0;
	boolean isFromQueueLog = U.cint(curSelectedParser)==4;
	boolean isFromRealtime = U.cint(curSelectedParser)==3;
	
	String tbStyle = "width: 400px;";
	
	// Both keys are compared ignoring case, so "yes"/"Yes" and "ok"/"OK" count the same.
	String operationStatus = contesto.getS("CONFWIZ_OperationStatus");
	boolean resultPage = contesto.getS("CONFWIZ_ImAResultPage").equalsIgnoreCase("YES");
	boolean resultOk = operationStatus.equalsIgnoreCase("OK");
	// The input view (not a result page) gives StepID_1, a successful result gives StepID_2, and a
	// failed result gives StepID_0. For example, CONFWIZ_ImAResultPage "YES" with status "FAILED"
	// yields StepID_0.
	String nextStep = "StepID_" + Integer.toString((resultPage ? (resultOk ? 2 : 0) : 1));
	// The error table below is shown only when both conditions hold; a successful result page
	// shows only its message.
	boolean errorsPage = resultPage && !resultOk;
	
	// The contents are read on every request but rendered only on the errors view.
	LTable resultPageContents = contesto.getLt("CONFWIZ_ResultPageContents");
	
      out.write("\n\n\n<script defer>          \n    function onLoadApplicativo() {\n            // transazione standard\n            document.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"\";\n            document.forms[0].");
      out.print("TPF_XPAR1");
      // onSourceTypeChanged compares the numeric selectedIndex with "0", "3" and "4" using loose
      // ==, so index 3 equals "3". Index 0 enables the three config-file boxes, 3 the two JDBC
      // boxes and 4 the queue log box; any other index disables all six. The element ids must
      // match the names given to the combo and text boxes below.
      out.write(".value = \"\";\n            \n            // Raise the onSourceTypeChanged event when the combo box changes their value\n            document.getElementById(\"CONFWIZ_Parsers\").onchange = onSourceTypeChanged;\n    }\n    \n    function onSourceTypeChanged() {\n        \n            type = document.getElementById(\"CONFWIZ_Parsers\").selectedIndex;\n            \n            if (type == \"0\") {\n                document.getElementById(\"CONFWIZ_fileAgents\").disabled = false;\n                document.getElementById(\"CONFWIZ_fileQueues\").disabled = false;\n                document.getElementById(\"CONFWIZ_fileUsers\").disabled = false;\n            } else {\n                document.getElementById(\"CONFWIZ_fileAgents\").disabled = true;\n                document.getElementById(\"CONFWIZ_fileQueues\").disabled = true;\n                document.getElementById(\"CONFWIZ_fileUsers\").disabled = true;\n            }\n\n            if (type == \"3\") {\n                document.getElementById(\"CONFWIZ_jdbcUri\").disabled = false;\n                document.getElementById(\"CONFWIZ_jdbcDriver\").disabled = false;\n");
      out.write("            } else {\n                document.getElementById(\"CONFWIZ_jdbcUri\").disabled = true;\n                document.getElementById(\"CONFWIZ_jdbcDriver\").disabled = true;\n            }\n\n            if (type == \"4\") {\n                document.getElementById(\"CONFWIZ_queueLog\").disabled = false;\n            } else {\n                document.getElementById(\"CONFWIZ_queueLog\").disabled = true;\n            }\n    }\n</script>\n\n\n<center>\n    <div id=\"xCorpo\" align=\"center\">\n        ");
      out.print(navBar.RenderHTML(0));
      out.write("<p/>\n        <hr width=\"50%\" color=\"grey\">\n    </div>\n</center>\n\n");
 // The input view shows the source combo and the text boxes; a result page shows only a success or
 // error message.
 if(!resultPage) { 
      out.write("\n    <center>\n        This wizard will import agent, users and queue data from the existing Asterisk configuration.\n        <br>Please select the source data location you want to use.\n        <p/>\n    </center>\n\n    <center>\n       ");
      // The combo is named CONFWIZ_Parsers, which is the name the script above attaches its
      // onchange handler to.
      out.print(htmlGenerator.combo("CONFWIZ_Parsers", true, "width: 200px;", parsersList, 1, 0, curSelectedParser));
      out.write("\n       <p/>\n    </center>\n\n    <center>\n        <table class=\"ST\">\n\n            <tr>\n                <td colspan=\"2\"><b>Asterisk configuration:</b></td>\n            </tr>\n\n            <tr>\n                <td>Agents.conf:&nbsp;</td>\n                <td>");
      // Each box takes the flag of the source type it belongs to, along with the shared 400px
      // style and 500 as the last argument.
      out.print(htmlGenerator.textBox("CONFWIZ_fileAgents", isFromAsterisk, tbStyle, 500));
      out.write("</td>\n            </tr>\n\n            <tr>\n                <td>Queues.conf:&nbsp;</td>\n                <td>");
      out.print(htmlGenerator.textBox("CONFWIZ_fileQueues", isFromAsterisk, tbStyle, 500));
      out.write("</td>\n            </tr>\n            \n            <tr>\n                <td>Users.conf (optional):&nbsp;</td>\n                <td>");
      out.print(htmlGenerator.textBox("CONFWIZ_fileUsers", isFromAsterisk, tbStyle, 500));
      out.write("</td>\n            </tr>\n\n            ");
      out.write("\n\n            <tr>\n                <td colspan=\"2\">&nbsp;</td>\n            </tr>\n\n            <tr>\n                <td colspan=\"2\"><b>Queue logs:</b></td>\n            </tr>\n           \n            <tr>\n                <td>Queue log:&nbsp;</td>\n                <td>");
      out.print(htmlGenerator.textBox("CONFWIZ_queueLog", isFromQueueLog, tbStyle, 500));
      out.write("</td>\n            </tr>\n\n            ");
      out.write("\n\n            <tr>\n                <td colspan=\"2\">&nbsp;</td>\n            </tr>\n\n            <tr>\n                <td colspan=\"2\"><b>Asterisk Realtime subsystem:</b></td>\n            </tr>\n\n            <tr>\n                <td>JDBC Uri:&nbsp;</td>\n                <td>");
      out.print(htmlGenerator.textBox("CONFWIZ_jdbcUri", isFromRealtime, tbStyle, 500));
      out.write("</td>\n            </tr>\n\n            <tr>\n                <td>JDBC Driver:&nbsp;</td>\n                <td>");
      out.print(htmlGenerator.textBox("CONFWIZ_jdbcDriver", isFromRealtime, tbStyle, 500));
      out.write("</td>\n            </tr>\n        </table>\n    </center>\n");
 } else { 
                         if(resultOk) {
      out.write("\n            <center>\n                The specified sources have been succesfully read. \n            </center>\n        ");
} else {
      out.write("\n            <center>\n                Some errors were found reading the specified sources.\n            </center>\n        ");
}
      out.write('\n');
 } 
      out.write("\n    \n<center>\n    <div id=\"xCorpo\">\n        <form>                    \n            <table border=\"0\" width=\"100%\">\n                <tr>&nbsp;</tr>\n\n                <tr>\n                    <td align=\"center\">\n                        ");
      // The Next button sends autoconf_Wizard with the step computed above, so the step chosen
      // depends on which view was shown.
      out.print(htmlGenerator.button("Next >", true, "", "autoconf_Wizard", nextStep));
      out.write("\n                    </td>\n                </tr>\n\n                <tr>&nbsp;</tr>\n            </table>\n        </form>                    \n    </div>\n    \n</center>\n\n<center>\n    ");
 if(errorsPage) { 
      out.write("\n        <div id=\"xCorpo\">\n            <p/>\n            The following errors where found:\n            <p/>\n            <div>\n                ");
 
                                // The result contents fill a single 300-wide column, taken from
                                // column 0 and decorated with DangerouslySetHTMLDecor; the decoder
                                // is set before render is called.
                                SmartTable smtE = new SmartTable("x", resultPageContents);
                                smtE.setDecoder(decoder);
                                smtE.addColumn("", 0,"300", new DangerouslySetHTMLDecor());
                                out.println(smtE.render());
                            
      out.write("\n            </div>\n            <p/>\n        </div>\n    ");
 } 
      out.write("\n</center>\n\n\n");
 

	// End of the standard form zone
	
      out.write("\n");

	// Footers and headers
	
      out.write("\n</div>\n</main>\n\n");

      out.write('\n');
      out.write(' ');
      out.write(' ');

		// The footer date uses the format pattern from the decoder. If formatting throws anything,
		// the text becomes "LOCALE:" plus the decoder locale, so the footer still renders.
		String footerDate = "";
		try {
			footerDate = U.gtData(decoder.k("dateformat_completeshort"), new java.util.Date());
		} catch (Throwable et) {
			footerDate = "LOCALE:"+decoder.getLocale();
		}
		
		
		
	
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
   // The footer logo follows the same logged-on split as the header logo, with securedString
   // applied to both the class and the link.
   if (user.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.examplesoft.example");
      out.write("')\" >\n          </div>  \n        ");
    
     } else {
      out.write("\n          <div class=\"");
      out.print(layoutPrefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(layoutPrefs.securedString("https://www.examplesoft.example", ""));
      out.write("')\" >\n          </div>\n        ");
      
    } // end of not logged on 
    
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      // The 1x1 spacer image gets the id syskeepalive.
      out.print(webApp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

      // The time counts from pageStartTime, taken after the cache headers were set, to this point
      // in the footer.
      out.println("<!-- Page rendering took: " + (java.lang.System.currentTimeMillis() - pageStartTime)+"ms -->");

      // The session is invalidated only here, after every session read on the page. The rest of
      // the output uses only locals, and the next request starts with a new session.
      if (contesto.defined("USER_SESSION_ABANDON")) {
          session.invalidate();
          out.println("<!-- Session abandon -->");
      }
    
      out.write("\n\n      ");
 // The version line follows the same logged-on split, with securedString applied to the version
 // text when no user is logged on.
 if (user.userLoggedOn()) { 
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(footerDate);
      out.write("\n      ");
    } else { 
      out.write("\n          ");
      out.print(layoutPrefs.securedString("26.10.3 -"));
      out.write(' ');
      out.print(footerDate);
      out.write("\n      ");
     } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");

      // Closes the form opened in the header.
      out.write("\n\n</div>\n\n</FORM>\n\n");

  
      out.write("\n</body>\n</html>\n");
  
      out.write("\n  \n");
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // A SkipPageException ends the page quietly. For any other error, a committed response is
      // flushed as it stands, while an uncommitted buffer is cleared so the error page starts from
      // empty output.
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
        // handlePageException forwards to the error page given to getPageContext; without a page
        // context, the error is rethrown wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path out of the try, so the page context is always handed back to the
      // factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
