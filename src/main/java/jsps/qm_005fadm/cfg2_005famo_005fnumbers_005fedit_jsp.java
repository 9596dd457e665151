/*
 * Renders the HTML edit page for one number entry of a list. It reads the session's context,
 * decoder, user and pending errors, then writes the header, a read-only table of the entry's
 * fields, and a table of its earlier retries. After that come the edit form and the footer. Each
 * retry row is turned into readable text by timestampToDate, decodeOutcome and decodeUser, using
 * lookup tables held in the context. Inline JavaScript keeps a name/value attribute table in step
 * with a hidden form field. Any failure during rendering goes to the configured error page, and
 * the page context is always released.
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
import it.garlevan.tpf.Esc;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;
import it.garlevan.tpf.presentation.html.Tag;

import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

/**
 * The unchecked warning is suppressed because each retry entry is cast from Object to Map<String,
 * String> inside the rendering loop.
 */
@SuppressWarnings("unchecked")
public final class cfg2_005famo_005fnumbers_005fedit_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Expects milliseconds as text and converts them to whole seconds for DateTimeLocalizer. For
   * example, "1700000000000" becomes 1700000000 before formatting. A new localizer is built on
   * every call, so each retry row pays that cost once.
   */
  public String timestampToDate(String dateMs, LDecoder decoder){
    DateTimeLocalizer dtl = new DateTimeLocalizer(decoder);
    // The division happens on the long value before the int cast, so millisecond values whose
    // quotient fits in an int reach getDateComplete unchanged.
    String retDate = dtl.getDateComplete((int) (U.clng(dateMs) / 1000));
    return retDate;
  }

  /**
   * Maps a user id to a display name through the DATI_users table, where column 0 is the id and
   * column 1 is the name. If no row matches, the result is "#" plus the id; for example, 42 gives
   * "#42".
   */
  public String decodeUser(int idUser, LContext context){
    LTable user_lt = context.getLt("DATI_users");
    String ret = "#" + idUser;
    int row;
    // The loop has no break, so it always scans every row and the last matching row wins. Because
    // it runs once per retry row, the cost is users times retries.
    for (row = 0; row < user_lt.numRows(); row++) {
      if(user_lt.getI(row, 0) == idUser)
        ret = user_lt.getS(row, 1);
    }
    return ret;
  }  

  /**
   * Maps a call-status code to its label through DATI_call_status, comparing column 0 as text and
   * returning column 1. An unknown code is returned unchanged. A null code matches nothing and
   * comes back as null.
   */
  public String decodeOutcome(String outcome, LContext context){
    LTable status_lt = context.getLt("DATI_call_status");
    String ret = outcome;
    int row;
    for (row = 0; row < status_lt.numRows(); row++) {
      if(status_lt.getS(row, 0).equals(outcome))
        ret = status_lt.getS(row, 1);
    }
    return ret;
  }

  /**
   * The one shared factory used both to obtain the page context for each request and to release it
   * afterwards.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to a timestamp and is reported through getDependants. The
   * four entries are the page header, the standard transaction script, the page footer and the
   * footer.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package imports reported through getPackageImports. The set is filled once in the static block
   * and never changed afterwards.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Single-class imports reported through getClassImports, filled once in the static block.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // The capacities only presize the collections. Insertion order is kept because these are
    // linked collections.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/21_qm_adm_transazione_standard.jspf", Long.valueOf(1793008873421L));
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
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(15);
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.Tag");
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
  }

  /**
   * Both fields are volatile so that the double-checked lazy initialisation below publishes a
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
   * Creates the expression factory on first use. The outer check avoids taking the lock once the
   * value is set. The inner check stops two threads that both passed the outer check from creating
   * it twice.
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
   * Uses the same double-checked pattern as the expression factory, this time to fetch the
   * instance manager from the servlet config once.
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

  /**
   * Handles every request. It screens the HTTP method, sets up the page context, reads the session
   * objects and writes the whole page in document order, so anything that must go into head or
   * body has to be computed before the write that emits it.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method check, so the error page can render whatever the failing
    // request's method was.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD gets a 405 response with the same Allow header.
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
      // The arguments select the error page path, join a session, set an 8192-character output
      // buffer and turn on autoflush. Because output is buffered, a failure before the first flush
      // lets the error handler clear the partial page.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n\n\n\n\n");

	// Runs before any session attribute is read, so the lookups of context, decoder and user below
	// come after it.
	FA.startTransactionIfNoUser(request, response, "qm_start", "");

      out.write('\n');

	// Estraixi tutti i valori di text & return una striga con tutti i globals JS oggetto 
	String basicBundle = AssetManager.basicBundle(session, application, request);

      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");


	// Dati generali di questa applicazione
	response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
	// These headers are accepted only while the response is uncommitted. Only a few newlines have
	// been written so far, well under the 8192-character buffer, so the headers still apply.
	response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma","no-cache"); // HTTP 1.0

	// Contiene il baseline dell'esecuzione
	long init_time = System.currentTimeMillis();

	// Va a recuperare i contesti di sessione & controlla che ci siano
	start.initOggettiContesto(session,application,request.getHeader("Accept-Language"));

	// All three objects are read after the context initialisation call. If any of them is absent,
	// the first call on it throws and the error handling at the end of the method takes over.
	LContext context = (LContext)session.getAttribute("TPF_CONTESTO");
	LDecoder decoder = (LDecoder)session.getAttribute("TPF_DECODER");
	LUser t_user = (LUser) session.getAttribute("TPF_USER");

	// Estraggo il contesto errori. Se non e' vuoto allora lo setto e lo cancello
	LErrors lk_err = (LErrors)session.getAttribute("TPF_ERRORI");

	String errori="";
	// The error text is taken once and the attribute is removed, so a message reaches doOnLoad on
	// this render only and not on the next page.
	if (lk_err !=null) { 
    		errori = lk_err.getError();
    		lk_err = null;
    		session.removeAttribute("TPF_ERRORI");
  	}


    	LayoutPrefsContainer layoutPrefs; 

	// Crea l'html generator
	HtmlGeneratorEx hg = new HtmlGeneratorEx(context, decoder);

	// Mi preparo il mio contenitore per i layout preferences
	layoutPrefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
	// Layout preferences are built once per session and cached under LAYOUT_PREFS for later
	// requests.
	if (layoutPrefs==null) {
      		layoutPrefs = new LayoutPrefsContainer(application,request);
      		session.setAttribute("LAYOUT_PREFS",layoutPrefs);
    	}

	// Web application prefix, used for the form action and the keep-alive image path in the
	// footer.
	String webApp = Web.getWebApp(request);

    NoCache.getCurrentTheme(request, context);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( basicBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true when the envMode system property is unset or equals "production", and false
      // for any other value.
      out.print( System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");
 // A logged-on user gets the plain title. For anyone else, the title goes through
 // layoutPrefs.securedString.
 if (t_user.userLoggedOn())  { 
      out.write("\n    <title>");
      out.print( "Garlevan QueueMetrics version 26.10.3" );
      out.write("</title>\n  ");
}
	else { 
      out.write("\n    <title>");
      out.print( layoutPrefs.securedString("Garlevan QueueMetrics version 26.10.3","-") );
      out.write("</title>\n  ");
}
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, context) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the WEB_DisableBackHistory integer and the pending error text. The text
      // is escaped with safeJSParmContent because it is placed inside a double-quoted script
      // string.
      out.print( context.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errori) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

// default values
String CLASSNAME = "";
// jsp name
String path = application.getRealPath( request.getServletPath() );
// The first matching test wins, so the order matters. A path under a qm_adm directory that matches
// none of the named pages falls through to "qm-plain" and then gains " qm-admin", giving "qm-plain
// qm-admin".
if (path.contains("synchronizer.jsp")){
  CLASSNAME = "qm-synchro";
}else if (path.contains("reports.jsp")){
  CLASSNAME = "qm-reports";
}else if (path.contains("homepage")){
  CLASSNAME = "qm-homepage";
}else if (path.contains("qa.jsp")){
  CLASSNAME = "qm-qa";
}else if (path.contains("qap.jsp")){
  CLASSNAME = "qm-qap";
}else if (path.contains("memo.jsp")){
  CLASSNAME = "qm-memo";
}else if (path.contains("transcription.jsp")){
  CLASSNAME = "qm-transcription";
}else{
  CLASSNAME = "qm-plain";
  if (path.contains("qm_adm")){
    CLASSNAME += " qm-admin";
  }
}

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(CLASSNAME);
      // The single page form posts to the web app's /tpf path. Its hidden TPF_VERBO and TPF_XPAR1
      // fields carry the action, and onLoadApplicativo sets defaults for them.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( webApp );
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 if (t_user.userLoggedOn())  { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
}
    else { 
      out.write("\n      <div class=\"");
      out.print( layoutPrefs.securedString("qm-logo","") );
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
}
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      out.print( layoutPrefs.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // The real name and class description are escaped with Str.safeHtml before they are written into
 // the header.
 if (t_user.userLoggedOn())  { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print( Str.safeHtml(t_user.getRealName()) );
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml(t_user.getDesClasse()) );
      out.write("\n          </div>\n      ");
      }
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( decoder.k("hdr_links") );
      out.write("\">\n\n\n        ");

          // Header links appear only for logged-on users. The tasks link additionally needs the
          // TASKS key, and the RSS link also needs a non-empty RSS_TASKS value.
          if (t_user.userLoggedOn()) { 
         if(t_user.hasKey("TASKS")) { 
          if (context.getI("TASKS_toBeDone") > 0) { 
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
}
		        else { 
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
}
    
			String rssTasks = context.getS("RSS_TASKS");
			if (rssTasks.length() > 0) { 
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(rssTasks);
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
      // The menu is rebuilt on every request from the context, the user and the decoder, then
      // drawn as HTML.
      out.println( QmFlipMenu.generateQmFlipMenu(context, t_user, decoder).drawHtml(context) );
      // The hamburger menu opens on hover. On mouse leave it waits 300 ms and hides only if the
      // pointer lies outside the menu box, whose top is extended upward by 16 px. For example, a
      // menu at top 100 with height 200 keeps open for pointer y from 84 to 300.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');

    // Both tables are loaded before the retry rows are written, because each row's reason is
    // decoded through amo_number_states.
    decoder.load("masterkeyAbilitato","masterkey_abilitato.txt",0,1);
 
    decoder.load("amo_number_states","amo_number_states.txt",0,1);



// Id of the entry being edited. When it is zero or less, the New, Clone and Delete buttons below
// render disabled.
int  masterKey1 = context.getI("TABAMO_NUMBERS_amo_number_id");
// Row 0 of this table supplies the queue and list names for the heading, so the table needs at
// least one row.
LTitledTable titledTable = (LTitledTable) context.getLt("TABAMO_NUMBERS__depOnList_ltInfo");
String nomeCoda = titledTable.getS(0, "nome_coda");
String listName = titledTable.getS(0, "list_name");
// The retries arrive as one URL-encoded string and are decoded into a list of maps. The loop below
// reads the keys reason, dateMs, callStatus, asteriskId and userId from each map.
List<Map<String, String>> previousRetries = Esc.urldecodeMapList(context.getS("TABAMO_NUMBERS_previous_retries"));

 // Empty criteria passed to sysFields.
 String criteria = ""; 

      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      // Sets the default action: the verb is "qm_cfg2_amo_numbers" joined with "_list", giving
      // "qm_cfg2_amo_numbers_list", and TPF_XPAR1 is set to "WithQuery".
      out.write("<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"");
      out.print( "qm_cfg2_amo_numbers" );
      out.write("_list\";\n    document.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"");
      out.print( "WithQuery" );
      out.write("\";\n}\n</script>\n");
      // addRow keeps the raw name in a data attribute and fills the cells with textContent, so
      // values are shown as text and not parsed as HTML. Deleting a row reserialises what remains
      // into the hidden field.
      out.write("\n<script>\nfunction addRow(attributeName, attributeValue) {\n  var table = document.getElementById('attribute_table_amo').getElementsByTagName('tbody')[0];\n  var newRow = table.insertRow(table.rows.length);\n  \n  // Store the attribute name in a data attribute for the row\n  newRow.setAttribute('data-attribute-name', attributeName);\n  \n  var cell1 = newRow.insertCell(0);\n  var cell2 = newRow.insertCell(1);\n  var cell3 = newRow.insertCell(2); // Cell for the delete icon\n\n  cell1.textContent = attributeName;\n  cell2.textContent = attributeValue;\n\n  cell3.innerHTML = '<span class=\"delete-icon\" style=\"cursor:pointer; color: red;\">Delete</span>'; // Or your delete icon\n\n  cell3.getElementsByClassName('delete-icon')[0].addEventListener('click', function() {\n    var row = this.closest('tr'); // Find the closest table row\n    row.parentNode.removeChild(row); // Remove the row\n    \n    // After deletion, update the TABAMO_NUMBERS_attributes input value\n    updateAttributesInput();\n  });\n}\n\n\n\n// Function to initialize the table on page load\n");
      // initializeTable splits the stored value on '&' and '='. Pairs that do not split into
      // exactly two parts are skipped. Names and values are URL-decoded ('+' is a space too), as
      // updateAttributesInput encodes them again.
      out.write("function initializeTable() {\n  // Get the current value of the TABAMO_NUMBERS_attributes input field\n  var attributesInput = document.getElementById('TABAMO_NUMBERS_attributes');\n  var attributePairs = attributesInput.value.split('&'); // Split by '&' to get each attribute=value pair\n\n  // Iterate over each pair, split by '=', and add each as a new row in the table\n  for (var i = 0; i < attributePairs.length; i++) {\n    var pair = attributePairs[i].split('=');\n    if(pair.length == 2) { // Ensure the pair is valid\n      addRow(decodeURIComponent(pair[0].replace(/\\+/g, ' ')), decodeURIComponent(pair[1].replace(/\\+/g, ' ')));\n    }\n  }\n\n  updateAttributesInput();\n}\n\n// Call initializeTable when the page loads\nwindow.onload = initializeTable;\n\nfunction addVariable() {\n  // Get the input values for the attribute name and value\n  var attributeName = document.getElementById('TABAMO_NUMBERS_attribute').value;\n  var attributeValue = document.getElementById('TABAMO_NUMBERS_value').value;\n  if(attributeName.length > 0 && attributeValue.length > 0){\n\n    // Construct the new key-value pair in the required format\n");
      // addVariable ignores the input unless both name and value are non-empty.
      // updateAttributesInput then rebuilds the hidden field from every table row, so the table is
      // the source of truth. For example, a row ("a b", "1") becomes "a%20b=1".
      out.write("    var newPair = attributeName + \"=\" + attributeValue;\n\n    // Get the current value of the TABAMO_NUMBERS_attributes input field\n    var attributesInput = document.getElementById('TABAMO_NUMBERS_attributes');\n    var currentAttributeValue = attributesInput.value;\n\n    addRow(attributeName, attributeValue);\n    \n    // Reset the attribute and value input fields\n    document.getElementById('TABAMO_NUMBERS_attribute').value = '';\n    document.getElementById('TABAMO_NUMBERS_value').value = '';\n\n    updateAttributesInput();\n  }\n}\n\nfunction updateAttributesInput() {\n  var table = document.getElementById('attribute_table_amo').getElementsByTagName('tbody')[0];\n  var rows = table.rows;\n  var attributes = [];\n\n  for (var i = 0; i < rows.length; i++) {\n    // Extract attribute name and value from the row\n    var attributeName = rows[i].getAttribute('data-attribute-name');\n    var attributeValue = rows[i].cells[1].textContent; // Assuming the value is in the second cell\n\n    // Reconstruct the attribute string for the input\n");
      out.write("    attributes.push(encodeURIComponent(attributeName) + \"=\" + encodeURIComponent(attributeValue));\n  }\n\n  // Join all attributes with '&' to form the URL-encoded string\n  var attributesString = attributes.join(\"&\");\n\n  // Update the TABAMO_NUMBERS_attributes input value\n  var attributesInput = document.getElementById('TABAMO_NUMBERS_attributes');\n  attributesInput.value = attributesString;\n}\n\n</script>\n<style>\n  .amo_recall_table {\n    th {\n      text-align: left;\n      padding: 8px;\n    }\n  }\n</style>\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  ");
      // The hidden field starts with the stored attribute string from the context. initializeTable
      // turns it into table rows on page load.
      out.print( hg.hidden("TABAMO_NUMBERS_attributes") );
      out.write("\n  <div class=\"L-row L-justify-spacebetween\">\n    <h2 class=\"L-row\">");
      // The queue and list names are escaped with Str.safeHtml before being joined with chevron
      // icons and the page label.
      out.print( Str.safeHtml(nomeCoda)+"<span garlevan-icon='chevron-right'></span>"+Str.safeHtml(listName)+"<span garlevan-icon='chevron-right'></span>"+decoder.k("edit_amo_numbers_edit") );
      out.write("</h2>\n    <!------------ Not editable items ---------------->\n    ");
      out.print( GarlevanHtml.sysFields(context, decoder, "TABLOCATIONS", criteria) );
      out.write("\n  </div>\n\n  <div class=\"L-grid L-gap-48\">\n    <div class=\"left\">\n      <table class=\"Q-table qm-table-striped L-width-100\">\n        <tbody>\n          <tr>\n            <td>\n              ");
      out.print( decoder.k("edit_amo_number_id") );
      out.write("\n            </td>\n            <td>\n              ");
      // Each read-only field value is escaped with Str.safeHtml before it is written.
      out.print( Str.safeHtml(context.getS("TABAMO_NUMBERS_amo_number_id")) );
      out.write("\n            </td>\n          </tr>\n          <tr>\n            <td>\n              ");
      out.print( decoder.k("dlr_state") );
      out.write("\n            </td>\n            <td>\n              ");
      out.print( Str.safeHtml(context.getS("TABAMO_NUMBERS_state")) );
      out.write("\n            </td>\n          </tr>\n          <tr>\n            <td>\n              ");
      out.print( decoder.k("edit_amo_numbers_retry_no") );
      out.write("\n            </td>\n            <td>\n              ");
      out.print( Str.safeHtml(context.getS("TABAMO_NUMBERS_retry_no")) );
      out.write("\n            </td>\n          </tr>\n          <tr>\n            <td>\n              ");
      out.print( decoder.k("edit_amo_numbers_current_uid") );
      out.write("\n            </td>\n            <td>\n              ");
      out.print( Str.safeHtml(context.getS("TABAMO_NUMBERS_current_uid")) );
      out.write("\n            </td>\n          </tr>\n          <tr>\n            <td>\n              ");
      out.print( decoder.k("edit_record_createdby") );
      out.write("\n            </td>\n            <td>\n              ");
      out.print( Str.safeHtml(context.getS("TABAMO_NUMBERS_nomedata_insert")) );
      out.write("\n            </td>\n          </tr>\n          <tr>\n            <td>\n              ");
      out.print( decoder.k("edit_record_lastupdate") );
      out.write("\n            </td>\n            <td>\n              ");
      out.print( Str.safeHtml(context.getS("TABAMO_NUMBERS_nomedata_update")) );
      out.write("\n            </td>\n          </tr>\n        </tbody>\n      </table>\n\n      <hr />\n      \n      <table class=\"Q-table amo_recall_table L-width-100\">\n        <tbody>\n          <tr>\n            <th>");
      out.print( decoder.k("amo_numbers_reason") );
      out.write("</th>\n            <th>");
      out.print( decoder.k("amo_numbers_date") );
      out.write("</th>\n            <th>");
      out.print( decoder.k("amo_numbers_callstatus") );
      out.write("</th>\n            <th>");
      out.print( decoder.k("amo_numbers_asteriskid") );
      out.write("</th>\n            <th>");
      out.print( decoder.k("amo_numbers_user") );
      out.write("</th>\n          </tr>\n          ");
      // A null list, meaning no decoded retries, leaves only the header row. Otherwise each map in
      // the list produces exactly one table row.
      if (previousRetries != null) { 
                        for (Object entry : previousRetries) { Map<String, String> row = (Map<String, String>)entry; 
      out.write("\n              <tr>\n                <td>");
      // String.valueOf turns a null decode result into the text "null" instead of throwing.
      out.print( Str.safeHtml(String.valueOf(decoder.decode("amo_number_states", row.get("reason")))) );
      out.write("</td>\n                <td>");
      out.print( timestampToDate(row.get("dateMs"), decoder) );
      out.write("</td>\n                <td>");
      out.print( Str.safeHtml(String.valueOf(decodeOutcome(row.get("callStatus"), context))) );
      out.write("</td>\n                <td>");
      out.print( Str.safeHtml(String.valueOf(row.get("asteriskId"))) );
      out.write("</td>\n                <td>");
      // userId is converted to an int with U.cint before the name lookup.
      out.print( Str.safeHtml(String.valueOf(decodeUser(U.cint( row.get("userId") ),context))) );
      out.write("</td>\n              </tr>\n              ");
}}
      out.write("\n        </tbody>\n      </table>\n    </div>\n    <div class=\"right L-column L-gap-24\">\n      <div class=\"L-row L-gap-16\">\n        ");
      // The hidden id fields carry the entry's keys back with the form when it is posted.
      out.print( hg.hidden("TABAMO_NUMBERS_amo_number_id") );
      out.write("\n        ");
      out.print( hg.hidden("TABAMO_NUMBERS_amo_list_id") );
      out.write("\n        <div class=\"L-column L-gap-8 L-flex-1\">\n          <label for=\"TABAMO_NUMBERS_number\">");
      out.print( decoder.k("edit_amo_number") );
      out.write("</label>\n          ");
      out.print( hg.textBox("TABAMO_NUMBERS_number", true, "", 50) );
      out.write("\n        </div>\n        <div class=\"L-column L-gap-8 L-flex-1\">\n          <label for=\"TABAMO_NUMBERS_valid_from\">");
      out.print( decoder.k("edit_amo_valid_from") );
      // The value is written as stored, after escaping. Under HTML rules, a datetime-local input
      // shows empty when the value is not in its date-time format.
      out.write("</label>\n          <input class=\"qm-input\" type=\"datetime-local\" id=\"TABAMO_NUMBERS_valid_from\" name=\"TABAMO_NUMBERS_valid_from\" value=\"");
      out.print( Str.safeHtml(context.getS("TABAMO_NUMBERS_valid_from")) );
      out.write("\">\n        </div>\n      </div>\n\n      <div class=\"L-row L-gap-16 L-align-flexend\">\n        <div class=\"L-column L-gap-8\">\n          <label for=\"TABAMO_NUMBERS_attribute\">");
      out.print( decoder.k("edit_amo_attribute") );
      out.write("</label>\n          ");
      out.print( hg.textBox("TABAMO_NUMBERS_attribute", true, "", 50) );
      out.write("\n        </div>\n        <div class=\"L-column L-gap-8\">\n          <label for=\"TABAMO_NUMBERS_value\">");
      out.print( decoder.k("edit_amo_valid_value") );
      out.write("</label>\n          <div>");
      out.print( hg.textBox("TABAMO_NUMBERS_value", true, "", 50) );
      out.write("</div>\n        </div>\n        <div>\n          <input type=\"button\" class=\"Q-button-primary\" value=\"");
      out.print( decoder.k("art_featureAddBtn") );
      out.write("\" onclick=\"addVariable()\">\n        </div>\n      </div>\n\n      <table id=\"attribute_table_amo\" class=\"qm-table-striped\">\n        <tbody>\n        </tbody>\n      </table>\n    </div>\n  </div>\n\n  <div class=\"L-row L-justify-spacebetween\">\n    ");
      // Back returns to the list verb and passes the list id from TABAMO_LISTS_amo_list_id as its
      // parameter.
      out.println( GarlevanHtml.tertiaryButton("<span garlevan-icon='chevron-left'></span>"+decoder.k("edit_record_back"), true, "qm_cfg2_amo_numbers_list", context.getS("TABAMO_LISTS_amo_list_id") ) );
      out.write("\n    <div class=\"L-row L-gap-16\">\n        ");
      // New, Clone and Save all post the same edit verb and differ only in the parameter they
      // send: "N", "C" or "S".
      out.println( GarlevanHtml.secondaryButton(decoder.k("edit_record_new"), masterKey1 > 0, "qm_cfg2_amo_numbers_edit", "N" ) );
      out.write("\n        ");
      out.println( GarlevanHtml.secondaryButton(decoder.k("edit_record_clone"), masterKey1 > 0, "qm_cfg2_amo_numbers_edit", "C" ) );
      out.write("\n        <button class=\"Q-button-secondary\" ");
      out.print( masterKey1 > 0 ? "" : "disabled " );
      out.write(" onclick=");
      // The list id and number id are escaped with safeJSParmContent because they sit inside
      // single-quoted script arguments.
      out.print( "deleteSingleRecord('qm_cfg2_amo_numbers','"+Tag.safeJSParmContent(context.getS("TABAMO_NUMBERS_amo_list_id"))+"','"+Tag.safeJSParmContent(context.getS("TABAMO_NUMBERS_amo_number_id"))+"')" );
      out.write('>');
      out.print( decoder.k("edit_record_delete") );
      out.write("</button>\n      </div>\n      ");
      out.println( GarlevanHtml.primaryButton(decoder.k("edit_record_save"), true, "qm_cfg2_amo_numbers_edit", "S" ) );
      out.write("\n    </div>\n  </div>\n  <!-- New Buttons Example -- >\n  <div class=\"L-row L-justify-spacebetween\">\n    ");
      out.print( hg.iconButton("<span garlevan-icon='chevron-left'></span>"+decoder.k("edit_record_back"), true, "", "qm_cfg2_amo_numbers_list", "", "Q-button-tertiary" ) );
      out.write("\n    <div class=\"L-row L-gap-16\">\n      ");
      out.print( hg.button(decoder.k("edit_record_new"), context.getI("TABLOCATIONS_id_location") > 0, "", "qm_cfg2_amo_numbers_edit", "N", "Q-button-secondary" ) );
      out.write("\n      ");
      out.print( hg.button(decoder.k("edit_record_clone"), context.getI("TABLOCATIONS_id_location") > 0, "", "qm_cfg2_amo_numbers_edit", "C", "Q-button-secondary" ) );
      out.write("\n      ");
      out.print( hg.buttonScript(decoder.k("edit_record_delete"), context.getI("TABLOCATIONS_id_location") > 0, "", "deleteSingleRecord('qm_cfg2_amo_numbers','"+Tag.safeJSParmContent(context.getS("TABLOCATIONS_loc_name"))+"','"+Tag.safeJSParmContent(context.getS("TABLOCATIONS_id_location"))+"')", "Q-button-secondary" ) );
      out.write("\n    </div>\n    ");
      out.print( hg.button(decoder.k("edit_record_save"), true, "", "qm_cfg2_amo_numbers_edit", "S" ) );
      out.write("\n  </div>\n  -->\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

	String dataOraForm = "";
	// Formats the current time with the decoder's dateformat_completeshort pattern. Any failure,
	// including an Error, falls back to "LOCALE:" followed by the decoder's locale.
	try { dataOraForm=U.gtData(decoder.k("dateformat_completeshort"), new java.util.Date()); }
    	catch (Throwable e) { dataOraForm="LOCALE:"+decoder.getLocale(); }

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // The footer logo follows the same rule as the header: plain for logged-on users, through
 // securedString for everyone else.
 if (t_user.userLoggedOn())  { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.vendor.example" );
      out.write("')\" >\n          </div>  \n        ");
}
    else { 
      out.write("\n          <div class=\"");
      out.print( layoutPrefs.securedString("qm-footer-logo","") );
      out.write("\" onclick=\"myhref('");
      out.print( layoutPrefs.securedString("https://www.vendor.example","") );
      out.write("')\" >\n          </div>\n        ");
}
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( webApp );
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
      // The elapsed time covers everything from the start of rendering up to the footer.
      out.println( "<!-- Page rendering took: "+(System.currentTimeMillis() - init_time)+"ms -->"); 

          // If user session has been abandoned, we need to handle it here
          if (context.defined("USER_SESSION_ABANDON")) {
            // The session is invalidated only once the page body has been written. The remaining
            // output uses just t_user, layoutPrefs and dataOraForm held in local variables, so
            // nothing below may read the session again.
            session.invalidate();
            out.println("<!-- Session abandon -->");
          }
        

      out.write("\n\n      ");
// The version line uses the same split as the title: plain for logged-on users, through
// securedString otherwise.
if (t_user.userLoggedOn())  { 
      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print( dataOraForm );
      out.write("\n      ");
}
    else { 
      out.write("\n          ");
      out.print( layoutPrefs.securedString("26.10.3 -") );
      out.write(' ');
      out.print( dataOraForm );
      out.write("\n      ");
}
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page silently. For any other failure, a committed response
      // flushes what is buffered, an uncommitted one discards it, and handlePageException then
      // passes the error to the error page.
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
        // When no page context exists yet, the failure is wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, both success and failure, so the page context obtained from the
      // factory is always handed back.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
