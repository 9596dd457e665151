/*
 * Renders the transcription page as one HTML response. It first filters HTTP methods, then sets
 * no-cache headers and reads the per-session context, decoder, user and error objects. It then
 * writes the head with script bundles, a header with logo, user details and links that carry a
 * data-verb value, an empty transcription mount point fed from two context values, and a footer
 * with render time and date. Shared state lives in session attributes such as TPF_CONTESTO,
 * TPF_USER and LAYOUT_PREFS, which must be read only after start.initOggettiContesto runs. A
 * pending TPF_ERRORI message is shown once, and any failure goes to the page context's error
 * handling.
 */
package jsps;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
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
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

/**
 * Page servlet whose static sets and map describe its included fragments and imports to the JSP
 * container, while _jspService does all the per-request work.
 */
@SuppressWarnings("FieldCanBeLocal")
public final class transcription_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

    private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();
    private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;
    static {
        // Four included fragments, each paired with a last-modified timestamp; getDependants hands
        // this map to the container, which compares the timestamps to decide when the page is
        // stale.
        _jspx_dependants = new java.util.LinkedHashMap<>(4);
        _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/spinner_div.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
    }

    private static final java.util.Set<java.lang.String> _jspx_imports_packages;

    private static final java.util.Set<java.lang.String> _jspx_imports_classes;

    static {
        // Package imports exposed through getPackageImports so the container can resolve
        // unqualified names in expression language; the class imports below serve the same purpose
        // one class at a time.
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
        _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
        _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
        _jspx_imports_packages.add("java.util");
    }

    static {
        _jspx_imports_classes = new java.util.LinkedHashSet<>(12);
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.AssetManager");
        _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.autenticazione.start");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.IconLib");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmFlipMenu");
        _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmHtmlGenerator");
        _jspx_imports_classes.add("org.slf4j.Logger");
        _jspx_imports_classes.add("org.slf4j.LoggerFactory");
        _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.KnownUrls");
    }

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
     * Double-checked lazy initialisation: the first null test avoids locking on every call, and
     * the second, under the lock on this, stops two threads from both building the factory; the
     * field is volatile so a thread that sees it non-null also sees it fully set.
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
     * Same double-checked pattern as the expression factory, built once per servlet instance from
     * the servlet config.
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

    public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
                    throws java.io.IOException, javax.servlet.ServletException {

        final java.lang.String _jspx_method = request.getMethod();
        // The method filter is skipped for error dispatches, so an error page reached from any
        // method still renders. Example: OPTIONS gets only the Allow header and an empty body;
        // DELETE gets the same header plus a 405.
        if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
            if ("OPTIONS".equals(_jspx_method)) {
                response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
                return;
            }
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
        JspWriter out = null;
        final java.lang.Object page = this;
        JspWriter _jspx_out = null;
        PageContext _jspx_page_context = null;

        try {
            response.setContentType("text/html;charset=UTF-8");
            // Page context with "/sys_errore_jsp.jsp" as error page, a session required, an
            // 8192-byte buffer and autoflush; because output is buffered, the headers set further
            // down still reach the client, since little has been written when they are set.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        "/sys_errore_jsp.jsp", true, 8192, true);
            _jspx_page_context = pageContext;
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;
            out.write("\n\n\n\n\n\n");
    // Computed before any markup so the bundle can be printed inside the head.
    String introduction_bundle = AssetManager.transcriptionBundle(session, application, request);
    out.write('\n');
    out.write('\n');
            out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 
    // These three headers together ask HTTP/1.0 and HTTP/1.1 clients and proxies not to cache or
    // store the page, so each visit re-renders with fresh session data.
    response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT"); // Date in the past

    response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0"); //HTTP 1.1

    response.setHeader("Pragma", "no-cache"); //HTTP 1.0
    
	// Start time for the render duration that is printed as an HTML comment in the footer.
	long t1 = System.currentTimeMillis();

    // Must run before the session reads below; those attributes are cast straight from the
    // session, and only TPF_ERRORI is tested for null.
    start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
	
	// ----------------------------
	// Standard components TPF
	// ----------------------------
	LContext t_contesto = (LContext)session.getAttribute("TPF_CONTESTO");
	LDecoder t_decoder = (LDecoder)session.getAttribute("TPF_DECODER");
	LUser t_user = (LUser)session.getAttribute("TPF_USER");
	LErrors t_errori = (LErrors)session.getAttribute("TPF_ERRORI");
	String t_finestraErrori = "";
	// The pending error text is consumed once: it is removed from the session so a reload does not
	// show it again, and it is handed to doOnLoad in the head script.
	if (t_errori != null) {
        t_finestraErrori = t_errori.getError();
        t_errori = null;
        session.removeAttribute("TPF_ERRORI");
	}
	HtmlGeneratorEx t_html_gen = new HtmlGeneratorEx(t_contesto, t_decoder);

    // Layout preferences are created on first use and cached in the session, so later requests in
    // the same session reuse one container.
    LayoutPrefsContainer c = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
    if (c==null) {
        c = new LayoutPrefsContainer(application, request);
        session.setAttribute("LAYOUT_PREFS", c);
    }

    // Context prefix reused for the form action, the font URL and the keep-alive spacer image.
    String webApp = Web.getWebApp(request);

    // Retrieve current theme
    NoCache.getCurrentTheme(request, t_contesto);

    out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
    out.print(introduction_bundle);
    out.write("\n\n  <script>\n      window.isProduction = ");
    // Prints a bare JavaScript true or false; with no envMode system property the default
    // "production" makes it true.
    out.print( System.getProperty("envMode", "production").equals("production") );
    out.write("\n  </script>\n\n  ");
    out.print( AssetManager.hotReload(session, application, request) );
    out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print("UTF-8");
    out.write("\" />\n  ");
 // Logged-on users get the plain title; otherwise the text goes through the layout container's
 // securedString with "-" as second argument. The same split by login state repeats for the logo
 // class, the footer logo and the version line.
 if (t_user.userLoggedOn()) { 
    out.write("\n    <title>");
    out.print("Acme QueueMetrics version 26.10.3"); 
    out.write("</title>\n  ");
} else { 
    out.write("\n    <title>");
    out.print( c.securedString("Acme QueueMetrics version 26.10.3", "-")); 
    out.write("</title>\n  ");
} 
    out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
    out.print( it.garlevan.app.queuemetrics.html.NoCache.favicon(request, t_contesto) );
    out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
    // doOnLoad receives the WEB_DisableBackHistory integer and the consumed error text;
    // safeJSParmContent prepares the text for the double-quoted JavaScript string it is placed in.
    out.print( t_contesto.getI("WEB_DisableBackHistory"));
    out.write(",");
    out.write(" ");
    out.write('"');
    out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(t_finestraErrori));
    out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
    

            String bodyClass = "";

            // Body class chosen by substring tests on the page's real path, where the first match
            // wins. This page ends in transcription.jsp and gets "qm-transcription". A path
            // containing only "qm_adm", such as one ending in qm_adm_users.jsp, falls to the
            // default and gets "qm-plain qm-admin".
            String path = application.getRealPath(request.getServletPath()); // here is the page name like : C:/Progetti/.../WebContent/pages.../synchronizer.jsp

            // SYNCHRO
            if (path.contains("synchronizer.jsp")) {
                bodyClass = "qm-synchro";
            // REPORTS
            } else if (path.contains("reports.jsp")) {
                bodyClass = "qm-reports";
            // HOMEPAGE
            } else if (path.contains("homepage")) {
                bodyClass = "qm-homepage";
            // QA
            } else if (path.contains("qa.jsp")) {
                bodyClass = "qm-qa";            
            // QAP
            } else if (path.contains("qap.jsp")) {
                bodyClass = "qm-qap";
            // MEMO
            } else if (path.contains("memo.jsp")) {
                bodyClass = "qm-memo";
            // TRANSCRIPTION
            } else if (path.contains("transcription.jsp")) {
                bodyClass = "qm-transcription";
            // DEFAULT
            } else {

                bodyClass = "qm-plain";

                // The admin marker is added only in the default branch, so an admin path that also
                // matches one of the named pages keeps that page's single class.
                if (path.contains("qm_adm")) {
                    bodyClass = bodyClass + " qm-admin"; 
                }
            }
            
            
    out.write("\n\n<body class=\"qm-scrollbar qm-include ");
    out.print(bodyClass);
    // The whole header, body and footer sit inside one POST form aimed at the webapp's /tpf path;
    // the hidden TPF_VERBO and TPF_XPAR1 fields are written here with empty values.
    out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
    out.print( webApp ); out.print("/tpf");
    out.write("\" encoding=\"");
    out.print("UTF-8");
    out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
    out.print("TPF_VERBO");
    out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
    out.print("TPF_XPAR1");
    out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 if (t_user.userLoggedOn()) { 
    out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
    out.print( t_decoder.k("hdr_qmlogo_returntohomelink") );
    out.write("\" >\n      </div>  \n    ");
 } else { 
    out.write("\n      <div class=\"");
    out.print(c.securedString("qm-logo", ""));
    out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
    out.print( t_decoder.k("hdr_qmlogo_returntohomelink") );
    out.write("\" >\n      </div>\n    ");
 } 
    out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
    out.print( t_decoder.k("hdr_qmlogo_returntohomelink") );
    out.write("\">\n      <img src=\"");
    out.print( c.getLogo() );
    out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // Real name and class description pass through Str.safeHtml before being written into the user
 // info box, and the box appears only when a user is logged on.
 if (t_user.userLoggedOn()) { 
    out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
    out.print(  Str.safeHtml(t_user.getRealName()) );
    out.write(' ');
    out.write('|');
    out.write(' ');
    out.print(  Str.safeHtml(t_user.getDesClasse()) );
    out.write("\n          </div>\n      ");
 } 
    out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
    out.print( t_decoder.k("hdr_links") );
    out.write("\">\n\n\n        ");
 // All header links appear only for logged-on users; the tasks link also needs the TASKS key. Both
 // branches of the TASKS_toBeDone test write the same anchor apart from whitespace, so the count
 // does not change the markup.
 if (t_user.userLoggedOn()) { 
 if (t_user.hasKey("TASKS")) { 
 if (t_contesto.getI("TASKS_toBeDone") > 0) { 
    out.write("<a class=\"qm-header-link-task\" data-verb=\"");
    out.print("qm_memo_load");
    out.write("\" data-param=\"\" href=\"\" title=\"");
    out.print( t_decoder.k("hdr_tasks") );
    out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
   } else { 
    out.write(" <a class=\"qm-header-link-task\" data-verb=\"");
    out.print("qm_memo_load");
    out.write("\" data-param=\"\" href=\"\" title=\"");
    out.print( t_decoder.k("hdr_tasks") );
    out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 
 // RSS
                            String rss = t_contesto.getS("RSS_TASKS");
                            // The RSS link is written only when RSS_TASKS is non-empty; its value
                            // becomes the href and opens in a window targeted "_new".
                            if (rss.length() > 0) {
            out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"");
            out.print("qm_user_restart");
            out.write("\" data-param=\"\" href=\"");
            out.print( rss );
            out.write("\" title=\"");
            out.print( t_decoder.k("hdr_tasks_rss") );
            out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
   } 
 } 
    out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"");
    out.print("qm_user_restart");
    out.write("\" data-param=\"\" href=\"\" title=\"");
    out.print( t_decoder.k("hdr_resetquery") );
    out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"");
    out.print("qm_user_page");
    out.write("\" data-param=\"\" href= \"\" title=\"");
    out.print( t_decoder.k("hdr_user") );
    out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"");
    out.print("qm_licence");
    out.write("\" data-param=\"\" href= \"\" title=\"");
    out.print( t_decoder.k("fp_licenceinfo") );
    out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"");
    out.print("qm_start2");
    out.write("\" title=\"");
    out.print( t_decoder.k("hdr_qmlogo_returntohomelink") );
    out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"");
    out.print("qm_logoff");
    out.write("\" data-param=\"\" href= \"\" title=\"");
    out.print( t_decoder.k("hdr_logoff") );
    out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
    out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
    // The flip menu is built from the context, user and decoder, then drawn to HTML with the
    // context and written in one call.
    out.println(QmFlipMenu.generateQmFlipMenu(t_contesto, t_user, t_decoder).drawHtml(t_contesto));
    // Hovering the hamburger shows the menu. Leaving it waits 300 ms, then hides the menu unless
    // the pointer was inside the menu's box, widened 16 px upward. Example: a menu at top 100 and
    // 200 px tall accepts clientY from 84 to 300. Entering the menu cancels the pending hide, and
    // leaving the menu hides it at once.
    out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
    out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
    out.write('\n');

  // Called after the header has been written and before the body content, with "qm_start" and an
  // empty string as its arguments.
  FA.startTransactionIfNoUser(request, response,
                  "qm_start",
                  "");

    // The font is served from the webapp's own img/fonts folder, so its URL needs the context
    // prefix.
    out.write("\n\n<style>\n\t@font-face {\n\t    font-family: \"Open Sans\";\n\t    src: url(");
    out.print( webApp );
    out.write("/img/fonts/OpenSans-Regular.ttf);\n\t}\n</style>\n\n");
    // Spinner markup shown in the body before the transcription content fills the mount point.
    out.write("<div class=\"sk-cube-grid\" style=\"margin-top: 25%; margin: auto;\" id=\"spinner\">\n        <div class=\"sk-cube sk-cube1\"></div>\n        <div class=\"sk-cube sk-cube2\"></div>\n        <div class=\"sk-cube sk-cube3\"></div>\n        <div class=\"sk-cube sk-cube4\"></div>\n        <div class=\"sk-cube sk-cube5\"></div>\n        <div class=\"sk-cube sk-cube6\"></div>\n        <div class=\"sk-cube sk-cube7\"></div>\n        <div class=\"sk-cube sk-cube8\"></div>\n        <div class=\"sk-cube sk-cube9\"></div>\n</div>    ");
    out.write("\n\n<script>\n    var CurrentLanguage = ");
    // Both context strings are printed unquoted as the right-hand side of JavaScript assignments,
    // so they must already hold valid JavaScript literals such as JSON; the empty #transcription
    // div that follows is where the page content is mounted.
    out.print( t_contesto.getS( "TRANSCRIPTION_LanguageLabels") );
    out.write(";\n    var EnvironmentSetup = ");
    out.print( t_contesto.getS( "TRANSCRIPTION_cfg") );
    out.write(";\n</script>\n\n<div id=\"transcription\"></div>\n\n");
    out.write('\n');
    out.write("\n</div>\n</main>\n\n");
    out.write('\n');
    out.write(' ');
    out.write(' ');
     // Footer date uses the decoder's dateformat_completeshort pattern; any Throwable falls back
     // to "LOCALE:" plus the decoder's locale, so the footer always gets some text.
     String t_decoBottomCompleteshort = "";
        try {
            t_decoBottomCompleteshort = U.gtData(t_decoder.k("dateformat_completeshort"), new java.util.Date());
        } catch (Throwable e) {
            t_decoBottomCompleteshort = "LOCALE:" + t_decoder.getLocale();
        }
    out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 if (t_user.userLoggedOn()) { 
    out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
    out.print("https://www.vendor.example");
    out.write("')\" >\n          </div>  \n        ");
 } else { 
    out.write("\n          <div class=\"");
    out.print(c.securedString("qm-footer-logo", ""));
    out.write("\" onclick=\"myhref('");
    out.print(c.securedString("https://www.vendor.example", ""));
    out.write("')\" >\n          </div>\n        ");
 } 
    out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
    out.print( webApp );
    out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
    // Covers everything from t1 to this point, including context setup and all markup written so
    // far. Example: t1 at 1000 and now at 1042 prints "took: 42ms".
    out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - t1) + "ms -->");
	  	// Invalidation comes after every session read on the page, so the rest of the output uses
	  	// only objects already held in local variables.
	  	if (t_contesto.defined("USER_SESSION_ABANDON")) {
		  session.invalidate();
		  out.println("<!-- Session abandon -->");
		}
    out.write("\n\n      ");
 // Version text follows the same login split as the title: plain for logged-on users, passed
 // through securedString otherwise, and in both cases followed by the formatted date.
 if (t_user.userLoggedOn()) { 
    out.write("\n          ");
    out.print("26.10.3 - "); 
    out.write(' ');
    out.print( t_decoBottomCompleteshort );
    out.write("\n      ");
} else { 
    out.write("\n          ");
    out.print(c.securedString("26.10.3 -")); 
    out.write(' ');
    out.print( t_decoBottomCompleteshort );
    out.write("\n      ");
} 
    out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
    out.write("\n\n</div>\n\n</FORM>\n\n");
    out.write("\n</body>\n</html>\n");
    out.write('\n');
        } catch (Throwable t) {
            // SkipPageException ends the page quietly. For other errors, buffered output is
            // flushed if the response is already committed, otherwise cleared so the error page
            // starts from an empty body. IOExceptions during that step are ignored.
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
                // Hands the error to the page context, which uses the error page set when the
                // context was created; if the context was never obtained, the error is wrapped in
                // a ServletException instead.
                if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
                else throw new ServletException(t);
            }
        } finally {
            // Runs on every path, including early failures where the page context is still null,
            // so the context is always returned to the factory.
            _jspxFactory.releasePageContext(_jspx_page_context);
        }
    }
}
