<%-- The refusal of dbtest_ephemeral_add_attribute (HtmxVerb's ERROR destination, the request attribute "error"),
     swapped out of band into the ephemeral inspector's message area. --%>
<%@ page contentType="text/html;charset=UTF-8" import="it.garlevan.app.queuemetrics._tpf_staging.Htmx" %>
<div id="addMessage" hx-swap-oob="true"><%= Htmx.getS(request, "error") %></div>
