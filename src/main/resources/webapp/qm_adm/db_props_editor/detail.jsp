<%-- Properties editor (verb qm_props_editor, DETAIL): current value and history of one property, shown in the page modal. --%>
<%@ page contentType="text/html;charset=UTF-8" import="it.garlevan.tpf.common.containers.*, it.garlevan.tpf.presentation.html.SmartTable, it.garlevan.app.queuemetrics._tpf_staging.Htmx, it.garlevan.app.queuemetrics.smartTableDecorators.*" %><%
  LDecoder dec = Htmx.oDec(request);
  SmartTable st = new SmartTable("tbl_history", Htmx.getLt(request, "item_ltt_history"));
  st.setDecoder(dec);
  st.addColumn(dec.k("cfgprops_col_value"), 0, "", new MonospacePasswordDecorator());
  st.addColumn(dec.k("cfgprops_col_comment"), 1, "", new MonospaceDecorator());
  st.addColumn(dec.k("cfgprops_col_changed"), 2, "", new MonospaceDecorator());
  st.withTableClass("Q-table qm-table Q-table-small L-width-100 qm-table-striped");
%><div class="L-column L-gap-16 L-padding-32">
  <h3><%= Htmx.getS(request, "item") %></h3>
  <pre><%= Htmx.getS(request, "item_value") %></pre>
  <div><%= Htmx.getS(request, "item_comment") %></div>
  <div class="L-tertiary-text"><%= Htmx.getS(request, "user_info") %></div>
  <%= st.render() %>
  <div><input type="button" class="Q-button-secondary" value="<%= dec.k("btn_close") %>" onclick="closePageModal()"></div>
</div>
