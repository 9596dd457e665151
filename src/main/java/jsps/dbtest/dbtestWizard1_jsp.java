/*
 * Renders the first step of a JDBC connection-test wizard as an HTML page. It serves GET, POST and
 * HEAD, and answers OPTIONS with just the allowed methods. _jspService calls
 * start.initOggettiContesto and then reads the session's context, decoder, user, pending error and
 * layout preferences. From the context it takes the status and result table of the last test run.
 * The status picks both the message shown and the wizard step the Next button opens, and the
 * result table is drawn with a SmartTable. If the tech-info property is off, the request is
 * redirected before the HTML document is written.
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

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

/**
 * One instance of this page servlet serves every request, so the lazily built fields below are
 * shared across threads and are set under a lock.
 */
public final class dbtestWizard1_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Lists the included fragments and pages this page depends on. It is filled once in the static
   * block and handed to the JSP runtime by getDependants.
   */
  private static java.util.Map<String,Long> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.LinkedHashMap<String,Long>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header_context.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/dbtest/dbupdateHeader.jsp", Long.valueOf(1793008873431L));
    _jspx_dependants.put("/dbtest/dbupdateFooter.jsp", Long.valueOf(1793008873431L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package and class imports declared by the page, filled once at class load and returned
   * unchanged by getPackageImports and getClassImports.
   */
  private static final java.util.Set<String> _jspx_imports_packages;

  private static final java.util.Set<String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<String>(16);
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
    _jspx_imports_classes = new java.util.LinkedHashSet<String>(12);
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
   * Volatile so that the double-checked locking in the two getters below shows other threads a
   * fully built object rather than a half-set reference.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  public java.util.Map<String,Long> getDependants() {
    return _jspx_dependants;
  }

  public java.util.Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public java.util.Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Double-checked locking: the outer test skips the lock once the factory exists, and the inner
   * test stops two threads that both passed the outer one from each creating a factory.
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

    // Method filtering is skipped on an error dispatch, so an error page can still render for a
    // request whose original method, such as PUT, would be refused here.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and no body. Other methods outside GET, POST and HEAD
      // get the same header plus a 405 error.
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
      // The arguments ask for no error page URL, a session, an 8192-byte output buffer and
      // autoflush. The buffer lets the redirect further down still work after the blank lines
      // below have been written.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n");
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n");

  // Used together, these three headers stop browsers and proxies from storing the page, so the
  // test status shown is never a stale copy.
  response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");  // Date in the past
  response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
  response.setHeader("Pragma", "no-cache");
  
  long nStartTime = System.currentTimeMillis();

  // Must run before the session reads below, because ctx, decoder and user are then used without
  // null checks.
  start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));


//*****************  TPF OBJECTS *****************

LContext ctx           = (LContext) session.getAttribute("TPF_CONTESTO"); 
LDecoder decoder       = (LDecoder) session.getAttribute("TPF_DECODER");
LUser    user          = (LUser)    session.getAttribute("TPF_USER"); 
LErrors  errorsdbupdate= (LErrors)  session.getAttribute("TPF_ERRORI"); 

String sDBUpdateAdditionalInformation = "";

// A pending error is used once: its text is read and the attribute is removed, so reloading the
// page does not pick it up again.
if (errorsdbupdate!=null)
{
	sDBUpdateAdditionalInformation = " -> "+errorsdbupdate.getError();
	session.removeAttribute("TPF_ERRORI");
}

//inizializzazione Html Generator
HtmlGeneratorEx hge = new HtmlGeneratorEx(ctx, decoder);
LayoutPrefsContainer LP = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
// Built only on the first request of a session and stored back, so later requests reuse the same
// preferences object.
if ( LP == null ) { LP = new LayoutPrefsContainer (application, request); session.setAttribute("LAYOUT_PREFS", LP); }

//*****************  END OF TPF *****************

