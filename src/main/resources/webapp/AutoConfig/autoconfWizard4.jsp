<%-- Auto-configuration wizard, queues step (verb autoconf_Wizard, key "queues"): the queues read from the PBX to import. --%>
<%@ page import="it.garlevan.tpf.presentation.html.SmartTable, it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor" %>
<%@ include file="/WEB-INF/jspf/top.jspf" %>
<%
  SmartTable st = new SmartTable("CONFWIZ_UserAnswer", contesto.getLt("CONFWIZ_PageContents")); // id, name, wrap-up, server
  st.addSortableColumn(decoder.k("td_autoconf_wz_queuename"), 1, "200", new SafeHtmlDecor(), "T");
  st.addColumn(decoder.k("td_autoconf_wz_wrapup"), 2, "100", new SafeHtmlDecor());
  st.addColumn(decoder.k("td_autoconf_wz_servername"), 3, "100", new SafeHtmlDecor());
  st.enableCheck(0, contesto.getLc("CONFWIZ_PageContentsChecks"));
%>
<script>function onLoadApplicativo() { document.forms[0].TPF_VERBO.value = ""; document.forms[0].TPF_XPAR1.value = ""; }</script>
<div class="qm-form-body L-column L-gap-24">
  <p>Below is a list of the queues read from the configuration. Please select the queues you want to import.</p>
  <%= st.render() %>
  <div class="L-row L-justify-flexend"><%= html.button("Next >", true, "", "autoconf_Wizard", "StepID_5") %></div>
</div>
<%@ include file="/WEB-INF/jspf/bottom.jspf" %>
