/*
 * Renders the task search page: a header and menu, a form for picking a report date range and task
 * type, an aggregated task report table when one is available, and a footer. Setup runs in a fixed
 * order before any markup: the qm_start call, session object setup, then the context, decoder,
 * user and pending-error reads from session attributes. The page's session context (tpfContext) is
 * shared state: its date keys are seeded here, and the report table and header flags are read from
 * it. The form posts verbs to the /tpf endpoint, and the page reads their results back from that
 * context on the next render.
 */
package jsps.tasks;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.tasks.EditIconDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.tasks.avgTimeDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.tasks.taskProcessFieldDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.tasks.taskTypeDecor;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.app.queuemetrics.tasks.transactions.countTaskReport;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for the page; the two interfaces let the container query which fragments are included
 * and which imports apply to this page.
 */
public final class qm_005ftasksearch_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included header and footer fragment to a stored timestamp; returned by getDependants
   * so the container can detect when an included fragment changes.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // Initial capacity 3 matches the three fragments registered below.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Packages and single classes returned by getPackageImports and getClassImports, used by the
   * container to resolve unqualified names.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<>(20);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.tpf.transaction.db");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.tasks");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.smartTableDecorators.tasks");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_classes = new java.util.LinkedHashSet<>(18);
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.tasks.transactions.showTasksList");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.tasks.transactions.countTaskReport");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.tasks.EditIconDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.AssetManager");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.autenticazione.start");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.IconLib");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmFlipMenu");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmHtmlGenerator");
    _jspx_imports_classes.add("org.slf4j.Logger");
    _jspx_imports_classes.add("org.slf4j.LoggerFactory");
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.KnownUrls");
  }

  /**
   * Both fields are volatile and lazily filled by the double-checked getters below, so a thread
   * never sees a half-built reference.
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
   * Double-checked locking: the unsynchronized first test avoids taking the lock once set, and the
   * second test inside the lock stops two threads from both assigning.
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
   * Same lazy, lock-guarded pattern as the expression factory getter, keyed on the servlet config.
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

  /**
   * Handles every request: validates the HTTP method, then writes header, search form, optional
   * report table and footer into one buffered response.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped on error dispatch so an error forwarded here can still render,
    // whatever the original request method was.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD is rejected with 405 and the same Allow list.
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
      // Opens the page context with "/sys_errore_jsp.jsp" as error page, a session, an 8192-byte
      // buffer and autoflush; exceptions thrown in this try reach that page through
      // handlePageException.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

   // Passed the qm_start verb; runs before the session attributes are read below.
   FA.startTransactionIfNoUser(request,response, "qm_start","");
out.write('\n');

    // Computed early and printed first inside the head section.
    String pReqBundle = AssetManager.basicBundle(session, application, request);

out.write('\n');
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

        // no cache
        response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
        // Headers can still be set after the writes above because output sits in the 8192-byte
        // buffer and the response is not yet committed.
        response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
        response.setHeader("Pragma", "no-cache");

        //----------------------------------------------------------------------
        // Attiva l'orologio per calcolare il tempo consumato
        //----------------------------------------------------------------------
        long nTic = System.currentTimeMillis();

        //----------------------------------------------------------------------
        // Inizializza risorse
        //----------------------------------------------------------------------
        start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

        //----------------------------------------------------------------------
        // Preleva il contesto
        //----------------------------------------------------------------------
        LContext tpfContext = (LContext) session.getAttribute("TPF_CONTESTO");

        //----------------------------------------------------------------------
        // Preleva il decoder
        //----------------------------------------------------------------------
        LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");

        //----------------------------------------------------------------------
        // Preleva l'utente
        //----------------------------------------------------------------------
        LUser mioUser = (LUser) session.getAttribute("TPF_USER");

        //----------------------------------------------------------------------
        // Preleva gli errori della transazione precedente, se è previsto che
        // un ritorno con errori avvenga in questa pagina
        //----------------------------------------------------------------------
        LErrors eErroriTransazionePrecedente = (LErrors) session.getAttribute("TPF_ERRORI");
        // Stays empty when no error was stored, so doOnLoad then receives an empty string.
        String mioErrore = "";

        // The stored error is read once and removed from the session, so a reload of the page does
        // not show it again.
        if (eErroriTransazionePrecedente != null) {
                mioErrore = eErroriTransazionePrecedente.getError();
                eErroriTransazionePrecedente = null;
                session.removeAttribute("TPF_ERRORI");
        }

        //----------------------------------------------------------------------
        // Initializes HTML library
        //----------------------------------------------------------------------
        HtmlGeneratorEx htmlGen = new HtmlGeneratorEx(tpfContext, decoder);

        // Layout preferences are built on the first request of a session and reused from the
        // session afterwards.
        LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
        if (layoutPrefs == null) {
            layoutPrefs = new LayoutPrefsContainer(application, request);
            session.setAttribute("LAYOUT_PREFS", layoutPrefs);
        }
        // Prefix for the form action (context plus "/tpf") and the keep-alive spacer image URL.
        String webappCtx            = Web.getWebApp(request);

        // Get the current theme
        NoCache.getCurrentTheme(request, tpfContext);

out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
out.print(pReqBundle);
out.write("\n\n  <script>\n      window.isProduction = ");
// Prints true when the envMode system property is missing or equals "production"; envMode=dev
// prints false.
out.print(System.getProperty("envMode", "production").equals("production"));
out.write("\n  </script>\n\n  ");
out.print(AssetManager.hotReload(session, application, request));
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print("UTF-8");
out.write("\" />\n  ");

    // logged in
    if (mioUser.userLoggedOn()){

out.write("\n    <title>");
out.print("Garlevan QueueMetrics version 26.10.3");
out.write("</title>\n  ");
} else {
out.write("\n    <title>");
out.print(layoutPrefs.securedString("Garlevan QueueMetrics version 26.10.3", "-"));
out.write("</title>\n  ");
}
out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print(NoCache.favicon(request, tpfContext));
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
// doOnLoad receives the integer WEB_DisableBackHistory value and the previous error, escaped by
// safeJSParmContent for use inside a JS string literal.
out.print(tpfContext.getI("WEB_DisableBackHistory"));
out.write(",");
out.write(' ');
out.write('"');
out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(mioErrore));
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

      String bodyClasses = "";

      // Get the absolute path on disk of the current JSP
      String fullPath =  application.getRealPath(request.getServletPath());

      // The first matching substring of the real file path wins, so the order of tests matters; a
      // path matching none of the names but containing "qm_adm" gets "qm-plain qm-admin".
      if( fullPath.contains("synchronizer.jsp"))
        bodyClasses = "qm-synchro";
      else if (fullPath.contains("reports.jsp"))
        bodyClasses = "qm-reports";
      else if (fullPath.contains("homepage"))
        bodyClasses = "qm-homepage";
      else if (fullPath.contains("qa.jsp"))
        bodyClasses = "qm-qa";
      else if (fullPath.contains("qap.jsp"))
        bodyClasses = "qm-qap";
      else if (fullPath.contains("memo.jsp"))
        bodyClasses = "qm-memo";
      else if (fullPath.contains("transcription.jsp"))
        bodyClasses = "qm-transcription";
      else {
        bodyClasses = "qm-plain";
        if( fullPath.contains("qm_adm"))
          bodyClasses += " qm-admin";
      }

out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print(bodyClasses);
// The single form posts to the context's /tpf endpoint; the hidden TPF_VERBO and TPF_XPAR1 fields
// carry the verb and parameter, and onLoadApplicativo resets both to empty.
out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
out.print(webappCtx);
out.print( "/tpf");
out.write("\" encoding=\"");
out.print("UTF-8");
out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print("TPF_VERBO");
out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
out.print("TPF_XPAR1");
out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
// The logo class is written plainly for logged-on users and through securedString otherwise.
if (mioUser.userLoggedOn()){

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
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(decoder.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n      <img src=\"");
out.print( layoutPrefs.getLogo() );
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
// Name and class description are escaped with safeHtml before being written into the markup.
if (mioUser.userLoggedOn()){

out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
out.print(Str.safeHtml(mioUser.getRealName()));
out.write(' ');
out.write('|');
out.write(' ');
out.print(Str.safeHtml(mioUser.getDesClasse()));
out.write("\n          </div>\n      ");
}
out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
out.print(decoder.k("hdr_links"));
out.write("\">\n\n\n        ");

          // Header links appear only for a logged-on user; the task link also requires the TASKS
          // key.
          if (mioUser.userLoggedOn()){

              if(mioUser.hasKey("TASKS")){
                  // Both branches emit the same task link and differ only in whitespace, whatever
                  // the TASKS_toBeDone count is.
                  if(tpfContext.getI("TASKS_toBeDone")>0) {
                    out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
                    out.print(decoder.k("hdr_tasks"));
                    out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
                  }else{
                    out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
                    out.print(decoder.k("hdr_tasks"));
                    out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
                  }

                  // The RSS link is added only when RSS_TASKS is non-empty, and it opens in a
                  // separate window.
                  String pRSS_TASKS = tpfContext.getS("RSS_TASKS");

                  //check for RSS
                  if( pRSS_TASKS.length() > 0 ){

out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
out.print( pRSS_TASKS);
out.write("\" title=\"");
out.print(decoder.k("hdr_tasks_rss"));
out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
    }
}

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
}
out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");

  // The main menu is built from context, user and decoder and drawn into the xMenu1 container.
  QmFlipMenu mainMenu = QmFlipMenu.generateQmFlipMenu(tpfContext, mioUser, decoder);
  out.println(mainMenu.drawHtml(tpfContext));

out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write('\n');
out.write('\n');

  // Left empty, so the type combo has no preselected value and the search button gets an empty
  // parameter.
  String selectedTaskType = "";
  String defaultStartDate = tpfContext.getS("CODA_dtInizioDefault");
  String defaultEndDate = tpfContext.getS("CODA_dtFineDefault");
  // Defaults are copied only when the keys are missing, so a range already stored in the context
  // survives reloads; a fresh context gets the CODA default start and end dates.
  if (!tpfContext.defined("TASKS_REPORT_START_DATE")){
    tpfContext.putS("TASKS_REPORT_START_DATE", defaultStartDate);
  }
  if (!tpfContext.defined("TASKS_REPORT_END_DATE")){
    tpfContext.putS("TASKS_REPORT_END_DATE", defaultEndDate);
  }
out.write('\n');
out.write('\n');
// getDetails joins its three arguments with "|" and starts qm_tasks_report_details; getDetails(3,
// "X", 17) sends "3|X|17".
out.write("\n\n<script defer>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
out.print("TPF_VERBO");
out.write(".value = \"\";\n\tdocument.forms[0].");
out.print("TPF_XPAR1");
out.write(".value = \"\";\n\n        // Initialize JQuery UI elements\n    //    $(\"#TASKS_REPORT_START_DATE_date\").datepicker( { dateFormat: 'yy-mm-dd' } );\n    //    $(\"#TASKS_REPORT_END_DATE_date\").datepicker( { dateFormat: 'yy-mm-dd' } );\n}\n\nfunction getDetails(taskTypeId, taskFamily, taskPID) {\n\n    var parameter = taskTypeId + \"|\" + taskFamily + \"|\" + taskPID;\n    startTransaction(\"qm_tasks_report_details\", parameter);\n}\n\n</script>\n\n\n<div class=\"qm-form-body\">\n  <div class=\"L-column L-gap-24\">\n    <h3 class=\"L-heading-divider\">");
out.print(decoder.k("tsk_search_title"));
out.write("</h3>\n\n    <div class=\"L-grid-3\">\n      <label for=\"TASKS_REPORT_START_DATE_date\">");
out.print(decoder.k("tsk_search_start_date"));
out.write("</label>\n      <div class=\"qm-form-datehourpicker\">");
// Each picker is bound to its context key, so it shows the range seeded above or the last one
// submitted.
out.print( FA.generaJQueryComboDataOra("TASKS_REPORT_START_DATE", tpfContext, htmlGen, true, decoder));
out.write("</div>\n\n      <label for=\"TASKS_REPORT_END_DATE_date\">");
out.print(decoder.k("tsk_search_end_date"));
out.write("</label>\n      <div class=\"qm-form-datehourpicker\">");
out.print( FA.generaJQueryComboDataOra("TASKS_REPORT_END_DATE", tpfContext, htmlGen, true, decoder));
out.write("</div>\n\n      <label for=\"TASKS_TYPE_input\">");
out.print(decoder.k("tsk_search_task_type"));
out.write("</label>\n      <div>");
// The combo is named TASKS_TYPE_input and filled from TaskFactory's readable task list (called
// with true).
out.print( htmlGen.combo("TASKS_TYPE_input", true, selectedTaskType, TaskFactory.getTaskListInReadableFormat(true), 0, 1, ""));
out.write("</div>\n\n      <div class=\"uk-width-1-1 L-text-center\">");
// Triggers the qm_tasks_report verb; whether the user holds TASKS_REP is passed along to the
// button builder.
out.print( htmlGen.button(decoder.k("tsk_search_task_do"), mioUser.hasKey("TASKS_REP"), selectedTaskType, "qm_tasks_report", ""));
out.write("</div>\n    </div>\n  \n    ");
 // The aggregated report is read from the context; with zero rows no table is written and the form
 // stands alone.
 LTable lt = tpfContext.getLt("TASK_REPORT_AGGREGATED"); 
    if (lt.numRows() != 0) {
        SmartTable table = new SmartTable("x", lt);
        table.setDecoder(decoder);

        // Each column maps a header key to a countTaskReport column constant. The count columns
        // use DangerouslySetHTMLDecor, and the last column reuses TASK_TYPE_COL with an edit icon
        // built from the family and process ID columns.
        table.addColumn(decoder.k("tsk_report_hdr_task_type"), countTaskReport.TASK_TYPE_COL, "80", new taskTypeDecor(TaskFactory.getTaskListInReadableFormat(false), 0, 1, 2));
        table.addColumn(decoder.k("tsk_report_hdr_processid"), countTaskReport.TASK_PROCESS_ID_COL, "120", new taskProcessFieldDecor(0, countTaskReport.TASK_PROCESS_FAMILY_COL));
        table.addColumn(decoder.k("tsk_report_hdr_created"), countTaskReport.TASK_CREATED_COL, "80", new DangerouslySetHTMLDecor());
        table.addColumn(decoder.k("tsk_report_hdr_open"), countTaskReport.TASK_OPEN_COL, "80", new DangerouslySetHTMLDecor());
        table.addColumn(decoder.k("tsk_report_hdr_open_overdue"), countTaskReport.TASK_OPEN_OVERDUE, "80", new DangerouslySetHTMLDecor());
        table.addColumn(decoder.k("tsk_report_hdr_solved"), countTaskReport.TASK_SOLVED, "80", new DangerouslySetHTMLDecor());
        table.addColumn(decoder.k("tsk_report_hdr_solved_overdue"), countTaskReport.TASK_SOLVED_OVERDUE, "80", new DangerouslySetHTMLDecor());
        table.addColumn(decoder.k("tsk_report_hdr_avg_resolution"), countTaskReport.TASK_AVG_RESOLUTION, "80", new avgTimeDecor());
        table.addColumn("&nbsp;", countTaskReport.TASK_TYPE_COL, "40", new EditIconDecor(countTaskReport.TASK_PROCESS_FAMILY_COL, countTaskReport.TASK_PROCESS_ID_COL));

        // The CSS classes are applied before render, which returns the whole table markup as one
        // string.
        table.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");
        out.println(table.render());
    }
    
out.write("\n  </div>\n</div>\n\n\n");
out.write('\n');
out.write("\n</div>\n</main>\n\n");
out.write('\n');
out.write(' ');
out.write(' ');

  String displayDate;

  // If date formatting throws anything, the footer falls back to "LOCALE:" plus the decoder's
  // locale, so the page still finishes rendering.
  try {
    displayDate = U.gtData(decoder.k("dateformat_completeshort"), new Date());
  } catch (Throwable e) {
    displayDate = "LOCALE:" + decoder.getLocale();
  }
  
out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
if (mioUser.userLoggedOn()){

out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print("https://www.garlevan.ch");
out.write("')\" >\n          </div>  \n        ");
} else {
out.write("\n          <div class=\"");
out.print(layoutPrefs.securedString( "qm-footer-logo", ""));
out.write("\" onclick=\"myhref('");
out.print(layoutPrefs.securedString( "https://www.garlevan.ch", ""));
out.write("')\" >\n          </div>\n        ");
}
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
out.print( webappCtx);
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// Elapsed time since nTic, written as an HTML comment; a 42 ms render prints "<!-- Page rendering
// took: 42ms -->".
out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - nTic) + "ms -->");

        // The session is invalidated only after the body has been written; the remaining code
        // writes only output and does not touch the session.
        if (tpfContext.defined("USER_SESSION_ABANDON")) {
          session.invalidate();
          out.println("<!-- Session abandon -->");
        }
      
out.write("\n\n      ");

        // Logged-on users see the version and date plainly; otherwise the version label goes
        // through securedString.
        if (mioUser.userLoggedOn()){

      
out.write("\n          ");
out.print("26.10.3 - ");
out.write(' ');
out.print(displayDate);
out.write("\n      ");
} else {
out.write("\n          ");
out.print(layoutPrefs.securedString( "26.10.3 -"));
out.write(' ');
out.print( displayDate );
out.write("\n      ");
}
out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException is ignored; any other throwable flushes the buffer if the response is
      // already committed, or clears it otherwise, before the error page takes over.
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
      // Without a page context there is no error page to use, so the throwable is wrapped in a
      // ServletException.
      if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      else throw new ServletException(t);
      }
    } finally {
      // Runs on every outcome so the page context is always returned to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
