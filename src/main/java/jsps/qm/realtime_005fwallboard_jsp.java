/*
 * Serves a realtime wallboard page as HTML. Per-session helper objects are fetched from the
 * session, or created and stored on first use, and anti-cache headers are set. The page then
 * writes a head with stylesheets and client script for a reload countdown, alarm sounds and
 * vertical scrolling. A RealtimeDO, initialised from the session objects, renders a summary panel
 * and, when the calls toggle allows it, a second panel of calls in progress. Exceptions thrown
 * while writing are passed to the page context's error handling, and the page context is released
 * on every exit path.
 */
package jsps.qm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.RealtimeDO;
import it.garlevan.app.queuemetrics.html.LayoutPrefsContainer;
import it.garlevan.app.queuemetrics.html.NoCache;
import it.garlevan.app.queuemetrics.liveData.realtimeHelper;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.debug.LTimer;
import it.garlevan.tpf.presentation.html.HtmlGenerator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.runtime.HttpJspBase;

public final class realtime_005fwallboard_jsp extends HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * One factory shared by all instances of this page; it supplies the per-request page context and
   * the JSP application context used for the expression factory.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  static {
    // LinkedHashSet keeps the packages in insertion order, and getPackageImports hands out this
    // same set.
    _jspx_imports_packages = new java.util.LinkedHashSet<>(24);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.tpf");
    _jspx_imports_packages.add("it.garlevan.tpf.common.containers");
    _jspx_imports_packages.add("it.garlevan.tpf.common.debug");
    _jspx_imports_packages.add("it.garlevan.tpf.common.interfaces");
    _jspx_imports_packages.add("it.garlevan.tpf.common.exceptions");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html");
    _jspx_imports_packages.add("it.garlevan.tpf.presentation.html.decorators");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.caricamento");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.asterisk.logs");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.liveData");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.caricamento.DataObjects");
    _jspx_imports_packages.add("java.text");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.html");
    _jspx_imports_packages.add("java.util");
    // Class imports reported by getClassImports, again in insertion order.
    _jspx_imports_classes = new java.util.LinkedHashSet<>(3);
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.NoCache");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.DO.SearchQuery");
  }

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
   * Double-checked lazy initialisation: the unlocked read skips locking once the field is set, and
   * the volatile field lets other threads see the fully built factory.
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
   * Same double-checked pattern as the expression factory, locking on this instance and publishing
   * through the volatile field.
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

    // Method checks are skipped for error dispatches, so an error forwarded here renders whatever
    // the original request method was.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; any method other than GET, POST or
      // HEAD is refused with 405.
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
      // Arguments: no error page URL, a session is required (so session below is not null), an
      // 8192-byte output buffer, and auto-flush when the buffer fills.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

////////////////////////////////////////////////////////////////////////////
//              Variabili standard per il secondo livello QM
////////////////////////////////////////////////////////////////////////////

long lngTicks = System.currentTimeMillis();


// recupero il contesto
LContext contesto = (LContext) session.getAttribute ( "TPF_CONTESTO" );
// Each helper below is created only when the session lacks it, so later reloads of the wallboard
// reuse the same per-session instances and their state.
if ( contesto == null ) {
        contesto = new LContext();
        session.setAttribute ( "TPF_CONTESTO", contesto );
}
LDecoder decoder = (LDecoder) session.getAttribute ( "TPF_DECODER" );
if ( decoder == null ) {
        decoder = new LDecoder ( application, "" );
        session.setAttribute ( "TPF_DECODER", decoder );
}

// nel caso che ci stia un errore registrato in sessione
// lo prendo e lo rimuovo
LErrors errori = (LErrors) session.getAttribute ( "TPF_ERRORI" );
// A pending error is taken off the session here, so later pages in the same session will not find
// it again.
if ( errori != null ) {
   Object error = errori.getError();
   session.removeAttribute ( "TPF_ERRORI" );
}

// Utilita' HTML
HtmlGenerator html = new HtmlGenerator ( contesto, decoder );
LUser user = (LUser) session.getAttribute ( "TPF_USER" );
if ( user == null ) {
    user = new LUser();
    session.setAttribute ( "TPF_USER", user );
}

LayoutPrefsContainer cont;
cont = (LayoutPrefsContainer) session.getAttribute( "LAYOUT_PREFS" );
// Layout preferences are built from the application and the first request that finds none; later
// requests keep that instance even if their parameters differ.
if ( cont == null ) {
     cont = new LayoutPrefsContainer( application, request );
    session.setAttribute( "LAYOUT_PREFS", cont);
}


// Web application path, used below as the prefix of the logo image URL.
String webApp = Web.getWebApp ( request );


