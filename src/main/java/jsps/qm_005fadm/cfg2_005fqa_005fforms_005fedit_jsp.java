/*
 * Serves the administration page for editing one quality-assessment form record, writing a
 * complete HTML document with a header, the form body and a footer into the response. _jspService
 * first screens the HTTP method, then reads the context, decoder, user, pending errors and layout
 * preferences from the session and writes markup from them in a fixed order. Form values come from
 * context keys prefixed TABQA_FORMS_, and actions are named by verb strings such as
 * qm_cfg2_qa_forms_edit. A single FORM wraps the page from the header to after the footer and
 * posts to the web app's /tpf path with the hidden TPF_VERBO and TPF_XPAR1 inputs. Any exception
 * thrown while rendering goes to the page context, which was opened with /sys_errore_jsp.jsp as
 * its error page.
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
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.Tag;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public final class cfg2_005fqa_005fforms_005fedit_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * One factory shared by every instance; it hands out a page context for each request and the
   * application context used to build the expression factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps the paths of the included header and footer fragments to a long value each, returned by
   * getDependants so the container can track those fragments alongside this page.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package imports reported through getPackageImports for resolving unqualified class names in
   * expressions.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Single-class imports reported through getClassImports, filled in the static block below.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Sizes are initial capacities only; LinkedHash collections keep insertion order when the
    // container iterates them.
    _jspx_dependants = new java.util.LinkedHashMap<>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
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
    _jspx_imports_classes = new java.util.LinkedHashSet<>(15);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.configurazione.QAFormInfo");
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
   * Both fields are volatile so the double-checked locking in the two lazy getters below publishes
   * a fully built object to other request threads.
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
   * Built on first call only: the unsynchronized null test keeps later calls lock-free, and the
   * second test inside the lock stops two threads that both saw null from creating it twice.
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
   * Same lazy, double-checked pattern as the expression factory, keyed on the servlet config.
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
   * Nothing to set up or tear down; both lifecycle hooks are left empty.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Renders the whole page in one pass; every section below writes directly to the buffered out,
   * so the order of the statements is the order of the HTML.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // Requests dispatched as errors skip the method screen, so an error page forwarded here is
    // rendered whatever the original HTTP method was.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body; nothing else on the page
      // runs.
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
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // Opens the page context with /sys_errore_jsp.jsp as the error page, a session required, an
      // 8192-byte buffer and autoflush on; because output is buffered, the catch block can still
      // discard a partial page while the response is uncommitted.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

out.write("\n\n\n\n\n\n\n\n\n\n");
out.write('\n');

	FA.startTransactionIfNoUser(request, response, "qm_start", "");

out.write('\n');

	String txtBundle = AssetManager.basicBundle(session, application, request);

out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

	// Expiry in the past plus no-store and no-cache headers make browsers and proxies fetch this
	// page again on every visit instead of showing a stored copy.
	response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
	response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma", "no-cache");

	// Start of the timing reported as an HTML comment in the footer.
	long startTime = System.currentTimeMillis();	

	// Runs before the session lookups below; user, cx and dec are later dereferenced directly, so
	// these attributes must be present once this call returns.
	start.initOggettiContesto( session, application, request.getHeader("Accept-Language") );
		
	LContext cx = (LContext) session.getAttribute("TPF_CONTESTO");
	LDecoder dec = (LDecoder) session.getAttribute( "TPF_DECODER");
	LUser user = (LUser) session.getAttribute("TPF_USER");
	LErrors errors = (LErrors) session.getAttribute("TPF_ERRORI");
	String msgErrori = "";
	// The pending error message is copied once and the attribute removed, so it reaches doOnLoad
	// on this render only and a reload shows no error; with no attribute msgErrori stays empty.
	if(errors!=null) { msgErrori = errors.getError(); errors=null; session.removeAttribute("TPF_ERRORI"); }
	// qmg builds every input, combo and button of the form body from cx and dec.
	HtmlGeneratorEx qmg = new HtmlGeneratorEx(cx,dec);


	// Layout preferences are cached in the session: built on the first request that lacks them,
	// then reused on later requests.
	LayoutPrefsContainer layPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
	
	if (layPrefs == null)
	{
		layPrefs = new LayoutPrefsContainer(application, request);
		session.setAttribute("LAYOUT_PREFS", layPrefs);
	}
	
    String app = Web.getWebApp(request);

	String current_theme = NoCache.getCurrentTheme(request, cx);

out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
out.print(txtBundle);
out.write("\n\n  <script>\n      window.isProduction = ");
// Prints true unless the envMode system property is set to something else; with envMode unset the
// default "production" matches and the page gets true, with envMode=dev it gets false.
out.print(System.getProperty("envMode", "production").equals("production"));
out.write("\n  </script>\n\n  ");
out.print(AssetManager.hotReload(session, application, request));
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print("UTF-8");
out.write("\" />\n  ");

    // Logged-on users get the title as is; other visitors get it through layPrefs.securedString
    // with "-" as second argument.
    if(user.userLoggedOn()){

out.write("\n    <title>");
out.print("Vendor QueueMetrics version 26.10.3");
out.write("</title>\n  ");
} else{
out.write("\n    <title>");
out.print(layPrefs.securedString("Vendor QueueMetrics version 26.10.3","-"));
out.write("</title>\n  ");
} 
out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print(NoCache.favicon(request, cx));
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
// doOnLoad receives the WEB_DisableBackHistory integer and the one-shot error message; the message
// goes through Tag.safeJSParmContent because it lands inside a double-quoted JavaScript string.
out.print(cx.getI("WEB_DisableBackHistory"));
out.write(',');
out.write(' ');
out.write('"');
out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(msgErrori));
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

    
    // The body class is chosen from the real file path of this servlet by substring tests where
    // the first match wins; for a path ending in qm_adm/cfg2_qa_forms_edit.jsp none of the first
    // seven tests match, so the else branch yields "qm-plain qm-admin".
    String bodyClass = "";
    String filePath = application.getRealPath(request.getServletPath());  
    
    if(filePath.contains("synchronizer.jsp"))
    {
      bodyClass = "qm-synchro";
    }else if (filePath.contains("reports.jsp"))
    {
      bodyClass = "qm-reports";
    }else if (filePath.contains("homepage"))
    {
      bodyClass = "qm-homepage";
    }else if (filePath.contains("qa.jsp"))
    {
      bodyClass = "qm-qa";
    }else if (filePath.contains("qap.jsp"))
    {
      bodyClass = "qm-qap";
    }else if (filePath.contains("memo.jsp"))
    {
      bodyClass = "qm-memo";
    }else if (filePath.contains("transcription.jsp"))
    {
      bodyClass = "qm-transcription";
    }else {
      bodyClass = "qm-plain";
      if(filePath.contains("qm_adm"))
        bodyClass += " qm-admin";
    }

out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print(bodyClass);
// This FORM stays open through the body and footer and is closed only after the footer, so every
// control below belongs to it and is document.forms[0] in scripts.
out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
out.print(app);
out.print("/tpf");
out.write("\" encoding=\"");
out.print("UTF-8");
// The two hidden inputs carry the verb and its parameter for a submit; onLoadApplicativo blanks
// both when the page loads.
out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print("TPF_VERBO");
out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print("TPF_XPAR1");
out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // Logged-on users get the fixed logo class; others get the class through layPrefs.securedString,
 // with the same home link either way.
 if(user.userLoggedOn()) { 
out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(dec.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>  \n    ");
} else { 
out.write("\n      <div class=\"");
out.print(layPrefs.securedString("qm-logo",""));
out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(dec.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>\n    ");
 } 
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(dec.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n      <img src=\"");
out.print(layPrefs.getLogo());
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");

        if(user.userLoggedOn()){
      
out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
// Name and class description are run through Str.safeHtml before being written into the markup.
out.print(Str.safeHtml(user.getRealName()));
out.write(' ');
out.write('|');
out.write(' ');
out.print(Str.safeHtml(user.getDesClasse()));
out.write("\n          </div>\n      ");
 } 
out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
out.print(dec.k("hdr_links"));
out.write("\">\n\n\n        ");

        // Header buttons are written only for a logged-on user; the tasks link further requires
        // the TASKS key.
        if(user.userLoggedOn())
        {
          if (user.hasKey("TASKS")) 
          { 
            // TASKS_toBeDone is read as an integer and picks one of the two task-link branches
            // below.
            int taskcount = cx.getI("TASKS_toBeDone");
            
            if(taskcount > 0 ) {
        
out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print(dec.k("hdr_tasks"));
out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
       

          }
          else { 
        
out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
out.print(dec.k("hdr_tasks"));
out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");

          }

          // The RSS link appears only when RSS_TASKS has text; an empty string writes no link.
          String rssTaskTxt = cx.getS("RSS_TASKS");
          if (rssTaskTxt.length() > 0) 
          {

        
out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
out.print(rssTaskTxt);
out.write("\" title=\"");
out.print(dec.k("hdr_tasks_rss"));
out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
  
          }
        } 
// Reset, user info, licence, home and log-off links sit inside the logged-on branch, so anonymous
// visitors get an empty button container.
out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
out.print(dec.k("hdr_resetquery"));
out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
out.print(dec.k("hdr_user"));
out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
out.print(dec.k("fp_licenceinfo"));
out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
out.print(dec.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
out.print(dec.k("hdr_logoff"));
out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 
        } 
out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
// The flip menu is built from cx, user and dec and drawn into xMenu1 on each request.
out.println(QmFlipMenu.generateQmFlipMenu(cx, user, dec).drawHtml(cx));
// The hamburger script hides the menu 300 ms after the pointer leaves the button unless the last
// pointer position lies inside the menu box, whose top is stretched 16 px upward to cover the gap;
// entering the menu cancels the pending hide.
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write("\n");

	// Costanti specifiche per questa pagina

	dec.load("masterkeyAbilitato",    "masterkey_abilitato.txt", 0, 1);

	// Both start empty and fill the third argument of the qmg controls; the AI prompt area appends
	// CSS declarations to z, so that argument takes style text.
	String s = "";
	String z = "";

	
	// Renders the items of a section as a comma-separated list, breaking the line every 14 items
	class ItemsListRenderer
	{
		/**
		 * Reads column 0 of each row, escapes it with Str.safeHtml and joins with ", ", adding
		 * <br> after every 14th item; three rows a, b, c give "(a, b, c)", and with 28 rows a
		 * break follows items 14 and 28, the second falling just before the closing parenthesis.
		 */
		public String RenderList(LTable items) 
		{
			String str = "<div style=\"font-size: 0.75em;\">";
			// An empty table yields the text "No items" inside the same small-font div instead of
			// parentheses.
			if (items.numRows() > 0) 
			{
				str += "(";
				for (int i = 0; i < items.numRows(); i++) 
				{
				str += Str.safeHtml(items.getS(i, 0));
				if (i != items.numRows() - 1) 
				{
					str += ", ";
				}
				if((i + 1) % 14 == 0)
				{
					str += "<br>";
				}
				}
				str += ")";
			} else 
			{
				str += "No items";
			}
			str += "</div>";
			return str;
		}
	}

	// One renderer serves all ten section lists below.
	ItemsListRenderer ItemsRenderer = new ItemsListRenderer();


