/*
 * Serves the final page of the JDBC connection tester wizard: it turns away unsupported HTTP
 * methods, prepares the page context, and writes a header, a congratulations body with a button to
 * qm_start.do, and a footer into one buffered UTF-8 response. Session objects (context, decoder,
 * user, pending error, layout preferences) are read from session attributes after
 * start.initOggettiContesto has been given the session, so that call must come first. The decoder
 * gets the navigation bar text before the bar is built and rendered. Any failure while rendering
 * goes to the page context's exception handling, and the finally block releases the page context.
 */
package jsps.dbtest;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.WizardNavigationBar;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;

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

/**
 * Implements JspSourceDependent and JspSourceImports so the container can ask for the included
 * fragments and the imports listed in the static collections below.
 */
public final class dbtestWizard6_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Static and shared by every request; it hands out the page contexts and the JSP application
   * context used below.
   */
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  private static Map<String,Long> _jspx_dependants;

  static {
    // Lists the included fragments this page is assembled from, each mapped to a Long value;
    // LinkedHashMap keeps them in insertion order.
    _jspx_dependants = new LinkedHashMap<String,Long>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header_context.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/dbtest/dbupdateHeader.jsp", Long.valueOf(1793008873431L));
    _jspx_dependants.put("/dbtest/dbupdateFooter.jsp", Long.valueOf(1793008873431L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Returned as-is by getPackageImports; LinkedHashSet keeps declaration order and ignores
   * duplicate entries.
   */
  private static final Set<String> _jspx_imports_packages;

  private static final Set<String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new LinkedHashSet<String>(16);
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
    _jspx_imports_classes = new LinkedHashSet<String>(11);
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
   * volatile so that the double-checked lazy initialisation in the getters below shows a fully
   * built object to other request threads.
   */
  private volatile ExpressionFactory _el_expressionfactory;
  private volatile InstanceManager _jsp_instancemanager;

  public Map<String,Long> getDependants() {
    return _jspx_dependants;
  }

  @Override
  public Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  @Override
  public Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Fetches the EL expression factory at most once: the first null check skips the lock on later
   * calls, and the second check inside the lock stops two threads that both saw null from
   * assigning twice.
   */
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

  /**
   * Same double-checked pattern as above, for the instance manager built from this servlet's
   * config.
   */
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

  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
      throws IOException, ServletException {

    // Error dispatches skip method filtering, so an error page still renders for whatever method
    // the failing request used.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; the page is not rendered.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST and HEAD, for example PUT or DELETE, gets a 405 with the
      // same Allow list.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    final PageContext pageContext;
    HttpSession session = null;
    final ServletContext application;
    final javax.servlet.ServletConfig config;
    JspWriter out = null;
    final Object page = this;
    // Keeps the original writer so the catch block can still flush or clear it if out has been
    // reassigned.
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // Asks for a session, an 8192-byte buffer and auto-flush; no error page URL is given, so
      // failures reach handlePageException in the catch block.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

// Written as the charset in the meta tag so it matches the content type set above.
final String JSP_ENC = "UTF-8";

      out.write("\n\n\n\n\n\n\n\n\n\n");

final String PCHDR_VERSION = "26.10.3";

final String PCHDR_WEBAPPS_URL = "https://"+"www.product-site.example"+"/"+"?from=qm-"+PCHDR_VERSION;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n");


    // Force no caching at all
    response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT");
    // These headers still take effect because nothing has left the 8192-byte buffer yet; headers
    // set after the response is committed would be ignored.
    response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
    response.setHeader("Pragma","no-cache");
    // Start time for the rendering-time comment written near the end of the footer.
    long LD_BEGIN = System.currentTimeMillis();

    // Called with the session and the Accept-Language header before any TPF_* attribute is read,
    // so the reads below see whatever it stores.
    start.initOggettiContesto( session, application, request.getHeader("Accept-Language") );
    LContext     LD_CTX = (LContext)session.getAttribute("TPF_CONTESTO");
    LDecoder     LD_DEC = (LDecoder)session.getAttribute("TPF_DECODER");
    LUser        LD_USR = (LUser)session.getAttribute("TPF_USER");
    LErrors      LD_ERR = (LErrors)session.getAttribute("TPF_ERRORI");
    String       LD_ERM = "";
    // A pending error is used only once: its text moves into LD_ERM and the attribute is removed,
    // so reloading the page does not show it again.
    if (LD_ERR !=null ) { LD_ERM = LD_ERR.getError(); LD_ERR = null; session.removeAttribute("TPF_ERRORI"); }

    // Generate a HTML Stream generator bound to the language
    HtmlGeneratorEx LD_HTML = new HtmlGeneratorEx(LD_CTX,LD_DEC);

    // Retrieve the user layout preferences or set them if not present
    LayoutPrefsContainer lpc = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
    // Created on the first request of a session and reused from the LAYOUT_PREFS attribute on
    // later ones.
    if (lpc == null) {
    	lpc = new LayoutPrefsContainer(application, request);
    	session.setAttribute("LAYOUT_PREFS",lpc);
    }
    final String LD_WEBAPP = Web.getWebApp(request);

    NoCache.getCurrentTheme(request,LD_CTX);

    // Header of dbupdate pages

      out.write('\n');
      out.write('\n');
      out.write('\n');

		// Load navigation bar text
		LD_DEC.load("dbtest_wznavbar","dbtest_wzNavBar.txt",0,1);
		// Built after the load above so the dbtest_wznavbar block it reads is already in the
		// decoder.
		WizardNavigationBar LD_NB = new WizardNavigationBar(LD_DEC,"dbtest_wznavbar");
		// Target of the Start Now button at the end of the body.
		String LD_GOTO = "qm_start.do";

      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
 LProperties lps = FA.props(application);
        // The key defaults to true, so the redirect to dbtest_disabled.jsp happens only when
        // default.viewTechInfo is set to false.
        if (lps.getB("default.viewTechInfo", true) == false) {
        	response.sendRedirect("dbtest_disabled.jsp");
        } 
      out.write("\n\n<html>\n  <head>\n    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(JSP_ENC);
      out.write("\" />\n    <title>JDBC Connection Tester - ");
      out.print(PCHDR_VERSION);
      out.write("</title>\n    <meta name=\"keywords\" content=\"\" />\n    <meta name=\"description\" content=\"\" />\n    ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n    ");
      out.print(AssetManager.basicBundle(session, application, request));
      out.write("\n<script>\nfunction onLoad() {\n");

// Defaults to true; when on, onLoad moves the browser forward whenever history has more than one
// entry, for example after the user presses Back.
if (lps.getB("default.disablebackhistory",true)) {

      out.write("\n          if (history.length > 1){\n              eval(\"history.forward()\");\n      }\n\n");
} 

      out.write("\n}\n</script>\n\n");
      out.write("</head>\n\n\n<body id=\"xBody\" onload=\"onLoad()\" class=\"qm-plain\">\n  <div id=\"xPanel\">\n    <div class=\"qm-logo-dbtest\">\n      <a href=\"");
      out.print(PCHDR_WEBAPPS_URL);
      out.write("\" target=\"qm\"></a>\n    </div>\n\n    <!-- garlevan-navbar START -->\n    <nav class=\"garlevan-navbar\">\n      <ul class=\"garlevan-navbar-nav\">\n        <li class=\"garlevan-nav-item\"><a href=\"qm_start.do\">Home</a></li>\n        <li class=\"garlevan-nav-item active\"><a href=\"index.jsp\">DbTest</a></li>\n      </ul>\n    </nav>\n    <!-- garlevan-navbar END -->\n\n<div id=\"\" class=\"\">\n");
      out.write("\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <h1>JDBC connection tester</h1>\n\n  <div id=\"bCorpo\" class=\"L-width-100\">\n    ");
      // Passes 5 to the bar built above; its labels come from the dbtest_wznavbar text loaded
      // earlier.
      out.print(LD_NB.RenderHTML(5));
      out.write("<p/>\n    <hr>\n  </div>\n\n  <div id=\"bCorpo\">\n    Congratulations. You are now ready to run ");
      out.print("QueueMetrics");
      out.write(".\n  </div>\n\n  <div class=\"L-justify-center\"><input onclick=\"window.location='");
      out.print(LD_GOTO);
      out.write("'\" type=button class=\"Q-button-primary\" value=\"Start ");
      out.print("QueueMetrics");
      out.write(" Now!\"></div>\n</div>\n\n");
      out.write("\n    <img src=\"");
      out.print(LD_WEBAPP);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n\n    <div class=\"L-justify-flexend L-padding-48\">\n        <a class=\"garlevan-icon-button\" garlevan-icon=\"chevron-up\" href=\"\" garlevan-totop title=\"ReturnToTop\"></a>\n    </div>\n  </div>\n\n  ");
      out.write('\n');
      out.write(' ');
      out.write(' ');

  String LD_DATE = "";
  try {
    // Formats the current time with the pattern stored under the decoder key
    // dateformat_completeshort; if anything is thrown, the footer shows LOCALE: followed by the
    // decoder's locale instead.
    LD_DATE = U.gtData(LD_DEC.k("dateformat_completeshort"),new Date());
  } catch (Throwable IGNORE) {
    LD_DATE="LOCALE:"+LD_DEC.getLocale();
  }

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // Logged-on users get the logo class and link written directly; everyone else gets both passed
 // through lpc.securedString with an empty second argument.
 if (LD_USR.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendor-site.example");
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print( lpc.securedString("qm-footer-logo", "") );
      out.write("\" onclick=\"myhref('");
      out.print( lpc.securedString("https://www.vendor-site.example", "") );
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(LD_WEBAPP);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// Written as an HTML comment; for example, a start of 1000 ms and a current time of 1042 ms gives
// Page rendering took: 42ms.
out.println("<!-- Page rendering took: "+(System.currentTimeMillis()-LD_BEGIN)+"ms -->");
           // Invalidation comes after every session read on this page; the rest of the footer uses
           // only locals already taken from the session.
           if (LD_CTX.defined("USER_SESSION_ABANDON")) { session.invalidate(); out.println("<!-- Session abandon -->"); } 
      out.write("\n\n      ");
 // Logged-on users see the version and date directly; others get the version string through
 // lpc.securedString.
 if (LD_USR.userLoggedOn()) { 
      out.write("\n          ");
      out.print(PCHDR_VERSION + " - ");
      out.write(' ');
out.print(LD_DATE);
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print( lpc.securedString(PCHDR_VERSION + " -") );
      out.write(' ');
out.print(LD_DATE);
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n  </div>\n  <div id=\"modaldialog\"></div>\n</body>\n</html>\n");
    } catch (Throwable t) {
      // SkipPageException signals a deliberate stop, so it is dropped without touching the output.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Once part of the response has reached the client, the buffer can only be flushed;
        // otherwise it is cleared so the error output starts clean. IOExceptions here are ignored
        // so the original error still reaches the handler.
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs after both success and failure; _jspx_page_context is still null if getPageContext
      // itself threw.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
