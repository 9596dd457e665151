/*
 * Renders the admin page that lists the numbers of one list: a header with logo, user details and
 * header links, a search box, a sortable paged table of numbers with select, edit, new and delete
 * controls, and a footer. _jspService does all the work on each request. It filters HTTP methods,
 * sets up the page context, and reads the context, decoder, user and any pending error from the
 * session. It then writes HTML to the JSP writer in document order. The list comes from a titled
 * table held in the context, and the rows come from a SmartTableTransactor bound to the
 * TABAMO_NUMBERS query.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptAmoNumbers;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.AttributesDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTableTransactor;
import it.garlevan.tpf.presentation.html.XssFilter;
import it.garlevan.tpf.presentation.html.decorators.decoderDecor;
import it.garlevan.tpf.transaction.db.PagedTransactor;

import java.util.Date;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

/**
 * Servlet for this page. The container calls _jspService once per request, and the two interfaces
 * let it ask for the page's included fragments and its import lists through the three getters
 * below.
 */
public final class cfg2_005famo_005fnumbers_005flist_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {


    /**
     * Shared factory that hands out the per-request PageContext in _jspService and takes it back
     * in the finally block.
     */
    private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

    /**
     * Maps each included fragment path to a long value and is returned by getDependants. It is
     * filled once in the static block and never changed afterwards.
     */
    private static Map<String,Long> _jspx_dependants;

    static {
        // LinkedHashMap keeps the fragments in insertion order when the container iterates them.
        _jspx_dependants = new java.util.LinkedHashMap<String,Long>(8);
        _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/admin-pages/21_qm_adm_transazione_standard.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/admin-pages/20_qm_adm_searchbox.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/admin-pages/11_qm_adm_garlevan_pagination.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/admin-pages/30_qm_adm_noresultsbox.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/admin-pages/10_qm_adm_pagination_buttons.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
    }

    /**
     * Package and class names reported through getPackageImports and getClassImports. Both sets
     * are filled once in the static block below.
     */
    private static final java.util.Set<String> _jspx_imports_packages;

    private static final java.util.Set<String> _jspx_imports_classes;

    static {
        _jspx_imports_packages = new java.util.LinkedHashSet<String>(18);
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
        _jspx_imports_classes = new java.util.LinkedHashSet<String>(22);
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.AttributesDecor");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.agentGroupsIconDecorator");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.configurazione.cfg2.ptAmoNumbers");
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
     * Both fields are volatile so the double-checked locking in the two lazy getters publishes a
     * fully built object to other threads.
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
     * Builds the expression factory on first use from the servlet context. The second null check
     * inside the lock stops two racing threads from each creating one, so every caller sees the
     * same instance.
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
     * Same lazy, once-only pattern as the expression factory, here for the instance manager built
     * from the servlet config.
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
     * Init and destroy hooks do nothing, so the page holds no resources beyond the two lazy
     * fields.
     */
    public void _jspInit() {
    }

    public void _jspDestroy() {
    }

