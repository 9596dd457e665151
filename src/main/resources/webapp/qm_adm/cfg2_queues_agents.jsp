<%-- Queue members (verbs qm_cfg2_queues_agents / _save): one row per agent with its level in the queue. --%>
<%@ include file="/WEB-INF/jspf/top.jspf" %>
<%
  LTable ag = contesto.getLt("DATI_ag_membri"); // descr, code, id, main, wrap (spill 1), spill (spill 2)
  String[][] levels = {{"m", "3", "Main"}, {"w", "4", "Spill-over 1"}, {"s", "5", "Spill-over 2"}};
%>
<script>function onLoadApplicativo() { document.forms[0].TPF_VERBO.value = ""; document.forms[0].TPF_XPAR1.value = ""; }</script>
<div class="qm-form-body L-column L-gap-24">
  <h2><%= decoder.k("edit_cq_agents") %> <%= Str.safeHtml(contesto.getS("STAMPA_coda_scelta")) %></h2>
  <table class="qm-table Q-table Q-table-divider qm-table-striped">
    <tr><th><%= decoder.k("edit_ssar_queues_code") %></th><th><%= decoder.k("edit_record_description") %></th>
      <% for (String[] l : levels) { %><th><%= l[2] %></th><% } %></tr>
<% for (int r = 0; r < ag.numRows(); r++) { %>
    <tr><td><%= Str.safeHtml(ag.getS(r, 1)) %></td><td><%= Str.safeHtml(ag.getS(r, 0)) %></td>
  <% for (String[] l : levels) { %>
      <td><input type="checkbox" name="I_<%= l[0] %>;<%= r %>" value="<%= ag.getI(r, 2) %>" <%= ag.getI(r, Integer.parseInt(l[1])) != 0 ? "checked" : "" %>></td>
  <% } %></tr>
<% } %>
  </table>
  <div class="L-row L-justify-spacebetween">
    <%= html.iconButton("<span garlevan-icon='chevron-left'></span>" + decoder.k("edit_record_backtoallqueues"), true, "", "qm_cfg2_queues_list", "", "Q-button-tertiary") %>
    <%= html.button(decoder.k("edit_record_save"), true, "", "qm_cfg2_queues_agents_save", "") %>
  </div>
</div>
<%@ include file="/WEB-INF/jspf/bottom.jspf" %>
