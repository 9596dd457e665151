/*
 * Serves one HTML page holding a form to create or edit a single report-export record, with a
 * shared header, menu and footer around it. A request first passes a method filter in _jspService.
 * It then gets a buffered page context and loads per-session context objects (context, decoder,
 * user, errors, layout prefs). Every field and button after that reads or names keys with the
 * TABREPORTS_EXPORT_ prefix in that context. The form posts to the webapp's /tpf endpoint, and the
 * hidden TPF_VERBO and TPF_XPAR1 fields carry the action. The session objects must be initialised
 * before they are read, and the page context is always released at the end.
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
import it.garlevan.tpf.presentation.html.Tag;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

/**
 * Acts as a servlet for a single page, so one instance serves concurrent requests. All per-request
 * state therefore lives in locals of _jspService, and only the lazily built factories below are
 * shared instance fields.
 */
public final class cfg2_005freports_005fexport_005fedit_jsp extends HttpJspBase
    implements JspSourceDependent, JspSourceImports {

  /**
   * Shared by every request: it hands out the page context at the start of each request and takes
   * it back in the finally block.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to a Long value and is exposed through getDependants; it is
   * filled once in the static block and never changed afterwards.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // Initial capacity 3 matches the three fragment entries put right after.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package and class import names are exposed through getPackageImports and getClassImports; both
   * sets are filled once at class load time.
   */
  private static final Set<String> _jspx_imports_packages;

  private static final Set<String> _jspx_imports_classes;

  static {
    // Capacities 16 and 14 are above the 12 packages and 10 classes added, so neither set grows
    // while being filled.
    _jspx_imports_packages = new LinkedHashSet<>(16);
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
    _jspx_imports_classes = new LinkedHashSet<>(14);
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
   * Both are volatile so the double-checked locking in the getters below publishes a fully built
   * object to other threads.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  public java.util.Map<java.lang.String,java.lang.Long> getDependants() {
    return _jspx_dependants;
  }

  public Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Builds the expression factory on first use only; the second null check inside the lock stops
   * two racing threads from each creating one.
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
   * Same lazy, double-checked pattern as the expression factory, keyed on this servlet's config.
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
   * Empty init and destroy hooks; there is no per-instance setup or teardown.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Renders the whole page in one pass, from HTTP method filter through header, form and footer;
   * any failure is routed to the error page in the catch block.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method filter, so the page can still render when forwarded as an
    // error page whatever the original method was.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; any other method besides GET, POST
      // and HEAD gets 405.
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
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // Arguments give an error page, a session and an 8192-character autoflushing buffer; the
      // buffer is what lets headers still be set below and lets the catch block discard partial
      // output.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

out.write("\n\n\n\n\n\n\n\n\n");
 // Runs before any session context object is read; the objects used below are looked up only after
 // this call.
 FA.startTransactionIfNoUser(request,response,"qm_start",""); 
out.write('\n');
 String basicBundle = AssetManager.basicBundle(session, application, request);
out.write('\n');

out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
  // These no-cache headers are set after some whitespace was written, which still works because
  // the whitespace sits in the unflushed buffer.
  response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT");
	response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	 response.setHeader("Pragma", "no-cache"); 
	// Start time for the render duration that the footer prints as an HTML comment.
	long statsQm_start=java.lang.System.currentTimeMillis();  
	// inizializza i vari oggetti di contesto
	start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
	// recupera i vari oggetti di contesto
	it.garlevan.tpf.common.containers.LContext ctx = ((it.garlevan.tpf.common.containers.LContext)session.getAttribute("TPF_CONTESTO"));
	it.garlevan.tpf.common.containers.LDecoder decoder   = ((it.garlevan.tpf.common.containers.LDecoder)session.getAttribute("TPF_DECODER"));
	it.garlevan.tpf.common.containers.LUser user = ((it.garlevan.tpf.common.containers.LUser)session.getAttribute("TPF_USER"));
	it.garlevan.tpf.common.containers.LErrors err  = ((it.garlevan.tpf.common.containers.LErrors)session.getAttribute("TPF_ERRORI"));
	// Errors are read once and removed from the session, so a message appears on this render only;
	// with no errors the text stays empty.
	String TPF_Errori = "";
	if (err!=null) {
	    TPF_Errori = err.getError();
	    err = null;
	    session.removeAttribute("TPF_ERRORI");
	}
  // Widget helper used for every form field and button; it is built from the same context and
  // decoder that supply labels and values.
  HtmlGeneratorEx qh = new HtmlGeneratorEx(ctx,decoder);
  // recupera o carica le preferencias da sessao
	LayoutPrefsContainer userPrefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
	if (userPrefs==null) {
	    userPrefs = new LayoutPrefsContainer(application,request);
	    session.setAttribute("LAYOUT_PREFS", userPrefs);
	}
	String webApp=it.garlevan.tpf.Web.getWebApp(request);
	NoCache.getCurrentTheme(request,ctx);
 
out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
out.print( basicBundle );
out.write("\n\n  <script>\n      window.isProduction = ");
// Prints true when the envMode system property is absent or equals production, false for any other
// value.
out.print( System.getProperty("envMode","production").equals("production") );
out.write("\n  </script>\n\n  ");
out.print(AssetManager.hotReload(session, application, request));
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print("UTF-8");
out.write("\" />\n  ");
 // Logged-on users see the plain title; otherwise the text goes through userPrefs.securedString,
 // and the same split recurs for the logo, footer logo, link and version.
 if(user.userLoggedOn()){ 
out.write("\n    <title>");
out.print("Acme QueueMetrics version 26.10.3");
out.write("</title>\n  ");
} else{
out.write("\n    <title>");
out.print(userPrefs.securedString("Acme QueueMetrics version 26.10.3","-"));
out.write("</title>\n  ");
}
out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print(NoCache.favicon(request,ctx));
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
// doOnLoad receives the integer flag and the error text; the text is escaped with
// safeJSParmContent because it is written inside a double-quoted script string.
out.print( ctx.getI("WEB_DisableBackHistory") );
out.write(',');
out.write(' ');
out.write('"');
out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(TPF_Errori) );
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

  // The first fragment found in the real path picks the body class, so order matters; for example,
  // a path containing qm_adm and none of the earlier fragments gives "qm-plain qm-admin".
  String pageLayoutClass = "";
  String pathPagina=application.getRealPath(request.getServletPath()); 
  
  if( pathPagina.contains("synchronizer.jsp") ) {
      pageLayoutClass = "qm-synchro";
  } else if ( pathPagina.contains("reports.jsp") ) {
      pageLayoutClass = "qm-reports";
  } else if ( pathPagina.contains("homepage") ) {
      pageLayoutClass = "qm-homepage";
  } else if ( pathPagina.contains("qa.jsp") ) {
      pageLayoutClass = "qm-qa";
  } else if ( pathPagina.contains("qap.jsp") ) {
      pageLayoutClass = "qm-qap";
  } else if ( pathPagina.contains("memo.jsp") ) {
      pageLayoutClass = "qm-memo";
  } else if ( pathPagina.contains("transcription.jsp") ) {
      pageLayoutClass = "qm-transcription";
  } else {
      pageLayoutClass = "qm-plain";
      if ( pathPagina.contains("qm_adm") ) {
          pageLayoutClass+=" qm-admin";
      }
  }

out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print( pageLayoutClass );
// Every button on the page submits this single form; the verb and parameter a button carries end
// up in the two hidden fields written just below.
out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
out.print( webApp );
out.print("/tpf");
out.write("\" encoding=\"");
out.print("UTF-8");
out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print("TPF_VERBO");
out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print("TPF_XPAR1");
out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // The logo and its home link show in both cases; only the class of the anonymous variant passes
 // through securedString.
 if( user.userLoggedOn() ) { 
out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink") );
out.write("\" >\n      </div>  \n    ");
} else {
out.write("\n      <div class=\"");
out.print(userPrefs.securedString("qm-logo",""));
out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink") );
out.write("\" >\n      </div>\n    ");
} 
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink") );
out.write("\">\n      <img src=\"");
out.print( userPrefs.getLogo() );
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
// Name and role description are HTML-escaped with Str.safeHtml before being written.
if(user.userLoggedOn()) { 
out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
out.print( Str.safeHtml(user.getRealName()) );
out.write(' ');
out.write('|');
out.write(' ');
out.print( Str.safeHtml(user.getDesClasse()) );
out.write("\n          </div>\n      ");
 }
out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
out.print( decoder.k("hdr_links") );
out.write("\">\n\n\n        ");
 // The whole block of header links is emitted only for logged-on users; the task link further
 // needs the TASKS key, and the TASKS_toBeDone count picks between its two branches.
 if(user.userLoggedOn()) {
          if(user.hasKey("TASKS")) {
            if(ctx.getI("TASKS_toBeDone") > 0) {
out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print( decoder.k("hdr_tasks") );
out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else {
out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print( decoder.k("hdr_tasks") );
out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 }
                        // The RSS link is added only when RSS_TASKS holds a non-empty string.
                        String rssUrl = ctx.getS("RSS_TASKS");
                        if(rssUrl.length() > 0) {
          
out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
out.print( rssUrl );
out.write("\" title=\"");
out.print( decoder.k("hdr_tasks_rss") );
out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
} 
          }
out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
out.print( decoder.k("hdr_resetquery") );
out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
out.print( decoder.k("hdr_user") );
out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
out.print( decoder.k("fp_licenceinfo") );
out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
out.print( decoder.k("hdr_qmlogo_returntohomelink") );
out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
out.print( decoder.k("hdr_logoff") );
out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 }
out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
// The menu is rebuilt on each request from the current context, user and decoder, and then drawn
// as HTML.
out.println(QmFlipMenu.generateQmFlipMenu(ctx,user,decoder).drawHtml(ctx));
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write('\n');
    // inizializza sempre il decoder
    decoder.load("masterkeyAbilitato","masterkey_abilitato.txt", 0, 1);


   
    // The empty noStyle string is the style argument for every widget, and the empty msgKey is
    // passed to each combo.
    String noStyle = "";
    String msgKey="";

// On load, both hidden action fields are reset to empty, so a submit carries only the verb and
// parameter that the clicked button sets.
out.write("\n\n<script >\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
out.print("TPF_VERBO");
out.write(".value = \"\";\n\tdocument.forms[0].");
out.print("TPF_XPAR1");
out.write(".value = \"\";\n        setFocus( \"TABREPORTS_EXPORT_nome\" );\n}\n</script>\n\n");

out.write("\n<div class=\"qm-form-body L-column L-gap-24\">\n  <div class=\"L-row L-justify-spacebetween\">\n    <h2>");
out.print( decoder.k("edit_record_export_title") );
out.write("</h2>\n    <!------------ Not editable items ---------------->\n    ");
// Shows the record id as a read-only system field next to the title, taken from
// TABREPORTS_EXPORT_id in the context.
out.print( GarlevanHtml.sysFields( ctx, decoder, "TABREPORTS_EXPORT", "edit_record_id", ctx.getS("TABREPORTS_EXPORT_id") ) );
out.write("\n    \n  </div>\n\n  <div class=\"L-row L-gap-16\">\n    <div class=\"L-column L-gap-8 L-width-25\">\n      <label for=\"TABREPORTS_EXPORT_name\">");
out.print( decoder.k("edit_record_export_titlefield") );
out.write("</label>\n      <div>");
// Each widget is named after the context key it shows; the last argument is 50 for the name box
// and 500 for the security key and email list.
out.print( qh.textBox("TABREPORTS_EXPORT_name", true, noStyle, 50) );
out.write("</div>\n    </div>\n    ");

      msgKey = "";

out.write("\n\n    <div class=\"L-column L-gap-8 L-width-25\">\n      <label for=\"TABREPORTS_EXPORT_report_id\">");
out.print( decoder.k("edit_record_export_reportname") );
out.write("</label>\n      <div>");
// Options for the three combos come from the context lists DATI_dynpages_qmreports,
// DATI_report_export_type and DATI_report_export_orientation.
out.print( qh.combo("TABREPORTS_EXPORT_report_id", true, noStyle, ctx.getLt("DATI_dynpages_qmreports"), 0, 1, msgKey) );
out.write("</div>\n    </div>\n\n    <div class=\"L-column L-gap-8 L-width-25\">\n      <label for=\"TABREPORTS_EXPORT_export_type\">");
out.print( decoder.k("edit_record_export_reporttype") );
out.write("</label>\n      <div>");
out.print( qh.combo("TABREPORTS_EXPORT_export_type", true, noStyle, ctx.getLt("DATI_report_export_type"), 0, 1, msgKey) );
out.write("</div>\n    </div>\n  </div>\n\n  <div class=\"L-row L-gap-16 L-align-flexstart\">\n    <div class=\"L-column L-gap-8 L-width-25\">\n      <label for=\"TABREPORTS_EXPORT_orientation\">");
out.print( decoder.k("edit_record_export_orientation") );
out.write("</label>\n      <div>");
out.print( qh.combo("TABREPORTS_EXPORT_orientation", true, noStyle, ctx.getLt("DATI_report_export_orientation"), 0, 1, msgKey) );
out.write("</div>\n    </div>\n\n    <div class=\"L-column L-gap-8 L-width-25\">\n      <label for=\"TABREPORTS_EXPORT_security_key\">");
out.print( decoder.k("edit_record_export_visibility") );
out.write("</label>\n      <div>");
out.print( qh.textBox("TABREPORTS_EXPORT_security_key", true, noStyle, 500) );
out.write("</div>\n    </div>\n\n    <div class=\"L-column L-gap-8 L-width-25\">\n      <label for=\"TABREPORTS_EXPORT_email_list\">");
out.print( decoder.k("edit_record_export_emails") );
out.write("\n      <div>");
// The text area's style argument is noStyle with "; height: 60px;" appended.
out.print( qh.textArea("TABREPORTS_EXPORT_email_list", true, noStyle + "; height: 60px;", 500) );
out.write("</div>\n      <small class=\"L-tertiary-text\">Separate with '|'</small></label>\n    </div>\n  </div>\n\n  <div class=\"L-row L-justify-spacebetween\">\n      ");
// Back posts the list verb, leaving this form without one of the edit actions.
out.print( qh.iconButton("<span garlevan-icon='chevron-left'></span>" + decoder.k("edit_record_back"), true, "", "qm_cfg2_reports_export_list", "", "Q-button-tertiary") );
out.write("\n      <div class=\"L-row L-gap-16\">\n          ");
// New, Clone and Delete receive ctx id > 0 as their second argument, so for id 0 it is false,
// while Save always gets true.
out.print( qh.button(decoder.k("edit_record_new"), ctx.getI("TABREPORTS_EXPORT_id") > 0, "", "qm_cfg2_reports_export_edit", "N", "Q-button-secondary") );
out.write("\n          ");
// New, Clone and Save share the verb qm_cfg2_reports_export_edit and differ only in the parameter
// N, C or S.
out.print( qh.button(decoder.k("edit_record_clone"), ctx.getI("TABREPORTS_EXPORT_id") > 0, "", "qm_cfg2_reports_export_edit", "C", "Q-button-secondary") );
out.write("\n          ");
// Delete runs a script call instead of posting; name and id are escaped because each is placed
// inside a single-quoted script string.
out.print( qh.buttonScript(decoder.k("edit_record_delete"), ctx.getI("TABREPORTS_EXPORT_id") > 0, "", "deleteSingleRecord('qm_cfg2_reports_export','" + Tag.safeJSParmContent(ctx.getS("TABREPORTS_EXPORT_name")) + "','" + Tag.safeJSParmContent(ctx.getS("TABREPORTS_EXPORT_id")) + "')", "Q-button-secondary") );
out.write("\n      </div>\n      ");
out.print( qh.button(decoder.k("edit_record_save"), true, "", "qm_cfg2_reports_export_edit", "S") );
out.write("\n  </div>\n</div>\n\n");
out.write('\n');
out.write("\n</div>\n</main>\n\n");
out.write('\n');
out.write("  ");
// Footer date in the locale's short format; if formatting throws anything, the text becomes
// "LOCALE:" plus the decoder locale so the footer still renders.
String lastUpdated="";
    try {
  lastUpdated=U.gtData(decoder.k("dateformat_completeshort"),new Date());
    } catch(Throwable thr){
  
  lastUpdated="LOCALE:"+decoder.getLocale();
    };
    

out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 if( user.userLoggedOn() ) { 
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print("https://www.vendor.example");
out.write("')\" >\n          </div>  \n        ");
} else {
out.write("\n          <div class=\"");
out.print(userPrefs.securedString("qm-footer-logo",""));
out.write("\" onclick=\"myhref('");
out.print(userPrefs.securedString("https://www.vendor.example",""));
out.write("')\" >\n          </div>\n        ");
} 
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
out.print(webApp);
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

        // Elapsed time is now minus statsQm_start; a render started at t and reaching here at t+42
        // prints "Page rendering took: 42ms".
        out.println("<!-- Page rendering took: " + (java.lang.System.currentTimeMillis() - statsQm_start) + "ms -->");
        
    // Invalidating here is safe for the rest of the page because everything after it uses locals
    // already read from the session (user, userPrefs, lastUpdated), not session attributes.
    if (ctx.defined("USER_SESSION_ABANDON")) {
        session.invalidate();
        out.println("<!-- Session abandon -->");
    }
        

      
out.write("\n\n      ");
 if( user.userLoggedOn() ) { 
out.write("\n          ");
// Logged-on users get the version and date as plain text; others get the version passed through
// securedString, followed by a space and the date.
out.print("26.10.3 - ");
out.write(' ');
out.print(lastUpdated);
out.write("\n      ");
} else {
out.write("\n          ");
out.print(userPrefs.securedString("26.10.3 -") + " " + lastUpdated);
out.write("\n      ");
} 
out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
out.write('\n');
} catch( java.lang.Throwable t ) {
      // SkipPageException ends the page quietly; any other throwable flushes output if the
      // response is already committed, else discards the buffer so the error page starts clean.
      if (!(t instanceof SkipPageException)) {
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0) {
        try {
          if (response.isCommitted()) {	out.flush(); } else { out.clearBuffer(); }
        } catch (java.io.IOException e) {}
       }
        // With a page context the error goes to the configured error page; if the context was
        // never created, it is wrapped in a ServletException.
        if( _jspx_page_context != null ) _jspx_page_context.handlePageException(t);
        else throw new javax.servlet.ServletException(t);
      }
    }
  finally {
     // Runs on every path, including when getPageContext failed and the context is still null.
     _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