    /**
     * Handles one request end to end. Output goes to a buffered writer, so an exception before the
     * buffer is flushed can still be replaced by the error page.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        // The method check is skipped for error dispatches, so this page can still render when
        // reached as an error target from any HTTP method.
        if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
            final java.lang.String _jspx_method = request.getMethod();
            // OPTIONS gets only the Allow header and an empty body.
            if ("OPTIONS".equals(_jspx_method)) {
                response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
                return;
            }
            // Any method other than GET, POST or HEAD gets a 405 with the same Allow header.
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
            // Content type is set before the page context is created, so the writer it returns
            // encodes UTF-8.
            response.setContentType("text/html;charset=UTF-8");
            // Arguments are the error page, a session that is required, an 8192-byte buffer and
            // autoflush. The buffer is what the catch block clears on failure.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        "/sys_errore_jsp.jsp", true, 8192, true);
            _jspx_page_context = pageContext;
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");


FA.startTransactionIfNoUser(request, response, "qm_start", "");
out.write('\n');

	// Asset bundle markup computed once here and printed into the head further down.
	final String _bundle = AssetManager.basicBundle(session, application, request);

out.write('\n');
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

	response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT");
	response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma","no-cache");


	// Start time for the render-duration comment written in the footer.
	long currentTS = System.currentTimeMillis();

	// Receives the browser's Accept-Language header and runs before any TPF_* session attribute is
	// read below.
	start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
	
	// Context, decoder and user are shared by every later section. The decoder supplies all
	// localized labels through k().
	LContext ctx  = (LContext)session.getAttribute( "TPF_CONTESTO" );
	LDecoder dec = (LDecoder)session.getAttribute("TPF_DECODER");
	LUser user = (LUser)session.getAttribute( "TPF_USER" );

	// A pending error is shown once only. It is read, then removed from the session, so a reload
	// does not show it again. With no error, errMess stays empty.
	LErrors err = (LErrors) session.getAttribute("TPF_ERRORI");
	String errMess = "";
	if(err != null) {
		errMess = err.getError(); 
		err = null;
		session.removeAttribute("TPF_ERRORI");
	}


	// Used only by the edit-button column decorator of the table.
	HtmlGeneratorEx genH = new HtmlGeneratorEx(ctx, dec);
	
	// Recupere le layout_container stocke en session
	LayoutPrefsContainer lprefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
	// Layout preferences are built once per session and cached there, so later requests reuse the
	// same container.
	if(lprefs == null) {
		lprefs = new LayoutPrefsContainer(application, request);
		session.setAttribute("LAYOUT_PREFS", lprefs);
	}

	
 	// Prefix for the form action and the keep-alive image path.
 	String webApp = Web.getWebApp(request);

	NoCache.getCurrentTheme(request, ctx);
	

out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
out.print( _bundle );
out.write("\n\n  <script>\n      window.isProduction = ");
// True when the envMode system property is absent or equals "production". For example, envMode=dev
// gives false.
out.print(System.getProperty("envMode", "production").equals("production"));
out.write("\n  </script>\n\n  ");
out.print( AssetManager.hotReload(session, application, request) );
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( "UTF-8");
out.write("\" />\n  ");

	  // Page title, header logo, footer logo and version text are each chosen by the same
	  // userLoggedOn test. For anonymous visitors each value goes through lprefs.securedString
	  // instead of being printed directly.
	  if (user.userLoggedOn() ) {
out.write("\n    <title>");
out.print( "Acme QueueMetrics version 26.10.3");
out.write("</title>\n  ");

	  } else {
out.write("\n    <title>");
out.print( lprefs.securedString("Acme QueueMetrics version 26.10.3", "-"));
out.write("</title>\n  ");

	  } 
out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print( NoCache.favicon(request, ctx) );
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
// doOnLoad receives the WEB_DisableBackHistory integer and the pending error. The error is escaped
// for use inside the double-quoted JavaScript string.
out.print( ctx.getI("WEB_DisableBackHistory") );
out.write(',');
out.write(' ');
out.write('"');
out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errMess) );
// addLocationAndThemeClasses tags the body with "page_" plus the URL's last path segment cut at
// the first dot. For example, .../qm_cfg2_amo_numbers_list.do gives page_qm_cfg2_amo_numbers_list.
// It also adds the theme class from window.Colors.
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

	// compute the class of the current page
	// from the JSP file name
	String realPath = application.getRealPath(request.getServletPath());
	// The first substring match on the real path wins. A path that matches none of the named pages
	// but contains qm_adm, as this admin page's path does, gets "qm-plain qm-admin".
	String bodyClass = "";
	if(realPath.contains("synchronizer.jsp")) {
		bodyClass = "qm-synchro";
	} else if(realPath.contains("reports.jsp")) {
		bodyClass ="qm-reports";
	} else if(realPath.contains("homepage")) {
		bodyClass =  "qm-homepage";
	} else if(realPath.contains("qa.jsp")) {
		bodyClass = "qm-qa";
	} else if(realPath.contains("qap.jsp")) {
		bodyClass = "qm-qap";
	} else if(realPath.contains("memo.jsp")) {
		bodyClass = "qm-memo";
	} else if(realPath.contains("transcription.jsp")) {
		bodyClass = "qm-transcription";
	} else {
		bodyClass = "qm-plain";
		if(realPath.contains("qm_adm")) {
			bodyClass += " qm-admin";
		}
	} 

out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print(bodyClass);
// The whole page sits in one POST form aimed at webApp + "/tpf". The hidden TPF_VERBO and
// TPF_XPAR1 fields carry the verb and parameter that the page's script sets before a submit.
out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
out.print( webApp);
out.print( "/tpf");
out.write("\" encoding=\"");
out.print( "UTF-8");
out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print( "TPF_VERBO");
out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print( "TPF_XPAR1");
out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
      // Logged-on users get the plain logo class. Anonymous visitors get it through securedString
      // with an empty second argument.
      if (user.userLoggedOn() ) {
out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( dec.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>  \n    ");
      } else {
out.write("\n      <div class=\"");
out.print( lprefs.securedString("qm-logo", ""));
out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( dec.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>\n    ");
      }
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( dec.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n      <img src=\"");
out.print( lprefs.getLogo());
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
      // Real name and user class are HTML-escaped because they come from user data.
      if (user.userLoggedOn() ) {
out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
out.print( Str.safeHtml(user.getRealName()));
out.write(' ');
out.write('|');
out.write(' ');
out.print( Str.safeHtml(user.getDesClasse()));
out.write("\n          </div>\n      ");
      }
out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
out.print( dec.k("hdr_links"));
out.write("\">\n\n\n        ");
 // The header links are written only for logged-on users. The task and RSS links also require the
 // TASKS key.
 if ( user.userLoggedOn() ) { 
if ( user.hasKey("TASKS") ){ 

if ( ctx.getI("TASKS_toBeDone") > 0 ) {
out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print( dec.k("hdr_tasks"));
out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
} else {
out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print( dec.k("hdr_tasks"));
out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
}
		
String rss = ctx.getS("RSS_TASKS");
// The RSS link appears only when RSS_TASKS is non-empty, and it opens in a separate target window.
if ( rss.length() > 0 ) {
out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
out.print( rss );
out.write("\" title=\"");
out.print( dec.k("hdr_tasks_rss"));
out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
}
}
// Each header link names its action in data-verb and data-param. Only the home link also has a
// real href to qm_start2.do.
out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
out.print( dec.k("hdr_resetquery"));
out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
out.print( dec.k("hdr_user"));
out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
out.print( dec.k("fp_licenceinfo"));
out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
out.print( dec.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
out.print( dec.k("hdr_logoff"));
out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
}
out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
// The flip menu is rebuilt on every request from the current context, user and decoder.
out.println( QmFlipMenu.generateQmFlipMenu(ctx, user, dec).drawHtml(ctx) );
// Leaving the hamburger starts a 300 ms hide timer. When it fires, the menu stays open only if the
// cursor was inside the menu's box, whose top is widened 16 px upward to cover the gap. Entering
// the menu cancels the timer.
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write('\n');



// decoding table used by the state column
dec.load("amo_number_states", "amo_number_states.txt", 0, 1);




	// Reads the parent list from row 0 of the titled table stored in the context. Queue and list
	// name go into the heading, and listId goes to the back button.
	LTitledTable ltList = (LTitledTable) ctx.getLt("TABAMO_NUMBERS__depOnList_ltInfo");
	String queue = ltList.getS(0, "nome_coda");
	String listId = ltList.getS(0, "amo_list_id");
	String listName = ltList.getS(0, "list_name");
	
	String lbl_pageTitle       = dec.k("carea_search");

out.write("\n\n");
// onLoadApplicativo presets the verb to "qm_cfg2_amo_numbers" + "_list" and XPAR1 to "WithQuery",
// so a plain form submit such as Enter in the search box posts that verb and parameter.
out.write("<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
out.print( "TPF_VERBO");
out.write(".value = \"");
out.print( "qm_cfg2_amo_numbers");
out.write("_list\";\n    document.forms[0].");
out.print( "TPF_XPAR1");
out.write(".value = \"WithQuery\";\n}\n</script>\n");
out.write("\n\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h2 class=\"L-row\">");
// Breadcrumb heading of queue, then list name, then label. Queue and list name are escaped. The
// label comes from the decoder and is printed as is.
out.print( Str.safeHtml(queue) + "<span garlevan-icon='chevron-right'></span>" + Str.safeHtml(listName) + "<span garlevan-icon='chevron-right'></span>" + dec.k("edit_amo_numbers_list"));
out.write("</h2>\n    <div class=\"qm-editor-search L-justify-spacebetween\">\n      <div class=\"L-row L-gap-16\">\n        ");
// Back button that calls qm_cfg2_amo_lists_edit with the parent list id.
out.println( GarlevanHtml.tertiaryButton("<span garlevan-icon='chevron-left'></span>" + dec.k("edit_record_back"), true, "qm_cfg2_amo_lists_edit", listId) );
out.write("\n        ");
out.write("\n        ");

	// The query field name for TABAMO_NUMBERS serves as the input's id, its name and its context
	// key. The value the user searched for is therefore shown again, HTML-encoded, after the page
	// reloads.
	String inputbox_id        = PagedTransactor.getQueryField("TABAMO_NUMBERS");
	String searchPlaceholder  = dec.k("tsk_lists_search");

out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
 out.print( inputbox_id); 
out.write("\" name=\"");
 out.print( inputbox_id); 
out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
out.print( XssFilter.encodeToHtml(ctx.getS(inputbox_id)));
out.write("\" placeholder=\"");
out.print( searchPlaceholder );
out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
out.write("\n      </div>\n      <div class=\"L-row L-gap-16\">\n        ");
// "N" here is the parameter of the edit verb. The pager reuses "N" for next page, but on the list
// verb.
out.println( GarlevanHtml.secondaryButton(dec.k("edit_record_new"), true, "qm_cfg2_amo_numbers_edit", "N") );
// deleteSelected receives the table verb prefix and works on the rows ticked in the select column.
out.write("\n        <button class=\"Q-button-secondary\" onclick=\"deleteSelected('");
out.print( "qm_cfg2_amo_numbers");
out.write("')\" >");
out.print( dec.k("editor_delete_selected"));
out.write("</button>\n      </div>\n    </div>\n\n      ");

	// Binds the table to the TABAMO_NUMBERS query. It uses this page's list verb for sort and
	// paging requests, and ptAmoNumbers.SORTINGS as the allowed sort orders.
	SmartTableTransactor st_cfg = new SmartTableTransactor(ctx, "TABAMO_NUMBERS", "qm_cfg2_amo_numbers_list", ptAmoNumbers.SORTINGS);
	// The numeric argument is the row field each column reads. The select and edit columns both
	// use field 0 and pass no sort name. The data columns read fields 1 to 5, each with the sort
	// name "nome".
	st_cfg.addColumn( "<input type='checkbox' onclick='selectAll(this);'></input>", 0, "30px",  new SelectDecor() ); 
	st_cfg.addColumn( dec.k("edit_amo_number"), 1, "150px", "nome", new SafeHtmlDecor() ); 
	st_cfg.addColumn( dec.k("edit_amo_attributes"), 2, "150px", "nome", new AttributesDecor() );
	st_cfg.addColumn( dec.k("edit_amo_valid_from"), 3, "150px", "nome", new SafeHtmlDecor() );
	// State codes are shown through the decoding table loaded above rather than as raw values.
	st_cfg.addColumn( dec.k("edit_amo_state"), 4, "150px", "nome", new decoderDecor(dec, "amo_number_states") );
	st_cfg.addColumn( dec.k("edit_amo_retry_no"), 5, "150px", "nome", new SafeHtmlDecor() );
	st_cfg.addColumn( "&nbsp;", 0, "20px", new PtButtonModificaDecor(genH, "qm_cfg2_amo_numbers") ); 
	
	// The top pager appears only when the query found at least one row. It shows the total count
	// and "page X of Y" from the transactor.
	if(st_cfg.getNRigheTotaliQuery() > 0) {

out.write("\n\n      ");
out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
out.print( dec.k("editor_items_found") );
out.write(' ');
out.print( st_cfg.getNRigheTotaliQuery() );
out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
// Previous and next buttons post "P" or "N" to the list verb. Each is enabled only when
// hasPreviousPage or hasNextPage says that page exists.
out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", st_cfg.hasPreviousPage(), "qm_cfg2_amo_numbers_list", "P") );
out.write("\n    ");
out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", st_cfg.hasNextPage(), "qm_cfg2_amo_numbers_list", "N") );
out.write("\n    |\n    <div>");
out.print( dec.k("editor_n_page"));
out.write(' ');
out.print( st_cfg.getPaginaCorrenteQuery());
out.write(' ');
out.print( dec.k("editor_page_of"));
out.write(' ');
out.print( st_cfg.getNPagineTotaliQuery());
out.write("</div>\n  </div>\n</div>\n");
out.write("\n\n      ");
}
out.write("\n      ");
// The table renders only when the current page holds rows. numRows counts this page, while
// getNRigheTotaliQuery counts the whole query.
if( st_cfg.numRows() > 0 ) {
			st_cfg.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
		out.println( st_cfg.render() );
		}

// A zero total shows the "no items" message. Otherwise a second pager is written below the table,
// with the same P/N parameters as the top one.
if(st_cfg.getNRigheTotaliQuery() == 0) {
out.write("\n      ");
out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
out.print( dec.k("editor_no_items_found"));
out.write("\n  </div>\n</div>\n");
out.write("\n      ");
 } else { 
out.write("\n\n      ");
out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
// Only the previous button is wrapped in its own div in this bottom pager.
out.println( "<div>" + GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", st_cfg.hasPreviousPage(), "qm_cfg2_amo_numbers_list", "P") + "</div>" );
out.write("\n  ");
out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", st_cfg.hasNextPage(), "qm_cfg2_amo_numbers_list", "N") );
out.write("\n</div>\n");
out.write("\n\n      ");
 } 
out.write("\n  </div>\n</div>\n\n");
out.write('\n');
out.write("\n</div>\n</main>\n\n");
out.write('\n');
out.write(' ');
out.write(' ');

	// Footer timestamp formatted with the locale's dateformat_completeshort pattern. Any
	// Throwable, such as an unusable pattern, falls back to "LOCALE:" plus the decoder locale, so
	// the footer still renders.
	String lastUpdated = "";
	try {

	    lastUpdated = U.gtData(dec.k("dateformat_completeshort"), new Date());

   	} catch(Throwable e) {
	    lastUpdated = "LOCALE:" +dec.getLocale();
	}
	

out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
      if (user.userLoggedOn() ) {
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print( "https://www.acme.example");
out.write("')\" >\n          </div>  \n        ");
      } else {
out.write("\n          <div class=\"");
out.print( lprefs.securedString("qm-footer-logo", ""));
out.write("\" onclick=\"myhref('");
out.print( lprefs.securedString("https://www.acme.example", ""));
out.write("')\" >\n          </div>\n        ");
      }
// The 1x1 spacer image carries the id syskeepalive and is loaded from the web-app prefix.
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
out.print( webApp );
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

			// Elapsed milliseconds since the start of rendering, written as an HTML comment. For
			// example, a start of 1000 and a now of 1042 gives "42ms". Footer text written after
			// this point is not included.
			out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - currentTS) + "ms -->");
	  
			// The session is invalidated only after every session read in this request is done.
			// Invalidating it earlier would make the getAttribute calls throw
			// IllegalStateException.
			if (ctx.defined("USER_SESSION_ABANDON")) {
				session.invalidate();
				out.println("<!-- Session abandon -->");
			}
	    	
      
out.write("\n\n      ");
 // Version and date line. For anonymous visitors the version text goes through securedString.
 if (user.userLoggedOn() ) { 
out.write("\n          ");
out.print( "26.10.3" + " - ");
out.write(' ');
out.print( lastUpdated );
out.write("\n      ");
} else {
out.write("\n          ");
out.print( lprefs.securedString("26.10.3" +  " -"));
out.write(' ');
out.print( lastUpdated );
out.write("\n      ");
} 
out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
out.write('\n');
} catch (Throwable t) {
if (!(t instanceof SkipPageException)){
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
// Runs on success and on failure, so each request returns its page context to the factory.
_jspxFactory.releasePageContext(_jspx_page_context);
}
}
}
