<%-- Custom rule calculation (verb qm_cfg2_qa_perftrack_customrule, PTKCalculateCustomRule): fills the ranges, the call count and
     the Y/R expressions of the custom rule dialog in cfg2_qa_perftrack_rulegroups_edit.jsp. --%>
<%@ page contentType="text/html;charset=UTF-8" import="it.garlevan.tpf.Str, it.garlevan.tpf.common.containers.*, it.garlevan.app.queuemetrics.autenticazione.start" %><%
  start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
  LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
  LTable rg = ctx.getLt("QA_PERFTRACK_CustomRuleResultRanges"); // row 0 yellow, row 1 red; columns min, max
  int n = ctx.getI("QA_PERFTACK_evaluatedCallsNumber");
  String[] ids = {"y_minval", "y_maxval", "r_minval", "r_maxval"};
  for (int i = 0; i < 4; i++) {
%><div id="<%= ids[i] %>" hx-swap-oob="true"><%= n == 0 ? "-" : "" + rg.getI(i / 2, i % 2) %></div>
<% } %><div id="numcalls" hx-swap-oob="true"><%= n %></div>
<input type="hidden" id="y_rule" value="<%= Str.safeHtml(ctx.getS("QA_PERFTRACK_YExpressionRule")) %>">
<input type="hidden" id="r_rule" value="<%= Str.safeHtml(ctx.getS("QA_PERFTRACK_RExpressionRule")) %>">
