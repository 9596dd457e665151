<%-- Agents a report is shown to (verbs qm_cfg2_reports_ssar_agents / _save): one checkbox per agent. --%>
<%@ include file="/WEB-INF/jspf/top.jspf" %>
<% LTable ag = contesto.getLt("DATI_ag_membri"); // descr, code, id, listed %>
<script>function onLoadApplicativo() { document.forms[0].TPF_VERBO.value = ""; document.forms[0].TPF_XPAR1.value = ""; }</script>
<div class="qm-form-body L-column L-gap-24">
  <h2><%= decoder.k("edit_ssar_queues_title") %> <%= Str.safeHtml(contesto.getS("STAMPA_report_scelto")) %></h2>
  <table class="qm-table Q-table Q-table-divider qm-table-striped">
    <tr><th><%= decoder.k("edit_ssar_queues_code") %></th><th><%= decoder.k("edit_ssar_queues_assigned") %></th><th><%= decoder.k("edit_record_description") %></th></tr>
<% for (int r = 0; r < ag.numRows(); r++) { %>
    <tr><td><%= Str.safeHtml(ag.getS(r, 1)) %></td>
      <td><input type="checkbox" name="I_a;<%= r %>" value="<%= ag.getI(r, 2) %>" <%= ag.getI(r, 3) != 0 ? "checked" : "" %>></td>
      <td><%= Str.safeHtml(ag.getS(r, 0)) %></td></tr>
<% } %>
  </table>
  <div class="L-row L-justify-flexend">
    <%= html.button(decoder.k("edit_record_save"), true, "", "qm_cfg2_reports_ssar_agents_save", "") %>
  </div>
</div>
<%@ include file="/WEB-INF/jspf/bottom.jspf" %>
