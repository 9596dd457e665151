/*
 * Shows a form for MySQL root credentials and the settings of a new application database. When the
 * request carries op=run, it executes a four-step pipeline: check the root login, create the
 * database, create a local user, then load a sample SQL dump as that user. The core init call puts
 * the context, dictionary, user and error objects into the session, and the rest of the page reads
 * them from there. The same context also supplies the values shown in the text boxes. A false
 * default.viewTechInfo property redirects away before any form output, and any throwable goes to
 * the page context, which the finally block always releases.
 */
package jsps.dbtest;

import ch.garlevan.tpf.dbcreator.HttpTools;
import ch.garlevan.tpf.dbcreator.JdbcUri;
import ch.garlevan.tpf.dbcreator.UpdateSuite;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.jdbcTester.createDb.CreateDatabase;
import it.garlevan.app.queuemetrics.jdbcTester.createDb.CreateLocalUser;
import it.garlevan.app.queuemetrics.jdbcTester.createDb.TestMasterPassword;
import it.garlevan.app.queuemetrics.jdbcTester.createDb.UploadDatabase;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public final class create_005fdb_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared factory that hands out and takes back the per-request PageContext, and gives access to
   * the JSP application context used for the expression factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Paths of the four included fragments, each keyed to a long stamp. getDependants returns them
   * so the container can tell when an included fragment has changed.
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
   * Package imports reported through getPackageImports. Like the class set below, it is filled
   * once in a static block and shared by every instance.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // The initial capacity of 20 is above the 15 packages added, so the set never resizes while it
    // is filled.
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(20);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.jdbcTester");
    _jspx_imports_packages.add("ch.garlevan.tpf.dbcreator");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.jdbcTester.createDb");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
  }

  static {
    // The capacity of 7 covers the 5 class names added here.
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(7);
    _jspx_imports_classes.add("ch.garlevan.tpf.dbcreator.HttpTools");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.AssetManager");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.autenticazione.start");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.NoCache");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.KnownUrls");
  }

  /**
   * Both fields are volatile because the two getters below set them lazily with double-checked
   * locking. A thread that skips the lock must still see a fully assigned reference.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  /**
   * Returns the static map itself rather than a copy, so every caller sees the same instance.
   */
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
   * The first null check avoids taking the lock once the factory is set. The second check, inside
   * the lock, stops two threads that both saw null from each assigning one.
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
   * Same double-checked pattern as the expression factory, built from the servlet config on first
   * use.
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

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method filter so an error page can render whatever method the
    // failed request used. OPTIONS gets only an Allow header and no body. Any other method, such
    // as PUT, gets 405 before a page context is ever obtained.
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
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // The arguments are: no error page URL, session required, an 8192-character buffer, and
      // autoflush. Requiring the session means the session used below is never null.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      final javax.servlet.http.HttpSession session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n");
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n");
	
	// Evita le cache (da mettere sempre)
	// Avoid Browser page caching
	response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
	response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
	response.setHeader("Pragma", "no-cache");
	
	// Vediamo tempo rendering pagina
	// Check rendering time of the page
	long tStart = System.currentTimeMillis();

	//Settaggio classi core (da mettere sempre)
	//Setup the classes needed to initialize the core 
	start.initOggettiContesto(session,application,request.getHeader("Accept-Language")); 

	// These casts depend on initOggettiContesto having run first. Later code calls methods on
	// contesto, Dizionario and Utente without checking them for null.
	LContext contesto = (LContext)session.getAttribute("TPF_CONTESTO");
	LDecoder Dizionario = (LDecoder)session.getAttribute("TPF_DECODER");
	LUser Utente = (LUser)session.getAttribute("TPF_USER");
	LErrors errori = (LErrors)session.getAttribute("TPF_ERRORI");
	// A pending error is read once and then removed from the session, so it is not picked up again
	// on the next request.
	String sErr =""; if (errori != null) {
		sErr = errori.getError();
        session.removeAttribute("TPF_ERRORI");
	}

	//Costruiamo strumento per generare l'HTML (spezza la dipendenza TPF-HTML)
	//Build an HTML generator (interface to TPF, to be provider independent).
	HtmlGeneratorEx gh = new HtmlGeneratorEx(contesto,Dizionario);

	//Inizializziamo il layout manager
	//Build a layout manager
	LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
	// Layout preferences are built once per session and then reused. After a successful install
	// they are replaced further down.
	if (layoutPrefs==null){
	  layoutPrefs = new LayoutPrefsContainer(application,request);
	  session.setAttribute("LAYOUT_PREFS",layoutPrefs);
	}

	// Indichiamo dove sono le immagini... 
	// Path to images
	String immagini = Web.getWebApp(request) + "/img"; 

	//Setup current LAYOUT_THEME
	NoCache.getCurrentTheme(request,contesto);

      out.write("\n\n\n");

  //************************************************************
  //CHECK IF PAGE IS ENABLED
  //************************************************************
