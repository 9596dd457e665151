/*
 * Renders an admin list of feature records as one HTML page inside a single POST form. It rejects
 * unsupported HTTP methods, then reads the context, decoder, user and error objects from the
 * session and writes a shared header with navigation. Next it builds a paged, sortable table over
 * the "TABCALL_FEATURES" query, with a search box, pager and create and delete buttons, and ends
 * with a footer. The search input, the table and the pager all share the query field name from
 * PagedTransactor.getQueryField("TABCALL_FEATURES"). The client script sets the hidden TPF_VERBO
 * and TPF_XPAR1 fields, so a submit goes back to "qm_cfg2_features_list" with the query. Any
 * throwable goes to the page context's error handling, and the page context is released in every
 * case.
 */
package jsps.qm_005fadm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptFeatures;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.GarlevanHtml;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.html.QmFlipMenu;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.YesNoDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTableTransactor;
import it.garlevan.tpf.presentation.html.XssFilter;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;
import it.garlevan.tpf.transaction.db.PagedTransactor;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

/**
 * Servlet behind the page: the servlet runtime calls _jspService once per request, while the
 * static maps and sets answer its questions about included fragments and imports.
 */
public final class cfg2_005ffeatures_005flist_jsp extends HttpJspBase implements JspSourceDependent, JspSourceImports {

      /**
       * One factory shared by all instances. It supplies and releases the per-request page context
       * and the application context used for the expression factory.
       */
      private static final javax.servlet.jsp.JspFactory _jspxFactory =
              javax.servlet.jsp.JspFactory.getDefaultFactory();
    
      /**
       * Maps each included fragment path to a long timestamp. getDependants returns it as is, so
       * it must stay filled before the first request.
       */
      private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;
    
      static {
        // A LinkedHashMap keeps the fragments in insertion order; the 7 is an initial capacity,
        // not a limit.
        _jspx_dependants = new java.util.LinkedHashMap<>(7);
        _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/admin-pages/20_qm_adm_searchbox.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/admin-pages/11_qm_adm_garlevan_pagination.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/admin-pages/30_qm_adm_noresultsbox.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/admin-pages/10_qm_adm_pagination_buttons.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_footer.jspf", Long.valueOf(1793008873421L));
        _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_footer.jspf", Long.valueOf(1793008873421L));
      }


    /**
     * Package names the page imports, reported through getPackageImports.
     */
    private static final java.util.Set<java.lang.String> _jspx_imports_packages;

    /**
     * Fully qualified class names the page imports, reported through getClassImports.
     */
    private static final java.util.Set<java.lang.String> _jspx_imports_classes;

    static {
      // LinkedHashSet keeps insertion order; 18 and 22 below are initial capacities only.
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
      _jspx_imports_classes = new java.util.LinkedHashSet<>(22);
      _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.SelectDecor");
      _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
      _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.YesNoDecor");
      _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor");
      _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.st.DataColumn");
      _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.st.Cell");
      _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
      _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.AssetManager");
      _jspx_imports_classes.add("it.garlevan.app.queuemetrics.autenticazione.start");
      _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.IconLib");
      _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmFlipMenu");
      _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.QmHtmlGenerator");
      _jspx_imports_classes.add("org.slf4j.Logger");
      _jspx_imports_classes.add("org.slf4j.LoggerFactory");
      _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.KnownUrls");
      _jspx_imports_classes.add("it.garlevan.tpf.transaction.db.PagedTransactor");
    }

    /**
     * Both fields are volatile because the getters below use double-checked locking. Without
     * volatile, another thread could see a non-null but partly built object.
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
       * Builds the expression factory lazily, at most once per instance. The first null check
       * avoids locking on the common path, and the second, inside synchronized(this), stops two
       * threads that both saw null from assigning twice.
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
       * Same double-checked pattern as the expression factory, applied to the instance manager
       * from the servlet config.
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
       * Empty initialisation hook; the page keeps no per-instance state to set up.
       */
      public void _jspInit() {
      }

      /**
       * Empty destroy hook; nothing is held that needs releasing.
       */
      public void _jspDestroy() {
      }

