/*
 * Returns an HTML fragment for an htmx polling loop that shows query results held in the session
 * context. Three out-of-band blocks replace the page elements imgBox, topBox and bottomBox, and a
 * status div requests the same endpoint again and replaces itself. Request setup, no-cache headers
 * and session objects follow the same order as the shared page header, with
 * start.initOggettiContesto called before the TPF_* attributes are read. The DBTEST_qry_* values
 * are only read here, and the refresh delay is worked out from two of them before any markup that
 * uses it is written.
 */
package jsps.dbtest;

import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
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

public final class dbtest_005fephemeral_005finspector_005fdata_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  private static Map<String,Long> _jspx_dependants;

  static {
    // Only the shared header fragment is included, so the map holds a single entry.
    _jspx_dependants = new LinkedHashMap<String,Long>(1);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header_context.jspf", Long.valueOf(1793008873421L));
  }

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
    // Class imports reported through getClassImports; LinkedHashSet keeps declaration order.
    _jspx_imports_classes = new LinkedHashSet<String>(12);
    _jspx_imports_classes.add("it.garlevan.tpf.common.containers.LDecoder");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.WizardNavigationBar");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.jdbcTester.jdbcTester");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.jdbcTester.dbtestWizard");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.st.DataColumn");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.st.ColumnProcessor");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.st.Cell");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.AssetManager");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.autenticazione.start");
  }

  /**
   * volatile so that the double-checked initialisation below publishes fully built objects across
   * request threads.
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
   * Double-checked lazy fetch: no lock after the first call, and the inner check prevents a second
   * assignment.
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

    // Error dispatches skip method filtering; OPTIONS returns only the Allow header, and other
    // methods except GET, POST and HEAD get a 405.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final String _jspx_method = request.getMethod();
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

    final PageContext pageContext;
    HttpSession session = null;
    final ServletContext application;
    final javax.servlet.ServletConfig config;
    JspWriter out = null;
    final Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // Asks for a session, an 8192-byte buffer and auto-flush; with no error page URL, failures
      // go through handlePageException.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n");
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n");


	// Force no caching at all
	response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT");
	// Set while the buffer is still unflushed, so every polling response is marked uncacheable and
	// each poll reaches the server.
	response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma","no-cache");
	long LD_BEGIN = System.currentTimeMillis();

	// Must come before the TPF_* reads below, which take whatever it stores in the session.
	start.initOggettiContesto( session, application, request.getHeader("Accept-Language") );
    LContext     LD_CTX = (LContext)session.getAttribute("TPF_CONTESTO");
    LDecoder     LD_DEC = (LDecoder)session.getAttribute("TPF_DECODER");
    LUser        LD_USR = (LUser)session.getAttribute("TPF_USER");
    LErrors      LD_ERR = (LErrors)session.getAttribute("TPF_ERRORI");
    String       LD_ERM = "";
    // The pending error is consumed and removed from the session, so it is not carried into later
    // polls.
    if (LD_ERR !=null ) { LD_ERM = LD_ERR.getError(); LD_ERR = null; session.removeAttribute("TPF_ERRORI"); }

    // Generate a HTML Stream generator bound to the language
    HtmlGeneratorEx LD_HTML = new HtmlGeneratorEx(LD_CTX,LD_DEC);

    // Retrieve the user layout preferences or set them if not present
    LayoutPrefsContainer lpc = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
    // Layout preferences are created once per session and reused from the LAYOUT_PREFS attribute
    // afterwards.
    if (lpc == null) {
    	lpc = new LayoutPrefsContainer(application, request);
    	session.setAttribute("LAYOUT_PREFS",lpc);
    }
    final String LD_WEBAPP = Web.getWebApp(request);

    NoCache.getCurrentTheme(request,LD_CTX);

    // Data inspector page

      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');

	// Both values are read as ints from the context; together they decide the delay of the next
	// automatic poll.
	int     LD_PERIOD   = LD_CTX.getI("DBTEST_qry_period_days");
	int     LD_RELOAD   = LD_CTX.getI("DBTEST_qry_reload");
	// Any reload below 1 falls back to 5 seconds; for example, 0 becomes 5 and the trigger reads
	// load delay:5s.
	if (LD_RELOAD < 1) LD_RELOAD=5;

	String 	LD_TRIGGER = "load delay:"+LD_RELOAD+"s";
	// A period longer than one day replaces the reload setting with 900 seconds: period 7 with
	// reload 10 gives load delay:900s, while period 1 with reload 10 gives load delay:10s.
	if (LD_PERIOD > 1)
		LD_TRIGGER = "load delay:900s";

      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      // hx-swap-oob tells htmx to swap this block into the page element with the same id rather
      // than the request target; the context string is written as raw HTML.
      out.write("\n<div id=\"imgBox\" hx-swap-oob=\"true\" style=\"width: 400px; height: 200px; margin-left: auto;\">\n\n");
      out.print(LD_CTX.getS("DBTEST_qry_img"));
      out.write("\n\n</div>\n\n");
      // Same out-of-band replacement, filling topBox from DBTEST_qry_A.
      out.write("\n\n<div id=\"topBox\" hx-swap-oob=\"true\">\n");
      out.print(LD_CTX.getS("DBTEST_qry_A"));
      out.write("\n</div>\n\n");
      // Same out-of-band replacement, filling bottomBox from DBTEST_qry_B.
      out.write("\n<div id=\"bottomBox\" hx-swap-oob=\"true\">\n");
      out.print(LD_CTX.getS("DBTEST_qry_B"));
      out.write("\n</div>\n\n\n\n");
      // This div is the request's own target: hx-swap outerHTML replaces it with the div from the
      // next response, so each response brings a fresh trigger and the loop keeps going.
      // hx-include sends the QryForm fields with every request.
      out.write("\n<div\n    hx-indicator=\"#spinner\"\n    hx-get=\"./dbtest_ephemeral_inspector_data.do\"\n    hx-swap=\"outerHTML\"\n    hx-include=\"#QryForm\"\n    hx-trigger=\"");
      out.print(LD_TRIGGER);
      // Besides the timed load, a change in QryForm (debounced by 300 ms) or a
      // refreshEphemeralTable event on body starts a request at once.
      out.write(", change from:#QryForm delay:300ms, refreshEphemeralTable from:body\"\n    class=\"qm-pagelastupdated\">\n\n    Last update: ");
      // Server time of this render, printed with Date.toString.
      out.print(new Date());
      out.write("\n    - Query time: ");
      // Read from the context as an int and labelled in milliseconds.
      out.print(LD_CTX.getI("DBTEST_qry_time"));
      out.write(" ms\n\n</div>\n\n\n\n");
    } catch (Throwable t) {
      // SkipPageException is dropped; any other error flushes a committed buffer or clears an
      // uncommitted one, then goes to handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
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
      // Releases the page context after both success and failure.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
