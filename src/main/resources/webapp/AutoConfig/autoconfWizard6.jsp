<%-- Auto-configuration wizard, last step (verb autoconf_Wizard, key "end"): what was added or updated, and how it went. --%>
<%@ page import="it.garlevan.tpf.presentation.html.SmartTable, it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor" %>
<%@ include file="/WEB-INF/jspf/top.jspf" %>
<%
  SmartTable st = new SmartTable("CONFWIZ_UserAnswer", contesto.getLt("CONFWIZ_PageContents")); // operation, type, id, name, server, result
  int[] cols = {2, 3, 1, 4, 0, 5};
  String[] labels = {"td_autoconf_wz_summary_id", "td_autoconf_wz_summary_name", "td_autoconf_wz_summary_type",
    "td_autoconf_wz_servername", "td_autoconf_wz_summary_operation", "td_autoconf_wz_summary_result"};
  for (int i = 0; i < cols.length; i++) { st.addColumn(decoder.k(labels[i]), cols[i], "100", new SafeHtmlDecor()); }
%>
<script>function onLoadApplicativo() { document.forms[0].TPF_VERBO.value = ""; document.forms[0].TPF_XPAR1.value = ""; }</script>
<div class="qm-form-body L-column L-gap-24">
  <p>The configuration was imported into QueueMetrics as follows.</p>
  <%= st.render() %>
  <div class="L-row L-justify-flexend"><%= html.button("OK", true, "", "qm_start2", "") %></div>
</div>
<%@ include file="/WEB-INF/jspf/bottom.jspf" %>
