<%-- Custom data block editor (verb qm_cfg2_customblocks_edit, editor ptCustomBlocks). --%>
<%@ include file="/WEB-INF/jspf/top.jspf" %>
<%
  String prefix = "qm_cfg2_customblocks", table = "TABCUSTOM_BLOCKS", pk = "id", name = "block_id", title = decoder.k("hdr_customblocks");
  String[][] fields = {{"block_id", "Block id", "t"}, {"title", "Title", "t"}, {"description", "Description", "a"},
    {"security_key", "Security key", "t"}, {"block_provider", "Block provider", "t"}, {"source_body", "Source (body)", "a"},
    {"source_recap", "Source (recap)", "a"}, {"attributes", "Attributes", "a"}, {"graph_provider", "Graph provider", "t"},
    {"graph_params", "Graph parameters", "a"}};
  String extraButtons = "";
%>
<%@ include file="/WEB-INF/jspf/ptedit.jspf" %>
<%@ include file="/WEB-INF/jspf/bottom.jspf" %>
