<%-- Ephemeral attributes inspector (verb dbtest_ephemeral_inspector, ephemeralInspectorLoad sets DBTEST_qry_query and
     DBTEST_qry_reload): the search form; dbtest_ephemeral_inspector_data.jsp fills the boxes by htmx, then polls. --%>
<%@ page contentType="text/html;charset=UTF-8" import="it.garlevan.tpf.common.containers.*, it.garlevan.app.queuemetrics.html.*, it.garlevan.app.queuemetrics.autenticazione.start" %><%
  start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
  LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
  LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
  LUser usr = (LUser) session.getAttribute("TPF_USER");
  HtmlGeneratorEx g = new HtmlGeneratorEx(ctx, dec);
%><!DOCTYPE HTML>
<html><head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>Ephemeral attributes</title>
<%= AssetManager.htmxBundle(session, application, request) %></head>
<body id="xBody" class="qm-plain"><div class="qm-form-body L-padding-32 L-column L-gap-24">
  <h2>Ephemeral attributes</h2>
  <div class="L-row L-gap-16" id="QryForm">
    <div class="L-column L-gap-8 L-flex-1"><label for="DBTEST_qry_query">Search for</label><%= g.textBox("DBTEST_qry_query", true, "", 100) %></div>
    <div class="L-column L-gap-8"><label for="DBTEST_qry_reload">Refresh every (sec.):</label><%= g.textBoxNum("DBTEST_qry_reload", true, "", 1, 3600) %></div>
  </div>
<% if (usr.hasKey("EPHEMERAL_WRITE")) { %>
  <div class="L-row L-gap-16 L-align-flexend" id="AddForm">
<% for (String f : new String[] {"attribute", "queue", "agent", "value", "validity"}) { %>
    <div class="L-column L-gap-8"><label for="DBTEST_qry_<%= f %>"><%= f %></label><%= g.textBox("DBTEST_qry_" + f, true, "", 255) %></div>
<% } %>
    <button type="button" class="Q-button-secondary" hx-post="./dbtest_ephemeral_add_attribute.do" hx-include="#AddForm" hx-swap="none" hx-on::before-request="htmx.find('#addMessage').textContent = ''">Add</button>
    <div id="addMessage"></div>
  </div>
<% } %>
  <div hx-get="./dbtest_ephemeral_inspector_data.do" hx-swap="outerHTML" hx-indicator="#spinner" hx-trigger="load">Loading</div>
  <img alt="Loading..." id="spinner" class="htmx-spinner-indicator" width="24" src="<%= it.garlevan.tpf.Web.getWebApp(request) %>/img/Q-spinner.svg"/>
  <div id="imgBox"></div><div id="topBox"></div><div id="bottomBox"></div>
</div></body></html>
