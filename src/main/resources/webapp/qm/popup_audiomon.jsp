<%-- Live call listening: the extension to ring and the mode (verbs qm_popup_audiomon / qm_popup_audiomon_run, processor remoteAudioMonitor). --%>
<%@ include file="/WEB-INF/jspf/top.jspf" %>
<% String resp = contesto.getS("POPUP_resp"); %>
<div class="qm-form-body L-column L-gap-24">
  <h2>Listen: <%= Str.safeHtml(contesto.getS("POPUP_agent")) %> <%= Str.safeHtml(contesto.getS("POPUP_agentName")) %></h2>
  <%= html.hidden("POPUP_agent") %><%= html.hidden("POPUP_server") %><%= html.hidden("POPUP_direction") %>
  <div class="L-row L-gap-16">
    <div class="L-column L-gap-8"><label for="POPUP_extension">Extension to ring</label><%= html.textBox("POPUP_extension", true, "", 20) %></div>
    <div class="L-column L-gap-8"><label for="POPUP_spyMode">Mode</label><%= html.combo("POPUP_spyMode", true, "", contesto.getLt("POPUP_availableSpyActions"), 0, 1, contesto.getS("POPUP_spyMode")) %></div>
  </div>
  <% if (!resp.isEmpty()) { %><div class="<%= contesto.getI("POPUP_stato") == 1 ? "L-error" : "L-success" %>"><%= Str.safeHtml(resp) %></div><% } %>
  <div class="L-justify-flexend"><%= html.button("Listen", true, "", "qm_popup_audiomon_run", "", "Q-button-primary") %></div>
</div>
<%@ include file="/WEB-INF/jspf/bottom.jspf" %>
