/*
 * Renders the AMI queue test page as HTML: it rejects unsupported HTTP methods, opens a page
 * context, loads the per-session context, decoder, user and error objects, and writes a header, a
 * body and a footer. The body shows two SmartTables filled from the context lists
 * DBTEST_ami_queue_recap and DBTEST_ami_queue. The session is the shared state:
 * initOggettiContesto must run before the TPF_* attributes are read, and the later markup assumes
 * the context, decoder and user are present. The whole page sits in one POST form that closes
 * after the footer, and failures go to the page's error handler.
 */
package jsps.dbtest;

import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.TextToAlertButtonDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Page servlet on the Jasper runtime: HttpJspBase routes each request into _jspService, and the
 * two Jasper interfaces are met by getDependants, getPackageImports and getClassImports returning
 * the static collections below.
 */
@SuppressWarnings({"unchecked","unused"})
public final class dbtest_005fami_005fqueue_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  // One JspFactory for every instance; it supplies and releases the per-request page context and
  // gives access to the application's expression factory.
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  // Maps the header and footer fragments this page includes to long values; getDependants hands
  // the map out unchanged.
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // LinkedHashMap keeps the fragments in insertion order, and the initial capacity of 3 matches
    // the three entries.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  // Packages the page imports, returned as-is by getPackageImports; filled once in the static
  // block below.
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  // Single classes the page imports, returned as-is by getClassImports; the set can hold classes
  // this file never refers to directly.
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
  }

  static {
    _jspx_imports_classes = new java.util.LinkedHashSet<>(22);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor");
    _jspx_imports_classes.add("it.garlevan.tpf.common.containers.LDecoder");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.WizardNavigationBar");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.jdbcTester.jdbcTester");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.jdbcTester.dbtestWizard");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.TextToAlertButtonDecor");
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

  // Both fields start null and are filled lazily; volatile ensures a thread that sees a non-null
  // value also sees the fully built object.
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

  // Double-checked locking: the outer check skips the lock once the factory is set, and the inner
  // check stops two threads that both saw null from each creating one.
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

  // Same lazy, double-checked pattern as the expression factory, built from this servlet's config.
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

  // No per-instance setup or teardown; both lifecycle hooks are left empty.
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  private static String jsStringContent(String s) {
    if (s == null) {
      return "null";
    }
    // Sixteen spare characters of headroom; each escaped character adds five more, so the builder
    // can still grow.
    StringBuilder sb = new StringBuilder(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
          || c < 0x20 || c == '\u2028' || c == '\u2029') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // Method checks are skipped for ERROR dispatches, so an error forwarded here from a request of
    // any method can still render. OPTIONS gets only the Allow header and an empty body; any other
    // method except GET, POST or HEAD gets 405.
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
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: error page /sys_errore_jsp.jsp, session required, an 8192-byte buffer and
      // autoflush on; the buffer is what lets the catch block below discard partial output.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n");
      // The asset bundle markup is computed here, before any head markup, and printed later inside
      // the head.
      java.lang.String bundleHtml = it.garlevan.app.queuemetrics.html.AssetManager.basicBundle(session, application, request);
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

  // An expiry date in the past, together with no-store and no-cache, keeps browsers and proxies
  // from reusing this page.
  response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
  response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
  response.setHeader("Pragma", "no-cache");

  // measure page usage time
  long loadtime = System.currentTimeMillis();

  // init context and session objects
  it.garlevan.app.queuemetrics.autenticazione.start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

  // retrieve the authorization objects
  LContext      m_Contesto    = (LContext)        session.getAttribute("TPF_CONTESTO");
  // These attributes are only valid after the context-initialisation call just above; the rest of
  // the page calls the context, decoder and user directly, so it relies on all three being set.
  LDecoder      m_Decoder     = (LDecoder)        session.getAttribute("TPF_DECODER");
  LUser         m_User        = (LUser)           session.getAttribute("TPF_USER");
  LErrors       m_AuthErrors  = (LErrors)         session.getAttribute("TPF_ERRORI");

  String        errMsg        = "";
  // The pending error is shown once: it is copied into errMsg and removed from the session, so a
  // reload renders errMsg as "" again.
  if(m_AuthErrors!=null)  {
    errMsg        = m_AuthErrors.getError();
    m_AuthErrors  = null;
    session.removeAttribute("TPF_ERRORI");
  }

  // Generator used later in the body to draw the Reload icon button.
  HtmlGeneratorEx G = new HtmlGeneratorEx(m_Contesto,m_Decoder);

  // the customer layout dependent preferences
  LayoutPrefsContainer  lContainer  = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");

  // Layout preferences are built on the first view in a session and then reused from the session
  // attribute on every later request.
  if (lContainer==null) {
    // It's the first view.. initialize
    lContainer  =  new LayoutPrefsContainer(application,request);
    session.setAttribute("LAYOUT_PREFS", lContainer);
  }

  // Web-app root prefix, reused for the form action and the keep-alive spacer image.
  String rootPath = Web.getWebApp(request);

  String theme=NoCache.getCurrentTheme(request, m_Contesto);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(bundleHtml);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints a Java boolean, which is also a valid JavaScript literal: true when the envMode
      // property is absent or equals production, otherwise false.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
 // Logged-on users get the plain title; anyone else gets the text passed through securedString
 // with "-" as its second argument.
 if (m_User.userLoggedOn()) {
      out.write("\n    <title>");
      out.print("Acme QueueMetrics version 26.10.3");
      out.write("</title>\n  ");
 } else {
      out.write("\n    <title>");
      out.print(lContainer.securedString("Acme QueueMetrics version 26.10.3", "-"));
      out.write("</title>\n  ");
 }
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, m_Contesto));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the integer setting WEB_DisableBackHistory and the escaped error text;
      // because jsStringContent never emits a raw quote, the text cannot end the surrounding
      // string literal early.
      out.print(m_Contesto.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('\"');
      out.print(jsStringContent(errMsg));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
  // guess the page layout class
  String layout_class = "";
  // Picks the body layout class by matching substrings of the real file path. The first match
  // wins, so the order matters: "qap.jsp" comes after "qa.jsp", yet any path containing "qap.jsp"
  // also contains "qa.jsp", so it never reaches qm-qap. getRealPath can return null when the
  // webapp is not unpacked, and then the servlet path itself is matched instead.
  String thisFile = application.getRealPath(request.getServletPath());
  if (thisFile == null) {
    thisFile = request.getServletPath();
  }
  
  if (thisFile.contains("synchronizer.jsp")) {
    layout_class = "qm-synchro";
  } else if (thisFile.contains("reports.jsp")) {
    layout_class = "qm-reports";
  } else if (thisFile.contains("homepage")) {
    layout_class = "qm-homepage";
  } else if (thisFile.contains("qa.jsp")) {
    layout_class = "qm-qa";
  } else if (thisFile.contains("qap.jsp")) {
    layout_class = "qm-qap";
  } else if (thisFile.contains("memo.jsp")) {
    layout_class = "qm-memo";
  } else if (thisFile.contains("transcription.jsp")) {
    layout_class = "qm-transcription";
  } else {
    // The default is a top menu page
    layout_class = "qm-plain";
    // An exception for admin:
    if (thisFile.contains("qm_adm")) {
      // Admin pages keep the default and add a second class, so a path containing qm_adm and none
      // of the earlier names gives "qm-plain qm-admin".
      layout_class += " qm-admin";
    }
  }

      // The body id xBody is the element addLocationAndThemeClasses looks up to add the page-name
      // and theme classes.
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(layout_class);
      // One POST form wraps the header, body and footer; its hidden TPF_VERBO and TPF_XPAR1 fields
      // start empty, and the header links carry data-verb and data-param attributes.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(rootPath);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // The two logo branches differ only in the class: for users not logged on it goes through
 // securedString with an empty second argument.
 if (m_User.userLoggedOn()) {
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(m_Decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
 } else {
      out.write("\n      <div class=\"");
      out.print(lContainer.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(m_Decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
 }
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(m_Decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(lContainer.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 if (m_User.userLoggedOn()) {
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // Real name and class description go through Str.safeHtml before being written, unlike most
      // other printed values here.
      out.print(Str.safeHtml(m_User.getRealName()));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print(Str.safeHtml(m_User.getDesClasse()));
      out.write("\n          </div>\n      ");
 }
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(m_Decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
 if (m_User.userLoggedOn()) {
          // The task link appears only for users holding the TASKS key; both branches on
          // TASKS_toBeDone write the same link.
          if(m_User.hasKey("TASKS")) {
            if(m_Contesto.getI("TASKS_toBeDone")>0) {
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(m_Decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
            } else {
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(m_Decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");

            }
            // The RSS link is written only when RSS_TASKS is non-empty; the length call assumes
            // getS returns a string rather than null, and the value goes into href as-is.
            String rssTasksUrl = m_Contesto.getS("RSS_TASKS");
            if(rssTasksUrl.length() >0) {
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(rssTasksUrl);
      out.write("\" title=\"");
      out.print(m_Decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
            }
          }
        // Only logged-in users can request these
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      // Reset, user info, licence, home and logoff links sit inside the logged-on branch, so a
      // user who is not logged on sees none of them.
      out.print(m_Decoder.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print(m_Decoder.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print(m_Decoder.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print(m_Decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print(m_Decoder.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 }
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");

		// menubar widget
		QmFlipMenu qmm= QmFlipMenu.generateQmFlipMenu(m_Contesto, m_User, m_Decoder);
		// The flip menu is built from the context, user and decoder, and its HTML is printed
		// without further escaping.
		out.println(qmm.drawHtml(m_Contesto));
  
      // The script delays hiding by 300 ms after the pointer leaves the hamburger. When the timer
      // fires, the menu stays open if the point where the pointer left lies inside the menu's box,
      // extended 16 px above its top.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write("\n\n<div class=\"qm-form-body L-padding-32\">\n  <div class=\"L-column L-gap-24\">\n    <h2>AMI Queue tester</h2>\n    <i>Current PBX platform: ");
      // Platform name read from the context and printed without escaping.
      out.print(m_Contesto.getS("DBTEST_ami_queue_platform"));
      out.write("</i>\n    <div class=\"L-justify-spacebetween\">\n      <h3>Command queue statistics</h3>\n      ");
      out.print(G.iconButton("Reload", true, "", "dbtest_ami_queue", "", "Q-button-tertiary"));
      out.write("\n    </div>\n\n    <div>\n      ");

      // Summary table from the list DBTEST_ami_queue_recap. The numbers given to addColumn are row
      // indices, so "From" shows index 4 before "To" at index 3, and every cell goes through
      // DangerouslySetHTMLDecor.
      SmartTable t = new SmartTable("x1", m_Contesto.getLt("DBTEST_ami_queue_recap"));
      t.setDecoder(m_Decoder); 
      
      t.addColumn("Server",0,"50",new DangerouslySetHTMLDecor());
      t.addColumn("State",1,"100",new DangerouslySetHTMLDecor());
      t.addColumn("Records",2,"100",new DangerouslySetHTMLDecor());
      t.addColumn("From",4,"200",new DangerouslySetHTMLDecor());
      t.addColumn("To",3,"200",new DangerouslySetHTMLDecor());

      t.withTableClass("qm-table Q-table qm-table-withborder L-width-100");
      out.println(t.render());
    
      out.write("\n    </div>\n\n    <h3>AMI command queue</h3>\n    <div>\n      ");

      // The variable and the id x1 are reused for the command queue table from DBTEST_ami_queue;
      // its cells go through SafeHtmlDecor except the last.
      t = new SmartTable("x1", m_Contesto.getLt("DBTEST_ami_queue"));
      t.setDecoder(m_Decoder); 
      
      // The display order is not the row order: "On" reads index 7 and "Server" index 0, and
      // indices 6 and 8 are never shown.
      t.addColumn("On",7,"150",new SafeHtmlDecor());
      t.addColumn("Cmd",1,"100",new SafeHtmlDecor());
      t.addColumn("Ext",2,"100",new SafeHtmlDecor());
      t.addColumn("Agent",3,"100",new SafeHtmlDecor());
      t.addColumn("Queue",4,"100",new SafeHtmlDecor());
      t.addColumn("State",5,"100",new SafeHtmlDecor());
      t.addColumn("User",9,"150",new SafeHtmlDecor());
      t.addColumn("Sent (s.)",10,"50",new SafeHtmlDecor());
      t.addColumn("Proc (s.)",11,"50",new SafeHtmlDecor());
      t.addColumn("Server",0,"50",new SafeHtmlDecor());
      // The header is the literal entity &nbsp;, leaving a blank header; its cells at index 12 are
      // rendered by TextToAlertButtonDecor.
      t.addColumn("&nbsp;",12,"50",new TextToAlertButtonDecor());


      
      t.withTableClass("qm-table Q-table qm-table-withborder L-width-100");
      out.println(t.render());
    
      out.write("\n    </div>\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
// The footer date uses the decoder's dateformat_completeshort pattern; on any Throwable, such as a
// bad pattern, it falls back to "LOCALE:" plus the locale, so the footer still renders.
String dateStr = "";
try {
    dateStr = U.gtData(m_Decoder.k("dateformat_completeshort"),new java.util.Date());
} catch(Throwable e) {
    dateStr = "LOCALE:" + m_Decoder.getLocale();
}

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // Same logged-on split as the header logo: securedString wraps both the class and the link target
 // for users not logged on.
 if (m_User.userLoggedOn()) {
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendor.example");
      out.write("')\" >\n          </div>  \n        ");
 } else {
      out.write("\n          <div class=\"");
      out.print(lContainer.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(lContainer.securedString("https://www.vendor.example", ""));
      out.write("')\" >\n          </div>\n        ");
 }
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(rootPath);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// measure page load time 
out.println("<!-- Page rendering took: "+(System.currentTimeMillis()-loadtime)+"ms -->");
  
  // Server has requested an abandon
  if (m_Contesto.defined("USER_SESSION_ABANDON")) {
    // A defined USER_SESSION_ABANDON ends the session after the render-time comment is written;
    // the rest of the page uses only local references and never goes back to the session object.
    session.invalidate();
    
    out.println("<!-- Session abandon -->");
  }
  
      out.write("\n\n      ");
 // Version text is printed plainly for logged-on users and through securedString otherwise,
 // followed by the formatted date.
 if (m_User.userLoggedOn()) {
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(dateStr);
      out.write("\n      ");
 } else {
      out.write("\n          ");
      out.print(lContainer.securedString("26.10.3 -"));
      out.write(' ');
      out.print(dateStr);
      out.write("\n      ");
 }
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the request quietly. For any other error, output already sent is
      // flushed because a committed response cannot be reset; otherwise the buffer is cleared so
      // the error page starts from empty output. An IOException here is ignored, so the original
      // error is still handled.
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
        // With a page context, the error goes to the configured error page; if getPageContext
        // itself failed, it is rethrown wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including early failure, so the page context taken for this request is
      // always handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
