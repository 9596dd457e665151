/*
 * Builds the admin list page for performance-tracking rule groups as one HTML response: a shared
 * header with user info, theme and navigation, a search box with create and delete buttons, a
 * paged table of rule groups, and a footer. Every request goes through _jspService. It first
 * filters HTTP methods, then reads the session objects (context, decoder, user, pending errors)
 * that the rest of the page relies on. Table rows come from a SmartTableTransactor keyed on
 * "TABQA_PERFTRACKRULEGROUPS", and its row and page counts decide which pagination and no-results
 * blocks appear. The page has a single POST form whose hidden verb fields are filled by the
 * onLoadApplicativo script.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptQAPerfTrackRuleGroups;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.ScrollDecorator;
import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTableTransactor;
import it.garlevan.tpf.presentation.html.XssFilter;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;
import it.garlevan.tpf.transaction.db.PagedTransactor;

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
 * The servlet container calls _jspService once per request; all page state lives in locals of that
 * method, so one shared instance can serve concurrent requests.
 */
public final class cfg2_005fqa_005fperftrack_005frulegroups_005flist_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {


  /**
   * Shared factory used to obtain the per-request PageContext at the start of _jspService and to
   * release it in the finally block.
   */
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to a timestamp. getDependants returns it so the container can
   * tell when the page must be reloaded because an included fragment changed.
   */
  private static Map<String,Long> _jspx_dependants;

