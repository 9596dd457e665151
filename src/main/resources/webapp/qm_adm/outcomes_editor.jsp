<%-- Call outcome editor (verb qm_cfg_outcomes_edit, caricaOutcome): the TABCALL_STATUS_ fields, saved by qm_cfg_outcomes_commit. --%>
<%@ include file="/WEB-INF/jspf/top.jspf" %>
<% decoder.load("masterkeyAbilitato", "masterkey_abilitato.txt", 0, 1); %>
<script>function onLoadApplicativo() { document.forms[0].TPF_VERBO.value = ""; document.forms[0].TPF_XPAR1.value = ""; setFocus("TABCALL_STATUS_status_code"); }</script>
<div class="qm-form-body L-column L-gap-24">
  <h2>Edit call outcome <%= Str.safeHtml(contesto.getS("TABCALL_STATUS_status_id")) %></h2>
  <div class="L-row L-gap-16 L-wrap">
    <div class="L-column L-gap-8"><label for="TABCALL_STATUS_status_code">Status code</label><%= html.textBox("TABCALL_STATUS_status_code", true, "", 45) %></div>
    <div class="L-column L-gap-8"><label for="TABCALL_STATUS_status_descr">Description</label><%= html.textBox("TABCALL_STATUS_status_descr", true, "", 100) %></div>
    <div class="L-column L-gap-8"><label for="TABCALL_STATUS_read_key">Security key</label><%= html.textBox("TABCALL_STATUS_read_key", true, "", 100) %></div>
    <div class="L-column L-gap-8"><label for="TABCALL_STATUS_seckey_queues">Queue keys</label><%= html.textArea("TABCALL_STATUS_seckey_queues", true, "", 4) %></div>
<% for (String[] f : new String[][] {{"isContact", "Contact?"}, {"isQContact", "Qualified contact?"}, {"isSale", "Sale?"}}) { %>
    <div class="L-column L-gap-8"><label for="TABCALL_STATUS_<%= f[0] %>"><%= f[1] %></label><%= html.combo("TABCALL_STATUS_" + f[0], true, "", "masterkeyAbilitato", "0") %></div>
<% } %>
  </div>
  <div>Created by: <%= Str.safeHtml(contesto.getS("TABCALL_STATUS_nomedata_insert")) %> - Last updated: <%= Str.safeHtml(contesto.getS("TABCALL_STATUS_nomedata_update")) %></div>
  <div class="L-row L-gap-16 L-justify-flexend">
    <%= html.button("Back", true, "", "qm_cfg_outcomes", "") %>
    <%= html.button("Save", true, "", "qm_cfg_outcomes_commit", "") %>
  </div>
</div>
<%@ include file="/WEB-INF/jspf/bottom.jspf" %>