LProperties properties = FA.props(application);
// getB defaults to true, so a missing property leaves the page enabled. The return ends the
// service method right after the redirect, and the finally block still releases the page context.
if (!properties.getB("default.viewTechInfo",true)) {
  response.sendRedirect("dbtest_disabled.jsp");
  return;
}

    // Initial value passed to every text box; the boxes take their content from the context
    String sDefault = "";
    // op is read without the context, while every CDB_ field passes contesto. The code below calls
    // equalsIgnoreCase and length on these values directly, so read must return a non-null string
    // for parameters that are absent.
    String op = HttpTools.read(request, "op");
    String cdbAddress = HttpTools.read(request, "CDB_address", contesto);
    String rootUser = HttpTools.read(request, "CDB_rootuser", contesto);
    String rootPass = HttpTools.read(request, "CDB_rootpass", contesto);
    String qmDb = HttpTools.read(request, "CDB_qmDb", contesto);
    String qmUser = HttpTools.read(request, "CDB_qmUser", contesto);
    String qmPass = HttpTools.read(request, "CDB_qmPass", contesto);
    // Maps the bundled sample dump under WEB-INF to a filesystem path. Only the upload step uses
    // it.
    String dumpFile = application.getRealPath("/WEB-INF/README/queuemetrics_sample.sql");

    // The pipeline is built on every request, even when it is not run, because the result markup
    // later asks it for wentWell and toHtml. The first three steps connect to the mysql schema as
    // root because the target database does not exist yet. The fourth connects to the new database
    // as the new user, so it depends on steps two and three.
    UpdateSuite pipeline = new UpdateSuite();
    pipeline.addStep(
        new TestMasterPassword().setJdbc(
            JdbcUri.build(cdbAddress, "mysql", rootUser, rootPass)));
    pipeline.addStep(
        new CreateDatabase(qmDb).setJdbc(
            JdbcUri.build(cdbAddress, "mysql", rootUser, rootPass)));
    pipeline.addStep(
        new CreateLocalUser(qmDb, qmUser, qmPass).setJdbc(
            JdbcUri.build(cdbAddress, "mysql", rootUser, rootPass)));
    pipeline.addStep(
        new UploadDatabase(dumpFile).setJdbc(
            JdbcUri.build(cdbAddress, qmDb, qmUser, qmPass)));

    // Only op=run, in any letter case, executes the steps. A first visit has no op and takes the
    // else branch. The form's hidden op field makes every submit a run.
    if (op.equalsIgnoreCase("run")) {
      pipeline.run();
    } else {
      if (cdbAddress.length() == 0) {
        contesto.putS("CDB_address", "127.0.0.1");
      }
      if (rootUser.length() == 0) {
        contesto.putS("CDB_rootuser", "root");
      }
      if (qmDb.length() == 0) {
        contesto.putS("CDB_qmDb", "queuemetrics");
      }
      if (qmUser.length() == 0) {
        contesto.putS("CDB_qmUser", "queuemetrics");
      }
      if (qmPass.length() == 0) {
        contesto.putS("CDB_qmPass", "javadude");
      }
    }

      out.write("\n\n\n\n\n\n\n");

      // The head declares UTF-8 to match the content type set on the response, then adds the asset
      // bundles.
      out.write("\n\n<html>\n  <head>\n    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n    <title>JDBC Connection Tester - ");
      out.print("26.10.3");
      out.write("</title>\n    <meta name=\"keywords\" content=\"\" />\n    <meta name=\"description\" content=\"\" />\n    ");
      out.print(AssetManager.hotReload(session,application,request));
      out.write("\n    ");
      out.print(AssetManager.basicBundle(session,application,request));
      out.write("\n<script>\nfunction onLoad() {\n");
  // Defaults to true. When set, the inline onLoad script pushes the browser forward whenever there
  // is history, which blocks back navigation to this page.
  if (properties.getB("default.disablebackhistory", true)) {
      out.write("\n          if (history.length > 1){\n              eval(\"history.forward()\");\n      }\n\n");
  }

      out.write("\n}\n</script>\n\n</head>\n\n\n<body id=\"xBody\" onload=\"onLoad()\" class=\"qm-plain\">\n  <div id=\"xPanel\">\n    <div class=\"qm-logo-dbtest\">\n      <a href=\"");
      out.print("https://www.product.example");
      out.write("/?from=qm-");
      out.print("26.10.3");
      out.write("\" target=\"qm\"></a>\n    </div>\n\n    <!-- garlevan-navbar START -->\n    <nav class=\"garlevan-navbar\">\n      <ul class=\"garlevan-navbar-nav\">\n        <li class=\"garlevan-nav-item\"><a href=\"qm_start.do\">Home</a></li>\n        <li class=\"garlevan-nav-item active\"><a href=\"index.jsp\">DbTest</a></li>\n      </ul>\n    </nav>\n    <!-- garlevan-navbar END -->\n\n<div id=\"\" class=\"\">\n");
      out.write("\n\n<div id=\"bCorpo\">\n\n<style>\n.db-install-result {\n  display: flex;\n  flex-flow: wrap;\n  justify-content:space-between;\n  flex-flow: column;\n}\n\n.db-install-result h1 {\n  margin: 0;\n}\n\n.db-install-result .buttonandtext {\n  text-align: center;\n}\n\n.buttonandtext .db-installed {\n  font-weight: bold;\n}\n</style>\n\n<form method=\"POST\" action=\"create_db.jsp\">\n  <div class=\"qm-form-body L-row L-gap-64 L-align-flexstart\">\n    <div class=\"L-column L-gap-48\">\n\n    ");
    // The result block appears only after a run. wentWell picks between a link into the
    // application and a bare submit button for trying again, and toHtml renders the report from
    // the steps.
    if (op.equalsIgnoreCase("run")) {
      out.write("\n      <div class=\"db-install-result\">\n        <div>\n          <h1>Result</h1>\n        </div>\n\n        <div class=\"buttonandtext\">\n          ");
      if (pipeline.wentWell()) {
      out.write("\n            <div class=\"db-installed\"> Database installed successfully! <br>\n              <a href=\"./qm_start.do\" class=\"Q-button Q-button-primary\">Click here to start ");
      out.print("QueueMetrics");
      out.write("</a>\n            </div>\n          ");
      } else {
      out.write("\n            <input type=\"submit\">\n          ");
      }
      out.write("\n        </div>\n\n      </div>\n      <hr>\n      <div class=\"table-wrapper-db-install\">\n        ");
      out.print(pipeline.toHtml());
      out.write("\n      </div>\n\n    ");
    }
      out.write("\n\n      ");
      out.write("\n\n    <h1>Create ");
      out.print("QueueMetrics");
      out.write(" database</h1>\n    <div class=\"L-column L-gap-16\">\n      <div> This procedure may delete all data if you already have an existing ");
      out.print("QueueMetrics");
      out.write(" database.</div>\n      <div class=\"L-error\"><b>If you already have a database, do not run this procedure.</b></div>\n      <div> Parameters that are not editable and come from the web.xml file. If you need to change them, go edit the web.xml file.</div>\n    </div>\n\n    <div class=\"L-column L-gap-24\">\n      <h3 class=\"L-heading-divider\">MySQL root information</h3>\n        <div class=\"L-row L-gap-16\">\n          <div class=\"L-column L-gap-8 L-width-25\">\n            <label for=\"CDB_address\">MySQL database address</label>\n            <div>");
      out.print(gh.textBox("CDB_address", false, sDefault, 100));
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8 L-width-25\">\n            <label for=\"CDB_rootuser\">MySQL root user</label>\n            <div>");
      out.print(gh.textBox("CDB_rootuser", true, sDefault, 100));
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8 L-width-25\">\n            <label for=\"CDB_rootpass\">MySQL root password </label>\n            <div>");
      out.print(gh.textBox("CDB_rootpass", true, sDefault, 100));
      out.write(" </div>\n          </div>\n        </div>\n    </div>\n\n      <div class=\"L-column L-gap-24\">\n        <h3 class=\"L-heading-divider\">");
      out.print("QueueMetrics");
      out.write(" database information</h3>\n        <div class=\"L-row L-gap-16 L-align-flexend\">\n          <div class=\"L-column L-gap-8 L-width-25\">\n            <label for=\"CDB_qmDb\">");
      out.print("QueueMetrics");
      out.write(" database</label>\n            <div>");
      out.print(gh.textBox("CDB_qmDb", false, sDefault, 100));
      out.write(" </div>\n          </div>\n          <div class=\"L-column L-gap-8 L-width-25\">\n            <label for=\"CDB_qmUser\">");
      out.print("QueueMetrics");
      out.write(" database user</label>\n            <div>");
      out.print(gh.textBox("CDB_qmUser", false, sDefault, 100));
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8\">\n            <label for=\"CDB_qmPass\">");
      out.print("QueueMetrics");
      out.write(" database password</label>\n            <div>");
      out.print(gh.textBox("CDB_qmPass", false, sDefault, 100));
      out.write("</div>\n          </div>\n\n          <div class=\"L-row L-justify-flexend\">\n            <input type=\"hidden\" name=\"op\" value=\"run\">\n              ");
    // On success the submit button is replaced by the start link, so the form cannot be posted
    // again from this view. The preferences are rebuilt right here, after the block at the top has
    // already rendered.
    if (pipeline.wentWell()) {
      // Reload the layout preferences now that the database exists
      session.setAttribute("LAYOUT_PREFS", new LayoutPrefsContainer(application, request));
      out.write("\n\n              <div > Database installed successfully! <br>\n\n                <a href=\"./qm_start.do\" class=\"Q-button Q-button-primary\">Click here to start ");
      out.print("QueueMetrics");
      out.write("</a>\n              </div>\n              ");
    } else {
      out.write("\n                <input type=\"submit\" class=\"Q-button-primary\">\n\n              ");
    }
      out.write("\n          </div>\n        </div>\n      </div>\n\n      <!--\n        <hr>\n        ");
      // The same report is also written inside an HTML comment, so it appears only in the page
      // source.
      out.print(pipeline.toHtml());
      out.write("\n      -->\n      </div>\n\n      <div class=\"L-column L-gap-16 L-width-25\">\n        <h4 class=\"L-heading-divider\">Diagnostic tools</h4>\n        <ul style=\"margin: 0; list-style: none; padding: 0;\">\n          <li><a href=\"dbtest_viewconfig.do\">View configuration</a></li>\n          <li><a href=\"dbtest_ami_choose.do\">AMI tester</a></li>\n          <li><a href=\"dbtest_inspector.do\">Live DB inspector</a></li>\n        </ul>\n        <hr>\n        <div class=\"L-column L-gap-8\">\n          <b>Note:</b>\n          <div>Access to this page is supposed to be restricted.</div>\n          <div>\n            You can turn off access to this page by setting <i>default.viewTechInfo=false</i> in\n            the <i>configuration.properties</i> file.\n          </div>\n      </div>\n    </div>\n  </form>\n</div>\n\n");
      out.write("\n    <img src=\"");
      out.print(immagini);
      out.write("/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n\n    <div class=\"L-justify-flexend L-padding-48\">\n        <a class=\"garlevan-icon-button\" garlevan-icon=\"chevron-up\" href=\"\" garlevan-totop title=\"ReturnToTop\"></a>\n    </div>\n  </div>\n\n  ");
      out.write('\n');
      out.write(' ');
      out.write(' ');
  // Footer timestamp. Any failure while formatting, such as a missing format key, falls back to a
  // locale label, so the footer never aborts the page.
  String lahora = "";
  try { lahora = U.gtData(Dizionario.k("dateformat_completeshort"), new Date()); }
  catch (Throwable t) { lahora = "LOCALE:" + Dizionario.getLocale(); }
    
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
        // Logged-on users get the plain logo link. For everyone else the class and target pass
        // through layoutPrefs.securedString, and what it returns decides what is rendered.
        if (Utente.userLoggedOn()) {
          // Only link if user goes back
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendor.example");
      out.write("')\" >\n          </div>  \n        ");
        } else {
      out.write("\n          <div class=\"");
      out.print(layoutPrefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(layoutPrefs.securedString("https://www.vendor.example",""));
      out.write("')\" >\n          </div>\n        ");
        }
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(immagini);
      out.write("/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
    // Time from tStart, set just after the headers, to this point, written as an HTML comment.
    out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - tStart) + "ms -->");

    // Invalidation happens after nearly all output is written. The footer below still uses the
    // Utente reference fetched earlier, not the session.
    if (contesto.defined("USER_SESSION_ABANDON")) {
      session.invalidate();
      out.println("<!-- Session abandon -->");
    };
      out.write("\n\n      ");
  if (Utente.userLoggedOn()) {
      out.write("\n          ");
      out.print("26.10.3");
      out.write(" - ");
      out.write(' ');
      out.print(lahora);
      out.write("\n      ");
  } else {
      out.write("\n          ");
      out.print(layoutPrefs.securedString("26.10.3 -"));
      out.write(' ');
      out.print(lahora);
      out.write("\n      ");
  }
    ;
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n  </div>\n  <div id=\"modaldialog\"></div>\n</body>\n</html>\n");
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException marks a page that stopped on purpose, so it is ignored. For other errors
      // the buffer is cleared when nothing is committed yet, so the error output starts clean.
      // Once the response is committed, the buffer is flushed instead. An IOException during this
      // cleanup is dropped so the original throwable is the one reported.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0) {
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        }
        // With a page context, the error goes to its exception handling. If getPageContext itself
        // failed, the throwable is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every exit from the try, including the early return after the redirect, so each
      // page context obtained is released.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

}