//NLW THEMES
  String sImgDir        = Web.getWebApp(request) + "/img";
  String sTheme         = NoCache.getCurrentTheme(request,ctx);

  // Declare a variable for the action page
  String sNextPage  ; 

  // Keys shared with the rest of the wizard: the step parameter prefix and the two context entries
  // that hold the last test's status and result table.
  final String DBTEST_WZ_STEPID = "StepID";
  final String DBTEST_OP_RESULT = "DBTEST_OperationResult";
  final String DBTEST_OP_STATUS = "DBTEST_OperationStatus";
  
  
    
  // Get the navigation bar
  decoder.load("dbtest_wznavbar","dbtest_wzNavBar.txt",0,1);
  // The navigation bar reads its labels from the decoder under the key loaded just above, so the
  // load has to come first.
  WizardNavigationBar wzbar = new WizardNavigationBar(decoder,"dbtest_wznavbar");
   
  // Compared ignoring case, so "OK" and "ok" both count as up to date. getS is dereferenced
  // directly, so the status entry must not be null.
  boolean bDbUpToDate = (ctx.getS(DBTEST_OP_STATUS).equalsIgnoreCase("OK"));
  // Trace: status "OK" gives label "4" and a next page of dbtest_Wizard.do?StepID_4; any other
  // status gives StepID_2.
  String sNextLabel = (bDbUpToDate ? "4" : "2");
  
  // The result set is always shown
  boolean bResultSet = true;

  sNextPage = "dbtest_Wizard.do?"+
  			DBTEST_WZ_STEPID+"_"+ sNextLabel; 
  // In case, add the result set
  LTable dbtestresultset = null;
  
  if (bResultSet)
	  dbtestresultset = ctx.getLt(DBTEST_OP_RESULT);
  
      out.write("\n\n\n\n\n\n\n");

	// A missing property defaults to true, which keeps the page enabled. The check runs before any
	// HTML is written, while only blank lines sit in the uncommitted buffer, so sendRedirect can
	// still work. The return skips the rest, but the finally block still releases the page
	// context.
	LProperties props = FA.props(application);
	if (props.getB("default.viewTechInfo", true )==false)
	{
		response.sendRedirect("dbtest_disabled.jsp");
		return;
	}
 

      out.write("\n\n<html>\n  <head>\n    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n    <title>JDBC Connection Tester - ");
      out.print("26.10.3");
      out.write("</title>\n    <meta name=\"keywords\" content=\"\" />\n    <meta name=\"description\" content=\"\" />\n    ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n    ");
      out.print(AssetManager.basicBundle(session, application, request));
      out.write("\n<script>\nfunction onLoad() {\n");
 // Defaults to on when the property is missing. The emitted script calls history.forward() when
 // the history has more than one entry, so using Back to reach this page moves the browser forward
 // again.
 if (props.getB("default.disablebackhistory", true ) )
  {
 
      out.write("\n          if (history.length > 1){\n              eval(\"history.forward()\");\n      }\n\n");
 } 
      out.write("\n}\n</script>\n\n</head>\n\n\n<body id=\"xBody\" onload=\"onLoad()\" class=\"qm-plain\">\n  <div id=\"xPanel\">\n    <div class=\"qm-logo-dbtest\">\n      <a href=\"");
      out.print("https://www.product-site.example");
      out.write("/?from=qm-");
      out.print("26.10.3");
      out.write("\" target=\"qm\"></a>\n    </div>\n\n    <!-- garlevan-navbar START -->\n    <nav class=\"garlevan-navbar\">\n      <ul class=\"garlevan-navbar-nav\">\n        <li class=\"garlevan-nav-item\"><a href=\"qm_start.do\">Home</a></li>\n        <li class=\"garlevan-nav-item active\"><a href=\"index.jsp\">DbTest</a></li>\n      </ul>\n    </nav>\n    <!-- garlevan-navbar END -->\n\n<div id=\"\" class=\"\">\n");
      out.write("\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <h1>JDBC connection tester</h1>\n  \n  <div class=\"L-width-100\">\n      ");
      out.print(wzbar.RenderHTML(0));
      out.write("<p/>\n      <hr/>\n  </div>\n  \n  <div class=\"L-row L-align-center L-justify-spacebetween\">\n    ");
