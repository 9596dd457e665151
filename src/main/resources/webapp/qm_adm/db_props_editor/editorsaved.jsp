<%-- Properties editor (verb qm_props_editor, SAVE): confirms the save in the page modal and reloads the property list. --%>
<%@ page contentType="text/html;charset=UTF-8" import="it.garlevan.tpf.common.containers.*, it.garlevan.app.queuemetrics._tpf_staging.Htmx" %><%
  LDecoder dec = Htmx.oDec(request);
%><div class="L-column L-gap-16 L-padding-32">
  <div class="L-success"><%= dec.k("cfgprops_file_saved") %></div>
  <div hx-post="./qm_props_editor.do" hx-vals='{"TPF_XPAR1": "LIST"}' hx-include="[name='ED_search'],[name='ED_sort']:checked"
       hx-target="#div_current_properties" hx-swap="outerHTML" hx-trigger="load"></div>
  <div><input type="button" class="Q-button-secondary" value="<%= dec.k("btn_close") %>" onclick="closePageModal()"></div>
</div>
