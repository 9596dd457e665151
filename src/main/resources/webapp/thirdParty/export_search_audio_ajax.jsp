<%-- Recordings of one call as JSON (verb qm_3p_export_search_audio_ajax, processor runAjaxSearchMediaFiles). --%>
<%@ page contentType="application/json;charset=UTF-8" trimDirectiveWhitespaces="true"
    import="it.garlevan.tpf.common.containers.LContext, it.garlevan.app.queuemetrics.html.JSON" %><%
  LContext c = (LContext) session.getAttribute("TPF_CONTESTO");
%>{"errormsg": <%= JSON.serialize(c.getS("JSON_errormsg")) %>, "dataOra": <%= JSON.serialize(c.getS("JSON_dataOra")) %>,
 "mediaFiles": <%= c.getS("JSON_mediafiles") %>, "mediaFilesURLs": <%= c.getS("JSON_mediafilesURLs") %>}
