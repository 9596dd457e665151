/*
 * Serves one step of a JDBC connection tester wizard: it asks whether to optimize the database or,
 * when called back as a result page, reports how the optimization went. Each request runs through
 * _jspService, which acquires a page context and sets up the session objects and layout
 * preferences. It then reads three DBTEST_ values from the session context to choose the branch,
 * writes the HTML with wizard buttons that link back to dbtest_Wizard.do with a StepID_ query, and
 * always releases the page context in the finally block. The navigation bar, the result table and
 * the footer all take their labels from the same session decoder.
 */
package jsps.dbtest;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.WizardNavigationBar;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * Optimize data step
 *
 *
 **/
public final class dbtestWizard4_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by every instance; supplies the page contexts that _jspService acquires and releases.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps included fragment paths to timestamp values; filled once in the static block below and
   * returned unchanged by getDependants.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // LinkedHashMap keeps the four includes in insertion order; the initial capacity of 4 matches
    // the four entries put below.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header_context.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/dbtest/dbupdateHeader.jsp", Long.valueOf(1793008873431L));
    _jspx_dependants.put("/dbtest/dbupdateFooter.jsp", Long.valueOf(1793008873431L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package and class import names reported through getPackageImports and getClassImports; both
   * sets are filled once in the static block below.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(16);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
    // The capacity of 12 leaves room beyond the nine class names added below.
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(12);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor");
    _jspx_imports_classes.add("it.garlevan.tpf.common.containers.LDecoder");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.WizardNavigationBar");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.jdbcTester.jdbcTester");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.jdbcTester.dbtestWizard");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.AssetManager");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.autenticazione.start");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.NoCache");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.KnownUrls");
  }

  /**
   * Both fields use double-checked locking: volatile makes a value written inside the synchronized
   * block visible to threads that read it without locking.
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
   * Builds the expression factory lazily on first call from the servlet context; later calls
   * return the cached instance without locking.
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
   * Same lazy, once-only pattern as the expression factory, keyed on the servlet config.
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
   * Init and destroy hooks are empty, so this page holds no per-instance resources beyond the two
   * lazy fields.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Handles each request: it filters the HTTP method, builds the page, and turns any failure into
   * a page exception, releasing the page context whatever happens.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for error dispatches, so an error forwarded here with any method
    // still renders.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, e.g. PUT, gets 405 along with the same Allow list.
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
      // Arguments: no error page, a session is needed, an 8192-byte buffer, and auto flush. The
      // session comes from this context.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // Newline runs stand in for the template whitespace between directives; they go into the
      // buffer before any content.
      out.write("\n\n\n\n\n\n\n\n\n\n\n");

  // Incapsulated page header
  

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n");
      

  // Cache
  response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
  response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
  response.setHeader("Pragma", "no-cache");

  // Timer
  long _timer = System.currentTimeMillis();
  // Called before the four TPF_ session attributes are read, with the browser's Accept-Language
  // header passed along.
  start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
  LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
  LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
  LUser utente = (LUser) session.getAttribute("TPF_USER");
  LErrors errori = (LErrors) session.getAttribute("TPF_ERRORI");
  String errore = "";

  // Intercetto eventuali errori
  if (errori!=null) {
    // The pending error is fetched and the errors object is dropped from the session, so it is
    // consumed on this page view.
    errori.getError();
    errore =null;
    session.removeAttribute("TPF_ERRORI");
  } 

  // Built from the session context and decoder; both must already be in the session.
  HtmlGeneratorEx gen = new HtmlGeneratorEx(contesto,decoder);

  LayoutPrefsContainer layoutPrefs;
  layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
  // Layout preferences are created once per session on the first page view that finds none, then
  // reused.
  if (layoutPrefs == null) {
    layoutPrefs = new LayoutPrefsContainer(application, request);
    session.setAttribute("LAYOUT_PREFS", layoutPrefs);
  }
  
  // Images are addressed under the web app path, e.g. a path of /qm gives /qm/img/spacer.gif.
  String  webAppPath = Web.getWebApp(request);
  String  webAppImages = webAppPath+"/img";
  
  
  
  
  
  NoCache.getCurrentTheme(request, contesto);
  
  
  
  
  
  
      out.write('\n');
      out.write('\n');
      out.write('\n');
      
// The navigation bar is built from the same dbtest_wznavbar key right after, so the load has to
// run first.
decoder.load("dbtest_wznavbar","dbtest_wzNavBar.txt",0,1);
WizardNavigationBar nv = new WizardNavigationBar(decoder, "dbtest_wznavbar");

// True when the stored status equals OK in any letter case, e.g. "ok"; the result branch shows the
// success message when it is true.
boolean foundErrors = contesto.getS("DBTEST_OperationStatus").equalsIgnoreCase("OK");
// Only the value YES, in any case, switches the page to result mode; any other value shows the
// question.
boolean showResults = (contesto.getS("DBTEST_ImAResultPage").equalsIgnoreCase("YES"));

// Yes leads to StepID_5 and No to StepID_8.
int stepYes = 5;
int stepNo = 8;

int stepAfterCompletion = 8;
// After an OK run Next goes to StepID_8; otherwise it goes back to StepID_1, e.g.
// dbtest_Wizard.do?StepID_1.
if (foundErrors==false)  stepAfterCompletion = 1 ;

String stepYesUrl = "dbtest_Wizard.do?StepID_" + Integer.toString(stepYes);
String stepNoUrl = "dbtest_Wizard.do?StepID_" + Integer.toString(stepNo);


String stepAfterCompletionUrl = "dbtest_Wizard.do?StepID_" + Integer.toString(stepAfterCompletion);

// Stays null unless in result mode; the table below is built only in that mode.
LTable result = null;
if (showResults) result = contesto.getLt("DBTEST_OperationResult");







      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      

	// getB falls back to true, so only an explicit false for default.viewTechInfo triggers the
	// redirect.
	LProperties props =  FA.props(application);	
	if (props.getB("default.viewTechInfo", true)==false) {
		response.sendRedirect("dbtest_disabled.jsp");
	}

      out.write("\n\n<html>\n  <head>\n    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8");
      out.write("\" />\n    <title>JDBC Connection Tester - ");
      out.print( "26.10.3");
      out.write("</title>\n    <meta name=\"keywords\" content=\"\" />\n    <meta name=\"description\" content=\"\" />\n    ");
      // The hot-reload and basic asset bundle markup is printed straight into the head.
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n    ");
      out.print( AssetManager.basicBundle(session, application, request) );
      out.write("\n<script>\nfunction onLoad() {\n");
// Defaults to true: the onLoad script then calls history.forward whenever the history holds more
// than one entry.
if (props.getB("default.disablebackhistory", true)) { 
      out.write("\n          if (history.length > 1){\n              eval(\"history.forward()\");\n      }\n\n");
} 
      out.write("\n}\n</script>\n\n</head>\n\n\n<body id=\"xBody\" onload=\"onLoad()\" class=\"qm-plain\">\n  <div id=\"xPanel\">\n    <div class=\"qm-logo-dbtest\">\n      <a href=\"");
      out.print( "https://www.product.example");
      out.write("/?from=qm-");
      out.print( "26.10.3");
      out.write("\" target=\"qm\"></a>\n    </div>\n\n    <!-- garlevan-navbar START -->\n    <nav class=\"garlevan-navbar\">\n      <ul class=\"garlevan-navbar-nav\">\n        <li class=\"garlevan-nav-item\"><a href=\"qm_start.do\">Home</a></li>\n        <li class=\"garlevan-nav-item active\"><a href=\"index.jsp\">DbTest</a></li>\n      </ul>\n    </nav>\n    <!-- garlevan-navbar END -->\n\n<div id=\"\" class=\"\">\n");
      out.write("\n\n<div id=\"bCorpo\" class=\"qm-form-body L-column L-gap-24\">\n  <h1>JDBC connection tester</h1>\n\n  <div id=\"bCorpo\" class=\"L-width-100\">\n    <p>");
      // Renders the wizard bar with the value 3 as its argument.
      out.print( nv.RenderHTML(3) );
      out.write("<p/>\n    <hr >\n  </div>\n\n  <div id=\"bCorpo\" class=\"L-column L-gap-16\">\n    ");
// Question mode. Result mode picks the success or error text from foundErrors.
if (showResults==false) { 
      out.write("\n      <div>Some optimization procedures will be now started. Do you want to optimize your ");
      out.print( "QueueMetrics");
      out.write(" database?</div>\n\n      <div class=\"L-secondary-text\"><i>Note: this may take a while on a large system and should be only done when the system is not under heavy load.</i></div>\n    ");
 } else { 
      // yes we are showing the result...
	      if (foundErrors)  { 
      out.write("\n\n          <div class=\"L-success\">Optimization performed successfully.</div>\n      ");
	      } else { 
      out.write("\n          <div class=\"L-error\">Some errors were found while performing the optimization.</div>\n          <br>Please check the report below and report errors to Examplesoft.\n      ");
	      }; 
      out.write("\n    ");
 } 
      out.write("\n  </div>\n\n\n  <div id=\"bCorpo\">\n    <form>\n      <div class=\"L-row L-justify-flexend\">\n\n        ");
// The button row follows the same split: Yes and No in question mode, a single Next in result
// mode.
if (showResults==false) { 
      out.write("\n            <div class=\"L-row L-gap-16\">\n                <input onclick=\"window.location=\'");
      // URLs are built in code only from fixed text and integer step IDs and are printed into
      // single-quoted onclick handlers.
      out.print(stepYesUrl);
      out.write("\'\" type=button value=\"Yes\" class=\"Q-button Q-button-primary\">\n                <input onclick=\"window.location=\'");
      out.print(stepNoUrl);
      out.write("\'\" type=button value=\"No\" class=\"Q-button Q-button-secondary\">\n            </div>\n        ");
 } else { 
      out.write("\n            <div>\n                <input onclick=\"window.location=\'");
      out.print(stepAfterCompletionUrl);
      out.write("\'\" type=button value=\"Next\" class=\"Q-button Q-button-primary\">\n            </div>\n        ");
 } 
      out.write("\n\n      </div>\n    </form>\n  </div>\n\n  ");
if (showResults==true) { 
      out.write("\n    <div id=\"bCorpo\">\n      Below you can find the performed check details:\n      <div>\n        ");
      // Column 0 of the result table holds the test name and column 1 its outcome, 300 and 200
      // wide. Both cells pass through the DangerouslySetHTMLDecor decorator.
      SmartTable tab = null;
	tab = new SmartTable("x", result); 
	tab.setDecoder(decoder);
	tab.addColumn(decoder.k("td_dbtest_wz_testname"),0,"300", new DangerouslySetHTMLDecor());
	tab.addColumn(decoder.k("td_dbtest_wz_testresult"),1,"200", new DangerouslySetHTMLDecor());
	tab.withTableClass("qm-table Q-table qm-table-striped L-width-100");
	// println adds a newline after the rendered table markup.
	out.println(tab.render());
 
      out.write("\n      </div>\n    </div>\n  ");
 } 
      out.write("\n</div>\n\n");
      out.write("\n    <img src=\"");
      out.print( webAppImages );
      out.write("/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n\n    <div class=\"L-justify-flexend L-padding-48\">\n        <a class=\"garlevan-icon-button\" garlevan-icon=\"chevron-up\" href=\"\" garlevan-totop title=\"ReturnToTop\"></a>\n    </div>\n  </div>\n\n  ");
      out.write('\n');
      out.write('\n');



  // Footer date: it is formatted with the dateformat_completeshort pattern from the decoder. If
  // anything is thrown, the text LOCALE: and the decoder's locale is used instead, so the footer
  // never fails the page.
  String formattedDate = "";
  try {
    	formattedDate = U.gtData(decoder.k("dateformat_completeshort" ), new Date());
  } catch (Throwable _ex) { formattedDate = "LOCALE:"+decoder.getLocale(); }
  
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // Logged-off users get the logo class and link through layoutPrefs.securedString, with an empty
 // fallback. Logged-on users get the fixed values.
 if (utente.userLoggedOn()==false) { 
      out.write("\n          <div class=\"");
      out.print( layoutPrefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref(\'");
      out.print( layoutPrefs.securedString("https://www.vendor.example",""));
      out.write("')\" >\n          </div>\n        ");
} else { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref(\'");
      out.print( "https://www.vendor.example");
      out.write("')\" >\n          </div>  \n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( webAppImages );
      out.write("/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

// The time since _timer was set near the top goes out as an HTML comment, e.g. "Page rendering
// took: 42ms".
out.println("<!-- Page rendering took: "+(System.currentTimeMillis()-_timer)+"ms -->");

// The session is invalidated after all reads from it. The code after this uses only local
// variables (utente, layoutPrefs, formattedDate).
if (contesto.defined("USER_SESSION_ABANDON")) {
       session.invalidate();
       out.println("<!-- Session abandon -->");
}

      out.write("\n\n      ");
 // The footer version text follows the same logged-on split as the logo.
 if (utente.userLoggedOn()==false) { 
      out.write("\n          ");
      out.print( layoutPrefs.securedString("26.10.3 -"));
      out.write(' ');
      out.print( formattedDate);
      out.write("\n      ");
} else { 
      out.write("\n          ");
      out.print( "26.10.3 - ");
      out.write(' ');
      out.print( formattedDate);
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n  </div>\n  <div id=\"modaldialog\"></div>\n</body>\n</html>\n");
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page quietly. Any other Throwable is handled below.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // With a buffer in use, committed output is flushed and uncommitted output is discarded,
        // so an error page can replace it. IOExceptions here are ignored.
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // With a page context the Throwable goes to handlePageException; without one, for example
        // when getPageContext itself failed, it is rethrown wrapped in ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including the early OPTIONS and 405 returns, which happen before the
      // try and so never reach it.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
