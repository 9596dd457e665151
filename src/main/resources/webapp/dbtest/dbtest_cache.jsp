<%-- In-memory caches (verb dbtest_cache, viewRamCache): their statistics; "Clean caches" empties them (dbtest_cache.do?cleanup, as the maintenance cron job does). --%>
<%@ page contentType="text/html;charset=UTF-8" import="it.garlevan.tpf.Str, it.garlevan.tpf.common.containers.LContext, it.garlevan.app.queuemetrics.html.AssetManager, it.garlevan.app.queuemetrics.autenticazione.start" %><%
  start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
  LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
%><html><head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>RAM caches</title>
<%= AssetManager.basicBundle(session, application, request) %></head>
<body id="xBody" class="qm-plain"><div class="qm-form-body L-column L-gap-24">
  <h1>RAM caches</h1>
  <pre><%= Str.safeHtml(ctx.getS("DBTEST_cache_qlog")) %></pre>
  <pre><%= Str.safeHtml(ctx.getS("DBTEST_cache_sql")) %></pre>
  <div class="L-row L-gap-16"><a href="dbtest_cache.do?cleanup" class="Q-button-primary">Clean caches</a><a href="qm_start.do">Home</a></div>
</div></body></html>
