/*
 * Renders an SMTP delivery test page: a form for recipient, relay host, login, sender, subject,
 * port, password and encryption, followed by the computed quotas and the configuration, error and
 * log text of the last test. Each request passes the HTTP method filter, gets no-cache headers and
 * has its session context objects initialised; any pending session error is consumed once. The
 * page is then written in order: head, header with a user-dependent menu, form body, footer. The
 * session objects read near the top (context, decoder, user, layout prefs) feed every later
 * section. Any failure while writing goes to the page context's error handling, and the page
 * context is always released.
 */
package jsps.dbtest;

import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for the page; the container calls _jspService once per request, while the static maps
 * and sets and the two lazily built helpers are shared by all requests on this instance.
 */
@SuppressWarnings({"unchecked","rawtypes"})
public final class dbtest_005fsmtp_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  // One factory for the whole class; it supplies the per-request page context at 145 and the JSP
  // application context used for the expression factory, and takes the page context back at 489.
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  // Maps each included fragment path to a long value; it is filled once in the static block below
  // and returned as is by getDependants.
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // A LinkedHashMap keeps the three fragments in insertion order; the initial capacity 3 matches
    // the three puts.
    _jspx_dependants = new java.util.LinkedHashMap<>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  // Package names reported by getPackageImports; filled once in the static block below and never
  // changed after class load.
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  // Fully qualified class names reported by getClassImports; like the package set, built only in
  // the static initialiser.
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<>(16);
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
    // Fourteen class names are added below into a set sized 19, so the set never has to grow while
    // it is filled.
    _jspx_imports_classes = new java.util.LinkedHashSet<>(19);
    _jspx_imports_classes.add("it.garlevan.tpf.common.containers.LDecoder");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.WizardNavigationBar");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.jdbcTester.jdbcTester");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.jdbcTester.dbtestWizard");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.AssetManager");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.autenticazione.start");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.IconLib");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmFlipMenu");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmHtmlGenerator");
    _jspx_imports_classes.add("org.slf4j.Logger");
    _jspx_imports_classes.add("org.slf4j.LoggerFactory");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.KnownUrls");
  }

  // Both fields are volatile because they are lazily set under double-checked locking; without
  // volatile another thread could see the reference before the object is fully published.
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

  // Double-checked lazy init: the unsynchronized null test skips the lock once the factory exists,
  // and the second test inside synchronized(this) stops two threads that both saw null from each
  // fetching it.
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

  // Same double-checked pattern as the expression factory, built from this servlet's config on
  // first use.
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

  // Empty lifecycle hook; the page keeps no per-instance resources to set up.
  public void _jspInit() {
  }

  // Empty lifecycle hook; nothing is released at destroy time.
  public void _jspDestroy() {
  }

  // Per-request entry point: filters the method, then writes the whole page into a buffered writer
  // obtained from the page context.
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for error dispatches, so this page can still render when
    // forwarded from an error raised during a request with another method.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; nothing after this runs.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets a 405 with the same Allow header and
      // stops before any page output.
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
      // The arguments name the error page used by handlePageException at 485, request a session
      // (so session below is non-null), set an 8192-byte buffer and turn on auto-flush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      		"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

out.write("\n\n\n\n\n\n\n\n\n\n\n");

        // Computed before any head markup so it can be printed first inside the head at 207.
        String basicBundle = AssetManager.basicBundle(session, application, request);