      /**
       * Handles one request from start to finish: method check, page context setup, header and
       * body output, table rendering and footer. All output goes through the buffered JspWriter,
       * so a failure before a flush can still be replaced by the error page.
       */
      public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
            throws java.io.IOException, javax.servlet.ServletException {

        // The method check is skipped on error dispatch, so a forward to an error page keeps
        // working whatever method the failed request used.
        if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
          final java.lang.String _jspx_method = request.getMethod();
          // OPTIONS gets only the Allow header and an empty body; none of the page is rendered.
          if ("OPTIONS".equals(_jspx_method)) {
            response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
            return;
          }
          // Any other method, for example PUT or DELETE, gets 405 with the same Allow header.
          if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
            response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
            response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
            return;
          }
        }

        // The writer and page context are declared outside the try so that the catch and finally
        // blocks can reach them. They stay null if getPageContext itself throws.
        final javax.servlet.jsp.PageContext pageContext;
        javax.servlet.http.HttpSession session = null;
        final javax.servlet.ServletContext application;
        final javax.servlet.ServletConfig config;
        cfg2_005ffeatures_005flist_jsp page = this;
        javax.servlet.jsp.JspWriter out = null;
        javax.servlet.jsp.JspWriter _jspx_out = null;
        javax.servlet.jsp.PageContext _jspx_page_context = null;


        try {
          // The content type is set before the page context and writer are obtained, so the writer
          // encodes in UTF-8.
          response.setContentType("text/html;charset=UTF-8");
          // The arguments are the error page path, true to require a session, an 8192-byte output
          // buffer and true for auto-flush when that buffer fills.
          pageContext = _jspxFactory.getPageContext(this, request, response,
            "/sys_errore_jsp.jsp", true, 8192, true);
          _jspx_page_context = pageContext;
          application = pageContext.getServletContext();
          config = pageContext.getServletConfig();
          session = pageContext.getSession();
          out = pageContext.getOut();
          _jspx_out = out;

            // Bare newlines that stand for directive lines; they are harmless whitespace before
            // the doctype.
            out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
            FA.startTransactionIfNoUser(request, response, "qm_start", "");
            out.write('\n');
            // The bundle markup is computed here but printed only inside the head element further
            // down.
            String basicBundle = AssetManager.basicBundle(session, application, request);
            out.write('\n');
            out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
      
    response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT");
    response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0"); 
    response.setHeader("Pragma","no-cache");
    
    // Start time in milliseconds; the footer subtracts it to report how long rendering took.
    long benchmark = System.currentTimeMillis();
      
    // prendo gli oggetti del contesto
    start.initOggettiContesto(session,application,request.getHeader("Accept-Language"));
    // These objects are read right after the initOggettiContesto call. The code below dereferences
    // ctx, dec and the user object without null checks, so the page requires them to be in the
    // session.
    LContext ctx = (LContext)session.getAttribute("TPF_CONTESTO");
    LDecoder dec = (LDecoder)session.getAttribute("TPF_DECODER");
    LUser u = (LUser)session.getAttribute("TPF_USER");
    LErrors err= (LErrors)session.getAttribute("TPF_ERRORI");
    
    // Pending error text is consumed once. It is copied, the local reference is dropped and the
    // session attribute is removed, so a reload does not show the same message again. With no
    // error object, doOnLoad receives an empty string.
    String errsImploded = "";
    if (err!=null) {
      errsImploded = err.getError();
      err = null;
      session.removeAttribute("TPF_ERRORI");
    }
    HtmlGeneratorEx h = new HtmlGeneratorEx(ctx,dec);
    // Layout preferences are cached in the session: built from the application and request on the
    // first visit, then reused on later requests.
    LayoutPrefsContainer layoutPrefs = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
    if(layoutPrefs == null) {
      layoutPrefs = new LayoutPrefsContainer(application, request);
      session.setAttribute("LAYOUT_PREFS", layoutPrefs);
    }
    // Web application root, used as the prefix for the form action and the keep-alive image.
    String cartella_root = Web.getWebApp(request);
    
    String s_tema_corrente = NoCache.getCurrentTheme(request, ctx);

 
      out.write("\n\n");
      out.write("<!DOCTYPE HTML>\n");
      out.write("<html>\n");
      out.write("<head>\n\n");
      out.write("  ");
      out.print(basicBundle);
      out.write("\n\n");
      out.write("  <script>\n");
      out.write("      window.isProduction = ");
      // Prints true only when the system property envMode is missing or exactly "production". For
      // example, envMode=dev prints false.
      out.print(System.getProperty("envMode", "production").equals("production"));
      out.write("\n");
      out.write("  </script>\n\n");
      out.write("  ");
      out.print(AssetManager.hotReload(session, application, request));
      out.write("\n\n");
      out.write("  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print("UTF-8");
      out.write("\" />\n");
      out.write("  ");
 // Logged-on users get the literal title. For others the title goes through
 // layoutPrefs.securedString with "-" as second argument, and the logo class, footer logo, footer
 // link and version text below follow the same split.
 if (u.userLoggedOn()) {
      out.write("\n");
      out.write("    <title>");
      out.print( "Vendor QueueMetrics version 26.10.3"  );
      out.write("</title>\n");
      out.write("  ");
 } else {
      out.write("\n");
      out.write("    <title>");
      out.print( layoutPrefs.securedString( "Vendor QueueMetrics version 26.10.3" ,"-" ));
      out.write("</title>\n");
      out.write("  ");
 } 
      out.write("\n\n");
      out.write("  <meta name=\"robots\" content=\"noindex\">\n");
      out.write("  <meta name=\"keywords\" content=\"\" />\n");
      out.write("  <meta name=\"description\" content=\"\" />\n\n");
      out.write("  ");
      out.print(NoCache.favicon(request, ctx));
      out.write("\n\n");
      out.write("  <script>\n");
      out.write("    window.addEventListener('load', function() {\n");
      out.write("      doOnLoad(");
      // doOnLoad receives the integer setting WEB_DisableBackHistory and the pending error text.
      // The text passes through safeJSParmContent because it sits inside a double-quoted script
      // string.
      out.print(ctx.getI("WEB_DisableBackHistory"));
      out.write(',');
      out.write(' ');
      out.write('"');
      out.print(it.garlevan.tpf.presentation.html.Tag.safeJSParmContent(errsImploded));
      out.write("\");\n");
      out.write("      addLocationAndThemeClasses();\n");
      out.write("    });\n");
      out.write("  </script>\n\n");
      out.write("  <script type=\"text/javascript\">\n\n");
      out.write("      function myhref(web){\n");
      out.write("        window.location.href = web;\n");
      out.write("      }\n\n");
      // Returns the last path segment up to its first dot. For example,
      // ".../cfg2_features_list.jsp?x=1" gives "cfg2_features_list", which becomes the body class
      // "page_cfg2_features_list".
      out.write("      function getPageName(url) {\n");
      out.write("        var index = url.lastIndexOf(\"/\") + 1;\n");
      out.write("        var filenameWithExtension = url.substr(index);\n");
      out.write("        var filename = filenameWithExtension.split(\".\")[0];\n");
      out.write("        return filename;\n");
      out.write("      }\n\n");
      out.write("      function addLocationAndThemeClasses() {\n");
      out.write("        var body = document.getElementById(\"xBody\");\n");
      out.write("        body.classList.add(\"page_\" + getPageName(location.href));\n");
      out.write("        body.classList.add(window.Colors[\"theme-classname\"]);\n");
      out.write("      }\n\n");
      out.write("  </script>\n\n");
      out.write("  <script>\n");
      out.write("    function toggleMenu() {\n");
      out.write("      var buttons = document.querySelector('.header-buttons');\n");
      out.write("      buttons.classList.toggle('show');\n");
      out.write("      console.log('toggleMenu', buttons);\n");
      out.write("    }\n");
      out.write("  </script>\n\n");
      out.write("</head>\n\n");
      String class_page = "";
      
      // The body class comes from the first substring that matches the real file path, so the
      // order of the tests matters. A path matching none of them gets "qm-plain", and "qm-admin"
      // is added when the path contains "qm_adm".
      String realPath = application.getRealPath(request.getServletPath());
      
      if (realPath.contains("synchronizer.jsp")) {
        class_page = "qm-synchro";
      } else if (realPath.contains("reports.jsp")) {
        class_page = "qm-reports";
      } else if (realPath.contains("homepage")) {
        class_page = "qm-homepage";
      } else if (realPath.contains("qa.jsp")) {
        class_page = "qm-qa";
      } else if (realPath.contains("qap.jsp")) {
        class_page = "qm-qap";
      } else if (realPath.contains("memo.jsp")) {
        class_page = "qm-memo";
      } else if (realPath.contains("transcription.jsp")) {
        class_page = "qm-transcription";
      } else {
        class_page = "qm-plain";
        if(realPath.contains("qm_adm")){
          class_page = class_page + " qm-admin";
        }
      }
      out.write("\n\n");
      out.write("<body class=\"qm-scrollbar qm-include ");
      out.print(class_page);
      out.write(" \" id=\"xBody\" >\n");
      out.write("<header>\n");
      out.write("  <a name=\"top\"></a>\n");
      // The one form on the page posts to the web root plus "/tpf". Its two hidden inputs start
      // empty and are filled by onLoadApplicativo before any submit that needs them.
      out.write("  <FORM class=\"\" method=\"POST\" action=\"");
      out.print(cartella_root);
      out.print("/tpf");
      out.write("\" encoding=\"");
      out.print("UTF-8");
      out.write("\">\n");
      out.write("  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_VERBO");
      out.write("\" value=\"\">\n");
      out.write("  <INPUT TYPE=\"hidden\" name=\"");
      out.print("TPF_XPAR1");
      out.write("\" value=\"\">\n");
      out.write("  <div id=\"xPanel\">\n\n");
      out.write("  <!-- start -->\n");
      out.write("  <div class=\"qm-header\">\n\n");
      out.write("    ");
       // When logged on, the logo div uses the class "qm-logo" directly. Otherwise its class goes
       // through securedString; both versions link back to qm_start2.do.
       if (u.userLoggedOn()) { 
      out.write("\n");
      out.write("      <div class=\"qm-logo\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( dec.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n");
      out.write("      </div>  \n");
      out.write("    ");
       } else { 
      out.write("\n");
      out.write("      <div class=\"");
      out.print(layoutPrefs.securedString("qm-logo", ""));
      out.write("\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( dec.k("hdr_qmlogo_returntohomelink") );
      out.write("\" >\n");
      out.write("      </div>\n");
      out.write("    ");
       } 
      out.write("\n\n");
      out.write("    <!-- customer logo -->\n");
      out.write("    <div class=\"qm-logo-customer\" onclick=\"myhref('./qm_start2.do')\" title=\"");
      out.print( dec.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n");
      out.write("      <img src=\"");
      out.print( layoutPrefs.getLogo() );
      out.write("\" />\n");
      out.write("    </div>\n\n");
      out.write("    <!-- header menu -->\n");
      out.write("    <div class=\"qm-user-options\">\n\n");
      out.write("      ");
       if (u.userLoggedOn()) { 
      out.write("\n");
      out.write("          <div id=\"userInfo\" class=\"t1\">\n");
      out.write("            ");
      // Real name and class description pass through Str.safeHtml before they are written into the
      // markup.
      out.print( Str.safeHtml(u.getRealName()) );
      out.write(' ');
      out.write('|');
      out.write(' ');
      out.print( Str.safeHtml(u.getDesClasse()) );
      out.write("\n");
      out.write("          </div>\n");
      out.write("      ");
      }
 
      out.write("\n\n");
      out.write("      <div class=\"header-buttons-container\">\n");
      out.write("        <button class=\"hamburger-menu\" id=\"hamburger\">\n");
      out.write("          <span garlevan-icon='menu'></span>\n");
      out.write("        </button>\n");
      out.write("        <div class=\"header-buttons\" id=\"header-buttons\" role=\"navigation\" aria-label=\"");
      out.print( dec.k("hdr_links") );
      out.write("\">\n\n\n");
      out.write("        ");
       // The whole set of header buttons is written only for a logged-on user; anonymous visitors
       // get an empty button container.
       if (u.userLoggedOn()){ 
      // The task link needs the TASKS key. Both branches of the TASKS_toBeDone test write the same
      // link markup.
      if(u.hasKey("TASKS")){
                   // === BUTTON Tasks === //
                   if (ctx.getI("TASKS_toBeDone")>0) { 
      out.write("<a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( dec.k("hdr_tasks") );
      out.write("\">\n");
      out.write("                <span garlevan-icon='album'></span>\n");
      out.write("            </a>");
       } else { 
      out.write(" <a class=\"qm-header-link-task\" data-verb=\"qm_memo_load\" data-param=\"\" href=\"\" title=\"");
      out.print( dec.k("hdr_tasks") );
      out.write("\">\n");
      out.write("                <span garlevan-icon='album'></span>\n");
      out.write("              </a>");
       }
                    // The RSS link appears only when RSS_TASKS is non-empty; its value is used
                    // directly as the href and opens in a new window.
                    String s_rss = ctx.getS("RSS_TASKS");
                    if (s_rss.length() > 0){ 
      out.write("\n");
      out.write("              <a class=\"qm-header-link-rss\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"");
      out.print( s_rss );
      out.write("\" title=\"");
      out.print( dec.k("hdr_tasks_rss") );
      out.write("\" target = \"_new\" >\n");
      out.write("                <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n");
      out.write("                  <path d=\"M6.46129 15.4194C6.46129 16.458 5.6193 17.3 4.58065 17.3C3.54199 17.3 2.7 16.458 2.7 15.4194C2.7 14.3807 3.54199 13.5387 4.58065 13.5387C5.6193 13.5387 6.46129 14.3807 6.46129 15.4194Z\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n");
      out.write("                  <path d=\"M3.00003 7.67743H3.3226C8.29316 7.67743 12.3226 11.7069 12.3226 16.6774V17.0001\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n");
      out.write("                  <path d=\"M3.00003 2C11.5515 2 18 8.44849 18 17\" stroke=\"#AAAAAA\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n");
      out.write("                </svg>\n");
      out.write("              </a> \n");
      out.write("            ");
       } 
      }
      out.write("\n");
      out.write("        <a class=\"qm-header-link-reset\" href=\"\" data-verb=\"qm_user_restart\" data-param=\"\" href=\"\" title=\"");
      out.print( dec.k("hdr_resetquery") );
      out.write("\">\n");
      out.write("          <span garlevan-icon='refresh'></span>\n");
      out.write("        </a>\n\n");
      out.write("        <a class=\"qm-header-link-info\" href=\"\" data-verb=\"qm_user_page\" data-param=\"\" href= \"\" title=\"");
      out.print( dec.k("hdr_user") );
      out.write("\">\n");
      out.write("          <span garlevan-icon='info'></span>\n");
      out.write("        </a>\n");
      out.write("        <a class=\"qm-header-link-licenseinfo\" href=\"\" data-verb=\"qm_licence\" data-param=\"\" href= \"\" title=\"");
      out.print( dec.k("fp_licenceinfo") );
      out.write("\">\n");
      out.write("          <span garlevan-icon='file-text'></span>\n");
      out.write("        </a>\n");
      out.write("        <a class=\"qm-header-link-home\" href=\"./qm_start2.do\" data-verb=\"qm_start2\" title=\"");
      out.print( dec.k("hdr_qmlogo_returntohomelink") );
      out.write("\">\n");
      out.write("          <span garlevan-icon='home'></span>\n");
      out.write("        </a>\n");
      out.write("        <a class=\"qm-header-link-logoff\" data-verb=\"qm_logoff\" data-param=\"\" href= \"\" title=\"");
      out.print( dec.k("hdr_logoff") );
      out.write("\">\n");
      out.write("          <span garlevan-icon='sign-out'></span>\n");
      out.write("        </a>\n\n\n");
      out.write("        ");
       } 
      out.write("\n");
      out.write("        </div>\n");
      out.write("      </div>\n");
      out.write("    </div>\n\n");
      out.write("  </div>\n");
      out.write("  <!-- end -->\n\n\n");
      out.write("  <div id=\"xMenu1\">\n");
      out.write("  ");

    // The navigation menu is built from the context, the user and the decoder, then rendered with
    // the context; println adds a trailing newline.
    out.println(QmFlipMenu.generateQmFlipMenu(ctx, u, dec).drawHtml(ctx));
    
      out.write("\n");
      out.write("  </div>\n\n");
      out.write("</header>\n\n");
      out.write("<script>\n");
      out.write("  document.addEventListener('DOMContentLoaded', function() {\n");
      out.write("    const hamburger = document.getElementById('hamburger');\n");
      out.write("    const menu = document.querySelector('.header-buttons');\n");
      out.write("    let hideTimeout = null;\n\n");
      // Clicking the hamburger does nothing but prevent navigation; the menu opens on hover.
      out.write("    hamburger.onclick = function(e) {\n");
      out.write("      e.preventDefault()\n");
      out.write("    }\n\n");
      out.write("    hamburger.onmouseenter = function() {\n");
      out.write("      clearTimeout(hideTimeout);\n");
      out.write("      menu.classList.add('show');\n");
      out.write("    };\n\n");
      // On leaving the hamburger, a 300 ms timer hides the menu unless the pointer is inside the
      // menu box. The top edge is extended 16 px upward to cover the gap below the button. For
      // example, a menu at left 100, top 50, width 200 and height 120 gives x 100–300 and y
      // 34–170.
      out.write("    hamburger.onmouseleave = function(e) {\n\n");
      out.write("      hideTimeout = setTimeout(() => {\n");
      out.write("        const position = $(\"#header-buttons\").position();\n");
      out.write("        const height = $(\"#header-buttons\").outerHeight();\n");
      out.write("        const width = $(\"#header-buttons\").outerWidth();\n\n");
      out.write("        const left = position.left;\n");
      out.write("        const right = position.left + width;\n");
      out.write("        const top = position.top - 16;\n");
      out.write("        const bottom = position.top + height;\n\n");
      out.write("        // If cursor is NOT inside the menu area, hide it\n");
      out.write("        if (!(e.clientX >= left && e.clientY >= top && e.clientX <= right && e.clientY <= bottom)) {\n");
      out.write("          menu.classList.remove('show');\n");
      out.write("        }\n");
      out.write("      }, 300);\n");
      out.write("    };\n\n");
      // Entering the menu cancels the pending hide, so moving from the button into the menu keeps
      // it open.
      out.write("    menu.onmouseenter = function() {\n");
      out.write("      clearTimeout(hideTimeout); \n");
      out.write("    };\n\n");
      out.write("    menu.onmouseleave = function() {\n");
      out.write("      menu.classList.remove('show');\n");
      out.write("    }\n\n");
      // Clicks inside the menu stop propagating, so outer click handlers do not react to them.
      out.write("    menu.addEventListener('click', function(event) {\n");
      out.write("      event.stopPropagation();\n");
      out.write("    });\n");
      out.write("  });\n");
      out.write("</script>\n");
      out.write(" \n");
      out.write("<!-- IL corpo della pagina -->\n");
      out.write("<main id=\"main-content\">\n");
      out.write("<div id=\"xCorpo\" >\n");
      out.write('\n');
      out.write("\n");
      out.write("<script>\n");
      out.write("function onLoadApplicativo() {\n");
      out.write("\t// transazione standard\n");
      // Sets the verb to "qm_cfg2_features" plus "_list", that is "qm_cfg2_features_list", and
      // XPAR1 to "WithQuery", so a plain submit reloads this list with the current search.
      out.write("\tdocument.forms[0].");
      out.print("TPF_VERBO");
      out.write(".value = \"");
      out.print( "qm_cfg2_features" );
      out.write("_list\";\n");
      out.write("\tdocument.forms[0].");
      out.print("TPF_XPAR1");
      out.write(".value = \"WithQuery\";\n\n");
      out.write("  //setFocus( \"");
      // The setFocus call is commented out in the script, but the query field name is still
      // printed into the comment.
      out.print( PagedTransactor.getQueryField("TABCALL_FEATURES") );
      out.write("\" );\n");
      out.write("}\n\n");
      // Page-level variables for client scripts: admin search is enabled, the focus target is the
      // query field, and the verb prefix is "qm_cfg2_features".
      out.write("  var page_enableAdminSearch = true;\n");
      out.write("  var setFocusPath = \"");
      out.print( PagedTransactor.getQueryField("TABCALL_FEATURES") );
      out.write("\";\n");
      out.write("  var stVerbPrefix = \"");
      out.print( "qm_cfg2_features" );
      out.write("\";\n");
      out.write("</script>\n\n");
      out.write("<div class=\"qm-form-body\">\n");
      out.write("  <div class=\"L-column L-gap-24\">\n");
      out.write("    <h2>");
      out.print( dec.k( "edit_feat_title" ));
      out.write("</h2>\n\n");
      out.write("    <div class=\"qm-editor-search\">\n");
      out.write("      ");
         // k_path serves as both id and name of the search input. The submitted search text
         // therefore arrives under the same key that ctx.getS reads it back from.
         String k_search = dec.k("tsk_lists_search");
        String k_path = PagedTransactor.getQueryField( "TABCALL_FEATURES" );
      
      out.write("\n");
      out.write("      ");

          // The current search text is read from the context and passed through
          // XssFilter.encodeToHtml because it is printed inside a value attribute.
          String v_search = XssFilter.encodeToHtml(ctx.getS(k_path));
        
      out.write('\n');
      out.write("<div class=\"L-row L-gap-8\">  \n");
      out.write("  <div class=\"LSearchBar\">\n");
      out.write("    <input id=\"");
      out.print( k_path );
      out.write("\" name=\"");
      out.print( k_path );
      out.write("\" class=\"LSearchBar-input\" type=\"search\" value=\"");
      out.print( v_search );
      out.write("\" placeholder=\"");
      out.print( k_search );
      out.write("\">\n");
      out.write("    <span title=\" \" class=\"LIcon LIcon-without-padding qm-search-icon\" role=\"button\" aria-label=\" \" style=\"color: rgb(164, 177, 188); border-color: rgb(164, 177, 188); cursor: pointer;\">\n");
      out.write("      <svg width=\"18\" height=\"18\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path><path d=\"M14 14L18 18L14 14Z\" stroke=\"#a4b1bc\" stroke-width=\"1.4\" stroke-linejoin=\"round\"></path>\n");
      out.write("      </svg>\n");
      out.write("    </span>\n");
      out.write("  </div>\n");
      out.write("</div>");
      out.write("\n\n");
      out.write("      <div class=\"qm-editor-button\">");
      // The create button targets the verb qm_cfg2_features_edit with "N" as parameter.
      out.print( h.button(dec.k("editor_create_new"), true, "", "qm_cfg2_features_edit", "N", "Q-button-primary"));
      out.write("</div>\n");
      out.write("      <div>");
      // The delete button runs the client function deleteSelected with the verb prefix
      // "qm_cfg2_features" instead of submitting a fixed verb.
      out.print( h.buttonScript(dec.k("editor_delete_selected"), true, "", "deleteSelected('qm_cfg2_features')", "Q-button-secondary"));
      out.write("</div>\n");
      out.write("    </div>\n\n");
      out.write("    ");

    // -------------------------------------------------------------------------------
    // definizione colonne
    // -------------------------------------------------------------------------------
    SmartTableTransactor st =  new SmartTableTransactor(ctx,"TABCALL_FEATURES","qm_cfg2_features_list",ptFeatures.SORTINGS);
    st.setDecoder(dec);
    
    // First column: a header checkbox that calls selectAll, with SelectDecor drawing one selection
    // box per row for deleteSelected to use.
    st.addColumn("<input type='checkbox' onclick='selectAll(this);'></input>",0,"30px", new SelectDecor() );
    // Name, description and key columns are text fields shown through SafeHtmlDecor.
    st.addColumn( dec.k( "edit_feat_feature" ),1,"150px","nome",new SafeHtmlDecor() );
    st.addColumn( dec.k( "edit_feat_description" ),2,"200px","des",new SafeHtmlDecor() );
    st.addColumn( dec.k( "edit_feat_key" ),4,"100px","key",new SafeHtmlDecor() );
    // The goal field is shown through YesNoDecor.
    st.addColumn( dec.k( "edit_feat_goal" ),5,"50px","goal",new YesNoDecor() );
    // This column passes the label key "edit_feat_rel_outcomes" itself rather than dec.k(...), and
    // its contents are declared as text.
    st.withCol( "edit_feat_rel_outcomes" ,6,"200px", DataColumn.as(Cell.Contents.TEXT));
    // Last column: an edit button per row built from the same generator and the "qm_cfg2_features"
    // verb prefix.
    st.addColumn( "&nbsp;",0,"20px",new PtButtonModificaDecor(h,"qm_cfg2_features" ) );
    
    // The item count and top pager appear only when the query has at least one row overall. Each
    // arrow button is enabled by hasPreviousPage or hasNextPage and sends "P" or "N" to the list
    // verb, and the text reads "page current of total".
    if (st.getNRigheTotaliQuery()>0 ) {
      out.write("\n        ");
      out.write("<div class=\"L-row L-justify-spacebetween\">\n");
      out.write("  <div class=\"L-tertiary-text L-row L-justify-flexstart\">\n");
      out.write("    ");
      out.print( dec.k( "editor_items_found" ));
      out.write(' ');
      out.print( st.getNRigheTotaliQuery() );
      out.write("\n");
      out.write("  </div>\n");
      out.write("  <div class=\"L-tertiary-text L-row L-justify-flexend L-gap-16\">\n");
      out.write("    ");
      out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>",st.hasPreviousPage(),"qm_cfg2_features_list", "P"));
      out.write("\n");
      out.write("    ");
      out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>",st.hasNextPage(),"qm_cfg2_features_list", "N"));
      out.write("\n");
      out.write("    |\n");
      out.write("    <div>");
      out.print( dec.k( "editor_n_page" ));
      out.write(' ');
      out.print( st.getPaginaCorrenteQuery() );
      out.write(' ');
      out.print( dec.k("editor_page_of"));
      out.write(' ');
      out.print(st.getNPagineTotaliQuery());
      out.write("</div>\n");
      out.write("  </div>\n");
      out.write("</div>\n");
      out.write("");
      out.write("\n    ");
    }
      out.write("\n    ");

    // The table is rendered only when the current page holds rows. A non-zero total with an empty
    // current page shows the counter and pager but no table.
    if (st.numRows() > 0) {
      st.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
      out.println(st.render());
    }
    // A zero total shows the "no items" box. Otherwise a second, centred pager is written below
    // the table with the same P and N buttons.
    if (st.getNRigheTotaliQuery()==0) {
      out.write("\n        ");
      out.write("<div class=\"L-row L-gap-8 L-center L-padding-32\">\n");
      out.write("  <span class=\"L-error\" garlevan-icon=\"warning\"> </span>\n");
      out.write("  <div class=\"L-error\">\n");
      out.write("    ");
      out.print( dec.k( "editor_no_items_found" ));
      out.write("\n");
      out.write("  </div>\n");
      out.write("</div>\n");
      out.write("");
      out.write("\n    ");

} else {
      out.write("\n        ");
      out.write("\n<div class=\"L-row L-gap-16 L-justify-center\">\n");
      out.write("  ");
      out.println("<div>" + GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-left'></span>",st.hasPreviousPage(),"qm_cfg2_features_list", "P") + "</div>");
      out.write("\n");
      out.write("  ");
      out.println(GarlevanHtml.secondaryButton("<span garlevan-icon='chevron-right'></span>",st.hasNextPage(),"qm_cfg2_features_list", "N"));
      out.write("\n");
      out.write("</div>\n");
      out.write("");
      out.write("\n    ");

}
      out.write("\n  </div>\n");
      out.write("</div>\n\n");
      out.write('\n');
      out.write("\n</div>\n");
      out.write("</main>\n\n");
      out.write('\n');
      out.write("  ");
 // The footer date is formatted with the decoder's dateformat_completeshort pattern. Any throwable
 // from that step is caught and replaced by "LOCALE:" plus the decoder's locale, so the footer
 // always gets a string.
 String dateLastUpdated = ""; 
try{dateLastUpdated = U.gtData(dec.k("dateformat_completeshort"), new Date());} catch(Throwable th){dateLastUpdated="LOCALE:"+dec.getLocale();} 
      out.write("\n\n");
      out.write("<footer id=\"xFooter-container\">\n");
      out.write("    <div id=\"xFooter\">\n\n");
      out.write("      <div class=\"qm-footer\">\n");
      out.write("        ");
       if (u.userLoggedOn()) { 
      out.write("\n");
      // The logged-on user gets a direct footer logo link; everyone else gets the class and target
      // passed through securedString.
      out.write("          <div class=\"qm-footer-logo\"  onclick=\"myhref('");
      out.print("https://www.vendor.example");
      out.write("')\" >\n");
      out.write("          </div>  \n");
      out.write("        ");
       } else { 
      out.write("\n");
      out.write("          <div class=\"");
      out.print(layoutPrefs.securedString("qm-footer-logo", ""));
      out.write("\" onclick=\"myhref('");
      out.print(layoutPrefs.securedString("https://www.vendor.example", ""));
      out.write("')\" >\n");
      out.write("          </div>\n");
      out.write("        ");
       } 
      out.write("\n\n");
      out.write("      <div id=\"pageLastUpdated\" class=\"qm-pagelastupdated\" >\n\n");
      // A 1×1 spacer image with the id syskeepalive, loaded from the web root.
      out.write("        <img src=\"");
      out.print(cartella_root);
      out.write("/img/spacer.gif\" width=\"1\" height=\"1\" id=\"syskeepalive\">\n");
      out.write("        ");

            // Elapsed time is written as an HTML comment. For example, a start at 1000 ms and a
            // current time of 1042 ms gives "Page rendering took: 42ms".
            out.println("<!-- Page rendering took: " + (System.currentTimeMillis() -  benchmark ) +"ms -->");
            
            // When USER_SESSION_ABANDON is defined, the session is invalidated after the body is
            // written. The context, decoder and user object are already held in locals, so the
            // rest of this page still renders.
            if (ctx.defined("USER_SESSION_ABANDON")) {
              session.invalidate();
              out.println("<!-- Session abandon -->");
            }
            
          
      out.write("\n\n");
      out.write("      ");
       // Version text and last-updated date, shown directly when logged on and through
       // securedString otherwise.
       if (u.userLoggedOn()) { 
      out.write("\n");
      out.write("          ");
      out.print( "26.10.3 - "  );
      out.write(' ');
      out.print(dateLastUpdated);
      out.write("\n");
      out.write("      ");
       } else { 
      out.write("\n");
      out.write("          ");
      out.print(layoutPrefs.securedString("26.10.3 -"));
      out.write(' ');
      out.print(dateLastUpdated);
      out.write("\n");
      out.write("      ");
       } 
      out.write("\n");
      out.write("      </div>\n\n");
      out.write("      </div>\n");
      out.write("    </div>\n");
      out.write("  </footer>");
      out.write("\n\n</div>\n\n");
      out.write("</FORM>\n\n");
      out.write("");
      out.write("\n</body>\n");
      out.write("</html>\n");
      out.write("\n\n\n");

      } catch (java.lang.Throwable t) {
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
          // With a page context, the throwable goes to its handlePageException, which uses the
          // error page given when the context was created. Without one, it is wrapped in a
          // ServletException.
          if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
          else throw new ServletException(t);
        }
      } finally {
        // Runs on every path, including early failures, so the page context obtained from the
        // factory is always handed back; a null context is passed as well.
        _jspxFactory.releasePageContext(_jspx_page_context);
      }
    }
}
