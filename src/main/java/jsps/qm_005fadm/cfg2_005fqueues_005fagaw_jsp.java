/*
 * Serves an HTML page for editing alarm thresholds for one queue. The page is a table in which
 * most metric rows carry a visibility combo and a yellow and a red threshold box, first for the
 * queue and then for the agent. _jspService rejects unsupported HTTP methods and sets up the page
 * context. It then reads the context, decoder, user and pending error from the session, writes a
 * shared header and the threshold form, and finishes with a footer. Every control sits inside one
 * POST form whose hidden TPF_VERBO and TPF_XPAR1 fields are given their values by page script. Any
 * throwable raised while writing the page goes to a single catch block, which sends it to the
 * configured error page.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.Tag;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * One servlet instance serves concurrent requests, so all per-request state lives in locals of
 * _jspService. The only shared state is the static dependency and import collections and the two
 * lazily built volatile fields.
 */
public final class cfg2_005fqueues_005fagaw_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by every request; it hands out and takes back the PageContext used in _jspService and
   * supplies the application context for the EL factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to a recorded value; the runtime reads it through
   * getDependants to decide whether the page must be rebuilt.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // The initial capacity of 3 matches the three fragments put below, and LinkedHashMap keeps
    // them in insertion order.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package and class import names exposed to the runtime through getPackageImports and
   * getClassImports; both are filled once in static blocks and not changed afterwards in this
   * class.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // LinkedHashSet keeps the packages in the order they are added; the capacity is only a sizing
    // hint and does not limit the entries.
    _jspx_imports_packages = new java.util.LinkedHashSet<>(18);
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

  static {
    // Single-class imports, kept apart from the package list so the runtime can resolve these
    // exact names.
    _jspx_imports_classes = new java.util.LinkedHashSet<>(14);
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.Tag");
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

  /**
   * Both fields are volatile so that the double-checked locking below publishes a fully built
   * object to other threads; without volatile a thread could see a non-null but incompletely
   * set-up reference.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  /**
   * Returns the static map itself rather than a copy, so any change a caller makes would be seen
   * by every later request.
   */
  public java.util.Map<java.lang.String,java.lang.Long> getDependants() {
    return _jspx_dependants;
  }

  /**
   * Returns the shared static set directly; it is filled only in the static block above.
   */
  public java.util.Set<java.lang.String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public java.util.Set<java.lang.String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Double-checked lazy init: the first test skips locking once the factory exists, and the second
   * test inside the lock stops two threads that both saw null from building it twice.
   */
  public javax.el.ExpressionFactory _jsp_getExpressionFactory() {
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          // Needs getServletConfig, so it can only run after the servlet has been initialised,
          // which is why it is not done in a static block.
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  /**
   * Same double-checked pattern as the expression factory, locking on this instance.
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

  /**
   * Empty lifecycle hooks; the page keeps no resources that need setting up or releasing.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Writes the whole page for one request in document order: method check, page context, session
   * objects, header, threshold form, footer. The catch and finally blocks at the end deal with
   * failures and release the context.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;

    // Error dispatches skip the method check below, so this page can still be rendered as an error
    // target whatever method the failing request used.
    javax.servlet.DispatcherType dispatcherType = javax.servlet.DispatcherType.ERROR == request.getDispatcherType() ? javax.servlet.DispatcherType.ERROR : javax.servlet.DispatcherType.REQUEST;
    if (!javax.servlet.DispatcherType.ERROR.equals(dispatcherType)) {
      java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body; no page context is
      // created and nothing is rendered.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets 405 with the same Allow header and
      // returns before a page context exists.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    try {
      // The content type and charset are set before the page context is obtained, so the writer
      // returned by getOut encodes as UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: the error page that receives exceptions, a session is needed, an 8192-byte
      // buffer, and autoflush. The buffer is what lets the catch block discard a partial page when
      // nothing has been committed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n");
      it.garlevan.app.queuemetrics.FA.startTransactionIfNoUser(request, response, "qm_start", "");
      out.write('\n');

      // The bundle markup is worked out here but written only later, inside the head element.
      java.lang.String include_BundleString = it.garlevan.app.queuemetrics.html.AssetManager.basicBundle(session, application, request);
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

  // These anti-caching headers still take effect because only whitespace has been written so far,
  // well below the 8192-byte buffer, so the response is not yet committed.
  response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
  response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
  response.setHeader("Pragma", "no-cache");

          // Start of the rendering time printed as an HTML comment in the footer.
          long stStartTime = System.currentTimeMillis();
          
                                             
          // Must run before the four session reads below, which cast the TPF_CONTESTO,
          // TPF_DECODER, TPF_USER and TPF_ERRORI attributes and rely on the first three being
          // present; user is dereferenced at the title without a null check.
          it.garlevan.app.queuemetrics.autenticazione.start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

          LContext contesto = (LContext)(session.getAttribute("TPF_CONTESTO"));
          LDecoder decodifiche = (LDecoder)(session.getAttribute("TPF_DECODER"));
          LUser user = (LUser)(session.getAttribute("TPF_USER"));
          LErrors errori = (LErrors)(session.getAttribute("TPF_ERRORI"));

          // Starts empty so that, with no pending error, doOnLoad receives an empty string.
          java.lang.String errorHTML = "";
          
          // A pending error is read once and then removed from the session, so it is shown on this
          // render only and not again on a reload.
          if (errori != null)
          {
            errorHTML = errori.getError();
            errori = null;
            session.removeAttribute("TPF_ERRORI");
          }
          
          // Cpostruisco il generatore del codice HTML
          HtmlGeneratorEx htmlGen = new HtmlGeneratorEx(contesto, decodifiche);

          // Imposto le preferenze del layout
          LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
          // Layout preferences are built at most once per session and reused on later requests
          // from the same session.
          if(layoutPrefs == null){
            layoutPrefs = new LayoutPrefsContainer(application, request);
            session.setAttribute("LAYOUT_PREFS", layoutPrefs);
          }
          // Application path prefix, used for the form action and the keep-alive spacer image.
          String webApp = it.garlevan.tpf.Web.getWebApp(request);


          // Gestisce l'HTML per modifiare il Theme
          java.lang.String currentTheme = it.garlevan.app.queuemetrics.html.NoCache.getCurrentTheme(request, contesto);
          
          out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
          out.print(include_BundleString);
          out.write("\n\n  <script>\n      window.isProduction = ");
          // Writes true when the envMode system property is absent or equals "production".
          // Starting with -DenvMode=dev writes false.
          out.print( System.getProperty("envMode", "production").equals("production") );
          out.write("\n  </script>\n\n  ");
          out.print(it.garlevan.app.queuemetrics.html.AssetManager.hotReload(session, application, request));
          out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
          out.print("UTF-8");
          out.write("\" />\n  ");

    // Logged-on users get the plain title; anonymous users get the title passed through
    // layoutPrefs.securedString with "-" as the second argument.
    if(user.userLoggedOn()) {
      
          out.write("\n    <title>");
          out.print("Acme QueueMetrics version 26.10.3");
          out.write("</title>\n  ");
 }
         else {             
          out.write("\n    <title>");
          out.print(layoutPrefs.securedString("Acme QueueMetrics version 26.10.3", "-"));
          out.write("</title>\n  ");
}
          out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
          out.print(it.garlevan.app.queuemetrics.html.NoCache.favicon(request, contesto));
          out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
          // doOnLoad receives the WEB_DisableBackHistory integer and the pending error text. The
          // text goes through Tag.safeJSParmContent because it is placed inside a double-quoted
          // JavaScript string literal.
          out.print(contesto.getI("WEB_DisableBackHistory"));
          out.write(',');
          out.write(' ');
          out.write('"');
          out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errorHTML));
          out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
          // The real filesystem path of this servlet is used only for the substring tests below
          // that choose the body class.
          String pathTranslated = application.getRealPath(request.getServletPath()); 
          
          // Default class, kept when none of the substring tests match.
          String rootClass = "qm-plain";
                  
          // the body class depends on which page is being rendered
          if(pathTranslated.contains("synchronizer.jsp")) {
            rootClass = "qm-synchro";
          } else if(pathTranslated.contains("reports.jsp")) {
            rootClass = "qm-reports";
          } else if(pathTranslated.contains("homepage")) {
            rootClass = "qm-homepage";
          } else if(pathTranslated.contains("qa.jsp")) {
            rootClass = "qm-qa";
          } else if(pathTranslated.contains("qap.jsp")) {
            rootClass = "qm-qap";
          } else if(pathTranslated.contains("memo.jsp")) {
            rootClass = "qm-memo";
          } else if(pathTranslated.contains("transcription.jsp")) {
            rootClass = "qm-transcription";
          } else if(pathTranslated.contains("qm_adm")) {
            rootClass = "qm-plain qm-admin";
          }
          
          // The id xBody is what addLocationAndThemeClasses looks up to add the page-name and
          // theme classes on load.
          out.write("\n\n<body class=\"qm-scrollbar qm-include ");
          out.print(rootClass);
          // The single form wraps the header, the menu, the body and the footer; it is closed only
          // near the end of the page. Its action is the application path plus /tpf.
          out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
          out.print(webApp);
          out.print("/tpf");
          out.write("\" encoding=\"");
          out.print("UTF-8");
          // Both hidden fields start empty; onLoadApplicativo in the page body fills them in
          // through document.forms[0], which is this form because it is the first one written.
          out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
          out.print("TPF_VERBO");
          out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
          out.print("TPF_XPAR1");
          out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");

    // The logo class is written as-is for logged-on users and through securedString for anonymous
    // ones, the same split used for the title and the footer.
    if(user.userLoggedOn()){ 
    
          out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
          out.print( decodifiche.k("hdr_qmlogo_returntohomelink"));
          out.write("\" >\n      </div>  \n    ");
     }              
          else { 
    
          out.write("\n      <div class=\"");
          out.print(layoutPrefs.securedString("qm-logo", ""));
          out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
          out.print( decodifiche.k("hdr_qmlogo_returntohomelink"));
          out.write("\" >\n      </div>\n    ");
}
          out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
          out.print( decodifiche.k("hdr_qmlogo_returntohomelink"));
          out.write("\">\n      <img src=\"");
          // The customer logo source comes from the session layout preferences, so it is the same
          // on every page of one session.
          out.print(layoutPrefs.getLogo());
          out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
        if(user.userLoggedOn()){
      
          out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
          // The real name and class description are escaped with safeHtml before being written
          // into the page.
          out.print(it.garlevan.tpf.Str.safeHtml(user.getRealName()));
          out.write(' ');
          out.write('|');
          out.write(' ');
          out.print(it.garlevan.tpf.Str.safeHtml(user.getDesClasse()));
          out.write("\n          </div>\n      ");
}
          out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
          out.print( decodifiche.k("hdr_links"));
          out.write("\">\n\n\n        ");

        // The task, reset, info, licence, home and log-off links are written only for a logged-on
        // user; anonymous users see an empty button container.
        if(user.userLoggedOn()) {
            
            
            // The tasks link needs the TASKS key. A TASKS_toBeDone count above zero takes the
            // first branch; both branches write a link with data-verb qm_memo_load and differ only
            // in surrounding whitespace.
            if(user.hasKey( "TASKS" )){
              java.lang.String rssTasks;
              
              if(contesto.getI("TASKS_toBeDone") > 0){
      
          out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
          out.print(decodifiche.k("hdr_tasks"));
          out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
}else{
          out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
          out.print(decodifiche.k("hdr_tasks"));
          out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
}
             // An empty RSS_TASKS value means no RSS link is written; any non-empty value becomes
             // the href, opened in a separate window.
             rssTasks = contesto.getS("RSS_TASKS");
              
              if(rssTasks.length() > 0){
            
          out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
          out.print(rssTasks);
          out.write("\" title=\"");
          out.print(decodifiche.k("hdr_tasks_rss"));
          out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
}
}
          out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
          out.print(decodifiche.k("hdr_resetquery"));
          out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
          out.print(decodifiche.k("hdr_user"));
          out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
          out.print(decodifiche.k("fp_licenceinfo"));
          out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
          out.print( decodifiche.k("hdr_qmlogo_returntohomelink"));
          out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
          out.print(decodifiche.k("hdr_logoff"));
          out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
}
          out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
          // The flip menu is built from the context, user and decoder on every request and then
          // drawn into xMenu1.
          out.println(QmFlipMenu.generateQmFlipMenu(contesto, user, decodifiche).drawHtml(contesto));
          // Hover logic for the header buttons. Leaving the hamburger starts a 300 ms timer that
          // hides the menu unless the cursor is inside the menu box widened 16 px upward. For a
          // menu at top 60 and height 100, a cursor between y 44 and y 160, within the menu's
          // width, keeps it open. Entering the menu cancels the timer.
          out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
          out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
          out.write(' ');
          out.write('\n');
  

    // Widths shared by all the controls below: short for visibility combos, long for threshold
    // boxes, full for the created and updated fields.
    String sShortStyle = "width: 50px;";
    String sLongStyle = "width: 90px;";
    String sFullStyle = "width: 100%;";
  
          // Runs in the browser and sets the verb to "_list" and the first parameter to
          // "WithQuery" in the header form's hidden fields.
          out.write("            \n              \n<script defer>              \nfunction onLoadApplicativo() { \n\t// transazione standard\n\tdocument.forms[0].");
          out.print("TPF_VERBO");
          out.write(".value = \"_list\";\n\tdocument.forms[0].");
          out.print("TPF_XPAR1");
          out.write(".value = \"WithQuery\";\n} \n</script>  \n\n<div class=\"qm-form-body\">\n    <h1>");
          out.print(decodifiche.k("edit_record_agawqueue_title"));
          out.write(' ');
          // The queue name comes from the context and is escaped before it goes into the heading.
          out.print(it.garlevan.tpf.Str.safeHtml(contesto.getS("TABCODE_POSSIBILI_nome_coda")));
          out.write("</h1>\n    <table class=\"ST L-width-100\">\n        \n        <tr>\n            <th>&nbsp;</th>\n            <th colspan=\"3\">");
          out.print(decodifiche.k("edit_record_agawqueue_qsettings"));
          out.write("</th>\n            <th>&nbsp;</th>\n            <th colspan=\"3\">");
          out.print(decodifiche.k("edit_record_agawqueue_asettings"));
          // Two header rows: the first groups three columns under queue settings and three under
          // agent settings; the second labels each group show, yellow and red.
          out.write(" <img src=\"../img/icons_silk/anchor.png\"></th>\n        </tr>\n        \n        <tr>\n            <th>&nbsp;</th>\n            <th> <b>");
          out.print(decodifiche.k("edit_record_show"));
          out.write("</b> </th>\n            <th> <font color=\"#aaaa00\"><b>");
          out.print(decodifiche.k("edit_record_agawqueue_yellow"));
          out.write("</b></font> </th>\n            <th> <font color=\"#FF0000\"><b>");
          out.print(decodifiche.k("edit_record_agawqueue_red"));
          out.write("</b></font> </th>\n            <th>&nbsp;</th>\n            <th> <b>");
          out.print(decodifiche.k("edit_record_show"));
          out.write("</b> </th>\n            <th> <font color=\"#aaaa00\"><b>");
          out.print(decodifiche.k("edit_record_agawqueue_yellow"));
          out.write("</b></font> </th>\n            <th> <font color=\"#FF0000\"><b>");
          out.print(decodifiche.k("edit_record_agawqueue_red"));
          // Every row has 8 cells: a label, three queue cells, a spacer th and three agent cells.
          // Queue field names follow TABAGAW_ALARMS_q_<metric>_visible, _yellow and _red, and
          // agent names drop the q_. Each visibility combo uses the masterkeyAbilitato list with
          // "0" as its last argument.
          out.write("</b></font> </th>\n        </tr>\n        \n        \n        \n        <tr>\n            <td>\n                ");
          out.print(decodifiche.k("edit_record_agawqueue_acl"));
          out.write("\n            </td>\n            <!-- queue -->\n            <td>\n                ");
          out.print(htmlGen.combo("TABAGAW_ALARMS_q_acl_visible", true, sShortStyle, "masterkeyAbilitato", "0"));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_q_acl_yellow", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_q_acl_red", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <th>&nbsp;</th>\n            <!-- agent -->\n            <td>\n                ");
          out.print(htmlGen.combo("TABAGAW_ALARMS_acl_visible", true, sShortStyle, "masterkeyAbilitato", "0"));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_acl_yellow", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_acl_red", true, sLongStyle, 100));
          out.write("        \n            </td>        \n        </tr>\n        \n        \n        <tr>\n            <td>\n                ");
          out.print(decodifiche.k("edit_record_agawqueue_avgwrap"));
          out.write("\n            </td>\n            <!-- queue -->\n            <td>\n                ");
          out.print(htmlGen.combo("TABAGAW_ALARMS_q_wrap_visible", true, sShortStyle, "masterkeyAbilitato", "0"));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_q_wrap_yellow", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_q_wrap_red", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <th>&nbsp;</th>\n            <!-- agent -->\n            <td>\n                ");
          out.print(htmlGen.combo("TABAGAW_ALARMS_wrap_visible", true, sShortStyle, "masterkeyAbilitato", "0"));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_wrap_yellow", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_wrap_red", true, sLongStyle, 100));
          out.write("        \n            </td>        \n        </tr>\n        \n        \n        <tr>\n            <td>\n                ");
          out.print(decodifiche.k("edit_record_agawqueue_avgwait"));
          out.write("\n            </td>\n            <!-- queue -->\n            <td>\n                ");
          out.print(htmlGen.combo("TABAGAW_ALARMS_q_avgwait_visible", true, sShortStyle, "masterkeyAbilitato", "0"));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_q_avgwait_yellow", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_q_avgwait_red", true, sLongStyle, 100));
          // Average wait has no agent side, so one colspan 3 cell keeps the row at 8 columns (1 +
          // 3 + 1 + 3).
          out.write("        \n            </td>\n            <th>&nbsp;</th>\n            <!-- agent -->\n            <td colspan=\"3\">\n                &nbsp;       \n            </td>        \n        </tr>\n        \n        \n        <tr>\n            <td>\n                ");
          out.print(decodifiche.k("edit_record_agawqueue_maxwait"));
          out.write("\n            </td>\n            <!-- queue -->\n            <td>\n                ");
          out.print(htmlGen.combo("TABAGAW_ALARMS_q_maxwait_visible", true, sShortStyle, "masterkeyAbilitato", "0"));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_q_maxwait_yellow", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_q_maxwait_red", true, sLongStyle, 100));
          // Max wait and calls waiting likewise have only queue controls, each padded with a
          // three-column blank on the agent side.
          out.write("        \n            </td>\n            <th>&nbsp;</th>\n            <!-- agent -->\n            <td colspan=\"3\">\n                &nbsp;\n            </td>        \n        </tr>\n        \n        \n        <tr>\n            <td>\n                ");
          out.print(decodifiche.k("edit_record_agawqueue_ncallswait"));
          out.write("\n            </td>\n            <!-- queue -->\n            <td>\n                ");
          out.print(htmlGen.combo("TABAGAW_ALARMS_q_n_calls_visible", true, sShortStyle, "masterkeyAbilitato", "0"));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_q_n_calls_yellow", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_q_n_calls_red", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <th>&nbsp;</th>\n            <!-- agent -->\n            <td colspan=\"3\">\n                &nbsp;\n            </td>        \n        </tr>\n        \n        <tr>\n            <td>\n                ");
          out.print(decodifiche.k("edit_record_agawqueue_abscalls"));
          // The reverse case: this row has agent controls only, with the queue side filled by a
          // three-column blank.
          out.write("\n            </td>\n            <!-- queue -->\n            <td colspan=\"3\">\n                &nbsp;\n            </td>\n            <th>&nbsp;</th>\n            <!-- agent -->\n            <td>\n                ");
          out.print(htmlGen.combo("TABAGAW_ALARMS_n_calls_visible", true, sShortStyle, "masterkeyAbilitato", "0"));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_n_calls_yellow", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_n_calls_red", true, sLongStyle, 100));
          // A full-width empty header row splits the count and wait metrics from the per-hour and
          // conversion metrics.
          out.write("        \n            </td>        \n        </tr>\n        \n        <tr>\n            <th colspan=\"8\">&nbsp;</th>\n        </tr>\n        \n        \n        \n        <tr>\n            <td>\n                ");
          out.print(decodifiche.k("edit_record_agawqueue_cph"));
          out.write("\n            </td>\n            <!-- queue -->\n            <td>\n                ");
          out.print(htmlGen.combo("TABAGAW_ALARMS_q_cph_visible", true, sShortStyle, "masterkeyAbilitato", "0"));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_q_cph_yellow", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_q_cph_red", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <th>&nbsp;</th>\n            <!-- agent -->\n            <td>\n                ");
          out.print(htmlGen.combo("TABAGAW_ALARMS_cph_visible", true, sShortStyle, "masterkeyAbilitato", "0"));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_cph_yellow", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_cph_red", true, sLongStyle, 100));
          out.write("        \n            </td>        \n        </tr>\n        \n        \n        <tr>\n            <td>\n                ");
          out.print(decodifiche.k("edit_record_agawqueue_qcph"));
          out.write("\n            </td>\n            <!-- queue -->\n            <td>\n                ");
          out.print(htmlGen.combo("TABAGAW_ALARMS_q_qcph_visible", true, sShortStyle, "masterkeyAbilitato", "0"));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_q_qcph_yellow", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_q_qcph_red", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <th>&nbsp;</th>\n            <!-- agent -->\n            <td>\n                ");
          out.print(htmlGen.combo("TABAGAW_ALARMS_qcph_visible", true, sShortStyle, "masterkeyAbilitato", "0"));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_qcph_yellow", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_qcph_red", true, sLongStyle, 100));
          out.write("        \n            </td>        \n        </tr>\n        \n        \n        <tr>\n            <td>\n                ");
          out.print(decodifiche.k("edit_record_agawqueue_sph"));
          out.write("\n            </td>\n            <!-- queue -->\n            <td>\n                ");
          out.print(htmlGen.combo("TABAGAW_ALARMS_q_sph_visible", true, sShortStyle, "masterkeyAbilitato", "0"));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_q_sph_yellow", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_q_sph_red", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <th>&nbsp;</th>\n            <!-- agent -->\n            <td>\n                ");
          out.print(htmlGen.combo("TABAGAW_ALARMS_sph_visible", true, sShortStyle, "masterkeyAbilitato", "0"));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_sph_yellow", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_sph_red", true, sLongStyle, 100));
          out.write("        \n            </td>        \n        </tr>\n        <tr>\n            <td>\n                ");
          out.print(decodifiche.k("edit_record_agawqueue_qualconversions"));
          out.write("\n            </td>\n            <!-- queue -->\n            <td>\n                ");
          out.print(htmlGen.combo("TABAGAW_ALARMS_q_qconv_p_visible", true, sShortStyle, "masterkeyAbilitato", "0"));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_q_qconv_p_yellow", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_q_qconv_p_red", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <th>&nbsp;</th>\n            <!-- agent -->\n            <td>\n                ");
          out.print(htmlGen.combo("TABAGAW_ALARMS_qconv_p_visible", true, sShortStyle, "masterkeyAbilitato", "0"));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_qconv_p_yellow", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_qconv_p_red", true, sLongStyle, 100));
          out.write("        \n            </td>        \n        </tr>\n        \n        \n        <tr>\n            <td>\n                ");
          out.print(decodifiche.k("edit_record_agawqueue_conversions"));
          out.write("\n            </td>\n            <!-- queue -->\n            <td>\n                ");
          out.print(htmlGen.combo("TABAGAW_ALARMS_q_conv_p_visible", true, sShortStyle, "masterkeyAbilitato", "0"));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_q_conv_p_yellow", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_q_conv_p_red", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <th>&nbsp;</th>\n            <!-- agent -->\n            <td>\n                ");
          out.print(htmlGen.combo("TABAGAW_ALARMS_conv_p_visible", true, sShortStyle, "masterkeyAbilitato", "0"));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_conv_p_yellow", true, sLongStyle, 100));
          out.write("        \n            </td>\n            <td>\n                ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_conv_p_red", true, sLongStyle, 100));
          out.write("        \n            </td>        \n        </tr>\n        <tr>\n            <th colspan=\"8\">&nbsp;</th>\n        </tr>\n        \n        \n        \n    <tr><td>\n    ");
          out.print(decodifiche.k("edit_record_createdby"));
          out.write("\n    </td><td colspan=\"7\">\n    ");
          // The created and updated fields pass false where the threshold boxes pass true, and use
          // the full-width style across the remaining seven columns.
          out.print(htmlGen.textBox("TABAGAW_ALARMS_nomedata_insert", false, sFullStyle, 100));
          out.write("\n    </td></tr>\n    <tr><td>\n    ");
          out.print(decodifiche.k("edit_record_lastupdate"));
          out.write("\n    </td><td colspan=\"7\">\n    ");
          out.print(htmlGen.textBox("TABAGAW_ALARMS_nomedata_update", false, sFullStyle, 100));
          out.write("\n    </td></tr>\n        \n        \n    </table>\n    \n    <br>\n    \n    <div class=\"L-row uk-flex-between\">\n        ");
          // The back button takes the qm_cfg2_queues_list verb with "E". The second button takes
          // qm_cfg2_queues_edit and the current queue id, escaped as in the error text. The save
          // button takes qm_cfg2_queues_agaw_alarms_save with an empty parameter.
          out.print(htmlGen.iconButton("<span uk-icon='icon: chevron-left; ratio: 1'></span>" + decodifiche.k("edit_record_backtoallqueues"), true, "", "qm_cfg2_queues_list", "E", "Q-button-tertiary"));
          out.write("\n        ");
          out.print(htmlGen.button(decodifiche.k("edit_record_backtoqueue"), true, "", "qm_cfg2_queues_edit", Tag.safeJSParmContent(contesto.getS("TABCODE_POSSIBILI_id_coda")) , "Q-button-secondary"));
          out.write("\n        ");
          out.print(htmlGen.button(decodifiche.k("edit_record_save"), true, "", "qm_cfg2_queues_agaw_alarms_save", ""));
          out.write("\n    </div>\n</div>\n        \n");
          out.write('\n');
          out.write('\n');
          out.write("</div>\n</main>\n\n");
          out.write('\n');
          out.write(' ');
          out.write(' ');

          // Worked out before the footer markup so that a formatting failure cannot leave a
          // half-written footer.
          java.lang.String footerDate;
          try {
            // Catching Throwable means any failure here, whether from the format pattern or from
            // the call itself, falls back to the locale text and does not reach the page-wide
            // catch block.
            footerDate = U.gtData(decodifiche.k("dateformat_completeshort"), new Date());
          } catch (Throwable e) {
            // falls back to the locale name when the date cannot be formatted
            footerDate = "LOCALE:" + decodifiche.getLocale();
          }

          out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // The same logged-on versus anonymous split as the header: anonymous users get the footer logo
 // class and link passed through securedString.
 if(user.userLoggedOn()) { 
          out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
          out.print("https://www.qm-vendor.example");
          out.write("')\" >\n          </div>  \n        ");
 } else { 
          out.write("\n          <div class=\"");
          out.print(layoutPrefs.securedString("qm-footer-logo", ""));
          out.write("\" onclick=\"myhref('");
          out.print(layoutPrefs.securedString("https://www.qm-vendor.example", ""));
          out.write("')\" >\n          </div>\n        ");
 }
          out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
          out.print(webApp);
          out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
        // Elapsed time since stStartTime; for a start of 1000 ms and a current time of 1042 ms
        // this writes "Page rendering took: 42ms".
        out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - stStartTime) + "ms -->");  
        // A defined USER_SESSION_ABANDON ends the session here. This is safe only this late
        // because the code after it reads only locals such as user, layoutPrefs and footerDate,
        // never the session.
        if(contesto.defined("USER_SESSION_ABANDON")){
          session.invalidate();
          out.println("<!-- Session abandon -->");  
        }
          out.write("\n\n      ");
 // Logged-on users see the version text as-is; anonymous users see it through securedString,
 // followed in both cases by the footer date.
 if(user.userLoggedOn()) {
          out.write("\n          ");
          out.print("26.10.3 - ");
          out.write(' ');
          out.print(footerDate);
          out.write("\n      ");
 } else {               
          out.write("\n          ");
          out.print(layoutPrefs.securedString("26.10.3 -"));
          out.write(' ');
          out.print(footerDate);
          out.write("\n      ");
}
          out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");

          // Closes the wrapper div and the form opened in the header, then the body and html
          // elements.
          out.write("\n\n</div>\n\n</FORM>\n\n");
          out.write("\n</body>\n</html>\n");
          out.write("\n  \n");
          out.write('\n');

} catch (Throwable t) {
    // SkipPageException just ends the page. For any other throwable, committed output is flushed
    // as it stands; otherwise the buffer is cleared so the error page does not follow a
    // half-written page.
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
        // With a page context, the throwable goes to /sys_errore_jsp.jsp. Without one, as when
        // getPageContext itself failed, it is wrapped in a ServletException for the container.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
    }
} finally {
    // Runs on every path out of the try block, returning the page context and its writer to the
    // factory after success or failure.
    _jspxFactory.releasePageContext(_jspx_page_context);
}
}
}
