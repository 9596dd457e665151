/*
 * Renders an admin page that lists agent groups as a searchable, paged table inside the shared
 * page header and footer. All work happens in one pass of _jspService. It rejects unsupported HTTP
 * methods and loads the context, decoder, user and error objects from the session. It then writes
 * the head and header, builds a SmartTableTransactor over the TABAGENTGROUPS data with seven
 * columns, and writes the pager, the table or a no-results box, and the footer. The browser talks
 * back through a single POST form whose hidden TPF_VERBO and TPF_XPAR1 fields are filled by the
 * inline onLoadApplicativo script.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptLocations;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentGroupsIconDecorator;
import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTableTransactor;
import it.garlevan.tpf.presentation.html.XssFilter;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;
import it.garlevan.tpf.transaction.db.PagedTransactor;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * One instance serves every request, so all per-request state lives in locals of _jspService; the
 * only instance fields are the two lazily built runtime helpers, which are shared across threads.
 */
public final class cfg2_005fagentgroups_005flist_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Handed to the JSP runtime through getDependants, listing the included fragments this page's
   * output is built from; the Long values are kept as given and not interpreted here.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // LinkedHashMap keeps insertion order, so the fragments are reported in page order: header,
    // search box, pagination, no-results box, pagination buttons, then the two footer fragments.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(7);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/20_qm_adm_searchbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/11_qm_adm_garlevan_pagination.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/30_qm_adm_noresultsbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/10_qm_adm_pagination_buttons.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  static {
    // The capacity of 18 leaves room above the 13 packages added, and the LinkedHashSet keeps them
    // in the listed order.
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
  }

  /**
   * Both fields are volatile because the getters below use double-checked locking, and without
   * volatile another thread could see a reference before the object behind it is fully published.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  static {
    // Exposed to the runtime through getClassImports; the set is filled once in this static block
    // and only read afterwards.
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(22);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.agentGroupsIconDecorator");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.st.DataColumn");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.st.Cell");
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

  @Override
  public java.util.Map<java.lang.String,java.lang.Long> getDependants() {
    return _jspx_dependants;
  }

  @Override
  public java.util.Set<java.lang.String> getPackageImports() {
    return _jspx_imports_packages;
  }

  @Override
  public java.util.Set<java.lang.String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * The unsynchronized first check makes every call after the first one lock-free, and the second
   * check inside the lock stops two racing threads from both creating the factory, so all callers
   * get the same instance.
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
   * Same double-checked pattern as the expression factory: the InstanceManager is looked up from
   * the servlet config at most once per instance and then reused.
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

  @Override
  public void _jspInit() {
  }

  @Override
  public void _jspDestroy() {
  }

  /**
   * Writes the whole response in document order into an 8192-byte buffer; headers set before the
   * buffer first fills still take effect, and any Throwable is routed to the error page in the
   * catch block.
   */
  @Override
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // Method filtering is skipped for error dispatches so that an error page can render whatever
    // method caused it; otherwise OPTIONS gets only an Allow header and, for example, PUT or
    // DELETE get a 405 with the same header.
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
      // Arguments name the error page for uncaught exceptions, ask for a session (so session is
      // non-null below), and set an 8192-byte buffer with auto-flush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");


