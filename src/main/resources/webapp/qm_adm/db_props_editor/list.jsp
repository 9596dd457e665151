<%-- Properties editor (verb qm_props_editor, LIST): the property table, swapped into #div_current_properties by htmx. --%>
<%@ page contentType="text/html;charset=UTF-8" import="it.garlevan.tpf.common.containers.*, it.garlevan.tpf.presentation.html.SmartTable, it.garlevan.app.queuemetrics._tpf_staging.Htmx, it.garlevan.app.queuemetrics.smartTableDecorators.*" %><%
  LDecoder dec = Htmx.oDec(request);
  LTable lt = Htmx.getLt(request, "current_properties");
  SmartTable st = new SmartTable("tbl_current_properties", lt);
  st.setDecoder(dec);
  st.addColumn(dec.k("cfgprops_col_name"), 0, "", new MonospaceDecorator());
  st.addColumn(dec.k("cfgprops_col_value"), 1, "", new MonospacePasswordDecorator());
  st.addColumn(dec.k("cfgprops_col_comment"), 2, "", new MonospaceDecorator());
  st.addColumn("", 3, "", new DangerouslySetHTMLDecor());
  st.withTableClass("Q-table qm-table Q-table-small L-width-100 qm-table-striped");
%><div id="div_current_properties" class="L-column L-gap-16">
  <div class="L-tertiary-text"><%= dec.k("cfgprops_n_items") %>: <%= lt.numRows() %></div>
  <%= st.render() %>
</div>
