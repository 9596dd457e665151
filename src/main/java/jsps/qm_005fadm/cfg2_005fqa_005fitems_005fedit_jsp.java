/*
 * Renders the edit form for a single QA form item as a full HTML page, with the shared header,
 * menu and footer around it. _jspService first filters the HTTP method. It then obtains a buffered
 * PageContext and makes sure a transaction is started. Next it reads the context, decoder, user
 * and pending-error objects from session attributes, and writes the head, header, form body and
 * footer in order. Field values come from the LContext under TABQA_FORMS_ITEMS_ keys, and the row
 * count of the usedWhere table decides how the code field and the delete button are built. Any
 * Throwable except SkipPageException is handed to the error page passed to getPageContext.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QAItemTypeHandler;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.Tag;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * One servlet instance serves concurrent requests. Its only instance fields are the two lazily
 * built helpers, so all per-request state lives in local variables of _jspService.
 */
public final class cfg2_005fqa_005fitems_005fedit_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared JspFactory that hands out a PageContext for each request and takes it back in the
   * finally block of _jspService.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // Maps each of the three included page fragments to a Long. getDependants returns this map so
    // the container can tell which fragment files this page is built from.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Insertion-ordered sets of the packages and single classes the page source imports, returned
    // unchanged by getPackageImports and getClassImports.
    _jspx_imports_packages = new java.util.LinkedHashSet<>(16);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_classes = new java.util.LinkedHashSet<>(16);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QAItemTypeHandler");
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
   * Both fields are volatile so the double-checked locking below publishes a fully built object to
   * other threads.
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
    // The outer null check avoids taking the lock once the factory is set. The inner check, under
    // the lock, stops two threads that both saw null from building it twice.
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
    // Same double-checked pattern as above, applied to the InstanceManager taken from the servlet
    // config.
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
   * Empty lifecycle hooks: the page keeps no resources that need setup or teardown.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method filter is skipped for ERROR dispatches, so the page can still render when the
    // container forwards an error from a request made with another method.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only an Allow header and no body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD (for example PUT or DELETE) gets a 405 with the
      // same Allow header.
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
      // Arguments: error page "/sys_errore_jsp.jsp", a session is required, an 8192-byte buffer,
      // and autoflush. The buffer is what lets the catch block discard partial output before the
      // error page runs.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      // Non-null here, because getPageContext was asked to create a session when none exists.
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n");
      // controllo inizio 
      it.garlevan.app.queuemetrics.FA.startTransactionIfNoUser(request, response, "qm_start", "");
    // fine controllo inizio
      out.write('\n');
  // Asset markup for the page head, printed unchanged as the first element of head.
  java.lang.String basicBundle = AssetManager.basicBundle(session, application, request);
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
    // These no-cache headers can still be set because the only output so far is buffered newlines,
    // so the response is not yet committed.
    response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT"); 
    response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
    response.setHeader("Pragma", "no-cache");
    
    // Start of rendering; the footer subtracts it from the current time to report how long the
    // page took.
    long pageGeneratedTime = System.currentTimeMillis();
    
    // oggetti comuni di contesto del layout
    start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
    // The context, decoder and user are read from the session only after initOggettiContesto has
    // run on the line above.
    LContext cont = (LContext)session.getAttribute("TPF_CONTESTO");
    LDecoder decod = (LDecoder)session.getAttribute("TPF_DECODER");
    LUser currentUser = (LUser)session.getAttribute("TPF_USER");
    
    // Errori
    LErrors serr = (LErrors)session.getAttribute("TPF_ERRORI");
    // Pending errors are shown once: the message is copied into bodyOnLoadError and the attribute
    // is removed, so a reload shows nothing. Without an error the string stays empty.
    String bodyOnLoadError = "";
    
    if (serr != null) {
      bodyOnLoadError = serr.getError();
      serr = null;
      session.removeAttribute("TPF_ERRORI");
    }
    
    // Generatore di html applicativo
    HtmlGeneratorEx generatoreApplicativo = new HtmlGeneratorEx(cont, decod);
    
    // preferenze di layout
    LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
    
    // Layout preferences are built on the first request of a session and then reused from the
    // LAYOUT_PREFS attribute.
    if (layoutPrefs == null) {
      layoutPrefs = new LayoutPrefsContainer(application, request);
      session.setAttribute("LAYOUT_PREFS", layoutPrefs);
    }
    
    // costanti html di utilita'
    String webApp = Web.getWebApp(request);
    NoCache.getCurrentTheme(request, cont);
    
    out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(basicBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true unless the envMode system property is set to something other than
      // "production"; an unset property counts as production.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
        // Logged-on users get the plain title. Everyone else gets the title passed through
        // layoutPrefs.securedString with "-" as the second argument.
        if (currentUser.userLoggedOn()) {
    
      out.write("\n    <title>");
      out.print("Vendorco QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
    } else {
      out.write("\n    <title>");
      out.print(layoutPrefs.securedString("Vendorco QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
    }
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, cont));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the integer WEB_DisableBackHistory setting and the pending error text
      // inside a double-quoted JS string.
      out.print(cont.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('\"');
      // The error text is escaped with safeJSParmContent because it is embedded inside a
      // JavaScript string literal.
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(bodyOnLoadError));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

    // The body class is chosen by substring tests on the servlet's real path, and the first match
    // wins. A path such as .../qm_adm/cfg2_qa_items_edit.jsp contains none of the page names, not
    // even "qa.jsp", so it falls through to "qm-plain" plus " qm-admin".
    String bodyClass = ""; 
    String realpath = application.getRealPath(request.getServletPath()); 
    
    if(realpath.contains("synchronizer.jsp")){
        bodyClass = "qm-synchro";                    
    } else if(realpath.contains("reports.jsp")){
        bodyClass = "qm-reports";                    
    } else if(realpath.contains("homepage")){
        bodyClass = "qm-homepage";                    
    } else if(realpath.contains("qa.jsp")){
        bodyClass = "qm-qa";                    
    } else if(realpath.contains("qap.jsp")){
        bodyClass = "qm-qap";                    
    } else if(realpath.contains("memo.jsp")){
        bodyClass = "qm-memo";                    
    } else if(realpath.contains("transcription.jsp")){
        bodyClass = "qm-transcription";                    
    }else{
      bodyClass = "qm-plain"; 
      if(realpath.contains("qm_adm")){
        bodyClass = bodyClass + " qm-admin";                    
      }
    }
    
    
    
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(bodyClass);
      // A single POST form wraps the whole page and targets the web app's /tpf path. Its hidden
      // TPF_VERBO and TPF_XPAR1 fields start empty.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(webApp);
      out.print("/tpf");
      out.write('"');
      out.write(' ');
      out.write("encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
        // The header logo class is plain for logged-on users and passed through
        // layoutPrefs.securedString for anyone else.
        if (currentUser.userLoggedOn()) {
    
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decod.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
    } else {
      out.write("\n      <div class=\"");
      out.print(layoutPrefs.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decod.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
    }
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decod.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(layoutPrefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
        if (currentUser.userLoggedOn()) {
    
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // Both the user's real name and class description are HTML-escaped with Str.safeHtml before
      // output.
      out.print(Str.safeHtml(currentUser.getRealName()));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print(Str.safeHtml(currentUser.getDesClasse()));
      out.write("\n          </div>\n      ");
    }
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decod.k("hdr_links"));
      out.write("\">\n\n\n        ");
       // The action links are drawn only for a logged-on user. The task link is added only when
       // the user holds the TASKS key, and taskcount chooses which of two markup branches emits
       // it.
       if (currentUser.userLoggedOn()) {
        if(currentUser.hasKey("TASKS")) {
          int taskcount = cont.getI("TASKS_toBeDone");
          if(taskcount>0) {
        
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decod.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
    
          } else {
          
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decod.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
    
           }     
            // The RSS link appears only when RSS_TASKS is non-empty. Its value is printed directly
            // as the href, and the link opens in a separate window.
            String rssTasks = cont.getS("RSS_TASKS");
            if(rssTasks.length()>0) {
            
        
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(rssTasks);
      out.write("\" title=\"");
      out.print(decod.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
    

            }
          }

      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print(decod.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print(decod.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print(decod.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print(decod.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print(decod.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
        }
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");

  // The flip menu is built from the context, the user and the decoder, and its HTML goes inside
  // xMenu1.
  QmFlipMenu flipMenu = QmFlipMenu.generateQmFlipMenu(cont, currentUser, decod);
  out.println(flipMenu.drawHtml(cont));
    
      // Hovering the hamburger shows the menu. On leave, a 300 ms timer hides it unless the
      // pointer is inside the menu box, whose top edge is extended 16 px upward. With the menu at
      // top 60 and height 200, a pointer at y 50 keeps it open, while y 40 hides it. Entering the
      // menu cancels the timer.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
      
  // Loads the masterkeyAbilitato decode list that the shortcut, section and mandatory combos below
  // name. It must be loaded before those combos render.
  decod.load("masterkeyAbilitato", "masterkey_abilitato.txt",0,1);
  
  // noStyle stays empty on this page. It is still passed to every field and
  // concatenated in front of the textarea style.
  String noStyle = "";
   
    // used?
  LTable lt = cont.getLt("TABQA_FORMS_ITEMS__usedWhere");
    // True when at least one form references this item; for example, two usedWhere rows make it
    // true. It sets the code box's flag to isUsed==false and is part of the delete button's
    // condition, while the other fields pass true for the same flag.
    boolean isUsed = lt.numRows()>0;
    
   // Type helper used for the value-type selector further down the form.
   QAItemTypeHandler qatypes = new QAItemTypeHandler(decod,generatoreApplicativo);

  
      // Clears the two hidden fields of the first form so a stale verb or parameter is not
      // resubmitted.
      out.write("\n\n<script defer>\nfunction onLoadApplicativo() {\n	// transazione standard\n	document.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"\";\n	document.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"\";\n}\n</script>\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <div class=\"L-row L-justify-spacebetween\">\n    <h2>");
      out.print(decod.k("edit_record_qaitems_title"));
      out.write("</h2>\n    <!------------ Not editable items ---------------->\n    ");
      // Prints the fields that cannot be edited for this record, keyed by the current item_id.
      out.print( GarlevanHtml.sysFields(cont, decod, "TABQA_FORMS_ITEMS", "edit_record_id", cont.getS("TABQA_FORMS_ITEMS_item_id")) );
      out.write("\n  </div>\n\n  <div class=\"L-column L-gap-24\">\n    <div class=\"L-row L-gap-16\">\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABQA_FORMS_ITEMS_item_code\">");
      out.print(decod.k("edit_record_qaitems_code"));
      out.write("</label>\n        <div>");
      // The only field whose flag depends on isUsed: a referenced item gets false here, while
      // description and weight always get true.
      out.print(generatoreApplicativo.textBox("TABQA_FORMS_ITEMS_item_code", isUsed==false, noStyle, 5));
      out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8 L-width-50\">\n        <label for=\"TABQA_FORMS_ITEMS_item_desc\">");
      out.print(decod.k("edit_record_description"));
      out.write("</label>\n        <div>");
      out.print(generatoreApplicativo.textBox("TABQA_FORMS_ITEMS_item_desc", true, noStyle, 250));
      out.write("</div>\n      </div>\n    </div>\n\n    <div class=\"L-row L-gap-16\">\n      <div class=\"L-column L-gap-8 L-width-50\">\n        <label for=\"TABQA_FORMS_ITEMS_item_explanation\">");
      out.print(decod.k("edit_record_qaitems_explanation"));
      out.write("</label>\n        <div>");
      // noStyle is an empty string here, so the only style applied is the fixed textarea
      // height of 90px. The text may be up to 10000 characters.
      out.print(generatoreApplicativo.textArea("TABQA_FORMS_ITEMS_item_explanation", true, noStyle + "height: 90px;", 10000));
      out.write("</div>\n      </div>\n    </div>\n\n    <div class=\"L-row L-gap-16\">\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABQA_FORMS_ITEMS_weight\">");
      out.print(decod.k("edit_record_qaitems_weight"));
      out.write("</label>\n        <div>");
      out.print(generatoreApplicativo.textBox("TABQA_FORMS_ITEMS_weight", true, noStyle, 250));
      out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABQA_FORMS_ITEMS_shortcut\">");
      out.print(decod.k("edit_record_qaitems_shortcut"));
      out.write("</label>\n        <div>");
      // The shortcut, section and mandatory combos all draw their options from the
      // masterkeyAbilitato list loaded above. Mandatory passes "1" as the last argument, where the
      // other two pass "0".
      out.print(generatoreApplicativo.combo("TABQA_FORMS_ITEMS_shortcut", true, noStyle, "masterkeyAbilitato","0"));
      out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABQA_FORMS_ITEMS_ses_shortcut\">");
      out.print(decod.k("edit_record_qaitems_section"));
      out.write("</label>\n        <div>");
      out.print(generatoreApplicativo.combo("TABQA_FORMS_ITEMS_ses_shortcut", true, noStyle, "masterkeyAbilitato","0"));
      out.write("</div>\n      </div>\n    </div>\n\n    <div class=\"L-row L-gap-16 L-align-flexstart\">\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABQA_FORMS_ITEMS_mandatory\">");
      out.print(decod.k("edit_record_qaitems_mandatory"));
      out.write("</label>\n        <div>");
      out.print(generatoreApplicativo.combo("TABQA_FORMS_ITEMS_mandatory", true, noStyle, "masterkeyAbilitato","1"));
      out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8\">\n        <label for=\"");
      out.print("TABQA_FORMS_ITEMS_valuetype");
      out.write("\">");
      out.print(decod.k("edit_record_qaitems_type"));
      out.write("</label>\n        <div>");
      // The value-type selector is produced by QAItemTypeHandler rather than by the generic field
      // helpers.
      out.print(qatypes.RenderSelectorTypeOptions("TABQA_FORMS_ITEMS_valuetype", noStyle));
      out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8 L-width-50\">\n        <label for=\"");
      out.print("TABQA_FORMS_ITEMS_ddranges");
      out.write("\">");
      out.print(decod.k("edit_record_qaitems_multivalue"));
      out.write("</label>\n        <div>");
      // The multivalue ranges area gets the same fixed 90px height and 10000-character argument as
      // the explanation area.
      out.print(generatoreApplicativo.textArea("TABQA_FORMS_ITEMS_ddranges", true, noStyle + "height: 90px;", 10000) );
      out.write("</div>\n      </div>\n    </div>\n  </div>\n\n  <div class=\"qm-adm-qaitems_usingcode L-column L-gap-24\">\n    ");

      // Same test as isUsed. With rows, a sortable table lists the referencing forms from column
      // 1, escaped by SafeHtmlDecor; with none, a single "not in use" message is shown instead.
      if(lt.numRows()>0) {
        SmartTable stable = new SmartTable("x", lt);
        stable.addSortableColumn(decod.k("edit_record_qaitems_form"), 1, "200px", new SafeHtmlDecor(), "T");   
        out.println("<h3 class='L-heading-divider'>"+ decod.k("edit_record_qaitems_usingcode")+"</h3>");
        stable.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-25");
        out.println(stable.render());         
      } else {  
        out.println("<div>"+decod.k("edit_record_qaitems_notuse")+"</div>");
      }
    
      out.write("\n  </div>\n\n  <div class=\"L-row L-justify-spacebetween\">\n      ");
      // The back button runs the qm_cfg2_qa_items_list verb with an empty parameter.
      out.print( generatoreApplicativo.iconButton("<span garlevan-icon='chevron-left'></span>"+decod.k("edit_record_back"), true, "", "qm_cfg2_qa_items_list", "", "Q-button-tertiary"));
      out.write("\n      <div class=\"L-row L-gap-16\">\n        ");
      // The flag for "new" is true only for an existing record: item_id 7 gives true, while an
      // unsaved record with id 0 gives false. It submits the edit verb with parameter "N".
      out.print( generatoreApplicativo.button(decod.k("edit_record_new"), cont.getI("TABQA_FORMS_ITEMS_item_id")>0, "", "qm_cfg2_qa_items_edit", "N", "Q-button-secondary"));
      out.write("\n        <!-- ");
      // This button is written inside an HTML comment, so the server still builds it but the
      // browser never shows it.
      out.print( generatoreApplicativo.button(decod.k("edit_record_clone"), cont.getI("TABCALL_TAGS_tag_id")>0, "", "qm_cfg2_qa_items_edit", "C", "Q-button-secondary"));
      out.write(" -->\n        ");
      // Delete calls the client-side deleteSingleRecord with the entity name, code and id, each
      // JS-escaped. Its flag needs a saved record that no form uses, so item 12 referenced by one
      // form gets false.
      out.print( generatoreApplicativo.buttonScript(decod.k("edit_record_delete"), cont.getI("TABQA_FORMS_ITEMS_item_id")>0 && !isUsed, "", "deleteSingleRecord('qm_cfg2_qa_items','"+Tag.safeJSParmContent(cont.getS("TABQA_FORMS_ITEMS_item_code"))+"','"+Tag.safeJSParmContent(cont.getS("TABQA_FORMS_ITEMS_item_id"))+"')", "Q-button-secondary"));
      out.write("\n      </div>\n      ");
      // Save submits the edit verb with parameter "S" and is always passed true.
      out.print( generatoreApplicativo.button(decod.k("edit_record_save"), true, "", "qm_cfg2_qa_items_edit", "S"));
      out.write("\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

  String lastUpdated;
  
  try {
    // Formats the current date with the localized dateformat_completeshort pattern. Any Throwable
    // falls back to "LOCALE:" plus the decoder locale, so the footer still renders.
    lastUpdated = U.gtData(decod.k("dateformat_completeshort"), new Date());
  } catch (Throwable tx) {
    lastUpdated = "LOCALE:"+decod.getLocale();
  }

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
    // As in the header, the footer logo class and link are plain for logged-on users and go
    // through securedString for everyone else.
    if (currentUser.userLoggedOn()) {
    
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
      out.print(webApp);
      // A 1x1 spacer image with id syskeepalive is placed in the footer area.
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
      // Elapsed rendering time in milliseconds, measured from pageGeneratedTime, written as an
      // HTML comment.
      out.println("<!-- Page rendering took: "+(System.currentTimeMillis()-pageGeneratedTime)+"ms -->");
    
          // FORZATURA LOGOUT
      if (cont.defined("USER_SESSION_ABANDON")) {
      session.invalidate();
      out.println("<!-- Session abandon -->");
      }
        
        
      out.write("\n\n      ");
    // Logged-on users see the plain version prefix; others get it through securedString. Both show
    // lastUpdated after it.
    if (currentUser.userLoggedOn()) {
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(lastUpdated);
      out.write("\n      ");
    } else {
      out.write("\n          ");
      out.print(layoutPrefs.securedString("26.10.3 -"));
      out.write(' ');
      out.print(lastUpdated);
      out.write("\n      ");
    }
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page quietly. For other errors, output already committed is
      // flushed, otherwise the buffer is cleared so the error page starts clean. An IOException
      // from either step is ignored before the page context forwards the error.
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
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Always returns the page context to the factory, whether the page finished or failed.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
