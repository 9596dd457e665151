/*
 * Renders an error page for a failed request and records the failure. _jspService builds one
 * message from up to three sources: an exception attached to the request, the error container
 * stored in the session, and the context's genericError entry. It logs that message and writes a
 * no-cache HTML page with a header, the error table, help links, a restart button and a footer.
 * The session error container and genericError are cleared after they are read, so each message
 * appears once. The other methods return the page's dependency and import sets and lazily create
 * the expression factory and instance manager.
 */
package jsps;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;

import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.el.ExpressionFactory;
import javax.servlet.ServletConfig;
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
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;
import org.apache.tomcat.InstanceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public final class sys_005ferrore_005fjsp_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * One shared factory for every instance; it supplies and later takes back the PageContext used
   * by each request.
   */
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to a timestamp, so the container can tell whether the page
   * depends on a fragment that has changed.
   */
  private static Map<String,Long> jspDependants;

  private static final Set<String> jspImportPackages;

  private static final Set<String> jspImportClasses;

  static {
    // Two entries, one for the header fragment and one for the footer fragment whose markup is
    // inlined further down.
    jspDependants = new LinkedHashMap<>(2);
    jspDependants.put("/WEB-INF/jspf/page-containers/00_page_header_context.jspf", Long.valueOf(1793008873421L));
    jspDependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
    jspImportPackages = new LinkedHashSet<>(16);
    jspImportPackages.add("javax.servlet");
    jspImportPackages.add("javax.servlet.http");
    jspImportPackages.add("javax.servlet.jsp");
    jspImportPackages.add("it.garlevan.tpf");
    jspImportPackages.add("it.garlevan.tpf.common.containers");
    jspImportPackages.add("it.garlevan.app.queuemetrics");
    jspImportPackages.add("it.garlevan.tpf.common.interfaces");
    jspImportPackages.add("it.garlevan.tpf.common.exceptions");
    jspImportPackages.add("it.garlevan.tpf.presentation.html");
    jspImportPackages.add("it.garlevan.tpf.presentation.html.decorators");
    jspImportPackages.add("it.garlevan.app.queuemetrics.html");
    jspImportPackages.add("java.util");
    jspImportClasses = new LinkedHashSet<>(10);
    jspImportClasses.add("it.garlevan.app.queuemetrics.html.NoCache");
    jspImportClasses.add("ch.garlevan.app.queuemetrics.backend.QmErrorTracker");
    jspImportClasses.add("org.slf4j.Logger");
    jspImportClasses.add("org.slf4j.LoggerFactory");
    jspImportClasses.add("it.garlevan.app.queuemetrics.html.AssetManager");
    jspImportClasses.add("it.garlevan.app.queuemetrics.autenticazione.start");
    jspImportClasses.add("ch.garlevan.app.queuemetrics.KnownUrls");
  }

  private volatile ExpressionFactory _el_expressionfactory;
  private volatile InstanceManager _jsp_instancemanager;

  @Override
  public Map<String,Long> getDependants() {
    return jspDependants;
  }

  public Set<String> getPackageImports() {
    return jspImportPackages;
  }

  public Set<String> getClassImports() {
    return jspImportClasses;
  }

  /**
   * Double-checked locking: the volatile field lets threads skip the lock once it is set, and the
   * second null check inside the lock stops two threads from both building the factory.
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
   * Same lazy, lock-guarded pattern as the expression factory, using the servlet config as its
   * source.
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

  /**
   * Init and destroy hooks are empty, because this page keeps no per-instance resources beyond the
   * two lazy fields.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
      throws IOException, ServletException {

// Render error page and capture the exception
      Throwable jspError = JspRuntimeLibrary.getThrowable(request);
      // The status is set before any output is written, so the response still carries 500 when a
      // request exception exists. Without an exception the page keeps the default status, even
      // when it shows a message stored by application code.
      if (jspError != null) {
      	response.setStatus(500);
      }

    final PageContext pageContext;
    HttpSession session = null;
    final ServletContext application;
    final ServletConfig config;
    JspWriter out = null;
    final Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // The arguments pass no error page, require a session (true), and give an 8192-byte buffer
      // with auto-flush. Because a session is required, the session used below is non-null.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n\n\n\n\n\n");
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n");


	//--------------------------------------------------
	// Tell the browser not to cache the page
	//--------------------------------------------------

    response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");  // Date in the past
    // These three headers cover HTTP/1.1 caches and older HTTP/1.0 caches, so a reload asks the
    // server again instead of showing a stale error.
    response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
    response.setHeader("Pragma", "no-cache");


	//--------------------------------------------------
	// Timer just to test perf
	//--------------------------------------------------
	long th1 = System.currentTimeMillis();


	//--------------------------------------------------
	// Setup system objects
	//--------------------------------------------------
	start.initOggettiContesto  ( session, application, request.getHeader("Accept-Language") );

	// These reads come after initOggettiContesto, which receives the session so that these
	// attributes are in place. The code casts them without null checks.
	LContext contesto = (LContext)session.getAttribute("TPF_CONTESTO");
	LDecoder decoder = (LDecoder)session.getAttribute("TPF_DECODER");
    LUser usercorrente = (LUser)session.getAttribute("TPF_USER");


    // normal errors container
    LErrors errsys = (LErrors)session.getAttribute("TPF_ERRORI");
    String lastError = "";

    // The container is removed right after it is read, so the next request does not find the same
    // error again.
    if (errsys!=null) {
    	lastError = errsys.getError();
    	session.removeAttribute("TPF_ERRORI");
    } 
    // A message a verb leaves for this screen in the context (genericError) is shown once too.
    lastError = (lastError + " " + contesto.getS("genericError")).trim();
    // genericError is blanked for the same show-once reason. For example, a stored error "DB down"
    // plus an empty genericError gives "DB down " and then "DB down" after trim; with neither
    // source the message is "".
    contesto.putS("genericError", "");

    // Generatore HTML
    HtmlGeneratorEx hg = new HtmlGeneratorEx( contesto, decoder );

    // prefs
    LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
    // The prefs object is built on first use and cached in the session, so later pages in the same
    // session reuse it.
    if (layoutPrefs == null) {
    	layoutPrefs = new LayoutPrefsContainer ( application, request );
    	session.setAttribute("LAYOUT_PREFS", layoutPrefs);
    }
 

    // image path
    String imgPath = Web.getWebApp( request ) + "/img";


	String alternateStyleSheet = NoCache.getCurrentTheme(request, contesto);

      out.write('\n');
      out.write('\n');
      out.write('\n');

	// Handle exceptions thrown up to now
	String myError = lastError;
	// A request exception replaces any stored message rather than being added to it.
	if (jspError!=null){
		// The message carries a "[JSP]" prefix plus the exception class name. With no container
		// exception it is the error the verb stored.
		myError = "[JSP] " +jspError.getClass().getName() + " - " + U.stringifyException(jspError);
	}

    String webapp = Web.getWebApp( request );

	// log the error message
	Logger log=LoggerFactory.getLogger("SysErroreJsp");
	// The error is logged on every request, even when the message is empty.
	log.error(myError);


	// Regular page output
      out.write("\n\n<head>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8" );
      out.write("\" />\n  <title>A problem occurred</title>\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( AssetManager.basicBundle(session, application, request) );
      out.write("\n\n  ");
      out.print( NoCache.favicon(request, contesto) );
      out.write("\n\n</head>\n<body id=\"xBody\" onload=\"\">\n<div id=\"xPanel\">\n  <!-- start -->\n  <div class=\"qm-header L-row L-justify-spacebetween\">\n    ");

      // A logged-on user gets the logo markup and link written directly. Otherwise each value goes
      // through layoutPrefs.securedString before output.
      if (usercorrente.userLoggedOn()) {
    
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('");
      out.print( webapp );
      out.write("')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
} else {
      out.write("\n      <div class=\"");
      out.print( layoutPrefs.securedString("qm-logo", "") );
      out.write("\" onclick=\"myhref('");
      out.print( layoutPrefs.securedString(webapp, "") );
      out.write("')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
} 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"error-page-qm-logo-customer\">\n      <img src=\"");
      out.print( layoutPrefs.getLogo() );
      out.write("\" />\n    </div>\n  </div>\n\n  <!-- end -->\n\n  <div id=\"xMenu1\">\n    <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" class=\"menu1\">\n    <tr>\n    <td id=\"first\"> &nbsp; </td>\n    <td width=\"99%\" id=\"last\">&nbsp;</td>\n    </tr>\n    </table>\n  </div>\n\n  <div id=\"xCorpo\">\n    <div class=\"qm-form-body L-padding-32\">\n      <div class=\"L-column L-gap-16\">\n        <h1>A problem occurred in ");
      out.print( "QueueMetrics" );
      out.write(".</h1>\n        \n        <b>The following error occurred in the Transaction handler:</b>\n          <div class=\"Q-table\">\n            <table border=\"1\" cellpadding=\"5\">\n              <tr><td>\n                ");
      // The message goes through safeLogError and is not printed raw, because it can include
      // exception text.
      out.print( layoutPrefs.safeLogError(myError) );
      out.write("\n              </td></tr>\n              <tr><td>\n                System time when the error occurred: ");
      // This timestamp is fixed when the page renders, which may differ slightly from the time the
      // error occurred.
      out.print( U.gtDataOdierna("yyyy-MM-dd.HH:mm:ss") );
      out.write("\n              </td></tr>\n            </table>\n          </div>\n          \n          <p>\n            <b>Please contact your system administrator with a printout of the error above to address the problem.</b>\n          </p>\n          <div>\n            A list of common error causes and their resolutions can be found at\n            <a href=\"");
      out.print( "https://www.product.example" );
      out.write("/faq.jsp?from=qm-");
      out.print( "26.10.3" );
      out.write("\" target=\"qm\">");
      out.print( "https://www.product.example" );
      out.write("/faq.jsp</A>.\n          </div>\n            If you think that your problem is related to JDBC or MySQL, try the online <a href=\"");
      out.print( webapp );
      out.write("/dbtest\">JDBC Connection tester</a>\n          <div>\n            If you need help in running ");
      out.print( "QueueMetrics" );
      out.write(", feel free to\n            <a href=\"");
      out.print( "https://www.product.example" );
      out.write("/contact.jsp?from=qm-");
      out.print( "26.10.3" );
      // The inline script reloads qm_start.do after 5 * 1000 = 5000 ms, so the page returns to the
      // start screen even when the button is not pressed.
      out.write("\" target=\"qm\">contact us</A>.     \n          </div>  \n          <p>\n            &nbsp;\n          <p>\n                          \n          <INPUT TYPE='button'\n          CLASS='Q-button-primary'\n          VALUE=\"Restart now &raquo; \"\n          onClick=\"location.href='qm_start.do'\"\n          >\n      </div>\n\n      <script defer>\n        setTimeout( \"location.href='qm_start.do'\", 5 * 1000 );\n      </script>\n    </div>\n    <p>\n    &nbsp;\n    <p>\n\n    &nbsp;\n    <p>\n\n    <p>\n    &nbsp;\n    <p>\n  </div>\n\n  ");
      out.write('\n');
      out.write(' ');
      out.write(' ');

	String fechasystem="";
	// Any failure while formatting with the decoder's date pattern is caught, and the footer then
	// shows "LOCALE:" plus the decoder's locale. A bad format key therefore cannot break the error
	// page.
	try {   fechasystem = U.gtData(decoder.k("dateformat_completeshort"), new Date()  );
	} catch (Throwable t)  {
	    fechasystem="LOCALE:"+decoder.getLocale();
	}	



      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
// Same logged-on split as the header, this time for the footer logo link.
if (usercorrente.userLoggedOn()) {
    
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('"); out.print( "https://www.vendor.example" ); out.write("')\" >\n          </div>  \n        ");
} else {
      out.write("\n          <div class=\"");
      out.print( layoutPrefs.securedString("qm-footer-logo", "") );
      out.write("\" onclick=\"myhref('");
      out.print( layoutPrefs.securedString("https://www.vendor.example", "") );
      out.write("')\" >\n          </div>\n        ");

}  
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( webapp );
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");


    long th2 = System.currentTimeMillis();
    // th1 is taken after the cache headers, so the reported time leaves out page-context setup.
    // For example, th1=1000 and th2=1042 give "42ms".
    out.println("<!-- Page rendering took: "+ (th2-th1) + "ms -->");

    // When the context defines USER_SESSION_ABANDON, the session is invalidated here. The code
    // after this point uses only local references and not the session, so rendering can finish.
    if (contesto.defined("USER_SESSION_ABANDON") ) {
        session.invalidate();
        out.println("<!-- Session abandon -->");
    }

         
      out.write("\n\n      ");
// The logged-on branch prints the version text directly; the other branch passes it through
// securedString first.
if (usercorrente.userLoggedOn()) {
    
      out.write("\n          ");
      out.print( "26.10.3" + " - ");
      out.write(' ');
      out.print( fechasystem );
      out.write("\n      ");
} else {
      out.write("\n          ");
      out.print( layoutPrefs.securedString("26.10.3 -")  );
      out.write(' ');
      out.print( fechasystem );
      out.write("\n      ");
} 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n</div>\n\n<iframe src=\"");
      // The iframe source comes from QmErrorTracker, built from the context and the final message.
      // The browser loads it once it reads the page.
      out.print( QmErrorTracker.jspErrorNotification(contesto, myError) );
      out.write("\" class=\"error_frame\"></iframe>\n\n</body>\n</html>\n");
    } catch (Throwable t) {
      // SkipPageException is let through on purpose. For other errors, if the response is not yet
      // committed the partial buffer is cleared so a clean error can follow; if it is committed,
      // what is buffered is flushed instead.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0) {
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (IOException e) {}
        }
        // If the page context was never created, there is nothing to handle the error, so it is
        // wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // The finally block always returns the page context to the factory, even after an error, and
      // even when it is still null because creation failed.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