// An expiry date in the past plus no-store and no-cache stop browsers and proxies from reusing an
// old copy, so each automatic reload fetches fresh figures.
response.setHeader("Expires", "Tue, 01 Jan 2002 00:00:00 GMT");
response.setHeader( "Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
response.setHeader( "Pragma", "no-cache");

      out.write("\n\n<html>");
      out.write("\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8");
      out.write("\" />\n<title>");
      out.print( "Garlevan");
      out.write(' ');
      out.print( "QueueMetrics");
      out.write(' ');
      out.print( "26.10.3" );
      out.write("</title>\n<meta name=\"keywords\" content=\"\" />\n<meta name=\"description\" content=\"\" />\n");
      out.print( NoCache.favicon ( request, contesto) );
      out.write('\n');
      //////////////// Include i CSS
    	  out.print( NoCache.importCss( request, "/img/video.css", "screen,projection" ) );
      out.write("\n</head>\n<body onload='onLoadApplicativo()'>\n\n");

// initJsp must run before the dispatch calls further down, because it hands the data object the
// session context, decoder, user, application properties and web app path they rely on.
BasicDO bdo = new RealtimeDO();
bdo.initJsp( contesto, decoder, user, FA.props( application ), webApp );
LTimer tim = new LTimer();

      // Stylesheet: 18pt fonts for the STRIASS and CALLS tables, a 90px title bar at the top, the
      // scroller placed absolutely below it, and the red and grey 5px cells used by the countdown
      // meter.
      out.write("\n\n\n<style>\n\n#STRIASS .ST {\n    font: 18pt Arial, Times, serif;\n}\n\n\n#STRIASS .ST_TR0 TD {\n        font: 18pt Arial, Times, serif;\n}\n\n#STRIASS .ST_TR1 TD {\n        font: 18pt Arial, Times, serif;\n}\n\n#STRIASS .ST_TRH TH {\n        font: 18pt Arial, Times, serif;\n}\n\n#CALLS .ST {\n    font: 18pt Arial, Times, serif;\n}\n\n\n#CALLS .ST_TR0 TD {\n        font: 18pt Arial, Times, serif;\n}\n\n#CALLS .ST_TR1 TD {\n        font: 18pt Arial, Times, serif;\n}\n\n#CALLS .ST_TRH TH {\n        font: 18pt Arial, Times, serif;\n}\n\n\n#titolo {\n        background: #eee;\n\tborder: 1px dotted #888;\n\theight: 90px;\n\tposition: absolute;\n\ttop: 0px;\n\tleft: 0px;\n\twidth: 100%;\n        font: 18pt Arial, Times, serif;\n        padding: 2px;\n}\n\n#orologio {\n\tfloat: right;\n\tfont-size: 18pt;\n\twidth: 120px;\n        background: #eee;\n\tborder: 1px dotted #888;\n}\n\n#scroller {\n\tposition: absolute;\n\ttop: 180px;\n\tleft: 0px;\n\twidth: 100%;\n}\n\n.red {\n\tbackground-color: #EE0000;\n\twidth: 5px;\n}\n\n.blk {\n\tbackground-color: #CCCCCC;\n\twidth: 5px;\n}\n\n\n</style>\n\n\n\n<script defer>\n");
      out.write("function onLoadApplicativo() {\n\t// transazione standard\n\t//document.forms[0].");
      out.print( "TPF_VERBO" );
      out.write(".value = \"\";\n\t//document.forms[0].");
      out.print( "TPF_XPAR1" );
      // The countdown length is reload time times 2 ticks of 500 ms. For example, a reload time of
      // 30 gives 60 ticks of half a second, so qm_wallboard.do is requested after about 30
      // seconds.
      out.write(".value = \"\";\n\n        playSoundIfAlarms();\n        startCountdown( ");
      out.print( contesto.getI("REALTIME_reload_time") );
      // VuMeter colours cells up to (counter / max) * cells red and the rest grey. With 8 cells
      // and 30 of 60 ticks left, last1 is 4, so cells 0 to 3 are red.
      out.write(" * 2 );\n        //  aggiungiEventoOnchangeAComboLocation();\n        scrollNow();\n}\n\nfunction startTransaction( stTransaction, stParms) {\n    document.location.href= stTransaction + \".do?\" + stParms;\n}\n\n\nvar inCdown = 0;\nvar inCdownMax = 0;\nfunction countdown() {\n    inCdown=inCdown-1;\n    VuMeter( '#F00', '#CCC', inCdown, inCdownMax );\n    if ( inCdown < 1 ) {\n        startTransaction( \"qm_wallboard\", \"\" );\n    } else {\n        setTimeout( \"countdown()\", 500 );\n    }\n}\n\nfunction startCountdown( max ) {\n\tinCdown = max-1;\n\tinCdownMax = max;\n\tVuMeter( '#F00', '#CCC', max, max );\n\tsetTimeout( \"countdown()\", 500 );\n}\n\nfunction VuMeter( stCss1, stCss2, nCounter, nMax ) {\n\tvar myT = document.getElementById( \"vmeter\" );\n\tvar rows = myT.rows;\n\tvar cells = rows[0].cells;\n\n\tvar nCells = cells.length;\n\tvar last1  = (nCounter / nMax) * nCells;\n\n\tfor ( var i = 0; i < cells.length; i++ ) {\n\t\tvar cell = cells[i];\n\t\tif ( i < last1 ) {\n\t\t\tcell.style.background = stCss1;\n\t\t} else {\n\t\t\tcell.style.background = stCss2;\n\t\t}\n\t}\n}\n\n//\n");
      out.write("// per non incasinare i controlli, aggiungo l'onChange alla combo delle location\n// in maniera programmatica\n//\n\nfunction aggiungiEventoOnchangeAComboLocation() {\n    document.getElementById( \"REALTIME_F_idLocation\" ).onchange = OnChangeCboLocation;\n}\n\nfunction OnChangeCboLocation() {\n    startTransaction('qm_wallboard', '');\n}\n\n\nfunction openPopUp( stNumRiga ) {\n    unique = new Date().getTime();\n    stUrl = \"qm_popup_audiomon.do?POPUP_agent=\" + stNumRiga + \"&cachebreak=");
      // The random string and the timestamp added in the browser make each popup URL distinct, so
      // a cached response is not reused.
      out.print( U.getRandomString( 9 ) );
      out.write("\" + unique;\n    eval(\"page\" + unique + \" = window.open( stUrl, '\" + unique + \"', 'toolbar=0,scrollbars=0,location=0,statusbar=0,menubar=0,resizable=0,width=300,height=300,left = 490,top = 200');\");\n}\n\n\n//\n//                      S U O N I    A L     C A R I C A M E N T O\n//\n\nfunction playSoundIfAlarms() {\n\n        var stSoundYellow = \"");
      // The sound URLs come from the context. Red cells take precedence over yellow ones, and when
      // the chosen URL is empty nothing is embedded.
      out.print( contesto.getS("SOUND_URL_yellow") );
      out.write("\";\n        var stSoundRed    = \"");
      out.print( contesto.getS("SOUND_URL_red") );
      // countCellsInClass returns 0 when the table is absent, such as CALLS when its panel is not
      // rendered. It matches only cells whose whole className equals the class.
      out.write("\";\n\n        var soundChosen   = \"\";\n\n\tvar inNumYellows = countCellsInClass( 'STRIASS', 'stDataYellow' )\n\t                 + countCellsInClass( 'CALLS', 'stDataYellow' )\n\t                 ;\n\n\tvar inNumReds    = countCellsInClass( 'STRIASS', 'stDataRed' )\n\t                 + countCellsInClass( 'CALLS', 'stDataRed' )\n\t                 ;\n\n\tif ( inNumReds > 0 ) {\n\t\tsoundChosen = stSoundRed;\n\t} else\n\tif ( inNumYellows > 0 ) {\n\t\tsoundChosen = stSoundYellow;\n\t};\n\n\tif ( soundChosen.length > 0 ) {\n\t\tdocument.getElementById(\"soundSpan\").innerHTML= \"<embed src='\" + soundChosen + \"' width='0' height='0' hidden=true autostart=true loop=false>\";\n\t}\n\n}\n\n\n\nfunction countCellsInClass( stTableId, stClass ) {\n\n\tvar n = 0;\n\tvar i = 0;\n\tvar j = 0;\n\tvar table = document.getElementById( stTableId );\n\n\tif ( !table ) {\n\t\treturn 0;\n\t}\n\n\tfor ( i = 0; i < table.rows.length; i++ ) {\n\t\tfor ( j = 0; j < table.rows[i].cells.length; j++ ) {\n\t\t\tmyCell = table.rows[i].cells[j];\n\t\t\tif ( myCell.className ) {\n\t\t\t\tif ( myCell.className == stClass ) {\n");
      // Every 450 ms the scroller moves 12 px. The visible window starts 120 px down, and its
      // height is measured at run time from the body height.
      out.write("\t\t\t\t\tn += 1;\n\t\t\t\t}\n\t\t\t}\n\t\t}\n\t}\n\treturn n;\n}\n\n\n\n\n\n// ------------------------------------------------------------------------\n//                          S C R O L L E R\n// ------------------------------------------------------------------------\n\n// wnd e' la finestra virtuale che ottengo ritagliando il DIV\n// div e' invece il div \"scroller\"\n\nvar scrollSpeed = 450; // ms per ogni scroll\nvar scrollPixel = 12;  // numero di pixel da spostare\n\nvar wndTop    = 120;\nvar wndHeight = -1;    // si imposta a run time\n\nvar divHeight = -1;    // si imposta a run time\nvar divLeft   = -1;    // si imposta a run time\nvar divWidth  = -1;    // si imposta a run time\n\nvar currentOffset    =  0;\nvar currentDirection = -1;\n\nfunction initScroll() {\n\tdivHeight = document.getElementById(\"scroller\").offsetHeight;\n\tdivLeft   = document.getElementById(\"scroller\").offsetLeft;\n\tdivWidth  = document.getElementById(\"scroller\").offsetWidth;\n\twndHeight = document.body.clientHeight - wndTop -10;\n}\n\n\nfunction scrollUp( deltaOffset ) {\n\tcurrentOffset = currentOffset + deltaOffset;\n");
      // scrollNow pins the offset at 0 when the content fits the window. Otherwise it bounces: it
      // moves up while the offset is above -10 and turns back down once the offset is below
      // wndHeight - divHeight. For example, with a 600px window and 900px content, the offset
      // swings between about -300 and 0. The clip rectangle shows only the window-sized slice.
      out.write("\n\tscrollDiv   = document.getElementById(\"scroller\");\n\tscrollStyle = scrollDiv.style;\n\n\tscrollClip = \"rect(\" + (0-currentOffset) + \"px \" + (divWidth + divLeft) + \"px \" + ( (0-currentOffset)+ (wndHeight)) + \"px 0px)\";\n\n\tscrollStyle.clip = scrollClip;\n\tscrollStyle.top = currentOffset + wndTop;\n}\n\nfunction scrollNow() {\n\tinitScroll();\n\tif ( divHeight < wndHeight ) {\n\t\t// il blocco da mostrare e' piu' corto della window scrollabile\n\t\t//currentOffset = ( wndHeight - divHeight) / 2;\n                currentOffset = 0;\n\t\tscrollUp(0);\n\t} else {\n\t\t// devo scrollare la viewport\n\t\tif ( currentOffset > -10 ) {\n\t\t\tcurrentDirection = -1;\n\t\t} else\n\t\tif ( currentOffset < ( wndHeight - divHeight ) ) {\n\t\t\tcurrentDirection = 1;\n\t\t};\n\t\tscrollUp( currentDirection * scrollPixel );\n\t}\n\tsetTimeout(\"scrollNow();\", scrollSpeed );\n}\n\n\n</script>\n\n\n<div id=\"titolo\">\n<div id=\"orologio\">\n<center>\n<a href=\"qm_start.do\"><img src=\"");
      out.print( webApp );
      out.write("/img/sm_qm_logo.gif\" width=\"100\" height=\"17\" border=\"0\"></a>\n<br>\n");
      out.print( contesto.getS("REALTIME_dataOra") );
      // The meter table has exactly 8 cells; VuMeter reads the count from the first row, so adding
      // cells changes its resolution.
      out.write("\n<br>\n<table id=\"vmeter\">\n<tr>\n<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n<td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td> <td class=\"blk\">&nbsp;</td>\n</tr>\n</table>\n\n</center>\n\n\n</div>\n\n");
      // Heading label resolved through the decoder by key.
      out.print( decoder.k ( "rt_queues" ) );
      out.write('\n');
      out.write('\n');
      // The included code name is passed through Str.safeHtml before it is written into the page.
      out.print( Str.safeHtml( contesto.getS("REALTIME_includedCodeName") ) );
      out.write("\n<p>\n\n");
      out.write("\n</div>\n\n<div id=\"scroller\">\n&nbsp;\n<p>\n");
      // The summary panel is always rendered; its output is what the sound check searches for
      // yellow and red cells.
      out.println(bdo.dispatch( "WallRiassunto", "").render());
      out.write("\n<p>\n\n\n\n\n");
      // The calls panel is rendered only when realtimeHelper.panelEnabled accepts the
      // REALTIME_toggle_calls setting.
      if ( realtimeHelper.panelEnabled( contesto.getS("REALTIME_toggle_calls") ) ) {
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.println(bdo.dispatch( "WallCallsBeingProc", "" ).render() );
      out.write('\n');
      out.write('\n');
}
      // soundSpan is the element into which playSoundIfAlarms injects the embed tag.
      out.write("\n\n</div>\n\n<div id=\"soundSpan\" ></div>\n\n\n</body>\n</html>\n\n");
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page without error handling. For other errors, buffered output
      // is flushed if the response is already committed, or cleared if not, so the error output
      // starts clean. IOExceptions during that step are ignored.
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
        // Without a page context the error is wrapped in a ServletException and rethrown to the
        // container.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every exit path, including errors, so the page context obtained above is handed
      // back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
