/*
 * Renders the edit page for a single agent record as one full HTML document, with a header, a form
 * of agent fields, a table of queue associations and a footer. _jspService first filters the HTTP
 * method and opens a page context. It then reads per-session objects (context, decoder, user,
 * pending errors, layout preferences) and writes the whole page in one pass, taking every field
 * value and option list from the session's LContext. All controls sit inside a single POST form
 * carrying hidden TPF_VERBO and TPF_XPAR1 inputs. jsStringContent escapes the one piece of free
 * text placed inside inline script. Any exception raised while rendering is passed to the page
 * context, which was opened with an error page.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.Tag;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Agent edit page.
 */
public final class cfg2_005fagents_005fedit_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared, stateless factory used by every request to obtain and later release a PageContext, and
   * once to reach the application's expression factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each statically included page fragment path to a Long value; getDependants hands this map
   * to the container, which uses the JspSourceDependent contract to decide whether the page must
   * be rebuilt after a fragment changes.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // Insertion-ordered map sized for exactly the three header and footer fragments put into it
    // below.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package names imported by the page source, exposed through getPackageImports as required by
   * JspSourceImports.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Fully qualified single-class imports, exposed through getClassImports; the set is filled in
   * the static block below and never changed afterwards.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(16);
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
    // Class imports are kept separate from package imports because the JspSourceImports contract
    // reports the two kinds through different getters.
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(18);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.GarlevanHtml");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.Tag");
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

  /**
   * Both fields start null and are filled on first use by their getters; volatile makes a value
   * published by one thread fully visible to the others, which the double-checked locking below
   * depends on.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  /**
   * Returns the shared static map itself, so callers see the same instance on every call.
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
   * Lazily resolves the expression factory with double-checked locking: the unsynchronized null
   * test avoids taking the lock once the field is set, and the second test inside the lock stops
   * two threads that both saw null from each assigning it.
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
   * Same double-checked pattern as the expression factory, resolving the instance manager from
   * this servlet's config on first call and returning the cached value afterwards.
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
   * Lifecycle hook with no work; the lazily created factory and manager need no setup at init
   * time.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  private static String jsStringContent(String s) {
    String v = String.valueOf(s);
    StringBuilder sb = new StringBuilder(v.length());
    // Works per UTF-16 char, so each half of a surrogate pair is copied as is; neither half falls
    // in the escaped set.
    for (char c : v.toCharArray()) {
      if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Handles one request. It filters the method, sets up the page context and writer, reads session
   * state, writes the head, header, form body and footer in order, and on any failure either
   * flushes or clears the buffered output before delegating to the page context's exception
   * handling.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // The method filter is skipped on ERROR dispatches, so an error forwarded here from a request
    // using another method still renders.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body, and no page is rendered.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD gets 405 with the same Allow list, for example PUT
      // or DELETE.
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
      // The content type is set before the writer is obtained so the UTF-8 charset applies to
      // everything written afterwards.
      response.setContentType("text/html;charset=UTF-8");
      // Opens the page context with /sys_errore_jsp.jsp as error page, a session required, an
      // 8192-char output buffer and auto-flush on; buffering is what allows the catch block to
      // discard partial output if nothing has been committed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n");

// Called before any session object is read below; its arguments are the request, the response and
// the two literal strings shown.
it.garlevan.app.queuemetrics.FA.startTransactionIfNoUser( request, response, "qm_start", "" );


      out.write('\n');
 // Asset markup computed up front and printed into the head at the start of the document.
 String html = AssetManager.basicBundle(session, application, request); 
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

        response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
        response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
        response.setHeader("Pragma","no-cache");
        // Start time used by the footer's render-time HTML comment.
        long pageStartTime = System.currentTimeMillis();

        // Runs before the four session reads that follow, passing the browser's Accept-Language
        // header along with the session and application.
        it.garlevan.app.queuemetrics.autenticazione.start.initOggettiContesto( session, application, request.getHeader("Accept-Language") );
        LContext lcontext = (LContext)session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder)session.getAttribute("TPF_DECODER");
        LUser user = (LUser)session.getAttribute("TPF_USER");
        LErrors errori = (LErrors)session.getAttribute("TPF_ERRORI");
        String messaggioErrore = "";
        // Pending errors are read once and removed from the session, so a message is shown on this
        // render only and not again on reload; with no pending errors the message stays the empty
        // string.
        if ( errori != null ) {
          messaggioErrore = errori.getError();
          errori = null;
          session.removeAttribute("TPF_ERRORI");
        }

      // One generator built from the session context and decoder produces every text box, combo
      // and button on the page.
      HtmlGeneratorEx htmlGen = new HtmlGeneratorEx( lcontext, decoder );

      // Layout preferences are cached per session: the first request builds them from the
      // application and request and stores them, and later requests reuse the stored object.
      LayoutPrefsContainer p = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
      if ( p == null ) {
        p = new LayoutPrefsContainer( application, request );
        session.setAttribute("LAYOUT_PREFS", p );
      }
      // Web application prefix, used later for the form action (prefix plus /tpf) and for the
      // spacer image path in the footer.
      String directory = Web.getWebApp( request );
      NoCache.getCurrentTheme(request, lcontext );


      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( html );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true when the envMode system property is unset or equals production, and false
      // otherwise, for example when the JVM is started with -DenvMode=dev.
      out.print( System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");

      // Logged-on users get the plain title text; otherwise the text goes through the layout
      // preferences' securedString with a dash as second argument.
      if ( user.userLoggedOn() ) {
        out.write("\n    <title>");
        out.print( "Acme QueueMetrics version 26.10.3" );
        out.write("</title>\n  ");
      } else {
        out.write("\n    <title>");
        out.print( p.securedString( "Acme QueueMetrics version 26.10.3", "-") );
        out.write("</title>\n  ");
      }
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, lcontext) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // The integer from WEB_DisableBackHistory and the error message become the two arguments of
      // doOnLoad, called when the browser fires its load event.
      out.print( lcontext.getI( "WEB_DisableBackHistory" ) );
      out.write(',');
      out.write(' ');
      out.write('\"');
      // The message lands inside a double-quoted JavaScript literal, so it is escaped with
      // jsStringContent; a quote or newline in the message would otherwise end the literal or
      // break the script.
      out.print( jsStringContent( messaggioErrore ) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

  String bodyClass = "";

  // The body class is chosen from the real file path of the servlet, and the first matching
  // substring wins. For this page, a path ending in qm_adm/cfg2_agents_edit.jsp matches none of
  // the named pages, so it gets qm-plain and then qm-admin, giving "qm-plain qm-admin".
  String path = application.getRealPath(request.getServletPath());
  if (path.contains("synchronizer.jsp")) {
    bodyClass += "qm-synchro";
  } else if (path.contains("reports.jsp")) {
    bodyClass += "qm-reports";
  } else if (path.contains("homepage")) {
    bodyClass += "qm-homepage";
  } else if (path.contains("qa.jsp")) {
    bodyClass += "qm-qa";
  } else if (path.contains("qap.jsp")) {
    bodyClass += "qm-qap";
  } else if (path.contains("memo.jsp")) {
    bodyClass += "qm-memo";
  } else if (path.contains("transcription.jsp")) {
    bodyClass += "qm-transcription";
  } else {
    bodyClass += "qm-plain";

    // Only the fallback branch adds qm-admin; a page in the qm_adm folder whose path also matched
    // one of the earlier names would get that name's class alone.
    if (path.contains("qm_adm")) {
      bodyClass += " qm-admin";
    }
  }


      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( bodyClass );
      // The page's single form posts to the web application prefix plus /tpf and wraps everything
      // up to the closing FORM tag after the footer, so every control on the page belongs to it.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( directory );
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");

      // Both logo branches link to the start page; they differ only in that the class name passes
      // through securedString when nobody is logged on.
      if ( user.userLoggedOn() ) {

      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('");
      out.print( "./qm_start2.do" );
      out.write("')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");

      } else {
         
    
      out.write("\n      <div class=\"");
      out.print( p.securedString( "qm-logo", "") );
      out.write("\" onclick=\"myhref('");
      out.print( "./qm_start2.do" );
      out.write("')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");

      }

    
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('");
      out.print( "./qm_start2.do" );
      out.write("')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print( p.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
if ( user.userLoggedOn() ) {
         
    
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // The real name and class description are passed through Str.safeHtml before being joined
      // with a bar, because they are user data placed directly into the page.
      out.print( Str.safeHtml(user.getRealName())+" | "+Str.safeHtml(user.getDesClasse()) );
      out.write("\n          </div>\n      ");
}
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
// The task and RSS links appear only for logged-on users who also hold the TASKS key; the reset,
// info, licence, home and logoff links below need only a logged-on user.
if ( user.userLoggedOn() ) {
        if ( user.hasKey("TASKS") ){


      if ( lcontext.getI( "TASKS_toBeDone" ) > 0 ) {
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");

      } else {

      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");

      }

        // The RSS link is written only when RSS_TASKS holds a non-empty string, and it opens in a
        // separate browser window through its target attribute.
        String rss_url = lcontext.getS( "RSS_TASKS" );
        if ( rss_url.length() > 0 ) {

      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print( rss_url );
      out.write("\" title=\"");
      out.print(decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");

        }
        }

      // Header links carry a data-verb and data-param pair naming an action, such as
      // qm_user_restart or qm_logoff, instead of a real href.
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
      // The menu is built from the context, user and decoder, then drawn with the context and
      // written with a trailing line separator.
      out.println( QmFlipMenu.generateQmFlipMenu(lcontext, user, decoder).drawHtml(lcontext));
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
 // Loads the list named masterkeyAbilitato before the form is drawn, because the auto-answer,
 // delete-protection and update-protection combos refer to it by that name. pf is an empty string
 // passed unchanged to every widget call.
 decoder.load("masterkeyAbilitato", "masterkey_abilitato.txt", 0, 1); String pf=""; 
      // onLoadApplicativo empties both hidden form inputs and puts focus on the agent code field.
      out.write("\n\n<script >\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"\";\n\n  setFocus( \"TABAGENTI_NOTI_nome_agente\" );\n}\n</script>\n\n<div class=\"qm-form-body L-column L-gap-48\">\n  <div class=\"L-column L-gap-24\">\n    <div class=\"L-row L-justify-spacebetween\">\n      <h2>");
      out.print(decoder.k("edit_record_agents_title"));
      out.write("</h2>\n      <!------------ Not editable items ---------------->\n      ");
// Writes the non-editable header fields for the TABAGENTI_NOTI record, with the current agent id
// as the last argument.
out.print(GarlevanHtml.sysFields(lcontext, decoder, "TABAGENTI_NOTI", "edit_record_id", lcontext.getS( "TABAGENTI_NOTI_id_agente" )));
      out.write("\n\n    </div>\n\n    <div class=\"L-column L-gap-48\">\n      <!---------------- row ---------------->\n      <div class=\"L-row L-gap-16 L-align-flexstart\">\n        <div class=\"L-column L-gap-8 L-width-25\">\n          <label for=\"TABAGENTI_NOTI_nome_agente\">");
      out.print(decoder.k("edit_record_agents_code"));
      out.write("</label>\n          <div>");
      // Every text box and combo name starts with TABAGENTI_NOTI_; the same name is read from
      // lcontext by the buttons and table below and matches the label for attributes.
      out.print(htmlGen.textBox("TABAGENTI_NOTI_nome_agente", true, pf, 250));
      out.write("</div>\n          <small class=\"L-tertiary-text\">");
      out.print(decoder.k("edit_record_agents_eg"));
      out.write("</small>\n        </div>\n\n        <div class=\"L-column L-gap-8 L-width-25\">\n          <label for=\"TABAGENTI_NOTI_descr_agente\">");
      out.print(decoder.k("edit_record_agents_description"));
      out.write("</label>\n          <div>");
      out.print(htmlGen.textBox("TABAGENTI_NOTI_descr_agente", true, pf, 250));
      out.write("</div>\n        </div>\n\n        <div class=\"L-column L-gap-8 L-width-25\">\n          <label for=\"TABAGENTI_NOTI_aliases\">");
      out.print(decoder.k("edit_record_agents_aliases"));
      out.write("</label>\n          <div>");
      out.print(htmlGen.textBox("TABAGENTI_NOTI_aliases", true, pf, 250));
      out.write("</div>\n          <small  class=\"L-tertiary-text\">&nbsp; ");
      out.print(decoder.k("edit_record_agents_multiplealiases1"));
      out.write(" &nbsp; ");
      out.print(decoder.k("edit_record_agents_multiplealiases2"));
      out.write("</small>\n        </div>\n      </div>\n\n      <div class=\"L-column L-gap-24\">\n        <!---------------- row ---------------->\n        <div class=\"L-row L-gap-16 L-align-flexstart\">\n          <div class=\"L-column L-gap-8 L-width-25\">\n            <label for=\"TABAGENTI_NOTI_supervised_by\">");
      out.print(decoder.k("edit_record_agents_supervisor"));
      out.write("</label>\n            <div>");
      // Option lists for the supervisor, location and group combos come from the DATI_ lists in
      // lcontext. The supervisor combo passes 0 and 2 as its two integers, while the other two
      // pass 0 and 1.
      out.print(htmlGen.combo("TABAGENTI_NOTI_supervised_by", true, pf, lcontext.getLt("DATI_supervisors"), 0, 2, "0" ));
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8 L-width-25\">\n            <label for=\"TABAGENTI_NOTI_location\">");
      out.print(decoder.k("edit_record_agents_location"));
      out.write("</label>\n            <div>");
      out.print(htmlGen.combo("TABAGENTI_NOTI_location", true, pf, lcontext.getLt("DATI_locations_agenti"), 0, 1, "0" ));
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8 L-width-25\">\n            <label for=\"TABAGENTI_NOTI_group_by\">");
      out.print(decoder.k("edit_record_agents_group"));
      out.write("</label>\n            <div>");
      out.print(htmlGen.combo("TABAGENTI_NOTI_group_by", true, pf, lcontext.getLt( "DATI_agentgroups_agenti"), 0, 1, "0" ));
      out.write("</div>\n          </div>\n        </div>\n        <!---------------- row ---------------->\n        <div class=\"L-row L-gap-16 L-align-flexstart\">\n          <div class=\"L-column L-gap-8 L-width-25\">\n            <label for=\"TABAGENTI_NOTI_default_server\">");
      out.print(decoder.k("edit_record_agents_defaultserver"));
      out.write("</label>\n            ");
 // cl is true when the record already has a non-empty default server or FA.isClusterMode reports
 // true for the context. For example, an empty server value with a false cluster result gives
 // false.
 boolean cl = !"".equals(lcontext.getS("TABAGENTI_NOTI_default_server")) || it.garlevan.app.queuemetrics.FA.isClusterMode(lcontext); 
      out.write("\n            <div>");
      // Unlike the other combos, the default-server combo takes cl instead of a constant true as
      // its second argument, and passes an empty string instead of "0" as its last.
      out.print(htmlGen.combo("TABAGENTI_NOTI_default_server", cl, pf, lcontext.getLt( "DATI_servers_selectable"), 0, 1, "" ));
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8 L-width-25\">\n            <label for=\"TABAGENTI_NOTI_chiave_agente\">");
      out.print(decoder.k("edit_record_agents_agentkeys"));
      out.write("</label>\n            <div>");
      out.print(htmlGen.textBox("TABAGENTI_NOTI_chiave_agente", true, pf, 64));
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8 L-width-25\">\n            <label for=\"TABAGENTI_NOTI_current_terminal\">");
      out.print(decoder.k("edit_record_agents_terminal"));
      out.write("</label>\n            <div>");
      out.print(htmlGen.textBox("TABAGENTI_NOTI_current_terminal", true, pf, 250));
      out.write("</div>\n          </div>\n        </div>\n        <!---------------- row ---------------->\n        <div class=\"L-row L-gap-16 L-align-flexstart\">\n          <div class=\"L-column L-gap-8 L-width-25\">\n            <label for=\"TABAGENTI_NOTI_payroll_code\">");
      out.print(decoder.k("edit_record_agents_payroll"));
      out.write("</label>\n            <div>");
      out.print(htmlGen.textBox("TABAGENTI_NOTI_payroll_code", true, pf, 50));
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8 L-width-25\">\n            <label for=\"TABAGENTI_NOTI_external_reference\">");
      out.print(decoder.k("edit_record_external_reference"));
      out.write("</label>\n            <div>");
      out.print(htmlGen.textBox("TABAGENTI_NOTI_external_reference", true, pf, 250));
      out.write("</div>\n          </div>\n        </div>\n      </div>\n      \n      <!---------------- row ---------------->\n      <div class=\"L-row L-gap-16 L-align-flexstart\">\n        <div class=\"L-column L-gap-8 L-width-25\">\n          <label for=\"\">");
      out.print(decoder.k("edit_record_agents_vnc"));
      out.write("</label>\n          <div class=\"L-row L-gap-8\">\n            ");
      out.print(htmlGen.textBox("TABAGENTI_NOTI_vnc_url", true, pf, 250));
      // The two test buttons carry only the ids testVnc and testXmpp here; no handler for them is
      // attached in this page.
      out.write("\n            <INPUT id=\"testVnc\" TYPE='button' CLASS='Q-button-primary' VALUE=\"");
      out.print(decoder.k("edit_record_test"));
      out.write("\">\n          </div>\n        </div>\n\n        <div class=\"L-column L-gap-8 L-width-25\">\n          <label for=\"TABAGENTI_NOTI_xmpp_address\">");
      out.print(decoder.k("edit_record_agents_imaddress"));
      out.write(" &nbsp;</label>\n          <div class=\"L-row L-gap-8\">\n            ");
      out.print(htmlGen.textBox("TABAGENTI_NOTI_xmpp_address", true, pf, 200));
      out.write("\n            <INPUT id=\"testXmpp\" TYPE='button' CLASS='Q-button-primary' VALUE='");
      out.print(decoder.k("edit_record_test"));
      out.write("' >\n          </div>\n        </div>\n      </div>\n      <!---------------- row ---------------->\n      <div class=\"L-column L-gap-24\">\n        <div class=\"L-row L-gap-16 L-align-flexstart\">\n          <div class=\"L-column L-gap-8 L-width-25\">\n            <label for=\"TABAGENTI_NOTI_sip_login\">");
      out.print(decoder.k("edit_record_agents_webphoneusername"));
      out.write("</label>\n            <div>");
      out.print(htmlGen.textBox("TABAGENTI_NOTI_sip_login", true, pf, 250));
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8 L-width-25\">\n            <label for=\"TABAGENTI_NOTI_sip_pwd\">");
      out.print(decoder.k("edit_record_agents_webphonepassword"));
      out.write("</label>\n            <div>");
      out.print(htmlGen.textBox("TABAGENTI_NOTI_sip_pwd", true, pf, 250));
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8 L-width-25\">\n            <label for=\"TABAGENTI_NOTI_sip_realm\">");
      out.print(decoder.k("edit_record_agents_webphonerealm"));
      out.write("</label>\n            <div>");
      out.print(htmlGen.textBox("TABAGENTI_NOTI_sip_realm", true, pf, 250));
      out.write("</div>\n          </div>\n        </div>\n        \n        <div class=\"L-row L-gap-16 L-align-flexstart\">\n          <div class=\"L-column L-gap-8 L-width-25\">\n            <label for=\"TABAGENTI_NOTI_sip_uri\">");
      out.print(decoder.k("edit_record_agents_webphoneuri"));
      out.write("</label>\n            <div>");
      out.print(htmlGen.textBox("TABAGENTI_NOTI_sip_uri", true, pf, 250));
      out.write("</div>\n          </div>\n\n          <div class=\"L-column L-gap-8 L-width-25\">\n            <label for=\"TABAGENTI_NOTI_auto_answer\">");
      out.print(decoder.k("edit_record_agents_webphoneautoanswer"));
      out.write("</label>\n            <div>");
      // The three masterkeyAbilitato combos differ only in their last argument: "0" for auto
      // answer and "1" for both protection settings.
      out.print(htmlGen.combo("TABAGENTI_NOTI_auto_answer", true, pf, "masterkeyAbilitato", "0"));
      out.write("</div>\n          </div>\n        </div>\n      </div>\n    </div>\n  </div>\n\n  <div class=\"L-column L-gap-24\">\n    <h3>");
      out.print(decoder.k("edit_record_agent_syncsettings"));
      out.write("</h3>\n    <div class=\"L-row L-gap-16\">\n      <div class=\"L-column L-gap-8 L-width-25\">\n        <label for=\"TABAGENTI_NOTI_delete_protection\">");
      out.print(decoder.k("edit_record_agent_delete_protection"));
      out.write("</label>\n        <div>");
      out.print(htmlGen.combo("TABAGENTI_NOTI_delete_protection", true, pf, "masterkeyAbilitato", "1"));
      out.write("</div>\n      </div>\n\n      <div class=\"L-column L-gap-8 L-width-25\">\n        <label for=\"TABAGENTI_NOTI_update_protection\">");
      out.print(decoder.k("edit_record_agent_update_protection"));
      out.write("</label>\n        <div>");
      out.print(htmlGen.combo("TABAGENTI_NOTI_update_protection", true, pf, "masterkeyAbilitato", "1"));
      out.write("</div>\n      </div>\n    </div>\n  \n    <!------------ Buttons row ---------------->\n    <div class=\"L-row L-justify-spacebetween\">\n      ");
      // The back button passes qm_cfg2_agents_list, where the record buttons below pass
      // qm_cfg2_agents_edit.
      out.print(htmlGen.iconButton("<span garlevan-icon='chevron-left'></span>"+decoder.k("edit_record_back"), true, "", "qm_cfg2_agents_list", "", "Q-button-tertiary"));
      out.write("\n      <div class=\"L-row L-gap-16\">\n        ");
      // New, Clone and Delete get true as their second argument only when the agent id is above
      // zero. For an unsaved record the id is 0, so all three get false, while Save always gets
      // true.
      out.print(htmlGen.button(decoder.k("edit_record_new"), lcontext.getI( "TABAGENTI_NOTI_id_agente" ) > 0, "", "qm_cfg2_agents_edit", "N", "Q-button-secondary" ));
      out.write("\n        ");
      out.print(htmlGen.button(decoder.k("edit_record_clone"), lcontext.getI( "TABAGENTI_NOTI_id_agente" ) > 0, "", "qm_cfg2_agents_edit", "C", "Q-button-secondary" ));
      out.write("\n        ");
      // The agent name and id go through Tag.safeJSParmContent before being placed inside the
      // single-quoted arguments of the deleteSingleRecord script call, so quotes in a name cannot
      // end the argument early.
      out.print(htmlGen.buttonScript(decoder.k("edit_record_delete"), lcontext.getI( "TABAGENTI_NOTI_id_agente" )>0, "", "deleteSingleRecord('qm_cfg2_agents','"+Tag.safeJSParmContent(lcontext.getS( "TABAGENTI_NOTI_nome_agente"))+"','"+Tag.safeJSParmContent(lcontext.getS( "TABAGENTI_NOTI_id_agente"))+"')", "Q-button-secondary" ));
      out.write("\n      </div>\n      ");
      // Save passes S with qm_cfg2_agents_edit, just as New and Clone pass N and C, and omits the
      // trailing style class argument.
      out.print(htmlGen.button(decoder.k("edit_record_save"), true, "", "qm_cfg2_agents_edit", "S"));
      out.write("\n    </div>\n    <!------------ Agent in queue row ---------------->\n    <div class=\"L-column L-gap-24\">\n      <h4 class=\"L-heading-divider\">");
      out.print(decoder.k("edit_record_agents_agentinqueue"));
      out.write("</h4>\n      <div>\n        ");
      // Rows come from the TABAGENTI_NOTI_ltCodeAssociate list; each column names its source
      // index. Queue name reads index 1 with SafeHtmlDecor, while direction and level read indexes
      // 0 and 2 with DangerouslySetHTMLDecor, so the display order differs from the storage order.
      SmartTable stg = new SmartTable("x", lcontext.getLt("TABAGENTI_NOTI_ltCodeAssociate"));
      stg.addColumn(decoder.k("edit_record_agents_queuename"), 1, "200", new SafeHtmlDecor());
      stg.addColumn(decoder.k("edit_record_agents_direction"), 0, "100", new DangerouslySetHTMLDecor());
      stg.addColumn(decoder.k("edit_record_agents_level"), 2, "100", new DangerouslySetHTMLDecor());

        // The styled table is rendered only when there is at least one row; an empty list shows
        // the no-queues notice in its place.
        if( stg.numRows()>0 ){
          stg.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");
          out.println(stg.render());
        }else{
        
      out.write("\n            <div class=\"qm-admin-agents-warning\">");
      out.print(decoder.k("edit_record_agents_noqueues"));
      out.write("</div>\n        ");

        }
      
      out.write("\n      </div>\n\n      <div>\n        <small>");
      out.print(decoder.k("edit_record_agents_configure"));
      out.write("</small>\n      </div>\n    </div>\n  </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');
// The footer timestamp is the current time formatted with the dateformat_completeshort pattern;
// any Throwable during formatting, such as a bad pattern, falls back to LOCALE: followed by the
// decoder's locale.
String lastupdateuser = ""; String lastupdatetime; try {lastupdatetime = U.gtData(decoder.k("dateformat_completeshort"), new java.util.Date());} catch (Throwable e) { lastupdatetime = "LOCALE:" + decoder.getLocale();} 
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // As in the header, the logged-off branch routes both the class name and the link target through
 // securedString, each with an empty second argument.
 if ( user.userLoggedOn() ) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.acme.example");
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print( p.securedString("qm-footer-logo","") );
      out.write("\" onclick=\"myhref('");
      out.print( p.securedString("https://www.acme.example","") );
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( directory );
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
      // Elapsed milliseconds since pageStartTime, written as an HTML comment so it is visible only
      // in the page source.
      out.println("<!-- Page rendering took: "+(System.currentTimeMillis()-pageStartTime)+"ms -->");

        // Check for session abandonment
        if ( lcontext.defined( "USER_SESSION_ABANDON" ) ) {
          // Invalidation happens after all session reads, and the remaining output uses only the
          // user, preferences and timestamp already held in locals.
          session.invalidate();
          out.println("<!-- Session abandon -->");
        }
      
      out.write("\n\n      ");
 // The footer version text is printed as is for logged-on users and passed through securedString
 // otherwise, followed in both cases by a space and the timestamp.
 if ( user.userLoggedOn() ) { 
      out.write("\n          ");
      out.print( "26.10.3 - " );
      out.write(' ');
      out.print( lastupdatetime );
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print( p.securedString("26.10.3 -") );
      out.write(' ');
      out.print( lastupdatetime );
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException is swallowed without further handling; any other Throwable goes through
      // the buffer cleanup and error handling below.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // If part of the response has already been committed, the buffered rest is flushed, since
        // it can no longer be withdrawn. Otherwise the buffer is cleared so the error page starts
        // from empty output. An IOException during this step is ignored so the original error is
        // still handled.
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // Without a page context, which happens only if getPageContext itself failed, the
        // Throwable is wrapped in a ServletException and rethrown.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on success and on failure, so the page context is always returned to the factory; if
      // the context was never created, a null is passed.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
