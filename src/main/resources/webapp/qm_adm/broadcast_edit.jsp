<%-- Broadcast message editor (verb qm_broadcast_input_edit, editor ptBroadcastMsg). --%>
<%@ include file="/WEB-INF/jspf/top.jspf" %>
<%
  String prefix = "qm_broadcast_input", table = "TABBROADCAST_MSG", pk = "id_msg", name = "testo_msg", title = decoder.k("hdr_broadcast");
  String[][] fields = {{"testo_msg", "Message", "a"}, {"for_everyone", "For everyone", "y"}, {"by_queue", "Queues", "t"},
    {"for_agentid", "Agent user id", "t"}, {"by_id_location", "Location id", "t"}, {"by_id_supervisor", "Supervisor user id", "t"}};
  String extraButtons = "";
%>
<%@ include file="/WEB-INF/jspf/ptedit.jspf" %>
<%@ include file="/WEB-INF/jspf/bottom.jspf" %>
