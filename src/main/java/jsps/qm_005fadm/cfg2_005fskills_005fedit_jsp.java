/*
 * Renders the administration edit page for one skill record as an HTML form whose fields are
 * filled from the session-held context under the TABSKILLS_ keys. A single service method filters
 * the HTTP method and runs a session authentication check. It then loads the per-session context,
 * decoder, user and error objects and writes the header, the skill form and the footer in one pass
 * to the page writer. The form's buttons post back to the /tpf endpoint through the hidden
 * TPF_VERBO and TPF_XPAR1 fields, naming a command and a parameter such as N, C or S. Any failure
 * during rendering is routed to the page's error page, and the page context is released on every
 * path.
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

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/*
 * Comando:
 *   qm_cfg2_skills_edit
 * 
 * Scopo:
 *   Editor de una skill
 * 
 */
public final class cfg2_005fskills_005fedit_jsp extends org.apache.jasper.runtime.HttpJspBase implements org.apache.jasper.runtime.JspSourceDependent,
    org.apache.jasper.runtime.JspSourceImports {

  /**
   * One factory is shared by every request; it hands out and releases the per-request page context
   * and supplies the application context used for the expression factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included header and footer fragment to a timestamp; getDependants returns it so the
   * container can compare the included sources against these values.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Lists the packages the page imports; getPackageImports reports it to the container, and it is
   * filled once in the static block.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Lists single-class imports; filled once in the static block and returned as is by
   * getClassImports.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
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
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(14);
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
   * Both lazily built fields are volatile so that the double-checked locking in their getters
   * publishes a fully built object to other threads.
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
   * Builds the EL expression factory on first use. The second null check inside the synchronized
   * block stops two threads that both saw null from each building one.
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
   * Creates the instance manager lazily from the servlet config, using the same double-checked
   * locking as the expression factory getter.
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
   * Empty init hook; the page needs no per-instance setup.
   */
  public void _jspInit() {
  }

  /**
   * Empty destroy hook, matching the empty init.
   */
  public void _jspDestroy() {
  }

  /**
   * Handles every request: method filtering, session and context loading, header, skill form and
   * footer, written in that order into one buffered writer.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for error dispatches, so a request forwarded here as an error
    // with any method still renders.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; nothing below runs.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD, for example PUT, gets a 405 response with the
      // same Allow header.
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
      // The page context names /sys_errore_jsp.jsp as the error page, requires a session, uses an
      // 8192-character buffer and autoflush. The buffer is what the catch block can later discard.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n\n\n\n");
      
	/* Check session-based authentication */ 
	FA.startTransactionIfNoUser(request,response,"qm_start","");
  
      out.write('\n');
      // The asset bundle markup is computed here but printed later inside the head element.
      java.lang.String _jspx_jbundle = AssetManager.basicBundle(session, application, request);
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
      // These anti-caching headers must be set before the response is committed; only whitespace
      // has been buffered so far, well under the 8192 buffer.
      response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
      response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
      response.setHeader("Pragma", "no-cache");
 // Start time for the rendering-time comment written into the footer.
 long t1 = System.currentTimeMillis(); 
	     
      LDecoder decoder = null;
  		LUser user = null;
  		LErrors errori = null;  
  		LContext contesto = null;
  		
  		/** Load objects */ 
  		start.initOggettiContesto(session,application,request.getHeader("Accept-Language"));
      // The four session objects are read only after initOggettiContesto has run for this request.
      // Later code calls methods on contesto, decoder and user directly, so this order must be
      // kept.
      contesto = (LContext)session.getAttribute("TPF_CONTESTO");
      decoder = (LDecoder)session.getAttribute("TPF_DECODER");
      user = (LUser)session.getAttribute("TPF_USER");
      errori = (LErrors)session.getAttribute("TPF_ERRORI");
      
      /* Error messaging */
  		java.lang.String _jspx_debugError = "";
  		// A pending error message is consumed once: it is copied for the onload script and the
  		// session attribute is removed, so the next render shows no message.
  		if (errori!=null) {
  			_jspx_debugError = errori.getError();
  			errori = null;
  			session.removeAttribute("TPF_ERRORI");
  		}
 				
  		/** Html tag generator helper */
  		HtmlGeneratorEx hg = new HtmlGeneratorEx(contesto,decoder);
  		// Layout preferences are cached in the session; when absent, they are rebuilt from the
  		// application and request and stored so later requests reuse them.
  		LayoutPrefsContainer lpc = 
  				(LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");

  		// If it's not found... it may be a new session, re-build it
  		if (lpc==null) {
  			lpc = new LayoutPrefsContainer(application,request);
  			session.setAttribute("LAYOUT_PREFS",lpc);
  		}
  		
  		/** Useful strings */
  		java.lang.String _jspx_appRoot = Web.getWebApp(request);
  		
  		/** select theme */
  		java.lang.String _jspx_theme = it.garlevan.app.queuemetrics.html.NoCache.getCurrentTheme(request, contesto);
  		
  		
      // Starts the head element; the output that follows mixes fixed markup with values printed
      // from the context and decoder.
      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(_jspx_jbundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true or false into the script. The envMode property defaults to "production", so an
      // unset property yields true.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload( session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
 // Logged-on users get the title text as is; other visitors get it passed through
 // lpc.securedString with "-" as the second argument.
 if (user.userLoggedOn()) {  
      out.write("\n    <title>");
      out.print("Example QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
 } else { 
      out.write("\n    <title>");
      out.print(lpc.securedString("Example QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request,contesto));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the integer WEB_DisableBackHistory setting and the error message. The
      // message is escaped by Tag.safeJSParmContent because it sits inside a double-quoted script
      // string.
      out.print(contesto.getI("WEB_DisableBackHistory"));
      out.write(", \"");
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(_jspx_debugError));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 
      /** Page identification */
  		java.lang.String _jspx_page = application.getRealPath(request.getServletPath());
  		java.lang.String _jspx_bodyclasses = "";

  		if (_jspx_page.contains("synchronizer.jsp")) {
  			_jspx_bodyclasses = "qm-synchro";
  		} else if (_jspx_page.contains("reports.jsp")) {
  			_jspx_bodyclasses = "qm-reports";
  		} else if (_jspx_page.contains("homepage")) {
  			_jspx_bodyclasses = "qm-homepage";
  		} else if (_jspx_page.contains("qa.jsp")) {
  			_jspx_bodyclasses = "qm-qa";
  		} else if (_jspx_page.contains("qap.jsp")) {
  			_jspx_bodyclasses = "qm-qap";
  		} else if (_jspx_page.contains("memo.jsp")) {
  			_jspx_bodyclasses = "qm-memo";
  		} else if (_jspx_page.contains("transcription.jsp")) {
  			_jspx_bodyclasses = "qm-transcription";
  		} else {
  			_jspx_bodyclasses = "qm-plain";
  			
  			if (_jspx_page.contains("qm_adm"))
  				_jspx_bodyclasses += " qm-admin";
  		}

  		
  		
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(_jspx_bodyclasses);
      // One POST form wraps the whole page, header to footer, so every button posts to the /tpf
      // endpoint with the two hidden fields below.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(_jspx_appRoot+"/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
      // Both logo branches link to the start page; only the class attribute differs, with the
      // anonymous branch passing it through lpc.securedString.
      if (user.userLoggedOn()) {
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
            } else {  
      out.write("\n      <div class=\"");
      out.print(lpc.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
            }    
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(lpc.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // The user's real name and class description are HTML-escaped with Str.safeHtml before printing,
 // because they come from user data.
 if (user.userLoggedOn()) {   
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print(Str.safeHtml(user.getRealName()));
      out.write(" | ");
      out.print(Str.safeHtml(user.getDesClasse()));
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
 // Header links appear only for a logged-on user, and the task link only when the user holds the
 // TASKS key; the TASKS_toBeDone count selects between the two task-link branches.
 if (user.userLoggedOn()) { 
 if (user.hasKey("TASKS")) {   
                if(contesto.getI("TASKS_toBeDone") > 0) {
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
      		} else {  
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");

              };			
              								// The RSS link is written only when RSS_TASKS holds a
              								// non-empty string; it opens in a separate window.
              								java.lang.String tsk_rss = contesto.getS("RSS_TASKS");
              								if (tsk_rss.length()>0) {
              									
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(tsk_rss);
      out.write("\" title=\"");
      out.print(decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");

              };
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
      // The flip menu is built from the context, user and decoder, then drawn as HTML in the
      // xMenu1 container.
      out.println(QmFlipMenu.generateQmFlipMenu(contesto,user,decoder).drawHtml(contesto));
      // The script shows the header menu while the pointer is over the hamburger. On leave it
      // waits 300 ms, then hides the menu unless the pointer's last coordinates fall inside the
      // menu box, whose top is extended 16 pixels upward.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');

	// Registers masterkey_abilitato.txt with the decoder under masterkeyAbilitato before any of
	// this page's form labels are looked up.
	decoder.load("masterkeyAbilitato", "masterkey_abilitato.txt", 0, 1);
	// The skill id decides whether a stored record is being edited. A value above zero enables
	// New, Clone and Delete; zero, for a record not yet saved, disables all three.
	int chiave_id = contesto.getI("TABSKILLS_skill_id");
	java.lang.String noStyle = "";

	// Default sort weight
	if (!contesto.defined("TABSKILLS_sk_sort_weight")) {
		contesto.putI("TABSKILLS_sk_sort_weight",10);
	}

  
      // On load, the page clears both hidden command fields, so a reload does not resend an old
      // command, and moves focus to the skill code box.
      out.write("\n\n<script defer>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"\";\n  setFocus( \"TABSKILLS_sk_code\" );\n}\n</script>\n\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <div class=\"L-row L-justify-spacebetween\">\n    <h2>");
      out.print(decoder.k("edit_record_skills_title"));
      out.write("</h2>\n    <!------------ Not editable items ---------------->\n    ");
      // Prints the read-only system fields for the TABSKILLS record, using the current skill id as
      // a string.
      out.print(GarlevanHtml.sysFields(contesto,decoder,"TABSKILLS","edit_record_id",contesto.getS("TABSKILLS_skill_id")));
      out.write("\n    \n  </div>\n\n  <div class=\"L-column L-gap-24\">\n    <div class=\"L-row L-gap-16\">\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABSKILLS_sk_code\">");
      out.print(decoder.k("edit_record_skills_code"));
      out.write("</label>\n        <div>");
      // noStyle is empty here and is passed to every text box.
      out.print(hg.textBox("TABSKILLS_sk_code", true, noStyle, 100));
      out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABSKILLS_sk_descr\">");
      out.print(decoder.k("edit_record_description"));
      out.write("</label>\n        <div>");
      out.print(hg.textBox("TABSKILLS_sk_descr", true, noStyle, 200));
      out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABSKILLS_sk_sort_weight\">");
      out.print(decoder.k("edit_record_skills_sort_weight"));
      out.write("</label>\n        <div>");
      out.print(hg.textBox("TABSKILLS_sk_sort_weight", true, noStyle, 200));
      out.write("</div>\n      </div>\n    </div>\n\n    <div class=\"L-row L-gap-16\">\n      <div class=\"L-column L-gap-8\">\n        <label for=\"\">");
      out.print(decoder.k("edit_record_skills_visibility"));
      out.write("</label>\n        <div>");
      out.print(hg.textBox("TABSKILLS_key_visible", true, noStyle, 200));
      out.write("</div>\n      </div>\n    </div>\n  </div>\n\n  <div class=\"L-row L-justify-spacebetween\">\n    ");
      // The back button sends the qm_cfg2_skills_list command with no parameter and is always
      // enabled.
      out.print(hg.iconButton("<span garlevan-icon='chevron-left'></span>"+decoder.k("edit_record_back"), true, "", "qm_cfg2_skills_list", "", "Q-button-tertiary"));
      out.write("\n    <div class=\"L-row L-gap-16\">\n        ");
      // New and Clone both send qm_cfg2_skills_edit, with N and C as the parameter; both stay
      // disabled until the record has an id.
      out.print(hg.button(decoder.k("edit_record_new"), chiave_id > 0, "", "qm_cfg2_skills_edit", "N", "Q-button-secondary"));
      out.write("\n        ");
      out.print(hg.button(decoder.k("edit_record_clone"), chiave_id > 0, "", "qm_cfg2_skills_edit", "C", "Q-button-secondary"));
      out.write("\n        ");
      // Delete runs the deleteSingleRecord script with the table name, the skill code and the id.
      // The code is escaped because it is embedded in a single-quoted script string.
      out.print(hg.buttonScript(decoder.k("edit_record_delete"), chiave_id > 0, "", "deleteSingleRecord(\'qm_cfg2_skills\',\'"+Tag.safeJSParmContent(contesto.getS("TABSKILLS_sk_code"))+"\',\'"+chiave_id+"\')", "Q-button-secondary"));
      out.write("\n    </div>\n    ");
      // Save is always enabled and sends qm_cfg2_skills_edit with S, so it works for both new and
      // existing records.
      out.print(hg.button(decoder.k("edit_record_save"), true, "", "qm_cfg2_skills_edit", "S"));
      out.write("\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
       // The footer logo follows the same pattern as the header logo: anonymous visitors get the
       // class and link passed through lpc.securedString.
       if (user.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref(\'");
      out.print("https://www.vendor.example");
      out.write("\')\" >\n          </div>  \n        ");
       } else {
      out.write("\n          <div class=\"");
      out.print(lpc.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref(\'");
      out.print(lpc.securedString("https://www.vendor.example", ""));
      out.write("\')\" >\n          </div>\n        ");
       } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(_jspx_appRoot);
      // The one-pixel image with id syskeepalive is placed in the footer's last-updated box.
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

	  		// The footer timestamp is the current date formatted with the decoder's
	  		// dateformat_completeshort pattern. Any failure, such as a bad pattern, falls back to
	  		// "LOCALE:" plus the decoder's locale, so the footer still renders.
	  		String pageLastUpdated = "";
        try {
          pageLastUpdated = U.gtData(decoder.k("dateformat_completeshort"), new java.util.Date() );
        } catch (Throwable t) {
          pageLastUpdated = "LOCALE:" + decoder.getLocale();
        }
            
      // Writes the elapsed time since t1 as an HTML comment. For example, t1 of 1000 and a current
      // time of 1042 gives "Page rendering took: 42ms".
      out.println("<!-- Page rendering took: " + (System.currentTimeMillis()-t1) + "ms -->");
// The session is invalidated only when USER_SESSION_ABANDON is defined, after every session read.
// The remaining output uses only local variables.
if (contesto.defined("USER_SESSION_ABANDON")) {
				session.invalidate();	
      out.println("<!-- Session abandon -->");
      
			} 
      out.write("\n\n      ");
 // Logged-on users see the version text and timestamp as is; others get the version text passed
 // through lpc.securedString first.
 if(user.userLoggedOn()) { 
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
      out.write('\n');
    } catch (final java.lang.Throwable t) {
      // SkipPageException ends the page quietly. For any other failure, a committed response is
      // flushed as far as it got; otherwise the buffered partial page is discarded so the error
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
          } catch (final java.io.IOException e) {}
        // The failure is handed to the page context, which forwards to the configured error page.
        // If the context was never created, it is wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // The page context is released in the finally block, on both the normal and the failure
      // path.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