out.write('\n');
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

  // ==========================================
  // Strict max NO CACHE
  response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
  // Headers can still be set here even after the newline writes above, because output sits in the
  // 8192-byte buffer and the response is not yet committed.
  response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
  response.setHeader("Pragma", "no-cache"); // HTTP 1.0
  // ==========================================

  long xTIMER = System.currentTimeMillis();

  // inizializza gli oggetti per il contesto ed il decoder
  start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

  // All four objects are read from the session after initOggettiContesto. The code below
  // dereferences contesto, decoder and utente without null checks.
  LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
  // Each attribute is cast on read, so a session value of another type fails here with a
  // ClassCastException, which the catch at 474 handles.
  LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
  LUser utente = (LUser) session.getAttribute("TPF_USER");
  // The error container is one-shot: if present its text is copied out and the attribute removed
  // at 186, so a reload of the page no longer shows the same message.
  LErrors tpfErrors = (LErrors) session.getAttribute("TPF_ERRORI");
  String errorMessage = "";


  // Se abbiamo un errore ci appendiamo al layout
  if(tpfErrors != null) {
    // Setting tpfErrors to null clears only the local reference; it is the removeAttribute call
    // that drops the error from the session.
    errorMessage = tpfErrors.getError();
    tpfErrors = null;
    session.removeAttribute("TPF_ERRORI");
  }

  // Form-field generator bound to this request's context and decoder; used for every text box and
  // the combo in the form body.
  HtmlGeneratorEx htmlGen = new HtmlGeneratorEx(contesto, decoder);

  // Layout prefs are created only when the session has none, then cached, so later requests in the
  // same session reuse the same container.
  LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
  if (layoutPrefs == null) {
    layoutPrefs = new LayoutPrefsContainer(application, request);
    session.setAttribute("LAYOUT_PREFS", layoutPrefs);
  }

  // Web-app prefix reused for the header form action at 293 and the image directory at 198.
  String webApps = Web.getWebApp(request);
  String imgDir = webApps + "/img";

  NoCache.getCurrentTheme(request, contesto);

out.write('\n');
out.write('\n');
out.write("<!DOCTYPE HTML>");
out.write("\n<html>");
out.write("\n<head>\n\n  ");
      out.print(basicBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true unless the envMode system property is set to something other than production;
      // with the property absent the default makes it true, with -DenvMode=dev it prints false.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />");
      out.write("\n  ");
// Logged-on users get the title text directly; for anyone else it is first passed through
// layoutPrefs.securedString with a dash as second argument.
if(utente.userLoggedOn()) {
      out.write("\n    <title>");
      out.print("Acme QueueMetrics version 26.10.3");
      out.write("</title>");
      out.write("\n  ");
} else {
      out.write("\n    <title>");
      out.print(layoutPrefs.securedString("Acme QueueMetrics version 26.10.3", "-"));
      out.write("</title>");
      out.write("\n  ");
}
      out.write("\n");
      out.write("\n  <meta name=\"robots\" content=\"noindex\">");
      out.write("\n  <meta name=\"keywords\" content=\"\" />");
      out.write("\n  <meta name=\"description\" content=\"\" />");
      out.write("\n");
      out.write("\n  ");
      out.print(NoCache.favicon(request, contesto));
      out.write("\n");
      out.write("\n  <script>");
      out.write("\n    window.addEventListener('load', function() {");
      out.write("\n      doOnLoad(");
      // doOnLoad receives the integer WEB_DisableBackHistory setting and the one-shot error
      // message; the message goes through safeJSParmContent because it is placed inside a
      // double-quoted JavaScript string literal.
      out.print(contesto.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out
.write('\"');
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errorMessage));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n");

        //=== we need this function
      out.write("\n  <script type=\"text/javascript\">");
      out.write("\n");
      out.write("\n      function myhref(web){");
      out.write("\n        window.location.href = web;");
      out.write("\n      }");
      out.write('\n');
      out.write('\n');
      // getPageName keeps the text after the last slash up to the first dot: for
      // /app/dbtest_smtp.do, lastIndexOf gives the slash, substr gives dbtest_smtp.do, and split
      // on the dot returns dbtest_smtp.
      out.write("      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n");
      out.write('\n');
      // Adds page_ plus the page name and the theme class read from window.Colors to the element
      // with id xBody, which is the body tag written at 291.
      out.write("      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n");
      out.write("  </script>");
      out.write('\n');
      out.write('\n');
      out.write("  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n");
      out.write("\n</head>\n");
      out.write('\n');
      out.write('\n');

  String classname = "";
  // Picks a body class from the real file path; the first matching substring wins, so order
  // matters, and any path matching none becomes qm-plain, with qm-admin appended when the path
  // contains qm_adm (for example a path under qm_adm gives "qm-plain qm-admin").
  String realPath = application.getRealPath(request.getServletPath());
  if(realPath.contains("synchronizer.jsp")) {
      classname = "qm-synchro";
  } else if(realPath.contains("reports.jsp")) {
      classname = "qm-reports";
  } else if(realPath.contains("homepage")) {
      classname = "qm-homepage";
  } else if(realPath.contains("qa.jsp")) {
      classname = "qm-qa";
  } else if(realPath.contains("qap.jsp")) {
      classname = "qm-qap";
  } else if(realPath.contains("memo.jsp")) {
      classname = "qm-memo";
  } else if(realPath.contains("transcription.jsp")) {
      classname = "qm-transcription";
  } else {
      classname = "qm-plain";
      if(realPath.contains("qm_adm")) {
          classname += " qm-admin";
      }
  }

