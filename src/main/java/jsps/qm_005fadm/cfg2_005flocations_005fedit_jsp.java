/*
 * Serves the HTML edit screen for one location record in the admin area, framed by the shared
 * header, top menu and footer. _jspService first filters HTTP methods and opens a buffered page
 * context with an error page. It then loads the per-session context, decoder, user and error
 * objects that every later block of the page reads. The form fields, record id and agent count
 * come from TABLOCATIONS_ keys in that context, and the whole page sits inside a single POST form
 * whose buttons name verbs for the server side. Because output is buffered, a failure during
 * rendering can still be cleared and handed to the error page, and the page context is released
 * whether rendering succeeds or fails.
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

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Page servlet run on the Jasper runtime; all request work happens in _jspService, while the
 * static members only describe which fragments and imports the page depends on.
 */
public final class cfg2_005flocations_005fedit_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // Lists the three header and footer fragments the page pulls in, each with a long stamp;
    // getDependants returns this map so the container can tell when an included fragment changed.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Package and class import names handed to the runtime through getPackageImports and
    // getClassImports; they are fixed once when the class loads and never changed afterwards.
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
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_classes = new java.util.LinkedHashSet<>(14);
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
   * Both lazily created fields are volatile so the double-checked locking below never lets another
   * thread see a half-published reference.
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

  public javax.el.ExpressionFactory _jsp_getExpressionFactory() {
    // The second null check inside the synchronized block stops two threads that both saw null
    // from each creating a factory; later calls skip the lock entirely.
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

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

		// Error dispatches bypass the method filter so the error page can render whatever method
		// triggered it. OPTIONS gets only the Allow header and no body; any other method, for
		// example PUT, gets a 405 carrying the same Allow list.
		if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
			final java.lang.String _jspx_method = request.getMethod();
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
      // Arguments: the error page that handlePageException forwards to, true to join or create a
      // session, an 8192-byte output buffer, and autoflush when that buffer fills.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

out.write("\n\n\n\n\n\n\n\n\n");
 // Runs before any session attribute is read below, using the qm_start verb and an empty
 // parameter.
 FA.startTransactionIfNoUser(request,response, "qm_start", ""); 
out.write('\n');
 String basicBundle = AssetManager.basicBundle(session, application, request); 
out.write('\n');
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 // Caching is switched off and paginaIniziata marks the render start for the footer's timing note.
 // start.initOggettiContesto is called before the four TPF_ session lookups, and later code
 // dereferences contesto, decoder and user with no null checks. A pending error is read once and
 // removed from the session, so it shows on this render only; with none, messaggioErrore stays
 // empty. LayoutPrefsContainer is built only when the session lacks one, then reused for the rest
 // of the session.
 response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT"); response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0"); response.setHeader("Pragma","no-cache");  long paginaIniziata = System.currentTimeMillis();     start.initOggettiContesto(session,application,request.getHeader("Accept-Language"));         LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");     LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");     LUser user = (LUser) session.getAttribute("TPF_USER");     LErrors erroreCorrente = (LErrors) session.getAttribute("TPF_ERRORI");     String messaggioErrore="";     if (erroreCorrente!=null) {     	messaggioErrore=erroreCorrente.getError();     	erroreCorrente=null;     	session.removeAttribute("TPF_ERRORI");     }            /* Preparo un html Generator */     HtmlGeneratorEx htmlGen=new HtmlGeneratorEx(contesto,decoder);        LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");     if(null == layoutPrefs) {     	layoutPrefs = new LayoutPrefsContainer(application,request);        session.setAttribute("LAYOUT_PREFS",layoutPrefs);             }         String webApp = Web.getWebApp(request);     String imgPath = webApp+"/img";     String linkSxOpen="\n<div class=\"link_sx\">\n";     String linkSxClose="\n</div>\n\n";          String theme = NoCache.getCurrentTheme(request, contesto);  
