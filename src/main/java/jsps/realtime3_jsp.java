/*
 * Answers one HTTP request by checking the method, sending no-cache headers, preparing
 * session-held context objects and then writing a single HTML page. The page holds a loading
 * spinner, an asset bundle, a POST form and three JavaScript variables filled from the session
 * context. The static collections report included fragments and imports to the Jasper runtime. The
 * expression factory and instance manager are built lazily, once per servlet instance, and shared
 * by all requests. Each request gets its own PageContext, which is released in the finally block
 * however the request ends.
 */
package jsps;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public final class realtime3_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * One factory is shared by every instance; it hands out and takes back the per-request
   * PageContext objects used in _jspService.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // Keys are the paths of the fragments folded into this page, one per entry, returned unchanged
    // by getDependants.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/WEB-INF/jspf/page-containers/00_page_header_context.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/spinner_css.jspf", Long.valueOf(1793008873421L));
    _jspx_dependants.put("/WEB-INF/jspf/spinner_div.jspf", Long.valueOf(1793008873421L));
  }

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // The package and class names are returned unchanged by getPackageImports and getClassImports;
    // LinkedHashSet keeps insertion order.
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
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(4);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.NoCache");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.AssetManager");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.autenticazione.start");
  }

  /**
   * The volatile fields make the double-checked locking below publish fully built objects to other
   * threads.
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
    // The first check skips the lock once the value exists; the second check, inside the lock,
    // stops two racing threads from both building it.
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

    // Error dispatches skip the method check, so an error page still renders whatever method
    // triggered it.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only an Allow header and no body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        // Any other method, such as PUT or DELETE, gets a 405 with the same Allow list.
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
      // The arguments give no error page URL, require a session, an 8192-byte buffer and
      // autoflush; because a session is required, session below is non-null.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n");
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n");
      // Headers can still be set after the writes above because they sit in the 8192-byte buffer
      // and nothing has been committed yet.
      response.setHeader("Expires","Tue, 01 Jan 2002 00:00:00 GMT"); 
      response.setHeader("Cache-Control","no-store, no-cache, must-revalidate, post-check=0, pre-check=0"); 
      response.setHeader("Pragma","no-cache");

	long now = System.currentTimeMillis();

	// This runs before the session lookups below, and it receives the session they read from; the
	// Accept-Language header is null when the client sends none.
	it.garlevan.app.queuemetrics.autenticazione.start.initOggettiContesto( session, application, request.getHeader("Accept-Language")) ;

	// The context read here is dereferenced later at the getS and getLt calls, so those lines fail
	// if the attribute is absent.
	LContext contesto = (LContext)session.getAttribute("TPF_CONTESTO");
	LDecoder decoder  = (LDecoder)session.getAttribute("TPF_DECODER");
	LUser user = (LUser)session.getAttribute("TPF_USER");
	LErrors errore = (LErrors)session.getAttribute("TPF_ERRORI");
	String errori = "";
	if ( errore != null ) {
		errore.getError();
		errori = null;
		session.removeAttribute("TPF_ERRORI");
	}
	// HTM is built from the context and decoder read just above.
	HtmlGeneratorEx HTM = new HtmlGeneratorEx(contesto,decoder);
	LayoutPrefsContainer LAYOUT_PREFS = (LayoutPrefsContainer)session.getAttribute("LAYOUT_PREFS");
	if ( LAYOUT_PREFS == null ) {
		session.setAttribute("LAYOUT_PREFS", new LayoutPrefsContainer(application,request));
	}

	// WA prefixes every URL written below, so links resolve under the web application's path.
	String WA = Web.getWebApp(request);

	String currentTheme = NoCache.getCurrentTheme( request, contesto);

  out.write('\n');
  out.write('\n');

	// This runs while output is still buffered, so it can still affect the response before
	// anything is sent.
	FA.startTransactionIfNoUser(request, response, "qm_start", "");

  out.write("\n\n<!DOCTYPE html>\n<html class=\"wb\">\n<head>\n\n    <script>\n        window.isProduction = ");
  // The page sees true unless the envMode system property is set to something other than
  // production; if the property is unset, the default makes it true.
  out.print(System.getProperty("envMode", "production").equals("production"));
  out.write("\n    </script>\n\n    ");
  // Whatever markup the bundle call returns is inserted verbatim inside head, ahead of the meta
  // tag.
  out.print(AssetManager.wallboardBundle(session, application, request));
  out.write("\n\n    <meta charset=\"utf-8\">\n    ");
    // The spinner is a 40px box of nine cells, each 33% wide, floated into a three-by-three grid.
    // Each cell shrinks to zero at 35% of a 1.3s cycle, and the staggered delays from 0s to 0.4s
    // make the grid ripple.
    out.write("\n\n\n<style>\n\n        .sk-cube-grid {\n\n            margin-top: 25%;\n            width: 40px;\n            height: 40px;\n            margin: 100px auto;\n        }\n\n        .sk-cube-grid .sk-cube {\n            width: 33%;\n            height: 33%;\n            background-color: #333;\n            float: left;\n            -webkit-animation: sk-cubeGridScaleDelay 1.3s infinite ease-in-out;\n            animation: sk-cubeGridScaleDelay 1.3s infinite ease-in-out; \n        }\n        .sk-cube-grid .sk-cube1 {\n            -webkit-animation-delay: 0.2s;\n            animation-delay: 0.2s; }\n        .sk-cube-grid .sk-cube2 {\n            -webkit-animation-delay: 0.3s;\n            animation-delay: 0.3s; }\n        .sk-cube-grid .sk-cube3 {\n            -webkit-animation-delay: 0.4s;\n            animation-delay: 0.4s; }\n        .sk-cube-grid .sk-cube4 {\n            -webkit-animation-delay: 0.1s;\n            animation-delay: 0.1s; }\n        .sk-cube-grid .sk-cube5 {\n            -webkit-animation-delay: 0.2s;\n            animation-delay: 0.2s; }\n");
      out.write("        .sk-cube-grid .sk-cube6 {\n            -webkit-animation-delay: 0.3s;\n            animation-delay: 0.3s; }\n        .sk-cube-grid .sk-cube7 {\n            -webkit-animation-delay: 0s;\n            animation-delay: 0s; }\n        .sk-cube-grid .sk-cube8 {\n            -webkit-animation-delay: 0.1s;\n            animation-delay: 0.1s; }\n        .sk-cube-grid .sk-cube9 {\n            -webkit-animation-delay: 0.2s;\n            animation-delay: 0.2s; }\n\n        @-webkit-keyframes sk-cubeGridScaleDelay {\n            0%, 70%, 100% {\n                -webkit-transform: scale3D(1, 1, 1);\n                transform: scale3D(1, 1, 1);\n            } 35% {\n                -webkit-transform: scale3D(0, 0, 1);\n                transform: scale3D(0, 0, 1); \n            }\n        }\n\n        @keyframes sk-cubeGridScaleDelay {\n            0%, 70%, 100% {\n                -webkit-transform: scale3D(1, 1, 1);\n                transform: scale3D(1, 1, 1);\n            } 35% {\n                -webkit-transform: scale3D(0, 0, 1);\n                transform: scale3D(0, 0, 1);\n");
      out.write("            } \n        }\n\n    </style>");
      out.write("\n    ");
    out.write("\n    <title>");
      out.print( "Acme QueueMetrics version 26.10.3" );
      out.write("</title>\n\n    ");
      out.print(NoCache.favicon(request, contesto));
      // With a WA of /app, for example, the font URL becomes /app/img/fonts/OpenSans-Regular.ttf.
      out.write("\n    <style>\n\t@font-face {\n\t    font-family: \"Open Sans\";\n\t    src: url(");
      out.print(WA);
      // The form posts to WA plus /tpf and carries two hidden fields, TPF_VERBO and TPF_XPAR1,
      // both starting empty.
      out.write("/img/fonts/OpenSans-Regular.ttf);\n\t}\n    </style>\n\n</head>\n<body class=\"qm-scrollbar\">\n<FORM class=\"\" method=\"POST\" action=\"");
      out.print( WA );
      out.print( "/tpf" );
      out.write("\" encoding=\"");
      out.print( "UTF-8" );
      out.write("\">\n<INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_VERBO" );
      out.write("\" value=\"\">\n<INPUT TYPE=\"hidden\" name=\"");
      out.print( "TPF_XPAR1" );
      out.write("\" value=\"\">\n    ");
      // The id spinner sets this element apart from the empty realtime3 div written at the end.
      out.write("<div class=\"sk-cube-grid\" style=\"margin-top: 25%; margin: auto;\" id=\"spinner\">\n        <div class=\"sk-cube sk-cube1\"></div>\n        <div class=\"sk-cube sk-cube2\"></div>\n        <div class=\"sk-cube sk-cube3\"></div>\n        <div class=\"sk-cube sk-cube4\"></div>\n        <div class=\"sk-cube sk-cube5\"></div>\n        <div class=\"sk-cube sk-cube6\"></div>\n        <div class=\"sk-cube sk-cube7\"></div>\n        <div class=\"sk-cube sk-cube8\"></div>\n        <div class=\"sk-cube sk-cube9\"></div>\n</div>    ");
      out.write("\n\n\n<script>\nvar CurrentLanguage = ");
      // The two strings are printed unescaped as the right-hand side of var assignments, so each
      // must already be a valid JavaScript expression.
      out.print(contesto.getS("RT3_LanguageLabels"));
      out.write(";\nvar EnvironmentSetup = ");
      out.print(contesto.getS("RT3_cfg"));
      out.write(";\nvar UserPreferences = ");
      // The USER_Prefs table from the context is passed through FA.persistLTable, and the result
      // is printed the same way as the two values above.
      out.print( FA.persistLTable(contesto.getLt("USER_Prefs")) );
      out.write(";\n</script>\n\n<div id=\"realtime3\"></div>\n\n<form></form>\n\n</body>\n</html>\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException means the page chose to stop, so it is neither cleaned up nor reported.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            // Once the response is committed, the buffered output can only be flushed. Before
            // that, the partial page is cleared so that the error handling starts from an empty
            // body.
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // With no page context, as when getPageContext itself threw, the throwable is wrapped in a
        // ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