// onLoadApplicativo resets the hidden verb and parameter on document.forms[0], which is the single
// FORM opened in the header.
out.write("\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
out.print("TPF_VERBO");
out.write(".value = \"\";\n\tdocument.forms[0].");
out.print("TPF_XPAR1");
out.write(".value = \"\";\n}\n</script>\n\n<div class=\"qm-form-body L-column L-gap-32\">\n  <div class=\"L-row L-justify-spacebetween\">\n    <h2>");
out.print(dec.k("edit_record_qa_title"));
out.write("</h2>\n    <!------------ Not editable items ---------------->\n    ");
// Shows the read-only system fields of the TABQA_FORMS record identified by TABQA_FORMS_form_id.
out.print(GarlevanHtml.sysFields(cx, dec, "TABQA_FORMS", "edit_record_id", cx.getS("TABQA_FORMS_form_id")));
out.write("\n    \n  </div>\n\n  <div class=\"L-grid-3 L-gap-24\">\n    <div class=\"L-column L-gap-8\">\n      <label for=\"TABQA_FORMS_nome_form\">");
out.print(dec.k("edit_record_qa_name"));
out.write("</label>\n      <div>");
// Each field name matches the context key holding its value, so the same name serves for display
// and for the posted value.
out.print(qmg.textBox("TABQA_FORMS_nome_form", true, z, 100));
out.write("</div>\n    </div>\n\n    <div class=\"L-column L-gap-8\">\n      <label for=\"TABQA_FORMS_is_locked\">");
out.print(dec.k("edit_record_qa_locked"));
out.write("</label>\n      <div>");
// The lock flag is a combo filled from the TABQA_FORMS_lockyesno table in context, with "n" as
// last argument.
out.print(qmg.combo("TABQA_FORMS_is_locked", true, z, cx.getLt("TABQA_FORMS_lockyesno"), 0, 1, "n"));
out.write("</div>\n    </div>\n\n    <div class=\"L-column L-gap-8\">\n      <label for=\"TABQA_FORMS_howmanyrecords\">");
out.print(dec.k("edit_record_qa_nofgradedcalls"));
out.write("</label>\n      <div>");
// The only text box here given false as second argument; on the buttons below that position
// carries the enabling condition.
out.print(qmg.textBox("TABQA_FORMS_howmanyrecords", false, z, 20));
out.write("</div>\n    </div>\n\n    <div class=\"L-column L-gap-8\">\n      <label for=\"TABQA_FORMS_seckey_queues\">");
out.print(dec.k("edit_record_qa_visibility"));
out.write("</label>\n      <div>");
out.print(qmg.textBox("TABQA_FORMS_seckey_queues", true, z, 500));
out.write("</div>\n    </div>\n\n    <div class=\"L-column L-gap-8\">\n      <label for=\"TABQA_FORMS_seckey_input\">");
out.print(dec.k("edit_record_qa_inputkey"));
out.write("</label>\n      <div>");
out.print(qmg.textBox("TABQA_FORMS_seckey_input", true, z, 100));
out.write("</div>\n    </div>\n\n    <div class=\"L-column L-gap-8\">\n      <label for=\"TABQA_FORMS_seckey_report\">");
out.print(dec.k("edit_record_qa_reportkey"));
out.write("</label>\n      <div>");
out.print(qmg.textBox("TABQA_FORMS_seckey_report", true, z, 100));
out.write("</div>\n    </div>\n  </div>\n\n  <div class=\"L-column L-gap-24\">\n    <h3 class=\"L-heading-divider\">");
out.print(dec.k("edit_record_qa_ai"));
out.write("</h3>\n    <div class=\"L-row L-gap-16 L-align-flexstart\">\n      <div class=\"L-column L-gap-8 L-width-100\">\n        <label for=\"TABQA_FORMS_ai_prompt\">");
out.print(dec.k("edit_record_qa_aiprompt"));
out.write("</label>\n        <div>");
// Prompt area allows up to 65535 characters and is vertically resizable from a 90 px start.
out.print(qmg.textArea("TABQA_FORMS_ai_prompt", true, z + "height: 90px; min-height: 10px; resize: vertical !important;", 65535));
out.write("</div>\n        <div class=\"L-row\">\n          ");
// Testing the AI dialog is enabled only for a record with a positive form_id, with the id escaped
// for a JavaScript string.
out.print(qmg.button(dec.k("edit_record_qa_testaidialog"), cx.getI("TABQA_FORMS_form_id") > 0, "", "qm_qa_ai_testdialog", Tag.safeJSParmContent(cx.getS("TABQA_FORMS_form_id")), "Q-button-secondary"));
// The queue field stays in the markup although hidden with display:none, so browsers still submit
// its value with the form.
out.write("\n        </div>\n      </div>\n\n      <div class=\"L-column L-gap-8 L-width-50\" style=\"display:none;\">\n        <label for=\"TABQA_FORMS_ai_for_queues\">");
out.print(dec.k("edit_record_qa_aiqueues"));
out.write("</label>\n        <div>");
out.print(qmg.textBox("TABQA_FORMS_ai_for_queues", true, z, 250));
out.write("</div>\n        <small>");
out.print(dec.k("edit_record_qa_aiqueues_hint"));
out.write("</small>\n      </div>\n    </div>\n  </div>\n\n  <div class=\"L-column L-gap-24\">\n    <h3 class=\"L-heading-divider\">");
out.print(dec.k("edit_record_qa_secnames"));
out.write("</h3>\n    <div class=\"L-grid-3 L-gap-24\">\n      ");

    // Writes sections 1 to 10, each with a name box TABQA_FORMS_section_N and the item list read
    // from TABQA_FORMS_itemslist_N; for N=3 those are TABQA_FORMS_section_3 and
    // TABQA_FORMS_itemslist_3.
    for(int i = 1; i <= 10; i++){
      out.println("<div class=\"L-column L-gap-8\">");
      out.println("<label for=\"TABQA_FORMS_section_" + i + "\">");
      out.println(dec.k("edit_record_qa_section") + " " + i);
      out.println("</label>");
      out.println(qmg.textBox("TABQA_FORMS_section_" + i, true, z, 50));

      out.println(ItemsRenderer.RenderList(cx.getLt("TABQA_FORMS_itemslist_" + i)));

      out.println("</div>");
    }

out.write("\n    </div>\n  </div>\n\n  <div class=\"L-column L-gap-24\">\n    <h3 class=\"L-heading-divider\">");
out.print(dec.k("edit_record_qa_grading"));
out.write("</h3>\n      <div class=\"qm-admin-callgrading L-grid-3\">\n        ");

        // The bound i < 5 gives four rating rows, 1 to 4; row 2, for example, writes
        // TABQA_FORMS_rating_2_label, TABQA_FORMS_rating_2_labelshort and TABQA_FORMS_rating_2.
        for(int i = 1; i < 5 ; i++)
        {
            
  
out.write("\n          <div class=\"L-tertiary-text\">");
out.print(dec.k("edit_record_qa_maxvalue"));
out.write("</div>\n          <label class=\"L-width-50 L-row L-gap-4\t\" for=\"TABQA_FORMS_rating_");
out.print(i);
out.write("\" class=\"qm-form-second-smaller L-width-50\">\n            ");
out.print(qmg.textBox("TABQA_FORMS_rating_" + i + "_label", true, z, 50));
out.write("\n            ( ");
out.print(qmg.textBox("TABQA_FORMS_rating_" + i + "_labelshort", true, s, 5));
out.write(" )\n          </label>\n\n          <div class=\"qm-qa-maxvalue\">");
out.print(qmg.textBox("TABQA_FORMS_rating_" + i, true, s, 3));
out.write("</div>\n      ");

        }

out.write("\n      </div>\n\n      <div class=\"L-row L-justify-spacebetween\">\n        ");
// Back is always enabled and sends the qm_cfg2_qa_forms_list verb with no parameter.
out.print(qmg.iconButton("<span garlevan-icon='chevron-left'></span>" + dec.k("edit_record_back"), true, "", "qm_cfg2_qa_forms_list", "", "Q-button-tertiary"));
out.write("\n        <div class=\"L-row L-gap-16\">\n          ");
// New and Clone share the edit verb with parameters N and C, enabled only when the record has a
// positive id.
out.print(qmg.button(dec.k("edit_record_new"), cx.getI("TABQA_FORMS_form_id") > 0, "", "qm_cfg2_qa_forms_edit", "N", "Q-button-secondary"));
out.write("\n          ");
out.print(qmg.button(dec.k("edit_record_clone"), cx.getI("TABQA_FORMS_form_id") > 0, "", "qm_cfg2_qa_forms_edit", "C", "Q-button-secondary"));
out.write("\n          ");
 // sections can be edited and the form deleted only once it is saved and no calls were graded with it
 boolean editable = (cx.getI("TABQA_FORMS_form_id") > 0 && cx.getI("TABQA_FORMS_howmanyrecords") == 0); 
out.write("\n          ");
out.print(qmg.button(dec.k("edit_record_qa_editsections"), editable, "", "qm_cfg2_qa_form_items", Tag.safeJSParmContent(cx.getS("TABQA_FORMS_form_id")), "Q-button-secondary"));
out.write("\n          ");
// Name and id are escaped with Tag.safeJSParmContent because each sits inside a single-quoted
// argument of the deleteSingleRecord call.
out.print(qmg.buttonScript(dec.k("edit_record_delete"), editable, "", "deleteSingleRecord('qm_cfg2_qa_forms','" + Tag.safeJSParmContent(cx.getS("TABQA_FORMS_nome_form")) + "','" + Tag.safeJSParmContent(cx.getS("TABQA_FORMS_form_id")) + "')", "Q-button-secondary"));
out.write("\n        </div>\n        ");
// Save is always enabled and sends the edit verb with parameter S, which also serves the first
// save of a new record.
out.print(qmg.button(dec.k("edit_record_save"), true, "", "qm_cfg2_qa_forms_edit", "S"));
out.write("\n      </div>\n  </div>\n</div>\n\n");
out.write('\n');
out.write("\n</div>\n</main>\n\n");
out.write('\n');
out.write(' ');
out.write(' ');

  // Formats the current time with the dateformat_completeshort pattern; any Throwable leaves
  // "LOCALE:" followed by the decoder's locale instead, so the footer still renders.
  String dfInfo = "";
  try{ dfInfo = U.gtData(dec.k("dateformat_completeshort"), new java.util.Date()); }
  catch(Throwable t) { dfInfo += "LOCALE:" + dec.getLocale(); }

out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // Same logged-on versus securedString split as the header logo, applied to the footer logo's
 // class and link.
 if(user.userLoggedOn()) { 
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print("https://www.vendor.example");
out.write("')\" >\n          </div>  \n        ");
} else { 
out.write("\n          <div class=\"");
out.print(layPrefs.securedString("qm-footer-logo",""));
out.write("\" onclick=\"myhref('");
out.print(layPrefs.securedString("https://www.vendor.example",""));
out.write("')\" >\n          </div>\n        ");
 } 
// A 1x1 spacer image with id syskeepalive, served from the web app path.
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
out.print(app);
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// Reports elapsed milliseconds since startTime as an HTML comment, so it is visible in the page
// source but not on screen.
out.println("<!-- Page rendering took: " 
        + (System.currentTimeMillis() - startTime)
        + "ms -->");

       // When USER_SESSION_ABANDON is defined the session is invalidated here, after all session
       // reads of this request; the remaining output uses only locals already fetched.
       if(cx.defined("USER_SESSION_ABANDON"))
       {
        session.invalidate();
        out.println("<!-- Session abandon -->");         
       }
        
out.write("\n\n      ");
 // Logged-on users see the plain version text before the date; others get it through
 // layPrefs.securedString.
 if(user.userLoggedOn()){ 
out.write("\n          ");
out.print("26.10.3 - ");
out.write(' ');
out.print(dfInfo);
out.write("\n      ");
} else{
out.write("\n          ");
out.print(layPrefs.securedString("26.10.3 -"));
out.write(' ');
out.print(dfInfo);
out.write("\n      ");
} 
out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
// Closes the outer container and the FORM opened in the header.
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page silently; every other Throwable is passed on to the error
      // handling below.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // If part of the page was already committed, the rest of the buffer is flushed; otherwise
        // the buffer is cleared so the error page starts with no partial HTML from this page.
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // With a page context the exception goes to its handler, which uses the error page given
        // when the context was opened; without one it is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including errors, so the page context is always returned to the
      // factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
