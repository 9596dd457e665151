/*
 * Renders the HTML page for editing one agent group. The page has a header with user links and the
 * flip menu, a form with name, description, security key and an icon picker, and the action
 * buttons. Below these come a table of the agents in the group and a footer. All data comes from
 * objects kept in the HTTP session: the LContext holding the TABAGENTGROUPS_* values, the LDecoder
 * for localized labels, the LUser and an optional LErrors, which start.initOggettiContesto is
 * called to prepare before they are read. The whole page sits inside one POST form aimed at the
 * application's /tpf path, and any exception during rendering is handed to the page context, which
 * forwards to /sys_errore_jsp.jsp.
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
 * Servlet built on the Jasper runtime base class: the container calls _jspService once per
 * request, and the static map and sets below reach the runtime through the three getters.
 */
public final class cfg2_005fagentgroups_005fedit_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Single shared factory used to obtain a PageContext at the start of each request and release it
   * in the finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Included header and footer fragments this page depends on, mapped to Long values the runtime
   * reads through getDependants; filled once in the static block and not changed afterwards.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // Initial capacity 3 matches the three fragments added just below.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  /**
   * Package and class import lists reported through getPackageImports and getClassImports; they
   * describe the page's declared imports to the runtime and are separate from this class's own
   * Java import statements.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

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
  }

  static {
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(15);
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
   * Both are created lazily on first use; volatile makes the double-checked locking in the two
   * getters hand a fully built object to other request threads.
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
    // The unsynchronized check avoids taking the lock on every call once the factory exists; the
    // second check inside the lock stops two threads that both saw null from each creating one.
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          // The expression factory is taken from the application-wide JspApplicationContext, so
          // every instance of this page shares the servlet context's factory.
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  public org.apache.tomcat.InstanceManager _jsp_getInstanceManager() {
    if (_jsp_instancemanager == null) {
      synchronized (this) {
        if (_jsp_instancemanager == null) {
          // Same double-checked pattern as above, keyed on the servlet config instead of the
          // servlet context.
          _jsp_instancemanager = org.apache.jasper.runtime.InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return _jsp_instancemanager;
  }

  /**
   * No per-instance setup or teardown is needed; all per-request state lives in the local
   * variables of _jspService.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

final java.lang.String _jspx_method = request.getMethod();
// Method filtering is skipped for error dispatches so that an error page reached from any HTTP
// method still renders. Outside error dispatch, OPTIONS is answered with only an Allow header and
// no body. Any method other than GET, POST or HEAD gets 405; for example, a PUT request gets 405
// with the same Allow list.
if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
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
    // Arguments: error page /sys_errore_jsp.jsp, session required, a buffer of 8192 characters,
    // autoflush on. Because output is buffered and only blank lines are written before the
    // no-cache headers further down, those headers can still be set.
    pageContext = _jspxFactory.getPageContext(this, request, response, "/sys_errore_jsp.jsp", true, 8192, true);
    _jspx_page_context = pageContext;
    application = pageContext.getServletContext();
    config = pageContext.getServletConfig();
    session = pageContext.getSession();
    out = pageContext.getOut();
    _jspx_out = out;

    out.write("\n\n\n\n\n\n\n\n\n\n");

        FA.startTransactionIfNoUser(request,response,"qm_start","");

    out.write('\n');
 
    // The asset bundle markup is computed here but printed only inside the head element below.
    String basicBundle = AssetManager.basicBundle(session, application, request);

    out.write('\n');
    out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

/////////////// Assicuriamoci che non vengano fatte cache al cliente (browser cache!)

    response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
    response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
    response.setHeader("Pragma", "no-cache");


/////////////// Inizia veramente

    long pageStart = System.currentTimeMillis();

    // Called before the four session attributes are read. contesto, decoder and user are cast and
    // used without null checks, so a missing one throws a NullPointerException on first use, which
    // the catch block sends to the error page. pageStart, taken just above, is used in the footer
    // to report render time.
    start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));

    LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
    LUser user = (LUser) session.getAttribute("TPF_USER");
    LErrors errori = (LErrors) session.getAttribute("TPF_ERRORI");
    String labelErrore = "";

    // Errors are shown only once: the message is copied into labelErrore and the attribute is
    // removed, so a later reload shows nothing. With no LErrors in the session, labelErrore stays
    // empty.
    if (errori != null) {
        labelErrore = errori.getError();
        errori = null;
        session.removeAttribute("TPF_ERRORI");
    }

    HtmlGeneratorEx htmlGen = new HtmlGeneratorEx(contesto, decoder);

   LayoutPrefsContainer prefs = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
   // Layout preferences are built on the first page a session renders and then reused from the
   // session by later pages.
   if (prefs == null) {
     prefs = new LayoutPrefsContainer(application, request);
     session.setAttribute("LAYOUT_PREFS", prefs);
   }
  String appname = Web.getWebApp(request);
  String cur_theme = NoCache.getCurrentTheme(request, contesto);

    out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
    out.print(
          basicBundle
        );
    out.write("\n\n  <script>\n      window.isProduction = ");
    // Prints true when the envMode system property is unset or equals "production", and false for
    // any other value such as "dev".
    out.print(
          System.getProperty("envMode", "production").equals("production")
        );
    out.write("\n  </script>\n\n  ");
    out.print(
          AssetManager.hotReload(session, application, request)
        );
    out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print(
          "UTF-8"
        );
    out.write("\" />\n  ");
  // Logged-on users get the fixed title string; otherwise the title goes through
  // prefs.securedString with "-" as its second argument. The same logged-on split recurs for the
  // logo, the footer logo and the footer version text.
  if (user.userLoggedOn()) { 
    out.write("\n    <title>");
    out.print(
            "Acme QueueMetrics version 26.10.3"
          );
    out.write("</title>\n  ");
  } else {
    out.write("\n    <title>");
    out.print(
            prefs.securedString("Acme QueueMetrics version 26.10.3","-")
          );
    out.write("</title>\n  ");
  }
    out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
    out.print(
          NoCache.favicon(request, contesto)
        );
    out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
    out.print(
             contesto.getI("WEB_DisableBackHistory")
        );
    out.write(',');
    out.write(' ');
    out.write('\"');
    // labelErrore lands inside a double-quoted JavaScript string passed to doOnLoad, which is why
    // it goes through Tag.safeJSParmContent rather than HTML escaping.
    out.print(
          it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(labelErrore)
        );
    out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

  String page_css_classes = "";
  String pagePath = application.getRealPath(request.getServletPath());

  // The first matching substring wins, in the order listed. Example: a real path ending in
  // qm_adm/cfg2_agentgroups_edit.jsp matches none of the seven names and takes the else branch;
  // because it contains qm_adm, the result is "qm-plain qm-admin".
  if (pagePath.contains("synchronizer.jsp")){
    page_css_classes += "qm-synchro";
  }
  else if (pagePath.contains("reports.jsp")){
    page_css_classes += "qm-reports";
  }
  else if (pagePath.contains("homepage")){
    page_css_classes += "qm-homepage";
  }
  else if (pagePath.contains("qa.jsp")){
    page_css_classes += "qm-qa";
  }
  else if (pagePath.contains("qap.jsp")){
    page_css_classes += "qm-qap";
  }
  else if (pagePath.contains("memo.jsp")){
    page_css_classes += "qm-memo";
  }
  else if (pagePath.contains("transcription.jsp")){
    page_css_classes += "qm-transcription";
  }
  else {
      page_css_classes += "qm-plain";
      if(pagePath.contains("qm_adm")) {
              page_css_classes += " qm-admin";
      }
  }

    out.write("\n\n<body class=\"qm-scrollbar qm-include ");
    out.print( page_css_classes );
    // Everything from the header to the footer sits inside this single POST form. Its action is
    // the web app path from Web.getWebApp followed by /tpf, and the two hidden inputs carry a verb
    // and one parameter.
    out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
    out.print(appname);
    out.print("/tpf");
    out.write("\" encoding=\"");
    out.print("UTF-8");
    out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
    out.print("TPF_VERBO");
    out.write("\" value=\"\">\n  <INPUT TYPE=\"hidden\" name=\"");
    out.print("TPF_XPAR1");
    out.write("\" value=\"\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
  if (user.userLoggedOn()) { 
    out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
    out.print(decoder.k("hdr_qmlogo_returntohomelink"));
    out.write("\" >\n      </div>  \n    ");
  } else { 
    out.write("\n      <div class=\"");
    out.print(prefs.securedString("qm-logo",""));
    out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
    out.print(decoder.k("hdr_qmlogo_returntohomelink"));
    out.write("\" >\n      </div>\n    ");
  }
    out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
    out.print(decoder.k("hdr_qmlogo_returntohomelink"));
    out.write("\">\n      <img src=\"");
    out.print(prefs.getLogo());
    out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
  if (user.userLoggedOn()) { 
    out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
    // Both values come from the user record and are placed as HTML text, so each is escaped with
    // Str.safeHtml.
    out.print(Str.safeHtml(user.getRealName()));
    out.write(' ');
    out.write('|');
    out.write(' ');
    out.print(Str.safeHtml(user.getDesClasse()));
    out.write("\n          </div>\n      ");
  } 
    out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
    out.print(decoder.k("hdr_links"));
    out.write("\">\n\n\n        ");
  // The tasks link requires the TASKS key and is written whether or not TASKS_toBeDone is
  // positive. The RSS link appears only when RSS_TASKS is a non-empty string and opens in a window
  // named _new.
  if (user.userLoggedOn()) { 
if(user.hasKey("TASKS")) { 
      if(contesto.getI("TASKS_toBeDone") > 0 ) { 
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
     } else { 

    out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print(decoder.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
    }

      String rssTasks = contesto.getS("RSS_TASKS");
              if( rssTasks.length() > 0 ) { 
          out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
          out.print(rssTasks);
          out.write("\" title=\"");
          out.print(decoder.k("hdr_tasks_rss"));
          out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
                 } 
              
              
            } 
    // These remaining header links sit inside the logged-on branch, so a visitor who is not logged
    // on gets an empty header-buttons container.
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
    // The menu is built anew on each request from contesto, user and decoder and printed inside
    // the xMenu1 container.
    QmFlipMenu qmFlipMenu = QmFlipMenu.generateQmFlipMenu(contesto, user, decoder);
    out.println(qmFlipMenu.drawHtml(contesto));

    out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
    out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
    out.write('\n');

    
    decoder.load("masterkeyAbilitato", "masterkey_abilitato.txt", 0, 1);
    String noStyle = "";
    // Count read from TABAGENTGROUPS_opt_n_users; the Delete button below is enabled only when
    // this is 0 and the group already exists.
    int nUsers = contesto.getI("TABAGENTGROUPS_opt_n_users");

    // Local helper that renders the icon palette and records which row matches the group's current
    // icon. setFocus and setSelectedBorderStyle must be called before getIconSet, and
    // getSelectedIconId gives a meaningful value only after getIconSet has run.
    class iconFinder {
        private String icon_border_style = "";
        private String focusIcon = "";
        /**
         * Stays 0 when no icon matches, so group_icon_sel then points at the first icon even
         * though no icon is drawn with a border.
         */
        private int focusIconid = 0;

        public void setFocus(String icon) {
            focusIcon = icon;
        } // setFocus

        public void setSelectedBorderStyle(String style) {
            icon_border_style = style;
        }

        public int getSelectedIconId(){
            return focusIconid;
        }

        public String getSelectedBorderStyle(){
            return icon_border_style;
        }

        /**
         * Builds one IMG tag per row of tabIconSet, using column 0 as a file name appended to
         * icon_url. The row equal to focusIcon gets 5px padding plus the border; the others get
         * 6px and no border, which is the same pair selIcon applies on click. Example: rows a.png,
         * b.png and c.png with focus b.png give ids iconid_0 to iconid_2, only iconid_1 bordered,
         * and focusIconid 1. If a name appears twice, both rows are bordered and focusIconid keeps
         * the later index. An empty table yields an empty string.
         */
        public String getIconSet(String icon_url,LTable tabIconSet) {
            StringBuffer  result = new StringBuffer();
            boolean isFocus;
            int numIcons = tabIconSet.numRows();
            for (int nIcon = 0; nIcon < numIcons; nIcon++) {
                isFocus = false;
                String thisIcon = tabIconSet.getS(nIcon, 0);
                if (focusIcon.equals(thisIcon)) {
                    isFocus = true;
                    focusIconid = nIcon;
                }

                // For the onClick handler the file name is escaped twice: first for a
                // single-quoted JavaScript string, then for the double-quoted HTML attribute
                // around it. src and alt need only HTML escaping.
                result.append("<IMG HEIGHT=\"20\", WIDTH=\"20\", " +
                  (isFocus ? 
                    "style='padding: 5px; border-radius: 6px; border:" +icon_border_style+ ";'"
                    :
                    "style='padding: 6px; border-radius: 6px;'")+
                    " onClick=\"selIcon(" + nIcon + ",'" + Str.safeHtml(Tag.safeJSParmContent(thisIcon)) + "');\" src='" + Str.safeHtml(icon_url + thisIcon) + "'" +
                            " alt='" + Str.safeHtml(thisIcon) + "' id='iconid_" + nIcon + "' />");
            }

            return result.toString();
        } // getIconSet
    } // iconfinder


    // This border style affects only the first render; selIcon builds its border from
    // window.Colors when the user clicks another icon.
    iconFinder myIconFinder = new iconFinder();
    myIconFinder.setSelectedBorderStyle("thin solid lightgrey");
    myIconFinder.setFocus(contesto.getS("TABAGENTGROUPS_group_icon"));
    String icon_list = myIconFinder.getIconSet (
            "../img/agent_groups/", 
            contesto.getLt("AGENTGROUPS_ICONSET")
    );

        // Read only after getIconSet, because focusIconid is set during that loop. It seeds
        // group_icon_sel so that selIcon knows which icon to un-highlight on the first click.
        int selIconId=myIconFinder.getSelectedIconId(); 
    // The client script empties TPF_VERBO and TPF_XPAR1 after load and focuses the name field.
    // selIcon writes the chosen file name into the read-only icon input and moves the highlight
    // away from the index stored in group_icon_sel. clearIcon only empties the input and leaves
    // the highlight and the stored index as they were.
    out.write("\n<script>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
    out.print("TPF_VERBO");
    out.write(".value = \"\";\n\tdocument.forms[0].");
    out.print("TPF_XPAR1");
    out.write(".value = \"\";\n\n  setFocus( \"TABAGENTGROUPS_group_name\" );\n}\n</script>\n\n<script javascript>\n    function selIcon(iconIdVal, iconName) {\n        document.getElementById('TABAGENTGROUPS_group_icon').value = iconName;\n        var oldIconIdVal = document.getElementById('group_icon_sel').value;\n        var oldIconId = \"iconid_\" + oldIconIdVal;\n        var iconId = \"iconid_\" + iconIdVal;\n        document.getElementById('group_icon_sel').value = iconIdVal;\n        document.getElementById(oldIconId).style.border = \"\";        \n        document.getElementById(oldIconId).style.padding = \"6px\";\n\n        //Border style override cosi posso usare window.Colors per i colori dei temi\n        const borderStyle = \"thin solid \" + window.Colors[\"primary\"]\n        document.getElementById(iconId).style.border = borderStyle;        \n        document.getElementById(iconId).style.padding = \"5px\";\n    }\n\n    function clearIcon(){\n        document.getElementById('TABAGENTGROUPS_group_icon').value = \"\";\n    }\n</script>\n\n<div class=\"qm-form-body L-column L-gap-32\">\n");
    out.write("  <div class=\"L-column L-gap-24\">\n    <div class=\"L-row L-justify-spacebetween\">\n      <h2>");
    out.print(decoder.k("edit_record_groups_title"));
    out.write("</h2>\n      <!------------ Not editable items ---------------->\n      ");
    // Shows the group id from TABAGENTGROUPS_id_group as a non-editable field next to the heading.
    out.print(
          GarlevanHtml.sysFields(contesto, decoder, "TABAGENTGROUPS", "edit_record_id", contesto.getS("TABAGENTGROUPS_id_group")) 
        );
    out.write("\n    </div>\n\n    <div class=\"L-column L-gap-24\">\n      <div class=\"L-row L-gap-24\">\n        <div class=\"L-column L-gap-8 L-width-25\">\n          <label for=\"TABAGENTGROUPS_group_name\">");
    out.print(decoder.k("edit_record_name"));
    out.write("</label>\n          <div>");
    // noStyle is empty here, and the same empty value is later written into the style attribute
    // of the icon input.
    out.print(htmlGen.textBox("TABAGENTGROUPS_group_name", true, noStyle, 50));
    out.write("</div>\n        </div>\n\n        <div class=\"L-column L-gap-8  L-width-50\">\n          <label for=\"TABAGENTGROUPS_group_description\">");
    out.print(decoder.k("edit_record_description"));
    out.write("</label>\n          <div>");
    out.print(htmlGen.textBox("TABAGENTGROUPS_group_description", true, noStyle, 250));
    out.write("</div>\n        </div>\n      </div>\n      <div class=\"L-row L-gap-24 L-align-flexstart\">\n        <div class=\"L-column L-gap-8 L-width-25\">\n          <label>");
    out.print(decoder.k("edit_record_icon")); 
    out.write("</label>\n          <div class=\"L-grid-box qm-scrollbar\">\n            ");
    out.print(icon_list);
    out.write("\n            <input type=\"hidden\" id=\"group_icon_sel\" name=\"group_icon_sel\" value=\"");
    out.print(selIconId);
    out.write("\" />\n          </div>\n          <div class=\"L-grid L-gap-8 L-grid-template-31\">\n            <INPUT CLASS='qm-input Input' TYPE='textbox' NAME=\"TABAGENTGROUPS_group_icon\" ID=\"TABAGENTGROUPS_group_icon\" VALUE=\"");
    // This input is written directly instead of through htmlGen.textBox. Its readonly attribute
    // and fixed ID are what selIcon and clearIcon rely on, and its value is HTML-escaped because
    // it is placed inside an attribute.
    out.print(Str.safeHtml(contesto.getS("TABAGENTGROUPS_group_icon"))); 
    out.write("\" MAXLENGTH='250' STYLE=\"");
    out.print(noStyle);
    out.write("\" readonly=\"yes\" >\n            ");
    out.print(htmlGen.buttonScript(decoder.k("art_featureDelBtn"),true, "", "clearIcon()", "Q-button-secondary"));
    out.write("\n          </div>\n        </div>\n\n        <div class=\"L-column L-gap-8\">\n          <label for=\"TABAGENTGROUPS_read_key\">");
    out.print(decoder.k("edit_record_securitykey"));
    out.write("</label>\n          <div>");
    out.print(htmlGen.textBox("TABAGENTGROUPS_read_key", true, noStyle, 30));
    out.write("</div>\n        </div>\n      </div>\n    </div>\n\n    <div class=\"L-row L-justify-spacebetween\">\n        ");
    // Back sends the list verb qm_cfg2_agentgroups_list and is always enabled.
    out.print(htmlGen.iconButton("<span garlevan-icon='chevron-left'></span>" + decoder.k("edit_record_back"), true, "", "qm_cfg2_agentgroups_list", "","Q-button-tertiary"));
    out.write("\n        <div class=\"L-row L-gap-16\">\n            ");
    // New, Clone and Save share the verb qm_cfg2_agentgroups_edit and differ only by the parameter
    // N, C or S. New and Clone are enabled only for a saved group whose id is above 0, and Save is
    // always enabled. Example: a new record with id 0 has only Back and Save active; a group with
    // id 7 and 3 users enables New, Clone and Save but not Delete.
    out.print(htmlGen.button(decoder.k("edit_record_new") , contesto.getI("TABAGENTGROUPS_id_group") > 0, "", "qm_cfg2_agentgroups_edit", "N", "Q-button-secondary"));
    out.write("\n            ");
    out.print(htmlGen.button(decoder.k("edit_record_clone"), contesto.getI("TABAGENTGROUPS_id_group") > 0, "", "qm_cfg2_agentgroups_edit", "C", "Q-button-secondary"));
    out.write("\n            ");
    // Name and id are spliced into the deleteSingleRecord call as single-quoted JavaScript
    // arguments, so each goes through Tag.safeJSParmContent.
    out.print(htmlGen.buttonScript(decoder.k("edit_record_delete"), contesto.getI("TABAGENTGROUPS_id_group") > 0 && nUsers == 0, "", "deleteSingleRecord('qm_cfg2_agentgroups','"+Tag.safeJSParmContent(contesto.getS("TABAGENTGROUPS_group_name"))+"','"+Tag.safeJSParmContent(contesto.getS("TABAGENTGROUPS_id_group"))+"')", "Q-button-secondary"));
    out.write("\n        </div>\n        ");
    out.print(htmlGen.button(decoder.k("edit_record_save"), true , "", "qm_cfg2_agentgroups_edit", "S"));
    out.write("\n    </div>\n  </div>\n\n  <div class=\"L-column L-gap-24\">\n      <h3 class=\"L-heading-divider\">");
    out.print(decoder.k("edit_record_groups_agentsingroup"));
    out.write("</h3>\n      <div>\n      ");
 
      // Columns 0 and 1 of TABAGENTGROUPS_opt_list_users become the code and name columns, each
      // rendered through SafeHtmlDecor. An empty list shows the noagents message instead of an
      // empty table.
      SmartTable table = new SmartTable("x", contesto.getLt("TABAGENTGROUPS_opt_list_users"));
      table.addColumn(decoder.k("edit_record_groups_code"), 0, "100", new SafeHtmlDecor());
      table.addColumn(decoder.k("edit_record_groups_name"),        1, "200", new SafeHtmlDecor());

      if (table.numRows() > 0) {
          table.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");
          out.println(table.render());
      } else {
          out.println("<div class=\"qm-admin-agents-warning\">" + decoder.k("edit_record_groups_noagents") + "</div>");
      }
    
    out.write("\n      </div>\n  </div>\n</div>\n\n");
    out.write('\n');
    out.write("\n</div>\n</main>\n\n");
    out.write('\n');
    out.write(' ');
    out.write(' ');
 
  String dateGeneration = "";
  // Any Throwable from formatting the date with the decoder's dateformat_completeshort pattern
  // falls back to "LOCALE:" plus the decoder's locale, so the footer still renders.
  try{
    dateGeneration = U.gtData( decoder.k("dateformat_completeshort"), new Date());
  } catch(Throwable t){
    dateGeneration = "LOCALE:" + decoder.getLocale();
  }
    out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
  if (user.userLoggedOn()) { 
    out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
    out.print("https://www.vendor.example");
    out.write("')\" >\n          </div>  \n        ");
  } else { 
    out.write("\n          <div class=\"");
    out.print(prefs.securedString("qm-footer-logo",""));
    out.write("\" onclick=\"myhref('");
    out.print(prefs.securedString("https://www.vendor.example",""));
    out.write("')\" >\n          </div>\n        ");
  }
    out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
    out.print(appname);
    out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");

        // The elapsed time since pageStart goes into an HTML comment. It covers everything written
        // up to this point, but not the rest of the footer or the final flush.
        out.println("<!-- Page rendering took: "+(System.currentTimeMillis()-pageStart)+"ms -->");
        // The session is invalidated only after every session read this page performs. The rest of
        // the footer uses local references such as user and prefs, so rendering finishes normally.
        if (contesto.defined("USER_SESSION_ABANDON")) {
                session.invalidate();
                out.println("<!-- Session abandon -->");
        }

    
    out.write("\n\n      ");
 // Same logged-on split as the title: logged-on users see the plain version prefix before the
 // generation date, and others see it through prefs.securedString.
 if (user.userLoggedOn()) { 
    out.write("\n          ");
    out.print("26.10.3 - ");
    out.write(' ');
    out.print(dateGeneration);
    out.write("\n      ");
  } else { 
    out.write("\n          ");
    out.print(prefs.securedString("26.10.3 -"));
    out.write(' ');
    out.print(dateGeneration);
    out.write("\n      ");
  } 
    out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
    out.write("\n\n</div>\n\n</FORM>\n\n");
    out.write("\n</body>\n</html>\n");
    out.write('\n');
  } catch (java.lang.Throwable t) {
    // SkipPageException ends the page without error handling. For any other throwable, output that
    // is already committed is flushed as it is, while uncommitted buffered output is discarded so
    // the error page starts on a clean response. handlePageException then forwards to the error
    // page; a failure before the page context existed is rethrown as a ServletException.
    if (!(t instanceof javax.servlet.jsp.SkipPageException)){
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0) {
        try {
          if (response.isCommitted()) {
            out.flush();
          } else {
            out.clearBuffer();
          }
        } catch (java.io.IOException e) {}
      }
      if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      else throw new ServletException(t);
    }
  } finally {
    // Runs after both normal completion and handled exceptions, returning the page context to the
    // shared factory.
    _jspxFactory.releasePageContext(_jspx_page_context);
  }
}
}