out.write('\n');
// The chosen class joins the fixed body classes, and id xBody is the one the load script looks up.
out.write("<body class=\"qm-scrollbar qm-include ");
      out.print(classname);
      out.write(" \" id=\"xBody\" >");
      // The header form posts to the web-app prefix plus /tpf; its two hidden inputs TPF_VERBO and
      // TPF_XPAR1 start empty and are filled by the page script's onLoadApplicativo.
      out.write("\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(webApps);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">");
      out.write("\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">");
      out.write("\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">");
      out.write("\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
// The logo div's class is written directly for logged-on users and through securedString
// otherwise; the click target and tooltip are the same in both branches.
if(utente.userLoggedOn()) {
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
} else {
      out.write("\n      <div class=\"");
      out.print(layoutPrefs.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
}
      out.write("\n");
      out.write("\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(layoutPrefs.getLogo());
      out.write("\" />\n    </div>\n");
      out.write("\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
if(utente.userLoggedOn()) {
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print(Str.safeHtml(utente.getRealName()));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print(Str.safeHtml(utente.getDesClasse() ));
      out.write("\n          </div>\n      ");
}
      out.write("\n");
      out.write("\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
// The whole link group is written only for a logged-on user; the tasks link further needs the
// TASKS key, and both branches of the TASKS_toBeDone test write a task anchor.
if( utente.userLoggedOn() ) { 
        if( utente.hasKey("TASKS")) { 
        if( contesto.getI("TASKS_toBeDone")>0) {
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">"
            +"\n                <span garlevan-icon='album'></span>\n            "
            +"</a>");
        }
        else {
      out.write(" "
            +"<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              "
            +"</a>");
        }
        // The RSS link is added only when RSS_TASKS is non-empty; its value becomes the href and
        // the link opens in a separate browsing target.
        String tasksRss = contesto.getS("RSS_TASKS");
          if( tasksRss.length() > 0) { 
              out.print("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" "
              + "data-param=\"\" href=\"" + tasksRss 
              + "\" title=\"" + decoder.k("hdr_tasks_rss") 
              + "\" target = \"_new\" >"
            +"\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            "); }
        } 
      // Header actions are anchors whose data-verb and data-param attributes name the action to
      // run, for example qm_user_restart or qm_logoff.
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print(decoder.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
} ;
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The flip menu is built from context, user and decoder, then turned into markup by drawHtml
      // with the same context; println adds a trailing newline.
      out.println((QmFlipMenu.generateQmFlipMenu(contesto, utente, decoder)).drawHtml(contesto));
      out.write("\n  </div>\n\n</header>\n");
      // On mouse leave the hamburger waits 300 ms, then hides the menu only if the pointer is
      // outside the menu box, whose top is raised by 16 px: a menu at top 100 and height 200
      // counts pointer rows 84 to 300 as inside.
      out.write("\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');


  // controllo se devo mostrare il messagio di errore
  boolean hasErrors = contesto.getS("DBTEST_smtptest_err").trim().length() > 0;


  // Two-row option table, column 0 holding the label and column 1 the code, for example row 1 is
  // STARTTLS and ENCRYPTION_STARTTLS; it is stored in the context so the combo at 405 can read it
  // back by the same key.
  LTable SMTP_encryption = new LTable();
  SMTP_encryption.putS(0, 0,           "SSL/TLS");
  SMTP_encryption.putS(0, 1,           "ENCRYPTION_SSLTLS");
  SMTP_encryption.putS(1, 0,           "STARTTLS");
  SMTP_encryption.putS(1, 1,           "ENCRYPTION_STARTTLS");
  contesto.putLt("SMTP_encryption", SMTP_encryption);

// This form posts to ./dbtest_smtp.do; each label's for attribute and the script below refer to
// the same names passed to textBox.
out.write("\n<FORM method=\"POST\" action=\"./dbtest_smtp.do\" encoding=\"UTF-8\">\n\n<div class=\"qm-form-body L-column L-gap-24 L-padding-32\">\n  <h2>Test SMTP delivery</h2>\n  <div class=\"L-grid L-gap-80\">\n    <div class=\"L-column L-gap-16\">\n      <h3>Current Settings</h3>\n      <div>\n        <div>\n          <div class=\"L-row L-gap-24 L-align-flexstart\">\n            <div class=\"L-column L-gap-16 L-width-100\">\n            <!---------------- First column ---------------->\n              <div class=\"L-column L-gap-8\">\n                <label for=\"DBTEST_smtp_sendto\">Send to</label>\n                ");
      out.print( htmlGen.textBox("DBTEST_smtp_sendto",  true, "", 100) );
      out.write("\n              </div>\n              <div class=\"L-column L-gap-8\">\n                <label for=\"DBTEST_smtp_host\">SMTP relay host</label>\n                ");
      out.print( htmlGen.textBox("DBTEST_smtp_host", true, "", 100) );
      out.write("\n              </div>\n              \n              <div class=\"L-column L-gap-8\">\n                <label for=\"DBTEST_smtp_user\">Login</label>\n                ");
      out.print( htmlGen.textBox("DBTEST_smtp_user", true, "", 100) );
      out.write("\n              </div>\n              \n              <div class=\"L-column L-gap-8\">\n                <label for=\"DBTEST_smtp_from\">SMTP from (Sender)</label>\n                ");
      out.print( htmlGen.textBox("DBTEST_smtp_from", true, "", 100) );
      out.write("\n              </div>\n            </div>\n            <!---------------- Second column ---------------->\n            <div class=\"L-column L-gap-16  L-width-100\">\n              <div class=\"L-column L-gap-8\">\n                <label for=\"DBTEST_smtp_subject\">With subject</label>\n                ");
      out.print( htmlGen.textBox("DBTEST_smtp_subject", true, "", 100) );
      out.write("\n              </div>\n  \n              <div class=\"L-column L-gap-8\">\n                <label for=\"DBTEST_smtp_port\">SMTP port</label>\n                ");
      // The port box is given 5 as its last argument where the other text boxes get 100.
      out.print( htmlGen.textBox("DBTEST_smtp_port", true, "", 5) );
      out.write("\n              </div>\n              \n              <div class=\"L-column L-gap-8\">\n                <label for=\"DBTEST_smtp_pass\">Password</label>\n                ");
      out.print( htmlGen.textBox("DBTEST_smtp_pass", true, "", 100) );
      out.write("\n              </div>\n\n              <div class=\"L-column L-gap-8\">\n                <label for=\"DBTEST_smtp_encryption\">Encryption</label>\n                ");
      // Reads back the SMTP_encryption table stored at 388; if that key is changed it must be
      // changed in both places.
      out.print( htmlGen.combo("DBTEST_smtp_encryption", true, "", contesto.getLt("SMTP_encryption"), 1, 0, "") );
      out.write("\n              </div>\n\n              <div class=\"L-flex-1 L-justify-flexend\">\n                <input class=\"Q-button-primary\" type=\"submit\" value=\"Test\">\n              </div>\n            </div>\n\n          </div>\n        </div>\n          <script>\n            function onLoadApplicativo() {\n              // transazione standard\n              document.forms[0].TPF_VERBO.value = \"dbtest_smtp\";\n              document.forms[0].TPF_XPAR1.value = \"\";\n              setFocus( \"AUTH_logon\" );\n            }\n\n            document.addEventListener(\"DOMContentLoaded\", function () {\n              const sendToInput = document.getElementById(\"DBTEST_smtp_sendto\")\n              const userInput = document.getElementById(\"DBTEST_smtp_user\")\n              const passwordInput = document.getElementById(\"DBTEST_smtp_pass\")\n              \n              if (sendToInput) {\n                sendToInput.required = true;\n                sendToInput.type = \"email\";\n                sendToInput.pattern = \"[a-z0-9._%+-]+@[a-z0-9.-]+\\\\.[a-z]{2,}$\";\n                sendToInput.title = \"Please enter a valid email address (e.g., name@example.com)\";\n              }\n\n              if (userInput) {\n                userInput.required = true;\n              }\n              \n              if (passwordInput) {\n                passwordInput.required = true;\n              }\n            })\n          </script>\n      </div>\n    </div>\n\n    <div class=\"L-column L-gap-16\">\n      <h3>Computed Configuration</h3>\n\n      <div class=\"L-column L-gap-8\">\n        <div>\n          Daily email quota per user: <b>");
      // Both quota values are printed as read from the context with getS, whereas the
      // configuration, error and log blocks below go through getSafeHtml.
      out.print( contesto.getS("DBTEST_smtp_user_quota") );
      out.write("</b>\n        </div>\n\n        <div>\n          Daily email quota across all users: <b>");
      out.print( contesto.getS("DBTEST_smtp_system_quota") );
      out.write("</b>\n        </div>\n      </div>\n      <pre>");
      out.print( contesto.getSafeHtml("DBTEST_smtptest_cfg") );
      out.write(" </pre>\n\n      <h3>Results: ");
      // The heading is ERROR only when DBTEST_smtptest_err has non-blank text after trim; an error
      // value of just spaces still shows OK.
      out.print( hasErrors ? "ERROR" : "OK" );
      out.write("</h3>\n      <pre>\n        ");
      out.print( contesto.getSafeHtml("DBTEST_smtptest_err") );
      out.write("\n        ");
      out.print( contesto.getSafeHtml("DBTEST_smtptest_log") );
      out.write("\n      </pre>\n    </div>\n  </div>\n\n</div>\n\n      </form>\n\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

  // Any Throwable from formatting the date with the decoder's dateformat_completeshort pattern is
  // caught, and the footer then shows LOCALE: followed by the decoder locale instead of the time.
  String currentTime = "";
  try {
  	currentTime = U.gtData(decoder.k("dateformat_completeshort"), new java.util.Date());
  } catch(Throwable t) {
  	currentTime = "LOCALE:" + decoder.getLocale();
  }

out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
// As in the header, the footer logo's class and click target are written directly for logged-on
// users and passed through securedString for others.
if(utente.userLoggedOn()) {
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendor.example");
      out.write("')\" >\n          </div>  \n        ");
} else {
      out.write("\n          <div class=\"");
      out.print(layoutPrefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(layoutPrefs.securedString("https://www.vendor.example", ""));
      out.write("')\" >\n          </div>\n        ");
}
      out.write("\n");
      out.write("\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n");
      out.write('\n');
      // The 1x1 spacer image carries the id syskeepalive and is built from the image directory
      // derived from the web-app prefix.
      out.write("        <img src=\""+imgDir+"/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">"+"\n        ");
// Elapsed milliseconds since the timer at the start of rendering go into an HTML comment; a start
// of 1000 and a current time of 1042 print 42ms.
out.println("<!-- Page rendering took: " +(System.currentTimeMillis() - xTIMER)+ "ms -->");
// When USER_SESSION_ABANDON is defined the session is invalidated here; the rest of the page still
// works because contesto, utente and layoutPrefs are already held in local variables.
if (contesto.defined("USER_SESSION_ABANDON")) { 
        session.invalidate(); 
        out.println("<!-- Session abandon -->");
        }
      out.write("\n");
      out.write("\n      ");
// The footer version line is written directly for logged-on users and through securedString
// otherwise, followed by the formatted time from 425.
if(utente.userLoggedOn()) {
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(currentTime);
      out.write("\n      ");
} else {
      out.write("\n          ");
      out.print(layoutPrefs.securedString("26.10.3 -"));
      out.write(' ');
      out.print(currentTime);
      out.write("\n      ");
}
      out.write("\n      </div>\n");
      out.write("\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n");
      out.write('\n');
      out.write("\n</body>\n</html>\n");
      out.write('\n');
    } catch (java.lang.Throwable t) {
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
        // handlePageException sends the error to the error page given at 145; if no page context
        // was created, the error is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, success or failure, so each page context taken at 145 is handed back
      // to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
