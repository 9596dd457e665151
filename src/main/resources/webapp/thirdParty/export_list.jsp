<%-- Call export jobs (verb qm_3p_export_list, editor ptExportJobs). --%>
<%@ page import="it.garlevan.app.queuemetrics.thirdparty.export.ptExportJobs, it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.thirdparty.ButtonModificaDecor_Export" %>
<%@ include file="/WEB-INF/jspf/top.jspf" %>
<%
  decoder.load("status_export_jobs", "status_export_jobs.txt", 0, 1);
  String prefix = "qm_3p_export", table = "TABEXPORT_JOBS", title = decoder.k("expc_exportlist");
  String[][] sortings = ptExportJobs.SORTINGS;
  Object[][] cols = {{"Job", 1, "200px", "nam"}, {"Status", 2, "80px", "sta"}, {"Security key", 3, "100px", "sec"}, {"Calls", 4, "50px", ""}};
  ButtonModificaDecor_Export rowButtons = new ButtonModificaDecor_Export(html);
%>
<%@ include file="/WEB-INF/jspf/ptlist.jspf" %>
<%@ include file="/WEB-INF/jspf/bottom.jspf" %>
