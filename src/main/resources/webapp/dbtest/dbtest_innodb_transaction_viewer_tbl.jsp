<%-- Tables of the open-transaction viewer (verb dbtest_innodb_transaction_viewer?TBL): swapped into its page by htmx, then polled again. --%>
<%@ page contentType="text/html;charset=UTF-8" import="it.garlevan.tpf.common.containers.LContext, it.garlevan.app.queuemetrics.autenticazione.start" %><%
  start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
  LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
%><div id="tbl_current_transactions" hx-swap-oob="true"><%= ctx.getS("INNODB_tbl_current_transactions") %></div>
<div id="tbl_blockers" hx-swap-oob="true"><%= ctx.getS("INNODB_tbl_blockers") %></div>
<span hx-get="./dbtest_innodb_transaction_viewer.do?TBL" hx-swap="outerHTML" hx-trigger="load delay:5s"></span>