// Runs before any session object is read below, receiving the request, the response, the verb
// qm_start and an empty parameter.
FA.startTransactionIfNoUser( request, response, "qm_start", "" );

      out.write('\n');
      // Computed once here and printed later at the top of the head section.
      java.lang.String basicBundle = AssetManager.basicBundle( session, application, request ) ;
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

	
	response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
	response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma", "no-cache");

	// Start time for the render duration written as an HTML comment in the footer.
	long lTime = System.currentTimeMillis();

	// Fills the context, decoder, user and error objects in the session that are read right after.
	// user is later used without a null check, so this call must come first.
	start.initOggettiContesto( session, application, request.getHeader("Accept-Language") );
		
	// carica le variabili in oggetti locali
	LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
	LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
	LUser user = (LUser) session.getAttribute( "TPF_USER" );
	LErrors errori = (LErrors) session.getAttribute( "TPF_ERRORI" );
		
	// verifica se avvenuto errore
	String errore = "";
	// A pending error is read once and then removed from the session, so it is shown on this
	// render only; a reload after that starts with an empty errore.
	if( errori!=null ) {
		errore = errori.getError();
		errori = null;
		session.removeAttribute("TPF_ERRORI");
	}
	
	// This generator is shared by the create and delete buttons and by the icon and edit-button
	// column decorators further down.
	HtmlGeneratorEx gtool = new HtmlGeneratorEx( contesto, decoder );
	
	// carica parametri vari dal sistema
  	LayoutPrefsContainer _layoutPrefs = (LayoutPrefsContainer)session.getAttribute( "LAYOUT_PREFS" );
  	// Layout preferences are built on the first page of a session and reused from the session
  	// afterwards.
  	if ( _layoutPrefs == null ) {
  		_layoutPrefs = new LayoutPrefsContainer( application, request );
  		session.setAttribute( "LAYOUT_PREFS", _layoutPrefs );
  	}

	// Prefix used for the form action and the keep-alive spacer image path.
	String webApp = Web.getWebApp( request );
	
	NoCache.getCurrentTheme(request, contesto);
 	

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( basicBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true only when the envMode system property is missing or exactly "production"; for
      // example envMode=dev gives false.
      out.print( System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload( session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");

    // Logged-on users get the plain title; anonymous visitors get it passed through securedString
    // with "-" as the second argument.
    if (user.userLoggedOn() ){
  
      out.write("\n    <title>");
      out.print( "Example Suite version 26.10.3" );
      out.write("</title>\n  ");
 } else{ 
      out.write("\n    <title>");
      out.print(_layoutPrefs.securedString("Example Suite version 26.10.3","-"));
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request,  contesto) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the WEB_DisableBackHistory integer and the pending error; the error goes
      // through safeJSParmContent because it is placed inside a double-quoted JavaScript string,
      // and an empty errore yields "".
      out.print( contesto.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errore) );
      // getPageName takes the text after the last slash and cuts at the first dot, so a URL ending
      // in /cfg2_agentgroups_list.jsp?x=1 gives "cfg2_agentgroups_list" and the body gets the
      // class page_cfg2_agentgroups_list plus the theme class.
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 
	// modifica il css del body cosi' da scegliere quello appropriato
	String sBodyClss = "";
	// The checks below run in order and the first substring match wins; a path such as
	// qm_adm/cfg2_agentgroups_list.jsp matches none of the named pages and ends as "qm-plain
	// qm-admin".
	String realPath = application.getRealPath(request.getServletPath());
 
	if (realPath.contains("synchronizer.jsp"))
	{
		//aggiunge un css per la sincronizzazione dei files
		sBodyClss = "qm-synchro";
	}
	else if (realPath.contains("reports.jsp"))
	{
		//aggiunge un css per la pagina dei report
		sBodyClss = "qm-reports";
	}
	else if (realPath.contains("homepage"))
	{
		//aggiunge un css per la pagina di HomePage
		sBodyClss = "qm-homepage";
	}
	else if (realPath.contains("qa.jsp"))
	{
		//aggiunge un css per la pagina di QA
		sBodyClss = "qm-qa";
	}
	else if (realPath.contains("qap.jsp"))
	{
		//aggiunge un css per la pagina di QAP
		sBodyClss = "qm-qap";
	}
	else if (realPath.contains("memo.jsp"))
	{
		//aggiunge un css per la pagina di MEMO
		sBodyClss = "qm-memo";
	}
	else if (realPath.contains("transcription.jsp"))
	{
		//aggiunge un css per la pagina di transcription
		sBodyClss = "qm-transcription";
	}
	else
	{
		// Fallback class for pages without a dedicated style; admin pages add a second class to
		// it.
		sBodyClss = "qm-plain";
		if (realPath.contains("qm_adm"))
		{
			sBodyClss += " qm-admin";
		}
	}
 

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(sBodyClss);
      out.write(" \" id=\"xBody\" ");
      // This one POST form wraps header, body and footer until it closes near the end; both hidden
      // fields start empty and are set by script before a submit.
      out.write(">\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( webApp );
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");

    // Logged-on users get the fixed logo class; others get the class through securedString with an
    // empty second argument.
    if (user.userLoggedOn() ){
  
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k( "hdr_qmlogo_returntohomelink" ) );
      out.write("\" >\n      </div>  \n    ");
 }else{  
      out.write("\n      <div class=\"");
      out.print(_layoutPrefs.securedString("qm-logo",""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k( "hdr_qmlogo_returntohomelink" ) );
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k( "hdr_qmlogo_returntohomelink" ) );
      out.write("\">\n      <img src=\"");
      // The customer logo image source comes from the session's layout preferences.
      out.print(_layoutPrefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");

        if (user.userLoggedOn() ){
          
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // Name and class are user data placed into HTML, so both pass through Str.safeHtml.
      out.print( Str.safeHtml( user.getRealName() ) );
      // 32 is the code of the space character, so these three writes emit " | " between the name
      // and the class.
      out.write(32);
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml( user.getDesClasse() ) );
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( decoder.k( "hdr_links" ) );
      out.write("\">\n\n\n        ");
 	if (user.userLoggedOn() ) {
		// The task link needs both a logged-on user and the TASKS key; the reset, info, licence,
		// home and logoff links below need only a logged-on user.
		if (user.hasKey("TASKS")) {				// utente autorizzato a vedere i task
			
			if (contesto.getI("TASKS_toBeDone") > 0 ) { 
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k( "hdr_tasks" ) );
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 			} else {
                     			  
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k( "hdr_tasks" ) );
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 			}
			
			// aggiunge il rss, se esiste
			java.lang.String sRssToDisplay = contesto.getS("RSS_TASKS");
			// The RSS link appears only when RSS_TASKS holds a non-empty string; its value is
			// printed directly as the href and opens in a window named _new.
			if (sRssToDisplay.length() > 0) {
					
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print( sRssToDisplay );
      out.write("\" title=\"");
      out.print( decoder.k( "hdr_tasks_rss" ) );
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
				
				}

			} 
      // Each header link carries its server verb in data-verb with an empty data-param; the home
      // link also has a direct href to qm_start2.do.
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k( "hdr_resetquery" ) );
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print( decoder.k( "hdr_user" ) );
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print( decoder.k( "fp_licenceinfo" ) );
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print( decoder.k( "hdr_qmlogo_returntohomelink" ) );
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print( decoder.k( "hdr_logoff" ) );
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The flip menu is built from the context, user and decoder, drawn with the context, and
      // written with a trailing newline.
      out.println( QmFlipMenu.generateQmFlipMenu( contesto, user, decoder ).drawHtml( contesto ) );
      // Hovering the hamburger shows the menu; leaving it starts a 300 ms timer that hides the
      // menu unless the pointer position at leave time lay inside the menu box extended 16 px
      // upward, and entering the menu cancels the timer.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" ");
      // Sets TPF_VERBO to qm_cfg2_agentgroups_list and TPF_XPAR1 to WithQuery, so a later form
      // submit reloads this list using the typed search text.
      out.write(">\n\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"");
      out.print("qm_cfg2_agentgroups_list");
      out.write("\";\n\tdocument.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"WithQuery\";\n  //setFocus( \"");
      out.print(PagedTransactor.getQueryField( "TABAGENTGROUPS" ));
      // Page-level globals: the search field name is repeated as setFocusPath, and stVerbPrefix
      // matches the verb prefix used by the create, edit and delete actions below.
      out.write("\" );\n\n}\n\nvar page_enableAdminSearch = true;\nvar setFocusPath = \"");
      out.print(PagedTransactor.getQueryField( "TABAGENTGROUPS" ));
      out.write("\";\nvar stVerbPrefix = \"");
      out.print("qm_cfg2_agentgroups");
      out.write("\";\n\n</script>\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h2>");
      out.print( decoder.k("edit_gr_title") );
      out.write("</h2>\n    <div class=\"qm-editor-search\">\n\n      ");
      out.write("\n      ");

	// The search text is read from the context under the same key that names the input, so
	// submitting the form sends it back under that key; it is HTML-encoded before being echoed
	// into the value attribute.
	String textToSearch = contesto.getS(PagedTransactor.getQueryField( "TABAGENTGROUPS" ));

      out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
      out.print(PagedTransactor.getQueryField( "TABAGENTGROUPS" ));
      out.write("\" name=\"");
      out.print(PagedTransactor.getQueryField( "TABAGENTGROUPS" ));
      out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
      out.print( XssFilter.encodeToHtml( textToSearch) );
      out.write("\" placeholder=\"");
      out.print( decoder.k("tsk_lists_search") );
      out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
      out.write("\n\n      <div class=\"qm-editor-button\">");
      // Create-new posts the verb qm_cfg2_agentgroups_edit with parameter "N"; delete-selected
      // instead runs the client call deleteSelected('qm_cfg2_agentgroups').
      out.print( gtool.button( decoder.k("editor_create_new"), true, "", "qm_cfg2_agentgroups_edit", "N", "Q-button-primary" ));
      out.write("</div>\n      <div>");
      out.print( gtool.buttonScript( decoder.k("editor_delete_selected"), true, "", "deleteSelected('qm_cfg2_agentgroups')", "Q-button-secondary" ));
      out.write("</div>\n    </div>\n      ");

    SmartTableTransactor st;
  // The transactor is bound to the TABAGENTGROUPS table key and to this list's verb for its
  // paging, with sort options taken from ptLocations.SORTINGS.
  st = new SmartTableTransactor(contesto, "TABAGENTGROUPS", "qm_cfg2_agentgroups_list" , ptLocations.SORTINGS );
  st.setDecoder(decoder);
  // The second argument runs 1 to 5 for data columns and is 0 for both the checkbox column and the
  // edit-button column; text columns bind the fields nome, des and chiavi through SafeHtmlDecor.
  st.addColumn("<input type='checkbox' onclick='selectAll(this);'></input>", 0, "30px", new SelectDecor() );
  st.addColumn( decoder.k("edit_gr_group") ,          1, "150px", "nome", new SafeHtmlDecor() ); 
  st.addColumn( decoder.k("edit_gr_description"),     2, "200px", "des", new SafeHtmlDecor() ); 
  st.addColumn( decoder.k("edit_gr_icon"),            3, "50px", new agentGroupsIconDecorator(gtool));
  st.addColumn( decoder.k("edit_gr_key"),             4, "100px", "chiavi", new SafeHtmlDecor() ); 
  // The agent count column is declared through withCol with the key edit_gr_nagents and a NUMBER
  // cell type, without a field name.
  st.withCol( "edit_gr_nagents",                              5, "100px", DataColumn.as(Cell.Contents.NUMBER) ); 
  st.addColumn("&nbsp;",                                      0, "20px", new PtButtonModificaDecor(gtool,  "qm_cfg2_agentgroups" ));

  
    // getNRigheTotaliQuery counts matches across all pages, while numRows below counts rows on the
    // current page; for example 45 matches shows "45" found and page X of the total page count.
    if (st.getNRigheTotaliQuery() > 0) {

      out.write("\n\n      ");
      out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
      out.print( decoder.k("editor_items_found") );
      out.write(32);
      out.print( st.getNRigheTotaliQuery() );
      out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
      // Each pager button is enabled only when a previous or next page exists and posts the list
      // verb with "P" or "N".
      out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", st.hasPreviousPage(), "qm_cfg2_agentgroups_list", "P" ));
      out.write("\n    ");
      out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", st.hasNextPage(), "qm_cfg2_agentgroups_list", "N" ));
      out.write("\n    |\n    <div>");
      out.print(decoder.k("editor_n_page"));
      out.write(32);
      out.print( st.getPaginaCorrenteQuery() );
      out.write(32);
      out.print( decoder.k("editor_page_of") );
      out.write(32);
      out.print( st.getNPagineTotaliQuery() );
      out.write("</div>\n  </div>\n</div>\n");
      out.write("\n\n      ");
}
      out.write("\n      ");

  // The table is rendered only when the current page has rows, and its CSS classes must be set
  // before render is called.
  if(st.numRows() > 0){
    st.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
    out.println( st.render() );
  }
  // Zero total matches shows the no-results box; otherwise a second pager follows the table, so a
  // non-zero total with an empty current page shows pagers without a table.
  if (st.getNRigheTotaliQuery() == 0) {
  
      out.write("\n      ");
 java.lang.String K_no_elem_found = decoder.k("editor_no_items_found"); 
      out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
      out.print( K_no_elem_found );
      out.write("\n  </div>\n</div>\n");
      out.write("\n      ");
} else {
      out.write("\n\n      ");
      out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
      out.println( "<div>" + GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", st.hasPreviousPage(), "qm_cfg2_agentgroups_list", "P" ) + "</div>");
      out.write("\n  ");
      out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", st.hasNextPage(), "qm_cfg2_agentgroups_list", "N" ));
      out.write("\n</div>\n");
      out.write("\n\n      ");
}
      out.write("\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 

	// The footer date uses the format string from dateformat_completeshort; any Throwable, such as
	// a bad pattern, falls back to "LOCALE:" plus the decoder locale so the footer still renders.
	java.lang.String lastUpdated = "";
	try {	
		lastUpdated = U.gtData( decoder.k("dateformat_completeshort") , new Date() );
	} catch ( Throwable e ) {
		lastUpdated = "LOCALE:" + decoder.getLocale();
	}
		
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");

          if (user.userLoggedOn() ){
        
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendor.example");
      out.write("')\" >\n          </div>  \n        ");
 }else{  
      out.write("\n          <div class=\"");
      out.print(_layoutPrefs.securedString("qm-footer-logo",""));
      out.write("\" onclick=\"myhref('");
      out.print(_layoutPrefs.securedString("https://www.vendor.example",""));
      out.write("')\" >\n          </div>\n        ");
 } 
      // A 1x1 spacer image under the web-app prefix, with the id syskeepalive.
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webApp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

		// Measures everything written since lTime was taken, for example "Page rendering took:
		// 37ms".
		out.println( "<!-- Page rendering took: " + ( System.currentTimeMillis() - lTime ) + "ms -->" );
 		// verifiche per corretto abbandono sessione
		if (contesto.defined("USER_SESSION_ABANDON") ) {
			// Invalidation happens late in the render, and the footer still works because
			// contesto, user and decoder were copied into locals at the start; the next request
			// then finds no session attributes.
			session.invalidate();
			out.println( "<!-- Session abandon -->"  );
		}
		
      out.write("\n\n      ");
          // The footer version line follows the same logged-on split as the title and logos, with
          // the formatted date appended after a space.
          if (user.userLoggedOn() ){
              out.write("\n          ");
              out.print( "26.10.3 - " );
              out.write(32);
              out.print( lastUpdated );
              out.write("\n      ");
            } else{ 
              out.write("\n          ");
              out.print(_layoutPrefs.securedString( "26.10.3 -" ));
              out.write(32);
              out.print( lastUpdated );
              out.write("\n      ");
            } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page quietly; for other errors, an already committed response
      // is flushed as is, and an uncommitted one has its buffer cleared so the error page starts
      // clean.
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
        // Forwards to the error page set in getPageContext; if the page context was never created,
        // the Throwable is wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every exit path, including failures before the page context was assigned.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
