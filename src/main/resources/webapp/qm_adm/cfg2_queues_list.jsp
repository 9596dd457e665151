<%-- Queue list (verb qm_cfg2_queues_list, editor ptQueues). --%>
<%@ page import="it.garlevan.app.queuemetrics.configurazione.cfg2.ptQueues, it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2.ButtonModificaDecor_Queues" %>
<%@ include file="/WEB-INF/jspf/top.jspf" %>
<%
  String prefix = "qm_cfg2_queues", table = "TABCODE_POSSIBILI", title = decoder.k("edit_cq_title");
  String[][] sortings = ptQueues.SORTINGS;
  Object[][] cols = {{decoder.k("edit_cq_alias"), 1, "150px", "ali"}, {decoder.k("edit_cq_queues"), 2, "200px", "que"},
    {decoder.k("edit_cq_agents"), 6, "100px", ""}, {decoder.k("edit_cq_wrapup"), 7, "50px", "wra"},
    {decoder.k("edit_cq_announce"), 8, "50px", "ann"}, {decoder.k("edit_cq_key"), 9, "100px", "key"},
    {decoder.k("edit_cq_direction"), 10, "70px", ""}, {decoder.k("edit_cq_frontpage"), 11, "30px", "frp"}};
  ButtonModificaDecor_Queues rowButtons = new ButtonModificaDecor_Queues(html, prefix);
%>
<%@ include file="/WEB-INF/jspf/ptlist.jspf" %>
<%@ include file="/WEB-INF/jspf/bottom.jspf" %>
