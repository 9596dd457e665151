/*
 * Renders an HTML page saying the JDBC connection does not work. It shows the path of the XML
 * configuration file, the configured JDBC URI, any driver warnings and a button that opens
 * create_db.jsp with the URI's parameters. _jspService does all the work: it filters HTTP methods
 * and sets no-cache headers. It then reads the context, decoder, user and error objects from the
 * session after start.initOggettiContesto, creates layout preferences once per session and writes
 * the header, body and footer through a buffered JspWriter. The query parameters Xml, Uri and DB
 * only choose the success or error CSS classes, and the property default.viewTechInfo set to false
 * redirects to dbtest_disabled.jsp before the html element is written.
 */
package jsps.dbtest;

import ch.garlevan.app.queuemetrics.KnownUrls;
import ch.garlevan.tpf.dbcreator.JdbcUri;

import it.garlevan.app.queuemetrics.FA;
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
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * JSP pages for database connection tests
 */
public final class invalid_005fdb_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {


  /**
   * Shared factory that hands out the PageContext for each request and takes it back in the
   * finally block of _jspService.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Included fragments and pages mapped to long stamps, handed to the container through
   * getDependants under the JspSourceDependent contract.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header_context.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/dbtest/dbupdateHeader.jsp", Long.valueOf(1793008873431L));
    _jspx_dependants.put("/dbtest/dbupdateFooter.jsp", Long.valueOf(1793008873431L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package and class names reported through getPackageImports and getClassImports under the
   * JspSourceImports contract; the static blocks fill them once per class load.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(18);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.jdbcTester");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
  }

  static {
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(8);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.NoCache");
    _jspx_imports_classes.add("it.garlevan.tpf.SQL");
    _jspx_imports_classes.add("ch.garlevan.tpf.dbcreator.JdbcUri");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.KnownUrls");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.AssetManager");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.autenticazione.start");
  }

  /**
   * Both fields are set lazily by double-checked locking in the getters below; volatile lets the
   * unlocked first read see a fully built object.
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
    // The first null check avoids locking once the factory exists, and the second one inside
    // synchronized stops two threads from each building one.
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
          // Same double-checked pattern as the expression factory, keyed on this servlet's config.
          _jsp_instancemanager = org.apache.jasper.runtime.InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return _jsp_instancemanager;
  }

  /**
   * Nothing to set up or tear down, because all per-request state lives in locals of _jspService.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method filter, so this page can still render as an error page
    // whatever method the original request used.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body, with no page rendering.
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
      // No error page URL, a session is required, the buffer holds 8192 chars and autoflush is on.
      // Because output stays buffered, headers and the later redirect still work while less than
      // that has been written.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;


      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n");
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n");

        //expire pages immediately
        response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT");
        response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
        response.setHeader("Pragma","no-cache");
        //calcolo tempi di generazione della pagina
        final long _pageLoadStartInMilli = System.currentTimeMillis();

        // Load the appropriate session values
        start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

        // Get the values
        LContext m_contesto = (LContext) session.getAttribute("TPF_CONTESTO");
        // These casts read attributes only after the initOggettiContesto call above has been given
        // the session; a value of another type stored under one of these keys would throw
        // ClassCastException.
        LDecoder m_decoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser m_user = (LUser) session.getAttribute("TPF_USER");
        LErrors m_errore = (LErrors) session.getAttribute("TPF_ERRORI");
        String error = "";

        // c'e' stato qualche errore
        if (m_errore != null) {
          error = m_errore.getError(); // leggo errore
          // Removing the attribute means the stored error is consumed by this request and not seen
          // by the next one.
          session.removeAttribute("TPF_ERRORI"); // pulisco sessione
        }

        // Create a generator
        HtmlGeneratorEx m_generator = new HtmlGeneratorEx(m_contesto, m_decoder);

        // Layout preferences, created once per session
        LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");

        // Only the first request of a session builds the container; later requests reuse the
        // stored instance.
        if (layoutPrefs == null) {
          layoutPrefs = new LayoutPrefsContainer(application, request);
          session.setAttribute("LAYOUT_PREFS", layoutPrefs);
        }

        //Get web app path
        String m_WebAppPath = Web.getWebApp( request );
        // The footer later uses this as the base for its spacer image.
        String m_ImgPath = m_WebAppPath + "/img";

        // The return value is discarded, so the call is made only for its effects on the request
        // or context.
        NoCache.getCurrentTheme(request, m_contesto);

      out.write('\n');
      out.write("\n\n<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"\n   \"http://www.w3.org/TR/html4/loose.dtd\">\n\n");

    // getParamValue is true only for the exact value "1": Xml=1 gives true, while Xml=true, Xml=01
    // or a missing Xml give false.
    class LocalFormUtils {
      public boolean getParamValue(HttpServletRequest r, String pName) {
        String sVal = r.getParameter(pName);

        if (sVal == null) {
          return false;
        }

        if (sVal.equals("1")) {
          return true;
        } else {
          return false;
        }
      }
    }
    LocalFormUtils luser = new LocalFormUtils();
    boolean xmlCheck = luser.getParamValue(request, "Xml");
    boolean uriCheck = luser.getParamValue(request, "Uri");
    boolean connectCheck = luser.getParamValue(request, "DB");
    // The XML line's style depends on the Xml parameter alone.
    String cssXml = xmlCheck ? "L-success" : "L-error";
    String xmlPath = application.getRealPath("WEB-INF/web.xml");
    String connectionUri = "-";
    // The URI is read from the application's files. Its sourceUri replaces the "-" placeholder,
    // and asParms later builds the create button's query string.
    JdbcUri juri = JdbcUri.buildFromSystemFiles(application);
    String cssOverall = (xmlCheck && uriCheck && connectCheck) ? "green" : "red";
    // The URI line needs all three flags: Xml=1&Uri=1 without DB=1 still yields L-error.
    String cssUri = (xmlCheck && uriCheck && connectCheck) ? "L-success" : "L-error";
    connectionUri = juri.sourceUri;

    // check if we're still using the old MySQL driver, and whether its class is available
    boolean oldDriver = false;
    boolean noDriverClass = false;

    if (connectionUri.toLowerCase().contains("jdbc:mysql")) {
      oldDriver = true;
      try {
        Class.forName("com.mysql.jdbc.Driver");
      } catch (ClassNotFoundException e) {
        noDriverClass = true;
      }
    }

    // When true, the links to the user manual and the FAQ are left out of the page.
    boolean whitelabel = KnownUrls.isWhitelabel();

      out.write("\n\n\n\n\n\n");

    LProperties m_props = FA.props(application);
    // A missing property counts as true. An explicit false sends a redirect and returns, and the
    // finally block still releases the page context.
    if (!m_props.getB("default.viewTechInfo", true)) {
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
// With the property absent or true, the onLoad script calls history.forward whenever the history
// holds more than one entry.
if (m_props.getB("default.disablebackhistory", true)) {
      out.write("\n          if (history.length > 1){\n              eval(\"history.forward()\");\n      }\n\n");
}
      out.write("\n}\n</script>\n\n</head>\n\n\n<body id=\"xBody\" onload=\"onLoad()\" class=\"qm-plain\">\n  <div id=\"xPanel\">\n    <div class=\"qm-logo-dbtest\">\n      <a href=\"");
      out.print("https://www.queuemetrics.com");
      out.write("/?from=qm-");
      out.print("26.10.3");
      out.write("\" target=\"qm\"></a>\n    </div>\n\n    <!-- garlevan-navbar START -->\n    <nav class=\"garlevan-navbar\">\n      <ul class=\"garlevan-navbar-nav\">\n        <li class=\"garlevan-nav-item\"><a href=\"qm_start.do\">Home</a></li>\n        <li class=\"garlevan-nav-item active\"><a href=\"index.jsp\">DbTest</a></li>\n      </ul>\n    </nav>\n    <!-- garlevan-navbar END -->\n\n<div id=\"\" class=\"\">\n");
      out.write("\n\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <h1>");
      out.print("QueueMetrics");
      out.write(" JDBC connection tester</h1>\n  <div>\n    It looks like you don't have a working JDBC connection. <br>\n    ");
      out.print("QueueMetrics");
      out.write(" requires a working JDBC connection to a MariaDB/MySQL database in order to work properly.<p>\n    If you have not already done so:\n    <ul>\n      <li> Create a database for ");
      out.print("QueueMetrics");
      out.write(" and import the sample database you'll find in WEB-INF/README</li>\n      <li> Edit the file WEB-INF/web.xml to enter the database server, user and password ");
      out.print("QueueMetrics");
      out.write(" will use to connect</li>\n    </ul>\n\n    ");
      if (!whitelabel) {
        out.write("\n\n    These steps are explained in greater detail in ");
        out.print("QueueMetrics");
        out.write(" user manual,\n    available at ");
        out.print(KnownUrls.linkQmUserManual());
        out.write(".\n\n    ");
      }
      out.write("\n  </div>\n\n  <div class=\"L-center\">\n    <input onclick=\"window.location='create_db.jsp?");
      // Carries the parsed URI's parameters to create_db.jsp, so the creation page starts from the
      // current configuration.
      out.print(juri.asParms());
      out.write("'\" type=button class=\"Q-button-primary\" value=\"Create ");
      out.print("QueueMetrics");
      out.write(" database now\">\n  </div>\n\n  <hr />\n\n  This is the current configuration found:\n  <div>\n    <ul class=\"L-column L-gap-16\">\n      <li>XML configuration file located at:\n          <div class=\"");
      out.print(cssXml);
      out.write('"');
      out.write('>');
      out.print(xmlPath);
      out.write("</div>\n      </li>\n      <li>JDBC URI configured as:\n        <div class=\"");
      out.print(cssUri);
      out.write('"');
      out.write('>');
      out.print(connectionUri);
      out.write("</div>\n      </li>\n\n    ");
      // The two warnings are independent list items, so a URI with a loadable driver class shows
      // only the first one.
      if (oldDriver) {
        out.write("\n      <li>\n        <b>You seem to be still referencing an old MySQL Connector/J driver.</b>\n        <br>Please consider migrating to the new MariaDB driver format (see our FAQ).\n      </li>\n    ");
      }
      out.write("\n\n    ");
      if (noDriverClass) {
        out.write("\n      <li>\n        <b>The JDBC driver is missing.</b> <br>\n        You need to download it manually, add it to <code>WEB-INF/lib</code>\n        and restart ");
        out.print("QueueMetrics");
        out.write(" to make it work.\n        Consider migrating to the new MariaDB driver format (see our FAQ).\n      </li>\n    ");
      }
      out.write("\n    </ul>\n  </div>\n\n  <div class=\"L-row L-gap-8\">\n    ");
      if (!whitelabel) {
        out.write("\n\n    Most common JDBC errors are explained in the FAQs, available at ");
        out.print(KnownUrls.linkQmFAQ());
        out.write(".\n\n    ");
      }
      out.write("\n  </div>\n</div>\n\n");
      out.write("\n    <img src=\"");
      out.print(m_WebAppPath);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n\n    <div class=\"L-justify-flexend L-padding-48\">\n        <a class=\"garlevan-icon-button\" garlevan-icon=\"chevron-up\" href=\"\" garlevan-totop title=\"ReturnToTop\"></a>\n    </div>\n  </div>\n\n  ");
      out.write('\n');
      out.write(' ');
      out.write(' ');

	// Blank defaults keep the footer printable if the lookup below fails.
	String dateFormat = "";
	String dataAttuale = "";

	try{
		dateFormat =  m_decoder.k("dateformat_completeshort");
		// Any Throwable from the key lookup or the date formatting switches the text to "LOCALE:"
		// followed by the decoder's locale, so the footer shows the locale instead of a date.
		dataAttuale = U.gtData(dateFormat, new java.util.Date());
	} catch (Throwable tw) {
		//La locale potrebbe produrre errore, ma non voglio avere
		//messaggi di errore in questi casi di giunta.
		dataAttuale = "LOCALE:" + m_decoder.getLocale();
	}

      out.write("\n\n");
      out.write("<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 
        // Logged-on users get the fixed logo class and link. Everyone else gets the class and link
        // passed through layoutPrefs.securedString with an empty default.
        if (m_user.userLoggedOn()) { 
                  out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.garlevan.ch");
      out.write("')\" >\n          </div>  \n        ");
 
        } else {
          String htmlImgLogo=layoutPrefs.securedString("qm-footer-logo","");
          String htmlSrcLogo=layoutPrefs.securedString("https://www.garlevan.ch","");
                  out.write("\n          <div class=\"");
      out.print(htmlImgLogo);
      out.write("\" onclick=\"myhref('");
      out.print(htmlSrcLogo);
      out.write("')\" >\n          </div>\n        ");
 
        } 
                  out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(m_ImgPath);
      out.write("/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
 // Elapsed time since _pageLoadStartInMilli, written as an HTML comment: a start at 1000 and a now
 // of 1042 print "Page rendering took: 42ms".
 out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - _pageLoadStartInMilli) + "ms -->"); 
        // if session abandon has been specified, quit session 
        if (m_contesto.defined("USER_SESSION_ABANDON")) {
          session.invalidate();
          out.println("<!-- Session abandon -->");
        }        
        
                  out.write("\n\n      ");
 // Both branches print the version and dataAttuale, but for users who are not logged on the
 // version prefix goes through securedString.
 if (m_user.userLoggedOn()) { 
                  out.write("\n          ");
      out.print("26.10.3" + " - " + " " +dataAttuale + "");
      out.write("\n      ");
 } else { 
                  out.write("\n          ");
      out.print(layoutPrefs.securedString("26.10.3"+" -")+" " +dataAttuale + "");
      out.write("\n      ");
 } 
                  out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n  </div>\n  <div id=\"modaldialog\"></div>\n</body>\n</html>\n");
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException means the page chose to stop, so it is swallowed instead of being
      // treated as a failure.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            // If the response is already committed, the buffered part is flushed; otherwise the
            // partial output is cleared so error handling starts from an empty buffer.
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // With a page context the exception goes to handlePageException; without one, for example
        // when getPageContext itself failed, it is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including the early return after the redirect, and gives the
      // PageContext back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
