/*
 * Renders an administration page that lists queue membership rows from the session context as a
 * sortable table with one checkbox per row, framed by a shared header and footer. _jspService
 * rejects unsupported HTTP methods, then loads the context, decoder, user and error objects from
 * the session and streams the header, the table and the footer through one JspWriter. The header
 * and footer branch on whether the user is logged on, and pass strings through
 * layoutPrefs.securedString when the user is not. The checkbox decorator names each box after the
 * table and row index, so the save verb posted by the form can match boxes to rows. Any Throwable
 * other than SkipPageException goes to the page context's error handling, and the page context is
 * released in finally for every request that reaches the try block.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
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
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.el.ExpressionFactory;
import javax.servlet.DispatcherType;
import javax.servlet.ServletConfig;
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

public final class cfg2_005fqueues_005fssar_005fagents_jsp
  extends HttpJspBase
  implements JspSourceImports, JspSourceDependent
{
  
  /**
   * Created lazily by _jsp_getExpressionFactory. It is volatile so that the double-checked locking
   * there publishes a fully built factory to other threads.
   */
  private volatile ExpressionFactory elExpressionFactory;
  
  /**
   * Created lazily by _jsp_getInstanceManager under the same volatile double-checked locking
   * scheme as the expression factory.
   */
  private volatile InstanceManager jspInstanceManager;
  
  /**
   * One shared factory for all instances. It supplies the page context for each request and takes
   * it back in the finally block.
   */
  private static final JspFactory jspxFactory = JspFactory.getDefaultFactory();
  
  /**
   * Maps each included fragment path to a Long. getDependants returns this map so the container
   * can tell which fragments this page depends on.
   */
  private static Map<String, Long> jspDependants = new LinkedHashMap<>(3);
  
  static {
    // These three entries are the header, page footer and footer fragments whose markup is written
    // inline in _jspService.
    jspDependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    jspDependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    jspDependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }
  
  /**
   * Returned by getPackageImports as part of the JspSourceImports contract, so expression
   * evaluation can resolve simple class names against these packages.
   */
  private static final Set<String> jspImportsPackages = new LinkedHashSet<>(18);
  
  static {
    jspImportsPackages.add("javax.servlet");
    jspImportsPackages.add("javax.servlet.http");
    jspImportsPackages.add("javax.servlet.jsp");
    jspImportsPackages.add("it.garlevan.tpf");
    jspImportsPackages.add("it.garlevan.tpf.common.containers");
    jspImportsPackages.add("it.garlevan.tpf.common.interfaces");
    jspImportsPackages.add("it.garlevan.tpf.common.exceptions");
    jspImportsPackages.add("it.garlevan.tpf.presentation.html");
    jspImportsPackages.add("it.garlevan.tpf.transaction.db");
    jspImportsPackages.add("it.garlevan.tpf.presentation.html.decorators");
    jspImportsPackages.add("java.util");
    jspImportsPackages.add("it.garlevan.app.queuemetrics");
    jspImportsPackages.add("it.garlevan.app.queuemetrics.html");
  }
  
  /**
   * Returned by getClassImports. It lists single classes, where the set above lists whole
   * packages.
   */
  private static final Set<String> jspImportsClasses = new LinkedHashSet<>(14);
  
  static {
    jspImportsClasses.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    jspImportsClasses.add("ch.garlevan.app.queuemetrics.Keys");
    jspImportsClasses.add("it.garlevan.app.queuemetrics.html.AssetManager");
    jspImportsClasses.add("it.garlevan.app.queuemetrics.autenticazione.start");
    jspImportsClasses.add("it.garlevan.app.queuemetrics.smartTableDecorators.IconLib");
    jspImportsClasses.add("it.garlevan.app.queuemetrics.html.QmFlipMenu");
    jspImportsClasses.add("it.garlevan.app.queuemetrics.html.QmHtmlGenerator");
    jspImportsClasses.add("org.slf4j.Logger");
    jspImportsClasses.add("org.slf4j.LoggerFactory");
    jspImportsClasses.add("ch.garlevan.app.queuemetrics.KnownUrls");
  }

  
  /**
   * Returns the static map itself rather than a copy, so every instance of the page hands out the
   * same object.
   */
  public Map<String, Long> getDependants() {
    return jspDependants;
  }

  
  public Set<String> getPackageImports() {
    return jspImportsPackages;
  }
  
  public Set<String> getClassImports() {
    return jspImportsClasses;
  }
  
  /**
   * The first null check skips the lock once the factory exists. The second check, inside the
   * lock, stops two threads that both saw null from each creating a factory.
   */
  public ExpressionFactory _jsp_getExpressionFactory() {
    if (this.elExpressionFactory == null) {
      synchronized (this) {
        if (this.elExpressionFactory == null) {
          this.elExpressionFactory = jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      } 
    }
    
    return this.elExpressionFactory;
  }
  
  /**
   * Uses the same lazy pattern as the expression factory, but builds the value from this servlet's
   * config.
   */
  public InstanceManager _jsp_getInstanceManager() {
    if (this.jspInstanceManager == null) {
      synchronized (this) {
        if (this.jspInstanceManager == null) {
          this.jspInstanceManager = InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      } 
    }
    
    return this.jspInstanceManager;
  }

  
  /**
   * The page needs no setup or teardown, so both lifecycle hooks are empty.
   */
  public void _jspInit() {}
  
  public void _jspDestroy() {}

  /**
   * Makes a string safe to place between double quotes inside an inline script block, which is how
   * the error text reaches doOnLoad. Null becomes the empty string. The builder gets 16 extra
   * characters of room because each escaped character grows from one to six.
   */
  private static String jsStringContent(String s) {
    if (s == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Both quote kinds and the backslash would end or change the literal. The characters <, >
      // and & could close the script element or start markup. Control characters and U+2028/U+2029
      // count as line breaks inside older JavaScript string literals.
      if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  
  /**
   * Writes the whole page in a single pass. The markup is written in document order, so the
   * header, the table and the footer can only be reordered by moving whole blocks of writes.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    // The method filter is skipped when the request is an error dispatch. An error page reached
    // from a request with any method can then still render.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      String method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty response. No session or page context is
      // created for it.
      if ("OPTIONS".equals(method)) {
        response.setHeader("Allow", "GET, HEAD, POST, OPTIONS");
        return;
      }
      if (!"GET".equals(method) && !"POST".equals(method) && !"HEAD".equals(method)) {
        response.setHeader("Allow", "GET, HEAD, POST, OPTIONS");
        // Any other method, such as PUT or DELETE, gets a 405 status together with the list of
        // allowed methods.
        response.sendError(405, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }
    
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    
    try {
      response.setContentType("text/html;charset=UTF-8");
      
      // Asks for a session, an 8192-byte buffer with autoflush, and /sys_errore_jsp.jsp as the
      // error page. handlePageException in the catch block relies on that error page.
      PageContext pageContext = _jspx_page_context = jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      
      ServletContext application = pageContext.getServletContext();
      ServletConfig config = pageContext.getServletConfig();
      HttpSession session = pageContext.getSession();
      JspWriter out = pageContext.getOut();
      _jspx_out = out;
      
      // These newline writes only carry the whitespace between page directives. They do not change
      // the logic.
      out.write("\n\n\n\n\n\n\n\n\n\n");

      
      FA.startTransactionIfNoUser(request, response, "qm_start", "");
      
      out.write(10);
      // The bundle markup is built here but printed only at the start of the head element, further
      // down.
      String basicBundle = AssetManager.basicBundle(session, application, request);
      
      out.write(10);
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
      
      response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
      response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
      response.setHeader("Pragma", "no-cache");
      
      // Start time for the rendering duration that the footer writes as an HTML comment.
      long renderStart = System.currentTimeMillis();
      
      // Must run before the four session reads below, because those reads expect the attributes
      // this call is given the session and the Accept-Language header to set up.
      start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
      
      // The casts assume the attributes hold these types. A mismatch throws ClassCastException,
      // which lands in the catch block and the error page.
      LContext contesto = (LContext)session.getAttribute("TPF_CONTESTO");
      LDecoder dizionario = (LDecoder)session.getAttribute("TPF_DECODER");
      LUser utente = (LUser)session.getAttribute("TPF_USER");
      LErrors errori = (LErrors)session.getAttribute("TPF_ERRORI");
      
      // Errors are shown once. The message is copied out and the attribute is removed, so
      // reloading the page does not show the same error again. With no pending error, errore stays
      // empty.
      String errore = "";
      if (errori != null) {
        errore = errori.getError();
        errori = null;
        session.removeAttribute("TPF_ERRORI");
      } 
      
      HtmlGeneratorEx qmG = new HtmlGeneratorEx(contesto, dizionario);
      
      // Built once per session and cached under LAYOUT_PREFS. Later requests in the same session
      // reuse the same instance.
      LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
      if (layoutPrefs == null) {
        layoutPrefs = new LayoutPrefsContainer(application, request);
        session.setAttribute("LAYOUT_PREFS", layoutPrefs);
      } 
      
      String webApp = Web.getWebApp(request);
      
      String currentTheme = NoCache.getCurrentTheme(request, contesto);

      
      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(basicBundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints the JavaScript literal true when the envMode system property is missing or equals
      // production, and false for any other value.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n  ");
      // Logged-on users see the full title. Other users get it passed through securedString with
      // "-" as the second argument.
      if (utente.userLoggedOn()) {
        out.write("\n    <title>");
        out.print("Garlevan QueueMetrics version 26.10.3");
        out.write("</title>\n  ");
      } else {
        out.write("\n    <title>");
        out.print(layoutPrefs.securedString("Garlevan QueueMetrics version 26.10.3", "-"));
        out.write("</title>\n  ");
      } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(NoCache.favicon(request, contesto));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      out.print(contesto.getI("WEB_DisableBackHistory"));
      out.write(44);
      out.write(32);
      out.write(34);
      out.print(jsStringContent(errore));
      // getPageName takes the last path segment and cuts it at the first dot, so
      // /app/qm_adm/page.jsp gives page. The body then gets the class page_page plus the class
      // named by the theme-classname entry of window.Colors.
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
      String bodyClass = "";
      
      // The first substring that matches wins, so the order of the tests matters. A path that
      // matches none of them but contains qm_adm gets the classes qm-plain qm-admin.
      String thisPage = application.getRealPath(request.getServletPath());
      if (thisPage.contains("synchronizer.jsp")) {
        bodyClass = "qm-synchro";
      } else if (thisPage.contains("reports.jsp")) {
        bodyClass = "qm-reports";
      } else if (thisPage.contains("homepage")) {
        bodyClass = "qm-homepage";
      } else if (thisPage.contains("qa.jsp")) {
        bodyClass = "qm-qa";
      } else if (thisPage.contains("qap.jsp")) {
        bodyClass = "qm-qap";
      } else if (thisPage.contains("memo.jsp")) {
        bodyClass = "qm-memo";
      } else if (thisPage.contains("transcription.jsp")) {
        bodyClass = "qm-transcription";
      } else {
        bodyClass = "qm-plain";
        if (thisPage.contains("qm_adm")) bodyClass += " qm-admin"; 
      } 
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(bodyClass);
      // The form stays open until after the footer, so the table's checkboxes are inside it and
      // are posted to the /tpf endpoint. The hidden TPF_VERBO and TPF_XPAR1 fields carry the
      // action and its parameter.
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
      if (utente.userLoggedOn()) {
        out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
        out.print(dizionario.k("hdr_qmlogo_returntohomelink"));
        out.write("\" >\n      </div>  \n    ");
      } else {
        out.write("\n      <div class=\"");
        out.print(layoutPrefs.securedString("qm-logo", ""));
        out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
        out.print(dizionario.k("hdr_qmlogo_returntohomelink"));
        out.write("\" >\n      </div>\n    ");
      } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(dizionario.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(layoutPrefs.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
      // The real name and the class description are escaped with Str.safeHtml and joined by a
      // space, a vertical bar and a space, written as the character codes 32, 124 and 32.
      if (utente.userLoggedOn()) {
        out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
        out.print(Str.safeHtml(utente.getRealName()));
        out.write(32);
        out.write(124);
        out.write(32);
        out.print(Str.safeHtml(utente.getDesClasse()));
        out.write("\n          </div>\n      ");
      } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(dizionario.k("hdr_links"));
      out.write("\">\n\n\n        ");
      // Header action links appear only for logged-on users. The tasks link also needs the TASKS
      // key, and its two branches on TASKS_toBeDone emit the same link with different whitespace.
      if (utente.userLoggedOn()) {
        if (utente.hasKey("TASKS")) {
          if (contesto.getI("TASKS_toBeDone") > 0) {
            out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
            out.print(dizionario.k("hdr_tasks"));
            out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
          } else {
            out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
            out.print(dizionario.k("hdr_tasks"));
            out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
          } 
          String rssTasks = contesto.getS("RSS_TASKS");
          // The RSS link appears only when RSS_TASKS is non-empty, and opens in a window named
          // _new.
          if (rssTasks.length() > 0) {
            out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
            out.print(rssTasks);
            out.write("\" title=\"");
            out.print(dizionario.k("hdr_tasks_rss"));
            out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
          } 
        } 
        out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
        out.print(dizionario.k("hdr_resetquery"));
        out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
        out.print(dizionario.k("hdr_user"));
        out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
        out.print(dizionario.k("fp_licenceinfo"));
        out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
        out.print(dizionario.k("hdr_qmlogo_returntohomelink"));
        out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
        out.print(dizionario.k("hdr_logoff"));
        out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
      } 
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The menu is built from the context, the user and the decoder, then drawn against the
      // context, inside the xMenu1 container.
      out.println(QmFlipMenu.generateQmFlipMenu(contesto, utente, dizionario).drawHtml(contesto));
      // When the pointer leaves the hamburger button, a 300 ms timer starts. It hides the menu
      // only if the last pointer position lies outside the menu box, with the top edge extended 16
      // px upward. Entering the menu cancels the timer.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write(10);
      // onLoadApplicativo presets the hidden fields to the _list verb with the WithQuery
      // parameter. This gives a submitted form a default action.
      out.write("\n\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"_list\";\n\tdocument.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"WithQuery\";\n}\n</script>\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <h2>");
      out.print(dizionario.k("edit_ssar_queues_title"));
      out.write(32);
      // The heading joins the translated title and the chosen queue name with a space. Only the
      // queue name is passed through Str.safeHtml.
      out.print(Str.safeHtml(contesto.getS("STAMPA_coda_scelta")));
      out.write("</h2>\n  ");
      // The table named "x" shows three columns of the DATI_ag_membri rows: index 1 as the code,
      // index 3 as the checkbox and index 0 as the description. Index 2 is never shown and only
      // supplies the checkbox value.
      SmartTable st_a = new SmartTable("x", contesto.getLt("DATI_ag_membri"));
      st_a.addSortableColumn(dizionario.k("edit_ssar_queues_code"), 1, "100", new SafeHtmlDecor(), "T");
      
      // Renders a non-zero cell as a checked box; the box value is the row's column 2
      class CheckBoxDecor implements TpfCellDecoratorInterface {
        /**
         * Prefix placed after I_ in every checkbox name, so the save verb can tell which table a
         * box belongs to.
         */
        String stName = "";
        
        public CheckBoxDecor(String stNome) {
          this.stName = stNome;
        }

        
        /**
         * Reads the cell as an int rather than parsing value. For row 4 with column 3 equal to 1
         * and column 2 equal to 17, it emits <input type='checkbox' CHECKED name='I_a;4'
         * value='17' >. Browsers submit only checked boxes, so unchecked rows send nothing.
         */
        public String decorate(LTable table, int row, int col, String value) throws TechException {
          int valFiglio = table.getI(row, col);
          boolean isChecked = (valFiglio != 0);
          StringBuffer sb = new StringBuffer();
          sb.append("<input type='checkbox' ");
          sb.append(isChecked ? "CHECKED" : "");
          sb.append(" name='I_").append(this.stName).append(";").append(row).append("' ");
          sb.append(" value='").append(table.getI(row, 2)).append("' >");
          return "  <td class='stData'>" + sb.toString() + "</td>\n";
        }
      };
      // The strings 100, 50 and 200 on these column calls are the column widths. Only the checkbox
      // column uses addColumn, so it is the only one not given a sort type.
      st_a.addColumn(dizionario.k("edit_ssar_queues_assigned"), 3, "50", new CheckBoxDecor("a"));
      st_a.addSortableColumn(dizionario.k("edit_record_description"), 0, "200", new SafeHtmlDecor(), "T");
      st_a.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
      out.println(st_a.render());
      out.write("\n  <div class=\"L-row L-justify-spacebetween\">\n    ");
      // The back button fires the qm_cfg2_queues_list verb. The save button fires
      // qm_cfg2_queues_ssar_agents_save, which submits the form with the checkbox states.
      out.print(qmG.iconButton("<span garlevan-icon='chevron-left'></span>" + dizionario.k("edit_record_backtoallqueues"), true, "", "qm_cfg2_queues_list", "E", "Q-button-tertiary"));
      out.write("\n    ");
      out.print(qmG.button(dizionario.k("edit_record_save"), true, "", "qm_cfg2_queues_ssar_agents_save", ""));
      out.write("\n  </div>\n</div>\n\n");
      out.write(10);
      out.write("\n</div>\n</main>\n\n");
      out.write(10);

      
      out.write("  ");
      
      String dateStr;
      
      // Formats the current time using the locale's dateformat_completeshort pattern. Any
      // Throwable falls back to LOCALE: followed by the decoder's locale, so the footer still
      // renders.
      try {
        dateStr = U.gtData(dizionario.k("dateformat_completeshort"), new Date());
      } catch (Throwable eb) {
        dateStr = "LOCALE:" + dizionario.getLocale();
      } 
      
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
      // Logged-on users get the plain footer logo class and link. Other users get both passed
      // through securedString.
      if (utente.userLoggedOn()) {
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
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webApp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
      // The time measured runs from renderStart to this point, so the rest of the footer is not
      // counted. A typical output is <!-- Page rendering took: 12ms -->.
      out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - renderStart) + "ms -->");
      
      // The session is invalidated only after every session attribute has been read. Everything
      // written after this uses local references that were already fetched.
      if (contesto.defined("USER_SESSION_ABANDON")) {
        session.invalidate();
        out.println("<!-- Session abandon -->");
      } 
      
      out.write("\n\n      ");
      // The footer version string is shown as-is to logged-on users. Other users get it passed
      // through securedString, in both cases followed by a space and the formatted date.
      if (utente.userLoggedOn()) {
        out.write("\n          ");
        out.print("26.10.3 - ");
        out.write(32);
        out.print(dateStr);
        out.write("\n      ");
      } else {
        out.write("\n          ");
        out.print(layoutPrefs.securedString("26.10.3 -"));
        out.write(32);
        out.print(dateStr);
        out.write("\n      ");
      } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      
      // Closes the xPanel div and the form that was opened in the header, so the footer sits
      // inside the posted form.
      out.write("\n\n</div>\n\n</FORM>\n\n");

      
      out.write("\n</body>\n</html>\n");

      
      out.write(10);

      
      out.write(10);

      
      out.write(10);
    
    }
    catch (Throwable t) {
      // SkipPageException is deliberately swallowed. For other errors, output already sent to the
      // client is flushed, while output not yet committed is discarded so the error page starts
      // clean. IOException while doing this is ignored.
      if (!(t instanceof SkipPageException)) {
        JspWriter out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { if (response.isCommitted()) { out.flush(); } else { out.clearBuffer(); }  } catch (IOException iOException) {} 
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t); 
      } 
    } finally {
      // Runs on success and on error alike, and returns the page context to the shared factory.
      jspxFactory.releasePageContext(_jspx_page_context);
    } 
  }
}