// Uses the same flag that chose the Next target, so the message always matches the step the button
// opens.
if (bDbUpToDate)
    { 
      out.write("\n    <div class=\"L-success\">Your database is up to date for this version of ");
      out.print("QueueMetrics");
      out.write(".</div>\n    ");
 } else { 
      out.write("\n        <div class=\"L-warning\">Your database needs updating to run this version of ");
      out.print("QueueMetrics");
      out.write(".</div>\n    ");
}
      out.write("\n\n    <div class=\"\">\n      <input onclick=\"window.location='");
      out.print(sNextPage);
      out.write("'\" type=button value=\"Next\" class=\"Q-button-primary\">\n    </div>\n  </div>\n            \n  ");

  if (bResultSet)
  {
  
      out.write("\n    <div>\n      The following tests were performed:\n      <p/>\n      <div>\n          ");

               // Columns 0, 1 and 2 of the result table are shown as test name, result and error,
               // with widths 300, 80 and 400 and labels taken from the decoder. Each column uses
               // DangerouslySetHTMLDecor.
               SmartTable resultTab = new SmartTable("x", dbtestresultset);
               resultTab.setDecoder(decoder);
               resultTab.addColumn(decoder.k("td_dbtest_wz_testname"), 0, "300", new DangerouslySetHTMLDecor());
               resultTab.addColumn(decoder.k("td_dbtest_wz_testresult"), 1, "80", new DangerouslySetHTMLDecor());
               resultTab.addColumn(decoder.k("td_dbtest_wz_testerror"), 2, "400", new DangerouslySetHTMLDecor());
               resultTab.withTableClass("qm-table Q-table qm-table-striped L-width-100");
               out.println(resultTab.render());
            
      out.write("\n      </div>\n      <p/>\n    </div>\n  ");
}
      out.write("\n</div>\n\n");
      out.write("\n    <img src=\"");
      out.print(sImgDir);
      out.write("/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n\n    <div class=\"L-justify-flexend L-padding-48\">\n        <a class=\"garlevan-icon-button\" garlevan-icon=\"chevron-up\" href=\"\" garlevan-totop title=\"ReturnToTop\"></a>\n    </div>\n  </div>\n\n  ");
      out.write('\n');
      out.write(' ');
      out.write(' ');
              
  // Any Throwable from formatting falls back to "LOCALE:" followed by the decoder's locale, so a
  // bad date format key cannot stop the footer from rendering.
  String sFooterDate = "";
  try { sFooterDate = U.gtData(decoder.k("dateformat_completeshort"), new java.util.Date()); } 
    catch (Throwable _exc) {
      sFooterDate = "LOCALE:"+decoder.getLocale(); 
    }
  
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // Logged-on users get the plain logo class and link, while everyone else gets the same strings
 // passed through LP.securedString.
 if (user.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendor-site.example");
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print(LP.securedString("qm-footer-logo",""));
      out.write("\" onclick=\"myhref('");
      out.print(LP.securedString("https://www.vendor-site.example",""));
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(sImgDir);
      out.write("/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// Elapsed time since nStartTime, written as an HTML comment so it does not appear on the page.
out.println("<!-- Page rendering took: "+(System.currentTimeMillis()-nStartTime)+"ms -->");
        // The session is invalidated only after its objects were read into locals. The footer code
        // that follows uses user, LP and sFooterDate and never touches the session, which would
        // throw once invalidated.
        if (ctx.defined("USER_SESSION_ABANDON"))
        {
            session.invalidate();
            out.println("<!-- Session abandon -->");
        }
      out.write("\n\n      ");
 if (user.userLoggedOn()) { 
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(sFooterDate);
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print(LP.securedString("26.10.3 -"));
      out.write(' ');
      out.print(sFooterDate);
      out.write("\n      ");
} 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n  </div>\n  <div id=\"modaldialog\"></div>\n</body>\n</html>\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException is passed over silently. For any other error, a committed response is
      // flushed because it can no longer be cleared, and an uncommitted one is cleared so the
      // error output starts clean. An IOException here is ignored so the original error still gets
      // handled.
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
        // With a page context, the error goes to its page exception handling; without one, it is
        // wrapped in a ServletException and thrown.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including the early redirect return and any exception, so the page
      // context is always handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
