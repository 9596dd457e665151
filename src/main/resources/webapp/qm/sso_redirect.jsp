<%-- Sends the browser on to the sign-in provider (verb qm_sso_start: PerformSsoStart sets SSO_redirect_to). --%>
<%@ page import="it.garlevan.tpf.common.containers.LContext" %><%
  response.sendRedirect(((LContext) session.getAttribute("TPF_CONTESTO")).getS("SSO_redirect_to"));
%>
