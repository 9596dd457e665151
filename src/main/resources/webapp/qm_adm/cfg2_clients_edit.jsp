<%-- Client editor (verb qm_cfg2_clients_edit, editor ptClients). --%>
<%@ include file="/WEB-INF/jspf/top.jspf" %>
<%
  decoder.load("record_status", "record_status.txt", 0, 1);
  String prefix = "qm_cfg2_clients", table = "TABCLIENTS", pk = "id", name = "name", title = decoder.k("hdr_clients");
  String[][] fields = {{"name", "Name", "t"}, {"contact", "Contact", "t"}, {"email", "E-mail", "t"},
    {"status", "Status", "record_status"}, {"external_ref", "External reference", "t"},
    {"security_key", "Security key", "t"}, {"notes", "Notes", "a"}};
  String extraButtons = "";
%>
<%@ include file="/WEB-INF/jspf/ptedit.jspf" %>
<%@ include file="/WEB-INF/jspf/bottom.jspf" %>
