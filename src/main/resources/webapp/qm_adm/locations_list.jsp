<%-- Locations (verb qm_cfg_locations, estraiTutteLocations): DATI_locations is id, name, description, agents, key; edited in the cfg2 editor. --%>
<%@ include file="/WEB-INF/jspf/top.jspf" %>
<% LTable T = contesto.getLt("DATI_locations"); %>
<script>function onLoadApplicativo() { document.forms[0].TPF_VERBO.value = ""; document.forms[0].TPF_XPAR1.value = ""; }</script>
<div class="qm-form-body L-column L-gap-24">
  <h2><%= decoder.k("hdr_locations") %></h2>
  <table class="qm-table Q-table Q-table-divider qm-table-striped">
    <tr><th>Name</th><th>Description</th><th>Agents</th><th>Key</th></tr>
<% for (int r = 0; r < T.numRows(); r++) { %>
    <tr><td><%= Str.safeHtml(T.getS(r, 1)) %></td><td><%= Str.safeHtml(T.getS(r, 2)) %></td><td><%= T.getI(r, 3) %></td><td><%= Str.safeHtml(T.getS(r, 4)) %></td></tr>
<% } %>
  </table>
  <div class="L-row L-justify-flexend"><%= html.button("Edit", true, "", "qm_cfg2_locations_list", "") %></div>
</div>
<%@ include file="/WEB-INF/jspf/bottom.jspf" %>