out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
 out.print(basicBundle); 
out.write("\n\n  <script>\n      window.isProduction = ");

        // Prints true when the envMode system property is unset or equals "production"; any other
        // value, such as "dev", prints false.
        out.print(System.getProperty("envMode", "production").equals("production"));
      
out.write("\n  </script>\n\n  ");
 out.print (AssetManager.hotReload(session, application, request)); 
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
 out.print("UTF-8"); 
out.write("\" />\n  ");
 // Logged-on users get the plain title, everyone else gets it through layoutPrefs.securedString
 // with "-" as second argument; the same split recurs for the logo, footer logo and footer link.
 if (user.userLoggedOn()) { 
out.write("\n    <title>");
 out.print("Acme QueueMetrics version 26.10.3"); 
out.write("</title>\n  ");
 } else { 
out.write("\n    <title>");
 out.print(layoutPrefs.securedString("Acme QueueMetrics version 26.10.3", "-")); 
out.write("</title>\n  ");
 } 
out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
 out.print(NoCache.favicon(request, contesto)); 
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
 // doOnLoad receives the back-history setting as an integer and the one-shot error message, which
 // goes through Tag.safeJSParmContent before being placed inside the double-quoted script string.
 out.print(contesto.getI("WEB_DisableBackHistory")); 
out.write(',');
out.write(' ');
out.write('"');
out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(messaggioErrore));
// getPageName keeps the text after the last slash and before the first dot, so a location ending
// in /cfg2_locations_edit.jsp?x=1 yields the body class page_cfg2_locations_edit.
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
   // identifica uno specifico tipo di screen per applicare una specifica CSS class   
  String extraBodyClasses = "";  
  // The first matching substring of the real file path decides the body class, so the order of
  // tests matters. A path such as .../qm_adm/cfg2_locations_edit.jsp matches none of the named
  // screens, falls to the last branch, and because it contains qm_adm it becomes "qm-plain
  // qm-admin".
  String realPath = application.getRealPath(request.getServletPath());  
  if (realPath.contains("synchronizer.jsp")) {  
    extraBodyClasses = "qm-synchro";  
  }  
  else if (realPath.contains("reports.jsp")) {  
    extraBodyClasses = "qm-reports";  
  }  
  else if (realPath.contains("homepage")) {  
    extraBodyClasses = "qm-homepage";  
  }  
  else if (realPath.contains("qa.jsp")) {  
    extraBodyClasses = "qm-qa";
  }  
  else if (realPath.contains("qap.jsp")) {  
    extraBodyClasses = "qm-qap";  
  }  
  else if (realPath.contains("memo.jsp")) {  
    extraBodyClasses = "qm-memo";  
  }  
  else if (realPath.contains("transcription.jsp")) {  
    extraBodyClasses = "qm-transcription";  
  }  
  else {  
    extraBodyClasses = "qm-plain";  
    if(realPath.contains("qm_adm")) {  
      extraBodyClasses += " qm-admin";  
    }  
  }  
out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print(extraBodyClasses);
// The header, menu, form body and footer all sit inside this one POST form aimed at webApp plus
// /tpf; its two hidden inputs start empty and onLoadApplicativo empties them again at load.
out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
 out.print(webApp); 
out.print("/tpf");
out.write("\" encoding=\"");
 out.print ("UTF-8"); 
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
 } 
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
 out.print(decoder.k("hdr_qmlogo_returntohomelink")); 
