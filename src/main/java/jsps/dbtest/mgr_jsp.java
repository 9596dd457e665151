/*
 * Serves an HTML diagnostic page that connects to an Asterisk manager interface named by a server
 * URI and prints queue, agent and channel status as HTML blocks. Each request first filters HTTP
 * methods, then has start.initOggettiContesto prepare the context, decoder and user objects kept
 * in the session, and uses them for the shared header, menu and footer. The page's form resubmits
 * to this same page by GET, so the server, chan and var values from one run prefill the fields and
 * drive the next query. Manager errors print inside the page; other failures go to the page
 * context's error handling.
 */
package jsps.dbtest;

import it.garlevan.app.queuemetrics.asterisk.manager.AstManager;
import it.garlevan.app.queuemetrics.asterisk.manager.MgrAction;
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
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet whose per-request work is all in _jspService; the static fields hold fixed metadata and
 * the volatile fields hold helpers created lazily once per instance.
 */
@SuppressWarnings("unused")
public final class mgr_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included page fragment path to a Long value; it is filled once by the static block
   * below and returned unchanged by getDependants.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package names returned by getPackageImports; like the class set below, it is filled once at
   * class load and not modified afterwards.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Fully qualified class names returned by getClassImports.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(18);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.asterisk.manager");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
  }

  static {
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(12);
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
   * Both helpers are volatile so that the double-checked locking in their getters never hands
   * another thread a reference to a half-built object.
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
   * Lazy creation: the unsynchronized first check skips the lock once the factory is set, and the
   * second check inside the lock stops two threads that both saw null from each creating one.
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
   * Same double-checked pattern as the expression factory, keyed on this servlet's config.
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

    // Error dispatches skip the method filter, so an error forwarded from a request of any method
    // can still render this page.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and no body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets a 405 with the same Allow header and
      // stops before any page work.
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
      // Page context with error page /sys_errore_jsp.jsp, session participation on, an 8192-byte
      // buffer and autoflush on; the locals below are all taken from it.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");

      // The asset bundle markup is computed before the head is written and printed there, so a
      // failure here happens before any page markup.
      String basicBundle = AssetManager.basicBundle(session, application, request);
      out.write('\n');
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");

response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader("Pragma", "no-cache");


//cronometra il tempo
long tm_start = System.currentTimeMillis();

//
//Iniziamo col gestire gli oggetti di contesto (this mappa gli oggetti in request(contesto), session(user), application(web)
//
start.initOggettiContesto(session,application,request.getHeader("Accept-Language"));
// These casts read session attributes that initOggettiContesto is expected to have set, so they
// must stay after that call.
LContext myCtx = (LContext)session.getAttribute("TPF_CONTESTO");
LDecoder myDecoder = (LDecoder)session.getAttribute("TPF_DECODER");
LUser myUser = (LUser)session.getAttribute("TPF_USER");

// error queue
LErrors errorQueue = (LErrors)session.getAttribute("TPF_ERRORI");
// Queued errors are shown once: the text is copied for the onload script and the attribute is
// removed, so a reload starts with an empty message.
String onLoadErrorMessages = "";
if( errorQueue != null  ) {
    onLoadErrorMessages = errorQueue.getError();
    errorQueue = null;
    session.removeAttribute("TPF_ERRORI");
}

// The instance is not kept; only its constructor runs, with the current context and decoder.
new HtmlGeneratorEx(myCtx,myDecoder);

// Preferenze di layout
LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
// Layout preferences are built once per session and reused on later requests.
if( layoutPrefs == null ) {
  layoutPrefs = new LayoutPrefsContainer(application,request);
  session.setAttribute("LAYOUT_PREFS", layoutPrefs);
}

// Web application prefix used for the form action and the keep-alive image URL.
String webApp = Web.getWebApp(request);

NoCache.getCurrentTheme(request,myCtx);

//
// Send header
//
      out.write("\n");
      out.write("\n");
      out.write("<!DOCTYPE HTML>\n");
      out.write("<html>\n");
      out.write("<head>\n\n  ");
      out.print( basicBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true when the envMode system property is absent or equals "production", and false
      // for any other value.
      out.print( System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session,application,request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
      // Logged-on users get the plain title; others get it passed through
      // layoutPrefs.securedString with "-" as the second argument.
      if(myUser.userLoggedOn()) {
      out.write("\n    <title>");
      out.print("Acme QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
      } else {
      out.write("\n    <title>");
      out.print(layoutPrefs.securedString("Acme QueueMetrics version 26.10.3","-"));
      out.write("</title>\n  ");
      }
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request,myCtx) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the integer back-history flag from the context and the queued error
      // text, escaped to sit inside a JavaScript string literal.
      out.print( myCtx.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(onLoadErrorMessages) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

// Get the body class
String currentPage = application.getRealPath( request.getServletPath());
String pageClassName;

// The first substring match on the real path picks the body class; for example a path ending in
// qm_adm_users.jsp matches none of the named pages and becomes "qm-plain qm-admin".
if( currentPage.contains("synchronizer.jsp") ) {
    pageClassName = "qm-synchro";
} else if( currentPage.contains("reports.jsp") ) {
    pageClassName = "qm-reports";
} else if( currentPage.contains("homepage") ) {
    pageClassName = "qm-homepage";
} else if( currentPage.contains("qa.jsp") ) {
    pageClassName = "qm-qa";
} else if( currentPage.contains("qap.jsp") ) {
    pageClassName = "qm-qap";
} else if( currentPage.contains("memo.jsp") ) {
    pageClassName = "qm-memo";
} else if( currentPage.contains("transcription.jsp") ) {
    pageClassName = "qm-transcription";
} else {
    // tutto il resto plain
    pageClassName = "qm-plain";
    if( currentPage.contains("qm_adm")) {
        pageClassName += " qm-admin";
    }
}


      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( pageClassName );
      // By default the form posts to webApp + "/tpf" with empty TPF_VERBO and TPF_XPAR1 fields;
      // onLoadApplicativo below changes this for this page.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(webApp);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
      // Same logo and link either way; for users who are not logged on the class name goes through
      // securedString.
      if( myUser.userLoggedOn() ) {
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(myDecoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
      } else {
      out.write("\n      <div class=\"");
      out.print(layoutPrefs.securedString("qm-logo",""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(myDecoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
      }
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(myDecoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(layoutPrefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
      if( myUser.userLoggedOn() ) {
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // Name and class description come from the user object and are HTML-escaped before output.
      out.print(Str.safeHtml(myUser.getRealName()));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print(Str.safeHtml(myUser.getDesClasse()));
      out.write("\n          </div>\n      ");
      }
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(myDecoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
      // Action links appear only for logged-on users, and the task link only when the user holds
      // the TASKS key; both TASKS_toBeDone branches emit a task link.
      if( myUser.userLoggedOn() ) {
      if( myUser.hasKey("TASKS") ) {
      if( myCtx.getI("TASKS_toBeDone")>0 ) {
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(myDecoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
      } else {
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(myDecoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
      }
 
                String rssTasks = myCtx.getS("RSS_TASKS");
                // The RSS link is written only when RSS_TASKS holds a non-empty string.
                if( rssTasks.length() > 0 ) {
              
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(rssTasks);
      out.write("\" title=\"");
      out.print(myDecoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
      }
}
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print(myDecoder.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print(myDecoder.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print(myDecoder.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print(myDecoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print(myDecoder.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
      }
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The flip menu is built from the context, user and decoder and drawn as HTML in one call.
      out.println(QmFlipMenu.generateQmFlipMenu(myCtx,myUser,myDecoder).drawHtml(myCtx));
      // The script shows the button panel on hover; leaving the hamburger waits 300 ms and hides
      // it unless the pointer lies inside the panel's box, whose top edge is extended 16 pixels
      // upward.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
      out.write('\n');
      out.write("\n");
      out.write("<script defer>\n");
      out.write("function onLoadApplicativo() {\n");
      out.write("\t// transazione standard\n");
      // Clears the verb fields and retargets the shared form to mgr.jsp by GET, so pressing Run
      // reloads this page with server, chan, var and rnd in the query string.
      out.write("\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"\";\n");
      out.write("\tdocument.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"\";\n");
      out.write("        document.forms[0].action = \"mgr.jsp\";\n");
      out.write("        document.forms[0].method = \"GET\";\n");
      out.write("\n");
      out.write("}\n");
      out.write("</script>\n");
      out.write("\n");
      out.write("\n");
  // A missing server parameter falls back to the built-in default URI, and missing channel or
  // variable to empty strings; a submitted empty server skips the query below.
  String server = request.getParameter("server");
  String channel = request.getParameter("chan");
  String variable = request.getParameter("var");
  if( server == null ) server = "tcp:dial:PASSWORD@10.10.3.5:5038";
  if( channel == null ) channel = "";
  if( variable == null ) variable = "";
 
      out.write("\n");
      out.write("\n");
      out.write("\t\t<div class=\"qm-form-body L-column L-gap-24\">\n");
      out.write("\t\t\t<h2>Querying an Asterisk server through the manager API</h2>\n");
      out.write("\t\t\t<div class=\"L-row L-gap-24 L-align-flexend\">\n");
      out.write("        <div class=\"L-column L-gap-8 L-width-25\">\n");
      out.write("          <label for=\"\">Asterisk server</label>\n");
      out.write("          <div><input type=\"text\" name=\"server\" value=\"");
      // Each echoed field value is HTML-escaped, since it comes straight from the request.
      out.print(Str.safeHtml(server));
      out.write("\" ></div>\n");
      out.write("        </div>\n");
      out.write("\n");
      out.write("        <div class=\"L-column L-gap-8 L-width-25\">\n");
      out.write("          <label for=\"\">Channel</label>\n");
      out.write("          <div><input type=\"text\" name=\"chan\" value=\"");
      out.print(Str.safeHtml(channel));
      out.write("\" ></div>\n");
      out.write("        </div>\n");
      out.write("\n");
      out.write("        <div class=\"L-column L-gap-8 L-width-25\">\n");
      out.write("          <label for=\"\">Variable</label>\n");
      out.write("          <div><input type=\"text\" name=\"var\" value=\"");
      out.print(Str.safeHtml(variable));
      out.write("\" ></div>\n");
      out.write("        </div>\n");
      out.write("\n");
      out.write("        <div class=\"\">\n");
      out.write("          <input type=\"hidden\" name=\"rnd\"    value=\"");
      // A fresh 9-character random value goes into each submission, so consecutive query URLs
      // differ.
      out.print(U.getRandomString(9));
      out.write("\">\n");
      out.write("          <input type=\"submit\" class=\"Q-button-primary\" value=\"Run\">\n");
      out.write("        </div>\n");
      out.write("\t\t\t</div>\n");
      out.write("\n");
      out.write("    <hr>\n");
      out.write("\n");
      out.write("    ");

    // A new manager connection is opened for each request with a non-empty server; nothing is
    // shared between requests.
    if( server.length()>0 ) {
        AstManager zmgr = new AstManager();
        try {
            // The whole URI string is handed to connectFromUri; a TechException from it jumps to
            // the error block before anything is printed.
            zmgr.connectFromUri(server);
            
            out.println("<br>Querying server " + Str.safeHtml(server) + "<br>");
        
            // One QueueStatus command is sent and three named blocks are then read from its
            // answer; each later sendCommand is followed by reads of its own result.
            zmgr.sendCommand(MgrAction.QueueStatus());
            out.println(zmgr.getBlockAsHtml("QueueParams"));
            out.println(zmgr.getBlockAsHtml("QueueMember"));
            out.println(zmgr.getBlockAsHtml("QueueEntry"));

            zmgr.sendCommand(MgrAction.Agents());
            out.println(zmgr.getBlockAsHtml("Agents"));
            
            zmgr.sendCommand(MgrAction.Status());
            out.println(zmgr.getBlockAsHtml("Status"));

            // For URIs starting with "file" the Queues command and its raw, escaped response are
            // skipped.
            if( !server.startsWith("file") ) {
                zmgr.sendCommand(MgrAction.Queues());
                out.println("<h1>Queues</h1><pre>" + Str.safeHtml(zmgr.getResponse()) + "</pre><hr>");
            }
            
            // A channel variable is read only when both channel and variable are non-empty; the
            // value is escaped before display.
            if( channel.length() > 0 && variable.length() > 0 ) {
                String zv = zmgr.readVar(channel, variable );
                out.println("<font color='red'>");
                out.println("Querying variable "+Str.safeHtml(variable)+" on channel "+Str.safeHtml(channel));
                out.println(" - value: '<b>"+Str.safeHtml(zv)+"</b>'");
                out.println("</font>");
            }
            // Log off, then disconnect, after all reads are done.
            zmgr.sendCommand(MgrAction.LogOff());
            zmgr.disconnect();

        } catch( TechException te ) {
            out.println("<div class='L-column L-gap-8'>");
            out.println("<h3>Error</h3>");
            out.println("<pre>"+U.stringifyException(te)+"</pre>");
            out.println("</div>");
        }
    }

    
      out.write("\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write("  ");

//
// Send footer
//

//
// Start decoding page footer
//

// Data
String curDate;
try {
  // Formats today's date with the decoder's dateformat_completeshort pattern; any Throwable, such
  // as a bad pattern, falls back to "LOCALE:" plus the decoder's locale.
  curDate = U.gtData( myDecoder.k("dateformat_completeshort"), new Date());
} catch (Throwable t ) {
  curDate = "LOCALE:"+myDecoder.getLocale();
}

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
      // Logged-on users get the plain footer logo and link; others get both through securedString.
      if( myUser.userLoggedOn() ) {
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.acme.example");
      out.write("')\" >\n          </div>  \n        ");
      } else {
      out.write("\n          <div class=\"");
      out.print(layoutPrefs.securedString("qm-footer-logo",""));
      out.write("\" onclick=\"myhref('");
      out.print(layoutPrefs.securedString("https://www.acme.example",""));
      out.write("')\" >\n          </div>\n        ");
      }
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webApp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

    // Elapsed milliseconds since tm_start, written as an HTML comment; it covers everything up to
    // this point, including the manager queries.
    out.println("<!-- Page rendering took: "+ (System.currentTimeMillis() -tm_start) + "ms -->");
    
    // When the context defines USER_SESSION_ABANDON the session is invalidated here, after every
    // session read this request needs.
    if( myCtx.defined( "USER_SESSION_ABANDON" ) ) {
        session.invalidate();
        out.println("<!-- Session abandon -->");
    }
    
        
      out.write("\n\n      ");
      // Version text followed by the formatted date; the not-logged-on branch passes the version
      // text through securedString.
      if( myUser.userLoggedOn() ) {
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(curDate);
      out.write("\n      ");
      } else {
      out.write("\n          ");
      out.print(layoutPrefs.securedString("26.10.3 -"));
      out.write(' ');
      out.print(curDate);
      out.write("\n      ");
      }
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page without error handling; every other Throwable is handled
      // below.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            // If bytes already reached the client the rest is flushed; otherwise the buffer is
            // cleared so the error page starts from an empty response.
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException ignore) {
          }
        // The page context forwards to its configured error page; without a context the Throwable
        // is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // The page context is released on every path, including early failures where it is still
      // null.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
