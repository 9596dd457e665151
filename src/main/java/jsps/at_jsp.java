/*
 * Serves an HTML page that wraps one script-driven application: it emits the asset bundle and page
 * head, a header with logos, user details and action links, a mount point fed with language labels
 * and configuration, and a footer. Before reading anything from the session, it asks
 * start.initOggettiContesto to prepare the session using the browser's language. It then reads the
 * context, decoder and user objects back from session attributes. Most markup choices depend on
 * whether that user is logged on. Output goes through a buffered JspWriter taken from a page
 * context, and any failure is routed to the configured error page.
 */
package jsps;

import it.garlevan.app.queuemetrics.FA;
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
 * Runs as a servlet through HttpJspBase, which hands each request to _jspService. The two
 * interfaces let the container see which included fragments and imports this page relies on.
 */
@SuppressWarnings("all")
public final class at_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Shared by every request; it supplies and later releases the page context, and gives access to
   * the application context used for the expression factory.
   */
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to a fixed long value. The map is built once in the static
   * block and returned as-is by getDependants.
   */
  private static Map<String,Long> _jspx_dependants;

  static {
    // Insertion order is kept, so callers see the fragments in the order the page includes them.
    _jspx_dependants = new LinkedHashMap<String,Long>(4);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/spinner_div.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Holds the package names reported by getPackageImports; it is filled once at class load and
   * returned without copying.
   */
  private static final Set<String> _jspx_imports_packages;

  /**
   * Holds the single-class names reported by getClassImports; like the package set, it is filled
   * once and shared by all callers.
   */
  private static final Set<String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new LinkedHashSet<String>(16);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
  }

  static {
    _jspx_imports_classes = new LinkedHashSet<String>(14);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.NoCache");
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
   * Both fields are volatile so that the double-checked lazy setup in the two getters below
   * publishes a fully built object to other threads.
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
   * Builds the factory on first use. The unsynchronized check skips the lock once the field is
   * set. The second check inside the lock stops two racing threads from both building one.
   */
  public ExpressionFactory _jsp_getExpressionFactory() {
    if( _el_expressionfactory == null ) {
      synchronized (this) {
        if( _el_expressionfactory == null ) {
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  /**
   * Same lazy, double-checked pattern as the expression factory, keyed to this servlet's config.
   */
  public InstanceManager _jsp_getInstanceManager() {
    if( _jsp_instancemanager == null ) {
      synchronized (this) {
        if( _jsp_instancemanager == null ) {
          _jsp_instancemanager = InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return _jsp_instancemanager;
  }

  /**
   * No setup or teardown is needed; all per-request state lives in local variables of _jspService.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
        throws IOException, ServletException {

    // Error dispatches skip the method check, so the page can render for a failed request whatever
    // its method was.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; no page context is created.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD is refused with 405 before any output is produced.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    final PageContext pageContext;
    final HttpSession session;
    final ServletContext application;
    final javax.servlet.ServletConfig config;
    JspWriter out = null;
    final Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // Arguments are the error page to forward to, a required session, an 8192-character buffer
      // and auto-flush. Because a session is required, the session used below is never created
      // lazily later.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n");
 // The bundle markup is computed first but printed only later, inside the head element.
 String bundle = AssetManager.atBundle(session, application, request); 
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 
        // These headers still take effect after the blank lines above, because that output is only
        // in the 8192-character buffer and the response is not yet committed.
        response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
        response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
        response.setHeader("Pragma", "no-cache");

        // The start time feeds the rendering-time comment written near the footer.
        long tStart = System.currentTimeMillis();

        // Runs before the three session reads below. The Accept-Language header is passed as
        // received and is null when the browser sends none.
        start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

        LContext contesto = (LContext)session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder)session.getAttribute("TPF_DECODER");
        LUser utente = (LUser)session.getAttribute("TPF_USER");

        // The stored error is shown once. The attribute is removed as soon as it is read, so a
        // reload shows an empty message; with no stored error the text stays empty.
        String errore = "";
        LErrors err = (LErrors)session.getAttribute("TPF_ERRORI");
        if (err != null) {
            errore  = err.getError();
            err = null; 
            session.removeAttribute("TPF_ERRORI");
        }

        HtmlGeneratorEx h = new HtmlGeneratorEx(contesto, decoder);

        // Layout preferences are created once per session on first visit and reused on every later
        // page.
        LayoutPrefsContainer lcontainer = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
        if (lcontainer==null) {
            lcontainer = new LayoutPrefsContainer(application, request);
            session.setAttribute("LAYOUT_PREFS", lcontainer);
        }

        // The web-app base prefixes the form action, the font URL and the image path, so all of
        // them follow the deployment context.
        String strWebApp = Web.getWebApp(request);
        String strImg = strWebApp+"/img";

        NoCache.getCurrentTheme(request, contesto);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print(bundle);
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Becomes true only when the envMode system property is absent or exactly "production"; any
      // other value, including a different letter case, gives false.
      out.print(System.getProperty("envMode", "production").equals("production") );
      out.write("\n  </script>\n\n  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");
 // Logged-on users see the title text directly; otherwise it first passes through the layout
 // container's securedString with "-" as the second argument.
 if (utente.userLoggedOn()) { 
      out.write("\n    <title>");
      out.print( "Acme QueueMetrics version 26.10.3" );
      out.write("</title>\n  ");
 } else { 
      out.write("\n    <title>");
      out.print( lcontainer.securedString("Acme QueueMetrics version 26.10.3", "-") );
      out.write("</title>\n  ");
 } 
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print( NoCache.favicon(request, contesto) );
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // The context integer is printed bare and the error text is escaped to fit inside double
      // quotes. With no pending error and a setting of 0, the call reads doOnLoad(0, "").
      out.print(contesto.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errore));
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");
 
        String cssClass = "";


        // The body class is chosen from the request's real file path by substring tests; the first
        // test that matches wins.
        String realPath = application.getRealPath(request.getServletPath()) ;

        // For example, a path ending in qm_adm/users.jsp matches none of the named pages and ends
        // in the fallback as "qm-plain qm-admin". A path containing reports.jsp gets "qm-reports"
        // even under qm_adm, because the admin suffix is added only in the fallback branch.
        if (realPath.contains("synchronizer.jsp")) {
            cssClass = "qm-synchro";
        }
        else if (realPath.contains("reports.jsp")) {
            cssClass = "qm-reports";
        }
        else if (realPath.contains("homepage")) {
            cssClass = "qm-homepage";
        }
        else if (realPath.contains("qa.jsp")) {
            cssClass = "qm-qa";
        }
        else if (realPath.contains("qap.jsp")) {
            cssClass = "qm-qap";
        }
        else if (realPath.contains("memo.jsp")) {
            cssClass = "qm-memo";
        }
        else if (realPath.contains("transcription.jsp")) {
            cssClass = "qm-transcription";
        }
        else {
            cssClass = "qm-plain";
            if (realPath.contains("qm_adm")) {
                cssClass = cssClass + " qm-admin";
            }
        }


      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print(cssClass);
      // The header form posts to the web-app's /tpf address and carries two hidden fields that
      // start empty.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print( strWebApp+"/tpf");
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // Both logo branches keep the home click target and tooltip; only the class name goes through
 // securedString for anonymous visitors.
 if (utente.userLoggedOn()) { 
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
 } else { 
      out.write("\n      <div class=\"");
      out.print(lcontainer.securedString("qm-logo",""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
 } 
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print(decoder.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print(lcontainer.getLogo());
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 // Name and class description are escaped with Str.safeHtml because they come from user data and
 // are placed straight into the markup.
 if (utente.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      out.print( Str.safeHtml(utente.getRealName()) );
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml(utente.getDesClasse()) );
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print(decoder.k("hdr_links"));
      out.write("\">\n\n\n        ");
 // The whole link block is written only for a logged-on user; an anonymous visitor gets an empty
 // navigation container.
 if (utente.userLoggedOn()) { 

          // Task links need the user to hold the TASKS key. The counter in the context only
          // selects which of the two branches writes the link.
          if (utente.hasKey("TASKS")) {
              
              if (contesto.getI("TASKS_toBeDone") > 0) { 
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
               } else { 
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
               } 

              String rssTasks = contesto.getS("RSS_TASKS");
              // The RSS link appears only when the context holds a non-empty RSS_TASKS address,
              // and it opens in a separate window.
              if (rssTasks.length()>0) { 
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print(rssTasks);
      out.write("\" title=\"");
      out.print(decoder.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 
              }
          }


      // These five links are written for every logged-on user, whether or not the task links above
      // were shown.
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
 
        // The menu is rebuilt on every request from the current context, user and decoder, so
        // changes to rights or language show up at once.
        QmFlipMenu menu_qm = QmFlipMenu.generateQmFlipMenu( contesto, utente, decoder);
        out.println(menu_qm.drawHtml(contesto));
    
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');
 
		// Called after the header and menu are already in the buffer and before the application
		// mount point is written.
		FA.startTransactionIfNoUser(request, response, "qm_start", "");
		

      out.write("\n\n<style>\n\t@font-face {\n\t    font-family: \"Open Sans\";\n\t    src: url(");
      out.print(strWebApp);
      out.write("/img/fonts/OpenSans-Regular.ttf);\n\t}\n</style>\n\n");
      out.write("<div class=\"sk-cube-grid\" style=\"margin-top: 25%; margin: auto;\" id=\"spinner\">\n        <div class=\"sk-cube sk-cube1\"></div>\n        <div class=\"sk-cube sk-cube2\"></div>\n        <div class=\"sk-cube sk-cube3\"></div>\n        <div class=\"sk-cube sk-cube4\"></div>\n        <div class=\"sk-cube sk-cube5\"></div>\n        <div class=\"sk-cube sk-cube6\"></div>\n        <div class=\"sk-cube sk-cube7\"></div>\n        <div class=\"sk-cube sk-cube8\"></div>\n        <div class=\"sk-cube sk-cube9\"></div>\n</div>    ");
      out.write("\n\n<script>\n    var CurrentLanguage = ");
      // Both context strings are printed unquoted as script assignments, so they must already be
      // valid JavaScript expressions or the script block fails.
      out.print(contesto.getS("AT_LanguageLabels"));
      out.write(";\n    var EnvironmentSetup = ");
      out.print(contesto.getS("AT_cfg"));
      out.write(";\n</script>\n\n<div id=\"at\"></div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

    // If formatting with the localized pattern throws, the footer shows "LOCALE:" followed by the
    // decoder's locale instead of a date.
    String dateString = "";
    try {
         dateString = U.gtData(decoder.k("dateformat_completeshort"), new Date());
    } catch (Throwable ex) {
        dateString = "LOCALE:"+decoder.getLocale();
    }

      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 // Logged-on users get the footer logo link as is; anonymous visitors get both its class and its
 // target passed through securedString.
 if (utente.userLoggedOn()) { 
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendor.example");
      out.write("')\" >\n          </div>  \n        ");
 } else { 
      out.write("\n          <div class=\"");
      out.print(lcontainer.securedString("qm-footer-logo",""));
      out.write("\" onclick=\"myhref('");
      out.print(lcontainer.securedString("https://www.vendor.example",""));
      out.write("')\" >\n          </div>\n        ");
 } 
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print( strImg );
      out.write("/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
 // The time covers work from the start of this request up to this point; the rest of the footer is
 // not included.
 out.println("<!-- Page rendering took: "+(System.currentTimeMillis()-tStart)+"ms -->");
            // The session is dropped only here, after all session reads. Nothing later in the page
            // reads from it, and the abandon is marked in the HTML.
            if (contesto.defined("USER_SESSION_ABANDON")) { session.invalidate(); out.println("<!-- Session abandon -->"); }  
      out.write("\n\n      ");
 // Anonymous visitors get the version text through securedString; logged-on users get it directly.
 // Both are followed by the formatted date.
 if (utente.userLoggedOn()) { 
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print( dateString );
      out.write("\n      ");
 } else { 
      out.write("\n          ");
      out.print(lcontainer.securedString("26.10.3 -"));
      out.write(' ');
      out.print( dateString );
      out.write("\n      ");
 } 
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
    } catch (Throwable t) {
      // SkipPageException marks a deliberate early end of the page, so it is neither reported nor
      // forwarded.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            // Output already sent to the client cannot be withdrawn, so it is flushed. Otherwise
            // the partial page is discarded so the error page starts from an empty buffer.
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (IOException e) {}
        // With a page context the throwable is handed to handlePageException, which forwards to
        // the error page. If the failure came before a page context existed, it is rethrown
        // wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, normal or failing, so each request's page context and writer go back
      // to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
