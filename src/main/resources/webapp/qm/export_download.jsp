<%-- Streams the report file that ExportReactReportTo / ExportDynReportTo left in the context. --%>
<%@ page trimDirectiveWhitespaces="true" errorPage="/sys_errore_jsp.jsp" import="it.garlevan.tpf.common.containers.LContext" %><%
  LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
  Object data = ctx == null ? null : ctx.get("REPORTS_EXPORT_results");
  if (!(data instanceof byte[])) { response.sendError(404, "No exported report"); return; }
  byte[] bytes = (byte[]) data;
  response.setContentType(ctx.getS("REPORTS_EXPORT_resultsMime"));
  response.setHeader("Content-Disposition", "attachment; filename=\"" + ctx.getS("REPORTS_EXPORT_resultsName").replace("\"", "") + "\"");
  response.setContentLength(bytes.length);
  response.getOutputStream().write(bytes);
  ctx.put("REPORTS_EXPORT_results", null);
%>
