<%-- Remote desktop of an agent (verb qm_vnc, processor startVnc). --%>
<%@ include file="/WEB-INF/jspf/top.jspf" %>
<% String url = contesto.getS("VNC_url"); %>
<div class="qm-form-body"><h2>Remote desktop</h2>
<% if (url.isEmpty()) { %><div class="L-error">No remote desktop is configured for this agent.</div>
<% } else { %><a href="<%= Str.safeHtml(url) %>" target="_blank"><%= Str.safeHtml(url) %></a><% } %></div>
<%@ include file="/WEB-INF/jspf/bottom.jspf" %>
