/*
 * Builds an HTML call-detail popup from values an earlier request left in the session's context
 * object. If there is no context it redirects to the start page. Otherwise it reads flags and
 * tables from the context and writes a tab bar, then a matching set of panels: a field/value table
 * for the call, a sortable stints table, a recording-tag editor with an audio player, an events
 * table and an optional QA frame. Headers and panels share one counter that is reset to 1 between
 * the two passes, so the optional fifth tab must use the same condition in both places.
 */
package jsps.qm;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.callListen.RecInfoTagHelper;
import it.garlevan.app.queuemetrics.callListen.listeners.PluggableListener;
import it.garlevan.app.queuemetrics.html.AssetManager;
import it.garlevan.app.queuemetrics.html.JSON;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.DoubleDecoderDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.IconLib;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.markers.MarkerDeleteDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.markers.MarkerDurationDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.markers.MarkerHtml5PlayerDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.markers.MarkerMessageDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.nomeCodaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.timestampUnixDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.HtmlGenerator;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for the popup page on the Jasper JSP runtime. The runtime calls _jspService once per
 * request, and reads the dependency and import sets through the getters below.
 */
public final class popup_005fcall_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * One factory shared by every instance of the page; it hands out each request's PageContext and
   * takes it back in the finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Holds the two included page fragments, keyed by path, each with a long stamp; getDependants
   * returns this map to the runtime.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(2);
    // These fragments are the tag-list markup and its data-source script, which are written inline
    // into the third panel.
    _jspx_dependants.put("/qm/qm_recordtag_list.jsp", Long.valueOf(1793008873441L));
    _jspx_dependants.put("/qm/qm_recordtag_list_ajx_ds.jsp", Long.valueOf(1793008873441L));
  }

  /**
   * Package and class import sets reported to the runtime by getPackageImports and
   * getClassImports; the runtime does not use them to render output.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Constructor capacities are only sizing hints: the class set gets 42 but holds fewer entries,
    // and that has no effect on behaviour.
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(6);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("it.garlevan.app.queuemetrics.smartTableDecorators");
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(42);
    _jspx_imports_classes.add("ch.garlevan.app.queuemetrics.Keys");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.FA");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.SmartTable");
    _jspx_imports_classes.add("it.garlevan.tpf.presentation.html.HtmlGenerator");
    _jspx_imports_classes.add("it.garlevan.tpf.common.containers.LUser");
    _jspx_imports_classes.add("it.garlevan.tpf.common.containers.LContext");
    _jspx_imports_classes.add("it.garlevan.tpf.common.containers.LDecoder");
    _jspx_imports_classes.add("it.garlevan.tpf.common.containers.LTable");
    _jspx_imports_classes.add("it.garlevan.tpf.U");
    _jspx_imports_classes.add("it.garlevan.tpf.Str");
    _jspx_imports_classes.add("it.garlevan.tpf.Web");
    _jspx_imports_classes.add("it.garlevan.tpf.K");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.timestampUnixDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.nomeCodaDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.DoubleDecoderDecor");
    _jspx_imports_classes.add("java.util.Map");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.callListen.listeners.OrekaBase");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.NoCache");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.AssetManager");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.callListen.listeners.PluggableListener");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.callListen.RecInfoTagHelper");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.html.JSON");
    _jspx_imports_classes.add("java.util.Date");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.markers.MarkerHtml5PlayerDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.markers.MarkerMessageDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.markers.MarkerDeleteDecor");
    _jspx_imports_classes.add("it.garlevan.app.queuemetrics.smartTableDecorators.markers.MarkerDurationDecor");
  }

  /**
   * Both fields are volatile because the getters below fill them with double-checked locking,
   * which needs the written reference to be visible to other threads.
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
   * The first null check skips the lock once the value is set. The second check, inside
   * synchronized, stops two threads that both saw null from each building a factory. Without
   * volatile a thread could see a reference whose object is not fully built.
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
   * Same lazy double-checked pattern as the expression factory, here for the container's instance
   * manager.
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
   * Empty lifecycle hook; the page keeps no per-instance resources to set up.
   */
  public void _jspInit() {
  }

  /**
   * Empty, because _jspInit allocates nothing that would need releasing.
   */
  public void _jspDestroy() {
  }

  /**
   * Produces the whole popup in one pass: it filters the HTTP method, obtains the page context,
   * checks the session context, then writes the head, the tab headers, and the panels in the same
   * tab order.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for ERROR dispatches, so the page can still render as an error
    // target whatever method caused the error.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only an Allow header and an empty response; no page is rendered.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, such as PUT or DELETE, gets 405 with the same Allow list.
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
      // The content type is set before the writer is obtained, so the UTF-8 charset applies to
      // everything written.
      response.setContentType("text/html;charset=UTF-8");
      // No error page URL, a session is required, an 8192-byte buffer and autoflush on. Because a
      // session is required, pageContext.getSession returns a session, so the attribute reads
      // below do not dereference null.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

//J-
  LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
	// Without the context there is no popup data to show. The method redirects and returns at
	// once, before any ctx call could throw; the finally block still releases the page context.
	if(ctx == null) { response.sendRedirect("qm_start.do"); return; }
	// User and decoder are read without null checks, but user.hasKey and decod.k are called later,
	// so both must be in the session whenever the context is.
	LUser user = (LUser) session.getAttribute("TPF_USER");
	Web.getWebApp( request );
  LDecoder decod = (LDecoder) session.getAttribute("TPF_DECODER");
  HtmlGenerator hg = new HtmlGenerator( ctx, decod );

  // The QA tab is possible only when POPUP_KO_CALL_DIALOG is 0. For example, a value of 1 hides it
  // even for users who hold QA_TRACK.
  final boolean qaTrackVisbile = (ctx.getI("POPUP_KO_CALL_DIALOG") == 0);
  // Event table shared by the fourth tab's label, which shows its row count, and its panel, which
  // shows its rows; it must not be null.
  final LTable _ltEvents = ctx.getLt("POPUP_ltEvents");
  final boolean eventsVisible = _ltEvents.numRows() > 0;
  final boolean stintsVisible = ctx.getI("POPUP_stints") > 1;
//J+
      out.write("\n<html>\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( "UTF-8" );
      out.write("\" />\n<title>Call Detail</title>\n\n");
      // Head markup for the page's shared assets comes from AssetManager, built from the session,
      // application and request.
      out.print(   AssetManager.basicBundle(session, application, request) );
      out.write("\n\n<script>\nvar page_popup_call = true;\nvar UgetRandomString = \"");
      // A fresh 9-character random string per response is exposed to page scripts as the global
      // UgetRandomString.
      out.print(U.getRandomString(9));
      out.write("\";\n</script>\n\n\n</head>\n<body >\n\n  <!-- Tab Navigation -->\n  <ul id=\"tabs-menu\" class=\"garlevan-tabs\" role=\"tablist\">\n    ");
 // tabNum gives each header its target id (#tab1, #tab2, …). first marks only the first header as
 // the active, selected tab.
 int tabNum = 1; 
      out.write("\n    ");
 boolean first = true; 
      out.write("\n\n    <!-- Tab 1 -->\n    <li class=\"garlevan-tab-item ");
      out.print(first ? "active" : "");
      out.write("\" role=\"tab\" aria-selected=\"");
      out.print(first ? "true" : "false");
      out.write("\" data-tab-target=\"#tab");
      out.print(tabNum);
      out.write("\">\n      <a href=\"#\">");
      out.print(decod.k("cld_pop_call_detail"));
      out.write("</a>\n    </li>\n    ");
 // After tab 1 the flag is false. The later headers write their inactive class and
 // aria-selected="false" directly rather than reading it.
 first = false; tabNum++; 
      out.write("\n\n    <!-- Tab 2 -->\n    <li class=\"garlevan-tab-item\" role=\"tab\" aria-selected=\"false\" data-tab-target=\"#tab");
      out.print(tabNum);
      out.write("\">\n      <a href=\"#\">");
      out.print(decod.k("cld_pop_stints_det"));
      out.write(' ');
      // The stint count comes from the context as a string, so it is escaped before going into the
      // label; for example the value 3 gives the localized label followed by " 3".
      out.print( Str.safeHtml(ctx.getS("POPUP_stints")) );
      out.write("</a>\n    </li>\n    ");
 tabNum++; 
      out.write("\n\n    <!-- Tab 3 -->\n    <li class=\"garlevan-tab-item\" role=\"tab\" aria-selected=\"false\" data-tab-target=\"#tab");
      out.print(tabNum);
      out.write("\">\n      <a href=\"#\">");
      out.print(decod.k("cld_pop_tags"));
      out.write("</a>\n    </li>\n    ");
 tabNum++; 
      out.write("\n\n    <!-- Tab 4 -->\n    <li class=\"garlevan-tab-item\" role=\"tab\" aria-selected=\"false\" data-tab-target=\"#tab");
      out.print(tabNum);
      out.write("\">\n      <a href=\"#\">");
      out.print(decod.k("cld_pop_call_events"));
      out.write(':');
      out.write(' ');
      // The label shows the raw row count: for example, 4 event rows give "<label>: 4".
      out.print( _ltEvents.numRows() );
      out.write("</a>\n    </li>\n    ");
 tabNum++; 
      out.write("\n\n    ");
 // The fifth header is written only if the QA condition holds and the user has the QA_TRACK key.
 // tabNum then ends at 6, or at 5 if the header is left out.
 if(qaTrackVisbile && user.hasKey("QA_TRACK")) { 
      out.write("\n      <!-- Tab 5 -->\n      <li class=\"garlevan-tab-item\" role=\"tab\" aria-selected=\"false\" data-tab-target=\"#tab");
      out.print(tabNum);
      out.write("\">\n        <a href=\"#\">");
      out.print(decod.k("cld_pop_qa"));
      out.write("</a>\n      </li>\n      ");
 tabNum++; 
      out.write("\n    ");
 } 
      out.write("\n  </ul>\n\n\n\n  <!-- Tab Content -->\n  <div class=\"garlevan-tab-content\">\n    ");
 // Reset so panel ids run tab1, tab2 … in the same order as the header targets. Without it the
 // first panel would be numbered 5 or 6, and no header would point to it.
 tabNum = 1; 
      out.write("\n\n    <!-- Tab 1 Content -->\n    <div id=\"tab");
      out.print(tabNum);
      // Only this panel has the active class, matching the single active header.
      out.write("\" class=\"garlevan-tab-panel active\" role=\"tabpanel\">\n      ");
 // Agent table filtered for the current user; both agent-valued rows below are decoded against
 // this filtered list rather than the raw DATI_agenti table.
 LTable dati_agenti =  FA.FilterSelectableAgents( user, ctx.getLt("DATI_agenti") ); 
      out.write("\n      ");
      out.write("\n      <table border=\"0\" width=\"100%\" class=\"ST qm-popup_call qm-table Q-table qm-table-striped qm-call-recording\">\n        ");
      // Each row comes from FA.getPopupRow with a localized label and a value. Plain context
      // strings pass through Str.safeHtml first, while queue and agent values are turned into
      // markup by FA's decoding helpers.
      out.print(   FA.getPopupRow(decod.k("cld_pop_asterisk_call_id"),     Str.safeHtml(ctx.getS("POPUP_callId"))) );
      out.write("\n        ");
      out.print(   FA.getPopupRow(decod.k("cld_pop_date_and_time"),       Str.safeHtml(ctx.getS("POPUP_date"))) );
      out.write("\n        ");
      // Queue value decoded against the DATI_code table instead of being escaped like the other
      // fields.
      out.print(   FA.getPopupRow(decod.k("cld_pop_queue"),               FA.decodificaNomiCode(ctx.getS("POPUP_queue"), ctx.getLt("DATI_code"))) );
      out.write("\n        ");
      out.print(   FA.getPopupRow(decod.k("cld_pop_caller_id"),           Str.safeHtml(ctx.getS("POPUP_caller"))) );
      out.write("\n        ");
      out.print(   FA.getPopupRow(decod.k("cld_pop_handled_by"),          FA.decodificaAgenteWithIcon(ctx.getS("POPUP_agent"), dati_agenti)) );
      out.write("\n        ");
      out.print(   FA.getPopupRow(decod.k("cld_pop_duration"),            Str.safeHtml(ctx.getS("POPUP_dur"))) );
      out.write("\n        ");
      out.print(   FA.getPopupRow(decod.k("cld_ivr_time_long"), Str.safeHtml(ctx.getS("POPUP_ivrT"))) );
      out.write("\n        ");
      out.print(   FA.getPopupRow(decod.k("cld_pop_waiting_time"),        Str.safeHtml(ctx.getS("POPUP_wait"))) );
      out.write("\n        ");
      out.print(   FA.getPopupRow(decod.k("cld_pop_opos"),                Str.safeHtml(ctx.getS("POPUP_opos"))) );
      out.write("\n        ");
      out.print(   FA.getPopupRow(decod.k("cld_pop_disconnection_cause"), Str.safeHtml(ctx.getS("POPUP_disc"))) );
      out.write("\n        ");
      out.print(   FA.getPopupRow(decod.k("cld_pop_transferred_to"),      Str.safeHtml(ctx.getS("POPUP_trans"))) );
      out.write("\n        ");
      out.print(   FA.getPopupRow(decod.k("cld_pop_attempts"),            Str.safeHtml(ctx.getS("POPUP_attempts"))) );
      out.write("\n        ");
      // The last-attempt value is decoded the same way as the handling agent, against the same
      // filtered agent list.
      out.print(   FA.getPopupRow(decod.k("cld_pop_lastattempt"),         FA.decodificaAgenteWithIcon(ctx.getS("POPUP_lastAttempt"), dati_agenti)) );
      out.write("\n        ");
      out.print(   FA.getPopupRow(decod.k("cld_pop_bridgedchannel"),      Str.safeHtml(ctx.getS("POPUP_bridgedChannel"))) );
      out.write("\n        ");
      out.print(   FA.getPopupRow(decod.k("cld_pop_stints_det"),          Str.safeHtml(ctx.getS("POPUP_stints"))) );
      out.write("\n        ");
      out.print(   FA.getPopupRow(decod.k("cld_pop_url"),                 Str.safeHtml(ctx.getS("POPUP_url"))) );
      out.write("\n        ");
      out.print(   FA.getPopupRow(decod.k("cld_pop_status_code"),         Str.safeHtml(ctx.getS("POPUP_stcode"))) );
      out.write("\n        ");
      out.print(   FA.getPopupRow(decod.k("cld_pop_calltag"),             Str.safeHtml(ctx.getS("POPUP_calltag"))) );
      out.write("\n        ");
      out.print(   FA.getPopupRow(decod.k("cld_server"),                  Str.safeHtml(ctx.getS("POPUP_server"))) );
      out.write("\n        ");
      out.print(   FA.getPopupRow(decod.k("cld_dnis"),                    Str.safeHtml(ctx.getS("POPUP_dnis"))) );
      out.write("\n        ");
      out.print(   FA.getPopupRow(decod.k("cld_ivr"),                     Str.safeHtml(ctx.getS("POPUP_ivr"))) );
      out.write("\n        <tr class=\"ST_TR0\">\n          <td colspan=\"2\" class=\"qm-audiofile\">");
 
		        // Recording-file markup for the call-detail context is produced by
		        // PluggableListener and fills a full-width last row.
		        out.print( PluggableListener.displayListOfFilesInPopup(ctx,"calldetail")); 
      out.write("</td>\n        </tr>\n      </table>\n    </div>\n    ");
 tabNum++; 
      out.write("\n\n    <!-- Tab 2 Content -->\n    <div id=\"tab");
      out.print(tabNum);
      out.write("\" class=\"garlevan-tab-panel\" role=\"tabpanel\">\n      ");

				// Map built from the queue table; nomeCodaDecor uses it to render the queue
				// column.
				Map code = logCodeLib.ottieneNomiCodeSemplici( ctx.getLt("DATI_code") );
				// Bound to the CODA_ltStints table. Each column takes its source cell index (0 to
				// 3), a width, a decorator and a sort-type code that is passed through unchanged.
				SmartTable stints = new SmartTable( "x", ctx.getLt("CODA_ltStints" ) );
				stints.setDecoder( decod );
				stints.addSortableColumn( decod.k("cld_pop_stint_enter"),	0, "150px", new timestampUnixDecor(), "Ds" );
				stints.addSortableColumn( decod.k("cld_pop_stint_wait"),	1, "80px",  new DangerouslySetHTMLDecor(), "N" );
				stints.addSortableColumn( decod.k("cld_pop_stint_queue"),	2, "100px", new nomeCodaDecor( code ), "T" );
				stints.addSortableColumn( decod.k("cld_pop_stint_cause"),	3, "80px",  new DoubleDecoderDecor( decod ), "T" );
				
				// The table class is set before render, so it appears on the rendered table.
				stints.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
			
      out.println( stints.render() );
      out.write("\n    </div>\n    ");
 tabNum++; 
      out.write("\n\n    <!-- Tab 3 Content -->\n    <div id=\"tab");
      out.print(tabNum);
      out.write("\" class=\"garlevan-tab-panel\" role=\"tabpanel\">\n      ");
out.write("\n\n\n\n\n");

	// This file list picks the branch. If it has rows, the full tag editor, player and modal are
	// written; if it is empty, only no-op initTagEditor and a recordTagsPresent returning 0 are
	// defined.
	LTable ltRecordsTags = ctx.getLt("POPUP_FILES_ltList");

	if  (ltRecordsTags.numRows() != 0)
	{
		
      // Opens a script that assigns json_sources_taglist to the object literal written a few lines
      // below.
      out.write("\n  <script>\n          var page_qm_recordtag_list = true;\n\n          var json_sources_taglist = ");
out.write("\n\n\n\n\n\n\n\n\n");
// Starts empty, so when there are no tags the object gets an empty tagListTable string and a
// tagListSize of 0.
String code2 = "";

			// The tag rows drive the table. The file list is read again under the same key and
			// handed to the player column's decorator.
			LTable ltTags = ctx.getLt("POPUP_FILES_TAGS_ltList");
			LTable ltRecordsTags2 = ctx.getLt("POPUP_FILES_ltList");

			if( ltTags.numRows() != 0) {
				SmartTable st = new SmartTable("x", ltTags);
				st.setDecoder( decod );

								// The index -1 points at no source cell; this column's content
								// comes from its decorator, which is given the file list.
								st.addColumn("&nbsp;",                -1, "20",
										new MarkerHtml5PlayerDecor( ltRecordsTags2 ));

								// Time column from source cell 4. Its decorator gets the decoder,
								// three integer arguments and the users table.
								st.addColumn( decod.k("record_tags_time"),                4, "60",
										new MarkerDurationDecor( decod, 8, 9, 2, ctx.getLt("DATI_users") ) );

								// Duration from cell 5; a zero value is shown as "-" rather than a
								// time.
								st.addColumn( decod.k("record_tags_duration"),            5, "60",
										new secondDecor().markZeroValuesWith("-") );

								st.addColumn( decod.k("record_tags_text"),               6,"350", new MarkerMessageDecor( 3 ));

								// Delete column. Its decorator is told deletion is enabled only
								// when RECORD_TAG_DELETE_ENABLED is not 0.
								st.addColumn( "&nbsp",                                       0, "50",
										new MarkerDeleteDecor(7, ctx.getI( "RECORD_TAG_DELETE_ENABLED" ) != 0));



				// The rendered HTML is kept as a string so it can be embedded in script rather
				// than written into the body.
				code2 = st.render();
						}
						
      out.write("\n\n{\n    \"tagListTable\" : ");
      // JSON.serialize turns the table markup into a script value inside the object literal.
      out.print(JSON.serialize( code2 ));
      out.write(",\n    \"tagListSize\"  : ");
      // tagListSize is the tag row count, e.g. 3 tags give 3, whereas the table string stays empty
      // whenever there are no tags.
      out.print(ltTags.numRows() );
      // Page-script globals for player state and the localized validation messages. The three
      // colour-name variables sit inside a script block comment and are never defined.
      out.write("\n}\n;\n          var updateFunctionPtr = null;\n          var timeValue = 0;\n          var durationValue = 0;\n          var restartPlayingAfterPost = false;\n          var currentPosition =0;\n\n          var currSelectedColor = \"000000\";\n/*\n          var record_tags_color_red = \"");
      out.print(decod.k("record_tags_color_red"));
      out.write("\";\n          var record_tags_color_green = \"");
      out.print(decod.k("record_tags_color_green"));
      out.write("\";\n          var record_tags_color_blue = \"");
      out.print(decod.k("record_tags_color_blue"));
      out.write("\";\n*/\n          var qa_pop_delcommentsalert = \"");
      out.print(decod.k("qa_pop_delcommentsalert"));
      out.write("\";\n\n          var record_tags_wrongnote = \"");
      out.print(decod.k("record_tags_wrongnote"));
      out.write("\";\n          var record_tags_wrongtime = \"");
      out.print(decod.k("record_tags_wrongtime"));
      out.write("\";\n          var record_tags_wrongduration = \"");
      out.print(decod.k("record_tags_wrongduration"));
      out.write("\";\n\n          var KENCODING_UTF8  =   \"");
      out.print("UTF-8");
      out.write("\";\n  </script>\n\n  <div class=\"uk-flex uk-flex-center\">\n    <div>\n      <h3 class=\"L-text-center\">");
      out.print(decod.k("record_tags_title"));
      out.write("</h3>\n\n      <div class=\"L-text-center\" >\n        <input class=\"actButton\" value=\"+\"\n                onclick=\"openTagEditor();\" type=\"button\"\n                ");
      // The add button is written disabled when RECORD_TAG_ADD_ENABLED is 0.
      out.print(ctx.getI( "RECORD_TAG_ADD_ENABLED" ) == 0 ? "disabled" : "");
      out.write("\n                title=\"");
      out.print(decod.k("record_tag_inserttag_button"));
      out.write("\">\n      </div>\n\n      <!-- jp container -->\n      <div class=\"qm-player-container \">\n        <div id=\"jquery_jplayer_1\" class=\"jp-jplayer\" style=\"width: 0px; height: 0px;\">\n          <img style=\"width: 0px; height: 0px; display: none;\" id=\"jp_poster_0\">\n          <audio preload=\"auto\" id=\"jp_audio_0\"></audio>\n        </div>\n\n        <div id=\"jp_container_1\" class=\"jp-audio\" style=\"visibility: hidden;\">\n          <div class=\"jp-type-single\"  >\n            <!-- ukgrid -->\n            <div class=\"jp-gui jp-interface\" >\n\n              <div class=\"uk-flex uk-margin-small-top uk-flex-middle\">\n                <div class=\"jp-title L-text-right\">....</div>\n                <div class=\"jp-speed-slide uk-flex uk-flex-middle\">\n                  <div> 1x </div>\n                  <div> <input type=\"range\" min=\"1\" max=\"3\" step=\"0.1\" id=\"playbackspeed\" value=\"1\" onchange=\"updatePlaybackSpeed();\"/> </div>\n                  <div> 3x </div>\n                </div>\n              </div>\n\n              <div class=\"uk-flex uk-margin-small-top uk-flex-middle\">\n                <div class=\"jp-controls uk-flex \">\n                  <a href=\"\" class=\"jp-play \" tabindex=\"1\" style=\"\"> ");
      // Play, pause and stop controls show icons from IconLib; pause starts hidden.
      out.print(IconLib.imgIcon("/img/icons_silk/control_play_blue.png", ""));
      out.write("</a>\n                  <a href=\"\" class=\"jp-pause \" tabindex=\"1\" style=\"display: none;\"> ");
      out.print(IconLib.imgIcon("/img/icons_silk/control_pause_blue.png", ""));
      out.write("</a>\n                  <a href=\"\" class=\"jp-stop\" tabindex=\"1\"> ");
      out.print(IconLib.imgIcon("/img/icons_silk/control_stop_blue.png", ""));
      out.write("</a>\n                  <!--\n                  <a href=\"javascript:;\" class=\"jp-mute\" tabindex=\"1\" title=\"mute\">mute</a>\n                  <a href=\"javascript:;\" class=\"jp-unmute\" tabindex=\"1\" title=\"unmute\">unmute</a>\n                  <a href=\"javascript:;\" class=\"jp-volume-max\" tabindex=\"1\" title=\"max volume\">max volume</a>\n                  -->\n                </div>\n\n                <div class=\"L-text-nowrap qm-player-timeprogress\">\n                  <span class=\"jp-current-time\" id=\"player_currtime\">00:00</span>\n                  <span class=\"jp-slash\">/</span>\n                  <span class=\"jp-duration\">00:00</span>\n                </div>\n\n                <div class=\"jp-progress\" style=\"display: inline-block;\">\n                  <div class=\"jp-seek-bar\" style=\"width: 0%;\">\n                    <div class=\"jp-play-bar\" style=\"width: 0%;\"> </div>\n                  </div>\n                </div>\n              </div>\n            </div>\n            <!-- ukgrid -->\n            <div class=\"jp-no-solution\" style=\"display: none;\">\n              <span>Update Required</span>\n              To play the media you will need to either update your browser to a recent version or update your <a href=\"http://get.adobe.com/flashplayer/\" target=\"_blank\">Flash plugin</a>.\n            </div>\n          </div>\n        </div>\n      </div>\n      <!-- jp container -->\n    </div>\n  </div>\n\n  <div align=\"center\" id=\"tagTableResult\">\n  </div>\n\n<!--  modal -->\n  <div id=\"qm-add-recordtag-modal\" class=\"qm-inpagemodal\" uk-modal>\n    <div class=\"uk-modal-dialog L-padding-32\">\n      <h2 class=\"uk-modal-title\"></h2>\n      <div class=\"uk-margin qm-content\">\n\n        <div align=\"center\" id=\"dialog-modal-add-recordtag\" title=\"");
      out.print(decod.k("record_tag_inserttag_title"));
      out.write("\">\n          <table class=\"ST qm-add-recordtag\" width=\"500px\">\n            <tr>\n                <td align=\"right\" style=\"font-weight:bold;\">");
      out.print( decod.k("record_tags_file") + ":");
      out.write("</td>\n                <td align=\"left\">");
      // File selector built from the same POPUP_FILES_ltList rows that chose this branch.
      out.print( hg.combo( "tag_filename", true, "width:200px;", ctx.getLt("POPUP_FILES_ltList"), 0, 0, "") );
      out.write("</td>\n            </tr>\n            <tr>\n                <td align=\"right\" style=\"font-weight:bold;\">");
      out.print( decod.k("record_tags_time_s") + ":");
      out.write("</td>\n                <td align=\"left\"><input type=\"text\" id=\"tag_time\" class=\"tag_time\" /></td>\n            </tr>\n            <tr>\n                <td align=\"right\" style=\"font-weight:bold;\">");
      out.print( decod.k("record_tags_duration_s") + ":");
      out.write("</td>\n                <td align=\"left\"><input type=\"text\" id=\"tag_duration\" /></td>\n            </tr>\n            <tr>\n                <td align=\"right\" style=\"font-weight:bold;\">");
      out.print( decod.k("record_tags_text") + ":");
      out.write("</td>\n                <td align=\"left\"><textarea id=\"tag_text\" rows=\"5\" cols=\"20\" ></textarea></td>\n            </tr>\n            <tr>\n                <td align=\"right\" style=\"font-weight:bold;\">");
      out.print( decod.k("record_tags_color_set") + ":");
      out.write("</td>\n                <td align=\"left\">\n                    <table>\n\n            ");
      // Colour picker cells are drawn by RecInfoTagHelper from a fixed 2-by-8 grid of colour
      // codes.
      out.print( RecInfoTagHelper.drawColourTable(new String[][] { {"000000", "E74747", "69ACE0", "88FF93", "FF94FE", "CC0000", "00CC00", "0000CC"}, {"CCCC00", "FF00FF", "999999", "FF9900", "0099FF", "9900FF", "99FF00", "990000"} }) );
      out.write("\n\n                    </table>\n                </td>\n            </tr>\n          </table>\n        </div>\n      </div>\n\n      <div class=\"uk-modal-footer L-text-right\">\n        <button class=\"uk-button uk-button-default uk-modal-close\" type=\"button\" id=\"GarlevanModal-cancel\" >");
      out.print(decod.k("modal_cancel"));
      out.write("</button>\n        <button class=\"uk-button uk-button-primary qm-button-ok qm-addtag\" autofocus=\"\" id=\"GarlevanModal-ok\" >");
      out.print(decod.k("modal_ok"));
      out.write("</button>\n      </div>\n    </div>\n  </div>\n\n\n");

}
else
{
	//
	//	no records
	//
	
      out.write("\n    <script>\n        function initTagEditor(updateFunction) {\n        }\n\n        function recordTagsPresent() {\n            return 0;\n        }\n    </script>\n");
 } 
      // Closes the third panel in both branches, so the counter step below applies either way.
      out.write("\n    </div>\n    ");
 // tabNum becomes 4 here, matching the events header target.
 tabNum++; 
      out.write("\n\n    <!-- Tab 4 Content -->\n    <div id=\"tab");
      out.print(tabNum);
      out.write("\" class=\"garlevan-tab-panel\" role=\"tabpanel\">\n      ");

				// The events table takes no decoder. Columns 0 to 2 go through
				// DangerouslySetHTMLDecor, while the agent and last columns (3 and 4) go through
				// SafeHtmlDecor.
				SmartTable st1 = new SmartTable( "events" , _ltEvents);
				st1.addColumn( decod.k("cld_pop_evt_hr"),       0, "50",  new DangerouslySetHTMLDecor() );
				st1.addColumn( decod.k("cld_pop_evt_dur"),      1, "50",  new DangerouslySetHTMLDecor() );
				st1.addColumn( decod.k("cld_pop_evt_event"),    2, "100", new DangerouslySetHTMLDecor() );
				st1.addColumn( decod.k("cld_pop_evt_agent"),    3, "100", new SafeHtmlDecor() );
				st1.addColumn( "...",    						4, "100", new SafeHtmlDecor() );
						
				st1.withTableClass("qm-table Q-table Q-table-divider qm-table-striped");
			
      out.print( st1.render() );
      out.write("\n    </div>\n    ");
 tabNum++; 
      out.write("\n\n    ");
 // Same condition as the fifth header. That keeps panel 5 present exactly when its header is, so
 // their ids stay matched.
 if(qaTrackVisbile && user.hasKey("QA_TRACK")) { 
      out.write("\n      <!-- Tab 5 Content -->\n      <div id=\"tab");
      out.print(tabNum);
      out.write("\" class=\"garlevan-tab-panel\" role=\"tabpanel\">\n        // iframe inside an iframe... forgive them, Father, for they know not what they do.\n        <div class=\"mg-wrapper\">\n          <iframe class=\"mg-frame\" src=\"qm_qa_popup.do?QAE_mode=I\" width=\"100%\"></iframe>\n        </div>\n      </div>\n      ");
 tabNum++; 
      out.write("\n    ");
 } 
      out.write("\n  </div>\n\n</body>\n</html>\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException is passed over without handling. For other errors, a buffer that is
      // already committed is flushed, because it cannot be reset; otherwise it is cleared so error
      // output starts clean.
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
        // handlePageException passes the error to the page's error handling. If no page context
        // was obtained, the error is wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every exit, including the redirect return, so each request's page context goes
      // back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
