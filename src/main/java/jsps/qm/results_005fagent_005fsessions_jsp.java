/*
 * Renders the agent-sessions detail page in one pass through _jspService. It first screens the
 * HTTP method, then obtains the page context and writer and prepares the session context objects.
 * It writes a shared header with navigation links and user info, a report summary, a return button
 * and an exportable agent-sessions table, and finally a shared footer. Header, body and footer all
 * use the context, decoder, user and layout preferences that are read from session attributes near
 * the start. Any throwable other than SkipPageException goes to the page context's error handling,
 * and the page context is released in the finally block.
 */
package jsps.qm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DetailsDO;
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
import it.garlevan.tpf.common.debug.LTimer;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.el.ExpressionFactory;
import javax.servlet.DispatcherType;
import javax.servlet.ServletConfig;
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
 * The container calls _jspService once per request. The static sets and the map below only
 * describe which included fragments and which imports the page source uses.
 */
public final class results_005fagent_005fsessions_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Holds each included fragment path with a Long value and is returned by getDependants.
   * LinkedHashMap keeps the entries in the order they were added.
   */
  private static Map<String,Long> _jspx_dependants;

  static {
    _jspx_dependants = new LinkedHashMap<>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  private static final Set<String> _jspx_imports_packages;

  private static final Set<String> _jspx_imports_classes;

  static {
    // Package and class names imported by the page source, returned by getPackageImports and
    // getClassImports. Insertion order is kept.
    _jspx_imports_packages = new LinkedHashSet<>(23);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.debug");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.caricamento");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.caricamento.DataObjects");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.asterisk.logs");
    _jspx_imports_packages.add("java.text");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
  }

  static {
    _jspx_imports_classes = new LinkedHashSet<>(14);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.DO.SearchQuery");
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
   * Both fields are filled lazily. They are volatile so that a thread which sees a non-null
   * reference also sees the fully built object it points to.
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
   * Double-checked locking. The unsynchronized first test avoids taking the lock on every call
   * once the factory exists. The second test inside the lock stops two threads that both saw null
   * from each assigning a factory.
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
   * Same lazy, double-checked pattern as the expression factory, here keyed on the servlet config.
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

  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Writes the whole response in order: method check, page context setup, header, report body,
   * footer. The output goes through the buffered JspWriter, so an early failure can still be
   * cleared before anything reaches the client.
   */
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
        throws IOException, ServletException {

    // Error dispatches skip the method check. A request forwarded here as an error is therefore
    // rendered whatever method the failing request used.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and no body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets a 405 with the same Allow header.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    final PageContext pageContext;
    HttpSession session = null;
    final ServletContext application;
    final ServletConfig config;
    JspWriter out = null;
    final Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // The arguments are the error page "/sys_errore_jsp.jsp", session required, an 8192-byte
      // buffer, and autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                  "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // Kept in a separate variable so the catch block can still reach the writer after out has
      // been reassigned.
      _jspx_out = out;

out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

	// Computed before any header markup and printed inside the head element below.
	String basicBundle = AssetManager.basicBundle(session,application,request);
	
out.write('\n');
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");




		// HTML Header
		// ========================================================================================

		// Set to expire far in the past.
		response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
		// Set standard HTTP/1.1 no-cache headers.
		response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
		// Set standard HTTP/1.0 no-cache header.
		response.setHeader("Pragma", "no-cache");

		// Start of the timing that the footer reports as an HTML comment.
		long startTime = System.currentTimeMillis();
		
		
		//Dichiara il contesto con i suoi oggetti
		start.initOggettiContesto(session, application, request.getHeader("Accept-Language") );
		// These lookups run after initOggettiContesto, so any attributes that call puts in the
		// session are visible here.
		LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser usr = (LUser) session.getAttribute("TPF_USER");
		LErrors errori = (LErrors) session.getAttribute("TPF_ERRORI");
		// Stays empty when there is no pending error. When there is one, its message is taken and
		// the attribute removed, so the message is shown on this render only.
		String miniErrore = "";
		if (errori != null) {
			miniErrore = errori.getError();
			session.removeAttribute("TPF_ERRORI");
		}


		// Used further down to build the return button.
		HtmlGeneratorEx pen = new HtmlGeneratorEx(ctx,dec); // classe per disegnare elementi di html utili
		// Created once per session on the first render that finds no LAYOUT_PREFS attribute, then
		// reused from the session.
		LayoutPrefsContainer layoutPrefsContainer = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
		if(layoutPrefsContainer==null){
			layoutPrefsContainer = new LayoutPrefsContainer(application, request);
			session.setAttribute("LAYOUT_PREFS", layoutPrefsContainer);
		}
		String appName = Web.getWebApp(request);
		// If the web-app path is "/qm", images resolve under "/qm/img". The footer takes
		// spacer.gif from here.
		String theIMGdir = appName+"/img";
		String theIMGdirWithPrefix = theIMGdir;
		NoCache.getCurrentTheme(request, ctx);
		

out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
out.print( basicBundle );
out.write("\n\n  <script>\n      window.isProduction = ");
// Prints true or false into the script. envMode defaults to "production" when unset, so only an
// explicit other value, such as -DenvMode=dev, yields false.
out.print( System.getProperty("envMode","production").equals("production") );
out.write("\n  </script>\n\n  ");
out.print( AssetManager.hotReload(session,application,request) );
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( "UTF-8" );
out.write("\" />\n  ");
// Logged-on users get the plain title. Everyone else gets it through securedString with "-" as the
// second argument. The same logged-on/secured split recurs for the logo class, the footer logo and
// the version text.
if(usr.userLoggedOn()) {
out.write("\n    <title>");
out.print( "Northwind QueueMetrics version 26.10.3" );
out.write("</title>\n  ");
} else {
out.write("\n    <title>");
out.print( layoutPrefsContainer.securedString("Northwind QueueMetrics version 26.10.3", "-") );
out.write("</title>\n  ");
}
out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print( NoCache.favicon(request, ctx) );
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
// The first doOnLoad argument is the integer setting WEB_DisableBackHistory. The second is
// miniErrore, escaped by safeJSParmContent because it sits inside the double quotes written just
// before it.
out.print( ctx.getI("WEB_DisableBackHistory"));
out.write(", ");
out.write('"');
out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(miniErrore) );
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

		String cssClass = "qm-include";
		
		// the realpath contains the untouched page name
		String realpath = application.getRealPath(request.getServletPath());
		
		// The first matching branch wins, so order matters. A path containing both "reports.jsp"
		// and "qm_adm" gets only " qm-reports". A path like ".../qm_adm/users.jsp" matches none of
		// the named pages and becomes "qm-include qm-plain qm-admin".
		if(realpath.contains("synchronizer.jsp"))							{
			cssClass += " qm-synchro";
		} else if(realpath.contains("reports.jsp"))							{
			cssClass += " qm-reports";
		} else if(realpath.contains("homepage"))							{
			cssClass += " qm-homepage";
		}else if(realpath.contains("qa.jsp"))								{
			cssClass += " qm-qa";
		}else if(realpath.contains("qap.jsp"))								{
			cssClass += " qm-qap";
		}else if(realpath.contains("memo.jsp"))								{
			cssClass += " qm-memo";
		}else if(realpath.contains("transcription.jsp"))					{
			cssClass += " qm-transcription";
		}else{
			cssClass += " qm-plain";
			if(realpath.contains("qm_adm"))								{
				cssClass += " qm-admin";
			}
		}

out.write("\n\n<body class=\"qm-scrollbar ");
out.print( cssClass );
// The form posts to appName + "/tpf" and wraps the entire page up to the closing tag in the
// footer. It is therefore document.forms[0] for onLoadApplicativo.
out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
out.print( appName + "/tpf" );
out.write("\" encoding=\"");
out.print( "UTF-8" );
// Two hidden fields, TPF_VERBO and TPF_XPAR1, travel with every submit of this form.
out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print( "TPF_VERBO" );
out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print( "TPF_XPAR1" );
out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
// The logo links back to qm_start2.do in both branches. For logged-out visitors only the CSS class
// passes through securedString.
if(usr.userLoggedOn()) {
out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./");
out.print( "qm_start2.do" );
out.write("')\" title=\"");
out.print( dec.k("hdr_qmlogo_returntohomelink") );
out.write("\" >\n      </div>  \n    ");
} else {
out.write("\n      <div class=\"");
out.print( layoutPrefsContainer.securedString("qm-logo", "") );
out.write("\" onclick=\"myhref('./");
out.print( "qm_start2.do" );
out.write("')\" title=\"");
out.print( dec.k("hdr_qmlogo_returntohomelink") );
out.write("\" >\n      </div>\n    ");
}
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./");
out.print( "qm_start2.do" );
out.write("')\" title=\"");
out.print( dec.k("hdr_qmlogo_returntohomelink") );
out.write("\">\n      <img src=\"");
out.print( layoutPrefsContainer.getLogo() );
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
if(usr.userLoggedOn()) {
out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
// Name and class description are HTML-escaped with Str.safeHtml before being written.
out.print( Str.safeHtml(usr.getRealName()) );
out.write(" | ");
out.print( Str.safeHtml(usr.getDesClasse()) );
out.write("\n          </div>\n      ");
}
out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
out.print( dec.k("hdr_links") );
out.write("\">\n\n\n        ");

            // This block closes only after the logoff link. The task, RSS, reset, info, licence,
            // home and logoff links are therefore all emitted for logged-on users only.
            if(usr.userLoggedOn()){
              if (usr.hasKey("TASKS")) {
                // Both branches write the same task link apart from whitespace. TASKS_toBeDone
                // only chooses between them.
                if(ctx.getI("TASKS_toBeDone")>0){
                  out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
                  out.print( dec.k("hdr_tasks") );
                  out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
                }else {
                    out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
                    out.print( dec.k("hdr_tasks") );
                    out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
                }

                // The RSS link appears only for users holding the TASKS key and only when
                // RSS_TASKS is non-empty. Its value becomes the link target and opens in a "_new"
                // window.
                String RSS = ctx.getS("RSS_TASKS");
                if(RSS.length()>0){
              
out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
out.print( RSS );
out.write("\" title=\"");
out.print( dec.k("hdr_tasks_rss") );
out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
}
}
// These links carry data-verb and data-param attributes naming the action for each icon, for
// example qm_logoff for the sign-out icon.
out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
out.print( dec.k("hdr_resetquery") );
out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
out.print( dec.k("hdr_user") );
out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
out.print( dec.k("fp_licenceinfo") );
out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
out.print( dec.k("hdr_qmlogo_returntohomelink") );
out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
out.print( dec.k("hdr_logoff") );
out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");

      }
        
out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
// The flip menu is built from the context, the user and the decoder, then drawn against the
// context into the xMenu1 container.
out.println( QmFlipMenu.generateQmFlipMenu(ctx,usr,dec).drawHtml(ctx));
// Hovering the hamburger shows the menu. Leaving it starts a 300 ms timer that hides the menu
// unless the pointer is inside the menu box, whose top edge is extended 16 px upward. Entering the
// menu cancels that timer.
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write(' ');
out.write('\n');

  // The DetailsDO is held through a BasicDO reference. It is initialized with context, decoder,
  // user, application properties and app name before any of the report calls below use it.
  BasicDO bdo = new DetailsDO();
  bdo.initJsp(ctx, dec, usr, FA.props(application), appName);
  // Labels mark three checkpoints in page order: start, after the summary, after the sessions
  // table.
  LTimer lt = new LTimer();
  lt.label("Inizio");

// Clears the two hidden fields of the first form, the header form, so they start empty.
out.write("           \n\n            \n<script defer>          \nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
out.print( "TPF_VERBO" );
out.write(".value = \"\";\n\tdocument.forms[0].");
out.print( "TPF_XPAR1" );
out.write(".value = \"\";\n\n} \n</script>\n\n\n<h1>");
out.print( dec.k("cld_detail_of_agent_sessions") );
out.write("</h1>\n");
// Summary block, rendered above the return button and the detailed table.
out.println( bdo.computeReportDetails().render() );
out.write("\n\n\n\n");
lt.label("Dopo header");
out.write("\n\n<br>\n");
// Built from the localized cld_return label, a true flag, an inline 160px width and the name
// qm_res_agents.
out.print( pen.button( dec.k("cld_return"), true, "width: 160px", "qm_res_agents", "") );
out.write("\n<hr>\n\n\n\n\n<h2>");
out.print( dec.k("cld_session_agent_detail") );
out.write("</h2> \n");
// The export buttons take the same "AgentSessions" name that dispatch receives on the next lines.
out.print( bdo.exportButtons( dec , "DetailsDO", "AgentSessions") );
out.write('\n');
// Produces the agent-sessions table, which is written with a trailing newline.
out.println( bdo.dispatch("AgentSessions","" ).render() );
out.write(" \n");
lt.label("Finito AGENT SESSIONS");
out.write("\n\n\n");
out.write("  \n\n");
out.write('\n');
out.write("\n</div>\n</main>\n\n");
out.write('\n');
out.write(' ');
out.write(' ');

        // Click target for the footer logo. It is written raw for logged-on users and through
        // securedString otherwise.
        String urlLogo = "https://www.northwind.example";
	
	String refreshDate = "";
	// Formats the current date with the localized dateformat_completeshort pattern. Any Throwable
	// from that call falls back to "LOCALE:" followed by the decoder's locale, so the footer
	// always has a value to print.
	try {
	  refreshDate = U.gtData(dec.k("dateformat_completeshort") ,new Date());
	} catch (Throwable e1) {
          refreshDate = "LOCALE:"+dec.getLocale();
	} 
	
        // Scrive footer
out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
if(usr.userLoggedOn()) {
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print( urlLogo );
out.write("')\" >\n          </div>  \n        ");
} else {
out.write("\n          <div class=\"");
out.print( layoutPrefsContainer.securedString("qm-footer-logo", "") );
out.write("\" onclick=\"myhref('");
out.print( layoutPrefsContainer.securedString(urlLogo, "") );
out.write("')\" >\n          </div>\n        ");
}
// Writes a 1x1 spacer image with id syskeepalive from the image directory computed in the header.
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n" + 
          "        <img src=\"" + theIMGdirWithPrefix + "/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n"
          +"        ") ;
// Elapsed time since startTime, taken before the rest of the footer is written. A start at 1000 ms
// and a clock reading of 1250 ms print "Page rendering took: 250ms".
out.println( "<!-- Page rendering took: "+(System.currentTimeMillis()-startTime)+"ms -->");



		        	  
		  // Runs after every session attribute read. The rest of the footer uses only local
		  // variables fetched earlier, such as usr, layoutPrefsContainer and refreshDate.
		  if ( ctx.defined( "USER_SESSION_ABANDON" )  ){
		    // forced exit: invalidate the session
		    session.invalidate();
		    out.println("<!-- Session abandon -->");
		  }
		  
out.write("\n\n      ");
// Both branches print the version prefix followed by refreshDate. Logged-out visitors get the
// prefix through securedString.
if(usr.userLoggedOn()) {
out.write("\n          ");
out.print( "26.10.3 - " );
out.write(' ');
out.print( refreshDate );
out.write("\n      ");
} else {
out.write("\n          ");
out.print( layoutPrefsContainer.securedString( "26.10.3 -" ) );
out.write(' ');
out.print( refreshDate );
out.write("\n      ");
}
out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
// Closes the wrapper and the form opened in the header, so the footer is also inside the form.
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
out.write(' ');
out.write('\n');
out.write('\n');
} catch (Throwable t) {
// SkipPageException ends the page without error handling. For any other throwable, a committed
// response has its buffer flushed. Otherwise the buffer is discarded so the error output starts
// clean, and an IOException here is ignored.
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
    // With a page context, handling goes to the error page named in getPageContext. If
    // getPageContext itself failed, the throwable is wrapped in a ServletException.
    if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
    else throw new ServletException(t);
}
} finally {
    // Runs on success and on failure alike, so the page context is handed back to the factory
    // after every request.
    _jspxFactory.releasePageContext(_jspx_page_context);
}
}
}