out.write("\">\n      <img src=\"");
 out.print(layoutPrefs.getLogo()); 
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 if (user.userLoggedOn()) { 
out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
 // Real name and class description pass through Str.safeHtml before being written, separated by "
 // | ".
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
 // The whole row of header links is written only for logged-on users, and the tasks link only when
 // the user also holds the TASKS key.
 if (user.userLoggedOn()) { 
 if(user.hasKey("TASKS")) { 
 if(contesto.getI("TASKS_toBeDone")>0) { 
out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
 out.print(decoder.k("hdr_tasks")); 
out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
} else { 
out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
 out.print(decoder.k("hdr_tasks")); 
out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 
 // The RSS link appears only when RSS_TASKS is non-empty; its value is written unchanged as the
 // href and opens in a window named _new.
 String rssTasks = contesto.getS("RSS_TASKS"); 
 if (rssTasks.length()>0) { 
out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
out.print(rssTasks);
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

        // The top menu is built per request from the context, user and decoder, then drawn against
        // the same context.
        QmFlipMenu flipMenu = QmFlipMenu.generateQmFlipMenu(contesto,user,decoder);
        out.println(flipMenu.drawHtml(contesto));
      
// Hovering the hamburger shows the menu. Leaving it waits 300 ms and hides the menu only if the
// pointer was outside the menu box, whose top is stretched 16 px upward. Entering the menu cancels
// the pending hide, and clicks inside the menu stop propagating.
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write('\n');
 
	// The decoder load runs before any label of the form below is looked up.
	decoder.load("masterkeyAbilitato", "masterkey_abilitato.txt", 0,1);	
	int nAgentsInsideGroup;
	String noStyle = "";


	// Agent count comes straight from the context as an integer and is printed unchanged in the
	// sentence under the fields.
	nAgentsInsideGroup = contesto.getI("TABLOCATIONS_opt_n_users");
	
// document.forms[0] is the header form, the first FORM in the body; after clearing its hidden
// fields the script puts focus on the name box.
out.write("\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
out.print("TPF_VERBO");
out.write(".value = \"\";\n\tdocument.forms[0].");
out.print("TPF_XPAR1");
out.write(".value = \"\";\n  setFocus( \"TABLOCATIONS_loc_name\" );\n}\n</script>\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <div class=\"L-row L-justify-spacebetween\">\n    <h2>");
out.print(decoder.k("edit_record_locations_title"));
out.write("</h2>\n    <!------------ Not editable items ---------------->\n    ");
// Read-only system fields are produced from the table prefix, a label key and the current record
// id.
out.print(GarlevanHtml.sysFields(contesto,decoder,"TABLOCATIONS","edit_record_id",contesto.getS("TABLOCATIONS_id_location")));
out.write("\n    \n  </div>\n\n  <div class=\"L-column L-gap-24\">\n    <div class=\"L-row L-gap-16\">\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABLOCATIONS_loc_name\">");
out.print(decoder.k("edit_record_name"));
out.write("</label>\n        <div>");
// Each text box is bound by its context key, so the name, description and security key fields show
// the values stored under those keys.
out.print(htmlGen.textBox("TABLOCATIONS_loc_name",true,noStyle,50));
out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8 L-width-25\">\n        <label for=\"TABLOCATIONS_loc_description\">");
out.print(decoder.k("edit_record_description"));
out.write("</label>\n        <div>");
out.print(htmlGen.textBox("TABLOCATIONS_loc_description",true,noStyle,250));
out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABLOCATIONS_read_key\">");
out.print(decoder.k("edit_record_securitykey"));
out.write("</label>\n        <div>");
out.print(htmlGen.textBox("TABLOCATIONS_read_key",true,noStyle,30));
out.write("</div>\n      </div>\n    </div>\n\n    <div class=\"L-text-primary\"> Number of agents belonging to this location: ");
out.print(nAgentsInsideGroup);
out.write(". </div>\n\n    <div class=\"L-row L-justify-spacebetween\">\n      ");
// Back and Save always receive true, while New, Clone and Delete receive true only when the record
// id is above zero; for an unsaved record with id 0 those three get false. New, Clone and Save
// reuse the edit verb with the parameters "N", "C" and "S".
out.print(htmlGen.iconButton( "<span garlevan-icon='chevron-left'></span>"+ decoder.k("edit_record_back"),true,"","qm_cfg2_locations_list","","Q-button-tertiary"));
out.write("\n      <div class=\"L-row L-gap-16\">\n        ");
out.print(htmlGen.button(decoder.k("edit_record_new"),contesto.getI("TABLOCATIONS_id_location")>0,"","qm_cfg2_locations_edit", "N", "Q-button-secondary"));
out.write("\n        ");
out.print(htmlGen.button(decoder.k("edit_record_clone"),contesto.getI("TABLOCATIONS_id_location")>0,"","qm_cfg2_locations_edit", "C", "Q-button-secondary"));
out.write("\n        ");
// The script call is assembled as text: the location name and id each pass through
// Tag.safeJSParmContent before being placed between single quotes in deleteSingleRecord.
out.print(htmlGen.buttonScript(decoder.k("edit_record_delete"),contesto.getI("TABLOCATIONS_id_location")>0,"","deleteSingleRecord('qm_cfg2_locations','"+Tag.safeJSParmContent(contesto.getS("TABLOCATIONS_loc_name"))+"','"+Tag.safeJSParmContent(contesto.getS("TABLOCATIONS_id_location"))+"')", "Q-button-secondary"));
out.write("\n      </div>\n      ");
out.print(htmlGen.button(decoder.k("edit_record_save"),true,"","qm_cfg2_locations_edit","S"));
out.write("\n    </div>\n  </div>\n</div>\n\n");
out.write('\n');
out.write("\n</div>\n</main>\n\n");
out.write('\n');
out.write(' ');
out.write(' ');
		   	

			// Formats the current time with the pattern under dateformat_completeshort; if
			// formatting throws anything, the footer shows "LOCALE:" plus the decoder locale
			// instead, so the page still completes.
			String lastUpdated; 
			try{
				lastUpdated = U.gtData(decoder.k("dateformat_completeshort"), new Date());
			} catch (Throwable t) {
				lastUpdated="LOCALE:"+ decoder.getLocale(); 
			}
		

out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 if (user.userLoggedOn()) { 
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print("https://www.acme.example");
out.write("')\" >\n          </div>  \n        ");
 } else { 
out.write("\n          <div class=\"");
out.print(layoutPrefs.securedString("qm-footer-logo", ""));
out.write("\" onclick=\"myhref('");
out.print(layoutPrefs.securedString("https://www.acme.example", ""));
out.write("')\" >\n          </div>\n        ");
 } 
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
out.print(webApp);
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// The elapsed time covers everything rendered since paginaIniziata; a start at t and a finish at
// t+42 ms prints "took: 42ms" inside an HTML comment.
out.println("<!-- Page rendering took: "+(System.currentTimeMillis()-paginaIniziata)+"ms -->");
 // The session is invalidated only after every session read above; the rest of the page uses only
 // the local user, layoutPrefs and lastUpdated references.
 if(contesto.defined("USER_SESSION_ABANDON")) { session.invalidate(); out.println("<!-- Session abandon -->"); } 
out.write("\n\n      ");
 // The version text is shown plainly only to logged-on users. Everyone else gets it through
 // securedString. The date string lastUpdated follows in both cases.
 if (user.userLoggedOn()) { 
out.write("\n          ");
out.print("26.10.3 - ");
out.write(' ');
out.print(lastUpdated);
out.write("\n      ");
 } else { 
out.write("\n          ");
out.print(layoutPrefs.securedString("26.10.3 -"));
out.write(' ');
out.print(lastUpdated);
out.write("\n      ");
 } 
out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
          
    } catch( Throwable t ) {
      // SkipPageException ends the request quietly. For anything else the buffer is flushed if the
      // response is already committed or cleared if not, so the error page does not follow half a
      // page, and the exception then goes to the page context or is wrapped in a ServletException.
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
      } else return;
    } finally {
      // Runs on success and on failure, returning the page context to the factory even when it was
      // never obtained.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
