/*
 * Renders the final result page of the JDBC connection test wizard, showing whether the database
 * upgrade and repair run succeeded and, if asked, a table of the individual checks. Each request
 * is filtered by HTTP method, gets no-cache headers, and then sets up the session objects:
 * context, decoder, user, errors and layout preferences. initOggettiContesto must run before those
 * attributes are read. The operation status and result table come from context keys, and the
 * status also picks where the Next button leads. The output is buffered so that a failure can
 * discard a partly written page before error handling takes over.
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
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.runtime.HttpJspBase;

/** Result page of the database test wizard. */
@SuppressWarnings("serial")
public final class dbtestWizard3_jsp extends HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by every instance; it supplies the per-request page context in _jspService and takes it
   * back in the finally block.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to a Long value; getDependants hands it to the JSP container
   * so it can notice changes to the header and footer fragments.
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
   * Filled once in the static blocks below and returned as-is by getPackageImports and
   * getClassImports to the JSP runtime.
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
  }

  static {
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
   * Both fields are volatile because the getters below set them lazily with double-checked
   * locking.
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
   * The outer null check avoids taking the lock after the first call, and the inner check stops
   * two racing threads from both creating the factory; volatile makes the stored reference visible
   * to other threads.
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
   * Uses the same lazy double-checked pattern as the expression factory getter, keyed on the
   * servlet config.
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

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
      throws java.io.IOException, ServletException {

    // Error dispatches skip the method check, so an error forwarded here from any request method
    // can still render. OPTIONS gets only an Allow header and no body; a PUT, for example, gets
    // 405.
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
      // Arguments mean: no error page URL, session enabled, an 8192-byte buffer and autoflush on.
      // The buffer is what lets the catch block clear a partial page that has not yet been
      // committed.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // These template newlines stay in the buffer and the response is not committed yet, so the
      // headers set a few lines below still take effect.
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
 
/*
  this is to make 100% sure that the page is not cached on the browser of
  the administrator, e.g., upon F5
*/
response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader("Pragma", "no-cache");


// Start time for the render duration that the footer writes as an HTML comment.
long startTime = System.currentTimeMillis();

// Must come before the reads below. context, decoder and utente are later dereferenced without
// null checks, so the page requires these session attributes to exist.
start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
LContext context =(LContext) session.getAttribute("TPF_CONTESTO");
LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
LUser utente=(LUser) session.getAttribute("TPF_USER");

// Errors are consumed: once read, the attribute is removed, so a later request will not find the
// same errors again.
LErrors errori = (LErrors)session.getAttribute("TPF_ERRORI");
String erroriStr="";
if( errori!=null ){
    erroriStr = errori.getError();
    session.removeAttribute("TPF_ERRORI");
    }   
new HtmlGeneratorEx(context, decoder);

    // Created on the first request of a session and reused afterwards; the footer uses it for
    // users who are not logged on.
    LayoutPrefsContainer layoutCont = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
    if (layoutCont == null) {
      layoutCont =  new LayoutPrefsContainer(application, request);
      session.setAttribute("LAYOUT_PREFS", layoutCont);
    }

// Web application path plus /img gives the base for the spacer images written in the footer.
String path_cartella = Web.getWebApp(request);
String path_immagini = path_cartella + "/img";      

String themeRoot = NoCache.getCurrentTheme(request,context);

      out.write("\n\n\n");

    // Loads the labels under the key dbtest_wznavbar; this has to happen before the navigation bar
    // is built from that same key.
    decoder.load("dbtest_wznavbar", "dbtest_wzNavBar.txt", 0, 1);
    WizardNavigationBar wzNavBar = new WizardNavigationBar(decoder, "dbtest_wznavbar");

    // Both tests ignore case, so "ok" or "Ok" counts as success and any other status counts as
    // failure. For example, status OK gives the Next target dbtest_Wizard.do?StepID_4, and ERROR
    // gives dbtest_Wizard.do?StepID_1.
    boolean operationOK = context.getS("DBTEST_OperationStatus").equalsIgnoreCase("OK");
    boolean showHTML = context.getS("DBTEST_ImAResultPage").equalsIgnoreCase("YES");
    // next wizard step: 4 on success, back to 1 otherwise
    String GoNext = "dbtest_Wizard.do?StepID_"+Integer.toString(operationOK ? 4 : 1);


    // Left null unless the result flag is YES; it is only read inside the showHTML block further
    // down, so that block is the only place it reaches SmartTable.
    LTable resultTable = null;
    if (showHTML) {
        resultTable = context.getLt("DBTEST_OperationResult");
    }

      out.write('\n');
      out.write("\n\n\n\n\n\n");

// viewTechInfo defaults to true, so a missing property keeps the page enabled; only an explicit
// false sends the redirect.
LProperties props = FA.props(application);
    if (!props.getB("default.viewTechInfo", true)) {
      response.sendRedirect("dbtest_disabled.jsp");
    }

      // The meta charset repeats the UTF-8 set on the content type at the top, so a browser
      // reading a saved copy still decodes it correctly.
      out.write("\n\n<html>\n  <head>\n    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n    <title>JDBC Connection Tester - ");
      out.print( "26.10.3" );
      out.write("</title>\n    <meta name=\"keywords\" content=\"\" />\n    <meta name=\"description\" content=\"\" />\n    ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n    ");
      out.print(AssetManager.basicBundle(session, application, request));
      out.write("\n<script>\nfunction onLoad() {\n");
 // Defaults to true. When on, onLoad moves the browser forward whenever its history holds more
 // than one entry, which pushes back the user who returns here with the Back button.
 if (props.getB("default.disablebackhistory", true)) { 
      out.write("\n          if (history.length > 1){\n              eval(\"history.forward()\");\n      }\n\n");
 } 
      out.write("\n}\n</script>\n\n</head>\n\n\n<body id=\"xBody\" onload=\"onLoad()\" class=\"qm-plain\">\n  <div id=\"xPanel\">\n    <div class=\"qm-logo-dbtest\">\n      <a href=\"");
      out.print( "https://www.product.example" );
      out.write("/?from=qm-");
      out.print( "26.10.3" );
      out.write("\" target=\"qm\"></a>\n    </div>\n\n    <!-- garlevan-navbar START -->\n    <nav class=\"garlevan-navbar\">\n      <ul class=\"garlevan-navbar-nav\">\n        <li class=\"garlevan-nav-item\"><a href=\"qm_start.do\">Home</a></li>\n        <li class=\"garlevan-nav-item active\"><a href=\"index.jsp\">DbTest</a></li>\n      </ul>\n    </nav>\n    <!-- garlevan-navbar END -->\n\n<div id=\"");
      out.write("\" class=\"");
      out.write("\">\n");
      out.write("\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <h1>JDBC connection tester </h1>\n\n  <div id=\"");
      out.write("bCorpo");
      out.write("\">\n    ");
      out.print(wzNavBar.RenderHTML(2));
      out.write("<p/>\n    ");
      out.write("<hr>");
      out.write("\n  </div>\n\n  <div id=\"");
      out.write("bCorpo");
      out.write("\">\n\n      ");
// Uses the same flag that chose GoNext, so the success message always comes with the step 4 link
// and the error message with the step 1 link.
if (operationOK) {
      out.write("\n          <div class=\"L-success\">The database upgrade and repair process was finished successfully.</div>\n      ");
} else {
      out.write("\n          <div class=\"L-error\">There were some errors during the upgrade and repair process.\n          <p>Please check the report below and report errors to Examplesoft.</div>\n      ");
}
      out.write("\n  </div>\n\n  <div class=\"L-justify-flexend\"><input onclick=\"window.location='");
      // Placed inside a single-quoted JavaScript string; GoNext is built only from a constant and
      // an integer, so it never holds a quote.
      out.print( GoNext );
      out.write("'\" type=button value=\"Next >\" class=\"Q-button-primary\"></div>\n\n  ");
if (showHTML) {
      out.write("\n    <div id=\"");
      out.write("bCorpo");
      out.write("\" class=\"L-column L-gap-24\">\n      Below you can find the performed check details:\n\n      <div>\n        ");
 // Result table columns 0, 1 and 2 map to widths 80, 400 and 200. The first column has a blank
 // header, and the other two take their headers from decoder keys. Each cell goes through
 // DangerouslySetHTMLDecor.
 SmartTable rTable = new SmartTable("x", resultTable);
      rTable.setDecoder(decoder);
      rTable.addColumn(" ", 0, "80", new DangerouslySetHTMLDecor());
      rTable.addColumn(decoder.k("td_dbtest_wz_testname"), 1, "400", new DangerouslySetHTMLDecor());
      rTable.addColumn(decoder.k("td_dbtest_wz_testresult"), 2, "200", new DangerouslySetHTMLDecor());
      rTable.withTableClass("qm-table Q-table qm-table-striped L-width-100");
      out.println(rTable.render());
      out.write("\n      </div>\n    </div>\n  ");
 } 
      out.write("\n</div>\n\n");
 /*
*   Footer page.
**/ 
      out.write("\n    <img src=\"");
      out.print( path_immagini );
      out.write("/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n\n    <div class=\"L-justify-flexend L-padding-48\">\n        <a class=\"garlevan-icon-button\" garlevan-icon=\"chevron-up\" href=\"\" garlevan-totop title=\"ReturnToTop\"></a>\n    </div>\n  </div>\n\n  ");
      out.write('\n');
      out.write(' ');
      out.write(' ');
 
    // Any Throwable while building the date, a missing format key for instance, is caught and
    // turned into LOCALE: plus the decoder locale, so the footer always has some text.
    String time="";
    try {
        time = U.gtData(decoder.k("dateformat_completeshort"), new java.util.Date());
    } catch (Throwable e) {
        time ="LOCALE:"+decoder.getLocale();
    }
   
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // Logged-on users get the plain logo and link; everyone else gets values passed through
 // layoutCont.securedString.
 if (utente.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.vendor.example" );
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print( layoutCont.securedString("qm-footer-logo", "") );
      out.write("\" onclick=\"myhref('");
      out.print( layoutCont.securedString("https://www.vendor.example","") );
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( path_immagini );
      out.write("/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// Elapsed time since startTime: a start at 1000 ms and a now of 1037 ms print "took: 37ms" inside
// an HTML comment, invisible on the page.
out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - startTime) + "ms -->"); 
        // Invalidation comes after every session read on this page; calling getAttribute on an
        // invalidated session throws IllegalStateException, so doing this earlier would break
        // those reads.
        if( context.defined("USER_SESSION_ABANDON")) {
            session.invalidate();
            out.println("<!-- Session abandon -->");
        }
      out.write("\n\n      ");
 if (utente.userLoggedOn()) { 
      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print( time );
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print( layoutCont.securedString("26.10.3 -") );
      out.write(' ');
      out.print( time );
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n  </div>\n  <div id=\"modaldialog\"></div>\n</body>\n</html>\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page quietly. For anything else, a committed response has its
      // buffer flushed, while an uncommitted one has its partial page discarded. An IOException
      // while doing so is ignored so that the original throwable is the one reported.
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
        // Hands the throwable to the page context's error handling; if the context was never
        // obtained, it is wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, success or failure, so the page context obtained at the start is
      // always returned to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
