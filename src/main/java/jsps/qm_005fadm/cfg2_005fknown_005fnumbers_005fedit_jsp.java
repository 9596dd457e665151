/*
 * Renders the administration edit form for one known-numbers record as a full HTML page. Each
 * request goes through _jspService, which filters the HTTP method, starts the session context when
 * no user is present, then reads the context, decoder, user and pending error from session
 * attributes. These objects drive the page header, menus, form fields and footer. The form posts
 * back to the web app's "/tpf" endpoint. Hidden fields carry the chosen verb and parameter, and
 * the buttons set them to list, create, clone, delete or save the record. Any throwable raised
 * while writing is passed on to the configured error page.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.Tag;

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
 * Page servlet whose only work is done in _jspService. The other members answer the container's
 * questions about dependencies and imports, or lazily supply shared helpers.
 */
public final class cfg2_005fknown_005fnumbers_005fedit_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Maps each included page fragment to a timestamp, so the container can tell when a fragment
   * changed. Filled once in the static block below and returned as is by getDependants.
   */
  private static Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    _jspx_dependants = new LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package and class import names reported to the container through getPackageImports and
   * getClassImports. Both sets are filled once in the static blocks and never changed afterwards.
   */
  private static final Set<java.lang.String> _jspx_imports_packages;

  private static final Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new LinkedHashSet<>(16);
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
  }

  static {
    _jspx_imports_classes = new LinkedHashSet<>(14);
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
   * Both helpers are created on first use and shared by all requests. volatile lets the
   * double-checked locking below publish a fully built object to other threads.
   */
  private volatile ExpressionFactory _el_expressionfactory;
  private volatile InstanceManager _jsp_instancemanager;

  @Override
  public Map<java.lang.String,java.lang.Long> getDependants() {
    return _jspx_dependants;
  }

  @Override
  public Set<java.lang.String> getPackageImports() {
    return _jspx_imports_packages;
  }

  @Override
  public Set<java.lang.String> getClassImports() {
    return _jspx_imports_classes;
  }

  public ExpressionFactory _jsp_getExpressionFactory() {
    // First check without the lock keeps the common path cheap. The second check inside the lock
    // stops two racing threads from both creating the factory.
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
    // Same double-checked pattern as the expression factory, built from this servlet's
    // configuration.
    if (_jsp_instancemanager == null) {
      synchronized (this) {
        if (_jsp_instancemanager == null) {
          _jsp_instancemanager = InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return _jsp_instancemanager;
  }

  @Override
  public void _jspInit() {
  }

  @Override
  public void _jspDestroy() {
  }

  @Override
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
        throws IOException, ServletException {

    // Error dispatches skip the method filter, so an error page can render whatever the failing
    // request's method was.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and no body. Any method other than GET,
      // POST or HEAD gets a 405 with the same header.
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
    final java.lang.Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // Sets "/sys_errore_jsp.jsp" as the error page, joins the session, and uses an 8192-byte
      // buffer with autoflush. Because the buffer is this size, the catch block below can still
      // clear output that has not been sent.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;


out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');

    // Runs before any session object is read, with verb "qm_start" and an empty parameter.
    FA.startTransactionIfNoUser(request, response, "qm_start", "");
  
out.write('\n');

  // The asset bundle markup is computed once here and printed into the head further down.
  java.lang.String WEB_ASSETS = AssetManager.basicBundle(session, application, request);
out.write('\n');
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

//#### Don't cache this page
response.setHeader ("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
//HTTP 1.1
response.setHeader ("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
//HTTP 1.0
response.setHeader ("Pragma", "no-cache");


// Get some basic context info
long WEB_PageTimeStamp = System.currentTimeMillis();

  
// Get various context objects
LContext WEB_Context = null;
// These start as null and are filled from session attributes only after initOggettiContesto has
// run.
LDecoder WEB_Decoder = null;
LUser WEB_User = null;
LErrors WEB_Errors = null;
java.lang.String WEB_ErrorMsg = "";



// Must come before the four getAttribute calls below, which read the objects it sets up under the
// TPF_* keys. The Accept-Language header may be absent, in which case null is passed.
start.initOggettiContesto(session, application, request.getHeader( "Accept-Language"));
WEB_Context = (LContext) session.getAttribute("TPF_CONTESTO");
WEB_Decoder = (LDecoder) session.getAttribute("TPF_DECODER");
WEB_User    = (LUser) session.getAttribute("TPF_USER");
WEB_Errors  = (LErrors) session.getAttribute("TPF_ERRORI");

// A pending error is shown once. Removing the attribute stops a reload from showing the same
// message again, and WEB_ErrorMsg stays empty when there is no error.
if ( WEB_Errors != null ) {
  WEB_ErrorMsg = WEB_Errors.getError();
  
  // Upon reading, errors are discarded
  WEB_Errors = null;
  session.removeAttribute("TPF_ERRORI");
}

// Utilities
HtmlGeneratorEx WEB_Html = new HtmlGeneratorEx(WEB_Context,WEB_Decoder);


// Layout and preferences
LayoutPrefsContainer layPrefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
// Layout preferences are built on the first request of a session and reused from the session after
// that.
if ( layPrefs == null ) {
  layPrefs = new LayoutPrefsContainer(application, request);
  session.setAttribute("LAYOUT_PREFS", layPrefs);
}

// Output aux
java.lang.String webApp = Web.getWebApp(request);

// Called for its effect only; the returned value is not used.
NoCache.getCurrentTheme(request, WEB_Context);

out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
out.print(WEB_ASSETS);
out.write("\n\n  <script>\n      window.isProduction = ");
// True when the envMode system property is absent or exactly "production". For example, starting
// with -DenvMode=dev makes it false.
out.print(System.getProperty("envMode", "production").equals("production"));
out.write("\n  </script>\n\n  ");
out.print( AssetManager.hotReload( session, application, request ) );
out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print("UTF-8");
out.write("\" />\n  ");
 // Logged-on users get the plain title. Anyone else gets the title filtered through
 // layPrefs.securedString with "-" as the second argument.
 if (WEB_User.userLoggedOn()) { 
out.write("\n    <title>");
out.print("Acme QueueMetrics version 26.10.3");
out.write("</title>\n  ");
 } else { 
out.write("\n    <title>");
out.print(layPrefs.securedString("Acme QueueMetrics version 26.10.3", "-"));
out.write("</title>\n  ");
 } 
out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
out.print( NoCache.favicon(request, WEB_Context) );
out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
// getI must return a value that can be written straight into a JavaScript argument list.
out.print(WEB_Context.getI("WEB_DisableBackHistory"));
out.write(',');
out.write(' ');
out.write('"');
// The error text is escaped with safeJSParmContent because it is placed inside a double-quoted
// JavaScript string argument of doOnLoad.
out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(WEB_ErrorMsg));
out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 
   // Picks a body CSS class from the real file path of the requested servlet. The first substring
   // that matches wins.
   java.lang.String css = "";
   
   String fn = application.getRealPath(request.getServletPath());
   
    // For this page the path contains none of the listed names but does contain "qm_adm", so css
    // ends up as "qm-plain qm-admin".
    if ( fn.contains("synchronizer.jsp") ) {
       css = "qm-synchro";
    } else if ( fn.contains("reports.jsp") ) {
       css = "qm-reports";
    } else if ( fn.contains("homepage") ) {
       css = "qm-homepage";
    } else if ( fn.contains("qa.jsp") ) {
       css = "qm-qa";
    } else if ( fn.contains("qap.jsp") ) {
       css = "qm-qap";
    } else if ( fn.contains("memo.jsp") ) {
       css = "qm-memo";
    } else if ( fn.contains("transcription.jsp") ) {
       css = "qm-transcription";
    }
    
    else {
       css = "qm-plain";
       if ( fn.contains("qm_adm") ) 
           css += " qm-admin";
    }
      
   
 
out.write("\n\n<body class=\"qm-scrollbar qm-include ");
out.print(css);
// Every header and form action posts to webApp + "/tpf". The hidden TPF_VERBO and TPF_XPAR1 fields
// carry the action verb and its parameter, and script in the page sets them before submitting.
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
 // Logged-on users get the fixed logo class. Otherwise the class name goes through
 // layPrefs.securedString with an empty fallback.
 if (WEB_User.userLoggedOn() )  { 
out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(WEB_Decoder.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>  \n    ");
    } else { 
out.write("\n      <div class=\"");
out.print(layPrefs.securedString("qm-logo", ""));
out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(WEB_Decoder.k("hdr_qmlogo_returntohomelink"));
out.write("\" >\n      </div>\n    ");
 } 
out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
out.print(WEB_Decoder.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n      <img src=\"");
out.print(layPrefs.getLogo());
out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 if (WEB_User.userLoggedOn() )  { 
out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
// The user's real name and class description are HTML-escaped with Str.safeHtml before output.
out.print(Str.safeHtml(WEB_User.getRealName()));
out.write(" | ");
out.print(Str.safeHtml(WEB_User.getDesClasse()));
out.write("\n          </div>\n      ");
 } 
out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
out.print(WEB_Decoder.k("hdr_links"));
out.write("\">\n\n\n        ");
 if (WEB_User.userLoggedOn() )  { 

            // The tasks link appears only for users holding the TASKS key. The TASKS_toBeDone
            // count picks between the two branches that write it.
            if( WEB_User.hasKey("TASKS") ) {
              if( WEB_Context.getI("TASKS_toBeDone") > 0 ) {
                out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
                out.print(WEB_Decoder.k("hdr_tasks"));
                out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
              } else {
                out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
                out.print(WEB_Decoder.k("hdr_tasks"));
                out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
              }
              // The RSS link is written only when RSS_TASKS is non-empty, and it opens in a
              // separate named window.
              java.lang.String rssTasks = WEB_Context.getS("RSS_TASKS");
              if ( rssTasks.length() > 0 ) {
                out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
                out.print(rssTasks);
                out.write("\" title=\"");
                out.print(WEB_Decoder.k("hdr_tasks_rss"));
                out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
              }
            }
           
out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
out.print(WEB_Decoder.k("hdr_resetquery"));
out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
out.print(WEB_Decoder.k("hdr_user"));
out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
out.print(WEB_Decoder.k("fp_licenceinfo"));
out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
out.print(WEB_Decoder.k("hdr_qmlogo_returntohomelink"));
out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
out.print(WEB_Decoder.k("hdr_logoff"));
out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 }
out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
// The flip menu is built for each request from the current context, user and decoder, then drawn
// into xMenu1.
out.println(QmFlipMenu.generateQmFlipMenu(WEB_Context,WEB_User, WEB_Decoder).drawHtml(WEB_Context));
// Hovering the hamburger shows the buttons. Leaving it starts a 300 ms timer that hides them
// unless the pointer lies inside the menu box, with the top edge moved up 16 px. For example, a
// menu at top 40 accepts a pointer at clientY 24 or lower down. Entering the menu cancels the
// timer.
out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
out.write('\n');
// Loads the "known_number_action" list from known_number_action.txt. It must run before the action
// combo below, which takes its options from that list name.
WEB_Decoder.load("known_number_action", "known_number_action.txt", 0,1);

  // noStyle stays empty and is passed to every field on this form.
  java.lang.String noStyle = "";

// onLoadApplicativo clears the verb and parameter left by the previous action and puts focus on
// the number field.
out.write("\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
out.print("TPF_VERBO");
out.write(".value = \"\";\n\tdocument.forms[0].");
out.print("TPF_XPAR1");
out.write(".value = \"\";\n  //$(\"#TABKNOWN_NUMBERS_expires_on\").datepicker( { dateFormat: 'yy-mm-dd' } );\n  setFocus( \"TABKNOWN_NUMBERS_number\" );\n}\n</script>\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <div class=\"L-row L-justify-spacebetween\">\n    <h2>");

// ----------------------------------------------------------------------- //
// Inizio codice applicativo
// ----------------------------------------------------------------------- //

out.print(WEB_Decoder.k("edit_kn_title"));
out.write("</h2>\n    <!------------ Not editable items ---------------->\n    ");
// Writes the read-only record details for table TABKNOWN_NUMBERS, keyed by the record id held in
// the context.
out.print(GarlevanHtml.sysFields(WEB_Context, WEB_Decoder, "TABKNOWN_NUMBERS", "edit_record_id", WEB_Context.getS("TABKNOWN_NUMBERS_number_id") ));
out.write("\n   \n  </div>\n\n  <div class=\"L-column L-gap-24\">\n    <div class=\"L-row L-gap-16\">\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABKNOWN_NUMBERS_number\">");
out.print(WEB_Decoder.k("edit_kn_number"));
out.write("</label>\n        <div>");
// The second textBox argument is true for the editable fields. n_hits and last_hit are the only
// ones passed false.
out.print(WEB_Html.textBox("TABKNOWN_NUMBERS_number", true, noStyle, 100));
out.write("</div>\n      </div>\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABKNOWN_NUMBERS_action\">");
out.print(WEB_Decoder.k("edit_kn_action"));
out.write("</label>\n        <div>");
// The action combo uses the list loaded above, with "NONE" as its default value.
out.print(WEB_Html.combo("TABKNOWN_NUMBERS_action", true, noStyle, "known_number_action", "NONE"));
out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABKNOWN_NUMBERS_name\">");
out.print(WEB_Decoder.k("edit_kn_name"));
out.write("</label>\n        <div>");
out.print(WEB_Html.textBox("TABKNOWN_NUMBERS_name", true, noStyle, 100));
out.write("</div>\n      </div>\n    </div>\n\n    <div class=\"L-row L-gap-16\">\n      <div class=\"L-column L-gap-8 L-width-25\">\n        <label for=\"TABKNOWN_NUMBERS_description\">");
out.print(WEB_Decoder.k("edit_kn_desc"));
out.write("</label>\n        <div>");
out.print(WEB_Html.textBox("TABKNOWN_NUMBERS_description", true, noStyle, 100));
out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABKNOWN_NUMBERS_expires_on\">");
out.print(WEB_Decoder.k("edit_kn_expires_on"));
out.write("</label>\n        <div>");
out.print(WEB_Html.datepicker("TABKNOWN_NUMBERS_expires_on", true, "", 10));
out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABKNOWN_NUMBERS_affinity\">");
out.print(WEB_Decoder.k("edit_kn_agent_affinity"));
out.write("</label>\n        <div>");
out.print(WEB_Html.textBox("TABKNOWN_NUMBERS_affinity", true, noStyle, 100));
out.write("</div>\n      </div>\n    </div>\n\n    <div class=\"L-row L-gap-16\">\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABKNOWN_NUMBERS_n_hits\">");
out.print(WEB_Decoder.k("edit_kn_n_hits"));
out.write("</label>\n        <div>");
out.print(WEB_Html.textBox("TABKNOWN_NUMBERS_n_hits", false, noStyle, 100));
out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABKNOWN_NUMBERS_last_hit\">");
out.print(WEB_Decoder.k("edit_kn_last_hit"));
out.write("</label>\n        <div>");
out.print(WEB_Html.textBox("TABKNOWN_NUMBERS_last_hit", false, noStyle, 100));
out.write("</div>\n      </div>\n    </div>\n  </div>\n\n  <div class=\"L-row L-justify-spacebetween\">\n    ");
// The back button sends verb qm_cfg2_known_numbers_list with no parameter.
out.print(WEB_Html.iconButton("<span garlevan-icon='chevron-left'></span>"+WEB_Decoder.k("editor_back"), true, "", "qm_cfg2_known_numbers_list", "", "Q-button-tertiary"));
out.write("\n    <div class=\"L-row L-gap-16\">\n      ");
// New, Clone and both Delete buttons are enabled only when TABKNOWN_NUMBERS_number_id is above 0,
// meaning a saved record is open. An unsaved form with id 0 shows them disabled. The first three
// send verb qm_cfg2_known_numbers_edit with parameter N, C or D.
out.print(WEB_Html.button(WEB_Decoder.k("editor_new"), WEB_Context.getI("TABKNOWN_NUMBERS_number_id")>0?true:false, "", "qm_cfg2_known_numbers_edit", "N", "Q-button-secondary"));
out.write("\n      ");
out.print(WEB_Html.button(WEB_Decoder.k("editor_clone"), WEB_Context.getI("TABKNOWN_NUMBERS_number_id")>0?true:false, "", "qm_cfg2_known_numbers_edit", "C", "Q-button-secondary"));
out.write("\n      ");
out.print(WEB_Html.button(WEB_Decoder.k("editor_delete"), WEB_Context.getI("TABKNOWN_NUMBERS_number_id")>0?true:false, "", "qm_cfg2_known_numbers_edit", "D", "Q-button-secondary"));
out.write("\n      ");
// The record name and id are escaped with safeJSParmContent because each sits inside a
// single-quoted argument of deleteSingleRecord.
out.print(WEB_Html.buttonScript("Delete", WEB_Context.getI("TABKNOWN_NUMBERS_number_id")>0?true:false, "", "deleteSingleRecord('qm_cfg2_known_numbers','"+Tag.safeJSParmContent(WEB_Context.getS("TABKNOWN_NUMBERS_name"))+"','"+Tag.safeJSParmContent(WEB_Context.getS("TABKNOWN_NUMBERS_number_id"))+"')", "Q-button-secondary"));
out.write("\n    </div>\n    ");
// Save is always enabled and sends the edit verb with parameter "S".
out.print(WEB_Html.button(WEB_Decoder.k("editor_save"), true, "", "qm_cfg2_known_numbers_edit", "S"));
out.write("\n  </div>\n</div>\n\n");

// ----------------------------------------------------------------------- //
// Fine codice applicativo
// ----------------------------------------------------------------------- //

out.write('\n');
out.write("\n</div>\n</main>\n\n");
out.write('\n');
out.write(' ');
out.write(' ');

  // Formats the current date with the locale's "dateformat_completeshort" pattern. Any throwable
  // falls back to "LOCALE:" plus the decoder locale, so the footer still renders.
  java.lang.String WEB_FooterDate;
  try {
    WEB_FooterDate = U.gtData(WEB_Decoder.k("dateformat_completeshort"), new Date());
  } catch (java.lang.Throwable e) {
    WEB_FooterDate = "LOCALE:" + WEB_Decoder.getLocale();
  }

out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 if (WEB_User.userLoggedOn()) { 
// Logged-on users get the fixed footer logo and link. Others get both values filtered through
// layPrefs.securedString.
out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
out.print("https://www.vendor.example");
out.write("')\" >\n          </div>  \n        ");
 } else { 
out.write("\n          <div class=\"");
out.print(layPrefs.securedString("qm-footer-logo", ""));
out.write("\" onclick=\"myhref('");
out.print(layPrefs.securedString("https://www.vendor.example", ""));
out.write("')\" >\n          </div>\n        ");
 } 
out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
out.print(webApp);
out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

  // Render time is measured from WEB_PageTimeStamp, taken near the top of the request, and written
  // as an HTML comment.
  out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - WEB_PageTimeStamp) + "ms -->");
  // The session is dropped only after everything that reads its objects has run. Output after this
  // point uses only values already held in local variables.
  if (WEB_Context.defined("USER_SESSION_ABANDON")) {
    session.invalidate();
    out.println("<!-- Session abandon -->");
  }

out.write("\n\n      ");
 // The version prefix is printed plainly for logged-on users and through securedString otherwise,
 // followed by the footer date.
 if (WEB_User.userLoggedOn()) { 
out.write("\n          ");
out.print("26.10.3 - ");
out.write(' ');
out.print(WEB_FooterDate);
out.write("\n      ");
 } else { 
out.write("\n          ");
out.print(layPrefs.securedString("26.10.3 -"));
out.write(' ');
out.print(WEB_FooterDate);
out.write("\n      ");
 } 
out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
out.write("\n\n</div>\n\n</FORM>\n\n");
out.write("\n</body>\n</html>\n");
out.write('\n');
out.write('\n');
out.write('\n');

    } catch (java.lang.Throwable t) {
      // A SkipPageException ends the page quietly. Any other throwable first empties or flushes
      // the buffer, then goes to the error page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            // Output already committed can only be flushed. Otherwise the partial page is cleared
            // so the error page starts clean. An IOException here is ignored so the original
            // throwable is still handled.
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
      // Runs on success and on failure, returning the page context taken at the start of the try
      // block.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
