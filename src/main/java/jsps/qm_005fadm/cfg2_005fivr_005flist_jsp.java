/*
 * Renders a paged list page as a servlet on the Jasper runtime. It answers OPTIONS and refuses
 * methods other than GET, POST and HEAD. It then reads the context, decoder, user and error
 * objects that start.initOggettiContesto leaves in the session. Output is written in order: head,
 * header with user links and the flip menu, a search box, a SmartTableTransactor table over
 * "TABIVR" with pagination bars or a no-results box, and a footer. Session state is shared with
 * other pages: TPF_ERRORI is consumed and removed, LAYOUT_PREFS is cached, and
 * USER_SESSION_ABANDON can invalidate the session once the page is nearly written. Any exception
 * is handed to "/sys_errore_jsp.jsp".
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptIvr;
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
import it.garlevan.tpf.presentation.html.SmartTableTransactor;
import it.garlevan.tpf.presentation.html.XssFilter;
import it.garlevan.tpf.transaction.db.PagedTransactor;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public final class cfg2_005fivr_005flist_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps the paths of the included fragments to long values and is returned by getDependants. The
   * initial capacity of 7 matches the seven entries put in the static block.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(7);

  /**
   * Package names returned by getPackageImports, filled once in the static block and not changed
   * afterwards.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Fully qualified class names returned by getClassImports, filled once in the static block.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/20_qm_adm_searchbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/11_qm_adm_garlevan_pagination.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/30_qm_adm_noresultsbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/10_qm_adm_pagination_buttons.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(18);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.transaction.db");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(18);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.AssetManager");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.autenticazione.start");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.IconLib");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmFlipMenu");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmHtmlGenerator");
    _jspx_imports_classes.add("org.slf4j.Logger");
    _jspx_imports_classes.add("org.slf4j.LoggerFactory");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.KnownUrls");
    _jspx_imports_classes.add("it.garlevan.tpf.transaction.db.PagedTransactor");
  }

  /**
   * Both fields are volatile so the double-checked locking in the two getters below hands other
   * threads a fully built object, not a reference that is only partly published.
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
   * The first null check skips the lock once the factory exists. The second check, inside the
   * lock, stops two threads that both saw null from each building one.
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
   * Same double-checked pattern as _jsp_getExpressionFactory, built from this servlet's config on
   * first use.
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
   * Empty init and destroy hooks: the page keeps no resources of its own beyond the two lazy
   * fields.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Writes the whole page into the page context's buffered writer. Each branch below only chooses
   * which markup goes out, and the catch block turns any failure into a forward to the error page.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method check, so the error path can render this page whatever the
    // method of the failed request was.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; nothing below runs.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, such as PUT or DELETE, gets 405 with the same Allow header.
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
      // Arguments: error page "/sys_errore_jsp.jsp", session required, an 8192-character buffer
      // and autoflush. Because of the buffer, headers set further down still take effect until
      // that much output has been written.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n");
 
		FA.startTransactionIfNoUser(request, response, "qm_start", "");
        
      out.write('\n');

	// Kept in a local and printed first inside head.
	String basicBundle = AssetManager.basicBundle(session,  application, request);
	
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

// keep the page out of browser and proxy caches
response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
// These headers come after some newlines were written, but that output is still in the buffer, so
// the response is not committed and the headers are still sent.
response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader("Pragma", "no-cache");

// Start of the timing printed as an HTML comment in the footer.
long startMillis = System.currentTimeMillis();

// Must run before the four getAttribute calls below, which read the objects it places in the
// session under the TPF_ keys.
start.initOggettiContesto(session,  application, request.getHeader("Accept-Language"));
LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
LUser usr = (LUser) session.getAttribute("TPF_USER");
LErrors err = (LErrors) session.getAttribute("TPF_ERRORI");

// The error is consumed once: its text is copied and the attribute removed, so a reload does not
// show it again. With no error object, s_err stays empty and is passed to doOnLoad as such.
String s_err = "";
if(err != null){
	s_err = err.getError();
	err = null;
	session.removeAttribute("TPF_ERRORI");
	}

HtmlGeneratorEx html = new HtmlGeneratorEx(contesto, decoder);

		// Layout preferences are built at most once per session and reused from LAYOUT_PREFS on
		// later requests.
		LayoutPrefsContainer preferences = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
		if(preferences == null){
			preferences = new LayoutPrefsContainer(application, request);
			session.setAttribute("LAYOUT_PREFS", preferences);
			} 

String webApp = Web.getWebApp(request);

NoCache.getCurrentTheme( request, contesto );

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( basicBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true when the envMode system property is absent or equals "production". For
      // example, starting the JVM with envMode=dev prints false.
      out.print( System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");

		// Logged-on users get the title text as is; everyone else gets it passed through
		// preferences.securedString with "-" as the second argument.
		if(usr.userLoggedOn()){
		
      out.write("\n    <title>");
      out.print( "Acme Dashboard version 26.10.3" );
      out.write("</title>\n  ");

		} else{
		
      out.write("\n    <title>");
      out.print( preferences.securedString("Acme Dashboard version 26.10.3", "-"));
      out.write("</title>\n  ");
				
		}
	
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, contesto));
    
    
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the integer WEB_DisableBackHistory and the consumed error text. The text
      // goes through safeJSParmContent because it sits inside a double-quoted JavaScript string.
      out.print( contesto.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(s_err));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

  /* se nella url viene chiamata una di queste jsp, aggiungiamo
     l'id dello span come classe al body della pagina */
  String bodyClass = "";
  // The body class comes from the real file path of the servlet path, and the first name that
  // matches wins. A path containing "qm_adm" that matches none of the names gets "qm-plain
  // qm-admin". Note that "homepage" is matched without a ".jsp" suffix.
  String realPath = application.getRealPath(request.getServletPath());

  if (realPath.contains("synchronizer.jsp")){
    bodyClass = "qm-synchro";
  } else if (realPath.contains("reports.jsp")){
    bodyClass = "qm-reports";
  } else if (realPath.contains("homepage")){
    bodyClass = "qm-homepage";
  } else if (realPath.contains("qa.jsp")){
    bodyClass = "qm-qa";
  } else if (realPath.contains("qap.jsp")){
    bodyClass = "qm-qap";
  } else if (realPath.contains("memo.jsp")){
    bodyClass = "qm-memo";
  } else if (realPath.contains("transcription.jsp")){
    bodyClass = "qm-transcription";
  } else {
    bodyClass = "qm-plain";
    if (realPath.contains("qm_adm")) bodyClass += " qm-admin";
  }


      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( bodyClass  );
      out.write(" \" id=\"xBody\" >\n");
      // The single form posts to the web app's "/tpf" address. Its two hidden fields start empty
      // and are filled by page scripts before a submit; later scripts reach them as
      // document.forms[0].
      out.write("<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( webApp  );
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
// Both logo branches point at "./qm_start2.do". The anonymous branch takes its class name from
// preferences.securedString.
if (usr.userLoggedOn()) {
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('");
      out.print( "./qm_start2.do" );
      out.write("')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
} else { 
      out.write("\n      <div class=\"");
      out.print(preferences.securedString("qm-logo", "")  );
      out.write("\" onclick=\"myhref('");
      out.print( "./qm_start2.do" );
      out.write("')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
}
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('");
      out.print( "./qm_start2.do" );
      out.write("')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print( preferences.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");

			// The name and class line is written only for a logged-on user; both values go through
			// Str.safeHtml.
			if ( !usr.userLoggedOn() ){			    		
				// nop
			} else{
			    			
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print( Str.safeHtml(usr.getRealName()) );
      out.write(" | ");
            out.print( Str.safeHtml(usr.getDesClasse()) );
      out.write("\n          </div>\n      ");

        }
      
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'>");
      out.write("</span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( decoder.k("hdr_links") );
      out.write("\">\n\n\n        ");
// The whole link block is written only for logged-on users, and the task links only when the user
// has the "TASKS" key. Both branches on TASKS_toBeDone write a task link carrying the verb
// "qm_memo_load".
if (usr.userLoggedOn()) {
if ( usr.hasKey("TASKS") ){
            if ( contesto.getI("TASKS_toBeDone") > 0 ){
            
      out.write("<a class=\"qm-header-link-task\" data-verb=\"");
      out.print( "qm_memo_load" );
      out.write("\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'>");
      out.write("</span>\n            </a>");
 
            } else {
            
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"");
      out.print( "qm_memo_load" );
      out.write("\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'>");
      out.write("</span>\n              </a>");
 
            }
            // The RSS link appears only when the RSS_TASKS context string is non-empty, and it
            // opens in a separate window.
            String s_rssFeed = contesto.getS("RSS_TASKS");
            if (s_rssFeed.length() > 0){
            
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"");
      out.print( "qm_user_restart" );
      out.write("\" data-param=\"\" href=\"");
      out.print( s_rssFeed );
      out.write("\" title=\"");
      out.print( decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");

            }
          }
          
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"");
      out.print( "qm_user_restart" );
      out.write("\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'>");
      out.write("</span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"");
      out.print( "qm_user_page" );
      out.write("\" data-param=\"\" href= \"\" title=\"");
      out.print( decoder.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='info'>");
      out.write("</span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"");
      out.print( "qm_licence" );
      out.write("\" data-param=\"\" href= \"\" title=\"");
      out.print( decoder.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'>");
      out.write("</span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"");
      out.print( "./qm_start2.do" );
      out.write("\" data-verb=\"");
      out.print( "qm_start2" );
      out.write("\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'>");
      out.write("</span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"");
      out.print( "qm_logoff" );
      out.write("\" data-param=\"\" href= \"\" title=\"");
      out.print( decoder.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='sign-out'>");
      out.write("</span>\n        </a>\n\n\n        ");
}
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n");
      out.write("\n  <div id=\"xMenu1\">\n  ");

					// The flip menu is built from the context, user and decoder, and its HTML is
					// printed inside xMenu1.
					out.println(QmFlipMenu.generateQmFlipMenu(contesto,usr,decoder).drawHtml(contesto));
			
  out.write("\n  </div>\n\n</header>\n");
      out.write("\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
      out.write('\n');
      // When called, onLoadApplicativo sets TPF_VERBO to "qm_cfg2_ivr" followed by "_list", which
      // is "qm_cfg2_ivr_list", and TPF_XPAR1 to "WithQuery". A later submit of the form therefore
      // asks for this list again with the query applied.
      out.write("\n<script defer>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"");
      out.print( "qm_cfg2_ivr" );
      out.write("_list\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"WithQuery\";\n  //setFocus( \"");
      out.print(PagedTransactor.getQueryField("TABIVR"));
      // setFocusPath and stVerbPrefix are page globals that other client scripts read. The prefix
      // matches the verb root used by the edit and delete buttons below.
      out.write("\" );\n}\n\nvar page_enableAdminSearch = true;\nvar setFocusPath = \"");
      out.print(PagedTransactor.getQueryField("TABIVR"));
      out.write("\";\nvar stVerbPrefix = \"");
      out.print( "qm_cfg2_ivr" );
      out.write("\";\n</script>\n\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <div class=\"L-column L-gap-24\">\n    <h2>");
      out.print( decoder.k("edit_ivr_title") );
      out.write("</h2>\n\n    <div class=\"qm-editor-search\">\n      ");
      out.write("\n      ");
      out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
      // The search input's id and name both come from PagedTransactor.getQueryField("TABIVR"), so
      // the submitted text arrives under the field name that belongs to that table. Its shown
      // value is read back from the context and HTML-encoded.
      out.print( PagedTransactor.getQueryField("TABIVR") );
      out.write("\" name=\"");
      out.print( PagedTransactor.getQueryField("TABIVR") );
      out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
      out.print( XssFilter.encodeToHtml(contesto.getS(PagedTransactor.getQueryField("TABIVR"))) );
      out.write("\" placeholder=\"");
      out.print( decoder.k("tsk_lists_search")  );
      out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
      out.write("\n\n      <div class=\"qm-editor-button\">");
      // The create button carries the verb "qm_cfg2_ivr_edit" with parameter "N". The delete
      // button does not use a verb; it runs deleteSelected('qm_cfg2_ivr') in the browser.
      out.print( html.button( decoder.k("editor_create_new"), true, "", "qm_cfg2_ivr_edit", "N", "Q-button-primary") );
      out.write("</div>\n      <div>");
      out.print( html.buttonScript( decoder.k("editor_delete_selected"), true, "",  "deleteSelected('qm_cfg2_ivr')", "Q-button-secondary") );
      out.write("</div>\n    </div>\n\n    ");
 
		// The table is bound to the "TABIVR" key, the "qm_cfg2_ivr_list" verb and the sortings in
		// ptIvr.SORTINGS. All columns must be added before the counts and render calls below.
		SmartTableTransactor st = new SmartTableTransactor( contesto, "TABIVR", "qm_cfg2_ivr_list", 
		ptIvr.SORTINGS);
		
		// Four columns in order: a select checkbox whose header box calls selectAll, the code and
		// the description (with sort keys "by_k" and "by_v" and SafeHtmlDecor), and an edit button
		// column built with the page's HtmlGeneratorEx and the "qm_cfg2_ivr" prefix.
		st.addColumn( "<input type='checkbox' onclick='selectAll(this);'></input>", 0, "30px", new it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor());
		st.addColumn( decoder.k("edit_ivr_code"), 1,              "150px", "by_k", new it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor());
		st.addColumn( decoder.k("edit_ivr_description"), 2,       "200px", "by_v", new it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor());
		st.addColumn( "&nbsp;", 0, "20px", new it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor(html, "qm_cfg2_ivr" ));

		// The top bar appears only when the query matched rows. It shows the total, the previous
		// and next buttons and "page X of Y". With 45 matches, for example, it prints the 45 and
		// the page numbers that st reports.
		if (st.getNRigheTotaliQuery() > 0){

      out.write("\n    ");

      out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
      out.print( decoder.k("editor_items_found") );
      out.write(' ');
      out.print( st.getNRigheTotaliQuery());
      out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
      // Each button is enabled by hasPreviousPage or hasNextPage and sends the list verb with "P"
      // for previous or "N" for next.
      out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", st.hasPreviousPage(), "qm_cfg2_ivr_list", "P") );
      out.write("\n    ");
      out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", st.hasNextPage(), "qm_cfg2_ivr_list", "N") );
      out.write("\n    |\n    <div>");
      out.print( decoder.k("editor_n_page") );
      out.write(' ');
      out.print(st.getPaginaCorrenteQuery() );
      out.write(' ');
      out.print(decoder.k("editor_page_of") );
      out.write(' ');
      out.print(st.getNPagineTotaliQuery());
      out.write("</div>\n  </div>\n</div>\n");
      out.write("\n    ");

		}

      out.write("\n    ");
 
		// The rendered table depends on numRows, the rows of the current page, which is a
		// different counter from the query total that drives the pagination bars.
		if (st.numRows() > 0){	
			st.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
			out.println(st.render());
		} 

    // A zero total shows the no-results box in place of the bottom pager. Any other total repeats
    // the previous and next buttons under the table.
    if (st.getNRigheTotaliQuery() == 0){
      out.write("\n        ");
      out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
      out.print( decoder.k("editor_no_items_found") );
      out.write("\n  </div>\n</div>\n");
      out.write("\n    ");
 
    } else {
    
      out.write("\n    ");
      out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
      out.println( "<div>" + GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", st.hasPreviousPage(), "qm_cfg2_ivr_list", "P") + "</div>");
      out.write("\n  ");
      out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", st.hasNextPage(), "qm_cfg2_ivr_list", "N") );
      out.write("\n</div>\n");
      out.write("\n    ");

    }
    
      out.write("\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

String lastUpdated = "";
// Formats the current time with the localized pattern "dateformat_completeshort". Any Throwable,
// such as from a bad pattern, is replaced by "LOCALE:" plus the decoder's locale so the footer
// still renders.
try {
			Date d = new Date();
			lastUpdated = U.gtData(decoder.k("dateformat_completeshort"), d);
		} catch (Throwable e) { 
			lastUpdated = "LOCALE:"+ decoder.getLocale();
		} 

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
// Logged-on users get the fixed footer logo class and link; others get both through
// preferences.securedString.
if (usr.userLoggedOn()) {
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.vendor.example" );
      out.write("')\" >\n          </div>  \n        ");
} else { 
      out.write("\n          <div class=\"");
      out.print(preferences.securedString("qm-footer-logo", "")  );
      out.write("\" onclick=\"myhref('");
      out.print(preferences.securedString("https://www.vendor.example", "")  );
      out.write("')\" >\n          </div>\n        ");
}
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( webApp );
      // A 1x1 image under the web app's img folder with the id "syskeepalive".
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// Elapsed time from startMillis until this point, written into an HTML comment. The rest of the
// footer is not counted.
out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - startMillis) + "ms -->");
			// When the context defines USER_SESSION_ABANDON, the session is invalidated here,
			// after everything it holds has already been read. The objects held in locals stay
			// usable for the rest of this page.
			if(contesto.defined("USER_SESSION_ABANDON")){
				session.invalidate();
			  out.println("<!-- Session abandon -->");
				}
      out.write("\n\n      ");
// The version text is followed by lastUpdated; the anonymous branch passes the text through
// preferences.securedString.
if (usr.userLoggedOn()) {
      out.write("\n          ");
          out.print( "26.10.3 - " );
      out.write(' ');
        
      out.print( lastUpdated );
      out.write("\n      ");
} else { 
      out.write("\n          ");
          out.print(preferences.securedString("26.10.3 -"));
      out.write(' ');
        
      out.print( lastUpdated );
      out.write("\n      ");
}
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // A SkipPageException ends the page quietly. For anything else, a committed response is
      // flushed as far as it got; otherwise the buffer is cleared so the error page starts empty.
      // An IOException while doing this is ignored so the original error still reaches
      // handlePageException.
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
      // Runs on every path, including an early failure where the page context may still be null.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
