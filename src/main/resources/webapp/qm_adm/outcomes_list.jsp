<%-- Call outcomes (verbs qm_cfg_outcomes / _del / _commit, estraiTuttiOutcomes): DATI_outcomes is id, code, description, key, contact, sale. --%>
<%@ include file="/WEB-INF/jspf/top.jspf" %>
<%
  LTable T = contesto.getLt("DATI_outcomes");
  contesto.eliminaPrefisso("TABCALL_STATUS_"); // "Add new entry" opens a blank editor
%>
<script>function onLoadApplicativo() { document.forms[0].TPF_VERBO.value = ""; document.forms[0].TPF_XPAR1.value = ""; }</script>
<div class="qm-form-body L-column L-gap-24">
  <h2>Call outcomes</h2>
  <table class="qm-table Q-table Q-table-divider qm-table-striped">
    <tr><th>Code</th><th>Description</th><th>Key</th><th>Contact?</th><th>Sale?</th><th></th></tr>
<% for (int r = 0; r < T.numRows(); r++) { String id = T.getS(r, 0); %>
    <tr><td><%= Str.safeHtml(T.getS(r, 1)) %></td><td><%= Str.safeHtml(T.getS(r, 2)) %></td><td><%= Str.safeHtml(T.getS(r, 3)) %></td>
      <td><%= T.getI(r, 4) != 0 ? "Yes" : "No" %></td><td><%= T.getI(r, 5) != 0 ? "Yes" : "No" %></td>
      <td><%= html.button("Edit", true, "", "qm_cfg_outcomes_edit", id) %> <%= html.button("Delete", true, "", "qm_cfg_outcomes_del", id) %></td></tr>
<% } %>
  </table>
  <div class="L-row L-justify-flexend"><%= html.button("Add new entry", true, "", "qm_cfg_outcomes_edit", "0") %></div>
</div>
<%@ include file="/WEB-INF/jspf/bottom.jspf" %>
