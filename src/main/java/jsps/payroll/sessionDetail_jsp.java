/*
 * Renders the payroll session-detail page for one agent as an HTML document. The page has a header
 * with user links and the menu, the agent's session tables, a notes editor with existing comments,
 * and a footer. After an HTTP method check, start.initOggettiContesto runs and the page then reads
 * the context, decoder, user and error objects from the session. Every later section takes its
 * text and data from those objects. Session tables come from an agentSessionsDO dispatched by
 * report key. Payroll notes are split by a date window into two tables whose HTML goes into a
 * script variable, not into the body.
 */
package jsps.payroll;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.JSON;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.payroll.agentSessionsDO;
import it.garlevan.app.queuemetrics.payroll.payrollNotesEngine;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.payroll.CommentDeleteDecorator_Payroll;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.el.ExpressionFactory;
import javax.servlet.DispatcherType;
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

@SuppressWarnings({
    "unchecked",
    "deprecation"
})
public final class sessionDetail_jsp
    extends HttpJspBase
    implements JspSourceDependent,
        JspSourceImports {
  
  // Shared by all requests to this page; it hands out and releases the PageContext used in
  // _jspService.
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();
  
  // Maps each page fragment included into this page to a timestamp. It is filled once in the
  // static block below and returned unchanged by getDependants.
  private static Map<String, Long> _jspx_dependants;
  
  static {
    // The initial capacity of 4 matches the four fragment paths added next, so the map never
    // resizes.
    _jspx_dependants = new LinkedHashMap<>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", 1793008873421L);
    _jspx_dependants.put("/payroll/sessionDetailAddComment_ajx_ds.jsp", 1793008873441L);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", 1793008873421L);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", 1793008873421L);
  }
  
  // The package and class imports the page declares. getPackageImports and getClassImports expose
  // them so page-level expressions can resolve short type names.
  private static final Set<String> _jspx_imports_packages;
  
  private static final Set<String> _jspx_imports_classes;
  
  static {
    _jspx_imports_packages = new LinkedHashSet<>(27);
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
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.payroll");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.asterisk.logs");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("it.garlevan.tpf.common.debug");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.caricamento");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.caricamento.DataObjects");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.liveData");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.smartTableDecorators.realtime");
    _jspx_imports_packages.add("java.text");
  }
  
  static {
    _jspx_imports_classes = new LinkedHashSet<>(23);
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.FA");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.DO.SearchQuery");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.AssetManager");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.autenticazione.start");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.IconLib");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmFlipMenu");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmHtmlGenerator");
    _jspx_imports_classes.add("org.slf4j.Logger");
    _jspx_imports_classes.add("org.slf4j.LoggerFactory");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.KnownUrls");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.payroll.payrollNotesEngine");
    _jspx_imports_classes.add("java.util.Date");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.JSON");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.payroll.CommentDeleteDecorator_Payroll");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
  }
  
  // Both fields are volatile because the getters below read them once without a lock. Without
  // volatile, another thread could see a reference before the object it points to is fully built.
  private volatile ExpressionFactory _el_expressionfactory;
  private volatile InstanceManager _jsp_instancemanager;
  
  public Map<String, Long> getDependants() {
    return _jspx_dependants;
  }
  
  public Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }
  
  public Set<String> getClassImports() {
    return _jspx_imports_classes;
  }
  
  // Builds the EL expression factory on the first call only, using double-checked locking on this
  // servlet instance. Later calls return the cached factory without synchronizing.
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
  
  // Same lazy pattern as _jsp_getExpressionFactory, here for the instance manager bound to this
  // servlet's config.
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
  
  // No per-servlet setup or teardown is needed; all page state lives in locals or in the HTTP
  // session.
  public void _jspInit() {}
  
  public void _jspDestroy() {}
  
  // Handles every request to the page. It checks the method, sets headers while the response is
  // still uncommitted, writes the HTML top to bottom, and routes any exception to the page's error
  // page.
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
      throws IOException, ServletException {
    // The method check is skipped for error dispatches, so an error forwarded here with an unusual
    // method still renders.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final String _jspx_method = request.getMethod();
      // OPTIONS only reports the allowed methods and writes no body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD gets a 405 with the same Allow list, for example
      // PUT or DELETE.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }
    
    PageContext pageContext = null;
    JspWriter _jspx_out = null;
    
    
    try {
      response.setContentType("text/html;charset=UTF-8");
      // Arguments are the error page that receives uncaught exceptions, true to join or create an
      // HTTP session, an 8192-character buffer, and true for auto-flush. The buffer is what lets
      // headers be set further down after text has already been written.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      ServletContext application = pageContext.getServletContext();
      pageContext.getServletConfig();
      HttpSession session = pageContext.getSession();
      JspWriter out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
      
// create a new transaction, if needed
FA.startTransactionIfNoUser(request, response, "qm_start","");

      out.write('\n');
      // Computed here but printed only later, at the start of the head section.
      String basicBundle = AssetManager.basicBundle(session, application, request);
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

// These no-cache headers are set after some whitespace has been written. That only works while the
// 8192-character buffer has not yet flushed and committed the response.
response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader("Pragma", "no-cache");

// Init the context
long t1 = System.currentTimeMillis();
// Passes the browser's Accept-Language header, which may be absent. This call must come before the
// four session lookups that follow.
start.initOggettiContesto( session, application, request.getHeader("Accept-Language")) ;

// Retrieve objects from the session
LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO") ;
LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER") ;
LUser u      = (LUser) session.getAttribute( "TPF_USER" ) ;
LErrors err  = (LErrors) session.getAttribute( "TPF_ERRORI" ) ;

// Read error, if any
String errore = "" ;

// Each error is shown once: it is copied into errore and its attribute is removed, so the next
// request starts with an empty message.
if( err != null ) {
	errore = err.getError();
	err = null ;
	session.removeAttribute("TPF_ERRORI") ;
}

// Used only further down, to draw the new-note text area.
HtmlGeneratorEx htmlGen =
		new HtmlGeneratorEx(ctx, dec) ;

LayoutPrefsContainer layoutPrefs =
		(LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");

// Layout preferences are created on a session's first request and reused from the session after
// that.
if (layoutPrefs == null){
	layoutPrefs = new LayoutPrefsContainer(application, request );
	session.setAttribute("LAYOUT_PREFS", layoutPrefs);
}

// Prefix for the form action and the keep-alive spacer image in the footer.
String webApp = Web.getWebApp(request) ;
NoCache.getCurrentTheme(request, ctx);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(basicBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true unless the envMode system property is set to something other than
      // "production". For example, -DenvMode=dev prints false and an unset property prints true.
      out.print( System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");
      // Logged-on users get the title text as is. Everyone else gets it passed through
      // layoutPrefs.securedString with "-" as the second argument.
      if (u.userLoggedOn()) {
        out.write("\n    <title>");
        out.print( "Acme QueueMetrics version 26.10.3" );
        out.write("</title>\n  ");
      } else {
        out.write("\n    <title>");
        out.print( layoutPrefs.securedString("Acme QueueMetrics version 26.10.3", "-") );
        out.write("</title>\n  ");
      }
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, ctx) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the WEB_DisableBackHistory integer and the one-shot error message. The
      // message goes through Tag.safeJSParmContent because it is placed inside a double-quoted
      // script string.
      out.print( ctx.getI("WEB_DisableBackHistory") );
      out.write(", \"");
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errore));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

// The first matching substring wins, and the whole real path is tested, directories included. A
// path with none of the names gets "qm-plain". A path containing "qm_adm" gets "qm-plain qm-admin"
// only when no earlier name matched.
String cssBody = "" ;
String realPath = application.getRealPath(request.getServletPath());

if( realPath.contains("synchronizer.jsp")){
	cssBody = "qm-synchro" ;
} else if( realPath.contains("reports.jsp")){
	cssBody = "qm-reports" ;
} else if( realPath.contains("homepage")){
		cssBody = "qm-homepage" ;
} else if( realPath.contains("qa.jsp")){
	cssBody = "qm-qa" ;
} else if( realPath.contains("qap.jsp")){
	cssBody = "qm-qap" ;
} else if( realPath.contains("memo.jsp")){
	cssBody = "qm-memo" ;
} else if( realPath.contains("transcription.jsp")){
	cssBody = "qm-transcription" ;
} else {
	cssBody = "qm-plain" ;	
	if( realPath.contains("qm_adm")){
		cssBody += " qm-admin" ;
	}
}

      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( cssBody );
      // This one form wraps header, body and footer and is closed just before </body>.
      // onLoadApplicativo later blanks its two hidden fields, TPF_VERBO and TPF_XPAR1.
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
      // Same structure as the title: logged-on users get a fixed class name, others get it through
      // layoutPrefs.securedString.
      if (u.userLoggedOn()) {
        out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
        out.print( dec.k("hdr_qmlogo_returntohomelink") );
        out.write("\" >\n      </div>  \n    ");
      } else {
        out.write("\n      <div class=\"");
        out.print( layoutPrefs.securedString("qm-logo", "") );
        out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
        out.print( dec.k("hdr_qmlogo_returntohomelink") );
        out.write("\" >\n      </div>\n    ");
      }
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( dec.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      out.print( layoutPrefs.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
      if (u.userLoggedOn()) {
        out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
        // The real name and class description are HTML-escaped with Str.safeHtml before being
        // written.
        out.print( Str.safeHtml(u.getRealName()) );
        out.write(' ');
        out.write('|');
        out.write(' ');
        out.print( Str.safeHtml(u.getDesClasse()) );
        out.write("\n          </div>\n      ");
      }
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( dec.k("hdr_links") );
      out.write("\">\n\n\n        ");
      // The whole link group below is written only for a logged-on user; anonymous visitors get an
      // empty button container.
      if (u.userLoggedOn()) {
        
    // The task link needs the TASKS key. The RSS link further down sits inside this block, so it
    // needs TASKS too.
    if (u.hasKey("TASKS")){
    	if (ctx.getI("TASKS_toBeDone")>0){
        
        out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
        out.print( dec.k("hdr_tasks") );
        out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
        
        	} else {
        
        out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
        out.print( dec.k("hdr_tasks") );
        out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
        
        	}
    		// Ok then RSS
    		String rssUrl = ctx.getS("RSS_TASKS") ;
    		if (rssUrl.length()>0){
    			
        
        out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
        out.print( rssUrl );
        out.write("\" title=\"");
        out.print( dec.k("hdr_tasks_rss") );
        out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
    		
		} // RSS
    	
    } // TASKS
    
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
 }/* Fine logged on */
        out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
 
     	// Disegna il menu regolare dalla struttura
		QmFlipMenu qmFM = QmFlipMenu.generateQmFlipMenu( ctx, u, dec );
		out.println(qmFM.drawHtml(ctx)) ;
 
  
      // Client-side hover menu. Leaving the button starts a 300 ms timer, and the menu hides only
      // if the pointer is outside its box. The box's top edge is raised 16 px to cover the gap to
      // the button. For example, with top 60 and height 100, a pointer at y 50 keeps it open and y
      // 170 hides it.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
 
String requestAgent = "" ;

// initJsp must run before the dispatch and exportButtons calls further down, which take their data
// from what it receives here.
agentSessionsDO agentSessionDO = new agentSessionsDO() ;
agentSessionDO.initJsp( ctx, dec, u, FA.props( application ), webApp ) ;

// Agent whose sessions are shown
requestAgent = ctx.getS("PAYROLL_AgentDetail" ) ;

      // Script globals read by the page's client code: the notes anchor flag, the encoding name,
      // the delete-confirmation text, and the comments object assigned just below.
      out.write("\n\n<script>\n\nvar page_sessionDetail = true;\nvar oCgetIPAYROLL_AgentDetail_GoToAnchorNotes  = ");
      out.print( ctx.getI("PAYROLL_AgentDetail_GoToAnchorNotes") );
      out.write(";\nvar KENCODING_UTF8 = \"");
      out.print( "UTF-8" );
      out.write("\";\nvar oDeckprl_delcommentsalert = \"");
      out.print( dec.k("prl_delcommentsalert") );
      // The value of json_sources_comments is the object literal written after the Java block
      // below, with two keys each holding table HTML as a string.
      out.write("\";\nvar json_sources_comments = ");
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

    // Includes JSON for payroll comments box
    // JSON rendering: {"filteredcomments":"<payroll comments inside the interested time window>",
    //                  "unfilteredcomments":"<payroll comments outside the interested time window"}

LTable notes_completel = ctx.getLt("PAYROLL_SessionNotes");
LTable notes_filteredl = payrollNotesEngine.filterAgentNotes(notes_completel, ctx.getS("PAYROLL_dtInizio"), ctx.getS("PAYROLL_dtFine"));
LTable notes_unfilteredl = payrollNotesEngine.removeSimilarComments(notes_filteredl, notes_completel);

String filteredcomments = "";
String unfilteredcomments = "";

// Fill filteredcomments
if (notes_filteredl.numRows() != 0) {
    // The column arguments are the decoded header, a source column index, a width and a decorator.
    // Date comes from column 2, user from column 4 and feedback from column 1. The delete column
    // gets index 0 and the user's decoder.
    SmartTable rFA = new SmartTable( "x", notes_filteredl );
    rFA.setDecoder(dec);
    rFA.addColumn(dec.k("prl_note_date"), 2, "120px", new DangerouslySetHTMLDecor()); 
    rFA.addColumn(dec.k("prl_note_user"), 4, "100px", new DangerouslySetHTMLDecor()); 
    rFA.addColumn(dec.k("prl_note_feedback"), 1, "500px", new SafeHtmlDecor()); 
    // Users holding PAYROLL_REMOVENOTE get the delete column. The same key check is exported to
    // script as oUhasKeyPAYROLL_REMOVENOTE, so both must stay in step.
    if(u.hasKey("PAYROLL_REMOVENOTE")){
      rFA.addColumn("&nbsp;", 0, "30px", new CommentDeleteDecorator_Payroll(dec)); 
    }
    rFA.withTableClass( "qm-table Q-table qm-table-striped L-width-100" ) ;
    filteredcomments =  rFA.render();
}

// Fill unfilteredcomments
if (notes_unfilteredl.numRows() != 0) {
    SmartTable rFA = new SmartTable( "x", notes_unfilteredl );
    rFA.setDecoder(dec);
    rFA.addColumn(dec.k("prl_note_date"), 2, "120px", new DangerouslySetHTMLDecor()); 
    rFA.addColumn(dec.k("prl_note_user"), 4, "100px", new DangerouslySetHTMLDecor()); 
    rFA.addColumn(dec.k("prl_note_feedback"), 1, "500px", new SafeHtmlDecor()); 
    if(u.hasKey("PAYROLL_REMOVENOTE")){
      rFA.addColumn("&nbsp;", 0, "30px", new CommentDeleteDecorator_Payroll(dec)); 
    }
    rFA.withTableClass( "qm-table Q-table qm-table-striped L-width-100" ) ;
    unfilteredcomments =  rFA.render();
}

      out.write("\n\n{\n    \"filteredcomments\" : ");
      // Each HTML string goes through JSON.serialize so it becomes a string value inside the
      // object literal and not raw markup in the script.
      out.print( JSON.serialize(filteredcomments) );
      out.write(",\n    \"unfilteredcomments\" : ");
      out.print( JSON.serialize(unfilteredcomments));
      out.write('\n');
      out.write('}');
      out.write('\n');
      out.write("\nvar oUhasKeyPAYROLL_REMOVENOTE = ");
      out.print(u.hasKey("PAYROLL_REMOVENOTE") );
      // Clears the two hidden form fields at load so the form starts with no pending verb or
      // parameter.
      out.write(";\n\n</script>\n\n<script >\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"\";\n}\n\n</script>\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <h1>");
      // The decoded title is printed as is, while the agent name is escaped.
      out.print( dec.k("prl_sessiondetailpage_title") + " " + Str.safeHtml(requestAgent) );
      out.write("</h1>\n  ");

  	// The two earlier rFA tables were declared inside if blocks, so this name is free here. It is
  	// then reused for the details table.
  	SmartTable rFA = agentSessionDO.dispatch( "SessionsPageHeader", "");
	rFA.withTableClass( "qm-table Q-table qm-table-striped L-width-100" ) ;
	out.println( rFA.render() ) ;

      out.write("\n\n<!-- sessions details -->\n  <h3 class=\"L-heading-divider\">");
      // The agent heading is built from the agent name and the DATI_agenti table in the context.
      out.print( FA.decodificaAgenteWithIcon( requestAgent, ctx.getLt("DATI_agenti") ) );
      out.write("</h3>\n");

	rFA = agentSessionDO.dispatch( "SessionDetailsRaw", "" );
	rFA.withTableClass( "qm-table Q-table qm-table-striped L-width-100" ) ;
	out.println( rFA.render() ) ;	

      out.write("\n\n  ");
      // The last argument matches the key dispatched just above, so the buttons export that same
      // SessionDetailsRaw table.
      out.print( agentSessionDO.exportButtons(dec, "PayRollAGSessDO", "SessionDetailsRaw" ) );
      out.write("\n<!-- end of sessions details -->\n\n<!-- notes -->\n  <div class=\"L-column L-width-50 L-gap-24\">\n    <div class=\"L-column L-gap-8\">\n      <label>");
      out.print( dec.k("prl_payroll_notes") );
      out.write("</label>\n      <div>");
      // The note entry field is named PAYROLL_NewNote. It sits inside the page form and starts
      // empty.
      out.print( htmlGen.textArea("PAYROLL_NewNote", true, "", 100000) );
      out.write("</div>\n    </div>\n    <div class=\"L-justify-flexend\"><INPUT TYPE='button' CLASS='qm-PayrollInsertNewComment Q-button-primary' VALUE=\"");
      out.print( dec.k("prl_addcomment") );
      out.write("\" ></div>\n  </div>\n\n  ");
      // These divs start empty. The existing comments' HTML reaches the page only through
      // json_sources_comments above.
      out.write("\n\n  <div id=\"filteredoldcomments\">\n    <!-- Here will be already inserted comments matching the current report time -->\n  </div>\n\n  <a name=\"unfilteredoldcomments_anchor\"></a>\n\n  <div id=\"unfilteredoldcomments_folded\">\n    <span onclick=\"showUnfiltered()\"> <b>");
      out.print( dec.k("prl_notes_other") );
      out.write(":</b>\n    <img src=\"..");
      out.print( "/img/icons_silk/bullet_toggle_plus.png" );
      out.write("\" >  </span>\n  </div>\n\n  <div id=\"unfilteredoldcomments_unfolded\">\n    <span onclick=\"hideUnfiltered()\"><b>");
      out.print( dec.k("prl_notes_other") );
      out.write(":</b>\n    <img src=\"..");
      out.print( "/img/icons_silk/bullet_toggle_minus.png" );
      out.write("\" > </span>\n\n    <div id=\"unfilteredoldcomments\">\n      <!-- Here will be already inserted comments -->\n    </div>\n  </div>\n</div>\n<!-- end of notes -->\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 

// The footer date uses the decoded dateformat_completeshort pattern. Any failure, such as an
// invalid pattern, falls back to "LOCALE:" followed by the decoder's locale.
String footerDate = "" ;
try {
                    
            	   footerDate = U.gtData(dec.k("dateformat_completeshort"), new Date());
                
} catch( Throwable e) {
    footerDate = "LOCALE:" + dec.getLocale()  ;
}


      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
      if (u.userLoggedOn()) {
        out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
        out.print( "https://www.acme.example" );
        out.write("')\" >\n          </div>  \n        ");
      } else {
        out.write("\n          <div class=\"");
        out.print( layoutPrefs.securedString("qm-footer-logo", "") );
        out.write("\" onclick=\"myhref('");
        out.print( layoutPrefs.securedString("https://www.acme.example", "") );
        out.write("')\" >\n          </div>\n        ");
      }
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( webApp );
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
      
// Measures from just before the context setup to this point, so footer output after this line is
// not counted.
long t2 = System.currentTimeMillis();
out.println( "<!-- Page rendering took: " +  (t2-t1) + "ms -->" );
// After invalidate the session must not be used, since its attributes can no longer be read. The
// rest of the footer relies only on local variables taken earlier.
if( ctx.defined("USER_SESSION_ABANDON")) {
    // Invalidate the session when requested
    session.invalidate() ;
    out.println("<!-- Session abandon -->") ;
}

      out.write("\n\n      ");
      // Logged-on users see the version text as is, others see it through
      // layoutPrefs.securedString, and both are followed by the footer date.
      if (u.userLoggedOn()) {
        out.write("\n          ");
        out.print( "26.10.3" + " - " );
        out.write(' ');
        out.print( footerDate );
        out.write("\n      ");
      } else {
        out.write("\n          ");
        out.print( layoutPrefs.securedString("26.10.3 -") );
        out.write(' ');
        out.print( footerDate );
        out.write("\n      ");
      }
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
    } catch( Throwable t ) {
      if( !(t instanceof SkipPageException) ) {
        if( _jspx_out != null && _jspx_out.getBufferSize() != 0 ) {
          try {
            if( response.isCommitted() ) {
              _jspx_out.flush();
            } else {
              _jspx_out.clearBuffer();
            }
          } catch( IOException e ) {
            // the output is already broken; the page exception is handled below
          }
        }
        if( pageContext != null ) {
          pageContext.handlePageException( t );
        } else {
          throw new ServletException( t );
        }
      }
    } finally {
      // Runs on success and on error, returning the page context and its writer to the factory.
      _jspxFactory.releasePageContext(pageContext);
    }
  }
  
}
