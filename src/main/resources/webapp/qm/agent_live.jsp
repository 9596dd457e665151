<%-- The agent's own live page (verb qm_realtime_live, agentLive): status (DATI_agente_logon*), logged-on queues, live calls
     (DATI_agente), the screen-pop URL (REALTIME_OPENURL) and the poll of qm_agente_live_ajax_checknewdata (DATI_activePollingScript),
     which answers {new_data, last_tst, now} and reloads this page when new data for the agent arrive. --%>
<%@ include file="/WEB-INF/jspf/top.jspf" %>
<%
  LTable calls = contesto.getLt("DATI_agente"), queues = contesto.getLt("DATI_agente_logon_queues");
  String st = contesto.getS("DATI_agente_logon"), tf = decoder.k("dateformat_time");
  String openUrl = contesto.getS("REALTIME_OPENURL");
%>
<script>
  function onLoadApplicativo() { document.forms[0].TPF_VERBO.value = ""; document.forms[0].TPF_XPAR1.value = "";
    <% if (!openUrl.isEmpty()) { %>window.open(<%= Esc.asJSFnParameter(openUrl) %>, "_blank");<% } %> }
  var autorefreshUrl, autorefreshMinTst, autorefreshDelay;
  function runAutoRefresh() {
    fetch(autorefreshUrl + "&X_min_tst=" + autorefreshMinTst).then(function (r) { return r.json(); }).then(function (j) {
      if (j.new_data) { location.href = "qm_realtime_live.do"; return; }
      autorefreshMinTst = j.last_tst; document.getElementById("liveNow").textContent = j.now;
      setTimeout(runAutoRefresh, autorefreshDelay * 1000); });
  }
  <%= contesto.getS("DATI_activePollingScript") %>
</script>
<div class="qm-form-body L-column L-gap-24">
  <h2><%= Str.safeHtml(utente.getRealName()) %> <span id="liveNow"></span></h2>
  <div class="L-row L-gap-24">
    <div>Status: <b><%= st.equals("A") ? "Logged on" : st.equals("P") ? "Paused" : st.equals("X") ? "Logged off" : "Unknown" %></b></div>
<% if (!st.equals("?") && !st.equals("X")) { %>
    <div>Since: <%= U.gtData(tf, new java.util.Date(contesto.getI("DATI_agente_logon_tst") * 1000L)) %></div>
    <div>Extension: <%= Str.safeHtml(contesto.getS("DATI_agente_logon_extension")) %></div>
<% } if (st.equals("P")) { %>
    <div>Pause: <%= Str.safeHtml(contesto.getS("DATI_agente_logon_pause")) %> since <%= U.gtData(tf, new java.util.Date(contesto.getI("DATI_agente_logon_pause_tst") * 1000L)) %></div>
<% } %>
  </div>
  <div>Queues: <%= contesto.getS("DATI_agente_logon_all").equals("1") ? "All" : "" %>
<% for (int r = 0; r < queues.numRows(); r++) { %><span class="L-tag"><%= Str.safeHtml(queues.getS(r, 0)) %></span> <% } %></div>
  <table class="qm-table Q-table Q-table-divider qm-table-striped">
    <tr><th>Time</th><th>Caller</th><th>Queue</th><th>Outcome</th><th>URL</th><th></th></tr>
<% for (int r = 0; r < calls.numRows(); r++) { String url = calls.getS(r, 5); %>
    <tr><td><%= U.gtData(tf, new java.util.Date(calls.getI(r, 1) * 1000L)) %></td><td><%= Str.safeHtml(calls.getS(r, 3)) %></td>
      <td><%= Str.safeHtml(calls.getS(r, 4)) %></td><td><%= Str.safeHtml(calls.getS(r, 8)) %></td>
      <td><% if (!url.isEmpty() && !url.equals("-")) { %><a href="<%= Str.safeHtml(url) %>" target="_blank">Open</a><% } %></td>
      <td><a href="qm_rt_agent_popup.do?POPUP_callid=<%= Str.urlencode(calls.getS(r, 9)) %>" target="_blank">Actions</a></td></tr>
<% } %>
  </table>
</div>
<%@ include file="/WEB-INF/jspf/bottom.jspf" %>
