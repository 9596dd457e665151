<%-- Closes a call left open in queue_log (verbs qm_close_call / qm_close_call_run). --%>
<%@ include file="/WEB-INF/jspf/top.jspf" %>
<% String result = contesto.getS("POPUP_close_result"); %>
<div class="qm-form-body L-column L-gap-24">
  <h2>Close call</h2>
  <div class="L-row L-gap-16">
    <div class="L-column L-gap-8"><label for="C_A">Call id</label><%= html.textBox("C_A", false, "", 80) %><%= html.hidden("C_A") %></div>
    <div class="L-column L-gap-8"><label for="C_P">Partition</label><%= html.textBox("C_P", true, "", 20) %></div>
    <div class="L-column L-gap-8"><label for="C_L">Duration (s)</label><%= html.textBox("C_L", true, "", 6) %></div>
  </div>
  <% if (!result.isEmpty()) { %><div class="<%= result.equals("KO") ? "L-error" : "L-success" %>">Result: <%= Str.safeHtml(result) %></div><% } %>
  <div class="L-justify-flexend"><%= html.button("Close call", result.isEmpty(), "", "qm_close_call_run", "", "Q-button-primary") %></div>
</div>
<%@ include file="/WEB-INF/jspf/bottom.jspf" %>
