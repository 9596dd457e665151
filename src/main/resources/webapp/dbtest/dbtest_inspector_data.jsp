<%-- Live data of the queue_log inspector (verb dbtest_inspector_data, inspectorSearch): swapped into dbtest_inspector.jsp by htmx, then polled again. --%>
<%@ page contentType="text/html;charset=UTF-8" import="it.garlevan.tpf.common.containers.LContext, it.garlevan.app.queuemetrics.autenticazione.start" %><%
  start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
  LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
  int reload = ctx.getI("DBTEST_qry_reload");
  String trigger = ctx.getI("DBTEST_qry_period_days") > 1 ? "load delay:900s" : "load delay:" + (reload < 1 ? 5 : reload) + "s";
%><div id="partBox" hx-swap-oob="true"><%= ctx.getS("DBTEST_qry_general") %></div>
<div id="imgBox" hx-swap-oob="true" style="width: 400px; height: 200px"><%= ctx.getS("DBTEST_qry_img") %></div>
<div id="topBox" hx-swap-oob="true"><%= ctx.getS("DBTEST_qry_A") %></div>
<div id="bottomBox" hx-swap-oob="true"><%= ctx.getS("DBTEST_qry_B") %></div>
<div hx-indicator="#spinner" hx-get="./dbtest_inspector_data.do" hx-swap="outerHTML" hx-include="#QryForm"
     hx-trigger="<%= trigger %>, change from:#QryForm delay:300ms" class="qm-pagelastupdated">
  Last update: <%= new java.util.Date() %> - Query time: <%= ctx.getI("DBTEST_qry_time") %> ms
</div>
