<%-- Database wizard, step 2 (dbtest_Wizard, destination "backup"): asks for a backup before the update. --%>
<%@ page contentType="text/html;charset=UTF-8" import="it.garlevan.tpf.common.containers.*, it.garlevan.app.queuemetrics.html.*, it.garlevan.app.queuemetrics.autenticazione.start" %>
<%
  start.initOggettiContesto(session, application, request.getHeader("Accept-Language"));
  LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
  decoder.load("dbtest_wznavbar", "dbtest_wzNavBar.txt", 0, 1);
%><html><head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>JDBC Connection Tester</title>
<%= AssetManager.basicBundle(session, application, request) %></head>
<body id="xBody" class="qm-plain"><div class="qm-form-body L-column L-gap-24">
  <h1>JDBC connection tester</h1>
  <%= new WizardNavigationBar(decoder, "dbtest_wznavbar").RenderHTML(1) %>
  <div>The database must be updated. Please make a full backup of it (e.g. with mysqldump) before going on.</div>
  <div class="L-row L-gap-16 L-justify-flexend">
    <input onclick="window.location='dbtest_Wizard.do?StepID_1'" type="button" value="< Back" class="Q-button-secondary">
    <input onclick="window.location='dbtest_Wizard.do?StepID_3'" type="button" value="Update the database >" class="Q-button-primary">
  </div>
</div></body></html>
