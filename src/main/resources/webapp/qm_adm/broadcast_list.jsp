<%-- Broadcast messages (verb qm_broadcast_input_list, editor ptBroadcastMsg). --%>
<%@ page import="it.garlevan.app.queuemetrics.liveData.broadcastMsg.ptBroadcastMsg, it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor" %>
<%@ include file="/WEB-INF/jspf/top.jspf" %>
<%
  String prefix = "qm_broadcast_input", table = "TABBROADCAST_MSG", title = decoder.k("hdr_broadcast");
  String[][] sortings = ptBroadcastMsg.SORTINGS;
  Object[][] cols = {{"Message", 2, "300px", ""}, {"Queues", 3, "100px", ""}, {"Location", 7, "100px", ""},
    {"Everyone", 9, "50px", ""}, {"Agent", 11, "100px", ""}, {"By", 8, "100px", ""}};
  PtButtonModificaDecor rowButtons = new PtButtonModificaDecor(html, prefix);
%>
<%@ include file="/WEB-INF/jspf/ptlist.jspf" %>
<%@ include file="/WEB-INF/jspf/bottom.jspf" %>
