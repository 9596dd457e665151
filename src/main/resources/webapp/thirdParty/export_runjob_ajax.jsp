<%-- Progress of an export job as JSON (verb qm_3p_export_runjob_ajax, processor runAjaxExportJob). --%>
<%@ page contentType="application/json;charset=UTF-8" trimDirectiveWhitespaces="true"
    import="it.garlevan.tpf.common.containers.LContext, it.garlevan.app.queuemetrics.html.JSON" %><%
  LContext c = (LContext) session.getAttribute("TPF_CONTESTO");
%>{"prc_calls": <%= c.getI("JSON_prc_calls") %>, "prc_manifest": <%= c.getI("JSON_prc_manifest") %>,
 "terminated": <%= JSON.serialize(c.getS("JSON_prc_terminated")) %>, "comment": <%= JSON.serialize(c.getS("JSON_comment")) %>,
 "errormsg": <%= JSON.serialize(c.getS("JSON_errormsg")) %>, "dataOra": <%= JSON.serialize(c.getS("JSON_dataOra")) %>}