  static {
    // The initial capacity is only a sizing hint; the map keeps insertion order.
    _jspx_dependants = new LinkedHashMap<String,Long>(7);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/20_qm_adm_searchbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/11_qm_adm_garlevan_pagination.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/30_qm_adm_noresultsbox.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/admin-pages/10_qm_adm_pagination_buttons.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package names the page's expression handling may resolve unqualified classes against, returned
   * by getPackageImports.
   */
  private static final Set<String> _jspx_imports_packages;

  static {
    _jspx_imports_packages = new LinkedHashSet<String>(18);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.transaction.db");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
  }

  /**
   * Fully qualified single-class imports, returned by getClassImports; this set is kept separately
   * from the package list above.
   */
  private static final Set<String> _jspx_imports_classes;

  static {
    _jspx_imports_classes = new LinkedHashSet<String>(22);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.ScrollDecorator");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.st.DataColumn");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.st.Cell");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.AssetManager");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.autenticazione.start");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.IconLib");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmFlipMenu");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmHtmlGenerator");
    _jspx_imports_classes.add("org.slf4j.Logger");
    _jspx_imports_classes.add("org.slf4j.LoggerFactory");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.KnownUrls");
    _jspx_imports_classes.add("it.garlevan.tpf.transaction.db.PagedTransactor");
  }

  /**
   * Both fields are volatile so the double-checked locking in the getters below publishes a fully
   * built object to other request threads.
   */
  private volatile ExpressionFactory _el_expressionfactory;
  private volatile InstanceManager _jsp_instancemanager;

  public Map<String,Long> getDependants() {
    return _jspx_dependants;
  }

  public Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Lazily fetches the EL expression factory from the servlet context on first use. The second
   * null check inside the lock stops two racing threads from both creating it.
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
   * Same lazy, double-checked pattern as the expression factory, here building the instance
   * manager from the servlet config.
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
   * No per-instance setup or teardown is done; the lazy getters above cover what the page needs.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Writes the whole page in document order: header, search bar, table, pagination, footer. Any
   * throwable is routed to the error page declared when the page context is obtained.
   */
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
      throws IOException, ServletException {

    // Error dispatches skip the method check, so an error page forwarded here from any HTTP method
    // still renders.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body; no session or page
      // context is created.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD (for example PUT) gets a 405 with the same Allow
      // list.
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
      // The content type must be set before the writer is obtained so the output is encoded as
      // UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // The arguments name "/sys_errore_jsp.jsp" as the error page, require a session, and ask for
      // an 8192-byte auto-flushing buffer. Until 8192 bytes are written nothing is committed, so
      // the catch block can still discard partial output.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
// Runs before any session attribute is read below, passing the verb "qm_start" and an empty
// parameter.
FA.startTransactionIfNoUser(request, response, "qm_start", "");
      out.write('\n');

// Asset markup for the page, printed verbatim into the head.
String bundle = AssetManager.basicBundle(session, application, request);

      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

    response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT");
    response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
    response.setHeader("Pragma","no-cache");
    // Start timestamp for the render-time comment written in the footer.
    long timeTimeAtStart = System.currentTimeMillis();

    // Must run before the TPF_* attributes are read. Later code calls contesto, decoder and lu
    // without null checks, so they are expected to be present once this returns.
    start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
    LContext contesto = (LContext)session.getAttribute("TPF_CONTESTO");
    LDecoder decoder = (LDecoder)session.getAttribute("TPF_DECODER");
    LUser lu = (LUser)session.getAttribute("TPF_USER");

    // A pending error is read once and removed from the session, so its message reaches doOnLoad
    // on this render only.
    LErrors errori = (LErrors)session.getAttribute("TPF_ERRORI");
    String nomeErrore = "";
    if( errori != null ) {
      nomeErrore = errori.getError();
      session.removeAttribute("TPF_ERRORI");
    }

    // Shared by the create and delete buttons and by the edit-button column decorator of the
    // table.
    HtmlGeneratorEx QmHtmlGenerator = new it.garlevan.app.queuemetrics.html.HtmlGeneratorEx( contesto, decoder );

    // Layout preferences are built on a session's first request and reused from the session
    // afterwards.
    LayoutPrefsContainer layoutPrefsContainer = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
    if (layoutPrefsContainer == null) {
      layoutPrefsContainer = new it.garlevan.app.queuemetrics.html.LayoutPrefsContainer(application,request);
      session.setAttribute("LAYOUT_PREFS",layoutPrefsContainer);
    }

    String APP = Web.getWebApp(request);

    String styleTheme = NoCache.getCurrentTheme( request, contesto );


      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(bundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true unless the system property envMode is set to a value other than "production";
      // when the property is unset, the default "production" gives true.
      out.print(System.getProperty("envMode","production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");

    // Logged-in users get the plain title. Otherwise the title goes through securedString with "-"
    // as its second argument.
    if( lu.userLoggedOn() ) {

      out.write("\n    <title>");
      out.print( "Acme QueueMetrics version 26.10.3" );
      out.write("</title>\n  ");
 } else {

      out.write("\n    <title>");
      out.print( layoutPrefsContainer.securedString("Acme QueueMetrics version 26.10.3","-") );
      out.write("</title>\n  ");
 }

      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request,contesto) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the WEB_DisableBackHistory number and the error text escaped for a
      // JavaScript string literal, which is placed inside the double quotes written around it.
      out.print( contesto.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(nomeErrore) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

    // Body class chosen from the page being rendered
    String bodyClass = "";
    // The first matching substring wins, so the order of the tests decides the class. A path under
    // qm_adm that contains none of the listed page names falls through to "qm-plain" and then
    // gains " qm-admin", giving "qm-plain qm-admin".
    String realPath = application.getRealPath(request.getServletPath());

    if (realPath.contains("synchronizer.jsp")) {
      bodyClass = "qm-synchro";
    } else if (realPath.contains("reports.jsp")) {
      bodyClass = "qm-reports";
    } else if (realPath.contains("homepage")) {
      bodyClass = "qm-homepage";
    } else if (realPath.contains("qa.jsp")) {
      bodyClass = "qm-qa";
    } else if (realPath.contains("qap.jsp")) {
      bodyClass = "qm-qap";
    } else if (realPath.contains("memo.jsp")) {
      bodyClass = "qm-memo";
    } else if (realPath.contains("transcription.jsp")) {
      bodyClass = "qm-transcription";
    } else {
      bodyClass = "qm-plain";
      if (realPath.contains("qm_adm")) {
        bodyClass += " qm-admin";
      }
    }

      // The id xBody is what addLocationAndThemeClasses looks up to add the page-name and theme
      // classes.
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(bodyClass);
      // The header form posts to the web app path followed by "/tpf". Its two hidden fields,
      // TPF_VERBO and TPF_XPAR1, start empty and are set by the script further down, which reaches
      // the form as document.forms[0].
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(APP );
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
      // As with the title, anonymous visitors get the logo class passed through securedString with
      // an empty second argument.
      if( lu.userLoggedOn() ) {
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>  \n    ");
 } else {
      out.write("\n      <div class=\"");
      out.print( layoutPrefsContainer.securedString("qm-logo","") );
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n      </div>\n    ");
 }

      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decoder.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n      <img src=\"");
      // The image source comes from the session's layout preferences rather than a fixed path.
      out.print( layoutPrefsContainer.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
      // The user's real name and class description are HTML-escaped before output, since both come
      // from user data.
      if( lu.userLoggedOn() ) {
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print( Str.safeHtml(lu.getRealName()) );
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml(lu.getDesClasse()) );
      out.write("\n          </div>\n      ");
 }
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( decoder.k("hdr_links") );
      out.write("\">\n\n\n        ");
// The header action links are written only for a logged-in user. The task and RSS links
// additionally require the "TASKS" key.
if( lu.userLoggedOn() ) {
    if( lu.hasKey("TASKS")) {
        
        // Task icon
        if( contesto.getI("TASKS_toBeDone") > 0 ) {

      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\"");
      out.write(" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 
        } else {
 
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\"");
      out.write(" data-param=\"\" href=\"\" title=\"");
      out.print( decoder.k("hdr_tasks") );
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 
        }
        
        // RSS icon
        String rssUrl = contesto.getS("RSS_TASKS");
        // The RSS link appears only when RSS_TASKS is non-empty, and it opens in a separate window
        // target.
        if( rssUrl.length() > 0 ) {
        
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\"");
      out.write(" data-param=\"\" href=\"");
      out.print( rssUrl );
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
// The navigation menu is built from the context, user and decoder and drawn in full on every
// request.
out.println(QmFlipMenu.generateQmFlipMenu( contesto, lu, decoder ).drawHtml( contesto ));
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
      out.write('\n');
      // onLoadApplicativo fills the form's hidden fields. The verb is written in two pieces,
      // "qm_cfg2_qa_perftrack_rulegroups" and then "_list", giving
      // "qm_cfg2_qa_perftrack_rulegroups_list", and TPF_XPAR1 is set to "WithQuery".
      out.write("\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"");
      out.print("qm_cfg2_qa_perftrack_rulegroups");
      out.write("_list\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"WithQuery\";\n}\n\nvar page_enableAdminSearch = true;\nvar setFocusPath = \"");
      // setFocusPath holds the same query-field name that is used below as the search input's id
      // and name, so the page script can locate that input. stVerbPrefix holds the verb prefix
      // shared by all actions of this list.
      out.print( PagedTransactor.getQueryField("TABQA_PERFTRACKRULEGROUPS") );
      out.write("\";\nvar stVerbPrefix = \"");
      out.print( "qm_cfg2_qa_perftrack_rulegroups" );
      out.write("\";\n</script>\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h2>");
      out.print( decoder.k("edit_prftrk_title") );
      out.write("</h2>\n\n    <div class=\"qm-editor-search\">\n      ");
 

      out.write("\n      ");

      out.write("\n<div class=\"L-row L-gap-8\">  \n  <div class=\"LSearchBar\">\n    <input id=\"");
      out.print( PagedTransactor.getQueryField("TABQA_PERFTRACKRULEGROUPS") );
      out.write("\" name=\"");
      out.print( PagedTransactor.getQueryField("TABQA_PERFTRACKRULEGROUPS") );
      out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
      // Prefills the search box with the last query stored in the context under the same field
      // name, HTML-encoded so a stored value cannot break out of the value attribute.
      out.print( XssFilter.encodeToHtml( contesto.getS(PagedTransactor.getQueryField("TABQA_PERFTRACKRULEGROUPS")) ) );
      out.write("\" placeholder=\"");
      out.print( decoder.k("tsk_lists_search") );
      out.write("\">\n    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n      </svg>\n    </span>\n  </div>\n</div>");
      out.write("\n\n      <div class=\"qm-editor-button\">");
      // The create button sends the edit verb with parameter "N". The delete button runs
      // deleteSelected with the shared verb prefix instead of submitting a verb directly.
      out.print( QmHtmlGenerator.button(decoder.k("editor_create_new"),
     true, "", "qm_cfg2_qa_perftrack_rulegroups_edit", "N", "Q-button-primary")
);
      out.write("</div>\n      <div>");
      out.print( QmHtmlGenerator.buttonScript(decoder.k("editor_delete_selected"),
     true, "", "deleteSelected('qm_cfg2_qa_perftrack_rulegroups')", "Q-button-secondary")
);
      out.write("</div>\n\n    </div>\n\n    ");
 // The table is bound to the "TABQA_PERFTRACKRULEGROUPS" data set and the list verb, with sort
 // options from ptQAPerfTrackRuleGroups.SORTINGS. The row counts and paging flags used below all
 // come from this object.
 SmartTableTransactor st = new SmartTableTransactor(contesto, "TABQA_PERFTRACKRULEGROUPS", "qm_cfg2_qa_perftrack_rulegroups_list", ptQAPerfTrackRuleGroups.SORTINGS); st.setDecoder(decoder);
        // The column order here is the on-screen order: select checkbox, id ("rulid"), name
        // ("rul"), scrolling description, key, number of targets, and the edit button. The key and
        // target columns are declared with decoder keys and typed TEXT and NUMBER cells.
        st.addColumn("<input type='checkbox' onclick='selectAll(this);'></input>", 0, "30px", new SelectDecor() );
        st.addColumn(decoder.k("edit_prftrk_id"), 0, "40px", "rulid", new SafeHtmlDecor());
        st.addColumn(decoder.k("edit_prftrk_name"), 1, "150px", "rul", new SafeHtmlDecor());
        st.addColumn(decoder.k("edit_prftrk_description"), 2, "350px", "", new ScrollDecorator());
st.withCol("edit_prftrk_key", 3, "80px", DataColumn.as(Cell.Contents.TEXT) );
st.withCol("edit_prftrk_num_targets", 4, "80px", DataColumn.as(Cell.Contents.NUMBER) );
        st.addColumn("&nbsp;", 0, "20px", new PtButtonModificaDecor( QmHtmlGenerator, "qm_cfg2_qa_perftrack_rulegroups" ) );
      // The top bar with the item count, previous/next buttons and "page x of y" appears only when
      // the query matched at least one row. The buttons are enabled from hasPreviousPage and
      // hasNextPage and send the list verb with "P" or "N".
      if( st.getNRigheTotaliQuery() > 0) { 

      out.write("\n      ");
      out.write("<div class=\"L-row L-justify-spacebetween\">\n  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n    ");
      out.print( decoder.k("editor_items_found"));
      out.write(' ');
      out.print( st.getNRigheTotaliQuery() );
      out.write("\n  </div>\n  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n    ");
out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", st.hasPreviousPage(), "qm_cfg2_qa_perftrack_rulegroups_list", "P") );
      out.write("\n    ");
out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", st.hasNextPage(), "qm_cfg2_qa_perftrack_rulegroups_list", "N") );
      out.write("\n    |\n    <div>");
      out.print( decoder.k("editor_n_page"));
      out.write(' ');
      out.print( st.getPaginaCorrenteQuery());
      out.write(' ');
      out.print( decoder.k("editor_page_of"));
      out.write(' ');
      out.print( st.getNPagineTotaliQuery() );
      out.write("</div>\n  </div>\n</div>\n");
      out.write("\n    ");

} 
 // The table is rendered only when it holds rows; this check uses numRows, which is separate from
 // the total query count.
 if( st.numRows() > 0 ) {
        st.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
        out.println( st.render() );
       }  
 
// With zero total rows, only the warning box is written. Otherwise a second pair of previous/next
// buttons appears below the table, using the same verbs and "P"/"N" parameters as the top bar.
if( st.getNRigheTotaliQuery() == 0 ) {

      out.write("\n      ");
      out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n  <div class=\"L-error\">\n    ");
      out.print( decoder.k("editor_no_items_found"));
      out.write("\n  </div>\n</div>\n");
      out.write("\n    ");
 } else {

      out.write("\n      ");
      out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n  ");
out.println( "<div>" + GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>", st.hasPreviousPage(), "qm_cfg2_qa_perftrack_rulegroups_list", "P") + "</div>");
      out.write("\n  ");
out.println( GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>", st.hasNextPage(), "qm_cfg2_qa_perftrack_rulegroups_list", "N"));
      out.write("\n</div>\n");
      out.write("\n    ");

  } 
      out.write("\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

  // The footer date uses the format pattern from the decoder key. If formatting throws anything,
  // the footer still renders and shows "LOCALE:" followed by the decoder's locale instead.
  String pageDate;
  try {
    pageDate = U.gtData( decoder.k("dateformat_completeshort") , new Date());
  } catch (Throwable e) {
    pageDate = "LOCALE:" + decoder.getLocale();
  }

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
      // Same split as the header logo: anonymous visitors get the footer logo class and link
      // passed through securedString.
      if( lu.userLoggedOn() ) {
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print( "https://www.acme.example" );
      out.write("')\" >\n          </div>  \n        ");
 } else {
      out.write("\n          <div class=\"");
      out.print( layoutPrefsContainer.securedString("qm-footer-logo","") );
      out.write("\" onclick=\"myhref('");
      out.print( layoutPrefsContainer.securedString("https://www.acme.example","") );
      out.write("')\" >\n          </div>\n        ");
 }
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( APP );
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

        	// The elapsed time since timeTimeAtStart is written as an HTML comment; for example, a
        	// start at 1000 ms and an end at 1042 ms yields "Page rendering took: 42ms".
        	long idealRenderEndTime = System.currentTimeMillis();
        	out.println("<!-- Page rendering took: "
    		+ (idealRenderEndTime-timeTimeAtStart) +  "ms -->"
        );
        

        	// When USER_SESSION_ABANDON is defined, the session is invalidated after the page body
        	// has been written. The rest of the footer reads only local references captured
        	// earlier, not session attributes.
        	if( contesto.defined("USER_SESSION_ABANDON") ) {
                session.invalidate();
                out.println("<!-- Session abandon -->");
        	}

          
      out.write("\n\n      ");
 // Logged-in users see the version and date as they are. Otherwise the version prefix goes through
 // securedString before the date is appended.
 if( lu.userLoggedOn() ) { 

      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print( pageDate );
      out.write("\n      ");
 } else {
      out.write("\n          ");
      out.print( layoutPrefsContainer.securedString("26.10.3 -") );
      out.write(' ');
      out.print( pageDate );
      out.write("\n      ");
 } 

      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch( Throwable t ) {
      // SkipPageException just ends the page quietly. For any other throwable, committed output is
      // flushed and uncommitted output is cleared, so the error page starts from an empty buffer.
      // The error is then passed to handlePageException, or wrapped in a ServletException if no
      // page context was ever obtained.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch( IOException e ) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs for every request that passed the method check, returning the page context to the
      // factory even when rendering failed.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
