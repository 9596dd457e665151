<%-- Training course (CBT) editor (verb qm_cfg2_cbts_edit, editor ptCbts). --%>
<%@ include file="/WEB-INF/jspf/top.jspf" %>
<%
  String prefix = "qm_cfg2_cbts", table = "TABCBTS", pk = "id", name = "name", title = decoder.k("hdr_cbt");
  String[][] fields = {{"name", "Name", "t"}, {"description", "Description", "t"}, {"url", "URL", "t"},
    {"read_key", "Visibility key", "t"}, {"track", "Track progress", "y"}};
  String extraButtons = "";
%>
<%@ include file="/WEB-INF/jspf/ptedit.jspf" %>
<%@ include file="/WEB-INF/jspf/bottom.jspf" %>
