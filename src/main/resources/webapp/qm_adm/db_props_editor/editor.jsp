<%-- Properties editor (verb qm_props_editor, CHANGE): name=value lines to save, shown in the page modal. --%>
<%@ page contentType="text/html;charset=UTF-8" import="it.garlevan.tpf.common.containers.*, it.garlevan.app.queuemetrics._tpf_staging.Htmx" %><%
  LDecoder dec = Htmx.oDec(request);
%><form class="L-column L-gap-16 L-padding-32" hx-post="./qm_props_editor.do" hx-vals='{"TPF_XPAR1": "SAVE"}'
      hx-target="#page-modal-content" hx-swap="innerHTML">
  <textarea name="ED_text" rows="8" class="L-width-100" style="font-family: monospace;"><%= Htmx.getS(request, "text") %></textarea>
  <input type="text" name="ED_comment" placeholder="<%= dec.k("cfgprops_col_comment") %>">
  <div class="L-row L-gap-16 L-justify-flexend">
    <input type="button" class="Q-button-secondary" value="<%= dec.k("btn_close") %>" onclick="closePageModal()">
    <input type="submit" class="Q-button-primary" value="<%= dec.k("btn_save") %>">
  </div>
</form>
