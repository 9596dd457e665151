/*
 * Renders a page with a form for editing one record, whose values are read from the session
 * context under keys starting with TABIVR_. _jspService runs top to bottom in a fixed order. It
 * filters the HTTP method, binds a page context and loads the per-session objects (context,
 * decoder, user, pending errors, layout prefs). It then writes the shared header, the record form
 * and the footer inside one POST form, and finally releases the page context. Pending errors are
 * consumed once and removed from the session, and layout prefs are created at most once per
 * session. The two lazy getters cache container objects per servlet instance.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.Tag;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public final class cfg2_005fivr_005fedit_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {
	
  /**
   * One factory shared by every instance; it supplies the page context at the start of each
   * request and takes it back at the end.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // The included header and footer fragments, each with a recorded timestamp, are reported
    // through getDependants so the container can tell when one of them changes.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
  }

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Insertion-ordered sets returned by getPackageImports and getClassImports; the capacities of
    // 16 and 14 only size the sets and do not limit them.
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
   * Both fields are volatile because the getters below read them outside the lock; without
   * volatile, another thread could see a reference before the object is fully published.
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
   * Double-checked locking: the unlocked check skips synchronization once the factory is cached,
   * and the second check under the lock stops two racing threads from both assigning it.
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
   * Same lazy, locked pattern as the expression factory, building the instance manager from this
   * servlet's config on first use.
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
   * No per-instance setup or teardown is needed, because every piece of state this page uses lives
   * in the session or the request.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Builds the whole response in one pass, writing each HTML part straight to the buffered writer,
   * and hands any failure to the error page.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for error dispatches, so the page can still render when
    // forwarded to as an error page, whatever method the original request used.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, such as PUT or DELETE, gets a 405 with the same Allow list.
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
      // The arguments are the error page, whether a session is needed (true, so session is never
      // null here), a buffer of 8192 bytes, and autoflush set to true.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/sys_errore_jsp.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n");
      // Runs before any session object is read below, so those reads see whatever state this call
      // sets up.
      it.garlevan.app.queuemetrics.FA.startTransactionIfNoUser(request,response,"qm_start","");
      out.write('\n');
      String assetBundle = AssetManager.basicBundle(session, application, request);
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
   // These no-cache headers can still be added here because only blank lines have been written so
   // far and the 8 KB buffer has not been flushed; moving them after the HTML output could place
   // them after the response is committed.
   response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT");
   response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
   response.setHeader("Pragma","no-cache");

   // Start time for the render duration that the footer prints as an HTML comment.
   long PAG_TIME_start= System.currentTimeMillis();

   // Must come before the four getAttribute reads below, which cast the TPF_ session attributes
   // straight to their container types.
   start.initOggettiContesto(session,application,request.getHeader("Accept-Language"));

   LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
   LDecoder decodifiche = (LDecoder) session.getAttribute("TPF_DECODER");
   LUser utente = (LUser) session.getAttribute("TPF_USER");
   LErrors errori = (LErrors) session.getAttribute("TPF_ERRORI");

   // The pending error is shown only once: its text is copied into errmsg and the attribute is
   // removed, so a reload does not show it again. With no pending error, errmsg stays empty.
   String errmsg = "";
   if (errori!=null) {
     errmsg = errori.getError();
     errori = null;
     session.removeAttribute("TPF_ERRORI");
   }

   HtmlGeneratorEx generatore  = new HtmlGeneratorEx(contesto, decodifiche);

   // Created on the first request of a session and reused after that, so later pages share the
   // same prefs object.
   LayoutPrefsContainer prefsContainer = (LayoutPrefsContainer) session.getAttribute("LAYOUT_PREFS");
   if (prefsContainer == null) {
      prefsContainer = new LayoutPrefsContainer(application,request);
      session.setAttribute("LAYOUT_PREFS",prefsContainer);
   }

   String webapp = it.garlevan.tpf.Web.getWebApp(request);

   it.garlevan.app.queuemetrics.html.NoCache.getCurrentTheme(request,contesto);

      out.write("\n\n<!DOCTYPE HTML>\n<html>\n<head>\n\n  ");
      out.print( assetBundle );
      out.write("\n\n  <script>\n      window.isProduction = ");
      // Prints true unless the envMode system property is set to a value other than "production";
      // when the property is unset, the default "production" gives true.
      out.print( System.getProperty("envMode", "production").equals("production"));
      out.write("\n  </script>\n\n  ");
      out.print( AssetManager.hotReload(session, application, request) );
      out.write("\n\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n  ");

    // Logged-on users get the title string as is; for anyone else the same string is passed
    // through securedString with "-" as its second argument.
    if (utente.userLoggedOn()) {
    
      out.write("\n    <title>");
      out.print( "Vendorco QueueMetrics version 26.10.3");
      out.write("</title>\n  ");

    } else {
    
      out.write("\n    <title>");
      out.print( prefsContainer.securedString("Vendorco QueueMetrics version 26.10.3","-") );
      out.write("</title>\n  ");
      }
    
      out.write("\n\n  <meta name=\"robots\" content=\"noindex\">\n  <meta name=\"keywords\" content=\"\" />\n  <meta name=\"description\" content=\"\" />\n\n  ");
      out.print(it.garlevan.app.queuemetrics.html.NoCache.favicon(request, contesto));
      out.write("\n\n  <script>\n    window.addEventListener('load', function() {\n      doOnLoad(");
      // doOnLoad receives the WEB_DisableBackHistory integer and the pending error. The error is
      // escaped with safeJSParmContent because it is placed inside a double-quoted JavaScript
      // string literal.
      out.print( contesto.getI("WEB_DisableBackHistory") );
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print( it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errmsg) );
      out.write("\");\n      addLocationAndThemeClasses();\n    });\n  </script>\n\n  <script type=\"text/javascript\">\n\n      function myhref(web){\n        window.location.href = web;\n      }\n\n      function getPageName(url) {\n        var index = url.lastIndexOf(\"/\") + 1;\n        var filenameWithExtension = url.substr(index);\n        var filename = filenameWithExtension.split(\".\")[0];\n        return filename;\n      }\n\n      function addLocationAndThemeClasses() {\n        var body = document.getElementById(\"xBody\");\n        body.classList.add(\"page_\" + getPageName(location.href));\n        body.classList.add(window.Colors[\"theme-classname\"]);\n      }\n\n  </script>\n\n  <script>\n    function toggleMenu() {\n      var buttons = document.querySelector('.header-buttons');\n      buttons.classList.toggle('show');\n      console.log('toggleMenu', buttons);\n    }\n  </script>\n\n</head>\n\n");

    // The body class is chosen by the first substring that matches, tested in this order. For
    // example, a path like /qm_adm/cfg2_ivr_edit.jsp matches none of the page names, so it falls
    // to the last branch and becomes "qm-plain qm-admin".
    String realPath = application.getRealPath(request.getServletPath());

  	String addsClassName = "qm-plain";
  	if (realPath.contains("synchronizer.jsp")) {
      addsClassName = "qm-synchro";
    } else if (realPath.contains("reports.jsp")) {
      addsClassName = "qm-reports";
  	} else if (realPath.contains("homepage")) {
  	  addsClassName = "qm-homepage";
  	} else if (realPath.contains("qa.jsp")) {
  	  addsClassName = "qm-qa";
    } else if (realPath.contains("qap.jsp")) {
      addsClassName = "qm-qap";
    } else if (realPath.contains("memo.jsp")) {
      addsClassName = "qm-memo";
    } else if (realPath.contains("transcription.jsp")) {
      addsClassName = "qm-transcription";
  	} else {
      if (realPath.contains("qm_adm")) {
        addsClassName +=  " qm-admin";
      }
  	}

    
      out.write("\n\n<body class=\"qm-scrollbar qm-include ");
      out.print( addsClassName );
      // The single form wraps header, body and footer and posts to the webapp path plus "/tpf".
      // Its hidden verb and parameter fields start empty, and onLoadApplicativo clears them again.
      out.write(" \" id=\"xBody\" >\n<header>\n  <a name=\"top\"></a>\n  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(webapp);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"");
      out.print( "" );
      out.write("\">\n  <INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"");
      out.print( "" );
      out.write("\">\n  <div id=\"xPanel\">\n\n  <!-- start -->\n  <div class=\"qm-header\">\n\n    ");
 // The logo class is written as is for logged-on users and passed through securedString otherwise,
 // the same split used for the title.
 if (utente.userLoggedOn()) {
    
      out.write("\n      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decodifiche.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>  \n    ");
 } else {
    
      out.write("\n      <div class=\"");
      out.print( prefsContainer.securedString("qm-logo","") );
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decodifiche.k("hdr_qmlogo_returntohomelink"));
      out.write("\" >\n      </div>\n    ");
 } 
    
      out.write("\n\n    <!-- customer logo -->\n    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( decodifiche.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n      <img src=\"");
      out.print( prefsContainer.getLogo() );
      out.write("\" />\n    </div>\n\n    <!-- header menu -->\n    <div class=\"qm-user-options\">\n\n      ");
 if (utente.userLoggedOn()) { 
      out.write("\n          <div id=\"userInfo\" class=\"t1\">\n            ");
      // The user's real name and class description are escaped with Str.safeHtml before being
      // placed into the HTML.
      out.print(Str.safeHtml(utente.getRealName() ));
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print(Str.safeHtml(utente.getDesClasse() ));
      out.write("\n          </div>\n      ");
 } 
      out.write("\n\n      <div class=\"header-buttons-container\">\n        <button class=\"hamburger-menu\" id=\"hamburger\">\n          <span garlevan-icon='menu'></span>\n        </button>\n        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( decodifiche.k("hdr_links"));
      out.write("\">\n\n\n        ");
 // The header action links are written only for logged-on users; the tasks links also need the
 // TASKS key, and TASKS_toBeDone chooses which of the two link branches is written.
 if (utente.userLoggedOn()) { 
	    if (utente.hasKey("TASKS")) {
	      if (contesto.getI("TASKS_toBeDone") > 0) {
        
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"");
      out.print( "" );
      out.write("\" href=\"");
      out.print( "" );
      out.write("\" title=\"");
      out.print( decodifiche.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n            </a>");
 } else { 
        
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"");
      out.print( "" );
      out.write("\" href=\"");
      out.print( "" );
      out.write("\" title=\"");
      out.print( decodifiche.k("hdr_tasks"));
      out.write("\">\n                <span garlevan-icon='album'></span>\n              </a>");
 } 
        
	      // The RSS link appears only when RSS_TASKS is non-empty, and it opens in a separate
	      // window target.
	      String rssTasks = contesto.getS("RSS_TASKS");
	      if (rssTasks.length() > 0) {
	        
      out.write("\n              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"");
      out.print( "" );
      out.write("\" href=\"");
      out.print(rssTasks);
      out.write("\" title=\"");
      out.print( decodifiche.k("hdr_tasks_rss"));
      out.write("\" target = \"_new\" >\n                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n                </svg>\n              </a> \n            ");
 }
          } 
      out.write("\n        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"");
      out.print( "" );
      out.write("\" href=\"");
      out.print( "" );
      out.write("\" title=\"");
      out.print( decodifiche.k("hdr_resetquery"));
      out.write("\">\n          <span garlevan-icon='refresh'></span>\n        </a>\n\n        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"");
      out.print( "" );
      out.write("\" href= \"");
      out.print( "" );
      out.write("\" title=\"");
      out.print( decodifiche.k("hdr_user"));
      out.write("\">\n          <span garlevan-icon='info'></span>\n        </a>\n        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"");
      out.print( "" );
      out.write("\" href= \"");
      out.print( "" );
      out.write("\" title=\"");
      out.print( decodifiche.k("fp_licenceinfo"));
      out.write("\">\n          <span garlevan-icon='file-text'></span>\n        </a>\n        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print( decodifiche.k("hdr_qmlogo_returntohomelink"));
      out.write("\">\n          <span garlevan-icon='home'></span>\n        </a>\n        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"");
      out.print( "" );
      out.write("\" href= \"");
      out.print( "" );
      out.write("\" title=\"");
      out.print( decodifiche.k("hdr_logoff"));
      out.write("\">\n          <span garlevan-icon='sign-out'></span>\n        </a>\n\n\n        ");
 } 
      out.write("\n        </div>\n      </div>\n    </div>\n\n  </div>\n  <!-- end -->\n\n\n  <div id=\"xMenu1\">\n  ");
      // The flip menu is built from the context, user and decoder and drawn into xMenu1; println
      // adds a trailing newline after the markup.
      out.println(QmFlipMenu.generateQmFlipMenu(contesto, utente, decodifiche).drawHtml(contesto));
      // Hovering the hamburger shows the menu. On leave, a 300 ms timer hides it unless the leave
      // point falls inside the menu box, whose top is extended 16 px upward to cover the gap. For
      // example, with the menu top at 60, a pointer leaving at y=50 counts as inside (top is 44),
      // so the menu stays open. Entering the menu cancels the timer.
      out.write("\n  </div>\n\n</header>\n\n<script>\n  document.addEventListener('DOMContentLoaded', function() {\n    const hamburger = document.getElementById('hamburger');\n    const menu = document.querySelector('.header-buttons');\n    let hideTimeout = null;\n\n    hamburger.onclick = function(e) {\n      e.preventDefault()\n    }\n\n    hamburger.onmouseenter = function() {\n      clearTimeout(hideTimeout);\n      menu.classList.add('show');\n    };\n\n    hamburger.onmouseleave = function(e) {\n\n      hideTimeout = setTimeout(() => {\n        const position = $(\"#header-buttons\").position();\n        const height = $(\"#header-buttons\").outerHeight();\n        const width = $(\"#header-buttons\").outerWidth();\n\n        const left = position.left;\n        const right = position.left + width;\n        const top = position.top - 16;\n        const bottom = position.top + height;\n\n        // If cursor is NOT inside the menu area, hide it\n        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n          menu.classList.remove('show');\n");
      out.write("        }\n      }, 300);\n    };\n\n    menu.onmouseenter = function() {\n      clearTimeout(hideTimeout); \n    };\n\n    menu.onmouseleave = function() {\n      menu.classList.remove('show');\n    }\n\n    menu.addEventListener('click', function(event) {\n      event.stopPropagation();\n    });\n  });\n</script>\n \n<!-- IL corpo della pagina -->\n<main id=\"main-content\">\n<div id=\"xCorpo\" >\n");
      out.write('\n');

	// Calls decodifiche.load with the key masterkeyAbilitato, the file name
	// masterkey_abilitato.txt and the arguments 0 and 1 before the form below is drawn.
	decodifiche.load("masterkeyAbilitato","masterkey_abilitato.txt",0,1);

	// initial value for the edit text boxes
	String noStyle = "";
	
      // onLoadApplicativo clears both hidden fields and puts focus on the TABIVR_ivr_k text box;
      // the names printed here must match the hidden inputs written in the header.
      out.write("\n\n<script defer>\nfunction onLoadApplicativo() {\n\t// transazione standard\n\tdocument.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"\";\n\tdocument.forms[0].");
      out.print( "TPF_XPAR1" );
      out.write(".value = \"\";\n  setFocus( \"TABIVR_ivr_k\" );\n}\n</script>\n\n\n<div class=\"qm-form-body L-column L-gap-24\">\n  <div class=\"L-row L-justify-spacebetween\">\n    <h2>");
      out.print(decodifiche.k("edit_record_ivr_title"));
      out.write("</h2>\n    <!------------ Not editable items ---------------->\n    ");
      // Shows the record id from TABIVR_ivr_id as a non-editable system field next to the title.
      out.print(GarlevanHtml.sysFields(contesto, decodifiche, "TABIVR", "edit_record_id", contesto.getS("TABIVR_ivr_id")));
      out.write("\n   \n  </div>\n\n  <div class=\"L-column L-gap-24\">\n    <div class=\"L-row L-gap-16\">\n      <div class=\"L-column L-gap-8\">\n        <label for=\"TABIVR_ivr_k\">");
      out.print(decodifiche.k("edit_record_ivr_code"));
      out.write("</label>\n        <div>");
      // Each text box is named exactly like its context key (TABIVR_ivr_k, TABIVR_ivr_v), which
      // ties the posted field to the value the edit form shows; the numeric arguments are 100 and
      // 200.
      out.print(generatore.textBox("TABIVR_ivr_k", true, noStyle,  100));
      out.write("</div>\n      </div>\n      \n      <div class=\"L-column L-gap-8 L-width-50\">\n        <label for=\"TABIVR_ivr_v\">");
      out.print(decodifiche.k("edit_record_description"));
      out.write("</label>\n        <div>");
      out.print(generatore.textBox("TABIVR_ivr_v", true, noStyle,  200));
      out.write("</div>\n      </div>\n    </div>\n\n    <div class=\"L-row L-justify-spacebetween\">\n      ");
      // Back posts the qm_cfg2_ivr_list verb with an empty parameter.
      out.print(generatore.iconButton("<span garlevan-icon='chevron-left'></span>" + decodifiche.k("edit_record_back"), true, "", "qm_cfg2_ivr_list", "", "Q-button-tertiary"));
      out.write("\n      <div class=\"L-row L-gap-16\">\n        ");
      // New, Clone and Delete get TABIVR_ivr_id > 0 as their boolean, so for an id of 0 they get
      // false while Save always gets true. New and Clone both post qm_cfg2_ivr_edit, with "N" and
      // "C" as the parameter.
      out.print(generatore.button(decodifiche.k("edit_record_new"), (contesto.getI("TABIVR_ivr_id") > 0), "", "qm_cfg2_ivr_edit", "N", "Q-button-secondary"));
      out.write("\n        ");
      out.print(generatore.button(decodifiche.k("edit_record_clone"), (contesto.getI("TABIVR_ivr_id") > 0), "", "qm_cfg2_ivr_edit", "C", "Q-button-secondary"));
      out.write("\n        ");
      // Delete runs a script call instead of posting a verb. The built call has the form
      // deleteSingleRecord('qm_cfg2_ivr','<code>','<id>'), and both values are escaped with
      // safeJSParmContent because they sit inside single-quoted JavaScript literals.
      out.print(generatore.buttonScript(decodifiche.k("edit_record_delete"), (contesto.getI("TABIVR_ivr_id") > 0), "", "deleteSingleRecord('qm_cfg2_ivr','" + 
        		  
        			Tag.safeJSParmContent(contesto.getS("TABIVR_ivr_k"))
        		  + "','" +
        		  
        			Tag.safeJSParmContent(contesto.getS("TABIVR_ivr_id"))
        		  + "')", "Q-button-secondary"));
      out.write("\n      </div>\n      ");
      // Save posts the same qm_cfg2_ivr_edit verb as New and Clone; only its "S" parameter tells
      // the three apart.
      out.print(generatore.button(decodifiche.k("edit_record_save"), true, "", "qm_cfg2_ivr_edit", "S"));
      out.write("\n    </div>\n</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n</main>\n\n");
      out.write('\n');
      out.write(' ');
      out.write(' ');

String currentDate;
try {
  // The date pattern comes from the decoder key dateformat_completeshort, so it follows the user's
  // locale.
  currentDate = U.gtData(decodifiche.k("dateformat_completeshort"), new Date());
} catch (Throwable e) {
  // unusable date format: show the locale instead
  currentDate = "LOCALE:" + decodifiche.getLocale();
}

  
      out.write("\n\n<footer id=\"xFooter-container\">\n    <div id=\"xFooter\">\n\n      <div class=\"qm-footer\">\n        ");
 if (utente.userLoggedOn()) {
    
      out.write("\n          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendorco.example");
      out.write("')\" >\n          </div>  \n        ");
 } else {
    
      out.write("\n          <div class=\"");
      out.print( prefsContainer.securedString("qm-footer-logo","") );
      out.write("\" onclick=\"myhref('");
      out.print( prefsContainer.securedString("https://www.vendorco.example","") );
      out.write("')\" >\n          </div>\n        ");
 } 
    
      out.write("\n\n      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n        <img src=\"");
      out.print(webapp);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n        ");
// The elapsed time is measured from PAG_TIME_start up to this point. For example, a start at 1000
// ms and a time here of 1045 ms prints "took: 45ms".
out.println("<!-- Page rendering took: " + (System.currentTimeMillis() - PAG_TIME_start) + "ms -->");
        // The session is invalidated only after everything has been read from it. The rest of the
        // footer uses the local references already held, so it still renders.
        if (contesto.defined("USER_SESSION_ABANDON")) {
          session.invalidate();
          out.println("<!-- Session abandon -->");
        }
         
      out.write("\n\n      ");
 // The footer version line follows the same split: plain text for logged-on users, securedString
 // for everyone else, then the formatted date or the locale fallback.
 if (utente.userLoggedOn()) {
    
      out.write("\n          ");
      out.print("26.10.3 - ");
      out.write(' ');
      out.print(currentDate);
      out.write("\n      ");
 } else {
    
      out.write("\n          ");
      out.print(prefsContainer.securedString("26.10.3 -"));
      out.write(' ');
      out.print(currentDate);
      out.write("\n      ");
 }
    
      out.write("\n      </div>\n\n      </div>\n    </div>\n  </footer>");
      out.write("\n\n</div>\n\n</FORM>\n\n");
      out.write("\n</body>\n</html>\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page silently. Any other error flushes the buffer if the
      // response is already committed, or clears it otherwise, so the error page does not start
      // after partial HTML; the error is then passed to the error page set when the page context
      // was created.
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
      // Runs on every exit path, including early failures where the page context may still be
      // null.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
